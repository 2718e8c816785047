package app.reminders;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences management for daily reminder times.
 */
public class DayReminderPrefs
{
	/**
	 * Returns the day reminder time (seconds since epoch) for a given day,
	 * or 0 if not set or out of range.
	 *
	 * @param dayIndex 0 = today, 1 = tomorrow, etc.
	 * @param isCustom true for custom tab, false for default tab
	 * @return reminder time in seconds, or 0
	 */
	public static long getDayReminderTime(Context context, int dayIndex, boolean isCustom)
	{
		// A stored time counts only if it falls inside the local day for dayIndex. Because the
		// index is relative to today, a time saved yesterday for day 1 now lies in today's range
		// and reads as 0.
		SharedPreferences settings = context.getSharedPreferences("STORE_PREFERENCE", Context.MODE_PRIVATE);
		String prefix = isCustom ? "custom_" : "default_";
		long dayReminderTime = settings.getLong(prefix + "day" + dayIndex, 0);

		long startTimeSeconds = TimeUtils.getDayStartSeconds(dayIndex);
		long endTimeSeconds = TimeUtils.getDayEndSeconds(dayIndex);

		if(dayReminderTime < startTimeSeconds || dayReminderTime > endTimeSeconds)
		{
			dayReminderTime = 0;
		}

		return dayReminderTime;
	}

	/**
	 * Saves a day reminder time to SharedPreferences.
	 *
	 * @param dayIndex    0 = today, 1 = tomorrow, etc.
	 * @param timeSeconds the reminder time in seconds since epoch
	 * @param isCustom    true for custom tab, false for default tab
	 */
	public static void setDayReminderTime(Context context, int dayIndex, long timeSeconds, boolean isCustom)
	{
		String prefix = isCustom ? "custom_" : "default_";
		SharedPreferences settings = context.getSharedPreferences("STORE_PREFERENCE", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(prefix + "day" + dayIndex, timeSeconds);
		// apply() writes to disk asynchronously. The in-memory value is visible to
		// getDayReminderTime immediately.
		editor.apply();
	}

	/**
	 * Clears all day reminder times (days 0-6) from SharedPreferences.
	 *
	 * @param isCustom true for custom tab, false for default tab
	 */
	public static void clearDayReminderTimes(Context context, boolean isCustom)
	{
		String prefix = isCustom ? "custom_" : "default_";
		SharedPreferences settings = context.getSharedPreferences("STORE_PREFERENCE", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// Writes 0 for days 0-6 instead of removing the keys. A 0 reads back as "not set".
		for(int dayIndex = 0; dayIndex <= 6; ++dayIndex)
		{
			editor.putLong(prefix + "day" + dayIndex, 0);
		}

		editor.apply();
	}
}
