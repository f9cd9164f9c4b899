/*
 * Carries a tech support email: the token, the caller's metadata, optional sender, recipient and
 * subject fields, and the body. EmailRequestValidator fills in whichever of these are blank.
 */
package com.tellaza.ms.email.common.domain;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class EmailSupportRequest {
    /**
     * Excluded from the Lombok toString, so logging the request never prints the token; the test
     * checks the captured log output for this.
     */
    @ToString.Exclude
    private String token;
    private MetaData metaData;
    private String fromAddress;
    private String fromName;
    private String toAddress;
    private List<String> ccAddress;
    private List<String> bccAddress;
    private String subject;
    private String body;
}
