package com.apptimize;

import java.util.List;

// A node of the config tree that a Visitor walks.
public interface Node {
    Long getId();

    boolean accept(Visitor visitor);

    List<Node> asNodes();
}
