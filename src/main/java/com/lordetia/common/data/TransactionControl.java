package com.lordetia.common.data;

import com.lordetia.common.log.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Controls the transactions on the one JDBC connection that the host opened. The DAOs and the
 * event writes run their statements on that same connection, so a commit here commits them.
 */
public class TransactionControl{

    private static String _moduleName = "TransactionControl";

    /**
     * The connection of the last TransactionControl made, which the DAOs use.
     */
    private static Connection _connection;

    /**
     * Takes over the connection, with auto-commit off, for the DAOs and the transactions.
     */
    public TransactionControl(Connection connection) throws SQLException{
        connection.setAutoCommit(false);
        _connection = connection;
    }

    /**
     * Prepares the SQL on the shared connection, with the values as its parameters in order.
     */
    public static PreparedStatement prepareStatement(String sql, Object... values) throws SQLException{
        PreparedStatement statement = _connection.prepareStatement(sql);
        for (int i = 0; i < values.length; i++){
            statement.setObject(i + 1, values[i]);
        }
        return statement;
    }

    /**
     * With auto-commit off a transaction begins after each commit, so this only checks that the
     * connection is still usable. False when it is not.
     */
    public boolean beginTrans(){
        try{
            return _connection.isValid(0);
        }
        catch (SQLException se){
            Logger.log("(beginTrans) The connection could not be checked.", _moduleName, se);
            return false;
        }
    }

    /**
     * Commits the current transaction. False when the commit failed.
     */
    public boolean commit(){
        try{
            _connection.commit();
            return true;
        }
        catch (SQLException se){
            Logger.log("(commit) The commit failed.", _moduleName, se);
            return false;
        }
    }
}
