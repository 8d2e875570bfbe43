/*
 * Wraps another connector and delegates every member to it except connectToServer(), which passes
 * in an EclipseJavaLSClient.
 */
package com.meltenia.lsp.impl.servers

import com.meltenia.lsp.api.IConnector

@NamedLSConnector(name = "EclipseJDTLS")
class EclipseJavaConnector(connector: IConnector) : IConnector by connector {
    override fun connectToServer() {
        connectToServer(EclipseJavaLSClient())
    }
}
