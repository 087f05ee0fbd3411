package com.syrevan.epub;

import android.speech.tts.TextToSpeech;

/** Applies pitch, speech rate and locale once the {@link TextToSpeech} engine is ready. */
class TtsInitListener implements TextToSpeech.OnInitListener{
	final TtsPlayer owner;
	TtsInitListener(TtsPlayer owner){
		this.owner = owner;
	}
	@Override
	public void onInit(int status) {
		try{
			// Settings are applied only on success; on error the engine keeps its defaults.
			if(status != TextToSpeech.ERROR){
				owner.tts.setPitch(owner.pitch);
				owner.tts.setSpeechRate(owner.speechRate);
				owner.tts.setLanguage(owner.locale);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
