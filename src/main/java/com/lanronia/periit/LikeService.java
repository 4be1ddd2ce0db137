/*
 * A Service whose onBind returns null, so binding to it gives no interface. It declares two Intent
 * extra key names.
 */
package com.lanronia.periit;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class LikeService extends Service {
    private static final String NOTIFICATION_ID_EXTRA = "notificationId";
    private static final String IMAGE_URL_EXTRA = "imageUrl";


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


}
