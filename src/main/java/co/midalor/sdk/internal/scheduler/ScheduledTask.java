/*
 * Base for scheduler tasks: subclasses implement doTask, and the constructor sets the first due
 * time to now plus the delay and keeps that delay as the interval. For example, executeIn 5000 at
 * time T makes the task due at T+5000.
 */
package co.midalor.sdk.internal.scheduler;

public abstract class ScheduledTask
{
    private long executionTime;
    private long executionInterval;
    private int taskId;

    public ScheduledTask( int taskId, long executeIn )
    {
        this.executionTime = System.currentTimeMillis() + executeIn;
        this.executionInterval = executeIn;
        this.taskId = taskId;
    }
    
    public abstract void doTask();
    
    public long getExecutionInterval()
    {
        return executionInterval;
    }
    
    public long getExecutionTime()
    {
        return executionTime;
    }
    
    public int getTaskId()
    {
        return taskId;
    }
    
    public void setExecutionTime( long executionTime )
    {
        this.executionTime = executionTime;
    }
}
