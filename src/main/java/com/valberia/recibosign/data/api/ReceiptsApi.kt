/*
 * Declares the Retrofit calls under api/v1/receipts for listing, reading, creating, patching,
 * status transitions, history, original and signed PDFs, and signatures. Each call suspends and
 * returns a raw Response, so callers check the status code and body themselves.
 */
package com.valberia.recibosign.data.api

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/** Endpoints de recibos, estados, PDF y assinatura. */
interface ReceiptsApi {
    /**
     * Retrofit leaves out null query parameters, so list() with no arguments sends a bare request.
     */
    @GET("api/v1/receipts")
    suspend fun list(
        @Query("status") status: String? = null,
        @Query("provider_uuid") providerUuid: String? = null,
        @Query("q") query: String? = null,
    ): Response<ReceiptsResponse>

    @GET("api/v1/receipts/{uuid}")
    suspend fun get(@Path("uuid") uuid: String): Response<ReceiptResponse>

    @GET("api/v1/receipts/{uuid}/history")
    suspend fun history(@Path("uuid") uuid: String): Response<ReceiptHistoryResponse>

    @POST("api/v1/receipts")
    suspend fun create(@Body request: ReceiptRequest): Response<ReceiptResponse>

    @PATCH("api/v1/receipts/{uuid}")
    suspend fun update(
        @Path("uuid") uuid: String,
        @Body request: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<ReceiptResponse>

    @POST("api/v1/receipts/{uuid}/transition")
    suspend fun transition(
        @Path("uuid") uuid: String,
        @Body request: TransitionRequest,
    ): Response<ReceiptResponse>

    /**
     * POST generates the original PDF; the GET below reads it as a DocumentResponse.
     */
    @POST("api/v1/receipts/{uuid}/pdf")
    suspend fun generateOriginalPdf(@Path("uuid") uuid: String): Response<DocumentResponse>

    @GET("api/v1/receipts/{uuid}/pdf")
    suspend fun originalPdf(@Path("uuid") uuid: String): Response<DocumentResponse>

    @GET("api/v1/receipts/{uuid}/pdf/download")
    @Streaming
    suspend fun downloadOriginalPdf(@Path("uuid") uuid: String): Response<ResponseBody>

    @GET("api/v1/receipts/{uuid}/signed-document")
    suspend fun signedDocument(@Path("uuid") uuid: String): Response<DocumentResponse>

    @GET("api/v1/receipts/{uuid}/signed-document/download")
    @Streaming
    suspend fun downloadSignedDocument(@Path("uuid") uuid: String): Response<ResponseBody>

    @POST("api/v1/receipts/{uuid}/signature/send")
    suspend fun sendSignature(@Path("uuid") uuid: String): Response<SignatureResponse>

    @GET("api/v1/receipts/{uuid}/signature")
    suspend fun signature(@Path("uuid") uuid: String): Response<SignatureResponse>
}
