/*
 * Serializable bean for a unit of measure with an int id, code, name, description and two
 * timestamp strings, all stored exactly as passed to the setters.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class UnitaMisura implements Serializable {

	private int id;
	private String codice;
	private String nome;
	private String descrizione;
	/**
	 * Timestamps are plain strings, so no date format is enforced when they are set.
	 */
	private String timeStampCreazione;
	private String timeStampModifica;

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
	public String getDescrizione() {
		return descrizione;
	}
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	public void setTimeStampCreazione(String timeStampCreazione) {
		this.timeStampCreazione = timeStampCreazione;
	}
	public void setTimeStampModifica(String timeStampModifica) {
		this.timeStampModifica = timeStampModifica;
	}
}
