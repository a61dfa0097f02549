/*
 * Background job that builds the XML electronic invoice for one invoice document and records the
 * file link on the document, with naming and content driven by a configuration map. work resolves
 * the resource bundle from the servlet request and deletes any old file at the computed path. It
 * then resets the XML link to "NULL", generates the XML in memory, saves it and stores the
 * returned name; failures set the link to "ERR01". The remaining methods track progress for
 * pollers on other threads, and run repeats work while the task is running and incomplete.
 */
package it.jalrara.task;

import it.jalrara.bean.DocumentoFattura;
import it.jalrara.logica.GestioneConfigurazione;
import it.jalrara.logica.GestioneFatture;
import it.jalrara.logica.GestioneFattureXML;
import it.jalrara.utility.DbUtility;
import it.jalrara.utility.FtpUtility;
import it.jalrara.utility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

public class TaskCreaXMLFatturaElettronica implements Runnable,Serializable {

	private int percent=0;
	private boolean started=false;
	private boolean running=false;
	
	private ResourceBundle rb;
	private DocumentoFattura docFATT; 
	private HashMap<String,String> mappaConfigFatturaXml;
	/**
	 * Kept for work, which derives the resource bundle from it and passes it to delRepositoryFile.
	 */
	private HttpServletRequest request;

	public TaskCreaXMLFatturaElettronica(HttpServletRequest p_request ,DocumentoFattura p_docFATT , HashMap<String,String> p_mappaConfigFatturaXml ){
		request=p_request;
		docFATT=p_docFATT;
		mappaConfigFatturaXml=p_mappaConfigFatturaXml;
	}
	
	protected void work(){
		//esegue l'xml
		GestioneFattureXML gestFattXML=new GestioneFattureXML();
		GestioneFatture gestDoc=new GestioneFatture();
		try {
			
			// rb is not set by the constructor; it becomes available only once this line has run
			// inside the task thread.
			rb = Utility.setAndGetResourceBundle(request,null);
			
			Connection c=DbUtility.getConnection();
			
			//aggiorna il db ad inizio lavoro  -> setLinkXMLDocumentoFattura(
			String nomeXml=gestFattXML.getNomeXmlFattura(docFATT,mappaConfigFatturaXml);
			this.percent=10;
			

			String pathXml = gestDoc.getLinkFatturaXmlFromLinkXML(c, docFATT.getAnno(), docFATT.getTipo(), nomeXml);
			GestioneConfigurazione gestConf=new GestioneConfigurazione();
			String tipoSave=gestConf.getConfigFromChiave(c, "*", "TIPO_SAVE");
			// A failed delete is only printed, so generation still goes ahead; failures in the
			// other steps reach the outer catch and set ERR01.
			try {
				Utility.delRepositoryFile(tipoSave, request, pathXml);	
			}catch(Exception e) {
				//is not important
				e.printStackTrace();
			}
			
			gestDoc.setLinkXMLDocumentoFattura(c,docFATT.getId(),"NULL",docFATT.getOwner());
			docFATT.setLinkXML(nomeXml);
			this.percent=20;

			//crea l'xml
			ByteArrayOutputStream baosOut = gestFattXML.creaXML(c, null, null, rb, docFATT,mappaConfigFatturaXml );
			
			//aggiorna il db a fine lavoro -> setLinkXMLDocumentoFattura(id,nomeXml)
			this.percent=70;

			// The path is recomputed from the same year, type and name, giving the location where
			// the new bytes are saved.
			pathXml = gestDoc.getLinkFatturaXmlFromLinkXML(c, docFATT.getAnno(), docFATT.getTipo(), nomeXml);
			
			
			FtpUtility ftpUtil=new FtpUtility();
			nomeXml=ftpUtil.salvaBaosAndReturnNomeFile(c, pathXml, baosOut);
			this.percent=80;
			gestDoc.setLinkXMLDocumentoFattura(c, docFATT.getId(), nomeXml , docFATT.getOwner() );
			DbUtility.closeConnection(c);
			this.percent=90;
		} catch (Exception e) {
			e.printStackTrace();
			// se esiste un errore si setta su db il valore err01 
			try {
				Connection c=DbUtility.getConnection();
				gestDoc.setLinkXMLDocumentoFattura(c,docFATT.getId(),"ERR01",docFATT.getOwner());
				DbUtility.closeConnection(c);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
				// Clearing running, with percent set to 100 below, ends run's loop after a
				// failure.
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
	 * True after any finished pass; only the stored link shows whether the XML was saved or ERR01
	 * was written.
	 */
	public synchronized boolean isCompleted() {
		return percent==100;
	}
	
	public synchronized boolean isRunning(){
		return running;
	}
	
	public synchronized void setRunning(boolean running){
		this.running=running;
		if(running){
			started=true;
		}
	}
	
	/**
	 * Returns "complete" once percent is 100 and null before, regardless of outcome.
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
