package com.oblano.amabr.util;

import java.util.Vector;

/**
 * Parses a dotted version into numeric groups and compares them group by group, with missing
 * trailing groups counting as zero.
 */
public class VersionNumber implements Comparable {
	private String mValue = null;
	/**
	 * This default is kept when the value is null or empty, so such versions compare equal to "0".
	 */
	private Integer[] mVersionValues = { new Integer(0) };

	@SuppressWarnings("unused")
	private VersionNumber() {
		// Never use this.
	}

	public VersionNumber(String version) {
		mValue = version;
		init();
	}

	public String getValue() {
		return mValue;
	}

	/**
	 * @param another an Object instance of {@link VersionNumber}
	 * @return 0 if verNumbers are the same; 1 if this object version numbers are higher; -1 otherwise.
	 * @throws ClassCastException if the object passed in argument is not of the appropriate class.
	 * @see Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object another) {
		if ((another != null) && !(another instanceof VersionNumber)) {
			throw new ClassCastException(new StringBuffer("Cannot compare ")
				.append(getClass().getName())
				.append(" with ")
				.append(another.getClass().getName()).append(".").toString());
		}
		// The cast selects the typed overload at compile time, so a null argument ends there in
		// NullPointerException.
		return compareTo((VersionNumber) another);
	}

	/**
	 * Compares this VersionNumber to the suplied VersionNumber. The result is
	 * 0 if this version number is equal to the supplied VersionNumber (missing
	 * trailing groups count as zero).
	 * 
	 * @param another A VersionNumber instance to compare to.
	 * @return 0 if verNumbers are the same; 1 if this object version numbers
	 * are higher; -1 otherwise.
	 * @throws NullPointerException if another parameter is null.
	 */
	public int compareTo(VersionNumber another) {
		int xResult = 0;
		int xMinSize = 0;
		int xIdx = 0;

		if (another == null) {
			throw new NullPointerException();
		} else {
			xMinSize = Math.min(mVersionValues.length,
				another.mVersionValues.length);
			for (xIdx = 0; xIdx < xMinSize; xIdx++) {
				xResult = mVersionValues[xIdx].compareTo(another.mVersionValues[xIdx]);
				if (xResult != 0) {
					break;
				}
			}
			// When the common groups are equal, any nonzero extra group makes the longer version
			// greater. Example: 1.2 against 1.2.0 gives 0, and 1.2 against 1.2.1 gives -1.
			if (xResult == 0) {
				if (mVersionValues.length != another.mVersionValues.length) {
					Integer[] xAuxArray;
					if (mVersionValues.length > another.mVersionValues.length) {
						xAuxArray = mVersionValues;
					} else {
						xAuxArray = another.mVersionValues;
					}
					for (xIdx = xMinSize; xIdx < xAuxArray.length; xIdx++) {
						if (xAuxArray[xIdx].intValue() != 0) {
							xResult = 1;
							break;
						}
					}
					// The longer array belongs to the argument, so this version is the smaller
					// one.
					if ((1 == xResult) && (xAuxArray == another.mVersionValues)) {
						xResult = -xResult;
					}
				}
			}
		}
		return xResult;
	}

	/**
	 * Compares this VersionNumber to the suplied VersionNumber. The result is
	 * 0 if this version number is equal to the supplied VersionNumber (missing
	 * trailing groups count as zero).
	 * 
	 * @param another A VersionNumber instance to compare to.
	 * @return true if verNumbers are same.
	 */
	public boolean equals(VersionNumber another) {
		// This overloads equals(Object) rather than overriding it, so code holding an Object
		// reference still gets identity equality.
		boolean xResult = false;

		if (another != null) {
			xResult = (compareTo(another) == 0);
		}
		return xResult;
	}

	/**
	 * Examples: "1..3" gives [1,0,3], ".5" gives [0,5] and "1.2." gives [1,2]. A non-numeric group
	 * throws NumberFormatException out of the constructor.
	 */
	private void init() {
		String xVersion = getValue();
		if (xVersion != null) {
			Vector xGroups = new Vector();
			int xStartPos = 0;
			int xPos = xVersion.indexOf("."); //$NON-NLS-1$
			int xLength = xVersion.length();
			// A version without dots is a single group.
			if (xPos == -1) {
				xPos = xLength;
			}
			// The loop ends once the start passes the last character, so a trailing dot adds no
			// group.
			while ((xPos > -1) && (xStartPos < xLength)) {
				if (xPos > xStartPos) {
					xGroups.add(new Integer(xVersion.substring(xStartPos, xPos)));
				} else {
					xGroups.add(new Integer(0));
				}
				xStartPos = xPos + 1;
				if (xStartPos < xLength) {
					xPos = xVersion.indexOf(".", xStartPos); //$NON-NLS-1$
					if (xPos == -1) {
						xPos = xLength;
					}
				}
			}
			if (xGroups.size() > 0) {
				mVersionValues = (Integer[]) xGroups.toArray(new Integer[0]);
			}
		}
	}
}
