/*
 * Stand-in for the maker's library com.tellaza.infra.utils (not published): only the members this service calls.
 */
package com.tellaza.infra.utils.proxy;

import java.util.Collection;

public final class TypesProxy {

	private TypesProxy() {

	}

	public static boolean isBlankOrNull(final String value) {
		return value == null || value.isBlank();
	}

	public static boolean isEmptyOrNull(final Collection<?> values) {
		return values == null || values.isEmpty();
	}

	public static boolean isEmptyOrNull(final Object[] values) {
		return values == null || values.length == 0;
	}

}
