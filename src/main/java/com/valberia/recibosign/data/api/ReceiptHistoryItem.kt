/*
 * One status change in a receipt's history; fromStatus and reason are nullable, while toStatus and
 * createdAt are not.
 */
package com.valberia.recibosign.data.api

import com.google.gson.annotations.SerializedName

data class ReceiptHistoryItem(
    @SerializedName("from_status") val fromStatus: String?,
    @SerializedName("to_status") val toStatus: String,
    val reason: String?,
    @SerializedName("created_at") val createdAt: String,
)
