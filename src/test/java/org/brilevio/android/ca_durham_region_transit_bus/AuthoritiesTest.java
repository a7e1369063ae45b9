/*
 * Reflects over R.string and walks every string whose field name ends in "_authority". The five
 * names in FOR_STOPS must each resolve to the stops authority, and every other one must start with
 * the package name plus a dot and differ from all the others.
 */
package org.brilevio.android.ca_durham_region_transit_bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthoritiesTest {

    /**
     * These are R.string field names, not values; each must resolve to the same text as
     * gtfs_rts_authority.
     */
    private static final Set<String> FOR_STOPS = Set.of("gtfs_real_time_for_poi_authority", "gtfs_status_for_poi_authority",
            "rss_target_for_poi_authority", "twitter_target_for_poi_authority", "instagram_target_for_poi_authority");

    @Test
    public void eachAuthorityIsUniqueUnderThePackageOrIsTheStopsAuthority() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String stops = context.getString(R.string.gtfs_rts_authority);
        assertEquals("org.brilevio.android.ca_durham_region_transit_bus.gtfs", stops);
        Set<String> others = new HashSet<>();
        int count = 0;
        for (Field field : R.string.class.getFields()) {
            if (!field.getName().endsWith("_authority")) {
                continue;
            }
            // Both kinds are counted, so adding or dropping any _authority string changes the
            // total checked at the end.
            count++;
            String authority = context.getString(field.getInt(null));
            if (FOR_STOPS.contains(field.getName())) {
                assertEquals(field.getName(), stops, authority);
            } else {
                assertTrue(authority, authority.startsWith(context.getPackageName() + "."));
                // Set.add returns false for a value already seen, which is how a duplicate is
                // caught; FOR_STOPS entries stay out of the set because they are expected to
                // repeat the stops authority.
                assertTrue("not unique: " + authority, others.add(authority));
            }
        }
        // Pins the total, so a renamed field that loses its suffix is noticed rather than silently
        // skipped.
        assertEquals(28, count);
    }
}
