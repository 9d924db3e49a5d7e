package com.lordetia.common;

/**
 * The checked exception of the application. The root cause is the exception that caused it.
 */
public class CmpException extends Exception{

    public CmpException(String message){
        super(message);
    }

    public CmpException(String message, Throwable rootCause){
        super(message, rootCause);
    }

    /**
     * Gives the exception that caused this one, or null.
     */
    public Throwable getRootCause(){
        return getCause();
    }
}
