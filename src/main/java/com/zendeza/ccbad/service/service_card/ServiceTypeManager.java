/*
 * Keeps one shared list of service card types and fills it once from SC1142QueryServiceCardType on
 * a background thread. init starts the fetch and messages the given handler on success; isInit and
 * getServiceCardTypes read the same list afterwards.
 */
package com.zendeza.ccbad.service.service_card;

import android.os.Handler;
import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.model.ServiceCardTypeInfo;
import com.zendeza.ccbad.server.cmd.SC1142QueryServiceCardType;

import java.util.ArrayList;

/**
 * 服务卡类型信息管理
 */
public class ServiceTypeManager {
    /**
     * getInstance creates this without locking.
     */
    private static ServiceTypeManager instance;
    private ArrayList<ServiceCardTypeInfo> serviceCardTypeInfos = new ArrayList<>();

    public static ServiceTypeManager getInstance() {
        if (instance == null) {
            instance = new ServiceTypeManager();
        }
        return instance;
    }

    public void init(final Handler handler, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The instance lock and the empty check make concurrent init calls fetch only
                // once; later calls send no message.
                synchronized (ServiceTypeManager.this) {
                if (serviceCardTypeInfos.isEmpty()){
                    SC1142QueryServiceCardType interface1142 = new SC1142QueryServiceCardType();
                    String result = interface1142.exec(serviceCardTypeInfos);
                    Log.e("dbg", "1142接口结果：" + result);
                    if (handler != null && !TextUtils.isEmpty(result) && result.equals("0000")) {
                        handler.sendEmptyMessage(what);
                    }
                }
                }
            }
        }).start();
    }

    public boolean isInit(){
        return !serviceCardTypeInfos.isEmpty();
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<ServiceCardTypeInfo> getServiceCardTypes(){
        return serviceCardTypeInfos;
    }
}
