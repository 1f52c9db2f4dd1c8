/*
 * Checks two kinds of digit codes, first by structure and then by check digits. The validate
 * methods check length and characters and throw IllegalArgumentException on a bad structure. They
 * then compare the stated check digits with ones computed from weighted digit sums and throw a
 * dedicated exception on a mismatch. The isValid methods turn an IllegalArgumentException from
 * them into false.
 */
package com.oblano.amabr.util;

public class Validations {

	final static int C_NIF_LEN = 9;
	final static int C_NIB_LEN = 21;

	public static boolean isValidNIB(String nib) {
		boolean xResult = true;

		try {
			validateNIB(nib);
		} catch (IllegalArgumentException iae) {
			xResult = false;
		}
		return xResult;
	}

	public static boolean isValidNIF(String nif) {
		boolean xResult = true;

		try {
			validateNIF(nif);
		} catch (IllegalArgumentException iae) {
			xResult = false;
		}
		return xResult;
	}

	public static void validateNIB(String nib)
			throws IllegalArgumentException, IllegalNIBException {
		// The structure check either returns true or throws, so this body always runs once it
		// returns.
		if (xIsNibStructured(nib)) {
			boolean xIsValid = false;
			int xaWeigths[] = { 73, 17, 89, 38, 62, 45, 53, 15, 50, 5, 49, 34,
					81, 76, 27, 90, 9, 30, 3 };
			long xTotal = 0;
			for (int xIndex = 0; xIndex < xaWeigths.length; xIndex++) {
				xTotal += Integer.parseInt(nib.substring(xIndex, xIndex + 1))
						* xaWeigths[xIndex];
			}
			// A weighted total of 0 leaves the code invalid without reading the check digits.
			if (xTotal > 0) {
				int xRepresentedCheckDigit = Integer.parseInt(nib.substring(19,
						C_NIB_LEN));
				// Example: a total of 200 gives 200 % 97 = 6, so the last two digits must read 92.
				int xCalculatedCheckDigit = 98 - (int) (xTotal % 97L);
				xIsValid = (xRepresentedCheckDigit == xCalculatedCheckDigit);
			}
			if (!xIsValid) {
				throw new IllegalNIBException(nib);
			}
		}
	}

	public static void validateNIF(String nif)
			throws IllegalArgumentException, IllegalNIFException {
		if (xIsNifStructured(nif)) {
			// A code starting with C gets only the structure check.
			if (!(nif.startsWith("C"))) {
				long xValue = 0;
				int xRepresentedCheckDigit = Integer.parseInt(nif.substring(8,
						C_NIF_LEN));

				// The first eight digits are weighted 2 to 9, and the ninth is the check digit.
				for (int xIndex = 0; xIndex < nif.length() - 1; xIndex++) {
					xValue += Integer.parseInt(nif.substring(xIndex,
							xIndex + 1))
						* (xIndex + 2);
				}

				// Example: 123456789 gives 2+6+12+20+30+42+56+72 = 240, then 240 % 11 = 9 and 9 %
				// 10 = 9, which matches its last digit.
				int xCalculatedCheckDigit = ((int) (xValue % 11)) % 10;

				if (xRepresentedCheckDigit != xCalculatedCheckDigit) {
					throw new IllegalNIFException(nif);
				}
			}
		}
	}

	private static boolean xIsNibStructured(String nib)
			throws IllegalArgumentException {
		boolean xResult = false;

		// A null string fails here with a NullPointerException rather than an
		// IllegalArgumentException.
		if (nib.length() == C_NIB_LEN) {
			xResult = true;
			for (int xIndex = 0; xIndex < C_NIB_LEN; xIndex++) {
				if ("0123456789".indexOf(nib.substring(xIndex, xIndex + 1)) == -1) {
					xResult = false;
					throw new IllegalArgumentException(
							"A NIB must be all digits");
				}
			}
		} else {
			throw new IllegalArgumentException(
					"A NIB must be exacly 21 characters long.");
		}
		return xResult;
	}

	private static boolean xIsNifStructured(String nif)
			throws IllegalArgumentException {
		boolean xResult = false;

		String xFirstChar = null;
		if (nif.length() == C_NIF_LEN) {
			xFirstChar = nif.substring(0, 1);
			if ("123456789C".indexOf(xFirstChar) != -1) {
				xResult = true;
				try {
					new Integer(nif.substring(1));
				} catch (NumberFormatException nfe) {
					xResult = false;
					throw new IllegalArgumentException(
							"A NIF must be all digits");
				}
			} else {
				throw new IllegalArgumentException(
						new StringBuffer("A NIF's first character cannot be '")
								.append(xFirstChar).append("'.").toString());
			}
		} else {
			throw new IllegalArgumentException(
					"A NIF must be exacly 9 characters long.");
		}
		return xResult;
	}
}
