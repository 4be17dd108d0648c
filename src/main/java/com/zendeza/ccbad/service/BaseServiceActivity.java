/*
 * Adds sharing of the current screen to activities built on BasePullToRefreshActivity.
 * shootAndShare and picShare obtain a bitmap: a full screenshot, a map snapshot drawn over one, or
 * a single view's drawing cache. startShare shows a progress dialog and saves the bitmap on a
 * background thread to the share image path. The thread reports its outcome through sendMsg, and
 * handleMsg closes the dialog and then either opens the share panel or shows a failure toast.
 * onActivityResult forwards login results to the controller of the last share opened.
 */
package com.zendeza.ccbad.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.umeng.socialize.sso.UMSsoHandler;
import com.zendeza.ccbad.BasePullToRefreshActivity;
import com.zendeza.ccbad.ad.UmengShrare;
import com.zendeza.ccbad.myview.MyProgressDialog;
import com.zendeza.ccbad.util.GetPictureUtil;
import com.zendeza.ccbad.util.ScreenShot;

import java.io.File;

/**
 * 服务页面基类，提供截图分享等功能
 */
public class BaseServiceActivity extends BasePullToRefreshActivity {

    /** 截图成功 */
    public static final int MSG_SCREEN_SHOOT_SUCCESS = 6230;
    /** 截图失败 */
    public static final int MSG_SCREEN_SHOOT_FAIL = 6231;
    /**
     * The dialog is created on the first share and reused afterwards. It is closed by handleMsg
     * and by onDestroy.
     */
    private MyProgressDialog dialog;
    /** 分享组件 */
    protected UmengShrare umengShrare;

    /**
     * 显示viewShow，隐藏hideView
     * @param viewShow
     * @param hideView
     */
    protected void showAndHideView(View viewShow, View hideView) {
        // Nothing changes unless both views are non-null, so one null argument leaves both views
        // as they were.
        if (viewShow != null && hideView != null) {
            viewShow.setVisibility(View.VISIBLE);
            hideView.setVisibility(View.GONE);
        }
    }

    /**
     * 重写消息处理方法
     * @param msg
     */
    @Override
    protected void handleMsg(Message msg) {
        super.handleMsg(msg);
        // 关闭加载提示
        if (dialog != null && dialog.isShowing()) {
            // This runs before the switch, so any handled message, not only a share result,
            // dismisses the dialog.
            dialog.close();
        }
        switch (msg.what) {
            // 截图成功，进行分享
            case MSG_SCREEN_SHOOT_SUCCESS:
                // msg.obj must be the ShareInfo that startShare passed along with the success
                // code.
                ShareInfo shareInfo = (ShareInfo) msg.obj;
                String title = shareInfo.title;
                String text  = shareInfo.text;
                // An empty or null title or text falls back to a fixed default.
                if (TextUtils.isEmpty(title)) {
                    title = "掌车宝";
                }
                if(TextUtils.isEmpty(text)){
                    text = "掌车宝，让您更懂您的爱车。http://share.example/";
                }

                // The image opened here is the file that startShare saved under the same path
                // before reporting success.
                umengShrare = new UmengShrare((Activity) context, title, text, "http://share.example/", new File(GetPictureUtil.getShartImageFilePath()));

                umengShrare.openShare();
                break;
            case MSG_SCREEN_SHOOT_FAIL:
                showToast("分享失败，请重试。");
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 关闭加载提示
        if (dialog != null) {
            dialog.close();
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap the size of bm1, with bm1 drawn at the origin and bm2 at (x,
     * y); any part of bm2 beyond bm1's bounds is clipped. For example, a 1080x1920 screenshot with
     * a map drawn at (0, 300) stays 1080x1920. If bm1 is null the result is null and nothing is
     * drawn.
     */
    private Bitmap createBitmap(Bitmap bm1, Bitmap bm2, int x, int y) {
        /*
         * public static Bitmap createBitmap (int width, int height, Bitmap.Config config)
         * 创建一个指定大小的空位图，并且使用指定的配置
         */
        Bitmap newbmp =   bm1 == null ? null : Bitmap.createBitmap(bm1.getWidth(), bm1.getHeight(), Bitmap.Config.ARGB_8888);
        /*
         * public Canvas(Bitmap bitmap)
         * 创建一个在指定空位图上绘图的画布。更改位图内容的画布操作
         */
        if (bm1 != null) {
            android.graphics.Canvas cv = new android.graphics.Canvas(newbmp);
            cv.drawBitmap(bm1, 0f, 0f, null);
            cv.drawBitmap(bm2, x, y, null);
            cv.save(Canvas.ALL_SAVE_FLAG);
            cv.restore();
        }

        return newbmp;
    }


    /** 保存一下分享内容 */
    private class ShareInfo {
        /**
         * These values travel from the share call to handleMsg through msg.obj.
         */
        String title;
        String text;
    }

    /**
     * 截图后，触发分享
     * @param mapView
     * @param title
     * @param text
     */
    protected void shootAndShare(final MapView mapView, String title, String text) {
        // The screenshot is taken at once, while the map image arrives later in the snapshot
        // callback.
        final Bitmap src = ScreenShot.takeScreenShot(this);
        final ShareInfo shareInfo = new ShareInfo();
        shareInfo.title = title;
        shareInfo.text = text;
        if (mapView != null) {

            mapView.getMap().snapshot(new BaiduMap.SnapshotReadyCallback() {
                /**
                 * 地图截屏回调接口
                 * @param bmp - 截取的地图图片（包括覆盖物等信息）
                 */
                @Override
                public void onSnapshotReady(Bitmap bmp) {
                    Bitmap mark = bmp;
                    int[] location = new int[2];
                    // The map's position on screen becomes the paste offset, so the map image
                    // covers the place where the map appears in the screenshot.
                    mapView.getLocationOnScreen(location);

                    startShare(createBitmap(src, mark, location[0], location[1]), shareInfo);
                }
            });

        } else {
            startShare(src, shareInfo);
        }


    }

    /**
     * 分享，当有参数控件对象时，就将该对象转为Bitmap，并直接分享。否则截图分享。
     * @param view
     * @param title
     * @param text
     */
    protected void picShare(View view, String title, String text) {
        Bitmap src;
        if (view != null) {
            // The drawing cache must be enabled and built for getDrawingCache to return the view's
            // current rendering.
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            src = view.getDrawingCache();
        } else {
            src = ScreenShot.takeScreenShot(this);
        }
        final ShareInfo shareInfo = new ShareInfo();
        shareInfo.title = title;
        shareInfo.text = text;
        startShare(src, shareInfo);
    }

    private void startShare(final Bitmap bmp, final ShareInfo shareInfo) {
        // A null bitmap skips sharing silently: no dialog is shown and no message is sent.
        if (bmp != null) {
            // 显示加载提示
            if (dialog == null) {
                dialog = new MyProgressDialog(this);
            }
            dialog.setMessage("开始分享...");
            dialog.show();
            // 启动线程保存图片用于后续分享
            new Thread(){
                @Override
                public void run() {
                    // Saving runs off the UI thread, and the outcome returns through sendMsg as
                    // success with shareInfo or as failure.
                    boolean isOk = ScreenShot.savePic(bmp, GetPictureUtil.getShartImageFilePath());

                    if (isOk) {
                        sendMsg(MSG_SCREEN_SHOOT_SUCCESS, shareInfo);
                    } else {
                        sendMsg(MSG_SCREEN_SHOOT_FAIL);
                    }
                }
            }.start();
        }
    }

    /**
     * Activity返回。
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Exceptions from looking up or calling the SSO handler are printed and not rethrown, so
        // results unrelated to sharing pass without effect.
        try {
            //根据requestCode获取对应的SsoHandler
            UMSsoHandler ssoHandler = umengShrare.getmController().getConfig().getSsoHandler(requestCode) ;
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 默认填充"--"
     * @param textView
     */
    protected void resetTextViewText(TextView textView){
        // "--" is used as the placeholder text, and a null view is ignored.
        resetTextViewText(textView, "--");
    }

    private void resetTextViewText(TextView textView, String text){
        if(textView != null){
            textView.setText(text);
        }
    }

    protected void resetTextViewsText(TextView[] textViews, String text){
        // The array itself must be non-null, while null elements are skipped by resetTextViewText.
        for(TextView textView : textViews){
            resetTextViewText(textView, text);
        }
    }
}
