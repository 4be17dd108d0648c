/*
 * Runs a traffic-violation lookup for one car and then sends the user to a result screen, a retry
 * screen or a vehicle-edit screen. onCreate reads the car from the intent and starts either a city
 * query or a nationwide query. Each asks the server which interface to use, then either calls a
 * server-side query directly or passes script and params to QueryViolationFragment, whose scraped
 * pages are gathered in htmls and uploaded. Server calls run off the UI thread and post their
 * results back with runOnUiThread, where lastQueryParam, isCityQuery, cityId and report are read
 * and changed. Each interface attempt can write one report row to SQLite, opened by
 * onInterfaceStart and closed by onInterfaceFinish.
 */
package com.zendeza.ccbad.ownerpay.newly.query_violation;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.table.QueryViolationReport;
import com.zendeza.ccbad.ownerpay.BusinessType;
import com.zendeza.ccbad.ownerpay.VehiclesInfos;
import com.zendeza.ccbad.ownerpay.newly.BaseSingleFragmentActivity;
import com.zendeza.ccbad.ownerpay.newly.driver.QueryViolationDriver;
import com.zendeza.ccbad.ownerpay.newly.model.VehicleInfo;
import com.zendeza.ccbad.ownerpay.tp.OpTpResultActivity;
import com.zendeza.ccbad.ownerpay.tp.TpInformation;
import com.zendeza.ccbad.pi.lovecar.LoveCarDetaliActivity;
import com.zendeza.ccbad.server.cmd.SC1017GetViolationInfo;
import com.zendeza.ccbad.server.cmd.SC1149GetNationQueryViolationInterfaceInfo;
import com.zendeza.ccbad.server.cmd.SC1151GetCityQueryViolationInterfaceInfo;
import com.zendeza.ccbad.server.cmd.SC1152GetViolationCache;
import com.zendeza.ccbad.server.cmd.SC1153UploadResultHtml;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.StateCode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

/**
 * Shows one fragment at a time in the container, swapping the query fragment and the error
 * fragment by their tags.
 */
public class QueryViolationActivity extends BaseSingleFragmentActivity {
	/**
	 * Extra keys carry the fully qualified class name as a prefix, so they differ from keys other
	 * activities put in the same intent.
	 */
	public static final String KEY_QUERY_CITY_ID = QueryViolationActivity.class.getName() + "_KEY_QUERY_CITY";
	public static final String KEY_QUERY_CITY_NAME = QueryViolationActivity.class.getName() + "_KEY_QUERY_CITY_NAME";
	public static final String KEY_VEHICLES_INFO = QueryViolationActivity.class.getName() + "_KEY_VEHICLES_INFO";

	private final static String TAG_FRAGMENT_QUERY_VIOLATION = QueryViolationActivity.class.getName()
			+ "_TAG_FRAGMENT_QUERY_VIOLATION";
	private final static String TAG_FRAGMENT_ERROR = QueryViolationActivity.class.getName() + "_TAG_FRAGMENT_ERROR";

	public final static int REQUEST_CODE_SELECT_CITY = 1000;

	/**
	 * These codes go into ErrorFragment arguments and come back in its button callbacks, though
	 * the callbacks here do not read them.
	 */
	public final static int ERROR_CODE_TIME_OUT = 1000;
	public final static int ERROR_CODE_VEHICLE_INFORMATION_ERROR = 1001;
	public final static int ERROR_CODE_FAIED = 1002; // 查询失败
	public final static int ERROR_CODE_SUCCEED_NO_DATA = 1003; // 查询成功，但是没数据
	public static final String KEY_VIOLATION_CITYS = "CitysTpsInfos";
	private final static String QUERY_NOTE = "正在查询...";

	/**
	 * A single worker runs city lookups and cache fetches one after another. Nationwide lookups,
	 * old-interface queries and HTML uploads start their own threads instead.
	 */
	private ExecutorService threadPool = Executors.newSingleThreadExecutor();
	private String cityId; // 选择的查询城市ID
	private String cityName;
	private VehiclesInfos vInfos; // 爱车信息
	/**
	 * Never null, because clearing replaces it with a new empty instance. Its interfaceId goes to
	 * the server as the previous interface and is an empty string on the first query.
	 */
	private QueryParam lastQueryParam = new QueryParam(); // 最后一次的查询参数
	/**
	 * Cleared at the start of every query and filled page by page in uploadTpResult. The whole
	 * list is uploaded in one call.
	 */
	private List<String> htmls = new ArrayList<String>(); // 保存查询过程中所有的html，方便存储到服务器
	/**
	 * Retry and rerun paths read this to choose between startCityQuery and startNationQuery.
	 */
	private boolean isCityQuery = false; // 判断是否为选择地区查询
	/**
	 * Read once when the activity is built. If it is empty, the nationwide query sends the user to
	 * the main screen instead of querying.
	 */
	private final String userId = CommonData.getString("UserId");
	/**
	 * Non-null only between onInterfaceStart and the next onInterfaceFinish, which always sets it
	 * back to null.
	 */
	private QueryViolationReport report;
	/**
	 * Lets repeated start calls show a single loading dialog until sendOperationMsgEnd resets the
	 * flag.
	 */
	private AtomicBoolean isLoadingShowed = new AtomicBoolean(false); // 阻塞等待框已经显示

	@Override
	protected int onCreateFragmentContainerId() {
		return R.id.lnlyFragmentContainer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE | LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_fragment_single_fragment_common);
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			cannotQuery("参数错误"); // 参数错误
			return;
		}
		// When this gives null, the activity shows a toast and closes without querying.
		vInfos = GsonTool.fromJson(bundle.getString(KEY_VEHICLES_INFO), VehiclesInfos.class);
		if (vInfos == null) {
			cannotQuery("参数错误"); // 参数错误
			return;
		}
		setMiddleTitle(vInfos.LicensePlateNo);
		setLineVisibility(View.GONE);
		// 如果有传递城市ID过来，那就直接启动城市的查询，否则启动全国查询
		cityId = bundle.getString(KEY_QUERY_CITY_ID);
		cityName = bundle.getString(KEY_QUERY_CITY_NAME);
		// A city query needs both id and name. If either is empty, the nationwide query runs even
		// when the other was passed.
		if (!TextUtils.isEmpty(cityId) && !TextUtils.isEmpty(cityName)) {
			startCityQuery(cityId, false);
		} else {
			startNationQuery(false);
		}
	}

	/** 接口开始 **/
	private void onInterfaceStart(String vehicleInfoId, String interfaceId) {
		// A report is created only when both ids are non-empty, otherwise any earlier report is
		// left as it is. Status starts at "1", the same value onInterfaceFinish writes for a
		// failure.
		if (!TextUtils.isEmpty(vehicleInfoId) && !TextUtils.isEmpty(interfaceId)) {
			report = new QueryViolationReport();
			report.BeginTime = DateUtil.getDate_yyyyMMddHHmmss(new Date());
			report.VehicleInfoId = vehicleInfoId;
			report.InterfaceId = interfaceId;
			report.Status = "1";
		}
	}

	/** 接口结束 **/
	private void onInterfaceFinish(String interfaceId, boolean succeed) {
		onInterfaceFinish(interfaceId, succeed, false);
	}

	/** 接口结束 **/
	private void onInterfaceFinish(String interfaceId, boolean succeed, boolean isIncorrectVehicle) {
		// A row is written only when the network is up, a report is open and its interface
		// matches, ignoring case. Because the report is then cleared, a second finish for the same
		// interface writes nothing.
		if (GeneralUtil.isNetworkAvailable() && report != null && !TextUtils.isEmpty(interfaceId)
				&& report.InterfaceId.equalsIgnoreCase(interfaceId)) {
			report.UserId = userId;
			report.EndTime = DateUtil.getDate_yyyyMMddHHmmss(new Date());
			// Incorrect vehicle ("2") takes priority over success ("0"); anything else is written
			// as "1".
			if (isIncorrectVehicle) {
				report.Status = "2";
			} else if (succeed) {
				report.Status = "0";
			} else {
				report.Status = "1";
			}
			try {
				// Insert-or-replace into the "Business" database. A false result or an exception
				// is only logged and does not stop the query flow.
				boolean result = SqliteManager.getInstance().executeNoQuery(report.getInsertOrReplaceCmd(),
						"Business");
				Log.e("wlf", "报告 写报告,Status:" + report.Status + ",result:" + result);
				if (!result) {
					Log.e("error", "增加违章查询报告出错");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("error", "增加违章查询报告出错，e:" + e.getMessage());
			}
		}
		report = null;
	}

	/** 启动全国查询 **/
	private void startNationQuery(boolean isUseLastParam) {
		// With no user id, the user gets an alert and is sent to the main screen, and no query
		// starts.
		if (TextUtils.isEmpty(userId)) {
			GeneralUtil.showMyAlert(context, "提示", "请登录！");
			GeneralUtil.startMainActivity(context);
		} else {
			// Shows loading, makes sure the query fragment is in place, empties the page buffer
			// and switches to nationwide mode before any lookup.
			sendOperationMsgStart(QUERY_NOTE);
			showNewQueryViolationFragment();
			htmls.clear();
			isCityQuery = false;
			// Reruns the last interface, for example after vehicle details are edited.
			// onInterfaceStart is not called here, so no report is opened for this run.
			if (isUseLastParam && lastQueryParam != null) {
				Log.e("wlf", "startNationQuery 旧查询参数");
				if (lastQueryParam.isInternalInterface) { // 走旧接口
					startOldQuery(userId, vInfos, lastQueryParam);
				} else { // 走新接口
					startNewQueryInQueryViolationFragment(lastQueryParam);
				}
			} else {
				Log.e("wlf", "startNationQuery 向服务器请求查询参数,lastInterface:" + lastQueryParam.interfaceId);
				// The interface lookup runs on a new thread, and its result is handled on the UI
				// thread, where the shared fields are changed.
				new Thread(new Runnable() {
					public void run() {
						try {
							final SC1149GetNationQueryViolationInterfaceInfo.SC1149Result result = new SC1149GetNationQueryViolationInterfaceInfo()
									.exec(userId, vInfos.VehicleInfoId, lastQueryParam.interfaceId);
							runOnUiThread(new Runnable() {
								public void run() {
									try {
										if (result != null && StateCode.isSuccess(result.StateCode)) {
											// For this lookup, 0 means use the returned interface,
											// 1 means a city must be chosen, 2 means load the
											// cached result, and any other value fails. The city
											// lookup gives 1 and 2 different meanings.
											switch (result.getChangeInterface()) {
											case 0: // 切换接口
												onInterfaceStart(vInfos.VehicleInfoId, result.InterfaceId);
												QueryParam curQueryParam = new QueryParam();
												curQueryParam.interfaceId = result.InterfaceId;
												curQueryParam.htmlExecution = result.Execution;
												curQueryParam.params = result.Params;
												if (result.isInternalInterface()) {
													curQueryParam.isInternalInterface = true;
													startOldQuery(userId, vInfos, curQueryParam);
												} else {
													curQueryParam.isInternalInterface = false;
													startNewQueryInQueryViolationFragment(curQueryParam);
												}
												break;
											case 1:// 切换城市查询
												queryFaid("请选择城市查询");
												clearLastQueryParam();
												break;
											case 2: // 调取缓存
												getCacheViolationResult();
												break;
											default: // 未知错误
												Log.e("wlf", "SC1149Result");
												queryFaid();
												break;
											}
										} else {
											Log.e("wlf", "SC1149Result 2");
											queryFaid();
										}
									} catch (Exception e) {
										e.printStackTrace();
										Log.e("error", "违章查询出现异常：" + e.getMessage(), e);
										queryFaid();
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("error", "违章查询出现异常：" + e.getMessage(), e);
							runOnUiThread(new Runnable() {
								public void run() {
									cannotQuery("查询出现异常");
								}
							});
						}
					}
				}).start();
			}
		}
	}

	/** 启动城市查询 **/
	private void startCityQuery(final String cityId, boolean isUseLastParam) {
		Log.e("wlf", "startCityQuery cityId:" + cityId + ",lastInterface:" + lastQueryParam.interfaceId);
		// queryFaid runs before isCityQuery is set, so the retry button on this screen follows the
		// previous mode.
		if (TextUtils.isEmpty(cityId)) {
			queryFaid("很抱歉暂时不支持您选的城市查询");
		} else {
			sendOperationMsgStart(QUERY_NOTE);
			showNewQueryViolationFragment();
			htmls.clear();
			isCityQuery = true;
			if (isUseLastParam && lastQueryParam != null) {
				Log.e("wlf", "startCityQuery 旧查询参数");
				if (lastQueryParam.isInternalInterface) {
					// 走旧接口
					startOldQuery(userId, vInfos, lastQueryParam);
				} else {
					// 走新接口
					startNewQueryInQueryViolationFragment(lastQueryParam);
				}
			} else {
				Log.e("wlf", "startCityQuery 向服务器请求查询参数");
				// Queued on the single worker, so it waits behind any pending cache fetch.
				threadPool.execute(new Runnable() {
					public void run() {
						try {
							final SC1151GetCityQueryViolationInterfaceInfo.SC1151Result result = new SC1151GetCityQueryViolationInterfaceInfo()
									.exec(userId, vInfos.VehicleInfoId, lastQueryParam.interfaceId, cityId);
							runOnUiThread(new Runnable() {
								public void run() {
									try {
										if (result != null && StateCode.isSuccess(result.StateCode)) {
											// For this lookup, 0 means use the returned interface,
											// 1 means load the cache, 2 shows a network message
											// and resets the last params, and any other value
											// closes the activity.
											switch (result.getChangeInterface()) {
											case 0: // 切换接口
												onInterfaceStart(vInfos.VehicleInfoId, result.InterfaceId);
												QueryParam curQueryParam = new QueryParam();
												curQueryParam.interfaceId = result.InterfaceId;
												curQueryParam.htmlExecution = result.Execution;
												curQueryParam.params = result.Params;
												if (result.isInternalInterface()) {
													curQueryParam.isInternalInterface = true;
													startOldQuery(userId, vInfos, curQueryParam);
												} else {
													curQueryParam.isInternalInterface = false;
													startNewQueryInQueryViolationFragment(curQueryParam);
												}
												break;
											case 1:// 调取缓存
												getCacheViolationResult();
												break;
											case 2:// 无网络
												queryFaid("请保持网络通畅");
												clearLastQueryParam();
												break;
											default: // 不支持此车辆查询
												cannotQuery("很抱歉暂时不支持您的车辆查询");
												break;
											}
										} else {
											Log.e("wlf", "SC1151Result");
											queryFaid();
										}
									} catch (Exception e) {
										e.printStackTrace();
										Log.e("error", "违章查询出现异常：" + e.getMessage(), e);
										queryFaid();
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("error", "违章查询出现异常：" + e.getMessage(), e);
							runOnUiThread(new Runnable() {
								public void run() {
									queryFaid(); // 查询失败
								}
							});
						}
					}
				});
			}
		}
	}

	/** 不能查询，结束违章查询页 **/
	private void cannotQuery(String text) {
		// Hides loading and shows the message. finish() then ends the page, so no retry is
		// offered.
		sendOperationMsgEnd();
		showToast(text);
		finish();
	}

	/** 查询失败 **/
	private void queryFaid() {
		queryFaid(null);
	}

	/** 查询失败 **/
	private void queryFaid(String info) {
		// Closes the report for the last interface as a failure, then offers city selection and
		// retry.
		sendOperationMsgEnd();
		onInterfaceFinish(lastQueryParam.interfaceId, false);
		showSelectCityFragment(info);
	}

	/** 调取缓存查询失败 **/
	private void queryCacheFail(String info) {
		sendOperationMsgEnd();
		// Only the retry button is shown. Retrying clears the last params, so the server gets no
		// previous interface id.
		showErrorFragment(R.drawable.ic_warning, "查询失败", info, null, "重试", ERROR_CODE_FAIED,
				new ErrorFragment.OnBtnClickLisener() {
					public void onErrorFragmentBtn1Click(int errorCode) {
					}

					public void onErrorFragmentBtn2Click(int errorCode) {
						clearLastQueryParam();
						if (isCityQuery) {
							startCityQuery(cityId, false);
						} else {
							startNationQuery(false);
						}
					}
				});
	}

	/** 车辆信息不正确 **/
	private void incorrectVehicleInformation() {
		sendOperationMsgEnd();
		// Only the first button, which opens vehicle editing, is given a label.
		showErrorFragment(R.drawable.ic_warning, "车辆信息不正确", "请核对车辆信息后重试", "修改车辆信息", null,
				ERROR_CODE_VEHICLE_INFORMATION_ERROR, new ErrorFragment.OnBtnClickLisener() {
					public void onErrorFragmentBtn1Click(int errorCode) {
						resetVehicleInformation();
					}

					public void onErrorFragmentBtn2Click(int errorCode) {
					}
				});
		// Written with isIncorrectVehicle set, so the report status becomes "2".
		onInterfaceFinish(lastQueryParam.interfaceId, true, true);
	}

	/*** 跳转到爱车信息页面，让重新修改车辆信息 ***/
	private void resetVehicleInformation() {
		// Clears the stored "detailArray" before opening the edit page. The request code is the
		// ordinal of QueryTp, which onActivityResult matches to rerun the query.
		JSONArray detailsArrayNull = new JSONArray();
		CommonData.putJSONArray("detailArray", detailsArrayNull);
		BusinessType mBusiness = BusinessType.Unknown;
		Intent mIntent = new Intent(this, LoveCarDetaliActivity.class);
		mIntent.putExtra("FromOpCarActiviy", LoveCarDetaliActivity.TP);
		mBusiness = BusinessType.QueryTp;
		if (vInfos != null) {
			mIntent.putExtra(VehiclesInfos.class.getName(), vInfos.deSerialize());
		}
		if (mIntent != null) {
			startActivityForResult(mIntent, mBusiness.ordinal());
		}
	}

	/** 查询成功 **/
	private void querySucceed(ArrayList<ArrayList<TpInformation>> citysTpsInfos) {
		sendOperationMsgEnd();
		// A non-empty result is passed as JSON to the result activity and this page closes. An
		// empty result shows the no-violation screen, with a city-select button only in city mode.
		if (citysTpsInfos != null && citysTpsInfos.size() > 0) {
			Intent intent = new Intent(context, OpTpResultActivity.class);
			intent.putExtra(KEY_VIOLATION_CITYS, GsonTool.toJson(citysTpsInfos));
			if (!TextUtils.isEmpty(cityName)) {
				intent.putExtra(OpTpResultActivity.KEY_CITYNAME, cityName);
			}
			if (vInfos != null) {
				intent.putExtra(VehiclesInfos.class.getName(), vInfos.deSerialize());
			}
			startActivity(intent);
			finish();
		} else {
			String textBtn1 = isCityQuery ? "选择查询地" : null;
			showErrorFragment(R.drawable.ic_succeed_nodata, "恭喜你！",
					"未查到您爱车的违章记录！\n请继续保持良好的行车习惯。", textBtn1, null, ERROR_CODE_SUCCEED_NO_DATA,
					new ErrorFragment.OnBtnClickLisener() {
						public void onErrorFragmentBtn1Click(int errorCode) {
							getCityViolationAddress();
						}

						public void onErrorFragmentBtn2Click(int errorCode) {
						}
					});
		}
	}

	/**
	 * The next server lookup then sends an empty previous-interface id.
	 */
	private void clearLastQueryParam() {
		lastQueryParam = new QueryParam();
	}

	/** 显示重新选择城市查询结果 **/
	private void showSelectCityFragment(String text) {
		String button2Text = "重试";
		// Retry is hidden in city mode when there is no city id, because retry would call
		// startCityQuery with that empty id.
		if (isCityQuery && TextUtils.isEmpty(cityId)) {
			button2Text = null;
		}
		showErrorFragment(R.drawable.ic_warning, "查询失败", text, "选择查询地", button2Text, ERROR_CODE_FAIED,
				new ErrorFragment.OnBtnClickLisener() {
					public void onErrorFragmentBtn1Click(int errorCode) {
						getCityViolationAddress();
					}

					public void onErrorFragmentBtn2Click(int errorCode) {
						clearLastQueryParam();
						if (isCityQuery) {
							startCityQuery(cityId, false);
						} else {
							startNationQuery(false);
						}
					}
				});
	}

	private void showErrorFragment(int imgResId, String title, String subtitle, String btnText1, String btnText2,
			int errorCode, ErrorFragment.OnBtnClickLisener onBtnClickLisener) {
		// Reuses the tagged fragment if there is one. The listener is replaced in both branches,
		// so the latest callbacks handle the buttons.
		ErrorFragment errorFragment = (ErrorFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_ERROR);
		if (errorFragment == null) {
			errorFragment = new ErrorFragment(); // 创建Fragment对象
		}
		errorFragment.setOnBtnClickLisener(onBtnClickLisener);
		// A fragment not yet added gets its content through arguments. One already on screen is
		// refreshed in place with updateData.
		if (!errorFragment.isAdded()) {
			Bundle args = new Bundle();
			args.putInt(ErrorFragment.KEY_IMG_ID, imgResId);
			args.putString(ErrorFragment.KEY_TITLE, title);
			args.putString(ErrorFragment.KEY_SUBTITLE, subtitle);
			args.putString(ErrorFragment.KEY_BTN1_TEXT, btnText1);
			args.putString(ErrorFragment.KEY_BTN2_TEXT, btnText2);
			args.putInt(ErrorFragment.KEY_ERRORC_CODE, errorCode);
			errorFragment.setArguments(args);

			// 生命周期控制导致生命周期在onSaveInstanceState方法调用完之后完成，所以FragmentManager要调用这种方法替换
			if (!isFinishing()) {
				getSupportFragmentManager().beginTransaction()
						.replace(getFragmentContainerId(), errorFragment, TAG_FRAGMENT_ERROR).commitAllowingStateLoss();
			}
		} else {
			errorFragment.updateData(imgResId, title, subtitle, btnText1, btnText2, errorCode);
		}
	}

	/**
	 * 选择查询地点<br>
	 **/
	private void getCityViolationAddress() {
		// Hides loading before opening the city picker, whose result arrives with
		// REQUEST_CODE_SELECT_CITY.
		sendOperationMsgEnd();

		Intent intent = new Intent(this, SelectQueryCityActivity.class);
		startActivityForResult(intent, REQUEST_CODE_SELECT_CITY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_SELECT_CITY) { // 选择城市查询
			// A picked city replaces cityId and cityName and starts a fresh city lookup. A cancel
			// only hides loading.
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						cityId = bundle.getString(SelectQueryCityActivity.SELECT_CITY_ID_KEY); // 选择的城市ID
						cityName = bundle.getString(SelectQueryCityActivity.SELECT_CITY_NAME_KEY); // 选择的城市Name
						// 根据城市ID去查询一次
						clearLastQueryParam(); // 清空上次的查询参数
						startCityQuery(cityId, false);
					}
				}
			} else {
				sendOperationMsgEnd();
			}
		} else if (requestCode == BusinessType.QueryTp.ordinal()) {
			if (data != null && data.getExtras() != null) {
				// 获取爱车信息
				String info = data.getExtras().getString(VehiclesInfos.class.getName());
				if (info != null) {
					VehiclesInfos vInfos = new VehiclesInfos();
					vInfos.serialize(info);
					this.vInfos = vInfos;
					Intent intent = new Intent(QueryViolationCarInfoActivity.INTENT_ACTION_UPDATE_VEHICLES);
					sendBroadcast(intent);
					// 重新查询
					if (isCityQuery) {
						startCityQuery(cityId, true);
					} else {
						startNationQuery(true);
					}
				}
			}
		}
	}

	/** 获取全国缓存查询结果 **/
	private void getCacheViolationResult() {
		// A failed or empty-state reply shows the cache-failure screen. An exception shows the
		// general failure screen instead.
		threadPool.execute(new Runnable() {
			public void run() {
				try {
					final SC1152GetViolationCache.SC1152Result result = new SC1152GetViolationCache().exec(userId,
							vInfos.LicensePlateNo);
					runOnUiThread(new Runnable() {
						public void run() {
							if (result != null && StateCode.isSuccess(result.StateCode)) {
								querySucceed(result.CitysTpsInfos);
							} else {
								Log.e("wlf", "SC1152Result");
								queryCacheFail(null);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error", "违章查询出现异常：" + e.getMessage(), e);
					runOnUiThread(new Runnable() {
						public void run() {
							queryFaid();
						}
					});
				}
			}
		});
	}

	private void showNewQueryViolationFragment() {
		QueryViolationFragment queryViolationFragment = (QueryViolationFragment) getSupportFragmentManager()
				.findFragmentByTag(TAG_FRAGMENT_QUERY_VIOLATION); // 创建Fragment对象
		if (queryViolationFragment == null) {
			queryViolationFragment = new QueryViolationFragment();
		}
		// Replaces the container only when the fragment is not already shown, so an ongoing query
		// view is kept.
		if (!queryViolationFragment.isAdded() && !isFinishing()) {
			// 生命周期控制导致生命周期在onSaveInstanceState方法调用完之后完成，所以FragmentManager要调用这种方法替换
			getSupportFragmentManager().beginTransaction()
					.replace(getFragmentContainerId(), queryViolationFragment, TAG_FRAGMENT_QUERY_VIOLATION)
					.commitAllowingStateLoss();
		}
	}

	/** 启动新接口查询 **/
	private void startNewQueryInQueryViolationFragment(QueryParam queryParam) {
		// Stored as the last params so that reruns, reports and failures refer to this interface.
		lastQueryParam = queryParam;
		lastQueryParam.isInternalInterface = false;
		// Copies the car fields the fragment's driver needs from the activity's VehiclesInfos.
		VehicleInfo vehicleInfo = new VehicleInfo();
		vehicleInfo.LpNo = vInfos.LicensePlateNo;
		vehicleInfo.EngineNo = vInfos.EngineNo;
		vehicleInfo.FrameNo = vInfos.FrameNo;
		vehicleInfo.VehicleType = vInfos.VehicleType;

		QueryViolationFragment queryViolationFragment = (QueryViolationFragment) getSupportFragmentManager()
				.findFragmentByTag(TAG_FRAGMENT_QUERY_VIOLATION); // 创建Fragment对象
		if (queryViolationFragment == null) {
			queryViolationFragment = new QueryViolationFragment();
		}
		// The listener is set whether or not the fragment is already added, so each new query gets
		// fresh callbacks.
		queryViolationFragment.setQueryViolationListener(new QueryViolationDriver.QueryViolationListener() {

			@Override
			public void onCompletion(int status, String msg, String interfaceId) {
				// Status 0 only logs; the data arrives through uploadTpResult. Status 3003 takes
				// no further action here. Most other statuses move on to the next interface.
				switch (status) {
				case -5: // 查询超时
					Log.e("wlf", "onCompletion 查询失败！查询超时");
					startNextQuery(interfaceId);
					break;
				case 0: // 查询成功
					Log.e("wlf", "查询成功，完成了接口：" + interfaceId + "的数据抓取");
					break;
				case 3001: // 网络错误
					Log.e("wlf", "onCompletion 查询失败！网络错误");
					startNextQuery(interfaceId);
					break;
				case 3002: // 其他错误，继续下一个接口查询
					Log.e("wlf", "onCompletion 查询失败！" + msg);
					startNextQuery(interfaceId);
					break;
				case 3003: // 验证码错误，不用继续下一个接口查询了
					Log.e("wlf", "onCompletion 查询失败！验证码错误");
					break;
				case 3004: // 车辆信息不正确，不用继续下一个接口查询了
					Log.e("wlf", "onCompletion 查询失败！车辆信息不正确");
					incorrectVehicleInformation();
					break;
				default:
					Log.e("wlf", "onCompletion 查询失败！继续下一个接口查询。status：" + status + ",msg:" + msg);
					startNextQuery(interfaceId);
					break;
				}
			}

			public void uploadTpResult(String data, String currPgae, String totalPage, final String interfaceId) {
				// Page numbers come as strings. Pages past the total are not kept, but they still
				// count toward the end check.
				int cPgae = NumberUtil.toInt(currPgae);
				int tPage = NumberUtil.toInt(totalPage);
				if (cPgae <= tPage) { // 只存储需要的页数
					htmls.add(data);
				}
				final String text = "接口：" + interfaceId + "抓取到的第：" + currPgae + "页数据：" + data;
				Log.e("wlf", text);
				// Example with a total of 3: pages 1, 2 and 3 arrive, size becomes 3 and the
				// current page equals 3, so the upload runs. If pages 1, 2 and 2 arrive, size
				// reaches 3 on page 2, so the query fails.
				if (htmls.size() >= tPage || cPgae >= tPage) { // 抓取完所有页数据后再执行
					if (cPgae == tPage) { // 最后一页
						if (htmls.size() == tPage) { // 抓取到所有页数据上传
							// 把所有页HTML传到服务器
							new Thread(new Runnable() {
								public void run() {
									try {
										Log.e("wlf", "1153接口，共需要上传：" + htmls.size() + "页");
										final SC1153UploadResultHtml.SC1153Result result = new SC1153UploadResultHtml()
												.exec(userId, vInfos.VehicleInfoId, interfaceId, htmls);
										runOnUiThread(new Runnable() {
											public void run() {
												if (result != null) {
													if (StateCode.isSuccess(result.StateCode)) {
														// Status 0 shows results, 2 marks the vehicle as
														// incorrect, and 1 or any other value tries the next
														// interface. State code 3311 shows its state text on
														// the failure screen.
														switch (result.getStatus()) {
														case 0: // 查询成功
															querySucceed(result.CitysTpsInfos);
															Log.e("wlf", "SC1153Result onQueryStop");
															// querySucceed may call finish(), but the method
															// keeps running, so the success report is still
															// written.
															onInterfaceFinish(lastQueryParam.interfaceId, true);
															break;
														case 1: // 查询失败
															startNextQuery(interfaceId);
															break;
														case 2: // 车辆信息不正确
															incorrectVehicleInformation();
															break;
														default: // 查询失败
															Log.e("wlf", "SC1153Result");
															startNextQuery(interfaceId);
															break;
														}
													} else if ("3311".equals(result.StateCode)) {
														queryFaid(StateCode.getState(result.StateCode));
													} else {
														startNextQuery(interfaceId);// 查询失败
													}
												} else { // 查询失败
													startNextQuery(interfaceId);
												}
											}
										});
									} catch (Exception e) {
										e.printStackTrace();
										Log.e("error", "违章查询出现异常：" + e.getMessage(), e);
										runOnUiThread(new Runnable() {
											public void run() {
												queryFaid(); // 查询失败
											}
										});
									}
								}
							}).start();
						} else { // 查询失败
							Log.e("wlf", "SC1153Result 3");
							queryFaid();
						}
					} else { // 查询失败
						Log.e("wlf", "SC1153Result 4");
						queryFaid();
					}
				}
			}

			// The fragment switches loading on and off. An empty message falls back to the default
			// query note.
			public void onSwitchLoading(String msg, boolean isShow) {
				if (isShow) {
					String s = TextUtils.isEmpty(msg) ? QUERY_NOTE : msg;
					sendOperationMsgStart(s);
				} else {
					sendOperationMsgEnd();
				}
			}
		});
		// A new fragment reads its query from arguments when it is attached. One already added
		// runs the query at once.
		if (!queryViolationFragment.isAdded()) {
			Bundle args = new Bundle();
			args.putString(QueryViolationFragment.KEY_INTERFACEID, queryParam.interfaceId);
			args.putString(QueryViolationFragment.KEY_HTMLFILE, queryParam.htmlExecution);
			args.putString(QueryViolationFragment.KEY_VEHICLEINFO, GsonTool.toJson(vehicleInfo, VehicleInfo.class));
			args.putString(QueryViolationFragment.KEY_PARAM, queryParam.params);
			queryViolationFragment.setArguments(args);

			// 生命周期控制导致生命周期在onSaveInstanceState方法调用完之后完成，所以FragmentManager要调用这种方法替换
			if (!isFinishing()) {
				getSupportFragmentManager().beginTransaction()
						.replace(getFragmentContainerId(), queryViolationFragment, TAG_FRAGMENT_QUERY_VIOLATION)
						.commitAllowingStateLoss();
			}
		} else {
			queryViolationFragment.query(queryParam.interfaceId, queryParam.htmlExecution, vehicleInfo, queryParam.params);
		}
	}

	/** 切换接口查询 **/
	private void startNextQuery(String failedInterfaceId) {
		// Closes the failed interface's report as a failure. lastQueryParam is not cleared, so its
		// interface id goes to the server as the previous one.
		onInterfaceFinish(failedInterfaceId, false);
		if (isCityQuery) {
			startCityQuery(cityId, false);
		} else {
			startNationQuery(false);
		}
	}

	/** 启动旧接口查询流程 **/
	private void startOldQuery(final String userId, final VehiclesInfos vInfos, QueryParam queryParam) {
		// Stores the param, then sends the car's fields to the server-side query on a new thread.
		lastQueryParam = queryParam;
		new Thread(new Runnable() {
			public void run() {
				try {
					final SC1017GetViolationInfo.SC1017Result result = new SC1017GetViolationInfo().exec(userId,
							vInfos.VehicleInfoId, vInfos.LicensePlateNo, vInfos.VehicleType, vInfos.EngineNo,
							vInfos.FrameNo);
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								if (result != null && StateCode.isSuccess(result.StateCode)) {
									querySucceed(result.CitysTpsInfos);
									Log.e("wlf", "SC1017Result onQueryStop");
									onInterfaceFinish(lastQueryParam.interfaceId, true);
								} else if ("5017".equals(result.StateCode) || "5040".equals(result.StateCode)) {
									incorrectVehicleInformation();
								} else { // 查询失败
									queryFaid();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Log.e("error", "违章查询出现异常：" + e.getMessage(), e);
								queryFaid(); // 查询失败
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error", "违章查询出现异常：" + e.getMessage(), e);
					runOnUiThread(new Runnable() {
						public void run() {
							cannotQuery("查询出现异常");
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 保存开始查询时的参数<br>
	 * interfaceId：当前查询接口 <br>
	 * htmlExecution：接口返回的执行内容 <br>
	 * params：当前查询参数<br>
	 * isInternalInterface：是否走旧接口查询
	 ***/
	private class QueryParam {
		/**
		 * Empty-string defaults keep interfaceId non-null for logging and for the lookup calls.
		 */
		String interfaceId = "";
		String htmlExecution = "";
		String params = "";
		boolean isInternalInterface = false;
	}

	@Override
	protected void sendOperationMsgStart(String note) {
		// Only the first call while the flag is false shows the dialog. Its click handler behaves
		// like the top-left back button.
		if (!isLoadingShowed.get()) {
			super.sendOperationMsgStart(note, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onTopLeftClick();
				}
			});
			isLoadingShowed.set(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown stops new tasks but lets queued ones finish. Threads started separately are not
		// affected.
		if (threadPool != null) {
			threadPool.shutdown();
		}
	}

	@Override
	protected void sendOperationMsgEnd() {
		// Resets the flag so the next start call shows the dialog again.
		super.sendOperationMsgEnd();
		isLoadingShowed.set(false);
	}
	

}
