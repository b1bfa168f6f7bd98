// Stand-in for BottomBar (com.roughike:bottom-bar 2.3.1, not on Maven Central): listener of BottomBar —
// asked before a tapped tab is selected; true keeps the old tab.
package com.roughike.bottombar;

public interface TabSelectionInterceptor {
    boolean shouldInterceptTabSelection(int oldTabId, int newTabId);
}
