/*
 * Builds and drives a home screen: it inflates the layout, posts two signed requests, parses their
 * JSON replies into entrance and banner lists, and binds them to a three-column grid and a looping
 * banner. A successful entrance reply starts two repeating jobs through setupEntrances. One is a
 * clock that re-posts itself on the time text view. The other is a 10-second Timer that calls
 * getTime for each entrance title and writes each result back on the UI thread. The header shows
 * the entry at selShopIndex, and stopTimeDisplay sets destroyed and cancels the timer, which ends
 * both loops.
 */
package com.valsarel.assistant.model

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valsarel.assistant.R
import com.valsarel.assistant.activity.HomeActivity
import com.valsarel.assistant.activity.SetingActivity
import com.valsarel.assistant.bean.EntranceItem
import com.valsarel.assistant.bean.HomeBanBean
import com.valsarel.assistant.bean.ServerConfig
import com.valsarel.assistant.util.getTime
import com.assistant.common.adapter.BannerViewHolder
import com.assistant.common.adapter.EntranceAdapter
import com.assistant.common.adapter.OnItemClickListener
import com.assistant.common.network.api.ApiUrls
import com.assistant.common.network.api.HttpClient
import com.assistant.common.network.api.RequestSigner
import com.assistant.common.databinding.HomeBinding
import com.assistant.common.dialog.LoadingUtil
import com.assistant.common.base.BaseModel
import com.assistant.common.utils.Analytics
import com.assistant.common.utils.LogUtil
import com.assistant.common.utils.Navigator
import com.assistant.common.utils.SpUtil
import com.assistant.common.utils.ad.AdPresenter
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class HomeModel: BaseModel() {

    var binding: HomeBinding? = null
    private var activity: HomeActivity? = null
    /**
     * Replaced wholesale by setEntranceList and read by the header methods, so the header reflects
     * whichever list was set last.
     */
    private var entranceList = ArrayList<EntranceItem>()
    var banner:ConvenientBanner<HomeBanBean>? = null
    
    /**
     * Index into entranceList for the header; item clicks set it, and selectDefaultShop sets it to
     * 2 when there are at least three entries.
     */
    private var selShopIndex = 0
    private var adapter:EntranceAdapter? = null
    /**
     * Checked by updateTime on each pass; once true, the clock stops re-posting itself.
     */
    var destroyed:Boolean = false
    /**
     * Set from the "show_ms" preference, which defaults to true; it picks the clock format and is
     * passed to SetingActivity.
     */
    private var showMs = true
    /**
     * Kept so stopTimeDisplay can cancel the running schedule.
     */
    private var timer: Timer? = null

    fun stopTimeDisplay() {
        destroyed = true
        timer?.cancel()
    }

    // Every 10 seconds, measures the time of each entrance and refreshes the list
    fun timeLoop() {
        // The first run happens at once, then every 10000 ms. If the adapter is null, the !!
        // throws and the catch makes that run do nothing.
        val timer = Timer()
        this.timer = timer
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                try {
                    val l = adapter?.getList()?.size!!
                    if(l > 0) {
                        for(a in 0..l -1 ) {
                            // Captured per pass so each callback writes the time into its own list
                            // slot.
                            val ind = a
                            getTime(adapter?.getList()!![a].title) { shop, time, _, _ ->
                                val act = activity
                                if(act != null) {
                                    act.runOnUiThread() {
                                        adapter?.getList()!![ind].time = time.toInt()
                                        // Last entrance updated: refresh the selected shop and the list
                                        if(ind == adapter?.getList()?.size!! -1) {
                                            selectDefaultShop()
                                            adapter?.notifyDataSetChanged()
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }, 0, 10000)
    }

    fun getAdapter():EntranceAdapter? {
        return adapter
    }

    fun showAd() {
        try {
            // The key stays as initialised unless the server config has a non-empty ad.home_in;
            // the ad is shown after a 500 ms delay.
            var key = ""
            val config = ServerConfig.getInstance().getConfig(activity)
            if(config != null && config.ad != null && !TextUtils.isEmpty(config.ad.home_in)) {
                key = config.ad.home_in
            }
            AdPresenter(activity)
                .delay(500)
                .show(key)
        } catch (e: Exception) {
        }
    }

    fun init(a: HomeActivity?, container: ViewGroup?): HomeModel {
        activity = a
        // Sets the inherited view before loading; load errors are logged, and the model is
        // returned for chaining.
        val binding = HomeBinding.inflate(a!!.getLayoutInflater())
        view = binding!!.root
        this.binding = binding

        try {
            if (activity == null) {
                return this
            }
            loadData()
        }catch (e: Exception) {
            Log.e("debug_tag", "HomeModel e=" + e)
        }

        return this
    }

    fun setBanners(bannerlist: ArrayList<HomeBanBean>) {
        try {
            // An empty list hides the whole container and configures nothing; otherwise the pages
            // loop, advance every 2000 ms, and a tap opens the card_url at that position.
            if(bannerlist.size == 0) {
                binding?.bannerContainer?.visibility = View.GONE
                return
            }
            banner = binding?.banner as ConvenientBanner<HomeBanBean>
            banner!!
                .setPages(HomeBannerCreator(), bannerlist)
                .setCanLoop(true)
                .setOnItemClickListener({ p ->
                    Navigator.openUrl(activity, bannerlist.get(p).card_url)
                })
                .startTurning(2000)
        } catch (e: Exception) {
            LogUtil.log("首页bannner报错： " + e)
        }
    }

    fun loadData() {
        LoadingUtil.show(activity)
        // Both requests reuse one signature. The loading dialog is dismissed only by the entrance
        // reply, so the banner reply never affects it.
        val sign = RequestSigner().sign()
        HttpClient().post(ApiUrls.ENTRANCE, sign) { s ->
            onEntranceResult(s)
        }

        HttpClient().post(ApiUrls.BANNER, sign) { s ->
            onBannerResult(s)
        }
    }

    fun onEntranceResult(s: String) {
        LoadingUtil.dismiss()
        try {
            // The TypeToken keeps the element type for Gson. If parsing fails, the error is logged
            // and setupEntrances never runs, so neither the clock nor the timer starts.
            val list = Gson().fromJson<ArrayList<EntranceItem>>(s, object : TypeToken<ArrayList<EntranceItem>>() {}.type)
            setEntranceList(list)
            setupEntrances()
        } catch (e: Exception) {
            LogUtil.log("首页报错：" + e)
        }
    }

    fun onBannerResult(s: String) {
        try {
            val list = Gson().fromJson<ArrayList<HomeBanBean>>(s, object : TypeToken<ArrayList<HomeBanBean>>() {}.type)
            setBanners(list)
        } catch (e: Exception) {
            LogUtil.log("首页报错：" + e)
        }
    }

    fun setupEntrances() {
        // The click handler updates the header first, then opens SetingActivity with the title,
        // the ms flag and the time under "type", "isShowMs" and "t1".
        binding?.recycler?.layoutManager = GridLayoutManager(activity, 3)
        adapter = EntranceAdapter(activity!!, entranceList)
        adapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onClick(pos: Int) {
                val act = activity
                if(act != null) {
                    setSelShopIndex(pos)
                    updateSelectedShop()
                    val i = Intent(act, SetingActivity::class.java)
                    val title = adapter?.getList()!![pos].title
                    i.putExtra("type", title)
                    i.putExtra("isShowMs", getShowMs())
                    i.putExtra("t1", adapter?.getList()!![pos].time)
                    act.startActivity(i)
                    Analytics.track("suspension_stopwatch", mapOf(
                        "success" to title
                    ))
                }
            }
        })
        binding?.recycler?.adapter = adapter
        // The preference is read before updateTime so the first clock frame already uses the
        // stored format; then the timer starts.
        loadShowMsSetting()
        updateTime()
        timeLoop()
        // Giving this layout a listener, even an empty one, makes it clickable, so it takes taps
        // itself.
        val layout = activity?.findViewById<FrameLayout?>(R.id.layout)
        layout?.setOnClickListener(View.OnClickListener {
        })
        showAd()
    }

    fun loadShowMsSetting() {
        showMs = SpUtil.getInstance(activity).getBoolean("show_ms", true)
    }

    fun getShowMs():Boolean {
        return showMs
    }

    fun clearBanner() {
        // Turning is stopped before the views are removed and the container is hidden.
        banner?.stopTurning()
        binding?.bannerContainer?.removeAllViews()
        binding?.bannerContainer?.visibility = View.GONE
    }

    fun selectDefaultShop() {
        try {
            // With five entries this selects the third; with one or two the current index stays.
            if (entranceList!!.size >= 3) {
                selShopIndex = 2
            }
            updateSelectedShop()
        } catch (e: Exception) {
        }
    }

    fun updateSelectedShop() {
        try {
            if (entranceList!!.size > 0) {
                // An out-of-range index throws here and is swallowed, so the header keeps its old
                // text.
                val item = entranceList!![selShopIndex]
                binding?.shopName?.text = item.title
                binding?.shopTime?.text = item.time.toString() + "ms"
                // Thresholds use the absolute time: 30 or -30 turns green, 120 yellow, 250 orange.
                var color = R.color.orange
                if (Math.abs(item.time) < 50) {
                    color = R.color.green
                } else if (Math.abs(item.time) < 200) {
                    color = R.color.yellow
                }
                binding?.shopTime?.setTextColor(activity!!.getColor(color))
            }
        } catch (e: Exception) {
        }
    }

    // 填充数据
    fun setEntranceList(list:ArrayList<EntranceItem>) {
        entranceList = list
    }

    fun setSelShopIndex(g:Int) {
        selShopIndex = g
    }

    // Shows the current time and re-posts itself until stopTimeDisplay() is called
    @SuppressLint("SimpleDateFormat")
    fun updateTime() {
        if(destroyed) {
            return
        }
        val now = System.currentTimeMillis()
        // At 12:34:56 plus 7 ms the ms format gives "12:34:56:007", since %03d pads now % 1000 to
        // three digits.
        val fmt = SimpleDateFormat("HH:mm:ss")
        if(showMs) {
            binding?.timeText?.setText(String.format("%s:%03d", fmt.format(Date(now)), (now % 1000)))
        } else {
            binding?.timeText?.setText(fmt.format(Date(now)))
        }
        // Posting to the view's queue reruns the clock on each main-loop pass; if binding is null
        // nothing is posted and the chain ends.
        binding?.timeText?.post { refreshTime()  }
    }

    fun refreshTime() {
        updateTime()
    }

    /**
     * Gives ConvenientBanner the home_banner_item layout and wraps each inflated page view in a
     * BannerViewHolder.
     */
    class HomeBannerCreator: CBViewHolderCreator<BannerViewHolder> {
        override fun createHolder(itemView: View): BannerViewHolder {
            return BannerViewHolder(itemView)
        }

        override fun getLayoutId(): Int {
            return R.layout.home_banner_item
        }
    }

    /**
     * Releases nothing itself; the timer and clock stop only through stopTimeDisplay.
     */
    override fun onRelease() {
    }
}
