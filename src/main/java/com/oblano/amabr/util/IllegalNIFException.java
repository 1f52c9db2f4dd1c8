package com.oblano.amabr.util;

/**
 * Thrown by Validations.validateNIF when a NIF's check digit does not match.
 */
public class IllegalNIFException extends IllegalArgumentException {

	public IllegalNIFException(String nif) {
		super(new StringBuffer("Invalid NIF check digit: ").append(nif).append(".").toString());
	}
}
