/*
 * Holds the sender and recipients of one email, with either a single toAddress or a toAddressList
 * plus cc and bcc arrays; each custom constructor fills only one of the two recipient forms and
 * leaves the other null.
 */
package com.tellaza.ms.email.common.domain;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok adds a six-argument constructor in field order and a no-argument one, beside the two
 * hand-written five-argument constructors.
 */
@AllArgsConstructor
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class ContactInfo {
    public String fromAddress;
    public String fromName;
    public String toAddress;
    public String[] toAddressList;
    public String[] ccAddress;
    public String[] bccAddress;

    /**
     * Leaves toAddressList null; a null literal as the third argument is ambiguous between this
     * constructor and the next, so it needs a cast.
     */
    public ContactInfo(String fromAddress, String fromName, String toAddress, String[] ccAddress, String[] bccAddress) {
        this.fromAddress = fromAddress;
        this.fromName = fromName;
        this.toAddress = toAddress;
        this.ccAddress = ccAddress;
        this.bccAddress = bccAddress;
    }

    /**
     * Leaves toAddress null, so readers must check which recipient field is set.
     */
    public ContactInfo(String fromAddress, String fromName, String[] toAddressList, String[] ccAddress, String[] bccAddress) {
        this.fromAddress = fromAddress;
        this.fromName = fromName;
        this.toAddressList = toAddressList;
        this.ccAddress = ccAddress;
        this.bccAddress = bccAddress;
    }

}
