/*
 * Shows the car models of one brand and class in an expandable list, grouped by a numeric key
 * fetched with the VC1024 command. initData shows a wait dialog and runs runVC1024 on a worker
 * thread, which stores the reply in jsonResult and signals refreshHandler. The handler, created
 * with the activity on the main thread, builds the groups in processRespCarType and closes the
 * dialog. runVC1024 also records the brand, class group and class that onChildClick later sends to
 * MainActivity with the tapped model.
 */
package com.zendeza.ccbad.bt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.BeanFactory;
import com.zendeza.ccbad.api.VcExecutor;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.model.BrandModel;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车型
 */

public class BTCarTypeActivity extends BaseGenActivity implements
		OnChildClickListener {

	private final Context mContext = this;
	private String strCurrentBrand;
	private String strCurrentClsGroup;
	private String strCurrentCls;
	/**
	 * Passed unchanged to the list adapter together with the groups.
	 */
	private final String[] strIndexArray = { "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "U", "V", "W",
			"X", "Y", "Z" };

	private SocketWaitingDlg waitDlg;

	private JSONObject jsonResult;
	private ExpandableListView lvBtCarType;
	private BtCarBaseExpandableListAdapter listExAdapter;
	private List<BrandModel> listData;
	/**
	 * Maps each group key to its models; indexList holds the keys in display order, so a group
	 * position maps to a key through indexList.
	 */
	private HashMap<String, List<BrandModel>> dataMap;
	private ArrayList<String> indexList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_btcartype);
		initView();
		initData();
	}

	private void initView() {
		setMiddleTitle("选择车型");
		lvBtCarType = (ExpandableListView) findViewById(R.id.lvBtCarType);
	}

	@Override
	protected void gotoHome(String showAction) {
		GeneralUtil.startMainActivityFromTab(mContext, showAction);
	}

	/**
	 * 收发车型信息报文
	 * 
	 * @return
	 */
	private JSONObject runVC1024() {
		JSONObject object = new JSONObject();
		JSONObject jResult = null;
		String strPicSize = "S";
		String strBrand = "";
		String strClsGroup = "";
		String strCls = "";
		if (null != getIntent().getExtras()) {
			strBrand = getIntent().getExtras().getString("brand");
			strCurrentBrand = strBrand;
			strClsGroup = getIntent().getExtras().getString("clsgroup");
			strCurrentClsGroup = strClsGroup;
			strCls = getIntent().getExtras().getString("cls");
			strCurrentCls = strCls;
		}

		try {
			object.put("vcmd", "VC1024");
			object.put("pic_size", strPicSize);
			object.put("brand", strBrand);
			object.put("cls_group", strClsGroup);
			object.put("cls", strCls);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VcExecutor vcExecutor = BeanFactory.getBean(VcExecutor.class);
		String result = vcExecutor.exec(object.toString());
		if (null != result) {
			try {
				Log.e("", "result:" + result);
				jResult = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jResult;
	}

	private void initData() {
		waitDlg = new SocketWaitingDlg();
		waitDlg.showWaitDialog(mContext, "正在获取汽车信息", null);
		new Thread() {
			@Override
			public void run() {
				jsonResult = runVC1024();
				// The message code is 0, but the handler ignores it and always processes
				// jsonResult.
				refreshHandler.sendEmptyMessage(new Message().what = 0);
			}
		}.start();
	}

	private final Handler refreshHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			processRespCarType(jsonResult);
			waitDlg.closeWaitDialog();
			return false;
		}
	});

	private void processRespCarType(JSONObject jsResp) {
		if (null != jsResp) {
			String stateCode = jsResp.optString("scode");
			if (stateCode.equalsIgnoreCase("0000")) {
				// model_info maps each numeric key to an object whose keys are model names and
				// whose values are image URLs; each pair becomes one BrandModel.
				JSONObject json = jsResp.optJSONObject("model_info");
				listData = new ArrayList<BrandModel>();
				BrandModel item;
				Iterator<?> keyIter = json.keys();
				ArrayList<Double> sortArray = new ArrayList<Double>();
				while (keyIter.hasNext()) {
					String key = (String) keyIter.next();
					String value = json.optString(key);
					try {
						JSONObject jsonItem = new JSONObject(value);
						Iterator<?> keyIterItems = jsonItem.keys();
						while (keyIterItems.hasNext()) {
							String itemkey = (String) keyIterItems.next();
							String itemvalue = jsonItem.optString(itemkey);
							item = new BrandModel();
							item.name = itemkey;

							item.index = key;
							// One Double is added per model rather than per key, so sortArray has
							// the same size as listData and repeats keys with several models.
							sortArray.add(Double.parseDouble(key));
							item.imgUrl = itemvalue;
							listData.add(item);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Bubble sort into ascending order; each pass moves the largest remaining value to
				// the end.
				for (int i = sortArray.size(); i > 0; i--) {
					for (int j = 0; j < i - 1; j++) {
						if (sortArray.get(j).doubleValue() > sortArray.get(j + 1)
								.doubleValue()) {
							double temp = sortArray.get(j).doubleValue();
							sortArray.set(j, sortArray.get(j + 1));
							sortArray.set(j + 1, temp);
						}
					}
				}
				// Rebuilds the list in sorted key order by matching the Double's text to the
				// model's key. Each match is removed, so a repeated key picks the next model with
				// that key; for keys 2.5 and 1.6 the 1.6 models come first.
				ArrayList<BrandModel> tempData = new ArrayList<BrandModel>();
				for (int i = 0; i < sortArray.size(); i++) {
					for (int j = 0; j < listData.size(); j++) {
						item = listData.get(j);
						if (sortArray.get(i).toString()
								.equals(item.index.toString())) {
							tempData.add(item);
							listData.remove(j);
							break;
						}
					}
				}
				Log.e("", "-->tempData:" + tempData);
				listData = tempData;
				indexList = new ArrayList<String>();
				// Adds a group key whenever the index changes, plus the last item's key. For 1.6,
				// 1.6, 2.0 this gives [1.6, 2.0]. With only one item this gives that item's key.
				for (int i = 0; i < listData.size(); i++) {
					if (i > 0) {
						String currentIndex = listData.get(i).index;
						String lastIndex = listData.get(i - 1).index;
						Log.d("", "-------->currentIndex:" + currentIndex
								+ ",lastIndex:" + lastIndex);
						if (!currentIndex.equals(lastIndex)) {
							indexList.add(lastIndex);
						}
					}
					// 最后一项所在的分组
					if (i >= listData.size() - 1) {
						indexList.add(listData.get(i).index);
					}
				}
				Log.d("", "--------------------->indexList:" + indexList);
				// Groups every model under its key.
				dataMap = new HashMap<String, List<BrandModel>>();
				for (int i = 0; i < indexList.size(); i++) {
					List<BrandModel> itemArray = new ArrayList<BrandModel>();
					for (int j = 0; j < listData.size(); j++) {
						item = listData.get(j);
						Log.i("", "---->index i=" + indexList.get(i) + ",j=" + item.index);
						if (item.index.equals(indexList.get(i))) {
							itemArray.add(item);
						}
					}
					dataMap.put(indexList.get(i), itemArray);
				}
				listExAdapter = new BtCarBaseExpandableListAdapter(mContext, listData,
						strIndexArray, indexList, dataMap);
				lvBtCarType.setAdapter(listExAdapter);
				lvBtCarType.setGroupIndicator(null);
				lvBtCarType.setOnChildClickListener(this);
				// All groups start expanded and the group indicator is hidden.
				for (int i = 0; i < indexList.size(); i++) {
					lvBtCarType.expandGroup(i);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the adapter's image loader when the activity is destroyed.
		if (listExAdapter != null && listExAdapter.getVolleyWrap() != null) {
			listExAdapter.getVolleyWrap().release();
		}
		super.onDestroy();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Resolves the tapped child through the group key at that position.
		final BrandModel item = dataMap.get(indexList.get(groupPosition))
				.get(childPosition);
		final Intent intent = new Intent(BTCarTypeActivity.this, MainActivity.class);
		intent.putExtra("brand", strCurrentBrand);
		intent.putExtra("clsgroup", strCurrentClsGroup);
		intent.putExtra("cls", strCurrentCls);
		intent.putExtra("model", item.name);
		// The model's group key is sent under the extra name "emssion"; CLEAR_TOP brings back the
		// MainActivity already in the stack, and this activity finishes.
		intent.putExtra("emssion", item.index);
		intent.putExtra("type", "rightCarModel");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		return false;
	}
}
