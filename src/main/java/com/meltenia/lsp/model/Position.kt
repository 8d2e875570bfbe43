/*
 * Wraps an LSP4J position as an immutable line and character pair, converts it back, and orders
 * positions by line first and then character; before and after are both inclusive, so equal
 * positions satisfy each.
 */
package com.meltenia.lsp.model

import org.eclipse.lsp4j.Position as LSPPosition

data class Position(val line: Int, val character: Int) {
    constructor(other: LSPPosition) : this(other.line, other.character)

    fun toPositionLS(): LSPPosition {
        return LSPPosition(line, character)
    }

    /**
     * Only on the same line does the character decide, so (4,9) is before (5,0) and (5,2) is
     * before (5,2).
     */
    fun before(other: Position): Boolean {
        return when {
            line < other.line -> true
            line > other.line -> false
            else -> character <= other.character
        }
    }

    fun after(other: Position): Boolean {
        return when {
            line > other.line -> true
            line < other.line -> false
            else -> character >= other.character
        }
    }

    override fun equals(other: (Any?)): Boolean {
        return if (other is Position) {
            other.line == line && other.character == character
        } else false
    }

    override fun toString(): String {
        return "[line=$line, char=$character]"
    }

    /**
     * Gives 31*line+character, so (2,7) hashes to 69, matching the fields compared in equals.
     */
    override fun hashCode(): Int {
        var result = line
        result = 31 * result + character
        return result
    }

    companion object {
        @JvmStatic
        val emptyPosition: Position = Position(0, 0)
    }
}
