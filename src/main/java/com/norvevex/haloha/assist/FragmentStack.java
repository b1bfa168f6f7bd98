/*
 * Holds one tab back-stack entry: the fragment, the tag it is added and found under, and its bar
 * title, which stays null with the two-argument constructor.
 */
package com.norvevex.haloha.assist;

import android.support.v4.app.Fragment;

public class FragmentStack {

    public Fragment fragment;
    public String tag;
    public String title;

    public FragmentStack(Fragment fragment, String tag) {
        this.fragment = fragment;
        this.tag = tag;
    }

    public FragmentStack(Fragment fragment, String tag, String title) {
        this.fragment = fragment;
        this.tag = tag;
        this.title = title;
    }
}
