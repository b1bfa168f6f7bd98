/*
 * Turns a browser-option string into either a plain BrowserOptions or an InternalBrowserOptions,
 * which adds a bit set of features parsed from space-separated words. parse picks the class and
 * sets the flags, and the caller then fills in the link and title through the setters.
 */
package com.norvevex.haloha.bean.browser;

import java.io.Serializable;
import java.util.Locale;

public class BrowserOptions implements Serializable {
    String mLink;
    String mTitle;

    public static BrowserOptions parse(String value) {
        BrowserOptions options;
        // null or blank values fall back to the internal browser
        if (value != null && (value = value.trim()).length() != 0 &&
            !(value = value.toLowerCase(Locale.US)).startsWith("internal")) {
            options = new BrowserOptions();
        } else {
            options = new InternalBrowserOptions();
            ((InternalBrowserOptions) options).setFlags(value);
        }
        return options;
    }

    public void setLink(String link) {
        mLink = link;
    }

    public String getLink() {
        return mLink;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public static class InternalBrowserOptions extends BrowserOptions implements
            Serializable {
        private static final long serialVersionUID = -7938291295373137915L;
        private int mFlags;
        /**
         * Each flag is a separate bit, so flags combine with | and checkFlags can test each one on
         * its own.
         */
        public static final int FLAG_SUPPORT_ZOOM = 0x1;
        public static final int FLAG_SUPPORT_NAVIGATION = 0x2;
        public static final int FLAG_SUPPORT_PDF = 0x4;
        public static final int FLAG_ACCEPT_TITLE = 0x8;

        /**
         * Splits on single spaces and matches known words case-insensitively, ignoring unknown
         * words and the empty pieces left by repeated spaces; the result replaces mFlags rather
         * than adding to it, and null leaves mFlags unchanged.
         */
        public void setFlags(String flags) {
            if (flags == null) {
                return;
            }

            String[] flagList = flags.split(" ");
            int count = flagList.length;
            int flag = 0;

            for (int i = 0; i < count; i++) {

                if ("zoom".equalsIgnoreCase(flagList[i])) {
                    flag |= FLAG_SUPPORT_ZOOM;
                } else if ("nav".equalsIgnoreCase(flagList[i])) {
                    flag |= FLAG_SUPPORT_NAVIGATION;
                } else if ("pdf".equalsIgnoreCase(flagList[i])) {
                    flag |= FLAG_SUPPORT_PDF;
                } else if ("accept-title".equalsIgnoreCase(flagList[i])) {
                    flag |= FLAG_ACCEPT_TITLE;
                }
            }

            mFlags = flag;
        }

        public void setFlags(int flags) {
            mFlags = flags;
        }

        public void addFlags(int flag) {
            mFlags |= flag;
        }

        public void clearFlags() {
            mFlags = 0;
        }

        /**
         * True if any bit of the mask is set, so a mask of several flags tests for at least one of
         * them, not all.
         */
        public boolean checkFlags(int flag) {
            return (mFlags & flag) != 0;
        }

        public int getFlags() {
            return mFlags;
        }
    }
}
