// Sostituto di ftp4j scritto per questo progetto, sopra commons-net (org.apache.commons.net.ftp).
package it.sauronsoftware.ftp4j;

/** Risposta del server che non segue il protocollo. */
public class FTPIllegalReplyException extends Exception {

	public FTPIllegalReplyException(String messaggio) {
		super(messaggio);
	}
}
