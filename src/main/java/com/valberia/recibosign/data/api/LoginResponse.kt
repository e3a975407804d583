package com.valberia.recibosign.data.api

import com.google.gson.annotations.SerializedName

/**
 * Either a token, for a user without a second factor, or mfa_required with the challenge token.
 */
data class LoginResponse(
    @SerializedName("access_token") val accessToken: String? = null,
    @SerializedName("mfa_required") val mfaRequired: Boolean? = null,
    @SerializedName("challenge_token") val challengeToken: String? = null,
)
