/*
 * Checks the bundled schedule data for consistency with itself and with its resource settings.
 * lines reads a raw resource and splits each line on commas, with no quoting, and column gathers
 * one field into a set. From these, the tests link trips to routes, trip stops to trips, and every
 * stop to a trip and to its own schedule resource. scheduleIds finds the per-stop schedules by
 * field-name prefix and schedules loads them; their lines must name a serving trip and a known
 * service, run in departure order, and reproduce the stored first and last departure times.
 */
package org.brilevio.android.ca_durham_region_transit_bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GtfsRtsTest {

    /**
     * scheduleIds strips this prefix, so a resource named with it followed by a stop id maps to
     * that stop id.
     */
    private static final String STOP_SCHEDULE = "current_gtfs_schedule_stop_";

    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void agencySettings() {
        assertEquals("Durham Region Transit", res.getString(R.string.gtfs_rts_label));
        assertEquals("DRT", res.getString(R.string.gtfs_rts_short_name));
        assertTrue(res.getString(R.string.gtfs_rts_color).matches("[0-9A-Fa-f]{6}"));
        assertEquals("America/Toronto", ZoneId.of(res.getString(R.string.gtfs_rts_timezone)).getId());
        assertTrue(res.getString(R.string.gtfs_rts_contact_us).startsWith("https://"));
        // In the GTFS standard, route type 3 denotes bus service.
        assertEquals(3, res.getInteger(R.integer.gtfs_rts_agency_type));
        assertTrue(res.getInteger(R.integer.gtfs_rts_db_version) > 0);
        assertTrue(number(R.string.current_gtfs_rts_area_min_lat) < number(R.string.current_gtfs_rts_area_max_lat));
        assertTrue(number(R.string.current_gtfs_rts_area_min_lng) < number(R.string.current_gtfs_rts_area_max_lng));
        assertTrue(res.getBoolean(R.bool.current_gtfs_rts_schedule_available));
        assertFalse(res.getBoolean(R.bool.current_gtfs_rts_frequency_available));
    }

    @Test
    public void routeNetworkLinksTripsToRoutesAndStopsToTrips() throws Exception {
        // Column 0 of routes is taken as the route id, and column 1 of each trip as the route it
        // belongs to.
        Set<String> routes = column(lines(R.raw.current_gtfs_rts_routes), 0);
        List<String[]> trips = lines(R.raw.current_gtfs_rts_trips);
        for (String[] trip : trips) {
            assertTrue("trip " + trip[0] + " off the routes", routes.contains(trip[1]));
        }
        Set<String> tripIds = column(trips, 0);
        List<String[]> tripStops = lines(R.raw.current_gtfs_rts_trip_stops);
        for (String[] tripStop : tripStops) {
            assertTrue(tripIds.contains(tripStop[0]));
        }
        // Column 1 of trip stops holds the stop id; every stop in the stops file must appear here.
        Set<String> served = column(tripStops, 1);
        for (String stop : column(lines(R.raw.current_gtfs_rts_stops), 0)) {
            assertTrue("stop " + stop + " on no trip", served.contains(stop));
        }
    }

    @Test
    public void stopsAreTheScheduledStopsInsideTheArea() throws Exception {
        Set<String> scheduled = scheduleIds().keySet();
        List<String[]> stops = lines(R.raw.current_gtfs_rts_stops);
        // Pinning the count makes losing or adding a stop schedule fail even if the two sets still
        // match.
        assertEquals(1854, scheduled.size());
        // The stops file and the schedule resources must name exactly the same stop ids.
        assertEquals(scheduled, column(stops, 0));
        double minLat = number(R.string.current_gtfs_rts_area_min_lat);
        double maxLat = number(R.string.current_gtfs_rts_area_max_lat);
        double minLng = number(R.string.current_gtfs_rts_area_min_lng);
        double maxLng = number(R.string.current_gtfs_rts_area_max_lng);
        for (String[] stop : stops) {
            // Columns 3 and 4 of each stop are read as latitude and longitude; the bounds are
            // inclusive.
            double lat = Double.parseDouble(stop[3]);
            double lng = Double.parseDouble(stop[4]);
            assertTrue("stop " + stop[0] + " outside the area", minLat <= lat && lat <= maxLat && minLng <= lng && lng <= maxLng);
        }
    }

    @Test
    public void everyRawResourceOpensUnderItsName() throws Exception {
        for (Field field : R.raw.class.getFields()) {
            int id = field.getInt(null);
            assertEquals(field.getName(), res.getResourceEntryName(id));
            // readLine returns null at once on an empty stream, so an empty file gives an empty
            // list and fails here.
            assertFalse(field.getName(), lines(id).isEmpty());
        }
    }

    @Test
    public void scheduleLinesNameAServingTripAndAServiceOfTheDates() throws Exception {
        Set<String> serving = new HashSet<>();
        for (String[] tripStop : lines(R.raw.current_gtfs_rts_trip_stops)) {
            // Trip and stop are joined with a comma into one key; the key stays unambiguous
            // because neither part can hold a comma after the split.
            serving.add(tripStop[0] + "," + tripStop[1]);
        }
        Set<String> services = column(lines(R.raw.current_gtfs_schedule_service_dates), 0);
        for (Map.Entry<String, List<String[]>> schedule : schedules().entrySet()) {
            // The empty string sorts before any time, so the first line of each schedule passes
            // the order check.
            String previous = "";
            for (String[] line : schedule.getValue()) {
                assertTrue(line[1] + " does not serve " + schedule.getKey(), serving.contains(line[1] + "," + schedule.getKey()));
                assertTrue(services.contains(line[0]));
                // Times are compared as strings, which orders them chronologically only while
                // every time has the same fixed width, as HHmmss does.
                assertTrue("not in departure order", previous.compareTo(line[2]) <= 0);
                previous = line[2];
            }
        }
    }

    @Test
    public void firstAndLastDeparturesAreThoseOfTheSchedulesOnTheirDates() throws Exception {
        ZoneId zone = ZoneId.of(res.getString(R.string.gtfs_rts_timezone));
        Map<String, List<LocalDate>> dates = new HashMap<>();
        for (String[] date : lines(R.raw.current_gtfs_schedule_service_dates)) {
            // Groups the service dates by service id, reading each date in basic ISO yyyyMMdd
            // form.
            dates.computeIfAbsent(date[0], s -> new ArrayList<>()).add(LocalDate.parse(date[1], DateTimeFormatter.BASIC_ISO_DATE));
        }
        long first = Long.MAX_VALUE;
        long last = Long.MIN_VALUE;
        for (List<String[]> schedule : schedules().values()) {
            for (String[] line : schedule) {
                // Times are parsed as six-digit HHmmss, so every departure's hour must fall
                // between 00 and 23.
                LocalTime time = LocalTime.parse(line[2], DateTimeFormatter.ofPattern("HHmmss"));
                for (LocalDate date : dates.get(line[0])) {
                    // A line counts once for each date of its service and is converted to epoch
                    // seconds in the agency zone, so that date's daylight-saving offset applies.
                    long departure = date.atTime(time).atZone(zone).toEpochSecond();
                    first = Math.min(first, departure);
                    last = Math.max(last, departure);
                }
            }
        }
        // The stored resources must equal the earliest and the latest departure across all stops
        // and dates.
        assertEquals(first, res.getInteger(R.integer.current_gtfs_rts_first_departure_in_sec));
        assertEquals(last, res.getInteger(R.integer.current_gtfs_rts_last_departure_in_sec));
    }

    /**
     * Coordinates are stored as strings; a value that is not a number throws
     * NumberFormatException.
     */
    private double number(int id) {
        return Double.parseDouble(res.getString(id));
    }

    /** The resource id of each stop's schedule, by stop id, as R.java names them. */
    private static Map<String, Integer> scheduleIds() throws Exception {
        // A TreeMap keeps stop ids in string order, so "10" sorts before "9".
        Map<String, Integer> ids = new TreeMap<>();
        for (Field field : R.raw.class.getFields()) {
            if (field.getName().startsWith(STOP_SCHEDULE)) {
                ids.put(field.getName().substring(STOP_SCHEDULE.length()), field.getInt(null));
            }
        }
        return ids;
    }

    private Map<String, List<String[]>> schedules() throws Exception {
        Map<String, List<String[]>> schedules = new TreeMap<>();
        for (Map.Entry<String, Integer> schedule : scheduleIds().entrySet()) {
            schedules.put(schedule.getKey(), lines(schedule.getValue()));
        }
        return schedules;
    }

    /**
     * Reads the resource as UTF-8 and splits each line on commas; split drops trailing empty
     * fields, so a line ending in commas gives a shorter array.
     */
    private List<String[]> lines(int id) throws Exception {
        List<String[]> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(res.openRawResource(id), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.add(line.split(","));
            }
        }
        return lines;
    }

    /**
     * Duplicates collapse, so each distinct value appears once.
     */
    private static Set<String> column(List<String[]> lines, int index) {
        Set<String> column = new HashSet<>();
        for (String[] line : lines) {
            column.add(line[index]);
        }
        return column;
    }
}
