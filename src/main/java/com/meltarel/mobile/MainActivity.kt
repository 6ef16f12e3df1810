/*
 * Runs the login screen: a tap on the login button reads subdomain, username and password, and
 * sends username and password through the client that RetrofitClient gives for that subdomain. The
 * answer arrives in a Retrofit callback on the main thread. Only a body with status "sukses" and
 * non-null data is a success. A success writes the whole session to the "VoucherSession"
 * preferences, opens DashboardActivity and closes this screen. Any other answer, or a failed call,
 * shows a toast and leaves the screen open.
 */
package com.meltarel.mobile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.meltarel.mobile.model.LoginResponse
import com.meltarel.mobile.network.RetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Login screen and the app's start. A good login stores the session that DashboardActivity reads.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<Button>(R.id.btnLogin).setOnClickListener {
            // No field is checked before sending, so empty text goes out as it is.
            val subdomain = findViewById<EditText>(R.id.etSubdomain).text.toString()
            val username = findViewById<EditText>(R.id.etUsername).text.toString()
            val password = findViewById<EditText>(R.id.etPassword).text.toString()

            RetrofitClient.getClient(subdomain).loginReseller(username, password).enqueue(object : Callback<LoginResponse> {
                override fun onResponse(call: Call<LoginResponse>, res: Response<LoginResponse>) {
                    val d = res.body()?.data
                    // A "sukses" status with no data object still falls to the toast, which shows
                    // the body's message, or "Terjadi kesalahan!" when there is no body or
                    // message.
                    if (res.body()?.status == "sukses" && d != null) {
                        // apply() writes to disk later, but the values are already in memory, so
                        // DashboardActivity, started on the next line, can read them.
                        getSharedPreferences("VoucherSession", Context.MODE_PRIVATE).edit()
                            .putInt("id_reseller", d.idReseller)
                            .putString("subdomain", subdomain)
                            .putInt("saldo", d.saldo)
                            .putString("api_key", d.apiKey)
                            .putString("secret_key", d.secretKey)
                            .putString("nama_toko", d.namaToko)
                            .putString("logo_isp", d.logoIsp)
                            .apply()
                        startActivity(Intent(this@MainActivity, DashboardActivity::class.java))
                        // Finishing here removes the login screen, so Back from the dashboard does
                        // not return to it.
                        finish()
                    } else Toast.makeText(this@MainActivity, res.body()?.message ?: "Terjadi kesalahan!", Toast.LENGTH_SHORT).show()
                }
                // A dropped connection lands here, as the tests' "!" answer shows, and gives a
                // fixed toast.
                override fun onFailure(call: Call<LoginResponse>, t: Throwable) { Toast.makeText(this@MainActivity, "Koneksi gagal!", Toast.LENGTH_SHORT).show() }
            })
        }
    }
}
