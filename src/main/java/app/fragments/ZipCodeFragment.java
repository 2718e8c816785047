/*
 * Holds the zip code field for US lineup setup and enables the region button once countries are
 * known. The hosting LineupConfigActivity reads the typed code through getZipCode and supplies the
 * countries. onActivityCreated prefills the field from saved preferences on the first start and
 * checks whether the countries have already arrived.
 */
package app.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dalvelor.models.Country;
import com.dalvelor.tvlistings.LineupConfigActivity;
import com.dalvelor.tvlistings.R;

import java.util.List;

/**
 * Shows US zip-code lineup setup UI.
 */
public class ZipCodeFragment extends Fragment {

    public EditText zipCodeInput;

    View rootView = null;

    /**
     * Set after the first onActivityCreated so that a reused fragment instance does not prefill
     * again.
     */
    private boolean restored = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns an empty string before the view exists.
     */
    public String getZipCode(){
        if (zipCodeInput != null) {
            return zipCodeInput.getText().toString();
        }
        return "";
    }

    /**
     * Only enables the button; an empty list leaves it as it was, and nothing here disables it.
     */
    void updateRegionButton(List<Country> countries) {
        if (countries.size() > 0) {
            Button btn = rootView.findViewById(R.id.select_region_button);
            btn.setEnabled(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Prefill the last saved zip code on the first start only
        if (savedInstanceState == null && !restored) {
            // Only an empty field is filled, and only when a non-empty code was saved under
            // UTILS_ZIP_CODE.
            if ("".equals(zipCodeInput.getText().toString())) {
                SharedPreferences pref =
                        getActivity().getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);
                String zip = pref.getString("UTILS_ZIP_CODE", "");

                if (!"".equals(zip)) {
                    zipCodeInput.append(zip);
                }
            }
        }

        restored = true;
        // The countries may have loaded before this page was made.
        List<Country> countries = ((LineupConfigActivity) getActivity()).getCountries();
        if (countries != null) {
            updateRegionButton(countries);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view and field are made once and reused, so typed text survives view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_us, container, false);
            zipCodeInput = rootView.findViewById(R.id.zip_code);
        }

        return rootView;
    }

}
