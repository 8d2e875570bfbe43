/*
 * Delegates all IConnector members to the wrapped connector except connectToServer, which supplies
 * a new PyrightLanguageClient.
 */
package com.meltenia.lsp.impl.servers

import com.meltenia.lsp.api.IConnector

@NamedLSConnector("Pyright")
class PyrightConnector(connector: IConnector) : IConnector by connector {

    override fun connectToServer() {
        connectToServer(PyrightLanguageClient())
    }
}
