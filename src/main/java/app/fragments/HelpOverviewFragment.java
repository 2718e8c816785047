/*
 * Shows the help sections provided by HelpV2Activity and opens a topic when a row that is not a
 * section header is tapped. A fresh start asks the activity to loadHelpSections, and the activity
 * delivers the data to showEntries. showEntries builds the adapter once, hides the loading panel,
 * sets the title and toggles the empty view. On recreation it reuses the sections the activity
 * still holds and loads again only when that list is empty.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.adapter.HelpAdapter;

import com.dalvelor.models.SectionList;
import com.dalvelor.tvlistings.HelpV2Activity;
import com.dalvelor.tvlistings.R;

import java.util.ArrayList;
import java.util.List;

public class HelpOverviewFragment extends Fragment {

    View rootView = null;

    ListView listView;
    HelpAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_help_v2_overview, container, false);

            listView = rootView.findViewById(R.id.help_list_view);
            listView.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter != null) {
                                // Rows are read from the adapter's own items, so position indexes
                                // what the list shows rather than the entries field.
                                SectionList.SectionItem sectionItem = adapter.getItems().get(position);

                                // Rows named "section" act as headers and are not opened. Any
                                // other row passes its name to showHelpTopic.
                                if (sectionItem != null && !sectionItem.getName().equals("section")) {
                                    // The click is ignored when getActivity() returns null.
                                    if (getActivity() != null) {
                                        ((HelpV2Activity) getActivity()).showHelpTopic(sectionItem.getName());
                                    }
                                }
                            }
                        }
                    });
        }
        return rootView;
    }

    /**
     * Nothing of its own is saved here; on restore, onActivityCreated reads the sections back from
     * the activity.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-empty list from the activity is shown directly. An empty one falls through to
        // loading again.
        if (savedInstanceState != null) {
            entries = ((HelpV2Activity)getActivity()).getHelpSections();
            if (entries.size() > 0) {
                showEntries(entries);
                return;
            }

        } else if (adapter != null) {
            return; //adapter already set
        }

        ((HelpV2Activity)getActivity()).loadHelpSections();
    }

    /**
     * The latest sections passed to showEntries.
     */
    private List<SectionList> entries = new ArrayList<SectionList>();

    public void showEntries(List<SectionList> sectionLists)
    {
        entries = sectionLists;

        // The adapter is built only on the first call, with that call's list. Later calls reuse it
        // and call notifyDataSetChanged.
        if (adapter == null) {
            adapter = new HelpAdapter(getActivity(), entries);
        }

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        View loadingPanel = rootView.findViewById(R.id.loading_panel);
        loadingPanel.setVisibility(View.GONE);

        ((HelpV2Activity)getActivity()).setTitleAndSubtitle("Help", "");

        // The no-data view is shown only for an empty list and hidden otherwise.
        if (entries.size() == 0) {
            rootView.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
        }
    }
}
