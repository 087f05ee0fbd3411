/*
 * Reads text aloud sentence by sentence. loadText clears the cache directory and splits the text
 * into Parallel items, each with absolute offsets and a wav file name. Playing a Parallel plays or
 * prepares its cached file or, if the file is missing, synthesizes it; UtteranceLogListener then
 * calls playParallel again. Completion listeners report each finished sentence to the callback and
 * call playNext, which walks index until onParallelsCompleted. Those listeners share current,
 * index, paused, firstPlay and mediaPlayer, and nothing plays without a callback.
 */
package com.syrevan.epub;

import android.content.Context;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

/**
 * Text-to-speech player for EPUB media overlays (TTS mode).
 * Splits text into sentences, synthesizes to audio files via
 * {@link TextToSpeech}, caches them, and plays parallels
 * sequentially with callback notifications.
 */
class TtsPlayer implements PlaybackListener {
	TextToSpeech tts;
	Context context;
	/**
	 * Receives sentence events; playFrom, playFromStart and playNext return early while it is
	 * null.
	 */
	MediaOverlayListener callback;
	Locale locale = Locale.US;
	/**
	 * Only one player is kept. playFile, prepareFile and stopPlayback release the previous one
	 * first.
	 */
	MediaPlayer mediaPlayer;
	String directory;
	int pageIndex;
	/**
	 * The sentence being played or synthesized. UtteranceLogListener replays it when any synthesis
	 * finishes.
	 */
	Parallel current;
	int index;
	ArrayList parallels;
	int chapterIndex;
	boolean paused = false;
	String text;
	boolean playing = false;
	/**
	 * playParallel sends onParallelStart only while this is true. playFromStart clears it so that
	 * resumePlayback sends the first sentence's start, and playing a file sets it again.
	 */
	boolean firstPlay = true;
	float pitch = 1.0f;
	float speechRate = 1.0f;

	public void logDebug(String msg){
		if(Setting.isDebug()){
			Log.w("EPub", msg);
		}
	}

	public void setCallback(MediaOverlayListener callback){
		this.callback = callback;
	}

	/**
	 * Only stores the locale. The engine gets it in TtsInitListener, so a call made after
	 * initialisation doesn't reach the engine.
	 */
	public void setLocale(Locale locale){
		this.locale = locale;
	}

	public void setPitch(float pitch){
		this.pitch = pitch;
		if(tts!=null){
			tts.setPitch(this.pitch);
		}
	}

	public void setSpeechRate(float speechRate){
		this.speechRate = speechRate;
		if(tts!=null){
			tts.setSpeechRate(this.speechRate);
		}
	}

	public TtsPlayer(Context context, String directory){
		this.context = context;
		this.directory = directory;
		parallels = new ArrayList();
		locale = context.getResources().getConfiguration().locale;
		tts = new TextToSpeech(context, new TtsInitListener(this));
	}

	/**
	 * True at '.' unless the two preceding letters are mr, dr or st, or the three are mrs,
	 * ignoring case; so "Mr. Smith" stays one sentence. Also true at ';', '!', '?', ':', '。' and
	 * '、', and at whitespace that starts three whitespace characters in a row, such as a blank
	 * line.
	 */
	private boolean isSentenceEnd(String text, int start){

		char ch = text.charAt(start);
		if(ch=='.'){
			if(start>=2){
				String lastTwo = text.substring(start-2, start);
				String lastThree = text.substring(Math.max(start-3, 0), start);
				if(lastTwo.equalsIgnoreCase("mr") || lastTwo.equalsIgnoreCase("dr") || lastTwo.equalsIgnoreCase("st") || lastThree.equalsIgnoreCase("mrs")){
					return false;
				}
			}
			return true;
		}else if(Character.isWhitespace(ch)){
			if(start<text.length()-2){
				String nextThree = text.substring(start, start+3).trim();
				if(nextThree==null || nextThree.isEmpty() || nextThree.length()==0){
					return true;
				}
			}
		}

		if(ch==';'){
			return true;
		}else if(ch=='!' || ch=='?'){
			return true;
		}else if(ch==':'){
			return true;
		}else if(ch==';'){

			return true;
		}else if(ch=='。'){
			return true;
		}else if(ch=='、'){
			return true;
		}

		return false;
	}

	private int findFirstNonWhitespace(String text){
		int i=0;
		while(i<text.length()){
			char ch = text.charAt(i);
			if(ch!='\n' && ch!='\r' && ch!='\t' && ch!=' ') break;
			i++;
		}
		// all-whitespace text falls back to the first index
		return i<text.length() ? i : 0;
	}

	private int findLastNonWhitespace(String text){
		int i=text.length()-1;
		while(i>=0){
			char ch = text.charAt(i);
			if(ch!='\n' && ch!='\r' && ch!='\t' && ch!=' ') break;
			i--;
		}
		// all-whitespace text falls back to the last index
		return i>=0 ? i : text.length()-1;
	}

	/**
	 * At each sentence end or at the last character, cuts the text from start through i, flattens
	 * line breaks and tabs to spaces, and records a Parallel whose offsets include the base
	 * offset. With offset 100 and "Hi. Go!", "Hi." gets 100..102, and " Go!" gets 104..106 because
	 * its leading space is skipped.
	 */
	private void splitText(){
		if(text==null || text.isEmpty()){
			return;
		}

		String trimmedText = text.trim();
		if(trimmedText==null || trimmedText.isEmpty() || trimmedText.length()==0){
			logDebug("trimmed text is empty");
			return;
		}

		// Quotes become spaces rather than being removed, so character positions and offsets stay
		// aligned with the caller's text.
		text = trimTrailing(text);
		text = text.replace("\"", " ");
		text = text.replace("'", " ");
		int start = 0;
		int i = 0;
		if(parallels!=null) parallels.clear();
		while(i < text.length()){
			if(isSentenceEnd(text, i) || (i==text.length()-1)){
				String sentence = text.substring(start, i+1);

				sentence = sentence.replace("\r", " ");
				sentence = sentence.replace("\n", " ");
				sentence = sentence.replace("\t", " ");
				String trimmedSentence = sentence.trim();

				// A whitespace-only piece leaves start unchanged. It joins the next sentence and
				// is skipped there by findFirstNonWhitespace.
				if(!sentence.isEmpty() && !trimmedSentence.isEmpty()){
					Parallel parallel = new Parallel();
					parallel.textFragment.text = sentence;
					int firstIndex = findFirstNonWhitespace(sentence);

					findLastNonWhitespace(sentence);
					parallel.textFragment.startOffset = firstIndex+start+offset;
					parallel.textFragment.endOffset = i+offset;

					// The name depends only on chapter, page and offsets, so replaying a sentence
					// before the next loadText reuses its file.
					parallel.fileName = buildFileName(parallel.textFragment.startOffset, parallel.textFragment.endOffset);
					parallel.hash = parallel.fileName;

					String trimmedFragment = parallel.textFragment.text.trim();

					// A single visible character, such as a stray ".", is not spoken, and start
					// still moves past it.
					if(trimmedFragment!=null && trimmedFragment.length()>1){
						parallels.add(parallel);
					}
					start = i+1;
				}
			}
			i++;
		}
		Log.w("EPub", "processText finished");
	}

	public String trimTrailing(String text) {
		int i = text.length()-1;
		while (i >= 0 && Character.isWhitespace(text.charAt(i))) {
			i--;
		}
		return text.substring(0,i+1);
	}

	int offset = -1;

	/**
	 * reset runs first, so the old parallels and every cached file are gone even when the new text
	 * is empty.
	 */
	public void loadText(String text, int chapterIndex, int pageIndex, int offset){
		this.chapterIndex = chapterIndex;
		this.pageIndex = pageIndex;
		this.offset = offset;
		reset();
		this.text = text;
		if(this.text==null || this.text.isEmpty()){
			logDebug("text is empty !!!!");
			return;
		}
		splitText();
	}

	public boolean isPlaying(){
		return playing;
	}

	public boolean isPaused(){
		return paused;
	}

	/**
	 * Example: chapter 2, page 5 and offsets 100 to 102 give "vc2-5-100-102.wav".
	 */
	private String buildFileName(int startOffset, int endOffset){

		return String.format("vc%d-%d-%d-%d.wav", chapterIndex, pageIndex, startOffset, endOffset);
	}

	private String buildFilePath(String fileName){
		return directory+File.separator+fileName;
	}

	private boolean fileExists(String fileName){
		String path = directory+File.separator+fileName;
		File file = new File(path);
		if(file.exists() && file.isDirectory()==false){
			return true;
		}
		return false;
	}

	public int count(){
		return parallels.size();
	}

	boolean hasCallback(){
		if(this.callback==null){
			return false;
		}
		return true;
	}

	public void clearCache(){
		File dir = new File(directory);
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				new File(dir, children[i]).delete();
			}
		}
	}

	private void reset(){
		text = "";
		parallels.clear();
		clearCache();
	}

	/**
	 * Prepares synchronously, then starts. A failure is only logged, so no completion follows and
	 * the sequence stops there.
	 */
	public void playFile(String path){
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		try{
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void prepareFile(String path){
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		try{
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void stopPlayback(){
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			playing = false;
		}
	}

	/**
	 * paused is set even without a player, so the next playParallel only prepares its file.
	 */
	public void pausePlayback(){
		if(mediaPlayer!=null){
			mediaPlayer.pause();
		}
		paused = true;
	}

	/**
	 * Does nothing unless paused. When firstPlay is false, the sentence's start is reported here;
	 * ParallelEndListener is installed so the sentence's end advances playback.
	 */
	public void resumePlayback(){
		if(paused==false){
			return;
		}

		if(firstPlay==false){
			callback.onParallelStart(current);
		}

		paused = false;
		// While the first sentence is still being made there is no player yet; once made it plays.
		if(mediaPlayer==null) return;
		mediaPlayer.setOnCompletionListener(new ParallelEndListener(this));
		mediaPlayer.start();
	}

	public void shutdown(){
		try{
			if(mediaPlayer!=null){
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			if(tts!=null) {

				tts.stop();
				tts.shutdown();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	Parallel getParallel(int index){
		if(parallels==null || parallels.size()==0){
			return null;
		}else{
			if(index<0){
				return null;
			}
			if(index>parallels.size()-1){
				return null;
			}
			Parallel parallel = (Parallel)parallels.get(index);
			return parallel;
		}
	}

	public void playFrom(int i){
		if(hasCallback()==false){
			return;
		}
		playing = true;
		paused = false;
		index = i;
		Parallel parallel = getParallel(index);
		if(parallel==null) return;
		playParallel(parallel);
	}

	/**
	 * Picks the first sentence whose start offset is at least offset-1. With starts 100 and 104,
	 * offset 104 compares against 103 and picks the second, and offset 101 picks the first. If no
	 * sentence qualifies, nothing plays.
	 */
	public void seekToOffset(int offset){
		int parallelCount = count();
		if(parallelCount==0){
			callback.onParallelsCompleted();
			return;
		}
		int seekParallelIndex = -1;

		for(int i=0; i<parallelCount; i++){
			Parallel parallel = (Parallel)parallels.get(i);
			int parOffset = parallel.textFragment.startOffset;
			Log.w("EPub", "parOffset "+parOffset);
			if(parOffset>=offset-1){
				seekParallelIndex = i;
				break;
			}
		}

		if(seekParallelIndex!=-1){
			logAll();
			playFrom(seekParallelIndex);
		}
	}

	public void logAll(){
		for(int i=0; i<parallels.size(); i++){
			logParallelAt(i);
		}
	}

	public void logParallelAt(int i){
		Parallel parallel = (Parallel)parallels.get(i);
		int limit = Math.min(parallel.textFragment.text.length(), 15);
		logDebug("Parallel "+i+" so "+parallel.textFragment.startOffset+" eo "+parallel.textFragment.endOffset+" text "+parallel.textFragment.text.substring(0, limit) );
	}

	public void logParallel(Parallel parallel){
		int limit = Math.min(parallel.textFragment.text.length(), 15);
		logDebug("Parallel "+parallel.parallelIndex+" so "+parallel.textFragment.startOffset+" eo "+parallel.textFragment.endOffset+" text "+parallel.textFragment.text.substring(0, limit));
	}

	/**
	 * paused is set so the first sentence is only prepared, even after synthesis. resumePlayback
	 * then starts it and reports its start.
	 */
	public void playFromStart(){
		if(hasCallback()==false){
			return;
		}
		playing = true;
		paused = true;
		firstPlay = false;
		index = 0;
		Parallel parallel = getParallel(index);
		if(parallel==null) return;
		playParallel(parallel);
	}

	/**
	 * current is set before the null check, and isStarted marks the sentence for playNext. A
	 * cached file is played or, while paused, prepared. A missing file is synthesized, and this
	 * method runs again once the file exists.
	 */
	public void playParallel(Parallel parallel){
		current = parallel;
		if(parallel==null) return;
		parallel.pageIndex = -1;
		parallel.isStarted = true;

		callback.getPageInformationForMediaOverlay();

		if(fileExists(parallel.fileName)){

			if(firstPlay==true){
				callback.onParallelStart(current);
			}
			if(paused==false){
				logParallel(parallel);
				firstPlay = true;
				playFile(buildFilePath(parallel.fileName));
				mediaPlayer.setOnCompletionListener(new ParallelEndRetryListener(this));
			}else{

				prepareFile(buildFilePath(parallel.fileName));
			}
		}else{

			synthesizeToFile(parallel);
		}
	}

	public void playParallelAt(int i){
		Parallel parallel = (Parallel)parallels.get(i);
		playParallel(parallel);
	}

	/**
	 * If more sentences follow, the current one is reported completed only while isStarted is set;
	 * the completion listeners clear it after reporting. At the last sentence,
	 * onParallelsCompleted is sent and playing stays true.
	 */
	public void playNext(){
		if(playing==false){
			return;
		}

		if(mediaPlayer!=null){
			mediaPlayer.pause();
		}

		if(hasCallback()==false){
			return;
		}

		if(index<parallels.size()-1){

			if(current.isStarted){
				callback.onParallelCompleted(current);
			}
			index++;
			playParallelAt(index);
		}else{
			callback.onParallelsCompleted();
		}
	}

	/**
	 * At index 0 only the pause happens. Otherwise the current sentence is reported completed,
	 * without the isStarted check, and the previous one plays.
	 */
	public void playPrevious(){
		if(playing==false){
			return;
		}

		if(mediaPlayer!=null){
			mediaPlayer.pause();
		}

		if(hasCallback()==false){
			return;
		}

		if(index!=0){
			callback.onParallelCompleted(current);
			index--;
			playParallelAt(index);
		}
	}

	/**
	 * The sentence is not added to parallels, so index is unchanged. Its file name uses the
	 * chapter and page from the last loadText.
	 */
	public void speakText(String text){
		Parallel parallel = new Parallel();
		parallel.textFragment.text = text;

		Random r = new Random();
		// A random offset names the spoken text's cache file; another text may have had the same name.
		int startOffset = r.nextInt(1000);
		int endOffset = startOffset + text.length();
		parallel.textFragment.startOffset = startOffset;
		parallel.textFragment.endOffset = endOffset;

		parallel.fileName = buildFileName(parallel.textFragment.startOffset, parallel.textFragment.endOffset);
		// A file of that name may hold another text's audio, so this text is always made afresh.
		new File(buildFilePath(parallel.fileName)).delete();
		playParallel(parallel);
	}

	/**
	 * Asynchronous: the file is written later, and UtteranceLogListener continues playback. The
	 * utterance id is the file name, and the listener is set again on each call.
	 */
	public void synthesizeToFile(Parallel parallel){
		if(fileExists(parallel.fileName)){
			return;
		}
		try{

			String filePath = buildFilePath(parallel.fileName);
			HashMap<String, String> myHashRender = new HashMap();
			myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, parallel.fileName);
			tts.setOnUtteranceProgressListener(new UtteranceLogListener(this));

			tts.synthesizeToFile(parallel.textFragment.text.trim(), myHashRender, filePath);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onEnd() {

	}

	@Override
	public void onProgress(int positionInMs) {

	}
}
