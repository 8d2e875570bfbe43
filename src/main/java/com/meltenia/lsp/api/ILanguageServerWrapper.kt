package com.meltenia.lsp.api

import com.meltenia.lsp.logger
import com.meltenia.lsp.model.CallHierarchyIncomingCall
import com.meltenia.lsp.model.DocumentSymbol
import com.meltenia.lsp.model.Location
import com.meltenia.lsp.model.Position
import com.meltenia.lsp.model.SymbolInformation
import java.net.URI
import org.eclipse.lsp4j.InitializeResult
import org.eclipse.lsp4j.SelectionRange
import org.eclipse.lsp4j.WorkspaceFolder
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.services.LanguageServer

/**
 * Poll interval in milliseconds for waitUntilReady; 500 means at most about two readiness checks
 * per second.
 */
const val MILLIS_TO_WAIT = 500L

/**
 * Name says it all, wraps the language server into a nice interface.
 */
interface ILanguageServerWrapper {
    /**
     * Nullable so the default methods degrade to no-ops or null results instead of failing when no
     * connector exists.
     */
    val connector: IConnector?
    var server: LanguageServer?

    /**
     * Initializes the language server in a folder.
     */
    fun initialize(vararg foldersURI: String) = initialize(null, foldersURI.map { URI(it) })

    /**
     * Initializes the language server in a folder.
     */
    fun initialize(foldersURI: List<URI>) = initialize(null, foldersURI)

    /**
     * Initializes the language server in a folder.
     */
    fun initialize(options: Any?, vararg foldersURI: String) = initialize(options, foldersURI.map { URI(it) })

    /**
     * Initializes the language server in a folder.
     *
     * @param options Additional options.
     * @param foldersURI The folders to be visible to the language server.
     */
    fun initialize(options: Any?, foldersURI: List<URI>): InitializeResult

    /**
     * Connects to the language server and keeps its proxy as [server].
     */
    fun start() {
        // Uses the no-argument overload, so a fresh SimpleLanguageClient is always created; a
        // custom client needs connector.connectToServer(client) directly.
        connector?.connectToServer()
        // Read after connecting so it holds the launcher's remote proxy; if connector is null,
        // server becomes null.
        server = connector?.languageServer
    }

    /**
     * Closes the language server process.
     */
    fun stop() = connector?.stop()

    /**
     * @return Any symbols found in the workspace folders.
     */
    fun workspaceSymbols() = workspaceSymbols("")

    /**
     * @param query A query string, used to filter results.
     * @return Any symbols found in the workspace folders.
     */
    fun workspaceSymbols(query: String): List<SymbolInformation>

    /**
     * @param fileURI The file to be searched for symbols.
     * @return The result is a list of either [SymbolInformation] or [DocumentSymbol]
     */
    fun findSymbols(fileURI: String): List<Either<SymbolInformation, DocumentSymbol>>

    /**
     * @param fileURI The file to be searched for symbols.
     * @return The a list of symbols
     */
    fun findSymbolsInformation(fileURI: String) = findSymbols(fileURI).filter { it.isLeft }.map { it.left }

    /**
     * @param fileURI The file to be searched for symbols.
     * @return The a list of symbols
     */
    fun findDocumentSymbols(fileURI: String) = findSymbols(fileURI).filter { it.isRight }.map { it.right }

    /**
     * Wait for the [LanguageServer] to finish initializing.
     *
     * This repeatedly checks if the server has finished.  If it has the code
     * returns.  If not, it sleeps for a set amount of time.
     *
     * Unless there is a deadlock in checking if the server is ready, this
     * function cannot timeout.  Instead the server could finish.
     */
    fun waitUntilReady() {
        // A null connector or client leaves this null, which is treated the same as not ready.
        var isReady = connector?.languageClient?.isServerReady
        // No upper bound: if the client never sets isServerReady, or connector is null, this loops
        // forever, checking every MILLIS_TO_WAIT milliseconds.
        while (isReady != true) {
            // Re-read each pass because another thread flips the flag when the server reports
            // readiness.
            isReady = connector?.languageClient?.isServerReady
            logger.debug { "Waiting for server to finish initializing..." }
            // The sleep comes after the check, so once ready the loop still sleeps once more
            // before it exits.
            Thread.sleep(MILLIS_TO_WAIT)
        }
    }

    /**
     * @param  location The location to search for references
     * @param includeDeclaration Should the declaration of the symbol be included
     * @return The list of referencing [Location]
     * @throws UnsupportedOperationException If the language server does not support this request
     */
    fun findReferences(location: Location, includeDeclaration: Boolean): List<Location>

    /**
     * @param  location The location to search for references
     * @return The list of referencing [Location]
     * @throws UnsupportedOperationException If the language server does not support this request
     */
    fun findReferences(location: Location) = findReferences(location, false)

    /**
     * @param  fileURI The file containing the symbol
     * @param  documentSymbol The symbol to search references for
     * @return The list of referencing [Location]
     * @throws UnsupportedOperationException If the language server does not support this request
     */
    fun findReferences(fileURI: String, documentSymbol: DocumentSymbol) = findReferences(Location(fileURI, documentSymbol.selectionRange), false)

    /**
     * @param  location The location to list implementations for
     * @return The list of referenced [Location]
     * @throws UnsupportedOperationException If the language server does not support this request
     */
    fun listImplementations(location: Location): List<Location>

    /**
     * Finds incoming calls to a method.
     *
     * @param  location The location to find calls for
     * @return The list of [CallHierarchyIncomingCall]
     * @throws UnsupportedOperationException If the language server does not support this request
     */
    fun incomingCalls(location: Location): List<CallHierarchyIncomingCall>

    /**
     * Finds incoming calls to a method.
     *
     * @param  fileURI The file the method belongs to
     * @param  documentSymbol The symbol to find calls for
     * @return The list of [CallHierarchyIncomingCall]
     * @throws UnsupportedOperationException If the language server does not support this request
     */
    fun incomingCalls(fileURI: String, documentSymbol: DocumentSymbol) = incomingCalls(Location(fileURI, documentSymbol.selectionRange))

    /**
     * Monikers are used to associate entities in different dumps.
     *
     * They make it possible to find equivalent entities of two dumps.
     */
    fun moniker()

    /**
     * @throws UnsupportedOperationException If the language server does not support an operation
     */
    fun didOpen(fileURI: String, languageId: String, content: String)

    /**
     * @throws UnsupportedOperationException If the language server does not support an operation
     */
    fun didChangeWorkspaceFolders(addedFolders: List<WorkspaceFolder>, removedFolders: List<WorkspaceFolder>)

    /**
     * Gets the selection ranges of numerous positions.
     * A selection range is a range around the cursor position which the user might be interested in selecting.
     *
     * For example, suppose the cursor position is indicated with |:
     *  System.out.println(Arr|ays.toString(array));
     *
     * The selection ranges will look like this:
     *  System.out[.println([Arrays.toString|](]array));
     *
     * @param uri The URI of a textual document.
     * @param positions The positions to get the range around.
     * @return The ranges around the positions.  If the range for a given
     *         position was unable to be found, it will not be part of the list.
     */
    fun selectionRange(uri: String, positions: List<Position>): List<SelectionRange>

    /**
     * @return Whether or not the language server supports servicing [DocumentSymbol] requests.
     */
    fun supportsDocumentSymbols(): Boolean

    /**
     * @return Whether or not the language server supports servicing [SymbolInformation] requests.
     */
    fun supportsSymbolInformation(): Boolean
}
