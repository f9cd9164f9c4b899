/*
 * Static helpers reading the current date, date-time and year from the system clock in the default
 * time zone; the private constructor blocks instances.
 */
package com.tellaza.ms.email.common.utils;

import java.time.LocalDate;
import java.time.LocalDateTime;

public final class ApplicationUtils {

	private ApplicationUtils() {

	}

	public final static LocalDate getSystemDate() {
		return LocalDate.now();
	}

	public final static LocalDateTime getSystemDateTime() {
		return LocalDateTime.now();
	}

	public final static int getSystemYear() {
		return getSystemDate().getYear();
	}

}
