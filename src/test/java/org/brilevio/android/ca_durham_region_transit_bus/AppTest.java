/*
 * Checks under Robolectric that the host sees the application entry with the expected package
 * name, label, description and launcher icon. Each value is compared both with the generated R id
 * and with what that id resolves to, ending with loading the icon image itself.
 */
package org.brilevio.android.ca_durham_region_transit_bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void hostLoadsTheAppWithItsNameDescriptionAndIcon() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("org.brilevio.android.ca_durham_region_transit_bus", context.getPackageName());
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
        assertEquals("Durham Region Transit Bus", info.loadLabel(pm).toString());
        // A description given as literal text would leave descriptionRes at 0, so checking the id
        // and then the loaded text covers both the reference and its value.
        assertEquals(R.string.app_desc, info.descriptionRes);
        assertEquals(context.getString(R.string.app_desc), info.loadDescription(pm).toString());
        assertEquals(R.mipmap.module_app_icon, info.icon);
        assertEquals("module_app_icon", context.getResources().getResourceEntryName(info.icon));
        // Loading the drawable proves that the id points at an image, not just at a resource name.
        assertNotNull(context.getDrawable(R.mipmap.module_app_icon));
    }
}
