package com.syrevan.epub;

import android.os.AsyncTask;
import android.util.Log;

/** Async task that fetches an access token and stores it for future requests. */
class AccessTokenTask extends AsyncTask {
	private SkyKeyManager keyManager = null;
	final SkyKeyManager owner;

	public AccessTokenTask(SkyKeyManager owner, SkyKeyManager keyManager){
		this.owner = owner;
		this.keyManager = keyManager;
	}

	/** Request an access token through the owning key manager. */
	protected String fetchAccessToken(String... params) {
		String result = null;
		try{
			// params must hold at least two entries, or the index error is caught and null is
			// returned.
			result = owner.requestAccessToken(params[0], params[1]);
		}catch(Exception e){
			e.printStackTrace();
		}

		return result;
	}

	/** Persist the returned access token into the enclosing {@link SkyKeyManager}. */
	protected void storeAccessToken(String result){
		// A null result means the request failed, and the previously stored token is kept.
		if(result!=null){
			keyManager.accessToken = result;
			Log.w("EPub", "accessToken received");
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Runs off the UI thread; the result goes to onPostExecute.
		return fetchAccessToken((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		// Runs on the UI thread, so the token is written to the key manager there.
		storeAccessToken((String) result);
	}
}
