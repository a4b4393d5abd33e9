/*
 * Shows a switch for personalized recommendations and sets its starting state from the user stored
 * in UserPrefs. Each click sends the new state to the server. A successful reply writes the state
 * back into the stored user, and a failed reply flips the switch back. The user is loaded in
 * onViewCreated before any click can reach updateRecommend, so the success handler updates that
 * same object.
 */
package com.valsarel.assistant.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import app.api.ApiClient
import app.api.ApiUrls
import app.api.RequestParams
import com.valsarel.assistant.R
import com.valsarel.assistant.bean.UserBean
import databinding.PersonTuiJianBinding
import app.dialog.LoadingDialogHelper
import app.pages.BindingFragment
import app.support.UserPrefs
import support.singleClick

class PersonTuiJianFragment : BindingFragment<PersonTuiJianBinding>() {

    var user: UserBean? = null

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): PersonTuiJianBinding {
        val binding = PersonTuiJianBinding.inflate(inflater, container, false)
        binding.setFragment(this)
        return binding
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val fragmentTitle = binding.root.findViewById<TextView>(R.id.fragment_title)
        fragmentTitle.text = "个性化推荐"
        val back = binding.root.findViewById<View>(R.id.bar_back)
        back.singleClick {
            finishActivity()
        }

        user = UserPrefs.getInstance().getUserBean()

        // Only an is_recommend of 1 turns the switch on; 2, any other value or a null user leaves
        // it off.
        binding.switchRecommend.isChecked = user?.is_recommend == 1

        // 设置开关变化监听器
        binding.switchRecommend.setOnCheckedChangeListener(CheckedChangeListener())

        // 点击开关时更新推荐设置
        binding.switchRecommend.setOnClickListener {
            updateRecommend()
        }
    }

    /**
     * This listener is set on the switch, but its body is empty, so state changes are acted on
     * only through the click listener.
     */
    class CheckedChangeListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        }
    }

    fun updateRecommend() {
        // The click listener runs after the switch has toggled, so this is the state the user just
        // chose.
        val isChecked = binding.switchRecommend.isChecked

        LoadingDialogHelper.showLoading(activity)

        // Checked maps to "1" and unchecked to "2", the same codes stored in is_recommend.
        val status = if (isChecked) "1" else "2"
        val params = RequestParams()
            .put("status", status)
        val json = params.buildSignedJson()

        ApiClient().requestAsyncWithError(
            ApiUrls.editRecommendUrl,
            json,
            { onUpdateSuccess(isChecked, it) },
            { onUpdateFailed(isChecked, it) }
        )
    }

    private fun onUpdateSuccess(isChecked: Boolean, result: String) {
        LoadingDialogHelper.dismissCurrent()
        // When user is null the assignment is skipped and null is passed to saveUserBean.
        user?.is_recommend = if (isChecked) 1 else 2
        UserPrefs.getInstance().saveUserBean(user)
    }

    private fun onUpdateFailed(isChecked: Boolean, error: String) {
        LoadingDialogHelper.dismissCurrent()
        // Revert switch to previous state
        binding.switchRecommend.isChecked = !isChecked
    }
}
