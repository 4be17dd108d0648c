/*
 * Shows one merchant's location on a map, using longitude, latitude, name, address and merchant id
 * read from the launching intent. When either coordinate is missing, the address is geocoded
 * through LocationHelper and the marker is placed when that result arrives; otherwise the marker
 * is placed at once. Tapping the marker opens an info window, tapping that window opens
 * ShopDetailActivity and closes this screen, and tapping the map hides the window again. The map
 * view's pause, resume and destroy are forwarded from the activity lifecycle, and the top-right
 * action passes the map view and shop name to shootAndShare.
 */
package com.zendeza.ccbad.service.service_card;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.service.BaseServiceActivity;
import com.zendeza.ccbad.util.LocationHelper;

/**
 * 
 * <p>
 * Description:地图展示商家地址
 * </p>
 */
public class ShopMapActivity extends BaseServiceActivity {

	/**
	 * Each key is the class's full name plus a suffix. Coordinates must be put in as strings,
	 * since initData reads every extra with getStringExtra.
	 */
	public static final String EXTRA_KEY_LONGITUDE = ShopMapActivity.class
			.getName() + "_longitude";
	public static final String EXTRA_KEY_LATITUDE = ShopMapActivity.class
			.getName() + "_latitude";
	public static final String EXTRA_KEY_NAME = ShopMapActivity.class
			.getName() + "_name";
	public static final String EXTRA_KEY_ADDRESS = ShopMapActivity.class
			.getName() + "_address";
	public static final String EXTRA_KEY_MERCHANTID = ShopMapActivity.class
			.getName() + "_merchantId";
	private MapView mvShopMapView;
	private BaiduMap baiduMap;
	/** 点击overlay后的位置展示框 */
	private InfoWindow infoWindow;
	/** 分享时里面包含的标题 */
	private String shopName = "示例合作商家";
	/**
	 * Loaded once when the activity is constructed and reused for the marker; onDestroy recycles
	 * it.
	 */
	private final BitmapDescriptor markerIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_gcoding);
	/**
	 * True from the moment a marker click shows the info window until the next map click hides it.
	 */
	private boolean isShowInfoWindow = false;
	private String merchantId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shop_map);
		super.onCreate(savedInstanceState);
		setMiddleTitle("商家详情");
		setLineVisibility(View.GONE);
		setRightImageSrc(R.drawable.share_img);
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}
		String longitude = intent.getStringExtra(EXTRA_KEY_LONGITUDE);
		String latitude = intent.getStringExtra(EXTRA_KEY_LATITUDE);
		String name = intent.getStringExtra(EXTRA_KEY_NAME);
		String address = intent.getStringExtra(EXTRA_KEY_ADDRESS);
		merchantId = intent.getStringExtra(EXTRA_KEY_MERCHANTID);
		// Replaces the default title with the intent's name, which may be null; onTopRightClick
		// uses this value for sharing.
		shopName = name;
		initOverlay(longitude, latitude, name, address);
	}

	/**
	 * 初始化并设置覆盖物
	 */
	private void initOverlay(String longitude, String latitude, String name,
			String address) {
		// One missing coordinate counts as the whole pair missing, so the address search is used
		// instead. The error toast appears only when the pair and the address are both missing.
		boolean isLongLatEmpty = TextUtils.isEmpty(longitude)
				|| TextUtils.isEmpty(latitude);
		boolean isAddressEmpty = TextUtils.isEmpty(address);
		if (isLongLatEmpty && isAddressEmpty) {
			showToast("位置错误，无法显示");
		} else {
			// The map is looked up and zoomed to level 14 only once; later calls reuse the same
			// view and map.
			if (mvShopMapView == null || baiduMap == null) {
				mvShopMapView = (MapView) findViewById(R.id.mvShopMapView);
				baiduMap = mvShopMapView.getMap();
				MapStatusUpdate zoomUpdate = MapStatusUpdateFactory.zoomTo(14f);
				baiduMap.setMapStatus(zoomUpdate);
			}

			// 当经纬度为空时根据地址搜索
			if (isLongLatEmpty) {
				if (!isAddressEmpty) {
					// The search runs asynchronously. If it returns no location, nothing is drawn
					// and no toast is shown.
					LocationHelper.geocode(null, address,
							new OnGetGeoCoderResultListener() {

								@Override
								public void onGetReverseGeoCodeResult(
										ReverseGeoCodeResult reverseResult) {

								}

								@Override
								public void onGetGeoCodeResult(GeoCodeResult result) {
									if (result != null && result.getLocation() != null) {
										LatLng location = result.getLocation();
										// Turned back into strings so the geocoded path feeds
										// showInMap the same input form as the intent path.
										String lng = location.longitude + "";
										String lat = location.latitude + "";
										showInMap(lng, lat, name, address);
									}
								}
							});
				}
			} else {
				showInMap(longitude, latitude, name, address);
			}
		}
	}

	/**
	 * 地图中显示点
	 */
	private void showInMap(String longitude, String latitude,
			final String name, final String address) {
		// All four values must be non-empty. For example, a known coordinate pair with an empty
		// name still ends in the error toast.
		if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)
				&& !TextUtils.isEmpty(name) && !TextUtils.isEmpty(address)) {
			// LatLng takes latitude first, while this method's parameters come longitude first.
			LatLng markerPosition = new LatLng(Double.parseDouble(latitude),
					Double.parseDouble(longitude));
			OverlayOptions markerOptions = new MarkerOptions()
					.position(markerPosition).icon(markerIcon).zIndex(9)
					.draggable(true);
			// 让该点显示在地图中间
			baiduMap.addOverlay(markerOptions);
			MapStatusUpdate statusUpdate = MapStatusUpdateFactory
					.newLatLng(markerPosition);
			baiduMap.setMapStatus(statusUpdate);
			// Each marker click builds a new info window from a freshly inflated layout.
			baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {
					View overlayLayout = View.inflate(context,
							R.layout.layout_service_bd_overlay_window, null);
					TextView tvName = (TextView) overlayLayout
							.findViewById(R.id.tvName);
					TextView tvAddress = (TextView) overlayLayout
							.findViewById(R.id.tvAddress);
					TextView tvShopDetail = (TextView) overlayLayout
							.findViewById(R.id.tvShopDetail);
					tvName.setText(name);
					tvAddress.setText("地址：" + address);
					// 配置商家详情下划线
					tvShopDetail.getPaint().setFlags(
							Paint.UNDERLINE_TEXT_FLAG);
					tvShopDetail.getPaint().setAntiAlias(true);
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {

						@Override
						public void onInfoWindowClick() {
							// 跳转到商家详情
							Intent intent = new Intent(context, ShopDetailActivity.class);
							// With CLEAR_TOP and SINGLE_TOP, an existing ShopDetailActivity in the
							// task is reused and the activities above it are cleared; this screen
							// then finishes.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							// The key is spelled as the receiving screen is expected to read it.
							intent.putExtra("MechantId", ShopMapActivity.this.merchantId);
							startActivity(intent);
							finish();
						}
					};
					LatLng ll = marker.getPosition();
					infoWindow = new InfoWindow(
							BitmapDescriptorFactory.fromView(overlayLayout), ll,
							(int) (-overlayLayout.getHeight() / 2f), listener);
					baiduMap.showInfoWindow(infoWindow);
					isShowInfoWindow = true;
					// The map click listener exists only while the window is shown and removes
					// itself after hiding it.
					baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

						@Override
						public boolean onMapPoiClick(MapPoi poi) {
							return false;
						}

						@Override
						public void onMapClick(LatLng point) {
							if(isShowInfoWindow){
								baiduMap.hideInfoWindow();
								isShowInfoWindow = false;
								baiduMap.setOnMapClickListener(null);
							}
						}
					});
					// Returning true consumes the marker click.
					return true;
				}
			});
		} else {
			showToast("位置错误，无法显示");
		}
	}

	@Override
	protected void onTopRightClick() {
		super.onTopRightClick();
		shootAndShare(mvShopMapView, shopName,
				shopName + "，下载示例应用查看详情。http://app.example/");
	}

	@Override
	protected void onPause() {
		// mvShopMapView stays null when initOverlay found no location, so each lifecycle forward
		// checks for it first.
		if (mvShopMapView != null) {
			mvShopMapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mvShopMapView != null) {
			mvShopMapView.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mvShopMapView != null) {
			mvShopMapView.onDestroy();
		}
		// Releases the shared marker bitmap, so no marker may be added after this point.
		markerIcon.recycle();
		super.onDestroy();
	}
}
