/*
 * Exposes four email-sending HTTP endpoints under /send that check the request, then delegate to
 * IEmailSenderService. The GET test endpoint calls the service directly; the three POST handlers
 * first require a non-blank token, classify it with SecurityTokenValidator, validate the payload
 * with EmailRequestValidator, and prefix the subject with "[TEST:TOKEN] " for TEST tokens before
 * calling the service and answering 200. Every handler maps InvalidParameterException to a 400
 * body built from ExceptionResponse, rethrows ApplicationException unchanged and wraps any other
 * exception in an ApplicationException tagged with the CONTROLLER layer.
 */
package com.tellaza.ms.email.controller;

import com.tellaza.infra.utils.exception.ApplicationException;
import com.tellaza.infra.utils.exception.LayerException;
import com.tellaza.infra.utils.helper.TimeHelper;
import com.tellaza.infra.utils.proxy.TypesProxy;
import com.tellaza.ms.email.common.domain.AdditionalOptions;
import com.tellaza.ms.email.common.domain.BodyParameter;
import com.tellaza.ms.email.common.domain.ContactInfo;
import com.tellaza.ms.email.common.domain.EmailSupportRequest;
import com.tellaza.ms.email.common.domain.EmailTemplateRequest;
import com.tellaza.ms.email.common.domain.EmailTemplateResponse;
import com.tellaza.ms.email.common.domain.ExceptionResponse;
import com.tellaza.ms.email.common.domain.MetaData;
import com.tellaza.ms.email.common.domain.StatusResponse;
import com.tellaza.ms.email.service.IEmailSenderService;
import com.tellaza.ms.email.utils.EmailRequestValidator;
import com.tellaza.ms.email.utils.SecurityTokenValidator;
import com.tellaza.ms.email.utils.SecurityTokenValidator.TokenTypeEnum;

import java.security.InvalidParameterException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.multipart.MultipartFile;

@RequestMapping("/send")
@RestController
public class EmailSenderController {

	private final Logger LOGGER = LoggerFactory.getLogger(EmailSenderController.class);

	/**
	 * Service doing the sending; the POST handlers reach it only after their token and payload
	 * checks pass.
	 */
	@Autowired
	private IEmailSenderService emailSenderService;

	/**
	 * GET endpoint with no input: asks the service for a test mail and answers 200 with a SUCCESS
	 * status.
	 */
	@GetMapping(value = "/email/test")
	public ResponseEntity<?> sendTestEmail(final WebRequest request, final Locale locale) throws ApplicationException {
		LOGGER.info("[sendTestEmail] has started. ");

		// Placeholder status: every path below either replaces it or throws, so 204 is not what
		// callers receive.
		ResponseEntity<?> response = new ResponseEntity<>(HttpStatus.NO_CONTENT);

		try {
			this.emailSenderService.sendTestEmail();
			response = new ResponseEntity<>(new StatusResponse(HttpStatus.OK.value(), "SUCCESS"),
					HttpStatus.OK);

		} catch (InvalidParameterException ipe) {
			// A rejected input from the service becomes a 400 response carrying its message,
			// instead of an error.
			LOGGER.error("[sendTestEmail] {} sending Test email to technical support team. ERROR: {}",
					ipe.getClass().getCanonicalName(), ipe.getMessage(), ipe);

			// One timestamp feeds both the formatted text and the epoch milliseconds, so the two
			// fields in the body agree; Timestamp.valueOf reads it in the JVM default time zone.
			final LocalDateTime now = LocalDateTime.now();
			// request.getDescription(false) adds the request description without client details
			// such as the session or remote user.
			final ExceptionResponse exceptionResponse = new ExceptionResponse("ERROR",
					TimeHelper
							.formatLocalDateTimeToString(now, TimeHelper.DateTimeHelperFormat.YYYYDDMM_HHMMSS, locale)
							.get(),
					Timestamp.valueOf(now).getTime(), HttpStatus.BAD_REQUEST.value(),
					HttpStatus.BAD_REQUEST.getReasonPhrase(), ipe.getMessage(), request.getDescription(false));

			response = new ResponseEntity<>(exceptionResponse, HttpStatus.BAD_REQUEST);

		} catch (ApplicationException aex) {
			LOGGER.error("[sendEmailSupport] {} sending Test email to technical support team. ERROR: {}",
					aex.getClass().getCanonicalName(), aex.getMessage(), aex);

			// Rethrown untouched so the layer and message set by whoever raised it reach the
			// caller.
			throw aex;
		} catch (Exception ex) {
			LOGGER.error("[sendEmailSupport] {} sending Test email to technical support team. ERROR: {}",
					ex.getClass().getCanonicalName(), ex.getMessage(), ex);

			// Any other failure is wrapped with the CONTROLLER layer; the message starts with the
			// exception class name and the original stays as the cause.
			throw new ApplicationException(LayerException.CONTROLLER, this.getClass(),
					ex.getClass().getCanonicalName() + " Sending email Error: " + ex.getMessage(), ex);
		}

		return response;
	}

	/**
	 * POST endpoint for a support mail; the JSON body is required, so a request without a body
	 * never reaches this method.
	 */
	@PostMapping(value = "/email/support")
	public ResponseEntity<?> sendEmailSupport(final WebRequest request, final Locale locale,
			@RequestBody(required = true) final EmailSupportRequest emailSupportRequest) throws ApplicationException {
		LOGGER.info("[sendEmailSupport] has started. " + emailSupportRequest);

		ResponseEntity<?> response = new ResponseEntity<>(HttpStatus.NO_CONTENT);

		try {

			// Token presence is checked first, so a request without one gets a 400 before any
			// other validation runs.
			if (TypesProxy.isBlankOrNull(emailSupportRequest.getToken())) {
				throw new InvalidParameterException("token parameter is required");
			}

			// The token type returned here only decides, further down, whether the subject gets
			// the test prefix.
			final TokenTypeEnum tokenTypeEnum = SecurityTokenValidator.validate(emailSupportRequest.getToken());

			// Later steps use the object the validator returns, so the prefix below is applied to
			// it rather than to the raw request.
			final EmailSupportRequest emailSupport = EmailRequestValidator.validate(emailSupportRequest);

			// adds [TEST:TOKEN] to the subject
			if (tokenTypeEnum == TokenTypeEnum.TEST) {
				// Example: with a TEST token, subject "Disk full" is sent as "[TEST:TOKEN] Disk
				// full".
				emailSupport.setSubject("[TEST:TOKEN] " + emailSupport.getSubject());
			}

			this.emailSenderService.sendTechSupportEmail(emailSupport);

			response = new ResponseEntity<>(new StatusResponse(HttpStatus.OK.value(), "SUCCESS"),
					HttpStatus.OK);

		} catch (InvalidParameterException ipe) {
			LOGGER.error("[sendEmailSupport] {} sending email to technical support team. Input data: {}. ERROR: {}",
					ipe.getClass().getCanonicalName(), emailSupportRequest, ipe.getMessage(), ipe);

			// Builds the same ExceptionResponse shape as sendTestEmail, with the validation
			// message as the detail.
			final LocalDateTime now = LocalDateTime.now();
			final ExceptionResponse exceptionResponse = new ExceptionResponse("ERROR",
					TimeHelper
							.formatLocalDateTimeToString(now, TimeHelper.DateTimeHelperFormat.YYYYDDMM_HHMMSS, locale)
							.get(),
					Timestamp.valueOf(now).getTime(), HttpStatus.BAD_REQUEST.value(),
					HttpStatus.BAD_REQUEST.getReasonPhrase(), ipe.getMessage(), request.getDescription(false));

			response = new ResponseEntity<>(exceptionResponse, HttpStatus.BAD_REQUEST);

		} catch (ApplicationException aex) {
			LOGGER.error("[sendEmailSupport] {} sending email to technical support team. Input data: {}. ERROR: {}",
					aex.getClass().getCanonicalName(), emailSupportRequest, aex.getMessage(), aex);

			throw aex;
		} catch (Exception ex) {
			LOGGER.error("[sendEmailSupport] {} sending email to technical support team. Input data: {}. ERROR: {}",
					ex.getClass().getCanonicalName(), emailSupportRequest, ex.getMessage(), ex);

			// The wrapped message embeds the whole request through its toString.
			throw new ApplicationException(LayerException.CONTROLLER, this.getClass(),
					ex.getClass().getCanonicalName() + " Sending email by : " + emailSupportRequest + ". Error: "
							+ ex.getMessage(),
					ex);
		}

		return response;
	}

	/**
	 * POST endpoint sending a caller-supplied template; the validated parts of the body are
	 * reassembled into a fresh EmailTemplateRequest for the service.
	 */
	@PostMapping(value = "/email")
	public ResponseEntity<?> sendEmailByTemplate(final WebRequest request, final Locale locale,
			@RequestBody(required = true) EmailTemplateRequest emailTemplateRequest) throws ApplicationException {
		LOGGER.info("[sendEmailByTemplate] has started. " + emailTemplateRequest);

		ResponseEntity<?> response = new ResponseEntity<>(HttpStatus.NO_CONTENT);

		try {

			if (TypesProxy.isBlankOrNull(emailTemplateRequest.getToken())) {
				throw new InvalidParameterException("token parameter is required");
			}

			final TokenTypeEnum tokenTypeEnum = SecurityTokenValidator.validate(emailTemplateRequest.getToken());

			// Metadata comes back as a value, while contact info and additional options come back
			// as Optionals unwrapped to null when absent, so the service sees null rather than an
			// empty Optional.
			MetaData metadata = EmailRequestValidator.validate(emailTemplateRequest.getMetaData());

			final ContactInfo contactInfo = EmailRequestValidator.validate(emailTemplateRequest.getContactInfo())
					.orElse(null);

			final AdditionalOptions additionalOptions = EmailRequestValidator
					.validate(emailTemplateRequest.getAdditionalOptions()).orElse(null);

			// Stays null when the request has no parameters; otherwise parameters with a blank
			// value are dropped, for example [a="x", b=""] becomes [a="x"], and a list of only
			// blank values ends up empty rather than null.
			List<BodyParameter> parameters = null;

			if (!TypesProxy.isEmptyOrNull(emailTemplateRequest.getParameters())) {
				parameters = emailTemplateRequest.getParameters().stream()
						.filter(item -> !TypesProxy.isBlankOrNull(item.getValue())).collect(Collectors.toList());
			}

			// Stays null when the request subject is blank, so the service then receives no
			// subject.
			String subject = null;

			if (!TypesProxy.isBlankOrNull(emailTemplateRequest.getSubject())) {
				subject = emailTemplateRequest.getSubject();

				if (TypesProxy.isBlankOrNull(subject)) {
					throw new InvalidParameterException("subject is not valid");
				}
			}

			final String templateContent = emailTemplateRequest.getTemplateContent();

			final Map<String, String> imagesMap = emailTemplateRequest.getImagesMap();

			// The template content check runs after the token, metadata, contact info and options
			// checks, so an earlier failure is the one reported.
			if (TypesProxy.isBlankOrNull(templateContent)) {
				throw new InvalidParameterException("templateContent is required");
			}
			// adds [TEST:TOKEN] to the subject
			if (tokenTypeEnum == TokenTypeEnum.TEST) {
				// With a TEST token and no subject, string concatenation turns the null into text,
				// giving "[TEST:TOKEN] null".
				subject = "[TEST:TOKEN] " + subject;
			}

			// The new request carries only the values checked above; no token is passed to its
			// constructor.
			final EmailTemplateResponse emailTemplateResponse = this.emailSenderService
					.sendEmail(new EmailTemplateRequest(metadata, contactInfo, subject, templateContent, parameters,
							additionalOptions, imagesMap));

			// The service's response object becomes the 200 body as is.
			response = new ResponseEntity<>(emailTemplateResponse, HttpStatus.OK);

		} catch (InvalidParameterException ex) {
			LOGGER.error("[sendEmailByTemplate] {} sending email by template. Input data: {}. ERROR{}",
					ex.getClass().getCanonicalName(), emailTemplateRequest, ex.getMessage(), ex);

			final LocalDateTime now = LocalDateTime.now();
			final ExceptionResponse exceptionResponse = new ExceptionResponse("ERROR",
					TimeHelper
							.formatLocalDateTimeToString(now, TimeHelper.DateTimeHelperFormat.YYYYDDMM_HHMMSS, locale)
							.get(),
					Timestamp.valueOf(now).getTime(), HttpStatus.BAD_REQUEST.value(),
					HttpStatus.BAD_REQUEST.getReasonPhrase(), ex.getMessage(), request.getDescription(false));

			response = new ResponseEntity<>(exceptionResponse, HttpStatus.BAD_REQUEST);
		} catch (ApplicationException aex) {
			LOGGER.error("[sendEmailByTemplate] {} sending email by template. Input data: {}. ERROR{}",
					aex.getClass().getCanonicalName(), emailTemplateRequest, aex.getMessage(), aex);

			throw aex;
		} catch (Exception ex) {
			LOGGER.error("[sendEmailByTemplate] {} sending email by template. Input data: {}. ERROR{}",
					ex.getClass().getCanonicalName(), emailTemplateRequest, ex.getMessage(), ex);

			throw new ApplicationException(LayerException.CONTROLLER, this.getClass(),
					ex.getClass().getCanonicalName() + " Sending email by template. Input data: " + emailTemplateRequest
							+ ". Error: " + ex.getMessage(),
					ex);
		}

		return response;
	}

	/**
	 * Multipart variant of sendEmailByTemplate: the "emailTemplateRequest" part carries the same
	 * JSON, the optional "files" part any uploaded files, and the answer is JSON.
	 */
	@PostMapping(value = "/email/file", produces = MediaType.APPLICATION_JSON_VALUE, consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
	public ResponseEntity<?> sendEmailFileByTemplate(final WebRequest request, final Locale locale,
			@RequestPart(value = "files", required = false) final List<MultipartFile> files,
			@RequestPart(value = "emailTemplateRequest", required = true) EmailTemplateRequest emailTemplateRequest)
			throws ApplicationException {
		// Logs at debug level, unlike the info logs of the other handlers, and includes the file
		// list.
		LOGGER.debug("[sendEmailFileByTemplate] has started. files {}, {} ", files, emailTemplateRequest);

		ResponseEntity<?> response = new ResponseEntity<>(HttpStatus.NO_CONTENT);

		try {

			// Validation below repeats sendEmailByTemplate step for step, so the two handlers stay
			// consistent only if changed together.
			if (TypesProxy.isBlankOrNull(emailTemplateRequest.getToken())) {
				throw new InvalidParameterException("token parameter is required");
			}

			final TokenTypeEnum tokenTypeEnum = SecurityTokenValidator.validate(emailTemplateRequest.getToken());

			final MetaData metadata = EmailRequestValidator.validate(emailTemplateRequest.getMetaData());

			final ContactInfo contactInfo = EmailRequestValidator.validate(emailTemplateRequest.getContactInfo())
					.orElse(null);

			final AdditionalOptions additionalOptions = EmailRequestValidator
					.validate(emailTemplateRequest.getAdditionalOptions()).orElse(null);

			List<BodyParameter> params = null;

			if (!TypesProxy.isEmptyOrNull(emailTemplateRequest.getParameters())) {
				params = emailTemplateRequest.getParameters().stream()
						.filter(item -> !TypesProxy.isBlankOrNull(item.getValue())).collect(Collectors.toList());
			}

			String subject = null;

			if (!TypesProxy.isBlankOrNull(emailTemplateRequest.getSubject())) {
				subject = emailTemplateRequest.getSubject();

				if (TypesProxy.isBlankOrNull(subject)) {
					throw new InvalidParameterException("subject is not valid");
				}
			}

			final String templateContent = emailTemplateRequest.getTemplateContent();

			final Map<String, String> imagesMap = emailTemplateRequest.getImagesMap();

			if (TypesProxy.isBlankOrNull(templateContent)) {
				throw new InvalidParameterException("templateContent is required");
			}
			// adds [TEST:TOKEN] to the subject
			if (tokenTypeEnum == TokenTypeEnum.TEST) {
				subject = "[TEST:TOKEN] " + subject;
			}

			// files goes to the service as received and is null when the request has no files
			// part.
			final EmailTemplateResponse emailTemplateResponse = this.emailSenderService
					.sendEmailFile(new EmailTemplateRequest(metadata, contactInfo, subject, templateContent,
							params, additionalOptions, imagesMap), files);

			response = new ResponseEntity<>(emailTemplateResponse, HttpStatus.OK);

		} catch (InvalidParameterException ex) {
			// Same 400 mapping as sendEmailByTemplate, with the file list added to the log.
			LOGGER.error(
					"[sendEmailFileByTemplate] {} sending email by template. Input data: {} and files: {}. ERROR{}",
					ex.getClass().getCanonicalName(), emailTemplateRequest, files, ex.getMessage(), ex);

			final LocalDateTime now = LocalDateTime.now();
			final ExceptionResponse exceptionResponse = new ExceptionResponse("ERROR",
					TimeHelper
							.formatLocalDateTimeToString(now, TimeHelper.DateTimeHelperFormat.YYYYDDMM_HHMMSS, locale)
							.get(),
					Timestamp.valueOf(now).getTime(), HttpStatus.BAD_REQUEST.value(),
					HttpStatus.BAD_REQUEST.getReasonPhrase(), ex.getMessage(), request.getDescription(false));

			response = new ResponseEntity<>(exceptionResponse, HttpStatus.BAD_REQUEST);
		} catch (ApplicationException aex) {
			LOGGER.error(
					"[sendEmailFileByTemplate] {} sending email by template. Input data: {} and files: {}. ERROR{}",
					aex.getClass().getCanonicalName(), emailTemplateRequest, files, aex.getMessage(), aex);

			throw aex;
		} catch (Exception ex) {
			LOGGER.error(
					"[sendEmailFileByTemplate] {} sending email by template. Input data: {} and files: {}. ERROR{}",
					ex.getClass().getCanonicalName(), emailTemplateRequest, files, ex.getMessage(), ex);

			// The wrapped message also names the files, through the list's toString.
			throw new ApplicationException(LayerException.CONTROLLER, this.getClass(),
					ex.getClass().getCanonicalName() + " Sending email by template. Input data: " + emailTemplateRequest
							+ " and files: " + files + ". Error: " + ex.getMessage(),
					ex);
		}

		return response;
	}

}
