/*
 * Reads live vehicle values over a Bluetooth link by sending text commands that end in a carriage
 * return, then decoding the hex bytes found in the text replies. The two public getSpecifyData
 * methods take readRealDataLock and recreate the connection if it is null. They then pass each
 * requested name through getARealData to a private no-argument getXxx method, found by reflection
 * when the object is built, and pack the results into a JSON string with an scode result code.
 * Each getter sends its command through getDataByCommand, which stores the send or receive status
 * in sendOrRecvResult and the raw reply in recvSrcData. getARealData reads both fields right after
 * the getter returns, so they describe whichever exchange the getter made last. Decoders take
 * bytes at fixed offsets of the reply after its "41 xx" marker and apply a scale and offset per
 * value.
 */
package com.zendeza.ccbad.obd.driver;

import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.obd.cn.ConnectMode;
import com.zendeza.ccbad.obd.cn.ConnectionFactory;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * connectMode, connection and modelName are used here without being declared, so they come from
 * BaseDriver; the constructor assigns all three.
 */
public class OBD2Driver extends BaseDriver {
	
	/**
	 * Log tag shared by every error-level message in this class, including the ECU state line that
	 * is logged on success too.
	 */
	private String TAG_ERROR = "error";
	/**
	 * Holds the return value of the latest connection.send or connection.recv. A positive value is
	 * a byte count; getARealData treats any value above zero as success and maps zero and the
	 * negative codes to different scode values.
	 */
	private int sendOrRecvResult; //发送或接收数据的结果
	 
	/**
	 * Both formats use the same pattern. DATE_FORMAT stamps ctime in results and send times in
	 * logs, while DATE_FORMAT2 formats only the last-success times in the failure dump;
	 * SimpleDateFormat instances keep internal state between calls.
	 */
	private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	private final SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * Maps a RealDataType name (a getter's name without its "get" prefix) to the Method that
	 * produces it; filled by initGetRealDataMethods from the constructor.
	 */
	private HashMap<String, Method> getRealDataMethodColl; // 数据获取函数集合
	/**
	 * Marker string that getDataByCommand and the getters return when no usable reply was
	 * obtained; callers compare it with equals before decoding.
	 */
	private final String NO_DATA = "NODATA";
	/**
	 * Joined with the PID digits of a command to form the text that getDataByCommand searches for,
	 * e.g. command "010C" gives the marker "41 0C".
	 */
	private final String MODE1_RESPONSE_HEAD = "41 ";
	/**
	 * The trimmed raw reply of the most recent exchange, cleared to "" at the start of each
	 * getDataByCommand call; getARealData copies it into pp_src and getEcuState scans it for a
	 * connect failure.
	 */
	private String recvSrcData;
	/**
	 * Serialises the public getSpecifyData calls, so one command and reply exchange runs at a time
	 * and the shared result fields are not overwritten by another thread mid-read.
	 */
	private ReentrantLock readRealDataLock; 
	/**
	 * isHexString checks each one-character substring with contains against this set of upper- and
	 * lower-case hex digits.
	 */
	private final static String HEX_STRING = "0123456789abcdefABCDEF"; //用于判断是否十六进制
	
	//供调试用的上次发送和接收的命令/数据
	private String lastSendSucc = "";
	/**
	 * Filled only when a reply contains its expected marker. On the next marker failure or empty
	 * reply the saved pair is written to the error log once and the strings are cleared, so the
	 * dump appears once per run of failures.
	 */
	private String lastRecvSucc = "";
	private Date lastSendSuccDate = new Date();
	private Date lastRecvSuccDate  = new Date();
	/**
	 * Thread id of the call that produced lastSendSucc, printed with the dump to show which thread
	 * last succeeded.
	 */
	private long lastTid = 0;
	
	/**
	 * Cached ATDP reply set by getProtocol. getErrorCode uses it to pick the CAN reply layout, and
	 * fetches it again while it is empty or NO_DATA.
	 */
	private String protocol; //通讯协议
	
	/**
	 * Building the driver opens no link by itself beyond what the factory does; it only prepares
	 * the connection object, the lock and the dispatch map.
	 */
	public OBD2Driver()
	{
		connectMode = ConnectMode.BluetoothConnection;
		// The factory may return null; both getSpecifyData overloads retry creation on each call
		// while connection stays null.
		connection = ConnectionFactory.instance.createConnection(connectMode); 
		modelName =  "ccb001"; //obd
		recvSrcData = "";
		// false asks for a non-fair lock, so waiting threads are not served in arrival order.
		readRealDataLock = new  ReentrantLock(false);
		
		// Must run before any getSpecifyData call, since getARealData looks names up in the map
		// this fills.
		initGetRealDataMethods();
	}
	 
	/**
	 * Adds nothing to the inherited finalize; it only delegates to it.
	 */
	public void finalize() throws Throwable {
		super.finalize();
	}

 
	
	/*
	 * 获取单个实时数据
	 */
	public String getSpecifyData(String realDataType)
	{
		// Starts empty, so a failure before any assignment still yields a JSON object that the
		// catch block gives scode 3301.
		JSONObject jObject = new JSONObject();
		
		// lockInterruptibly throws InterruptedException if the thread is interrupted while
		// waiting; that lands in the catch as 3301, and the finally then finds the lock not held
		// and skips unlock.
		try
		{
			//互斥锁，同一时间只能有一个人获取实时数据
			readRealDataLock.lockInterruptibly(); 
			
			// Recreates the connection lazily on each call while it is null, e.g. when creation
			// failed in the constructor.
			if(connection == null)
			{
				connection = ConnectionFactory.instance.createConnection(connectMode);
			}
									
			if(connection != null)
			{
				// The single-value result is returned as getARealData built it, scode included.
				jObject = getARealData(realDataType); 
			}	
			else
			{
				//3310：驱动无法连接OBD，此时需要检测是否打开蓝牙设备
				jObject.put("scode", "3310");
			}
		}
		catch (Exception ex)
		{
			//3301：驱动发生错误
			Log.e(TAG_ERROR, "驱动获取一个实时数据出错. name=" + realDataType , ex);
			
			try
			{
				// 3301 here covers errors outside getARealData, such as an interrupted lock wait;
				// getARealData reports its own errors in its own object.
				jObject.put("scode", "3301");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		finally
		{
			try
			{ 
				// The guard avoids calling unlock when lockInterruptibly never succeeded, which
				// would throw IllegalMonitorStateException.
				if (readRealDataLock.isHeldByCurrentThread())
				{
					readRealDataLock.unlock(); 
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		 
		// On success the JSON holds ctime, pid, pp_data, pp_src, name and scode "0000"; on failure
		// it may hold only scode.
		return jObject.toString();
	}
	
	/*
	 * 获取多个实时数据，遇到第一个失败的数据即停止
	 */
	public String getSpecifyData(String[] realDataTypes)
	{
		// Result shape: scode plus an info array of per-value objects, each stripped of its own
		// scode.
		JSONObject jObject = new JSONObject();
		
		try
		{
			// Same interruptible lock as the single-value overload, so single and batch reads
			// never interleave on the connection.
			readRealDataLock.lockInterruptibly(); //互斥锁
			
			if(connection == null)
			{
				connection = ConnectionFactory.instance.createConnection(connectMode);
			}
									
			if(connection != null)
			{
				// A null or empty array is answered with 3302 without touching the connection.
				if(realDataTypes != null && realDataTypes.length > 0)
				{
					JSONArray jsonArray = new JSONArray();
					
					// Set from each value in turn, so after the loop it holds the code of the
					// first failure or "0000" if every value succeeded.
					String scode = "0000";
					for(int i =0; i < realDataTypes.length; i++)
					{
						JSONObject jsonAData = getARealData(realDataTypes[i]); 
						
						// getARealData sets scode on each of its paths, so getString finds it; a
						// missing key would throw and end in the 3301 catch.
						scode = jsonAData.getString("scode"); //获取结果代码
						
						if(scode.equals("0000")) //获取实时数据成功
						{
							// Each entry drops its scode because the outer object reports one code
							// for the batch.
							jsonAData.remove("scode");						
							jsonArray.put(jsonAData);
						}
						else
						{
							// Stops at the first failure, keeping what came before: for ["RPM",
							// "Speed", "Bad"] with Bad unsupported, info holds two entries and
							// scode is 3302.
							break;
						}
					}
					
					// A batch that stops early still returns the values read before the failure
					// along with the failing code.
					jObject.put("scode", scode); //结果代码
					jObject.put("info", jsonArray); //实时数据
					
				}
				else
				{
					// 3302 here means no names were given, the same code getARealData uses for an
					// unsupported name.
					jObject.put("scode", "3302"); //驱动不支持获取某个/某些实时数据
				}
			}
			else
			{
				 
				jObject.put("scode", "3310"); //驱动无法连接OBD，此时需要检测是否打开蓝牙设备
			}
		}
		catch (Exception ex)
		{
			// Builds a log label by joining the names with no separator, e.g. ["RPM", "Speed"]
			// gives "RPMSpeed".
			String names = ""; //获取的实时数据名称
			
			if(realDataTypes != null)
			{
				for(int i=0; i < realDataTypes.length; i++)
				{
					names = names + realDataTypes[i]; //获取的实时数据
				}
			} 
			
			Log.e(TAG_ERROR, "驱动获取多个实时数据出错. names=" + names , ex);
			
			try
			{
				jObject.put("scode", "3301"); //驱动发生错误
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		finally
		{
			try
			{
				// Same guard as the single-value overload: unlock only if this thread actually
				// took the lock.
				if (readRealDataLock.isHeldByCurrentThread())
				{
					readRealDataLock.unlock(); //互斥锁
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		} 
		

		// An exception resets nothing already put into jObject; the catch only overwrites scode
		// with 3301.
		return jObject.toString(); 
	}
	
	 

	
	/*
	 * 初始化方法集合对象，该方法集合对象包含了所有real_data_type_list中存在的实时数据获取函数
	 */
	private void initGetRealDataMethods()
	{		
		// Temporary list of enum constant names used for membership tests while scanning methods;
		// emptied in the finally.
		ArrayList<String> realDataTypeNameList = new ArrayList<String>(); 
		
		try
		{
			// The null check and clear let the method rebuild the map from scratch if called
			// again.
			if(getRealDataMethodColl == null)
			{
				getRealDataMethodColl = new HashMap<String, Method>();
			}
			
			getRealDataMethodColl.clear();
			
			// Each RealDataType constant name is a value that getSpecifyData callers can request,
			// provided a matching getter exists.
			RealDataType[] realDataTypes = RealDataType.values();
		
			//把实时数据列表名称添加到集合中
			for(int i = 0; i < realDataTypes.length; i++)
			{
				realDataTypeNameList.add( realDataTypes[i].name() );
			}
			
			
			// Class.forName on this class's own name yields the same Class object as
			// OBD2Driver.class.
			String fullClassName = OBD2Driver.class.getName();
			
			Class aClass = Class.forName(fullClassName); // 加载类
			
			// getDeclaredMethods includes private methods, which is why the getters can be
			// private, and excludes inherited ones, so methods of BaseDriver are never mapped.
			Method[] declareMethods = aClass.getDeclaredMethods(); //获取所有除继承外的方法
			
			String gStr = "get";
			for( int i =0; i < declareMethods.length; i++ )
			{
				String gMethodName = declareMethods[i].getName();
				
				// Only the name is checked: "getRPM" becomes key "RPM", while helpers such as
				// getDataByCommand are skipped unless an enum constant happens to match what
				// follows "get".
				if(gMethodName.startsWith(gStr))
				{ 
					String realDataTypeName = gMethodName.substring(gStr.length());
					
					// getARealData invokes with no arguments, so any method registered here must
					// take none or the call throws and reports 3301.
					if(realDataTypeNameList.contains(realDataTypeName)) //判断方法名是否在实时数据列表定义中
					{
						getRealDataMethodColl.put(realDataTypeName, declareMethods[i]);
					}
				}
			} 
			
		}
		catch (Exception e)
		{	
			// A failure part way through leaves the methods found so far in the map; names not yet
			// added will report 3302.
			Log.e(TAG_ERROR, "驱动初始化方法集合出错:"+e.getMessage());
		} 
		finally
		{
			// Runs on success and failure alike; the list is local and is not needed after the
			// scan.
			realDataTypeNameList.clear();
		}
		
	}

	
	
	/*
	 * 获取当前对象中指定名字的实时数据类型的值，此方法采用反射机制实现，因此可能存在一定的
	 * 性能消耗。
	 */
	private JSONObject getARealData(String realDataType)
	{
		// Built fresh per value; getSpecifyData either returns it as is or strips its scode into a
		// batch array.
		JSONObject jObject = new JSONObject();
		
		try
		{ 
			// Names without a registered getter go straight to 3302 with no command sent.
			if(getRealDataMethodColl.containsKey(realDataType)) //驱动支持解析的实时数据类型
			{   
				Method mt =  getRealDataMethodColl.get(realDataType); //方法对象
				
				// Invoking a private method through reflection works here without setAccessible
				// because the calling class is the declaring class itself.
				Object realDataResultObj = mt.invoke(this);
				// Getters return String; a null return would throw here and be reported as 3301.
				String realDataStr =  realDataResultObj.toString();
				
				// Success is judged from the last send or receive status, not from the getter's
				// return value, so a reply that arrived but failed its marker test still gives
				// "0000" with pp_data "NODATA".
				if(sendOrRecvResult > 0)
				{
					// The time is taken after the reply was read and decoded, not when the command
					// was sent.
					jObject.put("ctime", DATE_FORMAT.format( new Date())); //获取时间，是发送请求时间还是接收到响应的时间？
					jObject.put("pid", OBD2Commands.MODEL1_COMMAND.get(realDataType));
					jObject.put("pp_data", realDataStr); //解析后的数据
					// The raw reply as received, before marker stripping, so a decoding problem
					// can be traced from the result.
					jObject.put("pp_src", recvSrcData); //异常时该字段值为错误的数据源
					
					jObject.put("name", realDataType);
					jObject.put("scode", "0000"); //获取实时数据成功
				
					// A reply of exactly "STOPPED" triggers "AT IGN" after all fields are set;
					// that extra exchange overwrites recvSrcData and sendOrRecvResult but not the
					// values already stored in jObject.
					if(recvSrcData.equals("STOPPED")) //唤醒设备
					{						
						getDataByCommand("AT IGN", ""); //触发检测数据总线
					}
				}
				else
				{	
					// Mapping of the failure status: -1 gives 3303, -2 and -3 give 3310, 0 and -4
					// give 3304, and any other non-positive value is logged and gives 3301; e.g. a
					// receive timeout of -4 yields 3304.
					if(sendOrRecvResult == -1)
					{
						jObject.put("scode", "3303"); //实时数据未启动
					}
					else if(sendOrRecvResult == -2 || sendOrRecvResult == -3) //-2：无法连接设备，-3：BT无法发送指令
					{
						jObject.put("scode", "3310"); //驱动无法连接OBD，此时需要检测是否打开蓝牙设备
					}
					else if(sendOrRecvResult ==0 || sendOrRecvResult == -4) //-4: BT接收指令超时
					{
						jObject.put("scode", "3304"); //此时驱动不应上报错误数据
					}
					else
					{
						Log.e(TAG_ERROR, "驱动获取一个实时数据出错，result:" + sendOrRecvResult);
						jObject.put("scode", "3301"); //驱动发生错误
					}					
				}
			}
			else
			{
				// Also logged, since an unknown name usually means the caller and the enum
				// disagree.
				jObject.put("scode", "3302"); //驱动不支持获取某个/某些实时数据
				
				Log.e(TAG_ERROR, "驱动不支持获取该实时数据name：" + realDataType);
			}
		}
		catch (Exception ex)
		{			
			// Covers reflection failures and exceptions thrown from inside the getter, which
			// InvocationTargetException wraps.
			Log.e(TAG_ERROR, "驱动获取实时数据出错 name：" + realDataType , ex);
			
			try
			{
				jObject.put("scode", "3301"); //驱动发生错误
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		 
		return jObject;
	}

	/*
	 * 执行命令，默认接收超时5000毫秒
	 */
	private String getDataByCommand(String cmdString, String subString)
	{
		// Two-argument form used by most getters; the 5000 ms receive timeout is passed through to
		// connection.recv.
		return getDataByCommand(cmdString, subString, 5000); 
	}
	
	/*
	 * 发送命令并接收命令执行的响应，并返回响应
	 */
	private String getDataByCommand(String cmdString, String subString, int recvTimeOut)
	{
		// Stays NO_DATA when the send is short, when an exception occurs before the reply is read,
		// or when a given marker is absent.
		String resultString = NO_DATA;
		// Cleared first so a failed exchange never leaves the previous command's reply in pp_src.
		recvSrcData = ""; //接收的数据源
		
		try
		{
			//发送指令
			String tmpStr = cmdString + "\r";
			// The carriage return ends the command for the adapter; getBytes uses the platform
			// default charset, which is fine for these ASCII commands.
			byte[] sendBuffer = tmpStr.getBytes();
				
			// The send result is stored before it is checked, so a short or negative send is what
			// getARealData sees if the exchange stops here.
			int len = connection.send(sendBuffer, 0, sendBuffer.length);
			sendOrRecvResult = len;
			
			Date sendDate = new Date();
			long tid = Thread.currentThread().getId();
			
			// Receiving is attempted only after every byte was sent; a partial send is logged
			// below and returns NO_DATA.
			if(len == sendBuffer.length)
			{
				// A fresh buffer per call, so bytes not filled by recv stay zero.
				byte[] recvBuffer = new byte[1024];
				
				// Overwrites the send status, so after a full send getARealData judges the
				// exchange by the receive result alone.
				len = connection.recv(recvBuffer, 0, recvBuffer.length, recvTimeOut, cmdString);
				sendOrRecvResult = len;
				
				//接收数据
				resultString = new String(recvBuffer).trim(); 
				
				// Saved before marker stripping so callers can inspect the full reply text.
				recvSrcData = resultString;

				//记录最近一次指令响应数据，用于排除问题
				String logDesc="";
				logDesc =  "tid:" + tid + " " + cmdString + "   " + resultString;
				Log.d("debug", logDesc); 
				
				// With a marker given, the reply must contain it; with none, the trimmed reply is
				// returned as it came.
				if(subString != null && !subString.equals(""))
				{
					//判断指令响应数据是否正确
					int i = resultString.indexOf(subString);
					
					// The first occurrence is used, so leading text such as a searching notice
					// before the marker is skipped.
					if( i >= 0)
					{
						lastSendSucc = cmdString; //记录上次成功发送指令
						lastRecvSucc = resultString; //记录上次成功响应数据
						// Cloned so the stored time is not shared with the local sendDate object.
						lastSendSuccDate = (Date) sendDate.clone();
						lastRecvSuccDate = new Date();
						lastTid = tid;
						
						// Keeps only the data bytes: reply "41 0C 1A F8" with marker "41 0C"
						// returns "1A F8".
						resultString = resultString.substring(i + subString.length()).trim();
					}
					else
					{
						// A reply without its marker is discarded whole; recvSrcData still holds
						// it for pp_src.
						resultString = NO_DATA;
						
						// The last good exchange is dumped only once; clearing lastSendSucc below
						// stops repeats until a new success refills it.
						if(!TextUtils.isEmpty(lastSendSucc))
						{
							Log.e(TAG_ERROR, "last tid:" + lastTid + " 上次成功请求/接收：" + lastSendSucc + "  " + lastRecvSucc + " 发送时间：" + DATE_FORMAT2.format(lastSendSuccDate) + " 接收时间:" + DATE_FORMAT2.format(lastRecvSuccDate));
							
							lastSendSucc = "";
							lastRecvSucc = "";
						}
						
						Log.e(TAG_ERROR, "tid:" + tid + " 接收数据出错，发送请求成功时间:" + DATE_FORMAT.format(sendDate));
						Log.e(TAG_ERROR, logDesc); //第二次记录接收数据，用于跟下次请求数据确定是否正确
					}
				}
				else
				{
					// Without a marker, only an empty reply counts as a failure to log; any
					// non-empty text is returned unchanged.
					if(resultString.equals(""))
					{
						if(!TextUtils.isEmpty(lastSendSucc))
						{
							Log.e(TAG_ERROR, "last tid:" + lastTid + "上次成功请求/接收：" + lastSendSucc + "  " + lastRecvSucc + " 发送时间：" + DATE_FORMAT2.format(lastSendSuccDate) + " 接收时间:" + DATE_FORMAT2.format(lastRecvSuccDate));
							
							lastSendSucc = "";
							lastRecvSucc = "";
						}
						
						Log.e(TAG_ERROR, "tid:" + tid + " 接收数据出错，发送请求成功时间:" + DATE_FORMAT.format(sendDate));
						Log.e(TAG_ERROR, logDesc); //第二次记录接收数据，用于跟下次请求数据确定是否正确
					}
				}
			}
			else
			{
				// sendOrRecvResult already holds the short or negative send count, which
				// getARealData turns into a result code.
				Log.e(TAG_ERROR, "tid:" + tid + " 发送 " + cmdString + " 失败,ret=" + len);
			}
		}
		catch (Exception e)
		{
			// An exception is logged and whatever resultString held at that moment is returned:
			// NO_DATA if it came before the reply was read.
			Log.e(TAG_ERROR, "OBD2Driver.getDataByCommand："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 将16进制的数转换为二进制表示
	 */
	private String parseBinaryString(String hexString)
	{
		// An empty or blank input returns "" rather than NO_DATA.
		String binaryString = "";
		
		if(hexString != null && !hexString.trim().equals(""))
		{
			// Tokens are split on single spaces; an empty token from a double space fails to parse
			// and is skipped with a log entry.
			String[] reStrings = hexString.split(" ");
			
			for(int i=0; i < reStrings.length; i++)
			{
				try
				{
					// Each byte becomes eight bits, most significant first and left-padded with
					// zeros: "BE 1F" gives "10111110" followed by "00011111".
					binaryString += String.format("%8s", Integer.toBinaryString(Integer.parseInt(reStrings[i], 16))).replace(' ', '0');
				}
				catch (Exception e)
				{
					Log.e(TAG_ERROR, "OBD2Driver.parseBinaryString："+e.getMessage());
				}
			}
		}
		
		// Tokens that failed to parse are missing from the output, so the bit string can be
		// shorter than eight times the token count.
		return binaryString;
	}
	
	/*
	 * 判断指定的字符串是否为16进制的数据串，其中忽略空格、回车、换行三个字符
	 */
	private boolean isHexString(String hexString)
	{
		// Spaces, carriage returns and line feeds are ignored; every other character must be a hex
		// digit.
		boolean ret = true;
		
		// trim removes outer whitespace first, so a string of only blanks counts as empty and
		// returns false.
		String s = hexString.trim();
		
		if(s != null && !s.equals(""))
		{
			for(int i=0; i < s.length(); i++)
			{
				String subString = s.substring(i, i+1);
				
				if(!subString.equals(" "))
				{
					if(!subString.equals("\r"))
					{
						if(!subString.equals("\n"))
						{
							// Returns at the first offending character, e.g. "41 0C" is accepted
							// while "NO DATA" fails at 'N'.
							if( ! HEX_STRING.contains(subString) )
							{
								return false;
							}
						}
					}
				}
			}
		}
		else
		{
			// Empty input is not treated as hex.
			ret = false;
		}
		
		return ret;
	}

	
	private String getInitObdState() 
	{
		// Returned unchanged if any step in the chain fails; "OK" only when every step succeeds.
		String reString = "Faild";
		String respOk = "OK";
		
		try
		{
			// The || short-circuits, so ATZ is sent a second time only if the first reply lacks
			// "ELM"; ATSP0 below gets the same single retry.
			if (getDataByCommand("ATZ", "").contains("ELM") || getDataByCommand("ATZ", "").contains("ELM")) 
			{
				if (getDataByCommand("ATSP0", "").contains(respOk) || getDataByCommand("ATSP0", "").contains(respOk)) 
				{
					// ATE0, ATH0 and ATL0 turn off echo, header bytes and linefeeds, so later
					// replies start with the response bytes the getters' markers look for.
					if (getDataByCommand("ATE0", "").contains(respOk)) 
					{
						if (getDataByCommand("ATH0", "").contains(respOk)) 
						{
							if (getDataByCommand("ATL0", "").contains(respOk)) 
							{
								reString = respOk;
							}
						}
					}
				}
			}
		}
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getInitObdState："+e.getMessage());
		}
		
		// Commands go out with no marker, so each reply is checked only for the expected text.
		return reString;
	}
	
		
	private String getWarmStartState() 
	{
		// Unlike getInitObdState, failure here returns NO_DATA rather than "Faild".
		String reString = NO_DATA;
		String respOk = "OK";
		
		try
		{
			// ATWS is tried at most twice like ATZ above, and is followed by the same echo, header
			// and linefeed settings but no protocol reset.
			if (getDataByCommand("ATWS", "").contains("ELM") || getDataByCommand("ATWS", "").contains("ELM")) 
			{
				if (getDataByCommand("ATE0", "").contains(respOk))
				{
					if (getDataByCommand("ATH0", "").contains(respOk)) 
					{
						if (getDataByCommand("ATL0", "").contains(respOk)) 
						{
							reString = respOk;
						}
					}
				}
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getSn："+e.getMessage());
		}
		
		return reString;
	}
	 
	
		 
	private String getSn()
	{
		// Returns the raw trimmed reply to "AT @2", or NO_DATA if nothing was received.
		String reString = NO_DATA;
		
		try
		{
			reString = getDataByCommand("AT @2", "");	
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getSn："+e.getMessage());
		}
		
		return reString; 
	}
	
	private String getEcuState()
	{
 		// Stays "Faild" unless an RPM value can be parsed.
 		String reString = "Faild";
 	
 		String respOk = "OK";
 		
 		// A 10 second timeout, twice the default, for the first ECU query, which can take longer
 		// while the adapter searches for a protocol.
 		String result = getRPMWithTimeout(10000); //获取引擎转速，参数为超时时间
 		
 		try
 		{
 			// Scans the raw reply of the RPM query; only this text triggers the warm start and
 			// single retry.
 			if(recvSrcData.toUpperCase(Locale.getDefault()).contains("UNABLE TO CONNECT"))
			{
				Log.e(TAG_ERROR, "连接ECU失败，执行一次热启动后再尝试连接一次ECU。");
				
				// The warm start result is only logged; the retry below runs whatever it returned.
				result = getWarmStartState();	//执行一次热启动
				
				Log.e(TAG_ERROR, "执行热启动结果：" + result);
				
				// The second RPM result replaces the first, and it alone decides the state.
				result = getRPMWithTimeout(10000); //超时10秒 
			}
 			
 			try
			{
 				// NO_DATA or undecoded text throws NumberFormatException, which is swallowed and
 				// leaves "Faild".
 				long rpm = Long.parseLong(result);
 				
 				// The decoded RPM comes from at most four hex digits and is never negative, so any
 				// value that parses gives "OK", including 0 for a stopped engine.
 				if(rpm >= 0)
 				{
 					reString = respOk;
 				}
			}
			catch (Exception e) {
			}
 		}
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getEcuState："+e.getMessage());
		}
 		
		// Written at error level whatever the outcome, so the state and RPM show up in error logs.
		Log.e(TAG_ERROR, "ECU state:" + reString + " rpm:"+result);
 		
		return reString;
	}
	
	private String getProtocol()
	{
		// The raw ATDP reply is returned and cached as is.
		String reString = NO_DATA;
		
		try
		{
			reString = getDataByCommand("ATDP", "");	
			
			// NO_DATA is cached too; getErrorCode treats that as unknown and asks again next time.
			protocol = reString;
			
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getProtocol："+e.getMessage());
		}
		
		return reString; 
	}
	
	private String getBatteryVoltage()
	{
		String reString = NO_DATA;
		
		try
		{
			// ATRV reports the supply voltage as text.
			reString = getDataByCommand("ATRV", "");
			// Strips the unit: "12.6V" becomes "12.6"; upper-casing first means a lower-case v is
			// removed as well.
			reString = reString.toUpperCase().replace("V", "");
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getBatteryVoltage："+e.getMessage());
		}
		
		return reString;
	}
 

	/*
	 * 获取支持的Mode1 PID，从0100起逐组查询
	 */
	private  String getMode1SupportedPids()
	{
		// Result is a comma-joined list of PIDs such as "0101,0103,...", or NO_DATA if the first
		// group fails.
		String reString = NO_DATA;
		
		try
		{
	
			// Each group reply carries 32 bits; bit i, most significant first, marks PID startPid
			// + i, so a group starting at 1 covers PIDs 01 to 20.
			String result = getNext32Mode1SupportedPids(1, "0100", "41 00"); //计算命令为0100-0120的PID支持情况
			reString = result;
			
			// A later group that fails only stops the walk; groups already read stay in the
			// result.
			if(!result.equals(NO_DATA))
			{
				// The group's last PID (here 0120) is set when the next group exists, so the next
				// query is sent only if it appears: reply bits ending in 1 at i = 31 give 1 + 31 =
				// 0x20, that is "0120".
				if(result.contains("0120"))
				{
					result = getNext32Mode1SupportedPids(33, "0120", "41 20"); //计算命令为0120-0140的PID支持情况
					
					if(!result.equals(NO_DATA))
					{
						// The next group's start values 33, 65, 97, 129, 161 and 193 are 0x21,
						// 0x41, 0x61, 0x81, 0xA1 and 0xC1, one past each previous group's last
						// PID.
						reString = reString + "," + result;
						
						if(result.contains("0140"))
						{
							result = getNext32Mode1SupportedPids(65, "0140", "41 40"); //计算命令为0140-0160的PID支持情况
							
							if(!result.equals(NO_DATA))
							{
								reString = reString + "," + result;
								
								if(result.contains("0160"))
								{
									result = getNext32Mode1SupportedPids(97, "0160", "41 60"); //计算命令为0160-0180的PID支持情况
									
									if(!result.equals(NO_DATA))
									{
										reString = reString + "," + result;
										
										if(result.contains("0180"))
										{
											result = getNext32Mode1SupportedPids(129, "0180", "41 80"); //计算命令为0180-01A0的PID支持情况
											
											if(!result.equals(NO_DATA))
											{
												reString = reString + "," + result;
												
												if(result.contains("01A0"))
												{
													result = getNext32Mode1SupportedPids(161, "01A0", "41 A0"); //计算命令为01A0-01C0的PID支持情况
													
													if(!result.equals(NO_DATA))
													{
														reString = reString + "," + result;
														
														if(result.contains("01C0"))
														{
															result = getNext32Mode1SupportedPids(193, "01C0", "41 C0"); //计算命令为01C0-01E0的PID支持情况
															
															if(!result.equals(NO_DATA))
															{
																reString = reString + "," + result;
															}
														}
													}
												}
											}
										}
									}		
								}
							}	
						}	
					}	
				}
			}
		}
		catch (Exception e) 
		{
			// An exception keeps whatever list was built up to that point.
			Log.e(TAG_ERROR, "获取支持的pid时出错："+e.getMessage());
		}
		
		// Group lists are joined with commas, matching the separators inside each group.
		return reString;
	}
	
	/*
	 * 获取后续32个PID支持情况，reString格式：010C,0105,…
	 */
	private String getNext32Mode1SupportedPids(int startPid, String cmdString, String subString)
	{
		// Returned as NO_DATA when the query fails, "" when the group has no bits set, or the
		// comma list otherwise.
		String reString = NO_DATA;
		
		try
		{
			// The marker such as "41 00" is stripped, leaving the four data bytes like "BE 1F A8
			// 13".
			String string = getDataByCommand(cmdString, subString);
			
			// An empty reply after marker stripping is treated like no reply.
			if( ! (string == NO_DATA || string.equals("")) )
			{ 				
				// "BE 1F A8 13" becomes a 32-character bit string, one character per PID in the
				// group.
				string = parseBinaryString(string);
				
				reString = "";
				for(int i=0; i < string.length(); i++)//循环判断当前字符串，判断有无某个pid
				{
					String item = string.substring(i, i+1);
					
					// Only set bits add a PID; clear bits are passed over.
					if(item.equals("1")) //1 表示存在当前pid
					{
						// With startPid 1 and i = 11 the hex is "c", padded to "0c" below and
						// reported as "010C" after the final upper-casing.
						String pid = Integer.toHexString(startPid+i); //16进制表示pid
						
						// Pads one-digit values, e.g. 5 becomes "05", so every PID is written with
						// two hex digits after "01".
						if(pid.length()<2)
						{
							pid = "0"+pid;
						}
						
						if(reString.equals(""))
						{
							reString = "01"+pid;
						}
						else
						{
							reString = reString + ",01"+pid;
						}
					}
				}		
			}
		}
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "获取后续32个pid是否支持时出错："+e.getMessage());
		}
		
		// Upper-cases the hex letters built by Integer.toHexString; NO_DATA and "" pass through
		// unchanged.
		return reString.toUpperCase();
	}
	
	
	/*
	 * 计算负荷
	 */
	private String getEngineLoad()
	{
		// Every decoding getter below follows this pattern: look up the command, expect "41 " plus
		// the command's PID digits, then read bytes at offsets 0, 3, 6 and 9 of the stripped
		// reply.
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.EngineLoad.name());
		
		try 
		{
			// cmd.substring(2, 4) is the PID part: for a command "0104" the marker is "41 04".
			resultString = getDataByCommand( cmd , MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA)) 
			{
				// If the stripped reply is shorter than the offsets used, the exception is logged
				// and the undecoded reply text is returned instead of NO_DATA.
				int value = Integer.parseInt(resultString.substring(0, 2), 16);//转为十进制
				// Integer percent, truncated: A = 0x80 = 128 gives 12800 / 255 = 50.
				resultString = String.format("%d", value * 100 / 255);
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getEngineLoad："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 获取冷却液温度
	 */
	private String getEngineCoolantTemperature()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.EngineCoolantTemperature.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA)) 
			{
				int value = Integer.parseInt(resultString.substring(0, 2), 16);//转为十进制
				// Offset by 40: A = 0x7B = 123 gives 83.
				resultString = String.format("%d", value - 40 );
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getEngineCoolantTemperature："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 获取group 1的短期燃油修正值
	 *  
	 */
	private String getCylinder13ShortTermFuelCorrectionRate()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.Cylinder13ShortTermFuelCorrectionRate.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA)) 
			{
				int value = Integer.parseInt(resultString.substring(0, 2), 16);//转为十进制
				// Centred on 128: A = 0x85 = 133 gives 5 * 100 / 128 = 3.90625, formatted "3.91";
				// String.format uses the default locale, so the decimal separator can be a comma.
				resultString = String.format("%.2f", (double)(value - 128) * 100 / 128 );
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getCylinder13ShortTermFuelCorrectionRate："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 获取group 1的长期燃油修正值
	 *  
	 */
	private String getCylinder13LongTermFuelCorrectionRate()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.Cylinder13LongTermFuelCorrectionRate.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA)) 
			{
				int value = Integer.parseInt(resultString.substring(0, 2), 16);//转为十进制
				// Same centring as the short-term trim: A = 0x80 gives "0.00" and A = 0x00 gives
				// "-100.00".
				resultString = String.format("%.2f", (double)(value - 128) * 100 / 128 );
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getCylinder13LongTermFuelCorrectionRate："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 获取group 2的短期燃油修正值
	 *  
	 */
	private String getCylinder24ShortTermFuelCorrectionRate()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.Cylinder24ShortTermFuelCorrectionRate.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA)) 
			{
				int value = Integer.parseInt(resultString.substring(0, 2), 16);//转为十进制
				// Same formula for the second group: A = 0xA0 = 160 gives 32 * 100 / 128 = 25.00.
				resultString = String.format("%.2f", (double)(value - 128) * 100 / 128 );
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getCylinder24ShortTermFuelCorrectionRate："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 获取group 2的长期燃油修正值
	 *  
	 */
	private String getCylinder24LongTermFuelCorrectionRate()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.Cylinder24LongTermFuelCorrectionRate.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA)) 
			{
				int value = Integer.parseInt(resultString.substring(0, 2), 16);//转为十进制
				// A = 0x70 = 112 gives -16 * 100 / 128 = -12.50.
				resultString = String.format("%.2f", (double)(value - 128) * 100 / 128 );
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getCylinder24LongTermFuelCorrectionRate："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 燃油压力
	 */
	private String getFuelPressure()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.FuelPressure.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA)) 
			{
				int value = Integer.parseInt(resultString.substring(0, 2), 16);//转为十进制
				// Three units per count: A = 0x20 = 32 gives 96.
				resultString = String.format("%d", value * 3 );
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getFuelPressure："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 进气歧管压力(千帕)
	 */
	private String getIntakeManifoldAbsolutePressure()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.IntakeManifoldAbsolutePressure.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA)) 
			{
				int value = Integer.parseInt(resultString.substring(0, 2), 16);//转为十进制
				// The byte is reported unscaled: A = 0x21 gives 33.
				resultString = String.format("%d", value );
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getIntakeManifoldAbsolutePressure："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 发动机转速
	 */
	private String getRPM()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.RPM.name());
		
		try 
		{
			// Two data bytes are expected, A at offset 0 and B at offset 3 of the stripped reply.
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA))
			{
				String A = resultString.substring(0, 2);
				String B = resultString.substring(3, 5);
				
				String value16 = A+B;
				int value = Integer.parseInt(value16, 16);//转为十进制
				// The two bytes form one 16-bit value divided by four with truncation: "1A F8" is
				// 0x1AF8 = 6904, giving 1726.
				resultString = String.format("%d", value/4 );			
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getRPM："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 发动机转速，可设置超时时间
	 */
	private String getRPMWithTimeout(int timeOut)
	{
		// Same decoding as getRPM, with the receive timeout supplied by the caller; getEcuState
		// passes 10000 ms.
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.RPM.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4), timeOut);
			
			if (!resultString.equals(NO_DATA))
			{
				String A = resultString.substring(0, 2);
				String B = resultString.substring(3, 5);
				
				String value16 = A+B;
				int value = Integer.parseInt(value16, 16);//转为十进制
				// "0B B8" is 3000, giving 750; the largest possible value 0xFFFF gives 16383.
				resultString = String.format("%d", value/4 );			
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getRPM："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 车速
	 */
	private String getSpeed()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.Speed.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA))
			{
				int value = Integer.parseInt(resultString.substring(0, 2), 16);//转为十进制
				// The byte is reported as is: A = 0x3C gives 60.
				resultString = String.format("%d", value );			
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getSpeed："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 气缸1的点火时间提前角
	 */
	private String getIgnitionAdvanceAngleCylinder1()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.IgnitionAdvanceAngleCylinder1.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA))
			{
				int value = Integer.parseInt(resultString.substring(0, 2), 16);//转为十进制
				// Half a unit per count minus 64: A = 0x90 = 144 gives 72 - 64 = "8.0".
				resultString = String.format("%.1f", (double)value/2 - 64  );			
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getIgnitionAdvanceAngleCylinder1："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 进气温度
	 */
	private String getIntakeAirTemperature()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.IntakeAirTemperature.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA))
			{
				int value = Integer.parseInt(resultString.substring(0, 2), 16);//转为十进制
				// Offset by 40 like the coolant value: A = 0x46 = 70 gives 30.
				resultString = String.format("%d", value - 40 );			
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getIntakeAirTemperature："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 进气流量
	 */
	private String getAirFlow()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.AirFlow.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA))
			{
			
				String A = resultString.substring(0, 2);
				String B = resultString.substring(3, 5);
				
				String value16 = A+B;
				int value = Integer.parseInt(value16, 16);//转为十进制
				// 16-bit value divided by 100 with two decimals: "01 F4" is 500, giving "5.00".
				resultString = String.format("%.2f", (double)value/100 );
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getAirFlow："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 节流A位置
	 */
	private String getAbsoluteThrottlePosition()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.AbsoluteThrottlePosition.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA))
			{
				int value = Integer.parseInt(resultString.substring(0, 2), 16);//转为十进制
				// Fractional percent, unlike the integer percents of other getters: A = 0x80 gives
				// 12800 / 255 = "50.20".
				resultString = String.format("%.2f", (double)value*100/255 );			
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getAbsoluteThrottlePosition："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 指令辅助空气状态，返回原始响应数据
	 */
	private String getCommandedSecondaryAirStatus()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.CommandedSecondaryAirStatus.name());
		
		try 
		{
			// No decoding: the stripped data bytes are returned as text.
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getCommandedSecondaryAirStatus："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 当前氧传感器位置，返回原始响应数据
	 */
	private String getOxygenSensorsPresent()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.OxygenSensorsPresent.name());
		
		try 
		{
			// Also undecoded; the caller receives the data bytes after the marker.
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getOxygenSensorsPresent："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 燃油轨压力（相对于歧管真空）
	 */
	private String getFuelRailPressureForRelativeToManifoldVacuum()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.FuelRailPressureForRelativeToManifoldVacuum.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA))
			{
				String A = resultString.substring(0, 2);
				String B = resultString.substring(3, 5);
				
				String value16 = A+B; //十六进制
				int value = Integer.parseInt(value16, 16);//转为十进制
				// 16-bit value times 0.079: "00 64" is 100, giving "7.90".
				resultString = String.format("%.2f", (double)value*0.079  );			
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getFuelRailPressureForRelativeToManifoldVacuum:"+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 燃料轨道压力（柴油或汽油直接注入）
	 */
	private String getFuelRailPressureForDieselorGasolineDirectInject()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.FuelRailPressureForDieselorGasolineDirectInject.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA))
			{
				
				String A = resultString.substring(0, 2);
				String B = resultString.substring(3, 5);
				
				String value16 = A+B; //十六进制
				int value = Integer.parseInt(value16, 16);//转为十进制
				
				// 16-bit value times ten: "01 00" is 256, giving 2560.
				resultString = String.format("%d", value * 10  ); 
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getFuelRailPressureForDieselorGasolineDirectInject:"+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 侧1排催化剂1的温度
	 */
	private String getCatalystTemperatureB1S1()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.CatalystTemperatureB1S1.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA))
			{
				
				String A = resultString.substring(0, 2);
				String B = resultString.substring(3, 5);
				
				String value16 = A+B; //十六进制
				int value = Integer.parseInt(value16, 16);//转为十进制
				
				// Integer division before the offset: "0F A0" is 4000, giving 400 - 40 = 360; the
				// remainder of the division is dropped.
				resultString = String.format("%d", value/10-40  );		
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getCatalystTemperatureB1S1："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 侧2-排气2催化剂的温度
	 */
	private String getCatalystTemperatureB2S1()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.CatalystTemperatureB2S1.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA))
			{
				
				String A = resultString.substring(0, 2);
				String B = resultString.substring(3, 5);
				
				String value16 = A+B; //十六进制
				int value = Integer.parseInt(value16, 16);//转为十进制
				
				// Same formula as the first catalyst reading: "07 D0" is 2000, giving 160.
				resultString = String.format("%d", value/10-40  );			
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getCatalystTemperatureB2S1："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 侧1-排2排催化剂的温度
	 */
	private String getCatalystTemperatureB1S2()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.CatalystTemperatureB1S2.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA))
			{
				String A = resultString.substring(0, 2);
				String B = resultString.substring(3, 5);
				
				String value16 = A+B;
				
				//十六进制转为十进制
				int value = Integer.parseInt(value16, 16);
				
				// "0B B8" is 3000, giving 300 - 40 = 260.
				resultString = String.format("%d", value / 10 - 40 );			
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getCatalystTemperatureB1S2："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 2排2排催化剂的温度
	 */
	private String getCatalystTemperatureB2S2()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.CatalystTemperatureB2S2.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA))
			{
								
				String A = resultString.substring(0, 2);
				String B = resultString.substring(3, 5);
				
				String value16 = A+B;
				
				//十六进制转为十进制
				int value = Integer.parseInt(value16, 16);
				
				// "00 00" gives the lowest value, -40.
				resultString = String.format("%d", value / 10 - 40 );			
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getCatalystTemperatureB2S2："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 控制模块电压
	 */
	private String getControlModuleVoltage()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.ControlModuleVoltage.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA))
			{
				
				String A = resultString.substring(0, 2);
				String B = resultString.substring(3, 5);
				
				String value16 = A+B;//十六进制
				
				int value = Integer.parseInt(value16, 16);//转为十进制
				
				// 16-bit value divided by 1000 as a float with one decimal: "30 D4" is 12500,
				// giving "12.5".
				resultString = String.format("%.1f", (float)value / 1000   );			
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getControlModuleVoltage："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 环境温度
	 */
	private String getAmbientTemperature()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.AmbientTemperature.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA))
			{
				
				//十六进制转为十进制
				int value = Integer.parseInt(resultString.substring(0, 2), 16);
				
				// A = 0x3C = 60 gives 20.
				resultString = String.format("%d", value - 40 );			
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getAmbientTemperature："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 绝对节气门位置B（百分比）
	 */
	private String getAbsoluteThrottlePositionB()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.AbsoluteThrottlePositionB.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA))
			{
				
				//十六进制转为十进制
				int value = Integer.parseInt(resultString.substring(0, 2), 16);
				
				// Integer percent with truncation: A = 0xFF gives 100 and A = 0x01 gives 0.
				resultString = String.format("%d", value * 100 / 255 );			
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getAbsoluteThrottlePositionB："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 绝对节气门位置c（百分比）
	 */
	private String getAbsoluteThrottlePositionC()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.AbsoluteThrottlePositionC.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA))
			{
								
				//十六进制转为十进制
				int value = Integer.parseInt(resultString.substring(0, 2), 16);
				
				// Same integer percent as position B: A = 0x40 = 64 gives 6400 / 255 = 25.
				resultString = String.format("%d", value * 100 / 255 );			
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getAbsoluteThrottlePositionC："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 油门踏板位置D（百分比）
	 */
	private String getAcceleratorPedalPositionD()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.AcceleratorPedalPositionD.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA))
			{
				
				//十六进制转为十进制
				int value = Integer.parseInt(resultString.substring(0, 2), 16);
				
				// A = 0x33 = 51 gives 5100 / 255 = 20.
				resultString = String.format("%d", value * 100 / 255 );			
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getAcceleratorPedalPositionD："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 油门踏板位置E（百分比）
	 */
	private String getAcceleratorPedalPositionE()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.AcceleratorPedalPositionE.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA))
			{
				
				//十六进制转为十进制
				int value = Integer.parseInt(resultString.substring(0, 2), 16);
				
				// Same formula as pedal D: A = 0x66 = 102 gives 40.
				resultString = String.format("%d", value * 100 / 255 );			
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getAcceleratorPedalPositionE："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 油门踏板位置F（百分比）
	 */
	private String getAcceleratorPedalPositionF()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.AcceleratorPedalPositionF.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA))
			{
				
				//十六进制转为十进制
				int value = Integer.parseInt(resultString.substring(0, 2), 16);
				
				// A = 0x99 = 153 gives 15300 / 255 = 60.
				resultString = String.format("%d", value * 100 / 255 );			
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getAcceleratorPedalPositionF："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 指令节流致动器
	 */
	private String getCommandedThrottleActuator()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.CommandedThrottleActuator.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA))
			{
				
				//十六进制转为十进制
				int value = Integer.parseInt(resultString.substring(0, 2), 16);
				
				// A = 0xCC = 204 gives 80.
				resultString = String.format("%d", value * 100 / 255 );			
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getCommandedThrottleActuator："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 150毫秒–150毫秒检测期间氧传感器1的最大值，其中包括等效比和电压（TBD）
	 */
	private String getMaximumValueForEquivalenceRatioAndOxygenSensorVoltage()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.MaximumValueForEquivalenceRatioAndOxygenSensorVoltage.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA))
			{
				/*
				 * 1.short（A）=等效比；（范围0到200%）
				 * 2.dicimal（B）=氧传感器电压（电流）（范围为0到8伏特）
				 * 3.dicimal（C）=氧传感器短期燃油修正；（范围为-100到+99.22%）
				 * 4.dicimal（D）=氧传感器电流；（范围为0到2毫安）
				 */
				//十六进制转为十进制
				String A = resultString.substring(0, 2);
				String B = resultString.substring(3, 5);
				String C = resultString.substring(6, 8);
				// Four bytes are needed, at offsets 0, 3, 6 and 9 of the stripped reply; fewer
				// throws and the stripped text is returned undecoded.
				String D = resultString.substring(9, 11);
				
				int valueA = Integer.parseInt(A, 16);
				int valueB = Integer.parseInt(B, 16);
				int valueC = Integer.parseInt(C, 16);
				int valueD = Integer.parseInt(D, 16);
				
				// Only D is scaled: data bytes "C8 50 64 0A" give "200,80,100,100".
				resultString = String.format("%d,%d,%d,%d", valueA, valueB, valueC, valueD*10 );			
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getMaximumValueForEquivalenceRatioAndOxygenSensorVoltage:"+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 质量空气流量传感器最大空气流量
	 */
	private String getMaximumValueForAirFlowRateFromMassAirFlowSensor()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.MaximumValueForAirFlowRateFromMassAirFlowSensor.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA))
			{
				
				//dec（A）克/秒； float（B）最大值（范围为0到2550 g / s）
				int value = Integer.parseInt(resultString.substring(0, 2), 16);
				
				// Only byte A is used, times ten: A = 0x19 = 25 gives 250.
				resultString = String.format("%d", value * 10 );			
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getMaximumValueForAirFlowRateFromMassAirFlowSensor:"+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 蒸发系统绝对蒸汽压力（KPA）
	 */
	private String getAbsoluteEvapSystemVaporPressure()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.AbsoluteEvapSystemVaporPressure.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA))
			{				
				
				String A = resultString.substring(0, 2);
				String B = resultString.substring(3, 5);
				
				String value16 = A+B;//十六进制
				
				int value = Integer.parseInt(value16, 16);//转为十进制
				
				// Integer division by 200: "4E 20" is 20000, giving 100.
				resultString = String.format("%d", value / 200 );		
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getAbsoluteEvapSystemVaporPressure："+e.getMessage());
		}
		
		return resultString;
	}
	
	/* 
	 * 蒸发系统气压
	 */
	private String getEvapSystemVaporPressure()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.EvapSystemVaporPressure.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA))
			{				
				
				String A = resultString.substring(0, 2);
				String B = resultString.substring(3, 5);
				
				String value16 = A+B;//十六进制
				
				int value = Integer.parseInt(value16, 16);//转为十进制
				
				// Offset by 32767: "80 00" is 32768, giving 1, and "00 00" gives -32767.
				resultString = String.format("%d", value - 32767  );			
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getEvapSystemVaporPressure："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * B1 / S3和B3 / S4的短期辅助氧传感器结构校正值
	 */
	private String getShortTermSecondaryOxygenSensorTrimBank1And3()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.ShortTermSecondaryOxygenSensorTrimBank1And3.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA))
			{
				
				String A = resultString.substring(0, 2);
				String B = resultString.substring(3, 5);
				
				//十六进制转为十进制
				int valueA = Integer.parseInt(A, 16);
				int valueB = Integer.parseInt(B, 16);

				// Both bytes use the centred trim formula and are joined by a comma: "80 90" gives
				// "0.00,12.50".
				resultString = String.format("%.2f,%.2f", (double)(valueA - 128) * 100 / 128, (double)(valueB - 128) * 100 / 128  );
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getShortTermSecondaryOxygenSensorTrimBank1And3:"+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * B1 / S3和B3 / S4的长期辅助氧传感器结构校正值
	 */
	private String getLongTermSecondaryOxygenSensorTrimBank1And3()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.LongTermSecondaryOxygenSensorTrimBank1And3.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA))
			{
				
				String A = resultString.substring(0, 2);
				String B = resultString.substring(3, 5);
				
				//十六进制转为十进制
				int valueA = Integer.parseInt(A, 16);
				int valueB = Integer.parseInt(B, 16);

				// Same pair formula: "70 80" gives "-12.50,0.00".
				resultString = String.format("%.2f,%.2f", (double)(valueA - 128) * 100 / 128, (double)(valueB - 128) * 100 / 128  );
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getLongTermSecondaryOxygenSensorTrimBank1And3:"+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * B2 / S3和B4 / S4的短期辅助氧传感器结构校正值
	 */
	private String getShortTermSecondaryOxygenSensorTrimBank2And4()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.ShortTermSecondaryOxygenSensorTrimBank2And4.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA))
			{
				
				String A = resultString.substring(0, 2);
				String B = resultString.substring(3, 5);
				
				//十六进制转为十进制
				int valueA = Integer.parseInt(A, 16);
				int valueB = Integer.parseInt(B, 16);

				// "A0 60" gives "25.00,-25.00".
				resultString = String.format("%.2f,%.2f", (double)(valueA - 128) * 100 / 128, (double)(valueB - 128) * 100 / 128  );
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getShortTermSecondaryOxygenSensorTrimBank2And4:"+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * B2 / S3和B4 / S4的长期辅助氧传感器结构校正值
	 */
	private String getLongTermSecondaryOxygenSensorTrimBank2And4()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.LongTermSecondaryOxygenSensorTrimBank2And4.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA))
			{
				
				String A = resultString.substring(0, 2);
				String B = resultString.substring(3, 5);
				
				//十六进制转为十进制
				int valueA = Integer.parseInt(A, 16);
				int valueB = Integer.parseInt(B, 16);

				// "80 80" gives "0.00,0.00".
				resultString = String.format("%.2f,%.2f", (double)(valueA - 128) * 100 / 128, (double)(valueB - 128) * 100 / 128  );
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getLongTermSecondaryOxygenSensorTrimBank2And4", e);
		}
		
		return resultString;
	}
	
	/*
	 * 燃油轨绝对压力
	 */
	private String getFuelRailAbsolutePressure()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.FuelRailAbsolutePressure.name());
		
		try 
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD+cmd.substring(2, 4));
			
			if (!resultString.equals(NO_DATA))
			{				
				
				String A = resultString.substring(0, 2);
				String B = resultString.substring(3, 5);
				
				String value16 = A+B;//十六进制
				
				int value = Integer.parseInt(value16, 16);//转为十进制
				
				// 16-bit value times ten, same scaling as
				// getFuelRailPressureForDieselorGasolineDirectInject.
				resultString = String.format("%d", value * 10 );		
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG_ERROR, "OBD2Driver.getFuelRailAbsolutePressure："+e.getMessage());
		}
		
		return resultString;
	}
	
	/*
	 * 相对油门踏板位置；（百分比）
	 */
	private String getRelativeAcceleratorPedalPosition()
	{
		String resultString = NO_DATA;
		
		String cmd = OBD2Commands.MODEL1_COMMAND.get(RealDataType.RelativeAcceleratorPedalPosition.name());
		
		try
		{
			resultString = getDataByCommand(cmd, MODE1_RESPONSE_HEAD + cmd.substring(2, 4));

			if (!resultString.equals(NO_DATA))
			{
				int value = Integer.parseInt(resultString.substring(0, 2), 16);
				
				// "%f" prints six decimals: A = 0x80 gives "50.196078".
				resultString = String.format("%f", (double)value * 100 / 255 );
			}
		} 
		catch (Exception e)
		{
			Log.e(TAG_ERROR, "OBD2Driver.getRelativeAcceleratorPedalPosition", e);
		}
		
		return resultString;
	}
	
	/*
	 * 故障码(DTC)
	 */
	private String getErrorCode()
	{
		// Unlike the other getters, this one returns "" rather than NO_DATA when the reply holds
		// no codes.
		String resultString = NO_DATA; 
		
		// Sent with no marker, so the reply comes back raw, with its inner carriage returns kept,
		// since trim only strips the ends.
		String cmd = "03";
		
		try 
		{ 			
			// The reply is read before the protocol check, so on a call that must query ATDP, that
			// later exchange is what sendOrRecvResult and recvSrcData hold when getARealData reads
			// them.
			String reString = getDataByCommand( cmd , "");  
			
			// Queries the protocol only while the cache is empty or NO_DATA; after that the cached
			// text is reused.
			if(TextUtils.isEmpty(protocol) || NO_DATA.equals(protocol))
			{
				getProtocol(); //获取通讯协议 
			}
			
			boolean isCanProtocol = false;
			
			// Used only when the protocol stays unknown: a ':' in the reply suggests numbered
			// multi-line frames.
			if(TextUtils.isEmpty(protocol) || NO_DATA.equals(protocol)) //获取协议失败时才用此方法判断
			{
				if(reString.contains(":"))
				{
					isCanProtocol = true;
				}				
			}
			else
			{
				// A case-insensitive match on "can" in the protocol description selects the CAN
				// layout.
				if(protocol.toLowerCase().contains("can"))
				{
					isCanProtocol = true;
				}
			}
			
			// Each reply line is handled separately; a reply without carriage returns gives a
			// single line.
			String[] results = reString.split("\r");
			 
			if(isCanProtocol) //加入对can协议的处理
			{ 
				// A single CAN line such as "43 01 01 33" drops its first six characters ("43 "
				// and the count byte with its space), giving "01 33".
				if ( results.length == 1 ) //只有一行数据
				{ 
					if(results[0].startsWith("43 ") && results[0].length() > 6) //05 43 200004 有标识项是43，注意此处需要改造一下，在一些特殊的数据情况下结果可能是错的
					{              //Resp:0501031212720000  01 16 00 00 00this is 3 err info.
						resultString = results[0].substring(6);                                          
					}
					else
					{
						// A single line without the "43 " head, or too short, gives no codes.
						resultString = ""; 
					}
				}
				else //有多行数据
				{
					String subStr = "";
					resultString = "";
					
					for(int i=0; i<results.length;i++)
					{
						subStr = results[i];
						
						if(subStr.contains(":")) //必须包含:
						{ 
							// A line starting with "0" drops 9 characters: "0: ", "43 " and the
							// count byte. "0: 43 02 01 33 02 44" gives "01 33 02 44". Later lines
							// drop only "n: " and follow after a space, as a code may straddle two
							// lines. Lines without ':' are skipped.
							if(subStr.startsWith("0"))
							{
								if(subStr.length() > 9)
								{
									resultString += subStr.substring(9);
								} 
							}
							else
							{
								// A continuation line such as "1: 02 44 00 00" contributes "02 44
								// 00 00" after a space.
								if(subStr.length() > 3)
								{
									resultString += " " + subStr.substring(3);
								}
							}
						}
					}
				}
			}
			else
			{
				//96 6 43 02 00 02 00 76 
				//37 6 43 16 37 05 23 10 03 17 01 31 01 40 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00
				resultString = "";
				
				// Lines that do not begin with "43 " are ignored, e.g. a line "43 01 33 00 00 00
				// 00" contributes "01 33 00 00 00 00".
				for(int i=0; i<results.length;i++)
				{
					if(results[i].startsWith("43 ")) //group 1 0001
					{
						// The text of each "43 " line after the head is appended, lines joined by a
						// space. A reply with no such line, including NODATA, gives "".
						resultString += (resultString.isEmpty() ? "" : " ") + results[i].substring(3);
					}
				}
			} 
		} 
		catch (Exception e) 
		{
			// An exception keeps whatever codes were collected before it.
			Log.e(TAG_ERROR, "OBD2Driver.getErrorCode："+e.getMessage());
		}
		
		// The codes come back as space-separated hex byte text, not as decoded code names.
		return resultString;
	}

}
