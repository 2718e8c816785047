/*
 * Robolectric tests of the lineup setup flow in LineupConfigActivity: finding headends by zip code
 * or through country, state and city, choosing a headend, choosing channels and saving. The first
 * test starts with empty preferences and follows MainActivity's redirect. It then checks the
 * preferences and station rows written on save. The other tests cover an unknown zip, an activity
 * recreated while headends load, and a stopped server followed by a retry. All waits poll through
 * SavedLineup.waitFor, usually with shown() as the condition.
 */
package com.dalvelor.tvlistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import app.adapter.HeadendAdapter;
import app.database.StationDao;

import com.dalvelor.models.Headend;
import com.dalvelor.models.Station;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LineupSetupTest {
    @Rule
    public final SavedLineup.Server server = new SavedLineup.Server();

    /**
     * A page's list may be missing or may have no adapter yet while it loads. Both cases count as
     * not shown, so waits end only once the list is populated.
     */
    private static boolean shown(ListView list) {
        return list != null && list.getAdapter() != null;
    }

    @Test
    public void freshStartPicksZipHeadendAndChannelsThenOpensMain() throws Exception {
        // No preferences are stored in this test, so MainActivity redirects at once and finishes
        // itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LineupConfigActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // visible() attaches the window so that clicks, list rows and dialogs behave as they would
        // on screen.
        LineupConfigActivity activity = Robolectric.buildActivity(LineupConfigActivity.class, next).setup().visible().get();
        SavedLineup.waitFor(() -> activity.findViewById(R.id.zip_code) != null);
        ((EditText) activity.findViewById(R.id.zip_code)).setText("10001");
        activity.findViewById(R.id.zip_code_search).performClick();

        SavedLineup.waitFor(() -> shown(activity.findViewById(R.id.headend_list_view)));
        ListView headends = activity.findViewById(R.id.headend_list_view);
        // The action bar title is taken from the zip search result, here city, zip and state.
        assertEquals("New York - 10001 (NY)", activity.getSupportActionBar().getTitle().toString());
        // Antenna, NY10001BCAST, Cable, NY10001CABLE, Satellite, US00SATDISH1
        assertEquals(6, headends.getAdapter().getCount());
        // Position 3 holds the cable headend, so the click below passes 3 both as position and as
        // id.
        assertEquals("NY10001CABLE", ((Headend) headends.getAdapter().getItem(3)).getHeadendId());
        // A null view is passed; the assertions below rely only on the position reaching the
        // listener.
        headends.performItemClick(null, 3, 3);

        SavedLineup.waitFor(() -> shown(activity.findViewById(R.id.station_preview_list_view)));
        ListView channels = activity.findViewById(R.id.station_preview_list_view);
        // The cable headend offers six channels, the same count the saved lineup later holds.
        assertEquals(6, channels.getAdapter().getCount());
        // a row reused for a channel without logo keeps the blank graphic
        ((Station) channels.getAdapter().getItem(5)).setStationImgName("");
        // The first position given is a row bound with an image and the second is the one just
        // emptied. The helper checks station_image across the reuse.
        assertTrue(SavedLineup.imageStays(activity, channels, 4, 5, R.id.station_image));
        // the cable box with the HD flag offers "HD channels only"
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hd_only_group).getVisibility());
        // untick the first channel
        View row = channels.getAdapter().getView(0, null, channels);
        ((CheckBox) row.findViewById(R.id.check)).performClick();
        // Saving happens with the first channel unticked.
        activity.findViewById(R.id.save_lineup).performClick();

        // The wait ends on either a started activity or a finishing one. Only finishing is then
        // required.
        SavedLineup.waitFor(() -> shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing());
        assertTrue(activity.isFinishing());
        SharedPreferences pref = activity.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);
        assertEquals("STARTUP_VALUE_MAIN", pref.getString("STARTUP_CONFIG", ""));
        assertEquals("NY10001CABLE", pref.getString("UTILS_HEADEND_ID", ""));
        // The device flag string stored is the chosen headend's own.
        assertEquals("16777216", pref.getString("UTILS_DEVICE_FLAG", ""));
        assertEquals("10001", pref.getString("UTILS_ZIP_CODE", ""));
        // The saved version is 2, the same version the review flow in LineupChangeReviewTest
        // stores.
        assertEquals(2, pref.getInt("STARTUP_CHECK_LINEUP_VERSION", 0));

        StationDao dao = new StationDao(activity);
        dao.openDatabase();
        // All six channels are stored, but only five are active. Unticking keeps the row and marks
        // it inactive.
        assertEquals(6, dao.countStations());
        assertEquals(5, dao.countActiveStations());
        dao.closeDatabase();
    }

    @Test
    public void otherCountriesReachHeadendsThroughStateAndCity() throws Exception {
        // Built without an intent, the activity opens at the zip code page.
        LineupConfigActivity activity = Robolectric.buildActivity(LineupConfigActivity.class).setup().visible().get();
        // the zip code page's region button opens the countries once they have loaded
        SavedLineup.waitFor(() -> activity.findViewById(R.id.select_region_button).isEnabled());
        activity.findViewById(R.id.select_region_button).performClick();
        SavedLineup.waitFor(() -> shown(activity.findViewById(R.id.country_list_view)));
        // The region button switches the tabs to position 1.
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getSelectedTabPosition());
        ListView countries = activity.findViewById(R.id.country_list_view);
        // Canada (two states), Bermuda
        assertEquals(2, countries.getAdapter().getCount());
        // Position 0 is Canada.
        countries.performItemClick(null, 0, 0);

        // States, then cities, then headends each load in turn, so every step waits for its own
        // list.
        SavedLineup.waitFor(() -> shown(activity.findViewById(R.id.state_list_view)));
        ListView states = activity.findViewById(R.id.state_list_view);
        states.performItemClick(null, 0, 0); // Ontario: Toronto, Ottawa

        SavedLineup.waitFor(() -> shown(activity.findViewById(R.id.city_list_view)));
        ListView cities = activity.findViewById(R.id.city_list_view);
        cities.performItemClick(null, 0, 0); // Toronto

        SavedLineup.waitFor(() -> shown(activity.findViewById(R.id.headend_list_view)));
        // Cable, ONTORCABLE01, Satellite, CA00SATBELL1
        HeadendAdapter adapter = (HeadendAdapter) ((ListView) activity.findViewById(R.id.headend_list_view)).getAdapter();
        // The four items are a group header and a headend per group. So 0 is the "Cable" header
        // and 1 is its headend.
        assertEquals(4, adapter.getCount());
        assertEquals("Cable", adapter.getItem(0).getName());
        assertEquals("ONTORCABLE01", adapter.getItem(1).getHeadendId());
    }

    @Test
    public void unknownZipShowsNoData() throws Exception {
        LineupConfigActivity activity = Robolectric.buildActivity(LineupConfigActivity.class).setup().visible().get();
        // onLocationSelected is called directly, with an empty second argument, which skips the
        // zip form.
        activity.onLocationSelected("99999", "");
        // With no match the adapter is still set, so shown() becomes true. no_data then carries
        // the result and loading_panel is hidden.
        SavedLineup.waitFor(() -> shown(activity.findViewById(R.id.headend_list_view)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_panel).getVisibility());
    }

    @Test
    public void headendsStillLoadingAtARotationAreLoadedAgain() throws Exception {
        // The controller is kept so that recreate() can be called on it.
        ActivityController<LineupConfigActivity> controller = Robolectric.buildActivity(LineupConfigActivity.class).setup().visible();
        controller.get().onLocationSelected("10001", "");
        // Flushing the pending fragment transactions makes the loading state exist before the
        // activity is torn down.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        // recreate() destroys the activity and builds a new instance from the saved state. All
        // later lookups use the new instance.
        LineupConfigActivity activity = controller.recreate().get();
        // The new instance has to finish the load that was interrupted and show all six headends.
        SavedLineup.waitFor(() -> shown(activity.findViewById(R.id.headend_list_view))
                && ((ListView) activity.findViewById(R.id.headend_list_view)).getAdapter().getCount() == 6);
    }

    @Test
    public void serverUnreachableOffersRetry() throws Exception {
        LineupConfigActivity activity = Robolectric.buildActivity(LineupConfigActivity.class).setup().visible().get();
        // The server stops before the request, so the lookup fails and shows the error dialog.
        server.stop();
        activity.onLocationSelected("10001", "");
        SavedLineup.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.lineup_error_server),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // The server is restarted before the retry button is pressed, so the retried request
        // succeeds.
        server.start();
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        SavedLineup.waitFor(() -> shown(activity.findViewById(R.id.headend_list_view)));
        assertEquals(6, ((ListView) activity.findViewById(R.id.headend_list_view)).getAdapter().getCount());
    }
}
