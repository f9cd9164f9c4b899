/*
 * Describes the calling application and its host. EmailRequestValidator requires only
 * applicationName, so the other three fields may arrive null.
 */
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
public class MetaData {
    private String applicationName;
    private String environmentName;
    private String hostIp;
    private String hostName;
}
