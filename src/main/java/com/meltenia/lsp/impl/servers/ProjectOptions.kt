/*
 * Lists the source path URIs for one Java project.
 */
package com.meltenia.lsp.impl.servers

import java.net.URI

data class ProjectOptions(val sourcePaths: List<URI>)
