/*
 * Pairs library and source strings into one value with structural equality.
 */
package com.meltenia.lsp.impl.servers

data class SourcesOption(val library: String, val source: String)
