/*
 * Downloads a receipt's original through the receipts repository, looked up by its uuid.
 */
package com.valberia.recibosign

import com.valberia.recibosign.data.api.ReceiptDto

internal suspend fun MainActivity.requestOriginalBytes(r: ReceiptDto) = receiptsRepo.downloadOriginal(r.uuid)
