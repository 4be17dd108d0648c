/*
 * Compresses and decompresses whole payloads in memory with the JDK gzip streams. Both
 * stream-based methods drain their input in 4 KB reads into one array that is reallocated for
 * every non-empty chunk. gzip(InputStream) then hands that array to gzip(byte[]), and
 * ungzip(byte[]) wraps its array in a stream for ungzip(InputStream). Every checked failure comes
 * out as a RuntimeException wrapping the cause, and each method closes the stream it was given or
 * made.
 */
package com.zendeza.ccbad.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil
{
    /**
     * Size of one read in the drain loops; it limits each chunk, not the total payload size.
     */
    public static final int BUFFER_SIZE = 0x1000; // 4 K 

    public static byte[] gzip(byte[] data)
    {
        ByteArrayOutputStream bos = null;
        GZIPOutputStream gzip = null ;
        try
        {
            bos = new ByteArrayOutputStream();
            // Closing this stream in the finally block also closes bos, and closing a
            // ByteArrayOutputStream has no effect, so bos.toByteArray() still works afterwards.
            gzip = new GZIPOutputStream (bos);
            gzip.write(data);
            gzip.flush();
        } catch (Exception ex)
        {
            throw new RuntimeException(ex);
        } 
        finally
        {
            try{gzip.close();}catch(Exception ex){}
        }

        // read only after close so the gzip trailer is included
        return bos.toByteArray();
    }

    public static byte[] gzip(InputStream data)
    {
        byte[] b = null;
        try
        {
            byte[] b2   = null;
            byte[] buff = new byte[BUFFER_SIZE]; // 4 K
            while(true)
            {
                int size = data.read(buff);
                if (size < 0) break;
                else if(size != 0)
                {
                    if (b2==null)
                    {
                        b2 = new byte[size];
                        System.arraycopy(buff, 0, b2, 0, size);
                    } 
                    else
                    {
                        // Each chunk copies everything read so far into a new array, so a
                        // 4096-byte read followed by a 100-byte read leaves a 4196-byte array.
                        byte[] temp = new byte[b2.length + size];
                        System.arraycopy(b2, 0, temp, 0, b2.length);
                        System.arraycopy(buff, 0, temp, b2.length, size);
                        b2 = temp;
                    }
                }
            }

            b = gzip(b2);
        } catch (Exception ex)
        {
            throw new RuntimeException(ex);
        } 
        finally
        {
            // The caller's stream is closed here even on success, so it cannot be read again
            // afterwards.
            try{data.close();}catch(Exception ex){}
        }

        return b;
    }

    public static byte[] ungzip(byte[] b)
    {
        byte[] b2 = null;
        ByteArrayInputStream bin = null;
        try
        {
            bin = new ByteArrayInputStream(b);
            b2  = ungzip(bin);
        } catch (Exception ex)
        {
            throw new RuntimeException(ex);
        } 
        finally
        {
            try{bin.close();}catch(Exception ex){}
        }
        return b2;
    }

    public static byte[] ungzip(InputStream b)
    {
        byte[] b2 = null;
        GZIPInputStream  gunzip = null;
        try
        {
            // GZIPInputStream reads the gzip header in its constructor, so input that is not gzip
            // fails here and reaches the caller as a RuntimeException.
            gunzip  = new GZIPInputStream(b);

            byte[] buff = new byte[BUFFER_SIZE]; // 4 K
            while(true)
            {
                int size = gunzip.read(buff);
                if (size < 0) break;
                else if(size != 0)
                {
                    // b2 is allocated only on the first non-empty read, so an archive whose
                    // decompressed content is empty makes this method return null rather than an
                    // empty array.
                    if (b2==null)
                    {
                        b2 = new byte[size];
                        System.arraycopy(buff, 0, b2, 0, size);
                    } 
                    else
                    {
                        byte[] temp = new byte[b2.length + size];
                        System.arraycopy(b2, 0, temp, 0, b2.length);
                        System.arraycopy(buff, 0, temp, b2.length, size);
                        b2 = temp;
                    }
                }
            }
        } catch (Exception ex)
        {
            throw new RuntimeException(ex);
        } 
        finally
        {
            // Closing the gzip stream also closes the caller's stream b.
            try{gunzip.close();}catch(Exception ex){}
        }
        return b2;
    }
}
