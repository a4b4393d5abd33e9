/*
 * Builds the home screen from two asynchronous requests: the entrance list fills a three-column
 * grid with per-item time readings, and the banner list feeds a looping ConvenientBanner or hides
 * the banner area when empty. Once the entrances are parsed, each item gets a seeded TimeResBean
 * and a random offset. A self-reposting clock then draws the selected item's adjusted time, and a
 * Timer refreshes every item's reading every ten seconds on the UI thread. The click handler, the
 * clock and the timer all share selShopIndex and the adapter's items. stop() halts both loops
 * through the stopped flag and the timer.
 */
package app.home

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import app.adapter.BannerViewHolder
import app.adapter.EntranceAdapter
import app.adapter.ItemClickListener
import app.api.ApiClient
import app.api.ApiUrls
import app.api.RequestParams
import app.bean.TimeResBean
import app.dialog.LoadingDialogHelper
import app.splash.AdShower
import app.support.Analytics
import app.support.Logger
import app.support.SchemaNavigator
import app.support.SpHelper
import app.ui.binding.HomeBinding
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
import com.quasalin.util.JiaozhunUtil
import kotlin.math.abs
import kotlin.random.Random
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class HomeModel : BaseModel() {
    private var activity: HomeActivity? = null
    private var binding: HomeBinding? = null

    /**
     * The activity must not be null: the !! on the inflate call sits outside the try, so a null
     * throws out of attach instead of being logged.
     */
    fun attach(activity: HomeActivity?, parent: ViewGroup?): HomeModel {
        this.activity = activity
        this.binding = HomeBinding.inflate(activity!!.layoutInflater)
        // Exposes the inflated root through the inherited view property, so the caller gets it
        // from the returned model.
        super.view = this.binding?.root

        try {
            if (this.activity != null) {
                loadData()
            }
        } catch (e: Exception) {
            Log.e("VALSARELDebug", "HomeModel e=$e")
        }
        return this
    }

    private fun loadData() {
        // Only onEntranceLoaded dismisses this dialog, so it stays up until the entrance response
        // arrives, whatever the banner request does.
        LoadingDialogHelper.showLoading(activity)
        // Both requests share one signed params object, and their callbacks may arrive in either
        // order.
        val params = RequestParams().buildSignedJson()
        ApiClient().requestAsync(
            ApiUrls.getHomeTimeListUrl,
            params
        ) { str -> onEntranceLoaded(str) }
        ApiClient().requestAsync(
            ApiUrls.getTopicBannerListUrl,
            params
        ) { str -> onBannerLoaded(str) }
    }

    private fun onBannerLoaded(str: String?) {
        try {
            // A null body makes Gson return null, which fails the non-null type check; that
            // failure and malformed JSON both land in the catch and leave the banner untouched.
            val list: ArrayList<HomeBanBean> = Gson().fromJson(
                str,
                object : TypeToken<ArrayList<HomeBanBean>>() {
                }.type
            )
            setBanners(list)
        } catch (e: Exception) {
            Logger.error("首页报错：$e")
        }
    }

    private fun onEntranceLoaded(str: String?) {
        // Dismissed before parsing so the dialog closes even when the body is bad.
        LoadingDialogHelper.dismissCurrent()
        try {
            val list: ArrayList<EntranceItem> = Gson().fromJson(
                str,
                object : TypeToken<ArrayList<EntranceItem>>() {
                }.type
            )
            // Must precede setupList, which builds the adapter from this list.
            setEntrances(list)
            setupList()
        } catch (e: Exception) {
            Logger.error("首页报错：$e")
        }
    }

    /**
     * Index into the entrance items, shared by the click handler, the clock and
     * updateSelectedView; assignRandomTimes and clicks change it.
     */
    private var selShopIndex = 0
    private var entrances: ArrayList<EntranceItem> = ArrayList<EntranceItem>()

    fun setEntrances(entrances: ArrayList<EntranceItem>) {
        this.entrances = entrances
    }

    private var adapter: EntranceAdapter? = null
    private var banner: ConvenientBanner<HomeBanBean>? = null

    fun stop() {
        // Ends the per-frame clock refresh and the timer's readings.
        this.stopped = true
        // The ?. skips the cancel when setupList never ran and no timer exists.
        timer?.cancel()
    }

    private var stopped = false
    private var timer: Timer? = null

    private fun setupList() {
        if (binding != null && binding!!.recyclerView != null) {
            binding!!.recyclerView!!.setLayoutManager(GridLayoutManager(activity, 3))
        }
        adapter = EntranceAdapter(activity!!, entrances)
        adapter!!.setItemClickListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                if (activity != null) {
                    this@HomeModel.setSelShopIndex(position)
                    updateSelectedView()

                    val intent = Intent(activity, SetingActivity::class.java)
                    val title = adapter!!.getItems().get(position).title
                    intent.putExtra(
                        "type",
                        title
                    )
                    intent.putExtra("isShowMs", isShowMs)
                    intent.putExtra("t2_t4", adapter!!.getItems().get(position).timeResBean.getOffset())
                    activity!!.startActivity(intent)

                    // 统计悬浮窗首页设置按钮点击
                    Analytics.track("suspension_stopwatch", mapOf("success" to title))
                }
            }
        })
        if (binding != null && binding!!.recyclerView != null) {
            binding!!.recyclerView!!.setAdapter(adapter)
        }

        // Must run before updateTimeText and updateSelectedView, since both read each item's
        // timeResBean.
        assignRandomTimes()
        // Read before the first clock frame so it uses the stored setting.
        readShowMs()
        updateTimeText()
        startTiming()
        val bannerLayout = activity?.findViewById<FrameLayout>(R.id.banner_layout)
        // An empty listener still makes the layout clickable, so taps on it are consumed here and
        // do nothing.
        bannerLayout?.setOnClickListener(
            View.OnClickListener { v -> })
        showHomeAd()
    }

    private var showMs = true

    /**
     * 读取设置中的毫秒开关状态
     */
    fun readShowMs() {
        // Defaults to true when nothing is stored; a later change in settings applies only when
        // this is called again.
        showMs = SpHelper.getInstance(this.activity).getBoolean("show_ms", true)
    }

    val isShowMs: Boolean
        /**
         * 获取当前毫秒开关状态
         *
         * @return true表示显示到毫秒，false表示只显示到秒
         */
        get() = showMs

    fun reset() {
    }

    /**
     * 24-hour pattern formatted in the device's default time zone.
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss")

    @SuppressLint("SimpleDateFormat")
    fun updateTimeText() {
        try {
            if (stopped) {
                return
            }
            // An index outside the item list throws here, which is caught and stops the clock.
            val resBean = adapter!!.getItems().get(selShopIndex).timeResBean
            val now = System.currentTimeMillis()
            val spend = now - resBean.getBaseTime()
            // baseTime is the local time minus the platform's, so this is the platform's time
            // plus the offset: with baseTime 1000 and offset 30, curTime is now - 970.
            val curTime = spend + resBean.getOffset()

            // With showMs true, curTime 1700000012345 gives the formatted HH:mm:ss followed by
            // ":345".
            if (showMs) {
                // 显示到毫秒
                binding!!.timeView.text = String.format(
                    "%s:%03d",
                    timeFormat.format(Date(curTime)),
                    curTime % 1000
                )
            } else {
                // 只显示到秒
                binding!!.timeView.text = timeFormat.format(Date(curTime))
            }

            // 下一帧继续刷新时间
            binding!!.timeView.post(Runnable {
                updateTimeText()
            })
        } catch (e: Exception) {
            Logger.error("首页时钟报错：$e")
        }
    }

    fun startTiming() {
        timer = Timer()
        // Runs on the Timer's own thread, so the blocking fetch stays off the UI thread; each
        // result is then handed back to the UI thread.
        timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                try {
                    val adapter = adapter!!
                    val size = adapter.getItems().size

                    for (i in 0 until size) {
                        // One fetch per item title, made in list order.
                        val timeResBean = JiaozhunUtil().fetchServerTime(
                            adapter.getItems().get(
                                i
                            ).title
                        )

                        // runOnUiThread from a background thread queues the posts in order, so
                        // when the last one runs all earlier items are already updated.
                        activity?.runOnUiThread(Runnable {
                            adapter.getItems().get(
                                i
                            ).timeResBean = timeResBean

                            // Only the last item's post refreshes the selected view and the grid,
                            // giving one refresh per batch.
                            if (i == adapter.getItems().size - 1) {
                                updateSelectedView()
                                adapter.notifyDataSetChanged()
                            }
                        })
                    }
                } catch (e: Exception) {
                }
            }
        }, 0, 10 * 1000L)
    }

    fun showHomeAd() {
        try {
            val config = ServerConfig.getInstance().getConfig(activity)
            var id = ""
            // Falls back to the empty id when the config or its ad section lacks home_in.
            if (config != null && config.ad != null && !TextUtils.isEmpty(config.ad.home_in)) {
                id = config.ad.home_in
            }
            AdShower(activity).setDelay(500).show(id)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Seeds every item before the first timer reading so the clock and the offset label have data
     * at once.
     */
    private fun assignRandomTimes() {
        val offsets = arrayListOf(30, 10, 29, 64, 50)
        val adapter = adapter
        val dataList = adapter!!.getItems()

        for (item in dataList) {
            // IntRange is inclusive, so index 0..4 picks one of the five offsets; for example, 3
            // gives 64.
            val random = IntRange(0, 4).random(Random.Default)
            // The local clock for each item until the timer's first reading: a diff of 0.
            val timeResBean = TimeResBean(System.currentTimeMillis(), 0, 0, true)
            item.timeResBean = timeResBean
            timeResBean.setOffset(offsets.get(random))
        }

        // Refreshes the grid so it shows the seeded offsets.
        adapter.notifyDataSetChanged()

        try {
            // With three entrances or more the third is selected, else the first stays.
            if (dataList.size >= 3) {
                selShopIndex = 2
            }
            // Runs even with fewer than three items, showing the first entrance.
            updateSelectedView()
        } catch (ignored: Exception) {
        }
    }


    fun setSelShopIndex(selShopIndex: Int) {
        this.selShopIndex = selShopIndex
    }

    /**
     * Reads entrances rather than the adapter's items; a bad index or missing binding is silently
     * ignored.
     */
    private fun updateSelectedView() {
        try {
            if (entrances.size > 0) {
                val entrance: EntranceItem = entrances.get(selShopIndex)
                binding!!.titleView.text = entrance.title
                binding!!.msView.text = entrance.timeResBean.getOffset().toString() + "ms"
                // Colors by magnitude: an offset of -30 gives color5A, 64 gives color5C and 250
                // gives color5Z.
                if (abs(entrance.timeResBean.getOffset()) < 50) {
                    binding!!.msView.setTextColor(activity!!.getColor(R.color.color5A))
                } else if (abs(entrance.timeResBean.getOffset()) < 200) {
                    binding!!.msView.setTextColor(activity!!.getColor(R.color.color5C))
                } else {
                    binding!!.msView.setTextColor(activity!!.getColor(R.color.color5Z))
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 释放Banner资源
     */
    fun releaseBanner() {
        // banner is only assigned when a non-empty list arrived, so otherwise nothing is turning.
        if (banner != null) {
            banner!!.stopTurning()
        }
        // 清理Banner布局
        if (binding != null && binding!!.bannerLayout != null) {
            // Removes the banner's child views, then hides the area so no blank space remains.
            binding!!.bannerLayout!!.removeAllViews()
        }
        if (binding != null && binding!!.bannerLayout != null) {
            binding!!.bannerLayout!!.setVisibility(View.GONE)
        }
    }


    /**
     * Each banner page inflates banner_layout and wraps it in a BannerViewHolder.
     */
    class BannerHolderFactory : CBViewHolderCreator<BannerViewHolder> {
        override fun getLayoutId(): Int {
            return R.layout.banner_layout
        }

        override fun createHolder(itemView: View): BannerViewHolder {
            return BannerViewHolder(itemView)
        }
    }

    private fun setBanners(bannerlist: ArrayList<HomeBanBean>) {
        try {
            // An empty list hides the banner area and leaves banner unassigned.
            if (bannerlist.isEmpty()) {
                if (binding != null && binding!!.bannerLayout != null) {
                    binding!!.bannerLayout!!.setVisibility(View.GONE)
                }
            } else {
                // A missing binding fails this cast and goes to the catch.
                banner = binding?.banner as ConvenientBanner<HomeBanBean>
                // Pages loop, a tap opens the tapped page's card_url, and pages advance every 2000
                // ms.
                banner!!.setPages(BannerHolderFactory(), bannerlist)
                    .setCanLoop(true)
                    .setOnItemClickListener { position: Int ->
                        SchemaNavigator.openLink(
                            activity,
                            bannerlist.get(position).card_url
                        )
                    }
                    .startTurning(2000)
            }
        } catch (e: Exception) {
            Logger.error("首页bannner报错： $e")
        }
    }
}
