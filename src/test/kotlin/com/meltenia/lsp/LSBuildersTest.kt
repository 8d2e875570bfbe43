/*
 * Checks how server entries are loaded from YAML and turned into connectors and processes. Lookups
 * go through the bundled list, and file loading falls back to that list when a file is missing or
 * malformed. The last test starts a real sleep process and reads back its command line and
 * environment.
 */
package com.meltenia.lsp

import com.meltenia.lsp.impl.ProcessConnector
import com.meltenia.lsp.impl.servers.EclipseJavaConnector
import com.meltenia.lsp.impl.servers.OmniSharpConnector
import com.meltenia.lsp.impl.servers.PylspConnector
import com.meltenia.lsp.impl.servers.PyrightConnector
import com.meltenia.lsp.model.ConnectionConfig
import com.meltenia.lsp.model.ConnectorType
import com.meltenia.lsp.model.LSBuilder
import com.meltenia.lsp.model.LSBuilders
import java.io.File
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue

class LSBuildersTest {
    @Test
    fun `the bundled settings are picked by name or language`() {
        val builders = LSBuilders.loadFromResources()
        assertEquals(4, builders.size())
        assertEquals("Pyright", builders.byName("pyRIGHT").get().name)
        assertEquals("EclipseJDTLS", builders.byLanguage("java").get().name)
        // A language lookup for Python yields the bundled entry at index 2.
        assertEquals(builders[2], builders.byLanguage("Python").get())
        assertFalse(builders.byName("clangd").isPresent)
    }

    @Test
    fun `a missing or malformed file gives no servers, and the bundled ones are used instead`() {
        val malformed = Files.createTempFile("servers", ".yml").toFile()
        malformed.writeText("servers: [ {name: Broken")
        // A malformed file, a path to no file and an empty path all load as no servers, and each
        // one falls back to the four bundled entries.
        for (path in listOf(malformed.path, File(malformed.parent, "missing.yml").path, "")) {
            assertTrue(LSBuilders.loadFromFile(path).isEmpty())
            assertEquals(4, LSBuilders.loadFromFileOrElseFromResources(path).size())
        }
        // A valid file replaces the bundled list rather than adding to it, so only Mine is loaded.
        malformed.writeText("servers:\n  - {name: Mine, languagesSupported: [GO], directory: '', executable: gopls, connection: {ioType: STDIO}}\n")
        assertEquals(listOf("Mine"), LSBuilders.loadFromFileOrElseFromResources(malformed.path).servers.map { it.name })
    }

    @Test
    fun `each server is wrapped in the connector its name annotates`() {
        val builders = LSBuilders.loadFromResources()
        assertIs<EclipseJavaConnector>(builders.byName("EclipseJDTLS").get().buildAsConnector("/tmp"))
        assertIs<OmniSharpConnector>(builders.byName("Omnisharp").get().buildAsConnector("/tmp"))
        assertIs<PylspConnector>(builders.byName("Pylsp").get().buildAsConnector(""))
        assertIs<PyrightConnector>(builders.byName("Pyright").get().build().connector)
        // Renamed to Other, the same entry gets the plain ProcessConnector, so the name alone
        // picks the connector class.
        assertIs<ProcessConnector>(builders.byName("Pylsp").get().copy(name = "Other").buildAsConnector(""))
    }

    @Test
    fun `the command is the executable, the server arguments without empty values, then the input folder`() {
        // The arguments become 10 (its empty value is dropped), 5 1, 2, then the input folder 3.
        // GNU sleep adds these up, so the process lives about 21 seconds while it is inspected.
        val builder = LSBuilder("Sleeper", listOf("TEXT"), "", "sleep", ConnectionConfig(ConnectorType.STDIO), "2",
            linkedMapOf("10" to "", "5" to "1"))
            .setEnvironment("LS_PATH", "a")
            .appendEnvironment("LS_PATH", "b")
        val connector = builder.buildAsConnector("3") as ProcessConnector
        connector.startServerProcess()
        val process = connector.serverProcess!!
        try {
            // arguments() leaves out the executable itself.
            assertEquals(listOf("10", "5", "1", "2", "3"), process.info().arguments().get().toList())
            // The environ file holds NUL-separated entries; appending to a variable that is
            // already set joins the values with a colon, giving LS_PATH=a:b.
            assertContains(File("/proc/${process.pid()}/environ").readText().split('\u0000'), "LS_PATH=a:b")
        } finally {
            connector.close()
        }
    }
}
