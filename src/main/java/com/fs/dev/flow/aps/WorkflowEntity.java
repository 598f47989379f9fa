package com.fs.dev.flow.aps;

import com.fs.dev.flow.interfaces.FlowEntry;

/**
 * One twfe row: a running instance of the named workflow and its state.
 */
public class WorkflowEntity implements FlowEntry {
    private long id = 0;

    private String workflowName = null;

    private int state = 0;


    /**
     * The fields are set only here and have no setters, so an entity never changes after it is
     * built.
     */
    public WorkflowEntity(long id, String workflowName, int state) {
        this.id = id;
        this.workflowName = workflowName;
        this.state = state;
    }

    public long getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public String getWorkflowName() {
        return workflowName;
    }

    /**
     * An entity is built only from a stored entry, which initialize() has already created.
     */
    public boolean isInitialized() {
        return true;
    }

    public String toString() {
        return super.toString() + "{id=" + id + ",name=" + workflowName + ",state=" + state + "}";
    }
}
