/*
 * Runs the root check tab. When its view is created, it slides three panels in with staggered
 * spring animations, fills a device-info list and starts a CheckRoot task; the retry icon can
 * start that task again. CheckRoot shows "CHECKING..." and the PATH value on the main thread,
 * probes su in the background, then writes every result into RootCheckActivity's static fields and
 * the matching text views. Those statics are what the About tab and the email and share reports
 * read.
 */
package com.quarelia.rootcheck;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zach.salman.springylib.SpringAnimationType;
import com.zach.salman.springylib.SpringyAnimator;

import eu.chainfire.libsuperuser.Shell;

import java.util.ArrayList;
import java.util.List;

public class RootCheckFragment extends Fragment {
    public static RootCheckFragment createInstance() { return new RootCheckFragment(); }

    int mTabId;
    void setTabId(int tabId) { mTabId = tabId; }

    /**
     * Kept as a field across view creations, so it is cleared first to keep panels from an earlier
     * view out of the animation loop.
     */
    List<View> views = new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.fragment_root_check, container, false);

        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        views.clear();
        views.add(v.findViewById(R.id.frmRootCheckStatus));
        views.add(v.findViewById(R.id.frmRootCheckRootDetails));
        views.add(v.findViewById(R.id.frmRootCheckRootDevice));

        //animate each view with SpringyAnimator
        final SpringyAnimator spring = new SpringyAnimator(SpringAnimationType.TRANSLATEY, 10, 10, screenHeight, 0);
        for (int i = 0; i < views.size(); i++) {
            // Copied into a final local so each runnable captures the index of its own iteration.
            final int index = i;
            // Panel i starts after i * 100 ms, so the three panels start at 0, 100 and 200 ms and
            // arrive one after another.
            views.get(i).postDelayed(new Runnable() {
                @Override
                public void run() {
                    spring.startSpring(views.get(index));
                }
            }, i * 100);
        }
        setupRecyclerView((RecyclerView) v.findViewById(R.id.my_recycler_view));

        // execute runs onPreExecute on the main thread before returning, so "CHECKING..." and PATH
        // show before the background probe begins.
        new CheckRoot().setUp(v).execute();
        ImageView imgSystemCheckRetry = (ImageView) v.findViewById(R.id.imgSystemCheckRetry);
        // The listener's own parameter v is the image view and hides the outer layout, so the
        // layout travels in the tag and is read back on click.
        imgSystemCheckRetry.setTag(v);
        imgSystemCheckRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout lParent = (LinearLayout) v.getTag();
                // A new task is built on each tap because an AsyncTask instance can be executed
                // only once.
                new CheckRoot().setUp(lParent).execute();
            }
        });

        return v;
    }

    /**
     * Results are kept in private fields, written by doInBackground and read in onPostExecute.
     * setUp must be called before execute, because onPreExecute already uses the layout.
     */
    private class CheckRoot extends AsyncTask<Void, Void, Void> {
        /**
         * A boolean that hides the static status string of the same name in RootCheckActivity.
         */
        private boolean suAvailable = false;
        private String suVersion = null;
        private String suVersionInternal = null;
        private List<String> suResult =null;

        private LinearLayout lFragmentRootCheck = null;
        public CheckRoot setUp(LinearLayout _lFragmentRootCheck) {
            lFragmentRootCheck = _lFragmentRootCheck;
            return this;
        }

        @Override
        protected void onPreExecute() {
            Typewriter twtxtIsRooted = (Typewriter) lFragmentRootCheck.findViewById(R.id.twtxtIsRooted);
            twtxtIsRooted.setCharacterDelay(150);
            twtxtIsRooted.animateText( "CHECKING...");

            // System.getenv returns null when PATH is unset, which is mapped to "N/A" below.
            RootCheckActivity.pathVar = System.getenv("PATH");
            if(RootCheckActivity.pathVar == null) {
                RootCheckActivity.pathVar = "N/A";
            }
            TextView txtFragRootCheckRootInfoSuENVPATH = (TextView) lFragmentRootCheck.findViewById(R.id.txtFragRootCheckRootInfoSuENVPATH);
            txtFragRootCheckRootInfoSuENVPATH.setText(RootCheckActivity.pathVar);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Together with the 3000 ms sleep after the probe, this keeps "CHECKING..." up for at
            // least 3.5 s even when su answers at once; interruptions are ignored.
            try {Thread.sleep(500);} catch (Exception e) {}

            suAvailable = Shell.SU.available();
            if (suAvailable) {
                // Both version queries and the id command run only when su is available; otherwise
                // they stay null and are shown as "Unable to determine".
                suVersion = Shell.SU.version(false);
                suVersionInternal = Shell.SU.version(true);
                suResult = Shell.SU.run("id");
            }
            try { Thread.sleep(3000); } catch (Exception e) { }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            TextView txtFragRootCheckRootInfoSuPath = (TextView ) lFragmentRootCheck.findViewById(R.id.txtFragRootCheckRootInfoSuPath);
            TextView txtFragRootCheckRootInfoSuVersion1 = (TextView ) lFragmentRootCheck.findViewById(R.id.txtFragRootCheckRootInfoSuVersion1);
            TextView txtFragRootCheckRootInfoSuVersion2 = (TextView ) lFragmentRootCheck.findViewById(R.id.txtFragRootCheckRootInfoSuVersion2);
            TextView txtFragRootCheckRootInfoSuId = (TextView ) lFragmentRootCheck.findViewById(R.id.txtFragRootCheckRootInfoSuId);


            // Output lines of id are joined with no separator; a one-line result is kept as it is.
            String strId = "";
            if (suResult != null) {
               for (String strTemp: suResult) {
                   strId += strTemp;
                }
            }

            Typewriter twtxtIsRooted = (Typewriter) lFragmentRootCheck.findViewById(R.id.twtxtIsRooted);
            twtxtIsRooted.setCharacterDelay(150);
            // The static status string is set before the heading types it out, so other tabs see
            // the same value.
            RootCheckActivity.suAvailable = (suAvailable ? RootCheckActivity.ROOTED : "NOT ROOTED");

            twtxtIsRooted.animateText( RootCheckActivity.suAvailable);
            // The su path is looked up here on the main thread, whether or not su answered, and an
            // empty result becomes "Not found".
            RootCheckActivity.suPath = Utils.getWhichPath("su");
            RootCheckActivity.suPath = RootCheckActivity.suPath.equals("") ? "Not found" :
                    RootCheckActivity.suPath;
            txtFragRootCheckRootInfoSuPath.setText(RootCheckActivity.suPath);

            RootCheckActivity.suVersion = (suVersion == null ? "Unable to determine" : suVersion);
            txtFragRootCheckRootInfoSuVersion1.setText(RootCheckActivity.suVersion);

            RootCheckActivity.suVersionInternal = (suVersionInternal == null ? "Unable to determine" :
                    suVersionInternal);
            txtFragRootCheckRootInfoSuVersion2.setText(RootCheckActivity.suVersionInternal);

            // Tests suResult for null rather than strId for empty, so a run with empty output
            // shows an empty id while no run at all shows "Unable to determine".
            RootCheckActivity.strId = (suResult == null ? "Unable to determine" : strId);
            txtFragRootCheckRootInfoSuId.setText(RootCheckActivity.strId);
        }
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        List<DeviceInfo> itemList = Utils.createDeviceInfoList();

        recyclerView.setAdapter(new RecyclerAdapter(itemList));
        // Tells the RecyclerView that item changes do not resize it, so it can skip a relayout of
        // itself.
        recyclerView.setHasFixedSize(true);
    }
}
