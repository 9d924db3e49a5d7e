package com.lordetia.cmp.enterprise.plugins.assurance.contractexpirationnotification;

import com.lordetia.cmp.enterprise.business.services.assurance.task.AssuranceTaskDescriptor;
import com.lordetia.common.data.TransactionControl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;

/**
 * Plays the assurance service's part, which is not part of this project: runs
 * ContractExpirationNotificationTask once against a database.
 * Arguments: JDBC URL, assurance task id, the task's exception message, then its extended
 * attributes (attribute 1: the event notification window in days).
 */
public class ContractExpirationNotificationRunner{

    public static void main(String[] args) throws Exception{
        try (Connection connection = DriverManager.getConnection(args[0])){
            AssuranceTaskDescriptor assuranceTaskDescriptor = new AssuranceTaskDescriptor(Integer.parseInt(args[1]), args[2],
                    Arrays.copyOfRange(args, 3, args.length));
            new ContractExpirationNotificationTask().run(assuranceTaskDescriptor, new TransactionControl(connection));
        }
    }
}
