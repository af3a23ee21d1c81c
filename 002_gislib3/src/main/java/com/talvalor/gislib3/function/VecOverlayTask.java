/*
 * Carries the operands of one polygon overlay job and, when run as a Callable on a worker thread,
 * has a PostgisOpExecutor on the given connection overlay layer A with layer B for the chosen
 * operation code and attribute lists, then titles the result with a timestamp. The constructor
 * checks the layers, the operation code, the connection and the data store before the task can be
 * queued.
 */
package com.talvalor.gislib3.function;

import com.talvalor.gislib3.utils.Utils;

import java.sql.Connection;
import java.util.concurrent.Callable;

import org.geotools.data.DataAccess;
import org.geotools.map.Layer;

/**
 *  A helper class for executing Vector Overlay operation in a separate thread
 */
class VecOverlayTask implements Callable
	{
    private Layer layerA = null;
    private Layer layerB = null;
    private String [] attrsA = null;
    private String [] attrsB = null;
    private int op = -1;
    private boolean split = false;
    private Connection dbCon = null;
    private DataAccess postgisDataStore = null;

    public VecOverlayTask(Layer layerA, 
                            Layer layerB, 
                            String [] attrsA,
                            String [] attrsB,
                            int op, 
                            boolean split,
                            Connection dbCon,
                            DataAccess postgisDataStore) throws IllegalArgumentException
        {
        // Sanity check
        if ((layerA == null) || (layerB == null)) throw new IllegalArgumentException("ThreadedOpExecutor.VecBufferTask - One of the operands A or B is null!");
        // Only the codes 0, 1 and 2 pass; for example op 3 or -1 throws before any thread is used.
        if ((op < 0) || (op > 2)) throw new IllegalArgumentException("ThreadedOpExecutor.VecBufferTask - Operation is not defined!");
        if (dbCon == null) throw new IllegalArgumentException("ThreadedOpExecutor.VecOverlayTask - DB connection is not initialized!");
        if (postgisDataStore == null) throw new IllegalArgumentException("ThreadedOpExecutor.VecBufferTask - Postgis data store is not set!");

        this.layerA = layerA;
        this.layerB = layerB;
        // The attribute arrays are not checked and may be null; they are held by reference, so
        // changes the caller makes to them before the task runs are seen by it.
        this.attrsA = attrsA;
        this.attrsB = attrsB;
        this.op = op;
        this.split = split;
        this.dbCon = dbCon;
        this.postgisDataStore = postgisDataStore;
        }

    @Override
    public Object call() throws Exception 
        {
		// Each run builds its own executor around the stored connection.
		PostgisOpExecutor opExecutor = new PostgisOpExecutor(dbCon);
        Layer polyOverlay = opExecutor.createPolyLayersOverlay(layerA, layerB, attrsA, attrsB, op, postgisDataStore);
        // A null overlay is returned as is; the executor drops it from the completed results.
        if (polyOverlay == null) return null;
        String timeStamp = Utils.getDateTime("dd/MM/yy HH:mm");
        // The stamp has minute precision, so overlays finished in the same minute share a title.
        polyOverlay.setTitle("Vector Overlay ("+timeStamp+")");
        return polyOverlay;
        }
    }
