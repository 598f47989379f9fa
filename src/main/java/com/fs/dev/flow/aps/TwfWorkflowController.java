/*
 * Runs the configured steps of a named flow. controlProcess finds the flow in the workflow named
 * by the FlowEntry under "entry" in transientVars, runs its non-post functions and combines its
 * conditions with AND or OR; postProcess later runs only the post functions. Each step's arguments
 * are expanded into args before its class is called by reflection or through the FlowCondition or
 * FlowFunction interface.
 */
package com.fs.dev.flow.aps;

import com.fs.dev.flow.bean.ArgumentElement;
import com.fs.dev.flow.bean.FlowConfiguration;
import com.fs.dev.flow.bean.FlowElement;
import com.fs.dev.flow.bean.StepElement;
import com.fs.dev.flow.bean.WorkflowElement;
import com.fs.dev.flow.interfaces.FlowCondition;
import com.fs.dev.flow.interfaces.FlowControl;
import com.fs.dev.flow.interfaces.FlowEntry;
import com.fs.dev.flow.interfaces.FlowFunction;
import com.fs.dev.flow.interfaces.FlowProperty;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class TwfWorkflowController implements FlowControl {
    /**
     * Shared defaults for steps that name no class: fcon rejects every condition and ffun does
     * nothing.
     */
    private static TwfWorkflowCondition fcon = new TwfWorkflowCondition();
    private static TwfWorkflowFunction ffun = new TwfWorkflowFunction();
    private FlowConfiguration config = FlowConfiguration.getInstance();

    public boolean controlProcess(String flowId, Map transientVars, Map args) throws Exception {
	// A null or blank flow id, or a flow missing from the configuration, counts as passed.
	if(flowId == null || flowId.trim().equals("")) return true;
	// Stores the flow id so the called steps can read it from transientVars.
	transientVars.put("flowId",flowId);
	System.out.println("pre process : " + transientVars);
        boolean result = true;
        FlowEntry entry = (FlowEntry)transientVars.get("entry");
        WorkflowElement wf = config.getWorkflowElement(entry.getWorkflowName());
	FlowElement fe= wf.getFlowElement(flowId);
	if(fe == null) return result;
	boolean first = true;
	boolean passed = true;
	// Any other operator, or none, combines conditions with OR.
	boolean and = fe.getOperator() != null && fe.getOperator().equalsIgnoreCase("AND");
	Vector steps = fe.steps();
	int size = steps.size();
	for(int i = 0; i < size; i++) {
	    StepElement se = (StepElement)steps.elementAt(i);
	    if(se == null) continue;
	    if(se.isFunction()) {
	        // Post functions are left for postProcess.
	        if(se.isPost()) continue;
		executeFunction(se,transientVars,args,new TwfWorkflowProperty());
	    }else if(se.isCondition()){
	        passed = executeCondition(se,transientVars,args,new TwfWorkflowProperty());
		// The first condition sets the result outright and the early return is checked only from
		// the second on, so under AND with conditions false then true, the steps between them
		// still run.
		if(first) {
		    first = false;
		    result = passed;
		}else{
		    if(and) result = result && passed;
		    else result = result || passed;
		    // With AND, stops at the first false combined value; with OR a later condition may
		    // still pass.
		    if(!result && and) return result;
		}
	    }

	}
	// True when no condition ran or, under AND, all passed; under OR, true when any passed.
	return result;
    }

    public boolean executeCondition(StepElement stepElement, Map transientVars, Map args, FlowProperty ps) throws Exception {
        if(stepElement == null) return true;
        // Arguments go into args, so a map passed in is changed and later steps see earlier
        // values.
        if(args == null) args = new HashMap();
	Vector argVector = stepElement.arguments();
	if(argVector != null) {
	    int argSize = argVector.size();
	    for(int j = 0; j < argSize; j++) {
		ArgumentElement ae = (ArgumentElement)argVector.elementAt(j);
		if(ae == null || ae.getName() == null || ae.getValue() == null)	continue;
		// A single placeholder naming nothing gives null, which String.valueOf turns into the text
		// "null".
		args.put(ae.getName(),String.valueOf(ScriptParser.translateVariables(ae.getValue(),transientVars)));
	    }
	}
	try {
	    Object trigger = fcon;
	    if(stepElement.getClassName() != null) {
		Class clz = Class.forName(stepElement.getClassName());
		trigger = clz.newInstance();
	    }
	    // The named method must be public and take (Map, Map, FlowProperty); Boolean.valueOf
	    // parses its result's text, so only "true" in any case passes.
	    if(stepElement.getMethod() != null) {
		try {
		    Class scriptClz = trigger.getClass();
		    Method scriptMethod = scriptClz.getMethod(stepElement.getMethod(), new Class[] { Map.class, Map.class, FlowProperty.class });

		    System.out.println("execute condition : " + scriptMethod);
		    if(scriptMethod != null) {
			Object value = scriptMethod.invoke(trigger,new Object[] { transientVars, args, ps });
			System.out.println("execute condition result = " + value);
			if(value != null) return Boolean.valueOf(value.toString()).booleanValue();
		    }
		}catch(NoSuchMethodException ex){}
	    }else if(trigger instanceof FlowCondition){
		return ((FlowCondition)trigger).passesCondition(transientVars,args,ps);
	    }
	}catch(Exception ex) {
	    // Other failures, such as an unknown class, are only printed; like a missing method or a
	    // null result, they end in a pass.
	    ex.printStackTrace();
	}

	return true;
    }

    public void executeFunction(StepElement stepElement, Map transientVars, Map args, FlowProperty ps) throws Exception {
        if(stepElement == null) return;
        if(args == null) args = new HashMap();
	Vector argVector = stepElement.arguments();
	if(argVector != null) {
	    int argSize = argVector.size();
	    for(int j = 0; j < argSize; j++) {
		ArgumentElement ae = (ArgumentElement)argVector.elementAt(j);
		if(ae == null || ae.getName() == null || ae.getValue() == null) continue;
		args.put(ae.getName(),String.valueOf(ScriptParser.translateVariables(ae.getValue(),transientVars)));
	    }
	}
	try {
	    Object trigger = ffun;
	    if(stepElement.getClassName() != null) {
		Class clz = Class.forName(stepElement.getClassName());
		trigger = clz.newInstance();
	    }
	    if(stepElement.getMethod() != null) {
		try {
		    Class scriptClz = trigger.getClass();
		    Method scriptMethod = scriptClz.getMethod(stepElement.getMethod(), new Class[] { Map.class, Map.class, FlowProperty.class });
		    System.out.println("execute function : " + scriptMethod);
		    // As with conditions, a missing method is skipped without error, while any other
		    // exception reaches the caller through the rethrow below.
		    if(scriptMethod != null) scriptMethod.invoke(trigger,new Object[] { transientVars, args, ps });
		}catch(NoSuchMethodException ex){}
	    }else if(trigger instanceof FlowFunction){
		((FlowFunction)trigger).execute(transientVars,args,ps);
	    }
	}catch(Exception ex) {
	    throw ex;
	}
    }

    public FlowConfiguration getConfiguration() {
	return config;
    }

    /**
     * Looks up the flow as controlProcess does, then runs each post function in list order;
     * conditions are ignored here.
     */
    public void postProcess(String flowId, Map transientVars, Map args) throws Exception {
	if(flowId == null || flowId.trim().equals("")) return;
	transientVars.put("flowId",flowId);
	System.out.println("post process : " + transientVars);
        FlowEntry entry = (FlowEntry)transientVars.get("entry");
        WorkflowElement wf = config.getWorkflowElement(entry.getWorkflowName());
	FlowElement fe= wf.getFlowElement(flowId);
	if(fe == null) return;
	Vector steps = fe.steps();
	int size = steps.size();
	for(int i = 0; i < size; i++) {
	    StepElement se = (StepElement)steps.elementAt(i);
	    if(se == null) continue;
	    if(se.isFunction() && se.isPost()) executeFunction(se,transientVars,args,new TwfWorkflowProperty());
	}
    }
}
