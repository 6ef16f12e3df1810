/*
 * Maps the JSON data array to listProduk, which stays null if that key is absent.
 */
package com.meltarel.mobile.model

import com.google.gson.annotations.SerializedName

data class ProductResponse(
    @SerializedName("status") val status: String,
    @SerializedName("data") val listProduk: List<KatalogProduk>?
)
