/*
 * Visitor that appends styles to the given untyped list: experiment rules add theirs through
 * appendStyles and style nodes add their single style. Both visits return true, so the walk
 * continues.
 */
package com.apptimize;

import java.util.List;

class StyleCollector extends AcceptAllVisitor {

    final ConfigGroup group;
    final List styles;

    StyleCollector(ConfigGroup configGroup, List styleList) {
        this.group = configGroup;
        this.styles = styleList;
    }

    @Override
    public boolean visit(ExperimentRule experimentRule) {
        experimentRule.appendStyles(styles);
        return true;
    }

    @Override
    public boolean visit(StyleNode styleNode) {
        styles.add(styleNode.getStyle());
        return true;
    }
}
