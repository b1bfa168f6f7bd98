/*
 * Shows the community tab: a header of shop, coin-purchase and ranking shortcuts sits above a
 * paged list of users, and coin purchases are paid through WeChat Pay or Alipay. The presenter
 * made by onLoadPresenter supplies the data and calls back into the response overloads. These fill
 * the user list page by page, update one row after a follow change, show the first good, or start
 * payment for a submitted order. onClick records the tapped user in clickInfo and the follow
 * target in followInfo, so the follow response can find its row. Because the header is the
 * adapter's first item, every user index is one lower than its adapter position.
 */
package com.norvevex.haloha.ui.fragment

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.widget.SwipeRefreshLayout
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.chad.library.adapter.base.BaseQuickAdapter
import com.facebook.drawee.view.SimpleDraweeView
import com.norvevex.haloha.R
import com.norvevex.haloha.adapter.UserAdapter
import com.norvevex.haloha.application.manager.DeviceManager
import com.norvevex.haloha.application.manager.DisplayManager
import com.norvevex.haloha.application.manager.ShareDataManager
import com.norvevex.haloha.bean.Good
import com.norvevex.haloha.bean.OrderInfo
import com.norvevex.haloha.bean.UserInfo
import com.norvevex.haloha.composite.HeaderRecyclerView
import com.norvevex.haloha.pay.PayResult
import com.norvevex.haloha.presenter.CommunityPresenter
import com.norvevex.haloha.presenter.HLView
import com.norvevex.haloha.response.GoodListResponse
import com.norvevex.haloha.response.OrderInfoResponse
import com.norvevex.haloha.response.UserInfoListResponse
import com.norvevex.haloha.response.UserInfoResponse
import com.norvevex.haloha.ui.activity.GoodDetailActivity
import com.norvevex.haloha.ui.activity.PersonDetailActivity
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.activity.StudioActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import com.norvevex.haloha.utils.BitmapUtil
import com.norvevex.haloha.utils.SimpleDialogUtils
import com.velrinix.engine.application.manager.ConfigurationManager
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * A simple [Fragment] subclass.
 */
class CommunityFragment() : HLBaseMVPFragment<CommunityPresenter>(), HLView, View.OnClickListener,
    BaseQuickAdapter.RequestLoadMoreListener {

    private lateinit var tvGoodName: TextView
    private lateinit var ivGood: SimpleDraweeView
    private lateinit var tvGoodPrice: TextView
    /**
     * Holds the user rows below the header view; it is assigned in initViews and filled by
     * response(UserInfoListResponse).
     */
    private lateinit var friendsAdapter: UserAdapter
    /**
     * WeChat API handle, created in onCreate before any view exists; payWithWechat sends its pay
     * requests through it.
     */
    private lateinit var api: IWXAPI
    private var clickInfo: UserInfo? = null
    /**
     * Last user a follow or unfollow request was sent for. It stays set after the response, and a
     * later request simply overwrites it.
     */
    private var followInfo: UserInfo? = null
    /**
     * First good from the latest good list. The header's good item opens it, and it stays null
     * until a non-empty list arrives.
     */
    private var good: Good? = null
    /**
     * Subscription of the running Alipay call, kept so onDestroy can dispose it and the result
     * callback does not reach a destroyed fragment.
     */
    private var payDisposable: Disposable? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(activity, "WECHAT_APP_ID")
    }

    override fun onDestroy() {
        // Dispose runs before super so the pending Alipay result is dropped before the fragment is
        // torn down.
        payDisposable?.dispose()
        super.onDestroy()
    }

    override fun onLoadMoreRequested() {
        // The next page comes back through response(UserInfoListResponse), where isFirstPage() is
        // false, so it is appended rather than replacing the list.
        getPresenter().getNextPage()

    }

    override fun onClick(v: View?) {
        // The tapped row's user is stored in clickInfo, and the user sent a follow/unfollow
        // request is kept in followInfo so the later response can find that same row.
        clickInfo = v?.getTag(R.id.tag_item) as UserInfo
        when (v?.id) {
            R.id.rl_item_user -> {
                val intent = Intent(activity, PersonDetailActivity::class.java)
                intent.putExtra("nl.key.parcelable", clickInfo as Parcelable)
                startActivity(intent)
            }
            R.id.tv_follow -> {
                // A user already followed or a friend needs a confirmation before unfollowing. In
                // showAlertDialog, the listener passed before the "hl.ui.ok" label sends the
                // unfollow, while the one before "hl.ui.cancel" does nothing.
                if (clickInfo!!.isFriend() || clickInfo!!.isFollowing()) {
                    showAlertDialog(
                        ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.notice"), ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.unfollow"),
                        object :
                            DialogInterface.OnClickListener {
                            override fun onClick(p0: DialogInterface?, p1: Int) {
                                // followInfo is set only on confirmation, so cancelling leaves the
                                // earlier target in place.
                                followInfo = clickInfo
                                getPresenter().unFollow(followInfo)
                            }
                        },  ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"), object :
                            DialogInterface.OnClickListener {
                            override fun onClick(p0: DialogInterface?, p1: Int) {

                            }
                        },  ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel")
                    )
                } else {
                    followInfo = clickInfo
                    getPresenter().follow(followInfo)
                }
            }

            R.id.iv_studio -> {
                if (clickInfo != null) {
                    StudioActivity.actionStart(activity, clickInfo!!)
                }
            }
        }
    }

    override fun onError(volleyErrorLocaleMsg: String?) {
        // Shows the localized error text as a message and leaves the refresh spinner as it is.
        showMessage(volleyErrorLocaleMsg)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_community, container, false)
    }

    override fun onLoadPresenter(): CommunityPresenter {
        return CommunityPresenter()
    }

    override fun initViews(view: View?, savedInstanceState: Bundle?) {


        // Inflated with rv_list as the parent only to get its layout params (attachToRoot is
        // false). The view is then attached as the adapter header, which shifts user positions by
        // one.
        val headerView =
            LayoutInflater.from(activity).inflate(
                R.layout.header_community,
                requireView().findViewById(R.id.rv_list),
                false
            )

        friendsAdapter = UserAdapter(null)
        friendsAdapter.setCommunity(true)
        requireView().findViewById<HeaderRecyclerView>(R.id.rv_list).adapter = friendsAdapter
        // The adapter calls onLoadMoreRequested on this fragment when the list is scrolled near
        // its end.
        friendsAdapter.setOnLoadMoreListener(this, requireView().findViewById(R.id.rv_list))
        friendsAdapter.setOnItemClickListener(this)
        friendsAdapter.addHeaderView(headerView)
        val tvCharge1: TextView = headerView.findViewById(R.id.tv_hb_99)
        val tvCharge2: TextView = headerView.findViewById(R.id.tv_hb_999)
        val tvLabelHb99: TextView = headerView.findViewById(R.id.tv_label_hb_99)
        val tvLabelHb999: TextView = headerView.findViewById(R.id.tv_label_hb_999)
        val tvLabel99: TextView = headerView.findViewById(R.id.tv_99)
        val tvLabel999: TextView = headerView.findViewById(R.id.tv_999)
        val tvBuyHb99: TextView = headerView.findViewById(R.id.tv_btn_buy_hb_99)
        val tvBuyHb999: TextView = headerView.findViewById(R.id.tv_btn_buy_hb_999)
        val tvLabelRank: TextView = headerView.findViewById(R.id.tv_label_rank)
        val tvLabelCommunity: TextView = headerView.findViewById(R.id.tv_label_community)
        val tvLabelWealth: TextView = headerView.findViewById(R.id.tv_label_wealth)
        val tvLabelBuyMore: TextView = headerView.findViewById(R.id.tv_label_buyMore)


        val rlGoodItem: TextView = headerView.findViewById(R.id.tv_label_exchange)
        rlGoodItem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                SecondActivity.actionStart(
                    activity,
                    SecondActivity.Page.EXCHANGE_PRESENT
                )
            }
        })

        var mWealthRank: TextView = headerView.findViewById(R.id.tv_rank_guard)
        var mAuthorRank: TextView = headerView.findViewById(R.id.tv_rank_author)
        var mWorkRank: TextView = headerView.findViewById(R.id.tv_rank_work)


        val mWealthRankTitle: TextView = headerView.findViewById(R.id.tv_rank_guard_wealth)
        val mAuthorRankTitle: TextView = headerView.findViewById(R.id.tv_rank_author_wealth)
        val mWorkRankTitle: TextView = headerView.findViewById(R.id.tv_rank_work_wealth)

        // All three rank header titles show the same "wealthRankList" text, while the rank names
        // below them differ.
        mWealthRankTitle.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("wealthRankList"))
        mAuthorRankTitle.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("wealthRankList"))
        mWorkRankTitle.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("wealthRankList"))



        val tvTitle: TextView = headerView.findViewById(R.id.tv_title)
        tvTitle.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("group"));


        tvLabelBuyMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                SecondActivity.actionStart(
                    activity,
                    SecondActivity.Page.RECHANGE
                )
            }
        })



        tvBuyHb99.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The positive choice passes "1" as the third submitOrder argument and the
                // negative choice passes "2". onResponse treats a payChannel of "1" as WeChat and
                // any other value as Alipay.
                SimpleDialogUtils.showPayDialog(activity, object : SimpleDialogUtils.OnChooseListener {
                    override fun onPositiveClick() {
                        // Both buy buttons use fixed pairs: "1000" with "9.9" here, and "10000"
                        // with "98.0" below. The same numbers also appear in the header labels
                        // built later in this method.
                        getPresenter().submitOrder("1000", "9.9", "1")

                    }

                    override fun onNagativeClick() {
                        getPresenter().submitOrder("1000", "9.9", "2")
                    }

                })

            }

        })
        tvBuyHb999.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                SimpleDialogUtils.showPayDialog(activity, object : SimpleDialogUtils.OnChooseListener {
                    override fun onPositiveClick() {
                        getPresenter().submitOrder("10000", "98.0", "1")
                    }

                    override fun onNagativeClick() {
                        getPresenter().submitOrder("10000", "98.0", "2")
                    }

                })

            }

        })


        mWealthRank.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("guarderRankList"))
        mAuthorRank.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("authorRankList"))
        mWorkRank.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("workWealthRankList"))


        val mWealthRankAll: View = headerView.findViewById(R.id.rl_rank_guard)
        mWealthRankAll.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                val bundle = Bundle()
                // Only the guard rank entry passes a bundle, and its "type" is "guarder". The
                // author rank passes the current user's info, and the work rank passes nothing.
                bundle.putString("type", "guarder")
                SecondActivity.actionStart(
                    activity,
                    SecondActivity.Page.GUARD_RANK_LIST,
                    bundle
                )
            }
        })


        val mWorkRankAll: View = headerView.findViewById(R.id.rl_rank_work)
        mWorkRankAll.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                SecondActivity.actionStart(
                    activity,
                    SecondActivity.Page.GUARD_WORK_RANK_LIST
                )
            }
        })

        val mAuthorRankAll: View = headerView.findViewById(R.id.rl_rank_author)
        mAuthorRankAll.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                SecondActivity.actionStart(
                    activity, SecondActivity.Page.COINS_RANK_PAGE,
                    ShareDataManager.getDefault().userInfo
                )
            }

        })

        tvGoodName = headerView.findViewById(R.id.tv_good_name)
        ivGood = headerView.findViewById(R.id.sdv_good)
        tvGoodPrice = headerView.findViewById(R.id.tv_good_price)
        val rlGoodItem1: View = headerView.findViewById(R.id.rl_item_good)
        rlGoodItem1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                GoodDetailActivity.actionStart(activity, good)
            }
        })
        tvLabelBuyMore.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("buyMore"))
        tvLabelWealth.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("buyHB"))
        tvLabelRank.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("wealthRankList"))
        tvLabelCommunity.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("community"))

        tvCharge1.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("Recharge"))
        tvCharge2.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("Recharge"))

        val hl_ui_hcoin = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.hcoin")

        val rmb_unit = ConfigurationManager.NLConfigurations.NLLocalization.getString("rmb_unit")
        val rmb_unit_CN = ConfigurationManager.NLConfigurations.NLLocalization.getString("rmb_unit_CN")

        // The count goes through %d and the localized coin unit is appended directly to the
        // pattern. For example, 1000 becomes "1000" followed by that unit.
        val hl_ui_hcoin_1000: String = String.format("%d$hl_ui_hcoin", 1000)
        tvLabelHb99.setText(hl_ui_hcoin_1000)
        val hl_ui_hcoin_10000: String = String.format("%d$hl_ui_hcoin", 10000)
        tvLabelHb999.setText(hl_ui_hcoin_10000)


        // The label is the currency unit, the price text and the second unit string, joined in
        // that order. getChargeText then resizes the last character.
        val rmb_1 = String.format("$rmb_unit%s$rmb_unit_CN", "9.9")
        tvLabel99.setText(getChargeText(rmb_1))

        val rmb_2 = String.format("$rmb_unit%s$rmb_unit_CN", "98.0")
        tvLabel999.setText(getChargeText(rmb_2))

        tvBuyHb99.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("buyNow"))
        tvBuyHb999.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("buyNow"))

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener {
            // The spinner is cleared by response(UserInfoListResponse) or by onConnectError.
            getPresenter().refresh()
        }
    }

    /**
     * Builds the price label with only its final character sized to 14dp. The span runs from
     * length-1 to length, so for a 5-character text it covers index 4 to 5. The text must not be
     * empty.
     */
    private fun getChargeText(text: String): SpannableString {
        val spannableString = SpannableString(text)
        val absoluteSizeSpan =
            AbsoluteSizeSpan(DeviceManager.getDefault().dip2px(14f))
        spannableString.setSpan(
            absoluteSizeSpan,
            text.length - 1,
            text.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }


    override fun onConnectError(message: String) {
        // A connection error only stops the refresh spinner. It shows no message and leaves the
        // load-more footer as it is.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false


    }

    override fun response(response: UserInfoListResponse) {

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false

        // A first page replaces all rows, for example after a pull-to-refresh, while later pages
        // are appended after the existing ones.
        if (response.isFirstPage()) {
            friendsAdapter.setNewData(response.data)
        } else {
            friendsAdapter.addData(response.data)
        }

        // loadMoreComplete resets the footer first so another page can be requested. On the last
        // page, loadMoreEnd(true) then overrides that and stops further load-more requests.
        friendsAdapter.loadMoreComplete()

        if (response.isLastPage()) {
            friendsAdapter.loadMoreEnd(true)
        }
    }

    override fun response(userInfoResponse: UserInfoResponse?) {
        // The row is found by indexOf on the adapter data, which compares with equals. If the
        // followed user is no longer in the list, nothing changes.
        val target = followInfo
        if (target != null) {
            if (friendsAdapter.data?.indexOf(target)!! >= 0) {
                friendsAdapter.data?.indexOf(target)?.apply {
                    // Writes the new following flag into the same UserInfo object held by the
                    // adapter, then redraws that row. For example, data index 2 is adapter
                    // position 3.
                    target.setFollowing(userInfoResponse?.data?.following!!)
                    // +1 skips the header view
                    friendsAdapter.notifyItemChanged(this + 1)
                }
            }
        }
    }

    override fun onResponse(response: OrderInfoResponse?, payChannel: String?) {
        // Channel "1" sends the whole OrderInfo to WeChat. Any other channel, including null,
        // sends only its order_info string to Alipay.
        val isWechat: Boolean = TextUtils.equals("1", payChannel)
        if (isWechat) {
            payWithWechat(response?.data)
        } else {
            payWithAlipay(response?.data?.order_info)
        }

    }

    override fun response(goodListResponse: GoodListResponse?) {
        // Only the first good is shown. If the list is null or empty, the header keeps its earlier
        // values and good keeps its earlier value.
        val goodList = goodListResponse?.data as MutableList<Good>?
        if (goodList != null && goodList.size > 0) {
            good = goodList[0]
            BitmapUtil.loadImage(
                ivGood,
                goodList[0].getFirstImage(),
                DisplayManager.getInstance().randomColor
            )
            tvGoodName.text = goodList[0].title

            // The price goes through %d with the suffix "HB", so 500 becomes "500HB".
            tvGoodPrice.text = String.format("%dHB", goodList[0].price)
        }

    }

    private fun payWithAlipay(orderInfo: String?) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on the io scheduler. The
        // result map is handled on the main thread, where showMessage can touch the UI.
        payDisposable = Observable.create(ObservableOnSubscribe<Map<String, String>> { e ->
            // 传入订单信息
            val map: Map<String, String> = PayTask(activity).payV2(orderInfo, true)
            e.onNext(map)
        }).subscribeOn(Schedulers.io())    //什么时候加载
            .observeOn(AndroidSchedulers.mainThread()) //什么时候显示
            .subscribe({ stringStringMap -> // 处理支付结果
                val result = PayResult(stringStringMap)
                result.result
                val status = result.resultStatus
                // Only the status "9000" shows the success message. Any other status, and any
                // error in the stream, shows the failure message.
                if (TextUtils.equals(status, "9000")) {
                    showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("payedSuccess"))
                } else {
                    showMessage( ConfigurationManager.NLConfigurations.NLLocalization.getString("payedFailed"))
                }
            }, {
                showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("payedFailed"))
            })
    }

    private fun payWithWechat(orderInfo: OrderInfo?) {
        // Copies each signed order field into the WeChat pay request unchanged. If orderInfo is
        // null, every field is null.
        val payReq: PayReq = PayReq()
        payReq.appId = orderInfo?.appid
        payReq.partnerId = orderInfo?.partnerid
        payReq.prepayId = orderInfo?.prepayid
        payReq.packageValue = orderInfo?.packageX
        payReq.nonceStr = orderInfo?.noncestr
        payReq.timeStamp = orderInfo?.timestamp
        payReq.sign = orderInfo?.sign
        // Hands the request to WeChat and returns at once. This method neither waits for the
        // payment outcome nor reads it.
        api.sendReq(payReq)
    }

}
