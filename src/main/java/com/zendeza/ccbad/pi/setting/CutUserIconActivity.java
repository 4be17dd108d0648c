/*
 * Lets the user crop a round avatar from the image file whose path arrives in the SOURCE_URL_KEY
 * extra, then saves and uploads it. onCreate decodes a reduced copy into the CutImageView and
 * gives it and the IconFilterView overlay the same radius. The top-right action writes the crop to
 * external storage and calls doUpload. Its worker thread uploads the file, reports the returned
 * URL to the server and posts the outcome to the handler. The handler closes the dialog and either
 * returns the URL under URL_KEY or shows an error.
 */
package com.zendeza.ccbad.pi.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.server.cmd.SC1094UploadNewestFileUrl;
import com.zendeza.ccbad.uploadpic.UploadFile;
import com.zendeza.ccbad.uploadpic.UploadFileType;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DensityUtils;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 裁剪用户头像画面
 */
public class CutUserIconActivity extends BaseGenActivity {

	// 半径83dp
	private static final float RADIUS = 83;

	public static final String URL_KEY = "com.zendeza.ccbad.pi.setting.CutUserIconActivity.url";
	public static final String SOURCE_URL_KEY = "com.zendeza.ccbad.pi.setting.CutUserIconActivity.srcurl";

	/**
	 * 开始保存数据
	 */
	private static final int BEGIN_SAVEDATA = 4;


	/**
	 * 保存数据成功
	 */
	private static final int SAVEDATA_SUCCESS = 5;

	/**
	 * 保存数据失败
	 */
	private static final int SAVEDATA_FAILD = 6;

    private CutImageView civCutIcon;
    private IconFilterView ifvIconFilter;

    private SocketWaitingDlg waitingDlg;

    /**
     * Built on the main thread, so the worker's messages drive dialogs and finishing from there.
     * On success msg.obj holds the uploaded URL; on failure it holds a state code string, or null
     * for the generic alert.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                // 开始保存数据
                case BEGIN_SAVEDATA:
                    waitingDlg.showWaitDialog(CutUserIconActivity.this, "正在保存...", null);
                    break;
                case SAVEDATA_SUCCESS:
                    waitingDlg.closeWaitDialog();
                    Intent intent = new Intent();
                    intent.putExtra(URL_KEY, (String) msg.obj);
                    setResult(RESULT_OK, intent);
                    CutUserIconActivity.this.finish();
                    break;
                case SAVEDATA_FAILD:
                    waitingDlg.closeWaitDialog();
                    if (msg.obj != null) {
                        StateCode.showStateAlert(CutUserIconActivity.this, (String) msg.obj);
                    } else {
                        GeneralUtil.showMyAlert(CutUserIconActivity.this, "提示", "保存失败，未知错误。");
                    }
                    break;
                default:
                    break;
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cut_user_icon);
        super.onCreate(savedInstanceState);
        civCutIcon = (CutImageView) findViewById(R.id.civCutIcon);
        ifvIconFilter = (IconFilterView) findViewById(R.id.ifvIconFilter);
        civCutIcon.setMaxZoom(3.0f);
        civCutIcon.setMinZoom(getResources().getDimension(R.dimen.cut_icon_min_zoom));
        // Passing one pixel radius to both views keeps the drawn ring and the cropped region the
        // same size.
        int radius = DensityUtils.dp2Px(this, RADIUS);
        civCutIcon.setFilterRadius(radius);
        ifvIconFilter.setRadius(radius);

        setMiddleTitle("编辑头像");
        setRightText("保存");

        waitingDlg = new SocketWaitingDlg();
        waitingDlg.setCancelable(false);
        waitingDlg.setClosable(false);

        // 获取被剪裁图片
        if (getIntent().getExtras() != null) {
            String srcUrl = getIntent().getExtras().getString(SOURCE_URL_KEY);
            if (srcUrl != null) {
                File file = new File(srcUrl);
                if (file != null) {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first decode reads only the dimensions. The second decodes pixels
                        // with the longer side divided by 800 as sample size, so 3000x2000 gives
                        // 3, while any side under 1600 gives 1, with integer 0 raised to 1.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(srcUrl, options);
                        options.inJustDecodeBounds = false;
                        int orWidth = options.outWidth;
                        int orHeight = options.outHeight;
                        int maxSize = (int) (orWidth > orHeight ? orWidth : orHeight);
                        int thumbBiggerSide = 800;// 图片最大边长
                        int sampleSize = maxSize / thumbBiggerSide;
                        options.inSampleSize = sampleSize == 0 ? 1 : sampleSize;
                        Bitmap bitmap1 = BitmapFactory.decodeFile(srcUrl, options);
                        options.inSampleSize = 1;
                        if (bitmap1 != null)
                            civCutIcon.setImageBitmap(bitmap1);
                    } catch (Exception e) {
                        Log.e("error", "CutUserIconActivity", e);
                    }
                }
            }
        }


    }

    // 截图后保存并上传
    @Override
    protected void onTopRightClick() {
        try {
            Bitmap bitmap = civCutIcon.getCroppedRoundBitmap();
            // The file is stored per user id, and any earlier file is deleted and recreated so the
            // new crop replaces it; the bytes written are PNG.
            String path = Environment.getExternalStorageDirectory() + "/ccbad/"
                    + CommonData.getString(Vars.UserId.name()) + "/icon.jpg";
            File file = new File(path);
            File pFile = file.getParentFile();
            if (!pFile.exists()) {
                pFile.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            // The crop bitmap is recycled once it is written, and only its path goes on to the
            // upload.
            bitmap.recycle();
            doUpload(path);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "切图失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 上传图片并提交头像地址
     */
    private void doUpload(final String path) {
        // This message is sent before the thread starts, so the waiting dialog appears first.
        handler.obtainMessage(BEGIN_SAVEDATA).sendToTarget();
        new Thread() {
            public void run() {
                UploadFile uploadFile = new UploadFile();
                // The upload and the server report both block, so they run off the main thread; an
                // empty URL or a failed report both end in failure code 3311.
                String url = uploadFile.upload(CommonData.getString(Vars.UserId.name()), path,
                        UploadFileType.Certificate);
                if (!TextUtils.isEmpty(url)) {
                    SC1094UploadNewestFileUrl uploadNewestFileUrl = new SC1094UploadNewestFileUrl();
                    boolean isSuccess = uploadNewestFileUrl.execute("UI",
                            CommonData.getString(Vars.UserId.name()), "0", path, url, null);
                    if (isSuccess) {
                        handler.obtainMessage(SAVEDATA_SUCCESS, url).sendToTarget();
                    } else {
                        handler.obtainMessage(SAVEDATA_FAILD, "3311").sendToTarget();
                    }
                } else {
                    handler.obtainMessage(SAVEDATA_FAILD, "3311").sendToTarget();
                }
            };
        }.start();
    }

}
