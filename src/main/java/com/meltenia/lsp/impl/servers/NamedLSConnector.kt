/*
 * Tags connector classes with a name that is kept at runtime for reflection.
 */
package com.meltenia.lsp.impl.servers

@Retention(AnnotationRetention.RUNTIME)
annotation class NamedLSConnector(val name: String)
