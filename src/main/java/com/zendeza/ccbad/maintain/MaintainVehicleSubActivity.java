/*
 * Lets the user pick a place of production or a vehicle model from a filtered list, then hands the
 * choice back to the caller through setResult. onCreate builds the views and calls initData, which
 * reads brand, class, type, emission and gearbox from the intent extras. If no cached JSON array
 * arrives under the Info extra, it sends request "1059" through SocketUtil, and mHandler later
 * passes the reply to refreshData; otherwise refreshData parses the cached array at once.
 * refreshData filters the rows into listData, and onItemClick reads the tapped position back out
 * of it.
 */
package com.zendeza.ccbad.maintain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.bt.CarModelListAdapter;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaintainVehicleSubActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Values of the "type" extra that choose which list is built. TYPR_MODEL also names the result
     * extra for the chosen model. TYPE_ORGIN names both the origin result extra and the origin
     * extra read in model mode.
     */
    public static final String TYPR_MODEL = "model";
    public static final String TYPE_ORGIN = "orgin";
    /**
     * Extra key carrying the raw JSON array of vehicle rows, both into this screen and back out
     * with the result; a launch that receives it skips the network request.
     */
    public static final String MODEL_INFO = "Info";
    private LinearLayout lnlyBack;
    private RelativeLayout lnlyAdd;
    private TextView tvTitle;
    private ListView listBtCarModel;
    private CarModelListAdapter adapter;

    /**
     * Labels shown in the list. In model mode listFactoryData is filled in step with it, so both
     * share indices, which onItemClick relies on. In origin mode listFactoryData stays empty.
     */
    private List<String> listData;
    private List<String> listFactoryData;
    private SlidingFinishLayout slidingFinishLayout;

    /**
     * Set once from the "type" extra; a value matching neither mode makes refreshData add nothing,
     * so the list stays empty.
     */
    private String currentType = "";
    private Context mContext = this;
    private SocketWaitingDlg waitDlg = new SocketWaitingDlg();

    /**
     * Filters copied from the intent: strGearbox drives equalsGearbox, strOrgin is read only in
     * model mode, and modelInfo holds the JSON array text, whether cached or fetched.
     */
    private String strEmission = "";
    private String strGearbox = "";
    private String strOrgin = "";
    private String modelInfo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_btcarmodel);
        // initView has to run first because initData writes the title and may call refreshData,
        // which uses the adapter created there.
        initView();
        initData();
    }

    private void initView()
    {
        lnlyBack = (LinearLayout) findViewById(R.id.lnlyBack);
        lnlyBack.setOnClickListener(this);

        lnlyAdd = (RelativeLayout) findViewById(R.id.lnlyAdd);
        // INVISIBLE keeps the add control's space in the layout while hiding it.
        lnlyAdd.setVisibility(View.INVISIBLE);

        tvTitle = (TextView) findViewById(R.id.tvTitle);

        listBtCarModel = (ListView) findViewById(R.id.listBtCarModel);
        // Starts with no data; refreshData later hands listData to setData.
        adapter = new CarModelListAdapter(mContext, null);
        listBtCarModel.setAdapter(adapter);

        listBtCarModel.setOnItemClickListener(this);

        slidingFinishLayout = (SlidingFinishLayout) findViewById(R.id.slidingLayout);
        // A completed slide gesture closes the screen without setting a result, just like the back
        // control in onClick.
        slidingFinishLayout.setOnSildingFinishListener(new SlidingFinishLayout.OnSildingFinishListener()
        {
            @Override
            public void onSildingFinish()
            {
                MaintainVehicleSubActivity.this.finish();
            }
        });
    }

    private void initData()
    {
        try
        {
            if (listData == null)
            {
                listData = new ArrayList<String>();
                listFactoryData = new ArrayList<String>();
            }
            if (getIntent().getExtras() != null)
            {
                String strBrand = getIntent().getExtras().getString("brand");
                String strCls = getIntent().getExtras().getString("cls");
                currentType = getIntent().getExtras().getString("type");
                strEmission = getIntent().getExtras().getString("emission");
                strGearbox = getIntent().getExtras().getString("gearbox");
                modelInfo = getIntent().getExtras().getString(MODEL_INFO);
                // The type picks the title and, in model mode, also reads the origin chosen
                // earlier. A missing "type" extra makes equals throw here, and the catch below
                // ends setup with an empty list.
                if (currentType.equals(TYPE_ORGIN))
                {
                    tvTitle.setText("产地");
                } else if (currentType.equals(TYPR_MODEL))
                {
                    tvTitle.setText("车款");
                    strOrgin = getIntent().getExtras().getString(TYPE_ORGIN);
                }
                // With no cached array the rows come from the server. The gearbox is normalised
                // first, so the request carries either the manual label or the automatic one.
                if (TextUtils.isEmpty(modelInfo))
                {
                    JSONObject jparams = new JSONObject();
                    jparams.put("Brand", strBrand);
                    jparams.put("Cls", strCls);
                    jparams.put("Emission", strEmission);
                    jparams.put("Gearbox", transformGearbox(strGearbox));
                    SocketUtil socketUtil = new SocketUtil();
                    // The reply arrives later through mHandler; the list stays empty until then.
                    socketUtil.sendAndBack("1059", jparams, mHandler);
                } else
                {
                    // A cached array is filtered at once with no network call; malformed text
                    // throws JSONException into the catch below.
                    refreshData(new JSONArray(modelInfo));
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Any non-empty value other than the manual label collapses to the automatic label. Null,
     * empty and the manual label pass through unchanged, so the query only tells the two apart.
     */
    private String transformGearbox(String gearbox)
    {
        return (!TextUtils.isEmpty(gearbox) && !gearbox.equals("手动")) ? "自动" : gearbox;
    }

    /**
     * Appends matching rows to listData without clearing it, drops duplicate labels, then
     * refreshes the adapter. Example in origin mode with a non-manual filter: rows {gearbox X,
     * origin A}, {manual, B}, {gearbox Y, A} give [A]. The manual row fails equalsGearbox, and the
     * second A is a duplicate.
     */
    private void refreshData(JSONArray modelInfo) throws JSONException
    {
        for (int i = 0; i < modelInfo.length(); i++)
        {
            JSONObject jsonObject = modelInfo.getJSONObject(i);
            if (currentType.equals(TYPE_ORGIN))
            {
                String mGearbox = jsonObject.getString("Gearbox");
                if (equalsGearbox(strGearbox, mGearbox))
                {
                    String producingCountry = jsonObject.getString("PlaceOfPro");
                    if (!listData.contains(producingCountry))
                    {
                        listData.add(producingCountry);
                    }
                }
            } else if (currentType.equals(TYPR_MODEL))
            {
                String mGearbox = jsonObject.getString("Gearbox");
                String mOrgin = jsonObject.getString("PlaceOfPro");
                // Model mode also requires the exact origin picked earlier.
                if (equalsGearbox(strGearbox, mGearbox) && strOrgin.equals(mOrgin))
                {
                    String mModel = jsonObject.getString("Model");
                    String mFactory = jsonObject.getString("FactoryOfPro");
                    // A duplicate model keeps the factory of its first row, which keeps both lists
                    // index-aligned.
                    if (!listData.contains(mModel))
                    {
                        listData.add(mModel);
                        listFactoryData.add(mFactory);
                    }
                }
            }
        }
        Log.i("", "listData:" + listData.size());
        adapter.setData(listData);
        adapter.notifyDataSetChanged();
    }

    /**
     * A manual local filter needs an exact manual match. Any other local value accepts every row
     * whose gearbox is not the manual label.
     */
    private boolean equalsGearbox(String localGearbox, String realGearbox)
    {
        return localGearbox.equals("手动") ? localGearbox.equals(realGearbox) : !realGearbox.equals("手动");
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.lnlyBack:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Builds the result: the chosen origin, or the chosen model plus the factory at the same
        // index. The Info array is always added so a later launch can reuse it.
        if (parent == listBtCarModel)
        {
            Intent intent = new Intent(mContext, MaintainVehicleDataConfirm.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            if (currentType.equals(TYPE_ORGIN))
            {
                String dataString = listData.get(position);
                intent.putExtra(TYPE_ORGIN, dataString);
            } else if (currentType.equals(TYPR_MODEL))
            {
                String strModel = listData.get(position);
                String strFactory = listFactoryData.get(position);
                intent.putExtra(TYPR_MODEL, strModel);
                intent.putExtra("factory", strFactory);
            }
            intent.putExtra(MODEL_INFO, modelInfo);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    // 0: request started, 1: response received, 2: request failed
    private Handler mHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // Runs on the thread that created the activity. Message 1 carries the reply JSONObject
            // in obj.
            switch (msg.what)
            {
                case 0:
                    waitDlg.showWaitDialog(mContext, "正在获取数据", null);
                    break;
                case 1:
                    try
                    {
                        JSONObject jResult = (JSONObject) msg.obj;
                        // Rows are filtered only when StateCode equals "0000"; any other code just
                        // closes the dialog and leaves the list empty.
                        if (jResult.getString("StateCode").equals("0000"))
                        {
                            JSONArray mInfo = jResult.optJSONArray("Info");
                            // Caching the text lets onItemClick pass it back under Info.
                            modelInfo = mInfo.toString();
                            refreshData(mInfo);
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Placed after the try so the dialog closes even when parsing throws.
                    waitDlg.closeWaitDialog();
                    break;
                case 2:
                    waitDlg.closeWaitDialog();
                    GeneralUtil.showMyAlert(mContext, "温馨提示", "网络错误");
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which is not
            // overridden here.
            return false;
        }
    });

}
