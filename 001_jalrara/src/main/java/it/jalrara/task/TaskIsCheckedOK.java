/*
 * Periodic product-key and update check that queries a remote service and mirrors its answer into
 * configuration. work reads URL_CHECK and PRODUCTKEY and calls the URL with the key, the user
 * count and a version. It decrypts the reply and decodes it with XMLDecoder into a map, then
 * stores the latest version, its link, the remaining days, the expiry date and the menu data. If
 * the call or parsing fails, the remaining days are recomputed from the saved DATA_SCADENZA.
 * Whenever the check ends negative, PROX_UPDATE and DATA_SCADENZA are deleted.
 */
package it.jalrara.task;

import it.jalrara.logica.GestioneConfigurazione;
import it.jalrara.logica.GestioneUtente;
import it.jalrara.utility.DbUtility;
import it.jalrara.utility.StringEncrypter;
import it.jalrara.utility.StringUtility;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.net.URL;
import java.sql.Connection;
import java.util.HashMap;

public class TaskIsCheckedOK implements Runnable,Serializable {

	private int percent=0;
	private boolean started=false;
	private boolean running=false;

	protected void work(){
		try {
			Connection conn = DbUtility.getConnection();
			percent=10;
			// retVal starts true and is set false by a missing URL or key, a key mismatch,
			// remaining days at or below zero, or a failed call with no saved expiry.
			boolean retVal = true;
			GestioneConfigurazione gestConf = new GestioneConfigurazione();
			String urlCheck = gestConf.getConfigFromChiave(conn, "*","URL_CHECK");
			// Only the URL is trimmed; a null value for either key skips the remote call and makes
			// the check negative.
			if (urlCheck!=null) urlCheck = urlCheck.trim();
			String productKey = gestConf.getConfigFromChiave(conn, "*", "PRODUCTKEY");
			if (urlCheck!=null&&productKey!=null){
				try{
					GestioneUtente gestUte = new GestioneUtente();
					String pars = "productKey="+StringUtility.myURLEncoder(productKey);
					// For key ABC and 5 users the query starts productKey=ABC&numeroUtenti=5,
					// followed by the encoded version, all appended after a question mark.
					pars+="&numeroUtenti="+gestUte.getNumeroUtenti(conn);
					pars+="&versione="+StringUtility.myURLEncoder("3.9.9.2");
					URL u = new URL(urlCheck +"?"+pars);
					this.percent=30;
					// The fetched body is decrypted before parsing; a null or empty result is
					// turned into an exception so the fallback below runs.
					String responseXml = StringEncrypter.decrypt("DECRYPT_KEY_PLACEHOLDER", StringUtility.getStringFromUrl(u, null));
					if (responseXml == null || responseXml.isEmpty()) throw new Exception("responseXml vuoto url:"+urlCheck);
					this.percent=80;
					XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new ByteArrayInputStream(responseXml.getBytes())));
					HashMap mappaAttributi = (HashMap)decoder.readObject();
					decoder.close();
					if (mappaAttributi != null){
						String productKeyResp = (String)mappaAttributi.get("productKey");
						String dataScadenzaResp = (String)mappaAttributi.get("dataScadenza");
						String ultimaVersioneResp = (String)mappaAttributi.get("ultimaVersione");
						String linkLastVersion = (String)mappaAttributi.get("linkLastVersion");
						// Latest-version data is stored before the key comparison, so it is saved
						// even when the returned key does not match.
						gestConf.updateInsertConfigFromChiave(conn, "-", "-", "LAST_VERSION", ultimaVersioneResp, "");
						gestConf.updateInsertConfigFromChiave(conn, "-", "-", "LINK_LAST_VERSION", linkLastVersion, "");
						// Days and expiry are saved only when the key matches; a non-numeric
						// giorniMancanti writes neither and leaves retVal unchanged.
						if (productKey != null && productKey.equals(productKeyResp)){
							String strGGMancanti = (String)mappaAttributi.get("giorniMancanti");
							try{
								int ggMancanti = Integer.parseInt(strGGMancanti);
								gestConf.updateInsertConfigFromChiave(conn, "-", "-", "PROX_UPDATE",strGGMancanti, "");
								gestConf.updateInsertConfigFromChiave(conn, "-", "-", "DATA_SCADENZA",dataScadenzaResp, "");
								if (ggMancanti <=0)retVal = false;
							}catch(NumberFormatException nfE){

							}
						}else{
							retVal = false;
						}
						// The menu data arrives hex-encoded and is stored decoded under
						// MENU_ENABLE, whether or not the key matched.
						String mappaMenuXml = StringEncrypter.fromHex((String)mappaAttributi.get("strMappaMenu"));
	    				gestConf.updateInsertConfigFromChiave(conn, "-", "-", "MENU_ENABLE", mappaMenuXml, "");
					}
				}catch(Exception e){
					// verifica non riuscita: si calcolano i giorni mancanti dalla scadenza salvata
					try{
						String strScadenza = gestConf.getConfigFromChiave(conn, "*", "DATA_SCADENZA");
						if (strScadenza== null){
							retVal = false;
						}else{
							String strOggi = StringUtility.getDataFromTimeStamp(Long.toString(System.currentTimeMillis()), "dd-MM-yyyy");
							long millsOggi = Long.parseLong(StringUtility.getTimeStampFromData(strOggi, "dd-MM-yyyy"));
							long millsScadenza = Long.parseLong(strScadenza);
							// A saved expiry exactly 3 days after today's midnight gives
							// 3*86400000 ms / 86400000 = 3 days; integer division drops any
							// partial day.
							long ggMancantiLocale = (millsScadenza - millsOggi)/(24*60*60*1000);
							gestConf.updateInsertConfigFromChiave(conn, "-", "-", "PROX_UPDATE",Long.toString(ggMancantiLocale), "");
							if (ggMancantiLocale <=0)retVal = false;
						}
					}catch(Exception ex){

					}
				}
			}else{
				retVal = false;
			}
			// Deleting both keys on a negative result means a later failed remote check finds no
			// DATA_SCADENZA and also ends negative.
			if (!retVal){
				gestConf.deleteChiave(conn, "PROX_UPDATE");
				gestConf.deleteChiave(conn, "DATA_SCADENZA");
			}
			DbUtility.closeConnection(conn);
			// 99 marks the end of a normal pass; the final step raises it to 100 both after this
			// and after a handled failure.
			this.percent=99;

		}catch(Exception e){
			e.printStackTrace();
			// Clearing running, together with percent 100 below, ends run's loop without retrying.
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
	
	public synchronized boolean isCompleted() {
		return percent==100;
	}
	
	public synchronized boolean isRunning(){
		return running;
	}
	
	/**
	 * started latches true on the first setRunning(true) and is never cleared.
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
