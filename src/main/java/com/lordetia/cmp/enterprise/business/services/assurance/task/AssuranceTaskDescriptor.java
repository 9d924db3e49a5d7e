package com.lordetia.cmp.enterprise.business.services.assurance.task;

/**
 * What the host tells an assurance task about itself: its id, its exception message and its
 * extended attributes.
 */
public class AssuranceTaskDescriptor{

    private int _assuranceTaskId;
    private String _exceptionMessage;
    private String[] _extendedAttributes;

    public AssuranceTaskDescriptor(int assuranceTaskId, String exceptionMessage, String... extendedAttributes){
        _assuranceTaskId = assuranceTaskId;
        _exceptionMessage = exceptionMessage;
        _extendedAttributes = extendedAttributes;
    }

    public int getAssuranceTaskId(){
        return _assuranceTaskId;
    }

    /**
     * The message of the event written when the task finds an exception.
     */
    public String getExceptionMessage(){
        return _exceptionMessage;
    }

    /**
     * The extended attributes in order; attribute 1 is the first.
     */
    public String[] getExtendedAttributes(){
        return _extendedAttributes;
    }
}
