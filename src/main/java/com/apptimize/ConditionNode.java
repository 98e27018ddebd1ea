package com.apptimize;

import java.util.ArrayList;
import java.util.List;

// A node of ConditionTree: the selector of one step of a path, the conditions of the paths
// that end here, and the tree of the steps below. Nodes not renewed in the latest generation
// of records are pruned.
class ConditionNode {
    final AttributeMap selector;
    final ConditionTree children = ConditionTree.empty();
    final List<Condition> conditions = new ArrayList<Condition>();
    private int generation;
    private int conditionsGeneration;

    private ConditionNode(AttributeMap selector, int generation) {
        this.selector = selector;
        this.generation = generation;
        this.conditionsGeneration = generation;
    }

    static ConditionNode create(List<AttributeMap> rest, List<Condition> conditions, AttributeMap selector, int generation) {
        final ConditionNode node = new ConditionNode(selector, generation);
        node.insert(rest, conditions, 0, generation);
        return node;
    }

    void insert(List<AttributeMap> path, List<Condition> conditions, int index, int generation) {
        this.generation = generation;
        if (index < path.size()) {
            children.insert(path, conditions, index, generation);
            return;
        }
        if (conditionsGeneration != generation) {
            this.conditions.clear();
            conditionsGeneration = generation;
        }
        this.conditions.addAll(conditions);
    }

    // true if the node is still in use after dropping what the generation did not renew
    boolean prune(int generation) {
        if (this.generation != generation) {
            return false;
        }
        if (conditionsGeneration != generation) {
            conditions.clear();
        }
        final boolean hasChildren = children.removeUnmatched(generation);
        return hasChildren || !conditions.isEmpty();
    }

    static Integer contentHash(ConditionNode node) {
        return 31 * node.selector.toJson().toString().hashCode() + node.conditions.hashCode();
    }
}
