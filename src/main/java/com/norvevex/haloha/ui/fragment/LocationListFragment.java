/*
 * Finds places near the device and lets the user pick one. On view creation it builds a one-shot,
 * battery-saving AMap location client and a POI search, then asks for coarse location permission.
 * Once permission is granted, the client starts, and a single fix triggers a search within 1000
 * meters. The results, headed by an entry for the city, fill the list. Tapping a row sends that
 * PoiItem on RxBus and closes the activity, and onDestroy stops and releases the location client.
 */
package com.norvevex.haloha.ui.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.norvevex.haloha.R;
import com.norvevex.haloha.adapter.LocationAdapter;
import com.norvevex.haloha.application.K;
import com.norvevex.haloha.composite.HeaderRecyclerView;
import com.norvevex.haloha.ui.fragment.base.HLBaseFragment;
import com.velrinix.engine.application.manager.ConfigurationManager;

import gorden.rxbus2.RxBus;

import java.util.ArrayList;

public class LocationListFragment extends HLBaseFragment implements PoiSearch.OnPoiSearchListener {

	private LocationAdapter locationAdapter;
	private HeaderRecyclerView rvList;
	private PoiSearch poiSearch;
	private int currentPage = 1;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_location_list, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Order matters: initLocation must create mLocationClient before the permission check,
		// because a check that passes at once starts the client immediately.
		initView(view);
		initLocation();
		requestLocationPermission();
	}

	private void initView(View view) {
		rvList = (HeaderRecyclerView) view.findViewById(R.id.rv_list);
		locationAdapter = new LocationAdapter(null);
		rvList.setAdapter(locationAdapter);
		locationAdapter.bindToRecyclerView(rvList);
		locationAdapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each row must carry its PoiItem under R.id.tag_item; the item, including the
				// added city row, is sent on the bus as it is.
				PoiItem poiItem = (PoiItem) view.getTag(R.id.tag_item);
				RxBus.get().send(poiItem);
				getActivity().finish();
			}
		});
		// The loading view stays until a successful search calls setNewData.
		locationAdapter.setEmptyView(R.layout.view_loading);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.location"));
	}

	@Override
	protected String getPageName() {
		return "LocationList";
	}

	public AMapLocationClientOption mLocationOption = null;
	public AMapLocationClient mLocationClient = null;
	public AMapLocationListener mLocationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			// An error code of 0 marks a good fix; any other fix is ignored and no search runs.
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				findNearBy(amapLocation);
			}
		}
	};

	private void initLocation() {
		//初始化client
		mLocationClient = new AMapLocationClient(getActivity().getApplicationContext());
		//设置定位回调监听
		mLocationClient.setLocationListener(mLocationListener);
		mLocationOption = new AMapLocationClientOption();
		//设置定位模式为低功耗模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		// Asks for a single fix, preferring the most recent one for that request, instead of
		// continuous updates.
		mLocationOption.setOnceLocation(true);
		mLocationOption.setOnceLocationLatest(true);
		mLocationOption.setNeedAddress(true);
		mLocationOption.setHttpTimeOut(20000);//设置网络请求超时时间
		mLocationClient.setLocationOption(mLocationOption);

		// The query is built once with page size 20 and page currentPage, which stays 1. So only
		// the first 20 results near the fix are requested.
		PoiSearch.Query query = new PoiSearch.Query("", "");
		query.setPageSize(20);
		query.setPageNum(currentPage);
		poiSearch = new PoiSearch(getActivity(), query);
		poiSearch.setOnPoiSearchListener(this);
	}


	private void requestLocationPermission() {
		openLocationPermissionsCheck();
	}

	private void findNearBy(AMapLocation location) {
		// The search circle is centred on the fix with a 1000-meter radius; results arrive
		// asynchronously in onPoiSearched.
		PoiSearch.SearchBound bound = new PoiSearch.SearchBound(new LatLonPoint(location.getLatitude(), location.getLongitude()), 1000);
		poiSearch.setBound(bound);
		poiSearch.searchPOIAsyn();
	}

	private void destroyLocation() {
		if (null != mLocationClient) {
			// Stops updates before releasing the client. The null check covers a fragment
			// destroyed before its view set the client up.
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyLocation();
	}

	@Override
	public void onPoiSearched(PoiResult poiResult, int i) {
		// Only result code 1000 fills the list; any other code leaves the loading view in place.
		if (i == 1000) {
			ArrayList<PoiItem> poiItems = poiResult.getPois();
			// the first entry is the city itself
			if (poiItems != null && !poiItems.isEmpty()) {
				String cityName = poiItems.get(0).getCityName();
				// The new item takes the first result's city name as both its title and its city,
				// and it goes in at index 0. With 20 results the adapter shows 21 rows, city
				// first. A null or empty result skips this step and is passed on unchanged.
				PoiItem item = new PoiItem(cityName, null, null, null);
				item.setCityName(cityName);
				poiItems.add(0,item);
			}
			locationAdapter.setNewData(poiItems);
		}
	}

	@Override
	public void onPoiItemSearched(PoiItem poiItem, int i) {

	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// An empty result array means the request was interrupted, so nothing happens.
		if (grantResults.length <= 0) return;
		switch (requestCode) {
			case K.REQUEST_PERMISSON_LOCATION:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					mLocationClient.startLocation();
				} else {
					// If the system still allows a rationale, a notice dialog offers to ask again.
					// Otherwise popRationale shows the explain_location text.
					if (checkShowRequestPermissionRationale(permissions)) {
						showLocationNotice();
					} else {
						popRationale(getString(R.string.explain_location));
					}
				}
				break;
			default:
				// Other request codes go to the base fragment.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void showLocationNotice() {
		showAlertDialog(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.notice")
				, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.notice.location")
				, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openLocationPermissionsCheck();
					}
				}, ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok"));
	}

	private void findNearBy() {

	}

	private void openLocationPermissionsCheck() {
		// A false result returns without starting the client; it then starts from
		// onRequestPermissionsResult once the grant arrives.
		if (!requestPermissions(K.REQUEST_PERMISSON_LOCATION, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION})) {
			return;
		}
		mLocationClient.startLocation();
	}


}
