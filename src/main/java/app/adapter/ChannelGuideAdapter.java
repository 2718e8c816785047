/*
 * Binds a list of stations to compact guide rows for a ListView. Each row shows the station logo,
 * name and number, its current program with times, progress, runtime and remaining time, and the
 * next program. The constructor and setStations run the same sequence: read the highlight category
 * from the application, reorder the station list when a category is set, then insert a placeholder
 * ad station, so the ad row's index is taken after sorting. getItemViewType separates placeholder
 * rows, which all return one shared banner AdView, from station rows, which reuse a
 * ChannelViewHolder kept in the row's tag.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.recycler.ui.RoundedBadgeSpan;
import app.reminders.TimeUtils;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.dalvelor.models.Program;
import com.dalvelor.models.Station;
import com.dalvelor.tvlistings.R;
import com.dalvelor.tvlistings.DalveLorApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChannelGuideAdapter extends BaseStationAdapter {

    /**
     * Highlight category copied from the application; the value "None", in any case, turns both
     * highlighting and reordering off.
     */
    private String favoriteCategory = "None";
    /**
     * True only while favoriteCategory is not "None"; it enables favorite coloring and also turns
     * off the green current-time highlight in getView.
     */
    private boolean favoriteActive = false;
    /**
     * This is the same list object the caller passed in, so sorting and ad insertion change the
     * caller's list too. Placeholder ad stations live in it alongside real stations.
     */
    private List<Station> stations;
    /**
     * Current time in seconds, compared against program start and end times in getView.
     */
    private long currentTime = 0;
    /**
     * Created once, on the first inflated row, and sized to that row's title line height; every
     * later movie title reuses it.
     */
    private Drawable movieIcon;
    private Context context;
    /**
     * Set only by readTimePreference; both false selects the 24-hour time fields.
     */
    private boolean is12HourFormat = false, isShortFormat = false;
    /**
     * One banner shared by every ad row, created and requested once by loadAdView.
     */
    private com.google.android.gms.ads.AdView adView;
    com.bumptech.glide.request.RequestOptions requestOptions = null;
    com.bumptech.glide.request.transition.DrawableCrossFadeFactory transitionOptions = null;
    /**
     * Empty means the layout's own inform text is left unchanged.
     */
    private String emptyText = "";

    public ChannelGuideAdapter(Context context, List<Station> stations) {
        super(context, R.layout.listview_main_compact_item);

        this.context = context;
        this.stations = stations;
        // Read before any row binds, because getView picks the time fields from these flags.
        readTimePreference();

        try {
            // A context that is not an Activity throws here. The catch then leaves favoriteCategory
            // at "None", so the list keeps its given order.
            DalveLorApplication application = (DalveLorApplication)((Activity)context).getApplication();
            favoriteCategory = application.highlightCategory;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sorting runs before insertAdPlaceholders, so the ad lands at index 4 of the already
        // reordered list.
        if (!favoriteCategory.equalsIgnoreCase("None")) {
            favoriteActive = true;
            sortStationsByFavorite(stations);
        }

        // Logo loads cache both the source and the resized image on disk and fit inside the view.
        requestOptions = new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).dontAnimate().fitCenter();

        com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder factory = new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder();
        factory.setCrossFadeEnabled(true);
        transitionOptions = factory.build();

        insertAdPlaceholders();

        currentTime = TimeUtils.getCurrentTimeSeconds();

        // The banner starts loading here, before any ad row is bound.
        loadAdView();
    }

    // Insert an ad row after the fourth station, or at the end of shorter lists
    private void insertAdPlaceholders() {
        // Example: eight stations put the ad at index 4, between the fourth and fifth stations;
        // three or four stations get it appended last; two or fewer get no ad row.
        if (stations.size() > 4) {
            Station adStation = new Station();
            // getItemViewType recognizes an ad row by an empty station id together with the
            // "ads_small" call sign.
            adStation.setStationId("");
            adStation.setCallSign("ads_small");
            stations.add(4, adStation);

        } else if (stations.size() > 2) {
            Station adStation = new Station();
            adStation.setStationId("");
            adStation.setCallSign("ads_small");
            stations.add(adStation);
        }
    }

    private void loadAdView() {

        // The banner is built and requested only once, however many ad rows ask for it.
        if (adView == null) {
            adView = new com.google.android.gms.ads.AdView(context);
            adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            SharedPreferences adsSharedPreferences = context.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);

            // A missing value counts as in the EEA or unknown, so consent is checked by default.
            boolean isEEA = adsSharedPreferences.getBoolean("UTILS_IS_LOCATION_IN_EEA_OR_UNKNOWN", true);

            com.google.android.gms.ads.AdRequest adRequest;

            if (isEEA) {
                ConsentStatus consentStatus = ConsentInformation.getInstance(context).getConsentStatus();
                // Any status other than PERSONALIZED, unknown included, sends the "npa" extra so
                // that non-personalized ads are requested.
                if (consentStatus != ConsentStatus.PERSONALIZED) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");

                    com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
                    builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                    adRequest = builder.build();
                } else {
                    adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
                }
            } else {
                adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            }

            adView.loadAd(adRequest);
        }
    }

    // Stations airing the favorite category now come first, then those airing it later, then the rest
    private void sortStationsByFavorite(List<Station> stations) {
        List<Station> airingNow = new ArrayList<>();
        List<Station> rest = new ArrayList<>();
        List<Station> airingLater = new ArrayList<>();

        // The inner loop stops at the first program in the category and leaves i as its index. An
        // i of 0 means the first listed program matches, and getView shows that program in the
        // main schedule slot.
        for (Station station : stations) {
            boolean isFavorite = false;
            int i=0;
            for (Program program : station.getPrograms()) {
                if (favoriteCategory.equalsIgnoreCase(program.getProgramCategory())) {
                    isFavorite = true;
                    break;
                }
                i++;
            }

            // Example: with programs [news, sports, movies] and favorite "sports", i is 1 and the
            // station goes to airingLater; with favorite "news" it goes to airingNow.
            if (isFavorite && i==0) {
                airingNow.add(station);
            } else if (isFavorite) {
                airingLater.add(station);
            } else {
                rest.add(station);
            }
        }

        // The buckets hold every station before the clear. In both callers stations is
        // this.stations, so the list is refilled in place. Order within each bucket follows the
        // input order.
        this.stations.clear();
        this.stations.addAll(airingNow);
        this.stations.addAll(airingLater);
        this.stations.addAll(rest);
    }

    /**
     * "12" selects 12-hour text and "6" (also the default) selects the short form. Any other value
     * uses the 24-hour start and end text.
     */
    private void readTimePreference() {
        SharedPreferences prefs = context.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);
        String timeFormat = prefs.getString("pref_time_format", "6");

        if ("12".equals(timeFormat)) {
            is12HourFormat = true;
        } else {
            is12HourFormat = false;
            isShortFormat = "6".equals(timeFormat);
        }
    }

    /**
     * Cached row views, stored as the row's tag so recycled rows skip the view lookups.
     */
    static class ChannelViewHolder {
        public ImageView channelImage;
        public TextView channelCaption;
        public TextView channelNo;
        public LinearLayout programList;
        public View programLoading;
        public TextView informText;
        public TextView scheduleTitle;
        public TextView scheduleDescription;
        public TextView startTime;
        public TextView endTime;
        public ProgressBar progressBar;
        public TextView runtime;
        public TextView remaining;
        public RelativeLayout upnextSection;
        public TextView upnextTitle;
        public TextView upnextTime;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void updateCurrentTime() {
        currentTime = TimeUtils.getCurrentTimeSeconds();
    }

    @Override
    public void setStations(List<Station> stations) {
        // Repeats the constructor's steps on the new list: category read, optional reorder, ad
        // placeholder, time refresh. Unlike the constructor, a "None" category clears
        // favoriteActive here, so turning a category off takes effect.
        this.stations = stations;
        try {
            // A failure here, such as a non-Activity context, keeps the previous favoriteCategory.
            DalveLorApplication application = (DalveLorApplication) ((Activity)context).getApplication();
            favoriteCategory = application.highlightCategory;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!favoriteCategory.equalsIgnoreCase("None")) {
            favoriteActive = true;
            sortStationsByFavorite(stations);
        } else {
            favoriteActive = false;
        }

        // Runs after sorting, as in the constructor.
        insertAdPlaceholders();
        currentTime = TimeUtils.getCurrentTimeSeconds();
    }

    @Override
    public void setNoDataMessage(String text) {
        // This text only replaces the message shown in rows that have no programs.
        emptyText = text;
    }

    @Override
    public int getCount() {
        // The count includes placeholder ad rows.
        return stations.size();
    }

    @Override
    public int getViewTypeCount() {
        // With two types, ListView hands ad rows only ad views as convertView, and station rows
        // only inflated station rows.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Station station = stations.get(position);
        // Both conditions must hold; a real station called ads_small with a nonempty id stays a
        // station row.
        if ("".equals(station.getStationId()) && station.getCallSign().equalsIgnoreCase("ads_small")) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ChannelViewHolder holder = null;

        Station station = stations.get(position);

        // Refresh the current time before binding the row
        updateCurrentTime();

        // Ad placeholder rows show the banner ad
        if (getItemViewType(position) == 1) {
            // A null convertView gets the shared banner, and loadAdView only builds it if none
            // exists yet. A recycled ad row is already that banner, because type 1 rows only ever
            // return it.
            if (convertView == null) {
                loadAdView();
                itemView = adView;
            } else {
                itemView = convertView;
            }

            return itemView;
        }

        // New rows are inflated and their views looked up once; recycled rows reuse the holder
        // from their tag.
        if (convertView == null) {
            itemView = inflater.inflate(R.layout.listview_main_compact_item, parent, false);
            holder = new ChannelViewHolder();
            holder.channelImage = itemView.findViewById(R.id.channel_image);
            holder.channelCaption = itemView.findViewById(R.id.channel_caption);
            holder.channelNo = itemView.findViewById(R.id.channel_no);
            holder.programList = itemView.findViewById(R.id.program_list);
            holder.programLoading = itemView.findViewById(R.id.program_loading);
            // The inform text sits inside the loading section, so it is looked up there.
            holder.informText = holder.programLoading.findViewById(R.id.inform_text);
            holder.scheduleTitle = itemView.findViewById(R.id.schedule_title);
            holder.scheduleDescription = itemView.findViewById(R.id.schedule_des);
            holder.startTime = itemView.findViewById(R.id.start_time);
            holder.endTime = itemView.findViewById(R.id.end_time);
            holder.progressBar = itemView.findViewById(R.id.progress_bar);
            holder.runtime = itemView.findViewById(R.id.runtime);
            holder.remaining = itemView.findViewById(R.id.remaining);
            holder.upnextSection = itemView.findViewById(R.id.upnext_section);
            holder.upnextTime = itemView.findViewById(R.id.upnext_time);
            holder.upnextTitle = itemView.findViewById(R.id.upnext_title);

            if (movieIcon == null) {
                movieIcon = ContextCompat.getDrawable(context, R.drawable.ic_round_local_movies);
                // Scale the icon to 80% of the title's line height, keeping its aspect ratio
                double lineHeight = holder.scheduleTitle.getLineHeight();
                double iconHeight = holder.scheduleTitle.getLineHeight() - (int) (lineHeight * 0.2);
                // The width keeps the aspect ratio. Example: a line height of 50 gives 50 - 10 =
                // 40, so a 24x24 icon becomes 40x40.
                movieIcon.setBounds(0, 0, (int) (iconHeight / movieIcon.getIntrinsicHeight() * movieIcon.getIntrinsicWidth()), (int) iconHeight);
            }

            itemView.setTag(holder);
        } else {
            itemView = convertView;
        }

        // Read back for both new and recycled rows, so the code below follows one path.
        holder = (ChannelViewHolder) itemView.getTag();

        // Load the station logo, or fall back to the blank graphic
        if (station.getStationImgName() != null && !"".equals(station.getStationImgName())) {

            // The logo URL is the station resource base string, the image directory, a slash and
            // the file name.
            String logo = context.getString(R.string.STATION_RESOURCE_URL) + station.getStationImgDir() + "/" + station.getStationImgName();
            com.bumptech.glide.Glide.with(context)
                    .load(logo)
                    .apply(requestOptions)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(transitionOptions))
                    .into(holder.channelImage);
        } else {
            // The blank graphic replaces any logo a recycled row was still showing or loading.
            com.bumptech.glide.Glide.with(context).clear(holder.channelImage);
            holder.channelImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.tv_guide_blank_graphic));
        }

        // Set the channel name
        holder.channelCaption.setText(station.getCallSign());

        if (station.getStationNumber() > 0) {
            // Whole numbers are zero-padded to three digits, so 5 shows as 005 and 12 as 012; a
            // fractional number such as 12.5 shows as is.
            String channelNumberCaption = (station.getStationNumber() % 1 == 0) ? String.format(Locale.US, "%03.0f", station.getStationNumber()) : String.valueOf(station.getStationNumber());
            holder.channelNo.setVisibility(View.VISIBLE);
            holder.channelNo.setText(channelNumberCaption);
        } else {
            // Cleared and hidden so a recycled row does not keep an earlier station's number.
            holder.channelNo.setText("");
            holder.channelNo.setVisibility(View.GONE);
        }

        // If there is no program data available, show the loading section instead of the schedule
        if (station.getPrograms().size() == 0) {
            holder.programList.setVisibility(View.GONE);
            holder.programLoading.setVisibility(View.VISIBLE);

            // An empty message leaves whatever inform text the view already has.
            if (!"".equals(emptyText)) {
                holder.informText.setText(emptyText);
            }

            // Returns early; the schedule views keep their earlier content but stay hidden.
            return itemView;
        } else { // Otherwise, put the TV schedule info into the empty space
            holder.programList.setVisibility(View.VISIBLE);
            holder.programLoading.setVisibility(View.GONE);
        }

        int programIndex = 0;

        // The list will display the current program and upcoming one
        List<Program> currentStationPrograms = station.getPrograms();

        // With fewer than two programs there is no up-next entry.
        if (currentStationPrograms.size() < 2) {
            holder.upnextSection.setVisibility(View.GONE);
        } else {
            holder.upnextSection.setVisibility(View.VISIBLE);
        }

        // Only index 0 (main schedule) and index 1 (up next) write to views; later programs pass
        // through the loop without changing the row.
        for (Program program : currentStationPrograms) {
            // Work out if this program is a favorite (for the styling part)
            boolean isFavorite = false;

            // Matches only while favoriteActive is on, and the category is compared
            // case-insensitively.
            if (favoriteActive && favoriteCategory.equalsIgnoreCase(program.getProgramCategory())) {
                isFavorite = true;
            }

            // Lower-cased with a fixed locale so the switch matches any case. Categories outside
            // the four cases keep the primary text color and the generic progress drawable.
            String category = program.getProgramCategory().toLowerCase(Locale.US);
            int categoryColor = ContextCompat.getColor(context, R.color.textColorPrimary);
            int progressDrawable = R.drawable.progress_others;
            switch (category) {
                case "sports":
                    categoryColor = ContextCompat.getColor(context, R.color.categorySports);
                    progressDrawable = R.drawable.progress_sports;
                    break;
                case "news":
                    categoryColor = ContextCompat.getColor(context, R.color.categoryNews);
                    progressDrawable = R.drawable.progress_news;
                    break;
                case "family":
                    categoryColor = ContextCompat.getColor(context, R.color.categoryFamily);
                    progressDrawable = R.drawable.progress_family;
                    break;
                case "movies":
                    categoryColor = ContextCompat.getColor(context, R.color.categoryMovies);
                    progressDrawable = R.drawable.progress_movies;
                    break;
            }

            // Set the program name and some other styling of it
            String programTitle = program.getProgramTitle() + " ";

            // Special cases: New, Live, Movies
            if (programIndex == 0 || !"".equals(program.getProgramAiringType()) || "movies".equalsIgnoreCase(program.getProgramCategory())) {

                SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(programTitle);
                if (programIndex == 0) {
                    StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
                    spannableBuilder.setSpan(boldSpan, 0, programTitle.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }

                // LIVE wins over NEW, and the movie icon only appears when neither badge applies.
                if (program.getProgramAiringType().contains("LIVE")) {
                    spannableBuilder.append(" LIVE ");
                    // The badge covers all six characters of " LIVE ", padding spaces included.
                    spannableBuilder.setSpan(new RoundedBadgeSpan(ContextCompat.getColor(context, R.color.tagLiveBackground), ContextCompat.getColor(context, R.color.tagTextColor), 0.5f), spannableBuilder.length() - 6, spannableBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else if (program.getProgramAiringType().contains("NEW")) {
                    spannableBuilder.append(" NEW ");
                    // The badge covers the five characters of " NEW ".
                    spannableBuilder.setSpan(new RoundedBadgeSpan(ContextCompat.getColor(context, R.color.tagNewBackground), ContextCompat.getColor(context, R.color.tagTextColor), 0.5f), spannableBuilder.length() - 5, spannableBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else if ("movies".equalsIgnoreCase(program.getProgramCategory())) {
                    spannableBuilder.append(" ");
                    // On screen, the single appended space is drawn as the movie icon.
                    spannableBuilder.setSpan(new ImageSpan(movieIcon, ImageSpan.ALIGN_BASELINE), spannableBuilder.length() - 1, spannableBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }

                if (programIndex == 0) {
                    holder.scheduleTitle.setText(spannableBuilder, TextView.BufferType.SPANNABLE);
                } else if (programIndex == 1) {
                    holder.upnextTitle.setText(spannableBuilder, TextView.BufferType.SPANNABLE);
                }
            } else if (programIndex == 1) {
                // Show the plain program title next to "Up Next"
                holder.upnextTitle.setText(programTitle);
            }

            // Display the start and end time of the current program
            String startTime = "";
            String endTime = "";

            // The 12-hour and short settings read the same fields. Only other settings use the
            // 24-hour fields.
            if (is12HourFormat) {

                startTime = program.getFormattedStartTime();
                endTime = program.getFormattedEndTime();

            } else if (isShortFormat) {

                startTime = program.getFormattedStartTime();
                endTime = program.getFormattedEndTime();

            } else {

                startTime = program.getFormattedStartTime24();
                endTime = program.getFormattedEndTime24();
            }

            // The up-next start time is followed by a colon
            if (programIndex > 0) {
                // Only index 1 shows a time with this suffix; the main schedule start time has
                // none.
                startTime = startTime + ": ";
            }

            // Style start time TextView
            SpannableStringBuilder startTimeSpan = new SpannableStringBuilder(startTime);
            SpannableStringBuilder endTimeSpan = new SpannableStringBuilder(endTime);

            // Highlight current program time in green if there is no associated favorite
            if (!favoriteActive && program.getStartTime() <= currentTime) {
                int greenColor = context.getResources().getColor(R.color.colorGreen);
                ForegroundColorSpan highlightSpan = new ForegroundColorSpan(greenColor);
                startTimeSpan.setSpan(highlightSpan, 0, startTime.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                if (program.getEndTime() <= currentTime) {
                    endTimeSpan.setSpan(highlightSpan, 0, endTime.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }

            // isFavorite requires favoriteActive, so this span and the green span never both
            // apply.
            if (isFavorite) {
                ForegroundColorSpan highlightSpan = new ForegroundColorSpan(categoryColor);
                startTimeSpan.setSpan(highlightSpan, 0, startTime.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                endTimeSpan.setSpan(highlightSpan, 0, endTime.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            if (programIndex == 0) {
                holder.startTime.setText(startTimeSpan, TextView.BufferType.SPANNABLE);
                holder.endTime.setText(endTimeSpan, TextView.BufferType.SPANNABLE);
            } else if (programIndex == 1) {
                // Up next shows only the start time.
                holder.upnextTime.setText(startTimeSpan, TextView.BufferType.SPANNABLE);
            }

            // Display the program description
            if (programIndex == 0) {
                String fullDescription = "";
                // Example: season 3, episode 7 and subtitle "Pilot" give "S03 E07: Pilot"; season
                // 2 with episode 0 gives "Season 2"; season 0 gives just the subtitle.
                if (program.getSeason() > 0) {
                    if (program.getEpisode() > 0) {
                        fullDescription = "S" + String.format(Locale.US, "%02d", program.getSeason()) + " E" + String.format(Locale.US, "%02d", program.getEpisode());
                    } else {
                        fullDescription = "Season " + program.getSeason();
                    }
                }

                // The ": " separator is added only when season text comes before the subtitle.
                fullDescription += (("".equals(program.getProgramSubtitle())) ? "" : ((("".equals(fullDescription)) ? "" : ": ") + program.getProgramSubtitle()));

                holder.scheduleDescription.setText(fullDescription);

                // Hidden when nothing was built.
                if (holder.scheduleDescription.getText().length() == 0) {
                    holder.scheduleDescription.setVisibility(View.GONE);
                } else {
                    holder.scheduleDescription.setVisibility(View.VISIBLE);
                }

                // Progress bar for how much of the program has elapsed
                holder.progressBar.setProgressDrawable(ContextCompat.getDrawable(context, progressDrawable));

                // A future program shows 0 and a finished one 100; only a program on air gets a
                // partial value.
                if (program.getStartTime() > currentTime) {
                    holder.progressBar.setProgress(0);
                } else if (program.getEndTime() < currentTime) {
                    holder.progressBar.setProgress(100);
                } else {
                    // Set the progress bar progress
                    int progress = (int)(100 * ( (currentTime * 1.0 - program.getStartTime()) / (program.getEndTime() * 1.0 - program.getStartTime()) ));
                    holder.progressBar.setProgress(progress);
                }

                // Calculate and display the program's running time
                long runTime = (program.getEndTime() - program.getStartTime()) / 60L;
                String runTimeStr = "Runtime: ";
                if (runTime > 60) runTimeStr += (runTime / 60L) + "h " + (runTime % 60) + "min";
                else runTimeStr += runTime + " min";

                holder.runtime.setText(runTimeStr);

                // Calculate and display how much more time remaining till the current program ends
                long timeLeft;
                String displayMessage = "";

                // An ended program shows "ended"; one starting later counts down to its start; one
                // on air counts down to its end.
                if (program.getEndTime() < currentTime) {
                    displayMessage = "ended";
                } else if (program.getStartTime() > currentTime) {
                    displayMessage = "begin in ";
                    timeLeft = (program.getStartTime() - currentTime) / 60L;

                    // Example: 1500 minutes ahead gives 1 day with 60 minutes left, and 60 is not
                    // over 60, so the text is "begin in 1 day 60 min".
                    if (timeLeft > 1440) {
                        long days = timeLeft / 1440;

                        displayMessage += "" + days + ((days > 1) ? " days " : " day ");

                        timeLeft -= (1440 * days);
                    }

                    if (timeLeft > 60) {
                        long hours = timeLeft / 60;
                        long minutes = timeLeft % 60;

                        displayMessage += hours + "h " + minutes + "min";
                    } else {
                        displayMessage += timeLeft + " min";
                    }
                } else if (program.getStartTime() <= currentTime && program.getEndTime() >= currentTime) {
                    // Minutes are truncated, so less than a minute left shows "0 min left".
                    timeLeft = (program.getEndTime() - currentTime) / 60L;

                    if (timeLeft > 60) {
                        long hours = timeLeft / 60;
                        long minutes = timeLeft % 60;

                        displayMessage += "" + hours + "h " + minutes + "min left";
                    } else {
                        displayMessage += timeLeft + " min left";
                    }
                }

                holder.remaining.setText(displayMessage);
            }

            programIndex++;
        }

        return itemView;
    }
}
