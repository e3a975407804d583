/*
 * Wraps the provider list that comes back under a top-level "providers" key.
 */
package com.valberia.recibosign.data.api

data class ProvidersResponse(val providers: List<ProviderDto>)
