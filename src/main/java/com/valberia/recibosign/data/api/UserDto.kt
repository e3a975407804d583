/*
 * A user record whose property names match its JSON keys directly.
 */
package com.valberia.recibosign.data.api

data class UserDto(
    val id: Long,
    val email: String,
    val name: String,
    val role: String,
    val status: String,
)
