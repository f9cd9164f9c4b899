package com.tellaza.ms.email.utils;

import com.tellaza.infra.utils.proxy.TypesProxy;

import java.security.InvalidParameterException;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Validates the security token of a request against the tokens in the settings.
 */
@Component
public class SecurityTokenValidator {

	public enum TokenTypeEnum {
		TEST, CLIENT
	}

	@Value("${email.security.token.test}")
	private String testToken;
	/**
	 * The static copies let the static validate run without the bean. Before
	 * initExternalProperties runs, every call throws.
	 */
	private static String CONF_TEST_TOKEN;

	@Value("${email.security.token.client}")
	private String clientToken;
	private static String CONF_CLIENT_TOKEN;

	/**
	 * Copies the injected tokens into the static fields.
	 */
	@PostConstruct
	void initExternalProperties() {
		CONF_TEST_TOKEN = this.testToken;
		CONF_CLIENT_TOKEN = this.clientToken;
	}

	/**
	 * @param token the request token
	 * @return the type of the token
	 * @throws InvalidParameterException when the token is not a known one
	 */
	public final static TokenTypeEnum validate(final String token) {
		// Test is checked first, so if both settings hold the same value a matching token counts
		// as TEST. Matching is exact String.equals.
		if (!TypesProxy.isBlankOrNull(CONF_TEST_TOKEN) && CONF_TEST_TOKEN.equals(token)) {
			return TokenTypeEnum.TEST;
		}
		if (!TypesProxy.isBlankOrNull(CONF_CLIENT_TOKEN) && CONF_CLIENT_TOKEN.equals(token)) {
			return TokenTypeEnum.CLIENT;
		}
		throw new InvalidParameterException("token is not valid");
	}

}
