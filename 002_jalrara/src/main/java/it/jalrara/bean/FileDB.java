/*
 * Serializable record of a stored file: original and uploaded names, content type, a Stato, a
 * resolution, raw bytes and size, the id and name of the object it belongs to, and owner and audit
 * fields. Accessors only assign or return fields, and no field is derived from another.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class FileDB implements Serializable{
	
	private int id;
	private String nomeFileOriginale;
	private String nomeFileUpload;
	private int idObjectRif;
	private String nomeObjectRif;
	private String contentType;
	private Stato stato;
	/**
	 * Resolution is a free String whose format is not constrained here.
	 */
	private String risoluzione;
	/**
	 * Raw file content; the array reference is stored and returned as is, so writes into the array
	 * from either side change this bean.
	 */
	private byte[] data;
	/**
	 * Size is set separately and is neither derived from nor checked against the length of data.
	 */
	private long size;
	private String owner;
	private String ownerModifica;
	private String timeStampModifica;
	private String timeStampCreazione;
	
	public String getNomeFileOriginale() {
		return nomeFileOriginale;
	}

	public void setNomeFileOriginale(String nomeFileOriginale) {
		this.nomeFileOriginale = nomeFileOriginale;
	}	

	public String getNomeFileUpload() {
		return nomeFileUpload;
	}

	public void setNomeFileUpload(String nomeFileUpload) {
		this.nomeFileUpload = nomeFileUpload;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public Stato getStato() {
		return stato;
	}

	public void setStato(Stato stato) {
		this.stato = stato;
	}

	public int getIdObjectRif() {
		return idObjectRif;
	}

	public void setIdObjectRif(int idObjectRif) {
		this.idObjectRif = idObjectRif;
	}

	public String getNomeObjectRif() {
		return nomeObjectRif;
	}

	public void setNomeObjectRif(String nomeObjectRif) {
		this.nomeObjectRif = nomeObjectRif;
	}

	public String getRisoluzione() {
		return risoluzione;
	}

	public void setRisoluzione(String risoluzione) {
		this.risoluzione = risoluzione;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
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

	/**
	 * The parameter is named dataCreazione but fills timeStampCreazione.
	 */
	public void setTimeStampCreazione(String dataCreazione) {
		this.timeStampCreazione = dataCreazione;
	}

	public String getOwnerModifica() {
		return ownerModifica;
	}

	public void setOwnerModifica(String ownerModifica) {
		this.ownerModifica = ownerModifica;
	}
	
}
