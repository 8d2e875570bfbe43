/*
 * Runs JDT LS and OmniSharp against the Java and C# files of the test project, with each
 * executable set to a file under stubs/. The tests check that the connector picks the right
 * language client and readiness handling. They also check that symbol, implementation and
 * selection queries return the expected names and ranges.
 */
package com.meltenia.lsp

import com.meltenia.lsp.Fixture.freePort
import com.meltenia.lsp.Fixture.open
import com.meltenia.lsp.Fixture.server
import com.meltenia.lsp.Fixture.uri
import com.meltenia.lsp.api.SimpleLanguageClient
import com.meltenia.lsp.impl.servers.EclipseJavaLSClient
import com.meltenia.lsp.impl.servers.JDTInitializationOptions
import com.meltenia.lsp.impl.servers.JavaConfiguration
import com.meltenia.lsp.impl.servers.JavaConfigurationSettings
import com.meltenia.lsp.impl.servers.OmniSharpLanguageClient
import com.meltenia.lsp.impl.servers.ProjectOptions
import com.meltenia.lsp.model.ConnectionConfig
import com.meltenia.lsp.model.ConnectorType
import com.meltenia.lsp.model.Location
import com.meltenia.lsp.model.Position
import com.meltenia.lsp.model.Range
import java.io.File
import java.net.URI
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue
import org.junit.jupiter.api.Timeout

/** JDT LS and OmniSharp through the stand-in in stubs/. */
@Timeout(60)
class StubServersTest {
    /**
     * Every JDT LS test copies this entry, so each copy keeps the executable under stubs/.
     */
    private val jdtls = server("EclipseJDTLS").withExecutable(File(Fixture.stubs, "jdtls").path)

    @Test
    fun `JDT LS reads its source paths, is ready once started and answers the queries`() {
        val empty = Files.createTempDirectory("workspace").toUri().toString()
        val settings = JavaConfigurationSettings(JavaConfiguration(ProjectOptions(listOf(URI(uri("src")))), null, null))
        val options = JDTInitializationOptions(listOf(URI(empty)), listOf(settings))
        // The workspace folder is the empty directory, so the sources can be reached only through
        // the src path in the settings.
        val wrapper = open(jdtls.build(Fixture.dir.path), "src/Square.java", "java", options, empty)
        try {
            assertIs<EclipseJavaLSClient>(wrapper.connector.languageClient)
            // Readiness is already set when open returns.
            assertTrue(wrapper.connector.languageClient!!.isServerReady)
            val shape = wrapper.findDocumentSymbols(uri("src/Shape.java")).single()
            // Only direct children are listed: area and the enum Unit, not what Unit declares.
            assertEquals(listOf("area", "Unit"), shape.children.map { it.name })

            val implementations = wrapper.listImplementations(Location(uri("src/Shape.java"), shape.selectionRange))
            // Sorting makes the check independent of the order of the answer.
            assertEquals(listOf("Circle.java", "Square.java"), implementations.map { it.uri.substringAfterLast('/') }.sorted())

            val selection = wrapper.selectionRange(uri("src/Square.java"), listOf(Position(11, 13))).single()
            // Zero-based position 11:13 falls inside side in if (side > 0), at columns 12 to 16.
            // Its parent is the area method from 10:4 to 13:5, and its grandparent is the class
            // from 2:0 to 14:1.
            assertEquals(Range.of(11, 12, 11, 16), Range(selection.range))
            assertEquals(Range.of(10, 4, 13, 5), Range(selection.parent.range))
            assertEquals(Range.of(2, 0, 14, 1), Range(selection.parent.parent.range))
        } finally {
            wrapper.stop()
        }
    }

    @Test
    fun `the default client is ready once the server reports it`() {
        val wrapper = open(jdtls.copy(name = "Java").build(Fixture.dir.path), "src/Square.java", "java")
        try {
            // Renamed to Java, the entry gets the generic client, and comparing exact classes
            // rules out a subclass.
            assertEquals(SimpleLanguageClient::class, wrapper.connector.languageClient!!::class)
            assertEquals("Ready", wrapper.connector.languageClient!!.latestStatus["message"])
        } finally {
            wrapper.stop()
        }
    }

    @Test
    fun `JDT LS connects back to CLIENT_PORT`() {
        val port = freePort()
        val builder = jdtls.copy(connection = ConnectionConfig(ConnectorType.LOCAL_SOCKET, "localhost", port))
            .setEnvironment("CLIENT_PORT", "$port")
        // CLIENT_PORT tells the started process which port the library listens on, the same number
        // as in the connection.
        val wrapper = open(builder.build(Fixture.dir.path), "src/Square.java", "java")
        try {
            val square = wrapper.findDocumentSymbols(uri("src/Square.java")).single()
            // The pre-order walk yields the class, its constructor, then area.
            assertEquals(listOf("Square", "Square", "area"), square.stream().map { it.name }.toList())
        } finally {
            wrapper.stop()
        }
    }

    @Test
    fun `OmniSharp is ready at once`() {
        val omnisharp = server("Omnisharp").withExecutable(File(Fixture.stubs, "omnisharp").path)
        val wrapper = open(omnisharp.build(Fixture.dir.path), "Shapes.cs", "csharp")
        try {
            assertIs<OmniSharpLanguageClient>(wrapper.connector.languageClient)
            val symbols = wrapper.findDocumentSymbols(uri("Shapes.cs"))
            // Each root's pre-order walk is flattened in turn: IShape with Area, then Circle with
            // Area and ToString.
            assertEquals(listOf("IShape", "Area", "Circle", "Area", "ToString"), symbols.flatMap { it.stream().toList() }.map { it.name })
        } finally {
            wrapper.stop()
        }
    }
}
