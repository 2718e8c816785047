/*
 * Feeds a RecyclerView with program rows grouped under day headers. setPrograms copies the given
 * programs into the adapter's own list and inserts a header row before each run of equal day
 * labels; the header is a copy of a program, with id "header". getItemViewType reads each row's
 * program id to choose a header, ad or program row, and onCreateViewHolder and onBindViewHolder
 * follow that choice. The sticky header decoration uses isHeaderPosition, getHeaderId and
 * bindHeader to find and draw the header above any position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.ui.StickyHeaderDecoration;

import com.dalvelor.models.ProgramFull;
import com.dalvelor.tvlistings.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProgramListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderDecoration.HeaderAdapter {

    com.bumptech.glide.request.RequestOptions requestOptions = null;
    com.bumptech.glide.request.transition.DrawableCrossFadeFactory transitionOptions = null;
    /**
     * When false, every row shows the placeholder poster instead of loading one.
     */
    private boolean posterEnabled = true;
    private Context context;

    private final ProgramClickListener clickListener;
    /**
     * The adapter's own list, holding the caller's entries plus inserted header rows; positions
     * index into it directly.
     */
    private List<ProgramFull> programs;

    public interface ProgramClickListener {
        void onItemClick(final ProgramFull program, final int pos);
    }

    public class ProgramViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView subtitleView;
        public TextView airingTimePrefix;
        public TextView airingTimePostfix;
        public TextView callSignView;
        public ImageView posterImage;

        ProgramViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.title);
            subtitleView = view.findViewById(R.id.sub_title);
            airingTimePrefix = view.findViewById(R.id.airing_time_prefix);
            airingTimePostfix = view.findViewById(R.id.airing_time_postfix);
            callSignView = view.findViewById(R.id.call_sign);
            posterImage = view.findViewById(R.id.poster_image);
        }

        /**
         * The click listener captures the program and position at bind time, and each rebind
         * replaces the listener.
         */
        void bind(final ProgramFull program, final int position, final ProgramClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(program, position);
                }
            });

            titleView.setText(program.getProgramTitle());
            String showDescription = "";
            // Same description rules as the guide rows: season 3, episode 7 and subtitle "Pilot"
            // give "S03 E07: Pilot".
            if (program.getSeason() > 0) {
                if (program.getEpisode() > 0) {
                    showDescription = "S" + String.format(Locale.US, "%02d", program.getSeason()) + " E" + String.format(Locale.US, "%02d", program.getEpisode());
                } else {
                    showDescription = "Season " + program.getSeason();
                }
            }
            showDescription += (("".equals(program.getProgramSubtitle())) ? "" : ((("".equals(showDescription)) ? "" : ": ") + program.getProgramSubtitle()));
            subtitleView.setText(showDescription);

            if (!"".equals(showDescription)) {
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                subtitleView.setVisibility(View.GONE);
            }

            airingTimePrefix.setText(program.getFormattedStartClock());
            airingTimePostfix.setText(program.getAmPm());

            String callSignText = "";
            if (program.getStationNumber() > 0) {
                // Whole numbers are padded to two digits, so 7 gives "07"; 7.5 stays "7.5".
                callSignText = (program.getStationNumber() % 1 == 0) ? String.format(Locale.US, "%02.0f", program.getStationNumber()) : String.valueOf(program.getStationNumber());
            }

            // Example: call sign "WXYZ" and number 7 give "WXYZ (07)"; with no number, the text is
            // just the call sign.
            callSignText = (("".equals(callSignText)) ? "" : " (" + callSignText + ")");
            callSignText = program.getOnScreenCallSign() + callSignText;
            callSignView.setText(callSignText);

            // Hidden only when both the call sign and the number are empty.
            if (!"".equals(callSignText)) {
                callSignView.setVisibility(View.VISIBLE);
            } else {
                callSignView.setVisibility(View.GONE);
            }

            // Both image parts must be non-empty. Otherwise, or when posters are off, the
            // placeholder is shown.
            if (posterEnabled && !"".equals(program.getShowImageDir()) && !"".equals(program.getShowImageName())) {
                String posterUrl = "http://media.example/thumb_showphotos/" + program.getShowImageDir() + "/thumb150x200_" + program.getShowImageName();

                if (!"".equals(posterUrl)) {
                    com.bumptech.glide.Glide.with(context)
                            .load(posterUrl)
                            .apply(requestOptions)
                            .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(transitionOptions))
                            .into(posterImage);
                }
            } else {
                // Clearing first keeps any load still pending for this recycled holder from
                // overwriting the placeholder.
                com.bumptech.glide.Glide.with(context).clear(posterImage);
                posterImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.v_tvguide_poster));
            }
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        HeaderViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.title);
        }

        void bind(final ProgramFull program, final int position) {
            bindTitle(titleView, program, position);
        }
    }

    public class AdsViewHolder extends RecyclerView.ViewHolder {
        LinearLayout adsContainer;

        AdsViewHolder(View view) {
            super(view);

            adsContainer = view.findViewById(R.id.ads_container);
        }

        /**
         * Empties the container, so a recycled ad row shows nothing from its earlier use.
         */
        void bind() {
            adsContainer.removeAllViews();
        }
    }

    /**
     * Indices where groups start, measured in the list before headers were inserted.
     */
    private int[] headerPositions;

    public ProgramListAdapter(Context context, List<ProgramFull> programs, final ProgramClickListener clickListener) {
        this.clickListener = clickListener;
        this.context = context;

        // Created before setPrograms, which clears and refills it.
        this.programs = new ArrayList<>();
        setPrograms(programs);

        // Poster loads cache the decoded result on disk and apply no transformation.
        requestOptions = new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE).dontAnimate().dontTransform();

        com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder factory = new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder();
        factory.setCrossFadeEnabled(true);
        transitionOptions = factory.build();
    }

    // Insert a header row before each group of programs sharing the same group title
    private void insertHeaders() {
        int[] positions = findHeaderPositions();
        headerPositions = positions;
        int counter = 0;

        // The positions come from the list before insertion, so each is shifted by the number of
        // headers already added. Example: day labels [Mon, Mon, Tue] give [0, 2]; the Mon header
        // goes in at 0 and the Tue header at 2 + 1 = 3.
        for (int position : positions) {
            position = position + counter;
            if (position < programs.size()) {
                // The header copies the first program of its group and keeps its day label for
                // bindTitle. Its title becomes that program's id, and its id becomes "header".
                ProgramFull header = new ProgramFull(programs.get(position));
                header.setProgramTitle(header.getProgramId());
                header.setProgramId("header");
                programs.add(position, header);
                counter++;
            }
        }
    }

    private int[] findHeaderPositions() {
        ArrayList<Integer> headers = new ArrayList<>();
        String head = "";

        // An empty list gives an empty array; otherwise row 0 always starts a group.
        if (programs.size() > 0) {
            head = programs.get(0).getDayLabel();
            headers.add(0);

            for (int i = 1; i < programs.size(); i++) {
                // Labels are compared case-insensitively, so "Mon" and "MON" stay in one group.
                if (!head.equalsIgnoreCase(programs.get(i).getDayLabel())) {
                    head = programs.get(i).getDayLabel();
                    headers.add(i);
                }
            }
        }

        int[] headerArray = new int[headers.size()];

        for (int i = 0; i < headers.size(); i++) {
            headerArray[i] = headers.get(i);
        }

        return headerArray;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The holder class, fixed by viewType in onCreateViewHolder, decides how a row binds.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind(programs.get(position), position);
        } else if (holder instanceof AdsViewHolder) {
            ((AdsViewHolder) holder).bind();
        } else {
            ((ProgramViewHolder) holder).bind(programs.get(position), position, clickListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;

        // View types match getItemViewType: 2 is a header, 1 an ad, and anything else a program
        // row.
        if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_standard_header_item, parent, false);
            holder = new HeaderViewHolder(view);
        } else if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_ads_holder, parent, false);
            holder = new AdsViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_search_item, parent, false);
            holder = new ProgramViewHolder(view);
        }

        return holder;
    }

    public void setPosterEnabled(boolean enabled) {
        this.posterEnabled = enabled;
    }

    public void bindTitle(TextView titleView, final ProgramFull program, int position) {
        // A title of "ads_small" shows the station id; for a header, that title is the id of the
        // program it was copied from. Any other title shows the day label.
        titleView.setText(("ads_small".equalsIgnoreCase(program.getProgramTitle())) ? program.getStationId() : program.getDayLabel());
    }

    public void setPrograms(List<ProgramFull> programs) {
        // The caller's list is not kept; only its elements are added here, and headers are then
        // inserted into this list.
        this.programs.clear();
        this.programs.addAll(programs);
        this.insertHeaders();
    }

    @Override
    public boolean isHeaderPosition(int position) {
        // NO_POSITION is checked first, because getItemViewType would otherwise index the
        // list with -1.
        return position != RecyclerView.NO_POSITION && getItemViewType(position) == 2;
    }

    @Override
    public void bindHeader(View headerView, int position) {
        final ProgramFull currentHeader = programs.get(position);
        TextView titleView = headerView.findViewById(R.id.title);

        bindTitle(titleView, currentHeader, position);
    }

    @Override
    public int getHeaderLayoutRes(int position) {
        return R.layout.listview_standard_header_item;
    }

    @Override
    public int getHeaderId(int position) {
        // Walks back to the nearest header at or above position and returns its index. Example:
        // for rows [header, program, program, header, program], position 4 gives 3. Going below 0
        // without finding a header returns 0.
        while(!isHeaderPosition(position)) {
            position--;

            if (position < 0) {
                return 0;
            }
        }

        return position;
    }

    @Override
    public int getItemCount() {
        // The count includes header and ad rows as well as programs.
        return programs.size();
    }

    @Override
    public int getItemViewType(int position) {
        final ProgramFull program = programs.get(position);

        // Ids are compared case-insensitively.
        if (program.getProgramId().equalsIgnoreCase("ads_small")) {
            return 1;
        } else if (program.getProgramId().equalsIgnoreCase("header")) {
            return 2;
        } else {
            return 0;
        }
    }
}
