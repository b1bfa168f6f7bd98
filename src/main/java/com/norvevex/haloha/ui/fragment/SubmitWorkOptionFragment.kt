/*
 * Shows two localized choices for submitting a work: a normal submission and a chain submission.
 * The normal choice opens the SUBMITWORK page. The chain choice first checks the signed-in user's
 * canSubmitChain and otherwise offers, in a dialog, to open the GET_HCION page. From onCreate to
 * onDestroy the fragment is registered on RxBus and finishes its host activity when a SUBMIT_WORK
 * event is posted, so the option screen closes after a submission completes.
 */
package com.norvevex.haloha.ui.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norvevex.haloha.R
import com.norvevex.haloha.application.manager.ShareDataManager
import com.norvevex.haloha.bean.RxBusPassenger
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseFragment
import com.norvevex.haloha.ui.widget.SVGTextView
import com.velrinix.engine.application.manager.ConfigurationManager

import gorden.rxbus2.RxBus
import gorden.rxbus2.Subscribe

class SubmitWorkOptionFragment : HLBaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_submitwork_option, container, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Labels are set here, before initEvent attaches listeners to the same two views.
        requireView().findViewById<SVGTextView>(R.id.tv_submit_chains).setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("chainWorks"))
        requireView().findViewById<SVGTextView>(R.id.tv_submit_work).setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("normalWork"))
        initEvent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.get().register(this)
    }

    @Subscribe
    fun onWorkSubmit(passenger: RxBusPassenger) {
        // Other passenger types are ignored; activity may be null once detached, and then nothing
        // happens.
        if (passenger.type == RxBusPassenger.RxBusType.SUBMIT_WORK) {
            activity?.finish()
        }
    }

    private fun initEvent() {
        requireView().findViewById<SVGTextView>(R.id.tv_submit_work).setOnClickListener {
            SecondActivity.actionStart(activity, SecondActivity.Page.SUBMITWORK)
        }
        requireView().findViewById<SVGTextView>(R.id.tv_submit_chains).setOnClickListener {
            // Eligibility is read from the shared user info on each click, not cached, so it
            // follows the current state.
            if (ShareDataManager.getDefault().userInfo.canSubmitChain()) {
                SecondActivity.actionStart(activity, SecondActivity.Page.SUBMITCHAIN_WORK)
            } else {
                // The dialog takes the confirm listener before its label and the cancel listener
                // before its own; confirming opens the coin page, and cancel only dismisses.
                showAlertDialog("作品上链需要1000哈币，马上获取。",
                        object : DialogInterface.OnClickListener {
                            override fun onClick(p0: DialogInterface?, p1: Int) {
                                SecondActivity.actionStart(activity, SecondActivity.Page.GET_HCION)
                            }
                        },
                        ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(p0: DialogInterface?, p1: Int) {
                            }
                        },
                        ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel"))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in onCreate, so no events reach the fragment after it is
        // destroyed.
        RxBus.get().unRegister(this)
    }
}
