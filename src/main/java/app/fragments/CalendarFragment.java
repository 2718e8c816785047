/*
 * Displays the user's reminders in a vertical RecyclerView with sticky headers, swipe handling and
 * an undo snackbar, and removes swiped-away reminders for good when asked. The hosting
 * CalendarActivity supplies the data: onActivityCreated either reuses its list after recreation or
 * asks it to refresh, and the activity then hands the list to showReminders. onCreateView must run
 * first, because showReminders and the refresh listener use the rootView, recyclerView and
 * swipeRefresh it sets. Swiped reminders wait in the adapter's deleted list until clearReminders
 * cancels their alarms and deletes them from the database, and pull-to-refresh is refused while
 * any are waiting.
 */
package app.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.ReminderListAdapter;
import app.database.ReminderDao;
import app.recycler.ui.HolderCallbacks;
import app.recycler.ui.StickyHeaderDecoration;
import app.recycler.ui.SwipeTouchCallback;
import app.reminders.ReminderScheduler;
import app.reminders.TimeUtils;

import com.google.android.material.snackbar.Snackbar;
import com.dalvelor.models.Reminder;
import com.dalvelor.tvlistings.CalendarActivity;
import com.dalvelor.tvlistings.GuideActivity;
import com.dalvelor.tvlistings.R;
import com.dalvelor.tvlistings.DalveLorApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of reminder items.
 */
public class CalendarFragment extends Fragment implements HolderCallbacks {

    /**
     * Vertical list set up in onCreateView; showReminders attaches the adapter to it.
     */
    RecyclerView recyclerView;

    /**
     * Created on the first showReminders call and reused afterwards; it also holds the reminders
     * swiped away but not yet cleared.
     */
    ReminderListAdapter adapter;

    private SwipeRefreshLayout swipeRefresh;

    View rootView = null;

    /**
     * Last list passed to showReminders; a new adapter is built on this same list reference.
     */
    private List<Reminder> reminders = new ArrayList<>();

    private ItemTouchHelper itemTouchHelper;

    /**
     * Kept so that a later showReminders can close it when a new list arrives.
     */
    Snackbar undoSnackbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * True only while the adapter holds swiped-away reminders not yet cleared, and false before
     * any adapter exists; the refresh listener uses this to decide whether to reload.
     */
    public boolean hasReminders() {
        if (adapter != null) {
            return adapter.getDeletedReminders().size() > 0;
        }
        return false;
    }

    /**
     * Makes pending deletions final: for each one it cancels the alarm and deletes the row by
     * program auto id, all inside one open database session. After that it reschedules the
     * remaining reminders a single time. Nothing happens when no deletions are pending.
     */
    public void clearReminders() {
        if (adapter.getDeletedReminders().size() > 0) {
            ReminderScheduler scheduler = new ReminderScheduler(getContext());
            ReminderDao dao = new ReminderDao(getContext());

            dao.openDatabase();

            for (Reminder r : adapter.getDeletedReminders()) {
                scheduler.cancelAlarm(r.getProgramAutoId());
                dao.deleteReminderByProgramAutoId(r.getProgramAutoId());
            }

            dao.closeDatabase();
            scheduler.rescheduleReminders();
        }
    }

    /**
     * Builds the adapter on the first call, or when the list view has lost its adapter, and
     * otherwise swaps in the new list. It then refreshes, toggles the empty-state view, stops the
     * refresh spinner, closes any open undo snackbar and scrolls. A currentPos of 0 or less leaves
     * the scroll position alone; with 3, the list scrolls until item 3 is visible.
     */
    public void showReminders(List<Reminder> list, int currentPos) {
        reminders = list;

        // The adapter, the sticky header and the swipe helper are set up once for each list view.
        // itemTouchHelper stays null until this branch runs.
        if (adapter == null || recyclerView.getAdapter() == null) {
            DalveLorApplication application = (DalveLorApplication)getActivity().getApplication();
            // Posters are shown only when the application object reports it is ready, and the
            // choice is fixed when the adapter is made.
            boolean showPosters = application.isReady();

            adapter = new ReminderListAdapter(getContext(), reminders, itemListener, this);
            adapter.setShowPosters(showPosters);

            recyclerView.setAdapter(adapter);

            recyclerView.addItemDecoration(new StickyHeaderDecoration(recyclerView, adapter));

            SwipeTouchCallback swipeTouchCallback = new SwipeTouchCallback(adapter, false);
            itemTouchHelper = new ItemTouchHelper(swipeTouchCallback);
            itemTouchHelper.attachToRecyclerView(recyclerView);

            // The loading panel is hidden only during first setup; later calls leave it as it is.
            rootView.findViewById(R.id.loading_panel).setVisibility(View.GONE);

        } else {
            adapter.setReminders(list);
        }

        adapter.notifyDataSetChanged();

        if (list.size() == 0) {
            rootView.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
        }

        swipeRefresh.setRefreshing(false);

        // The undo action holds a position in the old list, so it is closed once that list is
        // replaced.
        if (undoSnackbar != null && undoSnackbar.isShown()) {
            undoSnackbar.dismiss();
        }

        if (currentPos > 0) {
            recyclerView.scrollToPosition(currentPos);
        }
    }

    /**
     * Lets a list item start a manual drag through the swipe helper; showReminders must have built
     * the helper first.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        itemTouchHelper.startDrag(holder);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // After recreation, the list the activity kept is reused instead of being loaded
            // again.
            reminders = ((CalendarActivity)getActivity()).getReminders();
            // The count of started reminders from the activity is passed on as the scroll position.
            int startedCount = ((CalendarActivity)getActivity()).getStartedCount();

            // An empty saved list falls through to a fresh load.
            if (reminders.size() > 0) {
                showReminders(reminders, startedCount);
                return;
            }
        }

        ((CalendarActivity)getActivity()).refreshReminders();
    }

	@Override
	public View onCreateView(
	        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_calendar, container, false);

        swipeRefresh = rootView.findViewById(R.id.swipe_container);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads only when no deletions are pending; otherwise the spinner is
                // just stopped and the current list is kept.
                if (!hasReminders()) {
                    ((CalendarActivity) getActivity()).refreshReminders();
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        recyclerView = rootView.findViewById(R.id.calendar_list_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

		return rootView;
	}

    /**
     * Opens the guide for the tapped reminder's program; items whose program id is "ads_small" are
     * ignored. The episode id extra gets the program id only when season and episode are both
     * positive, and stays empty otherwise.
     */
    ReminderListAdapter.ReminderClickListener itemListener = new ReminderListAdapter.ReminderClickListener() {
        @Override
        public void onReminderClick(Reminder reminder, int position) {
            if (reminder != null) {
                String programId = reminder.getProgramId();

                if (!"ads_small".equals(programId)) {
                    String scheduleId = "";

                    if (reminder.getSeason() > 0 && reminder.getEpisode() > 0) {
                        scheduleId = reminder.getProgramId();
                    }

                    long requestStartTime = reminder.getStartTime();

                    // Without a stored start time, one is taken from now. For example, now
                    // 1,000,000 and reminderBefore 300 give 1,000,000 + 300 − 120 = 1,000,180.
                    if (requestStartTime <= 0) {
                        requestStartTime = TimeUtils.getCurrentTimeSeconds() + reminder.getReminderBefore() - 120;
                    }

                    Intent intent = new Intent(getContext(), GuideActivity.class);
                    intent.putExtra("GUIDE_REQUEST_TYPE", "PROGRAM");
                    intent.putExtra("tvObjectId", reminder.getTvObjectId());
                    intent.putExtra("eprogramId", scheduleId);
                    intent.putExtra("programId", reminder.getProgramId());
                    intent.putExtra("stationId", reminder.getStationId());
                    intent.putExtra("requestStartTime", requestStartTime);

                    startActivity(intent);
                }
            }
        }

    };

    /**
     * Offers an indefinite undo for the item removed at pos, and tapping UNDO asks the adapter to
     * restore it. The snackbar stays until it is dismissed, for example by showReminders.
     */
    @Override
    public void showUndoSnackbar(final int pos, String message) {
        undoSnackbar = Snackbar.make(getView(), message, Snackbar.LENGTH_INDEFINITE);

        undoSnackbar.setAction("UNDO", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.undoDelete(pos);
            }
        });

        undoSnackbar.setActionTextColor(Color.YELLOW);
        undoSnackbar.show();
    }
}
