/*
 * Default function that does nothing: execute ignores all it is given.
 */
package com.fs.dev.flow.aps;

import com.fs.dev.flow.interfaces.FlowFunction;
import com.fs.dev.flow.interfaces.FlowProperty;

import java.util.Map;

public class TwfWorkflowFunction implements FlowFunction {
    public void execute(Map transientVars, Map args, FlowProperty ps) throws Exception {
    }
}
