/*
 * Creates a receipt through the receipts repository, tied to the provider's uuid, passing the
 * other strings unchanged.
 */
package com.valberia.recibosign

import com.valberia.recibosign.data.api.ProviderDto

internal suspend fun MainActivity.requestCreateReceipt(provider: ProviderDto, service: String, desc: String, date: String, amount: String, payment: String) =
    receiptsRepo.create(provider.uuid, service, desc, date, amount, payment)
