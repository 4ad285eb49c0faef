package com.belrazo.binder.model.entity;

/**
 * The comment that a comment feed carries.
 */
public class BinderComment {
    /**
     * Immutable; getBinderComment makes a new instance on each call.
     */
    private final String text;

    public BinderComment(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
