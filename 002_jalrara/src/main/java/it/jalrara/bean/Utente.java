/*
 * Serializable bean holding one user account: identity and hierarchy ids, login credentials,
 * personal contacts, role and state, and per-user permission data such as menu switches, custom
 * visibility values, allowed action codes and a working-hours map. Every setter stores the
 * reference it receives and every getter returns that same reference, so collections handed in
 * stay shared with the caller and changes on either side show through. No field is initialised
 * except visibile, so all others read null until set.
 */
package it.jalrara.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public class Utente implements Serializable {

	private String idUser;
	/**
	 * Parent id is held as a String, so comparing two ids needs equals rather than ==, which would
	 * test identity.
	 */
	private String idPadre;
	private String username;
	private String password;
	private String gruppo;
	private String nome;
	private String cognome;
	private String mail;
	private String mobile;
	private String ruolo;
	private Stato stato;
	private String ereditaVisibilita;
	private String creaUtenti;
	private String lingua;
	/**
	 * Menu switches keyed by string; a missing key makes get return null, which throws
	 * NullPointerException if unboxed straight into a boolean.
	 */
	private HashMap<String, Boolean> enableMenu;
	/**
	 * Values are typed Object, so callers must cast what they read back.
	 */
	private HashMap<String, Object> customVisibilita;
	private String codiceAccesso;
	/**
	 * Raw LinkedHashSet: no element type is checked at compile time, duplicates are dropped and
	 * iteration follows first-insertion order.
	 */
	private LinkedHashSet codAzioniPermesse;
	/**
	 * Keyed map of OrarioLavorativo entries that iterates in insertion order, so the order in
	 * which entries were put is the order readers see.
	 */
	private LinkedHashMap<String, OrarioLavorativo> mappaOrarioLavorativo;
	// visibile salvo login con la password "nascosta" (GestioneUtente.getUtenteFromUserPasswd)
	private boolean visibile = true;
	/**
	 * Owner fields and the modification timestamp are plain strings with no format checked.
	 */
	private String owner;
	private String ownerModifica;
	private String timeStampModifica;

	public String getIdUser() {
		return idUser;
	}
	public void setIdUser(String idUser) {
		this.idUser = idUser;
	}
	public String getIdPadre() {
		return idPadre;
	}
	public void setIdPadre(String idPadre) {
		this.idPadre = idPadre;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getGruppo() {
		return gruppo;
	}
	public void setGruppo(String gruppo) {
		this.gruppo = gruppo;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getCognome() {
		return cognome;
	}
	public void setCognome(String cognome) {
		this.cognome = cognome;
	}
	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getRuolo() {
		return ruolo;
	}
	public void setRuolo(String ruolo) {
		this.ruolo = ruolo;
	}
	public Stato getStato() {
		return stato;
	}
	public void setStato(Stato stato) {
		this.stato = stato;
	}
	public String getEreditaVisibilita() {
		return ereditaVisibilita;
	}
	public void setEreditaVisibilita(String ereditaVisibilita) {
		this.ereditaVisibilita = ereditaVisibilita;
	}
	public String getCreaUtenti() {
		return creaUtenti;
	}
	public void setCreaUtenti(String creaUtenti) {
		this.creaUtenti = creaUtenti;
	}
	public String getLingua() {
		return lingua;
	}
	public void setLingua(String lingua) {
		this.lingua = lingua;
	}
	public HashMap<String, Boolean> getEnableMenu() {
		return enableMenu;
	}
	public void setEnableMenu(HashMap<String, Boolean> enableMenu) {
		this.enableMenu = enableMenu;
	}
	public HashMap<String, Object> getCustomVisibilita() {
		return customVisibilita;
	}
	public void setCustomVisibilita(HashMap<String, Object> customVisibilita) {
		this.customVisibilita = customVisibilita;
	}
	public String getCodiceAccesso() {
		return codiceAccesso;
	}
	public void setCodiceAccesso(String codiceAccesso) {
		this.codiceAccesso = codiceAccesso;
	}
	public LinkedHashSet getCodAzioniPermesse() {
		return codAzioniPermesse;
	}
	public void setCodAzioniPermesse(LinkedHashSet codAzioniPermesse) {
		this.codAzioniPermesse = codAzioniPermesse;
	}
	public LinkedHashMap<String, OrarioLavorativo> getMappaOrarioLavorativo() {
		return mappaOrarioLavorativo;
	}
	public void setMappaOrarioLavorativo(LinkedHashMap<String, OrarioLavorativo> mappaOrarioLavorativo) {
		this.mappaOrarioLavorativo = mappaOrarioLavorativo;
	}
	public boolean isVisibile() {
		return visibile;
	}
	public void setVisibile(boolean visibile) {
		this.visibile = visibile;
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
}
