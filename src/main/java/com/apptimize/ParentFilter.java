package com.apptimize;

// Matches a node when its owner filter matches one of the node's children.
class ParentFilter extends BaseFilter {
    private final SingleFilter owner;

    ParentFilter(SingleFilter owner) {
        this.owner = owner;
    }

    @Override
    public boolean matches(Node node) {
        for (Node child : node.asNodes()) {
            if (owner.matches(child)) {
                return true;
            }
        }
        return false;
    }
}
