// Stand-in for BottomBar (com.roughike:bottom-bar 2.3.1, not on Maven Central): listener of BottomBar —
// the selected tab changed (also called once with the current tab when set).
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
