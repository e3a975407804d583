/*
 * Suspends until authRepo.logout() finishes, returning nothing and adding no handling of its own.
 */
package com.valberia.recibosign

suspend fun MainActivity.logoutSession() {
    authRepo.logout()
}
