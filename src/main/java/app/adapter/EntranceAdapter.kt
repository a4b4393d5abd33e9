/*
 * Binds each EntranceItem to a grid cell: the icon loaded by url through ImageLoader2, the title,
 * and the last measured delay from the item's TimeResBean. The list belongs to the caller, and
 * getItems hands back that same list, so the caller must notify the adapter after changing it.
 * Taps go to the listener set with setItemClickListener and are dropped until one is set.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.support.ImageLoader2
import com.valsarel.assistant.R
import com.valsarel.assistant.bean.EntranceItem

/** The platforms of the home grid: icon, name and the delay last measured for it. */
class EntranceAdapter(private val activity: Activity, private val items: ArrayList<EntranceItem>) :
    RecyclerView.Adapter<EntranceAdapter.Holder>() {
    private var listener: ItemClickListener? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.entranceIcon)
        val title: TextView = view.findViewById(R.id.entranceTitle)
        val delay: TextView = view.findViewById(R.id.entranceDelay)
    }

    fun getItems(): ArrayList<EntranceItem> = items

    fun setItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(activity).inflate(R.layout.item_entrance, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        ImageLoader2.loadImage(item.icon, activity, holder.icon)
        holder.title.text = item.title
        // With no reading yet the label stays empty; an offset of 42 shows "42ms".
        holder.delay.text = item.timeResBean?.let { "${it.getOffset()}ms" } ?: ""
        holder.itemView.setOnClickListener { listener?.onItemClick(holder.adapterPosition) }
    }
}
