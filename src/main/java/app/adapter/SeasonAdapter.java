/*
 * Lists a show's seasons, each row with a watched count, a percentage progress bar and a checkbox
 * that marks the whole season. getView reuses row views through SeasonViewHolder and stores the
 * current Season in the checkbox tag on every bind. The click listener, set once when a row is
 * inflated, therefore acts on whichever season the row now shows. A tap sets every episode of that
 * season to the checkbox state, saves the episodes through ReminderDao and redraws the list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.database.ReminderDao;

import com.dalvelor.models.Episode;
import com.dalvelor.models.Season;
import com.dalvelor.tvlistings.R;

import java.util.List;

public class SeasonAdapter extends ArrayAdapter<Season> {
    private Context context;
    /**
     * The same list given to ArrayAdapter; getCount and getView read it directly.
     */
    private List<Season> seasons;


    public SeasonAdapter(Context context, List<Season> items) {
        super(context, R.layout.listview_seasons, items);
        this.context = context;
        this.seasons = items;

    }

    static class SeasonViewHolder {
        public CheckBox checkBox;
        public TextView seasonNumber;
        public TextView watched;
        public ProgressBar progressBar;
    }

    @Override
    public int getCount() {
        return seasons.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Season season = seasons.get(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_seasons, parent, false);
            final SeasonViewHolder holder = new SeasonViewHolder();
            holder.checkBox = convertView.findViewById(R.id.check);
            // Created only for new rows. It reads the season from the tag rather than capturing
            // season, which would go stale once the row is recycled.
            holder.checkBox.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Season clickedSeason = (Season) holder.checkBox.getTag();

                    for(Episode episode:clickedSeason.getEpisodes()){
                        episode.setWatched(((CheckBox) v).isChecked());
                    }

                    // Persist the new watched state of the season's episodes
                    ReminderDao reminderDao = new ReminderDao(context);
                    // Open, save and close run in that order, with a new DAO for each tap.
                    reminderDao.openDatabase();
                    reminderDao.saveEpisodes(clickedSeason.getEpisodes());
                    reminderDao.closeDatabase();
                    // Redraws so the count, progress bar and checkbox are recomputed from the
                    // updated episodes.
                    notifyDataSetChanged();
                }
            });
            holder.seasonNumber = convertView.findViewById(R.id.season_number);
            holder.watched = convertView.findViewById(R.id.watched);
            holder.progressBar = convertView.findViewById(R.id.progress_bar);
            convertView.setTag(holder);
        }

        SeasonViewHolder holder = (SeasonViewHolder) convertView.getTag();
        // Set on every bind, not only at inflation, because the click listener reads it.
        holder.checkBox.setTag(season);

        int watchedEpisodes = 0;
        for(Episode episode:season.getEpisodes()){
            if(episode.isWatched()){
                watchedEpisodes++;
            }
        }
        // Example: 3 of 10 watched gives 30. Truncation rounds down, so 2 of 3 gives 66. A season
        // with no episodes divides 0.0 by 0.0, and the resulting NaN casts to 0.
        final int percentComplete = (int) (( (double) watchedEpisodes / (double) season.getEpisodes().size()) * 100);
        final String watchedCount = watchedEpisodes + "/" + season.getEpisodes().size();
        final String seasonLabel = "Season " + season.getSeasonNumber();
        // Checked when every episode is watched. So 3 of 10 shows unchecked, and a tap then
        // marks all 10 watched.
        holder.checkBox.setChecked(watchedEpisodes > 0 && watchedEpisodes == season.getEpisodes().size());
        holder.seasonNumber.setText(seasonLabel);
        holder.watched.setText(watchedCount);
        holder.progressBar.setProgress(percentComplete);
        return convertView;
    }

}
