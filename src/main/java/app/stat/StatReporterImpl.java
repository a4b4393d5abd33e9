/*
 * Buffers values in put order, where a repeated key keeps its last value, and commit sends them as
 * one "auto_click" event.
 */
package app.stat;

import java.util.LinkedHashMap;
import java.util.Map;

import app.support.Analytics;

/**
 * Reports the auto-click result as one analytics event.
 */
public class StatReporterImpl implements StatReporter {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public StatReporter put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    @Override
    public void commit() {
        // A copy is sent, so clearing the buffer afterwards readies it for the next report without
        // touching the values already sent.
        Analytics.track("auto_click", new LinkedHashMap<>(values));
        values.clear();
    }
}
