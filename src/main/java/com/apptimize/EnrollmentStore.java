/*
 * Tracks, under the store's lock, when each test was first seen enrolled and first run, and which
 * test and cycle runs were already recorded. update prunes and adds enrollment dates from a
 * DataSet, and recordRun stamps participation and reports duplicate runs.
 */
package com.apptimize;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

// Enrollment dates, first participation dates and recorded runs per test
public class EnrollmentStore {
    private final Map<Long, Long> enrollmentDates = new HashMap<>();
    private final Map<Long, Long> participationDates = new HashMap<>();
    private final Set<String> recordedRuns = new HashSet<>();

    public synchronized void update(DataSet state) {
        if (state == null) {
            return;
        }
        Set<Long> ids = new HashSet<>();
        for (EnrolledExperiment test : state.findExperiments(state.getIds())) {
            ids.add(test.getTestId());
        }
        // Tests no longer in the state lose their dates, so a test that leaves and later returns
        // gets a new enrollment date.
        enrollmentDates.keySet().retainAll(ids);
        long now = System.currentTimeMillis();
        for (Long id : ids) {
            // Existing dates are kept; only tests new to the store get the time of this update.
            if (!enrollmentDates.containsKey(id)) {
                enrollmentDates.put(id, now);
            }
        }
    }

    public synchronized Map<Long, Long> getEnrollmentDates() {
        // Returns a copy, so callers cannot change the store and do not see later updates.
        return new HashMap<>(enrollmentDates);
    }

    public synchronized Date getParticipation(Long testId) {
        Long time = participationDates.get(testId);
        return time == null ? null : new Date(time);
    }

    // Returns true the first time a run is recorded for this test and cycle
    public synchronized boolean recordRun(long testId, Object cycle) {
        if (!participationDates.containsKey(testId)) {
            // Only the first run of a test sets its participation date; later cycles keep it.
            participationDates.put(testId, System.currentTimeMillis());
        }
        // The key joins the id and the cycle with a slash, so test 7 in cycle 2 gives "7/2";
        // Set.add returns false when that key was added before.
        return recordedRuns.add(testId + "/" + cycle);
    }
}
