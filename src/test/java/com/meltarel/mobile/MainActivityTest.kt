/*
 * Robolectric tests of the login screen against FakeApi. login fills the three fields, taps the
 * button and checks the form body. A good answer must store exactly the expected session, start
 * DashboardActivity and finish the screen. A refused answer must show the server's message and
 * store nothing.
 */
package com.meltarel.mobile

import android.content.Context
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val api = FakeApi()
    /**
     * Built when JUnit creates the test, before the rule sets the server URL; this works because
     * the client is fetched only at the click.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * all gives a fresh map of every stored key each time it is read.
     */
    private val session get() = activity.getSharedPreferences("VoucherSession", Context.MODE_PRIVATE).all

    private fun login(answer: String) {
        api.answers["api_login.php"] = answer
        activity.login("netku", "budi", "rahasia")
        // The subdomain is not in the body; it only selects the client.
        assertEquals("username=budi&password=rahasia", api.form("api_login.php"))
    }

    @Test
    fun goodLoginStoresSessionAndOpensDashboard() {
        login("""{"status":"sukses","data":{"id_reseller":7,"username":"budi","nama_toko":"Toko A","saldo":15000,
            "api_key":"k","secret_key":"s","logo_isp":"http://logo/a.png"}}""")
        assertEquals(DashboardActivity::class.java.name, waitFor { shadowOf(activity).nextStartedActivity }.component!!.className)
        assertTrue(activity.isFinishing)
        // An exact map, so any extra stored key fails the test.
        assertEquals(mapOf("id_reseller" to 7, "subdomain" to "netku", "saldo" to 15000, "api_key" to "k", "secret_key" to "s",
            "nama_toko" to "Toko A", "logo_isp" to "http://logo/a.png"), session)
        // No log message may contain "k" or "s" in quotes, the key values as they appear in the
        // JSON.
        assertFalse(ShadowLog.getLogs().any { Regex("\"[ks]\"") in it.msg })
    }

    @Test
    fun refusedLoginToastsMessageAndStays() {
        login("""{"status":"gagal","message":"Password salah"}""")
        assertEquals("Password salah", waitFor { ShadowToast.getTextOfLatestToast() })
        assertTrue(session.isEmpty())
        assertFalse(activity.isFinishing)
    }
}
