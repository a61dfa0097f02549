/*
 * Checked exception whose message is readable through both getMessage and getError.
 */
package it.jalrara.exception;

public class PersoSessione extends Exception {
	String errore;

	public PersoSessione() {
	}

	public PersoSessione(String error) {
		super(error);
		errore = error;
	}

	public String getError() {
		return errore;
	}
}
