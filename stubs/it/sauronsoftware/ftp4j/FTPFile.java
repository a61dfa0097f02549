// Sostituto di ftp4j scritto per questo progetto, sopra commons-net (org.apache.commons.net.ftp).
package it.sauronsoftware.ftp4j;

/** Voce dell'elenco di una directory remota. */
public class FTPFile {

	private final String name;

	FTPFile(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
