/*
 * Sorts LSP4J symbol kinds into broad categories, and each enum entry holds a fixed set of kinds.
 * contain tests one kind against one entry, and the companion isAnyOf tests a kind, or a
 * DocumentSymbol's kind, against any of several entries. Constructor, Array, Event and Operator
 * belong to no entry, so every test on them is false.
 */
package com.meltenia.lsp.api

import com.meltenia.lsp.model.DocumentSymbol
import org.eclipse.lsp4j.SymbolKind

/**
 * logical grouping of symbols such that logic that handles different symbols can be written and reasoned about in terms of their broad categories.
 */
enum class SymbolGroups(val kind: Set<SymbolKind>) {
    TYPES(
        java.util.EnumSet.of(
            SymbolKind.Class,
            SymbolKind.Interface,
            SymbolKind.Enum,
            SymbolKind.Struct
        )
    ),
    FUNCTIONS(
        java.util.EnumSet.of(
            SymbolKind.Function,
            SymbolKind.Method
        )
    ),
    /**
     * Object and TypeParameter count as variables here, not as types.
     */
    VARIABLES(
        java.util.EnumSet.of(
            SymbolKind.Variable,
            SymbolKind.Field,
            SymbolKind.Property,
            SymbolKind.Object,
            SymbolKind.TypeParameter
        )
    ),
    CONSTANTS(
        java.util.EnumSet.of(
            SymbolKind.Constant,
            SymbolKind.EnumMember
        )
    ),
    LITERALS(
        java.util.EnumSet.of(
            SymbolKind.Boolean,
            SymbolKind.Number,
            SymbolKind.Key,
            SymbolKind.String,
            SymbolKind.Null
        )
    ),
    CONTAINERS(
        java.util.EnumSet.of(
            SymbolKind.Package,
            SymbolKind.Namespace,
            SymbolKind.Module
        )
    ),
    FILES(java.util.EnumSet.of(SymbolKind.File));

    fun contain(symbolKind: SymbolKind): Boolean {
        return kind.contains(symbolKind)
    }

    companion object {
        @JvmStatic
        fun isAnyOf(kind: SymbolKind, vararg sets: SymbolGroups): Boolean {
            // With no groups passed, any returns false.
            return sets.any { it.contain(kind) }
        }

        @JvmStatic
        fun isAnyOf(symbol: DocumentSymbol, vararg sets: SymbolGroups): Boolean {
            // The spread operator forwards the same groups to the kind overload.
            return isAnyOf(symbol.kind, *sets)
        }
    }
}
