/*
 * Stand-in for the app maker's private slf4j binding (org.slf4j.impl, never published), replacing
 * its NLslfLogControl: the switch that tells the binding whether a tag and android.util.Log level
 * may be written. Only the member the app calls is here.
 */
package org.slf4j.impl;

public interface NLslfLogControl {
    boolean isLoggable(String tag, int level);
}
