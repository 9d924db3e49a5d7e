package com.lordetia.cmp.enterprise.business.data.eventlog;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * One event for the event log. Every argument but the time, message and event type may be null.
 */
public class EventMessage{

    /**
     * The arguments in the order of the event_log columns that EventLogDao writes.
     */
    final Object[] columnValues;

    public EventMessage(int eventTypeId, Timestamp eventTime, String message, String userName, String sourceName,
            String extraInformation, Integer assuranceTaskId, Integer accountId, Integer invoiceId, Integer contractId,
            Integer carrierId, Integer vendorId, BigDecimal amount){
        columnValues = new Object[]{eventTypeId, eventTime, message, userName, sourceName, extraInformation,
                assuranceTaskId, accountId, invoiceId, contractId, carrierId, vendorId, amount};
    }
}
