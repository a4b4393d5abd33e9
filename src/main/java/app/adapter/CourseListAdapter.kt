/*
 * Fills the tutorial list from a caller-owned list of CourseListBean items, using one row layout
 * in every case. An empty list still reports one row, which onBindViewHolder turns into a
 * placeholder whose text depends on mode. A filled list binds each item's title, description, tag,
 * author and background color. A tap passes the row's adapter position, read at tap time, to the
 * listener.
 */
package app.adapter

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valsarel.assistant.R
import com.valsarel.assistant.bean.CourseListBean

/**
 * The tutorials. Mode 0 is the list before the first answer, so while empty it shows a loading
 * row; mode 1 holds an answer, so while empty it says there are none.
 */
class CourseListAdapter(
    private val mode: Int,
    private val activity: Activity?,
    private val list: List<CourseListBean.CourseItemBean>,
    private val listener: ItemClickListener
) : RecyclerView.Adapter<CourseListAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.courseTitle)
        val desc: TextView = view.findViewById(R.id.courseDesc)
        val tag: TextView = view.findViewById(R.id.courseTag)
        val author: TextView = view.findViewById(R.id.courseAuthor)
    }

    /**
     * One row even when empty, so the placeholder has a place: 0 items give 1, 5 items give 5.
     */
    override fun getItemCount() = if (list.isEmpty()) 1 else list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(activity ?: parent.context).inflate(R.layout.item_course, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        if (list.isEmpty()) {
            holder.title.text = if (mode == 0) "正在加载教程…" else "暂无教程"
            // The holder may be recycled from a real row, so the fields, color and click listener
            // it carried are hidden or cleared here.
            listOf(holder.desc, holder.tag, holder.author).forEach { it.visibility = View.GONE }
            holder.itemView.setBackgroundColor(Color.WHITE)
            holder.itemView.setOnClickListener(null)
            return
        }
        val item = list[position]
        holder.title.text = item.title
        holder.desc.text = item.title_desc
        holder.tag.text = item.tag
        holder.author.text = item.username
        // Fields with no text are hidden, so a row without a tag or author leaves no gap.
        listOf(holder.desc, holder.tag, holder.author).forEach { it.visibility = if (it.text.isNullOrEmpty()) View.GONE else View.VISIBLE }
        // A missing or unreadable bg_color makes parseColor throw, and the row falls back to
        // white; a value such as "#FFF3E0" is used as given.
        holder.itemView.setBackgroundColor(runCatching { Color.parseColor(item.bg_color) }.getOrDefault(Color.WHITE))
        holder.itemView.setOnClickListener { listener.onItemClick(holder.adapterPosition) }
    }
}
