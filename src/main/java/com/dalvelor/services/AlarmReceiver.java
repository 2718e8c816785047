/*
 * Turns a fired reminder alarm into a notification. onReceive reads the ALARM_OBJECT bundle. When
 * that bundle names a show image directory and file, it downloads the image with Glide before
 * calling showNotification; otherwise it notifies at once without a picture. showNotification
 * chooses the channel, style, sound and vibration from shared preferences and the current hour. A
 * tap opens MainActivity, StationListingsActivity and GuideActivity as a back stack. In every case
 * onReceive then asks ReminderScheduler to reschedule reminders.
 */
package com.dalvelor.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalvelor.tvlistings.GuideActivity;
import com.dalvelor.tvlistings.MainActivity;
import com.dalvelor.tvlistings.R;
import com.dalvelor.tvlistings.StationListingsActivity;

import app.reminders.ReminderScheduler;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Lollipop and later get the dedicated notification drawable; earlier versions fall back to
     * the launcher icon.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.notification : R.mipmap.ic_launcher;
    }

    private void showNotification(Context context, Bundle extraData, Bitmap showImageBm) {
        String stationId = extraData.getString("ALARM_STATIONID", "");
        long programAutoId = extraData.getLong("ALARM_PROGRAM_AUTOID", 0);
        String title = extraData.getString("ALARM_TITLE", "");
        String message = extraData.getString("ALARM_DES", "");
        String bigText = extraData.getString("ALARM_BIG_TEXT", "");
        // The hash of the program auto id serves as both the notify id and the PendingIntent
        // request code, so a second alarm for the same program replaces its earlier notification.
        // Long.hashCode is (int)(v ^ (v >>> 32)), so 42 stays 42.
        int uniqueNotificationId = Long.valueOf(programAutoId).hashCode();

        String tvObjectId = extraData.getString("tvObjectId");
        String eprogramId = extraData.getString("eprogramId");
        String programId = extraData.getString("programId");
        long requestStartTime = extraData.getLong("requestStartTime");

        Toast.makeText(context, title + " " + message, Toast.LENGTH_LONG).show();

        Bitmap bm = showImageBm;
        boolean hasBitmap = true;
        // When no image was downloaded, the launcher bitmap becomes the large icon and hasBitmap
        // stays false, so the text style is used instead of a big picture of the icon.
        if (bm == null) {
            hasBitmap = false;
            bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        }

        int iconBgColor = ContextCompat.getColor(context, R.color.notifIconBackgroundColor);

        SharedPreferences settings = context.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);
        boolean bedtimeModeActive = settings.getBoolean("pref_bedtime_mode", false);
        String notificationChannelId = "NOTIFICATION_CHANNEL_DEFAULT";
        boolean inBedtimeWindow = false;

        // The bedtime window runs from 22:00 through 05:59 local time and wraps past midnight:
        // hours 23 and 3 match, while 6 and 21 do not. Inside the window the bedtime channel is
        // used and, before Oreo, sound and vibration are left off.
        if (bedtimeModeActive) {
            final GregorianCalendar calendar = new GregorianCalendar();
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            if (currentHour >= 22 || currentHour < 6) {
                notificationChannelId = "NOTIFICATION_CHANNEL_BEDTIME";
                inBedtimeWindow = true;
            }
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, notificationChannelId);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        mBuilder.setSmallIcon(getNotificationIcon());
        mBuilder.setLargeIcon(bm);
        mBuilder.setAutoCancel(true);
        mBuilder.setColor(iconBgColor);

        if (hasBitmap) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(bm);
            bigPictureStyle.setSummaryText(message);
            // Clearing the expanded large icon keeps the picture from appearing twice when the
            // notification is expanded.
            bigPictureStyle.bigLargeIcon((Bitmap) null);
            mBuilder.setStyle(bigPictureStyle);
        } else {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(bigText);
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.setSummaryText(message);
            mBuilder.setStyle(bigTextStyle);
        }

        // From Oreo on, the notification channel controls sound and vibration, so these builder
        // settings only matter on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { // pre android oreo

            String ringtoneUri = settings.getString("pref_notifications_ringtone", "Default");
            Uri notificationUri = null;
            // "Default" maps to the system notification sound. An empty preference means silent
            // and leaves notificationUri null.
            if ("Default".equals(ringtoneUri)) {
                ringtoneUri = "content://settings/system/notification_sound";
            }
            if (!"".equals(ringtoneUri)) {
                try {
                    notificationUri = Uri.parse(ringtoneUri);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }
            }
            if (notificationUri != null && !inBedtimeWindow) {
                mBuilder.setSound(notificationUri);
            }

            boolean vibrate = settings.getBoolean("pref_notifications_vibrate", true);
            if (vibrate && !inBedtimeWindow) {
                long[] pattern = {100, 200, 300, 400, 500, 400};
                mBuilder.setVibrate(pattern);
            }
        }

        Intent resultIntent = new Intent(context, MainActivity.class);
        Intent listingsIntent = new Intent(context, StationListingsActivity.class);
        listingsIntent.putExtra("STATION_ID", stationId);
        listingsIntent.putExtra("activeDay", 0);

        Intent guideIntent = new Intent(context, GuideActivity.class);
        guideIntent.putExtra("GUIDE_REQUEST_TYPE", "PROGRAM");
        guideIntent.putExtra("tvObjectId", tvObjectId);
        guideIntent.putExtra("eprogramId", eprogramId);
        guideIntent.putExtra("programId", programId);
        guideIntent.putExtra("stationId", stationId);
        guideIntent.putExtra("requestStartTime", requestStartTime);

        // The tap stack is Main, then listings for the station on day 0, then the guide page for
        // the program. Back from the guide therefore returns to the listings and then to Main.
        // addParentStack first adds Main's declared parents.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        stackBuilder.addNextIntent(listingsIntent);
        stackBuilder.addNextIntent(guideIntent);

        // FLAG_UPDATE_CURRENT with the per-program request code makes a repeat alarm for the same
        // program refresh the extras instead of reusing old ones.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(uniqueNotificationId, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(uniqueNotificationId, mBuilder.build());
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        // The sender must attach the ALARM_OBJECT bundle to the intent; every later read here and
        // in showNotification depends on it.
        final Bundle extraData = intent.getBundleExtra("ALARM_OBJECT");
        String showImageDir = extraData.getString("ALARM_IMG_SHOW_DIR", "");
        String showImageName = extraData.getString("ALARM_IMG_SHOW_NAME", "");

        if (!"".equals(showImageDir) && !"".equals(showImageName)) {
            // The image path joins the directory and file name under the showphotos path: dir "12"
            // with name "a.jpg" ends in "/12/a.jpg".
            String imageUrl = "http://media.example/showphotos/" + showImageDir + "/" + showImageName;
            RequestOptions options = new RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA).dontAnimate();
            Glide.with(context).asBitmap().apply(options).load(imageUrl).into(new CustomTarget<Bitmap>() {

                // Created while onReceive runs on the main thread, so the posted clear runs there
                // later, outside Glide's own failure callback.
                Handler handler = new Handler();
                CustomTarget<Bitmap> callback = this;

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    showNotification(context, extraData, resource);
                }

                // A failed download still notifies, only without the picture, so an image error
                // never drops the reminder.
                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    handler.post(new Runnable() {
                        public void run() {
                            Glide.with(context).clear(callback); // cancels the image fetch process
                        }
                    });
                    showNotification(context, extraData, null);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
        } else {
            showNotification(context, extraData, null);
        }

        // Rescheduling runs straight after the notification path starts, without waiting for the
        // image download.
        ReminderScheduler scheduler = new ReminderScheduler(context);
        scheduler.rescheduleReminders();
    }
}
