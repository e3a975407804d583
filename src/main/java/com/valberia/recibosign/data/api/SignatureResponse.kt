/*
 * Pairs one signature record with the receipt's status and an optional submitted flag.
 */
package com.valberia.recibosign.data.api

import com.google.gson.annotations.SerializedName

data class SignatureResponse(
    val signature: SignatureDto,
    @SerializedName("receipt_status") val receiptStatus: String,
    val submitted: Boolean? = null,
)
