package com.apptimize;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders matched nodes by weight, lowest first, so that the most specific match is applied last.
 */
class WeightComparator implements Comparator<StepTracker> {
    final Map<StepTracker, Integer> weights;

    WeightComparator(MatchTree tree, Map<StepTracker, Integer> weights) {
        this.weights = weights;
    }

    @Override
    public int compare(StepTracker a, StepTracker b) {
        return weights.get(a).compareTo(weights.get(b));
    }
}
