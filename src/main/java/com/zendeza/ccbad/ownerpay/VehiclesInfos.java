/*
 * Holds one vehicle's details as public strings and maps its coded fields to display labels. Every
 * field starts non-null, mostly as "", and each describe method compares its field with known
 * codes in turn, returning "" when nothing matches. The Vt fields are matched against enum
 * constant names, while the other codes are fixed strings.
 */
package com.zendeza.ccbad.ownerpay;

import com.zendeza.ccbad.BaseSerializer;
import com.zendeza.ccbad.ownerpay.vt.VtVehicleMainType;
import com.zendeza.ccbad.ownerpay.vt.VtVehicleSubType;

public class VehiclesInfos extends BaseSerializer {

    public String VehicleInfoId = "";
    public String VehicleType = "";

    public String BuyCarDate = "190001";
    public String EngineNo = "";
    public String FrameNo = "";
    public String LicensePlateColor = "";
    public String LicensePlateNo = "";
    public String NeedAnnualAuditRemind = "";
    public String NeedTpRemind = "";
    public String Tonnage = "";
    public String VehicleOwnName = "";
    public String Emission = "";

    public String Purpose = "";
    public String VtVehicleType = "";
    public String VtSubVehicleType = "";
    public String AtVehicleType = "";
    public String Brand = "";
    public String Cls = "";
    public String Model = "";
    public String RegistDate = "";

    /**
     * The only two Purpose codes that getPurpose recognises.
     */
    public static final String PURPOSE = "Z";
    public static final String UN_PURPOSE = "A";

    /**
     * The stored value must be the exact constant name: "CYC" matches while "cyc" gives "".
     */
    public String getVtVehicleMainTypeDesc() {
        if (VtVehicleType.equals(VtVehicleMainType.CYC.name())) {
            return "小型客车";
        } else if(VtVehicleType.equals(VtVehicleMainType.SYC.name())) {
            return "商用车";
        }
        return "";
    }

    /**
     * Same matching as the main type, across three sub type constants.
     */
    public String getVtVehicleSubTypeDesc() {
        if (VtSubVehicleType.equals(VtVehicleSubType.HCAR.name())) {
            return "货车";
        } else if(VtSubVehicleType.equals(VtVehicleSubType.LCAR.name())) {
            return "大型客车";
        }else if(VtSubVehicleType.equals(VtVehicleSubType.MCAR.name())) {
            return "中型客车";
        }
        return "";
    }

    /**
     * The constant is the receiver of equals, so a null Purpose yields "" here, unlike the other
     * methods, which call equals on their field.
     */
    public String getPurpose(){
        if(UN_PURPOSE.equals(Purpose)){
            return "非营运车辆";
        }else if(PURPOSE.equals(Purpose)){
            return "营运车辆";
        }else {
            return "";
        }
    }


    /**
     * Codes are two-digit strings compared exactly; gaps such as "03" or "10" fall through to "".
     */
    public String getTpVehicleTypeDesc() {
		if(VehicleType.equals("01")) {
			return "大型汽车";
		}else if(VehicleType.equals("02")) {
			return "小型汽车";
		}else if(VehicleType.equals("05")) {
			return "境外车";
		}else if(VehicleType.equals("06")) {	
			return "外籍车牌";
		}else if(VehicleType.equals("07")) {	
			return "摩托";
		}else if(VehicleType.equals("08")) {	
			return "境外摩托车";
		}else if(VehicleType.equals("09")) {	
			return "外籍摩托车";
		}else if(VehicleType.equals("15")) {	
			return "挂车";
		}else if(VehicleType.equals("16")) {	
			return "香港出入境车";
		}else if(VehicleType.equals("17")) {	
			return "澳门出入境车";
		}
		return "";
	}
	
	/**
	 * Covers codes "02" to "05". getAtVehicleTypeDescDetail uses the same codes, so both methods
	 * return "" for the same inputs.
	 */
	public String getAtVehicleTypeDesc() {
		if(AtVehicleType.equals("02")) {
			return "二类车";
		}else if(AtVehicleType.equals("03")) {
			return "三类车";
		}else if(AtVehicleType.equals("04")) {
			return "四类车";
		}else if(AtVehicleType.equals("05")) {
			return "五类车";
		}
		return "";
	}
	
	public String getAtVehicleTypeDescDetail() {
		if(AtVehicleType.equals("02")) {
			return "20座以下(含20座)客车、2吨以下(含2吨)货车、机动三轮车、简易机动车、出租汽车(的士)。";
		}else if(AtVehicleType.equals("03")) {
			return "21座(含21座)至50座(含50座)客车、2吨至5吨(含5吨)货车。";
		}else if(AtVehicleType.equals("04")) {
			return "51座以上(含51座)客车、5吨至15吨(含15吨)货车。";
		}else if(AtVehicleType.equals("05")) {
			return "15吨以上货车和各种集装箱车。";
		}
		return "";
	}


	/**
	 * Seven exact codes; any other value, including a lowercase one, returns "".
	 */
	public String getEmissionDesc() {
		if(Emission.equals("L0010")) {
			return "1.0升（含）以下";
		}else if(Emission.equals("L1016")) {
			return "1.0升以上至1.6升（含）";
		}else if(Emission.equals("L1620")) {
			return "1.6升以上至2.0升（含）";
		}else if(Emission.equals("L2025")) {
			return "2.0升以上至2.5升（含）";
		}else if(Emission.equals("L2530")) {
			return "2.5升以上至3.0升（含）";
		}else if(Emission.equals("L3040")) {
			return "3.0升以上至4.0升（含）";
		}else if(Emission.equals("L4000")) {
			return "4.0升以上";
		}
		return "";
	}

}
