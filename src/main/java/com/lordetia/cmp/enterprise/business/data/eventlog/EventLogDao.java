/*
 * Inserts one event_log row from an EventMessage on the shared connection without committing, so
 * the caller decides when it is committed.
 */
package com.lordetia.cmp.enterprise.business.data.eventlog;

import com.lordetia.common.data.DaoException;
import com.lordetia.common.data.TransactionControl;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Writes events to the event log.
 */
public class EventLogDao{

    /**
     * Inserts the event, in the current transaction.
     */
    public static void insertEvent(EventMessage eventMessage) throws DaoException{
        String sql = "INSERT INTO event_log (event_type_id, event_time, message, user_name, source_name, extra_information,"
                + " assurance_task_id, account_id, invoice_id, contract_id, carrier_id, vendor_id, amount)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // columnValues is passed as the whole varargs array, so its 13 entries bind to the 13
        // placeholders in order and must match the column list above.
        try (PreparedStatement statement = TransactionControl.prepareStatement(sql, eventMessage.columnValues)){
            statement.executeUpdate();
        }
        catch (SQLException se){
            throw new DaoException("(insertEvent) The event could not be written.", se);
        }
    }
}
