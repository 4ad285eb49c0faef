package com.belrazo.binder.model.entity;

/**
 * The category under which the user files a binder; every binder stands in the default one.
 */
public class UserCategory {
    /**
     * Sequence 0 and marked default; the one instance every UserBinder returns.
     */
    public static final UserCategory DEFAULT = new UserCategory("Default", 0, true);

    private final String name;
    private final int sequence;
    private final boolean isDefault;

    public UserCategory(String name, int sequence, boolean isDefault) {
        this.name = name;
        this.sequence = sequence;
        this.isDefault = isDefault;
    }

    public String getName() {
        return name;
    }

    public int getSequence() {
        return sequence;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
