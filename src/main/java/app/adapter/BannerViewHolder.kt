/*
 * Binds one banner page for the banner library's Holder: updateUI, given the page's HomeBanBean,
 * loads the cover image from its url through ImageLoader2 and sets the description text.
 */
package app.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.support.ImageLoader2
import com.bigkoo.convenientbanner.holder.Holder
import com.valsarel.assistant.R
import com.valsarel.assistant.bean.HomeBanBean

/** One topic banner page: its cover and its description. */
class BannerViewHolder(itemView: View) : Holder<HomeBanBean>(itemView) {
    private val cover: ImageView = itemView.findViewById(R.id.bannerCover)
    private val desc: TextView = itemView.findViewById(R.id.bannerDesc)

    override fun updateUI(data: HomeBanBean) {
        ImageLoader2.loadImage(data.cover, itemView.context, cover)
        desc.text = data.desc
    }
}
