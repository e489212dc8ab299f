/*
 * Base task for a priority thread pool. It keeps listeners in a SparseArray keyed by the hash code
 * of the task that brought them. A repeated submission merges the new task's listeners into this
 * one. Removing the last listener triggers cancel, and getToken returns the flag given at
 * construction.
 */
package com.jalnolio.common;

import android.util.SparseArray;

import com.talmevan.threadpool.IPriorityTask;

import java.util.ArrayList;

/**
 * 抽象优先级任务类
 * @param <E> 监听器
 */
public abstract class AbstractPriorityTask<E> implements IPriorityTask {

	protected String token;
	
	@Override
	public String getToken() {
		return token;
	}
	
	/**
	 * 以SparseArray<E>来管理监听,可避免重复
	 */
	protected SparseArray<E> listeners;

	/**
	 * 构造函数
	 * @param listener 监听器
	 * @param flag 标记
	 */
	public AbstractPriorityTask(String flag, E listener) {
		listeners = new SparseArray<E>();
		token = flag;
		if (listener != null) {
			// Keyed by this task's own hashCode, which is the code a caller passes to
			// unregisterListener to detach this listener.
			listeners.put(hashCode(), listener);
		}
	}

	/**
	 * 获取监听器列表
	 * @return 监听器列表
	 */
	protected ArrayList<E> getListeners() {
		ArrayList<E> result = new ArrayList<E>();
		int length = listeners.size();
		for (int i = 0; i < length; i++) {
			E listener = listeners.valueAt(i);
			if (listener != null) {
				result.add(listener);
			}
		}
		return result;
	}

	/**
	 * 最后一个监听解除关联时调用
	 */
	protected abstract void cancel();

	/**
	 * 新增重复任务
	 * @param newTask 新任务(必须是AbstractPriorityTask子类)
	 * @return 是否完成
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean onRepeatPut(IPriorityTask newTask) {
		if (!(newTask instanceof AbstractPriorityTask)) {
			return false;
		} else {
			AbstractPriorityTask<E> task = (AbstractPriorityTask<E>) newTask;
			ArrayList<E> newListeners = task.getListeners();
			if (newListeners != null) {
				ArrayList<E> list = getListeners();
				synchronized (listeners) {
					for (E listener : newListeners) {
						// Listeners already present (by equals) are skipped. The rest are stored
						// under the new task's hash code, so if one task brings several, each
						// overwrites the previous and the last one stays.
						if (list.indexOf(listener) < 0) {
							listeners.put(task.hashCode(), listener);
						}
					}
				}
			}
			return true;
		}
	}

	/**
	 * 解除对某监听的关联
	 * @param code 所属对象hash
	 * @return 是否成功(若还有其他任务关联则返回false)
	 */
	@Override
	public boolean unregisterListener(int code) {
		listeners.delete(code);
		// Returns true and calls cancel only when no listener remains; deleting a code that is
		// absent still runs this check.
		boolean closable = listeners.size() < 1;
		if (closable) {
			cancel();
		}
		return closable;
	}

}
