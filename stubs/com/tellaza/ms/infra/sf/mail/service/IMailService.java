/*
 * Stand-in for the maker's library com.tellaza.ms.infra.sf.mail (not published): only the members this service calls.
 */
package com.tellaza.ms.infra.sf.mail.service;

import freemarker.template.TemplateException;

import java.io.IOException;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

/**
 * Sends an HTML email whose body is the FreeMarker template text rendered with the parameters.
 * Null recipients, images, attachments and reply-to addresses are skipped.
 */
public interface IMailService {

	void sendEmail(String subject, InternetAddress from, InternetAddress to, String[] cc, String[] bcc,
			String templateContent, Map<String, Object> parameters, Map<String, String> imagesMap,
			Map<String, byte[]> attachments, InternetAddress[] replyTo, String environmentName)
			throws MessagingException, IOException, TemplateException;

	void sendEmail(String subject, InternetAddress from, String[] to, String[] cc, String[] bcc,
			String templateContent, Map<String, Object> parameters, Map<String, String> imagesMap,
			Map<String, byte[]> attachments, InternetAddress[] replyTo, String environmentName)
			throws MessagingException, IOException, TemplateException;

}
