/*
 * Base for the game's Robolectric tests: before each test it resets the static state shared
 * between tests, launch starts the game as Unity does, and tests then inspect what reached the
 * log. Helpers read log messages by tag, pick out a Unity callback's messages by prefix, count
 * exact lines, drop the network and run a local notification through the test WorkManager.
 */
package games.loop.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.google.firebase.MessagingUnityPlayerActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import games.loop.adjust.AdjustManager;
import games.loop.max.MaxManager;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts the game as Unity does and reads what reached Unity and the services from the log. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    final Application app = RuntimeEnvironment.getApplication();
    Activity activity;
    LoopManager manager;

    @Before
    public void resetServers() {
        // Static state outlives a single test in the same JVM, so the remote-config values, the
        // attribution Adjust answers with and both managers' singletons are reset before each
        // test.
        FirebaseRemoteConfig.console.clear();
        Adjust.attribution = new AdjustAttribution("Organic", "");
        AdjustManager.instance = null;
        MaxManager.instance = null;
    }

    static void console(String... pairs) {
        // Arguments alternate key, value, key, value; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) FirebaseRemoteConfig.console.put(pairs[i], pairs[i + 1]);
    }

    /** One launch of the game: its activity, then LoopManager, then what is due on the main looper. */
    LoopManager launch() {
        activity = Robolectric.buildActivity(MessagingUnityPlayerActivity.class).setup().get();
        manager = new LoopManager();
        idle();
        return manager;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void offline() {
        // A null active network is what JobsTest expects getConnected to report as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs LocalNotification through WorkManager as the game's scripts do. */
    void local(String message) {
        // WorkManager.getInstance needs the test WorkManager set up first; local needs no launch
        // beforehand, and idle after enqueue lets the work run.
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        WorkManager.getInstance(app).enqueue(new OneTimeWorkRequest.Builder(LocalNotification.class)
                .setInputData(new Data.Builder().putString("message", message).build()).build());
        idle();
    }

    NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static List<String> logged(String tag) {
        // Keeps only the message text, in log order, across every launch of the current test.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** The messages of one Unity callback, such as "AdManager.OnRewardedLoaded". */
    static List<String> unity(String callback) {
        // Log lines read "callback message", so "LoopManager.CountryCallBack US" gives "US" and
        // "AdManager.OnRewardedLoaded " gives an empty string; the trailing space keeps
        // "AdManager.OnRewarded" from matching "AdManager.OnRewardedLoaded".
        return logged("Unity").stream().filter(line -> line.startsWith(callback + " "))
                .map(line -> line.substring(callback.length() + 1)).collect(Collectors.toList());
    }

    static long count(List<String> lines, String line) {
        // Counts whole-line matches, not prefixes.
        return lines.stream().filter(line::equals).count();
    }
}
