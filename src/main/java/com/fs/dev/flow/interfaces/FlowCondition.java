/*
 * Boolean test over transient variables, arguments and a FlowProperty.
 */
package com.fs.dev.flow.interfaces;

import java.util.Map;

public interface FlowCondition {
    boolean passesCondition(Map transientVars, Map args, FlowProperty property)
        throws Exception;
}
