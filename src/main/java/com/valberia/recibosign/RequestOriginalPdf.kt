/*
 * Asks the receipts repository to generate the original PDF for a receipt's uuid.
 */
package com.valberia.recibosign

import com.valberia.recibosign.data.api.ReceiptDto

internal suspend fun MainActivity.requestOriginalPdf(r: ReceiptDto) = receiptsRepo.generateOriginalPdf(r.uuid)
