/*
 * Encodes a String array as one comma-separated line of URL-encoded elements.
 */
package com.lf.commons.codec.impl;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * The StringArrayCodec class.  It knows how to encode/decode String[] objects.
 */
public class StringArrayCodec extends SimpleCodec
{
	public StringArrayCodec()
	{
		// URL-encoding turns a comma inside an element into %2C, and the split limit -1 keeps
		// trailing empty elements: {"a,b", ""} encodes to "a%2Cb," and decodes back to two
		// elements. An empty string decodes to an empty array, also when it came from a
		// one-element array holding "".
		super(String[].class,
			value -> Arrays.stream((String[]) value).map(s -> URLEncoder.encode(s, StandardCharsets.UTF_8)).collect(Collectors.joining(",")),
			value -> value.isEmpty() ? new String[0] : Arrays.stream(value.split(",", -1)).map(s -> URLDecoder.decode(s, StandardCharsets.UTF_8)).toArray(String[]::new));
	}
}
