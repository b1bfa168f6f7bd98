/*
 * Holds app-wide Kotlin helpers compiled into the Java class ExpansionKt: a toast shortcut, a
 * scale animation for showing and hiding views, Fresco image loading variants, checks of whether a
 * user is the signed-in one, and a follow button updater. The user checks and updateRelation all
 * compare haloha_id against the user stored in ShareDataManager, so their results depend on that
 * shared state.
 */
@file:JvmName("ExpansionKt")

package com.norvevex.haloha.assist

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.content.res.AppCompatResources
import android.text.TextUtils
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.Toast

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.norvevex.haloha.R
import com.norvevex.haloha.application.manager.ShareDataManager
import com.norvevex.haloha.bean.UserInfo

fun Context.toast(message: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
    val toast = Toast.makeText(this, message, duration)
    toast.show()
}

/**
 * Only a VISIBLE view shrinks; the view becomes INVISIBLE when the animation ends, which lets
 * ExpandToShow pick it up later.
 */
fun Activity.ZoomToHide(view: View) {
    if (view.visibility == View.VISIBLE) {
        ZoomOrExpand(view, 1f, 0f)
    }
}

/**
 * Acts only on INVISIBLE views, so a GONE view is left as it is; the view is made VISIBLE first so
 * the growing scale can be seen.
 */
fun Activity.ExpandToShow(view: View) {
    if (view.visibility == View.INVISIBLE) {
        view.visibility = View.VISIBLE
        ZoomOrExpand(view, 0f, 1f)
    }
}

/**
 * Scales the view around its center from one factor to another over 200 ms. A call made while an
 * earlier animation is still running is dropped, so repeated calls do not restart it midway.
 */
fun Activity.ZoomOrExpand(view: View, from: Float, to: Float) {
    val animation = view.animation
    if (animation != null) {
        if (!animation.hasEnded()) {
            return
        }
    }
    val animationSet = AnimationSet(true)
    val scaleAnimation = ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
    animationSet.addAnimation(scaleAnimation)
    animationSet.duration = 200
    animationSet.interpolator = AccelerateInterpolator()
    // fillAfter keeps the final scale after the animation, so a shrunk view stays at zero size
    // until it is animated again.
    animationSet.fillAfter = true
    animationSet.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationEnd(animation: Animation) {
            // Visibility changes only for the exact pairs 1 to 0 and 0 to 1; any other range only
            // leaves the final scale in place.
            if (from == 1f && to == 0f) {
                view.visibility = View.INVISIBLE
            } else if (from == 0f && to == 1f) {
                view.visibility = View.VISIBLE
            }
        }

        override fun onAnimationRepeat(animation: Animation) {

        }

        override fun onAnimationStart(animation: Animation) {

        }
    })
    view.startAnimation(animationSet)
}

/**
 * A null view builds the controller but attaches it nowhere; in every variant here, animated
 * images start playing as soon as they load.
 */
fun loadImage(draweeView: SimpleDraweeView?, url: String?) {
    val controller = Fresco.newDraweeControllerBuilder()
        .setUri(url)
        .setAutoPlayAnimations(true)
        .build()
    draweeView?.controller = controller
}

fun loadImage(draweeView: SimpleDraweeView, url: Uri, placeHolder: Drawable) {
    draweeView.hierarchy.setPlaceholderImage(placeHolder)
    val controller = Fresco.newDraweeControllerBuilder()
        .setUri(url)
        .setAutoPlayAnimations(true)
        .build()
    draweeView.controller = controller
}

fun loadImage(draweeView: SimpleDraweeView, url: String, placeHolder: Int) {
    draweeView.hierarchy.setPlaceholderImage(placeHolder)
    val controller = Fresco.newDraweeControllerBuilder()
        .setUri(url)
        .setAutoPlayAnimations(true)
        .build()
    draweeView.controller = controller
}

/**
 * The progress view is shown at once and hidden when the final image arrives or loading fails;
 * intermediate images leave it visible.
 */
fun loadImage(draweeView: SimpleDraweeView, url: String, placeHolder: Int, progress: View) {
    progress.visibility = View.VISIBLE
    draweeView.hierarchy.setPlaceholderImage(placeHolder)
    val controller = Fresco.newDraweeControllerBuilder()
        .setUri(url)
        .setAutoPlayAnimations(true)
        .setControllerListener(object : BaseControllerListener<ImageInfo>() {
            override fun onFailure(id: String?, throwable: Throwable?) {
                progress.visibility = View.GONE
                super.onFailure(id, throwable)
            }

            override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                progress.visibility = View.GONE
                super.onFinalImageSet(id, imageInfo, animatable)
            }
        })
        .build()
    draweeView.controller = controller
}

fun loadImage(draweeView: SimpleDraweeView, url: String, placeHolder: Drawable) {
    draweeView.hierarchy.setPlaceholderImage(placeHolder)
    val controller = Fresco.newDraweeControllerBuilder()
        .setUri(url)
        .setAutoPlayAnimations(true)
        .build()
    draweeView.controller = controller
}

fun loadAvatarImage(draweeView: SimpleDraweeView, url: String) {
    draweeView.hierarchy.setPlaceholderImage(R.drawable.ic_avatar)
    val controller = Fresco.newDraweeControllerBuilder()
        .setUri(url)
        .setAutoPlayAnimations(true)
        .build()
    draweeView.controller = controller
}

/**
 * TextUtils.equals treats two nulls as equal, so a null argument matches when the stored user
 * exists but has a null haloha_id.
 */
fun isSelf(userinfo: UserInfo?): Boolean {
    val userInfo = ShareDataManager.getDefault().userInfo
    return userInfo != null && TextUtils.equals(userInfo.haloha_id, userinfo?.haloha_id)
}

/**
 * The same check as isSelf(userinfo), callable on a possibly null user: userInfo.isSelf().
 */
@JvmName("isSelfUser")
fun UserInfo?.isSelf(): Boolean = isSelf(this)

fun isSelf(haloha_id: String?): Boolean {
    val userInfo = ShareDataManager.getDefault().userInfo
    return userInfo != null && TextUtils.equals(userInfo.haloha_id, haloha_id)
}

/**
 * Sets a follow icon from the relation: following wins over friend, and only the plain follow icon
 * marks the view selected. On the signed-in user's own row, the button is hidden.
 */
fun updateRelation(userInfo: UserInfo, tvFollow: ImageView) {
    val currentUser = ShareDataManager.getDefault().getUserInfo()
    if (tvFollow.context == null) {
        return
    }
    if (currentUser != null && TextUtils.equals(currentUser.haloha_id, userInfo.haloha_id)) {
        tvFollow.visibility = View.GONE
        return
    }
    tvFollow.isSelected = false
    if (userInfo.isFollowing()) {
        tvFollow.setImageDrawable(AppCompatResources.getDrawable(tvFollow.context, R.drawable.ic_followed))
    } else if (userInfo.isFriend()) {
        tvFollow.setImageDrawable(AppCompatResources.getDrawable(tvFollow.context, R.drawable.ic_follow_each_other))
    } else {
        tvFollow.setImageDrawable(AppCompatResources.getDrawable(tvFollow.context, R.drawable.ic_follow))
        tvFollow.isSelected = true
    }
    tvFollow.visibility = View.VISIBLE
}

/**
 * Chooses the icon the same way as the two-argument form and tints it with the color resource;
 * here the view ends selected whenever an icon is drawn.
 */
fun updateRelation(userInfo: UserInfo, tvFollow: ImageView, color: Int) {
    val currentUser = ShareDataManager.getDefault().getUserInfo()
    if (tvFollow.context == null) {
        return
    }
    if (currentUser != null && TextUtils.equals(currentUser.haloha_id, userInfo.haloha_id)) {
        tvFollow.visibility = View.GONE
        return
    }
    tvFollow.isSelected = false
    // mutate gives this drawable its own state, so the tint does not spread to other views that
    // load the same resource.
    var mDrawableEnd = AppCompatResources.getDrawable(tvFollow.context, R.drawable.ic_followed)?.mutate()
    if (!userInfo.isFollowing()) {
        mDrawableEnd = if (userInfo.isFriend()) {
            AppCompatResources.getDrawable(tvFollow.context, R.drawable.ic_follow_each_other)?.mutate()
        } else {
            AppCompatResources.getDrawable(tvFollow.context, R.drawable.ic_follow)?.mutate()
        }
    }
    // If the drawable cannot be loaded, the view keeps its earlier visibility and is left
    // unselected.
    if (mDrawableEnd == null) {
        return
    }
    DrawableCompat.setTintList(mDrawableEnd, ColorStateList.valueOf(ContextCompat.getColor(tvFollow.context, color)))
    tvFollow.isSelected = true
    tvFollow.setImageDrawable(mDrawableEnd)
    tvFollow.visibility = View.VISIBLE
}
