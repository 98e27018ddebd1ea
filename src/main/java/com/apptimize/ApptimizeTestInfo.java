/*
 * Package-built record of one test's enrollment, read through getters; every field is final and
 * set once by the constructor, and the boxed and date fields may hold null.
 */
package com.apptimize;

import java.util.Date;

public class ApptimizeTestInfo {
    private final String testName;
    /**
     * Kept as any object; getTestId converts it with String.valueOf, so a null id reads as the
     * text null rather than a null string.
     */
    private final Object testId;
    private final String label;
    private final String enrolledVariantName;
    private final Long enrolledTestId;
    private final Date testEndDate;
    private final Date enrolledDate;
    private final Date participationDate;
    private final Long enrolledVariantId;
    /**
     * Primitive, so unlike the boxed ids it is never null.
     */
    private final long cycle;
    private final int participationCount;
    private final String userId;
    private final String apiKey;

    ApptimizeTestInfo(String testName, Object testId, String label, String enrolledVariantName, Long enrolledTestId,
                      Date testEndDate, Date enrolledDate, Date participationDate, Long enrolledVariantId,
                      long cycle, int participationCount, String userId, String apiKey) {
        this.testName = testName;
        this.testId = testId;
        this.label = label;
        this.enrolledVariantName = enrolledVariantName;
        this.enrolledTestId = enrolledTestId;
        this.testEndDate = testEndDate;
        this.enrolledDate = enrolledDate;
        this.participationDate = participationDate;
        this.enrolledVariantId = enrolledVariantId;
        this.cycle = cycle;
        this.participationCount = participationCount;
        this.userId = userId;
        this.apiKey = apiKey;
    }

    public String getTestName() { return testName; }
    /**
     * Built anew on each call from the stored object.
     */
    public String getTestId() { return String.valueOf(testId); }
    public String getLabel() { return label; }
    public String getEnrolledVariantName() { return enrolledVariantName; }
    public Long getEnrolledTestId() { return enrolledTestId; }
    public Long getEnrolledVariantId() { return enrolledVariantId; }
    public Date getTestEndDate() { return testEndDate; }
    public Date getEnrolledDate() { return enrolledDate; }
    public Date getParticipationDate() { return participationDate; }
    public long getCycle() { return cycle; }
    public int getParticipationCount() { return participationCount; }
    public String getUserId() { return userId; }
    public String getApiKey() { return apiKey; }

    /**
     * Either sign is enough: a count of 0 with a participation date set still gives true, and only
     * a count of 0 with no date gives false.
     */
    public boolean userHasParticipated() {
        return participationCount > 0 || participationDate != null;
    }
}
