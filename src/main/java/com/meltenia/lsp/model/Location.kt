/*
 * Holds a URI and Range pair that converts to and from the lsp4j Location, with value equality
 * over both fields.
 */
package com.meltenia.lsp.model

class Location(val uri: String, val range: Range) {
    constructor(other: org.eclipse.lsp4j.Location) : this(other.uri, Range(other.range))
    
    fun toLocationLS(): org.eclipse.lsp4j.Location {
        return org.eclipse.lsp4j.Location(this.uri, this.range.toRangeLS())
    }
    
    override fun toString(): String {
        return "Location(uri=$uri, range=$range)"
    }
    
    override fun equals(other: Any?): Boolean {
        return if (other !is Location) {
            false
        } else this.uri == other.uri && this.range == other.range
    }
    
    override fun hashCode(): Int {
        var result = uri.hashCode()
        // Combines the same two fields equals compares, so equal locations hash alike.
        result = 31 * result + range.hashCode()
        return result
    }
}
