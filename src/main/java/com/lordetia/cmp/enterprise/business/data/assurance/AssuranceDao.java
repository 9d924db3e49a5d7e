/*
 * Reads and writes assurance run records through the static connection that TransactionControl
 * holds, so a TransactionControl must be built before either method is called.
 * getUnTestedContracts gives the contracts a task still has to check, and updateAssuranceRunRecord
 * marks one as checked. Neither method commits, so the caller's commit decides whether a record
 * stays.
 */
package com.lordetia.cmp.enterprise.business.data.assurance;

import com.lordetia.cmp.enterprise.business.data.contract.NegotiatedContract;
import com.lordetia.common.data.DaoException;
import com.lordetia.common.data.TransactionControl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashSet;

/**
 * Reads what an assurance task has yet to test and writes its run records.
 */
public class AssuranceDao{

    /**
     * Gives every contract, DELETED ones too, that has no run record for this task.
     */
    public static HashSet getUnTestedContracts(int assuranceTaskId) throws DaoException{
        // object_id is a string column, so the contract id is cast to VARCHAR for the match;
        // contract 4 drops out once a row (task, 'CONTRACT', '4') exists, whatever its
        // had_exceptions.
        String sql = "SELECT negotiated_contract_id, contract_number, status, expiration_date, carrier_id FROM negotiated_contract c"
                + " WHERE NOT EXISTS (SELECT 1 FROM assurance_run_record r WHERE r.assurance_task_id = ? AND r.object_type = ?"
                + " AND r.object_id = CAST(c.negotiated_contract_id AS VARCHAR))";
        HashSet negotiatedContracts = new HashSet();
        try (PreparedStatement statement = TransactionControl.prepareStatement(sql, assuranceTaskId, "CONTRACT")){
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()){
                // NegotiatedContract does not override equals, so each row becomes its own set
                // element, and the iteration order is not defined.
                negotiatedContracts.add(new NegotiatedContract(resultSet.getInt(1), resultSet.getString(2),
                        resultSet.getString(3), resultSet.getDate(4), resultSet.getInt(5)));
            }
            return negotiatedContracts;
        }
        catch (SQLException se){
            throw new DaoException("(getUnTestedContracts) The untested contracts could not be read.", se);
        }
    }

    /**
     * Inserts or updates the task's run record of the object, with the result and the run time.
     */
    public static void updateAssuranceRunRecord(int assuranceTaskId, String objectType, String objectId, boolean hadExceptions) throws DaoException{
        // MERGE ... KEY is H2 syntax: an existing row with the same task, type and id is updated,
        // so a second record for an object replaces the first instead of adding a row.
        String sql = "MERGE INTO assurance_run_record (assurance_task_id, object_type, object_id, had_exceptions, run_time)"
                + " KEY (assurance_task_id, object_type, object_id) VALUES (?, ?, ?, ?, ?)";
        try (PreparedStatement statement = TransactionControl.prepareStatement(sql, assuranceTaskId, objectType, objectId,
                hadExceptions, new Timestamp(System.currentTimeMillis()))){
            statement.executeUpdate();
        }
        catch (SQLException se){
            throw new DaoException("(updateAssuranceRunRecord) The run record could not be written.", se);
        }
    }
}
