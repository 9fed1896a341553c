/*
 * Offers a static init hook that takes an Android Context and does nothing with it.
 */
package com.zenbevio.exit;

import android.content.Context;

public class AppExit {

    public static void init(Context context) {
    }
}
