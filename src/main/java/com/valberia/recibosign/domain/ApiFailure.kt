package com.valberia.recibosign.domain

/**
 * An API call that failed, with its HTTP code and the message shown to the user.
 */
class ApiFailure(val code: Int, message: String) : Exception(message)
