/*
 * Builds a course-list screen. attach inflates the binding and calls setupViews, which wires
 * pull-to-refresh and an end-of-list scroll listener to loadCourses, installs the adapter, starts
 * the first load and loads a banner ad. loadCourses sends a signed request. On success it either
 * appends a page to dataList or swaps in a fresh list with a new adapter, then sets page to the
 * list size for the next request. Taps on rows go through itemClickListener, which opens another
 * app, the in-app video player or a web page depending on the item.
 */
package app.home

import app.adapter.CourseListAdapter
import app.adapter.ItemClickListener
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiClient
import app.api.ApiUrls
import app.dialog.LoadingDialogHelper
import app.splash.BannerAdLoader
import app.support.SchemaNavigator
import app.ui.binding.CourseListBinding
import com.google.gson.Gson
import com.valsarel.assistant.R
import com.valsarel.assistant.activity.VideoActivity
import com.valsarel.assistant.bean.CourseListBean
import com.valsarel.assistant.bean.ServerConfig

class CourseListModel : BaseModel() {
    /**
     * Set only through attach and null until then; every use below goes through a safe call or is
     * passed on to a helper.
     */
    var activity: Activity? = null
        private set
    var binding: CourseListBinding? = null
    // Offset sent as "limit" when loading more
    private var page = 0
    /**
     * True from the start of loadCourses until either callback runs. Only the scroll listener
     * reads it, so a pull-to-refresh can still start a load while another is running.
     */
    private var loading = false
    var adapter: CourseListAdapter? = null
    /**
     * Shared by reference with the adapter and the click listener. A full reload replaces this
     * field with the response list, so the adapter is rebuilt there to index the same list.
     */
    var dataList = java.util.ArrayList<CourseListBean.CourseItemBean>()

    val itemClickListener = object : ItemClickListener {
        override fun onItemClick(position: Int) {
            // Any exception, such as a position no longer in dataList after a reload, is
            // swallowed, so the tap does nothing.
            try {
                val item = dataList[position]
                // When the installed-app check passes, external-link items open their scheme URL
                // in that app; otherwise the plain video URL opens in a web page.
                if (item.is_ext_link == 1) {
                    if (SchemaNavigator.isShoppingAppInstalled(activity, "抖音")) {
                        activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.video_scheme_url)))
                    } else {
                        SchemaNavigator.openWebPage(activity, item.video_url, "新手教程", null)
                    }
                } else if (item.is_video == 1) {
                    // The same URL is passed twice, as a string under "url" and as a Uri under
                    // "url1".
                    val intent = Intent(activity, VideoActivity::class.java)
                    intent.putExtra("url", item.video_url)
                    intent.putExtra("url1", Uri.parse(item.video_url))
                    activity?.startActivity(intent)
                } else {
                    SchemaNavigator.openWebPage(activity, item.video_url, "新手教程", null)
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Returns this for chaining. With a null activity no view is built, but setupViews still runs;
     * its binding-based steps become no-ops while the first request is still sent.
     */
    fun attach(activity: Activity?): CourseListModel {
        this.activity = activity
        try {
            activity?.let {
                binding = CourseListBinding.inflate(it.layoutInflater)
                view = binding?.root
            }
            setupViews()
        } catch (e: Exception) {
            Log.e("VALSARELDebug", "HomeModel e=$e")
        }
        return this
    }

    fun setupViews() {
        // Passing the same colour four times keeps the refresh spinner one colour through its
        // whole cycle.
        binding?.refreshLayout?.setColorSchemeResources(
            R.color.tab_selected, R.color.tab_selected, R.color.tab_selected, R.color.tab_selected
        )
        binding?.refreshLayout?.setOnRefreshListener { loadCourses(false) }
        binding?.recyclerView?.itemAnimator = DefaultItemAnimator()
        binding?.recyclerView?.layoutManager = LinearLayoutManager(binding?.recyclerView?.context, LinearLayoutManager.VERTICAL, false)
        // Scrolled down to the end of the list, the next page loads, unless a load is running.
        binding?.recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // dy > 0 limits this to downward scrolls, and canScrollVertically(1) returning
                // false means the bottom of the list has been reached.
                if (dy > 0 && !loading && !recyclerView.canScrollVertically(1)) loadCourses(true)
            }
        })
        // Built with type 0 here; full reloads rebuild it with type 1.
        adapter = CourseListAdapter(0, activity, dataList, itemClickListener)
        binding?.recyclerView?.adapter = adapter
        loadCourses(false)
        loadTutorialAd()
    }

    fun loadTutorialAd() {
        try {
            val config = ServerConfig.getInstance().getConfig(activity)
            var ad = ""
            if (config != null && config.ad != null && !TextUtils.isEmpty(config.ad.user_tutorial)) {
                ad = config.ad.user_tutorial
            }
            // When the config has no tutorial ad slot, an empty id is passed. The ad is loaded
            // into adContainer with a 1000 ms delay.
            BannerAdLoader(activity).setDelay(1000L).load(binding?.adContainer, ad)
        } catch (_: Exception) {
        }
    }

    fun loadCourses(isLoadMore: Boolean) {
        LoadingDialogHelper.showLoading(activity)
        loading = true
        val params = app.api.RequestParams()
            .put("limit", if (isLoadMore) "" + page else "0")
            .put("pageSize", "20")
        val requestParams = params.buildSignedJson()
        ApiClient().requestAsyncWithError(
            ApiUrls.getUserTutorialUrl, requestParams,
            { response ->
                LoadingDialogHelper.dismissCurrent()
                loading = false
                val bean = Gson().fromJson(response, CourseListBean::class.java)
                // A success without a list (an empty result) is a page with no items.
                val items = bean?.data ?: ArrayList()
                if (isLoadMore) {
                    dataList.addAll(items)
                    binding?.recyclerView?.adapter?.notifyDataSetChanged()
                } else {
                    // On a full reload the old list is emptied and the field is pointed at the
                    // response list. A new adapter on that list replaces the old one instead of
                    // being notified.
                    dataList.clear()
                    dataList = items
                    adapter = CourseListAdapter(1, activity, dataList, itemClickListener)
                    binding?.recyclerView?.adapter = adapter
                }
                // After a refresh of 20 items, page is 20; appending 15 more makes it 35, which is
                // the offset for the next load-more.
                page = dataList.size
                binding?.refreshLayout?.isRefreshing = false
            },
            {
                // On failure, page and dataList keep their values, so the next scroll to the
                // bottom retries the same offset.
                LoadingDialogHelper.dismissCurrent()
                loading = false
                binding?.refreshLayout?.isRefreshing = false
                Toast.makeText(activity, "获取教程失败", Toast.LENGTH_SHORT).show()
            }
        )
    }

    /**
     * Empties and hides the banner container.
     */
    fun clearBanner() {
        binding?.adContainer?.removeAllViews()
        binding?.adContainer?.visibility = View.GONE
    }
}
