/*
 * Plain serializable holder for a label: an EAN code string, the text shown above it and an enable
 * flag, each read and written through a getter and setter with no checks.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class Etichetta implements Serializable{

	private String codeEAN;
	private String testoSopra;
	private boolean enable;
	
	public boolean isEnable() {
		return enable;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	public String getCodeEAN() {
		return codeEAN;
	}
	public void setCodeEAN(String codeEAN) {
		this.codeEAN = codeEAN;
	}
	public String getTestoSopra() {
		return testoSopra;
	}
	public void setTestoSopra(String testoSopra) {
		this.testoSopra = testoSopra;
	}
	
}
