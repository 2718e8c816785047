/*
 * Stores reminders in the reminder database and turns them into exact alarms that fire
 * AlarmReceiver, with the alarm text packed in a Bundle. saveReminder writes a row marked "0" and
 * then runs rescheduleReminders. That pass deletes expired rows, schedules each fetched row still
 * marked "0", and marks it "1" so a later pass skips it. setProgramReminder writes a row through a
 * ReminderDao the caller has already opened, and can schedule its alarm at once. Alarms are keyed
 * by the hash of the program auto id, so scheduleAlarm and cancelAlarm address the same pending
 * alarm for one program.
 */
package app.reminders;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import app.database.ReminderDao;
import app.database.StationDao;

import com.dalvelor.models.Program;
import com.dalvelor.models.Reminder;
import com.dalvelor.models.ShowReminder;
import com.dalvelor.models.Station;
import com.dalvelor.services.AlarmReceiver;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Context-scoped facade for alarm scheduling and notification management.
 */
public class ReminderScheduler
{
	/**
	 * Used for every system service, database and PendingIntent call; the constructor sets it
	 * once.
	 */
	private Context context = null;

	public ReminderScheduler(Context context)
	{
		this.context = context;
	}

	/**
	 * On Android O and later, returns false if the app's notifications are off or if any one of
	 * its channels has importance NONE, and returns true when the notification manager is
	 * unavailable. Older versions defer to NotificationManagerCompat.
	 */
	public boolean notificationsEnabled()
	{
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
		{
			NotificationManager mNotificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

			if(mNotificationManager != null)
			{
				if(!mNotificationManager.areNotificationsEnabled())
				{
					return false;
				}

				// Check if all channels allow notifications.
				final List<NotificationChannel> channels = mNotificationManager.getNotificationChannels();

				for(NotificationChannel channel : channels)
				{
					if(channel.getImportance() == NotificationManager.IMPORTANCE_NONE)
					{
						return false;
					}
				}
			}

			return true;
		}
		else
		{
			return NotificationManagerCompat.from(this.context).areNotificationsEnabled();
		}
	}

	public void cancelAlarm(long programAutoId)
	{
		// Long.hashCode XORs the two 32-bit halves of the id, so an id below 2^31, such as 42,
		// gives the key 42. scheduleAlarm derives its key the same way.
		int alarmKey = Long.valueOf(programAutoId).hashCode();

		AlarmManager alarm = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(this.context, AlarmReceiver.class);
		// PendingIntent matching ignores extras, so an intent with the same receiver class and
		// request code finds the alarm that scheduleAlarm created, and the cancel removes it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, alarmKey, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		alarm.cancel(pendingIntent);
	}

	public void saveReminder(Reminder appReminder, int minutes)
	{
		// The station row supplies the call sign, number and image fields that the Reminder does
		// not carry. The station database is closed before the reminder database is opened.
		StationDao stationDao = new StationDao(this.context,true);
		stationDao.openDatabase();
		Station station = stationDao.getStation(appReminder.getStationId());
		stationDao.closeDatabase();

		// "0" marks the row as not yet scheduled, so the rescheduleReminders call at the end picks
		// it up and schedules its alarm.
		appReminder.setParentProgramId("0");

		ReminderDao rDao = new ReminderDao(this.context);
		ContentValues cv = new ContentValues();

		cv.put("programId",appReminder.getProgramId());
		cv.put("stationId",appReminder.getStationId());
		cv.put("programTitle",appReminder.getProgramTitle());
		cv.put("programSubtitle",appReminder.getProgramSubtitle());
		cv.put("startTimeUTC",appReminder.getStartTime());
		cv.put("endTimeUTC",appReminder.getEndTime());
		cv.put("programAiringType",appReminder.getProgramAiringType());
		cv.put("programCategory",appReminder.getProgramCategory());
		cv.put("programRating",appReminder.getProgramRating());

		cv.put("programAutoId",appReminder.getProgramAutoId());
		cv.put("parentProgramId",appReminder.getParentProgramId());
		cv.put("tvObjectId",appReminder.getTvObjectId());
		cv.put("seasonNumber",appReminder.getSeason());
		cv.put("episodeNumber",appReminder.getEpisode());

		// A missing station still yields a complete row, with empty strings and a station number
		// of 0.
		if(station != null)
		{
			cv.put("stationCallSign",station.getCallSign());
			cv.put("stationNumber",station.getStationNumber());
			cv.put("stationImgDir",station.getStationImgDir());
			cv.put("stationImgName",station.getStationImgName());
		}
		else
		{
			cv.put("stationCallSign","");
			cv.put("stationNumber",0);
			cv.put("stationImgDir","");
			cv.put("stationImgName","");
		}

		cv.put("showImgDir",appReminder.getShowImgDir());
		cv.put("showImgName",appReminder.getShowImgName());

		cv.put("isAutoSet",appReminder.getIsAutoSet());

		// Stored in seconds, the unit later subtracted from the start time: 15 minutes is saved as
		// 900.
		cv.put("programReminderBefore",(minutes * 60));

		rDao.openDatabase();
		rDao.saveReminder(cv);
		rDao.closeDatabase();

		// Must run after the row is saved and its database closed, because it reopens the database
		// and reads the new row.
		this.rescheduleReminders();
	}

	/**
	 * The caller owns reminderDao and must have opened it; this method neither opens nor closes
	 * it. When setAlarm is false, the row is saved marked "0" and left for a later
	 * rescheduleReminders pass.
	 */
	public void setProgramReminder(ShowReminder reminder, Program selectedProgram, ReminderDao reminderDao, boolean setAlarm)
	{
		String alarmStationNumber = "";
		if(reminder.getStationNumber() > 0)
		{
			// A whole station number is printed with no decimals and padded to two digits, so 5.0
			// gives " (05)", while 5.5 keeps its fraction as " (5.5)".
			alarmStationNumber = " (" + (reminder.getStationNumber() % 1 == 0 ? String.format(Locale.US,"%02.0f",reminder.getStationNumber()) : reminder.getStationNumber()) + ")";
		}

		String alarmTitle = selectedProgram.getProgramTitle();
		String alarmDesc = selectedProgram.getFormattedStartTime() + " on " + reminder.getOnScreenCallSign() + alarmStationNumber;
		String alarmBigText = "";

		// With season 3, episode 7 and subtitle "Pilot", this builds "Season 3, Episode 7: Pilot".
		// With episode 0 it gives "Season 3: Pilot", and with no season just "Pilot".
		if(selectedProgram.getSeason() > 0)
		{
			alarmBigText += "Season " + (selectedProgram.getEpisode() > 0 ? (selectedProgram.getSeason() + ", Episode " + selectedProgram.getEpisode() ) : selectedProgram.getSeason());
		}

		String subtitle = selectedProgram.getProgramSubtitle();

		if(!"".equals(subtitle))
		{
			alarmBigText += (!"".equals(alarmBigText) ? ": " : "") + subtitle;
		}

		// The category is used only when neither the season nor the subtitle produced any text.
		if("".equals(alarmBigText) && !"".equals(selectedProgram.getProgramCategory()))
		{
			alarmBigText = selectedProgram.getProgramCategory();
		}

		// "1" tells rescheduleReminders that this method sets the alarm itself, so that pass will
		// not schedule it again.
		selectedProgram.setParentProgramId(setAlarm ? "1" : "0");
		// The alarm fires reminderBefore seconds ahead of the start: a start of 1000000 with 900
		// before gives an alarm at 999100 seconds, converted to a local Calendar.
		Calendar alarmTime = TimeUtils.toCalendar(selectedProgram.getStartTime() - reminder.getReminderBefore());

		ContentValues cv = new ContentValues();
		cv.put("programId",selectedProgram.getProgramId());
		cv.put("stationId",selectedProgram.getStationId());
		cv.put("programTitle",selectedProgram.getProgramTitle());
		cv.put("programSubtitle",selectedProgram.getProgramSubtitle());
		cv.put("startTimeUTC",selectedProgram.getStartTime());
		cv.put("endTimeUTC",selectedProgram.getEndTime());
		cv.put("programAiringType",selectedProgram.getProgramAiringType());
		cv.put("programCategory",selectedProgram.getProgramCategory());
		cv.put("programRating",selectedProgram.getProgramRating());
		cv.put("programAutoId",selectedProgram.getProgramAutoId());
		cv.put("parentProgramId",selectedProgram.getParentProgramId());
		cv.put("tvObjectId",selectedProgram.getTvObjectId());
		cv.put("seasonNumber",selectedProgram.getSeason());
		cv.put("episodeNumber",selectedProgram.getEpisode());
		cv.put("stationCallSign",reminder.getOnScreenCallSign());
		cv.put("stationNumber",reminder.getStationNumber());
		cv.put("stationImgDir",reminder.getStationImgDir());
		cv.put("stationImgName",reminder.getStationImgName());
		cv.put("showImgDir",reminder.getShowImgDir());
		cv.put("showImgName",reminder.getShowImgName());
		cv.put("isAutoSet",1);
		cv.put("programReminderBefore",reminder.getReminderBefore());

		reminderDao.saveReminder(cv);

		if(setAlarm)
		{
			Bundle extraData = new Bundle();
			extraData.putString("ALARM_STATIONID", selectedProgram.getStationId());
			extraData.putLong("ALARM_PROGRAM_AUTOID", selectedProgram.getProgramAutoId());
			extraData.putString("ALARM_TITLE", alarmTitle);
			extraData.putString("ALARM_DES", alarmDesc);
			extraData.putString("ALARM_BIG_TEXT", alarmBigText);
			extraData.putString("ALARM_IMG_SHOW_DIR", reminder.getShowImgDir());
			extraData.putString("ALARM_IMG_SHOW_NAME", reminder.getShowImgName());

			// The episode program id goes into the bundle only when both season and episode are
			// positive; otherwise it is an empty string.
			String eprogramId = "";
			if (selectedProgram.getSeason() > 0 && selectedProgram.getEpisode() > 0)
			{
				eprogramId = selectedProgram.getProgramId();
			}

			long startTime = selectedProgram.getStartTime();

			extraData.putString("tvObjectId", selectedProgram.getTvObjectId());
			extraData.putString("eprogramId", eprogramId);
			extraData.putString("programId", selectedProgram.getProgramId());
			extraData.putLong("requestStartTime", startTime);
			this.scheduleAlarm(alarmTime,selectedProgram.getProgramAutoId(),extraData);
		}
	}

	/**
	 * Every alarm for the same program auto id shares one request code, derived exactly as in
	 * cancelAlarm.
	 */
	public void scheduleAlarm(Calendar alarmTime, long programAutoId, Bundle extraData)
	{
		int alarmKey = Long.valueOf(programAutoId).hashCode();

		Intent startIntent = new Intent(this.context, AlarmReceiver.class);
		startIntent.putExtra("ALARM_OBJECT", extraData);

		// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
		// scheduling a program again overwrites its bundle rather than adding a second alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, alarmKey, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);

		// Without an AlarmManager, nothing is scheduled and no error is raised.
		if(alarm != null)
		{
			int sdkVersion = Build.VERSION.SDK_INT;
			if(sdkVersion >= Build.VERSION_CODES.M)
			{
				// On that one manufacturer's devices from Android P on, the alarm is registered as
				// a user-visible alarm clock. Other devices from M on use an exact alarm that may
				// fire while the device is idle.
				if("samsung".equalsIgnoreCase(Build.MANUFACTURER) && sdkVersion >= Build.VERSION_CODES.P)
				{
					alarm.setAlarmClock(new AlarmManager.AlarmClockInfo(alarmTime.getTimeInMillis(), pendingIntent), pendingIntent);
				}
				else
				{
					alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
				}
			}
			else if(sdkVersion >= Build.VERSION_CODES.LOLLIPOP)
			{
				// Lollipop up to M uses the alarm clock API, which fires at the exact time.
				alarm.setAlarmClock(new AlarmManager.AlarmClockInfo(alarmTime.getTimeInMillis(), pendingIntent), pendingIntent);
			}
			else
			{
				// Before Lollipop, KitKat and later need setExact to get an exact time; older
				// versions use set, which is exact there.
				if(sdkVersion >= Build.VERSION_CODES.KITKAT)
				{
					alarm.setExact(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
				}
				else
				{
					alarm.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
				}
			}
		}
	}


	/**
	 * Deletes expired rows, then schedules each fetched reminder whose row is not marked "1". It
	 * builds the same alarm text and bundle as setProgramReminder, but uses the stored call sign
	 * and the formatted start time.
	 */
	public void rescheduleReminders()
	{
		long currentSeconds = TimeUtils.getCurrentTimeSeconds();

		ReminderDao reminderDao = new ReminderDao(this.context);
		reminderDao.openDatabase();

		// Expired rows are removed before the fetch so they cannot be scheduled; the deleted count
		// is only logged.
		Log.v("Reminder clean", "Old reminder deleted: " + reminderDao.deleteExpiredReminders());


		// The query starts from the current time in seconds. The database stays open because the
		// loop below writes to it.
		List<Reminder> reminders = reminderDao.getAlarmReminders(currentSeconds, 2);

		for(Reminder reminder : reminders)
		{
			// Rows marked "1" already have an alarm, set by setProgramReminder or an earlier pass,
			// and are skipped so repeated passes do not schedule them again.
			if("1".equals(reminder.getParentProgramId()))
			{
				continue;
			}

			// The mark is written before scheduling, through the same open DAO.
			reminderDao.setReminderParentProgramId(reminder.getProgramAutoId(),"1");

			String alarmTitle = reminder.getProgramTitle();
			String alarmStationNumber = "";


			if(reminder.getStationNumber() > 0)
			{
				alarmStationNumber = " (" + (reminder.getStationNumber() % 1 == 0 ? String.format(Locale.US, "%02.0f", reminder.getStationNumber()) : reminder.getStationNumber()) + ")";
			}

			String alarmDesc = reminder.getStartTimeWithAmPm() + " on " + reminder.getCallSign() + alarmStationNumber;
			String alarmBigText = "";

			if(reminder.getSeason() > 0)
			{
				alarmBigText += "Season " + (reminder.getEpisode() > 0 ? (reminder.getSeason() + ", Episode " + reminder.getEpisode() ) : reminder.getSeason());
			}

			String subtitle = reminder.getProgramSubtitle();

			if(!"".equals(subtitle))
			{
				alarmBigText += (!"".equals(alarmBigText) ? ": " : "") + subtitle;
			}

			if("".equals(alarmBigText) && !"".equals(reminder.getProgramCategory()))
			{
				alarmBigText = reminder.getProgramCategory();
			}

			// Same arithmetic as in setProgramReminder: start time minus reminderBefore, both in
			// seconds.
			Calendar alarmTime = TimeUtils.toCalendar(reminder.getStartTime() - reminder.getReminderBefore());

			Bundle extraData = new Bundle();
			extraData.putString("ALARM_STATIONID", reminder.getStationId());
			extraData.putLong("ALARM_PROGRAM_AUTOID", reminder.getProgramAutoId());
			extraData.putString("ALARM_TITLE", alarmTitle);
			extraData.putString("ALARM_DES", alarmDesc);
			extraData.putString("ALARM_BIG_TEXT", alarmBigText);
			extraData.putString("ALARM_IMG_SHOW_DIR", reminder.getShowImgDir());
			extraData.putString("ALARM_IMG_SHOW_NAME", reminder.getShowImgName());

			String eprogramId = "";
			if (reminder.getSeason() > 0 && reminder.getEpisode() > 0)
			{
				eprogramId = reminder.getProgramId();
			}

			long startTime = reminder.getStartTime();

			extraData.putString("tvObjectId", reminder.getTvObjectId());
			extraData.putString("eprogramId", eprogramId);
			extraData.putString("programId", reminder.getProgramId());
			extraData.putLong("requestStartTime", startTime);

			this.scheduleAlarm(alarmTime,reminder.getProgramAutoId(),extraData);
		}

		// Closed only after the loop, because each iteration writes its "1" mark through this DAO.
		reminderDao.closeDatabase();
	}
}
