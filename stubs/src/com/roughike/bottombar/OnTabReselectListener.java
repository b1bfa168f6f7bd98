// Stand-in for BottomBar (com.roughike:bottom-bar 2.3.1, not on Maven Central): listener of BottomBar —
// the already selected tab was tapped again.
package com.roughike.bottombar;

public interface OnTabReselectListener {
    void onTabReSelected(int tabId);
}
