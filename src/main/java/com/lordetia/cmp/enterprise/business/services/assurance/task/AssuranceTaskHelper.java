package com.lordetia.cmp.enterprise.business.services.assurance.task;

import com.lordetia.cmp.enterprise.business.data.contract.NegotiatedContract;

/**
 * Helpers for the assurance tasks.
 */
public class AssuranceTaskHelper{

    /**
     * Builds the extra information XML of an event: the task and the contract it is about.
     */
    public static String buildXmlExtraInformation(AssuranceTaskDescriptor assuranceTaskDescriptor, NegotiatedContract negotiatedContract){
        return "<extraInformation><assuranceTaskId>" + assuranceTaskDescriptor.getAssuranceTaskId() + "</assuranceTaskId>"
                + "<negotiatedContractId>" + negotiatedContract.getNegotiatedContractId() + "</negotiatedContractId>"
                + "<contractNumber>" + negotiatedContract.getContractNumber() + "</contractNumber></extraInformation>";
    }
}
