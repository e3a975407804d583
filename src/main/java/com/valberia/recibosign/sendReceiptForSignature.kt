/*
 * Asks receiptsRepo to send a receipt for signature by its uuid, returning a non-null
 * SignatureDto, unlike loadReceiptSignature.
 */
package com.valberia.recibosign

import com.valberia.recibosign.data.api.ReceiptDto
import com.valberia.recibosign.data.api.SignatureDto

suspend fun MainActivity.sendReceiptForSignature(receipt: ReceiptDto): SignatureDto {
    return receiptsRepo.sendForSignature(receipt.uuid)
}
