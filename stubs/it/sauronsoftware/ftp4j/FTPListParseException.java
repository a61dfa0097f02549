// Sostituto di ftp4j scritto per questo progetto, sopra commons-net (org.apache.commons.net.ftp).
package it.sauronsoftware.ftp4j;

/** Elenco dei file non interpretabile. */
public class FTPListParseException extends Exception {

	public FTPListParseException(String messaggio) {
		super(messaggio);
	}
}
