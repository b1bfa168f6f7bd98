/*
 * Keeps one back stack of FragmentStack entries per tab and drives a FragmentManager so that only
 * the top fragment of the selected tab is visible. Fragments of tabs that are not selected are
 * hidden, not removed. switchTab therefore only shows a tab's existing top fragment, and adds it
 * only when no fragment with its tag is found. push adds a fragment on top, while pop and
 * clearStack remove fragments and show the one below. Every transaction is committed at once with
 * commitNowAllowingStateLoss, and bar titles go to the OnTitleListener. switchTab must run before
 * push, pop, clearStack or getCurrentStack, because those index the list with mSelectedTabIndex,
 * which starts at -1.
 */
package com.norvevex.haloha.assist;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Manage Fragment Transactions
 */
public class FragNavController {
    /**
     * Tab indices match the order of the list given to the constructor, so TAB1 is its first
     * entry.
     */
    @SuppressWarnings("NonConstantFieldWithUpperCaseName")
    public static final int TAB1 = 0;
    @SuppressWarnings("NonConstantFieldWithUpperCaseName")
    public static final int TAB2 = 1;
    @SuppressWarnings("NonConstantFieldWithUpperCaseName")
    public static final int TAB3 = 2;
    @SuppressWarnings("NonConstantFieldWithUpperCaseName")
    public static final int TAB4 = 3;

    @IdRes private int mContainerId;
    private final FragmentManager mFragmentManager;
    private NavListener mNavListener;
    private OnTitleListener mOnTitleListener;
    /**
     * Counter behind generateTag. It grows by one per generated tag, so two pushes of a class
     * named X get tags X1 and X2.
     */
    private int mTagCount;
    /**
     * Cached top fragment of the selected tab. pop and clearStack may leave it null even when the
     * top exists, and getCurrentFrag then looks the top up by tag.
     */
    private Fragment mCurrentFrag;
    /**
     * Position in this list is the tab index, and each stack keeps its root entry at the bottom.
     */
    private final List<Stack<FragmentStack>> mFragmentStacks;

    /**
     * INITIAL_POSITION (-1) means no tab has been selected yet.
     */
    @SuppressWarnings("WeakerAccess")
    int mSelectedTabIndex = INITIAL_POSITION;
    private static final int INITIAL_POSITION = -1;

    /**
     * Each given entry becomes the root of its own tab stack. Nothing is added to the
     * FragmentManager until switchTab selects that tab.
     */
    public FragNavController(@NonNull FragmentManager fragmentManager, @IdRes int containerId, @NonNull List<FragmentStack> fragments) {
        mFragmentManager = fragmentManager;
        mContainerId = containerId;
        mFragmentStacks = new ArrayList<>(fragments.size());
        for (FragmentStack tab : fragments) {
            Stack<FragmentStack> stack = new Stack<>();
            stack.add(tab);
            mFragmentStacks.add(stack);
        }
    }

    public void setNavListener(NavListener navListener) {
        mNavListener = navListener;
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TabIndex { }

    /**
     * Switch to a tab.  The current fragment will be hidden, and the top fragment of the stack for the given
     * tab index will be shown
     *
     */
    public void switchTab(@TabIndex int index) {
        // Indices past the last tab given to the constructor are rejected before any fragment is
        // hidden.
        if (index >= mFragmentStacks.size()) {
            throw new IndexOutOfBoundsException("Can't switch to a tab that hasn't been hasn't been initialized. "
                    + "Make sure to create all of the tabs you need in the Constructor");
        }

        //Check to make sure selected index isn't the same as current
        //If it is, return
        if (mSelectedTabIndex != index) {
            // Hiding must come before the index changes, because getCurrentFrag reads the stack of
            // the tab that is being left.
            hideCurrentFragment();

            mSelectedTabIndex = index;
            final FragmentTransaction ft = mFragmentManager.beginTransaction();

            // On a revisit, the top fragment is still in the manager and is only shown.
            // showPreviousFragment also sets the title.
            Fragment fragment = showPreviousFragment(ft);

            if (fragment != null) {
                ft.commitNowAllowingStateLoss();
            } else {
                // First visit to this tab: the root fragment has never been added, so it is added
                // under its stored tag.
                FragmentStack fragmentStack = mFragmentStacks.get(mSelectedTabIndex).peek();

                if (fragmentStack != null) {
                    fragment = fragmentStack.fragment;

                    ft.add(mContainerId, fragment, fragmentStack.tag);

                    ft.commitNowAllowingStateLoss();
                }

                // A newly added root gets its title here, since showPreviousFragment found no
                // fragment.
                checkBarTitle(fragmentStack);
            }

            mCurrentFrag = fragment;

            // The listener receives the new current fragment and the index of the tab now
            // selected.
            if (mNavListener != null) mNavListener.onTabTransaction(mCurrentFrag, mSelectedTabIndex);
        }
    }

    /**
     * Push a fragment to the top of the current stack
     *
     * @param fragment Fragment to push
     * @param title
     */
    public void push(Fragment fragment, String title) {
        push(fragment, null, title);
    }

    /**
     * Push a fragment to the top of the current stack
     *
     * @param fragment Fragment to push
     * @param tag name of the fragment
     * @param title
     */
    public void push(Fragment fragment, String tag, String title) {
        // A null fragment is ignored, with no transaction and no listener call.
        if (fragment != null) {

            // A null or empty tag is replaced by a generated one, because pop and the clear
            // methods later find the fragment by this tag.
            if (TextUtils.isEmpty(tag)) {
                tag = generateTag(fragment);
            }

            // The old top is hidden in its own committed transaction before the new fragment is
            // added, so it stays in the manager for pop to show again.
            hideCurrentFragment();
            final FragmentTransaction ft = mFragmentManager.beginTransaction();

            //do an add with the given tag
            ft.add(mContainerId, fragment, tag);

            //commit it
            ft.commitNowAllowingStateLoss();

            // The title is sent directly. checkBarTitle is only used when returning to an existing
            // entry.
            if (mOnTitleListener != null) mOnTitleListener.setBarTitle(title);

            // The entry goes on the selected tab's stack, so push before any switchTab fails at
            // get(-1).
            Stack<FragmentStack> currentFragList = mFragmentStacks.get(mSelectedTabIndex);
            FragmentStack fragmentStack = new FragmentStack(fragment, tag, title);
            currentFragList.push(fragmentStack);

            mCurrentFrag = fragment;

            if (mNavListener != null) mNavListener.onFragmentTransaction(mCurrentFrag);
        }
    }

    /**
     * Removes the current fragment (top of the stack) from the current stack
     */
    public void pop() {
        // Falls back to a tag lookup when mCurrentFrag is null, for example after an earlier pop
        // added the new top without caching it.
        final Fragment fragment = getCurrentFrag();

        if (fragment != null) {
            final FragmentTransaction ft = mFragmentManager.beginTransaction();
            // Popping removes the fragment, while switching tabs only hides one.
            ft.remove(fragment);

            final Stack<FragmentStack> currentTab = mFragmentStacks.get(mSelectedTabIndex);
            if (!currentTab.isEmpty()) currentTab.pop();

            // Example: with stack [A, B, C], C is removed, B is shown and B's title is sent.
            final Fragment fragmentToShow = showPreviousFragment(ft);

            // The new top has no fragment in the manager, so it is added instead of shown.
            if (fragmentToShow == null && !currentTab.isEmpty()) {
                //Fragment stack for this tab is not empty.  Need to attach the top fragment
                FragmentStack fragmentStack = currentTab.peek();
                ft.add(mContainerId, fragmentStack.fragment, fragmentStack.tag);
            }

            ft.commitNowAllowingStateLoss();
            // Also runs any other transactions still queued on this manager.
            mFragmentManager.executePendingTransactions();

            // This is null when the new top had to be added or when the root itself was popped. In
            // the second case getCurrentFrag finds nothing, because the stack is empty.
            mCurrentFrag = fragmentToShow;

            if (mNavListener != null) mNavListener.onFragmentTransaction(mCurrentFrag);
        }
    }

    /**
     * Clear the fragment stack until it reaches its root
     */
    public void clearStackTopOfIndex() {
        clearStack();
    }

    /**
     * Clear the fragment stack until it reaches its root
     */
    public void clearStackTopOfIndex(@TabIndex int index) {
        // The selected tab goes through clearStack(), which shows its root. For another tab this
        // only removes fragments; switchTab() shows the root later.
        if (index == mSelectedTabIndex) {
            clearStack();
            return;
        }
        // For a tab that is not selected, fragments are only queued for removal and the root stays
        // hidden.
        final Stack<FragmentStack> currentFragList = mFragmentStacks.get(index);

        if (currentFragList.size() > 1) {
            final FragmentTransaction ft = mFragmentManager.beginTransaction();

            // An entry above the root is popped only after its fragment is found by tag and queued
            // for removal in the shared transaction.
            while (currentFragList.size() > 1) {
                final String tag = currentFragList.peek().tag;
                final Fragment fragment = mFragmentManager.findFragmentByTag(tag);
                if (fragment != null) {
                    currentFragList.pop();
                    ft.remove(fragment);
                }
            }

            ft.commitNowAllowingStateLoss();
        }
    }

    /**
     * Clear the fragment stack until it reaches its root
     */
    public void clearStack() {
        // Works on the selected tab, so a tab must have been chosen with switchTab.
        final Stack<FragmentStack> currentFragList = mFragmentStacks.get(mSelectedTabIndex);

        // A stack holding only its root is left untouched, and no listener is called.
        if (currentFragList.size() > 1) {
            final FragmentTransaction ft = mFragmentManager.beginTransaction();

            while (currentFragList.size() > 1) {
                final String tag = currentFragList.peek().tag;
                final Fragment fragment = mFragmentManager.findFragmentByTag(tag);
                if (fragment != null) {
                    currentFragList.pop();
                    ft.remove(fragment);
                }
            }

            // Shows the root and sends its title. Example: [A, B, C] becomes [A] and A is shown.
            Fragment fragmentToShow = showPreviousFragment(ft);

            if (fragmentToShow != null) {
                ft.commitNowAllowingStateLoss();
            } else if (!currentFragList.isEmpty()) {
                //Fragment stack for this tab is not empty.  Need to attach the top fragment
                FragmentStack fragmentStack = currentFragList.peek();
                ft.add(mContainerId, fragmentStack.fragment, fragmentStack.tag);
                ft.commitNowAllowingStateLoss();
            }

            mFragmentStacks.set(mSelectedTabIndex, currentFragList);

            // This is null when the root had to be added rather than shown.
            mCurrentFrag = fragmentToShow;

            if (mNavListener != null) mNavListener.onFragmentTransaction(mCurrentFrag);
        }
    }

    @Nullable private Fragment reattachPreviousFragment(FragmentTransaction ft) {
        final Stack<FragmentStack> tab = mFragmentStacks.get(mSelectedTabIndex);
        if (!tab.isEmpty()) {
            final String tag = tab.peek().tag;
            final Fragment fragment = mFragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                ft.attach(fragment);
            }
            return fragment;
        } else {
            return null;
        }
    }

    /**
     * Queues a show of the selected tab's top fragment on ft without committing, and sends that
     * entry's title even if no fragment is found. Returns null for an empty stack or when the tag
     * is not in the manager.
     */
    private Fragment showPreviousFragment(FragmentTransaction ft) {
        final Stack<FragmentStack> tab = mFragmentStacks.get(mSelectedTabIndex);
        if (!tab.isEmpty()) {
            FragmentStack fragmentStack = tab.peek();
            final String tag = fragmentStack.tag;
            final Fragment fragment = mFragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                ft.show(fragment);
            }

            //check bar title
            checkBarTitle(fragmentStack);

            return fragment;
        } else {
            return null;
        }
    }

    /**
     * Skips a null entry or a missing listener. A null title is passed through as it is.
     */
    private void checkBarTitle(FragmentStack fragmentStack) {
        if (fragmentStack != null && mOnTitleListener != null) {
            mOnTitleListener.setBarTitle(fragmentStack.title);
        }
    }

    private void detachCurrentFragment(FragmentTransaction ft) {
        Fragment fragment = getCurrentFrag();
        if (fragment != null) {
            ft.detach(fragment);
        }
    }

    /**
     * Uses a separate transaction committed at once, so the hide takes effect before the caller
     * begins its own transaction.
     */
    private void hideCurrentFragment() {
        Fragment fragment = getCurrentFrag();

        if (fragment != null) {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.hide(fragment).commitNowAllowingStateLoss();
        }
    }

    /**
     * Prefers the cache. Otherwise it looks up the top of the selected tab by tag, and returns
     * null before any tab is selected or for an empty stack.
     */
    @Nullable private Fragment getCurrentFrag() {
        if (mCurrentFrag != null) {
            return mCurrentFrag;
        } else {
            if (mSelectedTabIndex > INITIAL_POSITION) {
                final Stack<FragmentStack> tab = mFragmentStacks.get(mSelectedTabIndex);
                if (tab != null && !tab.isEmpty()) {
                    return mFragmentManager.findFragmentByTag(tab.peek().tag);
                }
            }
        }

        return null;
    }

    /**
     * Returns only the cached field, without the tag lookup done by getCurrentFrag, so it can be
     * null while a top fragment is on screen.
     */
    public Fragment getCurrentFragment() {
        return mCurrentFrag;
    }

    /**
     * Class name plus the counter value after increment.
     */
    private String generateTag(Fragment fragment) {
        return fragment.getClass().getName() + (++mTagCount);
    }

    /**
     * Get the current stack vectors we have
     */
    public Stack<FragmentStack> getCurrentStack() {
        // Returns the live stack, so changes made by the caller also change navigation state.
        return mFragmentStacks.get(mSelectedTabIndex);
    }

    /**
     * clear the stack of an index
     *
     */
    public void clearStackOfIndex(int index){
        // Removes every entry including the root, without any fragment transaction, so the
        // fragments stay in the FragmentManager.
        mFragmentStacks.get(index).clear();
    }

    /**
     * onTabTransaction follows switchTab. onFragmentTransaction follows push, pop and clearStack,
     * and its argument can be null after pop or clearStack.
     */
    public interface NavListener {
        void onTabTransaction(Fragment currentFragment, int index);
        void onFragmentTransaction(Fragment mCurrentFrag);
    }

    public void setOnTitleListener(OnTitleListener onTitleListener) {
        this.mOnTitleListener = onTitleListener;
    }

    /**
     * Receives each title that push, switchTab, pop or clearStack makes current.
     */
    public interface OnTitleListener {
        void setBarTitle(String title);
    }


}
