/*
 * The test drives the EventDispatcher singleton through registration, one status dispatch and
 * removal. Three anonymous listeners each override a different callback and write into their own
 * slot, so one dispatch shows which callbacks received the serial list. Because the dispatcher is
 * process-wide, tearDown releases it after each test so that listeners do not carry over.
 */
package com.syviria.dreambook.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/**
 * Update status reaches a listener whichever of the three callback names it overrides, and a
 * listener removed by its toString() (as BookDetailActivity and ShelfFragment do) hears nothing.
 */
public class EventDispatcherTest {

    @After
    public void tearDown() {
        // Without release, listeners registered here would stay on the singleton and receive
        // dispatches in later tests.
        EventDispatcher.getInstance().release();
    }

    @Test
    public void statusReachesEachCallbackNameAndStopsAfterRemoval() {
        // An array gives the anonymous listeners a final reference through which they can store
        // what they receive; slot i belongs to listener i.
        final List<String>[] got = new List[3];
        EventDispatcher.StatusListener first = new EventDispatcher.StatusListener() {
            @Override
            public void onUpdateStatusChanged(List<String> serials) {
                got[0] = serials;
            }
        };
        EventDispatcher.StatusListener second = new EventDispatcher.StatusListener() {
            @Override
            public void onNeedUpdate(List<String> guids) {
                got[1] = guids;
            }
        };
        EventDispatcher.StatusListener third = new EventDispatcher.StatusListener() {
            @Override
            public void onBookUpdateNotified(List<String> guids) {
                got[2] = guids;
            }
        };
        // register and addListener both add to the same set of listeners, since one dispatch
        // reaches listeners added either way.
        EventDispatcher.getInstance().register(first);
        EventDispatcher.getInstance().addListener(second);
        EventDispatcher.getInstance().addListener(third);
        List<String> serials = Arrays.asList("g1", "g2");
        EventDispatcher.getInstance().dispatchUpdateStatus(serials);
        assertEquals(serials, got[0]);
        assertEquals(serials, got[1]);
        assertEquals(serials, got[2]);

        // The slot is reset, so a null after the next dispatch proves that nothing was delivered,
        // rather than the old value lingering.
        got[2] = null;
        // Listeners are keyed by their toString(), so removal needs the same string the listener
        // had when it was added.
        EventDispatcher.getInstance().removeListener(third.toString());
        EventDispatcher.getInstance().dispatchUpdateStatus(serials);
        assertNull(got[2]);
    }
}
