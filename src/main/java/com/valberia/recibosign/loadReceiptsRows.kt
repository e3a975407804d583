/*
 * Suspending MainActivity extension that returns the receipt list from receiptsRepo.list()
 * unchanged.
 */
package com.valberia.recibosign

import com.valberia.recibosign.data.api.ReceiptDto

suspend fun MainActivity.loadReceiptsRows(): List<ReceiptDto> {
    return receiptsRepo.list()
}
