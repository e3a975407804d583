/*
 * Provider record as received from the API, with snake_case names matching the JSON keys; uuid,
 * name and status are non-null, and the rest default to null.
 */
package com.valberia.recibosign.data.api

data class ProviderDto(
    val uuid: String,
    val name: String,
    val tax_id: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val status: String,
    val created_at: String? = null,
    val updated_at: String? = null,
)
