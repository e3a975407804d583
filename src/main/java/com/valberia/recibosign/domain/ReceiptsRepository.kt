/*
 * Wraps ReceiptsApi calls for receipts, their PDFs and signatures, turning each HTTP response into
 * either its body's payload or an ApiFailure carrying the status code and a Portuguese user
 * message. Lookups of existing documents and signatures treat 404 as absent and return null, while
 * other document failures go through a shared status-to-message mapping. Receipt creation parses
 * the typed amount into integer cents before any request is sent, and formatMoney renders such
 * cents back as Brazilian currency. The repository holds no state beyond the injected api.
 */
package com.valberia.recibosign.domain

import com.valberia.recibosign.data.api.DocumentDto
import com.valberia.recibosign.data.api.ReceiptDto
import com.valberia.recibosign.data.api.ReceiptHistoryItem
import com.valberia.recibosign.data.api.ReceiptRequest
import com.valberia.recibosign.data.api.ReceiptsApi
import com.valberia.recibosign.data.api.SignatureDto
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Locale
import retrofit2.Response

class ReceiptsRepository(private val api: ReceiptsApi) {
    suspend fun list(query: String? = null): List<ReceiptDto> {
        // A blank or whitespace-only query is sent as null, so no filter is applied.
        val response = api.list(query = query?.takeIf { it.isNotBlank() })
        if (!response.isSuccessful) throw ApiFailure(response.code(), "Falha ao carregar recibos")
        // A successful response with no body or no receipts field yields an empty list.
        return response.body()?.receipts.orEmpty()
    }

    suspend fun create(
        providerUuid: String,
        service: String,
        description: String,
        date: String,
        amountText: String,
        payment: String,
    ): ReceiptDto {
        // Parsing first means a bad amount fails with ApiFailure 422 before any request is made.
        val cents = parseAmount(amountText)
        val response = api.create(
            ReceiptRequest(providerUuid, service.trim(), description.trim(), date.trim(), cents, payment.trim()),
        )
        if (!response.isSuccessful) {
            val message = when (response.code()) {
                422 -> "Confira os dados do recibo"
                401 -> "Sessão expirada"
                else -> "Não foi possível criar o recibo"
            }
            throw ApiFailure(response.code(), message)
        }
        // A success whose body lacks a receipt throws IllegalArgumentException rather than
        // ApiFailure.
        return requireNotNull(response.body()?.receipt)
    }

    suspend fun history(uuid: String): List<ReceiptHistoryItem> {
        val response = api.history(uuid)
        if (!response.isSuccessful) throw ApiFailure(response.code(), "Não foi possível carregar o histórico")
        return response.body()?.history.orEmpty()
    }

    /**
     * Divides by 100.0 to get reais, so 123456 cents is formatted as 1.234,56 with the real
     * symbol.
     */
    fun formatMoney(cents: Int): String = NumberFormat.getCurrencyInstance(Locale("pt", "BR")).format(cents / 100.0)

    private fun parseAmount(text: String): Int {
        val normalized = text.trim().replace("R$", "").replace(" ", "")
        // With a comma present, dots are thousands separators and the comma is the decimal mark
        val number = when {
            normalized.contains(',') -> normalized.replace(".", "").replace(',', '.')
            else -> normalized
        }
        val value = number.toBigDecimalOrNull() ?: throw ApiFailure(422, "Valor inválido")
        // Zero and negative amounts are rejected with the same 422 as unparseable text.
        if (value <= BigDecimal.ZERO) throw ApiFailure(422, "Valor inválido")
        // Example: "R$ 1.234,56" becomes "1234.56" and then 123456 cents, while "1.234" without a
        // comma reads as 1.234 and rounds HALF_UP to 123 cents. intValueExact throws
        // ArithmeticException when the cents exceed the Int range.
        return value.multiply(BigDecimal(100)).setScale(0, RoundingMode.HALF_UP).intValueExact()
    }

    suspend fun originalPdf(uuid: String): DocumentDto? {
        val response = api.originalPdf(uuid)
        // The 404 check comes before isSuccessful, so a missing document gives null instead of an
        // exception.
        if (response.code() == 404) return null
        if (!response.isSuccessful) throw response.toDocumentFailure()
        return response.body()?.document
    }

    suspend fun generateOriginalPdf(uuid: String): DocumentDto {
        val response = api.generateOriginalPdf(uuid)
        if (!response.isSuccessful) throw response.toDocumentFailure()
        // error throws IllegalStateException when a success carries no document.
        return response.body()?.document ?: error("empty_document")
    }

    suspend fun signedDocument(uuid: String): DocumentDto? {
        val response = api.signedDocument(uuid)
        if (response.code() == 404) return null
        if (!response.isSuccessful) throw response.toDocumentFailure()
        return response.body()?.document
    }

    suspend fun signature(uuid: String): SignatureDto? {
        val response = api.signature(uuid)
        if (response.code() == 404) return null
        if (!response.isSuccessful) throw response.toDocumentFailure()
        return response.body()?.signature
    }

    suspend fun sendForSignature(uuid: String): SignatureDto {
        val response = api.sendSignature(uuid)
        if (!response.isSuccessful) {
            val message = when (response.code()) {
                409 -> "O recibo não está pronto para envio à assinatura"
                503 -> "O provedor de assinatura ainda não está configurado"
                502 -> "Falha no provedor de assinatura"
                504 -> "Tempo esgotado ao comunicar com o provedor de assinatura"
                401 -> "Sessão expirada"
                else -> "Não foi possível enviar para assinatura"
            }
            throw ApiFailure(response.code(), message)
        }
        return response.body()?.signature ?: error("empty_signature")
    }

    suspend fun downloadOriginal(uuid: String): ByteArray {
        val response = api.downloadOriginalPdf(uuid)
        if (!response.isSuccessful) throw response.toDocumentFailure()
        return response.body()?.bytes() ?: error("empty_pdf")
    }

    suspend fun downloadSigned(uuid: String): ByteArray {
        val response = api.downloadSignedDocument(uuid)
        if (!response.isSuccessful) throw response.toDocumentFailure()
        return response.body()?.bytes() ?: error("empty_pdf")
    }

    /**
     * Shared by the document and signature calls so each status gives the same message everywhere;
     * unlisted codes get a generic message but keep their real code.
     */
    private fun Response<*>.toDocumentFailure(): ApiFailure {
        val message = when (code()) {
            401 -> "Sessão expirada"
            403 -> "Acesso não autorizado"
            404 -> "Documento não encontrado"
            409 -> "Operação incompatível com o estado atual do recibo"
            422 -> "Dados inválidos"
            else -> "Falha na operação de documento"
        }
        return ApiFailure(code(), message)
    }
}
