/*
 * Serializable description of a language: a display name, its Locale, a relative image path with
 * the key of its alternate text, and a column name, all exposed through plain accessors.
 */
package it.jalrara.bean;

import java.io.Serializable;
import java.util.Locale;

public class Lingua implements Serializable{

	private String nome;
	private Locale locale;
	private String pathRelImg;
	private String keyAltImg;
	/**
	 * Column name is a free String; nothing here ties it to the Locale.
	 */
	private String nomeColonna;
	
	public String getNomeColonna() {
		return nomeColonna;
	}
	public void setNomeColonna(String nomeColonna) {
		this.nomeColonna = nomeColonna;
	}
	public String getKeyAltImg() {
		return keyAltImg;
	}
	public void setKeyAltImg(String keyAltImg) {
		this.keyAltImg = keyAltImg;
	}
	public String getPathRelImg() {
		return pathRelImg;
	}
	public void setPathRelImg(String pathRelImg) {
		this.pathRelImg = pathRelImg;
	}
	public Locale getLocale() {
		return locale;
	}
	public void setLocale(Locale locale) {
		this.locale = locale;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	
}
