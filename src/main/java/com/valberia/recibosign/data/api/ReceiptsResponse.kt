/*
 * Wraps the receipt list returned by the list endpoint.
 */
package com.valberia.recibosign.data.api

data class ReceiptsResponse(val receipts: List<ReceiptDto>)
