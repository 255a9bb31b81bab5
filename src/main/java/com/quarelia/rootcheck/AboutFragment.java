/*
 * Builds the About tab. When its view is created, it types out the app name in upper case followed
 * by the version name. When its visibility hint changes, it shows a "Rate Me" card only if the
 * root check has stored the rooted status in RootCheckActivity's shared static field. Tapping that
 * card opens this app's store listing through openInPlayStore.
 */
package com.quarelia.rootcheck;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class AboutFragment extends Fragment {
    public static AboutFragment createInstance() {
        return new AboutFragment();
    }

    /**
     * Tab position set by RootCheckActivity when it builds the pager (4 for this tab); nothing in
     * this class reads it.
     */
    int mTabId;
    void setTabId(int tabId) { mTabId = tabId; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.fragment_about1, container, false);

        Typewriter twtxtAboutVersion= (Typewriter) v.findViewById(R.id.twtxtAboutVersion);
        String strAppName = getString(R.string.app_name).toUpperCase();
        twtxtAboutVersion.setCharacterDelay(150);
        // The version text is read from the hosting activity, so this needs the fragment to be
        // attached, which holds inside onCreateView.
        twtxtAboutVersion.animateText( strAppName + " " + Utils.getAppVersionName(getActivity()));

        return v;
    }

    public void openInPlayStore(String packageName) {
        String url;

        try {
            // Probes for the store app package; if getPackageInfo throws because it is absent, the
            // web listing URL is used instead, so a browser can still handle the intent.
            getActivity().getPackageManager().getPackageInfo("com.android.vending", 0);
            url = "market://details?id=" + packageName;
        } catch (Exception e) {
            url = "https://play.google.com/store/apps/details?id=" + packageName;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the store open in its own task, and NEW_DOCUMENT gives it a separate
        // recents entry.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        getActivity().startActivity(intent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // don't do anything until the UI is ready
        if(getView() == null) return;

       // Runs again each time the tab's hint changes, so the card follows the newest root status
       // rather than the one at view creation.
       CardView cardRateMe = (CardView) getView().findViewById(R.id.cardRateMe);
       if(cardRateMe == null) return;

       // if not rooted, then "Rate Me" card is not shown. If root then "Rate Me" card is shown.
       if(RootCheckActivity.suAvailable.equals(RootCheckActivity.ROOTED)) {
            // Compared by string value against ROOTED, which CheckRoot writes once su probing
            // ends; until then the status is "NOT ROOTED", so the card stays hidden.
            cardRateMe.setVisibility(View.VISIBLE);
            cardRateMe.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The running app's own package name, so the listing shown is always this
                    // app's.
                    String pkg =  getActivity().getPackageName();
                    openInPlayStore(pkg);
                }
            });
        } else {
            cardRateMe.setVisibility(View.GONE);
        }
    }
}
