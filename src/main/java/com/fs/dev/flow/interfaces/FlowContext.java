/*
 * Supplies the caller's name as a single string.
 */
package com.fs.dev.flow.interfaces;

public interface FlowContext {
    String getCaller();
}
