/*
 * Manages time-clock punches: it reads, filters, inserts, updates and deletes rows of the punches
 * table, and turns punch lists into entry/exit pairs, rounded times and worked hours. Lookups run
 * in two steps. getElencoIdTimbrature builds a filtered, ordered query and keeps only ids of users
 * visible to the caller, then getElencoTimbratureFromListaID loads the full records in that same
 * order and attaches users loaded through GestioneUtente. Pairing feeds the worked-time sums,
 * which can round each punch through getDataTS_RoundFromDataTS using the key/value map built by
 * getConfigurazioneTimbratura. The IP checks read a map with the same keys from the session
 * attribute "mappaConfigTimbratrice". Timestamps travel as strings of epoch milliseconds.
 */
package it.jalrara.logica;

import it.jalrara.bean.DueOggetti;
import it.jalrara.bean.Timbratura;
import it.jalrara.bean.TreOggetti;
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
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Holds no fields: every method receives its connection, configuration and inputs as arguments, so
 * one instance can serve any number of calls.
 */
public class GestioneTimbrature {
	
	/** 
	* Restituisce l'elenco completo degli "id" dei "record" relativi alle timbrature.
	* Possibilità di filtrare/ordinare i dati.
	*/
	public LinkedList<?> getElencoIdTimbrature(Connection conn,LinkedHashMap<String,Object> mappaFiltri,String idUser,String operatore)throws SQLException {
		// Statement and result set are declared outside the try so the finally block can close
		// them whatever happens in between.
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList<Integer> retVal = new LinkedList<Integer>();
		try {
			//Elenco degli utenti visibili
			LinkedList listaIdUtentiVisibili = null;
			// With an idUser, the visible set is that user's descendants, found recursively, plus
			// any ids listed under "viewTimbra" in the user's custom visibility. With a null
			// idUser, no visibility filter applies and every matching row is returned. The filter
			// runs in Java on each fetched row, not in SQL.
			if (idUser != null) {
				GestioneUtente gestUtente = new GestioneUtente();
				listaIdUtentiVisibili = gestUtente.getElencoRicorsivoIdFigliFromIdUser(conn,idUser);
				Utente utente = gestUtente.getUtenteFromId(conn,idUser,null);
				if (utente.getCustomVisibilita() != null && utente.getCustomVisibilita().get("viewTimbra") != null)
					listaIdUtentiVisibili.addAll((Collection<?>)utente.getCustomVisibilita().get("viewTimbra"));
				
			}
			// A null filter map is replaced by an empty one so the later get and keySet calls
			// work. Its "fOggetto" entry, when present, must be a Timbratura used as a
			// query-by-example.
			if (mappaFiltri == null)
				mappaFiltri = new LinkedHashMap<String,Object>();
			Timbratura timbrSearch = (Timbratura)mappaFiltri.get("fOggetto");
			//valori dei parametri del filtro per intervallo di date
			LinkedList<String> parametriData = new LinkedList<String>();
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idUser, owner ");
			sb.append("FROM "+ StringUtility.getNomeTable("timbrature") +" ");
			// operatore joins every filter clause and is written into the SQL as given. With
			// "and", the seed 1=1 makes an empty filter match every row and each clause narrows
			// the result. With any other value, such as "or", the seed 1!=1 matches nothing until
			// some clause does.
			if ("and".equalsIgnoreCase(operatore))	 					sb.append("WHERE 1=1 ");
			else 														sb.append("WHERE 1!=1 ");					
			if (timbrSearch != null) {									
				//filtro per "oggetto specifico"							
				String filtroTipo = (timbrSearch.getTipo() != null)?timbrSearch.getTipo():"";
				if (!"".equals(filtroTipo)) {							
					sb.append(" "+ operatore +" ");
					sb.append(StringUtility.getSQLString("tipo", filtroTipo,false,false));
				}						
				String filtroIdUser = (timbrSearch.getUtente() != null)?timbrSearch.getUtente().getIdUser():"";
				if (!"".equals(filtroIdUser)) {
					sb.append(" "+ operatore +" ");
					sb.append(StringUtility.getSQLString("idUser", filtroIdUser,false,false));
				}
				// A timestamp filter containing "-" is read as a range "from-to" in epoch
				// milliseconds, and either side may be empty. "-500" splits into ["", "500"], so
				// only the upper bound applies. "500-" splits into ["500"] because split drops
				// trailing empties, so the length checks leave fData2 empty.
				String filtroTimbratura = (timbrSearch.getTimeStampTimbrata() != null)?timbrSearch.getTimeStampTimbrata():"";
				if (!"".equals(filtroTimbratura)) {
					if (filtroTimbratura.contains("-")) {
						String [] strTmp = 	filtroTimbratura.split("-");
						String fData1 = 	strTmp.length > 0 ? strTmp[0] : "";
						String fData2 = 	strTmp.length > 1 ? strTmp[1] : "";
						sb.append(" "+ operatore +" ");
						sb.append(" ( ");
						if ("".equals(fData1))  sb.append("1=1 ");
 						else {
							// Both sides are divided by 1000 and passed through FROM_UNIXTIME, so
							// the comparison is made on datetimes at one-second precision. Each
							// bound is added to parametriData in the same order as its
							// placeholder.
							sb.append("FROM_UNIXTIME(timeStampTimbrata/1000) >= FROM_UNIXTIME(?/1000) ");
							parametriData.add(fData1);
						}
						sb.append(" and ");
						if ("".equals(fData2))  sb.append("1=1 ");
						else {
							sb.append("FROM_UNIXTIME(timeStampTimbrata/1000) <= FROM_UNIXTIME(?/1000) ");
							parametriData.add(fData2);
						}
						sb.append(" ) ");
					}
					else {
						// Without "-", the value is matched as one exact timestamp.
						sb.append(" "+ operatore +" ");
						sb.append(StringUtility.getSQLString("timeStampTimbrata", filtroTimbratura,false,false));
					}
				}
			}
			// Sort keys follow the insertion order of the filter map, so putting "oIdUser" before
			// "oData" sorts by user first. The value "oDesc" sorts descending, "oNo" skips the
			// key, and any other non-null value sorts ascending.
			String orderBy = "";
			if (mappaFiltri != null) {
				Object [] keys =  (Object [])mappaFiltri.keySet().toArray();
				if (keys != null) {
					for (int index=0;index < keys.length;index++) {
						String key = (String)keys[index];
						Object value = mappaFiltri.get(key);
						if ("oData".equals(key) && value != null && !"oNo".equals(value)) {
							if (!"".equals(orderBy))  orderBy += " , ";
							orderBy += " timeStampTimbrata "+ ((("oDesc".equals(value)))?" DESC ":" ASC ");
						}
						if ("oIdUser".equals(key) && value != null && !"oNo".equals(value)) {
							if (!"".equals(orderBy))  orderBy += " , ";
							orderBy += " idUser "+ ((("oDesc".equals(value)))?" DESC ":" ASC ");
						}
					}
				}
			}
			sb.append(" ");
			if (orderBy != null && !"".equals(orderBy))
				sb.append(" order by " + orderBy);
			else
				sb.append(" order by lpad(timeStampTimbrata,15,'0') DESC, id DESC ");
			sth = conn.prepareStatement(sb.toString());
			// Only the date-range bounds are bound parameters. Every other filter value is already
			// embedded in the SQL text by StringUtility.getSQLString.
			int indiceParam = 1;
			for (String param : parametriData)
				sth.setString(indiceParam++,param);
			rs = sth.executeQuery();
			while (rs.next()) {
				String idUserTimbr = rs.getString("idUser");
				int id = rs.getInt("id");
				// Ids are appended in query order, so the caller receives them already sorted.
				if (listaIdUtentiVisibili != null) {
					if (StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili,idUserTimbr))
						retVal.add(id);
				}
				else
					retVal.add(id);
			}
		}
		finally {
			// The nested finally still tries to close the result set when closing the statement
			// throws. Both close failures are swallowed.
			try {sth.close();sth = null;} catch (Exception exA) {sth = null;} finally {
				try {rs.close();rs = null;} catch (Exception exA) {rs = null;} finally {}
			}
		}
		return retVal;
	}

	/*Dato un elenco di "id" restituisce l'elenco delle "Timbratrure" relativo.*/
	public LinkedList<?> getElencoTimbratureFromListaID(Connection conn,LinkedList<?> listaID,ResourceBundle rb)throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList<Timbratura> retVal = new LinkedList<Timbratura>();
		try {
			// All users are loaded once into a map keyed by idUser, so each row resolves its user
			// without an extra query.
			GestioneUtente gestUte = new GestioneUtente();
			LinkedHashMap<String,Utente> mappaUtenti = gestUte.getElencoUtenti(conn,rb);
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idUser, timeStampTimbrata, tipo, ");
			sb.append("owner, ownerModifica, timeStampModifica, timeStampCreazione  ");
			sb.append("FROM " + StringUtility.getNomeTable("timbrature") + " ");
			// FIELD returns the rows in the same order as listaID. That keeps the sort chosen by
			// getElencoIdTimbrature: ids [7,3,9] come back as 7, 3, 9.
			sb.append("WHERE "+StringUtility.getSQLString("id", listaID,true,false)+" ");
			sb.append("ORDER BY FIELD(id,"+ StringUtility.getStringaFromLista(listaID,",","'") +") ");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while (rs.next()) {
				Timbratura timbr = new Timbratura();
				String idUser = rs.getString("idUser");
				timbr.setUtente(mappaUtenti.get(idUser));
				// A punch whose idUser is missing from the user map is dropped, so the result can
				// be shorter than listaID.
				if (timbr.getUtente() != null) {
					timbr.setId(rs.getInt("id"));
					timbr.setTimeStampTimbrata(rs.getString("timeStampTimbrata"));
					timbr.setTipo(rs.getString("tipo"));
					timbr.setOwner(rs.getString("owner"));
					timbr.setOwnerModifica(rs.getString("ownerModifica"));
					timbr.setTimeStampModifica(rs.getString("timeStampModifica"));
					timbr.setTimeStampCreazione(rs.getString("timeStampCreazione"));
					retVal.add(timbr);
				}
			}
		}
		finally {
			try {sth.close();sth = null;} catch (Exception exA) {sth = null;} finally {
				try {rs.close();rs = null;} catch (Exception exA) {rs = null;} finally {}
			}
		}
		return retVal;
	}	

	/*Dato un "id" restituisce la "Timbratura" relativa.*/
	public Timbratura getTimbraturaFromId(Connection conn,int id,ResourceBundle rb)throws SQLException {
		// Reuses the list loader with a one-element id list. Returns null when no row matches or
		// when the row's user is unknown.
		Timbratura retVal = null;
		LinkedList<Integer> listaID = new LinkedList<Integer>();
		listaID.add(id);
		LinkedList<?> listaTimbrature = getElencoTimbratureFromListaID(conn,listaID,rb);
		if (listaTimbrature != null && !listaTimbrature.isEmpty())
			retVal = (Timbratura)listaTimbrature.getFirst();
		return retVal;
	}
	
	/*Inserisce una timbratura sul DATABASE e restituisce l'ID assegnato (return)*/
	public int insertTimbraturaReturnID(Connection conn,Timbratura timbra)throws SQLException {
		PreparedStatement sthInsert = null;
		int retVal = -1;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO "+ StringUtility.getNomeTable("timbrature") +" ");
			sb.append("(idUser, timeStampTimbrata, tipo, "); 
			sb.append("owner, ownerModifica, timeStampModifica, timeStampCreazione) ");
			sb.append("values(?,?,?,?,?,?,?) ");
			// RETURN_GENERATED_KEYS lets the auto-increment id be read back. The method returns -1
			// when no row is inserted.
			sthInsert = conn.prepareStatement(sb.toString(),Statement.RETURN_GENERATED_KEYS);
			// The punch must carry a non-null Utente, otherwise this line throws a
			// NullPointerException before anything is written.
			sthInsert.setString(1,timbra.getUtente().getIdUser());
			sthInsert.setString(2,timbra.getTimeStampTimbrata());
			sthInsert.setString(3,timbra.getTipo());
			sthInsert.setString(4,timbra.getOwner());
			sthInsert.setString(5,timbra.getOwnerModifica());
			// Modification and creation timestamps both get the current time. currentTimeMillis is
			// called twice, so the two values can differ by a millisecond.
			sthInsert.setString(6,Long.toString(System.currentTimeMillis()));
			sthInsert.setString(7,Long.toString(System.currentTimeMillis()));
			int rowsInsert = sthInsert.executeUpdate();
			if (rowsInsert > 0) {
				ResultSet rs = sthInsert.getGeneratedKeys();
				// A single-row insert produces one generated key; if more arrived, the last one
				// would win.
				while (rs.next())
					retVal = rs.getInt(1);
			}
		} 
		finally {
			try {sthInsert.close();sthInsert = null;} catch (Exception exA) {sthInsert = null;} finally {}
		}
		return retVal;
	}	
	

	/*Modifica un "timbratura" gia presente sul DATABASE*/
	public boolean updateTimbratura(Connection conn,Timbratura timbra)throws SQLException {
		PreparedStatement sth = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE "+ StringUtility.getNomeTable("timbrature") +" set ");
			sb.append("idUser=?, timeStampTimbrata=?, tipo=?, "); 
			sb.append("ownerModifica=?, timeStampModifica=? ");
			// Optimistic check: the row changes only if its stored timeStampModifica still equals
			// the one the caller read. After a concurrent save the values differ, 0 rows are
			// updated and the method returns false instead of overwriting. owner and
			// timeStampCreazione are never changed here.
			sb.append("WHERE id = ? and timeStampModifica=? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1,timbra.getUtente().getIdUser());
			sth.setString(2,timbra.getTimeStampTimbrata());
			sth.setString(3,timbra.getTipo());
			sth.setString(4,timbra.getOwnerModifica());
			// The new modification time replaces the old one, so a caller must reload the punch
			// before updating it again.
			sth.setString(5,Long.toString(System.currentTimeMillis()));
			sth.setInt(6,timbra.getId());
			sth.setString(7,timbra.getTimeStampModifica());
			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate != 0)
				retVal = true;
		} 
		finally {
			try {sth.close();sth = null;} catch (Exception exA) {sth = null;} finally {}
		}
		return retVal;
	}
	
	/*Cancella una timbratura dal DATABASE*/
	public boolean deleteTimbratura(Connection conn,int id) {
		// SQLException is caught and printed here, so a failed delete and a missing id both return
		// false.
		boolean retVal = false; 
		PreparedStatement sth = null;
		try {
			String sql = "delete from "+StringUtility.getNomeTable("timbrature")+" where id=? ";
			sth = conn.prepareStatement(sql);
			sth.setInt(1,id);
			int rows = sth.executeUpdate();
			if (rows > 0)
				retVal = true;
		}
		catch(SQLException sqE) {sqE.printStackTrace();}
		finally {
			try {sth.close();sth = null;} catch (Exception exA) {sth = null;} finally {}
		}
		return retVal;
	}	
	
	public HashMap<String,String> getMappaDatiTimbraturaPerForm(Timbratura timbra) {
		// Flattens a punch into strings for a form, and a null punch gives an empty map. The
		// timestamp is also split into a day ("dd-MM-yyyy") and a time ("HH:mm"). "timeModifica"
		// carries the value updateTimbratura compares in its WHERE clause.
		HashMap<String,String> retVal = new HashMap<String,String>();
		if (timbra != null) { 
			retVal.put("id",Integer.toString(timbra.getId()));
			retVal.put("tipo",timbra.getTipo());
			retVal.put("idUser",timbra.getUtente() != null ? timbra.getUtente().getIdUser():"");
			retVal.put("username",timbra.getUtente() != null ? timbra.getUtente().getUsername():"");
			retVal.put("timeStampTimbrata",timbra.getTimeStampTimbrata());
			retVal.put("dataTimbratura",StringUtility.getDataFromTimeStamp(timbra.getTimeStampTimbrata(),"dd-MM-yyyy"));
			retVal.put("oraTimbratura",StringUtility.getDataFromTimeStamp(timbra.getTimeStampTimbrata(),"HH:mm"));
			retVal.put("owner",timbra.getOwner());
			retVal.put("timeStampCreazione",timbra.getTimeStampCreazione());
			retVal.put("timeModifica",timbra.getTimeStampModifica());
		}
		return retVal;
	}
	
	public HashMap<String,String> getConfigurazioneTimbratura(Connection conn,GestioneConfigurazione gestConf) {
		// Reads global configuration (scope "*"). String entries are stored exactly as returned,
		// and numeric ones fall back to defaults when missing or not parseable. The defaults are
		// 10000 ms for messages and RFID reads, 60000 ms for a type change, 900000 ms for a
		// repeated type, 0 ms for both bonuses and 15 minutes for rounding.
		HashMap<String,String> retVal = new HashMap<String,String>();
		//loading!
		String strIpLocEnable = gestConf.getConfigFromChiave(conn,"*","TIMBRA_IP_LOCAL_ENABLE");
		String strIpLocSoloTimbraEnable = gestConf.getConfigFromChiave(conn,"*","TIMBRA_IP_LOC_S_T_ENABLE");
		String strMailCheck = gestConf.getConfigFromChiave(conn,"*","TIMBRA_MAIL_CHECK");
		long timeoutMsg = 10 * 1000;
		try {timeoutMsg = Long.parseLong(gestConf.getConfigFromChiave(conn,"*","TIMBRA_MSG_TIMEOUT"));} catch (Exception ex) {}
		long timeoutReadRfid = 10 * 1000;
		try {timeoutReadRfid = Long.parseLong(gestConf.getConfigFromChiave(conn,"*","TIMBRA_READ_RFID_TIMEOUT"));} catch (Exception ex) {}
		long timeoutChangeTipo = 1 * 60 * 1000;
		try {timeoutChangeTipo = Long.parseLong(gestConf.getConfigFromChiave(conn,"*","TIMBRA_CAMBIO_TIPO_T-OUT"));} catch (Exception ex) {}
		long timeoutTipoUguale = 15 * 60 * 1000;
		try {timeoutTipoUguale= Long.parseLong(gestConf.getConfigFromChiave(conn,"*","TIMBRA_TIPO_UGUALE_T-OUT"));} catch (Exception ex) {}
		String visualizzareOreTot = "false";
		// The "false" default survives only if the lookup throws; a null return replaces it.
		try {visualizzareOreTot= gestConf.getConfigFromChiave(conn,"*","TIMBRA_VIEW_CALC_ORE");} catch (Exception ex) {}
		long bonusMillsEntry = 0;
		try {bonusMillsEntry = Long.parseLong(gestConf.getConfigFromChiave(conn,"*","TIMBRA_BONUS_ENTRY"));} catch (Exception ex) {}
		long bonusMillsExit = 0;
		try {bonusMillsExit = Long.parseLong(gestConf.getConfigFromChiave(conn,"*","TIMBRA_BONUS_EXIT"));} catch (Exception ex) {}
		// minutoRound is in minutes while the bonuses are in milliseconds.
		// getDataTS_RoundFromDataTS converts the step with a factor of 60000.
		long minutoRound = 15;
		try {minutoRound = Long.parseLong(gestConf.getConfigFromChiave(conn,"*","TIMBRA_MINUTO_ROUND"));} catch (Exception ex) {}
		//letture...
		retVal.put("TIMBRA_IP_LOCAL_ENABLE",strIpLocEnable);
		retVal.put("TIMBRA_IP_LOC_S_T_ENABLE",strIpLocSoloTimbraEnable);
		retVal.put("TIMBRA_MAIL_CHECK",strMailCheck);
		retVal.put("TIMBRA_MSG_TIMEOUT",String.valueOf(timeoutMsg));
		retVal.put("TIMBRA_READ_RFID_TIMEOUT",String.valueOf(timeoutReadRfid));
		retVal.put("TIMBRA_CAMBIO_TIPO_T-OUT",String.valueOf(timeoutChangeTipo));
		retVal.put("TIMBRA_TIPO_UGUALE_T-OUT",String.valueOf(timeoutTipoUguale));
		retVal.put("TIMBRA_VIEW_CALC_ORE",visualizzareOreTot);
		retVal.put("TIMBRA_BONUS_ENTRY",String.valueOf(bonusMillsEntry));
		retVal.put("TIMBRA_BONUS_EXIT",String.valueOf(bonusMillsExit));
		retVal.put("TIMBRA_MINUTO_ROUND",String.valueOf(minutoRound));
		return retVal;
	}
		
	public HashMap<String,String> getElencoInfoTimbraturaGiaPresenti(Connection conn,Timbratura timbra,ResourceBundle rb) throws SQLException {
		HashMap<String,String> retVal = new HashMap<String,String>();
		return retVal;
	}
		
	public HashMap<String,String> getElencoInfoTimbraturaNonValidi(Connection conn,Timbratura timbra,ResourceBundle rb) {
		// Maps each invalid field to a localized message, so an empty map means the punch is
		// valid. A null punch raises a NullPointerException, which is caught and reported under
		// the "nullo" key.
		HashMap<String,String> retVal = new HashMap<String,String>();
		try {
			if (timbra.getUtente() == null) {
				String msg = StringUtility.getStrLocale(rb,"gestTimbratura.inserireUtente","");
				retVal.put("idUser",msg);
			}	
			if (timbra.getTimeStampTimbrata() == null || "".equals(timbra.getTimeStampTimbrata())) {
				String msg = StringUtility.getStrLocale(rb,"gestTimbratura.inserireTimbrata","");
				retVal.put("timbrata",msg);
			}	
		}
		catch (NullPointerException npE) {
			npE.printStackTrace();
			String msg = StringUtility.getStrLocale(rb,"gestTimbratura.nullo","");
			retVal.put("nullo",msg);
		}
		return retVal;
	}		
	
	
	
	
	//	stampa tipo datatable..... passata una listaTimbratureGiornata (senza problemini)
	public String getHtmlRiepilogoTimbrateGiornata(LinkedList<?> listaTimbratureGiornata,HashMap<String,String> mappaConfigTimbratrice,String order,ResourceBundle rb) {
		// Builds a three-column table of entry and exit times, separated by an empty middle cell.
		// A side missing from a pair is shown as "--:--", and an empty or null list gives a single
		// row with the localized "empty" message.
		StringBuilder strHtml = new StringBuilder();
		strHtml.append("<table class='riepilogo' width='100%' border='0' align='center' cellpadding='0' cellspacing='0'>");
			if (listaTimbratureGiornata != null && !listaTimbratureGiornata.isEmpty()) {
				// Pairing here is done without rounding, so the table shows punched times as
				// recorded, ordered by order.
				LinkedList<DueOggetti> listaEntrataUscita = getListaEntrataUscitaFromListaTimbrate(listaTimbratureGiornata,false,mappaConfigTimbratrice,order);
				strHtml.append("<tr>");
				strHtml.append("<td align='center' colspan='3'>");
				strHtml.append(StringUtility.getStrLocale(rb,"timbratura.titoloMail",""));
				strHtml.append("</td>");
				strHtml.append("</tr>");
				strHtml.append("<tr>");
				strHtml.append("<td align='center'>");
				strHtml.append(StringUtility.getStrLocale(rb,"timbratura.entrata",""));
				strHtml.append("</td>");
				strHtml.append("<td align='center'>");
				strHtml.append("&nbsp;");
				strHtml.append("</td>");
				strHtml.append("<td align='center'>");
				strHtml.append(StringUtility.getStrLocale(rb,"timbratura.uscita",""));
				strHtml.append("</td>");
				strHtml.append("</tr>");		
				Iterator<?> iLista = listaEntrataUscita.iterator();
				while (iLista.hasNext()) {
					DueOggetti obj2 = (DueOggetti)iLista.next();
					Timbratura entrata = (Timbratura)obj2.getUno();
					Timbratura uscita = (Timbratura)obj2.getDue(); 
					String strEntrata = (entrata != null)?StringUtility.getDataFromTimeStamp(entrata.getTimeStampTimbrata(),"HH:mm"):"--:--";
					String strUscita = (uscita != null)?StringUtility.getDataFromTimeStamp(uscita.getTimeStampTimbrata(),"HH:mm"):"--:--";
					strHtml.append("<tr>");
					strHtml.append("<td align='center'>");
					strHtml.append(strEntrata);
					strHtml.append("</td>");
					strHtml.append("<td align='center'>");
					strHtml.append("&nbsp;");
					strHtml.append("</td>");
					strHtml.append("<td align='center'>");
					strHtml.append(strUscita);
					strHtml.append("</td>");
					strHtml.append("</tr>");
				}		
			} else {
				strHtml.append("<tr><td align='center'>");
				strHtml.append(StringUtility.getStrLocale(rb,"viewTimbrature.vuoto",""));
				strHtml.append("</td></tr>");
			}
		strHtml.append("</table>");
		return strHtml.toString();
	}
	
	public LinkedList<DueOggetti> getListaEntrataUscitaFromListaTimbrate(LinkedList<?> listaTimbratureUtente,boolean arrotonda,HashMap<String,String> mappaConfigTimbratrice,String order) {
		// A null or empty input gives an empty list. When arrotonda is true, rounding runs as a
		// second pass over the finished pairs.
		LinkedList<DueOggetti> retVal = new LinkedList<DueOggetti>();
		//arrotonda complica il tutto.... si divide il problema in due tempi!!!
		if (listaTimbratureUtente != null && !listaTimbratureUtente.isEmpty()) {
			//Utilizzo di una mappa che ordina x ts di timbratura (problema doppione timestamp!!!)
			TreeMap<Long,Timbratura> treeMap = new TreeMap<Long,Timbratura>();
			Iterator<?> iLista = listaTimbratureUtente.iterator();
			while (iLista.hasNext()) {
				Timbratura timb = (Timbratura) iLista.next();
				treeMap.put(Long.valueOf(timb.getTimeStampTimbrata()), timb);
			}
			LinkedList<Timbratura> listaOrdinata = new LinkedList<Timbratura>(treeMap.values());
			Timbratura timbraPrec = null;
			iLista = listaOrdinata.iterator();
			// timbraPrec holds the open entry waiting for its exit. Trace E1, E2, U1, U2: E2
			// closes E1 as (E1,null), U1 pairs as (E2,U1), and U2 finds nothing open and becomes
			// (null,U2). Punches whose type is neither ENTRATA nor USCITA are skipped.
			while (iLista.hasNext()) {
				Timbratura timb = (Timbratura) iLista.next();
				if ("ENTRATA".equals(timb.getTipo())) {
					if (timbraPrec != null && "ENTRATA".equals(timbraPrec.getTipo())) {
						//se la precedente era ancora una entrata di memorizza la vecchia (+ null) e sovrascrive (controllo uscita mancante)
						retVal.add(new DueOggetti(timbraPrec,null));
					}
					timbraPrec = timb;
				}
				else if ("USCITA".equals(timb.getTipo())) {
					if (timbraPrec != null) {
						if ("USCITA".equals(timbraPrec.getTipo())) {
							//se la precedente era ancora una uscita di memorizza la vecchia con entrata nulla
							retVal.add(new DueOggetti(null,timbraPrec));
							retVal.add(new DueOggetti(null,timb));
						} 
						else if ("ENTRATA".equals(timbraPrec.getTipo())) {//in questo caso ok!!!
							retVal.add(new DueOggetti(timbraPrec,timb));
						}
					}
					else {
						retVal.add(new DueOggetti(null,timb));
					}
					// Any exit closes the current block, so the next exit starts from nothing
					// open.
					timbraPrec = null;
				}					
			}
			// An entry still open at the end becomes (entry,null), which marks a missing exit.
			if (timbraPrec != null) {
				if ("USCITA".equals(timbraPrec.getTipo())) {
					retVal.add(new DueOggetti(null,timbraPrec));
				}
				else if ("ENTRATA".equals(timbraPrec.getTipo())) {
					retVal.add(new DueOggetti(timbraPrec,null));
				}
			}
		}
		//arrotondamento delle coppie entrata/uscita
		if (arrotonda) {
			LinkedList<DueOggetti> listaRound = new LinkedList<DueOggetti>();
			Iterator<?> iRound = retVal.iterator();
			while (iRound.hasNext()) {
				DueOggetti obj2 = (DueOggetti)iRound.next();
				Timbratura entrata = (Timbratura)obj2.getUno();
				Timbratura uscita = (Timbratura)obj2.getDue(); 
				if (entrata != null)
					entrata.setTimeStampTimbrata(getDataTS_RoundFromDataTS(entrata.getTimeStampTimbrata(),entrata.getTipo(),null,mappaConfigTimbratrice));
				if (uscita != null)
					uscita.setTimeStampTimbrata(getDataTS_RoundFromDataTS(uscita.getTimeStampTimbrata(),uscita.getTipo(),null,mappaConfigTimbratrice));
				listaRound.add(new DueOggetti(entrata,uscita));
			}
			retVal = listaRound;
		}		
		// Only "oDesc" reverses the list, by pushing each pair to the front; any other value keeps
		// chronological order.
		if ("oDesc".equals(order)) {//-->desc
			LinkedList<DueOggetti> listaOrder = new LinkedList<DueOggetti>();
			Iterator<?> iOrd = retVal.iterator();
			while (iOrd.hasNext()) {
				listaOrder.addFirst((DueOggetti)iOrd.next());
			}
			retVal = listaOrder;
		}
		return retVal;
	}
	
	public LinkedList<TreOggetti> getListaEntrataUscitaOreLavorateFromListaEntrataUscita(LinkedList<?> listaEntrataUscitaUtente,boolean inMills) {
		// Each pair becomes (entry, exit, worked time). The third slot stays null when either side
		// is missing. A negative difference is clamped to 0, and unparseable timestamps leave 0.
		// The input list must not be null.
		LinkedList<TreOggetti> retVal = new LinkedList<TreOggetti>();
		Iterator<?> iLista = listaEntrataUscitaUtente.iterator();
		while (iLista.hasNext()) {
			DueOggetti obj2 = (DueOggetti)iLista.next();
			Timbratura entrata = (Timbratura)obj2.getUno();
			Timbratura uscita = (Timbratura)obj2.getDue();
			TreOggetti obj3 = new TreOggetti(entrata,uscita,null);
			if (entrata != null && uscita != null) {
				long millsLav = 0;
				try {
					millsLav = Long.parseLong(uscita.getTimeStampTimbrata()) - Long.parseLong(entrata.getTimeStampTimbrata());
					if (millsLav < 0) millsLav  = 0;
				} catch (Exception ex) {}
				// With inMills the worked time is a Long; otherwise it is text formatted by
				// getStringFromMills with "HH:mm".
				if (inMills)
					obj3.setTre(millsLav);
				else
					obj3.setTre(StringUtility.getStringFromMills(millsLav,"HH:mm"));
			}
			retVal.add(obj3);
		}
		return retVal; 
	}	

	public String getOreLavorateFromListaTimbrate(LinkedList<?> listaTimbratureUtente,HashMap<String,String> mappaConfigTimbratrice,boolean inMills) {
		//primo step
		LinkedList<?> listaEntrataUscita = getListaEntrataUscitaFromListaTimbrate(listaTimbratureUtente,true,mappaConfigTimbratrice,"oAsc");
		//secondo step
		LinkedList<?> ListaEntrataUscitaOreLavorate = getListaEntrataUscitaOreLavorateFromListaEntrataUscita(listaEntrataUscita,true);
		boolean timbraturaMancante = false;
		long oreLavMills = 0;
		Iterator<?> iLista = ListaEntrataUscitaOreLavorate.iterator();
		while (iLista.hasNext()) {
			TreOggetti obj3 = (TreOggetti)iLista.next();
			// The cast holds because the worked times were produced with inMills true. A null
			// means a pair missing one side, which counts nothing and appends " ???" to the total.
			// Example: 08:00-12:00, 13:00-17:00 and an exit without an entry add up to 8 hours,
			// and the " ???" suffix is appended.
			if ((Long)obj3.getTre() == null)
				timbraturaMancante = true;
			else
				oreLavMills += (Long)obj3.getTre();
		}
		String retVal = StringUtility.getStringFromMills(oreLavMills,"HH:mm");
		if (timbraturaMancante) retVal+= " ???";  
		return retVal;
	}
	
	
	public LinkedHashMap<String,Object> getMappaOreDaContrattoFromListaDate(LinkedList<?> listaDateTS,Utente user,boolean outComeDouble) {
		// Returns contract hours per day, keyed by each day's milliseconds as a decimal string;
		// every element of listaDateTS must be a Long. If the lookup fails, the day gets 0.0 when
		// outComeDouble is true, otherwise an empty string.
		LinkedHashMap<String,Object> retVal = new LinkedHashMap<String,Object>();
		if (listaDateTS != null && !listaDateTS.isEmpty()) {
			GestioneUtente gestUte = new GestioneUtente();
			Iterator<?> iDate = listaDateTS.iterator();
			while (iDate.hasNext()) {
				Long dataMillsTS = (Long)iDate.next();
				Object oreContratto = (outComeDouble) ? new Double(0.0d) : "";
				try {oreContratto = gestUte.getOreContratto(user,dataMillsTS.toString(),outComeDouble);} catch (Exception ex) {}
				retVal.put(dataMillsTS.toString(),oreContratto);
			}		
		}
		return retVal;
	}
	
	
	public boolean isTimbratriceEnable(GestioneMenu gestMenu,HttpServletRequest request) {
		// Returns true only when the "timbratrice" menu entry is enabled and the client address
		// appears in the ";"-separated TIMBRA_IP_LOCAL_ENABLE list. Any exception, such as a
		// missing session attribute, yields false.
		boolean retVal = false;
		try {
			HttpSession session = request.getSession();
			HashMap<String,Boolean> enableMenu = (HashMap<String,Boolean>)session.getAttribute("enableMenu");
			HashMap<String,String> mappaConfigTimbratrice = (HashMap<String,String>)session.getAttribute("mappaConfigTimbratrice");
			retVal = gestMenu.isEnable(enableMenu,"timbratrice");
			if (retVal) {
				//lista indirizzi abilitati
				String strIpLocEnable = mappaConfigTimbratrice.get("TIMBRA_IP_LOCAL_ENABLE"); 
				LinkedList<?> listaIpEnable = StringUtility.getListaFromString(strIpLocEnable,";");
				// The match is exact string equality against getRemoteAddr.
				if (!listaIpEnable.contains(request.getRemoteAddr()))
					retVal = false;
			}
		} catch (Exception ex) {}
		return retVal;
	}
	
	public boolean isSoloTimbratriceEnable(HttpServletRequest request) {
		// Uses the separate TIMBRA_IP_LOC_S_T_ENABLE list and no menu check; any exception yields
		// false.
		boolean retVal = false;
		try {
			HttpSession session = request.getSession();
			HashMap<String,String> mappaConfigTimbratrice = (HashMap<String,String>)session.getAttribute("mappaConfigTimbratrice");
			String strIpLocEnable = mappaConfigTimbratrice.get("TIMBRA_IP_LOC_S_T_ENABLE"); 
			LinkedList<?> listaIpEnable = StringUtility.getListaFromString(strIpLocEnable,";");
			if (listaIpEnable.contains(request.getRemoteAddr()))
				retVal = true;
		}
		catch (Exception ex) {}
		return retVal;
	}
	
	
	
	
	public String getData_RoundFromData(String dataInput,String tipo,String direzione,HashMap<String,String> mappaConfigTimbratrice) {
		// Converts "dd-MM-yyyy HH:mm" text to milliseconds, rounds it and formats it back in the
		// same pattern. Any failure is printed and returns an empty string.
		String retVal = "";
		try {
			//primo step calcolare il  TS (millisecondi)
			String dataInputTS = StringUtility.getTimeStampFromData(dataInput,"dd-MM-yyyy HH:mm");
			//secondo step ReRound
			dataInputTS = getDataTS_RoundFromDataTS(dataInputTS,tipo,direzione,mappaConfigTimbratrice);
			//terzo step calcolare l'output corrispondente
			retVal = StringUtility.getDataFromTimeStamp(dataInputTS,"dd-MM-yyyy HH:mm");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return retVal;
	}
	//la funzione riceve e restituisce un TS (non una data)
	public String getDataTS_RoundFromDataTS(String dataInputTS,String tipo,String direzione,HashMap<String,String> mappaConfigTimbratrice) {
		// Returns the rounded timestamp as text, or an empty string on any exception.
		String retVal = "";
		try {
			//preparo i fattori moltiplicativi x il bonus dell'entrata/uscita
			long bonusMillsEntry = 0;
			long bonusMillsExit = 0;
			long minutoRound = 15;
			// With a null map the defaults apply: no bonus and a 15-minute step. With a map that
			// lacks a key, parseLong(null) throws and the method returns an empty string.
			if (mappaConfigTimbratrice != null) {
				bonusMillsEntry = Long.parseLong(mappaConfigTimbratrice.get("TIMBRA_BONUS_ENTRY"));
				bonusMillsExit = Long.parseLong(mappaConfigTimbratrice.get("TIMBRA_BONUS_EXIT"));
				minutoRound = Long.parseLong(mappaConfigTimbratrice.get("TIMBRA_MINUTO_ROUND"));
			}
			//tronco al minuto (ottengo la data input...maTS troncato al minuto).
			String dataInputTSTrunc = StringUtility.getTimeStampFromData(StringUtility.getDataFromTimeStamp(dataInputTS,"dd-MM-yyyy HH:mm"),"dd-MM-yyyy HH:mm");
			//tranformo il TS in long!
			long dataInputMin = Long.parseLong(dataInputTSTrunc);
			//applicazione del bonus di entrata/uscita
			if ("ENTRATA".equals(tipo)) {
				if (direzione == null) direzione = "su";
				dataInputMin -= bonusMillsEntry; 
			}	
			else if ("USCITA".equals(tipo)) {
				if (direzione== null) direzione = "giu";
				dataInputMin += bonusMillsExit; 
			}	
			else {
				//non dovrebbe succedere...
				if (direzione== null) direzione = "giu";
			}	
			String dataSU = null;
			String dataGIU = null;
			//minutoRound arrotonda ai minuti (valore da configurazione)
			long mod = dataInputMin % (minutoRound * 60 * 1000);
			// A value already on the grid is returned unchanged whatever the direction.
			if (mod == 0) {//se la data coincide con un multiplo
				retVal = Long.toString(dataInputMin);
			}	
			else {
				//in questo caso si ha un modulo qualsiasi!!!!
				long dataGIU_ = dataInputMin - mod;
				long dataSU_ = dataGIU_ + ( (minutoRound * 60 * 1000));
				dataGIU = Long.toString(dataGIU_);
				dataSU = Long.toString(dataSU_);
				//quindi controllo la direzione
				if ("giu".equals(direzione))
					retVal = dataGIU;
				else if ("su".equals(direzione))
					retVal = dataSU;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return retVal;
	}	
	

	//mappa giorno -> lista delle ore lavorate per blocco entrata/uscita
	public LinkedHashMap<String,LinkedList> getMappaListeOreLavPerBlocco(Connection conn,String dataInizioTS,String dataFineTS,Utente utente,Utente user,HashMap<String,String> mappaConfigTimbratrice,ResourceBundle rb) throws SQLException {
		// Returns, for every day in the range, the list of rounded worked hours of each entry/exit
		// block. Any exception is printed and the map built so far is returned.
		LinkedHashMap<String,LinkedList> mappaListeOreLavPerBlocco = new LinkedHashMap<String,LinkedList>();
		try {
			LinkedHashMap<String,Object>  mappaFiltri = new LinkedHashMap<String,Object>();
			Timbratura timbraSearch = new Timbratura();
			// user is the owner whose punches are read, and utente is the viewer whose visibility
			// filters them. A null utente disables that filter.
			timbraSearch.setUtente(user);
			timbraSearch.setTimeStampTimbrata(dataInizioTS + "-" + dataFineTS);
			mappaFiltri.put("oData","oAsc");
			mappaFiltri.put("fOggetto",timbraSearch);
			// The range filter and ascending time order go through the two-step id-then-record
			// load.
			LinkedList<?> elencoTimbratureUtente = getElencoTimbratureFromListaID(conn,getElencoIdTimbrature(conn,mappaFiltri,(utente != null)?utente.getIdUser() : null,"and"),rb);
			LinkedList<?> listaDateTS = StringUtility.getListaDateTS(dataInizioTS,dataFineTS); 
			LinkedHashMap<String,LinkedList> mappaGiornoTimbratura = new LinkedHashMap<String,LinkedList>();  
			// One empty list is created per day from getListaDateTS, so days without punches still
			// appear, in calendar order.
			Iterator<?> iDate = listaDateTS.iterator();
			while (iDate.hasNext()) {
				Long dataMillsTS = (Long)iDate.next();
				try {
					mappaGiornoTimbratura.put(dataMillsTS.toString(),new LinkedList<Timbratura>());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (elencoTimbratureUtente != null && !elencoTimbratureUtente.isEmpty()) {
				Iterator<?> iLista = elencoTimbratureUtente.iterator();
				while (iLista.hasNext()) {
					Timbratura timb = (Timbratura) iLista.next();
					// Formatting a punch to "dd-MM-yyyy" and parsing it back gives that day's
					// midnight in milliseconds. The key must match one from getListaDateTS for the
					// punch to join a pre-created day; otherwise a new key is added at the end of
					// the map.
					String ggTS = StringUtility.getTimeStampFromData(StringUtility.getDataFromTimeStamp(timb.getTimeStampTimbrata(),"dd-MM-yyyy"),"dd-MM-yyyy");
					LinkedList listaTimbrateGG = (LinkedList)mappaGiornoTimbratura.get(ggTS);
					if (listaTimbrateGG == null) listaTimbrateGG = new LinkedList<Timbratura>();
					listaTimbrateGG.add(timb);
					mappaGiornoTimbratura.put(ggTS,listaTimbrateGG);
				}
			}  
			int numeroMaxListeTMP = 0;
			Iterator<?> iMappa = mappaGiornoTimbratura.keySet().iterator();
			while (iMappa.hasNext()) {
				String dataTS = (String)iMappa.next();
				mappaListeOreLavPerBlocco.put(dataTS,new LinkedList<Double>());
				LinkedList<?> elencoTimbratureUtenteGG =  mappaGiornoTimbratura.get(dataTS);
				LinkedList<?> listaEntrataUscita = 
					getListaEntrataUscitaFromListaTimbrate(elencoTimbratureUtenteGG,true,mappaConfigTimbratrice,"oAsc");
				LinkedList<?> ListaEntrataUscitaOreLavorate = 
					getListaEntrataUscitaOreLavorateFromListaEntrataUscita(listaEntrataUscita,true); 
				Iterator<?> iLista = ListaEntrataUscitaOreLavorate.iterator();
				while (iLista.hasNext()) {
					TreOggetti obj3 = (TreOggetti)iLista.next();
					Long oreLav = (Long)obj3.getTre();
					// Milliseconds become decimal hours: 16200000 ms gives 4.5. A block missing
					// its entry or exit contributes 0.
					double oreLavDouble = (oreLav != null) ? (double) ( ( (double)oreLav/60/60/1000) ) : 0;
					mappaListeOreLavPerBlocco.get(dataTS).add(oreLavDouble);
				}
				if (mappaListeOreLavPerBlocco.get(dataTS).size() > numeroMaxListeTMP)
					numeroMaxListeTMP = mappaListeOreLavPerBlocco.get(dataTS).size(); 
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return mappaListeOreLavPerBlocco;
	}
	
	public Integer getMaxSizeLinkedList(LinkedHashMap<String,LinkedList> mappaListe) {
		// Returns the size of the longest list in the map, and 0 for an empty map.
		int numeroMaxListe = 0;
		Iterator<?> iMappa = mappaListe.keySet().iterator();
		while (iMappa.hasNext()) {
			Object key = iMappa.next();
			if (mappaListe.get(key).size() > numeroMaxListe)
				numeroMaxListe = mappaListe.get(key).size(); 
		}
		return numeroMaxListe;
	}		 
}
