/*
 * Creates Connection objects by reflection and keeps them in a map until they are released.
 * createConnection loads the class in this package named after the ConnectMode constant, calls its
 * int constructor with a fresh random id, and registers the result under the connection's own
 * getId(). Any failure, including a constructor that throws, yields null and registers nothing.
 * releaseConnection removes the entry and closes the connection after leaving the lock.
 */
package com.zendeza.ccbad.obd.cn;

import android.annotation.SuppressLint;

import com.zendeza.ccbad.api.Log;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Random;

public class ConnectionFactory
{
    private HashMap<Integer, Connection> connectionColl;
    private Random random;
    public Connection m_Connection;

    /**
     * Built eagerly; the constructor is private, so this is the only factory.
     */
    public static ConnectionFactory instance = new ConnectionFactory();

    @SuppressLint("UseSparseArrays")
    private ConnectionFactory()
    {
        super();
        this.connectionColl = new HashMap<Integer, Connection>();
        // Seeded with the current time.
        this.random = new Random(System.currentTimeMillis());
    }

    @Override
    public void finalize() throws Throwable
    {
    }

    public Connection createConnection(ConnectMode mode)
    {
        Connection connection = null;
        try
        {
            // Example: ConnectMode.BluetoothConnection resolves to
            // com.zendeza.ccbad.obd.cn.BluetoothConnection.
            Class<?> c = Class.forName(Connection.class.getPackage().getName() + "." + mode.name());
            Constructor<?> constructor = c.getConstructor(int.class);

            connection = (Connection)constructor.newInstance(createUniqueConnectionId());
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.v(e.toString(), e.toString());
        }

        if(connection != null)
        {
            synchronized(this.connectionColl)
            {
                // The map key is getId(), the value the connection itself reports.
                this.connectionColl.put(connection.getId(), connection);
            }
        }

        return connection;
    }

    private int createUniqueConnectionId()
    {
        int id = 0;

        // Draws random ints, negative values and zero included, until one is not yet a key.
        for(boolean runAgain = true; runAgain;)
        {
            id = random.nextInt();

            synchronized(this.connectionColl)
            {
                if(!this.connectionColl.containsKey(id))
                {
                    runAgain = false;
                }
            }
        }
        return id;
    }

    public void releaseConnection(final int connectionId)
    {
        Connection conn = null;
        synchronized(this.connectionColl)
        {
            // Unknown ids are ignored.
            if(this.connectionColl.containsKey(connectionId))
            {
                conn = this.connectionColl.get(connectionId);
                this.connectionColl.remove(connectionId);
            }
        }

        if(conn != null)
        {
            // Called outside the lock so a slow close does not block other map access.
            conn.close();
        }
    }
}
