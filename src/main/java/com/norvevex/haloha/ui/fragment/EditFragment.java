/*
 * Edits one text field of the cached user profile, a studio or a work, with the field chosen by
 * the "hl.key.page" argument. onCreate reads the page and, for work or studio pages, the object to
 * edit. initViews then fills the EditText and sets its length limit, title and remaining-character
 * counter, plus the server key for user fields. The save menu item sends the text through
 * EditPresenter. On success, OnUpdateSuccess copies the same text into the local object,
 * broadcasts it on RxBus and finishes the activity. Every step branches on page, so it must be set
 * in onCreate before the view is built.
 */
package com.norvevex.haloha.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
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
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.RxBusPassenger;
import com.norvevex.haloha.bean.StudioInfo;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.bean.Work;
import com.norvevex.haloha.presenter.EditInfoView;
import com.norvevex.haloha.presenter.EditPresenter;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendshipManager;

import gorden.rxbus2.RxBus;

public class EditFragment extends HLBaseMVPFragment<EditPresenter> implements EditInfoView {

    /**
     * Which field is edited. It is read once from the arguments and drives the branches in
     * initViews, upDateInfo and OnUpdateSuccess.
     */
    private SecondActivity.Page page;
    /**
     * Server field name for user-profile pages, set in initViews and passed to updateUserInfo.
     * Work and studio pages never set it; they use their own presenter calls.
     */
    private String key;
    private EditText etInfo;
    /**
     * Work whose description is edited. It is only read on the EDIT_DES page and is changed in
     * place after a successful save.
     */
    private Work work;
    /**
     * Studio being edited, read only on the five studio pages. initViews accepts it being null and
     * then leaves the field empty.
     */
    private StudioInfo studioInfo;
    /**
     * Character limit of the current page, assigned inside each LengthFilter expression in
     * initViews and used by the remaining-character counter. It stays 0 when no case assigns it.
     */
    private int length;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the save item never appears.
        setHasOptionsMenu(true);
        // getArguments() must be non-null here, and the page arrives as a Serializable enum value.
        page = (SecondActivity.Page) getArguments().getSerializable("hl.key.page");
        // Work and studio objects come under different argument keys. User pages read nothing here
        // and take their values from the cached UserInfo instead.
        if (SecondActivity.Page.EDIT_DES == page)
            work = getArguments().getParcelable("param_parcelable_1");
        else if (isStudio())
            studioInfo = getArguments().getParcelable("nl.key.parcelable");
    }

    /**
     * True for exactly the five studio pages, which are the ones whose initial text comes from
     * studioInfo.
     */
    private boolean isStudio() {
        return SecondActivity.Page.NICKNAME_STUDIO == page
                || SecondActivity.Page.STUDIO_INTRO == page
                || SecondActivity.Page.STUDIO_QQ == page
                || SecondActivity.Page.STUDIO_WECHAT == page
                || SecondActivity.Page.CHANGE_STUDIO_PSIGNATURE == page;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_info, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes any items already in the menu, so the menu is built from the save
        // layout alone.
        menu.clear();
        inflater.inflate(R.menu.fragment_edit_save, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item triggers an update, but every item still goes on to the superclass
        // handler.
        if (item.getItemId() == R.id.action_save)
            upDateInfo(etInfo.getText().toString());
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the studio name rejects empty input. The other studio fields are sent as typed, even
     * when empty. A work description keeps the work's tags. Pages not listed here go through
     * updateUserInfo with the key chosen in initViews.
     */
    private void upDateInfo(String info) {
        // setError shows the localized hint on the field, and returning here keeps the screen open
        // for another try.
        if (page == SecondActivity.Page.NICKNAME_STUDIO) {
            if (TextUtils.isEmpty(info)) {
                etInfo.setError(ConfigurationManager.NLConfigurations.NLLocalization.getString("inputStudioName"));
                return;
            }
            getPresenter().updateStudioName(info);
        } else if (page == SecondActivity.Page.STUDIO_INTRO)
            getPresenter().updateStudioDes(info);
        else if (page == SecondActivity.Page.CHANGE_STUDIO_PSIGNATURE)
            getPresenter().updateStudioPSignature(info);
        else if (page == SecondActivity.Page.STUDIO_QQ)
            getPresenter().updateStudioQQ(info);
        else if (page == SecondActivity.Page.STUDIO_WECHAT)
            getPresenter().updateStudioWechat(info);
        else if (page == SecondActivity.Page.EDIT_DES)
            getPresenter().updateWorkDes(info, work.getTags());
        else {
            // Blank or whitespace-only text is sent as the literal "(empty)". For example, "   "
            // trims to "" and becomes "(empty)". The EditText itself is not changed.
            if (TextUtils.isEmpty(info) || TextUtils.isEmpty(info.trim()))
                info = "(empty)";
            getPresenter().updateUserInfo(key, info);
        }
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // etInfo is assigned before the user check, so the save action and OnUpdateSuccess can
        // read it even when the rest of setup is skipped.
        etInfo = (EditText) view.findViewById(R.id.et_edit_info);
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        // With no cached user, setup stops here. No page gets its text, limit, title, counter or
        // focus, including work and studio pages that do not use userInfo.
        if (null == userInfo)
            return;
        // Each case fills the stored value, sets line and input options, adds a LengthFilter whose
        // size is also stored in length, and sets a localized title. Only the user cases set key.
        switch (page) {
            case USER_DES:
                etInfo.setText(userInfo.getPsignature());
                etInfo.setMaxLines(2);
                key = "psignature";
                // Assigning inside the filter keeps length equal to the limit the EditText
                // enforces, 64 characters here.
                etInfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length = 64)});
                getActivity().setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.signature"));
                break;
            case USER_INTRO:
                etInfo.setText(userInfo.getIntroduce());
                key = "introduce";
                etInfo.setMaxLines(4);
                etInfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length = 300)});
                getActivity().setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.intro"));
                break;
            case WEAPON:
                etInfo.setText(userInfo.getEquipment());
                key = "equipment";
                // The multi-line text input type lets the equipment text span several lines; no
                // line count is set for this page.
                etInfo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                etInfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length = 200)});
                getActivity().setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.weapon"));
                break;
            case CAREER:
                key = "occupation";
                etInfo.setText(userInfo.getOccupation());
                etInfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length = 64)});
                etInfo.setMaxLines(1);
                getActivity().setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.career"));
                break;
            case NICKNAME:
                etInfo.setText(userInfo.getNickname());
                etInfo.setMaxLines(1);
                etInfo.setInputType(InputType.TYPE_CLASS_TEXT);
                // A single-line field also keeps the enter key from inserting line breaks into the
                // nickname.
                etInfo.setSingleLine();
                key = "nickname";
                etInfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length = 32)});
                getActivity().setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.nickname"));
                break;
            case SCHOOL:
                getActivity().setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.school"));
                etInfo.setText(userInfo.getGraduation());
                key = "graduation";
                etInfo.setMaxLines(1);
                etInfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length = 100)});
                break;
            case EDIT_DES:
                // Without a work there is nothing to edit, so setup ends before the counter,
                // listener and focus are set.
                if (null == work)
                    return;
                etInfo.setText(work.getWdesc());
                etInfo.setMaxLines(4);
                etInfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length = 300)});
                getActivity().setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("ui.edit.des"));
                break;
            case STUDIO_INTRO:
                // A missing studio leaves the field empty, but the limit and title are still
                // applied.
                if (null != studioInfo)
                    etInfo.setText(studioInfo.getIntroduce());
                etInfo.setMaxLines(4);
                etInfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length = 300)});
                getActivity().setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.intro"));
                break;
            case NICKNAME_STUDIO:
                if (null != studioInfo)
                    etInfo.setText(studioInfo.getSname());
                etInfo.setMaxLines(1);
                etInfo.setInputType(InputType.TYPE_CLASS_TEXT);
                etInfo.setSingleLine();
                etInfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length = 32)});
                getActivity().setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("ui.studio.name"));
                break;
            case CHANGE_STUDIO_PSIGNATURE:
                if (null != studioInfo)
                    etInfo.setText(studioInfo.getPsignature());
                etInfo.setMaxLines(2);
                etInfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length = 64)});
                getActivity().setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.speciality"));
                break;
            case STUDIO_QQ:
                if (null != studioInfo)
                    etInfo.setText(studioInfo.getQq());
                etInfo.setMaxLines(2);
                etInfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length = 64)});
                getActivity().setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.add.contact"));
                break;
            case STUDIO_WECHAT:
                if (null != studioInfo)
                    etInfo.setText(studioInfo.getWx());
                etInfo.setMaxLines(2);
                etInfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length = 64)});
                getActivity().setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.add.contact"));
                break;

        }

        // Places the cursor after the prefilled text.
        etInfo.setSelection(etInfo.getText().length());
        final TextView tvCount = (TextView) view.findViewById(R.id.tv_keep);

        // The counter shows characters left, which is length minus the current text length. For
        // example, the 32-character nickname limit with "Alice" shows 27. For an empty field both
        // branches give length.
        String prefList = etInfo.getText().toString();
        if (TextUtils.isEmpty(prefList)) {
            tvCount.setText(String.valueOf(length));
        } else {
            tvCount.setText(String.valueOf(length - prefList.length()));
        }
        etInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputed from the field's full text on every change, so pastes and deletions
                // are counted too.
                tvCount.setText(String.valueOf(length - etInfo.getText().toString().length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Focus is requested so the field is ready for typing when the page opens.
        etInfo.setFocusable(true);
        etInfo.setFocusableInTouchMode(true);
        etInfo.requestFocus();
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    public void onConnectError(String info) {
        // A connection error only shows the message; the page stays open with the typed text.
        showMessage(info);
    }

    @Override
    protected EditPresenter onLoadPresenter() {
        return new EditPresenter();
    }

    @Override
    public void OnUpdateSuccess() {
        // The cached user is required even for work and studio pages. Without it nothing is
        // updated locally and the activity is not finished.
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (null == userInfo)
            return;
        // Local objects get the field's current text. For a blank user field, the cache therefore
        // holds the blank text while the server was sent "(empty)".
        String info = etInfo.getText().toString();
        switch (page) {
            case USER_DES:
                // The signature is also pushed to TIMFriendshipManager. Its callbacks are empty,
                // so that result is not checked and the profile event goes out right away.
                sendEvent("update_psignature");
                userInfo.setPsignature(info);
                TIMFriendshipManager.getInstance().setSelfSignature(info, new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {

                    }

                    @Override
                    public void onSuccess() {

                    }
                });
                // USERINFO_UPDATE carries the changed cached UserInfo object to RxBus subscribers.
                RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.USERINFO_UPDATE, userInfo));
                break;
            case USER_INTRO:
                sendEvent("update_description");
                userInfo.setIntroduce(info);
                RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.USERINFO_UPDATE, userInfo));
                break;
            case WEAPON:
                sendEvent("update_equipment");
                userInfo.setEquipment(info);
                RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.USERINFO_UPDATE, userInfo));
                break;
            case CAREER:
                userInfo.setOccupation(info);
                sendEvent("update_occupation");
                RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.USERINFO_UPDATE, userInfo));
                break;
            case NICKNAME:
                sendEvent("update_nikename");
                userInfo.setNickname(info);
                // As with the signature, the nickname goes to TIMFriendshipManager without
                // checking the result.
                TIMFriendshipManager.getInstance().setNickName(info, new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {

                    }

                    @Override
                    public void onSuccess() {

                    }
                });
                RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.USERINFO_UPDATE, userInfo));
                break;
            case SCHOOL:
                sendEvent("update_school");
                userInfo.setGraduation(info);
                RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.USERINFO_UPDATE, userInfo));
                break;
            case EDIT_DES:
                // The work is changed in place and broadcast as WORK_DES_UPGRADE.
                work.setWdesc(info);
                RxBus.get().send(new RxBusPassenger(RxBusPassenger.RxBusType.WORK_DES_UPGRADE, work));
                break;
            case STUDIO_INTRO:
                // Studio pages send the StudioInfo object itself, not wrapped in RxBusPassenger,
                // so subscribers must listen for that type.
                studioInfo.setIntroduce(info);
                RxBus.get().send(studioInfo);
                break;
            case NICKNAME_STUDIO:
                studioInfo.setSname(info);
                RxBus.get().send(studioInfo);
                break;
            case CHANGE_STUDIO_PSIGNATURE:
                studioInfo.setPsignature(info);
                RxBus.get().send(studioInfo);
                break;
            case STUDIO_QQ:
                studioInfo.setQq(info);
                RxBus.get().send(studioInfo);
                break;
            case STUDIO_WECHAT:
                studioInfo.setWx(info);
                RxBus.get().send(studioInfo);
                break;
        }
        // Saves the cached user on every page, including work and studio pages where it was not
        // changed.
        ShareDataManager.getDefault().saveUserInfo(userInfo);

        // The screen closes only after the local update and broadcasts are done.
        getActivity().finish();
    }

    @Override
    public void OnUpdateFailed() {
        // The activity stays open, so the user can tap save again.
        showMessage(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.update.failed"));
    }

    @Override
    protected String getPageName() {
        return "UserPreferUpdate";
    }
}
