package com.meltenia.lsp

import com.meltenia.lsp.impl.LSWrapper
import com.meltenia.lsp.model.LSBuilder
import com.meltenia.lsp.model.LSBuilders
import java.io.File
import java.net.ServerSocket

/** The test project under src/test/resources/project and the bundled server settings. */
object Fixture {
    val dir: File = File(Fixture::class.java.getResource("/project")!!.toURI())
    /**
     * Resolved against the JVM's working directory, not against the resources.
     */
    val stubs: File = File("stubs").absoluteFile

    fun uri(name: String): String = File(dir, name).toURI().toString()

    fun server(name: String): LSBuilder = LSBuilders.loadFromResources().byName(name).get()

    /**
     * Binding port 0 lets the OS pick an unused port, which is released again for the test to
     * bind.
     */
    fun freePort(): Int = ServerSocket(0).use { it.localPort }

    /** Starts, initializes on the project folder and opens [file]. */
    fun open(wrapper: LSWrapper, file: String, languageId: String, options: Any? = null, folder: String = uri("")): LSWrapper {
        wrapper.start()
        // LSP requires initialize to finish before any notification, so didOpen comes after it.
        wrapper.initialize(options, folder)
        wrapper.didOpen(uri(file), languageId, File(dir, file).readText())
        return wrapper
    }
}
