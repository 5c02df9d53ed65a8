/*
 * Drives the game from a terminal under Robolectric: main passes its arguments through a system
 * property to a JUnit run of play, and the exit status mirrors that run. play seeds the
 * remote-config values, routes the log to standard output, prepares the test WorkManager,
 * launches, and then handles input lines until end of input. After every command, settle drains
 * the main looper, grants the newest permission request once and prints each notification not
 * printed before. The identity set seen, shared across calls and relaunches, keeps those reports
 * to one each. call matches LoopManager's methods by name and argument count through reflection.
 */
package games.loop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.firebase.MessagingUnityPlayerActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import games.loop.android.LocalNotification;
import games.loop.android.LoopManager;
import games.loop.android.PushNotification;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The start. Unity cannot run here, so this class does Unity's part on top of Robolectric: it sets the remote-config
 * console's values from its arguments (key=value), starts the game's activity, creates LoopManager and then reads one
 * command a line from standard input: "Method arg…" calls LoopManager's public method as Unity's AndroidJavaObject.Call
 * does, "push title message…" delivers an FCM message, "local message…" schedules a local notification through
 * WorkManager and "relaunch" starts the game again. Every log line is printed, and so is each posted notification.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the exact request and notification objects already reported, compared by identity, so
     * each is printed once for the whole run, relaunches included.
     */
    private final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    private Activity activity;
    private LoopManager manager;

    public static void main(String[] args) {
        // The arguments reach play through this property, joined with newlines here and split on
        // them again there.
        System.setProperty("unityhost.config", String.join("\n", args));
        Result result = new JUnitCore().run(UnityHost.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        // The process exits 0 only when the run had no failures, after printing each failure's
        // trace.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        // Without arguments the property is empty, so the split yields one empty string that the
        // '=' check skips.
        for (String pair : System.getProperty("unityhost.config", "").split("\n")) {
            // Splits at the first '=' only, so "url=a=b" sets url to "a=b"; text without '=' is
            // ignored.
            if (pair.contains("=")) FirebaseRemoteConfig.console.put(pair.split("=", 2)[0], pair.split("=", 2)[1]);
        }
        // Every android.util.Log line goes to standard output, which is how the game's output is
        // seen.
        ShadowLog.stream = System.out;
        // WorkManager.getInstance in tests needs this set up first, and the local command relies
        // on it.
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        launch();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null; ) {
            // Separates the command word from the rest at the first run of spaces: "  push  Hi
            // there" trims to "push  Hi there" and splits into "push" and "Hi there".
            String[] words = line.trim().split(" +", 2);
            String rest = words.length > 1 ? words[1] : "";
            try {
                if (words[0].equals("relaunch")) launch();
                else if (words[0].equals("push")) {
                    // The first word is the title and the remainder the message; "push Sale" gives
                    // title "Sale" and an empty message.
                    String[] parts = rest.split(" ", 2);
                    Robolectric.setupService(PushNotification.class)
                            .onMessageReceived(new RemoteMessage(Map.of("title", parts[0], "message", parts.length > 1 ? parts[1] : "")));
                } else if (words[0].equals("local")) {
                    // The whole rest of the line is the message, inner spaces kept.
                    WorkManager.getInstance(app).enqueue(new OneTimeWorkRequest.Builder(LocalNotification.class)
                            .setInputData(new Data.Builder().putString("message", rest).build()).build());
                } else if (!words[0].isEmpty()) call(words[0], rest);
            } catch (Exception e) {
                // Reflection wraps what LoopManager throws in an InvocationTargetException, so its
                // cause is printed; the loop then goes on with the next line.
                System.out.println("Unity caught: " + (e.getCause() != null ? e.getCause() : e));
            }
            // Runs after failed commands too, so looper work and notifications they left are still
            // handled.
            settle();
        }
    }

    private void launch() {
        // setup takes the activity from create through resume before LoopManager is built, so the
        // activity exists first as it does under Unity.
        activity = Robolectric.buildActivity(MessagingUnityPlayerActivity.class).setup().get();
        manager = new LoopManager();
        settle();
    }

    /** Calls LoopManager's public method of that name and arity; the last argument takes the rest of the line. */
    private void call(String name, String rest) throws Exception {
        for (Method method : LoopManager.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // The split limit equals the parameter count (at least 1), so the last argument keeps
            // the rest of the line. "SetFirebaseUserProperty skin red" against two parameters
            // gives "skin" and "red"; a one-parameter overload of that name would take "skin red"
            // whole, and getMethods returns methods in no fixed order. An empty rest matches only
            // methods without parameters.
            String[] words = rest.isEmpty() ? new String[0] : rest.split(" ", Math.max(types.length, 1));
            if (!method.getName().equals(name) || types.length != words.length) continue;
            Object[] args = new Object[types.length];
            // Only int parameters are parsed; a non-numeric word throws NumberFormatException, and
            // any other parameter type receives the String, so invoke throws; play reports both.
            for (int i = 0; i < types.length; i++) args[i] = types[i] == int.class ? Integer.parseInt(words[i]) : words[i];
            Object result = method.invoke(manager, args);
            // Void methods print nothing.
            if (method.getReturnType() != void.class) System.out.println(name + " returned " + result);
            return;
        }
        // Reached when no public method has both that name and that word count.
        System.out.println("Unity: no method " + name + " for " + Arrays.toString(rest.split(" ")));
    }

    /** Runs what is due on the main looper, lets the user allow a pending permission and prints new notifications. */
    private void settle() {
        // Runs everything queued on the main looper, such as posted callbacks, before permissions
        // and notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the latest request is read, so an earlier one left in the same step is not granted.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // seen.add returns false for a request already answered, so each request is granted and
        // printed once.
        if (request != null && seen.add(request)) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            System.out.println("User allowed " + String.join(", ", request.requestedPermissions));
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            if (!seen.add(notification)) continue;
            StringBuilder texts = new StringBuilder();
            // Inflates the notification's custom content view against the application to read its
            // visible texts, printed as in "Notification on loop_games: [Lives are full]".
            collectTexts(notification.contentView.apply(app, null), texts);
            System.out.println("Notification on " + notification.getChannelId() + ":" + texts);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden view is skipped along with all its children, so a GONE title adds nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        // TextView subclasses such as Button count too.
        if (view instanceof TextView) texts.append(" [").append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
