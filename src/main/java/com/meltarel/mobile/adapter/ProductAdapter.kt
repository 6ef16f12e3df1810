/*
 * Binds each catalogue product to an item_produk row showing its name and its final reseller
 * price. It formats the price with an Indonesian-locale number format, and a tap on a row passes
 * that row's product to the caller's onClick.
 */
package com.meltarel.mobile.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltarel.mobile.R
import com.meltarel.mobile.model.KatalogProduk
import java.text.NumberFormat
import java.util.Locale

/**
 * Product grid: name and reseller price; a tap hands the product to onClick.
 */
class ProductAdapter(
    private val listProduk: List<KatalogProduk>,
    private val onClick: (KatalogProduk) -> Unit
) : RecyclerView.Adapter<ProductAdapter.ViewHolder>() {

    /**
     * The id-ID format groups thousands with dots: 8500 gives "8.500", so the row shows "Rp
     * 8.500".
     */
    private val formatRupiah = NumberFormat.getNumberInstance(Locale.forLanguageTag("id-ID"))

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvNama: TextView = view.findViewById(R.id.tvNamaProduk)
        val tvHarga: TextView = view.findViewById(R.id.tvHargaProduk)
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_produk, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val produk = listProduk[position]
        holder.tvNama.text = produk.namaProduk
        holder.tvHarga.text = "Rp ${formatRupiah.format(produk.hargaResellerFinal)}"
        // The listener is set again on every bind because holders are recycled; each click sends
        // the product at this position.
        holder.itemView.setOnClickListener { onClick(produk) }
    }

    override fun getItemCount() = listProduk.size
}
