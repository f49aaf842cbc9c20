// Stand-in for the crash-report SDK's com.tencent.bugly.Bugly, which is not served here. It records
// the app id and debug switch it is given and sends no report.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {

    private static String appId;
    private static boolean debug;

    public static void init(Context context, String appId, boolean debug) {
        Bugly.appId = appId;
        Bugly.debug = debug;
    }
}
