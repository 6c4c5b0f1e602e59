package com.zenrezo.trackr.utils;

/**
 * RoboGuice's SafeAsyncTask: call runs in the background, the callbacks on the UI thread.
 */
public abstract class SafeAsyncTask<ResultT> extends roboguice.util.SafeAsyncTask<ResultT> {
}
