/*
 * Handles two server calls for the current user: fetching coin bonus data and showing it in a
 * CoinBonusFragment dialog, and uploading the device serial. needSyncBonus tells callers whether
 * today's bonus check is still due by comparing a stored day string with today's. loadCoinBonus
 * records today's day after a successful random or continuous-use sync. The bonus request is kept
 * in a field so a new load or cancelRequest can cancel the pending one. The serial upload runs on
 * every dynamic configuration change but returns early once a serial has been stored.
 */
package com.norvevex.haloha.application.manager;

import android.app.Application;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.norvevex.haloha.bean.CoinBonus;
import com.norvevex.haloha.bean.UserInfo;
import com.norvevex.haloha.request.CommonRequest;
import com.norvevex.haloha.request.base.HLRequestListener;
import com.norvevex.haloha.response.CoinBonusResponse;
import com.norvevex.haloha.ui.fragment.dialog.CoinBonusFragment;
import com.velrinix.common.volley.NLVolley;
import com.velrinix.engine.application.BaseManager;
import com.velrinix.engine.application.data.DynamicConfiguration;
import com.velrinix.engine.application.manager.ConfigurationManager;
import com.velrinix.engine.application.manager.DateManager;
import com.velrinix.toolkit.util.DeviceUtil;

import java.util.Date;
import java.util.HashMap;

public class CommonManager extends BaseManager {

    /**
     * Pending bonus request, or null; only the most recent one started by loadCoinBonus is held
     * here.
     */
    CommonRequest<CoinBonusResponse> request = null;

    @Override
    protected void onCreate(Application app) {
        super.onCreate(app);
        onConfigLoaded();
    }

    public static CommonManager getInstance(){
        return (CommonManager)BaseManager.NLManagers.getManager("lib.manager.common");
    }

    /**
     * 检查是否需要同步红包数据
     *
     * @return 需要同步数据则为true
     */
    public boolean needSyncBonus() {
        // Both strings use the fixed-width yyyyMMdd form, so plain string order matches calendar
        // order: a stored day before today sorts lower and the method returns true, while a stored
        // day equal to today gives 0 and false.
        String lastCheckTime = ShareDataManager.getDefault().getLastBonusCheckTime();
        Date date = new Date();
        if (DateManager.NLDates.format(date, "yyyyMMdd").compareTo(lastCheckTime) > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 同步红包数据
     */
    public void loadCoinBonus(final FragmentManager manager, final int type) {
        // The previous request is cancelled first, even when no user is signed in and nothing new
        // is sent.
        cancelRequest();
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.hbbonus");
        HashMap<String, String> headers = new HashMap<>();
        UserInfo userInfo = ShareDataManager.getDefault().getUserInfo();
        if (userInfo == null) {
            return;
        }
        headers.put("haloha_id", userInfo.getHaloha_id());
        // type is sent to the server as the sync value; it also decides which zero counts suppress
        // the dialog and whether the check day is saved.
        headers.put("sync", String.valueOf(type));

        request = new CommonRequest<>(url, headers, new HLRequestListener<CoinBonusResponse>() {
            @Override
            public void onResponse(CoinBonusResponse response) {
                if (response.isSuccess()) {
                    CoinBonus bonus = response.getData();
                    // 对应类型的红包数量为 0 时不弹出
                    if ((type | 0x00_00_00_01) == 1 && bonus.getRandom() == 0 ){
                        return;
                    }else if ((type | 0x00_00_00_02) == 2 && bonus.getContinuous_use() == 0 ){
                        return;
                    }else if ((type | 0x00_00_00_03) == 3 && bonus.getContinuous_use() + bonus.getRandom() == 0 ){
                        return;
                    }else if ((type | 0x00_00_00_04) == 4 && bonus.getWorks_accumulated() == 0) {
                        return;
                    }

                    if (manager != null) {
                        // isDestroyed is checked only on JELLY_BEAN_MR1 and newer; on older
                        // versions the dialog is shown without that check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if (!manager.isDestroyed()) {
                                CoinBonusFragment.Companion.getInstance(bonus, type).show(manager, "bonus");
                            }
                        } else {
                            CoinBonusFragment.Companion.getInstance(bonus, type).show(manager, "bonus");
                        }
                    }
                    // Unless a return above ended the callback, the day is saved whenever bit 1 or
                    // bit 2 of type is set, even if manager was null and no dialog appeared; type
                    // 3 matches both bits, type 4 neither, so that sync never updates the day.
                    if ((type & 0x00_00_00_01) == 1 || (type & 0x00_00_00_02) == 2) {
                        ShareDataManager.getDefault().setLastBonusCheckTime(DateManager.NLDates.format(new Date(), "yyyyMMdd"));
                    }
                }
            }

            @Override
            public void onError(VolleyError error, String msg) {
            }
        });
        request.setGenericType(CoinBonusResponse.class);
        NLVolley.getRequestQueue().add(request);
    }

    private void onConfigLoaded() {
        ConfigurationManager.getDefault().registerOnDynamicConfigurationChangedListener(new ConfigurationManager.OnDynamicConfigurationChangedListener() {
            @Override
            public void onDynamicConfigurationChanged(final ConfigurationManager configurationManager, DynamicConfiguration dynamicConfiguration, boolean changed) {
                upLoadDeviceId();
            }
        });
    }

    /**
     * 上传Id设备号
     */
    public void upLoadDeviceId() {
        String url = ConfigurationManager.NLConfigurations.getUrl("hl.service.appserial");

        HashMap<String, String> headerParams = new HashMap<>();
        // A stored serial means an earlier upload succeeded, since it is saved only in onResponse
        // below; until then every configuration change tries again.
        if (!TextUtils.isEmpty(ShareDataManager.getDefault().getDeviceSerail())) {
            return;
        }
        final String deviceId = DeviceUtil.getDeviceSerail(getApplication());
        if (TextUtils.isEmpty(deviceId)){
            return;
        }
        headerParams.put("s", deviceId);
        // This local request shadows the field, so cancelRequest cannot cancel it; the response is
        // parsed as CoinBonusResponse but only its success flag is used.
        CommonRequest<CoinBonusResponse> request = new CommonRequest<>(url, headerParams, new HLRequestListener<CoinBonusResponse>() {
        @Override
        public void onResponse(CoinBonusResponse response) {
            if(response.isSuccess()) {
                ShareDataManager.getDefault().setDeviceSerail(deviceId);
            }
        }

        @Override
        public void onError(VolleyError error, String msg) {
        }
    });

        request.setGenericType(CoinBonusResponse.class);
        NLVolley.getRequestQueue().add(request);
}

    /**
     * 取消红包数据的请求
     */
    public void cancelRequest() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }
}
