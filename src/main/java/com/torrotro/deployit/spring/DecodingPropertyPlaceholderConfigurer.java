package com.torrotro.deployit.spring;

import com.torrotro.deployit.util.PasswordEncrypter;
import com.torrotro.deployit.util.PasswordUtil;

import java.util.Properties;

import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.util.StringUtils;

/**
 * A Decoding PropertyPlaceholder Configuration, replaces the placeholders in the properties files with the coded values.
 * This allows site administrator to store coded values such as Passwords in the properties.
 */
public class DecodingPropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer {

    @Override
    protected String resolvePlaceholder(String placeholder, Properties props, int systemPropertiesMode) {
        // Only placeholders that PasswordUtil marks as custom passwords are decrypted. Empty
        // values, and values that are not encoded and decryptable, fall through to the normal
        // lookup, so plain-text passwords still resolve.
        if (PasswordUtil.isCustomPassword(placeholder)) {
            String value = props.getProperty(placeholder);
            if (!StringUtils.isEmpty(value) && PasswordEncrypter.getInstance().isEncodedAndDecryptable(value)) {
                return PasswordEncrypter.getInstance().decrypt(value);
            }
        }
        return super.resolvePlaceholder(placeholder, props, systemPropertiesMode);
    }
}
