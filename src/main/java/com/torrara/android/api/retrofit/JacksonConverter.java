/*
 * Adapts a Jackson ObjectMapper to Retrofit's Converter: fromBody parses a response stream into
 * whatever Java type Retrofit requests, and toBody serializes a request object to a JSON byte
 * array tagged with a UTF-8 JSON content type.
 */
package com.torrara.android.api.retrofit;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import org.codehaus.jackson.map.ObjectMapper;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Reads response bodies into the requested type and writes request bodies as JSON, both through
 * the given Jackson mapper.
 */
public class JacksonConverter implements Converter {
	private static final String MIME_TYPE = "application/json; charset=UTF-8";

	private final ObjectMapper mObjectMapper;

	public JacksonConverter(ObjectMapper objectMapper) {
		mObjectMapper = objectMapper;
	}

	@Override
	public Object fromBody(TypedInput body, Type type) throws ConversionException {
		InputStream in = null;
		try {
			in = body.in();
			// The reflective Type becomes a Jackson JavaType, so generic targets such as a list of
			// models keep their element type.
			return mObjectMapper.readValue(in, mObjectMapper.getTypeFactory().constructType(type));
		} catch (IOException e) {
			throw new ConversionException(e);
		} finally {
			// The stream is closed whether parsing succeeded or failed, and an error while closing
			// is swallowed.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	public TypedOutput toBody(Object object) {
		try {
			return new TypedByteArray(MIME_TYPE, mObjectMapper.writeValueAsBytes(object));
		} catch (IOException e) {
			// toBody declares no checked exception, so a serialization failure is rethrown
			// unchecked.
			throw new RuntimeException(e);
		}
	}

}
