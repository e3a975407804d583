/*
 * Creates a provider from the given name and the activity's tax, email and phone fields.
 */
package com.valberia.recibosign

internal suspend fun MainActivity.requestCreateProvider(name: String) =
    providersRepo.create(name, providerTax.text?.toString(), providerEmail.text?.toString(), providerPhone.text?.toString())
