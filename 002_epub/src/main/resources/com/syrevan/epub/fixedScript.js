// The script of each page of a fixed-layout book. The reader's container page puts it into every
// page frame and calls startPage, stopPage and deselect in the frame it means; the reader's selection,
// highlight and search calls run in it too.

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

// A highlight runs from (element index, offset) to (element index, offset): the index counts the page's
// elements in document order, the offset the characters of that element's text. Its text is wrapped in
// marks (span data-highlight), which the indices leave out.

// the page's elements in document order, without the marks
function pageElements() {
	var all = document.getElementsByTagName('*'), elements = [];
	for (var i = 0; i < all.length; i++) {
		if (!all[i].hasAttribute('data-highlight')) elements.push(all[i]);
	}
	return elements;
}

// the text nodes under root, in order
function textNodes(root) {
	var walker = document.createTreeWalker(root, NodeFilter.SHOW_TEXT, null, false), nodes = [];
	while (walker.nextNode()) nodes.push(walker.currentNode);
	return nodes;
}

// the number of characters of root's text before the point (node, offset)
function textOffset(root, node, offset) {
	var range = document.createRange();
	range.setStart(root, 0);
	range.setEnd(node, offset);
	return range.toString().length;
}

// the point offset characters into the text of element index, as [text node, offset]
function textPoint(index, offset) {
	var nodes = textNodes(pageElements()[index]);
	for (var i = 0; i < nodes.length - 1 && offset > nodes[i].data.length; i++) offset -= nodes[i].data.length;
	return [nodes[i], offset];
}

// the selection: offsets in the text of the whole page (element 0), and its text; null when there is none
function getSelectionInformation() {
	var selection = window.getSelection();
	if (selection.rangeCount == 0 || selection.isCollapsed) return null;
	var range = selection.getRangeAt(0), root = document.documentElement;
	return 'startOffset=' + textOffset(root, range.startContainer, range.startOffset) + '&endIndex=0&endOffset='
			+ textOffset(root, range.endContainer, range.endOffset) + '&text=' + selection.toString() + '&endselection';
}

function highlightMarks(si, so, ei, eo) {
	return document.querySelectorAll('[data-highlight="' + [si, so, ei, eo].join(',') + '"]');
}

// a note is underlined as well
function colorMark(mark, color, isNote) {
	mark.setAttribute('data-color', color);
	mark.setAttribute('data-note', String(isNote));
	mark.style.backgroundColor = color;
	mark.style.borderBottom = String(isNote) == 'true' ? '2px dotted' : '';
}

function unmark(mark) {
	var parent = mark.parentNode;
	while (mark.firstChild) parent.insertBefore(mark.firstChild, mark);
	parent.removeChild(mark);
	parent.normalize();
}

// marks a highlight (again, if it is there already); a search hit's marks go with clearMarkersForSearch
function makeHighlight(si, so, ei, eo, color, isNote, forSearch) {
	deleteHighlight(si, so, ei, eo);
	var start = textPoint(si, so), end = textPoint(ei, eo), range = document.createRange(), pieces = [];
	range.setStart(start[0], start[1]);
	range.setEnd(end[0], end[1]);
	var nodes = textNodes(document.documentElement);
	for (var i = 0; i < nodes.length; i++) {
		var from = nodes[i] == range.startContainer ? range.startOffset : 0;
		var to = nodes[i] == range.endContainer ? range.endOffset : nodes[i].data.length;
		if (range.intersectsNode(nodes[i]) && from < to) pieces.push([nodes[i], from, to]);
	}
	for (var i = 0; i < pieces.length; i++) {
		var node = pieces[i][0], mark = document.createElement('span');
		if (pieces[i][2] < node.data.length) node.splitText(pieces[i][2]);
		if (pieces[i][1] > 0) node = node.splitText(pieces[i][1]);
		mark.setAttribute('data-highlight', [si, so, ei, eo].join(','));
		if (forSearch) mark.setAttribute('data-search', 'true');
		colorMark(mark, color, isNote);
		node.parentNode.insertBefore(mark, node);
		mark.appendChild(node);
	}
}

function changeHighlight(si, so, ei, eo, color, isNote) {
	var marks = highlightMarks(si, so, ei, eo);
	for (var i = 0; i < marks.length; i++) colorMark(marks[i], color, isNote);
}

function deleteHighlight(si, so, ei, eo) {
	var marks = highlightMarks(si, so, ei, eo);
	for (var i = 0; i < marks.length; i++) unmark(marks[i]);
}

function clearMarkersForSearch() {
	var marks = document.querySelectorAll('[data-search]');
	for (var i = 0; i < marks.length; i++) unmark(marks[i]);
}

// a tap on a highlight is reported to the reader
document.addEventListener('click', function(event) {
	for (var node = event.target; node && node.getAttribute; node = node.parentNode) {
		if (node.hasAttribute('data-highlight') && !node.hasAttribute('data-search')) {
			var r = node.getAttribute('data-highlight').split(',');
			FixedBridge.highlightHit('startOffset=' + r[1] + '&endIndex=' + r[2] + '&endOffset=' + r[3] + '&color='
					+ node.getAttribute('data-color') + '&isNote=' + node.getAttribute('data-note') + '&endhighlight');
			return;
		}
	}
});

// the hits of key in the page's text (any case): each is its element's index, its offsets in that element's
// text, its page (0: the chapter is one page), the element's name and the text around it, split by #####;
// each hit ends with =====
function findAll(key) {
	var elements = pageElements(), nodes = textNodes(document.body), lower = key.toLowerCase(), result = '';
	for (var i = 0; i < nodes.length && lower.length > 0; i++) {
		var node = nodes[i], parent = node.parentNode, text = node.data.toLowerCase();
		if (/^(script|style)$/i.test(parent.nodeName)) continue;
		for (var at = text.indexOf(lower); at != -1; at = text.indexOf(lower, at + lower.length)) {
			var start = textOffset(parent, node, at);
			result += elements.indexOf(parent) + '#####' + start + '#####' + (start + key.length) + '#####0#####'
					+ parent.nodeName + '#####' + node.data.substring(at - 30, at + key.length + 30) + '=====';
		}
	}
	return result;
}

// pages are loaded ahead, hidden: one plays only once the reader starts it
stopPage();
