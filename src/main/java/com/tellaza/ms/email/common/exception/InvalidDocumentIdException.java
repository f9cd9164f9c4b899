/*
 * Checked exception built from a message string alone; it carries no cause.
 */
package com.tellaza.ms.email.common.exception;

public final class InvalidDocumentIdException extends Exception {

	private static final long serialVersionUID = 5185821375721753278L;

	public InvalidDocumentIdException(final String error) {
		super(error);
	}

}
