/*
 * Collects string parameters in a HashMap and renders them either as a URL-encoded query string or
 * as name/value pairs with encoded values. The order follows HashMap iteration, not insertion.
 */
package com.syrevan.epub;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class ParamBuilder{
	HashMap params = new HashMap();

	public void put(String key, String value){
		this.params.put(key, value);
	}
	@Override
	public String toString(){
		String value = "";
		try{
			Iterator it = this.params.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pairs = (Map.Entry)it.next();
				String key = (String)pairs.getKey();
				String paramValue = (String)pairs.getValue();
				String correctedValue= URLEncoder.encode(paramValue, "UTF-8");

				String pairString = key+"="+correctedValue+"&";
				value = value+ pairString;
			}
			value = value.substring(0, value.length()-1);
		}catch(Exception e){
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Values are URL-encoded here, and any failure returns null instead of a partial list.
	 */
	public List toNameValuePairs(){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		try{
			Iterator it = this.params.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pairs = (Map.Entry)it.next();
				String key = (String)pairs.getKey();
				String value = (String)pairs.getValue();
				String correctedValue= URLEncoder.encode(value, "UTF-8");
				nameValuePairs.add(new BasicNameValuePair(key, correctedValue));
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		return nameValuePairs;
	}
}
