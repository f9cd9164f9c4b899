package com.tellaza.ms.email.service;

import com.tellaza.infra.utils.exception.ApplicationException;
import com.tellaza.ms.email.common.domain.EmailSupportRequest;
import com.tellaza.ms.email.common.domain.EmailTemplateRequest;
import com.tellaza.ms.email.common.domain.EmailTemplateResponse;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * Sends notification emails through the mail service; each method wraps any failure in an
 * ApplicationException, so callers only ever see that type.
 */
public interface IEmailSenderService {


    /**
     * Sends a fixed test message to the recipients configured under the test mail properties; it
     * takes no request input.
     */
    void sendTestEmail() throws ApplicationException;
    /**
     * This Method is used to send email.
     *
     * @param emailRequest
     * @throws ApplicationException - {@link ApplicationException}
     */
    void sendTechSupportEmail(EmailSupportRequest emailRequest) throws ApplicationException;

    /**
     * This Method is used to send email.
     *
     * @param emailTemplateRequest
     * @throws ApplicationException - {@link ApplicationException}
     */
    EmailTemplateResponse sendEmail(EmailTemplateRequest emailTemplateRequest) throws ApplicationException;

    /**
     * This Method is used to send email.
     *
     * @param emailTemplateRequest
     * @param files
     * @throws ApplicationException - {@link ApplicationException}
     */
    EmailTemplateResponse sendEmailFile(EmailTemplateRequest emailTemplateRequest,
            List<MultipartFile> files) throws ApplicationException;

}
