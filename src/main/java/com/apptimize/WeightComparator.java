/*
 * Orders condition nodes by their weight in the given map, larger first, by comparing b's weight
 * to a's. Every compared node needs an entry, because a null weight throws on compareTo.
 */
package com.apptimize;

import java.util.Comparator;
import java.util.Map;

// Orders matched nodes by weight, highest (most specific match) first.
class WeightComparator implements Comparator<ConditionNode> {
    final ConditionTree owner;
    final Map<ConditionNode, Integer> weights;

    WeightComparator(ConditionTree owner, Map<ConditionNode, Integer> weights) {
        this.owner = owner;
        this.weights = weights;
    }

    @Override
    public int compare(ConditionNode a, ConditionNode b) {
        return weights.get(b).compareTo(weights.get(a));
    }
}
