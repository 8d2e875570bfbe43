/*
 * Extends the LSP4J client with server readiness state and custom status notifications.
 */
package com.meltenia.lsp.api

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification
import org.eclipse.lsp4j.services.LanguageClient

interface ILanguageClient : LanguageClient {
    var latestStatus: Map<String, String>
    /**
     * Polled by waitUntilReady until true.
     */
    var isServerReady: Boolean

    @JsonNotification("language/status")
    fun logStatus(status: Map<String,String>)
}
