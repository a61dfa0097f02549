/*
 * A menu entry whose fields are set only by the constructor. With no setters, changing an entry
 * means building a new Menu.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class Menu implements Serializable {

	private boolean selezionato;
	/**
	 * codicePadre and codice are plain strings, and nothing here checks that a parent code matches
	 * another entry.
	 */
	private String codicePadre;
	private String codice;
	private String titolo;
	private String descrizione;
	private String link;
	private String pathImage;
	private String note;

	public Menu(boolean selezionato, String codicePadre, String codice, String titolo, String descrizione, String link, String pathImage, String note) {
		this.selezionato = selezionato;
		this.codicePadre = codicePadre;
		this.codice = codice;
		this.titolo = titolo;
		this.descrizione = descrizione;
		this.link = link;
		this.pathImage = pathImage;
		this.note = note;
	}

	public String getCodicePadre() {
		return codicePadre;
	}
	public String getCodice() {
		return codice;
	}
	public String getTitolo() {
		return titolo;
	}
	public String getDescrizione() {
		return descrizione;
	}
	public String getLink() {
		return link;
	}
	public String getPathImage() {
		return pathImage;
	}
}
