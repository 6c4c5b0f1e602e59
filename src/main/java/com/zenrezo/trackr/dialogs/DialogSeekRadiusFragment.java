/*
 * Lets the user pick a geofence radius with a seek bar and saves it to the "seek_bar_value"
 * preference when OK is pressed. The seek bar and the stored value are in kilometres; when the
 * unit preference is not 1, the label shows them converted to miles. The progressValue field is
 * shared state: the seek listener updates it on every move and the OK handler saves it, so closing
 * the dialog without OK leaves the preference unchanged.
 */
package com.zenrezo.trackr.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrezo.trackr.R;
import com.zenrezo.trackr.utils.PrefsUtils;

/**
 * Dialog of radius geofences
 */
public class DialogSeekRadiusFragment extends DialogFragment {

    private int progressValue;
    private TextView skTextView;
    private boolean kiloToMi;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_seekbar, null);

        skTextView = (TextView) view.findViewById(R.id.seek_bar_text);
        SeekBar sb = (SeekBar) view.findViewById(R.id.seek_bar);
        // Unit preference 1 means kilometres
        kiloToMi = Integer.valueOf(new PrefsUtils(getActivity()).getPrefString("unit")) != 1;

        // Starts from the saved radius, so reopening the dialog shows the last value saved with
        // OK.
        progressValue = new PrefsUtils(getActivity()).getPrefInteger("seek_bar_value");
        sb.setProgress(progressValue);
        skTextView.setText(String.format("%s %d %s", getString(R.string.seekbar_instruction),
                kiloToMi ? toMiles(progressValue) : progressValue,
                        (kiloToMi) ? getString(R.string.seekbar_title_miles) : getString(R.string.seekbar_title_kilometers)));

        // Set the dialog layout
        builder.setView(view).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // A radius of 0 is saved as 1, so this button never stores 0.
                new PrefsUtils(getActivity()).setPrefInt("seek_bar_value", (progressValue == 0) ? 1 : progressValue);
            }
        });

        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows either the raw progress or its miles conversion, while
                // progressValue always keeps the kilometre value that OK saves.
                skTextView.setText(String.format("%s %d %s",
                        getString(R.string.seekbar_instruction),
                        kiloToMi ? toMiles(progress) : progress,
                                kiloToMi ? getString(R.string.seekbar_title_miles) : getString(R.string.seekbar_title_kilometers)));
                progressValue = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        return builder.create();
    }

    private int toMiles(int kilometers){
        // Converts at 0.621 miles per kilometre and rounds to the nearest whole number: 10 km
        // gives 6.21, shown as 6, and 1 km gives 0.621, shown as 1.
        return Math.round(kilometers * 0.621f);
    }

}
