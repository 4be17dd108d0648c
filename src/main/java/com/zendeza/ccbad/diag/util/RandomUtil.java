/*
 * Random numbers and strings drawn from one shared java.util.Random. The two-argument
 * getRandomNumber is the core. The length-based variant, the hex builder and both string builders
 * draw their digits or indices through it. getRandomDbTableId joins the current epoch milliseconds
 * with six random hex characters.
 */
package com.zendeza.ccbad.diag.util;

import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 类 名 称：RandomUtil
 * 
 */
public class RandomUtil {

	public static final String NUMBER_CHAR = "0123456789";
	public static final String LETTER_CHAR = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	public static final String ALL_CHAR = NUMBER_CHAR + LETTER_CHAR; 
	
	private static Random random = new Random();
	
	
	/**
	 * 取出一个指定长度大小的随机正整数.
	 * 
	 * @param length
	 *            int 设定所取出随机数的长度。length在1到18之间，否则返回0
	 * @return long 返回生成的随机数。
	 * @throws Exception 
	 */
	public static long getRandomNumber(int length) throws Exception{
		long returnValue = 0;
		if(length <1 || length > 18 ){
			return 0;
		}
		// For length 3, max is 999, so the result lies in [0, 999] and may have fewer digits than
		// length.
		long max = (long)Math.pow(10, length)-1;
		returnValue = getRandomNumber(0, max);
		return returnValue;
	}
	
	/**
	 * 取出随机数 范围在 [ min , max ] 之间
	 * @param min
	 * @param max
	 * @return
	 */
	public static long getRandomNumber(long min, long max){
		long returnValue = min;
		if( min< max){
			double randomInDouble = random.nextDouble();
			// nextDouble is in [0, 1), so scaling by the range size max-min+1 and truncating gives
			// min to max inclusive; min 0 and max 15 give 0 to 15. When min is not below max, min
			// is returned.
			long result = min + (long)( (max-min + 1)*randomInDouble);
			returnValue = result;
		}
		return returnValue;
	}
	
	/**
	 * 取出一个指定长度大小的16进制数.
	 * @param length
	 * @return
	 */
	public static String getRandomHex(int length){
		String result = "";
		for(int i= 0 ; i< length; i++){
			long num = getRandomNumber(0,15);
			if( num < 10){
				result += String.valueOf(num);
			}else{
				// Values 10 to 15 map to uppercase A to F, since 65 is the character code of A.
				char ch =(char) (65 + (num - 10) );
				result += ch;
			}
		}
		return result;
	}
	
	/**
	 * 取出一个随机的指定长度的字符串。
	 * @param length
	 * @param candidateChars
	 * @return
	 */
	public static String getRandomString(int length , String candidateChars) {
		StringBuffer buff = new StringBuffer();
		for(int i=0; i< length;i++){
			// Index covers every position of candidateChars; with an empty candidate string the
			// index is 0 and substring then throws.
			int index =(int) getRandomNumber(0, candidateChars.length() - 1);
			buff.append( candidateChars.substring(index, index + 1) );
		}
		return buff.toString();
	}
	
	public static String getRandomString(int length, char... candidateChars){
		char[] result = new char[length];
		for(int i= 0 ; i < length; i++){
			int index = (int)getRandomNumber(0, candidateChars.length-1);
			 result[i] =candidateChars[index];
		}
		
		return new String(result);
	}
	
	/**
	 * 取出随机的 SQLITE 表主键
	 * @return
	 */
	public static String getRandomDbTableId(){
		// Produces text shaped like millis-XXXXXX with six uppercase hex characters.
		String id = new Date().getTime() +"-"+ getRandomHex(6).toUpperCase(Locale.US);
		return id;
	}
	
	
	
	
	/**
	 * Prints one random four-digit numeric string.
	 */
	public static void main(String[] args) {
		System.out.println( getRandomString(4, NUMBER_CHAR));
	}
}
