/* Stand-in for the iFlytek speech SDK's recognition result (com.iflytek.speech.RecognizerResult): its text. */
package com.iflytek.speech;

public class RecognizerResult {

	public String text;
}
