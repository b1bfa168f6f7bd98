/*
 * Shows an about screen: the activity title and every label come from localization keys, and
 * ApplicationInfoManager supplies the app's version code and name.
 */
package com.norvevex.haloha.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.ApplicationInfoManager;
import com.norvevex.haloha.ui.fragment.base.HLBaseFragment;
import com.velrinix.engine.application.manager.ConfigurationManager;

public class AppInfoFragment extends HLBaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_app_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the host activity's title once the activity has been created, using the
        // "hl.ui.about" localized string.
        getActivity().setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.about"));
    }

    private void initView(View view) {
        TextView tvAppInfo = (TextView) view.findViewById(R.id.tv_app_info);
        TextView tvVersionCode = (TextView) view.findViewById(R.id.tv_version_code);
        TextView tvVersionName = (TextView) view.findViewById(R.id.tv_version_name);
        // The localized label becomes the format string with ":%s" appended. For example, the
        // label "Version code" and version number 12 give "Version code:12".
        tvVersionCode.setText(String.format(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.version.code") + ":%s", ApplicationInfoManager.getInstance(getActivity()).getVersionNumber(getActivity())));
        tvVersionName.setText(String.format(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.version.name") + ":%s", ApplicationInfoManager.getInstance(getActivity()).getVersionName(getActivity())));
        tvAppInfo.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.app.info"));
        ((TextView) view.findViewById(R.id.tv_wechat_account)).setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.wechat.account"));
        ((TextView) view.findViewById(R.id.tv_email)).setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.email.account"));
        ((TextView) view.findViewById(R.id.tv_service)).setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.wechat.service"));
        ((TextView) view.findViewById(R.id.tv_contact)).setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.contact.us"));
    }

    @Override
    protected String getPageName() {
        // Name this page reports to the base fragment.
        return "AboutHaloha";
    }
}
