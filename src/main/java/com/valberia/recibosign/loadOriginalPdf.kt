/*
 * Suspends while receiptsRepo fetches the original PDF for the receipt's uuid, returning a
 * DocumentDto that may be null.
 */
package com.valberia.recibosign

import com.valberia.recibosign.data.api.DocumentDto
import com.valberia.recibosign.data.api.ReceiptDto

suspend fun MainActivity.loadOriginalPdf(receipt: ReceiptDto): DocumentDto? {
    return receiptsRepo.originalPdf(receipt.uuid)
}
