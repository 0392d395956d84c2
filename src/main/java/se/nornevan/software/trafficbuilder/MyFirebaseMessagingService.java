/*
 * Turns incoming push data messages into system notifications. Every data entry is copied as an
 * extra into an intent that reopens the launcher activity, and the numeric "type" entry picks the
 * channel: 1 or 2 go to comments and 3 or 4 go to maps. Any other type, or a missing or
 * non-numeric one, shows nothing. The title and body come from the data entries of the same names.
 */
package se.nornevan.software.trafficbuilder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

  @Override
  public void onMessageReceived(RemoteMessage message) {
    Intent intent = new Intent(this, AndroidLauncher.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.setAction(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    for (Map.Entry<String, String> entry : message.getData().entrySet()) {
      intent.putExtra(entry.getKey(), entry.getValue());
    }
    int type;
    try {
      // A missing "type" entry gives parseInt(null), which also throws NumberFormatException, so
      // such messages are dropped here.
      type = Integer.parseInt(message.getData().get("type"));
    } catch (NumberFormatException e) {
      return;
    }
    String channelId = null;
    String channelName = null;

    switch (type) {
      case 1:
      case 2:
        channelId = "ch_comment";
        channelName = "Comments";
        break;
      case 3:
      case 4:
        channelId = "ch_map";
        channelName = "Maps";
        break;
      default:
        return;
    }

    // A time-based request code gives each notification its own PendingIntent, so
    // FLAG_UPDATE_CURRENT does not replace the extras of an earlier notification's intent.
    int reqCode = (int) System.currentTimeMillis();

    PendingIntent pendingIntent = PendingIntent.getActivity(this, reqCode, intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
        .setSmallIcon(R.drawable.ic_stat_notification)
        .setContentTitle(message.getData().get("title"))
        .setContentText(message.getData().get("body"))
        .setAutoCancel(true)
        .setColorized(true)
        .setContentIntent(pendingIntent);

    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    // Channels exist only from API 26 on. Creating a channel with an ID that already exists is
    // allowed, so this runs for every message.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));
    }

    // A time-based ID makes each message a separate notification instead of replacing the previous
    // one.
    notificationManager.notify((int) System.currentTimeMillis(), builder.build());

  }

  /**
   * The new token is neither stored nor sent anywhere.
   */
  @Override
  public void onNewToken(String s) {
    // Do nopthing
  }
}
