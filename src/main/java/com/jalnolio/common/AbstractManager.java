package com.jalnolio.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Base of the managers: results go to their listeners through {@link #handler} on the main thread.
 */
public abstract class AbstractManager {

	protected Handler handler = new Handler(Looper.getMainLooper());
}
