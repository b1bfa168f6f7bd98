/*
 * Hosts a CommentFragment on a screen with an up button, giving it the launching Intent's extras
 * as its arguments. The two static actionStart methods put one or two Parcelables into those
 * extras, and the activity stays registered on RxBus from onActivityCreated until
 * onActivityDestroyed.
 */
package com.norvevex.haloha.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.Category;
import com.norvevex.haloha.ui.activity.base.TBaseActivity;
import com.norvevex.haloha.ui.fragment.CommentFragment;

import gorden.rxbus2.RxBus;
import gorden.rxbus2.Subscribe;

public class CommentsActivity extends TBaseActivity {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.activity_second_nobehavior);
        // Paired with unRegister in onActivityDestroyed, so this object's subscriptions last
        // exactly as long as the activity.
        RxBus.get().register(this);
        showHomeUp(true);

        // 添加Fragment内容
        Fragment fragment = new CommentFragment();

        // With no extras the fragment gets no arguments at all, so its getArguments() returns
        // null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fragment.setArguments(extras);
        }

        // replace swaps out any fragment already in fl_container instead of stacking another one
        // on top.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_container, fragment)
                .commit();
    }

    @Override
    public void onActivityDestroyed() {
        super.onActivityDestroyed();
        RxBus.get().unRegister(this);
    }

    /**
     * 必须用这种方式开启Activity
     */
    public static void actionStart(Context context, Parcelable parcelable) {
        Intent starter = new Intent(context, CommentsActivity.class);
        // These keys reach CommentFragment unchanged, because the whole extras Bundle becomes its
        // arguments.
        starter.putExtra("nl.key.parcelable", parcelable);
        context.startActivity(starter);
    }

    /**
     * 必须用这种方式开启Activity
     */
    public static void actionStart(Context context, Parcelable parcelable1, Parcelable parcelable2) {
        Intent starter = new Intent(context, CommentsActivity.class);
        starter.putExtra("nl.key.parcelable", parcelable1);
        starter.putExtra("param_parcelable_1", parcelable2);
        context.startActivity(starter);
    }

    @Subscribe
    public void onVersionUpdate(Category updateItem) {
    }

}
