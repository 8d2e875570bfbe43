/*
 * Nests one JavaConfiguration under a single field named java.
 */
package com.meltenia.lsp.impl.servers

data class JavaConfigurationSettings(val java: JavaConfiguration)
