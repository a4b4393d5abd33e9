/*
 * Lists the floating window's skins as an icon and a name, and highlights the row at the selected
 * index. select stores a new index and redraws every row, because both the old and the new row
 * change; getSelectedIndex reads the index back. A tap only reports its position to the listener,
 * so the highlight moves only when the caller calls select.
 */
package app.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valsarel.assistant.R

/**
 * The six skins of the floating window, in the order of SetingActivity's icon list; one is
 * selected, the first at the start.
 */
class SkinAdapter(private val context: Context) : RecyclerView.Adapter<SkinAdapter.Holder>() {
    /**
     * Each pair holds a drawable id and the name shown under it.
     */
    private val skins = listOf(
        R.drawable.switch_close to "默认",
        R.drawable.icon_lj_n to "蓝",
        R.drawable.icon_yang_n to "橙",
        R.drawable.icon_huang_n to "黄",
        R.drawable.icon_zi_n to "紫",
        R.drawable.icon_qm_n to "绿"
    )
    private var selected = 0
    private var listener: ItemClickListener? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.skinImage)
        val name: TextView = view.findViewById(R.id.skinName)
    }

    fun setItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    fun getSelectedIndex(): Int = selected

    fun select(index: Int) {
        selected = index
        notifyDataSetChanged()
    }

    override fun getItemCount() = skins.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_skin, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.image.setImageResource(skins[position].first)
        holder.name.text = skins[position].second
        // The selected row gets a light orange fill and the others none, so a recycled row is
        // always reset.
        holder.itemView.setBackgroundColor(if (position == selected) Color.parseColor("#FFE2A8") else Color.TRANSPARENT)
        holder.itemView.setOnClickListener { listener?.onItemClick(holder.adapterPosition) }
    }
}
