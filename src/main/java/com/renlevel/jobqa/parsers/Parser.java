/*
 * Converts input text into a parsed object of type T.
 */
package com.renlevel.jobqa.parsers;

public interface Parser<T> {

	public T parse(String input);
}
