/*
 * Provides one shared package-level KotlinLogging logger for the other classes.
 */
package com.meltenia.lsp

import mu.KotlinLogging

val logger = KotlinLogging.logger {}
