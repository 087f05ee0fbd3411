// The script of each page of a fixed-layout book. The reader's container page puts it into every
// page frame and calls startPage, stopPage and deselect in the frame it means.

// plays the page's autoplay media from the start when the page is shown
function startPage() {
	var media = document.querySelectorAll('audio[autoplay],video[autoplay]');
	for (var i = 0; i < media.length; i++) {
		media[i].currentTime = 0;
		var playing = media[i].play();
		if (playing) playing.catch(function() {});
	}
}

// pauses the page's media when the page is hidden
function stopPage() {
	var media = document.querySelectorAll('audio,video');
	for (var i = 0; i < media.length; i++) {
		media[i].pause();
	}
}

// clears the page's text selection
function deselect() {
	window.getSelection().removeAllRanges();
}

// adds the reader's custom style to the page
function addStyle(css) {
	var style = document.createElement('style');
	style.textContent = css;
	document.head.appendChild(style);
}

// pages are loaded ahead, hidden: one plays only once the reader starts it
stopPage();
