package com.lanronia.periit;

import android.support.v4.app.DialogFragment;

/**
 * A scan result message; the screen that shows it listens for its positive button.
 */
public class MessageDialogFragment extends DialogFragment {

    public interface MessageDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);
    }
}
