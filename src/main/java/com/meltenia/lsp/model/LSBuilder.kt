/*
 * Turns one language server's settings into a connection. buildAsConnector assembles a command
 * line and picks a transport by connection.ioType. It then wraps that transport in a
 * NamedLSConnector class matching the server name, and build wraps the result in an LSWrapper. The
 * serverArgs and environment maps are changed in place and are shared with copies made by
 * withExecutable.
 */
package com.meltenia.lsp.model

import com.meltenia.lsp.logger
import com.meltenia.lsp.api.IConnector
import com.meltenia.lsp.impl.LSWrapper
import com.meltenia.lsp.impl.ProcSocketConnector
import com.meltenia.lsp.impl.ProcessConnector
import com.meltenia.lsp.impl.RemoteConnector
import com.meltenia.lsp.impl.StreamConnector
import com.meltenia.lsp.impl.servers.NamedLSConnector

import java.lang.reflect.InvocationTargetException

data class LSBuilder(val name: String,
                     val languagesSupported: List<String>,
                     val directory: String,
                     val executable: String,
                     val connection: ConnectionConfig,
                     val inputDirArg: String? = null,
                     val serverArgs: MutableMap<String, String> = mutableMapOf(),
                     val environment: MutableMap<String, String> = mutableMapOf()) {
    
    fun buildAsConnector(inputDir: String): IConnector {
        // Writes into the shared serverArgs map, so the input directory stays set for later builds
        // and for copies that share the map.
        if (inputDirArg != null) serverArgs[inputDirArg] = inputDir
        // Each entry becomes its key, then its value, with empty strings dropped: {"--stdio": "",
        // "-d": "/src"} gives ["--stdio", "-d", "/src"], and executable is then put first.
        val command = serverArgs.entries
            .flatMap { entry -> listOf(entry.key, entry.value) }
            .filter { s -> s.isNotEmpty() }
            .toMutableList()
        command.add(0, executable)
        
        val innerConnector: StreamConnector = when (connection.ioType) {
            ConnectorType.STDIO -> ProcessConnector(command, environment, connection.teeStreams)
            
            ConnectorType.SOCKET_REMOTE,
            ConnectorType.REMOTE,
            ConnectorType.REMOTE_SOCKET ->
                RemoteConnector(connection.clientPort, connection.teeStreams, connection.clientHost)
            
            ConnectorType.SOCKET,
            ConnectorType.LOCAL_SOCKET,
            ConnectorType.LOCAL,
            ConnectorType.SOCKET_LOCAL ->
                ProcSocketConnector(connection.clientPort, command, environment, connection.teeStreams)
            
            // OTHER builds a bare stream connector and launches no command.
            ConnectorType.OTHER -> StreamConnector(false)
        }
        
        // Wrap the connector in a named connector class whose annotation matches this server's name
        for (clazz in reflections.getTypesAnnotatedWith(NamedLSConnector::class.java)) {
            try {
                val annotationName = clazz.getAnnotation(NamedLSConnector::class.java).name
                if (name.lowercase() == annotationName.lowercase()) {
                    // The matching class needs a public constructor taking one IConnector.
                    // Exceptions outside the listed four, such as NoSuchMethodException from this
                    // call, are caught with no log line, and the scan moves on.
                    val constructor = clazz.getConstructor(IConnector::class.java)
                    return constructor.newInstance(innerConnector) as IConnector
                }
            } catch (e: Exception) {
                if (e is IllegalAccessException ||
                    e is IllegalArgumentException ||
                    e is InvocationTargetException ||
                    e is InstantiationException
                ) {
                    logger.error { "Cannot create instance for LSConnector $name. Using inner connector" }
                }
            }
        }
        
        // Reached when no annotated class matches the name or creating it threw.
        return innerConnector
    }
    
    fun build(inputDir: String): LSWrapper {
        return LSWrapper(buildAsConnector(inputDir))
    }
    
    fun build(): LSWrapper {
        // With an empty input directory the value is filtered out, so only the inputDirArg flag
        // itself reaches the command.
        return build("")
    }
    
    /**
     * The copy gets the same serverArgs and environment map instances, so later edits through
     * either builder show in both.
     */
    fun withExecutable(executable: String): LSBuilder {
        return LSBuilder(
            name,
            languagesSupported,
            directory,
            executable,
            connection,
            inputDirArg,
            serverArgs,
            environment)
    }
    
    fun setEnvironment(key: String, value: String): LSBuilder {
        this.environment[key] = value
        return this
    }
    
    fun appendEnvironment(key: String, value: String): LSBuilder {
        // Joins with a colon when the key exists: PATH "/usr/bin" plus "/opt/ls" gives
        // "/usr/bin:/opt/ls". An absent key just takes the value.
        this.environment.merge(key, value, { s1, s2 -> "$s1:$s2" })
        return this
    }
}
