/*
 * Checked exception that carries an optional error message.
 */
package it.jalrara.exception;

public class ModuloNonAbilitato extends Exception {
	String errore;

	/**
	 * Leaves errore null, so getError then returns null.
	 */
	public ModuloNonAbilitato() {
	}

	public ModuloNonAbilitato(String error) {
		super(error);
		errore = error;
	}

	public String getError() {
		return errore;
	}
}
