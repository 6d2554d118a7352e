/*
 * Keeps a list of timed tasks and runs each one whose execution time has passed whenever
 * checkTasksAndExecute is called, so callers drive the polling. All list access locks on the
 * scheduler.
 */
package co.midalor.sdk.internal.scheduler;

import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;
import java.util.List;

public class RaveScheduler
{
    private static final String TAG = RaveScheduler.class.getSimpleName();

    private List< ScheduledTask > scheduledTasksList;

    public RaveScheduler()
    {
        scheduledTasksList = new ArrayList< ScheduledTask >();
    }

    public void checkTasksAndExecute()
    {
        synchronized( this )
        {
            for( ScheduledTask task : scheduledTasksList )
            {
                // A due task stays in the list and runs again on every later check, unless it is
                // removed or setExecutionTime moves it forward.
                if( task.getExecutionTime() <= System.currentTimeMillis() )
                {
                    RaveLog.i( TAG, "Executing task " + task.getClass().getSimpleName() );
                    task.doTask();
                }
            }
        }
    }

    public void addTask( ScheduledTask task )
    {
        synchronized( this )
        {
            scheduledTasksList.add( task );
        }
    }

    public void removeTask( ScheduledTask task )
    {
        synchronized( this )
        {
            scheduledTasksList.remove( task );
        }
    }

    /**
     * Removes the first task with a matching id; returns false when no task matches.
     */
    public boolean removeTask( int taskId )
    {
        synchronized( this )
        {
            for( ScheduledTask task : scheduledTasksList )
            {
                if( task.getTaskId() == taskId )
                {
                    return scheduledTasksList.remove( task );
                }
            }
        }

        return false;
    }
}
