/*
 * Wraps the history list returned by the receipt history endpoint.
 */
package com.valberia.recibosign.data.api

data class ReceiptHistoryResponse(val history: List<ReceiptHistoryItem>)
