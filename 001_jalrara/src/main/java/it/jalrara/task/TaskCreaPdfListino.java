/*
 * Background job that builds the PDF for one price-list document and records its link, exposing
 * progress through synchronized accessors polled from other threads. work resets the stored link
 * to "NULL" and generates the PDF in memory. It then computes the save path from year and name,
 * saves the bytes and stores the returned file name; on failure the link becomes "ERR01". run
 * keeps calling work while the task is running and incomplete, and since work ends at 100, one
 * pass finishes it.
 */
package it.jalrara.task;

import it.jalrara.bean.DocumentoListino;
import it.jalrara.logica.GestioneListini;
import it.jalrara.utility.DbUtility;
import it.jalrara.utility.FtpUtility;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ResourceBundle;

public class TaskCreaPdfListino implements Runnable,Serializable {

	private int percent=0;
	private boolean started=false;
	private boolean running=false;
	
	private ResourceBundle rb;
	private DocumentoListino docListino;
	private String urlContext;
	private String dirTemp;
	
	public TaskCreaPdfListino(String p_urlContext,String p_dirTemp,ResourceBundle p_rb,DocumentoListino p_docListino){
		urlContext=p_urlContext;
		dirTemp=p_dirTemp;
		rb=p_rb;
		docListino=p_docListino;
	}
	
	
	protected void work(){
		//esegue il pdf
		GestioneListini gestDoc=new GestioneListini();
		try {
			Connection c=DbUtility.getConnection();
			
			//aggiorna il db ad inizio lavoro -> setLinkPDFDocumentoListino(
			String nomePdf=gestDoc.getNomePdfListino(docListino);
			this.percent=10;
			// No existing file is deleted here; the link is only reset to the text NULL, and
			// docListino takes the new name before creaPDF reads it.
			gestDoc.setLinkPDFDocumentoListino(c, docListino.getId(), "NULL", docListino.getOwner());
			docListino.setLinkPDF(nomePdf);
			this.percent=20;
		
			//crea il pdf
			ByteArrayOutputStream baosOut = gestDoc.creaPDF(c, urlContext, dirTemp, rb, docListino);
		
			//aggiorna il db a fine lavoro -> setLinkPDFDocumentoListino(id,nomePdf)
			this.percent=70;
			
			// The path is computed only after generation, from the year and the planned name; the
			// name actually saved may differ and is the one stored below.
			String pathPdf = gestDoc.getLinkListinoPdfFromLinkPDF(c, docListino.getAnno(), nomePdf);
			
			FtpUtility ftpUtil=new FtpUtility();
			
			nomePdf=ftpUtil.salvaBaosAndReturnNomeFile(c, pathPdf, baosOut);
			this.percent=80;
			gestDoc.setLinkPDFDocumentoListino(c, docListino.getId(), nomePdf , docListino.getOwner() );
			DbUtility.closeConnection(c);
			this.percent=90;
		} catch (Exception e) {
			e.printStackTrace();
			// se esiste un errore si setta su db il valore err01 
			try {
				Connection c=DbUtility.getConnection();
				gestDoc.setLinkPDFDocumentoListino(c, docListino.getId(),"ERR01",docListino.getOwner());
				DbUtility.closeConnection(c);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
				// Clearing running, followed by percent 100, stops run's loop after a failure.
				setRunning(false);
		}

		this.percent=100;
	}
	
	public synchronized int getPercent(){
		return percent;
	}
	
	public synchronized boolean isStarted(){
		return started;
	}
	
	/**
	 * True after any finished pass, failed or not; the stored link, a file name or ERR01, tells
	 * the two apart.
	 */
	public synchronized boolean isCompleted() {
		return percent==100;
	}
	
	public synchronized boolean isRunning(){
		return running;
	}
	
	/**
	 * started becomes true on the first setRunning(true) and stays true after running is cleared.
	 */
	public synchronized void setRunning(boolean running){
		this.running=running;
		if(running){
			started=true;
		}
	}
	
	public synchronized Object getResult(){
		if(isCompleted()){
			return new String("complete");
		}else{
			return null;
		}
	}
	
	public void run() {
		try {
			setRunning(true);
			while(isRunning()&&!isCompleted()){
				work();
			}
		} finally{
			setRunning(false);
		}
	}

}
