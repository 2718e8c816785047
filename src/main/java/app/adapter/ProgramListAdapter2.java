/*
 * Fills a ListView with programs, turning placeholder entries into a shared AdMob banner row and
 * every other entry into a styled schedule row. The constructor copies the program list, reads the
 * time-format preference and the highlight category, and starts the banner load when a placeholder
 * is present. getItemViewType separates banner rows from program rows so that ListView only hands
 * back recycled views of the matching type. getView styles each program row by category, by
 * whether the airing is upcoming, over or in progress, and by airing type and season data.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.dalvelor.models.Program;
import com.dalvelor.tvlistings.R;
import com.dalvelor.tvlistings.DalveLorApplication;

import app.recycler.ui.RoundedBadgeSpan;
import app.reminders.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProgramListAdapter2 extends ArrayAdapter<Program> {
    /**
     * Private copy of the entries: the constructor and setPrograms both copy into it, so later
     * changes to the caller's list are not seen here.
     */
    private List<Program> programs = new ArrayList<>();
    private String selectedCategory = "None";
    private boolean highlightSelected = false;
    private Context context;
    private Drawable movieIcon;
    /**
     * Measured width of the right-hand column. It stays 0 until the first in-progress row has been
     * laid out and measured in getView, and is then reused for every later progress background.
     */
    private int columnWidth = 0;
    private boolean use24HourFormat = false;
    private com.google.android.gms.ads.AdView adView;

    /**
     * Caches the child views of a program row and is stored as the row's tag, so recycled rows
     * skip the findViewById lookups.
     */
    static class ViewHolder {
        TextView timeView;
        TextView titleText;
        TextView descriptionText;
        LinearLayout columnLayout;
    }

    public ProgramListAdapter2(Context context, List<Program> programs) {
        super(context, R.layout.listview_station_listing_item);
        this.context = context;
        this.programs.addAll(programs);

        try {
            SharedPreferences utilsPref = context.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);
            // Only a stored value of exactly "24" selects 24-hour times; a missing preference
            // falls back to the default, which is not "24".
            use24HourFormat = "24".equals(utilsPref.getString("pref_time_format", "6"));

            // The context is cast to Activity to reach the application. If this or anything else
            // in the block throws, the stack trace is printed and the defaults set above remain.
            selectedCategory = ((DalveLorApplication) ((Activity) context).getApplication()).highlightCategory;

            boolean loadAds = false;
            // A placeholder is an entry with an empty program id and the title "ads_small" in any
            // case. One such entry is enough to start loading the banner here, ahead of getView.
            for(Program program : this.programs) {
                if("".equals(program.getProgramId())) {
                    if(program.getProgramTitle().equalsIgnoreCase("ads_small")) { //AdView small banner
                        loadAds = true;
                        break;
                    }
                }
            }

            if(loadAds) {
                this.loadAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if((!selectedCategory.equalsIgnoreCase("None"))) {
            highlightSelected = true;
        }
    }

    private void loadAd() {
        // Creates the AdView at most once; later calls reuse it and send no new request.
        if(adView == null) {
            adView = new com.google.android.gms.ads.AdView(this.context);
            adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            com.google.android.gms.ads.AdRequest adRequest;

            SharedPreferences utilsPref = context.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);
            // A missing flag counts as inside the EEA or unknown, so the consent check runs by
            // default.
            boolean regionInEEAOrUnknown = utilsPref.getBoolean("UTILS_IS_LOCATION_IN_EEA_OR_UNKNOWN", true);
            if(regionInEEAOrUnknown) {
                ConsentStatus consentStatus = ConsentInformation.getInstance(context).getConsentStatus();
                // Any consent status other than PERSONALIZED gets a request with the AdMob "npa"=1
                // extra, which asks for non-personalized ads. Outside the EEA the request carries
                // no extra.
                if(consentStatus != ConsentStatus.PERSONALIZED) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");

                    com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
                    builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                    adRequest = builder.build();
                } else {
                    com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
                    adRequest = builder.build();
                }

            } else {
                com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
                adRequest = builder.build();
            }

            adView.loadAd(adRequest);
        }
    }

    public void setPrograms(List<Program> programs) {
        // Replaces the contents of the internal copy; no change notification is sent here.
        this.programs.clear();
        this.programs.addAll(programs);
    }

    @Override
    public int getCount() {
        return programs.size();
    }

    @Override
    public int getItemViewType(int position) {
        Program program = programs.get(position);
        // Returns type 1 for the banner placeholder, matched the same way as in the constructor,
        // and 0 for every program row.
        if("".equals(program.getProgramId())) {
            if(program.getProgramTitle().equalsIgnoreCase("ads_small")) { //AdView small banner
                return 1;
            }
        }

        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep banner rows and program rows in separate recycle pools, so a convertView
        // handed to a type-1 row is the AdView itself.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Program program = this.programs.get(position);

        View rowView;
        final ViewHolder holder;
        // One timestamp is used for the whole row, so the upcoming, ended and in-progress checks
        // and the deferred lambda below all agree.
        final long now = TimeUtils.getCurrentTimeSeconds();

        if(getItemViewType(position) == 1) { //AdView small banner
            // A recycled banner row is returned unchanged. A new one calls loadAd, so the shared
            // AdView exists even if the constructor found no placeholder.
            rowView = convertView;
            if(rowView == null) {
                loadAd();

                rowView = adView;
            }
        } else {
            rowView = convertView;
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.listview_station_listing_item, parent, false);
                holder = new ViewHolder();
                holder.timeView = rowView.findViewById(R.id.air_time);
                holder.columnLayout = rowView.findViewById(R.id.right_column_info);
                holder.titleText = holder.columnLayout.findViewById(R.id.schedule_title);
                holder.descriptionText = holder.columnLayout.findViewById(R.id.schedule_des);

                // The icon is built once, on the first program row inflated, and scaled to that
                // row's title line height. Example: a line height of 50 gives padding 10 and
                // height 40, and a 24 by 24 icon then gets width 40 / 24 * 24 = 40.
                if (movieIcon == null) {
                    movieIcon = androidx.core.content.ContextCompat.getDrawable(this.context, R.drawable.ic_round_local_movies);
                    int iconPadding = (int) (holder.titleText.getLineHeight() * 0.2);
                    double desiredHeight = holder.titleText.getLineHeight() - iconPadding;
                    int desiredWidth = (int) (desiredHeight / movieIcon.getIntrinsicHeight() * movieIcon.getIntrinsicWidth());
                    movieIcon.setBounds(0, 0, desiredWidth, (int) desiredHeight);
                }
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            // Highlighting needs both a selected category and a case-insensitive match with this
            // program's category.
            boolean highlightCell = highlightSelected && (this.selectedCategory.equalsIgnoreCase(program.getProgramCategory()));
            int categoryBorder = R.drawable.border_others;
            int categoryColor = androidx.core.content.ContextCompat.getColor(this.context, R.color.textColorPrimary);

            int borderBackground = R.drawable.border_background_others;
            // Lowercasing with Locale.US lets the switch match any case. Unmatched categories keep
            // the "others" border, background and primary text color set above.
            switch (program.getProgramCategory().toLowerCase(Locale.US)) {
                case "family":
                    categoryBorder = R.drawable.border_family;
                    categoryColor = androidx.core.content.ContextCompat.getColor(this.context, R.color.categoryFamily);
                    borderBackground = R.drawable.border_background_family;
                    break;

                case "movies":
                    categoryBorder = R.drawable.border_movies;
                    categoryColor = androidx.core.content.ContextCompat.getColor(this.context, R.color.categoryMovies);
                    borderBackground = R.drawable.border_background_movies;
                    break;

                case "news":
                    categoryBorder = R.drawable.border_news;
                    categoryColor = androidx.core.content.ContextCompat.getColor(this.context, R.color.categoryNews);
                    borderBackground = R.drawable.border_background_news;
                    break;

                case "sports":
                    categoryBorder = R.drawable.border_sports;
                    categoryColor = androidx.core.content.ContextCompat.getColor(this.context, R.color.categorySports);
                    borderBackground = R.drawable.border_background_sports;
                    break;
            }

            // There are three states. An upcoming program gets only its category border, an ended
            // one gets the full background with no inset, and one airing now gets the background
            // cut back by the share of time still to run.
            if (program.getStartTime() > now) {
                holder.columnLayout.setBackgroundResource(categoryBorder);
            } else if (program.getEndTime() < now) {
                LayerDrawable backgroundDrawable = (LayerDrawable) androidx.core.content.res.ResourcesCompat.getDrawable(this.context.getResources(), borderBackground, null);
                if (backgroundDrawable != null) {
                    backgroundDrawable.setLayerInset(0, 0, 0, 0, 0);
                    holder.columnLayout.setBackground(backgroundDrawable);
                }
            } else if (columnWidth > 0) {
                // the right inset covers the part of the airing still to come
                int rightInset = (int) (columnWidth * ((program.getEndTime() * 1.0 - now * 1.0) / (program.getEndTime() * 1.0 - program.getStartTime() * 1.0)));
                // Example: with columnWidth 300, start 1000, end 2000 and now 1500, the remaining
                // share is 500 / 1000 = 0.5. Layer 0 is then inset 150 from the right and covers
                // only the left 150.
                LayerDrawable backgroundDrawable = (LayerDrawable) androidx.core.content.res.ResourcesCompat.getDrawable(this.context.getResources(), borderBackground, null);
                if (backgroundDrawable != null) {
                    backgroundDrawable.setLayerInset(0, 0, 0, rightInset, 0);
                    holder.columnLayout.setBackground(backgroundDrawable);
                }
            } else {
                // Until a width is known the row has not been laid out, so the work is posted to
                // run after layout, and the measured width is cached in columnWidth for later
                // rows. The resource id is copied to a final local because the lambda cannot
                // capture borderBackground, which the switch reassigns.
                int finalBorderBackground = borderBackground;
                holder.columnLayout.post(() -> {
                    columnWidth = holder.columnLayout.getMeasuredWidth();
                    int rightInset = (int) (columnWidth * ((program.getEndTime() * 1.0 - now * 1.0) / (program.getEndTime() * 1.0 - program.getStartTime() * 1.0)));
                    LayerDrawable backgroundDrawable = (LayerDrawable) androidx.core.content.res.ResourcesCompat.getDrawable(context.getResources(), finalBorderBackground, null);
                    if (backgroundDrawable != null) {
                        backgroundDrawable.setLayerInset(0, 0, 0, rightInset, 0);
                        holder.columnLayout.setBackground(backgroundDrawable);
                    }
                });
            }

            String formattedTime = (use24HourFormat) ? program.getFormattedStartTime24() : program.getFormattedStartTime();

            if (position < 3) {
                // Only the first three rows can get a second "Prev." line. They get it when the
                // start time is earlier than the value TimeUtils.getTimeSecondsFrom returns for
                // the end time.
                if (program.getStartTime() < TimeUtils.getTimeSecondsFrom(program.getEndTime(), 0, 0, 0)) {
                    formattedTime += System.getProperty("line.separator") + "Prev.";
                }
            }

            // A highlighted row colors the whole time text, including any "Prev." line, in its
            // category color.
            if (highlightCell) {
                SpannableStringBuilder timeString = new SpannableStringBuilder(formattedTime);
                timeString.setSpan(new ForegroundColorSpan(categoryColor), 0, formattedTime.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                holder.timeView.setText(timeString, TextView.BufferType.SPANNABLE);
            } else {
                holder.timeView.setText(formattedTime);
            }

            String scheduleTitle = program.getProgramTitle() + " ";

            // A plain title is used only when there is no airing type and the program is not a
            // movie. Otherwise a spannable title is built, even when no badge applies.
            if ("".equals(program.getProgramAiringType()) && !"movies".equalsIgnoreCase(program.getProgramCategory())) {
                holder.titleText.setText(scheduleTitle);
            } else {
                SpannableStringBuilder scheduleTitleSpan = new SpannableStringBuilder(scheduleTitle);
                // LIVE is checked before NEW, so an airing type containing both shows only the
                // LIVE badge. A movie gets its icon only when neither badge applies.
                if (program.getProgramAiringType().contains("LIVE")) {
                    scheduleTitleSpan.append(" LIVE ");
                    RoundedBadgeSpan liveBadge = new RoundedBadgeSpan(androidx.core.content.ContextCompat.getColor(this.context, R.color.tagLiveBackground), androidx.core.content.ContextCompat.getColor(this.context, R.color.tagTextColor), 0.5f);
                    // The span covers exactly the six appended characters of " LIVE ". Example:
                    // "News " becomes "News  LIVE ", length 11, and the span runs from 5 to 11.
                    scheduleTitleSpan.setSpan(liveBadge, scheduleTitleSpan.length() - 6, scheduleTitleSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else if (program.getProgramAiringType().contains("NEW")) {
                    scheduleTitleSpan.append(" NEW ");
                    RoundedBadgeSpan newBadge = new RoundedBadgeSpan(androidx.core.content.ContextCompat.getColor(this.context, R.color.tagNewBackground), androidx.core.content.ContextCompat.getColor(this.context, R.color.tagTextColor), 0.5f);
                    // The span covers the five appended characters of " NEW ".
                    scheduleTitleSpan.setSpan(newBadge, scheduleTitleSpan.length() - 5, scheduleTitleSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else if ("movies".equalsIgnoreCase(program.getProgramCategory())) {
                    scheduleTitleSpan.append(" ");
                    // The appended space is drawn as the movie icon, aligned to the text baseline.
                    // movieIcon is already set here because it is built before the first holder is
                    // stored.
                    scheduleTitleSpan.setSpan(new ImageSpan(movieIcon, ImageSpan.ALIGN_BASELINE), scheduleTitleSpan.length() - 1, scheduleTitleSpan.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }

                holder.titleText.setText(scheduleTitleSpan, TextView.BufferType.SPANNABLE);
            }

            String seasonInfo = "";
            // Season 2 with episode 5 gives "S02 E05"; season 3 without an episode gives "Season
            // 3"; a season of 0 or less leaves the text empty.
            if (program.getSeason() > 0) {
                if (program.getEpisode() > 0) {
                    // "S%02d E%02d"
                    seasonInfo = "S" + String.format(Locale.US, "%02d", program.getSeason()) + " E"
                            + String.format(Locale.US, "%02d", program.getEpisode());
                } else {
                    seasonInfo = "Season " + program.getSeason();
                }
            }

            String seasonInfoDescription = seasonInfo;

            if (!"".equals(program.getProgramSubtitle())) {
                // The subtitle is joined with ": " only when season text exists, as in "S02 E05:
                // Pilot"; otherwise the subtitle stands alone.
                seasonInfoDescription = seasonInfoDescription + (("".equals(seasonInfo)) ? "" : ": ") + program.getProgramSubtitle();
            }

            holder.descriptionText.setText(seasonInfoDescription);
            // An empty description is removed from the layout rather than left as a blank line.
            holder.descriptionText.setVisibility((seasonInfoDescription.length() == 0) ? View.GONE : View.VISIBLE);
        }

        return rowView;
    }
}
