// Stand-in for BottomBar (com.roughike:bottom-bar 2.3.1, not on Maven Central): a horizontal bar of
// equal-width tabs read from an XML resource (<tabs><tab id="@+id/.." icon="@drawable/.." title=".."/></tabs>)
// named by the layout attribute app:bb_tabXmlResource (declared in res/values/stubs_bottombar.xml) or given
// to setItems(). A tap selects a tab unless the TabSelectionInterceptor refuses; OnTabSelectListener hears
// each change (and the current tab when it is set), OnTabReselectListener a tap on the selected tab.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import org.xmlpull.v1.XmlPullParser;

public class BottomBar extends LinearLayout {

    private static final int DEFAULT_INACTIVE_COLOR = 0xFF8A8A8A;
    private static final int DEFAULT_ACTIVE_COLOR = 0xFF3F51B5;

    private int activeColor;
    private int inActiveColor = DEFAULT_INACTIVE_COLOR;
    private int currentTabPosition;
    private boolean badgesHideWhenActive = true;

    private OnTabSelectListener onTabSelectListener;
    private OnTabReselectListener onTabReselectListener;
    private TabSelectionInterceptor tabSelectionInterceptor;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        activeColor = themeColor(context, android.R.attr.colorPrimary, DEFAULT_ACTIVE_COLOR);
        int tabXmlResource = 0;
        // Only bb_tabXmlResource is read from the layout attributes; every other bb_ attribute,
        // such as the tab colors or bb_badgesHideWhenActive, is ignored in this stub, unlike
        // BottomBar, which reads them from its styleable attributes.
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("bb_tabXmlResource".equals(attrs.getAttributeName(i))) {
                    tabXmlResource = attrs.getAttributeResourceValue(i, 0);
                }
            }
        }
        if (tabXmlResource != 0) {
            setItems(tabXmlResource);
        }
    }

    private static int themeColor(Context context, int attr, int fallback) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return fallback;
    }

    /** Replaces the tabs with those of the given XML resource; the first becomes selected. */
    public void setItems(int xmlRes) {
        removeAllViews();
        currentTabPosition = 0;
        Context context = getContext();
        XmlResourceParser parser = context.getResources().getXml(xmlRes);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    addTab(parseTab(context, parser));
                }
                event = parser.next();
            }
        } catch (Exception e) {
            throw new RuntimeException("Cannot read the BottomBar tabs resource", e);
        } finally {
            parser.close();
        }
        if (getChildCount() > 0) {
            getTabAtPosition(0).select();
        }
    }

    private BottomBarTab parseTab(Context context, XmlResourceParser parser) {
        int id = View.NO_ID;
        Drawable icon = null;
        CharSequence title = null;
        // Only id, icon and title are read for each tab; per-tab attributes such as inActiveColor,
        // activeColor or barColorWhenSelected are ignored in this stub, unlike BottomBar's own tab
        // parser, which applies them to the tab.
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            if ("id".equals(name)) {
                id = parser.getAttributeResourceValue(i, View.NO_ID);
            } else if ("icon".equals(name)) {
                int iconRes = parser.getAttributeResourceValue(i, 0);
                if (iconRes != 0) {
                    icon = AppCompatResources.getDrawable(context, iconRes);
                }
            } else if ("title".equals(name)) {
                int titleRes = parser.getAttributeResourceValue(i, 0);
                title = titleRes != 0 ? context.getText(titleRes) : parser.getAttributeValue(i);
            }
        }
        return new BottomBarTab(context, id, icon, title, activeColor, inActiveColor);
    }

    private void addTab(final BottomBarTab tab) {
        tab.setIndexInContainer(getChildCount());
        tab.setBadgeHidesWhenActive(badgesHideWhenActive);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(tab);
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    private void handleClick(BottomBarTab newTab) {
        BottomBarTab oldTab = getCurrentTab();
        if (tabSelectionInterceptor != null
                && tabSelectionInterceptor.shouldInterceptTabSelection(oldTab.getId(), newTab.getId())) {
            return;
        }
        oldTab.deselect();
        newTab.select();
        updateSelectedTab(newTab.getIndexInTabContainer());
    }

    private void updateSelectedTab(int newPosition) {
        int newTabId = getTabAtPosition(newPosition).getId();
        if (newPosition != currentTabPosition) {
            currentTabPosition = newPosition;
            if (onTabSelectListener != null) {
                onTabSelectListener.onTabSelected(newTabId);
            }
        } else if (onTabReselectListener != null) {
            onTabReselectListener.onTabReSelected(newTabId);
        }
    }

    private BottomBarTab getCurrentTab() {
        return getTabAtPosition(currentTabPosition);
    }

    public BottomBarTab getTabAtPosition(int position) {
        View child = getChildAt(position);
        return child instanceof BottomBarTab ? (BottomBarTab) child : null;
    }

    public BottomBarTab getTabWithId(int tabId) {
        for (int i = 0; i < getChildCount(); i++) {
            BottomBarTab tab = getTabAtPosition(i);
            if (tab != null && tab.getId() == tabId) {
                return tab;
            }
        }
        return null;
    }

    /** Selects a tab from code (no interceptor); listeners hear it as after a tap. */
    public void selectTabAtPosition(int position) {
        if (position < 0 || position >= getChildCount()) {
            throw new IndexOutOfBoundsException("Can't select tab at position " + position
                    + ". This BottomBar has no items at that position.");
        }
        BottomBarTab oldTab = getCurrentTab();
        BottomBarTab newTab = getTabAtPosition(position);
        oldTab.deselect();
        newTab.select();
        updateSelectedTab(position);
    }

    public void setBadgesHideWhenActive(boolean hideWhenSelected) {
        badgesHideWhenActive = hideWhenSelected;
        for (int i = 0; i < getChildCount(); i++) {
            getTabAtPosition(i).setBadgeHidesWhenActive(hideWhenSelected);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && getChildCount() > 0) {
            listener.onTabSelected(getCurrentTab().getId());
        }
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        onTabReselectListener = listener;
    }

    public void setTabSelectionInterceptor(TabSelectionInterceptor interceptor) {
        tabSelectionInterceptor = interceptor;
    }
}
