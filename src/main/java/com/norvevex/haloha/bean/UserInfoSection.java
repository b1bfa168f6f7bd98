/*
 * Wraps a UserInfo as a row of a sectioned list: either a header row with a title, background
 * colour and "more" flag, or a plain item row.
 */
package com.norvevex.haloha.bean;

import com.chad.library.adapter.base.entity.SectionEntity;

public class UserInfoSection extends SectionEntity<UserInfo> {
    private boolean isMore;
    private int bgColor;

    public UserInfoSection(boolean isHeader, String header, int bgColor, boolean isMore) {
        super(isHeader, header);
        this.isMore = isMore;
        this.bgColor = bgColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * Item row: isMore stays false and bgColor stays 0, since only the header constructor sets
     * them.
     */
    public UserInfoSection(UserInfo userInfo) {
        super(userInfo);
    }

    public boolean isMore() {
        return isMore;
    }

    public void setMore(boolean more) {
        isMore = more;
    }
}
