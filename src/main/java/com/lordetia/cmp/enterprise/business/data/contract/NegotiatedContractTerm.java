package com.lordetia.cmp.enterprise.business.data.contract;

/**
 * One term of a negotiated contract, such as 'Days Prior Notice'.
 */
public class NegotiatedContractTerm{

    private String _value;

    public NegotiatedContractTerm(String value){
        _value = value;
    }

    /**
     * The term's value as entered, which may be blank, or null when none was entered.
     */
    public String getValue(){
        return _value;
    }
}
