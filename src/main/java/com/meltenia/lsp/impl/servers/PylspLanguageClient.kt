/*
 * A language client that always reports the server as ready.
 */
package com.meltenia.lsp.impl.servers

import com.meltenia.lsp.api.SimpleLanguageClient

class PylspLanguageClient : SimpleLanguageClient() {
    override var isServerReady: Boolean
        get() = true
        set(value) {
            // Assignments are discarded, so the getter keeps returning true.
            return
        }
}
