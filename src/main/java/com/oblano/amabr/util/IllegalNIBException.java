package com.oblano.amabr.util;

/**
 * Thrown by Validations.validateNIB when a NIB's check digits do not match.
 */
public class IllegalNIBException extends IllegalArgumentException {

	public IllegalNIBException(String nib) {
		super(new StringBuffer("Invalid NIB check digits: ").append(nib).append(".").toString());
	}
}
