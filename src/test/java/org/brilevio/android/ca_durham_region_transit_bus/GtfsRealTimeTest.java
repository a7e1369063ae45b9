/*
 * Reads the real-time alert settings from resources and checks agency id, time zone, URL scheme,
 * database version and two id-mapping flags. It then runs the configured time regex and bold-words
 * regex over a sample alert text. The time regex must expose hour, minute and am/pm as groups 1 to
 * 3, and part parses each group with its own configured date format.
 */
package org.brilevio.android.ca_durham_region_transit_bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GtfsRealTimeTest {

    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void serviceAlertsSettings() {
        assertEquals("DRT", res.getString(R.string.gtfs_real_time_agency_id));
        String zone = res.getString(R.string.gtfs_real_time_agency_agency_time_zone);
        // TimeZone.getTimeZone falls back to GMT for an unknown ID, so comparing the returned ID
        // catches a misspelt zone.
        assertEquals("America/Toronto", TimeZone.getTimeZone(zone).getID());
        assertTrue(res.getString(R.string.gtfs_real_time_agency_service_alerts_url).startsWith("https://"));
        assertTrue(res.getInteger(R.integer.gtfs_real_time_db_version) > 0);
        assertFalse(res.getBoolean(R.bool.gtfs_real_time_route_id_is_route_short_name));
        assertFalse(res.getBoolean(R.bool.gtfs_real_time_stop_id_is_stop_code));
    }

    @Test
    public void alertTextGivesItsTimeAndBoldWords() throws Exception {
        String text = "Detour until 6:30 pm";
        Pattern time = Pattern.compile(res.getString(R.string.gtfs_real_time_agency_time_regex));
        Matcher found = time.matcher(text);
        // Example: on "Detour until 6:30 pm" the groups are "6", "30" and "pm", which part turns
        // into 6, 30 and Calendar.PM.
        assertTrue(found.find());
        assertEquals(6, part(R.string.gtfs_real_time_agency_time_hour_format, found.group(1), Calendar.HOUR));
        assertEquals(30, part(R.string.gtfs_real_time_agency_time_minute_format, found.group(2), Calendar.MINUTE));
        assertEquals(Calendar.PM, part(R.string.gtfs_real_time_agency_time_ampm_format, found.group(3), Calendar.AM_PM));
        // Rejects a pattern loose enough to read a bare number, such as a route number, as a time.
        assertFalse(time.matcher("Route 915 detour").find());

        Matcher bold = Pattern.compile(res.getString(R.string.gtfs_real_time_agency_bold_words)).matcher(text);
        assertTrue(bold.find());
        // group() with no index returns the whole match, so the bold pattern must match exactly
        // "Detour" and nothing around it.
        assertEquals("Detour", bold.group());
    }

    /**
     * Parses one piece of text with the given format in the English locale, so am/pm markers parse
     * the same under any default locale. It returns one Calendar field; the caller reads only the
     * field that its format sets.
     */
    private int part(int format, String text, int field) throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new SimpleDateFormat(res.getString(format), Locale.ENGLISH).parse(text));
        return calendar.get(field);
    }
}
