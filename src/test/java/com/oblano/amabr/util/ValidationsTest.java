/*
 * Checks the NIB and NIF validators. isValid returns a boolean, while validate throws:
 * IllegalNIBException or IllegalNIFException for a check-digit mismatch, and a plain
 * IllegalArgumentException for wrong length, a bad leading digit or non-digit input. Each passing
 * value and its failing partner differ only in the last digit.
 */
package com.oblano.amabr.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class ValidationsTest {

	@Test
	public void nibCheckDigits() {
		assertTrue(Validations.isValidNIB("003501270001234567855"));
		Validations.validateNIB("003501270001234567855");
		assertThrows(IllegalNIBException.class, () -> Validations.validateNIB("003501270001234567856"));
		assertFalse(Validations.isValidNIB("003501270001234567856"));
		// Nineteen zeros would pass the formula with 98, but a zero sum is always rejected.
		assertThrows(IllegalNIBException.class, () -> Validations.validateNIB("000000000000000000098"));
	}

	@Test
	public void nifCheckDigit() {
		assertTrue(Validations.isValidNIF("123456789"));
		assertThrows(IllegalNIFException.class, () -> Validations.validateNIF("123456788"));
		assertFalse(Validations.isValidNIF("123456788"));
		// Numbers starting with C get the structural check only.
		assertTrue(Validations.isValidNIF("C12345670"));
	}

	@Test
	public void structuralErrorsAreNotCheckDigitErrors() {
		// One value is a digit short; the other has a letter in place of the last digit.
		String[] xBadNibs = { "00350127000123456785", "00350127000123456785A" };
		for (String xNib : xBadNibs) {
			IllegalArgumentException xE = assertThrows(IllegalArgumentException.class, () -> Validations.validateNIB(xNib));
			// A structural fault must not come back as a check-digit fault, so callers can tell
			// the two apart by exception type.
			assertFalse(xE instanceof IllegalNIBException, xNib);
			assertFalse(Validations.isValidNIB(xNib));
		}
		// A leading 0, only eight digits, and a non-digit final character after C.
		String[] xBadNifs = { "023456789", "12345678", "C1234567X" };
		for (String xNif : xBadNifs) {
			IllegalArgumentException xE = assertThrows(IllegalArgumentException.class, () -> Validations.validateNIF(xNif));
			assertFalse(xE instanceof IllegalNIFException, xNif);
			assertFalse(Validations.isValidNIF(xNif));
		}
	}
}
