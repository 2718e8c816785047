package com.dalvelor.tvlistings;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Build;

import app.reminders.NightModeHelper;
import app.reminders.TimeUtils;

import java.security.interfaces.RSAPublicKey;

/**
 * The application: holds the public key, the program category to highlight, and creates the
 * reminder notification channels.
 */
public class DalveLorApplication extends Application {
    /** The program category the home and schedule lists highlight; "None" highlights nothing. */
    public String highlightCategory = "None";

    private RSAPublicKey publicKey;
    private boolean ready = false;

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences sharedPreferences = getSharedPreferences("UTILS_PREFERENCE", MODE_PRIVATE);
        NightModeHelper.setNightMode(sharedPreferences.getString("pref_theme", "MODE_NIGHT_FOLLOW_SYSTEM"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel("NOTIFICATION_CHANNEL_DEFAULT",
                    getString(R.string.notification_channel_default), NotificationManager.IMPORTANCE_HIGH));
            NotificationChannel bedtime = new NotificationChannel("NOTIFICATION_CHANNEL_BEDTIME",
                    getString(R.string.notification_channel_bedtime), NotificationManager.IMPORTANCE_LOW);
            bedtime.setSound(null, null);
            bedtime.enableVibration(false);
            notificationManager.createNotificationChannel(bedtime);
        }
        ready = true;
    }

    public synchronized RSAPublicKey getPublicKey() {
        if (publicKey == null) {
            publicKey = TimeUtils.loadPublicKey(this);
        }
        return publicKey;
    }

    /** True once the application is set up, so lists may load posters. */
    public boolean isReady() {
        return ready;
    }
}
