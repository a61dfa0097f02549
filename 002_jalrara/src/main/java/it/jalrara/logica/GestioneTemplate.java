/*
 * Loads, lists, saves, disables and deletes template records, and caches template files stored in
 * the database into per-type folders under a temporary directory. Reads build Template beans and
 * Stato values, with names and descriptions taken from the ResourceBundle. Listing methods first
 * collect every id with its owner, then sistemaListaTemplateVisibili drops the ids the user may
 * not see and records which ones are reachable only through sharing. Updates compare
 * timeStampModifica to detect concurrent edits. The caricaFileTemplate methods write a file only
 * when it is not already in its folder, so pulisciTempFromTemplate must delete that folder before
 * changed files can be written again.
 */
package it.jalrara.logica;

import it.jalrara.bean.FileDB;
import it.jalrara.bean.Stato;
import it.jalrara.bean.Template;
import it.jalrara.utility.DbUtility;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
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
 * Holds no fields, so one instance can serve any number of calls. Every method uses the Connection
 * it is given and never commits, rolls back or closes it; the caller owns the connection and any
 * transaction.
 */
public class GestioneTemplate {

	/**
	 * Returns a LinkedHashMap from Integer template id to Template, in the same order as listaID.
	 * Ids with no matching row are absent, so the map can be smaller than the list. The caller
	 * must pass a non-empty list, because both the WHERE condition and the FIELD list are built
	 * from it.
	 */
	public LinkedHashMap getMappaTemplateFromListaID(Connection conn,  LinkedList listaID, ResourceBundle rb) throws SQLException{

		LinkedHashMap retVal = new LinkedHashMap();
		PreparedStatement sth = null;
		ResultSet rs = null;

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, nome, descrizione, numeroObj, idStato, tipo, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("template")).append(" ");
			// The WHERE condition on id comes from StringUtility.getSQLString applied to listaID,
			// and the ORDER BY on the next line quotes the same ids. Both are pasted into the SQL
			// text, not bound as parameters.
			sb.append("WHERE ").append(StringUtility.getSQLString("id", listaID, true, false)).append(" ");
			// MySQL FIELD(id, ...) returns the position of id within the quoted list. For listaID
			// [7, 3] the row with id 7 sorts first, so the map follows the caller's order rather
			// than the table's.
			sb.append("ORDER BY FIELD(id,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");			
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while(rs.next()){

				Template template = new Template();
				template.setId(rs.getInt("id"));
				template.setNome(rs.getString("nome"));
				template.setDescrizione(rs.getString("descrizione"));
				template.setNumeroObj(rs.getInt("numeroObj"));
				// getStatoTemplateFromId knows only the states 0, 1 and 2. Any other idStato
				// yields a null Stato, which later code turns into an absent "stato" entry or into
				// -1 on a save.
				template.setStato(this.getStatoTemplateFromId(rs.getInt("idStato"), rb));
				template.setTipo(rs.getString("tipo"));
				template.setOwner(rs.getString("owner"));
				template.setOwnerModifica(rs.getString("ownerModifica"));
				template.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				template.setTimeStampModifica(rs.getString("timeStampModifica"));
				// The int id is autoboxed to an Integer key, which is why callers look it up with
				// an Integer.
				retVal.put(template.getId(), template);

			}

		} finally{
			// Each close has its own try block, so a failure closing the statement does not stop
			// the result set from being closed. If prepareStatement threw, sth is still null; the
			// NullPointerException from close is caught here, and the original SQLException is the
			// one that propagates.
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
	 * Wraps the list query for a single id. Returns null when no template has that id.
	 */
	public Template getTemplateFromId(Connection conn, int id, ResourceBundle rb) throws SQLException{
		
		LinkedList listaIdTemplate = new LinkedList();
		listaIdTemplate.add(id);
		HashMap mappaTemplate = this.getMappaTemplateFromListaID(conn, listaIdTemplate, rb);
		// The key must be an Integer to equal the autoboxed keys that getMappaTemplateFromListaID
		// stored.
		return (Template)mappaTemplate.get(new Integer(id));
		
	}

	/**
	 * Returns the ids of all templates the user may see, sorted by ordine and then by id. When
	 * mappaCondivisione is non-null, it is filled with the ids visible only through sharing, each
	 * mapped to "read" or "write".
	 */
	public LinkedList getElencoIDTemplate(Connection conn, String idUser, HashMap mappaCondivisione) throws SQLException{

		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap mappaID_Owner = new LinkedHashMap();

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, owner ");
			sb.append("FROM ").append(StringUtility.getNomeTable("template")).append(" ");
			// Templates with equal ordine fall back to id order, which keeps the list stable from
			// call to call.
			sb.append("order by ordine,id");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();

			while(rs.next()){

				String owner = rs.getString("owner");
				int idTemplate = rs.getInt("id");
				// The LinkedHashMap keeps the SQL order, and sistemaListaTemplateVisibili below
				// removes entries from it in place.
				mappaID_Owner.put(idTemplate, owner);

			}

		} finally{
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

		//Adesso controllo quali sono gli utenti visibili
		this.sistemaListaTemplateVisibili(conn, idUser, mappaCondivisione, mappaID_Owner);

		// Only the keys that survived the visibility filter are returned, still in ordine/id
		// order.
		return new LinkedList(mappaID_Owner.keySet());
	}

	/**
	 * Same as getElencoIDTemplate, except that only templates whose numeroObj is 0 are considered.
	 */
	public LinkedList getElencoIDTemplatePagina(Connection conn, String idUser, HashMap mappaCondivisione) throws SQLException{

		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap mappaID_Owner = new LinkedHashMap();

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, owner ");
			sb.append("FROM ").append(StringUtility.getNomeTable("template")).append(" ");
			sb.append("WHERE numeroObj=0 ");
			sb.append("order by ordine,id");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();

			while(rs.next()){

				String owner = rs.getString("owner");
				int idTemplate = rs.getInt("id");
				mappaID_Owner.put(idTemplate, owner);

			}

		} finally{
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

		//Adesso controllo quali sono gli utenti visibili
		this.sistemaListaTemplateVisibili(conn, idUser, mappaCondivisione, mappaID_Owner);

		return new LinkedList(mappaID_Owner.keySet());
	}

	/**
	 * Maps each template id in listaID to a LinkedList of archivioFile ids attached to it.
	 * Template ids without files do not appear as keys, so callers must handle a null lookup.
	 */
	public HashMap getMappaIDFileDBFromIDTemplate(Connection conn, LinkedList listaID) throws SQLException{

		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idObjectRif ");
			sb.append("FROM ").append(StringUtility.getNomeTable("archivioFile")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("idObjectRif", listaID, true, false)).append(" ");
			// The two bound values accept files attached either as a template or as a file
			// template, and both land in the same per-template list.
			sb.append("and nomeObjectRif in (?,?)");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, "CATALOGO.template");
			sth.setString(2, "CATALOGO.fileTemplate");
			rs = sth.executeQuery();

			while(rs.next()){

				Integer idTemplate = rs.getInt("idObjectRif");
				Integer idFile = rs.getInt("id");

				// The first row for a template creates its list. Later rows append to that list,
				// and putting the same list back is harmless. For example, rows (file 10, template
				// 4) and (file 11, template 4) give {4=[10, 11]}.
				LinkedList listaIdFile = (LinkedList)retVal.get(idTemplate);
				if(listaIdFile==null){
					listaIdFile = new LinkedList();
				} 
				listaIdFile.add(idFile);
				retVal.put(idTemplate, listaIdFile);
			}

		} finally{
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
	 * Flattens a Template into String values keyed by form field names. A null template gives an
	 * empty map, and "stato" is left out when the template has no Stato.
	 */
	public HashMap getMappaDatiTemplatePerForm(Template template) throws SQLException{

		HashMap retVal = new HashMap();
		if(template!=null){
			retVal.put("id", Integer.toString(template.getId()));
			retVal.put("nome", template.getNome());
			retVal.put("descrizione", template.getDescrizione());
			retVal.put("tipo", template.getTipo());
			retVal.put("numeroObj", Integer.toString(template.getNumeroObj()));
			if(template.getStato()!=null){
				retVal.put("stato", Integer.toString(template.getStato().getId()));
			}
			retVal.put("owner", template.getOwner());
			retVal.put("timeStampCreazione", template.getTimeStampCreazione());
			// The modification timestamp is stored under the key "timeModifica".
			retVal.put("timeModifica", template.getTimeStampModifica());
		}
		return retVal;

	}

	/**
	 * Counts how many rows still refer to the template: article rows in catalogoArticoli through
	 * idTemplate, plus catalogues in cataloghi through idTemplateDefault. For example, 3 articles
	 * and 1 catalogue give 4, and any non-zero total means the template is in use.
	 */
	public int getUsedTemplateCatalogo(Connection conn, int id) throws SQLException{

		int retVal = 0;
		PreparedStatement sth = null;
		ResultSet rs = null;
		try{

			StringBuilder sb = new StringBuilder();
			// COUNT always returns exactly one row, so each loop adds a single number, which is 0
			// when nothing matches.
			sb.append("SELECT count(idTemplate) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("catalogoArticoli")).append(" ");
			sb.append("WHERE idTemplate = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();

			while(rs.next()){
				retVal += rs.getInt("numero");
			}
			
			// The first result set and statement are closed here because the variables are about
			// to be reused. The finally block only sees and closes the second pair.
			rs.close();
			sth.close();
			sb = new StringBuilder();
			sb.append("SELECT count(idTemplateDefault) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("cataloghi")).append(" ");
			sb.append("WHERE idTemplateDefault = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();

			while(rs.next()){
				retVal += rs.getInt("numero");
			}

		} finally{
			try{
				sth.close();
				sth = null;
			} catch(Exception e){
				sth = null;
			}
			try{
				rs.close();
				rs = null;
			} catch(Exception e){
				rs = null;
			}
		}

		return retVal;
	}

	/**
	 * Physically deletes the template row. Returns true only if a row was removed, and returns
	 * false both for an unknown id and for any exception, which is printed rather than thrown.
	 */
	public boolean deleteTemplateCatalogoFromId(Connection conn, int id){

		boolean retVal = false;
		PreparedStatement sth = null;
		try {

			String sql = "delete FROM " + StringUtility.getNomeTable("template") + " WHERE id=? ";
			sth = conn.prepareStatement(sql);
			sth.setInt(1, id);
			int rows = sth.executeUpdate();
			if(rows>0){
				retVal = true;
			}

		}catch (Exception e) {

			e.printStackTrace();

		}finally{
			try {
				sth.close();
				sth = null;
			} catch (Exception e2) {
				sth = null;
			}
		}

		return retVal;

	}

	/**
	 * Deletes the template when nothing refers to it, and otherwise marks it disabled, so
	 * references from articles and catalogues never point to a missing row. Returns false if the
	 * count query throws an SQLException.
	 */
	public boolean checkDeleteTemplateCatalogo(Connection conn, int id){

		boolean retVal = false;
		try {

			//Posso fare delete solo se il template non e' usato da articoli o cataloghi
			if(this.getUsedTemplateCatalogo(conn, id)==0){ 
				// The count and the delete are separate statements, so the check and the deletion
				// are not atomic.
				retVal = this.deleteTemplateCatalogoFromId(conn, id);
			} else{
				//Se non posso fare delete dovro' disabilitare questo template
				retVal = this.disabilitaTemplate(conn, id);
			}

		} catch (SQLException sqE) {
			sqE.printStackTrace();
		}

		return retVal;

	}

	/**
	 * Marks the template as disabled without touching the other columns, and stamps
	 * timeStampModifica with the current time. Returns false when no row has that id.
	 */
	public boolean disabilitaTemplate(Connection conn, int id) throws SQLException{

		PreparedStatement sth = null;
		boolean retVal = false;

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("template")).append(" set ");
			sb.append("idStato=?, timeStampModifica=? ");
			sb.append("WHERE id = ?");
			sth = conn.prepareStatement(sb.toString());
			// The value 2 is the same id that getElencoStatoTemplate and getStatoTemplateFromId
			// use for the disabled state.
			sth.setInt(1, 2); //stato disabilitato
			sth.setString(2, Long.toString(System.currentTimeMillis()));
			sth.setInt(3, id);
			int rowsUpdate = sth.executeUpdate();
			if(rowsUpdate!=0){
				retVal = true;
			}

		} finally{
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
	 * Returns a map from field name to localized validation message, and an empty map means the
	 * template passed. Only the name is checked. A null template is reported under the key
	 * "nullo".
	 */
	public HashMap getElencoInfoTemplateNonValidi(Template template, ResourceBundle rb){

		HashMap retVal = new HashMap();
		try {

			// The comparison is written with the literal first, so a null name gives false and is
			// not reported. Only an empty name produces the "nome" message.
			if("".equals(template.getNome())){
				String msg = StringUtility.getStrLocale(rb, "gestTemplate.inserireNome", "");
				retVal.put("nome",msg);
			}

		} catch (NullPointerException npE) {
			npE.printStackTrace(); 
			// This branch is reached when the template itself is null, because getNome then throws
			// inside the try.
			String msg = StringUtility.getStrLocale(rb, "gestTemplate.nullo", ""); 
			retVal.put("nullo",msg);
		}

		return retVal;
	}

	/**
	 * Builds the two states offered for selection, keyed by Integer: 1 for enabled and 2 for
	 * disabled. State 0 is left out here, although getStatoTemplateFromId resolves it.
	 */
	public HashMap getElencoStatoTemplate(ResourceBundle rb) throws SQLException{

		HashMap retVal = new HashMap();

		Stato stato = new Stato();
		stato.setId(1);
		stato.setNome(StringUtility.getStrLocale(rb, "statoAbilitato.nome", ""));
		stato.setDescrizione(StringUtility.getStrLocale(rb, "statoAbilitato.descrizione", ""));
		retVal.put(stato.getId(),stato);

		stato = new Stato();
		stato.setId(2);
		stato.setNome(StringUtility.getStrLocale(rb, "statoDisabilitato.nome", ""));
		stato.setDescrizione(StringUtility.getStrLocale(rb, "statoDisabilitato.descrizione", ""));
		retVal.put(stato.getId(),stato);

		return retVal;
	}

	/**
	 * Turns a stored idStato into a localized Stato. The ids 0, 1 and 2 map to their bundle keys,
	 * and any other id returns null.
	 */
	public Stato getStatoTemplateFromId(int id, ResourceBundle rb){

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
		// A null result here is what makes unknown states show up as a missing Stato on the
		// Template.
		default:
			retVal = null;
			break;
		}

		return retVal;
	}

	/**
	 * Saves the editable fields of an existing template, and also the owner when overWriteOwner is
	 * true. Returns false when no row matched, which happens if the id does not exist or the row
	 * was modified after this template was read.
	 */
	public boolean updateTemplate(Connection conn, Template template, boolean overWriteOwner) throws SQLException{

		PreparedStatement sth = null;
		boolean retVal = false;

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("template")).append(" set ");
			sb.append("nome=?, descrizione=?, numeroObj=?, idStato=?, tipo=?, ownerModifica=?, timeStampModifica=? ");
			// The optional owner column is placed before the WHERE clause, so every parameter
			// after it moves one position to the right.
			if(overWriteOwner){
				sb.append(" , owner=? ");
			}
			// Matching on the old timeStampModifica rejects the update when another save changed
			// the row in the meantime. The caller must carry the timestamp it read, and must
			// re-read the template after a successful save, because this object still holds the
			// old value.
			sb.append("WHERE id = ? and timeStampModifica=? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, template.getNome());
			sth.setString(2, template.getDescrizione());
			sth.setInt(3, template.getNumeroObj());
			// A template with no Stato is saved with idStato -1. getStatoTemplateFromId maps -1
			// back to null when the template is read again.
			sth.setInt(4, (template.getStato()!=null ? template.getStato().getId() : -1));
			sth.setString(5, template.getTipo());
			sth.setString(6, template.getOwnerModifica());
			sth.setString(7, Long.toString(System.currentTimeMillis()));

			// With overWriteOwner the order is owner at position 8, id at 9 and the old timestamp
			// at 10. Without it, id is at 8 and the old timestamp at 9. This must match the SQL
			// built above.
			if(overWriteOwner){
				sth.setString(8, template.getOwner());
				sth.setInt(9, template.getId());
				sth.setString(10, template.getTimeStampModifica());
			}else{
				sth.setInt(8, template.getId());
				sth.setString(9, template.getTimeStampModifica());
			}
			int rowsUpdate = sth.executeUpdate();
			if(rowsUpdate!=0){

				//Ok campi aggiornati.
				retVal = true;
			}

		} finally{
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
	 * Inserts a new template and returns the key the database generated for it, or -1 if no row
	 * was inserted or no key came back.
	 */
	public int insertTemplateReturnID(Connection conn, Template template) throws SQLException{

		PreparedStatement sthInsert = null;
		int retVal = -1;
		try {

			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("template")).append(" ");
			sb.append("(nome, descrizione, numeroObj, idStato, tipo, ordine, ");
			sb.append(" owner, ownerModifica, timeStampCreazione, timeStampModifica) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			sthInsert.setString(1, template.getNome());
			sthInsert.setString(2, template.getDescrizione());
			sthInsert.setInt(3, template.getNumeroObj());
			// As in updateTemplate, a missing Stato is written as -1.
			sthInsert.setInt(4, (template.getStato()!=null ? template.getStato().getId() : -1));
			sthInsert.setString(5, template.getTipo());
			// The new row takes the value returned by DbUtility.getMaxColonnaFromTable for ordine,
			// plus one. For example, a current maximum of 5 gives 6, which places the template
			// last in the ordine sort used by the listing methods.
			sthInsert.setInt(6, DbUtility.getMaxColonnaFromTable(conn, "template", "ordine") + 1);
			sthInsert.setString(7, template.getOwner());
			sthInsert.setString(8, template.getOwnerModifica());
			// Creation and modification times are both epoch milliseconds stored as strings. The
			// modification value is the one updateTemplate later compares against.
			sthInsert.setString(9, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(10, Long.toString(System.currentTimeMillis()));
			int rowsInsert = sthInsert.executeUpdate();

			// Get the id of the inserted row... 
			if(rowsInsert>0){

				// The generated keys are read only after an insert that affected rows. With a
				// single inserted row the loop sets retVal once.
				ResultSet rs = sthInsert.getGeneratedKeys();
				while (rs.next()) {
					retVal = rs.getInt(1);
				} 
			}

		} finally{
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
	 * Filters mappaId_OwnerTemplate in place. A template stays if its owner is among the users
	 * visible to idUser, or if it is shared with "read" or "write". Shared-only templates are also
	 * recorded in mappaCondivisione, keyed by Integer. When idUser is null, nothing is filtered.
	 */
	public void sistemaListaTemplateVisibili(Connection conn, String idUser, HashMap mappaCondivisione, LinkedHashMap mappaId_OwnerTemplate) throws SQLException{

		//Controllo di visibilita'
		if(idUser!=null){

			GestioneUtente gestUtente = new GestioneUtente();
			GestionePermessi gestPerm = new GestionePermessi();
			// The visible users and the sharing permissions are loaded once, before the loop,
			// instead of once per template.
			LinkedList listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);

			if(mappaId_OwnerTemplate!=null){

				LinkedList listaID = new LinkedList(mappaId_OwnerTemplate.keySet());
				// The sharing map is looked up with the template id as a String.
				// mappaCondivisione, by contrast, is filled with Integer keys.
				HashMap mappaCondivisi = gestPerm.getMappaCondivisione(conn, listaID, "CATALOGO.template");

				Iterator iter = mappaId_OwnerTemplate.keySet().iterator();
				while(iter.hasNext()) {

					Integer idTemplate = (Integer)iter.next();
					String owner = (String)mappaId_OwnerTemplate.get(idTemplate);

					// Templates whose owner is visible are kept without being added to
					// mappaCondivisione, so that map lists only templates reached through sharing.
					if(!StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)){

						//Non e' un owner visibile. Provero' a vedere se c'e' un permesso condiviso per questo template.
						String azioneCondivisa = (String)mappaCondivisi.get(idTemplate.toString());
						// A missing permission (null) or any value other than "read" or "write"
						// removes the template. The removal goes through the iterator, so the
						// keySet loop does not hit a ConcurrentModificationException.
						if(!"read".equals(azioneCondivisa) && !"write".equals(azioneCondivisa)){
							//Non e' condiviso. Lo tolgo.
							iter.remove();
						} else{

							//Creo mappa condivisione
							if(mappaCondivisione!=null){
								//La mappa e' condivisa e mi segno il permesso read o write
								mappaCondivisione.put(idTemplate, azioneCondivisa);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Writes the stored files of type "DDT.fileTemplate" into dirTemp/DDTTemplate and returns that
	 * folder's absolute path with a trailing separator. The same steps, with a different type and
	 * folder, make up every caricaFileTemplate method below.
	 */
	public String caricaFileTemplateDDTFromFileDB(Connection conn, String dirTemp, ResourceBundle rb){
		
		// mkdir creates only the last folder level, so dirTemp itself must already exist, or the
		// writes below fail and are only printed.
		File file = new File(dirTemp + File.separator + "DDTTemplate");
		if(!file.exists()){
			file.mkdir();
		}
		// The path is built before any loading, so it is returned even if every file fails.
		// Callers append file names directly to it.
		String retVal = file.getAbsoluteFile() + File.separator;

		GestioneFileDB gestFileDb = new GestioneFileDB();
		try {

			FileDB fileDBSearch = new FileDB();
			fileDBSearch.setNomeObjectRif("DDT.fileTemplate");
			// Passing a FileDB search object with only nomeObjectRif set returns the ids of the
			// stored files of that type.
			LinkedList listaSearch = gestFileDb.getElencoIDFileDB(conn, fileDBSearch);
			Iterator iFile = listaSearch.iterator();
			while (iFile.hasNext()) {

				Integer idFilDB = (Integer)iFile.next();
				String nomeFile = gestFileDb.getNomeFileOriginaleFromId(conn, idFilDB);

				// A file already present under its original name is not loaded again. A stored
				// file that has changed is therefore only refreshed after pulisciTempFromTemplate
				// deletes the folder.
				if(!new File(retVal + nomeFile).exists()){

					// The content is loaded only for files missing on disk, which keeps repeated
					// calls cheap once the cache is filled.
					FileDB fileDB = gestFileDb.getFileDBFromId(conn, idFilDB, true, rb);
					//SALVARE FILE SU DISCO

					File fileDest = getFileInCartella(retVal, fileDB.getNomeFileOriginale());
					// getFileInCartella returns null for a name that resolves outside the folder,
					// and such a file is skipped without being written.
					if(fileDest!=null){
						OutputStream out = new FileOutputStream(fileDest);
						out.write(fileDB.getData());
						out.close();
					}

				}
			}

		} catch (Exception e) {
			// Any exception ends the loop at that file. Files already written stay in the folder,
			// and the path is still returned.
			e.printStackTrace();
		}

		return retVal;

	}
	
	/**
	 * Same caching steps as the DDT version, for files of type "FATT.fileTemplate" in the folder
	 * FATTTemplate.
	 */
	public String caricaFileTemplateFATTFromFileDB(Connection conn, String dirTemp, ResourceBundle rb){
		
		File file = new File(dirTemp + File.separator + "FATTTemplate");
		if(!file.exists()){
			file.mkdir();
		}
		String retVal = file.getAbsoluteFile() + File.separator;

		GestioneFileDB gestFileDb = new GestioneFileDB();
		try {

			FileDB fileDBSearch = new FileDB();
			fileDBSearch.setNomeObjectRif("FATT.fileTemplate");
			LinkedList listaSearch = gestFileDb.getElencoIDFileDB(conn, fileDBSearch);
			Iterator iFile = listaSearch.iterator();
			while (iFile.hasNext()) {

				Integer idFilDB = (Integer)iFile.next();
				String nomeFile = gestFileDb.getNomeFileOriginaleFromId(conn, idFilDB);

				if(!new File(retVal + nomeFile).exists()){

					FileDB fileDB = gestFileDb.getFileDBFromId(conn, idFilDB, true, rb);
					//SALVARE FILE SU DISCO

					File fileDest = getFileInCartella(retVal, fileDB.getNomeFileOriginale());
					if(fileDest!=null){
						OutputStream out = new FileOutputStream(fileDest);
						out.write(fileDB.getData());
						out.close();
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;

	}
	
	/**
	 * Same caching steps, for type "NOTACREDITO.fileTemplate" in the folder NOTACREDITOTemplate.
	 */
	public String caricaFileTemplateNOTACREDITOFromFileDB(Connection conn, String dirTemp, ResourceBundle rb){
		
		File file = new File(dirTemp + File.separator + "NOTACREDITOTemplate");
		if(!file.exists()){
			file.mkdir();
		}
		String retVal = file.getAbsoluteFile() + File.separator;

		GestioneFileDB gestFileDb = new GestioneFileDB();
		try {

			FileDB fileDBSearch = new FileDB();
			fileDBSearch.setNomeObjectRif("NOTACREDITO.fileTemplate");
			LinkedList listaSearch = gestFileDb.getElencoIDFileDB(conn, fileDBSearch);
			Iterator iFile = listaSearch.iterator();
			while (iFile.hasNext()) {

				Integer idFilDB = (Integer)iFile.next();
				String nomeFile = gestFileDb.getNomeFileOriginaleFromId(conn, idFilDB);

				if(!new File(retVal + nomeFile).exists()){

					FileDB fileDB = gestFileDb.getFileDBFromId(conn, idFilDB, true, rb);
					//SALVARE FILE SU DISCO

					File fileDest = getFileInCartella(retVal, fileDB.getNomeFileOriginale());
					if(fileDest!=null){
						OutputStream out = new FileOutputStream(fileDest);
						out.write(fileDB.getData());
						out.close();
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;

	}
	
	/**
	 * Same caching steps, for type "ACCOMPAGNATORIA.fileTemplate" in the folder
	 * ACCOMPAGNATORIATemplate.
	 */
	public String caricaFileTemplateACCOMPAGNATORIAFromFileDB(Connection conn, String dirTemp, ResourceBundle rb){
		
		File file = new File(dirTemp + File.separator + "ACCOMPAGNATORIATemplate");
		if(!file.exists()){
			file.mkdir();
		}
		String retVal = file.getAbsoluteFile() + File.separator;

		GestioneFileDB gestFileDb = new GestioneFileDB();
		try {

			FileDB fileDBSearch = new FileDB();
			fileDBSearch.setNomeObjectRif("ACCOMPAGNATORIA.fileTemplate");
			LinkedList listaSearch = gestFileDb.getElencoIDFileDB(conn, fileDBSearch);
			Iterator iFile = listaSearch.iterator();
			while (iFile.hasNext()) {

				Integer idFilDB = (Integer)iFile.next();
				String nomeFile = gestFileDb.getNomeFileOriginaleFromId(conn, idFilDB);

				if(!new File(retVal + nomeFile).exists()){

					FileDB fileDB = gestFileDb.getFileDBFromId(conn, idFilDB, true, rb);
					//SALVARE FILE SU DISCO

					File fileDest = getFileInCartella(retVal, fileDB.getNomeFileOriginale());
					if(fileDest!=null){
						OutputStream out = new FileOutputStream(fileDest);
						out.write(fileDB.getData());
						out.close();
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;

	}
	
	/**
	 * Same caching steps, for type "MAIL_FATTURA.fileTemplate" in the folder MAILFATTURATemplate.
	 */
	public String caricaFileTemplateMAIL_FATTURAFromFileDB(Connection conn, String dirTemp, ResourceBundle rb){
		
		File file = new File(dirTemp + File.separator + "MAILFATTURATemplate");
		if(!file.exists()){
			file.mkdir();
		}
		String retVal = file.getAbsoluteFile() + File.separator;

		GestioneFileDB gestFileDb = new GestioneFileDB();
		try {

			FileDB fileDBSearch = new FileDB();
			fileDBSearch.setNomeObjectRif("MAIL_FATTURA.fileTemplate");
			LinkedList listaSearch = gestFileDb.getElencoIDFileDB(conn, fileDBSearch);
			Iterator iFile = listaSearch.iterator();
			while (iFile.hasNext()) {

				Integer idFilDB = (Integer)iFile.next();
				String nomeFile = gestFileDb.getNomeFileOriginaleFromId(conn, idFilDB);

				if(!new File(retVal + nomeFile).exists()){

					FileDB fileDB = gestFileDb.getFileDBFromId(conn, idFilDB, true, rb);
					//SALVARE FILE SU DISCO

					File fileDest = getFileInCartella(retVal, fileDB.getNomeFileOriginale());
					if(fileDest!=null){
						OutputStream out = new FileOutputStream(fileDest);
						out.write(fileDB.getData());
						out.close();
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;

	}
	
	/**
	 * Same caching steps, for type "CARRELLO.fileTemplate" in the folder CARRELLOTemplate.
	 */
	public String caricaFileTemplateCarrelloFromFileDB(Connection conn, String dirTemp, ResourceBundle rb){
		
		File file = new File(dirTemp + File.separator + "CARRELLOTemplate");
		if(!file.exists()){
			file.mkdir();
		}
		String retVal = file.getAbsoluteFile() + File.separator;

		GestioneFileDB gestFileDb = new GestioneFileDB();
		try {

			FileDB fileDBSearch = new FileDB();
			fileDBSearch.setNomeObjectRif("CARRELLO.fileTemplate");
			LinkedList listaSearch = gestFileDb.getElencoIDFileDB(conn, fileDBSearch);
			Iterator iFile = listaSearch.iterator();
			while (iFile.hasNext()) {

				Integer idFilDB = (Integer)iFile.next();
				String nomeFile = gestFileDb.getNomeFileOriginaleFromId(conn, idFilDB);

				if(!new File(retVal + nomeFile).exists()){

					FileDB fileDB = gestFileDb.getFileDBFromId(conn, idFilDB, true, rb);
					//SALVARE FILE SU DISCO

					File fileDest = getFileInCartella(retVal, fileDB.getNomeFileOriginale());
					if(fileDest!=null){
						OutputStream out = new FileOutputStream(fileDest);
						out.write(fileDB.getData());
						out.close();
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;

	}
	
	/**
	 * Unlike the other loaders, this one caches the files of a single catalogue template, into
	 * CATTemplate/idTemplate. Different templates therefore never share a folder.
	 */
	public String caricaFileTemplateCATFromFileDB(Connection conn, String dirTemp, int idTemplate, ResourceBundle rb){
		
		// mkdirs is used here because both CATTemplate and the per-id folder may be missing.
		File file = new File(dirTemp + File.separator + "CATTemplate" + File.separator + idTemplate);
		if(!file.exists()){
			file.mkdirs();
		}
		String retVal = file.getAbsoluteFile() + File.separator;
		
		GestioneFileDB gestFileDb = new GestioneFileDB();
		try {

			FileDB fileDBSearch = new FileDB();
			fileDBSearch.setNomeObjectRif("CATALOGO.fileTemplate");
			// Setting idObjectRif limits the search to the files attached to this template id.
			fileDBSearch.setIdObjectRif(idTemplate);
			LinkedList listaSearch = gestFileDb.getElencoIDFileDB(conn, fileDBSearch);
			Iterator iFile = listaSearch.iterator();
			while (iFile.hasNext()) {

				Integer idFilDB = (Integer)iFile.next();
				String nomeFile = gestFileDb.getNomeFileOriginaleFromId(conn, idFilDB);

				if(!new File(retVal + nomeFile).exists()){

					FileDB fileDB = gestFileDb.getFileDBFromId(conn, idFilDB, true, rb);
					//SALVARE FILE SU DISCO

					File fileDest = getFileInCartella(retVal, fileDB.getNomeFileOriginale());
					if(fileDest!=null){
						OutputStream out = new FileOutputStream(fileDest);
						out.write(fileDB.getData());
						out.close();
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;

	}
	
	/**
	 * Same caching steps, for type "DIST.fileTemplate" in the folder DISTINTATemplate.
	 */
	public String caricaFileTemplateDISTINTAFromFileDB(Connection conn, String dirTemp, ResourceBundle rb){
		
		File file = new File(dirTemp + File.separator + "DISTINTATemplate");
		if(!file.exists()){
			file.mkdir();
		}
		String retVal = file.getAbsoluteFile() + File.separator;

		GestioneFileDB gestFileDb = new GestioneFileDB();
		try {

			FileDB fileDBSearch = new FileDB();
			fileDBSearch.setNomeObjectRif("DIST.fileTemplate");
			LinkedList listaSearch = gestFileDb.getElencoIDFileDB(conn, fileDBSearch);
			Iterator iFile = listaSearch.iterator();
			while (iFile.hasNext()) {

				Integer idFilDB = (Integer)iFile.next();
				String nomeFile = gestFileDb.getNomeFileOriginaleFromId(conn, idFilDB);

				if(!new File(retVal + nomeFile).exists()){

					FileDB fileDB = gestFileDb.getFileDBFromId(conn, idFilDB, true, rb);
					//SALVARE FILE SU DISCO

					File fileDest = getFileInCartella(retVal, fileDB.getNomeFileOriginale());
					if(fileDest!=null){
						OutputStream out = new FileOutputStream(fileDest);
						out.write(fileDB.getData());
						out.close();
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;

	}
	
	/**
	 * Same caching steps, for type "ORD.fileTemplate" in the folder ORDINETemplate.
	 */
	public String caricaFileTemplateOrdineFromFileDB(Connection conn, String dirTemp, ResourceBundle rb){
		
		File file = new File(dirTemp + File.separator + "ORDINETemplate");
		if(!file.exists()){
			file.mkdir();
		}
		String retVal = file.getAbsoluteFile() + File.separator;

		GestioneFileDB gestFileDb = new GestioneFileDB();
		try {

			FileDB fileDBSearch = new FileDB();
			fileDBSearch.setNomeObjectRif("ORD.fileTemplate");
			LinkedList listaSearch = gestFileDb.getElencoIDFileDB(conn, fileDBSearch);
			Iterator iFile = listaSearch.iterator();
			while (iFile.hasNext()) {

				Integer idFilDB = (Integer)iFile.next();
				String nomeFile = gestFileDb.getNomeFileOriginaleFromId(conn, idFilDB);

				if(!new File(retVal + nomeFile).exists()){

					FileDB fileDB = gestFileDb.getFileDBFromId(conn, idFilDB, true, rb);
					//SALVARE FILE SU DISCO

					File fileDest = getFileInCartella(retVal, fileDB.getNomeFileOriginale());
					if(fileDest!=null){
						OutputStream out = new FileOutputStream(fileDest);
						out.write(fileDB.getData());
						out.close();
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;

	}
	
	/**
	 * Same caching steps, for type "PREVENTIVO.fileTemplate" in the folder PREVENTIVOTemplate.
	 */
	public String caricaFileTemplatePreventivoFromFileDB(Connection conn, String dirTemp, ResourceBundle rb){
		
		File file = new File(dirTemp + File.separator + "PREVENTIVOTemplate");
		if(!file.exists()){
			file.mkdir();
		}
		String retVal = file.getAbsoluteFile() + File.separator;

		GestioneFileDB gestFileDb = new GestioneFileDB();
		try {

			FileDB fileDBSearch = new FileDB();
			fileDBSearch.setNomeObjectRif("PREVENTIVO.fileTemplate");
			LinkedList listaSearch = gestFileDb.getElencoIDFileDB(conn, fileDBSearch);
			Iterator iFile = listaSearch.iterator();
			while (iFile.hasNext()) {

				Integer idFilDB = (Integer)iFile.next();
				String nomeFile = gestFileDb.getNomeFileOriginaleFromId(conn, idFilDB);

				if(!new File(retVal + nomeFile).exists()){

					FileDB fileDB = gestFileDb.getFileDBFromId(conn, idFilDB, true, rb);
					//SALVARE FILE SU DISCO

					File fileDest = getFileInCartella(retVal, fileDB.getNomeFileOriginale());
					if(fileDest!=null){
						OutputStream out = new FileOutputStream(fileDest);
						out.write(fileDB.getData());
						out.close();
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;

	}
	
	/**
	 * Same caching steps, for type "CONSUNTIVO.fileTemplate" in the folder CONSUNTIVOTemplate.
	 */
	public String caricaFileTemplateConsuntivoFromFileDB(Connection conn, String dirTemp, ResourceBundle rb){
		
		File file = new File(dirTemp + File.separator + "CONSUNTIVOTemplate");
		if(!file.exists()){
			file.mkdir();
		}
		String retVal = file.getAbsoluteFile() + File.separator;

		GestioneFileDB gestFileDb = new GestioneFileDB();
		try {

			FileDB fileDBSearch = new FileDB();
			fileDBSearch.setNomeObjectRif("CONSUNTIVO.fileTemplate");
			LinkedList listaSearch = gestFileDb.getElencoIDFileDB(conn, fileDBSearch);
			Iterator iFile = listaSearch.iterator();
			while (iFile.hasNext()) {

				Integer idFilDB = (Integer)iFile.next();
				String nomeFile = gestFileDb.getNomeFileOriginaleFromId(conn, idFilDB);

				if(!new File(retVal + nomeFile).exists()){

					FileDB fileDB = gestFileDb.getFileDBFromId(conn, idFilDB, true, rb);
					//SALVARE FILE SU DISCO

					File fileDest = getFileInCartella(retVal, fileDB.getNomeFileOriginale());
					if(fileDest!=null){
						OutputStream out = new FileOutputStream(fileDest);
						out.write(fileDB.getData());
						out.close();
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;

	}
	
	/**
	 * Same caching steps, for type "ORD_FORN.fileTemplate" in the folder ORDINEFORNTemplate.
	 */
	public String caricaFileTemplateOrdineFornitoreFromFileDB(Connection conn, String dirTemp, ResourceBundle rb){
		
		File file = new File(dirTemp + File.separator + "ORDINEFORNTemplate");
		if(!file.exists()){
			file.mkdir();
		}
		String retVal = file.getAbsoluteFile() + File.separator;

		GestioneFileDB gestFileDb = new GestioneFileDB();
		try {

			FileDB fileDBSearch = new FileDB();
			fileDBSearch.setNomeObjectRif("ORD_FORN.fileTemplate");
			LinkedList listaSearch = gestFileDb.getElencoIDFileDB(conn, fileDBSearch);
			Iterator iFile = listaSearch.iterator();
			while (iFile.hasNext()) {

				Integer idFilDB = (Integer)iFile.next();
				String nomeFile = gestFileDb.getNomeFileOriginaleFromId(conn, idFilDB);

				if(!new File(retVal + nomeFile).exists()){

					FileDB fileDB = gestFileDb.getFileDBFromId(conn, idFilDB, true, rb);
					//SALVARE FILE SU DISCO

					File fileDest = getFileInCartella(retVal, fileDB.getNomeFileOriginale());
					if(fileDest!=null){
						OutputStream out = new FileOutputStream(fileDest);
						out.write(fileDB.getData());
						out.close();
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;

	}
	
	/**
	 * Same caching steps, for type "LISTINO.fileTemplate" in the folder LISTINOTemplate.
	 */
	public String caricaFileTemplateListinoFromFileDB(Connection conn, String dirTemp, ResourceBundle rb){
		
		File file = new File(dirTemp + File.separator + "LISTINOTemplate");
		if(!file.exists()){
			file.mkdir();
		}
		String retVal = file.getAbsoluteFile() + File.separator;

		GestioneFileDB gestFileDb = new GestioneFileDB();
		try {

			FileDB fileDBSearch = new FileDB();
			fileDBSearch.setNomeObjectRif("LISTINO.fileTemplate");
			LinkedList listaSearch = gestFileDb.getElencoIDFileDB(conn, fileDBSearch);
			Iterator iFile = listaSearch.iterator();
			while (iFile.hasNext()) {

				Integer idFilDB = (Integer)iFile.next();
				String nomeFile = gestFileDb.getNomeFileOriginaleFromId(conn, idFilDB);

				if(!new File(retVal + nomeFile).exists()){

					FileDB fileDB = gestFileDb.getFileDBFromId(conn, idFilDB, true, rb);
					//SALVARE FILE SU DISCO

					File fileDest = getFileInCartella(retVal, fileDB.getNomeFileOriginale());
					if(fileDest!=null){
						OutputStream out = new FileOutputStream(fileDest);
						out.write(fileDB.getData());
						out.close();
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;

	}
	
	/**
	 * Same caching steps, for type "SCH_ATT.fileTemplate" in the folder SCHATTIVITATemplate.
	 */
	public String caricaFileTemplateScheAttivitaFromFileDB(Connection conn, String dirTemp, ResourceBundle rb){
		
		File file = new File(dirTemp + File.separator + "SCHATTIVITATemplate");
		if(!file.exists()){
			file.mkdir();
		}
		String retVal = file.getAbsoluteFile() + File.separator;

		GestioneFileDB gestFileDb = new GestioneFileDB();
		try {

			FileDB fileDBSearch = new FileDB();
			fileDBSearch.setNomeObjectRif("SCH_ATT.fileTemplate");
			LinkedList listaSearch = gestFileDb.getElencoIDFileDB(conn, fileDBSearch);
			Iterator iFile = listaSearch.iterator();
			while (iFile.hasNext()) {

				Integer idFilDB = (Integer)iFile.next();
				String nomeFile = gestFileDb.getNomeFileOriginaleFromId(conn, idFilDB);

				if(!new File(retVal + nomeFile).exists()){

					FileDB fileDB = gestFileDb.getFileDBFromId(conn, idFilDB, true, rb);
					//SALVARE FILE SU DISCO

					File fileDest = getFileInCartella(retVal, fileDB.getNomeFileOriginale());
					if(fileDest!=null){
						OutputStream out = new FileOutputStream(fileDest);
						out.write(fileDB.getData());
						out.close();
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;

	}
	
	/**
	 * Same caching steps, for type "MODULI-CLI.fileTemplate" in the folder MODCLITemplate.
	 */
	public String caricaFileTemplateModuliClienteFromFileDB(Connection conn, String dirTemp, ResourceBundle rb){
		
		File file = new File(dirTemp + File.separator + "MODCLITemplate");
		if(!file.exists()){
			file.mkdir();
		}
		String retVal = file.getAbsoluteFile() + File.separator;

		GestioneFileDB gestFileDb = new GestioneFileDB();
		try {

			FileDB fileDBSearch = new FileDB();
			fileDBSearch.setNomeObjectRif("MODULI-CLI.fileTemplate");
			LinkedList listaSearch = gestFileDb.getElencoIDFileDB(conn, fileDBSearch);
			Iterator iFile = listaSearch.iterator();
			while (iFile.hasNext()) {

				Integer idFilDB = (Integer)iFile.next();
				String nomeFile = gestFileDb.getNomeFileOriginaleFromId(conn, idFilDB);

				if(!new File(retVal + nomeFile).exists()){

					FileDB fileDB = gestFileDb.getFileDBFromId(conn, idFilDB, true, rb);
					//SALVARE FILE SU DISCO

					File fileDest = getFileInCartella(retVal, fileDB.getNomeFileOriginale());
					if(fileDest!=null){
						OutputStream out = new FileOutputStream(fileDest);
						out.write(fileDB.getData());
						out.close();
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;

	}
	
	/**
	 * Same caching steps, for type "REP_CONTAB.fileTemplate" in the folder
	 * REP_CONTABILITATemplate.
	 */
	public String caricaFileTemplateRep_ContFromFileDB(Connection conn, String dirTemp, ResourceBundle rb){
		
		File file = new File(dirTemp + File.separator + "REP_CONTABILITATemplate");
		if(!file.exists()){
			file.mkdir();
		}
		String retVal = file.getAbsoluteFile() + File.separator;

		GestioneFileDB gestFileDb = new GestioneFileDB();
		try {

			FileDB fileDBSearch = new FileDB();
			fileDBSearch.setNomeObjectRif("REP_CONTAB.fileTemplate");
			LinkedList listaSearch = gestFileDb.getElencoIDFileDB(conn, fileDBSearch);
			Iterator iFile = listaSearch.iterator();
			while (iFile.hasNext()) {

				Integer idFilDB = (Integer)iFile.next();
				String nomeFile = gestFileDb.getNomeFileOriginaleFromId(conn, idFilDB);

				if(!new File(retVal + nomeFile).exists()){

					FileDB fileDB = gestFileDb.getFileDBFromId(conn, idFilDB, true, rb);
					//SALVARE FILE SU DISCO

					File fileDest = getFileInCartella(retVal, fileDB.getNomeFileOriginale());
					if(fileDest!=null){
						OutputStream out = new FileOutputStream(fileDest);
						out.write(fileDB.getData());
						out.close();
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;

	}
	
	/**
	 * Same caching steps, for type "SCADENZARIO.fileTemplate" in the folder SCADENZARIOTemplate.
	 */
	public String caricaFileTemplateScadenzarioFromFileDB(Connection conn, String dirTemp, ResourceBundle rb){
		
		File file = new File(dirTemp + File.separator + "SCADENZARIOTemplate");
		if(!file.exists()){
			file.mkdir();
		}
		String retVal = file.getAbsoluteFile() + File.separator;

		GestioneFileDB gestFileDb = new GestioneFileDB();
		try {

			FileDB fileDBSearch = new FileDB();
			fileDBSearch.setNomeObjectRif("SCADENZARIO.fileTemplate");
			LinkedList listaSearch = gestFileDb.getElencoIDFileDB(conn, fileDBSearch);
			Iterator iFile = listaSearch.iterator();
			while (iFile.hasNext()) {

				Integer idFilDB = (Integer)iFile.next();
				String nomeFile = gestFileDb.getNomeFileOriginaleFromId(conn, idFilDB);

				if(!new File(retVal + nomeFile).exists()){

					FileDB fileDB = gestFileDb.getFileDBFromId(conn, idFilDB, true, rb);
					//SALVARE FILE SU DISCO

					File fileDest = getFileInCartella(retVal, fileDB.getNomeFileOriginale());
					if(fileDest!=null){
						OutputStream out = new FileOutputStream(fileDest);
						out.write(fileDB.getData());
						out.close();
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;

	}
	
	/**
	 * Same caching steps, for type "ATTIVITA_DATI.fileTemplate" in the folder
	 * ATTIVITADATITemplate.
	 */
	public String caricaFileTemplateAttivitaDatiFromFileDB(Connection conn, String dirTemp, ResourceBundle rb){
		
		File file = new File(dirTemp + File.separator + "ATTIVITADATITemplate");
		if(!file.exists()){
			file.mkdir();
		}
		String retVal = file.getAbsoluteFile() + File.separator;

		GestioneFileDB gestFileDb = new GestioneFileDB();
		try {

			FileDB fileDBSearch = new FileDB();
			fileDBSearch.setNomeObjectRif("ATTIVITA_DATI.fileTemplate");
			LinkedList listaSearch = gestFileDb.getElencoIDFileDB(conn, fileDBSearch);
			Iterator iFile = listaSearch.iterator();
			while (iFile.hasNext()) {

				Integer idFilDB = (Integer)iFile.next();
				String nomeFile = gestFileDb.getNomeFileOriginaleFromId(conn, idFilDB);

				if(!new File(retVal + nomeFile).exists()){

					FileDB fileDB = gestFileDb.getFileDBFromId(conn, idFilDB, true, rb);
					//SALVARE FILE SU DISCO

					File fileDest = getFileInCartella(retVal, fileDB.getNomeFileOriginale());
					if(fileDest!=null){
						OutputStream out = new FileOutputStream(fileDest);
						out.write(fileDB.getData());
						out.close();
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;

	}
	
	/**
	 * Deletes the cache folder that belongs to the type prefix of nomeObjectRif, so the matching
	 * caricaFileTemplate method writes fresh copies on its next call. Each folder name here must
	 * match the one its loader creates. An unknown or null nomeObjectRif deletes nothing.
	 */
	public void pulisciTempFromTemplate(Connection conn, String dirTemp, String nomeObjectRif, int idTemplate){
		
		try {

			//Cancella la cartella temporanea dei file relativa al tipo di template indicato
			if("DDT.template".equals(nomeObjectRif) || 
					"DDT.templateRiga".equals(nomeObjectRif) ||
					"DDT.fileTemplate".equals(nomeObjectRif)){

				// The template, the row template and the file of a type all map to the same
				// folder, so a change to any of them clears the whole folder.
				Utility.deleteDirectory(dirTemp + File.separator + "DDTTemplate");
			}
			
			if("FATT.template".equals(nomeObjectRif) || 
					"FATT.templateRiga".equals(nomeObjectRif) ||
					"FATT.fileTemplate".equals(nomeObjectRif)){

				Utility.deleteDirectory(dirTemp + File.separator + "FATTTemplate");
			}
			
			if("NOTACREDITO.template".equals(nomeObjectRif) || 
					"NOTACREDITO.templateRiga".equals(nomeObjectRif) ||
					"NOTACREDITO.fileTemplate".equals(nomeObjectRif)){

				Utility.deleteDirectory(dirTemp + File.separator + "NOTACREDITOTemplate");
			}
			
			if("ACCOMPAGNATORIA.template".equals(nomeObjectRif) || 
					"ACCOMPAGNATORIA.templateRiga".equals(nomeObjectRif) ||
					"ACCOMPAGNATORIA.fileTemplate".equals(nomeObjectRif)){

				Utility.deleteDirectory(dirTemp + File.separator + "ACCOMPAGNATORIATemplate");
			}
			
			if("LISTINO.template".equals(nomeObjectRif) || 
					"LISTINO.templateRiga".equals(nomeObjectRif) ||
					"LISTINO.fileTemplate".equals(nomeObjectRif)){

				Utility.deleteDirectory(dirTemp + File.separator + "LISTINOTemplate");
			}
			
			if("MAIL_FATTURA.template".equals(nomeObjectRif) || 
					"MAIL_FATTURA.fileTemplate".equals(nomeObjectRif)){

				Utility.deleteDirectory(dirTemp + File.separator + "MAILFATTURATemplate");
			}
			
			if("CARRELLO.template".equals(nomeObjectRif) || 
					"CARRELLO.templateRiga".equals(nomeObjectRif) ||
					"CARRELLO.fileTemplate".equals(nomeObjectRif)){

				Utility.deleteDirectory(dirTemp + File.separator + "CARRELLOTemplate");
			}
			
			// For the catalogue, an idTemplate of -1 clears the cache of every catalogue template.
			// Any other value removes only that template's subfolder.
			if("CATALOGO.template".equals(nomeObjectRif) || 
					"CATALOGO.fileTemplate".equals(nomeObjectRif) ){

				if(-1==idTemplate){
					Utility.deleteDirectory(dirTemp + File.separator + "CATTemplate");
				} else{
					Utility.deleteDirectory(dirTemp + File.separator + "CATTemplate" + File.separator + idTemplate);
				}
				
			}
			
			if("DIST.template".equals(nomeObjectRif) || 
					"DIST.templateRiga".equals(nomeObjectRif) ||
					"DIST.fileTemplate".equals(nomeObjectRif)){

				Utility.deleteDirectory(dirTemp + File.separator + "DISTINTATemplate");
			}
			
			if("ORD.template".equals(nomeObjectRif) || 
					"ORD.templateRiga".equals(nomeObjectRif) ||
					"ORD.fileTemplate".equals(nomeObjectRif)){

				Utility.deleteDirectory(dirTemp + File.separator + "ORDINETemplate");
			}
			
			if("PREVENTIVO.template".equals(nomeObjectRif) || 
					"PREVENTIVO.templateRiga".equals(nomeObjectRif) ||
					"PREVENTIVO.fileTemplate".equals(nomeObjectRif)){

				Utility.deleteDirectory(dirTemp + File.separator + "PREVENTIVOTemplate");
			}
			
			if("CONSUNTIVO.template".equals(nomeObjectRif) || 
					"CONSUNTIVO.templateRiga".equals(nomeObjectRif) ||
					"CONSUNTIVO.fileTemplate".equals(nomeObjectRif)){

				Utility.deleteDirectory(dirTemp + File.separator + "CONSUNTIVOTemplate");
			}
			
			if("ORD_FORN.template".equals(nomeObjectRif) || 
					"ORD_FORN.templateRiga".equals(nomeObjectRif) ||
					"ORD_FORN.fileTemplate".equals(nomeObjectRif)){

				Utility.deleteDirectory(dirTemp + File.separator + "ORDINEFORNTemplate");
			}
			
			
			// From here on, several types (MODULI-CLI, REP_CONTAB, SCADENZARIO, ATTIVITA_DATI),
			// like MAIL_FATTURA and CATALOGO above, accept only the ".template" and
			// ".fileTemplate" names. A ".templateRiga" value for them leaves the cache in place.
			if("MODULI-CLI.template".equals(nomeObjectRif) || 
				"MODULI-CLI.fileTemplate".equals(nomeObjectRif) ){

				Utility.deleteDirectory(dirTemp + File.separator + "MODCLITemplate");
				
			}
			
			
			if("REP_CONTAB.template".equals(nomeObjectRif) || 
					"REP_CONTAB.fileTemplate".equals(nomeObjectRif) ){

				Utility.deleteDirectory(dirTemp + File.separator + "REP_CONTABILITATemplate");
				
			}
			
			
			if("SCADENZARIO.template".equals(nomeObjectRif) || 
					"SCADENZARIO.fileTemplate".equals(nomeObjectRif) ){

				Utility.deleteDirectory(dirTemp + File.separator + "SCADENZARIOTemplate");
				
			}
			
			
			if("ATTIVITA_DATI.template".equals(nomeObjectRif) || 
					"ATTIVITA_DATI.fileTemplate".equals(nomeObjectRif) ){

				Utility.deleteDirectory(dirTemp + File.separator + "ATTIVITADATITemplate");
				
			}
			
			if("SCH_ATT.template".equals(nomeObjectRif) || 
					"SCH_ATT.templateRiga".equals(nomeObjectRif) ||
					"SCH_ATT.fileTemplate".equals(nomeObjectRif)){

				Utility.deleteDirectory(dirTemp + File.separator + "SCHATTIVITATemplate");
			}

		} catch (Exception e) {
			// A failure deleting one folder is printed and ends the method, so any checks after it
			// do not run.
			e.printStackTrace();
		}
	}

	/**
	 * Resolves nomeFile inside cartella and returns null unless the result lies strictly below
	 * that folder. A null name becomes the literal file name "null" through String.valueOf.
	 */
	private static File getFileInCartella(String cartella, String nomeFile) throws IOException{

		// Canonical paths remove "." and ".." segments and resolve links, so the prefix comparison
		// below works on real locations.
		File base = new File(cartella).getCanonicalFile();
		File destinazione = new File(base, String.valueOf(nomeFile)).getCanonicalFile();
		// Appending the separator makes a sibling folder fail the check. For example, base
		// /tmp/DDTTemplate does not accept /tmp/DDTTemplateX/a, and the name "../x" resolves to
		// /tmp/x and also returns null.
		if(!destinazione.getPath().startsWith(base.getPath() + File.separator)){
			return null;
		}
		return destinazione;
	}

}
