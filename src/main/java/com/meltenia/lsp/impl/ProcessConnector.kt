/*
 * Launches a language server as a child process and gives its standard output and input to the
 * StreamConnector base as the protocol streams. connectToServer starts the process before handing
 * over to the base, because createStreams dereferences serverProcess and fails with a null pointer
 * if no process was started. isOpen follows whether the process is alive. close runs the base
 * close and then destroys the process along with all its descendants.
 */
package com.meltenia.lsp.impl

import com.meltenia.lsp.api.ILanguageClient
import com.meltenia.lsp.logger
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlin.concurrent.thread

/**
 * Connects to a language server running as a normal local process, communication occurs over the standard input/output streams
 */
open class ProcessConnector(
    private val serverProcBuilder: ProcessBuilder,
    teeStreams: Boolean = false
) : StreamConnector(teeStreams) {
    var serverProcess: Process? = null

    /**
     * Entries in env are added to the environment the builder inherits, replacing inherited
     * variables of the same name.
     */
    constructor(cmd: List<String>, env: Map<String, String>, teeStreams: Boolean = false) : this(
        ProcessBuilder(cmd),
        teeStreams
    ) {
        serverProcBuilder.environment().putAll(env)
    }

    override fun createStreams(): Pair<InputStream, OutputStream> {
        return bindStreams(serverProcess!!.inputStream, serverProcess!!.outputStream)
    }

    open fun startServerProcess() {
        try {
            logger.debug { "Starting Language Server process..." }
            serverProcess = serverProcBuilder.start()
            // The server's log on its standard error is copied to ours, so a full pipe cannot block it.
            serverProcess!!.errorStream.let { thread(isDaemon = true) { it.transferTo(System.err) } }
            logger.debug { String.format("Language server executable: %s", serverProcBuilder.command()[0] ?: "") }
            logger.debug { String.format("Language server PID: %s", serverProcess?.pid() ?: "unknown") }
        } catch (e: IOException) {
            logger.error { "Could not start Language Server process: " + e.message }
            throw e
        }
    }

    override fun connectToServer(client: ILanguageClient) {
        startServerProcess()
        super.connectToServer(client)
    }

    override fun isOpen(): Boolean {
        return serverProcess?.isAlive ?: false
    }

    override fun close() {
        super.close()
        logger.debug { "Stopping Language Server processes..." }

        killRecursively(serverProcess?.toHandle())
    }

    private fun killRecursively(procHandler: ProcessHandle?) {
        logger.debug { String.format("Killing LS process with PID %d", procHandler?.pid()) }
        // children() gives only direct children, so the recursion reaches deeper descendants, and
        // each is destroyed after its own children.
        procHandler?.children()?.forEach { killRecursively(it) }
        procHandler?.destroy()
    }
}
