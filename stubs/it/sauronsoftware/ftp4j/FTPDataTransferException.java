// Sostituto di ftp4j scritto per questo progetto, sopra commons-net (org.apache.commons.net.ftp).
package it.sauronsoftware.ftp4j;

/** Errore di I/O durante il passaggio dei dati. */
public class FTPDataTransferException extends Exception {

	public FTPDataTransferException(String messaggio, Throwable causa) {
		super(messaggio, causa);
	}
}
