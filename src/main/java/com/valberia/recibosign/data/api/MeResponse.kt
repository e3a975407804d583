/*
 * Wraps the user object that the server returns under a top-level "user" key.
 */
package com.valberia.recibosign.data.api

data class MeResponse(val user: UserDto)
