/*
 * Holds a list of condition nodes that form a tree keyed by attribute-map selectors, and answers
 * queries by matching and ranking nodes against an attribute map. addRecords inserts the visual
 * changes' paths into the tree under a fresh generation number, then prunes the top level with
 * removeUnmatched using that same generation. match scores the current level's nodes, keeps those
 * with non-negative scores, sorts them with WeightComparator and returns a new tree that carries
 * the score map. matchExpanded first descends one level so that child nodes inherit their parent's
 * accumulated weight. The depth counter is the shared generation state and grows by one per
 * addRecords call.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConditionTree
{
    /**
     * Top-level nodes of this tree; removeUnmatched replaces the whole list rather than editing it
     * in place.
     */
    private List<ConditionNode> items;
    /**
     * Accumulated score per node, filled only for trees returned by match or expand; it is null
     * for trees built by empty(), and match then treats the prior weight as 0.
     */
    private Map<ConditionNode, Integer> weights;
    /**
     * Generation counter bumped by addRecords and passed to inserts and pruning; it starts at 0,
     * so the first batch uses generation 1.
     */
    private int depth;
    public static int version;
    
    private ConditionTree(final List<ConditionNode> items, final Map<ConditionNode, Integer> weights) {
        this.items = items;
        this.weights = weights;
        this.depth = 0;
    }
    
    private ConditionTree(final List<ConditionNode> list) {
        this(list, null);
    }
    
    public static ConditionTree empty() {
        return new ConditionTree(new ArrayList<ConditionNode>());
    }
    
    public boolean isEmpty() {
        return this.items.isEmpty();
    }
    
    /**
     * Returns the content hash of the first node in the current order, which after match is the
     * first node after sorting; returns null for an empty tree.
     */
    public Integer peekValue() {
        if (this.isEmpty()) {
            return null;
        }
        return ConditionNode.contentHash(this.items.get(0));
    }
    
    /**
     * Flattens the conditions held by the nodes at this level only, in node order; child nodes are
     * not visited here.
     */
    public List<Condition> collect() {
        final int version = ConditionTree.version;
        final ArrayList<Condition> list = new ArrayList<Condition>();
        final Iterator<ConditionNode> iterator = this.items.iterator();
        while (iterator.hasNext()) {
            list.addAll(iterator.next().conditions);
            if (version != 0) {
                break;
            }
        }
        return list;
    }
    
    /**
     * Narrows collect()'s result to instances of clazz, cast to that type, keeping their order.
     */
    private <T extends Condition> List<T> filterByType(final Class<T> clazz) {
        final int version = ConditionTree.version;
        final ArrayList<T> list = new ArrayList<T>();
        final Iterator<Condition> iterator = this.collect().iterator();
        while (iterator.hasNext()) {
            final Condition condition = iterator.next();
            if (clazz.isInstance(condition)) {
                list.add(clazz.cast(condition));
            }
            if (version != 0) {
                break;
            }
        }
        return list;
    }
    
    public List<SwitchCondition> getSwitches() {
        return this.filterByType(SwitchCondition.class);
    }
    
    public List<Binding> getRules() {
        return this.filterByType(Binding.class);
    }
    
    /**
     * Walks path from index. If a node at this level has a selector equal to path[index],
     * recursion continues inside that node at index+1. Otherwise a new node is created for
     * path[index] that holds the remaining path suffix, the conditions and the generation.
     * Example: path [A,B,C] at index 0 with no A node adds create([B,C], conditions, A,
     * generation). Precondition: index must be below path.size(), or path.get throws.
     */
    final void insert(final List<AttributeMap> path, final List<Condition> conditions, final int index, final int generation) {
        final int version = ConditionTree.version;
        final AttributeMap attributeMap = path.get(index);
        for (final ConditionNode node : this.items) {
            if (node.selector.equals(attributeMap)) {
                node.insert(path, conditions, index + 1, generation);
                return;
            }
            if (version != 0) {
                break;
            }
        }
        this.items.add(ConditionNode.create(path.subList(index + 1, path.size()), conditions, attributeMap, generation));
    }
    
    private void insertFrom(final List<AttributeMap> path, final List<Condition> conditions, final int generation) {
        this.insert(path, conditions, 0, generation);
    }
    
    /**
     * Keeps only the nodes for which prune(generation) returns true, and returns whether any node
     * was kept.
     */
    boolean removeUnmatched(final int generation) {
        final int version = ConditionTree.version;
        final ArrayList list = new ArrayList<Object>();
        boolean b = false;
        for (final ConditionNode node : this.items) {
            if (node.prune(generation)) {
                list.add(node);
                b = true;
            }
            if (version != 0) {
                break;
            }
        }
        this.items = (List<ConditionNode>)list;
        return b;
    }
    
    /**
     * Increments depth first, so the inserted nodes and the prune that follows share one new
     * generation value.
     */
    public void addRecords(final List<VisualChange> list) {
        int version = ConditionTree.version;
        ++this.depth;
        for (final VisualChange change : list) {
            this.insertFrom(change.path, change.conditions, this.depth);
            if (version != 0) {
                break;
            }
        }
        this.removeUnmatched(this.depth);
        if (NamedRunnable.debugMode) {
            ++version;
            ConditionTree.version = version;
        }
    }
    
    /**
     * A node's score is its inherited weight (0 when weights is null) plus selector.countMatches,
     * and a negative count excludes the node. Example: an inherited 3 plus a count of 2 stores 5,
     * while a count of -1 drops the node. The surviving nodes are sorted by WeightComparator over
     * that score map.
     */
    public ConditionTree match(final AttributeMap attributeMap, final ValueLookup valueLookup) {
        final int version = ConditionTree.version;
        final ArrayList<ConditionNode> list = new ArrayList<ConditionNode>();
        final HashMap<ConditionNode, Integer> hashMap = new HashMap<ConditionNode, Integer>();
        if (!this.items.isEmpty()) {
            for (final ConditionNode node : this.items) {
                final int weight = (this.weights != null) ? this.weights.get(node) : 0;
                final int score = node.selector.countMatches(attributeMap, valueLookup);
                if (score >= 0) {
                    list.add(node);
                    hashMap.put(node, weight + score);
                }
                if (version != 0) {
                    break;
                }
            }
            Collections.sort(list, new WeightComparator(this, hashMap));
        }
        return new ConditionTree(list, hashMap);
    }
    
    /**
     * Replaces this level with its nodes' children, and the children carry their parent's weight.
     * This needs weights to be non-null whenever items is non-empty, as in a tree produced by
     * match.
     */
    private ConditionTree expand() {
        final int version = ConditionTree.version;
        final ArrayList<ConditionNode> list = new ArrayList<ConditionNode>();
        final HashMap<ConditionNode, Integer> hashMap = new HashMap<ConditionNode, Integer>();
        if (!this.items.isEmpty()) {
            for (final ConditionNode node : this.items) {
                for (final ConditionNode child : node.children.items) {
                    list.add(child);
                    hashMap.put(child, this.weights.get(node));
                    if (version != 0) {
                        break;
                    }
                }
                if (version != 0) {
                    break;
                }
            }
        }
        return new ConditionTree(list, hashMap);
    }
    
    /**
     * Descends one level and re-scores, so children start from their parent's accumulated score
     * and add their own selector match count.
     */
    public ConditionTree matchExpanded(final AttributeMap attributeMap, final ValueLookup valueLookup) {
        return this.expand().match(attributeMap, valueLookup);
    }
}
