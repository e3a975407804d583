/*
 * Suspending MainActivity extension that returns the provider list from providersRepo.list()
 * unchanged.
 */
package com.valberia.recibosign

import com.valberia.recibosign.data.api.ProviderDto

suspend fun MainActivity.loadProvidersRows(): List<ProviderDto> {
    return providersRepo.list()
}
