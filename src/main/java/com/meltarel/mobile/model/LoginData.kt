/*
 * Holds the reseller account fields that Gson reads from a login reply's data object, including
 * the balance and the API and secret key strings.
 */
package com.meltarel.mobile.model

import com.google.gson.annotations.SerializedName

data class LoginData(
    @SerializedName("id_reseller") val idReseller: Int,
    @SerializedName("username") val username: String,
    @SerializedName("nama_toko") val namaToko: String,
    @SerializedName("saldo") val saldo: Int,
    @SerializedName("api_key") val apiKey: String,
    @SerializedName("secret_key") val secretKey: String,
    @SerializedName("logo_isp") val logoIsp: String
)
