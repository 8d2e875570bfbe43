package com.meltenia.lsp.api

import com.meltenia.lsp.logger
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import org.eclipse.lsp4j.jsonrpc.JsonRpcException
import org.eclipse.lsp4j.jsonrpc.Launcher
import org.eclipse.lsp4j.launch.LSPLauncher
import org.eclipse.lsp4j.services.LanguageClient
import org.eclipse.lsp4j.services.LanguageServer

/**
 * Interface for connecting to a Language Server process.
 */
interface IConnector : AutoCloseable {
    /**
     * These are all null until connectToServer runs, and close reads them through safe calls so an
     * unconnected connector does nothing.
     */
    var inputStream: InputStream?
    var outputStream: OutputStream?
    var languageClient: ILanguageClient?
    var languageServer: LanguageServer?
    var clientListener: Future<Void>?
    var clientLauncher: Launcher<LanguageServer>?

    /**
     * Creates streams for communicating with the process.
     */
    fun createStreams(): Pair<InputStream, OutputStream>


    /**
     * Connects to a Language Server process using a [SimpleLanguageClient] instance.
     */
    fun connectToServer() = connectToServer(SimpleLanguageClient())

    /**
     * Connects to a Language Server process using an [ILanguageClient] instance.
     */
    fun connectToServer(client: ILanguageClient) {
        // Implementations decide how the streams reach the process; the first of the pair is read
        // from and the second written to.
        val (inS, outS) = createStreams()
        connectToServer(client, inS, outS)
    }

    /**
     * Connects to a Language Server process using an [ILanguageClient] instance, an [InputStream], and an [OutputStream]
     */
    fun connectToServer(client: ILanguageClient, inS: InputStream, outS: OutputStream) {
        logger.debug { "Connecting to Language Server process" }
        // configure streams for communication.
        inputStream = inS
        // Streams and client are stored before the launcher is built, because the launcher is
        // created from these properties.
        outputStream = outS
        // configure the client for interacting with the server.
        languageClient = client
        // configure the launcher for communication.
        clientLauncher = LSPLauncher.createClientLauncher(languageClient as LanguageClient, inputStream, outputStream)
        // wait for messages.
        clientListener = clientLauncher?.startListening()
        // interact with the server through its proxy.
        languageServer = clientLauncher?.remoteProxy!!

    }

    /** Determine whether the underlying process connection is open for writing */
    fun isOpen(): Boolean

    /**
     * Stop the [LanguageServer] process.
     */
    fun stop() = close()

    /**
     * Close the [LanguageServer] process.
     */
    override fun close() {
        // Only IOException is logged; a timeout or JSON-RPC failure during shutdown is dropped so
        // close never throws those.
        try {
            if (isOpen()) {
                logger.debug { "Sending shutdown signal to language server" }
                // The shutdown future is bounded to one second but not waited on here, so exit is
                // sent right after without waiting for the reply.
                languageServer?.shutdown()?.orTimeout(1, TimeUnit.SECONDS)
                languageServer?.exit()
            } else {
                logger.debug { "Language server connection is already closed" }
            }
        } catch (e: IOException) {
            logger.error { e.message }
        } catch (e: TimeoutException) {
        } catch (e: JsonRpcException) {
        }
    }
}
