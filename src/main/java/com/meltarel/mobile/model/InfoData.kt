package com.meltarel.mobile.model

import com.google.gson.annotations.SerializedName

/**
 * Payment details for a top-up and the admin's WhatsApp number.
 */
data class InfoData(
    @SerializedName("wa_admin") val wa_admin: String,
    @SerializedName("dana_no") val dana_no: String,
    @SerializedName("ovo_no") val ovo_no: String,
    @SerializedName("gopay_no") val gopay_no: String,
    @SerializedName("bank_name") val bank_name: String,
    @SerializedName("bank_no") val bank_no: String
)
