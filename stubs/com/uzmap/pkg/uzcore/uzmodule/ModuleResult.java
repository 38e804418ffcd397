// Stand-in for the APICloud engine's ModuleResult (host program, not served anywhere): a sync call's value.
package com.uzmap.pkg.uzcore.uzmodule;

public class ModuleResult {

    public final Object value;

    public ModuleResult(int value) {
        this.value = value;
    }

    public ModuleResult(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
