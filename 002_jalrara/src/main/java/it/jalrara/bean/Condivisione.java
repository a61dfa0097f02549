/*
 * Serializable holder for a share entry: the shared object's id, a tipo and the shared action, all
 * as Strings.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class Condivisione implements Serializable {

	private int id;
	/**
	 * Unlike this bean's own int id, idObj is a String, so it can hold any form of key.
	 */
	private String idObj;
	private String tipo;
	private String azioneCondivisa;
	
	public void setId(int id) {
		this.id = id;
	}
	public String getIdObj() {
		return idObj;
	}
	public void setIdObj(String idObj) {
		this.idObj = idObj;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public String getAzioneCondivisa() {
		return azioneCondivisa;
	}
	public void setAzioneCondivisa(String azioneCondivisa) {
		this.azioneCondivisa = azioneCondivisa;
	}
}
