/*
 * Serializable holder for three untyped values that the constructor sets together and that can
 * then be replaced one at a time. Callers must cast on reading, and no value is checked for null.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class TreOggetti implements Serializable {

	private Object uno;
	private Object due;
	private Object tre;
		
	public TreOggetti(Object uno, Object due, Object tre) {
		super();
		this.uno = uno;
		this.due = due;
		this.tre = tre;
	}
	public Object getUno() {
		return uno;
	}
	public void setUno(Object uno) {
		this.uno = uno;
	}
	public Object getDue() {
		return due;
	}
	public void setDue(Object due) {
		this.due = due;
	}
	public Object getTre() {
		return tre;
	}
	public void setTre(Object tre) {
		this.tre = tre;
	}
	
}
