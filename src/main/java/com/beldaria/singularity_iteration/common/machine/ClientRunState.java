/*
 * Declares one boolean query that implementers answer to report a client-side running state.
 */
package com.beldaria.singularity_iteration.common.machine;

public interface ClientRunState {
    boolean clientRunning();
}
