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

    protected SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;
    /**
     * One listener serves every bound preference. A ListPreference shows the label of the entry
     * whose value matches. A value outside its entries clears the summary. Returning true lets the
     * new value be stored. The value must not be null, because toString is called on it.
     */
    private static Preference.OnPreferenceChangeListener summaryChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();
            CharSequence summary = stringValue;
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference)preference;
                int prefIndex = listPreference.L0(stringValue);
                summary = prefIndex >= 0 ? listPreference.M0()[prefIndex] : null;
            }
            preference.w0(summary);
            return true;
        }
    };

    private ConsentForm consentForm;

    /**
     * The listener runs once right after binding, with the value stored in "UTILS_PREFERENCE" or
     * "" if missing, so the summary shows the current setting before any change. Only string
     * values are read here.
     */
    private static void bindSummary(Preference preference) {
        preference.setOnPreferenceChangeListener(summaryChangeListener);

        summaryChangeListener.onPreferenceChange(
                preference,
                preference.k()
                        .getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE)
                        .getString(preference.q(), ""));
    }

    /**
     * Inside the EEA, or where the location is unknown, the preference is enabled and opens the
     * consent form. Elsewhere it is disabled with a different summary.
     */
    private void updateConsentPreference(final String url, boolean isInEea) {
        Preference consentPref = b("pref_consent");
        if (isInEea) {
            consentPref.w0(P(R.string.pref_eu_consent_des));
            consentPref.m0(true);
            consentPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    URL privacyUrl = null;
                    try {
                        privacyUrl = new URL(url);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    
                    ConsentForm.Builder builder = new ConsentForm.Builder(n(), privacyUrl);
                    builder.withListener(new ConsentFormListener() {
                        @Override
                        public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        }
                        
                        @Override
                        public void onConsentFormError(String errorDescription) {
                        }
                        
                        @Override
                        public void c() {
                            // The form is shown from the c callback, not directly after m().
                            showConsentForm();
                        }
                        
                        @Override
                        public void d() {
                        }
                    });
                    builder.j();
                    builder.i();
                    
                    consentForm = builder.g();
                    consentForm.m();
                    
                    return true;
                }
            });
        } else {
            consentPref.w0(P(R.string.pref_eu_consent_disable));
            consentPref.m0(false);
        }
    }
    
    private void showConsentForm() {
        // The callback can arrive before the form is assigned or after the fragment has lost its
        // host.
        if (consentForm != null && n() != null) {
            consentForm.n();
        }
    }


    private void showNotificationDialog(String message, DialogInterface.OnClickListener yesListener) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(n());

        alertDialog.o("Notification Permissions");
        alertDialog.f(message);

        alertDialog.l("OK", yesListener);

        alertDialog.i("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Showing Alert Message
        alertDialog.a().show();
    }
    
    @Override
    public void A0() {
        // The listener is unregistered here and registered in F0. These two calls must stay
        // paired, or a listener outlives the screen or is registered twice.
        L1().j().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        super.A0();
    }

    @Override
    public void F0() {
        super.F0();
        L1().j().registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        L1().q("UTILS_PREFERENCE");

        // From Android O, the general preferences come from a different file that includes an
        // entry opening the settings of the "NOTIFICATION_CHANNEL_DEFAULT" channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            H1(R.xml.pref_general_o);

            Preference manageNotifications = b(P(R.string.manage_notifications_key));
            manageNotifications.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference pref) {
                    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, "NOTIFICATION_CHANNEL_DEFAULT");
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, u().getPackageName());
                    B1(intent);
                    return true;
                }
            });
        } else {
            H1(R.xml.pref_general);
        }
        
        r1(true);
        
        String publisherId = "pub-0000000000000000";
        final ConsentInformation consentInformation = ConsentInformation.getInstance(n().getApplicationContext());
        consentInformation.requestConsentInfoUpdate(new String[]{publisherId}, new ConsentInfoUpdateListener() {
            // The application context is captured up front, so the stored flag is still written if
            // the fragment detaches before the callback.
            final Context context =  n().getApplicationContext();
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                // Determine if the user is in the EEA or the location is unknown.
                boolean isEea = ConsentInformation.getInstance(context).h();

                SharedPreferences sharedPreferences = context.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The EEA-or-unknown flag is persisted so it can be read outside this screen.
                editor.putBoolean("UTILS_IS_LOCATION_IN_EEA_OR_UNKNOWN", isEea);
                editor.apply();
                // The preference screen is updated only while the fragment still has a host.
                if (n() != null) {
                    updateConsentPreference("http://guide.example/privacy/", isEea);
                }
            }

            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });
        


        // Swaps the fragment in R.id.container for a TransferFragment tagged "fragmentTransfer",
        // with separate slide animations for forward and back.
        b(P(R.string.transferKey)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference pref) {
                Fragment searchFragmentOld = G().X(R.id.container);
                Fragment searchFragment = new TransferFragment();
                
                FragmentTransaction ft = G().i();
                ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
                ft.o(searchFragmentOld);
                ft.c(R.id.container, searchFragment, "fragmentTransfer");
                ft.g(null);
                ft.h();
                G().U();
                return true;
            }
        });
        Preference privacyPref = b("pref_privacy");
        privacyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference pref) {
                Intent intent = new Intent(n(), HelpActivity.class);
                intent.putExtra("ARG_URL", "http://guide.example/privacy/");
                B1(intent);
                return true;
            }
        });

        bindSummary(b("pref_time_format"));

        bindSummary(b("pref_theme"));
    }

    @Override
    public void e0(@Nullable Bundle savedInstanceState) {
        super.e0(savedInstanceState);
        
        preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Changing sorting or time format marks the activity result as RESULT_OK so the
                // caller can redraw. A theme change is applied at once.
                if (key.equals("pref_primary_sorting") ||
                        key.equals("pref_time_format")
                ) {
                    ((SettingsActivity)n()).setResultCode(Activity.RESULT_OK);
                }
                if (key.equals("pref_theme")) {
                    NightModeHelper.setNightMode(sharedPreferences.getString(key, ""));
                }
            }
        };
        // On Android O and later, the dialog is offered every time e0 runs while notifications are
        // off, since reminders depend on them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ReminderScheduler notificationService = new ReminderScheduler(u());
            if (!notificationService.notificationsEnabled()) {
                showNotificationDialog("Notifications are not enabled for this app, REMINDER feature will NOT WORK until you enable it. Do you want to open Notification Settings and enable it now?"
                        , new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, u().getPackageName());
                                B1(intent);
                            }
                        });
            }
        }
    }

    @Override
    public void k0(@Nullable Bundle savedInstanceState) {
        super.k0(savedInstanceState);
    }
}
