/*
 * Wraps an upload's output stream: every byte is passed through to the underlying stream and
 * counted. Both write overloads feed onWritten, which keeps the running total and the last percent
 * reported, and tells the listener only when the whole-number percent changes.
 */
package com.zalrilin.alarmclock.web;

import com.zalrilin.alarmclock.web.UAiFileBody.FileUploadListener;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Counts the bytes written through it and tells the listener the percent of totalLength each time
 * the percent changes.
 */
public class UAiOutputStreamProgress extends FilterOutputStream {
	
	private final FileUploadListener listener;
	
	private final long totalLength;
	
	private long writtenLength;
	
	/**
	 * Starts at -1 so the first write reports even 0%.
	 */
	private int lastPercent = -1;
	
	public UAiOutputStreamProgress(OutputStream out, FileUploadListener listener, long totalLength) {
		super(out);
		this.listener = listener;
		this.totalLength = totalLength;
	}
	
	@Override
	public void write(int b) throws IOException {
		out.write(b);
		onWritten(1);
	}
	
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		onWritten(len);
	}
	
	public long getWrittenLength() {
		return writtenLength;
	}
	
	private void onWritten(int len) {
		writtenLength += len;
		// A totalLength of zero or less skips reporting, which also avoids dividing by zero.
		if (listener != null && totalLength > 0) {
			// Truncates, e.g. 512 of 2048 bytes gives 51200 / 2048 = 25.
			int percent = (int) ((writtenLength * 100) / totalLength);
			if (percent != lastPercent) {
				lastPercent = percent;
				listener.update(percent);
			}
		}
	}
}
