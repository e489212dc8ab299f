/*
 * Callback through which an app receives uncaught exceptions and their thread.
 */
package com.prilania.cysdk.collection;

public interface CrashListener {
	void uncaughtException(Thread t, Throwable e);
}
