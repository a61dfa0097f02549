// Sostituto di ftp4j scritto per questo progetto, sopra commons-net (org.apache.commons.net.ftp).
package it.sauronsoftware.ftp4j;

/** Trasferimento interrotto dal server (426). */
public class FTPAbortedException extends Exception {

	public FTPAbortedException(String messaggio) {
		super(messaggio);
	}
}
