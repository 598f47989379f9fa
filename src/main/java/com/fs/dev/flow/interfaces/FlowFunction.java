/*
 * Action over transient variables, arguments and a FlowProperty, returning nothing.
 */
package com.fs.dev.flow.interfaces;

import java.util.Map;

public interface FlowFunction {
    void execute(Map transientVars, Map args, FlowProperty property) throws Exception;
}
