/*
 * Delegates all IConnector members to the wrapped connector except connectToServer, which supplies
 * a new PylspLanguageClient.
 */
package com.meltenia.lsp.impl.servers

import com.meltenia.lsp.api.IConnector

@NamedLSConnector("Pylsp")
class PylspConnector(connector: IConnector) : IConnector by connector {

    override fun connectToServer() {
        connectToServer(PylspLanguageClient())
    }
}
