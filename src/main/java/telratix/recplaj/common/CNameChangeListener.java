/*
 * Callback that receives the CNameTable whose CNAME or name entry has just been added or changed.
 */
package telratix.recplaj.common;

public interface CNameChangeListener{
	public void cnameChanged(CNameTable cnt);
}
