/*
 * Feeds JSON strings to MISC.parseConfig and checks the static fields it sets. The tests cover
 * which ad event and position maps it rebuilds, when exception lists switch ad events off, how the
 * score settings add or drop the score event and replace its tables, and that bad input returns
 * false. setUp fixes the channel and version so that channelVersion is "test#1", the value the
 * exception lists are matched against.
 */
package com.dorderix.evrato.utils;

import static org.junit.Assert.*;

import com.dorderix.evrato.activity.WrapperState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** MISC.parseConfig: the rules the start and the ads rest on. */
@RunWith(RobolectricTestRunner.class)
public class MiscConfigTest {
    /**
     * Two events and one position. adEventFirst names positions A and B joined by #, but only A
     * has settings, so B becomes a key with a null value. The %s slot lets a test append exception
     * keys to the block.
     */
    private static final String ADS = "\"adSetting\":{\"adEventFirst\":{\"0-100\":\"A#B\"},\"adEventScore\":{\"0-100\":\"A\"},"
            + "\"A\":{\"ids\":\"1\"}%s}";

    @Before
    public void setUp() {
        WrapperState.reset();
        MISC.channel = "test";
        MISC.versionCode = "1";
        MISC.channelVersion = "test#1";
    }

    @Test
    public void adMapsAreRebuiltFromEventsAndPositions() throws Exception {
        // A stale event entry is added first, to show that parseConfig replaces the map rather
        // than merging into it.
        MISC.adEventSettings.put("adEventExit", null);
        assertTrue(MISC.parseConfig("{" + String.format(ADS, "") + "}"));
        assertTrue(MISC.adEventEnabled);
        // The ordered comparison holds only if the maps iterate in the order the config lists the
        // keys.
        assertEquals(Arrays.asList("adEventFirst", "adEventScore"), Arrays.asList(MISC.adEventSettings.keySet().toArray()));
        assertEquals(Arrays.asList("A", "B"), Arrays.asList(MISC.adPositionSettings.keySet().toArray()));
        assertEquals("1", MISC.adPositionSettings.get("A").getString("ids"));
        assertNull(MISC.adPositionSettings.get("B"));

        // a config without adSetting keeps the maps
        assertTrue(MISC.parseConfig("{\"evrato\":{\"productCode\":\"rain\"}}"));
        assertEquals(2, MISC.adEventSettings.size());
        assertEquals("rain", MISC.productCode);
    }

    @Test
    public void exceptionsTurnEventsOff() {
        assertTrue(MISC.parseConfig("{" + String.format(ADS, ",\"adExceptionGlobal\":\"test#1\"") + "}"));
        assertFalse(MISC.adEventEnabled);
        assertTrue(MISC.adEventSettings.isEmpty());
        // only the channel listed: events stay on
        assertTrue(MISC.parseConfig("{" + String.format(ADS, ",\"adExceptionGlobal\":\"test#9\"") + "}"));
        assertTrue(MISC.adEventEnabled);
        // An adExceptionSingle list holding the exact channel#version also turns events off.
        assertTrue(MISC.parseConfig("{" + String.format(ADS, ",\"adExceptionSingle\":[\"test#1\"]") + "}"));
        assertFalse(MISC.adEventEnabled);
    }

    @Test
    public void disabledScoreRemovesTheScoreEventAndEnabledReplacesTheTables() {
        assertTrue(MISC.parseConfig("{" + String.format(ADS, "") + ",\"evrato\":{\"adScore\":{\"enable\":false}}}"));
        assertFalse(MISC.adEventSettings.containsKey("adEventScore"));
        assertTrue(MISC.parseConfig("{" + String.format(ADS, "") + ",\"evrato\":{\"adScore\":{\"enable\":true,"
                + "\"watch\":[5,6],\"exchange\":[[60000,3]]}}}"));
        assertTrue(MISC.adEventSettings.containsKey("adEventScore"));
        assertArrayEquals(new int[]{5, 6}, MISC.watchScores);
        assertArrayEquals(new int[]{60000, 3}, MISC.exchangeRules[0]);
    }

    @Test
    public void badJsonIsRefused() {
        // Both unparsable text and an empty string return false.
        assertFalse(MISC.parseConfig("{not json"));
        assertFalse(MISC.parseConfig(""));
        // a permission entry that is not a pair ends the parse with false; earlier settings stay
        assertFalse(MISC.parseConfig("{\"evrato\":{\"policyDialog\":false,\"permissions\":{\"require\":[\"x\"]}}}"));
        // policyDialog was applied before the bad permission entry stopped the parse, so it stays
        // false.
        assertFalse(MISC.policyDialogEnabled);
    }
}
