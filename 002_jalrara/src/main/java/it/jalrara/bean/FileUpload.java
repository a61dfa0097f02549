/*
 * Serializable description of an uploaded file: name, absolute path, size, content type, owner and
 * timestamps, plus an untyped list named listaIdInseritiDB. The class only stores and returns
 * these values.
 */
package it.jalrara.bean;

import java.io.Serializable;
import java.util.LinkedList;

public class FileUpload implements Serializable{

	private String nomeFile;
	/**
	 * Path string as supplied; nothing here checks that it exists or that it is absolute.
	 */
	private String absolutePath;
	private long size;
	private String contentType;
	/**
	 * Raw LinkedList with no element type; it stays null until setListaIdInseritiDB is called, and
	 * the setter keeps the caller's list rather than a copy.
	 */
	private LinkedList listaIdInseritiDB;
	private String owner;
	private String timeStampModifica;
	private String timeStampCreazione;


	public String getNomeFile() {
		return nomeFile;
	}
	public void setNomeFile(String nomeFile) {
		this.nomeFile = nomeFile;
	}
	public LinkedList getListaIdInseritiDB() {
		return listaIdInseritiDB;
	}
	public void setListaIdInseritiDB(LinkedList listaIdInseritiDB) {
		this.listaIdInseritiDB = listaIdInseritiDB;
	}
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public String getAbsolutePath() {
		return absolutePath;
	}
	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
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

}
