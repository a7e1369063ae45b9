/*
 * Boots the application under Robolectric, looks up its own ApplicationInfo through the package
 * manager, and prints the label and icon name; it asserts nothing, so it fails only if a lookup
 * throws.
 */
package org.brilevio.android.ca_durham_region_transit_bus;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: runs the app in Robolectric and prints what the host shows of it. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
        System.out.println("label: " + info.loadLabel(pm));
        // getResourceName gives the full package:type/entry form, where AppTest compares only the
        // entry name.
        System.out.println("icon: " + context.getResources().getResourceName(info.icon));
    }
}
