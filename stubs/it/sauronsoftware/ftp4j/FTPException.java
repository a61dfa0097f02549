// Sostituto di ftp4j scritto per questo progetto, sopra commons-net (org.apache.commons.net.ftp).
package it.sauronsoftware.ftp4j;

/** Risposta negativa del server. */
public class FTPException extends Exception {

	public FTPException(String messaggio) {
		super(messaggio);
	}
}
