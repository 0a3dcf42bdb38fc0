package com.apptimize;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The dynamic variables declared by the app, by name (one name may be declared more than once). */
final class VariableRegistry {
    private static final Map<String, List<ApptimizeVar>> variables = new LinkedHashMap<String, List<ApptimizeVar>>();

    private VariableRegistry() {
    }

    static synchronized void register(ApptimizeVar variable) {
        List<ApptimizeVar> list = variables.get(variable.name);
        if (list == null) {
            list = new ArrayList<ApptimizeVar>();
            variables.put(variable.name, list);
        }
        list.add(variable);
    }

    /** A copy, safe to iterate while variables are declared. */
    static synchronized Map<String, List<ApptimizeVar>> getAll() {
        Map<String, List<ApptimizeVar>> copy = new LinkedHashMap<String, List<ApptimizeVar>>();
        for (Map.Entry<String, List<ApptimizeVar>> e : variables.entrySet()) {
            copy.put(e.getKey(), new ArrayList<ApptimizeVar>(e.getValue()));
        }
        return copy;
    }
}
