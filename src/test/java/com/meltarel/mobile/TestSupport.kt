/*
 * Helpers shared by the Robolectric tests. waitFor polls by running the main looper, which is
 * where Retrofit callbacks arrive. login fills MainActivity's fields and taps the button. FakeApi
 * is a JUnit rule that runs a MockWebServer: it answers each path from answers and records
 * requests for form to read.
 */
package com.meltarel.mobile

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.*
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

// Runs the main looper until get() gives a value
fun <T> waitFor(get: () -> T?): T {
    // The deadline is 10 s; check then throws IllegalStateException with "timed out".
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        // Runs the main-thread work that is queued, such as response callbacks, before each try.
        shadowOf(Looper.getMainLooper()).idle()
        get()?.let { return it }
        // The value is read before the deadline check, so a value that is ready right at the
        // deadline is still returned.
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

fun MainActivity.login(subdomain: String, username: String, password: String) {
    for ((id, value) in listOf(R.id.etSubdomain to subdomain, R.id.etUsername to username, R.id.etPassword to password)) {
        findViewById<EditText>(id).setText(value)
    }
    findViewById<Button>(R.id.btnLogin).performClick()
}

// The reseller's API: answers[path] for each path, "!" cuts the connection
class FakeApi : ExternalResource() {
    val answers = mutableMapOf<String, String>()
    private val server = MockWebServer()

    override fun before() {
        server.dispatcher = object : Dispatcher() {
            // The leading "/" is dropped to look up answers; a path with no answer gets "{}".
            override fun dispatch(request: RecordedRequest) = (answers[request.path!!.drop(1)] ?: "{}").let {
                // The server disconnects after reading the request, so the client sees a failed
                // call.
                if (it == "!") MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST) else MockResponse().setBody(it)
            }
        }
        System.setProperty("reseller.api.url", server.url("/").toString())
    }

    override fun after() {
        System.clearProperty("reseller.api.url")
        server.shutdown()
    }

    // The form body of the next request to path
    fun form(path: String) = generateSequence { waitFor { server.takeRequest(10, TimeUnit.MILLISECONDS) } }.first { it.path == "/$path" }.body.readUtf8()
}
