/*
 * Describes one call-hierarchy symbol; uri can be reassigned, while the other fields are fixed.
 */
package com.meltenia.lsp.model

import org.eclipse.lsp4j.SymbolKind

data class CallHierarchyItem(
    val name: String,
    override val kind: SymbolKind,
    val range: Range,
    val selectionRange: Range,
    var uri: String
): SymbolKindHolder
