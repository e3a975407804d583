/*
 * Downloads a receipt's signed version through the receipts repository, looked up by uuid.
 */
package com.valberia.recibosign

import com.valberia.recibosign.data.api.ReceiptDto

internal suspend fun MainActivity.requestSignedBytes(r: ReceiptDto) = receiptsRepo.downloadSigned(r.uuid)
