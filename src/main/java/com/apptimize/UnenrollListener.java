/*
 * Callbacks for an experiment being enrolled, and for its unenrollment with a reason.
 */
package com.apptimize;

public interface UnenrollListener {
    void onEnroll(EnrolledExperiment experiment);

    void onUnenroll(EnrolledExperiment experiment, Apptimize.UnenrollmentReason reason);
}
