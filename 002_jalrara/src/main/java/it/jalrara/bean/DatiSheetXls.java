/*
 * Serializable holder for one sheet: a name, two lists of column labels and a list of rows, where
 * each row is a list of cell values of any type. Nothing here checks that row lengths match the
 * column lists.
 */
package it.jalrara.bean;

import java.io.Serializable;
import java.util.LinkedList;

public class DatiSheetXls implements Serializable{

	private String nomeSheet;
	private LinkedList<String> listaGruppoColonne;
	private LinkedList<String> listaNomiColonne;
	/**
	 * The outer list is kept in row order, and each inner list holds one row's values as plain
	 * Objects, so readers must cast them.
	 */
	private LinkedList <LinkedList<Object>> listaRighe;

	public String getNomeSheet() {
		return nomeSheet;
	}

	public void setNomeSheet(String nomeSheet) {
		this.nomeSheet = nomeSheet;
	}

	public LinkedList<String> getListaGruppoColonne() {
		return listaGruppoColonne;
	}

	public void setListaGruppoColonne(LinkedList<String> listaGruppoColonne) {
		this.listaGruppoColonne = listaGruppoColonne;
	}

	public LinkedList<String> getListaNomiColonne() {
		return listaNomiColonne;
	}

	public void setListaNomiColonne(LinkedList<String> listaNomiColonne) {
		this.listaNomiColonne = listaNomiColonne;
	}

	public LinkedList<LinkedList<Object>> getListaRighe() {
		return listaRighe;
	}

	public void setListaRighe(LinkedList<LinkedList<Object>> listaRighe) {
		this.listaRighe = listaRighe;
	}

}
