package com.dalvelor.tvlistings;

import com.dalvelor.models.Headend;
import com.dalvelor.models.LocationInfo;

/**
 * A host of the lineup setup screens: they set its title and hand it the chosen headend.
 */
public interface HeadendSelectionListener {
    void showStepTitle(String title, String subtitle);

    void onHeadendSelected(Headend headend, LocationInfo locationInfo);
}
