// Stand-in for the iFlytek speech SDK's RecognizerDialog (speech dictation). There is no microphone or
// recognition service here: the spoken text is the Java system property "iflytek.result" (a test sets
// it). When shown, the dialog hands its listener that text as the one, last result and then ends with
// no error; with the property unset it ends with a SpeechError. Either way it then closes.
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public class RecognizerDialog extends Dialog {
	private RecognizerDialogListener listener;

	/**
	 * This stub ignores initParams, while the iFlytek SDK's dialog takes its app id and setup from
	 * that string.
	 */
	public RecognizerDialog(Context context, String initParams) {
		super(context);
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		super.show();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String text = System.getProperty("iflytek.result");
				if (listener != null) {
					if (text == null) {
						listener.onEnd(new SpeechError("no speech recognized"));
					} else {
						ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
						results.add(new RecognizerResult(text));
						listener.onResults(results, true);
						listener.onEnd(null);
					}
				}
				dismiss();
			}
		});
	}
}
