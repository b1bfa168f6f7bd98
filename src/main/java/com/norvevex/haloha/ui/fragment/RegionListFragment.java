/*
 * Region picker that walks down a tree of regions one page at a time. Each instance lists the
 * subregions of the region passed in its arguments. Without one it starts at the world root, and
 * that first page also runs a single location fix to show the current country and city. Tapping a
 * region that has children opens another instance for it. Tapping a leaf, or the current-location
 * row, opens PersonalInfoSettingActivity with the chosen name. The location client exists only on
 * the first page and is released in onDestroy.
 */
package com.norvevex.haloha.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.RegionAdapter;
import com.norvevex.haloha.application.K;
import com.norvevex.haloha.application.manager.AddressManager;
import com.norvevex.haloha.bean.Region;
import com.norvevex.haloha.ui.activity.PersonalInfoSettingActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.fragment.base.HLBaseFragment;
import com.velrinix.engine.application.manager.ConfigurationManager;

public class RegionListFragment extends HLBaseFragment implements View.OnClickListener {

    private RecyclerView rvRegion;

    private Region parentRegion;

    private boolean isFirstPage;

    private TextView tvCurrentRegion;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here. Only the parcelable itself may be absent, which
        // marks the root page.
        parentRegion = getArguments().getParcelable("nl.key.parcelable");
        if(parentRegion ==null) {
            parentRegion = AddressManager.getDefault().getWorld();
            isFirstPage=true;
        }
        getActivity().setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.add.address"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_region_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaces the title set in onCreate with the region title once the activity exists.
        getActivity().setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.region"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvRegion = (RecyclerView) view.findViewById(R.id.rv_region);
        tvCurrentRegion = (TextView) view.findViewById(R.id.tv_current_region);
        tvCurrentRegion.setOnClickListener(this);
        View llLocation = view.findViewById(R.id.ll_location);

        if(isFirstPage){
            // The client must be built before the permission request, because
            // requestLocationPermission starts it only when it is non-null.
            initLocation();
            requestLocationPermission();
            llLocation.setVisibility(View.VISIBLE);
        }else {
            llLocation.setVisibility(View.GONE);
        }
        RegionAdapter regionAdapter = new RegionAdapter(getActivity(), parentRegion.getSubRegions());
        regionAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Region region = (Region) v.getTag(R.id.tag_item);
                if (region == null) return;
                // Regions with children drill down one level. Leaves finish the choice, sending
                // both their own name and the parent's name.
                if (region.getSubRegions().size() > 0) {
                    SecondActivity.actionStart(getActivity(), SecondActivity.Page.REGION, region);
                } else {
                    Intent intent = new Intent(getActivity(), PersonalInfoSettingActivity.class);
                    intent.putExtra("regionName", region.getName());
                    intent.putExtra("parentRegionName",parentRegion.getName());
                    startActivity(intent);
                }
            }
        });
        rvRegion.setAdapter(regionAdapter);
    }

    private void requestLocationPermission() {

        // Location starts only when the permission helper returns true.
        if (!requestPermissions(K.REQUEST_PERMISSON_LOCATION, new String[]{"android.permission.ACCESS_COARSE_LOCATION"})) return;
        if (mLocationClient != null) {
            mLocationClient.startLocation();
        }
    }

    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明定位回调监听器
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Null results, non-zero error codes and results with no city are dropped, and the
            // label stays as it was.
            if (aMapLocation == null || aMapLocation.getErrorCode() != 0 || TextUtils.isEmpty(aMapLocation.getCity())) return;
            String address = aMapLocation.getAddress();   //获取详细地址信息
            String country = aMapLocation.getCountry();	//获取国家信息
            String city=aMapLocation.getCity();
            // When 市 appears in the city name, the last character is removed, so a name ending in
            // 市 loses that suffix.
            if(city.contains("市")){
                city=city.substring(0,city.length()-1);
            }
            // Label is country, tab, city. The click handler later sends this whole string as
            // regionName.
            tvCurrentRegion.setText(country + "\t" + city);

        }
    };

    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;

    /**
     * 初始化定位
     */
    private void initLocation(){
        //初始化client
        mLocationClient = new AMapLocationClient(getActivity().getApplicationContext());
        // 设置定位监听
        mLocationClient.setLocationListener(mLocationListener);
        // 设置定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Battery_Saving低功耗模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置只定位一次
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        //设置网络请求超时时间，单位是毫秒
        mLocationOption.setHttpTimeOut(20000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyLocation();
    }

    /**
     * 销毁定位
     */
    private void destroyLocation(){
        // The null check matters because only the first page creates a client.
        if (null != mLocationClient) {
            mLocationClient.stopLocation();
            //销毁定位客户端
            mLocationClient.onDestroy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_current_region:
                String region =tvCurrentRegion.getText().toString();
                // Empty text, as before a location result arrives, does nothing. This path sends
                // regionName without a parent name.
                if(!TextUtils.isEmpty(region)){
                    Intent intent = new Intent(getActivity(), PersonalInfoSettingActivity.class);
                    intent.putExtra("regionName", region);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected String getPageName() {
        return "RegionList";
    }
}
