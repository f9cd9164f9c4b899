package com.tellaza.ms.email.common.exception;

/**
 * The class <code>AppSupportEmailException</code> extends a {@linkplain Throwable}: business
 * logic exceptions. It is a custom checked exception.
 *
 */
public class AppSupportEmailException extends Throwable {

	private static final long serialVersionUID = -8886549881107659813L;

	/**
	 * Throwable's cause constructor sets this exception's message to the cause's toString().
	 */
	public AppSupportEmailException(final Throwable ex) {
		super(ex);
	}

}
