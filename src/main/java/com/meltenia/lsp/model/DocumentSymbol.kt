/*
 * Models a tree of document symbols converted from lsp4j, where each node holds its children, a
 * parent link and a qualified name built from the parent's. Callers link parents with
 * setChildrenParent and assign qualified names top-down, then stream walks the tree for lookups.
 * Equality and hashing use only uri, kind and both ranges.
 */
package com.meltenia.lsp.model

import com.meltenia.lsp.api.SymbolGroups
import org.eclipse.lsp4j.SymbolKind
import java.net.URI
import java.nio.file.Path
import java.nio.file.Paths
import java.util.Optional
import java.util.stream.Stream

data class DocumentSymbol(
        val name: String,
        override val kind: SymbolKind,
        val range: Range,
        val selectionRange: Range,
        var uri: String = "",
        val children: MutableList<DocumentSymbol> = mutableListOf()) : SymbolKindHolder {

    /**
     * Parsed once on first access from the URI's path part, so later changes to uri do not update
     * it.
     */
    val path: Path by lazy { Paths.get(URI.create(uri).path) }

    var parent: DocumentSymbol? = null

    var qualifiedName: String = ""

    /**
     * Children are converted recursively, so the whole lsp4j subtree becomes model objects.
     */
    constructor(other: org.eclipse.lsp4j.DocumentSymbol) : this(
            other.name,
            other.kind,
            Range(other.range),
            Range(other.selectionRange),
            other.detail ?: "",
            (other.children ?: mutableListOf()).map { DocumentSymbol(it) }.toMutableList())

    /**
     * Links only the direct children; each grandchild needs its own parent's call.
     */
    fun setChildrenParent() {
        children.forEach {
            it.parent = this
        }
    }

    fun findByQualifiedName(name: String): Optional<DocumentSymbol> = stream()
            .filter { p -> p.qualifiedName == name }.findFirst()


    /**
     * Reads the parent's qualifiedName as it stands, so parents must be named first: parent "A",
     * name "b", separator "." gives "A.b". An already set name is kept.
     */
    fun setQualifiedNameAutomatically(separator: String) {
        if (qualifiedName.isEmpty()) {
            qualifiedName = if (parent != null) {
                "${parent?.qualifiedName}$separator$name"
            } else {
                name
            }
        }
    }

    /**
     * Pre-order depth-first: this node, then each child's subtree in list order, so
     * findByQualifiedName returns the first match in that order.
     */
    fun stream(): Stream<DocumentSymbol> {
        return Stream.concat(Stream.of(this), children.stream().flatMap { it.stream() })
    }

    /**
     * Name is neither compared nor hashed, so two symbols that differ only by name are equal and
     * have the same hash code.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is DocumentSymbol) return false
        return this.uri == other.uri &&
                this.kind == other.kind &&
                this.range == other.range &&
                this.selectionRange == other.selectionRange
    }

    override fun hashCode(): Int {
        return uri.hashCode() + 31 * kind.hashCode() + range.hashCode() + selectionRange.hashCode()
    }

    override fun toString(): String {
        return "DocumentSymbol(name=$name," +
                " kind=$kind," +
                " qualifiedName=$qualifiedName," +
                " parent=${parent?.name}," +
                " range=$range," +
                " selectionRange=$selectionRange, uri=$uri, children=${children.size})"
    }

    fun toStringRecursive(indent: Int = 0, vararg exclude: SymbolGroups): String {
        // An excluded kind prints only its kind and name, without indentation or children.
        if (SymbolGroups.isAnyOf(kind, *exclude)) {
            return kind.toString() + "(" + name + ")"
        }
        return "\t".repeat(indent) + "DS(${name}, ${kind}, ${qualifiedName}, children=[${toStringChildren(indent, *exclude)}])"
    }

    /**
     * Excluded children are dropped here, so nested output never shows them.
     */
    private fun toStringChildren(depth: Int, vararg exclude: SymbolGroups): String {
        return children
                .filter { !SymbolGroups.isAnyOf(it.kind, *exclude) }
                .map { "\n" + it.toStringRecursive(depth + 1, *exclude) }.toString()
    }

}
