/*
 * Stand-in for the maker's library com.tellaza.infra.utils (not published): only the members this service calls.
 */
package com.tellaza.infra.utils.exception;

/**
 * Layer of the application where an {@link ApplicationException} was raised.
 */
public enum LayerException {
	INFRASTRUCTURE, CONTROLLER, SERVICE
}
