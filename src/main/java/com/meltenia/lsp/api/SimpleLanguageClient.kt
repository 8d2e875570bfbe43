/*
 * Implements an LSP client that answers server-to-client calls mostly by logging them and tracks
 * server readiness from status reports. Status maps arrive through logStatus, which keeps the most
 * recent one and can switch isServerReady to true. Show and log message notifications both go
 * through log, which maps the LSP message type to a logger level. Requests that expect a reply
 * return futures: showMessageRequest returns one already completed, and the last group of
 * overrides traces the call and then returns the inherited ILanguageClient result.
 */
package com.meltenia.lsp.api

import com.meltenia.lsp.logger
import java.util.concurrent.CompletableFuture
import org.eclipse.lsp4j.ApplyWorkspaceEditParams
import org.eclipse.lsp4j.ApplyWorkspaceEditResponse
import org.eclipse.lsp4j.ConfigurationParams
import org.eclipse.lsp4j.LogTraceParams
import org.eclipse.lsp4j.MessageActionItem
import org.eclipse.lsp4j.MessageParams
import org.eclipse.lsp4j.MessageType
import org.eclipse.lsp4j.ProgressParams
import org.eclipse.lsp4j.PublishDiagnosticsParams
import org.eclipse.lsp4j.RegistrationParams
import org.eclipse.lsp4j.SetTraceParams
import org.eclipse.lsp4j.ShowDocumentParams
import org.eclipse.lsp4j.ShowDocumentResult
import org.eclipse.lsp4j.ShowMessageRequestParams
import org.eclipse.lsp4j.UnregistrationParams
import org.eclipse.lsp4j.WorkDoneProgressCreateParams
import org.eclipse.lsp4j.WorkspaceFolder

/**
 * This class includes a subset of the LSP methods that can be called in the client.
 */
open class SimpleLanguageClient : ILanguageClient {

    /**
     * Starts false, and logStatus is the only code in this class that assigns it; that assignment
     * ORs with the current value, so once it is true it stays true here.
     */
    override var isServerReady = false

    /**
     * Language Server - Client Communication
     */
    override var latestStatus: Map<String, String> = mapOf()
    /**
     * Replaces latestStatus with the whole new map rather than merging into it, so keys missing
     * from a later status are gone. A missing "type" or "message" key reads as null and is logged
     * as "null". For example, {"type":"Started","message":"Ready"} sets readiness, and a later
     * {"type":"Error"} leaves it set.
     */
    override fun logStatus(status: Map<String, String>) {
        latestStatus = status
        logger.debug { "Status: ${latestStatus["type"]} Message: ${latestStatus["message"]}" }
        // A server that reports its status is ready once it reports "Started"/"Ready".
        isServerReady = isServerReady || (latestStatus["type"] == "Started" && latestStatus["message"] == "Ready")
    }

    override fun notifyProgress(params: ProgressParams?) {
        logger.info { "PROGRESS NOTIFICATION: $params" }
    }

    override fun registerCapability(params: RegistrationParams?): CompletableFuture<Void> {
        logger.trace { "REGISTER CAPABILITY: $params" }
        return CompletableFuture<Void>()
    }

    override fun telemetryEvent(obj: Any?) {
        logger.trace { obj.toString() }
    }

    override fun publishDiagnostics(diagnostics: PublishDiagnosticsParams?) {
        logger.trace { diagnostics.toString() }
    }

    override fun showMessage(messageParams: MessageParams?) {
        log(messageParams)
    }

    override fun showMessageRequest(requestParams: ShowMessageRequestParams?): CompletableFuture<MessageActionItem> {
        logger.trace { requestParams }
        // The future is completed with null, which in LSP means the user picked none of the
        // offered actions.
        return CompletableFuture.completedFuture(null)
    }

    override fun logMessage(message: MessageParams?){
        log(message)
    }

    /**
     * Warning goes to warn and Error goes to error. Every other type goes to info, as does a null
     * message, whose body is then null. This covers Info, Log and a missing type.
     */
    protected fun log(message: MessageParams?) {
        val messageBody = message?.message
        when (message?.type) {
            MessageType.Warning -> logger.warn { messageBody }
            MessageType.Error -> logger.error { messageBody }
            else -> logger.info { messageBody }
        }
    }

    override fun applyEdit(params: ApplyWorkspaceEditParams?): CompletableFuture<ApplyWorkspaceEditResponse> {
        logger.trace { "APPLY EDIT: $params" }
        return CompletableFuture<ApplyWorkspaceEditResponse>()
    }

    override fun unregisterCapability(params: UnregistrationParams?): CompletableFuture<Void> {
        logger.trace { "UNREGISTER CAPABILITY: $params" }
        return CompletableFuture<Void>()
    }

    override fun showDocument(params: ShowDocumentParams?): CompletableFuture<ShowDocumentResult> {
        logger.trace { "SHOW DOCUMENT: $params" }
        return CompletableFuture<ShowDocumentResult>()
    }


    /**
     * From here to the end of the class, each override traces the call and then returns or runs
     * the inherited ILanguageClient behaviour unchanged.
     */
    override fun workspaceFolders(): CompletableFuture<MutableList<WorkspaceFolder>> {
        logger.trace { "WORKSPACE FOLDERS" }
        return super.workspaceFolders()
    }

    override fun configuration(configurationParams: ConfigurationParams?): CompletableFuture<MutableList<Any>> {
        logger.trace { "CONFIGURATION: $configurationParams" }
        return super.configuration(configurationParams)
    }

    override fun createProgress(params: WorkDoneProgressCreateParams?): CompletableFuture<Void> {
        logger.trace { "CREATE PROGRESS $params" }
        return super.createProgress(params)
    }

    override fun logTrace(params: LogTraceParams?) {
        logger.trace { "LOG TRACE: $params" }
        super.logTrace(params)
    }

    override fun setTrace(params: SetTraceParams?) {
        logger.trace { "SET TRACE: $params" }
        super.setTrace(params)
    }

    override fun refreshSemanticTokens(): CompletableFuture<Void> {
        logger.trace { "REFRESH SEMANTIC TOKEN" }
        return super.refreshSemanticTokens()
    }

    override fun refreshCodeLenses(): CompletableFuture<Void> {
        logger.trace { "REFRESH CODE LENSES" }
        return super.refreshCodeLenses()
    }
}
