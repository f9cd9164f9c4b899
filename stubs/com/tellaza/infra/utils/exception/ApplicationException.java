/*
 * Stand-in for the maker's library com.tellaza.infra.utils (not published): only the members this service calls.
 */
package com.tellaza.infra.utils.exception;

/**
 * Checked exception that names the layer and the class where the error was raised.
 */
public class ApplicationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApplicationException(final LayerException layer, final Class<?> source, final String message) {
		this(layer, source, message, null);
	}

	public ApplicationException(final LayerException layer, final Class<?> source, final String message,
			final Throwable cause) {
		super("[" + layer + "] " + source.getName() + ": " + message, cause);
	}

}
