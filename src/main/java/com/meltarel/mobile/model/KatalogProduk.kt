/*
 * Gson maps each snake_case JSON key of a catalog product onto a camelCase property; the final
 * reseller price arrives as its own field rather than being computed here.
 */
package com.meltarel.mobile.model

import com.google.gson.annotations.SerializedName

data class KatalogProduk(
    @SerializedName("id_produk") val idProduk: Int,
    @SerializedName("nama_produk") val namaProduk: String,
    @SerializedName("harga_jual") val hargaJual: Int,
    @SerializedName("potongan_reseller") val potonganReseller: Int,
    @SerializedName("harga_reseller_final") val hargaResellerFinal: Int,
    @SerializedName("sku") val sku: String
)
