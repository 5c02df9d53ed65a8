/*
 * Posts one local notification as a WorkManager job, using the "message" string from the worker's
 * input data. doWork passes that text to ShowNotification, which loads the launch activity class
 * by the name in LoopManager.mainActivity, fills a custom RemoteViews layout found by resource
 * name, and posts it with a tap intent that reopens that activity. Below API 26 it builds a plain
 * Notification with id 0. From API 26 it uses NotificationCompat on the push channel with id 1.
 */
package games.loop.android;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class LocalNotification extends Worker {
    public LocalNotification(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }
    @NonNull
    @Override
    public Result doWork() {
        // getString returns null when the key is missing. Success is returned even when nothing
        // was posted, so WorkManager does not retry after a missing activity or a denied
        // permission.
        ShowNotification(getInputData().getString("message"));
        return Result.success();
    }
    private void ShowNotification(String notificationBody)
    {
        PackageManager pm;
        Class<?> mainActClass = null;
        try {
            mainActClass = Class.forName(LoopManager.mainActivity);
        } catch (ClassNotFoundException e) {
        }
        // The tap intent needs a target class, so if it cannot be loaded the method returns
        // without posting anything.
        if (mainActClass == null) return;
        pm = getApplicationContext().getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {ai = null;}
        final String applicationName = (String) pm.getApplicationLabel(ai);
        Intent intent = new Intent(getApplicationContext(), mainActClass);
        // CLEAR_TOP finishes any activities above an existing instance of the main activity, so a
        // tap brings that instance back to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)
        {
            // From API 33 posting needs the POST_NOTIFICATIONS runtime permission, so without it
            // the method returns before building anything.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        PendingIntent pendingIntent;

        Resources res = getApplicationContext().getResources();
        // getIdentifier resolves resources by name at runtime and returns 0 when no match exists
        // in the app package.
        int icon = res.getIdentifier("ic_stat_small_icon", "drawable", getApplicationContext().getPackageName());
        NotificationManagerCompat nm = NotificationManagerCompat.from(getApplicationContext());
        RemoteViews notificationView = new RemoteViews(getApplicationContext().getPackageName(), res.getIdentifier("loop_notification", "layout", getApplicationContext().getPackageName()));

        notificationView.setTextViewText(res.getIdentifier("notif_message", "id", getApplicationContext().getPackageName()), notificationBody);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            // From API 31 a PendingIntent must declare whether it is mutable. FLAG_IMMUTABLE
            // satisfies that, and FLAG_ONE_SHOT lets the intent fire only once.
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            // On this path the title view is hidden, and the message gets a 50dp right margin.
            // Older versions put the app label in the title instead.
            notificationView.setViewVisibility(res.getIdentifier("notif_title", "id", getApplicationContext().getPackageName()), View.GONE);
            
            notificationView.setViewLayoutMargin(res.getIdentifier("notif_message", "id", getApplicationContext().getPackageName()), RemoteViews.MARGIN_RIGHT, 50, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
            notificationView.setTextViewText(res.getIdentifier("notif_title", "id", getApplicationContext().getPackageName()), applicationName);
        }
        Notification notification;
        final int notificationId;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            // A when value of 0L sets the notification timestamp to the epoch.
            notification = new Notification(icon, notificationBody, 0L);
            notification.contentView = notificationView;
            //our Pendingintent
            notification.contentIntent = pendingIntent;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_SOUND;
            // Fixed ids mean each new notification replaces the previous one from the same branch
            // rather than stacking.
            notificationId = 0;
            nm.notify(notificationId, notification);
        } else {
            notificationId = 1;
            // From API 26 the builder posts to PushNotification.channel, which is created here
            // too, so a local notification shows even before any push arrived.
            PushNotification.CreateNotificationChannel(getApplicationContext());
            notification = new NotificationCompat.Builder(getApplicationContext(), PushNotification.channel)
                    .setAutoCancel(true)
                    .setSmallIcon(icon)
                    .setCustomContentView(notificationView)
                    .setContentIntent(pendingIntent)
                    .build();
            nm.notify(notificationId, notification);
        }
    }
}
