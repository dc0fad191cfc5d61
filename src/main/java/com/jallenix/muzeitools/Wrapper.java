/*
 * A mutable single-value holder whose value is null until set is called.
 */
package com.jallenix.muzeitools;

/**
 * Holds one value, so anonymous classes can change a final local.
 */
public class Wrapper<T> {

	private T value;

	public T get() {
		return value;
	}

	public void set(T value) {
		this.value = value;
	}
}
