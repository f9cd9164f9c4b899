/*
 * Binds the settings under the email prefix into a nested tree, so email.test.mail.from lands in
 * test.mail.from. The nested objects are final and created once, so only Mail needs setters for
 * binding.
 */
package com.tellaza.ms.email.common.utils;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Email module configuration resources: the <code>email.*</code> settings.
 */
@Getter
@ConfigurationProperties(prefix = "email")
public class ApplicationResourcesEmailConfigProperties {

	private final Test test = new Test();

	@Getter
	public static class Test {

		private final Mail mail = new Mail();
	}

	@Getter
	@Setter
	public static class Mail {

		private String from;
		private String name;
		private String to;
		private String cc;
	}

}
