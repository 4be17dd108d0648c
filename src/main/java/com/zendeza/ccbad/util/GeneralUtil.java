/*
 * Static helpers shared across the app: message dialogs, soft-keyboard control, format checks for
 * plate, phone, ID and name input, conversions between cents and yuan strings, network and IP
 * probes, screen metrics, and activity launches with slide animations. Nearly all methods are
 * stateless. The exceptions are the cached app version, which is guarded by a lock, and the single
 * shared loading dialog, which showLoading creates or reuses and hideLoading closes. Several
 * launch helpers cast the given Context to Activity, so callers must pass an Activity there.
 */
package com.zendeza.ccbad.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zendeza.ccbad.CcbApplication;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.myview.MyDialog;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 通用工具类
 */
public class GeneralUtil {

    /**
     * Cache for getAppVersion; empty means not yet read, and once filled it is kept for the life
     * of the process.
     */
    private static String appVersion = "";
    /**
     * Non-fair lock that serializes the first read and fill of appVersion.
     */
    private static ReentrantLock reentrantLock = new ReentrantLock(false);
    /**
     * The one loading dialog shared by showLoading and hideLoading; null means none is open.
     */
    private static SocketWaitingDlg dialog = null;

    /**
     * Shows a one-button dialog. When info equals the text for state "1006", pressing the button
     * opens MainActivity with type "UserNoLogIn" and FLAG_ACTIVITY_CLEAR_TOP, which casts mContext
     * to Activity. Any exception while building or showing the dialog, including a null info, is
     * caught and only printed.
     */
    public static void showMyAlert(final Context mContext, String title,
                                   String info) {
        try {
            final MyDialog mydlg = new MyDialog(mContext);
            mydlg.setTitle(title);
            mydlg.setMessage(info);
            if (info.equals(StateCode.getState("1006"))) {
                mydlg.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity activity = (Activity) mContext;
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.putExtra("type", "UserNoLogIn");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                    }
                });
            } else {
                mydlg.setPositiveButton("确定", null);
            }
            mydlg.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * 显示输入键盘
     */
    public static void showKeyboard(Activity activity, EditText inputView) {
        // Does nothing when the input service is unavailable or no view is given.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && inputView != null) {
            imm.showSoftInput(inputView, 0);
        }
    }

    /**
     * 隐藏输入键盘
     */
    public static void hideKeyboard(Activity activity) {
        // The window token comes from the currently focused view, so nothing is hidden when no
        // view in the activity has focus or that view is not attached to a window.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view != null) {
            IBinder windowToken = view.getWindowToken();
            if (windowToken != null) {
                imm.hideSoftInputFromWindow(windowToken, 2);
            }
        }
    }

    /**
     * Returns the first non-loopback address found, in interface and address enumeration order,
     * which may be IPv4 or IPv6. Returns "" when there is none or when any exception occurs.
     */
    public static String getCurIp() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();

                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {

        }
        return "";
    }

    /**
     * Accepts a plate when it matches any of types 0 to 3; type 4 is not tried here.
     */
    public static boolean isLPNoValid(String lpno) {
        return isLpnoValidByType(lpno, 0) ||
                isLpnoValidByType(lpno, 1) ||
                isLpnoValidByType(lpno, 2) ||
                isLpnoValidByType(lpno, 3);
    }

    /**
     * Types 0 and 1 take a character from U+4E00–U+9FBF, a letter, then five or four letters or
     * digits (7 or 6 characters in all). Types 2 to 4 take one fixed leading character, Z or z,
     * four letters or digits, then either one more letter or digit or an optional fixed character.
     * A match must also hold at most three ASCII letters: the leading char plus "A12345" has one
     * and passes, while "ABCD12" has four and fails. Any other type, or no match, returns false.
     */
    public static boolean isLpnoValidByType(String lpno, int type) {
        Pattern pattern = null;
        if (type == 0) {
            pattern = Pattern.compile("^[\\u4E00-\\u9FBF][A-Za-z][A-Za-z0-9]{5}$");
        } else if (type == 1) {
            pattern = Pattern.compile("^[\\u4E00-\\u9FBF][A-Za-z][A-Za-z0-9]{4}$");
        } else if (type == 2) {
            pattern = Pattern.compile("^\u7ca4[Zz][A-Za-z0-9]{4}([A-Za-z0-9]|\u6e2f?)$");
        } else if (type == 3) {
            pattern = Pattern.compile("^\u7ca4[Zz][A-Za-z0-9]{4}([A-Za-z0-9]|\u6fb3?)$");
        } else if (type == 4) {
            pattern = Pattern.compile("^\u7ca4[Zz][A-Za-z0-9]{4}([A-Za-z0-9]|[\u6e2f\u6fb3]?)$");
        }
        boolean bStandard = false;
        if (pattern != null) {
            Matcher matcher = pattern.matcher(lpno);
            if (matcher.matches()) {
                // 再次检测字母个数
                pattern = Pattern.compile("[A-Za-z]");
                matcher = pattern.matcher(lpno);
                int cnt = 0;
                while (matcher.find()) {
                    cnt++;
                }
                if (cnt > 3) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return bStandard;
    }

    /**
     * Divides by 100 and prints two decimals, so 12345 gives "123.45" and 5 gives "0.05".
     */
    public static String cent2Yuan(final long cent) {
        final double dYuan = cent / 100.0;
        return DF_YUAN.format(dYuan);
    }

    /**
     * DecimalFormat is not thread-safe, and this single shared instance is used by every cent2Yuan
     * call.
     */
    private static DecimalFormat DF_YUAN = new DecimalFormat("0.00");

    /**
     * Accepts 3 to 12 characters drawn from ASCII letters, digits, underscore and the range
     * U+4E00–U+9FBF.
     */
    public static boolean isUserNameValid(final String src) {
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9\\u4E00-\\u9FBF_]{3,12}$");
        Matcher matcher = pattern.matcher(src);
        return matcher.matches();
    }

    /**
     * Accepts exactly 11 digits beginning with 1, for example "13812345678".
     */
    public static boolean isMobilePhoneNo(final String src) {
        Pattern pattern = Pattern.compile("^[1][0-9]{10}$");
        Matcher matcher = pattern.matcher(src);
        return matcher.matches();
    }

    /**
     * Accepts either a 15-character form (1+7 digits, month, day, 3 digits) or an 18-character
     * form (1+5 digits, a four-digit year starting 1–9, month, day, 3 digits, then a digit or
     * X/x). Only the overall length and the digit positions are checked; the final character is
     * not verified against the others.
     */
    public static boolean isChineseIdCardNo(final String src) {
        Pattern pattern = Pattern.compile("^(([1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3})|([1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}(\\d|[Xx])))$");
        Matcher matcher = pattern.matcher(src);
        return matcher.matches();
    }

    // 检查中文名称是否符合规范
    public static boolean isChineseNameValid(String src) {
        // matches() requires the whole string to be 2 to 8 characters from U+4E00–U+9FBF.
        Pattern pattern = Pattern.compile("[\\u4E00-\\u9FBF]{2,8}");
        Matcher matcher = pattern.matcher(src);
        return matcher.matches();
    }

    /**
     * Any parse failure, including null or "12.5", falls back to 0 and yields "0.00".
     */
    public static String cent2Yuan(String cent) {
        long lCent = 0;
        try {
            lCent = Long.parseLong(cent);
        } catch (Exception ex) {
        }
        return cent2Yuan(lCent);
    }

    /**
     * Each argument that fails to parse counts as 0, so ("100", "abc") gives "1.00".
     * Long.parseLong(null) also throws NumberFormatException, so a null argument counts as 0 too.
     */
    public static String cent2YuanSum(String cent1, String cent2) {
        long lc1 = 0;
        try {
            lc1 = Long.parseLong(cent1);
        } catch (NumberFormatException ex) {
        }
        long lc2 = 0;
        try {
            lc2 = Long.parseLong(cent2);
        } catch (NumberFormatException ex) {
        }
        long sum = lc1 + lc2;
        return cent2Yuan(sum);
    }

    /**
     * Returns "0" when the text does not parse as a number. Otherwise "12.34" becomes "1234";
     * rounding instead of truncating keeps a product such as 28.9999… at 29.
     */
    public static String yuanToCent(String yuan) {
        long cent = 0;
        try {
            // 四舍五入，避免浮点误差导致少一分
            cent = Math.round(Double.parseDouble(yuan) * 100);
        } catch (Exception ex) {
        }
        return "" + cent;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Casts context to Activity. Rounds up, so 3 dp at density 1.5 gives ceil(4.5) = 5 px, and
        // 10 dp gives 15.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int) Math.ceil(dpValue * dm.density);
    }

    /**
     * 测试网络是通畅
     */
    public static boolean isNetworkAvailable() {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) CcbApplication.getCcbApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);

        // Uses the application context, so it needs no caller context. Returns true as soon as any
        // network reports CONNECTED, whatever its type.
        if (connectivity != null) {
            // 获取网络连接管理的对象
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True only when a network whose type name is exactly "WIFI" is connected; a null manager
     * gives false.
     */
    public static boolean isWifiActive(ConnectivityManager connectivity) {
        if (connectivity != null) {
            // 获取网络连接管理的对象
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getTypeName().equals("WIFI")
                            && info[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when any interface has a non-loopback address with non-empty text. This only shows that
     * an address is assigned, not that anything is reachable. Only SocketException is caught here.
     */
    public static boolean isNetworkConnectedByIp() {
        boolean result = false;
        try {
            Enumeration<NetworkInterface> en =
                    NetworkInterface.getNetworkInterfaces();

            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr =
                        intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String hostAddress = inetAddress.getHostAddress()
                                .toString();

                        if (!TextUtils.isEmpty(hostAddress))
                            return true;
                    }
                }
            }
        } catch (SocketException e) {
        }
        return result;
    }

    /**
     * The lock ensures only one thread reads the package info and fills the cache. If the wait is
     * interrupted, or the lookup fails, the exception is printed and "" is returned. The finally
     * block unlocks only when this thread actually holds the lock, which covers the interrupted
     * case.
     */
    public static String getAppVersion(Context context) {
        String version = "";
        try {
            reentrantLock.lockInterruptibly();
            if (TextUtils.isEmpty(appVersion)) {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
                appVersion = info.versionName;

                if (!"gateway.example".equals("gateway.example")) {
                    appVersion += "_test";
                }
            }
            version = appVersion;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reentrantLock.isHeldByCurrentThread()) {
                    reentrantLock.unlock();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return version;
    }

    /**
     * True only when the cached version string contains "_test".
     */
    public static final boolean isDebug(Context context) {
        if (getAppVersion(context).contains("_test"))
            return true;

        return false;
    }

    /**
     * Casts context to Activity. The transition override is called right after the launch so that
     * it applies to this launch.
     */
    public static void startActivityForResultWithAnimIn(Context context,
                                                        Intent intent, int REQUESTCODE) {
        ((Activity) context).startActivityForResult(intent, REQUESTCODE);
        ((Activity) context).overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }

    /**
     * context must be an Activity, because of the cast used for the transition.
     */
    public static void startActivityWithAnimIn(Context context, Intent intent) {
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }

    /**
     * 强制用户登录
     */
    public static void startActivityForceUserLoginWithAnimIn(Context context,
                                                             Intent intent, int resultCode) {
        // When no user is logged in, the intent is not started; the login dialog is shown with
        // resultCode instead. Otherwise the intent is started with the left-slide animations.
        Activity activity = (Activity) context;
        if (!UserUtil.isUserLogin()) {
            UserUtil.showLoginDialog(activity, false, resultCode);
        } else {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
        }
    }

    /**
     * 强制用户登录
     */
    public static void startActivityForceUserLoginWithAnimIn(Context context,
                                                             Intent intent) {
        // Same as the overload above, but the login dialog is shown without a result code.
        Activity activity = (Activity) context;
        if (!UserUtil.isUserLogin()) {
            UserUtil.showLoginDialog(activity, false);
        } else {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
        }
    }

    /**
     * Finishes the current activity before starting the next one, and uses the right-slide
     * animations in the reverse direction.
     */
    public static void startActivityWithAnimOut(Context context, Intent intent) {
        ((Activity) context).finish();
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.push_right_out,
                R.anim.push_right_in);
    }

    /**
     * CLEAR_TOP returns to an existing MainActivity instance if one is on the stack. The
     * "ReturnMain" extra marks the return, and the caller is then finished.
     */
    public static void startMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type", "ReturnMain");
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    /**
     * Only the four listed tab names are stored under "StartActivity" before returning to the main
     * screen; any other value does nothing, and a null type throws.
     */
    public static void startMainActivityFromTab(Context context, String type) {
        if (type.equals("Detection")) {
            CommonData.putString("StartActivity", "Detection");
            startMainActivity(context);
        } else if (type.equals("Services")) {
            CommonData.putString("StartActivity", "Services");
            startMainActivity(context);
        } else if (type.equals("TrafficTools")) {
            CommonData.putString("StartActivity", "TrafficTools");
            startMainActivity(context);
        } else if (type.equals("OwnerPay")) {
            CommonData.putString("StartActivity", "OwnerPay");
            startMainActivity(context);
        }
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Activity activity) {
        // Reads the top edge of the window's visible display frame and uses it as the status bar
        // height.
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        Log.i("", "--->statusBarHeight:" + statusBarHeight);
        return statusBarHeight;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        // Width of the default display in pixels, as reported by the deprecated Display.getWidth.
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * 获取屏幕显示参数
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        // Fills a fresh DisplayMetrics from the default display, so each call returns a new
        // object.
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics;
    }

    /**
     * 获取屏幕的高度 单位 （px）
     */
    public static int getScreenHeight(Context context) {
        // Height of the default display in pixels, as reported by the deprecated
        // Display.getHeight.
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        return display.getHeight();
    }

    /**
     * 获取当前版本号
     */
    public static String getVersionName(Context mContext) {
        // Reads the version name directly each time, with no cache and without the "_test"
        // handling of getAppVersion. Returns "" on failure.
        String version = "";
        PackageInfo packInfo;
        try {
            PackageManager packageManager = mContext.getPackageManager();
            packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * 获取邮寄费用，单位为分
     */
    public static int getMailingCosts(String address) {
        // Null or empty gives 0. Addresses with the province-and-city prefix cost 1200, those with
        // only the province prefix cost 1300, and every other address costs 2200. The city test is
        // nested under the province test, so the order of checks matters.
        int mCost = 0;
        if (address != null && !address.equals("")) {
            // 判断是否是广东省
            if (address.startsWith("广东省")) {
                // 判断是否是广州
                if (address.startsWith("广东省广州市")) {
                    mCost = 1200;
                } else {
                    mCost = 1300;
                }
            } else {
                mCost = 2200;
            }
        }
        return mCost;
    }

    /**
     * The key combines the LastPostInfos name with the current user id, so each logged-in user
     * keeps a separate record.
     */
    public static void saveLastPostInfo(JSONObject jObject) {
        CommonData.putJSONObject(Vars.LastPostInfos.name() + "_" + CommonData.getString(Vars.UserId.name()), jObject);
    }

    /**
     * Never returns null; when nothing is stored for the current user, an empty JSONObject is
     * returned.
     */
    public static JSONObject getLastPostInfo() {
        JSONObject postInfo = CommonData.getJSONObject(Vars.LastPostInfos.name() + "_" + CommonData.getString(Vars.UserId.name()));
        if (postInfo == null) {
            postInfo = new JSONObject();
        }

        return postInfo;
    }

    /**
     * Turns 0 to 240 degrees about the view's centre every 2500 ms at constant speed, and repeats
     * practically without end. fillAfter keeps the final angle when it stops.
     */
    public static Animation getRotateAnimation() {
        RotateAnimation animation = new RotateAnimation(0, 240, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(2500);
        animation.setRepeatCount(Integer.MAX_VALUE);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Only one dialog exists at a time. A second call reuses it and shows it again with the new
     * message and context.
     */
    public static SocketWaitingDlg showLoading(Context mContext, final String msg) {
        if (dialog == null) {
            dialog = new SocketWaitingDlg();
            dialog.showWaitDialog(mContext, msg, null);
        } else {
            dialog.showWaitDialog(mContext, msg, null);
        }

        return dialog;
    }

    /**
     * Clearing the field after closing makes the next showLoading build a new dialog. Calling this
     * with nothing open is a no-op.
     */
    public static void hideLoading() {
        if (dialog != null) {
            dialog.closeWaitDialog();
            dialog = null;
        }
    }

    /**
     * Only an exactly four-character string is split as HHMM, so "0930" gives "09:30". Any other
     * input, including empty, returns null.
     */
    public static String toTime(String time) {
        String s = null;
        if (!TextUtils.isEmpty(time) && time.length() == 4) {
            String hours = time.substring(0, 2);
            String min = time.substring(2, 4);
            s = new StringBuilder().append(hours).append(":").append(min).toString();
        }
        return s;
    }

    /**
     * km转m
     */
    public static final double km2m(double km) {
        // For example, 1.5 km gives 1500.0.
        return 1000 * km;
    }

    /**
     * Masks indices 3 to 6 of a valid 11-digit number, so "13812345678" becomes "138****5678". Any
     * other input is returned unchanged.
     */
    public static final String getPasswordPhoneNo(String phoneNo) {
        String str = phoneNo;
        if (GeneralUtil.isMobilePhoneNo(phoneNo)) {
            char[] charArray = phoneNo.toCharArray();
            for (int i = 3; i < charArray.length - 4; i++) {
                charArray[i] = '*';
            }
            str = new String(charArray);
        }
        return str;
    }

}
