/*
 * Response body that carries only a boolean ok flag from the server.
 */
package com.valberia.recibosign.data.api

data class OkResponse(val ok: Boolean)
