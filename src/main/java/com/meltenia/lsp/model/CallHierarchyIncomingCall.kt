/*
 * Pairs a caller item with the ranges of its calls, and can be built by converting the lsp4j
 * incoming-call type.
 */
package com.meltenia.lsp.model

data class CallHierarchyIncomingCall(
    val from: CallHierarchyItem,
    val fromRanges: List<Range>
) {
    /**
     * Copies only name, kind, range, selectionRange and uri from the lsp4j caller item.
     */
    constructor(other: org.eclipse.lsp4j.CallHierarchyIncomingCall) :
            this(
                CallHierarchyItem(
                    other.from.name, other.from.kind, Range(other.from.range), Range(other.from.selectionRange), other.from.uri
                ),
                other.fromRanges.map {
                    Range(it)
                }
            )
}
