/*
 * Fetches a receipt's history items from receiptsRepo, passing only the receipt's uuid and
 * returning the list unchanged.
 */
package com.valberia.recibosign

import com.valberia.recibosign.data.api.ReceiptDto
import com.valberia.recibosign.data.api.ReceiptHistoryItem

suspend fun MainActivity.loadReceiptHistory(receipt: ReceiptDto): List<ReceiptHistoryItem> {
    return receiptsRepo.history(receipt.uuid)
}
