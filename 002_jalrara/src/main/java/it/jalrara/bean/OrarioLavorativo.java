/*
 * Serializable working-schedule bean: code, name, description, one hours String for each weekday
 * from Monday through Sunday, and modification and creation timestamps. Unlike the other beans
 * here it has no owner fields, and its accessors only store and return values.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class OrarioLavorativo implements Serializable{
	
	private int id;
	private String codice;
	private String nome;
	private String descrizione;
	/**
	 * Each day's hours are an opaque String; nothing here parses them, sums them across the week
	 * or checks that they are non-negative.
	 */
	private String oreLunedi;
	private String oreMartedi;
	private String oreMercoledi;
	private String oreGiovedi;
	private String oreVenerdi;
	private String oreSabato;
	/**
	 * Day fields default to null, so readers must handle days that were never set.
	 */
	private String oreDomenica;
	/**
	 * Timestamps are Strings set by callers; nothing here updates timeStampModifica when other
	 * setters run.
	 */
	private String timeStampModifica;
	private String timeStampCreazione;
	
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
	public String getOreLunedi() {
		return oreLunedi;
	}
	public void setOreLunedi(String oreLunedi) {
		this.oreLunedi = oreLunedi;
	}
	public String getOreMartedi() {
		return oreMartedi;
	}
	public void setOreMartedi(String oreMartedi) {
		this.oreMartedi = oreMartedi;
	}
	public String getOreMercoledi() {
		return oreMercoledi;
	}
	public void setOreMercoledi(String oreMercoledi) {
		this.oreMercoledi = oreMercoledi;
	}
	public String getOreGiovedi() {
		return oreGiovedi;
	}
	public void setOreGiovedi(String oreGiovedi) {
		this.oreGiovedi = oreGiovedi;
	}
	public String getOreVenerdi() {
		return oreVenerdi;
	}
	public void setOreVenerdi(String oreVenerdi) {
		this.oreVenerdi = oreVenerdi;
	}
	public String getOreSabato() {
		return oreSabato;
	}
	public void setOreSabato(String oreSabato) {
		this.oreSabato = oreSabato;
	}
	public String getOreDomenica() {
		return oreDomenica;
	}
	public void setOreDomenica(String oreDomenica) {
		this.oreDomenica = oreDomenica;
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
