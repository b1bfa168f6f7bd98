/*
 * Confirms a successful studio application and moves the user on to fill in the studio's details.
 * onCreate reads the studio data from the arguments, onViewCreated sets the localized texts, and
 * onActivityCreated sets the activity title. The button forwards the same data to the studio info
 * page and finishes the host activity.
 */
package com.norvevex.haloha.ui.fragment

import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norvevex.haloha.R
import com.norvevex.haloha.bean.AuthorityInfo
import com.norvevex.haloha.bean.StudioInfo
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseFragment
import com.velrinix.engine.application.manager.ConfigurationManager

/**
 * 申请工作室成功页面
 */
class StudioApplySuccessFragment : HLBaseFragment() {
    /**
     * Holds the studio data read from the arguments; in the apply flow its haloha_id has already
     * been filled in before this page opens.
     */
    private var authorityInfo: StudioInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        authorityInfo = arguments?.getParcelable("nl.key.parcelable")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_apply_studio_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatButton>(R.id.btn_fill_info).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("fulfillStudioInfo")
        requireView().findViewById<TextView>(R.id.tv_success).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("applySuccess")
        requireView().findViewById<TextView>(R.id.tv_welcome).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("welcomeStudio")
        requireView().findViewById<TextView>(R.id.tv_des).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("setupStudioDes")
        // Forwards the received data unchanged and finishes the activity, so Back skips this
        // confirmation page.
        requireView().findViewById<AppCompatButton>(R.id.btn_fill_info).setOnClickListener {
            SecondActivity.actionStart(activity, SecondActivity.Page.STUDIO_INFO, authorityInfo)
            activity?.finish()
        }
    }

    /**
     * Sets the title here, where the host activity exists, rather than in onCreate.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.title = ConfigurationManager.NLConfigurations.NLLocalization.getString("applySuccess")
    }

    companion object {
        /**
         * Stores the argument under the key that onCreate reads back.
         */
        fun getInstance(authorityInfo: AuthorityInfo?): StudioApplySuccessFragment {
            val bundle = Bundle()
            bundle.putParcelable("nl.key.parcelable", authorityInfo)
            val fragment = StudioApplySuccessFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
