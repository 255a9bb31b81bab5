/*
 * Hosts a four-tab pager for the root, busybox, sqlite and about pages. The latest check results
 * live in public static strings that the tab fragments write and this class reads. The email and
 * share buttons build reports from those statics plus a freshly built device-info list. sendEmail
 * formats HTML for an email chooser, and shareMyData joins the three plain-text section builders
 * into a send intent. Any value read before a check finishes is the placeholder default set here.
 */
package com.quarelia.rootcheck;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class RootCheckActivity extends AppCompatActivity {

	// CheckRoot's status for a rooted device, compared against suAvailable
	public static String ROOTED = "ROOTED";

	// System status for su
	public static String suPath = "Not Found";
	/**
	 * Set to ROOTED or "NOT ROOTED" by the root check task; AboutFragment compares it with ROOTED
	 * to decide whether the Rate Me card is shown.
	 */
	public static String suAvailable = "NOT ROOTED";
	public static String suVersion = "Unable to determine";
	public static String suVersionInternal = "Unable to determine";
	public static String strId = "Unable to determine";
	/**
	 * Replaced by the PATH environment variable each time a root check starts, or by "N/A" when
	 * PATH is unset.
	 */
	public static String pathVar = "N/A";

	// For busybox
	public static String busyboxPath = "Not Found";
	/**
	 * Both busybox fields are filled in by the busybox tab, with "Unable to determine" when the
	 * binary is absent or its output cannot be read.
	 */
	public static String busyBoxVersion = "Unable to determine";
	public static String busyBoxPerm = "Unable to determine";


	public void sendEmail() {
		// ACTION_SENDTO with a mailto URI limits the handlers to email apps.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO
				, Uri.parse("mailto:contact@developer.example"));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Root Check Info");

		String strRootCheckStatus = "";
		strRootCheckStatus +=
				"<P><h1 ><font color=#2196f3>ROOT CHECK STATUS</font></h1></p>";
		// The &nbsp; runs pad each label so values line up once the HTML is rendered.
		strRootCheckStatus += "status&nbsp;&nbsp;&nbsp;<font color=#FF6C81>" + suAvailable + "</font>";
		strRootCheckStatus += "<br>su path&nbsp;" + suPath;
		strRootCheckStatus += "<br>su version&nbsp;&nbsp;&nbsp;" + suVersion;
		strRootCheckStatus += "<br>app version&nbsp;&nbsp;" + suVersionInternal;
		strRootCheckStatus += "<br>su id&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+strId;
		strRootCheckStatus += "<br>PATH&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+pathVar;

		strRootCheckStatus +=
				"<P><h1><font color=#ACB1B5>DEVICE INFO</font></h1></p>";

		// System info
		List<DeviceInfo> itemList = Utils.createDeviceInfoList();
		for (int i = 0; i < itemList.size(); i++) {
			DeviceInfo deviceInfo = itemList.get(i);
			// The first row gets no leading break, so the list starts directly under its heading;
			// rows a=1 and b=2 give "a&nbsp;&nbsp;1<br>b&nbsp;&nbsp;2".
			if(i == 0) {
				strRootCheckStatus += deviceInfo.field + "&nbsp;&nbsp;" + deviceInfo.value;

			} else {
				strRootCheckStatus += "<br>" + deviceInfo.field + "&nbsp;&nbsp;" + deviceInfo.value;
			}
		}

		// developer name at the bottom
		strRootCheckStatus +=
				"<P><h4><font color=#ACB1B5>------------</font></h4></p>";

		strRootCheckStatus += "By " + getString(R.string.app_name).toUpperCase();
		strRootCheckStatus += "<br>version&nbsp;" + Utils.getAppVersionName(this);
		strRootCheckStatus += "<br>" + "SAMPLE STUDIO";
		// Html.fromHtml turns the markup into styled text, so clients that accept styled extras
		// keep the colors and headings.
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(strRootCheckStatus));

		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// If no activity can take the chooser, a short toast is shown instead of letting the
		// exception escape.
		try {
			startActivity(Intent.createChooser(emailIntent, "Send email using..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "No email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Plain-text form of the six su fields, one "label: value" line each, used in the shared
	 * report.
	 */
	public static String getStringRootCheckStatus() {

		String strRootStatus = "";
		strRootStatus += "status: " + suAvailable + "\n";
		strRootStatus += "su path: " + suPath + "\n";
		strRootStatus += "su version: " + suVersion + "\n";
		strRootStatus += "app version: " + suVersionInternal + "\n";
		strRootStatus += "su id: " + strId + "\n";
		strRootStatus += "PATH: " + pathVar + "\n";

		return strRootStatus;
	}

	public static String getStringDeviceInfo() {
		String strDeviceInfoData = "";
		// Builds a new device-info list on every call, and each row becomes "field: value" plus a
		// newline whatever its index.
		List<DeviceInfo> itemList = Utils.createDeviceInfoList();
		for (int i = 0; i < itemList.size(); i++) {
			DeviceInfo deviceInfo = itemList.get(i);
			if(i == 0) {
				strDeviceInfoData += deviceInfo.field + ": " + deviceInfo.value + "\n";

			} else {
				strDeviceInfoData += deviceInfo.field + ": " + deviceInfo.value + "\n";
			}
		}

		return strDeviceInfoData;
	}

	public static String getStringBusyBoxInfo() {
		String strBusyBoxInfoData = "";
		// The default here is "Not Found" and the busybox tab writes "Not found"; equalsIgnoreCase
		// treats both as not installed, and any other value, such as a real path, counts as
		// INSTALLED.
		if(!busyboxPath.equalsIgnoreCase("Not found")) {
			strBusyBoxInfoData += "status: INSTALLED\n";
		} else {
			strBusyBoxInfoData += "status: NOT INSTALLED\n";
		}

		strBusyBoxInfoData += "path: " + busyboxPath + "\n";
		strBusyBoxInfoData += "version: " +busyBoxVersion + "\n";
		strBusyBoxInfoData += "perm: " + busyBoxPerm + "\n";

		return strBusyBoxInfoData;
	}

	void shareMyData() {
		Intent sendIntent = new Intent();
		// ACTION_SEND with text/plain lets the system offer every app that accepts shared text.
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

		String strSubjectData = "";

		strSubjectData += "ROOT CHECK STATUS" + "\n\n";
		strSubjectData += getStringRootCheckStatus();

		strSubjectData += "\n\n";
		strSubjectData += "DEVICE INFO";
		strSubjectData += "\n\n";
		strSubjectData += getStringDeviceInfo();

		strSubjectData += "\n\n";
		strSubjectData += "BUSYBOX";
		strSubjectData += "\n\n";
		strSubjectData += getStringBusyBoxInfo();

		strSubjectData += "\n\n";
		strSubjectData += "------------";
		strSubjectData += "\n\n";

		strSubjectData += "By " + getString(R.string.app_name).toUpperCase() + "\n";
		strSubjectData += "version" + Utils.getAppVersionName(this) + "\n";
		strSubjectData += "SAMPLE STUDIO";

		sendIntent.putExtra(Intent.EXTRA_TEXT, strSubjectData);
		startActivity(sendIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so that it is in effect when the window and
		// views are created.
		setTheme(R.style.AppThemeRed2);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initToolbar();
		initViewPagerAndTabs();

		// respond to email button clicking
		ImageView imageEmail = (ImageView)findViewById(R.id.imageEmail);
		imageEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendEmail();
			}
		});

		ImageView imageShare = (ImageView) findViewById(R.id.imageShare);
		imageShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareMyData();
			}
		});
	}

	// android:onClick of the About tab's LICENSES text
	public void showLicenses(View view) {
		// Uses the framework fragment manager because DisplayLicenses extends
		// android.app.DialogFragment, not the support class.
		new DisplayLicenses().show(getFragmentManager(), "licenses");
	}

	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		String strTitle = getString(R.string.app_name);
		setTitle(strTitle);
		toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
	}

	/**
	 * Pages are added in call order, and that order becomes both the pager position and the tab
	 * order; the setTabId values 1 to 4 follow the same order.
	 */
	private void initViewPagerAndTabs() {
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager());

		RootCheckFragment rootCheckFragment = RootCheckFragment.createInstance();
		rootCheckFragment.setTabId(1);

		// tab 1
		pagerAdapter.addFragment(rootCheckFragment, getString(R.string.tab_1));

		BusyBoxCheckFragment busyBoxCheckFragment = BusyBoxCheckFragment.createInstance();
		busyBoxCheckFragment.setTabId(2);
		// tab 2
		pagerAdapter.addFragment(busyBoxCheckFragment, getString(R.string.tab_2));

		SqliteCheckFragment sqliteCheckFragment = SqliteCheckFragment.createInstance();
		sqliteCheckFragment.setTabId(3);
		pagerAdapter.addFragment(sqliteCheckFragment, getString(R.string.tab_3));

		AboutFragment aboutFragment = AboutFragment.createInstance();
		aboutFragment.setTabId(4);
		// tab 4
		pagerAdapter.addFragment(aboutFragment, "MYSELF");

		// The adapter is attached only after all four pages are added, so the pager reads the full
		// count at once.
		viewPager.setAdapter(pagerAdapter);
		// With four tabs, a limit of 4 keeps every page alive, so the root check is not rerun
		// when swiping away and back.
		viewPager.setOffscreenPageLimit(4);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		// Creates one tab per adapter page and takes each tab's label from getPageTitle.
		tabLayout.setupWithViewPager(viewPager);

		// tabs scroll horizontally
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

	}

	/**
	 * Two parallel lists kept in step by addFragment, so position i maps to the i-th fragment and
	 * the i-th title.
	 */
	static class PagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> fragmentList = new ArrayList<>();
		private final List<String> fragmentTitleList = new ArrayList<>();

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void addFragment(Fragment fragment, String title) {
			fragmentList.add(fragment);
			fragmentTitleList.add(title);
		}

		@Override
		public Fragment getItem(int position) {
			// Hands back the instance made in initViewPagerAndTabs instead of creating one;
			// FragmentPagerAdapter asks only when no fragment is already attached for that
			// position.
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return fragmentTitleList.get(position);
		}
	}
}
