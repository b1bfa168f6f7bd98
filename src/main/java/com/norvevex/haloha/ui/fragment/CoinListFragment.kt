/*
 * Shows a paged coin leaderboard. The first three entries of the first page fill a podium header,
 * the rest go to a list adapter, and later pages are appended. The presenter loads data when
 * refresh() is called (on activity creation and on pull-to-refresh) and when loadNextPage() is
 * called (on load-more). It reports back through hideLoading, onConnectError and one of two
 * onResponse overloads. The page argument, read in onCreate, decides whether a second header with
 * the viewer's own rank is added. The fields for that header stay null otherwise, so bindSelfInfo
 * then writes nothing.
 */
package com.norvevex.haloha.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.facebook.drawee.view.SimpleDraweeView
import com.norvevex.haloha.R
import com.norvevex.haloha.adapter.CoinAdapter
import com.norvevex.haloha.assist.loadImage
import com.norvevex.haloha.bean.Coins
import com.norvevex.haloha.bean.UserInfo
import com.norvevex.haloha.composite.HeaderRecyclerView
import com.norvevex.haloha.presenter.CoinsPresenter
import com.norvevex.haloha.presenter.CoinsView
import com.norvevex.haloha.response.CoinListResponse
import com.norvevex.haloha.response.CoinRankResponse
import com.norvevex.haloha.ui.activity.PersonDetailActivity
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import com.velrinix.engine.application.manager.ConfigurationManager

import java.util.ArrayList
import java.util.Locale

class CoinListFragment : HLBaseMVPFragment<CoinsPresenter>(), CoinsView, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {

    /**
     * Read in onCreate from the "hl.key.page" argument that getInstance stores, and compared in
     * initViews to choose which headers to add.
     */
    private var page: SecondActivity.Page? = null
    /**
     * This field and the next three are only assigned on the friends and synthesize rank pages;
     * elsewhere they stay null and the safe calls in bindSelfInfo do nothing.
     */
    private var tvCoin: TextView? = null
    private var tvNickName: TextView? = null
    private var tvRank: TextView? = null
    private var ivAvatar: SimpleDraweeView? = null
    private var coinAdapter: CoinAdapter? = null
    /**
     * Error layout used as the adapter's empty view when the first page comes back with no
     * entries.
     */
    private var vEmpty: View? = null
    /**
     * Podium views for entries 0, 1 and 2, written by bindAvatarInfo.
     */
    private var tvNickNameFirst: TextView? = null
    private var ivAvatorFirst: SimpleDraweeView? = null
    private var tvHbFirst: TextView? = null
    private var tvNickNameThird: TextView? = null
    private var ivAvatorThird: SimpleDraweeView? = null
    private var tvHbThird: TextView? = null
    private var tvNickNameSecond: TextView? = null
    private var ivAvatorSecond: SimpleDraweeView? = null
    private var tvHbSecond: TextView? = null
    /**
     * Podium row containers; each carries a UserInfo tag that its click listener reads to open the
     * person detail screen.
     */
    private var rlSecond: View? = null
    private var rlFirst: View? = null
    private var rlThird: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.page = this.arguments?.getSerializable("hl.key.page") as SecondActivity.Page
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_coin_list, container, false)
    }

    /**
     * Shows the error and marks the pending load-more as failed, so the adapter leaves its loading
     * state.
     */
    override fun onConnectError(message: String) {
        showMessage(message)
        this.coinAdapter?.loadMoreFail()
    }

    override fun hideLoading() {
        super.hideLoading()
        // Stops the pull-to-refresh spinner after any load, whether it was a refresh or a
        // next-page request.
        val swipeLayout = this.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
        swipeLayout?.isRefreshing = false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Triggers the first load; its result arrives in one of the onResponse overloads.
        this.presenter.refresh()
    }

    override fun onLoadPresenter(): CoinsPresenter? {
        return CoinsPresenter()
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        val swipeLayout = this.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
        swipeLayout.setOnRefreshListener(this)
        // The adapter starts without data; rows arrive later through setNewData and addData.
        this.coinAdapter = CoinAdapter(null)

        // Binds load-more to rv_list, so scrolling to the end calls onLoadMoreRequested and with
        // it presenter.loadNextPage().
        this.coinAdapter?.setOnLoadMoreListener(this, this.view!!.findViewById<HeaderRecyclerView>(R.id.rv_list))
        this.coinAdapter?.setClickListener(this)
        this.view!!.findViewById<HeaderRecyclerView>(R.id.rv_list).adapter = this.coinAdapter
        // Inflated with rv_list only for layout params (attach is false); the adapter attaches it
        // as the empty view when needed.
        this.vEmpty = LayoutInflater.from(activity).inflate(R.layout.view_error, this.view!!.findViewById<HeaderRecyclerView>(R.id.rv_list), false)
        this.vEmpty?.findViewById<TextView>(R.id.tv_error)?.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.empty.rank")
        val headerResult = LayoutInflater.from(activity).inflate(R.layout.include_rank, this.view!!.findViewById<HeaderRecyclerView>(R.id.rv_list), false)

        this.rlSecond = headerResult.findViewById(R.id.rl_second)
        // The click reads the tag set by bindAvatarInfo; until one is set, let skips the call, so
        // tapping an unfilled slot does nothing.
        this.rlSecond?.setOnClickListener { v -> v.getTag(R.id.tag_item)?.let { PersonDetailActivity.actionStart(activity, it as UserInfo) } }
        this.rlFirst = headerResult.findViewById(R.id.rl_first)
        this.rlFirst?.setOnClickListener { v -> v.getTag(R.id.tag_item)?.let { PersonDetailActivity.actionStart(activity, it as UserInfo) } }
        this.rlThird = headerResult.findViewById(R.id.rl_third)
        this.rlThird?.setOnClickListener { v -> v.getTag(R.id.tag_item)?.let { PersonDetailActivity.actionStart(activity, it as UserInfo) } }

        this.tvNickNameFirst = headerResult.findViewById<View>(R.id.tv_nickname_first) as TextView
        this.ivAvatorFirst = headerResult.findViewById<View>(R.id.iv_avatar_first) as SimpleDraweeView
        this.tvHbFirst = headerResult.findViewById<View>(R.id.tv_hb_first) as TextView
        this.tvNickNameThird = headerResult.findViewById<View>(R.id.tv_nickname_third) as TextView
        this.ivAvatorThird = headerResult.findViewById<View>(R.id.iv_avatar_third) as SimpleDraweeView
        this.tvHbThird = headerResult.findViewById<View>(R.id.tv_hb_third) as TextView
        this.tvNickNameSecond = headerResult.findViewById<View>(R.id.tv_nickname_second) as TextView
        this.ivAvatorSecond = headerResult.findViewById<View>(R.id.iv_avatar_second) as SimpleDraweeView
        this.tvHbSecond = headerResult.findViewById<View>(R.id.tv_hb_second) as TextView
        // Placeholder names stay until bindAvatarInfo writes the slot; slots with no matching
        // entry keep them.
        this.tvNickNameFirst?.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("noData")
        this.tvNickNameThird?.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("noData")
        this.tvNickNameSecond?.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("noData")
        // Tapping a podium coin amount opens SecondActivity on COINS_RANK_PAGE for that user,
        // using the same tag as the row.
        this.tvHbFirst?.setOnClickListener { v -> v.getTag(R.id.tag_item)?.let { SecondActivity.actionStart(activity, SecondActivity.Page.COINS_RANK_PAGE, it as UserInfo) } }
        this.tvHbSecond?.setOnClickListener { v -> v.getTag(R.id.tag_item)?.let { SecondActivity.actionStart(activity, SecondActivity.Page.COINS_RANK_PAGE, it as UserInfo) } }
        this.tvHbThird?.setOnClickListener { v -> v.getTag(R.id.tag_item)?.let { SecondActivity.actionStart(activity, SecondActivity.Page.COINS_RANK_PAGE, it as UserInfo) } }
        headerResult.findViewById<View>(R.id.v_line)?.visibility = View.GONE
        // The podium header is added first, so on rank pages it sits above the self-rank header.
        this.coinAdapter?.addHeaderView(headerResult)
        // Only these two pages get the self-rank header; on any other page tvNickName, ivAvatar,
        // tvRank and tvCoin remain null.
        if (this.page == SecondActivity.Page.COINS_FRIENDS_RANK || this.page == SecondActivity.Page.COINS_SYNTHESIZE_RANK) {
            val header = LayoutInflater.from(activity).inflate(R.layout.header_rank, this.view!!.findViewById<HeaderRecyclerView>(R.id.rv_list), false)
            this.tvNickName = header.findViewById(R.id.tv_nickname)
            this.ivAvatar = header.findViewById(R.id.iv_avatar)
            this.tvRank = header.findViewById(R.id.tv_rank)
            this.tvCoin = header.findViewById(R.id.tv_coin)
            header.findViewById<View>(R.id.v_line)?.visibility = View.GONE
            this.coinAdapter?.addHeaderView(header)
        }
    }

    override fun onResponse(response: CoinRankResponse) {
        val bean = response.data
        // Runs before the empty check, so the self header updates even when there are no ranks.
        bindSelfInfo(bean.self)
        val ranks = bean.ranks
        // An empty first page clears the list and shows vEmpty. An empty later page leaves the
        // current rows untouched and ends load-more.
        if (ranks == null || ranks.size == 0) {
            if (response.isFirstPage) {
                this.coinAdapter?.setNewData(null)
                this.coinAdapter?.emptyView = this.vEmpty
            } else {
                this.coinAdapter?.loadMoreEnd(true)
            }
            return
        }
        // Example: a first page of 10 ranks sends entries 0 to 2 to the podium and subList(3, 10),
        // seven rows, to the list. With three or fewer, the list gets the same entries as the
        // podium.
        if (response.isFirstPage) {
            if (ranks.size <= 3) {
                this.coinAdapter?.setNewData(ranks)
            } else {
                this.coinAdapter?.setNewData(ranks.subList(3, ranks.size))
            }
            bindAvatarInfo(ranks)
        } else {
            // Later pages are appended whole; only the first page is split for the podium.
            this.coinAdapter?.addData(ranks)
        }
        // Ends the current load-more; a last page then disables further requests with loadMoreEnd.
        this.coinAdapter?.loadMoreComplete()
        if (response.isLastPage) {
            this.coinAdapter?.loadMoreEnd(true)
        }
    }

    /**
     * A null self leaves the coin and rank texts empty and the nickname null. An out-of-rank self
     * replaces the coin and rank texts with localized strings, after the plain values were set.
     */
    private fun bindSelfInfo(self: Coins?) {
        // Example: hcoin 120 gives "120HB".
        this.tvCoin?.text = self?.let { it.hcoin.toString() + "HB" } ?: ""
        this.tvNickName?.text = self?.nickname
        this.tvRank?.text = self?.let { it.rank.toString() } ?: ""
        if (self != null && self.isOutOfRank) {
            this.tvCoin?.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.hb.rank.outside")
            this.tvRank?.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.norank")
        }
        loadImage(this.ivAvatar, self?.avatar)
    }

    /**
     * Same paging flow as the CoinRankResponse overload, but with no self entry; the data is cast
     * to an ArrayList so it can be passed to bindAvatarInfo.
     */
    override fun onResponse(response: CoinListResponse) {
        val coinList = response.data as ArrayList<Coins>?
        if (coinList == null || coinList.size == 0) {
            if (response.isFirstPage) {
                this.coinAdapter?.setNewData(null)
                this.coinAdapter?.emptyView = this.vEmpty
            } else {
                this.coinAdapter?.loadMoreEnd(true)
            }
            return
        }
        if (response.isFirstPage) {
            if (coinList.size <= 3) {
                this.coinAdapter?.setNewData(coinList)
            } else {
                // subList is a view over coinList, so the adapter's rows share storage with the
                // response list.
                this.coinAdapter?.setNewData(coinList.subList(3, coinList.size))
            }
            bindAvatarInfo(coinList)
        } else {
            this.coinAdapter?.addData(coinList)
        }
        this.coinAdapter?.loadMoreComplete()
        if (response.isLastPage) {
            this.coinAdapter?.loadMoreEnd(true)
        }
    }

    /**
     * Writes only the slots that have an entry: a list of size 2 fills first and second, and the
     * third slot keeps its earlier content. Each slot gets its text, avatar and the UserInfo tag
     * that the click listeners read.
     */
    private fun bindAvatarInfo(coinList: ArrayList<Coins>) {

        if (coinList.size >= 3) {
            this.rlThird?.setTag(R.id.tag_item, coinList[2].userInfo)
            this.tvHbThird?.setTag(R.id.tag_item, coinList[2].userInfo)
            // Example: hcoin 250 is formatted as "250HB".
            this.tvHbThird?.text = String.format(Locale.CHINA, "%dHB", coinList[2].hcoin)
            this.ivAvatorThird?.setImageURI(coinList[2].avatar)
            this.tvNickNameThird?.text = coinList[2].nickname
        }
        if (coinList.size >= 2) {
            this.tvHbSecond?.text = String.format(Locale.CHINA, "%dHB", coinList[1].hcoin)
            this.ivAvatorSecond?.setImageURI(coinList[1].avatar)
            this.tvNickNameSecond?.text = coinList[1].nickname
            this.rlSecond?.setTag(R.id.tag_item, coinList[1].userInfo)
            this.tvHbSecond?.setTag(R.id.tag_item, coinList[1].userInfo)
        }

        if (coinList.size >= 1) {
            this.tvHbFirst?.text = String.format(Locale.CHINA, "%dHB", coinList[0].hcoin)
            this.ivAvatorFirst?.setImageURI(coinList[0].avatar)
            this.tvNickNameFirst?.text = coinList[0].nickname
            this.rlFirst?.setTag(R.id.tag_item, coinList[0].userInfo)
            this.tvHbFirst?.setTag(R.id.tag_item, coinList[0].userInfo)
        }
    }

    /**
     * Called by the adapter when the list is scrolled to its end, after the binding made in
     * initViews.
     */
    override fun onLoadMoreRequested() {
        this.presenter.loadNextPage()
    }

    /**
     * Expects the tag on the clicked view to be a Coins item. It opens PersonDetailActivity with
     * that item's userInfo under the same extra key getInstance uses.
     */
    override fun onClick(v: View?) {
        val holder = v?.getTag(R.id.tag_item) as Coins
        val intent = Intent(this.activity, PersonDetailActivity::class.java)
        intent.putExtra("nl.key.parcelable", holder.userInfo as Parcelable)
        this.startActivity(intent)
    }

    /**
     * Reloads through the presenter; a response flagged isFirstPage replaces the rows and the
     * podium.
     */
    override fun onRefresh() {
        this.presenter.refresh()
    }

    companion object {

        /**
         * Stores the page as Serializable and the user as a Parcelable that may be null; onCreate
         * reads back only the page.
         */
        fun getInstance(page: SecondActivity.Page, userInfo: UserInfo?): Fragment {
            val fragment = CoinListFragment()
            val bundle = Bundle()
            bundle.putSerializable("hl.key.page", page)
            bundle.putParcelable("nl.key.parcelable", userInfo)
            fragment.arguments = bundle
            return fragment
        }
    }
}
