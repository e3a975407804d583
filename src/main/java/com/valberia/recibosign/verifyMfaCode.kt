/*
 * Forwards an MFA challenge and code to authRepo.verifyMfa and returns its LoginResult unchanged.
 */
package com.valberia.recibosign

import com.valberia.recibosign.domain.LoginResult

suspend fun MainActivity.verifyMfaCode(challenge: String, code: String): LoginResult {
    return authRepo.verifyMfa(challenge, code)
}
