/*
 * Converts strings, numbers and arbitrary objects to primitives leniently: null, blank or
 * unparseable input gives 0 instead of an exception. The Object overloads go through toString(),
 * so a value converts only if its text is a plain integer literal. sum() builds on toLong(Object),
 * and a formatter renders doubles with at most two fraction digits.
 */
package com.zendeza.ccbad.util;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class NumberUtil
{
    /**
     * An instance method, unlike the converters. Each factor goes through toLong(Object), so
     * sum("3", 4, null) is 7, and sum(2.5) is 0 because "2.5" is not a long literal. Totals beyond
     * Long.MAX_VALUE wrap around.
     */
    public long sum(Object... factors)
    {
        long total = 0;
        if (factors != null && factors.length != 0)
        {
            long factor = 0;
            for (Object object : factors)
            {
                factor = toLong(object);

                total = total + factor;
            }
        } else
        {
            total = 0;
        }

        return total;
    }

    public static long toLong(String src)
    {
        long dest = 0;
        if (null != src && !src.trim().equals(""))
        {
            try
            {
                // Only whitespace around the digits is allowed: "12a" and "1.0" both give 0.
                dest = Long.parseLong(src.trim());
            } catch (Exception e)
            {
            }
        } else
        {
            dest = 0;
        }

        return dest;
    }

    public static float toFloat(String src)
    {
        float dest = 0;
        if (null != src && !src.trim().equals(""))
        {
            try
            {
                dest = Float.parseFloat(src.trim());
            } catch (Exception e)
            {
            }
        } else
        {
            dest = 0;
        }

        return dest;
    }

    public static long toLong(BigDecimal src)
    {
        long dest = 0;
        if (null == src)
        {
            dest = 0;
        } else
        {
            try
            {
                // longValue() drops the fraction, so 3.9 becomes 3; values too large for a long
                // keep only their low 64 bits instead of throwing.
                dest = src.longValue();
            } catch (Exception e)
            {
            }
        }

        return dest;
    }

    public static long toLong(Object src)
    {
        // The overload is chosen by static type: a BigDecimal passed as Object goes through
        // toString(), so new BigDecimal("3.9") gives 0 here but 3 from the BigDecimal overload.
        return (null == src) ? 0 : toLong(src.toString());
    }

    public static int toInt(String src)
    {
        int dest = 0;
        if (null != src && !src.trim().equals(""))
        {
            try
            {
                dest = Integer.parseInt(src.trim());
            } catch (Exception e)
            {
            }
        } else
        {
            dest = 0;
        }

        return dest;
    }

    public static int toInt(BigDecimal src)
    {
        int dest = 0;
        if (null == src)
        {
            dest = 0;
        } else
        {
            try
            {
                dest = src.intValue();
            } catch (Exception e)
            {
            }
        }

        return dest;
    }

    public static int toInt(Object src)
    {
        // An Integer 5 gives 5, but a Double 5.0 gives 0 because its text is "5.0".
        return (null == src) ? 0 : toInt(src.toString());
    }


    public static double toDouble(String src)
    {
        double dest = 0;
        if (null == src)
        {
            dest = 0.00;
        } else
        {
            try
            {
                // Unlike the other parsers, there is no blank check here: Double.parseDouble
                // ignores surrounding whitespace, and a blank string throws, which still gives 0.
                dest = Double.parseDouble(src);
            } catch (Exception e)
            {
            }
        }

        return dest;
    }

    public static String formatTwoDecimal( double src){
    	String result = "";
		
		try
		{
			// Uses the default locale, so separators vary: 1234.567 formats as "1,234.57" under a
			// US locale. Trailing zeros are dropped, so 2.5 gives "2.5".
			NumberFormat nf = NumberFormat.getNumberInstance();
			nf.setMaximumFractionDigits(2);
			
			result=nf.format(src);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return result;    	
    }
    
    
}
