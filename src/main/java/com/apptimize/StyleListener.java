package com.apptimize;

import java.util.List;

// Something at a selector path that is told when the styles change.
interface StyleListener {
    List<AttributeMap> getSessions();

    void onStylesChanged(StyleState state);
}
