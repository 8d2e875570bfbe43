package com.meltenia.lsp.impl

import com.meltenia.lsp.model.DocumentSymbol
import com.meltenia.lsp.model.Position
import com.meltenia.lsp.model.Range
import com.meltenia.lsp.model.SymbolInformation
import org.eclipse.lsp4j.SymbolKind

/**
 *  We're working with the assumption that the symbol information for a symbol X consists of
 *    - the name of X
 *    - a non-empty Range that spans the entire definition of X , as well as a name Y of the parent symbol of X.
 *    - the name Y of the parent symbol of X.
 *    - the name of X, as well as the URL of the file where X is defined. This is for uniquely identifying a symbol
 */
private typealias SymbolIdentifier = String

/**
 * Moves the start column past the kind name plus one separator character and keeps the end. For
 * kind Class at column 4, the start becomes 4 + 1 + 5 = 10.
 */
private fun toSelectionRange(kind: SymbolKind, range: Range): Range {
    return Range(
        Position(
            range.start.line,
            range.start.character + 1 + kind.toString().length
        ),
            range.end
    )
}

private fun toUniqueName(symInfo: SymbolInformation): String {
    return toUniqueName(symInfo.name, symInfo.location.uri)
}
private fun toUniqueName(
    name: String, uri: String
): String {
    // Name plus file URI identifies a symbol, so same-named symbols in different files stay apart;
    // same-named symbols in one file share a key.
    return "$name#$uri"
}
private fun toDocumentSymbol(
    symbolInfo: SymbolInformation
): DocumentSymbol {
    return DocumentSymbol(
        name = symbolInfo.name,
        kind = symbolInfo.kind,
        range = symbolInfo.location.range,
        selectionRange = toSelectionRange(symbolInfo.kind, symbolInfo.location.range),
        uri = symbolInfo.location.uri,
        children = mutableListOf()
    )
}

/**
 * Symbols whose container cannot be found by name in the same file become roots. A container name
 * that several symbols in the file share means the first of them; a symbol never contains itself.
 */
fun convertToDocumentSymbols(
    symbolInfos: List<SymbolInformation>
): List<DocumentSymbol> {
    val nameToSymbol = mutableMapOf<SymbolIdentifier, Pair<SymbolInformation, DocumentSymbol>>()
    val docSymbols = mutableListOf<DocumentSymbol>()

    // create the DocumentSymbol for each SymbolInformation (symbol X) and associate them with SymbolIdentifier
    val symbols = symbolInfos.map { it to toDocumentSymbol(it) }
    for (symbol in symbols) {
        // When two entries share a key, the earlier one stays in the map; each keeps its own
        // DocumentSymbol.
        nameToSymbol.putIfAbsent(toUniqueName(symbol.first), symbol)
    }

    // - now we have the DocumentSymbol for each X
    // - we add each X(as a child of its parent) to the parent DocumentSymbol
    // - we add each X to docSymbols unless it has a parent, because the parent takes care of them.
    for (symbol in symbols) {
        val parentSymbol = nameToSymbol[toUniqueName(symbol.first.containerName, symbol.first.location.uri)]
            ?.takeIf { it !== symbol }
        if (parentSymbol == null) docSymbols.add(symbol.second)
        parentSymbol?.second?.children?.add(symbol.second)
    }
    return docSymbols
}
