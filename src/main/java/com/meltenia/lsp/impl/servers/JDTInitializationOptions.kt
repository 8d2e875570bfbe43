/*
 * Bundles workspace folder URIs with a list of Java settings objects.
 */
package com.meltenia.lsp.impl.servers

import java.net.URI

data class JDTInitializationOptions(val workspaceFolders: List<URI>, val settings: List<JavaConfigurationSettings>)
