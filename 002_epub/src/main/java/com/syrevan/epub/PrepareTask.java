package com.syrevan.epub;

/** Posted by Setting.prepare(): chooses the two server ports ahead of the first reader. */
class PrepareTask implements Runnable {
	@Override
	public void run() {
		// Called only so the ports are chosen early; the values are dropped.
		Setting.getPort0();
		Setting.getPort1();
	}
}
