/*
 * Returns the nullable UserDto from authRepo.validateSession(), taking no input from the caller.
 */
package com.valberia.recibosign

import com.valberia.recibosign.data.api.UserDto

suspend fun MainActivity.restoreSession(): UserDto? {
    return authRepo.validateSession()
}
