/*
 * Builds a festival or daily sign page. Arguments supply the image URL and a Work, and the view
 * shows that image, the user's name, the current date and the Work's author. The layout variant
 * comes from a holiday string built from configuration messages. Glide downloads the image to a
 * local file so the user can crop it, and a photo picked later replaces both the URL and that
 * file. Actions that need permissions resume in onRequestPermissionsResult, keyed by request code.
 * Love words arrive over RxBus, which is registered in onCreate and unregistered in onDestroy.
 */
package com.norvevex.haloha.ui.fragment

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.facebook.drawee.view.SimpleDraweeView
import com.norvevex.haloha.R
import com.norvevex.haloha.application.K
import com.norvevex.haloha.application.manager.ShareDataManager
import com.norvevex.haloha.bean.HolidayInfo
import com.norvevex.haloha.bean.RxBusPassenger
import com.norvevex.haloha.bean.Work
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseFragment
import com.norvevex.haloha.utils.BitmapUtil
import com.norvevex.haloha.utils.SimpleDialogUtils
import com.velrinix.engine.application.manager.ConfigurationManager
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations
import com.velrinix.engine.application.manager.DateManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import gorden.rxbus2.RxBus
import gorden.rxbus2.Subscribe

import kotlinx.android.synthetic.main.fragment_festival.*

import java.io.File
import java.util.Date
import java.util.Locale

/**
 * 情人节/节日签生成页面
 */

class FestivalFragment : HLBaseFragment() {

  /**
   * Starts as the "key" argument, is replaced by the path of a newly picked photo in
   * onAvatarGeted, and is forwarded to the share page.
   */
  private var imageUrl: String? = null
  /**
   * Request codes that let onRequestPermissionsResult resume the matching action: OPENCRAP leads
   * to the photo source dialog, OPENSHARE to the share page.
   */
  private val OPENCRAP = 1003
  private val OPENSHARE = 1004
  /**
   * Stays null until the Glide download finishes, so tapping the image before then does nothing.
   */
  private var inputFile:File?=null
  private var work: Work? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    imageUrl = arguments?.getString("key")
    work = arguments?.getParcelable("nl.key.parcelable")
    // Registered in onCreate rather than onViewCreated, so the subscription is paired with the
    // unRegister call in onDestroy.
    RxBus.get().register(this)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_festival, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    BitmapUtil.loadImage(view.findViewById(R.id.iv_festival) as SimpleDraweeView, imageUrl)
    // downloadOnly gives a filesystem File of the image, which the crop step needs as a path; the
    // drawee view above only displays it.
    Glide.with(this).load(imageUrl).downloadOnly(object: SimpleTarget<File>() {
      override fun onResourceReady(resource: File, glideAnimation: GlideAnimation<in File>) {
        inputFile=resource
      }
    })
    initData()
    initEvent()
  }

  private fun initData() {
    val userInfo=ShareDataManager.getDefault().userInfo
    tv_name.text=userInfo.nickname
    val dateStr=DateManager.NLDates.format(Date(), "MMM dd", Locale.ENGLISH)
    tv_time.text=dateStr

    val yearStr=DateManager.NLDates.format(Date(), "yyyy", Locale.ENGLISH)
    tv_time_year.text=yearStr

    tv_author.text="/${work?.nickname}"

    // The config value is a JSON array; the TypeToken keeps the generic List element type, which
    // plain class literals would lose at runtime.
    val config=ConfigurationManager.NLConfigurations.getParam("hl.app.holidaysign", "message")
    val listType=object:TypeToken<List<HolidayInfo.MessageBean>>(){}.type
    val messageList=Gson().fromJson<List<HolidayInfo.MessageBean>>(config,listType)
    val info=HolidayInfo()
    info.message=messageList
    info.title="日签"
    info.holidayTitle="节日签"
    val festivalStr=info.holidayStr
    // "情人节" shows the love layout with the word picker, "日签" hides the love section and shows the
    // day block, and any other value is treated as a named festival and spliced into the button
    // text and hint.
    if(TextUtils.equals("情人节", festivalStr)){
      tv_festival.text=festivalStr
      et_festival.hint="请输入情人节告白语（60字）"
      btn_words.visibility=View.VISIBLE
      activity?.title="情人节告白签"
      iv_festival_bg.setImageResource(R.drawable.icon_lover)
      ll_festival_day.visibility=View.GONE
    }else if(TextUtils.equals("日签",festivalStr)){
      rl_love.visibility=View.GONE
      ll_festival_day.visibility=View.VISIBLE
      btn_words.visibility=View.GONE
      tv_generate_festival.text="生成日签"
      et_festival.hint="请输入文字（60字）"
      activity?.title="日签"
    }
    else {
      tv_festival.text=festivalStr
      ll_festival_day.visibility=View.GONE
      iv_festival_bg.setImageResource(R.drawable.icon_festival)
      btn_words.visibility=View.GONE
      tv_generate_festival.text="生成${festivalStr}签"
      activity?.setTitle("节日签")
      et_festival.hint="请输入${festivalStr}祝福语"
    }
  }

  private fun initEvent() {
    // Crops the downloaded original at a 4:3 aspect ratio.
    iv_festival.setOnClickListener {
      if (inputFile != null) {
        cropPhoto(inputFile?.absolutePath, Point(4, 3))
      }
    }
    iv_change.setOnClickListener {
      openCrapPermissionsCheck()
    }
    btn_words.setOnClickListener {
      LoveWordFragment().show(childFragmentManager, "WORD")
    }
    tv_generate_festival.setOnClickListener {
      sharePermissionsCheck()
    }
  }

  /**
   * The author is read from the displayed text, which a new photo from album or camera resets to
   * the current user's nickname.
   */
  private fun toShareFestivalPage() {
    val bundle=Bundle()
    bundle.putString("loveWord", et_festival.text.toString())
    bundle.putString("key", imageUrl)
    bundle.putString("author",tv_author.text.toString())
    SecondActivity.actionStart(activity, SecondActivity.Page.SHARE_FESTIVAL, bundle)
  }

  /**
   * The negative button opens the camera and the positive button the album, both requesting a 4:3
   * crop.
   */
  private fun showDialog(){
    SimpleDialogUtils.showLeadDialog(activity,
            NLConfigurations.NLLocalization.getString("hl.ui.album"),
            NLConfigurations.NLLocalization.getString("hl.ui.camera"),
         object : SimpleDialogUtils.OnChooseListener {
            override fun onNagativeClick() {
              openCameraPermissionsCheck(Point(4, 3))
            }

            override fun onPositiveClick() {
              openAblumWithPermissionsCheck(Point(4, 3))
            }
          })
  }


  /**
   * When requestPermissions returns false, the dialog waits for onRequestPermissionsResult with
   * OPENCRAP.
   */
  protected fun openCrapPermissionsCheck() {
    if (!requestPermissions(OPENCRAP, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      return
    }
    showDialog()
  }


  /**
   * Follows the same pattern; on a false return, OPENSHARE in onRequestPermissionsResult opens the
   * share page.
   */
  protected fun sharePermissionsCheck() {
    if (!requestPermissions(OPENSHARE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      return
    }
    toShareFestivalPage()
  }

  override fun onAvatarGeted(bitmap: Bitmap, url: Uri?) {
    super.onAvatarGeted(bitmap, url)
    // A null Uri leaves the previous image and file in place.
    if (url == null) return
    imageUrl = url.path
    url.path?.let { inputFile = File(it) }
    BitmapUtil.loadImage(iv_festival, url)
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    // An empty result, such as an interrupted request, is ignored so the isPermissionGranted
    // checks below never see an empty array.
    if (grantResults.isEmpty()) {
      return
    }
    // 101: album permission request
    if (requestCode == 101) {
      if (isPermissionGranted(grantResults)) {
        startAlbum(Point(4, 3))
        tv_author.text="/" + ShareDataManager.getDefault().userInfo.nickname
      } else if (checkShouldToSetting(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        popRationale(getString(R.string.explain_storage))
      }
    } else if (requestCode == OPENCRAP) {
      if (isPermissionGranted(grantResults)) {
        showDialog()
      } else if (checkShouldToSetting(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        popRationale(getString(R.string.explain_storage))
      }
    }else if (requestCode == OPENSHARE) {
      if (isPermissionGranted(grantResults)) {
        toShareFestivalPage()
      } else if (checkShouldToSetting(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        popRationale(getString(R.string.explain_storage))
      }
    }
    // 102: camera permission request
    else if (requestCode == K.REQUEST_PERMISSON_PHOTOGRAPH) {
      if (isPermissionGranted(grantResults)) {
        startCamera(Point(4, 3))
        tv_author.text="/" + ShareDataManager.getDefault().userInfo.nickname
      } else if (checkShouldToSetting(Manifest.permission.CAMERA) && checkShouldToSetting(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        popRationale(getString(R.string.explain_camera) + "," + getString(R.string.explain_storage))
      } else if (checkShouldToSetting(Manifest.permission.CAMERA)) {
        popRationale(getString(R.string.explain_camera))
      } else if (checkShouldToSetting(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        popRationale(getString(R.string.explain_storage))
      }
    } else {
      // Codes not handled here fall through to the base fragment.
      super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
  }

  /**
   * Only LOVE_WORD events are used; the passenger is cast to String and replaces the input text.
   */
  @Subscribe
  fun changeWord(rxBusPassenger:RxBusPassenger) {
    if (rxBusPassenger.type== RxBusPassenger.RxBusType.LOVE_WORD) {
      val key=rxBusPassenger.passenger as String
      et_festival.setText(key)
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    RxBus.get().unRegister(this)
  }

}
