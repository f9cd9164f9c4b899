/*
 * Loads the technical support mail settings from Spring properties at startup and republishes them
 * through static getters, so code without injection can read them. Spring injects each property
 * into an instance field, then initExternalProperties checks each one and copies it into its
 * static twin. The static getters return null until that method has run. It also offers static
 * lookups of the local host name and address, which yield an empty Optional instead of failing,
 * and the name of the support mail template.
 */
package com.tellaza.ms.email.common.utils;

import com.tellaza.infra.utils.exception.ApplicationException;
import com.tellaza.infra.utils.exception.LayerException;
import com.tellaza.infra.utils.proxy.TypesProxy;

import java.net.InetAddress;
import java.util.Optional;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ApplicationResourcesEmailFileHelper {

	private final static Logger LOGGER = LoggerFactory
			.getLogger(ApplicationResourcesEmailFileHelper.class);

	/**
	 * Each setting comes as a pair: the instance field Spring fills from the property, and the
	 * static field the getters read, written only in initExternalProperties.
	 */
	@Value("${email.environment.techsupport.fromEmail}")
	private String techSupportEmailFrom;
	private static String CONF_TECH_EMAIL_FROM;

	@Value("${email.environment.techsupport.fromName}")
	private String techSupportEmailName;
	private static String CONF_TECH_EMAIL_NAME;

	@Value("${email.environment.techsupport.toEmail}")
	private String techSupportEmailTo;
	private static String CONF_TECH_EMAIL_TO;

	@Value("${email.environment.techsupport.ccEmail}")
	private String techSupportEmailCc;
	private static String CONF_TECH_EMAIL_CC;

	@Value("${email.environment.techsupport.bccEmail}")
	private String techSupportEmailBcc;
	private static String CONF_TECH_EMAIL_BCC;

	@Value("${email.environment.techsupport.emailSubject}")
	private String techSupportEmailSubject;
	private static String CONF_TECH_EMAIL_SUBJECT;

	/**
	 * Copies the injected properties into the static fields, failing on any blank value.
	 *
	 * @throws ApplicationException
	 */
	@PostConstruct
	void initExternalProperties() throws ApplicationException {
		// An ApplicationException thrown here makes Spring fail to create this bean, so a blank
		// setting stops the application context from starting.
		LOGGER.info("Loading external properties for the application..");

		// Checks run in declaration order and stop at the first blank value, so the
		// ApplicationException names only that one key, while settings checked earlier are already
		// copied to their static fields.
		if (TypesProxy.isBlankOrNull(this.techSupportEmailFrom)) {
			throw new ApplicationException(LayerException.INFRASTRUCTURE,
					this.getClass(), ApplicationResourcesEmailFileConstants.CONF_TECH_EMAIL_FROM);
		}
		CONF_TECH_EMAIL_FROM = this.techSupportEmailFrom;

		if (TypesProxy.isBlankOrNull(this.techSupportEmailName)) {
			throw new ApplicationException(LayerException.INFRASTRUCTURE,
					this.getClass(), ApplicationResourcesEmailFileConstants.CONF_TECH_EMAIL_NAME);
		}
		CONF_TECH_EMAIL_NAME = this.techSupportEmailName;

		if (TypesProxy.isBlankOrNull(this.techSupportEmailTo)) {
			throw new ApplicationException(LayerException.INFRASTRUCTURE,
					this.getClass(), ApplicationResourcesEmailFileConstants.CONF_TECH_EMAIL_TO);
		}
		CONF_TECH_EMAIL_TO = this.techSupportEmailTo;

		if (TypesProxy.isBlankOrNull(this.techSupportEmailCc)) {
			throw new ApplicationException(LayerException.INFRASTRUCTURE,
					this.getClass(), ApplicationResourcesEmailFileConstants.CONF_TECH_EMAIL_CC);
		}
		CONF_TECH_EMAIL_CC = this.techSupportEmailCc;

		if (TypesProxy.isBlankOrNull(this.techSupportEmailBcc)) {
			throw new ApplicationException(LayerException.INFRASTRUCTURE,
					this.getClass(), ApplicationResourcesEmailFileConstants.CONF_TECH_EMAIL_BCC);
		}
		CONF_TECH_EMAIL_BCC = this.techSupportEmailBcc;

		if (TypesProxy.isBlankOrNull(this.techSupportEmailSubject)) {
			throw new ApplicationException(LayerException.INFRASTRUCTURE,
					this.getClass(), ApplicationResourcesEmailFileConstants.CONF_TECH_EMAIL_SUBJECT);
		}
		CONF_TECH_EMAIL_SUBJECT = this.techSupportEmailSubject;

	}

	/**
	 * Returns null if read before this bean has been initialized, since the private static field
	 * has no other writer.
	 */
	public final static String getTechSupportEmailFrom() {
		return CONF_TECH_EMAIL_FROM;
	}

	public final static String getTechSupportEmailTo() {
		return CONF_TECH_EMAIL_TO;
	}

	public final static String getTechSupportEmailCc() {
		return CONF_TECH_EMAIL_CC;
	}

	public final static String getTechSupportEmailBcc() {
		return CONF_TECH_EMAIL_BCC;
	}

	public final static String getTechSupportEmailName() {
		return CONF_TECH_EMAIL_NAME;
	}

	public final static String getTechSupportEmailSubject() {
		return CONF_TECH_EMAIL_SUBJECT;
	}

	/**
	 * Resolves the local host's name on each call; any exception, such as an unknown host, is
	 * logged as a warning and yields Optional.empty().
	 */
	public final static Optional<String> getHostName() {
		Optional<String> response = Optional.empty();

		try {
			response = Optional.of(InetAddress.getLocalHost().getHostName());
		} catch (Exception e) {
			LOGGER.warn("[getHostName] Host name cannot be determined.");
		}

		return response;
	}

	public final static Optional<String> getHostIp() {
		Optional<String> response = Optional.empty();

		try {
			response = Optional
					.of(InetAddress.getLocalHost().getHostAddress());
		} catch (Exception e) {
			LOGGER.warn("[getHostName] Host IP cannot be determined.");
		}

		return response;
	}

	/**
	 * Returns the template file name constant, not the template content.
	 */
	public final static String getTechSupportEmailTemplate() {
		return ApplicationResourcesEmailFileConstants.TECH_SUPPORT_EMAIL_TEMPLATE;
	}

}
