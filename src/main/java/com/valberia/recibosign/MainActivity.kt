/*
 * Builds one OkHttp client whose interceptor adds the stored bearer token to each request, creates
 * the Retrofit services and the three repositories on top of it, and wires every button to a
 * coroutine on the main scope. Almost every server call goes through act, which shows the progress
 * bar, runs the call through safe and hides the bar again. A failure therefore ends as a status
 * message plus a null result, and callers stop on that null. The providers and receipts lists kept
 * here are the same lists the list views and spinner were built from, so a clicked position maps
 * back to its item. On start the stored session is checked, and either the home panel or the login
 * panel is shown.
 */
package com.valberia.recibosign

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.FileProvider
import com.valberia.recibosign.data.api.AuthApi
import com.valberia.recibosign.data.api.DocumentDto
import com.valberia.recibosign.data.api.ProviderDto
import com.valberia.recibosign.data.api.ProvidersApi
import com.valberia.recibosign.data.api.ReceiptDto
import com.valberia.recibosign.data.api.ReceiptsApi
import com.valberia.recibosign.data.api.UserDto
import com.valberia.recibosign.domain.ApiFailure
import com.valberia.recibosign.domain.AuthRepository
import com.valberia.recibosign.domain.LoginResult
import com.valberia.recibosign.domain.ProvidersRepository
import com.valberia.recibosign.domain.ReceiptsRepository
import java.io.File
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's only screen: panels for login, second factor, home, providers and receipts, switched
 * by visibility. The API base URL comes from the "api_base_url" extra, else from BuildConfig.
 */
class MainActivity : Activity() {
    /**
     * Runs all click handlers on the main thread; it is cancelled in onDestroy so pending calls do
     * not touch views after the activity is gone.
     */
    private val scope = MainScope()
    lateinit var authRepo: AuthRepository
    lateinit var providersRepo: ProvidersRepository
    lateinit var receiptsRepo: ReceiptsRepository
    lateinit var statusText: TextView
    lateinit var providerTax: EditText
    lateinit var providerEmail: EditText
    lateinit var providerPhone: EditText
    /**
     * Kept in the same order as the provider list and the receipt spinner, which are rebuilt from
     * it together, so a row or spinner position indexes straight into it.
     */
    private var providers = emptyList<ProviderDto>()
    /**
     * Same order as the receipt list rows, so a clicked position picks the matching receipt.
     */
    private var receipts = emptyList<ReceiptDto>()
    /**
     * Challenge token from the last login that asked for a second factor; empty until then, and
     * replaced by each later login of that kind.
     */
    private var challenge = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The interceptor reads authRepo only when a request runs, by which time onCreate has
        // assigned it. The token is read again for every request, so signing in or out takes
        // effect on the next call without rebuilding the client.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val token = authRepo.token
            val request = chain.request()
            chain.proceed(if (token == null) request else request.newBuilder().header("Authorization", "Bearer $token").build())
        }.build()
        val retrofit = Retrofit.Builder()
            .baseUrl(intent.getStringExtra("api_base_url") ?: BuildConfig.API_BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        authRepo = AuthRepository(retrofit.create(AuthApi::class.java), getSharedPreferences("session", MODE_PRIVATE))
        providersRepo = ProvidersRepository(retrofit.create(ProvidersApi::class.java))
        receiptsRepo = ReceiptsRepository(retrofit.create(ReceiptsApi::class.java))
        statusText = findViewById(R.id.statusText)
        providerTax = findViewById(R.id.providerTax)
        providerEmail = findViewById(R.id.providerEmail)
        providerPhone = findViewById(R.id.providerPhone)

        // act returns null after reporting a failure; signedIn ignores null, so only a real
        // LoginResult switches panels.
        onClick(R.id.loginButton) { signedIn(act("Entrando…") { loginAttempt(text(R.id.emailInput), text(R.id.passwordInput)) }) }
        onClick(R.id.mfaButton) { signedIn(act("Verificando código…") { verifyMfaCode(challenge, text(R.id.mfaInput)) }) }
        onClick(R.id.backToLoginButton) { show(R.id.loginPanel) }
        // The login panel and the closing message follow the logout call whether or not it
        // succeeded, and the message replaces any failure text act put there.
        onClick(R.id.logoutButton) {
            act("Saindo…") { logoutSession() }
            show(R.id.loginPanel)
            statusText.text = "Sessão encerrada."
        }
        onClick(R.id.openProvidersButton) {
            show(R.id.providersPanel)
            loadProviders()
        }
        onClick(R.id.refreshProvidersButton) { loadProviders() }
        onClick(R.id.backProvidersButton) { show(R.id.homePanel) }
        onClick(R.id.saveProviderButton) {
            changeProvider("Salvando prestador…", "Prestador cadastrado.") { requestCreateProvider(text(R.id.providerName)) }
        }
        // Providers load first so the receipt spinner is filled; both loads run one after the
        // other inside the same coroutine.
        onClick(R.id.openReceiptsButton) {
            show(R.id.receiptsPanel)
            loadProviders()
            loadReceipts()
        }
        onClick(R.id.refreshReceiptsButton) { loadReceipts() }
        onClick(R.id.backReceiptsButton) { show(R.id.homePanel) }
        onClick(R.id.createReceiptButton) { createReceipt() }
        // The position indexes the list last assigned in loadProviders or loadReceipts, which is
        // the list its adapter was built from.
        findViewById<AdapterView<*>>(R.id.providerList).setOnItemClickListener { _, _, i, _ -> providerActions(providers[i]) }
        findViewById<AdapterView<*>>(R.id.receiptList).setOnItemClickListener { _, _, i, _ -> receiptActions(receipts[i]) }

        // With a null message the status text stays as it is. A null user, whether there was no
        // token, the token was refused or the call failed, falls back to the login panel.
        scope.launch {
            val user = act(null) { restoreSession() }
            if (user != null) home(user) else show(R.id.loginPanel)
        }
    }

    override fun onDestroy() {
        // Cancelled before the superclass call, so no running call resumes to update a destroyed
        // activity.
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Shows or hides the progress bar; a message, when given, goes to the status text.
     */
    fun busy(on: Boolean, message: String? = null) {
        findViewById<View>(R.id.progress).visibility = if (on) View.VISIBLE else View.GONE
        if (message != null) statusText.text = message
    }

    /**
     * Runs [block]; a failure puts its message in the status text and gives null.
     */
    suspend fun <T> safe(block: suspend () -> T): T? = try {
        // ApiFailure already carries a message meant for the user and is shown as is; any other
        // exception, such as a network error or a missing body, gets the communication-failure
        // prefix.
        block()
    } catch (e: ApiFailure) {
        statusText.text = e.message
        null
    } catch (e: Exception) {
        statusText.text = "Falha de comunicação: ${e.message}"
        null
    }

    suspend fun loadProviders() {
        // On failure the earlier list and both adapters are left untouched, which keeps rows and
        // indexes in step.
        providers = act(null) { loadProvidersRows() } ?: return
        findViewById<ListView>(R.id.providerList).adapter = adapter(providers.map { "${it.name} · ${it.status}" })
        // The spinner is built from the same list, so its selected position is also an index into
        // providers.
        findViewById<Spinner>(R.id.receiptProvider).adapter = adapter(providers.map { it.name })
    }

    private suspend fun loadReceipts() {
        receipts = act(null) { loadReceiptsRows() } ?: return
        findViewById<ListView>(R.id.receiptList).adapter = adapter(receipts.map {
            "${it.number} · ${it.providerName} · ${receiptsRepo.formatMoney(it.amountCents)} · ${it.status}"
        })
    }

    private suspend fun createReceipt() {
        // An empty spinner reports no selection as a negative position, so getOrNull gives null
        // and the user is asked for a provider before any request is sent.
        val provider = providers.getOrNull(findViewById<AdapterView<*>>(R.id.receiptProvider).selectedItemPosition)
            ?: return run { statusText.text = "Selecione um prestador" }
        // A null result means the failure text is already in the status line, so nothing is
        // reloaded.
        val receipt = act("Criando recibo…") {
            requestCreateReceipt(
                provider, text(R.id.receiptService), text(R.id.receiptDescription), text(R.id.receiptDate),
                text(R.id.receiptAmount), text(R.id.receiptPayment),
            )
        } ?: return
        // The reload comes before the message, so a reload failure is replaced by the report of
        // the created receipt.
        loadReceipts()
        statusText.text = "Recibo ${receipt.number} criado."
    }

    /**
     * Item 0 opens a rename dialog prefilled with the current name, and its save button launches a
     * new coroutine because dialog callbacks cannot suspend. Item 1 deactivates at once, with no
     * confirmation.
     */
    private fun providerActions(p: ProviderDto) = choose(p.name, "Renomear", "Inativar") { which ->
        if (which == 0) {
            val input = EditText(this).apply { setText(p.name) }
            AlertDialog.Builder(this).setTitle("Novo nome").setView(input)
                .setPositiveButton("Salvar") { _, _ -> scope.launch { updateProviderAndReport(p, input.text.toString()) } }
                .show()
        } else scope.launch { changeProvider("Inativando prestador…", "Prestador inativado.") { requestDeactivateProvider(p) } }
    }

    /**
     * Runs a provider change; on success reports [done] and reloads the list.
     */
    private suspend fun changeProvider(message: String, done: String, block: suspend () -> ProviderDto) {
        // act gives null on any failure, so the list is reloaded only after a change succeeded.
        if (act(message, block) != null) {
            statusText.text = done
            loadProviders()
        }
    }

    private fun receiptActions(r: ReceiptDto) = choose(
        r.number, "Histórico", "Gerar PDF", "Abrir PDF original", "Enviar para assinatura",
        "Status da assinatura", "Abrir PDF assinado",
    ) { which ->
        scope.launch {
            // Positions follow the order of the labels passed to choose above; the last label
            // falls to else.
            when (which) {
                // Each line gives the time, the previous status or a dash when there is none, the
                // new status and an optional reason.
                0 -> act("Carregando histórico…") { loadReceiptHistory(r) }?.let { items ->
                    statusText.text = items.joinToString("\n") { "${it.createdAt}: ${it.fromStatus ?: "—"} → ${it.toStatus} ${it.reason.orEmpty()}" }
                }
                1 -> act("Gerando PDF…") { requestOriginalPdf(r) }?.let {
                    // reloadStatus reloads the receipts, so the status shown is the one the server
                    // reports after generation.
                    statusText.text = "PDF gerado (${it.sizeBytes} bytes). Recibo: ${reloadStatus(r)}"
                }
                // The document lookup runs before the download, so a missing PDF reports the given
                // message and no bytes are fetched.
                2 -> openPdf("original-${r.uuid}", "O PDF original ainda não foi gerado", { loadOriginalPdf(r) }) { requestOriginalBytes(r) }
                3 -> act("Enviando para assinatura…") { sendReceiptForSignature(r) }?.let {
                    statusText.text = "Assinatura: ${it.localStatus}. Recibo: ${reloadStatus(r)}"
                }
                4 -> act("Consultando assinatura…") {
                    // A null signature is turned into a 404 ApiFailure, so act reports it the same
                    // way as a server error.
                    loadReceiptSignature(r) ?: throw ApiFailure(404, "O recibo ainda não foi enviado para assinatura")
                }?.let {
                    statusText.text = "Assinatura ${it.localStatus} via ${it.providerName}, tentativas: ${it.attemptCount}, " +
                        "enviada: ${it.submittedAt ?: "—"}, atualizada: ${it.updatedAt ?: "—"}"
                }
                else -> openPdf("signed-${r.uuid}", "O PDF assinado ainda não existe", { receiptsRepo.signedDocument(r.uuid) }) { requestSignedBytes(r) }
            }
        }
    }

    /**
     * Writes the PDF to the cache folder of @xml/file_paths and hands it to a PDF viewer.
     */
    private suspend fun openPdf(name: String, missing: String, document: suspend () -> DocumentDto?, bytes: suspend () -> ByteArray) {
        // A failure in the lookup, the download, the file write or the viewer launch ends in act's
        // status message and a null result.
        val opened = act("Abrindo PDF…") {
            document() ?: throw ApiFailure(404, missing)
            // Each receipt and kind gets a fixed file name, so opening it again overwrites the
            // earlier copy; mkdirs creates the pdf folder on first use.
            val file = File(cacheDir, "pdf/$name.pdf").apply { parentFile?.mkdirs() }
            file.writeBytes(bytes())
            // The authority must match the FileProvider's declared one; the read grant flag lets
            // the viewer open the content URI.
            val uri = FileProvider.getUriForFile(this, BuildConfig.APPLICATION_ID + ".files", file)
            startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        }
        if (opened != null) statusText.text = "PDF aberto."
    }

    /**
     * If the reload fails the earlier list remains and its old status is returned; null means the
     * receipt is no longer listed.
     */
    private suspend fun reloadStatus(r: ReceiptDto): String? {
        loadReceipts()
        return receipts.find { it.uuid == r.uuid }?.status
    }

    /**
     * A null result means act already showed the failure, so the panel stays as it is.
     */
    private fun signedIn(result: LoginResult?) {
        when (result) {
            is LoginResult.SignedIn -> home(result.user)
            is LoginResult.MfaRequired -> {
                challenge = result.challengeToken
                show(R.id.mfaPanel)
                statusText.text = "Informe o código de verificação."
            }
            is LoginResult.Failed -> statusText.text = result.message
            null -> Unit
        }
    }

    private fun home(user: UserDto) {
        show(R.id.homePanel)
        // Clears earlier text such as a failure or the second-factor prompt.
        statusText.text = ""
        findViewById<TextView>(R.id.welcomeText).text = "Olá, ${user.name}"
        findViewById<TextView>(R.id.sessionInfoText).text = "${user.email} · ${user.role}"
    }

    private fun show(panel: Int) {
        // Exactly one panel stays visible; an id not in this list would hide all five.
        for (id in listOf(R.id.loginPanel, R.id.mfaPanel, R.id.homePanel, R.id.providersPanel, R.id.receiptsPanel)) {
            findViewById<View>(id).visibility = if (id == panel) View.VISIBLE else View.GONE
        }
    }

    /**
     * Progress stays shown for the whole call and is hidden even when block fails, since safe
     * catches exceptions and returns null.
     */
    private suspend fun <T> act(message: String?, block: suspend () -> T): T? {
        busy(true, message)
        return safe(block).also { busy(false) }
    }

    /**
     * Each click starts its own coroutine; nothing blocks a second tap while a call is still
     * running.
     */
    private fun onClick(id: Int, block: suspend () -> Unit) = findViewById<View>(id).setOnClickListener { scope.launch { block() } }

    private fun text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun adapter(rows: List<String>) = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)

    /**
     * The listener gets the tapped item's zero-based position in the order of items.
     */
    private fun choose(title: String, vararg items: String, picked: (Int) -> Unit) {
        AlertDialog.Builder(this).setTitle(title).setItems(items) { _, which -> picked(which) }.show()
    }
}
