/*
 * Hosts a single child fragment in fl_work_container, built from a page type and a user read from
 * its arguments. The child starts as a WorkListFragment and can be swapped for a
 * PersonInfoFragment and back, always with the same page and user. The arguments have to be set
 * through getInstance so the keys match those read in onCreate.
 */
package com.norvevex.haloha.ui.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseFragment;

public class WorkContainerFragment extends HLBaseFragment {
    private SecondActivity.Page page;
    private UserInfo userInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // Without arguments, page and userInfo stay null and are passed to the children as null.
        if (bundle != null) {
            page = (SecondActivity.Page) bundle.getSerializable("hl.key.page");
            userInfo = bundle.getParcelable("nl.key.parcelable");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_work_container, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the activity is created, once the container view exists. commitNow applies
        // the replace synchronously, and on recreation a fresh WorkListFragment replaces any
        // restored child.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_work_container, WorkListFragment.getInstance(page, userInfo))
                .commitNow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each call builds a new WorkListFragment, so the child's previous list state is not kept.
     */
    public void changeToGridStyle() {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_work_container, WorkListFragment.getInstance(page, userInfo))
                .commitNow();
    }

    public void changeToLinearStyle() {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_work_container, PersonInfoFragment.getInstance(page, userInfo))
                .commitNow();
    }

    /**
     * The keys must match onCreate: "nl.key.parcelable" for the user and "hl.key.page" for the
     * page.
     */
    public static WorkContainerFragment getInstance(SecondActivity.Page page, Parcelable userInfo) {
        WorkContainerFragment f = new WorkContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("nl.key.parcelable", userInfo);
        bundle.putSerializable("hl.key.page", page);
        f.setArguments(bundle);
        return f;
    }
}
