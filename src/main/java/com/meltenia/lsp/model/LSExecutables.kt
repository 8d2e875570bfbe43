package com.meltenia.lsp.model

import org.reflections.Reflections

/**
 * Scans the whole com.meltenia.lsp package once when first used; LSBuilder looks up annotated
 * connectors here.
 */
internal val reflections = Reflections("com.meltenia.lsp")
