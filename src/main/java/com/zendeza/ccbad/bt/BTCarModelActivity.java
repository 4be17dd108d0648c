/*
 * Runs a three-step picker, with emission and gearbox first, then place of production, then model,
 * by relaunching this same activity with a different "type" extra. The first step asks the server
 * once (command 1057 with brand and class) for the model list. Every later step receives that JSON
 * array as a string extra and filters it locally. Each choice is pushed to
 * RightBarViewController.Instance before the next step starts. The model step ends by closing the
 * picker activities or by returning the chosen model to LoveCarDetaliActivity.
 */
package com.zendeza.ccbad.bt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout.OnSildingFinishListener;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.main.RightBarViewController;
import com.zendeza.ccbad.maintain.MaintainVehicleDataConfirm;
import com.zendeza.ccbad.ownerpay.VehiclesInfos;
import com.zendeza.ccbad.pi.lovecar.LoveCarDetaliActivity;
import com.zendeza.ccbad.rightbar.ConfigVehicleInfoView;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排量/变速箱、产地、车款选择列表
 */
public class BTCarModelActivity extends Activity implements OnClickListener,
	OnItemClickListener {

    /**
     * Step shown by this instance, read from the "type" extra; refreshData and onItemClick branch
     * on TYPE_EMISSION, TYPE_ORGIN or TYPR_MODEL.
     */
    private String currentType = "";

    private Context mContext = this;

    private LinearLayout lnlyBack;

    private TextView tvTitle;

    private TextView tvCancle;

    private RelativeLayout lnlyAdd;

    private ListView listBtCarModel;

    private CarModelListAdapter adapter;

    private SocketWaitingDlg waitDlg = new SocketWaitingDlg();

    /**
     * Rows shown in the list, deduplicated and sorted by refreshData; onItemClick indexes it by
     * the tapped position.
     */
    private List<String> listData;

    /**
     * Filled only in the model step and kept parallel to listData, so the same index gives the
     * factory of that model.
     */
    private List<String> listFactoryData;

    private SlidingFinishLayout slidingFinishLayout;

    /**
     * Static, so the value read by the latest initData is seen by every open instance; the origin
     * and model steps are always launched with RESOURCE_RIGHTBAR.
     */
    public static String resource = "";

    public static final String RESOURCE_RIGHTBAR = "rightbar";
    
    public static final String RESOURCE_MAINTAIN = "maintain";

    /**
     * The choices from earlier steps, used in refreshData as filters on the server rows.
     */
    private String strEmission = "";

    private String strGearbox = "";

    private String strOrgin = "";

    /**
     * Raw text of the server's ModelInfo array, handed to each next step so it does not request
     * the list again.
     */
    private String modelInfo = "";

    private String strBrand = "";

    private String strCls = "";

    /** json的key */
    public static final String MODEL_INFO = "ModelInfo";

    public static final String TYPE_EMISSION = "emission";

    public static final String TYPE_ORGIN = "orgin";

    public static final String TYPR_MODEL = "model";

    /**
     * Message 0 shows the wait dialog, 1 carries the reply as a JSONObject in obj, and 2 reports a
     * network error; returning false lets the Handler's own handleMessage run as well.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

	/**
	 * 接收到消息
	 * 
	 * @param msg
	 * @return
	 */
	@Override
	public boolean handleMessage(Message msg) {
	    switch (msg.what) {
	    case 0:
		waitDlg.showWaitDialog(mContext, "正在获取数据", null);
		break;
	    case 1:
		try {
		    JSONObject jResult = (JSONObject) msg.obj;
		    // Only StateCode "0000" loads rows; any other code just closes the dialog and leaves
		    // the list empty, and a missing ModelInfo ends in the catch.
		    if (jResult.getString("StateCode").equals("0000")) {
			// 服务器返回成功
			JSONArray mInfo = jResult.optJSONArray("ModelInfo");
			// Cached so onItemClick can forward the same array to the next step.
			modelInfo = mInfo.toString();
			refreshData(mInfo);
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
		waitDlg.closeWaitDialog();
		break;
	    case 2:
		waitDlg.closeWaitDialog();
		// 说明网络错误
		GeneralUtil.showMyAlert(mContext, "温馨提示", "网络错误");
		break;
	    default:
		break;
	    }
	    return false;
	}
    });

    private String fromClazz;

    private VehiclesInfos selectVehiclesInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.activity_btcarmodel);
	initView();
	initData();
    }

    private void initView() {

	lnlyBack = (LinearLayout) findViewById(R.id.lnlyBack);
	lnlyBack.setOnClickListener(this);
	tvCancle = (TextView) findViewById(R.id.tvAdd);
	tvCancle.setOnClickListener(this);
	tvTitle = (TextView) findViewById(R.id.tvTitle);
	listBtCarModel = (ListView) findViewById(R.id.listBtCarModel);

	// 先new，在setData
	adapter = new CarModelListAdapter(mContext, null);
	listBtCarModel.setAdapter(adapter);
	listBtCarModel.setOnItemClickListener(this);

	slidingFinishLayout = (SlidingFinishLayout) findViewById(R.id.slidingLayout);
	slidingFinishLayout
		.setOnSildingFinishListener(new OnSildingFinishListener() {

		    @Override
		    public void onSildingFinish() {
			finish();
		    }
		});
    }

    private void initData() {
	try {
	    // Both lists are created once and refreshData only appends to them.
	    if (null == listData) {
		listData = new ArrayList<String>();
		listFactoryData = new ArrayList<String>();
	    }
	    if (null != getIntent().getExtras()) {
		strBrand = getIntent().getExtras().getString("brand");
		strCls = getIntent().getExtras().getString("cls");
		currentType = getIntent().getExtras().getString("type");
		resource = getIntent().getExtras().getString("resource");
		modelInfo = getIntent().getExtras().getString(MODEL_INFO);

		fromClazz = getIntent().getExtras().getString(
			BTCarBrandActivity.KEY_FROM_CLS);

		// Coming from the car detail screen hides the cancel button.
		if (LoveCarDetaliActivity.VALUE_FROM_CAR_DETAL
			.equals(fromClazz)) {
		    tvCancle.setVisibility(View.INVISIBLE);
		} else {
		    tvCancle.setVisibility(View.VISIBLE);
		}

		// Falls back to an empty VehiclesInfos, so later code can set Model on it and serialize it
		// without a null check.
		selectVehiclesInfos = GsonTool.fromJson(
			getIntent().getExtras().getString(
				BTCarBrandActivity.KEY_SELECT_INFO),
			VehiclesInfos.class);

		if (selectVehiclesInfos == null) {
		    selectVehiclesInfos = new VehiclesInfos();
		}

		if (currentType.equals(TYPE_EMISSION)) {
		    tvTitle.setText("排量和变速箱");
		} else if (currentType.equals(TYPE_ORGIN)) {
		    tvTitle.setText("产地");
		    // The origin step filters by the emission and gearbox chosen in the first step, and
		    // the model step adds the chosen origin.
		    strEmission = getIntent().getExtras().getString("emission");
		    strGearbox = getIntent().getExtras().getString("gearbox");
		} else if (currentType.equals(TYPR_MODEL)) {
		    tvTitle.setText("车款");
		    strEmission = getIntent().getExtras().getString("emission");
		    strGearbox = getIntent().getExtras().getString("gearbox");
		    strOrgin = getIntent().getExtras().getString("orgin");
		}
		// An empty value means this is the first step, so the list is requested from the server
		// and arrives through mHandler; otherwise the forwarded array is shown at once.
		if (TextUtils.isEmpty(modelInfo)) {
		    //没有从服务器取出过数据，得发起一次请求
		    JSONObject jparams = new JSONObject();
		    jparams.put("Brand", strBrand);
		    jparams.put("Cls", strCls);
		    SocketUtil socketUtil = new SocketUtil();
		    socketUtil.sendAndBack("1057", jparams,
			    mHandler);
		} else {
		    //直接展示从服务器取的数据
		    refreshData(new JSONArray(modelInfo));
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Walks every server row, keeps those matching the current step's filters, turns each into one
     * display string, and skips strings already present. It then sorts the rows and hands them to
     * the adapter.
     */
    private void refreshData(JSONArray modelInfo) throws JSONException {
	for (int i = 0; i < modelInfo.length(); i++) {
	    JSONObject jsonObject = modelInfo.getJSONObject(i);

	    if (currentType.equals(TYPE_EMISSION)) {

		String gearbox = jsonObject.getString("Gearbox");
		// Gearboxes are reduced to two classes: after trimming, anything other than "手动" is shown
		// as "自动". For example Emission "1.6" with Gearbox "手动" becomes the row "1.6L 手动".
		if (!gearbox.trim().equals("手动")) {
		    gearbox = "自动";
		}
		String dataItem = jsonObject.getString("Emission") + "L "
			+ gearbox;
		if (!listData.contains(dataItem)) {
		    listData.add(dataItem);
		}

	    } else if (currentType.equals(TYPE_ORGIN)) {
		String mEmission = jsonObject.getString("Emission");
		String mGearbox = jsonObject.getString("Gearbox");
		// Keeps rows whose emission matches exactly and whose gearbox falls in the chosen class.
		if (strEmission.equals(mEmission)
			&& equalsGearbox(strGearbox, mGearbox)) {
		    String producingCountry = jsonObject.getString("PlaceOfPro");
		    if (!listData.contains(producingCountry)) {
			listData.add(producingCountry);
		    }
		}

	    } else if (currentType.equals(TYPR_MODEL)) {
		String mEmission = jsonObject.getString("Emission");
		String mGearbox = jsonObject.getString("Gearbox");
		String mOrgin = jsonObject.getString("PlaceOfPro");
		if (strEmission.equals(mEmission)
			&& equalsGearbox(strGearbox, mGearbox)
			&& strOrgin.equals(mOrgin)) {
		    String mModel = jsonObject.getString("Model");
		    String mFactory = jsonObject.getString("FactoryOfPro");
		    // When several rows share a model name, only the first one's factory is kept.
		    if (!listData.contains(mModel)) {
			listData.add(mModel);
			listFactoryData.add(mFactory);
		    }
		}
	    }
	}
	// The unsorted copy lets factories follow their models after sorting. For example, models [B,
	// A] with factories [f2, f1] sort to [A, B], and each factory is found by the model's old
	// index, giving [f1, f2].
	List<String> unsortedData = new ArrayList<String>(listData);
	Collections.sort(listData);
	if (currentType.equals(TYPR_MODEL)) {
	    List<String> unsortedFactory = new ArrayList<String>(listFactoryData);
	    listFactoryData.clear();
	    for (String model : listData) {
		listFactoryData.add(unsortedFactory.get(unsortedData.indexOf(model)));
	    }
	}
	adapter.setData(listData);
	adapter.notifyDataSetChanged();
    }

    /**
     * @描述：比较变速箱型号是否相等（手动等于手动、自动等于自动）
     * @param localGearbox
     *            本地存储的变速箱信息
     * @param realGearbox
     *            真实变速箱信息
     * @return
     */
    private boolean equalsGearbox(String localGearbox, String realGearbox) {
	boolean isL = localGearbox.equals("手动");
	if (isL) {
	    return localGearbox.equals(realGearbox);
	} else {
	    return !realGearbox.equals("手动");
	}
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.lnlyBack:
	    finish();
	    break;

	// Cancel button: returns the unchanged selection to LoveCarDetaliActivity when opened from
	// there, and otherwise closes the picker activities.
	case R.id.tvAdd:
	    if (!TextUtils.isEmpty(fromClazz)) {
		//取消
		if (fromClazz
			.equals(LoveCarDetaliActivity.VALUE_FROM_CAR_DETAL)) {
		    // 爱车详情
		    Intent resultIntent = new Intent(BTCarModelActivity.this,
			    LoveCarDetaliActivity.class);
		    // CLEAR_TOP with SINGLE_TOP reuses the existing LoveCarDetaliActivity and removes the
		    // picker activities stacked above it.
		    resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
			    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    resultIntent
			    .setAction(LoveCarDetaliActivity.INTENT_ACTION_CAR_MODEL);
		    resultIntent.putExtra(
			    LoveCarDetaliActivity.RESULT_CAR_MODEL, GsonTool
				    .toJson(selectVehiclesInfos));
		    startActivity(resultIntent);
		}
	    }else {
		ConfigVehicleInfoView.closeActivities(BTCarModelActivity.this);
	    }

	    break;

	}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {
	Intent intent = null;
	System.out.println("onItemClick....");
	// Picks the screen that the final else branch returns to: MainActivity for the right bar, or
	// MaintainVehicleDataConfirm for maintenance.
	if (resource.equals(RESOURCE_RIGHTBAR)) {
	    intent = new Intent(mContext, MainActivity.class);
	}else if (resource.equals(RESOURCE_MAINTAIN)) {
	    intent = new Intent(mContext, MaintainVehicleDataConfirm.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	}

	if (parent == listBtCarModel) {
	    if (currentType.equals(TYPE_EMISSION)) {

		String dataString = listData.get(position);
		// Splits the row built in refreshData at the first "L". For "1.6L 自动", emission is "1.6"
		// and gearbox starts two characters after the "L", giving "自动".
		String emission = dataString.substring(0, dataString
			.indexOf("L"));
		String gearbox = dataString.substring(
			dataString.indexOf("L") + 2, dataString.length());
		try {
		    JSONObject jsObject = new JSONObject();
		    // The "type" value tells the right bar controller which field these params update.
		    jsObject.put("type", "VehicleInfosEmission");
		    jsObject.put("emission", emission);
		    jsObject.put("gearbox", gearbox);
		    jsObject.put(MODEL_INFO, modelInfo);
		    RightBarViewController.Instance.setParams(jsObject);

		    Intent orginPlace = new Intent(mContext,
			    BTCarModelActivity.class);
		    orginPlace.putExtra("resource", RESOURCE_RIGHTBAR);
		    orginPlace.putExtra("type", "orgin");
		    orginPlace.putExtra("brand", strBrand);
		    orginPlace.putExtra("cls", strCls);
		    orginPlace.putExtra(TYPE_EMISSION, emission);
		    orginPlace.putExtra("gearbox", gearbox);
		    orginPlace.putExtra(MODEL_INFO, modelInfo);
		    // The car-detail origin and the current selection are forwarded only when present, so
		    // the last step knows where to return.
		    if (!TextUtils.isEmpty(fromClazz)) {
			orginPlace.putExtra(BTCarBrandActivity.KEY_FROM_CLS,
				fromClazz);
			orginPlace.putExtra(BTCarBrandActivity.KEY_SELECT_INFO,
				GsonTool.toJson(selectVehiclesInfos));
		    }
		    startActivity(orginPlace);
		} catch (Exception e) {
		    e.printStackTrace();
		    Log.e("error", e.toString());
		}

	    } else if (currentType.equals(TYPE_ORGIN)) {

		String dataString = listData.get(position);
		intent.putExtra("type", "rightCarOrgin");
		intent.putExtra(TYPE_ORGIN, dataString);
		try {
		    JSONObject jsObject = new JSONObject();
		    jsObject.put("type", "VehicleInfosOrgin");
		    jsObject.put(TYPE_ORGIN, dataString);
		    RightBarViewController.Instance.setParams(jsObject);
		} catch (Exception e) {
		    e.printStackTrace();
		    Log.e("error", e.toString());
		}

		// Opens the model step with all three earlier choices and the cached array.
		Intent carType = new Intent(mContext, BTCarModelActivity.class);
		carType.putExtra("resource", RESOURCE_RIGHTBAR);
		carType.putExtra("type", "model");
		carType.putExtra("brand", strBrand);
		carType.putExtra("cls", strCls);
		carType.putExtra(TYPE_EMISSION, strEmission);
		carType.putExtra("gearbox", strGearbox);
		carType.putExtra(TYPE_ORGIN, dataString);
		carType.putExtra(MODEL_INFO, modelInfo);
		if (!TextUtils.isEmpty(fromClazz)) {
		    carType.putExtra(BTCarBrandActivity.KEY_FROM_CLS, fromClazz);
		    carType.putExtra(BTCarBrandActivity.KEY_SELECT_INFO, GsonTool
			    .toJson(selectVehiclesInfos));
		}
		startActivity(carType);

	    } else if (currentType.equals(TYPR_MODEL)) {

		String strModel = listData.get(position);
		// Valid because listFactoryData was reordered in step with listData.
		String strFactory = listFactoryData.get(position);
		try {
		    JSONObject jsObject = new JSONObject();
		    jsObject.put("type", "VehicleInfosModel");
		    jsObject.put(TYPR_MODEL, strModel);
		    jsObject.put("factory", strFactory);
		    
		    RightBarViewController.Instance.setParams(jsObject);
		} catch (JSONException e) {
		    e.printStackTrace();
		}

		// Without an origin screen the picker activities are closed; from car detail the model is
		// stored in the selection and sent back.
		if (TextUtils.isEmpty(fromClazz)) {
		    ConfigVehicleInfoView.closeActivities(BTCarModelActivity.this);
		} else {
		    if (fromClazz.equals(LoveCarDetaliActivity.VALUE_FROM_CAR_DETAL)) {
			//爱车详情
			selectVehiclesInfos.Model = strModel;
			Intent resultIntent = new Intent(BTCarModelActivity.this,
					LoveCarDetaliActivity.class);
				resultIntent.setAction(LoveCarDetaliActivity.INTENT_ACTION_CAR_MODEL);
				resultIntent.putExtra(
						LoveCarDetaliActivity.RESULT_CAR_MODEL,
						GsonTool.toJson(selectVehiclesInfos));
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(resultIntent);
		    }
		}
	    } else {
		// Reached only for a type other than the three steps; the array is returned as the result
		// when opened for maintenance.
		intent.putExtra(MODEL_INFO, modelInfo);
		if (resource.equals(RESOURCE_MAINTAIN)) {
		    setResult(RESULT_OK,intent);
		}
		finish();
	    }

	}
    }
}
