// Sostituto di ftp4j scritto per questo progetto, sopra commons-net (org.apache.commons.net.ftp).
package it.sauronsoftware.ftp4j;

/** Riceve l'andamento di un trasferimento. */
public interface FTPDataTransferListener {

	void started();

	/** length: byte passati dall'ultima chiamata. */
	void transferred(int length);

	void completed();

	void aborted();

	void failed();
}
