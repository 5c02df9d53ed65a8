// Stand-in for the Facebook SDK's app events logger.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Application application) {
        Log.i("Facebook", "app activated");
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }
}
