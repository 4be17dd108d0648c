/*
 * Sends and receives bytes over the socket owned by the BluetoothManager singleton, checking the
 * manager's connected flag before each operation. recv runs the blocking read on a cached thread
 * pool and waits on the Future with a timeout. The worker reads until a '>' character, end of
 * stream or the deadline, drains whatever is still available, and stores the trimmed text in
 * recvBuffer, which recv then copies into the caller's array. Results are byte counts or negative
 * codes. A closed socket or I/O failure posts one synthetic Bluetooth-off event to the manager,
 * and further events are held back until a later call finds the manager connected.
 */
package com.zendeza.ccbad.obd.cn;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.zendeza.ccbad.api.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class BluetoothConnection implements Connection
{
    /**
     * Written by the worker thread and read by recv once the Future completes; it holds only the
     * latest reply of this instance.
     */
    private byte[] recvBuffer;
    private ExecutorService service;
    /**
     * Milliseconds; the overloads without a timeout argument pass this value.
     */
    private static int DEFAULT_TIMEOUT = 8000;
    /**
     * Negative return codes; a non-negative result from recv or send is a byte count.
     */
    private final static int END_OF_STREAM = -1;
    private final static int SOCKET_CLOSED = -2;
    private final static int IO_EXCEPTION = -3;
    private final static int TIME_OUT = -4;
    /**
     * Keeps notifyDisconnected to one synthetic state-off event per outage; recv and send reset it
     * whenever they find the manager connected.
     */
    private boolean hasNotifyDisconnected;

    private int id;

    /**
     * Throws when the manager is not connected, which makes the factory's reflective construction
     * fail and return null.
     */
    public BluetoothConnection(int id) throws Exception
    {
        service = Executors.newCachedThreadPool();
        this.id = id;

        if(!BluetoothManager.getInstance().isConnected())
        {
            throw new Exception("蓝牙未连接");
        }

        hasNotifyDisconnected = false;
    }

    @Override
    public void finalize() throws Throwable
    {
    }

    @Override
    public void close()
    {

    }

    @Override
    public int getId()
    {
        return id;
    }

    @Override
    public int recv(byte[] buffer, int offset, int size)
    {
        // The empty command string only appears in log text.
        return recv(buffer, offset, size, DEFAULT_TIMEOUT, "");
    }

    @Override
    public int recv(byte[] buffer, int offset, int size, int timeOut)
    {
        return 0;
    }

    @Override
    public int recv(byte[] buffer, int offset, int size, int timeOut, final String sendCmd)
    {
        int ret = 0;

        try
        {
            // A closed link is reported before the socket is touched, and the notice goes out only
            // if none is pending.
            if(!BluetoothManager.getInstance().isConnected())
            {
                this.notifyDisconnected(SOCKET_CLOSED);
                return SOCKET_CLOSED;
            }

            // The link is up again, so a later failure may notify once more.
            hasNotifyDisconnected = false;

            // Captured on the caller's thread so the worker's log lines name the thread that
            // issued the read.
            final long tid = Thread.currentThread().getId();
            // The read runs on the pool so that the Future timeout below can give up on a blocking
            // InputStream.read; the worker itself keeps running until its read returns.
            Future<Integer> handler = service.submit(new Callable<Integer>()
                    {
                        @Override
                        public Integer call() throws Exception
                        {
                            int ret = 0;

                            try
                            {
                                InputStream inputStream = BluetoothManager.getInstance().getSocket().getInputStream();

                                StringBuilder res = new StringBuilder();

                                ret = readData(inputStream, res, tid, sendCmd);
                                // Trimming drops surrounding whitespace, so the reported length
                                // counts only the trimmed bytes; for example "AB\r\r>" collects
                                // "AB\r\r" and yields 2 bytes.
                                recvBuffer = res.toString().trim().getBytes();
                                // A negative read result passes through unchanged; otherwise the
                                // result is the trimmed length, not res.length().
                                if(ret < 0)
                                {
                                    ret = ret;
                                }
                                else { ret = recvBuffer.length; }
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();

                                // Any failure, including a null socket from the manager, becomes
                                // IO_EXCEPTION.
                                ret = IO_EXCEPTION;
                            }

                            return ret;
                        }

                        // Each byte becomes one char, and the method returns the number of chars
                        // collected, or END_OF_STREAM when the very first read hits end of stream.
                        private int readData(InputStream inStream,
                                             StringBuilder res,
                                             long tid,
                                             String sendCmd) throws Exception
                        {
                            int ret = 0;
                            long begingMesc = System.currentTimeMillis();

                            try
                            {
                                byte b = (byte)inStream.read();
                                boolean isTimeout = false;

                                // The first read has no time check; the deadline is tested only
                                // after each later byte, so a silent device is bounded only by the
                                // Future timeout in recv.
                                if(b != END_OF_STREAM)
                                {
                                    // The '>' terminator itself is not appended.
                                    while((char)b != '>')
                                    {
                                        res.append((char)b);
                                        b = (byte)inStream.read();

                                        if(b == END_OF_STREAM)
                                        {
                                            break;
                                        }

                                        // timeOut is the enclosing recv parameter, captured by the
                                        // anonymous class.
                                        if(System.currentTimeMillis() - begingMesc >= timeOut)
                                        {
                                            isTimeout = true;
                                            break;
                                        }

                                    }

                                    // After the terminator, bytes already buffered are appended
                                    // without blocking; this step is skipped when the loop ended
                                    // on the deadline.
                                    while((!isTimeout) && (inStream.available() > 0))
                                    {
                                        res.append((char)((byte)inStream.read()));
                                    }

                                    ret = res.length();
                                }
                                else
                                {
                                    // Here b is -1, so END_OF_STREAM is returned.
                                    ret = b;
                                }
                            }
                            catch(Exception e)
                            {
                                // Logs, then rethrows so call() turns the failure into
                                // IO_EXCEPTION.
                                Log.e("error", "tid:" + tid + " 从缓冲区读取" + sendCmd + "命令的返回出错，阻塞了" +
                                                   (System.currentTimeMillis() - begingMesc) + "ms. e=" + e.getMessage());
                                throw e;
                            }

                            return ret;
                        }
                    });

            try
            {
                // Waits at most timeOut milliseconds; with the default of 8000, a reply that has
                // not finished after 8 s yields TIME_OUT.
                ret = handler.get((long)timeOut, TimeUnit.MILLISECONDS);
                if(ret > 0)
                {
                    // The caller's array needs room for offset + ret bytes; a zero-length reply
                    // copies nothing, and a copy that overflows is caught below as TIME_OUT.
                    System.arraycopy(recvBuffer, 0, buffer, offset, ret);
                }
            }
            catch(TimeoutException te)
            {
                te.printStackTrace();
                ret = TIME_OUT;
            }
            catch(Exception e)
            {
                // Interruption, execution and copy failures are all reported as TIME_OUT, which
                // does not trigger the disconnect notice.
                e.printStackTrace();
                ret = TIME_OUT;
            }
        }
        catch(Exception e)
        {
            // Reached when getInstance or submit throws.
            e.printStackTrace();
            ret = IO_EXCEPTION;
        }

        // Only these codes count as a lost link; TIME_OUT and END_OF_STREAM are returned without
        // notifying.
        if((ret == SOCKET_CLOSED) || (ret == IO_EXCEPTION))
        {
            notifyDisconnected(ret);
        }

        return ret;
    }

    @Override
    public int send(byte[] buffer, int offset, int count)
    {
        return send(buffer, offset, count, DEFAULT_TIMEOUT);
    }

    @Override
    public int send(byte[] buffer, int offset, int count, int timeOut)
    {
        int retsult = 0;

        try
        {
            retsult = SOCKET_CLOSED;

            if(!BluetoothManager.getInstance().isConnected())
            {
                this.notifyDisconnected(SOCKET_CLOSED);
                return SOCKET_CLOSED;
            }

            // The link is up again, so a later write failure may notify once more.
            hasNotifyDisconnected = false;
            final long tid = Thread.currentThread().getId();
            try
            {
                OutputStream outputStream = BluetoothManager.getInstance().getSocket().getOutputStream();
                // Success returns count once the write and flush both complete without an
                // exception.
                outputStream.write(buffer, offset, count);
                outputStream.flush();
                retsult = count;
            }
            catch(Exception e)
            {
                retsult = IO_EXCEPTION;
                String sendString = "";
                if(buffer != null)
                {
                    // The whole array, not just offset..count, is decoded for the log line.
                    sendString = new String(buffer).trim();
                }
                Log.e("error", "tid:" + tid + " 写入" + sendString + "命令到缓冲区出错，e=" + e.getMessage());
            }
        }
        catch(Exception e)
        {
            retsult = IO_EXCEPTION;
            e.printStackTrace();
        }

        // The not-connected path above has already notified, so only a write failure notifies
        // here.
        if(retsult == IO_EXCEPTION)
        {
            notifyDisconnected(retsult);
        }

        return retsult;
    }

    /**
     * Passes the manager a synthetic ACTION_STATE_CHANGED / STATE_OFF intent with a null Context.
     * The manager then closes the socket and, unless disable() or disConnect() was called,
     * re-enables the adapter and tells listeners Disconnected.
     */
    private void notifyDisconnected(int ret)
    {
        try
        {
            // The flag is set before the event is sent, so repeated failures in the same outage
            // post only one event.
            if(!hasNotifyDisconnected)
            {
                Log.e("error", "tid:" + Thread.currentThread().getId() + " *************检测到蓝牙异常断开,ret=" + ret);
                hasNotifyDisconnected = true;

                Intent intent = new Intent();
                intent.setAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                intent.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                BluetoothManager.getInstance().onReceive(null, intent);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

}
