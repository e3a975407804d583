/*
 * Starts the activity against a server named by a system property and drives the main looper for a
 * while so network replies can arrive. It then prints every visible view that has an id, adding
 * the text when the view is a TextView.
 */
package com.valberia.recibosign

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start: the host's part, launching MainActivity against the API at -Dapi.base.url and printing
 * the visible views. Run: mvn -q test -Dtest=AppLaunch -Dapi.base.url=http://127.0.0.1:18082/
 */
@RunWith(RobolectricTestRunner::class)
class AppLaunch {
    @Test
    fun launch() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("api_base_url", System.getProperty("api.base.url"))
        val app = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Two hundred rounds of idling with short sleeps give replies from OkHttp's threads about
        // two seconds to post back to the main thread.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        print(app.findViewById(android.R.id.content))
    }

    private fun print(view: View) {
        // A hidden view ends the walk for its whole subtree.
        if (view.visibility != View.VISIBLE) return
        // Views with no id, or with an id whose top byte differs, are not printed, but their
        // children are still walked.
        if (view.id > 0 && view.id ushr 24 == 0x7f) {
            println(view.resources.getResourceEntryName(view.id) + ((view as? TextView)?.let { ": " + it.text } ?: ""))
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it)) }
    }
}
