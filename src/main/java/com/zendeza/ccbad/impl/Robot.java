/*
 * Runs as a single background robot that, once woken, polls vehicle readings from DataCenter on
 * its own thread and turns them into per-trip statistics: distance, fuel used and its cost, idle,
 * low-speed and flameout time, rpm, engine load, temperatures, acceleration and braking counts. A
 * trip opens on the first positive rpm and closes after rpm has stayed at or below zero for 30 s,
 * or when the robot is put to sleep. While a trip runs, the robot publishes live values into the
 * DataCenter cache and sends events to registered listeners for trip start and end, speeding
 * bands, long idling and fatigue. At trip end the totals go into the SQLite mileage row, are added
 * to the maintenance records and are uploaded over the socket. All trip state lives in instance
 * fields that the poll thread mutates and initMileageVars resets. wakeUp must be called to start
 * polling, and sleep stops it after the current pass.
 */
package com.zendeza.ccbad.impl;

import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.table.MaintainData;
import com.zendeza.ccbad.impl.table.MaintainOfficialSetting;
import com.zendeza.ccbad.impl.table.MaintainTemp;
import com.zendeza.ccbad.impl.table.MileageSnapshot;
import com.zendeza.ccbad.impl.table.ObdDevice;
import com.zendeza.ccbad.medal.ASpeedAnalytic;
import com.zendeza.ccbad.obd.driver.RealDataType;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.RandomUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.StringUtil;
import com.zendeza.ccbad.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台智能机器人
 */

public class Robot {

    /**
     * Created eagerly. With the private constructor, every caller shares this object's trip state
     * and its poll thread.
     */
    public static Robot instance = new Robot();

    /**
     * Speed bands for processSpeeding, checked from the highest down, so a reading falls into at
     * most one band and none below 60.
     */
    public static final int THE_SPEED_LIMIT_100 = 100;
    public static final int THE_SPEED_LIMIT_120 = 120;
    public static final int THE_SPEED_LIMIT_80 = 80;
    public static final int THE_SPEED_LIMIT_60 = 60;
    /**
     * Trip-length thresholds for fatigue alerts. Once a trip passes six hours plus
     * DRIVING_ADD_1_HOUR_MS, the alert repeats every DRIVING_ADD_1_HOUR_MS.
     */
    private static final long DRIVING_2_HOURS_MS = 2 * 3600 * 1000l;
    private static final long DRIVING_4_HOURS_MS = 4 * 3600 * 1000l;
    private static final long DRIVING_6_HOURS_MS = 6 * 3600 * 1000l;
    private static final long DRIVING_ADD_1_HOUR_MS = 1 * 3600 * 1000l;
    /**
     * Minimum continuous idle before the first long-idle alert, and the least gap between later
     * alerts in the same idle spell.
     */
    private static final long IDLING_PER_10_MINUTE_MS = 10 * 60 * 1000l;
    /**
     * Two idle samples count as a stable pair only if they are taken less than this many
     * milliseconds apart.
     */
    private static final long CHECK_VALID_IDLING_RPM_PERIOD = 2000;

    /**
     * Gap in ms between reads of the long-interval list, which holds engine coolant temperature.
     */
    private static final int ROTATION_INTERVAL_MS = 30000;
    /**
     * Marker written into the cache in place of a value that could not be read.
     */
    private static final String NO_DATA = "NODATA";
    /**
     * rpm must stay at or below zero for at least this many ms before the open trip is closed.
     */
    private static final long FLAMEOUT_TIME_OUT = 30000;
    /**
     * Speeds above zero and up to this value count as low speed for the time, distance and fuel
     * splits. Any speed at or below it, standing still included, also gets the low-speed fuel
     * coefficient.
     */
    private static final int LOW_SPEED_BOUNDARY = 15;
    /**
     * Multiplies the hourly fuel estimate: 0.8 when speed is at most LOW_SPEED_BOUNDARY, 0.9 above
     * it.
     */
    private static final float FUEL_COST_COEFFICIENT_FOR_LOW_SPEED = 0.8f;
    private static final float FUEL_COST_COEFFICIENT_FOR_HIGH_SPEED = 0.9f;
    /**
     * Both bounds are exclusive when the lowest stable idle rpm is tracked. MIN_IDLING_RPM is also
     * the floor that rpm must exceed to enter the trip rpm statistics.
     */
    private static final int MAX_IDLING_RPM = 1000;
    private static final int MIN_IDLING_RPM = 400;
    /**
     * Largest rpm change between two consecutive idle samples that still counts as stable.
     */
    private static final int MAX_IDLING_RPM_INTERVAL = 100;
    /**
     * Sentinel meaning "no temperature yet". Temperature sums replace it on the first real sample
     * instead of adding to it.
     */
    private static final int DEFAULT_TEMP = -9999;
    /**
     * Row for a new trip: id, name, device id, then begin and end time (both set to the start
     * time), zeroed statistics and the gas label. The column order must match the mileage table.
     */
    private static final String INSERT_MILEAGE = "insert into mileage values('%s', '%s', '%s', datetime('%s'), datetime('%s'), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, '', '%s', 1, 1, 0, 0, '','',0);";
    /**
     * updateMileageToDB fills this with snapshot strings in exactly this placeholder order. The
     * upload_flag slot receives 0 before the upload and the upload result after it.
     */
    private static final String UPDATE_MILEAGE = "update mileage set end_time = datetime('%s'), travel_len = '%s', travel_ma = '%s', fc = '%s', ecost = '%s', avg_fc = '%s', highest_speed = '%s', avg_speed = '%s', avg_temp = '%s', highest_temp = '%s', highest_acclt = '%s', lowest_acclt = '%s', avg_acclt = '%s', idling_len = '%s', low_speed_len = '%s', high_speed_len = '%s', idling_fc = '%s', low_speed_fc = '%s', high_speed_fc = '%s', idling_ecost = '%s', low_speed_ecost = '%s', high_speed_ecost = '%s', highest_rpm = '%s', lowest_rpm = '%s', avg_rpm = '%s', highest_enload = '%s', lowest_enload = '%s', avg_enload = '%s', highest_encool_temp = '%s', avg_encool_temp = '%s', battery_vol = '%s', flameout_len = '%s', low_speed_travel_ma = '%s', high_speed_travel_ma = '%s', upload_flag = '%s',acceleration = '%s' ,brake = '%s' where id = '%s';";
    /**
     * Selects maintenance rows for a serial number whose flag column is 0. updateMaintainData uses
     * only the first row returned.
     */
    private static final String SELECT_MAINTAIN_DATA = "select * from maintain_data where sn = '%s' and maintegerain_flag = 0;";
    private static final String SELECT_MAINTAIN_OFFICIAL_BY_SN = "select * from maintain_official_setting where sn = '%s';";

    /**
     * True while the poll loop should keep running. sleep clears it, and the loop tests it before
     * each pass.
     */
    private final AtomicBoolean isWakeUp = new AtomicBoolean(false);
    /**
     * Runs getRealDataThread. wakeUp joins the old thread before starting a new one, so a new loop
     * starts only after the previous one has written out its trip.
     */
    private Thread pollThread;
    /**
     * Values this robot has published to DataCenter, keyed by reading or business name. clearCache
     * removes exactly these keys from DataCenter.
     */
    private final HashMap<String, String> cacheMap = new HashMap<String, String>();
    /**
     * Trip-relative time, in epoch ms, that the last fatigue alert stands for. -1 means no alert
     * yet in this trip.
     */
    private long lastAlarmFatigueDriveTimeMs;
    /**
     * Idle start plus the whole minutes reported by the last long-idle alert. -1 means no alert
     * yet in the current idle spell.
     */
    private long lastAlarmLongIdleTimeMs;
    /**
     * Forces the long-interval list to be read on the first rotation after each reset, whatever
     * the timestamp says.
     */
    private boolean isFirstLongIntervalRotation;
    /**
     * Readings fetched as one batch on every poll pass. initContinueRotationTypes fills it
     * according to which fuel inputs the vehicle supports.
     */
    private ArrayList<String> continueRotationList;
    /**
     * Readings fetched one per pass in turn, selected by intervalIndex.
     */
    private ArrayList<String> intervalRotationList;
    private ArrayList<String> longIntervalRotationList;
    private Date lastLongIntervalRotationTime;
    /**
     * Selects the fuel formula: 0 until probed, 2 for the manifold-pressure formula, 4 for the
     * air-flow formula. While it is 0 the poll loop re-probes instead of polling.
     */
    private int useFuelFormula;
    /**
     * Read once at wake-up and retried while still 0. The value is stored with the trip.
     */
    private float batteryVoltage;
    private int intervalIndex;
    private String mileageId;
    private String mileageName;
    private String deviceId;
    /**
     * Receive trip and alert events in the order they were added, through onMileageStateChanged.
     */
    private final ArrayList<OnMonitoredStatesChangedListener> monitoredStateChangedListeners = new ArrayList<OnMonitoredStatesChangedListener>();
    /**
     * One-shot flags so the 2, 4 and 6 hour fatigue alerts each fire at most once per trip.
     */
    private boolean isDriving2HoursSpeeked = false;
    private boolean isDriving4HoursSpeeked = false;
    private boolean isDriving6HoursSpeeked = false;
    /**
     * Copy of the last connected device. Supplies the emission, the gas label and the serial
     * number used for maintenance records.
     */
    private ObdDevice obdDevice = new ObdDevice();

    /**
     * Sets up only the fixed rotation lists and the trip state. Device-dependent setup waits for
     * wakeUp and the poll loop.
     */
    private Robot() {
        initIntervalRotationTypes();
        initLongIntervalRotationTypes();
        initMileageVars();
    }

    public synchronized void sleep() {
        // Only signals the loop. The loop finishes its current pass, then writes out the open trip
        // and empties the batch list on its own thread.
        isWakeUp.set(false);
    }

    public boolean isWakeUp() {
        return isWakeUp.get();
    }

    public synchronized boolean wakeUp() {
        // Returns false only when setup or thread start throws, and then leaves the robot asleep.
        // Calling it while already awake starts nothing and returns true.
        boolean ret = true;
        try {
            // If an earlier loop is still winding down after sleep, the caller blocks here until
            // that loop has written and reset its trip, before new device state is set.
            if (!isWakeUp.get() && pollThread != null) {
                pollThread.join();
            }
            // Only the false-to-true transition starts a thread, so repeated calls while awake
            // never create a second loop.
            if (isWakeUp.compareAndSet(false, true)) {
                initDeviceParams();
                initContinueRotationTypes();
                batteryVoltage = getRealBatteryVoltage();
                pollThread = new Thread() {
                    @Override
                    public void run() {
                        getRealDataThread();
                    }
                };
                pollThread.start();
            }
        } catch (Exception e) {
            Log.e("error", "唤醒机器人出错", e);
            isWakeUp.set(false);
            ret = false;
        }
        return ret;
    }

    public boolean isStartedMileage() {
        return isStartMileage.get();
    }

    /**
     * 添加监测状态改变监听
     * 
     * @param listener
     */
    public void addOnMileageStateChangedListener(OnMonitoredStatesChangedListener listener) {
        try {
            // Skips null and any listener already present, so each listener is notified at most
            // once per event.
            if (listener != null && !monitoredStateChangedListeners.contains(listener)) {
                monitoredStateChangedListeners.add(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除监测状态改变监听
     * 
     * @param listener
     */
    public void removeOnMileageStateChangedListener(OnMonitoredStatesChangedListener listener) {
        try {
            // Removes one matching entry. The contains check makes removing an unknown or null
            // listener a no-op.
            if (listener != null && monitoredStateChangedListeners.contains(listener)) {
                monitoredStateChangedListeners.remove(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each pass does one of three things: waits 5 s while device parameters are missing, waits 5 s
     * while re-probing the fuel formula, or reads one rotation and passes a successful result to
     * processMileageData. A successful pass does not sleep, so the polling rate is set only by how
     * long the reads take. Exceptions are logged and the loop continues.
     */
    private void getRealDataThread() {
        lastLongIntervalRotationTime = new Date();
        int sleepTime = 5000;
        while (isWakeUp.get()) {
            try {
                // gasLabelCoefficient stays 0 until initDeviceParams succeeds, so this branch
                // repeats until a device with a readable gas label is known.
                if (TextUtils.isEmpty(deviceId) || gasLabelCoefficient == 0) {
                    initDeviceParams();
                    Thread.sleep(sleepTime);
                } else {
                    // A failed voltage read returns 0, so the read is repeated on each pass until
                    // a value is obtained.
                    if (batteryVoltage == 0) {
                        batteryVoltage = getRealBatteryVoltage();
                    }
                    if (useFuelFormula > 0) {
                        JSONObject jsonObject = new JSONObject();
                        String scode = getRotationData(jsonObject);
                        // Only a rotation whose final code is "0000" is processed. Code "3310"
                        // also empties the published cache before waiting; any other code just
                        // waits.
                        if (scode.equals("0000")) {
                            processMileageData(jsonObject);
                        } else if (scode.equals("3310")) {
                            clearCache();
                            Log.d("debug", "获取实时数据出错，scode=" + scode);
                            Thread.sleep(sleepTime);
                        } else {
                            Log.d("debug", "获取实时数据出错，scode=" + scode);
                            Thread.sleep(sleepTime);
                        }
                    } else {
                        initContinueRotationTypes();
                        Thread.sleep(sleepTime);
                    }
                }
            } catch (Exception e) {
                Log.e("error", "getRealDataThread出错", e);
            }
        }
        // Runs after the last pass, so putting the robot to sleep ends the current trip the same
        // way a flameout timeout does.
        updateMileage();
        cleanUp();
    }

    /**
     * Returns 0 on a non-"0000" code or on any exception, and callers treat 0 as "read again
     * later". On success the raw string is also published to the DataCenter cache under the
     * battery-voltage name.
     */
    private float getRealBatteryVoltage() {
        float batteryVoltage = 0;
        try {
            String name = RealDataType.BatteryVoltage.name();
            JSONObject jObject = new JSONObject();
            String scode = getARealData(jObject, name);
            if (scode.equals("0000")) {
                String reString = jObject.getJSONObject(name).getString("pp_data");
                batteryVoltage = Float.parseFloat(reString);
                DataCenter.Instance.putDataIntoCache(RealDataType.BatteryVoltage.name(), reString);
                Log.d("debug", "获取电瓶电压成功，batteryVoltage=" + batteryVoltage);
            } else {
                Log.d("debug", "获取电瓶电压失败.scode=" + scode);
            }
        } catch (Exception e) {
            Log.e("error", "获取电瓶电压出错 " + e.getMessage());
        }
        return batteryVoltage;
    }

    private void cleanUp() {
        // Emptying the batch list means the next wake-up starts from a list rebuilt by
        // initContinueRotationTypes.
        if (continueRotationList != null) {
            continueRotationList.clear();
        }
    }

    /**
     * Resets every per-trip accumulator. It is called at construction and at the end of each
     * updateMileage that gets past its guards. An empty mileageId marks that no trip is open, and
     * setting isCanUploadMileage back to true re-arms the single write-out.
     */
    private void initMileageVars() {
        isStartMileage = new AtomicBoolean(false);
        isCanUploadMileage = new AtomicBoolean(true);
        isNeedNotifyNoIgnition = true;
        isFirstLongIntervalRotation = true;
        // Clearing the formula makes the poll loop probe the vehicle's supported readings again
        // before the next trip can be processed.
        useFuelFormula = 0;
        batteryVoltage = 0;
        intervalIndex = 0;
        mileageId = "";
        accumulativeMileage = 0;
        accumulativeLowSpeedMileage = 0;// 低速累计里程
        accumulativeFeul = 0;
        // -1 marks that no speed sample exists yet. processAccumulativeMileage treats the first
        // sample specially because of it.
        lastSpeed = -1;
        mileageAvgTemp = DEFAULT_TEMP;
        mileageHighestSpeed = 0;
        mileageHighestTemp = DEFAULT_TEMP;
        mileageTempCount = 0;
        lastSpeedRecordTime = new Date();
        lastFuelCostRecordTime = null;
        lastFuelCostPerHour = 0;
        endMileageTime = new Date();
        mileageAvgFuelCostPer100km = 0;
        mileageEstimateFuelCost = 0;
        mileageAvgSpeed = 0;
        ambientTemperature = DEFAULT_TEMP;
        engineCoolantTemperature = DEFAULT_TEMP;
        rpm = 0;
        intakeManifoldAbsolutePressure = 0;
        intakeAirTemperature = 0;
        absoluteThrottlePosition = 0;
        airFlow = 0;
        engineLoad = 0;
        flameoutBeginTime = null;
        flameoutMsec = 0;
        idlingMSec = 0;
        lowSpeedMsec = 0;
        idlingEstimateFuelCost = 0; // 怠速油耗费用
        lowSpeedEstimateFuelCost = 0; // 低速档位油耗费用
        idlingBeginTime = null;
        lowSpeedBeginTime = null;
        mileageHighestRpm = 0;
        mileageLowestRpm = 0;
        mileageAvgRpm = 0;
        mileageLegalRpmCount = 0;
        mileageHighestEngineLoad = 0;
        mileageLowestEngineLoad = 0;
        mileageLegalEngineLoadCount = 0;
        mileageAvgEngineLoad = 0;
        mileageHighestEngineCoolTemp = DEFAULT_TEMP;
        mileageAvgEngineCoolTemp = DEFAULT_TEMP;
        mileageEngineCoolTempCount = 0;
        accumulativeIdlingFeul = 0;
        accumulativeLowSpeedFeul = 0;
        mileageHighsetAcclt = 0;
        mileageLowestAcclt = 0;
        mileageAvgAcclt = 0;
        mileageAccltCount = 0;
        above10Speed = 0;
        above10SpeedTime = new Date();
        idlingLowestRpm = 0;
        beginIdlingRpm = 0;
        beginIdlingDate = new Date();
        brakeCount = 0;
        fastBrakeCount = 0;
        accelerationCount = 0;
        fastAccelerationCount = 0;

        isAlarmSpeedAbove60 = false;
        isAlarmSpeedAbove80 = false;
        isAlarmSpeedAbove100 = false;
        isAlarmSpeedAbove120 = false;
        lastAlarmFatigueDriveTimeMs = -1;
        lastAlarmLongIdleTimeMs = -1;
        isDriving2HoursSpeeked = false;
        isDriving4HoursSpeeked = false;
        isDriving6HoursSpeeked = false;

    }

    /**
     * Prefers manifold pressure plus intake temperature (formula 2) and falls back to air flow
     * (formula 4). If neither can be read, useFuelFormula keeps its value, which after a reset is
     * 0, so the probe runs again on the next pass. Speed and RPM are appended in every case that
     * does not throw.
     */
    private void initContinueRotationTypes() {
        try {
            // A new list replaces the old one, so repeated probing never duplicates entries.
            continueRotationList = new ArrayList<String>();
            if (VehicleConnectManager.canGetRealData(RealDataType.IntakeManifoldAbsolutePressure.name(), 3)) {
                useFuelFormula = 2;
                continueRotationList.add(RealDataType.IntakeAirTemperature.name());
                continueRotationList.add(RealDataType.IntakeManifoldAbsolutePressure.name());
                Log.e("error", "该车能读取进气歧管绝对压力");
            } else if (VehicleConnectManager.canGetRealData(RealDataType.AirFlow.name(), 3)) {
                useFuelFormula = 4;
                continueRotationList.add(RealDataType.AirFlow.name());
                Log.e("error", "该车无法读取进气歧管绝对压力，用空气流量替代");
            } else {
                Log.e("error", "该车无法读取进气歧管绝对压力和空气流量");
            }
            continueRotationList.add(RealDataType.Speed.name());
            continueRotationList.add(RealDataType.RPM.name());
        } catch (Exception e) {
            Log.e("error", "初始化需要持续轮巡的数据类型出错", e);
        }
    }

    private void initIntervalRotationTypes() {
        intervalRotationList = new ArrayList<String>();
        intervalRotationList.add(RealDataType.EngineLoad.name());
        intervalRotationList.add(RealDataType.AbsoluteThrottlePosition.name());
    }

    private void initLongIntervalRotationTypes() {
        longIntervalRotationList = new ArrayList<String>();
        longIntervalRotationList.add(RealDataType.EngineCoolantTemperature.name());
    }

    /**
     * Returns the code of the last read attempted: the batch code if the batch failed, otherwise
     * the interval read's code, otherwise the last long-interval read's code. Every successful
     * read is merged into jsonObject under its reading name.
     */
    private String getRotationData(JSONObject jsonObject) {
        String scode = "0000";
        try {
            scode = getMultiRealData(jsonObject, continueRotationList);
            if (scode.equals("0000")) {
                String name = intervalRotationList.get(intervalIndex);
                scode = getARealData(jsonObject, name);
                // Round-robin over the interval list. With two entries, passes alternate between
                // engine load and throttle position.
                intervalIndex++;
                if (intervalIndex == intervalRotationList.size()) {
                    intervalIndex = 0;
                }
                if (scode.equals("0000")) {
                    Date now = new Date();
                    long interval = now.getTime();
                    interval -= lastLongIntervalRotationTime.getTime();
                    // Reads the long-interval list on the first rotation and then whenever 30 s
                    // have passed. The timestamp is reset before reading, so a failed read waits a
                    // full interval before it is tried again.
                    if (isFirstLongIntervalRotation || interval >= ROTATION_INTERVAL_MS) {
                        isFirstLongIntervalRotation = false;
                        lastLongIntervalRotationTime = new Date();
                        for (int i = 0; i < longIntervalRotationList.size(); ++i) {
                            String name1 = longIntervalRotationList.get(i);
                            scode = getARealData(jsonObject, name1);
                            if (!scode.equals("0000")) {
                                // Stops at the first failure, and that code becomes the rotation's
                                // result.
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("error", "获取轮巡数据出错", e);
        }
        return scode;
    }

    /**
     * Expects a reply holding scode and, on "0000", an info array whose entries each carry a name.
     * Each entry is stored under that name with the name field removed, so processors can read
     * pp_data and ctime per reading. Any parse or transport exception maps to "3301".
     */
    private String getMultiRealData(JSONObject jObject, ArrayList<String> names) {
        try {
            String[] namesStr = names.toArray(new String[0]);
            String reString = DataCenter.Instance.getRealData(namesStr);
            JSONObject jsonMultiData = new JSONObject(reString);
            String scode = jsonMultiData.getString("scode");
            if (scode.equals("0000")) {
                JSONArray jArray = jsonMultiData.getJSONArray("info");
                JSONObject jsonAData;
                for (int i = 0; i < jArray.length(); ++i) {
                    jsonAData = jArray.getJSONObject(i);
                    String name = jsonAData.getString("name");
                    jsonAData.remove("name");
                    jObject.put(name, jsonAData);
                }
            }
            return scode;
        } catch (Exception e) {
            Log.e("error", "robot获取多个实时数据出错" + e.getMessage());
            return "3301";
        }
    }

    private String getARealData(JSONObject jsonObject, String name) {
        String scode;
        try {
            // Unlike the batch read, the whole reply except scode is stored under the reading
            // name, whatever the code.
            String reString = DataCenter.Instance.getRealData(name);
            JSONObject jObject = new JSONObject(reString);
            scode = jObject.getString("scode");
            jObject.remove("scode");
            jsonObject.put(name, jObject);
        } catch (Exception e) {
            Log.e("error", "robot获取一个实时数据出错", e);
            scode = "3301";
        }
        return scode;
    }

    private String getRandomId() {
        // A millisecond timestamp, a hyphen, then the RandomUtil.getRandomHex(6) value upper-cased
        // in the US locale, so the casing does not depend on the device language.
        return new Date().getTime() + "-" + RandomUtil.getRandomHex(6).toUpperCase(Locale.US);
    }

    // 转义SQL字符串中的单引号
    private static String escapeSql(String value) {
        // Doubling each single quote keeps the value inside its quoted SQL literal. null passes
        // through unchanged, and String.format then writes the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Set once addNewMileage has inserted the trip row and cleared by each reset. Read from other
     * threads through isStartedMileage.
     */
    private AtomicBoolean isStartMileage;
    /**
     * updateMileage proceeds only if it can flip this from true to false. initMileageVars sets it
     * back to true after the write-out.
     */
    private AtomicBoolean isCanUploadMileage; // 重复上传截取

    private int ambientTemperature; // 环境温度
    private int engineCoolantTemperature; // 冷却水温度
    private int rpm; // 转速

    private int intakeManifoldAbsolutePressure; // 进气歧管绝对压力
    private int intakeAirTemperature; // 进气温度
    private float airFlow;
    private float absoluteThrottlePosition; // 节气门绝对位置
    private int engineLoad; // 发动机负荷
    /**
     * Closed flameout time in ms. An open span is marked by a non-null flameoutBeginTime and is
     * added when rpm returns or the trip ends.
     */
    private long flameoutMsec; // 熄火时间
    private Date flameoutBeginTime;
    /**
     * Closed idle and low-speed time in ms. The matching BeginTime field is non-null while a span
     * is open, and calculateIdlingLen or calculateLowSpeedLen adds it.
     */
    private long idlingMSec; // 怠速时间
    private long lowSpeedMsec; // 低速时间
    private Date idlingBeginTime;
    private Date lowSpeedBeginTime;
    private int mileageHighestRpm;
    private int mileageLowestRpm;
    /**
     * Sum of rpm samples above MIN_IDLING_RPM; updateMileage divides it by mileageLegalRpmCount.
     */
    private long mileageAvgRpm;
    private int mileageLegalRpmCount;
    private int mileageHighestEngineLoad;
    private int mileageLowestEngineLoad;
    /**
     * Sum of positive engine-load samples; updateMileage divides it by
     * mileageLegalEngineLoadCount.
     */
    private long mileageAvgEngineLoad;
    private int mileageLegalEngineLoadCount;
    private long mileageHighestEngineCoolTemp;
    /**
     * Computed only at trip end, from the rounded fuel and distance totals.
     */
    private double mileageAvgFuelCostPer100km;
    private double mileageEstimateFuelCost;
    /**
     * Sum of coolant samples, seeded from DEFAULT_TEMP, divided by mileageEngineCoolTempCount at
     * trip end.
     */
    private long mileageAvgEngineCoolTemp;
    private long mileageEngineCoolTempCount;

    private Date beginMileageTime;
    private Date endMileageTime;

    /**
     * Latest instantaneous estimates from processFuelConsumption. The per-hour value is also the
     * starting point of the next fuel increment.
     */
    private double lastFuelCostPer100km;
    private double lastFuelCostPerHour;
    private Date lastFuelCostRecordTime;

    /**
     * Distance summed from speed samples, in whatever distance unit the speed is reported per
     * hour.
     */
    private double accumulativeMileage; // 累计里程
    private double accumulativeLowSpeedMileage; // 低速累计里程

    private double accumulativeFeul; // 累计油耗
    private double accumulativeIdlingFeul; // 累计怠速油耗
    private double accumulativeLowSpeedFeul; // 低速档位累计油耗
    private double idlingEstimateFuelCost; // 怠速油耗费用
    private double lowSpeedEstimateFuelCost; // 低速档位油耗费用

    /**
     * Acceleration statistics over kept measurements, in seconds to reach 100. Highset holds the
     * smallest such time and Lowest the largest. Avg is a running sum until updateMileage divides
     * it by mileageAccltCount.
     */
    private double mileageHighsetAcclt;
    private double mileageLowestAcclt;
    private double mileageAvgAcclt;
    private long mileageAccltCount;
    /**
     * Baseline speed (at least 10) and its device time for the next acceleration measurement. 0
     * means no baseline.
     */
    private int above10Speed;
    private Date above10SpeedTime;
    /**
     * Lowest rpm seen in an accepted stable idle pair, plus the previous idle sample it is
     * compared with. beginIdlingRpm 0 means there is no pending sample.
     */
    private int idlingLowestRpm;
    private int beginIdlingRpm;
    private Date beginIdlingDate;
    /**
     * Counts from ASpeedAnalytic results. Fast events also increment the plain counts, and the
     * snapshot writes each pair as fast#total.
     */
    private int brakeCount; // 刹车次数
    private int fastBrakeCount;
    private int accelerationCount;
    private int fastAccelerationCount;

    /**
     * Recreated if null. initMileageVars does not touch it, so its state carries over from one
     * trip to the next.
     */
    private ASpeedAnalytic speedAnalytic = new ASpeedAnalytic();
    /**
     * One-shot alarm flags per speed band. Each is cleared when speed falls below that band's
     * limit.
     */
    private boolean isAlarmSpeedAbove100;
    private boolean isAlarmSpeedAbove120;
    private boolean isAlarmSpeedAbove80;
    private boolean isAlarmSpeedAbove60;
    /**
     * Lets the Flameout event fire only once while waiting for ignition. Each trip reset sets it
     * again.
     */
    private boolean isNeedNotifyNoIgnition;

    /**
     * Called after every processed pass of an open trip and pushes all of cacheMap to DataCenter.
     * When the RPM entry is NO_DATA the two fuel values become NO_DATA; otherwise they are
     * formatted and capped at 49.99 and 9.99. Accumulative mileage is then written as a number in
     * both branches, replacing the NO_DATA put just before it.
     */
    private void refrashCache() {
        String rpm = cacheMap.get(RealDataType.RPM.name());
        if (rpm != null && rpm.equals(NO_DATA)) {
            cacheMap.put(BusinessDataType.FuelConsumptionPer100Km.name(), NO_DATA);
            cacheMap.put(BusinessDataType.FuelConsumptionPerHour.name(), NO_DATA);
            cacheMap.put(BusinessDataType.AccumulativeMileage.name(), NO_DATA);
        } else {
            if (lastFuelCostPer100km > 49.99) {
                cacheMap.put(BusinessDataType.FuelConsumptionPer100Km.name(), "49.99");
            } else {
                cacheMap.put(BusinessDataType.FuelConsumptionPer100Km.name(), StringUtil.formatDouble2Decimal(lastFuelCostPer100km));
            }
            if (lastFuelCostPerHour > 9.99) {
                cacheMap.put(BusinessDataType.FuelConsumptionPerHour.name(), "9.99");
            } else {
                cacheMap.put(BusinessDataType.FuelConsumptionPerHour.name(), StringUtil.formatDouble2Decimal(lastFuelCostPerHour));
            }
        }
        cacheMap.put(BusinessDataType.AccumulativeMileage.name(), StringUtil.formatDouble2Decimal(accumulativeMileage));
        DataCenter.Instance.putDataIntoCache(cacheMap);
    }

    /**
     * Removes from DataCenter only the keys this robot put there, plus battery voltage, then
     * forgets them locally so the next publish starts empty.
     */
    private void clearCache() {
        if (cacheMap != null) {
            Set<String> keySet = cacheMap.keySet();
            String[] keys = keySet.toArray(new String[0]);
            DataCenter.Instance.removeDataFromCache(keys);
            cacheMap.clear();
        }
        DataCenter.Instance.removeDataFromCache(RealDataType.BatteryVoltage.name());
    }

    private String gasLabel;
    private int gasLabelCoefficient;
    private float emission;

    /**
     * Copies the last connected device and derives gasLabelCoefficient from the label text:
     * containing "90" gives 720, "93" gives 725, "97" or anything else gives 730. The checks run
     * in that order, so a label containing both "90" and "97" gets 720. On an exception, fields
     * assigned before the failure keep their new values and the rest keep their old ones. The poll
     * loop retries while deviceId is empty or the coefficient is 0.
     */
    private void initDeviceParams() {
        try {
            obdDevice = (ObdDevice) CommonData.LastConnectedDevice.clone();
            deviceId = CommonData.LastConnectedDevice.ObdDeviceId;
            emission = (float) NumberUtil.toDouble(obdDevice.Emission);
            gasLabel = obdDevice.GasLabel;
            if (gasLabel.contains("90")) {
                gasLabelCoefficient = 720;
            } else if (gasLabel.contains("93")) {
                gasLabelCoefficient = 725;
            } else if (gasLabel.contains("97")) {
                gasLabelCoefficient = 730;
            } else {
                gasLabelCoefficient = 730;
            }
            Log.d("debug", "初始化设备参数-汽油标号成功,gas_label=" + gasLabel);
        } catch (Exception e) {
            Log.e("error", "初始化设备参数出错", e);
        }
    }

    /**
     * Opens a trip: begin time, id and name, then the row insert, the start flag and a
     * MileageBegined event carrying the name. If the insert throws, mileageId is already set, so
     * the in-memory trip still runs while isStartMileage stays false.
     */
    private void addNewMileage() {
        try {
            beginMileageTime = new Date();
            mileageId = getRandomId();
            mileageName = "里程" + RandomUtil.getRandomHex(4);
            String sTime = DateUtil.getDate_LONGTIME(beginMileageTime);

            String insertString = String.format(INSERT_MILEAGE, mileageId, mileageName, escapeSql(deviceId), sTime, sTime, escapeSql(gasLabel));
            SqliteManager.getInstance().executeNoQuery(insertString);

            isStartMileage.set(true);
            Intent intent = new Intent();
            intent.putExtra(Vars.MileageName.name(), mileageName);
            onMileageStateChanged(MonitoredStates.MileageBegined, intent);
        } catch (Exception e) {
            Log.e("error", "创建新里程出错", e);
        }
    }

    // 返回是否应该结束里程
    private boolean processFlameout(int rpm) {
        // Returns true once rpm has stayed at or below zero for at least FLAMEOUT_TIME_OUT,
        // counted from the first such sample. For example, rpm 0 at t=0 opens the span, and a
        // sample at t=31 s returns true. Any positive rpm closes the span into flameoutMsec
        // instead.
        boolean isMileageEnd = false;
        if (rpm <= 0) {
            if (flameoutBeginTime == null) {
                flameoutBeginTime = new Date();
            } else if (new Date().getTime() - flameoutBeginTime.getTime() >= FLAMEOUT_TIME_OUT) { // 熄火超时！
                isMileageEnd = true;
                Log.e("error", "熄火超时，结束里程。timeout:" + FLAMEOUT_TIME_OUT);
            }
        } else {
            calculateFlameoutLen();
        }
        return isMileageEnd;
    }

    private void calculateFlameoutLen() {
        // Adds the open flameout span, when there is one and it is positive, to flameoutMsec and
        // closes it. Called when rpm returns and at trip end.
        if (flameoutBeginTime != null) {
            Date now = new Date();
            long ms = now.getTime() - flameoutBeginTime.getTime();
            if (ms > 0) {
                flameoutMsec += ms;
            }
            flameoutBeginTime = null;
        }
    }

    /**
     * Runs once per successful rotation. It reads rpm and opens a trip on the first positive rpm.
     * For an open trip it then updates statistics, publishes the cache and ends the trip after the
     * flameout timeout. Before a trip exists, rpm at or below zero produces a single Flameout
     * event.
     */
    private void processMileageData(JSONObject jObject) {
        rpm = (int) getRealDataByName(jObject, RealDataType.RPM.name(), 0);
        if (mileageId.equals("")) {
            if (rpm > 0) {
                addNewMileage();
            } else if (isNeedNotifyNoIgnition) {
                onMileageStateChanged(MonitoredStates.Flameout, null);
                isNeedNotifyNoIgnition = false;
            }
        }
        // Tested again rather than placed in an else, so the pass that creates the trip is also
        // counted.
        if (!mileageId.equals("")) {
            updateMileageData(jObject);
            refrashCache();
            // updateMileage resets mileageId to "", so the next positive rpm starts a new trip.
            if (processFlameout(rpm)) {
                updateMileage();
            }
        }
    }

    /**
     * Pulls each reading, keeping the previous value when a reading is absent, then runs the
     * processors in a fixed order. Several of them compare the new speed with lastSpeed, which is
     * why lastSpeed is updated only after all of them.
     */
    private void updateMileageData(JSONObject jObject) {
        String ctime = "";
        try {
            // The Speed reading's ctime is the device timestamp used for distance, acceleration
            // and speed analysis. It stays empty if the field is missing.
            ctime = jObject.getJSONObject(RealDataType.Speed.name()).getString("ctime");
        } catch (JSONException e) {
        }
        int speed = 0;
        // Speed starts at 0 on each pass, so a missing speed counts as standing still. The other
        // readings keep their last value instead.
        speed = (int) getRealDataByName(jObject, RealDataType.Speed.name(), speed);
        ambientTemperature = (int) getRealDataByName(jObject, RealDataType.AmbientTemperature.name(), ambientTemperature);
        engineCoolantTemperature = (int) getRealDataByName(jObject, RealDataType.EngineCoolantTemperature.name(), engineCoolantTemperature);
        engineLoad = (int) getRealDataByName(jObject, RealDataType.EngineLoad.name(), engineLoad);
        absoluteThrottlePosition = getRealDataByName(jObject, RealDataType.AbsoluteThrottlePosition.name(), absoluteThrottlePosition);
        intakeManifoldAbsolutePressure = (int) getRealDataByName(jObject, RealDataType.IntakeManifoldAbsolutePressure.name(),
                intakeManifoldAbsolutePressure);
        intakeAirTemperature = (int) getRealDataByName(jObject, RealDataType.IntakeAirTemperature.name(), intakeAirTemperature);
        airFlow = getRealDataByName(jObject, RealDataType.AirFlow.name(), airFlow);

        processRpm(rpm);
        processIdlingRpm(rpm, speed);
        processIdlingLen(rpm, speed);
        processLowSpeedLen(rpm, speed);
        processEngineLoad(engineLoad);
        processEngineCoolTemperature(engineCoolantTemperature);
        processFuelConsumption(ctime, rpm, speed);
        processAccumulativeMileage(ctime, speed);
        processAmbientTemperature(ambientTemperature);
        processAcceleration(ctime, speed);
        processSpeeding(speed);
        processFatigueDriving();
        processSpeedAnalyse(jObject, ctime);

        // Maximum speed is tracked here, and updateMileage later caps the average speed at it.
        lastSpeed = speed;
        if (speed > mileageHighestSpeed) {
            mileageHighestSpeed = speed;
        }
    }

    /**
     * Gives each speed sample, with its device time, to ASpeedAnalytic. Result types 0 to 3 raise
     * acceleration, brake, fast-acceleration and fast-brake counts, and the fast types also raise
     * the plain counts. Nothing is analysed when the speed is missing or unreadable.
     */
    private void processSpeedAnalyse(JSONObject jObject, String ctime) {
        Date cDate = DateUtil.parseDate(ctime);
        long curTime = cDate.getTime();
        String speedStr = null;
        float fSpeed = 0;
        try {
            if (jObject.has(RealDataType.Speed.name())) {
                fSpeed = (float) jObject.getJSONObject(RealDataType.Speed.name()).getDouble("pp_data");
                speedStr = fSpeed + "";
            }
        } catch (Exception e) {
            speedStr = NO_DATA;
        }
        if (TextUtils.isEmpty(speedStr) || speedStr.equals(NO_DATA)) {
            return;
        }
        if (speedAnalytic == null) {
            speedAnalytic = new ASpeedAnalytic();
        }
        ASpeedAnalytic.AnalyticResult analyticResult = speedAnalytic.analyse(curTime, fSpeed);
        if (analyticResult != null) {
            switch (analyticResult.getType()) {
                case 0:
                    accelerationCount++;
                    break;
                case 1:
                    brakeCount++;
                    break;
                case 2:
                    fastAccelerationCount++;
                    accelerationCount++;
                    break;
                case 3:
                    fastBrakeCount++;
                    brakeCount++;
                    break;
            }

        }
    }

    /**
     * 读取一项实时数据并写入缓存，整数值不带小数部分；读取失败时缓存为NODATA并返回旧值
     * 
     * @param jObject
     * @param name
     * @param oldData
     * @return
     */
    private float getRealDataByName(JSONObject jObject, String name, float oldData) {
        // For example, pp_data 35.0 is cached as "35" and 35.5 as "35.5". A missing key leaves
        // both the cache entry and the returned value unchanged.
        float newData = oldData;
        try {
            if (jObject.has(name)) {
                newData = (float) jObject.getJSONObject(name).getDouble("pp_data");
                int iNewData = (int) newData;
                String value = newData + "";
                if (newData == iNewData) {
                    value = iNewData + "";
                }
                cacheMap.put(name, value);
            }
        } catch (Exception e) {
            cacheMap.put(name, NO_DATA);
        }
        return newData;
    }

    private void processRpm(int rpm) {
        // Only rpm above MIN_IDLING_RPM counts, so zero and very low samples do not pull the
        // lowest or average rpm down. A lowest value of 0 means none has been recorded yet.
        if (rpm > MIN_IDLING_RPM) {
            if (rpm > mileageHighestRpm) {
                mileageHighestRpm = rpm;
            }
            if (mileageLowestRpm == 0 || (rpm < mileageLowestRpm)) {
                mileageLowestRpm = rpm;
            }
            mileageAvgRpm += rpm;
            mileageLegalRpmCount++;
        }
    }

    private void processIdlingRpm(int rpm, int speed) {
        // Records the lowest stable idle rpm. For example, 750 and then 720 at speed 0, 1.5 s
        // apart, differ by 30 and are under 2000 ms apart, so the lowest becomes 720. A following
        // 850 fails the 100-rpm test. A running-engine sample outside the idle window drops the
        // pending sample, while rpm 0 leaves it in place.
        if (rpm > 0) {
            if (rpm > MIN_IDLING_RPM && rpm < MAX_IDLING_RPM && speed <= 0) {
                Date now = new Date();
                if (beginIdlingRpm <= 0) {
                    beginIdlingRpm = rpm;
                } else {
                    long interval = now.getTime() - beginIdlingDate.getTime();
                    if (Math.abs(rpm - beginIdlingRpm) <= MAX_IDLING_RPM_INTERVAL && interval < CHECK_VALID_IDLING_RPM_PERIOD) {
                        int minRpm = Math.min(rpm, beginIdlingRpm);
                        Log.d("debug", "进入怠速 lastRpm:" + beginIdlingRpm + " rpm:" + rpm + " lastMinRpm:" + idlingLowestRpm + " interval:" + interval);
                        if (idlingLowestRpm == 0 || minRpm < idlingLowestRpm) {
                            idlingLowestRpm = minRpm;
                        }
                    }
                }
                // Every sample inside the idle window becomes the reference for the next one,
                // whether or not its pair was accepted.
                beginIdlingRpm = rpm;
                beginIdlingDate = new Date();
            } else {
                beginIdlingRpm = 0;
            }
        }
    }

    private void processEngineLoad(int engineLoad) {
        // Zero or negative loads are skipped. A lowest value of 0 means none has been recorded
        // yet.
        if (engineLoad > 0) {
            if (engineLoad > mileageHighestEngineLoad) {
                mileageHighestEngineLoad = engineLoad;
            }
            if (mileageLowestEngineLoad == 0 || (engineLoad < mileageLowestEngineLoad)) {
                mileageLowestEngineLoad = engineLoad;
            }
            mileageAvgEngineLoad += engineLoad;
            mileageLegalEngineLoadCount++;
        }
    }

    private void processEngineCoolTemperature(int temp) {
        // The first real sample replaces the sentinel rather than adding to it; for example, a
        // first 85 gives a sum of 85, not 85 plus -9999. When the reading is absent,
        // updateMileageData passes the last known value, which is summed again on that pass.
        if (temp != DEFAULT_TEMP) {
            if (mileageAvgEngineCoolTemp == DEFAULT_TEMP) {
                mileageAvgEngineCoolTemp = temp;
            } else {
                mileageAvgEngineCoolTemp += temp;
            }
            if (temp > mileageHighestEngineCoolTemp) {
                mileageHighestEngineCoolTemp = temp;
            }
            mileageEngineCoolTempCount++;
        }
    }

    private void processIdlingLen(int rpm, int speed) {
        // Keeps an idle span open while the engine runs at speed 0 or below and sends LongIdle
        // with whole idle minutes. For example, with idle starting at T, a check just after T+10
        // min reports 10 and stamps T+10 min. The next alert needs the current time past T+20 min
        // and reports 20.
        if (rpm > 0) {
            if (speed <= 0) {
                if (idlingBeginTime == null) {
                    idlingBeginTime = new Date();
                }

                // 持续怠速每10分钟提示一次
                long currentMs = System.currentTimeMillis();
                long deltaMs = currentMs - idlingBeginTime.getTime();
                if (deltaMs >= IDLING_PER_10_MINUTE_MS) {
                    int idlingMinute = 0;
                    // Alerts when none has been sent in this idle spell, or when more than 10
                    // minutes have passed since the minute mark of the last alert.
                    if (lastAlarmLongIdleTimeMs > 0 && currentMs - lastAlarmLongIdleTimeMs > IDLING_PER_10_MINUTE_MS || lastAlarmLongIdleTimeMs <= 0) {
                        idlingMinute = (int) (((currentMs - idlingBeginTime.getTime()) / 60) / 1000);
                        // The stamp is idle start plus whole minutes rather than the current time,
                        // so later alerts stay on whole-minute marks from the start of idling.
                        lastAlarmLongIdleTimeMs = idlingBeginTime.getTime() + idlingMinute * 60 * 1000L;
                    }
                    if (idlingMinute > 0) {
                        Intent intent = new Intent();
                        intent.putExtra(Vars.IdleMinutes.name(), idlingMinute);
                        onMileageStateChanged(MonitoredStates.LongIdle, intent);

                    }
                }

            } else {
                calculateIdlingLen();
            }
        } else {
            calculateIdlingLen();
        }
    }

    private void calculateIdlingLen() {
        // Closes the open idle span into idlingMSec and clears the last alert stamp, so a new idle
        // spell alerts again after its own 10 minutes.
        if (idlingBeginTime != null) {
            Date now = new Date();
            long ms = now.getTime() - idlingBeginTime.getTime();
            if (ms > 0) {
                idlingMSec += ms;
            }
            idlingBeginTime = null;
            lastAlarmLongIdleTimeMs = -1;
        }
    }

    private void processLowSpeedLen(int rpm, int speed) {
        // A low-speed span stays open while the engine runs and 0 < speed <= LOW_SPEED_BOUNDARY.
        // Any other sample closes it.
        if (rpm > 0) {
            if (speed > 0 && speed <= LOW_SPEED_BOUNDARY) {
                if (lowSpeedBeginTime == null) {
                    lowSpeedBeginTime = new Date();
                }
            } else {
                calculateLowSpeedLen();
            }
        } else {
            calculateLowSpeedLen();
        }
    }

    private void calculateLowSpeedLen() {
        // Adds the open low-speed span to lowSpeedMsec and closes it.
        if (lowSpeedBeginTime != null) {
            Date now = new Date();
            long ms = now.getTime() - lowSpeedBeginTime.getTime();
            if (ms > 0) {
                lowSpeedMsec += ms;
            }
            lowSpeedBeginTime = null;
        }
    }

    /**
     * Estimates hourly fuel with the selected formula, then derives the per-100 figure as hourly ×
     * 100 / speed, or 0 when stopped; both are clamped at 0. Fuel used since the previous sample
     * is added to the total, to the idle share at speed 0 or below, and to the low-speed share up
     * to LOW_SPEED_BOUNDARY. Intervals use wall-clock time.
     */
    private void processFuelConsumption(String ctime, int rpm, int speed) {

        if (rpm > 0) {
            try {
                double fuelCostPer100km = 0;
                double fuelCostPerHour = 0;
                Date fuelCostTime = new Date();
                // This initial value is always replaced by one of the two branches below.
                float coefficient = FUEL_COST_COEFFICIENT_FOR_HIGH_SPEED;
                if (speed > LOW_SPEED_BOUNDARY) {
                    coefficient = FUEL_COST_COEFFICIENT_FOR_HIGH_SPEED;
                } else {
                    coefficient = FUEL_COST_COEFFICIENT_FOR_LOW_SPEED;
                }

                if (useFuelFormula == 4) {
                    // 按空气流量估算每小时油耗
                    if (gasLabelCoefficient != 0) {
                        double temp = 244.898 * airFlow * coefficient;
                        fuelCostPerHour = temp / gasLabelCoefficient;
                    }
                    if (speed == 0) {
                        fuelCostPer100km = 0;
                    } else {
                        fuelCostPer100km = (fuelCostPerHour * 100) / speed;
                    }
                } else if (useFuelFormula == 2) {
                    // 按转速、排量、进气歧管绝对压力和进气温度估算每小时油耗
                    if (gasLabelCoefficient != 0) {
                        // For example, rpm 800, emission 1.6, pressure 30, coefficient 0.8 and
                        // intake temperature 30 give 226971.7 / 303 ≈ 749.08, then / 725 ≈ 1.033,
                        // minus 0.2597 ≈ 0.773 per hour. The subtracted constant can make the
                        // result negative, and the clamp below turns that into 0.
                        fuelCostPerHour = (7.3884 * rpm * emission * intakeManifoldAbsolutePressure * coefficient) / (intakeAirTemperature + 273)
                                / gasLabelCoefficient - 0.2597;
                    }
                    if (speed == 0) {
                        fuelCostPer100km = 0;
                    } else {
                        fuelCostPer100km = (fuelCostPerHour * 100) / speed;
                    }
                }
                if (fuelCostPer100km < 0) {
                    fuelCostPer100km = 0;
                }
                if (fuelCostPerHour < 0) {
                    fuelCostPerHour = 0;
                }
                // The first running sample after a reset only records a baseline, so no fuel is
                // added for it.
                if (lastFuelCostRecordTime != null) {
                    long intervalMs = fuelCostTime.getTime() - lastFuelCostRecordTime.getTime();
                    // Averages the previous and current hourly rates over the elapsed hours;
                    // 7.2E06 is 2 × 3600000 ms. For example, rates 2 and 4 over 1800000 ms give 6
                    // × 1.8E06 / 7.2E06 = 1.5.
                    double fuelCost = (lastFuelCostPerHour + fuelCostPerHour) * intervalMs / 7.2E06;
                    accumulativeFeul += fuelCost;
                    if (speed <= 0) {
                        accumulativeIdlingFeul += fuelCost;
                    } else if (speed <= LOW_SPEED_BOUNDARY) {
                        accumulativeLowSpeedFeul += fuelCost;
                    }
                }
                lastFuelCostRecordTime = fuelCostTime;
                lastFuelCostPerHour = fuelCostPerHour;
                lastFuelCostPer100km = fuelCostPer100km;
            } catch (Exception e) {
                Log.e("error", "处理油耗数据出错", e);
            }
        }
    }

    /**
     * Adds distance by averaging the previous and current speeds over the device-time gap, scaled
     * by 1.02. The first sample (lastSpeed -1) adds speed / 3600, that is one second at that
     * speed. For example, 60 then 80 over 5000 ms gives 140 × 5000 / 7.2E06 ≈ 0.0972, and × 1.02 ≈
     * 0.0992. The low-speed share depends only on the current sample's speed.
     */
    private void processAccumulativeMileage(String ctime, int speed) {
        try {
            double mileage = 0;
            Date dTime = DateUtil.parseDate(ctime);
            if (lastSpeed == -1) {
                mileage = speed / 3600.0;
            } else {
                mileage = (double) (lastSpeed + speed) * (dTime.getTime() - lastSpeedRecordTime.getTime()) / 7.2E06 * 1.02d;
                // *里程误2%差补偿1.02
            }
            if (speed > 0 && speed <= LOW_SPEED_BOUNDARY) {
                accumulativeLowSpeedMileage += mileage;
            }
            accumulativeMileage += mileage;
            // The next interval is measured from this device time, not from the wall clock.
            lastSpeedRecordTime = dTime;
        } catch (Exception e) {
            Log.e("error", "处理累计里程出错", e);
        }
    }

    private void processAmbientTemperature(int temp) {
        if (temp != DEFAULT_TEMP) {
            if (mileageAvgTemp == DEFAULT_TEMP) {
                mileageAvgTemp = temp;
            } else {
                mileageAvgTemp += temp;
            }
            if (temp > mileageHighestTemp) {
                mileageHighestTemp = temp;
            }
            mileageTempCount++;
        }
    }

    /**
     * Measures acceleration from a baseline of at least 10 to each later point at least 5 higher,
     * and any drop in speed clears the baseline. For example, 12 at t, 14, then 17 at t+2 s
     * computes from 12 to 17 over 2 s and moves the baseline to 17.
     */
    private void processAcceleration(String ctime, int speed) {
        try {
            Date dTime = DateUtil.parseDate(ctime);
            if (speed < lastSpeed) {
                Log.d("debug", "speed复位,speed:" + speed + " lastspeed:" + lastSpeed);
                above10Speed = 0;
            }
            if (speed >= 10 && above10Speed == 0) {
                Log.d("debug", "speed>=10,speed:" + speed);
                above10Speed = speed;
                above10SpeedTime = dTime;
            }
            if (speed >= above10Speed + 5 && above10Speed > 0) {
                Log.d("debug", "speed>=above10Speed + 5,above speed:" + above10Speed + "   speed:" + speed);
                computeAcceleration(above10SpeedTime, dTime, above10Speed, speed);
                above10Speed = speed;
                above10SpeedTime = dTime;
            }
        } catch (Exception e) {
            Log.e("error", "处理加速度出错", e);
        }
    }

    private void computeAcceleration(Date beginTime, Date endTime, int beingSpeed, int endSpeed) {
        // a is the speed gain converted from per-hour to per-second units (÷3.6) over the seconds
        // elapsed. acclt is the time to gain 100 at that rate. For example, 20 to 30 in 1 s gives
        // a ≈ 2.78 and acclt 10 s, which is kept. 12 to 17 in 2 s gives about 40 s, which is above
        // 30 and dropped. Zero elapsed time or non-positive a records nothing.
        long delmsec = endTime.getTime() - beginTime.getTime();
        double deltaSec = delmsec / 1000.0;
        double a = 0;
        if (deltaSec != 0) {
            a = (endSpeed - beingSpeed) / 3.6 / deltaSec;
            if (a > 0) {
                double acclt = 100d / 3.6 / a;
                if (acclt > 30d) {
                    Log.d("debug", "drop data deltaSec:" + deltaSec + "  a:" + a + "  acclt:" + acclt);
                } else {
                    Log.d("debug", "delms" + delmsec + "  deltaSec:" + deltaSec + "  a:" + a + "  acclt:" + acclt + "  count:"
                            + (mileageAccltCount + 1));
                    mileageAvgAcclt += acclt;
                    mileageAccltCount++;
                    // Highset keeps the smallest time kept so far and treats 0 as unset. Lowest
                    // starts at 0, so the first kept value always sets it.
                    if (mileageHighsetAcclt > acclt || mileageHighsetAcclt <= 0) {
                        mileageHighsetAcclt = acclt;
                    }
                    if (mileageLowestAcclt < acclt) {
                        mileageLowestAcclt = acclt;
                    }
                }
            }
        }
    }

    /**
     * Sends one event per band, and only while speed is rising. For example, going from 98 to 105
     * sends SpeedAbove100, and a steady 105 sends nothing more. A later 85 clears the 100 and 120
     * flags but not the 80 flag, so SpeedAbove80 is not sent again until speed drops below 80.
     */
    private void processSpeeding(int speed) {
        if (speed >= THE_SPEED_LIMIT_120) {
            if (!isAlarmSpeedAbove120) {
                if (speed > lastSpeed) {
                    onMileageStateChanged(MonitoredStates.SpeedAbove120, null);
                    isAlarmSpeedAbove120 = true;
                }
            }
        } else if (speed >= THE_SPEED_LIMIT_100) {
            if (!isAlarmSpeedAbove100) {
                if (speed > lastSpeed) {
                    onMileageStateChanged(MonitoredStates.SpeedAbove100, null);
                    isAlarmSpeedAbove100 = true;
                }
            }
        } else if (speed >= THE_SPEED_LIMIT_80) {
            if (!isAlarmSpeedAbove80) {
                if (speed > lastSpeed) {
                    onMileageStateChanged(MonitoredStates.SpeedAbove80, null);
                    isAlarmSpeedAbove80 = true;
                }
            }
        } else if (speed >= THE_SPEED_LIMIT_60) {
            if (!isAlarmSpeedAbove60) {
                if (speed > lastSpeed) {
                    onMileageStateChanged(MonitoredStates.SpeedAbove60, null);
                    isAlarmSpeedAbove60 = true;
                }
            }
        }

        // The resets are nested, so dropping below a limit also clears every higher band's flag.
        if (speed < THE_SPEED_LIMIT_120) {
            isAlarmSpeedAbove120 = false;
            if (speed < THE_SPEED_LIMIT_100) {
                isAlarmSpeedAbove100 = false;
                if (speed < THE_SPEED_LIMIT_80) {
                    isAlarmSpeedAbove80 = false;
                    if (speed < THE_SPEED_LIMIT_60) {
                        isAlarmSpeedAbove60 = false;
                    }
                }
            }
        }
    }

    /**
     * Uses wall-clock time since the trip began. The 2, 4 and 6 hour alerts fire at most once
     * each, and only if a pass happens inside their window; a window with no pass sends nothing.
     */
    private void processFatigueDriving() {
        long currentMs = System.currentTimeMillis();
        long deltaMillis = currentMs - beginMileageTime.getTime();
        int drivingHours = 0;
        if (deltaMillis >= DRIVING_2_HOURS_MS) {
            if (deltaMillis >= DRIVING_2_HOURS_MS && deltaMillis < DRIVING_4_HOURS_MS && !isDriving2HoursSpeeked) {
                lastAlarmFatigueDriveTimeMs = beginMileageTime.getTime() + DRIVING_2_HOURS_MS;
                drivingHours = 2;
                isDriving2HoursSpeeked = true;
            } else if (deltaMillis >= DRIVING_4_HOURS_MS && deltaMillis < DRIVING_6_HOURS_MS && !isDriving4HoursSpeeked) {
                lastAlarmFatigueDriveTimeMs = beginMileageTime.getTime() + DRIVING_4_HOURS_MS;
                drivingHours = 4;
                isDriving4HoursSpeeked = true;
            } else if (deltaMillis >= DRIVING_6_HOURS_MS && deltaMillis < DRIVING_6_HOURS_MS + DRIVING_ADD_1_HOUR_MS && !isDriving6HoursSpeeked) {
                lastAlarmFatigueDriveTimeMs = beginMileageTime.getTime() + DRIVING_6_HOURS_MS;
                drivingHours = 6;
                isDriving6HoursSpeeked = true;
            } else if (deltaMillis >= DRIVING_6_HOURS_MS + DRIVING_ADD_1_HOUR_MS) {
                if (lastAlarmFatigueDriveTimeMs > 0) {
                    if (currentMs - lastAlarmFatigueDriveTimeMs >= DRIVING_ADD_1_HOUR_MS) {
                        drivingHours = (int) (deltaMillis / 1000 / 3600);
                        lastAlarmFatigueDriveTimeMs = beginMileageTime.getTime() + DRIVING_ADD_1_HOUR_MS * drivingHours;
                    }
                } else {
                    drivingHours = (int) (deltaMillis / 1000 / 3600);
                    lastAlarmFatigueDriveTimeMs = beginMileageTime.getTime() + DRIVING_ADD_1_HOUR_MS * drivingHours;
                }
            }
            if (drivingHours > 0) {
                Intent intent = new Intent();
                intent.putExtra(Vars.DrivingHours.name(), drivingHours);
                onMileageStateChanged(MonitoredStates.FatigueDriving, intent);
            }
        }
    }

    private int lastSpeed; // 上一次速度

    /**
     * Writes out the open trip in a fixed order: totals, a finiteness check, the local row with
     * upload flag 0, maintenance distance, unread counters, the MileageEnded event, the server
     * upload, the local row again with the result, then the maintenance upload. Unless one of the
     * two guards returns early, the trip is always reset and the cache cleared afterwards, even
     * when a step throws.
     */
    private void updateMileage() {
        MileageSnapshot mSnapshot = null;
        try {
            if (mileageId.equals("")) {
                Log.e("error", "里程未启动,无需上传");
                return;
            }
            if (!isCanUploadMileage.compareAndSet(true, false)) {
                Log.e("error", "重入");
                return;
            }
            mSnapshot = new MileageSnapshot();
            endMileageTime = new Date();
            // Trip length in whole seconds.
            int travelLen = (int) (endMileageTime.getTime() - beginMileageTime.getTime()) / 1000;// 行程时间，单位：秒

            // The price key follows the coefficient: 720 uses FuelPrice90, 725 and the default use
            // FuelPrice93, and 730, which also covers unrecognized labels, uses FuelPrice97.
            String name = Vars.FuelPrice93.name();
            if (gasLabelCoefficient == 720) {
                name = Vars.FuelPrice90.name();
            } else if (gasLabelCoefficient == 725) {
                name = Vars.FuelPrice93.name();
            } else if (gasLabelCoefficient == 730) {
                name = Vars.FuelPrice97.name();
            }
            // Rounding the totals to two decimals first keeps the costs and the snapshot strings
            // consistent with each other.
            accumulativeFeul = NumberUtil.toDouble(StringUtil.formatDouble2Decimal(accumulativeFeul)); // 格式化一次
            accumulativeMileage = NumberUtil.toDouble(StringUtil.formatDouble2Decimal(accumulativeMileage)); // 格式化一次
            accumulativeLowSpeedMileage = NumberUtil.toDouble(StringUtil.formatDouble2Decimal(accumulativeLowSpeedMileage));
            accumulativeIdlingFeul = NumberUtil.toDouble(StringUtil.formatDouble2Decimal(accumulativeIdlingFeul));
            accumulativeLowSpeedFeul = NumberUtil.toDouble(StringUtil.formatDouble2Decimal(accumulativeLowSpeedFeul));
            // A missing or non-numeric price makes Double.parseDouble throw, which skips the whole
            // write-out into the catch; the trip is still reset below.
            double fuelPrice = Double.parseDouble(CommonData.getString(name));
            mileageEstimateFuelCost = accumulativeFeul * fuelPrice;
            idlingEstimateFuelCost = accumulativeIdlingFeul * fuelPrice;
            lowSpeedEstimateFuelCost = accumulativeLowSpeedFeul * fuelPrice;
            if (accumulativeMileage != 0) {
                mileageAvgFuelCostPer100km = (accumulativeFeul / accumulativeMileage) * 100;
            }
            // Closing open spans first counts the final wait before the flameout timeout inside
            // flameoutMsec.
            calculateFlameoutLen();
            calculateIdlingLen();
            calculateLowSpeedLen();
            // For example, 1800 s of travel with 200 s of flameout and 100 s of idle leaves 1500
            // s. 12.5 over 1500 s × 3600 gives an average speed of 30.
            long driverLen = travelLen - flameoutMsec / 1000 - idlingMSec / 1000;// 行驶时长
            if (driverLen > 0) {
                // *平均车速行驶时长为0的处理
                mileageAvgSpeed = (int) ((accumulativeMileage / driverLen) * 3600);
            }
            if (mileageAccltCount > 0) {
                mileageAvgAcclt = mileageAvgAcclt / mileageAccltCount;
            }
            if (mileageTempCount > 0) {
                mileageAvgTemp = mileageAvgTemp / mileageTempCount;
            }
            if (mileageLegalRpmCount > 0) {
                mileageAvgRpm = mileageAvgRpm / mileageLegalRpmCount;
            }
            if (mileageLegalEngineLoadCount > 0) {
                mileageAvgEngineLoad = mileageAvgEngineLoad / mileageLegalEngineLoadCount;
            }
            if (mileageEngineCoolTempCount > 0) {
                mileageAvgEngineCoolTemp = mileageAvgEngineCoolTemp / mileageEngineCoolTempCount;
            }
            if (mileageAvgSpeed > mileageHighestSpeed) {
                // *平均车速大于最高车速的处理
                mileageAvgSpeed = mileageHighestSpeed;
            }

            // A trip with an infinite or NaN total is neither saved nor uploaded, so its row keeps
            // the zeros from the insert.
            if (Double.isInfinite(accumulativeFeul) || Double.isInfinite(mileageAvgFuelCostPer100km) || Double.isInfinite(mileageEstimateFuelCost)) {
                Log.e("error", "有些里程数据是Infinity，错误数据不上传。");
            } else if (Double.isNaN(accumulativeFeul) || Double.isNaN(mileageAvgFuelCostPer100km) || Double.isNaN(mileageEstimateFuelCost)) {
                Log.e("error", "有些里程数据是Nan，错误数据不上传。");
            } else {
                mSnapshot = getMileageSnapshot(travelLen);

                // Saved once with flag 0 before the network call and rewritten with the upload
                // result afterwards, so the local row exists even if the upload fails.
                updateMileageToDB(mSnapshot, 0);
                updateMaintainData(mSnapshot);

                addUnReadMessageCount(Vars.UnReadNewAccelerationCount.name());
                addUnReadMessageCount(Vars.UnReadNewFuelConsumptionCount.name());

                Intent intent = new Intent();
                intent.putExtra(Vars.MileageName.name(), mileageName);
                intent.putExtra(BusinessDataType.AccumulativeMileage.name(), StringUtil.formatDouble2Decimal(accumulativeMileage));
                intent.putExtra(BusinessDataType.MileageEstimateFuelCost.name(), StringUtil.formatDouble1Decimal(mileageEstimateFuelCost));
                intent.putExtra(BusinessDataType.TravelLen.name(), travelLen + "");
                intent.putExtra(BusinessDataType.MaId.name(), mSnapshot.MaId);
                onMileageStateChanged(MonitoredStates.MileageEnded, intent);

                int success = uploadMileageSnapshotToServer(mSnapshot);
                updateMileageToDB(mSnapshot, success);
                uploadMatainNewMileageToServer(mSnapshot.TravelMa);
            }
        } catch (Exception e) {
            Log.e("error", "更新里程表出错", e);
        }
        if (mSnapshot != null) {
            mSnapshot.close();
        }
        initMileageVars();
        clearCache();
    }

    /**
     * Increments a stored counter string. A missing, empty or non-numeric value restarts it at 1.
     */
    private void addUnReadMessageCount(String msgName) {
        String unReadCount = CommonData.getString(msgName);
        if (unReadCount == null || unReadCount.equals("")) {
            unReadCount = "1";
        } else {
            try {
                int mUnReadCount = Integer.parseInt(unReadCount);
                unReadCount = mUnReadCount + 1 + "";
            } catch (Exception e) {
                unReadCount = "1";
            }
        }
        CommonData.putString(msgName, unReadCount);
    }

    /**
     * Converts the finished trip to strings. HighSpeedLen is what remains of travel time after
     * idle, low-speed and flameout seconds; for example, 1800 − 100 − 300 − 200 = 1200.
     */
    private MileageSnapshot getMileageSnapshot(int travelLen) {
        MileageSnapshot mSnapshot = new MileageSnapshot();

        final int oneSec = 1000;
        mSnapshot.MaId = mileageId;
        mSnapshot.MaName = mileageName;
        mSnapshot.DeviceId = deviceId;
        mSnapshot.MaBeginTime = beginMileageTime.getTime() + "";
        mSnapshot.MaEndTime = endMileageTime.getTime() + "";
        mSnapshot.TravelLen = ((endMileageTime.getTime() - beginMileageTime.getTime()) / oneSec) + "";
        mSnapshot.TravelMa = StringUtil.formatDouble2Decimal(accumulativeMileage);
        mSnapshot.Fc = StringUtil.formatDouble2Decimal(accumulativeFeul);
        mSnapshot.Ecost = StringUtil.formatDouble1Decimal(mileageEstimateFuelCost);
        if (mileageAvgFuelCostPer100km > 49.99) {
            mSnapshot.AvgFc = "49.99";
        } else {
            mSnapshot.AvgFc = StringUtil.formatDouble2Decimal(mileageAvgFuelCostPer100km);
        }
        mSnapshot.HighestSpeed = mileageHighestSpeed + "";
        mSnapshot.AvgSpeed = mileageAvgSpeed + "";
        mSnapshot.AvgTemp = mileageAvgTemp + "";
        mSnapshot.HighestTemp = mileageHighestTemp + "";
        mSnapshot.HighestAcclt = StringUtil.formatDouble2Decimal(mileageHighsetAcclt);
        mSnapshot.LowestAcclt = StringUtil.formatDouble2Decimal(mileageLowestAcclt);
        mSnapshot.AvgAcclt = StringUtil.formatDouble2Decimal(mileageAvgAcclt);
        mSnapshot.FlameoutLen = (flameoutMsec / oneSec) + "";

        mSnapshot.IdlingLen = (idlingMSec / oneSec) + "";
        mSnapshot.LowSpeedLen = (lowSpeedMsec / oneSec) + "";
        mSnapshot.HighSpeedLen = (travelLen - idlingMSec / oneSec - lowSpeedMsec / oneSec - flameoutMsec / oneSec) + "";

        mSnapshot.IdlingFc = StringUtil.formatDouble2Decimal(accumulativeIdlingFeul);
        mSnapshot.LowSpeedFc = StringUtil.formatDouble2Decimal(accumulativeLowSpeedFeul);
        // Derived from the already rounded strings, so the three fuel parts add up to Fc at two
        // decimals. The high-speed cost is derived the same way.
        mSnapshot.HighSpeedFc = StringUtil.formatDouble2Decimal(Double.parseDouble(mSnapshot.Fc) - Double.parseDouble(mSnapshot.IdlingFc)
                - Double.parseDouble(mSnapshot.LowSpeedFc));

        mSnapshot.IdlingEcost = StringUtil.formatDouble1Decimal(idlingEstimateFuelCost);
        mSnapshot.LowSpeedEcost = StringUtil.formatDouble1Decimal(lowSpeedEstimateFuelCost);
        mSnapshot.HighSpeedEcost = StringUtil.formatDouble1Decimal(Double.parseDouble(mSnapshot.Ecost) - Double.parseDouble(mSnapshot.IdlingEcost)
                - Double.parseDouble(mSnapshot.LowSpeedEcost));
        mSnapshot.HighestRpm = mileageHighestRpm + "";
        // Prefers the lowest stable idle rpm and falls back to the lowest rpm above
        // MIN_IDLING_RPM.
        if (idlingLowestRpm > 0) {
            mSnapshot.LowestRpm = idlingLowestRpm + "";
        } else {
            mSnapshot.LowestRpm = mileageLowestRpm + "";
        }
        mSnapshot.AvgRpm = mileageAvgRpm + "";
        mSnapshot.HighestEnload = mileageHighestEngineLoad + "";
        mSnapshot.LowestEnload = mileageLowestEngineLoad + "";
        mSnapshot.AvgEnload = mileageAvgEngineLoad + "";
        mSnapshot.HighestEncoolTemp = mileageHighestEngineCoolTemp + "";
        mSnapshot.AvgEncoolTemp = mileageAvgEngineCoolTemp + "";
        mSnapshot.BatteryVol = batteryVoltage + "";
        mSnapshot.GasLabel = gasLabel;
        mSnapshot.FcMark = "1";
        mSnapshot.AccltMark = "1";

        mSnapshot.Acceleration = fastAccelerationCount + "#" + accelerationCount;
        mSnapshot.Brake = fastBrakeCount + "#" + brakeCount;

        mSnapshot.LowSpeedTravelMa = StringUtil.formatDouble2Decimal(accumulativeLowSpeedMileage);
        mSnapshot.HighSpeedTravelMa = StringUtil.formatDouble2Decimal(accumulativeMileage - accumulativeLowSpeedMileage);

        return mSnapshot;
    }

    /**
     * Returns 1 only when the user is logged in and the reply's StateCode is "0000". It returns 0
     * when logged out, when the code is anything else, or on any exception.
     */
    private int uploadMileageSnapshotToServer(MileageSnapshot mSnapshot) {
        JSONObject jParams = new JSONObject();
        int success = 0;
        try {
            if (UserUtil.isUserLogin()) {
                jParams.put(Vars.UserId.name(), CommonData.getString(Vars.UserId.name()));
                JSONArray jArray = new JSONArray();
                // The snapshot's deSerialize text must parse as a JSON object. It is sent as the
                // only element of the Info array.
                JSONObject jObject = new JSONObject(mSnapshot.deSerialize());
                jArray.put(jObject);
                jParams.put("Info", jArray);
                JSONObject jo = new SocketUtil().sendAndWait("1065", jParams);
                String scode = jo.getString("StateCode");
                if (!scode.equals("0000")) {
                    Log.e("error", "上传里程失败。mileageid=" + mileageId + " scode=" + scode);
                    success = 0;
                } else {
                    success = 1;
                    Log.e("error", "上传里程成功。mileageid=" + mileageId);
                }
            } else {
                Log.e("error", "用户已注销登录，不上传里程。mileageid=" + mileageId);
            }
        } catch (Exception e) {
            Log.e("error", "上传里程失败网络错误", e);
        }
        return success;
    }

    /**
     * Used for both writes of a trip, with success stored in upload_flag. The row is matched by
     * the snapshot's MaId.
     */
    private void updateMileageToDB(MileageSnapshot mSnapshot, int success) {
        try {
            String endTimeStr = DateUtil.getDate_LONGTIME(endMileageTime);

            String updateString = String
                    .format(UPDATE_MILEAGE, endTimeStr, mSnapshot.TravelLen, mSnapshot.TravelMa, mSnapshot.Fc, mSnapshot.Ecost,
                            mSnapshot.AvgFc, mSnapshot.HighestSpeed, mSnapshot.AvgSpeed, mSnapshot.AvgTemp, mSnapshot.HighestTemp,
                            mSnapshot.HighestAcclt, mSnapshot.LowestAcclt, mSnapshot.AvgAcclt, mSnapshot.IdlingLen, mSnapshot.LowSpeedLen,
                            mSnapshot.HighSpeedLen, mSnapshot.IdlingFc, mSnapshot.LowSpeedFc, mSnapshot.HighSpeedFc, mSnapshot.IdlingEcost,
                            mSnapshot.LowSpeedEcost, mSnapshot.HighSpeedEcost, mSnapshot.HighestRpm, mSnapshot.LowestRpm, mSnapshot.AvgRpm,
                            mSnapshot.HighestEnload, mSnapshot.LowestEnload, mSnapshot.AvgEnload, mSnapshot.HighestEncoolTemp,
                            mSnapshot.AvgEncoolTemp, mSnapshot.BatteryVol, mSnapshot.FlameoutLen, mSnapshot.LowSpeedTravelMa,
                            mSnapshot.HighSpeedTravelMa, success, mSnapshot.Acceleration, mSnapshot.Brake, mSnapshot.MaId);
            boolean ret = SqliteManager.getInstance().executeNoQuery(updateString);
            if (ret) {
                Log.e("error", "更新里程表成功，id:" + mileageId);
            } else {
                Log.e("error", "更新里程表失败，id:" + mileageId);
            }
        } catch (Exception e) {
            Log.e("error", "更新里程数据到数据库出错", e);
        }
    }

    /**
     * Adds the trip distance to the first maintenance row for the device serial, then to the
     * official-setting record when one exists. If no maintenance row is found, its distance is
     * left unchanged and only the official setting is updated.
     */
    private void updateMaintainData(MileageSnapshot mSnapshot) {
        Cursor cursor = null;
        try {
            MaintainData mData = new MaintainData();

            String selectString = String.format(SELECT_MAINTAIN_DATA, escapeSql(obdDevice.ObdSn));
            cursor = SqliteManager.getInstance().executeQuery(selectString);
            if (cursor != null && cursor.moveToNext()) {
                mData.parseDataFromLocalDb(cursor);
                // Closed here because the same variable is reassigned by the second query below.
                cursor.close();
            }
            if (TextUtils.isEmpty(mData.MntId)) {
                Log.e("error", "未初始化保养数据，无需更新行驶里程");
            } else {
                mData.Dma = (NumberUtil.toDouble(mData.Dma) + NumberUtil.toDouble(mSnapshot.TravelMa)) + "";
                mData.LuTime = DateUtil.getDate_LONGTIME(new Date());
                if (SqliteManager.getInstance().executeNoQuery(mData.getInsertOrReplaceCmd())) {
                    Log.e("error", "更新保养数据的行驶里程成功，当前里程：" + mData.Dma);
                } else {
                    Log.e("error", "更新保养数据的行驶里程失败，新增里程：" + mSnapshot.TravelMa);
                }
            }
            mData.close();

            selectString = String.format(SELECT_MAINTAIN_OFFICIAL_BY_SN, escapeSql(obdDevice.ObdSn));
            cursor = SqliteManager.getInstance().executeQuery(selectString);
            if (cursor != null && cursor.moveToNext()) {
                MaintainOfficialSetting mSetting = new MaintainOfficialSetting();
                mSetting.parseDataFromLocalDb(cursor);
                mSetting.addNewMaToLocal(NumberUtil.toDouble(mSnapshot.TravelMa));
                mSetting.close();
            } else {
                Log.e("error", "本地无官方设置记录，不更新. sn=" + obdDevice.ObdSn);
            }
        } catch (Exception e) {
            Log.e("error", "更新保养数据的行驶里程出错，新增里程：" + mSnapshot.TravelMa + e.getMessage());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Sends the trip's added distance for the device serial. When the user is logged out, the
     * reply code is not "0000", or the call throws, the distance is stored locally through
     * addNewMaToLocal instead.
     */
    private void uploadMatainNewMileageToServer(String newMa) {
        MaintainTemp mTemp = new MaintainTemp();
        mTemp.Sn = obdDevice.ObdSn;
        mTemp.NewMa = newMa;
        try {
            if (UserUtil.isUserLogin()) {
                JSONObject jsParams = new JSONObject(mTemp.deSerialize());
                jsParams.put(Vars.UserId.name(), CommonData.getString(Vars.UserId.name()));
                JSONObject jResult = new SocketUtil().sendAndWait("1090", jsParams);
                if (jResult.optString("StateCode").equals("0000")) {
                    Log.e("error", "上传新增的保养里程数据到服务器成功 sn=" + mTemp.Sn + " newma=" + newMa);
                } else {
                    Log.e("error", "上传新增的保养里程数据到服务器失败 sn=" + mTemp.Sn + " newma=" + newMa + " ret=" + jResult.toString());
                    mTemp.addNewMaToLocal();
                }
            } else {
                Log.e("error", "用户已注销登录，不上传新增的保养里程数据。newMa=" + newMa);
                mTemp.addNewMaToLocal();
            }
        } catch (Exception e) {
            Log.e("error", "上传新增的保养里程数据到服务器出错 e=" + e.getMessage());
            mTemp.addNewMaToLocal();
        }
        mTemp.close();
    }

    /**
     * Holds the list's monitor while notifying listeners on the calling thread. The try block
     * surrounds the whole loop, so an exception from one listener stops delivery of that event to
     * the listeners after it.
     */
    private void onMileageStateChanged(MonitoredStates state, Intent intent) {
        try {
            synchronized (monitoredStateChangedListeners) {
                for (int i = 0; i < monitoredStateChangedListeners.size(); ++i) {
                    monitoredStateChangedListeners.get(i).onMonitoredStateChanged(state, intent);
                }
            }
        } catch (Exception e) {
            Log.e("error", "Robot:处理里程状态改变的事件出错", e);
        }
    }

    /**
     * Highest ambient temperature, starting at DEFAULT_TEMP, and the number of ambient samples
     * summed in mileageAvgTemp.
     */
    private int mileageHighestTemp;
    private long mileageTempCount;// 环境温度数组个数
    /**
     * Computed at trip end from distance and driving time, then capped at mileageHighestSpeed.
     */
    private long mileageAvgSpeed;
    private int mileageHighestSpeed;// 最高速度
    /**
     * Device time of the last speed sample, taken from ctime. Distance intervals are measured from
     * it.
     */
    private Date lastSpeedRecordTime;// 上一次时间
    /**
     * Running sum of ambient temperature samples, seeded from DEFAULT_TEMP, divided by
     * mileageTempCount at trip end.
     */
    private long mileageAvgTemp;// 平均温度

}
