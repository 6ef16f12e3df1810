/*
 * Describes a transaction reply; voucher and sisaSaldo are nullable, so callers must handle
 * replies that carry only status and message.
 */
package com.meltarel.mobile.model

import com.google.gson.annotations.SerializedName

data class TransaksiResponse(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String,
    @SerializedName("voucher") val voucher: String?,
    @SerializedName("sisa_saldo") val sisaSaldo: Int?
)
