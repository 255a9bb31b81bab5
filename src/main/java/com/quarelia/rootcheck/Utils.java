/*
 * Static helpers used by the app's screens: reading toolbar and tab heights, animating a view's
 * height, finding a binary on PATH, and reading its ls permission column through a libsuperuser
 * shell. Others build an ordered list of Build field names and values, copy text to the clipboard,
 * and open a store listing or search. The methods keep no state between calls and do not call one
 * another. Callers such as SqliteCheckFragment pass in the Activity or Context each one needs.
 */
package com.quarelia.rootcheck;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import eu.chainfire.libsuperuser.Shell;

public class Utils {

    /**
     * Reads the theme's actionBarSize attribute in pixels. getDimension returns the default 0 when
     * the attribute is unset, and the TypedArray must be recycled once it has been read.
     */
    public static int getToolbarHeight(Context context) {
        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                new int[] { R.attr.actionBarSize });
        int toolbarHeight = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

        return toolbarHeight;
    }

    public static int getTabsHeight(Context context) {
        return (int)context.getResources().getDimension(R.dimen.tabsHeight);
    }

    /**
     * Animates from the view's current height to targetHeight, writing each frame into its
     * LayoutParams and requesting layout, so the view must already have LayoutParams. For example,
     * growing from 0 to 300 over 250 ms slows down as it nears 300.
     */
    public static void expand(final View v, int duration, int targetHeight) {
        int prevHeight = v.getHeight();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                v.requestLayout();
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    /**
     * Unlike expand, the start height is passed in rather than read from the view, so a caller can
     * collapse from a height it recorded earlier.
     */
    public static void collapse(final View v, int duration, int targetHeight, int prevHeight) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                v.requestLayout();
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    /**
     * Walks the PATH entries in order and returns the first directory that holds bin. For example,
     * with PATH "/sbin:/system/bin" and "su" present in both, it returns "/sbin/su". Returns an
     * empty string when no entry matches.
     */
    public static String getWhichPath(String bin) {
        String paths[] = System.getenv("PATH").split(":");
        int i;

        for (i = 0; i < paths.length; i++) {
            if (new File(paths[i], bin).exists()) {
                return paths[i] + "/" + bin;
            }
        }

        return "";
    }

    /**
     * Runs ls -la in a plain sh shell and returns the first whitespace-separated column of the
     * first output line, the permission string such as -rwxr-xr-x. Null or empty output keeps the
     * "Unable to determine" default.
     */
    public static String getExecPermission(String path) {
        String ret = "Unable to determine";
        List<String> output;

        output = Shell.SH.run(new String[] { "ls -la " + path });
        // ls writes nothing to stdout when the path is missing
        if (output != null && !output.isEmpty()) {
            String[] columns = output.get(0).split("\\s+");
            // Requires at least a second column before the first one is taken as the permission
            // string.
            if (columns.length > 1) {
                ret = columns[0];
            }
        }
        return ret;
    }

    /**
     * Builds label and value pairs in a fixed display order, with one new DeviceInfo per row. CODE
     * and CPU ABIS are derived, and every other row is copied directly from a Build field.
     */
    public static List<DeviceInfo> createDeviceInfoList() {
        List<DeviceInfo> listDeviceInfo = new ArrayList<DeviceInfo>();
        DeviceInfo deviceInfoTmp = null;

        deviceInfoTmp = new DeviceInfo();
        deviceInfoTmp.field = "MANUFACTURER";
        deviceInfoTmp.value = Build.MANUFACTURER;
        listDeviceInfo.add(deviceInfoTmp);

        deviceInfoTmp = new DeviceInfo();
        deviceInfoTmp.field = "BRAND";
        deviceInfoTmp.value = Build.BRAND;
        listDeviceInfo.add(deviceInfoTmp);

        deviceInfoTmp = new DeviceInfo();
        deviceInfoTmp.field = "MODEL";
        deviceInfoTmp.value = Build.MODEL;
        listDeviceInfo.add(deviceInfoTmp);

        deviceInfoTmp = new DeviceInfo();
        deviceInfoTmp.field = "VERSION";
        deviceInfoTmp.value = Build.VERSION.SDK_INT+"";
        listDeviceInfo.add(deviceInfoTmp);

        deviceInfoTmp = new DeviceInfo();
        deviceInfoTmp.field = "RELEASE";
        deviceInfoTmp.value = Build.VERSION.RELEASE+"";
        listDeviceInfo.add(deviceInfoTmp);

        deviceInfoTmp = new DeviceInfo();
        deviceInfoTmp.field = "CODE";
        // Starts as "Android " so that a matched constant name is appended after it. If no
        // constant matches, the value stays "Android " alone.
        deviceInfoTmp.value = "Android ";
        // Find the VERSION_CODES constant name matching the running SDK level
        Field[] fields = Build.VERSION_CODES.class.getFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            int fieldValue = -1;

            try {
                // The VERSION_CODES fields are static, so the object passed to getInt is ignored.
                // A field that cannot be read as an int is skipped. Example: with SDK_INT 21, the
                // loop stops at the first field equal to 21, giving "Android LOLLIPOP".
                fieldValue = field.getInt(new Object());
            } catch (Exception e) {
                continue;
            }

            if (fieldValue == Build.VERSION.SDK_INT) {
                deviceInfoTmp.value = deviceInfoTmp.value + fieldName;
                break;
            }
        }
        listDeviceInfo.add(deviceInfoTmp);

        deviceInfoTmp = new DeviceInfo();
        deviceInfoTmp.field = "CPU ABIS";
        // From LOLLIPOP on, all supported ABIs are joined with ", ", for example "arm64-v8a,
        // armeabi-v7a". An empty array gives an empty string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] parts = Build.SUPPORTED_ABIS;

            if (parts == null || parts.length == 0) {
                deviceInfoTmp.value = "";
            } else {
                for (int i = 0; i < parts.length; i++) {
                    if (i == 0) {
                        deviceInfoTmp.value = parts[i];
                    } else {
                        deviceInfoTmp.value += ", " + parts[i];
                    }
                }
            }
        } else {
            // Older releases expose at most two ABI fields. An empty one is dropped, and two
            // non-empty ones are joined by a comma with no space, for example
            // "armeabi-v7a,armeabi".
            String cpuAbi1 = Build.CPU_ABI;
            String cpuAbi2 = Build.CPU_ABI2;

            if (!cpuAbi1.equals("")) {
                if (!cpuAbi2.equals("")) {
                    cpuAbi1 += "," + cpuAbi2;
                }
            } else {
                cpuAbi1 = cpuAbi2;
            }

            deviceInfoTmp.value = cpuAbi1;
        }
        listDeviceInfo.add(deviceInfoTmp);

        deviceInfoTmp = new DeviceInfo();
        deviceInfoTmp.field = "PRODUCT";
        deviceInfoTmp.value = Build.PRODUCT;
        listDeviceInfo.add(deviceInfoTmp);

        deviceInfoTmp = new DeviceInfo();
        deviceInfoTmp.field = "ID";
        deviceInfoTmp.value = Build.ID;
        listDeviceInfo.add(deviceInfoTmp);

        deviceInfoTmp = new DeviceInfo();
        deviceInfoTmp.field = "FINGERPRINT";
        deviceInfoTmp.value = Build.FINGERPRINT;
        listDeviceInfo.add(deviceInfoTmp);

        deviceInfoTmp = new DeviceInfo();
        deviceInfoTmp.field = "DEVICE";
        deviceInfoTmp.value = Build.DEVICE;
        listDeviceInfo.add(deviceInfoTmp);

        deviceInfoTmp = new DeviceInfo();
        deviceInfoTmp.field = "BOARD";
        deviceInfoTmp.value = Build.BOARD;
        listDeviceInfo.add(deviceInfoTmp);

        deviceInfoTmp = new DeviceInfo();
        deviceInfoTmp.field = "BOOTLOADER";
        deviceInfoTmp.value = Build.BOOTLOADER;
        listDeviceInfo.add(deviceInfoTmp);

        deviceInfoTmp = new DeviceInfo();
        deviceInfoTmp.field = "HARDWARE";
        deviceInfoTmp.value = Build.HARDWARE;
        listDeviceInfo.add(deviceInfoTmp);

        deviceInfoTmp = new DeviceInfo();
        deviceInfoTmp.field = "HOST";
        deviceInfoTmp.value = Build.HOST;
        listDeviceInfo.add(deviceInfoTmp);

        deviceInfoTmp = new DeviceInfo();
        deviceInfoTmp.field = "DISPLAY";
        deviceInfoTmp.value = Build.DISPLAY;
        listDeviceInfo.add(deviceInfoTmp);

        deviceInfoTmp = new DeviceInfo();
        deviceInfoTmp.field = "SERIAL";
        deviceInfoTmp.value = Build.SERIAL;
        listDeviceInfo.add(deviceInfoTmp);

        deviceInfoTmp = new DeviceInfo();
        deviceInfoTmp.field = "TAGS";
        deviceInfoTmp.value = Build.TAGS;
        listDeviceInfo.add(deviceInfoTmp);

        deviceInfoTmp = new DeviceInfo();
        deviceInfoTmp.field = "USER";
        deviceInfoTmp.value = Build.USER;
        listDeviceInfo.add(deviceInfoTmp);

        deviceInfoTmp = new DeviceInfo();
        deviceInfoTmp.field = "TYPE";
        deviceInfoTmp.value = Build.TYPE;
        listDeviceInfo.add(deviceInfoTmp);

        return listDeviceInfo;
    }

    /**
     * Returns an empty string if looking up the app's own package fails.
     */
    public static String getAppVersionName(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Uses the text clipboard before HONEYCOMB and the ClipData clipboard after it, labels the
     * clip "rootcheck", then shows a confirmation toast.
     */
    public static void copyToClipBoard(String data, Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(data);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("rootcheck", data);
            clipboard.setPrimaryClip(clip);
        }
        Toast.makeText(activity, "Info copied to clipboard", Toast.LENGTH_LONG).show();
    }

    public static void openInPlayStore(String pkg, Activity activity) {
        String play_uri;
        // Prefer the Play Store app when installed, otherwise fall back to the web page
        try {
            activity.getPackageManager().getPackageInfo("com.android.vending",0);
            play_uri="market://details?id=" + pkg;
        }
        catch (final Exception e) {
            play_uri="https://play.google.com/store/apps/details?id=" + pkg;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(play_uri));
            // NEW_TASK starts the listing in its own task, and CLEAR_WHEN_TASK_RESET removes it
            // from that task when the task is reset.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "Error encountered", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the same store-app check and launch handling as openInPlayStore, but with search URIs.
     * The web fallback adds c=apps to limit the results to apps.
     */
    public static void openInPlayStoreSearch(String query, Activity activity) {
        String play_uri;
        try {
            activity.getPackageManager().getPackageInfo("com.android.vending",0);
            play_uri="market://search?q=" + query;
        }
        catch (final Exception e) {
            play_uri="https://play.google.com/store/search?q=" + query + "&c=apps";
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(play_uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "Error encountered", Toast.LENGTH_LONG).show();
        }
    }
}
