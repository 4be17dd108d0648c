/*
 * Static helpers for joining and splitting delimited text, lenient number parsing, decimal
 * formatting, and regular-expression checks on user input such as amounts, ID card numbers and
 * names. The parsing helpers swallow failures and return a fixed fallback (0, 1.0 or the input
 * unchanged) instead of throwing. Many validators accept the empty string because their patterns
 * use * or {0,n} quantifiers.
 */
package com.zendeza.ccbad.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.zendeza.ccbad.CcbApplication;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * Built with the default locale, so the decimal separator follows the device locale. They
     * round half-even, so formatDouble0Decimal(2.5) gives "2".
     */
    private static DecimalFormat DOUBLE_FORMAT_2DECIMAL = new DecimalFormat("0.00");// 转换double为保留小数点后两位有效数字
	private static DecimalFormat DOUBLE_FORMAT_1DECIMAL = new DecimalFormat("0.0");// 转换double为保留小数点后一位有效数字
    private static DecimalFormat DOUBLE_FORMAT_0DECIMAL = new DecimalFormat("0");// 转换double为不保留小数

    /**
     * 构建类似于id,id的字符串
     * 
     * @param items
     * @return
     */
    public static String buildInfoString(String delimiter, Object... items) {
        StringBuffer buff = new StringBuffer();
        boolean firstItem = true;
        for (Object item : items) {
            if (firstItem) {
                firstItem = false;
            } else {
                buff.append(delimiter);
            }
            // Null items are written as empty text, so (",", "a", null, "b") gives "a,,b".
            if (item == null) {
                buff.append("");
            } else { 
                buff.append(item.toString());
            }
        }
        return buff.toString();
    }
    
    public static String[] split(String src, String delimiter) {
		// A null or blank source or delimiter returns a one-element array holding src unchanged,
		// which may be null.
		if (src == null || delimiter == null || src.trim().equals("") || delimiter.trim().equals("")) {
			return new String[] {src};
		}
		
		ArrayList<String> list = new ArrayList<String>();
		int index0 = 0;
		int lengthOfDelimiter = delimiter.length();
		for (; index0 < src.length();) {
			int indexOfDelimiter = src.indexOf(delimiter, index0);
			if (indexOfDelimiter < 0) {
				String str = src.substring(index0);
				list.add(str);
				break;
			}
			String str = src.substring(index0, indexOfDelimiter);
			list.add(str);
			// Skips the whole delimiter, so multi-character delimiters work, and adjacent
			// delimiters produce empty pieces: "a,,b" gives "a", "", "b".
			index0 = indexOfDelimiter + lengthOfDelimiter;
		}
		// 以分隔符结尾时补一个空串
		if (index0 == src.length()) {
			list.add("");
		}
		String[] result = new String[list.size()];
		list.toArray(result);
		return result;
	}
    
    public static String buildInfoString(String delimiter, String[] datas) {
        if (datas == null || datas.length <= 0) {
            return "";
        }
        
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < datas.length; i++ ) {
            // Unlike the varargs overload, a null element is appended as the text null.
            sb.append(datas[i]);
            if (i < datas.length - 1) {
                sb.append(delimiter);
            }
        }
        return sb.toString();
    } 
    
    public static String buildInfoString(String delimiter, int[] datas) {
        if (datas == null || datas.length <= 0) {
            return "";
        }
        
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < datas.length; i++ ) {
            sb.append(datas[i]);
            if (i < datas.length - 1) {
                sb.append(delimiter);
            }
        }
        return sb.toString();
    } 
    
    public static long toLong(String src) {
        long dest = 0;
        try {
        	// Returns 0 for null, blank, non-numeric or out-of-range input. Surrounding spaces are
        	// trimmed, so " 42 " gives 42.
        	if(src != null && !src.trim().equals("")) {
        		dest = Long.parseLong(src.trim());
        	}
        } catch (Exception e) {
			// 解析失败时返回0
        }
        return dest;
    }

    public static int toInt(String src) {
        int dest = 0;
        try {
        	if(src != null && !src.trim().equals("")) {
        		dest = Integer.parseInt(src.trim());
        	}
        } catch (Exception e) {
			// 解析失败时返回0
        }
        return dest;
    }

    /**
     * 是否为数字
     * 
     * @param str
     * @return
     */
    public static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }

        // The pattern also matches the empty string, so "" counts as numeric.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }
     
    public static String replaceBlank(String src) {
        // The \s* alternative matches every run of whitespace, so all whitespace characters are
        // removed. src must not be null.
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");    
        Matcher m = p.matcher(src);    
        return m.replaceAll("");
    }
    
    /** 把string 的double 转换成保留小数点后两位*/
    public static String formatDouble2Decimal(String value) {
    	try {
    		// Unparseable text is returned as given, while "3.14159" becomes "3.14" and "5"
    		// becomes "5.00".
    		double dValue = Double.parseDouble(value);
        	value = formatDouble2Decimal(dValue);
    	} catch(Exception e) {
    		// 解析失败时返回原值
    	}
    	return value;
    }
    
    /** 把double转换成保留小数点后两位*/
    public static String formatDouble2Decimal(double value) {
    	return DOUBLE_FORMAT_2DECIMAL.format(value);	
    }
    
    /** 把string 的double 转换成保留小数点后一位*/
    public static String formatDouble1Decimal(String value) {
    	try {
    		double dValue = Double.parseDouble(value);
        	value = formatDouble1Decimal(dValue);
    	} catch(Exception e) {
    		// 解析失败时返回原值
    	}
    	return value;
    }
    
    /** 把double转换成保留小数点后一位*/
    public static String formatDouble1Decimal(double value) {
    	return DOUBLE_FORMAT_1DECIMAL.format(value);	
    }
    
    /** 把string 的double 去掉小数点*/
    public static String formatDouble0Decimal(String value) {
    	try {
    		double dValue = Double.parseDouble(value);
        	value = formatDouble0Decimal(dValue);
    	} catch(Exception e) {
    		// 解析失败时返回原值
    	}
    	return value;
    }
    
    /** 把double去掉小数点*/
    public static String formatDouble0Decimal(double value) {
    	return DOUBLE_FORMAT_0DECIMAL.format(value);	
    }
    
    /**
	 * EditText输入框的数字控制<br>
	 * 
	 * @param bp before point，小数点前最多位数<br>
	 * @param ap after point，小数点后最多位数<br>
	 * @param s 被验证的数字<br>
	 * @param includeBp 是否允许恰好为上限值，如bp为3时的1000、1000.00<br>
	 * @param toastStr 非空时，若数值超过1000000则toast提示<br>
	 * <br>
	 * ^[0-9]{0,bp}[\\.]{0,1}[0-9]{0,ap}$ 普通整数或小数<br>
	 * ^[1]{0,1}[0]{0,bp}[\\.]{0,1}[0]{0,ap}$ 上限值，仅在includeBp为true且上一条不满足时验证<br>
	 * 
	 * @return boolean true 为合法<br>
	 */
	public static boolean checkIsLegalNum(int bp, int ap, String s,
			boolean includeBp, String toastStr) {
		boolean result = false;
		// Text starting with "00" or "." is rejected before any pattern check. The empty string
		// passes the first pattern and returns true.
		if (s == null || s.startsWith("00") || s.startsWith(".")) {
			return false;
		}
		if (bp < 0) {
			bp = 0;
		}
		// A decimal point is allowed only when at least one decimal place is, so an ap of 0
		// rejects "12.".
		int pSize = 1;
		if (ap <= 0) {
			pSize = 0;
		}
		Matcher m = Pattern
				.compile(
						"^[0-9]{0," + bp + "}[\\.]{0," + pSize + "}[0-9]{0,"
								+ ap + "}$").matcher(s);
		// Example with bp 3 and ap 2: "123.45" matches the first pattern. "1000" fails it but
		// matches the second pattern, so it passes only when includeBp is true.
		if (m.matches()) {
			result = true;
		} else {
			if (includeBp) { // 上一if为false时才会验证
				Matcher m2 = Pattern.compile(
						"^[1]{0,1}[0]{0," + bp + "}[\\.]{0," + pSize
								+ "}[0]{0," + ap + "}$").matcher(s);
				if (m2.matches()) {
					result = true;
				} else {
					// If parsing fails, f stays at the smallest positive float, so unparseable
					// text never triggers the toast. The toast appears only for values above
					// 1000000 and leaves the result false.
					float f = Float.MIN_VALUE;
					try {
						f = Float.parseFloat(s);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					if (f > 1000000 && !TextUtils.isEmpty(toastStr)) {
						Toast.makeText(CcbApplication.mContext, toastStr,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		return result;

	}

	/**
	 * 验证交互输入合法性,禁止输入一些尖括号，斜杠之类的
	 * @param s
	 * @return
	 */
	public static boolean checkIsLegalInputToServer(String s) {
		boolean result = false;
		if (s != null) {
			// Rejects any text containing <, > or /. Null gives false and the empty string gives
			// true.
			Matcher m = Pattern.compile("[^<>/]*").matcher(s);
			if (m.matches()) {
				result = true;
			}
		}

		return result;
	}

	public static double toDouble(String src) {
		// Returns 1.0, not 0, for null or unparseable input.
		double value = 1.0;
		if (src != null) {
			try {
				value = Double.parseDouble(src);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * @param fullStr 待分割的字符串
	 * @param splitStr 分割字符串的参数
	 * @return 返回第一个分割出的子串，如果fullStr为空则返回一个空字符串
	 */
	public static String getFristSubString(String fullStr, String splitStr) {
		if (!TextUtils.isEmpty(fullStr)) {
			// splitStr is a regular expression, so characters such as "." or "|" keep their regex
			// meaning. If the split leaves no pieces, the result is "".
			final String[] strs = fullStr.split(splitStr);
			if (strs.length > 0) {
				return strs[0];
			}
			
		}
		return "";
	}

	/**
	 * 验证是否是数字字母
	 * @param s
	 * @return true 为合法<br>
	 */
	public static boolean checkIsLegalNumAndCharacter(String s) {
		Matcher m = Pattern.compile("[0-9A-Za-z]*").matcher(s);
		return m.matches();
	}

	/**
	 * 验证是否是Ascii码
	 * @param s
	 * @return true 为合法<br>
	 */
	public static boolean checkIsAscii(String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Accepts only chars 0 to 127. The empty string returns true, and s must not be null.
			if (!(c >= 0 && c <= 127)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 去掉字符串中的非Ascii字符
	 * @param s
	 * @return 只含Ascii字符的字符串<br>
	 */
	public static String getAsciiString(String s) {
		if (!TextUtils.isEmpty(s)) {
			StringBuffer asciiBuffer=new StringBuffer();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				// Null or empty input is returned unchanged. Otherwise characters above 127, such
				// as Chinese text, are dropped.
				if ((c >= 0 && c <= 127)) {
					asciiBuffer.append(c);
				}
			}
			s=asciiBuffer.toString();
		}
		return s;
	}

	/**
	 * 验证是否是数字字母,以及中文
	 * @param s
	 * @return true 为合法<br>
	 */
	public static boolean checkIsLegalNumAndChineseCharacter(String s) {
		// The range U+4E00 to U+9FBF lies within the CJK Unified Ideographs block, and empty input
		// matches.
		Matcher m = Pattern.compile("[0-9A-Za-z\\u4E00-\\u9FBF]*").matcher(s);
		return m.matches();
	}
	
	/**
	 * 验证是否是数字和X（最多18位，末位可为X，不允许含空格）
	 * @param s
	 * @return true合法 
	 */
	public static boolean checkIsLegalIdCardNum(String s){
		boolean result = false;
		if (!s.contains(" ")) {
			// Accepts up to 17 digits optionally followed by one digit or X/x, so lengths 0 to 18
			// pass. s must not be null.
			Matcher m = Pattern.compile("^[0-9]{0,17}(\\d|[Xx]){0,1}$").matcher(s);
			if (m.matches()) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 正则表达式：验证数字
	 */
	public static boolean checkIsLegalNum(String s)
	{
	    Matcher m = Pattern.compile("[0-9]*").matcher(s);
	    return m.matches();
	}
	
	/**
	 * 判断是否是汉字
	 * @param src
	 * @return
	 */
	public static boolean isChineseNameValid(String src){
		// Accepts zero to eight characters from the same range as
		// checkIsLegalNumAndChineseCharacter, so an empty name passes.
		Pattern pattern = Pattern.compile("^[\\u4E00-\\u9FBF]{0,8}$");
		Matcher matcher = pattern.matcher(src);
		return matcher.matches();
	}
}
