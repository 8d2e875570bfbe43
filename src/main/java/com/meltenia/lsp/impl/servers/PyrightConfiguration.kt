/*
 * Pairs include and exclude string lists into one value compared by content.
 */
package com.meltenia.lsp.impl.servers

data class PyrightConfiguration(val include: List<String>, val exclude: List<String>)
