/*
 * Robolectric tests of the help screen: its overview list loaded from the server, topic pages
 * built from text and pictures, and the error panel shown when the server is unreachable or
 * answers forbidden. The server rule's stop, start and setForbidden choose the answer, and each
 * step waits on an adapter or view before asserting.
 */
package com.dalvelor.tvlistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.HelpAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HelpV2ActivityTest {
    @Rule
    public final SavedLineup.Server server = new SavedLineup.Server();

    @Test
    public void overviewListsSectionsAndTopicShowsTextAndPictures() throws Exception {
        // Opens the help screen the way the main menu's help item does.
        HelpV2Activity activity = SavedLineup.openFromMenu(HelpV2Activity.class, R.id.action_help).get();
        ListView list = activity.findViewById(R.id.help_list_view);
        SavedLineup.waitFor(() -> list.getAdapter() != null);

        HelpAdapter adapter = (HelpAdapter) list.getAdapter();
        // 2 section headings + 5 questions
        assertEquals(7, adapter.getCount());
        assertEquals("Getting started", adapter.getItems().get(0).getValue());
        // Section headings are disabled, so only questions can be tapped.
        assertFalse(adapter.isEnabled(0));
        assertEquals("Reminders", adapter.getItems().get(4).getValue());
        assertEquals("How do I choose my TV provider?", adapter.getItems().get(1).getValue());

        // Position 1 is the first question under "Getting started".
        list.performItemClick(null, 1, 1);
        SavedLineup.waitFor(() -> activity.findViewById(R.id.dynamic_content) != null
                && ((LinearLayout) activity.findViewById(R.id.dynamic_content)).getChildCount() > 0);

        assertEquals("How do I choose my TV provider?", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        LinearLayout content = activity.findViewById(R.id.dynamic_content);
        // text, picture, text, picture, picture
        assertEquals(5, content.getChildCount());
        assertEquals("Enter your zip code, or pick your region, then choose your provider.",
                ((TextView) content.getChildAt(0)).getText().toString());
        ImageView picture = (ImageView) content.getChildAt(4);
        // Pictures arrive after the text, so the last child's drawable is awaited.
        SavedLineup.waitFor(() -> picture.getDrawable() != null);

        // the topic's view built anew shows the topic once
        TextView title = activity.findViewById(R.id.title);
        // Clearing the title lets the wait notice the rebuilt view filling it; a count still at 5
        // shows the content was not added twice.
        title.setText("");
        SavedLineup.rebuildView(activity, activity.getSupportFragmentManager().findFragmentByTag("fragmentHelpDetails"));
        SavedLineup.waitFor(() -> title.getText().length() > 0);
        assertEquals(5, content.getChildCount());

        // back to the overview, then another topic
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Position 5 is the first question after the "Reminders" heading at 4.
        list.performItemClick(null, 5, 5);
        SavedLineup.waitFor(() -> "How do I set a reminder?".equals(((TextView) activity.findViewById(R.id.title)).getText().toString()));
        LinearLayout reminderContent = activity.findViewById(R.id.dynamic_content);
        assertEquals(2, reminderContent.getChildCount());
        assertTrue(reminderContent.getChildAt(1) instanceof ImageView);
    }

    @Test
    public void serverUnreachableOffersRetry() throws Exception {
        // With the server stopped, the screen shows the announce panel with its server error text.
        server.stop();
        HelpV2Activity activity = Robolectric.buildActivity(HelpV2Activity.class).setup().get();
        View announce = activity.findViewById(R.id.announce);
        SavedLineup.waitFor(() -> announce.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.help_error_server),
                ((TextView) activity.findViewById(R.id.announce_title)).getText().toString());

        server.start();
        // Retry reloads; once all 7 rows are back, the panel is hidden.
        activity.findViewById(R.id.announce_retry_button).performClick();
        ListView list = activity.findViewById(R.id.help_list_view);
        SavedLineup.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
        assertEquals(View.GONE, announce.getVisibility());
    }

    @Test
    public void forbiddenAnswerLeadsToDateSettings() throws Exception {
        server.setForbidden(true);
        HelpV2Activity activity = Robolectric.buildActivity(HelpV2Activity.class).setup().get();
        View announce = activity.findViewById(R.id.announce);
        SavedLineup.waitFor(() -> announce.getVisibility() == View.VISIBLE);

        // After a forbidden answer, retry opens the system date settings and finishes the help
        // screen.
        activity.findViewById(R.id.announce_retry_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(Settings.ACTION_DATE_SETTINGS, next.getAction());
        assertTrue(activity.isFinishing());
    }
}
