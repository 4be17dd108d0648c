/*
 * Shows a read-only glossary screen whose title and list of term/definition pairs come from the
 * launching Intent. initView reads the CHILD_TYPE and CHILD_DESC extras, picks one of five
 * hard-coded term lists, and hands it to GlossaryAdapter for the ListView. Each list is a
 * SparseArray keyed 0, 1, 2 … in insertion order, so the adapter can treat a key as a list
 * position. The adapter builds each row view once per position and keeps it for its own lifetime,
 * so the fixed text is bound only when a row is first built.
 */
package com.zendeza.ccbad.about;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;

/**
 * Help-page activity listing terms and their explanations; the header, the selected state of the
 * about tab and the add button come from the inherited BaseGenActivity fields.
 */
public class GlossaryChildActivity extends BaseGenActivity {

	/** 背景说明的子页类型的参数 */
	public static final String CHILD_TYPE = "Child";
	/** 背景说明的子页内容的参数 */
	public static final String CHILD_DESC = "Desc";
	/** 背景说明的子页类型：油耗相关名词解释 */
	public static final String CHILD_FUEL = "Fuel";
	/** 背景说明的子页类型：加速相关名词解释 */
	public static final String CHILD_ACCLT = "Acclt";
	/** 背景说明的子页类型：维保信息界面 **/
	public static final String CHILD_MAINTAIN = "Maintain";
	/** 背景说明的子页类型：其他中一些名词解释 **/
	public static final String CHILD_OTHER = "Other";

	/**
	 * List that shows one row per glossary entry; it is bound once in initView and is not changed
	 * afterwards.
	 */
	private ListView lvNouns;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, so whatever the base class does during
		// its own onCreate sees this layout. initView runs last, after the base activity is set
		// up.
		this.setContentView(R.layout.activity_help_glossary_child);
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		// Marks the about tab as selected and hides the add button, since this page only displays
		// text.
		layoutAbout.setSelected(true);
		lnlyAdd.setVisibility(View.INVISIBLE);

		// The launching Intent must carry an extras Bundle; getExtras() returns null when there is
		// none, and this chained call would then throw.
		String childType = getIntent().getExtras().getString(CHILD_TYPE);
		String desc = getIntent().getExtras().getString(CHILD_DESC);
		SparseArray<Glossary> glossaryArray;
		// The constants are the receivers of equals, so a missing (null) or unknown type matches
		// no branch and falls through to the one-entry default list instead of throwing.
		if (CHILD_FUEL.equals(childType)) {
			glossaryArray = initFuelGlossary();
		} else if (CHILD_ACCLT.equals(childType)) {
			glossaryArray = initAccltGlossary();
		} else if (CHILD_MAINTAIN.equals(childType)) {
			glossaryArray = initMaintainGlossary();
		} else if (CHILD_OTHER.equals(childType)) {
			glossaryArray = initOtherGlossary();
		} else {
			glossaryArray = initDefaultGlossary();
		}
		// The screen title is the caller-supplied description, not a per-type constant, so two
		// launches with the same type can show different headers.
		tvTitle.setText(desc);
		// A new adapter is built from the chosen array; the array is not copied, and nothing
		// modifies it after this point.
		GlossaryAdapter glossaryAdapter = new GlossaryAdapter(glossaryArray);
		lvNouns = (ListView) findViewById(R.id.lvNous);
		lvNouns.setAdapter(glossaryAdapter);
	}

	/**
	 * Fallback list with a single entry at key 0, used for any type other than the four known
	 * ones.
	 */
	private SparseArray<Glossary> initDefaultGlossary() {
		// Key counter shared by every builder method: each put uses i++, so keys run 0..n-1 with
		// no gaps. GlossaryAdapter relies on this, because it counts rows with size() and looks
		// rows up with get(position).
		int i = 0;
		SparseArray<Glossary> glossaryArray = new SparseArray<Glossary>();
		Glossary glossary = new Glossary();
		glossary.Title = "行驶里程";
		glossary.Body = "一段时间（月、周、天）内所产生的里程的集合或总计";
		glossaryArray.put(i++, glossary);
		return glossaryArray;
	}

	/**
	 * Fuel-consumption terms: 24 entries, keys 0 to 23, shown in the order they are put.
	 */
	private SparseArray<Glossary> initFuelGlossary() {
		int i = 0;
		SparseArray<Glossary> glossaryArray = new SparseArray<Glossary>();
		Glossary glossary = new Glossary();
		glossary.Title = "油耗指数";
		glossary.Body = "当前（月、周、天）耗油量与以往耗油量的相比值。";
		glossaryArray.put(i++, glossary);
		// A fresh Glossary is created before each entry. Reusing the previous object would store
		// the same instance under several keys, and every row would then show the last title and
		// body written.
		glossary = new Glossary();
		glossary.Title = "百公里油耗";
		glossary.Body = "预测汽车在道路上行驶每百公里的平均燃料总量。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "小时油耗";
		glossary.Body = "预测汽车在道路行驶每小时平均燃料的总量。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "行驶里程";
		glossary.Body = "记录汽车在一个时间段内（月、周、天）所行驶的总公里数。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "行驶时间";
		glossary.Body = "记录汽车在一个时间段内（月、周、天）行驶所用的总时间。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "怠速";
		glossary.Body = "怠速状态是指发动机空转时一种工作状况，通常指汽车启动后速度为0，且转速恒定时的状态。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "熄火";
		glossary.Body = "指汽车关闭发动机的状态。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "高速";
		// The 15 km/h boundary given here and in the next entry must stay consistent: above 15
		// counts as high speed, and from above 0 up to and including 15 counts as low speed.
		glossary.Body = "当汽车的速度大于15km/h时，称为高速。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "低速";
		glossary.Body = "汽车速度大于0且少于等于15km/h为低速。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "里程时间";
		glossary.Body = "记录汽车从点火到熄火间所行驶用的总时间。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "熄火时间";
		glossary.Body = "汽车处于熄火状态下的总时间。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "怠速时间";
		glossary.Body = "汽车处于怠速状态下的总时间。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "低速时间";
		glossary.Body = "汽车处于低速状态下的行驶时间。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "高速时间";
		glossary.Body = "汽车处于高速状态下的行驶时间。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "耗油总量";
		glossary.Body = "汽车在行驶过程中所消耗的燃料总数。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "怠速油耗";
		glossary.Body = "指汽车处于怠速状态时所消耗的汽油总量。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "低速油耗";
		glossary.Body = "指汽车处于低速状态时所消耗的汽油总量。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "高速油耗";
		glossary.Body = "指汽车处于高速状态时所消耗的汽油总量。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "里程油费";
		glossary.Body = "汽车从点火启动到熄火间所用的燃料总量费用。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "怠速油费";
		glossary.Body = "指汽车处于怠速状态时所消耗的燃料总量费用。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "低速油费";
		glossary.Body = "指汽车处于低速状态时所消耗的燃料总量费用。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "高速油费";
		glossary.Body = "指汽车处于高速状态时所消耗的燃料总量费用。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "平均时速";
		glossary.Body = "汽车在道路上行驶一段里程的速度平均值。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "最高时速";
		glossary.Body = "汽车在道路上行驶一段里程中出现的最高速度。";
		glossaryArray.put(i++, glossary);
		return glossaryArray;
	}

	/**
	 * Acceleration and engine terms: 11 entries, keys 0 to 10.
	 */
	private SparseArray<Glossary> initAccltGlossary() {
		int i = 0;
		SparseArray<Glossary> glossaryArray = new SparseArray<Glossary>();
		Glossary glossary = new Glossary();
		glossary.Title = "行驶里程";
		glossary.Body = "一段时间（月、周、天）内所产生的里程的集合或总计。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "本日最快";
		glossary.Body = "你的爱车在当天的里程中出现的最快加速度时间。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "性能指数";
		glossary.Body = "当前（月、周、天）加速性能与以的加速性能相比值。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "本日最慢";
		glossary.Body = "你的爱车在今天的里程中开出的最慢加速度时间。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "最高转速";
		glossary.Body = "一段里程中发动机的最高转速。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "最低转速";
		glossary.Body = "一段里程中发动机的最低转速。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "电瓶电压";
		glossary.Body = "汽车的电池电压。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "发动机负荷";
		glossary.Body = "在某一时刻，汽车使用了发动机总功率的比例。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "最高负荷";
		glossary.Body = "发动机使用功率的最高值。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "平均负荷";
		glossary.Body = "发动机使用功率的平均值。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "最低负荷";
		glossary.Body = "发动机使用功率的最低值。";
		glossaryArray.put(i++, glossary);
		return glossaryArray;
	}

	/**
	 * Maintenance terms: 23 entries, keys 0 to 22. The first entry repeats the mileage definition
	 * used by the acceleration list.
	 */
	private SparseArray<Glossary> initMaintainGlossary() {
		int i = 0;
		SparseArray<Glossary> glossaryArray = new SparseArray<Glossary>();
		Glossary glossary = new Glossary();
		glossary.Title = "行驶里程";
		glossary.Body = "一段时间（月、周、天）内所产生的里程的集合或总计。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "上次保养里程";
		glossary.Body = "车辆最近保养后的总里程数。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "保养里程间隔";
		glossary.Body = "两次保养之间所相隔的里程数。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "保养周期";
		glossary.Body = "两次保养之间所相隔的时间数。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "空气滤清器";
		glossary.Body = "空气滤清器的作用是过滤空气中的沙尘颗粒，保证进入发动机空气的洁净度。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "空调滤清器";
		glossary.Body = "空调滤清器的作用是防止空气中的灰尘、花粉、细菌、工业废气等进入空调系统，保证车内空气质量。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "火花塞";
		glossary.Body = "火花塞的作用是点燃汽油混合气，使发动机运转的重要部件。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "制动液";
		glossary.Body = "制动液是用来传递刹车制动力的媒介，是车辆制动系统中必不可少的一部分。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "刹车片";
		glossary.Body = "刹车片是产生刹车制动力的部件之一，通过被挤压与刹车盘产生摩擦力达到刹车目的。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "喷油嘴";
		glossary.Body = "喷油嘴的作用是喷射出汽油油雾，以求最合理的利用燃料，做到节约、环保。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "进气门";
		glossary.Body = "进气门是用于让汽油混合气进入到发动机汽缸内进行燃烧的重要部件。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "节气门";
		glossary.Body = "节气门俗称油门，是控制进入发动机空气量的一个装置。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "机油";
		glossary.Body = "机油，即发动机润滑油，也称未车辆的“血液”。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "油路";
		glossary.Body = "汽车油路也称为车燃油系统。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "机油滤清器";
		glossary.Body = "机油滤清器是润滑系统中的重要部件，它可以去除机油中的灰尘、金属颗粒、碳沉淀物和煤烟颗粒等杂质，延长机油使用寿命，保护发动机。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "燃油滤清器";
		glossary.Body = "燃油滤清器是燃油系统的重要部件，它是去除发动机燃油气系统中的有害颗粒和水分，保护燃油系统中的其他重要部件。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "转向助力液";
		glossary.Body = "转向助力液是用来传递方向盘转动力的媒介，是车辆变向系统中必不可少的一部分，它可以帮助驾驶员更省力的控制车辆转向。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "发动机冷却液";
		glossary.Body = "主要功能是为了冷却发动机部件，防止冷却系统部件生锈，防止发动机过热。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "变速箱油";
		glossary.Body = "变速箱油是保持变速箱清洁的油类用品，起到润滑延长传动装置寿命的作用。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "前制动器";
		glossary.Body = "前制动器是汽车前左右车轮的刹车装置，通常分为鼓式和盘式两种。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "后制动器";
		glossary.Body = "后制动器是汽车前左右车轮的刹车装置，通常分为鼓式和盘式两种。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "差速器油";
		glossary.Body = "差速器油是保持差速器动作流畅的用品，有冷却和润滑的作用，延长差速器和其它零部件寿命。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "发动机正时套件";
		glossary.Body = "发动机正时套件是发动机配气系统的重要组成部分，是由正时皮带、涨紧轮、涨紧器、水泵等附件组成，确保汽车发动机进、排气时间的准确性。";
		glossaryArray.put(i++, glossary);
		return glossaryArray;
	}

	/**
	 * Miscellaneous OBD-style readings: 7 entries, keys 0 to 6.
	 */
	private SparseArray<Glossary> initOtherGlossary() {
		int i = 0;
		SparseArray<Glossary> glossaryArray = new SparseArray<Glossary>();
		Glossary glossary = new Glossary();
		glossary.Title = "点火提前角";
		glossary.Body = "从点火时刻起到活塞到达压缩上止点，这段时间内曲轴转过的角度称为点火提前角。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "瞬时油耗（L/100km）";
		glossary.Body = "在某一时刻，汽车在按当前各种技术参数不变动下，行驶100公里所消耗的燃油量。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "瞬时油耗（L/H）";
		glossary.Body = "汽车行驶某一瞬间的一小时的燃料使用值。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "冷却液温度";
		glossary.Body = "用于冷却发动机的液体温度。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "进气歧管压力";
		glossary.Body = "汽车发动机在运作过程中吸入的空气，对进气歧管产生的压力大小。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "长期燃油修正";
		glossary.Body = "可以反映燃油偏差的长期修正值，0%为理想值，当出现负值表示混合气体过浓，出现正值，则表示混合气体过稀。";
		glossaryArray.put(i++, glossary);
		glossary = new Glossary();
		glossary.Title = "空气流量";
		glossary.Body = "单位时间内的混合油气的质量。";
		glossaryArray.put(i++, glossary);

		return glossaryArray;
	}

	/**
	 * Plain holder for one glossary row. Both fields start as empty strings, so a field that is
	 * never assigned shows as blank text rather than null.
	 */
	class Glossary {
		public String Title = "";
		public String Body = "";
	}

	/**
	 * Adapter over a position-keyed SparseArray of entries. It ignores convertView and keeps its
	 * own per-position cache of row views.
	 */
	class GlossaryAdapter extends BaseAdapter {
		/**
		 * Entries keyed by list position; may be null, in which case the list is empty.
		 */
		private final SparseArray<Glossary> dataArray;
		/**
		 * Row views already built, keyed by position. This cache grows to at most getCount() views
		 * and is never cleared while the adapter lives.
		 */
		private final SparseArray<View> viewArray;

		public GlossaryAdapter(SparseArray<Glossary> data) {
			this.dataArray = data;
			this.viewArray = new SparseArray<View>();
		}

		@Override
		public int getCount() {
			// size() matches the highest position plus one only because the builders insert keys
			// 0..n-1 without gaps. For example, the fuel list gives size 24 for positions 0 to 23.
			return dataArray != null ? dataArray.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// SparseArray.get returns null for a key that is not present, so an out-of-range
			// position yields null rather than throwing.
			return dataArray != null ? dataArray.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The position itself serves as the row id, which is stable here because the data
			// never changes after construction.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// A missing cache entry means this position has never been shown, so the row is
			// inflated and bound now.
			if (viewArray.get(position) == null) {
				// The inflater comes from the enclosing activity, which is why the adapter is an
				// inner (non-static) class.
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.activity_help_glossary_child_item, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
				viewHolder.tvBody = (TextView) view.findViewById(R.id.tvBody);
				// Text is set only here, at creation time. This works because each position's
				// entry is fixed, so a cached view never needs rebinding.
				if (dataArray != null && dataArray.get(position) != null) {
					viewHolder.tvTitle.setText(dataArray.get(position).Title);
					viewHolder.tvBody.setText(dataArray.get(position).Body);
				}
				// The holder is attached to the row as its tag, keeping the row's two text views
				// reachable through the view.
				view.setTag(viewHolder);
				// The view is cached under its position, so later calls for this position take the
				// else branch.
				viewArray.put(position, view);
			} else {
				// Cached path: no inflation and no rebinding. Any change to dataArray after a row
				// was first shown would not appear in that row.
				view = viewArray.get(position);
			}
			return view;
		}
	}

	/**
	 * Keeps the two text views of one row together; it is stored as the row view's tag.
	 */
	class ViewHolder {
		TextView tvTitle;
		TextView tvBody;
	}
}
