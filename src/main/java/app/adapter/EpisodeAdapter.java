/*
 * Binds a list of Episode objects to rows showing the title, a two-digit episode number, the air
 * date and a watched checkbox. getView inflates a row only when no recycled view is given, and
 * keeps its widgets in an EpisodeHolder stored as the view's tag. Each bind re-tags the checkbox
 * with the current episode, so the click listener, set once per row view, acts on the episode now
 * shown. Ticking the box writes the watched flag straight to the database through ReminderDao.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.database.ReminderDao;

import com.dalvelor.models.Episode;
import com.dalvelor.tvlistings.R;

import java.util.List;
import java.util.Locale;

public class EpisodeAdapter extends ArrayAdapter<Episode> {

    private Context context;
    /**
     * The same list passed to the superclass; getCount reads its size directly.
     */
    private List<Episode> episodes;

    public EpisodeAdapter(Context context, List<Episode> episodes) {
        super(context, R.layout.listview_episode_item, episodes);
        this.context = context;
        this.episodes = episodes;
    }

    @Override
    public int getCount() {
        return episodes.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Episode episode = episodes.get(position);

        final EpisodeAdapter.EpisodeHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.listview_episode_item, parent, false);
            holder = new EpisodeAdapter.EpisodeHolder();

            holder.title = convertView.findViewById(R.id.title);
            holder.episodeNumber = convertView.findViewById(R.id.episode_number);
            holder.airingDate = convertView.findViewById(R.id.airing_date);
            holder.checkBox = convertView.findViewById(R.id.check);
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The episode is read from the tag rather than captured, because this row view
                    // is reused for other positions.
                    Episode tempEpisode = (Episode) holder.checkBox.getTag();
                    tempEpisode.setWatched(((CheckBox) view).isChecked());

                    // A new ReminderDao is opened and closed around each single save.
                    ReminderDao reminderDao = new ReminderDao(context);
                    reminderDao.openDatabase();
                    reminderDao.saveEpisode(tempEpisode);
                    reminderDao.closeDatabase();
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (EpisodeAdapter.EpisodeHolder) convertView.getTag();
        }

        holder.checkBox.setTag(episode);

        holder.title.setText(episode.getTitle());

        // Pads to at least two digits: episode 7 shows as "07", and 12 stays "12".
        holder.episodeNumber.setText(String.format(Locale.US, "%02d", episode.getEpisodeNumber()));
        holder.airingDate.setText(episode.getFormattedAirDate());
        holder.checkBox.setChecked(episode.isWatched());

        // Hides the date line when its text equals the empty string, so the row keeps no blank
        // gap; the else branch restores visibility because a recycled row may have been hidden
        // before.
        if ("".equals(holder.airingDate.getText())) {
            holder.airingDate.setVisibility(View.GONE);
        } else {
            holder.airingDate.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    static class EpisodeHolder {
        public TextView title;
        public TextView episodeNumber;
        public TextView airingDate;
        public CheckBox checkBox;
    }
}
