package com.apptimize;

/**
 * What the app is told about a test the user takes part in.
 */
public class ApptimizeTestInfo {
    private final String testName;
    private final String variantName;

    public ApptimizeTestInfo(Long testId, String testName, Long variantId, String variantName) {
        this.testName = testName;
        this.variantName = variantName;
    }

    public String getTestName() {
        return testName;
    }

    public String getVariantName() {
        return variantName;
    }
}
