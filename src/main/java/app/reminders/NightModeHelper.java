package app.reminders;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Static utility for switching the app night mode.
 */
public class NightModeHelper
{
	/**
	 * Sets the default night mode from the given mode name.
	 * Accepted values: MODE_NIGHT_NO, MODE_NIGHT_YES,
	 * MODE_NIGHT_FOLLOW_SYSTEM, MODE_NIGHT_AUTO_BATTERY.
	 *
	 * @param mode name of one of the AppCompatDelegate MODE_NIGHT_* constants
	 */
	public static void setNightMode(String mode)
	{
		// Unknown names leave the current mode unchanged. A null mode throws NullPointerException
		// from the string switch.
		switch(mode)
		{
			case "MODE_NIGHT_NO":
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
				break;
			case "MODE_NIGHT_YES":
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
				break;
			case "MODE_NIGHT_FOLLOW_SYSTEM":
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
				break;
			case "MODE_NIGHT_AUTO_BATTERY":
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
				break;
		}
	}
}
