/*
 * Request body asking for a status change, with an optional reason.
 */
package com.valberia.recibosign.data.api

data class TransitionRequest(
    val status: String,
    val reason: String? = null,
)
