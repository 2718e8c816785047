/*
 * Robolectric tests of the backup and restore page opened from the settings screen. The first test
 * backs up two stations, a followed show and a watched episode, and then swaps in another lineup.
 * It restores the file through the page's confirm dialog and checks the stations, reminders and
 * preferences, plus the automatic reminders that the restarted home screen sets. The second test
 * offers the page a serialized TransferObject with eight bytes altered and expects restoring to
 * stay unavailable. openTransfer and pickFile carry the shared steps of opening the page and
 * answering the document picker.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.test.core.app.ApplicationProvider;

import app.database.ReminderDao;
import app.database.StationDao;

import com.dalvelor.models.Episode;
import com.dalvelor.models.Reminder;
import com.dalvelor.models.ShowReminder;
import com.dalvelor.models.Station;
import com.dalvelor.models.TransferObject;
import com.dalvelor.tvlistings.MainActivity;
import com.dalvelor.tvlistings.R;
import com.dalvelor.tvlistings.SettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TransferFragmentTest {
    /**
     * JUnit applies this rule around every test in the class.
     */
    @Rule
    public final com.dalvelor.tvlistings.SavedLineup.Server server = new com.dalvelor.tvlistings.SavedLineup.Server();

    /**
     * The arguments follow readStations' order. order fills filterNumber, stationNumber and
     * stationOrder alike, and the final 1 makes the station active. So station("10001", "WAAA", 1)
     * is WAAA, named "WAAA Network", with logo WAAA.png.
     */
    private static Station station(String id, String callSign, int order) {
        return new Station(id, order, callSign + " Network", callSign, order, 0, "dir", callSign + ".png", 0, 0, order, 0, 0, 1);
    }

    /** The settings screen with the transfer page opened from its preference entry. */
    private static SettingsActivity openTransfer() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        Preference transfer = settings.findPreference(activity.getString(R.string.transferKey));
        // Calls the preference's click listener directly, as a tap would. Draining the main looper
        // then commits the fragment transaction before the tag lookup.
        transfer.getOnPreferenceClickListener().onPreferenceClick(transfer);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragmentTransfer"));
        return activity;
    }

    /** Chooses the file in the document picker that the button opened. */
    private static void pickFile(SettingsActivity activity, String action, File file) {
        // Takes the next intent started for a result off the shadow's queue and fails if its
        // action is not the expected one.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, picker.getAction());
        // Answers it with RESULT_OK and a file Uri, as if the user had picked that file.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void backupThenRestoreBringsBackLineupAndFollowedShows() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);
        // The backup name asserted below, Empire_Cable.tvp, matches this lineup title with its
        // space turned into an underscore.
        prefs.edit().putString("STARTUP_CONFIG", "STARTUP_VALUE_MAIN")
                .putString("UTILS_HEADEND_ID", "NY10001CABLE").putString("UTILS_DEVICE_FLAG", "16777216")
                .putString("UTILS_HEADEND_TITLE", "Empire Cable").putString("UTILS_ZIP_CODE", "10001").commit();

        StationDao stationDao = new StationDao(context);
        stationDao.openDatabase();
        stationDao.insertStationsWithFavorites(Arrays.asList(station("10001", "WAAA", 1), station("10002", "WBBB", 2)));
        stationDao.closeDatabase();
        // The followed show is tied to station 10001, which the lineup swap below removes, so only
        // the restore can bring it back.
        ShowReminder followed = new ShowReminder();
        followed.setTvObjectId("T102");
        followed.setStationId("10001");
        followed.setShowTitle("Followed Show");
        followed.setAutoSetReminder(1);
        Episode watched = new Episode("T102", "ep-1", "Pilot", 30, "", 0, 1, 1, 0);
        watched.setWatched(true);
        ReminderDao reminderDao = new ReminderDao(context);
        reminderDao.openDatabase();
        reminderDao.saveShowReminders(Collections.singletonList(followed));
        reminderDao.saveEpisodes(Collections.singletonList(watched));
        reminderDao.closeDatabase();

        // Back up
        SettingsActivity activity = openTransfer();
        File file = new File(context.getFilesDir(), "Empire_Cable.tvp");
        activity.findViewById(R.id.backup_button).performClick();
        // peek leaves the intent queued, so pickFile can take the same one and check its action.
        Intent create = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("Empire_Cable.tvp", create.getStringExtra(Intent.EXTRA_TITLE));
        pickFile(activity, Intent.ACTION_CREATE_DOCUMENT, file);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(file.length() > 0);
        assertFalse(activity.findViewById(R.id.backup_button).isEnabled());

        // Another lineup replaces this one: the followed show and its episodes go with the stations
        stationDao = new StationDao(context);
        stationDao.openDatabase();
        stationDao.clearAll();
        stationDao.insertStationsWithFavorites(Collections.singletonList(station("20001", "KCCC", 1)));
        stationDao.removeOrphanReminders();
        stationDao.closeDatabase();
        // A different headend id lets the check after the restore show that the backed-up id came
        // back.
        prefs.edit().putString("UTILS_HEADEND_ID", "CA90210").commit();

        // Restore
        activity.findViewById(R.id.browse_button).performClick();
        pickFile(activity, Intent.ACTION_OPEN_DOCUMENT, file);
        // "Total Channel: 2" counts the two stations in the backup, not the single KCCC station
        // now stored.
        com.dalvelor.tvlistings.SavedLineup.waitFor(() -> activity.findViewById(R.id.restore_button).isEnabled());
        assertTrue(((TextView) activity.findViewById(R.id.restore_note)).getText().toString().contains("Total Channel: 2"));
        activity.findViewById(R.id.restore_button).performClick();
        // Pressing the confirm dialog's positive button starts the restore, which ends with the
        // activity finishing.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        com.dalvelor.tvlistings.SavedLineup.waitFor(activity::isFinishing);

        // The finished page leaves a MainActivity start behind, and that intent is reused below to
        // launch the home screen.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("NY10001CABLE", prefs.getString("UTILS_HEADEND_ID", ""));

        stationDao = new StationDao(context);
        stationDao.openDatabase();
        List<Station> stations = stationDao.getAllStations();
        stationDao.closeDatabase();
        // Two rows again instead of the single KCCC station, with WAAA first.
        assertEquals(2, stations.size());
        assertEquals("WAAA", stations.get(0).getCallSign());
        reminderDao = new ReminderDao(context);
        reminderDao.openDatabase();
        assertEquals("Followed Show", reminderDao.getAllShowReminders().get(0).getShowTitle());
        assertEquals(Boolean.TRUE, reminderDao.getWatchedEpisodes("T102").get("1-1"));
        reminderDao.closeDatabase();

        // The home screen that the restore starts sets the followed show's automatic reminders again
        Robolectric.buildActivity(MainActivity.class, restart).setup();
        // UTILS_LAST_UPDATE_REMINDER turning positive is taken as the sign that the home screen
        // has finished setting reminders.
        com.dalvelor.tvlistings.SavedLineup.waitFor(() -> prefs.getLong("UTILS_LAST_UPDATE_REMINDER", 0) > 0);
        reminderDao = new ReminderDao(context);
        reminderDao.openDatabase();
        // The DAO takes seconds, hence the division of the current milliseconds by 1000.
        List<Reminder> upcoming = reminderDao.getUpcomingReminders(System.currentTimeMillis() / 1000);
        reminderDao.closeDatabase();
        assertFalse(upcoming.isEmpty());
        assertTrue(upcoming.stream().allMatch(r -> "T102".equals(r.getTvObjectId())));
    }

    @Test
    public void incompatibleBackupFileIsRefused() throws Exception {
        // A backup written by a build whose TransferObject has another serialVersionUID
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new TransferObject());
        }
        byte[] data = bytes.toByteArray();
        // ByteBuffer writes the long big-endian, the same byte order ObjectOutputStream uses, so
        // the loop can find it in the stream.
        byte[] uid = ByteBuffer.allocate(8).putLong(-5686118512640577518L).array();
        for (int i = 0; i + 8 <= data.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + 8), uid)) {
                // Only the first match is changed, by flipping bits of its first byte; with no
                // match the bytes stay as written.
                data[i] ^= 0x55;
                break;
            }
        }
        Context context = ApplicationProvider.getApplicationContext();
        File file = new File(context.getFilesDir(), "old.tvp");
        Files.write(file.toPath(), data);

        SettingsActivity activity = openTransfer();
        TextView restoreNote = activity.findViewById(R.id.restore_note);
        // With the note cleared, the wait below ends only once the page puts its default
        // restore_note text back, which it does for a refused file.
        restoreNote.setText("");
        activity.findViewById(R.id.browse_button).performClick();
        pickFile(activity, Intent.ACTION_OPEN_DOCUMENT, file);
        com.dalvelor.tvlistings.SavedLineup.waitFor(() -> activity.getString(R.string.restore_note).equals(restoreNote.getText().toString()));

        assertFalse(activity.findViewById(R.id.restore_button).isEnabled());
    }
}
