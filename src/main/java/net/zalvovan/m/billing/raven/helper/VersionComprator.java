package net.zalvovan.m.billing.raven.helper;

import java.util.Comparator;

/**
 * Both arguments must be Strings, or compare throws ClassCastException. Trailing zero parts are
 * ignored, so "1.2" equals "1.2.0".
 */
public class VersionComprator implements Comparator<Object> {

	public int compare(Object objA, Object objB) {

		String verA = (String) objA;
		String verB = (String) objB;

		VersionTokenizer tokenizerA = new VersionTokenizer(verA);
		VersionTokenizer tokenizerB = new VersionTokenizer(verB);

		int number1, number2;
		String suffix1, suffix2;

		while (tokenizerA.MoveNext()) {
			
			if (!tokenizerB.MoveNext()) {
				do {
					number1 = tokenizerA.getNumber();
					suffix1 = tokenizerA.getSuffix();
					
					if (number1 != 0 || suffix1.length() != 0) {
						// A has a non-zero remainder, version A > version B.
						return 1;
					}
				} while (tokenizerA.MoveNext());
				return 0; // Version B is a prefix of Version A
			}

			number1 = tokenizerA.getNumber();
			suffix1 = tokenizerA.getSuffix();
			
			number2 = tokenizerB.getNumber();
			suffix2 = tokenizerB.getSuffix();

			if (number1 < number2)
				return -1; // Version A < Version B.
			if (number1 > number2)
				return 1; // Version A > Version B.

			boolean empty1 = suffix1.length() == 0;
			boolean empty2 = suffix2.length() == 0;
			
			if (empty1 && empty2)
				continue; // Same version number, try next number.
			if (empty1)
				return 1; // 5.3.0 > 5.3.0-alpha5
			if (empty2)
				return -1; // 5.3.0-alpha5 < 5.3.0

			// This is plain string order, so "alpha10" sorts before "alpha9". The result can be
			// any signed int, not just 1 or -1.
			int result = suffix1.compareTo(suffix2); // Compare suffix as string.
			if (result != 0)
				return result;
		}

		if (tokenizerB.MoveNext()) {

			do {
				number2 = tokenizerB.getNumber();
				suffix2 = tokenizerB.getSuffix();
				
				if (number2 != 0 || suffix2.length() != 0) {
					// B has a non-zero remainder, version B > version A.
					return -1;
				}
			} while (tokenizerB.MoveNext());

			return 0; // Version A is a prefix of Version B
		}

		return 0;
	}

	/**
	 * This is an overload, not Comparator.equals(Object); it is true only when compare returns 0.
	 */
	public boolean equals(Object objA, Object objB) {
		return compare(objA, objB) == 0;
	}

}
