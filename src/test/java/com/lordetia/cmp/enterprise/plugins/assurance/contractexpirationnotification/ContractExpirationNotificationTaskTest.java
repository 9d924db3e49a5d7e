/*
 * Drives ContractExpirationNotificationTask the way a host would and checks what it leaves in
 * event_log and assurance_run_record. Each test gets a fresh unnamed in-memory H2 database, which
 * exists only for its one connection and is dropped when tearDown closes it. addContract seeds the
 * data, runTask runs the task, and events() and runRecords() read the results back as '|'-joined
 * strings, all on the one connection TransactionControl holds.
 */
package com.lordetia.cmp.enterprise.plugins.assurance.contractexpirationnotification;

import com.lordetia.cmp.common.business.services.CmpServiceHaltedException;
import com.lordetia.cmp.enterprise.business.services.assurance.task.AssuranceTaskConstants;
import com.lordetia.cmp.enterprise.business.services.assurance.task.AssuranceTaskDescriptor;
import com.lordetia.common.data.TransactionControl;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs the task as the host does, on an in-memory H2 database loaded from schema.sql.
 */
public class ContractExpirationNotificationTaskTest{

    /**
     * Appears as the trailing '|7' of every event row and the leading '7' of every run record.
     */
    private static final int TASK_ID = 7;
    /**
     * Expected as the message of the exception event; ordering by message puts it ('N') ahead of
     * the 'The contract, ...' events.
     */
    private static final String EXCEPTION_MESSAGE = "Notify the carrier: the notification date has passed.";

    private Connection _connection;
    private TransactionControl _transactionControl;

    @Before
    public void setUp() throws SQLException{
        _connection = DriverManager.getConnection("jdbc:h2:mem:");
        // Must come before RUNSCRIPT: execute prepares statements through TransactionControl's
        // static connection, which this constructor sets and switches to manual commit.
        _transactionControl = new TransactionControl(_connection);
        execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
    }

    @After
    public void tearDown() throws SQLException{
        _connection.close();
    }

    /**
     * Runs the SQL with the values as parameters and gives each row's columns joined by '|'.
     */
    private List<String> execute(String sql, Object... values) throws SQLException{
        List<String> rows = new ArrayList<>();
        PreparedStatement statement = TransactionControl.prepareStatement(sql, values);
        if (statement.execute()){
            ResultSet resultSet = statement.getResultSet();
            while (resultSet.next()){
                String row = resultSet.getString(1);
                for (int i = 2; i <= resultSet.getMetaData().getColumnCount(); i++){
                    row += "|" + resultSet.getString(i);
                }
                rows.add(row);
            }
        }
        // Commits after every statement, so seeded rows are committed before the task runs, and
        // whatever the task left uncommitted is committed before the reads assert on it.
        _connection.commit();
        return rows;
    }

    /**
     * Adds a contract, carrier 100 + id, expiring in that many days (null: no date), with that
     * 'Days Prior Notice' (null: no term).
     */
    private void addContract(int id, String status, Integer expiresInDays, String daysPriorNotice) throws SQLException{
        // The carrier id is 100 + id, so contract 1's events show carrier 101 and contract 4's
        // show 104.
        execute("INSERT INTO negotiated_contract VALUES (?, ?, ?, ?, ?)", id, "C-" + id, status,
                expiresInDays == null ? null : Date.valueOf(LocalDate.now().plusDays(expiresInDays)), 100 + id);
        if (daysPriorNotice != null){
            execute("INSERT INTO negotiated_contract_term VALUES (?, ?, ?)", id,
                    AssuranceTaskConstants.NEGOTIATED_CONTRACT_TERM_ID, daysPriorNotice);
        }
    }

    private void runTask(String... extendedAttributes) throws Exception{
        new ContractExpirationNotificationTask().run(new AssuranceTaskDescriptor(TASK_ID, EXCEPTION_MESSAGE, extendedAttributes),
                _transactionControl);
    }

    private List<String> events() throws SQLException{
        return execute("SELECT message, carrier_id, assurance_task_id FROM event_log ORDER BY message");
    }

    private List<String> runRecords() throws SQLException{
        return execute("SELECT assurance_task_id, object_type, object_id, had_exceptions FROM assurance_run_record");
    }

    @Test
    public void contractInItsWindowGetsTheWarningAndOneBeforeItGetsNothing() throws Exception{
        addContract(1, "ACTIVE", 70, "60");   // carrier notification in 10 days, event notification 5 days ago
        addContract(2, "ACTIVE", 100, "60");  // event notification in 25 days
        runTask("15");
        assertEquals(List.of("This contract is due to expire soon. The notification period for notifying the carrier is approaching."
                + " Please take the appropriate action.|101|7"), events());
        // The warning leaves no run record, so contract 1 stays untested and is checked again on
        // the next run.
        assertEquals(List.of(), runRecords());
    }

    @Test
    public void contractPastItsCarrierNotificationGetsTheExceptionAndARunRecordOnce() throws Exception{
        // Expiring in 30 days with 60 days' notice puts the carrier notification date 30 days in
        // the past, so this contract gets the exception, not the warning.
        addContract(1, "ACTIVE", 30, "60");
        runTask("15");
        // The second run finds contract 1's run record, so getUnTestedContracts skips it and no
        // second event is written.
        runTask("15");
        assertEquals(List.of(EXCEPTION_MESSAGE + "|101|7"), events());
        assertEquals(List.of("7|CONTRACT|1|TRUE"), runRecords());
    }

    @Test
    public void contractsThatCannotBeAssuredGetAnEventAndDeletedOnesNothing() throws Exception{
        addContract(1, "ACTIVE", null, "60");
        addContract(2, "ACTIVE", 70, null);
        // getUnTestedContracts still returns DELETED contracts, yet the assertions below expect no
        // event and no run record for contract 3.
        addContract(3, "DELETED", 30, "60");
        addContract(4, "ACTIVE", 30, "60");
        addContract(5, "ACTIVE", 70, " ");
        runTask("15");
        List<String> events = events();
        assertEquals(4, events.size());
        assertEquals(EXCEPTION_MESSAGE + "|104|7", events.get(0));
        // Events for contracts that cannot be assured carry no carrier id, hence '|null|', and
        // only contract 4 gets a run record.
        assertTrue(events.get(1), events.get(1).matches("The contract, Number: C-1 .*expiration date is empty\\|null\\|7"));
        assertTrue(events.get(2), events.get(2).matches("The contract, Number: C-2 .*contract term value is empty.*\\|null\\|7"));
        assertTrue(events.get(3), events.get(3).matches("The contract, Number: C-5 .*contract term value is empty.*\\|null\\|7"));
        assertEquals(List.of("7|CONTRACT|4|TRUE"), runRecords());
    }

    @Test
    public void badInputEndsTheRunWithAFatalEventOnly() throws Exception{
        addContract(1, "ACTIVE", 30, "60");
        // With no extended attributes, getExtendedAttribute(1) gives null, and the run ends with
        // the 'Event Notification Window not found' event.
        runTask();
        // The fatal event is still among the three counted below, so it was committed before this
        // rollback.
        _connection.rollback();  // as a host closing without a commit would
        // '15 ' with a trailing space is not a valid integer to the parser, which produces the
        // NumberFormatException event.
        runTask("15 ");
        execute("UPDATE negotiated_contract_term SET term_value = ?", "sixty");
        runTask("15");
        List<String> events = events();
        assertEquals(3, events.size());
        assertTrue(events.get(0).startsWith("(ContractPreExpirationWarningTask.runTask) Fatal Error - Event Notification Window not found."));
        assertTrue(events.get(1).startsWith("(ContractPreExpirationWarningTask.runTask) NumberFormatException"));
        assertTrue(events.get(2).startsWith("(runTask) NumberFormatException thrown parsing the contract term value."));
        assertEquals(List.of(), runRecords());
    }

    @Test(expected = CmpServiceHaltedException.class)
    public void stoppedTaskThrowsWhenRun() throws Exception{
        addContract(1, "ACTIVE", 30, "60");
        ContractExpirationNotificationTask task = new ContractExpirationNotificationTask();
        // run() does not reset the stop flag, and the test expects CmpServiceHaltedException from
        // the run that follows.
        task.stop();
        task.run(new AssuranceTaskDescriptor(TASK_ID, EXCEPTION_MESSAGE, "15"), _transactionControl);
    }
}
