/*
 * Shows one station's programs for one day in a ListView. The day (activeDay, where 0 is today)
 * and the station come from the fragment arguments. Tapping a program opens the program guide, and
 * a long-press menu sets a reminder. loadPrograms runs LoadProgramsTask, which may sync the
 * station through ProgramSyncTask, reads the station and the day's programs from the database, and
 * inserts an ad placeholder row. Its onPostExecute hands the result to the activity's
 * StationCallback and then to showStation. On restore the callback's cached day is shown directly
 * when it has programs; otherwise the day is reloaded. The host must implement StationCallback and
 * must be a StationListingsActivity.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.adapter.ProgramListAdapter2;
import app.database.ProgramSyncTask;
import app.database.ReminderDao;
import app.database.StationDao;
import app.reminders.BackgroundTask;
import app.reminders.ReminderScheduler;
import app.reminders.TimeUtils;

import com.dalvelor.models.Program;
import com.dalvelor.models.Reminder;
import com.dalvelor.models.Station;
import com.dalvelor.tvlistings.GuideActivity;
import com.dalvelor.tvlistings.R;
import com.dalvelor.tvlistings.StationListingsActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StationListingsFragment extends Fragment {
    private ListView listView;
    private View rootView = null;
    private Station station = new Station();
    /**
     * Set true when a load starts, then set true or false by the sync outcome. onResume reloads
     * while it is false, and it survives instance-state saves.
     */
    private boolean updated = false;
    /**
     * Set on restore so showStation brings back the saved scroll position instead of jumping to
     * the current program.
     */
    private boolean restorePending = false;
    /**
     * Tracks the resumed state so context-menu choices are handled only by a resumed fragment.
     */
    private boolean resumed = false;
    private Parcelable listViewState;
    private ProgramListAdapter2 programAdapter;
    private String stationId = "";
    private int activeDay = 0;
    private StationCallback callback;
    public interface StationCallback {
        void onDayLoaded(int day, Station station);
        Station getStationForDay(int day);
    }
    /**
     * Index of the program airing now, found by the task for day 0. Used as the initial selection.
     */
    int currentIndex = 0;
    int adPosition = 0;

    public StationListingsFragment(){
        this.currentIndex = 0;
    }

    /**
     * The adapter is created on the first call. Later calls only replace its program list.
     */
    private void showStation(Station station, Context outerContext) {
        this.station = station;
        if (programAdapter == null) {
            programAdapter = new ProgramListAdapter2(outerContext, this.station.getPrograms());
            listView.setAdapter(programAdapter);
        } else
            programAdapter.setPrograms(station.getPrograms());

        programAdapter.notifyDataSetChanged();

        rootView.findViewById(R.id.loading_panel).setVisibility(View.GONE);

        // With no programs, the announce panel shows the no-data title and details supplied by the
        // activity.
        if(this.station.getPrograms().size()>0)
            rootView.findViewById(R.id.announce).setVisibility(View.GONE);
        else {
            RelativeLayout announcePanel = rootView.findViewById(R.id.announce);
            StationListingsActivity parentActivity = (StationListingsActivity) getActivity();

            // The activity can be null here, for example after detaching. The panel is still
            // shown, just with its existing text.
            if(parentActivity!=null) {
                TextView announceTitle = announcePanel.findViewById(R.id.announce_title);
                TextView announceText = announcePanel.findViewById(R.id.announce_text);

                announceTitle.setText(parentActivity.getNoDataTitle());
                announceText.setText(parentActivity.getNoDataDetails());
            }

            announcePanel.setVisibility(View.VISIBLE);
        }

        // Scroll priority: a pending saved list state wins. Otherwise, for today only, the list
        // jumps to the airing program. A currentIndex of 0 leaves the list at the top.
        if(restorePending && listViewState!=null){
            listView.onRestoreInstanceState(listViewState);
        } else if (activeDay == 0 && currentIndex > 0){
            listView.setSelection(currentIndex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_station_listings, container, false);
        rootView = view;

        listView = view.findViewById(R.id.list_view);
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position includes any ad placeholder row. That row has an empty programId,
                // so the check below skips it.
                Program program = station.getPrograms().get(position);
                String tvObjectId = program.getTvObjectId();
                String progId = program.getProgramId();
                String stationId = program.getStationId();

                String eProgramId = "";
                // An episode program id is sent only when both season and episode are positive;
                // otherwise it stays empty.
                if(program.getSeason()>0 && program.getEpisode()>0)
                    eProgramId = program.getProgramId();
                long requestStartTime = program.getStartTime();
                // A missing or non-positive start time falls back to the current time in seconds.
                if(requestStartTime<=0)
                    requestStartTime = TimeUtils.getCurrentTimeSeconds();

                if(!"".equals(progId)) {
                    Intent intent = new Intent(StationListingsFragment.this.getActivity(), GuideActivity.class);
                    intent.putExtra("GUIDE_REQUEST_TYPE", "PROGRAM");
                    intent.putExtra("tvObjectId", tvObjectId);
                    intent.putExtra("eprogramId", eProgramId);
                    intent.putExtra("programId", progId);
                    intent.putExtra("stationId", stationId);
                    intent.putExtra("requestStartTime",requestStartTime);
                    startActivity(intent);
                }
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        resumed = false;
        // The context menu is registered only while resumed and is re-registered in onResume.
        unregisterForContextMenu(listView);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        registerForContextMenu(listView);

        // Reloads only when the last load did not end as updated, such as after a failed sync.
        if (!updated){
            loadPrograms();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isUpdated", updated);
        outState.putString("stationId", stationId);
        outState.putInt("day", activeDay);
        // The ListView's own state carries the scroll position used by restorePending.
        outState.putParcelable("listViewState", listView.onSaveInstanceState());
    }

    private class LoadProgramsTask extends BackgroundTask<Map<String, String>, Void>{
        Station result = new Station();
        int updateResult = 0;
        Integer day = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the background work starts, so an onResume during the load does not start
            // a second task.
            updated = true;
        }

        @Override
        protected Void doInBackground(Map<String, String>... params) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            if(params.length>0){
                Map<String, String> paramsMap = params[0];
                // A missing or unparsable day falls back to 0, which is today. A missing station
                // id becomes an empty string.
                try{ this.day = Integer.parseInt(paramsMap.get("activeDay")); } catch(Exception ex){ this.day = 0; }
                String stationId = "";
                try{ stationId = paramsMap.get("STATION_ID");
                    if(stationId==null) stationId = "";
                } catch(Exception ex){ stationId = ""; }

                // The query window runs from 00:00 to 23:59 of the requested day, in seconds.
                long startTime = TimeUtils.getTimeSeconds(this.day, 0, 0);
                long endTime = TimeUtils.getTimeSeconds(this.day, 23, 59);
                List<Program> programs;
                if(getActivity()!=null){
                    StationDao stationDao = new StationDao(getActivity(), true);
                    ReminderDao reminderDao = new ReminderDao(getActivity());
                    stationDao.openDatabase();
                    reminderDao.openDatabase();

                    // Age in seconds of the station's stored data version.
                    long versionLastModify = TimeUtils.getCurrentTimeSeconds()-stationDao.getVersionLastModify(stationId);

                    // Sync when the day's listings are incomplete or the stored data is older than 12 hours
                    long[][] programSpans = stationDao.getAdjacentProgramTimes(stationId, TimeUtils.getDayEndSeconds(this.day));
                    // No update is needed when programSpans[0][1] reaches within 60 seconds of
                    // endTime and programSpans[0][0] minus programSpans[1][1] is at most 900. For
                    // example, values of endTime-30 and 600 give doUpdate false, while a
                    // difference of 1200 gives true.
                    boolean doUpdate = !(programSpans[0][1]>=endTime-60 && (programSpans[0][0]-programSpans[1][1])<=900);
                    // An incomplete day triggers a sync only for days 0 to 5. Day 6 syncs only
                    // when the data is stale, meaning older than 43200 seconds.
                    if((doUpdate && this.day<6) || versionLastModify>43200) {
                        // A sync requests 7 days, starting from midnight today.
                        int numberDays = 7;
                        Map<String, String> paramsSpec = new HashMap<String, String>();
                        paramsSpec.put("numberNextDays", String.valueOf(numberDays));
                        paramsSpec.put("currentTime",  String.valueOf(TimeUtils.getTimeSeconds(0, 0, 0)));
                        updateResult = ProgramSyncTask.syncStation(StationListingsFragment.this.getActivity(), stationId, paramsSpec);

                        // A sync result of 0 counts as success. Any other value leaves updated
                        // false, so the next onResume tries again.
                        if(updateResult==0)
                            updated = true;
                        else
                            updated = false;
                    } else {
                        // With no sync needed, a sync already running for this station decides the
                        // flag. No task, or a task whose result is 0, counts as updated.
                        BackgroundTask<Void, Integer> bgTask = ProgramSyncTask.findRunning(StationListingsFragment.this.getActivity(), stationId);
                        if(bgTask==null || bgTask.getResult()==0)
                            updated = true;
                        else
                            updated = false;
                    }

                    // The station is read after any sync, so it reflects newly synced rows.
                    result = stationDao.getStation(stationId);
                    programs = reminderDao.getProgramsInRange(result.getStationId(), startTime, endTime);

                    // Insert a small ad placeholder row into the listings
                    StationListingsActivity parentActivity = (StationListingsActivity) getActivity();
                    if(parentActivity!=null) {
                        // Today with more than 7 programs: currentIndex becomes the first program
                        // whose start is at or before now and whose end is at or after now. It
                        // stays 0 when none matches.
                        if (this.day == 0 && programs.size() > 7) {
                            long currentTime = TimeUtils.getCurrentTimeSeconds();
                            currentIndex = 0;
                            adPosition = 0;
                            int counter = 0;
                            for (Program program : programs) {
                                if (program.getEndTime() >= currentTime && program.getStartTime() <= currentTime) {
                                    currentIndex = counter;
                                    break;
                                }
                                counter++;
                            }
                            // The isAdRowShown flag lives on the activity. Once any fragment
                            // inserts an ad, no other fragment inserts one.
                            if (!parentActivity.isAdRowShown()) {
                                // Programs after the airing one = size - currentIndex - 1. Fewer
                                // than 9 puts adPosition at size - 1; otherwise it is currentIndex
                                // + 8. For example, size 20 and index 5 give 13; size 10 and index
                                // 3 give 9; size 8 and index 0 give 7.
                                adPosition = programs.size() - currentIndex - 1;
                                adPosition = adPosition < 9 ? (currentIndex + adPosition) : (currentIndex + 8);
                                if (programs.size() > adPosition) {
                                    if (!parentActivity.isAdRowShown()) {
                                        // An empty programId keeps a tap on the placeholder from
                                        // opening the guide.
                                        Program adProgram = new Program();
                                        adProgram.setProgramId("");
                                        adProgram.setProgramTitle("ads_small");
                                        // Above 8, the row is inserted at adPosition. Otherwise,
                                        // lists longer than 8 get it at index 8 and lists of 5 to
                                        // 8 get it at the end. The size 8, index 0 case above is
                                        // appended.
                                        if (adPosition > 8) {
                                            programs.add(adPosition, adProgram);
                                            // Setting the activity's flag stops every other
                                            // fragment from adding another ad row.
                                            parentActivity.setAdRowShown(true);
                                        } else if (programs.size() > 4) {
                                            if (programs.size() > 8) {
                                                programs.add(8, adProgram);
                                                parentActivity.setAdRowShown(true);
                                            } else {
                                                programs.add(adProgram);
                                                parentActivity.setAdRowShown(true);
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (programs.size() > 4 && this.day > 0 && !parentActivity.isAdRowShown()) {
                            Program adProgram = new Program();
                            adProgram.setProgramId("");
                            adProgram.setProgramTitle("ads_small");
                            if (programs.size() > 8) {
                                programs.add(8, adProgram);
                                parentActivity.setAdRowShown(true);
                            } else {
                                programs.add(adProgram);
                                parentActivity.setAdRowShown(true);
                            }
                        }
                    }

                    result.setPrograms(programs);

                    // Both databases stay open through the sync check and the reads, and are
                    // closed only after the result is built.
                    stationDao.closeDatabase(); reminderDao.closeDatabase();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // When getActivity() returns null, the result is dropped without being shown or cached.
            if(getActivity()!=null) {
                // The callback receives the day's station before it is drawn. It is null once the
                // fragment has detached.
                if(callback!=null)
                    callback.onDayLoaded(this.day, result);

                showStation(result, StationListingsFragment.this.getActivity());
            }
        }
    }

    /**
     * Reads the station and day from the arguments on every call; a missing station id becomes "".
     * Each call starts a new task.
     */
    public void loadPrograms() {
        Bundle bundle = this.getArguments();
        stationId = bundle.getString("STATION_ID", "");
        activeDay = bundle.getInt("activeDay", 0);
        Map<String,String> params = new HashMap<>();
        params.put("activeDay",String.valueOf(activeDay));
        params.put("STATION_ID", stationId);
        new LoadProgramsTask().execute(params);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The restore path takes the saved flag, ids, day and list state, and marks restorePending
        // for showStation.
        if(savedInstanceState!=null) {
            this.updated = savedInstanceState.getBoolean("isUpdated");
            this.stationId = savedInstanceState.getString("stationId");
            this.activeDay = savedInstanceState.getInt("day");
            listViewState = savedInstanceState.getParcelable("listViewState");
            restorePending = true;
            if(callback!=null)
                station = callback.getStationForDay(activeDay);
            // Cached programs are shown without reloading, and the saved scroll state is applied.
            if(station.getPrograms().size()>0){
                showStation(station, getContext());
                return;
            }
        }

        loadPrograms();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement StationCallback.
        callback = (StationCallback)context;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.reminder_context, menu);
        menu.setHeaderTitle("Set Reminder");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context-item selections are offered to the activity's fragments in turn. A fragment that
        // is not resumed passes them on to super.
        if(resumed) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            Program program = this.station.getPrograms().get(info.position);
            Reminder rem = new Reminder(program.getProgramId(), program.getParentProgramId(),
                    program.getStationId(), program.getProgramTitle(), program.getProgramSubtitle(),
                    program.getSeason(), program.getEpisode(), program.getStartTime(), program.getEndTime(),
                    program.getProgramAiringType(), program.getProgramCategory(), program.getProgramRating(),
                    program.getTvObjectId(), "", 0.0, "", "", "", "", program.getProgramAutoId(),
                    0, 0L);

            // A program starting within 60 seconds, or already started, is refused. For example,
            // with a start of 1000, a current time of 941 is refused and 940 is accepted.
            if (TimeUtils.getCurrentTimeSeconds() > program.getStartTime() - 60) {
                Toast.makeText(this.getContext(), "Error: This program has started!", Toast.LENGTH_LONG).show();
                return true;
            }

            ReminderScheduler rm = new ReminderScheduler(this.getContext());

            // The lead value comes from the chosen menu id. Any other id returns through super
            // without saving.
            int beforeBroadcast = 0;
            switch (item.getItemId()) {
                case R.id.before_0:
                    beforeBroadcast = 0;
                    break;
                case R.id.before_5:
                    beforeBroadcast = 5;
                    break;
                case R.id.before_10:
                    beforeBroadcast = 10;
                    break;
                case R.id.before_15:
                    beforeBroadcast = 15;
                    break;
                case R.id.before_30:
                    beforeBroadcast = 30;
                    break;
                case R.id.before_60:
                    beforeBroadcast = 60;
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            rm.saveReminder(rem, beforeBroadcast);

            Toast.makeText(this.getContext(), "Reminder set successfully!", Toast.LENGTH_LONG).show();
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a task finishing after detach does not call back into the old activity.
        callback = null;
    }
}
