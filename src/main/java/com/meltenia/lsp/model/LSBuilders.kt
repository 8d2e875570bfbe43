/*
 * Loads the list of server configurations from YAML, from a given file or else from the bundled
 * language-servers.yml resource, and looks entries up by name or language. A load failure yields
 * an empty list rather than an exception, and that empty list is what triggers the resource
 * fallback.
 */
package com.meltenia.lsp.model

import com.meltenia.lsp.logger
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory

import java.io.IOException
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.Optional

class LSBuilders(val servers: List<LSBuilder>) {
    
    
    fun byName(name: String): Optional<LSBuilder> {
        // Case-insensitive; the first of several same-named entries wins.
        return this.servers.stream().filter { e -> e.name.lowercase() == name.lowercase() }.findFirst()
    }
    
    
    fun byLanguage(language: String): Optional<LSBuilder> {
        // Only the query is uppercased, so a match needs languagesSupported stored in uppercase.
        return this.servers.stream().filter { e -> e.languagesSupported.contains(language.uppercase()) }.findFirst()
    }
    
    operator fun get(i: Int): LSBuilder {
        return servers[i]
    }
    
    fun size(): Int {
        return servers.size
    }
    
    fun isEmpty(): Boolean {
        return servers.isEmpty()
    }
    
    companion object {
        @JvmStatic
        fun loadFromFileOrElseFromResources(yamlFile: String): LSBuilders {
            var lservers = loadFromFile(yamlFile)
            // Also falls back when the file exists but fails to parse, since load then returns an
            // empty list.
            if (lservers.isEmpty()) {
                lservers = loadFromResources()
            }
            return lservers
        }
        
        @JvmStatic
        fun loadFromFile(yamlFile: String): LSBuilders {
            val file: Path = Paths.get(yamlFile)
            return if (yamlFile.isNotEmpty() && Files.exists(file) && Files.isRegularFile(file))
                // The return inside use leaves the function directly; use still closes the stream
                // first.
                Files.newInputStream(file).use { stream ->
                    return load(stream)
                } else LSBuilders(listOf())
            
        }
        
        @JvmStatic
        fun loadFromResources(): LSBuilders {
            // getResourceAsStream gives null if the resource is absent, and load turns that into
            // an empty list.
            return LSBuilder::class.java.classLoader.getResourceAsStream("language-servers.yml").use { stream ->
                return@use load(stream)
            }
        }
        
        @JvmStatic
        fun load(inputStream: InputStream?): LSBuilders {
            try {
                if (inputStream != null) {
                    val mapper = ObjectMapper(YAMLFactory())
                    mapper.findAndRegisterModules()
                    return mapper.readValue(inputStream, LSBuilders::class.java)
                }
                // A null stream is routed through the IOException handler, so it is logged and
                // yields an empty list like a read failure.
                throw IOException("Null input stream.")
            } catch (e: IOException) {
                logger.error { "Unable to load resources: ${e.message}" }
                return LSBuilders(listOf())
            }
        }
    }
}
