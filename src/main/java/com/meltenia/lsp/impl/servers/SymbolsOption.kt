/*
 * Wraps one flag, includeSourceMethodDeclaration, in a data class compared by value.
 */
package com.meltenia.lsp.impl.servers

data class SymbolsOption(val includeSourceMethodDeclaration: Boolean)
