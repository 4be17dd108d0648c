/*
 * Bridges UI code to a command executor. Each request method puts a command code and its arguments
 * into a string map, turns it into JSON with Gson, hands the string to the VcExecutor bean, and
 * parses the JSON reply into a response model. Most request methods wrap that work in a
 * ServiceAsynTask bound to the current context. Its runWithResult passes the reply through
 * doCommonResult, which turns any status other than "0000" into UI feedback and lets the listener
 * see only successful replies; runWithError forwards the task's error code as it is. Some paths
 * differ: getMeterData runs inline, the car-body path parses by hand with org.json, and
 * getMedalData and the summary methods skip the status check.
 */
package com.zendeza.ccbad.diag.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.zendeza.ccbad.api.BeanFactory;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.api.VcExecutor;
import com.zendeza.ccbad.diag.BaseActivity;
import com.zendeza.ccbad.diag.modle.BaseResp;
import com.zendeza.ccbad.diag.modle.CarBodyInfoItem;
import com.zendeza.ccbad.diag.modle.CarBodyResp;
import com.zendeza.ccbad.diag.modle.CarTypeResp;
import com.zendeza.ccbad.diag.modle.FaultCheckResp;
import com.zendeza.ccbad.diag.modle.FeulCompareResp;
import com.zendeza.ccbad.diag.modle.FuelConsumptionRemindResp;
import com.zendeza.ccbad.diag.modle.GetDayDetailResp;
import com.zendeza.ccbad.diag.modle.GetHaoyouResp;
import com.zendeza.ccbad.diag.modle.GetHistoryHaoyouResp;
import com.zendeza.ccbad.diag.modle.GetHistoryXingnengResp;
import com.zendeza.ccbad.diag.modle.GetSystemDatalResp;
import com.zendeza.ccbad.diag.modle.GetXingnengResp;
import com.zendeza.ccbad.diag.modle.MaintainAlarmResp;
import com.zendeza.ccbad.diag.modle.MaintainBaseResp;
import com.zendeza.ccbad.diag.modle.MaintainRemindResp;
import com.zendeza.ccbad.diag.modle.MaintainResetResp;
import com.zendeza.ccbad.diag.modle.MeterDataResp;
import com.zendeza.ccbad.diag.modle.PerformanceCompareResp;
import com.zendeza.ccbad.diag.modle.TestResp;
import com.zendeza.ccbad.diag.modle.TroubleSysResp;
import com.zendeza.ccbad.impl.table.MileageSnapshot;
import com.zendeza.ccbad.medal.MedalManager;
import com.zendeza.ccbad.model.MaSummary;
import com.zendeza.ccbad.model.MaSummaryItemValue;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one shared Gson and the context used for all UI feedback. The request methods are instance
 * methods so that their tasks and doCommonResult reach that context.
 */
public class GetDataUtil {
    /**
     * Process-wide singleton that getInstance replaces whenever the context changes. Code still
     * holding an older instance keeps working against that instance's own context, because
     * mContext is final.
     */
    private static GetDataUtil instance = null;
    /**
     * Used by GetData and getData to parse replies; the code that builds each request creates its
     * own local Gson instead.
     */
    private Gson gson;
    /**
     * Context that receives the toasts, dialog calls and redirect intent in doCommonResult, and is
     * handed to every ServiceAsynTask; it never changes for a given instance.
     */
    private final Context mContext;

    /**
     * The instance is rebuilt whenever a different context is passed, so toasts, dialogs and
     * redirects use the context of the most recent call. A null context throws even when the
     * instance already exists.
     */
    public static synchronized GetDataUtil getInstance(Context context) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Context参数不能为空!");
        }
        // The check compares references with !=, so even an equal but distinct context object
        // builds a new instance, while passing the same object again reuses the existing one and
        // its Gson.
        if (instance == null || instance.mContext != context) {
            instance = new GetDataUtil(context);
        }
        return instance;
    }

    private GetDataUtil(Context context) {
        // In a freshly constructed object the field is always null at this point, so every
        // instance gets its own new Gson.
        if (gson == null) {
            gson = new Gson();
        }
        mContext = context;
    }

    /**
     * Runs one request on the caller's thread. The JSON command string goes to the VcExecutor
     * bean, looked up from BeanFactory on each call, and the raw reply is logged under a tag that
     * includes the request. Gson then maps the reply onto cls. Gson returns null for a null or
     * empty reply, so callers can get null back, and malformed JSON surfaces as
     * JsonSyntaxException.
     */
    public <T> T GetData(String parm, Class<T> cls)
            throws JsonSyntaxException, AssertionError, IOException {
        VcExecutor vcExecutor = BeanFactory.getBean(VcExecutor.class);
        String date = vcExecutor.exec(parm);
        Log.e("--getdate--" + parm, date);
        return gson.fromJson(date, cls);
    }

    /**
     * Same exchange as GetData, but it takes a reflective Type so that generic targets such as a
     * parameterized list can be parsed; it does not log the request or the reply.
     */
    public <T> T getData(String parm, Type type)
            throws JsonSyntaxException, AssertionError, IOException {
        VcExecutor vcExecutor = BeanFactory.getBean(VcExecutor.class);
        String date = vcExecutor.exec(parm);
        return gson.fromJson(date, type);
    }

    /**
     * 得到服务器返回的油耗数据
     *
     * @param listener
     */
    public void getHaoyouData(final String code, final GetDataRespListener<GetHaoyouResp> listener) {
        // Callers get results only through the listener. callService builds the request and parses
        // the reply, runWithResult forwards the reply only when doCommonResult accepts its status,
        // and runWithError forwards the task's error code; both callbacks echo the code string
        // back as the key.
        new ServiceAsynTask<GetHaoyouResp>(mContext) {

            @Override
            protected GetHaoyouResp callService() throws IOException,
                    JsonParseException {
                // A single-key map serializes to {"vcmd":"<code>"}. Under Gson's default settings
                // a null code drops the key, and the request becomes {}.
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("vcmd", code);
                Gson gson = new Gson();
                String json = gson.toJson(dataMap);
                return GetData(json, GetHaoyouResp.class);
            }

            @Override
            protected void runWithResult(GetHaoyouResp result) throws Exception {
                // On this path a listener only hears about success. A non-"0000" status is handled
                // inside doCommonResult through a toast, a dialog, a redirect or just the hidden
                // loading view, and the listener gets no callback at all.
                if (doCommonResult(result) && (listener != null)) {
                    listener.onResponseListener(result, code);
                }
            }

            @Override
            protected void runWithError(GetHaoyouResp result, int iErrorCode)
                    throws Exception {
                // doCommonResult is not called on the error path, so task errors produce no toast
                // or redirect from this class; the listener alone decides what to show.
                if (listener != null)
                    listener.onResponseWithErrowListener(result, code, iErrorCode);
            }
        }.execute();
    }

    /**
     * Sends the date range under start_date and end_date. getFuelDetailData uses begin_date for
     * the start instead, so request-building code copied between the two range methods changes the
     * request.
     */
    public void getHistoryHaoyouData(final String code, final String startDate, final String endDate,
                                     final GetDataRespListener<GetHistoryHaoyouResp> listener) {
        new ServiceAsynTask<GetHistoryHaoyouResp>(mContext) {

            @Override
            protected GetHistoryHaoyouResp callService() throws IOException,
                    JsonParseException {
                // HashMap keeps no key order, so the order of fields in the JSON can differ
                // between runs.
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("vcmd", code);
                dataMap.put("start_date", startDate);
                dataMap.put("end_date", endDate);
                Gson gson = new Gson();
                String json = gson.toJson(dataMap);
                return GetData(json, GetHistoryHaoyouResp.class);
            }

            @Override
            protected void runWithResult(GetHistoryHaoyouResp result) throws Exception {
                if (doCommonResult(result) && (listener != null)) {
                    listener.onResponseListener(result, code);
                }
            }

            @Override
            protected void runWithError(GetHistoryHaoyouResp result, int iErrorCode)
                    throws Exception {
                if (listener != null)
                    listener.onResponseWithErrowListener(result, code, iErrorCode);
            }
        }.execute();
    }

    /**
     * 得到服务器返回的某天的详细数据
     *
     * @param date
     * @param listener
     * @param code
     */
    public void getDayDetailData(final String code, final String date,
                                 final GetDataRespListener<GetDayDetailResp> listener) {
        // Same task shape as getHaoyouData with one extra date key. The date string is sent
        // unformatted, so its format is whatever the caller supplies.
        new ServiceAsynTask<GetDayDetailResp>(mContext) {

            @Override
            protected GetDayDetailResp callService() throws IOException,
                    JsonParseException {
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("vcmd", code);
                dataMap.put("date", date);
                Gson gson = new Gson();
                String json = gson.toJson(dataMap);
                return GetData(json, GetDayDetailResp.class);

            }

            @Override
            protected void runWithResult(GetDayDetailResp result) throws Exception {
                if (doCommonResult(result) && (listener != null)) {
                    listener.onResponseListener(result, code);
                }
            }

            @Override
            protected void runWithError(GetDayDetailResp result, int iErrorCode)
                    throws Exception {
                if (listener != null)
                    listener.onResponseWithErrowListener(result, code, iErrorCode);
            }
        }.execute();
    }

    /**
     * 得到服务器返回的给定时间内的数据
     *
     * @param beginDate
     * @param endDate
     * @param listener
     */
    public void getFuelDetailData(final String code, final String beginDate, final String endDate,
                                  final GetDataRespListener<FuelConsumptionRemindResp> listener) {

        // Sends the range under begin_date and end_date and parses the reply into
        // FuelConsumptionRemindResp, the same type getFuelRemindData uses.
        new ServiceAsynTask<FuelConsumptionRemindResp>(mContext) {

            @Override
            protected FuelConsumptionRemindResp callService() throws IOException,
                    JsonParseException {
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("vcmd", code);
                dataMap.put("begin_date", beginDate);
                dataMap.put("end_date", endDate);
                Gson gson = new Gson();
                String json = gson.toJson(dataMap);
                return GetData(json, FuelConsumptionRemindResp.class);
            }

            @Override
            protected void runWithResult(FuelConsumptionRemindResp result) throws Exception {
                if (doCommonResult(result) && (listener != null)) {
                    listener.onResponseListener(result, code);
                }
            }

            @Override
            protected void runWithError(FuelConsumptionRemindResp result,
                                        int iErrorCode) throws Exception {
                if (listener != null)
                    listener.onResponseWithErrowListener(result, code, iErrorCode);
            }
        }.execute();

    }

    /**
     * Central status check for parsed replies, returning true only for scode "0000". A null reply
     * or a null scode returns false with no UI at all. Every other status first hides the loading
     * view when the context is a BaseActivity, then acts by code; codes not listed below get only
     * that hide step. Example: scode "3003" hides loading, shows a long toast and returns false,
     * so the caller's listener is not invoked.
     */
    public boolean doCommonResult(BaseResp result) {
        if ((result != null) && (result.getScode() != null)) {
            if (result.getScode().equals("0000")) {
                return true;
            }

            // Runs before the code-specific branches, so the loading view is cleared even for
            // statuses that show nothing else.
            if (mContext != null && mContext instanceof BaseActivity) {
                ((BaseActivity) mContext).hideLoading();
            }
            if (result.getScode().equals("1006")) {
                if (mContext != null) {
                    // The intent is built from an action string, not a component class, and
                    // carries an extra named test. REORDER_TO_FRONT brings an already running
                    // matching activity to the front of its task instead of starting a new copy.
                    Intent intent = new Intent(
                            "com.zendeza.ccbad.main.MainActivity");
                    intent.putExtra("test", "DemoTodayCostActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    mContext.startActivity(intent);
                }
                return false;
            } else if (result.getScode().equals("3301")) {
                if (mContext != null) {
                    // ERROR 未知异常
                    Toast.makeText(mContext, "未知异常", Toast.LENGTH_LONG).show();
                }
                return false;
            } else if (result.getScode().equals("3002")) {
                if (mContext != null) {
                    // ERROR 不支持此命令
                    Toast.makeText(mContext, "不支持此命令", Toast.LENGTH_LONG).show();
                }
                return false;
            } else if (result.getScode().equals("3003")) {
                if (mContext != null) {
                    Toast.makeText(mContext, "无效的参数", Toast.LENGTH_LONG).show();
                }
                return false;
            } else if (result.getScode().equals("3310")) {
                // This status shows no toast. It asks a BaseActivity to show its OBD connection
                // dialog, and for any other context type nothing happens beyond the hidden loading
                // view.
                if (mContext != null && mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).showConnectOBDDialog();
                }
                return false;
            } else if (result.getScode().equals("3311")) {
                // ERROR 网络错误
                if (mContext != null) {
                    // This branch has no return of its own and reaches the final return false,
                    // just like any unlisted code.
                    Toast.makeText(mContext, "网络错误", Toast.LENGTH_LONG).show();
                }
            }
        }
        return false;
    }

    /***
     * 得到服务器返回的性能数据
     *
     * @param listener
     */
    public void getXingnengData(final String code,
                                final GetDataRespListener<GetXingnengResp> listener) {
        // Same single-key request as getHaoyouData, parsed into GetXingnengResp and gated by
        // doCommonResult.
        new ServiceAsynTask<GetXingnengResp>(mContext) {

            @Override
            protected GetXingnengResp callService() throws IOException,
                    JsonParseException {
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("vcmd", code);
                Gson gson = new Gson();
                String json = gson.toJson(dataMap);
                return GetData(json, GetXingnengResp.class);

            }

            @Override
            protected void runWithResult(GetXingnengResp result)
                    throws Exception {
                if (doCommonResult(result) && (listener != null)) {
                    listener.onResponseListener(result, code);
                }
            }

            @Override
            protected void runWithError(GetXingnengResp result, int iErrorCode)
                    throws Exception {
                if (listener != null)
                    listener.onResponseWithErrowListener(result, code, iErrorCode);
            }
        }.execute();
    }


    /**
     * Uses the same start_date and end_date keys as getHistoryHaoyouData and parses the reply into
     * GetHistoryXingnengResp.
     */
    public void getHistoryXingnengData(final String code, final String startDate, final String endDate,
                                       final GetDataRespListener<GetHistoryXingnengResp> listener) {
        new ServiceAsynTask<GetHistoryXingnengResp>(mContext) {

            @Override
            protected GetHistoryXingnengResp callService() throws IOException,
                    JsonParseException {
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("vcmd", code);
                dataMap.put("start_date", startDate);
                dataMap.put("end_date", endDate);
                Gson gson = new Gson();
                String json = gson.toJson(dataMap);
                return GetData(json, GetHistoryXingnengResp.class);
            }

            @Override
            protected void runWithResult(GetHistoryXingnengResp result) throws Exception {
                if (doCommonResult(result) && (listener != null)) {
                    listener.onResponseListener(result, code);
                }
            }

            @Override
            protected void runWithError(GetHistoryXingnengResp result, int iErrorCode)
                    throws Exception {
                if (listener != null)
                    listener.onResponseWithErrowListener(result, code, iErrorCode);
            }
        }.execute();
    }

    /***
     * 得到服务器返回的保养基础信息实现方法
     *
     * @param listener
     */

    public void getMaintainBseeData(final String code,
                                    final GetDataRespListener<MaintainBaseResp> listener) {
        // Single-key request whose reply is parsed into MaintainBaseResp; only a "0000" reply
        // reaches the listener.
        new ServiceAsynTask<MaintainBaseResp>(mContext) {

            @Override
            protected MaintainBaseResp callService() throws IOException,
                    JsonParseException {
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("vcmd", code);
                Gson gson = new Gson();
                String json = gson.toJson(dataMap);
                return GetData(json, MaintainBaseResp.class);
            }

            @Override
            protected void runWithResult(MaintainBaseResp result)
                    throws Exception {
                if (doCommonResult(result) && (listener != null)) {
                    listener.onResponseListener(result, code);
                }
            }

            @Override
            protected void runWithError(MaintainBaseResp result, int iErrorCode)
                    throws Exception {
                if (listener != null)
                    listener.onResponseWithErrowListener(result, code, iErrorCode);
            }
        }.execute();
    }


    /***
     * 得到服务器返回的保养提醒数据
     *
     * @param listener
     */

    public void getMaintainRemindData(final String code,
                                      final GetDataRespListener<MaintainRemindResp> listener) {
        // Single-key request whose reply is parsed into MaintainRemindResp, with the usual
        // doCommonResult gate.
        new ServiceAsynTask<MaintainRemindResp>(mContext) {

            @Override
            protected MaintainRemindResp callService() throws IOException,
                    JsonParseException {
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("vcmd", code);
                Gson gson = new Gson();
                String json = gson.toJson(dataMap);
                return GetData(json, MaintainRemindResp.class);
            }

            @Override
            protected void runWithResult(MaintainRemindResp result)
                    throws Exception {
                if (doCommonResult(result) && (listener != null)) {
                    listener.onResponseListener(result, code);
                }
            }

            @Override
            protected void runWithError(MaintainRemindResp result, int iErrorCode)
                    throws Exception {
                if (listener != null)
                    listener.onResponseWithErrowListener(result, code, iErrorCode);
            }
        }.execute();
    }

    /**
     * 设置提醒
     *
     */
    public void modifyMaintainRemind(final String code, final String business, final String flag,
                                     final String setting,
                                     final GetDataRespListener<BaseResp> listener) {
        // All four arguments travel as strings under vcmd, business, flag and setting. The reply
        // is read only as a BaseResp, so on success the listener receives just the status carrier.
        new ServiceAsynTask<BaseResp>(mContext) {

            @Override
            protected BaseResp callService() throws IOException,
                    JsonParseException {
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("vcmd", code);
                dataMap.put("business", business);
                dataMap.put("flag", flag);
                dataMap.put("setting", setting);
                Gson gson = new Gson();
                String json = gson.toJson(dataMap);
                return GetData(json, BaseResp.class);
            }

            @Override
            protected void runWithResult(BaseResp result)
                    throws Exception {
                if (doCommonResult(result) && (listener != null)) {
                    listener.onResponseListener(result, code);
                }
            }

            @Override
            protected void runWithError(BaseResp result, int iErrorCode)
                    throws Exception {
                if (listener != null)
                    listener.onResponseWithErrowListener(result, code, iErrorCode);
            }
        }.execute();
    }

    /**
     * 是否进行以为提醒设置
     *
     */
    public void getHasMaintainData(final String code, final String plateNo,
                                   final GetDataRespListener<BaseResp> listener) {
        // The plate number goes under the lpno key, the same key getResetMaintainData uses for its
        // plate number.
        new ServiceAsynTask<BaseResp>(mContext) {

            @Override
            protected BaseResp callService() throws IOException,
                    JsonParseException {
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("vcmd", code);
                dataMap.put("lpno", plateNo);
                Gson gson = new Gson();
                String json = gson.toJson(dataMap);
                return GetData(json, BaseResp.class);
            }

            @Override
            protected void runWithResult(BaseResp result)
                    throws Exception {
                if (doCommonResult(result) && (listener != null)) {
                    listener.onResponseListener(result, code);
                }
            }

            @Override
            protected void runWithError(BaseResp result, int iErrorCode)
                    throws Exception {
                if (listener != null)
                    listener.onResponseWithErrowListener(result, code, iErrorCode);
            }
        }.execute();
    }


    /**
     * Static, so it is shared by all instances and survives getInstance replacing the instance.
     * Within this class only doDialogPost writes it.
     */
    public static String controlStatus;

    /**
     * Stamps controlStatus with today's date as formatted by CommonUtil.date2YYYYMMd and always
     * returns "1", whatever the date. It sends no request.
     */
    public static String doDialogPost() {

        controlStatus = CommonUtil.date2YYYYMMd(new Date());
        return "1";
    }

    /***
     * 得到服务器返回的重置保养里面数据保养重置实现方法
     *
     * @param listener
     */

    public void getResetMaintainData(final String code, final String plateNo,
                                     final String curMileage, final String lastMileage,
                                     final String periodMa, final String periodMonth, final String initTime,
                                     final String maintegerain_flag, final GetDataRespListener<MaintainResetResp> listener) {
        // Parameter names differ from the keys sent: curMileage goes as init_ma, lastMileage as
        // lm_ma, maintegerain_flag as act_type and plateNo as lpno, while periodMa, periodMonth
        // and initTime map to period_ma, period_month and init_time. All eight values are strings
        // sent unchanged.
        new ServiceAsynTask<MaintainResetResp>(mContext) {

            @Override
            protected MaintainResetResp callService() throws IOException,
                    JsonParseException {

                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("vcmd", code);
                dataMap.put("lpno", plateNo);
                dataMap.put("init_ma", curMileage);
                dataMap.put("lm_ma", lastMileage);
                dataMap.put("period_ma", periodMa);
                dataMap.put("period_month", periodMonth);
                dataMap.put("init_time", initTime);
                dataMap.put("act_type", maintegerain_flag);
                Gson gson = new Gson();
                String json = gson.toJson(dataMap);
                return GetData(json, MaintainResetResp.class);
            }

            @Override
            protected void runWithResult(MaintainResetResp result)
                    throws Exception {
                if (doCommonResult(result) && (listener != null)) {
                    listener.onResponseListener(result, code);
                }
            }

            @Override
            protected void runWithError(MaintainResetResp result, int iErrorCode)
                    throws Exception {
                if (listener != null)
                    listener.onResponseWithErrowListener(result, code, iErrorCode);
            }
        }.execute();
    }

    /**
     * 得到服务器返回的节油数据
     *
     */
    public void getFeulCompareData(final String code, final String date, final String type,
                                   final GetDataRespListener<FeulCompareResp> listener) {
        // The date goes under currentdate and the type under req_type. getPerformanceCompareData
        // sends the same keys but parses a different response class.
        new ServiceAsynTask<FeulCompareResp>(mContext) {

            @Override
            protected FeulCompareResp callService() throws IOException,
                    JsonParseException {
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("vcmd", code);
                dataMap.put("currentdate", date);
                dataMap.put("req_type", type);
                Gson gson = new Gson();
                String json = gson.toJson(dataMap);
                return GetData(json, FeulCompareResp.class);


            }

            @Override
            protected void runWithResult(FeulCompareResp result)
                    throws Exception {
                if (doCommonResult(result) && (listener != null)) {
                    listener.onResponseListener(result, code);
                }
            }

            @Override
            protected void runWithError(FeulCompareResp result, int iErrorCode)
                    throws Exception {
                if (listener != null) {
                    listener.onResponseWithErrowListener(result, code, iErrorCode);
                }
            }
        }.execute();
    }


    /**
     * 得到服务器返回的性能数据
     *
     */

    public void getPerformanceCompareData(final String code, final String date, final String type,
                                          final GetDataRespListener<PerformanceCompareResp> listener) {
        // Same currentdate and req_type keys as getFeulCompareData, with the reply parsed into
        // PerformanceCompareResp.
        new ServiceAsynTask<PerformanceCompareResp>(mContext) {

            @Override
            protected PerformanceCompareResp callService() throws IOException,
                    JsonParseException {
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("vcmd", code);
                dataMap.put("currentdate", date);
                dataMap.put("req_type", type);
                Gson gson = new Gson();
                String json = gson.toJson(dataMap);
                return GetData(json, PerformanceCompareResp.class);
            }

            @Override
            protected void runWithResult(PerformanceCompareResp result)
                    throws Exception {
                if (doCommonResult(result) && (listener != null)) {
                    listener.onResponseListener(result, code);
                }
            }

            @Override
            protected void runWithError(PerformanceCompareResp result, int iErrorCode)
                    throws Exception {
                if (listener != null) {
                    listener.onResponseWithErrowListener(result, code, iErrorCode);
                }
            }
        }.execute();
    }

    /**
     * 得到服务器返回的车身数据数据
     *
     */

    public static final String GET_CAR_BODY_DATA = "VC1030";

    public void getCarBodyData(final String code, final GetDataRespListener<CarBodyResp> listener) {
        // Unlike the Gson-backed methods, callService here calls the hand-written
        // getCarBodyData(String) overload, which returns null when the reply cannot be parsed.
        new ServiceAsynTask<CarBodyResp>(mContext) {

            @Override
            protected CarBodyResp callService()
                    throws IOException, JsonParseException {
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("vcmd", code);
                Gson gson = new Gson();
                String json = gson.toJson(dataMap);
                return getCarBodyData(json);
            }

            @Override
            protected void runWithResult(CarBodyResp result)
                    throws Exception {
                // A null result goes to the error callback with code 3 instead of through
                // doCommonResult, which would return false silently. With no listener, a null
                // result falls to the else branch, where doCommonResult(null) returns false and
                // nothing happens.
                if (result == null && listener != null) {
                    listener.onResponseWithErrowListener(result, code, 3);
                } else if (doCommonResult(result) && (listener != null)) {
                    listener.onResponseListener(result, code);
                }
            }

            @Override
            protected void runWithError(CarBodyResp result, int iErrorCode) throws Exception {
                if (listener != null) {
                    listener.onResponseWithErrowListener(result, code, iErrorCode);
                }
            }
        }.execute();
    }


    public static final String GET_CAR_BODY_SAVE_DATA = "VC1031";

    /**
     * Builds CarBodyResp by hand with org.json instead of Gson. scode comes from optString, and
     * each element of the required Info array becomes a CarBodyInfoItem. A reply that is not a
     * JSON object, lacks Info, or has an element that is not an object throws JSONException out of
     * this method. Example: {"scode":"0000","Info":[{"id":"7"}]} gives one item with mId "7" and
     * the other three fields empty.
     */
    public CarBodyResp responseCarBodyData(String jsonString) throws JSONException {

        CarBodyResp carBodyResp = new CarBodyResp();


        JSONObject json = new JSONObject(jsonString);

        // optString returns an empty string for a missing scode, not null. doCommonResult
        // therefore treats the reply as an unknown status: it hides loading and returns false,
        // instead of returning false with no UI.
        carBodyResp.scode = json.optString("scode");

        ArrayList<CarBodyInfoItem> infoList = new ArrayList<CarBodyInfoItem>();

        // getJSONArray is strict, unlike the optString calls, so a missing Info key or a non-array
        // value aborts the whole parse.
        JSONArray infoArray = json.getJSONArray("Info");
        for (int i = 0; i < infoArray.length(); i++) {
            CarBodyInfoItem carBodyInfoItem = new CarBodyInfoItem();


            JSONObject jObject = infoArray.getJSONObject(i);

            // optString does not throw for absent keys, so this catch only wraps the field
            // assignments. The item is added to the list either way.
            try {
                carBodyInfoItem.mId = jObject.optString("id");

                carBodyInfoItem.mChangeMileage = jObject.optString("cond_milleage");
                carBodyInfoItem.mChangeTime = jObject.optString("cond_date");
                carBodyInfoItem.mChangeType = jObject.optString("cond_class");
            } catch (Exception e) {
                e.printStackTrace();
            }

            infoList.add(carBodyInfoItem);
        }
        carBodyResp.Info = infoList;

        return carBodyResp;
    }


    /**
     * Logs before and after the executor call, then parses with responseCarBodyData. A
     * JSONException is printed and turned into null, which the async getCarBodyData reports as
     * error code 3; other exceptions propagate to the caller.
     */
    public CarBodyResp getCarBodyData(String parm)
            throws JsonSyntaxException, AssertionError, IOException {
        Log.e("-------getdate---from server " + parm, "start");
        VcExecutor vcExecutor = BeanFactory.getBean(VcExecutor.class);
        String date = vcExecutor.exec(parm);
        Log.e("-------getdate---from server " + parm, date);
        try {
            return responseCarBodyData(date);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        return null;
    }

    /**
     * The id is sent under alarm_item_id and the info string under the capitalized Info key, the
     * same key name the car-body reply uses for its list.
     */
    public void getCarBodySaveData(final String code, final String id, final String info, final GetDataRespListener<MaintainAlarmResp> listener) {
        new ServiceAsynTask<MaintainAlarmResp>(mContext) {

            @Override
            protected MaintainAlarmResp callService()
                    throws IOException, JsonParseException {
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("vcmd", code);
                dataMap.put("alarm_item_id", id);
                dataMap.put("Info", info);
                Gson gson = new Gson();
                String json = gson.toJson(dataMap);
                return GetData(json, MaintainAlarmResp.class);

            }

            @Override
            protected void runWithResult(MaintainAlarmResp result)
                    throws Exception {
                if (doCommonResult(result) && (listener != null)) {
                    listener.onResponseListener(result, code);
                }
            }

            @Override
            protected void runWithError(MaintainAlarmResp result, int iErrorCode) throws Exception {
                if (listener != null) {
                    listener.onResponseWithErrowListener(result, code, iErrorCode);
                }
            }
        }.execute();
    }

    /**
     * Sends the same three keys as getCarBodySaveData but parses the reply into TestResp.
     */
    public void testgetdate(final String code, final String id, final String info, final GetDataRespListener<TestResp> listener) {
        new ServiceAsynTask<TestResp>(mContext) {

            @Override
            protected TestResp callService()
                    throws IOException, JsonParseException {
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("vcmd", code);
                dataMap.put("alarm_item_id", id);
                dataMap.put("Info", info);
                Gson gson = new Gson();
                String json = gson.toJson(dataMap);
                return GetData(json, TestResp.class);
            }

            @Override
            protected void runWithResult(TestResp result)
                    throws Exception {
                if (doCommonResult(result) && (listener != null)) {
                    listener.onResponseListener(result, code);
                }
            }

            @Override
            protected void runWithError(TestResp result, int iErrorCode) throws Exception {
                if (listener != null) {
                    listener.onResponseWithErrowListener(result, code, iErrorCode);
                }
            }
        }.execute();
    }

    /**
     * 同步获取仪表数据，返回 "3301" 时也直接回调结果
     *
     * @param listener
     */
    public void getMeterData(final String code, final String need_db, final GetDataRespListener<MeterDataResp> listener) {
        // Runs inline rather than through a ServiceAsynTask, so the executor call and the listener
        // callback both happen on the caller's thread before this method returns.
        MeterDataResp result = null;
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("vcmd", code);
        dataMap.put("need_db", need_db);
        Gson gson = new Gson();
        String json = gson.toJson(dataMap);
        try {
            result = GetData(json, MeterDataResp.class);
            // Status "3301" goes straight to the success callback and skips doCommonResult, with
            // its toast and loading-hide; every other status goes through the usual doCommonResult
            // gate.
            if (result.getScode().equals("3301")) {
                listener.onResponseListener(result, code);
            } else if (doCommonResult(result) && (listener != null)) {
                listener.onResponseListener(result, code);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onResponseWithErrowListener(result, code, 0);
            }
        }

    }

    /**
     * 得到服务器返回的系统数据
     *
     */
    public void getSystemData(final String code, final String system, final GetDataRespListener<GetSystemDatalResp> listener) {
        // The system argument goes under the system key next to vcmd, and the reply is parsed into
        // GetSystemDatalResp.
        new ServiceAsynTask<GetSystemDatalResp>(mContext) {

            @Override
            protected GetSystemDatalResp callService()
                    throws IOException, JsonParseException {
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("vcmd", code);
                dataMap.put("system", system);
                Gson gson = new Gson();
                String json = gson.toJson(dataMap);
                return GetData(json, GetSystemDatalResp.class);
            }

            @Override
            protected void runWithResult(GetSystemDatalResp result)
                    throws Exception {
                if (doCommonResult(result) && (listener != null)) {
                    listener.onResponseListener(result, code);
                }
            }

            @Override
            protected void runWithError(GetSystemDatalResp result, int iErrorCode) throws Exception {
                if (listener != null) {
                    listener.onResponseWithErrowListener(result, code, iErrorCode);
                }
            }
        }.execute();
    }

    /**
     * 得到服务器返回的故障
     *
     */
    public void getTroubleSysData(final String code, final GetDataRespListener<TroubleSysResp> listener) {
        new ServiceAsynTask<TroubleSysResp>(mContext) {

            @Override
            protected TroubleSysResp callService()
                    throws IOException, JsonParseException {
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("vcmd", code);
                Gson gson = new Gson();
                String json = gson.toJson(dataMap);
                return GetData(json, TroubleSysResp.class);
            }

            @Override
            protected void runWithResult(TroubleSysResp result)
                    throws Exception {

                // Non-success statuses bypass doCommonResult. The scode is parsed as a decimal
                // integer and passed as the error code, so "3310" becomes 3310 with no dialog or
                // toast. On "0000", doCommonResult returns true, so only the listener null check
                // decides the else branch.
                if (!result.getScode().equals("0000")) {
                    listener.onResponseWithErrowListener(result, code, Integer.parseInt(result.getScode()));
                } else if (doCommonResult(result) && (listener != null)) {
                    listener.onResponseListener(result, code);
                }
            }

            @Override
            protected void runWithError(TroubleSysResp result, int iErrorCode) throws Exception {
                if (listener != null) {
                    listener.onResponseWithErrowListener(result, code, iErrorCode);
                }
            }
        }.execute();
    }

    /**
     * 得到故障检测数据
     *
     */
    public void getFaultCheckData(final String code, final GetDataRespListener<FaultCheckResp> listener) {
        new ServiceAsynTask<FaultCheckResp>(mContext) {

            @Override
            protected FaultCheckResp callService()
                    throws IOException, JsonParseException {
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("vcmd", code);
                Gson gson = new Gson();
                String json = gson.toJson(dataMap);
                return GetData(json, FaultCheckResp.class);
            }

            @Override
            protected void runWithResult(FaultCheckResp result)
                    throws Exception {
                // Same status split as getTroubleSysData: any status other than "0000" reaches the
                // error callback as its integer value instead of producing UI feedback.
                if (!result.getScode().equals("0000")) {
                    listener.onResponseWithErrowListener(result, code, Integer.parseInt(result.getScode()));
                } else if (doCommonResult(result) && (listener != null)) {
                    listener.onResponseListener(result, code);
                }
            }

            @Override
            protected void runWithError(FaultCheckResp result, int iErrorCode) throws Exception {
                if (listener != null) {
                    listener.onResponseWithErrowListener(result, code, iErrorCode);
                }
            }
        }.execute();
    }

    /**
     * 得到当前车品牌
     *
     */
    public void getCarType(final String code, final GetDataRespListener<CarTypeResp> listener) {
        new ServiceAsynTask<CarTypeResp>(mContext) {

            @Override
            protected CarTypeResp callService()
                    throws IOException, JsonParseException {
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("vcmd", code);
                // attr_name is fixed to current_brand, so callers choose only the command code.
                dataMap.put("attr_name", "current_brand");
                Gson gson = new Gson();
                String json = gson.toJson(dataMap);
                return GetData(json, CarTypeResp.class);
            }

            @Override
            protected void runWithResult(CarTypeResp result)
                    throws Exception {
                if (doCommonResult(result) && (listener != null)) {
                    listener.onResponseListener(result, code);
                }
            }

            @Override
            protected void runWithError(CarTypeResp result, int iErrorCode) throws Exception {
                if (listener != null) {
                    listener.onResponseWithErrowListener(result, code, iErrorCode);
                }
            }
        }.execute();
    }

    /**
     * 添加仪表备注
     */
    public void modifyMeteRemark(final String code, final String id, final String remark,
                                 final GetDataRespListener<CarTypeResp> listener) {
        // Sends the id and remark strings; the reply is parsed as CarTypeResp and goes through the
        // usual doCommonResult gate.
        new ServiceAsynTask<CarTypeResp>(mContext) {

            @Override
            protected CarTypeResp callService()
                    throws IOException, JsonParseException {
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("vcmd", code);
                dataMap.put("id", id);
                dataMap.put("remark", remark);
                Gson gson = new Gson();
                String json = gson.toJson(dataMap);
                return GetData(json, CarTypeResp.class);
            }

            @Override
            protected void runWithResult(CarTypeResp result)
                    throws Exception {
                if (doCommonResult(result) && (listener != null)) {
                    listener.onResponseListener(result, code);
                }
            }

            @Override
            protected void runWithError(CarTypeResp result, int iErrorCode) throws Exception {
                if (listener != null) {
                    listener.onResponseWithErrowListener(result, code, iErrorCode);
                }
            }
        }.execute();
    }

    public static final String MODIFY_METER_REMARK = "VC1032";

    public static final String GET_FAULT_CHECK_DATA = "VC1008";

    public static final String GET_TROUBLE_SYS_DATA = "VC1033";

    public static final String GET_SYSTEM_DATA = "VC1010";

    public static final String GET_METER_DATA = "VC1009";

    /**
     * 更改标记
     */
    public void modifyMileage(final String code, final String id, final String type,
                              final GetDataRespListener<BaseResp> listener) {
        // Sends id and type. The reply is parsed as FuelConsumptionRemindResp and handed on as a
        // BaseResp, the type this task and its listener are declared with.
        new ServiceAsynTask<BaseResp>(mContext) {

            @Override
            protected BaseResp callService()
                    throws IOException, JsonParseException {
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("vcmd", code);
                dataMap.put("id", id);
                dataMap.put("type", type);
                Gson gson = new Gson();
                String json = gson.toJson(dataMap);
                return GetData(json, FuelConsumptionRemindResp.class);

            }

            @Override
            protected void runWithResult(BaseResp result)
                    throws Exception {
                if (doCommonResult(result) && (listener != null)) {
                    listener.onResponseListener(result, code);
                }
            }

            @Override
            protected void runWithError(BaseResp result, int iErrorCode) throws Exception {
                if (listener != null) {
                    listener.onResponseWithErrowListener(result, code, iErrorCode);
                }
            }
        }.execute();
    }

    /**
     * 得到油耗提醒数据
     *
     */
    public void getFuelRemindData(final String code, final GetDataRespListener<FuelConsumptionRemindResp> listener) {
        // Single-key request parsed into the same FuelConsumptionRemindResp type that
        // getFuelDetailData uses for its date-range request.
        new ServiceAsynTask<FuelConsumptionRemindResp>(mContext) {

            @Override
            protected FuelConsumptionRemindResp callService()
                    throws IOException, JsonParseException {
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("vcmd", code);
                Gson gson = new Gson();
                String json = gson.toJson(dataMap);
                return GetData(json, FuelConsumptionRemindResp.class);
            }

            @Override
            protected void runWithResult(FuelConsumptionRemindResp result)
                    throws Exception {
                if (doCommonResult(result) && (listener != null)) {
                    listener.onResponseListener(result, code);
                }
            }

            @Override
            protected void runWithError(FuelConsumptionRemindResp result,
                                        int iErrorCode) throws Exception {
                if (listener != null) {
                    listener.onResponseWithErrowListener(result, code, iErrorCode);
                }
            }

        }.execute();
    }

    /**
     * 更改保存数据
     *
     */
    public void modifyMaintainConfig(final String code, final String type,
                                     final GetDataRespListener<BaseResp> listener) {
        new ServiceAsynTask<BaseResp>(mContext) {

            @Override
            protected BaseResp callService()
                    throws IOException, JsonParseException {
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("vcmd", code);
                // The key here is Type with a capital T, unlike the lowercase type key in
                // modifyMileage.
                dataMap.put("Type", type);
                Gson gson = new Gson();
                String json = gson.toJson(dataMap);
                return GetData(json, FuelConsumptionRemindResp.class);

            }

            @Override
            protected void runWithResult(BaseResp result)
                    throws Exception {
                if (doCommonResult(result) && (listener != null)) {
                    listener.onResponseListener(result, code);
                }
            }

            @Override
            protected void runWithError(BaseResp result, int iErrorCode) throws Exception {
                if (listener != null) {
                    listener.onResponseWithErrowListener(result, code, iErrorCode);
                }
            }
        }.execute();
    }

    /**
     * Reads medal data from MedalManager rather than the command executor. runWithResult forwards
     * the map with no status check, and both callbacks pass an empty string as the code.
     */
    public void getMedalData(final GetDataRespListener<Map<String, MileageSnapshot>> listener) {
        new ServiceAsynTask<Map<String, MileageSnapshot>>(mContext) {

            @Override
            protected Map<String, MileageSnapshot> callService()
                    throws IOException, JsonParseException {
                return MedalManager.getInstance().getMedalData();
            }

            @Override
            protected void runWithResult(Map<String, MileageSnapshot> result)
                    throws Exception {
                if (listener != null) {
                    listener.onResponseListener(result, "");
                }
            }

            @Override
            protected void runWithError(Map<String, MileageSnapshot> result, int iErrorCode)
                    throws Exception {
                if (listener != null) {
                    listener.onResponseWithErrowListener(result, "", iErrorCode);
                }
            }
        }.execute();
    }

    //保养摘要
    public static final String GET_MASUMMARY_DATA = "VC1043";

    /**
     * Formats both dates with DateUtil.getDate_yyyyMMdd and delegates to the string overload.
     */
    public void getMaSummaryData(final GetDataRespListener<MaSummary> listener, Date beginDate, Date endDate) {
        String begin = com.zendeza.ccbad.util.DateUtil.getDate_yyyyMMdd(beginDate);
        String end = com.zendeza.ccbad.util.DateUtil.getDate_yyyyMMdd(endDate);
        getMaSummaryData(listener, begin, end);
    }

    /**
     * The command is fixed to GET_MASUMMARY_DATA rather than passed in. synchronized holds this
     * instance's lock only while this method body runs. The listener receives the parsed MaSummary
     * without a doCommonResult check, with an empty string as its code argument.
     */
    public synchronized void getMaSummaryData(final GetDataRespListener<MaSummary> listener, final String beginDate, final String endDate) {
        new ServiceAsynTask<MaSummary>(mContext) {

            @Override
            protected MaSummary callService() throws IOException, JsonParseException {
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("vcmd", GET_MASUMMARY_DATA);
                dataMap.put("begin_date", beginDate);
                dataMap.put("end_date", endDate);
                Gson gson = new Gson();
                String json = gson.toJson(dataMap);
                return GetData(json, MaSummary.class);
            }

            @Override
            protected void runWithResult(MaSummary result) throws Exception {
                if (listener != null) {
                    listener.onResponseListener(result, "");
                }
            }

            @Override
            protected void runWithError(MaSummary result, int iErrorCode) throws Exception {
                if (listener != null) {
                    listener.onResponseWithErrowListener(result, "", iErrorCode);
                }
            }
        }.execute();
    }

    /**
     * Splits a flat list into four groups, each started by an item whose isGroup is true, and
     * keeps the group item at the head of its own list. Example: [G, a, G, b, c] yields [[G, a],
     * [G, b, c], [], []]. The result always holds exactly four lists.
     */
    public List<List<MaSummaryItemValue>> getPieChartData(List<MaSummaryItemValue> values) {
        List<MaSummaryItemValue> maChartList = new ArrayList<MaSummaryItemValue>();
        List<MaSummaryItemValue> maTimeChartList = new ArrayList<MaSummaryItemValue>();
        List<MaSummaryItemValue> FcChartList = new ArrayList<MaSummaryItemValue>();
        List<MaSummaryItemValue> fcCostchartList = new ArrayList<MaSummaryItemValue>();
        List<List<MaSummaryItemValue>> datas = new ArrayList<>();
        datas.add(maChartList);
        datas.add(maTimeChartList);
        datas.add(FcChartList);
        datas.add(fcCostchartList);
        try {
            int num = 0;
            for (int i = 0; i < values.size(); i++) {
                MaSummaryItemValue value = values.get(i);
                boolean isG = values.get(i).isGroup();
                if (isG) {
                    // num counts the group headers seen so far, and the item goes to list num - 1,
                    // so the k-th group fills index k - 1.
                    num++;
                }
                // A fifth header stops the scan and returns what has been gathered, dropping that
                // header and every item after it.
                if (num > 4) {
                    return datas;
                }
                // An item before the first header gives num 0 and index -1, which throws. The
                // catch below then returns the lists filled so far and skips the rest of the
                // input, and a null values list ends the same way with four empty lists.
                List<MaSummaryItemValue> list = datas.get(num - 1);
                list.add(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    public static final String MODIFY_MILEAGE_READED = "VC1038";

    public static final String GET_MILEAGE_REMIND_DATA = "VC1037";

    public static final String MODIFY_MAINTAIN_CONFIG = "VC1039";

    public static final String MODIFY_BUSINESS_REMIND = "VC1035";

    public static final String GET_MAINTAIN_REMIND_DATA = "VC1036";

    public static final String GET_MAINTAIN_BASE_DATA = "VC1011";

    public static final String GET_RESET_MAININ_DATA = "VC1012";

    public static final String GET_HISTORY_XINGNENG = "VC1005";

    public static final String GET_HISTORY_YOUHAO = "VC1002";

    public static final String GET_XINGNENG_DETAIL = "VC1006";

    public static final String GET_HAS_MAINTAIN = "VC1013";

    public static final String GET_COMPARE_FUEL = "VC1014";

    public static final String GET_COMPARE_PERFORMANCE = "VC1015";

    public static final String GET_CAR_TYPE = "VC1007";

    public static final String GET_THISWEEK_YOUHAO = "VC1025";

    public static final String GET_THISMOUTH_YOUHAO = "VC1026";

    public static final String GET_THISWEEK_XINGNENG = "VC1027";

    public static final String GET_THISMOUTH_XINGNENG = "VC1028";

    public static final String GET_TODAY_YOUHAO = "VC1001";

    public static final String GET_YOUHAO_DETAIL = "VC1003";

    public static final String GET_TODAY_XINGNENG = "VC1004";

}
