/*
 * Holds an error reply: status text and numeric code, the time as both text and a long, the error,
 * the message and the request path. Lombok generates both constructors, accessors, equality and
 * toString.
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
public class ExceptionResponse {
    private String status;
    private String dateTime;
    private long timestamp;
    private int statusCode;
    private String error;
    private String message;
    private String path;
}
