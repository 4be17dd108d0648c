/*
 * Shows details of an available version, passed as JSON in the SettingsActivity.UPDATE_INFO extra,
 * and lets the user start or stop its download with one button. A tap hands the full-file or patch
 * URL to the VersionController singleton. Progress and result messages come back through
 * updateVersionHandler into the base-class callbacks overridden here. Three AtomicBooleans hold
 * the state, and stopUpdate is the common reset, called on stop, on completion and in onDestroy.
 */
package com.zendeza.ccbad.about;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendeza.ccbad.BaseVersionControlActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.VersionController;
import com.zendeza.ccbad.about.adapter.VersionListAdapter;
import com.zendeza.ccbad.model.VersionUpdateInfo;
import com.zendeza.ccbad.myview.MyDialog;
import com.zendeza.ccbad.settings.SettingsActivity;
import com.zendeza.ccbad.util.GsonTool;

import java.util.concurrent.atomic.AtomicBoolean;

public class CheckUpdateActivity extends BaseVersionControlActivity
{
    private VersionUpdateInfo updateInfo;

    private TextView tvNewVersion, tvNewVersionSize, tvNewVersionDate, tvUpdate;
    private ListView listViewContent;
    private BaseAdapter listAdapter;
    /**
     * Set while a forced update owns the download; while it is true, a tap on the button starts
     * nothing.
     */
    private AtomicBoolean isDownLoadAction;
    /**
     * When true, progress goes to procDialog; when false, it goes to progressBar.
     */
    private AtomicBoolean isNeedShowUpdateDiaglog;
    /**
     * True means the button reads 更新 and a tap starts a download; false means it reads 停止 and a
     * tap stops the download.
     */
    private AtomicBoolean isUpdateOrPause;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_check_update);
        super.onCreate(savedInstanceState);

        isDownLoadAction = new AtomicBoolean(false);
        isNeedShowUpdateDiaglog = new AtomicBoolean(false);
        isUpdateOrPause = new AtomicBoolean(true);
        tvUpdate = (TextView) findViewById(R.id.tvAdd);
        tvUpdate.setOnClickListener(this);
        layoutAbout.setSelected(true);

        listViewContent = (ListView) findViewById(R.id.lv_version_content);

        tvNewVersion = (TextView) findViewById(R.id.tv_new_ver);
        tvNewVersionSize = (TextView) findViewById(R.id.tv_new_size);
        tvNewVersionDate = (TextView) findViewById(R.id.tv_version_date);
        progressBar = (ProgressBar) findViewById(R.id.version_update_progress);
        initViewData();
    }

    private void initViewData() {
        String versionUpdateInfoStr = getIntent().getStringExtra(SettingsActivity.UPDATE_INFO);
        if (versionUpdateInfoStr != null) {
            Log.e("wlf", "versionUpdateInfoStr:" + versionUpdateInfoStr.toString());
            // This extra is parsed with fromJsonExpose, while onForcUpdate and onCanUpdate parse
            // the message text with fromJson.
            updateInfo = GsonTool.fromJsonExpose(versionUpdateInfoStr, VersionUpdateInfo.class);
            Log.e("wlf", "updateInfo:" + updateInfo);
            tvNewVersionDate.setText(updateInfo.PublishDate);
            tvNewVersion.setText(updateInfo.Version);
            tvNewVersionSize.setText(updateInfo.FileSize + "MB");
        }
        else {
            // Without the extra, updateInfo stays null and neither the adapter nor the title is
            // set.
            return;
        }

        try {
            tvTitle.setText(R.string.title_version_update);
            tvUpdate.setText(R.string.version_update);

            if (updateInfo.ChangeContents != null) {
                // When ChangeContents is null, no adapter is built and setAdapter receives null.
                listAdapter = new VersionListAdapter(updateInfo.ChangeContents);
            }

            listViewContent.setAdapter(listAdapter);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (listAdapter instanceof VersionListAdapter) {
            if (updateInfo.ChangeContents != null) {
                Log.e("wlf", "updateInfo.ChangeContents.size():" + updateInfo.ChangeContents.size());
                ((VersionListAdapter) listAdapter).setChangeContents(updateInfo.ChangeContents);
            }
        }
        // A patch replaces the size shown above. For example, Patch.FileSize 3 shows "3MB(增量升级)"
        // instead of the full file size.
        boolean isPatch = updateInfo.isPatch();

        if (isPatch) {
            tvNewVersionSize.setText(updateInfo.Patch.FileSize + "MB(增量升级)");
        }
        else {
            tvNewVersionSize.setText(updateInfo.FileSize + "MB");
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any running download so it does not outlive the screen.
        stopUpdate();
        super.onDestroy();
    }

    /**
     * Cancels the controller's download and returns the bar and the button to the idle state.
     */
    private void stopUpdate() {
        VersionController.getInstance().cancleDownload();
        progressBar.setVisibility(View.INVISIBLE);

        isUpdateOrPause.set(true);

        tvUpdate.setText("更新");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.tvAdd:
            if (isUpdateOrPause.get()) {
                if (!isDownLoadAction.get()) {
                    String downloadUrl;
                    // The patch URL replaces FileUrl only when isPatch is true, and the same flag
                    // is passed to the controller.
                    boolean isPatch = updateInfo.isPatch();

                    downloadUrl = updateInfo.FileUrl;
                    if (isPatch) {
                        downloadUrl = updateInfo.Patch.FileUrl;
                        Log.e("wlf", "downloadUrl:" + downloadUrl);
                    }

                    VersionController.getInstance().downloadAndInstall(context, downloadUrl, isPatch,
                            updateInfo, updateVersionHandler);

                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                    // A download the user starts reports its progress on the inline bar.
                    isNeedShowUpdateDiaglog.set(false);

                    isUpdateOrPause.set(false);
                    tvUpdate.setText("停止");
                }
            }
            else {
                stopUpdate();
            }

            break;

        default:
            break;
        }
    };

    @Override
    protected void handleUpdateVersionMessage(Message msg) {
        super.handleUpdateVersionMessage(msg);
        switch (msg.what) {
        // Fills the bar to its maximum before stopUpdate hides it and resets the button.
        case 1013:
            // 下载完成
            progressBar.setProgress(progressBar.getMax());
            stopUpdate();
            break;

        default:
            break;
        }
    };

    @Override
    protected void onForcUpdate(Message msg) {

        // msg.obj carries the version JSON; a null obj leaves the screen unchanged.
        String versionUpdateInfoStr = (String) msg.obj;
        if (versionUpdateInfoStr != null) {
            updateInfo = GsonTool.fromJson(versionUpdateInfoStr, VersionUpdateInfo.class);

            tvNewVersionDate.setText(updateInfo.PublishDate);
            tvNewVersion.setText(updateInfo.Version);
            tvNewVersionSize.setText(updateInfo.FileSize + "MB");
            if (listAdapter instanceof VersionListAdapter) {
                if (updateInfo.ChangeContents != null) {
                    ((VersionListAdapter) listAdapter).setChangeContents(updateInfo.ChangeContents);
                }
            }

            if (!isDownLoadAction.get()) {
                // Only the first forced-update message starts processing. After that,
                // isDownLoadAction stays true until the completion, newest-version or
                // network-error callback clears it.
                VersionController.getInstance().processUnuseableVersion(updateInfo, context, procDialog,
                        listAdapter, updateVersionHandler);

                isNeedShowUpdateDiaglog.set(true);
                progressBar.setVisibility(View.INVISIBLE);
                isDownLoadAction.set(true);
            }

            procDialog.dismiss();
            procDialog.cancel();
        }
    };

    @Override
    protected void onCanUpdate(Message msg) {
        // Refreshes only the labels and the change list; no download starts.
        String versionUpdateInfoStr = (String) msg.obj;
        if (versionUpdateInfoStr != null) {
            updateInfo = GsonTool.fromJson(versionUpdateInfoStr, VersionUpdateInfo.class);

            tvNewVersionDate.setText(updateInfo.PublishDate);
            tvNewVersion.setText(updateInfo.Version);
            tvNewVersionSize.setText(updateInfo.FileSize + "MB");
            if (listAdapter instanceof VersionListAdapter) {
                if (updateInfo.ChangeContents != null) {
                    ((VersionListAdapter) listAdapter).setChangeContents(updateInfo.ChangeContents);
                }
            }
        }
    };

    @Override
    protected void onVersionIsNewest(Message msg) {
        isDownLoadAction.set(false);
        // Clearing the flag lets a later tap start a download again.
        tvNewVersion.setText("恭喜，已是最新版本");
    };

    @Override
    protected void onCheckVersionNetworkError(Message msg) {
        processDownloadFaild();
        tvNewVersion.setText("检查版本出错");
        isDownLoadAction.set(false);
    };

    @Override
    protected void onDownloadComplete(Message msg) {
        super.onDownloadComplete(msg);
        isDownLoadAction.set(false);

        // If the button is still in its stop state, the controller's download is cancelled before
        // the reset below.
        if (!isUpdateOrPause.get()) {
            VersionController.getInstance().cancleDownload();
        }

        progressBar.setVisibility(View.INVISIBLE);

        isUpdateOrPause.set(true);
        tvUpdate.setText("更新");
    }

    @Override
    protected void onDownloadProgress(Message msg) {
        if (isNeedShowUpdateDiaglog.get()) {
            // msg.obj holds the progress value as text; a non-numeric value throws
            // NumberFormatException.
            procDialog.setProgress(Integer.parseInt(msg.obj.toString()));
        }
        else {
            progressBar.setProgress(Integer.parseInt(msg.obj.toString()));
        }
    }

    private void processDownloadFaild() {
        // Shows a non-cancelable notice with a single confirm button and no listener.
        MyDialog dialog = new MyDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("下载失败，请检查网络后重试。");
        dialog.setCancelable(false);
        dialog.setPositiveButton("确定", null);
        dialog.show();
    }
}
