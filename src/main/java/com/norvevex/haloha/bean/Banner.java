package com.norvevex.haloha.bean;

import java.io.Serializable;

/**
 * A home or splash banner. A "web" banner opens its point (a page URL) with the share info.
 */
public class Banner implements Serializable {

    private static final long serialVersionUID = -8120379316416211380L;

    private String imageUrl;
    private String title;
    private String subhead;
    private String point;
    private String type;
    private ShareInfo shareInfo;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSubhead() {
        return subhead;
    }

    public String getPoint() {
        return point;
    }

    public boolean isWeb() {
        return "web".equals(type);
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }
}
