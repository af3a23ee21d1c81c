/*
 * Carries the arguments of one vector buffer job and, when run as a Callable on a worker thread,
 * asks a PostgisOpExecutor on the given connection for the buffer layer, then titles that layer
 * with a timestamp. The constructor checks every argument up front, so a bad request fails when
 * the task is built and not inside the thread.
 */
package com.talvalor.gislib3.function;

import com.talvalor.gislib3.utils.Utils;

import java.sql.Connection;
import java.util.concurrent.Callable;

import org.geotools.data.DataAccess;
import org.geotools.map.Layer;

/**
 *  A helper class for executing Vector buffer creation
 *  in a separate thread
 */
class VecBufferTask implements Callable
	{
    private double minBufSize;
    private double maxBufSize;
    private Layer mapLayer = null;
    private Connection dbCon = null;
    private DataAccess postgisDataStore = null;

    public VecBufferTask(double minBufSize, 
                       double maxBufSize, 
                       Layer mapLayer, 
                       Connection dbCon,
                       DataAccess postgisDataStore) throws IllegalArgumentException
        {
        // Equal sizes are refused as well as reversed ones: min 5 with max 5 throws, min 5 with
        // max 10 passes.
        if (minBufSize >= maxBufSize) throw new IllegalArgumentException("ThreadedOpExecutor.VecBufferTask - Buffer size is not correct!");
        if (mapLayer == null) throw new IllegalArgumentException("ThreadedOpExecutor.VecBufferTask - Map layer is not specified!");
        if (dbCon == null) throw new IllegalArgumentException("ThreadedOpExecutor.VecBufferTask - DB connection is not initialized!");
        if (postgisDataStore == null) throw new IllegalArgumentException("ThreadedOpExecutor.VecBufferTask - Postgis data store is not set!");

        this.minBufSize = minBufSize;
        this.maxBufSize = maxBufSize;
        this.mapLayer = mapLayer ;
        this.dbCon = dbCon;
        this.postgisDataStore = postgisDataStore;
        }

    @Override
    public Object call() throws Exception 
        {
		// Each run builds its own executor around the stored connection and data store.
		PostgisOpExecutor opExecutor = new PostgisOpExecutor(dbCon);
        Layer bufferLayer = opExecutor.createVecBuffer(minBufSize, maxBufSize, mapLayer, postgisDataStore);
        // A null result is still returned; the executor drops it from the completed results.
        if (bufferLayer == null) return null;
        String timeStamp = Utils.getDateTime("dd/MM/yy HH:mm");
        // The title stamp has minute precision, so two buffers finished in the same minute get the
        // same title.
        bufferLayer.setTitle("Vector Buffer Zone ("+timeStamp+")");
        return bufferLayer;
        }
    }
