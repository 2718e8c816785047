/*
 * Runs a two-page help browser in R.id.container: a list of help sections, then one topic opened
 * from it. Loading goes through a headless HelpFragment. The load and get methods only forward to
 * it. Its callbacks come back here, and each result is handed to whichever page fragment is found
 * under its tag and still has a view. Load errors share one announce panel. Its button runs the
 * retry or settings action that HelpFragment passes in.
 */
package com.dalvelor.tvlistings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.fragments.HelpDetailsFragment;
import app.fragments.HelpOverviewFragment;
import app.lineup.HelpFragment;

import com.dalvelor.models.NamedListGroup;
import com.dalvelor.models.SectionList;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Help topics from the help server: the overview of questions, then one topic. The data is
 * loaded by the retained headless HelpFragment.
 */
public class HelpV2Activity extends AppCompatActivity implements HelpFragment.HelpListener {
    /**
     * Set in onCreate before any page fragment can ask for data, so the forwarding methods below
     * never see it null.
     */
    private HelpFragment helpFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_v2);

        FragmentManager fm = getSupportFragmentManager();
        // Looking it up by tag first means a recreated activity reuses the task fragment already
        // in the fragment manager instead of adding a second one.
        helpFragment = (HelpFragment) fm.findFragmentByTag("TAG_TASK_FRAGMENT");
        if (helpFragment == null) {
            helpFragment = new HelpFragment();
            // commitNow attaches it at once, before the overview page, which is added with an
            // ordinary deferred commit, can call loadHelpSections.
            fm.beginTransaction().add(helpFragment, "TAG_TASK_FRAGMENT").commitNow();
        }

        // Only on first creation: after recreation the fragment manager restores the overview and
        // any details page on the back stack itself, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.container, new HelpOverviewFragment(), "fragmentHelpOverview").commit();
        }
    }

    public List<SectionList> getHelpSections() {
        return helpFragment.getSections();
    }

    public void loadHelpSections() {
        helpFragment.loadOverview();
    }

    public NamedListGroup getHelpTopic() {
        return helpFragment.getQuestion();
    }

    public void loadHelpTopic(String id) {
        helpFragment.loadQuestion(id);
    }

    public void showHelpTopic(String id) {
        HelpDetailsFragment details = new HelpDetailsFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        details.setArguments(args);
        // The tag "fragmentHelpDetails" is what onQuestionLoaded looks for. The back stack entry
        // lets Back return to the overview.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, details, "fragmentHelpDetails")
                .addToBackStack(null)
                .commit();
    }

    public void setTitleAndSubtitle(String title, String subtitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setSubtitle(subtitle);
        }
    }

    @Override
    public void onSectionsLoaded(List<SectionList> sections) {
        HelpOverviewFragment overview = (HelpOverviewFragment) getSupportFragmentManager().findFragmentByTag("fragmentHelpOverview");
        // When the overview has no view, such as while the details page has replaced it, the
        // sections are not pushed to it here.
        if (overview != null && overview.getView() != null) {
            overview.showEntries(sections);
        }
    }

    @Override
    public void onQuestionLoaded(NamedListGroup question) {
        HelpDetailsFragment details = (HelpDetailsFragment) getSupportFragmentManager().findFragmentByTag("fragmentHelpDetails");
        if (details != null && details.getView() != null) {
            details.showTopic(question);
        }
    }

    /**
     * Shows the error panel; its button hides the panel and calls the function, which retries
     * (codes 1 and 2) or opens the date settings (code 3).
     */
    @Override
    public void handleResult(final int resultCode, final Callable<Integer> function) {
        final View announce = findViewById(R.id.announce);
        TextView title = findViewById(R.id.announce_title);
        TextView desc = findViewById(R.id.announce_text);
        Button button = findViewById(R.id.announce_retry_button);
        // Any code other than 1 or 2 falls to the date texts and the date-settings button.
        if (resultCode == 1) {
            title.setText(R.string.help_error_no_internet);
            desc.setText(R.string.help_error_no_internet_details);
            button.setText(R.string.help_retry);
        } else if (resultCode == 2) {
            title.setText(R.string.help_error_server);
            desc.setText(R.string.help_error_server_details);
            button.setText(R.string.help_retry);
        } else {
            title.setText(R.string.help_error_date);
            desc.setText(R.string.help_error_date_details);
            button.setText(R.string.help_date_settings);
        }
        announce.setVisibility(View.VISIBLE);
        // The listener is replaced on every call, so only the most recent function runs. An
        // exception from it is printed and swallowed, leaving the panel hidden.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                announce.setVisibility(View.GONE);
                try {
                    function.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
