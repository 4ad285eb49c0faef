/*
 * STAND-IN for the vendor's meeting engine (com.belrazo.meetsdk), which no registry serves: a member
 * of a meet's roster.
 */
package com.belrazo.meetsdk;

public interface Participant {
    String getName();
}
