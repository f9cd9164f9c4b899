/*
 * Shared string constants: a template file name, an environment label and the property keys for
 * the technical support mail settings.
 */
package com.tellaza.ms.email.common.utils;

public class ApplicationResourcesEmailFileConstants {

	/**
	 * common resources files template constants
	 */

	public final static String TECH_SUPPORT_EMAIL_TEMPLATE = "tech_support_email_template.ftl";

	public final static String ENVIRONMENT_PRODUCTION = "PRODUCTION";

	public final static String CONF_TECH_EMAIL_FROM = "email.environment.techsupport.fromEmail";
	public final static String CONF_TECH_EMAIL_NAME = "email.environment.techsupport.fromName";

	public final static String CONF_TECH_EMAIL_TO = "email.environment.techsupport.toEmail";
	public final static String CONF_TECH_EMAIL_CC = "email.environment.techsupport.ccEmail";
	public final static String CONF_TECH_EMAIL_BCC = "email.environment.techsupport.bccEmail";
	public final static String CONF_TECH_EMAIL_SUBJECT = "email.environment.techsupport.emailSubject";

}
