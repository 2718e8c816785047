/*
 * Drives the settings screen the way a user reaches it, through Robolectric. The main test saves a
 * lineup, waits for the main screen's first row to show a short 12-hour time, and opens settings
 * from the main menu. It then picks a 24-hour format, finishes settings and hands the result back
 * to the main screen, which must redraw its times. Finally it picks the night theme and checks the
 * app theme's background colour under a forced night and day configuration. The second test opens
 * the privacy page from its preference.
 */
package com.dalvelor.tvlistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.test.core.app.ApplicationProvider;

import app.fragments.SettingsFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingsActivityTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    @Rule
    public final SavedLineup.Server server = new SavedLineup.Server();

    @After
    public void stopServer() {
        // The default night mode in AppCompatDelegate is process-wide and outlives a test, so it
        // is set back to follow the system; otherwise the night theme picked below would carry
        // into later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /**
     * Assumes the fragment in R.id.container is a SettingsFragment; any other fragment there makes
     * the cast throw.
     */
    private static SettingsFragment settingsOf(SettingsActivity activity) {
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Picks a value in a list preference as its dialog does. */
    private static void choose(ListPreference preference, String value) {
        // The dialog stores a value only when the change listener accepts it; calling the listener
        // first keeps that rule, so a rejected value leaves the stored value unchanged.
        if (preference.callChangeListener(value)) {
            preference.setValue(value);
        }
    }

    /** The start time shown in the first channel row of the main screen. */
    private static String firstTime(MainActivity main) {
        ListView list = main.findViewById(R.id.main_list_view);
        // Returns an empty string instead of throwing while rows are not laid out yet, so waitFor
        // can poll this from the first call.
        if (list == null || list.getChildCount() == 0) {
            return "";
        }
        TextView time = list.getChildAt(0).findViewById(R.id.time);
        return time == null ? "" : time.getText().toString();
    }

    @Test
    public void changedTimeFormatAndThemeAreApplied() throws Exception {
        SavedLineup.save(context);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SavedLineup.waitFor(() -> !firstTime(main).isEmpty());
        // The pattern accepts one- or two-digit hours with a trailing a or p, such as "6:30p", and
        // rejects "18:30".
        assertTrue(firstTime(main), firstTime(main).matches("\\d{1,2}:\\d\\d[ap]"));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        SettingsFragment fragment = settingsOf(settings);

        ListPreference timeFormat = fragment.findPreference("pref_time_format");
        assertEquals("Short (6:30)", timeFormat.getSummary().toString());
        choose(timeFormat, "24");
        assertEquals("24-hour (18:30)", timeFormat.getSummary().toString());
        settings.finish();
        // Robolectric does not carry the result from one built activity to another, so
        // receiveResult delivers RESULT_OK to main as the answer to the intent it started.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
        SavedLineup.waitFor(() -> firstTime(main).matches("\\d\\d:\\d\\d"));

        // the theme applies at once, and the app's theme is dark in the night mode, light outside it
        settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        choose((ListPreference) settingsOf(settings).findPreference("pref_theme"), "MODE_NIGHT_YES");
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(darkIn(Configuration.UI_MODE_NIGHT_YES));
        assertFalse(darkIn(Configuration.UI_MODE_NIGHT_NO));
    }

    /** Whether the screens' background is dark in the given night mode of the configuration. */
    private boolean darkIn(int nightMode) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        // Clears only the night bits of uiMode and sets the requested ones, keeping the other
        // bits, such as the UI mode type, unchanged.
        config.uiMode = nightMode | (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK);
        Context screen = new ContextThemeWrapper(context.createConfigurationContext(config), R.style.AppTheme);
        TypedValue value = new TypedValue();
        screen.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
        // Luminance runs from 0 for black to 1 for white, so anything below 0.5 counts as dark.
        return Color.luminance(value.data) < 0.5f;
    }

    @Test
    public void privacyEntryOpensThePrivacyPage() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference privacy = settingsOf(settings).findPreference("pref_privacy");
        // Calls the click listener directly, as a tap would; this throws if the preference has no
        // listener.
        privacy.getOnPreferenceClickListener().onPreferenceClick(privacy);

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
        HelpActivity page = Robolectric.buildActivity(HelpActivity.class, next).setup().get();
        WebView webView = page.findViewById(R.id.web_view);
        assertEquals("http://guide.example/privacy/", shadowOf(webView).getLastLoadedUrl());
    }
}
