/*
 * Starts the email service as a Spring Boot application that auto-configures itself, scans for
 * beans and binds ApplicationResourcesEmailConfigProperties from configuration.
 */
package com.tellaza.ms.email;

import com.tellaza.ms.email.common.utils.ApplicationResourcesEmailConfigProperties;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;

@SpringBootApplication
@ComponentScan(basePackages = "com")
@EnableConfigurationProperties(ApplicationResourcesEmailConfigProperties.class)
public class ApplicationEmailConfig {

    public static void main(String[] args) {
        SpringApplication.run(ApplicationEmailConfig.class, args);
    }
}
