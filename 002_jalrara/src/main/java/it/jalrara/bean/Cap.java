/*
 * Groups the location fields of one row: nation and province codes, comune, frazione and zona
 * names each with a second variant, a zone type, a street number and the cap value, all behind
 * plain getters and setters. Nothing links or checks the fields against each other, so any
 * combination can be set, including all nulls.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class Cap  implements Serializable
{
	private int id;
	private String siglaNazione;
	private String siglaProvincia;
	private String nomeComune;
	private String nomeComune2;
	private String nomeFrazione;
	private String nomeFrazione2;
	private String zona;
	private String zona2;
	private String tipoZona;
	/**
	 * numeroCivico and cap are Strings, so text such as "12/A", or a value with leading zeros such
	 * as "00100", is kept exactly as set. An int would drop the zeros and reject the letter.
	 */
	private String numeroCivico;
	private String cap;
	
	
	public String getCap() {
		return cap;
	}
	public void setCap(String cap) {
		this.cap = cap;
	}
	
	public String getNumeroCivico() {
		return numeroCivico;
	}
	public void setNumeroCivico(String numeroCivico) {
		this.numeroCivico = numeroCivico;
	}
	public String getTipoZona() {
		return tipoZona;
	}
	public void setTipoZona(String tipoZona) {
		this.tipoZona = tipoZona;
	}
	public String getZona2() {
		return zona2;
	}
	public void setZona2(String zona2) {
		this.zona2 = zona2;
	}
	public String getZona() {
		return zona;
	}
	public void setZona(String zona) {
		this.zona = zona;
	}
	public String getNomeFrazione2() {
		return nomeFrazione2;
	}
	public void setNomeFrazione2(String nomeFrazione2) {
		this.nomeFrazione2 = nomeFrazione2;
	}
	public String getNomeFrazione() {
		return nomeFrazione;
	}
	public void setNomeFrazione(String nomeFrazione) {
		this.nomeFrazione = nomeFrazione;
	}
	public String getNomeComune2() {
		return nomeComune2;
	}
	public void setNomeComune2(String nomeComune2) {
		this.nomeComune2 = nomeComune2;
	}
	public String getNomeComune() {
		return nomeComune;
	}
	public void setNomeComune(String nomeComune) {
		this.nomeComune = nomeComune;
	}
	public String getSiglaNazione() {
		return siglaNazione;
	}
	public void setSiglaNazione(String siglaNazione) {
		this.siglaNazione = siglaNazione;
	}
	public String getSiglaProvincia() {
		return siglaProvincia;
	}
	public void setSiglaProvincia(String siglaProvincia) {
		this.siglaProvincia = siglaProvincia;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	
	
	
}
