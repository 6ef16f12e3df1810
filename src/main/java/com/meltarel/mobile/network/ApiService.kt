/*
 * Declares the Retrofit endpoints the app calls: a form-encoded login, GETs for payment info and
 * the product list, and form-encoded POSTs to buy a voucher by sku, fetch a reseller's history and
 * delete one history entry. Each method returns an unexecuted Call that the caller must execute or
 * enqueue. Gson maps the body into the named response type. Relative paths resolve against the
 * base URL that RetrofitClient.getClient picks.
 */
package com.meltarel.mobile.network

import com.meltarel.mobile.model.HistoryResponse
import com.meltarel.mobile.model.InfoResponse
import com.meltarel.mobile.model.LoginResponse
import com.meltarel.mobile.model.ProductResponse
import com.meltarel.mobile.model.TransaksiResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Retrofit generates the implementation at runtime through create.
 */
interface ApiService {

    // 1. Fitur Login
    @FormUrlEncoded
    @POST("api_login.php")
    fun loginReseller(
        @Field("username") username: String,
        @Field("password") password: String
    ): Call<LoginResponse>

    // 2. Fitur Info Pembayaran (Method GET)
    @GET("api_info.php")
    fun getInfoPembayaran(): Call<InfoResponse>

    // 3. Fitur Tarik Etalase Produk (Method GET)
    @GET("api_produk.php")
    fun getEtalaseProduk(): Call<ProductResponse>

    // 4. Fitur Beli Voucher / Transaksi (Method POST)
    @FormUrlEncoded
    @POST("api_transaksi.php")
    fun transaksiVoucher(
        @Field("id_reseller") idReseller: Int,
        @Field("api_key") apiKey: String,
        @Field("secret_key") secretKey: String,
        @Field("sku") sku: String
    ): Call<TransaksiResponse>

    // 5. Fitur Tarik Histori Paket Beli (Method POST Tembak id_reseller)
    @FormUrlEncoded
    @POST("api_history.php")
    fun getHistory(
        @Field("id_reseller") idReseller: Int
    ): Call<HistoryResponse>

    // 6. Fitur Hapus Satu Histori Transaksi (Method POST Tembak id_history)
    @FormUrlEncoded
    @POST("api_hapus_history.php")
    fun hapusHistory(
        @Field("id_history") idHistory: Int
    ): Call<TransaksiResponse>
}
