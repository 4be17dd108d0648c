/*
 * Connects over Bluetooth to the address in obd_addr and reads the device's serial number. After
 * connect returns 200, initObd and getSn each poll DataCenter up to three times, and the serial is
 * returned with 0000. Every failure, exceptions included, is reported as 3310.
 */
package com.zendeza.ccbad.impl.cmd;

import com.zendeza.ccbad.impl.DataCenter;
import com.zendeza.ccbad.obd.cn.BluetoothManager;
import com.zendeza.ccbad.obd.driver.RealDataType;

import org.json.JSONException;
import org.json.JSONObject;

public class VC1019 implements VirtualCommand{
	@Override
	public String exec(String param) {
		JSONObject jsonResult=new JSONObject();
		try {
			JSONObject jsParams=new JSONObject(param);
			String vcmd=jsParams.getString("vcmd");
			if(!vcmd.equals("VC1019")){
				jsonResult.put("scode","3302");//命令无效
				return jsonResult.toString();
			}
			String obd_print_address=jsParams.getString("obd_addr");
			if(obd_print_address.equals("")){
				jsonResult.put("scode","3303");//参数无效
				return jsonResult.toString();
			}
			//连接obd
			int res=BluetoothManager.getInstance().connect(obd_print_address);
			// Only the value 200 from connect counts as connected.
			if(res!=200){
				jsonResult.put("scode","3310");
				return jsonResult.toString();
			}
			
			boolean isInitObdSuccess=initObd();
			if(isInitObdSuccess){
				String obd_sn=getSn();
				// getSn yields null when all three reads failed, and a NODATA value is treated the
				// same way.
				if(obd_sn!=null&&!obd_sn.equals("NODATA")){
					jsonResult.put("sn",obd_sn);
					jsonResult.put("scode","0000");
				}
				else
					jsonResult.put("scode","3310");
			}
			else
				jsonResult.put("scode","3310");
		} catch (Exception e) {
			try {
				jsonResult.put("scode","3310");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			com.zendeza.ccbad.api.Log.e("","VC1019执行出错", e);
		}
		return jsonResult.toString();
	}
	
	/**
	 * Requests InitObdState up to three times with no pause between tries. It succeeds on the
	 * first reply whose scode is 0000 and pp_data is OK; a parse or lookup error just uses up a
	 * try.
	 */
	private boolean initObd(){
        boolean isOBDFlag=false;
        for(int i=0;i<3;i++)
        {
            try{
                String dataStr= DataCenter.Instance.getRealData(RealDataType.InitObdState.name());
                JSONObject jsObjObject=new JSONObject(dataStr);
                if(jsObjObject.getString("scode").equals("0000")){
                    if(jsObjObject.get("pp_data").equals("OK")){
                        isOBDFlag=true;
                        break;
                    }
                }

            }catch(Exception e){

            }
        }
	  return isOBDFlag;
	}
	
	/**
	 * Returns pp_data from the first of up to three Sn replies with scode 0000, which may itself
	 * be NODATA. Returns null if no reply succeeded.
	 */
	private String getSn(){
	      String strObdSN= null;
	    for(int i=0;i<3;i++)
	    {
	        try{
	            String res= DataCenter.Instance.getRealData(RealDataType.Sn.name());
	            JSONObject result=new JSONObject(res);
	            if(result.getString("scode").equals("0000")){
	                strObdSN=result.getString("pp_data");
	                break;
	            }
	        }catch(Exception e){}
	    }
		return strObdSN;
	}

}
