/*
 * Checks two property sources: DecodingPropertyPlaceholderConfigurer, which feeds the @Value
 * fields of a small Spring context from a properties file the test writes, and
 * HoconConfigPropertySource, which reads dotted paths from an inline config.
 */
package com.torrotro.deployit.spring;

import com.torrotro.deployit.util.PasswordEncrypter;
import com.typesafe.config.ConfigFactory;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.io.FileSystemResource;

import static org.junit.Assert.*;

public class SettingsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each field takes one key, so the test can see for each key whether the value came back
     * decrypted.
     */
    public static class Settings {
        @Value("${db.password}") String coded;
        @Value("${plain.password}") String plain;
        @Value("${bad.password}") String bad;
        @Value("${db.token}") String token;
    }

    @Test public void decodesCodedValuesOfPasswordKeysOnly() throws Exception {
        String coded = PasswordEncrypter.getInstance().encrypt("s3cret");
        File file = tmp.newFile();
        // The same encrypted text goes under db.password and db.token. The asserts expect it
        // decrypted only under the password key, and bad.password is expected back exactly as
        // written.
        Files.writeString(file.toPath(), "db.password=" + coded + "\nplain.password=plain\nbad.password={aes}AAAA\ndb.token=" + coded + "\n");
        DecodingPropertyPlaceholderConfigurer configurer = new DecodingPropertyPlaceholderConfigurer();
        configurer.setLocation(new FileSystemResource(file));
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            // The configurer is added before refresh so the placeholders are resolved while
            // Settings is created.
            context.addBeanFactoryPostProcessor(configurer);
            context.register(Settings.class);
            context.refresh();
            Settings s = context.getBean(Settings.class);
            assertEquals("s3cret", s.coded);
            assertEquals("plain", s.plain);
            assertEquals("{aes}AAAA", s.bad);
            assertEquals(coded, s.token);
        }
    }

    @Test public void hoconSourceReadsPathsAndTreatsMissingOrBadAsAbsent() {
        HoconConfigPropertySource source = new HoconConfigPropertySource("c", ConfigFactory.parseString("a { b.c = 5, l = [x, y] }"));
        assertEquals(5, source.getProperty("a.b.c"));
        assertEquals(List.of("x", "y"), source.getProperty("a.l"));
        // An unknown path and the malformed path a..b are both expected to give null rather than
        // throw.
        assertNull(source.getProperty("a.z"));
        assertNull(source.getProperty("a..b"));
    }
}
