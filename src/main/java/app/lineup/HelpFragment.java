/*
 * Fetches help content from a remote help service for the host activity and returns it through a
 * listener. loadOverview and loadQuestion each start a one-shot task. The task sends an id
 * parameter, parses the JSON reply into SectionList or NamedListGroup models stored on the
 * fragment, and in onPostExecute either delivers the result or passes a result code and a recovery
 * callable to handleResult. The listener is the attached Context, set in onAttach and cleared in
 * onDetach. The fragment is retained across configuration changes, so the loaded fields survive
 * them.
 */
package app.lineup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.reminders.BackgroundTask;

import com.dalvelor.models.NamedListGroup;
import com.dalvelor.models.SectionList;
import com.dalvelor.services.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpFragment extends Fragment {
    /**
     * The host context cast to HelpListener; null while detached, which makes onPostExecute skip
     * delivery.
     */
    private HelpListener listener;
    /**
     * Shared by every overview task: each run clears and refills this same list, and getSections
     * returns it directly, so a caller's reference changes on the next load.
     */
    private List<SectionList> sections = new ArrayList<>();
    /**
     * Null until a question reply with a details object is parsed; reset at the start of each
     * question load.
     */
    private NamedListGroup question = null;
    /**
     * Application context, used by both tasks for the network-connectivity check.
     */
    private Context appContext;


    public interface HelpListener {
        void onSectionsLoaded(List<SectionList> sections);
        void onQuestionLoaded(NamedListGroup question);
        /**
         * Receives a nonzero result code: 1 for a null reply with no network, 2 for a null reply
         * while connected or a literal "false", 3 for a failed reply carrying code 403. It also
         * gets a callable that retries or recovers.
         */
        void handleResult(final int resultCode, final Callable<Integer> function);
    }

    public void loadOverview() {
        new OverviewTask().execute();
    }

    public void loadQuestion(String questionId) {
        // Cleared before the task starts so getQuestion returns null, not the previous question,
        // while loading.
        question = null;
        new QuestionTask().execute(questionId);
    }

    public NamedListGroup getQuestion() {
        return question;
    }

    public List<SectionList> getSections() {
        return sections;
    }

    private class OverviewTask extends BackgroundTask<String, Void> {
        private int resultCode = 0;

        @Override
        protected Void doInBackground(String... strings) {
            // Clearing first means a reply with success false and a code other than 403 leaves an
            // empty list, and resultCode stays 0, so onSectionsLoaded receives no sections.
            sections.clear();

            // Request parameters
            Map<String, String> params = new HashMap<>();
            params.put("id", "overview");

            // Making a request to url and getting response
            HttpClient httpClient = new HttpClient();
            String jsonStr = httpClient.request("http://helpdesk.example/help/help.php", 1, params);

            Log.d("Response: ", "> " + jsonStr);

            // A null reply with no network gives resultCode 1. A null reply on a working
            // connection, or "false" in any letter case, falls through to the server-error path
            // and gives 2.
            if (null == jsonStr || "false".equalsIgnoreCase(jsonStr)) {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
                if (null == jsonStr) {
                    if (!HttpClient.isNetworkConnected(appContext)) {
                        Log.e("ServiceHandler", "Network error");
                        resultCode = 1;
                        return null;
                    }
                } else if (!"false".equalsIgnoreCase(jsonStr)) {
                    return null;
                }
                // Server error
                Log.e("ServiceHandler", "Server error");
                resultCode = 2;
                return null;
            }

            try {
                JSONObject results = new JSONObject(jsonStr);

                // A reply like {"success":false,"code":403} sets resultCode 3. If "success" is
                // absent, getBoolean throws, the catch below runs, and resultCode stays 0.
                if (!results.getBoolean("success")) {
                    if (!results.isNull("code") && results.getInt("code") == 403) {
                        resultCode = 3;
                    }
                    return null;
                }

                // Each allsection entry becomes one SectionList, in order. Missing section, id or
                // content fields become empty strings, and an entry without questions still adds
                // an empty section. So two entries, the second lacking questions, yield two
                // sections with the second empty.
                if (!results.isNull("allsection")) {
                    JSONArray allSections = results.getJSONArray("allsection");

                    for (int i = 0; i < allSections.length(); i++) {
                        JSONObject sectionObj = allSections.getJSONObject(i);
                        ArrayList<SectionList.SectionItem> items = new ArrayList<>();
                        String section = !sectionObj.isNull("section") ? sectionObj.getString("section") : "";
                        SectionList sectionList = new SectionList(section, items);

                        if (!sectionObj.isNull("questions")) {
                            JSONArray questions = sectionObj.getJSONArray("questions");

                            for (int j = 0; j < questions.length(); j++) {
                                JSONObject questionObj = questions.getJSONObject(j);
                                String id = !questionObj.isNull("id") ? questionObj.getString("id") : "";
                                String questionText = !questionObj.isNull("content") ? questionObj.getString("content") : "";
                                sectionList.add(id, questionText);
                            }
                        }
                        sections.add(sectionList);
                    }
                }

            } catch (JSONException e) {
                // Parsing stops at the first bad field, but sections already added stay in the
                // list and resultCode stays 0, so the listener receives a partial list.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Nothing is reported while detached; the parsed data still stays in sections for
            // getSections.
            if (null != listener) {
                if (resultCode == 1 || resultCode == 2) {
                    // The retry callable starts a fresh overview load, which clears and refetches
                    // sections.
                    listener.handleResult(resultCode, new Callable<Integer>() {
                        public Integer call() {
                            loadOverview();
                            return 1;
                        }
                    });
                } else if (resultCode == 3) {
                    // For a 403 the callable opens the system date settings and finishes the host
                    // activity, so getActivity must still return an activity when the host invokes
                    // it.
                    listener.handleResult(resultCode, new Callable<Integer>() {
                        public Integer call() {
                            startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                            getActivity().finish();
                            return 1;
                        }
                    });
                } else {
                    listener.onSectionsLoaded(sections);
                }
            }
        }
    }

    private class QuestionTask extends BackgroundTask<String, Void> {
        private int resultCode = 0;
        /**
         * Saved so the retry callable can resend the same id.
         */
        private String questionId = "";

        @Override
        protected Void doInBackground(String... strings) {
            question = null;
            // Only the first argument is used, so execute must be given at least one id.
            questionId = strings[0];

            // Request parameters
            Map<String, String> params = new HashMap<>();
            params.put("id", strings[0]);

            // Making a request to url and getting response
            HttpClient httpClient = new HttpClient();
            String jsonStr = httpClient.request("http://helpdesk.example/help/help.php", 1, params);

            Log.d("Response: ", "> " + jsonStr);

            if (null == jsonStr || "false".equalsIgnoreCase(jsonStr)) {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
                if (null == jsonStr) {
                    if (!HttpClient.isNetworkConnected(appContext)) {
                        Log.e("ServiceHandler", "Network error");
                        resultCode = 1;
                        return null;
                    }
                } else if (!"false".equalsIgnoreCase(jsonStr)) {
                    return null;
                }
                // Server error
                Log.e("ServiceHandler", "Server error");
                resultCode = 2;
                return null;
            }

            try {
                JSONObject results = new JSONObject(jsonStr);

                if (!results.getBoolean("success")) {
                    if (!results.isNull("code") && results.getInt("code") == 403) {
                        resultCode = 3;
                    }
                    return null;
                }

                // The details object becomes one NamedListGroup built from its id and question
                // fields. Each content entry adds its text and its image strings, with an empty
                // list when images is absent. For example, one content entry with two images gives
                // one item with a two-element image list.
                if (!results.isNull("details")) {
                    JSONObject details = results.getJSONObject("details");
                    String ref = !details.isNull("id") ? details.getString("id") : "";
                    String name = !details.isNull("question") ? details.getString("question") : "";

                    question = new NamedListGroup(ref, name);

                    if (!details.isNull("content")) {
                        JSONArray content = details.getJSONArray("content");

                        for (int i = 0; i < content.length(); i++) {
                            JSONObject itemObj = content.getJSONObject(i);
                            List<String> imageList = new ArrayList<>();

                            String text = !itemObj.isNull("text") ? itemObj.getString("text") : "";

                            if (!itemObj.isNull("images")) {
                                JSONArray images = itemObj.getJSONArray("images");

                                for (int j = 0; j < images.length(); j++) {
                                    imageList.add(images.getString(j));
                                }
                            }

                            question.add(text, imageList);
                        }
                    }
                }

            } catch (JSONException e) {
                // On a parse error question may be null or only partly filled, yet resultCode
                // stays 0, so onQuestionLoaded still receives it.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (null != listener) {
                if (resultCode == 1 || resultCode == 2) {
                    listener.handleResult(resultCode, new Callable<Integer>() {
                        public Integer call() {
                            // Retries with the saved id; the new task resets question itself at
                            // the start of doInBackground.
                            new QuestionTask().execute(questionId);
                            return 1;
                        }
                    });
                } else if (resultCode == 3) {
                    listener.handleResult(resultCode, new Callable<Integer>() {
                        public Integer call() {
                            startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                            getActivity().finish();
                            return 1;
                        }
                    });
                } else {
                    listener.onQuestionLoaded(question);
                }
            }
        }
    }

    public HelpFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement HelpListener.
        listener = (HelpListener) context;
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
        // Without a listener, tasks that finish later report nothing; the next onAttach sets it
        // again.
        listener = null;
    }
}
