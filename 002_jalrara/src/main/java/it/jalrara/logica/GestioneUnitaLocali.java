/*
 * Reads, validates, inserts, deletes and renders local units (UnitaLocale) stored in the table
 * that StringUtility.getNomeTable("unitaLocali") names. Each unit belongs to an owner record
 * identified by the pair idObjectRif/nomeObjectRif, and may have one Sede address kept through
 * GestioneSede, linked back by nomeObjectRif "UnitaLocali" and idObjectRif equal to the unit's id.
 * The read methods load the sede map first, then query the units and attach each unit's sede while
 * mapping rows to beans. The validation methods return maps from form field key to a localized
 * message, and an empty map means no problem was found. Callers supply the Connection, which is
 * never closed or committed here, while every PreparedStatement is closed in a finally block.
 */
package it.jalrara.logica;

import it.jalrara.bean.Sede;
import it.jalrara.bean.UnitaLocale;
import it.jalrara.utility.StringUtility;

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
 * Has no fields, so each call creates its own GestioneSede and statements, and one instance can
 * serve any number of calls.
 */
public class GestioneUnitaLocali
{

	
	/**
	 * Returns every unit in the table, keyed by codice, with no filter on the owner reference; a
	 * HashMap keeps no particular order.
	 */
	public HashMap getElencoUnitaLocali(Connection conn) throws SQLException
	{
		
		PreparedStatement sth = null;
		ResultSet         rs  = null;
		
		HashMap retVal = new HashMap();
		
		GestioneSede gestSede = new GestioneSede();
		
		Sede sedeSearch		 = new Sede();
		
		// The template passed to getElencoIdSedeFiltrata carries nomeObjectRif "UnitaLocali", the
		// same value insertUnitaLocaleReturnID writes on each unit's sede, so the lookup is aimed
		// at unit addresses.
		sedeSearch.setIdObjectRif(-1);
		sedeSearch.setNomeObjectRif("UnitaLocali");

		// The sede map is loaded before the try, so if it throws, no statement has been opened
		// yet.
		HashMap mappaSedi = gestSede.getMappaSedeFromListaIdSede(conn, gestSede.getElencoIdSedeFiltrata(conn, sedeSearch));
		
		try
		{
		
			StringBuilder sb = new StringBuilder();
			
			sb.append("SELECT id, idObjectRif,  nomeObjectRif, codice, descrizione, owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("unitaLocali")).append(" ");

			sb.append("order by id ");
			
			sth = conn.prepareStatement(sb.toString());
			
			rs = sth.executeQuery();
			
			UnitaLocale unitLoc = null;
			
			while(rs.next())
			{
				
				unitLoc = new UnitaLocale();
				
				unitLoc.setId(rs.getInt("id"));
				
				unitLoc.setIdObjectRif(rs.getInt("idObjectRif"));
				
				unitLoc.setNomeObjectRif(rs.getString("nomeObjectRif"));

				unitLoc.setCodice(rs.getString("codice"));

				unitLoc.setDescrizione(rs.getString("descrizione"));
				
				// The int id is autoboxed to an Integer key; a unit with no entry in mappaSedi
				// gets a null sede, which getMappaDatiUnitaLocalePerForm and getHtmlUnitaLocale
				// both check for.
				unitLoc.setSede((Sede) mappaSedi.get(unitLoc.getId()));

				unitLoc.setOwner(rs.getString("owner"));
				
				unitLoc.setOwnerModifica(rs.getString("ownerModifica"));
				
				unitLoc.setTimeStampCreazione(rs.getString("timeStampCreazione"));

				unitLoc.setTimeStampModifica(rs.getString("timeStampModifica"));

				// Keyed by codice, so rows that share a code collapse into one entry; because rows
				// come ordered by id, the one with the highest id is kept.
				retVal.put(unitLoc.getCodice(), unitLoc);
				
			}
		}
		finally
		{
			
			// Any exception from close is swallowed, including the NullPointerException raised
			// when prepareStatement or executeQuery failed before assignment, so the original
			// SQLException is the one that reaches the caller.
			try
			{
				
				sth.close();
				
				sth = null;
			}
			catch (final Exception localException) 
			{
				
				sth = null;
			}
			finally
			{
				
				try
				{
					
					rs.close();
					
					rs = null;
				}
				catch (final Exception localException) 
				{
					
					rs = null;
				}
				
			}
		}
		
		return retVal;
	}

	
	
	/**
	 * Same mapping as getElencoUnitaLocali, limited to the units of one owner (idObjectRif plus
	 * nomeObjectRif), returned in id order.
	 */
	public LinkedHashMap getElencoUnitaLocaliFromIdRif(Connection conn, int idObjectRif, String nomeObjectRif) throws SQLException
	{
		
		PreparedStatement sth = null;
		ResultSet         rs  = null;
		
		LinkedHashMap retVal = new LinkedHashMap();
		
		GestioneSede gestSede = new GestioneSede();
		
		Sede sedeSearch		 = new Sede();
		
		sedeSearch.setIdObjectRif(-1);
		sedeSearch.setNomeObjectRif("UnitaLocali");

		HashMap mappaSedi = gestSede.getMappaSedeFromListaIdSede(conn, gestSede.getElencoIdSedeFiltrata(conn, sedeSearch));

		
		try
		{
		
			StringBuilder sb = new StringBuilder();
			
			sb.append("SELECT id, idObjectRif, nomeObjectRif, codice, descrizione, owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("unitaLocali")).append(" ");
			sb.append("WHERE idObjectRif=? and nomeObjectRif=? ");

			sb.append("order by id ");
			
			sth = conn.prepareStatement(sb.toString());
			
			sth.setInt(1, idObjectRif);
			sth.setString(2, nomeObjectRif);

			
			rs = sth.executeQuery();
			
			UnitaLocale unitLoc = null;
			
			while(rs.next())
			{
				
				unitLoc = new UnitaLocale();
				
				unitLoc.setId(rs.getInt("id"));
				
				unitLoc.setIdObjectRif(rs.getInt("idObjectRif"));
				
				unitLoc.setNomeObjectRif(rs.getString("nomeObjectRif"));

				unitLoc.setCodice(rs.getString("codice"));

				unitLoc.setDescrizione(rs.getString("descrizione"));

				unitLoc.setSede((Sede) mappaSedi.get(unitLoc.getId()));
				
				unitLoc.setOwner(rs.getString("owner"));

				unitLoc.setOwnerModifica(rs.getString("ownerModifica"));

				unitLoc.setTimeStampCreazione(rs.getString("timeStampCreazione"));

				unitLoc.setTimeStampModifica(rs.getString("timeStampModifica"));

				// With a LinkedHashMap a repeated codice keeps the position of its first row but
				// takes the values of the later one; e.g. ids 3 and 7 both with code "A" leave "A"
				// at id 3's place holding unit 7.
				retVal.put(unitLoc.getCodice(), unitLoc);
				
			}
		}
		finally
		{
			
			try
			{
				
				sth.close();
				
				sth = null;
			}
			catch (final Exception localException) 
			{
				
				sth = null;
			}
			finally
			{
				
				try
				{
					
					rs.close();
					
					rs = null;
				}
				catch (final Exception localException) 
				{
					
					rs = null;
				}
				
			}
		}
		
		return retVal;
	}

	
	
	/**
	 * Full-text style search that returns a map from each matching unit's idObjectRif to that
	 * unit's owner, so callers get owner records rather than the units themselves.
	 */
	public LinkedHashMap getMappaIdObjRifFromKey(Connection conn, String keySearch, String nomeObjRif) throws SQLException
	{
		
		PreparedStatement sth = null;
		ResultSet         rs  = null;
		
		LinkedHashMap mappaID_Owner = new LinkedHashMap();

		try
		{
		
			GestioneSede gestSede = new GestioneSede();
			
			// The sede search gets keySearch as it was passed in, before the whitespace rewrite
			// below.
			LinkedHashMap mappaSediUniLoc = gestSede.getMappaIdObjRifFromKey(conn, keySearch, "UnitaLocali", null);
			
			StringBuilder sb = new StringBuilder();
			
			sb.append("SELECT ul.id, ul.idObjectRif, ul.nomeObjectRif, ul.owner ");
			sb.append("FROM ").append(StringUtility.getNomeTable("unitaLocali")).append(" as ul ");
			// The constant true condition lets every optional filter begin with "and", whether or
			// not an earlier one was added.
			sb.append("WHERE 1=1 ");
			
			if(nomeObjRif != null && !"".equals(nomeObjRif))
			{
				
				sb.append(" and ").append(StringUtility.getSQLString("nomeObjectRif", nomeObjRif, false, false));
			}

			if(keySearch != null && !"".equals(keySearch))
			{
				
				// runs of whitespace become SQL wildcards
				keySearch = keySearch.replaceAll("[\t\n\\x0B\f\r\\s]{1,}", "%");
				
				// Example: keySearch "via  roma" has already become "via%roma" and is matched as
				// "%via%roma%" against codice and descrizione.
				sb.append(" and ( ");
				sb.append(StringUtility.getSQLString("ul.codice", "%" + keySearch + "%", false, false));
				sb.append(" or ");
				sb.append(StringUtility.getSQLString("ul.descrizione", "%" + keySearch + "%", false, false));
			
				// anche le unita' locali la cui sede corrisponde, dentro la parentesi per non perdere il filtro su nomeObjectRif
				if(!mappaSediUniLoc.isEmpty())
				{
					
					sb.append(" or ").append(StringUtility.getSQLString("id", new LinkedList(mappaSediUniLoc.keySet()), false, false)).append(" ");
				}
				sb.append(" ) ");
			}
			
			// No parameters are bound here, because every filter value has already been written
			// into the SQL text by StringUtility.getSQLString.
			sth = conn.prepareStatement(sb.toString());
			
			rs = sth.executeQuery();
			
			String owner			= null;
			int idRif 				= 0;
			
			while(rs.next())
			{
				
				owner 		= rs.getString("owner"); 
				
				idRif 		= rs.getInt("idObjectRif");
				
				// The query has no ORDER BY, so when several units share an idObjectRif, the owner
				// that is kept comes from whichever row the database returns last.
				mappaID_Owner.put(idRif, owner);
			}
		}
		finally
		{
			
			try
			{
				
				sth.close();
				
				sth = null;
			}
			catch (final Exception localException) 
			{
				
				sth = null;
			}
			finally
			{
				
				try
				{
					
					rs.close();
					
					rs = null;
				}
				catch (final Exception localException) 
				{
					
					rs = null;
				}
				
			}
		}
		
		return mappaID_Owner;
	}

	
	/**
	 * Returns the unit with the given primary key, or null when no row matches.
	 */
	public UnitaLocale getUnitaLocaleFromId(Connection conn, int id) throws SQLException
	{
		
		PreparedStatement sth = null;
		ResultSet         rs  = null;
		
		UnitaLocale retVal = null;
		
		GestioneSede gestSede = new GestioneSede();
		
		Sede sedeSearch		 = new Sede();
		
		sedeSearch.setIdObjectRif(-1);
		sedeSearch.setNomeObjectRif("UnitaLocali");

		HashMap mappaSedi = gestSede.getMappaSedeFromListaIdSede(conn, gestSede.getElencoIdSedeFiltrata(conn, sedeSearch));

		try
		{
		
			StringBuilder sb = new StringBuilder();
			
			sb.append("SELECT id, idObjectRif, nomeObjectRif, codice, descrizione, owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("unitaLocali")).append(" as ul ");
			sb.append("WHERE id=? ");
			
			sth = conn.prepareStatement(sb.toString());
			
			sth.setInt(1, id);
			
			rs = sth.executeQuery();
			
			
			// A while loop rather than an if: should several rows match, the bean from the last
			// one is returned.
			while(rs.next())
			{
				
				retVal = new UnitaLocale();
				
				retVal.setId(rs.getInt("id"));
				
				retVal.setIdObjectRif(rs.getInt("idObjectRif"));

				retVal.setNomeObjectRif(rs.getString("nomeObjectRif"));

				retVal.setCodice(rs.getString("codice"));

				retVal.setDescrizione(rs.getString("descrizione"));

				retVal.setSede((Sede) mappaSedi.get(retVal.getId()));

				retVal.setOwner(rs.getString("owner"));
				
				retVal.setOwnerModifica(rs.getString("ownerModifica"));
				
				retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));

				retVal.setTimeStampModifica(rs.getString("timeStampModifica"));

				
			}
		}
		finally
		{
			
			try
			{
				
				sth.close();
				
				sth = null;
			}
			catch (final Exception localException) 
			{
				
				sth = null;
			}
			finally
			{
				
				try
				{
					
					rs.close();
					
					rs = null;
				}
				catch (final Exception localException) 
				{
					
					rs = null;
				}
				
			}
		}
		
		return retVal;
	}
	
	
	/**
	 * Checks a unit's codice for duplicates, first in the database and then in the in-memory map
	 * of units still being edited, and returns "codiceUni" mapped to a localized message if either
	 * check finds one. unitaLocale.getCodice() must not be null, because it is lowercased and
	 * compared directly.
	 */
	public HashMap getElencoInfoUnitaLocaleGiaPresenti(Connection conn, HashMap mappaUnitaLocali, UnitaLocale unitaLocale, String keyMappa, ResourceBundle rb) throws SQLException
	{
		
		PreparedStatement sth = null;
		ResultSet         rs  = null;

		HashMap retVal = new HashMap();

		try
		{


			StringBuilder sb = new StringBuilder();

			sb.append("SELECT codice ");
			sb.append("FROM ").append(StringUtility.getNomeTable("unitaLocali")).append(" ");
			sb.append("WHERE ");
			// The duplicate check is case-insensitive and limited to the same owner reference:
			// "UL1" clashes with a stored "ul1" only when both units share idObjectRif and
			// nomeObjectRif.
			sb.append("LOWER(codice)= ? and idObjectRif = ? and nomeObjectRif = ? ");
			// Leaving out the unit's own id stops an existing unit that is being resaved with an
			// unchanged code from clashing with itself.
			sb.append("and id != ? ");
						
			sth = conn.prepareStatement(sb.toString());

			sth.setString(1, unitaLocale.getCodice().toLowerCase());
			sth.setInt(2, unitaLocale.getIdObjectRif());
			sth.setString(3, unitaLocale.getNomeObjectRif());
			sth.setInt(4, unitaLocale.getId());

			rs = sth.executeQuery();
			
			if(rs.next())
			{
				
				// Only the first matching row is checked; the equalsIgnoreCase confirms in Java
				// the match the SQL LOWER comparison already made.
				if(unitaLocale.getCodice().equalsIgnoreCase(rs.getString("codice")))
				{
					
					String msg = StringUtility.getStrLocale(rb,"gestUnitaLocali.codice","");
					
					retVal.put("codiceUni", msg);
				}
			}
		}
		finally
		{
			
			try
			{
				
				sth.close();
				
				sth = null;
			}
			catch (final Exception localException) 
			{
				
				sth = null;
			}
			finally
			{
				
				try
				{
					
					rs.close();
					
					rs = null;
				}
				catch (final Exception localException) 
				{
					
					rs = null;
				}
				
			}
		}

		
		// The map's keys must be Strings; the entry stored under keyMappa is skipped, because that
		// is the unit being checked.
		if(mappaUnitaLocali != null)
		{
			
			Iterator iter = mappaUnitaLocali.keySet().iterator();

			while(iter.hasNext())
			{
			
				String key= (String) iter.next();
				
				UnitaLocale uniLoc = (UnitaLocale) mappaUnitaLocali.get(key);
				
				// A hit from either source writes to the same key, so the result holds at most one
				// message however many duplicates exist.
				if(unitaLocale.getCodice().equalsIgnoreCase(uniLoc.getCodice()) && !key.equals(keyMappa))
				{
					
					String msg = StringUtility.getStrLocale(rb,"gestUnitaLocali.codice","");

					retVal.put("codiceUni", msg);
				}
			}
		}

		return retVal;
	}

	
	/**
	 * Returns "codiceUni" with a message when codice is the empty string. A null unitaLocale makes
	 * getCodice throw, which is caught and reported under the key "nullo". A null codice does not
	 * match "" and adds no entry.
	 */
	public HashMap getElencoInfoUnitaLocaleNonValidi(UnitaLocale unitaLocale, ResourceBundle rb)
	{
		
		HashMap retVal = new HashMap();
		
		try
		{

			if("".equals(unitaLocale.getCodice()))
			{
				
				String msg = StringUtility.getStrLocale(rb,"gestUnitaLocali.inserireCodice","");
				
				retVal.put("codiceUni", msg);
			}
		}
		catch(NullPointerException npE)
		{
			
			npE.printStackTrace();
			
			String msg = StringUtility.getStrLocale(rb,"gestUnitaLocali.nullo","");
			
			retVal.put("nullo", msg);
		}

		return retVal;
	}
	
	public int insertUnitaLocaleReturnID(Connection conn, UnitaLocale unitaLocale) throws SQLException
	{
		
		PreparedStatement sthInsert = null;

		int retVal = -1;

		try
		{

			StringBuilder sb = new StringBuilder();

			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("unitaLocali")).append(" ");
			sb.append("(idObjectRif, nomeObjectRif, codice, descrizione, owner, ownerModifica, timeStampCreazione, timeStampModifica) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?) ");
					
			sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);


			// The creation time is the current epoch milliseconds as a string, overriding whatever
			// the bean holds; the same value goes onto the sede below, so both rows share it.
			String timeStampCreazione = Long.toString(System.currentTimeMillis());

			
			sthInsert.setInt(1, unitaLocale.getIdObjectRif());
			sthInsert.setString(2, unitaLocale.getNomeObjectRif());
			sthInsert.setString(3, unitaLocale.getCodice());
			sthInsert.setString(4, unitaLocale.getDescrizione());
			sthInsert.setString(5, unitaLocale.getOwner());
			sthInsert.setString(6, unitaLocale.getOwnerModifica());
			sthInsert.setString(7, timeStampCreazione);
			sthInsert.setString(8, unitaLocale.getTimeStampModifica());

			
			int rowsInsert = sthInsert.executeUpdate();

			if(rowsInsert > 0)
			{

				// Only the first column of the generated keys is read, and the last row wins; with
				// no keys returned, retVal stays -1.
				ResultSet rs = sthInsert.getGeneratedKeys();

				while(rs.next())
				{
					
					retVal = rs.getInt(1);
				}

			}			
			
			// The sede is stored only after the unit insert has produced an id, because that id
			// becomes the sede's idObjectRif.
			if(-1 != retVal)
			{
				
				GestioneSede gestSede = new GestioneSede();
				
				Sede sede = unitaLocale.getSede();
				
				if(sede != null)
				{
					
					// The caller's Sede object is changed in place to point at the new unit,
					// matching the join and filters that the read and delete methods use.
					sede.setIdObjectRif(retVal);
					sede.setNomeObjectRif("UnitaLocali");
					sede.setOwner(unitaLocale.getOwner());
					sede.setOwnerModifica(unitaLocale.getOwnerModifica());
					sede.setTimeStampCreazione(timeStampCreazione);
					sede.setTimeStampModifica(unitaLocale.getTimeStampModifica());
					
					gestSede.insertSede(conn, sede);
				}
				
			}
		}
		finally
		{
			
			try
			{
				
				sthInsert.close();
				
				sthInsert = null;
			}
			catch (final Exception localException) 
			{
				
				sthInsert = null;
			}
			
		}

		return retVal;
	}



	/**
	 * Deletes every unit of one owner together with each unit's linked sede in a single
	 * multi-table DELETE. It returns true when at least one row went, and false both when nothing
	 * matched and when the statement failed.
	 */
	public boolean deleteUnitaLocaliFromIdRiferimento(Connection conn, int idObjectRif, String nomeObjectRif)
	{
		
		boolean retVal = false;

		PreparedStatement sth = null;

		try
		{

			StringBuilder sb = new StringBuilder();

			sb.append("DELETE ul.*, sede.* ");
			
			sb.append("FROM ").append(StringUtility.getNomeTable("unitaLocali")).append(" as ul ");

			sb.append("LEFT OUTER JOIN ").append(StringUtility.getNomeTable("sedi")).append(" as sede ");
			// The LEFT OUTER JOIN ensures units without a sede are still deleted; only sede rows
			// tagged "UnitaLocali" with this unit's id are removed alongside them.
			sb.append("ON ul.id = sede.idObjectRif and sede.nomeObjectRif = 'UnitaLocali' ");
			
			sb.append("WHERE ul.idObjectRif = ? and ul.nomeObjectRif = ? ");
			
			sth = conn.prepareStatement(sb.toString());

			sth.setInt(1, idObjectRif);
			sth.setString(2, nomeObjectRif);

			int rows = sth.executeUpdate();
						
			if(rows > 0)
			{
				
				retVal = true;
			}
		}
		catch (SQLException sqE)
		{
			
			// The SQLException is printed and not rethrown, so the caller sees only the false
			// result.
			sqE.printStackTrace();
			
		}
		finally
		{
			
			try
			{
				
				sth.close();
				
				sth = null;
			}
			catch (final Exception localException) 
			{
				
				sth = null;
			}
			
		}

		return retVal;
	}

	
	
	/**
	 * Inserts each unit in the map under the given owner reference, along with its sede. A null or
	 * empty map returns true without touching the database. An SQLException stops the loop and
	 * propagates, leaving earlier units inserted.
	 */
	public boolean salvaUnitaLocaliContatto(Connection conn, LinkedHashMap mappaUnitaLocali, int idObjectRif, String nomeObjectRif) throws SQLException
	{

		boolean retVal = true;

		if(mappaUnitaLocali != null && !mappaUnitaLocali.isEmpty())
		{
			
			Iterator iterUniLoc = mappaUnitaLocali.keySet().iterator();
			
			while(iterUniLoc.hasNext())
			{
				
				String key = (String) iterUniLoc.next();
				
				UnitaLocale uniLoc = (UnitaLocale) mappaUnitaLocali.get(key);
				
				// The beans in the caller's map are changed in place to carry the owner reference.
				uniLoc.setIdObjectRif(idObjectRif);
				
				uniLoc.setNomeObjectRif(nomeObjectRif);
				
				// A failed insert does not stop the loop; the remaining units are still inserted,
				// and the result is false if any insert returned -1.
				if(-1 == insertUnitaLocaleReturnID(conn, uniLoc))
				{
					
					retVal = false;
				}
			}
		}

		return retVal;
	}


	/**
	 * Flattens a unit, and its sede when one is present, into form field values whose keys end in
	 * "Uni"; "codiceUni" is the same key the validation methods use for their messages. A null
	 * unit gives an empty map.
	 */
	public HashMap getMappaDatiUnitaLocalePerForm(UnitaLocale unitaLocale) throws SQLException
	{

		HashMap retVal = new HashMap();


		if(unitaLocale != null)
		{
			
			// Ids are stored as strings, so every value in the map is a String.
			retVal.put("idUni", Integer.toString(unitaLocale.getId()));
			retVal.put("idObjectRifUni", Integer.toString(unitaLocale.getIdObjectRif()));
			retVal.put("nomeObjectRifUni", unitaLocale.getNomeObjectRif());
			retVal.put("codiceUni", unitaLocale.getCodice());
			retVal.put("descrizioneUni", unitaLocale.getDescrizione());
			
			if(unitaLocale.getSede() != null)
			{
				
				retVal.put("indirizzoUni", unitaLocale.getSede().getIndirizzo());
				retVal.put("cittaUni", unitaLocale.getSede().getCitta());
				retVal.put("capUni", unitaLocale.getSede().getCap());
				retVal.put("provinciaUni", unitaLocale.getSede().getProvincia());
				retVal.put("telefonoUni", unitaLocale.getSede().getTelefono());
				retVal.put("faxUni", unitaLocale.getSede().getFax());
				retVal.put("nazioneUni", unitaLocale.getSede().getNazione());
				retVal.put("mailUni", unitaLocale.getSede().getMail());
				retVal.put("mobileUni", unitaLocale.getSede().getMobile());
				retVal.put("riferimentoUni", unitaLocale.getSede().getRiferimento());
				retVal.put("noteUni", unitaLocale.getSede().getNote());

			}
			
			retVal.put("timeStampCreazioneUni",unitaLocale.getTimeStampCreazione());
			retVal.put("timeModificaUni",unitaLocale.getTimeStampModifica());
			
		}
		
		return retVal;
	}




	/**
	 * Builds an HTML table of label/value rows for a tooltip-style view. Labels come from the
	 * resource bundle as they are, and values pass through escapeHtml. A null unit yields a single
	 * row holding the "viewUnitaLocali.vuoto" text.
	 */
	public String getHtmlUnitaLocale(UnitaLocale unitaLocale, ResourceBundle rb)
	{

		StringBuilder strHtml = new StringBuilder();

		if(unitaLocale != null)
		{
			
			strHtml.append("<table>");

			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "viewUnitaLocali.codice", ""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(escapeHtml(unitaLocale.getCodice()));
			strHtml.append("</td></tr>");

			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "viewUnitaLocali.descrizione", ""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(escapeHtml(unitaLocale.getDescrizione()));
			strHtml.append("</td></tr>");

			if(unitaLocale.getSede() != null)
			{

				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewUnitaLocali.mail", ""));
				strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
				strHtml.append(escapeHtml(unitaLocale.getSede().getMail()));
				strHtml.append("</td></tr>");
				
				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewUnitaLocali.nazione", ""));
				strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
				// Nazione and provincia are uppercased before escaping, which requires both to be
				// non-null whenever a sede is present.
				strHtml.append(escapeHtml(unitaLocale.getSede().getNazione().toUpperCase()));
				strHtml.append("</td></tr>");

				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewUnitaLocali.provincia", ""));
				strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
				strHtml.append(escapeHtml(unitaLocale.getSede().getProvincia().toUpperCase()));
				strHtml.append("</td></tr>");

				
				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewUnitaLocali.citta", ""));
				strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
				strHtml.append(escapeHtml(unitaLocale.getSede().getCitta()));
				strHtml.append("</td></tr>");

				
				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewUnitaLocali.indirizzo", ""));
				strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
				strHtml.append(escapeHtml(unitaLocale.getSede().getIndirizzo()));
				strHtml.append("</td></tr>");

				
				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewUnitaLocali.cap", ""));
				strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
				strHtml.append(escapeHtml(unitaLocale.getSede().getCap()));
				strHtml.append("</td></tr>");

				
				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewUnitaLocali.telefono", ""));
				strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
				strHtml.append(escapeHtml(unitaLocale.getSede().getTelefono()));
				strHtml.append("</td></tr>");

				
				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewUnitaLocali.fax", ""));
				strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
				strHtml.append(escapeHtml(unitaLocale.getSede().getFax()));
				strHtml.append("</td></tr>");

				
				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewUnitaLocali.mobile", ""));
				strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
				strHtml.append(escapeHtml(unitaLocale.getSede().getMobile()));
				strHtml.append("</td></tr>");

				
				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewUnitaLocali.riferimento", ""));
				strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
				strHtml.append(escapeHtml(unitaLocale.getSede().getRiferimento()));
				strHtml.append("</td></tr>");

				
				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewUnitaLocali.note", ""));
				strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
				strHtml.append(escapeHtml(unitaLocale.getSede().getNote()));
				strHtml.append("</td></tr>");
			}

			strHtml.append("</table>"); 

		}
		else
		{
			

			strHtml.append("<table>");

			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "viewUnitaLocali.vuoto", ""));
			strHtml.append("</td></tr>");
			
			strHtml.append("</table>"); 

			
		}

		return strHtml.toString();
	}
	
	
	/**
	 * Replaces the five characters & < > " ' with entity references, so for example a<b & "c"
	 * becomes a&lt;b &amp; &quot;c&quot;.
	 */
	private static String escapeHtml(String s)
	{
		
		// Returning null lets StringBuilder.append write the four characters null into the HTML
		// for a missing field.
		if(s == null)
		{
			
			return null;
		}
		
		StringBuilder sb = new StringBuilder(s.length());
		
		for(int i = 0; i < s.length(); i++)
		{
			
			char c = s.charAt(i);
			
			switch(c)
			{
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
	 * A unit counts as blank only when codice and descrizione are both empty strings and
	 * GestioneSede.isBlank reports its sede as blank. A null unitaLocale throws.
	 */
	public boolean isBlank(UnitaLocale unitaLocale)
	{
		
		GestioneSede gestSede = new GestioneSede();
		
		StringBuilder sb = new StringBuilder();
		
		sb.append(unitaLocale.getCodice());
		sb.append(unitaLocale.getDescrizione());
		// A non-blank sede adds a marker word, which is enough to make the total length non-zero.
		sb.append(gestSede.isBlank(unitaLocale.getSede()) ? "" : "sede");

		return sb.length() == 0;
	}

}
