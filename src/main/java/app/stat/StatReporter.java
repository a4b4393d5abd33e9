package app.stat;

/**
 * Collects the values of one report with put, then hands them on with commit.
 */
public interface StatReporter {
    StatReporter put(String key, Object value);

    void commit();
}
