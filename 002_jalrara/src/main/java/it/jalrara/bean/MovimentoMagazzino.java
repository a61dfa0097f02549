/*
 * Serializable record of a warehouse movement: a causale id, a date, a document type and id, a
 * document reference, client, supplier and warehouse ids, a map held in mappaArticoli, and owner
 * and audit fields. Several fields start with sentinel defaults, which a reader can test to see
 * whether a link was ever set. The accessors only assign and return values.
 */
package it.jalrara.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class MovimentoMagazzino implements Serializable{

	private int id;
	/**
	 * -1 marks an id as unset, so a new movement has no causale, document, client, supplier or
	 * warehouse until setters replace it, while id itself starts at 0.
	 */
	private int idCausaleMagazzino = -1;
	private String dataMovimento;
	/**
	 * Document type defaults to the string "-" rather than null, so reading it before it is set
	 * still gives a non-null value.
	 */
	private String tipoIdDocumento = "-";
	private int idDocumento = -1;
	private String riferimentoDoc;
	private int idCliente = -1;
	private int idFornitore = -1;
	private int idMagazzino = -1;
	private String owner;
	private String ownerModifica;
	private String timeStampModifica;
	private String timeStampCreazione;

	/**
	 * Raw LinkedHashMap: keys and values are untyped, iteration follows insertion order, and the
	 * field stays null until it is set.
	 */
	private LinkedHashMap mappaArticoli;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIdCausaleMagazzino() {
		return idCausaleMagazzino;
	}
	public void setIdCausaleMagazzino(int idCausaleMagazzino) {
		this.idCausaleMagazzino = idCausaleMagazzino;
	}
	public String getRiferimentoDoc() {
		return riferimentoDoc;
	}
	public void setRiferimentoDoc(String riferimentoDoc) {
		this.riferimentoDoc = riferimentoDoc;
	}
	public int getIdFornitore() {
		return idFornitore;
	}
	public void setIdFornitore(int idFornitore) {
		this.idFornitore = idFornitore;
	}
	public int getIdCliente() {
		return idCliente;
	}
	public void setIdCliente(int idCliente) {
		this.idCliente = idCliente;
	}
	public String getTipoIdDocumento() {
		return tipoIdDocumento;
	}
	public void setTipoIdDocumento(String tipoIdDocumento) {
		this.tipoIdDocumento = tipoIdDocumento;
	}
	public int getIdDocumento() {
		return idDocumento;
	}
	public void setIdDocumento(int idDocumento) {
		this.idDocumento = idDocumento;
	}
	public String getDataMovimento() {
		return dataMovimento;
	}
	public void setDataMovimento(String dataMovimento) {
		this.dataMovimento = dataMovimento;
	}
	public LinkedHashMap getMappaArticoli() {
		return mappaArticoli;
	}
	public void setMappaArticoli(LinkedHashMap mappaArticoli) {
		this.mappaArticoli = mappaArticoli;
	}
	public int getIdMagazzino() {
		return idMagazzino;
	}
	public void setIdMagazzino(int idMagazzino) {
		this.idMagazzino = idMagazzino;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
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
	public String getOwnerModifica() {
		return ownerModifica;
	}
	public void setOwnerModifica(String ownerModifica) {
		this.ownerModifica = ownerModifica;
	}

}
