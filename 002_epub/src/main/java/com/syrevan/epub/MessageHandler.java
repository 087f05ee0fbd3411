/*
 * Holds the reader but passes every message to the base Handler without acting on it.
 */
package com.syrevan.epub;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {

	EpubPageView reader;


    MessageHandler(EpubPageView reader)
    {
        this.reader = reader;
    }

	public void handleMessage(Message msg){
		super.handleMessage(msg);
	}
}
