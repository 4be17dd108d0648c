/*
 * Lazily created, shared holder for the service card list, which is fetched with SC1147 on a
 * worker thread. init does nothing once the list is non-empty. It sends msg to the handler only
 * when the result code is "0000". isInit reports whether a non-empty list is held.
 */
package com.zendeza.ccbad.service.service_card;

import android.os.Handler;
import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.model.ServiceCardInfo;
import com.zendeza.ccbad.server.cmd.SC1147QueryServiceCard;

import java.util.ArrayList;

public class ServiceCardManager
{
	private ArrayList<ServiceCardInfo> serviceCardInfos = new ArrayList<ServiceCardInfo>();
	private static ServiceCardManager instance;
	
	public static ServiceCardManager getInstance()
	{
		if(instance == null) instance = new ServiceCardManager();
		return instance;
	}
	
	public void init(final Handler handler,final int msg)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if(serviceCardInfos.isEmpty())
				{
					SC1147QueryServiceCard.SC1147Result result = new SC1147QueryServiceCard().exec();
					String ret = result.scode;
					// A null list from the result leaves the previous list in place, so isInit
					// stays false after a failed first load.
					if(result.serviceCardInfos != null)
					{
						serviceCardInfos = result.serviceCardInfos;
					}
					Log.e("wlf", "1147接口结果："+ret);
					// Failures send no message, so callers get no callback for them.
					if(handler != null && !TextUtils.isEmpty(ret) && ret.equals("0000"))
					{
						handler.sendEmptyMessage(msg);
					}
				}
			}
		}).start();
	}
	
	public boolean isInit()
	{
		return !serviceCardInfos.isEmpty();
	}
	
	public ArrayList<ServiceCardInfo> getServiceCardInfos()
	{
		// Returns the held list itself, which the next successful load replaces.
		return serviceCardInfos;
	}
	
}
