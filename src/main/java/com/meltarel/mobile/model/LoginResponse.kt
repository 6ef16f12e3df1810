/*
 * Wraps a login reply; because message and data are nullable, Gson leaves them null when the JSON
 * omits them.
 */
package com.meltarel.mobile.model

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String?,
    @SerializedName("data") val data: LoginData?
)
