/*
 * Reads, writes and renders the records of the contabile table, each of which attaches banca,
 * IBAN, ABI, CAB, a CondizionePagamento and an AliquotaIva to another object identified by the
 * pair idObjectRif and nomeObjectRif. The query methods build SQL text and run it on a
 * caller-supplied Connection. They return ids, an id-to-owner map or fully populated Contabile
 * beans. To fill the beans they resolve CondizionePagamento and AliquotaIva by id through
 * GestioneCondizionePagamento and GestioneSettaggi, on the same connection. Inserts and updates
 * stamp times as System.currentTimeMillis strings, and an update succeeds only while the caller's
 * timeStampModifica still matches the row. The remaining methods validate an IBAN and render a
 * record as an HTML table or an XML response, without touching the database.
 */
package it.jalrara.logica;

import it.jalrara.bean.AliquotaIva;
import it.jalrara.bean.CentroCosto;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.Contabile;
import it.jalrara.bean.Fornitore;
import it.jalrara.utility.StringUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

/**
 * Holds no fields. Each call prepares its own statement and closes it before returning, so an
 * instance can be reused, while the Connection's lifecycle and transactions stay with the caller.
 */
public class GestioneContabile {

	/**
	 * Returns the ids of every record matching the non-empty fields of contabileSearch, in the
	 * order the database returns them. A null contabileSearch adds no WHERE clause, so every id in
	 * the table comes back.
	 */
	public LinkedList getElencoIdContabileFiltrata(Connection conn, Contabile contabileSearch) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		// valori dei filtri sui timestamp, passati come parametri della query
		LinkedList parametriTimeStamp = new LinkedList();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id ");
			sb.append("FROM " + StringUtility.getNomeTable("contabile") + " ");
			if(contabileSearch != null) {
				// The 1=1 seed lets each filter below start with " and " without tracking whether
				// it is the first condition.
				sb.append("WHERE 1=1 ");
				// idObjectRif takes part only when it is zero or more, so a negative value such as
				// -1 means no filter on it.
				String filtroIdObjRif = contabileSearch.getIdObjectRif() >= 0? Integer.toString(contabileSearch.getIdObjectRif()) : "";
				if (!"".equals(filtroIdObjRif)) {
					sb.append(" and ");
					sb.append(StringUtility.getSQLString("idObjectRif", filtroIdObjRif, false, false));
				}
				String filtroNomeObjRif = contabileSearch.getNomeObjectRif() != null? contabileSearch.getNomeObjectRif() : "";
				if (!"".equals(filtroNomeObjRif)) {
					sb.append(" and ");
					sb.append(StringUtility.getSQLString("nomeObjectRif", filtroNomeObjRif, false, false));
				}
				String filtroBanca = contabileSearch.getBanca() != null? contabileSearch.getBanca() : "";
				if (!"".equals(filtroBanca)) {
					sb.append(" and ");
					// Text fields are passed to getSQLString wrapped in % on both sides, whereas
					// the id filters pass the bare value.
					sb.append(StringUtility.getSQLString("banca", "%" + filtroBanca + "%", false, false));
				}
				String filtroIban = contabileSearch.getIban() != null? contabileSearch.getIban() : "";
				if (!"".equals(filtroIban)) {
					sb.append(" and ");
					sb.append(StringUtility.getSQLString("IBAN", "%" + filtroIban + "%", false, false));
				}
				String filtroAbi = contabileSearch.getAbi() != null? contabileSearch.getAbi() : "";
				if (!"".equals(filtroAbi)) {
					sb.append(" and ");
					sb.append(StringUtility.getSQLString("ABI", "%" + filtroAbi + "%", false, false));
				}
				String filtroCab = contabileSearch.getCab() != null? contabileSearch.getCab() : "";
				if (!"".equals(filtroCab)) {
					sb.append(" and ");
					sb.append(StringUtility.getSQLString("CAB", "%" + filtroCab + "%", false, false));
				}
				// A CondizionePagamento is filtered by its id alone; any other field set on the
				// nested bean is ignored.
				String filtroCondizioniPagamento = contabileSearch.getCondizioniPagamento() != null? Integer.toString(contabileSearch.getCondizioniPagamento().getId()) : "";
				if (!"".equals(filtroCondizioniPagamento)) {
					sb.append(" and ");
					sb.append(StringUtility.getSQLString("idCondizioniPagamento", filtroCondizioniPagamento, false, false));
				}
	
				String filtroAliquotaIva = contabileSearch.getAliquotaIva() != null? Integer.toString(contabileSearch.getAliquotaIva().getId()) : "";
				if (!"".equals(filtroAliquotaIva)) {
					sb.append(" and ");
					sb.append(StringUtility.getSQLString("idAliquotaIva", filtroAliquotaIva, false, false));
				}
				// The rif and date filters come from the same nested AliquotaIva, so they apply
				// only when one is set, and then its id filter above is applied as well.
				if(contabileSearch.getAliquotaIva() != null) {
					String filtroRifAliquotaIva = contabileSearch.getAliquotaIva().getRif() != null?
							contabileSearch.getAliquotaIva().getRif() : "";
					if (!"".equals(filtroRifAliquotaIva)) {
						sb.append(" and ");
						sb.append(StringUtility.getSQLString("rifAliquotaIva", "%" + filtroRifAliquotaIva + "%", false, false));
					}
	
					String filtroInizioAliquotaIva = contabileSearch.getAliquotaIva().getTimeStampInizioAliquotaIva() != null?
							contabileSearch.getAliquotaIva().getTimeStampInizioAliquotaIva() : "";
					if (!"".equals(filtroInizioAliquotaIva)) {
						// The stored timestamps are strings, so the column is cast to a number to
						// compare numerically rather than as text ('99' is below '100' as a number
						// but above it as text). The value is bound through a placeholder queued
						// in parametriTimeStamp.
						sb.append(" and CAST(timeStampInizioAliquotaIva AS UNSIGNED) <= ");
						sb.append("?");
						parametriTimeStamp.add(filtroInizioAliquotaIva);
						sb.append(" ");
					}
	
					String filtroFineAliquotaIva = contabileSearch.getAliquotaIva().getTimeStampFineAliquotaIva() != null?
							contabileSearch.getAliquotaIva().getTimeStampFineAliquotaIva() : "";
					if (!"".equals(filtroFineAliquotaIva)) {
						// Together with the start condition, this keeps records whose stored range
						// covers the requested one. Stored 100..500 matches a filter of 200..300,
						// while stored 250..500 fails the start test because 250 is not at most
						// 200.
						sb.append(" and CAST(timeStampFineAliquotaIva AS UNSIGNED) >= ");
						sb.append("?");
						parametriTimeStamp.add(filtroFineAliquotaIva);
						sb.append(" ");
					}
				}			
	
				String filtroNote = contabileSearch.getNote() != null? contabileSearch.getNote() : "";
				if (!"".equals(filtroNote)) {
					sb.append(" and ");
					sb.append(StringUtility.getSQLString("note", "%" + filtroNote + "%", false, false));
				}
			}
			// The timestamp values are the only placeholders in the text and are bound in the
			// order they were appended. With both set, the start is parameter 1 and the end is
			// parameter 2.
			sth = conn.prepareStatement(sb.toString());
			for (int i = 0; i < parametriTimeStamp.size(); i++) {
				sth.setString(i + 1, (String) parametriTimeStamp.get(i));
			}
			rs = sth.executeQuery();
			while (rs.next()) {
				retVal.add(new Integer(rs.getInt("id")));
			}
		}finally {
			// Each close sits in its own catch, so a statement never prepared (still null) or a
			// failing close does not replace the exception thrown in the try block.
			try { sth.close();sth=null; }catch (Exception e) {sth=null;}
			try { rs.close();rs=null; }catch (Exception e) {rs=null;}
		}
		return retVal;
	}

	/**
	 * Maps idObjectRif to owner for each record whose nomeObjectRif equals nomeObjRif (any name
	 * when null) and whose banca, IBAN, ABI, CAB or note matches keySearch. The LinkedHashMap
	 * keeps row order; when two rows share an idObjectRif, the later owner replaces the earlier
	 * one but the key keeps its first position.
	 */
	public LinkedHashMap getMappaIdObjRifFromKey(Connection conn, String keySearch, String nomeObjRif) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap mappaID_Owner = new LinkedHashMap();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT cont.idObjectRif, cont.owner ");
			sb.append("FROM " + StringUtility.getNomeTable("contabile") +" as cont ");
			sb.append("WHERE 1=1 ");
			if(nomeObjRif != null){
				sb.append(" and ");
				sb.append(StringUtility.getSQLString("nomeObjectRif", nomeObjRif, false, false));
			}
			if (keySearch != null && !"".equals(keySearch)) {
				// Each run of whitespace becomes %, so the words of the key may be separated by
				// anything: 'Banca  Roma' ends up as '%Banca%Roma%' once wrapped below.
				keySearch = keySearch.replaceAll("[\t\n\\x0B\f\r\\s]{1,}","%"); //= space 
				
				// The five column tests are ORed inside parentheses, so the OR cannot escape the
				// preceding AND on nomeObjectRif.
				sb.append(" and ( ");
				sb.append(StringUtility.getSQLString("cont.banca", "%" + keySearch + "%", false, false));
				sb.append(" or ");
				sb.append(StringUtility.getSQLString("cont.IBAN", "%" + keySearch + "%", false, false));
				sb.append(" or ");
				sb.append(StringUtility.getSQLString("cont.ABI", "%" + keySearch + "%", false, false));
				sb.append(" or ");
				sb.append(StringUtility.getSQLString("cont.CAB", "%" + keySearch + "%", false, false));
				sb.append(" or ");
				sb.append(StringUtility.getSQLString("cont.note", "%" + keySearch + "%", false, false));
				sb.append(" ) ");
			}
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while (rs.next()) {
				String owner = rs.getString("owner");
				int idRif = rs.getInt("idObjectRif");
				mappaID_Owner.put(new Integer(idRif), owner);
			}
		}finally {
			try { sth.close();sth=null; }catch (Exception e) {sth=null;}
			try { rs.close();rs=null; }catch (Exception e) {rs=null;}
		}
		return mappaID_Owner;
	}
	
	/**
	 * Loads the record attached to the object (idObjRif, nomeObjRif) and returns null when no row
	 * matches. If several rows match, each one overwrites retVal and the last row read wins.
	 */
	public Contabile getContabileFromObj(Connection conn, int idObjRif, String nomeObjRif, ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		Contabile retVal = null;
		// The helper managers are created once per call and reused for every row, using the same
		// connection while this ResultSet is still open.
		GestioneSettaggi gestSet = new GestioneSettaggi();
		GestioneCondizionePagamento gestCondPay = new GestioneCondizionePagamento();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idObjectRif, nomeObjectRif, banca, IBAN, ABI, CAB, idCondizioniPagamento, ");
			sb.append("idAliquotaIva, rifAliquotaIva, timeStampInizioAliquotaIva, timeStampFineAliquotaIva, ");
			sb.append("owner, ownerModifica, note, timeStampCreazione, timeStampModifica ");
			sb.append("FROM " + StringUtility.getNomeTable("contabile") + " ");
			sb.append("WHERE idObjectRif = ? and nomeObjectRif = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idObjRif);
			sth.setString(2, nomeObjRif);
			rs = sth.executeQuery();

			while (rs.next()) {
				retVal = new Contabile();
				retVal.setId(rs.getInt("id"));
				retVal.setIdObjectRif(rs.getInt("idObjectRif"));
				retVal.setNomeObjectRif(rs.getString("nomeObjectRif"));
				retVal.setBanca(rs.getString("banca"));
				retVal.setIban(rs.getString("IBAN"));
				retVal.setAbi(rs.getString("ABI"));
				retVal.setCab(rs.getString("CAB"));

				retVal.setOwner(rs.getString("owner"));
				retVal.setOwnerModifica(rs.getString("ownerModifica"));
				retVal.setNote(rs.getString("note"));
				retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				retVal.setTimeStampModifica(rs.getString("timeStampModifica"));

				int idCondizioniPagamento = rs.getInt("idCondizioniPagamento");
				// The id is passed on as read, so a stored -1 meaning "not set" also goes to
				// getCondizionePagamentoFromId.
				retVal.setCondizioniPagamento(gestCondPay.getCondizionePagamentoFromId(conn, idCondizioniPagamento, rb));
				
				// The AliquotaIva is fetched by id, then this record's rif and start and end
				// timestamps are copied onto it. When no AliquotaIva is found, those three columns
				// are dropped and the record gets a null AliquotaIva.
				int idAliquotaIva = rs.getInt("idAliquotaIva");
				AliquotaIva aliquotaIvaTmp = gestSet.getAliquotaIvaFromId(conn, idAliquotaIva, rb);
				if(aliquotaIvaTmp != null){
					aliquotaIvaTmp.setRif(rs.getString("rifAliquotaIva"));
					aliquotaIvaTmp.setTimeStampInizioAliquotaIva(rs.getString("timeStampInizioAliquotaIva"));
					aliquotaIvaTmp.setTimeStampFineAliquotaIva(rs.getString("timeStampFineAliquotaIva"));
				}
				retVal.setAliquotaIva(aliquotaIvaTmp);
			}			
		}finally {
			try { sth.close();sth=null; }catch (Exception e) {sth=null;}
			try { rs.close();rs=null; }catch (Exception e) {rs=null;}
		}
		return retVal;
	}

	/**
	 * Returns the id of the record attached to the object. It gives -1 when none exists, or the
	 * last id read when several match.
	 */
	public int getIdContabileFromObj(Connection conn, int idObjRif, String nomeObjRif) throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		int retVal = -1;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id ");
			sb.append("FROM " + StringUtility.getNomeTable("contabile") + " ");
			sb.append("WHERE idObjectRif = ? and nomeObjectRif = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idObjRif);
			sth.setString(2, nomeObjRif);
			rs = sth.executeQuery();
			while (rs.next()) {
				retVal = rs.getInt("id");
			}
		}finally {
			try { sth.close();sth=null; }catch (Exception e) {sth=null;}
			try { rs.close();rs=null; }catch (Exception e) {rs=null;}
		}
		return retVal;
	}
	
	/**
	 * Returns record ids for the objects in listaID under nomeObjRif, ordered to follow listaID.
	 * MySQL's FIELD gives each idObjectRif its position in the list, so listaID [7, 3, 9] yields
	 * the record of 7, then 3, then 9, and objects without a record are simply absent.
	 */
	public LinkedList getElencoIdContabileFromListaIdObjRif(Connection conn, LinkedList listaID, String nomeObjRif) throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id ");
			sb.append("FROM " + StringUtility.getNomeTable("contabile") + " ");
			sb.append("WHERE " + StringUtility.getSQLString("idObjectRif", listaID, false, false) + " ");
			sb.append("and nomeObjectRif = ? ");
			sb.append("ORDER BY FIELD(idObjectRif," + StringUtility.getStringaFromLista(listaID, ",", "'") + ") ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, nomeObjRif);
			rs = sth.executeQuery();
			while (rs.next()) {
				retVal.add(new Integer(rs.getInt("id")));
			}
		}finally {
			try { sth.close();sth=null; }catch (Exception e) {sth=null;}
			try { rs.close();rs=null; }catch (Exception e) {rs=null;}
		}
		return retVal;
	}
	
	/**
	 * Loads full records by their own ids, resolving CondizionePagamento and AliquotaIva per row
	 * in the same way as getContabileFromObj. The result is an unordered HashMap.
	 */
	public HashMap getMappaContabileFromListaIdContabile(Connection conn, LinkedList listaId, ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		GestioneSettaggi gestSet = new GestioneSettaggi();
		GestioneCondizionePagamento gestCondPay = new GestioneCondizionePagamento();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idObjectRif, nomeObjectRif, banca, IBAN, ABI, CAB, idCondizioniPagamento, ");
			sb.append("idAliquotaIva, rifAliquotaIva, timeStampInizioAliquotaIva, timeStampFineAliquotaIva, ");
			sb.append("owner, ownerModifica, note, timeStampCreazione, timeStampModifica ");
			sb.append("FROM " + StringUtility.getNomeTable("contabile") + " ");
			sb.append("WHERE ");
			sb.append(StringUtility.getSQLString("id", listaId, false, false));
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while (rs.next()) {
				Contabile contabile = new Contabile();
				contabile.setId(rs.getInt("id"));
				contabile.setIdObjectRif(rs.getInt("idObjectRif"));
				contabile.setNomeObjectRif(rs.getString("nomeObjectRif"));
				contabile.setBanca(rs.getString("banca"));
				contabile.setIban(rs.getString("IBAN"));
				contabile.setAbi(rs.getString("ABI"));
				contabile.setCab(rs.getString("CAB"));
	
				contabile.setOwner(rs.getString("owner"));
				contabile.setOwnerModifica(rs.getString("ownerModifica"));
				contabile.setNote(rs.getString("note"));
				contabile.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				contabile.setTimeStampModifica(rs.getString("timeStampModifica"));
	
				int idCondizioniPagamento = rs.getInt("idCondizioniPagamento");
				contabile.setCondizioniPagamento(gestCondPay.getCondizionePagamentoFromId(conn, idCondizioniPagamento, rb));
				
				int idAliquotaIva = rs.getInt("idAliquotaIva");
				AliquotaIva aliquotaIvaTmp = gestSet.getAliquotaIvaFromId(conn, idAliquotaIva, rb);
				if(aliquotaIvaTmp != null){
					aliquotaIvaTmp.setRif(rs.getString("rifAliquotaIva"));
					aliquotaIvaTmp.setTimeStampInizioAliquotaIva(rs.getString("timeStampInizioAliquotaIva"));
					aliquotaIvaTmp.setTimeStampFineAliquotaIva(rs.getString("timeStampFineAliquotaIva"));
				}
				contabile.setAliquotaIva(aliquotaIvaTmp);
	
				// The key is idObjectRif, not the record id, so callers look records up by owning
				// object. Two records of the same idObjectRif under different nomeObjectRif
				// collide, and the last one read is kept.
				retVal.put(new Integer(contabile.getIdObjectRif()), contabile);
			}
		}finally {
			try { sth.close();sth=null; }catch (Exception e) {sth=null;}
			try { rs.close();rs=null; }catch (Exception e) {rs=null;}
		}
		return retVal;
	}	

	/**
	 * Inserts a new record and returns true when at least one row was written. timeStampCreazione
	 * is always taken from the clock here, while timeStampModifica is copied from the bean as
	 * given.
	 */
	public boolean insertContabile(Connection conn, Contabile contabile) throws SQLException{
		PreparedStatement sthInsert = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO " + StringUtility.getNomeTable("contabile") + " ");
			sb.append("(idObjectRif, nomeObjectRif, banca, IBAN, ABI, CAB, idCondizioniPagamento, idAliquotaIva, ");
			sb.append("rifAliquotaIva, timeStampInizioAliquotaIva, timeStampFineAliquotaIva, ");
			sb.append("owner, ownerModifica, note, timeStampCreazione, timeStampModifica) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");

			sthInsert = conn.prepareStatement(sb.toString());
			sthInsert.setInt(1, contabile.getIdObjectRif());
			sthInsert.setString(2, contabile.getNomeObjectRif());
			sthInsert.setString(3, contabile.getBanca());
			sthInsert.setString(4, contabile.getIban());
			sthInsert.setString(5, contabile.getAbi());
			sthInsert.setString(6, contabile.getCab());
			// A missing CondizionePagamento is written as id -1, the same value updateContabile
			// writes in that case.
			int idCondPay = -1;
			if (contabile.getCondizioniPagamento() != null) {
				idCondPay = contabile.getCondizioniPagamento().getId();
			}
			sthInsert.setInt(7, idCondPay);

			// Without an AliquotaIva, the id goes in as -1 and the three per-record columns as
			// empty strings. With one, its rif and timestamps are written as they are.
			int idCausIva = -1;
			String rifAliquotaIva = "";
			String timeStampInizioAliquotaIva = "";
			String timeStampFineAliquotaIva = "";			
			if (contabile.getAliquotaIva() != null) {
				idCausIva = contabile.getAliquotaIva().getId();
				rifAliquotaIva = contabile.getAliquotaIva().getRif();
				timeStampInizioAliquotaIva = contabile.getAliquotaIva().getTimeStampInizioAliquotaIva();
				timeStampFineAliquotaIva = contabile.getAliquotaIva().getTimeStampFineAliquotaIva();
			}
			sthInsert.setInt(8, idCausIva);
			sthInsert.setString(9, rifAliquotaIva);
			sthInsert.setString(10, timeStampInizioAliquotaIva);
			sthInsert.setString(11, timeStampFineAliquotaIva);			
			
			sthInsert.setString(12, contabile.getOwner());
			sthInsert.setString(13, contabile.getOwnerModifica());
			sthInsert.setString(14, contabile.getNote());
			sthInsert.setString(15, Long.toString(System.currentTimeMillis())); // <== timeStampCreazione
			sthInsert.setString(16, contabile.getTimeStampModifica()); 
			int rowsInsert = sthInsert.executeUpdate();
			if (rowsInsert > 0) {
				retVal = true;
			}
		}finally {
			try { sthInsert.close();sthInsert=null; }catch (Exception e) {sthInsert=null;}
		}
		return retVal;
	}
	
	/**
	 * Updates the editable columns of the record with this id and returns true when a row changed.
	 * The WHERE also requires timeStampModifica to equal the value the caller holds, so a row
	 * saved again since it was read matches nothing and false comes back. On success the row gets
	 * a fresh timestamp, which is not written back into the caller's bean.
	 */
	public boolean updateContabile(Connection conn, Contabile contabile) throws SQLException{
		PreparedStatement sth = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE " + StringUtility.getNomeTable("contabile") + " set ");
			sb.append("idObjectRif=?, nomeObjectRif=?, banca=?, IBAN=?, ABI=?, CAB=?, ");
			sb.append("idCondizioniPagamento=?, idAliquotaIva=?, ");
			sb.append("rifAliquotaIva=?, timeStampInizioAliquotaIva=?, timeStampFineAliquotaIva=?, ");
			// owner and timeStampCreazione are left out of the SET list, so they keep the values
			// written at insert.
			sb.append("ownerModifica=?, timeStampModifica=?, note=? ");
			sb.append("WHERE id = ? and timeStampModifica=? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, contabile.getIdObjectRif());
			sth.setString(2, contabile.getNomeObjectRif());
			sth.setString(3, contabile.getBanca());
			sth.setString(4, contabile.getIban());
			sth.setString(5, contabile.getAbi());
			sth.setString(6, contabile.getCab());
			sth.setInt(7, contabile.getCondizioniPagamento() != null? contabile.getCondizioniPagamento().getId():-1);

			int idCausIva = -1;
			String rifAliquotaIva = "";
			String timeStampInizioAliquotaIva = "";
			String timeStampFineAliquotaIva = "";			
			if (contabile.getAliquotaIva() != null) {
				idCausIva = contabile.getAliquotaIva().getId();
				rifAliquotaIva = contabile.getAliquotaIva().getRif();
				timeStampInizioAliquotaIva = contabile.getAliquotaIva().getTimeStampInizioAliquotaIva();
				timeStampFineAliquotaIva = contabile.getAliquotaIva().getTimeStampFineAliquotaIva();
			}
			sth.setInt(8, idCausIva);
			sth.setString(9, rifAliquotaIva);
			sth.setString(10, timeStampInizioAliquotaIva);
			sth.setString(11, timeStampFineAliquotaIva);			
			
			sth.setString(12, contabile.getOwnerModifica());
			// The new timeStampModifica is the current time in milliseconds as a string, so the
			// next update must present this exact value to match.
			sth.setString(13, Long.toString(System.currentTimeMillis())); // <== timeStamp
			sth.setString(14, contabile.getNote());
			sth.setInt(15, contabile.getId());
			sth.setString(16, contabile.getTimeStampModifica());

			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate != 0) {
				retVal = true;
			}
		}finally {
			try { sth.close();sth=null; }catch (Exception e) {sth=null;}
		}
		return retVal;
	}
	
	/**
	 * Deletes every record attached to the object and returns true when at least one row went.
	 * Unlike the other methods it catches its own SQLException, prints it and returns false, so to
	 * a caller a failure looks the same as having nothing to delete.
	 */
	public boolean deleteContabileFromObj(Connection conn, int idObjRif, String nomeObjRif) throws SQLException{
		boolean retVal = false;
		PreparedStatement sth = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("DELETE FROM " + StringUtility.getNomeTable("contabile") + " ");
			sb.append("WHERE idObjectRif = ? and nomeObjectRif = ? ");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idObjRif);
			sth.setString(2, nomeObjRif);
			int rows = sth.executeUpdate();
			if (rows > 0) {
				retVal = true;
			}
		}catch (SQLException sqE) {
			sqE.printStackTrace();
		}finally {
			try { sth.close();sth=null; }catch (Exception e) {sth=null;}
		}
		return retVal;
	}
	
	/**
	 * Returns a map from field key to localized error message, empty when the IBAN is acceptable.
	 * An empty IBAN passes; any other must be exactly 27 characters, all letters or digits. A
	 * 27-character value containing one space fails the pattern, and a 26-character one fails the
	 * length test.
	 */
	public HashMap getElencoInfoContabileNonValidi(Contabile contabile, String suffixTag, ResourceBundle rb){
		HashMap retVal = new HashMap();
		try{
			// A null contabile or null IBAN throws NullPointerException here, and the catch below
			// turns it into the generic 'nullo' message.
			if(!"".equals(contabile.getIban())){
				if(contabile.getIban().length() == 27){
					//non ci sono spazi o parentesi
					if(!contabile.getIban().matches("[a-zA-Z0-9]{1,}")){
						String msg = StringUtility.getStrLocale(rb, "gestContabile.IbanNonValido", "");
						retVal.put("ibanCont", msg);
					}				
				}else{
					String msg = StringUtility.getStrLocale(rb, "gestContabile.IbanNonValido", "");
					retVal.put("ibanCont", msg);
				}
			}			
		}catch(NullPointerException npE){
			npE.printStackTrace();
			String msg = StringUtility.getStrLocale(rb, "gestContabile.nullo", "");
			// Only this key carries suffixTag; the IBAN error always uses the key 'ibanCont'.
			retVal.put("nullo" + suffixTag, msg);					
		}
		return retVal;
	}

	/**
	 * Renders a Cliente's or Fornitore's CondizionePagamento codice, AliquotaIva nome, banca,
	 * IBAN, ABI, CAB, centroCosto and note as an HTML table of localized label and value rows. Any
	 * other object type, or null, is treated like a contact with no data.
	 */
	public String getHtmlContabile(Object contatto, ResourceBundle rb){
		StringBuilder strHtml = new StringBuilder();		
		Contabile contabile = null;
		CentroCosto centroCosto = null;
		if(contatto != null){
			if(contatto instanceof Cliente){
				contabile = ((Cliente)contatto).getContabile();
				centroCosto = ((Cliente)contatto).getCentroCosto();
			}else if(contatto instanceof Fornitore){
				contabile = ((Fornitore)contatto).getContabile();
				centroCosto = ((Fornitore)contatto).getCentroCosto();
			}
		}
		
		// The short 'vuoto' table appears only when both parts are missing. If just one exists,
		// the full table is drawn and the other part's cells stay empty, with '---' shown for a
		// missing centroCosto.
		if(contabile == null && centroCosto == null){
			strHtml.append("<table>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "gestContabile.vuoto", ""));
			strHtml.append("</td></tr>");
			strHtml.append("</table>");			
		}else{
			strHtml.append("<table>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "gestContabile.pagamento", ""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			if(contabile != null && contabile.getCondizioniPagamento() != null){
				strHtml.append(contabile.getCondizioniPagamento().getCodice());
			}
			strHtml.append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "gestContabile.aliquotaIva", ""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			if(contabile != null && contabile.getAliquotaIva() != null){
				strHtml.append(contabile.getAliquotaIva().getNome());
			}
			strHtml.append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "gestContabile.banca", ""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			// Free-text fields pass through escapeHtml, so a character such as < in a bank name
			// shows as text instead of being read as markup.
			strHtml.append(contabile != null? escapeHtml(contabile.getBanca()):"");
			strHtml.append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "gestContabile.iban", ""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(contabile != null? escapeHtml(contabile.getIban()):"");
			strHtml.append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "gestContabile.abi", ""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(contabile != null? escapeHtml(contabile.getAbi()):"");
			strHtml.append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "gestContabile.cab", ""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(contabile != null? escapeHtml(contabile.getCab()):"");
			strHtml.append("</td></tr>");
			
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "gestContabile.centroCosto", ""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(centroCosto != null? escapeHtml(centroCosto.getNome()):"---");
			strHtml.append("</td></tr>");
			
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "gestContabile.note", ""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(contabile != null? escapeHtml(contabile.getNote()):"");
			strHtml.append("</td></tr>");
			
			strHtml.append("</table>");
		}
		return strHtml.toString();
	}
	
	/**
	 * Replaces the five HTML-special characters with entities and copies every other character, so
	 * 'A&B <x>' becomes 'A&amp;B &lt;x&gt;'. Null in gives null out.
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

	/**
	 * Treats a record as blank when concatenating its fields gives an empty string. That requires
	 * banca, IBAN, ABI, CAB and note all to be empty strings, and neither CondizionePagamento nor
	 * AliquotaIva to be set, since either one appends a numeric id of at least one digit.
	 */
	public boolean isBlank(Contabile contabile){
		StringBuilder sb = new StringBuilder();
		sb.append(contabile.getBanca());
		if(contabile.getCondizioniPagamento() != null){
			sb.append(contabile.getCondizioniPagamento().getId());
		}
		if(contabile.getAliquotaIva() != null){
			sb.append(contabile.getAliquotaIva().getId());
		}
		sb.append(contabile.getIban());
		sb.append(contabile.getAbi());
		sb.append(contabile.getCab());
		sb.append(contabile.getNote());
		return (sb.length()==0);
	}
	
	/**
	 * Builds the ajax-response XML for a record. banca, IBAN, ABI and CAB always appear; idCondPay
	 * appears only with a CondizionePagamento; and the AliquotaIva's codice, rif and start and end
	 * dates appear only with an AliquotaIva. A null record yields just an id element holding -1.
	 */
	public String getXmlFromContabile(Contabile contabile) {
		StringBuilder retVal = new StringBuilder();
		retVal.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?> ");
		retVal.append("<ajax-response>");
		if(contabile != null){				
			retVal.append("<banca>");
			// Text values pass through StringUtility.myURLEncoder before going between the tags.
			retVal.append(StringUtility.myURLEncoder(contabile.getBanca()));
			retVal.append("</banca>");
			retVal.append("<iban>");
			retVal.append(StringUtility.myURLEncoder(contabile.getIban()));
			retVal.append("</iban>");
			retVal.append("<abi>");
			retVal.append(StringUtility.myURLEncoder(contabile.getAbi()));
			retVal.append("</abi>");
			retVal.append("<cab>");
			retVal.append(StringUtility.myURLEncoder(contabile.getCab()));
			retVal.append("</cab>");
			
			if(contabile.getCondizioniPagamento() != null){
				retVal.append("<idCondPay>");
				retVal.append(contabile.getCondizioniPagamento().getId());
				retVal.append("</idCondPay>");
			}
			if(contabile.getAliquotaIva() != null){
				retVal.append("<codAliquotaIva>");
				retVal.append(StringUtility.myURLEncoder(contabile.getAliquotaIva().getCodice()));
				retVal.append("</codAliquotaIva>");
				
				retVal.append("<rifAliquotaIva>");
				retVal.append(StringUtility.myURLEncoder(contabile.getAliquotaIva().getRif()));
				retVal.append("</rifAliquotaIva>");
				
				retVal.append("<timeStampInizioAliquotaIva>");
				// The stored timestamps are turned into dd-MM-yyyy dates by getDataFromTimeStamp
				// before encoding, so the response carries display dates rather than raw
				// millisecond values.
				retVal.append(StringUtility.myURLEncoder(StringUtility.getDataFromTimeStamp(contabile.getAliquotaIva().getTimeStampInizioAliquotaIva(), "dd-MM-yyyy")));
				retVal.append("</timeStampInizioAliquotaIva>");

				retVal.append("<timeStampFineAliquotaIva>");
				retVal.append(StringUtility.myURLEncoder(StringUtility.getDataFromTimeStamp(contabile.getAliquotaIva().getTimeStampFineAliquotaIva(), "dd-MM-yyyy")));
				retVal.append("</timeStampFineAliquotaIva>");
			}
		} else {
			retVal.append("<id>");
			retVal.append(StringUtility.myURLEncoder(String.valueOf(-1)));
			retVal.append("</id>");
		}
		retVal.append("</ajax-response>");
		return retVal.toString();
	}	
}
