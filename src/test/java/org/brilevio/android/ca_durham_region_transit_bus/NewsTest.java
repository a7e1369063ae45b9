/*
 * Checks the news resources for three feed kinds: RSS feeds, and two social feeds keyed by screen
 * names and by user names. For each kind the first entry and the shared settings are checked.
 * Every per-item array must have as many entries as the kind's name list. Colours must be six hex
 * digits, and every item's target must be the stops authority. Finally the RSS cleaning rules are
 * applied in order to a sample title, and they must escape a bare ampersand while leaving an
 * escaped one alone.
 */
package org.brilevio.android.ca_durham_region_transit_bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.content.res.TypedArray;

import java.nio.charset.Charset;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Six hex digits with no leading hash, checked against the whole string with matches().
     */
    private static final Pattern RRGGBB = Pattern.compile("[0-9A-Fa-f]{6}");

    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void rssFeeds() {
        assertTrue(res.getStringArray(R.array.rss_feeds)[0].startsWith("https://"));
        assertEquals("Durham Region Transit", res.getStringArray(R.array.rss_feeds_author_name)[0]);
        // The second argument to getBoolean is the default used when the entry is absent, so a
        // missing entry returns true and fails the assertFalse.
        TypedArray ignoreGuid = res.obtainTypedArray(R.array.rss_feeds_ignore_guid);
        assertFalse(ignoreGuid.getBoolean(0, true));
        // Each TypedArray is recycled after use, as the platform expects before it is released.
        ignoreGuid.recycle();
        // Charset.name returns the canonical name, so an alias such as "utf8" also passes.
        assertEquals("UTF-8", Charset.forName(res.getString(R.string.rss_encoding)).name());
        assertTrue(res.getBoolean(R.bool.rss_copy_to_file_instead_of_streaming));
        assertTrue(res.getInteger(R.integer.rss_db_version) > 0);
    }

    @Test
    public void twitterScreenNamesShipNoKey() {
        assertTrue(res.getStringArray(R.array.twitter_screen_names)[0].length() > 0);
        assertEquals("", res.getString(R.string.twitter_consumer_key));
        assertEquals("", res.getString(R.string.twitter_consumer_secret));
        assertTrue(res.getInteger(R.integer.twitter_db_version) > 0);
    }

    @Test
    public void instagramUserNames() {
        assertTrue(res.getStringArray(R.array.instagram_user_names)[0].length() > 0);
        assertTrue(RRGGBB.matcher(res.getString(R.string.instagram_color)).matches());
        assertTrue(res.getInteger(R.integer.instagram_db_version) > 0);
    }

    @Test
    public void everyItemArrayMatchesItsListWithColoursAndTargets() {
        String stops = res.getString(R.string.gtfs_rts_authority);
        // Each row starts with the name array that sets the item count; every array in the row,
        // including that first one, must match it.
        int[][] lists = {
                {R.array.rss_feeds, R.array.rss_feeds_label, R.array.rss_feeds_author_name, R.array.rss_feeds_author_url,
                        R.array.rss_feeds_author_icon, R.array.rss_feeds_colors, R.array.rss_feeds_lang, R.array.rss_feeds_target,
                        R.array.rss_feeds_severity, R.array.rss_feeds_noteworthy, R.array.rss_feeds_ignore_guid,
                        R.array.rss_feeds_ignore_link},
                {R.array.twitter_screen_names, R.array.twitter_screen_names_id, R.array.twitter_screen_names_colors,
                        R.array.twitter_screen_names_lang, R.array.twitter_screen_names_target,
                        R.array.twitter_screen_names_severity, R.array.twitter_screen_names_noteworthy},
                {R.array.instagram_user_names, R.array.instagram_user_names_colors, R.array.instagram_user_names_lang,
                        R.array.instagram_user_names_target, R.array.instagram_user_names_severity,
                        R.array.instagram_user_names_noteworthy}};
        for (int[] list : lists) {
            int count = res.getStringArray(list[0]).length;
            assertTrue(count > 0);
            for (int item : list) {
                // obtainTypedArray counts entries of any type, so boolean and other non-string
                // arrays are measured too.
                TypedArray items = res.obtainTypedArray(item);
                assertEquals(res.getResourceEntryName(item), count, items.length());
                items.recycle();
            }
        }
        // Per-item colours of each kind must meet the same six-digit rule as the kind-wide colours
        // checked next.
        for (int colours : new int[] {R.array.rss_feeds_colors, R.array.twitter_screen_names_colors, R.array.instagram_user_names_colors}) {
            for (String colour : res.getStringArray(colours)) {
                assertTrue(colour, RRGGBB.matcher(colour).matches());
            }
        }
        for (int colour : new int[] {R.string.rss_color, R.string.twitter_color, R.string.instagram_color}) {
            assertTrue(RRGGBB.matcher(res.getString(colour)).matches());
        }
        for (int targets : new int[] {R.array.rss_feeds_target, R.array.twitter_screen_names_target, R.array.instagram_user_names_target}) {
            for (String target : res.getStringArray(targets)) {
                // Every item of every kind points at the single stops authority.
                assertEquals(stops, target);
            }
        }
    }

    @Test
    public void eachCleaningRegexHasItsReplacement() {
        // Regexes and replacements pair up by index, and each rule runs over the output of the one
        // before it.
        String[] regexes = res.getStringArray(R.array.rrs_file_cleaning_regex);
        String[] replacements = res.getStringArray(R.array.rrs_file_cleaning_replacement);
        assertTrue(regexes.length > 0);
        assertEquals(regexes.length, replacements.length);
        // Example: the sample holds one escaped and one bare ampersand; after cleaning, only the
        // bare one changes, to &amp;.
        String feed = "<title>Bus &amp; Train & more</title>";
        for (int i = 0; i < regexes.length; i++) {
            feed = Pattern.compile(regexes[i]).matcher(feed).replaceAll(replacements[i]);
        }
        assertEquals("<title>Bus &amp; Train &amp; more</title>", feed);
    }
}
