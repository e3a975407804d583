/*
 * Only MfaRequired carries state to the next step: its challenge token is sent along with the code
 * to verifyMfa.
 */
package com.valberia.recibosign.domain

import com.valberia.recibosign.data.api.UserDto

/**
 * Outcome of a sign-in step: signed in, a second factor needed, or refused with a message.
 */
sealed class LoginResult {
    data class SignedIn(val user: UserDto) : LoginResult()
    data class MfaRequired(val challengeToken: String) : LoginResult()
    data class Failed(val message: String) : LoginResult()
}
