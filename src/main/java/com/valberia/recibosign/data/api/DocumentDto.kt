package com.valberia.recibosign.data.api

import com.google.gson.annotations.SerializedName

/**
 * A stored PDF, original or signed, described by its hash and size; createdAt stays unparsed.
 */
data class DocumentDto(
    val sha256: String,
    @SerializedName("size_bytes") val sizeBytes: Long,
    @SerializedName("created_at") val createdAt: String? = null,
)
