/*
 * Receives Firebase Cloud Messaging pushes and turns each data message into a local notification.
 * It skips this when the user has switched notifications off or the session user has no status.
 * onMessageReceived picks the API 26+ path or the older path. Both read the same data keys,
 * prepare a picture style and a bundle of receiver details, then post through the
 * NotificationsUtils singleton. getBitmapFromURL downloads an image with a blocking HTTP request
 * and returns null on any I/O failure. Token refreshes are only logged.
 */
package jallera.com.greenrec.Service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jallera.com.greenrec.Notification.OreoNotification;
import jallera.com.greenrec.utils.AppSession;
import jallera.com.greenrec.utils.NotificationsUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GREENRECFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = GREENRECFirebaseMessagingService.class.getSimpleName();
    private static final String NOTIF_TAG = "DEVICE_FIREBASE_TOKEN";



    @Override
    public void onNewToken(String s) {
        // The token is only logged here; this method neither stores it nor sends it anywhere.
        Log.d(NOTIF_TAG, "Refreshed token: " + s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.e(TAG, "From: " + remoteMessage.getFrom());


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // A missing preference defaults to true, so notifications stay on until false is stored
        // under this key.
        boolean notificationsAvailable = getSharedPreferences("notifications",MODE_PRIVATE)
                .getBoolean("isnotificationsavailable", true);

        // Either condition returns before anything is posted, so neither send path runs.
        if (!notificationsAvailable || AppSession.getInstance(this).getUser().getStatus() == null) {return;}
        else{
                    // Channels are required from API 26 (O); the older path builds with
                    // NotificationCompat and no channel.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        sendOreoNotification(remoteMessage);
                    }
                    else
                    {
                        sendNotification(remoteMessage,notificationManager);
                    }

        }


    }


    @TargetApi(Build.VERSION_CODES.O)
    private void sendOreoNotification(RemoteMessage remoteMessage) {
        // getData returns a map, so a key absent from the payload yields null, and those nulls are
        // put into the bundle as they are.
        String receiverName= remoteMessage.getData().get("receiver_name");
        String receiverUserStatus= remoteMessage.getData().get("receiver_status");
        String receiverUserImage= remoteMessage.getData().get("receiver_image");
        String receiverId= remoteMessage.getData().get("receiver_id");
        String receiverLastStatus= remoteMessage.getData().get("last_seen");
        String receiverFirebaseToken= remoteMessage.getData().get("firebase_token");
        String message= remoteMessage.getData().get("message");
        String messageType= remoteMessage.getData().get("type_of_message");
        String messageDate= remoteMessage.getData().get("message_date");

        String title= remoteMessage.getData().get("title");

        Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        bigPictureStyle.setSummaryText(Html.fromHtml("New image file...").toString());
        // The message text is used as an image URL; for plain text the URL parse throws, the
        // IOException is caught and bigPicture receives null.
        bigPictureStyle.bigPicture(getBitmapFromURL(message));


        Bundle bundle = new Bundle();
        bundle.putString("type", "chattingnotif");
        bundle.putString("message", message);
        bundle.putString("receiver_name", receiverName);
        bundle.putString("receiver_status", receiverUserStatus);
        bundle.putString("receiver_image", receiverUserImage);
        bundle.putString("receiver_id", receiverId);
        bundle.putString("last_seen", receiverLastStatus);
        bundle.putString("firebase_token", receiverFirebaseToken);
        bundle.putString("message_type", messageType);
        bundle.putString("message_date", messageDate);

        OreoNotification oreoNotification = new OreoNotification(this);
        // NotificationsUtils builds and posts the notification from title and message alone.
        NotificationsUtils.getInstance(this).sendOreoNotification(title, message);
    }

    /**
     * Strips every non-digit from the fixed string and folds what is left into the int range
     * (4728924627 alone is too large for an int).
     */
    public int getNotificationId() {
        String chars = "somerand47289om"+"chattingtext24627t";
        String a = chars.replaceAll(
                "[\\D]", "");
        // 4728924627 % 2147483647 leaves 433957333, the id returned on every call.
        return (int) (Long.parseLong(a) % Integer.MAX_VALUE);
    }


    /**
     * Pre-API-26 counterpart of sendOreoNotification: it reads the same payload keys, uses the
     * NotificationCompat style and posts through NotificationsUtils.sendNotification.
     */
    private void sendNotification(RemoteMessage remoteMessage, NotificationManager notificationManager) {
        String receiverName= remoteMessage.getData().get("receiver_name");
        String receiverUserStatus= remoteMessage.getData().get("receiver_status");
        String receiverUserImage= remoteMessage.getData().get("receiver_image");
        String receiverId= remoteMessage.getData().get("receiver_id");
        String receiverLastStatus= remoteMessage.getData().get("last_seen");
        String receiverFirebaseToken= remoteMessage.getData().get("firebase_token");
        String message= remoteMessage.getData().get("message");
        String messageType= remoteMessage.getData().get("type_of_message");
        String messageDate= remoteMessage.getData().get("message_date");


        String title= remoteMessage.getData().get("title");

        // Each getBitmapFromURL call is a separate blocking download; this one fetches the
        // receiver image, the one below the message URL.
        getBitmapFromURL(receiverUserImage);

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        bigPictureStyle.setSummaryText(Html.fromHtml("New image file...").toString());
        bigPictureStyle.bigPicture(getBitmapFromURL(message));


        Bundle bundle = new Bundle();
        bundle.putString("type", "chattingnotif");
        bundle.putString("message", message);
        bundle.putString("receiver_name", receiverName);
        bundle.putString("receiver_status", receiverUserStatus);
        bundle.putString("receiver_image", receiverUserImage);
        bundle.putString("receiver_id", receiverId);
        bundle.putString("last_seen", receiverLastStatus);
        bundle.putString("firebase_token", receiverFirebaseToken);
        bundle.putString("message_type", messageType);
        bundle.putString("message_date", messageDate);

        NotificationsUtils.getInstance(this).sendNotification(title, message);
    }


    /**
     * Opens the URL, decodes the response body with BitmapFactory and returns the bitmap, or null
     * when the body is not a decodable image. It blocks until the body is read, so Android
     * requires it to run off the main thread.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // try-with-resources closes the stream before finally disconnects, on success and on
            // failure alike.
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // Any IOException, including a malformed URL or a failed connect, ends as a null
            // bitmap instead of reaching the caller.
            e.printStackTrace();
            return null;
        }
    }



}
