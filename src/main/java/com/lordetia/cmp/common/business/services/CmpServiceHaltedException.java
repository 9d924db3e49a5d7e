package com.lordetia.cmp.common.business.services;

import com.lordetia.common.CmpException;

/**
 * Thrown out of a running service when it was stopped.
 */
public class CmpServiceHaltedException extends CmpException{

    public CmpServiceHaltedException(String message){
        super(message);
    }
}
