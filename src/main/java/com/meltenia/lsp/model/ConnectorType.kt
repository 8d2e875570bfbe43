/*
 * Lists connector kinds: several socket and remote spellings, plus STDIO and OTHER.
 */
package com.meltenia.lsp.model

enum class ConnectorType {
    STDIO,
    SOCKET_REMOTE,
    REMOTE,
    REMOTE_SOCKET,
    SOCKET,
    LOCAL_SOCKET,
    SOCKET_LOCAL,
    LOCAL,
    OTHER
}
