/*
 * Looks up one term value of one contract on the shared TransactionControl connection. A missing
 * term row gives null, while a row whose value column is NULL or blank gives a term object holding
 * that value.
 */
package com.lordetia.cmp.enterprise.business.data.contract;

import com.lordetia.common.data.DaoException;
import com.lordetia.common.data.TransactionControl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads negotiated contracts' terms.
 */
public class NegotiatedContractDao{

    /**
     * Gives the contract's term of that id, or null when the contract has none.
     */
    public static NegotiatedContractTerm getNegotiatedContractTerm(int negotiatedContractId, int contractTermId) throws DaoException{
        String sql = "SELECT term_value FROM negotiated_contract_term WHERE negotiated_contract_id = ? AND contract_term_id = ?";
        try (PreparedStatement statement = TransactionControl.prepareStatement(sql, negotiatedContractId, contractTermId)){
            ResultSet resultSet = statement.executeQuery();
            // Only the first row is read; with no row the method gives null rather than a term.
            return resultSet.next() ? new NegotiatedContractTerm(resultSet.getString(1)) : null;
        }
        catch (SQLException se){
            throw new DaoException("(getNegotiatedContractTerm) The contract term could not be read.", se);
        }
    }
}
