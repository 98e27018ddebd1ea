/*
 * Hands out the registry's variables-by-key map, retyped through a raw cast as lists of raw
 * ApptimizeVar.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

// Raw-typed view of VariableRegistry
final class VarRegistry {
    private VarRegistry() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Map<String, List<ApptimizeVar>> getVarsByKey() {
        return (Map) VariableRegistry.getVarsByKey();
    }
}
