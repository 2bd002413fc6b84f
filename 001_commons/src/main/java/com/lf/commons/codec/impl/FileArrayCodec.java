package com.lf.commons.codec.impl;

import java.io.File;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * The FileArrayCodec class.  It knows how to encode/decode File[] objects.
 */
public class FileArrayCodec extends SimpleCodec
{
	public FileArrayCodec()
	{
		// Paths are joined by the platform's path separator, so a path containing it splits into
		// two. Empty text decodes to no files.
		super(File[].class, value -> Arrays.stream((File[]) value).map(File::getPath).collect(Collectors.joining(File.pathSeparator)), value -> value.isEmpty() ? new File[0] : Arrays.stream(value.split(File.pathSeparator)).map(File::new).toArray(File[]::new));
	}
}
