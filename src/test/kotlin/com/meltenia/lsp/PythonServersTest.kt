/*
 * Runs Pyright and Pylsp on the test project with their bundled settings and checks symbol,
 * reference and call queries. Pyright's test records the JVM's descendant processes after start so
 * it can prove that stop ends all of them. The last test starts with an empty workspace and adds
 * the project later.
 */
package com.meltenia.lsp

import com.meltenia.lsp.Fixture.open
import com.meltenia.lsp.Fixture.server
import com.meltenia.lsp.Fixture.uri
import com.meltenia.lsp.impl.convertToDocumentSymbols
import com.meltenia.lsp.model.Location
import com.meltenia.lsp.model.Range
import org.eclipse.lsp4j.SymbolKind
import org.eclipse.lsp4j.WorkspaceFolder
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.jupiter.api.Timeout

@Timeout(120)
class PythonServersTest {
    private val file = uri("shapes.py")

    @Test
    fun `Pyright over stdio answers the queries and stops its process tree`() {
        val wrapper = open(server("Pyright").build(Fixture.dir.path), "shapes.py", "python")
        // The list is taken after start, so it includes the server process and any it spawned.
        val processes = ProcessHandle.current().descendants().toList()
        assertTrue(processes.isNotEmpty())

        assertTrue(wrapper.workspaceSymbols("Square").any { it.name == "Square" && it.kind == SymbolKind.Class })
        val tree = wrapper.findDocumentSymbols(file)
        assertEquals(listOf("Shape", "Square", "total"), tree.map { it.name })
        val square = tree[1]
        assertEquals(listOf("__init__", "area", "side"), square.children.map { it.name })

        val shapeUses = wrapper.findReferences(file, tree[0]).map { it.range.start.line }
        assertEquals(listOf(5, 13, 17), shapeUses)
        val withDeclaration = wrapper.findReferences(Location(file, tree[0].selectionRange), true)
        // Asking for the declaration too adds one location, so 3 + 1 = 4.
        assertEquals(4, withDeclaration.size)

        val calls = wrapper.incomingCalls(file, tree[0].children[0])
        assertEquals(listOf("total"), calls.map { it.from.name })
        assertEquals(Range.of(14, 17, 14, 21), calls[0].fromRanges[0])

        assertTrue(wrapper.supportsDocumentSymbols())
        // Pyright answers with a symbol tree, not with flat SymbolInformation.
        assertFalse(wrapper.supportsSymbolInformation())

        wrapper.stop()
        // get throws once ten seconds pass, so every process seen after start must have exited on
        // stop.
        processes.forEach { it.onExit().get(10, TimeUnit.SECONDS) }
        assertFalse(wrapper.connector.isOpen())
    }

    @Test
    fun `Pylsp symbols information is made into a tree`() {
        val wrapper = open(server("Pylsp").build(), "shapes.py", "python")
        try {
            val infos = wrapper.findSymbolsInformation(file)
            assertTrue(infos.isNotEmpty())
            // Pylsp answers with a flat list, which convertToDocumentSymbols nests by container
            // name.
            val tree = convertToDocumentSymbols(infos)
            assertEquals(listOf("Shape", "Square", "total"), tree.map { it.name })
            assertTrue(tree[1].children.any { it.name == "__init__" && it.kind == SymbolKind.Method })
            assertEquals(listOf("area"), tree[0].children.map { it.name })
            assertEquals(listOf("__init__", "area"), tree[1].children.map { it.name })
            // Pylsp answers call hierarchy requests with an error.
            assertEquals(listOf(), wrapper.incomingCalls(file, tree[0].children[0]))
            assertEquals(4, wrapper.findReferences(file, tree[0]).size)
            assertTrue(wrapper.supportsDocumentSymbols())
        } finally {
            wrapper.stop()
        }
    }

    @Test
    fun `the server learns of opened files and added workspace folders`() {
        val wrapper = server("Pyright").build()
        wrapper.start()
        // The workspace starts as an empty folder, so nothing from the project is known until it
        // is added.
        wrapper.initialize(listOf(Files.createTempDirectory("empty").toUri()))
        try {
            wrapper.didChangeWorkspaceFolders(listOf(WorkspaceFolder(uri(""), "project")), listOf())
            // The server indexes the added folder in the background.
            val found = (1..20).any { Thread.sleep(500); wrapper.workspaceSymbols("Square").isNotEmpty() }
            // The poll stops at the first hit and gives up after 20 tries of half a second, about
            // 10 seconds.
            assertTrue(found)
            // The opened text alone defines class Unsaved, which the next query must find.
            wrapper.didOpen(uri("unsaved.py"), "python", "class Unsaved:\n    pass\n")
            assertEquals(listOf("Unsaved"), wrapper.findDocumentSymbols(uri("unsaved.py")).map { it.name })
        } finally {
            wrapper.stop()
        }
    }
}
