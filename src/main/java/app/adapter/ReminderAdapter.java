/*
 * Shows a RecyclerView list of show reminders grouped by station, with a header row inserted
 * before each run of reminders that share a station id. setReminders copies the given list, and
 * insertHeaders adds header reminders whose tvObjectId is "header". getItemViewType reads that
 * marker to choose a header or a show row. The sticky header decoration works on the same list
 * through isHeaderPosition, getHeaderId and bindHeader. Swiping a show row removes it, pushes it
 * on an undo stack and asks HolderCallbacks to show an undo snackbar, and undoRemove pops that
 * stack back into the list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.recycler.ui.HolderCallbacks;
import app.recycler.ui.StickyHeaderDecoration;
import app.recycler.ui.SwipeActions;
import app.recycler.ui.Swipeable;

import com.dalvelor.models.ShowReminder;
import com.dalvelor.tvlistings.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class ReminderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderDecoration.HeaderAdapter, SwipeActions {
    private Context context;
    private List<ShowReminder> reminders;
    /**
     * Built once in the constructor and reused for every poster load: it caches the decoded
     * resource on disk, shows the poster placeholder while loading, and skips Glide's default
     * animation and transformation.
     */
    com.bumptech.glide.request.RequestOptions posterOptions = null;
    com.bumptech.glide.request.transition.DrawableCrossFadeFactory posterTransition = null;
    /**
     * Header indices in the list as it was before headers were added, as last computed by
     * insertHeaders; swipes and undo do not update it.
     */
    private int[] headerPositions;
    /**
     * Last in, first out, so undoRemove restores the most recently swiped reminder; setReminders
     * empties it.
     */
    private Stack<ShowReminder> removedReminders = new Stack<>();
    private final ItemClickListener clickListener;
    private final HolderCallbacks callback;

    // allows clicks events to be caught
    public interface ItemClickListener {
        public void onItemClick(ShowReminder reminder, int position);
    }

    /**
     * The adapter creates its own list before calling setReminders, so the caller's list is copied
     * and never receives the header rows.
     */
    public ReminderAdapter(Context context,  List<ShowReminder> items, ItemClickListener itemClickListener, HolderCallbacks callback) {
        this.callback = callback;
        this.clickListener = itemClickListener;
        this.context = context;
        this.reminders = new ArrayList<ShowReminder>();
        this.setReminders(items);

        this.posterOptions = new com.bumptech.glide.request.RequestOptions()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                .placeholder(R.drawable.v_tvguide_poster)
                .dontAnimate()
                .dontTransform();

        // One cross-fade factory is shared by all poster loads; with cross-fade enabled, the
        // placeholder fades out as the poster fades in.
        com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder factory = new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder();
        factory.setCrossFadeEnabled(true);
        this.posterTransition = factory.build();
    }

    /**
     * Each insertion shifts later items down by one, so offset adds the headers already inserted
     * to the original index. Example: stations A, A, B give header positions 0 and 2. The first
     * header goes in at 0 and the second at 2 + 1 = 3, leaving header A, A, A, header B, B.
     */
    private void insertHeaders() {
        headerPositions =  findHeaderPositions();
        int offset = 0;
        for(int header: headerPositions){
            int pos = header + offset;
            if(pos < reminders.size()) {
                // The header copies the group's first reminder, moves its tvObjectId into the
                // title and sets tvObjectId to "header", which getItemViewType uses to tell headers apart.
                ShowReminder headerReminder = new ShowReminder(reminders.get(pos));
                headerReminder.setShowTitle(headerReminder.getTvObjectId());
                headerReminder.setTvObjectId("header");
                reminders.add(pos, headerReminder);
                offset++;
            }
        }
    }

    /**
     * Marks index 0 and every index whose station id differs, ignoring case, from the row before
     * it. The list must already be grouped by station: A, B, A gives three headers. An empty list
     * returns an empty array, so no header is inserted.
     */
    private int[] findHeaderPositions(){
        List<Integer> headers = new ArrayList<>();
        if(reminders.size() > 0) {
            String curStation = reminders.get(0).getStationId();
            headers.add(0);
            for (int i = 1; i < reminders.size(); i++) {
                if (!curStation.equalsIgnoreCase(reminders.get(i).getStationId())) {
                    curStation = reminders.get(i).getStationId();
                    headers.add(i);
                }
            }
        }

        int[] headerPos = new int[headers.size()];
        for(int x=0;x<headers.size();x++){
            headerPos[x] = headers.get(x);
        }

        return headerPos;
    }

    /**
     * Row for a single reminder; through Swipeable it exposes the foreground layout and recolours
     * it while a swipe is active.
     */
    public class ShowViewHolder extends RecyclerView.ViewHolder implements Swipeable {

        public TextView title;
        public TextView subTitle;
        public TextView callSign;
        public ImageView posterImage;
        public CheckBox alarm;

        private RelativeLayout foreground;

        ShowViewHolder(View view) {
            super(view);
            foreground = itemView.findViewById(R.id.view_foreground);
            title = view.findViewById(R.id.title);
            subTitle = view.findViewById(R.id.sub_title);
            callSign = view.findViewById(R.id.call_sign);
            posterImage = view.findViewById(R.id.poster_image);
            alarm = view.findViewById(R.id.alarm);
        }

        /**
         * The click reports getAdapterPosition at the moment of the tap, not the bound position,
         * so it stays correct after rows above it are removed or restored.
         */
        void bind(final ShowReminder show, final int position, final ItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(show, getAdapterPosition());
                }
            });


            title.setText(show.getShowTitle());
            subTitle.setText(show.getShowDes());
            // An empty description hides the subtitle so the row collapses; a null description is
            // not equal to "" and leaves it visible.
            if(!"".equals(show.getShowDes())) {
                subTitle.setVisibility(View.VISIBLE);
            }else{
                subTitle.setVisibility(View.GONE);
            }

            // The call sign view is reused to show the next airing, with a fixed fallback text
            // when that description is empty.
            String nextAiringDes =  show.getNextAiringDescription();
            if("".equals(nextAiringDes)){
                nextAiringDes = "No upcoming airing";
            }


            callSign.setText(nextAiringDes);
            callSign.setVisibility(View.VISIBLE);

            // A poster loads only when both the image directory and the file name are non-empty.
            // Otherwise any pending Glide request on this recycled view is cleared before the
            // placeholder is set, so an older load cannot replace it later.
            if(!"".equals(show.getShowImgDir()) && !"".equals(show.getShowImgName())) {
                String imageUrl = "http://media.example/thumb_showphotos/" + show.getShowImgDir() + "/thumb150x200_" + show.getShowImgName();
                com.bumptech.glide.Glide
                        .with(context)
                        .load(imageUrl)
                        .apply(posterOptions)
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(posterTransition))
                        .into(posterImage);
            }else{
                com.bumptech.glide.Glide.with(context).clear(posterImage);
                posterImage.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.v_tvguide_poster));
            }

            // autoSetReminder is an int flag, and only the value 1 checks the box.
            alarm.setChecked(show.getAutoSetReminder() == 1);
        }

        /**
         * While a swipe is active the foreground takes the background colour; onCleared returns it
         * to the divider colour.
         */
        @Override
        public void onSelected() {
            foreground.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorBackground));
        }

        @Override
        public void onCleared() {
            foreground.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.listViewDivider));
        }

        @Override
        public View getForegroundView() {
            return foreground;
        }
    }

    /**
     * In-list header row; it shares bindTitle with the sticky header, so both show the same text.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        HeaderViewHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.title);
        }

        void bind(final ShowReminder headerItem) {
            bindTitle(this.title,headerItem);

        }
    }


    /**
     * Dispatches on the holder type that onCreateViewHolder chose from getItemViewType, so a
     * header reminder always reaches HeaderViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ReminderAdapter.HeaderViewHolder) {
            ReminderAdapter.HeaderViewHolder holder = (ReminderAdapter.HeaderViewHolder) viewHolder;
            holder.bind(reminders.get(position));
        }else{
            ReminderAdapter.ShowViewHolder holder = (ShowViewHolder) viewHolder;
            holder.bind(reminders.get(position), position, clickListener);

        }



    }

    // inflates the row layout from xml when needed
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than VIEW_TYPE_HEADER gets a show row.
        if(viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listview_standard_header_item, parent, false);
            return new HeaderViewHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_show_item, parent, false);
            return new ShowViewHolder(view);
        }
    }

    public List<ShowReminder> getRemovedReminders(){
        return removedReminders;
    }

    /**
     * Reinserts the most recently swiped reminder at the given position, normally the one passed
     * to showUndoSnackbar; with an empty stack it does nothing. Headers are not recomputed.
     */
    public void undoRemove(int position){
        if (removedReminders.size() > 0) {
            ShowReminder showReminder = removedReminders.pop();
            reminders.add(position, showReminder);
            notifyItemInserted(position);
        }
    }

    /**
     * Builds the call sign followed by the station number in brackets. A number of 0 or less
     * leaves only the call sign. A whole number such as 7 is padded to "07", and a fractional one
     * such as 4.1 is printed as it is.
     */
    public void bindTitle(TextView v, ShowReminder headerItem){
        String callsign = "";
        if (headerItem.getStationNumber() > 0) {
            if(headerItem.getStationNumber() % 1 == 0) {
                callsign = String.format(Locale.US, "%02.0f", headerItem.getStationNumber());
            }else{
                callsign = String.valueOf(headerItem.getStationNumber());
            }
        }

        if (!"".equals(callsign)) {
            callsign = " (" + callsign + ")";
        }

        String callTag = headerItem.getOnScreenCallSign() + callsign;

        v.setText(callTag);
    }

    /**
     * Replaces the contents and clears the undo stack, because swiped reminders belong to the old
     * data; headers are rebuilt from the new list. This method only changes the backing list and
     * sends no change notification.
     */
    public void setReminders(List<ShowReminder> reminders) {
        this.reminders.clear();
        this.reminders.addAll(reminders);
        removedReminders.clear();

        insertHeaders();
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return this.reminders.size();
    }

    @Override
    public void onSwiped(int position){
        if (getItemViewType(position) == VIEW_TYPE_HEADER) {
            return;
        }
        final ShowReminder removedReminder = this.reminders.get(position);
        removedReminders.push(removedReminder);
        this.reminders.remove(position);
        notifyItemRemoved(position);
        callback.showUndoSnackbar(position, "DELETED " + removedReminder.getShowTitle());
    }

    @Override
    public boolean onMove(int fromPosition, int toPosition) {
        return false;
    }

    /**
     * Show rows use view type 0.
     */
    private static final int VIEW_TYPE_HEADER = 2;
    @Override
    public int getItemViewType(int position) {
        return "header".equalsIgnoreCase(this.reminders.get(position).getTvObjectId())
                ? VIEW_TYPE_HEADER
                : 0;
    }

    @Override
    public boolean isHeaderPosition(int position) {
        return position != RecyclerView.NO_POSITION &&
                getItemViewType(position) == VIEW_TYPE_HEADER;
    }

    @Override
    public int getHeaderId(int position) {
        while (!isHeaderPosition(position)) {
            if (--position < 0) {
                position = 0;
                break;
            }
        }

        return position;
    }


    @Override
    public int getHeaderLayoutRes(int headerPosition) {
        return R.layout.listview_standard_header_item;
    }

    @Override
    public void bindHeader(View headerView, int position) {
        ShowReminder headerItem = this.reminders.get(position);
        TextView v = headerView.findViewById(R.id.title);
        bindTitle(v,headerItem);

    }
}
