/*
 * Pages through the shops that serve a given service card under command 1136, keeping the page
 * number, page size, sort order and last location between calls. Each refresh method clears the
 * caller's list, sets pageNo to 1 and its own sort order, then calls the private exec, which
 * appends one page; on 0000 pageNo moves to 2. The matching load-more method sends the current
 * pageNo with the stored order and location and advances it on success, so a refresh must succeed
 * before any load-more. The two dispatch methods pick a refresh according to the current order.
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
 * 根据服务卡信息查询服务该服务卡的商家
 * 每页默认加载10条
 */

public class SC1136QueryBusinessShop {

    public final static String TAG = SC1136QueryBusinessShop.class.getSimpleName();
    public final static String SC_CODE = "1136";

	/**
	 * Fallback page size, used by the constructor; exec also substitutes 10 when a negative size
	 * reaches it.
	 */
	public final static int DEFAULT_LOAD_NUM = 10;

    /**
     * These sort values are sent as the request's Sort field, and an order matching none of them
     * makes the dispatch methods refresh by grade.
     */
    public final static String ORDER_DEFAULT = "1";//综合排序
    public final static String ORDER_JOIN_TIMNE = "2";//加入时间
    public final static String ORDER_GRADE = "3";//评价

	private static final int PAGE_REFRESH = 1;
	/**
	 * Starting pageNo. Because it is below 2, every load-more method returns 3001 until a refresh
	 * has succeeded.
	 */
	private static final int PAGE_NEVER_REFRESH = -1;


	/**
	 * The next page to request: 1 during a refresh request, then one past the last page loaded
	 * with state code 0000.
	 */
	private int pageNo;// 当前要加载的页数

	private int pageSize;// 每页多少条数据

	/**
	 * The last sort order used. It starts empty, so the first dispatch call refreshes by grade.
	 */
	private String order;// 排序方式


	//记录综合排序时，上一次加载更多时的地址
	private String longitude;//经度
	private String latitude;//纬度
	private String cityCode;//城市编码
	private String districtId;//区域ID

	public SC1136QueryBusinessShop()
	{
		pageNo = PAGE_NEVER_REFRESH;
		pageSize = DEFAULT_LOAD_NUM;
		order = "";
	}


	//更改地址数据
	public synchronized void setLocationData(String longitude, String latitude, String cityCode, String districtId)
	{
		this.longitude = longitude;
		this.latitude = latitude;
		this.cityCode = cityCode;
		this.districtId = districtId;
	}

    /**
     * 切换服务卡类型 时，初次加载数据
     * @param serviceCardId
     * @param pageSize
     * @param businessShopInfos
     * @return
     */
	public String getResreshDataWhenServiceTypeChanged(String serviceCardId, int pageSize, ArrayList<BusinessShopInfo> businessShopInfos)
	{
		// Keeps the current sort order and stored location and only restarts from page 1. A
		// default order without stored coordinates falls back to grade, because the distance
		// refresh rejects empty coordinates with 3020.
		this.pageSize = pageSize;

		if(order.equals(ORDER_DEFAULT))
		{

			if(TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude))
			{
				return getResreshDataOrderByGrade(serviceCardId, pageSize, businessShopInfos);
			}

			return getResreshDataOrderByDistance(serviceCardId, pageSize, longitude, latitude, cityCode, districtId, businessShopInfos);
		}
		else if(order.equals(ORDER_JOIN_TIMNE))
		{
			return getResreshDataOrderByJoinTime(serviceCardId, pageSize, businessShopInfos);

		}
		else if(order.equals(ORDER_GRADE))
		{
			return getResreshDataOrderByGrade(serviceCardId, pageSize, businessShopInfos);
		}
		else
		{
			return getResreshDataOrderByGrade(serviceCardId, pageSize, businessShopInfos);
		}
	}

    /**
     * 切换服务卡地址时候，或者初次加载数据
     * @param serviceCardId
     * @param pageSize
     * @param longitude
     * @param latitude
     * @param cityCode
     * @param districtId
     * @param businessShopInfos
     * @return
     */
	public String getResreshDataWhenAreaChanged(String serviceCardId, int pageSize, String longitude, String latitude, String cityCode, String districtId, ArrayList<BusinessShopInfo> businessShopInfos)
	{
        // At least one of city code and district id is required. The location is stored before the
        // dispatch, so later load-more calls and the distance refresh use it.
        if(TextUtils.isEmpty(cityCode) && TextUtils.isEmpty(districtId))
        {
            return "3020";
        }

        this.longitude = longitude;
        this.latitude = latitude;
        this.cityCode = cityCode;
        this.districtId = districtId;

		this.pageSize = pageSize;

		if(order.equals(ORDER_DEFAULT))
		{

			if(TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude))
			{
				return getResreshDataOrderByGrade(serviceCardId, pageSize, businessShopInfos);
			}

			return getResreshDataOrderByDistance(serviceCardId, pageSize, longitude, latitude, cityCode, districtId, businessShopInfos);
		}
		else if(order.equals(ORDER_JOIN_TIMNE))
		{
			return getResreshDataOrderByJoinTime(serviceCardId, pageSize, businessShopInfos);

		}
		else if(order.equals(ORDER_GRADE))
		{
			return getResreshDataOrderByGrade(serviceCardId, pageSize, businessShopInfos);
		}
		else
		{
			return getResreshDataOrderByGrade(serviceCardId, pageSize, businessShopInfos);
		}
	}
	
	/**
     * 加载更多默认排序（即综合排序）的数据
	 * @param serviceCardId
	 * @param businessShopInfos 加载到数据之后，将数据追加到该参数集合中
     * @return
     */
	public String getMoreDataOrderByDistance(String serviceCardId, ArrayList<BusinessShopInfo> businessShopInfos) {

		// Uses the location stored by a refresh or by setLocationData, not arguments, so the
		// coordinates must already be held.
		if(TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude))
		{
			return "3020";
		}
		
		//如果不是初次加载更多，则可直接加载更多
		if(pageNo > 1)
    	{
			order = ORDER_DEFAULT;
    		// Example: after a refresh that loaded page 1, pageNo is 2, so this sends PageNo 2 and
    		// the reply is appended. On 0000 pageNo becomes 3; on failure it stays 2, and a retry
    		// asks for the same page.
    		String scode = exec(serviceCardId,order, longitude, latitude, cityCode, districtId, pageNo, pageSize, businessShopInfos);
    		if(!TextUtils.isEmpty(scode) && scode.equals("0000"))
    		{
    			pageNo++;
    			return scode;
    		}
    		return scode;
    	}
    	else
    	{
    		return "3001";
    	}
    	
	}


    /**
     * 综合排序初次加载及重新刷新
     * @param longitude 经度
     * @param latitude  纬度
     * @param cityCode  市Id
     * @param districtId  区Id
     * @param businessShopInfos 用于接收数据
     * @return
     */
	public String getResreshDataOrderByDistance(String serviceCardId, int pageSize, String longitude, String latitude, String cityCode, String districtId, ArrayList<BusinessShopInfo> businessShopInfos) {

		if(TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude))
		{
			return "3020";
		}
		
	
			
			// The list is cleared before the request, and exec adds nothing unless the code is
			// 0000, so a failed refresh leaves it empty.
			if(null != businessShopInfos)
			{
				businessShopInfos.clear();
			}
			
			pageNo = 1;
			order = ORDER_DEFAULT;
			this.pageSize = pageSize;

			//加载数据
			String scode = exec(serviceCardId,order, longitude, latitude, cityCode, districtId, pageNo, pageSize, businessShopInfos);

			// On 0000 the page advances and the arguments become the stored location. On failure
			// pageNo stays 1, which makes the load-more calls return 3001.
			if(!TextUtils.isEmpty(scode) && scode.equals("0000"))
			{
				//切换页码
				pageNo++;	
				
				//更新longitude,latitude，为后面加载更多数据
				this.longitude = longitude;
				this.latitude = latitude;
				this.cityCode = cityCode;
				this.districtId = districtId;
			}

			return scode;
		
			
		
	}

    /**
     * 加入时间排序加载更多
     * @param serviceCardId
     * @param businessShopInfos 加载到数据之后，将数据追加到该参数集合中
     * @return
     */
	public String getMoreDataOrderByJoinTime(String serviceCardId, ArrayList<BusinessShopInfo> businessShopInfos) {
		
		//如果不是初次加载更多，则可直接加载更多
		if(pageNo > 1)
    	{
    		order = ORDER_JOIN_TIMNE;
    		String scode = exec(serviceCardId,order, longitude, latitude, cityCode, districtId, pageNo, pageSize, businessShopInfos);
    		if(!TextUtils.isEmpty(scode) && scode.equals("0000"))
    		{
    			pageNo++;
    			return scode;
    		}
    		return scode;
    	}
    	else
    	{

			return "3001";

    	}
    	
	}

	
	/**
     * 加入时间排序初次加载及重新刷新
     * @param serviceCardId
     * @param pageSize 每次加载条数
     * @param businessShopInfos 用于接收数据
     * @return
     */
	public String getResreshDataOrderByJoinTime(String serviceCardId, int pageSize, ArrayList<BusinessShopInfo> businessShopInfos) {

		if(null != businessShopInfos)
		{
			businessShopInfos.clear();
		}
		
		// The join-time and grade refreshes send whatever location is stored, possibly null, since
		// exec checks the location only for the default order.
		pageNo = 1;
		order = ORDER_JOIN_TIMNE;
		this.pageSize = pageSize;

		//加载数据
		String scode = exec(serviceCardId,order, longitude, latitude, cityCode, districtId, pageNo, pageSize, businessShopInfos);
	
		if(!TextUtils.isEmpty(scode) && scode.equals("0000"))
		{
			//切换页码
			pageNo++;	
		}
		
		return scode;
	
	}

	/**
	 * 评价排序加载更多
	 * @param businessShopInfos 加载到数据之后，将数据追加到该参数集合中
	 * @return
	 */
	public String getMoreDataOrderByGrade(String serviceCardId, ArrayList<BusinessShopInfo> businessShopInfos) {

		//如果不是初次加载更多，则可直接加载更多
		if(pageNo > 1)
		{
			order = ORDER_GRADE;
			String scode = exec(serviceCardId,order, longitude, latitude, cityCode, districtId, pageNo, pageSize, businessShopInfos);
			if(!TextUtils.isEmpty(scode) && scode.equals("0000"))
			{
				pageNo++;
				return scode;
			}
			return scode;
		}
		else
		{

			return "3001";

		}

	}

	/**
	 * 评价排序初次加载及重新刷新
	 * @param pageSize 每次加载条数
	 * @param businessShopInfos 用于接收数据
	 * @return
	 */
	public String getResreshDataOrderByGrade(String serviceCardId, int pageSize, ArrayList<BusinessShopInfo> businessShopInfos) {

		if(null != businessShopInfos)
		{
			businessShopInfos.clear();
		}

		pageNo = 1;
		order = ORDER_GRADE;
		this.pageSize = pageSize;
		//加载数据
		String scode = exec(serviceCardId,order, longitude, latitude, cityCode, districtId, pageNo, pageSize, businessShopInfos);

		if(!TextUtils.isEmpty(scode) && scode.equals("0000"))
		{
			//切换页码
			pageNo++;
		}

		return scode;

	}

    /**
     *
     * @param order 排序方式
     * @param pageNo 页码
     * @param pageSize 每页加载条数
     * @param businessShopInfos 接收数据
     * @return
     */
	private String exec(String serviceCardId, String order, String longitude, String latitude, String cityCode, String districtId, int pageNo, int pageSize, ArrayList<BusinessShopInfo> businessShopInfos) {

        // Appends one page of results to the caller's list without clearing it; clearing is left
        // to the refresh methods.
        String scode = "0000";
		//如果用于接收数据的参数数组为空，错误返回！
		if(businessShopInfos == null)
		{
			return "3020";
		}

		//如果选择默认排序且有经纬度，但城市和区域均为空，则错误返回
		if(!TextUtils.isEmpty(order) && order.equals(ORDER_DEFAULT) && !TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude))
		{
			// With the default order and both coordinates present, a city code or district id is
			// still required, otherwise 3020 is returned without sending.
			if(TextUtils.isEmpty(districtId) && TextUtils.isEmpty(cityCode))
			{
				return "3020";
			}
		}
		
		if(pageNo < 1)
		{
			pageSize = 1;
		}
		
		//如果加载参数超过200条，则使用200
		if(pageSize > 200)
		{
			// Example: a pageSize of 500 is sent as 200 and -5 is sent as 10, while 0 passes
			// through unchanged.
			pageSize = 200;
		}
		else if(pageSize < 0)
		{
			pageSize = 10;

		}
		if(TextUtils.isEmpty(order))
		{
			// An empty order is sent as 1, the default sort.
			order = "1";
		}
		try {

			// 请求数据
			JSONObject json = new JSONObject();
			json.put("ServiceId",serviceCardId);
			json.put("Longitude", longitude);
			json.put("Latitude", latitude);
			json.put("CityCode", cityCode);
			json.put("DistrictId", districtId);
			json.put("Sort", order);
			// Page number and size are sent as strings, not as JSON numbers.
			json.put("PageNo", pageNo + "");
			json.put("PageSize", pageSize + "");

			// 发送并等待响应
			JSONObject jsonResponse = new SocketUtil().sendAndWait(SC_CODE, json);
			
			if (jsonResponse == null) {
				return "3001";
			}

			//得到返回码
			scode = jsonResponse.optString("StateCode");

			
			// 处理数据
			if (scode.equals("0000")) {
				
				JSONArray jsonArray  = jsonResponse.optJSONArray("Infos");
				
				if (null != jsonArray)
				{					
					// Each page's shops are added after those already in the list, and entries
					// repeated by the server are not filtered out.
					ArrayList<BusinessShopInfo> businessShopInfos2 = GsonTool.fromJson(jsonArray.toString(),
							new TypeToken<ArrayList<BusinessShopInfo>>() {});
					
					//把businessShopInfos2 追加到businessShopInfos中
					businessShopInfos.addAll(businessShopInfos2);
				
				}
			} else {
				 Log.e("error", TAG + ".exec失败，scode="+ scode);

			}

			
		} catch (IOException e) {
			// 联网失败
			Log.e("error", TAG + ".exec联网失败", e);
			scode = "3311";

		} catch (Exception e) {
			// 错误返回
			Log.e("error",TAG + ".exec出错", e);
			scode = "3001";
		}

		return scode;
	}
	

}
