package com.meltenia.lsp.impl.servers

import com.meltenia.lsp.api.SimpleLanguageClient

/**
 * The server is ready once it reports the "Started"/"Ready" status, which SimpleLanguageClient
 * already checks; once true it stays true.
 */
class EclipseJavaLSClient : SimpleLanguageClient()
