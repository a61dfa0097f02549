/*
 * Background job that regenerates the PDF of one invoice document and records its link, reporting
 * progress through a synchronized percent counter. run flags the task as running and calls work
 * until it completes. work deletes any previous file at the computed path and sets the stored link
 * to "NULL" while the PDF is generated. It then builds the PDF in memory, saves it under that path
 * and writes the returned file name back as the link; on failure the link becomes "ERR01". Other
 * threads poll getPercent, isCompleted and getResult.
 */
package it.jalrara.task;

import it.jalrara.bean.DocumentoFattura;
import it.jalrara.logica.GestioneConfigurazione;
import it.jalrara.logica.GestioneFatture;
import it.jalrara.utility.DbUtility;
import it.jalrara.utility.FtpUtility;
import it.jalrara.utility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ResourceBundle;

public class TaskCreaPdfFattura implements Runnable,Serializable {

	/**
	 * Progress runs from 0 to 100, and reaching 100 is what isCompleted and getResult test,
	 * whether work succeeded or failed.
	 */
	private int percent=0;
	private boolean started=false;
	private boolean running=false;
	
	private DocumentoFattura docFATT;
	private String urlContext;
	private String dirTemp;
	private ResourceBundle rb;
	
	public TaskCreaPdfFattura(String p_urlContext,String p_dirTemp,ResourceBundle p_rb,DocumentoFattura p_docFATT){
		urlContext=p_urlContext;
		dirTemp=p_dirTemp;
		rb=p_rb;
		docFATT=p_docFATT;
	}
	
	
	protected void work(){
		//esegue il pdf
		GestioneFatture gestDoc=new GestioneFatture();
		try {
			Connection c=DbUtility.getConnection();
			
			//aggiorna il db ad inizio lavoro  -> setLinkPDFDocumentoFattura(
			String nomePdf=gestDoc.getNomePdfFattura(docFATT);
			this.percent=10;
			
			// The path depends on year, type and name, and is used both to delete the old file and
			// to save the new one.
			String pathPdf = gestDoc.getLinkFatturaPdfFromLinkPDF(c, docFATT.getAnno(), docFATT.getTipo(), nomePdf);
			GestioneConfigurazione gestConf=new GestioneConfigurazione();
			String tipoSave=gestConf.getConfigFromChiave(c, "*", "TIPO_SAVE");
			Utility.delRepositoryFile(tipoSave, null, pathPdf);

			// The link is reset to the text NULL before the slow generation, so the record does
			// not point at the deleted file meanwhile; docFATT carries the new name into creaPDF.
			gestDoc.setLinkPDFDocumentoFattura(c,docFATT.getId(),"NULL",docFATT.getOwner());
			docFATT.setLinkPDF(nomePdf);
			this.percent=20;
		
			//crea il pdf
			ByteArrayOutputStream baosOut = gestDoc.creaPDF(c, urlContext, dirTemp, rb, docFATT);
		
			//aggiorna il db a fine lavoro -> setLinkPDFDocumentoFattura(id,nomePdf)
			this.percent=70;
			
			FtpUtility ftpUtil=new FtpUtility();
			// The name returned by the save call, not the computed nomePdf, is what gets stored as
			// the link.
			nomePdf=ftpUtil.salvaBaosAndReturnNomeFile(c, pathPdf, baosOut);
			this.percent=80;
			gestDoc.setLinkPDFDocumentoFattura(c, docFATT.getId(), nomePdf , docFATT.getOwner() );
			DbUtility.closeConnection(c);
			this.percent=90;
		} catch (Exception e) {
			e.printStackTrace();
			// se esiste un errore si setta su db il valore err01 
			try {
				Connection c=DbUtility.getConnection();
				gestDoc.setLinkPDFDocumentoFattura(c,docFATT.getId(),"ERR01",docFATT.getOwner());
				DbUtility.closeConnection(c);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
				// Clearing running here, together with percent reaching 100 below, ends run's loop
				// after a failed attempt instead of retrying.
				setRunning(false);
		}

		// Reached after success and after a handled failure, so a single pass of work makes
		// isCompleted true.
		this.percent=100;
	}
	
	public synchronized int getPercent(){
		return percent;
	}
	
	public synchronized boolean isStarted(){
		return started;
	}
	
	public synchronized boolean isCompleted() {
		return percent==100;
	}
	
	public synchronized boolean isRunning(){
		return running;
	}
	
	/**
	 * started latches true on the first setRunning(true) and is never reset, unlike running.
	 */
	public synchronized void setRunning(boolean running){
		this.running=running;
		if(running){
			started=true;
		}
	}
	
	/**
	 * Returns "complete" once percent is 100 and null before; it does not tell success from the
	 * ERR01 outcome.
	 */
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
