package com.valberia.recibosign.data.api

/**
 * The document arrives nested under a "document" key.
 */
data class DocumentResponse(val document: DocumentDto)
