/*
 * Serializable holder for an action's code, its codicePadre, a name, a description and an ordering
 * number, all set through setters with no validation.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class Azione implements Serializable {

	private int id;
	private String codicePadre;
	private String codice;
	private String nome;
	private String descrizione;
	/**
	 * A plain int, 0 until set. Nothing here compares or sorts by it.
	 */
	private int ordine;
	
	public void setId(int id) {
		this.id = id;
	}
	public String getCodicePadre() {
		return codicePadre;
	}
	public void setCodicePadre(String codicePadre) {
		this.codicePadre = codicePadre;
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
	public void setOrdine(int ordine) {
		this.ordine = ordine;
	}
}
