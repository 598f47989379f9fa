/*
 * Holds one step of a flow: its step id, action id, next step, join step and the flow it belongs
 * to. Values come from a JDBC row through fetchResult, from the four-argument constructor, or from
 * the setters.
 */
package com.fs.dev.flow.aps;

import java.sql.ResultSet;

public class TwfFlowStep {
    /**
     * 步骤id
     */
    private String stepId = null;
    /**
     * 动作id
     */
    private String actionId = null;
    /**
     * 下一步id
     */
    private String nextStep = null;
    /**
     * 汇合点
     */
    private String joinStep = null;
    /**
     * 流程的标识名称
     */
    private String flowId = null;


    public TwfFlowStep() {}

    /**
     * Leaves joinStep null; set it with setJoinStep when needed.
     */
    public TwfFlowStep(String stepId, String actionId, String nextStep, String flowId) {
        this.stepId = stepId;
        this.actionId = actionId;
        this.nextStep = nextStep;
        this.flowId = flowId;
    }

    /**
     * Reads the "step", "action", "nextstep", "joinstep" and "flowid" columns of the current row;
     * a null result set leaves every field as it was.
     */
    public void fetchResult(ResultSet rs) throws Exception {
        if (rs == null) {
	    return;
        }

        this.stepId = rs.getString("step");
        this.actionId = rs.getString("action");
        this.nextStep = rs.getString("nextstep");
        this.joinStep = rs.getString("joinstep");
        this.flowId = rs.getString("flowid");
    }

    public String getActionId() {
        return actionId;
    }

    public String getFlowId() {
        return flowId;
    }

    public String getJoinStep() {
        return joinStep;
    }

    public String getNextStep() {
        return nextStep;
    }

    public String getStepId() {
        return stepId;
    }

    public void setActionId(String actionId) {
    	this.actionId = actionId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public void setJoinStep(String joinStep) {
        this.joinStep = joinStep;
    }

    public void setNextStep(String nextStep) {
        this.nextStep = nextStep;
    }

    public void setStepId(String stepId) {
        this.stepId = stepId;
    }

    public String toString() {
	// joinStep is not part of this text.
	return super.toString() + "{step=" + stepId + ",action=" + actionId + ",nextstep=" + nextStep + ",flowid=" + flowId + "}";
    }
}
