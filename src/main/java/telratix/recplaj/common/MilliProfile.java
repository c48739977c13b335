package telratix.recplaj.common;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;

/**
	Keeps track of user's activity from a list of timestamps
*/
public class MilliProfile implements CNameChangeListener {
	/**
	 * Default participant slots, initial list capacity per participant, and the packet count a
	 * second must exceed to count as active.
	 */
	public static int DCNAMESIZE = 20;
	public static int DPROFISIZE = 4000;
	public static int THRESHOLD = 25;
	int current_no_profiles;

	/**
	 * wallclock records which kind of time the newest participant started with, so mixed calls can
	 * be warned about.
	 */
	boolean ignoreWallclock = true;
	boolean printJitterLog = false;
	boolean wallclock = false;

	/**
		Absolute starting time to check against wall clock timestamps
	*/
	long sttime; 

	String[] cname;
	String[] name;
	int[] ssrc;
	int[] strtpts;
	int[] offset; 
	ArrayList[] profile;

	/* Sampling period in milliseconds, indexed by payload type (0 = unknown) */
	public static double[] period = {1/8d,1/8d, 1/8d,1/8d, 1/8d,1/8d, 1/16d, 1/8d,
		 1/8d, 1/16d, 1/44.1d, 1/44.1d, 0.0, 0.0, 1/90d, 1/90d, 1/11.025d, 1/22.05d,
		 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1/90d,
		 1/90d, 1/90d, 1/90d, 1/90d, 1/90d, 1/90d, 1/90d, 1/90d,
		 1/90d};

	public MilliProfile(long sttime) {
		initialise(sttime, DCNAMESIZE);
	}

	public MilliProfile(long sttime, int dcnamesz) {
		initialise(sttime, dcnamesz);
	}

	private void initialise(long sttime, int dcnamesz) {
		this.sttime = sttime;
		cname=new String[dcnamesz];
		name=new String[dcnamesz];
		strtpts=new int[dcnamesz];
		offset=new int[dcnamesz]; 
		ssrc=new int[dcnamesz];
		profile=new ArrayList[dcnamesz];
		current_no_profiles = 0;
	}

	/**
	*  Adds a sampling timestamp packet to internal data structures. 
	*  @param t offset in milliseconds from call beginning
	* 
	*  @param tsp sampling timestamp of the packet
	*
	*  @param ssrc of source packet
	*  @param pt payload type
	*/
	public void addTimestamp(int t, int tsp, int ssrc, int pt) {
		// A payload type outside the period table, or one with a 0 period, has no known rate, so
		// the arrival time t is used instead.
		if (pt >= period.length || pt<0 || period[pt] ==0) {
			// should use wallclock timestamp
			addTimestamp(t, ssrc);
			return;
		}
		// The first packet anchors the source: its arrival time becomes the offset and its RTP
		// timestamp the origin for later packets.
		int i = getParticipantIndex(ssrc);
		if (i<0) {
			i = addParticipant(ssrc);
			offset[i]=t;
			strtpts[i]=tsp;
			profile[i].add(new Integer(t));
			wallclock = false;
		} else { 
			// Later packets map to offset + (tsp - start) * period; with period 1/8, start 8000,
			// tsp 16000 and offset 500 this gives 1500 ms.
			if (wallclock)
				System.err.println("Warn: intercalated wallclock/sampling time calls");
			// adds offset 
			profile[i].add(new Integer(offset[i] + (int) ((tsp-strtpts[i]) * period[pt])));
		}
		// Logs the derived time, arrival time, slot and SSRC as one CSV line.
		if (printJitterLog)
			System.out.println(profile[i].get(profile[i].size()-1) + ","+t+","+i+","+ssrc);
	}

	/**
		Adds a wall-clock timestamp
	*/
	public void addTimestamp(int t, int ssrc) {
		// A known source always accepts arrival times; an unknown one is added only when
		// ignoreWallclock is off.
		int i = getParticipantIndex(ssrc);
		if (i<0) 
			if (ignoreWallclock) {
				System.err.println("Warn: Unknown sampling rate for packet type "+i+". Ignoring it!");
				return;
			} else {
				System.err.println("Warn: using wallclock for SSRC="+ssrc);
				i = addParticipant(ssrc);
				wallclock = true;
				offset[i]=t;
				profile[i].add(new Integer(t));
			}
		else { 
			if (!wallclock)
				System.err.println("Warn: intercalated wallclock/sampling time calls");
			profile[i].add(new Integer(t));
		}
	}

	public void setIgnoreWallclock(boolean iw) {
		ignoreWallclock = iw;
	}

	public boolean getIgnoreWallclock() {
		return ignoreWallclock;
	}

	/**
	 * Skips the slots without a CNAME.
	 */
	public int getParticipantIndex(String cn) {
		for (int i=0; i < current_no_profiles; i++)
			if (cname[i] != null && cname[i].equals(cn))
				return i;
		return -1;
	}

	public int getParticipantIndex(int ssr) {
		for (int i=0; i < current_no_profiles; i++)
			if (ssrc[i] == ssr)
				return i;
		return -1;
	}

	public int addParticipant(int ssr) {
		// Running out of slots ends the whole program.
		if (current_no_profiles == ssrc.length) {
			System.err.println("Error: Maximum number of profiles exceeded.");
			System.exit(0);
		}
		cname[current_no_profiles] = null;
		ssrc[current_no_profiles] = ssr;
		profile[current_no_profiles] = new ArrayList(DPROFISIZE);
		return current_no_profiles++;
	}

	/**
		CName change listener
	*/
	public void cnameChanged(CNameTable ct) {
		// Copies the CNAME and name of the table's last changed entry onto the participant with
		// that SSRC.
		int  sr = ct.getLastSSRCChange();
		int i = getParticipantIndex(sr);
		if (i < 0)
			return; // participant wasn't even in profile
		cname[i]= ct.getLastCNameChange();
		name[i]= ct.getLastNameChange(); 
	}

	/**
		Outputs a CSV representation of the profile
	*/
	public void printSecCVSProfile(PrintStream out) {
		// One column per participant and one row per second; shorter profiles are padded with 0.
		String[] headingNames = getCSVHeadingNames();
		int x = current_no_profiles - 1;
		for (int i=0 ; i < current_no_profiles; i++)
			out.print(headingNames[i]+ (i < x? "," : "\n"));
		byte[][] mtrx = new byte[current_no_profiles][];
		int maxProfileLen = 0;
		for (int i=0 ; i < current_no_profiles; i++) {
			mtrx[i]=getParticipantProfile(i);
			if (mtrx[i].length > maxProfileLen)
				maxProfileLen = mtrx[i].length;
		}
		for (int j=0; j < maxProfileLen; j++)
			for(int i=0;i < current_no_profiles; i++ )
				out.print((j < mtrx[i].length ? mtrx[i][j] : 0)+ (i < x? "," : "\n"));
	}

	/**
	*	Returns the received activity profile of all senders
	*/
	public byte[][] getProfileMatrix() {
		byte[][] mtrx = new byte[current_no_profiles][];
		for (int i=0 ; i < current_no_profiles; i++)
			mtrx[i]=getParticipantProfile(i);
		return mtrx;
	}

	/**
	*	Gets CSV headings for users
	*/
	public String[] getCSVHeadingNames() {
		String[] headingNames = new String [current_no_profiles];
		for (int i = 0 ; i < headingNames.length; i++) {
			// Tries successive naming options until the heading differs from every heading already
			// chosen.
			int nt = 1; // priority level of participant name
			String nm = getParticipantName(i, nt++);
			while (containName(headingNames, nm))
				nm = getParticipantName(i, nt++);
			headingNames[i] = nm;
		}
		return headingNames;
	}

	/**
	*	Participant name. Trying it successively:
	*  <ol>
	*  <li> Logined name
	*  <li> cname login name (user id)
	*  <li> P_ssrc
	*  <li> Participant + index
	*  </ol>
	*  
	*/
	public String getParticipantName(int index, int tryno) {
		System.err.println( "i="+index + " ch=" + tryno + " nm[i]" + name[index]);
		// Each tryno skips the options before it; 4 or more always gives Participant_index.
		if (tryno <= 1 && name[index]!=null && name[index].length() > 0)
			return name[index];
		if (tryno <= 2 && cname[index]!=null && cname[index].length() > 0)
			return getLoginName(cname[index]);
		if (tryno <= 3)
			return "P_" + ssrc[index];
		return "Participant_"+index; 
	}

	/** 
		one sec byte array for cname passed or null if not found
	*/
	public byte[] getParticipantProfile(String cnam) {
		int i = getParticipantIndex(cnam);
		if (i < 0)
			return null;
		return getParticipantProfile(i);
	}

	/**
		one sec byte array representing talk profile of participant
	*/
	public byte[] getParticipantProfile(int i) {
		// Sorts the stored list in place. The result has one byte per whole second up to the
		// latest time, e.g. a last time of 3500 ms gives 3 entries.
		Collections.sort(profile[i]);
		int l = profile[i].size();
		int tend = ((Integer)profile[i].get(l-1)).intValue();
		byte[] r = new byte[tend/1000];
		System.err.println("Duration="+r.length);
		int tprev = 0, ri=0, ccount=0;
		for (int j=0 ; j < l ; j++) {
			int tcur = ((Integer)profile[i].get(j)).intValue();
			// Each packet closes every second it lies beyond, and a second is marked 1 only when more
			// than THRESHOLD packets fell in it. The final partial second is never emitted.
			while (tcur - tprev > 1000) {
				r[ri++] = ccount > THRESHOLD ? (byte)1 : (byte)0;
				tprev+=1000;
				ccount=0;
			}
			ccount++;
		}
		return r;
	}

	// parses cname and returns login name in it
	public static String getLoginName(String cname) {
		// Returns the text before the first '@', e.g. "user@host" gives "user"; without an '@' it
		// returns "anonymous".
		int ix = cname.indexOf('@');
		if (ix < 0)
			return "anonymous";
		return cname.substring(0, ix);
	}

  private static boolean containName(String[] hnames, String nm) {
  	for (int i = 0; i < hnames.length ; i++)
  		if (nm.equals(hnames[i]))
  			return true;
  	return false;
  }

	public void setPrintJitterLog(boolean pjlog) {
		this.printJitterLog = pjlog;
	}
}
