/*
 * Holds one running work item of a workflow: its id, workflow id, current role, action and step,
 * owner, and start and finish timestamps. fetchResult copies a JDBC row into these fields through
 * the setters, and the getters and setters serve the WorkProcess interface.
 */
package com.fs.dev.flow.aps;

import com.fs.dev.flow.interfaces.WorkProcess;

import java.sql.ResultSet;
import java.sql.Timestamp;

public class TwfWorkProcess implements WorkProcess {
    /**
     * 唯一标识
     */
    private long id = 0;

    /**
     * Id of the workflow this work item belongs to, loaded from the "workflowid" column.
     */
    private long workflowId = 0;

    /**
     * 当前角色
     */
    private String roleId = null;

    /**
     * 当前动作
     */
    private String actionId = null;

    /**
     * 当前步骤
     */
    private String stepId = null;

    /**
     * 工单所有者
     */
    private String owner = null;

    /**
     * 起始日期
     */
    private Timestamp startdate = null;

    /**
     * 结束日期
     */
    private Timestamp finishdate = null;


    /**
     * Needs a non-null result set already positioned on a row. Number columns holding SQL NULL
     * read as 0 through getLong, while string and timestamp columns read as null.
     */
    public void fetchResult(ResultSet rs) throws Exception {
        this.setId(rs.getLong("id"));
        this.setWorkflow(rs.getLong("workflowid"));
        this.setRole(rs.getString("roleid"));
        this.setAction(rs.getString("action"));
        // The step comes from the "status" column.
        this.setStep(rs.getString("status"));
        this.setOwner(rs.getString("owner"));
        this.setStartDate(rs.getTimestamp("startdate"));
        this.setFinishDate(rs.getTimestamp("finishdate"));
    }

    public String getAction() {
	return actionId;
    }

    public Timestamp getFinishDate() {
	return finishdate;
    }

    public long getId() {
        return id;
    }

    public String getOwner() {
        return owner;
    }

    public String getRole() {
        return roleId;
    }

    public Timestamp getStartDate() {
        return startdate;
    }

    public String getStep() {
        return stepId;
    }

    public long getWorkflow() {
        return workflowId;
    }

    public void setAction(String action) {
        this.actionId = action;
    }

    public void setFinishDate(Timestamp date) {
        this.finishdate = date;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setRole(String role) {
        this.roleId = role;
    }

    public void setStartDate(Timestamp date) {
        this.startdate = date;
    }

    public void setStep(String step) {
        this.stepId = step;
    }

    public void setWorkflow(long id) {
        this.workflowId = id;
    }

    public String toString() {
        // Dates print in Timestamp's own text form, or as null when unset.
        return super.toString() + "{id=" + id + ",workflow=" + workflowId + ",role=" + roleId + ",step=" + stepId + ",action=" + actionId + ",owner=" + owner + ",start=" + startdate + ",finish=" + finishdate + "}";
    }
}
