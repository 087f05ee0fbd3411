// Page script of the reflowable engine (EpubPageView injects it into each chapter it loads).
// paginate() lays the chapter out in CSS columns, one screen per page, and answers with
// systemevent:pagingEnd?pages=N; gotoPage() shows a page. Taps, links and swipes are reported to
// the Java side as systemevent: URLs, and query functions return values to evaluateJavascript.
var sky = { width: 0, height: 0, pageCount: 1, pageIndex: 0, rtl: false, vertical: false };

function sendEvent(url) {
	location.href = url;
}

function paginate(s) {
	sky.width = s.width;
	sky.height = s.height;
	sky.rtl = s.rtl;
	sky.vertical = s.vertical;
	var hGap = Math.round(s.width * s.hGap), vGap = Math.round(s.height * s.vGap);
	var columns = s.doublePaged ? 2 : 1;
	var css = '';
	for (var i = 0; i < s.fonts.length; i++) {
		css += "@font-face{font-family:'" + s.fonts[i].name + "';src:url('" + s.fonts[i].url + "');}";
	}
	css += 'html{margin:0;padding:0;overflow:hidden;width:' + s.width + 'px;height:' + s.height + 'px;'
		+ 'direction:' + (s.rtl ? 'rtl' : 'ltr') + ';' + (s.vertical ? 'writing-mode:vertical-rl;' : '')
		+ (s.keepBackground ? '' : 'background-color:' + s.background + ' !important;') + '}';
	css += 'body{margin:0 !important;box-sizing:border-box !important;width:' + s.width + 'px !important;height:'
		+ s.height + 'px !important;padding:' + vGap + 'px ' + hGap + 'px !important;column-fill:auto !important;';
	var gap = s.vertical ? vGap : hGap, pitch = (s.vertical ? s.height : s.width) / columns;
	css += 'column-width:' + (pitch - 2 * gap) + 'px !important;column-gap:' + 2 * gap + 'px !important;';
	// a size or line spacing of 0 or less leaves the book's own
	css += (s.fontSize > 0 ? 'font-size:' + s.fontSize + s.fontUnit + ' !important;' : '')
		+ (s.lineSpacing > 0 ? 'line-height:' + s.lineSpacing / 100 + ' !important;' : '') + 'color:' + s.foreground + ' !important;'
		+ (s.fontName ? "font-family:'" + s.fontName + "' !important;" : '') + '}';
	css += 'body *{color:inherit !important;' + (s.lineSpacing > 0 ? 'line-height:inherit !important;' : '')
		+ (s.fontName ? 'font-family:inherit !important;' : '')
		+ (s.keepBackground ? '' : 'background-color:transparent !important;') + '}';
	css += 'img,svg,video{max-width:100%;max-height:' + (s.height - 2 * vGap) + 'px;}';
	// the app's style for the chapter, which the local server makes up for skyepub.css
	if (s.appStyle && !document.getElementById('skyAppStyle')) {
		var link = document.createElement('link');
		link.id = 'skyAppStyle';
		link.rel = 'stylesheet';
		link.href = 'skyepub.css';
		(document.head || document.documentElement).appendChild(link);
	}
	var style = document.getElementById('skyStyle');
	if (!style) {
		style = document.createElement('style');
		style.id = 'skyStyle';
		(document.head || document.documentElement).appendChild(style);
	}
	style.textContent = css;
	// the page count is the page of the far end of the chapter's content, plus one
	var range = document.createRange();
	range.selectNodeContents(document.body);
	var r = range.getBoundingClientRect();
	sky.pageCount = 1 + Math.max(0, s.vertical ? pageOf(0, r.bottom - 1) : pageOf(s.rtl ? r.left + 1 : r.right - 1, 0));
	gotoPage(Math.min(sky.pageIndex, sky.pageCount - 1));
	sendEvent('systemevent:pagingEnd?pages=' + sky.pageCount);
	return sky.pageCount;
}

function gotoPage(index) {
	sky.pageIndex = index;
	var d = sky.vertical ? index * sky.height : index * sky.width;
	var move = sky.vertical ? 'translateY(' + (-d) + 'px)' : 'translateX(' + (sky.rtl ? d : -d) + 'px)';
	document.body.style.setProperty('transform', move, 'important');
	return index;
}

// the page a point lies on, counted from the chapter's first page
function pageOf(x, y) {
	var b = document.body.getBoundingClientRect();
	if (sky.vertical) return Math.floor((y - b.top) / sky.height);
	return Math.floor((sky.rtl ? b.right - x : x - b.left) / sky.width);
}

function pageOfRect(r) {
	return pageOf((r.left + r.right) / 2, (r.top + r.bottom) / 2);
}

function getPageIndexById(id) {
	var e = document.getElementById(id);
	return e ? Math.max(0, Math.min(pageOfRect(e.getBoundingClientRect()), sky.pageCount - 1)) : 0;
}

// unique index: the position of an element among all elements under body, in document order
function elementByUniqueIndex(index) {
	return document.body.getElementsByTagName('*')[index] || document.body;
}

function rangeByUniqueIndexes(si, so, ei, eo) {
	var range = document.createRange();
	setRangePoint(range, elementByUniqueIndex(si), so, true);
	setRangePoint(range, elementByUniqueIndex(ei), eo, false);
	return range;
}

// offset counts the characters of the element's text
function setRangePoint(range, element, offset, isStart) {
	var walker = document.createTreeWalker(element, NodeFilter.SHOW_TEXT, null, false);
	var node, last = null;
	while ((node = walker.nextNode())) {
		last = node;
		if (offset <= node.length) break;
		offset -= node.length;
	}
	if (!last) {
		if (isStart) range.setStart(element, 0); else range.setEnd(element, element.childNodes.length);
		return;
	}
	offset = Math.min(offset, last.length);
	if (isStart) range.setStart(last, offset); else range.setEnd(last, offset);
}

function getTextByUniqueIndexes(si, so, ei, eo) {
	return rangeByUniqueIndexes(si, so, ei, eo).toString();
}

// the rects of the text from si,so to ei,eo (eo the offset of its last character), each in CSS pixels on
// its own page, with that page
function getRects(si, so, ei, eo) {
	var pieces = textPieces(rangeByUniqueIndexes(si, so, ei, eo + 1)), b = document.body.getBoundingClientRect(), list = [];
	for (var i = 0; i < pieces.length; i++) {
		var part = document.createRange();
		part.setStart(pieces[i][0], pieces[i][1]);
		part.setEnd(pieces[i][0], pieces[i][2]);
		var rects = part.getClientRects();
		for (var j = 0; j < rects.length; j++) {
			// the page's corner, as pageOf counts pages
			var r = rects[j], page = pageOfRect(r), y = sky.vertical ? b.top + page * sky.height : b.top;
			var x = sky.vertical ? b.left : sky.rtl ? b.right - (page + 1) * sky.width : b.left + page * sky.width;
			if (r.width > 0) list.push({ left: r.left - x, top: r.top - y, right: r.right - x, bottom: r.bottom - y, pageIndex: page });
		}
	}
	return JSON.stringify(list);
}

// the text nodes a range holds part of, each as [node, from, to]
function textPieces(range) {
	var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false), pieces = [], node;
	while ((node = walker.nextNode())) {
		var from = node == range.startContainer ? range.startOffset : 0, to = node == range.endContainer ? range.endOffset : node.length;
		if (range.intersectsNode(node) && from < to) pieces.push([node, from, to]);
	}
	return pieces;
}

function uniqueIndexOf(element) {
	return Array.prototype.indexOf.call(document.body.getElementsByTagName('*'), element);
}

// the characters of element's text before the point (node, offset)
function textOffsetIn(element, node, offset) {
	var range = document.createRange();
	range.setStart(element, 0);
	range.setEnd(node, offset);
	return range.toString().length;
}

// the caret of the character at offset in a text node: its box, the character, its element's unique index
// and its offset in that element's text, the chapter's text length and the character's offset in it
function caretOf(node, offset) {
	var range = document.createRange(), element = node.parentNode;
	range.setStart(node, offset);
	range.setEnd(node, offset + 1);
	var r = range.getBoundingClientRect();
	return { x: r.left, y: r.top, width: r.width, height: r.height, ch: node.data.charAt(offset), index: uniqueIndexOf(element),
		offset: textOffsetIn(element, node, offset), totalLength: document.body.textContent.length,
		offsetInChapter: textOffsetIn(document.body, node, offset) };
}

// the first and last characters of the web view's selection as carets, or null; the reader draws the
// selection from then on, so the web view's own goes
function getSelectionCarets() {
	var selection = window.getSelection();
	if (selection.rangeCount == 0 || selection.isCollapsed) return null;
	var pieces = textPieces(selection.getRangeAt(0)), last = pieces[pieces.length - 1];
	selection.removeAllRanges();
	return last ? [caretOf(pieces[0][0], pieces[0][1]), caretOf(last[0], last[2] - 1)] : null;
}

// the caret of the character at a point of the page, or null
function getCaret(x, y) {
	var range = document.caretRangeFromPoint(x, y);
	if (!range || range.startContainer.nodeType != 3 || range.startContainer.length == 0) return null;
	return caretOf(range.startContainer, Math.min(range.startOffset, range.startContainer.length - 1));
}

// the hits of key (any case) in the chapter: for each its element's unique index, its offsets in that
// element's text, its page, the element's name and the text around it, split by #####; each ends with =====
function findAll(key) {
	var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false), lower = key.toLowerCase(), result = '', node;
	while (lower.length > 0 && (node = walker.nextNode())) {
		var element = node.parentNode, text = node.data.toLowerCase();
		if (/^(script|style)$/i.test(element.nodeName)) continue;
		for (var at = text.indexOf(lower); at != -1; at = text.indexOf(lower, at + lower.length)) {
			var range = document.createRange(), start = textOffsetIn(element, node, at);
			range.setStart(node, at);
			range.setEnd(node, at + key.length);
			result += uniqueIndexOf(element) + '#####' + start + '#####' + (start + key.length) + '#####' + pageOfRect(range.getBoundingClientRect())
				+ '#####' + element.nodeName + '#####' + node.data.substring(Math.max(at - 30, 0), at + key.length + 30) + '=====';
		}
	}
	return result;
}

function getChapterText() {
	return document.body.innerText;
}

// pages in chapter, offset of the page's first character in the chapter, text length of the
// page, and the page's text (from its first character on, unshown spaces between too, so that
// offsets in it add to the first one; page 0's from the chapter's start, offset 0), joined with
// ASDFASDFASDF; x,y is a point on the page
function getTextInPage3(x, y) {
	var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
	var node, offset = 0, first = sky.pageIndex == 0 ? 0 : -1, text = '';
	while ((node = walker.nextNode())) {
		var range = document.createRange();
		range.selectNodeContents(node);
		var r = range.getBoundingClientRect();
		if (r.width > 0 && pageOfRect(r) > sky.pageIndex) break;
		if (r.width > 0 && pageOfRect(r) == sky.pageIndex && first < 0) first = offset;
		if (first >= 0) text += node.textContent;
		offset += node.length;
	}
	return [sky.pageCount, Math.max(first, 0), text.length, text].join('ASDFASDFASDF');
}

// media overlay: the element of the parallel playing is coloured, and its own style given back after
var marked = null;

function changeElementColor(color, id) {
	restoreElementColor();
	var element = document.getElementById(id);
	if (!element) return;
	marked = { element: element, style: element.getAttribute('style') };
	element.style.setProperty('background-color', color, 'important');
}

function restoreElementColor() {
	if (marked && marked.style == null) marked.element.removeAttribute('style');
	else if (marked) marked.element.setAttribute('style', marked.style);
	marked = null;
}

// text to speech: characters so..eo of the chapter's text (counted as getTextInPage3 counts them)
// marked through the CSS highlight API, which leaves the document, and so the unique indexes, as they are
function markText(so, eo, color) {
	var range = document.createRange();
	setRangePoint(range, document.body, so, true);
	setRangePoint(range, document.body, eo, false);
	CSS.highlights.set('skyText', new Highlight(range));
	var style = document.getElementById('skyMark');
	if (!style) {
		style = document.createElement('style');
		style.id = 'skyMark';
		(document.head || document.documentElement).appendChild(style);
	}
	style.textContent = '::highlight(skyText){background-color:' + color + ';}';
}

function unmarkText() {
	CSS.highlights.delete('skyText');
}

function stopPlayingMedia() {
	var media = document.querySelectorAll('audio,video');
	for (var i = 0; i < media.length; i++) media[i].pause();
}

(function() {
	var startX = 0, startY = 0;
	document.addEventListener('touchstart', function(e) {
		startX = e.touches[0].clientX;
		startY = e.touches[0].clientY;
	}, true);
	document.addEventListener('touchend', function(e) {
		var dx = e.changedTouches[0].clientX - startX, dy = e.changedTouches[0].clientY - startY;
		if (Math.abs(dx) > 40 && Math.abs(dx) > Math.abs(dy)) sendEvent('systemevent:scroll?delta=' + Math.round(dx));
	}, true);
	document.addEventListener('click', function(e) {
		var point = 'x=' + Math.round(e.clientX) + '&y=' + Math.round(e.clientY);
		var link = e.target.closest ? e.target.closest('a[href]') : null;
		if (link) {
			e.preventDefault();
			sendEvent('systemevent:link?' + point + '&href=' + encodeURIComponent(link.href));
			return;
		}
		var tag = e.target.tagName.toLowerCase();
		if (tag == 'img' || tag == 'video' || tag == 'audio' || tag == 'iframe') {
			sendEvent('systemevent:click?' + point + '&type=' + tag + '&src=' + encodeURIComponent(e.target.currentSrc || e.target.src));
		} else {
			sendEvent('systemevent:click?' + point + '&type=page');
		}
	}, true);
})();
