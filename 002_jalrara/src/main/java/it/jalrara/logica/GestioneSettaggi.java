package it.jalrara.logica;
import it.jalrara.bean.CentroCosto;
import it.jalrara.bean.TipoPagamento;
import it.jalrara.bean.TipoScadenze;
import it.jalrara.utility.DbUtility;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.ResourceBundle;
import it.jalrara.bean.Lingua;
import java.sql.Statement;
import java.util.LinkedList;
import it.jalrara.bean.AliquotaIva;
import javax.servlet.http.HttpServletRequest;
import it.jalrara.bean.Imballo;
import it.jalrara.bean.CausaleMagazzino;
import it.jalrara.bean.UnitaMisura;
import it.jalrara.bean.OrarioLavorativo;
import it.jalrara.bean.CausaleGeo;
import it.jalrara.bean.Stato;

/**
 * Has no fields, so every instance behaves the same and callers may create one per use. All state
 * lives in the database tables and in the configuration keys read and written through
 * GestioneConfigurazione.
 */
public class GestioneSettaggi {
	/**
	 * Returns payment types as a map from id to TipoPagamento in ascending ordine, optionally
	 * filtered on the tipo column, with name and description replaced by the current locale's
	 * translations where they exist. With primoPreferito, the id stored under TIPO_PAY_PREF is
	 * moved to the front of the map.
	 */
	public LinkedHashMap getElencoTipiPagamento(Connection conn, ResourceBundle rb, String tipo, boolean primoPreferito) throws SQLException {
		PreparedStatement sth      = null;
		ResultSet 		  rs       = null;
		LinkedHashMap     retVal   = new LinkedHashMap();

		try {
			// The translation map is loaded once before the query and reused for every row. A null
			// bundle passes a null locale through. The map is dereferenced later without a null
			// check, so getMappaStrLocaleFromDB must return a map even when no translation exists.
			HashMap mappaStrTipiPay = DbUtility.getMappaStrLocaleFromDB(conn, "tipoPagamento", rb != null ? rb.getLocale() : null);

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, codice, nome, descrizione, tipo, timeStampModifica, timeStampCreazione ");
			sb.append("FROM ").append(StringUtility.getNomeTable("tipoPagamento")).append(" ");
			// Null and the empty string both mean no filter. The same test guards the binding
			// below, so placeholder 1 is set exactly when the WHERE clause was appended; changing
			// one test without the other leaves a parameter unbound or missing.
			if (tipo != null && !"".equals(tipo)) {
				sb.append("WHERE tipo = ? ");
			}
			sb.append("order by ordine");

			sth = conn.prepareStatement(sb.toString());

			if (tipo != null && !"".equals(tipo)) {
				sth.setString(1, tipo);
			}

			rs = sth.executeQuery();

			while(rs.next()) {
				TipoPagamento tipoPagamento = new TipoPagamento();

				tipoPagamento.setId(rs.getInt("id"));
				tipoPagamento.setCodice(rs.getString("codice"));
				tipoPagamento.setNome(rs.getString("nome"));
				tipoPagamento.setDescrizione(rs.getString("descrizione"));
				tipoPagamento.setTipo(rs.getString("tipo"));
				tipoPagamento.setTimeStampModifica(rs.getString("timeStampModifica"));
				tipoPagamento.setTimeStampCreazione(rs.getString("timeStampCreazione"));

				// Translation overlay: for a row with codice MP05 the lookups are 'MP05.nome' and
				// 'MP05.descrizione'. Each value found replaces the column value, and a missing
				// one leaves the database text in place.
				String nomeInt = (String) mappaStrTipiPay.get(tipoPagamento.getCodice() + ".nome");
				String descInt = (String) mappaStrTipiPay.get(tipoPagamento.getCodice() + ".descrizione");

				if (nomeInt != null) {
					tipoPagamento.setNome(nomeInt);
				}
				if (descInt != null) {
					tipoPagamento.setDescrizione(descInt);
				}

				// Keys are the autoboxed Integer ids. The LinkedHashMap keeps insertion order, so
				// iterating the result follows the ORDER BY ordine of the query, and a repeated id
				// would overwrite the earlier entry in place.
				retVal.put(tipoPagamento.getId(), tipoPagamento);
			}
			// The preferred id comes from getIdTipoPagamentoPreferita, which yields -1 when no
			// preference is configured or the stored value cannot be parsed.
			if (primoPreferito) {
				Utility.spostaKeyComePrimo(retVal, getIdTipoPagamentoPreferita(conn));
			}
		} finally {
			// The statement is closed before the result set, each inside its own try. A failed
			// close, or a null reference when prepareStatement never ran, is swallowed here and
			// does not replace an exception thrown from the try block above.
			try {
				sth.close();
				sth = null;
			}
			catch (Exception ex) {
				sth = null;
			}
			finally {
				try {
					rs.close();
					rs = null;
				}
				catch (Exception ex) {
					rs = null;
				}
			}
		}
		return retVal;
	}	
	
	/**
	 * Loads a single payment type by primary key with the same translation overlay as the list
	 * method, and returns null when no row matches. The while loop keeps the last row read, which
	 * for a unique id is the only one.
	 */
	public TipoPagamento getTipoPagamentoFromId(Connection conn, int id, ResourceBundle rb) throws SQLException {
		PreparedStatement sth    = null;
		ResultSet 		  rs     = null;
		TipoPagamento 	  retVal = null;
		
		try {
			HashMap mappaStrTipiPay = DbUtility.getMappaStrLocaleFromDB(conn, "tipoPagamento", rb != null ? rb.getLocale() : null);

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, codice, nome, descrizione, tipo, timeStampModifica, timeStampCreazione ");
			sb.append("FROM ").append(StringUtility.getNomeTable("tipoPagamento")).append(" ");
			sb.append("WHERE id = ?");
			
			sth = conn.prepareStatement(sb.toString());
			
			sth.setInt(1, id);
			
			rs = sth.executeQuery();
			
			while(rs.next()) {
				retVal = new TipoPagamento();
				
				retVal.setId(rs.getInt("id"));
				retVal.setCodice(rs.getString("codice"));
				retVal.setNome(rs.getString("nome"));
				retVal.setDescrizione(rs.getString("descrizione"));
				retVal.setTipo(rs.getString("tipo"));
				retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
				retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));

				String nomeInt = (String) mappaStrTipiPay.get(retVal.getCodice() + ".nome");
				String descInt = (String) mappaStrTipiPay.get(retVal.getCodice() + ".descrizione");

				if (nomeInt != null) {
					retVal.setNome(nomeInt);
				}
				if (descInt != null) {
					retVal.setDescrizione(descInt);
				}
			}
		} 
		finally {
			try {
				sth.close();
				sth = null;
			}
			catch (Exception ex) {
				sth = null;
			}
			finally {
				try {
					rs.close();
					rs = null;
				}
				catch (Exception ex) {
					rs = null;
				}
			}
		}
		return retVal;
	}

	/**
	 * Counts the condizionePagamento rows that reference the payment type;
	 * checkDeleteTipoPagamento deletes only when this is zero.
	 */
	public int getUsedTipoPagamento(Connection conn, int id) throws SQLException {
		int               retVal = 0;
		PreparedStatement sth    = null;
		ResultSet   	  rs     = null;
		
		try {
			StringBuilder sb = new StringBuilder();
			
			sb.append("SELECT count(idTipoPagamento) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("condizionePagamento")).append(" ");
			sb.append("WHERE idTipoPagamento = ?");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			
			rs = sth.executeQuery();
			
			// An aggregate COUNT returns exactly one row, so the loop assigns once, and retVal is
			// 0 when nothing references the id.
			while(rs.next()) {
				retVal = rs.getInt("numero");
			}
		}
		finally {
			try {
				sth.close();
				sth = null;
			}
			catch (Exception ex) {
				sth = null;
			}
			finally {
				try {
					rs.close();
					rs = null;
				}
				catch (Exception ex) {
					rs = null;
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Returns cost centres keyed by id in ordine order, with translated name and description. When
	 * inclusiDaFatturare is false, the companion centres listed in the CC_DA_FATTURARE
	 * configuration are removed first. After that, if primoPreferito is set, the preferred centre
	 * is moved to the front.
	 */
	public LinkedHashMap getElencoCentriCosto(Connection conn, ResourceBundle rb, boolean primoPreferito, boolean inclusiDaFatturare) throws SQLException {
		PreparedStatement sth          = null;
		ResultSet 		  rs           = null;
		LinkedHashMap     retVal       = new LinkedHashMap();
		
		try {
			HashMap mappaStrCentriCosto = DbUtility.getMappaStrLocaleFromDB(conn, "centriCosto", rb != null ? rb.getLocale() : null);
			
			StringBuilder sb = new StringBuilder();
			
			sb.append("SELECT id, codice, nome, tipo, descrizione, ordine, ");
			sb.append("timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("centriCosto")).append(" ");
			sb.append("order by ordine");
			
			sth = conn.prepareStatement(sb.toString());

			rs = sth.executeQuery();
			
			while(rs.next()) {
				CentroCosto centroCosto = new CentroCosto();
				
				centroCosto.setId(rs.getInt("id"));
				centroCosto.setCodice(rs.getString("codice"));
				centroCosto.setNome(rs.getString("nome"));
				centroCosto.setTipo(rs.getString("tipo"));
				centroCosto.setDescrizione(rs.getString("descrizione"));
				centroCosto.setOrdine(rs.getInt("ordine"));
				centroCosto.setTimeStampModifica(rs.getString("timeStampModifica"));
				centroCosto.setTimeStampCreazione(rs.getString("timeStampCreazione"));

				String nomeInt = (String) mappaStrCentriCosto.get(centroCosto.getCodice() + ".nome");
				String descInt = (String) mappaStrCentriCosto.get(centroCosto.getCodice() + ".descrizione");

				if (nomeInt != null) {
					centroCosto.setNome(nomeInt);
				}
				if (descInt != null) {
					centroCosto.setDescrizione(descInt);
				}

				retVal.put(centroCosto.getId(), centroCosto);
			}
			// CC_DA_FATTURARE holds an XML-encoded map from a cost-centre id to the id of its
			// companion centre, the same map getIDCCDaFatturareFromIDCC reads. Only the values are
			// removed: with a stored map {3=7}, the list keeps centre 3 and drops centre 7. A null
			// parse result leaves the list as it is.
			if (!inclusiDaFatturare) {
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				
				String mappaCCFattXml = gestConf.getConfigFromChiave(conn, "*", "CC_DA_FATTURARE");
				
				HashMap<Integer, Integer>mappaCCdaFatturare = Utility.getMappaFromXml(mappaCCFattXml, false);

				if (mappaCCdaFatturare != null) {
					Iterator iCCDaFatt = mappaCCdaFatturare.keySet().iterator();
					
					while(iCCDaFatt.hasNext()) {
						// remove receives the map's Integer value, which matches the Integer keys
						// put into retVal above. A companion id that is not in the list is simply
						// ignored by remove.
						retVal.remove(mappaCCdaFatturare.get(iCCDaFatt.next()));
					}
				}
			}
			
			// Runs after the filtering, so the preferred-id move operates on the list that is
			// actually returned.
			if (primoPreferito) {
				Utility.spostaKeyComePrimo(retVal, getIdCentroCostoPreferito(conn));
			}
		}
		finally {
			try {
				sth.close();
				sth = null;
			}
			catch (Exception ex) {
				sth = null;
			}
			finally {
				try {
					rs.close();
					rs = null;
				}
				catch (Exception ex) {
					rs = null;
				}
			}
		}
		return retVal;
	}

	/**
	 * Loads one cost centre by id, including ordine and tipo, with the translation overlay.
	 * Returns null when the id does not exist.
	 */
	public CentroCosto getCentroCostoFromId(Connection conn, int id, ResourceBundle rb) throws SQLException {
		PreparedStatement sth    = null;
		ResultSet 		  rs     = null;
		CentroCosto 	  retVal = null;
		
		try {
			HashMap mappaStrCentriCosto = DbUtility.getMappaStrLocaleFromDB(conn, "centriCosto", rb != null ? rb.getLocale() : null);

			StringBuilder sb = new StringBuilder();
			
			sb.append("SELECT id, codice, nome, tipo, descrizione, ordine, ");
			sb.append("timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("centriCosto")).append(" ");
			sb.append("WHERE id = ?");
			
			sth = conn.prepareStatement(sb.toString());
			
			sth.setInt(1, id);
			
			rs = sth.executeQuery();
			
			while(rs.next()) {
				retVal = new CentroCosto();
				
				retVal.setId(rs.getInt("id"));
				retVal.setCodice(rs.getString("codice"));
				retVal.setNome(rs.getString("nome"));
				retVal.setTipo(rs.getString("tipo"));
				retVal.setDescrizione(rs.getString("descrizione"));
				retVal.setOrdine(rs.getInt("ordine"));
				retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
				retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));

				String nomeInt = (String) mappaStrCentriCosto.get(retVal.getCodice() + ".nome");
				String descInt = (String) mappaStrCentriCosto.get(retVal.getCodice() + ".descrizione");

				if (nomeInt != null) {
					retVal.setNome(nomeInt);
				}
				if (descInt != null) {
					retVal.setDescrizione(descInt);
				}
			}
		} 
		finally {
			try {
				sth.close();
				sth = null;
			}
			catch (Exception ex) {
				sth = null;
			}
			finally {
				try {
					rs.close();
					rs = null;
				}
				catch (Exception ex) {
					rs = null;
				}
			}
		}
		return retVal;
	}

	/**
	 * Counts how often a cost centre is referenced by summing several COUNT queries. These cover
	 * rows of docInputCentro and seduta for the id, rows of docInputCentro for its companion
	 * centre from CC_DA_FATTURARE, and, with incPref, clients and suppliers that hold it as
	 * preferred centre. Example: 2 document rows, 1 session, 3 rows on the companion, 1 client and
	 * 0 suppliers give 7 with incPref and 6 without.
	 */
	public int getUsedCentroCosto(Connection conn, int id, boolean incPref) throws SQLException {
		int               retVal = 0;
		PreparedStatement sth    = null;
		ResultSet   	  rs     = null;
		
		try {
			StringBuilder sb = new StringBuilder();
			
			sb.append("SELECT count(idCentroCosto) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("docInputCentro")).append(" ");
			sb.append("WHERE idCentroCosto = ?");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			
			rs = sth.executeQuery();
			
			while(rs.next()) {
				retVal = retVal + rs.getInt("numero");
			}

			// The builder and statement variables are reused for each count. Every query adds to
			// the running total rather than overwriting it.
			sb = new StringBuilder();
			
			sb.append("SELECT count(idCentroCosto) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("seduta")).append(" ");
			sb.append("WHERE idCentroCosto = ?");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			
			rs = sth.executeQuery();
			
			while(rs.next()) {
				retVal = retVal + rs.getInt("numero");
			}
			
			// A result of -1 from getIDCCDaFatturareFromIDCC means the centre has no companion
			// entry, and the companion count is skipped.
			int idCentroCostoDaFatt = getIDCCDaFatturareFromIDCC(conn, id);
			
			if (-1 != idCentroCostoDaFatt) {
				
				sb = new StringBuilder();
				
				sb.append("SELECT count(idCentroCosto) as numero ");
				sb.append("FROM ").append(StringUtility.getNomeTable("docInputCentro")).append(" ");
				sb.append("WHERE idCentroCosto = ?");
				
				sth = conn.prepareStatement(sb.toString());
				sth.setInt(1, idCentroCostoDaFatt);
				
				rs = sth.executeQuery();
				
				while(rs.next()) {
					retVal = retVal + rs.getInt("numero");
				}
			}
			// incPref adds references held as preferred defaults in clienti and fornitori.
			// checkDeleteCentroCosto passes true, so a centre that is some client's preference
			// cannot be deleted through it.
			if (incPref) {
				sb = new StringBuilder();
				
				sb.append("SELECT count(idCentroCostoPref) as numero ");
				sb.append("FROM ").append(StringUtility.getNomeTable("clienti")).append(" ");
				sb.append("WHERE idCentroCostoPref = ?");
				
				sth = conn.prepareStatement(sb.toString());
				sth.setInt(1, id);
				
				rs = sth.executeQuery();
				
				while(rs.next()) {
					retVal = retVal + rs.getInt("numero");
				}
	
				sb = new StringBuilder();
				
				sb.append("SELECT count(idCentroCostoPref) as numero ");
				sb.append("FROM ").append(StringUtility.getNomeTable("fornitori")).append(" ");
				sb.append("WHERE idCentroCostoPref = ?");
				
				sth = conn.prepareStatement(sb.toString());
				sth.setInt(1, id);
				
				rs = sth.executeQuery();
				
				while(rs.next()) {
					retVal = retVal + rs.getInt("numero");
				}
			}
		}
		finally {
			try {
				sth.close();
				sth = null;
			}
			catch (Exception ex) {
				sth = null;
			}
			finally {
				try {
					rs.close();
					rs = null;
				}
				catch (Exception ex) {
					rs = null;
				}
			}
		}
		return retVal;
	}

	/**
	 * Deletes the translation row for one key of one logical table and reports whether any row was
	 * removed. It maps nomeTabella through StringUtility.getNomeTable itself, so callers pass the
	 * logical name, while insertMultilingua expects the already-mapped name; both end up writing
	 * and matching the same nometabella value. SQL errors are printed and yield false instead of
	 * propagating.
	 */
	public static boolean deleteMultilingua(Connection conn, String nomeTabella, String chiave) {
		boolean           retVal = false;
		PreparedStatement sth    = null;
		
		try {
			/*
			 * DELETE FROM multilingua 
			 * WHERE nometabella = nomeTabella and chiave = chiave
			 */
			StringBuilder sb = new StringBuilder();
			
			sb.append("DELETE FROM ").append(StringUtility.getNomeTable("multilingua")).append(" ");
			sb.append("WHERE nometabella = ? and chiave = ? ");
			
			sth = conn.prepareStatement(sb.toString());
			
			// nometabella is bound as the mapped physical name, which is the value the insert
			// methods write into the same column.
			sth.setString(1, StringUtility.getNomeTable(nomeTabella));
			sth.setString(2, chiave);
			
			int rows = sth.executeUpdate();
			
			if(rows > 0) {
				retVal = true;
			}
		} 
		catch (SQLException sqE) {
			sqE.printStackTrace();
		}
		finally {
			try {
				sth.close();
				sth = null;
			}
			catch (Exception ex) {
				sth = null;
			}
		}
		return retVal;
	}
	
	/**
	 * Deletes a payment type by id, then its name and description translations and the
	 * TIPO_PAY_PREF key. Any exception is printed and turns into false, including the one raised
	 * when the id has no row and the lookup returns null.
	 */
	public boolean deleteTipoPagamento(Connection conn, int id) {
		boolean           retVal = false;
		PreparedStatement sth    = null;
		
		try {
			// The row is read first only to learn its codice, from which the translation keys are
			// built. The null bundle just means a null locale for the overlay, which does not
			// affect codice or id.
			TipoPagamento tipoPay = getTipoPagamentoFromId(conn, id, null);
			
			String            sql = "delete FROM " + StringUtility.getNomeTable("tipoPagamento") + " WHERE id=? ";
			sth = conn.prepareStatement(sql);
			// Binds the id of the row just read rather than the argument; for an existing row the
			// two are equal.
			sth.setInt(1,tipoPay.getId());
			
			int rows = sth.executeUpdate();
			
			// Translation cleanup and preference removal run only after the row was actually
			// deleted. deleteChiave is called for TIPO_PAY_PREF without comparing its stored id to
			// this one.
			if(rows > 0) {
				deleteMultilingua(conn, "tipoPagamento", tipoPay.getCodice() + ".nome");
				deleteMultilingua(conn, "tipoPagamento", tipoPay.getCodice() + ".descrizione");
				
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				
				gestConf.deleteChiave(conn, "TIPO_PAY_PREF");
				
				retVal = true;
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				sth.close();
				sth = null;
			}
			catch (Exception ex) {
				sth = null;
			}
		}
		return retVal;
	}	

	/**
	 * Deletes a payment type only when getUsedTipoPagamento reports no condizionePagamento rows
	 * referencing it. Returns false when the type is in use, when the count query fails, or when
	 * the delete itself fails.
	 */
	public boolean checkDeleteTipoPagamento(Connection conn, int idTipoPag) {
		boolean           retVal = false;

		try {
			int used = getUsedTipoPagamento(conn, idTipoPag);
			
			if (used == 0) {
				retVal = deleteTipoPagamento(conn, idTipoPag);
			}
		} 
		catch (SQLException sqE) {
			sqE.printStackTrace();
		}
		
		return retVal;
	}
	


	/**
	 * Reports whether another payment type already has this code. The stored codice is upper-cased
	 * in SQL and compared with the bean's code as bound, and the bean's own id is excluded so that
	 * saving an existing row does not match itself. Any matching row sets the result to true.
	 */
	public boolean isCodiceTipoPagamentoGiaUsato(Connection conn, TipoPagamento tipoPay) throws SQLException{
		boolean retVal = false;
		PreparedStatement sth = null;
		ResultSet rs = null;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ").append("id").append(" ");
			sb.append("FROM ").append(StringUtility.getNomeTable("tipoPagamento")).append(" ");
			sb.append("WHERE ");
			sb.append("( ").append("UPPER(").append("codice")
			      .append(")= ? ").append(" ) ");
			sb.append("and ");
			sb.append("id").append(" != ?").append(" ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, tipoPay.getCodice());
			sth.setInt(2, tipoPay.getId());
			rs = sth.executeQuery();
			while(rs.next()){
				retVal = true;
			}
		}finally{
			try{sth.close(); sth = null;}catch(Exception ex){sth = null;}
			try{rs.close(); rs = null;}catch(Exception ex){rs = null;}
		}
		return retVal;
	}

	/**
	 * Builds the field map for the payment-type edit form: 'codice', plus 'nome_X' and
	 * 'descrizione_X' for every supported language, where X is that language's getNomeColonna. A
	 * missing translation falls back to the bean's current name or description. A null bean yields
	 * an empty map.
	 */
	public HashMap getMappaDatiTipoPayPerForm(Connection conn, TipoPagamento tipoPay) throws SQLException{
		HashMap retVal = new HashMap();
		if (tipoPay!=null){
			retVal.put("codice", tipoPay.getCodice());				
			LinkedHashMap mappaLocaleSupp = it.jalrara.utility.Utility.getLocaleSupportati();
			Iterator iSupp = mappaLocaleSupp.keySet().iterator();
			while (iSupp.hasNext()){
				Lingua linguaSup = (Lingua) mappaLocaleSupp.get((String)iSupp.next());
				String ext = "_"+linguaSup.getNomeColonna();
				// The translation map is queried once per supported language, so the number of
				// database round trips grows with the number of languages.
				HashMap mappaStrTipiPay = DbUtility.getMappaStrLocaleFromDB(conn, "tipoPagamento", linguaSup.getLocale());
				String nome = (String) mappaStrTipiPay.get(tipoPay.getCodice()+".nome");
				String desc = (String) mappaStrTipiPay.get(tipoPay.getCodice()+".descrizione");
				
				retVal.put("nome"+ext, (nome!=null)?nome:tipoPay.getNome());
				retVal.put("descrizione"+ext, (desc!=null)?desc:tipoPay.getDescrizione());				
			}	
		}	
		return retVal;
	}


	/**
	 * Inserts a payment type and returns its generated id, or -1 when no row was inserted or the
	 * driver returned no key. After the insert, the name and description translations are written
	 * under 'codice.nome' and 'codice.descrizione'. With preferito, the new id is stored as
	 * TIPO_PAY_PREF.
	 */
	public int insertTipoPayReturnID(Connection conn, TipoPagamento tipoPay, HashMap nomeLingue, HashMap descLingue, boolean preferito) throws SQLException{
		PreparedStatement sthInsert = null;
		int retVal = -1;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("tipoPagamento")).append(" ");
			sb.append("(");
				sb.append("codice")
				.append(", ").append("nome")
				.append(", ").append("descrizione")
				.append(", ").append("tipo");
				sb.append(", ").append("ordine");
				sb.append(", timeStampModifica");
				sb.append(", timeStampCreazione");
			sb.append(") ");
			sb.append("values(");
				sb.append("?,");
				sb.append("?,");
				sb.append("?,");
				sb.append("?,");
				sb.append("?,");
				sb.append("?,");
				sb.append("?");
			sb.append(") ");
			sthInsert = conn.prepareStatement(sb.toString(),Statement.RETURN_GENERATED_KEYS);

			sthInsert.setString(1,tipoPay.getCodice());
			sthInsert.setString(2,tipoPay.getNome());
			sthInsert.setString(3,tipoPay.getDescrizione());
			sthInsert.setString(4,tipoPay.getTipo());
			// New rows go to the end of the display order: with a current maximum ordine of 4, the
			// new row gets 5.
			sthInsert.setInt(5, (DbUtility.getMaxColonnaFromTable(conn, "tipoPagamento", "ordine") + 1));
			// Both timestamps are wall-clock milliseconds stored as decimal strings. They come
			// from two separate calls, so they can differ by a millisecond.
			sthInsert.setString(6,Long.toString(System.currentTimeMillis()));
			sthInsert.setString(7,Long.toString(System.currentTimeMillis()));
			int rowsInsert = sthInsert.executeUpdate();
			if (rowsInsert>0){
				// The translations are written inside the key loop, so they are created only when
				// a generated key came back. The table name is mapped here with getNomeTable
				// because insertMultilingua stores it exactly as given.
				ResultSet rs = sthInsert.getGeneratedKeys();
				while (rs.next()){
					retVal = rs.getInt(1);
					
					String nomeTabella = StringUtility.getNomeTable("tipoPagamento");
					String chiave = tipoPay.getCodice()+".nome";
					insertMultilingua(conn, nomeTabella, chiave, nomeLingue);
					
					chiave = tipoPay.getCodice()+".descrizione";
					insertMultilingua(conn, nomeTabella, chiave, descLingue);
				}
				if (preferito){
					GestioneConfigurazione gestConf = new GestioneConfigurazione();
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "TIPO_PAY_PREF", Integer.toString(retVal), "");
				}
			}
		} finally{
			try{sthInsert.close(); sthInsert = null;}catch(Exception ex){sthInsert = null;}
		}
		return retVal;
	}
	
	/**
	 * Updates a payment type, replaces its translations and adjusts the TIPO_PAY_PREF key; returns
	 * true when the row was updated. The translations stored under the old code are deleted and
	 * new ones are inserted under the new code, which keeps them attached when the code is
	 * renamed.
	 */
	public boolean updateTipoPay(Connection conn, TipoPagamento tipoPay, HashMap nomeLingue, HashMap descLingue, boolean preferito) throws SQLException{
		PreparedStatement sth = null;
		boolean retVal = false;
		
		try{
			// Read before the UPDATE on purpose: afterwards the row would already carry the new
			// code, and the translations under the old code could no longer be found.
			TipoPagamento tipoPayOld = this.getTipoPagamentoFromId(conn, tipoPay.getId(), null);
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("tipoPagamento")).append(" set ");
			sb.append("codice").append("=?, ");
			sb.append("nome").append("=?, ");
			sb.append("descrizione").append("=?, ");
			sb.append("tipo").append("=?, ");
			sb.append("timeStampModifica").append("=? ");
			sb.append("WHERE ");
			sb.append("id").append("=? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, tipoPay.getCodice());
			sth.setString(2, tipoPay.getNome());
			sth.setString(3, tipoPay.getDescrizione());
			sth.setString(4, tipoPay.getTipo());
			sth.setString(5, Long.toString(System.currentTimeMillis()));
			sth.setInt(6, tipoPay.getId());

			int rowsUpdate = sth.executeUpdate();
			// With zero rows updated (unknown id) nothing else runs, so the null old row returned
			// by getTipoPagamentoFromId is never dereferenced.
			if (rowsUpdate!=0){
				deleteMultilingua(conn, "tipoPagamento", tipoPayOld.getCodice()+".nome");
				deleteMultilingua(conn, "tipoPagamento", tipoPayOld.getCodice()+".descrizione");
				
				String nomeTabella = StringUtility.getNomeTable("tipoPagamento");
				String chiave = tipoPay.getCodice()+".nome";
				insertMultilingua(conn, nomeTabella, chiave, nomeLingue);
				
				chiave = tipoPay.getCodice()+".descrizione";
				insertMultilingua(conn, nomeTabella, chiave, descLingue);

				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				// preferito stores this id as the preference. Otherwise the key is removed only if
				// it currently points at this id, leaving another type's preference untouched.
				if(preferito) {
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "TIPO_PAY_PREF", Integer.toString(tipoPay.getId()), "");
				}else {
					int idTipoPayPreferita = getIdTipoPagamentoPreferita(conn);
					if(idTipoPayPreferita == tipoPay.getId()) gestConf.deleteChiave(conn, "TIPO_PAY_PREF");
				}
				
				retVal = true;
			}
		} finally{
			try{sth.close(); sth = null;}catch(Exception ex){sth = null;}
		}
		return retVal;
	}
	
	/**
	 * Changes only the tipo column and the modification timestamp of one payment type; the code,
	 * names and translations are left as they are. Returns true when a row matched the id.
	 */
	public boolean setTipotoTipoPay(Connection conn, int idTipoPay, String tipo) throws SQLException{
		PreparedStatement sth = null;
		boolean retVal = false;
		
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("tipoPagamento")).append(" set ");
			sb.append("tipo").append("=?, ");
			sb.append("timeStampModifica").append("=? ");
			sb.append("WHERE ");
			sb.append("id").append("=? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, tipo);
			sth.setString(2, Long.toString(System.currentTimeMillis()));
			sth.setInt(3, idTipoPay);
			
			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate!=0){				
				retVal = true;
			}
		} finally{
			try{sth.close(); sth = null;}catch(Exception ex){sth = null;}
		}
		return retVal;
	}
	
	/*
	 * 1° elemento di ogni String[] = Codice XML 
	 * 2° elemento di ogni String[] = Nome ITA 
	 * 3° elemento di ogni String[] = Nome ENG
	 * 4° elemento di ogni String[] = Descrizione ITA 
	 * 5° elemento di ogni String[] = descrizione ENG
	 */
	public LinkedList getListaTipiPagamentoTemp(){
		// Builds a fresh list on every call, so callers may modify it without affecting later
		// calls. It holds 22 arrays, codes MP01 to MP22 in that order, each laid out as the
		// comment above describes.
		LinkedList listaTipiPagamento = new LinkedList();
				
		listaTipiPagamento.add(new String[]{
				"MP01",
				"contanti",
				"cash",
				"contanti",
				"cash"}); 
		listaTipiPagamento.add(new String[]{
				"MP02",
				"assegno",
				"check",
				"assegno",
				"check"});
		listaTipiPagamento.add(new String[]{
				"MP03",
				"assegno circolare",
				"cashier's check",
				"assegno circolare",
				"cashier's check"});
		listaTipiPagamento.add(new String[]{
				"MP04",
				"contanti presso Tesoreria",
				"cash at Treasury",
				"contanti presso Tesoreria",
				"cash at Treasury"});
		listaTipiPagamento.add(new String[]{
				"MP05",
				"bonifico",
				"transfer",
				"bonifico",
				"transfer"});
		listaTipiPagamento.add(new String[]{
				"MP06",
				"vaglia cambiario",
				"promissory note",
				"vaglia cambiario",
				"promissory note"});
		listaTipiPagamento.add(new String[]{
				"MP07",
				"bollettino bancario",
				"bank bulletin",
				"bollettino bancario",
				"bank bulletin"});
		listaTipiPagamento.add(new String[]{
				"MP08",
				"carta di pagamento",
				"payment card",
				"carta di pagamento",
				"payment card"});
		listaTipiPagamento.add(new String[]{
				"MP09",
				"RID",
				"RID",
				"RID",
				"RID"});
		listaTipiPagamento.add(new String[]{
				"MP10",
				"RID utenze",
				"RID users",
				"RID utenze",
				"RID users"});
		listaTipiPagamento.add(new String[]{
				"MP11",
				"RID veloce",
				"Fast RID",
				"RID veloce",
				"Fast RID"});
		listaTipiPagamento.add(new String[]{
				"MP12",
				"Riba",
				"Bank receipt",
				"Riba",
				"Bank receipt"});
		listaTipiPagamento.add(new String[]{
				"MP13",
				"MAV",
				"MAV",
				"MAV",
				"MAV"});
		listaTipiPagamento.add(new String[]{
				"MP14", 
				"quietanza erario stato", 
				"receipts from the state", 
				"quietanza erario stato", 
				"receipts from the state"
				});
		listaTipiPagamento.add(new String[]{
				"MP15",
				"giroconto su conti di contabilit\u00E0 speciale",
				"transfer to special accounting accounts",
				"giroconto su conti di contabilit\u00E0 speciale",
				"transfer to special accounting accounts"});
		listaTipiPagamento.add(new String[]{
				"MP16",
				"domiciliazione bancaria",
				"bank domiciliation",
				"domiciliazione bancaria",
				"bank domiciliation"});
		listaTipiPagamento.add(new String[]{
				"MP17",
				"domiciliazione postale",
				"postal address",
				"domiciliazione postale",
				"postal address"});
		listaTipiPagamento.add(new String[]{
				"MP18",
				"bollettino di c/c postale",
				"postal c/c bulletin",
				"bollettino di c/c postale",
				"postal c/c bulletin"});
		listaTipiPagamento.add(new String[]{
				"MP19",
				"SEPA Direct Debit",
				"SEPA Direct Debit",
				"SEPA Direct Debit",
				"SEPA Direct Debit"});
		listaTipiPagamento.add(new String[]{
				"MP20",
				"SEPA Direct Debit CORE",
				"SEPA Direct Debit CORE",
				"SEPA Direct Debit CORE",
				"SEPA Direct Debit CORE"});
		listaTipiPagamento.add(new String[]{
				"MP21",
				"SEPA Direct Debit B2B",
				"SEPA Direct Debit B2B",
				"SEPA Direct Debit B2B",
				"SEPA Direct Debit B2B"});
		listaTipiPagamento.add(new String[]{
				"MP22",
				"Trattenuta su somme gi\u00E0 riscosse",
				"Deduction on sums already collected",
				"Trattenuta su somme gi\u00E0 riscosse",
				"Deduction on sums already collected"});

		return listaTipiPagamento;
	}
	
	/**
	 * Turns the fixed list into TipoPagamento beans that are not backed by database rows: id -1,
	 * tipo 'fattXML', code from element 0, name from element 1 and description from element 3.
	 * Elements 2 and 4 are not used here. The order follows the source list.
	 */
	public LinkedList getElencoTipiPagamentoE_Fatt_Static() {
		LinkedList retVal = new LinkedList();
		
		LinkedList listaTipiPay = this.getListaTipiPagamentoTemp();
		Iterator iter = listaTipiPay.iterator();
		while (iter.hasNext()){
			String[] array = (String[])iter.next();
			String codice = array[0];
			String nome = array[1];
			String descrizione = array[3];
			TipoPagamento tipoPagamento = new TipoPagamento();
			tipoPagamento.setId(-1);
			tipoPagamento.setCodice(codice);
			tipoPagamento.setNome(nome);
			tipoPagamento.setDescrizione(descrizione);
			tipoPagamento.setTipo("fattXML");
			retVal.add(tipoPagamento);
		}
				
		return retVal;
	}
	
	/**
	 * Deletes a cost centre together with its translations and the CENTRO_COSTO_PREF key. When
	 * CC_DA_FATTURARE maps it to a companion centre, it deletes that companion the same way and
	 * rewrites CC_DA_FATTURARE without this centre's entry. Returns true if the main row was
	 * deleted. Exceptions are printed and give false, but steps already executed are not undone
	 * here.
	 */
	public boolean deleteCentroCosto(Connection conn, int id){
		boolean retVal = false;
		PreparedStatement sth = null;
		try{
			// The lookup with a null bundle only supplies the codice for the translation keys. An
			// unknown id makes it null, and the next dereference throws into the catch below.
			CentroCosto centroCosto = getCentroCostoFromId(conn, id,null);
			String sql = "delete FROM "+StringUtility.getNomeTable("centriCosto")+" "
		      + "WHERE " + "id" + "=? ";
			sth = conn.prepareStatement(sql);
			sth.setInt(1, centroCosto.getId());
			
			int rows = sth.executeUpdate();
			if (rows > 0) {
				deleteMultilingua(conn, "centriCosto", centroCosto.getCodice()+".nome");
				deleteMultilingua(conn, "centriCosto", centroCosto.getCodice()+".descrizione");
					
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				gestConf.deleteChiave(conn, "CENTRO_COSTO_PREF");

				retVal = true;
            } 
			// The companion step runs only after the main delete succeeded.
			if(retVal) {
				// The companion lookup reads configuration, not the centriCosto table, so it still
				// finds the entry after the main row is gone. Example: with {3=7}, deleting 3 also
				// deletes 7 and removes key 3 from the stored map.
				int idCentroCostoDaFatt = getIDCCDaFatturareFromIDCC(conn, id);
				if(-1 != idCentroCostoDaFatt) {
					CentroCosto centroCostoFatt = getCentroCostoFromId(conn, idCentroCostoDaFatt,null);
					String sqlFatt = "delete FROM "+StringUtility.getNomeTable("centriCosto")+" "
				      + "WHERE " + "id" + "=? ";
					sth = conn.prepareStatement(sqlFatt);
					sth.setInt(1, centroCostoFatt.getId());
					
					rows = sth.executeUpdate();
					if (rows > 0) {
						deleteMultilingua(conn, "centriCosto", centroCostoFatt.getCodice()+".nome");
						deleteMultilingua(conn, "centriCosto", centroCostoFatt.getCodice()+".descrizione");
							
						GestioneConfigurazione gestConf = new GestioneConfigurazione();
						gestConf.deleteChiave(conn, "CENTRO_COSTO_PREF");
						
						// aggiorno chiave centri costo da fatturare solo se ne ho cancellati altri
						String mappaCCFattXml = gestConf.getConfigFromChiave(conn, "*", "CC_DA_FATTURARE");
						// The map is parsed again from configuration, and the entry is removed by
						// the deleted main centre's id, which is the key; the companion id is only
						// the value. The rewritten XML is then saved with
						// updateInsertConfigFromChiave. This block runs only when the companion
						// row was actually deleted.
						HashMap<Integer, Integer> mappaCCdaFatturare = Utility.getMappaFromXml(mappaCCFattXml, false);
						if(mappaCCdaFatturare != null) {
							mappaCCdaFatturare.remove(centroCosto.getId());
						}						
						gestConf.updateInsertConfigFromChiave(conn, "-", "*", "CC_DA_FATTURARE", Utility.getXmlFromMappa(mappaCCdaFatturare, false), "");
						retVal = true;
					}	
				} 
			}
		} catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{sth.close(); sth = null;}catch(Exception e){sth = null;}
        }
		return retVal;
		
	}
	
	/**
	 * Deletes a cost centre only when getUsedCentroCosto, with preferred-centre references
	 * included, returns zero. The count also includes documents booked on its companion centre, so
	 * a centre whose companion is in use is kept.
	 */
	public boolean checkDeleteCentroCosto(Connection conn, int id){
		boolean retVal = false;
		try{
			int centroCostoGiaAssociato = this.getUsedCentroCosto(conn, id, true);
			if (centroCostoGiaAssociato==0){
				retVal = deleteCentroCosto(conn,id);
			}
		}catch(SQLException sqE){
			sqE.printStackTrace();
		}
		return retVal;
	}
	
	/**
	 * Same duplicate-code test as for payment types, run on centriCosto: the stored code is
	 * upper-cased in SQL, the bean's own id is excluded, and any other match returns true.
	 */
	public boolean isCodiceCentroCostoGiaUsato(Connection conn, CentroCosto centroCosto) throws SQLException{
		boolean retVal = false;
		PreparedStatement sth = null;
		ResultSet rs = null;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ").append("id").append(" ");
			sb.append("FROM ").append(StringUtility.getNomeTable("centriCosto")).append(" ");
			sb.append("WHERE ");
			sb.append("( ").append("UPPER(").append("codice")
			      .append(")= ? ").append(" ) ");
			sb.append("and ");
			sb.append("id").append(" != ?").append(" ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, centroCosto.getCodice());
			sth.setInt(2, centroCosto.getId());
			rs = sth.executeQuery();
			while(rs.next()){
				retVal = true;
			}
		}finally{
			try{sth.close(); sth = null;}catch(Exception ex){sth = null;}
			try{rs.close(); rs = null;}catch(Exception ex){rs = null;}
		}
		return retVal;
	}

	/**
	 * Form map for a cost centre: 'codice' and 'tipo', plus translated 'nome_X' and
	 * 'descrizione_X' for each supported language, each falling back to the bean's value. A null
	 * centre gives an empty map.
	 */
	public HashMap getMappaDatiCentroCostoPerForm(Connection conn, CentroCosto centroCosto) throws SQLException{
		HashMap retVal = new HashMap();
		if (centroCosto!=null){
			retVal.put("codice", centroCosto.getCodice());
			retVal.put("tipo", centroCosto.getTipo());

			LinkedHashMap mappaLocaleSupp = it.jalrara.utility.Utility.getLocaleSupportati();
			Iterator iSupp = mappaLocaleSupp.keySet().iterator();
			while (iSupp.hasNext()){
				Lingua linguaSup = (Lingua) mappaLocaleSupp.get((String)iSupp.next());
				String ext = "_"+linguaSup.getNomeColonna();
				
				HashMap mappaStrCentriCosto = DbUtility.getMappaStrLocaleFromDB(conn, "centriCosto", linguaSup.getLocale());
				String nome = (String) mappaStrCentriCosto.get(centroCosto.getCodice()+".nome");
				String desc = (String) mappaStrCentriCosto.get(centroCosto.getCodice()+".descrizione");
				
				retVal.put("nome"+ext, (nome!=null)?nome:centroCosto.getNome());
				retVal.put("descrizione"+ext, (desc!=null)?desc:centroCosto.getDescrizione());				
			}	
		}	
		return retVal;
	}


    /**
     * Inserts a cost centre at the end of the ordine sequence and returns the generated id or -1.
     * Translations and the optional CENTRO_COSTO_PREF setting follow the same steps as
     * insertTipoPayReturnID. CC_DA_FATTURARE is not touched, so a new centre starts without a
     * companion.
     */
    public int insertCentroCostoReturnID(Connection conn, CentroCosto centroCosto, HashMap nomeLingue, HashMap descLingue, boolean preferito) throws SQLException {
        PreparedStatement sthInsert = null;
        int retVal = -1;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(StringUtility.getNomeTable("centriCosto")).append(" ");
            sb.append("(codice, nome, tipo, descrizione, ordine, timeStampModifica, timeStampCreazione) ");
            sb.append("values(?, ?, ?, ?, ?, ?, ?) ");
            sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
            sthInsert.setString(1, centroCosto.getCodice());
            sthInsert.setString(2, centroCosto.getNome());
            sthInsert.setString(3, centroCosto.getTipo());
            sthInsert.setString(4, centroCosto.getDescrizione());
            sthInsert.setInt(5, DbUtility.getMaxColonnaFromTable(conn, "centriCosto", "ordine") + 1);
            sthInsert.setString(6, Long.toString(System.currentTimeMillis()));
            sthInsert.setString(7, Long.toString(System.currentTimeMillis()));
            
            int rowsInsert = sthInsert.executeUpdate();
            if (rowsInsert > 0) {
                ResultSet rs = sthInsert.getGeneratedKeys();
                while (rs.next()) {
                    retVal = rs.getInt(1);
                    String nomeTabella = StringUtility.getNomeTable("centriCosto");

                    String chiave = centroCosto.getCodice() + ".nome";
                    insertMultilingua(conn, nomeTabella, chiave, nomeLingue);

                    chiave = centroCosto.getCodice() + ".descrizione";
                    insertMultilingua(conn, nomeTabella, chiave, descLingue);

                }
                if (preferito) {
                    GestioneConfigurazione gestConf = new GestioneConfigurazione();
                    gestConf.updateInsertConfigFromChiave(conn, "-", "-", "CENTRO_COSTO_PREF", Integer.toString(retVal), "");
                }
            }

        } finally {

            try {
                sthInsert.close();
            } catch (Exception e) {
            } finally {
                sthInsert = null;
            }
        }
        return retVal;
    }

    /**
     * Updates code, name, tipo and description of a cost centre, moves its translations from the
     * old code to the new one, and sets or clears CENTRO_COSTO_PREF as updateTipoPay does. ordine
     * and CC_DA_FATTURARE are not changed. Returns true when a row matched the id.
     */
    public boolean updateCentroCosto(Connection conn, CentroCosto centroCosto, HashMap nomeLingue, HashMap descLingue, boolean preferito) throws SQLException {
        PreparedStatement sth = null;
        boolean retVal = false;
        try {

            // The old row supplies the code under which the current translations are stored; it is
            // dereferenced only after the UPDATE matched a row.
            CentroCosto centroCostoOld = getCentroCostoFromId(conn, centroCosto.getId(), null);

            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(StringUtility.getNomeTable("centriCosto")).append(" set ");
            sb.append("codice=?, nome=?, tipo=?, descrizione=?, timeStampModifica=? ");
            sb.append("WHERE id=? ");
            sth = conn.prepareStatement(sb.toString());
            sth.setString(1, centroCosto.getCodice());
            sth.setString(2, centroCosto.getNome());
            sth.setString(3, centroCosto.getTipo());
            sth.setString(4, centroCosto.getDescrizione());
            sth.setString(5, Long.toString(System.currentTimeMillis()));
            sth.setInt(6, centroCosto.getId());
            int rowsUpdate = sth.executeUpdate();
            if (rowsUpdate != 0) {
                deleteMultilingua(conn, "centriCosto", centroCostoOld.getCodice() + ".nome");
                deleteMultilingua(conn, "centriCosto", centroCostoOld.getCodice() + ".descrizione");

                String nomeTabella = StringUtility.getNomeTable("centriCosto");
                String chiave = centroCosto.getCodice() + ".nome";
                insertMultilingua(conn, nomeTabella, chiave, nomeLingue);
                chiave = centroCosto.getCodice() + ".descrizione";
                insertMultilingua(conn, nomeTabella, chiave, descLingue);
                GestioneConfigurazione gestConf = new GestioneConfigurazione();
                if (preferito) {

                    gestConf.updateInsertConfigFromChiave(conn, "-", "-", "CENTRO_COSTO_PREF", Integer.toString(centroCosto.getId()), "");
                } else {
                    //controllo se ho tolto il preferito a questo CC preferito
                    int idCentroCostoPreferita = this.getIdCentroCostoPreferito(conn);
                    if (idCentroCostoPreferita == centroCosto.getId()) {
                        gestConf.deleteChiave(conn, "CENTRO_COSTO_PREF");
                    }
                }

                retVal = true;
            }

        } finally {

            try {
                sth.close();
            } catch (Exception e) {
            } finally {
                sth = null;
            }
        }
        return retVal;
    }

    /**
     * multiSel ritorna un id/checkbox
     * singleSel ritorna nome/+
     */
    public String getHtmlSelezionaCC(Connection conn, LinkedList listaIdCCSel, LinkedList listaIdCCDisable, String tipoSelezione, String idUser, HttpServletRequest request) {
        // Renders cost centres as HTML list items for a selection widget, with translations for
        // the request's bundle and the preferred centre first. tipoSelezione picks the markup:
        // multiSel and multiSelIndip give checkboxes, singleSel gives a name with an add icon, and
        // any other value gives only the escaped name. listaIdCCSel and listaIdCCDisable must be
        // non-null in the first three modes and hold Integer ids, since contains is called on
        // them.
        StringBuilder strHtml = new StringBuilder();


        boolean ccTrovato = false;
        try {
            // The bundle resolved from the request selects the translation locale for the list,
            // and again for the empty-list message further down.
            ResourceBundle rb = Utility.setAndGetResourceBundle(request, null);
            LinkedHashMap mappaAll_CC = this.getElencoCentriCosto(conn, rb, true, true);//tutti i CC
            LinkedHashMap mappaCC_Abilitate = this.getElencoCentriCosto(conn, rb, true, true);
            LinkedList listaIdNoViewFromIdUser = new LinkedList(mappaAll_CC.keySet());//tutti i CC
            listaIdNoViewFromIdUser.removeAll(new LinkedList(mappaCC_Abilitate.keySet()));


            Iterator iCC = mappaAll_CC.keySet().iterator();
            while (iCC.hasNext()) {
                CentroCosto cc = (CentroCosto) mappaAll_CC.get(iCC.next());
                if (listaIdNoViewFromIdUser.contains(cc.getId())) {
                    cc = null;//è un CC da non prendere in considerazione
                }

                if (cc != null) {
                    ccTrovato = true;
                    strHtml.append("<li>");
                    // Checkbox mode: the element id is the centre id and the value is the escaped
                    // name. 'checked' and 'disabled' are added when the id appears in the matching
                    // list, so a centre in both lists renders checked and disabled.
                    if ("multiSel".equals(tipoSelezione) || "multiSelIndip".equals(tipoSelezione)) {
                        String checkedStr = listaIdCCSel.contains(cc.getId()) ? "checked" : "";
                        String disableStr = listaIdCCDisable.contains(cc.getId()) ? "disabled='disabled'" : "";
                        strHtml.append("<input type='checkbox' id='").append(cc.getId()).append("' value='").append(escapeHtml(cc.getNome())).append("' ").append(checkedStr).append(" ").append(disableStr).append(" />").append(escapeHtml(cc.getNome()));
                    } else if ("singleSel".equals(tipoSelezione)) {
                        // Single-selection mode tests the disabled list first, so a centre in both
                        // lists is rendered as plain text rather than as selected.
                        if (listaIdCCDisable.contains(cc.getId())) {
                            strHtml.append(escapeHtml(cc.getNome()));
                        } else if (listaIdCCSel.contains(cc.getId())) {
                            strHtml.append("<NOBR class='ccSelected'>");
                            strHtml.append(escapeHtml(cc.getNome()));
                            strHtml.append("</NOBR>");
                        } else {
                            // The name appears twice with different escaping: escapeHtml for the
                            // visible text and escapeJs inside the addCC string literal of the
                            // onClick attribute. The context path is escaped too because it is
                            // written into the src attribute.
                            strHtml.append(escapeHtml(cc.getNome())).append("<img style='cursor:pointer;width:15px;height:15px;padding-left:3px;vertical-align: middle' src='").append(escapeHtml(request.getContextPath())).append("/image/add.png' onClick=\"addCC('").append(cc.getId()).append("','").append(escapeJs(cc.getNome())).append("');\" alt='' title=''/>");
                        }
                    } else {
                        strHtml.append(escapeHtml(cc.getNome()));
                    }

                    strHtml.append("</li>");
                }
            }
        } catch (SQLException sqlE) {
            sqlE.printStackTrace();
        }
        // When nothing was rendered, including when the query failed before any item, the output
        // becomes the localized 'cc.nessunCentroCosto' text, with an empty string as the default.
        if (!ccTrovato) {
            ResourceBundle rb = Utility.setAndGetResourceBundle(request, null);
            strHtml = new StringBuilder(StringUtility.getStrLocale(rb, "cc.nessunCentroCosto", ""));//non sono disponibili centri di costo
        }

        return strHtml.toString();
    }

    /**
     * Replaces the five HTML-significant characters with entities and copies everything else.
     * Example: a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;. Null input returns null.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private static String escapeJs(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isLetterOrDigit(c) || c == ' ') {
                out.append(c);
            } else {
                out.append(String.format("\\u%04x", (int) c));
            }
        }
        return out.toString();
    }

    /**
     * Looks up the companion of a cost centre in CC_DA_FATTURARE, whose XML decodes to a map from
     * centre id to companion id. Returns -1 when parsing yields no map or the map has no entry for
     * idCC. Example: with {3=7}, 3 gives 7 and 7 gives -1, because only keys are searched.
     */
    public int getIDCCDaFatturareFromIDCC(Connection conn, int idCC) {
        int retVal = -1;
        GestioneConfigurazione gestConf = new GestioneConfigurazione();
        String mappaCCFattXml = gestConf.getConfigFromChiave(conn, "*", "CC_DA_FATTURARE");
        HashMap<Integer, Integer> mappaCCdaFatturare = Utility.getMappaFromXml(mappaCCFattXml, false);
        if (mappaCCdaFatturare != null) {
            if (mappaCCdaFatturare.get(idCC) != null) {
                // Unboxes the stored Integer value; the null check just above prevents an unboxing
                // NullPointerException.
                retVal = mappaCCdaFatturare.get(new Integer(idCC));
            }
        }
        return retVal;

    }

    /**
     * Duplicate-code test on aliquotaIva with the same contract as the other isCodice...GiaUsato
     * methods: true when a different id has the same code once the stored value is upper-cased.
     */
    public boolean isCodiceAliquoteIvaGiaUsato(Connection conn, AliquotaIva aliquota) throws SQLException {
        boolean retVal = false;
        PreparedStatement sth = null;
        ResultSet rs = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id ");
            sb.append("FROM ").append(StringUtility.getNomeTable("aliquotaIva")).append(" ");
            sb.append("WHERE ( ");
            sb.append("UPPER(codice)= ? ");
            sb.append(" ) and id != ? ");
            sth = conn.prepareStatement(sb.toString());
            sth.setString(1, aliquota.getCodice());
            sth.setInt(2, aliquota.getId());
            rs = sth.executeQuery();
            while (rs.next()) {
                retVal = true;
            }


        } finally {
            try {
                sth.close();
            } catch (Exception e) {
            } finally {
                sth = null;
            }
            try {
                rs.close();
            } catch (Exception e) {
            } finally {
                rs = null;
            }
        }
        return retVal;
    }

    /**
     * @param conn a connessione to use
     * @return a LinkedHashMap con chiave=idAliquotaIva value = AliquotaIva
     */
    public LinkedHashMap getElencoAliquoteIva(Connection conn, ResourceBundle rb, boolean primoPreferito) throws SQLException {
        // Returns VAT rates keyed by id, sorted by ordine and then by codice for equal ordine,
        // with translated name and description; the rate value is read as a double. With
        // primoPreferito, the ALIQUOTA_IVA_PREF id is moved first.
        PreparedStatement sth = null;
        ResultSet rs = null;
        //id, codice, nome, descrizione, valore, codiceNatura, timeStampModifica, timeStampCreazione
        LinkedHashMap retVal = new LinkedHashMap();
        try {
            HashMap mappaStrAliquota = DbUtility.getMappaStrLocaleFromDB(conn, "aliquotaIva", rb != null ? rb.getLocale() : null);
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id, codice, nome, descrizione, valore, codiceNatura, timeStampModifica, timeStampCreazione ");
            sb.append("FROM ").append(StringUtility.getNomeTable("aliquotaIva")).append(" ");
            sb.append("order by ordine,codice");
            sth = conn.prepareStatement(sb.toString());
            rs = sth.executeQuery();
            while (rs.next()) {
                AliquotaIva aliquotaIva = new AliquotaIva();
                aliquotaIva.setId(rs.getInt("id"));
                aliquotaIva.setCodice(rs.getString("codice"));
                aliquotaIva.setNome(rs.getString("nome"));
                aliquotaIva.setDescrizione(rs.getString("descrizione"));
                // valore is read with getDouble, which returns 0.0 for SQL NULL.
                aliquotaIva.setValore(rs.getDouble("valore"));
                aliquotaIva.setCodiceNatura(rs.getString("codiceNatura"));
                aliquotaIva.setTimeStampModifica(rs.getString("timeStampModifica"));
                aliquotaIva.setTimeStampCreazione(rs.getString("timeStampCreazione"));

                String nomeInt = (String) mappaStrAliquota.get(aliquotaIva.getCodice() + ".nome");
                String descInt = (String) mappaStrAliquota.get(aliquotaIva.getCodice() + ".descrizione");
                if (nomeInt != null) {
                    aliquotaIva.setNome(nomeInt);
                }
                if (descInt != null) {
                    aliquotaIva.setDescrizione(descInt);
                }
                retVal.put(aliquotaIva.getId(), aliquotaIva);
            }
            if (primoPreferito) {
                Utility.spostaKeyComePrimo(retVal, this.getIdAliquotaPreferita(conn));
            }
        } finally {
            try {
                sth.close();
            } catch (Exception e) {
            } finally {
                sth = null;
            }
            try {
                rs.close();
            } catch (Exception e) {
            } finally {
                rs = null;
            }
        }
        return retVal;
    }

    /**
     * Loads one VAT rate by id with the translation overlay; returns null when the id is absent.
     */
    public AliquotaIva getAliquotaIvaFromId(Connection conn, int id, ResourceBundle rb) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        //id, codice, nome, descrizione, valore, codiceNatura, timeStampModifica, timeStampCreazione
        AliquotaIva retVal = null;
        try {
            HashMap mappaStrAliquota = DbUtility.getMappaStrLocaleFromDB(conn, "aliquotaIva", rb != null ? rb.getLocale() : null);
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id, codice,nome, descrizione, valore, codiceNatura, timeStampModifica, timeStampCreazione ");
            sb.append("FROM ").append(StringUtility.getNomeTable("aliquotaIva")).append(" ");
            sb.append("WHERE id = ?");


            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();
            while (rs.next()) {
                retVal = new AliquotaIva();
                retVal.setId(rs.getInt("id"));
                retVal.setCodice(rs.getString("codice"));
                retVal.setNome(rs.getString("nome"));
                retVal.setDescrizione(rs.getString("descrizione"));
                retVal.setValore(rs.getDouble("valore"));
                retVal.setCodiceNatura(rs.getString("codiceNatura"));
                retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
                retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));

                String nomeInt = (String) mappaStrAliquota.get(retVal.getCodice() + ".nome");
                String descInt = (String) mappaStrAliquota.get(retVal.getCodice() + ".descrizione");
                if (nomeInt != null) {
                    retVal.setNome(nomeInt);
                }
                if (descInt != null) {
                    retVal.setDescrizione(descInt);
                }
            }


        } finally {
            try {
                sth.close();
            } catch (Exception e) {
            } finally {
                sth = null;
            }
            try {
                rs.close();
            } catch (Exception e) {
            } finally {
                rs = null;
            }
        }
        return retVal;
    }

    /**
     * Form map for a VAT rate: codice, codiceNatura, the rate as text from
     * StringUtility.getStrFromDouble under 'valore', and translated name and description for each
     * language, falling back to the bean values.
     */
    public HashMap getMappaDatiAliquotaPerForm(Connection conn, AliquotaIva aliquota) throws SQLException {
        HashMap retVal = new HashMap<>();
        if (aliquota != null) {
            retVal.put("codice", aliquota.getCodice());
            retVal.put("codiceNatura", aliquota.getCodiceNatura());
            retVal.put("valore", StringUtility.getStrFromDouble(aliquota.getValore()));


            LinkedHashMap mappaLocaleSupp = Utility.getLocaleSupportati();
            Iterator iSupp = mappaLocaleSupp.keySet().iterator();
            while (iSupp.hasNext()) {
                Lingua linguaSup = (Lingua) mappaLocaleSupp.get((String) iSupp.next());
                String ext = "_" + linguaSup.getNomeColonna();
                HashMap mappaStrAliquota = DbUtility.getMappaStrLocaleFromDB(conn, "aliquotaIva", linguaSup.getLocale());
                String nome = (String) mappaStrAliquota.get(aliquota.getCodice() + ".nome");
                String desc = (String) mappaStrAliquota.get(aliquota.getCodice() + ".descrizione");
                retVal.put("nome" + ext, (nome != null ? nome : aliquota.getNome()));
                retVal.put("descrizione" + ext, (desc != null ? desc : aliquota.getDescrizione()));
            }
        }
        return retVal;
    }

    /**
     * Loads a VAT rate by an exact match on the stored code rather than by id. Returns null when
     * no row matches; if several rows share the code, the last one read is returned.
     */
    public AliquotaIva getAliquotaIvaFromCodice(Connection conn, String codice, ResourceBundle rb) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        //id, codice, nome, descrizione, valore, codiceNatura, timeStampModifica, timeStampCreazione
        AliquotaIva retVal = null;
        try {
            HashMap mappaStrAliquota = DbUtility.getMappaStrLocaleFromDB(conn, "aliquotaIva", rb != null ? rb.getLocale() : null);
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id, codice, nome, descrizione, valore, codiceNatura, timeStampModifica, timeStampCreazione ");
            sb.append("FROM ").append(StringUtility.getNomeTable("aliquotaIva")).append(" ");
            sb.append("WHERE codice = ? ");


            sth = conn.prepareStatement(sb.toString());
            sth.setString(1, codice);
            rs = sth.executeQuery();
            while (rs.next()) {
                retVal = new AliquotaIva();
                retVal.setId(rs.getInt("id"));
                retVal.setCodice(rs.getString("codice"));
                retVal.setNome(rs.getString("nome"));
                retVal.setDescrizione(rs.getString("descrizione"));
                retVal.setValore(rs.getDouble("valore"));
                retVal.setCodiceNatura(rs.getString("codiceNatura"));
                retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
                retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));

                String nomeInt = (String) mappaStrAliquota.get(retVal.getCodice() + ".nome");
                String descInt = (String) mappaStrAliquota.get(retVal.getCodice() + ".descrizione");
                if (nomeInt != null) {
                    retVal.setNome(nomeInt);
                }
                if (descInt != null) {
                    retVal.setDescrizione(descInt);
                }
            }


        } finally {
            try {
                sth.close();
            } catch (Exception e) {
            } finally {
                sth = null;
            }
            try {
                rs.close();
            } catch (Exception e) {
            } finally {
                rs = null;
            }
        }
        return retVal;
    }


	/**=============================================================================================
	 *
	 * ..::: ALIQUOTE IVA :::..
	 */
	public int getSettingAliquotaIva(Connection conn, int id, String nomeObjectRif) throws SQLException{
		// Counts references to a VAT rate id in the tables tied to one kind of object named by
		// nomeObjectRif. Simple kinds run one count. DDT, Fattura and OrdineFornitore first add
		// counts from contabile, and for the last two also from the header table's five
		// expense-rate columns, then add the line-table count built in sb. Example for Fattura: 2
		// contabile rows, 1 invoice using the rate in any expense column and 4 invoice lines give
		// 7.
		int retVal = 0;

		PreparedStatement sth = null;
		ResultSet rs = null;

		StringBuilder sb = new StringBuilder();

		try{

			// Each branch only builds sb, after running its extra counts if it has any; the shared
			// step after the chain executes whatever sb holds.
			if("Articolo".equals(nomeObjectRif)) {
				sb.append("SELECT count(idAliquotaIva) as numero ");
				sb.append("FROM ").append(StringUtility.getNomeTable("articoli")).append(" ");
				sb.append("WHERE idAliquotaIva = ?");
			}else if("Cliente".equals(nomeObjectRif) || "Fornitore".equals(nomeObjectRif)) {
				// For Cliente and Fornitore, the shared contabile table is narrowed by its
				// nomeObjectRif column, which holds the same value that was passed in.
				sb.append("SELECT count(idAliquotaIva) as numero ");
				sb.append("FROM ").append(StringUtility.getNomeTable("contabile")).append(" ");
				sb.append("WHERE idAliquotaIva = ? and nomeObjectRif='").append(nomeObjectRif).append("'");
			}else if("DDT".equals(nomeObjectRif)) {
				//Estraggo da Contabile
				StringBuilder sbCont = new StringBuilder();
				// DDT combines contabile rows tagged DDT with ddtarticoli lines: the contabile
				// count runs here, and the line count is left in sb for the common step.
				sbCont.append("SELECT count(idAliquotaIva) as numero ");
				sbCont.append("FROM ").append(StringUtility.getNomeTable("contabile")).append(" ");
				sbCont.append("WHERE idAliquotaIva = ? and nomeObjectRif='").append(nomeObjectRif).append("'");

				sth = conn.prepareStatement(sbCont.toString());
				sth.setInt(1, id);
				rs = sth.executeQuery();

				while(rs.next()){
					retVal = retVal + rs.getInt("numero");
				}

				//Estraggo da DdtArticoli
				sb.append("SELECT count(idAliquotaIva) as numero ");
				sb.append("FROM ").append(StringUtility.getNomeTable("ddtarticoli")).append(" ");
				sb.append("WHERE idAliquotaIva=? ");
			}else if("CostoPrezzoInput".equals(nomeObjectRif)) {
				sb.append("SELECT count(idAliquotaIva) as numero ");
				sb.append("FROM ").append(StringUtility.getNomeTable("costoPrezzoInputArticoli")).append(" ");
				sb.append("WHERE idAliquotaIva=? ");
			}else if("Articolo.catalogo".equals(nomeObjectRif)) {
				sb.append("SELECT count(idAliquotaIva) as numero ");
				sb.append("FROM ").append(StringUtility.getNomeTable("catalogoArticoli")).append(" ");
				sb.append("WHERE idAliquotaIva=? ");
			}else if("Seduta".equals(nomeObjectRif)) {
				sb.append("SELECT count(idAliquotaIva) as numero ");
				sb.append("FROM ").append(StringUtility.getNomeTable("sedutaArticoli")).append(" ");
				sb.append("WHERE idAliquotaIva=? ");
			}else if("Fattura".equals(nomeObjectRif)) {
				/**
				 * Estraggo da Contabile
				 */
				StringBuilder sbCont = new StringBuilder();
				sbCont.append("SELECT count(idAliquotaIva) as numero ");
				sbCont.append("FROM ").append(StringUtility.getNomeTable("contabile")).append(" ");
				sbCont.append("WHERE idAliquotaIva = ? and nomeObjectRif='").append(nomeObjectRif).append("'");

				sth = conn.prepareStatement(sbCont.toString());
				sth.setInt(1, id);
				rs = sth.executeQuery();

				while(rs.next()){
					retVal = retVal + rs.getInt("numero");
				}

				/**
				 * Estraggo da Fatture
				 */
				StringBuilder sbSpese = new StringBuilder();
				// count(id) with OR counts each invoice once, even when the rate appears in
				// several of its expense columns. All five placeholders take the same id.
				sbSpese.append("SELECT count(id) as numero ");
				sbSpese.append("FROM ").append(StringUtility.getNomeTable("fatture")).append(" ");
				sbSpese.append("WHERE idAliquotaIvaSpeseBolli = ? ");
				sbSpese.append(" or idAliquotaIvaSpeseBancarie = ? ");
				sbSpese.append(" or idAliquotaIvaSpeseTrasporto = ? ");
				sbSpese.append(" or idAliquotaIvaSpeseAccessorie = ? ");
				sbSpese.append(" or idAliquotaIvaContributoIntegrativo = ? ");
				sth = conn.prepareStatement(sbSpese.toString());
				sth.setInt(1, id); 
				sth.setInt(2, id); 
				sth.setInt(3, id);
				sth.setInt(4, id); 
				sth.setInt(5, id); 
				rs = sth.executeQuery();

				while(rs.next()){
					retVal = retVal + rs.getInt("numero");
				}

				/**
				 * Estraggo da FatturaArticoli
				 */
				sb.append("SELECT count(idAliquotaIva) as numero ");
				sb.append("FROM ").append(StringUtility.getNomeTable("fattureArticoli")).append(" ");
				sb.append("WHERE idAliquotaIva=? ");
			}else if("OrdineFornitore".equals(nomeObjectRif)) {
				/**
				 * Estraggo da Contabile
				 */
				StringBuilder sbCont = new StringBuilder();
				sbCont.append("SELECT count(idAliquotaIva) as numero ");
				sbCont.append("FROM ").append(StringUtility.getNomeTable("contabile")).append(" ");
				sbCont.append("WHERE idAliquotaIva = ? and nomeObjectRif='").append(nomeObjectRif).append("'");

				sth = conn.prepareStatement(sbCont.toString());
				sth.setInt(1, id);
				rs = sth.executeQuery();

				while(rs.next()){
					retVal = retVal + rs.getInt("numero");
				}

				/**
				 * Estraggo da ordineFornitore
				 */
				StringBuilder sbSpese = new StringBuilder();
				// Same five expense-rate columns as for invoices, read from the supplier-order
				// header table.
				sbSpese.append("SELECT count(id) as numero ");
				sbSpese.append("FROM ").append(StringUtility.getNomeTable("ordineFornitore")).append(" ");
				sbSpese.append("WHERE idAliquotaIvaSpeseBolli = ? ");
				sbSpese.append(" or idAliquotaIvaSpeseBancarie = ? ");
				sbSpese.append(" or idAliquotaIvaSpeseTrasporto = ? ");
				sbSpese.append(" or idAliquotaIvaSpeseAccessorie = ? ");
				sbSpese.append(" or idAliquotaIvaContributoIntegrativo = ? ");
				sth = conn.prepareStatement(sbSpese.toString());
				sth.setInt(1, id); 
				sth.setInt(2, id); 
				sth.setInt(3, id);
				sth.setInt(4, id); 
				sth.setInt(5, id); 
				rs = sth.executeQuery();

				while(rs.next()){
					retVal = retVal + rs.getInt("numero");
				}

				/**
				 * Estraggo da OrdineFornitoreArticoli
				 */
				sb.append("SELECT count(idAliquotaIva) as numero ");
				sb.append("FROM ").append(StringUtility.getNomeTable("ordineFornitoreArticoli")).append(" ");
				sb.append("WHERE idAliquotaIva=? ");
			}

			// The query in sb runs last in every branch. In the multi-query branches it is the
			// line-table count, added to what the earlier queries summed.
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();

			while(rs.next()){
				retVal = retVal + rs.getInt("numero");
			}
			
		}catch(Throwable e){
			// Rethrowing the caught Throwable unchanged relies on Java's precise rethrow. The
			// compiler knows that only SQLException and unchecked exceptions can reach this point,
			// so the method can still declare just SQLException.
			throw e;
		}finally{
			try {sth.close(); sth = null;} catch(Exception e){sth = null;} finally{sth = null;}
			try {rs.close(); rs = null;} catch(Exception e){rs = null;} finally{rs = null;}
		}

		return retVal;

	}

	/**============================================================================================
	 * UPDATE-ALIQUOTA-IVA
	 * @throws SQLException
	 */
	public boolean updateSettingAliquotaIva(Connection conn, int idAliquotaOLD, int idAliquotaNew, String nomeObjectRif) throws SQLException{
		// Repoints references from idAliquotaOLD to idAliquotaNew in the tables tied to
		// nomeObjectRif, and returns true if any statement changed at least one row. Every
		// statement binds the new id first and the old id second, which is why every SQL text puts
		// the SET placeholder before the WHERE one.
		boolean retVal = false;

		PreparedStatement sth = null;
		ResultSet rs = null;

		StringBuilder sb = new StringBuilder();

		try{

			if("Articolo".equals(nomeObjectRif)) {
				sb.append("UPDATE ").append(StringUtility.getNomeTable("articoli")).append(" set ");
				sb.append("idAliquotaIva=? ");
				sb.append("WHERE idAliquotaIva=? ");
			}else if("Cliente".equals(nomeObjectRif) || "Fornitore".equals(nomeObjectRif)) {
				sb.append("UPDATE ").append(StringUtility.getNomeTable("contabile")).append(" set ");
				sb.append("idAliquotaIva=? ");
				sb.append("WHERE idAliquotaIva=? and nomeObjectRif='").append(nomeObjectRif).append("'");
			}else if("DDT".equals(nomeObjectRif)) {
				//Aggiorno Contabile
				StringBuilder sbCont = new StringBuilder();
				// DDT first moves the contabile rows of that kind; the final statement below then
				// moves ddtarticoli lines. Either one changing rows makes the result true.
				sbCont.append("UPDATE ").append(StringUtility.getNomeTable("contabile")).append(" set ");
				sbCont.append("idAliquotaIva=? ");
				sbCont.append("WHERE idAliquotaIva=? and nomeObjectRif='").append(nomeObjectRif).append("'");

				sth = conn.prepareStatement(sbCont.toString());
				sth.setInt(1, idAliquotaNew);
				sth.setInt(2, idAliquotaOLD);
				// A change in contabile alone is enough for true; the later statement never resets
				// retVal to false.
				int rowsUpdate = sth.executeUpdate();
				if (rowsUpdate != 0){  
					//OK
					retVal = true;
				}

				//Aggiorno DdtArticoli
				sb.append("UPDATE ").append(StringUtility.getNomeTable("ddtarticoli")).append(" set ");
				sb.append("idAliquotaIva=? ");
				sb.append("WHERE idAliquotaIva=? ");
			}else if("CostoPrezzoInput".equals(nomeObjectRif)) {
				sb.append("UPDATE ").append(StringUtility.getNomeTable("costoPrezzoInputArticoli")).append(" set ");
				sb.append("idAliquotaIva=? ");
				sb.append("WHERE idAliquotaIva=? ");
			}else if("Articolo.catalogo".equals(nomeObjectRif)) {
				sb.append("UPDATE ").append(StringUtility.getNomeTable("catalogoArticoli")).append(" set ");
				sb.append("idAliquotaIva=? ");
				sb.append("WHERE idAliquotaIva=? ");
			}else if("Seduta".equals(nomeObjectRif)) {
				sb.append("UPDATE ").append(StringUtility.getNomeTable("sedutaArticoli")).append(" set ");
				sb.append("idAliquotaIva=? ");
				sb.append("WHERE idAliquotaIva=? ");
			}else if("Fattura".equals(nomeObjectRif)) {
				// Fattura collects seven updates, run in list order. They cover each of the four
				// expense-rate columns of fatture separately, the Fattura rows of contabile, the
				// contributo-integrativo column, and the ID_IVA_CONTRIB_INTEGR configuration
				// value. Because each column has its own statement, an invoice holding the old id
				// in two columns has both changed.
				LinkedList listaSBspese = new LinkedList();
				
				StringBuilder sbSpese = new StringBuilder();
				sbSpese.append("UPDATE ").append(StringUtility.getNomeTable("fatture")).append(" set ");
				sbSpese.append("idAliquotaIvaSpeseBolli=? ");
				sbSpese.append("WHERE idAliquotaIvaSpeseBolli=? ");
				listaSBspese.add(sbSpese.toString());
				
				sbSpese = new StringBuilder();
				sbSpese.append("UPDATE ").append(StringUtility.getNomeTable("fatture")).append(" set ");
				sbSpese.append("idAliquotaIvaSpeseBancarie=? ");
				sbSpese.append("WHERE idAliquotaIvaSpeseBancarie=? ");
				listaSBspese.add(sbSpese.toString());
				
				sbSpese = new StringBuilder();
				sbSpese.append("UPDATE ").append(StringUtility.getNomeTable("fatture")).append(" set ");
				sbSpese.append("idAliquotaIvaSpeseTrasporto=? ");
				sbSpese.append("WHERE idAliquotaIvaSpeseTrasporto=? ");
				listaSBspese.add(sbSpese.toString());
				
				sbSpese = new StringBuilder();
				sbSpese.append("UPDATE ").append(StringUtility.getNomeTable("fatture")).append(" set ");
				sbSpese.append("idAliquotaIvaSpeseAccessorie=? ");
				sbSpese.append("WHERE idAliquotaIvaSpeseAccessorie=? ");
				listaSBspese.add(sbSpese.toString());
				
				sbSpese = new StringBuilder();
				sbSpese.append("UPDATE ").append(StringUtility.getNomeTable("contabile")).append(" set ");
				sbSpese.append("idAliquotaIva=? ");
				sbSpese.append("WHERE idAliquotaIva=? and nomeObjectRif='").append(nomeObjectRif).append("'");
				listaSBspese.add(sbSpese.toString());
				
				sbSpese = new StringBuilder();
				sbSpese.append("UPDATE ").append(StringUtility.getNomeTable("fatture")).append(" set ");
				sbSpese.append("idAliquotaIvaContributoIntegrativo=? ");
				sbSpese.append("WHERE idAliquotaIvaContributoIntegrativo=? ");
				listaSBspese.add(sbSpese.toString());
				
				sbSpese = new StringBuilder();
				sbSpese.append("UPDATE ").append(StringUtility.getNomeTable("config")).append(" set ");
				sbSpese.append("valore=? ");
				// Also repoints the stored ID_IVA_CONTRIB_INTEGR setting when it holds the old id,
				// so that setting follows the change along with the invoices.
				sbSpese.append("WHERE chiave = 'ID_IVA_CONTRIB_INTEGR' and valore=? ");
				listaSBspese.add(sbSpese.toString());
				
				Iterator iLista = listaSBspese.iterator();
				// Each statement reassigns sth and its row count is checked on its own. Any
				// nonzero count sets retVal, and later zero counts never reset it.
				while (iLista.hasNext()){
					String sbSQL = (String)iLista.next();
					sth = conn.prepareStatement(sbSQL);
					sth.setInt(1, idAliquotaNew);
					sth.setInt(2, idAliquotaOLD);
					int rowsUpdate = sth.executeUpdate();
					if (rowsUpdate != 0){  
						//OK
						retVal = true;
					}
				}			

				//Aggiorno fattureArticoli
				sb.append("UPDATE ").append(StringUtility.getNomeTable("fattureArticoli")).append(" set ");
				sb.append("idAliquotaIva=? ");
				sb.append("WHERE idAliquotaIva=? ");
			}

			//Esecuzione Query
			sth = conn.prepareStatement(sb.toString());
			
			// Parameter order for the final statement is the new id, then the old id, matching
			// 'set idAliquotaIva=? WHERE idAliquotaIva=?'.
			sth.setInt(1, idAliquotaNew);
			sth.setInt(2, idAliquotaOLD);
			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate != 0){  
				//OK
				retVal = true;
			}

		}catch(Throwable e){
			throw e;
		}finally{
			try {sth.close(); sth = null;} catch(Exception e){sth = null;} finally{sth = null;}
			try {rs.close(); rs = null;} catch(Exception e){rs = null;} finally{rs = null;}
		}

		return retVal;

	}

	/**=============================================================================================
	 *
	 * ..::: USED ALIQUOTE IVA :::..
	 */
	public int getUsedAliquotaIva(Connection conn, int id) throws SQLException{
		// Sums all references to a VAT rate across articoli, contabile (all object kinds),
		// ddtarticoli, fattureArticoli, costoPrezzoInputArticoli, catalogoArticoli and
		// sedutaArticoli. It also counts invoice expense columns and the ID_IVA_CONTRIB_INTEGR
		// setting. checkDeleteAliquotaIva deletes only when the total is zero, so a single
		// reference anywhere blocks deletion.
		int retVal = 0;

		PreparedStatement sth = null;
		ResultSet rs = null;

		StringBuilder sb = new StringBuilder();

		try{

			sb.append("SELECT count(idAliquotaIva) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("articoli")).append(" ");
			sb.append("WHERE idAliquotaIva = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();

			while(rs.next()){
				retVal = retVal + rs.getInt("numero");
			}

			sb = new StringBuilder();

			sb.append("SELECT count(idAliquotaIva) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("contabile")).append(" ");
			sb.append("WHERE idAliquotaIva = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();

			while(rs.next()){
				retVal = retVal + rs.getInt("numero");
			}

			sb = new StringBuilder();

			sb.append("SELECT count(idAliquotaIva) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("ddtarticoli")).append(" ");
			sb.append("WHERE idAliquotaIva = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();

			while(rs.next()){
				retVal = retVal + rs.getInt("numero");
			}

			sb = new StringBuilder();

			sb.append("SELECT count(idAliquotaIva) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("fattureArticoli")).append(" ");
			sb.append("WHERE idAliquotaIva = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();

			while(rs.next()){
				retVal = retVal + rs.getInt("numero");
			}

			sb = new StringBuilder();

			sb.append("SELECT count(idAliquotaIva) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("costoPrezzoInputArticoli")).append(" ");
			sb.append("WHERE idAliquotaIva = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();

			while(rs.next()){
				retVal = retVal + rs.getInt("numero");
			}

			sb = new StringBuilder();

			sb.append("SELECT count(idAliquotaIva) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("catalogoArticoli")).append(" ");
			sb.append("WHERE idAliquotaIva = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();

			while(rs.next()){
				retVal = retVal + rs.getInt("numero");
			}

			sb = new StringBuilder();

			sb.append("SELECT count(idAliquotaIva) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("sedutaArticoli")).append(" ");
			sb.append("WHERE idAliquotaIva = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();

			while(rs.next()){
				retVal = retVal + rs.getInt("numero");
			}

			sb = new StringBuilder();
			// Counts invoices, not columns: an invoice using the rate in three expense fields adds
			// 1.
			sb.append("SELECT count(id) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("fatture")).append(" ");
			sb.append("WHERE idAliquotaIvaSpeseBolli = ? ");
			sb.append(" or idAliquotaIvaSpeseBancarie = ? ");
			sb.append(" or idAliquotaIvaSpeseTrasporto = ? ");
			sb.append(" or idAliquotaIvaSpeseAccessorie = ? ");
			sb.append(" or idAliquotaIvaContributoIntegrativo = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			sth.setInt(2, id);
			sth.setInt(3, id);
			sth.setInt(4, id);
			sth.setInt(5, id);
			rs = sth.executeQuery();

			while(rs.next()){
				retVal = retVal + rs.getInt("numero");
			}
			
			sb = new StringBuilder();

			// The configuration check binds the id as an integer and the key as text. A match
			// means the rate is the configured contributo-integrativo rate, which counts as one
			// use.
			sb.append("SELECT count(valore) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("config")).append(" ");
			sb.append("WHERE valore = ? and chiave = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			sth.setString(2, "ID_IVA_CONTRIB_INTEGR");
			rs = sth.executeQuery();

			while(rs.next()){
				retVal = retVal + rs.getInt("numero");
			}
			
		}catch(Throwable e){
			throw e;
		}finally{
			try {sth.close(); sth = null;} catch(Exception e){sth = null;} finally{sth = null;}
			try {rs.close(); rs = null;} catch(Exception e){rs = null;} finally{rs = null;}
		}

		return retVal;

	}


	/**
	 * Deletes a VAT rate by id, then its translations and the ALIQUOTA_IVA_PREF key. Exceptions,
	 * including the one caused by a missing id, are printed and return false. Usage is not checked
	 * here; checkDeleteAliquotaIva does that.
	 */
	public boolean deleteAliquotaIva(Connection conn, int id){
		boolean retVal = false;
		PreparedStatement sth = null;
		try{
			AliquotaIva aliquotaIVA = this.getAliquotaIvaFromId(conn, id, null);
			String sql="delete FROM "+StringUtility.getNomeTable("aliquotaIva")+" WHERE id=? ";
			sth= conn.prepareStatement(sql);
			sth.setInt(1, aliquotaIVA.getId());
			int rows = sth.executeUpdate();
			if (rows>0){
				GestioneSettaggi.deleteMultilingua(conn, "aliquotaIva", aliquotaIVA.getCodice()+".nome");
				GestioneSettaggi.deleteMultilingua(conn, "aliquotaIva", aliquotaIVA.getCodice()+".descrizione");
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				gestConf.deleteChiave(conn, "ALIQUOTA_IVA_PREF");
				retVal = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				sth.close();
			}catch(Exception e){
			}finally{
				sth=null;
			}
		}
		return retVal;
	}
	
	/**
	 * Deletes only when getUsedAliquotaIva finds no reference; a failed count is printed and
	 * returns false.
	 */
	public boolean checkDeleteAliquotaIva(Connection conn, int id){
		boolean retVal = false;
		
		try{
			int numIva = this.getUsedAliquotaIva(conn, id);
			if(numIva==0){
				retVal = this.deleteAliquotaIva(conn, id);
			}						
		}catch(SQLException sqE){
			sqE.printStackTrace();	
		}			
		return retVal;
	}

	/**
	 * Updates every editable field of a VAT rate, including valore as a double and codiceNatura.
	 * It then moves the translations from the old code to the new one and sets or clears
	 * ALIQUOTA_IVA_PREF. ordine is left unchanged.
	 */
	public boolean updateAliquota(Connection conn, AliquotaIva aliquota, HashMap nomeLingue, HashMap descLingue, boolean preferito)throws SQLException{
		PreparedStatement sth=null;
		boolean retVal = false;
		
		try{			
			// The old row is read before the UPDATE only for its code, which names the translation
			// keys to delete.
			AliquotaIva aliquotaOld = this.getAliquotaIvaFromId(conn, aliquota.getId(), null);
						
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("aliquotaIva")).append(" set ");
				sb.append("codice=?, nome=?, descrizione=?, valore=?, codiceNatura=?, timeStampModifica=? ");
			sb.append("WHERE id = ? ");
						
			sth=conn.prepareStatement( sb.toString() );
			sth.setString(1, aliquota.getCodice());
			sth.setString(2, aliquota.getNome());
			sth.setString(3, aliquota.getDescrizione());
			sth.setDouble(4, aliquota.getValore());
			sth.setString(5, aliquota.getCodiceNatura());
			sth.setString(6, Long.toString(System.currentTimeMillis()));
			sth.setInt(7, aliquota.getId());
					
			int rowsUpdate = sth.executeUpdate();
			
			if(rowsUpdate!=0){
				//procedo alla cancellazione di tutti i dati colegati alla tabella di multilingua
				GestioneSettaggi.deleteMultilingua(conn, "aliquotaIva", aliquotaOld.getCodice()+".nome");
				GestioneSettaggi.deleteMultilingua(conn, "aliquotaIva", aliquotaOld.getCodice()+".descrizione");
				//reinserisco la nuova mappa di linguaggi
				String nomeTabella = StringUtility.getNomeTable("aliquotaIva");
				String chiave = aliquota.getCodice()+".nome";
				this.insertMultilingua(conn, nomeTabella, chiave, nomeLingue);
				chiave = aliquota.getCodice()+".descrizione";
				this.insertMultilingua(conn, nomeTabella, chiave, descLingue);
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				if(preferito){
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "ALIQUOTA_IVA_PREF", Integer.toString(aliquota.getId()),"");
				}else{
					int idAliquotaPreferita = this.getIdAliquotaPreferita(conn);
					if(idAliquotaPreferita == aliquota.getId()){
						gestConf.deleteChiave(conn, "ALIQUOTA_IVA_PREF");
					}					
				}				
				retVal = true;
			}						
		}finally{
			try{
				sth.close();
			}catch(Exception e){
			}finally{
				sth=null;
			}
		}		
		return retVal;
	}
	
	/**
	 * Sets only codiceNatura and the modification time of one VAT rate; returns true when the id
	 * matched.
	 */
	public boolean setCodiceNaturaAliquota(Connection conn, int idAliquota, String codiceNatura)throws SQLException{
		PreparedStatement sth=null;
		boolean retVal = false;
		
		try{			
								
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("aliquotaIva")).append(" set ");
				sb.append("codiceNatura=?, timeStampModifica=? ");
			sb.append("WHERE id=? ");
						
			sth=conn.prepareStatement( sb.toString() );
			sth.setString(1, codiceNatura);
			sth.setString(2, Long.toString(System.currentTimeMillis()));
			sth.setInt(3, idAliquota);
							
			int rowsUpdate = sth.executeUpdate();
			
			if(rowsUpdate!=0){
				retVal = true;
			}						
		}finally{
			try{
				sth.close();
			}catch(Exception e){
			}finally{
				sth=null;
			}
		}		
		return retVal;
	}

	/**
	 * permette all'utente di aggiungere una nuova aliquota iva a quelle gia presenti.
	 * 
	 * @param conn
	 * @param aliquota
	 * @param nomeLingue
	 * @param descLingue
	 * @param preferito se è true nello stesso tempo l'aliquota diventa quella predefinita
	 * @return l'id dell'aliquota appena inserita oppure -1 se non è stata inserita
	 * @throws SQLException
	 */
	public int insertAliquotaReturnID(Connection conn, AliquotaIva aliquota, HashMap nomeLingue, HashMap descLingue, boolean preferito)throws SQLException{
		PreparedStatement sthInsert = null;
		int retVal = -1;
		
		try{									
			StringBuilder sb = new StringBuilder();			
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("aliquotaIva")).append(" ");
			sb.append("(codice, nome, descrizione, valore, codiceNatura, ordine, timeStampModifica, timeStampCreazione) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?) ");
			
			sthInsert=conn.prepareStatement( sb.toString(), Statement.RETURN_GENERATED_KEYS ); 
			sthInsert.setString(1, aliquota.getCodice());
			sthInsert.setString(2, aliquota.getNome());
			sthInsert.setString(3, aliquota.getDescrizione());
			sthInsert.setDouble(4, aliquota.getValore());
			sthInsert.setString(5, aliquota.getCodiceNatura());			
			// The new rate goes after all existing ones: ordine is the current maximum plus one.
			int ordine = DbUtility.getMaxColonnaFromTable(conn, "aliquotaIva", "ordine") + 1;
			sthInsert.setInt(6, ordine);
			sthInsert.setString(7, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(8, Long.toString(System.currentTimeMillis()));
			
			int rowsInsert=sthInsert.executeUpdate();
			
			if(rowsInsert>0){

				ResultSet rs = sthInsert.getGeneratedKeys();
				while(rs.next()){
					// Translations are stored only when a generated key is returned, and they use
					// the new rate's code, not its id, as key prefix.
					retVal=rs.getInt(1);
					//inserimento nome multilingua
					String nomeTabella = StringUtility.getNomeTable("aliquotaIva");
					String chiave = aliquota.getCodice()+".nome";
					this.insertMultilingua(conn, nomeTabella, chiave, nomeLingue);
					//inserimento descrizione multilingua
					chiave = aliquota.getCodice()+".descrizione";
					this.insertMultilingua(conn, nomeTabella, chiave, descLingue);
				}
				//IMPOSTO COME PREFERITO LA NUOVA ALIQUOTA
				if(preferito){
					GestioneConfigurazione gestConf = new GestioneConfigurazione();
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "ALIQUOTA_IVA_PREF", Integer.toString(retVal),"");
				}
			}
			
		}finally{
			try{
				sthInsert.close();
			}catch(Exception e){
			}finally{
				sthInsert=null;
			}
		}
		return retVal;
	}
	
	/**
	 * Packaging types keyed by id in ordine order, with translated name and description;
	 * IMBALLO_PREF is moved first on request.
	 */
	public LinkedHashMap getElencoImballi(Connection conn, ResourceBundle rb, boolean primoPreferito)throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs =null;
		LinkedHashMap retVal = new LinkedHashMap();
		
		try{			
			//supporto multilingua
			HashMap mappaStrImballo = DbUtility.getMappaStrLocaleFromDB(conn, "imballo", rb!=null ? rb.getLocale() : null);
			//sistemo la query			
			StringBuilder sb = new StringBuilder();
					
			sb.append("SELECT id, codice, nome, descrizione, timeStampModifica, timeStampCreazione ");
			sb.append("FROM ").append(StringUtility.getNomeTable("imballo")).append(" ");	
			sb.append("order by ordine");
			
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while(rs.next()){
				Imballo imballo = new Imballo();			
				imballo.setId(rs.getInt("id"));
				imballo.setCodice(rs.getString("codice"));
				imballo.setNome(rs.getString("nome"));
				imballo.setDescrizione(rs.getString("descrizione"));
				imballo.setTimeStampModifica(rs.getString("timeStampModifica"));
				imballo.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				String nomeInt = (String)mappaStrImballo.get(imballo.getCodice()+".nome");
				String descInt = (String)mappaStrImballo.get(imballo.getCodice()+".descrizione");
				if(nomeInt!=null)imballo.setNome(nomeInt);
				if(descInt!=null)imballo.setDescrizione(descInt);
				retVal.put(imballo.getId(), imballo);				
			}
			if(primoPreferito){
				//verifico qual è l'id dell'imballo preferito e lo sposto come primo
				int idImballoPreferito = this.getIdImballoPreferito(conn);
				Utility.spostaKeyComePrimo(retVal, idImballoPreferito);
			}
		}finally{
			try{
				sth.close();
			}catch(Exception e){
			}finally{
				sth=null;
			}
			try{
				rs.close();
			}catch(Exception e){
			}finally{
				rs=null;
			}
		}
		return retVal;		
	}
	
	/**
	 * Due-date types keyed by id in ordine order, with translated name and description; timestamps
	 * are not selected. The preferred id is read directly from TIPO_SCADENZE_PREF rather than
	 * through a helper. A null value therefore skips the move, and a non-numeric value throws
	 * NumberFormatException to the caller.
	 */
	public LinkedHashMap getElencoTipiScadenze(Connection conn, ResourceBundle rb, boolean primoPreferito)throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs =null;
		LinkedHashMap retVal = new LinkedHashMap();
		
		try{
			//supporto multilingua
			HashMap mappaStrTipi = DbUtility.getMappaStrLocaleFromDB(conn, "tipoScadenze", rb!=null ? rb.getLocale() : null);
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, codice, nome, descrizione ");
			sb.append("FROM ").append(StringUtility.getNomeTable("tipoScadenze")).append(" ");
			sb.append("order by ordine");
			
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while(rs.next()){
				TipoScadenze tipo = new TipoScadenze();
				tipo.setId(rs.getInt("id"));
				tipo.setCodice(rs.getString("codice"));
				tipo.setNome(rs.getString("nome"));
				tipo.setDescrizione(rs.getString("descrizione"));
				String nomeInt = (String)mappaStrTipi.get(tipo.getCodice()+".nome");
				String descInt = (String)mappaStrTipi.get(tipo.getCodice()+".descrizione");
				if(nomeInt!=null)tipo.setNome(nomeInt);
				if(descInt!=null)tipo.setDescrizione(descInt);
				retVal.put(tipo.getId(), tipo);
			}
			if(primoPreferito){
				//sposto come primo il tipo di scadenza preferito
				String value = new GestioneConfigurazione().getConfigFromChiave(conn, "*", "TIPO_SCADENZE_PREF");
				if(value != null) Utility.spostaKeyComePrimo(retVal, Integer.parseInt(value));
			}
		}finally{
			try{
				sth.close();
			}catch(Exception e){
			}finally{
				sth=null;
			}
			try{
				rs.close();
			}catch(Exception e){
			}finally{
				rs=null;
			}
		}
		return retVal;
	}
	
	/**
	 * Loads one packaging type by id. Only id, codice, nome and descrizione are read, so the
	 * timestamp fields are not filled from the database. Returns null when the id is absent.
	 */
	public Imballo getImballoFromId(Connection conn, int id, ResourceBundle rb)throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs =null;
		Imballo retVal = null;
		
		try{
			//supporto multilingua
			HashMap mappaStrImballo = DbUtility.getMappaStrLocaleFromDB(conn, "imballo", rb!=null ? rb.getLocale() : null);
			//sistemo la query			
			StringBuilder sb = new StringBuilder();
					
			sb.append("SELECT id, codice, nome, descrizione ");
			sb.append("FROM ").append(StringUtility.getNomeTable("imballo")).append(" ");
			sb.append("WHERE id = ?");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()){
				retVal = new Imballo();
				retVal.setId(rs.getInt("id"));
				retVal.setCodice(rs.getString("codice"));
				retVal.setNome(rs.getString("nome"));
				retVal.setDescrizione(rs.getString("descrizione"));
				//modifico con le stringe multilingua
				String nomeInt = (String)mappaStrImballo.get(retVal.getCodice()+".nome");
				String descInt = (String)mappaStrImballo.get(retVal.getCodice()+".descrizione");
				if(nomeInt!=null)retVal.setNome(nomeInt);
				if(descInt!=null)retVal.setDescrizione(descInt);
			}
			
		}finally{
			try{
				sth.close();
			}catch(Exception e){
			}finally{
				sth=null;
			}
			try{
				rs.close();
			}catch(Exception e){
			}finally{
				rs=null;
			}
		}
		return retVal;		
	}
	
	/**
	 * Counts packaging references in articoli, catalogoArticoli and DDT; the sum drives
	 * checkDeleteImballo.
	 */
	public int getUsedImballo(Connection conn, int id)throws SQLException{
		int retVal = 0;
		PreparedStatement sth = null;
		ResultSet rs =null;
		
		try{
			//cerco se l'imballo è stato usato in qualche articolo
			StringBuilder sb = new StringBuilder();
			
			sb.append("SELECT count(idImballo) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("articoli")).append(" ");
			sb.append("WHERE idImballo = ?");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()){
				retVal+=rs.getInt("numero");
			}
			//cerco se l'imballo è stato usato in qualche articolo del catalogo
			sb = new StringBuilder();
			
			sb.append("SELECT count(idImballo) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("catalogoArticoli")).append(" ");
			sb.append("WHERE idImballo = ?");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()){
				retVal+=rs.getInt("numero");
			}
			//cerco se si è in presenza di ddt
			sb = new StringBuilder();
			
			sb.append("SELECT count(idImballo) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("DDT")).append(" ");
			sb.append("WHERE idImballo = ?");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()){
				retVal+=rs.getInt("numero");
			}
			
		}finally{
			try{
				sth.close();
			}catch(Exception e){
			}finally{
				sth=null;
			}
			try{
				rs.close();
			}catch(Exception e){
			}finally{
				rs=null;
			}
		}
		return retVal;		
	}
	
	/**
	 * Deletes a packaging type, its translations and the IMBALLO_PREF key. Errors, including an
	 * unknown id, are printed and give false.
	 */
	public boolean deleteImballo(Connection conn, int id){
		boolean retVal = false;
		PreparedStatement sth = null;
		try{
			Imballo imballo = this.getImballoFromId(conn, id, null);
			String sql="delete FROM "+StringUtility.getNomeTable("imballo")+" WHERE id=? ";
			sth= conn.prepareStatement(sql);
			sth.setInt(1, imballo.getId());
			int rows = sth.executeUpdate();
			if (rows>0){
				GestioneSettaggi.deleteMultilingua(conn, "imballo", imballo.getCodice()+".nome");
				GestioneSettaggi.deleteMultilingua(conn, "imballo", imballo.getCodice()+".descrizione");
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				gestConf.deleteChiave(conn, "IMBALLO_PREF");
				retVal = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				sth.close();
			}catch(Exception e){
			}finally{
				sth=null;
			}
		}
		return retVal;
	}
	
	/**
	 * Deletes only when getUsedImballo returns zero; a failed count is printed and gives false.
	 */
	public boolean checkDeleteImballo(Connection conn, int id){
		boolean retVal = false;
		
		try{
			int numImballi = this.getUsedImballo(conn, id);
			if(numImballi==0){
				retVal = this.deleteImballo(conn, id);
			}						
		}catch(SQLException sqE){
			sqE.printStackTrace();	
		}			
		return retVal;
	}
	
	/**
	 * Duplicate-code test on imballo that excludes the bean's own id.
	 */
	public boolean isCodiceImballoGiaUsato(Connection conn, Imballo imballo)throws SQLException{
		boolean retVal = false;
		PreparedStatement sth = null;
		ResultSet rs =null;
		try{
			StringBuilder sb = new StringBuilder();
			
			sb.append("SELECT id ");
			sb.append("FROM ").append(StringUtility.getNomeTable("imballo")).append(" ");
			sb.append("WHERE ( ");
			sb.append("UPPER(codice)= ? ");
			sb.append(" ) and id != ? ");
			
			sth = conn.prepareStatement(sb.toString());			
			// Both sides are upper-cased, the stored code in SQL and the bound code in Java, so
			// the check ignores case: a stored 'BOX' matches a bean code 'box'. A null code binds
			// SQL NULL, which an equality comparison never matches.
			sth.setString(1, imballo.getCodice()!=null ? imballo.getCodice().toUpperCase() : null);
			sth.setInt(2, imballo.getId());
			
			rs = sth.executeQuery();
			while(rs.next()){
				retVal = true;
			}
		}finally{
			try{
				sth.close();
			}catch(Exception e){
			}finally{
				sth=null;
			}
			try{
				rs.close();
			}catch(Exception e){
			}finally{
				rs=null;
			}
		}
		return retVal;
	}
	
	/**
	 * Form map for a packaging type: 'codice', plus translated name and description for each
	 * supported language, falling back to the bean.
	 */
	public HashMap getMappaDatiImballoPerForm(Connection conn, Imballo imballo)throws SQLException{
		HashMap retVal = new HashMap();
		if(imballo!=null){
			retVal.put("codice", imballo.getCodice());
			//recupero la mappa delle lingue
			LinkedHashMap mappaLocaleSupp = Utility.getLocaleSupportati();
			Iterator iSupp = mappaLocaleSupp.keySet().iterator(); 
			while(iSupp.hasNext()){
				Lingua linguaSup = (Lingua)mappaLocaleSupp.get((String)iSupp.next());
				String ext = "_"+linguaSup.getNomeColonna();
				//recupero i dati degli imballi
				HashMap mappaStrImballo = DbUtility.getMappaStrLocaleFromDB(conn, "imballo", linguaSup.getLocale());
				String nome = (String)mappaStrImballo.get(imballo.getCodice()+".nome");
				String desc = (String)mappaStrImballo.get(imballo.getCodice()+".descrizione");
				retVal.put("nome"+ext, nome!=null ? nome : imballo.getNome());
				retVal.put("descrizione"+ext, desc!=null ? desc : imballo.getDescrizione());
			}
		}
		return retVal;
	}


	/**
	 * Inserts a packaging type after the last ordine, writes its translations once the generated
	 * key is read, and optionally stores it as IMBALLO_PREF. Returns the new id or -1.
	 */
	public int insertImballoReturnID(Connection conn, Imballo imballo, HashMap nomeLingue, HashMap descLingue,
	        boolean preferito) throws SQLException {
		PreparedStatement sthInsert = null;
		int retVal = -1;

		try {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("imballo")).append(" ");
			sb.append("(codice, nome, descrizione, ordine, timeStampModifica, timeStampCreazione) ");
			sb.append("values(?, ?, ?, ?, ?, ?) ");
			sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			sthInsert.setString(1, imballo.getCodice());
			sthInsert.setString(2, imballo.getNome());
			sthInsert.setString(3, imballo.getDescrizione());
			sthInsert.setInt(4, DbUtility.getMaxColonnaFromTable(conn, "imballo", "ordine") + 1);
			sthInsert.setString(5, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(6, Long.toString(System.currentTimeMillis()));

			int rowsInsert = sthInsert.executeUpdate();

			if (rowsInsert > 0) {
				ResultSet rs = sthInsert.getGeneratedKeys();
				while (rs.next()) {
					retVal = rs.getInt(1);
					String nomeTabella = StringUtility.getNomeTable("imballo");
					String chiave = imballo.getCodice() + ".nome";
					insertMultilingua(conn, nomeTabella, chiave, nomeLingue); // inserisco multilingue
					// nome
					chiave = imballo.getCodice() + ".descrizione";
					insertMultilingua(conn, nomeTabella, chiave, descLingue); // inserisco multilingue
					// descrizione
				}

				if (preferito) {
					GestioneConfigurazione gestConf = new GestioneConfigurazione();
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "IMBALLO_PREF",
					        Integer.toString(retVal), "");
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
	 * Updates a packaging type and replaces its translations, removing those under the old code
	 * before inserting under the new one. IMBALLO_PREF is set when preferito is true; otherwise it
	 * is cleared only if it named this id.
	 */
	public boolean updateImballo(Connection conn, Imballo imballo, HashMap nomeLingue, HashMap descLingue,
	        boolean preferito) throws SQLException {
		PreparedStatement sth = null;
		boolean retVal = false;
		try {
			Imballo imballoOld = getImballoFromId(conn, imballo.getId(), null);

			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("imballo")).append(" set ");
			sb.append("codice=?, nome=?, descrizione=?, timeStampModifica=? ");
			sb.append("WHERE id=? ");

			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, imballo.getCodice());
			sth.setString(2, imballo.getNome());
			sth.setString(3, imballo.getDescrizione());
			sth.setString(4, Long.toString(System.currentTimeMillis()));
			sth.setInt(5, imballo.getId());

			int rowsUpdate = sth.executeUpdate();

			if (rowsUpdate != 0) {
				// cancello vecchia multilingua nome
				deleteMultilingua(conn, "imballo", imballoOld.getCodice() + ".nome");
				// cancello vecchia multilingua descrizione
				deleteMultilingua(conn, "imballo", imballoOld.getCodice() + ".descrizione");

				String nomeTabella = StringUtility.getNomeTable("imballo");
				String chiave = imballo.getCodice() + ".nome";
				insertMultilingua(conn, nomeTabella, chiave, nomeLingue); // inserisco multilingue
				// nome
				chiave = imballo.getCodice() + ".descrizione";
				insertMultilingua(conn, nomeTabella, chiave, descLingue); // inserisco multilingue
				// descrizione

				// aggiorno gestione configurazione
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				if (preferito) {
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "IMBALLO_PREF",
					        Integer.toString(imballo.getId()), "");
				} else {
					int idImballoPreferita = getIdImballoPreferito(conn);
					if (idImballoPreferita == imballo.getId()) {
						gestConf.deleteChiave(conn, "IMBALLO_PREF");
					}
				}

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
	 * Warehouse causes keyed by id in ordine order. valorizzazione is not selected here, so only
	 * getCausaleMagazzinoFromId fills it.
	 */
	public LinkedHashMap getElencoCausaliMagazzino(Connection conn, ResourceBundle rb, boolean primoPreferito)
	        throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap retVal = new LinkedHashMap();

		try {
			HashMap mappaStrCausale = DbUtility.getMappaStrLocaleFromDB(conn, "causaleMagazzino",
			        rb != null ? rb.getLocale() : null);

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, codice, nome, descrizione, azione, clienteFornitore, ");
			sb.append("forDDT, forFattura, forOrdine, timeStampModifica, timeStampCreazione ");
			sb.append("FROM ").append(StringUtility.getNomeTable("causaleMagazzino")).append(" ");
			sb.append("order by ordine");

			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();

			while (rs.next()) {
				CausaleMagazzino causale = new CausaleMagazzino();
				causale.setId(rs.getInt("id"));
				causale.setCodice(rs.getString("codice"));
				causale.setNome(rs.getString("nome"));
				causale.setDescrizione(rs.getString("descrizione"));
				causale.setAzione(rs.getString("azione"));
				causale.setClienteFornitore(rs.getString("clienteFornitore"));
				// The flag columns store the strings 'SI' and 'NO'. Any value other than exactly
				// 'SI', including null, becomes false.
				causale.setForDDT("SI".equals(rs.getString("forDDT")));
				causale.setForFattura("SI".equals(rs.getString("forFattura")));
				causale.setForOrdine("SI".equals(rs.getString("forOrdine")));

				causale.setTimeStampModifica(rs.getString("timeStampModifica"));
				causale.setTimeStampCreazione(rs.getString("timeStampCreazione"));

				// imposto campi opzionali multilingua
				String nomeInt = (String) mappaStrCausale.get(causale.getCodice() + ".nome");
				String descInt = (String) mappaStrCausale.get(causale.getCodice() + ".descrizione");

				if (nomeInt != null) {
					causale.setNome(nomeInt);
				}

				if (descInt != null) {
					causale.setDescrizione(descInt);
				}

				retVal.put(causale.getId(), causale);
			}

			if (primoPreferito) {
				Utility.spostaKeyComePrimo(retVal, getIdCausaleMagazzinoPreferita(conn));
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
	 * Returns the ids of warehouse causes whose clienteFornitore column equals the given code, as
	 * Integers. There is no ORDER BY, so the order is whatever the database returns; no match
	 * gives an empty list.
	 */
	public LinkedList getElencoIDCausaliMagazzinoFromTipoInsert(Connection conn, String codCausaleTipoInsert)
	        throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();

		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id ");
			sb.append("FROM ").append(StringUtility.getNomeTable("causaleMagazzino")).append(" ");
			sb.append("WHERE clienteFornitore = ? ");

			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, codCausaleTipoInsert);
			rs = sth.executeQuery();

			while (rs.next()) {
				retVal.add(rs.getInt("id"));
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
	 * Loads one warehouse cause by id, including valorizzazione, decoding the SI/NO columns to
	 * booleans and applying translations. Returns null when the id is absent.
	 */
	public CausaleMagazzino getCausaleMagazzinoFromId(Connection conn, int id, ResourceBundle rb)
	        throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		CausaleMagazzino retVal = null;

		try {

			HashMap mappaStrCausale = DbUtility.getMappaStrLocaleFromDB(conn, "causaleMagazzino",
			        rb != null ? rb.getLocale() : null);

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, codice, nome, descrizione, azione, clienteFornitore, ");
			sb.append("forDDT, forFattura, forOrdine, valorizzazione, timeStampModifica, timeStampCreazione ");
			sb.append("FROM ").append(StringUtility.getNomeTable("causaleMagazzino")).append(" ");
			sb.append("WHERE id = ?");

			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();

			while (rs.next()) {
				retVal = new CausaleMagazzino();
				retVal.setId(rs.getInt("id"));
				retVal.setCodice(rs.getString("codice"));
				retVal.setNome(rs.getString("nome"));
				retVal.setDescrizione(rs.getString("descrizione"));
				retVal.setAzione(rs.getString("azione"));
				retVal.setClienteFornitore(rs.getString("clienteFornitore"));
				retVal.setForDDT("SI".equals(rs.getString("forDDT")));
				retVal.setForFattura("SI".equals(rs.getString("forFattura")));
				retVal.setForOrdine("SI".equals(rs.getString("forOrdine")));
				// valorizzazione is read only here; the list method leaves it at the bean's
				// default.
				retVal.setValorizzazione("SI".equals(rs.getString("valorizzazione")));
				retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
				retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));

				// imposto campi opzionali multilingua
				String nomeInt = (String) mappaStrCausale.get(retVal.getCodice() + ".nome");
				String descInt = (String) mappaStrCausale.get(retVal.getCodice() + ".descrizione");

				if (nomeInt != null) {
					retVal.setNome(nomeInt);
				}

				if (descInt != null) {
					retVal.setDescrizione(descInt);
				}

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
	 * Returns the id of the cause with exactly this code, or -1 when there is none; with several
	 * matches the last row read wins.
	 */
	public int getIdCausaleMagazzinoFromCodice(Connection conn, String codice) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		int retVal = -1;

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id ");
			sb.append("FROM ").append(StringUtility.getNomeTable("causaleMagazzino")).append(" ");
			sb.append("WHERE codice = ?");

			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, codice);
			rs = sth.executeQuery();

			while (rs.next()) {
				retVal = rs.getInt("id");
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
	 * Counts uses of a warehouse cause in DDT, movimentiMagazzino and fatture;
	 * checkDeleteCausaleMagazzino requires zero.
	 */
	public int getUsedCausaleMagazzino(Connection conn, int id) throws SQLException {
		int retVal = 0;
		PreparedStatement sth = null;
		ResultSet rs = null;

		try {
			// CONTROLLO NEI DDT
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT count(idCausaleMagazzino) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("DDT")).append(" ");
			sb.append("WHERE idCausaleMagazzino = ?");

			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();

			while (rs.next()) {
				retVal = retVal + rs.getInt("numero");
			}

			// CONTROLLO NEI MOVIMENTI DI MAGAZZINO
			sb = new StringBuilder();
			sb.append("SELECT count(idCausaleMagazzino) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("movimentiMagazzino")).append(" ");
			sb.append("WHERE idCausaleMagazzino = ?");

			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();

			while (rs.next()) {
				retVal = retVal + rs.getInt("numero");
			}

			// CONTROLLO NELLE FATTURE
			sb = new StringBuilder();
			sb.append("SELECT count(idCausaleMagazzino) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("fatture")).append(" ");
			sb.append("WHERE idCausaleMagazzino = ?");

			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();

			while (rs.next()) {
				retVal = retVal + rs.getInt("numero");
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
	 * Deletes a warehouse cause, its translations and CAUSALE_MAG_PREF. Exceptions are printed and
	 * return false.
	 */
	public boolean deleteCausaleMagazzino(Connection conn, int id) {
		boolean retVal = false;

		PreparedStatement sth = null;
		try {
			CausaleMagazzino causMag = getCausaleMagazzinoFromId(conn, id, null);

			String sql = "delete FROM " + StringUtility.getNomeTable("causaleMagazzino")
			        + " WHERE id=? ";

			sth = conn.prepareStatement(sql);

			sth.setInt(1, causMag.getId());
			int rows = sth.executeUpdate();

			if (rows > 0) {
				// cancello vecchia multilingua nome
				deleteMultilingua(conn, "causaleMagazzino", causMag.getCodice() + ".nome");
				// cancello vecchia multilingua descrizione
				deleteMultilingua(conn, "causaleMagazzino", causMag.getCodice() + ".descrizione");

				// aggiorno gestione configurazione
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				gestConf.deleteChiave(conn, "CAUSALE_MAG_PREF");

				retVal = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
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
	 * Deletes only when the cause has no DDT, stock-movement or invoice reference; a failed count
	 * returns false.
	 */
	public boolean checkDeleteCausaleMagazzino(Connection conn, int id) {
		boolean retVal = false;
		try {
			if (getUsedCausaleMagazzino(conn, id) == 0) {
				retVal = deleteCausaleMagazzino(conn, id);
			}

		} catch (SQLException sqE) {
			sqE.printStackTrace();
		}

		return retVal;
	}

	/**
	 * Duplicate-code test for warehouse causes: upper-cases both the stored and the bound code and
	 * excludes the cause's own id.
	 */
	public boolean isCodiceCausaleMagazzinoGiaUsato(Connection conn, CausaleMagazzino causaleMagazzino)
	        throws SQLException {
		boolean retVal = false;
		PreparedStatement sth = null;
		ResultSet rs = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id ");
			sb.append("FROM ").append(StringUtility.getNomeTable("causaleMagazzino")).append(" ");
			sb.append("WHERE ( ");
			sb.append("UPPER(codice)= ? ");
			sb.append(" ) and id != ? ");

			sth = conn.prepareStatement(sb.toString());

			String codice = causaleMagazzino.getCodice();
			sth.setString(1, codice != null ? codice.toUpperCase() : null);
			sth.setInt(2, causaleMagazzino.getId());

			rs = sth.executeQuery();

			while (rs.next()) {
				retVal = true;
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
	 * Form map for a warehouse cause: codice, azione, clienteFornitore under 'cliFor', and the
	 * four flags as 'SI' or 'NO' under isForDDT, isForFattura, isForOrdine and isValorizza. It
	 * also adds translated names and descriptions for each language. The SI/NO strings use the
	 * same encoding the insert and update methods write.
	 */
	public HashMap getMappaDatiCausaleMagazzinoPerForm(Connection conn, CausaleMagazzino causaleMagazzino) throws SQLException{
		HashMap retVal = new HashMap();
		if(causaleMagazzino != null){
			retVal.put("codice", causaleMagazzino.getCodice());
			retVal.put("azione", causaleMagazzino.getAzione());
			retVal.put("cliFor", causaleMagazzino.getClienteFornitore());
			retVal.put("isForDDT", causaleMagazzino.isForDDT()?"SI":"NO");
			retVal.put("isForFattura", causaleMagazzino.isForFattura()?"SI":"NO");
			retVal.put("isForOrdine", causaleMagazzino.isForOrdine()?"SI":"NO");
			retVal.put("isValorizza", causaleMagazzino.isValorizzazione()?"SI":"NO");
			
			//Settaggio nomi lingua supportata
			LinkedHashMap mappaLocaleSupp = Utility.getLocaleSupportati();
			Iterator iSupp = mappaLocaleSupp.keySet().iterator();
			while(iSupp.hasNext()){
				Lingua linguaSup = (Lingua)mappaLocaleSupp.get((String)iSupp.next());
				String ext = "_" + linguaSup.getNomeColonna();
				
				//Recupero dati dalla tabella di traduzione per la lingua raccogliendoli in mappe multiple coma key(codice.nome) e value..
				HashMap mappaStrCausaleMagazzino = DbUtility.getMappaStrLocaleFromDB(conn, "causaleMagazzino", linguaSup.getLocale());
				
				String nome = (String)mappaStrCausaleMagazzino.get(causaleMagazzino.getCodice()+ ".nome");
				String desc = (String)mappaStrCausaleMagazzino.get(causaleMagazzino.getCodice()+ ".descrizione");
				
				retVal.put("nome" + ext, (nome!=null)? nome : causaleMagazzino.getNome());
				retVal.put("descrizione" + ext, (desc!=null)? desc : causaleMagazzino.getDescrizione());
					
			}//end while supportati
		}//end if(causMag != null)
		return retVal;
	}
	
	/**
	 * Inserts a warehouse cause with its flags encoded as 'SI'/'NO', ordine after the current
	 * maximum and both timestamps set to now. It then writes the translations and optionally
	 * CAUSALE_MAG_PREF. Returns the new id or -1. The twelve placeholders follow the column list
	 * in order.
	 */
	public int insertCausaleMagazzinoReturnID(Connection conn, CausaleMagazzino causaleMagazzino,  HashMap nomeLingue, HashMap descLingue,  boolean preferito) throws SQLException{
		PreparedStatement sthInsert = null;
		int retVal = -1;
		try{			
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("causaleMagazzino")).append(" ");
			sb.append("(codice, nome, descrizione, azione, clienteFornitore, ");
			sb.append("forDDT, forFattura, forOrdine, valorizzazione, ordine, timeStampModifica, timeStampCreazione) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			sthInsert =  conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			sthInsert.setString(1, causaleMagazzino.getCodice());
			sthInsert.setString(2, causaleMagazzino.getNome());
			sthInsert.setString(3, causaleMagazzino.getDescrizione());
			sthInsert.setString(4, causaleMagazzino.getAzione());
			sthInsert.setString(5, causaleMagazzino.getClienteFornitore());
			sthInsert.setString(6, causaleMagazzino.isForDDT()?"SI":"NO");
			sthInsert.setString(7, causaleMagazzino.isForFattura()?"SI":"NO");
			sthInsert.setString(8, causaleMagazzino.isForOrdine()?"SI":"NO");
			sthInsert.setString(9, causaleMagazzino.isValorizzazione()?"SI":"NO");			
			sthInsert.setInt(10, (DbUtility.getMaxColonnaFromTable(conn,"causaleMagazzino", "ordine")+1));
			sthInsert.setString(11,  Long.toString(System.currentTimeMillis()));
			sthInsert.setString(12,  Long.toString(System.currentTimeMillis()));
			
			int rowsInsert = sthInsert.executeUpdate();
			
			if(rowsInsert > 0){
				ResultSet rs = sthInsert.getGeneratedKeys();
				while (rs.next()) {			
					retVal = rs.getInt(1);
					String nomeTabella = StringUtility.getNomeTable("causaleMagazzino");
					String chiave = causaleMagazzino.getCodice() + ".nome";
					//Inserimento traduzioni			
					insertMultilingua(conn, nomeTabella, chiave, nomeLingue);
					chiave = causaleMagazzino.getCodice() + ".descrizione";
					insertMultilingua(conn, nomeTabella, chiave, descLingue);
				}
				//Impostiamo la causale magazzino a preferita...
				if(preferito){
					GestioneConfigurazione gestConf = new GestioneConfigurazione();
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "CAUSALE_MAG_PREF", Integer.toString(retVal), "");
				}//end setting preferita
			}
		}
		finally{
			// Only the statement is closed; a null statement after a failed prepareStatement is
			// ignored by the empty catch.
			try{sthInsert.close();}catch(Exception e){}
		}
		return retVal;
	}//end insertCausaleMagazzinoReturnID
	/**
	 * Updates every field of a warehouse cause except ordine, re-encoding the flags as 'SI'/'NO'.
	 * It then moves the translations from the old code to the new one and sets or clears
	 * CAUSALE_MAG_PREF. Parameters 1 to 10 follow the SET list, and the id is last for the WHERE.
	 */
	public boolean updateCausaleMagazzino(Connection conn, CausaleMagazzino causaleMagazzino, HashMap nomeLingue, HashMap descLingue,  boolean preferito) throws SQLException{
		PreparedStatement sth = null;
		boolean retVal = false;
		try{
			//...(Recupero dati vecchi della causaleMagazzino)...
			CausaleMagazzino causaleMagazzinoOld = getCausaleMagazzinoFromId(conn, causaleMagazzino.getId(), null);
			
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("causaleMagazzino")).append(" set ");
			sb.append("codice=?, nome=?, descrizione=?, azione=?, clienteFornitore=?, ");
			sb.append("forDDT=?, forFattura=?, forOrdine=?, valorizzazione=?, timeStampModifica=? ");
			sb.append("WHERE id=? ");
			sth =  conn.prepareStatement(sb.toString());
			sth.setString(1, causaleMagazzino.getCodice());
			sth.setString(2, causaleMagazzino.getNome());
			sth.setString(3, causaleMagazzino.getDescrizione());
			sth.setString(4, causaleMagazzino.getAzione());
			sth.setString(5, causaleMagazzino.getClienteFornitore());
			sth.setString(6, causaleMagazzino.isForDDT()?"SI":"NO");
			sth.setString(7, causaleMagazzino.isForFattura()?"SI":"NO");
			sth.setString(8, causaleMagazzino.isForOrdine()?"SI":"NO");
			sth.setString(9, causaleMagazzino.isValorizzazione()?"SI":"NO");							
			sth.setString(10,  Long.toString(System.currentTimeMillis()));
			sth.setInt(11, causaleMagazzino.getId());

			int rowsUpdate = sth.executeUpdate();
			if(rowsUpdate != 0){
				//Cancellazione vecchie traduzioni
				deleteMultilingua(conn, "causaleMagazzino", causaleMagazzinoOld.getCodice() + ".nome");
				deleteMultilingua(conn, "causaleMagazzino", causaleMagazzinoOld.getCodice() + ".descrizione");			
				//Inserimento nuove traduzioni
				String nomeTabella = StringUtility.getNomeTable("causaleMagazzino");
				String chiave = causaleMagazzino.getCodice() + ".nome";
				insertMultilingua(conn, nomeTabella, chiave, nomeLingue);
				chiave = causaleMagazzino.getCodice() + ".descrizione";
				insertMultilingua(conn, nomeTabella, chiave, descLingue);

				//Impostiamo la causale magazzino a preferita...
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				if(preferito){
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "CAUSALE_MAG_PREF", Integer.toString(causaleMagazzino.getId()), "");
				}
				else{//Recupero causale preferita e confrontando con l'id si procede se si è tolto il prefer..
					int idCausaleMagazzinoPreferita = getIdCausaleMagazzinoPreferita(conn);
					if(idCausaleMagazzinoPreferita == causaleMagazzino.getId()){
						gestConf.deleteChiave(conn, "CAUSALE_MAG_PREF");
					}				
				}//end setting preferita
				retVal = true;
			}//end if(rowsupdate != 0)
		}
		finally{
			try{sth.close();}catch(Exception e){}
		}
		return retVal;
	}//end updateCausaleMagazzino
	
	/**
	 * Units of measure keyed by id in ordine order, with the translation overlay;
	 * UNITA_MISURA_PREF is moved first on request.
	 */
	public LinkedHashMap getElencoUnitaMisura(Connection conn, ResourceBundle rb, boolean primoPreferito) throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap retVal = new LinkedHashMap();
		try{
			//Recupero dati dalla tabella di traduzione per la lingua raccogliendoli in mappe multiple coma key(codice.nome) e value..
			HashMap mappaStrUnitaMisura = DbUtility.getMappaStrLocaleFromDB(conn, "unitaMisura", (rb!=null)?rb.getLocale() : null);
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, codice, nome, descrizione, timeStampModifica, timeStampCreazione ");
			sb.append("FROM ").append(StringUtility.getNomeTable("unitaMisura")).append(" ");
			sb.append("order by ordine");
			sth = conn.prepareStatement(sb.toString());						
			rs = sth.executeQuery();
			while(rs.next()){
				UnitaMisura unitaMisura = new UnitaMisura();
				 
				unitaMisura.setId( rs.getInt("id") );
				unitaMisura.setCodice( rs.getString("codice") );
				unitaMisura.setNome( rs.getString("nome") );//campo tabella originale
				unitaMisura.setDescrizione( rs.getString("descrizione") );
				unitaMisura.setTimeStampModifica( rs.getString("timeStampModifica") );
				unitaMisura.setTimeStampCreazione( rs.getString("timeStampCreazione") );
				
				//Possibile sostituzione di nome e descrizione con la traduzione, se presente
				String nomeInt = (String)mappaStrUnitaMisura.get(unitaMisura.getCodice() + ".nome" );
				String descInt = (String)mappaStrUnitaMisura.get(unitaMisura.getCodice() + ".descrizione" );
				
				if(nomeInt!=null){
					unitaMisura.setNome( nomeInt );
				}
				if(descInt!=null){
					unitaMisura.setDescrizione( descInt );
				}
				retVal.put( unitaMisura.getId(), unitaMisura);//key = id dell'unita di misura
			}
		
			if(primoPreferito){
				//Spostiamo l'elemento con key uguale all'id dell'unita di misura preferita in prima posizione
				Utility.spostaKeyComePrimo(retVal, getIdUnitaMisuraPreferita(conn));
			}
		}//fine 1 blocco try
		finally{
			try{sth.close();}catch(Exception e){}
			try{rs.close();}catch(Exception e){}
		}//Fine secondo blocco
		return retVal;
	}//end getElencoUnitaMisura
	
	/**
	 * Loads a unit of measure by id with its translations; returns null when the id is absent.
	 */
	public UnitaMisura getUnitaMisuraFromId(Connection conn, int id, ResourceBundle rb) throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		UnitaMisura retVal = null;
		
		try{
			//Recupero dati dalla tabella di traduzione per la lingua raccogliendoli in mappe multiple coma key(codice.nome) e value..
			HashMap mappaStrUnitaMisura = DbUtility.getMappaStrLocaleFromDB(conn, "unitaMisura", (rb!=null)?rb.getLocale() : null);
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, codice, nome, descrizione, timeStampModifica, timeStampCreazione ");
			sb.append("FROM ").append(StringUtility.getNomeTable("unitaMisura")).append(" ");
			sb.append("WHERE id = ?");
			sth = conn.prepareStatement(sb.toString());						
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()){				
				retVal = new UnitaMisura();
				retVal.setId( rs.getInt("id") );
				retVal.setCodice( rs.getString("codice") );
				retVal.setNome( rs.getString("nome") );
				retVal.setDescrizione( rs.getString("descrizione") );
				retVal.setTimeStampModifica( rs.getString("timeStampModifica") );
				retVal.setTimeStampCreazione( rs.getString("timeStampCreazione") );

				//Possibile sostituzione di nome e descrizione con la traduzione, se presente
				String nomeInt = (String)mappaStrUnitaMisura.get(retVal.getCodice() + ".nome" );
				String descInt = (String)mappaStrUnitaMisura.get(retVal.getCodice() + ".descrizione" );
				
				if(nomeInt!=null){
					retVal.setNome( nomeInt );
				}
				if(descInt!=null){
					retVal.setDescrizione( descInt );
				}			
			}
		}//fine 1 blocco try
		finally{
			try{sth.close();}catch(Exception e){}
			try{rs.close();}catch(Exception e){}
		}//Fine secondo blocco	
		return retVal;
	}//end getUnitaMisuraFromId
	
	/**
	 * Loads a unit of measure by its exact stored code; returns null when absent, and the last
	 * match when the code is duplicated.
	 */
	public UnitaMisura getUnitaMisuraFromCodice(Connection conn, String codice, ResourceBundle rb) throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		UnitaMisura retVal = null;
		
		try{
			//Recupero dati dalla tabella di traduzione per la lingua raccogliendoli in mappe multiple coma key(codice.nome) e value..
			HashMap mappaStrUnitaMisura = DbUtility.getMappaStrLocaleFromDB(conn, "unitaMisura", (rb!=null)?rb.getLocale() : null);
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, codice, nome, descrizione, timeStampModifica, timeStampCreazione ");
			sb.append("FROM ").append(StringUtility.getNomeTable("unitaMisura")).append(" ");
			sb.append("WHERE codice = ?");
			sth = conn.prepareStatement(sb.toString());						
			sth.setString(1, codice);
			rs = sth.executeQuery();
			while(rs.next()){				
				retVal = new UnitaMisura();
				retVal.setId( rs.getInt("id") );
				retVal.setCodice( rs.getString("codice") );
				retVal.setNome( rs.getString("nome") );
				retVal.setDescrizione( rs.getString("descrizione") );
				retVal.setTimeStampModifica( rs.getString("timeStampModifica") );
				retVal.setTimeStampCreazione( rs.getString("timeStampCreazione") );

				//Possibile sostituzione di nome e descrizione con la traduzione, se presente
				String nomeInt = (String)mappaStrUnitaMisura.get(retVal.getCodice() + ".nome" );
				String descInt = (String)mappaStrUnitaMisura.get(retVal.getCodice() + ".descrizione" );
				
				if(nomeInt!=null){
					retVal.setNome( nomeInt );
				}
				if(descInt!=null){
					retVal.setDescrizione( descInt );
				}			
			}
		}//fine 1 blocco try
		finally{
			try{sth.close();}catch(Exception e){}
			try{rs.close();}catch(Exception e){}
		}//Fine secondo blocco	
		return retVal;
	}//end getUnitaMisuraFromCodice
	
	/**
	 * Counts uses of a unit of measure in articoli and in the line tables of DDTs, invoices,
	 * catalogues, cost/price input and sessions. The total must be zero for checkDeleteUnitaMisura
	 * to delete.
	 */
	public int getUsedUnitaMisura(Connection conn, int id) throws SQLException{
		int retVal = 0;
		PreparedStatement sth = null;
		ResultSet rs = null;
		
		try{
			StringBuilder sb = new StringBuilder();

			//Controllo primo nella tabella articolo...
			sb.append("SELECT count(idUnitaMisura) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("articoli")).append(" ");
			sb.append("WHERE idUnitaMisura = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()){
				retVal += rs.getInt("numero");
			}
			
			//Controllo nelle righe del DDT..
			sb = new StringBuilder();
			sb.append("SELECT count(idUnitaMisura) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("DDTArticoli")).append(" ");
			sb.append("WHERE idUnitaMisura = ?");			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()){
				retVal += rs.getInt("numero");
			}
			
			//Controllo nelle righe della fattura..
			sb = new StringBuilder();
			sb.append("SELECT count(idUnitaMisura) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("fattureArticoli")).append(" ");
			sb.append("WHERE idUnitaMisura = ?");			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()){
				retVal += rs.getInt("numero");
			}
			
			//Riga catalogo
			sb = new StringBuilder();
			sb.append("SELECT count(idUnitaMisura) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("catalogoArticoli")).append(" ");
			sb.append("WHERE idUnitaMisura = ?");			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()){
				retVal += rs.getInt("numero");
			}
			
			//Riga costo/prezzo articoli
			sb = new StringBuilder();
			sb.append("SELECT count(idUnitaMisura) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("costoPrezzoInputArticoli")).append(" ");
			sb.append("WHERE idUnitaMisura = ?");			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()){
				retVal += rs.getInt("numero");
			}
			
			//Seduta
			sb = new StringBuilder();
			sb.append("SELECT count(idUnitaMisura) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("sedutaArticoli")).append(" ");
			sb.append("WHERE idUnitaMisura = ?");			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()){
				retVal += rs.getInt("numero");
			}
		
		}//end try 1 blocco
		finally{
			try{sth.close();}catch(Exception e){}
			try{rs.close();}catch(Exception e){}
		}		
		
		return retVal;
	}//end getUsedUnitaMisura
	
	/**
	 * Deletes a unit of measure, its translations and UNITA_MISURA_PREF, printing any exception
	 * and returning false. It does not consult the system-unit list; that guard lives in
	 * checkDeleteUnitaMisura.
	 */
	public boolean deleteUnitaMisura(Connection conn, int id){
		boolean retVal = false;
		PreparedStatement sth = null;
		try{
			//...(Recupero dati vecchi)...
			UnitaMisura unitMis = getUnitaMisuraFromId(conn, id, null);
			String sql = "delete FROM "+ StringUtility.getNomeTable("unitaMisura") +" WHERE id=? " ;
			sth = conn.prepareStatement( sql );
			sth.setInt(1, unitMis.getId());
			
			int rows = sth.executeUpdate();
			if(rows > 0){
				//...cancelliamo le traduzioni di nome e descrizione...
				deleteMultilingua(conn, "unitaMisura", unitMis.getCodice() + ".nome");
				deleteMultilingua(conn, "unitaMisura", unitMis.getCodice() + ".descrizione");
				
				//...cancello unita di misura preferita impostata...
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				gestConf.deleteChiave(conn, "UNITA_MISURA_PREF");		
				
				retVal = true;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			try{sth.close();}catch(Exception e){}
		}
		return retVal;
	}//end deleteUnitaMisura


    ///////////////////////////////
    // UNITA DI MISURA
    ///////////////////////////////

    public boolean checkDeleteUnitaMisura(Connection conn, int id) {
        boolean retVal = false;
        try {
            // Two guards come before the delete: getUsedUnitaMisura must find no references, and
            // the code must not be in Utility.LISTA_CODICE_UM_DI_SISTEMA. An id with no row
            // returns false without attempting the delete.
            int usage = getUsedUnitaMisura(conn, id);
            if (usage == 0) {
                UnitaMisura um = getUnitaMisuraFromId(conn, id, null);
                if (um != null && !Utility.LISTA_CODICE_UM_DI_SISTEMA.contains(um.getCodice())) {
                    retVal = deleteUnitaMisura(conn, id);
                }
            }
        } catch (SQLException sqE) {
            sqE.printStackTrace();
        }
        return retVal;
    }

    /**
     * Duplicate-code test for units of measure: the stored code is upper-cased, the bean's code is
     * bound as given, and the bean's own id is excluded.
     */
    public boolean isCodiceUnitaMisuraGiaUsato(Connection conn, UnitaMisura unitaMisura) throws SQLException {
        boolean retVal = false;
        PreparedStatement sth = null;
        ResultSet rs = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id ");
            sb.append("FROM ").append(StringUtility.getNomeTable("unitaMisura")).append(" ");
            sb.append("WHERE ( ");
            sb.append("UPPER(codice)= ? ");
            sb.append(" ) and id != ? ");

            sth = conn.prepareStatement(sb.toString());
            sth.setString(1, unitaMisura.getCodice());
            sth.setInt(2, unitaMisura.getId());
            rs = sth.executeQuery();
            while (rs.next()) {
                retVal = true;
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
     * Form map for a unit of measure: 'codice', plus translated name and description for each
     * supported language, falling back to the bean.
     */
    public HashMap getMappaDatiUnitaMisuraPerForm(Connection conn, UnitaMisura unitaMisura) throws SQLException {

        HashMap retVal = new HashMap();

        if (unitaMisura != null) {

            retVal.put("codice", unitaMisura.getCodice());

            LinkedHashMap mappaLocaleSupp = Utility.getLocaleSupportati();
            Iterator iSupp = mappaLocaleSupp.keySet().iterator();
            while (iSupp.hasNext()) {
                Lingua linguaSup = (Lingua) mappaLocaleSupp.get((String) iSupp.next());
                String ext = "_" + linguaSup.getNomeColonna();
                HashMap mappaStrUnitaMisura = DbUtility.getMappaStrLocaleFromDB(conn, "unitaMisura", linguaSup.getLocale());
                String nome = (String) mappaStrUnitaMisura.get(unitaMisura.getCodice() + ".nome");
                String desc = (String) mappaStrUnitaMisura.get(unitaMisura.getCodice() + ".descrizione");
                retVal.put("nome" + ext, nome != null ? nome : unitaMisura.getNome());
                retVal.put("descrizione" + ext, desc != null ? desc : unitaMisura.getDescrizione());

            }

        }
        return retVal;
    }

    /**
     * Inserts a unit of measure after the last ordine, writes its translations under the new code
     * and optionally stores UNITA_MISURA_PREF. Returns the generated id or -1.
     */
    public int insertUnitaMisuraReturnID(Connection conn, UnitaMisura unitaMisura, HashMap nomeLingue, HashMap descLingue, boolean preferito) throws SQLException {
        PreparedStatement sthInsert = null;
        int retVal = -1;

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(StringUtility.getNomeTable("unitaMisura")).append(" ");
            sb.append("(codice, nome, descrizione, ordine, timeStampModifica, timeStampCreazione) ");
            sb.append("values(?, ?, ?, ?, ?, ?) ");

            sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
            sthInsert.setString(1, unitaMisura.getCodice());
            sthInsert.setString(2, unitaMisura.getNome());
            sthInsert.setString(3, unitaMisura.getDescrizione());
            sthInsert.setInt(4, DbUtility.getMaxColonnaFromTable(conn, "unitaMisura", "ordine") + 1);
            sthInsert.setString(5, Long.toString(System.currentTimeMillis()));
            sthInsert.setString(6, Long.toString(System.currentTimeMillis()));

            int rowsInsert = sthInsert.executeUpdate();

            if (rowsInsert > 0) {
                ResultSet rs = sthInsert.getGeneratedKeys();
                while (rs.next()) {
                    retVal = rs.getInt(1);
                    String nomeTabella = StringUtility.getNomeTable("unitaMisura");
                    String chiave = unitaMisura.getCodice() + ".nome";
                    insertMultilingua(conn, nomeTabella, chiave, nomeLingue);
                    chiave = unitaMisura.getCodice() + ".descrizione";
                    insertMultilingua(conn, nomeTabella, chiave, descLingue);
                }

                if (preferito) {
                    GestioneConfigurazione gestConf = new GestioneConfigurazione();
                    gestConf.updateInsertConfigFromChiave(conn, "-", "-", "UNITA_MISURA_PREF", Integer.toString(retVal), "");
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
     * Updates a unit of measure and replaces its translations and preference as the other update
     * methods do, with one difference: a unit whose stored code is in the system list keeps that
     * code.
     */
    public boolean updateUnitaMisura(Connection conn, UnitaMisura unitaMisura, HashMap nomeLingue, HashMap descLingue, boolean preferito) throws SQLException {
        PreparedStatement sth = null;
        boolean retVal = false;

        try {

            UnitaMisura unitaMisuraOld = getUnitaMisuraFromId(conn, unitaMisura.getId(), null);
            // system units of measure keep their original code
            if (unitaMisura != null && unitaMisuraOld != null) {
                // The test uses the code stored in the database, so a system unit cannot be
                // renamed by changing the bean's code.
                if (Utility.LISTA_CODICE_UM_DI_SISTEMA.contains(unitaMisuraOld.getCodice())) {
                    // The caller's bean itself is modified, so the caller sees the original code
                    // after the call, and the new translations below are written under that code.
                    unitaMisura.setCodice(unitaMisuraOld.getCodice());
                }
            }

            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(StringUtility.getNomeTable("unitaMisura")).append(" set ");
            sb.append("codice=?, nome=?, descrizione=?, timeStampModifica=? ");
            sb.append("WHERE id=? ");

            sth = conn.prepareStatement(sb.toString());
            sth.setString(1, unitaMisura.getCodice());
            sth.setString(2, unitaMisura.getNome());
            sth.setString(3, unitaMisura.getDescrizione());
            sth.setString(4, Long.toString(System.currentTimeMillis()));
            sth.setInt(5, unitaMisura.getId());
            int rowsUpdate = sth.executeUpdate();

            // The old code read above is used for the deletions, so when the code did not change,
            // the same keys are deleted and then written again.
            if (rowsUpdate != 0) {

                deleteMultilingua(conn, "unitaMisura", unitaMisuraOld.getCodice() + ".nome");
                deleteMultilingua(conn, "unitaMisura", unitaMisuraOld.getCodice() + ".descrizione");
                String nomeTabella = StringUtility.getNomeTable("unitaMisura");
                String chiave = unitaMisura.getCodice() + ".nome";
                insertMultilingua(conn, nomeTabella, chiave, nomeLingue);
                chiave = unitaMisura.getCodice() + ".descrizione";
                insertMultilingua(conn, nomeTabella, chiave, descLingue);

                GestioneConfigurazione gestConf = new GestioneConfigurazione();
                if (preferito) {
                    gestConf.updateInsertConfigFromChiave(conn, "-", "-", "UNITA_MISURA_PREF", Integer.toString(unitaMisura.getId()), "");
                } else {
                    int idUnitaMisuraPreferita = getIdUnitaMisuraPreferita(conn);
                    if (idUnitaMisuraPreferita == unitaMisura.getId()) {
                        gestConf.deleteChiave(conn, "UNITA_MISURA_PREF");
                    }
                }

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
     * Working schedules keyed by id in ordine order, with the hours for each weekday kept as the
     * stored strings and with translated name and description. ORARIO_LAV_PREF is moved first on
     * request.
     */
    public LinkedHashMap getElencoOrariLavorativi(Connection conn, ResourceBundle rb, boolean primoPreferito) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedHashMap retVal = new LinkedHashMap();

        try {

            HashMap mappaStrOrarioLavorativo = DbUtility.getMappaStrLocaleFromDB(conn, "orarioLavorativo", rb != null ? rb.getLocale() : null);

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id, codice, nome, descrizione, ");
            sb.append("oreLunedi, oreMartedi, oreMercoledi ,oreGiovedi, oreVenerdi, oreSabato, oreDomenica, ");
            sb.append("timeStampModifica, timeStampCreazione ");
            sb.append("FROM ").append(StringUtility.getNomeTable("orarioLavorativo")).append(" ");
            sb.append("order by ordine");

            sth = conn.prepareStatement(sb.toString());
            rs = sth.executeQuery();
            // The variable is reassigned for each row, and each put stores a distinct object.
            OrarioLavorativo orario = null;
            while (rs.next()) {
                orario = new OrarioLavorativo();
                orario.setId(rs.getInt("id"));
                orario.setCodice(rs.getString("codice"));
                orario.setNome(rs.getString("nome"));
                orario.setDescrizione(rs.getString("descrizione"));
                orario.setOreLunedi(rs.getString("oreLunedi"));
                orario.setOreMartedi(rs.getString("oreMartedi"));
                orario.setOreMercoledi(rs.getString("oreMercoledi"));
                orario.setOreGiovedi(rs.getString("oreGiovedi"));
                orario.setOreVenerdi(rs.getString("oreVenerdi"));
                orario.setOreSabato(rs.getString("oreSabato"));
                orario.setOreDomenica(rs.getString("oreDomenica"));
                orario.setTimeStampModifica(rs.getString("timeStampModifica"));
                orario.setTimeStampCreazione(rs.getString("timeStampCreazione"));

                String nomeInt = (String) mappaStrOrarioLavorativo.get(orario.getCodice() + ".nome");
                String descInt = (String) mappaStrOrarioLavorativo.get(orario.getCodice() + ".descrizione");

                if (nomeInt != null) {
                    orario.setNome(nomeInt);
                }
                if (descInt != null) {
                    orario.setDescrizione(descInt);
                }
                retVal.put(orario.getId(), orario);
            }

            if (primoPreferito) {
                int idPreferito = getIdOrarioLavPreferito(conn);
                Utility.spostaKeyComePrimo(retVal, idPreferito);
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
     * Loads one working schedule by id, including the seven weekday hour strings and translations;
     * returns null when the id is absent.
     */
    public OrarioLavorativo getOrarioLavorativoFromId(Connection conn, int id, ResourceBundle rb) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        OrarioLavorativo retVal = null;

        try {

            HashMap mappaStrOrarioLavorativo = DbUtility.getMappaStrLocaleFromDB(conn, "orarioLavorativo", rb != null ? rb.getLocale() : null);

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id, codice, nome, descrizione, ");
            sb.append("oreLunedi, oreMartedi, oreMercoledi ,oreGiovedi, oreVenerdi, oreSabato, oreDomenica, ");
            sb.append("timeStampModifica, timeStampCreazione ");
            sb.append("FROM ").append(StringUtility.getNomeTable("orarioLavorativo")).append(" ");
            sb.append("WHERE id = ?");

            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();

            while (rs.next()) {
                retVal = new OrarioLavorativo();
                retVal.setId(rs.getInt("id"));
                retVal.setCodice(rs.getString("codice"));
                retVal.setNome(rs.getString("nome"));
                retVal.setDescrizione(rs.getString("descrizione"));
                retVal.setOreLunedi(rs.getString("oreLunedi"));
                retVal.setOreMartedi(rs.getString("oreMartedi"));
                retVal.setOreMercoledi(rs.getString("oreMercoledi"));
                retVal.setOreGiovedi(rs.getString("oreGiovedi"));
                retVal.setOreVenerdi(rs.getString("oreVenerdi"));
                retVal.setOreSabato(rs.getString("oreSabato"));
                retVal.setOreDomenica(rs.getString("oreDomenica"));
                retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
                retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));

                String nomeInt = (String) mappaStrOrarioLavorativo.get(retVal.getCodice() + ".nome");
                String descInt = (String) mappaStrOrarioLavorativo.get(retVal.getCodice() + ".descrizione");

                if (nomeInt != null) {
                    retVal.setNome(nomeInt);
                }
                if (descInt != null) {
                    retVal.setDescrizione(descInt);
                }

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
     * Counts references from orarioLavorativoCrono; zero is required for deletion.
     */
    public int getUsedOrarioLavorativo(Connection conn, int id) throws SQLException {
        int retVal = 0;
        PreparedStatement sth = null;
        ResultSet rs = null;
        try {

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT count(idOrarioLav) as numero ");
            sb.append("FROM ").append(StringUtility.getNomeTable("orarioLavorativoCrono")).append(" ");
            sb.append("WHERE idOrarioLav = ?");

            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();

            while (rs.next()) {
                retVal += rs.getInt("numero");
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
     * Deletes a working schedule, its translations and ORARIO_LAV_PREF. Exceptions, including an
     * unknown id, are printed and give false.
     */
    public boolean deleteOrarioLavorativo(Connection conn, int id) {

        boolean retVal = false;
        PreparedStatement sth = null;
        try {
            OrarioLavorativo orarioLav = getOrarioLavorativoFromId(conn, id, null);
            String sql = "delete FROM " + StringUtility.getNomeTable("orarioLavorativo") + " WHERE id=? ";
            sth = conn.prepareStatement(sql);
            sth.setInt(1, orarioLav.getId());
            int rows = sth.executeUpdate();
            if (rows > 0) {
                deleteMultilingua(conn, "orarioLavorativo", orarioLav.getCodice() + ".nome");
                deleteMultilingua(conn, "orarioLavorativo", orarioLav.getCodice() + ".descrizione");
                GestioneConfigurazione gestConf = new GestioneConfigurazione();
                gestConf.deleteChiave(conn, "ORARIO_LAV_PREF");
                retVal = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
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
     * Deletes only when getUsedOrarioLavorativo returns zero; a failed count is printed and gives
     * false.
     */
    public boolean checkDeleteOrarioLavorativo(Connection conn, int id) {
        boolean retVal = false;
        try {
            int usage = getUsedOrarioLavorativo(conn, id);
            if (usage == 0) {
                retVal = deleteOrarioLavorativo(conn, id);
            }
        } catch (SQLException sqE) {
            sqE.printStackTrace();
        }
        return retVal;
    }

    /**
     * Duplicate-code test for working schedules: the stored code is upper-cased, the bean's code
     * is bound as given, and the bean's own id is excluded.
     */
    public boolean isCodiceOrarioLavorativoGiaUsato(Connection conn, OrarioLavorativo orarioLavorativo) throws SQLException {
        boolean retVal = false;
        PreparedStatement sth = null;
        ResultSet rs = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id ");
            sb.append("FROM ").append(StringUtility.getNomeTable("orarioLavorativo")).append(" ");
            sb.append("WHERE ( ");
            sb.append("UPPER(codice)= ? ");
            sb.append(" ) and id != ? ");

            sth = conn.prepareStatement(sb.toString());
            sth.setString(1, orarioLavorativo.getCodice());
            sth.setInt(2, orarioLavorativo.getId());
            rs = sth.executeQuery();
            while (rs.next()) {
                retVal = true;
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
	 * Form map for a working schedule: codice, the seven weekday hour strings under their field
	 * names, and translated name and description for each supported language, falling back to the
	 * bean.
	 */
	public HashMap getMappaDatiOrarioLavorativoPerForm(Connection conn, OrarioLavorativo orarioLavorativo) throws SQLException {
		
		HashMap retVal = new HashMap();
		
		if( orarioLavorativo != null) {
			
			retVal.put("codice", orarioLavorativo.getCodice());
			retVal.put("oreLunedi", orarioLavorativo.getOreLunedi());
			retVal.put("oreMartedi", orarioLavorativo.getOreMartedi());
			retVal.put("oreMercoledi", orarioLavorativo.getOreMercoledi());
			retVal.put("oreGiovedi", orarioLavorativo.getOreGiovedi());
			retVal.put("oreVenerdi", orarioLavorativo.getOreVenerdi());
			retVal.put("oreSabato", orarioLavorativo.getOreSabato());
			retVal.put("oreDomenica", orarioLavorativo.getOreDomenica());
			
			LinkedHashMap mappaLocaleSupp = Utility.getLocaleSupportati();
			Iterator iSupp = mappaLocaleSupp.keySet().iterator();
			while(iSupp.hasNext()) {
				Lingua linguaSup = (Lingua)mappaLocaleSupp.get((String)iSupp.next());
				
				String ext = "_"+linguaSup.getNomeColonna();
				
				HashMap mappaStrOrarioLavorativo = DbUtility.getMappaStrLocaleFromDB(conn, "orarioLavorativo", linguaSup.getLocale());
				
				String nome = (String) mappaStrOrarioLavorativo.get(orarioLavorativo.getCodice()+".nome");
				String desc = (String) mappaStrOrarioLavorativo.get(orarioLavorativo.getCodice()+".descrizione");
				
				retVal.put("nome"+ext, (nome!=null?nome:orarioLavorativo.getNome()) );
				retVal.put("descrizione"+ext, (desc!=null?desc:orarioLavorativo.getDescrizione()) );
			}
		}
		
		return retVal;
	}

	/**
	 * Inserts a working schedule and returns the generated id or -1. It then writes translations
	 * under the new code and optionally ORARIO_LAV_PREF.
	 */
	public int insertOrarioLavorativoReturnID(Connection conn, OrarioLavorativo orarioLavorativo, HashMap nomeLingue, HashMap descLingue, boolean preferito) throws SQLException {
		PreparedStatement sthInsert = null;
		int retVal = -1;
		try {
			
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("orarioLavorativo")).append(" "); 
			sb.append("(codice, nome, descrizione, ");
			sb.append("oreLunedi, oreMartedi, oreMercoledi ,oreGiovedi, oreVenerdi, oreSabato, oreDomenica, ");
			sb.append("ordine, timeStampModifica, timeStampCreazione) "); 
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			
			sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			
			sthInsert.setString(1, orarioLavorativo.getCodice());
			sthInsert.setString(2, orarioLavorativo.getNome());
			sthInsert.setString(3, orarioLavorativo.getDescrizione());
			
			sthInsert.setString(4, orarioLavorativo.getOreLunedi());
			sthInsert.setString(5, orarioLavorativo.getOreMartedi());
			sthInsert.setString(6, orarioLavorativo.getOreMercoledi());
			sthInsert.setString(7, orarioLavorativo.getOreGiovedi());
			sthInsert.setString(8, orarioLavorativo.getOreVenerdi());
			sthInsert.setString(9, orarioLavorativo.getOreSabato());
			sthInsert.setString(10, orarioLavorativo.getOreDomenica());
			
			// Index 11 is ordine, placed after the seven weekday strings at indexes 4 to 10; the
			// two timestamps take 12 and 13.
			sthInsert.setInt(11, DbUtility.getMaxColonnaFromTable(conn, "orarioLavorativo", "ordine")+1); // ordine
			sthInsert.setString(12, Long.toString(System.currentTimeMillis())); // timeStamp modifica
			sthInsert.setString(13, Long.toString(System.currentTimeMillis())); // timeStamp creazione
			
			int rowsInsert = sthInsert.executeUpdate();
			if(rowsInsert>0) {
				ResultSet rs = sthInsert.getGeneratedKeys();
				while (rs.next()) {
					retVal = rs.getInt(1);
					
					String nomeTabella = StringUtility.getNomeTable("orarioLavorativo");
					
					String chiave = orarioLavorativo.getCodice() + ".nome";
					insertMultilingua(conn, nomeTabella, chiave, nomeLingue);
					
					chiave = orarioLavorativo.getCodice() + ".descrizione";
					insertMultilingua(conn, nomeTabella, chiave, descLingue);
				}
				
				if( preferito ) {
					GestioneConfigurazione gestConf = new GestioneConfigurazione();
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "ORARIO_LAV_PREF", Integer.toString(retVal), "");
				}
			}
		} finally {
			// The inner catch ignores a null statement or a failed close, and the outer finally
			// clears the reference in every case.
			try {
				try {
					sthInsert.close();
					sthInsert = null;
				} catch (Exception e1) {}
			} finally {
				sthInsert = null;
			}
		} // fine del try...finally
		return retVal;
	}
	
	/**
	 * Updates every field of a working schedule except ordine, moves translations from the old
	 * code to the new one, and sets or clears ORARIO_LAV_PREF. Returns true when a row matched the
	 * id.
	 */
	public boolean updateOrarioLavorativo(Connection conn, OrarioLavorativo orarioLavorativo, HashMap nomeLingue, HashMap descLingue, boolean preferito) throws SQLException {
		PreparedStatement sth = null;
		boolean retVal = false;
		try {
			
			OrarioLavorativo orarioLavorativoOld = getOrarioLavorativoFromId(conn, orarioLavorativo.getId(), null);
			
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("orarioLavorativo")).append(" set "); 
			sb.append("codice=?, nome=?, descrizione=?, ");
			sb.append("oreLunedi=?, oreMartedi=?, oreMercoledi=?, oreGiovedi=?, oreVenerdi=?, oreSabato=?, oreDomenica=?, ");
			sb.append("timeStampModifica=? ");
			sb.append("WHERE id=? "); 
			
			sth = conn.prepareStatement(sb.toString());
			
			sth.setString(1, orarioLavorativo.getCodice());
			sth.setString(2, orarioLavorativo.getNome());
			sth.setString(3, orarioLavorativo.getDescrizione());
			
			sth.setString(4, orarioLavorativo.getOreLunedi());
			sth.setString(5, orarioLavorativo.getOreMartedi());
			sth.setString(6, orarioLavorativo.getOreMercoledi());
			sth.setString(7, orarioLavorativo.getOreGiovedi());
			sth.setString(8, orarioLavorativo.getOreVenerdi());
			sth.setString(9, orarioLavorativo.getOreSabato());
			sth.setString(10, orarioLavorativo.getOreDomenica());
			
			sth.setString(11, Long.toString(System.currentTimeMillis())); // timeStamp modifica
			sth.setInt(12, orarioLavorativo.getId());
			
			int rowsUpdate = sth.executeUpdate();
			if(rowsUpdate!=0) {
				deleteMultilingua(conn, "orarioLavorativo", orarioLavorativoOld.getCodice()+".nome");
				deleteMultilingua(conn, "orarioLavorativo", orarioLavorativoOld.getCodice()+".descrizione");
				
				String nomeTabella = StringUtility.getNomeTable("orarioLavorativo");
				
				String chiave = orarioLavorativo.getCodice() + ".nome";
				insertMultilingua(conn, nomeTabella, chiave, nomeLingue);
				
				chiave = orarioLavorativo.getCodice() + ".descrizione";
				insertMultilingua(conn, nomeTabella, chiave, descLingue);
				
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				if( preferito ) {	
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "ORARIO_LAV_PREF", Integer.toString(orarioLavorativo.getId()), "");
				} else {
					int idOrarioLavorativoPreferita = getIdOrarioLavPreferito(conn);
					if( idOrarioLavorativoPreferita == orarioLavorativo.getId() ) {
						gestConf.deleteChiave(conn, "ORARIO_LAV_PREF");
					}
				}
				
				retVal = true;
			}
		} finally {
			try {
				try {
					sth.close();
					sth = null;
				} catch (Exception e1) {}
			} finally {
				sth = null;
			}
		} // fine del try...finally
		return retVal;
	}

	/**
	 * Geo causes keyed by id in ordine order, optionally limited to one state. Each row's idStato
	 * becomes a Stato bean through getStatoCausaleGeoFromId, which yields null for ids other than
	 * 0, 1 and 2. With includiTimbrata, the synthetic TIMBRA entry with id -2 is appended. The
	 * preferred CAUSALE_GEO_PREF id is moved first only after that, so the synthetic entry can
	 * also be the preferred one.
	 */
	public LinkedHashMap getElencoCausaleGeo(Connection conn, ResourceBundle rb, Integer idStato, boolean primoPreferito, boolean includiTimbrata) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;		
		LinkedHashMap retVal = new LinkedHashMap();
		try {
			
			HashMap mappaStrCausaliGeo = DbUtility.getMappaStrLocaleFromDB(conn, "causaliGeo", (rb!=null?rb.getLocale():null) );
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, codice, nome, tipo, descrizione, idStato, ordine, ");
			sb.append("timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("causaliGeo")).append(" ");
			if( idStato!=null ) {
				// idStato is unboxed to an int before being appended, so only a number enters the
				// SQL text. A null idStato means no state filter.
				sb.append("WHERE idStato=").append(idStato.intValue()).append(" ");
			}
			sb.append(" order by ordine");
			
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while(rs.next()) {
				CausaleGeo causaleGeo = new CausaleGeo();
				causaleGeo.setId( rs.getInt("id") );
				causaleGeo.setCodice( rs.getString("codice") );
				causaleGeo.setNome( rs.getString("nome") );
				causaleGeo.setTipo( rs.getString("tipo") );
				causaleGeo.setDescrizione( rs.getString("descrizione") );
				causaleGeo.setStato(getStatoCausaleGeoFromId( rs.getInt("idStato"), rb ) );
				causaleGeo.setOrdine( rs.getInt("ordine") );
				causaleGeo.setTimeStampModifica(rs.getString("timeStampModifica"));
				causaleGeo.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				
				String nomeInt = (String)mappaStrCausaliGeo.get(causaleGeo.getCodice()+".nome");
				String descInt = (String)mappaStrCausaliGeo.get(causaleGeo.getCodice()+".descrizione");
				if( nomeInt!=null ) {
					causaleGeo.setNome(nomeInt);
				}
				if( descInt!=null ) {
					causaleGeo.setDescrizione(descInt);
				}
				
				retVal.put(causaleGeo.getId(), causaleGeo);
			}
			
			// The synthetic entry is put after the query is read, so it lands at the end of the
			// map unless the preferred move brings it forward.
			if( includiTimbrata ) {
				CausaleGeo causaleTimbrata = getCausaleGeoTimbra(rb);
				retVal.put(causaleTimbrata.getId(), causaleTimbrata);
			}
			
			if( primoPreferito ) {
				Utility.spostaKeyComePrimo(retVal, getIdCausaleGeoPreferito(conn));
			}
			
		} finally {
			try {
				try {
					sth.close();
					sth  = null;
				} catch (Exception e1) {}
			} finally {
				sth = null;
			}
			try {
				try {
					rs.close();
					rs  = null;
				} catch (Exception e1) {}
			} finally {
				rs = null;
			}
		} // fine del try...finally
		return retVal;
	}
	
	/**
	 * Builds the synthetic TIMBRA geo cause that exists only in memory. It has id -2, code TIMBRA,
	 * a localized name and description from the bundle (empty by default), no tipo or stato,
	 * ordine 0, and both timestamps set to the current time on every call. getCausaleGeoFromId
	 * returns it for id -2, and isCodiceCausaleGeoGiaUsato reserves its code.
	 */
	public CausaleGeo getCausaleGeoTimbra(ResourceBundle rb) {
		
		CausaleGeo retVal = new CausaleGeo();
		retVal.setId(-2);
		retVal.setCodice("TIMBRA");
		retVal.setNome( StringUtility.getStrLocale(rb, "causaleGeo.nome.timbra", "") );
		retVal.setTipo(null);
		retVal.setStato(null);
		retVal.setDescrizione( StringUtility.getStrLocale(rb, "causaleGeo.descrizione.timbra", "") );
		retVal.setOrdine(0);
		retVal.setTimeStampModifica(Long.toString(System.currentTimeMillis()));
		retVal.setTimeStampCreazione(Long.toString(System.currentTimeMillis()));
		
		return retVal;
	}
	
	/**
	 * Loads one geo cause by id with its Stato and translations, returning null when no row
	 * matches.
	 */
	public CausaleGeo getCausaleGeoFromId(Connection conn, int id, ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;		
		CausaleGeo retVal = null;
		try {
			
			// id -2 is answered by getCausaleGeoTimbra without touching the database. The
			// statement and result set stay null, and the closes in the finally block fail
			// silently.
			if( -2==id ) {
				retVal = getCausaleGeoTimbra(rb);
			} else {
				
				HashMap mappaStrCausaliGeo = DbUtility.getMappaStrLocaleFromDB(conn, "causaliGeo", (rb!=null?rb.getLocale():null));
				
				StringBuilder sb = new StringBuilder();
				sb.append("SELECT id, codice, nome, tipo, descrizione, idStato, ordine, ");
				sb.append("timeStampCreazione, timeStampModifica ");
				sb.append("FROM ").append(StringUtility.getNomeTable("causaliGeo")).append(" ");
				sb.append("WHERE id = ?");
				
				sth = conn.prepareStatement(sb.toString());
				sth.setInt(1, id);
				rs = sth.executeQuery();
				while(rs.next()) {
					retVal = new CausaleGeo();
					retVal.setId( rs.getInt("id") );
					retVal.setCodice( rs.getString("codice") );
					retVal.setNome( rs.getString("nome") );
					retVal.setTipo( rs.getString("tipo") );
					retVal.setDescrizione( rs.getString("descrizione") );
					retVal.setStato(getStatoCausaleGeoFromId(rs.getInt("idStato"), rb) );
					retVal.setOrdine( rs.getInt("ordine") );
					retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
					retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));
					
					String nomeInt = (String)mappaStrCausaliGeo.get(retVal.getCodice()+".nome");
					String descInt = (String)mappaStrCausaliGeo.get(retVal.getCodice()+".descrizione");
					if( nomeInt!=null ) {
						retVal.setNome(nomeInt);
					}
					if( descInt!=null ) {
						retVal.setDescrizione(descInt);
					}
				}
			}
		} finally {
			try {
				try {
					sth.close();
					sth  = null;
				} catch (Exception e1) {}
			} finally {
				sth = null;
			}
			try {
				try {
					rs.close();
					rs  = null;
				} catch (Exception e1) {}
			} finally {
				rs = null;
			}
		} // fine del try...finally
		return retVal;
	}
	
	/**
	 * Counts the registraPos rows that point to the geo cause; checkDeleteCausaleGeo deletes only
	 * when this is zero.
	 */
	public int getUsedCausaleGeo(Connection conn, int id) throws SQLException {
		int retVal = 0;
		PreparedStatement sth = null;
		ResultSet rs = null;	
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT count(idCausaleGeo) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("registraPos")).append(" ");
			sb.append("WHERE idCausaleGeo = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			
			rs = sth.executeQuery();
			while( rs.next() ) {
				retVal = retVal + rs.getInt("numero");
			}
		}finally {
			try {
				try {
					sth.close();
					sth  = null;
				} catch (Exception e1) {}
			} finally {
				sth = null;
			}
			try {
				try {
					rs.close();
					rs  = null;
				} catch (Exception e1) {}
			} finally {
				rs = null;
			}
		} // fine del try...finally
		return retVal;
	}

	/**
	 * Deletes a geo cause by id with its translations and CAUSALE_GEO_PREF. Exceptions are printed
	 * and return false.
	 */
	public boolean deleteCausaleGeo(Connection conn, int id) {
		boolean retVal = false;
		PreparedStatement sth = null;
		try {
			CausaleGeo causaleGeo = getCausaleGeoFromId(conn, id, null);
			String sql = "delete FROM "+StringUtility.getNomeTable("causaliGeo")+" WHERE id=? ";
			sth = conn.prepareStatement(sql);
			sth.setInt(1, causaleGeo.getId());
			int rows = sth.executeUpdate();
			if(rows>0) {
				deleteMultilingua(conn, "causaliGeo", causaleGeo.getCodice()+".nome");
				deleteMultilingua(conn, "causaliGeo", causaleGeo.getCodice()+".descrizione");
				
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				gestConf.deleteChiave(conn, "CAUSALE_GEO_PREF");
				
				retVal = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}  finally {
			try {
				try {
					sth.close();
					sth  = null;
				} catch (Exception e1) {}
			} finally {
				sth = null;
			}
		} // fine del try...finally
		return retVal;
	}
	
	/**
	 * Deletes only when getUsedCausaleGeo returns zero; a failed count is printed and gives false.
	 */
	public boolean checkDeleteCausaleGeo(Connection conn, int id) {
		boolean retVal = false;
		try {
			
			int usato = getUsedCausaleGeo(conn, id);
			if (usato == 0) {
				// cancello
				retVal = deleteCausaleGeo(conn, id);
			}
		} catch (SQLException sqE) {
			sqE.printStackTrace();
		}
		
		return retVal;
	}
	
/**
 * True when another geo cause has the same code once the stored code is upper-cased. It is also
 * always true for the code TIMBRA, which is reserved for the synthetic entry.
 */
public boolean isCodiceCausaleGeoGiaUsato(Connection conn, CausaleGeo causaleGeo) throws SQLException {
		
		boolean retVal = false;
		PreparedStatement sth = null;
		ResultSet rs = null;
			
		try {
				
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id ");
			sb.append("FROM ").append(StringUtility.getNomeTable("causaliGeo")).append(" ");
			sb.append("WHERE ( ");
			sb.append("UPPER(codice)= ? ");
			sb.append(" ) and id != ? ");
			
			sth = conn.prepareStatement(sb.toString());
			
			sth.setString(1, causaleGeo.getCodice());
			sth.setInt(2, causaleGeo.getId());
			
			rs = sth.executeQuery();
			while( rs.next() ) {
				retVal = true;
			}

		} finally {
			try {
				try {
					sth.close();
					sth  = null;
				} catch (Exception e1) {}
			} finally {
				sth = null;
			}
			try {
				try {
					rs.close();
					rs  = null;
				} catch (Exception e1) {}
			} finally {
				rs = null;
			}
		} // fine del try...finally
		
		// Checked after the statement is closed and by exact, case-sensitive equality, so the
		// result is true for TIMBRA even when no stored row uses it.
		if( "TIMBRA".equals(causaleGeo.getCodice()) ) {
			retVal = true;
		}
					
		return retVal;
	}

	/**
	 * Form map for a geo cause: codice, tipo, translated names and descriptions for each language,
	 * and 'idStato' as text only when the cause has a state.
	 */
	public HashMap getMappaDatiCausaleGeoPerForm(Connection conn, CausaleGeo causaleGeo) throws SQLException {
		
		HashMap retVal = new HashMap();
		
		if( causaleGeo != null) {
			
			retVal.put("codice", causaleGeo.getCodice());
					
			retVal.put("tipo", causaleGeo.getTipo());
			
			LinkedHashMap mappaLocaleSupp = Utility.getLocaleSupportati();
			Iterator iSupp = mappaLocaleSupp.keySet().iterator();
			while(iSupp.hasNext()) {
				Lingua linguaSup = (Lingua)mappaLocaleSupp.get((String)iSupp.next());
				
				String ext = "_"+linguaSup.getNomeColonna();
				
				HashMap mappaStrCausaliGeo = DbUtility.getMappaStrLocaleFromDB(conn, "causaliGeo", linguaSup.getLocale());
				
				String nome = (String) mappaStrCausaliGeo.get(causaleGeo.getCodice()+".nome");
				String desc = (String) mappaStrCausaliGeo.get(causaleGeo.getCodice()+".descrizione");
				
				retVal.put("nome"+ext, (nome!=null?nome:causaleGeo.getNome()) );
				retVal.put("descrizione"+ext, (desc!=null?desc:causaleGeo.getDescrizione()) );
			}
			
			if(causaleGeo.getStato()!=null) {
				retVal.put("idStato", Integer.toString(causaleGeo.getStato().getId()));
			}
		}
		
		return retVal;
	}


    /**
     * Inserts a geo cause following the common insert steps: ordine after the maximum, both
     * timestamps set to now, translations after the key, and optional CAUSALE_GEO_PREF. Returns
     * the new id or -1.
     */
    public int insertCausaleGeoReturnID(Connection conn, CausaleGeo causaleGeo, 
                    HashMap nomeLingue, HashMap descLingue, boolean preferito ) throws SQLException {
        PreparedStatement sthInsert = null;
        int retVal = -1;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(StringUtility.getNomeTable("causaliGeo")).append(" ");
            sb.append("(codice, nome, tipo, descrizione, idStato, ordine, timeStampModifica, timeStampCreazione) ");
            sb.append("values(?, ?, ?, ?, ?, ?, ?, ?) ");

            sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
            sthInsert.setString(1, causaleGeo.getCodice());
            sthInsert.setString(2, causaleGeo.getNome());
            sthInsert.setString(3, causaleGeo.getTipo());
            sthInsert.setString(4, causaleGeo.getDescrizione());
            // -1 stands for no state. When the row is read back, getStatoCausaleGeoFromId maps -1
            // to null, so the cause again has no Stato.
            sthInsert.setInt(5, causaleGeo.getStato() != null ? causaleGeo.getStato().getId() : -1);
            sthInsert.setInt(6, DbUtility.getMaxColonnaFromTable(conn, "causaliGeo", "ordine") + 1);
            sthInsert.setString(7, Long.toString(System.currentTimeMillis()));
            sthInsert.setString(8, Long.toString(System.currentTimeMillis()));

            int rowsInsert = sthInsert.executeUpdate();
            if (rowsInsert > 0) {
                ResultSet rs = sthInsert.getGeneratedKeys();
                while (rs.next()) {
                    retVal = rs.getInt(1);

                    String nomeTabella = StringUtility.getNomeTable("causaliGeo");
                    String chiave = causaleGeo.getCodice() + ".nome";
                    insertMultilingua(conn, nomeTabella, chiave, nomeLingue);

                    chiave = causaleGeo.getCodice() + ".descrizione";
                    insertMultilingua(conn, nomeTabella, chiave, descLingue);
                }

                // controllo se settare il preferito
                if (preferito) {
                    GestioneConfigurazione gestConf = new GestioneConfigurazione();
                    gestConf.updateInsertConfigFromChiave(conn, "-", "-", 
                                                    "CAUSALE_GEO_PREF", Integer.toString(retVal), "");
                }
            }
        } finally {
            try {
                sthInsert.close();
            } catch (Exception e) {
            } finally {
                sthInsert = null;
            }
        }
        return retVal;
    }

    /**
     * Updates a geo cause, storing -1 for a missing state, then replaces its translations and sets
     * or clears CAUSALE_GEO_PREF. Returns true when a row matched the id.
     */
    public boolean updateCausaleGeo(Connection conn, CausaleGeo causaleGeo, 
                    HashMap nomeLingue, HashMap descLingue, boolean preferito) throws SQLException {
        boolean retVal = false;
        PreparedStatement sth = null;
        try {
            CausaleGeo causaleGeoOld = getCausaleGeoFromId(conn, causaleGeo.getId(), null);

            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(StringUtility.getNomeTable("causaliGeo")).append(" set ");
            sb.append("codice=?, nome=?, tipo=?, descrizione=?, idStato=?, timeStampModifica=? ");
            sb.append("WHERE id=? ");

            sth = conn.prepareStatement(sb.toString());
            sth.setString(1, causaleGeo.getCodice());
            sth.setString(2, causaleGeo.getNome());
            sth.setString(3, causaleGeo.getTipo());
            sth.setString(4, causaleGeo.getDescrizione());
            sth.setInt(5, causaleGeo.getStato() != null ? causaleGeo.getStato().getId() : -1);
            sth.setString(6, Long.toString(System.currentTimeMillis()));
            sth.setInt(7, causaleGeo.getId());

            int rowsUpdate = sth.executeUpdate();
            if (rowsUpdate != 0) {
                // The logical name goes to deleteMultilingua because that method applies
                // getNomeTable itself. The variable is reassigned to the mapped name before the
                // inserts, so both calls refer to the same nometabella value.
                String nomeTabella = "causaliGeo";
                // clean delle lingue se tutto ok
                deleteMultilingua(conn, nomeTabella, causaleGeoOld.getCodice() + ".nome");
                deleteMultilingua(conn, nomeTabella, causaleGeoOld.getCodice() + ".descrizione");
                // controlo multilingua
                nomeTabella = StringUtility.getNomeTable("causaliGeo");
                String chiave = causaleGeo.getCodice() + ".nome";
                insertMultilingua(conn, nomeTabella, chiave, nomeLingue);
                chiave = causaleGeo.getCodice() + ".descrizione";
                insertMultilingua(conn, nomeTabella, chiave, descLingue);

                GestioneConfigurazione gestConf = new GestioneConfigurazione();
                if (preferito) {
                    gestConf.updateInsertConfigFromChiave(conn, "-", "-", "CAUSALE_GEO_PREF", 
                                                    Integer.toString(causaleGeo.getId()), "");
                } else {
                    // verifo se vado a togliere il preferito
                    int idCentroCostoPreferita = getIdCausaleGeoPreferito(conn);
                    if (idCentroCostoPreferita == causaleGeo.getId()) {
                        gestConf.deleteChiave(conn, "CAUSALE_GEO_PREF");
                    }
                }
                retVal = true;
            }
        } finally {
            try {
                sth.close();
            } catch (Exception e) {
            } finally {
                sth = null;
            }
        }
        return retVal;
    }

    /**
     * Writes one translation row: nometabella and chiave, plus one column per supported language
     * in the order of Utility.getLocaleSupportati. nometabella is stored exactly as passed, so
     * callers give the getNomeTable result. Values are looked up in valoreLingue by each
     * language's column name, and a missing value binds null.
     */
    @SuppressWarnings("unchecked")
    public boolean insertMultilingua(Connection conn, String nometabella,
                    String chiave, HashMap valoreLingue) throws SQLException {
        boolean retVal = false;
        PreparedStatement sth = null;
        LinkedHashMap mappaLocale = Utility.getLocaleSupportati();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(StringUtility.getNomeTable("multilingua")).append(" ");
            sb.append("(nometabella, chiave ");
            String varLingue = "";
            // The column list and the placeholders are built in the same loop. Example with two
            // languages whose columns are A and B: 'INSERT INTO t (nometabella, chiave , A , B )
            // VALUES(?,?,?,?)'.
            Iterator iter = mappaLocale.keySet().iterator();
            while (iter.hasNext()) {
                Lingua linguaSup = (Lingua) mappaLocale.get((String) iter.next());
                sb.append(" , ").append(linguaSup.getNomeColonna()).append(" ");
                varLingue = varLingue + ",?";
            }
            sb.append(" ) VALUES(?,?").append(varLingue).append(")");

            sth = conn.prepareStatement(sb.toString());
            sth.setString(1, nometabella);
            sth.setString(2, chiave);

            int index = 3;
            // The second pass iterates the same map instance held in mappaLocale, so parameters
            // from index 3 onward line up with the column order written above.
            iter = mappaLocale.keySet().iterator();
            while (iter.hasNext()) {
                Lingua linguaSup = (Lingua) mappaLocale.get((String) iter.next());
                String valore = (String) valoreLingue.get(linguaSup.getNomeColonna());
                sth.setString(index, valore);
                index++;
            }

            int rowsInsert = sth.executeUpdate();
            // executeUpdate returns a row count that is never negative, so any insert that does
            // not throw yields true.
            if (rowsInsert >= 0) {
                retVal = true;
            }
        } finally {
            try {
                sth.close();
            } catch (Exception e) {
            } finally {
                sth = null;
            }
        }
        return retVal;
    }

    /**
     * Sets the ordine of one row in the table named by nomeTabella, mapped through getNomeTable,
     * and returns true when the id matched. The name is concatenated into the SQL text rather than
     * bound; every caller in this class passes a literal.
     */
    public boolean updateOrdine(Connection conn, String nomeTabella, int id, int ordine) throws SQLException {
        boolean retVal = false;
        PreparedStatement sth = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(StringUtility.getNomeTable(nomeTabella)).append(" set ");
            sb.append("ordine = ? ");
            sb.append("WHERE id=? ");

            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, ordine);
            sth.setInt(2, id);

            int rowsUpdate = sth.executeUpdate();
            if (rowsUpdate != 0) {
                retVal = true;
            }
        } finally {
            try {
                sth.close();
            } catch (Exception e) {
            } finally {
                sth = null;
            }
        }
        return retVal;
    }

    /**
     * Renumbers VAT rates 1, 2, 3 and so on, following the order of the given id list: [12, 5, 9]
     * sets 12 to 1, 5 to 2 and 9 to 3. An id with no row is skipped silently because
     * updateOrdine's result is ignored. The first exception stops the loop and returns false,
     * while rows already updated keep their new ordine.
     */
    public boolean ricreaOrdineAliquota(Connection conn, LinkedList listaIdOrdinata) {
        boolean retVal = true;
        try {
            int ordine = 1;
            for (int i = 0; i < listaIdOrdinata.size(); i++) {
                Integer id = (Integer) listaIdOrdinata.get(i);
                updateOrdine(conn, "aliquotaIva", id, ordine++);
            }
        } catch (Exception e) {
            retVal = false;
        }
        return retVal;
    }

    /**
     * Same renumbering as ricreaOrdineAliquota, applied to tipoPagamento.
     */
    public boolean ricreaOrdineTipoPagamento(Connection conn, LinkedList listaIdOrdinata) {
        boolean retVal = true;
        try {
            int ordine = 1;
            for (int i = 0; i < listaIdOrdinata.size(); i++) {
                Integer id = (Integer) listaIdOrdinata.get(i);
                updateOrdine(conn, "tipoPagamento", id, ordine++);
            }
        } catch (Exception e) {
            retVal = false;
        }
        return retVal;
    }

    public boolean ricreaOrdineCentroCosto(Connection conn, LinkedList listaIdOrdinata) {
        boolean retVal = true;
        try {
            int ordine = 1;
            for (int i = 0; i < listaIdOrdinata.size(); i++) {
                Integer id = (Integer) listaIdOrdinata.get(i);
                updateOrdine(conn, "centriCosto", id, ordine++);
            }
        } catch (Exception e) {
            retVal = false;
        }
        return retVal;
    }

    public boolean ricreaOrdineImballo(Connection conn, LinkedList listaIdOrdinata) {
        boolean retVal = true;
        try {
            int ordine = 1;
            for (int i = 0; i < listaIdOrdinata.size(); i++) {
                Integer id = (Integer) listaIdOrdinata.get(i);
                updateOrdine(conn, "imballo", id, ordine++);
            }
        } catch (Exception e) {
            retVal = false;
        }
        return retVal;
    }

    public boolean ricreaOrdineOrarioLavorativo(Connection conn, LinkedList listaIdOrdinata) {
        boolean retVal = true;
        try {
            int ordine = 1;
            for (int i = 0; i < listaIdOrdinata.size(); i++) {
                Integer id = (Integer) listaIdOrdinata.get(i);
                updateOrdine(conn, "orarioLavorativo", id, ordine++);
            }
        } catch (Exception e) {
            retVal = false;
        }
        return retVal;
    }

    public boolean ricreaOrdineUnitaMisura(Connection conn, LinkedList listaIdOrdinata) {
        boolean retVal = true;
        try {
            int ordine = 1;
            for (int i = 0; i < listaIdOrdinata.size(); i++) {
                Integer id = (Integer) listaIdOrdinata.get(i);
                updateOrdine(conn, "unitaMisura", id, ordine++);
            }
        } catch (Exception e) {
            retVal = false;
        }
        return retVal;
    }

    /**
     * Applies the same renumbering to cataloghi, a table no other method of this class reads;
     * catalogoArticoli and template below are handled the same way.
     */
    public boolean ricreaOrdineCataloghi(Connection conn, LinkedList listaIdOrdinata) {
        boolean retVal = true;
        try {
            int ordine = 1;
            for (int i = 0; i < listaIdOrdinata.size(); i++) {
                Integer id = (Integer) listaIdOrdinata.get(i);
                updateOrdine(conn, "cataloghi", id, ordine++);
            }
        } catch (Exception e) {
            retVal = false;
        }
        return retVal;
    }

    public boolean ricreaOrdineArticoliCataloghi(Connection conn, LinkedList listaIdOrdinata) {
        boolean retVal = true;
        try {
            int ordine = 1;
            for (int i = 0; i < listaIdOrdinata.size(); i++) {
                Integer id = (Integer) listaIdOrdinata.get(i);
                updateOrdine(conn, "catalogoArticoli", id, ordine++);
            }
        } catch (Exception e) {
            retVal = false;
        }
        return retVal;
    }

    public boolean ricreaOrdineTemplate(Connection conn, LinkedList listaIdOrdinata) {
        boolean retVal = true;
        try {
            int ordine = 1;
            for (int i = 0; i < listaIdOrdinata.size(); i++) {
                Integer id = (Integer) listaIdOrdinata.get(i);
                updateOrdine(conn, "template", id, ordine++);
            }
        } catch (Exception e) {
            retVal = false;
        }
        return retVal;
    }

    public boolean ricreaOrdineCausaleMagazzino(Connection conn, LinkedList listaIdOrdinata) {
        boolean retVal = true;
        try {
            int ordine = 1;
            for (int i = 0; i < listaIdOrdinata.size(); i++) {
                Integer id = (Integer) listaIdOrdinata.get(i);
                updateOrdine(conn, "causaleMagazzino", id, ordine++);
            }
        } catch (Exception e) {
            retVal = false;
        }
        return retVal;
    }

    public boolean ricreaOrdineCausaleGeo(Connection conn, LinkedList listaIdOrdinata) {
        boolean retVal = true;
        try {
            int ordine = 1;
            for (int i = 0; i < listaIdOrdinata.size(); i++) {
                Integer id = (Integer) listaIdOrdinata.get(i);
                updateOrdine(conn, "causaliGeo", id, ordine++);
            }
        } catch (Exception e) {
            retVal = false;
        }
        return retVal;
    }

    /**
     * Returns a new list with idDaSpostare moved one place in direzione, leaving listaID
     * unchanged. 'giu' swaps it with the next id, and the last id wraps to the front: in [1,2,3],
     * moving 2 gives [1,3,2] and moving 3 gives [3,1,2]. 'su' swaps it with the previous id, and
     * the first id wraps to the end. Any other direction returns a copy.
     */
    public LinkedList getListaIDSpostandoID(Connection conn, LinkedList listaID, int idDaSpostare, String direzione) {
        LinkedList retVal = new LinkedList();
        // indexEnd is the position of the last element. For an empty list it is -1 and the loops
        // do not run, so an empty list is returned.
        int indexEnd = listaID.size() - 1;
        if ("giu".equals(direzione)) {
            // scorro la lista
            for (int i = 0; i < listaID.size(); i++) {
                Integer id = (Integer) listaID.get(i);
                // The Integer element is unboxed for the comparison with the int parameter, so
                // values, not references, are compared.
                if (id == idDaSpostare) {
                    if (i == indexEnd) {
                        retVal.addFirst(id);
                    } else {
                        // incremento e lo metto prima
                        i++;
                        // The loop index was advanced, so the following id is consumed here and
                        // not visited again. It is added first, then the moved id.
                        Integer idPost = (Integer) listaID.get(i);
                        retVal.add(idPost);
                        retVal.add(id);
                    }
                } else {
                    retVal.add(id);
                }
            }
        } else if ("su".equals(direzione)) {
            // il primo elemento spostato su finisce in coda
            Integer idLast = null;
            for (int i = 0; i < listaID.size(); i++) {
                Integer id = (Integer) listaID.get(i);
                if (id == idDaSpostare) {
                    // When the moved id is first it is held back and appended after all the
                    // others: moving 1 in [1,2,3] gives [2,3,1].
                    if (i == 0) {
                        idLast = id;
                    } else {
                        // The moved id is inserted before the last element already collected,
                        // which is its predecessor. For [1,2,3] moving 2, retVal [1] becomes
                        // [2,1], then [2,1,3].
                        retVal.add(retVal.size() - 1, id);
                    }
                } else {
                    retVal.add(id);
                }
            }
            if (idLast != null) {
                retVal.add(idLast);
            }
        } else {
            // An unrecognised direction, including null, returns the ids in their original order.
            retVal.addAll(listaID);
        }
        return retVal;
    }

    /**
     * Reads TIPO_PAY_PREF as an int. Returns -1 when the key is absent, or when reading or parsing
     * throws, since every exception is swallowed. The other get...Preferit... methods below follow
     * the same contract, each on its own configuration key.
     */
    public int getIdTipoPagamentoPreferita(Connection conn) throws SQLException {
        int retVal = -1;
        try {
            GestioneConfigurazione gestConf = new GestioneConfigurazione();
            String value = gestConf.getConfigFromChiave(conn, "*", "TIPO_PAY_PREF");
            if (value != null) {
                retVal = Integer.parseInt(value);
            }
        } catch (Exception e) {
        }
        return retVal;
    }

    public int getIdCentroCostoPreferito(Connection conn) throws SQLException {
        int retVal = -1;
        try {
            GestioneConfigurazione gestConf = new GestioneConfigurazione();
            String value = gestConf.getConfigFromChiave(conn, "*", "CENTRO_COSTO_PREF");
            if (value != null) {
                retVal = Integer.parseInt(value);
            }
        } catch (Exception e) {
        }
        return retVal;
    }

    public int getIdAliquotaPreferita(Connection conn) throws SQLException {
        int retVal = -1;
        try {
            GestioneConfigurazione gestConf = new GestioneConfigurazione();
            String value = gestConf.getConfigFromChiave(conn, "*", "ALIQUOTA_IVA_PREF");
            if (value != null) {
                retVal = Integer.parseInt(value);
            }
        } catch (Exception e) {
        }
        return retVal;

    }

    public int getIdImballoPreferito(Connection conn) throws SQLException {
        int retVal = -1;
        try {
            GestioneConfigurazione gestConf = new GestioneConfigurazione();
            String value = gestConf.getConfigFromChiave(conn, "*", "IMBALLO_PREF");
            if (value != null) {
                retVal = Integer.parseInt(value);
            }
        } catch (Exception e) {
        }
        return retVal;
    }

    public int getIdOrarioLavPreferito(Connection conn) throws SQLException {
        int retVal = -1;
        try {
            GestioneConfigurazione gestConf = new GestioneConfigurazione();
            String value = gestConf.getConfigFromChiave(conn, "*", "ORARIO_LAV_PREF");
            if (value != null) {
                retVal = Integer.parseInt(value);
            }
        } catch (Exception e) {
        }
        return retVal;
    }

    public int getIdUnitaMisuraPreferita(Connection conn) throws SQLException {
        int retVal = -1;
        try {
            GestioneConfigurazione gestConf = new GestioneConfigurazione();
            String value = gestConf.getConfigFromChiave(conn, "*", "UNITA_MISURA_PREF");
            if (value != null) {
                retVal = Integer.parseInt(value);
            }
        } catch (Exception e) {
        }
        return retVal;
    }

    public int getIdCausaleMagazzinoPreferita(Connection conn) throws SQLException {
        int retVal = -1;
        try {
            GestioneConfigurazione gestConf = new GestioneConfigurazione();
            String value = gestConf.getConfigFromChiave(conn, "*", "CAUSALE_MAG_PREF");
            if (value != null) {
                retVal = Integer.parseInt(value);
            }
        } catch (Exception e) {
        }
        return retVal;
    }

    public int getIdCausaleGeoPreferito(Connection conn) throws SQLException {
        int retVal = -1;
        try {
            GestioneConfigurazione gestConf = new GestioneConfigurazione();
            String value = gestConf.getConfigFromChiave(conn, "*", "CAUSALE_GEO_PREF");
            if (value != null) {
                retVal = Integer.parseInt(value);
            }
        } catch (Exception e) {
        }
        return retVal;
    }

    /**
     * Builds the two selectable states of a geo cause, 1 and 2, with localized names and
     * descriptions that default to empty. The result is a HashMap, so iteration order is not
     * guaranteed, and the search-all state 0 is not included.
     */
    public HashMap getElencoStatoCausaleGeo(ResourceBundle rb) {
        HashMap retVal = new HashMap();
        Stato statoCausaleGeo = new Stato();
        statoCausaleGeo.setId(1);
        statoCausaleGeo.setNome(StringUtility.getStrLocale(rb, "statoAbilitato.nome", ""));
        statoCausaleGeo.setDescrizione(StringUtility.getStrLocale(rb, "statoAbilitato.descrizione", ""));
        retVal.put(statoCausaleGeo.getId(), statoCausaleGeo);

        statoCausaleGeo = new Stato();
        statoCausaleGeo.setId(2);
        statoCausaleGeo.setNome(StringUtility.getStrLocale(rb, "statoDisabilitato.nome", ""));
        statoCausaleGeo.setDescrizione(StringUtility.getStrLocale(rb, "statoDisabilitato.descrizione", ""));
        retVal.put(statoCausaleGeo.getId(), statoCausaleGeo);

        return retVal;
    }

    /**
     * Maps a state id to a new Stato bean: 0 is the search-all state, and 1 and 2 are the same
     * states as in getElencoStatoCausaleGeo. Any other id returns null, which is how a geo cause
     * stored with idStato -1 ends up without a state.
     */
    public Stato getStatoCausaleGeoFromId(int id, ResourceBundle rb) {
        Stato retVal = new Stato();
        switch (id) {
            case 0:
                retVal.setId(id);
                retVal.setNome(StringUtility.getStrLocale(rb, "statoSearchAll.nome", ""));
                retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoSearchAll.descrizione", ""));
                break;
            case 1:
                retVal.setId(id);
                retVal.setNome(StringUtility.getStrLocale(rb, "statoAbilitato.nome", ""));
                retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoAbilitato.descrizione", ""));
                break;
            case 2:
                retVal.setId(id);
                retVal.setNome(StringUtility.getStrLocale(rb, "statoDisabilitato.nome", ""));
                retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoDisabilitato.descrizione", ""));
                break;
            default:
                retVal = null;
                break;
        }
        return retVal;
    }
}
