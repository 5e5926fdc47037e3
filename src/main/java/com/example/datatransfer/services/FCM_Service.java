/*
 * Receives Firebase Cloud Messaging pushes and turns them into custom notifications, after
 * subscribing at creation to a topic named after the package. A message with a non-empty
 * notification body becomes a notification that opens the splash screen. Any other message is read
 * as data describing another app's store listing, which is shown only when that package is not
 * installed; tapping it opens the link. The fields isAppInstall and appUrl carry that choice from
 * onMessageReceived to showNotification, so they must be set before the download and notify steps
 * run.
 */
package com.example.datatransfer.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.example.datatransfer.R;
import com.example.datatransfer.ui.ActivitySplash;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.URL;
import java.util.regex.Pattern;

public class FCM_Service extends FirebaseMessagingService {
    boolean isAppInstall = false;
    String appUrl = "";

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
    }

    @Override
    public void onCreate() {
        FirebaseMessaging.getInstance().subscribeToTopic(getPackageName());
        super.onCreate();
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        if (message.getNotification() != null && message.getNotification().getBody() != null
                && !message.getNotification().getBody().isEmpty()) {
            // This is reset on every message because the field outlives a single push; otherwise a
            // tap would still go to an earlier promotional link.
            isAppInstall = false;
            RemoteMessage.Notification notification = message.getNotification();

            String title = notification.getTitle();
            String body = notification.getBody();

            if (notification.getImageUrl() != null) {
                // An empty icon URL makes the download step skip the icon and load only the
                // feature image.
                downloadImgAnShowNotify(notification.getImageUrl().toString(), "", title, body);
            } else {
                showNotification(getRemoteView(title, body));
            }
        } else {
            appUrl = message.getData().get("app_url");
            // Without a store link there is nothing to promote.
            if (appUrl == null) {
                return;
            }
            // package name follows "details?id=" in a store link
            String[] urlParts = appUrl.split(Pattern.quote("details?id="));
            // For a link ending in details?id=a.b.c&hl=en, the first split leaves a.b.c&hl=en as
            // its last part, and the second split cuts that to a.b.c. A link without the marker is
            // kept whole up to its first ampersand.
            if (isInstalled(urlParts[urlParts.length - 1].split("&")[0])) {
                return;
            }

            // This is set only after the install check, so showNotification builds a tap intent
            // that opens appUrl.
            isAppInstall = true;
            String iconUrl = message.getData().get("icon");
            String title = message.getData().get("title");
            String body = message.getData().get("short_desc");
            String featureUrl = message.getData().get("feature");

            downloadImgAnShowNotify(featureUrl, iconUrl, title, body);

        }

    }

    private RemoteViews getRemoteView(String title, String body) {
        RemoteViews smallView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.fcm_notification);

        smallView.setTextViewText(R.id.tv_title, title);
        smallView.setTextViewText(R.id.tv_body, body);

        return smallView;
    }

    public void showNotification(RemoteViews remoteViews) {
        Intent intent;

        if (isAppInstall) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));

        } else {
            intent = new Intent(this, ActivitySplash.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // From Android 12, a PendingIntent must state its mutability; immutable keeps other apps
        // from changing the wrapped intent.
        int flag = Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flag);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "Saver")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent)
                .setCustomContentView(remoteViews)
                .setCustomBigContentView(remoteViews);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id matches the one given to the builder. Registering the same id again
            // on later notifications does not create a second channel.
            NotificationChannel channel = new NotificationChannel("Saver", "Important", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        // With a fixed id of 0, each new notification replaces the one currently shown.
        notificationManager.notify(0, notificationBuilder.build());
    }

    void downloadImgAnShowNotify(String imgUrl, String iconUrl, String title, String body) {
        RemoteViews remoteViews = getRemoteView(title, body);
        try {
            // Any failure in either download, including a null or malformed URL, jumps to the
            // catch, which still shows the notification with text only. Neither image is applied
            // in that case, because the feature bitmap is set only after the icon step finishes.
            InputStream in = (InputStream) new URL(imgUrl).getContent();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (!iconUrl.isEmpty()) {
                in = (InputStream) new URL(iconUrl).getContent();
                Bitmap bitmap1 = BitmapFactory.decodeStream(in);
                in.close();
                remoteViews.setImageViewBitmap(R.id.icon, bitmap1);
            }
            remoteViews.setImageViewBitmap(R.id.iv_feature, bitmap);
            showNotification(remoteViews);
        } catch (Exception e) {
            showNotification(remoteViews);
            e.printStackTrace();
        }
    }

    boolean isInstalled(String uri) {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(uri, 0);
            // A package that is installed but disabled returns false here, so its promotion is
            // still shown.
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
