package com.meltarel.mobile.model

import com.google.gson.annotations.SerializedName

/**
 * One purchase of the history; id is sent back as id_history to delete it.
 */
data class HistoryData(
    @SerializedName("id") val id: Int,
    @SerializedName("tanggal_trx") val tanggal_trx: String,
    @SerializedName("sku") val sku: String,
    @SerializedName("voucher_terkirim") val voucher_terkirim: String
)
