/*
 * Checks Fence under Robolectric by feeding it fixes placed a given number of metres north of a
 * fixed centre and asserting how onLocationUpdate and checkExit answer in each state. The tests
 * pin down the three-fix confirmation counts and the 90–110 m band around the 100 m radius. They
 * also cover stale, inaccurate or missing fixes, a polygon that overrides the circle, the mapping
 * of geofence transitions to states, time to live, per-type events and Java serialization. Each
 * test builds its own Fence, so no state is shared between tests.
 */
package com.rennetec.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

// a library piece: the app's own application is not needed
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FenceTest {
    /**
     * The centre of every fence here. fix() only moves north from it, so a fix's distance to the
     * centre equals the metres passed: fix(150, …) is 150 m away, which is 40 m past the 110 m
     * band edge.
     */
    private static final double LAT = 48.85;
    private static final double LON = 2.35;
    // one metre northwards, in degrees of latitude
    private static final double METRE = 1d / 111195d;
    // a square of about 200 m around the centre, longitude first
    private static final String SQUARE = "POLYGON((2.3487 48.8491, 2.3513 48.8491, 2.3513 48.8509, 2.3487 48.8509, 2.3487 48.8491))";

    /**
     * Robolectric's application instance, passed wherever Fence asks for a context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Fence 7 "office" sits at the centre with radius 100 m, dwell time 60, blescan true and
     * refresh_on_exit false, as the property test reads them back. Only the starting state varies.
     * With radius 100, the band the tests use runs from 90 to 110 m.
     */
    private static Fence fence(int state) {
        return new Fence(7, "office", LAT, LON, 100, 60, state, Boolean.TRUE, Boolean.FALSE);
    }

    /**
     * Builds a gps fix metresNorth north of the centre at the same longitude, with the given
     * accuracy in metres and a time ageMillis in the past. For example, fix(100, 10, 0) is a
     * fresh, 10 m accurate fix 100 m out, inside the band.
     */
    private static Location fix(double metresNorth, float accuracy, long ageMillis) {
        Location location = new Location("gps");
        location.setLatitude(LAT + metresNorth * METRE);
        location.setLongitude(LON);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis() - ageMillis);
        return location;
    }

    @Test
    public void enteredFenceNeedsThreeOutsideFixesInARowAndBandOrInsideFixesRestartTheCount() {
        // State 1 is the state applyTransition(1) sets; here, true means the fence still counts
        // the device as inside.
        Fence fence = fence(1);
        assertTrue(fence.onLocationUpdate(context, fix(150, 10, 0)));
        assertTrue(fence.onLocationUpdate(context, fix(150, 10, 0)));
        // a fix in the 90-110 m band restarts the count
        assertTrue(fence.onLocationUpdate(context, fix(100, 10, 0)));
        assertTrue(fence.onLocationUpdate(context, fix(150, 10, 0)));
        assertTrue(fence.onLocationUpdate(context, fix(150, 10, 0)));
        // The third outside fix in a row is the first to answer false, because the two fixes
        // before the band fix did not carry over.
        assertFalse(fence.onLocationUpdate(context, fix(150, 10, 0)));
        // inside restarts it too
        assertTrue(fence.onLocationUpdate(context, fix(10, 10, 0)));
        assertTrue(fence.onLocationUpdate(context, fix(150, 10, 0)));
    }

    @Test
    public void confirmationStatesNeedThreeInsideFixesInARow() {
        Fence fence = fence(0);
        // startDwellState moves to state 4 whatever the starting state; from there, true comes
        // only after three inside fixes in a row.
        fence.startDwellState();
        assertEquals(4, fence.getState());
        assertFalse(fence.onLocationUpdate(context, fix(10, 10, 0)));
        assertFalse(fence.onLocationUpdate(context, fix(10, 10, 0)));
        // outside and band fixes start the count again
        assertFalse(fence.onLocationUpdate(context, fix(150, 10, 0)));
        assertFalse(fence.onLocationUpdate(context, fix(10, 10, 0)));
        assertFalse(fence.onLocationUpdate(context, fix(100, 10, 0)));
        assertFalse(fence.onLocationUpdate(context, fix(10, 10, 0)));
        assertFalse(fence.onLocationUpdate(context, fix(10, 10, 0)));
        // The band fix at 100 m reset the count, so the third of the following 10 m fixes is the
        // first true.
        assertTrue(fence.onLocationUpdate(context, fix(10, 10, 0)));

        fence.startExitState();
        assertEquals(5, fence.getState());
        // State 5 starts its own count at zero, so one inside fix right after the switch is not
        // yet enough.
        assertFalse(fence.onLocationUpdate(context, fix(10, 10, 0)));
    }

    @Test
    public void otherStatesFollowTheFixAndTheBandCountsAsOutside() {
        Fence fence = fence(3);
        // State 3 uses no counter: each fix answers on its own, and the band at 100 m is treated
        // as outside.
        assertTrue(fence.onLocationUpdate(context, fix(10, 10, 0)));
        assertFalse(fence.onLocationUpdate(context, fix(150, 10, 0)));
        assertFalse(fence.onLocationUpdate(context, fix(100, 10, 0)));
    }

    @Test
    public void staleInaccurateOrMissingFixesDeferToTheCounterLimit() {
        Fence entered = fence(1);
        // accuracy limit is twice the radius: 200 m
        assertTrue(entered.onLocationUpdate(context, fix(150, 250, 0)));
        // A fix 91 s old is treated as stale, so it also leaves the answer to the counter, which
        // is still below its limit.
        assertTrue(entered.onLocationUpdate(context, fix(150, 10, 91000)));
        assertTrue(entered.onLocationUpdate(context, null));
        Location noAccuracy = fix(150, 10, 0);
        noAccuracy.removeAccuracy();
        // None of these four fixes advanced the counter; if they had, this fourth one would have
        // answered false.
        assertTrue(entered.onLocationUpdate(context, noAccuracy));
        // the counter is at its limit after three outside fixes
        entered.onLocationUpdate(context, fix(150, 10, 0));
        entered.onLocationUpdate(context, fix(150, 10, 0));
        entered.onLocationUpdate(context, fix(150, 10, 0));
        // Once the counter is at its limit, a missing fix answers false, so the counter decides
        // rather than the fix.
        assertFalse(entered.onLocationUpdate(context, null));

        Fence confirming = fence(0);
        confirming.startDwellState();
        // In state 4 the count starts at zero, so a missing fix gives false.
        assertFalse(confirming.onLocationUpdate(context, null));
        // In state 3, a fix only 10 m from the centre still gives false when its 250 m accuracy
        // exceeds the 200 m limit.
        assertFalse(fence(3).onLocationUpdate(context, fix(10, 250, 0)));
    }

    @Test
    public void fenceWithoutValidGeometryAlwaysAnswersTrueUnlessAPolygonIsSet() {
        // A radius of 200 000 m gives no valid geometry, and such a fence answers true even 1000 m
        // out in state 3.
        Fence huge = new Fence(1, "country", LAT, LON, 200000, 60, 3, Boolean.FALSE, Boolean.FALSE);
        assertFalse(huge.hasValidGeometry());
        assertTrue(huge.onLocationUpdate(context, fix(1000, 10, 0)));
        huge.setGeometry(context, SQUARE);
        assertTrue(huge.hasValidGeometry());
        // Once the square is set, the 1000 m fix lies outside it, and state 3 follows the fix.
        assertFalse(huge.onLocationUpdate(context, fix(1000, 10, 0)));
    }

    @Test
    public void polygonDecidesInsideOverTheCircle() {
        Fence fence = fence(3);
        fence.setGeometry(context, SQUARE);
        assertNotNull(fence.getPolygon());
        // 95 m north is in the band of the circle but inside the square
        assertTrue(fence.onLocationUpdate(context, fix(95, 10, 0)));
        // an unparsable geometry keeps the polygon in place
        GeoPolygon before = fence.getPolygon();
        // "POLYGON EMPTY" yields no shape, so the earlier GeoPolygon object stays while the
        // geometry string is still replaced.
        fence.setGeometry(context, "POLYGON EMPTY");
        assertSame(before, fence.getPolygon());
        assertEquals("POLYGON EMPTY", fence.getGeometry());
    }

    @Test
    public void checkExitNegatesTheUpdateAndWidensTheEdgeByTheAccuracy() {
        Fence fence = fence(3);
        // checkExit answers the opposite of onLocationUpdate, so a fresh inside fix gives false.
        assertFalse(fence.checkExit(context, fix(10, 10, 0)));
        // beyond max (110 m) but within max + accuracy (130 m): band
        assertTrue(fence.checkExit(context, fix(120, 20, 0)));
        // 140 m is beyond 110 + 20 = 130 m, so this fix is plainly outside.
        assertTrue(fence.checkExit(context, fix(140, 20, 0)));
        // In state 3, stale and missing fixes both count as exits, whereas in state 1 they defer
        // to the counter.
        assertTrue(fence.checkExit(context, fix(10, 10, 91000)));
        assertTrue(fence.checkExit(context, null));

        Fence polygon = fence(3);
        polygon.setGeometry(context, SQUARE);
        // With exit strategy 1 and a polygon, the square decides: 95 m north is inside it, and 300
        // m north is well past its 48.8509 edge.
        polygon.setExitStrategy(1);
        assertFalse(polygon.checkExit(context, fix(95, 10, 0)));
        assertTrue(polygon.checkExit(context, fix(300, 10, 0)));
    }

    @Test
    public void applyTransitionMapsGeofenceTransitionsToStates() {
        Fence fence = fence(0);
        // 1, 2 and 4 are the Android geofence transition codes for enter, exit and dwell, and they
        // map to states 1, 3 and 2. 8, which is none of them, gives 0.
        fence.applyTransition(1);
        assertEquals(1, fence.getState());
        fence.applyTransition(2);
        assertEquals(3, fence.getState());
        fence.applyTransition(4);
        assertEquals(2, fence.getState());
        fence.applyTransition(8);
        assertEquals(0, fence.getState());
    }

    @Test
    public void toGeofenceUsesTheIdAndTheEffectiveRadius() {
        // The geofence request id is the fence id written as a string.
        assertEquals("7", fence(0).toGeofence().getRequestId());
        Fence small = new Fence(2, "kiosk", LAT, LON, 30, 60, 0, Boolean.FALSE, Boolean.FALSE);
        // A 30 m radius is raised to 50 m, while a 100 m radius stays as it is.
        assertEquals(50f, small.getEffectiveRadius(), 0f);
        assertEquals(100f, fence(0).getEffectiveRadius(), 0f);
    }

    @Test
    public void fencePropertiesListFixedKeysThenCustomOnes() {
        Fence fence = fence(2);
        fence.addProperty("floor", "3");
        List<NameValuePair> properties = fence.getFenceProperties();
        // The radius is not among the listed properties; custom properties follow the nine fixed
        // keys in the order they were added.
        String[] names = {"id", "name", "latitude", "longitude", "dwell_time", "state", "state_time", "blescan", "refresh_on_exit", "floor"};
        // Numbers appear in their Java string form, booleans as true or false, and state_time as
        // whatever getStateTime gives.
        String[] values = {"7", "office", "48.85", "2.35", "60", "2", String.valueOf(fence.getStateTime()), "true", "false", "3"};
        assertEquals(names.length, properties.size());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], properties.get(i).getName());
            assertEquals(values[i], properties.get(i).getValue());
        }
    }

    @Test
    public void timeToLiveComesFromTheFenceOrTheDefault() {
        Fence fence = fence(0);
        fence.setLastEventTime(1000000L);
        // default: 15 minutes
        assertFalse(fence.isTimedOut(1000000L + 899999L));
        // The default is 900 000 ms, and the check is inclusive, so exactly lastEventTime + TTL
        // counts as timed out.
        assertTrue(fence.isTimedOut(1000000L + 900000L));
        // The value is a string of minutes: "2" means 120 000 ms.
        fence.setTTLMinutes("2");
        assertFalse(fence.isTimedOut(1000000L + 119999L));
        assertTrue(fence.isTimedOut(1000000L + 120000L));
    }

    @Test(expected = NumberFormatException.class)
    public void nonNumericTimeToLiveThrows() {
        Fence fence = fence(0);
        // The test only requires that setting or using a non-numeric TTL throws
        // NumberFormatException, not which of the two calls throws it.
        fence.setTTLMinutes("soon");
        fence.isTimedOut(0L);
    }

    @Test
    public void eventsAreKeptOnePerIdAndSelectedFromTheirType() {
        Fence fence = fence(0);
        Event first = new Event(1);
        Event replacement = new Event(1);
        fence.addEvent(EventType.ENTER_EVENT, first);
        // An event whose id is already stored for that type replaces the earlier one.
        fence.addEvent(EventType.ENTER_EVENT, replacement);
        fence.addEvent(EventType.ENTER_EVENT, new Event(2));
        // With ids 1 and 2 stored, the event for id 1 is returned, and it is the replacement.
        assertSame(replacement, fence.getEvent(context, EventType.ENTER_EVENT));
        assertNull(fence.getEvent(context, EventType.EXIT_EVENT));
        assertFalse(fence.removeEvent(EventType.EXIT_EVENT, first));
        // Removal matches by id: first is not the stored object, yet it removes the replacement
        // that shares its id. A call with the wrong type gives false.
        assertTrue(fence.removeEvent(EventType.ENTER_EVENT, first));
        assertEquals(2, fence.getEvent(context, EventType.ENTER_EVENT).getId());
        assertFalse(fence.removeEvent(EventType.ENTER_EVENT, first));
        // clearEvents empties only the given type.
        fence.clearEvents(EventType.ENTER_EVENT);
        assertNull(fence.getEvent(context, EventType.ENTER_EVENT));
    }

    @Test
    public void serializationRebuildsThePolygonFromTheGeometry() throws Exception {
        Fence fence = fence(1);
        fence.setGeometry(context, SQUARE);
        fence.addTag("vip");
        fence.addEvent(EventType.DWELL_EVENT, new Event(4));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(fence);
        }
        // Writing the fence out leaves the original's polygon in place.
        assertNotNull(fence.getPolygon());
        Fence copy;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            copy = (Fence) in.readObject();
        }
        assertEquals("office", copy.getName());
        assertEquals(1, copy.getState());
        assertEquals(4, copy.getEvent(context, EventType.DWELL_EVENT).getId());
        assertEquals("vip", copy.getTags().get(0));
        // Reading rebuilds the polygon from the geometry string. contains takes longitude first,
        // and LON + 0.01 = 2.36 lies east of the square's 2.3513 edge.
        assertNotNull(copy.getPolygon());
        assertTrue(copy.getPolygon().contains(context, LON, LAT));
        assertFalse(copy.getPolygon().contains(context, LON + 0.01, LAT));
    }
}
