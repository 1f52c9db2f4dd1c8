/*
 * Checks that VersionNumber compares dot-separated groups as integers and treats missing, empty or
 * null groups as zero. compareTo returns exactly 1 or -1, and the type sorts with
 * Collections.sort. A non-numeric group throws NumberFormatException, and comparing with a String
 * throws ClassCastException.
 */
package com.oblano.amabr.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

public class VersionNumberTest {

	@Test
	public void versionsCompareAndSort() {
		VersionNumber xNine = new VersionNumber("1.9");
		VersionNumber xTen = new VersionNumber("1.10");
		assertEquals(1, xTen.compareTo(xNine));
		assertEquals(-1, xNine.compareTo(xTen));
		assertTrue(xTen.equals(new VersionNumber("1.10")));
		List<VersionNumber> xList = new ArrayList<VersionNumber>();
		xList.add(xTen);
		xList.add(new VersionNumber("2"));
		xList.add(xNine);
		// The sorted order is 1.9, 1.10, 2, where a string sort would put "1.10" first.
		Collections.sort(xList);
		assertEquals("1.9", xList.get(0).getValue());
		assertEquals("2", xList.get(2).getValue());
	}

	@Test
	public void missingAndEmptyGroupsCountAsZero() {
		// Trailing zero groups change nothing, but a nonzero extra group makes the longer version
		// the greater one.
		assertTrue(new VersionNumber("1.2").equals(new VersionNumber("1.2.0.0")));
		assertEquals(-1, new VersionNumber("1.2").compareTo(new VersionNumber("1.2.0.1")));
		assertEquals(1, new VersionNumber("1.2.0.1").compareTo(new VersionNumber("1.2")));
		assertTrue(new VersionNumber("1..3").equals(new VersionNumber("1.0.3")));
		assertTrue(new VersionNumber(".5").equals(new VersionNumber("0.5")));
		assertTrue(new VersionNumber("1.2.").equals(new VersionNumber("1.2")));
		assertTrue(new VersionNumber(null).equals(new VersionNumber("0")));
		assertTrue(new VersionNumber("").equals(new VersionNumber("0")));
	}

	@Test
	public void badInputIsRefused() {
		assertThrows(NumberFormatException.class, () -> new VersionNumber("1.a"));
		// The cast to Object reaches compareTo through its Object form, and a String there throws
		// ClassCastException.
		assertThrows(ClassCastException.class, () -> new VersionNumber("1").compareTo((Object) "1"));
	}
}
