/*
 * Accepts one incoming TCP connection on a background thread and exposes that socket's streams as
 * this connector's input and output. createStreams starts the listener thread and joins it until
 * accept returns or fails, then passes the socket streams to bindStreams. The server socket is
 * closed right after the first accept, so only one connection is taken.
 */
package com.meltenia.lsp.impl

import com.meltenia.lsp.logger
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket

/**
 * Listens on [host], by default the loopback address, so only a server on this machine can connect.
 */
class RemoteConnector(val port: Int, teeStreams: Boolean = false, val host: String = "") : StreamConnector(teeStreams) {

    private lateinit var clientSocket: Socket;
    private val listener = Thread {
        try {
            // A backlog of 50 pending connections is allowed; `use` closes only the server socket
            // after accept, leaving clientSocket open.
            ServerSocket(port, 50, InetAddress.getByName(host)).use { socket ->
                logger.debug { "Started listening for LS server on port $port" }
                clientSocket = socket.accept()
            }
            logger.debug { "Server successfully connected to $port" }
        } catch (e: IOException) {
            logger.error {"Could not connect to server: ${e.message}"}
            e.printStackTrace()
        }
    }

    // Streams always come from the connected socket; assignments are ignored.
    override var inputStream: InputStream?
        get() = clientSocket.inputStream
        set(value) {}

    override var outputStream: OutputStream?
        get() = clientSocket.getOutputStream()
        set(value) {}

    fun startListening () {
        listener.start()
    }

    fun waitForConnection () {
        listener.join()
    }

    /**
     * Blocks until the listener ends; a Thread starts only once, so a second call throws
     * IllegalThreadStateException, and if accept failed clientSocket is unassigned and the read
     * below throws UninitializedPropertyAccessException.
     */
    override fun createStreams(): Pair<InputStream, OutputStream> {
        startListening ()
        waitForConnection()
        logger.debug{"Connected successfully to remote Language Server: %s".format(clientSocket.remoteSocketAddress)}
        return bindStreams(clientSocket.inputStream, clientSocket.outputStream)
    }

    override fun isOpen(): Boolean {
        return !clientSocket.isClosed
    }

    override fun close() {
        super.close()
        clientSocket.close()
    }
}
