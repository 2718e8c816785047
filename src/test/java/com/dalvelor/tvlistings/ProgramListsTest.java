/*
 * Robolectric tests of the search and trending screens, served by the SavedLineup.Server rule.
 * @Before stores a lineup and keeps its station ids so results can be checked against it. text()
 * scrolls a RecyclerView to a position and reads that row's title. The search tests cover matches
 * grouped under day headers, no match, and a stopped server followed by a retry. The trending
 * tests check headers, order and the intent a tap sends. Both screens also get program lists
 * handed straight to their fragments to check row reuse when posters are missing.
 */
package com.dalvelor.tvlistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.fragments.SearchFragment;
import app.fragments.TrendingFragment;

import com.dalvelor.models.ProgramFull;
import com.dalvelor.models.Station;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search programs and trending programs, from the stand-in listings server. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ProgramListsTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    @Rule
    public final SavedLineup.Server server = new SavedLineup.Server();

    private static String text(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out. So the
        // list is scrolled there and the main looper idled before reading.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    /** The saved lineup's stations: search and trending answer over them. */
    private final List<String> lineup = new ArrayList<>();

    @Before
    public void saveLineup() throws Exception {
        // save returns the stored stations; only their ids are kept.
        for (Station station : SavedLineup.save(context)) {
            lineup.add(station.getStationId());
        }
    }

    /**
     * The true argument submits the query rather than only filling the field.
     */
    private static void search(SearchActivity activity, String text) {
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery(text, true);
    }

    @Test
    public void titleSearchListsTheAiringsUnderTheirDay() throws Exception {
        SearchActivity activity = SavedLineup.openFromMenu(SearchActivity.class, R.id.action_search).get();
        // The welcome view shows before any query.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcome).getVisibility());
        RecyclerView list = activity.findViewById(R.id.search_list_view);

        search(activity, "galaxy");
        SavedLineup.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);

        // a header with the day's label comes before that day's airings; a tap opens the airing
        assertEquals("TODAY", text(list, 0));
        // day holds the most recent header text. Each new header (view type 2) must differ from
        // the one before it. Each airing below it must convert to the same day label through
        // ProgramFull.getDayLabel. The loop checks the first 20 positions.
        String day = "";
        for (int i = 0; i < 20; i++) {
            if (list.getAdapter().getItemViewType(i) == 2) {
                assertTrue(!day.equals(text(list, i)));
                day = text(list, i);
                continue;
            }
            assertEquals("Galaxy Patrol", text(list, i));
            // Each airing is tapped, and the started intent is taken at once, so only one intent
            // is queued per tap.
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent guide = shadowOf(activity).getNextStartedActivity();
            assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
            assertEquals("T103", guide.getStringExtra("tvObjectId"));
            assertTrue(lineup.contains(guide.getStringExtra("stationId")));
            // Only the start time is filled in; getDayLabel is expected to depend on it alone.
            ProgramFull airing = new ProgramFull("", "", "", "", "", "", 0, 0, guide.getLongExtra("requestStartTime", 0), 0,
                    "", "", "", 0, 0, "", "", "", "", "", 0, "", "");
            assertEquals(day, airing.getDayLabel());
        }
        // Within those 20 rows the search must reach at least one header after TODAY.
        assertTrue(!"TODAY".equals(day));
        assertEquals(View.GONE, activity.findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void noMatchShowsTheEmptyView() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // "zzqx" is expected to match nothing.
        search(activity, "zzqx");
        View noData = activity.findViewById(R.id.no_data);
        SavedLineup.waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_panel).getVisibility());
    }

    @Test
    public void serverUnreachableOffersRetry() throws Exception {
        server.stop();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(activity, "galaxy");
        // The wait needs both conditions, because the latest dialog may exist before it is shown.
        SavedLineup.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.lineup_error_server),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        server.start();
        // The positive button is the retry; the server was restarted just before it is pressed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView list = activity.findViewById(R.id.search_list_view);
        SavedLineup.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void trendingListsProgramsByChannelAndATapOpensTheProgram() throws Exception {
        TrendingActivity activity = SavedLineup.openFromMenu(TrendingActivity.class, R.id.action_trending).get();
        RecyclerView list = activity.findViewById(R.id.trending_list_view);
        SavedLineup.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);

        // the lineup's six channels by popularity, each a header and the program airing now
        assertEquals(12, list.getAdapter().getItemCount());
        for (ProgramFull program : activity.getPrograms()) {
            assertTrue(lineup.contains(program.getStationId()));
        }
        // Headers read as call sign and channel number, WABC on 07 first.
        assertEquals("WABC (07)", text(list, 0));
        assertEquals("WNYHD (2.1)", text(list, 2));
        ProgramFull first = activity.getPrograms().get(0);
        assertEquals(first.getProgramTitle(), text(list, 1));

        // Position 1 is the program under the first header, which is the first entry of
        // getPrograms().
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("PROGRAM", guide.getStringExtra("GUIDE_REQUEST_TYPE"));
        assertEquals(first.getProgramId(), guide.getStringExtra("programId"));
        assertEquals(first.getTvObjectId(), guide.getStringExtra("tvObjectId"));
        // 10001 is WABC's station id.
        assertEquals("10001", guide.getStringExtra("stationId"));
        assertEquals(first.getStartTime(), guide.getLongExtra("requestStartTime", 0));
    }

    /** An airing of Galaxy Patrol on WABC as the server sends it, with the given poster (none when empty). */
    private static ProgramFull program(String showImageName) {
        // Only the poster name varies. The program id, tvObjectId T103 and station 10001 match the
        // lineup's Galaxy Patrol.
        return new ProgramFull("EP1", "Galaxy Patrol", "", "", "", "", 0, 0, 0, 0, "T103", "10001", "", 0, 7, "WABC",
                "", "", "series", "", 0, "shows", showImageName);
    }

    @Test
    public void searchRowReusedForAProgramWithoutPosterKeepsThePlaceholder() throws Exception {
        // No query is typed; showPrograms is called on the fragment directly.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((SearchFragment) activity.getSupportFragmentManager().findFragmentByTag("fragmentSearch"))
                .showPrograms(Arrays.asList(program("t103.jpg"), program("")));
        // The first position given has a poster and the second has none. The check is on
        // poster_image across the reuse.
        assertTrue(SavedLineup.imageStays(activity, (RecyclerView) activity.findViewById(R.id.search_list_view), 1, 2, R.id.poster_image));
    }

    @Test
    public void trendingShowsTwoAdRowsAndReusesARowForAProgramWithoutPoster() throws Exception {
        TrendingActivity activity = SavedLineup.openFromMenu(TrendingActivity.class, R.id.action_trending).get();
        RecyclerView list = activity.findViewById(R.id.trending_list_view);
        SavedLineup.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The program id "ads_small" turns an entry into an ad row; it is passed twice to get two
        // ad rows.
        ProgramFull ad = program("");
        ad.setProgramId("ads_small");
        ((TrendingFragment) activity.getSupportFragmentManager().findFragmentByTag("fragmentTrending"))
                .showPrograms(Arrays.asList(program(""), ad, ad, program("t103.jpg")));
        // Idling lets the RecyclerView lay out the replaced list before its children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // the header, the program without poster, both ad rows and the program with one
        assertEquals(5, list.getChildCount());
        // Position 4 has the poster and position 1 has none.
        assertTrue(SavedLineup.imageStays(activity, list, 4, 1, R.id.poster_image));
    }
}
