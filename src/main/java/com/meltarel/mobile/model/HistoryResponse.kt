package com.meltarel.mobile.model

import com.google.gson.annotations.SerializedName

/**
 * data is null when the JSON omits it.
 */
data class HistoryResponse(
    @SerializedName("status") val status: String,
    @SerializedName("data") val data: List<HistoryData>?
)
