/*
 * Default condition that rejects every call: passesCondition returns false whatever it is given.
 */
package com.fs.dev.flow.aps;

import com.fs.dev.flow.interfaces.FlowCondition;
import com.fs.dev.flow.interfaces.FlowProperty;

import java.util.Map;

public class TwfWorkflowCondition implements FlowCondition {

    public boolean passesCondition(Map transientVars, Map args, FlowProperty ps) throws Exception {
	return false;
    }
}
