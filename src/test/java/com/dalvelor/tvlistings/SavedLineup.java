package com.dalvelor.tvlistings;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.database.DatabaseHolder;
import app.database.StationDao;

import com.bumptech.glide.Glide;
import com.dalvelor.models.Station;
import com.dalvelor.services.HttpClient;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import stubserver.StubServer;

/**
 * The tests' shared fixture: a regular lineup saved as the lineup setup saves it, the stand-in
 * server, waiting for background tasks, opening a screen from the main screen's menu.
 */
public final class SavedLineup {
    private SavedLineup() {
    }

    /** Saves the stand-in's NY10001CABLE lineup: its stations from api/stations and the setup's keys. */
    static List<Station> save(Context context) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("headendId", "NY10001CABLE");
        params.put("deviceFlag", "16777216");
        JSONObject results = new JSONObject(new HttpClient().request(context.getString(R.string.GUIDE_API_URL) + "stations", 1, params));
        List<Station> stations = p6.LineupUtils.readStations(results.getJSONArray("stations"));

        context.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE).edit()
                .putBoolean("UTILS_IS_LINEUP_CUSTOM", false)
                .putString("UTILS_HEADEND_ID", "NY10001CABLE")
                .putString("UTILS_DEVICE_FLAG", "16777216")
                .putString("UTILS_HEADEND_TITLE", "Metro Cable")
                .putString("UTILS_DEVICE_NAME", "Digital")
                .putString("UTILS_ZIP_CODE", "10001")
                .putInt("UTILS_COUNTRY_ID", 1)
                .putLong("UTILS_MAX_UPDATED_TIME", 0)
                .putInt("STARTUP_CHECK_LINEUP_VERSION", results.getInt("lineupVersion"))
                .putString("STARTUP_CONFIG", "STARTUP_VALUE_MAIN")
                .commit();

        DatabaseHolder.release();
        StationDao stationDao = new StationDao(context, true);
        stationDao.openDatabase();
        stationDao.insertStations(stations);
        stationDao.closeDatabase();
        return stations;
    }

    /** The title of the program the stand-in airs on the station at the given time. */
    static String titleAt(Context context, String stationId, long time) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("stationIds", stationId);
        params.put("startTime", String.valueOf(time));
        params.put("endTime", String.valueOf(time + 1));
        JSONObject results = new JSONObject(new HttpClient().request(context.getString(R.string.GUIDE_API_URL) + "programs", 1, params));
        return results.getJSONArray("stations").getJSONObject(0).getJSONArray("programs").getJSONObject(0).getString("programTitle");
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Builds the fragment's view anew while the fragment stays, as when it comes back from the back stack. */
    static void rebuildView(FragmentActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
    }

    /** The view of the snackbar that a swipe shows, once it shows. */
    static View snackbar(Activity activity, int id) throws InterruptedException {
        waitFor(() -> activity.findViewById(id) != null);
        return activity.findViewById(id);
    }

    /** The stand-in listings server, running during each test; the lineup database is released after it. */
    public static final class Server extends ExternalResource {
        private StubServer stub;

        @Override
        protected void before() {
            start();
        }

        @Override
        protected void after() {
            if (stub != null) {
                stub.stop();
            }
            DatabaseHolder.release();
        }

        public void start() {
            stub = StubServer.start(Integer.getInteger("http.proxyPort"));
        }

        /** The server becomes unreachable (until start). */
        public void stop() {
            stub.stop();
            stub = null;
        }

        public void setForbidden(boolean forbidden) {
            stub.setForbidden(forbidden);
        }
    }

    /** Opens the screen from MainActivity's menu item, as the user does. */
    static <T extends Activity> ActivityController<T> openFromMenu(Class<T> screen, int itemId) {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        context.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE).edit()
                .putString("STARTUP_CONFIG", "STARTUP_VALUE_MAIN").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(itemId));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** The stations the main screen lists once it has loaded them. */
    static List<Station> mainScreenStations() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.getStations().size() > 0);
        return main.getStations();
    }

    static List<String> callSigns(List<Station> stations) {
        List<String> out = new ArrayList<>();
        for (Station station : stations) {
            out.add(station.getCallSign());
        }
        return out;
    }

    /** A finger swipe to the right across the row. */
    static void swipe(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 5 + i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 5 + list.getWidth(), y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * A row shows the item at `from`, whose image is still on its way, and is then reused for the
     * item at `to`, which has none (Glide's loads are held back over both binds). True when the
     * image that the second bind set is still shown once the loads are let go.
     */
    static boolean imageStays(Context screen, ListView list, int from, int to, int imageId) throws InterruptedException {
        return imageStays(screen, () -> list.getAdapter().getView(to, list.getAdapter().getView(from, null, list), list), imageId);
    }

    @SuppressWarnings("unchecked")
    static boolean imageStays(Context screen, RecyclerView list, int from, int to, int imageId) throws InterruptedException {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(from));
        return imageStays(screen, () -> {
            adapter.onBindViewHolder(row, from);
            adapter.onBindViewHolder(row, to);
            return row.itemView;
        }, imageId);
    }

    private static boolean imageStays(Context screen, Supplier<View> binds, int imageId) throws InterruptedException {
        Glide.with(screen).pauseRequests();
        ImageView image = binds.get().findViewById(imageId);
        Drawable shown = image.getDrawable();
        Glide.with(screen).resumeRequests();
        for (int i = 0; i < 40 && image.getDrawable() == shown; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return image.getDrawable() == shown;
    }
}
