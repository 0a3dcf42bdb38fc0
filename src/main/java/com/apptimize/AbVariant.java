package com.apptimize;

/**
 * A variant the user runs: the experiment's name and the variant's name.
 */
public class AbVariant {
    private final String experimentName;
    private final String variantName;

    public AbVariant(String experimentName, String variantName) {
        this.experimentName = experimentName;
        this.variantName = variantName;
    }

    public String getExperimentName() {
        return experimentName;
    }

    public String getVariantName() {
        return variantName;
    }
}
