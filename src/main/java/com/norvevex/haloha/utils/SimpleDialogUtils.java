/*
 * Builds and shows short-lived dialogs from a Context: bottom sheets with two choices, share
 * sheets, a payment picker, and centered info, invite-code and save-notice popups. Every method
 * creates an AlertDialog, shows it, swaps in a custom layout, then sets the window's gravity and
 * size, and sometimes its animation, before wiring click handlers. In the choice sheets an option
 * tap dismisses the dialog and then reports through OnChooseListener. Share taps dismiss and hand
 * off to ShareUtils. No state is kept between calls: each dialog lives only through the listener
 * closures created for it.
 */
package com.norvevex.haloha.utils;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.DisplayManager;
import com.norvevex.haloha.bean.Work;
import com.velrinix.engine.application.manager.ConfigurationManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class SimpleDialogUtils {

    /**
     * 从相册选择图片、拍摄的窗口
     */
    public static void showLeadDialog(Context context, String left, String right, OnChooseListener onChooseListener) {
        // show() runs before setContentView because AlertDialog installs its own default content
        // when it is first created. Setting the layout afterwards replaces that default, and the
        // findViewById calls below work only once this layout is in place.
        AlertDialog dialog = new AlertDialog.Builder(context).show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.window_choose_pic);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // Anchors the sheet to the bottom edge at full screen width, only as tall as its content.
        // The same three values recur in every bottom sheet here.
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
        // The bottom_entry style supplies the window's enter and exit animations; the centered
        // popups further down skip this step.
        win.setWindowAnimations(R.style.bottom_entry);
        TextView lead_left = (TextView) dialog.findViewById(R.id.txt_lead_gd);
        TextView lead_right = (TextView) dialog.findViewById(R.id.txt_lead_bd);
        TextView cancel = (TextView) dialog.findViewById(R.id.txt_cancel);
        // Labels come straight from the caller, so the same layout serves any pair of choices.
        lead_left.setText(left);
        lead_right.setText(right);
        // Left option: dismiss first, then call onPositiveClick. onChooseListener must be
        // non-null, or the tap throws a NullPointerException.
        lead_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onChooseListener.onPositiveClick();
            }
        });
        // Right option reports onNagativeClick, after the same dismiss-first order.
        lead_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onChooseListener.onNagativeClick();
            }
        });

        // Cancel, like a touch outside (enabled above), closes the sheet without any listener
        // callback.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Same bottom sheet as the three-argument overload, but on a layout with a title row filled
     * from title. The cancel label is set here from NLLocalization key hl.ui.cancel; the other
     * overload leaves the layout's own text.
     */
    public static void showLeadDialog(Context context, String title, String left, String right, OnChooseListener onChooseListener) {
        AlertDialog dialog = new AlertDialog.Builder(context).show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.window_choose_pic_title);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
        win.setWindowAnimations(R.style.bottom_entry);
        TextView lead_left = (TextView) dialog.findViewById(R.id.txt_lead_gd);
        TextView lead_right = (TextView) dialog.findViewById(R.id.txt_lead_bd);
        TextView cancel = (TextView) dialog.findViewById(R.id.txt_cancel);
        TextView leadTitle = (TextView) dialog.findViewById(R.id.txt_lead_title);

        cancel.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.cancel"));

        leadTitle.setText(title);
        lead_left.setText(left);
        lead_right.setText(right);
        lead_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onChooseListener.onPositiveClick();
            }
        });
        lead_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onChooseListener.onNagativeClick();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Two-choice bottom sheet on the window_move_option layout. The left label maps to
     * onPositiveClick and rigeht to onNagativeClick; cancel and outside touches report nothing.
     */
    public static void showTwoOptionDialog(Context context, String left, String rigeht, OnChooseListener onChooseListener) {
        AlertDialog dialog = new AlertDialog.Builder(context).show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.window_move_option);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
        win.setWindowAnimations(R.style.bottom_entry);
        TextView lead_left = (TextView) dialog.findViewById(R.id.txt_lead_gd);
        TextView lead_right = (TextView) dialog.findViewById(R.id.txt_lead_bd);
        TextView cancel = (TextView) dialog.findViewById(R.id.txt_cancel);
        TextView leadTitle = (TextView) dialog.findViewById(R.id.txt_lead_title);

        lead_left.setText(left);
        lead_right.setText(rigeht);
        lead_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onChooseListener.onPositiveClick();
            }
        });
        lead_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onChooseListener.onNagativeClick();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public static void showShareDialog(Context ctx, Work work) {
        // Uses the Dialog_FullScreen style, but the window is then positioned and sized like the
        // other bottom sheets.
        AlertDialog dialog = new AlertDialog.Builder(ctx, R.style.Dialog_FullScreen).show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.window_share);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
        win.setWindowAnimations(R.style.bottom_entry);


        // Every platform button shares the Work itself through ShareUtils.showShare, passing that
        // platform's ShareSDK NAME constant, for example SinaWeibo.NAME here.
        dialog.findViewById(R.id.ll_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ShareUtils.showShare(ctx, work, SinaWeibo.NAME);
            }
        });
        dialog.findViewById(R.id.ll_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ShareUtils.showShare(ctx, work, Wechat.NAME);
            }
        });
        dialog.findViewById(R.id.ll_moment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ShareUtils.showShare(ctx, work, WechatMoments.NAME);
            }
        });
        dialog.findViewById(R.id.ll_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ShareUtils.showShare(ctx, work, QQ.NAME);
            }
        });
        dialog.findViewById(R.id.ll_qzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ShareUtils.showShare(ctx, work, QZone.NAME);
            }
        });
        dialog.findViewById(R.id.ll_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Copy-link option. It builds clipboard text from the Work's description followed
                // directly by its share URL, with no separator: wdesc "Hi" and URL u give "Hi" +
                // u.
                ClipboardManager clipboardManager = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                String shareUrl = ShareUtils.getShareUrl(work);
                // TextUtils.isEmpty treats null and "" alike, so either case copies the URL alone.
                if (!TextUtils.isEmpty(work.getWdesc())) {
                    ClipData clipData = ClipData.newPlainText(null, work.getWdesc() + shareUrl);
                    clipboardManager.setPrimaryClip(clipData);
                } else {
                    ClipData clipData = ClipData.newPlainText(null, shareUrl);
                    clipboardManager.setPrimaryClip(clipData);
                }
                // Confirms the copy with the localized hl.ui.copyed text for Toast.LENGTH_LONG.
                // The ClipData label passed above is null.
                Toast.makeText(ctx, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.copyed"), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Variant of showShareDialog on the same layout. The two Wechat buttons share the image file
     * at imagePath, while Weibo, QQ and QZone still share the Work, and the link button copies
     * description plus URL as before.
     */
    public static void showSmartShareDialog(Context ctx, Work work, String imagePath) {
        AlertDialog dialog = new AlertDialog.Builder(ctx, R.style.Dialog_FullScreen).show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.window_share);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
        win.setWindowAnimations(R.style.bottom_entry);


        dialog.findViewById(R.id.ll_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ShareUtils.showShare(ctx, work, SinaWeibo.NAME);
            }
        });
        dialog.findViewById(R.id.ll_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Shares the image path rather than the Work, so no share URL is involved for this
                // target.
                ShareUtils.shareIamge(ctx, imagePath, Wechat.NAME);
            }
        });
        dialog.findViewById(R.id.ll_moment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ShareUtils.shareIamge(ctx, imagePath, WechatMoments.NAME);
            }
        });
        dialog.findViewById(R.id.ll_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ShareUtils.showShare(ctx, work, QQ.NAME);
            }
        });
        dialog.findViewById(R.id.ll_qzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ShareUtils.showShare(ctx, work, QZone.NAME);
            }
        });
        dialog.findViewById(R.id.ll_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ClipboardManager clipboardManager = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                String shareUrl = ShareUtils.getShareUrl(work);
                if (!TextUtils.isEmpty(work.getWdesc())) {
                    ClipData clipData = ClipData.newPlainText(null, work.getWdesc() + shareUrl);
                    clipboardManager.setPrimaryClip(clipData);
                } else {
                    ClipData clipData = ClipData.newPlainText(null, shareUrl);
                    clipboardManager.setPrimaryClip(clipData);
                }
                Toast.makeText(ctx, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.copyed"), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Share sheet for an image alone. No Work is passed, so every target goes through
     * ShareUtils.shareIamge.
     */
    public static void showShareImageDialog(Context ctx, String imagePath) {
        AlertDialog dialog = new AlertDialog.Builder(ctx, R.style.Dialog_FullScreen).show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.window_share);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
        win.setWindowAnimations(R.style.bottom_entry);


        // GONE removes the link option from the layout entirely, leaving no gap, so the sheet
        // offers only the five image targets.
        dialog.findViewById(R.id.ll_link).setVisibility(View.GONE);

        // The remaining buttons all pass the same imagePath and differ only in the platform name
        // constant.
        dialog.findViewById(R.id.ll_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ShareUtils.shareIamge(ctx, imagePath, SinaWeibo.NAME);
            }
        });
        dialog.findViewById(R.id.ll_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ShareUtils.shareIamge(ctx, imagePath, Wechat.NAME);
            }
        });
        dialog.findViewById(R.id.ll_moment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ShareUtils.shareIamge(ctx, imagePath, WechatMoments.NAME);
            }
        });
        dialog.findViewById(R.id.ll_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ShareUtils.shareIamge(ctx, imagePath, QQ.NAME);
            }
        });
        dialog.findViewById(R.id.ll_qzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ShareUtils.shareIamge(ctx, imagePath, QZone.NAME);
            }
        });
    }

    /**
     * Payment picker shown as a bottom sheet whose three labels come from NLLocalization. Tapping
     * a label text, not its radio button, makes the choice: tv_wechat_pay reports onPositiveClick
     * and tv_ali_pay reports onNagativeClick.
     */
    public static void showPayDialog(Context context, OnChooseListener onChooseListener) {
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.Dialog_FullScreen).show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.window_pay);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
        win.setWindowAnimations(R.style.bottom_entry);

        // The radio buttons are looked up only so the label taps can set their checked states.
        RadioButton rbWechat = dialog.findViewById(R.id.cb_wechat_pay);
        RadioButton rbAlipay = dialog.findViewById(R.id.cb_alipay);

        TextView tvWechat = dialog.findViewById(R.id.tv_wechat_pay);
        tvWechat.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("payWithWechat"));
        TextView tvAlipay = dialog.findViewById(R.id.tv_ali_pay);
        tvAlipay.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("payWithAlipay"));
        TextView tvlabel = dialog.findViewById(R.id.tv_label_pay);
        tvlabel.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("payOption"));

        dialog.findViewById(R.id.tv_wechat_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks this option's radio and clears the other before reporting. The callback
                // takes no argument, so which of the two methods fires is the only signal of the
                // chosen payment.
                dialog.dismiss();
                rbWechat.setChecked(true);
                rbAlipay.setChecked(false);
                onChooseListener.onPositiveClick();
            }
        });
        dialog.findViewById(R.id.tv_ali_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                rbAlipay.setChecked(true);
                rbWechat.setChecked(false);
                onChooseListener.onNagativeClick();
            }
        });
        // The close icon dismisses without reporting anything to the listener.
        dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Centered, full-width info popup with no window animation. Its description text comes from
     * localization key jewelDes, and the close icon or an outside touch dismisses it.
     */
    public static void showJewelDes(Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context).show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.window_jewel_des);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);


        // Views are looked up on the window, which holds the same content view set above.
        TextView tvDes = win.findViewById(R.id.tv_jewel_des);
        tvDes.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("jewelDes"));
        win.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Centered invite-code entry popup; a null ctx returns before anything is built or shown. The
     * submit view carries the typed code in its tag under R.id.tag_item, so submitListener reads
     * the code from v.getTag(R.id.tag_item), not from the EditText.
     */
    public static void showInviteCode(Context ctx, View.OnClickListener onClickListener, View.OnClickListener submitListener) {
        if (ctx == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.window_invite_code);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);

        // Make the dialog focusable so the soft keyboard can show for the input field
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // SOFT_INPUT_STATE_VISIBLE asks for the soft keyboard to open as soon as the dialog's
        // window takes focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        EditText etICode = win.findViewById(R.id.et_icode);

        // Seeds the tag with the field's current text, so the tag already holds a String before
        // the first tap.
        win.findViewById(2131297258).setTag(R.id.tag_item, etICode.getText().toString());
        // This view gets the caller's onClickListener unchanged; nothing here dismisses the
        // dialog.
        win.findViewById(2131297035).setOnClickListener(onClickListener);
        win.findViewById(2131297258).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null submitListener the tap does nothing. Otherwise the tag is refreshed
                // with the field's text just before forwarding, so the listener sees what was
                // typed at tap time.
                if (submitListener!=null){
                    v.setTag(R.id.tag_item, etICode.getText().toString());
                    submitListener.onClick(v);
                }
            }
        });

    }

    /**
     * Small centered notice sized 195 by 127 dp, converted to pixels by DisplayManager.dip2px,
     * that closes itself after two seconds.
     */
    public static void showSaveDialog(Context ctx) {
        AlertDialog dialog = new AlertDialog.Builder(ctx).show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.window_save_image);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = DisplayManager.getInstance().dip2px(195);
        params.height = DisplayManager.getInstance().dip2px(127);
        win.setAttributes(params);
        dialog.show();
        // Observable.timer emits one value after 2 seconds and then completes. observeOn moves
        // delivery to the Android main thread, so dismiss runs on the UI thread; only onComplete
        // acts, and errors are ignored.
        Observable.timer(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull Long aLong) {

            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Callback for the two-choice dialogs. onPositiveClick is the left or first option and
     * onNagativeClick the right or second; neither fires when the dialog is cancelled, closed or
     * touched outside.
     */
    public interface OnChooseListener {
        void onPositiveClick();

        void onNagativeClick();
    }
}
