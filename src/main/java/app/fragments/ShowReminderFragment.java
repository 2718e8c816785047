/*
 * Shows the user's saved show reminders in a vertical RecyclerView with swipe-to-remove, an undo
 * snackbar, and a tap that opens the guide for that show. The hosting ShowActivity supplies the
 * data. onActivityCreated either reuses the activity's cached reminders or asks it to refresh.
 * Lists then arrive through showShows, which wires the adapter, sticky headers and swipe helper on
 * its first call and only swaps data on later calls. Removed reminders are held by the adapter
 * until saveAndScheduleReminders deletes their alarms and database rows and reschedules what
 * remains.
 */
package app.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ReminderAdapter;
import app.database.ReminderDao;
import app.recycler.ui.HolderCallbacks;
import app.recycler.ui.StickyHeaderDecoration;
import app.recycler.ui.SwipeTouchCallback;
import app.reminders.ReminderScheduler;
import app.reminders.TimeUtils;

import com.google.android.material.snackbar.Snackbar;
import com.dalvelor.models.ShowReminder;
import com.dalvelor.tvlistings.GuideActivity;
import com.dalvelor.tvlistings.R;
import com.dalvelor.tvlistings.ShowActivity;

import java.util.ArrayList;
import java.util.List;

public class ShowReminderFragment extends Fragment implements HolderCallbacks {
    View rootView = null;
    RecyclerView recyclerView;
    ReminderAdapter showAdapter;
    private androidx.recyclerview.widget.ItemTouchHelper itemTouchHelper;
    /**
     * Holds the list last passed to showShows, or the activity's cached list after a restore.
     */
    private List<ShowReminder> shows = new ArrayList<ShowReminder>();
    Snackbar undoSnackbar;

    public ShowReminderFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View newView = inflater.inflate(R.layout.fragment_show, container, false);
        rootView = newView;

        recyclerView = newView.findViewById(R.id.show_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        return newView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Reads the adapter's pending removals, so it depends on showShows having created the adapter.
     */
    public boolean hasRemovedReminders(){return showAdapter.getRemovedReminders().size()>0;}

    public void saveAndScheduleReminders(){
        // With no pending removals, the database is not opened and nothing is rescheduled.
        if(showAdapter.getRemovedReminders().size()>0){
            ReminderDao reminderDao = new ReminderDao(this.getContext());
            reminderDao.openDatabase();
            for(ShowReminder show : showAdapter.getRemovedReminders()){
                // Each removed reminder is matched by the pair of tvObjectId and stationId. Its
                // alarms are deleted first, with the current time in seconds passed along, and
                // then its reminder row is deleted.
                reminderDao.deleteShowAlarms(show.getTvObjectId(), show.getStationId(), TimeUtils.getCurrentTimeSeconds());
                reminderDao.deleteShowReminder(show.getTvObjectId(), show.getStationId());
            }
            // The database is closed before rescheduling, and rescheduling runs once for the whole
            // batch rather than once per reminder.
            reminderDao.closeDatabase();
            new ReminderScheduler(this.getContext()).rescheduleReminders();
        }
    }

    public void showShows(List<ShowReminder> showReminderList)
    {
        this.shows = showReminderList;
        // The first call does all one-time wiring. Calling addItemDecoration again on each refresh
        // would stack another header decoration on top of the first.
        if(showAdapter==null){
            showAdapter = new ReminderAdapter(this.getContext(), showReminderList, reminderClickListener, this);
            recyclerView.setAdapter(showAdapter);
            recyclerView.addItemDecoration(new StickyHeaderDecoration(recyclerView, showAdapter));

            SwipeTouchCallback callback = new SwipeTouchCallback(showAdapter, false);
            itemTouchHelper = new androidx.recyclerview.widget.ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
            // The loading panel is hidden only on the first call, since later calls only refresh
            // data.
            rootView.findViewById(R.id.loading_panel).setVisibility(View.GONE);
        }
        else {
            showAdapter.setReminders(showReminderList);
        }
        // A full refresh is issued for both the new-adapter and the swapped-list case.
        showAdapter.notifyDataSetChanged();

        if(showReminderList.size()==0){
            rootView.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
        }

        // The undo snackbar holds a position into the old list, so it is dismissed once a new list
        // is shown.
        if(undoSnackbar!=null && undoSnackbar.isShown()){
            undoSnackbar.dismiss();
        }
    }

    /**
     * A null reminder is ignored. The guide is started through the activity with request code
     * 2001, so the result goes to the activity's onActivityResult, not to this fragment's.
     */
    ReminderAdapter.ItemClickListener reminderClickListener = new ReminderAdapter.ItemClickListener() {
        @Override
        public void onItemClick(ShowReminder reminder, int position) {
            if(reminder!=null) {
                Intent intent = new Intent(ShowReminderFragment.this.getContext(), GuideActivity.class);
                intent.putExtra("GUIDE_REQUEST_TYPE", "SHOW");
                intent.putExtra("tvObjectId", reminder.getTvObjectId());
                intent.putExtra("stationId", reminder.getStationId());
                ShowReminderFragment.this.getActivity().startActivityForResult(intent, 2001);
            }
        }
    };

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // itemTouchHelper exists only after showShows has run.
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The assignment happens inside the condition. On a fresh start the short-circuit skips
        // getReminders. On a restore the cached list is redrawn only when it is non-empty;
        // otherwise the activity is asked to refresh.
        if(savedInstanceState!=null && (shows = ((ShowActivity)this.getActivity()).getReminders()).size()>0){
            showShows(shows);
        } else {
            ((ShowActivity) this.getActivity()).refreshReminders();
        }
    }

    /**
     * The snackbar is indefinite, so UNDO stays available until it is replaced. The position is
     * captured when the snackbar is shown and is passed back to undoRemove.
     */
    @Override
    public void showUndoSnackbar(final int position, String message) {
        // Each call replaces the field, so only the most recent snackbar can be dismissed by
        // showShows.
        undoSnackbar = Snackbar.make(this.getView(), message, Snackbar.LENGTH_INDEFINITE);
        undoSnackbar.setAction("UNDO", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdapter.undoRemove(position);
            }
        });
        undoSnackbar.setActionTextColor(Color.YELLOW);
        undoSnackbar.show();
    }
}
