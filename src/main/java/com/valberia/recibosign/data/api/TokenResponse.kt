/*
 * Holds an issued access token, its type and its expiry, read from snake_case JSON keys.
 */
package com.valberia.recibosign.data.api

import com.google.gson.annotations.SerializedName

data class TokenResponse(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("token_type") val tokenType: String,
    @SerializedName("expires_in") val expiresIn: Long,
)
