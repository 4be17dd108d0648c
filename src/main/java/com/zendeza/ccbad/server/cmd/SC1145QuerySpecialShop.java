/*
 * Pages through merchants that offer a given service under request code 1145, sorted either by
 * distance from a position or by join time. The object keeps state between calls. A refresh clears
 * the caller's list, requests page 1 and, on success, moves pageNo to 2. Each load-more call then
 * requests the current pageNo and advances it only on success, so a failed page is retried on the
 * next call. Both sort orders share one pageNo and pageSize, and every request goes through exec,
 * which validates, clamps and appends.
 */
package com.zendeza.ccbad.server.cmd;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.model.BusinessShopInfo;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.SocketUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务名称：查询定向商户（带某项服务的商户），支持翻页
 */
@Deprecated
public class SC1145QuerySpecialShop
{
    public final static int DEFAULT_LOAD_NUM = 10;
    public static final String SC_CODE = "1145";
    public static final String TAG = SC1145QuerySpecialShop.class.getSimpleName();

    /**
     * pageNo value that a refresh sends. Load-more requires pageNo above this, which happens only
     * after a successful refresh.
     */
    private static final int PAGE_REFRESH = 1;
    /**
     * Starting pageNo, so a load-more before any refresh is refused with 3001.
     */
    private static final int PAGE_NEVER_REFRESH = -1;

    private String longitude;
    private String latitude;
    private int pageSize = DEFAULT_LOAD_NUM;
    private int pageNo = PAGE_NEVER_REFRESH;

    /**
     * 设置按距离加载更多时使用的经纬度
     */
    public void setLocationData(String Longitude, String Latitude)
    {
        // Replaces the coordinates that load-more by distance uses. Otherwise they are set only by
        // a successful distance refresh.
        this.longitude = Longitude;
        this.latitude = Latitude;
    }

    /**
     * 加载更多，按距离排序
     */
    public String getMoreDataOrderByDistance(String ServiceId, ArrayList<BusinessShopInfo> specialShopInfos)
    {
        String scode;
        // Coordinates are checked before the page state, so missing ones give 3020 even when no
        // refresh has run.
        if( TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude) )
        {
            scode = "3020";
        }
        else if (pageNo > PAGE_REFRESH)
        {
            // Reached only after a successful refresh. For example, with pageNo at 3 after two
            // pages have loaded, this requests page 3 and then moves to 4.
            scode = exec(ServiceId, longitude, latitude, pageNo, pageSize, specialShopInfos);
            if ( !TextUtils.isEmpty(scode) && scode.equals("0000") )
            {
                pageNo++;
            }
        }
        else
        {
            // No successful refresh has run yet, so no request is sent.
            scode = "3001";
        }
        return scode;
    }

    /**
     * 刷新记录的第一页
     */
    public String getResreshDataOrderByDistance(String ServiceId, int pageSize, String Longitude, String Latitude, ArrayList<BusinessShopInfo> specialShopInfos)
    {
        String scode;
        if( TextUtils.isEmpty(Longitude) || TextUtils.isEmpty(Latitude) )
        {
            scode = "3020";
        }
        else
        {
            if (specialShopInfos != null)
            {
                specialShopInfos.clear();
            }
            // Resetting to page 1 drops any paging progress from either sort order.
            pageNo = PAGE_REFRESH;//每次刷新  代表初始化
            // The unclamped value is stored here. exec clamps its own copy for each request, so a
            // pageSize of 500 stays 500 in this field but is sent as 200.
            this.pageSize = pageSize;
            scode = exec(ServiceId, Longitude, Latitude, pageNo, this.pageSize, specialShopInfos);
            if ( !TextUtils.isEmpty(scode) && scode.equals("0000") )
            {
                pageNo++;
                // Coordinates are stored only on success, so a failed refresh leaves the earlier
                // ones in place for load-more.
                longitude = Longitude;
                latitude = Latitude;
            }
        }
        return scode;
    }

    /**
     * 加载更多，按入住时间排序
     */
    public String getMoreDataOrderByJoinTime(String ServiceId, ArrayList<BusinessShopInfo> specialShopInfos)
    {
        String scode;
        if (pageNo > PAGE_REFRESH)
        {
            // This sort order sends empty coordinates.
            scode = exec(ServiceId, "", "", pageNo, pageSize, specialShopInfos);
            if ( !TextUtils.isEmpty(scode) && scode.equals("0000") )
            {
                pageNo++;
            }
        }
        else
        {
            scode = "3001";
        }
        return scode;
    }

    /**
     * 刷新记录的第一页
     */
    public String getResreshDataOrderByJoinTime(String ServiceId, int pageSize, ArrayList<BusinessShopInfo> specialShopInfos)
    {
        // Unlike the distance refresh, this one checks no input before it resets pageNo and clears
        // the list.
        pageNo = PAGE_REFRESH;
        if (specialShopInfos != null)
        {
            specialShopInfos.clear();
        }
        this.pageSize = pageSize;
        String scode = exec(ServiceId, "", "", pageNo, pageSize, specialShopInfos);
        if ( !TextUtils.isEmpty(scode) && scode.equals("0000") )
        {
            pageNo++;
        }
        return scode;
    }
    /**
     * 查询定向商户
     */
    private String exec(String ServiceId, String Longitude, String Latitude, int PageNo, int PageSize, final ArrayList<BusinessShopInfo> specialShopInfos)
    {
        String scode;
        if( !TextUtils.isEmpty(ServiceId) && specialShopInfos != null)
        {
            // Clamp: 300 becomes 200, -5 becomes 10, and 0 through 200 pass unchanged.
            if (PageSize > 200)
            {
                PageSize = 200;
            }
            else if (PageSize < 0)
            {
                PageSize = DEFAULT_LOAD_NUM;
            }
            try
            {
                JSONObject jsParams = new JSONObject();
                jsParams.put("ServiceId", ServiceId);
                jsParams.put("Longitude", Longitude);
                jsParams.put("Latitude", Latitude);
                // Page number and page size go out as strings, not as JSON numbers.
                jsParams.put("PageNo", PageNo+"");
                jsParams.put("PageSize", PageSize+"");
                SocketUtil socketUtil = new SocketUtil();
                JSONObject jResult = socketUtil.sendAndWait(SC_CODE, jsParams);
                if(jResult == null)
                {
                    scode = "3001";
                }
                else
                {
                    scode = jResult.optString("StateCode");
                    if(scode.equals("0000"))
                    {
                        JSONArray array = jResult.optJSONArray("Infos");
                        if(array != null)
                        {
                            TypeToken<ArrayList<BusinessShopInfo>> type = new TypeToken<ArrayList<BusinessShopInfo >>()
                            {
                            };
                            ArrayList<BusinessShopInfo> ret = GsonTool.fromJson(array.toString(), type);
                            // Appended, so each load-more extends the list that the refresh
                            // cleared.
                            specialShopInfos.addAll(ret);
                        }
                    }
                    else
                    {
                        Log.e("error", TAG+".exec失败，scode="+scode);
                    }
                }
            }
            catch (IOException e)
            {
                Log.e("error", TAG+".exec联网失败", e);
                scode = "3311";
            }
            catch (Exception e)
            {
                Log.e("error", TAG+".exec出错", e);
                scode = "3001";
            }
        }
        else
        {
            scode = "3020";
        }
        return scode;
    }
}
