/*
 * Generates random numbers, hexadecimal strings, strings drawn from a character set, and
 * timestamp-based IDs. Every method reaches its result through getRandomNumber(long, long), which
 * scales the shared Random's nextDouble onto an inclusive range, so all helpers draw from one
 * static generator.
 */
package com.zendeza.ccbad.util;

import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class RandomUtil
{
    /**
     * Single generator shared by every helper. It is only read through getRandomNumber(long,
     * long).
     */
    private static Random random = new Random();

    public final static String NUMBER_CHAR = "0123456789";

    public final static String LETTER_CHAR = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public final static String ALL_CHAR = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * 得到指定位数的随机数
     * 
     * @param iLen
     *            位数 1<=iLen<=18
     * @return 返回一个随机数(long)，最多iLen位；若 iLen<1 或者 iLen>18 则返回0
     * @throws Exception
     */
    public static long getRandomNumber(int iLen)
            throws Exception
    {
        long lRet = 0;
        // Lengths outside 1..18 return 0. Eighteen is the largest digit count for which 10^n - 1
        // still fits in a long.
        if (iLen < 1 || iLen > 18)
        {
            return lRet;
        }

        // For example, iLen 3 gives lMaxNum 999, so the result is anywhere in 0..999; leading
        // zeros are not kept, so the value can have fewer than iLen digits.
        long lMaxNum = (long) Math.pow(10, iLen) - 1;
        lRet = getRandomNumber(0, lMaxNum);

        return lRet;
    }

    /**
     * 返回指定范围内的一个随机数，返回的随机数包含下限，也包含上限，(lEnd-lStart)范围在[0-9223372036854775807]内
     * 
     * @param lStart
     *            开始数（包含）
     * @param lEnd
     *            结束数（包含）
     * @return
     */
    public static long getRandomNumber(long lStart, long lEnd)
    {
        long lRet = lStart;
        // Equal or reversed bounds return lStart without drawing from the generator.
        if (lStart >= lEnd)
        {
            return lRet;
        }

        double dRatio = random.nextDouble();
        // nextDouble lies in [0, 1), so multiplying by span+1 and truncating yields lStart..lEnd
        // inclusive; e.g. range 0..15 has span 16, and dRatio 0.99 gives 15.84, truncated to 15.
        lRet = lStart + (long) ((lEnd - lStart + 1) * dRatio);
        return lRet;
    }

    /**
     * 返回len长度的十六进制字符串（大写），如"1AF28C"等
     * 
     * @param len
     * @return
     */
    public static String getRandomHex(int len)
    {
        String sRet = "";
        long lRet = 0;

        for (int i = 0; i < len; i++)
        {
            // Each digit is drawn as 0..15; values 10..15 map to 'A'..'F' by offset from 'A', so
            // 12 becomes 'C'.
            lRet = getRandomNumber(0, 15);
            if (lRet < 10)
            {
                // 如果是0-9
                sRet += String.valueOf(lRet);
            } else
            {
                // 如果是A-F
                char cRet = (char) (lRet - 10 + 'A');
                sRet += cRet;
            }
        }

        return sRet;
    }


    /**
     * generate input random string, which's length is len, s is the range of random creation.
     * 
     * @param len
     *            , s
     * @return string: random string which's length is len
     */
    public static String getRandomString(int len, String s)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < len; i++)
        {
            // Index is drawn from 0..length-1, so every character of s is equally likely and
            // repeats are allowed.
            int ir = (int) getRandomNumber(0, s.length() - 1);
            sb.append(s.substring(ir, ir + 1));
        }
        return sb.toString();
    }
    
	public static String getRandomString(int len, char... s) {
		char[] sb = new char[len];

		for (int i = 0; i < len; i++) {
			// Same selection as the String overload, but fills a char array directly instead of
			// appending substrings.
			int ir = (int) getRandomNumber(0, s.length - 1);
			sb[i] = s[ir];
		}
		return new String(sb);
	}
	
	/**
	 * 创建一个DB用的ID
	 * @return
	 */
	public static String getRandomDbTableId()
	{
		// Result is the millisecond epoch time, a dash, then six uppercase hex digits from
		// getRandomHex.
		String sId = String.valueOf(new Date().getTime());
		sId += "-";
		sId += getRandomHex(6).toUpperCase(Locale.US);
		return sId;
	}

    public static void main(String[] argv)
    {
		System.out.println(RandomUtil.getRandomString(4, NUMBER_CHAR));
    }
}
