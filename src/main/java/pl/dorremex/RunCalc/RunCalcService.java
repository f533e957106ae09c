/*
 * Foreground service that keeps a stopwatch notification up to date. onCreate gets the compat
 * notification manager. onStart builds a notification that reopens the RunCalc activity and enters
 * the foreground under id 1414. It then starts a thread that rewrites the notification text once a
 * second, sets RunCalc.updateTime and RunCalc.handler, and calls RunCalc.runService. onDestroy
 * cancels all notifications, clears updateTime and nulls the static notification, which is the
 * updater thread's stop signal.
 */
package pl.dorremex.RunCalc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class RunCalcService extends Service {
	
	NotificationCompat.Builder notificationBuilder;
	NotificationManagerCompat notificationManager;
	
	static Notification notification;
	static PendingIntent contentIntent;
	
	public void onCreate() {

		notificationManager = NotificationManagerCompat.from(getApplicationContext());
		
	}
		
	@Override
	public IBinder onBind(Intent intent) {		
		return null;
	}
	
	public void onStart(Intent intent, int startid) {

		Intent notificationIntent = new Intent(this.getApplicationContext(),RunCalc.class);
		// Single-top plus clear-top brings an existing RunCalc activity forward instead of
		// stacking another copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
				
		notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
        .setContentIntent(contentIntent)
        .setSmallIcon(R.drawable.runcalc_notification);
		
		notification = notificationBuilder.build();
		
		// The updater thread's notify calls use the same id 1414, so they replace this
		// notification instead of adding new ones.
		startForeground(1414, notification);

		updateStopwatchTime();
		
		RunCalc.updateTime = true;
		
		// A Handler created with no arguments binds to the calling thread's looper, here the
		// thread running onStart.
		RunCalc.handler = new Handler();
			
		RunCalc.runService();
				

	}
	
	public void onDestroy() {
		
		NotificationManager notificationManager = (NotificationManager)this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
				
		// Once this is null, the updater loop exits after its current one-second sleep.
		notification = null;
		
		RunCalc.updateTime = false;
	}
	
	public void updateStopwatchTime() {
					    
	    (new Thread(new Runnable() {
	    	
	        public void run() {
	        	
			    // The thread needs its own looper before Looper.loop can be called at the end.
			    Looper.prepare();
	        	
	            // Refresh the notification every second until the service is destroyed
	            while (notification != null) {
	        		    		
	                if (RunCalc.stopwatchRunning) {
	                    
	            	    notificationBuilder.setContentTitle("RunCalc " + RunCalcLabel.getText("MENU_STOPWATCH", RunCalc.userLang));
	                    // While the stopwatch runs, the shown time is the live span plus the
	                    // earlier total. With startTime 1000, actualTime 6000 and elapsedTime
	                    // 2000, it formats 7000.
	                    notificationBuilder.setContentText(RunCalcMath.getElapsedTimeString(RunCalc.actualTime-RunCalc.startTime+RunCalc.elapsedTime, false) + RunCalc.notificationDistance + "  " + RunCalcPanoruna.actualTime);	            	    
	                    notificationManager.notify(1414, notificationBuilder.build());
	                    
	                } else {
	                	
	                	notificationBuilder.setContentTitle("RunCalc " + RunCalcLabel.getText("MENU_STOPWATCH", RunCalc.userLang));
	                	// When the stopwatch is stopped, only the accumulated elapsedTime is
	                	// shown.
	                	notificationBuilder.setContentText(RunCalcMath.getElapsedTimeString(RunCalc.elapsedTime, false) + RunCalc.notificationDistance + "  " + RunCalcPanoruna.actualTime);	            	    
	                	notificationManager.notify(1414, notificationBuilder.build());
	                	
	                }
	                
	                try {
	                    Thread.sleep(1000);
	                } catch (InterruptedException e) { }
	            }
	          
			    Looper.loop();
	        }
			
	    })).start();
	}
	

}
