/*
 * Holds one flow action's id, name and type, loaded from the current row of a JDBC result set or
 * set through the setters.
 */
package com.fs.dev.flow.aps;

import java.sql.ResultSet;

public class TwfFlowAction {
    /**
     * 动作id
     */
    private String actionId = null;
    /**
     * 动作name
     */
    private String actionName = null;
    /**
     * 动作type
     */
    private String actionType = null;


    /**
     * Reads the "action", "actionname" and "type" columns of the row the cursor is on; a null
     * result set leaves every field unchanged.
     */
    public void fetchResult(ResultSet rs) throws Exception {
        if (rs == null) {
            return;
        }

        this.actionId = rs.getString("action");
        this.actionName = rs.getString("actionname");
        this.actionType = rs.getString("type");
    }

    public String getActionId() {
        return actionId;
    }

    public String getActionName() {
        return actionName;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionId(String id) {
        this.actionId = id;
    }

    public void setActionName(String name) {
        this.actionName = name;
    }

    public void setActionType(String type) {
        this.actionType = type;
    }

    /**
     * Appends the three fields to Object's default identity text.
     */
    public String toString() {
	return super.toString() + "{id=" + actionId + ",type=" + actionType + ",name=" + actionName + "}";
    }
}
