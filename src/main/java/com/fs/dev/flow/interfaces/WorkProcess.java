/*
 * Mutable FlowProcess that adds a setter for each of its eight getters, using java.sql.Timestamp
 * for both dates.
 */
package com.fs.dev.flow.interfaces;

import java.sql.Timestamp;

public interface WorkProcess extends FlowProcess {
    void setId(long id);

    void setWorkflow(long workflow);

    void setStep(String step);

    void setAction(String action);

    void setOwner(String owner);

    void setRole(String role);

    void setStartDate(Timestamp startDate);

    void setFinishDate(Timestamp finishDate);
}
