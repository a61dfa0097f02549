/*
 * Reads and writes warehouse rows in the table that StringUtility.getNomeTable resolves for
 * "magazzini", and turns them into Magazzino beans, form maps and HTML snippets. Each method takes
 * a Connection from the caller and closes only its own statements and result sets, never the
 * connection. The preferred warehouse id is kept under the configuration key MAGAZZINO_PREF:
 * insert, update and delete keep it in line with the row they touch, and getIdMagazzinoPreferito
 * reads it back. Listing goes through sistemaMappaMagazziniVisibili, which keeps warehouses owned
 * by visible users or shared with read or write access, then drops the ids in the VIRTUALI
 * configuration entry. Stored idStato values 1 and 2 become localized enabled and disabled Stato
 * objects; deletion becomes disabling (idStato 2) once the warehouse is referenced elsewhere.
 */
package it.jalrara.logica;

import it.jalrara.bean.Magazzino;
import it.jalrara.bean.Stato;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

/**
 * Has no fields, so each call creates its own helper objects and instances can be shared freely.
 */
public class GestioneMagazzini {

	// recupera la lista di tutti i magazzini contenute nella tabella magazzini 
	public LinkedHashMap getElencoMagazzini(Connection conn, Utente utente,
			Integer idPreferito, HashMap mappaCondivisione, ResourceBundle rb) throws SQLException {
		// Keyed by Integer id; the LinkedHashMap keeps the codice order given by the query until
		// filtering and the move of idPreferito change it.
		LinkedHashMap retVal = new LinkedHashMap();

		PreparedStatement sth = null;
		ResultSet rs = null;
		try {
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, codice, nome, descrizione, idStato, tipo, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM " + StringUtility.getNomeTable("magazzini") + " ");
			sb.append("order by codice");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while (rs.next()) {
				Magazzino magaz = new Magazzino();
				magaz.setId(rs.getInt("id"));
				magaz.setCodice(rs.getString("codice"));
				magaz.setNome(rs.getString("nome"));
				magaz.setDescrizione(rs.getString("descrizione"));
				// For an idStato outside 0..2 this gives null, so callers must allow a Magazzino
				// with no Stato.
				magaz.setStato(getStatoMagazzinoFromId(rs.getInt("idStato"), rb));
				magaz.setTipo(rs.getString("tipo"));
				magaz.setOwner(rs.getString("owner"));
				magaz.setOwnerModifica(rs.getString("ownerModifica"));
				magaz.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				magaz.setTimeStampModifica(rs.getString("timeStampModifica"));
				retVal.put(new Integer(magaz.getId()), magaz);
			}

			// Filtering runs on the full loaded map; warehouses kept only because they are shared
			// get their access action written into mappaCondivisione when that map is not null.
			sistemaMappaMagazziniVisibili(conn, utente, mappaCondivisione, retVal);
			// Applied after filtering, so it works only on the warehouses the user may see;
			// idPreferito may be null, as getElencoIDMagazzinoVisualizzabili passes.
			Utility.spostaKeyComePrimo(retVal, idPreferito);
		} finally {
			// If prepareStatement threw, sth is still null and close raises a
			// NullPointerException, which is caught so the original SQLException propagates.
			try { sth.close(); sth = null; } catch (Exception ekkSt) { sth = null; }
			try { rs.close(); rs = null; } catch (Exception ekkRs) { rs = null; }
		}

		return retVal;
	}

	// recupera il magazzino in base all'id
	public Magazzino getMagazzinoFromId(Connection conn, int id, ResourceBundle rb) throws SQLException{
		Magazzino retVal = null;

		PreparedStatement sth = null;
		ResultSet rs = null;
		try {

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, codice, nome, descrizione, idStato, tipo, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM " + StringUtility.getNomeTable("magazzini") + " ");
			sb.append("WHERE id = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			// id is matched exactly, so at most one row is expected; with no row retVal stays null
			// and the caller gets null.
			while (rs.next()) {
				retVal = new Magazzino();
				retVal.setId(rs.getInt("id"));
				retVal.setCodice(rs.getString("codice"));
				retVal.setNome(rs.getString("nome"));
				retVal.setDescrizione(rs.getString("descrizione"));
				retVal.setStato(getStatoMagazzinoFromId(rs.getInt("idStato"), rb));
				retVal.setTipo(rs.getString("tipo"));
				retVal.setOwner(rs.getString("owner"));
				retVal.setOwnerModifica(rs.getString("ownerModifica"));
				retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				retVal.setTimeStampModifica(rs.getString("timeStampModifica"));				
			}
		} finally {
			try { sth.close(); sth = null; } catch (Exception ekkSt) { sth = null; }
			try { rs.close(); rs = null; } catch (Exception ekkRs) { rs = null; }
		}

		return retVal;
	}
	
	//Check (by codice) se il magazzino esiste già nell'elenco db magazzini
	public HashMap getElencoInfoMagazzinoGiaPresente(Connection conn, Magazzino magazzino, ResourceBundle rb) throws SQLException{
		HashMap retVal = new HashMap();
		
		PreparedStatement sth = null;
		ResultSet rs = null;
		try {
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT codice  ");
			sb.append("FROM " + StringUtility.getNomeTable("magazzini") + " ");
			sb.append("WHERE ( ");
			// The code is compared lower-cased on both sides, so "AB1" and "ab1" clash; excluding
			// the warehouse's own id lets an update keep its current code without being flagged.
			sb.append("LOWER(codice)= ? ");
			sb.append(" ) and id != ? ");
			sth = conn.prepareStatement(sb.toString());
			// getCodice must not be null here; unlike getElencoInfoMagazzinoNonValidi, a
			// NullPointerException is not caught.
			sth.setString(1, magazzino.getCodice().toLowerCase());
			sth.setInt(2, magazzino.getId());			
			rs = sth.executeQuery();
			
			// Only the first matching row is examined; one clash is enough to add the codiceMag
			// message, and an empty map means the code is free.
			if(rs.next()){
				if(magazzino.getCodice().equalsIgnoreCase(rs.getString("codice"))){
					String msg = StringUtility.getStrLocale(rb, "gestMagazzino.codicepresente", "");
					retVal.put("codiceMag", msg);
				}
			}
		} finally {
			try { sth.close(); sth = null; } catch (Exception ekkSt) { sth = null; }
			try { rs.close(); rs = null; } catch (Exception ekkRs) { rs = null; }
		}
		
		return retVal;
	}
	
	// restituisce un elenco di informazioni del magazzino che risultano non valide
	public HashMap getElencoInfoMagazzinoNonValidi(Magazzino magazzino, ResourceBundle rb) {
		HashMap retVal = new HashMap();

		try{
			// Only an empty code is flagged; a null magazzino makes getCodice throw, and the catch
			// turns that into the "nullo" entry instead.
			if("".equals(magazzino.getCodice())){
				String msg = StringUtility.getStrLocale(rb, "gestMagazzino.codice", "");
				retVal.put("codiceMag", msg);
			}
		}catch(NullPointerException npE){
			npE.printStackTrace();
			String msg = StringUtility.getStrLocale(rb, "gestMagazzino.nullo", "");
			retVal.put("nullo", msg);
		}
		
		return retVal;
	}
	
	// tenta l'inserimento di un nuovo magazzino nella tabella magazzini restituendo l'ID del magazzino 
	public int insertMagazzinoReturnID(Connection conn, Magazzino magazzino, boolean preferito) throws SQLException{
		// Stays -1 when no row is inserted or the driver returns no generated key.
		int retVal = -1;

		PreparedStatement sthInsert = null;
		try {

			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO " + StringUtility.getNomeTable("magazzini") + " ");
			sb.append("(nome, codice, descrizione, idStato, tipo, owner, ownerModifica, timeStampCreazione, timeStampModifica) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			sthInsert.setString(1, magazzino.getNome());
			sthInsert.setString(2, magazzino.getCodice());
			sthInsert.setString(3, magazzino.getDescrizione());
			// A missing Stato is stored as -1, which getStatoMagazzinoFromId later maps back to a
			// null Stato.
			sthInsert.setInt(4, magazzino.getStato() != null ? magazzino.getStato().getId() : -1);
			sthInsert.setString(5, magazzino.getTipo());
			sthInsert.setString(6, magazzino.getOwner());
			sthInsert.setString(7, magazzino.getOwnerModifica());
			// The creation time is set here as epoch milliseconds in text form, ignoring the
			// bean's own creation value.
			sthInsert.setString(8, Long.toString(System.currentTimeMillis()));
			// The modification stamp comes from the bean, and updateMagazzino later requires this
			// exact stored value to match.
			sthInsert.setString(9, magazzino.getTimeStampModifica());
			int rowsInsert = sthInsert.executeUpdate();

			if (rowsInsert > 0) {
				ResultSet rs = sthInsert.getGeneratedKeys();
				// With several generated keys the last one wins; normally there is exactly one.
				while (rs.next()) {
					retVal = rs.getInt(1);
				}
				
				// The preference is written only after a successful insert, because it needs the
				// generated id; with retVal still -1 the text "-1" would be stored.
				if(preferito){
					GestioneConfigurazione gestConf = new GestioneConfigurazione();
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "MAGAZZINO_PREF", Integer.toString(retVal), "");
				}
			}

		}finally {
			try { sthInsert.close(); sthInsert = null; } catch (Exception ekkSt) { sthInsert = null; }
		}

		return retVal;
	}
	
	// aggiorna i campi di un magazzino nella tabella magazzini restituendo vero o falso 
	public boolean updateMagazzino(Connection conn, Magazzino magazzino, boolean preferito) throws SQLException{
		boolean retVal = false;

		PreparedStatement sth = null;
		try {

			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE " + StringUtility.getNomeTable("magazzini") + " set ");
			sb.append("nome=?, codice=?, descrizione=?, idStato=?, tipo=?, ownerModifica=?, timeStampModifica=? ");
			// Optimistic check: the row changes only if timeStampModifica still equals the value
			// the caller loaded. Example: the form loaded "1000", another save wrote "2000", so
			// zero rows match and false is returned.
			sb.append("WHERE id = ? and timeStampModifica=? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, magazzino.getNome());
			sth.setString(2, magazzino.getCodice());
			sth.setString(3, magazzino.getDescrizione());
			sth.setInt(4, magazzino.getStato() != null ? magazzino.getStato().getId() : -1);
			sth.setString(5, magazzino.getTipo());
			sth.setString(6, magazzino.getOwnerModifica());
			// A new stamp is written, but the bean keeps the old one, so a second update with the
			// same bean matches no row.
			sth.setString(7, Long.toString(System.currentTimeMillis()));
			sth.setInt(8, magazzino.getId());
			sth.setString(9, magazzino.getTimeStampModifica());
			int rowsUpdate = sth.executeUpdate();

			if (rowsUpdate != 0) {
				retVal = true;
				
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				// Ticked preferred sets the key to this id; unticked removes the key only when it
				// currently points at this warehouse, leaving another warehouse's preference
				// intact.
				if(preferito){
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "MAGAZZINO_PREF", Integer.toString(magazzino.getId()), "");
				}else{
					int idMagazzinoPreferito = getIdMagazzinoPreferito(conn);
					if(idMagazzinoPreferito == magazzino.getId())
						gestConf.deleteChiave(conn, "MAGAZZINO_PREF");
				}
			}

		} finally {
			try { sth.close(); sth = null; } catch (Exception ekkSt) { sth = null; }
		}

		return retVal;
	}
	
	/**
	 * Deletes one warehouse; an SQLException is printed and swallowed, so false means either no
	 * such row or a database error.
	 */
	public boolean deleteMagazziniFromId(Connection conn, int id) {
		boolean retVal = false;
	
		PreparedStatement sth = null;
		try {
			
			String sql = "delete from "+StringUtility.getNomeTable("magazzini")+" where id=? ";
			sth = conn.prepareStatement(sql);
			sth.setInt(1, id);
			int rows = sth.executeUpdate();
			
			if(rows > 0){
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				// The preference is read after the row is gone, and the key is cleared only when
				// it named the deleted id.
				if(getIdMagazzinoPreferito(conn) == id)
					gestConf.deleteChiave(conn, "MAGAZZINO_PREF");

				retVal = true;
			}
			
		} catch (SQLException sqE) {
			sqE.printStackTrace();
		} finally {
			try { sth.close(); sth = null; } catch (Exception ekkSt) { sth = null; }
		}
		
		return retVal;
	}
	
	/**
	 * Deletes warehouses that nothing references and disables the rest, so rows still referenced
	 * by movements, delivery notes or invoices are kept; any SQLException results in false.
	 */
	public boolean checkDeleteMagazzino(Connection conn, int id, ResourceBundle rb){
		boolean retVal = false;
		
		PreparedStatement sth = null;
		try {
			
			// verifico se l'id è presente in almeno una tabella
			// caso FALSE: cancello normalmente
			// caso TRUE: disabilito il magazzino
			
			if(!isMagazzinoUsato(conn, id)){
				retVal = deleteMagazziniFromId(conn, id);
			}else{
				retVal = disabilitaMagazzino(conn, id);
			}
			
		} catch (SQLException sqE) {
			sqE.printStackTrace();
		} finally {
			try { sth.close(); sth = null; } catch (Exception ekkSt) { sth = null; }
		}

		return retVal;
	}

	/**
	 * Counts references to the warehouse in four tables and returns true when any count is above
	 * zero; all four queries run even after an earlier one finds a match.
	 */
	public boolean isMagazzinoUsato(Connection conn, int id) throws SQLException{
		boolean retVal = false;

		PreparedStatement sth = null;
		ResultSet rs = null;
		try {

			//movimenti
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT count(id) ");
			sb.append("FROM " + StringUtility.getNomeTable("movimentiMagazzino") + " ");
			sb.append("WHERE idMagazzino = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while (rs.next()) {
				if(rs.getInt(1) > 0)
					retVal = true;
			}
			
			//movimenti articoli
			sb = new StringBuilder();
			sb.append("SELECT count(id) ");
			sb.append("FROM " + StringUtility.getNomeTable("movimentiMagazzinoArticoli") + " ");
			sb.append("WHERE idMagazzino = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while (rs.next()) {
				if(rs.getInt(1) > 0)
					retVal = true;
			}
			
			//DDT articoli
			sb = new StringBuilder();
			sb.append("SELECT count(id) ");
			sb.append("FROM " + StringUtility.getNomeTable("DDTarticoli") + " ");
			sb.append("WHERE idMagazzino = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while (rs.next()) {
				if(rs.getInt(1) > 0)
					retVal = true;
			}			
			
			//fatture articoli
			sb = new StringBuilder();
			sb.append("SELECT count(id) ");
			sb.append("FROM " + StringUtility.getNomeTable("fattureArticoli") + " ");
			sb.append("WHERE idMagazzino = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while (rs.next()) {
				if(rs.getInt(1) > 0)
					retVal = true;
			}			


		} finally {
			try { sth.close(); sth = null; } catch (Exception ekkSt) { sth = null; }
			try { rs.close(); rs = null; } catch (Exception ekkRs) { rs = null; }
		}

		return retVal;
	}

	public boolean disabilitaMagazzino(Connection conn, int id) throws SQLException{
		boolean retVal = false;

		PreparedStatement sth = null;
		try {

			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE " + StringUtility.getNomeTable("magazzini") + " set ");
			sb.append("idStato=?, timeStampModifica=? ");
			sb.append("WHERE id = ?");
			sth = conn.prepareStatement(sb.toString());
			// Sets idStato to 2, the disabled state in getStatoMagazzinoFromId; unlike
			// updateMagazzino there is no check on timeStampModifica and the preference key is
			// left unchanged.
			sth.setInt(1, 2);
			sth.setString(2, Long.toString(System.currentTimeMillis()));
			sth.setInt(3, id);
			int rowsUpdate = sth.executeUpdate();

			if (rowsUpdate != 0) {
				retVal = true;
			}

		} finally {
			try { sth.close(); sth = null; } catch (Exception ekkSt) { sth = null; }
		}

		return retVal;
	}
	
	/**
	 * Builds the edit-form values with "Mag"-suffixed keys; idStatoMag is omitted when there is no
	 * Stato, and a null magazzino gives an empty map.
	 */
	public HashMap getMappaDatiMagazzinoPerForm(Magazzino magazzino) throws SQLException{
		HashMap retVal = new HashMap();
		
		if(magazzino != null){
			
			retVal.put("idMag", Integer.toString(magazzino.getId()));
			retVal.put("nomeMag", magazzino.getNome());
			retVal.put("codiceMag", magazzino.getCodice());
			retVal.put("descrizioneMag", magazzino.getDescrizione());
			retVal.put("tipoMag", magazzino.getTipo());
			if(magazzino.getStato() != null)
				retVal.put("idStatoMag", Integer.toString(magazzino.getStato().getId()));
			retVal.put("timeStampCreazioneMag", magazzino.getTimeStampCreazione());
			retVal.put("timeModificaMag", magazzino.getTimeStampModifica());

		}
		
		return retVal;
	}
	
	/**
	 * Same values as getMappaDatiMagazzinoPerForm but under "Search"-suffixed keys, for the search
	 * form.
	 */
	public HashMap getMappaDatiMagazzinoSearchPerForm(Magazzino magazzino) throws SQLException{
		HashMap retVal = new HashMap();
		
		if(magazzino != null){
			
			retVal.put("idSearch", Integer.toString(magazzino.getId()));
			retVal.put("nomeSearch", magazzino.getNome());
			retVal.put("codiceSearch", magazzino.getCodice());
			retVal.put("descrizioneSearch", magazzino.getDescrizione());
			retVal.put("tipoSearch", magazzino.getTipo());
			if(magazzino.getStato() != null)
				retVal.put("idStatoSearch", Integer.toString(magazzino.getStato().getId()));
			retVal.put("timeStampCreazioneSearch", magazzino.getTimeStampCreazione());
			retVal.put("timeModificaSearch", magazzino.getTimeStampModifica());

		}
		
		return retVal;
	}
	
	/**
	 * Field values pass through escapeHtml, while the localized labels from rb are inserted as
	 * they are; a null magazzino gives a one-row table with the "vuoto" label.
	 */
	public String getHtmlMagazzino(Magazzino magazzino, ResourceBundle rb){
		StringBuilder strHtml = new StringBuilder();
		if(magazzino != null){
			
			strHtml.append("<table>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "viewMagazzini.codice", ""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(escapeHtml(magazzino.getCodice()));
			strHtml.append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "viewMagazzini.nome", ""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(escapeHtml(magazzino.getNome()));
			strHtml.append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "viewMagazzini.descrizione", ""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(escapeHtml(magazzino.getDescrizione()));
			strHtml.append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "viewMagazzini.tipo", ""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(escapeHtml(magazzino.getTipo()));
			strHtml.append("</td></tr>");
			strHtml.append("</table>");
			
		}else{
			strHtml.append("<table>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "viewMagazzini.vuoto", ""));
			strHtml.append("</td></tr>");
			strHtml.append("</table>");
		}
		
		return strHtml.toString();
	}

	private static String escapeHtml(String value) {
		// String.valueOf turns a null field into the four-character text "null", which is then
		// shown.
		String s = String.valueOf(value);
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c); break;
			}
		}
		return out.toString();
	}

	/**
	 * True only when nome, codice, descrizione and the state part join to an empty string.
	 * Example: three empty strings and Stato id -1 give length 0, so true; a null field appends
	 * "null" and makes it false. tipo is not considered.
	 */
	public boolean isBlank(Magazzino magazzino) {
		boolean retVal = false;
		StringBuilder sb = new StringBuilder();
		sb.append(magazzino.getNome());
		sb.append(magazzino.getCodice());
		sb.append(magazzino.getDescrizione());
		if(magazzino.getStato() != null)
			sb.append(magazzino.getStato().getId() == -1 ? "" : Integer.toString(magazzino.getStato().getId()));
		retVal = sb.length() == 0;
		return retVal;
	}
	
	/**
	 * Offers only states 1 and 2; the search-all state 0 from getStatoMagazzinoFromId is not
	 * included.
	 */
	public HashMap getElencoStatoMagazzino(ResourceBundle rb){
		HashMap retVal = new HashMap();
		
		Stato statoCatArt = new Stato();
		statoCatArt.setId(1);
		statoCatArt.setNome(StringUtility.getStrLocale(rb, "statoAbilitato.nome",""));
		statoCatArt.setDescrizione(StringUtility.getStrLocale(rb, "statoAbilitato.descrizione",""));
		retVal.put(new Integer(statoCatArt.getId()), statoCatArt);

		statoCatArt = new Stato();
		statoCatArt.setId(2);
		statoCatArt.setNome(StringUtility.getStrLocale(rb, "statoDisabilitato.nome",""));
		statoCatArt.setDescrizione(StringUtility.getStrLocale(rb, "statoDisabilitato.descrizione",""));
		retVal.put(new Integer(statoCatArt.getId()), statoCatArt);

		return retVal;
	}
	
	/**
	 * Returns a new Stato for ids 0, 1 and 2 with localized name and description, and null for any
	 * other id, including the -1 stored for a missing state.
	 */
	public Stato getStatoMagazzinoFromId(int id, ResourceBundle rb) {
		Stato retVal = new Stato();
		
		switch (id) {
			case 0:
				retVal.setId(id);;
				retVal.setNome(StringUtility.getStrLocale(rb, "statoSearchAll.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoSearchAll.descrizione", ""));
				break;	
				
		    case 1:
		    	retVal.setId(id);;
		    	retVal.setNome(StringUtility.getStrLocale(rb, "statoAbilitato.nome", ""));
		    	retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoAbilitato.descrizione", ""));
		        break;
		    case 2:
		    	retVal.setId(id);;
		        retVal.setNome(StringUtility.getStrLocale(rb, "statoDisabilitato.nome", ""));
		        retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoDisabilitato.descrizione", ""));
		        break;
		    default: 
		    	retVal = null;
		        break;
		}
		
		return retVal;
	}
	
	/**
	 * With a user, warehouses whose owner is not among the user's visible users are removed unless
	 * sharing grants "read" or "write"; kept shared ones are recorded in mappaCondivisione. The
	 * virtual ids from configuration are then removed in every case except a user whose isVisibile
	 * is false.
	 */
	public void sistemaMappaMagazziniVisibili(Connection conn, Utente utente, HashMap mappaCondivisione, LinkedHashMap mappaMagazzini) throws SQLException {
		if(utente != null) {
			GestioneUtente gestUtente = new GestioneUtente();
			GestionePermessi gestPerm = new GestionePermessi();
			
			//sistemo la mappa dei magazzini per la visibilità dei magazzini inerenti l'utente
			LinkedList listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, utente.getIdUser());
			if(mappaMagazzini != null){
				LinkedList listaID = new LinkedList(mappaMagazzini.keySet());
				// One lookup covers all loaded ids; the result is keyed by the id as a String,
				// hence the Integer.toString below.
				HashMap mappaCondivisi = gestPerm.getMappaCondivisione(conn, listaID, "Magazzino");
				Iterator iter = mappaMagazzini.keySet().iterator();
				while (iter.hasNext()) {
					Magazzino magazzino = (Magazzino) mappaMagazzini.get(iter.next());
					String owner = (magazzino != null) ? magazzino.getOwner() : null;
					if(!StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)){
						
						String azioneCondivisa = (String) mappaCondivisi.get(Integer.toString(magazzino.getId()));
						if(!"read".equals(azioneCondivisa) && !"write".equals(azioneCondivisa)){
							// Removal goes through the iterator, which is the only way to remove
							// entries from the key set during iteration without a
							// ConcurrentModificationException.
							iter.remove();
						}else{
							if(mappaCondivisione != null){
								mappaCondivisione.put(new Integer(magazzino.getId()), azioneCondivisa);
							}
						}
					}
				}
			}
		}
		
		//id dei magazzini virtuali da togliere dalla mappa
		GestioneConfigurazione gestConf = new GestioneConfigurazione();
		// The VIRTUALI entry is a comma-separated list of ids turned into Integers so they match
		// the map's keys.
		LinkedList listaIdVirtuali = StringUtility.getListaIntegerFromString(gestConf.getConfigFromChiave(conn, "*", "VIRTUALI"), ",") ;
		// With a null utente the call throws and the exception is swallowed, so the virtual ids
		// are still removed.
		try{ if(!utente.isVisibile()) listaIdVirtuali = new LinkedList(); }catch(Exception e){ /* ignore */}
		Iterator iLista = listaIdVirtuali.iterator();
		while (iLista.hasNext()) {
			mappaMagazzini.remove((Integer)iLista.next());
		}
		
	}
	
	public LinkedList getElencoIDMagazzinoVisualizzabili(Connection conn, Utente utente) throws SQLException{
		// Loads the list filtered by visibility, with no preferred id, no sharing map and no
		// ResourceBundle.
		LinkedHashMap<Integer, Magazzino> mappaMagazzini = getElencoMagazzini(conn, utente, null, null, null);
		Iterator iMag = mappaMagazzini.keySet().iterator();
		while(iMag.hasNext()){
			Magazzino mag = (Magazzino) mappaMagazzini.get((Integer) iMag.next());
			if(mag.getStato() != null){
				// Keeps only enabled warehouses (Stato id 1); entries with a null Stato are kept
				// as well.
				if(mag.getStato().getId() != 1)
					iMag.remove();
			}
		}
		
		
		LinkedList retVal = new LinkedList(mappaMagazzini.keySet());
		return retVal != null ? retVal : new LinkedList();
	    
	}
	
	/**
	 * Returns -1 when the key is missing, holds a non-number, or any exception occurs during the
	 * lookup.
	 */
	public int getIdMagazzinoPreferito(Connection conn) throws SQLException {
		int retVal = -1;

		try {
			
			GestioneConfigurazione gestConf = new GestioneConfigurazione();
			String value = gestConf.getConfigFromChiave(conn, "*", "MAGAZZINO_PREF");
			if(value != null)
			 retVal = Integer.parseInt(value);
			
		} catch (Exception e) { /* ignore */ }

		return retVal;
	}

	
}//end class
