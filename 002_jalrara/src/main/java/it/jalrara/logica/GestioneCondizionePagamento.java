/*
 * Reads, validates, saves and displays payment conditions stored in the "condizionePagamento"
 * table, and works out the due dates of their instalments. Rows are turned into
 * CondizionePagamento beans; each bean's payment type is loaded through GestioneSettaggi and its
 * state through getStatoCondPayFromId. Listings are narrowed by sistemaMappaCondPayVisibili to
 * conditions whose owner is visible to the user or that are shared with read or write access.
 * Which condition is preferred lives in a separate configuration key, COND_PAY_PREF, which insert,
 * update and getIdCondPayPreferito keep in step. getTerminiPagamento turns the semicolon-separated
 * instalment distances and the two exception pairs into millisecond timestamps, and
 * getStringFromDateTerminiPagamento formats them.
 */
package it.jalrara.logica;

import it.jalrara.bean.CondizionePagamento;
import it.jalrara.bean.Stato;
import it.jalrara.utility.StringUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneCondizionePagamento {

	/**
	 * Returns a map from Integer id to CondizionePagamento, ordered by id in SQL but held in an
	 * unordered HashMap. An idStato of -1 means no state filter. soloTipoFattXML limits rows to
	 * the payment types that GestioneSettaggi lists for "fattXML". Rows the user may not see are
	 * removed at the end, and shared ones are recorded in mappaCondivisione.
	 */
	public HashMap getElencoCondizioniPagamento(Connection conn, int idStato, String idUser, HashMap mappaCondivisione, boolean soloTipoFattXML, ResourceBundle rb) throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		GestioneSettaggi gestSet = new GestioneSettaggi();
		try{
			//tipi di pagamento solo per fatture xml
			LinkedList listaIdTipoPayFattXML = null;
			if(soloTipoFattXML){
				// The keys of the returned map are the payment type ids that are allowed; only
				// those keys are kept.
				LinkedHashMap mappaTipoPagamento = gestSet.getElencoTipiPagamento(conn, rb, "fattXML", true);
				listaIdTipoPayFattXML = new LinkedList(mappaTipoPagamento.keySet());
			}
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, codice, descrizione, tipoCalcoloGiorni, idTipoPagamento, tipoScadenzaPagamento, ");
			sb.append("eccezioni, distanzaRate, giornoFisso, owner, ownerModifica, idStato, note, timeStampCreazione, timeStampModifica ");
			sb.append("FROM " + StringUtility.getNomeTable("condizionePagamento") + " ");
			sb.append("WHERE 1=1 ");
			if(soloTipoFattXML){
				// The idTipoPagamento condition is built by StringUtility.getSQLString from the
				// allowed id list and joined into the SQL text, not bound as a parameter.
				sb.append("and "+ StringUtility.getSQLString("idTipoPagamento", listaIdTipoPayFattXML, true, false) + " ");
			}
			if(idStato != -1){
				sb.append("and idStato = ? ");
			}
			sb.append("order by id");
			// The idStato placeholder exists only when idStato is not -1, so the binding below
			// must use the same test to keep parameter index 1 in step.
			sth = conn.prepareStatement(sb.toString());
			if(idStato != -1){
				sth.setInt(1, idStato);
			}
			rs = sth.executeQuery();
			while(rs.next()){
				CondizionePagamento condPay = new CondizionePagamento();
				condPay.setId(rs.getInt("id"));
				condPay.setCodice(rs.getString("codice"));
				condPay.setDescrizione(rs.getString("descrizione"));
				condPay.setTipoCalcoloGiorni(rs.getString("tipoCalcoloGiorni"));
				int idTipoPagamento = rs.getInt("idTipoPagamento");
				// Runs one extra lookup on the same connection for each row while this ResultSet
				// is still open.
				condPay.setTipoPagamento(gestSet.getTipoPagamentoFromId(conn, idTipoPagamento, rb));
				condPay.setTipoScadenzaPagamento(rs.getString("tipoScadenzaPagamento"));
				condPay.setEccezioni(rs.getString("eccezioni"));
				condPay.setDistanzaRate(rs.getString("distanzaRate"));
				condPay.setGiornoFisso(rs.getInt("giornoFisso"));
				condPay.setStato(getStatoCondPayFromId(rs.getInt("idStato"), rb));
				condPay.setOwner(rs.getString("owner"));
				condPay.setOwnerModifica(rs.getString("ownerModifica"));
				condPay.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				condPay.setTimeStampModifica(rs.getString("timeStampModifica"));
				condPay.setNote(rs.getString("note"));
				// Keys are Integer ids; later code, including sistemaMappaCondPayVisibili and the
				// form maps, looks entries up by that key type.
				retVal.put(new Integer(condPay.getId()), condPay);
			}
			//sistemo le condizioni di pagamento a cui l'utente non ha accesso o non ha acquisito il permesso tramite condivisione
			sistemaMappaCondPayVisibili(conn, idUser, mappaCondivisione, retVal);
		}finally{
			// The statement is closed before its ResultSet. Any exception while closing, including
			// a null statement when prepareStatement failed, is swallowed so that the original
			// SQLException reaches the caller.
			try{sth.close();sth = null;}catch(Exception eA){sth = null;}
			try{rs.close();rs = null;}catch(Exception eA){rs = null;}
		}
		return retVal;
	}
	
	/**
	 * Loads one condition with the same column mapping as the listing, without visibility
	 * filtering. It returns null when no row has that id. If several rows matched, the last one
	 * read would win.
	 */
	public CondizionePagamento getCondizionePagamentoFromId(Connection conn, int id, ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		CondizionePagamento retVal = null;
		GestioneSettaggi gestSet = new GestioneSettaggi();
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, codice, descrizione, tipoCalcoloGiorni, idTipoPagamento, tipoScadenzaPagamento, ");
			sb.append("eccezioni, distanzaRate, giornoFisso, owner, ownerModifica, idStato, note, timeStampCreazione, timeStampModifica ");
			sb.append("FROM " + StringUtility.getNomeTable("condizionePagamento") + " ");
			sb.append("WHERE id = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()){
				retVal = new CondizionePagamento();
				retVal.setId(rs.getInt("id"));
				retVal.setCodice(rs.getString("codice"));
				retVal.setDescrizione(rs.getString("descrizione"));
				retVal.setTipoCalcoloGiorni(rs.getString("tipoCalcoloGiorni"));
				int idTipoPagamento = rs.getInt("idTipoPagamento");
				retVal.setTipoPagamento(gestSet.getTipoPagamentoFromId(conn, idTipoPagamento, rb));
				retVal.setTipoScadenzaPagamento(rs.getString("tipoScadenzaPagamento"));
				retVal.setEccezioni(rs.getString("eccezioni"));
				retVal.setDistanzaRate(rs.getString("distanzaRate"));
				retVal.setGiornoFisso(rs.getInt("giornoFisso"));
				retVal.setStato(getStatoCondPayFromId(rs.getInt("idStato"), rb));
				retVal.setOwner(rs.getString("owner"));
				retVal.setOwnerModifica(rs.getString("ownerModifica"));
				retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
				retVal.setNote(rs.getString("note"));
			}
		}finally{
			try{sth.close();sth = null;}catch(Exception eA){sth = null;}
			try{rs.close();rs = null;}catch(Exception eA){rs = null;}
		}
		return retVal;
	}

	/**
	 * Checks for another condition with the same code, ignoring case and excluding the row with
	 * the bean's own id. An empty map means no clash. On a clash the map holds a localized message
	 * under "codiceCond", the same key the form map uses for the code field.
	 */
	public HashMap getElencoInfoCondizionePagamentoGiaPresenti(Connection conn,CondizionePagamento condizionePagamento, ResourceBundle rb) throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT codice ");
			sb.append("FROM " + StringUtility.getNomeTable("condizionePagamento") + " ");
			sb.append("WHERE ( ");
			sb.append("UPPER(codice)= ? ");
			sb.append(" ) and id != ? ");
			sth = conn.prepareStatement(sb.toString());
			// Both sides are upper-cased so the match ignores case. A null code throws
			// NullPointerException here, and it is not caught.
			sth.setString(1, condizionePagamento.getCodice().toUpperCase());
			sth.setInt(2, condizionePagamento.getId());
			rs = sth.executeQuery();
			// Only the first matching row is read, which is enough to report a clash.
			if(rs.next()){
				if((condizionePagamento.getCodice().equalsIgnoreCase(rs.getString("codice")))){
					String msg = StringUtility.getStrLocale(rb, "gestCondizionePagamento.codice", "");
					retVal.put("codiceCond", msg);
				}
			}
		}finally{
			try{sth.close();sth = null;}catch(Exception eA){sth = null;}
			try{rs.close();rs = null;}catch(Exception eA){rs = null;}
		}
		return retVal;
	}

	/**
	 * Returns a map from form field key (such as "codiceCond" or "idStatoCond") to a localized
	 * error message. An empty map means the bean passed every check. The string fields count as
	 * missing only when they equal "" exactly; a null string is not flagged. The payment type
	 * counts as missing when it is null, and the state when it is null or has id -1.
	 */
	public HashMap getElencoInfoCondizionePagamentoNonValidi(CondizionePagamento condizionePagamento, ResourceBundle rb){
		HashMap retVal = new HashMap();
		try{
			//CONTROLLI CAMPI NON VUOTI
			if("".equals(condizionePagamento.getCodice())){
				String msg = StringUtility.getStrLocale(rb, "gestCondizionePagamento.inserireCodice", "");
				retVal.put("codiceCond", msg); 
			}
			if("".equals(condizionePagamento.getDescrizione())){
				String msg = StringUtility.getStrLocale(rb, "gestCondizionePagamento.inserireDescrizione", "");
				retVal.put("descrizioneCond", msg); 
			}	
			if(condizionePagamento.getTipoPagamento() == null){
				String msg = StringUtility.getStrLocale(rb, "gestCondizionePagamento.inserireTipoPagamento", "");
				retVal.put("idTipoPagamentoCond", msg); 
			}
			if(condizionePagamento.getStato() == null || condizionePagamento.getStato().getId() == -1){
				String msg = StringUtility.getStrLocale(rb, "gestCondizionePagamento.inserireStato", "");
				retVal.put("idStatoCond", msg); 
			}
			if("".equals(condizionePagamento.getTipoCalcoloGiorni())){
				String msg = StringUtility.getStrLocale(rb, "gestCondizionePagamento.inserireTipoCalcoloGiorni", "");
				retVal.put("tipoCalcoloGiorniCond", msg); 
			}
			if("".equals(condizionePagamento.getTipoScadenzaPagamento())){
				String msg = StringUtility.getStrLocale(rb, "gestCondizionePagamento.inserireTipoScadenzaPagamento", "");
				retVal.put("tipoScadenzaPagamentoCond", msg); 
			}
			if("".equals(condizionePagamento.getCodice())){
				String msg = StringUtility.getStrLocale(rb, "gestCondizionePagamento.inserireNumeroRate", "");
				retVal.put("numeroRateCond", msg); 
			}
		}catch(NullPointerException npE){
			npE.printStackTrace();
			String msg = StringUtility.getStrLocale(rb, "gestCondizionePagamento.nullo", "");
			retVal.put("nullo", msg); 
		}
		return retVal;
	}
	
	/**
	 * Inserts a new row and returns the id generated by the database, or -1 when no row was
	 * inserted or no key came back. timeStampCreazione is always set to the current time in
	 * milliseconds, while timeStampModifica is copied from the bean. A missing payment type or
	 * state is stored as -1.
	 */
	public int insertCondizionePagamentoReturnID(Connection conn, CondizionePagamento condizionePagamento, boolean preferito) throws SQLException {
		PreparedStatement sthInsert = null;
		int retVal = -1;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO " + StringUtility.getNomeTable("condizionePagamento") + " ");
			sb.append("(codice, descrizione, tipoCalcoloGiorni, idTipoPagamento, tipoScadenzaPagamento, ");
			sb.append("eccezioni, distanzaRate, giornoFisso, owner, ownerModifica, idStato, note, timeStampCreazione, timeStampModifica) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			sthInsert.setString(1, condizionePagamento.getCodice());
			sthInsert.setString(2, condizionePagamento.getDescrizione());
			sthInsert.setString(3, condizionePagamento.getTipoCalcoloGiorni());
			int idTipoPagamento = -1;
			if(condizionePagamento.getTipoPagamento() != null){
				idTipoPagamento = condizionePagamento.getTipoPagamento().getId();
			}
			sthInsert.setInt(4, idTipoPagamento);
			sthInsert.setString(5, condizionePagamento.getTipoScadenzaPagamento());
			sthInsert.setString(6, condizionePagamento.getEccezioni());
			sthInsert.setString(7, condizionePagamento.getDistanzaRate());
			sthInsert.setInt(8, condizionePagamento.getGiornoFisso());
			sthInsert.setString(9, condizionePagamento.getOwner());
			sthInsert.setString(10, condizionePagamento.getOwnerModifica());
			sthInsert.setInt(11, condizionePagamento.getStato() != null ? condizionePagamento.getStato().getId() : -1);
			sthInsert.setString(12, condizionePagamento.getNote());
			sthInsert.setString(13, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(14, condizionePagamento.getTimeStampModifica());
			// executeUpdate returns the number of rows written; the generated key is only read
			// when that count is above zero.
			int rowsInsert = sthInsert.executeUpdate();
			if(rowsInsert > 0){
				ResultSet rs = sthInsert.getGeneratedKeys();
				// With one inserted row there is one generated key; the loop keeps the last key it
				// reads.
				while (rs.next()) {
					retVal = rs.getInt(1);
				}//while
				//se è stata settata come preferita imposto il valore in tabella
				if(preferito){
					GestioneConfigurazione gestConf = new GestioneConfigurazione();
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "COND_PAY_PREF", Integer.toString(retVal), "");
				}
			}
		}finally{
			try{sthInsert.close();sthInsert = null;}catch(Exception eA){sthInsert = null;}
		}
		return retVal;
	}
	
	/**
	 * Updates a condition using optimistic locking. The WHERE clause also requires that
	 * timeStampModifica still equals the value the bean was loaded with, and the new value is the
	 * current time in milliseconds. If someone else saved in between, no row matches, the method
	 * returns false and the preference is left alone. owner and timeStampCreazione are never
	 * changed here.
	 */
	public boolean updateCondizionePagamento(Connection conn, CondizionePagamento condizionePagamento, boolean preferito) throws SQLException{
		PreparedStatement sth = null;
		boolean retVal = false;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE " + StringUtility.getNomeTable("condizionePagamento") + " set ");
			sb.append("codice=?, descrizione=?, tipoCalcoloGiorni=?, idTipoPagamento=?, tipoScadenzaPagamento=?, ");
			sb.append("eccezioni=?, distanzaRate=?, giornoFisso=?, ownerModifica=?, idStato=?, note=?, timeStampModifica=? ");
			sb.append("WHERE id = ? and timeStampModifica=? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, condizionePagamento.getCodice());
			sth.setString(2, condizionePagamento.getDescrizione());
			sth.setString(3, condizionePagamento.getTipoCalcoloGiorni());
			int idTipoPagamento = -1;
			if(condizionePagamento.getTipoPagamento() != null){
				idTipoPagamento = condizionePagamento.getTipoPagamento().getId();
			}
			sth.setInt(4, idTipoPagamento);
			sth.setString(5, condizionePagamento.getTipoScadenzaPagamento());
			sth.setString(6, condizionePagamento.getEccezioni());
			sth.setString(7, condizionePagamento.getDistanzaRate());
			sth.setInt(8, condizionePagamento.getGiornoFisso());
			sth.setString(9, condizionePagamento.getOwnerModifica());
			sth.setInt(10, condizionePagamento.getStato() != null ? condizionePagamento.getStato().getId() : -1);
			sth.setString(11, condizionePagamento.getNote());
			// Index 12 is the new timestamp and index 14 the old one the row must still hold;
			// swapping them would make every update miss.
			sth.setString(12, Long.toString(System.currentTimeMillis()));
			sth.setInt(13, condizionePagamento.getId());
			sth.setString(14, condizionePagamento.getTimeStampModifica());
			int rowsUpdate = sth.executeUpdate();
			if(rowsUpdate != 0){
				retVal=true;
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				// When the condition is marked preferred it takes COND_PAY_PREF. When it is
				// unmarked, the key is deleted only if it currently points at this condition, so
				// another condition's preference survives.
				if(preferito){
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "COND_PAY_PREF", Integer.toString(condizionePagamento.getId()), "");
				}else{
					int idCondPayPreferito = this.getIdCondPayPreferito(conn);
					if(idCondPayPreferito == condizionePagamento.getId()){
						gestConf.deleteChiave(conn, "COND_PAY_PREF");
					}
				}
			}
		}finally{
			try{sth.close();sth = null;}catch(Exception eA){sth = null;}
		}
		return retVal;
	}
	
	/**
	 * Deletes the row outright and returns true only if a row was removed. A SQLException is
	 * printed and turned into false rather than thrown.
	 */
	public boolean deleteCondizionePagamentoFromId(Connection conn, int id){
		boolean retVal = false;
		PreparedStatement sth = null;
		try{
			String sql = "delete from " + StringUtility.getNomeTable("condizionePagamento") + " where id=? ";
			sth = conn.prepareStatement(sql);
			sth.setInt(1, id);
			int rows =sth.executeUpdate();
			if(rows > 0){
				retVal = true;
			}
		}catch(SQLException sqE){
			sqE.printStackTrace();
		}finally{
			try{sth.close();sth = null;}catch(Exception eA){sth = null;}
		}
		return retVal;
	}

	/**
	 * Conditions still referenced by rows in the "contabile" table are disabled instead of
	 * deleted, so those rows keep a valid reference. Unused conditions are removed. A SQLException
	 * from either path makes the method return false.
	 */
	public boolean checkDeleteCondizionePagamentoFromId(Connection conn, int id){
		boolean retVal = false;
		PreparedStatement sth = null;
		try{
			if(!isCondizionePagamentoUsata(conn, id)){
				retVal = deleteCondizionePagamentoFromId(conn, id);
			}else{
				retVal = disabilitaCondizionePagamento(conn, id);
			}
		}catch(SQLException sqE){
			sqE.printStackTrace();
		}finally{
			try{sth.close();sth = null;}catch(Exception eA){sth = null;}
		}
		return retVal;
	}

	/**
	 * Counts the rows in "contabile" whose idCondizioniPagamento equals the id. The COUNT query
	 * returns one row, and any count above zero means the condition is in use.
	 */
	public boolean isCondizionePagamentoUsata(Connection conn, int id) throws SQLException{
		boolean retVal = false;
		PreparedStatement sth = null;
		ResultSet rs = null;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT count(id) ");
			sb.append("FROM " + StringUtility.getNomeTable("contabile") + " ");
			sb.append("WHERE idCondizioniPagamento = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()){
				if(rs.getInt(1) > 0){
					retVal = true;
				}
			}
		}finally{
			try{sth.close();sth = null;}catch(Exception eA){sth = null;}
			try{rs.close();rs = null;}catch(Exception eA){rs = null;}
		}
		return retVal;
	}
	
	/**
	 * Sets idStato to 2, which getStatoCondPayFromId maps to the disabled-state labels, and
	 * refreshes timeStampModifica. Unlike updateCondizionePagamento there is no timestamp check,
	 * so it succeeds whenever the id exists.
	 */
	public boolean disabilitaCondizionePagamento(Connection conn, int id) throws SQLException{
		PreparedStatement sth = null;
		boolean retVal = false;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE " + StringUtility.getNomeTable("condizionePagamento") + " set ");
			sb.append("idStato=?, timeStampModifica=? ");
			sb.append("WHERE id = ?");
			sth = conn.prepareStatement(sb.toString());
			// Since timeStampModifica changes here, a form that loaded the old timestamp will then
			// fail its optimistic update.
			sth.setInt(1, 2);
			sth.setString(2, Long.toString(System.currentTimeMillis()));
			sth.setInt(3, id);
			int rowsUpdate = sth.executeUpdate();
			if(rowsUpdate != 0){
				retVal=true;
			}
		}finally{
			try{sth.close();sth = null;}catch(Exception eA){sth = null;}
		}
		return retVal;
	}

	/**
	 * Builds the form value map keyed by field names ending in "Cond", matching the keys used by
	 * the validation methods so errors and values line up per field. The modification timestamp
	 * goes under "timeModificaCond". Numeric values are stored as strings. A null bean gives an
	 * empty map.
	 */
	public HashMap getMappaDatiCondizionePagamentoPerForm(CondizionePagamento condizionePagamento) throws SQLException{
		HashMap retVal = new HashMap();
		if(condizionePagamento != null){
			retVal.put("idCond", Integer.toString(condizionePagamento.getId()));
			retVal.put("codiceCond", condizionePagamento.getCodice());
			retVal.put("descrizioneCond", condizionePagamento.getDescrizione());
			retVal.put("tipoCalcoloGiorniCond", condizionePagamento.getTipoCalcoloGiorni());
			if(condizionePagamento.getTipoPagamento() != null){
				retVal.put("idTipoPagamentoCond", Integer.toString(condizionePagamento.getTipoPagamento().getId()));
			}
			retVal.put("distanzaRateCond", condizionePagamento.getDistanzaRate());
			// The instalment count is not stored but worked out from distanzaRate; for example
			// "30;60;90" gives "3".
			retVal.put("numeroRateCond", Integer.toString(getNumeroRateFromDistanzaRate(condizionePagamento.getDistanzaRate())));
			retVal.put("eccezioniCond", condizionePagamento.getEccezioni());
			retVal.put("tipoScadenzaPagamentoCond", condizionePagamento.getTipoScadenzaPagamento());
			retVal.put("giornoFissoCond", Integer.toString(condizionePagamento.getGiornoFisso()));
			
			// The exception string is expanded into month and shift pairs, such as "8;20;12;10"
			// into month 8 with shift 20 and month 12 with shift 10.
			int[] eccezioni = getArrayMeseEscluso(condizionePagamento.getEccezioni());
			retVal.put("meseEscluso1Cond", Integer.toString(eccezioni[0]));
			retVal.put("spostamento1Cond", Integer.toString(eccezioni[1]));
			retVal.put("meseEscluso2Cond", Integer.toString(eccezioni[2]));
			retVal.put("spostamento2Cond", Integer.toString(eccezioni[3]));
			
			if(condizionePagamento.getStato() != null){
				retVal.put("idStatoCond", Integer.toString(condizionePagamento.getStato().getId()));
			}	
			retVal.put("noteCond", condizionePagamento.getNote());
			retVal.put("timeStampCreazioneCond", condizionePagamento.getTimeStampCreazione());
			retVal.put("timeModificaCond", condizionePagamento.getTimeStampModifica());
		}//if

		return retVal;
	}
	
	/**
	 * Counts the pieces of the semicolon-separated distance list; null or "" gives 0. String.split
	 * drops trailing empty pieces, so "30;60;" counts 2, while an empty middle piece such as
	 * "30;;90" still counts 3.
	 */
	public int getNumeroRateFromDistanzaRate(String distanzaRate){
		int retVal = 0;
		if ((distanzaRate != null) && (!"".equals(distanzaRate))){
			String nRate[] = distanzaRate.split(";");
			retVal = nRate.length;
		}//if
		
		return retVal;
	}
	
	/**
	 * Parses the exception string into ints. Null or "" becomes four zeros. The split limit is
	 * four, so at most four values come out: "8;20" gives [8, 20], and in "1;2;3;4;5" the last
	 * piece "4;5" fails to parse and becomes 0. Any piece that is not a number is read as 0.
	 */
	public int[] getArrayMeseEscluso(String eccezioni){
		int[] retVal = null;
		if(eccezioni == null){
			eccezioni = "0;0;0;0";
		}else{
			if("".equals(eccezioni)){
				eccezioni = "0;0;0;0";
			}
		}
		String[] strTmp = eccezioni.split(";","0;0;0;0".split(";").length);
		retVal = new int[strTmp.length];
		for(int i=0; i<strTmp.length; i++){
			try{
				retVal[i] = Integer.parseInt(strTmp[i]);
			}catch(Exception e){
				retVal[i] = 0;
			}
		}
		return retVal;
	}
	
	/**
	 * Renders the condition as an HTML table of localized labels and values. Free text is escaped
	 * with escapeHtml. tipoCalcoloGiorni and tipoScadenzaPagamento are shown only when they are
	 * one of the known codes ("gg", "mul30", "dataFattura", "fineMese"); any other value leaves
	 * the cell blank. A null bean gives a one-row table with the "vuoto" message.
	 */
	public String getHtmlCondizionePagamento(CondizionePagamento condizionePagamento, ResourceBundle rb){
		StringBuilder strHtml = new StringBuilder();
		if(condizionePagamento != null){
			strHtml.append("<table>");
			strHtml.append("<tr><td class=labelTips>"); strHtml.append(StringUtility.getStrLocale(rb, "viewCondizioniPagamento.codice", "")); strHtml.append("</td><td class=textTips> &nbsp;&nbsp;"); strHtml.append(escapeHtml(condizionePagamento.getCodice())); strHtml.append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>"); strHtml.append(StringUtility.getStrLocale(rb, "viewCondizioniPagamento.descrizione", "")); strHtml.append("</td><td class=textTips> &nbsp;&nbsp;"); strHtml.append(escapeHtml(condizionePagamento.getDescrizione())); strHtml.append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>"); strHtml.append(StringUtility.getStrLocale(rb, "viewCondizioniPagamento.tipoCalcoloGiorni", "")); strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			String tipoCalcoloGiorni = "";
			if("gg".equals(condizionePagamento.getTipoCalcoloGiorni())){
				tipoCalcoloGiorni = StringUtility.getStrLocale(rb, "gestCondizionePagamento.tipoCalcoloGiorni.gg", "");
			}else if("mul30".equals(condizionePagamento.getTipoCalcoloGiorni())){
				tipoCalcoloGiorni = StringUtility.getStrLocale(rb, "gestCondizionePagamento.tipoCalcoloGiorni.mul30", "");
			}
			strHtml.append(tipoCalcoloGiorni); strHtml.append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>"); strHtml.append(StringUtility.getStrLocale(rb, "viewCondizioniPagamento.tipoScadenzaPagamento", "")); strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			if("dataFattura".equals(condizionePagamento.getTipoScadenzaPagamento())){
				strHtml.append(StringUtility.getStrLocale(rb, "gestCondizionePagamento.tipoScadenzaPagamento.dataFattura", ""));
			}else if("fineMese".equals(condizionePagamento.getTipoScadenzaPagamento())){
				strHtml.append(StringUtility.getStrLocale(rb, "gestCondizionePagamento.tipoScadenzaPagamento.fineMese", ""));
			}
			strHtml.append("</td></tr>");
			int[] arrayMesiEsclusi = getArrayMeseEscluso(condizionePagamento.getEccezioni());
			strHtml.append("<tr><td class=labelTips>"); strHtml.append(StringUtility.getStrLocale(rb, "viewCondizioniPagamento.eccezioni", "")); strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			// Indexes 0 to 3 are read directly, so the exception string is expected to hold two
			// month and shift pairs.
			strHtml.append(arrayMesiEsclusi[0]); strHtml.append(" -> "); strHtml.append(arrayMesiEsclusi[1]);
			strHtml.append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>"); strHtml.append(StringUtility.getStrLocale(rb, "viewCondizioniPagamento.eccezioni", "")); strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(arrayMesiEsclusi[2]); strHtml.append(" -> "); strHtml.append(arrayMesiEsclusi[3]);
			strHtml.append("</td></tr>");
			// Semicolons are shown as dashes, so "30;60" is displayed as "30-60".
			strHtml.append("<tr><td class=labelTips>"); strHtml.append(StringUtility.getStrLocale(rb, "viewCondizioniPagamento.distanzaRate", "")); strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");if(condizionePagamento.getDistanzaRate() != null){strHtml.append(escapeHtml(condizionePagamento.getDistanzaRate().replaceAll(";", "-")));} strHtml.append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>"); strHtml.append(StringUtility.getStrLocale(rb, "viewCondizioniPagamento.tipoPagamento", "")); strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");if(condizionePagamento.getTipoPagamento() != null){strHtml.append(escapeHtml(condizionePagamento.getTipoPagamento().getNome()));} strHtml.append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>"); strHtml.append(StringUtility.getStrLocale(rb, "viewCondizioniPagamento.giornoFisso", "")); strHtml.append("</td><td class=textTips> &nbsp;&nbsp;"); strHtml.append(condizionePagamento.getGiornoFisso()); strHtml.append("</td></tr>");
			// escapeHtml returns null for a null note, and StringBuilder.append then writes the
			// text "null".
			strHtml.append("<tr><td class=labelTips>"); strHtml.append(StringUtility.getStrLocale(rb, "viewCondizioniPagamento.note", "")); strHtml.append("</td><td class=textTips> &nbsp;&nbsp;"); strHtml.append(escapeHtml(condizionePagamento.getNote())); strHtml.append("</td></tr>");
			strHtml.append("</table>");
		}else{
			strHtml.append("<table>");
			strHtml.append("<tr><td class=labelTips>"); strHtml.append(StringUtility.getStrLocale(rb, "viewCondizioniPagamento.vuoto", "")); strHtml.append("</td></tr>");
			strHtml.append("</table>");
		}
		return strHtml.toString();
	}
	
	/**
	 * Replaces the five HTML-special characters with entities, so a code such as a<b>&"' is shown
	 * as text and is not read as markup. Null goes in and comes out unchanged.
	 */
	private static String escapeHtml(String testo){
		if(testo == null){
			return null;
		}
		StringBuilder sb = new StringBuilder(testo.length());
		for(int i=0; i<testo.length(); i++){
			char c = testo.charAt(i);
			switch(c){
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
	
	/**
	 * Concatenates the user-entered fields and reports blank only when the result is empty. A null
	 * String appended to a StringBuilder adds "null", so any null text field makes the bean not
	 * blank. A null payment type, or a state that is null or has id -1, adds nothing.
	 */
	public boolean isBlank(CondizionePagamento condizionePagamento){
		StringBuilder sb = new StringBuilder();
		sb.append(condizionePagamento.getCodice());
		sb.append(condizionePagamento.getDescrizione());
		sb.append(condizionePagamento.getTipoPagamento() == null ? "" : condizionePagamento.getTipoPagamento().getCodice());
		if(condizionePagamento.getStato() != null){
			sb.append(condizionePagamento.getStato().getId() == -1 ? "" : Integer.toString(condizionePagamento.getStato().getId()));
		}
		sb.append(condizionePagamento.getTipoCalcoloGiorni());
		sb.append(condizionePagamento.getTipoScadenzaPagamento());
		sb.append(condizionePagamento.getEccezioni());
		sb.append(condizionePagamento.getDistanzaRate());
		sb.append(condizionePagamento.getNote());
		return sb.length() == 0;
	}
	
	/**
	 * Offers only the states 1 and 2 that a condition can hold; the "all" entry 0 that
	 * getStatoCondPayFromId also knows is left out of this list.
	 */
	public HashMap getElencoStatoCondPay(ResourceBundle rb){
		HashMap retVal = new HashMap();
		Stato statoCondPay = new Stato();
		statoCondPay.setId(1);
		statoCondPay.setNome(StringUtility.getStrLocale(rb, "statoAbilitato.nome", ""));
		statoCondPay.setDescrizione(StringUtility.getStrLocale(rb, "statoAbilitato.descrizione", ""));
		retVal.put(new Integer(statoCondPay.getId()), statoCondPay);
		statoCondPay = new Stato();
		statoCondPay.setId(2);
		statoCondPay.setNome(StringUtility.getStrLocale(rb, "statoDisabilitato.nome", ""));
		statoCondPay.setDescrizione(StringUtility.getStrLocale(rb, "statoDisabilitato.descrizione", ""));
		retVal.put(new Integer(statoCondPay.getId()), statoCondPay);
		return retVal;
	}
	
	/**
	 * Builds a localized Stato for 0, 1 or 2 and returns null for any other id, so callers reading
	 * the state of a row may get null.
	 */
	public Stato getStatoCondPayFromId(int id, ResourceBundle rb){
		Stato retVal = new Stato();
		switch(id){
			//TUTTI
			case 0:
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoSearchAll.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoSearchAll.descrizione", ""));
				break;
			//STATO ABILITATO
			case 1:
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoAbilitato.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoAbilitato.descrizione", ""));
				break;
			//STATO DISABILITATO
			case 2:
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoDisabilitato.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoDisabilitato.descrizione", ""));
				break;
			default:
				retVal= null;
		}
		return retVal;
	}
	
	/**
	 * Filters mappaCondPay in place. A condition is kept when its owner is one of the user ids
	 * GestioneUtente says this user can see, or when GestionePermessi shares it as "read" or
	 * "write". Each condition kept only through sharing gets its action written into
	 * mappaCondivisione under its Integer id. A null idUser skips filtering completely.
	 */
	public void sistemaMappaCondPayVisibili(Connection conn, String idUser, HashMap mappaCondivisione, HashMap mappaCondPay) throws SQLException{
		if(idUser != null){
			GestioneUtente gestUtente = new GestioneUtente();
			GestionePermessi gestPerm = new GestionePermessi();
			LinkedList listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
			if(mappaCondPay != null){
				LinkedList listaID = new LinkedList(mappaCondPay.keySet());
				// Sharing is fetched once for all ids with the "CondPay" type; its keys are ids as
				// strings, unlike the Integer keys of mappaCondPay.
				HashMap mappaCondivisi = gestPerm.getMappaCondivisione(conn, listaID, "CondPay");
	
				// Removing through the key set iterator deletes the entry from the map itself, and
				// it is the only way to remove entries without a ConcurrentModificationException
				// while looping.
				Iterator iter = mappaCondPay.keySet().iterator();
				while(iter.hasNext()){
					CondizionePagamento condPay = (CondizionePagamento)mappaCondPay.get(iter.next());
					//verifico se la condizione appartiene ad un utente della cascata 
					String owner = (condPay != null ? condPay.getOwner() : null);
					if(!StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)){
						//la condizione non appartiene ad un utente della cascata
						String azioneCondivisa =(String) mappaCondivisi.get(Integer.toString(condPay.getId()));
						// Any action other than "read" or "write", including no entry at all,
						// hides the condition.
						if(!("read".equals(azioneCondivisa) || "write".equals(azioneCondivisa))){
							//non ha nemmeno l'accesso condiviso
							iter.remove();
						}else{
							if(mappaCondivisione != null){
								//questo è il caso in cui l'utente ha il permesso tramite condivisione
								//preparo mappa in uscita per sistemare la condivisione per il form
								mappaCondivisione.put(new Integer(condPay.getId()), azioneCondivisa);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns one due date per instalment as millisecond strings, starting from
	 * dataInizioCalcoloPagamenti, itself a millisecond string. A null bean, or a tipoCalcoloGiorni
	 * that is neither "gg" nor "mul30", gives an empty list; "mul30" with a scadenza other than
	 * "dataFattura" or "fineMese" does too. Calendars use the default time zone.
	 */
	public LinkedList getTerminiPagamento(CondizionePagamento condPay, String dataInizioCalcoloPagamenti){
		LinkedList listaDate = new LinkedList();
		if(condPay != null){
			//se le distanze delle rate sono configurate a null imposto di default una rata larga 0 giorni
			int[] distanzaRate = {0};
			// Empty pieces count as 0 days. A piece that is not a number makes Integer.parseInt
			// throw NumberFormatException out of the method. A null distance list means one
			// instalment on the start date.
			if(condPay.getDistanzaRate() != null){
				String[] nRate = condPay.getDistanzaRate().split(";");
				distanzaRate = new int[nRate.length];
				for(int i=0; i<nRate.length; i++){
					distanzaRate[i] = 0;
					//i valori vuoti restano a 0
					if(!"".equals(nRate[i])){
						distanzaRate[i] = Integer.parseInt(nRate[i]);
					}	
				}
			}
			// With "gg" each distance is a plain day count, so 30 from day 15 of January lands on
			// day 14 of February.
			if("gg".equals(condPay.getTipoCalcoloGiorni())){
				for(int i=0; i<distanzaRate.length; i++){
					GregorianCalendar dataRataCalcolo = new GregorianCalendar();
					dataRataCalcolo.setTimeInMillis(Long.parseLong(dataInizioCalcoloPagamenti));
					dataRataCalcolo.add(GregorianCalendar.DAY_OF_MONTH, distanzaRate[i]);
					listaDate.add(Long.toString(dataRataCalcolo.getTimeInMillis()));
				}
			}else if("mul30".equals(condPay.getTipoCalcoloGiorni())){
				if("dataFattura".equals(condPay.getTipoScadenzaPagamento())){
					for(int i=0; i<distanzaRate.length; i++){
						GregorianCalendar dataRataCalcolo = new GregorianCalendar();
						dataRataCalcolo.setTimeInMillis(Long.parseLong(dataInizioCalcoloPagamenti));
						// With "mul30" a multiple of 30 is read as whole months: 60 adds two
						// calendar months, while 45 adds 45 days.
						if((distanzaRate[i]%30) == 0){
							dataRataCalcolo.add(GregorianCalendar.MONTH, (distanzaRate[i]/30));
						}else{
							dataRataCalcolo.add(GregorianCalendar.DAY_OF_MONTH, distanzaRate[i]);
						}
						listaDate.add(Long.toString(dataRataCalcolo.getTimeInMillis()));
					}
				}else if("fineMese".equals(condPay.getTipoScadenzaPagamento())){
					for(int i=0; i<distanzaRate.length; i++){
						GregorianCalendar dataRataCalcolo = new GregorianCalendar();
						// getArrayMeseEscluso uses no instance state, so calling it on a fresh
						// instance gives the same result as calling it on this.
						GestioneCondizionePagamento gestCondPay = new GestioneCondizionePagamento();
						dataRataCalcolo.setTimeInMillis(Long.parseLong(dataInizioCalcoloPagamenti));
						if((distanzaRate[i]%30) == 0){
							dataRataCalcolo.add(GregorianCalendar.MONTH, (distanzaRate[i]/30));
						}else{
							dataRataCalcolo.add(GregorianCalendar.DAY_OF_MONTH, distanzaRate[i]);
						}
	
						//così mi ritrovo nel giorno di fine mese
						int addPerFineMese = dataRataCalcolo.getActualMaximum(GregorianCalendar.DAY_OF_MONTH) - dataRataCalcolo.get(GregorianCalendar.DAY_OF_MONTH);
						dataRataCalcolo.add(GregorianCalendar.DAY_OF_MONTH, addPerFineMese);  	    		
	
						// Example: day 15 of January with 30 becomes day 15 of February, then day
						// 28 (non-leap year), then with giornoFisso 10 it becomes day 10 of March.
						if(condPay.getGiornoFisso() > 0){
							//aggiunge il giorno fisso per ottenere la data del pagamento
							dataRataCalcolo.add(GregorianCalendar.DAY_OF_MONTH, condPay.getGiornoFisso());
						}
						//controllo se ho mesi esclusi
	    	    		int[] mesiGiorno = gestCondPay.getArrayMeseEscluso(condPay.getEccezioni());
						// Walks the exceptions two at a time as month and shift pairs, with months
						// numbered from 1, so the calendar's zero-based MONTH gets one added
						// before comparing.
						for(int indexEsc=0; indexEsc<mesiGiorno.length; indexEsc+=2){
							int meseEscluso = mesiGiorno[indexEsc];
							int giornoSpos = mesiGiorno[indexEsc+1];
	    	    			// An excluded month only moves a date that falls after day 10. In the
	    	    			// example above, the pair (3, 20) leaves day 10 of March as it is.
	    	    			// With giornoFisso 0 and the pair (2, 10), day 28 of February moves to
	    	    			// month end and then 10 days on, to day 10 of March.
	    	    			if(meseEscluso == (dataRataCalcolo.get(GregorianCalendar.MONTH) + 1) && dataRataCalcolo.get(GregorianCalendar.DAY_OF_MONTH) > 10){
	    	    				//non pago in meseEscluso ma mi sposto a fine mese e poi di giornoSpos giorni
	    	    				addPerFineMese = dataRataCalcolo.getActualMaximum(GregorianCalendar.DAY_OF_MONTH) - dataRataCalcolo.get(GregorianCalendar.DAY_OF_MONTH);
	    						dataRataCalcolo.add(GregorianCalendar.DAY_OF_MONTH, addPerFineMese);
	    	    				dataRataCalcolo.add(GregorianCalendar.DAY_OF_MONTH, giornoSpos);
	    		    		}
						}
						listaDate.add(Long.toString(dataRataCalcolo.getTimeInMillis()));
					}	
				}
	
			}
		}
		return listaDate;
	}
	
	/**
	 * Formats each millisecond string as dd-MM-yyyy through StringUtility and appends each one
	 * directly after the previous, with no separator. A null or empty list gives "".
	 */
	public String getStringFromDateTerminiPagamento(LinkedList listaDate){
		StringBuilder retVal = new StringBuilder();
		if(listaDate != null && !listaDate.isEmpty()){
			for(int i=0; i<listaDate.size(); i++){
				String data = (String)listaDate.get(i);
				retVal.append(StringUtility.getDataFromTimeStamp(data, "dd-MM-yyyy"));
			}
		}
		return retVal.toString();
	}
	
	/**
	 * Reads COND_PAY_PREF with "*" as the first argument and returns the stored id. A missing key
	 * gives -1, and so does any failure, including a value that is not a number, because every
	 * exception is swallowed.
	 */
	public int getIdCondPayPreferito(Connection conn) throws SQLException{
		int retVal = -1;
		try{
			GestioneConfigurazione gestConf = new GestioneConfigurazione();
			String value = gestConf.getConfigFromChiave(conn, "*", "COND_PAY_PREF");
			if(value != null){
				retVal=Integer.parseInt(value);
			}
		}catch(Exception e){}
		return retVal;
	}

}
