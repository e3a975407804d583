/*
 * Request body that pairs a challenge token, sent as challenge_token, with a code.
 */
package com.valberia.recibosign.data.api

import com.google.gson.annotations.SerializedName

data class MfaVerifyRequest(
    @SerializedName("challenge_token") val challengeToken: String,
    val code: String
)
