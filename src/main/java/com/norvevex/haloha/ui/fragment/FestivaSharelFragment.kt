/*
 * Shows a greeting card with an image, words, an author, the user's nickname and today's date. It
 * also lets the user save or share the card as an image. The image source, words and author come
 * from fragment arguments. The card variant comes from a HolidayInfo built from a JSON
 * configuration parameter. The variant can be a Valentine's card, a plain daily sign or a named
 * holiday. Save and share both render the rl_container view to a bitmap and write it as a
 * temporary image.
 */
package com.norvevex.haloha.ui.fragment

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norvevex.haloha.R
import com.norvevex.haloha.application.manager.ShareDataManager
import com.norvevex.haloha.bean.HolidayInfo
import com.norvevex.haloha.ui.fragment.base.HLBaseFragment
import com.norvevex.haloha.utils.BitmapUtil
import com.norvevex.haloha.utils.SimpleDialogUtils
import com.velrinix.engine.application.manager.ConfigurationManager
import com.velrinix.engine.application.manager.DateManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.fragment_festival_share.*

import java.io.File
import java.util.Date
import java.util.Locale

class FestivaSharelFragment : HLBaseFragment() {
    private var imageUrl: String? = null
    private var author: String? = null
    private val OPENCRAP = 1003
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // "key" holds either an absolute file path or an address that BitmapUtil loads directly.
        // onViewCreated tells the two apart by a leading "/".
        imageUrl = arguments?.getString("key")
        author = arguments?.getString("author")

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_festival_share, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (imageUrl != null && imageUrl!!.startsWith("/")) {
            // A value starting with "/" is treated as a local file and wrapped in a file Uri
            // before loading.
            BitmapUtil.loadImage(iv_festival, Uri.fromFile(File(imageUrl)))
        } else {
            BitmapUtil.loadImage(iv_festival, imageUrl)
        }
        initData()
        val words = arguments?.getString("loveWord")
        tv_words.text = words
        tv_author.text = "/" + author
        initEvent()
    }

    private fun initData() {
        val userInfo = ShareDataManager.getDefault().getUserInfo()
        tv_name.text = userInfo.nickname
        // Locale.ENGLISH keeps the month abbreviation in English whatever the device language is.
        val stringWithDay = DateManager.NLDates.format(Date(), "MMM dd", Locale.ENGLISH)
        tv_time.text = stringWithDay
        val stringWithYear = DateManager.NLDates.format(Date(), "yyyy", Locale.ENGLISH)
        tv_time_year.text = stringWithYear
        val junk = ConfigurationManager.NLConfigurations.getParam("hl.app.holidaysign", "message")
        // The TypeToken keeps the generic element type, so Gson builds a list of MessageBean
        // rather than untyped maps.
        val type = object : TypeToken<List<HolidayInfo.MessageBean>>() {}.type
        val gson = Gson()
        val message = gson.fromJson<List<HolidayInfo.MessageBean>>(junk, type)
        val holidayInfo = HolidayInfo()
        holidayInfo.message = message
        holidayInfo.title = "日签"
        holidayInfo.holidayTitle = "节日签"
        // holidayStr is read only after message, title and holidayTitle have all been set on the
        // new HolidayInfo.
        val holidayStr = holidayInfo.holidayStr
        // Three cases: Valentine's Day gets the lover background and hides the daily-date block. A
        // plain daily sign hides rl_love and shows the date block. Any other value is shown as the
        // holiday name over the festival background.
        if (TextUtils.equals("情人节", holidayStr)) {
            tv_festival.text = "情人节告白签"
            activity?.title = "情人节告白签"
            iv_festival_bg.setImageResource(R.drawable.icon_lover)
            ll_festival_day.visibility = View.GONE
        } else if (TextUtils.equals("日签", holidayStr)) {
            rl_love.visibility = View.GONE
            activity?.title = "日签"
            ll_festival_day.visibility = View.VISIBLE
        } else {
            tv_festival.text = holidayStr
            ll_festival_day.visibility = View.GONE
            iv_festival_bg.setImageResource(R.drawable.icon_festival)
            activity?.title = "节日签"
        }


    }

    private fun initEvent() {
        ll_save.setOnClickListener {
            // The bitmap is taken when the button is clicked, so it captures the card as currently
            // shown.
            val bitmap = BitmapUtil.convertViewToBitmap(rl_container)
            // The returned path is not needed here because the dialog only confirms the save.
            BitmapUtil.saveTempImage(activity, bitmap)
            SimpleDialogUtils.showSaveDialog(activity)
        }

        ll_share.setOnClickListener {
            val bitmap = BitmapUtil.convertViewToBitmap(rl_container)
            // Unlike save, share passes the written image path on so the dialog can offer that
            // file.
            val imagePath = BitmapUtil.saveTempImage(activity, bitmap)
            SimpleDialogUtils.showShareImageDialog(activity, imagePath)

        }


    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
