/*
 * Reads and writes rows of the sedi table, each tied to another record by the
 * idObjectRif/nomeObjectRif pair plus an optional tipo, over a Connection the caller supplies. It
 * also turns a Sede bean into validation messages, an HTML table, a form map or an XML reply. Each
 * query method builds its SQL in a StringBuilder, appends conditions produced by
 * StringUtility.getSQLString, binds any remaining placeholders and closes its statement and result
 * set in finally. timeStampModifica links the write methods: insertSede and updateSede stamp it
 * with the current milliseconds, and updateSede writes only while the caller's value still matches
 * the stored one.
 */
package it.jalrara.logica;

import it.jalrara.bean.Sede;
import it.jalrara.utility.StringUtility;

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
 * Has no fields, so every method works only on its arguments and the Connection passed in. No
 * method here commits or closes that connection.
 */
public class GestioneSede
{
	
	
	/**Ritorna l'elenco degli id delle sedi sulla base dei parametri 
	di ricerca*/
	public LinkedList getElencoIdSedeFiltrata(Connection conn, Sede sedeSearch)
		throws SQLException
	{
		// Declared outside the try so the finally block can reach them whether or not the query
		// ran.
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id ");
			sb.append("FROM ").append(StringUtility.getNomeTable("sedi")).append(" ");
			// With a null search bean no WHERE clause is added, and the ids of every row in the
			// table are returned.
			if(sedeSearch!=null)
			{
				// WHERE 1=1 lets every later filter start with " and " whatever filters came
				// before it. With no filter set it matches every row.
				sb.append("WHERE 1=1 ");
				
				//parametri di ricerca
				String filtroIdObjRif = sedeSearch.getIdObjectRif()>=0?Integer.toString(
						sedeSearch.getIdObjectRif()):"";
				if(!"".equals(filtroIdObjRif))
				{
					sb.append(" and ");
					sb.append(StringUtility.getSQLString("idObjectRif", 
							filtroIdObjRif, false, false));
				}
				// Null and empty both count as "not set" for this and every following text filter.
				String filtroNomeObjRif = sedeSearch.getNomeObjectRif()!=null?
						sedeSearch.getNomeObjectRif():"";
				if(!"".equals(filtroNomeObjRif))
				{
					sb.append(" and ");
					sb.append(StringUtility.getSQLString("nomeObjectRif", 
							filtroNomeObjRif, false, false));	
				}	
				String filtroTipo = sedeSearch.getTipo()!=null?
						sedeSearch.getTipo():"";
				if(!"".equals(filtroTipo))
				{
					sb.append(" and ");
					sb.append(StringUtility.getSQLString("tipo", 
							filtroTipo, false, false));	
				}	
				// From indirizzo to note the value is wrapped in % on both sides before going to
				// getSQLString. idObjectRif, nomeObjectRif, tipo and invioDocumenti are passed
				// unchanged. For example, citta "Mil" is passed as "%Mil%".
				String filtroIndirizzo = sedeSearch.getIndirizzo()!=null?
						sedeSearch.getIndirizzo():"";
				if(!"".equals(filtroIndirizzo))
				{
					sb.append(" and ");
					sb.append(StringUtility.getSQLString("indirizzo", 
							"%"+filtroIndirizzo+"%", false, false));	
				}
				String filtroCitta = sedeSearch.getCitta()!=null?
						sedeSearch.getCitta():"";
				if(!"".equals(filtroCitta))
				{
					sb.append(" and ");
					sb.append(StringUtility.getSQLString("citta", 
							"%"+filtroCitta+"%", false, false));	
				}
				String filtroCap = sedeSearch.getCap()!=null?
						sedeSearch.getCap():"";
				if(!"".equals(filtroCap))
				{
					sb.append(" and ");
					sb.append(StringUtility.getSQLString("cap", 
							"%"+filtroCap+"%", false, false));	
				}
				String filtroProvincia = sedeSearch.getProvincia()!=null?
						sedeSearch.getProvincia():"";
				if(!"".equals(filtroProvincia))
				{
					sb.append(" and ");
					sb.append(StringUtility.getSQLString("provincia", 
							"%"+filtroProvincia+"%", false, false));	
				}
				String filtroNazione = sedeSearch.getNazione()!=null?
						sedeSearch.getNazione():"";
				if(!"".equals(filtroNazione))
				{
					sb.append(" and ");
					sb.append(StringUtility.getSQLString("nazione", 
							"%"+filtroNazione+"%", false, false));	
				}
				
				String filtroTelefono = sedeSearch.getTelefono()!=null?
						sedeSearch.getTelefono():"";
				if(!"".equals(filtroTelefono))
				{
					sb.append(" and ");
					sb.append(StringUtility.getSQLString("telefono", 
							"%"+filtroTelefono+"%", false, false));	
				}
				String filtroFax = sedeSearch.getFax()!=null?
						sedeSearch.getFax():"";
				if(!"".equals(filtroFax))
				{
					sb.append(" and ");
					sb.append(StringUtility.getSQLString("fax", 
							"%"+filtroFax+"%", false, false));	
				}
				String filtroMobile = sedeSearch.getMobile()!=null?
						sedeSearch.getMobile():"";
				if(!"".equals(filtroMobile))
				{
					sb.append(" and ");
					sb.append(StringUtility.getSQLString("mobile", 
							"%"+filtroMobile+"%", false, false));	
				}
				String filtroRif = sedeSearch.getRiferimento()!=null?
						sedeSearch.getRiferimento():"";
				if(!"".equals(filtroRif))
				{
					sb.append(" and ");
					sb.append(StringUtility.getSQLString("riferimento", 
							"%"+filtroRif+"%", false, false));	
				}
				String filtroUrl = sedeSearch.getUrl()!=null?
						sedeSearch.getUrl():"";
				if(!"".equals(filtroUrl))
				{
					sb.append(" and ");
					sb.append(StringUtility.getSQLString("url", 
							"%"+filtroUrl+"%", false, false));	
				}
				String filtroMail = sedeSearch.getMail()!=null?
						sedeSearch.getMail():"";
				if(!"".equals(filtroMail))
				{
					sb.append(" and ");
					sb.append(StringUtility.getSQLString("mail", 
							"%"+filtroMail+"%", false, false));	
				}
				String filtroNote = sedeSearch.getNote()!=null?
						sedeSearch.getNote():"";
				if(!"".equals(filtroNote))
				{
					sb.append(" and ");
					sb.append(StringUtility.getSQLString("note", 
							"%"+filtroNote+"%", false, false));	
				}
				String filtroInvioDocumenti = sedeSearch.getInvioDocumenti()!=null?
						sedeSearch.getInvioDocumenti():"";
				if(!"".equals(filtroInvioDocumenti))
				{
					sb.append(" and ");
					sb.append(StringUtility.getSQLString("invioDocumenti", 
							filtroInvioDocumenti, false, false));	
				}
			}//end if(sedeSearch!=null)
			// All conditions are already in the SQL text, so the statement runs without binding
			// any parameter.
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while(rs.next())
			{
				// Ids are boxed as Integer in an untyped LinkedList, in the order the database
				// returns them.
				retVal.add(Integer.valueOf(rs.getInt("id")));
			}
		}
		finally
		{
			// Each close has its own try, so a failure closing the statement does not skip closing
			// the result set. The catch also absorbs the NullPointerException raised when
			// prepareStatement was never reached and the variable is still null.
			try 	{sth.close();}	 catch (Exception e)  {}	sth=null;
			try 	{rs.close();}	 catch (Exception e)  {}	rs=null;
		}
		return retVal;
	}//end getElencoIdSedeFiltrata

	
	/**Ritorna l'elenco degli idObjectRif e Owner sulla base di parametri di
	 * filtro, data una chiave di ricerca
	 */
	public LinkedHashMap getMappaIdObjRifFromKey(Connection conn, String keySearch,
			String nomeObjRif, String tipo)
		throws SQLException
	{
		PreparedStatement sth = null;
		ResultSet rs = null;
		// LinkedHashMap keeps keys in arrival order. A repeated idObjectRif overwrites its owner
		// but keeps its first position, so the result has one entry per idObjectRif holding the
		// last owner read.
		LinkedHashMap mappaID_Owner = new LinkedHashMap();
		
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT sedi.idObjectRif, sedi.owner ");
			// The alias sedi lets the free-text conditions below use qualified names such as
			// sedi.indirizzo.
			sb.append("FROM ").append(StringUtility.getNomeTable("sedi")).append(" as sedi ");
			sb.append("WHERE 1=1 ");
			
			//filtro per nome oggetto
			if(nomeObjRif!=null && !"".equals(nomeObjRif))
			{
				sb.append(" and ");
				sb.append(StringUtility.getSQLString("nomeObjectRif", 
						nomeObjRif, false, false));
			}
			
			//filtro per tipo oggetto
			if(tipo!=null && !"".equals(tipo))
			{
				sb.append(" and ");
				sb.append(StringUtility.getSQLString("tipo", 
						tipo, false, false));
			}
			
			//filtro per chiave di ricerca libera
			if(keySearch!=null && !"".equals(keySearch))
			{
				// Every run of whitespace becomes a single %, so "via  roma" turns into "via%roma"
				// and is then passed as "%via%roma%". Both words must then appear in that order
				// within one column, with anything between them.
				keySearch = keySearch.replaceAll("[\\t\\n\\x0B\\f\\r\\s]{1,}", "%");
				// The fourteen free-text conditions are joined with or inside one pair of
				// parentheses. The key may match any one column while still being and-ed with the
				// nomeObjectRif and tipo filters.
				sb.append(" and ( ");
				sb.append(StringUtility.getSQLString("sedi.indirizzo", 
						"%"+keySearch+"%", false, false));
				sb.append(" or ");
				sb.append(StringUtility.getSQLString("sedi.citta", 
						"%"+keySearch+"%", false, false));
				sb.append(" or ");
				sb.append(StringUtility.getSQLString("sedi.cap", 
						"%"+keySearch+"%", false, false));
				sb.append(" or ");
				sb.append(StringUtility.getSQLString("sedi.provincia", 
						"%"+keySearch+"%", false, false));
				sb.append(" or ");
				sb.append(StringUtility.getSQLString("sedi.telefono", 
						"%"+keySearch+"%", false, false));
				sb.append(" or ");
				sb.append(StringUtility.getSQLString("sedi.fax", 
						"%"+keySearch+"%", false, false));
				sb.append(" or ");
				sb.append(StringUtility.getSQLString("sedi.nazione", 
						"%"+keySearch+"%", false, false));
				sb.append(" or ");
				sb.append(StringUtility.getSQLString("sedi.mail", 
						"%"+keySearch+"%", false, false));
				sb.append(" or ");
				sb.append(StringUtility.getSQLString("sedi.url", 
						"%"+keySearch+"%", false, false));
				sb.append(" or ");
				sb.append(StringUtility.getSQLString("sedi.mobile", 
						"%"+keySearch+"%", false, false));
				sb.append(" or ");
				sb.append(StringUtility.getSQLString("sedi.responsabile", 
						"%"+keySearch+"%", false, false));
				sb.append(" or ");
				sb.append(StringUtility.getSQLString("sedi.mailResponsabile", 
						"%"+keySearch+"%", false, false));
				sb.append(" or ");
				sb.append(StringUtility.getSQLString("sedi.note", 
						"%"+keySearch+"%", false, false));
				sb.append(" or ");
				sb.append(StringUtility.getSQLString("sedi.riferimento", 
						"%"+keySearch+"%", false, false));
				
				
				sb.append(" ) ");

			}
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while(rs.next())
			{
				String owner = rs.getString("owner");
				int idRif = rs.getInt("idObjectRif");
				// The int key is autoboxed to Integer. The owner is null when the column holds SQL
				// NULL.
				mappaID_Owner.put(idRif, owner);
			}
		}
		finally
		{
			try 	{sth.close();}	 catch (Exception e)  {}	sth=null;
			try 	{rs.close();}	 catch (Exception e)  {}	rs=null;
		}
		return mappaID_Owner;
	}//end getMappaIdObjRifFromKey
	
	
	/**Ritorna una sede data la coppia identificativa con cui e' storato l'id
	 * dela sede, ovvero il tipo dell'oggetto al quale e' associata ed il suo id
	 */
	public Sede getSedeFromObj(Connection conn, int idObjRif, String nomeObjRif, String tipo)
		throws SQLException
	{
		PreparedStatement sth = null;
		ResultSet rs = null;
		Sede retVal = null;
		
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idObjectRif, nomeObjectRif, tipo, indirizzo, citta, cap, provincia, ");
			sb.append("telefono, fax, nazione, mail, url, mobile, invioDocumenti, note, ");
			sb.append("distanzaKm, oreViaggio, responsabile, mailResponsabile, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica, riferimento ");
			sb.append("FROM ").append(StringUtility.getNomeTable("sedi")).append(" ");
			// idObjectRif and nomeObjectRif are bound as placeholders 1 and 2. The tipo condition
			// is appended after them as plain text, so adding or dropping it never shifts those
			// indexes.
			sb.append("WHERE idObjectRif = ? and nomeObjectRif = ? ");
			
			//filtro per tipo oggetto
			if(tipo!=null && !"".equals(tipo))
			{
				sb.append(" and ");
				sb.append(StringUtility.getSQLString("tipo", 
						tipo, false, false));
			}
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idObjRif);
			sth.setString(2, nomeObjRif);
			rs = sth.executeQuery();
			// If several rows match, each one builds a new Sede and the last one read is returned.
			// With no match the result stays null.
			while(rs.next())
			{
				retVal = new Sede();
				retVal.setId(rs.getInt("id"));
				retVal.setIdObjectRif(rs.getInt("idObjectRif"));
				retVal.setNomeObjectRif(rs.getString("nomeObjectRif"));
				retVal.setTipo(rs.getString("tipo"));
				retVal.setIndirizzo(rs.getString("indirizzo"));	
				retVal.setCitta(rs.getString("citta"));	
				retVal.setCap(rs.getString("cap"));	
				retVal.setProvincia(rs.getString("provincia"));
				retVal.setTelefono(rs.getString("telefono"));
				retVal.setFax(rs.getString("fax"));	
				retVal.setNazione(rs.getString("nazione"));
				retVal.setMail(rs.getString("mail"));	
				retVal.setUrl(rs.getString("url"));			
				retVal.setMobile(rs.getString("mobile"));		
				retVal.setInvioDocumenti(rs.getString("invioDocumenti"));	
				retVal.setNote(rs.getString("note"));
				// getDouble returns 0 for a SQL NULL, so distanzaKm and oreViaggio cannot tell a
				// missing value from zero.
				retVal.setDistanzaKm(rs.getDouble("distanzaKm"));
				retVal.setOreViaggio(rs.getDouble("oreViaggio"));
				retVal.setResponsabile(rs.getString("responsabile"));
				retVal.setMailResponsabile(rs.getString("mailResponsabile"));
				retVal.setOwner(rs.getString("owner"));	
				retVal.setOwnerModifica(rs.getString("ownerModifica"));
				retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
				retVal.setRiferimento(rs.getString("riferimento"));
			}
		}
		finally
		{
			try 	{sth.close();}	 catch (Exception e)  {}	sth=null;
			try 	{rs.close();}	 catch (Exception e)  {}	rs=null;
		}
		return retVal;
	}//end getSedeFromObj
	
	
	/**Ritorna l'id della sede associata al tipo di oggetto specificato*/
	public int getIdSedeFromObj(Connection conn, int idObjRif, String nomeObjRif, String tipo)
		throws SQLException
	{
		PreparedStatement sth = null;
		ResultSet rs = null;
		// -1 is the not-found value. getXmlFromSede writes the same id for a null Sede.
		int retVal = -1;
		
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id ");
			sb.append("FROM ").append(StringUtility.getNomeTable("sedi")).append(" ");
			sb.append("WHERE idObjectRif = ? and nomeObjectRif = ? ");
			
			//filtro per tipo oggetto
			if(tipo!=null && !"".equals(tipo))
			{
				sb.append(" and ");
				sb.append(StringUtility.getSQLString("tipo", 
						tipo, false, false));
			}
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idObjRif);
			sth.setString(2, nomeObjRif);
			rs = sth.executeQuery();
			while(rs.next())
			{
				// With more than one matching row, the id of the last row read wins.
				retVal = rs.getInt("id");
			}
		}
		finally
		{
			try 	{sth.close();}	 catch (Exception e)  {}	sth=null;
			try 	{rs.close();}	 catch (Exception e)  {}	rs=null;
		}
		return retVal;
	}//end getIdSedeFromObj

	
	/**Ritorna un elenco di id sede dato un elenco di idObjectRif. può essere usato,
	 * ad esempio, per ritornare l'id delle sedi associate agli owner selezionati in
	 * una query
	 */
	public LinkedList getElencoIdSedeFromListaIdObjRif(Connection conn,
			LinkedList listaId, String nomeObjRif, String tipo)
		throws SQLException
	{
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id ");
			sb.append("FROM ").append(StringUtility.getNomeTable("sedi")).append(" ");
			// The whole list goes to getSQLString as one condition on idObjectRif. The only
			// placeholder left is nomeObjectRif, bound below as index 1.
			sb.append("WHERE ").append(StringUtility.getSQLString("idObjectRif", 
					listaId, false, false)).append(" ");
			sb.append("and nomeObjectRif = ? ");
			
			//filtro per tipo oggetto
			if(tipo!=null && !"".equals(tipo))
			{
				sb.append(" and ");
				sb.append(StringUtility.getSQLString("tipo", 
						tipo, false, false));
			}

			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, nomeObjRif);
			rs = sth.executeQuery();
			while(rs.next())
			{
				retVal.add(Integer.valueOf(rs.getInt("id")));
			}
		}
		finally
		{
			try 	{sth.close();}	 catch (Exception e)  {}	sth=null;
			try 	{rs.close();}	 catch (Exception e)  {}	rs=null;
		}
		return retVal;
	}//end getElencoIdSedeFromListaIdObjRif
	
	
	/**Ritorna una mappa di sedi, data la lista di id. Nota: la chiave utilizzata e' 
	 * l'idObjectRif per semplificare eventuale mapping con oggetti correlati
	 */
	public HashMap getMappaSedeFromListaIdSede(Connection conn,	LinkedList listaId)
		throws SQLException
	{
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idObjectRif, nomeObjectRif, tipo, indirizzo, citta, cap, provincia, ");
			sb.append("telefono, fax, nazione, mail, url, mobile, invioDocumenti, note, ");
			sb.append("distanzaKm, oreViaggio, responsabile, mailResponsabile, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica, riferimento ");
			sb.append("FROM ").append(StringUtility.getNomeTable("sedi")).append(" ");
			// The id list becomes the condition through getSQLString, and no placeholder is bound
			// afterwards.
			sb.append("WHERE ").append(StringUtility.getSQLString("id", 
					listaId, false, false)).append(" ");

			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while(rs.next())
			{
				Sede sede = new Sede();
				sede.setId(rs.getInt("id"));
				sede.setIdObjectRif(rs.getInt("idObjectRif"));
				sede.setNomeObjectRif(rs.getString("nomeObjectRif"));
				sede.setTipo(rs.getString("tipo"));
				sede.setIndirizzo(rs.getString("indirizzo"));
				sede.setCitta(rs.getString("citta"));
				sede.setCap(rs.getString("cap"));
				sede.setProvincia(rs.getString("provincia"));
				sede.setTelefono(rs.getString("telefono"));
				sede.setFax(rs.getString("fax"));
				sede.setNazione(rs.getString("nazione"));
				sede.setMail(rs.getString("mail"));
				sede.setUrl(rs.getString("url"));
				sede.setMobile(rs.getString("mobile"));
				sede.setInvioDocumenti(rs.getString("invioDocumenti"));
				sede.setNote(rs.getString("note"));
				sede.setDistanzaKm(rs.getDouble("distanzaKm"));
				sede.setOreViaggio(rs.getDouble("oreViaggio"));
				sede.setResponsabile(rs.getString("responsabile"));
				sede.setMailResponsabile(rs.getString("mailResponsabile"));
				sede.setOwner(rs.getString("owner"));	
				sede.setOwnerModifica(rs.getString("ownerModifica"));
				sede.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				sede.setTimeStampModifica(rs.getString("timeStampModifica"));
				sede.setRiferimento(rs.getString("riferimento"));

				// The key is idObjectRif (autoboxed), not the sede id used in the WHERE clause. If
				// two requested sedi share an idObjectRif, the one read later replaces the earlier
				// one.
				retVal.put(sede.getIdObjectRif(), sede);
			}
		}
		finally
		{
			try 	{sth.close();}	 catch (Exception e)  {}	sth=null;
			try 	{rs.close();}	 catch (Exception e)  {}	rs=null;
		}
		return retVal;
	}//end getMappaSedeFromListaIdSede	
	
	
	/**Inserisce la sede specificata*/
	public boolean insertSede(Connection conn, Sede sede)
		throws SQLException
	{
		PreparedStatement sthInsert = null;
		boolean retVal = false;
		
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("sedi")).append(" ");
			sb.append("(idObjectRif, nomeObjectRif, tipo, indirizzo, citta, cap, provincia, telefono, fax, nazione, mail, url, ");
			sb.append("mobile, invioDocumenti, note, distanzaKm, oreViaggio, responsabile, mailResponsabile, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica, riferimento) ");
			// 24 placeholders match the 24 listed columns in order. The id column is not listed,
			// so its value is left to the table's own definition.
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			
			sthInsert = conn.prepareStatement(sb.toString());
			sthInsert.setInt(1, sede.getIdObjectRif());
			sthInsert.setString(2, sede.getNomeObjectRif());
			sthInsert.setString(3, sede.getTipo());
			sthInsert.setString(4, sede.getIndirizzo());
			sthInsert.setString(5, sede.getCitta());
			sthInsert.setString(6, sede.getCap());
			sthInsert.setString(7, sede.getProvincia());
			sthInsert.setString(8, sede.getTelefono());
			sthInsert.setString(9, sede.getFax());
			sthInsert.setString(10, sede.getNazione());
			sthInsert.setString(11, sede.getMail());
			sthInsert.setString(12, sede.getUrl());
			sthInsert.setString(13, sede.getMobile());
			sthInsert.setString(14, sede.getInvioDocumenti());
			sthInsert.setString(15, sede.getNote());
			sthInsert.setDouble(16, sede.getDistanzaKm());
			sthInsert.setDouble(17, sede.getOreViaggio());
			sthInsert.setString(18, sede.getResponsabile());
			sthInsert.setString(19, sede.getMailResponsabile());
			sthInsert.setString(20, sede.getOwner());
			sthInsert.setString(21, sede.getOwnerModifica());
			// timeStampCreazione is always the current time in milliseconds as text, whatever the
			// bean holds. timeStampModifica, by contrast, is copied from the bean.
			sthInsert.setString(22, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(23, sede.getTimeStampModifica());
			sthInsert.setString(24, sede.getRiferimento());
			
			int rowsInsert = sthInsert.executeUpdate();
			// Returns true when at least one row was inserted. Database errors propagate as
			// SQLException.
			if(rowsInsert > 0)
			{
				retVal = true;
			}
		}
		finally
		{
			try {sthInsert.close();}	catch (Exception e) {}	 sthInsert=null;
		}		

		return retVal;
	}//end insertSede
	
	
	/**Aggiorna la sede specificata. E' importante considerare
	 * la coppia id e' timeStampModifica poiche' e' timeStampModifica 
	 * che protegge dall'update selvaggio, sovrascrivendo le corrette 
	 * modifiche
	 */
	public boolean updateSede(Connection conn, Sede sede)
		throws SQLException
	{
		PreparedStatement sth = null;
		boolean retVal = false;
		
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("sedi")).append(" set ");
			sb.append("idObjectRif=?, nomeObjectRif=?, tipo=?, indirizzo=?, citta=?, cap=?, provincia=?, telefono=?, fax=?, nazione=?, ");
			sb.append("mail=?, url=?, mobile=?, invioDocumenti=?, note=?, distanzaKm=?, oreViaggio=?, responsabile=?, mailResponsabile=?, ");
			// owner and timeStampCreazione are not in the SET list, so an update keeps the creator
			// and the creation time.
			sb.append("ownerModifica=?, timeStampModifica=?, riferimento=? ");
			// The row is written only if its stored timeStampModifica still equals the value the
			// bean carries. If another save changed the stamp in between, no row matches and the
			// method returns false.
			sb.append("WHERE id = ? and timeStampModifica=? ");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, sede.getIdObjectRif());
			sth.setString(2, sede.getNomeObjectRif());
			sth.setString(3, sede.getTipo());
			sth.setString(4, sede.getIndirizzo());
			sth.setString(5, sede.getCitta());
			sth.setString(6, sede.getCap());
			sth.setString(7, sede.getProvincia());
			sth.setString(8, sede.getTelefono());
			sth.setString(9, sede.getFax());
			sth.setString(10, sede.getNazione());
			sth.setString(11, sede.getMail());
			sth.setString(12, sede.getUrl());
			sth.setString(13, sede.getMobile());
			sth.setString(14, sede.getInvioDocumenti());
			sth.setString(15, sede.getNote());
			sth.setDouble(16, sede.getDistanzaKm());
			sth.setDouble(17, sede.getOreViaggio());
			sth.setString(18, sede.getResponsabile());
			sth.setString(19, sede.getMailResponsabile());
			sth.setString(20, sede.getOwnerModifica());
			// The new stamp is the current milliseconds, and the bean itself is not updated.
			// Updating the same bean a second time matches nothing unless its timeStampModifica is
			// refreshed first.
			sth.setString(21, Long.toString(System.currentTimeMillis()));
			sth.setString(22, sede.getRiferimento());
			// Parameters 23 and 24 feed the WHERE clause: the sede id and the stamp expected in
			// the database.
			sth.setInt(23, sede.getId());
			sth.setString(24, sede.getTimeStampModifica());
			
			int rowsUpdate = sth.executeUpdate();
			// Zero rows means either that the id does not exist or that the stamp check failed.
			// The two cases are not told apart.
			if(rowsUpdate != 0)
			{
				retVal = true;
			}

		} 
		finally
		{
			try 	{sth.close();}	 catch (Exception e)  {}	sth=null;
		}
		
		return retVal;
	}//end updateSede
	
	
	/**
	 * Deletes every row for the idObjectRif/nomeObjectRif pair, narrowed to tipo when one is
	 * given. Returns true if at least one row was removed.
	 */
	public boolean deleteSedeFromObj(Connection conn, int idObjRif,
			String nomeObjRif, String tipo)
		throws SQLException
	{
		boolean retVal = false;
		
		PreparedStatement sth = null;
		
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("DELETE FROM ").append(StringUtility.getNomeTable("sedi")).append(" ");
			sb.append("WHERE idObjectRif = ? and nomeObjectRif = ? ");
			
			//filtro per tipo oggetto
			if(tipo!=null && !"".equals(tipo))
			{
				sb.append(" and ");
				sb.append(StringUtility.getSQLString("tipo", 
						tipo, false, false));
			}

			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idObjRif);
			sth.setString(2, nomeObjRif);
			
			int rows = sth.executeUpdate();
			if(rows>0) retVal = true;
		}
		catch (SQLException sqE)
		{
			sqE.printStackTrace();
		}
		finally
		{
			try 	{sth.close();}	 catch (Exception e)  {}	sth=null;
		}
		
		return retVal;
	}//end deleteSedeFromObj
	
	
	/**Utilizzando il suffisso, costruisce un elenco con tag, identificativi 
	 * i campi, secondo il suffisso, i cui dati non sono stati immessi in modo
	 * corretto, ritornando un informazione di errore
	 */
	public HashMap getElencoInfoSedeNonValidi(Sede sede, String suffixTag, ResourceBundle rb)
	{
		// Maps a tag to a localized message from rb. The tag is the field name plus suffixTag, so
		// "cap" with suffix "Sede" gives "capSede". An empty map means no error was found.
		HashMap retVal = new HashMap();
		
		try
		{
			// Every check is inside this test. A nazione other than italia (in any letter case),
			// or a null nazione, returns an empty map.
			if("italia".equalsIgnoreCase(sede.getNazione()))
			{
				//--> Cap?
				if(!"".equals(sede.getCap()))
				{
					// A non-empty CAP must be exactly five characters, all digits. "20100" passes,
					// "2010" fails on length and "2O100" fails the digit test. An empty CAP is not
					// checked here.
					if(sede.getCap().length()==5)
					{
						if(!sede.getCap().matches("\\d{1,}"))
						{
							String msg = StringUtility.getStrLocale(rb, "gestSede.capNonValido", "");
							retVal.put("cap"+suffixTag, msg);
						}
					}//end if(sede.getCap().length()==5)
					else
					{
						String msg = StringUtility.getStrLocale(rb, "gestSede.capNonValido", "");
						retVal.put("cap"+suffixTag, msg);
					}
				}			
				
				//--> Provincia?
				if(!"".equals(sede.getProvincia()))
				{
					// The province must be exactly two letters. "MI" passes, while "M1" and "MIL"
					// fail.
					if(sede.getProvincia().length()==2)
					{
						if(!sede.getProvincia().matches("[a-zA-Z]{1,}"))
						{
							String msg = StringUtility.getStrLocale(rb, "gestSede.provinciaNonValido", "");
							retVal.put("provincia"+suffixTag, msg);
						}
					}//end if(sede.getProvincia().length()==2)
					else
					{
						String msg = StringUtility.getStrLocale(rb, "gestSede.provinciaNonValido", "");
						retVal.put("provincia"+suffixTag, msg);
					}
				}
				
				//--> Telefono?
				if(!"".equals(sede.getTelefono())
						&& sede.getTelefono().length()>25)
				{
					// Telephone, mobile and fax are checked only for length: more than 25
					// characters is an error, and any content is accepted.
					String msg = StringUtility.getStrLocale(rb, "gestSede.telefonoNonValido", "");
					retVal.put("telefono"+suffixTag, msg);
				}
				
				//--> Mobile?
				if(!"".equals(sede.getMobile())
						&& sede.getMobile().length()>25)
				{
					String msg = StringUtility.getStrLocale(rb, "gestSede.mobileNonValido", "");
					retVal.put("mobile"+suffixTag, msg);	
				}
				
				//--> Fax?
				if(!"".equals(sede.getFax())
						&& sede.getFax().length()>25)
				{
					String msg = StringUtility.getStrLocale(rb, "gestSede.faxNonValido", "");
					retVal.put("fax"+suffixTag, msg);	
				}
				
				//--> Email Responsabile?
				if(!"".equals(sede.getMailResponsabile()))
				{
					// Several addresses may be separated by ";". Each non-blank one is checked,
					// and every invalid address adds its own line, ending in <br />, to a single
					// message stored under one tag.
					LinkedList listaMail = StringUtility.getListaFromString(sede.getMailResponsabile(), ";");
					
					String msgError = "";
					Iterator iMail = listaMail.iterator();
					while(iMail.hasNext())
					{
						String mail = (String)iMail.next();
						if(mail!=null && !"".equals(mail.trim()))
						{
							if(!StringUtility.isValidEmailAddress(mail))
							{
								msgError += mail+" "+StringUtility.getStrLocale(rb, "gestSede.nonValida", "")+
								"<br />";
							}
						}
					}					
					if(!"".equals(msgError)) retVal.put("mailResponsabile"+suffixTag, msgError);				
				}
				
				//--> l'indirizzo va specificato se e' richiesto l'invio documenti
				if("SI".equals(sede.getInvioDocumenti()))
				{
					// When invioDocumenti is exactly "SI" (case-sensitive), an empty CAP or
					// indirizzo is reported under the indirizzo tag.
					if("".equals(sede.getCap())||"".equals(sede.getIndirizzo()))
					{					
						String msg = StringUtility.getStrLocale(rb, "gestSede.inserireIndirizzo", "");
						retVal.put("indirizzo"+suffixTag, msg);					
					}
				}
			}
		}
		catch (NullPointerException npE)
		{
			// A null sede, or a null field reached by a check, ends up here. For example, a null
			// CAP passes the empty test and then fails on length(). A "nullo" entry is added
			// beside any errors already found, and the remaining checks are skipped.
			npE.printStackTrace();
			String msg = StringUtility.getStrLocale(rb, "gestSede.nullo", "");
			retVal.put("nullo"+suffixTag, msg);
		}
		
		return retVal;		
	}//end getElencoInfoSedeNonValidi

	
	public String getHtmlSede(Sede sede, ResourceBundle rb)
	{
		StringBuilder strHtml = new StringBuilder();
		
		// A null or blank sede (see isBlank) produces a one-cell table with the localized empty
		// message instead of the field rows.
		if(sede==null || isBlank(sede))
		{
			strHtml.append("<table>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "gestSede.vuoto", ""));
			strHtml.append("</td></tr>");
			strHtml.append("</table>");
			
			return strHtml.toString();
		}
		
		strHtml.append("<table>");
		
		// Each row pairs a localized label with its value. A null value is shown as empty and
		// passed through escHtml.
		strHtml.append("<tr><td class=labelTips>");
		strHtml.append(StringUtility.getStrLocale(rb, "gestSede.mail", ""));
		strHtml.append("</td><td class=textTips> &nbsp;&nbsp;"); 
		strHtml.append(escHtml(sede.getMail()!=null?sede.getMail():""));
		strHtml.append("</td></tr>");
		
		strHtml.append("<tr><td class=labelTips>");
		strHtml.append(StringUtility.getStrLocale(rb, "gestSede.nazione", ""));
		strHtml.append("</td><td class=textTips> &nbsp;&nbsp;"); 
		// nazione and provincia are upper-cased only in the output; the bean is not changed.
		strHtml.append(escHtml(sede.getNazione()!=null?sede.getNazione().toUpperCase():""));
		strHtml.append("</td></tr>");
		
		strHtml.append("<tr><td class=labelTips>");
		strHtml.append(StringUtility.getStrLocale(rb, "gestSede.provincia", ""));
		strHtml.append("</td><td class=textTips> &nbsp;&nbsp;"); 
		strHtml.append(escHtml(sede.getProvincia()!=null?sede.getProvincia().toUpperCase():""));
		strHtml.append("</td></tr>");
		
		strHtml.append("<tr><td class=labelTips>");
		strHtml.append(StringUtility.getStrLocale(rb, "gestSede.citta", ""));
		strHtml.append("</td><td class=textTips> &nbsp;&nbsp;"); 
		strHtml.append(escHtml(sede.getCitta()!=null?sede.getCitta():""));
		strHtml.append("</td></tr>");
		
		strHtml.append("<tr><td class=labelTips>");
		strHtml.append(StringUtility.getStrLocale(rb, "gestSede.indirizzo", ""));
		strHtml.append("</td><td class=textTips> &nbsp;&nbsp;"); 
		strHtml.append(escHtml(sede.getIndirizzo()!=null?sede.getIndirizzo():""));
		strHtml.append("</td></tr>");
		
		strHtml.append("<tr><td class=labelTips>");
		strHtml.append(StringUtility.getStrLocale(rb, "gestSede.cap", ""));
		strHtml.append("</td><td class=textTips> &nbsp;&nbsp;"); 
		strHtml.append(escHtml(sede.getCap()!=null?sede.getCap():""));
		strHtml.append("</td></tr>");
		
		strHtml.append("<tr><td class=labelTips>");
		strHtml.append(StringUtility.getStrLocale(rb, "gestSede.telefono", ""));
		strHtml.append("</td><td class=textTips> &nbsp;&nbsp;"); 
		strHtml.append(escHtml(sede.getTelefono()!=null?sede.getTelefono():""));
		strHtml.append("</td></tr>");
		
		strHtml.append("<tr><td class=labelTips>");
		strHtml.append(StringUtility.getStrLocale(rb, "gestSede.fax", ""));
		strHtml.append("</td><td class=textTips> &nbsp;&nbsp;"); 
		strHtml.append(escHtml(sede.getFax()!=null?sede.getFax():""));
		strHtml.append("</td></tr>");
		
		strHtml.append("<tr><td class=labelTips>");
		strHtml.append(StringUtility.getStrLocale(rb, "gestSede.mobile", ""));
		strHtml.append("</td><td class=textTips> &nbsp;&nbsp;"); 
		strHtml.append(escHtml(sede.getMobile()!=null?sede.getMobile():""));
		strHtml.append("</td></tr>");
		
		strHtml.append("<tr><td class=labelTips>");
		strHtml.append(StringUtility.getStrLocale(rb, "gestSede.url", ""));
		strHtml.append("</td><td class=textTips> &nbsp;&nbsp;"); 
		strHtml.append(escHtml(sede.getUrl()!=null?sede.getUrl():""));
		strHtml.append("</td></tr>");
		
		strHtml.append("<tr><td class=labelTips>");
		strHtml.append(StringUtility.getStrLocale(rb, "gestSede.riferimento", ""));
		strHtml.append("</td><td class=textTips> &nbsp;&nbsp;"); 
		strHtml.append(escHtml(sede.getRiferimento()!=null?sede.getRiferimento():""));
		strHtml.append("</td></tr>");
		
		strHtml.append("<tr><td class=labelTips>");
		strHtml.append(StringUtility.getStrLocale(rb, "gestSede.distanzaKm", ""));
		strHtml.append("</td><td class=textTips> &nbsp;&nbsp;"); 
		// Numbers use Double.toString, so 0 shows as "0.0" and 12.5 as "12.5".
		strHtml.append(Double.toString(sede.getDistanzaKm()));
		strHtml.append("</td></tr>");
		
		strHtml.append("<tr><td class=labelTips>");
		strHtml.append(StringUtility.getStrLocale(rb, "gestSede.oreViaggio", ""));
		strHtml.append("</td><td class=textTips> &nbsp;&nbsp;"); 
		strHtml.append(Double.toString(sede.getOreViaggio()));
		strHtml.append("</td></tr>");
		
		strHtml.append("<tr><td class=labelTips>");
		strHtml.append(StringUtility.getStrLocale(rb, "gestSede.responsabile", ""));
		strHtml.append("</td><td class=textTips> &nbsp;&nbsp;"); 
		strHtml.append(escHtml(sede.getResponsabile()!=null?sede.getResponsabile():""));
		strHtml.append("</td></tr>");
		
		strHtml.append("<tr><td class=labelTips>");
		strHtml.append(StringUtility.getStrLocale(rb, "gestSede.mailResponsabile", ""));
		strHtml.append("</td><td class=textTips> &nbsp;&nbsp;"); 
		strHtml.append(escHtml(sede.getMailResponsabile()!=null?sede.getMailResponsabile():""));
		strHtml.append("</td></tr>");	
		
		strHtml.append("<tr><td class=labelTips>");
		strHtml.append(StringUtility.getStrLocale(rb, "gestSede.note", ""));
		strHtml.append("</td><td class=textTips> &nbsp;&nbsp;"); 
		strHtml.append(escHtml(sede.getNote()!=null?sede.getNote():""));
		strHtml.append("</td></tr>");
		
		strHtml.append("<tr><td class=labelTips>");
		strHtml.append(StringUtility.getStrLocale(rb, "gestSede.invioDocumenti", ""));
		strHtml.append("</td><td class=textTips> &nbsp;&nbsp;"); 
		strHtml.append(escHtml(sede.getInvioDocumenti()!=null?sede.getInvioDocumenti():""));
		strHtml.append("</td></tr>");
		
		strHtml.append("</table>");
	
		return strHtml.toString();
	}//end getHtmlSede
	
	
	/**
	 * & is replaced first so the & in the entities added afterwards is not escaped again: "a<b &
	 * c" becomes "a&lt;b &amp; c". A null argument throws, which is why every caller passes "" in
	 * place of null.
	 */
	private String escHtml(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}//end escHtml
	
		
	/**
	 * True when the sede is null, or when every listed text field is null or empty and neither
	 * distanzaKm nor oreViaggio is above 0. nazione, tipo and invioDocumenti are not looked at, so
	 * a sede with only nazione set counts as blank.
	 */
	public boolean isBlank(Sede sede)
	{
		StringBuilder sb = new StringBuilder();
		if(sede!=null)
		{
			sb.append(sede.getMail()!=null?sede.getMail():"");
			sb.append(sede.getProvincia()!=null?sede.getProvincia():"");
			sb.append(sede.getCitta()!=null?sede.getCitta():"");
			sb.append(sede.getIndirizzo()!=null?sede.getIndirizzo():"");
			sb.append(sede.getCap()!=null?sede.getCap():"");
			sb.append(sede.getTelefono()!=null?sede.getTelefono():"");
			sb.append(sede.getFax()!=null?sede.getFax():"");
			sb.append(sede.getMobile()!=null?sede.getMobile():"");
			sb.append(sede.getUrl()!=null?sede.getUrl():"");
			sb.append(sede.getRiferimento()!=null?sede.getRiferimento():"");
			sb.append(sede.getNote()!=null?sede.getNote():"");
			sb.append(sede.getResponsabile()!=null?sede.getResponsabile():"");
			sb.append(sede.getMailResponsabile()!=null?sede.getMailResponsabile():"");
			// A negative or zero value adds nothing, so it counts as empty just like 0.
			sb.append((sede.getDistanzaKm()>0)?Double.toString(sede.getDistanzaKm()):"");	
			sb.append((sede.getOreViaggio()>0)?Double.toString(sede.getOreViaggio()):"");
		}
		
		return sb.length()==0;
	}//end isBlank	
	
	
	/**
	 * Copies the bean into a String-keyed map for form fields. Many keys end in "Sede" but not
	 * all, and timeStampModifica goes under timeModificaSede. Text fields may map to null, and a
	 * null sede yields an empty map.
	 */
	public HashMap getMappaDatiSedePerForm(Sede sede)
		throws SQLException
	{
		HashMap retVal = new HashMap();
		
		if(sede != null)
		{			
			retVal.put("idSede", Integer.toString(sede.getId()));
			retVal.put("idObjRif", Integer.toString(sede.getIdObjectRif()));
			retVal.put("nomeObjRif", sede.getNomeObjectRif());
			retVal.put("tipoSede", sede.getTipo());
			retVal.put("indirizzoSede", sede.getIndirizzo());
			retVal.put("cittaSede", sede.getCitta());
			retVal.put("capSede", sede.getCap());
			retVal.put("provinciaSede", sede.getProvincia());
			retVal.put("telefonoSede", sede.getTelefono());
			retVal.put("faxSede", sede.getFax());
			retVal.put("nazioneSede", sede.getNazione());
			retVal.put("mailSede", sede.getMail());
			retVal.put("urlSede", sede.getUrl());
			retVal.put("mobileSede", sede.getMobile());
			retVal.put("invioDocSede", sede.getInvioDocumenti());
			retVal.put("noteSede", sede.getNote());
			// Numbers are stored as text, so 0 becomes "0.0".
			retVal.put("distanzaKm", Double.toString(sede.getDistanzaKm()));
			retVal.put("oreViaggio", Double.toString(sede.getOreViaggio()));
			retVal.put("responsabile", sede.getResponsabile());
			retVal.put("mailResponsabile", sede.getMailResponsabile());	
			retVal.put("riferimentoSede", sede.getRiferimento());	
			retVal.put("timeStampCreazioneSede", sede.getTimeStampCreazione());
			// updateSede compares this value with the stored one, so a form that sends it back
			// unchanged lets the update match its row.
			retVal.put("timeModificaSede", sede.getTimeStampModifica());
		}

		return retVal;
	}//end getMappaDatiSedePerForm


	/**
	 * Builds an ajax-response XML string with one element per field, each value passed through
	 * StringUtility.myURLEncoder. Numbers are converted to text first, so distanzaKm 3.0 is
	 * encoded from "3.0".
	 */
	public String getXmlFromSede(Sede sede)
	{
		StringBuilder retVal = new StringBuilder();
		// The declaration and root element are always written, so the reply keeps the
		// ajax-response root even with no sede.
		retVal.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?> ");
		retVal.append("<ajax-response>");
		
		if(sede != null)
		{
			retVal.append("<id>");
			retVal.append(StringUtility.myURLEncoder(Integer.toString(sede.getId())));
			retVal.append("</id>");
			
			retVal.append("<idObjRif>");
			retVal.append(StringUtility.myURLEncoder(Integer.toString(sede.getIdObjectRif())));
			retVal.append("</idObjRif>");
			
			retVal.append("<nomeObjRif>");
			retVal.append(StringUtility.myURLEncoder(sede.getNomeObjectRif()));
			retVal.append("</nomeObjRif>");
			
			retVal.append("<tipo>");
			retVal.append(StringUtility.myURLEncoder(sede.getTipo()));
			retVal.append("</tipo>");
			
			retVal.append("<indirizzo>");
			retVal.append(StringUtility.myURLEncoder(sede.getIndirizzo()));
			retVal.append("</indirizzo>");
			
			retVal.append("<citta>");
			retVal.append(StringUtility.myURLEncoder(sede.getCitta()));
			retVal.append("</citta>");
			
			retVal.append("<cap>");
			retVal.append(StringUtility.myURLEncoder(sede.getCap()));
			retVal.append("</cap>");
			
			retVal.append("<provincia>");
			retVal.append(StringUtility.myURLEncoder(sede.getProvincia()));
			retVal.append("</provincia>");
			
			retVal.append("<telefono>");
			retVal.append(StringUtility.myURLEncoder(sede.getTelefono()));
			retVal.append("</telefono>");
			
			retVal.append("<fax>");
			retVal.append(StringUtility.myURLEncoder(sede.getFax()));
			retVal.append("</fax>");
			
			retVal.append("<nazione>");
			retVal.append(StringUtility.myURLEncoder(sede.getNazione()));
			retVal.append("</nazione>");
			
			retVal.append("<mail>");
			retVal.append(StringUtility.myURLEncoder(sede.getMail()));
			retVal.append("</mail>");
			
			retVal.append("<url>");
			retVal.append(StringUtility.myURLEncoder(sede.getUrl()));
			retVal.append("</url>");
			
			retVal.append("<mobile>");
			retVal.append(StringUtility.myURLEncoder(sede.getMobile()));
			retVal.append("</mobile>");
			
			retVal.append("<invioDoc>");
			retVal.append(StringUtility.myURLEncoder(sede.getInvioDocumenti()));
			retVal.append("</invioDoc>");
			
			retVal.append("<note>");
			retVal.append(StringUtility.myURLEncoder(sede.getNote()));
			retVal.append("</note>");
			
			retVal.append("<distanzaKm>");
			retVal.append(StringUtility.myURLEncoder(Double.toString(sede.getDistanzaKm())));
			retVal.append("</distanzaKm>");
			
			retVal.append("<oreViaggio>");
			retVal.append(StringUtility.myURLEncoder(Double.toString(sede.getOreViaggio())));
			retVal.append("</oreViaggio>");
			
			retVal.append("<responsabile>");
			retVal.append(StringUtility.myURLEncoder(sede.getResponsabile()));
			retVal.append("</responsabile>");
			
			retVal.append("<mailResponsabile>");
			retVal.append(sede.getMailResponsabile());
			retVal.append("</mailResponsabile>");
			
			retVal.append("<riferimento>");
			retVal.append(StringUtility.myURLEncoder(sede.getRiferimento()));
			retVal.append("</riferimento>");
		}
		else
		{
			// A null sede yields only an <id> of -1, the same not-found id that getIdSedeFromObj
			// returns.
			retVal.append("<id>");
			retVal.append(StringUtility.myURLEncoder(String.valueOf(-1)));
			retVal.append("</id>");	
		}
		
		retVal.append("</ajax-response>");
		return retVal.toString();
	}//end getXmlFromSede
	
}//end class GestioneSede
