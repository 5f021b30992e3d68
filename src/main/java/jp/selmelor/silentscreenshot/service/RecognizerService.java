package jp.selmelor.silentscreenshot.service;

import android.content.Intent;
import android.os.RemoteException;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

/**
 * The recognition service that the system requires beside SessionService before it offers the app
 * as assistant. The app recognizes no speech, so each request is answered with an error.
 */
public class RecognizerService extends RecognitionService {

	@Override
	protected void onStartListening(Intent recognizerIntent, Callback listener) {
		try {
			listener.error(SpeechRecognizer.ERROR_CLIENT);
		} catch (RemoteException ignored) {
		}
	}

	@Override
	protected void onCancel(Callback listener) {
	}

	@Override
	protected void onStopListening(Callback listener) {
	}

}
