/*
 * Shows one Good taken from the launching Intent: a paged image header with dots, text fields for
 * its details, and an exchange button that opens SecondActivity with the same Good. good must be
 * read from the extra before initViews runs, because the adapter and the text binding both use it.
 * The header's auto-scroll starts in onResume and stops in onPause and on destroy. The collapsing
 * toolbar shows a title only once the app bar is more than half collapsed.
 */
package com.norvevex.haloha.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.AppBarLayout
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.norvevex.haloha.R
import com.norvevex.haloha.bean.Good
import com.norvevex.haloha.ui.activity.base.HLBaseActivity
import com.norvevex.haloha.utils.BitmapUtil
import kotlinx.android.synthetic.main.activity_good_detail.*

class GoodDetailActivity : HLBaseActivity() {
    lateinit var good: Good
    private lateinit var imageAdapter: ImageAdapter

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // On API 21 and higher, the layout draws behind a transparent status bar so the header
        // images can reach the top of the screen.
        if (Build.VERSION.SDK_INT >= 21) {
            val decorView = window.decorView
            decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
        }
        setContentView(R.layout.activity_good_detail)

        // The Intent must carry a Good under this key, as actionStart puts it there, since the
        // rest of the screen reads good without null checks.
        good = intent.getParcelableExtra("nl.key.parcelable")
        initViews()
        showHomeUp(true)
        title = ""

    }

    private fun initViews() {
        vp_header.bindPagerDotsView(dot_gallery)
        // A null images collection gives a null list, and the adapter then reports zero pages.
        imageAdapter = ImageAdapter(this, good.images?.toList())
        vp_header.adapter = imageAdapter
        bindGoodDetail(good)
        initEvent()

        app_bar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBar, verticalOffset ->
            if (app_bar.totalScrollRange + verticalOffset <= 10)
                toolbar_layout.title = ""
            // verticalOffset runs from 0 when expanded to -totalScrollRange when fully collapsed.
            // For example, with a range of 400, an offset of -201 gives 201 > 200.0 and shows
            // "haloha", while -200 leaves the title empty.
            if (Math.abs(verticalOffset) > app_bar.totalScrollRange / 2.0) {
                toolbar_layout.title = "haloha"
            } else {
                toolbar_layout.title = ""
            }
        })
    }

    private fun initEvent() {
        tv_exchange.setOnClickListener {
            SecondActivity.actionStart(
                this@GoodDetailActivity,
                SecondActivity.Page.EXCHANGE_GOOD,
                good
            )
        }
    }

    private fun bindGoodDetail(good: Good?) {
        tv_good_name.text = good?.title
        tv_good_seller.text = good?.seller
        tv_good_detail.text = good?.describe
        // A price of 50 is shown as "50HB".
        tv_good_price.text = "${good?.price}HB"
    }

    override fun onPause() {
        super.onPause()
        // Auto-scroll is stopped while the screen is not visible and started again in onResume.
        vp_header.stop()
    }

    override fun onResume() {
        super.onResume()
        vp_header.startAutoScroll()
    }

    override fun onActivityDestroyed() {
        // Scrolling is stopped before teardown so the pager does not keep advancing after the
        // activity is gone.
        vp_header.stop()
        super.onActivityDestroyed()
    }

    // Each page is a freshly inflated ImageView, and that view is also the key object the pager
    // tracks, which is why isViewFromObject compares by equality and destroyItem removes it
    // directly.
    private class ImageAdapter(val context: Context, var datas: List<String>?) : PagerAdapter() {

        private val inflater = LayoutInflater.from(context)

        fun getItem(position: Int): String {
            return datas!![position]
        }

        fun setData(datas: List<String>?) {
            this.datas = datas
        }

        override fun getCount(): Int {
            return datas?.size ?: 0
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            //图片
            val url = datas?.get(position)
            val imageView = inflater.inflate(R.layout.item_image_edit, container, false) as ImageView
            // The gray placeholder shows until Glide finishes loading, and fitCenter scales the
            // whole image to fit inside the view.
            Glide.with(imageView.context).load(BitmapUtil.getImageUrl(url))
                .placeholder(R.color.gray_comment).fitCenter().into(imageView)
            container.addView(imageView)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        /**
         * Saved pager state is ignored, so pages are always rebuilt from datas.
         */
        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}

        override fun getItemPosition(`object`: Any): Int {
            // Returning POSITION_NONE makes every existing page be recreated when the data set
            // changes, so new data from setData shows once notifyDataSetChanged is called.
            return PagerAdapter.POSITION_NONE
        }
    }

    companion object {
        fun actionStart(context: Context?, good: Good?) {
            if (context == null) return
            val intent = Intent(context, GoodDetailActivity::class.java)
            // The cast picks the Parcelable overload of putExtra, so Good must implement
            // Parcelable, and onActivityCreated reads the value back with getParcelableExtra.
            intent.putExtra("nl.key.parcelable", good as Parcelable?)
            context?.startActivity(intent)
        }
    }
}
