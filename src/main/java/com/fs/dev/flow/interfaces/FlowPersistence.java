/*
 * Storage contract for entries and their flow records, keyed by a long entry id. It creates,
 * finds, lists and sets the state of entries. It also creates, updates, resets, marks finished,
 * clears, deletes and moves flow records to history.
 */
package com.fs.dev.flow.interfaces;

import java.sql.Timestamp;
import java.util.List;

public interface FlowPersistence {
    FlowEntry createEntry(String workflowName) throws Exception;

    void setEntryState(long id, int state) throws Exception;

    FlowEntry findEntry(long id) throws Exception;

    // 查找现有流程
    List queryEntry() throws Exception;

    void createFlow(long id, String step, String caller, String status,
        String owner, Timestamp createTime, Timestamp preDueDate)
        throws Exception;

    void makeFlow(long id, String owner, String step) throws Exception;

    void deleteFlow(long id) throws Exception;

    List getFlowProcess(long id, String state) throws Exception;

    int resetFlow(long id, String step) throws Exception;

    int clearFlow(long id) throws Exception;

    void moveToHistory(long id) throws Exception;

    /**
     * Takes the expected old status alongside the new values. What the int result means is left to
     * implementations.
     */
    int markFinish(long id, long flow, String oldStatus, Timestamp finishTime)
        throws Exception;

    int updateFlow(long id, long parent, String stepId, String owner,
        String status, String caller, Timestamp startTime, Timestamp dueDate)
        throws Exception;

    /**
     * Like markFinish, it names the flow and the old status alongside the new caller, owner and
     * due date.
     */
    int updateAction(long id, long flow, String status, String caller,
        String owner, String oldStatus, Timestamp dueDate) throws Exception;
}
