/*
 * Fetches the details of a show, or of one program airing, parses the JSON reply into model
 * objects and keeps them in a retained fragment so the host activity can read them after
 * recreation. fetchShow and fetchProgram record the station, set fetchPending and start a
 * DetailTask. The task's background step sends the request and parses the reply into task-local
 * fields. Its onPostExecute copies those into the fragment, clears fetchPending and calls the
 * attached listener. The host gets onShowLoaded or onProgramLoaded on success, or onErrorRetry
 * with a Callable to run later; until then the getters keep returning the last stored result.
 */
package app.lineup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.reminders.BackgroundTask;

import com.dalvelor.models.CastMember;
import com.dalvelor.models.Episode;
import com.dalvelor.models.GuideListing;
import com.dalvelor.models.Image;
import com.dalvelor.models.Season;
import com.dalvelor.models.Show;
import com.dalvelor.services.HttpClient;
import com.dalvelor.tvlistings.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retained, headless fragment that fetches a program's or a show's details and keeps them for
 * GuideActivity across recreation.
 */
public class ListingDetailFragment extends Fragment {
    /**
     * Set in onAttach and null from onDetach on; onPostExecute skips all callbacks while it is
     * null.
     */
    private ListingDetailListener listener;
    /**
     * The background task reads resources and checks the network through this field, so a fetch
     * must start after onAttach. The application context is used because it outlives the activity.
     */
    private Context appContext;

    /**
     * Replaced on each successful fetch, and set to null when the reply has no show.
     */
    private Show show = null;
    /**
     * Episode, listing and related listings are replaced only by program fetches, so a show fetch
     * leaves the previous program's values in place.
     */
    private Episode episode = null;
    private GuideListing guideListing = null;
    /**
     * After a program fetch this is the task's own list object, not a copy.
     */
    private List<GuideListing> relatedListings = new ArrayList<>();
    /**
     * Set when the fetch starts, so it names the latest requested station even if that fetch
     * fails.
     */
    private String stationId = "";
    private boolean fetchPending = false;

    /**
     * onErrorRetry gets result code 1, 2 or 3, with a Callable whose call returns 1.
     */
    public interface ListingDetailListener {
        void onErrorRetry(int errorCode, Callable<Integer> retry);
        void onShowLoaded();
        void onProgramLoaded();
    }

    public ListingDetailFragment() {
        // Required empty public constructor
    }

    public Show getShow() {
        return show;
    }

    public Episode getEpisode() {
        return episode;
    }

    public GuideListing getGuideListing() {
        return guideListing;
    }

    public List<GuideListing> getRelatedListings() {
        return relatedListings;
    }

    public String getStationId() {
        return stationId;
    }

    /**
     * True from the start of a fetch until its result has been stored.
     */
    public boolean isFetchPending() {
        return fetchPending;
    }

    public void fetchShow(String tvObjectId, String stationId) {
        fetchPending = true;
        this.stationId = stationId;
        // Both kinds of fetch pass tvObjectId first and stationId second, so doInBackground reads
        // them at the same indexes.
        new DetailTask(false).execute(tvObjectId, stationId);
    }

    public void fetchProgram(String tvObjectId, String eprogramId, String programId, String stationId,
                             String requestStartTime) {
        fetchPending = true;
        this.stationId = stationId;
        // The task arguments follow a different order than this method's parameters: stationId
        // moves to index 1, eprogramId to 2, programId to 3 and the start time to 4.
        new DetailTask(true).execute(tvObjectId, stationId, eprogramId, programId, requestStartTime);
    }

    /**
     * Parses into its own loaded fields and changes fragment state only in onPostExecute.
     */
    private class DetailTask extends BackgroundTask<String, Void> {
        /**
         * 0 delivers the result, 1 no network, 2 server error, 3 the server answered 403.
         */
        private int resultCode = 0;
        private final boolean isProgram;
        /**
         * The execute arguments, kept so a retry can repeat the same request.
         */
        private String[] request;

        private Show loadedShow = null;
        private Episode loadedEpisode = null;
        private GuideListing loadedListing = null;
        private final List<GuideListing> loadedRelated = new ArrayList<>();

        DetailTask(boolean isProgram) {
            this.isProgram = isProgram;
        }

        @Override
        protected Void doInBackground(String... strings) {
            request = strings;

            Map<String, String> params = new HashMap<>();
            params.put("tvObjectId", strings[0]);
            params.put("stationId", strings[1]);
            // A show fetch uses the base URL plus "show"; a program fetch adds three parameters
            // and switches to "program".
            String url = appContext.getString(R.string.GUIDE_API_URL) + "show";
            if (isProgram) {
                params.put("eprogramId", strings[2]);
                params.put("programId", strings[3]);
                params.put("startTime", strings[4]);
                url = appContext.getString(R.string.GUIDE_API_URL) + "program";
            }

            HttpClient httpClient = new HttpClient();
            String jsonStr = httpClient.request(url, 1, params);

            Log.d("Response: ", "> " + jsonStr);

            if (null == jsonStr || "false".equalsIgnoreCase(jsonStr)) {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
                // Example: a null reply with no network gives 1. A null reply while connected
                // gives 2, and so does a body of "false" in any case.
                resultCode = (null == jsonStr && !HttpClient.isNetworkConnected(appContext)) ? 1 : 2;
                return null;
            }

            try {
                JSONObject results = new JSONObject(jsonStr);

                // A missing "success" key throws JSONException, which ends as code 2.
                if (!results.getBoolean("success")) {
                    if (!results.isNull("code") && results.getInt("code") == 403) {
                        resultCode = 3;
                    }
                    return null;
                }

                // Each section is optional. isNull is also true for a missing key, so the matching
                // loaded field stays null.
                if (!results.isNull("show")) {
                    loadedShow = toShow(results.getJSONObject("show"));
                }
                if (!results.isNull("episode")) {
                    loadedEpisode = toEpisode(results.getJSONObject("episode"));
                }
                if (!results.isNull("listing")) {
                    JSONObject l = results.getJSONObject("listing");
                    // The opt getters give "" for a missing string and 0 for a missing number, so
                    // absent fields never throw.
                    loadedListing = new GuideListing(l.optString("parentProgramId"), l.optString("programId"),
                            l.optString("title"), l.optString("subtitle"), l.optString("copyText"),
                            l.optInt("seasonNumber"), l.optInt("episodeNumber"), l.optLong("startTimeUTC"),
                            l.optLong("endTimeUTC"), l.optString("airingType"), l.optString("category"),
                            l.optString("tvObjectId"), l.optString("rating"), l.optString("stationId"),
                            l.optLong("autoId"), l.optString("onScreenCallSign"), l.optString("stationImageDir"),
                            l.optString("stationImageName"));
                    loadedListing.setStationNumber(l.optDouble("stationNumber", 0));
                }
                if (!results.isNull("related")) {
                    JSONArray related = results.getJSONArray("related");
                    for (int i = 0; i < related.length(); i++) {
                        JSONObject r = related.getJSONObject(i);
                        // Related airings use the short constructor: only the times, airing type,
                        // station, auto id and call sign.
                        loadedRelated.add(new GuideListing(r.optLong("startTimeUTC"), r.optLong("endTimeUTC"),
                                r.optString("airingType"), r.optString("stationId"), r.optLong("autoId"),
                                r.optString("onScreenCallSign")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Sections parsed before the error stay in the loaded fields but are discarded,
                // because only code 0 is copied.
                resultCode = 2;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (resultCode == 0) {
                show = loadedShow;
                if (isProgram) {
                    episode = loadedEpisode;
                    guideListing = loadedListing;
                    // An empty related array still replaces the previous list, and so does a
                    // missing key, which leaves the task's empty list.
                    relatedListings = loadedRelated;
                }
            }
            // Cleared for every outcome, and before the listener runs, so the host sees false
            // inside its callbacks. A retry sets it again.
            fetchPending = false;

            // Results that arrive while detached are kept; the restored activity binds them.
            if (null != listener) {
                if (resultCode == 1 || resultCode == 2) {
                    listener.onErrorRetry(resultCode, new Callable<Integer>() {
                        public Integer call() {
                            if (isProgram) {
                                // Maps the stored argument order back to fetchProgram's parameter
                                // order, so the retry sends the same values.
                                fetchProgram(request[0], request[2], request[3], request[1], request[4]);
                            } else {
                                fetchShow(request[0], request[1]);
                            }
                            return 1;
                        }
                    });
                } else if (resultCode == 3) {
                    // A 403 is not retried as a request; running the Callable leaves the screen
                    // instead.
                    listener.onErrorRetry(resultCode, new Callable<Integer>() {
                        public Integer call() {
                            // Opens the system date settings and then finishes the hosting
                            // activity.
                            startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                            getActivity().finish();
                            return 1;
                        }
                    });
                } else if (isProgram) {
                    listener.onProgramLoaded();
                } else {
                    listener.onShowLoaded();
                }
            }
        }
    }

    private static Show toShow(JSONObject s) throws JSONException {
        Show show = new Show(s.optString("programId"), s.optString("title"), s.optInt("releaseYear"),
                s.optString("longSynopsis"), s.optInt("duration"), s.optString("stype"), s.optString("status"),
                s.optString("rating"), s.optString("subTitle"), s.optInt("endYear"), s.optString("tvObjectId"),
                s.optLong("autoId"), s.optString("imgDir"), s.optString("imgName"), s.optString("network"));
        // Genres arrive as one string and are stored as is.
        show.setGenres(s.optString("genres"));

        List<CastMember> cast = new ArrayList<>();
        JSONArray castArray = s.optJSONArray("cast");
        // The null check in the loop condition turns a missing array into an empty list; seasons,
        // episodes and images work the same way.
        for (int i = 0; castArray != null && i < castArray.length(); i++) {
            JSONObject c = castArray.getJSONObject(i);
            cast.add(new CastMember(c.optString("name"), c.optString("role")));
        }
        show.setCast(cast);

        List<Season> seasons = new ArrayList<>();
        JSONArray seasonArray = s.optJSONArray("seasons");
        for (int i = 0; seasonArray != null && i < seasonArray.length(); i++) {
            JSONObject season = seasonArray.getJSONObject(i);
            List<Episode> episodes = new ArrayList<>();
            JSONArray episodeArray = season.optJSONArray("episodes");
            for (int j = 0; episodeArray != null && j < episodeArray.length(); j++) {
                // Season episodes use the same mapping as the top-level episode.
                episodes.add(toEpisode(episodeArray.getJSONObject(j)));
            }
            seasons.add(new Season(season.optInt("seasonNumber"), episodes));
        }
        show.setSeasons(seasons);

        List<Image> images = new ArrayList<>();
        JSONArray imageArray = s.optJSONArray("images");
        for (int i = 0; imageArray != null && i < imageArray.length(); i++) {
            JSONObject img = imageArray.getJSONObject(i);
            images.add(new Image(img.optString("imgDir"), img.optString("imgName"), img.optInt("imgWidth"),
                    img.optInt("imgHeight"), img.optString("vhType")));
        }
        show.setImageList(images);
        return show;
    }

    /**
     * Uses only opt getters, so it cannot throw; missing fields become "" or 0.
     */
    private static Episode toEpisode(JSONObject e) {
        return new Episode(e.optString("tvObjectId"), e.optString("programId"), e.optString("title"),
                e.optInt("duration"), e.optString("longSynopsis"), e.optLong("originalAirDate"),
                e.optInt("seasonNumber"), e.optInt("episodeNumber"), e.optLong("autoId"));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ListingDetailListener.
        listener = (ListingDetailListener) context;
        appContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Results that finish after this are still stored; only the callbacks are skipped.
        listener = null;
    }
}
