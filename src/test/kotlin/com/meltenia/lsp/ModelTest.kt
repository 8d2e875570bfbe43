/*
 * Exercises the symbol model without a server. It turns flat symbol records into per-file trees,
 * walks and names a hand-built tree, groups symbol kinds, and compares positions and ranges,
 * including conversion to and from the lsp4j types.
 */
package com.meltenia.lsp

import com.meltenia.lsp.api.SymbolGroups
import com.meltenia.lsp.impl.convertToDocumentSymbols
import com.meltenia.lsp.model.DocumentSymbol
import com.meltenia.lsp.model.Location
import com.meltenia.lsp.model.Position
import com.meltenia.lsp.model.Range
import com.meltenia.lsp.model.SymbolInformation
import org.eclipse.lsp4j.SymbolKind
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue

class ModelTest {
    /**
     * Each symbol spans from column 4 of its line to the start of the next line.
     */
    private fun info(name: String, kind: SymbolKind, uri: String, container: String, line: Int) =
        SymbolInformation(name, kind, Location(uri, Range.of(line, 4, line + 1, 0)), container, listOf())

    @Test
    fun `flat symbols become a tree by container name within one file`() {
        val roots = convertToDocumentSymbols(listOf(
            info("A", SymbolKind.Class, "one.py", "", 0),
            info("f", SymbolKind.Method, "one.py", "A", 1),
            info("A", SymbolKind.Constructor, "one.py", "A", 2),
            info("A", SymbolKind.Class, "two.py", "", 0),
            info("g", SymbolKind.Method, "two.py", "A", 2),
            info("h", SymbolKind.Function, "one.py", "Missing", 3),
        ))
        // Nodes nest under the symbol their container names in the same file, so g joins the A of
        // two.py, while h, whose container is nowhere, stays a root.
        assertEquals(listOf("A" to "one.py", "A" to "two.py", "h" to "one.py"), roots.map { it.name to it.uri })
        // The constructor, also named A, nests under class A beside f, in input order.
        assertEquals(listOf("f", "A"), roots[0].children.map { it.name })
        assertEquals(listOf("g"), roots[1].children.map { it.name })
        // The selection range is not the location's range: it starts at column 10, where the
        // location starts at column 4.
        assertEquals(Range.of(0, 10, 1, 0), roots[0].selectionRange)
    }

    @Test
    fun `a symbol tree gives qualified names, look-up, pre-order walk and printing`() {
        val f = DocumentSymbol("f", SymbolKind.Method, Range.of(2, 0, 3, 0), Range.of(2, 4, 2, 5))
        val v = DocumentSymbol("v", SymbolKind.Variable, Range.of(4, 0, 4, 9), Range.of(4, 0, 4, 1))
        val b = DocumentSymbol("B", SymbolKind.Class, Range.of(1, 0, 5, 0), Range.of(1, 6, 1, 7), children = mutableListOf(f, v))
        val a = DocumentSymbol("a", SymbolKind.Module, Range.of(0, 0, 9, 0), Range.of(0, 0, 0, 0), children = mutableListOf(b))
        // Parents are linked over the whole tree before naming, because the qualified names are
        // then built along those links.
        a.stream().forEach { it.setChildrenParent() }
        a.stream().forEach { it.setQualifiedNameAutomatically(".") }

        assertEquals(listOf("a", "a.B", "a.B.f", "a.B.v"), a.stream().map { it.qualifiedName }.toList())
        assertEquals(f, a.findByQualifiedName("a.B.f").get())
        // Lookup needs the full qualified name, and B.f lacks the root.
        assertFalse(a.findByQualifiedName("B.f").isPresent)
        // Symbols whose kind is in the given group print in the short Kind(name) form instead of a
        // DS line.
        val printed = a.toStringRecursive(0, SymbolGroups.VARIABLES)
        assertTrue("DS(f, Method, a.B.f" in printed && "DS(v" !in printed, printed)
        assertEquals("Variable(v)", v.toStringRecursive(0, SymbolGroups.VARIABLES))
        // Equality ignores the name but compares the kind.
        assertEquals(f, f.copy(name = "g"))
        assertNotEquals(f, f.copy(kind = SymbolKind.Function))
    }

    @Test
    fun `symbol kinds fall in groups`() {
        assertTrue(SymbolGroups.isAnyOf(SymbolKind.Method, SymbolGroups.TYPES, SymbolGroups.FUNCTIONS))
        assertFalse(SymbolGroups.isAnyOf(SymbolKind.Field, SymbolGroups.TYPES, SymbolGroups.FUNCTIONS))
        assertFalse(SymbolGroups.isAnyOf(SymbolKind.Class))
        assertTrue(SymbolGroups.CONSTANTS.contain(SymbolKind.EnumMember))
    }

    @Test
    fun `positions and ranges order, contain and convert inclusively`() {
        val p = Position(3, 5)
        // before and after are inclusive, so a position is both before and after itself.
        assertTrue(p.before(p) && p.after(p))
        assertTrue(p.before(Position(4, 0)) && !p.after(Position(4, 0)))
        assertTrue(p.after(Position(3, 4)) && !p.before(Position(3, 4)))
        val range = Range.of(1, 2, 3, 4)
        assertTrue(range.contains(range))
        assertTrue(range.contains(Range.of(1, 2, 2, 0)))
        // A range that starts one column early or ends one column late is not contained, while the
        // bounds themselves count as inside.
        assertFalse(range.contains(Range.of(1, 1, 2, 0)))
        assertFalse(range.contains(Range.of(2, 0, 3, 5)))
        assertTrue(Range.infiniteRange.contains(range))
        // Converting to the lsp4j types and back keeps lines and columns unchanged.
        assertEquals(range, Range(range.toRangeLS()))
        val location = Location("file:///a.py", range)
        assertEquals(location, Location(location.toLocationLS()))
        assertEquals(org.eclipse.lsp4j.Position(3, 4), range.end.toPositionLS())
    }
}
