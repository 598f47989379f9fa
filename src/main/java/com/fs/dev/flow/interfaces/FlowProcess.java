package com.fs.dev.flow.interfaces;

import java.sql.Timestamp;

/**
 * Read-only record of a process: id, workflow, step, action, owner, role and timestamps.
 */
public interface FlowProcess {
    long getId();

    long getWorkflow();

    String getStep();

    String getAction();

    String getOwner();

    String getRole();

    Timestamp getStartDate();

    Timestamp getFinishDate();
}
