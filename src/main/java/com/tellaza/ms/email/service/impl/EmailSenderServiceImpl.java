/*
 * Sends notification emails through the injected mail service, in two styles. The test and
 * tech-support paths render a FreeMarker template, named by the file helper, into HTML here and
 * pass the result with a fixed or metadata-based parameter map. The two template-request paths
 * instead pass the caller's raw template text, a parameter map merged from metadata and request
 * parameters, optional inline images, reply-to addresses and, for sendEmailFile, the uploaded
 * files as attachments. Every exception inside a method is logged and rethrown as an
 * ApplicationException for the service layer, and the request paths return a timestamped success
 * response only after the send call returns.
 */
package com.tellaza.ms.email.service.impl;

import com.tellaza.infra.utils.exception.ApplicationException;
import com.tellaza.infra.utils.exception.LayerException;
import com.tellaza.infra.utils.helper.TimeHelper;
import com.tellaza.infra.utils.proxy.TypesProxy;
import com.tellaza.ms.email.common.domain.EmailAddress;
import com.tellaza.ms.email.common.domain.EmailSupportRequest;
import com.tellaza.ms.email.common.domain.EmailTemplateRequest;
import com.tellaza.ms.email.common.domain.EmailTemplateResponse;
import com.tellaza.ms.email.common.utils.ApplicationResourcesEmailConfigProperties;
import com.tellaza.ms.email.common.utils.ApplicationResourcesEmailFileHelper;
import com.tellaza.ms.email.common.utils.ApplicationUtils;
import com.tellaza.ms.email.service.IEmailSenderService;
import com.tellaza.ms.infra.sf.mail.service.IMailService;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.mail.internet.InternetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.ui.freemarker.FreeMarkerTemplateUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * Service implementation used to send email messages.
 *
 */
@Service
public class EmailSenderServiceImpl implements IEmailSenderService {

    /**
     * Logger of EmailSenderServiceImpl.
     */
    private final Logger LOGGER = LoggerFactory.getLogger(EmailSenderServiceImpl.class);

    /**
     * Mail service used to send messages.
     */
    @Autowired
    private IMailService mailService;

    /**
     * Freemarker Configuration to Generate template emails body.
     */
    @Autowired
    private Configuration configuration;

    /**
     * Common email module configuration resources.
     */
    @Autowired
    private ApplicationResourcesEmailConfigProperties applicationResourcesEmailConfigProperties;

    /**
     * This Method is used to send a Test email message
     *
     * @throws ApplicationException {@link ApplicationException}
     */
    @Override
    public void sendTestEmail() throws ApplicationException {
        /* Log the method call. */
        LOGGER.info("[sendTestEmail] Sending Test email notification");
        // Everything below runs inside this try, so a missing property, a bad address or a
        // template error all end in the same wrapped ApplicationException.
        try {

            //Get Email Contact Information.
            String fromAddress = applicationResourcesEmailConfigProperties.getTest().getMail().getFrom();
            // A blank or null personal name later selects the single-argument InternetAddress
            // constructor, so the sender shows as the bare address.
            String fromAddressPersonalName = applicationResourcesEmailConfigProperties.getTest().getMail().getName();

            String[] toAddress = applicationResourcesEmailConfigProperties.getTest().getMail().getTo().split(",");
            // Copy recipients come from a comma-separated property in the same way; an empty
            // string gives an array with one empty element rather than an empty array.
            String[] ccAddress = applicationResourcesEmailConfigProperties.getTest().getMail().getCc().split(",");
            // The String[] recipient arrays make this call resolve to the sendEmail overload that
            // takes an array of To addresses.
            String[] bccAddress = null;


            //Get Template Parameter Information.
            Map<String, Object> parameters = new HashMap<>();
            // Fixed values stand in for the request metadata that sendTechSupportEmail reads, so
            // the same template renders; the banner becomes "INFRA-EMAIL NOTIFICATION".
            parameters.put("applicationMessage", "infra-email".toUpperCase() + " NOTIFICATION");
            parameters.put("applicationName", "infra-email");
            parameters.put("environmentName", "test");
            // Host IP and host name are looked up on the running machine rather than taken from a
            // request, and get() unwraps the helper's result.
            parameters.put("hostIp", ApplicationResourcesEmailFileHelper.getHostIp().get());
            parameters.put("hostName", ApplicationResourcesEmailFileHelper.getHostName().get());
            // The body slot receives ready-made HTML from getHtmlBody, which the template inserts
            // into its layout.
            parameters.put("templateBodyContent", getHtmlBody("Test Email Body Content"));

            //Get Email Template Body.
            Template template = configuration.getTemplate(ApplicationResourcesEmailFileHelper.getTechSupportEmailTemplate());
            // The template is rendered to a finished HTML string here, yet the parameter map is
            // still passed to the mail service alongside it.
            String templateContent = FreeMarkerTemplateUtils.processTemplateIntoString(template, parameters);

            //Images.
            Map<String, String> imagesMap = null;

            //Attach.
            Map<String, byte[]> attachments = null;

            // ReplyTo addresses
            InternetAddress[] replyToArray = null;

            //Send Mail.
            mailService.sendEmail("Test Email to Technical Support Team",
                    TypesProxy.isBlankOrNull(fromAddressPersonalName)
                            ? new InternetAddress(fromAddress)
                            : new InternetAddress(fromAddress, fromAddressPersonalName),
                    toAddress,
                    ccAddress,
                    bccAddress,
                    templateContent,
                    parameters,
                    imagesMap,
                    attachments,
                    replyToArray,
                    "test");

        } catch (Exception ex) {
            // The exception is passed last with no matching placeholder, so SLF4J logs it with its
            // stack trace.
            LOGGER.error("[sendTestEmail] sending common email by {}. ERROR: {}", ex.getClass().getCanonicalName(), ex.getMessage(), ex);
            // The original exception is kept as the cause, and its class name and message are
            // copied into the new message.
            throw new ApplicationException(LayerException.SERVICE, this.getClass(),
                    ex.getClass().getCanonicalName() + " sending Test email ERROR: " + ex.getMessage(), ex);
        }
    }

    /**
     * This Method is used to create a template email body.
     *
     * @param bodyMessage
     */
    private String getHtmlBody(String bodyMessage) {
        // Builds the small HTML fragment used only by sendTestEmail.
        StringBuilder emailMessage = new StringBuilder();

        // The empty paragraph holding a non-breaking space adds vertical space above the message.
        emailMessage.append("<p style=\"font-size:14px;font-family:Arial, sans-serif;Margin-bottom:10px;\" >&nbsp;</p>");

        emailMessage.append("<p style=\"font-size:14px;font-family:Arial, sans-serif;Margin-bottom:10px;\" >");
        // The message is inserted in bold without HTML escaping, so any markup it contains is
        // rendered as HTML.
        emailMessage.append("<span><b>").append(bodyMessage).append("</b></span><br>");
        emailMessage.append("</p>");

        // For "Test Email Body Content" the result is a spacer paragraph followed by a paragraph
        // holding that text in bold.
        return emailMessage.toString();
    }

    /**
     * This Method is used to send an email message
     *
     * @param emailRequest {@link EmailSupportRequest}
     * @throws ApplicationException {@link ApplicationException}
     */
    @Override
    public void sendTechSupportEmail(EmailSupportRequest emailRequest)
            throws ApplicationException {
        /* Log the method call. */
        LOGGER.info("[sendTechSupportEmail] Sending email notification with input parameters: {}", emailRequest);
        // A null request, null metadata or a null sender address fails inside this try and is
        // wrapped like any send failure.
        try {

            //Get Email Contact Information.
            String fromAddress = emailRequest.getFromAddress();
            String fromAddressPersonalName = emailRequest.getFromName();

            // There is a single To address here. A blank value is sent as null, and since the
            // ternary's type is InternetAddress the single-address overload is used either way.
            String toAddress = emailRequest.getToAddress();

            String[] ccAddress = TypesProxy.isEmptyOrNull(emailRequest.getCcAddress())
                    ? null
                    : emailRequest.getCcAddress()
                    .stream()
                    .toArray(String[]::new);

            // Blind copies follow the same rule as the copy list: null when absent or empty.
            String[] bccAddress = TypesProxy.isEmptyOrNull(emailRequest.getBccAddress())
                    ? null
                    : emailRequest.getBccAddress()
                    .stream()
                    .toArray(String[]::new);


            //Get Template Parameter Information.
            Map<String, Object> parameters = new HashMap<>();
            // Uppercasing requires a non-null application name; for "billing" the banner reads
            // "BILLING NOTIFICATION".
            parameters.put("applicationMessage",
                    emailRequest.getMetaData().getApplicationName().toUpperCase() + " NOTIFICATION");
            parameters.put("applicationName", emailRequest.getMetaData().getApplicationName());
            parameters.put("environmentName", emailRequest.getMetaData().getEnvironmentName());
            parameters.put("hostIp", emailRequest.getMetaData().getHostIp());
            parameters.put("hostName", emailRequest.getMetaData().getHostName());
            // The caller's body is placed into the tech-support template as it stands, with no
            // wrapping such as getHtmlBody adds.
            parameters.put("templateBodyContent", emailRequest.getBody());

            //Get Email Template Body.
            Template template = configuration.getTemplate(ApplicationResourcesEmailFileHelper.getTechSupportEmailTemplate());
            // Rendering happens before any address is built, so a template error is thrown before
            // the mail service is reached.
            String templateContent = FreeMarkerTemplateUtils.processTemplateIntoString(template, parameters);

            //Images.
            Map<String, String> imagesMap = null;

            //Attach.
            Map<String, byte[]> attachments = null;

            // ReplyTo addresses
            InternetAddress[] replyToArray = null;

            //Send Mail.
            mailService
                    .sendEmail(emailRequest.getSubject(),
                            TypesProxy.isBlankOrNull(fromAddressPersonalName)
                                    ? new InternetAddress(fromAddress)
                                    : new InternetAddress(fromAddress, fromAddressPersonalName),
                            (TypesProxy.isBlankOrNull(toAddress))
                                    ? null
                                    : new InternetAddress(toAddress),
                            ccAddress,
                            bccAddress,
                            templateContent,
                            parameters,
                            imagesMap,
                            attachments,
                            replyToArray,
                            emailRequest.getMetaData().getEnvironmentName());

        } catch (Exception ex) {
            // The format has three placeholders for four arguments, so SLF4J treats the trailing
            // exception as the throwable and logs its stack trace.
            LOGGER.error("[sendTechSupportEmail] {} sending Tech Support email by {}. ERROR: {}",
                    ex.getClass().getCanonicalName(), emailRequest, ex.getMessage(), ex);
            // The request's toString() goes into the exception message, so whatever it prints is
            // carried to the caller.
            throw new ApplicationException(LayerException.SERVICE, this.getClass(),
                    ex.getClass().getCanonicalName() + " sending common email by " + emailRequest + ". ERROR: " +
                            ex.getMessage(), ex);
        }
    }

    /**
     * This Method is used to send an email message
     *
     * @param emailTemplateRequest {@link EmailTemplateRequest}
     * @return {@link EmailTemplateResponse}
     * @throws ApplicationException {@link ApplicationException}
     */
    @Override
    public EmailTemplateResponse sendEmail(EmailTemplateRequest emailTemplateRequest)
            throws ApplicationException {
        /* Log the method call. */
        LOGGER.info("[sendEmail] Sending email notification with input parameters {}", emailTemplateRequest);
        // The null initial value is never returned: the try either assigns a response or throws.
        EmailTemplateResponse response = null;
        try {

            //Get Template Parameter Information.
            Map<String, Object> parameters = new HashMap<>();
            // Metadata values go in first, so request parameters added below can overwrite them.
            parameters.put("applicationName", emailTemplateRequest.getMetaData().getApplicationName());
            parameters.put("environmentName", emailTemplateRequest.getMetaData().getEnvironmentName());
            parameters.put("hostIp", emailTemplateRequest.getMetaData().getHostIp());
            parameters.put("hostName", emailTemplateRequest.getMetaData().getHostName());

            // Verify if there are parameters
            if (!TypesProxy.isEmptyOrNull(emailTemplateRequest.getParameters())) {
                // Parameters are added in list order; a parameter named "hostName" replaces the
                // metadata value, and of two entries with the same name the later one wins.
                emailTemplateRequest.getParameters()
                        .forEach(item -> {
                            parameters.put(item.getName(), item.getValue());
                        });
            }

            //Get FreeMarker Text Template.
            String templateContent = emailTemplateRequest.getTemplateContent();

            //Get Email subject.
            String subject = emailTemplateRequest.getSubject();

            //Get Email Contact Information.
            String fromAddress = emailTemplateRequest.getContactInfo().getFromAddress();
            String fromName = emailTemplateRequest.getContactInfo().getFromName();
            String toAddress = emailTemplateRequest.getContactInfo().getToAddress();
            // Both a single To address and a To list are read, and the branch below sends to
            // exactly one of them.
            String[] toAddressList = emailTemplateRequest.getContactInfo().getToAddressList();
            String[] ccAddress = emailTemplateRequest.getContactInfo().getCcAddress();
            String[] bccAddress = emailTemplateRequest.getContactInfo().getBccAddress();

            // ReplyTo addresses
            InternetAddress[] replyToArray = null;
            // Reply-to addresses are built only when additional options exist and contain a
            // non-empty array; otherwise the mail service receives null.
            if (emailTemplateRequest.getAdditionalOptions() != null
                    && !TypesProxy.isEmptyOrNull(emailTemplateRequest.getAdditionalOptions().getReplyToAddress())) {
                EmailAddress[] emailAddressArray = emailTemplateRequest.getAdditionalOptions().getReplyToAddress();
                // The output array has the same length and order as the request's reply-to
                // entries.
                replyToArray = new InternetAddress[emailAddressArray.length];
                EmailAddress emailAddress = null;
                for (int index = 0; index < emailAddressArray.length; index++) {
                    emailAddress = emailAddressArray[index];
                    replyToArray[index] = !TypesProxy.isBlankOrNull(emailAddress.getPersonal())
                            ? new InternetAddress(emailAddress.getAddress(), emailAddress.getPersonal())
                            : new InternetAddress(emailAddress.getAddress());
                }
            }

            //Images.
            Map<String, String> imagesMap = emailTemplateRequest.getImagesMap();

            //Attach.
            Map<String, byte[]> attachments = null;

            //Send Email Message.
            if (!TypesProxy.isBlankOrNull(toAddress)) {
                // A non-blank single To address takes priority, and the To list is then ignored.
                // The inner blank check always passes here, so the InternetAddress overload always
                // receives an address.
                mailService
                        .sendEmail(subject,
                                TypesProxy.isBlankOrNull(fromName)
                                        ? new InternetAddress(fromAddress)
                                        : new InternetAddress(fromAddress, fromName),
                                (TypesProxy.isBlankOrNull(toAddress) ? null : new InternetAddress(toAddress)),
                                ccAddress,
                                bccAddress,
                                templateContent,
                                parameters,
                                imagesMap,
                                attachments,
                                replyToArray,
                                emailTemplateRequest.getMetaData().getEnvironmentName());
            } else {
                // With no single To address the To list is used, through the overload that takes a
                // String[] of recipients. The template text is handed over unrendered, together
                // with the merged parameters.
                mailService
                        .sendEmail(subject,
                                TypesProxy.isBlankOrNull(fromName)
                                        ? new InternetAddress(fromAddress)
                                        : new InternetAddress(fromAddress, fromName),
                                toAddressList,
                                ccAddress,
                                bccAddress,
                                templateContent,
                                parameters,
                                imagesMap,
                                attachments,
                                replyToArray,
                                emailTemplateRequest.getMetaData().getEnvironmentName());

            }

            // The response is built only after sendEmail returns without throwing. Its time is the
            // system date-time formatted with the helper's pattern in the US locale.
            response = new EmailTemplateResponse("SUCCESS", "S",
                    TimeHelper.formatLocalDateTimeToString(
                            ApplicationUtils.getSystemDateTime(),
                            TimeHelper.DateTimeHelperFormat.YYYYDDMM_HHMMSS, Locale.US).get());

        } catch (Exception ex) {
            // As in the other catch blocks, the trailing exception is logged as the throwable.
            LOGGER.error("[sendEmail] {} sending email notification with input parameters {}. ERROR: {}",
                    ex.getClass().getCanonicalName(), emailTemplateRequest, ex.getMessage(), ex);
            // Every failure, including a missing contact block or metadata, reaches the caller as
            // this exception rather than as a response with an error status.
            throw new ApplicationException(LayerException.SERVICE, this.getClass(),
                    ex.getClass().getCanonicalName() + " sending email notification with input parameters: " +
                            emailTemplateRequest + ". ERROR: " + ex.getMessage(), ex);
        }
        return response;
    }

    /**
     * This Method is used to send an email message
     *
     * @param emailTemplateRequest {@link EmailTemplateRequest}
     * @param files                {@link List<MultipartFile>}
     * @return {@link EmailTemplateResponse}
     * @throws ApplicationException {@link ApplicationException}
     */
    @Override
    public EmailTemplateResponse sendEmailFile(EmailTemplateRequest emailTemplateRequest, List<MultipartFile> files)
            throws ApplicationException {
        /* Log the method call. */
        LOGGER.info("[sendEmailFile] Sending email notification with input parameters {} and files {}", emailTemplateRequest,
                files);
        // This method follows the same steps as sendEmail, with uploaded files added as
        // attachments.
        EmailTemplateResponse response = null;
        try {

            //Get Template Parameter Information.
            Map<String, Object> parameters = new HashMap<>();
            // Metadata values come first, so equally named request parameters overwrite them.
            parameters.put("applicationName", emailTemplateRequest.getMetaData().getApplicationName());
            parameters.put("environmentName", emailTemplateRequest.getMetaData().getEnvironmentName());
            parameters.put("hostIp", emailTemplateRequest.getMetaData().getHostIp());
            parameters.put("hostName", emailTemplateRequest.getMetaData().getHostName());

            // Verify if there are parameters
            if (!TypesProxy.isEmptyOrNull(emailTemplateRequest.getParameters())) {
                // Later parameters with the same name overwrite earlier ones, as in sendEmail.
                emailTemplateRequest.getParameters()
                        .forEach(item -> {
                            parameters.put(item.getName(), item.getValue());
                        });
            }

            //Get FreeMarker Text Template.
            String templateContent = emailTemplateRequest.getTemplateContent();

            //Get Email subject.
            String subject = emailTemplateRequest.getSubject();

            //Get Email Contact Information.
            String fromAddress = emailTemplateRequest.getContactInfo().getFromAddress();
            String fromName = emailTemplateRequest.getContactInfo().getFromName();
            String toAddress = emailTemplateRequest.getContactInfo().getToAddress();
            // The To list is used only when the single To address below is blank.
            String[] toAddressList = emailTemplateRequest.getContactInfo().getToAddressList();
            String[] ccAddress = emailTemplateRequest.getContactInfo().getCcAddress();
            String[] bccAddress = emailTemplateRequest.getContactInfo().getBccAddress();

            //Images.
            Map<String, String> imagesMap = emailTemplateRequest.getImagesMap();

            //Attach.
            Map<String, byte[]> attachments = null;
            // With no files, attachments stays null instead of becoming an empty map.
            if (!TypesProxy.isEmptyOrNull(files)) {
                // A HashMap keyed by file name keeps no upload order, and two files with the same
                // name keep only the last one's bytes.
                attachments = new HashMap<>();
                for (MultipartFile file : files) {
                    // The original file name is preferred and the form field name is the fallback,
                    // so an upload "report.pdf" in field "files" is keyed "report.pdf". getBytes()
                    // reads the whole file into memory, and an I/O error is wrapped by the catch
                    // below.
                    attachments.put(TypesProxy.isBlankOrNull(file.getOriginalFilename()) ? file.getName() : file.getOriginalFilename(),
                            file.getBytes());
                }
            }

            // ReplyTo addresses
            InternetAddress[] replyToArray = null;
            // Reply-to handling repeats sendEmail: the array stays null unless additional options
            // carry at least one address.
            if (emailTemplateRequest.getAdditionalOptions() != null
                    && !TypesProxy.isEmptyOrNull(emailTemplateRequest.getAdditionalOptions().getReplyToAddress())) {
                EmailAddress[] emailAddressArray = emailTemplateRequest.getAdditionalOptions().getReplyToAddress();
                replyToArray = new InternetAddress[emailAddressArray.length];
                EmailAddress emailAddress = null;
                for (int index = 0; index < emailAddressArray.length; index++) {
                    emailAddress = emailAddressArray[index];
                    // A non-blank personal name uses the two-argument constructor; otherwise the
                    // address alone is parsed.
                    replyToArray[index] = !TypesProxy.isBlankOrNull(emailAddress.getPersonal())
                            ? new InternetAddress(emailAddress.getAddress(), emailAddress.getPersonal())
                            : new InternetAddress(emailAddress.getAddress());
                }
            }

            //Logging Template Content.
            LOGGER.debug("[sendEmailFile] TemplateContent: {}", templateContent);

            //Send Email Message.
            if (!TypesProxy.isBlankOrNull(toAddress)) {
                // A non-blank single To address wins over the To list, and the attachments map is
                // passed alongside.
                mailService
                        .sendEmail(subject,
                                TypesProxy.isBlankOrNull(fromName)
                                        ? new InternetAddress(fromAddress)
                                        : new InternetAddress(fromAddress, fromName),
                                (TypesProxy.isBlankOrNull(toAddress) ? null : new InternetAddress(toAddress)),
                                ccAddress,
                                bccAddress,
                                templateContent,
                                parameters,
                                imagesMap,
                                attachments,
                                replyToArray,
                                emailTemplateRequest.getMetaData().getEnvironmentName());
            } else {
                // Without a single To address, the String[] overload sends to the To list.
                mailService
                        .sendEmail(subject,
                                TypesProxy.isBlankOrNull(fromName)
                                        ? new InternetAddress(fromAddress)
                                        : new InternetAddress(fromAddress, fromName),
                                toAddressList,
                                ccAddress,
                                bccAddress,
                                templateContent,
                                parameters,
                                imagesMap,
                                attachments,
                                replyToArray,
                                emailTemplateRequest.getMetaData().getEnvironmentName());

            }

            // The success response uses the same status values and timestamp format as sendEmail.
            response = new EmailTemplateResponse("SUCCESS", "S",
                    TimeHelper.formatLocalDateTimeToString(
                            ApplicationUtils.getSystemDateTime(),
                            TimeHelper.DateTimeHelperFormat.YYYYDDMM_HHMMSS, Locale.US).get());

        } catch (Exception ex) {
            // Both the request and the file list are logged on failure, with the exception as the
            // throwable.
            LOGGER.error("[sendEmailFile] {} sending email notification with input parameters {} and files {}. ERROR: {}",
                    ex.getClass().getCanonicalName(), emailTemplateRequest, files, ex.getMessage(), ex);
            // The file list's toString() is added to the message of the thrown exception.
            throw new ApplicationException(LayerException.SERVICE, this.getClass(),
                    ex.getClass().getCanonicalName() + " sending email notification with input parameters: " + emailTemplateRequest
                            + " and files: " + files + ". ERROR: " + ex.getMessage(), ex);
        }
        // Reached only after a send without exceptions, so the response here is never null.
        return response;
    }

}
