/*
 * Declares the Retrofit endpoints for the session. Each returns the raw Response, so the caller
 * can branch on status codes such as 401 before reading the body.
 */
package com.valberia.recibosign.data.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Sign-in endpoints. me and logout need the bearer token; login and verifyMfa hand one out.
 */
interface AuthApi {
    @POST("api/v1/auth/login")
    suspend fun login(@Body request: LoginRequest): Response<LoginResponse>

    @POST("api/v1/auth/mfa/verify")
    suspend fun verifyMfa(@Body request: MfaVerifyRequest): Response<TokenResponse>

    @GET("api/v1/auth/me")
    suspend fun me(): Response<MeResponse>

    @POST("api/v1/auth/logout")
    suspend fun logout(): Response<OkResponse>
}
