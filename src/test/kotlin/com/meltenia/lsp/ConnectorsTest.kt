/*
 * Runs language servers over local socket, remote, caller-supplied streams and stdio, and checks a
 * whole session. Each test takes a bundled server entry through Fixture, changes its connection,
 * opens shapes.py, queries symbols and stops the wrapper. Two tests swap System.err for a buffer,
 * restore it in finally, then assert on what the library wrote there.
 */
package com.meltenia.lsp

import com.meltenia.lsp.Fixture.freePort
import com.meltenia.lsp.Fixture.open
import com.meltenia.lsp.Fixture.server
import com.meltenia.lsp.Fixture.uri
import com.meltenia.lsp.impl.LSWrapper
import com.meltenia.lsp.impl.servers.PylspConnector
import com.meltenia.lsp.model.ConnectionConfig
import com.meltenia.lsp.model.ConnectorType
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue
import org.junit.jupiter.api.Timeout

/**
 * Each test fails after 120 seconds, which is what happens when a server blocks or never connects.
 */
@Timeout(120)
class ConnectorsTest {
    private val file = uri("shapes.py")
    private val names = listOf("Shape", "Square", "total")

    @Test
    fun `a started server connects back to the port the library listens on`() {
        val port = freePort()
        // The server first logs more than a pipe holds on its standard output and error.
        val log = "head -c 70000 /dev/zero | tr '\\0' o; head -c 70000 /dev/zero | tr '\\0' e >&2"
        // exec makes the started process pyright itself; if the library did not drain both pipes,
        // the shell would block before exec and the test would time out.
        val builder = server("Pyright").copy(
            executable = "sh",
            connection = ConnectionConfig(ConnectorType.LOCAL_SOCKET, "localhost", port),
            serverArgs = mutableMapOf("-c" to "$log; exec pyright-langserver --socket=$port"),
        )
        val err = ByteArrayOutputStream()
        val stderr = System.err
        System.setErr(PrintStream(err, true))
        try {
            val wrapper = open(builder.build(), "shapes.py", "python")
            assertEquals(names, wrapper.findDocumentSymbols(file).map { it.name })
            // Binding the port throws while the library still listens on it, so this passes only
            // if the listener closed once the server connected.
            ServerSocket(port).close()
            wrapper.stop()
            assertFalse(wrapper.connector.isOpen())
        } finally {
            System.setErr(stderr)
        }
        // Both 70000-character runs arrive whole, so the server's standard output and standard
        // error are both copied to System.err.
        assertContains(err.toString(), "o".repeat(70000))
        assertContains(err.toString(), "e".repeat(70000))
    }

    @Test
    fun `a server started apart connects in`() {
        val port = freePort()
        val wrapper = server("Pyright").copy(connection = ConnectionConfig(ConnectorType.REMOTE, "localhost", port)).build()
        // The two-second delay lets open() start listening on the port before pyright tries to
        // connect to it.
        val pyright = ProcessBuilder("sh", "-c", "sleep 2; exec pyright-langserver --socket=$port").start()
        try {
            open(wrapper, "shapes.py", "python")
            assertTrue(wrapper.workspaceSymbols("Square").any { it.name == "Square" })
            wrapper.stop()
            // Stopping the session is enough to make the separately started server exit within the
            // wait.
            assertTrue(pyright.waitFor(20, TimeUnit.SECONDS))
        } finally {
            pyright.destroy()
        }
    }

    @Test
    fun `streams handed in by the caller`() {
        val pylsp = ProcessBuilder("pylsp").start()
        try {
            // With OTHER the caller hands in the streams: the connector reads the server's
            // standard output and writes requests to its standard input.
            val connector = server("Pylsp").copy(connection = ConnectionConfig(ConnectorType.OTHER)).buildAsConnector("")
            assertIs<PylspConnector>(connector)
            connector.inputStream = pylsp.inputStream
            connector.outputStream = pylsp.outputStream
            val wrapper = open(LSWrapper(connector), "shapes.py", "python")
            // The filter drops any other symbols pylsp reports and keeps the three expected names
            // in their reported order.
            assertEquals(names, wrapper.findSymbolsInformation(file).map { it.name }.filter { it in names })
            wrapper.stop()
            assertTrue(pylsp.waitFor(20, TimeUnit.SECONDS))
        } finally {
            pylsp.destroy()
        }
    }

    @Test
    fun `teeStreams copies the traffic to stderr`() {
        val err = ByteArrayOutputStream()
        val stderr = System.err
        System.setErr(PrintStream(err, true))
        try {
            val wrapper = server("Pylsp").copy(connection = ConnectionConfig(ConnectorType.STDIO, teeStreams = true)).build()
            wrapper.start()
            wrapper.initialize(uri(""))
            wrapper.stop()
        } finally {
            System.setErr(stderr)
        }
        // The outgoing initialize request and the capabilities in the server's reply must both
        // appear, so traffic is copied in both directions.
        assertContains(err.toString(), "\"method\":\"initialize\"")
        assertContains(err.toString(), "documentSymbolProvider")
    }
}
