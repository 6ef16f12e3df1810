package com.meltarel.mobile.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON key "data" holds the reseller's purchases, null when the key is absent.
 */
data class HistoryResponse(
    @SerializedName("status") val status: String,
    @SerializedName("data") val data: List<HistoryData>?
)
