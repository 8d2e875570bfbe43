package com.meltenia.lsp.example

import com.meltenia.lsp.impl.convertToDocumentSymbols
import com.meltenia.lsp.model.LSBuilders
import java.io.File

/**
 * Example: lists the symbols of one file as a tree and the references of the first symbol.
 * Arguments: server name, project folder, source file in it, and optionally the server executable.
 */
fun main(args: Array<String>) {
    // Fewer than three arguments throw here.
    val (name, folder, file) = args
    // A missing or malformed language-servers.yml in the working directory falls back to the
    // bundled list.
    var builder = LSBuilders.loadFromFileOrElseFromResources("language-servers.yml").byName(name).get()
    if (args.size > 3) builder = builder.withExecutable(args[3])
    val dir = File(folder).absoluteFile
    val source = File(dir, file)
    val wrapper = builder.build(dir.path)
    wrapper.start()
    try {
        wrapper.initialize(dir.toURI().toString())
        val uri = source.toURI().toString()
        // The language id is the server's first supported language in lower case.
        wrapper.didOpen(uri, builder.languagesSupported[0].lowercase(), source.readText())
        val found = wrapper.findSymbols(uri)
        // Flat SymbolInformation answers are made into a tree. An empty answer counts as flat and
        // yields no roots.
        val symbols = if (found.all { it.isLeft }) convertToDocumentSymbols(found.map { it.left }) else found.map { it.right }
        for (root in symbols) {
            // Parents are set over the whole tree before names are qualified.
            root.stream().forEach { it.setChildrenParent() }
            root.stream().forEach { it.setQualifiedNameAutomatically(".") }
            println(root.toStringRecursive())
        }
        symbols.firstOrNull()?.let { first ->
            println("References of ${first.qualifiedName}:")
            // A failed request is printed, not thrown, so the server is still stopped normally.
            runCatching { wrapper.findReferences(uri, first) }
                .onSuccess { it.forEach { location -> println("  $location") } }
                .onFailure { println("  not answered: ${(it.cause ?: it).message}") }
        }
    } finally {
        wrapper.stop()
    }
}
