/*
 * Static helpers for three jobs: RSA encryption of text with a public key read from a raw
 * resource, local-time calendar arithmetic for day boundaries and offsets, and builders for day
 * labels and half-hour time slots. The calendar helpers use the device's default time zone. They
 * set the clock fields first and then shift by whole days, so a DST change keeps the wall-clock
 * time. Results come back in seconds or milliseconds since the epoch, as each method name says.
 */
package app.reminders;

import android.content.Context;
import android.util.Base64;

import com.dalvelor.tvlistings.R;
import com.dalvelor.tvlistings.DalveLorApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.crypto.Cipher;

/**
 * Static utility methods grouped by concern: encryption,
 * date/time calculation, and date formatting.
 */
public class TimeUtils
{
	// ── Encryption & Key Management ──────────────────────────────────────

	public static String rsaEncrypt(String plaintext, Context context)
	{
		// Returned unchanged when anything below throws, so callers get "none" rather than an
		// exception.
		String ret = "none";
		try
		{
			RSAPublicKey publicKey = ((DalveLorApplication)context.getApplicationContext()).getPublicKey();
			// Requests the "BC" provider by name. PKCS#1 v1.5 padding limits the plaintext to the
			// key size in bytes minus 11.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// getBytes uses the platform default charset, and Base64.DEFAULT output includes line
			// breaks.
			ret = Base64.encodeToString(cipher.doFinal(plaintext.getBytes()),Base64.DEFAULT);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Returns null when the resource cannot be read or is not an X.509 encoded RSA public key; the
	 * error is only printed.
	 */
	public static RSAPublicKey loadPublicKey(Context context)
	{
		RSAPublicKey pubKey = null;
		try
		{
			// readStreamBytes returns null on a read error, which makes the key spec constructor
			// throw, so this method then returns null.
			byte[] keyBytes = readStreamBytes(context.getResources().openRawResource(R.raw.public_key));

			X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
			KeyFactory kf = KeyFactory.getInstance("RSA");
			pubKey = (RSAPublicKey) kf.generatePublic(spec);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return pubKey;
	}

	// ── Time & Date Calculations ─────────────────────────────────────────

	public static long getDayEndSeconds(int dayIndex)
	{
		// The time is set to 23:59:59 before the day shift. Leftover milliseconds are dropped by
		// the division, so dayIndex 1 gives the last second of tomorrow.
		Calendar calendar = Calendar.getInstance();

		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.add(Calendar.DATE, dayIndex);

		return (calendar.getTimeInMillis() / 1000);
	}

	/**
	 * Pairs with getDayEndSeconds: DayReminderPrefs treats a stored time outside these two bounds
	 * as unset.
	 */
	public static long getDayStartSeconds(int dayIndex)
	{
		Calendar calendar = Calendar.getInstance();

		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.add(Calendar.DATE, dayIndex);

		return (calendar.getTimeInMillis() / 1000);
	}

	/**
	 * The millisecond field is not cleared, so the result carries the current instant's
	 * milliseconds past midnight.
	 */
	public static long getTomorrowStartMillis()
	{
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.add(Calendar.DATE, 1);

		return calendar.getTimeInMillis();
	}

	/**
	 * Shifts by two days, giving the last second of the day after tomorrow plus the same leftover
	 * milliseconds.
	 */
	public static long getDayAfterTomorrowEndMillis()
	{
		GregorianCalendar calendar = new GregorianCalendar();

		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.add(Calendar.DATE, 2);

		return calendar.getTimeInMillis();
	}

	/**
	 * Works like getTomorrowStartMillis, but shifts one day back.
	 */
	public static long getYesterdayStartMillis()
	{
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.add(Calendar.DATE, -1);

		return calendar.getTimeInMillis();
	}

	public static long getCurrentTimeSeconds()
	{
		Calendar calendar = GregorianCalendar.getInstance();

		return (calendar.getTimeInMillis() / 1000);
	}

	/**
	 * For dayAdd 1, hour 20 and minute 30, this returns tomorrow at 20:30:00 local time, in
	 * seconds.
	 */
	public static long getTimeSeconds(int dayAdd, int hour, int minute)
	{
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.add(Calendar.DATE, dayAdd);

		long timeInSeconds = (calendar.getTimeInMillis() / 1000);

		return timeInSeconds;
	}

	/**
	 * Converts startTime from seconds to milliseconds, moves to that local date, sets the clock,
	 * then shifts. A start on some evening with dayAdd 1, hour 8 and minute 0 yields 08:00:00 on
	 * the next day.
	 */
	public static long getTimeSecondsFrom(long startTime, int dayAdd, int hour, int minute)
	{
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(startTime * 1000);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.add(Calendar.DATE, dayAdd);

		long timeInSeconds = (calendar.getTimeInMillis() / 1000);

		return timeInSeconds;
	}

	/**
	 * Both entries come from one calendar, so after the day shift, index 0 is 00:00:00 and index 1
	 * is 23:59:59 of the same date.
	 */
	public static long[] getDayRangeSeconds(int dayIndex)
	{
		long[] timeInSeconds = new long[2];
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.add(Calendar.DATE, dayIndex);

		timeInSeconds[0] = (calendar.getTimeInMillis() / 1000);

		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);

		timeInSeconds[1] = (calendar.getTimeInMillis() / 1000);

		return timeInSeconds;
	}

	public static Calendar getDayStartCalendar(int dayIndex)
	{
		// Unlike the seconds helpers, this keeps the current milliseconds in the returned
		// Calendar.
		Calendar calendar = Calendar.getInstance();

		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.add(Calendar.DATE, dayIndex);

		return calendar;
	}

	public static Calendar toCalendar(long timeSeconds)
	{
		GregorianCalendar calendar = new GregorianCalendar();
		// Seconds are multiplied by 1000 as a long. ReminderScheduler uses this to turn alarm
		// times in seconds into Calendars.
		calendar.setTimeInMillis((timeSeconds * 1000));

		return calendar;
	}

	// ── Date Formatting Arrays ───────────────────────────────────────────

	public static String[][] getDayLabels()
	{
		// Row 0 holds long labels and row 1 short ones. Columns 0 and 1 are fixed words; columns 2
		// to 6 are dates formatted by counting days from now.
		String[][] dayLabels = new String[2][7];
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM dd", Locale.US);
		SimpleDateFormat sdf2 = new SimpleDateFormat("EEE, d", Locale.US);

		dayLabels[0][0] = "Today";
		dayLabels[1][0] = "Today";
		dayLabels[0][1] = "Tomorrow";
		dayLabels[1][1] = "Tmrw";

		for(int x = 2; x < 7; ++x)
		{
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, x);
			dayLabels[0][x] = sdf.format(calendar.getTime());
			dayLabels[1][x] = sdf2.format(calendar.getTime());
		}

		return dayLabels;
	}

	/**
	 * Mutates the passed calendar, leaving it at 23:31 of its own date. The result has 48 rows,
	 * each a display label and epoch seconds. Each label is at :00 or :30, but the stored time is
	 * one minute later, and the seconds field keeps whatever the calendar held. With use24Hour,
	 * hour 13 gives the labels "13:00" and "13:30".
	 */
	public static String[][] getTimeSlots(Calendar calendar, boolean use24Hour)
	{
		SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.US);

		if(use24Hour)
		{
			timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
		}

		String[][] times = new String[48][2];

		int index = 0;
		for(int hour = 0; hour <= 23; ++hour)
		{
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, 0);
			times[index][0] = timeFormat.format(calendar.getTime());

			calendar.set(Calendar.MINUTE, 1);
			times[index][1] = Long.toString(calendar.getTimeInMillis() / 1000);

			index += 1;

			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, 30);
			times[index][0] = timeFormat.format(calendar.getTime());

			calendar.set(Calendar.MINUTE, 31);
			times[index][1] = Long.toString(calendar.getTimeInMillis() / 1000);

			index += 1;
		}

		return times;
	}

	public static String[][] getWeekDayLabels()
	{
		// Each row is a label and the day offset as a string. Today and tomorrow show the weekday
		// name in parentheses, while days 2 to 6 show the weekday, month and day.
		String[][] dayLabels = new String[7][2];
		SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE, MMM dd", Locale.US);
		SimpleDateFormat sdf3 = new SimpleDateFormat("EEEE", Locale.US);

		String s;
		s = sdf3.format(new Date(getTimeSeconds(0, 0, 0) * 1000));
		dayLabels[0][0] = "Today (" + s + ")";
		dayLabels[0][1] = "0";
		s = sdf3.format(new Date(getTimeSeconds(1, 0, 0) * 1000));
		dayLabels[1][0] = "Tomorrow (" + s + ")";
		dayLabels[1][1] = "1";
		s = sdf2.format(new Date(getTimeSeconds(2, 0, 0) * 1000));
		dayLabels[2][0] = s;
		dayLabels[2][1] = "2";
		s = sdf2.format(new Date(getTimeSeconds(3, 0, 0) * 1000));
		dayLabels[3][0] = s;
		dayLabels[3][1] = "3";
		s = sdf2.format(new Date(getTimeSeconds(4, 0, 0) * 1000));
		dayLabels[4][0] = s;
		dayLabels[4][1] = "4";
		s = sdf2.format(new Date(getTimeSeconds(5, 0, 0) * 1000));
		dayLabels[5][0] = s;
		dayLabels[5][1] = "5";
		s = sdf2.format(new Date(getTimeSeconds(6, 0, 0) * 1000));
		dayLabels[6][0] = s;
		dayLabels[6][1] = "6";

		return dayLabels;
	}

	// ── Private Helpers ──────────────────────────────────────────────────

	private static byte[] readStreamBytes(InputStream is)
	{
		// Reads in 256-byte chunks until read returns -1. The stream is closed only on success,
		// and any exception yields null.
		ByteArrayOutputStream bos = null;
		try
		{
			bos = new ByteArrayOutputStream();
			int bufferSize = 256;
			byte[] buffer = new byte[bufferSize];

			int read;
			while((read = is.read(buffer, 0, bufferSize)) != -1)
			{
				bos.write(buffer, 0, read);
			}
			bos.flush();
			is.close();

			return bos.toByteArray();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
