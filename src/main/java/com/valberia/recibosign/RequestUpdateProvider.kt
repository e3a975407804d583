/*
 * Renames a provider, resending its stored tax id, email and phone unchanged.
 */
package com.valberia.recibosign

import com.valberia.recibosign.data.api.ProviderDto

internal suspend fun MainActivity.requestUpdateProvider(p: ProviderDto, name: String) =
    providersRepo.update(p.uuid, name, p.tax_id, p.email, p.phone)
