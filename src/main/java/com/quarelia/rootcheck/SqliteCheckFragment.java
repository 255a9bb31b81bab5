/*
 * Shows whether the package named by the sqlitemasterpro_pkg_name string resource is installed.
 * onCreateView inflates the layout and runs checkSqlite once. checkSqlite animates the result into
 * a Typewriter and hides the purchase card when the package is found. onCreateView then wires that
 * card to open the package's store listing through Utils.openInPlayStore.
 */
package com.quarelia.rootcheck;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SqliteCheckFragment extends Fragment {
    int mTabId;

    /**
     * Installation is decided only by whether getPackageInfo throws NameNotFoundException. A found
     * package also hides the purchase card, so the card cannot be tapped.
     */
    void checkSqlite(LinearLayout ll) {
        Typewriter tw = (Typewriter)ll.findViewById(R.id.twtxtSqliteIsInstalled);
        tw.setCharacterDelay(150);
        tw.animateText("CHECKING...");

        PackageManager pm = getActivity().getPackageManager();
        try {
            String pkg = getActivity().getApplicationContext().getString(R.string.sqlitemasterpro_pkg_name);
            pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
            tw.animateText("INSTALLED");

            CardView cvBuy = (CardView)ll.findViewById(R.id.cardSqliteCheckBuy);
            cvBuy.setVisibility(View.GONE);
        } catch (PackageManager.NameNotFoundException e) {
            tw.animateText("NOT INSTALLED");
        }
    }

    public SqliteCheckFragment() {}

    public static SqliteCheckFragment createInstance() {
        return new SqliteCheckFragment();
    }

    void setTabId(int tabId) {
        mTabId = tabId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout ll;

        ll = (LinearLayout)inflater.inflate(R.layout.fragment_sqlite_check, container, false);

        // Runs before the click listener is attached, so when the package is installed the
        // listener is set on a card that is already hidden.
        checkSqlite(ll);

        CardView cvBuySqliteMaster = (CardView)ll.findViewById(R.id.cardSqliteCheckBuy);
        cvBuySqliteMaster.setTag(ll);
        cvBuySqliteMaster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pkg = getActivity().getApplicationContext().getString(R.string.sqlitemasterpro_pkg_name);
                Utils.openInPlayStore(pkg, getActivity());
            }
        });

        return ll;
    }
}
