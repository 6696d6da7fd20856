package com.longevitysoft.android.util;

/**
 * Holds one reusable {@link StringBuilder}.
 */
public class Stringer {

    private StringBuilder builder;

    public Stringer() {
        builder = new StringBuilder();
    }

    /** The current builder. */
    public StringBuilder getBuilder() {
        return builder;
    }

    /** Replaces the builder with an empty one and returns it. */
    public StringBuilder newBuilder() {
        builder = new StringBuilder();
        return builder;
    }
}
