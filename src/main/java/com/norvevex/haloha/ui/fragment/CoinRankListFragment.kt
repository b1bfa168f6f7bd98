/*
 * Shows a paged coin ranking. The presenter fetches pages and returns them through the two
 * onResponse overloads. On a ranking's first page the top three entries fill a podium header and
 * the rest go into CoinAdapter, while later pages are appended to the list as they come.
 * Swipe-to-refresh and load-more call presenter.refresh and presenter.loadNextPage, and
 * hideLoading stops the swipe spinner. Header views carry UserInfo tags that bindAvatarInfo sets,
 * and their click listeners read those tags to open a user's detail or coin page.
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
import com.norvevex.haloha.presenter.CoinsRankPresenter
import com.norvevex.haloha.presenter.CoinsView
import com.norvevex.haloha.response.CoinListResponse
import com.norvevex.haloha.response.CoinRankResponse
import com.norvevex.haloha.ui.activity.PersonDetailActivity
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import com.velrinix.engine.application.manager.ConfigurationManager
import java.util.Locale

/**
 * Acts as the presenter's CoinsView and as the listener for swipe refresh, adapter load-more and
 * adapter item clicks.
 */
class CoinRankListFragment : HLBaseMVPFragment<CoinsRankPresenter>(), CoinsView, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {

    /**
     * Stays null until initViews runs. On a ranking's first page it holds the ranks after the
     * third, and later pages are appended to it whole.
     */
    private var coinAdapter: CoinAdapter? = null

    companion object {

        /**
         * Returns a CoinListFragment rather than this class, with page stored under "hl.key.page"
         * and userInfo under "nl.key.parcelable".
         */
        fun getInstance(page: SecondActivity.Page, userInfo: UserInfo?): Fragment {
            val fragment = CoinListFragment()
            val bundle = Bundle()
            bundle.putSerializable("hl.key.page", page)
            bundle.putParcelable("nl.key.parcelable", userInfo)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Builds this fragment with position and type in its arguments bundle.
         */
        fun getInstance(type: String?, position: Int): Fragment {
            val fragment = CoinRankListFragment()
            val bundle = Bundle()
            bundle.putInt("position", position)
            bundle.putString("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Set as the adapter's emptyView only when a first page comes back with no entries.
     */
    private var vEmpty: View? = null
    /**
     * rlFirst, rlSecond and rlThird are the podium containers; each one's tag_item holds the
     * UserInfo of that slot once bindAvatarInfo has run.
     */
    private var rlFirst: View? = null
    private var rlSecond: View? = null
    /**
     * tvRank, tvCoin, ivAvatar and tvNickName make up the current user's own row in the header and
     * are filled by bindSelfInfo.
     */
    private var tvRank: TextView? = null
    private var tvCoin: TextView? = null
    private var rlThird: View? = null
    private var ivAvatar: SimpleDraweeView? = null
    private var ivAvatorFirst: SimpleDraweeView? = null
    private var ivAvatorSecond: SimpleDraweeView? = null
    private var ivAvatorThird: SimpleDraweeView? = null
    private var tvNickName: TextView? = null
    private var tvHbFirst: TextView? = null
    private var tvHbSecond: TextView? = null
    private var tvHbThird: TextView? = null
    private var tvNickNameFirst: TextView? = null
    private var tvNickNameSecond: TextView? = null
    private var tvNickNameThird: TextView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_coin_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Loads the first page; a swipe refresh goes through the same presenter.refresh call.
        presenter.refresh()
    }

    override fun hideLoading() {
        super.hideLoading()
        // Clears the swipe spinner after the base class hides its loading state, so the spinner
        // does not stay on after a refresh completes.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
    }

    override fun onLoadPresenter(): CoinsRankPresenter? {
        return CoinsRankPresenter()
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        view.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener(this)
        coinAdapter = CoinAdapter(null)
        // Binding load-more to rv_list makes scrolling to the end call onLoadMoreRequested.
        coinAdapter?.setOnLoadMoreListener(this, view.findViewById<HeaderRecyclerView>(R.id.rv_list))
        coinAdapter?.setClickListener(this)
        view.findViewById<HeaderRecyclerView>(R.id.rv_list).adapter = coinAdapter
        // Inflated with the list as parent but not attached, so it gets layout params from the
        // list and is only shown when made the adapter's emptyView.
        vEmpty = LayoutInflater.from(activity).inflate(R.layout.view_error, view.findViewById<HeaderRecyclerView>(R.id.rv_list), false)
        vEmpty?.findViewById<TextView>(R.id.tv_error)?.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.empty.rank")


        val header = LayoutInflater.from(activity).inflate(R.layout.header_rank_avatar, view.findViewById<HeaderRecyclerView>(R.id.rv_list), false)
        tvNickName = header.findViewById<TextView>(R.id.tv_nickname)
        ivAvatar = header.findViewById<SimpleDraweeView>(R.id.iv_avatar)
        tvRank = header.findViewById<TextView>(R.id.tv_rank)
        tvCoin = header.findViewById<TextView>(R.id.tv_coin)
        rlSecond = header.findViewById(R.id.rl_second)
        // Until bindAvatarInfo tags a slot its tag is null, and a tap does nothing.
        rlSecond?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val userInfo = v.getTag(R.id.tag_item) as UserInfo?
                if (userInfo != null) {
                    PersonDetailActivity.actionStart(activity, userInfo)
                }
            }
        })
        rlFirst = header.findViewById(R.id.rl_first)
        rlFirst?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val userInfo = v.getTag(R.id.tag_item) as UserInfo?
                if (userInfo != null) {
                    PersonDetailActivity.actionStart(activity, userInfo)
                }
            }
        })
        rlThird = header.findViewById(R.id.rl_third)
        rlThird?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val userInfo = v.getTag(R.id.tag_item) as UserInfo?
                if (userInfo != null) {
                    PersonDetailActivity.actionStart(activity, userInfo)
                }
            }
        })
        tvNickNameFirst = header.findViewById<View>(R.id.tv_nickname_first) as TextView
        ivAvatorFirst = header.findViewById<View>(R.id.iv_avatar_first) as SimpleDraweeView
        tvHbFirst = header.findViewById<View>(R.id.tv_hb_first) as TextView
        tvNickNameThird = header.findViewById<View>(R.id.tv_nickname_third) as TextView
        ivAvatorThird = header.findViewById<View>(R.id.iv_avatar_third) as SimpleDraweeView
        tvHbThird = header.findViewById<View>(R.id.tv_hb_third) as TextView
        tvNickNameSecond = header.findViewById<View>(R.id.tv_nickname_second) as TextView
        ivAvatorSecond = header.findViewById<View>(R.id.iv_avatar_second) as SimpleDraweeView
        tvHbSecond = header.findViewById<View>(R.id.tv_hb_second) as TextView
        // The HB labels open SecondActivity on COINS_RANK_PAGE for the tagged user; the containers
        // open PersonDetailActivity instead.
        tvHbFirst?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val userInfo = v.getTag(R.id.tag_item) as UserInfo?
                if (userInfo != null) {
                    SecondActivity.actionStart(activity, SecondActivity.Page.COINS_RANK_PAGE, userInfo)
                }
            }
        })
        tvHbSecond?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val userInfo = v.getTag(R.id.tag_item) as UserInfo?
                if (userInfo != null) {
                    SecondActivity.actionStart(activity, SecondActivity.Page.COINS_RANK_PAGE, userInfo)
                }
            }
        })
        tvHbThird?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val userInfo = v.getTag(R.id.tag_item) as UserInfo?
                if (userInfo != null) {
                    SecondActivity.actionStart(activity, SecondActivity.Page.COINS_RANK_PAGE, userInfo)
                }
            }
        })

        // Placeholder text stays on any slot the first page does not fill; for example, with two
        // ranks the third slot keeps it.
        tvNickNameFirst?.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("noData")
        tvNickNameThird?.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("noData")
        tvNickNameSecond?.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("noData")

        // Hides the header's v_line view.
        header.findViewById<View>(R.id.v_line)?.visibility = View.GONE
        coinAdapter?.setHeaderView(header)
    }


    override fun onResponse(response: CoinRankResponse) {
        val bean = response.data
        // Self info is bound before the empty check, so the user's row updates even when the page
        // has no ranks.
        bindSelfInfo(bean.self)
        // An empty later page leaves the list as it is and ends load-more; only an empty first page
        // clears it and shows vEmpty.
        if (bean.ranks == null || bean.ranks.size == 0) {
            if (response.isFirstPage) {
                coinAdapter?.setNewData(null)
                coinAdapter?.emptyView = vEmpty
            } else {
                coinAdapter?.loadMoreEnd(true)
            }
            return
        }
        if (response.isFirstPage) {
            // The first three ranks are shown in the header, the rest in the list
            if (bean.ranks.size <= 3) {
                coinAdapter?.setNewData(ArrayList<Coins>())
            } else {
                coinAdapter?.setNewData(bean.ranks.subList(3, bean.ranks.size))
            }
            // Runs only for a first page, so later pages never change the podium.
            bindAvatarInfo(bean.ranks)
        } else {
            coinAdapter?.addData(bean.ranks)
        }
        // loadMoreComplete re-arms load-more for the next page, and a last page then ends it.
        coinAdapter?.loadMoreComplete()
        if (response.isLastPage) {
            coinAdapter?.loadMoreEnd(true)
        }
    }

    /**
     * Fills slots by index, and each slot is guarded by its own size check, so a list of one entry
     * fills only the first slot and leaves the others untouched.
     */
    private fun bindAvatarInfo(data: ArrayList<Coins>?) {
        data?.let {
            if (it.size >= 3) {
                rlThird?.setTag(R.id.tag_item, it[2].userInfo)
                tvHbThird?.setTag(R.id.tag_item, it[2].userInfo)
                // Formats an integer hcoin with an "HB" suffix, for example 120 becomes "120HB".
                tvHbThird?.text = String.format(Locale.CHINA, "%dHB", it[2].hcoin)
                ivAvatorThird?.setImageURI(it[2].avatar)
                tvNickNameThird?.setText(it[2].nickname)
            }
            if (it.size >= 2) {
                tvHbSecond?.text = String.format(Locale.CHINA, "%dHB", it[1].hcoin)
                ivAvatorSecond?.setImageURI(it[1].avatar)
                tvNickNameSecond?.setText(it[1].nickname)
                rlSecond?.setTag(R.id.tag_item, it[1].userInfo)
                tvHbSecond?.setTag(R.id.tag_item, it[1].userInfo)
            }
            if (it.size >= 1) {
                tvHbFirst?.text = String.format(Locale.CHINA, "%dHB", it[0].hcoin)
                ivAvatorFirst?.setImageURI(it[0].avatar)
                tvNickNameFirst?.setText(it[0].nickname)
                rlFirst?.setTag(R.id.tag_item, it[0].userInfo)
                tvHbFirst?.setTag(R.id.tag_item, it[0].userInfo)
            }
        }

    }

    /**
     * With a null self the coin and rank texts become empty strings and the nickname becomes null.
     * Otherwise isOutOfRank replaces the coin and rank texts with localized strings after they
     * were first set from the numbers.
     */
    private fun bindSelfInfo(self: Coins?) {
        tvCoin?.text = self?.let { it.hcoin.toString() + "HB" } ?: ""
        tvNickName?.text = self?.nickname
        tvRank?.text = self?.let { it.rank.toString() } ?: ""
        if (self != null) {
            if (self.isOutOfRank) {
                tvCoin?.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.hb.rank.outside")
                tvRank?.text = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.norank")

            }
        }
        // ivAvatar is forced non-null, so this relies on initViews having run; the avatar may be
        // null and is passed to loadImage as it is.
        loadImage(ivAvatar!!, self?.avatar)
    }

    /**
     * Follows the same paging rules as the rank response but has no header split: every entry goes
     * into the list, and no self info is bound.
     */
    override fun onResponse(response: CoinListResponse) {
        val bean = response.data
        if (bean == null || bean.size == 0) {
            if (response.isFirstPage) {
                coinAdapter?.setNewData(null)
                coinAdapter?.emptyView = vEmpty
            } else {
                coinAdapter?.loadMoreEnd(true)
            }
            return
        }
        if (response.isFirstPage) {
            coinAdapter?.setNewData(bean)
        } else {
            coinAdapter?.addData(bean)
        }
        coinAdapter?.loadMoreComplete()
        if (response.isLastPage) {
            coinAdapter?.loadMoreEnd(true)
        }
    }


    override fun onConnectError(message: String) {
        showMessage(message)
        // Marking load-more as failed lets the adapter offer the next page again instead of
        // staying in the loading state.
        coinAdapter?.loadMoreFail()
    }

    override fun onLoadMoreRequested() {
        presenter.loadNextPage()
    }

    override fun onClick(v: View?) {
        // Expects the clicked list view to carry a Coins object under tag_item.
        val coins = v?.getTag(R.id.tag_item) as Coins
        val intent = Intent(activity, PersonDetailActivity::class.java)
        // Passes the user under "nl.key.parcelable", the same key the first getInstance uses for
        // its userInfo.
        intent.putExtra("nl.key.parcelable", coins.userInfo as Parcelable)
        startActivity(intent)
    }

    override fun onRefresh() {
        // Reloads from the first page; hideLoading later stops the spinner.
        presenter.refresh()
    }

}
