/*
 * Check-and-follow-up pair over a caller and the persistent and transient variable maps.
 */
package com.fs.dev.flow.interfaces;

import java.util.Map;

public interface FlowControl {
    boolean controlProcess(String caller, Map persistentVars,
        Map transientVars) throws Exception;

    void postProcess(String caller, Map persistentVars, Map transientVars)
        throws Exception;
}
