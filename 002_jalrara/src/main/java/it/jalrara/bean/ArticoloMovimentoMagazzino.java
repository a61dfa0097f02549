/*
 * Records one movement line as a mutable Serializable bean. It holds int ids for the line, its
 * parent movement, the magazzino and the item, plus a text tipo, double prezzo and qta, a
 * posizioneRif and audit strings. The ids are plain ints with no lookup or check. No value is
 * derived, so a total such as prezzo times qta is not held here.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class ArticoloMovimentoMagazzino implements Serializable {
   
	private int id;
	private int idMovimento;
	private int idMagazzino;
	private int idArticolo;
	/**
	 * tipo is free text; nothing here limits it to a set of values or ties the sign of qta to it.
	 */
	private String tipo;
	private double prezzo;
	private double qta;
	/**
	 * posizioneRif is an unchecked int that defaults to 0 when it is never set.
	 */
	private int posizioneRif;
	private String owner;
	private String ownerModifica;
	private String timeStampModifica;
	private String timeStampCreazione;
	
	public int getIdArticolo() {
		return idArticolo;
	}
	public void setIdArticolo(int idArticolo) {
		this.idArticolo = idArticolo;
	}
	public int getIdMovimento() {
		return idMovimento;
	}
	public void setIdMovimento(int idMovimento) {
		this.idMovimento = idMovimento;
	}
	public int getIdMagazzino() {
		return idMagazzino;
	}
	public void setIdMagazzino(int idMagazzino) {
		this.idMagazzino = idMagazzino;
	}
	
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public double getPrezzo() {
		return prezzo;
	}
	public void setPrezzo(double prezzo) {
		this.prezzo = prezzo;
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
	public void setTimeStampCreazione(String dataCreazione) {
		this.timeStampCreazione = dataCreazione;
	}
	public double getQta() {
		return qta;
	}
	public void setQta(double qta) {
		this.qta = qta;
	}
	public int getPosizioneRif() {
		return posizioneRif;
	}
	public void setPosizioneRif(int posizioneRif) {
		this.posizioneRif = posizioneRif;
	}
	public String getOwnerModifica() {
		return ownerModifica;
	}
	public void setOwnerModifica(String ownerModifica) {
		this.ownerModifica = ownerModifica;
	}
	
}
