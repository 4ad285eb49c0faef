package com.belrazo.binder.model.entity;

/**
 * A name and value tag on a binder.
 */
public class BinderTag {
    private final String name;
    private final String value;

    /**
     * Either value may be null; nothing is checked.
     */
    public BinderTag(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
