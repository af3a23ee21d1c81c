package com.talvalor.gislib3.function;

import com.talvalor.gislib3.utils.GisUtils;
import com.talvalor.gislib3.utils.Utils;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.geotools.data.DataAccess;
import org.geotools.map.Layer;

/** A helper class for executing GIS vector operations in background threads.
 * Usually uses another helper classes.
 *
 */
public class ThreadedOpExecutor  
	{
    /**
     * Result type codes stored in ThreadedTaskDC.resType; getLayerType maps them to layer-type
     * codes.
     */
    public static final int RASTER_BUFFER  = 1;
    public static final int VECTOR_BUFFER  = 2;
    public static final int VECTOR_OVERLAY = 3;

    private ExecutorService threadPool = null;

    /**
     * A task stays in the running list until rebuildTaskVecs finds its future done. The completed
     * list keeps the order in which tasks were found finished, and that order is the index base
     * for getLayerType and the result list.
     */
    private ArrayList<ThreadedTaskDC> vecRunningTasks = new ArrayList<ThreadedTaskDC>();
    private ArrayList<ThreadedTaskDC> vecCompletedTasks = new ArrayList<ThreadedTaskDC>();

    /** Initializes the pool of threads
     * 
     */
    public ThreadedOpExecutor()
		{
		// A cached pool starts a new thread whenever none is idle, so submitted tasks run at once
		// instead of queueing.
		threadPool = Executors.newCachedThreadPool();
		}

    //////////////////////////////////////////////////////////////////////////////
    // Internal functions
    //////////////////////////////////////////////////////////////////////////////

    /** Produces a readable name for a threaded task
     * 
     * @param name  - name of the thread initially as string
     * @return      - readable name containing thread name and timestamp
     */
    private String getTaskName(String name)
        {
        // Minute resolution means two tasks of the same kind started within one minute receive
        // identical names.
        String timeStamp = Utils.getDateTime("dd/MM/yy HH:mm");
        return (timeStamp + " Task : " + name + "...");
        }
    
    /** Moves finished tasks from the running list to the completed list
     */
    private void rebuildTaskVecs()
        {
        // The index advances only when nothing is removed, because remove(i) shifts the next
        // element into position i.
        for (int i=0; i < vecRunningTasks.size(); )
                {
                ThreadedTaskDC tdc = vecRunningTasks.get(i);
                if (tdc.future.isDone()) 
                    {
                    vecCompletedTasks.add(tdc);
                    vecRunningTasks.remove(i);
                    }
                else i++;
                }
        }
    //////////////////////////////////////////////////////////////////////////////
    // Public interface
    //////////////////////////////////////////////////////////////////////////////

	/**
	 * @param minBufSize
	 * @param maxBufSize
	 * @param mapLayer
	 * @param dbCon
	 * @param postgisDataStore
	 * @return The name of the task if task was submitted, null otherwise.
	 */
	public String startTask_CreateVecBuffer(double minBufSize, 
                                       double maxBufSize, 
                                       Layer mapLayer, 
                                       Connection dbCon,
                                       DataAccess postgisDataStore)
		{
		try 
		    {
			// Constructor argument checks run before submission, so invalid input makes this
			// method return null and no thread starts.
			Future<Object> result = threadPool.submit( new VecBufferTask(minBufSize, maxBufSize, mapLayer, dbCon, postgisDataStore) );

            // create a named task
            String taskName = getTaskName("Vector buffer zone creation");
			ThreadedTaskDC tdc = new ThreadedTaskDC(VECTOR_BUFFER, taskName, result);
            vecRunningTasks.add(tdc);

            return taskName;
		    } 
		catch (Exception ex) 
            {
            System.err.println("ThreadedOpExecutor.startCreateVecBufferTask - " + ex.toString());
            return null;
            }
		}

	/**
	 * @param layerA
	 * @param layerB
	 * @param attrsA
	 * @param attrsB
	 * @param op
	 * @param split
	 * @param dbCon
	 * @param postgisDataStore
	 * @return The name of the task if task was submitted, null otherwise.
	 */
	public String startTask_CreateVecOverlay(Layer layerA, Layer layerB, String[] attrsA, String[] attrsB, int op, boolean split, Connection dbCon, DataAccess postgisDataStore)
		{
		try 
            {
			Future<Object> result = threadPool.submit( new VecOverlayTask(layerA, layerB, attrsA, attrsB, op, split, dbCon, postgisDataStore) );
			
            // create a named task
            String taskName = getTaskName("Vector overlay creation");
			ThreadedTaskDC tdc = new ThreadedTaskDC(VECTOR_OVERLAY, taskName, result);
            vecRunningTasks.add(tdc);

            return taskName;
		    } 
		catch (Exception ex) 
            {
            System.err.println("ThreadedOpExecutor.startCreateVecOverlayTask - " + ex.toString());
            return null;
		    }
        }

	/**
	 * @return A list of names of the running tasks, including the order in which they were submitted.
	 */
	public ArrayList<String> getRunningTaskNames()
		{
        // This list is not refreshed here; finished tasks keep appearing until
        // getLayersFromCompletedTasks calls rebuildTaskVecs.
        ArrayList<String> vec = new ArrayList<String>();

        Iterator<ThreadedTaskDC> itr = vecRunningTasks.iterator();
        while (itr.hasNext())
            {
            ThreadedTaskDC tdc = itr.next();
            vec.add(tdc.taskName);
            }

        return vec;
		}

	/**
	 * @return An ArrayList of integers matching the order in which the tasks 
     *         completed. This list will also be used when getting the results.
	 */
	public ArrayList<Integer> getCompletedTaskTypes()
		{
        try
            {
            // Reflects the completed list as of the last rebuildTaskVecs, in the same order as
            // getLayersFromCompletedTasks.
            ArrayList<Integer> vec = new ArrayList<Integer>();

            Iterator<ThreadedTaskDC> itr = vecCompletedTasks.iterator();
            while (itr.hasNext())
                {
                ThreadedTaskDC tdc = itr.next();
                vec.add(tdc.resType);
                }
            
            return vec;
            }
        catch (Exception ex)
            {
            System.err.println("ThreadedOpExecutor.getCompletedTaskTypes - " + ex.toString());
            }

        return null;
		}

    /**
	 * @return An ArrayList of Objects, which can be cast to the corresponding results.
     *         The list is in the correct order to match results to their corresponding threads.
	 */
	public ArrayList<Object> getLayersFromCompletedTasks()
		{
        try
            {
            // The rebuild must come first so that only finished futures are in the completed list.
            rebuildTaskVecs();
            ArrayList<Object> vec = new ArrayList<Object>();

            Iterator<ThreadedTaskDC> itr = vecCompletedTasks.iterator();
            while (itr.hasNext()) 
                {
				ThreadedTaskDC tdc = itr.next();
                // get() does not block here because the future is done. A task that threw or
                // returned null gives no layer: it is logged and dropped from the completed list,
                // so the types stay parallel and the other results are still delivered.
                Object res = null;
                try
                    {
                    res = tdc.future.get();
                    }
                catch (ExecutionException ex)
                    {
                    System.err.println("ThreadedOpExecutor.getLayersFromCompletedTasks - " + ex.toString());
                    }
                if (res == null) itr.remove();
                else vec.add(res);
				}

            return vec;
            }
        catch (Exception ex)
            {
            System.err.println("ThreadedOpExecutor.getLayersFromCompletedTasks - " + ex.toString());
            }

        return null;
        }

	/** returns type of fully initalized layer 
     *  Used in the list of layers as the type of the layer
     *  to display.
     * 
	 * @param index - index of the task
	 * @return      - layer type code for the completed task, -1 if unknown
	 */
	public int getLayerType(int index) 
		{
		// The index refers to the completed list, in the order produced by
		// getLayersFromCompletedTasks.
		if ((index < 0) || (index >= vecCompletedTasks.size())) return -1;
		
		int type = -1;
		switch (vecCompletedTasks.get(index).resType)
			{
			case RASTER_BUFFER:
				type = GisUtils.LTYPE_RASTER_GRID;       // raster memory layer
				break;
			case VECTOR_BUFFER:
			case VECTOR_OVERLAY:
				type = GisUtils.LTYPE_POLYGONS;       // vector features layer
				break;
			}
		return type;
		}

	/** Clears a vector with results of finished tasks
	 */
	public void removeAllCompletedTasks()
        {
        // After clearing, indices for getLayerType restart from tasks completed later.
        vecCompletedTasks.clear();
    	}
	}
