/*
 * Holds the caller (applicant) name of a flow, given at construction and replaceable through
 * setCaller.
 */
package com.fs.dev.flow.aps;

import com.fs.dev.flow.interfaces.FlowContext;

public class TwfWorkflowContext implements FlowContext {
    /**
     * 申请人
     */
    private String caller = null;

    public TwfWorkflowContext(String caller) {
        this.setCaller(caller);
    }


    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

}
