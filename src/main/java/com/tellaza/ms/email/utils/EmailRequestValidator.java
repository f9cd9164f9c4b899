/*
 * Provides static validate overloads for each request part. The support overload checks the
 * metadata first, then requires the body, then fills the blank sender, recipients and subject from
 * the tech support settings. Contact info needs a sender plus either a single recipient or a
 * recipient list. The metaData and contactInfo overloads refuse null, and the support overload
 * fails on a null request when it reads the metadata. Additional options never throw; they come
 * back empty when there is nothing to apply.
 */
package com.tellaza.ms.email.utils;

import com.tellaza.infra.utils.proxy.TypesProxy;
import com.tellaza.ms.email.common.domain.AdditionalOptions;
import com.tellaza.ms.email.common.domain.ContactInfo;
import com.tellaza.ms.email.common.domain.EmailSupportRequest;
import com.tellaza.ms.email.common.domain.MetaData;
import com.tellaza.ms.email.common.utils.ApplicationResourcesEmailFileHelper;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Optional;

/**
 * Validates the email requests: each refusal is an {@link InvalidParameterException} naming the field.
 */
public final class EmailRequestValidator {

	private EmailRequestValidator() {

	}

	/**
	 * Validates a tech support request and fills the blank contact fields and subject from the tech
	 * support settings.
	 */
	public final static EmailSupportRequest validate(final EmailSupportRequest request) {
		// Runs before the body check, so a request that lacks both metaData and body is refused
		// for metaData. A null request throws NullPointerException here.
		validate(request.getMetaData());

		// The body is the only support field that the caller must supply; every later field has a
		// fallback from the settings.
		if (TypesProxy.isBlankOrNull(request.getBody())) {
			throw new InvalidParameterException("body is required");
		}
		if (TypesProxy.isBlankOrNull(request.getFromAddress())) {
			// Each fallback applies only when the caller left the field blank. Values the caller
			// did supply are kept untouched.
			request.setFromAddress(ApplicationResourcesEmailFileHelper.getTechSupportEmailFrom());
		}
		if (TypesProxy.isBlankOrNull(request.getFromName())) {
			request.setFromName(ApplicationResourcesEmailFileHelper.getTechSupportEmailName());
		}
		if (TypesProxy.isBlankOrNull(request.getToAddress())) {
			request.setToAddress(ApplicationResourcesEmailFileHelper.getTechSupportEmailTo());
		}
		if (TypesProxy.isEmptyOrNull(request.getCcAddress())) {
			// The setting is split on commas without trimming, so "a@x,b@y" gives two entries and
			// "a@x, b@y" keeps a leading space on the second. Arrays.asList returns a fixed-size
			// list, so adding to it later throws.
			request.setCcAddress(Arrays.asList(ApplicationResourcesEmailFileHelper.getTechSupportEmailCc().split(",")));
		}
		if (TypesProxy.isEmptyOrNull(request.getBccAddress())) {
			request.setBccAddress(Arrays.asList(ApplicationResourcesEmailFileHelper.getTechSupportEmailBcc().split(",")));
		}
		if (TypesProxy.isBlankOrNull(request.getSubject())) {
			request.setSubject(ApplicationResourcesEmailFileHelper.getTechSupportEmailSubject());
		}
		// Returns the same object it was given, now changed in place, rather than a copy.
		return request;
	}

	public final static MetaData validate(final MetaData metaData) {
		if (metaData == null) {
			throw new InvalidParameterException("metaData is required");
		}
		// Only applicationName is checked; the host and environment fields may stay null.
		if (TypesProxy.isBlankOrNull(metaData.getApplicationName())) {
			throw new InvalidParameterException("metaData.applicationName is required");
		}
		return metaData;
	}

	public final static Optional<ContactInfo> validate(final ContactInfo contactInfo) {
		if (contactInfo == null) {
			throw new InvalidParameterException("contactInfo is required");
		}
		if (TypesProxy.isBlankOrNull(contactInfo.getFromAddress())) {
			throw new InvalidParameterException("contactInfo.fromAddress is required");
		}
		// Refuses only when both fields are blank, so either a single address or a non-empty list
		// is enough.
		if (TypesProxy.isBlankOrNull(contactInfo.getToAddress())
				&& TypesProxy.isEmptyOrNull(contactInfo.getToAddressList())) {
			throw new InvalidParameterException("contactInfo.toAddress or contactInfo.toAddressList is required");
		}
		// Never empty, because every failure path above throws instead of returning.
		return Optional.of(contactInfo);
	}

	/**
	 * Gives Optional.empty() for null options or when there are no reply-to addresses, so callers
	 * can skip reply-to handling. This overload never throws.
	 */
	public final static Optional<AdditionalOptions> validate(final AdditionalOptions additionalOptions) {
		return Optional.ofNullable(additionalOptions)
				.filter(options -> !TypesProxy.isEmptyOrNull(options.getReplyToAddress()));
	}

}
