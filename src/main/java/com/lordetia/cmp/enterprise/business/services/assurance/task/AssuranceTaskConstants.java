package com.lordetia.cmp.enterprise.business.services.assurance.task;

/**
 * Constants shared by the assurance tasks.
 */
public class AssuranceTaskConstants{

    /**
     * The contract term id of 'Days Prior Notice'.
     */
    public static final int NEGOTIATED_CONTRACT_TERM_ID = 1;
}
