/*
 * A manual runner rather than a check. It logs in through the real MainActivity with credentials
 * from system properties, which are empty when not given. It then builds DashboardActivity from
 * the intent the login started, waits until the product grid has rows, and prints the shop, the
 * balance and each product name. It installs no FakeApi.
 */
package com.meltarel.mobile

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The README's Start: logs in with -Dsubdomain, -Dusername, -Dpassword and prints the dashboard
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun run() {
        val login = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        login.login(System.getProperty("subdomain", ""), System.getProperty("username", ""), System.getProperty("password", ""))
        // If the login fails, only a toast appears, nothing is started, and waitFor fails with
        // "timed out".
        val next = waitFor { shadowOf(login).nextStartedActivity }
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, next).setup().get()
        val grid = dashboard.findViewById<RecyclerView>(R.id.rvProduk)
        // The grid stays empty until the products arrive; a store with no products times out here.
        waitFor { grid.takeIf { it.childCount > 0 } }
        println("Toko: " + dashboard.findViewById<TextView>(R.id.tvNamaToko).text)
        println("Saldo: " + dashboard.findViewById<TextView>(R.id.tvSaldo).text)
        for (i in 0 until grid.childCount) println("Produk: " + grid.getChildAt(i).findViewById<TextView>(R.id.tvNamaProduk).text)
    }
}
