/*
 * Extends FileBody so that upload progress can be reported. writeTo wraps the target stream in
 * UAiOutputStreamProgress with the listener and the content length, then lets FileBody write
 * through that wrapper. getProgress and getWriteLength read the written byte count back from the
 * same wrapper.
 */
package com.zalrilin.alarmclock.web;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.FileBody;

public class UAiFileBody extends FileBody{

	private FileUploadListener mFileUploadListener;
	private UAiOutputStreamProgress outStream;
	
	public interface FileUploadListener {
		public void update(int progress);
	}
	
	public UAiFileBody(File file, FileUploadListener fileUploadListener) {
		super(file);
		mFileUploadListener=fileUploadListener;
	}
	
	@Override
    public void writeTo(OutputStream out) throws IOException {    
    	// A new wrapper is made on each writeTo, so the written count restarts with every write.
    	outStream = new UAiOutputStreamProgress(out,mFileUploadListener,getContentLength());
        super.writeTo(outStream);
    }
	
	private int getProgress() {    
        // Returns 0 before any write or when the length is zero or negative, which avoids dividing
        // by zero below.
        if(outStream == null || getContentLength() <= 0) {    
            return 0;    
        }    
        // Multiplies before dividing so the integer percentage is not lost; 512 of 2048 bytes
        // gives 25.
        return (int) ((outStream.getWrittenLength() * 100) / getContentLength());    
    }    
    
    private long getWriteLength() {    
        if(outStream == null || getContentLength() <= 0) {    
            return 0;    
        }    
        return outStream.getWrittenLength();    
    }
}
