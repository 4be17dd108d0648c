/*
 * Automatically reconnects to a bound Bluetooth OBD adapter while the right bar is in its
 * connecting state. setVisible either shows a waiting panel after a manual disconnect, or starts a
 * worker on a single-thread executor. The worker scans for the device by address or name and runs
 * the staged connection in connectObdAndEcu. On success it switches the right bar to Connected.
 * The worker never touches views directly: it posts message codes to mHandler. The atomic flags
 * are read by both the worker and the UI callbacks, and setParam must run before setVisible so the
 * target device and the manual-disconnect flag are in place.
 */
package com.zendeza.ccbad.rightbar;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.VehicleConnectManager;
import com.zendeza.ccbad.impl.table.ObdDevice;
import com.zendeza.ccbad.myview.ConnectLoadingView;
import com.zendeza.ccbad.obd.cn.BluetoothManager;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.NotificationUtil;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.SpeakHelper;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 正在连接视图
 * <p>
 *      1.主要进行自动连接
 * </p>
 *
 */
public class ConnectingView extends RightBarBaseView {

    /**
     * Message codes posted by the worker thread and applied to the views in mHandler's callback.
     */
    private static final int SHOW_WAITING_RECONNECT_VIEW                = 0x00;
    private static final int REFRESH_WAITING_RECONNECT_SECONDS          = 0x01;
    private static final int SHOW_CONNECTING_VIEW_FROM_WATING_VIEW      = 0x02;
    private static final int REFRESH_WAITING_REMIND_TEXT                = 0x03;
    private static final int UPDATE_CONNECT_FAILD_STATUS                = 0x04;

    /** 上次进入Connecting是否是手动断开 */
    private boolean isManualDisconnect;

    private LinearLayout lnlyConntcting;
    private LinearLayout lnlyWaitConnect;
    private TextView tvConnectStatus;
    private TextView tvWaitConnect;
    private Button btnCancelWaitConnect;
    private ConnectLoadingView clvLeft;
    private ConnectLoadingView clvRight;
    /**
     * True while the user has paused auto-connect. Both loops in autoConnectObd and its countdown
     * check it, so setting it ends the current attempt at its next check.
     */
    private AtomicBoolean isCancelAutoConnect;
    /**
     * onResume and onPause only toggle the spinners when this is true. It is cleared while the
     * waiting panel is shown, so a resume does not restart animations hidden behind that panel.
     */
    private AtomicBoolean isNeedAnimation;
    private AtomicBoolean isPause;
    /**
     * Set on every setVisible and consumed once in the low-frequency phase. The first time that
     * phase finds the device but fails to connect, the worker drops back to the fast phase.
     */
    private boolean isNeedHightSequenceConnect;

    /**
     * Replaced with a fresh executor on every start. stopReConnectObdThread shuts down only the
     * current one.
     */
    private ExecutorService singleThreadExecutor;
    /**
     * Target device. The constructor gives it an empty placeholder so field reads work before
     * setParam supplies the bound device.
     */
    private ObdDevice obdDevice;

    public ConnectingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
        this.type = RightBarViewType.Connecting;
        isCancelAutoConnect = new AtomicBoolean(false);
        isNeedAnimation = new AtomicBoolean(true);
        isPause = new AtomicBoolean(false);
        if(obdDevice == null)
        {
            obdDevice = new ObdDevice();
        }
    }

    private void initView(Context context)
    {
        // Inflates the layout into this view itself and binds the two panels, the status texts,
        // the two loading animations and the toggle button.
        view = lInflater.inflate(R.layout.connecting_view,  this);

        lnlyConntcting = (LinearLayout)findViewById(R.id.lnlyConntcting);

        lnlyWaitConnect = (LinearLayout)findViewById(R.id.lnlyWaitConnect);
        tvConnectStatus = (TextView)findViewById(R.id.tvConnectStatus);
        tvWaitConnect = (TextView)findViewById(R.id.tvWaitConnect);

        clvLeft = (ConnectLoadingView)view.findViewById(R.id.clvLeft);
        clvRight = (ConnectLoadingView)view.findViewById(R.id.clvRight);

        clvLeft.setViewType(1);
        clvRight.setViewType(0);

        btnCancelWaitConnect = (Button)findViewById(R.id.btnCancelWaitConnect);
        // The button toggles auto-connect. When auto-connect is paused, a click resumes it: the
        // connecting panel is shown and a new worker starts with the current device. Otherwise a
        // click pauses it: the flag is set and the waiting panel is shown. The running worker is
        // not shut down on pause; its loops see the flag and return, and the outer loop then
        // breaks because nothing was discovered.
        btnCancelWaitConnect.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if(isCancelAutoConnect.get())
                    {
                        isCancelAutoConnect.set(false);
                        lnlyConntcting.setVisibility(View.VISIBLE);
                        lnlyWaitConnect.setVisibility(View.GONE);

                        clvLeft.setConnectingAnimation(true);
                        clvRight.setConnectingAnimation(true);

                        btnCancelWaitConnect.setText("取 消");
                        // Stops any old worker before starting a new one so two workers never scan
                        // and connect at once. The interrupt ends the old worker at its next
                        // sleep.
                        stopReConnectObdThread();
                        startReConnectObdThread(obdDevice.ObdAddr, obdDevice.ObdName);
                    }else {
                        isCancelAutoConnect.set(true);
                        lnlyConntcting.setVisibility(View.GONE);
                        lnlyWaitConnect.setVisibility(View.VISIBLE);

                        clvLeft.setConnectingAnimation(false);
                        clvRight.setConnectingAnimation(false);

                        btnCancelWaitConnect.setText("立刻恢复");
                        mHandler.obtainMessage(REFRESH_WAITING_REMIND_TEXT, "您已取消自动连接").sendToTarget();
                    }
                }catch (Exception e)
                {
                    Log.e(TAG_ERROR, "取消等待自动连接出错" + e.getMessage());
                }
            }
        });
    }

    /**
     * Created without an explicit looper, so it runs on the thread that constructed the view.
     * Messages from the worker are applied there in the order they were sent.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if(msg != null)
            {
                try
                {
                    switch (msg.what)
                    {
                        case SHOW_WAITING_RECONNECT_VIEW:
                            lnlyConntcting.setVisibility(View.GONE);
                            lnlyWaitConnect.setVisibility(View.VISIBLE);
                            clvLeft.setConnectingAnimation(false);
                            clvRight.setConnectingAnimation(false);
                            break;
                        case REFRESH_WAITING_RECONNECT_SECONDS:
                            tvWaitConnect.setText(msg.obj + "s后将再次连接");
                            break;
                        case SHOW_CONNECTING_VIEW_FROM_WATING_VIEW:
                            lnlyConntcting.setVisibility(View.VISIBLE);
                            lnlyWaitConnect.setVisibility(View.GONE);
                            // Spinners are restarted only when the host is not paused, so a
                            // countdown that ends during a pause leaves them off until onResume.
                            if (!isPause.get()) {
                                clvLeft.setConnectingAnimation(true);
                                clvRight.setConnectingAnimation(true);
                            }
                            break;
                        case REFRESH_WAITING_REMIND_TEXT:
                            tvConnectStatus.setVisibility(View.GONE);
                            tvWaitConnect.setText("" + msg.obj);
                            break;
                        case UPDATE_CONNECT_FAILD_STATUS:
                            String status = "";
                            // The object is the result from autoConnectObd: -1 when the scan found
                            // no match, 0 on success (empty text), and 1 to 5 for the failing step
                            // in connectObdAndEcu. For example, 3 shows the SN check failure.
                            switch (NumberUtil.toInt(msg.obj))
                            {
                                case -1:
                                    status = "搜索不到掌车宝硬件";
                                    break;
                                case 0:
                                    break;
                                case 1:
                                case 2:
                                    status = "连接掌车宝硬件失败";
                                    break;
                                case 3:
                                    status = "校验SN码失败";
                                    break;
                                case 4:
                                    status = "网络错误";
                                    break;
                                case 5:
                                    status = "连接ECU失败";
                                    break;
                                default:
                                    break;
                            }
                            tvConnectStatus.setVisibility(View.VISIBLE);
                            tvConnectStatus.setText(status);
                            break;
                    }
                }catch (Exception e)
                {
                    Log.e(TAG_ERROR, "ConnectingView handleMessage error。what:" + msg.what);
                }
            }
            return false;
        }
    });

    public void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * 关闭视图
     */
    public void close()
    {
       // setInvisible runs after the base close, so closing also stops the animations and the
       // reconnect worker.
       super.close();
       setInvisible();
    }

    /**
     * 设置为不可见
     */
    public void setInvisible()
    {
        if(view != null)
        {
            view.setVisibility(View.GONE);
            // Only the visible-to-invisible transition goes on to stop the worker. A repeated call
            // returns here. Clearing isVisible also makes the worker's loops exit.
            if (!isVisible.compareAndSet(true, false)) {
                return;
            }
        }
        clvLeft.setConnectingAnimation(false);
        clvRight.setConnectingAnimation(false);
        stopReConnectObdThread();
    }

    /**
     * 设置为可见
     */
    public void setVisible()
    {
        if(view != null)
        {
            view.setVisibility(View.VISIBLE);
            // Guards against re-entry: only the first invisible-to-visible transition reports the
            // type to the manager and starts connecting.
            if (!isVisible.compareAndSet(false, true)) {
                Log.d("debug", "重入，已经显示:" + type);
                return;
            }
            Log.d("debug", "设置控件可见 type:" + type);
            RightBarViewTypeManager.Instance.setType(this.type, null, null);
        }

        try {
            if(!BluetoothManager.getInstance().isEnabled())
            {
                BluetoothManager.getInstance().enable();
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }

        initBluetooth(this);

        // Rearms the one-time drop back to fast scanning for this visit.
        isNeedHightSequenceConnect = true;

        // After a manual disconnect, no worker is started. The waiting panel stays until the user
        // taps the button. The flag is consumed, so the next setVisible connects automatically.
        if(isManualDisconnect)
        {
            isManualDisconnect = false;
            lnlyConntcting.setVisibility(View.GONE);
            lnlyWaitConnect.setVisibility(View.VISIBLE);

            clvLeft.setConnectingAnimation(false);
            clvRight.setConnectingAnimation(false);

            isCancelAutoConnect.set(true);
            isNeedAnimation.set(false);
            btnCancelWaitConnect.setText("立刻重连");
            mHandler.obtainMessage(REFRESH_WAITING_REMIND_TEXT, "您已手动断开连接").sendToTarget();
        }else
        {
            lnlyConntcting.setVisibility(View.VISIBLE);
            lnlyWaitConnect.setVisibility(View.GONE);
            clvLeft.setConnectingAnimation(true);
            clvRight.setConnectingAnimation(true);
            isCancelAutoConnect.set(false);
            btnCancelWaitConnect.setText("取 消");
            // Stops any previous worker before starting one for the current device.
            stopReConnectObdThread();
            startReConnectObdThread(obdDevice.ObdAddr, obdDevice.ObdName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isPause.set(false);
        if(isNeedAnimation.get()) {
            clvLeft.setConnectingAnimation(true);
            clvRight.setConnectingAnimation(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause.set(true);
        if(isNeedAnimation.get()) {
            clvLeft.setConnectingAnimation(false);
            clvRight.setConnectingAnimation(false);
        }
    }

    /**
     * 设置手动断开连接参数或绑定的OBD设备
     * @param param 手动断开连接参数或OBD设备
     */
    public void setParam(Object param)
    {
        // A JSONObject sets the manual-disconnect flag, with a missing key read as false. An
        // ObdDevice replaces the target. Null and other types leave both unchanged.
        if(param != null) {
            if(param instanceof JSONObject)
            {
                isManualDisconnect = ((JSONObject)param).optBoolean("ManualDisconnect", false);
            }

            //传绑定的OBD设备参数过来
            if(param instanceof ObdDevice)
            {
                obdDevice = (ObdDevice)param;
            }
        }
    }

    public void onDiscovery(BluetoothDevice bDevice, Boolean isFineshed) {
        if (bDevice != null) {
            // Each reported device is appended to scannedDeviceList. getScanResult polls that list
            // while a scan is running.
            scannedDeviceList.add(bDevice);
            String msg = "ConnectingView 扫描到掌车宝OBD设备:" + bDevice.getName() + ", 地址:" + bDevice.getAddress();
            Log.d("debug", msg);
        }
    }

    /**
     * 开始重连线程
     * @param address 设备地址
     * @param obdName 设备名称
     */
    private synchronized void startReConnectObdThread(final String address, final String obdName)
    {
        // A fresh single-thread executor per start, so stopReConnectObdThread can interrupt
        // exactly this worker.
        singleThreadExecutor = Executors.newSingleThreadExecutor();
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                long tid = Thread.currentThread().getId();
                try
                {
                    // Runs the fast phase first: up to 5 minutes, a 10 s scan per attempt, 0.5 s
                    // between attempts. If it fails while still visible, the slow phase follows.
                    while (isVisible.get() && !autoConnectObd(address, obdName))
                    {
                        if(Thread.currentThread().isInterrupted())
                        {
                            Log.e("error", "线程id=" + tid + " 的重连线程被终止，停止重连。");
                            break;
                        }
                        // 如果界面不可见，停止重连
                        if (!isVisible.get()) {
                            Log.e("error", "tid:" + tid + " 重连界面已关闭，无需进行低频重连。");
                            break;
                        }
                        // Here timeout is passed as the sleep interval, and the overall limit is
                        // 0. The slow phase therefore has no time limit and counts down 60 s
                        // between attempts.
                        long timeout = 1000 * 60;
                        AtomicBoolean isDiscoveried = new AtomicBoolean(false);
                        if (autoConnectObd(address, obdName, isDiscoveried, 0, timeout)) {
                            // 低频重连成功
                            break;
                        }
                        // The slow phase sets isDiscoveried only when it found the device and
                        // dropped back. In that case the loop runs the fast phase again. Any other
                        // exit ends the worker.
                        if (!isDiscoveried.get()) {
                            // 低频重连未扫描到设备，停止重连；扫描到设备则回到正常一般重连模式
                            break;
                        }
                    }
                } catch (InterruptedException ie) {
                    Log.e("error", "线程id=" + tid + " 的重连线程被终止", ie);
                } catch (Exception e) {
                    Log.e("error", "重连出错. adress:" + address + " name:" + obdName);
                }
            }
        });
    }

    /**
     * 终止重连线程
     */
    private synchronized void stopReConnectObdThread()
    {
        try
        {
            if(singleThreadExecutor != null) {
                Log.e("error", "终止重连线程");
                // shutdownNow interrupts the worker thread. The sleeps in getScanResult and
                // autoConnectObd then throw InterruptedException, which ends the worker.
                singleThreadExecutor.shutdownNow();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 自动连接OBD
     * @param address OBD设备地址，可能为空
     * @param obdName OBD设备名字
     * @return 是否连接成功
     */
    private boolean autoConnectObd(final String address, final String obdName) throws InterruptedException {
        // The fast phase: a 5-minute overall limit and a 500 ms pause between attempts.
        return autoConnectObd(address, obdName, new AtomicBoolean(false), 1000 * 60 * 5, 500);
    }

    /**
     * Each iteration checks the time limit, clears the scan list, restarts discovery and polls up
     * to 10 s for a match. If the device is found it runs the staged connection; on failure it
     * disconnects, dims the signal light and waits sleepInterval. A timeOut of 0 disables the time
     * limit.
     */
    private boolean autoConnectObd(String address, String obdName, AtomicBoolean isDiscoveried, final long timeOut, long sleepInterval) throws InterruptedException {
        boolean ret = false;
        long tid = Thread.currentThread().getId();
        Log.e("error", "tid:" + tid + " 开始执行自动扫描和连接...address:" + address + " obdName:" + obdName + " timeOut:" + timeOut + " sleepInterval:" + sleepInterval);
        boolean isCheckTimeOut = false;
        boolean hasNotify = false;
        if (timeOut > 0)
        {
            isCheckTimeOut = true;
        }
        boolean isTimeOut = false;
        Date sDate = new Date();
        // A non-positive interval falls back to 500 ms.
        if (sleepInterval <= 0) {
            sleepInterval = 500;
        }
        // Animations are expected again whenever an attempt phase starts, including after a resume
        // from the waiting panel.
        isNeedAnimation.set(true);
        while (isVisible.get() && !isCancelAutoConnect.get()){
            try
            {
                // The limit is only checked at the start of an iteration, so an iteration may run
                // past it. With 10 s scans and 500 ms pauses, the fast phase starts roughly 29
                // iterations in 5 minutes.
                if (isCheckTimeOut && (new Date()).getTime() - sDate.getTime() >= timeOut) {
                    isTimeOut = true;
                    break;
                }

                // The list is cleared before each discovery so a device seen in an earlier round
                // cannot match this one.
                scannedDeviceList.clear();
                cancleDiscovery();
                startDiscovery();
                String newAddress = getScanResult(address, obdName, 1000 * 10);
                int connectResult = -1;
                if (!TextUtils.isEmpty(newAddress) && isVisible.get())
                {
                    // Once the device is found by name, later iterations of this call match by its
                    // address instead.
                    address = newAddress;
                    cancleDiscovery();
                    // The notification is shown at most once per call. It is delayed 6 s while
                    // speech is playing.
                    if (!hasNotify) {
                        if(SpeakHelper.isSpeaking)
                        {
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    NotificationUtil.setNotification(mActivity, "扫描到掌车宝设备，正在进行连接", "扫描到掌车宝设备，正在进行连接", "正在连接行车电脑…", true, true);
                                }
                            }, 1000*6);
                        }else
                        {
                            NotificationUtil.setNotification(mActivity, "扫描到掌车宝设备，正在进行连接", "扫描到掌车宝设备，正在进行连接", "正在连接行车电脑…", true, true);
                        }
                        hasNotify = true;
                    }
                    Log.e(TAG_ERROR, "tid:" + tid + " 开始自动连接,address:" + address);
                    connectResult = connectObdAndEcu(address, 3);
                    // Success counts only if the view is still visible. Otherwise the device is
                    // disconnected below.
                    if(connectResult == 0 && isVisible.get())
                    {
                        ret = true;
                        break;
                    }
                    // Only in the slow phase (no time limit), and only once per setVisible. The
                    // first failed connection after a sighting returns false with isDiscoveried
                    // set, so the caller runs the fast phase again.
                    if (!isCheckTimeOut && isNeedHightSequenceConnect) {
                        isNeedHightSequenceConnect = false;
                        if (isDiscoveried != null) {
                            isDiscoveried.set(true);
                        }
                        break;
                    }
                }
                // Every non-successful iteration drops the link and turns the signal light off
                // before waiting.
                VehicleConnectManager.disconnectDevice();
                RightBarSignalLightManager.instance.setLight(RightBarSignalLight.NotShine);
                int waitTime = 1000;
                // Intervals over 1 s switch to the waiting panel with a countdown. With 60000 ms
                // it posts 60, 59, … 1 at one-second steps and stops early if auto-connect is
                // paused. Shorter intervals just sleep.
                if(sleepInterval > waitTime)
                {
                    long interval = 0;
                    isNeedAnimation.set(false);
                    mHandler.sendEmptyMessage(SHOW_WAITING_RECONNECT_VIEW);
                    mHandler.obtainMessage(UPDATE_CONNECT_FAILD_STATUS, connectResult).sendToTarget();
                    while (interval < sleepInterval && !isCancelAutoConnect.get())
                    {
                        mHandler.obtainMessage(REFRESH_WAITING_RECONNECT_SECONDS, (sleepInterval - interval)/waitTime).sendToTarget();
                        interval = interval + waitTime;
                        Thread.sleep(waitTime);
                    }

                    // If the user paused during the countdown, the waiting panel stays up.
                    if(!isCancelAutoConnect.get()) {
                        isNeedAnimation.set(true);
                        mHandler.sendEmptyMessage(SHOW_CONNECTING_VIEW_FROM_WATING_VIEW);
                    }
                }else {
                    Thread.sleep(sleepInterval);
                }
            } catch (InterruptedException ie) {
                throw ie;
            }catch (Exception e)
            {
                Log.e("error", "自动连接出错", e);
            }
        }

        // Only one reason is logged, in this order of priority. Only the success branch switches
        // the right bar to Connected. It clears ConfigViewSence on the device it passes along.
        if(isTimeOut)
        {
            Log.e("error", "tid:" + tid + " 重连超时，停止自动扫描和连接...");
        } else if (isDiscoveried.get()) {
            Log.e("error", "tid:" + tid + " 低频重连时扫描到设备...");
        } else if(isCancelAutoConnect.get()) {
            Log.e("error", "tid:" + tid + " 用户手动停止自动连接...");
        } else if(ret) {
            Log.e("error", "tid:" + tid + " 完成自动连接...");
            obdDevice.ConfigViewSence = "";
            RightBarViewTypeManager.Instance.setType(this.type, RightBarViewType.Connected, obdDevice);
        } else if(!isVisible.get()) {
            Log.e("error", "tid:" + tid + " 自动连接终止，可能是用户注销登录或退出掌车宝。");
        } else {
            Log.e("error", "tid:" + tid + " 自动连接终止，未知原因...");
        }

        return ret;
    }

    /**
     * 通过地址或设备名称来在扫描结果中查找扫描到的设备是否存在
     * @param address 设备地址，可能为空
     * @param obdName 设备名称，不能为空
     * @param timeOut 超时时间
     * @return 扫描到的设备地址，未扫描到时返回null；address为空时，返回扫描到设备的address；address不为空时，返回address
     */
    private String getScanResult(final String address, final String obdName, int timeOut) throws InterruptedException {
        // Checks the scan list about once a second until a match or timeOut ms. A 10000 ms timeout
        // gives about ten checks. With an empty address it matches the exact name and returns that
        // device's address; otherwise it matches the exact address and returns it. Returns null on
        // no match or on a non-interrupt error.
        boolean scanSuccess = false;
        String newAddress = null;
        try {
            Date date = new Date();
            while ((new Date()).getTime() - date.getTime() < timeOut && !scanSuccess)
            {
                // Holds the list's lock while walking it.
                synchronized(scannedDeviceList)
                {
                    for(int i = 0; i < scannedDeviceList.size(); i++)
                    {
                        if(TextUtils.isEmpty(address))
                        {
                            if(obdName != null && obdName.equals(scannedDeviceList.get(i).getName()))
                            {
                                scanSuccess = true;
                                newAddress = scannedDeviceList.get(i).getAddress();
                                Log.e("error", "扫描到设备,name:" + obdName + "  tid:" + Thread.currentThread().getId());
                                break;
                            }
                        }else {
                            if(scannedDeviceList.get(i).getAddress().equals(address))
                            {
                                scanSuccess = true;
                                newAddress = address;
                                Log.e("error", "扫描到设备,addr:" + address + "  tid:" + Thread.currentThread().getId());
                                break;
                            }
                        }
                    }
                }

                Thread.sleep(1000);
            }
        } catch (InterruptedException ie) {
            throw ie;
        } catch (Exception e) {
            Log.e("error", "自动连接获取扫描结果出错", e);
        }

        return newAddress;
    }

    /**
     * 连接OBD和ECU
     * @param address OBD设备地址
     * @param tryCount 重试次数
     * @return 0表示连接OBD和ECU成功，非0为失败的步骤码
     */
    private int connectObdAndEcu(String address, int tryCount)
    {
        // Runs the steps in order and returns the code of the first one that fails: 1 link, 2
        // adapter init, 3 identity/SN check, 4 address upload, 5 ECU. It returns 0 when all steps
        // pass. Each step gets tryCount attempts.
        int ret;
        // Drops any existing link first so every attempt starts from a fresh connection.
        VehicleConnectManager.disconnectDevice();
        if(!VehicleConnectManager.connectDevice(address, tryCount))
        {
            Log.e(TAG_ERROR, "连接失败,address:" + address);
            ret = 1;
        }else {
            Log.e(TAG_ERROR, "连接成功,address:" + address);
            RightBarSignalLightManager.instance.setLight(RightBarSignalLight.White);
            if(!VehicleConnectManager.initDevice(tryCount))
            {
                Log.e(TAG_ERROR, "初始化OBD失败");
                ret = 2;
            }else {
                Log.e(TAG_ERROR, "初始化OBD成功");
                StringBuffer sn = new StringBuffer();
                if(!VehicleConnectManager.checkDeviceIdentity(sn, tryCount))
                {
                    Log.e(TAG_ERROR, "获取Sn码失败,sn:" + sn.toString());
                    ret = 3;
                }else {
                    Log.e(TAG_ERROR, "获取Sn码成功,sn:" + sn.toString());
                    // The address is uploaded only when the local record has none. After a
                    // successful upload it is also written locally, so later connections skip the
                    // upload.
                    if(isNeedUploadAddress(obdDevice.ObdDeviceId))
                    {
                        obdDevice.ObdAddr = address;
                        boolean isOK = VehicleConnectManager.uploadMacAddress(obdDevice.ObdSn, address);
                        if(!isOK)
                        {
                            Log.e(TAG_ERROR, "上传Address失败");
                            // Returns at once, so the ECU step is skipped when the upload fails.
                            return 4;
                        }else {
                            updateAddressToDb(obdDevice.ObdDeviceId, address);
                            Log.e(TAG_ERROR, "上传Address成功");
                        }
                    }else {
                        Log.e(TAG_ERROR, "不需要上传Address");
                    }
                    if(!VehicleConnectManager.connectECU(tryCount))
                    {
                        Log.e(TAG_ERROR, "连接ECU失败");
                        ret = 5;
                    }else {
                        Log.e(TAG_ERROR, "连接ECU成功");

                        // The protocol is only logged. The result does not depend on it.
                        String protocol = VehicleConnectManager.getECUProtocol(tryCount);
                        Log.e("error", "ECU protocol:" + protocol);

                        ret = 0;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Format arguments are the address first, then the device id.
     */
    public String UPDATE_ODB_ADDRESS="update obd_device set address = '%s' where id = '%s';";

    private void updateAddressToDb(String deviceId, String address)
    {
        try
        {
            String sqlStr = String.format(UPDATE_ODB_ADDRESS,address,deviceId);
            boolean isOk = SqliteManager.getInstance().executeNoQuery(sqlStr);
            if(!isOk)
            {
                Log.e(TAG_ERROR, "updateAddressToDb保存mac地址失败");
            }else {
                Log.e(TAG_ERROR, "updateAddressToDb保存mac地址成功");
            }
        }catch (Exception e)
        {
            Log.e(TAG_ERROR, "updateAddressToDb error");
        }
    }

    /**
     * Format arguments are the device id first, then the current user id.
     */
    public static final String QUERY_ODB_ADDRESS = "select address from obd_device where id = '%s' and user_id = '%s';";

    /**
     * 判断是否需要上传地址
     * @param deviceId 设备id
     * @return 是否需要上传地址，只有当数据库中查到地址为空，才需要上传地址
     */
    private boolean isNeedUploadAddress(String deviceId) {
        // Returns false when there is no matching row, the cursor is null or the query throws. It
        // returns true only for a found row whose stored address is empty.
        boolean ret = false;
        String userId = CommonData.getString(Vars.UserId.name());
        String sqlStr = String.format(QUERY_ODB_ADDRESS, deviceId, userId);
        Cursor cursor;
        try {
            cursor = SqliteManager.getInstance().executeQuery(sqlStr);
            if (cursor != null && cursor.moveToFirst()) {
                String address = cursor.getString(0);
                if (TextUtils.isEmpty(address)) {
                    ret = true;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
}
