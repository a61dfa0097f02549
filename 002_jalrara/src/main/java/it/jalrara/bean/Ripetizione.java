/*
 * Serializable description of a repetition attached to an event: the event id, a repetition type
 * and count, a start date, a selection string, an end rule made of tipoTermina and valoreTermina,
 * and audit fields. Fields are only stored and returned, and the rule is never evaluated here.
 * Interpreting tipoRipetizione and tipoTermina is up to callers.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class Ripetizione implements Serializable {

	private int id;
	/**
	 * Links to the event by numeric id only, not by object reference, and 0 is what an unset link
	 * reads as.
	 */
	private int idEvento;
	private String tipoRipetizione;
	/**
	 * This is an int, while valoreTermina is text; whichever end rule tipoTermina names, its value
	 * is stored as a string and never converted here.
	 */
	private int valoreRipetizione;
	private String dataInizio;
	private String selezionePerRipetizione;
	private String tipoTermina;
	private String valoreTermina;
	private String owner;
	private String ownerModifica;
	private String timeStampModifica;
	private String timeStampCreazione;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIdEvento() {
		return idEvento;
	}
	public void setIdEvento(int idEvento) {
		this.idEvento = idEvento;
	}
	public String getTipoRipetizione() {
		return tipoRipetizione;
	}
	public void setTipoRipetizione(String tipoRipetizione) {
		this.tipoRipetizione = tipoRipetizione;
	}
	public int getValoreRipetizione() {
		return valoreRipetizione;
	}
	public void setValoreRipetizione(int valoreRipetizione) {
		this.valoreRipetizione = valoreRipetizione;
	}
	/**
	 * The start date is plain text, and this class enforces no format on it.
	 */
	public String getDataInizio() {
		return dataInizio;
	}
	public void setDataInizio(String dataInizio) {
		this.dataInizio = dataInizio;
	}
	public String getSelezionePerRipetizione() {
		return selezionePerRipetizione;
	}
	public void setSelezionePerRipetizione(String selezionePerRipetizione) {
		this.selezionePerRipetizione = selezionePerRipetizione;
	}
	public String getTipoTermina() {
		return tipoTermina;
	}
	public void setTipoTermina(String tipoTermina) {
		this.tipoTermina = tipoTermina;
	}
	public String getValoreTermina() {
		return valoreTermina;
	}
	public void setValoreTermina(String valoreTermina) {
		this.valoreTermina = valoreTermina;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getOwnerModifica() {
		return ownerModifica;
	}
	public void setOwnerModifica(String ownerModifica) {
		this.ownerModifica = ownerModifica;
	}
	public String getTimeStampModifica() {
		return timeStampModifica;
	}
	public void setTimeStampModifica(String timeStampModifica) {
		this.timeStampModifica = timeStampModifica;
	}
	public String getTimeStampCreazione() {
		return timeStampCreazione;
	}
	public void setTimeStampCreazione(String timeStampCreazione) {
		this.timeStampCreazione = timeStampCreazione;
	}
	
	
}
