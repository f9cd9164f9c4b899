/*
 * Stand-in for the maker's library com.tellaza.infra.utils (not published): only the members this service calls.
 */
package com.tellaza.infra.utils.helper;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Optional;

public final class TimeHelper {

	public enum DateTimeHelperFormat {
		YYYYDDMM_HHMMSS("yyyyddMM_HHmmss");

		private final String pattern;

		DateTimeHelperFormat(final String pattern) {
			this.pattern = pattern;
		}
	}

	private TimeHelper() {

	}

	public static Optional<String> formatLocalDateTimeToString(final LocalDateTime dateTime,
			final DateTimeHelperFormat format, final Locale locale) {
		return Optional.ofNullable(dateTime).map(DateTimeFormatter.ofPattern(format.pattern, locale)::format);
	}

}
