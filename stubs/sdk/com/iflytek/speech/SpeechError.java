/* Stand-in for the iFlytek speech SDK's error (com.iflytek.speech.SpeechError), passed to onEnd on a failure. */
package com.iflytek.speech;

public class SpeechError {
}
