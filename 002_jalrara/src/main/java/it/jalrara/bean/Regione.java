/*
 * Plain serializable holder for a name and two code strings, each read and written through a
 * getter and setter pair with no checks, so every field stays null until set.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class Regione implements Serializable {

	private String nome;
	private String siglaNazione;
	private String siglaRegione;
	
	public String getSiglaRegione() {
		return siglaRegione;
	}
	public void setSiglaRegione(String siglaRegione) {
		this.siglaRegione = siglaRegione;
	}
	public String getSiglaNazione() {
		return siglaNazione;
	}
	public void setSiglaNazione(String siglaNazione) {
		this.siglaNazione = siglaNazione;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
}
