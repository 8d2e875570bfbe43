/*
 * Pairs a start and end Position as an immutable span, converts to and from LSP4J ranges, and
 * tests whether one span encloses another. Containment uses the inclusive Position comparisons, so
 * a range contains itself.
 */
package com.meltenia.lsp.model

import org.eclipse.lsp4j.Range as LSPRange

data class Range(val start: Position, val end: Position) {
    constructor(other: LSPRange) : this(Position(other.start), Position(other.end))

    fun toRangeLS(): LSPRange {
        return LSPRange(start.toPositionLS(), end.toPositionLS())
    }

    /**
     * Range.of(1,0,4,0) contains Range.of(1,0,2,5): equal starts pass before, and (4,0) is after
     * (2,5).
     */
    fun contains(other: Range): Boolean {
        return start.before(other.start) && end.after(other.end)
    }

    override fun equals(other: (Any?)): Boolean {
        if (other !is Range) return false
        return start == other.start && end == other.end
    }

    override fun toString(): String {
        return "Range(start=$start, end=$end)"
    }

    override fun hashCode(): Int {
        var result = start.hashCode()
        result = 31 * result + end.hashCode()
        return result
    }

    companion object {
        @JvmStatic
        fun of(startLine: Int, startChar: Int, endLine: Int, endChar: Int): Range {
            return Range(Position(startLine, startChar), Position(endLine, endChar))
        }

        @JvmStatic
        val emptyRange: Range = Range(Position.emptyPosition, Position.emptyPosition)

        /**
         * Starts at (0,0) and ends at Int.MAX_VALUE, so it contains any range with non-negative
         * positions.
         */
        @JvmStatic
        val infiniteRange: Range = Range.of(0, 0, Int.MAX_VALUE, Int.MAX_VALUE)
    }
}
