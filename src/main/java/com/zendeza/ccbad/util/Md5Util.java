/*
 * Computes MD5 digests of strings and files as 32-character upper-case hex strings. A single
 * MessageDigest is shared by every call and guarded by one lock, because update() and digest() on
 * the shared instance must not interleave between threads. digest() also resets the digest for the
 * next caller. Every failure, including an interrupt while waiting for the lock, is printed and
 * returned as a null result.
 */
package com.zendeza.ccbad.util;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.locks.ReentrantLock;

public class Md5Util
{
	/**
	 * Non-fair lock that guards every use of md5.
	 */
	private static ReentrantLock reentrantLock = new ReentrantLock(false);	
    private static MessageDigest md5 = null;

    static
    {
        try
        {
            // If MD5 is unavailable, md5 stays null; the resulting exception in each getMd5 method
            // is caught, so both return null.
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
    }

    private static String bufferToHex(byte bytes[])
    {
        StringBuffer md5StrBuff = new StringBuffer();

        for (int i = 0; i < bytes.length; i++)
        {
            // Pads single-digit values: byte 0x0A gives "a", which is written as "0a" and
            // upper-cased to "0A" at the end.
            if (Integer.toHexString(0xFF & bytes[i]).length() == 1)
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & bytes[i]));
            else
                md5StrBuff.append(Integer.toHexString(0xFF & bytes[i]));
        }

        return md5StrBuff.toString().toUpperCase();
    }

    public static String getMd5(String source){
        if(null == source){
        	return null;
        }
        String result = null;
        try
        {
        	// Waiting is interruptible: an interrupted thread gets InterruptedException, skips the
        	// digest and returns null without holding the lock, which is why the unlock below is
        	// guarded.
        	reentrantLock.lockInterruptibly();    
        	 // Hashes the UTF-8 bytes, so the result does not depend on the platform's default
        	 // charset.
        	 md5.update(source.getBytes("UTF-8"));    		
        	result = bufferToHex(md5.digest());
        } catch (Exception e)
        {
            e.printStackTrace();
        }finally{
        	try {
        	if(reentrantLock.isHeldByCurrentThread()){
        		reentrantLock.unlock();    																    		
        	}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}        	
        }

        return result;
    }    

    public static String getMd5(File file)
    {
    	String result = null;
    	FileInputStream in = null;
    	
    	try
    	{
			reentrantLock.lockInterruptibly();
			in = new FileInputStream(file);  
	
	    	FileChannel channel = in.getChannel();  
	    	
	    	// Maps the whole file read-only and feeds the mapping to the digest in a single
	    	// update.
	    	MappedByteBuffer byteBuffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, file.length());  
	    	
	    	md5.update(byteBuffer);    		
	    	
	    	result = bufferToHex(md5.digest());
    	} catch (Exception e)
    	{
    		e.printStackTrace();
    	}finally{
    		try {
    			if (in != null) {
    				in.close();
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		try {
    			if(reentrantLock.isHeldByCurrentThread()){
    				reentrantLock.unlock();
    			}
    			
    		} catch (Exception e) {
    			e.printStackTrace();
    		}    		
    	}

        return result;
    }
}
