/*
 * Builds an ApiService for a reseller subdomain with lenient Gson, 15-second timeouts and an
 * interceptor that logs every raw response body with key values masked. Each call rebuilds
 * everything and overwrites the shared field, so callers should keep the returned service.
 */
package com.meltarel.mobile.network

import android.util.Log
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    /**
     * Only read back within the same synchronized getClient call that wrote it.
     */
    private var retrofit: Retrofit? = null

    @Synchronized
    fun getClient(subdomain: String): ApiService {
        // Setelan "reseller.api.url" (system property) mengarahkan klien ke server lain, mis. stand-in di mesin ini
        val baseUrl = System.getProperty("reseller.api.url") ?: "https://$subdomain.reseller-api.example/"

        // GSON DENGAN LENIENT AKTIF: Memaksa parser Android menerima spasi/keanehan JSON dari server
        val gson = GsonBuilder()
            .setLenient()
            .create()

        // Interceptor logging mentah (Wajib aktif untuk mendetektasi pesan PHP server), api_key & secret_key disamarkan
        val loggingInterceptor = Interceptor { chain ->
            val request = chain.request()
            val response = chain.proceed(request)
            // peekBody copies without consuming, so the converter can still read the body.
            // Long.MAX_VALUE means the whole body is buffered in memory.
            val rawBodyString = response.peekBody(Long.MAX_VALUE).string()
            // $1 keeps the key name and colon and replaces only the quoted value, so "api_key":
            // "abc" logs as "api_key": "***".
            Log.d("RAW_API_RESPONSE", "Isi Mentah Server: ${rawBodyString.replace(Regex("(\"(api|secret)_key\"\\s*:\\s*)\"[^\"]*\""), "$1\"***\"")}")
            response
        }

        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build()

        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        return retrofit!!.create(ApiService::class.java)
    }
}
