package com.lordetia.cmp.enterprise.business.services.assurance.task;

import com.lordetia.cmp.common.business.services.CmpServiceHaltedException;
import com.lordetia.cmp.enterprise.business.data.assurance.AssuranceDao;
import com.lordetia.cmp.enterprise.business.data.eventlog.EventLogDao;
import com.lordetia.cmp.enterprise.business.data.eventlog.EventMessage;
import com.lordetia.common.CmpException;
import com.lordetia.common.data.DaoException;
import com.lordetia.common.data.TransactionControl;
import com.lordetia.common.log.Logger;

import java.sql.Timestamp;

/**
 * The base of the assurance tasks. The host runs a task with its descriptor and transaction
 * control and may stop it; the task writes its events and run records through this class.
 */
public abstract class AssuranceTask{

    /**
     * The event type of the events that the assurance tasks write.
     */
    protected static final int ASSURANCE_EVENT_TYPE_ID = 1002;

    private String _moduleName = "AssuranceTask";

    private volatile boolean _stopped = false;

    protected AssuranceTaskDescriptor assuranceTaskDescriptor;

    protected TransactionControl transactionControl;

    /**
     * Does the task's work.
     */
    protected abstract void runTask() throws CmpServiceHaltedException;

    /**
     * Runs after runTask() returns.
     */
    protected abstract void postTask();

    /**
     * Runs the task, runTask() then postTask(), with this descriptor and transaction control.
     */
    public void run(AssuranceTaskDescriptor assuranceTaskDescriptor, TransactionControl transactionControl) throws CmpServiceHaltedException{
        this.assuranceTaskDescriptor = assuranceTaskDescriptor;
        this.transactionControl = transactionControl;
        runTask();
        postTask();
    }

    /**
     * Asks the task to stop: isServiceStopped() turns true.
     */
    public void stop(){
        _stopped = true;
    }

    protected boolean isServiceStopped(){
        return _stopped;
    }

    /**
     * Gives the n-th extended attribute of the descriptor, counted from 1, or null when unset.
     */
    protected String getExtendedAttribute(int n){
        String[] extendedAttributes = assuranceTaskDescriptor.getExtendedAttributes();
        return n <= extendedAttributes.length ? extendedAttributes[n - 1] : null;
    }

    /**
     * Writes the event, and commits when commitNow is set. A failed write is logged only.
     */
    protected void writeEvent(EventMessage eventMessage, boolean commitNow){
        try{
            EventLogDao.insertEvent(eventMessage);
        }
        catch (DaoException de){
            Logger.log("(writeEvent) DaoException caught while writing an event.", _moduleName, de.getRootCause());
            return;
        }
        if (commitNow){
            transactionControl.commit();
        }
    }

    /**
     * Writes an exception event of this task with the message, the extra information XML and
     * the other values given, and commits when commitNow is set.
     */
    protected void generateExceptionMessage(String message, String userName, String sourceName, String extraInformation,
            Integer carrierId, boolean commitNow){
        writeEvent(new EventMessage(ASSURANCE_EVENT_TYPE_ID, new Timestamp(System.currentTimeMillis()), message, userName,
                sourceName, extraInformation, assuranceTaskDescriptor.getAssuranceTaskId(), null, null, null,
                carrierId, null, null), commitNow);
    }

    /**
     * Writes an exception event for a failure that ends the task, committed at once.
     */
    protected void postFatalExceptionEvent(String message){
        generateExceptionMessage(message, null, null, null, null, true);
    }

    /**
     * Records that this task has tested the object, and whether it found exceptions.
     */
    protected void updateAssuranceRunRecord(String objectType, String objectId, boolean hadExceptions) throws CmpException{
        AssuranceDao.updateAssuranceRunRecord(assuranceTaskDescriptor.getAssuranceTaskId(), objectType, objectId, hadExceptions);
    }
}
