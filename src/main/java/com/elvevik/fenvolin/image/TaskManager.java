/*
 * Tracks running tasks by context class and task type so a screen can cancel its own work. Keys
 * join the context's simple class name and the type, so all instances of one class share one list.
 */
package com.elvevik.fenvolin.image;

import android.content.Context;

import com.elvevik.fenvolin.log.Logger;
import com.elvevik.fenvolin.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public final class TaskManager {
	private final static Logger log = LoggerFactory.getLogger("task");
	
	private static Map tasksByKey = new ConcurrentHashMap();
	
	private static String getContextKey(Context context) {
		return context.getClass().getSimpleName();
	}
	
	public synchronized static void cancelTasks(Context context, int taskType) {
		String key = getContextKey(context) + "_" + taskType;
		List list = (List)tasksByKey.get(key);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				ListenableTask task = (ListenableTask)list.get(i);
				// Passing true lets a task that is already running be interrupted.
				task.cancel(true);
				log.errorMessage("has cancel a runing task for " + key);
			}
			list.clear();
		}
	}
	
	public synchronized static void addTask(Context context, int taskType, ListenableTask task) {
		String key = getContextKey(context) + "_" + taskType;
		List list = (List)tasksByKey.get(key);
		if (list == null) {
			// A Vector keeps each list operation synchronized.
			list = new Vector();
			tasksByKey.put(key, list);
		}
		list.add(task);
	}
	
	/**
	 * First drops matching tasks still waiting in the executor queue, then cancels the registered
	 * ones and empties their list.
	 */
	public static void cancelAllTasks(Context context, int taskType) {
		ThreadPoolManager.getInstance().cancelContextTasks(context, taskType);
		TaskManager.cancelTasks(context, taskType);
	}
	
	public synchronized static void removeTask(Context context, int taskType, ListenableTask task) {
		String key = getContextKey(context) + "_" + taskType;
		List list = (List)tasksByKey.get(key);
		if (list != null) {
			list.remove(task);
		}
	}
}
