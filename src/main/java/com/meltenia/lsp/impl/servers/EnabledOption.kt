/*
 * Holds a single on/off flag for a configuration option.
 */
package com.meltenia.lsp.impl.servers

data class EnabledOption(val enabled: Boolean)
