/*
 * Stores, numbers, validates and renders price-list documents (listini) and their article rows,
 * using JDBC against the listini and listiniArticoli tables. Callers pass an open Connection,
 * which these methods use but never close. Numbering works in steps: the highest counter for a
 * two-digit year gives the next counter, and getNumeroListino wraps it with the configured prefix
 * and suffix. Loading fills a DocumentoListino from lookup maps (states, banks, contabili,
 * clients, units, VAT rates) and then attaches its articles. Inserts and updates rewrite the
 * linked contabile, article rows and cost/price input. Rendering escapes a cloned document, fills
 * {#...} placeholder maps into HTML templates, and produces a PDF or mail data.
 */
package it.jalrara.logica;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import it.jalrara.bean.AliquotaIva;
import it.jalrara.bean.ArticoloListino;
import it.jalrara.bean.Banca;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.CondizionePagamento;
import it.jalrara.bean.Contabile;
import it.jalrara.bean.CostoPrezzoInput;
import it.jalrara.bean.DocumentoListino;
import it.jalrara.bean.Sede;
import it.jalrara.bean.Stato;
import it.jalrara.bean.UnitaMisura;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextRenderer;

/**
 * Stateless service: every method builds its own helpers and statements, so one instance can serve
 * any number of calls, and SQL failures reach callers as SQLException unless a method catches
 * them.
 */
public class GestioneListini {

	/**
	 * Returns the id of the listino with the highest contatore, limited to one two-digit year
	 * unless BREAK_NUM_LISTINO is "false". Returns -1 when no row has a contatore above 0.
	 */
	public int getUltimoIdListinoInserito(Connection conn, String anno) throws SQLException {
		//ATTENZIONE NON CHIUDERE LA CONNESSIONE
		PreparedStatement sth = null;
		ResultSet rs = null;
		int retVal = -1;
		try
		{
			// Year-based numbering is the default: the flag stays true when the configuration is
			// missing, is any value other than "false", or the lookup throws.
			boolean breakNumListino = true;
			try
			{
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				//recupero la configurazione breakNumListino
				breakNumListino = !"false".equalsIgnoreCase(gestConf.getConfigFromChiave(conn, "*", "BREAK_NUM_LISTINO"));
			}
			catch (Exception e) {}

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, contatore ");
			sb.append("FROM ").append(StringUtility.getNomeTable("listini")).append(" ");
			// "WHERE 1=1" lets the optional year condition always be joined with a plain "and".
			sb.append("WHERE 1=1 ");
			if(breakNumListino)
			{
				// data holds epoch milliseconds, so dividing by 1000 gives seconds for
				// FROM_UNIXTIME, and '%y' yields the two-digit year compared against anno. With an
				// empty anno the latest year present in the table is used instead.
				if(!"".equals(anno))	sb.append("and DATE_FORMAT(FROM_UNIXTIME(data/1000), '%y') = ? ");
				else 					sb.append("and DATE_FORMAT(FROM_UNIXTIME(data/1000), '%y') = ")
					.append(" (select max(DATE_FORMAT(FROM_UNIXTIME(data/1000), '%y')) FROM ").append(StringUtility.getNomeTable("listini")).append(") ");
			}
			sth = conn.prepareStatement(sb.toString());
			// The year placeholder exists only in the non-empty-anno branch, so it is bound only
			// then; binding it in any other case would fail, since the statement has no parameter.
			if(breakNumListino && !"".equals(anno)) sth.setString(1, anno);
			rs = sth.executeQuery();
			int count = 0;
			while (rs.next())
			{
				int idListino = rs.getInt("id");
				int contatore = rs.getInt("contatore");
				// The strict ">" keeps the first row seen among equal counters. Example: rows (id
				// 7, 3), (id 9, 5), (id 4, 5) give 9, and rows whose counters are all 0 leave -1.
				if(contatore > count)
				{
					retVal = idListino;
					count = contatore;
				}
			}
		}
		finally
		{
			try { sth.close(); sth = null; } catch (Exception e) {sth = null;}
			try { rs.close(); rs = null; } catch (Exception e) {rs = null;}
		}
		return retVal;
	}	

	/**
	 * Finds the id of the listino with a given counter, optionally within a two-digit year. If
	 * several rows match, the last one read wins; -1 means none.
	 */
	private int getIdListinoFromContatore(Connection conn, int contatore, String anno) throws SQLException {
		//ATTENZIONE NON CHIUDERE LA CONNESSIONE
		PreparedStatement sth = null;
		ResultSet rs = null;
		int retVal = -1;
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id ");
			sb.append("FROM ").append(StringUtility.getNomeTable("listini")).append(" ");
			sb.append("WHERE ");
			sb.append("contatore = ? ");
			if(!"".equals(anno))	sb.append("and DATE_FORMAT(FROM_UNIXTIME(data/1000), '%y') = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, contatore);
			// Index 2 is used only when the year clause was appended, keeping the placeholders in
			// step with the SQL.
			if(!"".equals(anno))	sth.setString(2, anno);
			rs = sth.executeQuery();
			while (rs.next())
			{
				retVal = rs.getInt("id");
			}
		}
		finally
		{
			try { sth.close(); sth = null; } catch (Exception e) {sth = null;}
			try { rs.close(); rs = null; } catch (Exception e) {rs = null;}
		}
		return retVal;
	}

	/**
	 * Gives the counter to build on for the next listino: the next one is this value plus 1. The
	 * result is 0 when nothing is found, or the NUMERO_INIT_LISTINO seed minus 1 when the table
	 * has no listini at all.
	 */
	public int getUltimoContatoreListinoInserito(Connection conn, String anno) throws SQLException {
		//ATTENZIONE NON CHIUDERE LA CONNESSIONE
		int retVal = 0;
		int ultimoIdListinoInserito = getUltimoIdListinoInserito(conn, anno);
		if(ultimoIdListinoInserito != -1)
		{
			// The counter is read again by id. A negative value leaves the result at 0, so the
			// next counter is 1.
			int contatore = this.getContatoreListinoFromId(conn, ultimoIdListinoInserito);
			if(contatore  >= 0) retVal = contatore;
		}
		//Mi fermo a controllare se presenti Listini nel DB: se non ne trovo allora non ho nessun Listino e potrei avere il NUMERO_INIT_LISTINO
		else if(this.getElencoIdListini(conn, null, null, "and", "").isEmpty())
		{
			int numInitListino = 0;
			GestioneConfigurazione gestConf = new GestioneConfigurazione();
			try	
			{
				//recupero la configurazione NUMERO_INIT_LISTINO
				numInitListino = Integer.parseInt(gestConf.getConfigFromChiave(conn, "*", "NUMERO_INIT_LISTINO"));
				//devo cmq toglere 1 perche' se il NUMERO_INIT_LISTINO=3 vuol dir che il prox listino e' 3 che diventa 2+1
				numInitListino--;
			} catch (Exception e) {} 
			retVal = numInitListino;
		}
		return retVal;
	}	

	/**
	 * Builds the displayed number: the counter filled with "0" to width 4 by
	 * StringUtility.getStringFill, then the PREFISSO_LISTINO and SUFFISSO_LISTINO settings, each
	 * added only when the setting is not null. anno must be the two-digit year.
	 */
	public String getNumeroListino(Connection conn, int contatore, String anno) throws SQLException  {
		String retVal = "";
		try
		{
			retVal = StringUtility.getStringFill(Integer.toString(contatore), "0", 4);
		}
		catch (Exception e) {}

		//recupero la configurazione PREFISSO_LISTINO e SUFFISSO_LISTINO
		GestioneConfigurazione gestConf = new GestioneConfigurazione();
		String prefissoListino = gestConf.getConfigFromChiave(conn, "*", "PREFISSO_LISTINO");
		String suffissoListino = gestConf.getConfigFromChiave(conn, "*", "SUFFISSO_LISTINO");

		if(prefissoListino != null)
		{
			// $YYYY must be replaced before $YY, or $YY would match the start of $YYYY and leave a
			// stray "YY". Example with anno NN: "L$YYYY/" becomes "L20NN/".
			prefissoListino = prefissoListino.replaceAll("\\$YYYY", "20" + anno);
			prefissoListino = prefissoListino.replaceAll("\\$YY", anno);
			retVal = prefissoListino + retVal; 
		}
		if(suffissoListino != null)
		{
			suffissoListino = suffissoListino.replaceAll("\\$YYYY", "20" + anno);
			suffissoListino = suffissoListino.replaceAll("\\$YY", anno);
			retVal = retVal + suffissoListino;
		}

		return retVal;
	}

	/**
	 * Returns the map keys "contatore" (as a String) and "numero" for saving a listino dated in
	 * year anno. A new listino (id -1) gets the next counter. An existing one keeps its stored
	 * counter and number while its year is unchanged, and is renumbered when moved to another
	 * year.
	 */
	public HashMap getNuovoContatoreAndNumeroListino(Connection conn, int id, String anno, ResourceBundle rb) throws SQLException {
		HashMap retVal = new HashMap();

		// The new values are computed first, so they stand as the fallback when the id is not
		// found or the year differs.
		int nuovoContatore = this.getUltimoContatoreListinoInserito(conn, anno) + 1;
		String nuovoNumeroListino = this.getNumeroListino(conn, nuovoContatore, anno);

		if(-1 != id)
		{
			DocumentoListino docListino = this.getDocumentoListinoFromId(conn, id, rb);
			if(docListino != null)
			{
				String annoORIG = StringUtility.getYearFromTimeStamp(docListino.getData(), 2);
				// anno is compared with the two-digit year of the stored date, so callers must
				// pass the same two-digit form.
				if(anno.equals(annoORIG))
				{
					nuovoContatore = docListino.getContatore();
					nuovoNumeroListino = docListino.getNumero();
				}
			}
		}

		retVal.put("contatore", Integer.toString(nuovoContatore));
		retVal.put("numero", nuovoNumeroListino);

		return retVal;
	}  

	/**
	 * True when the document's stored counter and number equal what
	 * getNuovoContatoreAndNumeroListino would assign it for its own year. Any exception, for
	 * example from a null date or number, yields false instead of propagating.
	 */
	public boolean isNumeroListinoAllineato(Connection conn, DocumentoListino docListino, ResourceBundle rb) {
		boolean retVal = false;
		try
		{
			//controllo allineamento Numero/Contatore/Anno
			String annoListino = StringUtility.getYearFromTimeStamp(docListino.getData(), 2);
			HashMap mappaNewCount = this.getNuovoContatoreAndNumeroListino(conn, docListino.getId(), annoListino, rb);
			int nuovoContatore = Integer.parseInt((String)mappaNewCount.get("contatore"));
			String numeroListino = (String) mappaNewCount.get("numero");

			if(nuovoContatore == docListino.getContatore() && docListino.getNumero().equals(numeroListino))	retVal = true;
		}
		catch(Exception ex){}//potrei avere un NullPointer se le variabili che mi servono sono nulle
		return retVal;
	}

	/**
	 * Returns the raw data column (epoch milliseconds as text) for an id, or null when the id does
	 * not exist.
	 */
	public String getDataListinoFromId(Connection conn, int id) throws SQLException {
		//ATTENZIONE NON CHIUDERE LA CONNESSIONE
		PreparedStatement sth = null;
		ResultSet rs = null;
		String retVal = null;
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT data ");
			sb.append("FROM ").append(StringUtility.getNomeTable("listini")).append(" ");
			sb.append("WHERE id = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while (rs.next())
			{
				retVal = rs.getString("data");
			}

		}
		finally
		{
			try { sth.close(); sth = null; } catch (Exception e) {sth = null;}
			try { rs.close(); rs = null; } catch (Exception e) {rs = null;}
		}
		return retVal;
	}

	/**
	 * Returns the stored counter for an id, or -1 when the id does not exist;
	 * getUltimoContatoreListinoInserito relies on that sentinel.
	 */
	public int getContatoreListinoFromId(Connection conn, int id) throws SQLException {
		//ATTENZIONE NON CHIUDERE LA CONNESSIONE
		PreparedStatement sth = null;
		ResultSet rs = null;
		int retVal = -1;
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT contatore ");
			sb.append("FROM ").append(StringUtility.getNomeTable("listini")).append(" ");
			sb.append("WHERE id = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while (rs.next())
			{
				retVal = rs.getInt("contatore");
			}
		}
		finally
		{
			try { sth.close(); sth = null; } catch (Exception e) {sth = null;}
			try { rs.close(); rs = null; } catch (Exception e) {rs = null;}
		}
		return retVal;
	}

	/**
	 * Returns the stored number for an id, or an empty string when the id does not exist.
	 */
	public String getNumeroListinoFromId(Connection conn, int id) throws SQLException {
		//ATTENZIONE NON CHIUDERE LA CONNESSIONE
		PreparedStatement sth = null;
		ResultSet rs = null;
		String retVal = "";
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("listini")).append(" ");
			sb.append("WHERE id = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while (rs.next())
			{
				retVal = rs.getString("numero");
			}	
		}
		finally
		{
			try { sth.close(); sth = null; } catch (Exception e) {sth = null;}
			try { rs.close(); rs = null; } catch (Exception e) {rs = null;}
		}
		return retVal;
	}

	/**
	 * Maps each found id, as an Integer, to its number. The id list is rendered straight into the
	 * SQL by StringUtility.getSQLString, so the statement has no parameters to bind, and ids
	 * missing from the table are simply absent from the map.
	 */
	public HashMap getNumeroListinoFromListaId(Connection conn, LinkedList listaID) throws SQLException {
		//ATTENZIONE NON CHIUDERE LA CONNESSIONE
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("listini")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("id", listaID, true, false)).append(" ");		

			sth = conn.prepareStatement(sb.toString());

			rs = sth.executeQuery();
			while (rs.next())
			{
				// The id is boxed as Integer, so callers must look up with Integer keys, not
				// Strings.
				Integer id = rs.getInt("id");
				retVal.put(id, rs.getString("numero"));
			}	
		}
		finally
		{
			try { sth.close(); sth = null; } catch (Exception e) {sth = null;}
			try { rs.close(); rs = null; } catch (Exception e) {rs = null;}
		}
		return retVal;
	}

	/**
	 * Returns a map with keys "anno" and "linkPDF" for one listino, or an empty map when the id
	 * does not exist. The two values feed getLinkListinoPdfFromLinkPDF.
	 */
	public HashMap getAnnoLinkPDFListinoFromId(Connection conn, int id) throws SQLException {
		//ATTENZIONE NON CHIUDERE LA CONNESSIONE
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT anno, linkPDF ");
			sb.append("FROM ").append(StringUtility.getNomeTable("listini")).append(" ");
			sb.append("WHERE id = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while (rs.next())
			{
				retVal.put("anno", rs.getString("anno"));
				retVal.put("linkPDF", rs.getString("linkPDF")); 
			}	
		}
		finally
		{
			try { sth.close(); sth = null; } catch (Exception e) {sth = null;}
			try { rs.close(); rs = null; } catch (Exception e) {rs = null;}
		}
		return retVal;
	}

	/**
	 * Builds a download file name from the number and two-digit year. Slashes in the number become
	 * underscores so they are not read as path separators: number "12/A" in year NN gives
	 * "Listino_12_A_NN.pdf". A null document gives "Listino.pdf", and a non-null document needs a
	 * non-null number.
	 */
	public String getNomePdfListino(DocumentoListino docListino) {
		String retVal = "Listino.pdf";
		if(docListino != null) 
		{
			String numeroListino = docListino.getNumero().replaceAll("/", "_");
			String anno = StringUtility.getYearFromTimeStamp(docListino.getData(), 2);
			String strTipo = "Listino";
			retVal = strTipo+"_"+numeroListino + "_" +anno +".pdf";
		}
		return retVal;
	}

	/**
	 * Returns the ids of listini matching the filled fields of listinoSearch, combined with
	 * operatore, which must be "and" or "or". Results are optionally ordered and limited to owners
	 * visible to idUser. With a null listinoSearch every id is returned.
	 */
	public LinkedList getElencoIdListini(Connection conn, DocumentoListino listinoSearch, String idUser, String operatore, String orderBy) throws SQLException {
		//ATTENZIONE NON CHIUDERE LA CONNESSIONE
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();

		try
		{
			LinkedList listaIdUtentiVisibili = null;
			// A null idUser means no visibility limit; otherwise only rows whose owner appears in
			// the user's visible list are kept.
			if(idUser != null)
			{
				GestioneUtente gestUtente = new GestioneUtente();
				listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
			}			

			//valori del filtro data passati come parametri della query
			LinkedList parametriData = new LinkedList();

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, owner ");
			sb.append("FROM ").append(StringUtility.getNomeTable("listini")).append(" ");
			if(listinoSearch != null)
			{
				// The seed condition is neutral for the chosen operator: true for AND chains and
				// false for OR chains. Example: "or" with a number filter gives "WHERE 1!=1 or
				// numero ...", which matches just the number filter.
				if("and".equalsIgnoreCase(operatore))	sb.append("WHERE 1=1 ");
				else									sb.append("WHERE 1!=1 ");

				String filtroNumero = listinoSearch.getNumero() != null ? listinoSearch.getNumero() : "";
				if(!"".equals(filtroNumero))
				{
					sb.append(" ").append(operatore).append(" ");
					// The number filter is a substring match because the value is wrapped in %
					// wildcards.
					sb.append(StringUtility.getSQLString("numero", "%"+filtroNumero+"%", false, false));
				}

				String filtroData = listinoSearch.getData() != null ? listinoSearch.getData() : "";
				if(!"".equals(filtroData))
				{
					// A value containing "-" is a range "from-to" in epoch milliseconds. Either
					// side may be empty and then becomes the always-true 1=1. Example: "-X"
					// filters only data <= X, and "X-" yields a single split element, so only the
					// lower bound applies.
					if(filtroData.contains("-"))
					{
						String[] strTmp = filtroData.split("-");
						String fData1 = strTmp.length > 0 ? strTmp[0] : "";
						String fData2 = strTmp.length > 1 ? strTmp[1] : "";
						sb.append(" ").append(operatore).append(" ");
						sb.append(" ( ");
						
						if("".equals(fData1))
						{
							sb.append("1=1 ");
						}
						else
						{
							sb.append("FROM_UNIXTIME(data/1000) >= FROM_UNIXTIME(?/1000) ");
							parametriData.add(fData1);
						}
						sb.append(" and ");
						if("".equals(fData2))
						{
							sb.append("1=1 ");
						}
						else
						{
							sb.append("FROM_UNIXTIME(data/1000) <= FROM_UNIXTIME(?/1000) ");
							parametriData.add(fData2);
						}
						sb.append(" ) ");
					}
					else
					{
						// A date without "-" is passed to getSQLString as a single value for the
						// data column.
						sb.append(" ").append(operatore).append(" ");
						sb.append(StringUtility.getSQLString("data", filtroData, false, false));
					}
				}

				// A state id of -1 means "any state" and adds no filter.
				if(listinoSearch.getStato() != null && listinoSearch.getStato().getId() != -1)
				{
					String filtroStato = Integer.toString(listinoSearch.getStato().getId());
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("statoListino", filtroStato, false, false));
				}

				if(listinoSearch.getMyBanca() != null && listinoSearch.getMyBanca().getId() != -1)
				{
					String filtroMyBanca = Integer.toString(listinoSearch.getMyBanca().getId());
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("idMyBanca", filtroMyBanca, false, false));
				}

				String filtroAnnotazioni = listinoSearch.getAnnotazioni() != null ? listinoSearch.getAnnotazioni() : "";
				if(!"".equals(filtroAnnotazioni))
				{
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("annotazioni", "%"+filtroAnnotazioni+"%", false, false));
				}

				String filtroVostroRiferimento = listinoSearch.getVostroRiferimento() != null ? listinoSearch.getVostroRiferimento() : "";
				if(!"".equals(filtroVostroRiferimento))
				{
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("vostroRiferimento", "%"+filtroVostroRiferimento+"%", false, false));
				}

				// Any non-null client filters by its id, even an id of -1; callers must leave the
				// client null to search across all clients.
				String filtroIdCliente = listinoSearch.getCliente() != null ? Integer.toString(listinoSearch.getCliente().getId()) : "";
				if(!"".equals(filtroIdCliente))
				{
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("idCliente", filtroIdCliente, false, false));
				}

			}			

			// orderBy is appended as raw SQL text after the filters, so it must be a valid column
			// expression.
			if(orderBy != null && !"".equals(orderBy))
			{
				sb.append(" order by ").append(orderBy);
			}

			sth = conn.prepareStatement(sb.toString());
			// Binds the collected date bounds in insertion order to positions 1, 2 and so on,
			// matching the ? marks in the text.
			for(int i = 0; i < parametriData.size(); i++) sth.setString(i + 1, (String) parametriData.get(i));
			rs = sth.executeQuery();
			while (rs.next())
			{
				String owner = rs.getString("owner");
				int idListino = rs.getInt("id");
				//utente con visibilita' limitata: filtro per owner
				if(listaIdUtentiVisibili != null)
				{
					if(StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner))
					{
						retVal.add(idListino);		
					}
				}
				else
				{
					//nessun filtro di visibilita'
					retVal.add(idListino);		
				}

			}
		}
		finally
		{
			try { sth.close(); sth = null; } catch (Exception e) {sth = null;}
			try { rs.close(); rs = null; } catch (Exception e) {rs = null;}
		}
		return retVal;
	}


	/**
	 * Loads full DocumentoListino objects for the given ids, in the order of listaID. Each one
	 * gets its state, client, contabile, bank and articles from lookup maps that are built once
	 * before the main query.
	 */
	public LinkedList getElencoListiniFromListaID(Connection conn, LinkedList listaID, ResourceBundle rb) throws SQLException {
		//ATTENZIONE NON CHIUDERE LA CONNESSIONE
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();

		try
		{
			//recupero e mappo tutti gli Stati
			GestioneMyBanca gestMyBanca = new GestioneMyBanca();
			// Contabili are looked up by the listini's ids with object type "LISTINO", and the
			// resulting map is keyed by listino id for the assignment below.
			HashMap mappaStati = getElencoStatoListino(rb);
			LinkedHashMap mappaBanche = gestMyBanca.getElencoMyBanche(conn, -1, null, null, rb, true);

			//cerco il Contabile da associare ad ogni documento
			GestioneContabile gestCont = new GestioneContabile();
			HashMap mappaContabile = gestCont.getMappaContabileFromListaIdContabile(conn, gestCont.getElencoIdContabileFromListaIdObjRif(conn, listaID, "LISTINO"), rb);

			//recupero la lista dei Cliente da associare ad ogni documento
			StringBuilder sb = new StringBuilder();
			// A first query collects the client ids so that every needed client is loaded in a
			// single call instead of one query per row.
			sb.append("SELECT idCliente ");
			sb.append("FROM ").append(StringUtility.getNomeTable("listini")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("id", listaID, true, false)).append(" ");		
			LinkedList listaIdClienti = new LinkedList();

			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while (rs.next())
			{
				listaIdClienti.add(rs.getInt("idCliente"));
			}

			GestioneClienti gestCli = new GestioneClienti();
			LinkedHashMap mappaClienti = gestCli.getMappaClientiFromListaID(conn, listaIdClienti, rb);

			//recupero la lista di Documenti
			sb = new StringBuilder();
			sb.append("SELECT id, numero, contatore, data, statoListino, ");
			sb.append("generaCostoPrezzo, annotazioni, vostroRiferimento, idCliente, idMyBanca, linkPDF, ");
			sb.append("owner, ownerModifica, timeStampModifica, timeStampCreazione  ");
			sb.append("FROM ").append(StringUtility.getNomeTable("listini")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("id", listaID, true, false)).append(" ");
			// MySQL's FIELD makes the rows come back in the order of listaID, which
			// getDocumentoListinoFromId and list pages depend on.
			sb.append("ORDER BY FIELD(id,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while (rs.next())
			{
				DocumentoListino docListino = new DocumentoListino();
				docListino.setId(rs.getInt("id"));
				docListino.setNumero(rs.getString("numero"));
				docListino.setContatore(rs.getInt("contatore"));
				docListino.setData(rs.getString("data"));

				// Non-positive states are folded to -1. Only 4 and 5 exist in the state map, so
				// any other value leaves the document's state null.
				int idStatoListino = rs.getInt("statoListino") <= 0 ? -1 : rs.getInt("statoListino");
				docListino.setStato((Stato) mappaStati.get(idStatoListino));

				docListino.setGeneraCostoPrezzo(rs.getString("generaCostoPrezzo"));
				docListino.setAnnotazioni(rs.getString("annotazioni"));
				docListino.setVostroRiferimento(rs.getString("vostroRiferimento"));
				// The int read from the result set is boxed to Integer for the lookup, so the map
				// keys must be Integer; an unknown client id leaves the client null.
				docListino.setCliente((Cliente) mappaClienti.get(rs.getInt("idCliente")));
				docListino.setContabile((Contabile) mappaContabile.get(docListino.getId()));
				docListino.setMyBanca((Banca) mappaBanche.get(rs.getInt("idMyBanca")));
				docListino.setLinkPDF(rs.getString("linkPDF"));

				docListino.setOwner(rs.getString("owner"));
				docListino.setOwnerModifica(rs.getString("ownerModifica"));
				docListino.setTimeStampModifica(rs.getString("timeStampModifica"));
				docListino.setTimeStampCreazione(rs.getString("timeStampCreazione"));

				// Articles are loaded with one extra query per document, on the same connection,
				// while the main result set is still open.
				docListino.setMappaArticoli(this.getElencoArticoliListinofromIdListino(conn, docListino.getId(), rb));
				retVal.add(docListino);
			}
		}
		finally
		{
			try { sth.close(); sth = null; } catch (Exception e) {sth = null;}
			try { rs.close(); rs = null; } catch (Exception e) {rs = null;}
		}
		return retVal;
	}

	/**
	 * Returns the single listino with this id fully loaded, or null when it does not exist.
	 */
	public DocumentoListino getDocumentoListinoFromId(Connection conn, int id, ResourceBundle rb) throws SQLException {
		DocumentoListino retVal = null;
		LinkedList listaID = new LinkedList();
		listaID.add(id);
		LinkedList listaListino = this.getElencoListiniFromListaID(conn, listaID, rb);
		if(listaListino != null && !listaListino.isEmpty()) retVal = (DocumentoListino) listaListino.getFirst();

		return retVal;
	}	

	/**
	 * Builds an unsaved sample listino dated now, carrying the counter and number the next real
	 * listino would get, plus fixed client, bank and article data. The sample lets templates be
	 * previewed without real records.
	 */
	public DocumentoListino getDocumentoListinoDemo(Connection conn, ResourceBundle rb) throws SQLException {
		DocumentoListino retVal = new DocumentoListino();
		retVal.setData(Long.toString(System.currentTimeMillis()));
		String anno = StringUtility.getYearFromTimeStamp(retVal.getData(), 2);

		// The counter is read from the database for the current two-digit year, so the demo shows
		// the number a save would receive at that moment.
		int nuovoContatore = this.getUltimoContatoreListinoInserito(conn, anno) + 1;
		retVal.setContatore(nuovoContatore);
		retVal.setNumero(this.getNumeroListino(conn, nuovoContatore, anno));


		retVal.setAnnotazioni("Annotazioni su Documento");
		retVal.setVostroRiferimento("Nome Cognome");


		Cliente cliente = new Cliente();
		cliente.setCodice("00001");
		cliente.setPartitaIVA("12345678901");
		cliente.setCodiceFiscale("ABCDEF12G34H567I");

		cliente.setCognome("Cognome");
		cliente.setMail("mail@mail.it");
		cliente.setNome("nome");
		cliente.setNote("note cliente");


		Sede sedeLegaleCli = new Sede();
		sedeLegaleCli.setIndirizzo("via indirizzo");
		sedeLegaleCli.setCitta("nome Citta");
		sedeLegaleCli.setCap("12345");
		sedeLegaleCli.setProvincia("AB");
		sedeLegaleCli.setTelefono("012.345.678");
		sedeLegaleCli.setFax("012.345.678");
		sedeLegaleCli.setNazione("Italia");
		sedeLegaleCli.setMail("mailEsempio@telecom.com");
		sedeLegaleCli.setMobile("012.345.678");
		sedeLegaleCli.setRiferimento("riferimento");
		cliente.setSedeLegale(sedeLegaleCli);
		// The same Sede object becomes both the legal and the administrative seat. Setting
		// invioDocumenti to "SI" therefore affects both, and getMailInvioFromListino and the invio
		// placeholders pick up this seat.
		sedeLegaleCli.setInvioDocumenti("SI");
		cliente.setSedeAmministrativa(sedeLegaleCli);
		retVal.setCliente(cliente);

		Contabile contabile = new Contabile();
		contabile.setBanca("Nome Banca Cliente");
		contabile.setIban("IT12A3456789000000000987654");
		contabile.setAbi("00000");
		contabile.setCab("00000");
		AliquotaIva aliquotaIva = new AliquotaIva();
		aliquotaIva.setNome("IVA al 22%");
		aliquotaIva.setCodice("22");
		contabile.setAliquotaIva(aliquotaIva);
		CondizionePagamento condPay = new CondizionePagamento();
		condPay.setCodice("RIBA 30 + 30 gg");
		contabile.setCondizioniPagamento(condPay);
		retVal.setContabile(contabile);
		Banca myBanca = new Banca();
		myBanca.setIban("IT12A3456789000000000987654");
		retVal.setMyBanca(myBanca);

		UnitaMisura um = new UnitaMisura();
		um.setCodice("pz.");	
		ArticoloListino artListino = new ArticoloListino();
		artListino.setTipo("ARTICOLO");
		artListino.setCodiceArticolo("316A612");
		artListino.setDescrizione("Descrizione Primo Articolo");
		artListino.setUnitaMisura(um);
		artListino.setPrezzoBase(123.0);
		artListino.setImponibile(156.0);
		artListino.setSconto(10.0);
		artListino.setQta(1.0);
		artListino.setAliquotaIva(aliquotaIva);


		ArticoloListino artListino2 = new ArticoloListino();
		artListino2.setTipo("ARTICOLO");
		artListino2.setCodiceArticolo("43t34tw");
		artListino2.setDescrizione("Descrizione Secondo Articolo");
		artListino2.setUnitaMisura(um);	
		artListino2.setPrezzoBase(123.0);
		artListino2.setImponibile(156.0);
		artListino2.setSconto(10.0);
		artListino2.setQta(1.0);
		artListino2.setAliquotaIva(aliquotaIva);

		LinkedHashMap listaArticoli = new LinkedHashMap();
		// The keys use the same StringUtility.getKeyMappaArticolo scheme as loaded listini, with
		// warehouse 1 and articles 1 and 2, so rendering code treats the demo like stored data.
		listaArticoli.put(StringUtility.getKeyMappaArticolo(1, 1), artListino);
		listaArticoli.put(StringUtility.getKeyMappaArticolo(1, 2), artListino2);

		retVal.setMappaArticoli(listaArticoli);

		return retVal;
	}

	/**
	 * Inserts the header row and then writes the linked contabile, article rows and, if requested,
	 * cost/price input. The result is the new id, -1 when the insert produced no key, or -2 when
	 * the row exists but the contabile insert failed.
	 */
	public int insertDocumentoListinoReturnID(Connection conn, DocumentoListino documentoListino) throws SQLException  {
		//ATTENZIONE NON CHIUDERE LA CONNESSIONE
		PreparedStatement sthInsert = null;
		int retVal = -1;
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("listini")).append(" ");
			sb.append("(numero, contatore, data, anno, statoListino, generaCostoPrezzo, annotazioni, vostroRiferimento, idCliente, idMyBanca, ");
			sb.append("linkPDF, owner, ownerModifica, timeStampModifica, timeStampCreazione ) ");
			sb.append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);

			sthInsert.setString(1, documentoListino.getNumero());
			sthInsert.setInt(2, documentoListino.getContatore());
			sthInsert.setString(3, documentoListino.getData());
			// anno is written from the bean as given; nothing here derives it from data, so
			// callers must set it to stay consistent with the date.
			sthInsert.setString(4, documentoListino.getAnno());
			sthInsert.setInt(5, documentoListino.getStato() != null ? documentoListino.getStato().getId() : -1);
			sthInsert.setString(6, documentoListino.getGeneraCostoPrezzo());
			sthInsert.setString(7, documentoListino.getAnnotazioni());
			sthInsert.setString(8, documentoListino.getVostroRiferimento());
			sthInsert.setInt(9, documentoListino.getCliente() != null ? documentoListino.getCliente().getId() : -1);
			sthInsert.setInt(10, documentoListino.getMyBanca() != null ? documentoListino.getMyBanca().getId() : -1);
			sthInsert.setString(11, documentoListino.getLinkPDF());	
			sthInsert.setString(12, documentoListino.getOwner());
			sthInsert.setString(13, documentoListino.getOwnerModifica());

			// Creation and modification timestamps are both set to the current time in
			// milliseconds. The bean is not updated with them, so a later optimistic update needs
			// the stored value reloaded.
			sthInsert.setString(14, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(15, Long.toString(System.currentTimeMillis()));

			int rowsInsert = sthInsert.executeUpdate();

			if (rowsInsert > 0)
			{			
				ResultSet rs = sthInsert.getGeneratedKeys();
				while (rs.next())
				{
					retVal = rs.getInt(1);
				}
			}

			if(retVal >= 0)
			{
				boolean result = true;
				// The id is stored on the bean first, because the contabile link and cost/price
				// generation below read it from the document.
				documentoListino.setId(retVal);
				//inserisco il contabile associato al listino
				GestioneContabile gestCont = new GestioneContabile();
				//mi assicuro non ce ne siano altri collegati allo stesso listino
				gestCont.deleteContabileFromObj(conn, documentoListino.getId(), "LISTINO");
				//inizio ad insrire il nuovo contabile
				if(documentoListino.getContabile() != null)
				{
					documentoListino.getContabile().setIdObjectRif(documentoListino.getId());
					documentoListino.getContabile().setNomeObjectRif("LISTINO");	
					if(!gestCont.insertContabile(conn, documentoListino.getContabile())) result = false;
				}

				//inserisco gli articoli associati al listino
				if(documentoListino.getMappaArticoli() != null && !documentoListino.getMappaArticoli().isEmpty())
				{
					int posizione = 0;
					Iterator iCar = documentoListino.getMappaArticoli().keySet().iterator();
					while (iCar.hasNext()) 
					{
						ArticoloListino artListino = (ArticoloListino) documentoListino.getMappaArticoli().get(iCar.next());
						artListino.setIdListino(retVal);
						// posizione advances only after a successful insert, so stored positions
						// stay consecutive from 0. The read path orders by posizione, so this
						// loop's map order becomes the display order.
						artListino.setPosizione(posizione);
						if(this.insertArticoloListino(conn, artListino)) posizione++;
					}

					//genero e inserisco il costo prezzo input del documento
					//controllo se ha lo stato giusto e considero solo gli articoli se li ha
					if("SI".equals(documentoListino.getGeneraCostoPrezzo()) && (documentoListino.getStato() == null || documentoListino.getStato().getId() != 6))
					{
						GestioneCostiPrezziInput gestCPI = new GestioneCostiPrezziInput();
						CostoPrezzoInput cPI = gestCPI.getCPinputFromListino(conn, documentoListino, null);
						if(cPI != null && !cPI.getMappaArticoli().isEmpty()) gestCPI.insertCostoPrezzoInputReturnID(conn, cPI);
					}

				}

				// Failed article inserts do not change the result; only a failed contabile insert
				// turns it into -2.
				if(!result) retVal = -2;
			}
		}	
		finally
		{
			try { sthInsert.close(); sthInsert = null; } catch (Exception e) {sthInsert = null;}
		}

		return retVal;
	}

	/**
	 * Updates only the PDF link and last editor. Returns true when at least one row changed and
	 * false for an unknown id.
	 */
	public boolean setLinkPDFDocumentoListino(Connection conn, int idListino, String linkPdfListino, String idOwner) throws SQLException {
		//ATTENZIONE NON CHIUDERE LA CONNESSIONE
		PreparedStatement sth = null;
		boolean retVal = false;
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("listini")).append(" set ");
			sb.append("linkPDF=?, ownerModifica=? ");
			sb.append("WHERE id = ? ");

			sth = conn.prepareStatement(sb.toString());

			sth.setString(1, linkPdfListino);
			sth.setString(2, idOwner);
			sth.setInt(3, idListino);
			int rowsUpdate = sth.executeUpdate();

			if (rowsUpdate != 0) retVal = true;
		}
		finally
		{
			try { sth.close(); sth = null; } catch (Exception e) {sth = null;}
		}
		return retVal;
	}

	/**
	 * Updates only the state and last editor. The state id is stored as given, and the read path
	 * maps only 4 and 5 back to Stato objects.
	 */
	public boolean setIDStatoDocumentoListino(Connection conn, int idListino, int idStato, String idOwner) throws SQLException {
		//ATTENZIONE NON CHIUDERE LA CONNESSIONE
		PreparedStatement sth = null;
		boolean retVal = false;
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("listini")).append(" set ");
			sb.append("statoListino=?, ownerModifica=? ");
			sb.append("WHERE id = ? ");
			sth = conn.prepareStatement(sb.toString());

			sth.setInt(1, idStato);
			sth.setString(2, idOwner);
			sth.setInt(3, idListino);
			int rowsUpdate = sth.executeUpdate();

			if (rowsUpdate != 0) retVal = true;
		}
		finally
		{
			try { sth.close(); sth = null; } catch (Exception e) {sth = null;}
		}
		return retVal;
	}

	/**
	 * Optimistic update: the row changes only if its timeStampModifica still equals the bean's
	 * value. If another save happened in between, nothing is written and false is returned.
	 */
	public boolean updateDocumentoListino(Connection conn, DocumentoListino documentoListino) throws SQLException {
		//ATTENZIONE NON CHIUDERE LA CONNESSIONE
		PreparedStatement sth = null;
		boolean retVal = false;
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("listini")).append(" set ");
			sb.append("numero=?, contatore=?, data=?, anno=?, statoListino=?, generaCostoPrezzo=?, ");
			sb.append("annotazioni=?, vostroRiferimento=?, idCliente=?, idMyBanca=?, ");
			sb.append("linkPDF=?, ownerModifica=?, timeStampModifica=? ");
			// Matching on the old timestamp is what detects concurrent edits, so the bean must
			// carry the value read when the form was loaded.
			sb.append("WHERE id = ? and timeStampModifica=? ");
			sth = conn.prepareStatement(sb.toString());

			sth.setString(1, documentoListino.getNumero());
			sth.setInt(2, documentoListino.getContatore());
			sth.setString(3, documentoListino.getData());
			sth.setString(4, documentoListino.getAnno());
			sth.setInt(5, documentoListino.getStato() != null ? documentoListino.getStato().getId() : -1);
			sth.setString(6, documentoListino.getGeneraCostoPrezzo());
			sth.setString(7, documentoListino.getAnnotazioni());
			sth.setString(8, documentoListino.getVostroRiferimento());
			sth.setInt(9, documentoListino.getCliente() != null ? documentoListino.getCliente().getId() : -1);
			sth.setInt(10, documentoListino.getMyBanca() != null ? documentoListino.getMyBanca().getId() : -1);
			sth.setString(11, documentoListino.getLinkPDF());
			sth.setString(12, documentoListino.getOwnerModifica());

			// A fresh modification timestamp is written, so any other copy of the form holding the
			// old one will fail its update.
			sth.setString(13, Long.toString(System.currentTimeMillis()));

			sth.setInt(14, documentoListino.getId());
			sth.setString(15, documentoListino.getTimeStampModifica());

			int rowsUpdate = sth.executeUpdate();

			if (rowsUpdate != 0) retVal = true;

			// Dependent data is rewritten only after the header update succeeded, so a rejected
			// save leaves contabile, articles and cost/price input untouched.
			if(retVal)
			{
				//aggiorno il contabile associata al listino
				GestioneContabile gestCont = new GestioneContabile();
				//mi assicuro non ce ne siano altri collegati allo stesso listino
				gestCont.deleteContabileFromObj(conn, documentoListino.getId(), "LISTINO");
				//inizio ad insrire il nuovo contabile
				if(documentoListino.getContabile() != null)
				{
					documentoListino.getContabile().setIdObjectRif(documentoListino.getId());
					documentoListino.getContabile().setNomeObjectRif("LISTINO");	
					// Here the contabile insert result is ignored: the method still returns true
					// if this step fails.
					gestCont.insertContabile(conn, documentoListino.getContabile());
				}

				//aggiorno i suoi articoli
				deleteArticoliListinoFromIdListino(conn, documentoListino.getId());
				//inserisco gli articoli associati al listino
				if(documentoListino.getMappaArticoli() != null && !documentoListino.getMappaArticoli().isEmpty())
				{
					int posizione = 0;
					Iterator iCar = documentoListino.getMappaArticoli().keySet().iterator();
					while (iCar.hasNext()) 
					{
						ArticoloListino artListino = (ArticoloListino) documentoListino.getMappaArticoli().get(iCar.next());
						artListino.setIdListino(documentoListino.getId());
						artListino.setPosizione(posizione);
						if(this.insertArticoloListino(conn, artListino)) posizione++;
					}

				}

				//rigenero il costo prezzo input del documento
				GestioneCostiPrezziInput gestCPI = new GestioneCostiPrezziInput();
				// The old cost/price input is always removed, even when regeneration is not
				// requested, so switching generaCostoPrezzo away from "SI" deletes it.
				gestCPI.deleteCostoPrezzoInput(conn, documentoListino.getId(), "LISTINO");
				//controllo se ha lo stato giusto e considero solo gli articoli se li ha
				if("SI".equals(documentoListino.getGeneraCostoPrezzo()) && (documentoListino.getStato() == null || documentoListino.getStato().getId() != 6))
				{
					CostoPrezzoInput cPI = gestCPI.getCPinputFromListino(conn, documentoListino, null);
					if(cPI != null && !cPI.getMappaArticoli().isEmpty()) gestCPI.insertCostoPrezzoInputReturnID(conn, cPI);
				}
			}
		}
		finally
		{
			try { sth.close(); sth = null; } catch (Exception e) {sth = null;}
		}
		return retVal;
	}

	/**
	 * Deletes a listino and then its articles. Returns true when the header row was deleted; an
	 * SQLException is printed and yields false.
	 */
	public boolean deleteDocumentoListino(Connection conn, int id)  
	{//	 la connessione deve essere chiusa dopo l'invocazione
		boolean retVal = false;
		PreparedStatement sth = null;
		try 
		{
			String sql = "delete from "+StringUtility.getNomeTable("listini")+" where id=? ";	                
			sth = conn.prepareStatement(sql);
			sth.setInt(1, id); 
			int rows = sth.executeUpdate();
			if (rows > 0) 
			{
				retVal = true;
				//elimino gli articoli associati al listino
				boolean result = this.deleteArticoliListinoFromIdListino(conn, id);
				// Cost/price input is deleted only when at least one article row was removed,
				// because deleteArticoliListinoFromIdListino returns false when there were none.
				if(result)
				{
					//elimino il costoPrezzoInput associato a questo documento listino
					GestioneCostiPrezziInput gestCPI = new GestioneCostiPrezziInput();
					gestCPI.deleteCostoPrezzoInput(conn, id, "LISTINO");
				}					
			}
		}
		catch (SQLException sqE) {sqE.printStackTrace();}
		finally 
		{
			try {sth.close();sth = null;} catch (Exception e) {sth = null;}
		}	
		return retVal;
	}

	/**
	 * Deletes every article row of one listino. Returns true only if at least one row was removed,
	 * so a listino without articles gives false; SQL errors are printed and also give false.
	 */
	public boolean deleteArticoliListinoFromIdListino(Connection conn, int idListino)  
	{//	 la connessione deve essere chiusa dopo l'invocazione
		boolean retVal = false;
		PreparedStatement sth = null;
		try 
		{
			String sql = "delete from "+StringUtility.getNomeTable("listiniArticoli")+" where idListino=? ";	                
			sth = conn.prepareStatement(sql);
			sth.setInt(1, idListino); 
			int rows = sth.executeUpdate();
			if (rows > 0) 
			{
				retVal = true;						
			}
		}
		catch (SQLException sqE) {sqE.printStackTrace();}
		finally 
		{
			try {sth.close();sth = null;} catch (Exception e) {sth = null;}
		}	
		return retVal;
	}


	/**
	 * Flattens a listino into the form field names the edit page uses: numbers are converted to
	 * strings, nested objects add their keys only when present, and a null document yields an
	 * empty map.
	 */
	public HashMap getMappaDatiListinoPerForm(DocumentoListino documentoListino)  {
		HashMap retVal = new HashMap();
		if(documentoListino != null)
		{
			retVal.put("idListino", Integer.toString(documentoListino.getId()));
			retVal.put("numeroListino", documentoListino.getNumero());
			retVal.put("contatoreListino", Integer.toString(documentoListino.getContatore()));
			retVal.put("annoListino", documentoListino.getAnno());
			retVal.put("dataListino", documentoListino.getData());

			retVal.put("annotazioniListino", documentoListino.getAnnotazioni());
			retVal.put("vostroRiferimentoListino", documentoListino.getVostroRiferimento());

			if(documentoListino.getStato() != null) retVal.put("statoListino", Integer.toString(documentoListino.getStato().getId()));
			retVal.put("generaCostoPrezzoListino", documentoListino.getGeneraCostoPrezzo());

			if(documentoListino.getCliente() != null)
			{
				retVal.put("idCliListino", Integer.toString(documentoListino.getCliente().getId()));
				retVal.put("codiceCliListino", documentoListino.getCliente().getCodice());
				retVal.put("nomeCliListino", documentoListino.getCliente().getNome());
				retVal.put("cognomeCliListino", documentoListino.getCliente().getCognome());
				retVal.put("mailCliListino", documentoListino.getCliente().getMail());

				retVal.put("pIVA_CFCliListino", documentoListino.getCliente().getPartitaIVA());
			}

			if(documentoListino.getContabile() != null)
			{
				retVal.put("bancaCliListino", documentoListino.getContabile().getBanca());
				retVal.put("ibanCliListino", documentoListino.getContabile().getIban());
				retVal.put("abiCliListino", documentoListino.getContabile().getAbi());
				retVal.put("cabCliListino", documentoListino.getContabile().getCab());

				// Payment terms travel by id, VAT by code, so the form selects must use those same
				// values.
				if(documentoListino.getContabile().getCondizioniPagamento() != null)retVal.put("idCondizioniPagamentoCliContListino", Integer.toString(documentoListino.getContabile().getCondizioniPagamento().getId()));
				if(documentoListino.getContabile().getAliquotaIva() != null)		retVal.put("codAliquotaIvaCliContListino", documentoListino.getContabile().getAliquotaIva().getCodice());
				retVal.put("rifAliquotaIvaCliContListino", documentoListino.getContabile().getRifAliquotaIva());
				retVal.put("timeStampInizioAliquotaIvaCliContListino", documentoListino.getContabile().getTimeStampInizioAliquotaIva());
				retVal.put("timeStampFineAliquotaIvaCliContListino", documentoListino.getContabile().getTimeStampFineAliquotaIva());
			}

			if(documentoListino.getMyBanca() != null)
			{
				retVal.put("idMyBancaListino", Integer.toString(documentoListino.getMyBanca().getId()));
			}

			retVal.put("owner", documentoListino.getOwner());
			retVal.put("timeStampCreazione", documentoListino.getTimeStampCreazione());
			retVal.put("timeModifica", documentoListino.getTimeStampModifica());
		}
		return retVal;
	}

	/**
	 * Same flattening for the search form, with "Search"-suffixed keys. A date range "from-to" is
	 * split into two fields the same way getElencoIdListini parses it.
	 */
	public HashMap getMappaDatiListinoSearchPerForm(DocumentoListino documentoListino) throws SQLException {
		HashMap retVal = new HashMap();
		if(documentoListino != null)
		{
			retVal.put("idListinoSearch", Integer.toString(documentoListino.getId()));
			retVal.put("numeroListinoSearch", documentoListino.getNumero());
			
			String data = "";
			String data2 = "";
			data = documentoListino.getData() != null ? documentoListino.getData() : "";
			// Without a "-" both date fields receive the same single value.
			data2 = data;
			if(data.contains("-"))
			{
				String[] strTmp = data.split("-");
				data = strTmp.length > 0 ? strTmp[0] : "";
				data2 = strTmp.length > 1 ? strTmp[1] : "";
			}			
			retVal.put("dataListinoSearch", data);
			retVal.put("dataListinoSearch2", data2);
			retVal.put("annotazioniListinoSearch", documentoListino.getAnnotazioni());
			retVal.put("vostroRiferimentoListinoSearch", documentoListino.getVostroRiferimento());

			if(documentoListino.getStato() != null) retVal.put("statoListinoSearch", Integer.toString(documentoListino.getStato().getId()));
			retVal.put("generaCostoPrezzoSearch", documentoListino.getGeneraCostoPrezzo());


			if(documentoListino.getCliente() != null)
			{
				retVal.put("idCliListinoSearch", Integer.toString(documentoListino.getCliente().getId()));
				retVal.put("codiceCliListinoSearch", documentoListino.getCliente().getCodice());
			}

			if(documentoListino.getContabile() != null)
			{
				retVal.put("bancaCliListinoSearch", documentoListino.getContabile().getBanca());
				retVal.put("ibanCliListinoSearch", documentoListino.getContabile().getIban());
				retVal.put("abiCliListinoSearch", documentoListino.getContabile().getAbi());
				retVal.put("cabCliListinoSearch", documentoListino.getContabile().getCab());
				if(documentoListino.getContabile().getCondizioniPagamento() != null)retVal.put("idCondizioniPagamnetoCliContListinoSearch", Integer.toString(documentoListino.getContabile().getCondizioniPagamento().getId()));
				if(documentoListino.getContabile().getAliquotaIva() != null)		retVal.put("codAliquotaIvaCliContListinoSearch", documentoListino.getContabile().getAliquotaIva().getCodice());
				retVal.put("rifAliquotaIvaCliContListinoSearch", documentoListino.getContabile().getRifAliquotaIva());
				retVal.put("timeStampInizioAliquotaIvaCliContListinoSearch", documentoListino.getContabile().getTimeStampInizioAliquotaIva());
				retVal.put("timeStampFineAliquotaIvaCliContListinoSearch", documentoListino.getContabile().getTimeStampFineAliquotaIva());
			}

			if(documentoListino.getMyBanca() != null)
			{
				retVal.put("idMyBancaListinoSearch", Integer.toString(documentoListino.getMyBanca().getId()));
			}

			retVal.put("owner", documentoListino.getOwner());
			retVal.put("timeStampCreazione", documentoListino.getTimeStampCreazione());
			retVal.put("timeModifica", documentoListino.getTimeStampModifica());
		}
		return retVal;
	}

	/**
	 * Builds the placeholder map for document templates, keyed by "{#name}" tokens. Missing
	 * client, seat or bank data becomes &nbsp; so table cells keep their height. Page number and
	 * count become span elements for the PDF renderer to fill.
	 */
	public HashMap getMappaReplaceListino(DocumentoListino docListino, ResourceBundle rb) {
		HashMap retVal = new HashMap();

		if(docListino != null)
		{
			retVal.put("{#pagenumber}", "<span id='pagenumber'/>");
			retVal.put("{#pagecount}", "<span id='pagecount'/>");

			retVal.put("{#numeroDoc}", docListino.getNumero());
			retVal.put("{#annoDoc}", docListino.getAnno());
			// data is epoch milliseconds as text, formatted here as dd-MM-yyyy for display.
			retVal.put("{#dataDoc}", StringUtility.getDataFromTimeStamp(docListino.getData(), "dd-MM-yyyy"));

			retVal.put("{#vostroRif}", docListino.getVostroRiferimento());
			retVal.put("{#annotazioni}", docListino.getAnnotazioni());


			//sede legale del cliente
			Sede sedeLegale = docListino.getCliente() != null ? docListino.getCliente().getSedeLegale() : null;

			retVal.put("{#indirizzoLeg}", sedeLegale != null ? StringUtility.sistemaCaratteriSpecialiHTML(sedeLegale.getIndirizzo()) : "&nbsp;");
			retVal.put("{#cittaLeg}", sedeLegale != null ? StringUtility.sistemaCaratteriSpecialiHTML(sedeLegale.getCitta()) : "&nbsp;");
			retVal.put("{#capLeg}", sedeLegale != null ? sedeLegale.getCap() : "&nbsp;");
			retVal.put("{#telefonoLeg}", sedeLegale != null ? sedeLegale.getTelefono() : "&nbsp;");
			retVal.put("{#provLeg}", sedeLegale != null ? sedeLegale.getProvincia(): "&nbsp;");
			retVal.put("{#faxLeg}", sedeLegale != null ? sedeLegale.getFax() : "&nbsp;");
			retVal.put("{#mailLeg}", sedeLegale != null ? sedeLegale.getMail() : "&nbsp;");
			retVal.put("{#mobileLeg}", sedeLegale != null ? sedeLegale.getMobile() : "&nbsp;");
			retVal.put("{#nazioneLeg}", sedeLegale != null ? sedeLegale.getNazione() : "&nbsp;");
			retVal.put("{#rifLeg}", sedeLegale != null ? StringUtility.sistemaCaratteriSpecialiHTML(sedeLegale.getRiferimento()) : "&nbsp;");

			//sede di invio documenti: l'amministrativa se abilitata, altrimenti la legale
			Sede sedeInvio = docListino.getCliente() != null ? docListino.getCliente().getSedeLegale() : null;
			if(docListino.getCliente() != null && docListino.getCliente().getSedeAmministrativa()!= null && "SI".equals(docListino.getCliente().getSedeAmministrativa().getInvioDocumenti()))  sedeInvio = docListino.getCliente().getSedeAmministrativa();
			retVal.put("{#indirizzoInvio}", sedeInvio != null ? StringUtility.sistemaCaratteriSpecialiHTML(sedeInvio.getIndirizzo()) : "&nbsp;");
			retVal.put("{#cittaInvio}", sedeInvio != null ? StringUtility.sistemaCaratteriSpecialiHTML(sedeInvio.getCitta()) : "&nbsp;");
			retVal.put("{#capInvio}", sedeInvio != null ? sedeInvio.getCap() : "&nbsp;");
			retVal.put("{#telefonoInvio}", sedeInvio != null ? sedeInvio.getTelefono() : "&nbsp;");
			retVal.put("{#provInvio}", sedeInvio != null ? sedeInvio.getProvincia() : "&nbsp;");
			retVal.put("{#faxInvio}", sedeInvio != null ? sedeInvio.getFax() : "&nbsp;");
			retVal.put("{#mailInvio}", sedeInvio != null ? sedeInvio.getMail() : "&nbsp;");
			retVal.put("{#mobileInvio}", sedeInvio != null ? sedeInvio.getMobile() : "&nbsp;");
			retVal.put("{#nazioneInvio}", sedeInvio != null ? sedeInvio.getNazione() : "&nbsp;");
			retVal.put("{#rifInvio}", sedeInvio != null ? StringUtility.sistemaCaratteriSpecialiHTML(sedeInvio.getRiferimento()) : "&nbsp;");

			//recupero il cliente per i suoi e suoi dati bancari
			Cliente cliente = docListino.getCliente();
			retVal.put("{#codiceCli}", cliente != null ? cliente.getCodice() : "&nbsp;");
			retVal.put("{#nomeCli}", cliente != null ? cliente.getNome() : "&nbsp;");
			retVal.put("{#cognomeCli}", cliente != null ? cliente.getCognome() : "&nbsp;");
			retVal.put("{#mailCli}", cliente != null ? cliente.getMail() : "&nbsp;");

			String strPiva = "";
			if(cliente != null)
			{
				if(!"".equals(cliente.getPartitaIVA()))
				{
					//in alcuni casi si usa solo la x
					if(!"x".equalsIgnoreCase(cliente.getPartitaIVA()))
					{
						strPiva = cliente.getPartitaIVA();
					}
				}
			}
			retVal.put("{#pIVACli}", strPiva);

			String strCF = "";
			if(cliente != null)
			{
				if(!"".equals(cliente.getCodiceFiscale()))
				{
					//in alcuni casi si usa solo la x
					if(!"x".equalsIgnoreCase(cliente.getCodiceFiscale()))
					{
						strCF = cliente.getCodiceFiscale();
					}
				}
			}
			retVal.put("{#CFCli}", strCF);

			// The combined field prefers the VAT number and falls back to the tax code: VAT "x"
			// with tax code "ABC" gives "ABC", and both absent gives &nbsp;.
			String strPivaOCF = !"".equals(strPiva) ? strPiva : (!"".equals(strCF) ? strCF : "&nbsp;");
			retVal.put("{#pIVA_CFCli}", strPivaOCF);

			String strPec="";
			if(cliente!=null)
			{
				if(!"".equals(cliente.getPec()))
				{
					if(!"x".equalsIgnoreCase(cliente.getPec()))
					{
						strPec=cliente.getPec();
					}
				}
			}

			retVal.put("{#pecCli}", strPec);
			// Unlike most fields, a missing client gives an empty SDI code rather than &nbsp;.
			retVal.put("{#codiceSDICli}", cliente != null ? cliente.getCodiceSDI(): "");

			Contabile contabileCliente = docListino.getContabile();
			retVal.put("{#bancaCli}", contabileCliente != null ? contabileCliente.getBanca() : "&nbsp;");
			retVal.put("{#IBANCli}", contabileCliente != null ? contabileCliente.getIban() : "&nbsp;");
			retVal.put("{#abiCli}", contabileCliente != null ? contabileCliente.getAbi() : "&nbsp;");
			retVal.put("{#cabcli}", contabileCliente != null ? contabileCliente.getCab() : "&nbsp;");

			// The default is set first and overwritten only when payment terms exist; the VAT name
			// below follows the same pattern.
			retVal.put("{#condPay}", "&nbsp;");
			if(contabileCliente != null && contabileCliente.getCondizioniPagamento() != null)
			{
				retVal.put("{#condPay}", contabileCliente.getCondizioniPagamento().getCodice());
			}
			retVal.put("{#aliquotaCli}", "&nbsp;");
			if(contabileCliente != null && contabileCliente.getAliquotaIva() != null)
			{
				retVal.put("{#aliquotaCli}", contabileCliente.getAliquotaIva().getNome() );
			}

			retVal.put("{#myIBAN}", docListino.getMyBanca() != null ? docListino.getMyBanca().getIban() : "&nbsp;");
			retVal.put("{#myABI}", docListino.getMyBanca() != null ? docListino.getMyBanca().getAbi() : "&nbsp;");
			retVal.put("{#myCAB}", docListino.getMyBanca() != null ? docListino.getMyBanca().getCab() : "&nbsp;");
			retVal.put("{#mySwift}", docListino.getMyBanca() != null ? docListino.getMyBanca().getSwift() : "&nbsp;");
		}
		return retVal;
	}

	/**
	 * Checks whether another listino (a different id) already uses this number in the same year.
	 * If so, it returns the localized message under the form key "numeroListino"; otherwise it
	 * returns an empty map.
	 */
	public HashMap getElencoInfoDocumentoListinoGiaPresenti(Connection conn, DocumentoListino documentoListino, ResourceBundle rb) throws SQLException
	{
		// ATTENZIONE NON CHIUDERE LA CONNESSIONE
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("listini")).append(" ");
			sb.append("WHERE ( ");
			sb.append("numero = ? and anno = ?  ");
			sb.append(" ) and id != ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, documentoListino.getNumero());
			sth.setString(2, documentoListino.getAnno());
			sth.setInt(3, documentoListino.getId());
			rs = sth.executeQuery();
			// Only the first duplicate is needed to report the clash.
			if (rs.next()) // controllo solo il primo
			{
				if (documentoListino.getNumero().equalsIgnoreCase(rs.getString("numero")))
				{
					String msg = StringUtility.getStrLocale(rb, "gestListino.numero", "");
					retVal.put("numeroListino", msg);
				}
			}
		}
		finally
		{
			try { sth.close(); sth = null; } catch (Exception e) {sth = null;}
			try { rs.close(); rs = null; } catch (Exception e) {rs = null;}
		}
		return retVal;
	}	

	/**
	 * Validates a listino before saving and returns messages keyed by form field. A
	 * NullPointerException from missing data is caught and reported under "nullo" instead of
	 * propagating.
	 */
	public HashMap getElencoInfoDocumentoListinoNonValidi(Connection conn, DocumentoListino documentoListino, String permettiImponibileZero, ResourceBundle rb) {
		HashMap retVal = new HashMap();

		try
		{
			// Only an empty string is flagged here; a null date passes this check.
			if("".equals(documentoListino.getData())					)			{ String msg = StringUtility.getStrLocale(rb, "gestListino.inserireDataListino", ""); retVal.put("dataListino",msg); }

			if(documentoListino.getCliente() == null					) { String msg = StringUtility.getStrLocale(rb, "gestListino.inserireCliente", ""); retVal.put("idCliListino",msg); }

			if(documentoListino.getContabile() != null)
			{
				//controllo se i dati Contabile sono validi
				GestioneContabile gestCont = new GestioneContabile();
				// Contabile problems come from GestioneContabile, using the "CliListino" suffix so
				// the keys match this form's field names.
				retVal.putAll(gestCont.getElencoInfoContabileNonValidi(documentoListino.getContabile(), "CliListino", rb));
			}

			if(documentoListino.getMappaArticoli() != null)
			{
				Iterator iMappArt = (documentoListino.getMappaArticoli().keySet()).iterator();
				while (iMappArt.hasNext())
				{
					ArticoloListino artListino = (ArticoloListino) documentoListino.getMappaArticoli().get(iMappArt.next());

					if (artListino != null)
					{
						if (!"NOTA".equalsIgnoreCase(artListino.getTipo()))
						{
							// A non-NOTA row needs a positive quantity times price unless
							// permettiImponibileZero is "SI". Example: qta 2 and price 0 give 0
							// and are flagged. Every failing row writes the same "" key, so many
							// bad rows show one message.
							if (artListino.getQta() * artListino.getPrezzoBase() <= 0)
							{
								if (!"SI".equals(permettiImponibileZero))
								{
									String msg = StringUtility.getStrLocale(rb, "gestListino.qtaPrezzoArticoloNonValido", "");
									retVal.put("", msg);
								}
							}
						}
					}
				}

			}
		}
		catch(NullPointerException npE){ npE.printStackTrace(); String msg = StringUtility.getStrLocale(rb, "gestListino.nullo", ""); retVal.put("nullo",msg);}
		return retVal;
	}

	/**
	 * Returns the ids of listini containing any of the given articles. A listino holding several
	 * of them appears once per matching row, so the list can contain duplicates.
	 */
	public LinkedList getElencoIdListinoContenentiListaIdArticoli(Connection conn, LinkedList listaIdArticoli) throws SQLException {
		//ATTENZIONE NON CHIUDERE LA CONNESSIONE
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT idListino, idArticolo ");
			sb.append("FROM ").append(StringUtility.getNomeTable("listiniArticoli")).append(" ");	
			sb.append("WHERE ").append(StringUtility.getSQLString("idArticolo", listaIdArticoli, true, false)).append(" ");

			sth = conn.prepareStatement(sb.toString());

			rs = sth.executeQuery();
			while (rs.next())
			{
				retVal.add(rs.getInt("idListino"));							
			}					
		}
		finally
		{
			try { sth.close(); sth = null; } catch (Exception e) {sth = null;}
			try { rs.close(); rs = null; } catch (Exception e) {rs = null;}
		}
		return retVal;
	}

	/**
	 * Loads a listino's article rows in posizione order into a map keyed by warehouse and article
	 * id. Unit of measure and VAT rate are resolved from lookup maps loaded once per call.
	 */
	public LinkedHashMap getElencoArticoliListinofromIdListino(Connection conn, int idListino, ResourceBundle rb) throws SQLException {
		//ATTENZIONE NON CHIUDERE LA CONNESSIONE
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap retVal = new LinkedHashMap();
		try
		{
			//mappo Unita Misura
			GestioneSettaggi gestSet = new GestioneSettaggi();
			LinkedHashMap mappaUnitaMisura= gestSet.getElencoUnitaMisura(conn, rb, true);

			//mappo Aliquote Iva
			LinkedHashMap mappaAliquoteIva = gestSet.getElencoAliquoteIva(conn, rb, true);

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idListino, idArticolo, codiceArticolo, tipo, descrizione, idUnitaMisura, ");
			sb.append("prezzo, imponibile, sconto, qta, idAliquotaIva, posizione, idMagazzino, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("listiniArticoli")).append(" ");
			sb.append("WHERE idListino = ? ");
			sb.append("order by posizione");

			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idListino);

			rs = sth.executeQuery();
			while (rs.next())
			{
				ArticoloListino artListino = new ArticoloListino();

				artListino.setId(rs.getInt("id"));
				artListino.setIdListino(rs.getInt("idListino"));
				artListino.setIdArticolo(rs.getInt("idArticolo"));
				artListino.setCodiceArticolo(rs.getString("codiceArticolo"));
				artListino.setTipo(rs.getString("tipo"));
				artListino.setDescrizione(rs.getString("descrizione"));

				//prendo l'unita misura salvata se e' ancora presente a DB
				int idUnitaMisura = rs.getInt("idUnitaMisura")<=0 ? -1 : rs.getInt("idUnitaMisura");
				artListino.setUnitaMisura((UnitaMisura) mappaUnitaMisura.get(idUnitaMisura));

				artListino.setPrezzoBase(rs.getDouble("prezzo"));
				artListino.setImponibile(rs.getDouble("imponibile"));
				artListino.setSconto(rs.getDouble("sconto"));
				artListino.setQta(rs.getDouble("qta"));

				int idAliquotaIva = rs.getInt("idAliquotaIva")<=0 ? -1 : rs.getInt("idAliquotaIva");
				artListino.setAliquotaIva((AliquotaIva) mappaAliquoteIva.get(idAliquotaIva));

				artListino.setPosizione(rs.getInt("posizione"));
				artListino.setIdMagazzino(rs.getInt("idMagazzino"));
				artListino.setOwner(rs.getString("owner"));
				artListino.setOwnerModifica(rs.getString("ownerModifica"));
				artListino.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				artListino.setTimeStampModifica(rs.getString("timeStampModifica"));

				// Two rows with the same warehouse and article id share a key, so the later row
				// replaces the earlier value while keeping the earlier position in the map.
				String keyMappa = StringUtility.getKeyMappaArticolo(artListino.getIdMagazzino(), artListino.getIdArticolo());
				retVal.put(keyMappa, artListino);							
			}					
		}
		finally
		{
			try { sth.close(); sth = null; } catch (Exception e) {sth = null;}
			try { rs.close(); rs = null; } catch (Exception e) {rs = null;}
		}
		return retVal;
	}

	/**
	 * Loads a single article row by its own id, with the same lookup rules as
	 * getElencoArticoliListinofromIdListino; the result is null when the id does not exist.
	 */
	public ArticoloListino getArticoloListinoFromId(Connection conn, int id, ResourceBundle rb) throws SQLException {
		//ATTENZIONE NON CHIUDERE LA CONNESSIONE
		PreparedStatement sth = null;
		ResultSet rs = null;
		ArticoloListino retVal = null;
		try
		{
			//mappo Unita Misura
			GestioneSettaggi gestSet = new GestioneSettaggi();
			LinkedHashMap mappaUnitaMisura= gestSet.getElencoUnitaMisura(conn, rb, true);

			//mappo Aliquote Iva
			LinkedHashMap mappaAliquoteIva = gestSet.getElencoAliquoteIva(conn, rb, true);

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idListino, idArticolo, codiceArticolo, tipo, descrizione, idUnitaMisura, ");
			sb.append("prezzo, imponibile, sconto, qta, idAliquotaIva, posizione, idMagazzino, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("listiniArticoli")).append(" ");
			sb.append("WHERE id = ?");

			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while (rs.next())
			{
				retVal = new ArticoloListino();

				retVal.setId(rs.getInt("id"));
				retVal.setIdListino(rs.getInt("idListino"));
				retVal.setIdArticolo(rs.getInt("idArticolo"));
				retVal.setCodiceArticolo(rs.getString("codiceArticolo"));
				retVal.setTipo(rs.getString("tipo"));
				retVal.setDescrizione(rs.getString("descrizione"));

				//prendo l'unita misura salvata se e' ancora presente a DB
				int idUnitaMisura = rs.getInt("idUnitaMisura")<=0 ? -1 : rs.getInt("idUnitaMisura");
				retVal.setUnitaMisura((UnitaMisura) mappaUnitaMisura.get(idUnitaMisura));

				retVal.setPrezzoBase(rs.getDouble("prezzo"));
				retVal.setImponibile(rs.getDouble("imponibile"));
				retVal.setSconto(rs.getDouble("sconto"));
				retVal.setQta(rs.getDouble("qta"));

				int idAliquotaIva = rs.getInt("idAliquotaIva")<=0 ? -1 : rs.getInt("idAliquotaIva");
				retVal.setAliquotaIva((AliquotaIva) mappaAliquoteIva.get(idAliquotaIva));

				retVal.setPosizione(rs.getInt("posizione"));
				retVal.setIdMagazzino(rs.getInt("idMagazzino"));
				retVal.setOwner(rs.getString("owner"));
				retVal.setOwnerModifica(rs.getString("ownerModifica"));
				retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				retVal.setTimeStampModifica(rs.getString("timeStampModifica"));															
			}					
		}
		finally
		{
			try { sth.close(); sth = null; } catch (Exception e) {sth = null;}
			try { rs.close(); rs = null; } catch (Exception e) {rs = null;}
		}
		return retVal;
	}

	/**
	 * For each listino, finds the latest creation or modification time among its catalogue
	 * articles, joining the article rows of type 'ARTICOLO' to the articoli table. The result maps
	 * Integer listino id to that time as a String; daAggiornare uses it to detect stale documents.
	 */
	public HashMap getMappaMaxDataArticoliListinofromListaIdListino(Connection conn, LinkedList listaIdListino) throws SQLException {
		//ATTENZIONE NON CHIUDERE LA CONNESSIONE
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		LinkedList listaDate = new LinkedList();
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT listinoArt.idListino as idListino, art.timeStampCreazione as timeStampCreazione, ");
			sb.append("art.timeStampModifica as timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("listiniArticoli")).append(" as listinoArt, ");
			sb.append(""+StringUtility.getNomeTable("articoli")+" as art ");
			sb.append("WHERE ").append(StringUtility.getSQLString("listinoArt.idListino", listaIdListino, true, false)).append(" ");
			sb.append("and listinoArt.tipo = 'ARTICOLO' and listinoArt.idArticolo=art.id ");

			sth = conn.prepareStatement(sb.toString());

			rs = sth.executeQuery();
			while (rs.next())
			{
				Integer idListino = rs.getInt("idListino");

				// One list is reused for every row: it holds this row's two timestamps plus the
				// running value for the same listino, so the stored value becomes the maximum
				// across all its rows. The running value is null the first time a listino appears.
				listaDate.clear();
				listaDate.add(rs.getString("timeStampCreazione"));
				listaDate.add(rs.getString("timeStampModifica"));
				listaDate.add(retVal.get(idListino));

				retVal.put(idListino, Long.toString(StringUtility.getUltimoTimeStampFromListaTimeStamp(listaDate))); 							
			}								
		}
		finally
		{
			try { sth.close(); sth = null; } catch (Exception e) {sth = null;}
			try { rs.close(); rs = null; } catch (Exception e) {rs = null;}
		}
		return retVal;
	}

	/**
	 * Inserts one article row, returning true when a row was written. Timestamps and owner are
	 * copied from the bean, not generated here.
	 */
	public boolean insertArticoloListino(Connection conn, ArticoloListino articoloListino) throws SQLException  {
		//ATTENZIONE NON CHIUDERE LA CONNESSIONE
		PreparedStatement sthInsert = null;
		boolean retVal = false;
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("listiniArticoli")).append(" ");
			sb.append("(idListino, idArticolo, codiceArticolo, tipo, descrizione, idUnitaMisura, prezzo, ");
			sb.append("imponibile, sconto, qta, idAliquotaIva, posizione, idMagazzino, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica) ");
			sb.append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");

			sthInsert = conn.prepareStatement(sb.toString());

			sthInsert.setInt(1, articoloListino.getIdListino());
			sthInsert.setInt(2, articoloListino.getIdArticolo());
			sthInsert.setString(3, articoloListino.getCodiceArticolo());
			sthInsert.setString(4, articoloListino.getTipo());
			sthInsert.setString(5, articoloListino.getDescrizione());

			//inserisco l'unitamisura se c'e' altrimenti metto -1
			int idUnitaMisura = -1;
			if(articoloListino.getUnitaMisura() != null)	idUnitaMisura = articoloListino.getUnitaMisura().getId();
			sthInsert.setInt(6, idUnitaMisura);

			sthInsert.setDouble(7, articoloListino.getPrezzoBase());
			sthInsert.setDouble(8, articoloListino.getImponibile());
			sthInsert.setDouble(9, articoloListino.getSconto());
			sthInsert.setDouble(10, articoloListino.getQta());

			int idAliquotaIva = -1;
			if(articoloListino.getAliquotaIva() != null)	idAliquotaIva = articoloListino.getAliquotaIva().getId();
			sthInsert.setInt(11, idAliquotaIva);

			sthInsert.setInt(12, articoloListino.getPosizione());
			sthInsert.setInt(13, articoloListino.getIdMagazzino());
			sthInsert.setString(14, articoloListino.getOwner());
			sthInsert.setString(15, articoloListino.getOwnerModifica());
			sthInsert.setString(16, articoloListino.getTimeStampCreazione());						
			sthInsert.setString(17, articoloListino.getTimeStampModifica());						

			int rowsInsert = sthInsert.executeUpdate();
			if (rowsInsert > 0) retVal = true;
		}	
		finally
		{
			try { sthInsert.close(); sthInsert = null; } catch (Exception e) {sthInsert = null;}
		}
		return retVal;
	}

	/**
	 * Deletes one article row by its own id. Returns true if a row was removed; SQL errors are
	 * printed and give false.
	 */
	public boolean deleteArticoloListinoFromId(Connection conn, int id)  
	{//	 la connessione deve essere chiusa dopo l'invocazione
		boolean retVal = false;
		PreparedStatement sth = null;
		try 
		{
			String sql = "delete from "+StringUtility.getNomeTable("listiniArticoli")+" where id=? ";	                
			sth = conn.prepareStatement(sql);
			sth.setInt(1, id); 
			int rows = sth.executeUpdate();
			if (rows > 0) 
			{
				retVal = true;						
			}
		}
		catch (SQLException sqE) {sqE.printStackTrace();}
		finally 
		{
			try {sth.close();sth = null;} catch (Exception e) {sth = null;}
		}	
		return retVal;
	}

	/**
	 * Flattens one article row into the article form's fields, formatting numbers with
	 * StringUtility.getStrFromDouble.
	 */
	public HashMap getMappaDatiArticoloListinoPerForm(ArticoloListino artListino) throws SQLException {
		HashMap retVal = new HashMap();
		if(artListino != null)
		{
			retVal.put("idARTListino", Integer.toString(artListino.getId()));
			// Spaces in the code become &nbsp; so they survive HTML display; a null code gives an
			// empty string.
			retVal.put("codiceARTListino", artListino.getCodiceArticolo() != null ? (artListino.getCodiceArticolo().replaceAll(" ", "&nbsp;")) :"");
			retVal.put("tipoARTListino", artListino.getTipo());
			retVal.put("descrizioneARTListino", artListino.getDescrizione());

			if(artListino.getUnitaMisura() != null) retVal.put("idUnitaMisuraARTListino", Integer.toString(artListino.getUnitaMisura().getId()));
			// A negative discount is shown as an empty field.
			retVal.put("scontoARTListino",	artListino.getSconto()<0 ? "" : StringUtility.getStrFromDouble(artListino.getSconto()));

			retVal.put("prezzoARTListino", StringUtility.getStrFromDouble(artListino.getPrezzoBase()));
			retVal.put("imponibileARTListino", StringUtility.getStrFromDouble(artListino.getImponibile()));
			retVal.put("qtaARTListino", StringUtility.getStrFromDouble(artListino.getQta()));

			if(artListino.getAliquotaIva() != null) retVal.put("idAliquotaIvaARTListino", Integer.toString(artListino.getAliquotaIva().getId())); 
			retVal.put("idMagazzinoARTListino", Integer.toString(artListino.getIdMagazzino())); 

			retVal.put("owner", artListino.getOwner());
			retVal.put("timeStampCreazione", artListino.getTimeStampCreazione());
			retVal.put("timeModifica", artListino.getTimeStampModifica());
		}
		return retVal;
	}

	/**
	 * Returns a "nullo" message when the article row has no meaningful content, or when checking
	 * it throws a NullPointerException, such as for a null article.
	 */
	public HashMap getElencoInfoArticoloListinoNonValidi(ArticoloListino artListino, ResourceBundle rb)
	{
		HashMap retVal = new HashMap();

		try
		{
			//controllo se i dati Articolo sono validi
			if(isBlank(artListino))	{ String msg = StringUtility.getStrLocale(rb, "salvaModificheArticoloListino.vuoto", "");retVal.put("nullo", msg);}
		}
		catch(NullPointerException npE){ npE.printStackTrace(); String msg = StringUtility.getStrLocale(rb, "salvaModificheArticoloListino.nullo", ""); retVal.put("nullo",msg);}

		return retVal;
	}

	/**
	 * True when none of the identifying or pricing fields is set. Each set field is appended to a
	 * buffer, and an empty buffer means blank. Quantity is not checked, so a row with only a
	 * quantity counts as blank; an empty code or description appends nothing and also counts as
	 * blank.
	 */
	public boolean isBlank(ArticoloListino artListino) {
		boolean retVal = false;
		StringBuilder sb = new StringBuilder();
		if(artListino.getIdArticolo() > 0)sb.append(artListino.getIdArticolo());
		if(artListino.getCodiceArticolo() != null)sb.append(artListino.getCodiceArticolo());
		if(artListino.getDescrizione() != null)sb.append(artListino.getDescrizione());
		// Any non-zero price or taxable amount counts, negative ones included, while the discount
		// counts only when positive.
		if(artListino.getPrezzoBase() != 0)sb.append(artListino.getPrezzoBase());
		if(artListino.getImponibile() != 0)sb.append(artListino.getImponibile());
		if(artListino.getSconto() > 0)sb.append(artListino.getSconto());

		if(artListino.getUnitaMisura()!=null 	&& artListino.getUnitaMisura().getId()!=-1)			sb.append(artListino.getUnitaMisura().getId());
		if(artListino.getAliquotaIva()!=null 	&& artListino.getAliquotaIva().getId()!=-1)			sb.append(artListino.getAliquotaIva().getId());

		if(sb.length()==0) retVal = true;
		return retVal;
	}

	/**
	 * Returns the two listino states keyed by Integer id: 4 for open and 5 for closed, with names
	 * and descriptions from the resource bundle. Lookups with -1 or any other id return null.
	 */
	public HashMap getElencoStatoListino(ResourceBundle rb) throws SQLException {
		HashMap retVal = new HashMap();
		Stato statoCli = new Stato();

		//stato aperto
		statoCli.setId(4);
		statoCli.setNome(StringUtility.getStrLocale(rb, "statoListinoAperto.nome", ""));
		statoCli.setDescrizione(StringUtility.getStrLocale(rb, "statoListinoAperto.descrizione", ""));
		retVal.put(statoCli.getId(),statoCli);

		//stato chiuso
		statoCli = new Stato();
		statoCli.setId(5);
		statoCli.setNome(StringUtility.getStrLocale(rb, "statoListinoChiuso.nome", ""));
		statoCli.setDescrizione(StringUtility.getStrLocale(rb, "statoListinoChiuso.descrizione", ""));
		retVal.put(statoCli.getId(),statoCli);

		return retVal;
	}

	/**
	 * Returns a Stato for 0 (the search-all choice), 4 or 5, and null for any other id.
	 */
	public Stato getStatoListinoFromId(int id, ResourceBundle rb)
	{
		Stato retVal = new Stato();

		switch (id)
		{
		case 0:
			retVal.setId(id);
			retVal.setNome(StringUtility.getStrLocale(rb, "statoSearchAll.nome", ""));
			retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoSearchAll.descrizione", ""));
			break;
		case 4:
			retVal.setId(id);
			retVal.setNome(StringUtility.getStrLocale(rb, "statoListinoAperto.nome", ""));
			retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoListinoAperto.descrizione", ""));
			break;
		case 5:
			retVal.setId(id);
			retVal.setNome(StringUtility.getStrLocale(rb, "statoListinoChiuso.nome", ""));
			retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoListinoChiuso.descrizione", ""));
			break;			
		default:

			retVal = null;
			break;
		}

		return retVal;
	}	

	/**
	 * Renders the listino to PDF bytes. It fills the HTML template, renders it with Flying Saucer
	 * (ITextRenderer), and on multi-page output gives only the last page the {#%#} footer content.
	 * Any failure is printed and the returned stream may be empty.
	 */
	public ByteArrayOutputStream creaPDF(Connection c, String urlContext, String dirTemp, ResourceBundle rb, DocumentoListino docListino) {
		//recupero il template piu' aggiornato dal DB
		GestioneFileDB gestFileDB = new GestioneFileDB();
		GestioneTemplate gestTemp = new GestioneTemplate();
		String template_xhtml = gestFileDB.getStringFromFileDB(c, "LISTINO.template", rb);		
		String template_rigaCorpo = gestFileDB.getStringFromFileDB(c, "LISTINO.templateRiga", rb);	

		// This path is used both as the {#pathFileTemplate} value for template resources and as
		// the font directory for the renderer.
		String pathFileTemplate = gestTemp.caricaFileTemplateListinoFromFileDB(c, dirTemp, rb);


		ByteArrayOutputStream baosOut = new ByteArrayOutputStream();

		//sistemo tutti i caratteri speciali che lo richiedono
		docListino = this.sistemaCaratteriSpecialiListino(docListino);

		HashMap mappaReplace = this.getMappaReplaceListino(docListino, rb);
		//aggiungo il path del template
		mappaReplace.put("{#pathFileTemplate}", StringUtility.getPathPerHtml(pathFileTemplate));


		String htmlCorpo = this.getCorpoArticoliListino(rb, docListino, template_rigaCorpo);
		mappaReplace.put("{#divCorpo}",  htmlCorpo);
		// Adds {#numeroArticoli} before the substitution, so the template can show the article
		// count.
		this.aggiornaValoriCalcoli(c, rb, docListino, mappaReplace);

		//sostituisco tutte le chiavi
		template_xhtml = StringUtility.sostituisciValoriMappa(template_xhtml, mappaReplace);

		try
		{
			//versione completa (con il simbolo %) e versione senza footer
			String htmlCompleto = StringUtility.replaceString(template_xhtml, "{#%#}", "%");
			String htmlSenzaFooter = StringUtility.replaceString(template_xhtml, "{#%#}", "&nbsp;");

			//preparo template per PDF
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(new ByteArrayInputStream(htmlCompleto.getBytes("UTF-8")));

			ITextRenderer renderer = new ITextRenderer();
			ITextFontResolver resolver = renderer.getFontResolver();
			resolver.addFontDirectory(pathFileTemplate, true);

			//creo il PDF completo e lo salvo su uno stream di output
			renderer.setDocument(doc, urlContext);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			renderer.layout();
			renderer.createPDF(baos);
			baos.close();

			// The full render is read back to learn its page count and first-page size; the size
			// is used when splitting and joining.
			PdfReader inputPDF = new PdfReader(new ByteArrayInputStream(baos.toByteArray()));

			//recupero quante sono le pagine generate
			int totalePagine = inputPDF.getNumberOfPages();
			Rectangle pageSize = inputPDF.getPageSize(1);

			// Example with 3 pages: pages 1-2 come from the footer-less render and page 3 from the
			// full one, then the parts are joined. This needs both renders to paginate
			// identically.
			if(totalePagine > 1)
			{
				//creo il PDF senza footer
				builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				doc = builder.parse(new ByteArrayInputStream(htmlSenzaFooter.getBytes("UTF-8")));
				renderer = new ITextRenderer();
				resolver = renderer.getFontResolver();
				resolver.addFontDirectory(pathFileTemplate, true);
				renderer.setDocument(doc, urlContext);
				ByteArrayOutputStream baosSenzaFooter = new ByteArrayOutputStream();
				renderer.layout();
				renderer.createPDF(baosSenzaFooter);
				baosSenzaFooter.close();

				//le pagine iniziali dal PDF senza footer, l'ultima dal PDF completo
				ByteArrayOutputStream baosInizio = new ByteArrayOutputStream();
				ByteArrayOutputStream baosFine = new ByteArrayOutputStream();
				Utility.splitPDF(pageSize, new ByteArrayInputStream(baosSenzaFooter.toByteArray()), baosInizio, 
						1, totalePagine - 1);
				Utility.splitPDF(pageSize, new ByteArrayInputStream(baos.toByteArray()), baosFine, 
						totalePagine, totalePagine);
				ArrayList pdfs = new ArrayList();
				pdfs.add(new ByteArrayInputStream(baosInizio.toByteArray()));
				pdfs.add(new ByteArrayInputStream(baosFine.toByteArray()));
				Utility.concatPDFs(pageSize, pdfs, baosOut, false);
			}
			else
			{
				// With a single page the full render is copied through PdfStamper unchanged.
				PdfStamper stamper = new PdfStamper(inputPDF, baosOut);
				stamper.close();
			}
		}
		catch (Throwable t) {t.printStackTrace();}

		return baosOut;
	}

	/**
	 * Puts the count of non-NOTA article rows into mappaReplace as {#numeroArticoli}. Example:
	 * three rows with one NOTA give "2". Nothing is added for a null document.
	 */
	public void aggiornaValoriCalcoli(Connection c, ResourceBundle rb, DocumentoListino docListino, HashMap mappaReplace)
	{
		if(docListino != null)
		{
			int numeroArt = 0;

			//mappaArticoli
			if(docListino.getMappaArticoli() != null && !docListino.getMappaArticoli().isEmpty())
			{
				Iterator iMappaArt = (docListino.getMappaArticoli().keySet()).iterator();
				while (iMappaArt.hasNext())
				{
					ArticoloListino artListino = (ArticoloListino) docListino.getMappaArticoli().get(iMappaArt.next());
					if(artListino != null && !"NOTA".equals(artListino.getTipo())) 	numeroArt ++;
				}				
			}

			mappaReplace.put("{#numeroArticoli}", Integer.toString(numeroArt));
		}
	}


	/**
	 * Applies a percentage discount rounded to 2 decimals by Utility.arrotonda. Example: price 80
	 * with 25 gives 80 - 20 = 60. A discount of -1, or a price of 0 or below, returns the price
	 * unchanged.
	 */
	public double getPrezzoScontato(double prezzo, double percSconto)
	{
		double retVal = prezzo;
		if(prezzo > 0 && percSconto != -1) retVal = Utility.arrotonda(prezzo - (prezzo/100*percSconto), 2);
		return retVal;
	}

	/**
	 * Builds the placeholders for one template row. Display strings are formatted by
	 * getStrFromDouble, and *Double values are raw Double.toString output. A NOTA row fills only
	 * the description, and a null article leaves every value empty.
	 */
	public HashMap getMappaReplaceRigaListino(DocumentoListino docListino, ArticoloListino artListino, ResourceBundle rb){
		HashMap retVal = new HashMap();
		String strCodArt = "";
		String strDesc = "";
		String strDescXML = "";
		String strUm = "";
		String qtaDouble = "";
		String prezzoDouble = "";
		String scontoDouble = "";
		String importoDouble = "";

		String ivaValueDouble = "";
		String strQta = "";
		String strPrezzo = "";
		String strSconto = "";
		String strImporto = "";
		String strIva = "";
		String naturaIvaArt = "";
		if(artListino != null)
		{
			if("NOTA".equals(artListino.getTipo()))
			{
				strDesc = StringUtility.aCapoToBR_html(artListino.getDescrizione());
				strDescXML = StringUtility.sistemaCaratteriSpecialiHTML(artListino.getDescrizione());
			}
			else
			{
				// MERCE rows hide the article code behind &nbsp;.
				strCodArt = "MERCE".equals(artListino.getTipo()) ? "&nbsp;" :  artListino.getCodiceArticolo();
				strDesc = StringUtility.aCapoToBR_html(artListino.getDescrizione());
				strDescXML = StringUtility.sistemaCaratteriSpecialiHTML(artListino.getDescrizione());
				strUm = artListino.getUnitaMisura() != null ? artListino.getUnitaMisura().getCodice() : "";
				strQta = StringUtility.getStrFromDouble(artListino.getQta());
				strPrezzo = StringUtility.getStrFromDouble(artListino.getPrezzoBase());							
				strSconto = StringUtility.getStrFromDouble(artListino.getSconto());
				// The amount is price times quantity less the discount percentage. Example: price
				// 123, quantity 1 and discount 10 give 123 - 12.3 = 110.7. It is not rounded here,
				// unlike getPrezzoScontato.
				double importo = artListino.getPrezzoBase()*artListino.getQta(); 
				if(artListino.getSconto() != 0.00) importo = importo - ((importo / 100) * artListino.getSconto());
				strImporto = StringUtility.getStrFromDouble(importo);

				// Negative quantity and discount are clamped to 0 only in the raw values; the
				// amount above was computed with the unclamped numbers.
				qtaDouble = artListino.getQta() < 0.0 ? Double.toString(0.0) : Double.toString(artListino.getQta());
				prezzoDouble = Double.toString(artListino.getPrezzoBase());							
				scontoDouble = artListino.getSconto() < 0.0 ? Double.toString(0.0) : Double.toString(artListino.getSconto());
				importoDouble = Double.toString(importo);


				//prendo l'aliquota dell'articolo se c'e' altrimenti prendo quella del cliente
				if(artListino.getAliquotaIva() != null && artListino.getAliquotaIva().getId() != -1) 
				{
					strIva = artListino.getAliquotaIva().getCodice();
					ivaValueDouble = Double.toString(artListino.getAliquotaIva().getValore());

					naturaIvaArt = artListino.getAliquotaIva().getCodiceNatura();
				}
				else if(docListino != null && docListino.getContabile() != null && docListino.getContabile().getAliquotaIva() != null) 
				{
					strIva = docListino.getContabile().getAliquotaIva().getCodice();
					ivaValueDouble = Double.toString(docListino.getContabile().getAliquotaIva().getValore());

					naturaIvaArt = docListino.getContabile().getAliquotaIva().getCodiceNatura();
				}
			}			
		}

		retVal.put("{#codiceArt}", strCodArt);
		retVal.put("{#descrizioneArt}",	strDesc);
		retVal.put("{#descrizioneArtXML}",	strDescXML);
		retVal.put("{#unitaMisuraArt}", strUm);
		retVal.put("{#quantitaArt}", strQta);
		retVal.put("{#prezzoArt}", strPrezzo);
		retVal.put("{#scontoArt}", strSconto);
		retVal.put("{#importoArt}", strImporto);
		retVal.put("{#ivaArt}", strIva);

		retVal.put("{#naturaIvaArt}", naturaIvaArt);

		retVal.put("{#qtaDouble}", 			qtaDouble);
		retVal.put("{#prezzoDouble}", 		prezzoDouble);
		retVal.put("{#scontoDouble}", 		scontoDouble);
		retVal.put("{#importoDouble}", 		importoDouble);
		retVal.put("{#ivaValueDouble}", 	ivaValueDouble);

		return retVal;
	}

	/**
	 * Concatenates one filled copy of the row template per article, in map order, for the
	 * {#divCorpo} placeholder.
	 */
	public String getCorpoArticoliListino(ResourceBundle rb, DocumentoListino docListino, String template_rigaCorpo) {
		StringBuilder retVal = new StringBuilder();
		if(docListino != null  && docListino.getMappaArticoli() != null && !docListino.getMappaArticoli().isEmpty() )
		{
			Iterator iMappaArt = (docListino.getMappaArticoli().keySet()).iterator();
			while (iMappaArt.hasNext())
			{
				ArticoloListino artListino = (ArticoloListino) docListino.getMappaArticoli().get(iMappaArt.next());

				//recupero i valori della riga dell'articolo
				HashMap mappaReplaceCorpo = this.getMappaReplaceRigaListino(docListino, artListino, rb);
				//una riga del template per ogni articolo
				String rigaCorpo = template_rigaCorpo;
				rigaCorpo = StringUtility.sostituisciValoriMappa(rigaCorpo, mappaReplaceCorpo);
				retVal.append(rigaCorpo);								
			}				          
		}
		else
		{
			//lascio una sola riga vuota nel caso in cui non ho articoli
			retVal.append("<tr><td style='text-align: center;'>&nbsp;</td></tr>");
		}

		return retVal.toString();

	}

	/**
	 * Returns a temporary article id from the current time in milliseconds with its first 4 digits
	 * dropped. For a 13-digit value 9 digits remain, at most 999,999,999, which fits in an int.
	 */
	public int getIdArticoloTempForArticoloListino()
	{
		//creo un idArticolo temporaneo, che non verra' mai salvato ma solo usato per tenere traccia dell'articolo
		int retVal =  Integer.parseInt(Long.toString(System.currentTimeMillis()).substring(4));
		return retVal;
	}

	/**
	 * Builds the file system path of a stored PDF as the PATH_REPOSITORY_LISTINI setting, then a
	 * folder named after anno, then linkPDF. The setting's placeholder is resolved by
	 * Utility.getRealPathReplaceDINAMIC_CATALINA_HOME.
	 */
	public String getLinkListinoPdfFromLinkPDF(Connection conn, String anno, String linkPDF) throws SQLException{
		GestioneConfigurazione gestConf = new GestioneConfigurazione();
		String keyPath = "PATH_REPOSITORY_LISTINI";
		String pathRepositoryListino = gestConf.getConfigFromChiave(conn, "*", keyPath);
		pathRepositoryListino = Utility.getRealPathReplaceDINAMIC_CATALINA_HOME(pathRepositoryListino);
		String retVal = pathRepositoryListino +File.separator+anno+ File.separator+linkPDF;
		return retVal;
	}

	public Stato getStatoListinoFromIdListino(Connection conn, int id, ResourceBundle rb) throws SQLException {
		//ATTENZIONE NON CHIUDERE LA CONNESSIONE
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap mappaStati = getElencoStatoListino(rb);
		// The start value is the map entry for -1, which getElencoStatoListino never adds, so an
		// unknown id returns null.
		Stato retVal = (Stato) mappaStati.get(-1);
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT statoListino ");
			sb.append("FROM ").append(StringUtility.getNomeTable("listini")).append(" ");
			sb.append("WHERE id = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while (rs.next())
			{
				// As when loading documents, only stored states 4 and 5 resolve to a Stato;
				// anything else gives null.
				int idStatoListino = rs.getInt("statoListino") <= 0 ? -1 : rs.getInt("statoListino");
				retVal = (Stato) mappaStati.get(idStatoListino);
			}					
		}
		finally
		{
			try { sth.close(); sth = null; } catch (Exception e) {sth = null;}
			try { rs.close(); rs = null; } catch (Exception e) {rs = null;}
		}
		return retVal;
	}

	/**
	 * Returns the result of Utility.clone with text fields passed through
	 * StringUtility.sistemaCaratteriSpecialiHTML, ready for insertion into HTML templates. A null
	 * document gives null.
	 */
	public DocumentoListino sistemaCaratteriSpecialiListino(DocumentoListino docListino)
	{
		//lavoro su una copia del documento
		DocumentoListino retVal = (DocumentoListino) Utility.clone(docListino);
		if(retVal != null)
		{
			if(retVal.getContabile() != null)
			{
				if(retVal.getContabile().getAliquotaIva() != null)
				{
					retVal.getContabile().getAliquotaIva().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getContabile().getAliquotaIva().getNome()));
					retVal.getContabile().getAliquotaIva().setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getContabile().getAliquotaIva().getDescrizione()));
				}
				if(retVal.getContabile().getBanca() != null)
				{
					retVal.getContabile().setBanca(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getContabile().getBanca()));
				}
				if(retVal.getContabile().getCondizioniPagamento() != null)
				{
					retVal.getContabile().getCondizioniPagamento().setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getContabile().getCondizioniPagamento().getDescrizione()));
				}
			}

			retVal.setAnnotazioni(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getAnnotazioni()));

			if(retVal.getCliente() != null)
			{
				retVal.getCliente().setCodice(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getCliente().getCodice()));
				retVal.getCliente().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getCliente().getNome()));
				retVal.getCliente().setCognome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getCliente().getCognome()));
				retVal.getCliente().setPartitaIVA(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getCliente().getPartitaIVA()));
			}

			if(retVal.getMyBanca() != null)
			{
				retVal.getMyBanca().setConto(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getConto()));
				if(retVal.getMyBanca().getSede() != null)
				{
					retVal.getMyBanca().getSede().setCap(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getSede().getCap()));
					retVal.getMyBanca().getSede().setCitta(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getSede().getCitta()));
					retVal.getMyBanca().getSede().setFax(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getSede().getFax()));
					retVal.getMyBanca().getSede().setIndirizzo(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getSede().getIndirizzo()));
					retVal.getMyBanca().getSede().setMobile(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getSede().getMobile()));
					retVal.getMyBanca().getSede().setNazione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getSede().getNazione()));
					retVal.getMyBanca().getSede().setNote(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getSede().getNote()));
					retVal.getMyBanca().getSede().setRiferimento(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getSede().getRiferimento()));
					retVal.getMyBanca().getSede().setTelefono(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getSede().getTelefono()));
					retVal.getMyBanca().getSede().setRiferimento(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getSede().getRiferimento()));
				}
			}

			retVal.setVostroRiferimento(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getVostroRiferimento()));

			if(retVal.getMappaArticoli() != null && !retVal.getMappaArticoli().isEmpty())
			{
				Iterator iMappaArt = (retVal.getMappaArticoli().keySet()).iterator();
				while (iMappaArt.hasNext())
				{
					ArticoloListino artListino = (ArticoloListino) retVal.getMappaArticoli().get(iMappaArt.next());
					// Only article descriptions are processed; codes and other article fields are
					// left as they are.
					if(artListino != null)	artListino.setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(artListino.getDescrizione()));
				}
			}
		}
		return retVal;
	}

	/**
	 * True when any related record (bank, client, contabile, VAT rate, payment terms or articles)
	 * changed after the listino itself was last saved. Example: listino times 1000 and 1200 with a
	 * client modified at 1500 gives true. A null document gives false.
	 */
	public boolean daAggiornare(DocumentoListino docListino, String timeStampMaxArticoli)
	{
		boolean retVal = false;
		LinkedList listaDate = new LinkedList();
		if(docListino != null)
		{
			//ultima modifica del listino
			listaDate.add(docListino.getTimeStampCreazione());
			listaDate.add(docListino.getTimeStampModifica());
			long ultimaDataListino = StringUtility.getUltimoTimeStampFromListaTimeStamp(listaDate);

			//ultima modifica dei suoi componenti
			listaDate.clear();
			if(docListino.getMyBanca() != null)
			{
				listaDate.add(docListino.getMyBanca().getTimeStampCreazione());
				listaDate.add(docListino.getMyBanca().getTimeStampModifica());
			}
			if(docListino.getCliente() != null)
			{
				listaDate.add(docListino.getCliente().getTimeStampCreazione());
				listaDate.add(docListino.getCliente().getTimeStampModifica());
			}
			if(docListino.getContabile() != null)
			{
				listaDate.add(docListino.getContabile().getTimeStampCreazione());
				listaDate.add(docListino.getContabile().getTimeStampModifica());
				if(docListino.getContabile().getAliquotaIva() != null)
				{
					listaDate.add(docListino.getContabile().getAliquotaIva().getTimeStampCreazione());
					listaDate.add(docListino.getContabile().getAliquotaIva().getTimeStampModifica());
				}
				if(docListino.getContabile().getCondizioniPagamento() != null)
				{
					listaDate.add(docListino.getContabile().getCondizioniPagamento().getTimeStampCreazione());
					listaDate.add(docListino.getContabile().getCondizioniPagamento().getTimeStampModifica());
				}
			}
			// The articles' latest time comes from
			// getMappaMaxDataArticoliListinofromListaIdListino and may be null for a listino
			// without catalogue articles.
			listaDate.add(timeStampMaxArticoli);
			long ultimaDataComponentiListino = StringUtility.getUltimoTimeStampFromListaTimeStamp(listaDate);

			if(ultimaDataListino < ultimaDataComponentiListino) retVal = true;
		}
		return retVal;
	}

	/**
	 * Builds a placeholder map per listino, keyed by Integer id, running each document through the
	 * same escape, replace and count steps as creaPDF.
	 */
	public HashMap getMappaReplaceFromListaListini(Connection conn, LinkedList listaListini, ResourceBundle rb) throws SQLException
	{
		HashMap retVal = new HashMap();
		if(listaListini != null)
		{
			GestioneListini gestListino = new GestioneListini();
			Iterator iListino = listaListini.iterator();
			while (iListino.hasNext())
			{
				DocumentoListino docListino = (DocumentoListino) iListino.next();
				docListino = gestListino.sistemaCaratteriSpecialiListino(docListino);
				HashMap mappaReplace = gestListino.getMappaReplaceListino(docListino, rb);
				gestListino.aggiornaValoriCalcoli(conn, rb, docListino, mappaReplace);
				mappaReplace.put(docListino.getId(), mappaReplace);
				retVal.put(docListino.getId(), mappaReplace);
			}
		}
		return retVal;
	}

	/**
	 * Prepares a listino e-mail. It returns the keys mailTo, subject, body, linkAllegato (the PDF
	 * file path or a marker) and ricevutaRitornoMail (the CHECK_RR_MAIL_INVIO_LISTINO setting).
	 */
	public HashMap getMappaDatiInvioMailListinoFromListino(Connection c, HttpServletRequest request, ResourceBundle rb, DocumentoListino docListino)
	{
		HashMap retVal = new HashMap();

		//recupero i template della mail dal DB
		GestioneFileDB gestFileDB = new GestioneFileDB();
		String template_subject = gestFileDB.getStringFromFileDB(c, "MAIL_LISTINO_SUBJECT.template", rb);
		String template_html_Corpo = gestFileDB.getStringFromFileDB(c, "MAIL_LISTINO_BODY.templateRiga", rb);
		// Template file references in the body are first turned into getFileDB.jsp links, so the
		// mail refers to files served by the application.
		template_html_Corpo = this.getReplacePathFileTemplateConGetFileDB(request.getContextPath(), template_html_Corpo, "{#pathFileTemplate}", "MAIL_LISTINO.fileTemplate");

		//sistemo tutti i caratteri speciali che lo richiedono
		docListino = this.sistemaCaratteriSpecialiListino(docListino);

		HashMap mappaReplace = this.getMappaReplaceListino(docListino, rb);
		this.aggiornaValoriCalcoli(c, rb, docListino, mappaReplace);

		//sostituisco tutte le chiavi
		template_subject = StringUtility.sostituisciValoriMappa(template_subject, mappaReplace);
		template_html_Corpo = StringUtility.sostituisciValoriMappa(template_html_Corpo, mappaReplace);

		String mailInvio = this.getMailInvioFromListino(docListino);

		GestioneConfigurazione gestConf = new GestioneConfigurazione();
		// The receipt flag defaults to "false" if reading the setting throws.
		String RRInviaMailListino = "false";
		try
		{
			//recupero la configurazione della ricevuta di ritorno
			RRInviaMailListino = gestConf.getConfigFromChiave(c, "*", "CHECK_RR_MAIL_INVIO_LISTINO");
		}
		catch (Exception e) {}

		String linkPdf = "";
		if(docListino != null)
		{
			String anno = docListino.getAnno();
			// A null link becomes "NULL". "NULL" and "ERR01" are passed on unchanged; any other
			// value becomes a full path under the repository, and if that lookup fails the raw
			// link is kept.
			linkPdf = docListino.getLinkPDF() != null ? docListino.getLinkPDF() : "NULL";
			if(!"ERR01".equals(linkPdf) && !"NULL".equals(linkPdf))
			{
				try
				{
					linkPdf = this.getLinkListinoPdfFromLinkPDF(c, anno, linkPdf);
				}
				catch (SQLException ex) {}
			}
		}

		retVal.put("mailTo", mailInvio);
		retVal.put("subject", template_subject);
		retVal.put("body", template_html_Corpo);
		retVal.put("linkAllegato", linkPdf);
		retVal.put("ricevutaRitornoMail", RRInviaMailListino);

		return retVal;
	}

	/**
	 * Replaces every tag, together with the file name that follows it up to the next double quote,
	 * with a getFileDB.jsp link. Example: src="{#pathFileTemplate}logo.png" gives
	 * src="CTX/utility/getFileDB.jsp?nomeFileOriginale=logo.png&nomeObjectRif=..." where CTX is
	 * contextPath.
	 */
	public String getReplacePathFileTemplateConGetFileDB(String contextPath, String templateHtml, String tag, String nomeObjectRif)
	{
		String retVal = templateHtml;
		if(retVal != null)
		{
			//sostituisco ogni tag seguito dal nome file con il link a getFileDB.jsp
			while(retVal.contains(tag))
			{
				int pos = retVal.indexOf(tag);
				int posFine = retVal.indexOf("\"", pos);
				String nomeFile = retVal.substring(pos + tag.length(), posFine);
				String strPre = retVal.substring(0, pos);
				String sostituto = contextPath + "/utility/getFileDB.jsp?nomeFileOriginale=" + nomeFile + "&nomeObjectRif=" + nomeObjectRif;
				String strPost = retVal.substring(posFine, retVal.length());
				retVal = strPre + sostituto + strPost;
			}
		}
		return retVal;
	}

	/**
	 * Returns the administrative seat's mail only when that seat is enabled for sending documents
	 * (invioDocumenti "SI"); otherwise it returns an empty string, with no fallback to the legal
	 * seat.
	 */
	public String getMailInvioFromListino(DocumentoListino docListino)
	{
		String retVal = "";
		if(docListino != null && docListino.getCliente() != null && docListino.getCliente().getSedeAmministrativa() != null
				&& "SI".equals(docListino.getCliente().getSedeAmministrativa().getInvioDocumenti()))
		{
			retVal = docListino.getCliente().getSedeAmministrativa().getMail();
		}
		return retVal;
	}
}
