/*
 * Passes the email and password straight to authRepo.login and returns its LoginResult unchanged.
 */
package com.valberia.recibosign

import com.valberia.recibosign.domain.LoginResult

suspend fun MainActivity.loginAttempt(email: String, password: String): LoginResult {
    return authRepo.login(email, password)
}
