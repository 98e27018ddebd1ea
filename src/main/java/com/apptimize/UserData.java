/*
 * Accumulates, per name, how many values were recorded and their sum, plus a sequence number that
 * grows on each record. Test runs are recorded as values named by test id. An upload takes a
 * snapshot, and reset then subtracts what was sent, so records made in between survive. After
 * stop, every later record is a no-op.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

// Metric values and test runs recorded since the last upload
public class UserData {
    /**
     * A run of test 12 is counted under the name test_run/12.
     */
    static final String TEST_RUN_PREFIX = "test_run/";

    private Map<String, Long> counts = new HashMap<>();
    private Map<String, Double> values = new HashMap<>();
    private long sequenceNumber;
    private boolean stopped;

    public synchronized void recordValue(String name, double value) {
        add(name, value);
    }

    public synchronized void recordAverage(String name, double value) {
        // Stored exactly like recordValue; both keep only a count and a sum per name.
        add(name, value);
    }

    public synchronized void recordTestRun(long testId) {
        // Adds 1.0 per run, so both the count and the sum equal the number of runs.
        add(TEST_RUN_PREFIX + testId, 1.0);
    }

    public synchronized void recordTestRun(Long testId) {
        if (testId != null) {
            recordTestRun(testId.longValue());
        }
    }

    private void add(String name, double value) {
        // After stop, values are dropped and the sequence number no longer moves.
        if (stopped) {
            return;
        }
        Long count = counts.get(name);
        Double sum = values.get(name);
        counts.put(name, count == null ? 1L : count + 1);
        values.put(name, sum == null ? value : sum + value);
        sequenceNumber++;
    }

    public synchronized long getSequenceNumber() {
        return sequenceNumber;
    }

    public synchronized ExperimentSnapshot snapshot() {
        return new ExperimentSnapshot(counts, values, sequenceNumber);
    }

    // Removes what the snapshot holds (it was uploaded), keeps what came later
    public synchronized void reset(ExperimentSnapshot uploaded) {
        for (Map.Entry<String, Long> e : uploaded.getCounts().entrySet()) {
            Long left = counts.get(e.getKey());
            Double sum = values.get(e.getKey());
            Double sent = uploaded.getValues().get(e.getKey());
            // If the upload sent at least as much as is left, the name is removed. Otherwise the
            // difference stays, e.g. count 5 and sum 12.0, minus 3 and 7.0 sent, leaves 2 and 5.0.
            // The sequence number is not touched.
            if (left == null || left <= e.getValue()) {
                counts.remove(e.getKey());
                values.remove(e.getKey());
            } else {
                counts.put(e.getKey(), left - e.getValue());
                values.put(e.getKey(), (sum == null ? 0 : sum) - (sent == null ? 0 : sent));
            }
        }
    }

    /**
     * Replaces both maps with copies; the sequence number and the stopped flag stay as they are.
     */
    public synchronized void restore(Map<String, Long> counts, Map<String, Double> values) {
        this.counts = new HashMap<>(counts);
        this.values = new HashMap<>(values);
    }

    public synchronized void stop() {
        stopped = true;
    }
}
