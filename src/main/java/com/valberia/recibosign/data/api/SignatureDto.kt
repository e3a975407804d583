/*
 * Gson maps a signature record's snake_case JSON keys onto these camelCase properties.
 */
package com.valberia.recibosign.data.api

import com.google.gson.annotations.SerializedName

/**
 * The error code and all four timestamps are nullable and default to null; timestamps stay raw
 * strings, never parsed into dates.
 */
data class SignatureDto(
    @SerializedName("provider_name") val providerName: String,
    @SerializedName("local_status") val localStatus: String,
    @SerializedName("attempt_count") val attemptCount: Int,
    @SerializedName("error_code") val errorCode: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("submitted_at") val submittedAt: String? = null,
    @SerializedName("failed_at") val failedAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
)
