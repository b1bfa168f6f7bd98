/*
 * Static helpers for small UI behaviours. The follow-button helpers read the signed-in user from
 * ShareDataManager so a user's own entry hides the button, and they pick an icon from the relation
 * flags. The long-press binders replace a view's touch listener with one that feeds every event to
 * a GestureDetector. Its onLongPress highlights the view, builds a PopupWindow and places it near
 * the finger. The popup's single action either copies text through copyText or opens
 * SecondActivity's sequence page with a Bundle. No state lives in the class; each binding keeps
 * its own arguments in closures.
 */
package com.norvevex.haloha.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.StudioInfo;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.ui.activity.PersonDetailActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.spannable.SpannableClickable;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.lang.reflect.Method;

/**
 * Holds no fields, so every method depends only on its arguments and on the shared user from
 * ShareDataManager. The methods touch views, so they belong on the UI thread.
 */
public class UIUtils {
    /**
     * 更新用户留言用户关注按钮
     * @param userInfo
     * @param img
     */
    public static void updateUserListRelation(UserInfo userInfo, ImageView img) {
        // The signed-in user is read again on every call and may be null when nobody is signed in;
        // in that case the button is always shown. userInfo itself is read on every path once img
        // passes the null checks, so it must not be null.
        UserInfo userfoo = ShareDataManager.getDefault().getUserInfo();
        if (img != null && img.getContext() != null) {
            // TextUtils.equals also counts two null ids as equal, so an entry without an id is
            // hidden when the signed-in user's id is null too.
            if(userfoo != null && TextUtils.equals(userfoo.getHaloha_id(), userInfo.getHaloha_id())){
                img.setVisibility(View.GONE);
            } else {
                // Selected is cleared first and set to true only in the last branch, so a reused
                // view never keeps a selected state from an earlier bind. Selected is true exactly
                // when the "follow" icon is shown.
                img.setSelected(false);
                // Following is checked before friend, so a user flagged as both gets ic_followed.
                if (userInfo.isFollowing()) {
                    img.setImageDrawable(AppCompatResources.getDrawable(img.getContext(), R.drawable.ic_followed));
                } else if (userInfo.isFriend()) {
                    img.setImageDrawable(AppCompatResources.getDrawable(img.getContext(), R.drawable.ic_follow_each_other));
                } else {
                    img.setImageDrawable(AppCompatResources.getDrawable(img.getContext(), R.drawable.ic_follow));
                    img.setSelected(true);
                }
                img.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 更新用户留言用户关注按钮,白色
     * @param userInfo
     * @param img
     */
    public static void updateUserRelationWhite(UserInfo userInfo, ImageView img) {
        UserInfo userfoo = ShareDataManager.getDefault().getUserInfo();
        if (img != null && img.getContext() != null) {
            if(userfoo != null && TextUtils.equals(userfoo.getHaloha_id(), userInfo.getHaloha_id())){
                img.setVisibility(View.GONE);
            } else {
                img.setSelected(false);
                if (userInfo.isFollowing()) {
                    // mutate() gives this ImageView its own drawable state, so the white tint does
                    // not spread to other places that load the same drawable resource.
                    Drawable drawable =  AppCompatResources.getDrawable(img.getContext(), R.drawable.ic_followed).mutate();
                    android.support.v4.graphics.drawable.DrawableCompat.setTintList(drawable, ColorStateList.valueOf(ContextCompat.getColor(img.getContext(), R.color.white)));
                    img.setImageDrawable(drawable);
                } else if (userInfo.isFriend()) {
                    Drawable drawable =  AppCompatResources.getDrawable(img.getContext(), R.drawable.ic_follow_each_other).mutate();
                    android.support.v4.graphics.drawable.DrawableCompat.setTintList(drawable, ColorStateList.valueOf(ContextCompat.getColor(img.getContext(), R.color.white)));
                    img.setImageDrawable(drawable);
                } else {
                    Drawable drawable =  AppCompatResources.getDrawable(img.getContext(), R.drawable.ic_follow).mutate();
                    android.support.v4.graphics.drawable.DrawableCompat.setTintList(drawable, ColorStateList.valueOf(ContextCompat.getColor(img.getContext(), R.color.white)));
                    img.setImageDrawable(drawable);
                    img.setSelected(true);
                }
                img.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns false when nobody is signed in. Because of TextUtils.equals it also returns true
     * when both the stored id and the argument are null.
     */
    public static boolean isSelf(String haloha_id) {
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        return userInfo != null && TextUtils.equals(userInfo.getHaloha_id(), haloha_id);
    }

    public static void showSoftInput(Context mContext) {
        InputMethodManager imm=(InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state: it shows a hidden keyboard but hides one that
        // is already open, using HIDE_NOT_ALWAYS as the hide flag.
        imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void hideSoftInput(Context mContext, View mView) {
        InputMethodManager imm=(InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is closed for the window that holds mView, found through its window token,
        // so the view must belong to the window that owns the input.
        imm.hideSoftInputFromWindow(mView.getWindowToken(), 0) ;
    }

    public static boolean isShowSoftInput(Context mContext) {
        InputMethodManager imm=(InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive() without arguments reports whether any view is active for the input method.
        // That is not the same as whether the keyboard is visible.
        return imm.isActive();
    }

    @NonNull
    public static SpannableString setClickableSpan(final Context context, String txt, final UserInfo userInfo) {
        SpannableString spanableInfo = new SpannableString(txt);
        // The span covers the whole string, from 0 to its length. EXCLUSIVE_EXCLUSIVE stops text
        // inserted at either edge from joining the span. A click opens the profile screen with
        // userInfo under "nl.key.parcelable". The cast to Parcelable happens only at click time,
        // so the type of userInfo is checked then and not when the span is built.
        spanableInfo.setSpan(new SpannableClickable(ContextCompat.getColor(context, R.color.praise_item)){
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, PersonDetailActivity.class);
                intent.putExtra("nl.key.parcelable", (Parcelable) userInfo);
                context.startActivity(intent);
            }
        }, 0, spanableInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }

    /**
     * The animation runs in two stages, both pivoting on the view's centre. First it grows from 1
     * to scale over 200 ms with acceleration, and fillAfter keeps the enlarged size. Then it
     * shrinks back to 1 over 600 ms with deceleration. With scale 1.5, the view swells by 50% and
     * settles back after 800 ms in total. The view is made visible first so that a view left GONE
     * by an earlier call with hide set can play again.
     */
    public static void playHeartbeatAnimation(final ImageView imageView, final float scale, final boolean hide) {
        imageView.setVisibility(View.VISIBLE);

        AnimationSet animationSet = new AnimationSet(true);

        ScaleAnimation scaleAnimation = new ScaleAnimation(1, scale, 1, scale,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(scaleAnimation);

        animationSet.setDuration(200);
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.setFillAfter(true);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The second stage is built only when the first one ends, so the shrink starts
                // from the size that fillAfter held.
                AnimationSet animationSet = new AnimationSet(true);
                ScaleAnimation scaleAnimation = new ScaleAnimation(scale, 1, scale, 1,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                animationSet.addAnimation(scaleAnimation);

                animationSet.setDuration(600);
                animationSet.setInterpolator(new DecelerateInterpolator());
                // With fillAfter false, the view returns to its untransformed state when the
                // shrink ends, instead of keeping the last frame.
                animationSet.setFillAfter(false);
                imageView.startAnimation(animationSet);

                // The listener is attached after startAnimation, but animations advance only on
                // later draw frames. It is therefore in place before onAnimationEnd can fire.
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The view is hidden only after the shrink has fully finished, so the
                        // pulse is always seen before it disappears.
                        if (hide) {
                            imageView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imageView.startAnimation(animationSet);
    }

    /**
     * 释放Activity主题，恢复默认填满屏幕
     * @param activity
     */
    public static void convertActivityFromTranslucent(Activity activity) {
        try {
            // Calls a non-public Activity method found by reflection. Any exception, including a
            // missing method, is swallowed, so on platforms without the method the call does
            // nothing.
            Method method = Activity.class.getDeclaredMethod("convertFromTranslucent");
            method.setAccessible(true);
            method.invoke(activity);
        } catch (Throwable t) {
        }
    }

    /**
     * 设置透明背景
     *
     * @param activity
     *
     */
    public static void convertActivityToTranslucent(Activity activity) {
        try {
            // The nested listener type is not public, so it is searched for by its simple name
            // among Activity's declared classes. If several names match, the last one wins.
            Class<?>[] classes = Activity.class.getDeclaredClasses();
            Class<?> translucentConversionListenerClazz = null;
            for (Class clazz : classes) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                }
            }
            // If no nested class matched, the parameter type stays null and the lookup fails
            // inside the try, so the call quietly has no effect.
            Method method = Activity.class.getDeclaredMethod("convertToTranslucent",
                    translucentConversionListenerClazz);
            method.setAccessible(true);
            // The null is wrapped in an Object array so invoke receives one null argument for the
            // listener, rather than treating null as the whole argument array.
            method.invoke(activity, new Object[] {
                    null
            });
        } catch (Throwable t) {
        }
    }

    public static void copyText(Context context, CharSequence charSequence){
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip gets a null label, and only the plain-text content is placed on the clipboard.
        ClipData clipData = ClipData.newPlainText(null, charSequence);
        clipboard.setPrimaryClip(clipData);
    }

    // 绑定长按复制文本事件
    public static void bindCopyEvent(final Context context, final TextView textView){
        // The detector is created once per binding and is reused for every touch on this view.
        final GestureDetector gestureDetector =new GestureDetector(context,new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event matters because the touch listener below
                // returns the detector's result. The down is consumed, so this view keeps
                // receiving the gesture and the long press can be detected.
                return true;
            }
            @Override
            public void onLongPress(MotionEvent e) {
                // The highlight stays while the popup is open. It is cleared both by the copy
                // action and by the dismiss listener, so every way of closing the popup resets it.
                textView.setBackgroundResource(R.color.praise_item_selector_default);
                final PopupWindow popupWindow = new PopupWindow(context);
                // The popup is fixed at 100×48 dp, converted to pixels for the current density.
                popupWindow.setWidth(DensityUtil.dip2px(context, 100));
                popupWindow.setHeight(DensityUtil.dip2px(context, 48));
                View contentView = LayoutInflater.from(context)
                        .inflate(R.layout.pup_copy, null, false);
                TextView tvCopy = (TextView) contentView.findViewById(R.id.tv_copy);
                tvCopy.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.copy"));
                tvCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIUtils.copyText(context, textView.getText());
                        textView.setBackgroundResource(R.color.transparent);
                        popupWindow.dismiss();
                        Toast.makeText(context, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.copyed"), Toast.LENGTH_SHORT).show();
                    }
                });

                popupWindow.setContentView(contentView);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setOutsideTouchable(false);
                // Being focusable lets the popup take key focus, so the back key can close it. The
                // dismiss listener then restores the background.
                popupWindow.setFocusable(true);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        textView.setBackgroundResource(R.color.transparent);
                    }
                });
                int[] location = new int[2];
                textView.getLocationOnScreen(location);
                float x = e.getX();
                // e.getX() is measured from the view's left edge but compared with the screen
                // width. With a screen 1080 px wide, a popup of 300 px (100 dp at 3× density) and
                // a touch at x 900, the sum 1200 is too wide, so x becomes 600 and the popup opens
                // to the left of the finger.
                if (e.getX() + popupWindow.getWidth() > DensityUtil.getScreenWidth(context)) {
                    x = e.getX() - popupWindow.getWidth();
                }
                // When the view's top lies within 80 dp of the screen top, a downward offset is
                // used instead. It is measured from the view's bottom edge: 20 dp down, less the
                // touch y.
                if (location[1] < DensityUtil.dip2px(context, 80)) {
                    popupWindow.showAsDropDown(textView, (int) x, -(int) e.getY() + DensityUtil.dip2px(context, 20));
                } else {
                    // showAsDropDown measures from the view's bottom, so this offset sets the
                    // popup top at view top + touch y − 70 dp. A 48 dp popup therefore ends 22 dp
                    // above the finger. At 3× density with touch y 150, the popup top sits 60 px
                    // above the view's top.
                    popupWindow.showAsDropDown(textView, (int) x, (int) e.getY() - textView.getHeight() - DensityUtil.dip2px(context, 70));
                }
                super.onLongPress(e);
            }
        });
        // Setting the listener replaces any earlier touch listener on the view. Binding the same
        // view again swaps in a new detector and drops the old one.
        textView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    // 绑定长按复制文本事件
    public static void bindCopyEvent(final Context context, final TextView textView, final String content){
        // Works like the overload above, but the copy action puts the given content on the
        // clipboard instead of the text the view currently shows.
        final GestureDetector gestureDetector =new GestureDetector(context,new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
            @Override
            public void onLongPress(MotionEvent e) {
                textView.setBackgroundResource(R.color.praise_item_selector_default);
                final PopupWindow popupWindow = new PopupWindow(context);
                popupWindow.setWidth(DensityUtil.dip2px(context, 100));
                popupWindow.setHeight(DensityUtil.dip2px(context, 48));
                View contentView = LayoutInflater.from(context)
                        .inflate(R.layout.pup_copy, null, false);
                TextView tvCopy = (TextView) contentView.findViewById(R.id.tv_copy);
                tvCopy.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.copy"));
                tvCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // content is captured when the binding is made, so later changes to the
                        // view's text do not change what gets copied.
                        UIUtils.copyText(context, content);
                        textView.setBackgroundResource(R.color.transparent);
                        popupWindow.dismiss();
                        Toast.makeText(context, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.copyed"), Toast.LENGTH_SHORT).show();
                    }
                });

                popupWindow.setContentView(contentView);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setOutsideTouchable(false);
                popupWindow.setFocusable(true);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        textView.setBackgroundResource(R.color.transparent);
                    }
                });
                int[] location = new int[2];
                textView.getLocationOnScreen(location);
                float x = e.getX();
                if (e.getX() + popupWindow.getWidth() > DensityUtil.getScreenWidth(context)) {
                    x = e.getX() - popupWindow.getWidth();
                }
                if (location[1] < DensityUtil.dip2px(context, 80)) {
                    popupWindow.showAsDropDown(textView, (int) x, -(int) e.getY() + DensityUtil.dip2px(context, 20));
                } else {
                    popupWindow.showAsDropDown(textView, (int) x, (int) e.getY() - textView.getHeight() - DensityUtil.dip2px(context, 70));
                }
                super.onLongPress(e);
            }
        });
        textView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    // 绑定长按排序事件
    public static void bindLongClickEvent(final Context context, final View textView, final int position, final StudioInfo studioInfo){
        // A null studioInfo returns before any listener is set, so whatever touch listener the
        // view already had stays in place.
        if (studioInfo == null) return;
        // onDown is not overridden, so the detector returns false for the down event and the touch
        // listener does not consume it. The view's own touch handling, such as clicks, still runs.
        final GestureDetector gestureDetector =new GestureDetector(context,new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                textView.setBackgroundResource(R.color.praise_item_selector_default);
                final PopupWindow popupWindow = new PopupWindow(context);
                // This popup is 120 dp wide, wider than the copy popup, and its text comes from
                // the "sequence" localization key.
                popupWindow.setWidth(DensityUtil.dip2px(context, 120));
                popupWindow.setHeight(DensityUtil.dip2px(context, 48));
                View contentView = LayoutInflater.from(context)
                        .inflate(R.layout.pup_sequence, null, false);
                TextView tvSequence = (TextView) contentView.findViewById(R.id.tv_sequence);
                tvSequence.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("sequence"));
                tvSequence.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sequence page reads the item's position under "position" and the
                        // studio under "nl.key.parcelable". These keys must match what
                        // SecondActivity's STUDIO_SEQUENCE page expects.
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        bundle.putParcelable("nl.key.parcelable", studioInfo);
                        SecondActivity.actionStart(context, SecondActivity.Page.STUDIO_SEQUENCE, bundle);
                        // The popup is dismissed after the page is started, and dismissing it
                        // fires the listener that clears the highlight.
                        popupWindow.dismiss();
                    }
                });

                popupWindow.setContentView(contentView);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setOutsideTouchable(false);
                popupWindow.setFocusable(true);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        textView.setBackgroundResource(R.color.transparent);
                    }
                });
                int[] location = new int[2];
                textView.getLocationOnScreen(location);
                float x = e.getX();
                if (e.getX() + popupWindow.getWidth() > DensityUtil.getScreenWidth(context)) {
                    x = e.getX() - popupWindow.getWidth();
                }
                // Unlike the copy popups, this one has no branch for the top of the screen. It is
                // always placed 70 dp above the touch point, measured as in the copy case.
                popupWindow.showAsDropDown(textView, (int) x, (int) e.getY() - textView.getHeight() - DensityUtil.dip2px(context, 70));
                super.onLongPress(e);
            }
        });
        textView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    // 绑定长按排序事件
    public static void bindLongClickEvent(final Context context, final View textView, final int position, final StudioInfo studioInfo, final Parcelable parcelable) {
        // Unlike the overload above, this one does not check studioInfo for null, so a null studio
        // is passed on in the Bundle unchanged.
        final GestureDetector gestureDetector =new GestureDetector(context,new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                textView.setBackgroundResource(R.color.praise_item_selector_default);
                final PopupWindow popupWindow = new PopupWindow(context);
                popupWindow.setWidth(DensityUtil.dip2px(context, 120));
                popupWindow.setHeight(DensityUtil.dip2px(context, 48));
                View contentView = LayoutInflater.from(context)
                        .inflate(R.layout.pup_sequence, null, false);
                TextView tvSequence = (TextView) contentView.findViewById(R.id.tv_sequence);
                tvSequence.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("sequence"));
                tvSequence.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        bundle.putParcelable("nl.key.parcelable", studioInfo);
                        // The extra Parcelable goes under "param_parcelable_1" next to the same
                        // two keys as the other overload, so the sequence page gets one more
                        // object.
                        bundle.putParcelable("param_parcelable_1", parcelable);
                        SecondActivity.actionStart(context, SecondActivity.Page.STUDIO_SEQUENCE, bundle);
                        popupWindow.dismiss();
                    }
                });

                popupWindow.setContentView(contentView);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setOutsideTouchable(false);
                popupWindow.setFocusable(true);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        textView.setBackgroundResource(R.color.transparent);
                    }
                });
                int[] location = new int[2];
                textView.getLocationOnScreen(location);
                float x = e.getX();
                if (e.getX() + popupWindow.getWidth() > DensityUtil.getScreenWidth(context)) {
                    x = e.getX() - popupWindow.getWidth();
                }
                popupWindow.showAsDropDown(textView, (int) x, (int) e.getY() - textView.getHeight() - DensityUtil.dip2px(context, 70));
                super.onLongPress(e);
            }
        });
        textView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }
    
}
