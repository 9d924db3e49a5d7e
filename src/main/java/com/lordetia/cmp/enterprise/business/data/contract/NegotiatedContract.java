package com.lordetia.cmp.enterprise.business.data.contract;

import java.sql.Date;

/**
 * A contract negotiated with a carrier.
 */
public class NegotiatedContract{

    private int _negotiatedContractId;
    private String _contractNumber;
    private String _status;
    private Date _expirationDate;
    private int _carrierId;

    public NegotiatedContract(int negotiatedContractId, String contractNumber, String status, Date expirationDate, int carrierId){
        _negotiatedContractId = negotiatedContractId;
        _contractNumber = contractNumber;
        _status = status;
        _expirationDate = expirationDate;
        _carrierId = carrierId;
    }

    public int getNegotiatedContractId(){
        return _negotiatedContractId;
    }

    public String getContractNumber(){
        return _contractNumber;
    }

    /**
     * The contract's status, such as "DELETED".
     */
    public String getStatus(){
        return _status;
    }

    /**
     * The expiration date, or null when it was never entered.
     */
    public Date getExpirationDate(){
        return _expirationDate;
    }

    public int getCarrierId(){
        return _carrierId;
    }
}
