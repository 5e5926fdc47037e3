// Stand-in for Firebase's FirebaseMessagingService: a plain android Service. A push is delivered by
// starting the service with an Intent; onStartCommand turns its extras into a RemoteMessage and
// calls onMessageReceived on the calling thread. Extras:
//   "fcm.notification.title", "fcm.notification.body", "fcm.notification.image" (an image URL)
//   are the notification fields; if none of them is present the message has no notification.
//   Every other String extra is a data key -> value.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import java.util.HashMap;
import java.util.Map;

public abstract class FirebaseMessagingService extends Service {
    public static final String EXTRA_TITLE = "fcm.notification.title";
    public static final String EXTRA_BODY = "fcm.notification.body";
    public static final String EXTRA_IMAGE = "fcm.notification.image";

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    @SuppressWarnings("deprecation") // Bundle.get: any extra may be a non-String, which is skipped
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
                if (extras.get(key) instanceof String value && !key.equals(EXTRA_TITLE) && !key.equals(EXTRA_BODY)
                        && !key.equals(EXTRA_IMAGE)) {
                    data.put(key, value);
                }
            }
            String title = extras.getString(EXTRA_TITLE);
            String body = extras.getString(EXTRA_BODY);
            String image = extras.getString(EXTRA_IMAGE);
            RemoteMessage.Notification notification = title == null && body == null && image == null ? null
                    : new RemoteMessage.Notification(title, body, image == null ? null : Uri.parse(image));
            onMessageReceived(new RemoteMessage(data, notification));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
