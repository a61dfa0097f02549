/*
 * Pairs an arbitrary key with an arbitrary value. Only the key has a setter, so the value stays as
 * the constructor set it.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class ChiaveValore implements Serializable {

	private Object chiave;
	private Object valore;

	public ChiaveValore(Object chiave, Object valore) {
		this.chiave = chiave;
		this.valore = valore;
	}

	public Object getChiave() {
		return chiave;
	}
	public void setChiave(Object chiave) {
		this.chiave = chiave;
	}
	public Object getValore() {
		return valore;
	}
}
