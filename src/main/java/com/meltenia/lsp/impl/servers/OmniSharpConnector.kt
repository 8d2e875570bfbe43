/*
 * Wraps another connector and delegates every member to it except connectToServer(), which passes
 * in an OmniSharpLanguageClient.
 */
package com.meltenia.lsp.impl.servers

import com.meltenia.lsp.api.IConnector

@NamedLSConnector(name = "Omnisharp")
class OmniSharpConnector(connector: IConnector) : IConnector by connector {
    override fun connectToServer() {
        connectToServer(OmniSharpLanguageClient())
    }
}
