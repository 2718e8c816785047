/*
 * Feeds a RecyclerView a flat list of programs grouped by station, with a header row inserted
 * before each run of consecutive programs sharing a station id, and with ad rows. setPrograms
 * copies the input and calls insertHeaders, which places synthetic entries whose program id is
 * "header" at the positions that computeHeaderPositions finds. getItemViewType maps each entry's
 * program id to view type 2 (header), 1 ("ads_small") or 0 (program), and onCreateViewHolder and
 * onBindViewHolder dispatch on that type. isHeaderPosition, getHeaderId and bindHeader read the
 * same list so a sticky header decoration can draw the header for any position. A single AdView,
 * built and loaded in the constructor, is shared by every ad row.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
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
import com.dalvelor.models.ProgramFull;
import com.dalvelor.tvlistings.R;

import app.recycler.ui.RoundedBadgeSpan;
import app.recycler.ui.StickyHeaderDecoration.HeaderAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProgramAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements HeaderAdapter {
    /**
     * Start positions of each station group, measured in the list before any header was inserted;
     * insertHeaders overwrites it on every setPrograms call.
     */
    private int[] headerPositions;
    private final OnProgramClickListener clickListener;

    /**
     * Holds program, ad and inserted header entries together, so every position handed out by this
     * adapter, including the one passed to the click listener, counts the header rows.
     */
    private List<ProgramFull> programs;
    private Context context;

    /**
     * The list starts empty and is filled through setPrograms, so the header entries are added to
     * this adapter's own list rather than to the list passed in.
     */
    public ProgramAdapter(Context context, List<ProgramFull> programs, OnProgramClickListener listener) {
        this.clickListener = listener;
        this.context = context;
        this.programs = new ArrayList<>();
        setPrograms(programs);
        // Posters go into the disk cache as decoded resources, show the vector placeholder while
        // loading, and are neither transformed nor animated by these options; the cross-fade comes
        // from the transition built below.
        posterOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(R.drawable.v_tvguide_poster)
                .dontAnimate()
                .dontTransform();
        // Cross-fade is enabled so the placeholder fades out while the poster fades in, instead of
        // the poster being drawn over a still-visible placeholder.
        DrawableCrossFadeFactory.Builder builder = new DrawableCrossFadeFactory.Builder();
        builder.setCrossFadeEnabled(true);
        posterTransition = builder.build();

        //ads
        adView = new AdView(context);
        // The banner is created and its ad request issued once here, so every ad row shows this
        // same loaded view rather than starting a new request per row.
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequest;
        // The flag defaults to true, so when it has never been stored the user is treated as
        // inside the EEA or of unknown location and the consent check below applies.
        if (context.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE).getBoolean("UTILS_IS_LOCATION_IN_EEA_OR_UNKNOWN", true)) {
            // personalized ads only with the user's consent
            if (ConsentInformation.getInstance(context).getConsentStatus() == ConsentStatus.PERSONALIZED){
                // Only an explicit PERSONALIZED consent status gets the plain request; any other
                // status, including unknown, falls through to the non-personalized request.
                adRequest = new AdRequest.Builder().build();
            }
            else {
                // Request non-personalized ads.
                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            }
        }
        else {
            // Outside the EEA no consent status is checked and a plain request is built.
            adRequest = new AdRequest.Builder().build();
        }
        adView.loadAd(adRequest);
    }



    /**
     * Example: stations A,A,B,C,C give header positions 0,2,3. Header 0 goes in at 0, header 2 at
     * 2+1=3, header 3 at 3+2=5, producing H,A,A,H,B,H,C,C.
     */
    private void insertHeaders() {
        int[] headers = computeHeaderPositions();
        headerPositions = headers;

        // Each insertion shifts every later entry one place right, so offset counts the headers
        // already added and turns the precomputed positions into current ones.
        int offset = 0;
        for (int h : headers) {
            int position = h + offset;
            if (position < programs.size()) {
                // The header is a copy of the group's first program, so it keeps that program's
                // station fields for bindTitle; its old program id is moved into the title, and
                // its id becomes "header" so getItemViewType returns 2 for it.
                ProgramFull p = new ProgramFull(programs.get(position));
                p.setProgramTitle(p.getProgramId());
                p.setProgramId("header");
                programs.add(position, p);
                offset++;
            }
        }

    }

    /**
     * A station starts a group whenever its id differs from the previous entry's, ignoring case,
     * so a station that reappears after another station gets a second header. An empty list yields
     * an empty array.
     */
    private int[] computeHeaderPositions() {
        ArrayList<Integer> headers = new ArrayList<>();
        String station = "";
        if (programs.size() > 0) {
            station = programs.get(0).getStationId();
            headers.add(0);
            for (int i = 1; i < programs.size(); i++) {
                // Comparison is only with the immediately preceding entry, which is why the input
                // must already be ordered by station for one header per station.
                if (!station.equalsIgnoreCase(programs.get(i).getStationId())) {
                    station = programs.get(i).getStationId();
                    headers.add(i);
                }
            }
        }

        //copy the values to the array
        int[] positions = new int[headers.size()];
        for (int i = 0; i < headers.size(); i++) {
            positions[i] = headers.get(i);
        }
        return positions;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder){
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.bind(programs.get(position), position);
        } else if (holder instanceof AdsViewHolder){
            AdsViewHolder adsViewHolder = (AdsViewHolder) holder;
            adsViewHolder.bind();
        } else {
            ProgramViewHolder programViewHolder = (ProgramViewHolder) holder;
            programViewHolder.bind(programs.get(position), position, clickListener);
        }
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // View types come from getItemViewType: 2 inflates the header layout, 1 the ad holder, and
        // every other value the program row layout.
        if (viewType == 2){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_standard_header_item,parent,false);
            return new HeaderViewHolder(view);
        } else if (viewType == 1){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_ads_holder,parent,false);
            return new AdsViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_search_item,parent,false);
            return new ProgramViewHolder(view);
        }
    }


    /**
     * Holds one program row: title, start time split into clock and AM/PM parts, a tag line, a
     * description line and a poster.
     */
    public class ProgramViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView callSign;
        public TextView subTitle;
        public TextView airingTimePrefix;
        public TextView airingTimePostfix;
        public ImageView posterImage;

        ProgramViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.title);
            subTitle = view.findViewById(R.id.sub_title);
            airingTimePrefix = view.findViewById(R.id.airing_time_prefix);
            airingTimePostfix = view.findViewById(R.id.airing_time_postfix);
            callSign = view.findViewById(R.id.call_sign);
            posterImage = view.findViewById(R.id.poster_image);
        }

        void bind(final ProgramFull program, final int position, final OnProgramClickListener listener) {
            // The listener is set on every bind because holders are recycled, and it captures this
            // bind's program and adapter position.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onProgramClick(program, position);
                }
            });
            title.setText(program.getProgramTitle());
            airingTimePrefix.setText(program.getFormattedStartClock());
            airingTimePostfix.setText(program.getAmPm());

            // programTag is plain text, badgeTag is text drawn inside a rounded badge after it,
            // and programDesc fills the subtitle line; an empty value hides its view.
            String programTag = "";
            String badgeTag = "";
            String programDesc="";
            // check show type
            int backgroundColorId;
            // Only a show type of "movie", ignoring case, takes the movie layout of the tag line;
            // every other type, including an empty one, is formatted as a series.
            if ("movie".equalsIgnoreCase(program.getStype())){
                backgroundColorId = R.color.tagRatingBackground;
                //setup program deco
                if (program.getSduration() > 0){
                    programTag = program.getSduration() + " min ";
                }
                //add to spannable builder
                if (!"none".equalsIgnoreCase(program.getProgramRating()) && !"".equals(program.getProgramRating())){
                    // The rating is padded by a space on each side so the rounded badge has room
                    // around the text; "none" and empty ratings get no badge.
                    badgeTag =" " + program.getProgramRating() + " ";
                }

                //setup description
                if (!"".equals(program.getGenres())){
                    // Genres win over the network; the network is used only when genres are empty,
                    // with a trailing space.
                    programDesc = program.getGenres();
                } else {
                    if (!"".equals(program.getNetwork())){
                        programDesc = program.getNetwork() + " ";
                    }
                }
            } else {
                backgroundColorId = R.color.tagNewBackground;
                //setup program deco
                if (!"".equals(program.getNetwork())){
                    programTag = program.getNetwork();
                }
                // With network "ABC" and a 30 minute duration the tag becomes "ABC / 30 min ";
                // without a network it is just "30 min ".
                if (program.getSduration() > 0){
                    if (!"".equals(programTag)){
                        programTag += " / ";
                    }
                    programTag += program.getSduration() + " min ";
                }
                //add to spannable builder
                if (!"".equals(program.getProgramAiringType())){
                    badgeTag =" " + program.getProgramAiringType() + " ";
                }

                //setup description
                if (program.getSeason() > 0){
                    // Season 3, episode 7 with subtitle "Pilot" gives "S03 E07: Pilot"; season 3
                    // with no episode gives "Season 3: Pilot"; no season gives just "Pilot", since
                    // the colon is added only after a non-empty prefix.
                    if (program.getEpisode() > 0){
                        programDesc = "S" + String.format(Locale.US, "%02d", program.getSeason()) + " E" + String.format(Locale.US, "%02d", program.getEpisode());
                    }
                    else{
                        programDesc = "Season " + program.getSeason();
                    }
                }
                //append the episode subtitle if there is one
                programDesc += !"".equals(program.getProgramSubtitle()) ? (!"".equals(programDesc) ? ": " : "") + program.getProgramSubtitle() : "";
            }
            //add the tag with rounded badge style
            if (!"".equals(badgeTag)){
                // A 120 minute movie rated "PG" builds "120 min " plus " PG ", so the badge span
                // runs over the last 4 characters, in the colour picked above for the show type.
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(programTag);
                stringBuilder.append(badgeTag);

                int backgroundColor = ContextCompat.getColor(ProgramAdapter.this.context,backgroundColorId);
                int color = ContextCompat.getColor(ProgramAdapter.this.context,R.color.tagTextColor);
                RoundedBadgeSpan badgeSpan = new RoundedBadgeSpan(backgroundColor, color);
                // The badge covers only the padded badge tag at the end of the text, not the plain
                // tag before it.
                stringBuilder.setSpan(badgeSpan,stringBuilder.length() - badgeTag.length(),stringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                callSign.setText(stringBuilder, TextView.BufferType.SPANNABLE);
                callSign.setVisibility(View.VISIBLE);
            } else {
                // Without a badge the tag is plain text and the row is hidden entirely when both
                // tag and badge are empty.
                callSign.setText(programTag);
                if (!"".equals(programTag)){
                    callSign.setVisibility(View.VISIBLE);
                } else {
                    callSign.setVisibility(View.GONE);
                }
            }


            subTitle.setText(programDesc);
            if (!"".equals(programDesc)){
                subTitle.setVisibility(View.VISIBLE);
            } else {
                subTitle.setVisibility(View.GONE);
            }





            //set movie poster
            if (showPosters && !"".equals(program.getShowImageDir()) && !"".equals(program.getShowImageName())) {
                // The poster URL needs both an image directory and a file name; if either is
                // empty, or posters are switched off, the default poster is shown instead.
                String showThumbUrl = "http://media.example/thumb_showphotos/" + program.getShowImageDir() + "/thumb150x200_" + program.getShowImageName();
                //set the show image
                if (!"".equals(showThumbUrl)) {
                    Glide.with(ProgramAdapter.this.context)
                            .load(showThumbUrl)
                            .apply(posterOptions)
                            .transition(DrawableTransitionOptions.withCrossFade(posterTransition))
                            .into(posterImage);
                }
            } else {
                //set default movie poster
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.v_tvguide_poster);
                // Clearing cancels any Glide load still pending for this recycled ImageView, so a
                // poster from an earlier binding cannot land on top of the default drawable.
                Glide.with(ProgramAdapter.this.context).clear(posterImage);
                posterImage.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Wraps the container that receives the shared AdView when an ad row is bound.
     */
    public class AdsViewHolder extends RecyclerView.ViewHolder {
        LinearLayout adsContainer;
        AdsViewHolder(View view) {
            super(view);
            adsContainer = view.findViewById(R.id.ads_container) ;
        }

        void bind() {
            // The container is cleared first so it only ever holds this one shared AdView, which
            // leaves any other ad row first.
            adsContainer.removeAllViews();
            // A view can have only one parent, so the AdView is detached from whatever row last
            // held it before being added here.
            if (adView.getParent() != null) ((ViewGroup) adView.getParent()).removeView(adView);
            adsContainer.addView(adView);
        }
    }

    /**
     * Takes effect for rows bound after the call; rows already on screen keep their current poster
     * until rebound.
     */
    public void setShowPosters(boolean showPosters) {
        this.showPosters = showPosters;
    }

    // Holder for the station header rows
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        HeaderViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
        }

        void bind(final ProgramFull program, int position) {
            bindTitle(title, program, position);
        }
    }

    /**
     * Shared by header rows and by the sticky header drawn through bindHeader, so both show the
     * same text for a group.
     */
    public void bindTitle(TextView title, ProgramFull program, int position) {
        String headerTitle;
        String callSign = "";
        // A header copied from an "ads_small" entry carries that id as its title, so the header
        // shows the station id instead of a call sign.
        if ("ads_small".equalsIgnoreCase(program.getProgramTitle())){
            headerTitle = program.getStationId();
        } else {
            if (program.getStationNumber() > 0) {
                // The station number is fractional: whole numbers print with at least two digits
                // and no decimals (7.0 gives "07"), others print as is (7.1 gives "7.1"); zero or
                // negative numbers are left out.
                if (program.getStationNumber() % 1 == 0) {
                    callSign = String.format(Locale.US, "%02.0f", program.getStationNumber());
                } else {
                    callSign = String.valueOf(program.getStationNumber());
                }
            }
            // With call sign "KABC" and number 7.0 the header reads "KABC (07)"; with no number it
            // reads just "KABC".
            callSign = "".equals(callSign) ? "" : " (" + callSign + ")";
            callSign = program.getOnScreenCallSign() + callSign;
            headerTitle = callSign;
        }

        title.setText(headerTitle);
    }

    private boolean showPosters = true;
    RequestOptions posterOptions = null;
    DrawableCrossFadeFactory posterTransition = null;
    private AdView adView;

    /**
     * Any previous contents, including old header entries, are dropped before the new programs are
     * copied and their headers inserted.
     */
    public void setPrograms(List<ProgramFull> programs) {
        this.programs.clear();
        this.programs.addAll(programs);
        insertHeaders();
    }

    @Override
    public boolean isHeaderPosition(int position) {
        // NO_POSITION is checked first because getItemViewType would otherwise index the list with
        // -1.
        return position != RecyclerView.NO_POSITION && getItemViewType(position) == 2;
    }

    @Override
    public void bindHeader(View view, int position) {
        // The position is expected to be a header position, as returned by getHeaderId, so the
        // entry read here is a header copy.
        ProgramFull program = programs.get(position);
        bindTitle(view.findViewById(R.id.title) ,program, position);
    }

    @Override
    public int getHeaderLayoutRes(int position) {
       return R.layout.listview_standard_header_item;
    }

    // walks back to the closest header, falling back to 0
    @Override
    public int getHeaderId(int position) {
        // Example: with headers at 0 and 4, position 3 walks back to 0 and position 6 to 4. If no
        // header lies at or before the position the walk drops below zero and returns 0.
        while (!isHeaderPosition(position)) {
            if (--position < 0) {
                position = 0;
                break;
            }
        }
        return position;
    }

    @Override
    public int getItemCount() {
        // The count includes the inserted header entries and any ad entries, not only programs.
        return programs.size();
    }

    /**
     * Receives the program of a tapped row and its adapter position, which counts header and ad
     * rows.
     */
    public interface OnProgramClickListener {
        void onProgramClick(ProgramFull p, int position);
    }

    @Override
    public int getItemViewType(int position) {
        // Ad and header entries are recognised only by their program id, ignoring case; every
        // other id is a program row.
        ProgramFull program = programs.get(position);
        if (program.getProgramId().equalsIgnoreCase("ads_small")) {
            return 1;
        } else if (program.getProgramId().equalsIgnoreCase("header")) {
            return 2;
        }
        return 0;
    }
}
