/*
 * Checked exception that carries an optional error message.
 */
package it.jalrara.exception;

public class UtenteNonLoggato extends Exception {
	String errore;

	public UtenteNonLoggato() {
	}

	/**
	 * Sets the message for both getMessage and getError.
	 */
	public UtenteNonLoggato(String error) {
		super(error);
		errore = error;
	}

	public String getError() {
		return errore;
	}
}
