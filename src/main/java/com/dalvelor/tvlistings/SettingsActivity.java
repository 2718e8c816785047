package com.dalvelor.tvlistings;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.dialog.WaitDialog;
import app.fragments.SettingsFragment;
import app.fragments.TransferFragment;

/**
 * Hosts the settings screen and, from its transfer entry, the lineup backup and restore screen.
 * The result code tells the caller whether the lists need to be drawn again.
 */
public class SettingsActivity extends AppCompatActivity {
    private int resultCode = RESULT_CANCELED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        if (savedInstanceState != null) {
            resultCode = savedInstanceState.getInt("resultCode", RESULT_CANCELED);
        } else {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new SettingsFragment(), "fragmentSettings")
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("resultCode", resultCode);
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public void finish() {
        setResult(resultCode);
        super.finish();
    }

    public void showRestoreProgress() {
        WaitDialog processingDialog = new WaitDialog();
        processingDialog.setCancelable(false);
        Bundle args = new Bundle();
        args.putString("dialogMessage", "Restoring Channel Lineup...");
        processingDialog.setArguments(args);
        processingDialog.show(getSupportFragmentManager(), "ProcessingDialogFragment");
    }

    public void dismissProcessingDialog() {
        Fragment prev = getSupportFragmentManager().findFragmentByTag("ProcessingDialogFragment");
        // dismiss the progress dialog (if applicable)
        if (prev != null) {
            ((DialogFragment) prev).dismiss();
        }
    }

    private TransferFragment getTransferFragment() {
        return (TransferFragment) getSupportFragmentManager().findFragmentByTag("fragmentTransfer");
    }

    // The buttons of fragment_transfer (android:onClick)
    public void startBackup(View view) {
        getTransferFragment().startBackup();
    }

    public void browseBackupFile(View view) {
        getTransferFragment().browseBackupFile();
    }

    public void onRestoreClicked(View view) {
        getTransferFragment().onRestoreClicked();
    }
}
