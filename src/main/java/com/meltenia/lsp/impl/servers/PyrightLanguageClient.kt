/*
 * A language client whose isServerReady getter always returns true.
 */
package com.meltenia.lsp.impl.servers

import com.meltenia.lsp.api.SimpleLanguageClient

class PyrightLanguageClient : SimpleLanguageClient() {
    override var isServerReady: Boolean
        get() = true
        set(value) {
            // Any value assigned here is dropped.
            return
        }
}
