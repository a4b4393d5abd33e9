package app.support;

import java.util.Map;

/**
 * The app's usage events: a name with its values, written to the log.
 */
public class Analytics {
    public static void track(String event, Map<String, ?> values) {
        Logger.debug("event " + event + " " + values);
    }
}
