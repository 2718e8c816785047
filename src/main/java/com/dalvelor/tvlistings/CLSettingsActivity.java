/*
 * Hosts a custom channel-lineup editor: a fragment holds and edits the station list, and this
 * activity supplies the toolbar, the add-channels context menu on the floating button, and the
 * dialogs around it. Channels come in two ways: the search screen returns stations that go
 * straight into the fragment, and the config screen, on success, triggers a lineup reset through
 * the activity-scoped LineupResetViewModel. Every finish call reports resultCode, which turns
 * RESULT_OK once settings are saved or stations are added. A channel refresh runs through
 * RefreshClickListener and ChannelUpdateViewModel, under a wait dialog tagged
 * "ProcessingDialogFragment" that the error and reset paths dismiss.
 */
package com.dalvelor.tvlistings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import k6.ConfirmSettingsDialog;
import k6.DialogCallbacks;
import k6.MessageDialogFragment;
import k6.ProcessingDialogCallbacks;
import app.dialog.WaitDialog;

import app.dialog.SortDialog;
import app.fragments.CustomLineupSettingsFragment;

import com.dalvelor.models.Station;

import p6.LineupUtils;

import q6.ChannelUpdateViewModel;
import q6.LineupResetViewModel;

public class CLSettingsActivity extends AppCompatActivity implements ConfirmSettingsDialog.ConfirmDialogListener, ProcessingDialogCallbacks.ProcessingDialogListener, DialogCallbacks.LineupDialogListener, SortDialog.SortDialogListener {

    /**
     * Created in onCreate on first launch, or restored from the saved state under
     * "fragmentCustomLineupSettings" after recreation.
     */
    CustomLineupSettingsFragment lineupFragment;
    /**
     * Assigned by RefreshClickListener when a refresh starts; dismissal goes by fragment tag, not
     * through this field.
     */
    WaitDialog processingDialog;
    /**
     * Stays RESULT_CANCELED unless a save, the done action or a search that adds stations sets
     * RESULT_OK; finish hands it to setResult.
     */
    int resultCode = RESULT_CANCELED;
    /**
     * The list the fragment shows, handed back to it after recreation.
     */
    List<Station> stations = new ArrayList<>();

    ActivityResultLauncher<Intent> configLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Any other result code, such as a back press on the config screen, leaves the
                    // lineup as it is.
                    if (result.getResultCode() == RESULT_OK) {
                        // ViewModelProvider scoped to this activity returns the same
                        // LineupResetViewModel that loadStations observes, so the reset reaches
                        // that observer.
                        LineupResetViewModel lineupResetViewModel = new ViewModelProvider(CLSettingsActivity.this).get(LineupResetViewModel.class);
                        lineupResetViewModel.reset();
                    }
                }
            });

    ActivityResultLauncher<Intent> searchLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            // The search screen returns its picks as a serializable list under
                            // "STATION_ADDED_DATA_EXTRA"; an empty or absent list changes nothing.
                            List stationsAdded = (List) data.getExtras().getSerializable("STATION_ADDED_DATA_EXTRA");
                            if (stationsAdded != null && stationsAdded.size() > 0) {
                                lineupFragment.addStationsFromSearch(stationsAdded);
                                // Adding stations counts as a change, so the caller sees RESULT_OK
                                // even if the user later discards on back.
                                resultCode = RESULT_OK;
                                LineupUtils.updateLineupState(CLSettingsActivity.this, true);
                            }
                        } else {
                            Log.e("Dev", "stationsAdded is null");
                        }
                    }
                }
            });

    private void showAddChannelsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.continue_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Pending edits are saved before leaving for the config screen, whose OK result
                // resets the lineup.
                if (lineupFragment != null)
                    lineupFragment.saveSettings();
                openConfigActivity();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setMessage("This allows you to add channels from an existing channel lineup via Zip Code.")
                .setTitle("Confirm");
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void openConfigActivity() {
        Intent intent = new Intent(this, CustomLineupConfigActivity.class);
        configLauncher.launch(intent);
    }

    private void showChannelLimitDialog() {
        // Shown through the fragment manager, so it is restored with the activity after a
        // configuration change.
        MessageDialogFragment channelLimitAlert = new MessageDialogFragment();
        channelLimitAlert.setCancelable(true);
        Bundle args = new Bundle();
        args.putString("dialogTitle", "Channel Limit Reached");
        args.putString("dialogMessage", "You have reached the limit of 500 channels. Please delete unused channels and try again!");
        channelLimitAlert.setArguments(args);
        channelLimitAlert.show(this.getSupportFragmentManager(), "MessageDialogFragment");
    }

    @Override
    public void onDiscardChanges(DialogFragment dialog) {
        // finish still runs setResult with the current resultCode, so a discard after a search
        // that added stations still reports RESULT_OK.
        finish();
    }

    @Override
    public void onSaveChanges(DialogFragment dialog) {
        if (lineupFragment != null)
            lineupFragment.saveSettings();
        resultCode = RESULT_OK;
        finish();
    }

    @Override
    public void setSearchText(String stationText) {
    }

    @Override
    public void finish() {
        // Every finish path, including the done action and both confirm-dialog choices, goes
        // through here, so the result always matches resultCode.
        setResult(resultCode);
        super.finish();
    }

    @Override
    public void onStationEdited(DialogFragment dialog) {
        lineupFragment.refreshList();
    }

    /**
     * Code 1 means no connection and code 2 a server error; any other code falls to the last
     * branch.
     */
    public void showErrorDialog(int errorCode, final Callable<Void> callback) {
        // dismiss the progress dialog (if applicable)
        dismissProcessingDialog();

        String errorDetails, errorTitle;

        if (errorCode == 1) {
            errorTitle = "No Internet Connection";
            errorDetails = "Please check your internet connection and try again.";
        } else if (errorCode == 2) {
            errorTitle = "Temporary Server Error";
            errorDetails = "Please try again in a few minutes. Thank you for being patient!";
        } else {
            errorTitle = "";
            errorDetails = "";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setMessage(errorDetails)
                .setTitle(errorTitle);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void dismissProcessingDialog() {
        // Lookup by tag finds the wait dialog that RefreshClickListener shows, even in a recreated
        // activity whose processingDialog field is null.
        Fragment prev = this.getSupportFragmentManager().findFragmentByTag("ProcessingDialogFragment");
        // dismiss the progress dialog (if applicable)
        if (prev != null) {
            ((DialogFragment) prev).dismiss();
        }
    }

    public void setToolbarTitle(String showTitle) {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(showTitle);
        }
    }

    public void resetLineup() {
        // Same activity-scoped view model as in loadStations, so its observer pushes the reloaded
        // list to the fragment; the wait dialog is closed afterwards.
        LineupResetViewModel lineupResetViewModel = new ViewModelProvider(CLSettingsActivity.this).get(LineupResetViewModel.class);
        lineupResetViewModel.reset();
        dismissProcessingDialog();
    }

    public List<Station> getStations() {
        return stations;
    }

    public void setStations(List<Station> stations) {
        this.stations = stations;
    }

    /**
     * The editor works on the custom lineup, so it becomes the lineup the app uses; its channels
     * are read and handed to the fragment, again after every reset.
     */
    public void loadStations() {
        LineupUtils.updateLineupState(this, true);
        LineupResetViewModel lineupResetViewModel = new ViewModelProvider(this).get(LineupResetViewModel.class);
        lineupResetViewModel.getStations().observe(this, list -> {
            stations = list;
            // The field is kept in step with the fragment so getStations returns what the fragment
            // shows.
            lineupFragment.setStations(list);
        });
        lineupResetViewModel.loadStations(this);
    }

    @Override
    public void onSortSelected(String primarySorting) {
        if (lineupFragment != null) {
            lineupFragment.setPrimarySorting(primarySorting);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_lineup_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        // A null bundle means first launch, so the fragment is created here; otherwise the
        // fragment manager has already restored it.
        if (savedInstanceState == null) {
            lineupFragment = new CustomLineupSettingsFragment();
            this.getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, lineupFragment)
                    .commit();
            // Runs the add at once so lineupFragment is attached before any menu or dialog
            // callback uses it.
            this.getSupportFragmentManager().executePendingTransactions();
        } else {
            // Restores a RESULT_OK earned before recreation so it is not lost.
            resultCode = savedInstanceState.getInt("resultCode");
            lineupFragment = (CustomLineupSettingsFragment) this.getSupportFragmentManager().getFragment(savedInstanceState, "fragmentCustomLineupSettings");
            // After recreation this instance observes lastResult from the view model, so a
            // result that arrives later is handled here and not by the destroyed activity.
            ChannelUpdateViewModel channelUpdateViewModel = new ViewModelProvider(this).get(ChannelUpdateViewModel.class);
            channelUpdateViewModel.lastResult().observe(this, errorCode -> handleUpdateResult(channelUpdateViewModel, errorCode));
        }

        FloatingActionButton fab = findViewById(R.id.fab);
        // Registering the button lets openContextMenu below show the add-channels menu on a plain
        // tap.
        registerForContextMenu(fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FloatingActionButton fab = findViewById(R.id.fab);
                openContextMenu(fab);
            }
        });

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu,
                                    View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, view, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.add_channels_context, menu);
        menu.setHeaderTitle("Add channels by:");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.custom_lineup_settings, menu);
        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.search) {
            if (lineupFragment != null) {
                // The fragment's list holds more than 500 stations, so adding is refused and the
                // limit message is shown instead.
                if (lineupFragment.getStations().size() > 500) {
                    showChannelLimitDialog();
                } else {
                    Intent intent = new Intent(this.getBaseContext(), SearchStationActivity.class);
                    searchLauncher.launch(intent);
                }
            }
            return true;
        } else if (id == R.id.lineup) {
            if (lineupFragment != null) {
                if (lineupFragment.getStations().size() > 500) {
                    showChannelLimitDialog();
                } else {
                    showAddChannelsDialog();
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow goes through onBackPressed, so it too asks whether to save or discard.
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else if (id == R.id.action_done_settings) {
            // Saving happens before finish so that RESULT_OK goes out with the changes already
            // stored.
            if (lineupFragment != null)
                lineupFragment.saveSettings();
            resultCode = RESULT_OK;
            finish();
        } else if (id == R.id.action_add_stations) {
            if (lineupFragment != null) {
                if (lineupFragment.getStations().size() > 500) {
                    showChannelLimitDialog();
                } else {
                    showAddChannelsDialog();
                }
            }
        } else if (id == R.id.action_refresh_station) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CLSettingsActivity.this);
            // On OK, RefreshClickListener shows the wait dialog, saves, and starts observing the
            // update result.
            builder.setPositiveButton(R.string.ok, new RefreshClickListener(this));
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                    dialog.dismiss();
                }
            });
            builder.setMessage("Do you want to update the latest channel information from server?")
                    .setTitle("Update channels");
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        // The done, add and refresh branches also fall through to the superclass call.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("resultCode", resultCode);
        // Stores the fragment reference so onCreate can get the same instance back under this key.
        this.getSupportFragmentManager().putFragment(outState, "fragmentCustomLineupSettings", lineupFragment);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly. The confirm dialog calls onDiscardChanges or onSaveChanges.
        ConfirmSettingsDialog confirmSettingsDialog = new ConfirmSettingsDialog();
        confirmSettingsDialog.show(this.getSupportFragmentManager(), "confirmStationSettingsDialogFragment");
    }

    /**
     * A positive code shows the matching error; zero or below counts as success and resets the
     * lineup.
     */
    private void handleUpdateResult(ChannelUpdateViewModel channelUpdateViewModel, Integer errorCode) {
        if (errorCode > 0) {
            showErrorDialog(errorCode, null);
        } else {
            resetLineup();
        }
        // Hands the view model this activity again once the result has been handled.
        channelUpdateViewModel.setActivity(CLSettingsActivity.this);
    }
}
