/*
 * Checked exception; the message is kept by the superclass and also in errore.
 */
package it.jalrara.exception;

public class UtenteNonAutorizzato extends Exception {
	String errore;

	public UtenteNonAutorizzato() {
	}

	public UtenteNonAutorizzato(String error) {
		super(error);
		errore = error;
	}

	public String getError() {
		return errore;
	}
}
