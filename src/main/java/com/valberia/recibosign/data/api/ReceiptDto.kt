/*
 * Receipt record as the server returns it, carried inside both the single and list responses; Gson
 * maps the snake_case JSON keys named in the annotations onto these properties.
 */
package com.valberia.recibosign.data.api

import com.google.gson.annotations.SerializedName

data class ReceiptDto(
    val uuid: String,
    val number: String,
    @SerializedName("provider_uuid") val providerUuid: String,
    @SerializedName("provider_name") val providerName: String,
    val service: String,
    val description: String,
    val date: String,
    @SerializedName("amount_cents") val amountCents: Int,
    @SerializedName("payment_method") val paymentMethod: String,
    val status: String,
    @SerializedName("immutable_at") val immutableAt: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
)
