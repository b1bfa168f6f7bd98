/*
 * Edits the remark name and description kept for another user, whose UserInfo comes in the
 * arguments. Both fields start from the stored values, with the nickname used when the remark is
 * empty, and each has a live count of characters left. Saving sends the text both to the presenter
 * and to the IM SDK's friend remark. When the presenter reports success through remarkSuccess, the
 * saved values go back to the calling activity as its result and the activity closes.
 */
package com.norvevex.haloha.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.presenter.SetRemarkPresenter;
import com.norvevex.haloha.presenter.SetRemarkView;
import com.norvevex.haloha.response.NLSResponse;
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.google.gson.internal.LinkedTreeMap;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendshipManager;

public class SetRemarkFragment extends HLBaseMVPFragment<SetRemarkPresenter> implements SetRemarkView {

    private EditText etRemark;
    private EditText etDes;
    /**
     * The user being annotated: its haloha_id keys the IM remark, and its rname, rdesc and
     * nickname fill the fields.
     */
    private UserInfo userInfo;
    private TextView tvRemarkCount;
    private TextView tvCount;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        userInfo = getArguments().getParcelable("nl.key.parcelable");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the host activity or other fragments, so only the save action
        // shows.
        menu.clear();
        inflater.inflate(R.menu.fragment_edit_save, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.set.remark"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            updateRemark();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the current remark and description to the presenter, then sets the same remark text as
     * the IM friend remark for the user's haloha_id. Both IM callbacks are empty, so that call's
     * outcome is not reported, and the screen only closes through remarkSuccess.
     */
    private void updateRemark() {
        getPresenter().updateRemark(etRemark.getText().toString(), etDes.getText().toString());
        final String haloha_id = userInfo.getHaloha_id();
        TIMFriendshipManager.getInstance().setFriendRemark(haloha_id, etRemark.getText().toString(), new TIMCallBack() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess() {

            }
        });
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_set_remark, container, false);
    }


    @Override
    protected SetRemarkPresenter onLoadPresenter() {
        return new SetRemarkPresenter();
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        TextInputLayout tilRemark = (TextInputLayout) root.findViewById(R.id.input_remark);

        tilRemark.setHint(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.remark"));
        etRemark = tilRemark.getEditText();

        TextInputLayout tilRemarkDes = (TextInputLayout) root.findViewById(R.id.input_des);
        String remark = userInfo.getRname();
        // An empty remark falls back to the nickname, so the field starts with the name shown
        // elsewhere.
        if (TextUtils.isEmpty(remark)) {
            etRemark.setText(userInfo.getNickname());
        } else {
            etRemark.setText(userInfo.getRname());
        }

        tilRemarkDes.setHint(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.remark.des"));
        etDes = tilRemarkDes.getEditText();
        String rdesc = userInfo.getRdesc();
        etDes.setText(rdesc);

        tvRemarkCount = (TextView) root.findViewById(R.id.tv_count_remark);
        tvCount = (TextView) root.findViewById(R.id.tv_count);

        // Remaining characters: remark allows 64, description 400
        if (TextUtils.isEmpty(remark)) {
            // With no remark, the count uses the nickname just placed in the field; for example, a
            // 5-character nickname leaves 59 of 64.
            tvRemarkCount.setText(String.valueOf(64 - etRemark.getText().length()));
        } else {
            // Otherwise the remark's own length is used; for example, a 10-character remark leaves
            // 54.
            int limit = 64 - remark.length();
            tvRemarkCount.setText(String.valueOf(limit));
        }
        if (TextUtils.isEmpty(rdesc)) {
            // An empty or null description leaves the full 400.
            tvCount.setText(String.valueOf(400));
        } else {
            int limit = 400 - rdesc.length();
            tvCount.setText(String.valueOf(limit));
        }


        etDes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputed from the whole field on every change; for example, 120 characters
                // typed leaves 280.
                int length = 400 - etDes.getText().toString().length();
                tvCount.setText(String.valueOf(length));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same recount for the remark against its 64-character limit.
                int length = 64 - etRemark.getText().toString().length();
                tvRemarkCount.setText(String.valueOf(length));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onConnectError(String code) {

    }

    @Override
    public void remarkSuccess(NLSResponse<LinkedTreeMap<String, String>> response) {
        // Only a successful response closes the screen; otherwise the user stays on the form.
        if (response.isSuccess()) {
            LinkedTreeMap<String, String> result = response.getData();
            // The values the server returns, not the typed ones, are passed back under the extras
            // rname and rdesc.
            String remark = result.get("rname");
            String rarr = result.get("rdesc");
            Intent data = new Intent();
            data.putExtra("rname", remark);
            data.putExtra("rdesc", rarr);
            // -1 is the value of Activity.RESULT_OK, so the caller sees a successful result
            // carrying the new remark.
            getActivity().setResult(-1, data);
            getActivity().finish();
        }
    }

}
