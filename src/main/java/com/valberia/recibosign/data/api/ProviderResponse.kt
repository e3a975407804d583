/*
 * Wraps a single provider that comes back under a top-level "provider" key.
 */
package com.valberia.recibosign.data.api

data class ProviderResponse(val provider: ProviderDto)
