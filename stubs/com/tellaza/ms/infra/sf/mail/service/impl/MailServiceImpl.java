/*
 * Stand-in for the maker's library com.tellaza.ms.infra.sf.mail (not published): a small working
 * IMailService that sends through Spring's JavaMailSender.
 */
package com.tellaza.ms.infra.sf.mail.service.impl;

import com.tellaza.ms.infra.sf.mail.service.IMailService;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Base64;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.util.ByteArrayDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;
import org.springframework.ui.freemarker.FreeMarkerTemplateUtils;

@Service
public class MailServiceImpl implements IMailService {

	private final Logger LOGGER = LoggerFactory.getLogger(MailServiceImpl.class);

	@Autowired
	private JavaMailSender mailSender;

	@Autowired
	private Configuration configuration;

	@Override
	public void sendEmail(String subject, InternetAddress from, InternetAddress to, String[] cc, String[] bcc,
			String templateContent, Map<String, Object> parameters, Map<String, String> imagesMap,
			Map<String, byte[]> attachments, InternetAddress[] replyTo, String environmentName)
			throws MessagingException, IOException, TemplateException {
		sendEmail(subject, from, to == null ? null : new String[] { to.toString() }, cc, bcc, templateContent,
				parameters, imagesMap, attachments, replyTo, environmentName);
	}

	@Override
	public void sendEmail(String subject, InternetAddress from, String[] to, String[] cc, String[] bcc,
			String templateContent, Map<String, Object> parameters, Map<String, String> imagesMap,
			Map<String, byte[]> attachments, InternetAddress[] replyTo, String environmentName)
			throws MessagingException, IOException, TemplateException {
		LOGGER.info("[sendEmail] Sending '{}' from {} in environment {}", subject, from, environmentName);

		final Template template = new Template("templateContent", templateContent, this.configuration);
		final String html = FreeMarkerTemplateUtils.processTemplateIntoString(template, parameters);

		final MimeMessage message = this.mailSender.createMimeMessage();
		final MimeMessageHelper helper = new MimeMessageHelper(message, true, "UTF-8");
		helper.setSubject(subject);
		helper.setFrom(from);
		if (to != null) {
			helper.setTo(to);
		}
		if (cc != null) {
			helper.setCc(cc);
		}
		if (bcc != null) {
			helper.setBcc(bcc);
		}
		if (replyTo != null) {
			message.setReplyTo(replyTo);
		}
		helper.setText(html, true);
		if (imagesMap != null) {
			for (Map.Entry<String, String> image : imagesMap.entrySet()) {
				final byte[] bytes = Base64.getDecoder().decode(image.getValue());
				final String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
				helper.addInline(image.getKey(),
						new ByteArrayDataSource(bytes, type == null ? "application/octet-stream" : type));
			}
		}
		if (attachments != null) {
			for (Map.Entry<String, byte[]> attachment : attachments.entrySet()) {
				helper.addAttachment(attachment.getKey(), new ByteArrayResource(attachment.getValue()));
			}
		}
		this.mailSender.send(message);
	}

}
