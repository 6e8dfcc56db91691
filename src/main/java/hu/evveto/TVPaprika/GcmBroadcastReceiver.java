/*
 * Turns an incoming push message into a status-bar notification that opens MainActivity on the
 * programme it refers to. The text, the schedule id and an optional programme id are read from the
 * intent through GCMHelper. A custom RemoteViews layout shows the text, and tapping the
 * notification delivers MainActivity.ACTION_PROGRAMME carrying those ids.
 */
package hu.evveto.TVPaprika;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

public class GcmBroadcastReceiver extends BroadcastReceiver {
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
	    // A message with no extras produces no notification.
	    if (!intent.getExtras().isEmpty()) {
	    	RemoteViews remview = new RemoteViews("hu.evveto.TVPaprika", R.layout.layout_notification);
	    	remview.setTextViewText(R.id.title, "TV Paprika");
	    	remview.setTextViewText(R.id.text2, GCMHelper.getNotificationText(intent));
	    	remview.setImageViewResource(R.id.icon, R.drawable.ic_stat_tv_paprika);
	    	
	    	String scheduleID = GCMHelper.getNotificationScheduleID(intent);
	    	String programID = GCMHelper.getNotificationProgramID(intent);
	    	 
	    	NotificationCompat.Builder builder =
	    	        new NotificationCompat.Builder(context)
	    	        .setSmallIcon(R.drawable.ic_stat_tv_paprika)
	    	        .setContent(remview);
	    	
	    	// Creates an explicit intent for an Activity in your app
	    	Intent resultIntent = new Intent(context, MainActivity.class);
	    	resultIntent.putExtra(TVPaprikaApplication.EXTRA_SCHEDULE_ID, scheduleID);
	    	// The programme extra is added only when present, so MainActivity has to cope with its
	    	// absence.
	    	if (programID != null) {
	    		resultIntent.putExtra(TVPaprikaApplication.EXTRA_PROGRAMME_ID, programID);
	    	}
	    	resultIntent.setAction(MainActivity.ACTION_PROGRAMME);
	    	
	    	// SINGLE_TOP together with CLEAR_TOP brings back an existing MainActivity and hands it
	    	// this intent, instead of stacking a new instance. NEW_TASK is needed to start an
	    	// activity from a receiver context.
	    	resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
	    			Intent.FLAG_ACTIVITY_CLEAR_TOP
	    			| Intent.FLAG_ACTIVITY_NEW_TASK);
	    	// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
	    	// extras, so a newer message's ids replace the older ones.
	    	PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0,
	    			resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    	builder.setContentIntent(resultPendingIntent);
	    	builder.setAutoCancel(true);
	    	Notification notif = builder.build();
	    	// The layout is also assigned straight to the notification's contentView field. That
	    	// field is deprecated, hence the suppression on onReceive.
	    	notif.contentView = remview;
	    	NotificationManager mNotificationManager =
	    	    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    	// The fixed id 0 makes each new message replace the previous notification rather than
	    	// add another.
	    	mNotificationManager.notify(0, notif);
	    }
	}
}
