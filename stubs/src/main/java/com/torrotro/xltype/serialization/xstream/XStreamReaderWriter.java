// Stand-in for the type system's XStream JAX-RS provider: reads and writes XML with XStream, with the @XStreamAlias
// classes and every @XStreamProvider converter found on the classpath registered.
package com.torrotro.xltype.serialization.xstream;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.converters.Converter;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import nl.javadude.scannit.Scannit;

@Provider
@Produces({MediaType.APPLICATION_XML, MediaType.TEXT_XML})
@Consumes({MediaType.APPLICATION_XML, MediaType.TEXT_XML})
public class XStreamReaderWriter implements MessageBodyReader<Object>, MessageBodyWriter<Object> {

    private final XStream xStream = new XStream();

    public XStreamReaderWriter() throws ReflectiveOperationException {
        xStream.allowTypesByWildcard(new String[]{"com.torrotro.**"});
        xStream.processAnnotations(Scannit.getInstance().getTypesAnnotatedWith(XStreamAlias.class).toArray(new Class<?>[0]));
        for (Class<?> converterClass : Scannit.getInstance().getTypesAnnotatedWith(XStreamProvider.class)) {
            XStreamProvider provider = converterClass.getAnnotation(XStreamProvider.class);
            xStream.registerConverter((Converter) converterClass.getDeclaredConstructor().newInstance());
            for (Class<?> readable : provider.readable()) {
                xStream.alias(provider.tagName(), readable);
            }
        }
    }

    @Override
    public boolean isReadable(Class<?> type, java.lang.reflect.Type genericType, Annotation[] annotations, MediaType mediaType) {
        return true;
    }

    @Override
    public Object readFrom(Class<Object> type, java.lang.reflect.Type genericType, Annotation[] annotations, MediaType mediaType,
                           MultivaluedMap<String, String> httpHeaders, InputStream entityStream) {
        return xStream.fromXML(new InputStreamReader(entityStream, StandardCharsets.UTF_8));
    }

    @Override
    public boolean isWriteable(Class<?> type, java.lang.reflect.Type genericType, Annotation[] annotations, MediaType mediaType) {
        return true;
    }

    @Override
    public void writeTo(Object o, Class<?> type, java.lang.reflect.Type genericType, Annotation[] annotations, MediaType mediaType,
                        MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws java.io.IOException {
        Writer writer = new OutputStreamWriter(entityStream, StandardCharsets.UTF_8);
        xStream.toXML(o, writer);
        writer.flush();
    }
}
