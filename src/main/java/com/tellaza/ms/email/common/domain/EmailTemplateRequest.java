/*
 * Carries everything needed to render and send one templated email: metadata, contacts, subject,
 * template text, body parameters, extra options and an image map. Neither constructor sets token,
 * so it stays null until setToken is called.
 */
package com.tellaza.ms.email.common.domain;

import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public final class EmailTemplateRequest {
    private MetaData metaData;
    private ContactInfo contactInfo;
    private String subject;
    /**
     * Kept out of the generated toString so logging the request does not print it, though equals
     * and hashCode still compare it.
     */
    @ToString.Exclude
    private String token;
    private String templateContent;
    private List<BodyParameter> parameters;
    private AdditionalOptions additionalOptions;
    private Map<String, String> imagesMap;

    /**
     * Leaves imagesMap and token null.
     */
    public EmailTemplateRequest(MetaData metaData, ContactInfo contactInfo, String subject, String templateContent, List<BodyParameter> parameters, AdditionalOptions additionalOptions) {
        this.metaData = metaData;
        this.contactInfo = contactInfo;
        this.subject = subject;
        this.templateContent = templateContent;
        this.parameters = parameters;
        this.additionalOptions = additionalOptions;
    }

    /**
     * Same as the six-argument form, plus imagesMap; token still stays null.
     */
    public EmailTemplateRequest(MetaData metaData, ContactInfo contactInfo, String subject, String templateContent, List<BodyParameter> parameters, AdditionalOptions additionalOptions, Map<String, String> imagesMap) {
        this.metaData = metaData;
        this.contactInfo = contactInfo;
        this.subject = subject;
        this.templateContent = templateContent;
        this.parameters = parameters;
        this.additionalOptions = additionalOptions;
        this.imagesMap= imagesMap;
    }
}
