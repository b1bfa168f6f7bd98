/*
 * Plays the video of one Work passed in the intent extras and finishes when playback ends. It
 * first reports the work to NetworkManager.addBrowser. It then sets up the JiaoVideoView with the
 * work's videoUrl and wdesc and a callback whose share action opens a share dialog. Playback
 * starts by clicking the player's start button in code, and the fullscreen button is hidden. A
 * second callback is assigned to videoCallBack, so completion or back finishes the activity, and
 * leaving the screen releases all players.
 */
package com.norvevex.haloha.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View

import cn.jzvd.JZVideoPlayer

import com.norvevex.haloha.R
import com.norvevex.haloha.application.manager.NetworkManager
import com.norvevex.haloha.bean.Work
import com.norvevex.haloha.ui.activity.base.HLBaseActivity
import com.norvevex.haloha.ui.widget.video.JiaoVideoView
import com.norvevex.haloha.ui.widget.video.VideoCallBackImpl
import com.norvevex.haloha.utils.SimpleDialogUtils

class VideoPlayerActivity : HLBaseActivity() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setContentView(R.layout.activity_video_player)

        // The key matches the one actionStart writes.
        val work = intent.getParcelableExtra<Work>("nl.key.parcelable")

        NetworkManager.getDefault().addBrowser(work)

        findViewById<JiaoVideoView>(R.id.video_player).setUp(work.videoUrl, 2
                , work.wdesc, object : VideoCallBackImpl() {
            override fun onShare(view: View) {
                super.onShare(view)

                SimpleDialogUtils.showShareDialog(this@VideoPlayerActivity, work)
            }
        })

        // Clicking the start button in code starts playback with no user tap.
        findViewById<JiaoVideoView>(R.id.video_player).startButton.performClick()
        findViewById<JiaoVideoView>(R.id.video_player).fullscreenButton.visibility = View.GONE

        // This callback is assigned after setUp and closes the screen when playback completes or
        // back is pressed.
        findViewById<JiaoVideoView>(R.id.video_player).videoCallBack = object : VideoCallBackImpl() {
            override fun onComplete() {
                super.onComplete()
                this@VideoPlayerActivity.finish()
            }

            override fun onBackPress() {
                this@VideoPlayerActivity.finish()
            }
        }
    }

    override fun onActivityDestroyed() {
        super.onActivityDestroyed()

        // Releases every player when the activity is destroyed.
        JZVideoPlayer.releaseAllVideos()
    }

    companion object {

        fun actionStart(context: Context?, work: Parcelable?) {
            // A null context returns before the intent is built.
            if (context == null) return
            val intent = Intent(context, VideoPlayerActivity::class.java)
            // The work travels under the key that onActivityCreated reads.
            intent.putExtra("nl.key.parcelable", work)
            context?.startActivity(intent)
        }
    }
}
