package com.meltenia.lsp.impl.servers

import com.meltenia.lsp.api.SimpleLanguageClient

class EclipseJavaLSClient : SimpleLanguageClient() {

    override fun logStatus(status: Map<String, String>) {
        super.logStatus(status)

        // The server is ready once it reports the "Started"/"Ready" status
        if (!isServerReady) {
            // Once true it stays true, so a later status that isn't Started/Ready cannot flip
            // readiness back.
            isServerReady = latestStatus["type"] == "Started" && latestStatus["message"] == "Ready"
        }
    }
}
