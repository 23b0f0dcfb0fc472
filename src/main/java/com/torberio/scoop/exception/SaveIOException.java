/*
 * Checked exception that carries only a message string; it also declares two public integer code
 * constants.
 */
package com.torberio.scoop.exception;

public class SaveIOException extends Exception {

	public static final int NO_SDK_FOUND = 1;
	public static final int MIN_SPACE_NOT_ENOUGH = 2;
	
	public SaveIOException(String exceptionMessage)
	{
		super(exceptionMessage);
	}
}
