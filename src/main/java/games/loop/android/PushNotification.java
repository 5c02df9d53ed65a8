/*
 * Receives Firebase Cloud Messaging data messages and shows them as a custom-layout notification.
 * A tap reopens the activity named in LoopManager.mainActivity. Resources are looked up by name at
 * runtime. The pending intent and layout are chosen by API level, and from API 26 the notification
 * is posted on a channel that CreateNotificationChannel creates.
 */
package games.loop.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class PushNotification extends FirebaseMessagingService {
		/**
		 * Vibration pattern: wait 500 ms, then vibrate 500 ms.
		 */
		public static long[] vibration = new long[]{500, 500};
		public static String channel = "loop_games";
		public static String description = "We make good casual games.";
		public static CharSequence name = "Maple Studio";
		
		@Override
		public void onMessageReceived(RemoteMessage remoteMessage) {
			// Reads only the data payload, so a message without "message" or "title" keys passes
			// null text.
			String text = remoteMessage.getData().get("message");
			String title = remoteMessage.getData().get("title");
			sendNotification(text, title);
		}
     
		/**
		 * If the activity class named by LoopManager.mainActivity cannot be loaded, no
		 * notification is shown.
		 */
		private void sendNotification(String message, String title) {
			Class c = null;
			
			try {
				 c = Class.forName(LoopManager.mainActivity);	 
			} catch (ClassNotFoundException ex) {
			}
			
			if(c == null) return;
			
			Resources res = this.getResources();
			
			Intent intent = new Intent(this, c);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			// getIdentifier returns 0 for a resource name that is not found.
			int smallIconId = res.getIdentifier("ic_stat_small_icon", "drawable", getPackageName());
			int contentViewId = res.getIdentifier("loop_notification", "layout", getPackageName());
			int messageViewId = res.getIdentifier("notif_message", "id", getPackageName());
			int titleViewId = res.getIdentifier("notif_title", "id", getPackageName());

			RemoteViews remoteViews = new RemoteViews(getPackageName(), contentViewId);
			remoteViews.setTextViewText(messageViewId, message);

			PendingIntent pendingIntent;
			
			// From API 31 the pending intent must declare mutability. This branch also hides the
			// title view and gives the message a 50 dp right margin.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
			{
				pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
				remoteViews.setViewVisibility(titleViewId, View.GONE);
				remoteViews.setViewLayoutMargin(messageViewId, RemoteViews.MARGIN_RIGHT, 50.0f, TypedValue.COMPLEX_UNIT_DIP);
			}
			else{
				pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
				remoteViews.setTextViewText(titleViewId, title);
			}
			
			 
			 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				// Creating a channel that already exists does not reset the user's settings, so
				// this runs on every message.
				CreateNotificationChannel(this);
				Notification.Builder androidOBuilder = new Notification.Builder(this, channel)
				.setAutoCancel(true)
				.setSmallIcon(smallIconId)
				.setCustomContentView(remoteViews)
				.setContentIntent(pendingIntent);
				// Notification ID 0 is always reused, so each new message replaces the previous
				// one.
				notificationManager.notify(0, androidOBuilder.build());
			}
			else{
				// The legacy path shows the message as ticker text, with a timestamp of 0, and
				// uses the system default lights, vibration and sound.
				Notification notification = new Notification(smallIconId, message, 0);
				notification.contentView = remoteViews;
				notification.contentIntent = pendingIntent;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.defaults |= Notification.DEFAULT_LIGHTS;
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				notification.defaults |= Notification.DEFAULT_SOUND;
				
				notificationManager.notify(0, notification);
			}
		}
		
		/**
		 * Registers the shared channel with default importance, blue lights and the vibration
		 * pattern above. Does nothing below API 26.
		 */
		static void CreateNotificationChannel(Context context){
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
			NotificationChannel notificationChannel = new NotificationChannel(channel, name, NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.setDescription(description);
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.BLUE);
			notificationChannel.enableVibration(true);
			notificationChannel.setVibrationPattern(vibration);
			mNotificationManager.createNotificationChannel(notificationChannel);
		}
		
		
	}
