/*
 * Defines the string names of analytics events, one constant per user action, grouped by screen:
 * "test_" for the diagnosis screens, "agency_" for the mall section, then "my_" and "about_". In
 * each group the first constant marks entering the screen and the others mark actions inside it. A
 * value is usually the constant name in lower case, but a few keep capital letters, so anything
 * matching these names must compare them exactly as written.
 */
package com.zendeza.ccbad.diag.analytics;

public class EventId {
	/**
	 * 诊断界面
	 */
	public static final String TEST_INTOTEST  = "test_intotest";							// 点击“诊断”进入诊断界面

	/**
	 * In the test_ groups, each sub-event value is the entry value plus a suffix, as "test_fault"
	 * becomes "test_fault_checkfault".
	 */
	public static final String TEST_FAULT = "test_fault";									// 点击“故障”进入故障界面
	public static final String TEST_FAULT_CHECKFAULT = "test_fault_checkfault";				// 进入故障页面检测故障
	
	/**
	 * Fuel screen events; the statistics sub-events add a third segment after
	 * "test_oil_statistics" for the period (day, week, month), a previous or next step, or a
	 * chosen period.
	 */
	public static final String TEST_OIL = "test_oil";										// 点击“油耗”进入油耗界面
	public static final String TEST_OIL_DAYWEEKMONTH = "test_oil_dayweekmonth";				// 点击“天周月”
	public static final String TEST_OIL_REMIND = "test_oil_remind";							// 点击“提醒”
	public static final String TEST_OIL_CONFIRM = "test_oil_confirm";						// 点击“确定”
	/**
	 * The value ends in a capital X, so it is not simply the lowercased constant name
	 * "test_oil_slidex".
	 */
	public static final String TEST_OIL_SLIDEX = "test_oil_slideX";							// X方向滑动油耗折线图
	public static final String TEST_OIL_STATISTICS = "test_oil_statistics";					// 点击“统计”
	public static final String TEST_OIL_STATISTICS_DAY = "test_oil_statistics_day";			// 统计：天
	public static final String TEST_OIL_STATISTICS_WEEK = "test_oil_statistics_week";		// 统计：周
	public static final String TEST_OIL_STATISTICS_MONTH = "test_oil_statistics_month";		// 统计：月
	public static final String TEST_OIL_STATISTICS_LASTDAY = "test_oil_statistics_lastday";		// 统计：上一天
	public static final String TEST_OIL_STATISTICS_NEXTDAY = "test_oil_statistics_nextday";		// 统计：下一天
	public static final String TEST_OIL_STATISTICS_LASTWEEK = "test_oil_statistics_lastweek";	// 统计：上一周
	public static final String TEST_OIL_STATISTICS_NEXTWEEK = "test_oil_statistics_nextweek";	// 统计：下一周
	public static final String TEST_OIL_STATISTICS_LASTMONTH = "test_oil_statistics_lastmonth";	// 统计：上一月
	public static final String TEST_OIL_STATISTICS_NEXTMONTH = "test_oil_statistics_nextmonth";	// 统计：下一月
	public static final String TEST_OIL_STATISTICS_CHOSEWEEK = "test_oil_statistics_choseweek";	// 统计：点击某周
	public static final String TEST_OIL_STATISTICS_CHOSEDAY = "test_oil_statistics_choseday";	// 统计：点击某天
	public static final String TEST_OIL_STATISTICS_CHOSEMONTH = "test_oil_statistics_chosemonth";// 统计：点击某月
	public static final String TEST_OIL_STATISTICS_MILEAGENAME = "test_oil_statistics_mileagename";	// 里程名称改名进入编辑
	public static final String TEST_OIL_STATISTICS_MILEAGENAMESUCCED = "test_oil_statistics_mileagenamesucced";// 里程名称改名失败或成功
	/**
	 * The value has a capital M in "Mileagedetail", unlike the other statistics values.
	 */
	public static final String TEST_OIL_STATISTICS_MILEAGEDETAIL = "test_oil_statistics_Mileagedetail";	// 里程名称详情
	public static final String TEST_OIL_CLICKPILLLAR = "test_oil_clickpilllar";				// 点击柱状

	/**
	 * Every value in this group starts with "test_Performance" with a capital P, and the detail
	 * events add a "_detail_" segment after it.
	 */
	public static final String TEST_PERFORMANCE = "test_Performance";								// 点击“性能”进入性能界面
	public static final String TEST_PERFORMANCE_DAYWEEKMONTH = "test_Performance_dayweekmonth";		// 点击“天周月”
	public static final String TEST_PERFORMANCE_SLIDEX = "test_Performance_slideX";					// X方向滑动性能折线图
	public static final String TEST_PERFORMANCE_INTODETAIL = "test_Performance_intodetail";			// 点击“详情”进入详情
	public static final String TEST_PERFORMANCE_DETAIL_LASTDAY = "test_Performance_detail_lastday";	// 详情内“上一天”
	public static final String TEST_PERFORMANCE_DETAIL_NEXTDAY = "test_Performance_detail_nextday";	// 详情内”下一天“
	public static final String TEST_PERFORMANCE_DETAIL_CHOSEDAY = "test_Performance_detail_choseday";// 详情内“某一天”
	public static final String TEST_PERFORMANCE_DETAIL_CLICKDETAIL = "test_Performance_detail_clickdetail";// 点击详情

	public static final String TEST_INSTRUMENT = "test_instrument";							// 点击“仪表”进入仪表界面
	public static final String TEST_INSTRUMENT_ADD = "test_instrument_add";					// 点击“增加一个仪表”
	public static final String TEST_INSTRUMENT_ADDSUCCED = "test_instrument_addsucced";		// 点击成功增加了一个仪表
	
	/**
	 * Maintenance events name the mode in the value, "_offical_" or "_personal_", while the remind
	 * and confirm events carry no mode segment.
	 */
	public static final String TEST_UPKEEP = "test_upkeep";									// 点击“保养”进入保养界面
	public static final String TEST_UPKEEP_OFFICAL_CHANGETOPERSONAL = "test_upkeep_offical_changetopersonal";// 官方保养点击切换到个性保养
	public static final String TEST_UPKEEP_OFFICAL_OFFICALSET = "test_upkeep_offical_officalset";	// 官方保养中的官方设置点击次数
	public static final String TEST_UPKEEP_OFFICAL_OFFICALBOOK = "test_upkeep_offical_officalbook";	// 官方保养中手册填写点击次数
	public static final String TEST_UPKEEP_PERSONAL_CLICKRESET = "test_upkeep_personal_clickreset";		// 个性保养中的点击重置次数
	public static final String TEST_UPKEEP_PERSONAL_OILCOMPARE = "test_upkeep_personal_oilcompare";		// 个性保养中的油耗对比点击次数
	public static final String TEST_UPKEEP_PERSONAL_PERFORMANCECOMPARE = "test_upkeep_personal_performancecompare";// 个性保养中的性能对比点击次数
	public static final String TEST_UPKEEP_PERSONAL_CLICKMAINTENACE = "test_upkeep_personal_clickmaintenace";	// 个性保养中的保养点击次数
	public static final String TEST_UPKEEP_REMIND = "test_upkeep_remind";					// 保养“提醒”点击次数
	public static final String TEST_UPKEEP_CONFIRM = "test_upkeep_confirm";					// 保养“确定”点击次数
	public static final String TEST_UPKEEP_PERSONAL_INTODEFINED = "test_upkeep_personal_intodefined";	// 点击个性保养一行
	public static final String TEST_UPKEEP_PERSONAL_DEFINDEDNAME = "test_upkeep_personal_defindedname";	// 个性保养修改名称
	public static final String TEST_UPKEEP_PERSONAL_SUCCEDTORESETDATA = "test_upkeep_personal_succedtoresetdata";// 成功重置数据
	public static final String TEST_UPKEEP_PERSONAL_FAILTORESETDATA = "test_upkeep_personal_failtoresetdata";// 失败重置数据

	/**
	 * One event per system entry, numbered one to five; SYSTEM1 is declared last, which does not
	 * affect any value.
	 */
	public static final String TEST_SYSTEMDATA = "test_systemdata";							// 点击“系统”进入系统界面
	public static final String TEST_SYSTEMDATA_SYSTEM2 = "test_systemdata_system2";			// 系统中系统二的点击次数
	public static final String TEST_SYSTEMDATA_SYSTEM3 = "test_systemdata_system3";			// 系统中系统三的点击次数
	public static final String TEST_SYSTEMDATA_SYSTEM4 = "test_systemdata_system4";			// 系统中系统四的点击次数
	public static final String TEST_SYSTEMDATA_SYSTEM5 = "test_systemdata_system5";			// 系统中系统五的点击次数
	public static final String TEST_SYSTEMDATA_SYSTEM1 = "test_systemdata_system1";			// 系统中系统一的点击次数
	/**
	 * CC盒商城
	 */
	public static final String AGENCY_INTOAGENCY = "agency_intoagency";						// 点击“CC盒商城”进入CC盒商城界面
	
	/**
	 * The year, break and carboat groups use the same four suffixes after "agency_<group>_"
	 * (ordernumber, ordernumbersucced, succespaynumber, inquirynumber), while their entry values
	 * take the form "agency_into<group>".
	 */
	public static final String AGENCY_INTOYEAR = "agency_intoyear";							// 点击“年检”进入年检界面
	public static final String AGENCY_YEAR_ORDERNUMBER = "agency_year_ordernumber";			// 点击“订单”进入订单界面
	public static final String AGENCY_YEAR_ORDERNUMBERSUCCED = "agency_year_ordernumbersucced";// 订单填写成功或错误
	public static final String AGENCY_YEAR_SUCCESPAYNUMBER = "agency_year_succespaynumber";	// 点击“立即支付”进入支付成功失败
	public static final String AGENCY_YEAR_INQUIRYNUMBER = "agency_year_inquirynumber";		// 点击“查询”
	
	public static final String AGENCY_INTOBREAK = "agency_intobreak";						// 点击“违章”进入违章界面
	public static final String AGENCY_BREAK_ORDERNUMBER = "agency_break_ordernumber";		// 点击“订单”进入订单界面
	public static final String AGENCY_BREAK_ORDERNUMBERSUCCED = "agency_break_ordernumbersucced";// 订单填写成功或错误
	public static final String AGENCY_BREAK_SUCCESPAYNUMBER = "agency_break_succespaynumber";// 点击“立即支付”进入支付成功失败
	public static final String AGENCY_BREAK_INQUIRYNUMBER = "agency_break_inquirynumber";	// 点击“查询”
	/**
	 * Only the break group has add events beyond the shared suffixes.
	 */
	public static final String AGENCY_BREAK_ADD = "agency_break_add";						// 点击“增加“
	public static final String AGENCY_BREAK_SUCCEDTOADD = "agency_break_succedtoadd";		// 添加成功
	
	public static final String AGENCY_INTOCARBOAT = "agency_intocarboat";					// 点击“车船税”进入车船税界面
	public static final String AGENCY_CARBOAT_ORDERNUMBER = "agency_carboat_ordernumber";	// 点击“订单”进入订单界面
	public static final String AGENCY_CARBOAT_ORDERNUMBERSUCCED = "agency_carboat_ordernumbersucced";// 订单填写成功或错误
	public static final String AGENCY_CARBOAT_SUCCESPAYNUMBER = "agency_carboat_succespaynumber";// 点击“立即支付”进入支付成功失败
	public static final String AGENCY_CARBOAT_INQUIRYNUMBER = "agency_carboat_inquirynumber";// 点击“查询”
	
	/**
	 * 我的
	 */
	public static final String MY_INTOMY = "my_intomy";
	/**
	 * Each value here is the constant name in lower case under the "my_" prefix, the same prefix
	 * as the MY_INTOMY entry event.
	 */
	public static final String MY_ORDER = "my_order";
	public static final String MY_PAY = "my_pay";
	public static final String MY_CASH = "my_cash";
	public static final String MY_SETCOUNT = "my_setcount";
	/**
	 * 关于帮助
	 */
	public static final String ABOUT_INTOABOUT = "about_intoabout";							//点击“关于”进入关于页面
	/**
	 * The help events share the "about_" prefix with ABOUT_INTOABOUT, and the help sub-events
	 * extend "about_help" with a suffix.
	 */
	public static final String ABOUT_INTOHELP = "about_intohelp";
	public static final String ABOUT_HELP_FIRST = "about_help_first";
	public static final String ABOUT_HELP_EXPLAIN = "about_help_explain";
}
