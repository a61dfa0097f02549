package it.jalrara.logica;

import it.jalrara.bean.AttivitaAssociaObj;
import it.jalrara.bean.AttivitaDati;
import it.jalrara.bean.AttivitaDatiObj;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.Stato;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneAttivita {
	
	/**
	 * Recupera l'elenco degli STATI validi per le attivita' con ID sotto sequenza
	 * ad attivita'
	 * @param rb
	 * @return
	 * @throws SQLException
	 */
	public HashMap getElencoStatoAttivitaDati(ResourceBundle rb) throws SQLException {
		HashMap retVal = new HashMap();
		Stato statoDatiAtt = new Stato();
		statoDatiAtt.setId(4);
		statoDatiAtt.setNome(StringUtility.getStrLocale(rb, "statoAttivitaDatiAperto.nome", ""));
		statoDatiAtt.setDescrizione(StringUtility.getStrLocale(rb, "statoAttivitaDatiAperto.descrizione", ""));
		retVal.put(statoDatiAtt.getId(), statoDatiAtt);
		statoDatiAtt = new Stato();
		statoDatiAtt.setId(5);
		statoDatiAtt.setNome(StringUtility.getStrLocale(rb, "statoAttivitaDatiChiuso.nome", ""));
		statoDatiAtt.setDescrizione(StringUtility.getStrLocale(rb, "statoAttivitaDatiChiuso.descrizione", ""));
		retVal.put(statoDatiAtt.getId(), statoDatiAtt);
		return retVal;
	}
	
	/**
	 * Ritorna un oggetto Stato in funzione dell'id
	 * @param id
	 * @return
	 */
	public Stato getStatoAttivitaDatiFromId(int id, ResourceBundle rb) {
		Stato retVal = new Stato();
		switch (id) {
		case 4:
			retVal.setId(id);
			retVal.setNome(StringUtility.getStrLocale(rb, "statoAttivitaDatiAperto.nome", ""));
			retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoAttivitaDatiAperto.descrizione", ""));
			break;
		case 5:
			retVal.setId(id);
			retVal.setNome(StringUtility.getStrLocale(rb, "statoAttivitaDatiChiuso.nome", ""));
			retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoAttivitaDatiChiuso.descrizione", ""));
			break;
		default:
			retVal = null;
			break;
		}
		return retVal;
	}
	
	/**
	 * Gestione dell'elenco degli ID delle Attivita' Dati Obj
	 * @param mappaAttivitaDatiObjSearch
	 * @param idUser
	 * @param orderBy
	 * @return
	 * @throws SQLException
	 */
	public LinkedList getElencoIDAttivitaDatiObj(Connection conn, HashMap mappaAttivitaDatiObjSearch, String idUser, String orderBy) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap mappaID_Owner = new LinkedHashMap();
		AttivitaDatiObj attivitaDatiObjSearch = (mappaAttivitaDatiObjSearch != null) ? (AttivitaDatiObj) mappaAttivitaDatiObjSearch.get("fOggetto") : null;
		String operatore = "and";
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, owner ");
			sb.append("FROM ").append(StringUtility.getNomeTable("attivitaDatiObj")).append(" ");
			if (attivitaDatiObjSearch != null) {
				if ("and".equalsIgnoreCase(operatore)) {
					// Devo visualizzare quelli che soddisfano tutti requisiti
					sb.append("WHERE 1=1 ");
				} else {
					// Devo visualizzare quelli che soddisfano almeno uno dei
					// requisiti
					sb.append("WHERE 1!=1 ");
				}
				String filtroIdAttivitaDati = (attivitaDatiObjSearch.getIdAttivitaDati() > 0)
						? Integer.toString(attivitaDatiObjSearch.getIdAttivitaDati()) : "";
				// Controllo di sicurezza (lo stato solo id positivo e non stringa vuota)
				if (!"".equals(filtroIdAttivitaDati)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("idAttivitaDati", filtroIdAttivitaDati, false, false));
				}				
				String filtroIdObjectRif = (attivitaDatiObjSearch.getIdObjectRif() > 0)
						? Integer.toString(attivitaDatiObjSearch.getIdObjectRif()) : "";
				// Controllo di sicurezza (lo stato solo id positivo e non stringa vuota)
				if (!"".equals(filtroIdObjectRif)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("idObjectRif", filtroIdObjectRif, false, false));
				}	
				String filtroNomeObjectRif = (attivitaDatiObjSearch.getNomeObjectRif() != null) ?
						attivitaDatiObjSearch.getNomeObjectRif() : "";
				// Controllo di sicurezza stringa vuota
				if (!"".equals(filtroNomeObjectRif)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("nomeObjectRif", filtroNomeObjectRif, false, false));
				}
			}
			if (orderBy != null && !"".equals(orderBy)) {
				sb.append(" order by ").append(orderBy);
			} else {
				sb.append(" order by id desc ");
			}
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while (rs.next()) {
				// Riempio la mappa degli owner con key l'idAttivitaDati
				// e value l'owner				
				String owner = rs.getString("owner");
				int idDatiAtt = rs.getInt("id");
				mappaID_Owner.put(idDatiAtt, owner);
			}
		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e) {
				sth = null;
			}
			try {
				rs.close();
				rs = null;
			} catch (Exception e) {
				rs = null;
			}
		}
		int idAttivitaDatiObj = (attivitaDatiObjSearch != null)
				? attivitaDatiObjSearch.getIdAttivitaDati() : -1;
		sistemaListaAttivitaDatiObjVisibili(conn, idAttivitaDatiObj, idUser, mappaID_Owner);
		return new LinkedList(mappaID_Owner.keySet());
	}
	
	/**
	 * Recupera l'elenco di tutte le Attivita Dati Obj associate ad un'attivita
	 * @param conn
	 * @param idAttivitaDati
	 * @param idUser
	 * @return
	 */
	public LinkedList getElencoAttivitaDatiObjFromIdAttivitaDati(Connection conn, int idAttivitaDati, String idUser) throws SQLException {
		AttivitaDatiObj attivitaDatiObjSearch = new AttivitaDatiObj();
		attivitaDatiObjSearch.setIdAttivitaDati(idAttivitaDati);
		LinkedHashMap mappaFiltri = new LinkedHashMap();
		mappaFiltri.put("fOggetto", attivitaDatiObjSearch);
		LinkedList retVal = getElencoAttivitaDatiObjFromListaID(conn, getElencoIDAttivitaDatiObj(conn, mappaFiltri, idUser, null), null);
		return retVal;
	}
	
	/**
	 * Recupera l'elenco degli oggetti Attivita Dati Obj partendo dalla lista di ID
	 * @param listaID
	 * @return
	 * @throws SQLException
	 */
	public LinkedList getElencoAttivitaDatiObjFromListaID(Connection conn, LinkedList listaID, ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idAttivitaDati, idObjectRif, nomeObjectRif, qta, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("attivitadatiobj")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("id", listaID, true, false)).append(" ");
			sb.append("ORDER BY FIELD(id,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while (rs.next()) {
				AttivitaDatiObj attDatiObj = new AttivitaDatiObj();
				attDatiObj.setId(rs.getInt("id"));
				attDatiObj.setIdAttivitaDati(rs.getInt("idAttivitaDati"));
				attDatiObj.setIdObjectRif(rs.getInt("idObjectRif"));
				attDatiObj.setNomeObjectRif(rs.getString("nomeObjectRif"));
				attDatiObj.setQta(rs.getDouble("qta"));
				attDatiObj.setOwner(rs.getString("owner"));
				attDatiObj.setOwnerModifica(rs.getString("ownerModifica"));
				attDatiObj.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				attDatiObj.setTimeStampModifica(rs.getString("timeStampModifica"));
				retVal.add(attDatiObj);
			}
		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e) {
				sth = null;
			}
			try {
				rs.close();
				rs = null;
			} catch (Exception e) {
				rs = null;
			}
		}
		return retVal;
	}
	
	/**
	 * Recupera l'oggetto Attivita Dati Obj partendo dall'id
	 * @param id
	 * @return
	 * @throws SQLException
	 */
	public AttivitaDatiObj getAttivitaDatiObjFromId(Connection conn, int id, ResourceBundle rb) throws SQLException {
		AttivitaDatiObj retVal = null;
		LinkedList listaIdAttivitaDatiObj = new LinkedList();
		listaIdAttivitaDatiObj.add(id);
		LinkedList listaAttivitaDatiObj = getElencoAttivitaDatiObjFromListaID(conn, listaIdAttivitaDatiObj, rb);
		if (listaAttivitaDatiObj != null && !listaAttivitaDatiObj.isEmpty()) {
			retVal = (AttivitaDatiObj) listaAttivitaDatiObj.getFirst();
		}
		return retVal;
	}
	
	/**
	 * Ritorna la lista di Id delle attivita dati che contengono gli oggetti
	 * indicati in listaIdObjectRif_nomeObjectRif
	 * @param listaIdAttivitaDati
	 * @return
	 * @throws SQLException
	 */
	public LinkedList getIdAttivitaDatiContainListaAttivitaDatiObj(Connection conn, LinkedList listaIdAttivitaDati, LinkedList listaIdObjectRif_nomeObjectRif, ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idAttivitaDati ");
			sb.append("FROM ").append(StringUtility.getNomeTable("attivitadatiobj")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("idAttivitaDati", listaIdAttivitaDati, true, false)).append(" ");
			sb.append("and ").append(StringUtility.getSQLString("CONCAT(idObjectRif,'-',nomeObjectRif)", listaIdObjectRif_nomeObjectRif, false, false)).append(" ");
			sb.append("ORDER BY FIELD(id,").append(StringUtility.getStringaFromLista(listaIdAttivitaDati, ",", "'")).append(") ");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while (rs.next()) {
				int idAttivitaDati = rs.getInt("idAttivitaDati");
				retVal.add(idAttivitaDati);
			}
		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e) {
				sth = null;
			}
			try {
				rs.close();
				rs = null;
			} catch (Exception e) {
				rs = null;
			}
		}
		return retVal;
	}
	
	/**
	 * Esegue l'inserimento dell'attivita dati obj e ritorna l'ID
	 * di inserimento oppure -1 se non ha avuto successo
	 * @param conn
	 * @param attDatiObj
	 * @return
	 * @throws SQLException
	 */
	public int insertAttivitaDatiObjReturnID(Connection conn, AttivitaDatiObj attDatiObj) throws SQLException {
		PreparedStatement sthInsert = null;
		int retVal = -1; // id inserito
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("attivitadatiobj")).append(" ");
			sb.append("(idAttivitaDati, idObjectRif, nomeObjectRif, qta, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica) ");
			sb.append("values(?,?,?,?,?,?,?,?) ");
			sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			sthInsert.setInt(1, attDatiObj.getIdAttivitaDati());
			sthInsert.setInt(2, attDatiObj.getIdObjectRif());
			sthInsert.setString(3, attDatiObj.getNomeObjectRif());
			sthInsert.setDouble(4, attDatiObj.getQta());
			sthInsert.setString(5, attDatiObj.getOwner());
			sthInsert.setString(6, attDatiObj.getOwnerModifica());
			sthInsert.setString(7, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(8, Long.toString(System.currentTimeMillis()));
			int rowsInsert = sthInsert.executeUpdate();
			if (rowsInsert > 0) {
				ResultSet rs = sthInsert.getGeneratedKeys();
				while (rs.next()) {
					retVal = rs.getInt(1);
				}
			}
		} finally {
			try {
				sthInsert.close();
				sthInsert = null;
			} catch (Exception e) {
				sthInsert = null;
			}
		}
		return retVal;
	}
	
	/**
	 * Esegue l'update di tutti i campi dell'attivita dati obj tramite l'id
	 * @param conn
	 * @param attDatiObj
	 * @return
	 */
	public boolean updateAttivitaDatiObj(Connection conn, AttivitaDatiObj attDatiObj, boolean overWriteOwner) throws SQLException {
		PreparedStatement sth = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("attivitadatiobj")).append(" set ");
			sb.append("idAttivitaDati=?, idObjectRif=?, nomeObjectRif=?, qta=?, ");
			sb.append("ownerModifica=?, timeStampModifica=? ");
			if (overWriteOwner) {
				// In questo caso forzo la riscrittura anche dell'owner!
				sb.append(" , owner=? ");
			}
			sb.append("WHERE id = ? and timeStampModifica=? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, attDatiObj.getIdAttivitaDati());
			sth.setInt(2, attDatiObj.getIdObjectRif());
			sth.setString(3, attDatiObj.getNomeObjectRif());
			sth.setDouble(4, attDatiObj.getQta());
			sth.setString(5, attDatiObj.getOwnerModifica());
			sth.setString(6, Long.toString(System.currentTimeMillis()));
			if (overWriteOwner) {
				// In questo caso forzo la riscrittura anche dell'owner!
				sth.setString(7, attDatiObj.getOwner());
				sth.setInt(8, attDatiObj.getId());
				sth.setString(9, attDatiObj.getTimeStampModifica());
			} else {
				sth.setInt(7, attDatiObj.getId());
				sth.setString(8, attDatiObj.getTimeStampModifica());
			}
			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate != 0) {
				retVal = true;
			}					
		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e) {
				sth = null;
			}
		}
		return retVal;
	}
	
	/**
	 * Analizza quali dati di un'AttivitaDatiObj non siano validi e ritorna
	 * una mappa con il campo e il relativo messaggio di errore
	 * @param attDatiObj
	 * @param rb
	 * @return
	 */
	public HashMap getElencoInfoAttivitaDatiObjNonValidi(AttivitaDatiObj attDatiObj, ResourceBundle rb) {
		HashMap retVal = new HashMap();
		return retVal;
	}
	
	/**
	 * Verifica che l'id utene  appartenga al gruppo di visibilita
	 * @param conn
	 * @param idAttivita
	 * @param idUser
	 * @param mappaId_OwnerAttivitaDatiObj mappa che contiene l'id e l'owner di tutte le
	 * AttivitaDatiObj e' stata già applicata la prima query di filtraggio
	 * @throws SQLException
	 */
	public void sistemaListaAttivitaDatiObjVisibili(Connection conn, int idAttivita, String idUser, LinkedHashMap mappaId_OwnerAttivitaDatiObj) throws SQLException {
		if (idUser != null) {
			GestioneUtente gestUtente = new GestioneUtente();
			LinkedList listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
			if (mappaId_OwnerAttivitaDatiObj != null) {
				// Elimino le attivita dati obj non visibili all'utente!
				for (Iterator iter = mappaId_OwnerAttivitaDatiObj.keySet().iterator();iter.hasNext();) {
					Integer idAttivitaDatiObj = (Integer) iter.next();
					String owner = (String) mappaId_OwnerAttivitaDatiObj.get(idAttivitaDatiObj);
					if (!StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)) {
						iter.remove();
					}
				}
			}
		}		
	}
	
	/**
	 * Esegue la rimozione di tutti/e Attivita/o Dati Obj associate ad un'attivita
	 * @param conn
	 * @param listaIdAttivitaDati lista degli id dei dati attivita di riferimento
	 * @param nomeObjectRif nome dell'oggetto di riferimento. Se nullo ignoro questo parametro
	 * @return
	 */
	public boolean deleteAttivitaDatiObjFromIdAttivitaDati(Connection conn, LinkedList listaIdAttivitaDati, String nomeObjectRif) {
		boolean retVal = false;
		PreparedStatement sth = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("DELETE FROM ").append(StringUtility.getNomeTable("attivitaDatiObj")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("idAttivitaDati", listaIdAttivitaDati, true, false)).append(" ");
			if (nomeObjectRif != null && !"".equals(nomeObjectRif)) {
				sb.append("and nomeObjectRif=? ");
			}
			sth = conn.prepareStatement(sb.toString());
			if (nomeObjectRif != null && !"".equals(nomeObjectRif)) {
				sth.setString(1, nomeObjectRif);	
			}
			int rows = sth.executeUpdate();
			if (rows > 0) {
				retVal = true;
			}
		} catch (SQLException sqE) {
			sqE.printStackTrace();
		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e) {
				sth = null;
			}

		}
		return retVal;
	}
	
	/**
	 * Crea la mappa per il confronto
	 * @param listaAttivitaDatiObj
	 * @return
	 */
	public LinkedHashMap<String, AttivitaDatiObj> getMappaAttivitaDatiObj(LinkedList listaAttivitaDatiObj) {
		LinkedHashMap<String, AttivitaDatiObj> retVal = new LinkedHashMap<String, AttivitaDatiObj>();
		for (Iterator iArt = listaAttivitaDatiObj.iterator(); iArt.hasNext();) {
			AttivitaDatiObj attDatiObj = (AttivitaDatiObj) iArt.next();
			String keyMappa = StringUtility.getKeyMappaArticolo(-1, attDatiObj.getIdObjectRif()); // Per le attivita dati obj ignoro l'id dell'oggetto!
			retVal.put(keyMappa, attDatiObj);
		}		
		return retVal;
	}
	
	/**
	 * Recupera solo la lista di tutti idArticoli contenuti in una lista di attivita dati
	 * @param listaAttivitaDati
	 * @return
	 */
	public LinkedList getListaIdArticoliInListaAttivitaDati(Connection conn, LinkedList listaAttivitaDati) {
		LinkedHashSet listaIdArticoli = new LinkedHashSet();
		for (Iterator iDatiAtt = listaAttivitaDati.iterator(); iDatiAtt.hasNext();) {
			AttivitaDati attivitaDati = (AttivitaDati) iDatiAtt.next();
			for (Iterator iLista = attivitaDati.getListaObject().iterator(); iLista.hasNext();) {
				AttivitaDatiObj attDatiObj = (AttivitaDatiObj) iLista.next();
				if (attDatiObj != null) {
					if ("Articolo".equals(attDatiObj.getNomeObjectRif())) {
						listaIdArticoli.add(attDatiObj.getIdObjectRif());
					} else if ("AttivitaAssociaObj".equals(attDatiObj.getNomeObjectRif())) {
						try {
							// ATTENZIONE a quale ogetto associato questa mappato!!
							AttivitaAssociaObj attObj = getObjAssociatiFromId(conn, attDatiObj.getIdObjectRif());
							if (attObj != null && "Articolo".equals(attObj.getNomeObjectRif())) {
								listaIdArticoli.add(Integer.parseInt(attObj.getIdObjectRif()));
							}
						} catch (SQLException sqlE) {
						}
					}
				}
			}
		}
		return new LinkedList(listaIdArticoli);
	}
	
	// Come sopra ma per i clienti
	public LinkedList getListaIdClientiInListaAttivitaDati(Connection conn, LinkedList listaAttivitaDati) {
		LinkedHashSet retVal = new LinkedHashSet();
		for (Iterator iDatiAtt = listaAttivitaDati.iterator(); iDatiAtt.hasNext();) {
			AttivitaDati attivitaDati = (AttivitaDati) iDatiAtt.next();
			Object contatto = attivitaDati.getContatto();
			if (contatto != null && contatto instanceof Cliente) {
				retVal.add(((Cliente)contatto).getId());
			}
		}
		return new LinkedList(retVal);
	}

}
