/*
 * Holds the variant method picked for a code-block test, along with optional test name and ids,
 * and passes the method name to the base value under the code-block kind.
 */
package com.apptimize;

// Enrolled value of a code-block test: the variant method to call
public class TestMethodRef extends ExperimentValue {
    private final String testName;
    private final String methodName;
    private final Long testId;
    private final Long variantId;

    public TestMethodRef(String testName, String methodName, boolean isDefault, Long testId, Long variantId) {
        super(ExperimentValue.CODE_BLOCK, methodName, isDefault);
        this.testName = testName;
        this.methodName = methodName;
        this.testId = testId;
        this.variantId = variantId;
    }

    /**
     * Leaves the test name and ids null and isDefault false, so toString gives
     * "null/name/null/null".
     */
    public TestMethodRef(String methodName) {
        this(null, methodName, false, null, null);
    }

    public String getMethodName() {
        return methodName;
    }

    @Override
    public String toString() {
        // Null fields print as "null".
        return testName + "/" + methodName + "/" + testId + "/" + variantId;
    }
}
