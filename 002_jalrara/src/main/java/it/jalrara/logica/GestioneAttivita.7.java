package it.jalrara.logica;

import it.jalrara.bean.Attivita;
import it.jalrara.bean.AttivitaAssociaObj;
import it.jalrara.bean.AttivitaDati;
import it.jalrara.bean.AttivitaDatiObj;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

/**
 * Gestisce tutti i metodi relativi al bean <b>Attivita<b/><br>
 */
public class GestioneAttivita {
	
	/**
	 * Ritorna il repository in valore (e unita' di misura) dell'attivita'.<br>
	 * 
	 * @param mappaUM_QTA, mappa di coppie, chiave = Unita di misura, valore = totale quantita'.
	 * @return strRepo, stringa formatta a repository.
	 */
	public String getStrRepoFromMappa(HashMap<String,Double> mappaUM_QTA) {
		StringBuilder strRepo = new StringBuilder();
		if(mappaUM_QTA!=null) {
			Iterator iMappa = mappaUM_QTA.keySet().iterator();
			while(iMappa.hasNext()) {
				String UM = (String)iMappa.next();
				Double qta = mappaUM_QTA.get(UM);
				if(strRepo.length()>0) {
					strRepo.append(" + ");
				}
				strRepo.append(StringUtility.getStrFromDouble(qta.doubleValue(), 2));
				strRepo.append(UM);
				strRepo.append(".");
			}
		}
		return strRepo.toString();
	}
	
	/**
	 * Ritorna la lista di attivita' giornaliere ad partire dalla lista di ID.<br>
	 * ATTENZIONE!!! PERCHÈ' mantenga l'ordine della lista passata, DEVE AVERE IN STATEMENT ORDER BY FIELD(id, listaID) !
	 * 
	 * @param conn, oggetto che rappresenta la connessione attiva al DB.
	 * @param listaID, lista dei parametri da utilizzare nella ricerca.
	 * @param rb, resource bundle contenente i riferimenti a i vari token da sostituire nel messaggio di ritorno.
	 * @return retVal, oggetto che rappresenta la lista delle attivita' giornaliere ricercate.
	 * @throws SQLException
	 */
	public LinkedList getElencoAttivitaDatiFromListaID(Connection conn, LinkedList listaID, ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		try {
			// istanzio gli oggetti per ricercare un cliente o un fornitore dato un id.
			GestioneClienti gestClienti = new GestioneClienti();
			GestioneFornitori gestForn = new GestioneFornitori();
			// creo la query da eseguire.
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idAttivita, idUser, data, idContatto, tipoContatto, spese, descSpese, idStato, note, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("attivitaDati")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("id", listaID, true, false)).append(" ");
			sb.append("ORDER BY FIELD(id,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");			
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			AttivitaDati datiAtt;
			while(rs.next()) {
				datiAtt = new AttivitaDati();
				datiAtt.setId(rs.getInt("id"));
				datiAtt.setIdAttivita(rs.getInt("idAttivita"));
				datiAtt.setIdUser(rs.getString("idUser"));
				datiAtt.setData(rs.getString("data"));				
				String tipoContatto = rs.getString("tipoContatto");
				int idContatto = rs.getInt("idContatto");
				if("Cliente".equals(tipoContatto)) {
					datiAtt.setContatto(gestClienti.getClienteFromId(conn, idContatto, rb));
				}else if("Fornitore".equals(tipoContatto)) {
					datiAtt.setContatto(gestForn.getFornitoreFromId(conn, idContatto, rb));
				}
				datiAtt.setSpese(rs.getDouble("spese"));
				datiAtt.setDescSpese(rs.getString("descSpese"));
				datiAtt.setStato(getStatoAttivitaDatiFromId(rs.getInt("idStato"), rb));
				datiAtt.setNote(rs.getString("note"));
				datiAtt.setOwner(rs.getString("owner"));
				datiAtt.setOwnerModifica(rs.getString("ownerModifica"));
				datiAtt.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				datiAtt.setTimeStampModifica(rs.getString("timeStampModifica"));				
				LinkedList listaAttivitaDatiObj = getElencoAttivitaDatiObjFromIdAttivitaDati(conn, datiAtt.getId(), null);
				datiAtt.setListaObject(listaAttivitaDatiObj);
				retVal.add(datiAtt);
			}			
		}finally {
			try{sth.close();sth=null;}catch(Exception e){sth=null;}
			try{rs.close();rs=null;}catch(Exception e){rs=null;}
		}
		return retVal;
	}
	
	/**
	 * Ritorna  l'attivita' giornaliere dato un id.<br>
	 * 
	 * @param conn, oggetto che rappresenta la connessione attiva al DB.
	 * @param id, id dell'attivita' da cercare.
	 * @param rb, resource bundle contenente i riferimenti a i vari token da sostituire nel messaggio di ritorno.
	 * @return retVal, oggetto che rappresenta l'attivita' ricercato.
	 * @throws SQLException
	 */
	public AttivitaDati getAttivitaDatiFromId(Connection conn, int id, ResourceBundle rb) throws SQLException {
		AttivitaDati retVal = null;
		LinkedList listaIdAttivitaDati = new LinkedList();
		listaIdAttivitaDati.add((Integer)id);
		LinkedList listaAttivitaDati = getElencoAttivitaDatiFromListaID(conn, listaIdAttivitaDati, rb);
		if(listaAttivitaDati!=null && !listaAttivitaDati.isEmpty()) {
			retVal = (AttivitaDati)listaAttivitaDati.getFirst();
		}
		return retVal;
	}
	
	/**
	 * Inserisce una nuova attivita' giornaliera nel DB.<br>
	 * 
	 * @param conn, oggetto che rappresenta la connessione attiva al DB.		
	 * @param attivitaDati, l'oggetto attivita" da inserire
	 * @return retVal, l'id dell'attivita' giornaliera inserito.
	 * @throws SQLException
	 */
	public int insertAttivitaDatiReturnID(Connection conn, AttivitaDati attivitaDati) throws SQLException {
		PreparedStatement sthInsert = null;
		int retVal = -1;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("attivitaDati")).append(" ");
			sb.append("(idAttivita, idUser, data, idContatto, tipoContatto, spese, descSpese, idStato, note, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica) ");
			sb.append("values(?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			sthInsert.setInt(1, attivitaDati.getIdAttivita());
			sthInsert.setString(2,attivitaDati.getIdUser());
			sthInsert.setString(3,attivitaDati.getData());
			// devo capire qual è il tipo di contatto..in modo da inserirlo nel DB
			String tipoContatto = "";
			int idContatto = -1;
			if(attivitaDati.getContatto()!=null) {
				if(attivitaDati.getContatto() instanceof Cliente) {
					tipoContatto = "Cliente";
					idContatto = ((Cliente)attivitaDati.getContatto()).getId();											
				}else if(attivitaDati.getContatto() instanceof Fornitore) {
					tipoContatto = "Fornitore";
					idContatto = ((Fornitore)attivitaDati.getContatto()).getId();											
				}
			}
			sthInsert.setInt(4,idContatto);
			sthInsert.setString(5, tipoContatto);
			sthInsert.setDouble(6,attivitaDati.getSpese());
			sthInsert.setString(7,attivitaDati.getDescSpese());
			sthInsert.setInt(8,attivitaDati.getStato()!=null ? attivitaDati.getStato().getId() : -1);
			sthInsert.setString(9,attivitaDati.getNote());
			sthInsert.setString(10, attivitaDati.getOwner());
			sthInsert.setString(11, attivitaDati.getOwnerModifica());
			sthInsert.setString(12, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(13, Long.toString(System.currentTimeMillis()));
			int rowsInsert = sthInsert.executeUpdate();
			if(rowsInsert>0) {
				// recupero l'id inserito nel DB.
				ResultSet rs = sthInsert.getGeneratedKeys();
				while(rs.next()) {
					retVal = rs.getInt(1);
				}
				attivitaDati.setId(retVal);
				// controllare che siano andati a buon fine i salvataggi dei vari oggetti dell'attivita'.
				int objDaInserire = 0;
				int objInseriti = 0;
				if(attivitaDati.getListaObject()!=null && !attivitaDati.getListaObject().isEmpty()) {
					Iterator iLista = attivitaDati.getListaObject().iterator();
					while(iLista.hasNext()) {
						AttivitaDatiObj attDatiObj = (AttivitaDatiObj)iLista.next();
						attDatiObj.setIdAttivitaDati(attivitaDati.getId());
						attDatiObj.setOwner(attivitaDati.getOwnerModifica());
						objDaInserire++;
						objInseriti = insertAttivitaDatiObjReturnID(conn, attDatiObj)>0 ? objInseriti+1 : objInseriti;													
					}
				}
				if(objDaInserire!=objInseriti){
					retVal=-1;
				}
			}
		}finally {
			try{sthInsert.close();sthInsert=null;}catch(Exception e){sthInsert=null;}
		}
		return retVal;
	}
	
	/**
	 * Aggiorna i dati dell'attivita' dato un id.<br>
	 * 
	 * @param conn, oggetto che rappresenta la connessione attiva al DB.
	 * @param attivitaDati, l'oggetto che rappresenta l'attivita' da aggiornare.
	 * @param overWriteOwner, parametro che ammette se modificare anche l'owner.
	 * @return retVal, booelano che ammette se la modifica e' andata a buon fine oppure no.
	 * @throws SQLException
	 */
	public boolean updateAttivitaDati(Connection conn, AttivitaDati attivitaDati, boolean overWriteOwner) throws SQLException {
		PreparedStatement sth = null;
		boolean retVal = false; 
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("attivitaDati")).append(" set ");
			sb.append("idAttivita=?, idUser=?, data=?, idContatto=?, tipoContatto=?, spese=?, descSpese=?, ");
			sb.append("idStato=?, note=?, ownerModifica=?, timeStampModifica=? ");
			if(overWriteOwner){
				sb.append(" , owner=? ");
			}
			sb.append("WHERE id = ? and timeStampModifica=? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, attivitaDati.getIdAttivita());
			sth.setString(2,attivitaDati.getIdUser());
			sth.setString(3,attivitaDati.getData());
			// devo capire qual è il tipo di contatto..in modo da inserirlo nel DB
			String tipoContatto = "";
			int idContatto = -1;
			if(attivitaDati.getContatto()!=null) {
				if(attivitaDati.getContatto() instanceof Cliente) {
					tipoContatto = "Cliente";
					idContatto = ((Cliente)attivitaDati.getContatto()).getId();											
				}else if(attivitaDati.getContatto() instanceof Fornitore) {
					tipoContatto = "Fornitore";
					idContatto = ((Fornitore)attivitaDati.getContatto()).getId();											
				}
			}
			sth.setInt(4,idContatto);
			sth.setString(5, tipoContatto);
			sth.setDouble(6,attivitaDati.getSpese());
			sth.setString(7,attivitaDati.getDescSpese());
			sth.setInt(8,attivitaDati.getStato()!=null ? attivitaDati.getStato().getId() : -1);
			sth.setString(9,attivitaDati.getNote());
			sth.setString(10, attivitaDati.getOwnerModifica());
			sth.setString(11, Long.toString(System.currentTimeMillis()));
			if(overWriteOwner) {
				sth.setString(12, attivitaDati.getOwner());
				sth.setInt(13,attivitaDati.getId());
				sth.setString(14, attivitaDati.getTimeStampModifica());
			}else {
				sth.setInt(12,attivitaDati.getId());
				sth.setString(13, attivitaDati.getTimeStampModifica());
			}	
			int rowsUpdate = sth.executeUpdate();
			if(rowsUpdate!=0) {
				// controllare che siano andati a buon fine i salvataggi dei vari oggetti dell'attivita'.
				int objDaInserire = 0;
				int objInseriti = 0;
				// prima elimino tutti gli oggetti precedentemente salvati nel DB									
				LinkedList listaIdAttivitaDati = new LinkedList();
				listaIdAttivitaDati.add((Integer)attivitaDati.getId());
				deleteAttivitaDatiObjFromIdAttivitaDati(conn, listaIdAttivitaDati, null);				
				// poi provvedo al salvataggio perché mi trovo ad avere id univoci..se gli aggiornassi non lo sarebbero!
				if(attivitaDati.getListaObject()!=null && !attivitaDati.getListaObject().isEmpty()) {
					Iterator iLista = attivitaDati.getListaObject().iterator();
					while(iLista.hasNext()) {
						AttivitaDatiObj attDatiObj = (AttivitaDatiObj)iLista.next();
						attDatiObj.setIdAttivitaDati(attivitaDati.getId());
						attDatiObj.setOwner(attivitaDati.getOwnerModifica());
						objDaInserire++;
						objInseriti = insertAttivitaDatiObjReturnID(conn, attDatiObj)>0 ? objInseriti+1 : objInseriti;													
					}
				}									
				retVal = objDaInserire==objInseriti;
			}			
		}finally {
			try{sth.close();sth=null;}catch(Exception e){sth=null;}
		}
		return retVal;
	}
	
	/**
	 * Fornisce un elenco di informazioni relative ai dati dell'attivita' non validi rilevati.<br>
	 * 
	 * @param attivitaDati, oggetto che rappresenta il dato relativo all'attivita" .
	 * @param attivita, oggetto che rappresenta l'attivita associata al dato.
	 * @param rb, resource bundle contenente i riferimenti a i vari token da sostituire nel messaggio di ritorno.	
	 * @return retVal, oggetto che rappresenta l'elenco delle informazioni ricavate.
	 */
	public HashMap getElencoInfoAttivitaDatiNonValidi(AttivitaDati attivitaDati, Attivita attivita, ResourceBundle rb) {
		HashMap retVal = new HashMap();
		try {
			// Controllo del contatto.
			if(attivita.getContatto()==null && attivitaDati.getContatto()==null) {
				String msg = StringUtility.getStrLocale(rb, "gestAttivitaDati.inserireContatto", "");
				retVal.put("contatto",msg);
			}
			// Controllo degli oggetti associati ai dati.
			if(!(attivitaDati.getListaObject()!=null && !attivitaDati.getListaObject().isEmpty())) {
				String msg = StringUtility.getStrLocale(rb, "gestAttivitaDati.inserireOggetti", "");
				retVal.put("infoArticoli",msg);
			}else {
				// controlla che gli articoli inseriti siano quelli associati all'attivita", sé l'attivita gli possiede.
				Iterator iLO = attivitaDati.getListaObject().iterator();
				while(iLO.hasNext()) {
					AttivitaDatiObj attDatiObj = (AttivitaDatiObj)iLO.next();
					if(attDatiObj!=null && "Articolo".equals(attDatiObj.getNomeObjectRif())) {
						Iterator iLAA = attivita.getListaArticoliAbilitati().iterator();
						while(iLAA.hasNext()) {
							AttivitaAssociaObj attObj = (AttivitaAssociaObj)iLAA.next();
							if("Articolo".equals(attObj.getNomeObjectRif())) {
								if(attObj.getIdObjectRif().equals(String.valueOf(attDatiObj.getIdObjectRif()))){
									// verifico che lo user sia poi presente nella lista abilitati..sé è disponibile per tutti non si procede neanche..
									if(!attObj.getListaIdUserAbilitati().isEmpty()) {
										if(!attObj.getListaIdUserAbilitati().contains(attivitaDati.getIdUser())) {
											String msg = StringUtility.getStrLocale(rb, "gestAttivitaDati.oggettoNonAssociato", "");
											retVal.put("infoArticoli",msg);
										}
									}
								}
							}
						}												
					}
				}
			}
			// Verifico le date estreme con quelle dell'attivita.
			long dataTS = Long.parseLong(attivitaDati.getData());
			if(!"".equals(attivita.getDataInizio())){
				long dataInizioTS = Long.parseLong(attivita.getDataInizio()); 
				if(dataTS < dataInizioTS) {
					String msg = StringUtility.getStrLocale(rb, "gestAttivitaDati.dataPrecedente", "");
					String data = StringUtility.getDataFromTimeStamp(Long.toString(dataTS), "dd-MM-yyyy");
					retVal.put("data",(data+" : "+msg));
				}
			}
			if(!"".equals(attivita.getDataFine())) {
				long dataFineTS = Long.parseLong(attivita.getDataFine());
				if(dataTS > dataFineTS) {
					String msg = StringUtility.getStrLocale(rb, "gestAttivitaDati.dataSuccessiva", "");
					String data = StringUtility.getDataFromTimeStamp(Long.toString(dataTS), "dd-MM-yyyy");
					retVal.put("data",(data+" : "+msg));
				}
			}
		}catch(NullPointerException npE) {
			npE.printStackTrace();
			String msg = StringUtility.getStrLocale(rb, "gestAttivita.nullo", "");
			retVal.put("nullo",msg);
		}		
		return retVal;
	}
	
	/**
	 * Fornisce un elenco di informazioni relative ai dati dell'attivita' gia' presenti; al momento l'elenco ritornato e' sempre vuoto.<br>
	 * 
	 * @param attivitaDati, oggetto che rappresenta il dato relativo all'attivita" da controllare.
	 * @param rb, resource bundle contenente i riferimenti a i vari token da sostituire nel messaggio di ritorno.	
	 * @return retVal, oggetto che rappresenta l'elenco delle informazioni ricavate.
	 */
	public HashMap getElencoInfoAttivitaDatiGiaPresenti(AttivitaDati attivitaDati, ResourceBundle rb) {
		HashMap retVal = new HashMap();
		return retVal;
	}
		

	/**
	 * Ritorna  la descrizione in HTML dell'attivita'.<br>
	 * 
	 * @param conn, oggetto che rappresenta la connessione attiva al DB.
	 * @param attivitaDati, oggetto che rappresenta l'attivita' da stampare.
	 * @param utente, oggeto che rappresenta l'user che esegue le azioni,se vale null e' da considerare come Admin.
	 * @param rb, resource bundle contenente i riferimenti a i vari token da sostituire nel messaggio di ritorno.
	 * @return retVal, oggetto che rappresenta la stringa HTML relativa.
	 * @throws SQLException 
	 */
	public String getHtmlAttivitaDati(Connection conn, AttivitaDati attivitaDati, Utente utente, ResourceBundle rb) throws SQLException {
		StringBuilder strHtml = new StringBuilder();
		boolean viewCliente = utente!=null ? utente.getCodAzioniPermesse().contains("ViewCliente") : true;
		boolean viewFornitore = utente!=null ? utente.getCodAzioniPermesse().contains("ViewFornitore") : true; 
		if(attivitaDati!=null) {
			GestioneUtente gestUtente = new GestioneUtente();
			Utente user = gestUtente.getUtenteFromId(conn, attivitaDati.getIdUser(), rb);
			Attivita attivita = getAttivitaFromId(conn, attivitaDati.getIdAttivita(), rb);
			strHtml.append("<table>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb,"viewAttivitaDati.data","")).append("</td>");
			strHtml.append("<td class=textTips>");
			strHtml.append(StringUtility.getDataFromTimeStamp(attivitaDati.getData(), "dd-MM-yyyy"));
			strHtml.append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb,"viewAttivita.contatto","")).append("</td>");
			strHtml.append("<td class=textTips>");
			Object contatto = attivitaDati.getContatto()==null ? attivita.getContatto() : attivitaDati.getContatto();
			if(contatto!=null) {
				if(contatto instanceof Cliente && viewCliente) {
					Cliente cli = (Cliente)contatto;
					strHtml.append(escapeHtml(cli.getNome())).append("&nbsp;").append(escapeHtml(cli.getCognome()));
				}else if(contatto instanceof Fornitore && viewFornitore) {
					Fornitore forn = (Fornitore)contatto;
					strHtml.append(escapeHtml(forn.getNome())).append("&nbsp;").append(escapeHtml(forn.getCognome()));
				}
			}
			strHtml.append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb,"viewAttivitaDati.descSpese","")).append("</td>");
			strHtml.append("<td class=textTips>");
			strHtml.append(escapeHtml(attivitaDati.getDescSpese()));
			strHtml.append("</td></tr>");			
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb,"viewAttivitaDati.spese","")).append("</td>");
			strHtml.append("<td class=textTips>");
			strHtml.append(StringUtility.getStrFromDouble(attivitaDati.getSpese(), 2)).append("&nbsp;&euro;");
			strHtml.append("</td></tr>");	
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb,"viewAttivitaDati.stato","")).append("</td>");
			strHtml.append("<td class=textTips>");
			if(attivitaDati.getStato()!=null){
				strHtml.append(attivitaDati.getStato().getNome());
			}
			strHtml.append("</td></tr>");								
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb,"viewAttivitaDati.user","")).append("</td>");
			strHtml.append("<td class=textTips>");
			if(user!=null){
				strHtml.append(escapeHtml(user.getUsername()));
			}
			strHtml.append("</td></tr>");									
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb,"viewAttivitaDati.note","")).append("</td>");
			strHtml.append("<td class=textTips>");
			strHtml.append(escapeHtml(attivitaDati.getNote()).replaceAll("\n", "<br />"));
			strHtml.append("</td></tr>");
			strHtml.append("</table>");				
		}else {
			strHtml.append("<table>");
			strHtml.append("<tr><td align=left class=textTips>");
			strHtml.append(StringUtility.getStrLocale(rb,"viewAttivitaDati.vuoto","")).append("</td></tr>");
			strHtml.append("</table>");
		}			
		return strHtml.toString();
	}
	
	/**
	 * Sistema la lista delle attivita' giornaliere visibili dall'user, eliminando dalla mappa id-OwnerAttivita i dati non di sua competenza.<br>
	 * 
	 * @param conn, oggetto che rappresenta la connessione attiva al DB.
	 * @param idAttivita, id dell'attivita di riferimento.
	 * @param idUser, id dell'user che ha fatto richiesta.
	 * @param mappaId_OwnerAttivitaDati, mappa id attivita' giornaliera - owner, da cui vengono rimossi i dati non visibili.
	 * @throws SQLException 
	 */
	public void sistemaListaAttivitaDatiVisibili(Connection conn, int idAttivita, String idUser, LinkedHashMap mappaId_OwnerAttivitaDati) throws SQLException {
		if(idUser!=null) {
			GestioneUtente gestUtente = new GestioneUtente();
			LinkedList listaIdUtentiVisibili = gestUtente.getElencoRicorsivoIdFigliFromIdUser(conn, idUser);
			listaIdUtentiVisibili.add(idUser);
			// controllo che abbia qualche altro user abilitato in customVisibilita per le attivita.
			Utente user = gestUtente.getUtenteFromId(conn, idUser, null);
			if(user.getCustomVisibilita()!=null && user.getCustomVisibilita().get("viewAttivita")!=null) {
				listaIdUtentiVisibili.addAll((Collection)user.getCustomVisibilita().get("viewAttivita"));
			}
			if(mappaId_OwnerAttivitaDati!=null) {
				Iterator iter = mappaId_OwnerAttivitaDati.keySet().iterator();
				while(iter.hasNext()) {				
					Integer idAttivitaDati = (Integer)iter.next();
					String owner = (String)mappaId_OwnerAttivitaDati.get(idAttivitaDati);
					if(!StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)) {
						iter.remove();
					}
				}
			}
		}
	}
	
	/**
	 * Codifica un testo semplice per l'inserimento in HTML.<br>
	 * 
	 * @param testo, testo da codificare.
	 * @return il testo codificato, oppure null se il testo vale null.
	 */
	private String escapeHtml(String testo) {
		if(testo==null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(testo.length());
		for(char c : testo.toCharArray()) {
			switch(c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
}
