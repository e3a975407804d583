/*
 * Fetches a receipt's signature from receiptsRepo by its uuid; the SignatureDto it returns may be
 * null.
 */
package com.valberia.recibosign

import com.valberia.recibosign.data.api.ReceiptDto
import com.valberia.recibosign.data.api.SignatureDto

suspend fun MainActivity.loadReceiptSignature(receipt: ReceiptDto): SignatureDto? {
    return receiptsRepo.signature(receipt.uuid)
}
