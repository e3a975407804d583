package com.valberia.recibosign.data.api

/**
 * Credentials for the login endpoint; the keys are the property names.
 */
data class LoginRequest(val email: String, val password: String)
