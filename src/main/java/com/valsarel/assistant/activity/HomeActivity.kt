/*
 * Runs the bottom-tab home screen: three tab models each provide a view, and the selected one is
 * shown in a shared content frame. setupViews creates the models, appends each non-null one to
 * tabs, wires the tab clicks and shows tab 0. Tab clicks and the "toIndex" extra both go through
 * selectTab to refreshTabs, which swaps the frame's view and restyles all three tabs. EventBus
 * messages on the main thread pass refresh and banner calls to the models. A static instance
 * points at the live activity until onDestroy.
 */
package com.valsarel.assistant.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.api.ApiClient
import app.api.ApiUrls
import app.api.RequestParams
import app.base.BaseActivity
import app.dialog.ToastUtil
import com.valsarel.assistant.event.MessageEvent
import app.support.BusRegistry
import app.support.ClickThrottleListener
import app.support.JsonWrapper
import app.support.Logger
import app.support.TokenStore
import app.support.UserPrefs
import com.valsarel.assistant.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.LinkedList

class HomeActivity : BaseActivity() {
    /**
     * Holds home, course and mine in that order when all three attach; selectTab's index is used
     * as a position in this list.
     */
    lateinit var tabs:MutableList<app.home.BaseModel>;
    lateinit var contentFrame:FrameLayout
    lateinit var homeTab:LinearLayout
    lateinit var courseTab:LinearLayout
    lateinit var mineTab:LinearLayout
    var homeModel:app.home.HomeModel?=null;
    var courseModel:app.home.CourseListModel?=null;
    var mineModel:app.home.MineModel?=null;
    /**
     * Stays -1 until the first selectTab; onBackPressed reads it.
     */
    var selectedIndex:Int = -1;
    val handler = Handler(Looper.getMainLooper())

    override fun setupViews(savedInstanceState: Bundle?) {
        super.setupViews(savedInstanceState)
        setContentView(R.layout.ac_main_home)
        // Set here and cleared in onDestroy, so the static reference only points at this activity
        // while it is alive.
        HomeActivity.instance = this
        tabs = LinkedList()
        contentFrame = findViewById<FrameLayout>(R.id.content_frame)
        homeTab = findViewById<LinearLayout>(R.id.tab_home)
        courseTab = findViewById<LinearLayout>(R.id.tab_course)
        mineTab = findViewById<LinearLayout>(R.id.tab_mine)

        homeModel = app.home.HomeModel().attach(this, contentFrame)
        if (homeModel != null) tabs.add(homeModel!!)
        courseModel = app.home.CourseListModel().attach(this)
        if (courseModel != null) tabs.add(courseModel!!)
        mineModel = app.home.MineModel().attach(this, contentFrame)
        if (mineModel != null) tabs.add(mineModel!!)
        mineModel?.checkUpdate(false)
        bindTabClick(this, homeTab, 0)
        bindTabClick(this, courseTab, 1)
        bindTabClick(this, mineTab, 2)
        selectTab(0)
        fetchUserInfo()
        // This registers with BusRegistry, while EventBus registration happens separately in
        // onCreate.
        BusRegistry.instance.register(this)
    }

    /**
     * Does nothing without a stored token. The async response body goes to handleUserInfo, and any
     * exception thrown while building or sending the request is swallowed.
     */
    fun fetchUserInfo() {
        try {
            val token:String? = TokenStore.getInstance().getToken()
            if (token == null || token.isEmpty()) {
                return
            }
            val params = RequestParams().buildSignedJson()
            ApiClient().requestAsync(ApiUrls.getUserInfoUrl, params) { body -> handleUserInfo(this, body) }
        } catch (e: Exception) {
        }
    }

    fun selectTab(index: Int) {
        // Switching to the mine tab also refreshes that model's user info after its view is shown.
        if (index == 2) {
            refreshTabs(index)
            if (this.mineModel != null) this.mineModel?.refreshUserInfo()
        } else {
            refreshTabs(index)
        }
    }

    /**
     * Each tab layout is expected to hold an ImageView at child 0 and a TextView at child 1; the
     * casts below rely on that.
     */
    fun refreshTabs(index: Int) {
        // Clearing first keeps exactly one tab view in the frame, because a view cannot be added
        // while it still has a parent.
        contentFrame.removeAllViews()
        contentFrame.addView(tabs.get(index).view)
        selectedIndex = index

        // 首页tab 选中与未选中的样式
        val ivHome = homeTab.getChildAt(0) as ImageView
        ivHome.setImageResource(if (index == 0) R.mipmap.home_bottom_sel else R.mipmap.home_bottom_nor)
        val tvHome = homeTab.getChildAt(1) as TextView
        tvHome.text = "首页"
        (homeTab.getChildAt(1) as TextView).setTextColor(resources.getColor(if (index == 0) R.color.text_color_blue_1 else R.color.text_color_5))

        // 教程tab 选中与未选中的样式
        val ivCourse = courseTab.getChildAt(0) as ImageView
        ivCourse.setImageResource(if (index == 1) R.mipmap.course_bottom_sel else R.mipmap.course_bottom_nor)
        val tvCourse = courseTab.getChildAt(1) as TextView
        tvCourse.text = "教程"
        (courseTab.getChildAt(1) as TextView).setTextColor(resources.getColor(if (index == 1) R.color.text_color_blue_1 else R.color.text_color_5))

        // 我的tab 选中与未选中的样式
        val ivMine = mineTab.getChildAt(0) as ImageView
        ivMine.setImageResource(if (index == 2) R.mipmap.mine_bottom_sel else R.mipmap.mine_bottom_nor)
        val tvMine = mineTab.getChildAt(1) as TextView
        tvMine.text = "我的"
        (mineTab!!.getChildAt(1) as TextView).setTextColor(resources.getColor(if (index == 2) R.color.text_color_blue_1 else R.color.text_color_5))
    }

    override fun onBackPressed() {
        // Back presses are ignored while the course tab (index 1) is selected.
        if (selectedIndex == 1) {
            // 教程tab 下屏蔽返回键
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        HomeActivity.instance = null
        EventBus.getDefault().unregister(this)
        // Passing null removes every pending callback and message on the main-thread handler.
        handler.removeCallbacksAndMessages(null)
        homeModel?.stop()
        homeModel?.reset()
        super.onDestroy()
    }

    /**
     * Delivered on the main thread, so the model calls can update views directly. Any exception
     * they throw is swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBus(msg: MessageEvent) {
        try {
            // After a payment, mine refetches user info with true, and all three models clear
            // their banners.
            if (msg.type == "pay_suc") {
                // 支付成功回来，刷新用户信息
                if (mineModel != null) mineModel?.fetchUserInfo(true)
                if (homeModel != null) homeModel?.releaseBanner()
                if (courseModel != null) courseModel?.clearBanner()
                if (mineModel != null) mineModel?.clearBanner()
            }
            if (msg.type == "unregist") {
                if (mineModel != null) mineModel?.refreshUserInfo()
            }
            if (msg.type == "show_ms") {
                if (homeModel != null) homeModel?.readShowMs()
            }
        } catch (e: Exception) {
        }

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A missing extra yields -1, which leaves the current tab; any value from 0 up goes to
        // selectTab.
        val toIndex = intent.getIntExtra("toIndex", -1)
        if (toIndex > -1) {
            selectTab(toIndex)
        }
    }

    companion object {

        @SuppressLint("StaticFieldLeak")
        var instance: HomeActivity? = null
        /**
         * A null view is left without a listener. Clicks pass through ClickThrottleListener's
         * onSingleClick before selecting the tab.
         */
        private fun bindTabClick(activity: HomeActivity, view: View?, index: Int) {
            val logic = object : ClickThrottleListener() {
                public override fun onSingleClick(v: android.view.View) {
                    activity.selectTab(index)
                }
            }
            if (view != null) view.setOnClickListener(logic)
        }

        private fun handleUserInfo(activity: HomeActivity, body: String) {
            Logger.debug("用户信息：" + body)
            // The raw body is saved first, and userBean is then read back from UserPrefs, so the
            // check below sees the fresh data.
            UserPrefs.getInstance().saveUserJson(JsonWrapper(body).json)

            val userBean = UserPrefs.getInstance().userBean
            if (userBean != null) {
                // vip_end_time is in seconds and is scaled to milliseconds. For example,
                // 1,700,000,000 becomes 1,700,000,000,000 ms, and the toast shows once the clock
                // passes that for a level-2 user.
                if (userBean.user_level == 2 && System.currentTimeMillis() > userBean.vip_end_time * 1000) {
                    ToastUtil.showToast(activity, "您的会员已经过期")
                }
            }
        }
    }
}
