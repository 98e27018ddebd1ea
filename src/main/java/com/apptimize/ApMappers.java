package com.apptimize;

import java.util.Locale;

// The kinds of value a view property holds; reported with the property.
enum ApMappers {
    BOOLEAN,
    DRAWABLE;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
