package com.apptimize;

import java.util.HashSet;

// The names of the view properties whose values are drawables (see DrawableBinder): the
// conditions on them name images the cache must hold.
class RegisteredTypeSet extends HashSet<String> {
    RegisteredTypeSet() {
        add(DrawableBinder.STRINGS[2]);
        add(DrawableBinder.STRINGS[0]);
    }
}
