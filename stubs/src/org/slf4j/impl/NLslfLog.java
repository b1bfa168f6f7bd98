/*
 * Stand-in for the app maker's private slf4j binding (org.slf4j.impl, never published), replacing
 * its NLslfLog: the binding's static holder of the log control set by LogManager. Only the member
 * the app calls is here. It is not registered as an slf4j provider, so slf4j-api 2.x stays on its
 * no-op logger and the control is only kept.
 */
package org.slf4j.impl;

public final class NLslfLog {
    private static volatile NLslfLogControl sLogControl;

    private NLslfLog() {
    }

    public static void setLogControl(NLslfLogControl logControl) {
        sLogControl = logControl;
    }
}
