/*
 * Callback pair that bfgManager.pauseApp and resumeApp invoke on registered delegates.
 */
package com.telvator.bfglib;

public interface bfgManagerPauseResumeDelegate
{
    public void bfgManagerShouldPauseGame();
    public void bfgManagerShouldResumeGame();
}
