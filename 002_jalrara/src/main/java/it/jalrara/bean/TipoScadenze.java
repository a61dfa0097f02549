/*
 * Serializable bean with an int id and three text fields. Setters store values exactly as given
 * and nothing is validated, so unset strings stay null and id stays 0.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class TipoScadenze implements Serializable {

	private int id;
	private String codice;
	private String nome;
	private String descrizione;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCodice() {
		return codice;
	}
	public void setCodice(String codice) {
		this.codice = codice;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
}
