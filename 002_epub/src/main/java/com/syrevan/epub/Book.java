package com.syrevan.epub;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds both the parse results and the state shared between parse steps. The lists manifest,
 * spine, guide and navMap are only appended to, never cleared, so parsing twice with one instance
 * adds every entry a second time.
 */
public class Book {
	/**
	 * parseOpf maps the rendition:spread values none, landscape, portrait, both and auto onto
	 * these constants; the shown code assigns exactly one of them at a time, never a combination.
	 */
	public static final int SpreadAuto = 0;
    public static final int SpreadLandscape = 1; //landscape = two pages, portrait = one page
	public static final int SpreadPortrait = 2;  //always one page even in landscape mode
	public static final int SpreadBoth = 4; // always two page
	public static final int SpreadNone = 8; // always one page
    
    /**
     * Set by parseOpf from the text of a rendition:orientation meta; any other value leaves
     * orientation unchanged.
     */
    public static final int OrientationAuto = 0;
    public static final int OrientationLandscape = 1;
    public static final int OrientationPortrait = 2;

    
	/**
	 * The manifest loop in parseOpf runs after the meta loop, so a manifest item whose id contains
	 * palaoo_options overrides whatever rendition:spread chose and forces SpreadNone.
	 */
	public int spread = SpreadAuto;
    public int orientation = OrientationAuto;
    
    
	/** BaseDirectory of the epub; e.g. /sdcard/downloads  */
	public String baseDirectory = new String();
	
	/** Name of the Epub File : alice.epub  */
	public String fileName = new String();
	
	/** Epub Path on disk or local web server : baseDirectory + / + purename   */
	public String ePubPath = new String();
	
	/** Path of OPF file   */
	public String opfPath = new String();
	/**
	 * Parent of opfPath, computed by getParentPath; used as the prefix for every manifest href
	 * when building spine paths, ncxPath, the cover URL and CSS URLs.
	 */
	public String opfDir = new String();
	
	/** Path on Disk or Web  */
	public String ncxPath = new String();
	
	/** file name without extension   */
	public String pureName = new String();
	
	public String mediaOverlayPath = new String();
	public ParallelGroup bodySequence = new ParallelGroup();
	
	/** Title of epub*/
	public String title = new String();
	
	/** Creator of epub  */
	public String creator = new String();
	
	/** publisher of epub  */
	public String publisher = new String();
	
	/** subject of epub  */
	public String subject = new String();
	
	/** source of epub  */
	public String source = new String();
	
	/** right of epub  */
	public String right = new String();

	/** identifier of epub  */
	public String identifier = new String();
	
	/** language(en, kr, jp ...) of epub  */
	public String language = new String();

	/** Date of epub  */
	public String date = new String();

	/** Type of epub */
	public String type = new String();    
	
	/** Description of epub   */
	public String description = new String();
	
	/** 0 = NCX V2, 1 = NCX V3 */
	public int ncxType;
	
	/** The set of all files of epub  */
	public ArrayList manifest = new ArrayList();
	
	/** The Set of Contents of Epub  */
	public ArrayList spine = new ArrayList();
	
	/**
	 * Filled by parseOpf with one Reference per reference element of the OPF guide; type, title
	 * and href are set only when the attribute is present.
	 */
	public ArrayList guide = new ArrayList();
	
	/**
	 * completeSpine moves here every spine entry whose linear value contains "no"; those entries
	 * are removed from spine and get no entry in identifierToSpineIndex.
	 */
	public ArrayList spineForLinearNo = new ArrayList();
	
	/** NavMap contains NavPoints which represent navigation item of contents  */
	public NavPoints navMap = new NavPoints();
	
	/** iBooks is a special xml node(display options), it indicates fixed-layout related options. */
	public boolean isFixedLayout = false;
	public int fixedWidth;
    public int fixedHeight;
	public double fixedRatio;
	
	/**
	 * Built by initDisplayOptionsPath; parseDisplayOptions reads it, so the path must be set
	 * before that call.
	 */
	public String displayOptionsXMLPath;
	
	/** ID of ncx. sample : ncx or toc  */
	public String NCXID = new String();
	
	private final String logTag = "ParseXML";
	
	/** flag indicating whether it was parsed */
 	boolean parsed = false;  
	
 	/** map to get id from href  */
	Map hrefToIdentifier = new HashMap();
	
	/** map to get spine index from id  */
 	Map identifierToSpineIndex = new HashMap();
 	
 	/** Right to Left reading direction */
 	public boolean isRTL = false;
 	
 	/** Vertical Writing Direction */
 	public boolean isVerticalWriting = false;
 	
 	/** coverId from meta */
 	String coverId = "";
 	
 	/** default spine index */
 	int defaultIndex = -1;
 	
 	/** item that represents cover image */
 	public Item coverItem = null;
 	
 	public int res0;
	public int res1;
	public int res2;
	public String etc = "";
	
	/** read files directly (file://) instead of through the local web server */
	public boolean isDirectRead = false;
	
	/**
	 * isPubCoder is set when a meta name contains generator and its content contains PubCoder;
	 * isSigil is set when a meta name contains Sigil.
	 */
	public boolean isPubCoder = false;
	public boolean isSigil = false;
 	
 	
 	/**
 	 * Action of the intents sent by broadcastError, which carry the int extras code and level and
 	 * the String extra message.
 	 */
 	public static final String SKYERROR = "com.syrevan.epub.SKYERROR";
 	
 	public boolean hasEmptyRef = false;
 	
 	/** set when the DRM control of this book fails (DrmControlTask) */
 	boolean failed = false;
 	
 	/**
 	 * Filled by parseDisplayOptions with one DisplayPlatform per platform element, each holding
 	 * its option children.
 	 */
 	DisplayOptionsHolder displayOptions = new DisplayOptionsHolder();
 	
 	/**
 	 * hasEncryption becomes true as soon as encryption.xml parses into a document. If a later step
 	 * throws, it stays true and encryption keeps whatever entries were added before the failure.
 	 */
 	boolean hasEncryption;
	public EncryptionData encryption;
	public EmptyHolder rights;
	/**
	 * An empty value makes resolveHost use localhost; setInternalServerIPAddress or
	 * useDeviceIPAdress set it before checkBasicPaths builds ePubPath.
	 */
	public String internalServerIPAddress = "";
 	
 	/**
 	 * Walks every interface in enumeration order and returns the first non-loopback address of the
 	 * requested family. If no address matches or enumeration throws for any reason, the result is
 	 * an empty string. IPv6 addresses come back uppercase with the zone suffix cut off.
 	 */
 	public static String getIPAddress(boolean useIPv4) {
     	try {
             List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
             for (NetworkInterface intf : interfaces) {
                 List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                 for (InetAddress addr : addrs) {
                     if (!addr.isLoopbackAddress()) {
                         String sAddr = addr.getHostAddress();
                         
                         // The textual IPv6 form always contains a colon and the dotted IPv4 form
                         // never does, so the colon alone decides the family.
                         boolean isIPv4 = sAddr.indexOf(':')<0;

                         if (useIPv4) {
                             if (isIPv4) 
                                 return sAddr;
                         } else {
                             if (!isIPv4) {
                                 // For example fe80::1a2b%wlan0 becomes FE80::1A2B.
                                 int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                 return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                             }
                         }
                     }
                 }
             }
     	} catch (Exception ex){
     		
     	}
     	return "";
     }
 	
 	/**
 	 * Percent-decodes s as UTF-8 and returns null if decoding throws, for example on a malformed
 	 * escape such as %zz. Stored manifest hrefs and looked-up nav hrefs both pass through here, so
 	 * they compare in the same decoded form: Text/ch%201.xhtml and Text/ch 1.xhtml give the same
 	 * key.
 	 */
 	String decodeUrl(String s){
 		try {
 			s = URLDecoder.decode(s, "UTF-8");
 		} catch (Exception e) {
 			return null;
 		}
 		return s;
 	}

	
 	/** returns the path of the file without extension
	 *  for example, /path/to/hello.png will return /path/to/hello
	 */
	private String stripExtension(String filePath){
		if(filePath == null) return null;
		// Uses the last dot anywhere in the string, so my.book.epub becomes my.book and a name
		// without a dot is returned unchanged.
		int p = filePath.lastIndexOf(".");
		if(p == -1) return filePath;
		return filePath.substring(0, p);		
	}
	
	/**
	 * Without a Context, broadcastError sends nothing and resolveHost skips the airplane-mode
	 * check.
	 */
	public Book(){
		isDirectRead = false;
	}
	
	public Book(boolean isDirectRead){
		this.isDirectRead = isDirectRead;
	}
	Context context = null;
	
	public Book(Context context){ //context needed for sending error broadcasts.
		this.context = context;
		this.isDirectRead = false;  //default
	}
	
	public Book(Context context, boolean isDirectRead){ //context needed for sending error broadcasts.
		this.context = context;
		this.isDirectRead = isDirectRead;
	}

    /**
     * Does nothing when no Context was given, so errors are then visible only through the thrown
     * exception.
     */
    private void broadcastError(int code, int level, String message) {
    	if (this.context != null) {	
            Intent intent = new Intent(SKYERROR);
        	intent.putExtra("code", code);
        	intent.putExtra("level", level);
        	intent.putExtra("message", message);
        	context.sendBroadcast(intent);
    	}
    }
	
	
	/**
	 * Each platform element becomes a DisplayPlatform and each option child becomes a
	 * DisplayOption. A fixed-layout option set to true or false overwrites isFixedLayout, so the
	 * last such option in document order wins and other values leave it unchanged. A platform or
	 * option without a name attribute throws a NullPointerException to the caller.
	 */
	public void parseDisplayOptions() throws IOException, ParserConfigurationException, SAXException{
		try {
		     DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			 DocumentBuilder builder = builderFactory.newDocumentBuilder();
	    	 Document document = (Document) builder.parse(displayOptionsXMLPath);
			
			NodeList metaNodes = document.getElementsByTagName("platform");
            for(int i = 0 ; i < metaNodes.getLength() ; i++) {
				Node node = metaNodes.item(i);
				DisplayPlatform dp = new DisplayPlatform();
				this.displayOptions.platforms.add(dp);
				
				dp.name = node.getAttributes().getNamedItem("name").getNodeValue();
				
				// The child list includes whitespace text nodes; only elements named option are
				// kept.
				NodeList optionNodes = node.getChildNodes();
				for(int k = 0 ; k < optionNodes.getLength() ; k++){
					Node optionNode = optionNodes.item(k);
					if(optionNode.getNodeName().equals("option")){
						DisplayOption option = new DisplayOption();
						option.name = optionNode.getAttributes().getNamedItem("name").getNodeValue();
						option.value = optionNode.getTextContent();
						
						if(option.name.equals("fixed-layout") && option.value.equals("true")){
							this.isFixedLayout = true;
						}else if(option.name.equals("fixed-layout") && option.value.equals("false")){
							this.isFixedLayout = false;
						}
						dp.options.add(option);
					}
				}	
			}
		}catch(Exception e){
			throw e;
		}
	}

	/**
	 * Initialize displayOptionsXMLPath:
	 *   baseDirectory + / + purename + / + META-INF/com.apple.ibooks.display-options.xml
	 */
	private void initDisplayOptionsPath() {
		displayOptionsXMLPath = ePubPath+"/"+"META-INF/com.apple.ibooks.display-options.xml";
		try {
			parseDisplayOptions();  // parse this xml file
		}catch (Exception e){
			// Most books have no such file, so the parse throws and the flag is reset to false.
			// parseOpf runs afterwards and can still set it to true from rendition:layout.
			isFixedLayout = false;
		}
	}
	
	
	/**
	 * Joins opfDir and the manifest href of the cover item as written, since hrefs are relative to
	 * the OPF directory; returns null when parseOpf found no cover.
	 */
	public String getCoverURL(){
		if(coverItem != null){
			String coverPath = coverItem.href;
			String path = opfDir+'/'+coverPath;
			return path;
			
		}else{
			return null;
		}
	}
	
	/**
	 * Reads the system setting with a default of 0, so a missing setting counts as airplane mode
	 * off.
	 */
	private static boolean isAirplaneModeOn(Context context) {
	      
	      return Settings.System.getInt(context.getContentResolver(), 
	              Settings.System.AIRPLANE_MODE_ON, 0) != 0;          
	    
	}
	
	public void setInternalServerIPAddress(String internalServerIPAddress){
		this.internalServerIPAddress = internalServerIPAddress;
	}
	
	/**
	 * Stores the first IPv4 address found, or an empty string if none, in which case resolveHost
	 * falls back to localhost.
	 */
	public void useDeviceIPAdress(){
		this.internalServerIPAddress = getIPAddress(true);
	}
	
	private String resolveHost(){
		String host = "localhost";
		if(internalServerIPAddress == null || internalServerIPAddress.isEmpty())host = "localhost";
		else {
			if(context != null){
				if(isAirplaneModeOn(context))host = "localhost";
				else{
					host = internalServerIPAddress;
				}
			}
			else host = internalServerIPAddress;
		}
		return host;
	}
	

	/**
	 * Initialize BaseDirectory
	 * baseDirectory + / + purename
	 */
	private void initBaseDirectory(int port) {
		// Only one trailing slash is removed. An empty baseDirectory would fail here, but
		// checkBasicPaths rejects it before calling.
		if(baseDirectory.charAt(baseDirectory.length()-1) == '/'){
			baseDirectory = baseDirectory.substring(0, baseDirectory.length()-1);
		}
		
		if(isDirectRead){
			baseDirectory = "file://"+baseDirectory;
		}else{
			baseDirectory = "http://"+resolveHost()+":"+port;
		}
		
		pureName = stripExtension(fileName);
		ePubPath = baseDirectory+'/'+pureName;
	}

	/** check basic paths of epub  */
	public void checkBasicPaths(int port) throws EPubException{
		// Throws if either name is empty. The path is built only while ePubPath is still empty, so
		// a later call with another port keeps the first result.
		if(baseDirectory.isEmpty() || fileName.isEmpty()){
			throw new EPubException("FileName or BaseDirectory is mission.");
		}
		if(ePubPath.isEmpty()) initBaseDirectory(port);
	}

	/** getParentPath  */
	public String getParentPath(String path){
		File file = new File(path);
		String parent = file.getParent();
		
		if(parent.contains("http:")){
			parent = parent.replace("http:", "http:/");
			return parent;
		}
		
		return parent;
	}
	 
	/** get local name : remove string before colon  */
	public String getLocalName(String name){
		if(name == null) return null;
		int p = name.lastIndexOf(":");
		if(p == -1) return name;
		return name.substring(p+1, name.length());
	}
	
	/** removes 'file://' prefix  */
	public String removeFilePrefix(String path){
		if(path == null) return null;
		int p = path.lastIndexOf("file://");
		if(p == -1) return path;
		return path.substring(7, path.length());
	}
	
	/** get xml text from inputstream  */
	public String getXML(String path) throws IOException{
		String xml = null;
		InputStream inputStream = null;
		try {
			
			if (path.startsWith("file")) {
				String localpath = removeFilePrefix(path);
				File file = new File(localpath);
				inputStream = new FileInputStream(file);
			} else if (path.startsWith("http")){
		        URL url = new URL(path);
		        URLConnection conn = url.openConnection();

		        inputStream = url.openStream();
		        
	        }
			else {
				File file = new File(path);
				inputStream = new FileInputStream(file);
			}
			
			// the bytes are gathered first, so a character split between two reads is decoded whole
			xml = new String(IOUtils.toByteArray(inputStream), "UTF-8");
			
		}catch(Exception e){
			throw e;
		}finally{
			if(inputStream != null) inputStream.close();
		}
		
		return xml;
	}
	
	
	/** output debugging message  */
	public void debug(String s){
		// Writes only when Setting.isDebug() returns true.
		if(Setting.isDebug()) Log.w("EPub",s);
	}
	
	/** get ncx file name in manifest. First check ncx(ePub V2) and then toc or nav(ePub V3)  */
	public String getNCXName(){
		// A missing toc attribute or a value containing the text null counts as unset.
		if (this.NCXID == null || this.NCXID.length() == 0 || this.NCXID.contains("null")){
			this.NCXID = "ncx";
		}
		
		//find NCX v2
		for(int i = 0 ; i < manifest.size() ; i++){
			Item item = (Item)manifest.get(i);
			if(item.identifier.equals(NCXID)){
				this.ncxType = 0; //V2
				return item.href;
			}
		}
		
		// NCXID is overwritten here, so after a failed first pass it no longer holds the spine toc
		// value.
		this.NCXID = "toc";
		//find NCX v3
		for(int i = 0 ; i<manifest.size() ; i++){
			Item item = (Item)manifest.get(i);
			if(item.identifier.equals(NCXID)){
				this.ncxType = 1; //V3
				return item.href;
			}
		}
		
		//find v3
		for(int i = 0 ; i<manifest.size() ; i++){
			Item item = (Item)manifest.get(i);
			if(item.properties.contains("nav")){
				this.ncxType = 1; //V3
				return item.href;
			}
		}
		
		return null;
	}
	
	/** get hrefString from manifest  */
	public String getHRef(String identifier){
		for(int i = 0 ; i<manifest.size() ; i++){
			Item item = (Item)manifest.get(i);
			if(item.identifier.equals(identifier)){
				return item.href; 
			}
		}
		return null;
	}
	
	
	/**
	 * The first item with the id decides; later duplicates are not consulted.
	 */
	public boolean hasMediaOverlay(String identifier){
		for(int i = 0 ; i<manifest.size() ; i++){
			Item item = (Item)manifest.get(i);
			if(item.identifier.equals(identifier)){
				if(item.hasMediaOverlay) return true;
				else return false;
			}
		}
		return false;
	}
	
	public String getMediaOverlayIdentifier(String identifier){
		for(int i = 0 ; i<manifest.size() ; i++){
			Item item = (Item)manifest.get(i);
			if(item.identifier.equals(identifier)){
				return item.mediaOverlayIdentifier;
			}
		}
		return null;
	}
	
	/**
	 * The greedy .* runs to the last slash and the group captures up to a question mark or the
	 * end. For example, audio/ch 1.smil?v=2 gives ch 1.smil. A string with no slash does not match
	 * and is returned whole.
	 */
	public String getLastCompenentFromUrl(String url){ 
	    return url.replaceFirst(".*/([^/?]+).*", "$1");
	}
	
	
	/** matching href and identifier in spine set(fullPath)  */
	public void completeSpine() throws IOException{
		try {
			Log.w("EPub", "completeSpine()");
			
			//start NCXpath
			ncxPath = opfDir+"/"+getNCXName();
	
			// The size is taken before any removal because the reverse removal loop below walks
			// the original length.
			int size = spine.size();
			for(int i = 0 ; i<spine.size() ; i++){
				ItemRef ref = (ItemRef)spine.get(i);
				String hRef = getHRef(ref.idRef);
				
				// An idref missing from the manifest gives an href of null and a fullPath ending
				// in /null.
				ref.fullPath = opfDir+"/"+hRef;
				ref.href = hRef;
				
				if(hasMediaOverlay(ref.idRef)){
					String mediaOverlayId = getMediaOverlayIdentifier(ref.idRef);
					String mediaOverlayHref = getHRef(mediaOverlayId);
					// Only the file name is URL-encoded, and URLEncoder turns a space into a plus
					// sign, so audio/ch 1.smil becomes audio/ch+1.smil. String.replace changes
					// every occurrence of that name in the href.
					String last = getLastCompenentFromUrl(mediaOverlayHref);
					String encoded = URLEncoder.encode(last, "UTF-8");
					mediaOverlayHref = mediaOverlayHref.replace(last, encoded);
					ref.mediaOverlayPath = opfDir+"/"+mediaOverlayHref;
					ref.hasMediaOverlay = true;
				}
				
				
			}
			
			for(ItemRef ref: (ArrayList<ItemRef>)spine){
				// The default value is yes, so only an explicit linear value containing no is
				// moved.
				if(ref.linear.contains("no")) spineForLinearNo.add(ref);
				
			}
			
			// Removing from the end keeps the indexes of entries not yet visited from shifting.
			for(int i = size - 1 ; i >= 0 ; i--){
				if(((ItemRef)spine.get(i)).linear.contains("no")) spine.remove(i);
			}
			// Built after the removal, so the indexes refer to the trimmed spine used by
			// findSpineIndex. A duplicated idref keeps its last position.
			for(int i= 0 ; i<spine.size();i++){
				ItemRef ref = (ItemRef)spine.get(i);
				String key = ref.idRef;
				int index = i;
				identifierToSpineIndex.put(key, index); 
			}
			
			
			
			//odd protection
			ArrayList newSpine = new ArrayList();
			
			// For an odd count the last entry is placed first. For example, A, B, C with fixed
			// layout and right-to-left becomes C, C, B, A, while A, B becomes B, A. The id map
			// above was filled from the order before this reversal. When the book is not
			// fixed-layout right-to-left, newSpine is discarded.
			if(spine.size() % 2 != 0){
				ItemRef ref = (ItemRef)spine.get(spine.size()-1);
				newSpine.add(ref);
			}
			
			// isRTL here comes only from page-progression-direction; the CSS scan in checkRTLInCSS
			// runs later and cannot affect this reordering.
			if(isFixedLayout && isRTL){
				for(int i = spine.size() - 1 ; i >= 0 ; i--){
					newSpine.add((ItemRef)spine.get(i));
				}
				spine = newSpine;
			}
			
			
			
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	
	 
	/** parses META-INF/container.xml. paths are configured  */
	public void parseContainer() throws IOException, ParserConfigurationException, SAXException{
		try {
			String path = ePubPath+"/"+"META-INF/container.xml";
			URL url = new URL(path);
	        URLConnection conn = url.openConnection();
	        // Only the connect timeout is limited, to one second; reading has no timeout set here.
	        conn.setConnectTimeout(1000); 
	    	
        	DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
    		DocumentBuilder builder = builderFactory.newDocumentBuilder();
        	Document document = (Document) builder.parse(conn.getInputStream());
			
	    	NodeList metaNodes = document.getElementsByTagName("rootfile");
	    	Node node = metaNodes.item(0);
    		String p = node.getAttributes().getNamedItem("full-path").getNodeValue();
    		this.opfPath = ePubPath+"/"+p;
    		this.opfDir = getParentPath(opfPath);

		}catch(Exception e){
			broadcastError(4, 1, "Error Detected while parsing container.xml.");
			e.printStackTrace();
			throw e;
		}
	}
	
	
	
	
	/** parses encryption.xml */
	public void parseEncryption() throws IOException, ParserConfigurationException, SAXException{
		try {
			String path = ePubPath+"/"+"META-INF/encryption.xml";
			URL url = new URL(path);
	        URLConnection conn = url.openConnection();
	        conn.setConnectTimeout(1000); 
	    	
        	DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
    		DocumentBuilder builder = builderFactory.newDocumentBuilder();
        	Document document = (Document) builder.parse(conn.getInputStream());
			    	
     		this.encryption = new EncryptionData();
     		this.hasEncryption = true;
			

			// The uuid attribute on the root element is optional.
			if( document.getDocumentElement().getAttributes().getNamedItem("uuid") != null ){
				encryption.uuid = document.getDocumentElement().getAttributes().getNamedItem("uuid").getNodeValue();
			}
			
			// This search matches the tag name exactly as written, prefix included, while children
			// below are compared by local name through getLocalName.
			NodeList dataNodes = document.getElementsByTagName("EncryptedData");
			for(int i = 0 ; i < dataNodes.getLength() ; i++){
				Node dataNode = dataNodes.item(i);
				EncryptedData data = new EncryptedData();
				
				if( dataNode.getAttributes().getNamedItem("Id") != null){
					data.id = dataNode.getAttributes().getNamedItem("Id").getNodeValue();
				}
				// Whitespace text nodes appear as #text children and match none of the names
				// tested below.
				NodeList dataChildren = dataNode.getChildNodes();
				for(int m = 0 ; m < dataChildren.getLength() ; m++){
					Node dataChild = dataChildren.item(m);
					
					String dataChildName = getLocalName(dataChild.getNodeName());
					
					if(dataChildName.equals("EncryptionMethod")){
						EncryptionMethod method = new EncryptionMethod();
						if( dataChild.getAttributes().getNamedItem("Algorithm") != null){
							method.algorithm = dataChild.getAttributes().getNamedItem("Algorithm").getNodeValue();
						}
						data.method = method;
					}
					
					if(dataChildName.equals("KeyInfo")){
						KeyInfo info = new KeyInfo();
						
						NodeList keyChildren = dataChild.getChildNodes();
						for(int n = 0 ; n < keyChildren.getLength() ; n++){
							Node keyChild = keyChildren.item(n);
							String keyChildName = getLocalName(keyChild.getNodeName());
							if(keyChildName.equals("resource")){
								info.resource = keyChild.getTextContent();
							}
							if(keyChildName.equals("KeyName")){
								info.keyName = keyChild.getTextContent();
							}
							if(keyChildName.equals("RetrievalMethod")){
								StringPair pair = new StringPair();
								if(keyChild.getAttributes().getNamedItem("URI") != null){
									pair.key = keyChild.getAttributes().getNamedItem("URI").getNodeValue();
								}
								if(keyChild.getAttributes().getNamedItem("Type") != null){
									pair.value = keyChild.getAttributes().getNamedItem("Type").getNodeValue();
								}
								info.retrievalMethod = pair;
							}
						}
						
						data.keyInfo = info;
					}
					
					if(dataChildName.equals("CipherData")){
						CipherData cipherData = new CipherData();
						
						NodeList cipherChildren = dataChild.getChildNodes();
						for(int n = 0 ; n < cipherChildren.getLength() ; n++){
							Node cipherChild = cipherChildren.item(n);
							String cipherChildName = getLocalName(cipherChild.getNodeName());
							if(cipherChildName.equals("CipherReference")){
								if(cipherChild.getAttributes().getNamedItem("URI") != null){
									cipherData.reference = cipherChild.getAttributes().getNamedItem("URI").getNodeValue();
									// Only data references are percent-decoded; key references in
									// the matching loop for EncryptedKey keep the URI as written.
									cipherData.reference = URLDecoder.decode(cipherData.reference, "UTF-8");
								}
							}
							if(cipherChildName.equals("CipherValue")){
								cipherData.value = cipherChild.getTextContent();
							}
						}
						
						data.cipherData = cipherData;
					}
					
				}
				
				
				
				encryption.dataList.add(data);
			}	
			
			// The search covers the whole document, so an EncryptedKey nested inside an
			// EncryptedData's KeyInfo is also added to keyList.
			NodeList keyNodes = document.getElementsByTagName("EncryptedKey");
			for(int i = 0 ; i < keyNodes.getLength() ; i++){
				Node keyNode = keyNodes.item(i);
				EncryptedKey key = new EncryptedKey();
				
				if( keyNode.getAttributes().getNamedItem("Id") != null){
					key.id = keyNode.getAttributes().getNamedItem("Id").getNodeValue();
				}
				
				NodeList keyChildren = keyNode.getChildNodes();
				for(int m = 0 ; m < keyChildren.getLength() ; m++){
					Node keyChild = keyChildren.item(m);
					
					String keyChildName = getLocalName(keyChild.getNodeName());
					
					if(keyChildName.equals("EncryptionMethod")){
						EncryptionMethod method = new EncryptionMethod();
						if( keyChild.getAttributes().getNamedItem("Algorithm") != null){
							method.algorithm = keyChild.getAttributes().getNamedItem("Algorithm").getNodeValue();
						}
						key.method = method;
					}
					
					if(keyChildName.equals("KeyInfo")){
						KeyInfo info = new KeyInfo();
						
						NodeList keyChildren2 = keyChild.getChildNodes();
						for(int n = 0 ; n < keyChildren2.getLength() ; n++){
							Node keyChild2 = keyChildren2.item(n);
							String keyChildName2 = getLocalName(keyChild2.getNodeName());
							if(keyChildName2.equals("resource")){
								info.resource = keyChild2.getTextContent();
							}
							if(keyChildName2.equals("KeyName")){
								info.keyName = keyChild2.getTextContent();
							}
							if(keyChildName2.equals("RetrievalMethod")){
								StringPair pair = new StringPair();
								if(keyChild2.getAttributes().getNamedItem("URI") != null){
									pair.key = keyChild2.getAttributes().getNamedItem("URI").getNodeValue();
								}
								if(keyChild2.getAttributes().getNamedItem("Type") != null){
									pair.value = keyChild2.getAttributes().getNamedItem("Type").getNodeValue();
								}
								info.retrievalMethod = pair;
							}
						}
						
						key.keyInfo = info;
					}
					
					if(keyChildName.equals("CipherData")){
						CipherData cipherData = new CipherData();
						
						NodeList cipherChildren = keyChild.getChildNodes();
						for(int n = 0 ; n < cipherChildren.getLength() ; n++){
							Node cipherChild = cipherChildren.item(n);
							String cipherChildName = getLocalName(cipherChild.getNodeName());
							if(cipherChildName.equals("CipherReference")){
								if(cipherChild.getAttributes().getNamedItem("URI") != null){
									cipherData.reference = cipherChild.getAttributes().getNamedItem("URI").getNodeValue();
								}
							}
							if(cipherChildName.equals("CipherValue")){
								cipherData.value = cipherChild.getTextContent();
							}
						}
						
						key.cipherData = cipherData;
					}
					
				}
				
				encryption.keyList.add(key);
			}			
			
			debug("parseEncryption finished");
			
			
		}catch(Exception e){
			broadcastError(6, 2, "Error Detected while parsing encryption.xml.");
			e.printStackTrace();
			throw e;
		}
	}
	
	
	public void parseRights(){
	}
	
	
	/** parses OPF file  */
	public void parseOpf() throws IOException, ParserConfigurationException, SAXException{
		try {
			
			URLConnection con = new URL(this.opfPath).openConnection();
			con.setConnectTimeout(1000);
			
			DocumentBuilder builder;
			Document document;
	    	DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
    		builder = builderFactory.newDocumentBuilder();

    		document = (Document) builder.parse(con.getInputStream());
		
			// parse meta nodes of package/metadata
			NodeList metaNodes = document.getElementsByTagName("meta");
            for(int i = 0 ; i < metaNodes.getLength() ; i++) {
				Node node = metaNodes.item(i);
				
				// EPUB 3 form: the property attribute names the setting and the element text holds
				// its value.
				if(node.getAttributes().getNamedItem("property") != null){
					String name = node.getAttributes().getNamedItem("property").getNodeValue();
					if(name.equals("rendition:layout")){
						String cont = node.getTextContent();
						
						// This only ever sets the flag to true, so a true from the display-options
						// file survives.
						if(cont != null && cont.equals("pre-paginated")){
							this.isFixedLayout = true;
						}
					}
					if(name.equals("rendition:spread")){
						String cont = node.getTextContent();
						if(cont != null){
							if(cont.equals("none")){
								this.spread = Book.SpreadNone;
							}else if(cont.equals("landscape")){
								this.spread = Book.SpreadLandscape;
							}else if(cont.equals("portrait")){
								this.spread = Book.SpreadPortrait;
							}else if(cont.equals("both")){
								this.spread = Book.SpreadBoth;
							}else if(cont.equals("auto")){
								this.spread = Book.SpreadAuto;
							}
						}
					}
					if(name.equals("rendition:orientation")){
						String cont = node.getTextContent();
						if(cont != null){
							if(cont.equals("landscape")){
								this.orientation = Book.OrientationLandscape;
							}else if(cont.equals("portrait")){
								this.orientation = Book.OrientationPortrait;								
							}else if(cont.equals("auto")){
								this.orientation = Book.OrientationAuto;
							}
						}
					}
					
				}
				
				// EPUB 2 form: name and content attributes. An element with name but no content
				// attribute throws here. coverId must be set before the manifest loop below, which
				// compares ids against it.
				if(node.getAttributes().getNamedItem("name") != null){
					String name = node.getAttributes().getNamedItem("name").getNodeValue();
					String cont = node.getAttributes().getNamedItem("content").getNodeValue();
					if(name.contains("cover")){
						this.coverId = cont;
					}
					if(name.contains("generator") && cont.contains("PubCoder")){
						this.isPubCoder = true;
					}
					if(name.contains("Sigil")){
						this.isSigil = true;
					}
				}
				
				
				
			}
			
            // Falls back to the prefixed opf:metadata element because the lookup matches qualified
            // names; if neither exists, meta is null and the next line throws.
            Node meta = document.getElementsByTagName("metadata").item(0);
            
            if(meta == null) meta = document.getElementsByTagName("opf:metadata").item(0);
            
            // Compared by local name, so dc:title counts as title. A repeated element such as a
            // second creator overwrites the first.
            NodeList metaList = meta.getChildNodes();
			for (int i = 0; i < metaList.getLength(); i++) {
				Node n = metaList.item(i);
				String name = getLocalName(n.getNodeName());
                if (name.equals("title")) {//TITLE
					this.title = n.getTextContent();
                } else if (name.equals("creator")){//CREATOR
                	this.creator = n.getTextContent();				
                } else if (name.equals("subject")){//SUBJECT
                	this.subject = n.getTextContent();				
                } else if (name.equals("language")){//LANGUAGE
                	this.language = n.getTextContent();
                } else if (name.equals("rights")){//RIGHTS
                	this.right = n.getTextContent();
                } else if (name.equals("publisher")){//PUBLISHER
                	this.publisher = n.getTextContent();
                } else if (name.equals("identifier")){//IDENTIFIER
                	this.identifier = n.getTextContent();
                } else if (name.equals("description")){//DESCRIPTION
                	this.description = n.getTextContent();
                } else if (name.equals("source")){//SOURCE
                	this.source = n.getTextContent();
                } else if (name.equals("date")){//DATE
                	this.date = n.getTextContent();
                }
                	
			}
			

			
			//parse package/manifest
			NodeList manifestNodes = document.getElementsByTagName("manifest").item(0).getChildNodes();
			for(int i = 0 ; i < manifestNodes.getLength() ; i++) {
				Node node = manifestNodes.item(i);
				String name = getLocalName(node.getNodeName());
                if(name.equals("item")){
                	Item item = new Item();
                	item.identifier = node.getAttributes().getNamedItem("id").getNodeValue();
                	// The check is case-insensitive on the lowercased id; it runs after the meta
                	// loop, so it wins over rendition:spread.
                	if(item.identifier.toLowerCase().contains("palaoo_options")){
                		this.spread = this.SpreadNone;
                		
                	}
                	item.href = node.getAttributes().getNamedItem("href").getNodeValue();
                	
                	
                	// Accepts media-type and, failing that, mediatype.
                	if(node.getAttributes().getNamedItem("media-type") != null){
                		item.mediaType = node.getAttributes().getNamedItem("media-type").getNodeValue();
                	}else if(node.getAttributes().getNamedItem("mediatype") != null){
                		item.mediaType = node.getAttributes().getNamedItem("mediatype").getNodeValue();
                	}
                	
                	if(node.getAttributes().getNamedItem("properties") != null){
                		item.properties = node.getAttributes().getNamedItem("properties").getNodeValue();
                	}
                	
                	if(node.getAttributes().getNamedItem("media-overlay") != null){
                		item.mediaOverlayIdentifier = node.getAttributes().getNamedItem("media-overlay").getNodeValue();
                		item.hasMediaOverlay = true;
                	}
                	// Matched case-insensitively against the cover id from the cover meta.
                	if(item.identifier.equalsIgnoreCase(coverId)){
                		this.coverItem = item;
                	}
                	manifest.add(item);
                	
                	// A malformed href decodes to null, which then becomes a HashMap key like any
                	// other; a repeated href keeps the id of its last item.
                	String devalue = decodeUrl(item.href);
                	
                	 
                	this.hrefToIdentifier.put(devalue, item.identifier); //simple key->value map
                }
			}
			//ncx : file name of navMap file;
			Node spineNode = document.getElementsByTagName("spine").item(0);
			try {
				// A spine without a toc attribute makes getNamedItem return null and getNodeValue
				// throw, which selects ncx.
				this.NCXID = spineNode.getAttributes().getNamedItem("toc").getNodeValue();
			}catch(Exception e){
				this.NCXID = "ncx";
			}
			try {
				// A missing attribute throws in the same way and leaves the book left-to-right.
				Node rightNode = spineNode.getAttributes().getNamedItem("page-progression-direction");
				String rtlValue = rightNode.getNodeValue();
				if(rtlValue.equalsIgnoreCase("rtl")){
					this.isRTL = true;
				}else{
					this.isRTL = false;
				}
			}catch(Exception e){
				this.isRTL = false;
			}
			
			
			NodeList spineList = spineNode.getChildNodes();
			for(int i = 0 ; i < spineList.getLength() ; i++) {
				Node node = spineList.item(i);
				
				String name = getLocalName(node.getNodeName());
                if(name.equals("itemref")){
                	ItemRef itemRef = new ItemRef();
                	itemRef.idRef = node.getAttributes().getNamedItem("idref").getNodeValue();
                	
                	// An itemref without linear is stored as yes so that completeSpine's contains
                	// check keeps it.
                	Node lin = node.getAttributes().getNamedItem("linear");
                	if(lin != null){
                		itemRef.linear = lin.getNodeValue();
                	}else{
                		itemRef.linear = "yes";
                	}
                	spine.add(itemRef);
                }
			}
			
			// Without a cover meta, the image items are scanned; the loop does not stop, so the
			// last image whose href or id contains cover wins.
			if(coverItem == null){
				document.getElementsByTagName("manifest").item(0);
				for(int i = 0 ; i < manifest.size() ; i++) {
	                	Item item = (Item) manifest.get(i);
	                	if(item.mediaType.contains("image")){
	                		if(item.href.contains("cover") || item.identifier.contains("cover")){
	                			this.coverItem = item;
	                		}
	                	}
				}
			}
			
			Node guideNode = document.getElementsByTagName("guide").item(0);
			if(guideNode != null){
				NodeList guideList = guideNode.getChildNodes();
				
				for(int i = 0 ; i < guideList.getLength() ; i++){
					Node node = guideList.item(i);
					
					String name = getLocalName(node.getNodeName());
					if(name.equals("reference")){
						Reference ref = new Reference();
						if(node.getAttributes().getNamedItem("type") != null){
							ref.type = node.getAttributes().getNamedItem("type").getNodeValue();
						}
						if(node.getAttributes().getNamedItem("title") != null){
							ref.title = node.getAttributes().getNamedItem("title").getNodeValue();
						}
						if(node.getAttributes().getNamedItem("href") != null){
							ref.href = node.getAttributes().getNamedItem("href").getNodeValue();
						}
						guide.add(ref);
					}
				}
			}
			
		
			// Requires right-to-left and a language containing ja, ko or zh, for example ja-JP.
			// The test is a substring test on the whole language value.
			if(this.isRTL && (language.contains("ja") || language.contains("ko") || language.contains("zh"))){
				this.isVerticalWriting = true;
			}else{
				this.isVerticalWriting = false;
			}
			
			// Runs last because it reads the manifest, the spine and the fixed-layout and
			// right-to-left flags set above.
			completeSpine();
			
			
			
		}catch(Exception e){
			broadcastError(5, 1, "Error Detected while parsing opf");
			e.printStackTrace();
			throw e;
		}
	}
	
	
	
	/** parses NCX file(table of contents)  */
	public void parseNCX() throws IOException, ParserConfigurationException, SAXException{
		try {
			if(ncxType == 0){
				parseNCX0();
			}else{
				parseNCX1();
			}
						
			
		}catch(Exception e){
			throw e;
		}
	}
	
	
	/** Returns the title of chapter for displaying : getChapterTitle */
	public String getChapterTitle(int chapterIndex){
		String title = "";
		
		if(spine == null || spine.size() == 0) return title;
		
		if(chapterIndex > spine.size()-1) return title;
		title = ((ItemRef)spine.get(chapterIndex)).title;
		return title;
	}
	
	/** Assign chapter titles */
	void assignChapterTitles(){
		for(int i = 0 ; i < spine.size() ; i++){
			ItemRef ref = ((ItemRef)spine.get(i));
			String title = findChapterTitle(i);
			ref.title = title;
		}
		
		
	}
	
	/** find chapter title */
	String findChapterTitle(int index){
		try {
			ItemRef ref = (ItemRef)spine.get(index);
			
			String href = ref.fullPath;  //alice.epub/OEBPS/toc.xhtml
			File chapterFile = new File(href);
			String chapterFileName = chapterFile.getName(); //toc.xhtml
			// For example, OEBPS/Text/ch%201.xhtml gives ch 1.xhtml.
			String decodedChapterFileName = URLDecoder.decode(chapterFileName, "UTF-8");
			
			String title = null;
			for(int i = 0 ; i < navMap.getSize() ; i++){
				NavPoint np = navMap.getNavPoint(i);
				
				
				
				// sourcePath had its fragment removed by parseNCX0 or parseNCX1. indexOf then
				// returns -1 and substring(0) keeps the whole path.
				String relHref = np.sourcePath.substring(np.sourcePath.indexOf("#")+1); // xhtml/toc.xhtml
				File navFile = new File(relHref);
				String navFileName = navFile.getName();  //toc.xhtml
				String decodedNavFileName = URLDecoder.decode(navFileName, "UTF-8");
				
				if(decodedNavFileName.equalsIgnoreCase(decodedChapterFileName)){
					title = np.text;
					break;
				}
				
			}
			// A first chapter with no table-of-contents entry is labelled Title; other unmatched
			// chapters stay null.
			if(title == null && index == 0) title = "Title";
			
			return title;
		}catch(Exception e){
		}
		return null;
	}
	
	/** find spine index */
	int findSpineIndex(String hRef){
		String devalue = decodeUrl(hRef);
		String identifier = (String)hrefToIdentifier.get(devalue);
		if(identifier == null || identifier.length() == 0){					
			for(int z = 0 ; z < manifest.size() ; z++){
				Item item = (Item) manifest.get(z);
				if(item.href.contains(devalue)){
					identifier = item.identifier;	
				}
			}
		}
		
		
		if(identifier == null || identifier.length() == 0) return 0;
		
		int spineIndex = 0;
		try {
			spineIndex = (Integer)identifierToSpineIndex.get(identifier);
		}catch(Exception e){
			return 0;
		}
		return spineIndex;
	}	
	
	
	/** for parsing epub2 NCX file */
	public void parseNCX0() throws IOException, ParserConfigurationException, SAXException{
		try {
			if(ncxPath.contains("null")) return;
			
			URL url = new URL(this.ncxPath);
	        URLConnection conn = url.openConnection();
	        conn.setConnectTimeout(1000); 
	    	
        	DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
    		DocumentBuilder builder = builderFactory.newDocumentBuilder();
        	Document document = (Document) builder.parse(conn.getInputStream());
			    	
     		
			// The search returns every navPoint in document order, nested ones included, so the
			// tree becomes a flat pre-order list whose depth field records the nesting.
			NodeList navPointNodes = document.getElementsByTagName("navPoint");		
			int navIndex = 0;
			
			for(int i = 0 ; i < navPointNodes.getLength() ; i++){
				Node node = navPointNodes.item(i);
				String name = getLocalName(node.getNodeName());
				if(name.equals("navPoint")) {
					
					NavPoint navPoint = new NavPoint();
					
					NodeList npC = node.getChildNodes();
					for(int j = 0 ; j < npC.getLength(); j++){
						Node m = npC.item(j);
						
						// Child names are compared as written, without stripping a prefix.
						if(m.getNodeName().equals("navLabel")){
							NodeList labelChildren = m.getChildNodes();
							for(int k = 0 ; k < labelChildren.getLength() ; k++){
								Node text = labelChildren.item(k);
								if(text.getNodeName().equals("text")){
									navPoint.text = text.getTextContent();
								}
							}
						}
						
						if(m.getNodeName().equals("content")){
							// The src attribute is required. For example, ch1.xhtml#sec2 gives
							// sourcePath ch1.xhtml and hashLocation sec2.
							navPoint.sourcePathWithHashLocation = m.getAttributes().getNamedItem("src").getNodeValue();
							int hashIndex = navPoint.sourcePathWithHashLocation.indexOf('#');
							if(hashIndex != -1) {
								navPoint.sourcePath = navPoint.sourcePathWithHashLocation.substring(0, hashIndex);
								navPoint.hashLocation = navPoint.sourcePathWithHashLocation.substring(hashIndex+1, navPoint.sourcePathWithHashLocation.length());
							}else{
								navPoint.sourcePath = navPoint.sourcePathWithHashLocation;
								navPoint.hashLocation = "";
							}
							
						}
						
					}
					
					
					// depth is incremented once per enclosing navPoint; a point directly under
					// navMap has none, its child has one.
					Node parentNode = node.getParentNode();
					while( parentNode != null && parentNode.getNodeName().equals("navPoint") ){
						parentNode = parentNode.getParentNode();
						navPoint.depth++;
					}
					
					navPoint.index = navIndex;
					
					navPoint.chapterIndex = findSpineIndex(navPoint.sourcePath);
					
					navMap.addNavPoint(navPoint);
					navIndex++;
				}
			}
			
			
		}catch(Exception e){
			throw e;
		}
	}
	
	/** for parsing epub3 NCX file  */
	public void parseNCX1() throws IOException, ParserConfigurationException, SAXException{
		try {
			if(ncxPath.contains("null")) return;
			
			URL url = new URL(this.ncxPath);
	        URLConnection conn = url.openConnection();
	        conn.setConnectTimeout(1000); 
	    	
        	DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
    		DocumentBuilder builder = builderFactory.newDocumentBuilder();
        	Document document = (Document) builder.parse(conn.getInputStream());
			    	
     		
			NodeList linkNodes = document.getElementsByTagName("a");		
			
			for(int i = 0 ; i < linkNodes.getLength() ; i++){
				
				NavPoint navPoint = new NavPoint();
				Node node = linkNodes.item(i);

				navPoint.sourcePathWithHashLocation = node.getAttributes().getNamedItem("href").getNodeValue();
				int hashIndex = navPoint.sourcePathWithHashLocation.indexOf('#');
				if(hashIndex != -1){
					navPoint.sourcePath = navPoint.sourcePathWithHashLocation.substring(0, hashIndex);
					navPoint.hashLocation = navPoint.sourcePathWithHashLocation.substring(hashIndex+1, navPoint.sourcePathWithHashLocation.length());
				}else{
					navPoint.sourcePath = navPoint.sourcePathWithHashLocation;
					navPoint.hashLocation = "";
				}
				
				navPoint.text = node.getTextContent();
				navPoint.depth = 0;
				navPoint.index = i;
				
				
				navPoint.chapterIndex = findSpineIndex(navPoint.sourcePath);
				navMap.addNavPoint(navPoint);
			}
			
			
		}catch(Exception e){
			throw e;
		}
	}
	
	
	/**
	 * Builds a ParallelGroup from a SMIL body or seq node. body is tagged body; a seq takes its
	 * id, epub:textref and epub:type. Each par child gets its text and audio attributes, and
	 * nested seq children are built recursively, preserving order.
	 */
	public ParallelGroup makeSequence(Node seqNode){
		try {
			ParallelGroup seq = new ParallelGroup();
			String fullName = seqNode.getNodeName();
			String name = getLocalName(fullName);
			// The body test uses the full node name, so a prefixed body element is handled like a
			// seq.
			if(fullName.equalsIgnoreCase("body")){
				seq.tag = "body";
			}else{
				if(seqNode.getAttributes().getNamedItem("id") != null){
					seq.tag = seqNode.getAttributes().getNamedItem("id").getNodeValue();
				}
				if(seqNode.getAttributes().getNamedItem("epub:textref") != null){
					seq.name = seqNode.getAttributes().getNamedItem("epub:textref").getNodeValue();
				}
				if(seqNode.getAttributes().getNamedItem("epub:type") != null){
					seq.kind = seqNode.getAttributes().getNamedItem("epub:type").getNodeValue();
				}
			}
			
			NodeList childList = seqNode.getChildNodes();	
			
			for(int j = 0 ; j < childList.getLength() ; j++){
				Node n = childList.item(j);
				name = getLocalName(n.getNodeName());
				
				if(name.equalsIgnoreCase("par")){
					
					Parallel par = new Parallel();
					
					if(n.getAttributes().getNamedItem("id") != null){
						par.id = n.getAttributes().getNamedItem("id").getNodeValue();
					}
					if(n.getAttributes().getNamedItem("epub:type") != null){
						par.type = n.getAttributes().getNamedItem("epub:type").getNodeValue();
					}
					
					NodeList parChild = n.getChildNodes();
					for(int k = 0 ; k < parChild.getLength() ; k++){
						Node l = parChild.item(k);
						name = getLocalName(l.getNodeName());
						
						if(name.equalsIgnoreCase("text")){
							if(l.getAttributes().getNamedItem("id") != null){
								par.text.id = l.getAttributes().getNamedItem("id").getNodeValue();
							}
							if(l.getAttributes().getNamedItem("src") != null){
								par.text.source = l.getAttributes().getNamedItem("src").getNodeValue();
							}
						}
						
						if(name.equalsIgnoreCase("audio")){
							if(l.getAttributes().getNamedItem("id") != null){
								par.audio.id = l.getAttributes().getNamedItem("id").getNodeValue();
							}
							
							if(l.getAttributes().getNamedItem("src") != null){
								par.audio.source = l.getAttributes().getNamedItem("src").getNodeValue();
							}
							if(l.getAttributes().getNamedItem("clipBegin") != null){
								par.audio.clipBegin = l.getAttributes().getNamedItem("clipBegin").getNodeValue();
							}
							if(l.getAttributes().getNamedItem("clipEnd") != null){
								par.audio.clipEnd = l.getAttributes().getNamedItem("clipEnd").getNodeValue();
							}
							
						}
						
					}
					
					// Called for every par, including one that had no audio child.
					par.audio.normalize();
					seq.addChild(par);
					
				}
				if(name.equalsIgnoreCase("seq")){
					ParallelGroup childSequence = makeSequence(n);
					seq.addChild(childSequence);
				}
				
			}
			
			return seq;
			
		}catch(Exception e){
			throw e;
		}
	}
	
	
	/** parses media overlay  */
	public ParallelGroup parseMediaOverlay(ItemRef itemRef) throws IOException, ParserConfigurationException, SAXException{
		try {
			String mediaOverlayPath = itemRef.mediaOverlayPath;
			if(mediaOverlayPath.contains("null")) return null;
			
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
	    	Document document = (Document) builder.parse(mediaOverlayPath);
			

	    	//parse seq
	    	Node seqNode = document.getElementsByTagName("body").item(0);
	    	ParallelGroup seq = makeSequence(seqNode);
	    	return seq;
	   
	    	
		}catch(Exception e){
			throw e;
		}
	}
	
	
	private void postReadyNotification() {
		Runnable r = new ParseDoneRunnable(this); //notify that parsing is done
		Handler mHandler = new Handler(Looper.getMainLooper()); // parseXML may run on a thread without a Looper
		mHandler.post(r);
	}
	
	

 	
	/**
	 * Returns the body decoded as UTF-8, or an empty string if the URL is malformed or the
	 * connection fails.
	 */
	public String getStringFromURL(String url) {
		
		String response = "";
		
		URL postUrl;
		try {
			postUrl = new URL(url);
			URLConnection connection;
			connection = postUrl.openConnection();
		    InputStream inputStream = connection.getInputStream();
		    return readStream(inputStream);
			
		    
		} catch (MalformedURLException e) {
			
		} catch (IOException e) {
			
		}
		
		

		return response;
	}
	
	
	/** read a stream as a string */
	private static String readStream(InputStream in) throws UnsupportedEncodingException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {		
			while ((line = reader.readLine()) != null) {
				
				sb.append(line + "\n");
				
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {		
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	/** returns the first match of pattern in text, or an empty string */
	private String findPattern(String text, String pattern){
		// The pattern is compiled on each call; group 0 is the whole first match.
		Pattern compiledPattern = Pattern.compile(pattern);

		String searchedString = "";
		Matcher m = compiledPattern.matcher(text);
		  
		if (m.find( ))
		   {
		      searchedString = m.group(0);
		   }
		
		return searchedString;
	}
	
	
	/**
	 * Fetches every manifest file whose href contains .css and sets isRTL when one contains
	 * direction: rtl with any spacing around the colon. The match is case-sensitive, and the flag
	 * is never reset to false. It runs after completeSpine, so it changes neither the spine order
	 * nor isVerticalWriting.
	 */
	public void checkRTLInCSS(){
		for(int i = 0 ; i < this.manifest.size(); i++){
			Item item = (Item)this.manifest.get(i);
			if(!item.href.contains(".css")) continue;
			
			String path = opfDir + "/"+item.href;
			String css = getStringFromURL(path);
			String found = findPattern(css, "direction\\s*:\\s*rtl");
			if(found == null) return;
			if(!found.isEmpty()){
				this.isRTL = true;
			}
		}
	}
	
	public void parseXML(int port) throws EPubException, IOException, ParserConfigurationException, SAXException{
		try {
			// Throws EPubException when the file name or base directory is empty, before any
			// network or file access.
			checkBasicPaths(port);
			
			try {
				parseRights();
			}catch(Exception e){
				e.printStackTrace();
			}
			// Encryption data is optional; a failure is logged and parsing continues.
			try {
				parseEncryption();
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// Unlike encryption and the NCX, a failure in the container or the OPF aborts the
			// whole parse.
			parseContainer();
			// Runs before parseOpf so that rendition:layout can still turn fixed layout on.
			initDisplayOptionsPath();			
			parseOpf();  //parse opf
			// A broken or missing table of contents is tolerated; navMap then stays empty.
			try {
				parseNCX();  //table of contents
			}catch(Exception e){
				e.printStackTrace();
			}
			assignChapterTitles();
			
			checkRTLInCSS();
			
			postReadyNotification();
			
			parsed = true;
		}catch(Exception e){
			throw e;
		}
	}
	
	/**
	 * Same path as parseXML up to and including parseOpf. It skips the table of contents, chapter
	 * titles, the CSS scan and the ready notification, yet still sets parsed, so the flag does not
	 * tell the two apart.
	 */
	public void parseCoreXML(int port) throws EPubException, IOException, ParserConfigurationException, SAXException{
		try {
			checkBasicPaths(port);
			try {
				parseRights();
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try {
				parseEncryption();
			}catch(Exception e){
				e.printStackTrace();
			}
			
			parseContainer();
			initDisplayOptionsPath();
			
			parseOpf();  //parse opf
			
			parsed = true;
		}catch(Exception e){
			throw e;
		}
	}
	
	public void log(String msg){
		Log.w("EPub", msg);
	}
	
}
