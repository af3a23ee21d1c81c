/*
 * Holds the result type, name and future of one submitted background task; the constructor throws
 * on a negative type, a null or blank name, or a null future, so a built record has all three set.
 */
package com.talvalor.gislib3.function;

import java.util.concurrent.Future;

/** A helper class for storing/transfering information about finished/running
 * threaded tasks.
 *
 */
class ThreadedTaskDC extends Object 
	{
    public int resType = -1;
    public String taskName = null;
    public Future<Object> future = null;

    public ThreadedTaskDC(int resType, String name, Future<Object> future) throws IllegalArgumentException 
        {
        if (resType < 0) throw new IllegalArgumentException("Result type is not defined!");
        // The name is trimmed first, so a name of only spaces is refused too.
        if ((name == null) || (name.trim().length() <= 0)) throw new IllegalArgumentException("Task name is unknown!");
        if (future == null) throw new IllegalArgumentException("Task is not bound to the thread (future obj is null)!");

        this.resType = resType;
        this.taskName = name;
        this.future = future;
		}
	}
