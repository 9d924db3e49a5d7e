package com.lordetia.cmp.enterprise.plugins.assurance.contractexpirationnotification;

import com.lordetia.cmp.common.business.services.CmpServiceHaltedException;
import com.lordetia.cmp.enterprise.business.data.assurance.AssuranceDao;
import com.lordetia.cmp.enterprise.business.data.contract.NegotiatedContract;
import com.lordetia.cmp.enterprise.business.data.contract.NegotiatedContractDao;
import com.lordetia.cmp.enterprise.business.data.contract.NegotiatedContractTerm;
import com.lordetia.cmp.enterprise.business.data.eventlog.EventMessage;
import com.lordetia.cmp.enterprise.business.services.assurance.task.AssuranceTask;
import com.lordetia.cmp.enterprise.business.services.assurance.task.AssuranceTaskConstants;
import com.lordetia.cmp.enterprise.business.services.assurance.task.AssuranceTaskHelper;
import com.lordetia.common.CmpException;
import com.lordetia.common.data.DaoException;
import com.lordetia.common.log.Logger;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Iterator;

/**
 * This AssuranceTask loops through the un-tested contracts and writes an event when the
 * current date is within the event notification window before the carrier notification date
 * (expiration date minus the 'Days Prior Notice' contract term).
 * 
 * Once the carrier notification date has passed, it writes an event with the task's exception
 * message and updates the contract's assurance run record.
 *
 */
public class ContractExpirationNotificationTask extends AssuranceTask{

    /**
     * This is used as the source name on every log line from this task.
     */
    private String _moduleName = "ContractExpirationNotificationTask";

    /**
     * Nothing is left to do after the loop, since each contract commits its own work.
     */
    protected void postTask(){
        // NOP
    }

    /**
     * Assures each untested contract in its own transaction. Failures with the task's inputs, such
     * as the DAO, the notification window, a non-numeric term, or begin or commit, end the whole
     * run. Gaps in a single contract's data skip only that contract.
     */
    protected void runTask() throws CmpServiceHaltedException{

        Logger.log("(runTask) Entry.", _moduleName, 'D');

        String calledMethod = "";  // Maintain the name of the method being called, in case of DaoException.
        // List of negotiated contracts to be assured
        HashSet negotiatedContracts = null;

        // Get the list of negotiatedContracts from the DAO
        try{
            calledMethod = "AssuranceDao.getUnTestedContracts()";
            // A failure here ends the task before any transaction is begun.
            negotiatedContracts = AssuranceDao.getUnTestedContracts(assuranceTaskDescriptor.getAssuranceTaskId());
        }
        catch (DaoException de){
            String errMsg = "(runTask) DaoException caught while attempting to call: " + calledMethod + ". Task will NOT continue.";
            Logger.log(errMsg, _moduleName, de.getRootCause());
            postFatalExceptionEvent(errMsg);
            return;
        }

        // Get the event notification window
        String notifWindowStr = getExtendedAttribute(1);
        Integer notifWindow = null;

        // The window is read once and applies to every contract in this run.
        if (notifWindowStr == null) {
            // There is no event notification window--show stopper!
            String errMsg = "(ContractPreExpirationWarningTask.runTask) Fatal Error - Event Notification Window not found. Task execution will not continue!";
            Logger.log(errMsg, _moduleName, 'E');
            postFatalExceptionEvent(errMsg);
            return;
        }

        try {
            // A value with any non-digit text, including spaces, is rejected and stops the task
            // before any contract is looked at.
            notifWindow = Integer.valueOf(notifWindowStr);
        } catch (NumberFormatException nfe) {
            String errMsg = "(ContractPreExpirationWarningTask.runTask)" + " NumberFormatException thrown parsing the 'event notification window' extended attribute.  Task will NOT continue." +
                    " Notification window Str:" + notifWindowStr;
            Logger.log(errMsg, _moduleName, 'E');
            postFatalExceptionEvent(errMsg);
            return;
        }

        // Loop through negotiated contracts
        Iterator iter = negotiatedContracts.iterator();
        while (iter.hasNext()){
            // Check to see if the service was stopped.
            if (isServiceStopped()){
                // This is checked before a transaction is begun, so stopping never leaves a begun
                // transaction for the current contract.
                throw new CmpServiceHaltedException("Assurance task was stopped.");
            }

            // The transaction is begun before iter.next(), so a failed begin stops the task
            // without taking the next contract.
            if (!transactionControl.beginTrans()){
                String errMsg = "(runTask) Failure in starting a transaction.  Task will NOT continue.";
                Logger.log(errMsg, _moduleName, 'E');
                postFatalExceptionEvent(errMsg);
                return;
            }

            try{
                NegotiatedContract negotiatedContract = (NegotiatedContract)iter.next();
                Logger.log("(runTask) Running task for negotiated contract number: " + negotiatedContract.getContractNumber()
                        + " Contract ID:" + negotiatedContract.getNegotiatedContractId(), _moduleName, 'D');

                boolean hadExceptions = false;

                // Deleted contracts are skipped with a log line only. No event or run record is
                // written for them.
                if (negotiatedContract.getStatus().equals("DELETED")){
                    String errMsg = "(runTask) The status of this contract is DELETED.  Number: " + negotiatedContract.getContractNumber()
                            + " (ID:" + negotiatedContract.getNegotiatedContractId() + ") Task will continue with the next contract. ";
                    Logger.log(errMsg, _moduleName, 'W');
                    continue;  // Go to the next contract
                }

                // Is the expiration date missing?  If so, write an exception event and go on to the next contract
                if (negotiatedContract.getExpirationDate() == null){
                    String errMsg = "The contract, Number: " + negotiatedContract.getContractNumber() +
                            " (ID:" + negotiatedContract.getNegotiatedContractId() + ") could not be assured because the expiration date is empty";
                    Logger.log(errMsg, _moduleName, 'W');
                    // The contract is only reported. The loop goes on and the transaction is
                    // committed in finally.
                    generateExceptionMessage(errMsg, null, null,
                            AssuranceTaskHelper.buildXmlExtraInformation(assuranceTaskDescriptor, negotiatedContract),
                            null, false);
                    continue;  // Go to the next contract
                }

                // Get the number of days prior notice from the contract terms
                NegotiatedContractTerm negotiatedContractTerm = null;
                try{
                    calledMethod = "NegotiatedContractDao.getNegotiatedContractTerm()";
                    negotiatedContractTerm = NegotiatedContractDao.getNegotiatedContractTerm(negotiatedContract.getNegotiatedContractId(), AssuranceTaskConstants.NEGOTIATED_CONTRACT_TERM_ID);
                }
                catch (DaoException de){
                    String errMsg = "(runTask) DaoException caught while attempting to call: " + calledMethod + ". Task will NOT continue.";
                    Logger.log(errMsg, _moduleName, de.getRootCause());
                    postFatalExceptionEvent(errMsg);
                    return;
                }

                // A contract with no such term row is handled the same as one whose value is
                // empty.
                String contractTermValueStr = negotiatedContractTerm == null ? null : negotiatedContractTerm.getValue();
                Integer contractTermValue = null;

                // Is the contract term value empty?  If so, write an exception event and go on to the next contract
                if (contractTermValueStr == null || contractTermValueStr.trim().isEmpty()){
                    String errMsg = "The contract, Number: " + negotiatedContract.getContractNumber() +" (ID:"
                            + negotiatedContract.getNegotiatedContractId()  + ") could not be assured because the contract term value is empty." +
                            "  See the 'Terminations' screen for 'Days Prior Notice' field.";
                    Logger.log(errMsg, _moduleName, 'W');
                    generateExceptionMessage(errMsg, null, null,
                            AssuranceTaskHelper.buildXmlExtraInformation(assuranceTaskDescriptor, negotiatedContract),
                            null, false);
                    continue;  // Go to the next contract
                }

                try {
                    // Only a term that is present but not a whole number stops the whole task. A
                    // missing or blank term only skips the contract. The finally block still commits
                    // before the return takes effect.
                    contractTermValue = Integer.valueOf(contractTermValueStr);
                } catch (NumberFormatException nfe) {
                    String errMsg = "(runTask)" + " NumberFormatException thrown parsing the contract term value. Task will NOT continue." +
                            " Contract term value str:" + contractTermValueStr +
                            ", Number: " + negotiatedContract.getContractNumber() +
                            " (ID:" + negotiatedContract.getNegotiatedContractId() + ").";
                    Logger.log(errMsg, _moduleName, 'E');
                    postFatalExceptionEvent(errMsg);
                    return;
                }

                // Is the current date after the notification date?  If so, write an exception event and go on to the next contract
                Date currentDate = new Date(System.currentTimeMillis());
                // Both offsets are whole days of 86400000 ms computed in long. For example,
                // expiration at day 100 with 60 days prior notice gives a carrier notification
                // date at day 40. A notification window of 15 then gives an event notification
                // date at day 25.
                Date carrierNotificationDate = new Date(negotiatedContract.getExpirationDate().getTime() - contractTermValue.longValue() * 86400000L);
                Date eventNotificationDate = new Date(carrierNotificationDate.getTime() - notifWindow.longValue() * 86400000L);

                // The comparisons are strict. Past the carrier date, the task's exception message
                // is written and the run record is updated. Between the two dates, only a warning
                // is written. Before the event date, nothing is written and the transaction is
                // still committed.
                if (currentDate.after(carrierNotificationDate)){
                    // We made it past the carrier notification date.
                    hadExceptions = true;

                    // Write an event with the task's exception message.
                    EventMessage eventMessage = new EventMessage(
                            ASSURANCE_EVENT_TYPE_ID,
                            new Timestamp(System.currentTimeMillis()),
                            assuranceTaskDescriptor.getExceptionMessage(),
                            null,
                            null,
                            AssuranceTaskHelper.buildXmlExtraInformation(assuranceTaskDescriptor, negotiatedContract),
                            new Integer(assuranceTaskDescriptor.getAssuranceTaskId()),
                            null,
                            null,
                            null,
                            new Integer(negotiatedContract.getCarrierId()),
                            null,
                            null);

                    writeEvent(eventMessage, false);

                    // Update this contract's assurance run record to reflect the result of this run.
                    try{
                        // hadExceptions is always true here. If the update fails, a fatal event is
                        // posted but the loop goes on, and the event above has already been
                        // written.
                        updateAssuranceRunRecord("CONTRACT", Integer.toString(negotiatedContract.getNegotiatedContractId()),hadExceptions);
                    }
                    catch (CmpException ce){
                        String errMsg = "(runTask) CmpException caught while calling updateAssuranceRunRecord.  Task will continue.";
                        Logger.log(errMsg, _moduleName, ce.getRootCause());
                        postFatalExceptionEvent(errMsg);
                    }
                    continue;  // Go to the next assured contract
                } else  if (currentDate.after(eventNotificationDate)){
                    // We made it past the event notification date, the carrier notification date is approaching.
                    hadExceptions = true;

                    // Write a pre-expiration warning event.
                    EventMessage eventMessage = new EventMessage(
                            ASSURANCE_EVENT_TYPE_ID,
                            new Timestamp(System.currentTimeMillis()),
                            "This contract is due to expire soon. The notification period for notifying the carrier is approaching. Please take the appropriate action.",
                            null,
                            null,
                            AssuranceTaskHelper.buildXmlExtraInformation(assuranceTaskDescriptor, negotiatedContract),
                            new Integer(assuranceTaskDescriptor.getAssuranceTaskId()),
                            null,
                            null,
                            null,
                            new Integer(negotiatedContract.getCarrierId()),
                            null,
                            null);

                    writeEvent(eventMessage, false);
                    continue;  // Go to the next assured contract
                }

            }
            finally{
                // Runs on every exit from the try, including each continue and the return after a
                // bad term value. So each contract's transaction is committed before the next one
                // is begun, even when nothing was written for it.
                if (!transactionControl.commit()){
                    String errMsg = "Failure in committing a transaction.  Task will NOT continue.  Transaction may have timed-out.  " +
                            "Try increasing the transaction timeout for the task.";
                    Logger.log(errMsg, _moduleName, 'E');
                    postFatalExceptionEvent(errMsg);
                    return;
                }
            }
        }
    }
}
