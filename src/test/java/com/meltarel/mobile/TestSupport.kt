package com.meltarel.mobile

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.*
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

// Runs the main looper until get() gives a value: Retrofit answers arrive there later.
fun <T> waitFor(get: () -> T?): T {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        get()?.let { return it }
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

// Types the login into MainActivity and taps its button, as a user would
fun MainActivity.login(subdomain: String, username: String, password: String) {
    for ((id, value) in listOf(R.id.etSubdomain to subdomain, R.id.etUsername to username, R.id.etPassword to password)) {
        findViewById<EditText>(id).setText(value)
    }
    findViewById<Button>(R.id.btnLogin).performClick()
}

// MockWebServer as the reseller's API, answering each path with answers[path]; the app's base URL points at it.
class FakeApi : ExternalResource() {
    val answers = mutableMapOf<String, String>()
    private val server = MockWebServer()

    override fun before() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(answers[request.path!!.drop(1)] ?: "{}")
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
