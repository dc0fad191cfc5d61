/*
 * Orders SortItem subclasses by the double each one returns, ascending or descending, with a
 * comparator built on Double.compare.
 */
package com.jallenix.muzeitools.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Sort {

	public enum SortMode {
		ASCENDING, DESCENDING
	}

	/**
	 * An item ordered by the value it returns.
	 */
	public static abstract class SortItem {
		public abstract double getRelatedValue();
	}

	/**
	 * Returns a new list of the items ordered by getRelatedValue(); the given list is left as it
	 * is.
	 */
	public static <T extends SortItem> ArrayList<T> sort(ArrayList<T> list, final SortMode mode) {
		ArrayList<T> sorted = new ArrayList<>(list);
		Collections.sort(sorted, new Comparator<T>() {

			@Override
			public int compare(T a, T b) {
				// Double.compare puts NaN above every other value; descending negates the result,
				// and since Collections.sort is stable and -0 is 0, equal values keep their input
				// order either way.
				int c = Double.compare(a.getRelatedValue(), b.getRelatedValue());
				return mode == SortMode.DESCENDING ? -c : c;
			}
		});
		return sorted;
	}
}
