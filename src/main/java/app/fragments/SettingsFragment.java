/*
 * Builds the settings screen from a preferences resource, chosen by Android version and stored in
 * the UTILS_PREFERENCE file, and wires click handlers for notification settings, the transfer
 * screen, the privacy page and ad consent. The ads consent library is queried on each
 * onCreatePreferences; its answer is saved to preferences and decides whether the consent entry is
 * enabled and opens a consent form. The time format and theme summaries follow their values
 * through one shared change listener. A separate SharedPreferences listener, created in
 * onActivityCreated and registered between onResume and onPause, flags sorting and time-format
 * changes on SettingsActivity and applies theme changes at once.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.reminders.NightModeHelper;
import app.reminders.ReminderScheduler;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.dalvelor.tvlistings.HelpActivity;
import com.dalvelor.tvlistings.R;
import com.dalvelor.tvlistings.SettingsActivity;

import java.net.MalformedURLException;
import java.net.URL;

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Created in onActivityCreated, so it exists before onResume registers it; onResume and
     * onPause pass the same instance.
     */
    protected SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;
    /**
     * Shared by every bound preference; it sets the summary and always returns true so the new
     * value is stored. For a ListPreference the summary is the visible entry at the value's index,
     * e.g. a value found at index 2 of the entry values shows the entry at index 2, and a value
     * not found clears the summary.
     */
    private static Preference.OnPreferenceChangeListener summaryChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();
            CharSequence summary = stringValue;
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference)preference;
                int prefIndex = listPreference.findIndexOfValue(stringValue);
                summary = prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null;
            }
            preference.setSummary(summary);
            return true;
        }
    };

    private ConsentForm consentForm;

    /**
     * Attaches the shared listener, then calls it once with the stored value so the summary is
     * right before any change; a missing value is read as an empty string. It reads the same
     * UTILS_PREFERENCE file the preference manager is set to in onCreatePreferences.
     */
    private static void bindSummary(Preference preference) {
        preference.setOnPreferenceChangeListener(summaryChangeListener);

        summaryChangeListener.onPreferenceChange(
                preference,
                preference.getContext()
                        .getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE)
                        .getString(preference.getKey(), ""));
    }

    /**
     * When the consent library reports an EEA or unknown location, the entry is enabled and each
     * click builds a consent form for the given privacy URL, offering personalized and
     * non-personalized ads, and loads it; the form appears once loading finishes. Otherwise the
     * entry is disabled with an explanatory summary.
     */
    private void updateConsentPreference(final String url, boolean isInEea) {
        Preference consentPref = findPreference("pref_consent");
        if (isInEea) {
            consentPref.setSummary(getString(R.string.pref_eu_consent_des));
            consentPref.setEnabled(true);
            consentPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    URL privacyUrl = null;
                    try {
                        privacyUrl = new URL(url);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    
                    ConsentForm.Builder builder = new ConsentForm.Builder(getActivity(), privacyUrl);
                    builder.withListener(new ConsentFormListener() {
                        @Override
                        public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        }
                        
                        @Override
                        public void onConsentFormError(String errorDescription) {
                        }
                        
                        @Override
                        public void onConsentFormLoaded() {
                            // The form is shown from the onConsentFormLoaded callback, not directly after load().
                            showConsentForm();
                        }
                        
                        @Override
                        public void onConsentFormOpened() {
                        }
                    });
                    builder.withPersonalizedAdsOption();
                    builder.withNonPersonalizedAdsOption();
                    
                    // Each click builds and loads a new form, replacing the one held in
                    // consentForm.
                    consentForm = builder.build();
                    consentForm.load();
                    
                    return true;
                }
            });
        } else {
            consentPref.setSummary(getString(R.string.pref_eu_consent_disable));
            consentPref.setEnabled(false);
        }
    }
    
    private void showConsentForm() {
        // Shows nothing when no form was built or the fragment has no activity by the time loading
        // finishes.
        if (consentForm != null && getActivity() != null) {
            consentForm.show();
        }
    }


    /**
     * OK runs the caller's listener; Cancel only dismisses the dialog.
     */
    private void showNotificationDialog(String message, DialogInterface.OnClickListener yesListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Notification Permissions");
        builder.setMessage(message);

        builder.setPositiveButton("OK", yesListener);

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Showing Alert Message
        builder.create().show();
    }
    
    @Override
    public void onPause() {
        // The listener is unregistered here and registered in onResume. These two calls must stay
        // paired, or a listener outlives the screen or is registered twice.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // Must run before any resource is added, so the preferences read and write the
        // UTILS_PREFERENCE file that bindSummary and the other screens read.
        getPreferenceManager().setSharedPreferencesName("UTILS_PREFERENCE");

        // API 26 and later use a resource with a notification entry that opens the system settings
        // for the NOTIFICATION_CHANNEL_DEFAULT channel of this app; earlier versions use
        // pref_general.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            addPreferencesFromResource(R.xml.pref_general_o);

            Preference manageNotifications = findPreference(getString(R.string.manage_notifications_key));
            manageNotifications.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference pref) {
                    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, "NOTIFICATION_CHANNEL_DEFAULT");
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
                    startActivity(intent);
                    return true;
                }
            });
        } else {
            addPreferencesFromResource(R.xml.pref_general);
        }
        
        setHasOptionsMenu(true);
        
        String publisherId = "pub-0000000000000000";
        final ConsentInformation consentInformation = ConsentInformation.getInstance(getActivity().getApplicationContext());
        consentInformation.requestConsentInfoUpdate(new String[]{publisherId}, new ConsentInfoUpdateListener() {
            // The application context is captured when the listener is created, so the callback
            // can write preferences even if the fragment has no activity by then.
            final Context context =  getActivity().getApplicationContext();
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                // Determine if the user is in the EEA or the location is unknown.
                boolean isEea = ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();

                SharedPreferences sharedPreferences = context.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Stored for use outside this screen; the consent entry itself is updated only
                // while the fragment still has an activity.
                editor.putBoolean("UTILS_IS_LOCATION_IN_EEA_OR_UNKNOWN", isEea);
                editor.apply();
                if (getActivity() != null) {
                    updateConsentPreference("http://guide.example/privacy/", isEea);
                }
            }

            // On failure nothing is stored and the consent entry keeps the state it has from the
            // resource.
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });
        


        findPreference(getString(R.string.transferKey)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference pref) {
                // Hides the current fragment in the container instead of replacing it, adds
                // TransferFragment on the back stack and runs the transaction at once, so Back
                // removes TransferFragment and shows the settings again.
                Fragment currentFragment = getParentFragmentManager().findFragmentById(R.id.container);
                Fragment transferFragment = new TransferFragment();
                
                FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                // The first pair slides the screens to the left on entry; the pop pair slides them
                // back to the right when Back is pressed.
                ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
                ft.hide(currentFragment);
                ft.add(R.id.container, transferFragment, "fragmentTransfer");
                ft.addToBackStack(null);
                ft.commit();
                getParentFragmentManager().executePendingTransactions();
                return true;
            }
        });
        Preference privacyPref = findPreference("pref_privacy");
        privacyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference pref) {
                // The privacy page opens inside HelpActivity, which receives the address as
                // ARG_URL.
                Intent intent = new Intent(getActivity(), HelpActivity.class);
                intent.putExtra("ARG_URL", "http://guide.example/privacy/");
                startActivity(intent);
                return true;
            }
        });

        // Both keys are bound in either resource, so each must exist in pref_general and
        // pref_general_o.
        bindSummary(findPreference("pref_time_format"));

        bindSummary(findPreference("pref_theme"));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Only these two keys change the activity's result code; any other key leaves it
                // as it is, and the cast requires the host to be SettingsActivity.
                if (key.equals("pref_primary_sorting") ||
                        key.equals("pref_time_format")
                ) {
                    ((SettingsActivity)getActivity()).setResultCode(Activity.RESULT_OK);
                }
                // A theme change is applied from the newly stored string while this screen is
                // still open.
                if (key.equals("pref_theme")) {
                    NightModeHelper.setNightMode(sharedPreferences.getString(key, ""));
                }
            }
        };
        // On Android O and later, the dialog is offered every time onActivityCreated runs while notifications are
        // off, since reminders depend on them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The dialog's OK action opens this app's notification settings page.
            ReminderScheduler reminderScheduler = new ReminderScheduler(getContext());
            if (!reminderScheduler.notificationsEnabled()) {
                showNotificationDialog("Notifications are not enabled for this app, REMINDER feature will NOT WORK until you enable it. Do you want to open Notification Settings and enable it now?"
                        , new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
                                startActivity(intent);
                            }
                        });
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
