/*
 * Lets an activity obtain a photo from the camera or the gallery, save it at a chosen path, and
 * get a downsampled JPEG thumbnail. getFromCamare or getFromAlbum records the activity, the target
 * path and the listener in the instance. The host activity must then pass its onActivityResult to
 * this object's onActivityResult. That step produces the thumbnail and calls the listener with
 * both paths. Static helpers build and delete the per-user, per-plate folders and the image cache
 * paths under external storage.
 */
package com.zendeza.ccbad.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.zendeza.ccbad.api.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * One instance handles one request at a time, because a new launch overwrites the stored activity,
 * path and listener.
 */
public class GetPictureUtil {

    /**
     * Fixed request codes let onActivityResult tell a camera result from a gallery result.
     */
    public final static int REQUESTCODE_TAKEPIC = 0x8881;
    public final static int REQUESTCODE_GETALBUMPIC = 0x8882;

    /**
     * Kept from the launch so that the gallery Uri can be resolved in onActivityResult.
     */
    private Activity mActivity = null;

    /**
     * Receives the saved full-size path and the thumbnail path.
     */
    public interface GetPictureUtilListener {
        void picturePath(String originalPath, String thumbPath);
    }

    /**
     * State set at launch and read when the result arrives; it is not kept across process
     * restarts.
     */
    private GetPictureUtilListener mListener = null;
    private String originalPath = null;
    private String thumbPath = null;

    // 从相机里取照片
    public void getFromCamare(Activity activity, String savePath, GetPictureUtilListener listener) {
        // Creates the parent folders first, because the camera app writes straight to savePath
        // through EXTRA_OUTPUT.
        mActivity = activity;
        originalPath = savePath;
        mListener = listener;

        File saveFile = new File(savePath);
        File saveDir = saveFile.getParentFile();
        if (saveDir != null) {
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(saveFile));
        activity.startActivityForResult(intent,
                REQUESTCODE_TAKEPIC);
    }

    // 从相册选择照片
    public void getFromAlbum(Activity activity, String savePath, GetPictureUtilListener listener) {
        // The gallery returns a Uri rather than writing to savePath, so the picked file is copied
        // there later in onActivityResult.
        mActivity = activity;
        originalPath = savePath;
        mListener = listener;

        File saveFile = new File(savePath);
        File saveDir = saveFile.getParentFile();
        if (saveDir != null) {
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
        }

        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUESTCODE_GETALBUMPIC);
    }

    /**
     * Results with any other request code, or without RESULT_OK, are ignored. The listener is
     * called only when both paths are known and the thumbnail file exists. Any exception is logged
     * rather than rethrown.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("requestCode", requestCode + " resultCode" + resultCode + " data" + data);
        Log.e("", "-----path:" + originalPath);
        try {
            if (requestCode == REQUESTCODE_TAKEPIC && resultCode == Activity.RESULT_OK) {
                File picFile = new File(originalPath);
                if (picFile.exists()) {

                    thumbPath = makeThumbnail(originalPath);
                    Log.i("", "thumbPath:" + thumbPath);

                    if (originalPath != null && thumbPath != null) {
                        if (mListener != null) {
                            File tempFile = new File(thumbPath);
                            if (tempFile.exists()) {
                                mListener.picturePath(originalPath, thumbPath);
                            }
                        }
                    }
                }
            } else if (requestCode == REQUESTCODE_GETALBUMPIC && resultCode == Activity.RESULT_OK) {
                // The Uri is turned into a file path. When that fails (null), nothing is copied
                // and the listener is not called.
                Uri picUri = data.getData();
                String picPath = FileUtil.getFileFromUri(mActivity, picUri);

                if (picPath != null && originalPath != null) {

                    FileUtil.copyFile(picPath, originalPath);
                    thumbPath = makeThumbnail(originalPath);
                    Log.i("", "thumbPath:" + thumbPath);

                    if (originalPath != null && thumbPath != null) {
                        if (mListener != null) {
                            File tempFile = new File(thumbPath);
                            if (tempFile.exists()) {
                                mListener.picturePath(originalPath, thumbPath);
                            }
                        }
                    }

                }
            }

        } catch (Exception e) {
            Log.e("error", "处理选择图片的返回结果出错", e);
        }

    }

    // 生成缩略图
    public static String makeThumbnail(String picPath) {
        // Returns the thumbnail path, or null when picPath is null or decoding or writing fails.
        String thumbFile = null;

        if (picPath == null) {
            return thumbFile;
        } else {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode reads only the image size, without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(picPath, options);
                options.inJustDecodeBounds = false;
                int oriWidth = options.outWidth;
                int oriHeight = options.outHeight;

                int biggerSide = oriWidth > oriHeight ? oriWidth : oriHeight;

                Log.i("", "oriWidth:" + oriWidth);
                Log.i("", "oriHeight:" + oriHeight);
                int thumbBiggerSide = 480;
                // Integer division by 480 sets the subsampling factor. A 4000×3000 photo gives 8
                // (decoded at about 500×375), and 1000 px gives 2.
                options.inSampleSize = biggerSide / thumbBiggerSide;
                // Images whose longer side is below 480 give 0, which is raised to 1 so they are
                // decoded at full size.
                options.inSampleSize = options.inSampleSize == 0 ? 1 : options.inSampleSize;
                Bitmap bitmap = BitmapFactory.decodeFile(picPath, options);
                options.inSampleSize = 1;
                int thumbWidth = bitmap.getWidth();
                int thumbHeight = bitmap.getHeight();
                Log.i("", "thumbWidth:" + thumbWidth);
                Log.i("", "thumbHeight:" + thumbHeight);
                // The thumbnail sits next to the source, with "_thumb" inserted before ".jpg", and
                // is written as a JPEG at quality 100.
                thumbFile = picPath.replace(".jpg", "_thumb.jpg");
                FileOutputStream fos = new FileOutputStream(thumbFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                bitmap.recycle();
            } catch (Exception e) {
                Log.e("error", "生成缩略图错误，路径：" + picPath, e);
                e.printStackTrace();
                thumbFile = null;
            }

        }
        return thumbFile;
    }

    /**
     * The path is per user and per plate: <external
     * storage>/ccbad/<UserId>_<plate>/vechicle_license.jpg.
     */
    public static String getTempFilePath(String licensePlateNo) {
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        return sdPath + "/ccbad/"
                + CommonData.getString("UserId")
                + "_" + licensePlateNo + "/"
                + "vechicle_license.jpg";
    }

    /**
     * The same folder as getVolleyCacheFile, returned as a string.
     */
    public static String getVolleyCachePath() {
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        return sdPath + "/ccbad/imageCache";
    }

    public static File getVolleyCacheFile() {
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        return new File(sdPath + "/ccbad/imageCache");
    }

    /**
     * Fixed share-image file inside the image cache folder.
     */
    public static String getShartImageFilePath() {
        return getVolleyCachePath() + "/zcb_share.png";
    }

    /**
     * Targets the same folder that getTempFilePath uses.
     */
    public static void delTempFile(String licensePlateNo) {
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String tempPath = sdPath + "/ccbad/"
                + CommonData.getString("UserId")
                + "_" + licensePlateNo;
        File tempDir = new File(tempPath);
        // The folder is first renamed with the current time in milliseconds appended, and the
        // renamed copy is then emptied and removed. If the rename fails, renameDir does not exist
        // and nothing is deleted.
        File renameDir = new File(tempPath + System.currentTimeMillis());
        tempDir.renameTo(renameDir);
        if (renameDir.isDirectory()) {
            // 删除文件夹里所有文件
            File[] subFiles = renameDir.listFiles();
            // Only direct children are deleted, and a child folder that is not empty stays. The
            // final folder delete succeeds only once the folder is empty.
            for (File subFile : subFiles) {
                subFile.delete();
            }
            // 删除文件夹
            renameDir.delete();
        }
    }
}
