/*
 * Starts the app from its splash activity and follows it to the main screen. The main screen must
 * show every homeTabs category name held in the backend store. Tabs 1 to 3 are then tapped as a
 * guest, and each must open the sign-in screen. After that screen finishes, the main screen's
 * texts are checked against the first snapshot. print logs each screen with its visible fragment
 * chain.
 */
package com.norvevex.haloha;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.google.gson.JsonObject;
import com.norvevex.haloha.ui.activity.LoginActivity;
import com.norvevex.haloha.ui.activity.MainActivity;
import com.norvevex.haloha.ui.activity.SplashActivity;
import com.roughike.bottombar.BottomBar;
import com.velrinix.engine.application.manager.ApplicationManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start as the README runs it: the backend replacement, then the app from its Application and
 * launcher activity, through the splash to the main screen and its four tabs, printing each screen.
 */
public class ProgramStart extends AppTestBase {

    @Test
    public void startsOnTheMainScreenWithTheServersCategories() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Either condition ends the wait, since the splash may start the next activity before its
        // countdown ever shows.
        idleUntil(() -> splash.findViewById(R.id.cpb_countdown).getVisibility() == View.VISIBLE
                || shadowOf(splash).peekNextStartedActivity() != null);
        print(splash);
        // The next activity is built only after the application manager reports initialization, as
        // well as a started intent.
        idleUntil(() -> ApplicationManager.getDefault().isApplicationInitialized()
                && shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
        idle(1000);
        List<String> home = print(main);
        for (JsonObject category : server.store().all("homeTabs")) {
            assertTrue(home.contains(category.get("categoryName").getAsString()));
        }
        // as a guest, the other three tabs send to the sign-in screen
        BottomBar bar = main.findViewById(R.id.bottomBar);
        // Position 0 is skipped; only the three other tabs are tapped.
        for (int tab = 1; tab < 4; tab++) {
            System.out.println("-- tab " + texts(bar.getTabAtPosition(tab)));
            bar.getTabAtPosition(tab).performClick();
            idle(300);
            LoginActivity login = follow(main, LoginActivity.class);
            print(login);
            // Finishing sign-in brings back the main activity, whose texts must equal the home
            // snapshot.
            login.finish();
            assertEquals(home, print(main));
        }
    }

    /** Prints the activity, its visible fragments and the texts on it; returns the texts. */
    static List<String> print(Activity activity) {
        List<String> fragments = new ArrayList<>();
        if (activity instanceof FragmentActivity) {
            visible(((FragmentActivity) activity).getSupportFragmentManager(), "", fragments);
        }
        List<String> texts = texts(activity.getWindow().getDecorView());
        System.out.println("== screen: " + activity.getClass().getSimpleName()
                + "\n   fragment: " + (fragments.isEmpty() ? "-" : String.join(", ", fragments))
                + "\n   texts: " + texts);
        return texts;
    }

    private static void visible(FragmentManager manager, String parent, List<String> out) {
        for (Fragment f : manager.getFragments()) {
            // Only a fragment that is visible and has its user-visible hint set is listed, and
            // only then are its child fragments searched.
            if (f != null && f.isVisible() && f.getUserVisibleHint()) {
                // Nested entries read as "Outer > Inner".
                String name = parent + f.getClass().getSimpleName();
                out.add(name);
                visible(f.getChildFragmentManager(), name + " > ", out);
            }
        }
    }
}
