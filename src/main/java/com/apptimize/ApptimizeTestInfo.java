package com.apptimize;

/**
 * What the app is told about a test the user takes part in.
 */
public class ApptimizeTestInfo {
    private final Long testId;
    private final String testName;
    private final Long variantId;
    private final String variantName;

    public ApptimizeTestInfo(Long testId, String testName, Long variantId, String variantName) {
        this.testId = testId;
        this.testName = testName;
        this.variantId = variantId;
        this.variantName = variantName;
    }

    public Long getTestId() {
        return testId;
    }

    public String getTestName() {
        return testName;
    }

    public Long getVariantId() {
        return variantId;
    }

    public String getVariantName() {
        return variantName;
    }
}
