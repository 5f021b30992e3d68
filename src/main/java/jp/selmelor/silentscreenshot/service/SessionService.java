/*
 * Gives the voice interaction framework a new AssistSession for each session request, and keeps no
 * state itself.
 */
package jp.selmelor.silentscreenshot.service;

import android.os.Bundle;
import android.service.voice.VoiceInteractionSession;
import android.service.voice.VoiceInteractionSessionService;

public class SessionService extends VoiceInteractionSessionService {

	@Override
	public VoiceInteractionSession onNewSession(Bundle args) {
		return new AssistSession(this);
	}

}
