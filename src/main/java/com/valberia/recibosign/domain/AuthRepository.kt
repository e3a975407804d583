/*
 * Turns auth responses into LoginResult values and keeps the access token in shared preferences,
 * which the HTTP interceptor reads on every request. Both login paths end in signIn, which stores
 * the token and then confirms it with me. A session is reported as signed in only after the server
 * accepts its token. A 401 becomes a Failed result or a dropped token, while other error codes
 * throw ApiFailure.
 */
package com.valberia.recibosign.domain

import android.content.SharedPreferences
import com.valberia.recibosign.data.api.AuthApi
import com.valberia.recibosign.data.api.LoginRequest
import com.valberia.recibosign.data.api.MfaVerifyRequest
import com.valberia.recibosign.data.api.UserDto

/**
 * Signs in and out. The access token is kept in [prefs], so a restart restores the session.
 */
class AuthRepository(private val api: AuthApi, private val prefs: SharedPreferences) {
    /**
     * Read fresh on each access, so the next request sees a token as soon as it is stored or
     * removed.
     */
    val token: String? get() = prefs.getString(TOKEN_KEY, null)

    suspend fun login(email: String, password: String): LoginResult {
        val response = api.login(LoginRequest(email.trim(), password))
        // A 401 is an expected refusal and returns a message; other failures throw for the caller
        // to report.
        if (response.code() == 401) return LoginResult.Failed("E-mail ou senha inválidos")
        if (!response.isSuccessful) throw ApiFailure(response.code(), "Não foi possível entrar")
        val body = response.body() ?: error("empty_login")
        if (body.mfaRequired == true) return LoginResult.MfaRequired(body.challengeToken ?: error("empty_challenge"))
        return signIn(body.accessToken ?: error("empty_token"))
    }

    suspend fun verifyMfa(challenge: String, code: String): LoginResult {
        val response = api.verifyMfa(MfaVerifyRequest(challenge, code))
        if (response.code() == 401) return LoginResult.Failed("Código inválido")
        if (!response.isSuccessful) throw ApiFailure(response.code(), "Não foi possível verificar o código")
        return signIn(response.body()?.accessToken ?: error("empty_token"))
    }

    /**
     * Null without a token, or when the server refuses it; a refused token is dropped.
     */
    suspend fun validateSession(): UserDto? {
        if (token == null) return null
        val response = api.me()
        if (response.code() == 401) {
            forget()
            return null
        }
        if (!response.isSuccessful) throw ApiFailure(response.code(), "Não foi possível validar a sessão")
        return response.body()?.user
    }

    /**
     * The token is forgotten even when the server cannot be reached.
     */
    suspend fun logout() {
        try {
            api.logout()
        } finally {
            forget()
        }
    }

    private suspend fun signIn(accessToken: String): LoginResult {
        // commit writes synchronously, so the token is stored before validateSession sends it.
        prefs.edit().putString(TOKEN_KEY, accessToken).commit()
        val user = validateSession() ?: return LoginResult.Failed("Sessão expirada")
        return LoginResult.SignedIn(user)
    }

    private fun forget() {
        prefs.edit().remove(TOKEN_KEY).commit()
    }

    private companion object {
        const val TOKEN_KEY = "access_token"
    }
}
