/*
 * Checks two Utils helpers under Robolectric: the permission string it reads for a file path, and
 * the device info rows built from Build's fields.
 */
package com.quarelia.rootcheck;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void execPermissionIsTheModeColumnOrUnableToDetermine() throws Exception {
        // Readable by all, writable only by the owner (all write cleared, then the owner's
        // restored), and executable by none, which gives the mode "-rw-r--r--".
        File file = File.createTempFile("perm", null);
        file.deleteOnExit();
        file.setReadable(true, false);
        file.setWritable(false, false);
        file.setWritable(true, true);
        file.setExecutable(false, false);
        assertEquals("-rw-r--r--", Utils.getExecPermission(file.getPath()));
        assertEquals("Unable to determine", Utils.getExecPermission(file.getPath() + ".missing"));
    }

    @Test
    public void deviceInfoNamesTheVersionCodeAndJoinsTheAbis() {
        String[] abis = Build.SUPPORTED_ABIS;
        // Replaces the static ABI list so the joined value is known, and the finally block
        // restores it so other tests see the runner's own list.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[] { "arm64-v8a", "armeabi-v7a" });
        try {
            List<DeviceInfo> rows = Utils.createDeviceInfoList();
            assertEquals("CODE", rows.get(5).field);
            assertEquals("Android VANILLA_ICE_CREAM", rows.get(5).value);
            assertEquals("CPU ABIS", rows.get(6).field);
            assertEquals("arm64-v8a, armeabi-v7a", rows.get(6).value);
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", abis);
        }
    }
}
