package telratix.recplaj.common;

/**
   Holds associations of cnames to sscrcs.
*/

public class CNameTable {
	int [] sssrc;
	String [] cname;
	String [] name; // human names of cnames
	int lastIndex = 0;
	int lastSSRCChangeIndex = 0;

	public boolean cnameChanged = false;
	public boolean nameChanged = false;

	/**
	 * n is the fixed capacity; once it is full, new sources are dropped and no entry is ever
	 * evicted.
	 */
	public CNameTable(int n) {
		sssrc = new int [n];
		cname = new String [n];
		name = new String [n];
	}

	/**
	 * An entry matches by sender SSRC or by CNAME, so a source that changes SSRC keeps its slot. A
	 * packet without a CNAME clears both flags and changes nothing.
	 */
	public void update(RTPControlPacket rpc) {
		SourceDescription sd = rpc.getSDES();
		String cn = sd.getSDESItem(sd.CNAME);
		String nm = sd.getSDESItem(sd.NAME);
		if (cn == null) {
			cnameChanged = false;
			nameChanged = false;
			return;
		}
		int i = 0;
		while (i<lastIndex && i<sssrc.length)
			if (sd.sssrc == sssrc[i] || cn.equals(cname[i])) {
				// updates the CNAME and returns
				sssrc[i] = sd.sssrc;
				// Records the slot so the getLast accessors report this entry to listeners.
				lastSSRCChangeIndex = i;
				cname[i] = cn;
				cnameChanged = false;
				if (nm != null && !nm.equals(name[i])) {
					// The name has changed (e.g. name and username)
					name[i] = nm;
					nameChanged = true;
				}
				else
					nameChanged = false;
				return;
			} else
				i++;
		// CNAME not found in table. Add it!
		if (lastIndex >= sssrc.length) {
			// Table is full
			cnameChanged = false;
			nameChanged = false;
			return;
		}
		sssrc[lastIndex] = sd.sssrc;
		cname[lastIndex] = cn;
		cnameChanged = true;
		lastSSRCChangeIndex = lastIndex;
		if (nm == null)
			// No user name found for this pkt
			nameChanged = false;
		else {
			name[lastIndex] = nm;
			nameChanged = true;
		}
		// lastIndex counts filled slots and is also the next free one.
		lastIndex++;
	}

	// search for sssrc and return associated cname
	public String getCName(int ssrc) {
		for (int i=0;i<lastIndex;i++)
			if (ssrc == sssrc[i])
				return cname[i];
		return null;
	}

	// Get sssrc associate to cn
	public int getSSSRC(String cn) {
		for (int i=0;i<lastIndex;i++)
			if (cn.equals(cname[i]))
				return sssrc[i];
		return -1;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0 ; i < lastIndex ; i++)
			sb.append("\n\t cn=" + cname[i] + "; ss=" + sssrc[i]);
		return sb.toString();
	}
	
	public String getLastCNameChange() {
		// Before any entry is added, these read the empty first slot and give null, null and 0.
		return (lastSSRCChangeIndex >=0) ? cname[lastSSRCChangeIndex] : null;
	}
	
	public String getLastNameChange() {
		return (lastSSRCChangeIndex >=0) ? name[lastSSRCChangeIndex] : null;
	}
	
	public int getLastSSRCChange() {
		return (lastSSRCChangeIndex >=0) ? sssrc[lastSSRCChangeIndex] : -1;
	}
}
