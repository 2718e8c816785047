/*
 * Shows reminders in a RecyclerView, split into day sections with header rows, with optional
 * banner-ad rows, and with rows that started before a cutoff drawn in an inactive layout.
 * setReminders copies the given list, inserts a header item before each run of items sharing an
 * airing day label, and sets the cutoff. getItemViewType then picks one of four layouts from each
 * item's program id and start time. Swiped program rows go onto a stack that undoDelete pops back
 * in, and the sticky-header methods find and bind the header covering a position. All ad rows
 * share one banner view.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.text.style.ReplacementSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.ui.HolderCallbacks;
import app.recycler.ui.RoundedBadgeSpan;
import app.recycler.ui.StickyHeaderDecoration;
import app.recycler.ui.SwipeActions;
import app.recycler.ui.Swipeable;
import app.reminders.TimeUtils;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.dalvelor.models.Reminder;
import com.dalvelor.tvlistings.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class ReminderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderDecoration.HeaderAdapter, SwipeActions {

    private final HolderCallbacks callback;
    private Context context;
    /**
     * Owned list holding program rows plus inserted header items. The caller's list is copied into
     * it, so header inserts and swipe removals never change the caller's list.
     */
    private List<Reminder> reminders;

    private final ReminderClickListener clickListener;

    /**
     * Built once in the constructor and shared by every poster load.
     */
    com.bumptech.glide.request.RequestOptions requestOptions = null;
    com.bumptech.glide.request.transition.DrawableCrossFadeFactory transitionOptions = null;
    /**
     * Shared by all program rows and sized once, by the first ProgramViewHolder built, from that
     * holder's title line height.
     */
    private Drawable movieIcon;
    /**
     * Header indices in the list as it was before any header was inserted, kept from the last
     * setReminders call.
     */
    private int[] headerPositions;
    private com.google.android.gms.ads.AdView adView;
    /**
     * Removed rows with the newest on top. undoDelete restores them in reverse order of deletion,
     * and setReminders empties the stack.
     */
    private Stack<Reminder> deletedReminders = new Stack<>();
    /**
     * Read only at bind time, so a change appears only on rows bound afterwards.
     */
    private boolean showPosters = true;
    /**
     * Set on each setReminders call, so rows do not turn inactive as time passes until the list is
     * set again.
     */
    private long cutoffTime = 0; //Programs before the cutoff time are inactive

    public ReminderListAdapter(Context context, List<Reminder> reminders, ReminderClickListener clickListener, HolderCallbacks callback) {
        this.callback = callback;
        this.clickListener = clickListener;
        this.context = context;
        this.reminders = new ArrayList<>();

        // setReminders runs before loadAd below, which scans this list for an ad item to decide
        // whether to create the banner.
        this.setReminders(reminders);

        //Glide configuration
        requestOptions = new com.bumptech.glide.request.RequestOptions()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                .placeholder(R.drawable.v_tvguide_poster)
                .dontAnimate()
                .dontTransform();

        com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder builder = new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder();
        // With cross-fade enabled, the placeholder fades out while the loaded poster fades in,
        // rather than the poster being drawn over it.
        builder.setCrossFadeEnabled(true);
        transitionOptions = builder.build();

        loadAd();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        // View types come from getItemViewType: 2 is a header, 1 is an ad, 3 is an inactive
        // program, and anything else is an active program. Both program layouts share
        // ProgramViewHolder.
        if (viewType == 2) { //viewHolder Header
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listview_standard_header_item, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == 1) {//viewHolder for ads
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listview_ads_holder, parent, false);
            return new AdsViewHolder(view);
        } //viewHolder for inactive programs
        else if (viewType == 3){
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listview_inactive_calendar_item, parent, false);
            return new ProgramViewHolder(view);
        } else { //viewHolder for normal reminders
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listview_calendar_item, parent, false);
            return new ProgramViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Dispatches on the holder class, which onCreateViewHolder chose from the view type.
        if (holder instanceof HeaderViewHolder) {
            final Reminder reminder = reminders.get(position);
            ((HeaderViewHolder) holder).bind(reminder, position);
        } else if (holder instanceof AdsViewHolder) {
            ((AdsViewHolder) holder).bind();
        } else {
            final Reminder reminder = reminders.get(position);
            ((ProgramViewHolder) holder).bind(reminder, position, clickListener);
        }
    }

    @Override
    public int getItemViewType(int position) {

        Reminder reminder = reminders.get(position);
        // Order matters. Ad and header items are matched by id before the start-time check, so
        // such a row is never shown as inactive, even when a header cloned from an old item has a
        // start time before the cutoff.
        if (reminder.getProgramId().equalsIgnoreCase("ads_small"))
            return 1; //Ads
        else if (reminder.getProgramId().equalsIgnoreCase("header")) //Header
            return 2;
        else if (reminder.getStartTime() < cutoffTime){
            return 3; //Inactive reminder/program
        }
            return 0; //active program
    }

    @Override
    public int getItemCount() {
        return reminders.size();
    }

    public List<Reminder> getDeletedReminders() {
        // Returns the live stack, not a copy, so changes made by the caller affect later undos.
        return deletedReminders;
    }

    @Override
    public boolean onMove(int fromPosition, int toPosition) {
        // Reports every move as refused, so items keep their order.
        return false;
    }

    public void undoDelete(int manualIndex) {

        // Pops the newest deletion and inserts it at the index the caller gives, which must lie
        // within 0..size. With an empty stack nothing happens.
        if (deletedReminders.size() > 0) {
            Reminder deletedReminder = deletedReminders.pop();
            reminders.add(manualIndex, deletedReminder);
            notifyItemInserted(manualIndex);
        }
    }

    public void setShowPosters(boolean show) {
        showPosters = show;
    }

    public void bindTitle(TextView titleView, Reminder reminder, int position) {

        // Tests the item's title, not its id. A header's title holds its source item's program id,
        // so a header cloned from an ad item shows the station id, and other headers show the day
        // label.
        if ("ads_small".equalsIgnoreCase(reminder.getProgramTitle()))
            titleView.setText(reminder.getStationId());
        else
            titleView.setText(reminder.getAiringDayLabel());
    }

    @Override
    public void onSwiped(int position) {
        // Only program rows (types 0 and 3) are deleted; swipes on headers and ads change nothing.
        if(getItemViewType(position) == 0 || getItemViewType(position) == 3)
        {
         final Reminder deletedReminder = reminders.get(position);
         deletedReminders.push(deletedReminder);

         reminders.remove(position);
         notifyItemRemoved(position);

         // The position goes to the callback so that an undo can put the row back at the same
         // place.
         callback.showUndoSnackbar(position, "DELETED " + deletedReminder.getProgramTitle());
        }
    }

    public void setReminders(List<Reminder> reminders) {

        // Replaces the contents in place. Clearing the undo stack means a deletion from the
        // previous list cannot be undone into this one. Headers must be inserted here before any
        // view type is requested.
        this.reminders.clear();
        this.reminders.addAll(reminders);
        deletedReminders.clear();

        insertHeaders();
        cutoffTime = TimeUtils.getCurrentTimeSeconds(); //Any program that has passed starttime shall be considered inactive
    }

    public class AdsViewHolder extends RecyclerView.ViewHolder {
        LinearLayout adContainer;


        AdsViewHolder(View v) {
            super(v);
            adContainer = v.findViewById(R.id.ads_container);
        }

        /**
         * All ad rows share one ad view. The container is emptied first so the same view is never
         * added to it twice, and the view leaves any other ad row before it is added.
         */
        void bind() {
            // loadAd creates the shared view only when the current list holds an "ads_small" item.
            if (adView == null)
                loadAd();

            adContainer.removeAllViews();
            if (adView.getParent() != null) ((ViewGroup) adView.getParent()).removeView(adView);
            adContainer.addView(adView);
        }

    }

    public class ProgramViewHolder extends RecyclerView.ViewHolder implements Swipeable {
        public TextView titleView;
        public TextView subtitleView;
        public TextView airingPrefixView;
        public TextView airingPostfixView;
        public TextView callSignView;
        public ImageView posterView;
        private RelativeLayout foregroundLayout;

        ProgramViewHolder(View v) {
            super(v);

            foregroundLayout = v.findViewById(R.id.view_foreground);
            titleView = v.findViewById(R.id.title);
            subtitleView = v.findViewById(R.id.sub_title);
            airingPrefixView = v.findViewById(R.id.airing_time_prefix);
            airingPostfixView = v.findViewById(R.id.airing_time_postfix);
            callSignView = v.findViewById(R.id.call_sign);
            posterView = v.findViewById(R.id.poster_image);

            // Runs once per adapter, because movieIcon stays set after the first holder creates
            // it.
            if (movieIcon == null) {
                movieIcon = ContextCompat.getDrawable(context, R.drawable.ic_round_local_movies);

                //Icon is scaled to 80% of the title line height, keeping its aspect ratio
                double height = (int) (titleView.getLineHeight() * 0.20);
                // With a 50 px line height, height is 10, so the icon is 40 px tall and 40 /
                // intrinsicHeight times intrinsicWidth wide. For example, a square 24 x 24
                // drawable gives 40 x 40.
                double widthRatio = (titleView.getLineHeight() - height) / movieIcon.getIntrinsicHeight();
                movieIcon.setBounds(0, 0, (int) (widthRatio * movieIcon.getIntrinsicWidth()), titleView.getLineHeight() - (int) height);
            }
        }

        void bind(final Reminder reminder, final int position, final ReminderClickListener listener) {
            // A new listener is set on every bind, so a recycled row never reports the reminder it
            // showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the row's current position, which a swipe above it may have moved.
                    listener.onReminderClick(reminder, getAdapterPosition());
                }
            });

            String titleStr = reminder.getProgramTitle() + " "; //Add a gap after program title
            // A plain title is used only when the airing type is empty and the category is not
            // movies. Otherwise at most one badge or icon is added, with LIVE taking precedence
            // over NEW and both over the movie icon.
            if ("".equals(reminder.getProgramAiringType())
                    && (!"movies".equalsIgnoreCase(reminder.getProgramCategory()))) {
                titleView.setText(reminder.getProgramTitle());
            } else {
                Spannable wordtoSpan = new SpannableStringBuilder(titleStr);
                if (reminder.getProgramAiringType().contains("LIVE")) { //Live icon
                    titleStr = titleStr + " LIVE ";
                    wordtoSpan = new SpannableStringBuilder(titleStr);
                    ReplacementSpan tag = new RoundedBadgeSpan(ContextCompat.getColor(context, R.color.tagLiveBackground),
                            ContextCompat.getColor(context, R.color.tagTextColor));
                    // The span covers the last 6 characters, exactly " LIVE ". For "News" the text
                    // is "News  LIVE " (11 characters), and characters 5 to 11 become the badge,
                    // leaving one plain space as the gap.
                    wordtoSpan.setSpan(tag, wordtoSpan.length() - 6, wordtoSpan.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else if (reminder.getProgramAiringType().contains("NEW")) {//new icon
                    titleStr = titleStr + " NEW ";
                    wordtoSpan = new SpannableStringBuilder(titleStr);
                    ReplacementSpan tag = new RoundedBadgeSpan(ContextCompat.getColor(context, R.color.tagNewBackground),
                            ContextCompat.getColor(context, R.color.tagTextColor));
                    // Same scheme, with " NEW " as the last 5 characters.
                    wordtoSpan.setSpan(tag, wordtoSpan.length() - 5, wordtoSpan.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else if ("movies".equalsIgnoreCase(reminder.getProgramCategory())) { //Movie icon
                    titleStr = titleStr + " "; //add space to give space for the icon
                    wordtoSpan = new SpannableStringBuilder(titleStr);
                    ImageSpan tag = new ImageSpan(movieIcon, ImageSpan.ALIGN_BASELINE);
                    // The extra trailing space is the single character the icon replaces.
                    wordtoSpan.setSpan(tag, wordtoSpan.length() - 1, wordtoSpan.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }

                titleView.setText(wordtoSpan, TextView.BufferType.SPANNABLE);
            }

            //Compose the Subtitle
            String subTitle = "";
            if (reminder.getSeason() > 0) {
                if (reminder.getEpisode() > 0) {
                    // Season 3, episode 7 gives "S03 E07". A season without an episode gives
                    // "Season 3", and season 0 adds nothing.
                    subTitle = "S" + String.format(Locale.US, "%02d", reminder.getSeason()) + " E" + String.format(Locale.US, "%02d", reminder.getEpisode());
                } else {
                    subTitle = "Season " + reminder.getSeason();
                }
            }
            // A season part and the subtitle are joined with ": ", as in "S03 E07: Pilot"; a
            // subtitle with no season part stands alone, as in "Pilot".
            subTitle += !"".equals(reminder.getProgramSubtitle())
                    ? ("".equals(subTitle) ? "" : ": ") + reminder.getProgramSubtitle() : "";
            subtitleView.setText(subTitle);

            // An empty subtitle hides the view so that it takes no space.
            if (!"".equals(subTitle)) {
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                subtitleView.setVisibility(View.GONE);
            }

            //Airing time labels
            if (!"1".equals(reminder.getParentProgramId())) {
                // Start time and AM/PM are italic unless the parent program id is "1", in which
                // case they are plain text.
                Spannable wordtoSpan = new SpannableStringBuilder(reminder.getStartTimeText());
                Spannable wordtoSpanAmPm = new SpannableStringBuilder(reminder.getAmPm());

                wordtoSpan.setSpan(new StyleSpan(Typeface.ITALIC), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                wordtoSpanAmPm.setSpan(new StyleSpan(Typeface.ITALIC), 0, wordtoSpanAmPm.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                airingPrefixView.setText(wordtoSpan, TextView.BufferType.SPANNABLE);
                airingPostfixView.setText(wordtoSpanAmPm, TextView.BufferType.SPANNABLE);
            } else {
                airingPrefixView.setText(reminder.getStartTimeText());
                airingPostfixView.setText(reminder.getAmPm());
            }

            // Whole numbers are padded to two digits without decimals, while others keep their
            // decimal form: 7.0 gives "07", 12.0 gives "12" and 7.1 gives "7.1". Zero or a
            // negative number gives no number.
            String stationNumber = reminder.getStationNumber() > 0 ?
                    (reminder.getStationNumber() % 1) == 0 ?
                            String.format(Locale.US, "%02.0f", reminder.getStationNumber())
                            : String.valueOf(reminder.getStationNumber()) : "";
            //Wrap the station number in parentheses
            stationNumber = !"".equals(stationNumber) ? (" (" + stationNumber + ")") : "";

            //Call sign followed by the station number
            String callSignStr = reminder.getCallSign() + stationNumber;

            // With call sign "ABC" and station 7, this shows "ABC (07)". The view is hidden only
            // when both parts are empty.
            callSignView.setText(callSignStr);
            if (!"".equals(callSignStr)) {
                callSignView.setVisibility(View.VISIBLE);
            } else {
                callSignView.setVisibility(View.GONE);
            }

            //Poster image
            if (showPosters && !"".equals(reminder.getShowImgDir()) && !"".equals(reminder.getShowImgName())) {
                String posterUri = "http://posters.example/thumb_showphotos/" + reminder.getShowImgDir() + "/" + "thumb150x200_" + reminder.getShowImgName();
                if (!"".equals(posterUri)) {
                    com.bumptech.glide.Glide.with(context)
                            .load(posterUri)
                            .apply(requestOptions)
                            .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(transitionOptions))
                            .into(posterView);
                }
            } else {
                // Cancels any pending load for this recycled view before the placeholder is set,
                // so a late poster from a previous row cannot replace it.
                com.bumptech.glide.Glide.with(context).clear(posterView);
                posterView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.v_tvguide_poster));
            }

        }

        @Override
        public void onSelected() {
            // onSelected and onCleared switch the foreground layout's background between two
            // colours. getForegroundView hands that same layout to the Swipeable caller.
            foregroundLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBackground));
        }

        @Override
        public void onCleared() {
            foregroundLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.listViewDivider));
        }

        @Override
        public View getForegroundView() {
            return foregroundLayout;
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        HeaderViewHolder(View v) {
            super(v);

            titleView = v.findViewById(R.id.title);
        }

        void bind(Reminder reminder, int position) {
            // Uses the same title rule as the sticky header drawn by bindHeader.
            bindTitle(titleView, reminder, position);
        }
    }

    private void loadAd() {
        boolean adExists = false;
        // An ad view is made only if the list holds an "ads_small" item and no view exists yet, so
        // repeated calls keep the first view.
        for (Reminder reminder : reminders) {
            if (reminder.getProgramId().equalsIgnoreCase("ads_small")) {
                adExists = true;
                break;
            }
        }

        if (adExists && adView == null) {
            adView = new com.google.android.gms.ads.AdView(context);
            adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            com.google.android.gms.ads.AdRequest adRequest;
            SharedPreferences prefs = context.getSharedPreferences(
                    "UTILS_PREFERENCE", Context.MODE_PRIVATE);
            // When the preference is missing, the EEA-or-unknown path is taken.
            boolean userLocationInEEAOrUnknown = prefs.getBoolean(
                    "UTILS_IS_LOCATION_IN_EEA_OR_UNKNOWN", true);
            if (userLocationInEEAOrUnknown) {
                // Check the user's consent choice
                ConsentStatus status = ConsentInformation.getInstance(context).getConsentStatus();

                // Only an explicit personalized consent gets a plain request. Any other status,
                // unknown included, adds the npa=1 extra that asks for non-personalized ads.
                if (status == ConsentStatus.PERSONALIZED) {
                    adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
                } else {
                    // Request non-personalized ads.
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");

                    com.google.android.gms.ads.AdRequest.Builder requestBuilder = new com.google.android.gms.ads.AdRequest.Builder();
                    requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                    adRequest = requestBuilder.build();

                }
            } else
                adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

            // Loading starts once, when the view is created. Ad rows bound later reuse this view.
            adView.loadAd(adRequest);
        }
    }

    private void insertHeaders() {
        // Positions are computed on the list before any header is added.
        this.headerPositions = this.computeHeaderPositions();

        int offSet = 0;
        for (int position : headerPositions) {
            // Each inserted header shifts later items by one, so offSet adds the headers already
            // inserted. For example, labels Mon, Mon, Tue give positions 0 and 2, and the second
            // header goes in at 2 + 1 = 3.
            int step = position + offSet;
            if (step < reminders.size()) {
                // The header is a copy of the first item of its day; only its title and id are
                // changed here.
                Reminder headerReminder = new Reminder(reminders.get(step)); //Clone the original
                headerReminder.setProgramTitle(headerReminder.getProgramId()); //Header title takes the original program id
                headerReminder.setProgramId("header"); //Set header id
                this.reminders.add(step, headerReminder);
                offSet++;
            }
        }
    }

    private int[] computeHeaderPositions() {
        List<Integer> headerPositions = new ArrayList<>();
        if (reminders.size() > 0) {
            // Compares each item's day label, ignoring case, with the label of the current
            // section. Index 0 starts a section whenever the list is non-empty, each change of
            // label starts another, and an empty list gives no positions.
            String currentDayLabel = reminders.get(0).getAiringDayLabel();
            headerPositions.add(0);

            for (int i = 1; i < reminders.size(); i++) {
                if (!currentDayLabel.equalsIgnoreCase(reminders.get(i).getAiringDayLabel())) {
                    currentDayLabel = reminders.get(i).getAiringDayLabel();
                    headerPositions.add(i);
                }
            }
        }

        int[] positions = new int[headerPositions.size()];
        for (int i = 0; i < headerPositions.size(); i++)
            positions[i] = headerPositions.get(i);
        return positions;
    }

    @Override
    public boolean isHeaderPosition(int position) {
        // NO_POSITION is checked first because getItemViewType would otherwise index the list with
        // it.
        return position != RecyclerView.NO_POSITION && getItemViewType(position) == 2;
    }

    @Override
    public void bindHeader(View header, int headerPosition) {
        Reminder reminder = reminders.get(headerPosition);
        final TextView titleView = header.findViewById(R.id.title);
        // Binds the sticky header through the same title rule as the header rows in the list.
        bindTitle(titleView, reminder, headerPosition);
    }

    @Override
    public int getHeaderLayoutRes(int headerPosition) {

        // Every section uses the same layout as the header rows created for view type 2.
        return R.layout.listview_standard_header_item;
    }

    @Override
    public int getHeaderId(int headerPosition) {
        //The nearest header to headerPosition
        while (!isHeaderPosition(headerPosition)) {
            if (--headerPosition < 0) {
                headerPosition = 0;
                break;
            }
        }
        return headerPosition;
    }

    public interface ReminderClickListener {

        /**
         * position is the row's adapter position at click time, not the one it had when bound.
         */
        void onReminderClick(Reminder reminder, int position);
    }
}
