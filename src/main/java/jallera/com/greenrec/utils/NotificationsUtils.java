/*
 * Builds and posts the app's chat notifications from a title and a message, with a tap action that
 * opens UIContainer. A process-wide singleton holds the context from its first getInstance call.
 * sendOreoNotification goes through OreoNotification's channel and builder on API 26+, and
 * sendNotification through NotificationCompat below that. Both use the fixed id from
 * getNotificationId as the PendingIntent request code and as the notification id, so each new
 * notification replaces the one already shown.
 */
package jallera.com.greenrec.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import jallera.com.greenrec.Activities.UIContainer;
import jallera.com.greenrec.Notification.OreoNotification;
import jallera.com.greenrec.R;
import jallera.com.greenrec.Service.GREENRECFirebaseMessagingService;

public class NotificationsUtils {

        private static final String TAG = GREENRECFirebaseMessagingService.class.getSimpleName();
        private static final String NOTIF_TAG = "DEVICE_FIREBASE_TOKEN";

        private static NotificationsUtils notificationsUtils;
        /**
         * Set by the first getInstance call; contexts passed to later calls are ignored.
         */
        private static Context mCtx;

        private NotificationsUtils(Context context){
            mCtx = context;
        }

        /**
         * synchronized keeps two threads from creating two instances on first use.
         */
        public static synchronized NotificationsUtils getInstance(Context context){
            if(notificationsUtils==null)
            {
                notificationsUtils = new NotificationsUtils(context);
            }
            return notificationsUtils;
        }

    @TargetApi(Build.VERSION_CODES.O)
    public void sendOreoNotification(String title, String message) {
        final int notId = getNotificationId();
        Intent intent = returnIntent();
        Bundle bundle = new Bundle();
        bundle.putString("type", "notification");
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets the tap action be sent only once.
        PendingIntent resultIntent = PendingIntent.getActivity(mCtx, notId, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Constructing it registers the channel again under the same id the builder uses, so the
        // notification lands on that channel.
        OreoNotification oreoNotification = new OreoNotification(mCtx);

        Notification.Builder builder = oreoNotification.getOreoNotification(title, message, resultIntent, alarmSound);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_notifications);
            builder.setColor(mCtx.getResources().getColor(R.color.colorPrimaryDark));
        }

        int clampedId;
        // Negative ids clamp to 0. With the value 24627 from getNotificationId, notId is always
        // chosen.
        if(notId > 0)
        {
            clampedId = notId;
        }
        else{clampedId = 0;}

        oreoNotification.getManager().notify(clampedId, builder.build());
    }

    /**
     * The digits of the string give 24627, which fits in an int, so parseInt cannot overflow here.
     */
    public int getNotificationId() {
        String chars = "somerandomtex24627t";
        String a = chars.replaceAll(
                "[\\D]", "");
        return Integer.parseInt(a);
    }

    public Intent returnIntent() {
        return new Intent(mCtx, UIContainer.class);
    }


    /**
     * The service calls this only below API 26, which is why the builder is created without a
     * channel id.
     */
    public void sendNotification(String title, String message) {

            NotificationManager notificationManager =
                    (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);


            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            final int notId = getNotificationId();
            Intent intent = returnIntent();
            Bundle bundle = new Bundle();
            bundle.putString("type", "notification");
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent resultIntent = PendingIntent.getActivity(mCtx, notId, intent,
                    PendingIntent.FLAG_ONE_SHOT);


            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(mCtx)
                            .setSmallIcon(R.drawable.ic_notifications)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(resultIntent);


            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                notificationBuilder.setColor(mCtx.getResources().getColor(R.color.colorPrimaryDark));
            }

        // Same clamp as the Oreo path: 24627 is positive, so notId is kept.
        int clampedId;
        if(notId > 0)
        {
            clampedId = notId;
        }
        else{clampedId = 0;}


        notificationManager.notify(clampedId, notificationBuilder.build());

    }
}
