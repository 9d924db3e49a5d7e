package com.lordetia.common.data;

import com.lordetia.common.CmpException;

/**
 * Thrown by the DAOs, wrapping the SQLException that made a database call fail.
 */
public class DaoException extends CmpException{

    public DaoException(String message, Throwable rootCause){
        super(message, rootCause);
    }
}
