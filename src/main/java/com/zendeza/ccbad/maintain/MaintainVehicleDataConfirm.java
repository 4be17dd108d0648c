/*
 * Shows the last connected device's vehicle details as a seven-row list, lets the user pick a
 * place of production (row 5) and a model (row 6) in MaintainVehicleSubActivity, and saves the
 * choice. Picks come back through onActivityResult into resetData, which rebuilds the rows; a
 * model pick also looks up its gearbox in the JSON model info returned by the earlier place pick.
 * Confirming runs saveData, which checks both picks and sends command "1058". On success the
 * handler copies the picks into CommonData.LastConnectedDevice, writes them to the local
 * obd_device table and sends command "1084", whose reply decides which maintenance screen opens
 * next. The fields placeOfPro, model, factory, gearbox and modelInfo carry the state between these
 * steps.
 */
package com.zendeza.ccbad.maintain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.diag.maintain.MaintainMainActivity;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.MaintainType;
import com.zendeza.ccbad.main.RightBarViewController;
import com.zendeza.ccbad.myview.MyDialog;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaintainVehicleDataConfirm extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	public static final String TAG ="MaintainVehicleDataConfirm";
	
	private LinearLayout lnlyBack;
	
	private LinearLayout layoutRight;
	
	private TextView tvTitle;
	
	private TextView rightText;
	
	private ListView maintainVehicleList;
	
	private List<MaintainVehicleData> listData;
	
	private MaintainVehicleListAdapter adapter;
	
	private SlidingFinishLayout slidingFinishLayout;
	
	private Context mContext = this;
	
	private SocketWaitingDlg waitDlg;
	
	/**
	 * Format template with five %s slots, filled in this order: place, factory, model, gearbox,
	 * device id. Each value lands inside a single-quoted literal, so updateLocalData escapes every
	 * argument first.
	 */
	private final String UPDATE_OBD_DEVICE = "update obd_device set producing_country = '%s',producing_factory = '%s',model = '%s',gearbox = '%s' where id = '%s';";
	
	/**
	 * Starts as the device's gearbox in initData and changes only when a model pick finds a
	 * matching entry in modelInfo; saveData sends this value and the success handler stores it.
	 */
	private String gearbox = "";
	
	private String placeOfPro = "";
	
	private String model = "";
	
	private String factory = "";
	
	/**
	 * JSON array text from a place pick ("Info" extra), empty until then; resetData searches it
	 * for a chosen model's gearbox, and every row tap hands it back to the sub screen.
	 */
	private String modelInfo = "";
	
	/**
	 * Request codes for startActivityForResult; resetData branches on them to decide which fields
	 * the returned Intent fills.
	 */
	private static final int SELECT_SUB_TYPE_PLACE = 1;
	
	private static final int SELECT_SUB_TYPE_MODEL = 2;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maintain_vehicle_data_confim_layout);
		// initView must run first, because initData hands the rows to the adapter that initView
		// creates.
		initView();
		initData();
	}
	
	private void initView() {
		lnlyBack = (LinearLayout) findViewById(R.id.layout_back);
		lnlyBack.setOnClickListener(this);
		layoutRight = (LinearLayout) findViewById(R.id.layout_right);
		layoutRight.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.main_title);
		rightText = (TextView) findViewById(R.id.right_text);
		tvTitle.setText("核对爱车信息");
		rightText.setText("确定");
		maintainVehicleList = (ListView) findViewById(R.id.maintainVehicleList);
		// The adapter starts without rows; initData supplies them.
		adapter = new MaintainVehicleListAdapter(mContext, null);
		maintainVehicleList.setAdapter(adapter);
		maintainVehicleList.setOnItemClickListener(this);
		slidingFinishLayout = (SlidingFinishLayout) findViewById(R.id.slidingLayout);
		// Swiping closes the screen like the back button, with nothing saved.
		slidingFinishLayout.setOnSildingFinishListener(new SlidingFinishLayout.OnSildingFinishListener() {
			
			@Override
			public void onSildingFinish() {
				finish();
			}
		});
	}

	/**
	 * Builds the seven rows in a fixed order; index 5 is place and 6 is model, the positions
	 * onItemClick tests, so reordering rows must be matched there.
	 */
	private void initData() {
		try {
			if(listData==null){
				listData = new ArrayList<MaintainVehicleData>();
			}
			listData.clear();
			String lpno = CommonData.LastConnectedDevice.Lpno;//车牌号码
			String brand = CommonData.LastConnectedDevice.Brand;//品牌
			String cls = CommonData.LastConnectedDevice.Cls;//车系
			String emission = CommonData.LastConnectedDevice.Emission;//排量
			String gasLabel = CommonData.LastConnectedDevice.GasLabel;//汽油标号
			gearbox = CommonData.LastConnectedDevice.Gearbox;//变速箱
			
			// An "orgin" extra on the launching Intent wins; otherwise the device value is used
			// only while the field is still empty, which on a fresh activity it always is.
			if(getIntent().getExtras()!=null && !TextUtils.isEmpty(getIntent().getExtras().getString("orgin"))){
				placeOfPro = getIntent().getExtras().getString("orgin");
			}else{
				if(TextUtils.isEmpty(placeOfPro)){
					placeOfPro = CommonData.LastConnectedDevice.PlaceOfPro;//产地
				}
			}
			// Model and factory come from the Intent only when "model" is non-empty; factory is
			// read along with it, so a missing "factory" extra yields null.
			if(getIntent().getExtras()!=null && !TextUtils.isEmpty(getIntent().getExtras().getString("model"))){
				model = getIntent().getExtras().getString("model");//车款
				factory = getIntent().getExtras().getString("factory");//车型厂商
			}else{
				model = CommonData.LastConnectedDevice.Model;//车款
				factory = CommonData.LastConnectedDevice.FactoryOfPro;//车型厂商
			}
			MaintainVehicleData item0 = new MaintainVehicleData();
			item0.setName("车牌号码");
			item0.setValue(lpno);
			listData.add(item0);
			MaintainVehicleData item1 = new MaintainVehicleData();
			item1.setName("品牌");
			item1.setValue(brand);
			listData.add(item1);
			MaintainVehicleData item2 = new MaintainVehicleData();
			item2.setName("车系");
			item2.setValue(cls);
			listData.add(item2);
			MaintainVehicleData item3 = new MaintainVehicleData();
			item3.setName("排量/变速箱");
			// For example emission "1.6" and gearbox "AT" display as "1.6L AT"; a null piece
			// appears as the text "null".
			item3.setValue(emission + "L "+gearbox);
			listData.add(item3);
			MaintainVehicleData item4 = new MaintainVehicleData();
			item4.setName("汽油标号");
			item4.setValue(gasLabel);
			listData.add(item4);
			MaintainVehicleData item5 = new MaintainVehicleData();
			item5.setName("产地");
			item5.setValue(placeOfPro);
			listData.add(item5);
			MaintainVehicleData item6 = new MaintainVehicleData();
			item6.setName("车款");
			item6.setValue(model);
			listData.add(item6);
			
			adapter.setData(listData);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the same seven rows after a sub screen returns, in three cases: no extras reverts
	 * model, factory and place to the device values; a place pick stores the new place and its
	 * model list and clears model and factory; a model pick takes model and factory and searches
	 * modelInfo for the gearbox.
	 */
	private void resetData(Intent intent, int requestCode) {
		try {
			if(listData==null){
				listData = new ArrayList<MaintainVehicleData>();
			}
			listData.clear();
			String lpno = CommonData.LastConnectedDevice.Lpno;//车牌号码
			String brand = CommonData.LastConnectedDevice.Brand;//品牌
			String cls = CommonData.LastConnectedDevice.Cls;//车系
			String emission = CommonData.LastConnectedDevice.Emission;//排量
			// The local gearBox is what the row shows; it starts from the device value and is
			// replaced only in the model branch.
			String gearBox = CommonData.LastConnectedDevice.Gearbox;//变速箱
			String gasLabel = CommonData.LastConnectedDevice.GasLabel;//汽油标号
			
			if(intent.getExtras()==null){
				model = CommonData.LastConnectedDevice.Model;//车款
				factory = CommonData.LastConnectedDevice.FactoryOfPro;//车型厂商
				placeOfPro = CommonData.LastConnectedDevice.PlaceOfPro;//产地
			}else if(requestCode == SELECT_SUB_TYPE_PLACE){
				modelInfo = intent.getExtras().getString("Info");
				placeOfPro = intent.getExtras().getString("orgin");
				// Clearing here means that after changing place, saveData refuses to send until a
				// model is picked again for that place.
				model = "";
				factory = "";
			}else if(requestCode == SELECT_SUB_TYPE_MODEL){
				model = intent.getExtras().getString("model");
				factory = intent.getExtras().getString("factory");
				try {
					// Each element is read as an object with "Model" and "Gearbox"; the first
					// whose trimmed Model equals the pick sets gearbox. With no match gearbox
					// keeps its old value; unparsable text throws JSONException, caught below, and
					// the rows are still rebuilt.
					JSONArray jArray = new JSONArray(modelInfo);
					for (int i = 0; i < jArray.length(); i++) {
						if(jArray.optJSONObject(i).optString("Model").trim().equals(model)){
							gearbox = jArray.optJSONObject(i).optString("Gearbox");
							// Setting both keeps the displayed row and the saved value in step.
							gearBox = gearbox;
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			MaintainVehicleData item0 = new MaintainVehicleData();
			item0.setName("车牌号码");
			item0.setValue(lpno);
			listData.add(item0);
			MaintainVehicleData item1 = new MaintainVehicleData();
			item1.setName("品牌");
			item1.setValue(brand);
			listData.add(item1);
			MaintainVehicleData item2 = new MaintainVehicleData();
			item2.setName("车系");
			item2.setValue(cls);
			listData.add(item2);
			MaintainVehicleData item3 = new MaintainVehicleData();
			item3.setName("排量/变速箱");
			item3.setValue(emission + "L "+gearBox);
			listData.add(item3);
			MaintainVehicleData item4 = new MaintainVehicleData();
			item4.setName("汽油标号");
			item4.setValue(gasLabel);
			listData.add(item4);
			MaintainVehicleData item5 = new MaintainVehicleData();
			item5.setName("产地");
			item5.setValue(placeOfPro);
			listData.add(item5);
			MaintainVehicleData item6 = new MaintainVehicleData();
			item6.setName("车款");
			item6.setValue(model);
			listData.add(item6);
			
			adapter.setData(listData);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick (any result but RESULT_OK) leaves rows and fields as they were.
		if(resultCode == RESULT_OK){
			resetData(data,requestCode);
		}
	}

	/**
	 * Place is checked before model; if either is empty an alert is shown and nothing is sent. The
	 * request is {UserId, Act:"M", Info:[{PlaceOfPro, FactoryOfPro, Model, Gearbox, ObdSn}]} under
	 * command "1058", answered through saveHandler.
	 */
	private void saveData() {
		try {
			if(TextUtils.isEmpty(placeOfPro)){
				GeneralUtil.showMyAlert(mContext, "温馨提示", "请选择产地");
			}else if(TextUtils.isEmpty(model)){
				GeneralUtil.showMyAlert(mContext, "温馨提示", "请选择车款");
			}else{
				JSONObject jsParams = new JSONObject();
				JSONObject jsInfoItem = new JSONObject();
				JSONArray jsInfo = new JSONArray();
				jsInfoItem.put("PlaceOfPro", placeOfPro);
				jsInfoItem.put("FactoryOfPro", factory);
				jsInfoItem.put("Model", model);
				jsInfoItem.put("Gearbox", gearbox);
				jsInfoItem.put("ObdSn", CommonData.LastConnectedDevice.ObdSn);
				jsInfo.put(jsInfoItem);
				jsParams.put("UserId", CommonData.getString(Vars.UserId.name()));
				jsParams.put("Act", "M");
				jsParams.put("Info", jsInfo);
				SocketUtil socketUtil = new SocketUtil();
				socketUtil.sendAndBack("1058", jsParams, saveHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Message what codes: 0 opens the waiting dialog, 1 carries the JSON reply in obj, 2 reports a
	 * network failure. Cases 1 and 2 close the waitDlg made in case 0, so they rely on a 0
	 * arriving first.
	 */
	private Handler saveHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (null != msg) {
				switch (msg.what) {
				case 0:
					waitDlg = new SocketWaitingDlg();
					waitDlg.showWaitDialog(mContext, "开始同步信息...", null);
					break;
				case 1:
					waitDlg.closeWaitDialog();
					try {
						JSONObject jsResult = (JSONObject) msg.obj;
						// On "0000" the in-memory device is updated before RightBarViewController
						// and updateLocalData read it, then the 1084 check starts; other codes are
						// turned into text by StateCode.getState.
						if(jsResult.opt("StateCode").equals("0000")){
							CommonData.LastConnectedDevice.PlaceOfPro = placeOfPro;
							CommonData.LastConnectedDevice.Model = model;
							CommonData.LastConnectedDevice.FactoryOfPro = factory;
							CommonData.LastConnectedDevice.Gearbox = gearbox;
							RightBarViewController.Instance.setParams(CommonData.LastConnectedDevice);
							updateLocalData();
							checkServiceMaintainConfig();
						}else{
							GeneralUtil.showMyAlert(mContext, "温馨提示",
									StateCode.getState(jsResult.optString("StateCode")));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					waitDlg.closeWaitDialog();
					GeneralUtil.showMyAlert(mContext, "温馨提示", "网络异常");
					break;
				default:
					break;
				}
			}
			return false;
		}
	});
	
	// Doubles single quotes so values can be embedded in a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Writes the four picked fields into the obd_device row whose id is the device's ObdDeviceId.
	 * The outcome is only logged, so a failed write does not stop checkServiceMaintainConfig from
	 * running afterwards.
	 */
	private void updateLocalData(){
		try {
			String deviceId = CommonData.LastConnectedDevice.ObdDeviceId;
			String updateCmd = String.format(UPDATE_OBD_DEVICE, escapeSql(placeOfPro), escapeSql(factory),
					escapeSql(model), escapeSql(gearbox), escapeSql(deviceId));
			boolean isUpdate = SqliteManager.getInstance().executeNoQuery(updateCmd);
			if (isUpdate) {
				Log.e("error","MaintainVehicleDataConfirm更新本地数据库成功");
			} else {
				Log.e("error","MaintainVehicleDataConfirm更新本地数据库失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends UserId and the device's ObdSn as "Sn" under command "1084"; the reply goes to
	 * checkServiceMaintainConfigHandler, which uses the same 0/1/2 codes.
	 */
	private void checkServiceMaintainConfig() {
		try {
			SocketUtil socketUtil = new SocketUtil();
			JSONObject jsParam = new JSONObject();
			String userId = CommonData.getString(Vars.UserId.name());
			String sn = CommonData.LastConnectedDevice.ObdSn;
			jsParam.put("UserId", userId);
			jsParam.put("Sn", sn);
			socketUtil.sendAndBack("1084", jsParam, checkServiceMaintainConfigHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private Handler checkServiceMaintainConfigHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (null != msg) {
				switch (msg.what) {
				case 0:
					waitDlg = new SocketWaitingDlg();
					waitDlg.showWaitDialog(mContext, "开始同步信息...", null);
					break;
				case 1:
					waitDlg.closeWaitDialog();
					try {
						JSONObject jsResult = (JSONObject) msg.obj;
						if (jsResult.opt("StateCode").equals("0000")) {
							String strType = jsResult.optString("Type");
							String strStatus = jsResult.optString("Status");
							// Status "0" keeps the user here with an alert. Otherwise Type is
							// cached for this Sn through MaintainType before navigating: Type "0"
							// opens MaintainMainActivity, adding hasOfficialData "1" only when
							// Status is "1" (so Type "0", Status "2" opens it without the extra);
							// any other Type opens MaintainOfficialActivity. The screen then
							// finishes.
							if(strStatus.equals("0")){
								GeneralUtil.showMyAlert(mContext, "温馨提示", "保存失败，请重新确认信息。");
							}else{
								MaintainType maintainType = new MaintainType();
								maintainType.Type = strType;
								maintainType.Sn = CommonData.LastConnectedDevice.ObdSn;
								maintainType.updateToLocal();
								maintainType.close();
								if(strType.equals("0")){
									Intent intent = new Intent(mContext, MaintainMainActivity.class);
									if(strStatus.equals("1")){
										intent.putExtra("hasOfficialData", "1");
									}
									startActivity(intent);
								}else{
									Intent intent = new Intent(mContext, MaintainOfficialActivity.class);
									startActivity(intent);
								}
								finish();
							}
						} else {
							// Unlike saveHandler, failures here use showAlertDialog, whose button
							// closes this screen.
							showAlertDialog(StateCode.getState(jsResult.optString("StateCode")));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					waitDlg.closeWaitDialog();
					showAlertDialog("网络异常");
					break;
				default:
					break;
				}
			}
			return false;
		}
	});
	
	/**
	 * Not cancelable, so the only way out is the 确定 button, which finishes the activity.
	 */
	private void showAlertDialog(String msg) {
		MyDialog dialog = new MyDialog(mContext);
		dialog.setCancelable(false);
		dialog.setTitle("温馨提示");
		dialog.setMessage(msg);
		dialog.setPositiveButton("确定",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layout_right:
			saveData();
			break;
		default:
			break;
		}
	}

	/**
	 * The Intent always carries the device's brand, cls, emission, gearbox and the current
	 * modelInfo, but only rows 5 and 6 start the sub screen; other rows do nothing. Row 6 needs a
	 * place first and passes it as "orgin" so models can be listed for it.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == maintainVehicleList) {
			Intent intent = new Intent(this,MaintainVehicleSubActivity.class);
			intent.putExtra("brand", CommonData.LastConnectedDevice.Brand);
			intent.putExtra("cls", CommonData.LastConnectedDevice.Cls);
			intent.putExtra("emission", CommonData.LastConnectedDevice.Emission);
			intent.putExtra("gearbox", CommonData.LastConnectedDevice.Gearbox);
			intent.putExtra("Info", modelInfo);
			if (position == 5) {
				intent.putExtra("type", "orgin");
				startActivityForResult(intent, SELECT_SUB_TYPE_PLACE);
			} else if (position == 6) {
				if(TextUtils.isEmpty(placeOfPro)){
					GeneralUtil.showMyAlert(mContext, "温馨提示", "请选择产地");
				}else{
					intent.putExtra("type", "model");
					intent.putExtra("orgin", placeOfPro);
					startActivityForResult(intent, SELECT_SUB_TYPE_MODEL);
				}
			}
		}
	}
	
}
