package com.meltenia.lsp.impl

import com.meltenia.lsp.api.ILanguageClient
import java.io.InputStream
import java.io.OutputStream
import kotlin.concurrent.thread

/**
 * Connects to a language server running as a normal local process, communication occurs over a socket
 */
open class ProcSocketConnector(
    port: Int,
    cmd: List<String>,
    env: Map<String, String>,
    teeStreams: Boolean = false
) : ProcessConnector(cmd, env, teeStreams) {
    private val remoteConnector = RemoteConnector(port, false)

    override fun createStreams(): Pair<InputStream, OutputStream> {
        // Listening has to start before the process is launched, so a server that connects
        // straight away finds the socket open.
        remoteConnector.startListening()
        super.startServerProcess()
        // Here the standard output is not the protocol; it is copied to stderr like the error log.
        serverProcess!!.inputStream.let { thread(isDaemon = true) { it.transferTo(System.err) } }
        // Blocks until the started server connects back; the streams exist only after that.
        remoteConnector.waitForConnection()

        return bindStreams(remoteConnector.inputStream!!, remoteConnector.outputStream!!)
    }

    override fun connectToServer(client: ILanguageClient) {
        val (inS, outS) = createStreams()
        // Calls the overload that takes streams, so the parent's flow that starts the server again
        // is skipped.
        super.connectToServer(client, inS, outS)
    }

    override fun isOpen(): Boolean {
        return remoteConnector.isOpen()
    }

    override fun close() {
        // Shuts down the protocol and process first, then the socket.
        super.close()
        remoteConnector.close()
    }
}
