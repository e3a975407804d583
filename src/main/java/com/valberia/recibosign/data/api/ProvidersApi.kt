/*
 * Retrofit endpoints that list, create, fetch, update and deactivate providers, each returning the
 * raw Response so callers check status themselves.
 */
package com.valberia.recibosign.data.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ProvidersApi {
    /**
     * Retrofit drops null query values, so calling with no arguments lists without filters.
     */
    @GET("api/v1/providers")
    suspend fun list(
        @Query("status") status: String? = null,
        @Query("q") query: String? = null,
    ): Response<ProvidersResponse>

    @POST("api/v1/providers")
    suspend fun create(@Body request: ProviderRequest): Response<ProviderResponse>

    @GET("api/v1/providers/{uuid}")
    suspend fun get(@Path("uuid") uuid: String): Response<ProviderResponse>

    @PATCH("api/v1/providers/{uuid}")
    suspend fun update(@Path("uuid") uuid: String, @Body request: Map<String, @JvmSuppressWildcards Any?>): Response<ProviderResponse>

    @DELETE("api/v1/providers/{uuid}")
    suspend fun deactivate(@Path("uuid") uuid: String): Response<ProviderResponse>
}
