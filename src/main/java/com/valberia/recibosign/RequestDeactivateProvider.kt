/*
 * Deactivates a provider through the providers repository, identified only by its uuid.
 */
package com.valberia.recibosign

import com.valberia.recibosign.data.api.ProviderDto

internal suspend fun MainActivity.requestDeactivateProvider(p: ProviderDto) = providersRepo.deactivate(p.uuid)
