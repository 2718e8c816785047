package com.dalvelor.tvlistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import app.adapter.HelpAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HelpV2ActivityTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(Integer.getInteger("http.proxyPort"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void overviewListsSectionsAndTopicShowsTextAndPictures() throws Exception {
        ApplicationProvider.getApplicationContext().getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE).edit()
                .putString("STARTUP_CONFIG", "STARTUP_VALUE_MAIN").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpV2Activity.class.getName(), help.getComponent().getClassName());
        HelpV2Activity activity = Robolectric.buildActivity(HelpV2Activity.class, help).setup().get();
        ListView list = activity.findViewById(R.id.help_list_view);
        waitFor(() -> list.getAdapter() != null);

        HelpAdapter adapter = (HelpAdapter) list.getAdapter();
        // 2 section headings + 5 questions
        assertEquals(7, adapter.getCount());
        assertEquals("Getting started", adapter.getItems().get(0).getValue());
        assertFalse(adapter.isEnabled(0));
        assertEquals("Reminders", adapter.getItems().get(4).getValue());
        assertEquals("How do I choose my TV provider?", adapter.getItems().get(1).getValue());

        list.performItemClick(null, 1, 1);
        waitFor(() -> activity.findViewById(R.id.dynamic_content) != null
                && ((LinearLayout) activity.findViewById(R.id.dynamic_content)).getChildCount() > 0);

        assertEquals("How do I choose my TV provider?", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        LinearLayout content = activity.findViewById(R.id.dynamic_content);
        // text, picture, text, picture, picture
        assertEquals(5, content.getChildCount());
        assertEquals("Enter your zip code, or pick your region, then choose your provider.",
                ((TextView) content.getChildAt(0)).getText().toString());
        ImageView picture = (ImageView) content.getChildAt(4);
        waitFor(() -> picture.getDrawable() != null);

        // back to the overview, then another topic
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(null, 5, 5);
        waitFor(() -> "How do I set a reminder?".equals(((TextView) activity.findViewById(R.id.title)).getText().toString()));
        LinearLayout reminderContent = activity.findViewById(R.id.dynamic_content);
        assertEquals(2, reminderContent.getChildCount());
        assertTrue(reminderContent.getChildAt(1) instanceof ImageView);
    }

    @Test
    public void serverUnreachableOffersRetry() throws Exception {
        server.stop();
        HelpV2Activity activity = Robolectric.buildActivity(HelpV2Activity.class).setup().get();
        View announce = activity.findViewById(R.id.announce);
        waitFor(() -> announce.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.help_error_server),
                ((TextView) activity.findViewById(R.id.announce_title)).getText().toString());

        server = StubServer.start(Integer.getInteger("http.proxyPort"));
        activity.findViewById(R.id.announce_retry_button).performClick();
        ListView list = activity.findViewById(R.id.help_list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
        assertEquals(View.GONE, announce.getVisibility());
    }

    @Test
    public void forbiddenAnswerLeadsToDateSettings() throws Exception {
        server.setForbidden(true);
        HelpV2Activity activity = Robolectric.buildActivity(HelpV2Activity.class).setup().get();
        View announce = activity.findViewById(R.id.announce);
        waitFor(() -> announce.getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.announce_retry_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(Settings.ACTION_DATE_SETTINGS, next.getAction());
        assertTrue(activity.isFinishing());
    }
}
