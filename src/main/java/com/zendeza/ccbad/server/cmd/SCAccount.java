/*
 * Client calls for the account book's server requests, covering expense categories, charge items
 * and their statistics. Each method builds a JSON request holding the stored user id plus its own
 * fields. It sends the request with SocketUtil.sendAndWait under one request code and treats a
 * reply as successful only when StateCode equals SUCC_CODE. On failure getCategorys and
 * getAccounts return null. The write and statistics calls throw an Exception carrying the received
 * StateCode instead. The only state these methods share is the constants and the user id read
 * through getUserId.
 */
package com.zendeza.ccbad.server.cmd;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.SocketUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 记账本 的服务器请求
 */
public class SCAccount {

    public static final String STATE_CODE            = "StateCode";    /// 状态码
    /**
     * SUCC_CODE.equals is applied to the raw reply value, so only the String "0000" counts as
     * success; a numeric 0 in the reply is treated as failure.
     */
    public static final String SUCC_CODE             = "0000";         /// 成功

    /**
     * Each request code below is used by exactly one method in this class, as the first argument
     * of sendAndWait.
     */
    public static final String SERCODE_1098          = "1098";         /// "1098"	获得类别
    public static final String SERCODE_1099          = "1099";         /// "1099"	按日期读收费项
    public static final String SERCODE_1100          = "1100";         /// "1100"	增加多个类别
    public static final String SERCODE_1101          = "1101";         /// "1101"	修改多个类别
    public static final String SERCODE_1102          = "1102";         /// "1102"	删除多个类别
    public static final String SERCODE_1103          = "1103";         /// "1103"	增加多个收费项
    public static final String SERCODE_1104          = "1104";         /// "1104"	修改多个收费项
    public static final String SERCODE_1105          = "1105";         /// "1105"	删除多个收费项
    public static final String SERCODE_1107          = "1107";         /// "1107"	按一个月准确值、期望值、理论差
    public static final String SERCODE_1108          = "1108";         /// "1108"	多个月份的收费统计
    public static final String SERCODE_1109          = "1109";         /// "1109"	年度的收费统计
    public static final String SERCODE_1110          = "1110";         /// "1110"	按内码读一条收费项

    /**
     * 多个类别 查询
     *
     * 接口编码: 1098
     *
     * @return
     * @throws Exception
     */
    public static String getCategorys() throws Exception {

        // Exceptions from sending propagate to the caller, but a null or non-success reply yields
        // null rather than an exception.
        JSONObject jsParams = new JSONObject();
        SocketUtil socketUtil = new SocketUtil();
        jsParams.put("UserId", getUserId());
        JSONObject jresult = socketUtil.sendAndWait(SERCODE_1098, jsParams);

        String result = null;

        if (jresult != null && SUCC_CODE.equals(jresult.opt(STATE_CODE))) {
            // The category list is returned as JSON text, which the caller has to parse again.
            result = jresult.opt("CategoryList").toString();
        }

        return result;
    }

    /**
     * The from and to values are sent unchanged as AiStartDate and AiEndDate, so their format is
     * whatever the caller passes.
     */
    public static String getAccounts(String from, String to) {
        JSONObject jsParams = new JSONObject();

        // Every failure path, whether a thrown exception or a non-success reply, ends at return
        // null, so callers cannot tell a server refusal from a transport error.
        try {
            SocketUtil socketUtil = new SocketUtil();
            jsParams.put("UserId", getUserId());
            jsParams.put("AiStartDate", from);
            jsParams.put("AiEndDate", to);
            JSONObject jresult = socketUtil.sendAndWait(SERCODE_1099, jsParams);

            if (jresult != null && SUCC_CODE.equals(jresult.opt(STATE_CODE))) {
                return jresult.opt("AccItemList").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The log includes the whole request, user id and both dates, to identify which query
            // failed.
            Log.e("error", "1099接口失败：" + jsParams.toString() + "\n" + e.getMessage());
        }

        return null;
    }

    /**
     * 类别增加 接口
     *
     * 接口编码: 1100
     *
     * @param params
     * @return
     * @throws Exception
     */
    public static boolean addCategory(JSONArray params) throws Exception {
        // A null array returns false without contacting the server. Any reply other than success
        // throws with the received StateCode.
        boolean ret = false;
        if (params != null) {
            JSONObject jsParams = new JSONObject();
            SocketUtil socketUtil = new SocketUtil();
            jsParams.put("UserId", getUserId());
            jsParams.put("Data", params);
            JSONObject jresult = socketUtil.sendAndWait(SERCODE_1100, jsParams);
            if (jresult != null && SUCC_CODE.equals(jresult.opt(STATE_CODE))) {
                // Result is read by index, so entry i must describe params item i, and Result must
                // be at least as long as params.
                JSONArray idArr=(JSONArray)jresult.opt("Result");
                // The server-assigned ids are written back into the caller's own objects, so
                // params is changed in place. For example, Result [{Id:"12",PrId:"3"}] gives item
                // 0 Id "12", PrId "3", Type "U" and the current UserId. optString yields "" for a
                // missing key.
                for(int i=0;i<params.length();i++){
                    JSONObject jitem=(JSONObject)params.get(i);
                    String idStr= ((JSONObject)idArr.get(i)).optString("Id");
                    jitem.put("Id",idStr);
                    jitem.put("Type","U");
                    String PrIdStr= ((JSONObject)idArr.get(i)).optString("PrId");
                    jitem.put("PrId",PrIdStr);
                    jitem.put("UserId",getUserId());
                }
                ret = true;
            } else {
                // A null reply is reported as "Server StateCode:null".
                throw new Exception("Server StateCode:" + (jresult != null ? jresult.opt(STATE_CODE) : null));
            }
        }

        return ret;
    }


    /**
     * 类别修改接口
     *
     * 接口编码: 1101
     *
     * @param jarrParams
     * @return
     * @throws Exception
     */
    public static boolean editCategory(JSONArray jarrParams) throws Exception {
        // Null input gives false and sends nothing, success gives true, and any other reply
        // throws, so false only ever means no request was made; delCategory follows the same
        // contract.
        boolean  ret = false;
        if (jarrParams != null) {
            JSONObject jsParams = new JSONObject();
            SocketUtil socketUtil = new SocketUtil();
            jsParams.put("UserId", getUserId());
            jsParams.put("Data",   jarrParams);
            JSONObject jresult = socketUtil.sendAndWait(SERCODE_1101, jsParams);
            if (jresult != null && SUCC_CODE.equals(jresult.opt(STATE_CODE))) {
                ret = true;
            } else {
                throw new Exception("Server StateCode:" + (jresult != null ? jresult.opt(STATE_CODE) : null));
            }
        }

        return ret;
    }

    /**
     * 类别删除接口
     *
     * 接口编码: 1102
     *
     * @param jarrParams
     * @return
     * @throws Exception
     */
    public static boolean delCategory(JSONArray jarrParams) throws Exception {
        boolean  ret = false;
        if (jarrParams != null) {
            JSONObject     jsParams = new JSONObject();
            SocketUtil     socketUtil = new SocketUtil();
            jsParams.put("UserId", getUserId());
            jsParams.put("Data",   jarrParams);
            JSONObject     jresult = socketUtil.sendAndWait(SERCODE_1102, jsParams);
            if (jresult != null && SUCC_CODE.equals(jresult.opt(STATE_CODE))) {
                ret = true;
            } else {
                throw new Exception("Server StateCode:" + (jresult != null ? jresult.opt(STATE_CODE) : null));
            }
        }

        return ret;
    }

    /**
     * 收费项 增加 接口
     *
     * 接口编码: 1103
     *
     * @param jarrParams
     * @throws Exception
     */
    public static void addAccounts(JSONArray jarrParams) throws Exception {
        // There is no null check here, so the request is sent whatever jarrParams is. The empty
        // success branch means success returns normally and every other outcome throws.
        JSONObject     jsParams = new JSONObject();
        SocketUtil     socketUtil = new SocketUtil();
        jsParams.put("UserId", getUserId());
        jsParams.put("Data",   jarrParams);
        JSONObject     jresult = socketUtil.sendAndWait(SERCODE_1103, jsParams);
        if (jresult != null && SUCC_CODE.equals(jresult.opt(STATE_CODE))) {

        } else {
            throw new Exception("Server StateCode:" + (jresult != null ? jresult.opt(STATE_CODE) : null));
        }
    }
    /**
     * 收费项 修改 接口
     *
     * 接口编码: 1104
     *
     * @param jarrParams
     * @return
     * @throws Exception
     */
    public static boolean editAccount(JSONArray jarrParams) throws Exception {
        // Returns true on success, and since every other outcome throws, it never returns false.
        JSONObject     jsParams = new JSONObject();
        SocketUtil     socketUtil = new SocketUtil();
        jsParams.put("UserId", getUserId());
        jsParams.put("Data",   jarrParams);
        JSONObject     jresult = socketUtil.sendAndWait(SERCODE_1104, jsParams);
        if (jresult != null && SUCC_CODE.equals(jresult.opt(STATE_CODE))) {

        } else {
            throw new Exception("Server StateCode:" + (jresult != null ? jresult.opt(STATE_CODE) : null));
        }
        return true;
    }

    /**
     * 收费项 删除 接口
     *
     * 接口编码: 1105
     *
     * @param jarrParams
     * @return
     * @throws Exception
     */
    public static boolean delAccout(JSONArray jarrParams) throws Exception {
        // Same contract as editAccount: true on success, otherwise an exception carrying the
        // StateCode.
        JSONObject     jsParams = new JSONObject();
        SocketUtil     socketUtil = new SocketUtil();
        jsParams.put("UserId", getUserId());
        jsParams.put("Data",   jarrParams);
        JSONObject     jresult = socketUtil.sendAndWait(SERCODE_1105, jsParams);
        if (jresult != null && SUCC_CODE.equals(jresult.opt(STATE_CODE))) {

        } else {
            throw new Exception("Server StateCode:" + (jresult != null ? jresult.opt(STATE_CODE) : null));
        }
        return true;
    }


    /**
     * 按一个月准确值、期望值、理论差
     *
     * 接口编码: 1107
     *
     * @param currDate
     * @return
     * @throws Exception
     */
    public static String getAccountMainData(String currDate) throws Exception {

        // CurrDate is passed through unchanged. Result must be a JSON object because it is cast to
        // JSONObject; it is returned as JSON text, or null when a success reply has no Result.
        JSONObject jsParams = new JSONObject();
        SocketUtil socketUtil = new SocketUtil();
        jsParams.put("UserId", getUserId());
        jsParams.put("CurrDate", currDate);
        JSONObject jresult = socketUtil.sendAndWait(SERCODE_1107, jsParams);

        String result = null;

        if (jresult != null && SUCC_CODE.equals(jresult.opt(STATE_CODE))) {
            JSONObject r = (JSONObject) jresult.opt("Result");
            result = r != null ? r.toString() : null;
        } else {
            throw new Exception("Server StateCode:" + (jresult != null ? jresult.opt(STATE_CODE) : null));
        }

        return result;
    }


    /**
     * 多个月份的收费统计
     *
     * 接口编码: 1108
     *
     * @param currDate
     * @return
     * @throws Exception
     */
    public static String getAccountSummary(String currDate) throws Exception {

        // The request and reply handling match getAccountMainData; only the request code differs.
        JSONObject jsParams = new JSONObject();
        SocketUtil socketUtil = new SocketUtil();
        jsParams.put("UserId", getUserId());
        jsParams.put("CurrDate", currDate);
        JSONObject jresult = socketUtil.sendAndWait(SERCODE_1108, jsParams);

        String result = null;

        if (jresult != null && SUCC_CODE.equals(jresult.opt(STATE_CODE))) {
            JSONObject r = (JSONObject) jresult.opt("Result");
            result = r != null ? r.toString() : null;
        } else {
            throw new Exception("Server StateCode:" + (jresult != null ? jresult.opt(STATE_CODE) : null));
        }

        return result;
    }


    /**
     * 年度的收费统计
     *
     * 接口编码: 1109
     *
     * @param currYear
     * @return
     * @throws Exception
     */
    public static String getAccountDetail(String currYear) throws Exception {

        // This is the only statistics query that sends CurrYear instead of CurrDate. It handles
        // Result the same way as the other statistics calls.
        JSONObject jsParams = new JSONObject();
        SocketUtil socketUtil = new SocketUtil();
        jsParams.put("UserId", getUserId());
        jsParams.put("CurrYear", currYear);
        JSONObject jresult = socketUtil.sendAndWait(SERCODE_1109, jsParams);

        String result = null;

        if (jresult != null && SUCC_CODE.equals(jresult.opt(STATE_CODE))) {
            JSONObject r = (JSONObject) jresult.opt("Result");
            result = r != null ? r.toString() : null;
        } else {
            throw new Exception("Server StateCode:" + (jresult != null ? jresult.opt(STATE_CODE) : null));
        }

        return result;
    }

    /**
     * 按内码读一条收费项
     *
     * 接口编码: 1110
     *
     * @param accountId
     * @return
     * @throws Exception
     */
    public static String getAccountData(String accountId) throws Exception {

        // accountId is sent as Id to fetch one charge item, and the reply's Result object comes
        // back as JSON text.
        JSONObject jsParams = new JSONObject();
        SocketUtil socketUtil = new SocketUtil();
        jsParams.put("UserId", getUserId());
        jsParams.put("Id", accountId);
        JSONObject jresult = socketUtil.sendAndWait(SERCODE_1110, jsParams);

        String result = null;

        if (jresult != null && SUCC_CODE.equals(jresult.opt(STATE_CODE))) {
            JSONObject r = (JSONObject) jresult.opt("Result");
            result = r != null ? r.toString() : null;
        } else {
            throw new Exception("Server StateCode:" + (jresult != null ? jresult.opt(STATE_CODE) : null));
        }

        return result;
    }

    /**
     * The id is read fresh from CommonData under the Vars.UserId key name on every call, so each
     * request carries whatever id is stored when it is sent. addCategory also calls this once per
     * item.
     */
    public static String getUserId() {
        return CommonData.getString(Vars.UserId.name());
    }


}
