/*
 * Selects the connector type; host and port default to empty and zero.
 */
package com.meltenia.lsp.model

data class ConnectionConfig(
    val ioType: ConnectorType,
    val clientHost: String = "",
    val clientPort: Int = 0,
    val teeStreams: Boolean = false
)
