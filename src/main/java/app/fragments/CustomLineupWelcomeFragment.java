/*
 * Shows a fixed welcome layout for custom lineup setup and, once the activity exists, sets the
 * step title through the host, which must implement HeadendSelectionListener; the subtitle is left
 * empty. A new view is inflated on each onCreateView.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalvelor.tvlistings.HeadendSelectionListener;
import com.dalvelor.tvlistings.R;

/**
 * Welcome screen of the custom lineup setup.
 */
public class CustomLineupWelcomeFragment extends Fragment {

    View rootView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The cast fails unless the host activity implements the listener interface.
        super.onActivityCreated(savedInstanceState);

        ((HeadendSelectionListener)getActivity()).showStepTitle(getResources().getString(R.string.title_activity_custom_lineup_config),
                "");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_custom_lineup_config_welcome, container, false);

        return rootView;
    }

}
