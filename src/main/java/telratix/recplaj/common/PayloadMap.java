/*
 * Builds a 256-slot payload type table from a text resource at a URL. Slots are indexed by the
 * order of the data lines, not by any number inside them. Errors while opening, reading or parsing
 * are printed, and any slots not yet filled keep the default.
 */
package telratix.recplaj.common;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

public class PayloadMap {
	PayloadType [] map = new PayloadType[256];

	public PayloadMap(String url) {
		try {
			setupMap(new URL(url));
		} catch (Exception e) { System.out.println(e);}
	}

	public PayloadMap(URL url) {
		setupMap(url);
	}

	private void setupMap(URL url) {
		// One default instance is shared by every slot that no line fills.
		PayloadType pt = new PayloadType();
		for (int i = 0 ; i < map.length; i++)
			map[i] = pt;
		try {
			URLConnection urlConnection = url.openConnection();
			urlConnection.setUseCaches(false);
			BufferedReader in = new BufferedReader(new InputStreamReader( urlConnection.getInputStream()) );
			String str; 
			// c counts data lines only, so blanks and '#' lines are skipped: the third data line
			// goes to slot 2. More than 256 data lines throw inside the loop, and the catch below
			// ends loading.
			int c = 0;
			while ((str = in.readLine()) != null) 
				if (str.length() > 0 && str.charAt(0)!= '#')
					map[c++]=parseLine(str);
			in.close();
		} catch (Exception e) { System.out.println(e);}
	}

	public PayloadType[] getMapArray() {
		return map;
	}

	public PayloadType getPayloadType(int n) {
		return map[n];
	}

	public PayloadType parseLine(String line) {
		StringTokenizer tk = new StringTokenizer(line, ",\n", false);
		// Expects at least three comma-separated fields; for example "X,8000,1" gives encoding X,
		// rate 8000 and one channel. Fewer fields or a non-numeric rate or channel throw, which
		// stops setupMap's loading.
		return new PayloadType(tk.nextToken(), new Integer(tk.nextToken()).intValue(), new Integer(tk.nextToken()).intValue());
	}

	public void printTypes(PrintStream out) {
		for (int i=0 ; i < map.length ; i++)
			out.println(map[i]);
	}
}
