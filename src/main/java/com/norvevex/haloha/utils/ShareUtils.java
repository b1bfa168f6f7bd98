/*
 * Builds and opens ShareSDK one-key share dialogs for a Work or a local image, and posts a
 * share-reward request to the server. showShare gets the link from getShareUrl, picks the title,
 * text and image by work type, and locks the dialog to one platform. It also registers a callback
 * that calls addHLScroe when a platform prepares its share parameters.
 */
package com.norvevex.haloha.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.crashlytics.android.answers.ShareEvent;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.response.NLSResponse;
import com.velrinix.common.volley.NLVolley;
import com.velrinix.engine.application.manager.ConfigurationManager;

import java.util.HashMap;

/**
 *  分享
 */
public class ShareUtils {

    /**
     * 分享页面
     */
    public static void showShare(final Context context, final Work work, String platformName) {
        // A null work shows nothing, since every later step reads its fields.
        if (work == null) {
            return;
        }
        // The link follows getShareUrl's own order of type checks and may come back empty, in
        // which case no title URL or URL is set below.
        final String shareURL = getShareUrl(work);

        ShareEvent event = new ShareEvent();
        String id = !TextUtils.isEmpty(work.getWid()) ? work.getWid() : work.getSid();
        event.putContentId(id)
                .putContentType(work.getBusiType())
                .putContentName(TextUtils.isEmpty(work.getWdesc()) ? work.getSdesc() : work.getWdesc())
                .putMethod(platformName);

        final OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        // The title comes from the first matching type, in this order: activity_web, spot or
        // profile, invite friend, studio collection, shared studio; any other work gets
        // "nickname（haloha号：id）".
        if ("activity_web".equals(work.getWorks_type())) {
            oks.setTitle(work.getWtitle());
        } else if (work.isSpot() || work.isProfile()) {
            oks.setTitle(work.getStitle());
        } else if (work.isInviteFriend()) {
            oks.setTitle(work.getWtitle());
        } else if (work.isStudioCollection()) {
            oks.setTitle(work.getWtitle());
        } else if (work.isShareStudio()) {
            oks.setTitle(work.getWtitle());
        } else {
            oks.setTitle(work.getNickname() + "（haloha号：" + work.getHaloha_id() + "）");
        }

        // For Wechat or WechatMoments, a work that is not activity_web and has a description gets
        // its title replaced so the description sits on a second line; special works start with
        // stitle, others with the nickname line.
        if ((TextUtils.equals(platformName, WechatMoments.NAME) ||
                TextUtils.equals(platformName, Wechat.NAME))
                && !"activity_web".equals(work.getWorks_type())
                && !TextUtils.isEmpty(work.getWdesc())) {
            if (work.isSpecial())
                oks.setTitle(work.getStitle() + "\n" + work.getWdesc());
            else {
                oks.setTitle(work.getNickname() + "（haloha号：" + work.getHaloha_id() + "）\n" + work.getWdesc());
            }

        }
        // titleUrl是标题的网络链接
        if (!TextUtils.isEmpty(shareURL)) {
            oks.setTitleUrl(shareURL);
            oks.setUrl(shareURL);
        }

        // When wdesc is empty the text falls back to the localized "waitForYourShare" string; spot
        // works may replace it below.
        if (!TextUtils.isEmpty(work.getWdesc())) {
            oks.setText(work.getWdesc());
        } else {
            oks.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("waitForYourShare"));
        }

        // The first image's preview is the default picture, and the type branches below may
        // replace it; for example, a spot work always uses curl even when imgs is non-empty.
        if (work.getImgs() != null && work.getImgs().size() > 0)
            oks.setImageUrl(work.getImgs().get(0).getPreviewUrl());
        if (work.isSpot()) {
            if (!TextUtils.isEmpty(work.getSdesc())) {
                oks.setText(work.getSdesc());
            }
            oks.setImageUrl(work.getCurl());
        } else if (work.isShareStudio()) {
            oks.setImageUrl(work.getAvatar());
        } else if (work.isInviteFriend()) {
            oks.setImageUrl(ConfigurationManager.NLConfigurations.getParam("hl.service.invitation.share", "image"));
        } else if ("activity_web".equals(work.getWorks_type())) {
            if (work.getImgs() != null && work.getImgs().size() > 0) {
                oks.setImageUrl(work.getImgs().get(0).getPreviewUrl());
            }
        } else if (work.isStudioCollection()) {
            // A studio collection whose first image is missing or has an empty key uses the
            // configured invitation share image instead of its preview.
            if (work.getImgs() == null || work.getImgs().size() <= 0 || 
                    TextUtils.isEmpty(work.getImgs().get(0).getKey())) {
                oks.setImageUrl(ConfigurationManager.NLConfigurations.getParam("hl.service.invitation.share", "image"));
            } else {
                oks.setImageUrl(work.getImgs().get(0).getPreviewUrl());
            }
        }


        // The reward request is sent from the customize callback, so it is issued when a platform
        // prepares its share parameters, not when the dialog opens.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams shareParams) {
                addHLScroe(work);
            }
        });

        // Setting a platform sends the share straight to that one platform instead of offering the
        // full menu.
        oks.setPlatform(platformName);
        // 显示分享菜单
        oks.show(context);
    }

    /**
     * 分享图片
     */
    public static void shareIamge(final Context context, final String imagePath, String platformName) {
        // An empty or null path returns without building a share.
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        ShareEvent event = new ShareEvent();
        event.putMethod(platformName);

        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        oks.setImagePath(imagePath);

        oks.setPlatform(platformName);
        // 显示分享菜单
        oks.show(context);
    }

    /**
     * 分享得分
     */
    public static void addHLScroe(final Work work) {
        // Without a stored user no reward request is sent.
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) {
            return;
        }
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.share.coin");
        HashMap params = new HashMap<>();
        params.put("haloha_id", userInfo.getHaloha_id());

        // Only one id key is sent alongside haloha_id: sid for spot, pid for profile, otherwise
        // work_id. Spot wins if a work reports both spot and profile.
        if (work.isSpot()) {
            params.put("sid", work.getSid()); // 聚光灯
        } else if (work.isProfile()) {
            params.put("pid", work.getPid());
        } else {
            params.put("work_id", work.getWid()); // 作品
        }

        // The request is added to the shared Volley queue, and its response is parsed as
        // NLSResponse.
        CommonRequest req = new CommonRequest<>(url, params, null);
        req.setGenericType(NLSResponse.class);
        NLVolley.getRequestQueue().add(req);
    }

    /**
     * Maps a work to its share link by the first matching type. activity_web uses the wid itself
     * as the URL, and every other case asks configuration for a share URL under a per-type key
     * with one parameter.
     */
    public static String getShareUrl(final Work work) {
        String shareURL;
        if ("activity_web".equals(work.getWorks_type())) {
            shareURL = work.getWid();
        } else if (work.isSpot()) {
            shareURL = ConfigurationManager.NLConfigurations.getShareUrl("hl.service.share.spotlight",
                    ConfigurationManager.NLConfigurations.NLParams.put("sid", work.getSid()));
        } else if (work.isProfile()) {
            // Profiles are keyed by sid here, while addHLScroe reports them by pid.
            shareURL = ConfigurationManager.NLConfigurations.getShareUrl("hl.service.share.profile",
                    ConfigurationManager.NLConfigurations.NLParams.put("sid", work.getSid()));
        } else if (work.isVideo()) {
            shareURL = ConfigurationManager.NLConfigurations.getShareUrl("hl.service.share.video",
                    ConfigurationManager.NLConfigurations.NLParams.put("wid", work.getWid()));
        }
        else if (work.isInviteFriend()) {
            shareURL = ConfigurationManager.NLConfigurations.getShareUrl("hl.service.invitation.share",
                    ConfigurationManager.NLConfigurations.NLParams.put("hid", work.getCid()));
        } else if (work.isShareStudio()) {
            shareURL = ConfigurationManager.NLConfigurations.getShareUrl("hl.service.share.studio",
                    ConfigurationManager.NLConfigurations.NLParams.put("sid", work.getStudioId()));
        } else if (work.isStudioCollection()) {
            // Studio collections send their wid under the parameter name pid.
            shareURL = ConfigurationManager.NLConfigurations.getShareUrl("hl.service.share.workscoll",
                    ConfigurationManager.NLConfigurations.NLParams.put("pid", work.getWid()));
        } else if (work.isInvite()) {
            shareURL = ConfigurationManager.NLConfigurations.getShareUrl("hl.service.inviteFriend.share",
                    ConfigurationManager.NLConfigurations.NLParams.put("halohaId", work.getHaloha_id()));
        } else {
            // This is the fallback for ordinary works: a work matching no earlier branch uses
            // "hl.service.share" with its wid.
            shareURL = ConfigurationManager.NLConfigurations.getShareUrl("hl.service.share",
                    ConfigurationManager.NLConfigurations.NLParams.put("wid", work.getWid()));
        }

        return shareURL;
    }
}
