/*
 * Shows the open-source license text in a dialog with no title. RootCheckActivity.showLicenses
 * opens it, and tapping the OK text dismisses it.
 */
package com.quarelia.rootcheck;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/*
 * Dialog for showing OSS software licenses
 */

public class DisplayLicenses extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called in onCreate, before the dialog is built, for the title bar to be dropped;
        // a theme of 0 keeps the default.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_licenses, container);
        TextView txtDlgLicenseOK = (TextView) v.findViewById(R.id.txtDlgLicenseOK);

        txtDlgLicenseOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog and removes this fragment from the manager that showed it.
                dismiss();
            }
        });

        return v;
    }
}
