// Stand-in for BottomBar (com.roughike:bottom-bar 2.3.1, not on Maven Central): one tab of a BottomBar —
// an icon over a title, tinted with the active or inactive colour, with an optional count badge in its
// top right corner. Its view id is the tab id from the tab XML resource.
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomBarTab extends FrameLayout {

    private final ImageView iconView;
    private final TextView titleView;
    private final int activeColor;
    private final int inActiveColor;
    private TextView badge;
    private boolean active;
    private boolean badgeHidesWhenActive = true;
    private int indexInContainer;

    BottomBarTab(Context context, int id, Drawable icon, CharSequence title, int activeColor, int inActiveColor) {
        super(context);
        setId(id);
        this.activeColor = activeColor;
        this.inActiveColor = inActiveColor;
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        if (icon != null) {
            iconView.setImageDrawable(icon.mutate());
        }
        int iconSize = (int) (24 * density);
        content.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));
        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        content.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setClickable(true);
        applyColors();
    }

    void setIndexInContainer(int index) {
        indexInContainer = index;
    }

    int getIndexInTabContainer() {
        return indexInContainer;
    }

    boolean isActive() {
        return active;
    }

    void select() {
        active = true;
        applyColors();
        updateBadgeVisibility();
    }

    void deselect() {
        active = false;
        applyColors();
        updateBadgeVisibility();
    }

    private void applyColors() {
        int color = active ? activeColor : inActiveColor;
        titleView.setTextColor(color);
        Drawable drawable = iconView.getDrawable();
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    void setBadgeHidesWhenActive(boolean hides) {
        badgeHidesWhenActive = hides;
        updateBadgeVisibility();
    }

    private void updateBadgeVisibility() {
        if (badge != null) {
            badge.setVisibility(active && badgeHidesWhenActive ? View.GONE : View.VISIBLE);
        }
    }

    /** Shows count in the badge; a count of 0 or less removes it. */
    public void setBadgeCount(int count) {
        if (count <= 0) {
            removeBadge();
            return;
        }
        if (badge == null) {
            Context context = getContext();
            float density = context.getResources().getDisplayMetrics().density;
            badge = new TextView(context);
            badge.setTextColor(0xFFFFFFFF);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badge.setGravity(Gravity.CENTER);
            int size = (int) (16 * density);
            badge.setMinWidth(size);
            badge.setPadding((int) (4 * density), 0, (int) (4 * density), 0);
            GradientDrawable background = new GradientDrawable();
            // The badge background is a fixed red in this stub, whereas BottomBar takes it from
            // the tab's badge background colour setting (bb_badgeBackgroundColor).
            background.setColor(0xFFE53935);
            background.setCornerRadius(size / 2f);
            badge.setBackground(background);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, size,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            lp.topMargin = (int) (2 * density);
            lp.leftMargin = (int) (18 * density);
            addView(badge, lp);
        }
        badge.setText(String.valueOf(count));
        updateBadgeVisibility();
    }

    public void removeBadge() {
        if (badge != null) {
            removeView(badge);
            badge = null;
        }
    }
}
