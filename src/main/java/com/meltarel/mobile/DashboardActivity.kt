/*
 * Shows a reseller dashboard built from values saved in the "VoucherSession" preferences: store
 * name, logo, balance and API keys. onCreate reads these once. It wires three tabs (home, history,
 * top-up) that switch which layout is visible, and it fetches the product grid. Tapping a product
 * opens a bottom sheet whose Buy button sends the purchase; on success it shows the voucher code
 * and updates the balance in memory, on screen and in preferences. The history and top-up tabs
 * fetch their data again on every tap, through loadHistory and loadTopupInfo. waAdminNumber and
 * lastPurchasedName are filled by network callbacks and read later by the confirm and share
 * buttons, so those buttons depend on an earlier successful fetch or purchase.
 */
package com.meltarel.mobile

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.meltarel.mobile.adapter.ProductAdapter
import com.meltarel.mobile.model.HistoryResponse
import com.meltarel.mobile.model.InfoResponse
import com.meltarel.mobile.model.ProductResponse
import com.meltarel.mobile.model.TransaksiResponse
import com.meltarel.mobile.network.RetrofitClient
import java.text.NumberFormat
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DashboardActivity : AppCompatActivity() {

    /**
     * Balance shown in tvSaldo. It starts from the stored "saldo" and is later replaced only by
     * the server's remaining balance after a successful purchase; it is never computed locally.
     */
    var currentSaldo = 0

    // Variabel global untuk menyimpan nomor admin agar bisa diakses oleh tombol Konfirmasi
    private var waAdminNumber = ""

    // Nama produk terakhir yang berhasil dibeli, dipakai saat berbagi ke WhatsApp
    var lastPurchasedName = ""

    /**
     * Every view lookup below needs setContentView to have run first, and the click handlers
     * capture the preference values read here, so later changes to preferences don't reach them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)

        val sharedPref = getSharedPreferences("VoucherSession", Context.MODE_PRIVATE)
        // Missing keys fall back to 0 and the empty string. These values are then passed unchanged
        // to every request made by this activity.
        val idReseller = sharedPref.getInt("id_reseller", 0)
        val subdomain = sharedPref.getString("subdomain", "") ?: ""
        currentSaldo = sharedPref.getInt("saldo", 0)

        // Ambil data kredensial & profil dari memori HP
        val savedApiKey = sharedPref.getString("api_key", "") ?: ""
        val savedSecretKey = sharedPref.getString("secret_key", "") ?: ""
        val namaToko = sharedPref.getString("nama_toko", "")
        val logoUrl = sharedPref.getString("logo_isp", "")

        val tvSaldo = findViewById<TextView>(R.id.tvSaldo)
        findViewById<TextView>(R.id.tvNamaToko).text = namaToko

        // Logo ISP
        val ivLogoIsp = findViewById<ImageView>(R.id.ivLogoIsp)
        // A null or empty URL skips Glide, so the image view keeps whatever its layout sets.
        if (!logoUrl.isNullOrEmpty()) {
            Glide.with(this)
                .load(logoUrl)
                .into(ivLogoIsp)
        }

        // Tombol Logout
        findViewById<View>(R.id.btnKeluar).setOnClickListener {
            AlertDialog.Builder(this).setTitle("Keluar Akun").setMessage("Apakah Anda yakin ingin keluar dari aplikasi?")
                .setPositiveButton("LOGOUT") { _, _ ->
                    sharedPref.edit().clear().apply()
                    // Clearing removes every key in the file, including the API keys and balance.
                    // finish() takes the dashboard off the back stack, so Back from MainActivity
                    // doesn't return here.
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
                .setNegativeButton("BATAL", null).show()
        }

        // Navigasi bawah (multi-tab)
        val layHome = findViewById<LinearLayout>(R.id.layHome)
        val layHistory = findViewById<LinearLayout>(R.id.layHistory)
        val layTopup = findViewById<ScrollView>(R.id.layTopup)

        // Each tab handler makes exactly one of the three layouts visible and hides the other two.
        findViewById<LinearLayout>(R.id.navHome).setOnClickListener {
            layHome.visibility = View.VISIBLE
            layHistory.visibility = View.GONE
            layTopup.visibility = View.GONE
        }

        findViewById<LinearLayout>(R.id.navHistory).setOnClickListener {
            layHome.visibility = View.GONE
            layHistory.visibility = View.VISIBLE
            layTopup.visibility = View.GONE
            // History isn't cached: each tap re-fetches it, so new purchases and deletions show
            // up.
            loadHistory(idReseller, subdomain)
        }

        findViewById<LinearLayout>(R.id.navTopup).setOnClickListener {
            layHome.visibility = View.GONE
            layHistory.visibility = View.GONE
            layTopup.visibility = View.VISIBLE
            // Each tap re-requests payment info. waAdminNumber stays empty until one of these
            // requests returns data.
            loadTopupInfo(subdomain)
        }

        val rvProduk = findViewById<RecyclerView>(R.id.rvProduk)
        rvProduk.layoutManager = GridLayoutManager(this, 2)

        val layHasil = findViewById<LinearLayout>(R.id.layHasil)
        val tvKodeVoucher = findViewById<TextView>(R.id.tvKodeVoucher)

        val localeID = Locale.forLanguageTag("id-ID")
        // The id-ID number format groups thousands with dots, so 8500 is shown as "Rp 8.500".
        val formatRupiah = NumberFormat.getNumberInstance(localeID)

        // This single client serves both the product fetch and every purchase started from the
        // grid.
        val apiService = RetrofitClient.getClient(subdomain)
        apiService.getEtalaseProduk().enqueue(object : Callback<ProductResponse> {
            override fun onResponse(call: Call<ProductResponse>, res: Response<ProductResponse>) {
                // A null body or list leaves the grid without an adapter and shows no message;
                // only a network failure shows a toast.
                res.body()?.listProduk?.let { dataProduk ->
                    rvProduk.adapter = ProductAdapter(dataProduk) { produkTerpilih ->

                        val hargaBersihBayar = produkTerpilih.hargaJual - produkTerpilih.potonganReseller
                        // The net price is hargaJual minus potonganReseller, e.g. 10000 − 1500 =
                        // 8500, shown as "Rp 8.500". It is for display only: the purchase request
                        // sends the sku, not a price.
                        val dialogView = LayoutInflater.from(this@DashboardActivity).inflate(R.layout.dialog_beli, null)
                        val bottomSheetDialog = BottomSheetDialog(this@DashboardActivity)
                        bottomSheetDialog.setContentView(dialogView)

                        dialogView.findViewById<TextView>(R.id.tvDialogNama).text = produkTerpilih.namaProduk
                        dialogView.findViewById<TextView>(R.id.tvHargaAsli).text = "Rp ${formatRupiah.format(produkTerpilih.hargaJual)}"
                        dialogView.findViewById<TextView>(R.id.tvPotongan).text = "- Rp ${formatRupiah.format(produkTerpilih.potonganReseller)}"
                        dialogView.findViewById<TextView>(R.id.tvTotalPotong).text = "Rp ${formatRupiah.format(hargaBersihBayar)}"

                        dialogView.findViewById<Button>(R.id.btnDialogBatal).setOnClickListener { bottomSheetDialog.dismiss() }
                        dialogView.findViewById<Button>(R.id.btnDialogBeli).setOnClickListener {
                            // The sheet closes before the request is sent. Each product tap builds
                            // a new sheet, so buying again means opening it again.
                            bottomSheetDialog.dismiss()
                            apiService.transaksiVoucher(idReseller, savedApiKey, savedSecretKey, produkTerpilih.sku).enqueue(object : Callback<TransaksiResponse> {
                                override fun onResponse(c: Call<TransaksiResponse>, r: Response<TransaksiResponse>) {
                                    // Only the exact status "sukses" counts as a purchase. A null
                                    // body or message toasts "Terjadi kesalahan!".
                                    if (r.body()?.status == "sukses") {
                                        tvKodeVoucher.text = r.body()!!.voucher
                                        // Kept so the share button can name the package bought
                                        // most recently.
                                        lastPurchasedName = produkTerpilih.namaProduk
                                        layHasil.visibility = View.VISIBLE
                                        // If sisaSaldo is missing, the balance becomes 0, and that
                                        // 0 is also what gets saved and shown.
                                        currentSaldo = r.body()!!.sisaSaldo ?: 0
                                        // Saving the balance lets the next onCreate start from it,
                                        // since startup reads "saldo".
                                        sharedPref.edit().putInt("saldo", currentSaldo).apply()
                                        tvSaldo.text = "Rp ${formatRupiah.format(currentSaldo)}"
                                    } else Toast.makeText(this@DashboardActivity, r.body()?.message ?: "Terjadi kesalahan!", Toast.LENGTH_SHORT).show()
                                }
                                override fun onFailure(call: Call<TransaksiResponse>, t: Throwable) { Toast.makeText(this@DashboardActivity, "Koneksi gagal!", Toast.LENGTH_SHORT).show() }
                            })
                        }
                        bottomSheetDialog.show()
                    }
                }
            }
            override fun onFailure(call: Call<ProductResponse>, t: Throwable) { Toast.makeText(this@DashboardActivity, "Koneksi gagal!", Toast.LENGTH_SHORT).show() }
        })

        // Before the first purchase in this activity, lastPurchasedName is empty and the code is
        // whatever tvKodeVoucher currently shows.
        findViewById<Button>(R.id.btnShareWA).setOnClickListener { kirimWA(lastPurchasedName, tvKodeVoucher.text.toString()) }

        // KONFIRMASI TOPUP KE WA ADMIN
        findViewById<Button>(R.id.btnKonfirmasiTopup).setOnClickListener {
            if (waAdminNumber.isNotEmpty()) {
                // The link carries a fixed prefilled greeting. This branch is reached only after
                // the top-up tab has loaded a non-empty wa_admin in this activity.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/$waAdminNumber?text=Halo%20Admin,%20saya%20konfirmasi%20topup."))
                startActivity(intent)
            } else Toast.makeText(this, "WA Admin belum diset!", Toast.LENGTH_SHORT).show()
        }

        // Shows the stored balance straight away; a successful purchase callback overwrites it
        // later.
        tvSaldo.text = "Rp ${formatRupiah.format(currentSaldo)}"
    }

    // FUNGSI AMBIL INFO REKENING
    private fun loadTopupInfo(subdomain: String) {
        // Builds a client from the subdomain passed in by the tab handler, so each call makes its
        // own request.
        RetrofitClient.getClient(subdomain).getInfoPembayaran().enqueue(object : Callback<InfoResponse> {
            override fun onResponse(call: Call<InfoResponse>, res: Response<InfoResponse>) {
                // A null body or null data changes nothing, so waAdminNumber keeps any earlier
                // value.
                res.body()?.data?.let { d ->
                    waAdminNumber = d.wa_admin
                    findViewById<TextView>(R.id.tvInfoRekening).text = "DANA: ${d.dana_no}\nOVO: ${d.ovo_no}\nGOPAY: ${d.gopay_no}\n\nBANK: ${d.bank_name}\nREK: ${d.bank_no}"
                }
            }
            override fun onFailure(call: Call<InfoResponse>, t: Throwable) { Toast.makeText(this@DashboardActivity, "Koneksi gagal!", Toast.LENGTH_SHORT).show() }
        })
    }

    // FUNGSI AMBIL HISTORY + KIRIM ULANG / HAPUS
    fun loadHistory(idRes: Int, sub: String) {
        val rvH = findViewById<RecyclerView>(R.id.rvHistory)
        // The layout manager, and later the adapter, are replaced on every call, including the
        // reload after a delete.
        rvH.layoutManager = LinearLayoutManager(this)
        val api = RetrofitClient.getClient(sub)
        api.getHistory(idRes).enqueue(object : Callback<HistoryResponse> {
            override fun onResponse(c: Call<HistoryResponse>, res: Response<HistoryResponse>) {
                res.body()?.data?.let { d ->
                    rvH.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                        // The holders keep no view references, so onBindViewHolder looks up its
                        // three text views on every bind.
                        override fun onCreateViewHolder(p: ViewGroup, t: Int) = object : RecyclerView.ViewHolder(LayoutInflater.from(p.context).inflate(R.layout.item_history, p, false)) {}
                        override fun onBindViewHolder(h: RecyclerView.ViewHolder, i: Int) {
                            // i runs from 0 to d.size − 1, as bounded by getItemCount, and indexes
                            // the list captured from this response.
                            val item = d[i]
                            h.itemView.findViewById<TextView>(R.id.tvHistTanggal).text = item.tanggal_trx
                            h.itemView.findViewById<TextView>(R.id.tvHistSku).text = item.sku
                            h.itemView.findViewById<TextView>(R.id.tvHistVoucher).text = item.voucher_terkirim

                            // Klik Riwayat -> Muncul Menu Kirim WA / Hapus
                            h.itemView.setOnClickListener {
                                val opt = arrayOf("💬 Kirim WhatsApp ke Pelanggan", "🗑️ Hapus Riwayat Ini")
                                // Index 0 shares and any other index deletes. Sharing passes the
                                // sku where kirimWA takes the product name, so the message names
                                // the sku.
                                AlertDialog.Builder(this@DashboardActivity).setTitle(item.voucher_terkirim).setItems(opt) { _, w ->
                                    if (w == 0) kirimWA(item.sku, item.voucher_terkirim)
                                    else api.hapusHistory(item.id).enqueue(object : Callback<TransaksiResponse> {
                                        // Only status "sukses" is told as deleted, else the server's
                                        // message. The reload re-fetches the whole list.
                                        override fun onResponse(c2: Call<TransaksiResponse>, r2: Response<TransaksiResponse>) { Toast.makeText(this@DashboardActivity, if (r2.body()?.status == "sukses") "Riwayat dihapus!" else r2.body()?.message ?: "Terjadi kesalahan!", Toast.LENGTH_SHORT).show(); loadHistory(idRes, sub) }
                                        // On a network failure the list isn't reloaded, whereas
                                        // any server response, success or not, triggers a reload.
                                        override fun onFailure(c2: Call<TransaksiResponse>, t2: Throwable) { Toast.makeText(this@DashboardActivity, "Koneksi gagal!", Toast.LENGTH_SHORT).show() }
                                    })
                                }.show()
                            }
                        }
                        override fun getItemCount() = d.size
                    }
                }
            }
            override fun onFailure(c: Call<HistoryResponse>, t: Throwable) { Toast.makeText(this@DashboardActivity, "Koneksi gagal!", Toast.LENGTH_SHORT).show() }
        })
    }

    // FUNGSI KIRIM PESAN WA
    fun kirimWA(produk: String, kode: String) {
        // Asterisks around the package and code mark them as bold text in WhatsApp.
        val pesan = "Pembelian Voucher WIFI Berhasil!\n\nPaket: *$produk*\nKode Voucher: *$kode*\n\nSelamat menikmati koneksi internet terbaik kami!"
        // setPackage sends the text straight to the WhatsApp app instead of showing a share
        // chooser.
        val intent = Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, pesan); setPackage("com.whatsapp") }
        // Any exception from startActivity, including no matching app being installed, is caught
        // and reported as WhatsApp missing.
        try { startActivity(intent) } catch (e: Exception) { Toast.makeText(this, "WhatsApp belum terinstal!", Toast.LENGTH_SHORT).show() }
    }
}
