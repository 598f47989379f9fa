/*
 * Read-only view of a step: ids, owner, dates, status, caller, action and predecessor step ids.
 */
package com.fs.dev.flow.interfaces;

import java.util.Date;

public interface FlowStep {
    long getId();

    long getEntryId();

    int getStepId();

    String getOwner();

    Date getStartDate();

    Date getFinishDate();

    Date getDueDate();

    String getStatus();

    String getCaller();

    int getActionId();

    long[] getPreviousStepIds();
}
