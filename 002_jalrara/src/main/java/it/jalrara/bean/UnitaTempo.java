/*
 * Serializable bean for a unit of time: an int id plus code, name and description strings set
 * through setters; id defaults to 0.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class UnitaTempo implements Serializable {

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
	public void setCodice(String codice) {
		this.codice = codice;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
}
