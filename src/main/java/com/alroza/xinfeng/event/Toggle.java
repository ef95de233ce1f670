/*
 * Holds one boolean flag, fixed at construction and read through getEnabled.
 */
package com.alroza.xinfeng.event;

public class Toggle {

    private boolean enabled;

    public Toggle(boolean enable) {
        enabled = enable;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
