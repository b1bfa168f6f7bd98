/*
 * Shows a full-screen, untitled dialog with a transparent background holding a single label
 * layout, which closes when its confirm image is tapped. When destroyed, it cancels any Volley
 * requests queued under TAG.
 */
package com.norvevex.haloha.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.velrinix.common.volley.NLVolley;
import com.velrinix.engine.ui.fragment.BaseDialogFragment;

import gorden.rxbus2.RxBus;

public class ShowCaseFragment extends BaseDialogFragment {
    /**
     * Tag under which queued Volley requests are cancelled in onDestroy.
     */
    private static final String TAG = "LoveWordFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The feature request must come before super, because super sets the dialog's content view
        // and a window rejects feature requests after that.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Stretches the window to the whole screen; with the transparent background, only the
        // inflated layout is visible.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.showcase_content_label, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initEvent();
    }

    private void initView(View view) {
        view.findViewById(R.id.iv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowCaseFragment.this.dismiss();
            }
        });
    }

    private void initEvent() {
    }

    private void sendWord(String word) {
        // Wraps the text in a LOVE_WORD passenger so bus subscribers can tell it apart from other
        // event types.
        RxBusPassenger passenger = new RxBusPassenger(RxBusPassenger.RxBusType.LOVE_WORD, word);
        RxBus.get().send(passenger);
    }

    @Override
    public void onDestroy() {
        NLVolley.getRequestQueue().cancelAll(TAG);
        super.onDestroy();
    }
}
