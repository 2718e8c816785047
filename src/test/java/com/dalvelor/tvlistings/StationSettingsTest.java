/*
 * Robolectric tests of the channel settings screen, run on a saved six-channel lineup with the
 * SavedLineup server rule in place. Each test opens the screen through open(), which waits for all
 * six rows and lays the list out. It then acts on the list by drag, swipe, undo or sort, and ends
 * with done(), which picks the done menu item and checks for RESULT_OK. The outcome is read back
 * from the main screen's stations, the StationDao database or shared preferences.
 */
package com.dalvelor.tvlistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.adapter.StationRecyclerAdapter2;
import app.database.StationDao;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Channel settings of the regular lineup: order, deactivate with undo, sort, save. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StationSettingsTest {
    /**
     * The application context, shared by setUp, the database check and the preferences check.
     */
    private final Context context = ApplicationProvider.getApplicationContext();
    @Rule
    public final SavedLineup.Server server = new SavedLineup.Server();

    @Before
    public void setUp() throws Exception {
        SavedLineup.save(context); // WABC, WNYHD, SPTHD, MOVIE, FAMHD, SCIFI
    }

    /** Opens channel settings from the main screen's menu and waits for the list. */
    private RecyclerView open(ActivityController<StationSettingsActivity>[] screen) throws Exception {
        // The controller goes back through the one-element array so that the caller gets both the
        // activity and the list.
        screen[0] = SavedLineup.openFromMenu(StationSettingsActivity.class, R.id.action_station_settings);
        RecyclerView list = screen[0].get().findViewById(R.id.list_view);
        // Six is the count of channels saved in setUp, so this waits until the whole lineup is
        // bound, not just an empty adapter.
        SavedLineup.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        // A RecyclerView creates no row views until it is measured and laid out, so the list gets
        // a fixed 1000 by 3000 size here before any swipe targets a row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /**
     * Saving goes through the menu handler, and RESULT_OK shows that the screen accepted the
     * changes.
     */
    private void done(StationSettingsActivity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_done_settings));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void reorderAndDeactivateThenSaveChangesTheMainScreen() throws Exception {
        // The one-element array is filled in by open().
        ActivityController<StationSettingsActivity>[] screen = new ActivityController[1];
        RecyclerView list = open(screen);
        StationRecyclerAdapter2 adapter = (StationRecyclerAdapter2) list.getAdapter();
        adapter.onMove(1, 0); // the drag by the handle ends here
        // After the move the order is WNYHD, WABC, SPTHD, MOVIE, FAMHD, SCIFI, so position 2 is
        // SPTHD, which the snackbar text names.
        SavedLineup.swipe(list, 2);
        assertEquals("DEACTIVATED SPTHD", ((android.widget.TextView) SavedLineup.snackbar(screen[0].get(), com.google.android.material.R.id.snackbar_text)).getText().toString());
        done(screen[0].get());

        // The move and the deactivation both reach the main screen, which keeps the new order and
        // drops SPTHD, leaving five channels.
        assertEquals(java.util.Arrays.asList("WNYHD", "WABC", "MOVIE", "FAMHD", "SCIFI"), SavedLineup.callSigns(SavedLineup.mainScreenStations()));
    }

    @Test
    public void undoActivatesTheChannelAgain() throws Exception {
        ActivityController<StationSettingsActivity>[] screen = new ActivityController[1];
        RecyclerView list = open(screen);
        // Swiping position 0 deactivates WABC. The snackbar action below undoes it.
        SavedLineup.swipe(list, 0);
        SavedLineup.snackbar(screen[0].get(), com.google.android.material.R.id.snackbar_action).performClick();
        // Runs the main-looper tasks that the undo click queued before the save reads the list.
        shadowOf(Looper.getMainLooper()).idle();
        done(screen[0].get());

        StationDao dao = new StationDao(context);
        dao.openDatabase();
        // All six channels are active again, so the undo reached the saved lineup.
        assertEquals(6, dao.getActiveStations().size());
        dao.closeDatabase();
    }

    @Test
    public void sortDialogOrdersTheListAndSaveKeepsThatOrder() throws Exception {
        ActivityController<StationSettingsActivity>[] screen = new ActivityController[1];
        RecyclerView list = open(screen);
        StationRecyclerAdapter2 adapter = (StationRecyclerAdapter2) list.getAdapter();

        screen[0].get().findViewById(R.id.option_order_tip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 2 of the sort dialog sorts by call sign, which gives alphabetical order.
        choices.performItemClick(choices.getChildAt(2), 2, 2); // call sign
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("FAMHD", "MOVIE", "SCIFI", "SPTHD", "WABC", "WNYHD"), SavedLineup.callSigns(adapter.getStations()));

        // Each later sort replaces the order before it; only the last order, stationPopular, is
        // the one that gets saved.
        screen[0].get().onSortSelected("stationNumber");
        assertEquals(java.util.Arrays.asList("WNYHD", "WABC", "FAMHD", "SCIFI", "SPTHD", "MOVIE"), SavedLineup.callSigns(adapter.getStations()));
        screen[0].get().onSortSelected("stationPopular");
        assertEquals(java.util.Arrays.asList("WABC", "SPTHD", "WNYHD", "MOVIE", "FAMHD", "SCIFI"), SavedLineup.callSigns(adapter.getStations()));

        done(screen[0].get());
        assertEquals(java.util.Arrays.asList("WABC", "SPTHD", "WNYHD", "MOVIE", "FAMHD", "SCIFI"), SavedLineup.callSigns(SavedLineup.mainScreenStations()));
        // The default given here is true, so the assertion fails if the save never writes the
        // flag. Saving a sorted order must store it as false.
        assertFalse(context.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE).getBoolean("UTILS_IS_LINEUP_CUSTOM", true));
    }
}
