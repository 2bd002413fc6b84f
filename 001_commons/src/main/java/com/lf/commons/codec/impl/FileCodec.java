package com.lf.commons.codec.impl;

import java.io.File;

/**
 * The FileCodec class.  It knows how to encode/decode File objects.
 */
public class FileCodec extends SimpleCodec
{
	public FileCodec()
	{
		// No trimming is done: leading and trailing blanks stay part of the path.
		super(File.class, value -> ((File) value).getPath(), File::new);
	}
}
