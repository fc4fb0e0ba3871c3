/*
 * A MultipartEntity that wraps the output stream during writeTo, counts every byte it passes on
 * and reports the running count with the total to a ProgressListener.
 */
package com.qualatec.twmeeting.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * Multipart entity that reports the bytes written against the content length.
 */
public class CustomMultipartEntity extends MultipartEntity {

	public interface ProgressListener {
		void transferred(long num, long total);
	}

	private final ProgressListener listener;

	public CustomMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset,
			ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		// The total is read once before writing; each write then reports the sum so far, for
		// example 1024 of 4096 after a first 1 KB chunk.
		final long total = getContentLength();
		super.writeTo(new FilterOutputStream(outstream) {
			private long transferred = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Passing the whole chunk on avoids FilterOutputStream's default of writing an
				// array byte by byte, and gives one report per chunk.
				out.write(b, off, len);
				transferred += len;
				listener.transferred(transferred, total);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				transferred++;
				listener.transferred(transferred, total);
			}
		});
	}
}
