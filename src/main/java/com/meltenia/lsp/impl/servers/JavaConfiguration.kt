/*
 * Groups Java project, source, symbol and auto-build options, where only project is required.
 */
package com.meltenia.lsp.impl.servers

data class JavaConfiguration(
    val project: ProjectOptions,
    val sources: SourcesOption?,
    val symbols: SymbolsOption?,
    val autoBuild: EnabledOption?
) {
    /**
     * A shorter form that turns autoBuild on by default.
     */
    constructor(project: ProjectOptions, sources: SourcesOption?, symbols: SymbolsOption?) : this(
        project,
        sources,
        symbols,
        EnabledOption(true)
    )

}
