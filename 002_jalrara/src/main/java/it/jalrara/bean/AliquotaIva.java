/*
 * Holds one rate record as a plain mutable bean: an int id, text codes and descriptions, a double
 * value and four timestamps kept as raw Strings. Every getter returns its field unchanged and
 * every setter overwrites it with no check. Null strings are accepted, and so is any double,
 * including a negative value or NaN. Serializable lets instances travel inside the other beans
 * here that hold a reference to this type.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class AliquotaIva implements Serializable {
   
	private int id;
	private String codice;
	private String nome;
	private String descrizione;
	/**
	 * A double cannot hold amounts such as 0.1 exactly, so a stored value may differ slightly from
	 * the decimal that was set.
	 */
	private double valore;
	private String codiceNatura;
	private String rif;
	/**
	 * The start, end, modification and creation times are Strings, so no format is parsed and
	 * nothing checks that the end comes after the start.
	 */
	private String timeStampInizioAliquotaIva;
	private String timeStampFineAliquotaIva;
	private String timeStampModifica;
	private String timeStampCreazione;
	
	public String getTimeStampCreazione() {
		return timeStampCreazione;
	}

	public void setTimeStampCreazione(String dataCreazione) {
		this.timeStampCreazione = dataCreazione;
	}

	public String getTimeStampModifica() {
		return timeStampModifica;
	}

	public void setTimeStampModifica(String timeStampModifica) {
		this.timeStampModifica = timeStampModifica;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getRif() {
		return rif;
	}

	public void setRif(String rif) {
		this.rif = rif;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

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

	public String getTimeStampInizioAliquotaIva() {
		return timeStampInizioAliquotaIva;
	}

	public void setTimeStampInizioAliquotaIva(String dataInizio) {
		this.timeStampInizioAliquotaIva = dataInizio;
	}

	public String getTimeStampFineAliquotaIva() {
		return timeStampFineAliquotaIva;
	}

	public void setTimeStampFineAliquotaIva(String dataFine) {
		this.timeStampFineAliquotaIva = dataFine;
	}

	public double getValore() {
		return valore;
	}

	public void setValore(double valore) {
		this.valore = valore;
	}

	public String getCodiceNatura() {
		return codiceNatura;
	}

	public void setCodiceNatura(String codiceNatura) {
		this.codiceNatura = codiceNatura;
	}

}
