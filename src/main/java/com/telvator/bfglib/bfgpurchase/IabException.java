package com.telvator.bfglib.bfgpurchase;

/**
 * Thrown when a billing helper operation fails; carries the failing result.
 */
public class IabException extends Exception {

    public IabException(int response, String message) {
        super(new IabResult(response, message).toString());
    }
}
