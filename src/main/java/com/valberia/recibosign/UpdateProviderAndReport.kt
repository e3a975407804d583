/*
 * Renames a provider while showing a busy indicator, then on a non-null result reports success and
 * reloads providers.
 */
package com.valberia.recibosign

import com.valberia.recibosign.data.api.ProviderDto

internal suspend fun MainActivity.updateProviderAndReport(p: ProviderDto, name: String) {
    busy(true, "Atualizando prestador…")
    val r = safe { requestUpdateProvider(p, name) }
    // Cleared before the result check, so it resets whatever the outcome.
    busy(false)
    if (r != null) {
        statusText.text = "Prestador atualizado."
        loadProviders()
    }
}
