/*
 * Wraps ProvidersApi in suspend calls that list, create, update and deactivate providers. Any
 * unsuccessful HTTP response becomes an ApiFailure carrying the status code and a Portuguese
 * message. Optional text fields are trimmed, and empty ones are turned to null before sending.
 * Write calls return the provider from the response body.
 */
package com.valberia.recibosign.domain

import com.valberia.recibosign.data.api.ProviderDto
import com.valberia.recibosign.data.api.ProviderRequest
import com.valberia.recibosign.data.api.ProvidersApi

class ProvidersRepository(private val api: ProvidersApi) {

    suspend fun list(query: String? = null): List<ProviderDto> {
        // A blank or whitespace-only query is sent as null rather than as empty text.
        val search = query?.takeIf { it.isNotBlank() }
        val response = api.list(query = search)
        if (!response.isSuccessful) {
            throw ApiFailure(response.code(), "Falha ao carregar prestadores")
        }
        // A successful response with no body or no providers yields an empty list.
        return response.body()?.providers ?: emptyList()
    }

    suspend fun create(name: String, taxId: String?, email: String?, phone: String?): ProviderDto {
        val response = api.create(
            ProviderRequest(
                name = name,
                tax_id = clean(taxId),
                email = clean(email),
                phone = clean(phone),
            )
        )
        if (!response.isSuccessful) {
            throw ApiFailure(response.code(), errorFor(response.code(), "Não foi possível cadastrar o prestador"))
        }
        // requireNotNull throws IllegalArgumentException if a successful response lacks the
        // provider.
        return requireNotNull(response.body()?.provider)
    }

    /**
     * The name is passed as given, while the other fields go through clean.
     */
    suspend fun update(uuid: String, name: String?, taxId: String?, email: String?, phone: String?): ProviderDto {
        val response = api.update(
            uuid,
            mapOf(
                "name" to name,
                "tax_id" to clean(taxId),
                "email" to clean(email),
                "phone" to clean(phone),
            )
        )
        if (!response.isSuccessful) {
            throw ApiFailure(response.code(), errorFor(response.code(), "Não foi possível atualizar o prestador"))
        }
        return requireNotNull(response.body()?.provider)
    }

    suspend fun deactivate(uuid: String): ProviderDto {
        val response = api.deactivate(uuid)
        if (!response.isSuccessful) {
            throw ApiFailure(response.code(), "Não foi possível inativar o prestador")
        }
        return requireNotNull(response.body()?.provider)
    }

    private fun clean(value: String?): String? {
        // For example, " 123 " becomes "123" and "   " becomes null.
        return value?.trim()?.takeIf { it.isNotEmpty() }
    }

    /**
     * Only create and update use this mapping; list and deactivate always use their fixed message.
     */
    private fun errorFor(code: Int, fallback: String): String = when (code) {
        401 -> "Sessão expirada"
        409 -> "Já existe um prestador com esses dados"
        422 -> "Confira os dados informados"
        else -> fallback
    }
}
