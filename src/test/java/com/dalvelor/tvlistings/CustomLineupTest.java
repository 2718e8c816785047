/*
 * Robolectric tests drive the custom lineup editor, the screen that picks channels from a headend,
 * and the channel search, then check what is stored and what the main screen lists. Every test
 * starts from the regular lineup that setUp saves against the rule's local server. Some tests
 * first seed the custom lineup's database through customLineup. Each activity is built by hand
 * from the intent the previous screen started, and results are handed back with receiveResult, so
 * the order of steps follows the real navigation. After a dialog button is clicked, the main
 * looper is idled so the posted work runs before the test asserts.
 */
package com.dalvelor.tvlistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.database.DatabaseHolder;
import app.database.StationDao;

import com.dalvelor.models.Station;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The custom lineup: built from a headend's lineup and a channel search, edited, refreshed, switched to. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CustomLineupTest {
    /**
     * The application context, shared by the preference reads and every DAO the helpers open.
     */
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Rule running the server the app's requests reach; refreshErrorsShowTheErrorDialog stops it
     * to force failures and starts it again at its end.
     */
    @Rule
    public final SavedLineup.Server server = new SavedLineup.Server();

    /**
     * Runs before each test, so every test begins with the six regular channels saved, whatever an
     * earlier test changed.
     */
    @Before
    public void setUp() throws Exception {
        SavedLineup.save(context); // the regular lineup: WABC, WNYHD, SPTHD, MOVIE, FAMHD, SCIFI
    }

    /** Opens the custom lineup editor with the intent the main screen's menu starts, and waits for its list. */
    private CLSettingsActivity open() throws Exception {
        return open(new Intent(context, CLSettingsActivity.class));
    }

    private CLSettingsActivity open(Intent intent) throws Exception {
        // setup() drives the activity through create, start and resume; waiting for the loading
        // panel to be hidden means the list is in place before callers read it.
        CLSettingsActivity activity = Robolectric.buildActivity(CLSettingsActivity.class, intent).setup().get();
        SavedLineup.waitFor(() -> activity.findViewById(R.id.loading_panel).getVisibility() == View.GONE);
        return activity;
    }

    /** Stores channels in the custom lineup's database, as earlier edits did. */
    private void customLineup(Station... stations) {
        // The custom-lineup flag is on only while the stations are written and off again
        // afterwards, with DatabaseHolder released after each change, so the editor still opens
        // with the regular lineup active.
        context.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("UTILS_IS_LINEUP_CUSTOM", true).commit();
        DatabaseHolder.release();
        StationDao dao = new StationDao(context, true);
        dao.openDatabase();
        dao.insertStations(Arrays.asList(stations));
        dao.closeDatabase();
        context.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("UTILS_IS_LINEUP_CUSTOM", false).commit();
        DatabaseHolder.release();
    }

    private static Station station(String id, String callSign, String fullName) {
        // Only id, full name and call sign vary; the two empty strings leave the channel without a
        // logo, unlike the WABC row built with folder and file name in
        // aRowReusedForAChannelWithoutLogoKeepsTheBlankGraphic.
        return new Station(id, 0, fullName, callSign, 7, 0, "", "", 0, 0, 1, 0, 0, 1);
    }

    /**
     * Reads the custom lineup's database, the one the DAO flag selects, and closes it again so no
     * connection stays open between steps.
     */
    private List<Station> stored() {
        StationDao dao = new StationDao(context, true);
        dao.openDatabase();
        List<Station> all = dao.getAllStations();
        dao.closeDatabase();
        return all;
    }

    /**
     * For framework AlertDialogs; the idle lets the click's posted handlers finish before the
     * caller asserts.
     */
    private static void clickButton(int which) {
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Same as clickButton, for the AppCompat dialogs, which ShadowAlertDialog does not return.
     */
    private static void clickAppCompatButton(int which) {
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * refreshErrorsShowTheErrorDialog compares this title to tell the server error from the
     * missing connection.
     */
    private static String dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void channelsOfAHeadendAreAddedAndTheMainScreenListsTheCustomLineup() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen must list all six regular channels before its menu opens the editor.
        SavedLineup.waitFor(() -> main.getStations().size() == 6);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_custom_lineup));
        CLSettingsActivity settings = open(shadowOf(main).getNextStartedActivity());
        // The custom lineup is still empty here, so the editor shows its no-data view.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.no_data).getVisibility());

        settings.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_stations));
        // Confirms the dialog shown before adding channels; the editor then starts the config
        // screen for a result.
        clickButton(DialogInterface.BUTTON_POSITIVE);
        Intent configIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        CustomLineupConfigActivity config = Robolectric.buildActivity(CustomLineupConfigActivity.class, configIntent).setup().get();

        ((EditText) config.findViewById(R.id.custom_zip_code)).setText("10001");
        // Calls the search handler directly, passing the zip field as the view.
        config.onCustomZipSearch(config.findViewById(R.id.custom_zip_code));
        shadowOf(Looper.getMainLooper()).idle();
        ListView headends = config.findViewById(R.id.headend_list_view);
        // The server offers six headends for 10001; the list fills after the search returns.
        SavedLineup.waitFor(() -> headends.getAdapter() != null && headends.getAdapter().getCount() == 6);
        headends.performItemClick(null, 1, 1); // Antenna: NY10001BCAST
        shadowOf(Looper.getMainLooper()).idle();

        ListView loaded = config.findViewById(R.id.station_preview_listview);
        // That headend carries three channels.
        SavedLineup.waitFor(() -> loaded.getAdapter() != null && loaded.getAdapter().getCount() == 3);
        // the step's view built anew lists them again
        SavedLineup.rebuildView(config, config.getSupportFragmentManager().findFragmentById(R.id.lineup_container));
        ListView channels = config.findViewById(R.id.station_preview_listview);
        assertEquals(3, channels.getAdapter().getCount());
        // a row reused for a channel without logo keeps the blank graphic
        ((Station) channels.getAdapter().getItem(1)).setStationImgName("");
        assertTrue(SavedLineup.imageStays(config, channels, 0, 1, R.id.station_image));
        for (int position : new int[]{0, 2}) { // WABC and KIDZ
            channels.getAdapter().getView(position, null, channels).findViewById(R.id.check).performClick();
        }
        config.onOptionsItemSelected(new RoboMenuItem(R.id.action_done_settings));
        // The editor only reloads its list on RESULT_OK, so the config screen must report it.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());

        // The two built activities are not linked, so the result is delivered by hand; the editor
        // then reloads its list to the two checked channels.
        shadowOf(settings).receiveResult(configIntent, Activity.RESULT_OK, null);
        RecyclerView list = settings.findViewById(R.id.listview);
        SavedLineup.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Done saves the edits and makes the custom lineup the one the main screen reads.
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.action_done_settings));

        assertEquals(Arrays.asList("WABC", "KIDZ"), SavedLineup.callSigns(SavedLineup.mainScreenStations()));
        // The chosen headend's id is kept in preferences under UTILS_CUSTOM_HEADEND_ID.
        assertEquals("NY10001BCAST", context.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE).getString("UTILS_CUSTOM_HEADEND_ID", ""));

        // the regular lineup's channel settings switch back to it
        Robolectric.buildActivity(StationSettingsActivity.class).setup();
        // Released so the next read opens the database anew rather than a held one.
        DatabaseHolder.release();
        assertEquals(6, SavedLineup.mainScreenStations().size());
    }

    @Test
    public void aChannelFoundBySearchIsAdded() throws Exception {
        CLSettingsActivity settings = open();
        // Search comes from the context menu and is started for a result.
        settings.onContextItemSelected(new RoboMenuItem(R.id.search));
        Intent searchIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        SearchStationActivity search = Robolectric.buildActivity(SearchStationActivity.class, searchIntent).setup().get();

        EditText searchText = search.findViewById(R.id.search_text);
        searchText.setText("news"); // NEWS24, off in the lineups that carry it
        // Fires the search as the keyboard's search key would.
        searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The list view may not exist until results arrive, so it is checked for null before its
        // count.
        SavedLineup.waitFor(() -> search.findViewById(R.id.listview) != null && ((ListView) search.findViewById(R.id.listview)).getCount() == 1);
        ListView results = search.findViewById(R.id.listview);
        // Adds the single result; the AppCompat dialog that follows is confirmed with its positive
        // button.
        results.getAdapter().getView(0, null, results).findViewById(R.id.add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickAppCompatButton(DialogInterface.BUTTON_POSITIVE);
        // The search screen's result code and intent are read after finishing and passed to the
        // editor unchanged.
        search.finish();

        shadowOf(settings).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        RecyclerView list = settings.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("NEWS24"), SavedLineup.callSigns(stored()));
        // Though off in the lineups that carry it, the added channel is stored as active.
        assertEquals(1, stored().get(0).getStationActive());

        settings.onOptionsItemSelected(new RoboMenuItem(R.id.action_done_settings));
        assertEquals(Arrays.asList("NEWS24"), SavedLineup.callSigns(SavedLineup.mainScreenStations()));
    }

    @Test
    public void leavingTheEditorUnsavedKeepsTheRegularLineup() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SavedLineup.waitFor(() -> main.getStations().size() == 6);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_custom_lineup));
        Intent editor = shadowOf(main).getNextStartedActivity();
        CLSettingsActivity settings = open(editor);

        // Back with the editor unchanged still asks before leaving; the negative button discards.
        settings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        clickAppCompatButton(DialogInterface.BUTTON_NEGATIVE); // Discard
        assertTrue(settings.isFinishing());
        // Passing the editor's result back makes the main screen start itself again.
        shadowOf(main).receiveResult(editor, shadowOf(settings).getResultCode(), null);

        // the main screen starts again with the regular lineup's channels and their programs
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        List<Station> stations = SavedLineup.mainScreenStations();
        assertEquals(6, stations.size());
        // The first regular channel has programs, so its listings were loaded again too.
        assertFalse(stations.get(0).getPrograms().isEmpty());
    }

    @Test
    public void aChannelAlreadyInTheLineupCannotBeAddedAgain() throws Exception {
        // Seeding ARENA makes the search result count as already in the lineup.
        customLineup(station("10009", "ARENA", "Arena Sports"));
        CLSettingsActivity settings = open();
        settings.onContextItemSelected(new RoboMenuItem(R.id.search));
        SearchStationActivity search = Robolectric.buildActivity(SearchStationActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        EditText searchText = search.findViewById(R.id.search_text);
        searchText.setText("arena");
        searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SavedLineup.waitFor(() -> search.findViewById(R.id.listview) != null && ((ListView) search.findViewById(R.id.listview)).getCount() == 1);
        ListView results = search.findViewById(R.id.listview);

        View row = results.getAdapter().getView(0, null, results);
        // For a channel already present, the add button is hidden and a disabled one answers taps
        // with a toast naming the call sign.
        assertEquals(View.GONE, row.findViewById(R.id.add).getVisibility());
        row.findViewById(R.id.add_disabled).performClick();
        assertEquals("ARENA already exists on your lineup!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreThan500ChannelsAreRefused() throws Exception {
        // 501 channels, one more than the limit of 500.
        Station[] many = new Station[501];
        for (int i = 0; i < many.length; i++) {
            many[i] = station("S" + i, "C" + i, "Channel " + i);
        }
        customLineup(many);
        CLSettingsActivity settings = open();
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_stations));
        // Idled so the message dialog fragment is committed before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment message = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("MessageDialogFragment");
        assertNotNull(message);
        assertEquals("Channel Limit Reached", message.requireArguments().getString("dialogTitle"));
        // The limit is checked before the confirmation dialog, so no AlertDialog appears at all.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog()); // no "Confirm" to add channels
    }

    @Test
    public void refreshUpdatesAChannelFromTheServer() throws Exception {
        // A stale full name, so the refresh has to replace it with the server's.
        customLineup(station("10001", "WABC", "Old name"));
        CLSettingsActivity settings = open();
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh_station));
        clickButton(DialogInterface.BUTTON_POSITIVE);
        // The processing dialog is removed when the refresh ends, so its absence marks the update
        // as done.
        SavedLineup.waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("ProcessingDialogFragment") == null);

        assertEquals("WABC Channel 7", stored().get(0).getStationFullName());
        RecyclerView list = settings.findViewById(R.id.listview);
        // The row rebinds after the database update, so the test waits for the new title.
        SavedLineup.waitFor(() -> "WABC Channel 7".equals(((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.station_title)).getText().toString()));
    }

    @Test
    public void refreshErrorsShowTheErrorDialog() throws Exception {
        customLineup(station("10001", "WABC", "Old name"));
        CLSettingsActivity settings = open();
        // With the server stopped, the refresh fails with the temporary server error dialog.
        server.stop();
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh_station));
        clickButton(DialogInterface.BUTTON_POSITIVE);
        SavedLineup.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Temporary Server Error".equals(dialogTitle()));

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the second refresh reports no connection instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh_station));
        clickButton(DialogInterface.BUTTON_POSITIVE);
        SavedLineup.waitFor(() -> "No Internet Connection".equals(dialogTitle()));
        // Neither failed refresh touched the stored name.
        assertEquals("Old name", stored().get(0).getStationFullName());
        server.start();
    }

    @Test
    public void aRowReusedForAChannelWithoutLogoKeepsTheBlankGraphic() throws Exception {
        // The first channel has its logo fields filled, the second none, so row 0's view shows a
        // logo before it is reused for row 1.
        customLineup(new Station("10001", 0, "WABC Channel 7", "WABC", 7, 0, "logos", "wabc.png", 0, 0, 1, 0, 0, 1),
                station("10003", "KIDZ", "Kidz Network"));
        CLSettingsActivity settings = open();
        assertTrue(SavedLineup.imageStays(settings, (RecyclerView) settings.findViewById(R.id.listview), 0, 1, R.id.station_image));
    }

    @Test
    public void backAsksAndSavingKeepsTheEdits() throws Exception {
        customLineup(station("10001", "WABC", "WABC Channel 7"), station("10003", "KIDZ", "Kidz Network"));
        CLSettingsActivity settings = open();
        RecyclerView list = settings.findViewById(R.id.listview);
        // Measured and laid out by hand because a RecyclerView creates no view holders without a
        // layout, and findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.check).performClick(); // KIDZ off

        settings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back does not finish the editor until the dialog is answered.
        assertTrue(!settings.isFinishing());
        clickAppCompatButton(DialogInterface.BUTTON_POSITIVE); // Save
        assertTrue(settings.isFinishing());
        // Save finishes with RESULT_OK, which tells the caller to reload.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // KIDZ was unchecked, so the saved lineup lists WABC alone.
        assertEquals(Arrays.asList("WABC"), SavedLineup.callSigns(SavedLineup.mainScreenStations()));
    }
}
