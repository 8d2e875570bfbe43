/*
 * Adds handlers for four server-specific notifications to the simple language client. Each handler
 * only passes its raw params and a label to logCustomNotify, which writes them at trace level.
 */
package com.meltenia.lsp.impl.servers

import com.meltenia.lsp.api.SimpleLanguageClient
import com.meltenia.lsp.logger
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification

class OmniSharpLanguageClient : SimpleLanguageClient() {
    /**
     * Starts as true, so readiness does not depend on a status message arriving first.
     */
    override var isServerReady: Boolean = true

    @JsonNotification("o#/projectconfiguration")
    fun projectConfigNotify(params: Any?) {
        logCustomNotify(params, "notification")
    }

    @JsonNotification("o#/msbuildprojectdiagnostics")
    fun msbuildProjectDiagnosticsNotify(params: Any?) {
        logCustomNotify(params, "msbuildprojectdiagnostics")
    }

    @JsonNotification("o#/projectadded")
    fun projectAddedNotify(params: Any?) {
        logCustomNotify(params, "projectadded")
    }

    @JsonNotification("o#/projectchanged")
    fun projectChangedNotify(params: Any?) {
        logCustomNotify(params, "projectchanged")
    }

    /**
     * Params are typed Any? and put into a string template, so a null value is logged as "null".
     */
    fun logCustomNotify(any: Any?, notificationName: String) {
        logger.trace { "$notificationName: $any" }
    }
}
