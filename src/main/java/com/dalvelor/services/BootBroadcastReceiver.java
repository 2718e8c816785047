/*
 * Recreates reminder alarms when the broadcast arrives, such as after boot or a package
 * replacement. It loads reminders upcoming from now through ReminderDao and builds, for each
 * qualifying one, the extras bundle that AlarmReceiver reads. Each alarm is scheduled at start
 * time minus the lead time. It then reschedules reminders and, on package replacement, sets
 * startup flags for an upgrade check based on the stored headend ids.
 */
package com.dalvelor.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.database.ReminderDao;
import app.reminders.ReminderScheduler;
import app.reminders.TimeUtils;

import com.dalvelor.models.Reminder;

import java.util.List;
import java.util.Locale;

public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        List<Reminder> upcomingRemindersList;

        long currentTime = TimeUtils.getCurrentTimeSeconds();

        ReminderDao reminderDao = new ReminderDao(context);
        // The database stays open only for the single query and is closed before any scheduling
        // begins.
        reminderDao.openDatabase();
        upcomingRemindersList = reminderDao.getUpcomingReminders(currentTime);
        reminderDao.closeDatabase();

        ReminderScheduler scheduler = new ReminderScheduler(context);
        for (Reminder reminder : upcomingRemindersList) {

            // Only reminders whose parent program id is "1" get an alarm here; all others are
            // skipped.
            if (!"1".equals(reminder.getParentProgramId())) {
                continue;
            }

            String msgTitle = reminder.getProgramTitle();
            // The description reads "start on callsign (number)". A whole station number prints
            // with at least two digits, so 5.0 gives "05" and 12.0 gives "12", while 7.1 prints as
            // "7.1". A number of zero or less drops the parentheses.
            String msgDes = reminder.getStartTimeWithAmPm() + " on " + reminder.getCallSign() + ((reminder.getStationNumber() > 0) ? " (" + ((reminder.getStationNumber() % 1 == 0) ? String.format(Locale.US, "%02.0f", reminder.getStationNumber()) : reminder.getStationNumber()) + ")" : "");

            String msgNotificationText = "";

            // Big text starts with the season and episode: season 3 with episode 4 gives "Season
            // 3, Episode 4", and season 3 with episode 0 gives "Season 3".
            if (reminder.getSeason() > 0) {
                if (reminder.getEpisode() > 0) {
                    msgNotificationText += "Season " + reminder.getSeason() + ", Episode " + reminder.getEpisode();
                } else {
                    msgNotificationText += "Season " + reminder.getSeason();
                }
            }

            // The subtitle is joined with ": " only when season text exists, so "Season 3" plus
            // "Pilot" gives "Season 3: Pilot". With no season and no subtitle, the category is
            // used instead.
            msgNotificationText += ("".equals(reminder.getProgramSubtitle()) ? "" : ((!"".equals(msgNotificationText) ? ": " : "") + reminder.getProgramSubtitle()));
            if ("".equals(msgNotificationText) && !"".equals(reminder.getProgramCategory())) {
                msgNotificationText = reminder.getProgramCategory();
            }

            // Both values are in seconds: a start of 1000 with a lead of 300 fires the alarm at
            // 700.
            long alarmTimeSeconds = reminder.getStartTime() - reminder.getReminderBefore();

            Bundle extraData = new Bundle();
            extraData.putString("ALARM_STATIONID", reminder.getStationId());
            extraData.putLong("ALARM_PROGRAM_AUTOID", reminder.getProgramAutoId());
            extraData.putString("ALARM_TITLE", msgTitle);
            extraData.putString("ALARM_DES", msgDes);
            extraData.putString("ALARM_BIG_TEXT", msgNotificationText);
            extraData.putString("ALARM_IMG_SHOW_DIR", reminder.getShowImgDir());
            extraData.putString("ALARM_IMG_SHOW_NAME", reminder.getShowImgName());

            String eprogramId = "";
            // Only reminders with both season and episode above zero send a program id as
            // eprogramId; all others send an empty string.
            if (reminder.getSeason() > 0 && reminder.getEpisode() > 0) {
                eprogramId = reminder.getProgramId();
            }
            long requestStartTime = reminder.getStartTime();

            extraData.putString("tvObjectId", reminder.getTvObjectId());
            extraData.putString("eprogramId", eprogramId);
            extraData.putString("programId", reminder.getProgramId());
            extraData.putLong("requestStartTime", requestStartTime);

            scheduler.scheduleAlarm(TimeUtils.toCalendar(alarmTimeSeconds), reminder.getProgramAutoId(), extraData);
        }

        scheduler.rescheduleReminders();

        SharedPreferences settings = context.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();

        String action = intent.getAction();
        if (action != null) {
            if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
                String headendId = settings.getString("UTILS_HEADEND_ID", "");
                // A stored headend id of 1 to 9 characters sets the upgrade-check flag; an empty
                // id, or one of 10 or more characters, leaves it unset.
                if (headendId.length() > 0 && headendId.length() < 10) {
                    settingsEditor.putBoolean("STARTUP_CHECK_V2_UPGRADE_ACTION", true);
                    settingsEditor.apply();
                }
                boolean customLineupIsActive = settings.getBoolean("UTILS_IS_HAS_DATA_LINEUP_CUSTOM", false);
                if (customLineupIsActive) {
                    String customHeadendId = settings.getString("UTILS_CUSTOM_HEADEND_ID", "");
                    // With a custom lineup active, either id being 1 to 9 characters long sets the
                    // custom upgrade-check flag.
                    if ((customHeadendId.length() > 0 && customHeadendId.length() < 10) || (headendId.length() > 0 && headendId.length() < 10)) {
                        settingsEditor.putBoolean("STARTUP_CUSTOM_CHECK_V2_UPGRADE_ACTION", true);
                        settingsEditor.apply();
                    }
                }
            }
        }
    }
}
