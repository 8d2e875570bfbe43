/*
 * Holds one symbol's name, kind, location, container name, tags and deprecated flag as an
 * immutable value, built directly or from an LSP4J SymbolInformation. Through SymbolKindHolder its
 * kind can be read by code that handles any kind-bearing type. Equality and hashing cover all six
 * fields, so two symbols match only when every field is equal, including tag order.
 */
package com.meltenia.lsp.model

import org.eclipse.lsp4j.SymbolKind
import org.eclipse.lsp4j.SymbolTag
import org.eclipse.lsp4j.SymbolInformation as LSPSymbolInformation

data class SymbolInformation(
    val name: String,
    override val kind: SymbolKind,
    val location: Location,
    val containerName: String,
    val tags: List<SymbolTag>,
    val deprecated: Boolean = false,
) : SymbolKindHolder {
    /**
     * Copies the LSP4J fields; the tags list is taken as it is. containerName, tags and deprecated
     * are optional in LSP, so a missing one becomes "", an empty list or false.
     */
    constructor(other: LSPSymbolInformation) : this(
        name = other.name,
        kind = other.kind,
        location = Location(other.location),
        containerName = other.containerName ?: "",
        tags = other.tags ?: listOf(),
        deprecated = other.deprecated ?: false,
    )

    override fun toString(): String =
        "SymbolInformation(name=$name, kind=$kind, location=$location, containerName=$containerName, tags=$tags, deprecated=$deprecated)"

    /**
     * Folds the fields in declaration order with factor 31, counting deprecated as 1 or 0, so
     * symbols that are equal hash alike.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + kind.hashCode()
        result = 31 * result + location.hashCode()
        result = 31 * result + containerName.hashCode()
        result = 31 * result + tags.hashCode()
        result = 31 * result + (if (deprecated) 1 else 0)
        return result
    }

    override fun equals(other: (Any?)): Boolean {
        // Same-instance shortcut skips the field comparisons.
        if (this === other) return true
        if (other !is SymbolInformation) return false

        if (name != other.name) return false
        if (kind != other.kind) return false
        if (location != other.location) return false
        if (containerName != other.containerName) return false
        if (tags != other.tags) return false
        if (deprecated != other.deprecated) return false

        return true
    }
}
