/*
 * Acts on the OK button of the channel-refresh prompt: it shows a non-cancellable wait dialog,
 * saves the fragment's settings, gives the activity to ChannelUpdateViewModel and observes its
 * update result. A positive error code opens the activity's error dialog; otherwise the lineup is
 * reset, which also closes the wait dialog.
 */
package com.dalvelor.tvlistings;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import app.dialog.WaitDialog;

import q6.ChannelUpdateViewModel;

class RefreshClickListener implements DialogInterface.OnClickListener {

    final CLSettingsActivity activity;

    RefreshClickListener(CLSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        Bundle bundle = new Bundle();
        bundle.putString("dialogMessage", "Updating Channels...");
        activity.processingDialog = new WaitDialog();
        activity.processingDialog.setCancelable(false);
        activity.processingDialog.setArguments(bundle);
        // The tag must be "ProcessingDialogFragment", because dismissProcessingDialog finds the
        // dialog by that tag.
        activity.processingDialog.show(activity.getSupportFragmentManager(), "ProcessingDialogFragment");

        if (activity.lineupFragment != null)
            activity.lineupFragment.saveSettings();

        ChannelUpdateViewModel channelUpdateViewModel = new ViewModelProvider(activity).get(ChannelUpdateViewModel.class);
        channelUpdateViewModel.setActivity(activity);
        // The observer is tied to this activity's lifecycle; a recreated activity observes
        // lastResult instead.
        channelUpdateViewModel.updateResult().observe(activity, errorCode -> handleUpdateResult(channelUpdateViewModel, errorCode));
    }

    private void handleUpdateResult(ChannelUpdateViewModel channelUpdateViewModel, Integer errorCode) {
        if (errorCode > 0) {
            activity.showErrorDialog(errorCode, null);
        } else {
            activity.resetLineup();
        }
        channelUpdateViewModel.setActivity(activity);
    }
}
