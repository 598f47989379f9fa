/*
 * Storage contract for entries and their steps. It covers entry creation and state, current and
 * history step creation and queries, and a FlowProperty for each entry.
 */
package com.fs.dev.flow.interfaces;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface FlowStore {
    
    /**
     * Receives a property map and declares no other configuration path.
     */
    void init(Map props) throws Exception;

    FlowEntry createFlowEntry(String workflowName) throws Exception;

    void setEntryState(long entryId, int state)
        throws Exception;

    FlowEntry findFlowEntry(long entryId) throws Exception;

    /**
     * previousStepIds links the new current step to the steps it follows.
     */
    FlowStep createCurrentFlowStep(long entryId,
        int stepId, String owner, Date startDate, Date dueDate, String status,
        long[] previousStepIds) throws Exception;

    void moveToHistory(FlowStep step) throws Exception;

    /**
     * Returns a FlowStep rather than updating the given one in place.
     */
    FlowStep markFinished(FlowStep step, int actionId, Date finishDate,
        String owner, String status) throws Exception;

    //获取各个历史步骤
    List findHistorySteps(long entryId) throws Exception;

    //获取各个当前步骤
    List findCurrentSteps(long entryId) throws Exception;

    // 取得各种变量的管理接口
    FlowProperty getFlowProperty(long entryId) throws Exception;
}
