/*
 * Fetches the text at the given URL, parses it as one JSON object and returns its top-level keys
 * mapped to string values. Any exception from connecting, reading or parsing is logged, and the
 * map is returned as filled so far, which may be empty or hold only some keys.
 */
package com.dalmelio.sl.slplayer.parser;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class jsonParser {
	
	public static HashMap<String, String> parser (String ipUrl) {
		
		HashMap<String, String> result = new HashMap<String, String>();
		
		try{
			URL url = new URL(ipUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			
			BufferedInputStream is = new BufferedInputStream(urlConnection.getInputStream());
			BufferedReader reader = new BufferedReader
					(new InputStreamReader(is, "UTF-8"));

			String line = null;
			String jsonOutput = "";
			
			while((line = reader.readLine()) != null){
				Log.i("line",  line);
				// Lines are joined with no separator, so the lines {"a": and 1} become {"a":1}
				// before parsing.
				jsonOutput = jsonOutput + line;
			}

			JSONObject json = new JSONObject(jsonOutput);
			
			Iterator<String> iter = json.keys();
			
			while(iter.hasNext()){
				String key = iter.next();

				String value = json.getString(key);
				result.put(key, value);
			}			
			
		}catch(Exception e){
			Log.i("ERR", e.toString());
		}
		
		return result;
	}
	
}
