package com.quarelia.rootcheck;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Tab reporting whether busybox is on the path, its permission string and the first line of its
 * output; results go into RootCheckActivity's static fields so they can be emailed or shared.
 */
public class BusyBoxCheckFragment extends Fragment {
    public static BusyBoxCheckFragment createInstance() { return new BusyBoxCheckFragment(); }

    int mTabId;
    void setTabId(int tabId) { mTabId = tabId; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.fragment_busybox_check, container, false);

        checkBusyBox(v);

        ImageView imgBusyBoxCheckRetry = (ImageView) v.findViewById(R.id.imgBusyBoxCheckRetry);
        // The tag holds the fragment's root layout; the click handler below only opens a store
        // search for busybox.
        imgBusyBoxCheckRetry.setTag(v);
        imgBusyBoxCheckRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchText = "busybox";
                Utils.openInPlayStoreSearch(searchText, getActivity());
            }
        });

        return v;
    }

    /**
     * Finds busybox on the calling thread; its permission and version are read in the background.
     */
    void checkBusyBox(LinearLayout v) {
        Typewriter twtxtBusyboxIsInstalled= (Typewriter) v.findViewById(R.id.twtxtBusyboxIsInstalled);
        TextView txtFragBusyBoxPath = (TextView ) v.findViewById(R.id.txtFragBusyBoxPath);
        TextView txtFragBusyBoxVersion = (TextView ) v.findViewById(R.id.txtFragBusyBoxVersion);
        TextView txtFragBusyBoxPerm = (TextView ) v.findViewById(R.id.txtFragBusyBoxPerm);
        TextView txtBusyBoxSystem = (TextView ) v.findViewById(R.id.txtBusyBoxSystem);
        ImageView imgBusyBoxCheckRetry = (ImageView) v.findViewById(R.id.imgBusyBoxCheckRetry);
        TextView txtIsBusyboxIsInstalledSizeMatch = (TextView) v.findViewById(R.id.txtIsBusyboxIsInstalledSizeMatch);


        twtxtBusyboxIsInstalled.setCharacterDelay(150);
        twtxtBusyboxIsInstalled.setTextColor(Color.parseColor("#EBECED"));
        twtxtBusyboxIsInstalled.animateText( "CHECKING...");

        // check if busybox is installed
        RootCheckActivity.busyboxPath = Utils.getWhichPath("busybox");

        twtxtBusyboxIsInstalled.setTextColor(Color.parseColor("#FF6C81"));
        // An empty string from getWhichPath means busybox was not found.
        if(RootCheckActivity.busyboxPath.equals("")) {
            twtxtBusyboxIsInstalled.animateText( "NOT INSTALLED");

            RootCheckActivity.busyboxPath = "Not found";
            RootCheckActivity.busyBoxVersion = "Unable to determine";
            RootCheckActivity.busyBoxPerm= "Unable to determine";

            txtFragBusyBoxPath.setText(RootCheckActivity.busyboxPath);
            txtFragBusyBoxVersion.setText(RootCheckActivity.busyBoxVersion);
            txtFragBusyBoxPerm.setText(RootCheckActivity.busyBoxPerm);

            // show the retry button. We now do the search in google play in imgBusyBoxCheckRetry.setOnClickListener

            imgBusyBoxCheckRetry.setVisibility(View.VISIBLE);
        } else {
            twtxtBusyboxIsInstalled.animateText( "INSTALLED");

            // su may prompt and the shell calls block, so they run in the background and the
            // rows are set on the main thread once they return.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // check busybox permission
                    RootCheckActivity.busyBoxPerm = Utils.getExecPermission(RootCheckActivity.busyboxPath);

                    // check busybox version
                    RootCheckActivity.busyBoxVersion = "Unable to determine";
                    // Stays null when su is unavailable and the permission test below fails, leaving the
                    // version as "Unable to determine".
                    List<String> stringList = null;
                    if (eu.chainfire.libsuperuser.Shell.SU.available()) {
                        stringList = eu.chainfire.libsuperuser.Shell.SU.run("busybox");
                    }

                    // if we cant access the binary using su, try accessing it from regular shell
                    if(stringList == null) {

                        /*
                         * if permission is less than "rwxr-xr-x", then we might need root shell to access busybox ver.
                         * So, no sense to try to get busybox ver. if permission is < "rwxr-xr-x" and we are in sh instead of su
                         */

                        if((!RootCheckActivity.busyBoxPerm.equals("Unable to determine")) &&
                                (RootCheckActivity.busyBoxPerm.length() >= 9) &&
                                (RootCheckActivity.busyBoxPerm.charAt(RootCheckActivity.busyBoxPerm.length() - 1) == 'x')) {
                            // Reached only when the permission string has at least 9 characters and ends
                            // in 'x', meaning others may execute it; e.g. "rwxr-xr-x" passes and
                            // "rwxr-x---" does not.
                            stringList = eu.chainfire.libsuperuser.Shell.SH.run("busybox");
                        }
                    }

                    // Only the first output line is kept as the version; empty output leaves "Unable to
                    // determine".
                    if(stringList != null) {
                        if(stringList.size() > 0) {
                            RootCheckActivity.busyBoxVersion = stringList.get(0);
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    txtFragBusyBoxPath.setText(RootCheckActivity.busyboxPath);
                    txtFragBusyBoxVersion.setText(RootCheckActivity.busyBoxVersion);
                    txtFragBusyBoxPerm.setText(RootCheckActivity.busyBoxPerm);
                    // Hide the retry icon once busybox has been found.
                    imgBusyBoxCheckRetry.setVisibility(View.GONE);
                }
            }.execute();
        }
    }
}
