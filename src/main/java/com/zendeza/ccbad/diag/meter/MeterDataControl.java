/*
 * Keeps one shared map of dashboard readings keyed by item name, fills it from a meter-data
 * request and returns the readings as floats. requetData sends mRequestNeedMeter through
 * GetDataUtil.getMeterData; on success setRequestData merges the reply into the map, and every
 * callback then posts message 1 to the handler given by setHandler, so the caller can read values
 * with getValue. onDestory empties the map and drops the shared instance, so the next getInstance
 * starts fresh.
 */
package com.zendeza.ccbad.diag.meter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.zendeza.ccbad.diag.modle.MeterDataResp;
import com.zendeza.ccbad.diag.modle.MeterItemInfo;
import com.zendeza.ccbad.diag.util.GetDataRespListener;
import com.zendeza.ccbad.diag.util.GetDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeterDataControl {

    /**
     * Created lazily in getInstance and set back to null by onDestory.
     */
    private static MeterDataControl sInstance;

    /**
     * Comes from the first getInstance call only; contexts passed on later calls are ignored.
     */
    private final Context mContext;

    /**
     * Reading text per item name, seeded by MeterContants.initValueList; null after onDestory.
     */
    private HashMap<String, String> mValueList;

    /**
     * Gets message 1 when a request ends; stays null until setHandler receives a non-null handler.
     */
    private Handler mHandler;

    /**
     * Passed as the second argument of getMeterData; when empty, requetData skips the request.
     */
    public String mRequestNeedMeter = "";

    /**
     * Reset to false by onDestory.
     */
    public static boolean mIsGetData = false;

    private MeterDataControl(Context context) {
        this.mContext = context;
        mValueList = MeterContants.initValueList();
    }

    /**
     * Synchronized so two threads calling for the first time cannot build two instances.
     */
    public static synchronized MeterDataControl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MeterDataControl(context);
        }
        return sInstance;
    }

    public void setHandler(Handler handler) {
        // A null argument keeps the previous handler instead of clearing it.
        if (handler != null) {
            mHandler = handler;
        }
    }

    /**
     * Gives 0 for an unknown type, empty or unparsable text, or after onDestory; for example
     * "12.5" gives 12.5f and "abc" gives 0.
     */
    public float getValue(String type) {
        if (mValueList != null) {
            String valueString = mValueList.get(type);
            if (!TextUtils.isEmpty(valueString)) {
                try {
                    return Float.parseFloat(valueString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * 获取VC接口数据
     */
    public void requetData() {
        // Still posts the finish message so a waiting handler is not left without a reply.
        if (TextUtils.isEmpty(mRequestNeedMeter)) {
            sendMessageFinish();
            return;
        }
        try {
            GetDataUtil.getInstance(mContext).getMeterData("VC1009", mRequestNeedMeter, new GetDataRespListener<MeterDataResp>() {
                @Override
                public void onResponseWithErrowListener(MeterDataResp result, String errowMsg, int errowCode) {

                    // On error the map keeps its earlier values; only the finish message goes out.
                    sendMessageFinish();
                }

                @Override
                public void onResponseListener(MeterDataResp result, String responseString) {
                    // The merge happens before the signal so the handler reads the new values.
                    setRequestData(result);
                    sendMessageFinish();
                }
            });
        } catch (Exception e) {
            // If getMeterData throws here, no finish message is posted.
            Log.e("error", "获取VC接口数据出错：" + e.getMessage());
        }
    }

    /**
     * 结束数据请求任务
     */
    public void sendMessageFinish() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Names missing from the reply keep their old values, entries with an empty name are skipped,
     * and a repeated name ends with the last value in the list.
     */
    public void setRequestData(MeterDataResp result) {
        if (result != null) {
            List<MeterItemInfo> infoList = result.dashboard_info;
            if (infoList != null && infoList.size() > 0) {
                int size = infoList.size();
                for (int i = 0; i < size; i++) {
                    MeterItemInfo info = infoList.get(i);
                    String nameString = info.name;
                    String valueString = info.value;
                    if (!TextUtils.isEmpty(nameString)) {
                        // The map is null only after onDestory, so the merge stops at the first
                        // named entry.
                        if (mValueList == null) {
                            return;
                        }
                        // An empty value is stored as "0" so getValue reads it as 0.
                        if (TextUtils.isEmpty(valueString)) {
                            mValueList.put(nameString, "0");
                        } else {
                            mValueList.put(nameString, valueString);
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取测试对象
     */
    public MeterDataResp getTestDataResp() {
        // Builds a fake reply of twelve items with random values from 0 up to a per-item limit,
        // such as Speed below 240 and RPM below 8000; passing it to setRequestData mimics a real
        // reply.
        MeterDataResp dataResp = new MeterDataResp();
        List<MeterItemInfo> infoList = new ArrayList<MeterItemInfo>();
        MeterItemInfo info = new MeterItemInfo();
        info.name = "Speed";
        // A double joined with "" becomes decimal text that Float.parseFloat in getValue can read.
        info.value = Math.random() * 240 + "";
        infoList.add(info);

        info = new MeterItemInfo();
        info.name = "RPM";
        info.value = Math.random() * 8000 + "";
        infoList.add(info);

        info = new MeterItemInfo();
        info.name = "FuelConsumptionPer100Km";
        info.value = Math.random() * 50 + "";
        infoList.add(info);

        info = new MeterItemInfo();
        info.name = "EngineLoad";
        info.value = Math.random() * 100 + "";
        infoList.add(info);

        info = new MeterItemInfo();
        info.name = "EngineCoolantTemperature";
        info.value = Math.random() * 100 + "";
        infoList.add(info);

        info = new MeterItemInfo();
        info.name = "AirFlow";
        info.value = Math.random() * 100 + "";
        infoList.add(info);

        info = new MeterItemInfo();
        info.name = "AbsoluteThrottlePosition";
        info.value = Math.random() * 100 + "";
        infoList.add(info);

        info = new MeterItemInfo();
        info.name = "AmbientTemperature";
        info.value = Math.random() * 100 + "";
        infoList.add(info);

        info = new MeterItemInfo();
        info.name = "Cylinder13LongTermFuelCorrectionRate";
        info.value = Math.random() * 100 + "";
        infoList.add(info);

        info = new MeterItemInfo();
        info.name = "IgnitionAdvanceAngleCylinder1";
        info.value = Math.random() * 360 + "";
        infoList.add(info);

        info = new MeterItemInfo();
        info.name = "IntakeManifoldAbsolutePressure";
        info.value = Math.random() * 100 + "";
        infoList.add(info);

        info = new MeterItemInfo();
        info.name = "FuelConsumptionPerHour";
        info.value = Math.random() * 100 + "";
        infoList.add(info);

        dataResp.dashboard_info = infoList;
        return dataResp;
    }

    /**
     * 回收资源
     */
    public void onDestory() {
        if (mValueList != null) {
            mValueList.clear();
            mValueList = null;
        }
        // Once this is null, the next getInstance builds a new object; the handler and request
        // string set on this one are not carried over.
        sInstance = null;
        mIsGetData = false;
    }
}
