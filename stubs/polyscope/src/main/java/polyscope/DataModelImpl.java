/*
 * Part of the stand-in of the host program PolyScope: the typed storage of a node's settings.
 */
package polyscope;

import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.variable.Variable;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A typed get returns the stored value only when it holds that type, else the default. Setting
 * null removes the key.
 */
public class DataModelImpl implements DataModel {
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public String get(String key, String defaultValue) {
        return get(key, defaultValue, String.class);
    }

    public boolean get(String key, boolean defaultValue) {
        return get(key, defaultValue, Boolean.class);
    }

    public int get(String key, int defaultValue) {
        return get(key, defaultValue, Integer.class);
    }

    public Variable get(String key, Variable defaultValue) {
        return get(key, defaultValue, Variable.class);
    }

    public Pose get(String key, Pose defaultValue) {
        return get(key, defaultValue, Pose.class);
    }

    private synchronized <T> T get(String key, T defaultValue, Class<T> type) {
        Object value = values.get(key);
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }

    public void set(String key, String value) {
        put(key, value);
    }

    public void set(String key, boolean value) {
        put(key, value);
    }

    public void set(String key, int value) {
        put(key, value);
    }

    public void set(String key, Variable value) {
        put(key, value);
    }

    public void set(String key, Pose value) {
        put(key, value);
    }

    private synchronized void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public synchronized boolean isSet(String key) {
        return values.containsKey(key);
    }

    public synchronized void remove(String key) {
        values.remove(key);
    }

    public synchronized Set<String> getKeys() {
        return new LinkedHashSet<String>(values.keySet());
    }
}
