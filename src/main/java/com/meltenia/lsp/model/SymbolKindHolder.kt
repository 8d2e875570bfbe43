/*
 * Lets any type exposing an LSP4J SymbolKind be handled by kind alone.
 */
package com.meltenia.lsp.model

import org.eclipse.lsp4j.SymbolKind

interface SymbolKindHolder {
    val kind: SymbolKind
}
