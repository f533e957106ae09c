/*
 * Starts the stopwatch service in the foreground on Android 8 and later, where a notification must
 * name a channel. It creates the low-importance channel, builds a notification that reopens the
 * main screen, and then starts the stopwatch updates.
 */
package pl.dorremex.RunCalc;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

/** RunCalcService for Android 8+: its foreground notification goes through a channel. */
public class RunCalcService8 extends RunCalcService {

	static final String CHANNEL_ID = "RunCalcStopwatch";

	public void onStart(Intent intent, int startid) {

		// The channel must exist before the notification that names CHANNEL_ID is posted; creating
		// it again on later starts does not throw.
		NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "RunCalc " + RunCalcLabel.getText("MENU_STOPWATCH", RunCalc.userLang), NotificationManager.IMPORTANCE_LOW);
		((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);

		Intent notificationIntent = new Intent(this.getApplicationContext(),RunCalc.class);
		// SINGLE_TOP with CLEAR_TOP brings the existing main screen back instead of stacking a new
		// one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

		notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
        .setContentIntent(contentIntent)
        .setSmallIcon(R.drawable.runcalc_notification);

		notification = notificationBuilder.build();

		// The id 1414 is the one the stopwatch test reads the notification back by.
		startForeground(1414, notification);

		updateStopwatchTime();

		// Sets the update flag and a fresh Handler on the service's thread before runService.
		RunCalc.updateTime = true;

		RunCalc.handler = new Handler();

		RunCalc.runService();

	}

}
