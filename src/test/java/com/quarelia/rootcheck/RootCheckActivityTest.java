/*
 * Drives the main screen under Robolectric with a paused main looper, checking each tab's texts,
 * the intents its buttons start, and the share and email reports. The @Before hook makes the app's
 * AsyncTask background work wait in heldChecks, so a test chooses when the root and busybox checks
 * run by calling runHeldChecks or finishRootCheck. Time moves only through idle, which advances
 * the looper's clock and so drives the typing and spring animations. RootCheckActivity.suAvailable
 * is static and shared by all tests, so start resets it, and the busybox script that one test
 * writes is deleted after each test.
 */
package com.quarelia.rootcheck;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RootCheckActivityTest {
    /** On the PATH that the build gives the tests. */
    private static final File BUSYBOX = new File("target/test-bin/busybox");

    private RootCheckActivity activity;
    /** The root and busybox checks that the app starts, held so that none outlives its test and sets the next one's result. */
    private final List<Runnable> heldChecks = new ArrayList<>();

    /**
     * Moves the main looper's clock forward by millis and runs each message that falls due, so
     * posted delays such as a Typewriter character pass without real waiting; idle(0) runs only
     * what is already due.
     */
    static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the root check in the background has typed its result. */
    static void waitForRootCheck(RootCheckActivity activity) throws InterruptedException {
        TextView status = activity.findViewById(R.id.twtxtIsRooted);
        // Both "ROOTED" and "NOT ROOTED" end in "ROOTED", but partial typing such as "NOT ROOTE"
        // does not, so the loop ends once either result is fully typed; it never ends if neither
        // appears.
        while (!status.getText().toString().endsWith("ROOTED")) {
            // The real sleep gives a check that is not held, and so runs on its own thread, time
            // to post its result, and the idle then types that result out.
            Thread.sleep(50);
            idle(50);
        }
    }

    @Before
    public void holdChecks() {
        // Replaces the AsyncTask executor with a queue, so background work waits in heldChecks
        // until runHeldChecks and cannot finish during a later test.
        ShadowPausedAsyncTask.overrideExecutor(heldChecks::add);
    }

    private void runHeldChecks() {
        // Loops until the list is empty rather than over a snapshot, so a check that queues
        // another while it runs has that one run too.
        while (!heldChecks.isEmpty()) {
            heldChecks.remove(0).run();
        }
        // Delivers the results that the checks posted to the main thread, which is where the views
        // get updated.
        idle(0);
    }

    private void finishRootCheck() throws InterruptedException {
        runHeldChecks();
        waitForRootCheck(activity);
    }

    private void start() {
        // The field outlives each activity, and the retry test leaves it changed, so every start
        // gives the app the same starting value.
        RootCheckActivity.suAvailable = "NOT ROOTED";
        activity = Robolectric.setupActivity(RootCheckActivity.class);
        // Lets timed main-thread work such as typing and springs play out; the held checks have
        // not run yet, so anything that comes from them is still missing.
        idle(3000);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        // Returns the intent that the click started, or null when it started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    @After
    public void removeBusybox() {
        // Removing the script after each test keeps a later test from finding busybox on the PATH.
        BUSYBOX.delete();
    }

    @Test
    public void mainScreenHasTitleAndTabsInOrder() {
        start();
        assertEquals("Root Check", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        String[] titles = { "ROOT", "BUSYBOX", "SQLITE", "MYSELF" };
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText());
        }
    }

    @Test
    public void rootCheckSpringsCardsShowsResultsAndRetries() throws Exception {
        RootCheckActivity.suAvailable = "NOT ROOTED";
        // frames only as the clock moves, so that the springs' start can be seen
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.setupActivity(RootCheckActivity.class);
        idle(16); // lays the pages out
        idle(16); // starts the first card's spring
        View statusCard = activity.findViewById(R.id.frmRootCheckStatus);
        // The card sits one screen height down, the spring's start value, because only one frame
        // has run since it began.
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, statusCard.getTranslationY(), 0);

        ShadowChoreographer.setPaused(false); // frames again run by themselves as the clock jumps
        finishRootCheck();
        // Five seconds of clock is time for every spring to settle at translation 0 and for the
        // typing to complete.
        idle(5000);
        for (int id : new int[] { R.id.frmRootCheckStatus, R.id.frmRootCheckRootDetails, R.id.frmRootCheckRootDevice }) {
            assertEquals(0, activity.findViewById(id).getTranslationY(), 0);
        }
        // this machine's su gives root and prints a version for -V only
        assertEquals("ROOTED", text(R.id.twtxtIsRooted));
        // The path must name a real executable ending in /su, since the check runs this machine's
        // su.
        assertTrue(new File(text(R.id.txtFragRootCheckRootInfoSuPath)).canExecute());
        assertTrue(text(R.id.txtFragRootCheckRootInfoSuPath).endsWith("/su"));
        assertEquals("Unable to determine", text(R.id.txtFragRootCheckRootInfoSuVersion1));
        assertTrue(text(R.id.txtFragRootCheckRootInfoSuVersion2).startsWith("su from"));
        assertTrue(text(R.id.txtFragRootCheckRootInfoSuId).startsWith("uid=0(root)"));
        assertEquals(System.getenv("PATH"), text(R.id.txtFragRootCheckRootInfoSuENVPATH));

        RecyclerView deviceInfo = activity.findViewById(R.id.my_recycler_view);
        // There is one row for each entry of Utils.createDeviceInfoList, and the first row drawn
        // is the manufacturer.
        assertEquals(Utils.createDeviceInfoList().size(), deviceInfo.getAdapter().getItemCount());
        View firstRow = deviceInfo.getChildAt(0);
        assertEquals("MANUFACTURER", ((TextView) firstRow.findViewById(R.id.device_info_field)).getText());

        // A value that is neither result, so the final assert proves the retried check wrote the
        // field again.
        RootCheckActivity.suAvailable = "retrying";
        activity.findViewById(R.id.imgSystemCheckRetry).performClick();
        idle(200);
        // At Typewriter's default 150 ms delay, 200 ms of clock types the first character at 150
        // ms, and the next would come only at 300 ms, so exactly one character of the retry text
        // shows.
        assertEquals("C", text(R.id.twtxtIsRooted));
        finishRootCheck();
        assertEquals("ROOTED", RootCheckActivity.suAvailable);
    }

    @Test
    public void busyboxMissingShowsNotInstalledAndSearchesTheStore() {
        start();
        // With no busybox on the PATH, the tab reports it missing without the held checks having
        // run.
        assertEquals("NOT INSTALLED", text(R.id.twtxtBusyboxIsInstalled));
        assertEquals("Not found", text(R.id.txtFragBusyBoxPath));
        assertEquals("Unable to determine", text(R.id.txtFragBusyBoxVersion));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgBusyBoxCheckRetry).getVisibility());
        // While busybox is missing, the retry icon opens a store search instead of checking again.
        Intent search = click(R.id.imgBusyBoxCheckRetry);
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("https://play.google.com/store/search?q=busybox&c=apps", search.getDataString());

        String shared = click(R.id.imageShare).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.contains("BUSYBOX\n\nstatus: NOT INSTALLED\npath: Not found\n"));
    }

    @Test
    public void busyboxOnPathShowsItsPathPermissionAndVersion() throws Exception {
        BUSYBOX.getParentFile().mkdirs();
        try (FileWriter script = new FileWriter(BUSYBOX)) {
            // The script prints a version line and then a second line, so only its first line is
            // expected as the version.
            script.write("#!/bin/sh\necho 'BusyBox v1.36.1 multi-call binary.'\necho usage\n");
        }
        // Read and execute for all users, with write left to the owner as the file was created,
        // gives the -rwxr-xr-x mode asserted below.
        BUSYBOX.setReadable(true, false);
        BUSYBOX.setExecutable(true, false);
        start();
        assertEquals("INSTALLED", text(R.id.twtxtBusyboxIsInstalled));
        // the shell calls wait in the background while the tab shows
        assertEquals("", text(R.id.txtFragBusyBoxVersion));
        // Running the held shell calls fills in the path, permission and version rows.
        runHeldChecks();
        assertEquals(BUSYBOX.getAbsolutePath(), text(R.id.txtFragBusyBoxPath));
        assertEquals("-rwxr-xr-x", text(R.id.txtFragBusyBoxPerm));
        assertEquals("BusyBox v1.36.1 multi-call binary.", text(R.id.txtFragBusyBoxVersion));
        assertEquals(View.GONE, activity.findViewById(R.id.imgBusyBoxCheckRetry).getVisibility());

        String shared = click(R.id.imageShare).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.contains("BUSYBOX\n\nstatus: INSTALLED\npath: " + BUSYBOX.getAbsolutePath() + "\n"));
    }

    @Test
    public void sqliteTabOffersTheStoreUntilInstalled() {
        start();
        assertEquals("NOT INSTALLED", text(R.id.twtxtSqliteIsInstalled));
        Intent store = click(R.id.cardSqliteCheckBuy);
        assertEquals("https://play.google.com/store/apps/details?id=com.quarelia.sqlitemasterpro",
                store.getDataString());

        PackageInfo sqliteMaster = new PackageInfo();
        sqliteMaster.packageName = "com.quarelia.sqlitemasterpro";
        // The package goes into the shadow package manager, and the second start builds a new
        // activity that looks it up again.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(sqliteMaster);
        start();
        assertEquals("INSTALLED", text(R.id.twtxtSqliteIsInstalled));
        assertEquals(View.GONE, activity.findViewById(R.id.cardSqliteCheckBuy).getVisibility());
    }

    @Test
    public void aboutTabShowsVersionAndRateMeOnlyWhenRooted() throws Exception {
        start();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals("ROOT CHECK 1.0", text(R.id.twtxtAboutVersion));
        // Page 3 is the about tab, and the rate-me card stays hidden until the root check has
        // given a rooted result.
        pager.setCurrentItem(3);
        assertEquals(View.GONE, activity.findViewById(R.id.cardRateMe).getVisibility());

        finishRootCheck();
        // Setting the page that is already shown changes nothing, so moving to page 0 and back is
        // what shows the about tab again after the check.
        pager.setCurrentItem(0);
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardRateMe).getVisibility());
        assertEquals("https://play.google.com/store/apps/details?id=com.quarelia.rootcheck",
                click(R.id.cardRateMe).getDataString());
    }

    @Test
    public void licensesOpenFromAboutAndCloseOnOk() {
        start();
        activity.findViewById(R.id.txtAboutLicenses).performClick();
        // Runs any work the click posted before the dialog's state is read.
        idle(0);
        Dialog licenses = ShadowDialog.getLatestDialog();
        assertTrue(licenses.isShowing());
        licenses.findViewById(R.id.txtDlgLicenseOK).performClick();
        idle(0);
        assertFalse(licenses.isShowing());
    }

    @Test
    public void emailSendsTheHtmlReportOrSaysNoClient() {
        start();
        // The email button wraps a mailto SENDTO in a chooser, and the body is the report as text.
        Intent chooser = click(R.id.imageEmail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("Root Check Info", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body.contains("ROOT CHECK STATUS"));
        assertTrue(body.contains("DEVICE INFO"));
        // The report joins "version" and "1.0" with a no-break space, not a plain space.
        assertTrue(body.contains("version\u00A01.0"));

        // With activity checks on, starting an intent that no installed activity resolves throws,
        // and the app answers with the toast asserted below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.imageEmail).performClick();
        assertEquals("No email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsRootDeviceAndBusyboxSections() {
        start();
        Intent share = click(R.id.imageShare);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("ROOT CHECK STATUS\n\nstatus: "));
        assertTrue(text.contains("\nPATH: " + System.getenv("PATH") + "\n"));
        assertTrue(text.contains("DEVICE INFO\n\nMANUFACTURER: "));
        assertTrue(text.contains("BUSYBOX\n\nstatus: "));
    }

    @Test
    public void shareFabMovesDownAsTheAppBarScrollsUp() {
        start();
        FloatingActionButton fab = activity.findViewById(R.id.imageShare);
        AppBarLayout appBar = (AppBarLayout) activity.findViewById(R.id.toolbar).getParent();
        CoordinatorLayout coordinator = (CoordinatorLayout) appBar.getParent();
        int toolbarHeight = activity.findViewById(R.id.toolbar).getHeight();
        AppBarLayout.Behavior behavior =
                (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior();
        // Moving the app bar up by half the toolbar's height, then telling the coordinator that
        // its dependents changed, makes the FAB's behavior react as it would to a scroll.
        behavior.setTopAndBottomOffset(-toolbarHeight / 2);
        coordinator.dispatchDependentViewsChanged(appBar);
        int margin = ((CoordinatorLayout.LayoutParams) fab.getLayoutParams()).bottomMargin;
        // With the app bar half collapsed, the FAB moves down by half of its height plus its
        // bottom margin; a 168 px FAB with a 48 px margin, for example, gives (168 + 48) / 2 = 108
        // px, and 1 px of slack allows for rounding.
        assertEquals((fab.getHeight() + margin) / 2f, fab.getTranslationY(), 1);
    }
}
