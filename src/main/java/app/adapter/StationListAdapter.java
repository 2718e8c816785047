/*
 * Adapts a list of TV stations into list rows, each showing a logo, call sign, optional channel
 * number and that station's programs in three reusable program layouts per row. The constructor
 * and setStations run the same preparation: read the highlight category from the application, sort
 * stations toward that category when one is set, splice in a marker station that getItemViewType
 * reports as a separate ad row, and capture the current time. getView then fills each row, styling
 * titles and times and filling each program's background in proportion to how much of it has aired
 * at that captured time. The captured time changes only through updateCurrentTime or setStations,
 * so both should run before the list is redrawn.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dalvelor.models.Program;
import com.dalvelor.models.Station;
import com.dalvelor.tvlistings.R;
import com.dalvelor.tvlistings.DalveLorApplication;
import app.recycler.ui.RoundedBadgeSpan;
import app.reminders.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows are of two kinds: ordinary station rows built from listview_main_item, and a single banner
 * row backed by the one shared adView.
 */
public class StationListAdapter extends BaseStationAdapter {
  private Context context;
  private List<Station> stations;
  /**
   * Glide options shared by every logo request: cache all variants on disk, skip Glide's own
   * animation and fit the logo inside the image view.
   */
  RequestOptions requestOptions = null;
  /**
   * Cross-fade factory passed to each logo request so a recycled image view fades from the old
   * logo to the new one.
   */
  DrawableCrossFadeFactory imageOptions = null;
  /**
   * Created lazily by the first inflated row and sized from its title line height, then shared by
   * every movie title span.
   */
  private Drawable movieIcon;
  private String informText = "";
  /**
   * "None" means no highlighting; any other value is compared case-insensitively with each
   * program's category.
   */
  private String highlightCategory = "None";
  private boolean hasHighlight = false;
  /**
   * Time in seconds that decides whether a program is past, airing or upcoming; it is only
   * refreshed by the constructor, updateCurrentTime and setStations.
   */
  private long currentTime = 0;
  /**
   * Width of a program details section, unknown (0) until the first airing program is measured
   * after layout; later rows reuse it.
   */
  private int listWidth = 0;
  /**
   * Set by loadTimeFormat; is12Hour picks the clock-plus-AM/PM layout and isShortTime picks the
   * short layout when not in 12-hour mode.
   */
  private boolean is12Hour = false;
  private boolean isShortTime = false;
  private AdView adView;

  /**
   * The stations list is used and mutated in place: it may be reordered and gains an ad marker
   * entry.
   */
  public StationListAdapter(Context context,
                            List<Station> stations) {
    super(context, R.layout.listview_main_item);
    this.context = context;
    this.stations = stations;
    // Must run before insertAdPlaceholder, whose position depends on is12Hour.
    loadTimeFormat();

    // Fails unless context is an Activity whose application is DalveLorApplication; the exception
    // is caught, leaving highlightCategory at "None".
    try {
      highlightCategory = ((DalveLorApplication) ((Activity) context).getApplication()).highlightCategory;
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (!highlightCategory.equalsIgnoreCase("None")) {
      hasHighlight = true;
      sortStations(stations);
    }

    requestOptions = new RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .dontAnimate()
        .fitCenter();
    DrawableCrossFadeFactory.Builder builder = new DrawableCrossFadeFactory.Builder();
    builder.setCrossFadeEnabled(true);
    imageOptions = builder.build();

    // Inserted after sorting so the ad keeps a fixed position instead of being moved into one of
    // the category buckets.
    insertAdPlaceholder();
    currentTime = TimeUtils.getCurrentTimeSeconds();
    loadAd();
  }

  /**
   * Adds a station with an empty id and call sign "ads_small", the pair getItemViewType recognises
   * as the ad row.
   */
  private void insertAdPlaceholder() {
    // Index 5 (the sixth row) in 12-hour mode, otherwise index 6; for example ten stations in
    // 24-hour mode put the ad at index 6, between the sixth and seventh stations.
    int adPosition = is12Hour ? 5 : 6;

    // Lists of three to adPosition stations get the ad appended; lists of two or fewer get no ad
    // at all.
    if (stations.size() > adPosition) {
      Station station = new Station();
      station.setStationId("");
      station.setCallSign("ads_small");
      stations.add(adPosition, station);
    } else if (stations.size() > 2) {
      // Otherwise add the ad at the end of a shorter list.
      Station station = new Station();
      station.setStationId("");
      station.setCallSign("ads_small");
      stations.add(station);
    }
  }

  /**
   * Builds the banner once; later calls return immediately because adView is no longer null, so
   * every ad row shares the same view and request.
   */
  private void loadAd() {
    if (adView == null) {
      Bundle extras;
      AdRequest adRequest;
      adView = new AdView(context);
      adView.setAdSize(AdSize.BANNER);
      adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
      // The EEA flag defaults to true, so a missing preference falls into the consent check rather
      // than straight to a personalized request.
      SharedPreferences preferences =
          context.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);
      // If the location is within the EEA or cannot be determined, personalization depends on
      // the user's consent.
      if (preferences.getBoolean("UTILS_IS_LOCATION_IN_EEA_OR_UNKNOWN", true)) {
        // Without PERSONALIZED consent, request non-personalized ads.
        if (ConsentInformation.getInstance(context).getConsentStatus() != ConsentStatus.PERSONALIZED) {
          extras = new Bundle();
          extras.putString("npa", "1");
          AdRequest.Builder extrasBuilder = new AdRequest.Builder();
          extrasBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
          adRequest = extrasBuilder.build();
        } else {
          AdRequest.Builder builder = new AdRequest.Builder();
          adRequest = builder.build();
        }
      } else {
        AdRequest.Builder builder = new AdRequest.Builder();
        adRequest = builder.build();
      }

      adView.loadAd(adRequest);
    }
  }

  /**
   * Stable three-bucket partition: stations whose first program matches the highlight category
   * come first, then those where only a later program matches, then the rest, each bucket keeping
   * its original order. Both callers pass the same list as this.stations, so the loop finishes
   * reading before the clear below empties it.
   */
  private void sortStations(List<Station> stations) {
    List<Station> onStations = new ArrayList<>();
    List<Station> laterStations = new ArrayList<>();
    List<Station> otherStations = new ArrayList<>();
    for (Station station : stations) {
      boolean hasCategory = false;
      int pos = 0;
      // pos ends as the index of the first matching program; it is 0 only when the program at the
      // head of the list matches.
      for (Program program : station.getPrograms()) {
        if (highlightCategory.equalsIgnoreCase(program.getProgramCategory())) {
          hasCategory = true;
          break;
        }
        ++pos;
      }

      // For example a station whose programs are News, Sports with highlight "sports" stops at pos
      // 1 and goes into laterStations.
      if (hasCategory && pos == 0) {
        onStations.add(station);
      } else if (hasCategory) {
        laterStations.add(station);
      } else {
        otherStations.add(station);
      }
    }

    this.stations.clear();
    this.stations.addAll(onStations);
    this.stations.addAll(laterStations);
    this.stations.addAll(otherStations);
  }

  /**
   * "12" selects 12-hour display; the default "6" selects the short time; any other value gives
   * the full 24-hour format.
   */
  private void loadTimeFormat() {
    SharedPreferences preferences =
        context.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);
    String value = preferences.getString("pref_time_format", "6");
    if ("12".equals(value)) {
      is12Hour = true;
    } else {
      is12Hour = false;
      isShortTime = "6".equals(value);
    }
  }

  // Holds the views of one station row
  static class ViewHolder {
    public ImageView channelImage;
    public TextView channelName;
    public TextView channelNumber;
    public LinearLayout programList;
    public View loadingView;
    public TextView informTextView;
    /**
     * Three slots per row, one for each program layout built when the row is first inflated;
     * getView indexes them by the program's position in the station's list.
     */
    public RelativeLayout[] programLayouts = new RelativeLayout[3];
    public LinearLayout[] detailsSections = new LinearLayout[3];
    public TextView[] timeViews = new TextView[3];
    public TextView[] timePostfixViews = new TextView[3];
    public TextView[] titleViews = new TextView[3];
    public TextView[] descriptionViews = new TextView[3];
  }

  @Override
  public void onRefresh() {
  }

  @Override
  public void updateCurrentTime() {
    currentTime = TimeUtils.getCurrentTimeSeconds();
  }

  /**
   * Repeats the constructor's preparation for a new list, but also clears hasHighlight when the
   * category is "None" so a previous highlight stops applying.
   */
  @Override
  public void setStations(List<Station> stations) {
    this.stations = stations;
    try {
      // If this lookup fails, highlightCategory keeps its previous value rather than resetting to
      // "None".
      highlightCategory = ((DalveLorApplication) ((Activity) context).getApplication()).highlightCategory;
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (!highlightCategory.equalsIgnoreCase("None")) {
      hasHighlight = true;
      sortStations(stations);
    } else {
      hasHighlight = false;
    }
    // Adds a new marker each call, so the list passed in should not already contain one.
    insertAdPlaceholder();

    currentTime = TimeUtils.getCurrentTimeSeconds();
  }

  @Override
  public void setNoDataMessage(String text) {
    // Shown in rows whose station has no programs; an empty string leaves the loading layout's own
    // text in place.
    this.informText = text;
  }

  @Override
  public int getCount() {
    return stations.size();
  }

  @Override
  public int getItemViewType(int position) {
    Station station = stations.get(position);
    if ("".equals(station.getStationId()) && station.getCallSign().equalsIgnoreCase("ads_small")) {
      return 1;
    }
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    Station station = stations.get(position);

    // This view type is the advertisement
    if (getItemViewType(position) == 1) {
      // A recycled ad row is already adView, so it is returned untouched; a fresh one gets the
      // shared banner, whose load happens at most once.
      if (convertView == null) {
        loadAd();
        convertView = adView;
      }
      return convertView;
    }

    ViewHolder holder;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.listview_main_item, parent, false);
      holder = new ViewHolder();
      holder.channelImage = convertView.findViewById(R.id.channel_image);
      holder.channelName = convertView.findViewById(R.id.channel_caption);
      holder.channelNumber = convertView.findViewById(R.id.channel_no);
      holder.programList = convertView.findViewById(R.id.program_list);
      // The filler view is inflated once per holder and added to programList only when the station
      // has no programs.
      holder.loadingView =
          inflater.inflate(R.layout.schedule_program_loading, holder.programList, false);
      holder.informTextView = holder.loadingView.findViewById(R.id.inform_text);

      // Create a progam ui here to reuse
      for (int i = 0; i < holder.programLayouts.length; ++i) {
        // All three layouts use the same variant chosen by the time preference, matching how the
        // time text is built below.
        holder.programLayouts[i] =
            (RelativeLayout)
                inflater.inflate(
                    is12Hour ? R.layout.schedule_program_12hour :
                        isShortTime ? R.layout.schedule_program_12hour_short : R.layout.schedule_program, holder.programList, false);

        holder.detailsSections[i] = holder.programLayouts[i].findViewById(R.id.details_section);
        holder.timeViews[i] = holder.programLayouts[i].findViewById(R.id.time);
        holder.timePostfixViews[i] = holder.programLayouts[i].findViewById(R.id.time_postfix);
        holder.titleViews[i] = holder.programLayouts[i].findViewById(R.id.schedule_title);
        holder.descriptionViews[i] = holder.programLayouts[i].findViewById(R.id.schedule_des);
      }

      // Size the icon drawn after movie titles to the title's line height
      if (movieIcon == null) {
        movieIcon = ContextCompat.getDrawable(context, R.drawable.ic_round_local_movies);
        double factor = 0.20;
        // Height is the line height minus 20 percent of it, truncated: a 50 px line gives (int)10
        // - 50 = -40, negated to 40 px; the width keeps the icon's aspect ratio, so a 24 x 24 icon
        // becomes 40 x 40.
        double drawableHeight =
            (int) (holder.titleViews[0].getLineHeight() * factor)
                - holder.titleViews[0].getLineHeight();
        drawableHeight = -drawableHeight;
        double drawableWidth = (drawableHeight / movieIcon.getIntrinsicHeight())
            * movieIcon.getIntrinsicWidth();
        movieIcon.setBounds(0, 0, (int) drawableWidth, (int) drawableHeight);
      }

      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // Begin the view setting for the view holder
    // Empty program view
    holder.programList.removeAllViews();

    // Set channel logo.
    if (station.getStationImgName() != null && !"".equals(station.getStationImgName())) {
      // Logo URL is the configured base URL followed by the image directory, a slash and the image
      // name.
      String url =
          context.getString(R.string.STATION_RESOURCE_URL)
              + station.getStationImgDir()
              + "/"
              + station.getStationImgName();
      RequestBuilder<Drawable> requestBuilder =
          Glide.with(context)
              .load(url)
              .apply(requestOptions);

      requestBuilder = requestBuilder.transition(DrawableTransitionOptions.withCrossFade(imageOptions));
      requestBuilder.into(holder.channelImage);
    } else {
      // Clearing first cancels any Glide load still targeting this recycled image view, so it
      // cannot later overwrite the blank graphic.
      Glide.with(context).clear(holder.channelImage);
      holder.channelImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.tv_guide_blank_graphic));
    }

    // Logic to present the appropriate call sign with appropriate formating
    holder.channelName.setText(station.getCallSign());
    if (station.getStationNumber() > 0) {
      String channelNumber = "";
      // A whole number such as 7.0 is zero-padded to three digits as "007"; a fractional number
      // such as 7.1 is shown as "7.1".
      if (station.getStationNumber() % 1 == 0) {
        channelNumber = String.format(Locale.US, "%03.0f", station.getStationNumber());
      } else {
        channelNumber = String.valueOf(station.getStationNumber());
      }

      holder.channelNumber.setVisibility(View.VISIBLE);
      holder.channelNumber.setText(channelNumber);
    } else {
      holder.channelNumber.setText("");
      holder.channelNumber.setVisibility(View.GONE);
    }

    // if there are no programs detected then show the filler and return
    if (station.getPrograms().size() == 0) {
      // The filler replaces the program list, and returning here skips all program binding for
      // this row.
      holder.programList.addView(holder.loadingView);
      if (!"".equals(informText)) {
        holder.informTextView.setText(informText);
      }
      return convertView;
    }

    // Index into the holder's three program slots, also marking the first program (onPos 0) as the
    // one that gets bold styling and the episode line.
    int onPos = 0;
    for (Program program : station.getPrograms()) {
      RelativeLayout programLayout = holder.programLayouts[onPos];
      boolean highlightProgram =
          hasHighlight
              && highlightCategory.equalsIgnoreCase(program.getProgramCategory());
      LinearLayout detailsSection = holder.detailsSections[onPos];
      TextView programTimeView = holder.timeViews[onPos];
      TextView programTimePostfixView = holder.timePostfixViews[onPos];
      TextView programTitleView = holder.titleViews[onPos];
      TextView programSubTitleView = holder.descriptionViews[onPos];

      // First figure out the title
      String tempTitle = program.getProgramTitle() + " ";
      // Spans are needed for the first program's bold title or for a badge; a non-empty airing
      // type without LIVE or NEW still enters this branch but adds nothing beyond bold.
      if (onPos == 0 || (!"".equals(program.getProgramAiringType()) || "movies".equalsIgnoreCase(program.getProgramCategory()))) {
        SpannableStringBuilder titleSpanable = new SpannableStringBuilder(tempTitle);
        if (onPos == 0) {
          // The bold span stops one character short so the trailing space added to the title stays
          // unstyled.
          StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
          titleSpanable.setSpan(
              boldSpan, 0, tempTitle.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // Only one badge is added: LIVE takes precedence over NEW, and the movie icon is used only
        // when neither appears in the airing type.
        if (program.getProgramAiringType().contains("LIVE")) {
          titleSpanable.append(" LIVE ");

          ReplacementSpan liveSpan =
              new RoundedBadgeSpan(
                  ContextCompat.getColor(context, R.color.tagLiveBackground),
                  ContextCompat.getColor(context, R.color.tagTextColor),
                  .50F);
          // The badge span covers exactly the appended text, the last 6 characters of " LIVE "
          // here and the last 5 of " NEW " below.
          titleSpanable.setSpan(
              liveSpan,
              titleSpanable.length() - 6,
              titleSpanable.length(),
              Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (program.getProgramAiringType().contains("NEW")) {
          titleSpanable.append(" NEW ");
          ReplacementSpan newSpan =
              new RoundedBadgeSpan(
                  ContextCompat.getColor(context, R.color.tagNewBackground),
                  ContextCompat.getColor(context, R.color.tagTextColor),
                  .50F);
          titleSpanable.setSpan(
              newSpan,
              titleSpanable.length() - 5,
              titleSpanable.length(),
              Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if ("movies".equalsIgnoreCase(program.getProgramCategory())) {
          titleSpanable.append(" ");
          // The appended space is replaced on screen by the movie icon sized when the row was
          // first inflated.
          titleSpanable.setSpan(
              new ImageSpan(movieIcon, ImageSpan.ALIGN_BASELINE),
              titleSpanable.length() - 1,
              titleSpanable.length(),
              Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        programTitleView.setText(titleSpanable, TextView.BufferType.SPANNABLE);
      } else {
        programTitleView.setText(tempTitle);
      }

      // Handle any additional text required for the now section
      if (onPos == 0) {
        // Only the first program gets the episode line; other slots' descriptions are not set here
        // and are only shown or hidden by length.
        tempTitle = "";
        if (program.getSeason() > 0) {
          if (program.getEpisode() > 0) {
            // Season 3 episode 7 gives "S03 E07"; a season with episode 0 gives "Season 3"; no
            // season leaves it empty.
            tempTitle =
                ("S"
                    + String.format(Locale.US, "%02d", program.getSeason())
                    + " E"
                    + String.format(Locale.US, "%02d", program.getEpisode()));
          } else {
            tempTitle = "Season " + program.getSeason();
          }
        }
        // The subtitle is joined with ": " only when an episode part exists, so "S03 E07" and
        // "Pilot" give "S03 E07: Pilot" while a bare subtitle stays "Pilot".
        tempTitle +=
            ("".equals(program.getProgramSubtitle()))
                ? ""
                : (!"".equals(tempTitle) ? ": " : "") + program.getProgramSubtitle();
        programSubTitleView.setText(tempTitle);
      }

      // hide the description section if there is no description
      if (programSubTitleView.getText().length() == 0) {
        programSubTitleView.setVisibility(View.GONE);
      } else {
        programSubTitleView.setVisibility(View.VISIBLE);
      }

      // setup the colors for the program view and all the drawables required
      int categoryDrawableBase = 0;
      int categoryDrawable = 0;
      int categoryColor =
          ContextCompat.getColor(context, R.color.textColorPrimary);

      // Lowercasing with Locale.US keeps the match independent of the device locale's case rules.
      switch (program.getProgramCategory().toLowerCase(Locale.US)) {
        case "family":
          categoryDrawableBase = R.drawable.border_background_family;
          categoryDrawable = R.drawable.border_family;
          categoryColor = ContextCompat.getColor(context, R.color.categoryFamily);
          break;
        case "movies":
          categoryDrawableBase = R.drawable.border_background_movies;
          categoryDrawable = R.drawable.border_movies;
          categoryColor = ContextCompat.getColor(context, R.color.categoryMovies);
          break;
        case "sports":
          categoryDrawableBase = R.drawable.border_background_sports;
          categoryDrawable = R.drawable.border_sports;
          categoryColor = ContextCompat.getColor(context, R.color.categorySports);
          break;
        case "news":
          categoryDrawableBase = R.drawable.border_background_news;
          categoryDrawable = R.drawable.border_news;
          categoryColor = ContextCompat.getColor(context, R.color.categoryNews);
          break;
        default:
          categoryDrawableBase = R.drawable.border_background_others;
          categoryDrawable = R.drawable.border_others;
          categoryColor =
              ContextCompat.getColor(context, R.color.textColorPrimary);
          break;
      }

      // Check if the program is in the future, the past or airing now
      if (program.getStartTime() > currentTime) {
        // Upcoming programs get the plain border with no fill.
        detailsSection.setBackgroundResource(categoryDrawable);
      } else if (program.getEndTime() < currentTime) {
        LayerDrawable layerDrawable =
            (LayerDrawable)
                ResourcesCompat.getDrawable(
                    context.getResources(),
                    categoryDrawableBase,
                    null);
        if (layerDrawable != null) {
          // A finished program's first layer spans the full width because none of its insets is
          // set.
          layerDrawable.setLayerInset(0, 0, 0, 0, 0);
          detailsSection.setBackground(layerDrawable);
        }
      } else if (listWidth > 0) {
        // Share of the program still to air; start 1000, end 2800 and now 1450 give 1350 / 1800 =
        // 0.75.
        double factor = (program.getEndTime() * 1.0 - currentTime * 1.0) /
            (program.getEndTime() * 1.0 - program.getStartTime() * 1.0);

        int offset = (int) (listWidth * factor);
        LayerDrawable layerDrawable =
            (LayerDrawable)
                ResourcesCompat.getDrawable(
                    context.getResources(),
                    categoryDrawableBase,
                    null);
        if (layerDrawable != null) {
          // Insetting layer 0 from the right by the remaining share leaves it covering only the
          // aired part: with listWidth 400 and factor 0.75 the offset is 300, so the fill spans
          // the left 100 px.
          layerDrawable.setLayerInset(0, 0, 0, offset, 0);
          detailsSection.setBackground(layerDrawable);
        }
      } else {
        // Copied into a local that is never reassigned so the anonymous Runnable below may capture
        // it.
        int drawableBase = categoryDrawableBase;
        // The width is unknown before layout, so the measurement is deferred until the view has
        // been laid out.
        detailsSection.post(
            new Runnable() {
              @Override
              public void run() {
                // Stored in the adapter so later airing programs take the synchronous branch above
                // instead of posting again.
                listWidth =
                    detailsSection.getMeasuredWidth();

                double factor = (program.getEndTime() * 1.0 - currentTime * 1.0) /
                    (program.getEndTime() * 1.0 - program.getStartTime() * 1.0);

                int offset = (int) (listWidth * factor);
                LayerDrawable layerDrawable =
                    (LayerDrawable)
                        ResourcesCompat.getDrawable(
                            context.getResources(), drawableBase, null);
                if (layerDrawable != null) {
                  layerDrawable.setLayerInset(0, 0, 0, offset, 0);
                  detailsSection.setBackground(layerDrawable);
                }
              }
            });
      }

      // Set the time depending on the preferences
      if (is12Hour) {
        // The clock digits and AM/PM go into separate views so each can carry its own spans.
        String prefixTime = program.getFormattedStartClock();
        String postFixTime = program.getAmPm();

        if (onPos == 0 || highlightProgram) {
          SpannableStringBuilder builder = new SpannableStringBuilder(prefixTime);
          SpannableStringBuilder postFixBuilder = new SpannableStringBuilder(postFixTime);

          // Bold the text on the current program
          if (onPos == 0) {
            builder.setSpan(
                new StyleSpan(android.graphics.Typeface.BOLD),
                0,
                prefixTime.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
          }

          // If it is a program that we highlight
          if (highlightProgram) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(categoryColor);
            builder.setSpan(
                colorSpan, 0, prefixTime.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            postFixBuilder.setSpan(
                colorSpan, 0, postFixTime.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
          }

          // Green marks a started program only when no category highlight is active; since
          // highlightProgram requires hasHighlight, the green and category colors never both
          // apply.
          if (!hasHighlight
              && program.getStartTime() <= currentTime) {
            int pColor = context.getResources().getColor(R.color.colorGreen);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(pColor);
            builder.setSpan(
                colorSpan, 0, prefixTime.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            postFixBuilder.setSpan(
                colorSpan, 0, postFixTime.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
          }

          programTimeView.setText(builder, TextView.BufferType.SPANNABLE);
          programTimePostfixView.setText(postFixBuilder, TextView.BufferType.SPANNABLE);
        } else {
          programTimeView.setText(prefixTime);
          programTimePostfixView.setText(postFixTime);
        }
      } else {
        String time = "";
        // Short or full 24-hour text, matching the layout variant picked when the row was
        // inflated.
        if (isShortTime) {
          time = program.getStartTimeLowerCase();
        } else {
          time = program.getFormattedStartTime24();
        }

        if (onPos == 0 || highlightProgram) {
          SpannableStringBuilder builder = new SpannableStringBuilder(time);

          // Bold the text on the current program
          if (onPos == 0) {
            builder.setSpan(
                new StyleSpan(android.graphics.Typeface.BOLD),
                0,
                time.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
          }

          // If it is a program that we highlight
          if (highlightProgram) {
            builder.setSpan(
                new ForegroundColorSpan(categoryColor),
                0,
                time.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
          }

          if (!hasHighlight
              && program.getStartTime() <= currentTime) {
            int pColor = context.getResources().getColor(R.color.colorGreen);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(pColor);
            builder.setSpan(
                colorSpan, 0, time.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
          }

          programTimeView.setText(builder, TextView.BufferType.SPANNABLE);
        } else {
          programTimeView.setText(time);
        }
      }

      // Layouts are re-added on every bind because programList was emptied at the start of
      // getView.
      holder.programList.addView(programLayout);
      ++onPos;
    }

    return convertView;
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }
}
