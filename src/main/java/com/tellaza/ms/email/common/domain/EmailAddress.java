package com.tellaza.ms.email.common.domain;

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
public class EmailAddress {
    private String address;
    /**
     * Display name; the test expects it ahead of the address in angle brackets.
     */
    private String personal;
}
