/*
 * Holds the stream, client, server, listener and launcher slots that connectors share, with
 * optional mirroring of traffic to stderr. Subclasses get raw streams and pass them through
 * bindStreams, which wraps them with the tee functions chosen in init and stores them. The base
 * createStreams returns whatever streams were assigned beforehand.
 */
package com.meltenia.lsp.impl

import com.meltenia.lsp.api.IConnector
import com.meltenia.lsp.api.ILanguageClient
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.Future
import org.apache.commons.io.input.TeeInputStream
import org.apache.commons.io.output.TeeOutputStream
import org.eclipse.lsp4j.jsonrpc.Launcher
import org.eclipse.lsp4j.services.LanguageServer

open class StreamConnector (teeStreams: Boolean): IConnector {

    /**
     * These are identity functions by default; init replaces them with stderr-mirroring wrappers
     * when teeStreams is true.
     */
    protected var teeInput: (InputStream) -> InputStream = {it}
    protected var teeOutput: (OutputStream) -> OutputStream = {it}
    init {
        // Mirror all traffic to stderr when requested
        if (teeStreams) {
            teeInput = { TeeInputStream(it, System.err) }
            teeOutput = { TeeOutputStream(it, System.err) }
        }
    }
    override var inputStream : InputStream? = null
    override var outputStream : OutputStream? = null
    override var languageClient: ILanguageClient? = null
    override var languageServer: LanguageServer? = null
    override var clientListener: Future<Void>? = null
    override var clientLauncher: Launcher<LanguageServer>? = null

    protected fun bindStreams(
        inputStream: InputStream,
        outputStream: OutputStream
    ): Pair<InputStream, OutputStream> {
        this.inputStream = teeInput(inputStream)
        this.outputStream = teeOutput(outputStream)
        return this.inputStream!! to this.outputStream!!
    }

    /**
     * This throws NullPointerException if either stream was never set.
     */
    override fun createStreams(): Pair<InputStream, OutputStream> {
        return inputStream!! to outputStream!!;
    }

    override fun isOpen(): Boolean {
        return true;
    }
}
