/*
 * Body for creating a receipt; it omits uuid, number, status and timestamps, which appear only in
 * ReceiptDto.
 */
package com.valberia.recibosign.data.api

import com.google.gson.annotations.SerializedName

data class ReceiptRequest(
    @SerializedName("provider_uuid") val providerUuid: String,
    val service: String,
    val description: String,
    val date: String,
    @SerializedName("amount_cents") val amountCents: Int,
    @SerializedName("payment_method") val paymentMethod: String,
)
