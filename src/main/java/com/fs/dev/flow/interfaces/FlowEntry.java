/*
 * Read-only view of an entry: id, name, state, initialised flag.
 */
package com.fs.dev.flow.interfaces;

public interface FlowEntry {
    boolean isInitialized();

    int getState();

    long getId();

    String getWorkflowName();
}
