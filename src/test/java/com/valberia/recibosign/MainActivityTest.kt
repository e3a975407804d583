/*
 * Runs the real activity under Robolectric against a MockWebServer whose queued replies are handed
 * out in order, one per request. Each test therefore queues exactly the replies its taps will use.
 * Helpers cover the common steps: launch with an optional stored token, settle the looper until
 * the progress bar hides, tap, pick a row and a dialog item, and read back rows or text. Tests
 * check what the screen shows and, through requests, the exact lines and bodies sent. Request
 * counts prove when nothing was sent.
 */
package com.valberia.recibosign

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.core.content.FileProvider
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Body for the me endpoint; it is the first reply every signed-in launch uses.
 */
const val USER = """{"user":{"id":1,"email":"ana@example.com","name":"Ana","role":"ADMIN","status":"ACTIVE"}}"""
const val PROVIDER = """{"uuid":"p1","name":"Clínica Sol","tax_id":"123","status":"ACTIVE"}"""
/**
 * Its amount of 123456 cents appears as 1.234,56 in the receipts list test.
 */
const val RECEIPT = """{"uuid":"r1","number":"2026-00001","provider_uuid":"p1","provider_name":"Clínica Sol","service":"Consulta",""" +
    """"description":"Retorno","date":"2026-12-01","amount_cents":123456,"payment_method":"PIX","status":"DRAFT"}"""
/**
 * Used both as the answer to PDF generation, where its size of 9 is shown, and as the document
 * lookup before a download.
 */
const val DOCUMENT = """{"document":{"sha256":"ab","size_bytes":9}}"""
/**
 * Its local status and attempt count are what the send and status actions display.
 */
const val SIGNATURE = """{"signature":{"provider_name":"assina","local_status":"SIGNED","attempt_count":1},"receipt_status":"SIGNED"}"""
/**
 * The app reads its access_token, and t1 is the token later requests must carry.
 */
const val TOKEN = """{"access_token":"t1","token_type":"bearer","expires_in":3600}"""

/**
 * Jobs run from MainActivity against a MockWebServer, one queued answer per request.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * A fresh server for each test instance, shut down after every test.
     */
    private val server = MockWebServer()
    /**
     * Same preferences file and mode the activity uses, so tests can plant or inspect the stored
     * token.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE)

    @After
    fun stop() = server.shutdown()

    /**
     * Queues one answer; the default empty JSON object suits calls whose body the app does not
     * read.
     */
    private fun reply(code: Int, body: String = "{}") = server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    private fun launch(token: String? = null): MainActivity {
        // Without an argument the stored token is left in place, so a token from an earlier launch
        // still applies.
        if (token != null) prefs.edit().putString("access_token", token).commit()
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("api_base_url", server.url("/").toString())
        // setup drives the activity to resumed, and settle then waits for the session check
        // started in onCreate.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { it.settle() }
    }

    /**
     * Replies arrive on OkHttp threads and are posted to the main looper. The looper is therefore
     * idled again and again with short sleeps, at most 500 rounds, until the progress bar is
     * hidden.
     */
    private fun MainActivity.settle() {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (findViewById<View>(R.id.progress).visibility != View.VISIBLE) return
            Thread.sleep(10)
        }
    }

    private fun MainActivity.tap(id: Int) {
        findViewById<View>(id).performClick()
        settle()
    }

    private fun MainActivity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun signedIn(): MainActivity {
        reply(200, USER)
        return launch("t1")
    }

    /**
     * Reads every adapter item back, giving the row strings or spinner names as the activity built
     * them.
     */
    private fun MainActivity.rows(id: Int) = findViewById<AdapterView<*>>(id).adapter.let { a -> List(a.count) { a.getItem(it) } }

    private fun MainActivity.pick(list: Int, action: Int) {
        // Always clicks the first row, the only one in the queued lists; the click opens the
        // action dialog whose item is chosen next.
        findViewById<AdapterView<*>>(list).performItemClick(null, 0, 0)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action)
        settle()
    }

    /**
     * Uses two replies: the session check and the provider list.
     */
    private fun providersPanel() = signedIn().apply {
        reply(200, """{"providers":[$PROVIDER]}""")
        tap(R.id.openProvidersButton)
    }

    /**
     * Uses three replies in the order the receipts button loads them: session check, providers,
     * receipts.
     */
    private fun receiptsPanel() = signedIn().apply {
        reply(200, """{"providers":[$PROVIDER]}""")
        reply(200, """{"receipts":[$RECEIPT]}""")
        tap(R.id.openReceiptsButton)
    }

    private fun receiptAction(action: Int, vararg answers: String) = receiptsPanel().apply {
        // Each answer is a status code, a space and a body, split at the first space; for example,
        // 200 followed by the document JSON.
        for (answer in answers) reply(answer.substringBefore(" ").toInt(), answer.substringAfter(" "))
        pick(R.id.receiptList, action)
    }

    private fun opensPdf(action: Int, path: String) {
        // FileProvider caches its roots, and each Robolectric test has a cache folder of its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // A 404 on the document lookup ends the first attempt with no download.
        val app = receiptAction(action, "404 {}")
        // Session check, providers, receipts and the refused lookup make four requests.
        assertEquals(4, server.requestCount)
        reply(200, DOCUMENT)
        server.enqueue(MockResponse().setBody("%PDF-1.4 x"))
        // On the second attempt, request five is the lookup and request six, index 5 below, is the
        // download.
        app.pick(R.id.receiptList, action)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("application/pdf", intent.type)
        // Reading the granted content URI back proves the downloaded bytes reached the cached
        // file.
        assertEquals("%PDF-1.4 x", app.contentResolver.openInputStream(intent.data!!)!!.reader().readText())
        assertEquals("GET /api/v1/receipts/r1/$path/download", requests()[5].requestLine.substringBeforeLast(" "))
    }

    /**
     * Call it once per test: takeRequest removes what it returns, while requestCount keeps
     * counting every request.
     */
    private fun requests() = List(server.requestCount) { server.takeRequest() }

    @Test
    fun restoresStoredSessionAndDropsRefusedToken() {
        assertTrue(signedIn().shown(R.id.homePanel))
        // Taking the first request here shows the interceptor sent the stored token with the
        // session check.
        assertEquals("Bearer t1", server.takeRequest().getHeader("Authorization"))
        reply(401)
        assertTrue(launch().shown(R.id.loginPanel))
        assertNull(prefs.getString("access_token", null))
    }

    @Test
    fun signsInWithoutSecondFactor() {
        val app = launch()
        app.type(R.id.emailInput, "ana@example.com")
        app.type(R.id.passwordInput, "errada")
        reply(401)
        app.tap(R.id.loginButton)
        assertEquals("E-mail ou senha inválidos", app.text(R.id.statusText))
        assertTrue(app.shown(R.id.loginPanel))
        reply(200, TOKEN)
        reply(200, USER)
        app.tap(R.id.loginButton)
        assertTrue(app.shown(R.id.homePanel))
        assertEquals("Olá, Ana", app.text(R.id.welcomeText))
        assertEquals("ana@example.com · ADMIN", app.text(R.id.sessionInfoText))
        val sent = requests()
        assertEquals("""{"email":"ana@example.com","password":"errada"}""", sent[0].body.readUtf8())
        assertEquals("Bearer t1", sent[2].getHeader("Authorization"))
    }

    @Test
    fun signsInWithSecondFactor() {
        val app = launch()
        reply(200, """{"mfa_required":true,"challenge_token":"c1"}""")
        app.tap(R.id.loginButton)
        assertTrue(app.shown(R.id.mfaPanel))
        app.tap(R.id.backToLoginButton)
        assertTrue(app.shown(R.id.loginPanel))
        reply(200, """{"mfa_required":true,"challenge_token":"c2"}""")
        app.tap(R.id.loginButton)
        reply(401)
        app.tap(R.id.mfaButton)
        assertEquals("Código inválido", app.text(R.id.statusText))
        reply(200, TOKEN)
        reply(200, USER)
        app.type(R.id.mfaInput, "123456")
        app.tap(R.id.mfaButton)
        assertTrue(app.shown(R.id.homePanel))
        assertEquals("""{"challenge_token":"c2","code":"123456"}""", requests()[3].body.readUtf8())
    }

    @Test
    fun signsOut() {
        val app = signedIn()
        reply(200, """{"ok":true}""")
        app.tap(R.id.logoutButton)
        assertTrue(app.shown(R.id.loginPanel))
        assertNull(prefs.getString("access_token", null))
        assertEquals("POST /api/v1/auth/logout", requests()[1].requestLine.substringBeforeLast(" "))
    }

    @Test
    fun listsProviders() {
        val app = providersPanel()
        assertEquals(listOf("Clínica Sol · ACTIVE"), app.rows(R.id.providerList))
        reply(200, """{"providers":[]}""")
        app.tap(R.id.refreshProvidersButton)
        assertEquals(emptyList<Any>(), app.rows(R.id.providerList))
        app.tap(R.id.backProvidersButton)
        assertTrue(app.shown(R.id.homePanel))
    }

    @Test
    fun createsProviderSendingBlankFieldsAsNull() {
        val app = providersPanel()
        app.type(R.id.providerName, "Lar Azul")
        app.type(R.id.providerTax, "  ")
        app.type(R.id.providerEmail, " lar@azul.test ")
        reply(201, """{"provider":$PROVIDER}""")
        reply(200, """{"providers":[$PROVIDER,$PROVIDER]}""")
        app.tap(R.id.saveProviderButton)
        assertEquals("Prestador cadastrado.", app.text(R.id.statusText))
        assertEquals(2, app.rows(R.id.providerList).size)
        assertEquals("""{"name":"Lar Azul","email":"lar@azul.test","status":"ACTIVE"}""", requests()[2].body.readUtf8())
    }

    @Test
    fun createProviderConflictShowsMessage() {
        val app = providersPanel()
        reply(409)
        app.tap(R.id.saveProviderButton)
        assertEquals("Já existe um prestador com esses dados", app.text(R.id.statusText))
        assertEquals(3, server.requestCount)
    }

    @Test
    fun renamesProvider() {
        val app = providersPanel()
        reply(200, """{"provider":$PROVIDER}""")
        reply(200, """{"providers":[$PROVIDER]}""")
        app.pick(R.id.providerList, 0)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        (shadowOf(dialog).view as TextView).text = "Clínica Sol Ltda"
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        app.settle()
        assertEquals("Prestador atualizado.", app.text(R.id.statusText))
        val patch = requests()[2]
        assertEquals("PATCH /api/v1/providers/p1", patch.requestLine.substringBeforeLast(" "))
        assertEquals("""{"name":"Clínica Sol Ltda","tax_id":"123"}""", patch.body.readUtf8())
    }

    @Test
    fun deactivatesProvider() {
        val app = providersPanel()
        val inactive = PROVIDER.replace("ACTIVE", "INACTIVE")
        reply(200, """{"provider":$inactive}""")
        reply(200, """{"providers":[$inactive]}""")
        app.pick(R.id.providerList, 1)
        assertEquals("Prestador inativado.", app.text(R.id.statusText))
        assertEquals(listOf("Clínica Sol · INACTIVE"), app.rows(R.id.providerList))
        assertEquals("DELETE /api/v1/providers/p1", requests()[2].requestLine.substringBeforeLast(" "))
    }

    @Test
    fun listsReceipts() {
        val app = receiptsPanel()
        assertEquals(listOf("2026-00001 · Clínica Sol · R\$\u00a01.234,56 · DRAFT"), app.rows(R.id.receiptList))
        assertEquals(listOf("Clínica Sol"), app.rows(R.id.receiptProvider))
    }

    @Test
    fun createsReceiptWithParsedAmount() {
        val app = receiptsPanel()
        app.type(R.id.receiptAmount, "1.234,56")
        reply(201, """{"receipt":$RECEIPT}""")
        reply(200, """{"receipts":[$RECEIPT]}""")
        app.tap(R.id.createReceiptButton)
        assertEquals("Recibo 2026-00001 criado.", app.text(R.id.statusText))
        assertTrue(requests()[3].body.readUtf8().contains(""""provider_uuid":"p1","service":"","description":"","date":"","amount_cents":123456"""))
    }

    @Test
    fun invalidAmountSendsNothing() {
        val app = receiptsPanel()
        app.type(R.id.receiptAmount, "abc")
        app.tap(R.id.createReceiptButton)
        assertEquals("Valor inválido", app.text(R.id.statusText))
        assertEquals(3, server.requestCount)
    }

    @Test
    fun showsReceiptHistory() {
        val app = receiptAction(0, """200 {"history":[{"to_status":"DRAFT","reason":"Criado","created_at":"T1"}]}""")
        assertEquals("T1: — → DRAFT Criado", app.text(R.id.statusText))
    }

    @Test
    fun generatesOriginalPdf() {
        val app = receiptAction(1, "200 $DOCUMENT", """200 {"receipts":[${RECEIPT.replace("DRAFT", "ISSUED")}]}""")
        assertEquals("PDF gerado (9 bytes). Recibo: ISSUED", app.text(R.id.statusText))
        assertEquals("POST /api/v1/receipts/r1/pdf", requests()[3].requestLine.substringBeforeLast(" "))
    }

    @Test
    fun opensOriginalPdf() = opensPdf(2, "pdf")

    @Test
    fun sendsForSignature() {
        // The receipt status comes from the reload queued after the signature reply.
        val app = receiptAction(3, "200 $SIGNATURE", """200 {"receipts":[${RECEIPT.replace("DRAFT", "SIGNED")}]}""")
        assertEquals("Assinatura: SIGNED. Recibo: SIGNED", app.text(R.id.statusText))
    }

    @Test
    fun sendWithoutPdfShowsConflict() {
        val app = receiptAction(3, "409 {}")
        assertEquals("O recibo não está pronto para envio à assinatura", app.text(R.id.statusText))
    }

    @Test
    fun showsSignatureStatus() {
        val app = receiptAction(4, "404 {}")
        assertEquals("O recibo ainda não foi enviado para assinatura", app.text(R.id.statusText))
        reply(200, SIGNATURE)
        app.pick(R.id.receiptList, 4)
        assertTrue(app.text(R.id.statusText).startsWith("Assinatura SIGNED via assina, tentativas: 1"))
    }

    @Test
    fun opensSignedPdf() = opensPdf(5, "signed-document")
}
