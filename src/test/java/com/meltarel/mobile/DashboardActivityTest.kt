/*
 * Robolectric tests that drive DashboardActivity against a FakeApi server. Each test seeds the
 * "VoucherSession" preferences, builds the activity, clicks views, and then uses waitFor to wait
 * until the asynchronous answers reach the screen. api.answers sets what each PHP path returns.
 * api.form checks the form body that the activity sent. Helpers chain together: openSheet loads
 * one product and taps it, and buy then presses the sheet's buy button.
 */
package com.meltarel.mobile

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {
    /**
     * Before each test the rule starts a mock server and points the reseller.api.url property at
     * it; afterwards it clears the property.
     */
    @get:Rule val api = FakeApi()

    /**
     * A getter, so every use reads the same preferences file that MainActivity writes.
     */
    private val session get() = RuntimeEnvironment.getApplication().getSharedPreferences("VoucherSession", Context.MODE_PRIVATE)
    private lateinit var activity: DashboardActivity

    /**
     * The session must be written before buildActivity, because the balance and shop name are on
     * screen right after setup.
     */
    private fun open() {
        session.edit().putInt("id_reseller", 7).putInt("saldo", 15000)
            .putString("api_key", "k").putString("secret_key", "s").putString("nama_toko", "Toko A").apply()
        activity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
    }

    private fun view(id: Int) = activity.findViewById<View>(id)
    private fun texts(root: View, vararg ids: Int) = ids.map { root.findViewById<TextView>(it).text.toString() }
    /**
     * Waits for exactly count rows because lists load asynchronously; a count of 0 waits for a
     * list to empty.
     */
    private fun rows(id: Int, count: Int) = waitFor { activity.findViewById<RecyclerView>(id).takeIf { it.childCount == count } }
    /**
     * nextStartedActivity removes the intent it returns, so each call gives the next start, or
     * null when there is none.
     */
    private fun sent() = shadowOf(activity).nextStartedActivity

    // Taps the one product, gives its sheet
    private fun openSheet(): View {
        api.answers["api_produk.php"] = """{"data":[{"nama_produk":"Voucher 1 Hari","harga_jual":10000,
            "potongan_reseller":1500,"harga_reseller_final":8500,"sku":"VC1H"}]}"""
        open()
        val item = rows(R.id.rvProduk, 1).getChildAt(0)
        assertEquals(listOf("Voucher 1 Hari", "Rp 8.500"), texts(item, R.id.tvNamaProduk, R.id.tvHargaProduk))
        item.performClick()
        // The sheet is the newest dialog; its content view holds the price fields and buttons.
        return ShadowDialog.getLatestDialog().findViewById(android.R.id.content)
    }

    private fun buy(answer: String) {
        api.answers["api_transaksi.php"] = answer
        openSheet().findViewById<View>(R.id.btnDialogBeli).performClick()
        // The purchase form takes the id and keys from the session and the sku from the tapped
        // product.
        assertEquals("id_reseller=7&api_key=k&secret_key=s&sku=VC1H", api.form("api_transaksi.php"))
    }

    @Test
    fun showsShopBalanceAndLogo() {
        open()
        assertEquals(listOf("Toko A", "Rp 15.000"), texts(view(R.id.layHome).rootView, R.id.tvNamaToko, R.id.tvSaldo))
        assertNotNull(activity.findViewById<ImageView>(R.id.ivLogoIsp).drawable)
        // A logo URL on the fake server; the next open must then request logo.png, or form times
        // out after 10 s.
        session.edit().putString("logo_isp", System.getProperty("reseller.api.url") + "logo.png").apply()
        open()
        api.form("logo.png")
    }

    @Test
    fun productSheetShowsPricesAndBatalCloses() {
        val sheet = openSheet()
        // The sheet shows harga_jual 10000, potongan_reseller 1500 with a "- " prefix, and the
        // final price 8500.
        assertEquals(listOf("Voucher 1 Hari", "Rp 10.000", "- Rp 1.500", "Rp 8.500"),
            texts(sheet, R.id.tvDialogNama, R.id.tvHargaAsli, R.id.tvPotongan, R.id.tvTotalPotong))
        sheet.findViewById<View>(R.id.btnDialogBatal).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun purchaseShowsCodeAndStoresBalance() {
        // sisa_saldo 6500 must replace both the balance shown and the stored saldo.
        buy("""{"status":"sukses","voucher":"ABC123","sisa_saldo":6500}""")
        val hasil = waitFor { view(R.id.layHasil).takeIf { it.visibility == View.VISIBLE } }
        assertEquals(listOf("ABC123", "Rp 6.500"), texts(hasil.rootView, R.id.tvKodeVoucher, R.id.tvSaldo))
        assertEquals(6500, session.getInt("saldo", 0))
    }

    @Test
    fun refusedPurchaseToastsMessage() {
        buy("""{"status":"gagal","message":"Saldo tidak cukup"}""")
        assertEquals("Saldo tidak cukup", waitFor { ShadowToast.getTextOfLatestToast() })
        // A refused purchase keeps the seeded 15000.
        assertEquals(15000, session.getInt("saldo", 0))
    }

    @Test
    fun failedPurchaseToastsError() {
        // "!" drops the connection, which gives "Koneksi gagal!", while "{}" parses but has no
        // status, which gives "Terjadi kesalahan!"; each pass reopens the activity through buy.
        for ((answer, error) in listOf("!" to "Koneksi gagal!", "{}" to "Terjadi kesalahan!")) {
            buy(answer)
            waitFor { ShadowToast.getTextOfLatestToast().takeIf { it == error } }
        }
    }

    @Test
    fun shareSendsToWhatsAppOrToastsWithoutIt() {
        open()
        // The last purchase is set directly, so the share button can be tested without buying.
        activity.lastPurchasedName = "Voucher 1 Hari"
        activity.findViewById<TextView>(R.id.tvKodeVoucher).text = "ABC123"
        view(R.id.btnShareWA).performClick()
        val wa = sent()
        assertEquals(listOf(Intent.ACTION_SEND, "com.whatsapp", "text/plain"), listOf(wa.action, wa.`package`, wa.type))
        assertTrue(wa.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Paket: *Voucher 1 Hari*\nKode Voucher: *ABC123*"))

        // checkActivities(true) makes startActivity throw when nothing handles the intent, as when
        // WhatsApp is missing; the activity must then show a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        view(R.id.btnShareWA).performClick()
        assertEquals("WhatsApp belum terinstal!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun historyListsSharesAndDeletesRows() {
        api.answers["api_history.php"] = """{"data":[{"id":3,"tanggal_trx":"2026-12-01","sku":"VC1H","voucher_terkirim":"XYZ9"}]}"""
        open()
        view(R.id.navHistory).performClick()
        assertEquals("id_reseller=7", api.form("api_history.php"))
        val row = rows(R.id.rvHistory, 1).getChildAt(0)
        assertEquals(listOf("2026-12-01", "VC1H", "XYZ9"), texts(row, R.id.tvHistTanggal, R.id.tvHistSku, R.id.tvHistVoucher))

        row.performClick()
        // Item 0 shares the row, with its sku as the package name and voucher_terkirim as the
        // code.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        assertTrue(sent().getStringExtra(Intent.EXTRA_TEXT)!!.contains("Paket: *VC1H*\nKode Voucher: *XYZ9*"))

        // Both answers are set before the tap, so the reload after the delete returns an empty
        // list, and rows(…, 0) confirms it.
        api.answers["api_history.php"] = """{"data":[]}"""
        api.answers["api_hapus_history.php"] = """{"status":"sukses"}"""
        row.performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals("id_history=3", api.form("api_hapus_history.php"))
        assertEquals("Riwayat dihapus!", waitFor { ShadowToast.getTextOfLatestToast() })
        rows(R.id.rvHistory, 0)
    }

    @Test
    fun topupShowsPaymentInfoAndConfirmsToAdmin() {
        api.answers["api_info.php"] = """{"data":{"wa_admin":"62811","dana_no":"0811","ovo_no":"0812","gopay_no":"0813",
            "bank_name":"BRI","bank_no":"999"}}"""
        open()
        // Payment info loads only when the top-up tab opens, so confirming before then shows a
        // toast and starts nothing.
        view(R.id.btnKonfirmasiTopup).performClick()
        assertEquals("WA Admin belum diset!", ShadowToast.getTextOfLatestToast())
        assertNull(sent())

        view(R.id.navTopup).performClick()
        val info = "DANA: 0811\nOVO: 0812\nGOPAY: 0813\n\nBANK: BRI\nREK: 999"
        waitFor { texts(view(R.id.layTopup), R.id.tvInfoRekening).takeIf { it == listOf(info) } }
        view(R.id.btnKonfirmasiTopup).performClick()
        val wa = sent()
        // wa_admin goes into the URL path and the fixed message is URL-encoded with %20.
        assertEquals(listOf(Intent.ACTION_VIEW, "https://wa.me/62811?text=Halo%20Admin,%20saya%20konfirmasi%20topup."), listOf(wa.action, wa.dataString))
    }

    @Test
    fun eachTabShowsOnlyItsPanel() {
        open()
        val panels = listOf(R.id.layHome, R.id.layHistory, R.id.layTopup)
        for ((nav, shown) in listOf(R.id.navHistory to R.id.layHistory, R.id.navTopup to R.id.layTopup, R.id.navHome to R.id.layHome)) {
            view(nav).performClick()
            // Exactly one panel, the one for the tapped tab, is visible.
            assertEquals(panels.map { it == shown }, panels.map { view(it).visibility == View.VISIBLE })
        }
    }

    private fun logoutDialog(button: Int) {
        view(R.id.btnKeluar).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        // idle runs the main-thread work queued by the button, so its effects are done before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun logoutAsksThenClearsSessionAndOpensLogin() {
        open()
        logoutDialog(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(activity.isFinishing)
        assertEquals("Toko A", session.getString("nama_toko", null))

        logoutDialog(AlertDialog.BUTTON_POSITIVE)
        // Confirming logout removes every key, starts MainActivity and finishes the dashboard.
        assertTrue(session.all.isEmpty())
        assertEquals(MainActivity::class.java.name, sent().component!!.className)
        assertTrue(activity.isFinishing)
    }
}
