/*
 * Opens, creates and repairs the two SQLite files an app keeps under its databases directory, one
 * for raw readings and one for business records, and runs SQL against either one. The single
 * instance is built lazily by a holder class. Its constructor opens both files, building every
 * table when a file is new, then probes each table with a query and creates, or drops and
 * recreates, any table whose probe fails. Callers choose a database by passing REAL_DB or
 * BUSINESS_DB; the overloads without a type use the business database. Transactions are tracked by
 * one flag per database, so begin and end calls must pair per type.
 */
package com.zendeza.ccbad.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.zendeza.ccbad.BaseActivity;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.RandomUtil;

import java.io.Closeable;
import java.io.File;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class SqliteManager implements Closeable{
	/**
	 * Static, yet only set inside the constructor, so they hold no value until the first
	 * getInstance call has run. DEFAULT_DB is BUSINESS_DB, so the one-argument executeNoQuery and
	 * executeQuery always go to the business database.
	 */
	private static String DB_PATH,DB_BUSINESS_NAME,DB_REAL_NAME,DEFAULT_DB;
	
	/**
	 * These two strings are the only type values the routing methods accept; any other value runs
	 * nothing.
	 */
	public static final String REAL_DB="Real";
	public static final String BUSINESS_DB="Business";
	
	/**
	 * Both handles stay null until the create-or-open methods succeed, and close() sets them back
	 * to null.
	 */
	private SQLiteDatabase realDatabase,businessDatabase=null;
	/**
	 * One flag per database records that this manager has begun a transaction there and not yet
	 * ended it; beginTransaction and endTransaction test and change them.
	 */
	private AtomicBoolean isBeginRealTransaction=new AtomicBoolean(false),isBeginBusinessTransaction=new AtomicBoolean(false); 
	
	private static class SqliteManagerHolder{
		/**
		 * Set only on the first successful construction; if the constructor throws, this stays
		 * null and the next getInstance tries again from the start.
		 */
		public static SqliteManager instance=null;
		public static SqliteManager getInstance() throws Exception{
			if(instance==null)
				instance=new SqliteManager();
			return instance;
		}
	}
	
	public static SqliteManager getInstance() throws Exception{
		return SqliteManagerHolder.getInstance();
	}
	
	/**
	 * Throws when either file cannot be opened, and closes the real database first if only the
	 * business one failed. After both are open, it checks tables in a fixed order; every check and
	 * repair needs both handles set.
	 */
	private SqliteManager() throws Exception
	{
		// With the usual data directory this gives "/data/data/com.zendeza.ccbad/databases/", because
		// BaseActivity lives in com.zendeza.ccbad.
		DB_PATH=Environment.getDataDirectory().getPath()+"/data/"+BaseActivity.class.getPackage().getName()+"/databases/";
		DB_BUSINESS_NAME="obd_business.db";
		DB_REAL_NAME="obd_real.db";
		DEFAULT_DB=BUSINESS_DB;
		// mkdir makes only the last directory level and its result is not checked, so a failure
		// here shows up as a failed open and the exception below.
		File f=new File(DB_PATH);
		if(!f.exists())
			f.mkdir();
		createOrOpenRealDataBase();
		if(realDatabase==null)
			throw new Exception("打开实时数据库失败!");
		createOrOpenBusinessDataBase();
		if(businessDatabase==null)
		{
			if(realDatabase!=null)
				closeRealDatabase();
			throw new Exception("打开业务数据库失败!");
		}
		// The raw_data probe names pp_src, so a real database lacking that column fails it. The
		// old files are then deleted; when any deletion succeeds, the handle is reopened on a path
		// that no longer exists, which sends createOrOpenRealDataBase down its new-file branch and
		// rebuilds raw_data and mileage_detail with no rows.
		if(!checkRawDataTableIntegrity()){
			if(deleteDatabase(DB_PATH+DB_REAL_NAME)){
				closeRealDatabase();
				createOrOpenRealDataBase();
			}
		}
		// The tables from here to public_vars are dropped before being recreated, so any rows they
		// held are lost when their probe fails; the drop runs on the business database through
		// DEFAULT_DB.
		if(!checkMaintainDataTableIntegrity()){
			executeNoQuery("drop table maintain_data;");
			createMaintainDataTable();
		}
		if(!checkMileageTableIntegrity()){
			executeNoQuery("drop table mileage;");
			Log.e("SqliteManager", "drop table mileage");
			createMilleageTable();
		}
		if(!checkObdDeviceTableIntegrity()){
			executeNoQuery("drop table obd_device;");
			createObdDeviceTable();
		}
		if(!checkPublicVarsTableIntegrity()){
			executeNoQuery("drop table public_vars;");
			createPublicVarsTable();
		}
		// From here on a failed probe leads only to a create, with no drop, since these probes
		// name no column and so fail when the table is missing.
		if(!checkTroubleGroupTableIntegrity())
			createTroubleGroupTable();
		if(!checkRemindTableIntegrity())
			createRemindTable();
		if(!checkMaintainAlarmTableIntegrity())
			createMaintainAlarmTable();
		if(!checkTroubleReportTableIntegrity())
			createTroubleReportTable();
		if(!checkMaintainTypeTableIntegrity())
			createMaintainTypeTable();
		if(!checkMaintainOfficialSettingTableIntegrity())
			createMaintainOfficialSetting();
		if(!checkMaintainPeriodTableIntegrity())
			createMaintainPeriod();
		if(!checkMaintainItemTableIntegrity())
			createMaintainItem();
		if(!checkMaintainTempTableIntegrity())
			createMaintainTemp();
		if(!checkBaiduPushCloud())
			createBaiduPushCloud();
		if(!checkTask())
			createTask();
		if(!checkUserEvents())
			createUserEvents();
		if(!checkAccountCacheTable())
			createAccoutCacheTable();
		if(!checkAccountCategoryTable())
			createAccountCategoryTable();
		// message is the exception: its probe names user_id, so a message table without that
		// column is dropped and rebuilt, losing its rows.
		if(!checkMessageTable()){
			executeNoQuery("drop table message;");
			createMessage();
		}
		if(!checkQueryViolationReportTable()){
			createQueryViolationReport();
		}
	}
	
	/**
	 * Removes the main file and its -journal, -shm and -wal companions. The result is true if any
	 * one deletion worked: with only the main file present, the first delete gives true and the
	 * other three false, so true is returned. A null or empty path deletes nothing and returns
	 * false.
	 */
	private boolean deleteDatabase(String dbPath){
		boolean isSuccess=false;
		if(dbPath!=null && !dbPath.equals("")){
			File f=new File(dbPath);
			isSuccess|=f.delete();
			File journal=new File(f.getPath()+"-journal");
			isSuccess|=journal.delete();
			File shm=new File(f.getPath()+"-shm");
			isSuccess|=shm.delete();
			File wal=new File(f.getPath()+"-wal");
			isSuccess|=wal.delete();
		}
		return isSuccess;
	}
	
	/**
	 * Tables are created only when the file is new; an existing file is just opened and relies on
	 * the constructor's probes for repair. Any exception is logged and swallowed, leaving
	 * realDatabase null when the open failed, which the constructor checks.
	 */
	private void createOrOpenRealDataBase()
	{
		try{
			//实时数据库
			String createTableString;
			File f=new File(DB_PATH+DB_REAL_NAME);
			if(!f.exists()){
				if(!f.exists())
					f.createNewFile();
				// realDatabase must be set before the create statements, because
				// executeNoQueryOnRealDb runs them through this field.
				realDatabase=SQLiteDatabase.openOrCreateDatabase(DB_PATH+DB_REAL_NAME, null);
				
				//原始数据表
				createTableString="create table raw_data";
				createTableString+="(id varchar(20) primary key, device_id varchar(20), ctime datetime, pid varchar(4), pp_src varchar(20), pp_data varchar(16), upload_flag integer);";
				executeNoQueryOnRealDb(createTableString);
				
				//里程详单表
				createTableString="create table mileage_detail";
				createTableString+="(id varchar(20) primary key, mileage_id varchar(20), ctime datetime, bizz_name varchar(16), bizz_data varchar(16));";
				executeNoQueryOnRealDb(createTableString);
			}else{
				realDatabase=SQLiteDatabase.openOrCreateDatabase(DB_PATH+DB_REAL_NAME, null);
			}
		}catch(Exception e)
		{
			Log.e("error","创建或打开实时数据库失败"+e.getMessage());
		}
	}
	
	/**
	 * Same pattern as the real database: a new file gets every business table, an existing one is
	 * only opened. The calls here create the same tables the constructor probes later, so a fresh
	 * install passes every probe.
	 */
	private void createOrOpenBusinessDataBase()
	{
		try{
			//业务数据库
			File f=new File(DB_PATH+DB_BUSINESS_NAME);
			if(!f.exists()){
				if(!f.exists())
					f.createNewFile();
				// Assigned before the create calls because each one writes through
				// businessDatabase; createPublicVarsTable also reads the user id from CommonData
				// at this point.
				businessDatabase=SQLiteDatabase.openOrCreateDatabase(DB_PATH+DB_BUSINESS_NAME, null);
				
				//OBD设备表
				createObdDeviceTable();
				
				//里程表
				createMilleageTable();
				
				//保养数据表
				createMaintainDataTable();
				
				//全局变量表
				createPublicVarsTable();
				
				//故障码分组表
				createTroubleGroupTable();
				
				//提醒设置表
				createRemindTable();
				
				//保养预警表
				createMaintainAlarmTable();
				
				//故障汇总表
				createTroubleReportTable();
				
				//保养类型表
				createMaintainTypeTable();
				
				//保养官方里程设置表
				createMaintainOfficialSetting();
				
				//保养周期表
				createMaintainPeriod();
				
				//保养项目表
				createMaintainItem();
				
				//保养里程表
				createMaintainTemp();
				
				//百度推送云绑定表
				createBaiduPushCloud();
				
				//任务表
				createTask();
				
				//用户事件表
				createUserEvents();
				
				//账本缓存表
				createAccoutCacheTable();
				
				//账目分类表
				createAccountCategoryTable();
				
				createMessage();
				
				createQueryViolationReport();
			}else{
				businessDatabase=SQLiteDatabase.openOrCreateDatabase(DB_PATH+DB_BUSINESS_NAME, null);
			}
		}catch(Exception e)
		{
			Log.e("error","创建或打开业务数据库失败"+e.getMessage());
		}
	}
	
	private void createObdDeviceTable()
	{
		String createTableString="create table obd_device";
		createTableString+="(id varchar(20) primary key, name varchar(16), sn varchar(20), address varchar(23), lpno varchar(9), user_id varchar(12), brand varchar(30), cls_group varchar(30), cls varchar(30), model varchar(90), emission float, gas_label varchar(9), auto_connect integer, connect_count integer, owner_flag integer, gearbox varchar(12), producing_country varchar(6), producing_factory varchar(12),btuuid varchar(40));";
		executeNoQueryBusinessDb(createTableString);
	}
	
	private void createMilleageTable()
	{
		String createTableString="create table mileage";
		// The columns listed in checkMileageTableIntegrity, such as acceleration and brake, must
		// stay in this statement, or every start drops and rebuilds this table.
		createTableString+="(id varchar(20) primary key, name varchar(16), device_id varchar(20), begin_time datetime, end_time datetime, travel_len integer, travel_ma float, fc float, ecost float, avg_fc float, highest_speed integer, avg_speed integer, avg_temp integer, highest_temp integer, highest_acclt float, lowest_acclt float, avg_acclt float, idling_len integer, low_speed_len integer, high_speed_len integer, idling_fc float, low_speed_fc float, high_speed_fc float, idling_ecost float, low_speed_ecost float, high_speed_ecost float, highest_rpm integer, lowest_rpm integer, avg_rpm integer, highest_enload integer, lowest_enload integer, avg_enload integer, highest_encool_temp integer, avg_encool_temp integer, battery_vol float, flameout_len integer, remark varchar(45), gas_label varchar(9), fc_mark integer, acclt_mark integer, low_speed_travel_ma float, high_speed_travel_ma float, acceleration varchar(20),brake varchar(20),upload_flag integer);";
		executeNoQueryBusinessDb(createTableString);
	}

	private void createAccoutCacheTable(){
		// The key is the pair (cid, userid), so the same cid can appear once for each user.
		String createTableString="create table account_cache(cid varchar(12),userid varchar(12),cache_time datetime,data text,primary key(cid,userid));";
		executeNoQueryBusinessDb(createTableString);
	}

	private void createAccountCategoryTable(){
		// checkAccountCategoryTable queries this same table name, so the two strings must be
		// changed together. The key is (id, userid).
		String createTableString="create table acount_category(id varchar(12),userid varchar(12),name varchar2(60),lv varchar(1),prid varchar(12),type varchar(1),ext1name varchar(60),ext1unit varchar(15),ext1datatype varchar(1),primary key(id,userid));";
		executeNoQueryBusinessDb(createTableString);
	}

	private void createMaintainDataTable()
	{
		String createTableString="create table maintain_data";
		// checkMaintainDataTableIntegrity probes the sn column, so removing it here would make
		// each start drop and rebuild the table.
		createTableString+="(id varchar(20) primary key, lpno varchar(9), dma float, lm_ma float, init_ma float, init_time datetime, lutime datetime, maintegerain_flag integer, sn varchar(20), period_ma float, period_month integer, upload_flag integer);";
		executeNoQueryBusinessDb(createTableString);
	}
	
	/**
	 * Besides the table, seeds two rows whose val is the text 0, named by the name() of
	 * Vars.ConnectedCount and Vars.CurrentConnectSuccessTime, and tagged with the current user id
	 * from CommonData.
	 */
	private void createPublicVarsTable()
	{
		String createTableString="create table public_vars";
		createTableString+="(id varchar(20) primary key, name varchar(16), val varchar(20), user_id varchar(12));";
		executeNoQueryBusinessDb(createTableString);
		
		// The id is the current time in milliseconds since the epoch, a hyphen, then the text from
		// RandomUtil.getRandomHex(6), which keeps the two rows made in the same millisecond apart
		// when the random parts differ.
		String id=new Date().getTime()+"-"+RandomUtil.getRandomHex(6);
		// The three %s slots take the id, the variable name and the user id, in that order; the
		// value column is fixed to 0.
		String insert="insert into public_vars values('%s', '%s', '0', '%s');";
		String insertString=String.format(insert, id, Vars.ConnectedCount.name(), CommonData.getString(Vars.UserId.name()));
		executeNoQueryBusinessDb(insertString);
		
		id=new Date().getTime()+"-"+RandomUtil.getRandomHex(6);
		insertString=String.format(insert, id, Vars.CurrentConnectSuccessTime.name(),CommonData.getString(Vars.UserId.name()));
		executeNoQueryBusinessDb(insertString);
	}
	
	private void createTroubleGroupTable()
	{
		String createTableString="create table trouble_group";
		createTableString+="(id varchar(20) primary key, name varchar(32));";
		executeNoQueryBusinessDb(createTableString);
	}
	
	private void createRemindTable()
	{
		String createTableString="create table remind";
		createTableString+="(id varchar(20) primary key, device_id varchar(20), business varchar(20), flag integer, count integer, setting varchar(256), upload_flag integer);";
		executeNoQueryBusinessDb(createTableString);
	}
	
	private void createMaintainAlarmTable()
	{
		String createTableString="create table maintain_alarm";
		createTableString+="(id varchar(20) primary key, sn varchar(20), alarm_id integer, cond_class integer, cond_milleage float, cond_date varchar(8), upload_flag integer);";
		executeNoQueryBusinessDb(createTableString);
	}
	
	private void createTroubleReportTable()
	{
		String createTableString="create table trouble_report";
		createTableString+="(id varchar(20) primary key, sn varchar(20), trouble_code_list varchar(64), check_time datetime, upload_flag integer);";
		executeNoQueryBusinessDb(createTableString);
	}
	
	private void createMaintainTypeTable()
	{
		String createTableString="create table maintain_type";
		createTableString+="(id varchar(20) primary key, sn varchar(20), type integer);";
		executeNoQueryBusinessDb(createTableString);
	}
	
	private void createMaintainOfficialSetting()
	{
		String createTableString="create table maintain_official_setting";
		createTableString+="(id varchar(20) primary key, sn varchar(20), type integer, buy_date datetime, dma float);";
		executeNoQueryBusinessDb(createTableString);
	}
	
	private void createMaintainPeriod()
	{
		String createString = "create table maintain_period(id varchar(20) primary key, sn varchar(20), idx integer, mileage float, months integer, items varchar(64));";
		executeNoQueryBusinessDb(createString);
	}
	
	private void createMaintainItem()
	{
		String createString="create table maintain_item(id varchar(20) primary key, idx integer, name varchar(64), desc varchar(512));";
		executeNoQueryBusinessDb(createString);
	}
	
	private void createMaintainTemp()
	{
		String createString="create table maintain_temp(id varchar(20) primary key, sn varchar(20), new_ma float);";
		executeNoQueryBusinessDb(createString);
	}
	
	private void createBaiduPushCloud()
	{
		String createString="create table bd_push_cloud(id varchar(20) primary key, user_id varchar(12), bd_user_id varchar(20), bd_channel_id varchar(20));";
		executeNoQueryBusinessDb(createString);
	}
	
	private void createTask()
	{
		String createString="create table task(id varchar(20) primary key, user_id varchar(12), bsn_type varchar(20), bsn_id varchar(20), act varchar(10));";
		executeNoQueryBusinessDb(createString);
	}
	
	private void createUserEvents()
	{
		String createString="create table user_events(id varchar(20) primary key, event_id varchar(64), begin_time varchar(17), end_time varchar(17), msg varchar(256));";
		executeNoQueryBusinessDb(createString);
	}
	private void createMessage()
	{
		String createString="create table message(id varchar(20) primary key, user_id varchar(12), dt varchar(20), msg varchar(300));";
		executeNoQueryBusinessDb(createString);
	}
	
	private void createQueryViolationReport(){
		String createString="create table query_violation_report(id varchar(20) primary key, user_id varchar(12), vehicle_id varchar(20), interface_id varchar(20), begin_time varchar(15),  end_time varchar(15), status varchar(1));";
		// Sent through executeNoQuery, so it goes to DEFAULT_DB, the business database, like the
		// other tables here.
		executeNoQuery(createString);
	}
	
	/**
	 * A probe: rawQuery fails when the table or a named column is missing, executeQuery then
	 * returns null, and that null becomes false. The where clause only makes SQLite resolve the
	 * columns; the rows are never read and the cursor is closed at once.
	 */
	private boolean checkRawDataTableIntegrity(){
		boolean ret=true;
		Cursor cursor=executeQuery("select * from raw_data where pp_src = ''", REAL_DB);
		if(cursor==null)
			ret=false;
		else
			cursor.close();
		return ret;
	}
	
	private boolean checkObdDeviceTableIntegrity(){
		boolean ret=true;
		// Names owner_flag, producing_factory and btuuid so that an obd_device table missing any
		// of them fails the probe and is rebuilt.
		Cursor cursor=executeQuery("select * from obd_device where owner_flag = '' and producing_factory = '' and btuuid='';", BUSINESS_DB);
		if(cursor==null)
			ret=false;
		else
			cursor.close();
		return ret;
	}
	
	private boolean checkMileageTableIntegrity(){
		boolean ret=true;
		// Each column named here must exist in createMilleageTable's statement, since a miss drops
		// the whole mileage table.
		Cursor cursor=executeQuery("select * from mileage where idling_len = '' and flameout_len = '' and gas_label = '' and high_speed_travel_ma = '' and acceleration='' and brake='';", BUSINESS_DB);
		if(cursor==null)
			ret=false;
		else
			cursor.close();
		return ret;
	}
	
	private boolean checkMaintainDataTableIntegrity(){
		boolean ret=true;
		Cursor cursor=executeQuery("select * from maintain_data where sn = '';", BUSINESS_DB);
		if(cursor==null)
			ret=false;
		else
			cursor.close();
		return ret;
	}
	
	private boolean checkPublicVarsTableIntegrity(){
		boolean ret=true;
		Cursor cursor=executeQuery("select * from public_vars where user_id = '';", BUSINESS_DB);
		if(cursor==null)
			ret=false;
		else
			cursor.close();
		return ret;
	}
	
	private boolean checkTroubleGroupTableIntegrity(){
		boolean ret=true;
		Cursor cursor=executeQuery("select * from trouble_group;", BUSINESS_DB);
		if(cursor==null)
			ret=false;
		else
			cursor.close();
		return ret;
	}
	
	private boolean checkRemindTableIntegrity(){
		boolean ret=true;
		Cursor cursor=executeQuery("select * from remind;", BUSINESS_DB);
		if(cursor==null)
			ret=false;
		else
			cursor.close();
		return ret;
	}
	
	private boolean checkMaintainAlarmTableIntegrity(){
		boolean ret=true;
		Cursor cursor=executeQuery("select * from maintain_alarm;", BUSINESS_DB);
		if(cursor==null)
			ret=false;
		else
			cursor.close();
		return ret;
	}
	
	private boolean checkTroubleReportTableIntegrity(){
		boolean ret=true;
		Cursor cursor=executeQuery("select * from trouble_report;", BUSINESS_DB);
		if(cursor==null)
			ret=false;
		else
			cursor.close();
		return ret;
	}
	
	private boolean checkMaintainTypeTableIntegrity(){
		boolean ret=true;
		Cursor cursor=executeQuery("select * from maintain_type;", BUSINESS_DB);
		if(cursor==null)
			ret=false;
		else
			cursor.close();
		return ret;
	}
	
	private boolean checkMaintainOfficialSettingTableIntegrity(){
		boolean ret=true;
		Cursor cursor=executeQuery("select * from maintain_official_setting;", BUSINESS_DB);
		if(cursor==null)
			ret=false;
		else
			cursor.close();
		return ret;
	}
	
	private boolean checkMaintainPeriodTableIntegrity(){
		boolean ret=true;
		Cursor cursor=executeQuery("select * from maintain_period;", BUSINESS_DB);
		if(cursor==null)
			ret=false;
		else
			cursor.close();
		return ret;
	}
	
	private boolean checkMaintainItemTableIntegrity(){
		boolean ret=true;
		Cursor cursor=executeQuery("select * from maintain_item where name = '';", BUSINESS_DB);
		if(cursor==null)
			ret=false;
		else
			cursor.close();
		return ret;
	}
	
	private boolean checkMaintainTempTableIntegrity(){
		boolean ret=true;
		Cursor cursor=executeQuery("select * from maintain_temp;", BUSINESS_DB);
		if(cursor==null)
			ret=false;
		else
			cursor.close();
		return ret;
	}
	
	private boolean checkBaiduPushCloud(){
		boolean ret=true;
		Cursor cursor=executeQuery("select * from bd_push_cloud;", BUSINESS_DB);
		if(cursor==null)
			ret=false;
		else
			cursor.close();
		return ret;
	}
	
	private boolean checkTask(){
		boolean ret=true;
		Cursor cursor=executeQuery("select * from task;", BUSINESS_DB);
		if(cursor==null)
			ret=false;
		else
			cursor.close();
		return ret;
	}
	
	private boolean checkUserEvents(){
		boolean ret=true;
		Cursor cursor=executeQuery("select * from user_events;", BUSINESS_DB);
		if(cursor==null)
			ret=false;
		else
			cursor.close();
		return ret;
	}
	
	private boolean checkAccountCacheTable(){
		boolean ret=true;
		// The try turns any exception from the probe into false as well, the same outcome as a
		// null cursor.
		try{
			Cursor cursor=executeQuery("select cid from account_cache;", BUSINESS_DB);
			if(cursor==null)
				ret=false;
			else
				cursor.close();
		}catch(Exception e){
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	private boolean checkAccountCategoryTable(){
		boolean ret=true;
		try{
			Cursor cursor=executeQuery("select id from acount_category;", BUSINESS_DB);
			if(cursor==null)
				ret=false;
			else
				cursor.close();
		}catch(Exception e){
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	
	private boolean checkMessageTable(){
		boolean ret=true;
		try{
			// Names user_id so that a message table without it is dropped and recreated by the
			// constructor.
			Cursor cursor=executeQuery("select * from message where user_id = '';", BUSINESS_DB);
			if(cursor==null)
				ret=false;
			else
				cursor.close();
		}catch(Exception e){
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	private boolean checkQueryViolationReportTable(){
		boolean ret=true;
		try{
			Cursor cursor=executeQuery("select * from query_violation_report;", BUSINESS_DB);
			if(cursor==null)
				ret=false;
			else
				cursor.close();
		}catch(Exception e){
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Errors on close are logged, and the field is set to null either way, so later calls see no
	 * handle.
	 */
	private void closeRealDatabase()
	{
		try {
			if(realDatabase!=null)
				realDatabase.close();
		}catch (Exception e) {
			Log.e("error", e.getMessage());
		}
		realDatabase = null;
	}
	
	private void closeBusinessDatabase()
	{
		try {
			if(businessDatabase!=null)
				businessDatabase.close();
		}catch (Exception e) {
			Log.e("error", e.getMessage());
		}
		businessDatabase = null;
	}
	
	/**
	 * A call while this manager's flag for that database is already set does nothing and returns
	 * true, so nested begins collapse into one transaction. An unknown type also returns true
	 * without starting anything; failures, including a null type, are logged and return false.
	 */
	public boolean beginTransaction(String type)
	{
		boolean ret=true;
		try
		{
			if(type.equals(REAL_DB)){
				if(!isBeginRealTransaction.get()){
					realDatabase.beginTransaction();
					isBeginRealTransaction.set(true);
				}
			}else if(type.equals(BUSINESS_DB)){
				if(!isBeginBusinessTransaction.get()){
					businessDatabase.beginTransaction();
					isBeginBusinessTransaction.set(true);
				}
			}
		}catch(Exception e)
		{
			ret=false;
			Log.e("error","开启事务失败type="+type+" "+e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Calls through to the database only when this manager's flag for that type is clear;
	 * exceptions are logged, not rethrown, and nothing is returned.
	 */
	public void setTransactionSuccessful(String type){
		try{
			if(type.equals(REAL_DB)){
				if(!isBeginRealTransaction.get()){
					realDatabase.setTransactionSuccessful();
				}
			}else if(type.equals(BUSINESS_DB)){
				if(!isBeginBusinessTransaction.get()){
					businessDatabase.setTransactionSuccessful();
				}
			}
		}catch(Exception e){
			Log.e("error","setTransactionSuccessful type="+type+" "+e.getMessage());
		}
	}
	
	@Override
	public void close(){
		closeRealDatabase();
		closeBusinessDatabase();
	}
	
	/**
	 * Only ends a transaction this manager began. It clears the flag first, so a failure below
	 * still lets the next beginTransaction start fresh. It always marks the transaction successful
	 * before ending it, so ending commits. A null type throws here, since this method has no outer
	 * catch.
	 */
	public boolean endTransaction(String type)
	{
		boolean ret=true;
		if(type.equals(REAL_DB)){
			if(isBeginRealTransaction.get()){
				isBeginRealTransaction.set(false);
				try{
					realDatabase.setTransactionSuccessful();
				}catch(Exception e){
					ret=false;
					Log.e("error", "setTransactionSuccessful失败type="+type+" "+e.getMessage());
				}finally{
					try{
						realDatabase.endTransaction();
					}catch(Exception e){
						ret=false;
						Log.e("error", "endTransaction失败type="+type+" "+e.getMessage());
					}
				}
			}
		}else if(type.equals(BUSINESS_DB)){
			if(isBeginBusinessTransaction.get()){
				isBeginBusinessTransaction.set(false);
				try{
					businessDatabase.setTransactionSuccessful();
				}catch(Exception e){
					ret=false;
					Log.e("error", "setTransactionSuccessful失败type="+type+" "+e.getMessage());
				}finally{
					try{
						businessDatabase.endTransaction();
					}catch(Exception e){
						ret=false;
						Log.e("error", "endTransaction失败type="+type+" "+e.getMessage());
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Returns false without running anything when the type is neither REAL_DB nor BUSINESS_DB.
	 */
	public boolean executeNoQuery(String sqlStr,String type)
	{
		boolean ret=false;
		if(type.equals(REAL_DB))
			ret=executeNoQueryOnRealDb(sqlStr);
		else if(type.equals(BUSINESS_DB))
			ret=executeNoQueryBusinessDb(sqlStr);
		return ret;
	}
	
	private boolean executeNoQueryBusinessDb(String sqlStr)
	{
		boolean ret=true;
		try
		{
			// execSQL runs a single statement that returns no rows; errors, including a null
			// handle after close(), are logged with the SQL text and turned into false.
			businessDatabase.execSQL(sqlStr);
		}catch(Exception e)
		{
			Log.e("error","插入业务数据出错,sqlStr="+sqlStr+" "+e.getMessage());
			ret=false;
		}
		return ret;
	}
	
	private boolean executeNoQueryOnRealDb(String sqlStr)
	{
		boolean ret=true;
		try
		{
			realDatabase.execSQL(sqlStr);
		}catch(Exception e)
		{
			Log.e("error","插入实时数据出错,sqlStr="+sqlStr+" "+e.getMessage());
			ret=false;
		}
		return ret;
	}
	
	public boolean executeNoQuery(String sqlStr)
	{
		return executeNoQuery(sqlStr,DEFAULT_DB);
	}
	
	public Cursor executeQuery(String queryStr)
	{
		return executeQuery(queryStr, DEFAULT_DB);
	}
	
	/**
	 * Returns null when the type is unknown or the query throws, for example on a missing table or
	 * column, which is what the integrity probes rely on. A non-null cursor belongs to the caller,
	 * who must close it.
	 */
	public Cursor executeQuery(String queryStr,String type)
	{
		Cursor cursor=null;
		try
		{
			if(type.equals(REAL_DB))
				cursor=realDatabase.rawQuery(queryStr, null);
			else if(type.equals(BUSINESS_DB))
				cursor=businessDatabase.rawQuery(queryStr, null);
		}catch(Exception e)
		{
			Log.e("error", "执行查询出错queryStr:"+queryStr+" "+e.getMessage());
		}
		return cursor;
	}
	
	@Override
	public void finalize() throws Throwable{
	}
}
