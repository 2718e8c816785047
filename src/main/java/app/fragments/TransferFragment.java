/*
 * Exports the station lineup, show reminders, tracked episodes and lineup preferences as one
 * Java-serialized TransferObject into a document the user picks, and imports such a document back.
 * Each direction starts with a document picker whose result onActivityResult routes to
 * exportBackup or to loadBackupDetails. Loading reads the file on a worker thread and hands the
 * object to a main-thread Handler, which stores it in the transferObject field and sets up the
 * restore button. confirmRestore then asks the user, and restoreFromBackup overwrites preferences
 * and databases on another worker thread before restarting at MainActivity.
 */
package app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;

import app.database.DatabaseHolder;
import app.database.ReminderDao;
import app.database.StationDao;
import app.reminders.ReminderScheduler;
import app.reminders.TimeUtils;

import com.dalvelor.models.Episode;
import com.dalvelor.models.Headend;
import com.dalvelor.models.LocationInfo;
import com.dalvelor.models.Reminder;
import com.dalvelor.models.ShowReminder;
import com.dalvelor.models.Station;
import com.dalvelor.models.TransferObject;
import com.dalvelor.tvlistings.MainActivity;
import com.dalvelor.tvlistings.R;
import com.dalvelor.tvlistings.SettingsActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TransferFragment extends Fragment {
    View rootView;
    private Button backupButton;
    private TextView backupNote;
    private TextView restoreNote;
    private Button restoreButton;

    /**
     * Default base name for the backup file, kept for custom lineups; startBackup replaces it for
     * other lineups, and writeBackupFile appends it to the success note, so the note shows the
     * name suggested at startBackup time even if the user renamed the file in the picker.
     */
    String lineupName = "Customized_Channel_Lineup";
    /**
     * Fully qualified class names that readBackupFile's resolveClass accepts; the match is by
     * exact name, so a subclass of a listed type, or any other class met in the stream, makes the
     * read fail and the load yield null.
     */
    private static final List<String> BACKUP_CLASSES = Arrays.asList(TransferObject.class.getName(), ArrayList.class.getName(),
            Station.class.getName(), ShowReminder.class.getName(), Episode.class.getName(), Headend.class.getName(), LocationInfo.class.getName());
    /**
     * Backup from the most recent file pick, or null; written only by the loadBackupDetails
     * handler on the main thread and read by confirmRestore and by the restore worker thread.
     */
    TransferObject transferObject = null;

    /**
     * Called from onActivityResult on the main thread, so the Handler built here is bound to the
     * main looper and its callback may touch views, while the file itself is read on a separate
     * thread.
     */
    private void loadBackupDetails (Uri uri) {
        final Handler backupDetailsHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                Bundle data = message.getData();
                String restoreText = data.getString("backupDetails", "");
                // The field is overwritten on every pick, so a failed read (null object, empty
                // text) clears a previously loaded backup and disables restore.
                transferObject = (TransferObject) data.getSerializable("transferObject");

                // Empty text is the failure signal, since the worker builds text only when it got
                // an object.
                if (!"".equals(restoreText)) {
                    restoreNote.setText(restoreText);
                    restoreButton.setEnabled(true);
                } else {
                    restoreNote.setText(getResources().getString(R.string.restore_note));
                    restoreButton.setEnabled(false);
                }
                return true;
            }
        });

        Thread backupDetailsThread = new Thread(new Runnable() {

            @Override
            public void run() {
                String restoreText = "";

                // This local shadows the field; it reaches the main thread only through the
                // Bundle, so the field is never written from this worker.
                TransferObject transferObject = readBackupFile(uri);

                if (transferObject!=null) {
                    // A custom backup shows a fixed label instead of its stored title; for example
                    // a non-custom backup titled "Metro Cable (Box)" with 120 stations shows
                    // "Lineup Name: Metro Cable (Box)" and "Total Channel: 120".
                    restoreText = "File Info: \nDate Exported: " + transferObject.getFormattedTime() +
                            "\nLineup Name: " + (transferObject.isCustomLineup() ? "Custom Channel Lineup" : transferObject.getHeadendTitle()) +
                            "\nTotal Channel: " + transferObject.getStations().size() +
                            "\nPress button below to apply this backup: ";
                }

                Message msg = backupDetailsHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("backupDetails", restoreText);
                bundle.putSerializable("transferObject", transferObject);
                msg.setData(bundle);
                backupDetailsHandler.sendMessage(msg);
            }

        });

        backupDetailsThread.start();
    }


    /**
     * Returns the deserialized backup, or null when the URI can't be opened, the stream holds a
     * class outside BACKUP_CLASSES, the top object is not a TransferObject, or reading fails
     * otherwise; each such exception is printed and swallowed. It runs on the loader's worker
     * thread and calls getActivity(), so the fragment must still be attached.
     */
    private TransferObject readBackupFile (Uri uri) {
        TransferObject savedObj = null;
        try {
            try (InputStream inputStream = getActivity().getContentResolver().openInputStream(uri))
            {
                ObjectInputStream objectInputStream = new ObjectInputStream(inputStream) {
                    // Only the classes that a backup holds are read; any other class stops the read.
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!BACKUP_CLASSES.contains(desc.getName())) {
                            throw new ClassNotFoundException(desc.getName());
                        }
                        return super.resolveClass(desc);
                    }
                };
                savedObj = (TransferObject) objectInputStream.readObject();
                objectInputStream.close();
            }
            catch (InvalidClassException ice) {
                // Incompatible backup file: try to delete it
                try {
                    // InvalidClassException means a class in the stream does not match the local
                    // one, such as a differing serialVersionUID; the picked document is then
                    // deleted through DocumentsContract, the outcome is only logged, and savedObj
                    // stays null.
                    boolean result = DocumentsContract.deleteDocument(getActivity().getContentResolver(), uri);
                    Log.v("File Invalid", result ? "deleted backup file successfully" : "Error: can not delete backup file!!!");
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }


        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return savedObj;
    }

    /**
     * Applies the loaded transferObject on a worker thread, then messages a main-thread Handler
     * that dismisses SettingsActivity's progress dialog, finishes the activity and starts
     * MainActivity in a cleared task. The message is sent even when nothing was applied, so a null
     * or station-less backup still ends in a restart. The host must be a SettingsActivity for the
     * cast to hold.
     */
    private void restoreFromBackup () {

        // The no-argument Handler binds to the calling thread's looper; restoreFromBackup is
        // called from a dialog click on the main thread, so handleMessage runs there.
        final Handler restoreFromBackupHandler = new Handler() {

            public void handleMessage(Message msg) {

                ((SettingsActivity) getActivity()).dismissProcessingDialog();
                // Finishes the current activity
                getActivity().finish();

                // Go to main activity
                TaskStackBuilder.create(getActivity())
                        .addNextIntent(new Intent(getActivity(), MainActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK))
                        .startActivities();
            }
        };


        Thread restoreFromBackupThread = new Thread(new Runnable() {

            @Override
            public void run() {

                // A backup with no stations is skipped entirely, leaving preferences and databases
                // as they were.
                if (transferObject!=null &&  transferObject.getStations().size() > 0) {


                    try {
                        // Cancel all alarms with active show reminders
                        ReminderDao reminderDao = new ReminderDao(getActivity());
                        reminderDao.openDatabase();

                        // Upcoming reminders are read while the old data still exists, and each
                        // one's alarm is cancelled by program auto id before the databases are
                        // replaced; any failure here is printed and the restore carries on.
                        List<Reminder> activeReminders = reminderDao.getUpcomingReminders(TimeUtils.getCurrentTimeSeconds());

                        reminderDao.closeDatabase();

                        if (activeReminders.size() > 0 ) {
                            ReminderScheduler reminderScheduler = new ReminderScheduler(getActivity().getBaseContext());

                            for (Reminder activeReminder : activeReminders) {
                                reminderScheduler.cancelAlarm(activeReminder.getProgramAutoId());
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Saves headend
                    SharedPreferences utilPref = getActivity().getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);
                    SharedPreferences.Editor utilPrefEditor = utilPref.edit();

                    // The custom flag picks which of two parallel key sets is written; the other
                    // set keeps its old values, and exportBackup reads the same split. For
                    // example, a custom backup writes UTILS_CUSTOM_HEADEND_ID but leaves
                    // UTILS_HEADEND_ID untouched.
                    utilPrefEditor.putBoolean("UTILS_IS_LINEUP_CUSTOM", transferObject.isCustomLineup());
                    if (transferObject.isCustomLineup()) {
                        // Saves as custom headend
                        utilPrefEditor.putString("pref_primary_sorting", transferObject.getPrimarySorting());

                        utilPrefEditor.putString("UTILS_CUSTOM_HEADEND_ID", transferObject.getHeadend().getHeadendId());
                        utilPrefEditor.putString("UTILS_CUSTOM_DEVICE_FLAG", transferObject.getHeadend().getDeviceFlag());
                        utilPrefEditor.putString("UTILS_CUSTOM_HEADEND_TITLE", transferObject.getHeadend().getName());
                        utilPrefEditor.putString("UTILS_CUSTOM_DEVICE_NAME", transferObject.getHeadend().getDeviceName());
                        // Prime time is a double in Headend but preferences hold a float, so it is
                        // narrowed here; exportBackup reads it back as a float with default 19.
                        utilPrefEditor.putFloat("UTILS_CUSTOM_PRIME_TIME", (float)transferObject.getHeadend().getPrimeTime());

                        utilPrefEditor.putString("UTILS_CUSTOM_ZIP_CODE", transferObject.getLocationInfo().getZipCode());
                        utilPrefEditor.putInt("UTILS_CUSTOM_COUNTRY_ID", transferObject.getLocationInfo().getCountryId());
                        utilPrefEditor.putInt("UTILS_CUSTOM_CITY_ID", transferObject.getLocationInfo().getCityId());

                        // These timestamps are zeroed rather than restored because exportBackup
                        // never puts them into the backup.
                        utilPrefEditor.putLong("UTILS_CUSTOM_MAX_UPDATED_TIME", 0);
                        utilPrefEditor.putLong("UTILS_CUSTOM_LAST_UPDATE_REMINDER", 0);

                        // This flag is written only for custom backups; a non-custom restore
                        // leaves its stored value as it was.
                        utilPrefEditor.putBoolean("UTILS_IS_HAS_DATA_LINEUP_CUSTOM", transferObject.isHasDataCustomLineup());
                        utilPrefEditor.putInt("STARTUP_CUSTOM_CHECK_LINEUP_VERSION", transferObject.getLineupVersion());
                    } else {
                        utilPrefEditor.putString("pref_primary_sorting", transferObject.getPrimarySorting());

                        utilPrefEditor.putString("UTILS_HEADEND_ID", transferObject.getHeadend().getHeadendId());
                        utilPrefEditor.putString("UTILS_DEVICE_FLAG", transferObject.getHeadend().getDeviceFlag());
                        utilPrefEditor.putString("UTILS_HEADEND_TITLE", transferObject.getHeadend().getName());
                        utilPrefEditor.putString("UTILS_DEVICE_NAME", transferObject.getHeadend().getDeviceName());
                        utilPrefEditor.putFloat("UTILS_PRIME_TIME", (float)transferObject.getHeadend().getPrimeTime());

                        utilPrefEditor.putString("UTILS_ZIP_CODE", transferObject.getLocationInfo().getZipCode());
                        utilPrefEditor.putInt("UTILS_COUNTRY_ID", transferObject.getLocationInfo().getCountryId());
                        utilPrefEditor.putInt("UTILS_CITY_ID", transferObject.getLocationInfo().getCityId());

                        utilPrefEditor.putLong("UTILS_MAX_UPDATED_TIME", 0);
                        utilPrefEditor.putLong("UTILS_LAST_UPDATE_REMINDER", 0);
                        utilPrefEditor.putInt("STARTUP_CHECK_LINEUP_VERSION", transferObject.getLineupVersion());
                    }

                    utilPrefEditor.putString("STARTUP_CONFIG", "STARTUP_VALUE_MAIN");
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so later reads in this process already see the restored values.
                    utilPrefEditor.apply();

                    DatabaseHolder.release();

                    // Switching the headend
                    StationDao stationDao = new StationDao(getActivity(), true);
                    stationDao.openDatabase();
                    // Clearing, inserting and orphan removal share one transaction;
                    // setTransactionSuccessful is reached only if all three finish, and an
                    // exception is printed without stopping the rest of the restore.
                    // endTransaction and closeDatabase run in finally either way.
                    stationDao.beginTransaction();

                    try {

                        // Erase old data
                        stationDao.clearAll();
                        stationDao.insertStationsWithFavorites(transferObject.getStations());
                        // Runs after the insert, so it works against the restored stations rather
                        // than an empty table.
                        stationDao.removeOrphanReminders();

                        stationDao.setTransactionSuccessful();

                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    finally {
                        stationDao.endTransaction();
                        stationDao.closeDatabase();
                    }

                    // Show reminders are saved in their own transaction; episodes from
                    // getShowTracker are saved afterwards outside any transaction and only inside
                    // this branch, so a backup with tracked episodes but no show reminders
                    // restores no episodes. The database is closed in the second finally.
                    if (transferObject.getShowReminders().size()>0) {
                        ReminderDao reminderDao = new ReminderDao(getActivity());
                        reminderDao.openDatabase();
                        reminderDao.beginTransaction();

                        try {
                            reminderDao.saveShowReminders(transferObject.getShowReminders());
                            reminderDao.setTransactionSuccessful();

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            reminderDao.endTransaction();
                        }

                        try {

                            reminderDao.saveEpisodes(transferObject.getShowTracker());
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {

                            reminderDao.closeDatabase();
                        }
                    }
                }
                // Completion signal only; the Bundle is empty and the handler reads nothing from
                // it.
                Message msg = restoreFromBackupHandler.obtainMessage();
                Bundle bundle = new Bundle();
                msg.setData(bundle);
                restoreFromBackupHandler.sendMessage(msg);
            }

        });

        restoreFromBackupThread.start();
    }

    /**
     * Serializes transferObject into the document opened in "w" mode, on the calling thread, which
     * is the main thread when reached from onActivityResult. Both outcomes disable the backup
     * button and show the note; success appends the lineupName field, e.g. the backup_note text
     * followed by " Metro_Cable_North". Only IOException is caught here.
     */
    private void writeBackupFile (Uri uri, TransferObject transferObject) {
        boolean isBackupSuccessful = false;
        try (ParcelFileDescriptor pfd = getActivity().getContentResolver().
                    openFileDescriptor(uri, "w"))
        {
            FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());

            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);

            objectOutputStream.writeObject(transferObject);
            objectOutputStream.close();
            fileOutputStream.close();
            pfd.close();
            isBackupSuccessful = true;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        if (isBackupSuccessful) {
            backupButton.setEnabled(false);
            backupNote.setVisibility(View.VISIBLE);
            backupNote.setText(getResources().getText(R.string.backup_note) + " " + lineupName);
        } else {
            backupButton.setEnabled(false);
            backupNote.setVisibility(View.VISIBLE);
            backupNote.setText(getResources().getText(R.string.backup_error));
        }

    }

    /**
     * Launches the create-document picker; its result returns to onActivityResult under 5001. For
     * a non-custom lineup each run of characters other than letters, digits and underscore in
     * UTILS_HEADEND_TITLE becomes one underscore, so "Metro Cable - North" suggests
     * "Metro_Cable_North.tvp"; custom lineups keep the field's current value.
     */
    public void startBackup () {
        SharedPreferences utilPref = getActivity().getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);

        boolean currentIsCustomLineup = utilPref.getBoolean("UTILS_IS_LINEUP_CUSTOM", false);
        String currentHeadendTitle = utilPref.getString("UTILS_HEADEND_TITLE", "");

        if (!currentIsCustomLineup) {
            lineupName = currentHeadendTitle.replaceAll("[^A-Za-z0-9_]+", "_");
        }

        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/*");
        intent.putExtra(Intent.EXTRA_TITLE, lineupName + ".tvp");

        startActivityForResult(intent, 5001);
    }

    /**
     * Opens the picker for an existing document; 5002 routes the chosen URI to loadBackupDetails.
     */
    public void browseBackupFile () {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/*");
        startActivityForResult(intent, 5002);
    }

    /**
     * Builds a TransferObject from both databases and from the preference key set matching the
     * current lineup type, then writes it at once through writeBackupFile; all database reads run
     * on the calling thread.
     */
    public void exportBackup (Uri uri) {
        SharedPreferences utilPref = getActivity().getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);

        boolean isLineupCustom = utilPref.getBoolean("UTILS_IS_LINEUP_CUSTOM", false);
        boolean hasDataLineupCustom = utilPref.getBoolean("UTILS_IS_HAS_DATA_LINEUP_CUSTOM", false);

        int lineupVersion = 0;
        String primarySorting = "";
        String headendId = "";
        String deviceFlag = "";
        String deviceName = "";
        String headendTitle = "";
        // This local shadows the field: it becomes the backup's stored headend title, shown when
        // the file is loaded, while the field drives the file name and success note.
        String lineupName = "";
        double primeTime = 0;
        String zipCode = "";
        int countryId = 0;
        int cityId = 0;


        TransferObject transferObject = new TransferObject();

        StationDao stationDao = new StationDao(getActivity());
        stationDao.openDatabase();

        List<Station> stations = stationDao.getAllStations();
        stationDao.closeDatabase();

        ReminderDao reminderDao = new ReminderDao(getActivity());
        reminderDao.openDatabase();

        List<ShowReminder> showReminders = reminderDao.getAllShowReminders();
        List<Episode> showTracker = reminderDao.getAllEpisodes();

        reminderDao.closeDatabase();

        // These keys mirror those written by restoreFromBackup; defaults cover keys never stored,
        // such as sorting "stationNumber" and prime time 19.
        if (isLineupCustom) {
            lineupVersion = utilPref.getInt("STARTUP_CUSTOM_CHECK_LINEUP_VERSION", 0);
            primarySorting = utilPref.getString("pref_primary_sorting", "stationNumber");
            headendId = utilPref.getString("UTILS_CUSTOM_HEADEND_ID", "");
            deviceFlag = utilPref.getString("UTILS_CUSTOM_DEVICE_FLAG", "");
            deviceName = utilPref.getString("UTILS_CUSTOM_DEVICE_NAME", "");
            headendTitle = utilPref.getString("UTILS_CUSTOM_HEADEND_TITLE", "");
            primeTime = utilPref.getFloat("UTILS_CUSTOM_PRIME_TIME", 19f);
            zipCode = utilPref.getString("UTILS_CUSTOM_ZIP_CODE", "");
            countryId = utilPref.getInt("UTILS_CUSTOM_COUNTRY_ID", 0);
            cityId = utilPref.getInt("UTILS_CUSTOM_CITY_ID", 0);
            lineupName = "Customized Channel Lineup";
        } else {
            lineupVersion = utilPref.getInt("STARTUP_CHECK_LINEUP_VERSION", 0);
            primarySorting = utilPref.getString("pref_primary_sorting", "stationNumber");
            headendId = utilPref.getString("UTILS_HEADEND_ID", "");
            deviceFlag = utilPref.getString("UTILS_DEVICE_FLAG", "");
            deviceName = utilPref.getString("UTILS_DEVICE_NAME", "");
            headendTitle = utilPref.getString("UTILS_HEADEND_TITLE", "");
            primeTime = utilPref.getFloat("UTILS_PRIME_TIME", 19f);
            zipCode = utilPref.getString("UTILS_ZIP_CODE", "");
            countryId = utilPref.getInt("UTILS_COUNTRY_ID", 0);
            cityId = utilPref.getInt("UTILS_CITY_ID", 0);

            // For example, title "Metro Cable" with device "Box" gives "Metro Cable (Box)", and an
            // empty device name gives just "Metro Cable".
            lineupName = headendTitle + (!"".equals(deviceName) ? " (" + deviceName + ")" : "");
        }

        transferObject.setCustomLineup(isLineupCustom);
        transferObject.setHasDataCustomLineup(hasDataLineupCustom);

        transferObject.setStations(stations);
        transferObject.setShowReminders(showReminders);
        transferObject.setShowTracker(showTracker);

        Headend headend = new Headend (headendId, deviceFlag, deviceName, headendTitle, primeTime, "");
        LocationInfo locationInfo = new LocationInfo (zipCode, cityId, "", "", countryId);
        transferObject.setLineupVersion(lineupVersion);
        transferObject.setPrimarySorting(primarySorting);
        transferObject.setHeadend(headend);
        transferObject.setLocationInfo(locationInfo);

        transferObject.setHeadendTitle(lineupName);
        // Stored in seconds; getFormattedTime shows it in the loaded summary and in
        // confirmRestore's dialog.
        transferObject.setTime(TimeUtils.getCurrentTimeSeconds());

        writeBackupFile(uri, transferObject);
    }

    /**
     * Does nothing until a backup has been loaded. The positive button shows SettingsActivity's
     * restore progress before starting restoreFromBackup, whose handler later dismisses it; the
     * negative button only closes the dialog.
     */
    public void confirmRestore () {
        if (transferObject!=null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((SettingsActivity)getActivity()).showRestoreProgress();
                            restoreFromBackup();
                        }
                    });
            alertDialogBuilder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });

            String alertText = "Do you want to restore channel lineup from backup file " +
                    "(generated on " +  transferObject.getFormattedTime() + ")? " +
                    "This action cannot be undone!";

            alertDialogBuilder.setMessage(alertText).setTitle("Restore");

            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();
        }
    }

    /**
     * Reaches confirmRestore, which ignores the click when no backup is loaded.
     */
    public void onRestoreClicked () {
        confirmRestore();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // 5001 comes from startBackup and leads to exportBackup, 5002 from browseBackupFile and
        // leads to loadBackupDetails; a cancelled picker or missing result data does nothing.
        if (requestCode == 5001
                && resultCode == Activity.RESULT_OK) {
            // The result data contains a URI for the document or directory that
            // the user selected.
            Uri uri = null;
            if (resultData != null) {
                uri = resultData.getData();
                // Perform operations on the document using its URI.
                exportBackup(uri);
            }
        } else if (requestCode == 5002
        && resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            if (resultData != null) {
                uri = resultData.getData();
                // Perform operations on the document using its URI.
               loadBackupDetails(uri);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views found here are used by the later picker and loader callbacks, which assume
        // this has run; backupNote is made visible only by writeBackupFile.
        rootView = inflater.inflate(R.layout.fragment_transfer, container, false);

        restoreNote = rootView.findViewById(R.id.restore_note);

        backupButton = rootView.findViewById(R.id.backup_button);
        restoreButton = rootView.findViewById(R.id.restore_button);
        backupNote = rootView.findViewById(R.id.backup_note);

        return rootView;
    }

}
