package it.jalrara.logica;

import it.jalrara.bean.Articolo;
import it.jalrara.bean.ArticoloDDT;
import it.jalrara.bean.ArticoloFattura;
import it.jalrara.bean.ArticoloMovimentoMagazzino;
import it.jalrara.bean.ArticoloOrdineFornitore;
import it.jalrara.bean.CausaleMagazzino;
import it.jalrara.bean.ChiaveValore;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.CostoPrezzoInput;
import it.jalrara.bean.DocumentoDDT;
import it.jalrara.bean.DocumentoFattura;
import it.jalrara.bean.DocumentoOrdineFornitore;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.Magazzino;
import it.jalrara.bean.MovimentoMagazzino;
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
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.ResourceBundle;

/**
 * Reads and writes warehouse movements, split into a header table (movimentiMagazzino) and one row
 * per article (movimentiMagazzinoArticoli). It also builds movements from DDT, invoices and
 * supplier orders, validates them, and derives stock levels and price/cost statistics per article.
 * Each method prepares and closes its own statements on the Connection it is given and never
 * commits or closes that Connection.
 */
public class GestioneMovimentiMagazzino
{

	/**
	 *
	 * @param utente può essere null
	 */
	public LinkedList getElencoIDMovimentiMagazzino(Connection conn, HashMap mappaMovimentoMagazzinoSearch, Utente utente, String operatore, String orderBy) throws SQLException {
		// Returns the IDs of the warehouse movements matching the search map, narrowed by the
		// permissions of utente. Under "movimento" the map holds a MovimentoMagazzino whose -1,
		// empty or "-" fields mean "not set". Under "idArticolo" it holds an id as a String. The
		// steps run in this order: SQL filters with ViewCliente/ViewFornitore, then the magazzino
		// and articolo intersections, then visibility of the header warehouse and owner, then
		// visibility of the article warehouses.
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		MovimentoMagazzino movMagSearch = (mappaMovimentoMagazzinoSearch != null ? (MovimentoMagazzino)mappaMovimentoMagazzinoSearch.get("movimento") : null);
		try {
			//se l'utente non ha il permesso View del cliente/fornitore, gli ID dei movimenti magazzino
			//con cliente/fornitore associato non vengono restituiti; con utente null non si filtra sui permessi
			boolean viewCliente = (utente != null ? utente.getCodAzioniPermesse().contains("ViewCliente") : true);
			boolean viewFornitore = (utente != null ? utente.getCodAzioniPermesse().contains("ViewFornitore") : true);

			LinkedList listaIdUtentiVisibili = null;
			if(utente != null) {
				GestioneUtente gestUtente = new GestioneUtente();
				listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, utente.getIdUser());
			}

			StringBuilder sb = new StringBuilder();
			//valori delle date passati come parametri della query
			LinkedList listaParametriData = new LinkedList();


			sb.append("SELECT id, idCliente, idFornitore ");
			sb.append("FROM ").append(StringUtility.getNomeTable("movimentiMagazzino")).append(" ");
			// With "and" the seed "1=1" lets each filter narrow the result. With any other
			// operator the seed "1!=1" lets each filter widen it, so an "or" search with no filter
			// set returns no rows.
			if("and".equalsIgnoreCase(operatore)) {
				sb.append("WHERE 1=1 ");
			} else {
				//operatore uguale a or
				sb.append("WHERE 1!=1 ");
			}
			if(movMagSearch != null) {
				if(movMagSearch.getIdCausaleMagazzino() != -1) {
					String filtroCausaleMagazzino = Integer.toString(movMagSearch.getIdCausaleMagazzino());
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("idCausaleMagazzino", filtroCausaleMagazzino, true, false));
				}
				String filtroData = movMagSearch.getDataMovimento() != null ? movMagSearch.getDataMovimento() : "";
				if(!"".equals(filtroData)) {
					// A value containing "-" is a range "start-end" in milliseconds, and either
					// side may be empty. For example "100-" gives only dataMovimento >= 100,
					// "-200" only <= 200, and "100-200" both bounds. These bounds are the only
					// values bound as parameters; every other filter is written into the SQL text.
					if(filtroData.contains("-")) {
						//due timestamp
						String[] strTmp = filtroData.split("-");
						String fData1 = strTmp.length > 0 ? strTmp[0] : "";
						String fData2 = strTmp.length > 1 ? strTmp[1] : "";

						sb.append(" ").append(operatore).append(" ");
						sb.append(" ( ");

						if("".equals(fData1)) {
							sb.append("1=1 ");
						} else {
							// FROM_UNIXTIME takes seconds, so both the stored milliseconds and the
							// bound are divided by 1000.
							sb.append("FROM_UNIXTIME(dataMovimento/1000) >= FROM_UNIXTIME(?/1000) ");
							listaParametriData.add(fData1);
						}

						sb.append(" and ");

						if("".equals(fData2)) {
							sb.append("1=1 ");
						} else {
							sb.append("FROM_UNIXTIME(dataMovimento/1000) <= FROM_UNIXTIME(?/1000) ");
							listaParametriData.add(fData2);
						}

						sb.append(" ) ");
					} else {
						//un timestamp
						sb.append(" ").append(operatore).append(" ");
						sb.append(StringUtility.getSQLString("dataMovimento", filtroData, false, false));
					}
				}
				String filtroTipoIdDocumento = !movMagSearch.getTipoIdDocumento().equals("-") ? movMagSearch.getTipoIdDocumento() : "";
				if(!"".equals(filtroTipoIdDocumento)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("tipoIdDocumento", filtroTipoIdDocumento, false, false));
				}
				String filtroIdDocumento = movMagSearch.getIdDocumento() != -1 ? Integer.toString(movMagSearch.getIdDocumento()) : "";
				if(!"".equals(filtroIdDocumento)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("idDocumento", filtroIdDocumento, false, false));
				}
				if(movMagSearch.getIdCliente() != -1) {
					String filtroCliente = Integer.toString(movMagSearch.getIdCliente());
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("idCliente", filtroCliente, false, false));
				}
				if(movMagSearch.getIdFornitore() != -1) {
					String filtroFornitore = Integer.toString(movMagSearch.getIdFornitore());
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("idFornitore", filtroFornitore, false, false));
				}

				String filtroIdMagazzino = movMagSearch.getIdMagazzino() != -1 ? Integer.toString(movMagSearch.getIdMagazzino()) : "";
				// The header idMagazzino is compared only for MOV-DEP movements, where it holds
				// the destination warehouse. Movements built from documents keep -1 there.
				if(!"".equals(filtroIdMagazzino) && movMagSearch.getIdCausaleMagazzino() != -1) {
					GestioneSettaggi gestSet = new GestioneSettaggi();
					CausaleMagazzino causaleMag = gestSet.getCausaleMagazzinoFromId(conn, movMagSearch.getIdCausaleMagazzino(), null);
					if(causaleMag != null && causaleMag.getCodice().equalsIgnoreCase("MOV-DEP")) {
						sb.append(" ").append(operatore).append(" ");
						sb.append(StringUtility.getSQLString("idMagazzino", filtroIdMagazzino, true, false));
					}
				}

				String filtroRiferimentoDoc = movMagSearch.getRiferimentoDoc() != null ? movMagSearch.getRiferimentoDoc() : "";
				if(!"".equals(filtroRiferimentoDoc)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("riferimentoDoc", "%"+filtroRiferimentoDoc+"%", false, false));
				}

			}
			LinkedList listaIDconFiltri = new LinkedList();
			sth = conn.prepareStatement(sb.toString());
			// Placeholders exist only for the date bounds, in the order they were appended, so
			// index i+1 matches them one to one.
			for(int i = 0; i < listaParametriData.size(); i++) {
				sth.setString(i + 1, (String)listaParametriData.get(i));
			}
			rs = sth.executeQuery();
			while (rs.next()) {
				//la non visualizzazione/modifica é causata dall'utente che non ha i permessi per la visualizzazione del cliente/fornitore
				//associato all'ID del riga del MovimentoMagazzino
				boolean salvaID = true;
				// -1 means "no cliente/fornitore". A row with a cliente is judged only on
				// ViewCliente; the fornitore is checked only when idCliente is -1.
				if(-1 != rs.getInt("idCliente") && !viewCliente) {
					//l'utente non ha i permessi per la visualizzazione (o modifica o cancellazione) di una riga
					//del MovimentoMagazzino con cliente associato, allora NON DEVO METTERE QUESTO ID IN LISTA
					salvaID = false;
				} else if(-1 != rs.getInt("idFornitore") && !viewFornitore) {
					//l'utente non ha i permessi per la visualizzazione (o modifica o cancellazione) di una riga
					//del MovimentoMagazzino con fornitore associato, allora NON DEVO METTERE QUESTO ID IN LISTA
					salvaID = false;
				}
				if(salvaID) {
					listaIDconFiltri.add(rs.getInt("id"));
				}
			}

			// This intersection applies whatever operator was chosen, so with "or" the magazzino
			// and articolo filters still narrow the result. It keeps movements with at least one
			// article row in that warehouse, independently of the header idMagazzino filter above.
			if(movMagSearch != null && movMagSearch.getIdMagazzino() != -1) {
				LinkedList listaIdMovMagFromMagazzino = getElencoIDMovimentiMagazzinoFromIDMagazzino(conn, movMagSearch.getIdMagazzino(), null);
				listaIDconFiltri.retainAll(listaIdMovMagFromMagazzino);
				//restano in lista solo gli ID dei movimenti magazzino con articoli in quel particolare idMagazzino
			}

			int idArticolo = -1;
			try {
				// A null map or a missing, empty or non-numeric "idArticolo" leaves -1 and skips
				// the articolo filter. The exception is swallowed on purpose.
				idArticolo = (mappaMovimentoMagazzinoSearch != null ? Integer.parseInt((String)mappaMovimentoMagazzinoSearch.get("idArticolo")) : -1);
			} catch (Exception ignored) {
			}
			if(-1 != idArticolo) {
				LinkedList listaIdMovMagFromArticolo = getElencoIDMovimentiMagazzinoFromIDArticolo(conn, idArticolo, null);
				listaIDconFiltri.retainAll(listaIdMovMagFromArticolo);
			}

			//Devo restituire solo l'ID dei movimenti magazzino in cui i magazzini di tale movimento e attualmente visibili
			//dall'utente
			GestioneMagazzini gestMag = new GestioneMagazzini();
			LinkedList listaIDMagVisibili = gestMag.getElencoIDMagazzinoVisualizzabili(conn, utente);

			// Second pass: the surviving IDs are selected again, ordered by orderBy. A movement is
			// kept when its header warehouse is visible or -1 and its owner is among the users
			// visible to utente. With utente null the owner check is skipped. From here on the
			// list follows the orderBy order.
			sb = new StringBuilder();
			sb.append("SELECT id, idMagazzino, owner ");
			sb.append("FROM ").append(StringUtility.getNomeTable("movimentiMagazzino")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("id", listaIDconFiltri, true, false)).append(" ");
			if(orderBy != null && !"".equals(orderBy)) {
				sb.append(" order by ").append(orderBy);
			}		
			sth = conn.prepareStatement(sb.toString());
			listaIDconFiltri = new LinkedList();
			rs = sth.executeQuery();
			int idMovMag;
			String owner;
    		int idMagazzino;
			while (rs.next()) {
				idMovMag = rs.getInt("id");
				owner = rs.getString("owner");
				idMagazzino = rs.getInt("idMagazzino");
				if(listaIDMagVisibili.contains(idMagazzino) || idMagazzino == -1) {
					//filtro per lista di utenti visibili dall'utente (ownerVisibili)
					if(listaIdUtentiVisibili == null || StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)) {
						listaIDconFiltri.add(idMovMag);
					}
				}
			}
			
			//Devo restituire solo l'ID dei movimenti magazzino in cui i articoli di tale movimento sono visibili dall'utente
			//la visibilità dell'articolo dipende dalla visibilità del magazzino associato all'articolo su tale movimento magazzino
			//Questo vale sia per i movimenti DEP con carico e scarico sia per tutti gli altri movimenti.
			LinkedHashSet listaIdMovMagConArticoliVisibili = new LinkedHashSet();
			
			// Third pass: a movement survives only if at least one of its article rows sits in a
			// visible warehouse. A movement with no article rows is therefore never returned.
			sb = new StringBuilder();
			sb.append("SELECT idMovimentoMagazzino ");
			sb.append("FROM ").append(StringUtility.getNomeTable("movimentiMagazzinoArticoli")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("idMagazzino", listaIDMagVisibili, true, false)).append(" ");
			sb.append("and ").append(StringUtility.getSQLString("idMovimentoMagazzino", listaIDconFiltri, true, false)).append(" ");
			
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while (rs.next()) {
				idMovMag = rs.getInt("idMovimentoMagazzino");
				listaIdMovMagConArticoliVisibili.add(idMovMag);
			}
			
			//Restituisco la lista ID del movimento magazzino che contiene solo ID in listaIDconFiltri e in listaIdMovMagConArticoliVisibili
			listaIDconFiltri.retainAll(listaIdMovMagConArticoliVisibili);
						
			retVal = listaIDconFiltri;

		} finally {
			// Close failures are swallowed, including a statement that was never prepared and is
			// still null, so they cannot hide the exception thrown in the try block.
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
	 * 
	 * @param tipoIdDocumento può essere null o ""
	 */
	public LinkedList getElencoIDMovimentiMagazzinoFromListaIdDocAssociato(Connection conn, LinkedList listaIdDocumento, String tipoIdDocumento) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();


		try {

			StringBuilder sb = new StringBuilder();


			sb.append("SELECT id, dataMovimento ");
			sb.append("FROM ").append(StringUtility.getNomeTable("movimentiMagazzino")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("idDocumento", listaIdDocumento, true, false)).append(" ");
			if(tipoIdDocumento != null && !"".equals(tipoIdDocumento)) {
				sb.append(" and ");
				sb.append(StringUtility.getSQLString("tipoIdDocumento", tipoIdDocumento, false, false));
			}
			// dataMovimento is stored as a string of milliseconds. Left-padding to 15 digits makes
			// string order equal numeric order: "999" becomes "000000000000999" and sorts before
			// "000000000001000".
			sb.append(" ORDER BY lpad(dataMovimento,15,'0') ASC ");

			sth = conn.prepareStatement(sb.toString());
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
	 * Restituisce gli ID dei movimenti magazzino che hanno almeno un articolo nel magazzino indicato
	 */
	private LinkedList getElencoIDMovimentiMagazzinoFromIDMagazzino(Connection conn, int idMagazzino, String orderBy) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT idMovimentoMagazzino ");
			sb.append("FROM ").append(StringUtility.getNomeTable("movimentiMagazzinoArticoli")).append(" ");			
			sb.append("WHERE idMagazzino = ? ");
			if(orderBy != null && !"".equals(orderBy)) {
				sb.append(" order by ").append(orderBy);
			}
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idMagazzino);
			rs = sth.executeQuery();
			while (rs.next()) {
				retVal.add(rs.getInt("idMovimentoMagazzino"));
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
	
	public LinkedList getElencoIDMovimentiMagazzinoFromIDArticolo(Connection conn, int idArticolo, String orderBy) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT idMovimentoMagazzino ");
			sb.append("FROM ").append(StringUtility.getNomeTable("movimentiMagazzinoArticoli")).append(" ");			
			sb.append("WHERE idArticolo = ? ");
			if(orderBy != null && !"".equals(orderBy)) {
				sb.append(" order by ").append(orderBy);
			}
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idArticolo);
			rs = sth.executeQuery();
			while (rs.next()) {
				retVal.add(rs.getInt("idMovimentoMagazzino"));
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
	
	public LinkedList getElencoMovimentiMagazzinoFromListaID(Connection conn, LinkedList listaID, ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		try {
			//devo prima estrarre tutti gli articoli associati a tutti questi movimenti magazzino
			LinkedHashMap<Integer, LinkedHashMap<String, ArticoloMovimentoMagazzino>> mappaMovArticoliMovMag = getMappaArticoliMovimentoMagazzinoFromListaIDMovMag(conn, listaID, rb);

			StringBuilder sb = new StringBuilder();

			sb.append("SELECT id,  idCausaleMagazzino, dataMovimento, tipoIdDocumento, ");
			sb.append("idDocumento, idCliente, idFornitore, riferimentoDoc, idMagazzino, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("movimentiMagazzino")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("id", listaID, true, false)).append(" ");
			// FIELD(id, ...) gives each id's position in listaID, so movements come back in the
			// caller's order: listaID [7, 3] returns 7, then 3. IDs not found are simply missing.
			sb.append("ORDER BY FIELD(id,"). append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");

			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while (rs.next()) {
				MovimentoMagazzino movMag = new MovimentoMagazzino();
				movMag.setId(rs.getInt("id"));
				movMag.setIdCausaleMagazzino(rs.getInt("idCausaleMagazzino"));
				movMag.setDataMovimento(rs.getString("dataMovimento"));
				movMag.setTipoIdDocumento(rs.getString("tipoIdDocumento"));
				movMag.setIdDocumento(rs.getInt("idDocumento"));
				movMag.setIdCliente(rs.getInt("idCliente"));
				movMag.setIdFornitore(rs.getInt("idFornitore"));
				movMag.setRiferimentoDoc(rs.getString("riferimentoDoc"));
				movMag.setIdMagazzino(rs.getInt("idMagazzino"));
				movMag.setOwner(rs.getString("owner"));
				movMag.setOwnerModifica(rs.getString("ownerModifica"));
				movMag.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				movMag.setTimeStampModifica(rs.getString("timeStampModifica"));

				// A movement with no article rows gets a null map here, because the grouped map
				// has no entry for it.
				movMag.setMappaArticoli(mappaMovArticoliMovMag.get(movMag.getId()));

				retVal.add(movMag);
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

	public MovimentoMagazzino getMovimentoMagazzinoFromId(Connection conn, int id, ResourceBundle rb) throws SQLException {
		// Stays null when no movement has this id.
		MovimentoMagazzino retVal = null;

		LinkedList listaID = new LinkedList();
		listaID.add(id);
		LinkedList listaMovMag = getElencoMovimentiMagazzinoFromListaID(conn, listaID, rb);
		if(listaMovMag != null && !listaMovMag.isEmpty()) {
			retVal = (MovimentoMagazzino)listaMovMag.getFirst();
		}
		return retVal;
	}

	/**
	 * Restituisce il timestamp minimo di dataMovimento fra tutti i movimenti magazzino
	 */
	public String getTimeStampPrimoMovimentoMagazzino(Connection conn) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		String retVal = null;
		try {
			StringBuilder sb = new StringBuilder();			
			// MIN over an empty table is NULL, so retVal stays null when there are no movements.
			sb.append("SELECT CAST(MIN(dataMovimento) AS SIGNED) ");
			sb.append("FROM ").append(StringUtility.getNomeTable("movimentiMagazzino")).append(" ");			
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while (rs.next()) {
				retVal = rs.getString(1);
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

	public boolean isArticoloGiaInventariato(Connection conn, int idArticolo, int idMagazzino, ResourceBundle rb) throws SQLException {
		boolean retVal = false;
		PreparedStatement sth = null;
		ResultSet rs = null;
		
		GestioneSettaggi gestSet = new GestioneSettaggi();
		int idCausaleInventario = gestSet.getIdCausaleMagazzinoFromCodice(conn, "INV");

		try {
			StringBuilder sb = new StringBuilder();

			sb.append("SELECT artMovArt.idArticolo, artMovArt.idMagazzino ");
			sb.append("FROM ").append(StringUtility.getNomeTable("movimentiMagazzino")).append(" movMag, ");
			sb.append(" ").append(StringUtility.getNomeTable("movimentiMagazzinoArticoli")).append(" artMovArt ");
			sb.append("WHERE  ");
			sb.append("movMag.id=artMovArt.idMovimentoMagazzino and movMag.idCausaleMagazzino = ? ");
			sb.append("and artMovArt.idArticolo = ? and artMovArt.idMagazzino = ? ");

			sth = conn.prepareStatement(sb.toString());
			
			sth.setInt(1, idCausaleInventario);
			sth.setInt(2, idArticolo);
			sth.setInt(3, idMagazzino);
			
			rs = sth.executeQuery();
			// Any matching row is enough; the loop only tests for existence.
			while (rs.next()) {
				// esiste un articolo con un inventario in un certo magazzino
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
	
	public LinkedHashMap getElencoIDArticoliGiaInventariati(Connection conn) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap retVal = new LinkedHashMap();
		
		GestioneSettaggi gestSet = new GestioneSettaggi();
		int idCausaleInventario = gestSet.getIdCausaleMagazzinoFromCodice(conn, "INV");

		try {
			StringBuilder sb = new StringBuilder();

			sb.append("SELECT artMovArt.idArticolo idArticolo, artMovArt.idMagazzino idMagazzino, artMovArt.qta qta ");
			sb.append("FROM ").append(StringUtility.getNomeTable("movimentiMagazzino")).append(" movMag, ");
			sb.append(" ").append(StringUtility.getNomeTable("movimentiMagazzinoArticoli")).append(" artMovArt ");
			sb.append("WHERE  ");
			sb.append("movMag.id=artMovArt.idMovimentoMagazzino and movMag.idCausaleMagazzino = ? ");

			sth = conn.prepareStatement(sb.toString());
			
			sth.setInt(1, idCausaleInventario);
			
			rs = sth.executeQuery();
			while (rs.next()) {
				int idArticolo = rs.getInt("idArticolo");
				int idMagazzino = rs.getInt("idMagazzino");
				double qta = rs.getDouble("qta");
				// The key is "idArticolo_idMagazzino": articolo 12 in magazzino 3 gives "12_3".
				// When the same pair was inventoried more than once, the qta of the last row read
				// wins. getElencoInfoMovimentoMagazzinoNonValidi builds the same key format, so
				// both must change together.
				String key = idArticolo + "_" + idMagazzino;
				retVal.put(key, qta);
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
	 *
	 * @return if returns a negative number, insert has not executed !!!
	 */
	public int insertMovimentoMagazzinoReturnID(Connection conn, MovimentoMagazzino movMag) throws SQLException {
		PreparedStatement sthInsert = null;
        int retVal = -1;
        try {
            StringBuilder sb;

            sb = new StringBuilder();
            sb.append("INSERT INTO ").append(StringUtility.getNomeTable("movimentiMagazzino")).append(" ");
            sb.append("(idCausaleMagazzino, dataMovimento, tipoIdDocumento, idDocumento, idCliente, idFornitore, ");
            sb.append("riferimentoDoc, idMagazzino, owner, ownerModifica, timeStampCreazione, timeStampModifica) ");
            sb.append("values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");


            sthInsert = conn.prepareStatement(sb.toString(), PreparedStatement.RETURN_GENERATED_KEYS);
            sthInsert.setInt(1, movMag.getIdCausaleMagazzino());
            sthInsert.setString(2, movMag.getDataMovimento());
            sthInsert.setString(3, movMag.getTipoIdDocumento());
            sthInsert.setInt(4, movMag.getIdDocumento());
            sthInsert.setInt(5, movMag.getIdCliente());
            sthInsert.setInt(6, movMag.getIdFornitore());
            sthInsert.setString(7, movMag.getRiferimentoDoc());
            sthInsert.setInt(8, movMag.getIdMagazzino());
            sthInsert.setString(9, movMag.getOwner());
            sthInsert.setString(10, movMag.getOwnerModifica());
            // timeStampCreazione is set to the current time. timeStampModifica is stored as the
            // bean carries it, which is "" for the document builders below.
            sthInsert.setString(11, Long.toString(System.currentTimeMillis()));
            sthInsert.setString(12, movMag.getTimeStampModifica());

            int rowsInsert = sthInsert.executeUpdate();
            // retVal stays -1 when no row was inserted or no generated key came back. In that case
            // no article or costi/prezzi row is written.
            if (rowsInsert > 0) {
            	ResultSet rs = sthInsert.getGeneratedKeys();
                while(rs.next()) {
                    retVal = rs.getInt(1);
                }
            }
            if(retVal >= 0) {
            	//dopo l'inserimento del MovimentoMagazzino, inserisco tutti i suoi articoli
            	movMag.setId(retVal);
            	if(movMag.getMappaArticoli() != null && !movMag.getMappaArticoli().isEmpty()) {
	            	Iterator iCar = movMag.getMappaArticoli().keySet().iterator();
	    			while(iCar.hasNext()) {
	    				ArticoloMovimentoMagazzino artMov = (ArticoloMovimentoMagazzino)movMag.getMappaArticoli().get(iCar.next());
	    				artMov.setIdMovimento(movMag.getId());
	    				
	    				insertArticoloMovimentoMagazzino(conn, artMov);
	    			}
            	}
            	
            	if("ORDINE_FORN".equals(movMag.getTipoIdDocumento())) {
                	//se il movimento deriva da un ordine fornitore, rigenero i costi/prezzi in input dei suoi articoli,
            		//solo se l'ordine prevede la generazione di costi/prezzi e non è nello stato con id 6
        			GestioneCostiPrezziInput gestCPI = new GestioneCostiPrezziInput();
        			// Any costi/prezzi input already linked to this movement is removed first, so
        			// regeneration never duplicates it. The removal happens even when the checks
        			// below then skip regeneration.
        			gestCPI.deleteCostoPrezzoInput(conn, movMag.getId(), "MovimentoMagazzino");

	            	GestioneOrdineFornitore gestOrfForn = new GestioneOrdineFornitore();
	            	DocumentoOrdineFornitore docOrdorn = gestOrfForn.getDocumentoOrdFornFromId(conn, movMag.getIdDocumento(), null);
	            	// An order with no stato counts as eligible.
	            	if(docOrdorn != null && "SI".equals(docOrdorn.getGeneraCostoPrezzo()) && (docOrdorn.getStato() == null || docOrdorn.getStato().getId() != 6)) {
	            		CostoPrezzoInput cPI = gestCPI.getCPinputFromMovimentoMagazzino(conn, movMag, null);
		        		// An empty result writes nothing.
		        		if(cPI != null && !cPI.getMappaArticoli().isEmpty()) {	            		
		            		gestCPI.insertCostoPrezzoInputReturnID(conn, cPI);
		        		}
	            	}
            	}
            }
        } finally {
        	try {
				sthInsert.close();
				sthInsert = null;
			} catch (Exception e) {
				e.printStackTrace();
				sthInsert = null;
			}

        }
        return retVal;
	}

	public boolean updateMovimentoMagazzino(Connection conn, MovimentoMagazzino movMag) throws SQLException {
		PreparedStatement sth = null;
        boolean retVal = false;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(StringUtility.getNomeTable("movimentiMagazzino")).append(" set ");
            sb.append("idCausaleMagazzino=?, dataMovimento=?, tipoIdDocumento=?, idDocumento=?, idCliente=?, idFornitore=?, ");
            sb.append("riferimentoDoc=?, idMagazzino=?, ownerModifica=?, timeStampModifica=? ");
            // Optimistic lock: the row is updated only while its timeStampModifica still equals
            // the value the caller loaded. If another save changed it in between, no row matches
            // and the method returns false. In that case neither the articles nor the costi/prezzi
            // input are touched. The new value in parameter 10 is the current time in
            // milliseconds, so the caller must reload the movement before saving it again.
            sb.append("WHERE id = ? and timeStampModifica=? ");

            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, movMag.getIdCausaleMagazzino());
            sth.setString(2, movMag.getDataMovimento());
            sth.setString(3, movMag.getTipoIdDocumento());
            sth.setInt(4, movMag.getIdDocumento());
            sth.setInt(5, movMag.getIdCliente());
            sth.setInt(6, movMag.getIdFornitore());
            sth.setString(7, movMag.getRiferimentoDoc());
            sth.setInt(8, movMag.getIdMagazzino());
            sth.setString(9, movMag.getOwnerModifica());
            sth.setString(10, Long.toString(System.currentTimeMillis()));
            sth.setInt(11, movMag.getId());
            sth.setString(12, movMag.getTimeStampModifica());

            int rowsUpdate = sth.executeUpdate();
            if (rowsUpdate != 0) {
                retVal = true;
            }
            if(retVal) {
            	// Articles are replaced as a whole. Every stored row of this movement is deleted
            	// and the current map is inserted again, so article row ids change on every
            	// successful update. A null or empty map leaves the movement with no articles at
            	// all.
            	boolean result = deleteArticoliMovimentoFromIdMovimento(conn, movMag.getId());
            	
            	if(movMag.getMappaArticoli() != null && !movMag.getMappaArticoli().isEmpty()) {
	            	//dopo l'update del MovimentoMagazzino, inserisco tutti i suoi articoli
	            	Iterator iCar = movMag.getMappaArticoli().keySet().iterator();
					while(iCar.hasNext()) {
						ArticoloMovimentoMagazzino artMov = (ArticoloMovimentoMagazzino)movMag.getMappaArticoli().get(iCar.next());
						artMov.setIdMovimento(movMag.getId());
						
						result = insertArticoloMovimentoMagazzino(conn, artMov);
					}
            	}
            	
            	if("ORDINE_FORN".equals(movMag.getTipoIdDocumento())) {
	            	//se il movimento deriva da un ordine fornitore, rigenero i costi/prezzi in input dei suoi articoli,
            		//solo se l'ordine prevede la generazione di costi/prezzi e non è nello stato con id 6
	            	GestioneCostiPrezziInput gestCPI = new GestioneCostiPrezziInput();
	        		gestCPI.deleteCostoPrezzoInput(conn, movMag.getId(), "MovimentoMagazzino");
	            	GestioneOrdineFornitore gestOrfForn = new GestioneOrdineFornitore();
	            	DocumentoOrdineFornitore docOrdorn = gestOrfForn.getDocumentoOrdFornFromId(conn, movMag.getIdDocumento(), null);
	            	if(docOrdorn != null && "SI".equals(docOrdorn.getGeneraCostoPrezzo()) && (docOrdorn.getStato() == null || docOrdorn.getStato().getId() != 6)) {
	            		CostoPrezzoInput cPI = gestCPI.getCPinputFromMovimentoMagazzino(conn, movMag, null);
		        		if(cPI != null && !cPI.getMappaArticoli().isEmpty()) {	            		
		            		gestCPI.insertCostoPrezzoInputReturnID(conn, cPI);
		        		}
	            	}
            	}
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



	public boolean deleteMovimentoMagazzinoFromId(Connection conn, int id) {
		boolean retVal = false;
        PreparedStatement sth = null;
        try {
            String sql = "delete from " + StringUtility.getNomeTable("movimentiMagazzino") + " where id=? ";
            sth = conn.prepareStatement(sql);
            sth.setInt(1, id);
            int rows = sth.executeUpdate();
            // Failures show only in the return value: a SQLException is printed and false is
            // returned.
            if(rows > 0) {
            	retVal = true;
            	
            	//dopo aver eliminato il movMag, devo cancellare tutti i suoi articoli -> movimentiMagazzinoArticoli
            	boolean result = deleteArticoliMovimentoFromIdMovimento(conn, id);
            	
            	if(result) {
            		GestioneCostiPrezziInput gestCPI = new GestioneCostiPrezziInput();
            		gestCPI.deleteCostoPrezzoInput(conn, id, "MovimentoMagazzino");
            	}
            }
        } catch (SQLException sqE) {
            sqE.printStackTrace();
        } finally {
             try {
                 sth.close();
                 sth = null;
             } catch (Exception ignored) {
                 sth = null;
             }
        }
        return retVal;
	}

	public boolean deleteArticoliMovimentoFromIdMovimento(Connection conn, int idMovimentoMagazzino) {
		boolean retVal = false;
        PreparedStatement sth = null;
        try {
            String sql = "delete from " + StringUtility.getNomeTable("movimentiMagazzinoArticoli") + " where idMovimentoMagazzino=? ";
            sth = conn.prepareStatement(sql);
            sth.setInt(1, idMovimentoMagazzino);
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
             } catch (Exception ignored) {
                 sth = null;
             }
        }
        return retVal;
	}
	
	/**
	 * Cancella tutti i movimenti magazzino associati al documento con idDocumento e tipoIdDocumento indicati
	 */
	public boolean deleteMovimentoMagazzino(Connection conn, int idDocumento, String tipoIdDocumento) {
		// retVal becomes false only if one of the found movements could not be deleted, so a
		// document with no movements returns true.
		boolean retVal = true;
        PreparedStatement sth = null;
        try {
        	//devo cancellare tutti i movimenti magazzino associati all'oggetto documento con un certo idDocumento
        	//e tipoIdDocumento
        	HashMap mappaMovMagSearch = new HashMap();
        	MovimentoMagazzino movMagSearch = new MovimentoMagazzino();
        	movMagSearch.setTipoIdDocumento(tipoIdDocumento);
        	movMagSearch.setIdDocumento(idDocumento);
        	mappaMovMagSearch.put("movimento", movMagSearch);
        	
        	// With utente null the ViewCliente/ViewFornitore and owner checks of the search are
        	// disabled, and the match rests on tipoIdDocumento and idDocumento.
        	LinkedList listaMovimentiMagazzino = getElencoIDMovimentiMagazzino(conn, mappaMovMagSearch, null, "and", "");
        	
        	Iterator iter = listaMovimentiMagazzino.iterator();
        	while(iter.hasNext()) {
        		Integer idMov = (Integer)iter.next();
        		boolean result = deleteMovimentoMagazzinoFromId(conn, idMov);
        		if(result) {
        			deleteArticoliMovimentoFromIdMovimento(conn, idMov);
        		}
        		
        		if(!result) {
        			retVal = result;
        		}
        	}

        } catch (SQLException sqE) {
            sqE.printStackTrace();
        } finally {
             try {
                 sth.close();
                 sth = null;
             } catch (Exception ignored) {
                 sth = null;
             }
        }
        return retVal;
	}

	public HashMap getMappaDatiMovimentoMagazzinoPerForm(MovimentoMagazzino movMag) throws SQLException {
		HashMap retVal = new HashMap();

		if(movMag != null) {
			retVal.put("idMovMag", Integer.toString(movMag.getId()));

			retVal.put("idCausaleMagazzinoMovMag", Integer.toString(movMag.getIdCausaleMagazzino()));
			retVal.put("dataMovimentoMovMag", movMag.getDataMovimento());
			retVal.put("tipoIdDocumentoMovMag", movMag.getTipoIdDocumento());
			retVal.put("idDocumentoMovMag", Integer.toString(movMag.getIdDocumento()));
			retVal.put("idClienteMovMag", Integer.toString(movMag.getIdCliente()));
			retVal.put("idFornitoreMovMag", Integer.toString(movMag.getIdFornitore()));
			retVal.put("riferimentoDocMovMag", movMag.getRiferimentoDoc());
			retVal.put("idMagazzinoMovMag", Integer.toString(movMag.getIdMagazzino()));

			retVal.put("owner", movMag.getOwner());
			retVal.put("timeStampCreazione", movMag.getTimeStampCreazione());
			retVal.put("timeModifica", movMag.getTimeStampModifica());
		}
		return retVal;
	}

	public HashMap getMappaDatiMovimentoMagazzinoSearchPerForm(HashMap mappaRicercaMovimentoMagazzino) throws SQLException {
		HashMap retVal = new HashMap();

		if(mappaRicercaMovimentoMagazzino != null) {
			MovimentoMagazzino movMag = (MovimentoMagazzino)mappaRicercaMovimentoMagazzino.get("movimento");
			String idArticolo = (String)mappaRicercaMovimentoMagazzino.get("idArticolo");
			// An empty idArticolo is shown as "-1"; a missing (null) one is put unchanged.
			retVal.put("idArticoloMovMagSearch", "".equals(idArticolo) ? Integer.toString(-1) :  idArticolo);

			if(movMag != null) {
				retVal.put("idMovMagSearch", Integer.toString(movMag.getId()));
				retVal.put("idClienteMovMagSearch", Integer.toString(movMag.getIdCliente()));
				retVal.put("idFornitoreMovMagSearch", Integer.toString(movMag.getIdFornitore()));
				retVal.put("idCausaleMagazzinoMovMagSearch", Integer.toString(movMag.getIdCausaleMagazzino()));
				String data = movMag.getDataMovimento() != null ? movMag.getDataMovimento() : "";
				retVal.put("dataMovimentoMovMagSearch", data);
				// A range "start-end" is split across the two form fields, and a single value
				// fills both: "100-200" gives 100 and 200, while "100" gives 100 and 100.
				String dataIni = data, dataFine = data;
				if(data.contains("-")) {
					String[] strTmp = data.split("-");
					dataIni = strTmp.length > 0 ? strTmp[0] : "";
					dataFine = strTmp.length > 1 ? strTmp[1] : "";
				}
				retVal.put("dataInizioMovMagSearch", dataIni);
				retVal.put("dataFineMovMagSearch", dataFine);
				retVal.put("tipoIdDocumentoMovMagSearch", movMag.getTipoIdDocumento());
				retVal.put("idDocumentoMovMagSearch", Integer.toString(movMag.getIdDocumento()));

				retVal.put("riferimentoDocMovMagSearch", movMag.getRiferimentoDoc());

				retVal.put("idMagazzinoMovMagSearch", Integer.toString(movMag.getIdMagazzino()));

			}
		}
		return retVal;
	}

	/**
	 * La data del movimento magazzino causato dal DDT é la data del DDT,
	 * l'owner del movimento magazzino é l'owner del DDT,
	 * la causale del movimento magazzino é la causale del DDT,
	 * il magazzino del movimento magazzino è -1,
	 * riferimento documento è "DDT " + numeroDdt,
	 * gli articoli presenti nel movimento magazzino sono le righe del DDT di tipo ARTICOLO.
	 */
	public MovimentoMagazzino getMovimentoMagazzinoFromDDT(Connection conn, DocumentoDDT documentoDDT) throws SQLException {
		MovimentoMagazzino retVal = null;

		if(documentoDDT != null) {
			retVal = new MovimentoMagazzino();
			retVal.setDataMovimento(documentoDDT.getData());
			retVal.setIdCausaleMagazzino((documentoDDT.getCausaleMagazzino() != null ? documentoDDT.getCausaleMagazzino().getId() : -1));
			retVal.setIdMagazzino(-1);
			retVal.setTipoIdDocumento("DDT");
			retVal.setIdDocumento(documentoDDT.getId());
			retVal.setRiferimentoDoc("DDT " + documentoDDT.getNumero());
			if(documentoDDT.getCausaleMagazzino() != null) {
				// A "for" causale takes the destinatario as a Fornitore, and any other causale
				// takes it as a Cliente. Without a causale both ids stay as the bean holds them.
				if("for".equals(documentoDDT.getCausaleMagazzino().getClienteFornitore())) {
					retVal.setIdCliente(-1);
					retVal.setIdFornitore(((Fornitore)documentoDDT.getDestinatario()).getId());
				} else {
					retVal.setIdCliente(((Cliente)documentoDDT.getDestinatario()).getId());
					retVal.setIdFornitore(-1);
				}
			}
			
			retVal.setOwner(documentoDDT.getOwner());
			retVal.setTimeStampModifica("");

			//estraggo gli articoli per il MovimentoMagazzino dalla mappa degli articoli del DDT,
			//in questo caso in MovimentoMagazzino, solo gli ARTICOLI contenuti nel DDT avranno la quantità e non avranno la posizione
			//e solo gli ARTICOLI contenuti sul DDT avranno associato l'idMagazzino
			LinkedHashMap mappaArticoliMovMag = new LinkedHashMap();
			if(documentoDDT.getMappaArticoli() != null && !documentoDDT.getMappaArticoli().isEmpty()) {
				LinkedList listaIdArticoliAnagrafica = new LinkedList();
				
				Iterator iCar = documentoDDT.getMappaArticoli().keySet().iterator();
				while(iCar.hasNext()) {
					ArticoloDDT artDDT = (ArticoloDDT)documentoDDT.getMappaArticoli().get(iCar.next());
					if("ARTICOLO".equals(artDDT.getTipo())) {
						// This writes the DDT id back into the caller's DDT rows.
						artDDT.setIdDDT(documentoDDT.getId());

						ArticoloMovimentoMagazzino artMovMag = new ArticoloMovimentoMagazzino();
						artMovMag.setIdArticolo(artDDT.getIdArticolo());
						artMovMag.setIdMagazzino(artDDT.getIdMagazzino());
						artMovMag.setIdMovimento(-1);

						// The unit price is the line's taxable amount divided by its quantity:
						// imponibile 50 and qta 4 give 12.5. A zero or negative quantity gives
						// price 0 instead of dividing.
						double prezzo = artDDT.getQta() > 0 ? (artDDT.getImponibile()/artDDT.getQta()) : 0;
						artMovMag.setPrezzo(prezzo);
						artMovMag.setQta(artDDT.getQta());
						artMovMag.setTipo(artDDT.getTipo());

						artMovMag.setOwner(artDDT.getOwner());

						//non setto ownerModifica e timeStampModifica

						String keyMappa = StringUtility.getKeyMappaArticolo(artMovMag.getIdMagazzino(), artMovMag.getIdArticolo());
						mappaArticoliMovMag.put(keyMappa, artMovMag);
						listaIdArticoliAnagrafica.add(artMovMag.getIdArticolo());
					}
				}
				//tolgo gli articoli che in anagrafica non sono di tipo ARTICOLO
				GestioneArticoli gestArt = new GestioneArticoli();
				LinkedHashMap mappaIdTipo = gestArt.getMappaIDArticoloTipoArticoloFromListaID(conn, listaIdArticoliAnagrafica);
				Iterator iMap = mappaArticoliMovMag.keySet().iterator();
				while(iMap.hasNext()) 
				{
					ArticoloMovimentoMagazzino artMovMag = (ArticoloMovimentoMagazzino)mappaArticoliMovMag.get(iMap.next());
					// Articles absent from mappaIdTipo are dropped too, because get returns null
					// and null never equals "ARTICOLO". Removal goes through the iterator to avoid
					// a ConcurrentModificationException.
					if(!"ARTICOLO".equals(mappaIdTipo.get(artMovMag.getIdArticolo())))	
					{
						iMap.remove();
					}
				}
			}
			retVal.setMappaArticoli(mappaArticoliMovMag);
		}
		return retVal;
	}

	/**
	 * La data del movimento magazzino causato da FATTURA é la data della FATTURA,
	 * l'owner del movimento magazzino é l'owner della FATTURA,
	 * la causale del movimento magazzino é la causale della FATTURA,
	 * il magazzino del movimento magazzino è -1,
	 * riferimento documento è "FATTURA " + numero,
	 * gli articoli presenti nel movimento magazzino sono le righe della FATTURA di tipo ARTICOLO.
	 */
	public MovimentoMagazzino getMovimentoMagazzinoFromFattura(Connection conn, DocumentoFattura documentoFatt) throws SQLException {
		MovimentoMagazzino retVal = null;

		if(documentoFatt != null) {
			retVal = new MovimentoMagazzino();
			retVal.setDataMovimento(documentoFatt.getData());
			retVal.setIdCausaleMagazzino((documentoFatt.getCausaleMagazzino() != null ? documentoFatt.getCausaleMagazzino().getId() : -1));
			retVal.setIdMagazzino(-1);
			retVal.setTipoIdDocumento("FATTURA");
			retVal.setIdDocumento(documentoFatt.getId());
			retVal.setRiferimentoDoc("FATTURA " + documentoFatt.getNumero());

			// An invoice without a cliente gives -1.
			retVal.setIdCliente((documentoFatt.getCliente() != null ? documentoFatt.getCliente().getId() : -1));
			retVal.setIdFornitore(-1);
			retVal.setOwner(documentoFatt.getOwner());
			retVal.setTimeStampModifica("");

			//estraggo gli articoli per il MovimentoMagazzino dalla mappa degli articoli della FATTURA,
			//in questo caso in MovimentoMagazzino, solo gli ARTICOLI contenuti nella FATTURA avranno la quantità e non avranno la posizione
			//e solo gli ARTICOLI contenuti sulla FATTURA avranno associato l'idmagazzino
			LinkedHashMap mappaArticoliMovMag = new LinkedHashMap();
			if(documentoFatt.getMappaArticoli() != null && !documentoFatt.getMappaArticoli().isEmpty()) {
				LinkedList listaIdArticoliAnagrafica = new LinkedList();
				
				Iterator iCar = documentoFatt.getMappaArticoli().keySet().iterator();
				while(iCar.hasNext()) {
					ArticoloFattura artFATT = (ArticoloFattura)documentoFatt.getMappaArticoli().get(iCar.next());
					if("ARTICOLO".equals(artFATT.getTipo())) {
						artFATT.setIdFattura(documentoFatt.getId());

						ArticoloMovimentoMagazzino artMovMag = new ArticoloMovimentoMagazzino();
						artMovMag.setIdArticolo(artFATT.getIdArticolo());
						artMovMag.setIdMagazzino(artFATT.getIdMagazzino());
						artMovMag.setIdMovimento(-1);

						double prezzo = artFATT.getQta() > 0 ? (artFATT.getImponibile()/artFATT.getQta()) : 0;
						artMovMag.setPrezzo(prezzo);
						artMovMag.setQta(artFATT.getQta());
						artMovMag.setTipo(artFATT.getTipo());

						artMovMag.setOwner(artFATT.getOwner());

						//non setto ownerModifica e timeStampModifica

						String keyMappa = StringUtility.getKeyMappaArticolo(artMovMag.getIdMagazzino(), artMovMag.getIdArticolo());
						mappaArticoliMovMag.put(keyMappa, artMovMag);
						listaIdArticoliAnagrafica.add(artMovMag.getIdArticolo());
					}
				}
				//tolgo gli articoli che in anagrafica non sono di tipo ARTICOLO
				GestioneArticoli gestArt = new GestioneArticoli();
				LinkedHashMap mappaIdTipo = gestArt.getMappaIDArticoloTipoArticoloFromListaID(conn, listaIdArticoliAnagrafica);
				Iterator iMap = mappaArticoliMovMag.keySet().iterator();
				while(iMap.hasNext()) 
				{
					ArticoloMovimentoMagazzino artMovMag = (ArticoloMovimentoMagazzino)mappaArticoliMovMag.get(iMap.next());
					if(!"ARTICOLO".equals(mappaIdTipo.get(artMovMag.getIdArticolo())))	
					{
						iMap.remove();
					}
				}
			}
			retVal.setMappaArticoli(mappaArticoliMovMag);
		} 
		return retVal;
	}

	/**
	 * La data del movimento magazzino causato dall'ORDINE FORNITORE é la data dell'ORDINE FORNITORE,
	 * l'owner del movimento magazzino é l'owner dell'ORDINE FORNITORE,
	 * la causale del movimento magazzino é la causale dell'ORDINE FORNITORE,
	 * il magazzino del movimento magazzino è -1,
	 * riferimento documento è "ORDINE_FORN " + numero,
	 * gli articoli presenti nel movimento magazzino sono le righe dell'ORDINE FORNITORE di tipo ARTICOLO.
	 */
	public MovimentoMagazzino getMovimentoMagazzinoFromOrdineFornitore(Connection conn, DocumentoOrdineFornitore documentoOrdForn) throws SQLException {
		MovimentoMagazzino retVal = null;

		if(documentoOrdForn != null) {
			retVal = new MovimentoMagazzino();
			retVal.setDataMovimento(documentoOrdForn.getData());
			retVal.setIdCausaleMagazzino((documentoOrdForn.getCausaleMagazzino() != null ? documentoOrdForn.getCausaleMagazzino().getId() : -1));
			retVal.setIdMagazzino(-1);
			retVal.setTipoIdDocumento("ORDINE_FORN");
			retVal.setIdDocumento(documentoOrdForn.getId());
			retVal.setRiferimentoDoc("ORDINE_FORN " + documentoOrdForn.getNumero());

			retVal.setIdCliente(-1);
			retVal.setIdFornitore((documentoOrdForn.getFornitore() != null ? documentoOrdForn.getFornitore().getId() : -1));
			retVal.setOwner(documentoOrdForn.getOwner());
			retVal.setTimeStampModifica("");

			//estraggo gli articoli per il MovimentoMagazzino dalla mappa degli articoli del DOCUMENTO ORDINE FORNITORE,
			//in questo caso in MovimentoMagazzino, solo gli ARTICOLI contenuti nel DOCUMENTO ORDINE FORNITORE avranno quantità e posizione
			//e solo gli ARTICOLI contenuti sul DOCUMENTO ORDINE FORNITORE avranno associato l'idmagazzino
			LinkedHashMap mappaArticoliMovMag = new LinkedHashMap();
			if(documentoOrdForn.getMappaArticoli() != null && !documentoOrdForn.getMappaArticoli().isEmpty()) {
				LinkedList listaIdArticoliAnagrafica = new LinkedList();
				
				Iterator iCar = documentoOrdForn.getMappaArticoli().keySet().iterator();
				while(iCar.hasNext()) {
					ArticoloOrdineFornitore artOrdForn = (ArticoloOrdineFornitore)documentoOrdForn.getMappaArticoli().get(iCar.next());
					if("ARTICOLO".equals(artOrdForn.getTipo())) {
						artOrdForn.setIdOrdineFornitore(documentoOrdForn.getId());

						ArticoloMovimentoMagazzino artMovMag = new ArticoloMovimentoMagazzino();
						artMovMag.setIdArticolo(artOrdForn.getIdArticolo());
						artMovMag.setIdMagazzino(artOrdForn.getIdMagazzino());
						artMovMag.setIdMovimento(-1);

						double prezzo = artOrdForn.getQta() > 0 ? (artOrdForn.getImponibile()/artOrdForn.getQta()) : 0;
						artMovMag.setPrezzo(prezzo);
						artMovMag.setQta(artOrdForn.getQta());
						// Only the supplier order builder carries the row position into
						// posizioneRif.
						artMovMag.setPosizioneRif(artOrdForn.getPosizione());
						artMovMag.setTipo(artOrdForn.getTipo());

						artMovMag.setOwner(artOrdForn.getOwner());

						//non setto ownerModifica e timeStampModifica

						String keyMappa = StringUtility.getKeyMappaArticolo(artMovMag.getIdMagazzino(), artMovMag.getIdArticolo());
						mappaArticoliMovMag.put(keyMappa, artMovMag);
						listaIdArticoliAnagrafica.add(artMovMag.getIdArticolo());
					}
				}
				//tolgo gli articoli che in anagrafica non sono di tipo ARTICOLO
				GestioneArticoli gestArt = new GestioneArticoli();
				LinkedHashMap mappaIdTipo = gestArt.getMappaIDArticoloTipoArticoloFromListaID(conn, listaIdArticoliAnagrafica);
				Iterator iMap = mappaArticoliMovMag.keySet().iterator();
				while(iMap.hasNext()) 
				{
					ArticoloMovimentoMagazzino artMovMag = (ArticoloMovimentoMagazzino)mappaArticoliMovMag.get(iMap.next());
					if(!"ARTICOLO".equals(mappaIdTipo.get(artMovMag.getIdArticolo())))	
					{
						iMap.remove();
					}
				}
			}
			retVal.setMappaArticoli(mappaArticoliMovMag);
		} 
		return retVal;
	}
	
	/**
	 * Al momento non effettua alcun controllo e restituisce una mappa vuota.
	 */
	public HashMap getElencoInfoMovimentoMagazzinoGiaPresenti(Connection conn, MovimentoMagazzino movMag, ResourceBundle rb) throws SQLException {
		HashMap retVal = new HashMap();

		return retVal;
	}

	public HashMap getElencoInfoMovimentoMagazzinoNonValidi(Connection conn, MovimentoMagazzino movMag, ResourceBundle rb) throws SQLException {
		HashMap retVal = new HashMap();

		try 
		{
			String msg = "";

			// Keys of the result map are the form fields the messages belong to; an empty map
			// means the movement is valid.
			if(movMag.getIdCausaleMagazzino() == -1) 
			{
				//se non e' settata la causale non va bene!
				msg = StringUtility.getStrLocale(rb, "gestMovimentiMagazzino.inserireCausale", "");
				retVal.put("idCausaleMagazzinoMovMag", msg);
			} 
			else 
			{
				GestioneSettaggi gestSet = new GestioneSettaggi();
				CausaleMagazzino causale = gestSet.getCausaleMagazzinoFromId(conn, movMag.getIdCausaleMagazzino(), rb);
				if(causale != null) 
				{
					// The cliente/fornitore kind of the causale is tested before its code. A
					// causale marked "cli" or "for" therefore never reaches the MOV-DEP or INV
					// checks.
					if("cli".equals(causale.getClienteFornitore())) 
					{
						//causali associate a un cliente
						if(movMag.getIdCliente() == -1)
						{
							msg = StringUtility.getStrLocale(rb, "gestMovimentiMagazzino.inserireCliente", "");
							retVal.put("codiceCliMovMag", msg);
						}
					} 
					else if("for".equals(causale.getClienteFornitore()))
					{
						//causali associate a un fornitore
						if(movMag.getIdFornitore() == -1)
						{
							msg = StringUtility.getStrLocale(rb, "gestMovimentiMagazzino.inserireFornitore", "");
							retVal.put("codiceFornMovMag", msg);
						}
					} 
					else if("MOV-DEP".equals(causale.getCodice())) 
					{
						//i movimenti magazzino da magazzino (deposito) a magazzino (altro deposito). Controllare che i magazzini siano differenti...
						//controllo solo che nessun magazzino associato ad un qualsiasi articolo sia uguale al magazzino destinatario
						Iterator iArtMov = movMag.getMappaArticoli().keySet().iterator();
						while(iArtMov.hasNext())
						{
							String keyMappa = (String)iArtMov.next();
							ArticoloMovimentoMagazzino artMovMag = (ArticoloMovimentoMagazzino)movMag.getMappaArticoli().get(keyMappa);
							// Each article's source warehouse is compared with the header's
							// destination warehouse. Any equal pair sets the same single message.
							if(movMag.getIdMagazzino() == artMovMag.getIdMagazzino()) 
							{
								//il magazzino destinatario è uguale a quello sorgente quindi c'é un errore
								msg = StringUtility.getStrLocale(rb, "gestMovimentiMagazzino.magazzinoDestinazioneUgualeSorgente", "");
								retVal.put("idMagazzinoMovMag", msg);		
							}
						}
					} 
					else if("INV".equals(causale.getCodice()))
					{
						GestioneMagazzini gestMag = new GestioneMagazzini();
						GestioneArticoli gestArt = new GestioneArticoli();
						String elencoArtError = "";
						
						LinkedHashMap mappaArticoliGiaInventariati = getElencoIDArticoliGiaInventariati(conn);
						//poi tolgo dalla mappaArticoliGiaInventariati tutti gli articoli già salvati su questo movimentoMagazzino
						//dato che potrebbe essere un aggiornamento di uno esistente con la stessa causale INV!!
						LinkedHashMap mappaArticoliMovimento = this.getElencoArticoliFromIdMovimentiMagazzino(conn, movMag.getId(), rb);
						// When the movement has no stored rows this map is empty. On an update it
						// holds the movement's own rows, whose pairs are removed so that re-saving
						// an inventory does not clash with itself.
						Iterator iArtMovDel = mappaArticoliMovimento.keySet().iterator();
						while(iArtMovDel.hasNext())
						{
							ArticoloMovimentoMagazzino artMovMagDel = (ArticoloMovimentoMagazzino)mappaArticoliMovimento.get(iArtMovDel.next());
							String keyRemove = artMovMagDel.getIdArticolo() + "_" + artMovMagDel.getIdMagazzino();
							mappaArticoliGiaInventariati.remove(keyRemove);
						}
						

						//se uno o più articoli del movimento magazzino da inserire/modificare è stato già INVENTARIATO in quel magazzino
						//da un altro movimento di tipo INVENTARIO, non é possibile INSERIRE/MODIFICARE questo movimento magazzino,
						//quindi devo generare errore.

						Iterator iArtMov = movMag.getMappaArticoli().keySet().iterator();
						while(iArtMov.hasNext())
						{
							ArticoloMovimentoMagazzino artMovMag = (ArticoloMovimentoMagazzino)movMag.getMappaArticoli().get(iArtMov.next());
							String keyRicerca = artMovMag.getIdArticolo() + "_" + artMovMag.getIdMagazzino();
							if(mappaArticoliGiaInventariati.get(keyRicerca) != null)
							{
								//questo articolo con questo magazzino esiste già nella mappaArticoliGiaInventariati quindi non si può INSERIRE/MODIFICARE
								Magazzino magInv = gestMag.getMagazzinoFromId(conn, artMovMag.getIdMagazzino(), rb);
								Articolo artInv = gestArt.getArticoloFromId(conn, artMovMag.getIdArticolo(), null, rb);
								// Each clashing article is listed as "codice (nome magazzino)" on
								// its own HTML line.
								elencoArtError += artInv.getCodice() + " (" + magInv.getNome() + ")<br />";
							}
						}
						
						if(!"".equals(elencoArtError)) {
							//sono presenti articoli già inventariati quindi lo comunico
							msg = StringUtility.getStrLocale(rb, "gestMovimentiMagazzino.articoloGiaInventariato", "");
							msg = msg + "<br />" + elencoArtError;
							retVal.put("articoloMov", msg);		
						}					
					}
				}
			}

			// An empty date skips this check. A null date, or a missing or non-numeric
			// DATA_INVENTARIO_INIZIALE, makes parseLong throw, and the date is then reported as
			// non-conforming. Both values are compared as long.
			if(!"".equals(movMag.getDataMovimento())) 
			{
				//se la data del movimento magazzino è antecedente alla data di inizio inventario, vengo notificato
				GestioneConfigurazione gestConf = new GestioneConfigurazione();

				String dataInventarioIniziale = gestConf.getConfigFromChiave(conn, "*", "DATA_INVENTARIO_INIZIALE");

				try
				{
					long tS_InvIniziale = Long.parseLong(dataInventarioIniziale);
					long tS_MovimentoMag = Long.parseLong(movMag.getDataMovimento());
					if(tS_MovimentoMag < tS_InvIniziale)
					{
						msg = StringUtility.getStrLocale(rb, "gestMovimentiMagazzino.dataMovimentoAntecedenteADataInventario", "");
						retVal.put("dataMovimentoMovMag", msg);
					}
				}
				catch(Exception nfE)
				{
					msg = StringUtility.getStrLocale(rb, "gestMovimentiMagazzino.dataMovimentiMagazzinononConforme", "");
					retVal.put("dataMovimentoMovMag", msg);
				}
			}

			// This check runs last and uses the same "nullo" key as the NullPointerException
			// handler.
			if(movMag.getMappaArticoli() == null || movMag.getMappaArticoli().isEmpty()) 
			{
				//se la mappa degli articoli del movMag è null vuol dire che nessun articolo è stato scelto per il movimento!
				msg = StringUtility.getStrLocale(rb, "gestMovimentiMagazzino.nessunArticoloSelezionato", "");
				retVal.put("nullo", msg);
			}

		} catch (NullPointerException npE) {
			npE.printStackTrace();

			String msg = StringUtility.getStrLocale(rb, "gestMovimentiMagazzino.nullo", "");
			retVal.put("nullo", msg);
		}
		return retVal;
	}

	public boolean isBlank(MovimentoMagazzino movMag) {
		StringBuilder sb = new StringBuilder();
	
		// -1 counts as empty for the ids. A null date or riferimento is appended by StringBuilder
		// as "null", which makes the movement non-blank.
		sb.append((movMag.getIdCausaleMagazzino() == -1 ? "" : Integer.toString(movMag.getIdCausaleMagazzino())));
		sb.append((movMag.getIdDocumento() == -1 ? "" : Integer.toString(movMag.getIdDocumento())));
		sb.append((movMag.getIdCliente() == -1 ? "" : Integer.toString(movMag.getIdCliente())));
		sb.append((movMag.getIdFornitore() == -1 ? "" : Integer.toString(movMag.getIdFornitore())));
		sb.append(movMag.getDataMovimento());
		sb.append(movMag.getRiferimentoDoc());

		return (sb.length() == 0);

	}

	/**
	 * Qui restituisco TUTTI gli articoli associati alla mappa relativi a questo ID.
	 */
	public LinkedHashMap getElencoArticoliFromIdMovimentiMagazzino(Connection conn, int idMovimentoMagazzino, ResourceBundle rb) throws SQLException {
		LinkedHashMap retVal = new LinkedHashMap();

		LinkedList listaID = new LinkedList();
		listaID.add(idMovimentoMagazzino);
		LinkedHashMap mappaMovArtMovMag = getMappaArticoliMovimentoMagazzinoFromListaIDMovMag(conn, listaID, rb);
		if(mappaMovArtMovMag != null && !mappaMovArtMovMag.isEmpty()) {
			// When the movement has no article rows, the empty map created above is returned
			// rather than null.
			retVal = (LinkedHashMap)mappaMovArtMovMag.get(idMovimentoMagazzino);
		}		

		return retVal;
	}

	public LinkedHashMap<Integer, LinkedHashMap<String, ArticoloMovimentoMagazzino>> getMappaArticoliMovimentoMagazzinoFromListaIDMovMag(Connection conn, LinkedList listaIDMovMag, ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap retVal = new LinkedHashMap();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idMovimentoMagazzino, idMagazzino, idArticolo, tipo,  ");
			sb.append("prezzo, qta, posizioneRif, owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("movimentiMagazzinoArticoli")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("idMovimentoMagazzino", listaIDMovMag, true, false)).append(" ");
			// Groups come out in the order of listaIDMovMag, thanks to FIELD and the
			// LinkedHashMap.
			sb.append("ORDER BY FIELD(idMovimentoMagazzino,"). append(StringUtility.getStringaFromLista(listaIDMovMag, ",", "'")).append(") ");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while (rs.next()) {
				ArticoloMovimentoMagazzino artMov = new ArticoloMovimentoMagazzino();
				artMov.setId(rs.getInt("id"));
				artMov.setIdMovimento(rs.getInt("idMovimentoMagazzino"));
				artMov.setIdMagazzino(rs.getInt("idMagazzino"));
				artMov.setIdArticolo(rs.getInt("idArticolo"));
				artMov.setTipo(rs.getString("tipo"));
				artMov.setPrezzo(rs.getDouble("prezzo"));
				artMov.setQta(rs.getDouble("qta"));
				artMov.setPosizioneRif(rs.getInt("posizioneRif"));
				artMov.setOwner(rs.getString("owner"));
				artMov.setOwnerModifica(rs.getString("ownerModifica"));
				artMov.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				artMov.setTimeStampModifica(rs.getString("timeStampModifica"));

				String keyMappa = StringUtility.getKeyMappaArticolo(artMov.getIdMagazzino(), artMov.getIdArticolo());

				// Rows are grouped per movement id, and within a movement keyed by warehouse and
				// article. Two rows with the same pair keep only the last one read.
				LinkedHashMap mappaArtMovMag = (LinkedHashMap)retVal.get(artMov.getIdMovimento());
				if(mappaArtMovMag == null) {
					mappaArtMovMag = new LinkedHashMap();
				}
				mappaArtMovMag.put(keyMappa, artMov);
				retVal.put(artMov.getIdMovimento(), mappaArtMovMag);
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
	 * Returns null when no article row has this id.
	 */
	public ArticoloMovimentoMagazzino getArticoloMovimentoMagazzinoFromId(Connection conn, int id, ResourceBundle rb) throws SQLException {
		ArticoloMovimentoMagazzino retVal = null;

		LinkedList listaID = new LinkedList();
		listaID.add(id);
		LinkedList listaArtMov = getElencoArticoloMovimentoMagazzinoFromListaID(conn, listaID, rb);
		if(listaArtMov != null && !listaArtMov.isEmpty()) {
			retVal = (ArticoloMovimentoMagazzino)listaArtMov.getFirst();
		}
		return retVal;
	}

	public LinkedList getElencoArticoloMovimentoMagazzinoFromListaID(Connection conn, LinkedList listaID, ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idMovimentoMagazzino, idMagazzino, idArticolo, tipo,  ");
			sb.append("prezzo, qta, posizioneRif, owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("movimentiMagazzinoArticoli")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("id", listaID, true, false)).append(" ");
			sb.append("ORDER BY FIELD(id,"). append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");

			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while (rs.next()) {
				ArticoloMovimentoMagazzino artMov = new ArticoloMovimentoMagazzino();
				artMov.setId(rs.getInt("id"));
				artMov.setIdMovimento(rs.getInt("idMovimentoMagazzino"));
				artMov.setIdMagazzino(rs.getInt("idMagazzino"));
				artMov.setIdArticolo(rs.getInt("idArticolo"));
				artMov.setTipo(rs.getString("tipo"));
				artMov.setPrezzo(rs.getDouble("prezzo"));
				artMov.setQta(rs.getDouble("qta"));
				artMov.setPosizioneRif(rs.getInt("posizioneRif"));
				artMov.setOwner(rs.getString("owner"));
				artMov.setOwnerModifica(rs.getString("ownerModifica"));
				artMov.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				artMov.setTimeStampModifica(rs.getString("timeStampModifica"));

				retVal.add(artMov);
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

	public boolean insertArticoloMovimentoMagazzino(Connection conn, ArticoloMovimentoMagazzino artMovMagazzino) throws SQLException {
		PreparedStatement sthInsert = null;
        boolean retVal = false;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(StringUtility.getNomeTable("movimentiMagazzinoArticoli")).append(" ");
            sb.append("(idMovimentoMagazzino, idMagazzino, idArticolo, tipo, prezzo, qta, posizioneRif, ");
            sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica) ");
            sb.append("values(?,?,?,?,?,?,?,?,?,?,?) ");            
            sthInsert = conn.prepareStatement(sb.toString());

            sthInsert.setInt(1, artMovMagazzino.getIdMovimento());
            sthInsert.setInt(2, artMovMagazzino.getIdMagazzino());
            sthInsert.setInt(3, artMovMagazzino.getIdArticolo());
            sthInsert.setString(4, artMovMagazzino.getTipo());
            sthInsert.setDouble(5, artMovMagazzino.getPrezzo());
            sthInsert.setDouble(6, artMovMagazzino.getQta());
            sthInsert.setInt(7, artMovMagazzino.getPosizioneRif());
            sthInsert.setString(8, artMovMagazzino.getOwner());
            sthInsert.setString(9, artMovMagazzino.getOwnerModifica());
            // Both timestamps take the current time; ownerModifica is stored as the bean carries
            // it.
            sthInsert.setString(10, Long.toString(System.currentTimeMillis()));
            sthInsert.setString(11, Long.toString(System.currentTimeMillis()));

            int rowsInsert = sthInsert.executeUpdate();
            if (rowsInsert > 0) {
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
	 * Aggiorna solo il prezzo dell'articolo del movimento magazzino
	 */
	public boolean aggiornaPrezzoArticoloMovimentoMagazzino(Connection conn, ArticoloMovimentoMagazzino artMovMagazzino) throws SQLException {
		PreparedStatement sth = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("movimentiMagazzinoArticoli")).append(" set ");
			sb.append("prezzo=?, ownerModifica=?, timeStampModifica=? ");
			// Unlike updateMovimentoMagazzino there is no timestamp check: the price is written by
			// id whatever was saved in between.
			sb.append("WHERE id = ? ");

			sth = conn.prepareStatement(sb.toString());
			sth.setDouble(1, artMovMagazzino.getPrezzo());
			sth.setString(2, artMovMagazzino.getOwnerModifica());
			sth.setString(3, Long.toString(System.currentTimeMillis()));
			sth.setInt(4, artMovMagazzino.getId());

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

	public HashMap getElencoInfoArticoloMovimentoMagazzinoNonValidi(ArticoloMovimentoMagazzino artMovMagazzino, ResourceBundle rb) {
		HashMap retVal = new HashMap();
		try 
		{
			String msg = "";

			if(isBlank(artMovMagazzino))
			{
				//se è tutto vuoto, vuol dire che non è stato inserito nessun articolo!
				msg = StringUtility.getStrLocale(rb, "salvaModificheArticoloMovMag.vuoto", "");
				retVal.put("nullo", msg);
			}
		} catch (NullPointerException npE) {
			npE.printStackTrace();
			String msg = StringUtility.getStrLocale(rb, "salvaModificheArticoloMovMag.nullo", "");
			retVal.put("nullo", msg);
		}
		return retVal;
	}

	public boolean isBlank(ArticoloMovimentoMagazzino artMovMagazzino) {
		StringBuilder sb = new StringBuilder();
		
		// -1 ids and a zero qta or prezzo count as empty; the row is blank only when all five are.
		sb.append((artMovMagazzino.getIdMovimento() == -1 ? "" : Integer.toString(artMovMagazzino.getIdMovimento())));
		sb.append((artMovMagazzino.getIdMagazzino() == -1 ? "" : Integer.toString(artMovMagazzino.getIdMagazzino())));
		sb.append((artMovMagazzino.getIdArticolo() == -1 ? "" : Integer.toString(artMovMagazzino.getIdArticolo())));
		sb.append((artMovMagazzino.getQta() == 0 ? "" : StringUtility.getStrFromDouble(artMovMagazzino.getQta())));
		sb.append((artMovMagazzino.getPrezzo() == 0 ? "" : StringUtility.getStrFromDouble(artMovMagazzino.getPrezzo())));

		return (sb.length() == 0);

	}

	/**
	 * Restituisce la giacenza dell'articolo per ogni magazzino visibile, considerando i movimenti
	 * fino alla data passata in dataMovFine
	 * @param dataMovFine può essere null
	 */
	public HashMap getMappaGiacenzePerMagazzinoFromIdArticolo(Connection conn, int idArticolo, String dataMovFine, Utente utente, LinkedList listaIdMag, ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap(); //idMagazzino -> giacenza
		//per ottimizzare, estraggo l'elenco delle causali solo una volta
		GestioneSettaggi gestSet = new GestioneSettaggi();		
		LinkedHashMap mappaCausale = gestSet.getElencoCausaliMagazzino(conn, rb, true);

		try {
			//estraggo tutti movimenti magazzino associati a quell'articolo
			StringBuilder sbAltro = new StringBuilder();
			sbAltro.append("SELECT artMovArt.idArticolo, artMovArt.idMagazzino, artMovArt.qta, ");
			sbAltro.append("movMag.idCausaleMagazzino, movMag.idMagazzino as idMagazzinoDest  ");
			sbAltro.append("FROM ").append(StringUtility.getNomeTable("movimentiMagazzino")).append(" movMag, ");
			sbAltro.append(" ").append(StringUtility.getNomeTable("movimentiMagazzinoArticoli")).append(" artMovArt ");
			sbAltro.append("WHERE ");
			sbAltro.append("artMovArt.idArticolo = ? ");
			sbAltro.append("and artMovArt.idMovimentoMagazzino = movMag.id ");
			// dataMovFine is an inclusive upper bound in milliseconds; null or empty counts every
			// movement. Its placeholder is always index 2, after idArticolo.
			if(dataMovFine != null && !"".equals(dataMovFine)) {
				sbAltro.append(" and  ");
				sbAltro.append("FROM_UNIXTIME(movMag.dataMovimento/1000) <= FROM_UNIXTIME(?/1000) ");
			}
			
			sth = conn.prepareStatement(sbAltro.toString());
			sth.setInt(1, idArticolo);
			if(dataMovFine != null && !"".equals(dataMovFine)) {
				sth.setString(2, dataMovFine);
			}
			rs = sth.executeQuery();

			while (rs.next()) 
			{
				// Article rows carry the source warehouse. For MOV-DEP the header idMagazzino,
				// read here as idMagazzinoDest, is the destination.
				Integer idMagazzino = rs.getInt("idMagazzino");
				Integer idMagazzinoDest = rs.getInt("idMagazzinoDest");
				double qta = rs.getDouble("qta");
				Integer idCausale = rs.getInt("idCausaleMagazzino");
				double giacenza = (retVal.get(idMagazzino) != null ? (Double)retVal.get(idMagazzino) : 0);
				CausaleMagazzino causale = (CausaleMagazzino)mappaCausale.get(idCausale);
				
				//i movimenti MOV-DEP sono trattati come scarico dal magazzino sorgente e carico nel magazzino destinazione
				if("MOV-DEP".equals(causale.getCodice()))
				{
					//MAGAZZINO SORGENTE
					//E' uno scarico
					giacenza -= qta;
					retVal.put(idMagazzino, Utility.arrotonda(giacenza, 2));
					
					//MAGAZZINO DESTINAZIONE
					//E' un carico
					double giacenzaCarico = (retVal.get(idMagazzinoDest) != null ? (Double)retVal.get(idMagazzinoDest) : 0);
					giacenzaCarico += qta;
					retVal.put(idMagazzinoDest, Utility.arrotonda(giacenzaCarico, 2));
					
				} 
				else 
				{				
				
					// Causali whose azione is neither "carico" nor "scarico" leave the quantity
					// unchanged but still put the warehouse in the map.
					if("carico".equals(causale.getAzione())) 
					{
						giacenza += qta;
					} 
					else if("scarico".equals(causale.getAzione())) 
					{
						//uno scarico
						giacenza -= qta;
					}
					retVal.put(idMagazzino, Utility.arrotonda(giacenza, 2));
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
		
		GestioneMagazzini gestMag = new GestioneMagazzini();
		LinkedList listaIdMagVis = gestMag.getElencoIDMagazzinoVisualizzabili(conn, utente);
		if(listaIdMag != null && !listaIdMag.isEmpty()) {
			//se main magazzino preselezionato/indicato
			listaIdMagVis.retainAll(listaIdMag);
			//diventa lista che si riferisce solo al magazzino preselezionato/indicato
		}
		
		// Filtering happens after summing, so a transfer into a hidden warehouse still lowers the
		// visible source.
		if(listaIdMagVis != null && !retVal.isEmpty()) {
			//tolgo da retVal tutti i magazzini non presenti nella listaIdMagVis;
			//questo permette all'utente di vedere la giacenza totale senza avere informazioni sull'esistenza di magazzini a lui non visibili
			Iterator iter = retVal.keySet().iterator();
			while(iter.hasNext()) 
			{
				if(!listaIdMagVis.contains((Integer)iter.next())) {
					iter.remove();
				}
			}
		}
		
		return retVal;
	}

	/**
	 * Per calcolare le giacenze totali dell'articolo
	 */
	public double getGiacenzaTotaleArticolo(HashMap mappaGiacenzePerMagazzino) {
		// A null or empty map gives 0; {1: 6.0, 2: 4.0} gives 10.0.
		double retVal = 0;
		if(mappaGiacenzePerMagazzino != null && !mappaGiacenzePerMagazzino.isEmpty()) {
			Iterator iter = mappaGiacenzePerMagazzino.keySet().iterator();
			while(iter.hasNext()) {
				Integer idMag = (Integer)iter.next();
				Double giacenzaPerMagazzino = (Double)mappaGiacenzePerMagazzino.get(idMag);
				retVal += Utility.arrotonda(giacenzaPerMagazzino, 2);
			}
		}
		return Utility.arrotonda(retVal, 2);
	}
	
	/**
	 * Restituisce per ogni articolo la mappa delle giacenze nei vari magazzini visibili,
	 * considerando i movimenti fino alla data passata in dataMovFine.
	 * @param dataMovFine può essere null
	 * @param listaIdMag se null vuol dire che non é settato e si considerano tutti i magazzini visibili dall'utente
	 */
	public HashMap getMappaGiacenzePerMagazzinoFromListaIdArticolo(Connection conn, LinkedList listaIdArticolo, String dataMovFine, Utente utente, LinkedList listaIdMag, ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap(); //idArticolo -> (idMagazzino -> giacenza)
		//per ottimizzare, estraggo l'elenco delle causali solo una volta
		GestioneSettaggi gestSet = new GestioneSettaggi();		
		LinkedHashMap mappaCausale = gestSet.getElencoCausaliMagazzino(conn, rb, true);
		
		GestioneMagazzini gestMag = new GestioneMagazzini();
		LinkedList listaIdMagVis = gestMag.getElencoIDMagazzinoVisualizzabili(conn, utente);
		// listaIdMag only narrows the visible warehouses; it never adds one the user cannot see.
		if(listaIdMag != null && !listaIdMag.isEmpty()) {
			//se main magazzino preselezionato/indicato
			listaIdMagVis.retainAll(listaIdMag);
			//diventa lista che si riferisce solo al magazzino preselezionato/indicato
		}

		try {
			StringBuilder sbAltro = new StringBuilder();
			sbAltro.append("SELECT artMovArt.idArticolo, artMovArt.idMagazzino, artMovArt.qta, ");
			sbAltro.append("movMag.idCausaleMagazzino, movMag.idMagazzino as idMagazzinoDest  ");
			sbAltro.append("FROM ").append(StringUtility.getNomeTable("movimentiMagazzino")).append(" movMag, ");
			sbAltro.append(" ").append(StringUtility.getNomeTable("movimentiMagazzinoArticoli")).append(" artMovArt ");
			sbAltro.append("WHERE ");
			// The article list is written into the SQL text, so the only placeholder is the
			// optional date bound at index 1.
			sbAltro.append(StringUtility.getSQLString("artMovArt.idArticolo", listaIdArticolo, true, false)).append(" ");
			sbAltro.append("and artMovArt.idMovimentoMagazzino = movMag.id ");
			if(dataMovFine != null && !"".equals(dataMovFine)) {
				sbAltro.append(" and  ");
				sbAltro.append("FROM_UNIXTIME(movMag.dataMovimento/1000) <= FROM_UNIXTIME(?/1000) ");
			}
			
			sth = conn.prepareStatement(sbAltro.toString());
			if(dataMovFine != null && !"".equals(dataMovFine)) {
				sth.setString(1, dataMovFine);
			}
			rs = sth.executeQuery();
			
			while (rs.next()) 
			{
				Integer idArticolo = rs.getInt("idArticolo");
				HashMap mappaMagGiac = (HashMap)retVal.get(idArticolo);
				if(mappaMagGiac == null) {
					mappaMagGiac = new HashMap();
				}
				
				Integer idMagazzino = rs.getInt("idMagazzino");
				Integer idMagazzinoDest = rs.getInt("idMagazzinoDest");
				double qta = rs.getDouble("qta");
				Integer idCausale = rs.getInt("idCausaleMagazzino");
				double giacenza = (mappaMagGiac.get(idMagazzino) != null ? (Double)mappaMagGiac.get(idMagazzino) : 0);
				CausaleMagazzino causale = (CausaleMagazzino)mappaCausale.get(idCausale);

				if("MOV-DEP".equals(causale.getCodice())) 
				{
					//MAGAZZINO SORGENTE
					//E' uno scarico							
					giacenza -= qta;
					mappaMagGiac.put(idMagazzino, Utility.arrotonda(giacenza, 2));
					
					//MAGAZZINO DESTINAZIONE
					//E' un carico							
					double giacenzaCarico = (mappaMagGiac.get(idMagazzinoDest) != null ? (Double)mappaMagGiac.get(idMagazzinoDest) : 0);
					giacenzaCarico += qta;
					
					// Unlike the single-article method, visibility is checked while summing. The
					// destination of a MOV-DEP, and the warehouse of any other movement, is stored
					// only when visible.
					if(listaIdMagVis.contains(idMagazzinoDest)) {
						mappaMagGiac.put(idMagazzinoDest, Utility.arrotonda(giacenzaCarico, 2));
					}					
				} 
				else 
				{				
					if("carico".equals(causale.getAzione())) 
					{						
						giacenza += qta;
					} 
					else if("scarico".equals(causale.getAzione())) 
					{
						//uno scarico						
						giacenza -= qta;
					}
					if(listaIdMagVis.contains(idMagazzino)) {
						mappaMagGiac.put(idMagazzino, Utility.arrotonda(giacenza, 2));
					}
				}
				
				// Every article with at least one row gets an entry, and its map may be empty when
				// none of its warehouses is visible.
				retVal.put(idArticolo, mappaMagGiac);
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
	 * Utilizzato per i grafici (prezzi, costi, quantità) e per i dati (prezzo, costi, qta) (min, medio, max)
	 * relativi ad uno specifico articolo
	 * @param utente può essere null
	 * @param listaIdMag se null vuol dire che non é settato
	 * @param dataMovFineTS formato timestamp, può essere null; in tal caso si usa la data odierna
	 */
	public LinkedHashMap getMappaValoriFromArticolo(Connection conn, int idArticolo, Utente utente, LinkedList listaIdMag, String dataMovFineTS, ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		
		GestioneConfigurazione gestConf = new GestioneConfigurazione();
		int ggPerCalcoloMedie = -1;
		try {
			// A missing or non-numeric GG_PER_CALCOLO_MEDIE leaves -1. That disables the day
			// window and uses every movement of the article.
			ggPerCalcoloMedie = Integer.parseInt(gestConf.getConfigFromChiave(conn, "*", "GG_PER_CALCOLO_MEDIE"));
		} catch (Exception ignored) {
		}
		
		GestioneMagazzini gestMag = new GestioneMagazzini();
		HashMap mappaMagazzini = gestMag.getElencoMagazzini(conn, utente, null, null, rb);		
		LinkedList listaIdMagVis = gestMag.getElencoIDMagazzinoVisualizzabili(conn, utente);
		if(listaIdMag != null && !listaIdMag.isEmpty()) {
			//se main magazzino preselezionato/indicato
			listaIdMagVis.retainAll(listaIdMag);
			//diventa lista che si riferisce solo al magazzino preselezionato/indicato
		}

		LinkedHashMap retVal = new LinkedHashMap();
		// The map mixes an Integer under "GG_PER_CALCOLO_MEDIE" with Doubles. After the query it
		// also holds LinkedLists of ChiaveValore under "datiQta", "datiCosto" and "datiPrezzo".
		retVal.put("GG_PER_CALCOLO_MEDIE", ggPerCalcoloMedie);
		
		//il valore -1 vuole indicare che  il valore non è calcolabile per mancanza di dati
		//i valori sono sommati e messi in costoTotale durante il carico
		retVal.put("minCosto", -1d);
		retVal.put("medioCosto", -1d);
		retVal.put("maxCosto", -1d);
		//i valori sono sommati e messi in prezzoTotale durante lo scarico
		retVal.put("minPrezzo", -1d);
		retVal.put("medioPrezzo", -1d);
		retVal.put("maxPrezzo", -1d);
		retVal.put("minQtaAvere", -1d);
		retVal.put("medioQtaAvere", -1d);
		retVal.put("maxQtaAvere", -1d);
		retVal.put("minQtaDare", -1d);
		retVal.put("medioQtaDare", -1d);
		retVal.put("maxQtaDare", -1d);
		//il valore 0 vuole indicare che il valore è calcolabile ed è zero
		retVal.put("qtaAvereTot", 0d);
		retVal.put("costoTotale", 0d);
		retVal.put("qtaDareTot", 0d);
		retVal.put("prezzoTotale", 0d);
		
		//Questi altri due valori sono gli ultimi in ordine di data, quindi non devono essere dati minimi/medi/massimi
		retVal.put("costoUltimo", -1d);
		retVal.put("prezzoUltimo", -1d);
		
		try {
			//estraggo tutti movimenti magazzino associati a quell'articolo
			StringBuilder sb = new StringBuilder();
			String dataRiferimentoParam = null;
			
			sb.append("SELECT DATE_FORMAT(FROM_UNIXTIME(movMag.dataMovimento/1000), '%d-%m-%Y') dataMovimento, ");
			sb.append("artMovArt.idMagazzino, artMovArt.qta, artMovArt.prezzo, ");
			sb.append("causale.codice, causale.azione, causale.valorizzazione ");
			sb.append("FROM ").append(StringUtility.getNomeTable("movimentiMagazzino")).append(" movMag, ");
			sb.append(" ").append(StringUtility.getNomeTable("movimentiMagazzinoArticoli")).append(" artMovArt, ");
			sb.append(" ").append(StringUtility.getNomeTable("causaleMagazzino")).append(" causale ");
			sb.append("WHERE ");
			if(ggPerCalcoloMedie != -1) {
				//se é impostato un numero di giorni per il calcolo delle medie, prendo solo i movimenti magazzino
				//avvenuti negli ultimi GG_PER_CALCOLO_MEDIE giorni rispetto alla data di riferimento (o alla data odierna)

				if(dataMovFineTS != null && !"".equals(dataMovFineTS)) 
				{
					// The window starts at midnight of the reference date, because DATE_FORMAT
					// drops the time, minus ggPerCalcoloMedie days. With 30, a reference at any
					// hour of a day counts moves from the start of the day 30 days earlier.
					sb.append("dataMovimento/1000 >= UNIX_TIMESTAMP(DATE_SUB(DATE_FORMAT(FROM_UNIXTIME(");
					sb.append("?/1000), '%Y-%m-%d'), INTERVAL ").append(ggPerCalcoloMedie).append(" DAY)) and ");
					dataRiferimentoParam = dataMovFineTS;
				}
				else
				{	
					sb.append("dataMovimento/1000 >= UNIX_TIMESTAMP(DATE_SUB(CURDATE(), INTERVAL ").append(ggPerCalcoloMedie).append(" DAY)) and ");
				}
			}
			sb.append("artMovArt.idArticolo = ? ");
			sb.append("and artMovArt.idMovimentoMagazzino = movMag.id ");
			sb.append("and causale.id = movMag.idCausaleMagazzino ");
			
			//ordino prima per data e se sono uguali ordino in base al campo ID (il più piccolo per primo)
			sb.append("order by lpad(movMag.dataMovimento,15,'0') ASC, movMag.id ASC, artMovArt.id ASC");
			sth = conn.prepareStatement(sb.toString());
			// Placeholders are numbered in order of appearance. The optional reference date comes
			// first, so idArticolo gets index 1 or 2.
			int indiceParam = 1;
			if(dataRiferimentoParam != null) {
				sth.setString(indiceParam++, dataRiferimentoParam);
			}
			sth.setInt(indiceParam, idArticolo);

			int countAvere = 0;
			int countDare = 0;
			
			LinkedList listaDatiQta = new LinkedList();
			LinkedList listaDatiCosto = new LinkedList();
			LinkedList listaDatiPrezzo = new LinkedList();

			rs = sth.executeQuery();
			while (rs.next()) {
				String dataMovimento = rs.getString("dataMovimento");
				
				int idMagazzino = rs.getInt("idMagazzino");
				String tipoMagazzino = "MAGAZZINO";
				Magazzino mag = (Magazzino)mappaMagazzini.get(idMagazzino);
				if(mag != null) {
					tipoMagazzino = mag.getTipo();
				}
				
				// Movements in warehouses outside listaIdMagVis contribute nothing, not even to
				// the quantity series.
				if(listaIdMagVis.contains(idMagazzino)) {
					
					double qta = rs.getDouble("qta");
					//lo metto dentro la LinkedList direttamente
					listaDatiQta.add(new ChiaveValore(dataMovimento, qta));
					
					double valoreUnitario = rs.getDouble("prezzo");
					double valoreTotale = (qta*valoreUnitario);
					
					String codiceCausale = rs.getString("codice");
					String azione = rs.getString("azione");
					//l'azione associata alla causale indica se è un carico o uno scarico
	
					boolean valorizzazione = "SI".equalsIgnoreCase(rs.getString("valorizzazione"));
					
					// MOV-DEP only moves stock between warehouses, so it never counts as a cost or
					// a price, even when its causale is valued.
					if(!valorizzazione || "MOV-DEP".equals(codiceCausale)) {
						//continuo col prossimo movimento
						continue;
					}
					
					//qui entro solo se la causale viene VALORIZZATA
					if("carico".equals(azione)) 
					{
						//carico di qualsiasi genere
						countAvere++;
						
						double qtaTot = (Double)retVal.get("qtaAvereTot") + qta;
						double costoTot = (Double)retVal.get("costoTotale") + valoreTotale;
						// Weighted average. A carico of 10 at 2.0 followed by one of 30 at 4.0
						// gives costoTotale 140, qtaAvereTot 40 and medioCosto 3.5. With a total
						// quantity of 0 or less the average is -1.
						double costoMedio = qtaTot > 0 ? costoTot / qtaTot : -1;				
						retVal.put("qtaAvereTot", qtaTot);
						retVal.put("costoTotale", costoTot);
						retVal.put("medioCosto", costoMedio);
						
						listaDatiCosto.add(new ChiaveValore(dataMovimento, valoreUnitario));
											
						//devo cambiare il valore di minCosto se necessario
						double costoMinGET = (Double)retVal.get("minCosto");
						// Zero or negative unit values never become the minimum; -1 means "no
						// minimum yet".
						if(valoreUnitario > 0 && (valoreUnitario < costoMinGET || costoMinGET == -1)) {
							retVal.put("minCosto", valoreUnitario);
						}
						
						//devo cambiare il valore di maxCosto se necessario
						if(valoreUnitario > (Double)retVal.get("maxCosto")) {
							retVal.put("maxCosto", valoreUnitario);
						}
						
						//devo cambiare il valore di minQtaAvere se necessario
						double qtaMinGET = (Double)retVal.get("minQtaAvere");
						if(qta > 0 && (qta < qtaMinGET || qtaMinGET == -1)) {
							retVal.put("minQtaAvere", qta);
						}
						
						//devo cambiare il valore di maxQtaAvere se necessario
						if(qta > (Double)retVal.get("maxQtaAvere")) {
							retVal.put("maxQtaAvere", qta);
						}
					}
					else if("scarico".equals(azione))
					{
						countDare++;
						
						double qtaTot = (Double)retVal.get("qtaDareTot") + qta;
						double prezzoTot = (Double)retVal.get("prezzoTotale") + valoreTotale;
						double prezzoMedio = qtaTot > 0 ? prezzoTot / qtaTot : -1;
						
						retVal.put("qtaDareTot", qtaTot);
						retVal.put("prezzoTotale", prezzoTot);
						retVal.put("medioPrezzo", prezzoMedio);
						
						listaDatiPrezzo.add(new ChiaveValore(dataMovimento, valoreUnitario));
						
						//devo cambiare il valore di minPrezzo se necessario
						double prezzoMinGET = (Double)retVal.get("minPrezzo");
						if(valoreUnitario > 0 && (valoreUnitario < prezzoMinGET || prezzoMinGET == -1)) {
							retVal.put("minPrezzo", valoreUnitario);
						}
						//devo cambiare il valore di maxPrezzo se necessario
						if(valoreUnitario > (Double)retVal.get("maxPrezzo")) {
							retVal.put("maxPrezzo", valoreUnitario);
						}

						//devo cambiare il valore di minQtaDare se necessario
						double qtaMinGET = (Double)retVal.get("minQtaDare");
						if(qta > 0 && (qta < qtaMinGET || qtaMinGET == -1)) {
							retVal.put("minQtaDare", qta);
						}
						//devo cambiare il valore di maxQtaDare se necessario
						if(qta > (Double)retVal.get("maxQtaDare")) {
							retVal.put("maxQtaDare", qta);
						}
					}
				}
			}
			
			//calcolo medio sulle quantità (resta -1 se non ci sono movimenti)
			if(countAvere > 0) {
				// Plain mean per movement, unlike the weighted cost: 40 over 2 carichi gives 20.
				retVal.put("medioQtaAvere", (Double)retVal.get("qtaAvereTot") / countAvere);
			}
			if(countDare > 0) {
				retVal.put("medioQtaDare", (Double)retVal.get("qtaDareTot") / countDare);
			}
			
			retVal.put("datiQta", listaDatiQta);
			retVal.put("datiCosto", listaDatiCosto);
			retVal.put("datiPrezzo", listaDatiPrezzo);
			
			if(listaDatiCosto != null && !listaDatiCosto.isEmpty()) {
				// The list follows the query order, so its last element is the latest movement by
				// date, then by id.
				ChiaveValore cv = (ChiaveValore)listaDatiCosto.getLast();
				if(cv != null) {
					retVal.put("costoUltimo", cv.getValore());
				}
			}
			if(listaDatiPrezzo != null && !listaDatiPrezzo.isEmpty()) {
				ChiaveValore cv = (ChiaveValore)listaDatiPrezzo.getLast();
				if(cv != null) {
					retVal.put("prezzoUltimo", cv.getValore());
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
		
		// utente null shows everything.
		boolean viewCosto = (utente != null ? utente.getCodAzioniPermesse().contains("ViewCosto") : true);
		boolean viewPrezzo = (utente != null ? utente.getCodAzioniPermesse().contains("ViewPrezzo") : true);

		if(!viewCosto) 
		{	
			// Hidden values become 0 rather than -1. getMappaIncongruenzeArticoliFromStatistiche
			// then sees a sum of 0 and skips its movement-based checks. Quantities stay visible.
			retVal.put("costoTotale", 0d);			
			retVal.put("medioCosto", 0d);
			retVal.put("minCosto", 0d);
			retVal.put("maxCosto", 0d);
			retVal.put("costoUltimo", 0d);
		}
		
		if(!viewPrezzo) 
		{			
			retVal.put("prezzoTotale", 0d);		
			retVal.put("medioPrezzo", 0d);
			retVal.put("minPrezzo", 0d);
			retVal.put("maxPrezzo", 0d);
			retVal.put("prezzoUltimo", 0d);
		}
		
		return retVal;
	}

	/**
	 * Sulla lista di ChiaveValore cerco tutti i doppi in base alla chiave
	 * e aggiungo separatore + "1", separatore + "2", ecc... trasformando in univoche le chiavi doppie.
	 * I doppi vengono messi subito dopo l'elemento con la stessa chiave.
	 */
	public void sistemaChiaveValoreDoppie(LinkedList lista, String separatore) {
		if(lista != null) {
			HashMap mappaDoppioni = new HashMap();
			LinkedHashMap mappaTmp = new LinkedHashMap();
			Iterator iter = lista.iterator();
			while(iter.hasNext()) {
				ChiaveValore cv = (ChiaveValore)iter.next();
				// With separator "_" the keys [a, b, a, a] become [a, a_1, a_2, b]. Duplicates
				// move right after their first occurrence, and the ChiaveValore objects are
				// renamed in place.
				if(mappaTmp.containsKey(cv.getChiave())) {
					//abbiamo un doppio e quindi lo mettiamo in lista!
					LinkedList listaCV = (LinkedList)mappaDoppioni.get(cv.getChiave());
					if(listaCV == null) {
						listaCV = new LinkedList();
					}
					listaCV.add(cv);
					mappaDoppioni.put(cv.getChiave(), listaCV);
				} else {
					//lo metto dentro perche non é un doppione
					mappaTmp.put(cv.getChiave(), cv);
				}
			}

			lista.clear();
			Iterator iMappa = mappaTmp.keySet().iterator();
			while(iMappa.hasNext()) {
				Object key = iMappa.next();
				
				ChiaveValore cv = (ChiaveValore)mappaTmp.get(key);
				//inserisco nella lista il valore non doppio
				lista.add(cv);
				int count = 1;
				LinkedList listaDoppi = mappaDoppioni.get(key) == null ? null : (LinkedList)mappaDoppioni.get(key);
				if(listaDoppi != null) {
					//ci sono altre righe con la stessa chiave
					Iterator iDoppi = listaDoppi.iterator();
					while(iDoppi.hasNext()) {
						ChiaveValore cvDoppia = (ChiaveValore)iDoppi.next();
						cvDoppia.setChiave(cvDoppia.getChiave() + separatore + count);
						count++;

						//inserisco nella lista i valori doppi con la chiave modificata
						lista.add(cvDoppia);
					}
				}
			}
		}

	}

	/**
	 * Restituisce l'elenco degli ID articolo, fra quelli passati, che risultano incongruenti
	 * secondo getMappaIncongruenzeArticoliFromStatistiche.
	 */
	public LinkedList getListaIdArticoloConIncongruenze(Connection conn, LinkedList listaIdArt, Utente utente, ResourceBundle rb) throws SQLException {
		// The set drops ids repeated in listaIdArt while keeping first-seen order.
		LinkedHashSet retVal = new LinkedHashSet();

		GestioneArticoli gestArt = new GestioneArticoli();

		//LinkedHashMap(idArticolo, articolo)
		LinkedHashMap mappaArticoli = gestArt.getMappaArticoliFromListaID(conn, listaIdArt, utente, rb);


		Iterator iter = listaIdArt.iterator();

		//devo effettuare lo stesso controllo dell'archivio articoli, usando lo stessso metodo getMappaIncongruenzeArticoliFromStatistiche

		while(iter.hasNext())
		{
			Articolo art = (Articolo)mappaArticoli.get(iter.next());

			// Ids not present in mappaArticoli are skipped.
			if(art != null) {

				// Statistics use every visible warehouse and no reference date, so any day window
				// is counted back from today.
				LinkedHashMap mappaStatistiche = getMappaValoriFromArticolo(conn, art.getId(), utente, null, null, rb);
				HashMap dettaglioIncongruenze = getMappaIncongruenzeArticoliFromStatistiche(art, mappaStatistiche);

				if((Boolean)dettaglioIncongruenze.get("articoloIncongruente"))
				{
					retVal.add(art.getId());
				}
			}
		}
		return new LinkedList(retVal);
	}
	
	
	public HashMap getMappaIncongruenzeArticoliFromStatistiche(Articolo articolo, LinkedHashMap mappaStatistiche) {
		
		HashMap retVal = new HashMap();
		
		double costoMin = Utility.arrotonda(((Double)mappaStatistiche.get("minCosto")).doubleValue(), 2);
		double costoMedio = Utility.arrotonda(((Double)mappaStatistiche.get("medioCosto")).doubleValue(), 2);
		double costoMax = Utility.arrotonda(((Double)mappaStatistiche.get("maxCosto")).doubleValue(), 2);

		double prezzoMin = Utility.arrotonda(((Double)mappaStatistiche.get("minPrezzo")).doubleValue(), 2);
		double prezzoMedio = Utility.arrotonda(((Double)mappaStatistiche.get("medioPrezzo")).doubleValue(), 2);
		double prezzoMax = Utility.arrotonda(((Double)mappaStatistiche.get("maxPrezzo")).doubleValue(), 2);

		double guadagno = 0.0;
		if(articolo.getCostoBase() > 0 && articolo.getPrezzoBase() > 0) {
			//se costoBase e prezzoBase sono > 0 calcolo il guadagno percentuale
			guadagno = Utility.arrotonda((articolo.getPrezzoBase()*100)/articolo.getCostoBase() - 100, 2);
		}
		
		double guadagnoMedio = 0.0;
		// -1 means "not computable" in the statistics, so guadagnoMedio stays 0 when either
		// average is missing.
		if(costoMedio != -1 && prezzoMedio != -1) {
			//se costoMedio e prezzoMedio sono diversi da -1 calcolo il guadagnoMedio percentuale
			guadagnoMedio = Utility.arrotonda((prezzoMedio*100)/costoMedio - 100, 2);
		}
		
		//l'incongruenza fra guadagno e guadagnoMedio la faccio solo per il medio (e non per il max, min)

		String giallo = "yellow";
		String arancio = "#FFC79A";
		String rosso = "#FF6F75";
		String rossissimo = "#FF4B4B";

		String colorIncongSuCostoBase = "";
		String colorIncongSuCostoMedioMovMag = "";

		String colorIncongSuPrezzoBase = "";
		String colorIncongSuPrezzoMedioMovMag = "";

		String colorIncongSuProfittoMedioMovMag = "";

		//COSTO
		if(articolo.getCostoBase() == 0) {
			//colore giallo
			colorIncongSuCostoBase = giallo;
		}
		// Later checks override earlier ones: with costoBase 0 and prezzoBase 0 the colour ends
		// red, not yellow.
		if(articolo.getCostoBase() >= articolo.getPrezzoBase()) {
			colorIncongSuCostoBase = rosso;
		}
		// With no carichi costoMedio is -1, so this test is true. It only matters when the cost
		// sums checked below are positive.
		if(articolo.getCostoBase() > costoMedio) {
			colorIncongSuCostoMedioMovMag = giallo;
		}
		//E' un problema e quindi colorato di ROSSO.
		if(articolo.getCostoBase() < costoMedio) {
			colorIncongSuCostoMedioMovMag = rosso;
		}

		//PREZZO
		if(articolo.getPrezzoBase() == 0) {
			//giallo
			colorIncongSuPrezzoBase = giallo;
		}
		// Equal values leave the colour empty.
		if(articolo.getPrezzoBase() > prezzoMedio) {
			colorIncongSuPrezzoMedioMovMag = rosso;
		}
		if(articolo.getPrezzoBase() < prezzoMedio) {
			colorIncongSuPrezzoMedioMovMag = giallo;
		}

		//Colorazione di PROFITTO
		if(guadagno > guadagnoMedio) {
			//E' un problema e quindi colorato di ROSSO.
			colorIncongSuProfittoMedioMovMag = rosso;
		}

		retVal.put("styleBckCosto", "");
		retVal.put("styleBckPrezzo", "");
		retVal.put("styleBckProfitto", "");
		retVal.put("articoloIncongruente", false);
		if(!"".equals(colorIncongSuCostoBase)) {
			retVal.put("styleBckCosto", "background-color: " + colorIncongSuCostoBase);
		}
		if(!"".equals(colorIncongSuPrezzoBase)) {
			//problemi col prezzoBase dell'articolo
			retVal.put("styleBckPrezzo", "background-color: " + colorIncongSuPrezzoBase);
		}
		// All three at -1 sum to -3, and hidden values sum to 0. So this branch runs only when
		// valued carichi exist and are visible. The profit colour needs movement-based costs and
		// prices together.
		if(costoMin+costoMedio+costoMax > 0) 
		{
			//Abbiamo questi valori -> allora ci sono movMag associati
			if(!"".equals(colorIncongSuCostoMedioMovMag)) {
				retVal.put("styleBckCosto", "background-color: " + colorIncongSuCostoMedioMovMag);
			}
			if(prezzoMin+prezzoMedio+prezzoMax > 0) 
			{
				//Abbiamo questi valori -> allora ci sono movMag associati
				if(!"".equals(colorIncongSuPrezzoMedioMovMag)) {
					retVal.put("styleBckPrezzo", "background-color: " + colorIncongSuPrezzoMedioMovMag);
				}
					
				if(!"".equals(colorIncongSuProfittoMedioMovMag)) {
					retVal.put("styleBckProfitto", "background-color: " + colorIncongSuProfittoMedioMovMag);
				}
			}
			
		} else {
			if(prezzoMin+prezzoMedio+prezzoMax > 0) {
				//i costi non ci sono, quindi controllo solo sui prezzi
				if(!"".equals(colorIncongSuPrezzoMedioMovMag)) {
					//problemi col prezzoMedio dell'articolo (relativo a tutti i suoi movMag)
					retVal.put("styleBckPrezzo", "background-color: " + colorIncongSuPrezzoMedioMovMag);	
				}
			}
		}
		// The article is flagged as soon as any one of the three styles is set.
		if(!"".equals((String)retVal.get("styleBckCosto")) || !"".equals((String)retVal.get("styleBckPrezzo")) || !"".equals((String)retVal.get("styleBckProfitto"))) {
			retVal.put("articoloIncongruente", true);
		}

		return retVal;
	}
}
