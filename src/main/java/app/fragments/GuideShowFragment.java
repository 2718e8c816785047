/*
 * Shows the detail page for one TV show and lets the user follow it, unfollow it and adjust its
 * reminder options. onCreateView inflates the layout once and caches its views. onActivityCreated
 * asks the host GuideActivity for the show by id. bindShow fills the views, reads from ReminderDao
 * whether the show is followed, and then calls updateFollowButton. That method swaps the follow
 * and unfollow buttons, loads the saved options into the settings section, and wires handlers that
 * write each change straight to the database. The confirm listeners share the following flag and
 * call updateFollowButton again after their writes.
 */
package app.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapter.SeasonAdapter;
import app.database.ReminderDao;
import app.database.ReminderSyncTask;
import app.reminders.TimeUtils;
import app.recycler.ui.RoundedBadgeSpan;

import com.dalvelor.models.Episode;
import com.dalvelor.models.Season;
import com.dalvelor.models.Show;
import com.dalvelor.models.ShowReminder;
import com.dalvelor.services.HttpClient;
import com.dalvelor.tvlistings.GuideActivity;
import com.dalvelor.tvlistings.R;
import com.dalvelor.tvlistings.DalveLorApplication;

import java.util.List;
import java.util.Map;

public class GuideShowFragment extends Fragment {

    private TextView showMetaView;
    private TextView showTitleView;
    private TextView releaseDateView;
    private ImageView releaseDateIcon;
    private TextView airingTypeView;
    private ImageButton followButton;
    private ImageButton unfollowButton;
    private ImageView posterView;
    private TextView descriptionView;
    private TextView airingTimeView;
    private TextView airingDurationView;
    private ListView seasonListView;
    private View followConfigSection;
    private View seasonsLabel;

    private CheckBox autoAlertCheckBox;
    private CheckBox onlyNewCheckBox;
    private CheckBox includeWatchedCheckBox;
    private EditText reminderBeforeField;

    /**
     * Created only once and kept for the fragment's lifetime, so later onCreateView calls return
     * the same views with their bound content.
     */
    View rootView = null;
    /**
     * Stays false until bindShow completes once, or until state is restored. On the first bind the
     * loading panel fades out and the settings section changes visibility without sliding. On
     * later binds the panel is hidden at once and the section slides.
     */
    private boolean dataLoaded = false;

    // whether this show is in the user's series
    boolean following = false;

    /**
     * Set by the reminder-setting handlers after a successful write; onDestroy then calls
     * resetUpdateReminder so reminders resync once, not on every click.
     */
    private boolean settingsChanged = false;

    public GuideShowFragment() {
        // Required empty public constructor
    }

    /**
     * Zeroes the stored reminder-update time for the active lineup type, then starts a sync when
     * that stored time is more than a day old.
     */
    final void resetUpdateReminder() {
        SharedPreferences settings = getContext().getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);
        boolean isCustomLineup = settings.getBoolean("UTILS_IS_LINEUP_CUSTOM",false);

        SharedPreferences.Editor editor = settings.edit();
        // A custom lineup keeps its own timestamp key, so only the key for the lineup in use is
        // zeroed.
        if (isCustomLineup) editor.putLong("UTILS_CUSTOM_LAST_UPDATE_REMINDER", 0);
        else editor.putLong("UTILS_LAST_UPDATE_REMINDER", 0);
        editor.apply();

        // apply() updates the in-memory preferences at once, so the read below returns 0. Because
        // any current time in seconds is far above 86400, the one-day test passes and a sync
        // starts.
        try {
            long lastUpdateReminder;
            if (isCustomLineup)
                lastUpdateReminder = settings.getLong("UTILS_CUSTOM_LAST_UPDATE_REMINDER", 0);
            else
                lastUpdateReminder = settings.getLong("UTILS_LAST_UPDATE_REMINDER", 0);

            // resync when the last update is older than one day
            if (TimeUtils.getCurrentTimeSeconds() - lastUpdateReminder > 3600L * 24) {
                ReminderSyncTask.startSync(getContext(), null);
            }
        } catch (Exception e) {
            // A failure to start the sync is printed and ignored, so callers such as onDestroy
            // carry on.
            e.printStackTrace();
        }
    }

    /**
     * Reads the watched flags for a followed show off the UI thread and copies them onto the
     * show's Episode objects in place. It then asks the season list to redraw so its rows pick up
     * the new flags. Nothing happens when the show is null or has no show reminder.
     */
    private void loadEpisodeReminders(final Show _show, final String _stationId) {
        new Thread(new Runnable() {
            // The handler is created when the Runnable is constructed, which happens on the
            // calling thread, so it binds to that thread's Looper. When called from the UI thread,
            // handleMessage runs there and can safely touch the list view, which the worker thread
            // does not.
            private final Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    seasonListView.invalidateViews();
                    return true;
                }
            });

            @Override
            public void run() {
                try {
                    if (_show != null) {
                        ReminderDao reminderDao = new ReminderDao(getActivity());
                        try {
                            reminderDao.openDatabase();

                            if (reminderDao.hasShowReminderForShow(_show.getTvObjectId())) {
                                Map<String, Boolean> watchedLst = reminderDao.getWatchedEpisodes(_show.getTvObjectId());

                                for (Season season : _show.getSeasons()) {
                                    List<Episode> episodes = season.getEpisodes();
                                    for (Episode episode : episodes) {
                                        // Keys join the season and episode numbers with a dash, so
                                        // season 2 episode 5 looks up "2-5". Episodes without an
                                        // entry keep their current watched flag.
                                        Boolean watched = watchedLst.get(episode.getSeasonNumber() + "-" + episode.getEpisodeNumber());
                                        if(watched != null)
                                            episode.setWatched(watched);
                                    }
                                }

                                // The empty message is only a signal; the handler reads nothing
                                // from it.
                                handler.sendMessage(new Message());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Closing sits in finally so that the database is released even when a
                            // read fails part-way.
                            reminderDao.closeDatabase();
                        }
                    }
                } catch (Throwable e) {
                    // Any other error is printed and ends the thread without touching the UI.
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /**
     * Refreshes the follow controls from the following flag. It is called by bindShow and again by
     * both confirm listeners after they change the database.
     */
    final void updateFollowButton(final Show _show, final String _stationId) {
        // Episode flags are refreshed on every call, whatever the following state, because the
        // loader checks the database for a reminder itself.
        loadEpisodeReminders(_show, _stationId);

        if (!following) {
            followButton.setVisibility(View.VISIBLE);
            unfollowButton.setVisibility(View.GONE);
            // A fresh listener is attached on each call, so it always carries the show and station
            // of the latest bind.
            followButton.setOnClickListener(new FollowButtonListener(this, _show, _stationId));

            // After the first bind, the section slides right by its own width while fading, and
            // becomes GONE only when the animation ends. On the first bind, control falls through
            // to the plain GONE at the end of the method.
            if (dataLoaded) {
                followConfigSection.animate()
                        .translationX(followConfigSection.getWidth())
                        .alpha(0.0f)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                followConfigSection.setVisibility(View.GONE);
                            }
                        });
                // Returning here keeps the final GONE from cutting the slide-out short.
                return;
            }
        } else {
            followButton.setVisibility(View.GONE);
            unfollowButton.setVisibility(View.VISIBLE);
            unfollowButton.setOnClickListener(new UnfollowButtonListener(this, _show, _stationId));

            // The saved options are read on the UI thread. A failed read leaves showReminder null,
            // which is handled the same way as a missing reminder.
            ShowReminder showReminder = null;
            // The handlers below also capture this DAO, and each one opens and closes it around
            // its own write.
            ReminderDao reminderDao = new ReminderDao(getActivity());
            try {
                reminderDao.openDatabase();
                showReminder = reminderDao.getShowReminder(_show.getTvObjectId());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                reminderDao.closeDatabase();
            }

            if (showReminder != null) {
                // The lead time is stored in seconds and shown in minutes, so 900 shows as 15.
                // Integer division drops any leftover seconds, so 930 also shows as 15.
                reminderBeforeField.setText(String.valueOf(showReminder.getReminderBefore() / 60));
                // The flags are stored as ints, and only the value 1 counts as checked.
                autoAlertCheckBox.setChecked(showReminder.getAutoSetReminder() == 1);
                onlyNewCheckBox.setChecked(showReminder.getOnlyNewEpisode() == 1);
                includeWatchedCheckBox.setChecked(showReminder.getIncludeWatchedEpisode() == 1);

                // The value is saved when the field loses focus. Text that is not a whole number,
                // including an empty field, is saved as 0 minutes. Typing 20 stores 20 * 60 = 1200
                // seconds.
                reminderBeforeField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean focused) {
                        if (!focused) {
                            long reminderBeforeMins;
                            try {
                                reminderBeforeMins = Long.parseLong(reminderBeforeField.getText().toString());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                reminderBeforeMins = 0;
                            }

                            try {
                                reminderDao.openDatabase();
                                reminderDao.setShowReminderBefore(_show.getTvObjectId(), reminderBeforeMins * 60);
                                // Set only after a write that did not throw, so onDestroy resyncs
                                // just for stored changes.
                                settingsChanged = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                reminderDao.closeDatabase();
                            }
                        }
                    }
                });

                // The Done action clears focus, which fires the focus listener above and saves the
                // value, and then hides the keyboard. Returning false leaves the action to the
                // editor's default handling.
                reminderBeforeField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            reminderBeforeField.clearFocus();
                            // Close keyboard
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                        }
                        return false;
                    }
                });

                // Each checkbox click writes the box's new checked state for this show straight
                // away. The onlyNew and includeWatched handlers below follow the same open, write,
                // flag and close pattern.
                autoAlertCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            reminderDao.openDatabase();

                            CheckBox cb = (CheckBox) view;
                            if (cb.isChecked()) {
                                reminderDao.setAutoSetReminder(_show.getTvObjectId(), true);
                            } else {
                                reminderDao.setAutoSetReminder(_show.getTvObjectId(), false);
                            }

                            settingsChanged = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            reminderDao.closeDatabase();
                        }
                    }
                });

                onlyNewCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            reminderDao.openDatabase();

                            CheckBox cb = (CheckBox) view;
                            if (cb.isChecked()) {
                                reminderDao.setOnlyNewEpisode(_show.getTvObjectId(), true);
                            } else {
                                reminderDao.setOnlyNewEpisode(_show.getTvObjectId(), false);
                            }

                            settingsChanged = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            reminderDao.closeDatabase();
                        }
                    }
                });

                includeWatchedCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            reminderDao.openDatabase();

                            CheckBox cb = (CheckBox) view;
                            if (cb.isChecked()) {
                                reminderDao.setIncludeWatchedEpisode(_show.getTvObjectId(), true);
                            } else {
                                reminderDao.setIncludeWatchedEpisode(_show.getTvObjectId(), false);
                            }

                            settingsChanged = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            reminderDao.closeDatabase();
                        }
                    }
                });

                // The section is made visible before the animation so the slide-in can be seen. On
                // the first bind it simply appears in place.
                followConfigSection.setVisibility(View.VISIBLE);

                if (!dataLoaded) return;

                // Moves the section back from any earlier slide-out offset to its laid-out
                // position while fading it in.
                followConfigSection.animate()
                        .translationX(0)
                        .alpha(1.0f)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                followConfigSection.setVisibility(View.VISIBLE);
                            }
                        });

                return;
            } else {
                // When the show is followed but has no saved options, or the read failed, the
                // section is hidden the same way as for an unfollowed show.
                if (dataLoaded) {
                    followConfigSection.animate()
                            .translationX(followConfigSection.getWidth())
                            .alpha(0.0f)
                            .setDuration(300)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    followConfigSection.setVisibility(View.GONE);
                                }
                            });
                    return;
                }
            }
        }

        // Reached on the first bind when the section should be hidden, so it disappears without an
        // animation.
        followConfigSection.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Sets the list's height to the sum of all its rows plus the dividers between them, so every
     * row shows without the list scrolling by itself. A list with no adapter is left unchanged.
     */
    public void fitListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int addedItemHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so each row reports its natural
            // height.
            listItem.measure(0, 0);
            addedItemHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, three rows of 100 px each with a 2 px divider give 300 + 2 * 2 = 304 px.
        params.height = addedItemHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Fills the page from the show, or with empty text and a no-data view when show is null. It
     * relies on the views cached by onCreateView.
     */
    public void bindShow(final Show show, final String _stationId) {
        ((GuideActivity) getActivity()).setTitleForFragment("FragmentGuideShow","");

        // Every text starts empty, so a null show yields blank fields rather than stale ones.
        String posterUrl = "";
        String showTitleB = "";
        String showReleaseDateB = "";
        String showAiringTypeB = "";
        String showMetaB = "";
        String showDescriptionB = "";
        String airingTimeS = "";
        String airingDurationS = "";

        if (show != null) {
            if (show.getReleaseYear() > 0)
                showMetaB = showMetaB + show.getReleaseYear();

            showTitleB = show.getTitle();

            // A rating of "none", in any letter case, produces no badge.
            if (!("none".equalsIgnoreCase(show.getRating())))
                showAiringTypeB = show.getRating();

            showDescriptionB = show.getLongSynopsis();
            if (show.getReleaseYear() > 0)
                airingTimeS = String.valueOf(show.getReleaseYear());

            airingDurationS = "";
            // A network of "Net" with a duration of 45 gives "Net | 45 min". A network with a
            // duration of 0 or less gives just the network. An empty network with 45 gives "45
            // min".
            if (!"".equals(show.getNetwork())) {
                if (show.getDuration() <= 0) {
                    airingDurationS = show.getNetwork();
                } else {
                    airingDurationS = show.getNetwork() + " | " + show.getDuration() + " min";
                }
            } else if (show.getDuration() > 0) {
                airingDurationS = show.getDuration() + " min";
            }

            SharedPreferences settings = getContext().getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);
            boolean isReady = ((DalveLorApplication) getActivity().getApplication()).isReady();
            boolean imagesWifiOnly = settings.getBoolean("pref_images_wifi_only", false);
            // A poster is requested only when the show has an image name and the application
            // reports it is ready. If images are limited to Wi-Fi, a Wi-Fi connection is also
            // required. Otherwise the placeholder drawable is used.
            if (!"".equals(show.getImgName()) && isReady) {
                if (!imagesWifiOnly || (imagesWifiOnly && HttpClient.isWifiConnected(getContext()))) {
                    //get poster from the server
                    posterUrl = "http://posters.example/showphotos/" + show.getImgDir() + "/" + show.getImgName();
                }
            }
        }

        // With no show or no seasons, only the seasons label is hidden.
        if (show == null || show.getSeasons().size() <= 0) {
            seasonsLabel.setVisibility(View.GONE);
        } else {
            seasonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes straight into the list the adapter below was built
                    // from.
                    Season season = show.getSeasons().get(position);
                    if (season != null) {
                        ((GuideActivity) getActivity()).openEpisodesFragment(season);
                    }
                }
            });

            SeasonAdapter seasonAdapter = new SeasonAdapter(getContext(), show.getSeasons());
            seasonListView.setAdapter(seasonAdapter);
        }

        // following must be read before updateFollowButton, which branches on it. If the read
        // fails, following keeps its previous value.
        if (show != null) {
            ReminderDao reminderDao = new ReminderDao(getActivity());
            try {
                reminderDao.openDatabase();
                following = reminderDao.hasShowReminder(show.getTvObjectId(),_stationId);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                reminderDao.closeDatabase();
            }
        }

        updateFollowButton(show, _stationId);

        //load poster if possible
        if (!"".equals(posterUrl)) {
            // The placeholder shows while loading. DATA caches the original downloaded bytes on
            // disk, and dontTransform keeps the image uncropped.
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                    .placeholder(R.drawable.v_tvguide_poster)
                    .dontAnimate()
                    .dontTransform();

            com.bumptech.glide.Glide.with(getContext())
                    .load(posterUrl)
                    .apply(options)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .into(posterView);
        } else {
            posterView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.v_tvguide_poster));
        }

        // then set text to appropriate text views any way
        showMetaView.setText(showMetaB);
        showTitleView.setText(showTitleB);
        descriptionView.setText(showDescriptionB);
        airingTimeView.setText(airingTimeS);
        airingDurationView.setText(airingDurationS);

        // An empty release date hides both the icon and the text.
        if (!"".equals(showReleaseDateB)) {
            releaseDateView.setText(showReleaseDateB);
        } else {
            releaseDateIcon.setVisibility(View.GONE);
            releaseDateView.setVisibility(View.GONE);
        }

        //setting rating text
        if (!"".equals(showAiringTypeB)) {
            RoundedBadgeSpan badgeSpan;
            // LIVE is checked before NEW, so a rating containing both gets the live colours.
            if (showAiringTypeB.contains("LIVE"))
                badgeSpan = new RoundedBadgeSpan(androidx.core.content.ContextCompat.getColor(getContext(), R.color.tagLiveBackground), androidx.core.content.ContextCompat.getColor(getContext(), R.color.tagTextColor));
            else if (showAiringTypeB.contains("NEW"))
                badgeSpan = new RoundedBadgeSpan(androidx.core.content.ContextCompat.getColor(getContext(), R.color.tagNewBackground), androidx.core.content.ContextCompat.getColor(getContext(), R.color.tagTextColor));
            else
                badgeSpan = new RoundedBadgeSpan(androidx.core.content.ContextCompat.getColor(getContext(), R.color.tagRatingBackground), androidx.core.content.ContextCompat.getColor(getContext(), R.color.tagTextColor));

            // The added spaces pad the text inside the badge. The span below covers the whole
            // string, spaces included.
            showAiringTypeB = " " + showAiringTypeB + " ";

            SpannableStringBuilder builder = new SpannableStringBuilder(showAiringTypeB);
            builder.setSpan(badgeSpan, 0, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            airingTypeView.setText(builder, TextView.BufferType.SPANNABLE);
        }

        final View loadingPanel = rootView.findViewById(R.id.loading_panel);
        // On the first bind the panel fades out, and the list is sized only when the fade ends.
        // Later binds hide the panel and size the list at once.
        if (!dataLoaded) {
            loadingPanel.animate()
                    .alpha(0.0f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            loadingPanel.setVisibility(View.GONE);

                            fitListViewHeight(seasonListView);
                        }
                    });
        } else {
            loadingPanel.setVisibility(View.GONE);

            fitListViewHeight(seasonListView);
        }

        if (show == null)
            rootView.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        else
            rootView.findViewById(R.id.no_data).setVisibility(View.GONE);

        // This is set last, so every step above still sees the first-bind state.
        dataLoaded = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With restored state, the page counts as loaded and the activity is told directly, so no
        // show is requested.
        if (savedInstanceState != null) {
            // The Fragment has been recreated from a saved state
            dataLoaded = true;
            ((GuideActivity) getActivity()).onShowLoaded();
        } else {
            // When dataLoaded is true without saved state, this instance has already bound a show
            // and only its view is being recreated. Nothing is fetched again.
            if (dataLoaded) {
                ((GuideActivity) getActivity()).setTitleForFragment("FragmentGuideShowRestore","");
            } else {
                // The arguments must hold tvObjectId and stationId before the fragment is
                // attached.
                Bundle args = getArguments();
                String tvObjectId = args.getString("tvObjectId");
                String stationId = args.getString("stationId");
                ((GuideActivity) getActivity()).requestShow(tvObjectId,stationId);
            }
        }

        // Keeps the keyboard hidden when the page opens, even though the page contains the
        // lead-time field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated only once, and later calls reuse the same view tree and the bound
        // data in it.
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_guide_show, container, false);

            showMetaView = rootView.findViewById(R.id.show_meta);
            showTitleView = rootView.findViewById(R.id.show_title);
            releaseDateIcon = rootView.findViewById(R.id.icon_show_release_date);
            releaseDateView = rootView.findViewById(R.id.show_release_date);
            airingTypeView = rootView.findViewById(R.id.airing_type);
            followButton = rootView.findViewById(R.id.follow_button);
            unfollowButton = rootView.findViewById(R.id.follow_button_on);
            posterView = rootView.findViewById(R.id.show_poster);
            descriptionView = rootView.findViewById(R.id.show_des);
            airingTimeView = rootView.findViewById(R.id.airing_time);
            airingDurationView = rootView.findViewById(R.id.airing_duration);
            seasonListView = rootView.findViewById(R.id.season_list_view);
            followConfigSection = rootView.findViewById(R.id.follow_config_section);
            seasonsLabel = rootView.findViewById(R.id.show_seasons_label);

            autoAlertCheckBox = rootView.findViewById(R.id.check_auto_alert);
            onlyNewCheckBox = rootView.findViewById(R.id.check_only_new);
            includeWatchedCheckBox = rootView.findViewById(R.id.check_include_watched);
            reminderBeforeField = rootView.findViewById(R.id.reminder_before);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reminders are resynced once, at destroy time, only if some setting write succeeded.
        if (settingsChanged)
            resetUpdateReminder();
    }
}
