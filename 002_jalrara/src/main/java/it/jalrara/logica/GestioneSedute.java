/*
 * Manages sessions ("seduta" rows) and the records that hang off them: article lines, one linked
 * site, attached documents and an optional invoice link. Searches return only ids, filtered by the
 * criteria and by which owners the user may see; full objects are then built from those ids
 * together with their client, cost centre, site and ordered articles. Inserts and updates write
 * the main row first and then rebuild the article and site rows for the resulting id, while
 * deletes remove the main row and then its articles, site and attached documents. Other methods
 * build placeholder maps for forms and templates, including amounts from an unsaved invoice built
 * for each session, and render a client PDF from an XHTML template.
 */
package it.jalrara.logica;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import it.jalrara.bean.AliquotaIva;
import it.jalrara.bean.ArticoloSeduta;
import it.jalrara.bean.CentroCosto;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.Contabile;
import it.jalrara.bean.CostoPrezzoInput;
import it.jalrara.bean.DocumentoFattura;
import it.jalrara.bean.DocumentoInput;
import it.jalrara.bean.DocumentoInputScadenze;
import it.jalrara.bean.Sede;
import it.jalrara.bean.Seduta;
import it.jalrara.bean.UnitaMisura;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextRenderer;

/**
 * The class has no fields: every method creates the helper objects it needs and works only through
 * the caller's connection, and none of the methods commits, rolls back or closes that connection,
 * so transaction boundaries belong to the caller.
 */
public class GestioneSedute {

	/**
	 * 
	 * @param conn
	 * @param mappaFiltri
	 * @param idUser - id dell'utente che effettua la ricerca (per determinare gli altri utenti visibili)
	 * @param operatore
	 * @param orderBy
	 * @return
	 * @throws SQLException
	 */
	public LinkedList getElencoIdSedute(Connection conn, LinkedHashMap mappaFiltri, String idUser, String operatore, String orderBy) throws SQLException {
		// Returns the matching session ids as Integers, in query order or in the order given by
		// orderBy; the filter map is only read, and the statement and result set are closed in the
		// finally block.
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		try {
			
			// A null idUser turns off visibility filtering, so every matching row is returned;
			// otherwise a row is kept only when its owner appears in the list of user ids visible
			// to that user.
			LinkedList listaIdUtentiVisibili = null;
			if(idUser != null) {
				GestioneUtente gestUtente = new GestioneUtente();
				listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
			}
			
			// A null filter map is treated as empty, so the query keeps only the base clause and
			// the optional ordering.
			if(mappaFiltri == null) {
				mappaFiltri = new LinkedHashMap();
			}
			
			// "fOggetto" carries a Seduta whose filled fields act as search values, and "fIdObj"
			// carries a client id that is applied on its own, even when fOggetto already filters
			// by client.
			Seduta sedutaSearch = (Seduta)mappaFiltri.get("fOggetto");
			Integer idCliente = (Integer)mappaFiltri.get("fIdObj");
			
			//valori delle date del filtro, passati come parametri della query
			LinkedList paramDate = new LinkedList();
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, owner ");
			sb.append("FROM "+StringUtility.getNomeTable("seduta")+" ");
			// The base clause sets how filters combine: with "and" the query starts true and each
			// appended condition narrows it, while any other operator starts false and each
			// condition joined with that operator widens it; with no filters and a non-"and"
			// operator nothing matches.
			if("and".equalsIgnoreCase(operatore)) {
				sb.append("WHERE 1=1 ");
			}
			else {
				sb.append("WHERE 1!=1 ");
			}
			if(sedutaSearch != null) {
				String filtroData = sedutaSearch.getData() != null ? sedutaSearch.getData() : "";
				if(!"".equals(filtroData)) {
					// A date filter containing "-" is read as a "from-to" range of millisecond
					// timestamps, and either side may be empty: "1000-" splits into ["1000"]
					// because split drops trailing empties, so only a lower bound is added, while
					// "-2000" splits into ["", "2000"] and adds only an upper bound.
					if(filtroData.contains("-")) {
						String strTmp[] = filtroData.split("-");
						String fData1 = strTmp.length > 0 ? strTmp[0] : "";
						String fData2 = strTmp.length > 1 ? strTmp[1] : "";
						sb.append(" "+operatore+" ");
						sb.append(" ( ");
						if("".equals(fData1)) {
							sb.append("1=1 ");
						}
						else {
							// The column and the bound value are both divided by 1000 and passed
							// to FROM_UNIXTIME, so both are compared as milliseconds since the
							// epoch; the value is queued in paramDate, whose order must match the
							// placeholders in the text.
							sb.append("FROM_UNIXTIME(data/1000) >= FROM_UNIXTIME(?/1000) ");
							paramDate.add(fData1);
						}
						sb.append(" and ");
						if("".equals(fData2)) {
							sb.append("1=1 ");
						}
						else {
							sb.append("FROM_UNIXTIME(data/1000) <= FROM_UNIXTIME(?/1000) ");
							paramDate.add(fData2);
						}
						sb.append(" ) ");
					}
					else {
						// Without "-" the whole date string is handed to getSQLString as a single
						// condition on the data column.
						sb.append(" "+operatore+" ");
						sb.append(StringUtility.getSQLString("data", filtroData, false, false));						
					}
				}
				String filtroIdCliente = "";
				// A client id or invoice id of -1 means "no filter", so a search object left at -1
				// adds no condition for that field.
				if(sedutaSearch.getCliente() != null && -1 != sedutaSearch.getCliente().getId()) {
					filtroIdCliente = Integer.toString(sedutaSearch.getCliente().getId());
					sb.append(" "+operatore+" ");
					sb.append(StringUtility.getSQLString("idCli", filtroIdCliente, true, false)+" ");
				}
				String filtroIdFattura = "";
				if(-1 != sedutaSearch.getIdFattura()) {
					filtroIdFattura = Integer.toString(sedutaSearch.getIdFattura());
					sb.append(" "+operatore+" ");
					sb.append(StringUtility.getSQLString("idFattura", filtroIdFattura, true, false)+" ");
				}
				String filtroDescrizione = sedutaSearch.getDescrizione() != null ? sedutaSearch.getDescrizione() : "";
				if(!"".equals(filtroDescrizione)) {
					sb.append(" "+operatore+" ");
					// Description and note values are wrapped in "%" on both sides, so a search
					// for "abc" is passed to getSQLString as "%abc%".
					sb.append(StringUtility.getSQLString("descrizione", "%"+filtroDescrizione+"%", false, false));
				}
				String filtroNote = sedutaSearch.getNote() != null ? sedutaSearch.getNote() : "";
				if(!"".equals(filtroNote)) {
					sb.append(" "+operatore+" ");
					sb.append(StringUtility.getSQLString("note", "%"+filtroNote+"%", false, false));
				}
			}
			// This condition is added even when a client condition was already added from
			// fOggetto, so the two can contradict each other under "and" or widen the result under
			// "or".
			if(idCliente != null) {
				String filtroIdClienteGen = Integer.toString(idCliente);
				sb.append(" "+operatore+" ");
				sb.append(StringUtility.getSQLString("idCli", filtroIdClienteGen, true, false)+" ");
			}
			// The ordering text is appended as given, after all filter conditions.
			if(orderBy!=null && !"".equals(orderBy)) {
				sb.append(" order by "+orderBy);
			}
			sth = conn.prepareStatement(sb.toString());
			// Only the date bounds are bound as parameters, at JDBC indexes starting from 1; every
			// other filter value is already part of the SQL text.
			for(int i = 0; i < paramDate.size(); i++) {
				sth.setString(i + 1, (String)paramDate.get(i));
			}
			rs = sth.executeQuery();
			while(rs.next()) {
				String owner = rs.getString("OWNER");
				int idCPInput = rs.getInt("ID");
				// Visibility is checked in Java after the query, so rows owned by users that are
				// not visible are still fetched and then skipped.
				if(listaIdUtentiVisibili != null) {
					if(StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)) {
						retVal.add(new Integer(idCPInput));
					}					
				}
				else {
					retVal.add(new Integer(idCPInput));
				}
			}
		} finally {
			// Each close sits in its own try, so a statement that was never prepared (still null)
			// or a failing close is ignored and cannot hide an exception thrown earlier in the
			// method.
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
	 * Metodo utilizzato per restituire la lista delle sedute dal database dato un elenco di ID
	 * 
	 * @param conn
	 * @param listaID
	 * @param rb
	 * @return
	 * @throws SQLException 
	 */
	public LinkedList getElencoSedutaFromListaID(Connection conn, LinkedList listaID, ResourceBundle rb) throws SQLException {
		// Builds complete Seduta objects for the given ids; ids with no row are left out, so the
		// result can be shorter than listaID.
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		try {
			GestioneSettaggi gestSet = new GestioneSettaggi();
			GestioneClienti gestClienti = new GestioneClienti();
			GestioneSede gestSede = new GestioneSede();
			
			//ottengo le sedi per tutte le sedute richieste (SEDE_SEDUTA)
			HashMap mappaSediSeduta = gestSede.getMappaSedeFromListaIdSede(conn, gestSede.getElencoIdSedeFromListaIdObjRif(conn, listaID, "Seduta", "SEDE_SEDUTA"));
			
			// Cost centres are loaded once into a map keyed by Integer id and shared by all rows
			// instead of being looked up per session.
			LinkedHashMap mappaCentriCosto = gestSet.getElencoCentriCosto(conn, rb, true, true);

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idCli, idFattura, data, descrizione, note, durata, dataPagamento, idCentroCosto, ");
			sb.append("owner, ownerModifica, timeStampModifica, timeStampCreazione  ");
			sb.append("FROM "+StringUtility.getNomeTable("seduta")+" ");
			// The id list is turned into the WHERE condition through getSQLString rather than
			// bound parameters, so the statement needs no setter calls.
			sb.append("WHERE "+StringUtility.getSQLString("id", listaID, true, false)+" ");
			// ORDER BY FIELD keeps the caller's order: for listaID [7, 3] session 7 is returned
			// before session 3, even though 3 has the lower id.
			sb.append("ORDER BY FIELD(id,"+StringUtility.getStringaFromLista(listaID, ",", "'")+") ");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while(rs.next()) {
				Seduta seduta = new Seduta();
				seduta.setId(rs.getInt("id"));
				int idCliente = rs.getInt("idCli");
				// The client is loaded with a separate lookup for each row, so the cost grows with
				// the number of sessions.
				seduta.setCliente(gestClienti.getClienteFromId(conn, idCliente, rb));


				seduta.setIdFattura(rs.getInt("idFattura"));
				seduta.setData(rs.getString("data"));
				seduta.setDescrizione(rs.getString("descrizione"));
				seduta.setNote(rs.getString("note"));
				seduta.setDurata(rs.getString("durata"));
				seduta.setDataPagamento(rs.getString("dataPagamento"));
				// A stored cost-centre id of 0 or less is normalised to -1 before the lookup, so 0
				// and -1 both resolve to whatever the map holds under -1, or null if there is no
				// such entry.
				int idCentroCosto = rs.getInt("idCentroCosto") <= 0 ? -1 : rs.getInt("idCentroCosto");
				seduta.setCentroCosto((CentroCosto)mappaCentriCosto.get(new Integer(idCentroCosto)));
				seduta.setSedeSeduta((Sede)mappaSediSeduta.get(new Integer(seduta.getId())));
				seduta.setOwner(rs.getString("owner"));
				seduta.setOwnerModifica(rs.getString("ownerModifica"));
				seduta.setTimeStampModifica(rs.getString("timeStampModifica"));
				seduta.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				
				//articoli
				seduta.setMappaArticoli(getElencoArticoliSedutafromIdSeduta(conn, seduta.getId(), rb));
				
				retVal.add(seduta);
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
	 * Metodo usato per restituire una singola Seduta partendo dal suo ID
	 * 
	 * @param conn
	 * @param id
	 * @param rb
	 * @return
	 * @throws SQLException 
	 */
	public Seduta getSedutaFromId(Connection conn, int id, ResourceBundle rb) throws SQLException {
		// Wraps the single id in a list and reuses the list loader; returns null when no row has
		// that id.
		Seduta retVal = null;
			
		LinkedList listaID = new LinkedList();
		listaID.add(new Integer(id));
		LinkedList listaSeduta = getElencoSedutaFromListaID(conn, listaID, rb);
		if(listaSeduta != null && !listaSeduta.isEmpty()) {
			retVal = (Seduta)listaSeduta.getFirst();
		}
		return retVal;
	}
	
	/**
	 * Metodo utilizzato per eseguire un inserimento della seduta nel database e restituisce l'ID della seduta inserita
	 * @param conn
	 * @param seduta
	 * 
	 */

	public int insertSedutaReturnID(Connection conn, Seduta seduta) throws SQLException {
		// Returns the generated id, or -1 when no key came back or the site insert failed; in the
		// second case the session row and its articles have already been written when -1 is
		// returned.
		PreparedStatement sthInsert = null;
		int retVal = -1;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO "+StringUtility.getNomeTable("seduta")+" ");
			sb.append("(idCli, idFattura, data, descrizione, note, durata, dataPagamento, idCentroCosto, ");
			sb.append("owner, ownerModifica, timeStampModifica, timeStampCreazione) ");
			sb.append("values(?,?,?,?,?,?,?,?,?,?,?,?) ");
			sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);

			// A missing client is stored as -1, the same "none" value that the search treats as no
			// filter.
			int idCliente = -1;
			if(seduta.getCliente() != null) {
				idCliente = seduta.getCliente().getId();
			}
			sthInsert.setInt(1, idCliente);
			sthInsert.setInt(2, seduta.getIdFattura());
			sthInsert.setString(3, seduta.getData());
			sthInsert.setString(4, seduta.getDescrizione());
			sthInsert.setString(5, seduta.getNote());
			sthInsert.setString(6, seduta.getDurata());
			sthInsert.setString(7, seduta.getDataPagamento());
			// A missing cost centre is stored as -1; the loader maps any id of 0 or less back to
			// -1.
			int idCentroCosto = seduta.getCentroCosto() != null ? seduta.getCentroCosto().getId() : -1;
			sthInsert.setInt(8, idCentroCosto);
			sthInsert.setString(9, seduta.getOwner());
			sthInsert.setString(10, seduta.getOwnerModifica());
			// Creation and modification stamps both get the current time in milliseconds as text;
			// this stored modification stamp is the value updateSeduta must later match.
			sthInsert.setString(11, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(12, Long.toString(System.currentTimeMillis()));
			int righeInserite = sthInsert.executeUpdate();
			if(righeInserite > 0) {
				// Reads the generated key; if several rows came back the last one would win, and
				// with none retVal stays -1.
				ResultSet rs = sthInsert.getGeneratedKeys();
				while(rs.next()) {
					retVal = rs.getInt(1);
				}
			}
			if(retVal >= 0) {
				boolean result = true;
				// The new id is written back into the caller's object so the article and site
				// steps below, and the caller, can use it.
				seduta.setId(retVal);
				
				//inserisco gli articoli della seduta
				if(seduta.getMappaArticoli() != null && !seduta.getMappaArticoli().isEmpty()) {
					// Positions start at 0 in the map's iteration order and advance only after a
					// successful insert: with three articles where the second insert reports no
					// row, the first gets 0 and the third reuses 1, so positions stay contiguous.
					int posizione = 0;
					for(Iterator iCar = seduta.getMappaArticoli().keySet().iterator(); iCar.hasNext();) {
						ArticoloSeduta artSed = (ArticoloSeduta)seduta.getMappaArticoli().get(iCar.next());
						artSed.setIdSeduta(retVal);
						artSed.setPosizione(posizione);
						boolean resultArtSed = insertArticoloSeduta(conn, artSed);
						if(resultArtSed) {
							posizione++;
						}
					}					
				}
				//fine inserimento articoli seduta
				
				//  ========================== SEZIONE SEDI ===========================
				GestioneSede gestSede = new GestioneSede();
				//prima di inserire le sedi, elimino tutte quelle eventualmente presenti e associate alla seduta
				gestSede.deleteSedeFromObj(conn, seduta.getId(), "Seduta", "SEDE_SEDUTA");
				//inserisco la sede della seduta
				if(seduta.getSedeSeduta() != null) {
					// The site object is changed in place to point at this session with the fixed
					// name "Seduta" and type "SEDE_SEDUTA", the same pair that the loader and
					// deleteSeduta use to find it.
					seduta.getSedeSeduta().setIdObjectRif(seduta.getId());
					seduta.getSedeSeduta().setNomeObjectRif("Seduta");
					seduta.getSedeSeduta().setTipo("SEDE_SEDUTA");
					boolean resultSedeSpedSeduta = gestSede.insertSede(conn, seduta.getSedeSeduta());
					if(!resultSedeSpedSeduta) {
						result = false;
					}
				}
				//  ========================== FINE SEZIONE SEDI ===========================
				if(!result) {
					// A failed site insert turns the whole result into -1, even though the id was
					// already set on the passed object.
					retVal = -1;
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
	 * Metodo utilizzato per eseguire l'aggiornamento della seduta nel database
	 * @param conn
	 * @param seduta
	 * @return
	 * @throws SQLException 
	 */
	public boolean updateSeduta(Connection conn, Seduta seduta) throws SQLException {
		// Uses optimistic locking: the WHERE clause also requires the modification stamp the
		// caller loaded, so if two users load the same stamp T, the first save writes a new stamp
		// and the second matches no row and returns false without touching articles or site.
		PreparedStatement sth = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE "+StringUtility.getNomeTable("seduta")+" set ");
			sb.append("idCli=?, idFattura=?, data=?, descrizione=?, note=?, durata=?, dataPagamento=?, idCentroCosto=?, ");
			sb.append("ownerModifica=?, timeStampModifica=? ");
			sb.append("WHERE id = ? and timeStampModifica=? ");
			sth = conn.prepareStatement(sb.toString());
			
			
			// As on insert, a missing client is stored as -1.
			int idCliente = -1;
			if(seduta.getCliente() != null) {
				idCliente = seduta.getCliente().getId();
			}
			sth.setInt(1, idCliente);
			sth.setInt(2, seduta.getIdFattura());
			sth.setString(3, seduta.getData());
			sth.setString(4, seduta.getDescrizione());
			sth.setString(5, seduta.getNote());
			sth.setString(6, seduta.getDurata());
			sth.setString(7, seduta.getDataPagamento());
			int idCentroCosto = seduta.getCentroCosto() != null ? seduta.getCentroCosto().getId() : -1;
			sth.setInt(8, idCentroCosto);
			// Owner and creation stamp are not part of the SET list, so an update never changes
			// them.
			sth.setString(9, seduta.getOwnerModifica());
			// The new stamp is written only to the database; the passed object keeps its old
			// stamp, so saving the same object again without reloading it matches no row.
			sth.setString(10, Long.toString(System.currentTimeMillis()));
			sth.setInt(11, seduta.getId());
			sth.setString(12, seduta.getTimeStampModifica());
			
			int righeAggiornate = sth.executeUpdate();
			if(righeAggiornate != 0) {
				retVal = true;
			}
			if(retVal) {
										
				//gestione articoli
				deleteArticoliSedutaFromIdSeduta(conn, seduta.getId());
				// Articles are replaced as a whole: the old rows were just deleted, and the
				// current map is inserted again with positions renumbered from 0 under the same
				// rule as on insert, as new rows without their old ids.
				if(seduta.getMappaArticoli() != null && !seduta.getMappaArticoli().isEmpty()) {
					int posizione = 0;
					for(Iterator iCar = seduta.getMappaArticoli().keySet().iterator(); iCar.hasNext();) {
						ArticoloSeduta artSed = (ArticoloSeduta)seduta.getMappaArticoli().get(iCar.next());
						artSed.setIdSeduta(seduta.getId());
						artSed.setPosizione(posizione);
						boolean resultArtSed = insertArticoloSeduta(conn, artSed);
						if(resultArtSed) {
							posizione++;
						}
					}
				}
				//fine gestione articoli
				
				//  ========================== SEZIONE SEDI ===========================
				GestioneSede gestSede = new GestioneSede();
				//prima di inserire la sede, elimino quella eventualmente presente e associata
				gestSede.deleteSedeFromObj(conn, seduta.getId(), "Seduta", "SEDE_SEDUTA");
				//inserisco la sede se presente
				if(seduta.getSedeSeduta() != null) {
					// The site is recreated the same way as on insert, but the result of
					// insertSede is ignored here, so the return value reflects only the main row.
					seduta.getSedeSeduta().setIdObjectRif(seduta.getId());
					seduta.getSedeSeduta().setNomeObjectRif("Seduta");
					seduta.getSedeSeduta().setTipo("SEDE_SEDUTA");
					gestSede.insertSede(conn, seduta.getSedeSeduta());
				}
				//  ========================== FINE SEZIONE SEDI ===========================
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
	 * Metodo usato per eliminare una seduta avente l'idSeduta.
	 * 
	 * @param conn
	 * @param idSeduta
	 * @return
	 */
	public boolean deleteSeduta(Connection conn, int idSeduta) {
		// Returns true once the session row has been deleted; the cleanup of articles, site and
		// documents runs only in that case. SQL errors are printed rather than thrown, and one
		// raised during the cleanup still leaves true.
		boolean retVal = false;
		PreparedStatement sth = null;
		try {
			String sql = "delete from "+StringUtility.getNomeTable("seduta")+" where id=? ";
			sth = conn.prepareStatement(sql);
			sth.setInt(1, idSeduta);
			int rows = sth.executeUpdate();
			if(rows > 0) {
				retVal = true;
				
				//gestione articoli
				boolean result = deleteArticoliSedutaFromIdSeduta(conn, idSeduta);
				/** gestione delle sedi
				 * Sede associata alla seduta da cancellare
				 */
				GestioneSede gestSede = new GestioneSede();
				// Removes the site linked with the same object name and type used when it was
				// inserted.
				gestSede.deleteSedeFromObj(conn, idSeduta, "Seduta", "SEDE_SEDUTA");
				//fine gestione delle sedi
				
				//elimino tutti i documenti associati alla seduta
				GestioneDocInput gestDocIn = new GestioneDocInput();
				// The search object selects documents whose reference is this session id under the
				// name "Seduta"; each one is then deleted through GestioneDocInput.
				DocumentoInput docInSearch = new DocumentoInput();
				docInSearch.setIdObjectRif(idSeduta);
				docInSearch.setNomeObjectRif("Seduta");
				LinkedList listaIdDocIn = gestDocIn.getElencoIdDocInput(conn, docInSearch, null, "and", "");
				for(Iterator iDel = listaIdDocIn.iterator(); iDel.hasNext();) {
					Integer idDocIn = (Integer)iDel.next();
					boolean resultDocIn = gestDocIn.deleteDocumentoInput(conn, idDocIn);
					if(!resultDocIn) {
						result = false;
					}
				}
				//fine eliminazione documenti associati alla seduta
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
	 *
	 * @param conn
	 * @param listaSedute
	 * @param rb
	 * @return
	 * @throws SQLException
	 */
	public HashMap getFatturaFromListaSeduta(Connection conn, LinkedList listaSedute, ResourceBundle rb) throws SQLException {
		// Maps invoice id to invoice for the sessions that have one (idFattura above 0); sessions
		// without an invoice add nothing, and several sessions on the same invoice share one
		// entry.
		HashMap retVal = new HashMap();
		GestioneFatture gestFatt = new GestioneFatture();
		LinkedList listaIDFatt = new LinkedList();
		for(Iterator iter = listaSedute.iterator(); iter.hasNext();) {
			Seduta seduta = (Seduta)iter.next();
			if(seduta.getIdFattura() > 0) {
				listaIDFatt.add(new Integer(seduta.getIdFattura()));
			}
		}
		// Invoices are loaded in one call for the whole id list, which may contain duplicates and
		// may be empty.
		LinkedList listaFatt = gestFatt.getElencoFattureFromListaID(conn, listaIDFatt, rb);
		for(Iterator iFatt = listaFatt.iterator(); iFatt.hasNext();) {
			DocumentoFattura docFatt = (DocumentoFattura)iFatt.next();
			retVal.put(new Integer(docFatt.getId()), docFatt);
		}
		return retVal;
	}
	
	/**
	 * 
	 * @param conn
	 * @param listaSedute
	 * @param rb
	 * @return
	 * @throws SQLException 
	 */
	public HashMap getMappaDataEvasoFromListaSeduta(Connection conn, LinkedList listaSedute, ResourceBundle rb) throws SQLException {
		// For each session, the session's own payment date takes precedence; the payment date from
		// the invoice's attached document is used only when the first is empty, and sessions where
		// both are empty get no entry. For example, an empty payment date and a document date D
		// give D.
		HashMap retVal = new HashMap();
		HashMap mappaValoriSedute = getMappaValoriFromListaSeduta(conn, listaSedute, rb);
		for(Iterator iter = mappaValoriSedute.keySet().iterator(); iter.hasNext();) {
			Integer idSeduta = (Integer)iter.next();
			HashMap mappaValori = (HashMap)mappaValoriSedute.get(idSeduta);
			String dataEvasoSeduta = (String)mappaValori.get("{#dataEvasoSeduta}");
			String dataEvasoDocIn = (String)mappaValori.get("{#dataEvasoDocIn}");
			if(!"".equals(dataEvasoSeduta)) {
				retVal.put(idSeduta, dataEvasoSeduta);
			}
			else if(!"".equals(dataEvasoDocIn)) {
				retVal.put(idSeduta, dataEvasoDocIn);
			}
			
		}
		return retVal;
	}
	
	/**
	 * Metodo utilizzato per ottenere una mappa dei valori (id->{#key}) dalla lista di sedute passata.
	 * 
	 * Nella mappa finale le chiavi sono gli id delle sedute
	 * 
	 * @param conn
	 * @param listaSedute
	 * @param rb
	 * @return
	 * @throws SQLException 
	 */
	public HashMap getMappaValoriFromListaSeduta(Connection conn, LinkedList listaSedute, ResourceBundle rb) throws SQLException {
		// Returns session id mapped to a map of "{#...}" placeholders; the invoice and document
		// calls below run once for each session, so this is costly on long lists.
		HashMap retVal = new HashMap();
		GestioneDocInput gestDocIn = new GestioneDocInput();
		GestioneFatture gestFatt = new GestioneFatture();
		for(Iterator iter = listaSedute.iterator(); iter.hasNext();) {
			Seduta seduta = (Seduta)iter.next();
			HashMap mappaValori = new HashMap();
			Integer idSeduta = new Integer(seduta.getId());
			mappaValori.put("{#dataSeduta}", seduta.getData());
			mappaValori.put("{#dataEvasoSeduta}", !"".equals(seduta.getDataPagamento()) ? seduta.getDataPagamento() : "");
			// The date passed here is today's date as dd-MM-yyyy.
			String dataFatturaTmp = StringUtility.getDataFromTimeStamp(Long.toString(System.currentTimeMillis()), "dd-MM-yyyy");
			// An invoice document is built from the session in memory with that date, and its
			// values are recalculated, so the totals reflect the session's current articles
			// whether or not it was ever invoiced.
			DocumentoFattura docFattTmp = gestFatt.getDocumentoFatturaFromSeduta(conn, "", dataFatturaTmp, seduta, rb);
			HashMap mappaDatiFatturaTmp = gestFatt.getMappaReplaceFattura(docFattTmp, rb);
			gestFatt.aggiornaValoriCalcoli(conn, rb, docFattTmp, mappaDatiFatturaTmp);
			// Amounts are taken from the recalculated invoice map under "{#totaleDocDouble}" and
			// "{#lordoMerceDouble}", defaulting to "" when a key is missing.
			mappaValori.put("{#importoSedutaDouble}", StringUtility.getValueFromKey(mappaDatiFatturaTmp, "{#totaleDocDouble}", ""));
			mappaValori.put("{#lordoMerceSedutaDouble}", StringUtility.getValueFromKey(mappaDatiFatturaTmp, "{#lordoMerceDouble}", ""));
			// These defaults describe a session without an invoice: no payment date, amount "0"
			// and invoice id "-1".
			mappaValori.put("{#dataEvasoDocIn}", "");
			mappaValori.put("{#importoDocInDouble}", "0");
			mappaValori.put("{#idFattura}", Integer.toString(-1));
			if(seduta.getIdFattura() > 0) {//se la seduta ha associata una fattura
				mappaValori.put("{#idFattura}", Integer.toString(seduta.getIdFattura()));
				DocumentoInput docInSearch = new DocumentoInput();
				docInSearch.setIdObjectRif(seduta.getIdFattura());
				docInSearch.setNomeObjectRif("Fattura");
				LinkedList listaIdDocIn = gestDocIn.getElencoIdDocInput(conn, docInSearch, null, "and", "");
				// Scans every document attached to the linked invoice and every due date of each;
				// each one overwrites the same two keys, so the last due date of the last document
				// wins. With totals 100 and then 50, the amount becomes "50.0", the format of
				// Double.toString.
				for(Iterator iDocIn = listaIdDocIn.iterator(); iDocIn.hasNext();) {
					Integer idDocIn = (Integer)iDocIn.next();
					LinkedHashMap mappaScadenze = gestDocIn.getElencoScadenzefromIdDoc(conn, idDocIn, rb);
					for(Iterator iDocScad = mappaScadenze.keySet().iterator(); iDocScad.hasNext();) {
						DocumentoInputScadenze docInScad = (DocumentoInputScadenze)mappaScadenze.get(iDocScad.next());
						mappaValori.put("{#dataEvasoDocIn}", docInScad.getDataEvaso());
						mappaValori.put("{#importoDocInDouble}", Double.toString(docInScad.getTotale()));
					}
				}
			}
			retVal.put(idSeduta, mappaValori);
		}
		return retVal;
	}
	
	/**
	 * Metodo utilizzato per restituire una lista degli ID di tutte le sedute non ancora fatturate dall'elenco di sedute passate.
	 * 
	 * @param conn
	 * @param listaIDSedute
	 * @param rb
	 * @return
	 * @throws SQLException 
	 */
	public LinkedList getListaIdSedutaNonFatturate(Connection conn, LinkedList listaIDSedute, ResourceBundle rb) throws SQLException {
		// Loads the full sessions, including client and articles, only to keep those with
		// idFattura of 0 or less; the result follows the order of the input list.
		LinkedList retVal = new LinkedList();
		for(Iterator iter = (getElencoSedutaFromListaID(conn, listaIDSedute, rb)).iterator(); iter.hasNext();) {
			Seduta seduta = (Seduta)iter.next();
			if(seduta.getIdFattura() <= 0) {
				retVal.add(new Integer(seduta.getId()));
			}
		}
		return retVal;
	}
	
	/**
	 * Metodo usato per restituire una mappa in cui, come key troviamo i campi usati nei moduli "Scheda Seduta" e come valore il loro valore presente nell'oggetto "Seduta"
	 * 
	 * @param seduta
	 * @return
	 */
	public HashMap getMappaDatiSedutaPerForm(Seduta seduta) {
		// Keys are the field names of the session form; the client and cost-centre keys are absent
		// when those objects are null, and the date and payment date are turned from stored
		// timestamps into dd-MM-yyyy text.
		HashMap retVal = new HashMap();
		if(seduta != null) {
			
			retVal.put("id", Integer.toString(seduta.getId()));
			retVal.put("idFattura", Integer.toString(seduta.getIdFattura()));
			if(seduta.getCliente() != null) {
				retVal.put("idContatto", Integer.toString(seduta.getCliente().getId()));
				retVal.put("codiceContatto", seduta.getCliente().getCodice());
				retVal.put("nomeContatto", seduta.getCliente().getNome());
				retVal.put("cognomeContatto", seduta.getCliente().getCognome());
			}
			retVal.put("data", StringUtility.getDataFromTimeStamp(seduta.getData(), "dd-MM-yyyy"));
			retVal.put("durata", seduta.getDurata());
			retVal.put("dataPagamento", StringUtility.getDataFromTimeStamp(seduta.getDataPagamento(), "dd-MM-yyyy"));
			if(seduta.getCentroCosto() != null) {
				retVal.put("idCentroCosto", Integer.toString(seduta.getCentroCosto().getId()));
				retVal.put("nomeCentroCosto", seduta.getCentroCosto().getNome());
			}
			retVal.put("note", seduta.getNote());
			retVal.put("descrizione", seduta.getDescrizione());
			retVal.put("owner", seduta.getOwner());
			retVal.put("timeStampCreazione", seduta.getTimeStampCreazione());
			// The stored modification stamp is exposed under "timeModifica", the value
			// updateSeduta compares against the row.
			retVal.put("timeModifica", seduta.getTimeStampModifica());
	
		}
		
		return retVal;
	}
	
	/**
	 * 
	 * @param conn
	 * @param seduta da controllare.
	 * @return
	 * @throws SQLException 
	 */
	public HashMap getElencoInfoSedutaGiaPresenti(Connection conn, Seduta seduta, ResourceBundle rb) throws SQLException {
		HashMap retVal = new HashMap();
		//aggiungere il controllo per la data evasa coincidente
		return retVal;
	}
	
	/**
	 * Metodo usato per la validazione delle informazioni della seduta.
	 * 
	 * @param conn
	 * @param seduta da controllare.
	 * @return
	 */
	public HashMap getElencoInfoSedutaNonValidi(Connection conn, Seduta seduta, ResourceBundle rb) {
		HashMap retVal = new HashMap();
		//qui aggiungere il controllo per la data evasa coincidente
		return retVal;
	}
	
	public CostoPrezzoInput sistemaCaratteriSpecialiCostoPrezzo(Connection conn, CostoPrezzoInput cpIn) {
		// Works on the copy returned by Utility.clone, so the caller's object keeps its text; when
		// the clone is null, null is returned.
		CostoPrezzoInput retVal = (CostoPrezzoInput)Utility.clone(cpIn);
		if(retVal != null) {
			retVal.setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getDescrizione()));
		}
		return retVal;
	}
	
	/**
	 * Metodo utilizzato per tornare la lista di articoli associati ad una seduta (ordinato per posizione)
	 * 
	 * @param conn
	 * @param idSeduta
	 * @param rb
	 * @return
	 * @throws SQLException 
	 */
	public LinkedHashMap getElencoArticoliSedutafromIdSeduta(Connection conn, int idSeduta, ResourceBundle rb) throws SQLException {
		// Returns the session's articles ordered by position; the LinkedHashMap keeps that order,
		// which insert and update rely on when they renumber positions.
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap retVal = new LinkedHashMap();
		try {
			
			GestioneSettaggi gestSet = new GestioneSettaggi();
			// The unit and VAT lookup maps are loaded once per call, and each row resolves its ids
			// through them.
			LinkedHashMap mappaUnitaMisura = gestSet.getElencoUnitaMisura(conn, rb, true);
			LinkedHashMap mappaAliquoteIva = gestSet.getElencoAliquoteIva(conn, rb, true);
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idSeduta, idArticolo, codiceArticolo, tipo, descrizione, idUnitaMisura, ");
			sb.append("prezzo, imponibile, sconto, qta, idAliquotaIva, posizione, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM "+StringUtility.getNomeTable("sedutaArticoli")+" ");
			sb.append("WHERE idSeduta = ? ");
			sb.append("order by posizione");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idSeduta);
			rs = sth.executeQuery();
			while(rs.next()) {
				ArticoloSeduta artSed = new ArticoloSeduta();
				artSed.setId(rs.getInt("id"));
				artSed.setIdSeduta(rs.getInt("idSeduta"));
				artSed.setIdArticolo(rs.getInt("idArticolo"));
				artSed.setCodiceArticolo(rs.getString("codiceArticolo"));
				artSed.setTipo(rs.getString("tipo"));
				artSed.setDescrizione(rs.getString("descrizione"));
				// Ids of 0 or less become -1 before the lookup, matching the -1 written for a
				// missing unit or VAT rate on insert.
				int idUnitaMisura = rs.getInt("idUnitaMisura") <= 0 ? -1 : rs.getInt("idUnitaMisura");
				artSed.setUnitaMisura((UnitaMisura)mappaUnitaMisura.get(new Integer(idUnitaMisura)));
				artSed.setPrezzoBase(rs.getDouble("prezzo"));
				artSed.setImponibile(rs.getDouble("imponibile"));
				artSed.setSconto(rs.getDouble("sconto"));
				artSed.setQta(rs.getDouble("qta"));
				int idAliquotaIva = rs.getInt("idAliquotaIva") <= 0 ? -1 : rs.getInt("idAliquotaIva");
				artSed.setAliquotaIva((AliquotaIva)mappaAliquoteIva.get(new Integer(idAliquotaIva)));
				artSed.setPosizione(rs.getInt("posizione"));
				artSed.setOwner(rs.getString("owner"));
				artSed.setOwnerModifica(rs.getString("ownerModifica"));
				artSed.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				artSed.setTimeStampModifica(rs.getString("timeStampModifica"));
				// The key is built from the article id with -1 as the first argument; if two rows
				// produce the same key, the later row replaces the earlier value but keeps the
				// earlier row's place in the order.
				String keyMappa = StringUtility.getKeyMappaArticolo(-1, artSed.getIdArticolo());
				retVal.put(keyMappa, artSed);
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
	 * Metodo utilizzato per inserire l'articoloSeduta nel database nella tabella corrente.
	 * 
	 * @param conn
	 * @param articoloSed
	 * @return
	 * @throws SQLException 
	 */
	public boolean insertArticoloSeduta(Connection conn, ArticoloSeduta articoloSed) throws SQLException {
		// Returns true when a row was inserted; unlike insertSedutaReturnID it writes the creation
		// and modification stamps exactly as the object holds them, with no current-time stamping.
		PreparedStatement sthInsert = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO "+StringUtility.getNomeTable("sedutaArticoli")+" ");
			sb.append("(idSeduta, idArticolo, codiceArticolo, tipo, descrizione, idUnitaMisura, prezzo, ");
			sb.append("imponibile, sconto, qta, idAliquotaIva, posizione, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica) ");
			sb.append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			sthInsert = conn.prepareStatement(sb.toString());

			sthInsert.setInt(1, articoloSed.getIdSeduta());
			sthInsert.setInt(2, articoloSed.getIdArticolo());
			sthInsert.setString(3, articoloSed.getCodiceArticolo());
			sthInsert.setString(4, articoloSed.getTipo());
			sthInsert.setString(5, articoloSed.getDescrizione());
			// A missing unit of measure or VAT rate is stored as -1, which the loader maps back to
			// null through its lookup maps.
			int idUnitaMisura = -1;
			if(articoloSed.getUnitaMisura() != null) {
				idUnitaMisura = articoloSed.getUnitaMisura().getId();
			}
			sthInsert.setInt(6, idUnitaMisura);
			sthInsert.setDouble(7, articoloSed.getPrezzoBase());
			sthInsert.setDouble(8, articoloSed.getImponibile());
			sthInsert.setDouble(9, articoloSed.getSconto());
			sthInsert.setDouble(10, articoloSed.getQta());
			int idAliquotaIva = -1;
			if(articoloSed.getAliquotaIva() != null) {
				idAliquotaIva = articoloSed.getAliquotaIva().getId();
			}
			sthInsert.setInt(11, idAliquotaIva);
			sthInsert.setInt(12, articoloSed.getPosizione());
			sthInsert.setString(13, articoloSed.getOwner());
			sthInsert.setString(14, articoloSed.getOwnerModifica());
			sthInsert.setString(15, articoloSed.getTimeStampCreazione());
			sthInsert.setString(16, articoloSed.getTimeStampModifica());
			int righeInserite = sthInsert.executeUpdate();
			if(righeInserite > 0) {
				retVal = true;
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
	 * Metodo usato per restituire una mappa in cui, come key troviamo i campi usati nei moduli "Scheda Seduta" relativamente all'articolo associato alla seduta e come valore il loro valore presente nell'oggetto "ArticoloSeduta"
	 * 
	 * @param artSed
	 * @throws SQLException 
	 */
	public HashMap getMappaDatiArticoloSedutaPerForm(ArticoloSeduta artSed) throws SQLException {
		// Keys are the article field names used in the session form.
		HashMap retVal = new HashMap();
		if(artSed != null) {
			
			retVal.put("idARTSed", Integer.toString(artSed.getId()));
			// Spaces in the article code become "&nbsp;" so HTML rendering keeps them; a null code
			// becomes "".
			retVal.put("codiceARTSed", artSed.getCodiceArticolo() != null ? (artSed.getCodiceArticolo().replaceAll(" ", "&nbsp;")) : "");
			retVal.put("tipoARTSed", artSed.getTipo());
			retVal.put("descrizioneARTSed", artSed.getDescrizione());
			if(artSed.getUnitaMisura() != null) {
				retVal.put("idUnitaMisuraARTSed", Integer.toString(artSed.getUnitaMisura().getId()));
			}
			// Negative price, discount, taxable amount or quantity is shown as an empty field; for
			// example a price of -1 gives "", while 12.5 is formatted by getStrFromDouble.
			retVal.put("prezzoARTSed",  artSed.getPrezzoBase() < 0 ? "" : StringUtility.getStrFromDouble(artSed.getPrezzoBase()));
			retVal.put("scontoARTSed",  artSed.getSconto() < 0 ? "" : StringUtility.getStrFromDouble(artSed.getSconto()));
			retVal.put("imponibileARTSed",  artSed.getImponibile() < 0 ? "" : StringUtility.getStrFromDouble(artSed.getImponibile()));
			retVal.put("qtaARTSed", artSed.getQta() < 0 ? "" : StringUtility.getStrFromDouble(artSed.getQta()));
			if(artSed.getAliquotaIva() != null) {
				retVal.put("idAliquotaIvaARTSed", Integer.toString(artSed.getAliquotaIva().getId()));
			}
			retVal.put("owner", artSed.getOwner());
			retVal.put("timeStampCreazione", artSed.getTimeStampCreazione());
			retVal.put("timeModifica", artSed.getTimeStampModifica());		
		}
		return retVal;
	}
	
	/**
	 * Metodo usato per cancellare tutti gli articoliSeduta associati alla seduta con idSeduta.
	 * 
	 * @param conn
	 * @param idSeduta
	 * @return
	 */
	public boolean deleteArticoliSedutaFromIdSeduta(Connection conn, int idSeduta) {
		// Returns false both when no rows matched and when an SQL error occurred, since the error
		// is printed rather than thrown, so callers cannot tell a session with no articles from a
		// failure.
		boolean retVal = false;
		PreparedStatement sth = null;
		try {
			String sql = "delete from "+StringUtility.getNomeTable("sedutaArticoli")+" where idSeduta=? ";
			sth = conn.prepareStatement(sql);
			sth.setInt(1, idSeduta);
			int rows = sth.executeUpdate();
			if(rows > 0) {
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
	 * 
	 * @param conn
	 * @param idSeduta
	 * @param idFattura
	 * @param idOwner
	 * @return
	 * @throws SQLException 
	 */
	public boolean setIdFatturaInSeduta(Connection conn, int idSeduta, int idFattura, String idOwner) throws SQLException {
		// Links a session to an invoice and records who changed it; the modification stamp is not
		// changed, so a copy loaded earlier can still pass the check in updateSeduta.
		PreparedStatement sth = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE "+StringUtility.getNomeTable("seduta")+" set ");
			sb.append("idFattura=?, ownerModifica=? ");
			sb.append("WHERE id = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idFattura);
			sth.setString(2, idOwner);
			sth.setInt(3, idSeduta);
			int righeAggiornate = sth.executeUpdate();
			if(righeAggiornate != 0) {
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
	 * funziona come delete perche inserisce -1 come fattura associata in tutte le sedute aventi idFattura uguale a quella usata in ingresso
	 * @param conn
	 * @param idFattura
	 * @return
	 * @throws SQLException
	 */
	public boolean deleteRifIdFatturaFromIdFattura(Connection conn, int idFattura) throws SQLException {
		// Unlinks every session from the invoice by setting idFattura to -1; returns true when at
		// least one session was linked, and it also leaves the modification stamps untouched.
		PreparedStatement sth = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE "+StringUtility.getNomeTable("seduta")+" set ");
			sb.append("idFattura=? ");
			sb.append("WHERE idFattura = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, -1);
			sth.setInt(2, idFattura);
			int righeAggiornate = sth.executeUpdate();
			if(righeAggiornate != 0) {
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
	 * Metodo utilizzato per creare il PDF del modulo cliente a partire dal template.
	 * 
	 * @param c
	 * @param urlContext
	 * @param dirTemp
	 * @param rb
	 * @param cliente
	 * @return
	 */
	public ByteArrayOutputStream creaPDF(Connection c, String urlContext, String dirTemp, ResourceBundle rb, Cliente cliente) {
		// The template text is read from the file store under a fixed name, while the template
		// files are extracted into dirTemp; that path is used for relative resources and fonts.
		GestioneFileDB gestFileDB = new GestioneFileDB();
		GestioneTemplate gestTemp = new GestioneTemplate();
		String template_xhtml = gestFileDB.getStringFromFileDB(c, "MODULI-CLI.template", rb);
		String pathFileTemplate = gestTemp.caricaFileTemplateModuliClienteFromFileDB(c, dirTemp, rb);
		
		ByteArrayOutputStream baosOut = new ByteArrayOutputStream();
		// The client is escaped for HTML on a copy before its values are put into the template.
		cliente = sistemaCaratteriSpecialiCliente(cliente);
		HashMap mappaReplace = getMappaReplaceCliente(cliente, rb);
		mappaReplace.put("{#pathFileTemplate}", StringUtility.getPathPerHtml(pathFileTemplate));
		// Today's date, as dd-MM-yyyy, fills the "{#dataOggi}" placeholder.
		mappaReplace.put("{#dataOggi}", StringUtility.getDataFromTimeStamp(Long.toString(System.currentTimeMillis()), "dd-MM-yyyy"));
		template_xhtml = StringUtility.sostituisciValoriMappa(template_xhtml, mappaReplace);
		
		try {

			String htmlCompleto = template_xhtml;
			// The "{#%#}" marker becomes a literal percent sign only after the map substitution,
			// so a marker coming from a client value is converted as well.
			htmlCompleto = StringUtility.replaceString(htmlCompleto, "{#%#}", "\u0025");

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// The filled template is parsed as XML from UTF-8 bytes, so it must be well-formed
			// XHTML; a value that breaks the markup ends in the catch block and the method returns
			// an empty stream.
			Document doc = builder.parse(new ByteArrayInputStream(htmlCompleto.getBytes("UTF-8")));

			ITextRenderer renderer = new ITextRenderer();
			ITextFontResolver resolver = renderer.getFontResolver();
			// Fonts are registered from the extracted template directory, and urlContext is the
			// base for resolving relative links in the document.
			resolver.addFontDirectory(pathFileTemplate, true);
			renderer.setDocument(doc, urlContext);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			renderer.layout();
			renderer.createPDF(baos);
			baos.close();

			// The rendered PDF is read back and passed through PdfStamper, with no stamping
			// operations, into baosOut, which is the stream returned.
			PdfReader inputPDF = new PdfReader(new ByteArrayInputStream(baos.toByteArray()));
			inputPDF.getNumberOfPages();

			PdfStamper stamper = new PdfStamper(inputPDF, baosOut);
			stamper.close();
		} catch(Throwable t) {
			// Any failure, including errors, is printed and swallowed; the caller receives
			// whatever baosOut holds, possibly nothing.
			t.printStackTrace();
		}
		return baosOut;
	}
	
	public Cliente sistemaCaratteriSpecialiCliente(Cliente cliente) {
		// Escapes the client's text fields, accounting data and both addresses on the copy made by
		// Utility.clone, checking each nested object for null before touching it.
		Cliente retVal = (Cliente)Utility.clone(cliente);
		if(retVal != null) {
			retVal.setCodice(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getCodice()));
			retVal.setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getNome()));
			retVal.setCognome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getCognome()));
			retVal.setPartitaIVA(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getPartitaIVA()));
			retVal.setNote(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getNote()));
			if(retVal.getContabile() != null) {
				if(retVal.getContabile().getAliquotaIva() != null) {
					retVal.getContabile().getAliquotaIva().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getContabile().getAliquotaIva().getNome()));
					retVal.getContabile().getAliquotaIva().setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getContabile().getAliquotaIva().getDescrizione()));
				}
				if(retVal.getContabile().getBanca() != null) {
					retVal.getContabile().setBanca(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getContabile().getBanca()));
				}
				if(retVal.getContabile().getCondizioniPagamento() != null) {
					retVal.getContabile().getCondizioniPagamento().setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getContabile().getCondizioniPagamento().getDescrizione()));
				}
			}
			if(retVal.getSedeAmministrativa() != null) {
				retVal.getSedeAmministrativa().setCap(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAmministrativa().getCap()));
				retVal.getSedeAmministrativa().setCitta(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAmministrativa().getCitta()));
				retVal.getSedeAmministrativa().setFax(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAmministrativa().getFax()));
				retVal.getSedeAmministrativa().setIndirizzo(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAmministrativa().getIndirizzo()));
				retVal.getSedeAmministrativa().setMobile(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAmministrativa().getMobile()));
				retVal.getSedeAmministrativa().setNazione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAmministrativa().getNazione()));
				retVal.getSedeAmministrativa().setNote(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAmministrativa().getNote()));
				retVal.getSedeAmministrativa().setRiferimento(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAmministrativa().getRiferimento()));
				retVal.getSedeAmministrativa().setTelefono(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAmministrativa().getTelefono()));
				retVal.getSedeAmministrativa().setRiferimento(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAmministrativa().getRiferimento()));
			}
			if(retVal.getSedeLegale() != null) {
				retVal.getSedeLegale().setCap(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeLegale().getCap()));
				retVal.getSedeLegale().setCitta(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeLegale().getCitta()));
				retVal.getSedeLegale().setFax(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeLegale().getFax()));
				retVal.getSedeLegale().setIndirizzo(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeLegale().getIndirizzo()));
				retVal.getSedeLegale().setMobile(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeLegale().getMobile()));
				retVal.getSedeLegale().setNazione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeLegale().getNazione()));
				retVal.getSedeLegale().setNote(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeLegale().getNote()));
				retVal.getSedeLegale().setRiferimento(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeLegale().getRiferimento()));
				retVal.getSedeLegale().setTelefono(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeLegale().getTelefono()));
				retVal.getSedeLegale().setRiferimento(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeLegale().getRiferimento()));
			}
		}
		return retVal;
	}
	
	/**
	 * Metodo utilizzato per ottenere la mappa dei valori ({#key}->valore) del cliente da sostituire nel template.
	 * 
	 * @param cliente
	 * @param rb
	 * @return
	 */
	public HashMap getMappaReplaceCliente(Cliente cliente, ResourceBundle rb) {
		// Builds the placeholder map for the client template; a null client gives an empty map, so
		// every placeholder stays unreplaced.
		HashMap retVal = new HashMap();
		if(cliente != null) {
			// Page number and page count are inserted as empty span elements with those ids rather
			// than as text.
			retVal.put("{#pagenumber}", "<span id='pagenumber'/>");
			retVal.put("{#pagecount}", "<span id='pagecount'/>");
			retVal.put("{#codice}", cliente.getCodice());
			retVal.put("{#nome}", cliente.getNome());
			retVal.put("{#cognome}", cliente.getCognome());
			retVal.put("{#codiceFiscale}", cliente.getCodiceFiscale());
			//se l'utente ha inserito "x" come partita iva, non la stampo
			String strFattPiva = "&nbsp;";
			// A VAT number or certified mail address of "x", in either case, is replaced by
			// "&nbsp;" so that field is printed blank.
			if(cliente != null && !"x".equalsIgnoreCase(cliente.getPartitaIVA())) {
				strFattPiva = cliente.getPartitaIVA();
			}
			retVal.put("{#pIVA_CFCli}", strFattPiva);
			retVal.put("{#mail}", cliente.getMail());
			retVal.put("{#note}", cliente.getNote());
			
			//se l'utente ha inserito "x" come pec, non la stampo
			String strPec = "&nbsp;";
			if(cliente != null && !"x".equalsIgnoreCase(cliente.getPec())) {
				strPec = cliente.getPec();
			}
			retVal.put("{#pec}", strPec);
			retVal.put("{#codiceSDI}", cliente.getCodiceSDI());
			
			Sede sedeAmministrativa = cliente.getSedeAmministrativa();
			// A missing administrative or legal address puts "&nbsp;" in every one of its
			// placeholders, so table cells in the template never end up empty.
			retVal.put("{#indirizzoAmm}", sedeAmministrativa != null ? sedeAmministrativa.getIndirizzo() : "&nbsp;");
			retVal.put("{#cittaAmm}", sedeAmministrativa != null ? sedeAmministrativa.getCitta() : "&nbsp;");
			retVal.put("{#capAmm}", sedeAmministrativa != null ? sedeAmministrativa.getCap() : "&nbsp;");
			retVal.put("{#telefonoAmm}", sedeAmministrativa != null ? sedeAmministrativa.getTelefono() : "&nbsp;");
			retVal.put("{#provAmm}", sedeAmministrativa != null ? sedeAmministrativa.getProvincia() : "&nbsp;");
			retVal.put("{#faxAmm}", sedeAmministrativa != null ? sedeAmministrativa.getFax() : "&nbsp;");
			retVal.put("{#mailAmm}", sedeAmministrativa != null ? sedeAmministrativa.getMail() : "&nbsp;");
			retVal.put("{#mobileAmm}", sedeAmministrativa != null ? sedeAmministrativa.getMobile() : "&nbsp;");
			retVal.put("{#nazioneAmm}", sedeAmministrativa != null ? sedeAmministrativa.getNazione() : "&nbsp;");
			retVal.put("{#rifAmm}", sedeAmministrativa != null ? sedeAmministrativa.getRiferimento() : "&nbsp;");
			
			Sede sedeLegale = cliente.getSedeLegale();
			retVal.put("{#indirizzoLeg}", sedeLegale != null ? sedeLegale.getIndirizzo() : "&nbsp;");
			retVal.put("{#cittaLeg}", sedeLegale != null ? sedeLegale.getCitta() : "&nbsp;");
			retVal.put("{#capLeg}", sedeLegale != null ? sedeLegale.getCap() : "&nbsp;");
			retVal.put("{#telefonoLeg}", sedeLegale != null ? sedeLegale.getTelefono() : "&nbsp;");
			retVal.put("{#provLeg}", sedeLegale != null ? sedeLegale.getProvincia() : "&nbsp;");
			retVal.put("{#faxLeg}", sedeLegale != null ? sedeLegale.getFax() : "&nbsp;");
			retVal.put("{#mailLeg}", sedeLegale != null ? sedeLegale.getMail() : "&nbsp;");
			retVal.put("{#mobileLeg}", sedeLegale != null ? sedeLegale.getMobile() : "&nbsp;");
			retVal.put("{#nazioneLeg}", sedeLegale != null ? sedeLegale.getNazione() : "&nbsp;");
			retVal.put("{#rifLeg}", sedeLegale != null ? sedeLegale.getRiferimento() : "&nbsp;");
			
			Contabile contabileCliente = cliente.getContabile();
			retVal.put("{#bancaCli}", contabileCliente != null ? contabileCliente.getBanca() : "&nbsp;");
			retVal.put("{#IBANCli}", contabileCliente != null ? contabileCliente.getIban() : "&nbsp;");
			retVal.put("{#abiCli}", contabileCliente != null ? contabileCliente.getAbi() : "&nbsp;");
			retVal.put("{#cabcli}", contabileCliente != null ? contabileCliente.getCab() : "&nbsp;");
			
			// Payment terms and VAT rate default to "&nbsp;" and are overwritten only when the
			// accounting data and the nested object are both present.
			retVal.put("{#condPay}", "&nbsp;");
			if(contabileCliente != null && contabileCliente.getCondizioniPagamento() != null) {
				retVal.put("{#condPay}", contabileCliente.getCondizioniPagamento().getCodice());
			}
			retVal.put("{#aliquotaCli}", "&nbsp;");
			if(contabileCliente != null && contabileCliente.getAliquotaIva() != null) {
				retVal.put("{#aliquotaCli}", contabileCliente.getAliquotaIva().getNome());
			}
			
			CentroCosto centroCosto = cliente.getCentroCosto();
			retVal.put("{#CCCodice}", centroCosto != null ? centroCosto.getCodice() : "&nbsp;");
			retVal.put("{#CCNome}", centroCosto != null ? centroCosto.getNome() : "&nbsp;");
			retVal.put("{#CCDescrizione}", centroCosto != null ? centroCosto.getDescrizione() : "&nbsp;");
		}
		return retVal;
	}
	
	/**
	 * Metodo utilizzato per ottenere, per ogni idFattura della lista, la lista degli id dei centri di costo delle sedute associate
	 * 
	 * @param conn
	 * @param listaID
	 * @param rb
	 * @return
	 * @throws SQLException 
	 */
	public HashMap<Integer, LinkedList> getMappaCCSeduteFromListaIdFatture(Connection conn, LinkedList listaID, ResourceBundle rb) throws SQLException {
		// Maps each invoice id to the distinct cost-centre ids of its sessions, in the order first
		// seen; an invoice whose sessions all lack a valid cost centre has no entry.
		HashMap<Integer, LinkedList> retVal = new HashMap<Integer, LinkedList>();
		PreparedStatement sth = null;
		ResultSet rs = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idFattura, idCentroCosto ");
			sb.append("FROM "+StringUtility.getNomeTable("seduta")+" ");
			// The invoice ids go into the WHERE condition through getSQLString, so no parameters
			// are bound.
			sb.append("WHERE "+StringUtility.getSQLString("idFattura", listaID, true, false)+" ");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while(rs.next()) {
				rs.getInt("id");
				int idFattura = rs.getInt("idFattura");
				int idCentroCosto = rs.getInt("idCentroCosto");
				// Only ids above 0 count, so the -1 and 0 "none" values never appear in the lists.
				if(idCentroCosto > 0) {//considero solo i centri di costo validi
					
					LinkedHashSet listaCC = new LinkedHashSet();
					if(retVal.get(idFattura) != null) {//prima devo riprendere la lista di prima per quella idFattura
						// The existing list is copied into a LinkedHashSet so adding drops
						// duplicates: rows (F5, 2), (F5, 3), (F5, 2) leave F5 mapped to [2, 3].
						listaCC = new LinkedHashSet(((LinkedList)retVal.get(idFattura)));
					}
					listaCC.add(new Integer(idCentroCosto));
					// A new list is stored after every row; the int key is boxed, so the get above
					// and this put use equal Integer keys.
					retVal.put(new Integer(idFattura), new LinkedList(listaCC));

					
				}
			}
		} finally {
			// As elsewhere, each close is guarded separately so a null or failing statement or
			// result set cannot hide the original exception.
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
	
	
	
	
	
}
