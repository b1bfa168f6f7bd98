/*
 * Shows a full-screen, transparent dialog that fetches phrases from the configured
 * hl.feed.love.words URL and puts the first three into three text views. The change button fetches
 * again and overwrites the three texts. Tapping any phrase posts its text on RxBus as a LOVE_WORD
 * message and dismisses the dialog, while the close icon dismisses without sending. Every request
 * is tagged with TAG so onDestroy can cancel whatever is still in flight.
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
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.LoveWordResponse;
import com.velrinix.common.volley.NLVolley;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.velrinix.engine.ui.fragment.BaseDialogFragment;

import gorden.rxbus2.RxBus;

import java.util.ArrayList;

/**
 * Dialog offering three love words; the chosen one is posted on the RxBus.
 */
public class LoveWordFragment extends BaseDialogFragment {

	private static final String TAG = "LoveWordFragment";

	private View ivClose;
	private LinearLayout llContainer;
	private TextView tvChange;
	private TextView tvFirst;
	private TextView tvSecond;
	private TextView tvThird;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Must come before super.onActivityCreated, which sets the dialog's content view; the
		// platform rejects a window feature requested after that.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onActivityCreated(savedInstanceState);
		// A transparent background and MATCH_PARENT on both sides let the layout itself cover the
		// whole screen.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_love_word, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		// The data is requested before the listeners are set; Volley delivers the reply later on
		// the main thread.
		getData();
		initEvent();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void initView(View view) {
		ivClose = view.findViewById(R.id.iv_close);
		llContainer = (LinearLayout) view.findViewById(R.id.ll_work_container);
		tvChange = (TextView) view.findViewById(R.id.btn_change);
		tvFirst = (TextView) view.findViewById(R.id.tv_word_first);
		tvSecond = (TextView) view.findViewById(R.id.tv_word_second);
		tvThird = (TextView) view.findViewById(R.id.tv_word_third);
	}

	private void initEvent() {
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		tvChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		tvFirst.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each phrase button sends its current text and then closes the dialog; the three
				// handlers differ only in the view they read.
				String content = tvFirst.getText().toString();
				sendWord(content);
				dismiss();
			}
		});
		tvSecond.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = tvSecond.getText().toString();
				sendWord(content);
				dismiss();
			}
		});
		tvThird.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = tvThird.getText().toString();
				sendWord(content);
				dismiss();
			}
		});
	}

	private void sendWord(String word) {
		// Subscribers recognise the phrase by the LOVE_WORD type, and the payload is the plain
		// string.
		RxBusPassenger passenger = new RxBusPassenger(RxBusPassenger.RxBusType.LOVE_WORD, word);
		RxBus.get().send(passenger);
	}

	private void getData() {
		String url = ConfigurationManager.NLConfigurations.getUrl("hl.feed.love.words");
		CommonRequest request = new CommonRequest<>(url, new HLRequestListener<LoveWordResponse>() {
			@Override
			public void onResponse(LoveWordResponse response) {
				// The list must hold at least three entries. Indexes 0 to 2 are shown and any
				// extra entries are ignored. An unsuccessful response or an error leaves the
				// previous texts in place.
				if (response.isSuccess()) {
					ArrayList<String> list = response.getList();
					tvFirst.setText(list.get(0));
					tvSecond.setText(list.get(1));
					tvThird.setText(list.get(2));
				}
			}

			@Override
			public void onError(VolleyError error, String message) {

			}
		});
		request.setGenericType(LoveWordResponse.class);
		// The tag lets cancelAll in onDestroy drop this request if it is still pending.
		request.setTag(TAG);
		NLVolley.getRequestQueue().add(request);
	}

	@Override
	public void onDestroy() {
		// Cancelling by tag before super keeps pending replies from writing to the text views
		// after the dialog is destroyed.
		NLVolley.getRequestQueue().cancelAll(TAG);
		super.onDestroy();
	}
}
