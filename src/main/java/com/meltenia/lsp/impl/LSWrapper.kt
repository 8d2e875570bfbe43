/*
 * Wraps an LSP4J language server proxy, turning the program's model types into protocol requests
 * and mapping the replies back into model types. The server property must be set before any call.
 * initialize then sends the initialize request, calls waitUntilReady, sends the initialized
 * notification and announces the workspace folders, in that order. The stored initialize result
 * gates several queries through checkIsInitialized and decides the symbol-support answers. Every
 * request blocks on join until the server replies.
 */
package com.meltenia.lsp.impl

import com.meltenia.lsp.api.IConnector
import com.meltenia.lsp.api.ILanguageServerWrapper
import com.meltenia.lsp.logger
import com.meltenia.lsp.model.CallHierarchyIncomingCall
import com.meltenia.lsp.model.DocumentSymbol
import com.meltenia.lsp.model.Location
import com.meltenia.lsp.model.Position
import com.meltenia.lsp.model.Range
import com.meltenia.lsp.model.SymbolInformation
import java.net.URI
import java.util.concurrent.CompletionException
import org.eclipse.lsp4j.CallHierarchyCapabilities
import org.eclipse.lsp4j.CallHierarchyIncomingCallsParams
import org.eclipse.lsp4j.CallHierarchyPrepareParams
import org.eclipse.lsp4j.ClientCapabilities
import org.eclipse.lsp4j.DidChangeWorkspaceFoldersParams
import org.eclipse.lsp4j.DidOpenTextDocumentParams
import org.eclipse.lsp4j.DocumentSymbolCapabilities
import org.eclipse.lsp4j.DocumentSymbolParams
import org.eclipse.lsp4j.ImplementationParams
import org.eclipse.lsp4j.InitializeParams
import org.eclipse.lsp4j.InitializeResult
import org.eclipse.lsp4j.InitializedParams
import org.eclipse.lsp4j.ReferenceContext
import org.eclipse.lsp4j.ReferenceParams
import org.eclipse.lsp4j.SelectionRange
import org.eclipse.lsp4j.SelectionRangeParams
import org.eclipse.lsp4j.SymbolCapabilities
import org.eclipse.lsp4j.SymbolKind
import org.eclipse.lsp4j.SymbolKindCapabilities
import org.eclipse.lsp4j.TextDocumentClientCapabilities
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.TextDocumentItem
import org.eclipse.lsp4j.TypeHierarchyCapabilities
import org.eclipse.lsp4j.WorkspaceClientCapabilities
import org.eclipse.lsp4j.WorkspaceFolder
import org.eclipse.lsp4j.WorkspaceFoldersChangeEvent
import org.eclipse.lsp4j.WorkspaceSymbolParams
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.services.LanguageServer

/**
 * Open so that subclasses can override members such as clientCapabilities, which initialize reads
 * when it builds its request.
 */
open class LSWrapper(override val connector: IConnector) : ILanguageServerWrapper {

    /**
     * Stays null until a caller assigns it; every request dereferences it with !!, so any call
     * made before assignment throws a NullPointerException.
     */
    override var server: LanguageServer? = null

    private fun logMethod(name: String) {
        logger.trace { "Sending '$name'" }
    }

    /**
     * The lambda runs only inside the trace lambda, so a message that needs formatting is built
     * only when the logger evaluates that lambda.
     */
    private fun logMethod(nameProvider: () -> String) {
        logger.trace { "Sending '${nameProvider()}'" }
    }

    /**
     * Assigned only by initialize; while it is null, checkIsInitialized rejects the queries that
     * call it, and both support checks answer as if document symbols are unsupported.
     */
    private var initializeResult: InitializeResult? = null


    override fun initialize(options: Any?, foldersURI: List<URI>): InitializeResult {
        logMethod { "initialize -> %s".format(foldersURI) }

        val workspaces = foldersURI.map { WorkspaceFolder(it.toString()) }
        val params = InitializeParams()
        with(params) {
            workspaceFolders = workspaces
            // The first folder becomes the root; for example, with folders A and B, both rootUri
            // and rootPath get A's URI string, and with no folders both stay unset.
            if (workspaces.isNotEmpty()) {
                rootUri = workspaces[0].uri
                rootPath = workspaces[0].uri
            }
            initializationOptions = options
            capabilities = clientCapabilities
            setWorkDoneToken("initialize-to-project")
        }

        // The result is stored before initialized is sent, so checkIsInitialized passes from then
        // on; the folders are then re-sent as added, with none removed.
        try {
            initializeResult = server!!.initialize(params).join()
            waitUntilReady()
            initialized()
            didChangeWorkspaceFolders(workspaces, listOf())
            return initializeResult!!
        } catch (e: CompletionException) {
            // join() wraps the server's error response; anything else is rethrown as it came.
            val responseError = e.cause as? ResponseErrorException ?: throw e
            logger.error {
                "Error response: " +
                    " ${responseError.responseError.message} (code=${responseError.responseError.code})"
            }
            throw responseError
        }
    }

    private fun initialized() {
        logMethod { "initialized" }
        val params = InitializedParams()
        server!!.initialized(params)
    }

    override fun workspaceSymbols(query: String): List<SymbolInformation> {
        logMethod { "workspace/symbol" }
        checkIsInitialized()

        val params = WorkspaceSymbolParams(query)
        return server!!.workspaceService.symbol(params).join().map(::SymbolInformation)
    }

    override fun findSymbols(fileURI: String): List<Either<SymbolInformation, DocumentSymbol>> {
        logMethod { "textDocument/documentSymbol -> $fileURI" }
        checkIsInitialized()
        val params = DocumentSymbolParams(TextDocumentIdentifier(fileURI))
        val result = server!!.textDocumentService.documentSymbol(params).join()
        // The Either shape is kept, and only the content of whichever side is present is converted
        // into the matching model type.
        return result.map {
            if (it.isLeft) {
                Either.forLeft<SymbolInformation, DocumentSymbol>(SymbolInformation(it.left))
            } else {
                Either.forRight<SymbolInformation, DocumentSymbol>(DocumentSymbol(it.right))
            }
        }
    }

    override fun findReferences(
        location: Location,
        includeDeclaration: Boolean,
    ): List<Location> {
        logger.trace { "textDocument/references -> %s:%d:%d".format(location.uri.substringAfterLast("/"), location.range.start.line, location.range.start.character) }
        checkIsInitialized()

        // Only the start of the range is sent; the end of the location plays no part in the
        // request.
        val pos = location.range.start
        val params = ReferenceParams(
            TextDocumentIdentifier(location.uri),
            pos.toPositionLS(),
            ReferenceContext(includeDeclaration),
        )
        return server!!.textDocumentService.references(params).join().map(::Location)
    }

    override fun listImplementations(
        location: Location,
    ): List<Location> {
        logMethod { "textDocument/implementation -> %s:%d:%d".format(location.uri.substringAfterLast("/"), location.range.start.line, location.range.start.character) }
        // Unlike findReferences, this does not call checkIsInitialized, so it sends the request
        // even before initialize.
        val params = ImplementationParams(
            TextDocumentIdentifier(location.uri),
            location.range.start.toPositionLS(),
        )
        // A result sent as LocationLink values gives each link's target; a null result gives an
        // empty list.
        val result = server!!
            .textDocumentService
            .implementation(params)
            .join()
            ?: return listOf()
        // For links, the target's selection range is used rather than its full target range.
        return result.left?.map(::Location)
            ?: result.right.map { Location(it.targetUri, Range(it.targetSelectionRange)) }
    }

    override fun selectionRange(
        uri: String,
        positions: List<Position>,
    ): List<SelectionRange> {
        val params =
            SelectionRangeParams(
                TextDocumentIdentifier(uri),
                positions.map { it.toPositionLS() },
            )
        // The server's SelectionRange objects are returned as they arrive, without conversion into
        // a model type.
        return server!!.textDocumentService.selectionRange(params).join()
    }

    override fun moniker() {
        TODO("NOT IMPLEMENTED YET")
    }

    override fun incomingCalls(
        location: Location,
    ): List<CallHierarchyIncomingCall> {
        logMethod("callHierarchy/incomingCalls -> %s:%d:%d".format(location.uri.substringAfterLast("/"), location.range.start.line, location.range.start.character))

        checkIsInitialized()

        // Incoming calls take two round trips: prepareCallHierarchy resolves the position to
        // items, then the incoming calls of one item are requested.
        val params = CallHierarchyPrepareParams()
        params.textDocument = TextDocumentIdentifier(location.uri)
        params.position = location.range.start.toPositionLS()
        return try {
            val definitions =
                server!!.textDocumentService.prepareCallHierarchy(params).join()
            if (!definitions.isNullOrEmpty()) {
                val incomingCallsParams = CallHierarchyIncomingCallsParams()
                // Only the first prepared item is queried; any further items the server returns
                // are ignored.
                incomingCallsParams.item = definitions[0]
                server!!
                    .textDocumentService
                    .callHierarchyIncomingCalls(incomingCallsParams)
                    .join()
                    ?.filterNotNull()
                    ?.map(::CallHierarchyIncomingCall)
                    ?: listOf()
            } else {
                listOf()
            }
        } catch (e: CompletionException) {
            // A server error response is logged and turns into an empty list, unlike initialize,
            // which rethrows it; any other failure propagates unchanged.
            val responseError = e.cause as? ResponseErrorException ?: throw e
            logger.error {
                "Error requesting incoming calls: ${responseError.message} " +
                    "(${location.uri}:${location.range.start.line}:${location.range.start.character}"
            }
            listOf()
        }
    }

    /**
     * Guards the queries that call it by throwing IllegalStateException until initialize has
     * stored a result.
     */
    private fun checkIsInitialized() {
        if (initializeResult == null) {
            throw IllegalStateException("Server was not initialized.")
        }
    }

    override fun didChangeWorkspaceFolders(
        addedFolders: List<WorkspaceFolder>,
        removedFolders: List<WorkspaceFolder>,
    ) {
        logMethod { "workspace/didChangeWorkspaceFolders" }
        // This is a notification, so nothing is awaited and no reply reaches the caller.
        server!!.workspaceService.didChangeWorkspaceFolders(
            DidChangeWorkspaceFoldersParams(
                WorkspaceFoldersChangeEvent(addedFolders, removedFolders),
            )
        )
    }

    override fun didOpen(fileURI: String, languageId: String, content: String) {
        // Each open announces the document at version 0.
        server!!.textDocumentService.didOpen(
            DidOpenTextDocumentParams(TextDocumentItem(fileURI, languageId, 0, content)),
        )
    }

    /**
     * Rebuilt on every read, so each access returns a fresh object; every SymbolKind value is
     * declared as supported for both document and workspace symbols.
     */
    open val clientCapabilities: ClientCapabilities
        get() {
            val supportedSymbols = SymbolKindCapabilities(SymbolKind.values().asList())
            val cap =
                ClientCapabilities(
                    WorkspaceClientCapabilities(),
                    TextDocumentClientCapabilities(),
                    null
                )
            // The arguments are the supported kinds, no dynamic registration, and hierarchical
            // support, which lets the server answer documentSymbol with DocumentSymbol trees
            // rather than flat SymbolInformation.
            cap.textDocument.documentSymbol =
                DocumentSymbolCapabilities(supportedSymbols, false, true)
            // The false arguments here and on the next line turn off dynamic registration for call
            // and type hierarchy.
            cap.textDocument.callHierarchy = CallHierarchyCapabilities(false)
            cap.textDocument.typeHierarchyCapabilities = TypeHierarchyCapabilities(false)
            cap.workspace.symbol = SymbolCapabilities(supportedSymbols)
            cap.workspace.workspaceFolders = true

            return cap
        }

    override fun supportsDocumentSymbols(): Boolean {
        // The provider is either a Boolean or an options object; the result is null before
        // initialize or when the server declares neither.
        val dsProvider = initializeResult?.capabilities?.documentSymbolProvider

        return if (dsProvider != null && dsProvider.isLeft) {
            // In the Boolean form, a null value counts as false.
            dsProvider.left ?: false
        } else if (dsProvider != null && dsProvider.isRight) {
            // In the options form, a declared options object means support, whatever its label.
            // Before initialize, or with no provider declared, the result is false.
            dsProvider.right != null
        } else false
    }

    /**
     * Simply the inverse, so before initialize, or when the server declares no provider, this
     * returns true even though the server has confirmed nothing.
     */
    override fun supportsSymbolInformation(): Boolean {
        return !supportsDocumentSymbols()
    }
}
