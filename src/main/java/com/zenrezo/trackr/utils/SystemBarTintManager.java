package com.zenrezo.trackr.utils;

import android.app.Activity;

/**
 * The status bar tint of the systembartint library, under the name the screens use.
 */
public class SystemBarTintManager extends com.readystatesoftware.systembartint.SystemBarTintManager {

    public SystemBarTintManager(Activity activity) {
        super(activity);
    }
}
