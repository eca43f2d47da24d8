// Stand-in for the iFlytek speech SDK's SpeechError: a recognition that gave no text.
package com.iflytek.speech;

public class SpeechError extends Exception {
	public SpeechError(String description) {
		super(description);
	}
}
