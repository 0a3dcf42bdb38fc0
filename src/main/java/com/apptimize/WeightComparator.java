package com.apptimize;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders matched nodes by weight, lowest first, so that the most specific match is applied last.
 */
class WeightComparator implements Comparator<MatchNode> {
    final Map<MatchNode, Integer> weights;

    WeightComparator(Map<MatchNode, Integer> weights) {
        this.weights = weights;
    }

    @Override
    public int compare(MatchNode a, MatchNode b) {
        return weights.get(a).compareTo(weights.get(b));
    }
}
