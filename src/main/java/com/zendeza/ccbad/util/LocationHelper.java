/*
 * Wraps one Baidu LocationClient that, once started, delivers periodic location fixes to an inner
 * listener. That listener stores each fix as the last known location and forwards it to at most
 * one registered change listener. start() registers the listener and starts the client; stop()
 * unregisters it and stops the client. Two static helpers run one-shot forward and reverse
 * geocoding requests, each on its own GeoCoder that is destroyed as soon as one of its callbacks
 * fires.
 */
package com.zendeza.ccbad.util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zendeza.ccbad.CcbApplication;
import com.zendeza.ccbad.api.Log;

public class LocationHelper
{
    /**
     * Created on the first getInstance() call and then returned by every later call.
     */
    private static LocationHelper instance;
    private final LocationClient locationClient;
    private MyLocationListener listener;
    /**
     * Only one observer is kept: setting a new one replaces the previous one, and setting null
     * stops forwarding.
     */
    private OnLocationChangeListener locationChangeListener;
    /**
     * Null until the first fix arrives, and null again after clearLocationInfo();
     * getLastLocationInfo() returns it without waiting for a fresh fix.
     */
    private BDLocation lastLocationInfo;

    public synchronized void setLocationChangeListener(OnLocationChangeListener locationChangeListener)
    {
        this.locationChangeListener = locationChangeListener;
    }

    public void clearLocationInfo()
    {
        this.lastLocationInfo = null;
    }

    public static LocationHelper getInstance()
    {
        if (instance == null)
        {
            instance = new LocationHelper();

        }

        return instance;
    }

    public BDLocation getLastLocationInfo()
    {
        return lastLocationInfo;
    }

    private LocationHelper()
    {
        locationClient = new LocationClient(CcbApplication.getCcbApplicationContext());
        this.listener = new MyLocationListener();
        // Options are applied once here, at construction, before any start() call runs the client.
        initLocation();
    }

    private void initLocation()
    {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");// 返回位置信息为百度经纬度坐标系bd09ll、bd09、gcj02
        option.setScanSpan(10000);// 定位间隔时间,调用start后,该值不小于1000的定位结果SDK才会返回
        option.setOpenGps(true);
        // Address lookup is requested so that each fix carries the address and province fields the
        // listener logs.
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
    }

    public synchronized void stop()
    {
        if (locationClient != null)
        {
            if (listener != null)
            {
                // The listener object is kept after unregistering, so a later start() registers
                // the same instance again.
                locationClient.unRegisterLocationListener(listener);
            }

            locationClient.stop();
        }
    }

    // 启动位置更新
    public synchronized void start()
    {
        // The isStarted() check keeps repeated start() calls from registering the listener twice
        // or restarting a running client.
        if (locationClient != null && !locationClient.isStarted())
        {
            if (listener == null)
            {
                listener = new MyLocationListener();
            }

            locationClient.registerLocationListener(listener);
            locationClient.start();
        }
    }

    /**
     * A non-static inner class, so it can write the outer lastLocationInfo and read whichever
     * change listener is current at each callback.
     */
    public class MyLocationListener implements BDLocationListener
    {

        @Override
        public void onReceiveLocation(BDLocation location)
        {
            // Stored before notifying, so an observer that calls getLastLocationInfo() inside its
            // callback sees this same fix.
            lastLocationInfo = location;
            Log.e("wlf", "district:" + location.getAddrStr());
            Log.e("wlf", "province:" + location.getProvince());
            Log.e("wlf", "longitude:" + location.getLongitude());
            Log.e("wlf", "latitude:" + location.getLatitude());
            if (locationChangeListener != null)
            {
                locationChangeListener.onLocationChange(location);
            }
        }
    }

    /**
     * 地址名称转经纬度
     * 
     * @param city
     * @param address
     * @param geoCoderResultListener
     */
    public final static void geocode(String city, String address,
            final OnGetGeoCoderResultListener geoCoderResultListener)
    {
        // A null city is passed to GeoCodeOption as an empty string.
        if (city == null)
        {
            city = "";
        }
        // Each request gets a fresh GeoCoder, so separate lookups never share a result listener;
        // the coder is destroyed in whichever callback fires.
        final GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener()
        {
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult)
            {
                // Only forward results are forwarded, but a reverse callback still destroys the
                // coder.
                geoCoder.destroy();
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult)
            {
                if (geoCoderResultListener != null)
                {
                    geoCoderResultListener.onGetGeoCodeResult(geoCodeResult);
                }
                geoCoder.destroy();
            }
        });
        geoCoder.geocode(new GeoCodeOption().city(city).address(address));

    }

    /**
     * 经纬度获取地名
     * 
     * @param longitude
     * @param latitude
     * @param geoCoderResultListener
     */
    public final static void reverseGeoCode(String longitude, String latitude,
            final OnGetGeoCoderResultListener geoCoderResultListener)
    {
        final GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener()
        {
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult)
            {
                if (geoCoderResultListener != null)
                {
                    geoCoderResultListener.onGetReverseGeoCodeResult(reverseGeoCodeResult);
                }
                geoCoder.destroy();
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult)
            {
                geoCoder.destroy();
            }
        });
        // Coordinates arrive as text and LatLng takes latitude first; text that Float.valueOf
        // cannot parse throws NumberFormatException here, before any request is sent.
        LatLng ptCenter = new LatLng(Float.valueOf(latitude), Float.valueOf(longitude));
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));

    }

    /**
     * Observer set through setLocationChangeListener; it receives each fix from inside the
     * location client's callback.
     */
    public interface OnLocationChangeListener
    {
        public void onLocationChange(BDLocation location);
    }
}
