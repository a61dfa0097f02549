/*
 * Stores and retrieves cost/price input records, each a header row in the costoPrezzoInput table
 * with article lines in costoPrezzoInputArticoli, and builds such records from invoices, supplier
 * orders, price lists and stock movements. Searching takes two steps. getElencoIdCostoPrezzoInput
 * builds filtered SQL and prunes the IDs by user visibility, then
 * getElencoCostoPrezzoInputFromListaID loads the full headers in that ID order, each filled by
 * getElencoArticoliCostoPrezzoInputfromIdCP. Insert and update write the header first and then the
 * lines, stamping each line with the header id and a position counted from 0. The latest-price
 * lookups chain the search, the load and a scan of the lines; the class has no fields and works on
 * the Connection each caller passes.
 */
package it.jalrara.logica;

import it.jalrara.bean.ArticoloListino;
import it.jalrara.bean.DocumentoListino;
import it.jalrara.bean.AliquotaIva;
import it.jalrara.bean.Articolo;
import it.jalrara.bean.ArticoloCostoPrezzoInput;
import it.jalrara.bean.ArticoloFattura;
import it.jalrara.bean.ArticoloMovimentoMagazzino;
import it.jalrara.bean.ArticoloOrdineFornitore;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.CostoPrezzoInput;
import it.jalrara.bean.DocumentoFattura;
import it.jalrara.bean.DocumentoOrdineFornitore;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.MovimentoMagazzino;
import it.jalrara.bean.UnitaMisura;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

/**
 * Instances carry no state, so a new one can be created per use, as the methods here do with the
 * other Gestione classes.
 */
public class GestioneCostiPrezziInput {

	
	/**
	 * Returns the Integer IDs of headers matching mappaFiltri, sorted as requested. Recognised
	 * keys: fOggetto, a CostoPrezzoInput whose non-empty fields act as criteria; fCodice, a
	 * substring of an article code; fIdObj, an article id; oData and oCodice, sort directions.
	 * Each criterion is appended with operatore in front of it, so "and" narrows the result and
	 * any other value widens it. Rows are then pruned in Java by the owners visible to utente and
	 * by its ViewCliente/ViewFornitore permissions; a null utente disables both checks.
	 */
	public LinkedList getElencoIdCostoPrezzoInput(Connection conn, LinkedHashMap mappaFiltri, Utente utente, String operatore) throws SQLException {
		
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		try {
			// cerco la lista degli id degli utenti visibili per l'utente corrente
			LinkedList listaIdUtentiVisibili = null;
			
			// With no user both flags are true, so the contact-type check in the result loop never
			// drops a row.
			boolean viewCliente = (utente != null ? utente.getCodAzioniPermesse().contains("ViewCliente") : true);
			boolean viewFornitore = (utente != null ? utente.getCodAzioniPermesse().contains("ViewFornitore") : true);
			
			if (utente != null) {
				GestioneUtente gestUtente = new GestioneUtente();
				// Stays null when utente is null, which is what switches off the owner check in
				// the result loop.
				listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, utente.getIdUser());
			}
			
			// An empty map lets the get calls below run with every criterion null, so only the
			// base WHERE and the default order apply.
			if (mappaFiltri == null) {
				mappaFiltri = new LinkedHashMap();
			}
			
			// ricerca per Cliente/Fornitore/Articolo
			CostoPrezzoInput cpInSearch = (CostoPrezzoInput) mappaFiltri.get("fOggetto");
			String codArtSearch = (String) mappaFiltri.get("fCodice");
			// Cast to Integer, so the value stored under this key must be a boxed int;
			// getUltimoArtCostoPrezzoFromIdArticolo passes an int, which autoboxes.
			Integer idArtSearch = (Integer) mappaFiltri.get("fIdObj");
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT CPI.id as ID, CPI.tipoContatto AS TIPOCONTATTO, CPI.owner AS OWNER ");
			sb.append("FROM " + StringUtility.getNomeTable("costoPrezzoInput") + " AS CPI ");
			// The line table is joined only when an article criterion is present, because only the
			// two article filters below refer to the CPIA alias.
			if (codArtSearch != null || idArtSearch != null) {
				sb.append("LEFT OUTER JOIN " + StringUtility.getNomeTable("costoPrezzoInputArticoli") + " AS CPIA ");
				sb.append("ON CPI.id = CPIA.idCPInput ");
			}
			// The seed condition is neutral for the chosen operator. With "and", 1=1 is true and
			// the appended terms decide. With any other operator, such as "or", 1!=1 is false, so
			// a row must satisfy at least one term. A non-"and" operator with no criteria at all
			// returns nothing.
			if ("and".equalsIgnoreCase(operatore)) {
				sb.append("WHERE 1=1 ");
			} else {
				sb.append("WHERE 1!=1 ");
			}
			if (cpInSearch != null) {
				
				// 1. codiceDocSearch
				String filtroCodice = (cpInSearch.getCodiceDoc() != null ? cpInSearch.getCodiceDoc() : "");
				// Wrapped in % wildcards so that any codiceDoc containing the text qualifies.
				if (!"".equals(filtroCodice)) {
					sb.append(" "+ operatore +" ");
					sb.append(StringUtility.getSQLString("CPI.codiceDoc", "%" + filtroCodice + "%", false, false));
				}
				
				// 2. oggetto di riferimento : Riferimento relativo al documento
				String filtroNomeObjectRif = (cpInSearch.getNomeObjectRif() != null ? cpInSearch.getNomeObjectRif() : "");
				if (!"".equals(filtroNomeObjectRif)) {
					sb.append(" "+ operatore +" ");
					sb.append(StringUtility.getSQLString("CPI.nomeObjectRif", filtroNomeObjectRif, false, false));
					
					// The id criterion is added only when nomeObjectRif is set; -1 on the search
					// object means any id of that kind.
					String filtroIdObjectRif = (cpInSearch.getIdObjectRif() != -1 ? Integer.toString(cpInSearch.getIdObjectRif()) : "");
					if (!"".equals(filtroIdObjectRif)) {
						sb.append(" "+ operatore +" ");
						sb.append(StringUtility.getSQLString("CPI.idObjectRif", filtroIdObjectRif, false, false));
					}
				}
				
				// 3. dataIni / dataFine
				String filtroData = (cpInSearch.getData() != null ? cpInSearch.getData() : "");
				if (!"".equals(filtroData)) {
					
					// Range syntax, with millisecond timestamps divided by 1000 for FROM_UNIXTIME.
					// For "1000-5000", strTmp is ["1000","5000"] and both bounds apply. For
					// "-5000", split gives ["","5000"] and the lower bound becomes 1=1. For
					// "1000-", String.split drops the trailing empty string, so strTmp has length
					// 1, fData2 is empty and the upper bound becomes 1=1.
					if (filtroData.contains("-")) {  // significa che il filtro dal form è come il seguente
						// --> filtroData=dataIni-dataFine 
						// oppure
						// --> filtroData=-dataFine 
						// oppure
						// --> filtroData=dataIni- 
						String[] strTmp = filtroData.split("-");
						String fData1 = (strTmp.length > 0 ? strTmp[0] : "");
						String fData2 = (strTmp.length > 1 ? strTmp[1] : "");
						sb.append(" "+ operatore +" ");
						// The parentheses keep both bounds together as one term under operatore,
						// so an "or" search still needs both bounds to hold.
						sb.append(" ( ");
						if ("".equals(fData1)) {
							sb.append("1=1 ");
						} else {
							sb.append("FROM_UNIXTIME(CPI.data/1000) >= FROM_UNIXTIME(" + fData1 + "/1000) ");
						}
						sb.append(" and ");
						if ("".equals(fData2)) {
							sb.append("1=1 ");
						} else {
							sb.append("FROM_UNIXTIME(CPI.data/1000) <= FROM_UNIXTIME(" + fData2 + "/1000) ");
						}
						sb.append(" ) ");
					} else {
						sb.append(" "+ operatore +" ");
						sb.append(StringUtility.getSQLString("CPI.data", filtroData, false, false));
					}
				}
				
				// 4.1. contatto idContatto ----> Cliente
				// 4.2. contatto idContatto ----> Fornitore
				String filtroIdContatto = "";
				String filtroTipoContatto = "";
				// The contact type comes from the runtime class of the search contact. A Cliente
				// or Fornitore with id -1 filters on the type only; a contact of any other class
				// adds no criterion.
				if (cpInSearch.getContatto() != null) {
					if (cpInSearch.getContatto() instanceof Cliente) {
						filtroTipoContatto = "Cliente";
						if (-1 != ((Cliente)cpInSearch.getContatto()).getId()) {
							filtroIdContatto = Integer.toString(((Cliente)cpInSearch.getContatto()).getId());
						}
					} else if (cpInSearch.getContatto() instanceof Fornitore) {
						filtroTipoContatto = "Fornitore";
						if (-1 != ((Fornitore)cpInSearch.getContatto()).getId()) {
							filtroIdContatto = Integer.toString(((Fornitore)cpInSearch.getContatto()).getId());
						}
					} 
				}
				if (!"".equals(filtroTipoContatto)) {
					sb.append(" "+ operatore +" ");
					// Grouped so that type and id combine as a single term even when operatore is
					// "or".
					sb.append(" ( ");
					sb.append(StringUtility.getSQLString("CPI.tipoContatto", filtroTipoContatto, false, false));
					if (!"".equals(filtroIdContatto)) {
						sb.append(" and ");
						sb.append(StringUtility.getSQLString("CPI.idContatto", filtroIdContatto, true, false) + " ");
					}
					sb.append(" ) ");
				}
				
				// 5. descrizione
				String filtroDescrizione = (cpInSearch.getDescrizione() != null ? cpInSearch.getDescrizione() : "");
				if (!"".equals(filtroDescrizione)) {
					sb.append(" "+ operatore +" ");
					sb.append(StringUtility.getSQLString("CPI.descrizione", "%" + filtroDescrizione + "%", false, false));
				}
			}
			
			// filtro per codice articolo
			if (codArtSearch != null && !"".equals(codArtSearch)) {
				sb.append(" "+ operatore +" ");
				sb.append(StringUtility.getSQLString("CPIA.codiceArticolo", "%" + codArtSearch + "%", false, false));
			}
			
			// filtro per id articolo
			if (idArtSearch != null && -1 != idArtSearch.intValue()) {
				sb.append(" "+ operatore +" ");
				sb.append(StringUtility.getSQLString("CPIA.idArticolo", Integer.toString(idArtSearch.intValue()), true, false) + " ");
			}

			// Sort terms follow the key order of mappaFiltri, so with a LinkedHashMap the first
			// ordering key inserted becomes the primary sort. For example, oData=oDesc put before
			// oCodice=oDesc yields " CPI.data DESC , CPI.codiceDoc DESC ". A null or "oNo" value
			// adds nothing, and any value other than "oDesc" sorts ascending.
			String orderBy = "";
			// SETTO L'ORDINAMENTO
			if (mappaFiltri != null) {
				Object[] keys = (Object[]) mappaFiltri.keySet().toArray();
				if (keys != null) {
					for (int index = 0; index < keys.length; index++) {
						String key = (String)keys[index];
						Object value = mappaFiltri.get(key);
						if ("oData".equals(key) && value != null && !"oNo".equals(value)) {
							if (!"".equals(orderBy)) {
								orderBy = orderBy + " , ";
							}
							orderBy = orderBy + " CPI.data " + ("oDesc".equals(value) ? " DESC " : " ASC ");
						} else if ("oCodice".equals(key) && value != null && !"oNo".equals(value)) {
							if (!"".equals(orderBy)) {
								orderBy = orderBy + " , ";
							}
							orderBy = orderBy + " CPI.codiceDoc " + ("oDesc".equals(value) ? " DESC " : " ASC ");
						}
					}
				}
			}
			
			sb.append(" ");
			if (orderBy != null && !"".equals(orderBy)) {
				sb.append(" order by " + orderBy);
			} else {
				// Default order, newest first. Zero-padding the stored text to 15 characters makes
				// timestamps compare like numbers: "999" becomes "000000000000999" and sorts below
				// "000000000001000". Equal dates fall back to the highest id first.
				sb.append(" order by lpad(CPI.data,15,'0') DESC, CPI.id DESC ");
			}
			
			sth = conn.prepareStatement(sb.toString());
			
			rs = sth.executeQuery();

			// The visibility rules run here in Java rather than in SQL; a row is kept only when
			// every applicable check passes.
			while (rs.next()) {
				String owner = rs.getString("OWNER");
				int idCPInput = rs.getInt("ID");
				String tipoContatto = rs.getString("TIPOCONTATTO");
				
				// controllo se l'owner è tra gli utenti visibili per l'utente richiedente 
				boolean salvaID = true;
				// The owner check applies only when a user was given; the row's owner must be in
				// the list visible to that user.
				if (listaIdUtentiVisibili != null &&
						!StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)) {
					salvaID = false;
				}
				// Only rows whose tipoContatto is exactly Cliente or Fornitore are subject to the
				// permission flags. Rows of any other type, such as the empty string stored when
				// there is no contact, pass.
				if ("Cliente".equals(tipoContatto)) {
					if (!viewCliente) {
						salvaID = false;
					}
				} else if ("Fornitore".equals(tipoContatto)) {
					if (!viewFornitore) {
						salvaID = false;
					}
				}
				if (salvaID) {
					retVal.add(new Integer(idCPInput));
				}
			}

		}
		finally {
			// Close failures are swallowed, including the NullPointerException raised when an
			// error occurred before the statement was prepared, so any SQLException from the try
			// block still reaches the caller.
			try {
				sth.close();
			}
			catch (Exception _ex) {}
			sth = null;
			try {
				rs.close();
			}
			catch (Exception _ex) {}
			rs = null;
		}
		
		return retVal;
	}

	
	
	/**
	 * Loads full headers for the given IDs, in the same order as listaID. For each row the contact
	 * is fetched through GestioneClienti or GestioneFornitori according to tipoContatto, and the
	 * lines through getElencoArticoliCostoPrezzoInputfromIdCP, so every header costs extra queries
	 * on the same connection. An ID with no row is simply absent from the result.
	 */
	public LinkedList getElencoCostoPrezzoInputFromListaID(Connection conn, LinkedList listaID, ResourceBundle rb) throws SQLException {
		
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		try {
			GestioneClienti gestClienti = new GestioneClienti();
			GestioneFornitori gestForn = new GestioneFornitori();
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, codiceDoc, idObjectRif, nomeObjectRif, data, tipoContatto, idContatto, descrizione, ");
			sb.append("owner, ownerModifica, timeStampModifica, timeStampCreazione  ");
			sb.append("FROM " + StringUtility.getNomeTable("costoPrezzoInput") + " ");
			sb.append("WHERE " + StringUtility.getSQLString("id", listaID, true, false) + " ");
			// FIELD returns the position of id within the listed values, so ordering by it
			// reproduces listaID. For example, listaID [7, 3, 5] gives FIELD(id,'7','3','5') and
			// row 7 comes first. This keeps the sort already chosen by
			// getElencoIdCostoPrezzoInput.
			sb.append("ORDER BY FIELD(id," + StringUtility.getStringaFromLista(listaID, ",", "'") + ") ");
			
			sth = conn.prepareStatement(sb.toString());
			
			rs = sth.executeQuery();

			while (rs.next()) {
				
				CostoPrezzoInput cpIn = new CostoPrezzoInput();
				
				cpIn.setId(rs.getInt("id"));
				cpIn.setCodiceDoc(rs.getString("codiceDoc"));
				cpIn.setIdObjectRif(rs.getInt("idObjectRif"));
				cpIn.setNomeObjectRif(rs.getString("nomeObjectRif"));
				cpIn.setData(rs.getString("data"));
				String tipoContatto = rs.getString("tipoContatto");
				int idContatto = rs.getInt("idContatto");
				// Any other tipoContatto, including the empty string written when no contact was
				// set, leaves contatto null.
				if ("Cliente".equals(tipoContatto)) {
					cpIn.setContatto(gestClienti.getClienteFromId(conn, idContatto, rb));
				} else if ("Fornitore".equals(tipoContatto)) {
					cpIn.setContatto(gestForn.getFornitoreFromId(conn, idContatto, rb));
				}
				cpIn.setDescrizione(rs.getString("descrizione"));
				cpIn.setOwner(rs.getString("owner"));
				cpIn.setOwnerModifica(rs.getString("ownerModifica"));
				cpIn.setTimeStampModifica(rs.getString("timeStampModifica"));
				cpIn.setTimeStampCreazione(rs.getString("timeStampCreazione"));
			
				// Runs further queries on the same connection while rs is still open.
				cpIn.setMappaArticoli(getElencoArticoliCostoPrezzoInputfromIdCP(conn, cpIn.getId(), rb));

				retVal.add(cpIn);
			}

		}
		finally {
			try {
				sth.close();
			}
			catch (Exception _ex) {}
			sth = null;
			try {
				rs.close();
			}
			catch (Exception _ex) {}
			rs = null;
		}
		
		return retVal;
	}

	
	/**
	 * Convenience wrapper over the list loader for a single id; returns null when no row has that
	 * id.
	 */
	public CostoPrezzoInput getCostoPrezzoInputFromId(Connection conn, int id , ResourceBundle rb) throws SQLException {
		
		CostoPrezzoInput retVal = null;
		
		LinkedList listaID = new LinkedList();
		listaID.add(new Integer(id));
		
		LinkedList listaCPIn = getElencoCostoPrezzoInputFromListaID(conn, listaID, rb);
		if (listaCPIn != null && !listaCPIn.isEmpty()) {
			retVal = (CostoPrezzoInput)listaCPIn.getFirst();
		}
		
		return retVal;
	}
	

	/**
	 * Inserts the header and its lines and returns the generated id, or -1 when no key came back.
	 * Both timestamps are set to the current time in milliseconds as text, and cpIn receives the
	 * new id. Lines are inserted in map order, and posizione advances only after an insert reports
	 * a row, so stored positions run 0, 1, 2 without gaps. An SQLException from the header or any
	 * line propagates, and lines already written are not removed here.
	 */
	public int insertCostoPrezzoInputReturnID(Connection conn, CostoPrezzoInput cpIn) throws SQLException {
		
		PreparedStatement sthInsert = null;
		int retVal = -1;

		try {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO " + StringUtility.getNomeTable("costoPrezzoInput") + " ");
			sb.append("(codiceDoc, idObjectRif, nomeObjectRif, data, tipoContatto, idContatto, descrizione, ");
			sb.append("owner, ownerModifica, timeStampModifica, timeStampCreazione) ");
			sb.append("values(?,?,?,?,?,?,?,?,?,?,?) ");
			
			sthInsert = conn.prepareStatement(sb.toString(), PreparedStatement.RETURN_GENERATED_KEYS);
			
			sthInsert.setString(1, cpIn.getCodiceDoc());
			sthInsert.setInt(2, cpIn.getIdObjectRif());
			sthInsert.setString(3, cpIn.getNomeObjectRif());
			sthInsert.setString(4, cpIn.getData());
			// No contact, or a contact of another class, is stored as type "" and id -1, which the
			// loader reads back as no contact.
			String tipoContatto = "";
			int idContatto = -1;
			if (cpIn.getContatto() != null) {
				if (cpIn.getContatto() instanceof Cliente) {
					tipoContatto = "Cliente";
					idContatto = ((Cliente)cpIn.getContatto()).getId();
				} else if (cpIn.getContatto() instanceof Fornitore) {
					tipoContatto = "Fornitore";
					idContatto = ((Fornitore)cpIn.getContatto()).getId();
				}
			}
			sthInsert.setString(5, tipoContatto);
			sthInsert.setInt(6, idContatto);
			sthInsert.setString(7, cpIn.getDescrizione());
			sthInsert.setString(8, cpIn.getOwner());
			sthInsert.setString(9, cpIn.getOwnerModifica() );
			// The modification timestamp doubles as the version token that updateCostoPrezzoInput
			// compares in its WHERE clause.
			sthInsert.setString(10, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(11, Long.toString(System.currentTimeMillis()));

			int rowsInsert = sthInsert.executeUpdate();

			if (rowsInsert > 0) {
				// recupero l'id dell'elemento inserito
				ResultSet rs = sthInsert.getGeneratedKeys();
				// A single-row insert yields one key; the loop keeps the last one read.
				while (rs.next()) {
					retVal = rs.getInt(1);
				}
			}


			
			if (retVal >= 0) {
				
				boolean result = true;
				
				// ho salvato l'id del costoPrezzoInput e salvo anche gli articoli ad esso associati
				cpIn.setId(retVal);
				
				// inserisco gli articoli e le quantità del costoPrezzoInput
				// setto il costoPrezzoInput = id che ho appena ottenuto
				if (cpIn.getMappaArticoli() != null && !cpIn.getMappaArticoli().isEmpty()) {
					int posizione = 0;
					Iterator iCar = cpIn.getMappaArticoli().keySet().iterator();
					while (iCar.hasNext()) {
						ArticoloCostoPrezzoInput artCP = (ArticoloCostoPrezzoInput)cpIn.getMappaArticoli().get(iCar.next());
						// The caller's line objects are changed in place, receiving the new header
						// id and their position.
						artCP.setIdCPInput(retVal);
						artCP.setPosizione(posizione);
						// insertArticoloCostoPrezzoInput returns false only when zero rows were
						// written; its exceptions propagate out of this method.
						if (insertArticoloCostoPrezzoInput(conn, artCP)) {
							posizione++;
						}
					}
				}
				
				
				if (!result) {
					retVal = -1;
				}
			}

		}
		finally {
			try {
				sthInsert.close();
			}
			catch (Exception _ex) {}
			sthInsert = null;
		}
		
		return retVal;
	}


	/**
	 * Updates the header with optimistic locking: the row is written only when both id and the
	 * caller's timeStampModifica still match the stored values. If another save changed the row
	 * first, zero rows match, false is returned and the lines are left untouched. On success every
	 * existing line is deleted and the current map is inserted again with positions from 0. owner
	 * and timeStampCreazione are not changed.
	 */
	public boolean updateCostoPrezzoInput(Connection conn, CostoPrezzoInput cpIn) throws SQLException {
		
		PreparedStatement sth = null;
		boolean retVal = false;

		try {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE " + StringUtility.getNomeTable("costoPrezzoInput") + " set ");
			sb.append("codiceDoc=?, idObjectRif=?, nomeObjectRif=?, data=?, tipoContatto=?, idContatto=?, descrizione=?, ");
			sb.append("ownerModifica=?, timeStampModifica=? ");
			sb.append("WHERE id = ? and timeStampModifica=? ");

			sth = conn.prepareStatement(sb.toString());
			
			sth.setString(1, cpIn.getCodiceDoc());
			sth.setInt(2, cpIn.getIdObjectRif());
			sth.setString(3, cpIn.getNomeObjectRif());
			sth.setString(4, cpIn.getData());
			String tipoContatto = "";
			int idContatto = -1;
			if (cpIn.getContatto() != null) {
				if (cpIn.getContatto() instanceof Cliente) {
					tipoContatto = "Cliente";
					idContatto = ((Cliente)cpIn.getContatto()).getId();
				} else if (cpIn.getContatto() instanceof Fornitore) {
					tipoContatto = "Fornitore";
					idContatto = ((Fornitore)cpIn.getContatto()).getId();
				}
			}
			sth.setString(5, tipoContatto);
			sth.setInt(6, idContatto);
			sth.setString(7, cpIn.getDescrizione());
			sth.setString(8, cpIn.getOwnerModifica() );
			// This is the new version token. cpIn still holds the old one, so a second update
			// needs the stored value reloaded first.
			sth.setString(9, Long.toString(System.currentTimeMillis()) );
			sth.setInt(10, cpIn.getId());
			// For example, the form loaded token "A" and another save then stored "B"; this update
			// matches no row and returns false.
			sth.setString(11, cpIn.getTimeStampModifica() );

			int rowsUpdate = sth.executeUpdate();

			if (rowsUpdate != 0) {
				retVal = true;
			}
			
			if (retVal) {
				
				// aggiornare poi gli articoli del costoPrezzoInput
				deleteArticoliCostoPrezzoFromIdCostoPrezzoInput(conn, cpIn.getId());
				// inserisco gli articoli e le quantità del costoPrezzoInput
				// setto il costoPrezzoInput = id da aggiornare
				if (cpIn.getMappaArticoli() != null && !cpIn.getMappaArticoli().isEmpty()) {
					int posizione = 0;
					Iterator iCar = cpIn.getMappaArticoli().keySet().iterator();
					while (iCar.hasNext()) {
						ArticoloCostoPrezzoInput artCP = (ArticoloCostoPrezzoInput)cpIn.getMappaArticoli().get(iCar.next());
						artCP.setIdCPInput(cpIn.getId());
						artCP.setPosizione(posizione);
						if (insertArticoloCostoPrezzoInput(conn, artCP)) {
							posizione++;
						}
					}
				}
			}

		}
		finally {
			try {
				sth.close();
			}
			catch (Exception _ex) {}
			sth = null;
		}
		
		return retVal;
	}


	/**
	 * Deletes the header with this id, then its lines, then the files archived under the id with
	 * the label passed below. Lines and files are touched only when the header row existed. An
	 * SQLException is printed and reported as false; the follow-up deletions do not change the
	 * return value.
	 */
	public boolean deleteCostoPrezzoInput(Connection conn, int id) {
		
		boolean retVal = false;
		PreparedStatement sth = null;
		
		try {
			String sql = "delete from " + StringUtility.getNomeTable("costoPrezzoInput") + " where id=? ";
			sth = conn.prepareStatement(sql);
			sth.setInt(1, id);
			
			int rows = sth.executeUpdate();
			
			if (rows > 0) {
				retVal = true;
				
				// dobbiamo eliminare anche gli articoli riporati nel costo
				boolean result = deleteArticoliCostoPrezzoFromIdCostoPrezzoInput(conn, id);
				
				// dobbiamo eliminare anche i file del costo prezzo
				GestioneFileDB gestFileDB = new GestioneFileDB();
				// Archived files are keyed by the header id as text together with this label.
				result = gestFileDB.deleteArchivioFile(conn, Integer.toString(id), "COSTOPREZZOIN.fileInput");
			}

		}
		catch (SQLException sqE) {
			sqE.printStackTrace();
		}

		finally {
			try {
				sth.close();
			}
			catch (Exception _ex) {}
			sth = null;
		}

		return retVal;
	}


	/**
	 * Deletes every header linked to one document, found by searching on nomeObjectRif and
	 * idObjectRif with a null user, so no visibility pruning applies. Returns true when nothing
	 * matched or every deletion succeeded. It returns false once any header was not deleted,
	 * though the loop goes on with the rest. With idObjectRif -1 the id criterion is left out, so
	 * every header of that nomeObjectRif matches.
	 */
	public boolean deleteCostoPrezzoInput(Connection conn, int idObjectRif, String nomeObjectRif) {
		
		boolean retVal = true;
		PreparedStatement sth = null;
		
		try {
			
			LinkedHashMap mappaCPISearch = new LinkedHashMap();
			CostoPrezzoInput cpInSearch = new CostoPrezzoInput();
			cpInSearch.setNomeObjectRif(nomeObjectRif);
			cpInSearch.setIdObjectRif(idObjectRif);
			mappaCPISearch.put("fOggetto",cpInSearch);
			LinkedList listaCostoPrezzoInput = getElencoIdCostoPrezzoInput(conn, mappaCPISearch, null, "and");
			
			Iterator iter = listaCostoPrezzoInput.iterator();
			while (iter.hasNext()) {
				Integer idCPI = (Integer)iter.next();
				
				boolean result = deleteCostoPrezzoInput(conn, idCPI.intValue());
				
				// Eliminazione articoli legati al costo-prezzo
				if (result) {
					deleteArticoliCostoPrezzoFromIdCostoPrezzoInput(conn, idCPI);
				}
				
				if (!result) {
					retVal = result;
				}
			}
		}
		catch (SQLException sqE) {
			sqE.printStackTrace();
		}

		finally {
			try {
				sth.close();
			}
			catch (Exception _ex) {}
			sth = null;
		}

		return retVal;
	}

	

	/**
	 * Flattens a header into string values for a form; a null cpIn gives an empty map. The contact
	 * keys are present only when the contact is a Cliente or Fornitore. The modification timestamp
	 * is exposed as timeModifica, the version token updateCostoPrezzoInput needs back.
	 */
	public HashMap getMappaDatiCPInputPerForm(CostoPrezzoInput cpIn) {
		
		HashMap retVal = new HashMap();
		
		if (cpIn != null) {
			
			retVal.put("id", Integer.toString(cpIn.getId()));
			retVal.put("codiceDoc", cpIn.getCodiceDoc());
			retVal.put("idObjectRif", Integer.toString(cpIn.getIdObjectRif()));
			retVal.put("nomeObjectRif", cpIn.getNomeObjectRif());
			
			if (cpIn.getContatto() != null) {
				if (cpIn.getContatto() instanceof Cliente) {
					retVal.put("tipoContatto", "Cliente");
					retVal.put("idContatto", Integer.toString(((Cliente)cpIn.getContatto()).getId()));
					retVal.put("codiceContatto", ((Cliente)cpIn.getContatto()).getCodice());
				} else if (cpIn.getContatto() instanceof Fornitore) {
					retVal.put("tipoContatto", "Fornitore");
					retVal.put("idContatto", Integer.toString(((Fornitore)cpIn.getContatto()).getId()));
					retVal.put("codiceContatto", ((Fornitore)cpIn.getContatto()).getCodice());
				}
			}
			
			// The stored millisecond value is shown as dd-MM-yyyy.
			retVal.put("data", StringUtility.getDataFromTimeStamp(cpIn.getData(), "dd-MM-yyyy"));
			retVal.put("descrizione", cpIn.getDescrizione());
			retVal.put("owner", cpIn.getOwner());
			retVal.put("timeStampCreazione", cpIn.getTimeStampCreazione());
			retVal.put("timeModifica", cpIn.getTimeStampModifica());
		}
		
		return retVal;
	}

	
	/**
	 * Builds search-form values from a search object. The client and supplier fields start at -1
	 * and "" so the form always has them, and only the side matching the contact class is
	 * overwritten. The data field follows the same "start-end" range syntax as
	 * getElencoIdCostoPrezzoInput.
	 */
	public HashMap getMappaDatiCPInputSearchPerForm(CostoPrezzoInput cpIn) {
		
		HashMap retVal = new HashMap();
		
		if (cpIn != null) {
			
			retVal.put("codiceDocSearch", cpIn.getCodiceDoc());
			retVal.put("idObjectRifSearch", Integer.toString(cpIn.getIdObjectRif()));
			retVal.put("nomeObjectRifSearch", cpIn.getNomeObjectRif());
			retVal.put("idClienteSearch", Integer.toString(-1));
			retVal.put("codiceClienteSearch", "");
			retVal.put("idFornitoreSearch", Integer.toString(-1));
			retVal.put("codiceFornitoreSearch", "");
			
			if (cpIn.getContatto() != null) {
				if (cpIn.getContatto() instanceof Cliente) {
					retVal.put("tipoContattoSearch", "Cliente");
					retVal.put("idClienteSearch", Integer.toString(((Cliente)cpIn.getContatto()).getId()));
					retVal.put("codiceClienteSearch", ((Cliente)cpIn.getContatto()).getCodice());
				} else if (cpIn.getContatto() instanceof Fornitore) {
					retVal.put("tipoContattoSearch", "Fornitore");
					retVal.put("idFornitoreSearch", Integer.toString(((Fornitore)cpIn.getContatto()).getId()));
					retVal.put("codiceFornitoreSearch", ((Fornitore)cpIn.getContatto()).getCodice());
				}
			}
			
			String data = (cpIn.getData() != null ? cpIn.getData() : "");
			String data2 = data;
			// "1000-5000" fills dataIni from 1000 and dataFine from 5000, and "-5000" leaves data
			// empty. A value without a dash fills both fields with the same timestamp.
			if (data.contains("-")) {
				String[] strTmp = data.split("-");
				data = (strTmp.length > 0 ? strTmp[0] : "");
				data2 = (strTmp.length > 1 ? strTmp[1] : "");
			}
			retVal.put("dataIni", StringUtility.getDataFromTimeStamp(data, "dd-MM-yyyy"));
			retVal.put("dataFine", StringUtility.getDataFromTimeStamp(data2, "dd-MM-yyyy"));
			
			retVal.put("descrizioneSearch", cpIn.getDescrizione());
		}
		
		return retVal;
	}

	

	/**
	 * Returns an empty map on every call and reads none of its arguments, so no record is reported
	 * as a duplicate.
	 */
	public HashMap getElencoInfoCostoPrezzoInputGiaPresenti(Connection conn, CostoPrezzoInput cpIn, ResourceBundle rb) throws SQLException {
		
		HashMap retVal = new HashMap();
		
		// i controlli di ripetizione non vengono fatti
		
		return retVal;
	}
	
	
	/**
	 * Maps field names to localized error messages, where an empty map means valid. The only rule
	 * is that a contact must be set, reported under idContatto. A null cpIn raises a
	 * NullPointerException that is caught and reported under the key nullo.
	 */
	public HashMap getElencoInfoCostoPrezzoInputNonValidi(Connection conn, CostoPrezzoInput cpIn, ResourceBundle rb) {
		
		HashMap retVal = new HashMap();
		
		try {
			// contatto obbligatorio
			if (cpIn.getContatto() == null) {
				String msg = StringUtility.getStrLocale(rb, "gestCPin.inserireContatto", "");
				retVal.put("idContatto",msg);
			}
		}
		catch (NullPointerException npE) {
			npE.printStackTrace();
			String msg = StringUtility.getStrLocale(rb, "gestCPin.nullo", "");
			retVal.put("nullo", msg);
		}
		
		return retVal;
	}

	
	
	/**
	 * Returns the object produced by Utility.clone with its description passed through
	 * sistemaCaratteriSpecialiHTML, or null when that object is null; conn is not used.
	 */
	public CostoPrezzoInput sistemaCaratteriSpecialiCostoPrezzo(Connection conn, CostoPrezzoInput cpIn) {
		
		CostoPrezzoInput retVal = (CostoPrezzoInput)Utility.clone(cpIn); 
		if (retVal != null) {
			retVal.setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getDescrizione()));
		}
		
		return retVal;
	}
	
	
	/**
	 * Loads the lines of one header, ordered by posizione, into a map keyed by
	 * getKeyMappaArticolo(-1, idArticolo). Units of measure and VAT rates come from lookup maps
	 * keyed by Integer id. When two rows produce the same key, the later row replaces the earlier
	 * value while the entry keeps its first position, as LinkedHashMap.put does for an existing
	 * key.
	 */
	public LinkedHashMap getElencoArticoliCostoPrezzoInputfromIdCP(Connection conn, int idCPInput, ResourceBundle rb) throws SQLException {
		
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap retVal = new LinkedHashMap();
		try {
			
			GestioneSettaggi gestSet = new GestioneSettaggi();
			// Loaded once before the query, so each row resolves its unit and VAT rate by a map
			// lookup rather than a further query.
			LinkedHashMap mappaUnitaMisura = gestSet.getElencoUnitaMisura(conn, rb, true);
			LinkedHashMap mappaAliquoteIva = gestSet.getElencoAliquoteIva(conn, rb, true);

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idCPInput, idArticolo, codiceArticolo, tipo, descrizione, idUnitaMisura, ");
			sb.append("prezzo, imponibile, sconto, qta, idAliquotaIva, posizione, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM " + StringUtility.getNomeTable("costoPrezzoInputArticoli") + " ");
			sb.append("WHERE idCPInput = ? ");
			sb.append("order by posizione");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idCPInput);
			
			rs = sth.executeQuery();

			while (rs.next()) {
			
				ArticoloCostoPrezzoInput artCP = new ArticoloCostoPrezzoInput();
				
				artCP.setId(rs.getInt("id"));
				artCP.setIdCPInput(rs.getInt("idCPInput"));
				artCP.setIdArticolo(rs.getInt("idArticolo"));
				artCP.setCodiceArticolo(rs.getString("codiceArticolo"));
				artCP.setTipo(rs.getString("tipo"));
				artCP.setDescrizione(rs.getString("descrizione"));
				
				// Stored ids of 0 or below are normalised to -1, so 0 and -1 both look up the -1
				// entry; an id missing from the map leaves the unit null.
				int idUnitaMisura = (rs.getInt("idUnitaMisura") <= 0 ? -1 : rs.getInt("idUnitaMisura"));
				artCP.setUnitaMisura((UnitaMisura)mappaUnitaMisura.get(new Integer(idUnitaMisura)));
				
				artCP.setPrezzoBase(rs.getDouble("prezzo"));
				artCP.setImponibile(rs.getDouble("imponibile"));
				artCP.setSconto(rs.getDouble("sconto"));
				artCP.setQta(rs.getDouble("qta"));

				int idAliquotaIva = (rs.getInt("idAliquotaIva") <= 0 ? -1 : rs.getInt("idAliquotaIva"));
				artCP.setAliquotaIva((AliquotaIva)mappaAliquoteIva.get(new Integer(idAliquotaIva)));
				
				artCP.setPosizione(rs.getInt("posizione"));
				
				artCP.setOwner(rs.getString("owner"));
				artCP.setOwnerModifica(rs.getString("ownerModifica"));
				artCP.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				artCP.setTimeStampModifica(rs.getString("timeStampModifica"));

				// Uses the same key scheme as the document converters below, so maps from either
				// source are keyed alike by article id.
				String keyMappa = StringUtility.getKeyMappaArticolo(-1, artCP.getIdArticolo());
				retVal.put(keyMappa, artCP);
			}

		}
		finally {
			try {
				sth.close();
			}
			catch (Exception _ex) {}
			sth = null;
			try {
				rs.close();
			}
			catch (Exception _ex) {}
			rs = null;
		}
		
		return retVal;
	}
	
	
	/**
	 * Inserts one line and returns true when a row was written; an SQLException propagates. Both
	 * timestamps are set to the current time, so values already on articoloCP are not stored.
	 * idCPInput and posizione must be set beforehand, as the header insert and update do.
	 */
	public boolean insertArticoloCostoPrezzoInput(Connection conn, ArticoloCostoPrezzoInput articoloCP) throws SQLException {
		
		PreparedStatement sthInsert = null;
		boolean retVal = false;

		try {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO " + StringUtility.getNomeTable("costoPrezzoInputArticoli") + " ");
			sb.append("(idCPInput, idArticolo, codiceArticolo, tipo, descrizione, idUnitaMisura, prezzo, ");
			sb.append("imponibile, sconto, qta, idAliquotaIva, posizione, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica) ");
			sb.append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			
			sthInsert = conn.prepareStatement(sb.toString());
			
			sthInsert.setInt(1, articoloCP.getIdCPInput());
			sthInsert.setInt(2, articoloCP.getIdArticolo());
			sthInsert.setString(3, articoloCP.getCodiceArticolo());
			sthInsert.setString(4, articoloCP.getTipo() );
			sthInsert.setString(5, articoloCP.getDescrizione());
			
			// A missing unit or VAT rate is stored as -1, which the line loader maps back to the
			// -1 lookup key.
			int idUnitaMisura = -1;
			if (articoloCP.getUnitaMisura() != null) {
				idUnitaMisura = articoloCP.getUnitaMisura().getId();
			}
			sthInsert.setInt(6, idUnitaMisura);
			
			sthInsert.setDouble(7, articoloCP.getPrezzoBase());
			sthInsert.setDouble(8, articoloCP.getImponibile());
			sthInsert.setDouble(9, articoloCP.getSconto());
			sthInsert.setDouble(10, articoloCP.getQta());
			
			int idAliquotaIva = -1;
			if (articoloCP.getAliquotaIva() != null) {
				idAliquotaIva = articoloCP.getAliquotaIva().getId();
			}
			sthInsert.setInt(11, idAliquotaIva);

			sthInsert.setInt(12, articoloCP.getPosizione());
			
			sthInsert.setString(13, articoloCP.getOwner());
			sthInsert.setString(14, articoloCP.getOwnerModifica() );
			sthInsert.setString(15, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(16, Long.toString(System.currentTimeMillis()));

			int rowsInsert = sthInsert.executeUpdate();
			
			if (rowsInsert > 0) {
				retVal = true;
			}

		}
		finally {
			try {
				sthInsert.close();
			}
			catch (Exception _ex) {}
			sthInsert = null;
		}
		
		return retVal;
	}
	
	
	/**
	 * Flattens one line into strings for a form. Spaces in the article code become &nbsp; so HTML
	 * keeps them. A negative price, discount, taxable amount or quantity shows as empty, so -1
	 * used as an unset value displays blank. The unit and VAT keys are left out when those are
	 * null.
	 */
	public HashMap getMappaDatiArticoloCostoPrezzoInputPerForm(ArticoloCostoPrezzoInput artCP) throws SQLException {
		
		HashMap retVal = new HashMap();
		
		if (artCP != null) {
			
			retVal.put("idARTCP", Integer.toString(artCP.getId()));
			retVal.put("codiceARTCP", (artCP.getCodiceArticolo() != null ? artCP.getCodiceArticolo().replaceAll(" ", "&nbsp;") : ""));
			retVal.put("tipoARTCP", artCP.getTipo());
			retVal.put("descrizioneARTCP", artCP.getDescrizione());

			if (artCP.getUnitaMisura() != null) {
				retVal.put("idUnitaMisuraARTCP", Integer.toString(artCP.getUnitaMisura().getId()));
			}
			retVal.put("prezzoARTCP", (artCP.getPrezzoBase() < 0 ? "" : StringUtility.getStrFromDouble(artCP.getPrezzoBase())));
			retVal.put("scontoARTCP", (artCP.getSconto() < 0 ? "" : StringUtility.getStrFromDouble(artCP.getSconto())));
			retVal.put("imponibileARTCP", (artCP.getImponibile() < 0 ? "" : StringUtility.getStrFromDouble(artCP.getImponibile())));
			retVal.put("qtaARTCP", (artCP.getQta() < 0 ? "" : StringUtility.getStrFromDouble(artCP.getQta())));
			if (artCP.getAliquotaIva() != null) {
				retVal.put("idAliquotaIvaARTCP", Integer.toString(artCP.getAliquotaIva().getId()));
			}

			retVal.put("owner", artCP.getOwner());
			retVal.put("timeStampCreazione", artCP.getTimeStampCreazione());
			retVal.put("timeModifica", artCP.getTimeStampModifica());
		}
		
		return retVal;
	}
	
	
	/**
	 * Removes every line of one header. It returns true only when at least one row was deleted, so
	 * false covers both a header with no lines and an SQL error, which is printed.
	 */
	public boolean deleteArticoliCostoPrezzoFromIdCostoPrezzoInput(Connection conn, int idCostoPrezzoInput) {
		
		boolean retVal = false;
		PreparedStatement sth = null;
		
		try {
			String sql = "delete from " + StringUtility.getNomeTable("costoPrezzoInputArticoli") + " where idCPInput=? ";
			sth = conn.prepareStatement(sql);
			sth.setInt(1, idCostoPrezzoInput);
			
			int rows = sth.executeUpdate();
			
			if (rows > 0) {
				retVal = true;
			}

		}
		catch (SQLException sqE) {
			sqE.printStackTrace();
		}

		finally {
			try {
				sth.close();
			}
			catch (Exception _ex) {}
			sth = null;
		}

		return retVal;
	}


	
	/**
	 * Returns the last known unit price for an article. The newest matching line gives prezzoBase
	 * less its percentage discount: prezzoBase 50 with sconto 10 gives 50/100 * 90 = 45. When no
	 * usable line is found and defaultImponibileBase is set, the article master supplies
	 * prezzoBase for a Cliente or costoBase for a Fornitore. Otherwise, including a null contact,
	 * the result is -1.
	 */
	public double getUltimoCostoPrezzoFromIdArticolo(Connection conn, int idArticolo, Object contatto, boolean defaultImponibileBase, Utente utente, ResourceBundle rb) throws SQLException {
		
		double retVal = -1;
		
		// devo ricercare l'ultimo input-costo prezzo che contiene l'articolo in questione
		ArticoloCostoPrezzoInput artCP = getUltimoArtCostoPrezzoFromIdArticolo(conn, idArticolo, contatto, utente, rb);
		if (artCP != null) {
			// A quantity of 0 skips the line, leaving retVal at -1 so that the fallback runs.
			if (artCP.getQta() != 0) {
				double prezzoUnitario = artCP.getPrezzoBase()/100 * (100 - artCP.getSconto());
				retVal = prezzoUnitario;
			}
		}
		
		if (-1 == retVal) {
			// determinare il prezzo in base all'articolo che è in anagrafica articoli
			if (defaultImponibileBase) {
				GestioneArticoli gestArt = new GestioneArticoli();
				// Reached only when no usable line was found; the article is loaded with the
				// caller's user.
				Articolo art = gestArt.getArticoloFromId(conn, idArticolo, utente, rb);
				if (contatto != null) {
					if (contatto instanceof Cliente) {
						retVal = art.getPrezzoBase();
					} else if (contatto instanceof Fornitore) {
						retVal = art.getCostoBase();
					}
				}
			}
		}

		return retVal;
	}

	
	
	
	/**
	 * Finds the newest line for an article. It searches the headers containing the article,
	 * restricted to the contact's type and, when the contact id is not -1, to that contact, with
	 * user visibility applied and a descending sort by date then document code. The first id is
	 * loaded and its lines scanned. Returns null when nothing matches or an SQLException occurs.
	 */
	public ArticoloCostoPrezzoInput getUltimoArtCostoPrezzoFromIdArticolo(Connection conn, int idArticolo, Object contatto, Utente utente, ResourceBundle rb) {
		
		ArticoloCostoPrezzoInput retVal = null;
		
		try {
		
			// devo ricercare l'ultimo input-costo prezzo che contiene l'articolo in questione
			CostoPrezzoInput cpIn = new CostoPrezzoInput();
			if (contatto != null) {
				cpIn.setContatto(contatto);
			}
			LinkedHashMap mappaFiltri = new LinkedHashMap();
			mappaFiltri.put("fIdObj", idArticolo);
			mappaFiltri.put("fOggetto", cpIn);  // senza contatto la ricerca è su tutto, altrimenti solo sui costi prezzo di quel contatto
			// Insertion order matters here: oData goes in first so date is the primary sort key
			// and codiceDoc only breaks ties.
			mappaFiltri.put("oData", "oDesc");
			mappaFiltri.put("oCodice", "oDesc");
			
			LinkedList listaIdCP = getElencoIdCostoPrezzoInput(conn, mappaFiltri, utente, "and");
			
			// prendo solo il primo dell'elenco, che è il riferimento piu recente
			int idCpUltimo = -1;
			try {
				// An empty list makes getFirst throw NoSuchElementException, which is swallowed;
				// idCpUltimo stays -1 and the load below finds no header.
				idCpUltimo = (Integer)listaIdCP.getFirst();
			} catch (Exception ex) {
			}
			
			CostoPrezzoInput cpUltimoIn = getCostoPrezzoInputFromId(conn, idCpUltimo, rb);
			
			if (cpUltimoIn != null && cpUltimoIn.getMappaArticoli() != null) {
				Iterator iArt = cpUltimoIn.getMappaArticoli().keySet().iterator();
				while (iArt.hasNext()) {
					ArticoloCostoPrezzoInput artCP = (ArticoloCostoPrezzoInput)cpUltimoIn.getMappaArticoli().get(iArt.next());
					// When the header holds several lines for the article, the last one in map
					// order is returned.
					if (artCP != null && artCP.getIdArticolo() == idArticolo) {
						retVal = artCP;
					}
				}
			}
		}
		catch (SQLException sqlE) {}
		
		return retVal;
	}

	
	
	
	
	/**
	 * Returns the ids of headers that have a line for any article in listaID, sorted by date then
	 * id, oldest first. Rows are kept when their owner is among the users visible to idUser; a
	 * null idUser keeps every row. Two queries are needed because the date is stored on the header
	 * table, not on the lines.
	 */
	public LinkedList getListaIdCostoPrezzoInputFromListaIDArticolo(Connection conn, LinkedList listaID, String idUser) throws SQLException {
	
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		try {
			// cerco la lista degli id degli utenti visibili per l'utente corrente
			LinkedList listaIdUtentiVisibili = null;
			if (idUser != null) {
				GestioneUtente gestUtente = new GestioneUtente();
				listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
			}
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT idCPInput, owner ");
			sb.append("FROM " + StringUtility.getNomeTable("costoPrezzoInputArticoli") + " ");
			sb.append("WHERE " + StringUtility.getSQLString("idArticolo", listaID, true, false) + " ");
			
			sth = conn.prepareStatement(sb.toString());
			
			rs = sth.executeQuery();

			while (rs.next()) {
				
				String owner = rs.getString("owner");
				Integer idCPInput = new Integer(rs.getInt("idCPInput"));
				
				// The owner tested here is the one stored on the article line, not on the header.
				if (listaIdUtentiVisibili != null) {
					if (StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)) {
						retVal.add(idCPInput);
					}
				} else {
					retVal.add(idCPInput);
				}
				
			}
			
			// Ho la lista di tutti i costoPrezzi Input che hanno nella lista articoli l'articolo con in Id che mi hanno chiesto
			// Adesso li ordino per data ASC

			sb = new StringBuilder();
			sb.append("SELECT id ");
			sb.append("FROM " + StringUtility.getNomeTable("costoPrezzoInput") + " ");
			sb.append("WHERE " + StringUtility.getSQLString("id", retVal, true, false) + " ");
			sb.append("ORDER BY data ASC, id ASC ");
			
			// Cleared only after the SQL text has been built from the collected ids, so the second
			// query still filters on them.
			retVal.clear();
			sth = conn.prepareStatement(sb.toString());
			
			rs = sth.executeQuery();

			while (rs.next()) {
				retVal.add(new Integer(rs.getInt("id")));
			}
			

		}
		finally {
			try {
				sth.close();
			}
			catch (Exception _ex) {}
			sth = null;
			try {
				rs.close();
			}
			catch (Exception _ex) {}
			rs = null;
		}
		
		return retVal;
	}

	
	
	
	
	/**
	 * Builds an unsaved record that mirrors an invoice. The invoice client becomes the contact,
	 * nomeObjectRif is "Fattura" and idObjectRif is the invoice id, the pair the document-based
	 * delete searches on. No id is set and every line has idCPInput -1;
	 * insertCostoPrezzoInputReturnID fills these in when saving. Returns null for a null document,
	 * and conn is not used.
	 */
	public CostoPrezzoInput getCPinputFromFattura(Connection conn, DocumentoFattura documentoFatt, ResourceBundle rb) throws SQLException {
		
		CostoPrezzoInput retVal = null;
		
		if (documentoFatt != null) {
		
			retVal = new CostoPrezzoInput();
			
			retVal.setCodiceDoc(documentoFatt.getNumero()); 
			retVal.setIdObjectRif(documentoFatt.getId());
			retVal.setNomeObjectRif("Fattura");
			retVal.setData(documentoFatt.getData());
			retVal.setContatto(documentoFatt.getCliente());
			retVal.setDescrizione(StringUtility.getStrLocale(rb, "gestFattura.generatoDa", "") + " " + documentoFatt.getTipo() + " : " + documentoFatt.getNumero());
			retVal.setOwner(documentoFatt.getOwner());
			// An empty version token; the insert writes its own timestamp anyway.
			retVal.setTimeStampModifica("");

			LinkedHashMap mappaArticoliCP = new LinkedHashMap();
			if (documentoFatt.getMappaArticoli() != null && !documentoFatt.getMappaArticoli().isEmpty()) {
				Iterator iCar = documentoFatt.getMappaArticoli().keySet().iterator();
				while (iCar.hasNext()) {
					ArticoloFattura artFATT = (ArticoloFattura)documentoFatt.getMappaArticoli().get(iCar.next());

					// Lines whose tipo is anything other than ARTICOLO are left out of the record.
					if ("ARTICOLO".equals(artFATT.getTipo())) {
					
						ArticoloCostoPrezzoInput artCP = new ArticoloCostoPrezzoInput();
						
						artCP.setIdCPInput(-1);
						artCP.setIdArticolo(artFATT.getIdArticolo());
						artCP.setCodiceArticolo(artFATT.getCodiceArticolo());
						artCP.setTipo(artFATT.getTipo());
						artCP.setDescrizione(artFATT.getDescrizione());
						artCP.setQta(artFATT.getQta());
						
						artCP.setImponibile(artFATT.getImponibile());
						artCP.setPrezzoBase(artFATT.getPrezzoBase());
						artCP.setSconto(artFATT.getSconto());

						artCP.setUnitaMisura(artFATT.getUnitaMisura());
						artCP.setAliquotaIva(artFATT.getAliquotaIva());
						
						artCP.setOwner(artFATT.getOwner());
						artCP.setTimeStampCreazione(artFATT.getTimeStampCreazione());
						artCP.setTimeStampModifica(artFATT.getTimeStampModifica());
						
						String keyMappa = StringUtility.getKeyMappaArticolo(-1, artCP.getIdArticolo());
						mappaArticoliCP.put(keyMappa, artCP);
					}
				}
			}
		
			retVal.setMappaArticoli(mappaArticoliCP);

		}
		
		return retVal;
	}

	

	/**
	 * Same conversion as getCPinputFromFattura for a supplier order: the supplier becomes the
	 * contact and nomeObjectRif is "OrdineFornitore". The description reuses the
	 * gestFattura.generatoDa message key, and a null document gives null.
	 */
	public CostoPrezzoInput getCPinputFromOrdineFornitore(Connection conn, DocumentoOrdineFornitore documentoOrdForn, ResourceBundle rb) throws SQLException {
		
		CostoPrezzoInput retVal = null;
		
		if (documentoOrdForn != null) {
		
			retVal = new CostoPrezzoInput();
			
			retVal.setCodiceDoc(documentoOrdForn.getNumero()); 
			retVal.setIdObjectRif(documentoOrdForn.getId());
			retVal.setNomeObjectRif("OrdineFornitore");
			retVal.setData(documentoOrdForn.getData());
			retVal.setContatto(documentoOrdForn.getFornitore());
			retVal.setDescrizione(StringUtility.getStrLocale(rb, "gestFattura.generatoDa", "") + " " + documentoOrdForn.getTipo() + " : " + documentoOrdForn.getNumero());
			retVal.setOwner(documentoOrdForn.getOwner());
			retVal.setTimeStampModifica("");

			LinkedHashMap mappaArticoliCP = new LinkedHashMap();
			if (documentoOrdForn.getMappaArticoli() != null && !documentoOrdForn.getMappaArticoli().isEmpty()) {
				Iterator iCar = documentoOrdForn.getMappaArticoli().keySet().iterator();
				while (iCar.hasNext()) {
					ArticoloOrdineFornitore artOrdForn = (ArticoloOrdineFornitore)documentoOrdForn.getMappaArticoli().get(iCar.next());

					if ("ARTICOLO".equals(artOrdForn.getTipo())) {
					
						ArticoloCostoPrezzoInput artCP = new ArticoloCostoPrezzoInput();
						
						artCP.setIdCPInput(-1);
						artCP.setIdArticolo(artOrdForn.getIdArticolo());
						artCP.setCodiceArticolo(artOrdForn.getCodiceArticolo());
						artCP.setTipo(artOrdForn.getTipo());
						artCP.setDescrizione(artOrdForn.getDescrizione());
						artCP.setQta(artOrdForn.getQta());
						
						artCP.setImponibile(artOrdForn.getImponibile());
						artCP.setPrezzoBase(artOrdForn.getPrezzoBase());
						artCP.setSconto(artOrdForn.getSconto());

						artCP.setUnitaMisura(artOrdForn.getUnitaMisura());
						artCP.setAliquotaIva(artOrdForn.getAliquotaIva());
						
						artCP.setOwner(artOrdForn.getOwner());
						artCP.setTimeStampCreazione(artOrdForn.getTimeStampCreazione());
						artCP.setTimeStampModifica(artOrdForn.getTimeStampModifica());
						
						String keyMappa = StringUtility.getKeyMappaArticolo(-1, artCP.getIdArticolo());
						mappaArticoliCP.put(keyMappa, artCP);
					}
				}
			}
		
			retVal.setMappaArticoli(mappaArticoliCP);

		}
		
		return retVal;
	}

	
	
	/**
	 * Same conversion for a price list, with the list's client as the contact and a fixed "
	 * Listino : " label in the description. nomeObjectRif is "LISTINO" in upper case, unlike the
	 * mixed-case names set by the other converters.
	 */
	public CostoPrezzoInput getCPinputFromListino(Connection conn, DocumentoListino documentoListino, ResourceBundle rb) throws SQLException {
		
		CostoPrezzoInput retVal = null;
		
		if (documentoListino != null) {
		
			retVal = new CostoPrezzoInput();
			
			retVal.setCodiceDoc(documentoListino.getNumero()); 
			retVal.setIdObjectRif(documentoListino.getId());
			retVal.setNomeObjectRif("LISTINO");
			retVal.setData(documentoListino.getData());
			retVal.setContatto(documentoListino.getCliente());
			retVal.setDescrizione(StringUtility.getStrLocale(rb, "gestFattura.generatoDa", "") + " Listino : " + documentoListino.getNumero());
			retVal.setOwner(documentoListino.getOwner());
			retVal.setTimeStampModifica("");

			LinkedHashMap mappaArticoliCP = new LinkedHashMap();
			if (documentoListino.getMappaArticoli() != null && !documentoListino.getMappaArticoli().isEmpty()) {
				Iterator iCar = documentoListino.getMappaArticoli().keySet().iterator();
				while (iCar.hasNext()) {
					ArticoloListino artListino = (ArticoloListino)documentoListino.getMappaArticoli().get(iCar.next());

					if ("ARTICOLO".equals(artListino.getTipo())) {
					
						ArticoloCostoPrezzoInput artCP = new ArticoloCostoPrezzoInput();
						
						artCP.setIdCPInput(-1);
						artCP.setIdArticolo(artListino.getIdArticolo());
						artCP.setCodiceArticolo(artListino.getCodiceArticolo());
						artCP.setTipo(artListino.getTipo());
						artCP.setDescrizione(artListino.getDescrizione());
						artCP.setQta(artListino.getQta());
						
						artCP.setImponibile(artListino.getImponibile());
						artCP.setPrezzoBase(artListino.getPrezzoBase());
						artCP.setSconto(artListino.getSconto());

						artCP.setUnitaMisura(artListino.getUnitaMisura());
						artCP.setAliquotaIva(artListino.getAliquotaIva());
						
						artCP.setOwner(artListino.getOwner());
						artCP.setTimeStampCreazione(artListino.getTimeStampCreazione());
						artCP.setTimeStampModifica(artListino.getTimeStampModifica());
						
						String keyMappa = StringUtility.getKeyMappaArticolo(-1, artCP.getIdArticolo());
						mappaArticoliCP.put(keyMappa, artCP);
					}
				}
			}
		
			retVal.setMappaArticoli(mappaArticoliCP);

		}
		
		return retVal;
	}

	
	
	/**
	 * Builds an unsaved record from a stock movement. Article code, description, unit and VAT rate
	 * come from the article master; price and quantity come from the movement, with no discount.
	 * Unlike the other converters it reads the database: one contact lookup and one article lookup
	 * per line.
	 */
	public CostoPrezzoInput getCPinputFromMovimentoMagazzino(Connection conn, MovimentoMagazzino movMag, ResourceBundle rb) throws SQLException {
		
		CostoPrezzoInput retVal = null;
		
		if (movMag != null) {
		
			retVal = new CostoPrezzoInput();
			
			retVal.setCodiceDoc(movMag.getRiferimentoDoc());
			retVal.setIdObjectRif(movMag.getId());
			retVal.setNomeObjectRif("MovimentoMagazzino");
			
			// recuperare il contatto idcliente oppure idfornitore e rileggere la rubrica
			if (-1 != movMag.getIdCliente()) {
				GestioneClienti gestCli = new GestioneClienti();
				retVal.setContatto(gestCli.getClienteFromId(conn, movMag.getIdCliente(), rb));
			} else if (-1 != movMag.getIdFornitore()) {
				GestioneFornitori gestForn = new GestioneFornitori();
				retVal.setContatto(gestForn.getFornitoreFromId(conn, movMag.getIdFornitore(), rb));
			}
			
			retVal.setData(movMag.getDataMovimento());
			retVal.setDescrizione(StringUtility.getStrLocale(rb, "gestFattura.generatoDa", "") + " " + "MovimentoMagazzino" + " : " + movMag.getRiferimentoDoc());
			retVal.setOwner(movMag.getOwner());
			retVal.setTimeStampModifica("");

			LinkedHashMap mappaArticoliCP = new LinkedHashMap();
			if (movMag.getMappaArticoli() != null && !movMag.getMappaArticoli().isEmpty()) {
				GestioneArticoli gestArt = new GestioneArticoli(); 
				Iterator iCar = movMag.getMappaArticoli().keySet().iterator();
				while (iCar.hasNext()) {
					ArticoloMovimentoMagazzino artMovMag = (ArticoloMovimentoMagazzino)movMag.getMappaArticoli().get(iCar.next());

					if ("ARTICOLO".equals(artMovMag.getTipo())) {
						
						// codice articolo, descrizione, unità di misura e aliquota iva vengono presi dall'anagrafica articoli
						Articolo artAnagraf = gestArt.getArticoloFromId(conn, artMovMag.getIdArticolo(), null, rb);
					
						ArticoloCostoPrezzoInput artCP = new ArticoloCostoPrezzoInput();
						
						artCP.setIdCPInput(-1);
						artCP.setIdArticolo(artMovMag.getIdArticolo());
						artCP.setCodiceArticolo(artAnagraf.getCodice());
						artCP.setTipo(artMovMag.getTipo());
						artCP.setDescrizione(artAnagraf.getDescrizione());
						artCP.setQta(artMovMag.getQta());
						
						// The taxable amount is price times quantity, for example prezzo 2.5 and
						// qta 4 give 10.
						artCP.setImponibile(artMovMag.getPrezzo() * artMovMag.getQta());
						artCP.setPrezzoBase(artMovMag.getPrezzo());
						artCP.setSconto(0);

						artCP.setUnitaMisura(artAnagraf.getUnitaMisura());
						artCP.setAliquotaIva(artAnagraf.getAliquotaIva());
						
						artCP.setOwner(artMovMag.getOwner());
						artCP.setTimeStampCreazione(artMovMag.getTimeStampCreazione());
						artCP.setTimeStampModifica(artMovMag.getTimeStampModifica());
						
						String keyMappa = StringUtility.getKeyMappaArticolo(-1, artCP.getIdArticolo());
						mappaArticoliCP.put(keyMappa, artCP);
					}
				}
			}
		
			retVal.setMappaArticoli(mappaArticoliCP);

		}
		
		return retVal;
	}

	

}
