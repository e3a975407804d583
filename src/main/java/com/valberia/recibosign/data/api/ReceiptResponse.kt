/*
 * Envelope for one receipt, returned by get, create, update and transition.
 */
package com.valberia.recibosign.data.api

data class ReceiptResponse(val receipt: ReceiptDto)
