/*
 * Holds one geofence: a centre and radius, or an optional polygon, plus per-type event lists, tags
 * and extra properties. It also holds a small state machine driven by location fixes.
 * applyTransition sets the state from platform transitions (enter 1, dwell 2, exit 3, anything
 * else 0), and startDwellState and startExitState set 4 and 5. onLocationUpdate and checkExit
 * classify each fix as inside, outside or in the band between minDistance and maxDistance, or use
 * the polygon. The counter helpers then turn that into a boolean from the state and FenceConfig
 * limits. The bounds are fixed in the constructor, and the polygon is rebuilt from the geometry
 * text after deserialization.
 */
package com.rennetec.library;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.Geofence;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Uses default field serialization, with writeObject and readObject below dealing with the
 * polygon.
 */
public class Fence extends BaseFence implements Serializable {
    private int fenceFlags;
    /**
     * Built from geometry by initPolygon; when present, onLocationUpdate tests it instead of the
     * circle.
     */
    private GeoPolygon polygon;
    private int fenceId;
    private String name;
    private double latitude;
    private double longitude;
    private int radius;
    private int dwellTime;
    private boolean bleScan;
    private String geometry;
    private String ttlMinutes;
    private long lastEventTime;
    private int stateCounter;
    private String visitId;
    private long timestamp;
    /**
     * Counts inside fixes in states 4 and 5; an outside or in-between fix resets it to 0.
     */
    private int dwellCounter;
    /**
     * Counts outside fixes in states 1 and 2; an inside or in-between fix resets it to 0.
     */
    private int transitionCounter;
    /**
     * The counter helpers treat states 1 and 2 alike and states 4 and 5 alike.
     */
    private int state = 0;
    /**
     * addEvent keeps at most one event per id in each of these lists.
     */
    private List<Event> enterEvents = new ArrayList<>();
    private List<Event> dwellEvents = new ArrayList<>();
    private List<Event> exitEvents = new ArrayList<>();
    /**
     * Read and written under synchronized(this) by the tag methods.
     */
    private List<String> tags = new ArrayList<>();
    private List<NameValuePair> properties = new ArrayList<>();
    /**
     * With value 1 and a polygon, checkExit tests the polygon; any other value uses the circle
     * bands.
     */
    private int exitStrategy = 0;
    private long stateTime;
    private boolean refreshOnExit;
    private double minDistance;
    private double maxDistance;
    private double accuracyLimit;

    /**
     * bleScan and refreshOnExit are unboxed, so they must not be null. The distance and accuracy
     * bounds are computed once here from the radius given.
     */
    public Fence(int id, String name, double latitude, double longitude, int radius, int dwellTime, int state, Boolean bleScan, Boolean refreshOnExit) {
        setId(id);
        setName(name);
        setLatitude(latitude);
        setLongitude(longitude);
        setRadius(radius);
        setDwellTime(dwellTime);
        setState(state);
        setBleScan(bleScan.booleanValue());
        this.stateTime = System.currentTimeMillis();
        this.refreshOnExit = refreshOnExit.booleanValue();
        // Tolerance widens the radius both ways; radius 100 with tolerance 0.2 gives minDistance
        // 80 and maxDistance 120.
        this.minDistance = radius - (radius * FenceConfig.getInstance().getDistanceTolerance());
        this.maxDistance = radius + (radius * FenceConfig.getInstance().getDistanceTolerance());
        // A threshold of 2.0 with radius 100 gives a limit of 200; a threshold of 50 gives 50
        // whatever the radius.
        double accuracyThreshold = FenceConfig.getInstance().getAccuracyThreshold();
        // small values are a factor of the radius, larger ones an absolute limit
        if (accuracyThreshold < 10.0d) {
            this.accuracyLimit = accuracyThreshold * radius;
        } else {
            this.accuracyLimit = accuracyThreshold;
        }
    }

    @Override
    public String getVisitID() {
        return this.visitId;
    }

    @Override
    void generateVisitId() {
        this.visitId = UUID.randomUUID().toString();
    }

    @Override
    protected long getTimestamp() {
        return this.timestamp;
    }

    @Override
    protected Event getEvent(Context context, EventType type) {
        Event selectedEvent = null;
        FenceConfig config = FenceConfig.getInstance();
        switch (type) {
            case ENTER_EVENT:
                selectedEvent = config.selectEvent(context, this.enterEvents);
                break;
            case EXIT_EVENT:
                selectedEvent = config.selectEvent(context, this.exitEvents);
                break;
            case DWELL_EVENT:
                selectedEvent = config.selectEvent(context, this.dwellEvents);
                break;
            default:
                break;
        }
        return selectedEvent;
    }

    @Override
    protected void clearEvents(EventType type) {
        switch (type) {
            case ENTER_EVENT:
                this.enterEvents = new ArrayList<>();
                return;
            case EXIT_EVENT:
                this.exitEvents = new ArrayList<>();
                return;
            case DWELL_EVENT:
                this.dwellEvents = new ArrayList<>();
                return;
            default:
                return;
        }
    }

    /**
     * An event whose id is already stored replaces that entry at the same position; otherwise it
     * is appended.
     */
    @Override
    protected void addEvent(EventType type, Event event) {
        switch (type) {
            case ENTER_EVENT:
                addOrReplaceEvent(event, this.enterEvents);
                return;
            case EXIT_EVENT:
                addOrReplaceEvent(event, this.exitEvents);
                return;
            case DWELL_EVENT:
                addOrReplaceEvent(event, this.dwellEvents);
                return;
            default:
                return;
        }
    }

    /**
     * Removes the stored event that has the same id. Returns false for an unknown type or when no
     * id matches.
     */
    @Override
    protected boolean removeEvent(EventType type, Event event) {
        List<Event> list = null;
        switch (type) {
            case ENTER_EVENT:
                list = this.enterEvents;
                break;
            case EXIT_EVENT:
                list = this.exitEvents;
                break;
            case DWELL_EVENT:
                list = this.dwellEvents;
                break;
            default:
                break;
        }
        if (list != null) {
            return removeEventWithId(event, list);
        }
        return false;
    }

    /**
     * Removes only the first event with a matching id, and returns at once so the changed size is
     * never used.
     */
    private boolean removeEventWithId(Event event, List<Event> eventList) {
        int size = eventList.size();
        for (int j = 0; j < size; j++) {
            Event eventIn = eventList.get(j);
            if (event.getId() == eventIn.getId()) {
                eventList.remove(j);
                return true;
            }
        }
        return false;
    }

    /**
     * Example: with ids [4, 7], adding id 7 gives [4, new 7], while adding id 9 gives [4, 7, 9].
     */
    private void addOrReplaceEvent(Event event, List<Event> eventList) {
        boolean addEvent = true;
        int size = eventList.size();
        int j = 0;
        while (true) {
            if (j >= size) {
                break;
            }
            Event eventIn = eventList.get(j);
            if (event.getId() != eventIn.getId()) {
                j++;
            } else {
                addEvent = false;
                eventList.set(j, event);
                break;
            }
        }
        if (addEvent) {
            eventList.add(event);
        }
    }

    @Override
    public String getName() {
        return this.name;
    }

    protected int getState() {
        return this.state;
    }

    public int getDwellTime() {
        return this.dwellTime;
    }

    protected boolean isBleScan() {
        return this.bleScan;
    }

    public int getExitStrategy() {
        return this.exitStrategy;
    }

    /**
     * Returns a copy made under the lock, so callers can iterate it while tags change.
     */
    @Override
    ArrayList<String> getTags() {
        synchronized (this) {
            return new ArrayList<>(this.tags);
        }
    }

    @Override
    void clearTags() {
        synchronized (this) {
            this.tags = new ArrayList<>();
        }
    }

    /**
     * The fixed keys come first in this order, followed by the custom properties. addProperty
     * appends without checking, so a custom key can repeat a fixed key or another custom key.
     */
    public List<NameValuePair> getFenceProperties() {
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new NameValuePair("id", String.valueOf(getId())));
        nameValuePairs.add(new NameValuePair("name", getName()));
        nameValuePairs.add(new NameValuePair("latitude", String.valueOf(getLatitude())));
        nameValuePairs.add(new NameValuePair("longitude", String.valueOf(getLongitude())));
        nameValuePairs.add(new NameValuePair("dwell_time", String.valueOf(getDwellTime())));
        nameValuePairs.add(new NameValuePair("state", String.valueOf(getState())));
        nameValuePairs.add(new NameValuePair("state_time", String.valueOf(getStateTime())));
        nameValuePairs.add(new NameValuePair("blescan", String.valueOf(isBleScan())));
        nameValuePairs.add(new NameValuePair("refresh_on_exit", String.valueOf(isRefreshOnExit())));
        for (NameValuePair pair : this.properties) {
            nameValuePairs.add(pair);
        }
        return nameValuePairs;
    }

    /**
     * A usable fix is classified as inside, outside or in the band. The state then decides the
     * result through onInsideTransition, onOutsideTransition or resetAndConfirm. A null,
     * inaccurate or stale fix leaves the counters alone and falls back to isBelowCounterLimit.
     */
    protected boolean onLocationUpdate(Context context, Location location) {
        if (location == null) {
            return isBelowCounterLimit();
        }
        // A fence with no polygon and a radius at or above the configured maximum yields true for
        // every non-null fix, without touching the counters.
        if (!hasValidGeometry()) {
            return true;
        }
        // A fix with no accuracy, or accuracy worse than accuracyLimit, skips classification and
        // falls to the last line.
        if (location.hasAccuracy() && !(location.getAccuracy() > getAccuracyLimit())) {
            // Age is in whole seconds from the fix time; a fix older than the configured maximum
            // is treated like an unusable one.
            long lastFixAgeSeconds = (System.currentTimeMillis() - location.getTime()) / 1000L;
            if (lastFixAgeSeconds > FenceConfig.getInstance().getMaxLocationAgeSeconds()) {
                return isBelowCounterLimit();
            }
            // The polygon test takes longitude first, then latitude.
            if (getPolygon() != null) {
                return getPolygon().contains(context, location.getLongitude(), location.getLatitude()) ? onInsideTransition() : onOutsideTransition();
            }
            // With minDistance 80 and maxDistance 120, a fix 70 away is inside and one 130 away is
            // outside. A fix 100 away lands in the band, where resetAndConfirm clears the counter.
            float[] results = new float[1];
            Location.distanceBetween(getLatitude(), getLongitude(), location.getLatitude(), location.getLongitude(), results);
            float distance = results[0];
            if (distance <= getMinDistance()) {
                return onInsideTransition();
            }
            if (distance >= getMaxDistance()) {
                return onOutsideTransition();
            }
            return resetAndConfirm();
        }
        return isBelowCounterLimit();
    }

    /**
     * Every result is the negation of the matching counter helper. Unlike onLocationUpdate, this
     * method checks neither hasValidGeometry nor accuracyLimit, and it widens the outside
     * threshold by the fix accuracy.
     */
    protected boolean checkExit(Context context, Location location) {
        if (location == null) {
            return !isBelowCounterLimit();
        }
        if (!location.hasAccuracy()) {
            return !isBelowCounterLimit();
        }
        long lastFixAgeSeconds = (System.currentTimeMillis() - location.getTime()) / 1000L;
        if (lastFixAgeSeconds > FenceConfig.getInstance().getMaxLocationAgeSeconds()) {
            return !isBelowCounterLimit();
        }
        float[] results = new float[1];
        Location.distanceBetween(getLatitude(), getLongitude(), location.getLatitude(), location.getLongitude(), results);
        float distance = results[0];
        // Here a fix at least radius plus accuracy from the centre is outside before the polygon
        // is tried; radius 100 with accuracy 25 needs 125.
        if (getPolygon() != null && getExitStrategy() == 1) {
            if (distance >= getRadius() + location.getAccuracy()) {
                return !onOutsideTransition();
            }
            return getPolygon().contains(context, location.getLongitude(), location.getLatitude()) ? !onInsideTransition() : !onOutsideTransition();
        } else if (distance <= getMinDistance()) {
            return !onInsideTransition();
        } else {
            // With maxDistance 120 and accuracy 30, a fix must be 150 away to count as outside;
            // 121 to 149 falls to resetAndConfirm.
            if (distance >= getMaxDistance() + location.getAccuracy()) {
                return !onOutsideTransition();
            }
            return !resetAndConfirm();
        }
    }

    /**
     * In states 1 and 2 this is true while transitionCounter is below the outside limit. In states
     * 4 and 5 it is true only once dwellCounter has reached the inside limit. Any other state
     * gives false.
     */
    private boolean isBelowCounterLimit() {
        switch (this.state) {
            case 1:
            case 2:
                if (this.transitionCounter < FenceConfig.getInstance().getOutsideCountLimit()) {
                    return true;
                }
                return false;
            case 3:
            default:
                return false;
            case 4:
            case 5:
                if (this.dwellCounter < FenceConfig.getInstance().getInsideCountLimit()) {
                    return false;
                }
                return true;
        }
    }

    /**
     * States 1 and 2 clear transitionCounter and return true. States 4 and 5 count the fix and
     * return true only at the inside limit; with limit 3, successive fixes give false, false,
     * true. Other states return true.
     */
    private boolean onInsideTransition() {
        boolean shouldChange = true;
        switch (this.state) {
            case 1:
            case 2:
                this.transitionCounter = 0;
                break;
            case 4:
            case 5:
                this.dwellCounter++;
                if (this.dwellCounter < FenceConfig.getInstance().getInsideCountLimit()) {
                    shouldChange = false;
                    break;
                }
                break;
            default:
                break;
        }
        return shouldChange;
    }

    /**
     * States 1 and 2 count the fix and return true while still below the outside limit; with limit
     * 3 that gives true, true, false. States 4 and 5 clear dwellCounter and return false, and
     * other states return false.
     */
    private boolean onOutsideTransition() {
        boolean shouldChange = false;
        switch (this.state) {
            case 1:
            case 2:
                this.transitionCounter++;
                if (this.transitionCounter < FenceConfig.getInstance().getOutsideCountLimit()) {
                    shouldChange = true;
                    break;
                }
                break;
            case 4:
            case 5:
                this.dwellCounter = 0;
                break;
            default:
                break;
        }
        return shouldChange;
    }

    /**
     * Handles a fix in the band between the distances. It clears the counter used by the current
     * state pair, and only states 1 and 2 return true.
     */
    private boolean resetAndConfirm() {
        switch (this.state) {
            case 1:
            case 2:
                this.transitionCounter = 0;
                return true;
            case 3:
            default:
                return false;
            case 4:
            case 5:
                this.dwellCounter = 0;
                return false;
        }
    }

    /**
     * The minimum is truncated to int. With the minimum enabled, radius 50 and a minimum of 100.7
     * give 100, while radius 150 stays 150.
     */
    protected float getEffectiveRadius() {
        int minRadius = (int) FenceConfig.getInstance().getMinRadius();
        return !FenceConfig.getInstance().isMinRadiusEnabled() || this.radius >= minRadius ? this.radius : minRadius;
    }

    protected void applyTransition(int transition) {
        switch (transition) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                setState(1);
                return;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                setState(3);
                return;
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                setState(2);
                return;
            default:
                setState(0);
                return;
        }
    }

    /**
     * dwellTime is in seconds and becomes milliseconds here. Transition types 7 combine enter (1),
     * exit (2) and dwell (4). The region uses the effective radius, so it can be larger than the
     * radius behind minDistance and maxDistance.
     */
    Geofence toGeofence() {
        return new Geofence.Builder().setRequestId(String.valueOf(getId())).setLoiteringDelay(getDwellTime() * 1000).setTransitionTypes(7).setNotificationResponsiveness(5000).setCircularRegion(getLatitude(), getLongitude(), getEffectiveRadius()).setExpirationDuration(Geofence.NEVER_EXPIRE).build();
    }

    void setId(int id) {
        this.fenceId = id;
    }

    void setName(String name) {
        this.name = name;
    }

    void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    void setDwellTime(int dwellTime) {
        this.dwellTime = dwellTime;
    }

    void setState(int state) {
        this.state = state;
    }

    void setBleScan(boolean bleScan) {
        this.bleScan = bleScan;
    }

    /**
     * isTimedOut measures elapsed time from this value.
     */
    void setLastEventTime(long now) {
        this.lastEventTime = now;
    }

    @Override
    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    void addTag(String tag) {
        synchronized (this) {
            if (!this.tags.contains(tag)) {
                this.tags.add(tag);
            }
        }
    }

    void addProperty(String key, String value) {
        this.properties.add(new NameValuePair(key, value));
    }

    public void setExitStrategy(int exitStrategy) {
        this.exitStrategy = exitStrategy;
    }

    public void setTTLMinutes(String ttlMinutes) {
        this.ttlMinutes = ttlMinutes;
    }

    /**
     * geometry is stored before parsing, so it changes even if initPolygon fails and polygon keeps
     * its earlier value.
     */
    public void setGeometry(Context context, String geometry) {
        this.geometry = geometry;
        initPolygon(context, geometry);
    }

    /**
     * minDistance, maxDistance and accuracyLimit were fixed in the constructor and are not
     * recomputed here.
     */
    void setRadius(int radius) {
        this.radius = radius;
    }

    void setStateCounter(int counter) {
        this.stateCounter = counter;
    }

    void setDwellCounter(int counter) {
        this.dwellCounter = counter;
    }

    /**
     * A set ttlMinutes must parse as a long or Long.valueOf throws; "15" gives 900000 ms. The
     * fence times out once time minus lastEventTime reaches that value.
     */
    boolean isTimedOut(long time) {
        long ttl = getTTLMinutes() != null
                ? 60000L * Long.valueOf(getTTLMinutes()).longValue()
                : FenceConfig.getInstance().getDefaultTtlMillis();
        return time - this.lastEventTime >= ttl;
    }

    @Override
    String getTTLMinutes() {
        return this.ttlMinutes;
    }

    /**
     * Clears dwellCounter so inside fixes are counted afresh; transitionCounter keeps its value.
     */
    protected void startDwellState() {
        setState(4);
        setDwellCounter(0);
    }

    /**
     * Clears dwellCounter on entering state 5, the same as startDwellState does for state 4.
     */
    protected void startExitState() {
        setState(5);
        setDwellCounter(0);
    }

    void setFenceFlags(int flags) {
        this.fenceFlags = flags;
    }

    /**
     * A polygon makes any radius acceptable; without one, the radius must be strictly below the
     * configured maximum.
     */
    protected boolean hasValidGeometry() {
        return this.radius < FenceConfig.getInstance().getMaxFenceRadius() || this.polygon != null;
    }

    // The polygon is not serialized; it is rebuilt from the geometry in readObject
    private void writeObject(ObjectOutputStream outputStream) throws IOException {
        // polygon is null only while default serialization runs and is restored on both paths, so
        // the live object keeps it even when writing throws.
        GeoPolygon holdingPolygon = this.polygon;
        try {
            this.polygon = null;
            outputStream.defaultWriteObject();
            this.polygon = holdingPolygon;
        } catch (Exception e) {
            this.polygon = holdingPolygon;
            throw e;
        }
    }

    /**
     * The polygon was written as null, and it is rebuilt with a null context, so a parse failure
     * leaves it null without logging.
     */
    private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
        inputStream.defaultReadObject();
        initPolygon(null, getGeometry());
    }

    /**
     * A null geometry leaves polygon as it was; parse errors are logged only when a context is
     * given.
     */
    private void initPolygon(Context context, String geometry) {
        if (geometry != null) {
            try {
                this.polygon = new GeoPolygon(context, geometry);
            } catch (Exception ex) {
                if (context != null) {
                    ProximityLogger.log(context, "ProximitySDK", "setGeometry: can't create polygon " + ex.getMessage());
                }
            }
        }
    }

    long getStateTime() {
        return this.stateTime;
    }

    protected int getStateCounter() {
        return this.stateCounter;
    }

    double getMinDistance() {
        return this.minDistance;
    }

    double getMaxDistance() {
        return this.maxDistance;
    }

    double getAccuracyLimit() {
        return this.accuracyLimit;
    }

    boolean isRefreshOnExit() {
        return this.refreshOnExit;
    }

    public int getRadius() {
        return this.radius;
    }

    public String getGeometry() {
        return this.geometry;
    }

    public GeoPolygon getPolygon() {
        return this.polygon;
    }

    @Override
    public int getId() {
        return this.fenceId;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    int getFenceFlags() {
        return this.fenceFlags;
    }
}
