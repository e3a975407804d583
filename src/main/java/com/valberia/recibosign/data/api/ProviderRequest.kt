/*
 * Body for creating a provider; status is ACTIVE unless the caller sets it.
 */
package com.valberia.recibosign.data.api

data class ProviderRequest(
    val name: String,
    val tax_id: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val status: String = "ACTIVE",
)
