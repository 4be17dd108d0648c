/*
 * Shows the signed-in user's profile as a list of label and value rows, lets the user edit it, and
 * saves part of it back to the server. onCreate starts a background load, and its result reaches
 * the UI thread as a Handler message that replaces userInfo and rebuilds the rows in refreshView.
 * Tapping a row either edits a field on this page (sex, licence dates) or starts another screen
 * for a result, and onActivityResult copies the returned value into userInfo before redrawing. The
 * avatar is taken with the camera or picked from the album, cropped by CutUserIconActivity, then
 * loaded with Volley using a cookie fetched in the background. Edits stay in memory until the
 * top-right save button uploads them.
 */
package com.zendeza.ccbad.pi.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.hand_account.DatePickerDialog;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.model.UserInfo;
import com.zendeza.ccbad.myview.CircleImageView;
import com.zendeza.ccbad.server.cmd.SC1095GetFsCookie;
import com.zendeza.ccbad.server.cmd.SC1120UpdateUserInfo;
import com.zendeza.ccbad.server.cmd.SC1121UploadUserInfo;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.CookieUtil;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.DensityUtils;
import com.zendeza.ccbad.util.FileUtil;
import com.zendeza.ccbad.util.GetPictureUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.VolleyWrap;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 个人信息页面
 */
public class UserInfoActivity extends BaseGenActivity implements AdapterView.OnItemClickListener {

    /**
     * Message codes for handler: worker threads post them so that dialogs, toasts and views are
     * only touched on the UI thread that owns the handler.
     */
    private static final int BEGIN_GETDATA = 1;// 开始获取数据

    private static final int GETDATA_SUCCESS = 2;// 获取数据成功

    private static final int GETDATA_FAILD = 3;// 获取数据失败

    private static final int BEGIN_SAVEDATA = 4;// 开始保存数据

    private static final int SAVEDATA_SUCCESS = 5;// 保存数据成功

    private static final int SAVEDATA_FAILD = 6;// 保存数据失败

    private static final int LOAD_USER_ICON = 7;// 加载用户图标

    private RelativeLayout rlUserIcon;// 用户头像

    private CircleImageView ivUserIcon;// 用户头像

    private ListView lvInfoList;

    private UserInfoAdapter adapter;

    private SocketWaitingDlg waitDialog;

    private UserInfo userInfo;

    private List<UserInfoAdapter.UserInfoData> dataList;

    /**
     * Request codes for the camera and album intents; every request code in this class has its own
     * value, so onActivityResult can tell which screen answered.
     */
    private static final int REQUESTCODE_TAKEPIC = 0x8881;// 拍照

    private static final int REQUESTCODE_GETALBUMPIC = 0x8882;// 相册选择照片

    // 从相机取的照片存的路径
    private String userIconFromCameraSavePath;

    /**
     * Request codes for the edit screens opened from list rows and for the crop screen.
     */
    private static final int REQUEST_MODIFY_NICK = 100;// 修改昵称

    private static final int REQUEST_IMPROVE_ID_INFO = 101;// 完善身份证信息

    private static final int REQUEST_BANK_LIST = 102;// 银行列表信息

    private static final int REQUEST_BOUND_PHONE_NO = 103;// 绑定手机号码

    private static final int REQUEST_CUT_USER_ICON = 104;// 剪切用户图标文件

    private static final int REQUEST_USER_ADDRESS = 105;// 地址管理

    /** The pop picture. */
    private PopupWindow popPicture;// 显示选择照片的弹窗

    /** The pop sex. */
    private PopupWindow popSex; // 修改性别的弹窗

    /**
     * Pending choice in the sex popup; it is copied into userInfo.Sex only when OK is pressed, so
     * Cancel leaves the profile unchanged.
     */
    private String sex = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with this
        // activity's views already in place.
        setContentView(R.layout.activity_user_info);
        super.onCreate(savedInstanceState);
        rlUserIcon = (RelativeLayout) findViewById(R.id.rlUserIcon);
        ivUserIcon = (CircleImageView) findViewById(R.id.ivUserIcon);
        lvInfoList = (ListView) findViewById(R.id.lvInfoList);
        adapter = new UserInfoAdapter();
        lvInfoList.setAdapter(adapter);
        waitDialog = new SocketWaitingDlg();
        rlUserIcon.setOnClickListener(this);
        // The avatar row stays hidden until a load succeeds, so the picture popup can't be opened
        // before a profile has arrived.
        rlUserIcon.setVisibility(View.GONE);
        lvInfoList.setOnItemClickListener(this);
        setMiddleTitle("个人信息");
        setRightText("保存");
        // An empty UserInfo stands until the handler replaces it with the object loaded by
        // getData.
        userInfo = new UserInfo();
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored entirely, including the final refresh.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_MODIFY_NICK) {
                if (data != null && data.getExtras() != null) {
                    String nick = data.getExtras().getString("com.zendeza.ccbad.pi.setting.ModifyNickActivity.nick");
                    if (nick != null) {
                        userInfo.Nick = nick;;
                    }
                }
            }
            else if (requestCode == REQUEST_IMPROVE_ID_INFO) {
                if (data != null && data.getExtras() != null) {
                    String realName = data.getExtras().getString("com.zendeza.ccbad.pi.setting.ImprovePersonalInfoActivity.realname");
                    String idCardNo = data.getExtras().getString("com.zendeza.ccbad.pi.setting.ImprovePersonalInfoActivity.idcardno");
                    if (realName != null) {
                        userInfo.RealName = realName;
                    }
                    if (idCardNo != null) {
                        userInfo.IdCardNo = idCardNo;
                    }
                }
            }
            else if (requestCode == REQUEST_BANK_LIST) {
                if (data != null && data.getExtras() != null) {
                    String defaultBankCardNo = data.getExtras().getString("com.zendeza.ccbad.pi.setting.AccountBankCardActivity.defaultbankcardno");
                    if (defaultBankCardNo != null) {
                        userInfo.DefaultBankCardNo = defaultBankCardNo;
                    }
                }
            }
            else if (requestCode == REQUEST_BOUND_PHONE_NO) {
                if (data != null && data.getExtras() != null) {
                    String phoneNo = data.getExtras().getString("com.zendeza.ccbad.pi.setting.BoundPhoneNoFirstActivity.phoneno");
                    if (phoneNo != null) {
                        userInfo.PhoneNo = phoneNo;
                        // Marks the new number as validated, so refreshView shows it with the
                        // verified suffix and makes the phone row not editable.
                        userInfo.ValidatedPhoneNo = "1";
                        refreshView(userInfo);
                    }
                }
            }
            else if (requestCode == REQUESTCODE_TAKEPIC) {
                // 启动剪切界面
                Intent intent = new Intent(this, CutUserIconActivity.class);
                // The camera wrote its picture to the path chosen when the camera button was
                // pressed, so the crop screen is given that file and the returned intent is not
                // read.
                intent.putExtra("com.zendeza.ccbad.pi.setting.CutUserIconActivity.srcurl", userIconFromCameraSavePath);
                startActivityForResult(intent, REQUEST_CUT_USER_ICON);
            }
            else if (requestCode == REQUESTCODE_GETALBUMPIC) {
                // 启动剪切界面
                Uri picUri = data.getData();
                // The album returns a content Uri, and FileUtil turns it into a file path because
                // the crop screen takes a path.
                String picPath = FileUtil.getFileFromUri(UserInfoActivity.this, picUri);
                Intent intent = new Intent(this, CutUserIconActivity.class);
                intent.putExtra("com.zendeza.ccbad.pi.setting.CutUserIconActivity.srcurl", picPath);
                startActivityForResult(intent, REQUEST_CUT_USER_ICON);
            }
            else if (requestCode == REQUEST_CUT_USER_ICON) {
                // 剪切后的图标地址
                if (data != null && data.getExtras() != null) {
                    String url = data.getExtras().getString("com.zendeza.ccbad.pi.setting.CutUserIconActivity.url");
                    if (url != null) {
                        // Storing the new URL makes the refreshView below load the cropped avatar.
                        userInfo.AvatarUrl = url;
                    }
                }
            }
            else if (requestCode == REQUEST_USER_ADDRESS) {
                // 用户地址管理选择默认地址
                if (data != null && data.getExtras() != null) {
                    String defaultAddress = data.getExtras().getString("com.zendeza.ccbad.pi.setting.AddressManagerActivity.defaultaddress");
                    if (defaultAddress != null){
                        userInfo.DefaultAddr = defaultAddress;
                    }
                }
            }
            // Every accepted result ends here, so each change shows at once; nothing goes to the
            // server until the save button is pressed.
            refreshView(userInfo);
        }
    }

    /**
     * Loads the profile for the user id kept in CommonData on a new thread. Each call reports
     * exactly one GETDATA_SUCCESS or GETDATA_FAILD message, and either one closes the wait dialog
     * that BEGIN_GETDATA opened.
     */
    private void getData() {
        try {
            // Posted before the thread starts, so the dialog message is queued ahead of any result
            // message.
            handler.obtainMessage(BEGIN_GETDATA).sendToTarget();
            new Thread() {

                @Override
                public void run() {
                    try {
                        UserInfo uInfo = SC1120UpdateUserInfo.exec(CommonData.getString(Vars.UserId.name()));
                        // A null result counts as failure, just like an exception, and the failure
                        // handler hides the avatar row.
                        if (uInfo == null) {
                            handler.obtainMessage(GETDATA_FAILD).sendToTarget();
                        }
                        else {
                            handler.obtainMessage(GETDATA_SUCCESS, uInfo).sendToTarget();
                        }
                    } catch (Exception e) {
                        Log.e("error", "UserInfoActivity获取数据出错", e);
                        handler.obtainMessage(GETDATA_FAILD).sendToTarget();
                    }
                }
            }.start();
        } catch (Exception e) {
            Log.e("error", "UserInfoActivity获取数据出错", e);
            handler.obtainMessage(GETDATA_FAILD).sendToTarget();
        }
    }

    /**
     * Uploads the profile on a new thread; only the user id, Nick, Sex, JszIssueDate and
     * JszExpireDate are sent, so other fields changed on this page are not part of this request.
     */
    @Override
    protected void onTopRightClick() {
        handler.obtainMessage(BEGIN_SAVEDATA).sendToTarget();
        new Thread() {

            @Override
            public void run() {
                if (userInfo != null) {
                    String scode = SC1121UploadUserInfo.exec(
                                    CommonData.getString(Vars.UserId.name()),
                                    userInfo.Nick, userInfo.Sex, userInfo.JszIssueDate, userInfo.JszExpireDate);
                    // Only "0000" is treated as success; any other code, including null, goes to
                    // SAVEDATA_FAILD.
                    if ("0000".equals(scode)) {
                        handler.obtainMessage(SAVEDATA_SUCCESS).sendToTarget();
                    }
                    else {
                        // The code travels as msg.obj, but the handler shows the same failure
                        // toast whatever the code is.
                        handler.obtainMessage(SAVEDATA_FAILD, scode).sendToTarget();
                    }
                }
                else {
                    handler.obtainMessage(SAVEDATA_FAILD, "3020").sendToTarget();
                }
            }
        }.start();
    }

    /**
     * A single listener serves the avatar row and the three buttons of the picture popup; the base
     * class gets the click first.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        // Only the picture popup's cancel button reaches this case, because the sex popup's cancel
        // button has its own listener.
        case R.id.btnCancel:
            popPicture.dismiss();
            break;
        case R.id.rlUserIcon:
            // The popup and its button listeners are built on first use and reused on later opens.
            if (popPicture == null) {

                View menuView = View.inflate(getApplicationContext(),
                        R.layout.op_photo_bottom, null);

                popPicture = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, false);

                // 响应菜单页面消失事件
                popPicture.setBackgroundDrawable(new BitmapDrawable());
                popPicture.setOutsideTouchable(true);
                popPicture.setFocusable(true);
                // 动画效果
                popPicture.setAnimationStyle(R.style.pop_move);

                Button btnCamare = (Button) menuView.findViewById(R.id.btnCamare);
                Button btnAlbum = (Button) menuView.findViewById(R.id.btnAlbum);
                Button btnCancel = (Button) menuView.findViewById(R.id.btnCancel);
                btnCamare.setOnClickListener(this);
                btnAlbum.setOnClickListener(this);
                btnCancel.setOnClickListener(this);
            }
            popPicture.showAtLocation(slidingFinishLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            break;
        case R.id.btnCamare:
            popPicture.dismiss();
            // Each user has one fixed file under external storage, so every camera shot overwrites
            // the previous iconsrc.jpg. The path is kept in a field because onActivityResult needs
            // it after the camera returns.
            userIconFromCameraSavePath = Environment.getExternalStorageDirectory().getPath() + "/ccbad/" + CommonData.getString(Vars.UserId.name())
                    + "/iconsrc.jpg";
            File saveFile = new File(userIconFromCameraSavePath);
            File saveDir = saveFile.getParentFile();
            // Creates the folder so that the file named in EXTRA_OUTPUT has a parent directory to
            // be written into.
            if (saveDir != null && !saveDir.exists()) {
                saveDir.mkdirs();// 创建文件夹
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT set, the full picture is written to saveFile, which is why the
            // TAKEPIC result branch reads the path from the field.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(saveFile));
            startActivityForResult(intent, REQUESTCODE_TAKEPIC);
            break;
        case R.id.btnAlbum:
            popPicture.dismiss();
            // Picks from external images; the Uri in the result is read in the
            // REQUESTCODE_GETALBUMPIC branch.
            Intent intentAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intentAlbum.setType("image/*");
            startActivityForResult(intentAlbum, REQUESTCODE_GETALBUMPIC);
            break;
        default:
            break;
        }
    }

    /*
     * 加载用户头像
     */
    private void loadUserIcon(String cookie) {
        // A new VolleyWrap is made on every call over the same cache path. When a cookie is given,
        // it is passed in the same "secInfos=" form that getCookieAndLoadIcon saves.
        File cache = new File(GetPictureUtil.getVolleyCachePath());
        VolleyWrap volley = null;
        if (cookie == null) {
            volley = new VolleyWrap(this, cache);
        }
        else {
            volley = new VolleyWrap(this, cache, "secInfos=" + cookie);
        }
        // Zero resource ids mean no placeholder and no error image, so the view keeps its current
        // picture until a bitmap arrives.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(ivUserIcon, 0, 0);
        // AvatarUrl is read at call time, so a load started from a cookie uses whatever URL the
        // profile holds when that cookie arrives.
        volley.getmImageLoader().get(userInfo.AvatarUrl, listener);
    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the activity, the UI thread. All view work posted from worker threads runs here in posting
     * order.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                case BEGIN_GETDATA:
                    waitDialog.showWaitDialog(UserInfoActivity.this, "正在加载...", null);
                    break;
                case GETDATA_SUCCESS:
                    waitDialog.closeWaitDialog();
                    if (msg.obj != null) {
                        rlUserIcon.setVisibility(View.VISIBLE);
                        // The loaded object replaces the placeholder UserInfo, so nothing edited
                        // before the load finished survives it.
                        userInfo = (UserInfo) msg.obj;
                        refreshView(userInfo);
                    }
                    break;
                case GETDATA_FAILD:
                    waitDialog.closeWaitDialog();
                    rlUserIcon.setVisibility(View.GONE);
                    Toast.makeText(UserInfoActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                    break;
                case BEGIN_SAVEDATA:
                    waitDialog.showWaitDialog(UserInfoActivity.this, "正在保存...", null);
                    break;
                case SAVEDATA_SUCCESS:
                    waitDialog.closeWaitDialog();
                    Toast.makeText(UserInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    break;
                case SAVEDATA_FAILD:
                    waitDialog.closeWaitDialog();
                    Toast.makeText(UserInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    break;
                // Sent by getCookieAndLoadIcon; it reloads the avatar with a fresh cookie after
                // the first, cookie-less load in refreshView.
                case LOAD_USER_ICON:
                    Log.e("error", "cookie received:" + (msg.obj != null));
                    if (msg.obj != null) {
                        loadUserIcon((String) msg.obj);
                    }
                    break;
                default:
                }
            }
            // Returning false lets Handler go on to its own handleMessage, which this anonymous
            // Handler does not override.
            return false;
        }
    });

    /**
     * Positions follow the order in which refreshView adds rows, from 用户名 at 0 to 修改密码 at 10. Rows
     * built with CanEdit false, such as the user name or a validated phone, do nothing when
     * tapped.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (dataList.size() > position && dataList.get(position).CanEdit) {
            switch (position) {
            case 1:// 昵称
                Intent intent = new Intent(this, ModifyNickActivity.class);
                intent.putExtra("com.zendeza.ccbad.pi.setting.ModifyNickActivity.nick", userInfo.Nick);
                startActivityForResult(intent, REQUEST_MODIFY_NICK);
                break;
            case 2:
                selectSex();
                break;
            case 3:
                // 初次领取驾驶证日期
                Date issueDate = DateUtil.parseDate(userInfo.JszIssueDate);
                if (issueDate == null) {
                    issueDate = new Date();
                }
                // The picker offers years from 1990 to the current year, and the OK check below
                // also refuses days later than today.
                new DatePickerDialog(this, issueDate, 1990, Calendar.getInstance().get(Calendar.YEAR), new DatePickerDialog.ButtonListener() {

                    @Override
                    public void buttonOkClick(Date selectDate) {
                        // Compares with today's date run through getDate_yyyyMMdd and parseDate,
                        // the same round trip that stored values take; for example, any day after
                        // today is refused.
                        if (selectDate.getTime() > DateUtil.parseDate(DateUtil.getDate_yyyyMMdd(new Date())).getTime()) {
                            showToast("初次领取驾驶证日期不能大于当前日期！");
                        }
                        else {
                            Date expireDate = DateUtil.parseDate(userInfo.JszExpireDate);
                            // The expiry check is skipped while no expiry date is set.
                            if (expireDate != null && selectDate.getTime() > expireDate.getTime()) {
                                showToast("初次领取驾驶证日期不能大于驾驶证到期日期！");
                            }
                            else {
                                // Stored as a string in the format parseDate reads back, then
                                // shown at once.
                                userInfo.JszIssueDate = DateUtil.getDate_yyyyMMdd(selectDate);
                                refreshView(userInfo);
                            }
                        }
                    }

                    @Override
                    public void buttonCancelClick() {
                    }
                });
                break;
            case 4:
                // 驾驶证到期日期
                Date expireDate = DateUtil.parseDate(userInfo.JszExpireDate);
                if (expireDate == null) {
                    expireDate = new Date();
                }
                // Expiry years reach ten past the current year, because a licence can expire in
                // the future.
                new DatePickerDialog(this, expireDate, 1990, Calendar.getInstance().get(Calendar.YEAR) + 10,
                        new DatePickerDialog.ButtonListener() {

                            @Override
                            public void buttonOkClick(Date selectDate) {
                                Date issueDate = DateUtil.parseDate(userInfo.JszIssueDate);
                                // Equal dates pass; only an expiry earlier than the issue date is
                                // refused.
                                if (issueDate != null && selectDate.getTime() < issueDate.getTime()) {
                                    showToast("驾驶证到期日期不能小于初次领取驾驶证日期！");
                                }
                                else {
                                    userInfo.JszExpireDate = DateUtil.getDate_yyyyMMdd(selectDate);
                                    refreshView(userInfo);
                                }
                            }

                            @Override
                            public void buttonCancelClick() {
                            }
                        });
                break;
            case 5:// 手机号码
                // The current number is passed in so the binding screen can show it; a validated
                // phone never gets here because its row is not editable.
                Intent intentPhone = new Intent(this, BoundPhoneNoFirstActivity.class);
                intentPhone.putExtra("com.zendeza.ccbad.pi.setting.BoundPhoneNoFirstActivity.phoneno", userInfo.PhoneNo);
                startActivityForResult(intentPhone, REQUEST_BOUND_PHONE_NO);
                break;
            case 6:// 真实姓名
            case 7:// 身份证号码
                Intent idIntent = new Intent(this, ImprovePersonalInfoActivity.class);
                idIntent.putExtra("com.zendeza.ccbad.pi.setting.ImprovePersonalInfoActivity.realname", userInfo.RealName);
                idIntent.putExtra("com.zendeza.ccbad.pi.setting.ImprovePersonalInfoActivity.idcardno", userInfo.IdCardNo);
                startActivityForResult(idIntent, REQUEST_IMPROVE_ID_INFO);
                break;
            case 8:// 银行卡
                // The bank card screen receives the real name and ID number, so both must be
                // filled first; the name is checked before the ID number.
                if (TextUtils.isEmpty(userInfo.RealName)) {
                    Toast.makeText(this, "请先补充真实姓名", Toast.LENGTH_SHORT).show();
                }
                else if (TextUtils.isEmpty(userInfo.IdCardNo)) {
                    Toast.makeText(this, "请先补充身份证号码", Toast.LENGTH_SHORT).show();
                }
                else {
                    Intent inten = new Intent(this, AccountBankCardActivity.class);
                    inten.putExtra("com.zendeza.ccbad.pi.setting.AccountAddBankCardDetailActivity.ChineseIdNumber", userInfo.IdCardNo);
                    inten.putExtra("com.zendeza.ccbad.pi.setting.AccountAddBankCardDetailActivity.ChineseName", userInfo.RealName);
                    startActivityForResult(inten, REQUEST_BANK_LIST);
                }
                break;
            case 9:// 收货地址
                Intent addrIntent = new Intent(this, AddressManagerActivity.class);
                // No extras are sent; the chosen default address comes back through
                // REQUEST_USER_ADDRESS.
                startActivityForResult(addrIntent, REQUEST_USER_ADDRESS);
                break;
            case 10:// 修改密码
                // Started without a request code, since nothing on this page changes when it
                // returns.
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            default:
            }
        }
    }

    /*
     * 选择性别
     */
    private void selectSex() {
        // The popup is built once, so setUpSexDialog also runs once and takes its first highlight
        // from userInfo.Sex at the first opening.
        if (popSex == null) {
            View view = View.inflate(getApplicationContext(),
                    R.layout.feedback_pop_sex_dialog, null);
            popSex = new PopupWindow(view,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dp2Px(getApplicationContext(), 175.0F), false);

            // 响应菜单页面消失事件
            popSex.setBackgroundDrawable(new BitmapDrawable());
            popSex.setOutsideTouchable(true);
            popSex.setFocusable(true);
            // 动画效果
            popSex.setAnimationStyle(R.style.pop_move);

            // Wires the option texts and buttons inside the popup's view before it is first shown.
            setUpSexDialog(view);
        }
        popSex.showAtLocation(slidingFinishLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /*
     * 设置性别
     */
    private void setUpSexDialog(View view) {
        final TextView tv_male = (TextView) view.findViewById(R.id.tv_male);
        final TextView tv_female = (TextView) view.findViewById(R.id.tv_female);

        // Seeds the pending choice from the profile.
        sex = userInfo.Sex;

        // Any value other than "M" preselects female and sets the pending choice to "F", so
        // pressing OK without tapping an option stores "F".
        if (userInfo.Sex.equals("M")) {
            // The first colour marks the chosen option and the second marks the other one; the
            // click handlers below swap them the same way.
            tv_male.setTextColor(Color.parseColor("#FE8001"));
            tv_female.setTextColor(Color.parseColor("#989898"));
        }
        else {
            sex = "F";
            tv_female.setTextColor(Color.parseColor("#FE8001"));
            tv_male.setTextColor(Color.parseColor("#989898"));
        }

        tv_male.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sex = "M";
                tv_male.setTextColor(Color.parseColor("#FE8001"));
                tv_female.setTextColor(Color.parseColor("#989898"));
            }
        });

        tv_female.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                sex = "F";
                tv_female.setTextColor(Color.parseColor("#FE8001"));
                tv_male.setTextColor(Color.parseColor("#989898"));
            }
        });
        Button btnOk = (Button) view.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only here does the choice reach userInfo, and refreshView then shows it as 男 or
                // 女.
                userInfo.Sex = sex;
                popSex.dismiss();
                refreshView(userInfo);
            }
        });
        Button btnCancle = (Button) view.findViewById(R.id.btnCancel);
        btnCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popSex.dismiss();
            }
        });
    }

    // 刷新显示
    private void refreshView(UserInfo uInfo) {
        // A null profile leaves the list as it is.
        if (uInfo != null) {
            // When an avatar URL is set, the avatar is loaded twice: at once with no cookie, then
            // again once getCookieAndLoadIcon has fetched a fresh one. Each call to refreshView
            // starts a new cookie request.
            if (!TextUtils.isEmpty(uInfo.AvatarUrl)) {
                // 先加载上次的cookie
                loadUserIcon(null);
                getCookieAndLoadIcon();
            }

            // The list is created once and refilled in place; the order of the addData calls fixes
            // the positions that onItemClick switches on.
            if (dataList == null) {
                dataList = new ArrayList<UserInfoAdapter.UserInfoData>();
            }
            dataList.clear();
            addData("用户名", uInfo.UserName, false);
            addData("昵称", uInfo.Nick, true);
            String sex = uInfo.Sex;
            // Only "F" and "M" are translated; any other value is shown as it is.
            if (sex.equals("F")) {
                sex = "女";
            }
            else if (sex.equals("M")) {
                sex = "男";
            }
            addData("性别", sex, true);
            String strDate = "";
            // An empty or unparseable date shows as an empty string.
            Date date = DateUtil.parseDate(uInfo.JszIssueDate);
            if (date != null) {
                strDate = DateUtil.getDate_Chinese_STANDARD_DATE(date);
            }
            addData("初次领取驾驶证日期", strDate, true);
            date = DateUtil.parseDate(uInfo.JszExpireDate);
            if (date != null) {
                strDate = DateUtil.getDate_Chinese_STANDARD_DATE(date);
            }
            else {
                strDate = "";
            }
            addData("驾驶证到期日期", strDate, true);
            // A non-empty number gets the unverified suffix, which is replaced by the verified
            // suffix when ValidatedPhoneNo is "1"; that also makes the row not editable. An empty,
            // unvalidated number shows as empty and stays editable.
            boolean canEdit = true;
            String phoneNo = uInfo.PhoneNo;
            if (!TextUtils.isEmpty(phoneNo)){
                phoneNo = uInfo.PhoneNo + " 未验证";
            }
            if (uInfo.ValidatedPhoneNo.equals("1")) {
                canEdit = false;
                phoneNo = uInfo.PhoneNo + " 已验证";
            }
            addData("手机", phoneNo, canEdit);
            // Real name and ID number can be edited only while they are empty; once set, their
            // rows no longer open the edit screen.
            canEdit = TextUtils.isEmpty(uInfo.RealName) ? true : false;
            addData("真实姓名", uInfo.RealName, canEdit);
            String showIdCardNo = uInfo.IdCardNo;
            if (TextUtils.isEmpty(showIdCardNo)) {
                canEdit = true;
            }
            else {
                canEdit = false;
                // Masks every digit between the first four and the last four characters, so
                // 1234567890123456 shows as 1234********3456. Values of ten characters or fewer
                // are shown unmasked, and non-digits in the middle are kept.
                if (showIdCardNo.length() > 10) {
                    showIdCardNo = showIdCardNo.substring(0, 4)
                            + showIdCardNo.substring(4, showIdCardNo.length() - 4).replaceAll(
                                    "\\d", "*")
                            + showIdCardNo.substring(showIdCardNo.length() - 4,
                                    showIdCardNo.length());
                }
            }
            addData("身份证", showIdCardNo, canEdit);
            String userBankCardNo = uInfo.DefaultBankCardNo;
            if (!TextUtils.isEmpty(userBankCardNo)) {
                // The bank card uses the same masking, but its row stays editable so the card list
                // can always be opened.
                if (userBankCardNo.length() > 10) {
                    userBankCardNo = userBankCardNo.substring(0, 4)
                            + userBankCardNo.substring(4, userBankCardNo.length() - 4)
                                    .replaceAll("\\d", "*")
                            + userBankCardNo.substring(userBankCardNo.length() - 4, userBankCardNo
                                    .length());
                }
            }
            addData("银行卡", userBankCardNo, true);
            // 地址管理
            addData("收货地址", userInfo.DefaultAddr, true);
            // The value is empty; the row only opens the password screen.
            addData("修改密码", "", true);
            // Hands the same list object to the adapter and redraws.
            adapter.setDataList(dataList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests a cookie from SC1095GetFsCookie on a new thread, sending the user id and the
     * current time formatted by getDate_yyyyMMddHHmmss. On success it posts the cookie to the UI
     * thread and saves it through CookieUtil in the "secInfos=" form that loadUserIcon uses. A
     * null cookie sends nothing, so the cookie-less load stays the only attempt.
     */
    private void getCookieAndLoadIcon() {
        new Thread() {
            @Override
            public void run() {
                String userId = CommonData.getString(Vars.UserId.name());
                String cookie = new SC1095GetFsCookie().execute(userId,
                        DateUtil.getDate_yyyyMMddHHmmss(new Date()));
                if (cookie != null) {
                    handler.obtainMessage(LOAD_USER_ICON, cookie).sendToTarget();
                    CookieUtil.saveCookie("secInfos=" + cookie);
                }
            }
        }.start();
    }

    /**
     * Builds a row through the adapter's factory and appends it to dataList; the caller must have
     * created dataList first, as refreshView does.
     */
    private void addData(String leftText, String rightText, boolean canEdit) {
        UserInfoAdapter.UserInfoData userInfoData = adapter.createUserInfoData();
        userInfoData.LeftText = leftText;
        userInfoData.RightText = rightText;
        userInfoData.CanEdit = canEdit;
        dataList.add(userInfoData);
    }
    
    /**
     * Callback for GetPictureUtil: it receives an original path and a thumbnail path, and decodes
     * the thumbnail file into a Bitmap, printing the stack trace if decoding throws.
     */
    GetPictureUtil.GetPictureUtilListener getpictureListener = new GetPictureUtil.GetPictureUtilListener() {

        @Override
        public void picturePath(String originalPath, String thumbPath) {

            Bitmap bmThumb = null;
            try {

                bmThumb = BitmapFactory
                        .decodeFile(thumbPath); // 加载缩放图片
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    };

}
