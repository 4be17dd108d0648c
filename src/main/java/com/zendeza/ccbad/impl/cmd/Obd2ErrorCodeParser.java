/*
 * Turns raw OBD-II trouble-code reply text into a comma-separated list of standard code names such
 * as P0133. parse splits the text into lines and space-separated byte tokens, pairs the tokens
 * into four-character codes, drops zero codes and hands each remaining code to convertErrorCode,
 * which rewrites the leading hex digit.
 */
package com.zendeza.ccbad.impl.cmd;

public class Obd2ErrorCodeParser
{
    /**
     * Example: "01 33 00 00\rC1 23" yields 0133, 0000 and C123; 0000 is dropped and the result is
     * "P0133,U0123". A null input returns an empty string.
     */
    public static String parse(String errorCode)
    {
        StringBuffer codeBuffer = new StringBuffer();
        
        if (errorCode != null)
        {
            String[] errors = errorCode.split("\r");
            
            for (int i = 0; i < errors.length; i++)
            {
                String[] codes = errors[i].split(" ");
                
                // Stepping by two while below length - 1 pairs the tokens; a trailing unpaired
                // token on an odd-length line is ignored.
                for (int j = 0; j < codes.length - 1; j += 2)
                {
                    //每次处理两个编码，因为一个故障码由两个字节组成
                    String code = codes[j] + codes[j + 1];
                    if (!code.equals("0000"))   //值为0000的是无效故障码，需要过滤
                    {
                        String newCode = convertErrorCode(code); //转换故障码
                        codeBuffer.append(newCode + ",");
                    }
                }
            }
            
            // Without this check, deleteCharAt(-1) would throw when no code survived.
            if (codeBuffer.length() <= 0){
                return "";
            }
            
            codeBuffer.deleteCharAt(codeBuffer.length() - 1);
        }
        
        return codeBuffer.toString();
    }
    
    //每个故障码由4位组成，其中第一位是一个16进制的数字，
    //表示属于下面的那个组。剩下的3位为该故障码的数字编号。
    private static String convertErrorCode(String code)
    {
        // Null or empty codes come back unchanged; a first character outside 0-9 and uppercase A-F
        // is kept as is, so lowercase hex passes through unconverted.
        String newCode = code;
        
        if (code != null && code.length() > 0)
        {
            String firstStr = code.substring(0, 1);
            String newFirstStr = firstStr;
            String lastStr = code.substring(1);
            
            // The digit's top two bits pick the letter P, C, B or U and its low two bits pick the
            // next digit: A is 1010, giving B and 2, so A123 becomes B2123.
            if (firstStr.equals("0"))
            {
                newFirstStr = "P0";
            }
            else if (firstStr.equals("1"))
            {
                newFirstStr = "P1";
            }
            else if (firstStr.equals("2"))
            {
                newFirstStr = "P2";
            }
            else if (firstStr.equals("3"))
            {
                newFirstStr = "P3";
            }
            else if (firstStr.equals("4"))
            {
                newFirstStr = "C0";
            }
            else if (firstStr.equals("5"))
            {
                newFirstStr = "C1";
            }
            else if (firstStr.equals("6"))
            {
                newFirstStr = "C2";
            }
            else if (firstStr.equals("7"))
            {
                newFirstStr = "C3";
            }
            else if (firstStr.equals("8"))
            {
                newFirstStr = "B0";
            }
            else if (firstStr.equals("9"))
            {
                newFirstStr = "B1";
            }
            else if (firstStr.equals("A"))
            {
                newFirstStr = "B2";
            }
            else if (firstStr.equals("B"))
            {
                newFirstStr = "B3";
            }
            else if (firstStr.equals("C"))
            {
                newFirstStr = "U0";
            }
            else if (firstStr.equals("D"))
            {
                newFirstStr = "U1";
            }
            else if (firstStr.equals("E"))
            {
                newFirstStr = "U2";
            }
            else if (firstStr.equals("F"))
            {
                newFirstStr = "U3";
            }
            
            newCode = newFirstStr + lastStr;
        }
        
        return newCode;
    }
}
