/*
 * Base for the browse tests. The qualifier sets a tall 400 by 1400 dp screen, so lists lay out
 * more rows as children. Its static helpers find things as a person sees them: shown fragments,
 * views by exact text, list rows, tab titles and finger taps. other registers a second account and
 * wraps it as a Backend that can publish works for the tests to browse.
 */
package com.norvevex.haloha.browse;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.norvevex.haloha.AppTestBase;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.ConfigsVersionManager;
import com.norvevex.haloha.bean.Category;
import com.norvevex.haloha.ui.activity.LoginActivity;
import com.norvevex.haloha.ui.activity.MainActivity;
import com.norvevex.haloha.ui.activity.ProfileActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.activity.WebViewActivity;
import com.norvevex.haloha.ui.fragment.ActivityListFragment;
import com.norvevex.haloha.ui.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding the app's views and fragments as a person would see them; other users' devices. */
@Config(qualifiers = "w400dp-h1400dp")
public abstract class BrowseBase extends AppTestBase {

    Backend other(String iden) throws IOException {
        // Registers with a fixed password and wraps the reply's data object as a Backend. That
        // object must hold token and haloha_id.
        return new Backend(server, JsonParser.parseString(register(iden, "secret1")).getAsJsonObject().getAsJsonObject("data"));
    }

    /** The shown fragment of this type, in the activity or nested in its fragments. */
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // Searches depth first. A match must be both visible and user-visible-hinted, which leaves
        // out pages a pager has marked as not shown. Child managers are searched only for
        // fragments that are added.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isVisible() && f.getUserVisibleHint()) return type.cast(f);
            if (f.isAdded()) {
                T t = find(f.getChildFragmentManager(), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The first view in the tree showing this text. */
    static View withText(View root, String text) {
        // Pre-order search, so a TextView is checked before anything inside it. contentEquals
        // compares the whole text: "Home" does not match "Home page".
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The list row (direct child of a RecyclerView) showing this text. */
    static View row(View root, String text) {
        View v = withText(root, text);
        while (v != null && !(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    static List<String> shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    static void selectTab(MainActivity main, String title) {
        TabLayout tabs = main.findViewById(R.id.tl_works);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Every tab whose title matches is selected in turn, so with duplicate titles the last
            // one stays selected. The 500 ms idle then lets the page switch settle.
            if (title.contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        }
        idle(500);
    }

    static List<String> tabTitles(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.tl_works);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        return titles;
    }

    /** A single tap as a finger gives it: down, up, and the double-tap wait running out. */
    static void tap(View v) {
        // Both events share one down time, the up comes 50 ms later at (5, 5), and the 500 ms idle
        // lets any double-tap timeout pass so the tap counts as a single one.
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    /** Like follow, with the intent's extras parcelled as between two activities on a device. */
    static <T extends Activity> T followParcelled(Activity from, Class<T> type) {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + type.getSimpleName() + " started", intent != null
                && type.getName().equals(intent.getComponent().getClassName()));
        // Writing the intent to a Parcel and reading it back sends the extras through their
        // Parcelable or Serializable code, as on a device. An extra that cannot be parcelled fails
        // here instead of passing unnoticed.
        android.os.Parcel p = android.os.Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        android.content.Intent copy = android.content.Intent.CREATOR.createFromParcel(p);
        // The copy holds its own data, so the parcel can go back to the pool right away.
        p.recycle();
        T activity = org.robolectric.Robolectric.buildActivity(type, copy).setup().get();
        idle(300);
        return activity;
    }
}
