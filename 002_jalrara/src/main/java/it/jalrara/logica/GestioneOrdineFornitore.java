/*
 * Stores, numbers, checks and prints supplier orders, kept as header rows in the ordineFornitore
 * table with article rows in ordineFornitoreArticoli, using plain JDBC on a Connection the caller
 * supplies. Numbering runs getUltimoIdOrdFornInserito → getUltimoContatoreOrdFornInserito →
 * getNumeroOrdForn, and getNuovoContatoreAndNumeroOrdForn wraps these so an edited order keeps its
 * stored number. Reads either filter ids with getElencoIdOrdForn or batch-load full documents with
 * getElencoOrdFornFromListaID, which fetches every lookup table once before it builds the beans.
 * Inserts and updates write the header, then delete and re-create the order's destination address,
 * accounting data, article rows and cost/price input. creaPDF escapes a copy of the order, fills
 * {#...} placeholders in stored XHTML templates (header, one row per article, totals, VAT summary,
 * instalments) and renders the result to PDF.
 */
package it.jalrara.logica;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import it.jalrara.bean.AliquotaIva;
import it.jalrara.bean.ArticoloOrdineFornitore;
import it.jalrara.bean.Banca;
import it.jalrara.bean.CausaleMagazzino;
import it.jalrara.bean.CentroCosto;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.CondizionePagamento;
import it.jalrara.bean.Contabile;
import it.jalrara.bean.CostoPrezzoInput;
import it.jalrara.bean.DocumentoOrdineFornitore;
import it.jalrara.bean.Fornitore;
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
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextRenderer;

/**
 * Declares no fields, so an instance can be created for each call. Every method works only on its
 * arguments, and the caller owns the Connection and any transaction around a multi-step write.
 */
public class GestioneOrdineFornitore
{
	/**
	 * Finds the id of the row with the highest contatore, limited to one two-digit year when
	 * per-year numbering is on. For example, rows (id 7, contatore 3) and (id 9, contatore 5) give
	 * 9. It returns -1 when no row qualifies. On a tie the first row read keeps its place, because
	 * the test is strictly greater.
	 */
	public int getUltimoIdOrdFornInserito(Connection conn,String anno)throws SQLException
	{
		PreparedStatement sth = null;
    	ResultSet rs = null;
    	int retVal = -1;
    	try
    	{
    		// Per-year numbering is the default, and it stays on if the configuration cannot be
    		// read, because the catch below leaves this value untouched.
    		boolean breakNumOrdForn = true;
    		try
    		{
    			GestioneConfigurazione gestConf = new GestioneConfigurazione();
    			// Only the literal "false", in any letter case, turns per-year numbering off. A
    			// missing key gives null, and !"false".equalsIgnoreCase(null) is true, so
    			// numbering stays per-year.
    			breakNumOrdForn = !"false".equalsIgnoreCase(gestConf.getConfigFromChiave(conn, "*", "BREAK_NUM_ORD_FORN"));
    		}
    		catch(Exception e) {}
    		
    		// Records whether the year is bound as a parameter, so the placeholder at index 1 is
    		// set only when the SQL contains it.
    		boolean filtroAnno = false;
    		StringBuilder sb =  new StringBuilder();
    		sb.append("SELECT id, contatore ");
    		sb.append("FROM ").append(StringUtility.getNomeTable("ordineFornitore")).append(" ");
    		// The always-true condition lets each optional filter start with "and", whether or not
    		// a filter follows.
    		sb.append("WHERE 1=1 ");
    		if(breakNumOrdForn)
    		{
    			// data holds epoch milliseconds, so dividing by 1000 gives seconds for
    			// FROM_UNIXTIME, and '%y' yields the two-digit year that anno must match, e.g.
    			// "24". An empty anno falls to the else branch, which limits rows to the latest
    			// year in the table. A null anno takes this branch and binds SQL NULL, so no row
    			// matches.
    			if(!"".equals(anno)){sb.append("and DATE_FORMAT(FROM_UNIXTIME(data/1000), '%y') = ? ");filtroAnno = true;}
				else sb.append("and DATE_FORMAT(FROM_UNIXTIME(data/1000), '%y') = ").append(" (select max(DATE_FORMAT(FROM_UNIXTIME(data/1000), '%y')) FROM ").append(StringUtility.getNomeTable("ordineFornitore")).append(") ");
    		}
    		
    		sth = conn.prepareStatement(sb.toString());
    		if(filtroAnno)sth.setString(1, anno);
    		rs = sth.executeQuery();
    		
    		// count starts at 0 and the test is strict, so rows with contatore 0 or below are
    		// never picked. A year that holds only such rows returns -1.
    		int count = 0;
    		while (rs.next()) 
    		{
    			int idOrdForn = rs.getInt("id");
    			int contatore = rs.getInt("contatore");
    			if(contatore > count)
    			{
    				retVal = idOrdForn;
    				count = contatore;
    			}
            }
    	}
    	finally
    	{
    		// Each close sits in its own try so that a failed close, or a null statement left by a
    		// failed prepare, neither hides the query's own exception nor skips the other close.
    		try{sth.close();sth = null;}catch(Exception e){sth = null;}
    		try{rs.close();rs = null;}catch(Exception e){rs = null;}
    	}
    	return retVal;
	}
	
	/**
	 * Looks up the id of the order with a given contatore, within the two-digit year when anno is
	 * not empty. If more than one row matches, the loop keeps the last one read. If none match it
	 * returns -1.
	 */
	private int getIdOrdFornFromContatore(Connection conn,int contatore,String tipo,String anno)throws SQLException
	{
		PreparedStatement sth = null;
    	ResultSet rs = null;
    	int retVal = -1;
    	try
    	{
    		StringBuilder sb =  new StringBuilder();
    		sb.append("SELECT id ");
    		sb.append("FROM ").append(StringUtility.getNomeTable("ordineFornitore")).append(" ");
    		sb.append("WHERE ");
    		sb.append("contatore = ? ");
    		// The year condition and its parameter at index 2 are both guarded by the same
    		// empty-string test, so placeholder count and bindings stay in step.
    		if(!"".equals(anno))sb.append("and DATE_FORMAT(FROM_UNIXTIME(data/1000), '%y') = ? ");
    		
    		sth = conn.prepareStatement(sb.toString());
    		sth.setInt(1, contatore);
    		if(!"".equals(anno))sth.setString(2, anno);
    		rs = sth.executeQuery();
    		
    		while (rs.next()) 
    		{
    			retVal = rs.getInt("id");
            }
    	}
    	finally
    	{
    		try{sth.close();sth = null;}catch(Exception e){sth = null;}
    		try{rs.close();rs = null;}catch(Exception e){rs = null;}
    	}
    	return retVal;
	}
	
	/**
	 * Finds the order numbered just before the given one in the same year, by loading it and
	 * searching for contatore - 1. For example, contatore 12 in year "24" searches for 11 in "24".
	 * A missing order, no neighbour, or a SQL error all give -1.
	 */
	private int getIdOrdFornPrecedente(Connection conn,int id,ResourceBundle rb)
	{
		int retVal = -1;
    	try 
    	{
    		DocumentoOrdineFornitore docOrdForn = getDocumentoOrdFornFromId(conn, id, rb);
    		if(docOrdForn !=null)
    		{
    			int contatorePrecc = docOrdForn.getContatore() - 1;
    			// The year comes from the stored date, not from the anno column, so it matches the
    			// DATE_FORMAT condition used by getIdOrdFornFromContatore.
    			String anno = StringUtility.getYearFromTimeStamp(docOrdForn.getData() , 2);
    			retVal = getIdOrdFornFromContatore(conn,contatorePrecc,docOrdForn.getTipo(),anno);
    		}
       	 }
        catch(SQLException sqlE) {}
    	return retVal;
	}
	
	/**
	 * Mirror of getIdOrdFornPrecedente: searches for contatore + 1 in the same two-digit year and
	 * returns -1 when there is no such order or a SQL error occurs.
	 */
	private int getIdOrdFornSuccessivo(Connection conn,int id,ResourceBundle rb)
	{
		int retVal = -1;
    	try 
    	{
    		DocumentoOrdineFornitore docOrdForn = getDocumentoOrdFornFromId(conn, id, rb);
    		if(docOrdForn != null)
    		{
    			int contatoreSucc = docOrdForn.getContatore() + 1;
    			String anno = StringUtility.getYearFromTimeStamp(docOrdForn.getData() , 2);
    			retVal = getIdOrdFornFromContatore(conn,contatoreSucc,docOrdForn.getTipo(),anno);
    		}
        }
        catch(SQLException sqlE) {}
    	return retVal;
	}
	
	/**
	 * Gives the counter that the next order adds 1 to. That is the contatore of the last order in
	 * the year when one exists. Otherwise it is 0, or one less than NUMERO_INIT_ORD_FORN when the
	 * table is empty. For example, on an empty table with NUMERO_INIT_ORD_FORN "100" it returns
	 * 99, so the first order gets 100.
	 */
	public int getUltimoContatoreOrdFornInserito(Connection conn,String anno)throws SQLException
	{
    	int retVal = 0;
    	int ultimoIdOrdFornInserito = getUltimoIdOrdFornInserito(conn,anno);
    	if(ultimoIdOrdFornInserito != -1)
    	{
    		int contatore = getContatoreOrdFornFromId(conn,ultimoIdOrdFornInserito);
    		// A negative contatore on the found row is ignored and 0 is kept, so the next counter
    		// is at least 1.
    		if(contatore >= 0)retVal = contatore;
    	}
    	else
    	{
    		// With no search bean and no user, getElencoIdOrdForn returns every id in the table.
    		// The configured start number therefore applies only when the table holds no orders at
    		// all. A year with no orders while others exist restarts at 1.
    		if(getElencoIdOrdForn(conn,null,null,"and","").isEmpty())
    		{
    			int numInitOrdForn = 0;
    			GestioneConfigurazione gestConf = new GestioneConfigurazione();
    			// A missing or non-numeric value makes parseInt throw before the decrement, so
    			// numInitOrdForn stays 0 and the next counter is 1.
    			try{numInitOrdForn = Integer.parseInt(gestConf.getConfigFromChiave(conn, "*", "NUMERO_INIT_ORD_FORN"));numInitOrdForn--;}catch(Exception e) {}
    			retVal = numInitOrdForn;
    		}
    	}
    	return retVal;
    }
    
    /**
     * Builds the visible order number. The counter is filled to four characters with "0" by
     * StringUtility.getStringFill, then wrapped in the configured prefix and suffix after their
     * year placeholders are filled in. If either configuration value is null, that part is left
     * out.
     */
    public String getNumeroOrdForn(Connection conn,int contatore,String tipo,String anno)throws SQLException
    {
    	String retVal = "";
    	// If filling fails, retVal stays empty and the number is just prefix + suffix.
    	try{retVal = StringUtility.getStringFill(Integer.toString(contatore), "0", 4);}catch(Exception e){}
    	GestioneConfigurazione gestConf = new GestioneConfigurazione();
    	String prefissoOrdForn = gestConf.getConfigFromChiave(conn, "*", "PREFISSO_ORD_FORN");
    	String suffissoOrdForn = gestConf.getConfigFromChiave(conn, "*", "SUFFISSO_ORD_FORN");
    	if(prefissoOrdForn != null)
    	{
    		// $YYYY must be replaced before $YY. Otherwise "$YYYY" would first match $YY and leave
    		// anno followed by "YY". The dollar is escaped because replaceAll takes a regex. With
    		// anno "24", "$YYYY" becomes "2024" and "$YY" becomes "24".
    		prefissoOrdForn = prefissoOrdForn.replaceAll("\\$YYYY", "20"+anno);
    		prefissoOrdForn = prefissoOrdForn.replaceAll("\\$YY", anno);
    		retVal = prefissoOrdForn + retVal;
    	}
    	if(suffissoOrdForn != null)
    	{
    		suffissoOrdForn = suffissoOrdForn.replaceAll("\\$YYYY", "20"+anno);
    		suffissoOrdForn = suffissoOrdForn.replaceAll("\\$YY", anno);
    		retVal += suffissoOrdForn;
    	}
    	return retVal;
    }
    
    /**
     * Returns a map with "contatore" (as a String) and "numero" for an order that is being saved.
     * New orders (id -1) get last counter + 1 and the matching number. An existing order keeps its
     * stored values when its tipo and year are unchanged, so saving an edit does not renumber it.
     */
    public HashMap getNuovoContatoreAndNumeroOrdForn(Connection conn,int id,String tipo,String anno,ResourceBundle rb)throws SQLException
    {
		HashMap retVal = new HashMap<>();
		// The next counter is computed for anno even when it will be replaced below, because it is
		// the value used whenever the stored order is missing or has moved to another tipo or
		// year.
		int nuovoContatore = getUltimoContatoreOrdFornInserito(conn,anno)+1;
		String nuovoNumeroOrdForn = getNumeroOrdForn(conn,nuovoContatore,tipo, anno);
		if(-1 != id)
		{
			DocumentoOrdineFornitore docOrdForn = getDocumentoOrdFornFromId(conn, id, rb);
			if(docOrdForn != null)
			{
				String annoORIG = StringUtility.getYearFromTimeStamp(docOrdForn.getData() , 2);
				// Both tipo and anno must equal the stored ones. An order whose date moves to
				// another year takes the next number of the new year.
				if((tipo.equals(docOrdForn.getTipo())) && (anno.equals(annoORIG)))// se sono uguali nuovoContatore e numeroOrdForn saranno quelli presenti in DB, solo se l' Ordine è presente
				{
					nuovoContatore = docOrdForn.getContatore();	
					nuovoNumeroOrdForn = docOrdForn.getNumero();
				}
			}	
		}
		retVal.put("contatore", Integer.toString(nuovoContatore));
		retVal.put("numero", nuovoNumeroOrdForn);
    	return retVal;
    }
    
    /**
     * Tells whether the order's contatore and numero equal what getNuovoContatoreAndNumeroOrdForn
     * would assign. A new order qualifies only when it already holds the next free number. An
     * existing order in its original tipo and year qualifies when it holds its stored values. Any
     * exception, such as a null numero, yields false.
     */
    public boolean isNumeroOrdFornAllineato(Connection conn,DocumentoOrdineFornitore docOrdForn,ResourceBundle rb)
    {
    	boolean retVal = false;
    	try
    	{
			String  annoOrdForn = StringUtility.getYearFromTimeStamp(docOrdForn.getData(), 2);
			
			HashMap mappaNewCount = getNuovoContatoreAndNumeroOrdForn(conn, docOrdForn.getId(), docOrdForn.getTipo(), annoOrdForn, rb);
			// The map stores the counter as a String, so it is parsed back before comparing with
			// the int on the bean.
			int nuovoContatore = Integer.parseInt((String)mappaNewCount.get("contatore"));
			String numeroOrdForn = (String)mappaNewCount.get("numero");
    		if((nuovoContatore == docOrdForn.getContatore()) && (docOrdForn.getNumero().equals(numeroOrdForn)))retVal = true;
    		else retVal = false;
    	}
    	catch(Exception e) {}
    	return retVal;
    }
    
    /**
     * Returns the raw data column, epoch milliseconds as text, or null when the id does not exist.
     * An id of -1 therefore gives null, and validation reads null as "nothing to compare".
     */
    public String getDataOrdFornFromId(Connection conn,int id)throws SQLException
    {
    	PreparedStatement sth = null;
    	ResultSet rs = null;
    	String retVal = null;
    	try
    	{
    		StringBuilder sb =  new StringBuilder();
    		sb.append("SELECT data ");
    		sb.append("FROM ").append(StringUtility.getNomeTable("ordineFornitore")).append(" ");
    		sb.append("WHERE id = ? ");
    		sth = conn.prepareStatement(sb.toString());
    		sth.setInt(1, id);
    		rs = sth.executeQuery();
    		while(rs.next()) 
    		{
    			retVal = rs.getString("data");
    		}
    	}
    	finally
    	{
    		try{sth.close();sth = null;}catch(Exception e){sth = null;}
    		try{rs.close();rs = null;}catch(Exception e){rs = null;}
    	}
		return retVal;
    }
    
    /**
     * Returns the stored contatore, or -1 when no row has this id.
     */
    public int getContatoreOrdFornFromId(Connection conn,int id)throws SQLException
    {
    	PreparedStatement sth = null;
    	ResultSet rs = null;
    	int retVal = -1;
    	try
    	{
    		StringBuilder sb =  new StringBuilder();
    		sb.append("SELECT contatore ");
    		sb.append("FROM ").append(StringUtility.getNomeTable("ordineFornitore")).append(" ");
    		sb.append("WHERE id = ? ");
    		sth = conn.prepareStatement(sb.toString());
    		sth.setInt(1, id);
    		rs = sth.executeQuery();
    		while(rs.next()) 
    		{
    			retVal = rs.getInt("contatore");
    		}
    	}
    	finally
    	{
    		try{sth.close();sth = null;}catch(Exception e){sth = null;}
    		try{rs.close();rs = null;}catch(Exception e){rs = null;}
    	}
		return retVal;
    }
    
    /**
     * Returns the stored number, or an empty string when no row has this id.
     */
    public String getNumeroOrdFornFromId(Connection conn,int id)throws SQLException
    {
    	PreparedStatement sth = null;
    	ResultSet rs = null;
    	String retVal = "";
    	try
    	{
    		StringBuilder sb =  new StringBuilder();
    		sb.append("SELECT numero ");
    		sb.append("FROM ").append(StringUtility.getNomeTable("ordineFornitore")).append(" ");
    		sb.append("WHERE id = ? ");
    		sth = conn.prepareStatement(sb.toString());
    		sth.setInt(1, id);
    		rs = sth.executeQuery();
    		while(rs.next()) 
    		{
    			retVal = rs.getString("numero");
    		}
    	}
    	finally
    	{
    		try{sth.close();sth = null;}catch(Exception e){sth = null;}
    		try{rs.close();rs = null;}catch(Exception e){rs = null;}
    	}
		return retVal;
    }
    
    /**
     * Maps each found id (Integer) to its numero in one query. Ids in listaID that have no row are
     * absent from the map, not mapped to null.
     */
    public HashMap getNumeroOrdFornFromListaId(Connection conn,LinkedList listaID)throws SQLException
    {
    	PreparedStatement sth = null;
    	ResultSet rs = null;
    	HashMap retVal = new HashMap<>();
    	try
    	{
    		StringBuilder sb =  new StringBuilder();
    		sb.append("SELECT id, numero ");
    		sb.append("FROM ").append(StringUtility.getNomeTable("ordineFornitore")).append(" ");
    		// The IN-style condition is produced by StringUtility.getSQLString from the list
    		// itself, so nothing is bound on the statement.
    		sb.append("WHERE ").append(StringUtility.getSQLString("id", listaID, true, false)).append(" ");
    		sth = conn.prepareStatement(sb.toString());
    		rs = sth.executeQuery();
    		while(rs.next()) 
    		{
    		  Integer id = rs.getInt("id");
    		  retVal.put(id, rs.getString("numero"));
    		}
    	}
    	finally
    	{
    		try{sth.close();sth = null;}catch(Exception e){sth = null;}
    		try{rs.close();rs = null;}catch(Exception e){rs = null;}
    	}
		return retVal;
    }
    
    /**
     * Returns "anno", "tipo" and "linkPDF" for one order. These are the values
     * getLinkOrdineFornitorePdfFromLinkPDF needs to locate the stored PDF. The map is empty when
     * the id does not exist.
     */
    public HashMap getAnnoLinkPDFOrdFornFromId(Connection conn,int id)throws SQLException
	{
		PreparedStatement sth = null;
    	ResultSet rs = null;
    	HashMap retVal = new HashMap<>();
    	try
    	{
    		StringBuilder sb =  new StringBuilder();
    		sb.append("SELECT anno, tipo, linkPDF ");
    		sb.append("FROM ").append(StringUtility.getNomeTable("ordineFornitore")).append(" ");
    		sb.append("WHERE id = ? ");
    		sth = conn.prepareStatement(sb.toString());
    		sth.setInt(1, id);
    		rs = sth.executeQuery();
    		while(rs.next()) 
    		{
    			retVal.put("anno", rs.getString("anno"));
    			retVal.put("tipo", rs.getString("tipo"));
    			retVal.put("linkPDF", rs.getString("linkPDF"));
    		}
    	}
    	finally
    	{
    		try{sth.close();sth = null;}catch(Exception e){sth = null;}
    		try{rs.close();rs = null;}catch(Exception e){rs = null;}
    	}
		return retVal;
	}
    
    /**
     * Builds the download file name as ORDINEFORN_<numero with "/" replaced by "_">_<two-digit
     * year>.pdf. For example, numero "OF/0012" dated in year "24" gives ORDINEFORN_OF_0012_24.pdf.
     * A null document gives the generic ORD_FORN.pdf, and a null numero throws.
     */
    public String getNomePdfOrdForn(DocumentoOrdineFornitore docOrdForn)
    {
    	String retVal = "ORD_FORN.pdf";
    	if(docOrdForn != null)
    	{
    		// Slashes are replaced because they would otherwise act as directory separators in the
    		// file name.
    		String numeroOrdForn = docOrdForn.getNumero().replaceAll("/", "_");
    		String anno = StringUtility.getYearFromTimeStamp(docOrdForn.getData() ,2);
    		String strTipo = "ORDINEFORN";
    		retVal = strTipo + "_"+ numeroOrdForn + "_"+ anno + ".pdf";
    	}
    	return retVal;
    }
    
	/**
	 * Returns the ids of matching orders. With a null search bean every row matches. When idUser
	 * is given, rows whose owner is not among the users visible to that user are dropped after the
	 * query. operatore decides how filters combine: "and" narrows a base of 1=1, and any other
	 * value, such as "or", widens a base of 1!=1, so an "or" search with no filters set matches
	 * nothing.
	 */
	public LinkedList getElencoIdOrdForn(Connection conn,DocumentoOrdineFornitore ordFornSearch,String idUser,String operatore,String orderBy)throws SQLException
    {
    	PreparedStatement sth = null;
    	ResultSet rs = null;
    	// Ids are added in result-set order, so an orderBy passed by the caller carries through to
    	// the list.
    	LinkedList retVal = new LinkedList<>();
    	try
    	{
    		LinkedList listaIdUtentiVisibili = null;
    		// A null idUser means no visibility limit at all, as opposed to an empty visible-user
    		// list, which would filter out every row.
    		if(idUser != null)
    		{
    			GestioneUtente gestUtente = new GestioneUtente();
    			listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
    		}
    		
    		// valori dei filtri data passati come parametri della query
    		LinkedList listaParametri = new LinkedList<>();
    		StringBuilder sb =  new StringBuilder();
    		sb.append("SELECT id, owner ");
    		sb.append("FROM ").append(StringUtility.getNomeTable("ordineFornitore")).append(" ");
    		if(ordFornSearch != null)
    		{
    			if("and".equalsIgnoreCase(operatore)) sb.append("WHERE 1=1 ");
    			else  sb.append("WHERE 1!=1 ");
    			// Text filters are skipped when null or empty, and otherwise wrapped in % on both
    			// sides, so "12" matches any numero containing 12.
    			String filtroNumero = ordFornSearch.getNumero() != null ? ordFornSearch.getNumero() : "";
    			if(!"".equals(filtroNumero))
    			{
    				sb.append(" ").append(operatore).append(" ");
    				sb.append(StringUtility.getSQLString("numero", "%"+filtroNumero+"%",false,false));
    			}
    			if(ordFornSearch.getTipo() != null)
    			{
    				String filtroTipo = ordFornSearch.getTipo();
    				sb.append(" ").append(operatore).append(" ");
    				sb.append(StringUtility.getSQLString("tipo", filtroTipo,false,false));
    			}
            
    			// Lookup filters with id -1 are read as "not set" and add no condition.
    			if((ordFornSearch.getCausaleMagazzino() != null) && (ordFornSearch.getCausaleMagazzino().getId() !=-1))
    			{
    				String filtroCausaleMagazzino = Integer.toString(ordFornSearch.getCausaleMagazzino().getId());
    				sb.append(" ").append(operatore).append(" ");
    				sb.append(StringUtility.getSQLString("idCausaleMagazzino", filtroCausaleMagazzino,false,false));
    			}
    			
    			String filtroData = ordFornSearch.getData() != null ? ordFornSearch.getData() : "";
    			if(!"".equals(filtroData))
    			{
    				// A value containing "-" is a millisecond range "from-to", and either side may
    				// be empty. For example, "1700000000000-" adds only the lower bound and writes
    				// the upper as 1=1. The bounds are the only bound parameters, and the
    				// parentheses keep the pair together when operatore is "or".
    				if(filtroData.contains("-"))
    				{
    					String[] strTmp =  filtroData.split("-");
    					String fData1 = strTmp.length>0 ? strTmp[0] : "";
    					String fData2 = strTmp.length>1 ? strTmp[1] : "";
    					sb.append(" ").append(operatore).append(" ");
    					sb.append(" ( ");
    					if("".equals(fData1))sb.append("1=1 ");
    					else {sb.append("FROM_UNIXTIME(data/1000) >= FROM_UNIXTIME(?/1000) ");listaParametri.add(fData1);}
    					sb.append(" and ");
    					if("".equals(fData2))sb.append("1=1 ");
    					else {sb.append("FROM_UNIXTIME(data/1000) <= FROM_UNIXTIME(?/1000) ");listaParametri.add(fData2);}
    					sb.append(" ) ");
    				}
    				else
    				{
    					sb.append(" ").append(operatore).append(" ");
    					// Without a dash the value is compared as a single exact date value
    					// through getSQLString.
    					sb.append(StringUtility.getSQLString("data", filtroData,false,false));
    				}
    			}
    			if((ordFornSearch.getStato() != null) && (ordFornSearch.getStato().getId() !=-1))
    			{
    				String filtroStato = Integer.toString(ordFornSearch.getStato().getId());
    				sb.append(" ").append(operatore).append(" ");
    				sb.append(StringUtility.getSQLString("statoOrdine", filtroStato,false,false));
    			}
    			
    			if((ordFornSearch.getMyBanca() != null) && (ordFornSearch.getMyBanca().getId() !=-1))
    			{
    				String filtroMyBanca = Integer.toString(ordFornSearch.getMyBanca().getId());
    				sb.append(" ").append(operatore).append(" ");
    				sb.append(StringUtility.getSQLString("idMyBanca", filtroMyBanca,false,false));
    			}
    			
    			String filtroAnnotazioni = ordFornSearch.getAnnotazioni() != null ? ordFornSearch.getAnnotazioni() : "";
    			if(!"".equals(filtroAnnotazioni))
    			{
    				sb.append(" ").append(operatore).append(" ");
    				sb.append(StringUtility.getSQLString("annotazioni", "%"+filtroAnnotazioni+"%",false,false));
    			}
    			
    			String filtroTempiConsegna = ordFornSearch.getTempiConsegna() != null ? ordFornSearch.getTempiConsegna() : "";
    			if(!"".equals(filtroTempiConsegna))
    			{
    				sb.append(" ").append(operatore).append(" ");
    				sb.append(StringUtility.getSQLString("tempiConsegna", "%"+filtroTempiConsegna+"%",false,false));
    			}
    			
    			String filtroVostroRiferimento = ordFornSearch.getVostroRiferimento() != null ? ordFornSearch.getVostroRiferimento() : "";
    			if(!"".equals(filtroVostroRiferimento))
    			{
    				sb.append(" ").append(operatore).append(" ");
    				sb.append(StringUtility.getSQLString("vostroRiferimento", "%"+filtroVostroRiferimento+"%",false,false));
    			}
    			
    			// Unlike the stato, causale and banca filters, there is no -1 test here. Any
    			// non-null Fornitore adds a condition, so one with id -1 filters on idFornitore
    			// -1.
    			String filtroIdFornitore = ordFornSearch.getFornitore() != null ? Integer.toString(ordFornSearch.getFornitore().getId()) : "";
    			if(!"".equals(filtroIdFornitore))
    			{
    				sb.append(" ").append(operatore).append(" ");
    				sb.append(StringUtility.getSQLString("idFornitore", filtroIdFornitore,false,false));
    			}
    			
    			// Same rule as the fornitore filter: any non-null Cliente adds an idCliente
    			// condition, including id -1.
    			String filtroIdCliente = ordFornSearch.getCliente() != null ? Integer.toString(ordFornSearch.getCliente().getId()) : "";
    			if(!"".equals(filtroIdCliente))
    			{
    				sb.append(" ").append(operatore).append(" ");
    				sb.append(StringUtility.getSQLString("idCliente", filtroIdCliente,false,false));
    			}
    		}
    		// orderBy is appended as given, so it must be a valid SQL ORDER BY list such as "data
    		// desc".
    		if(orderBy != null && !"".equals(orderBy))sb.append(" order by " + orderBy);
            sth = conn.prepareStatement(sb.toString());
            // Parameters are bound in the order the date bounds were appended, so index i+1
            // matches the i-th placeholder.
            for(int i=0;i<listaParametri.size();i++)sth.setString(i+1, (String)listaParametri.get(i));
            rs = sth.executeQuery();
            while(rs.next()) 
            {
            	String owner = rs.getString("owner");
            	int idOrdForn = rs.getInt("id");
            	
            	if(listaIdUtentiVisibili != null)
            	{
            		// Visibility is checked in Java against the owner column instead of in SQL, so
            		// every row is read before filtering.
            		if(StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner))retVal.add(idOrdForn);
            	}
            	else retVal.add(idOrdForn);
            }
    	}
    	finally
    	{
    		try{sth.close();sth = null;}catch(Exception e){sth = null;}
    		try{rs.close();rs = null;}catch(Exception e){rs = null;}
    	}
		return retVal;
    }
    
    /**
     * Loads full order beans for the given ids in the order of listaID. Lookups are fetched once
     * up front: states, own banks, warehouse causali, accounting and destination rows keyed by
     * order id, and suppliers and customers collected by a first pass over the rows. A reference
     * that has no match in its map leaves the bean field null. Article rows are then read with one
     * extra query per order.
     */
    public LinkedList getElencoOrdFornFromListaID(Connection conn,LinkedList listaID,ResourceBundle rb)throws SQLException
    {
    	PreparedStatement sth = null;
    	ResultSet rs = null;
    	LinkedList retVal = new LinkedList<>();
    	try
    	{
    		GestioneSettaggi gestSet = new GestioneSettaggi();
    		GestioneMyBanca gestMyBanca = new GestioneMyBanca();
    		
    		// The state map holds only ids 4 and 5, so a stored state outside them ends up as a
    		// null Stato on the bean.
    		HashMap mappaStati = getElencoStatoOrdineFornitore(rb);
    		
    		LinkedHashMap mappaBanche = gestMyBanca.getElencoMyBanche(conn, -1, null, null,rb,true);
            LinkedHashMap mappaCausale = gestSet.getElencoCausaliMagazzino(conn, rb,true);
    		
            GestioneContabile gestCont = new GestioneContabile();
    		// Accounting rows are fetched for all orders at once and keyed by order id, which is
    		// why the lookup below uses docOrdForn.getId().
    		HashMap mappaContabile = gestCont.getMappaContabileFromListaIdContabile(conn, gestCont.getElencoIdContabileFromListaIdObjRif(conn, listaID, "OrdineFornitore"), rb);
    		
    		GestioneSede gestSede = new GestioneSede();
    		// Only addresses of type SEDE_DESTINAZIONE linked to "OrdineFornitore" are loaded. The
    		// map is keyed by order id.
    		HashMap mappaSediDestinazione = gestSede.getMappaSedeFromListaIdSede(conn, gestSede.getElencoIdSedeFromListaIdObjRif(conn, listaID, "OrdineFornitore", "SEDE_DESTINAZIONE"));
    		
    		StringBuilder sb =  new StringBuilder();
    		sb.append("SELECT idFornitore, idCliente ");
    		sb.append("FROM "+StringUtility.getNomeTable("ordineFornitore")+" ");
    		sb.append("WHERE "+StringUtility.getSQLString("id",listaID,true,false)+" ");
    		
    		// Sets remove repeated supplier and customer ids, so each is loaded once even when
    		// many orders share it.
    		LinkedHashSet listaIdFornitori = new LinkedHashSet();
    		LinkedHashSet listaIdClienti = new LinkedHashSet();
    		
    		sth = conn.prepareStatement(sb.toString());
            rs = sth.executeQuery();
            while(rs.next()) 
            {
            	listaIdFornitori.add(rs.getInt("idFornitore"));
            	listaIdClienti.add(rs.getInt("idCliente"));
            }
    		
    		GestioneFornitori gestForn = new GestioneFornitori();
    		LinkedHashMap mappaFornitori = gestForn.getMappaFornitoriFromListaID(conn, new LinkedList(listaIdFornitori), rb);
    		
    		GestioneClienti gestCli = new GestioneClienti();
    		LinkedHashMap mappaClienti = gestCli.getMappaClientiFromListaID(conn, new LinkedList(listaIdClienti), rb);
    		
    		
    		sb =  new StringBuilder();
    		sb.append("SELECT id, numero, contatore, tipo, data, anno, statoOrdine, idCausaleMagazzino, generaMovMag, ");
    		sb.append("generaCostoPrezzo, annotazioni, tempiConsegna, vostroRiferimento, idFornitore, idCliente, ");
    		sb.append("idMyBanca, dataInizioCalcoloPagamenti, linkPDF, ");
    		sb.append("owner, ownerModifica, timeStampModifica, timeStampCreazione  ");
    		
    		sb.append("FROM "+StringUtility.getNomeTable("ordineFornitore")+" ");
    		sb.append("WHERE "+StringUtility.getSQLString("id",listaID,true,false)+" ");
    		// FIELD(id, ...) sorts rows by their position in listaID, so the result follows the
    		// caller's order, e.g. a search result already sorted by date.
    		sb.append("ORDER BY FIELD(id,"+StringUtility.getStringaFromLista(listaID, ",", "'")+") ");
    		
    		sth = conn.prepareStatement(sb.toString());
            rs = sth.executeQuery();
            while(rs.next()) 
            {
            	  DocumentoOrdineFornitore docOrdForn = new DocumentoOrdineFornitore();
                  docOrdForn.setId(rs.getInt("id"));
                  docOrdForn.setNumero(rs.getString("numero"));
                  docOrdForn.setContatore(rs.getInt("contatore"));
                  docOrdForn.setTipo(rs.getString("tipo"));
                  docOrdForn.setData(rs.getString("data"));
                  docOrdForn.setAnno(rs.getString("anno"));
                  // Ids of 0 or below are turned into -1, the "not set" id used across these
                  // beans. The lookup then finds nothing and the field stays null.
                  int idStatoOrdine = rs.getInt("statoOrdine") <=0 ? -1 : rs.getInt("statoOrdine");
                  docOrdForn.setStato((Stato)mappaStati.get(idStatoOrdine));
                  
                  int idCausaleMagazzino = rs.getInt("idCausaleMagazzino") <=0 ? -1 : rs.getInt("idCausaleMagazzino");
                  docOrdForn.setCausaleMagazzino((CausaleMagazzino)mappaCausale.get(idCausaleMagazzino));
                  docOrdForn.setGeneraMovMag(rs.getString("generaMovMag"));
                  docOrdForn.setGeneraCostoPrezzo(rs.getString("generaCostoPrezzo"));
                  docOrdForn.setAnnotazioni(rs.getString("annotazioni"));
                  docOrdForn.setTempiConsegna(rs.getString("tempiConsegna"));
                  docOrdForn.setVostroRiferimento(rs.getString("vostroRiferimento"));
                  
                  docOrdForn.setFornitore((Fornitore)mappaFornitori.get(rs.getInt("idFornitore")));
                  docOrdForn.setCliente((Cliente)mappaClienti.get(rs.getInt("idCliente")));
                   
                  // Accounting data and destination address are keyed by the order's own id, not
                  // by a column of this row.
                  docOrdForn.setContabile((Contabile)mappaContabile.get(docOrdForn.getId()));
                  docOrdForn.setMyBanca((Banca)mappaBanche.get(rs.getInt("idMyBanca")));
                  docOrdForn.setSedeDestinazione((Sede)mappaSediDestinazione.get(docOrdForn.getId()));
                  
                  docOrdForn.setDataInizioCalcoloPagamenti(rs.getString("dataInizioCalcoloPagamenti"));

                  docOrdForn.setLinkPDF(rs.getString("linkPDF"));
                  
                  docOrdForn.setOwner(rs.getString("owner"));
                  docOrdForn.setOwnerModifica(rs.getString("ownerModifica"));
                  docOrdForn.setTimeStampModifica(rs.getString("timeStampModifica"));
                  docOrdForn.setTimeStampCreazione(rs.getString("timeStampCreazione"));
                  
                  // Articles come from a separate query per order. Loading many orders therefore
                  // costs one article query, plus its unit and VAT lookups, for each order.
                  docOrdForn.setMappaArticoli(getElencoArticoliOrdFornfromIdOrdForn(conn, docOrdForn.getId(),rb));
                
                  retVal.add(docOrdForn);
            }
    	}
    	finally
    	{
    		try{sth.close();sth = null;}catch(Exception e){sth = null;}
    		try{rs.close();rs = null;}catch(Exception e){rs = null;}
    	}
		return retVal;
    }
    
    /**
     * Convenience wrapper that loads a one-element list. It returns null when the id has no row,
     * which callers such as the neighbour lookups check for.
     */
    public DocumentoOrdineFornitore getDocumentoOrdFornFromId(Connection conn,int id,ResourceBundle rb)throws SQLException
    {
    	DocumentoOrdineFornitore retVal = null;
    	LinkedList listaID = new LinkedList<>();
		listaID.add(id);
		LinkedList listaOrdForn = getElencoOrdFornFromListaID(conn, listaID,rb);
		if((listaOrdForn != null) && (!listaOrdForn.isEmpty()))
		{
			retVal = (DocumentoOrdineFornitore)listaOrdForn.getFirst();
		}
    	return retVal;
    }
    
    /**
     * Builds an unsaved sample order for previewing templates. It reads the database only to work
     * out the next counter and number for the current year. The customer, warehouse causale and
     * destination address are added only when tipo is "ORDINEFORN". Supplier, bank, VAT rate,
     * payment terms and two article lines are always set.
     */
    public DocumentoOrdineFornitore getDocumentoOrdFornDemo(Connection conn,String tipo,ResourceBundle rb)throws SQLException
    {
    	DocumentoOrdineFornitore retVal = new DocumentoOrdineFornitore();
    	retVal.setData(Long.toString(System.currentTimeMillis()));
    	
    	// The sample is dated now, so its number is the next one for the current two-digit year,
    	// exactly as a real new order would get.
    	String anno = StringUtility.getYearFromTimeStamp(retVal.getData(), 2);
    			
    	// calcolo il nuovo contatore
    	int nuovoContatore = getUltimoContatoreOrdFornInserito(conn,anno)+1;
    	retVal.setContatore(nuovoContatore);
    	retVal.setNumero(getNumeroOrdForn(conn, nuovoContatore, tipo,anno));
    	retVal.setTipo(tipo);
    	retVal.setAnno(anno);
    			
    	if("ORDINEFORN".equals(tipo))
		{
			CausaleMagazzino causaleMagazzino = new CausaleMagazzino();
			causaleMagazzino.setCodice("S-VEND");
			causaleMagazzino.setNome("Scarico per vendita");
			retVal.setCausaleMagazzino(causaleMagazzino);
				
			Cliente cliente = new Cliente();
			cliente.setCodice("00003");
			cliente.setPartitaIVA("12345678901");
			cliente.setCodiceFiscale("ABCDEF12G34H567I");
			cliente.setCognome("CognomeCli");
			cliente.setMail("mail@mail.it");
			cliente.setNome("nomecli");
			cliente.setNote("note cliente");
			retVal.setCliente(cliente);
				
			Sede sedeDestinazione = new Sede();
			sedeDestinazione.setIndirizzo("via indirizzo");
			sedeDestinazione.setCitta("nome Citta");
			sedeDestinazione.setCap("12345");
			sedeDestinazione.setProvincia("AB");
			sedeDestinazione.setTelefono("012.345.678");
			sedeDestinazione.setFax("012.345.678");
			sedeDestinazione.setNazione("Italia");
			sedeDestinazione.setMail("mailEsempio@telecom.com");
			sedeDestinazione.setMobile("012.345.678");
			sedeDestinazione.setRiferimento("riferimento");
			retVal.setSedeDestinazione(sedeDestinazione);
		}
				
		retVal.setAnnotazioni("Annotazioni su Documento");
		retVal.setVostroRiferimento("Nome Cognome");
		retVal.setTempiConsegna("prima settimana");
				
		retVal.setDataInizioCalcoloPagamenti(Long.toString(System.currentTimeMillis()));
				
		Fornitore fornitore = new Fornitore();
		fornitore.setCodice("00001");
		fornitore.setPartitaIVA("12345678901");
		fornitore.setCodiceFiscale("ABCDEF12G34H567I");
		fornitore.setCognome("Cognome");
		fornitore.setMail("mail@mail.it");
		fornitore.setNome("nome");
		fornitore.setNote("note cliente");
				
		Sede sedeLegaleForn = new Sede();
		sedeLegaleForn.setIndirizzo("via indirizzo");
		sedeLegaleForn.setCitta("nome Citta");
		sedeLegaleForn.setCap("12345");
		sedeLegaleForn.setProvincia("AB");
		sedeLegaleForn.setTelefono("012.345.678");
		sedeLegaleForn.setFax("012.345.678");
		sedeLegaleForn.setNazione("Italia");
		sedeLegaleForn.setMail("mailEsempio@telecom.com");
		sedeLegaleForn.setMobile("012.345.678");
		sedeLegaleForn.setRiferimento("riferimento");
		fornitore.setSedeLegale(sedeLegaleForn);
		
		// The same Sede object is set as both the legal and the administrative address.
		// setInvioDocumenti, called after the first assignment, therefore shows on both.
		sedeLegaleForn.setInvioDocumenti("SI");
		fornitore.setSedeAmministrativa(sedeLegaleForn);
				
		retVal.setFornitore(fornitore);
				
		Banca myBanca = new Banca();
		myBanca.setIban("IT12A3456789000000000987654");
		retVal.setMyBanca(myBanca);
				
		UnitaMisura um = new UnitaMisura();
		um.setCodice("pz.");
				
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
		
		
		ArticoloOrdineFornitore artOrdForn = new ArticoloOrdineFornitore();
		artOrdForn.setTipo("ARTICOLO");
		artOrdForn.setCodiceArticolo("316A612");
		artOrdForn.setDescrizione("Descrizione Primo Articolo");
		artOrdForn.setUnitaMisura(um);
		artOrdForn.setPrezzoBase(123.00);
		artOrdForn.setImponibile(156.00);
		artOrdForn.setSconto(10.00);	artOrdForn.setQta(1.0);
		artOrdForn.setAliquotaIva(aliquotaIva);
		
		
		ArticoloOrdineFornitore artOrdForn2 = new ArticoloOrdineFornitore();
		artOrdForn2.setTipo("ARTICOLO");
		artOrdForn2.setCodiceArticolo("43t34tw");
		artOrdForn2.setDescrizione("Descrizione Secondo Articolo");
		artOrdForn2.setUnitaMisura(um);
		artOrdForn2.setPrezzoBase(123.00);
		artOrdForn2.setImponibile(156.00);
		artOrdForn2.setSconto(10.00);	artOrdForn2.setQta(1.0);
		artOrdForn2.setAliquotaIva(aliquotaIva);
		
		
		// Keys come from StringUtility.getKeyMappaArticolo, as with real articles loaded by
		// getElencoArticoliOrdFornfromIdOrdForn, so template code reads the sample like stored
		// data.
		LinkedHashMap listaArticoli = new LinkedHashMap();
		listaArticoli.put(StringUtility.getKeyMappaArticolo(1, 1), artOrdForn);
		listaArticoli.put(StringUtility.getKeyMappaArticolo(1, 2), artOrdForn2);
    	
		retVal.setMappaArticoli(listaArticoli);
		return retVal;
    }
    
    /**
     * Inserts the header and returns its generated id. It then replaces the order's destination
     * address, accounting data, article rows and cost/price input. The result is -1 if the header
     * was not inserted, or -2 if the header exists but the address or accounting insert reported
     * failure. The id is also written back to the bean and its children.
     */
    public int insertDocumentoOrdFornReturnID(Connection conn,DocumentoOrdineFornitore documentoOrdForn)throws SQLException
    {
    	PreparedStatement sthInsert = null;
    	int retVal = -1;
    	try
    	{
    		StringBuilder sb =  new StringBuilder();
    		sb.append("INSERT INTO ").append(StringUtility.getNomeTable("ordineFornitore")).append(" ");
    		sb.append("(numero, contatore, tipo, data, anno, statoOrdine, idCausaleMagazzino, generaMovMag, ");
    		sb.append("generaCostoPrezzo, annotazioni, tempiConsegna, vostroRiferimento, idFornitore, idCliente, ");
    		sb.append("idMyBanca, dataInizioCalcoloPagamenti, linkPDF, ");
    		sb.append("owner, ownerModifica, timeStampModifica, timeStampCreazione ) ");
    		// 21 placeholders, one per listed column. Adding a column means updating the list, the
    		// placeholder count and the index sequence below together.
    		sb.append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
    		sthInsert = conn.prepareStatement(sb.toString(),Statement.RETURN_GENERATED_KEYS);
        	sthInsert.setString(1, documentoOrdForn.getNumero());
            sthInsert.setInt(2, documentoOrdForn.getContatore());
            sthInsert.setString(3, documentoOrdForn.getTipo());
            sthInsert.setString(4, documentoOrdForn.getData());
            sthInsert.setString(5, documentoOrdForn.getAnno());
            // A missing related object is stored as -1, which the read path maps back to a null
            // reference.
            sthInsert.setInt(6, documentoOrdForn.getStato() != null ? documentoOrdForn.getStato().getId() : -1);
            sthInsert.setInt(7, (documentoOrdForn.getCausaleMagazzino() != null) ? documentoOrdForn.getCausaleMagazzino().getId() : -1);
            sthInsert.setString(8, documentoOrdForn.getGeneraMovMag());
            sthInsert.setString(9, documentoOrdForn.getGeneraCostoPrezzo());
            sthInsert.setString(10, documentoOrdForn.getAnnotazioni());
            sthInsert.setString(11, documentoOrdForn.getTempiConsegna());
            sthInsert.setString(12, documentoOrdForn.getVostroRiferimento());
            sthInsert.setInt(13, (documentoOrdForn.getFornitore() != null) ? documentoOrdForn.getFornitore().getId() : -1);
            sthInsert.setInt(14, (documentoOrdForn.getCliente() != null) ? documentoOrdForn.getCliente().getId() : -1);
            sthInsert.setInt(15, (documentoOrdForn.getMyBanca() != null) ? documentoOrdForn.getMyBanca().getId() : -1);
            sthInsert.setString(16, documentoOrdForn.getDataInizioCalcoloPagamenti());
            sthInsert.setString(17, documentoOrdForn.getLinkPDF());
            sthInsert.setString(18, documentoOrdForn.getOwner());
            sthInsert.setString(19, documentoOrdForn.getOwnerModifica());
            // Creation and modification timestamps are both set to the same current time.
            // updateDocumentoOrdineFornitore later uses timeStampModifica for its concurrency
            // check.
            sthInsert.setString(20, Long.toString(System.currentTimeMillis()));
            sthInsert.setString(21, Long.toString(System.currentTimeMillis()));
            int rowsInsert = sthInsert.executeUpdate();
            if(rowsInsert>0)
            {
            	ResultSet rs = sthInsert.getGeneratedKeys();
            	while (rs.next())
            	{
            		retVal = rs.getInt(1);
            	}
            }	
            
            // Dependent rows are written only after a generated id was read, since each of them
            // refers to that id.
            if(retVal >= 0)
            {
            	boolean result = true;
            	
            	documentoOrdForn.setId(retVal);
            	
            	GestioneSede gestSede = new GestioneSede();
            	// Existing rows for this id are deleted first so the write acts as a replace. The
            	// same sequence is used by updateDocumentoOrdineFornitore.
            	gestSede.deleteSedeFromObj(conn, documentoOrdForn.getId(), "OrdineFornitore","SEDE_DESTINAZIONE");
            	if(documentoOrdForn.getSedeDestinazione() != null)
            	{
            		documentoOrdForn.getSedeDestinazione().setIdObjectRif(documentoOrdForn.getId());
            		documentoOrdForn.getSedeDestinazione().setNomeObjectRif("OrdineFornitore");
            		documentoOrdForn.getSedeDestinazione().setTipo("SEDE_DESTINAZIONE");
            		if(!gestSede.insertSede(conn, documentoOrdForn.getSedeDestinazione()))result = false;
            	}
            	
            	GestioneContabile gestCont = new GestioneContabile();
            	gestCont.deleteContabileFromObj(conn, documentoOrdForn.getId(), "OrdineFornitore");
            	if(documentoOrdForn.getContabile() != null)
            	{
            		documentoOrdForn.getContabile().setIdObjectRif(documentoOrdForn.getId());
            		documentoOrdForn.getContabile().setNomeObjectRif("OrdineFornitore");
            		if(!gestCont.insertContabile(conn, documentoOrdForn.getContabile()))result = false;
            	}
            	
            	GestioneCostiPrezziInput gestCPI = new GestioneCostiPrezziInput();
            	gestCPI.deleteCostoPrezzoInput(conn,documentoOrdForn.getId(),"OrdineFornitore");
            	if((documentoOrdForn.getMappaArticoli() != null) && (!documentoOrdForn.getMappaArticoli().isEmpty()))
            	{
            		// posizione advances only after a successful insert, so stored positions stay
            		// contiguous from 0 even if a line fails, and reloading with "order by
            		// posizione" keeps the map order.
            		int posizione = 0;
                    Iterator iCar = documentoOrdForn.getMappaArticoli().keySet().iterator();
                    while (iCar.hasNext()) 
                    {
                        ArticoloOrdineFornitore artOrdForn = (ArticoloOrdineFornitore)documentoOrdForn.getMappaArticoli().get(iCar.next());
                        artOrdForn.setIdOrdineFornitore(retVal);
                        artOrdForn.setPosizione(posizione);
                        if(insertArticoloOrdForn(conn, artOrdForn))posizione++;
                    }
                    // inserisco i costi/prezzi input
                	if("SI".equals(documentoOrdForn.getGeneraCostoPrezzo()) && (documentoOrdForn.getStato() == null || documentoOrdForn.getStato().getId() !=6))
                	{
                		// cPI is built from the bean, which now carries the new id and positioned
                		// articles, so it must run after the article loop.
                		CostoPrezzoInput cPI = gestCPI.getCPinputFromOrdineFornitore(conn, documentoOrdForn,null);
                		if((cPI != null) && (!cPI.getMappaArticoli().isEmpty()))
                		{
                			gestCPI.insertCostoPrezzoInputReturnID(conn, cPI);
                		}
                	}
            	}
            	
            	// -2 marks a partial save: the header and its id exist, but a dependent insert
            	// failed.
            	if(!result)retVal =-2;
            }
    	}
    	finally
    	{
    		try{sthInsert.close();sthInsert = null;}catch(Exception e){sthInsert = null;}
    	}
    	return retVal;
    }
    
    /**
     * Sets the order's state to 4, the id that getElencoStatoOrdineFornitore builds from the
     * statoOrdFornAperto resource keys, and records who changed it. timeStampModifica is not
     * touched. Returns true when a row was updated.
     */
    public boolean sbloccaDocumentoOrdineFornitore(Connection conn,int idOrdForn,String idOwner)throws SQLException
    {
    	PreparedStatement sth = null;
    	boolean retVal = false;
    	try
    	{
    		StringBuilder sb =  new StringBuilder();
    		sb.append("UPDATE "+StringUtility.getNomeTable("ordineFornitore")+" set ");
    		sb.append("statoOrdine=?, ownerModifica=? ");
    		sb.append("WHERE id = ? ");
    		
    		sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, 4);
            sth.setString(2, idOwner);
            sth.setInt(3, idOrdForn);
            
    		int rowsUpdate = sth.executeUpdate();
    		if(rowsUpdate!=0)retVal = true;
    	}
    	finally
    	{
    		try{sth.close();sth = null;}catch(Exception e){sth = null;}
    	}
		return retVal;
    }
    
    /**
     * Stores the PDF file name with the order. getLinkOrdineFornitorePdfFromLinkPDF later joins it
     * to the repository path and year. timeStampModifica is left unchanged. Returns true when a
     * row was updated.
     */
    public boolean setLinkPDFDocumentoOrdForn(Connection conn,int idOrdForn,String linkPdfOrdForn,String idOwner)throws SQLException
	{
		PreparedStatement sth = null;
    	boolean retVal = false;
    	try
    	{
    		StringBuilder sb =  new StringBuilder();
    		sb.append("UPDATE "+StringUtility.getNomeTable("ordineFornitore")+" set ");
    		sb.append("linkPDF=?, ownerModifica=? ");
    		sb.append("WHERE id = ? ");
    		
    		sth = conn.prepareStatement(sb.toString());
            sth.setString(1, linkPdfOrdForn);
            sth.setString(2, idOwner);
            sth.setInt(3, idOrdForn);
            
    		int rowsUpdate = sth.executeUpdate();
    		if(rowsUpdate!=0)retVal = true;
    	}
    	finally
    	{
    		try{sth.close();sth = null;}catch(Exception e){sth = null;}
    	}
		return retVal;
	}
    
    /**
     * Writes any state id as given, without checking it against the known states, and leaves
     * timeStampModifica unchanged. Returns true when a row was updated.
     */
    public boolean setIDStatoDocumentoOrdineFornitore(Connection conn,int idOrdForn,int idStato,String idOwner)throws SQLException
    {
    	PreparedStatement sth = null;
    	boolean retVal = false;
    	try
    	{
    		StringBuilder sb =  new StringBuilder();
    		sb.append("UPDATE "+StringUtility.getNomeTable("ordineFornitore")+" set ");
    		sb.append("statoOrdine=?, ownerModifica=? ");
    		sb.append("WHERE id = ? ");
    		
    		sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, idStato);
            sth.setString(2, idOwner);
            sth.setInt(3, idOrdForn);
            
    		int rowsUpdate = sth.executeUpdate();
    		if(rowsUpdate!=0)retVal = true;
    	}
    	finally
    	{
    		try{sth.close();sth = null;}catch(Exception e){sth = null;}
    	}
		return retVal;
    }
    
    /**
     * Saves all header fields with an optimistic check. The WHERE clause also requires
     * timeStampModifica to equal the value the bean was loaded with. If another save changed it in
     * the meantime, no row matches, false is returned and no dependent row is touched.
     */
    public boolean updateDocumentoOrdineFornitore(Connection conn,DocumentoOrdineFornitore documentoOrdForn)throws SQLException
    {
    	PreparedStatement sth = null;
    	boolean retVal = false;
    	try
    	{
    		StringBuilder sb =  new StringBuilder();
    		sb.append("UPDATE ").append(StringUtility.getNomeTable("ordineFornitore")).append(" set ");
    		sb.append("numero=?, contatore=?, tipo=?, data=?, anno=?, statoOrdine=?, idCausaleMagazzino=?, generaMovMag=?, ");
    		sb.append("generaCostoPrezzo=?, annotazioni=?, tempiConsegna=?, vostroRiferimento=?, idFornitore=?, idCliente=?, ");
    		sb.append("idMyBanca=?, dataInizioCalcoloPagamenti=?,  linkPDF=?, ");
    		sb.append("ownerModifica=?, timeStampModifica=? ");
    		// The new modification time is written to the table but not back to the bean. Saving
    		// the same bean a second time therefore finds no match and returns false.
    		sb.append("WHERE id = ? and timeStampModifica=? ");
    		
    		sth = conn.prepareStatement(sb.toString());
    		
            sth.setString(1, documentoOrdForn.getNumero());
            sth.setInt(2, documentoOrdForn.getContatore());
            sth.setString(3, documentoOrdForn.getTipo());
            sth.setString(4, documentoOrdForn.getData());
            sth.setString(5, documentoOrdForn.getAnno());
            sth.setInt(6, documentoOrdForn.getStato() != null ? documentoOrdForn.getStato().getId() : -1);
            sth.setInt(7, (documentoOrdForn.getCausaleMagazzino() != null) ? documentoOrdForn.getCausaleMagazzino().getId() : -1);
            sth.setString(8, documentoOrdForn.getGeneraMovMag());
            sth.setString(9, documentoOrdForn.getGeneraCostoPrezzo());
            sth.setString(10, documentoOrdForn.getAnnotazioni());
            sth.setString(11, documentoOrdForn.getTempiConsegna());
            sth.setString(12, documentoOrdForn.getVostroRiferimento());
            sth.setInt(13, (documentoOrdForn.getFornitore() != null) ? documentoOrdForn.getFornitore().getId() : -1);
            sth.setInt(14, (documentoOrdForn.getCliente() != null) ? documentoOrdForn.getCliente().getId() : -1);
            sth.setInt(15, (documentoOrdForn.getMyBanca() != null) ? documentoOrdForn.getMyBanca().getId() : -1);
            sth.setString(16, documentoOrdForn.getDataInizioCalcoloPagamenti());
            sth.setString(17,documentoOrdForn.getLinkPDF());
            sth.setString(18,documentoOrdForn.getOwnerModifica());
            sth.setString(19, Long.toString(System.currentTimeMillis()));
            
            sth.setInt(20, documentoOrdForn.getId());
            sth.setString(21, documentoOrdForn.getTimeStampModifica());
            
    		// Any non-zero count counts as success. With a unique id that is exactly one row.
    		int rowsUpdate = sth.executeUpdate();
    		if(rowsUpdate!=0)retVal = true;
    		
    		if(retVal)
    		{
    			GestioneSede gestSede = new GestioneSede();
    			// Results of the address and accounting inserts are not checked here, so unlike
    			// the insert path a failure in them still returns true.
    			gestSede.deleteSedeFromObj(conn, documentoOrdForn.getId(), "OrdineFornitore","SEDE_DESTINAZIONE");
    			if(documentoOrdForn.getSedeDestinazione() != null)
    			{
    				documentoOrdForn.getSedeDestinazione().setIdObjectRif(documentoOrdForn.getId());
    				documentoOrdForn.getSedeDestinazione().setNomeObjectRif("OrdineFornitore");
    				documentoOrdForn.getSedeDestinazione().setTipo("SEDE_DESTINAZIONE");
    				gestSede.insertSede(conn, documentoOrdForn.getSedeDestinazione());
    			}
    			
    			GestioneContabile gestCont = new GestioneContabile();
            	gestCont.deleteContabileFromObj(conn, documentoOrdForn.getId(),"OrdineFornitore");
            	if(documentoOrdForn.getContabile() != null)
            	{
            		documentoOrdForn.getContabile().setIdObjectRif(documentoOrdForn.getId());
            		documentoOrdForn.getContabile().setNomeObjectRif("OrdineFornitore");
            		gestCont.insertContabile(conn, documentoOrdForn.getContabile());
            	}
    			
    			// Articles are replaced wholesale, so article ids change on every save and
    			// positions are renumbered from 0 in map order.
    			deleteArticoliOrdFornFromIdOrdForn(conn, documentoOrdForn.getId());
            	if((documentoOrdForn.getMappaArticoli() != null) && (!documentoOrdForn.getMappaArticoli().isEmpty()))
            	{
            		int posizione = 0;
                    Iterator iCar = documentoOrdForn.getMappaArticoli().keySet().iterator();
                    while (iCar.hasNext()) 
                    {
                        ArticoloOrdineFornitore artOrdForn = (ArticoloOrdineFornitore)documentoOrdForn.getMappaArticoli().get(iCar.next());
                        artOrdForn.setIdOrdineFornitore(documentoOrdForn.getId());
                        artOrdForn.setPosizione(posizione);
                        if(insertArticoloOrdForn(conn, artOrdForn))posizione++;
                    }
                    
            	}
            	
            	GestioneCostiPrezziInput gestCPI = new GestioneCostiPrezziInput();
            	// Cost/price input is deleted and rebuilt whether or not the order has articles,
            	// under the same "SI" and state-not-6 rule as the insert.
            	gestCPI.deleteCostoPrezzoInput(conn,documentoOrdForn.getId(),"OrdineFornitore");
            	if("SI".equals(documentoOrdForn.getGeneraCostoPrezzo()) && (documentoOrdForn.getStato() == null || documentoOrdForn.getStato().getId() !=6))
            	{
            		CostoPrezzoInput cPI = gestCPI.getCPinputFromOrdineFornitore(conn, documentoOrdForn,null);
            		if((cPI != null) && (!cPI.getMappaArticoli().isEmpty()))
            		{
            			gestCPI.insertCostoPrezzoInputReturnID(conn, cPI);
            		}
            	}
    		}	
    	}
    	finally
    	{
    		try{sth.close();sth = null;}catch(Exception e){sth = null;}
    	}
		return retVal;
    }
    
    /**
     * Deletes the header, then its destination address and article rows. Warehouse movements
     * (under "ORDINE_FORN") and cost/price input are removed only when the article delete removed
     * at least one row, so they are left in place for an order that had no article rows. SQL
     * errors are printed and give false, unless the header was already deleted.
     */
    public boolean deleteOrdineFornitore(Connection conn,int id)
    {
    	boolean retVal = false;
    	PreparedStatement sth = null;
		try 
		{
			String sql = "delete from "+StringUtility.getNomeTable("ordineFornitore")+" where id=? ";
			sth = conn.prepareStatement(sql);
			sth.setInt(1,id);
			int rows = sth.executeUpdate();
			if(rows > 0)
			{
				retVal = true;
				GestioneSede gestSede = new GestioneSede();
				gestSede.deleteSedeFromObj(conn, id, "OrdineFornitore","SEDE_DESTINAZIONE");
				
				boolean result = deleteArticoliOrdFornFromIdOrdForn(conn,id);
				if(result)
				{
					GestioneMovimentiMagazzino gestMov = new GestioneMovimentiMagazzino();
					gestMov.deleteMovimentoMagazzino(conn, id, "ORDINE_FORN");
					
					GestioneCostiPrezziInput gestCPI = new GestioneCostiPrezziInput();
		            gestCPI.deleteCostoPrezzoInput(conn,id,"OrdineFornitore");
				}
			}
		 } 
		 catch (SQLException sqE) 
		 {
			 sqE.printStackTrace();
		 }	
		 
		 finally 
		 {
			 try{sth.close();sth = null;}catch(Exception e){sth = null;}
		 }
		return retVal;
    }
    
    /**
     * Returns true only when at least one article row was removed. An order with no articles, or a
     * SQL error, gives false.
     */
    public boolean deleteArticoliOrdFornFromIdOrdForn(Connection conn,int idOrdForn)
    {
    	boolean retVal = false;
    	PreparedStatement sth = null;
		try 
		{
			String sql = "delete from "+StringUtility.getNomeTable("ordineFornitoreArticoli")+" where idOrdineFornitore=? ";
			sth = conn.prepareStatement(sql);
			sth.setInt(1,idOrdForn);
			int rows = sth.executeUpdate();
			if(rows > 0)retVal = true;
		 } 
		 catch (SQLException sqE) 
		 {
			 sqE.printStackTrace();
		 }	
		 
		 finally 
		 {
			 try{sth.close();sth = null;}catch(Exception e){sth = null;}
		 }
		return retVal;
    }
    
    /**
     * Flattens an order into the string map used to fill the edit form, with keys ending in
     * OrdForn. Null bean fields become null values, and stato, causale, condizioni pagamento and
     * aliquota are added only when set. A null order gives an empty map.
     */
    public HashMap getMappaDatiOrdineFornitorePerForm(DocumentoOrdineFornitore documentoOrdForn)
    {
    	HashMap retVal = new HashMap<>();
    	
    	if(documentoOrdForn != null)
    	{
    		// Ids and the counter are turned into strings because every value in this map is read
    		// back as form text.
    		retVal.put("idOrdForn", Integer.toString(documentoOrdForn.getId()));
    		
    		retVal.put("numeroOrdForn", documentoOrdForn.getNumero());
    		retVal.put("contatoreOrdForn", Integer.toString(documentoOrdForn.getContatore()));
    		retVal.put("tipoOrdForn", documentoOrdForn.getTipo());
    		retVal.put("annoOrdForn", documentoOrdForn.getAnno());
    		
    		retVal.put("dataOrdForn", documentoOrdForn.getData());
    		retVal.put("annotazioniOrdForn", documentoOrdForn.getAnnotazioni());
    		retVal.put("tempiConsegnaOrdForn", documentoOrdForn.getTempiConsegna());
    		retVal.put("vostroRiferimentoOrdForn", documentoOrdForn.getVostroRiferimento());
    		if(documentoOrdForn.getStato() != null)retVal.put("statoOrdForn", Integer.toString(documentoOrdForn.getStato().getId()));
    		if(documentoOrdForn.getCausaleMagazzino() != null)retVal.put("idCausaleMagazzinoOrdForn", Integer.toString(documentoOrdForn.getCausaleMagazzino().getId()));
    		retVal.put("generaMovMagOrdForn", documentoOrdForn.getGeneraMovMag());
    		retVal.put("generaCostoPrezzoOrdForn", documentoOrdForn.getGeneraCostoPrezzo());
    		
    		// Mi salvo i dati del cliente
    		if(documentoOrdForn.getCliente() != null)
    		{
    			retVal.put("idCliOrdForn", Integer.toString(documentoOrdForn.getCliente().getId()));
    			retVal.put("codiceCliOrdForn", documentoOrdForn.getCliente().getCodice());
    			retVal.put("nomeCliOrdForn", documentoOrdForn.getCliente().getNome());
    			retVal.put("cognomeCliOrdForn", documentoOrdForn.getCliente().getCognome());
    			retVal.put("mailCliOrdForn", documentoOrdForn.getCliente().getMail());
    			retVal.put("pIVA_CFCliOrdForn", documentoOrdForn.getCliente().getPartitaIVA());
    		}
    		
    		// Mi salvo i dati del fornitore
    		if(documentoOrdForn.getFornitore() != null)
    		{
    			retVal.put("idFornOrdForn", Integer.toString(documentoOrdForn.getFornitore().getId()));
    			retVal.put("codiceFornOrdForn", documentoOrdForn.getFornitore().getCodice());
    			retVal.put("nomeFornOrdForn", documentoOrdForn.getFornitore().getNome());
    			retVal.put("cognomeFornOrdForn", documentoOrdForn.getFornitore().getCognome());
    			retVal.put("mailFornOrdForn", documentoOrdForn.getFornitore().getMail());
    			retVal.put("pIVA_CFFornOrdForn", documentoOrdForn.getFornitore().getPartitaIVA());
    		}
    		
    		// Mi salvo i dati Contabili del fornitore
    		if(documentoOrdForn.getContabile() != null)
    		{
    			retVal.put("bancaFornOrdForn", documentoOrdForn.getContabile().getBanca());
    			retVal.put("ibanFornOrdForn", documentoOrdForn.getContabile().getIban());
    			retVal.put("abiFornOrdForn", documentoOrdForn.getContabile().getAbi());
    			retVal.put("cabFornOrdForn", documentoOrdForn.getContabile().getCab());
    			if(documentoOrdForn.getContabile().getCondizioniPagamento() != null)retVal.put("idCondizioniPagamentoFornContOrdForn", Integer.toString(documentoOrdForn.getContabile().getCondizioniPagamento().getId()));
    			if(documentoOrdForn.getContabile().getAliquotaIva() != null)retVal.put("codAliquotaIvaFornContOrdForn", documentoOrdForn.getContabile().getAliquotaIva().getCodice());
    			retVal.put("rifAliquotaIvaFornContOrdForn", documentoOrdForn.getContabile().getRifAliquotaIva());
    			retVal.put("timeStampInizioAliquotaIvaFornContOrdForn", documentoOrdForn.getContabile().getTimeStampInizioAliquotaIva());
    			retVal.put("timeStampFineAliquotaIvaFornContOrdForn", documentoOrdForn.getContabile().getTimeStampFineAliquotaIva());
    		}
    		
    		if(documentoOrdForn.getMyBanca()!= null)retVal.put("idMyBancaOrdForn", Integer.toString(documentoOrdForn.getMyBanca().getId()));
    		
    		if(documentoOrdForn.getSedeDestinazione() != null)
    		{
    			retVal.put("indirizzoDestinazioneOrdForn", documentoOrdForn.getSedeDestinazione().getIndirizzo());
    			retVal.put("cittaDestinazioneOrdForn", documentoOrdForn.getSedeDestinazione().getCitta());
    			retVal.put("capDestinazioneOrdForn", documentoOrdForn.getSedeDestinazione().getCap());
    			retVal.put("provinciaDestinazioneOrdForn", documentoOrdForn.getSedeDestinazione().getProvincia());
    			retVal.put("telefonoDestinazioneOrdForn", documentoOrdForn.getSedeDestinazione().getTelefono());
    			retVal.put("faxDestinazioneOrdForn", documentoOrdForn.getSedeDestinazione().getFax());
    			retVal.put("nazioneDestinazioneOrdForn", documentoOrdForn.getSedeDestinazione().getNazione());				
    			retVal.put("mailDestinazioneOrdForn", documentoOrdForn.getSedeDestinazione().getMail());
    			retVal.put("mobileDestinazioneOrdForn", documentoOrdForn.getSedeDestinazione().getMobile());
    			retVal.put("riferimentoDestinazioneOrdForn", documentoOrdForn.getSedeDestinazione().getRiferimento());
    		}
    		
    		retVal.put("dataInizioCalcoloPagamentiOrdForn", documentoOrdForn.getDataInizioCalcoloPagamenti());
    		
    		retVal.put("owner", documentoOrdForn.getOwner());
    		retVal.put("timeStampCreazione", documentoOrdForn.getTimeStampCreazione());
    		retVal.put("timeModifica", documentoOrdForn.getTimeStampModifica());
    	}
    	return retVal;
    }
    
    /**
     * Same idea as getMappaDatiOrdineFornitorePerForm, for the search form. The date range is
     * split back into two fields, e.g. "100-200" becomes "100" and "200". A value without a dash
     * fills both fields with the same text, and a null date fills both with "".
     */
    public HashMap getMappaDatiOrdineFornitoreSearchPerForm(DocumentoOrdineFornitore documentoOrdForn)throws SQLException
    {
    	HashMap retVal = new HashMap<>();
    	
    	if(documentoOrdForn != null)
    	{
    		retVal.put("idOrdFornSearch", Integer.toString(documentoOrdForn.getId()));
    		
    		retVal.put("numeroOrdFornSearch", documentoOrdForn.getNumero());
    		
    		String data =  documentoOrdForn.getData()!= null ? documentoOrdForn.getData() : "";
    		String data2 = data;
    		if(data.contains("-"))
    		{
    			String[] strTmp =  data.split("-");
    			data = strTmp.length>0 ? strTmp[0] : "";
    			data2 = strTmp.length>1 ? strTmp[1] : "";
    		}
    		retVal.put("dataOrdFornSearch", data);
    		retVal.put("dataOrdFornSearch2", data2);
    		
    		retVal.put("annotazioniOrdFornSearch", documentoOrdForn.getAnnotazioni());
    		retVal.put("tempiConsegnaOrdFornSearch", documentoOrdForn.getTempiConsegna());
    		retVal.put("vostroRiferimentoOrdFornSearch", documentoOrdForn.getVostroRiferimento());
    		if(documentoOrdForn.getStato() != null)retVal.put("statoOrdFornSearch", Integer.toString(documentoOrdForn.getStato().getId()));
    		if(documentoOrdForn.getCausaleMagazzino() != null)retVal.put("idCausaleMagazzinoOrdFornSearch", Integer.toString(documentoOrdForn.getCausaleMagazzino().getId()));
    		retVal.put("generaMovMagSearch", documentoOrdForn.getGeneraMovMag());
    		retVal.put("generaCostoPrezzoSearch", documentoOrdForn.getGeneraCostoPrezzo());
    		
    		// "ORDINEFORN" is put first as the default and is overwritten only when the bean
    		// carries a tipo.
    		retVal.put("tipoOrdFornSearch", "ORDINEFORN");
    		if(documentoOrdForn.getTipo() != null)retVal.put("tipoOrdFornSearch", documentoOrdForn.getTipo());
    		
    		// Mi salvo i dati del fornitore
    		if(documentoOrdForn.getFornitore() != null)
    		{
    			retVal.put("idFornOrdFornSearch", Integer.toString(documentoOrdForn.getFornitore().getId()));
    			retVal.put("codiceFornOrdFornSearch", documentoOrdForn.getFornitore().getCodice());
    		}
    		
    		// Mi salvo i dati del cliente
    		if(documentoOrdForn.getCliente() != null)
    		{
    			retVal.put("idCliOrdFornSearch", Integer.toString(documentoOrdForn.getCliente().getId()));
    			retVal.put("codiceCliOrdFornSearch", documentoOrdForn.getCliente().getCodice());
    		}
    		
    		
    		if(documentoOrdForn.getMyBanca()!= null)retVal.put("idMyBancaOrdFornSearch", Integer.toString(documentoOrdForn.getMyBanca().getId()));
    		
    		
    		retVal.put("dataInizioCalcoloPagamentiOrdFornSearch", documentoOrdForn.getDataInizioCalcoloPagamenti());
    		
    		retVal.put("owner", documentoOrdForn.getOwner());
    		retVal.put("timeStampCreazione", documentoOrdForn.getTimeStampCreazione());
    		retVal.put("timeModifica", documentoOrdForn.getTimeStampModifica());
    	}
    	return retVal;
    }
    
    /**
     * Maps template placeholders of the form {#name} to text for the document header. Missing
     * customer, supplier, addresses or accounting data become "&nbsp;" so table cells in the
     * template keep their layout. The page number and page count keys become empty spans with ids
     * pagenumber and pagecount for the template to use. A null order gives an empty map.
     */
    public HashMap getMappaReplaceOrdineFornitore(DocumentoOrdineFornitore docOrdForn,ResourceBundle rb)
    {
    	HashMap retVal = new HashMap<>();
		
    	if(docOrdForn != null)
		{
			retVal.put("{#pagenumber}","<span id='pagenumber'/>");
			retVal.put("{#pagecount}","<span id='pagecount'/>");
			
			retVal.put("{#numeroDoc}",docOrdForn.getNumero());
			retVal.put("{#annoDoc}",docOrdForn.getAnno());
			// data is epoch milliseconds in text and is printed as dd-MM-yyyy.
			retVal.put("{#dataDoc}",StringUtility.getDataFromTimeStamp(docOrdForn.getData(),"dd-MM-yyyy"));
			retVal.put("{#vostroRif}",docOrdForn.getVostroRiferimento());
			retVal.put("{#annotazioni}",docOrdForn.getAnnotazioni());
			retVal.put("{#tempiConsegna}",docOrdForn.getTempiConsegna());
			
			Cliente cliente = docOrdForn.getCliente();
			retVal.put("{#codiceCli}",cliente != null ? cliente.getCodice() : "&nbsp;");
			retVal.put("{#nomeCli}",cliente != null ? cliente.getNome() : "&nbsp;");
			retVal.put("{#cognomeCli}",cliente != null ? cliente.getCognome() : "&nbsp;");
			retVal.put("{#mailCli}",cliente != null ? cliente.getMail() : "&nbsp;");
			
			Fornitore fornitore = docOrdForn.getFornitore();
			
			retVal.put("{#codiceForn}",fornitore != null ? fornitore.getCodice() : "&nbsp;");
			retVal.put("{#nomeForn}",fornitore != null ? fornitore.getNome() : "&nbsp;");
			retVal.put("{#cognomeForn}",fornitore != null ? fornitore.getCognome() : "&nbsp;");
			retVal.put("{#mailForn}",fornitore != null ? fornitore.getMail() : "&nbsp;");
			
			String strPiva = "";
    		// An empty value or "x" in any letter case counts as "no VAT number". The same rule is
    		// used for the fiscal code and PEC below.
    		if((fornitore!=null) && (!"".equals(fornitore.getPartitaIVA())) && (!"x".equalsIgnoreCase(fornitore.getPartitaIVA())))strPiva = fornitore.getPartitaIVA();
			retVal.put("{#pIVAForn}",strPiva);
			
			String strCF = "";
    		if((fornitore!=null) && (!"".equals(fornitore.getCodiceFiscale())) && (!"x".equalsIgnoreCase(fornitore.getCodiceFiscale())))strCF = fornitore.getCodiceFiscale();
    		retVal.put("{#CFForn}",strCF);
    		
    		// visualizzo P.iva se presente altrimenti CF
    		String strPivaOCF = (!"".equals(strPiva)) ? strPiva : ( (!"".equals(strCF)) ? strCF : "&nbsp;");
    		// The combined field shows the VAT number when present, else the fiscal code, else
    		// "&nbsp;".
    		retVal.put("{#pIVA_CFForn}",strPivaOCF);
    		
    		String strPec = "";
			if((fornitore!=null) && (!"".equals(fornitore.getPec())) && (!"x".equalsIgnoreCase(fornitore.getPec())))strPec = fornitore.getPec();
			retVal.put("{#pecForn}",strPec);
			
			// sede Fornitore
			Sede sedeForn = fornitore != null ? fornitore.getSedeLegale() : null;
    		// Address text fields go through StringUtility.sistemaCaratteriSpecialiHTML, while
    		// cap, telephone and similar fields are used as stored.
    		retVal.put("{#indirizzoLeg}",sedeForn != null ? StringUtility.sistemaCaratteriSpecialiHTML(sedeForn.getIndirizzo()) : "&nbsp;");
			retVal.put("{#cittaLeg}",sedeForn != null ? StringUtility.sistemaCaratteriSpecialiHTML(sedeForn.getCitta()) : "&nbsp;");
			retVal.put("{#capLeg}",sedeForn != null ? sedeForn.getCap() : "&nbsp;");
			retVal.put("{#telefonoLeg}",sedeForn != null ? sedeForn.getTelefono() : "&nbsp;");
			retVal.put("{#provLeg}",sedeForn != null ? sedeForn.getProvincia() : "&nbsp;");
			retVal.put("{#faxLeg}",sedeForn != null ? sedeForn.getFax() : "&nbsp;");
			retVal.put("{#mailLeg}",sedeForn != null ? sedeForn.getMail() : "&nbsp;");
			retVal.put("{#mobileLeg}",sedeForn != null ? sedeForn.getMobile() : "&nbsp;");
			retVal.put("{#nazioneLeg}",sedeForn != null ? sedeForn.getNazione() : "&nbsp;");
			retVal.put("{#rifLeg}",sedeForn != null ? StringUtility.sistemaCaratteriSpecialiHTML(sedeForn.getRiferimento()) : "&nbsp;");
			
			// sede destinazione
			Sede sedeDest = docOrdForn.getSedeDestinazione();
    		retVal.put("{#indirizzoInvio}",sedeDest != null ? StringUtility.sistemaCaratteriSpecialiHTML(sedeDest.getIndirizzo()) : "&nbsp;");
			retVal.put("{#cittaInvio}",sedeDest != null ? StringUtility.sistemaCaratteriSpecialiHTML(sedeDest.getCitta()) : "&nbsp;");
			retVal.put("{#capInvio}",sedeDest != null ? sedeDest.getCap() : "&nbsp;");
			retVal.put("{#telefonoInvio}",sedeDest != null ? sedeDest.getTelefono() : "&nbsp;");
			retVal.put("{#provInvio}",sedeDest != null ? sedeDest.getProvincia() : "&nbsp;");
			retVal.put("{#faxInvio}",sedeDest != null ? sedeDest.getFax() : "&nbsp;");
			retVal.put("{#mailInvio}",sedeDest != null ? sedeDest.getMail() : "&nbsp;");
			retVal.put("{#mobileInvio}",sedeDest != null ? sedeDest.getMobile() : "&nbsp;");
			retVal.put("{#nazioneInvio}",sedeDest != null ? sedeDest.getNazione() : "&nbsp;");
			retVal.put("{#rifInvio}",sedeDest != null ? StringUtility.sistemaCaratteriSpecialiHTML(sedeDest.getRiferimento()) : "&nbsp;");
			
			
			Contabile contabileFornitore = docOrdForn.getContabile();
			// Accounting placeholders are first set to "&nbsp;" and then overwritten when data
			// exists. A missing payment condition or VAT rate therefore keeps the blank instead of
			// dropping the key.
			retVal.put("{#condPay}","&nbsp;");
			retVal.put("{#bancaForn}","&nbsp;");
			retVal.put("{#abiForn}","&nbsp;");
			retVal.put("{#cabForn}","&nbsp;");
			retVal.put("{#aliquotaForn}","&nbsp;");
			
			if(contabileFornitore != null)
			{
				retVal.put("{#bancaForn}",contabileFornitore.getBanca());
				retVal.put("{#abiForn}",contabileFornitore.getAbi());
				retVal.put("{#cabForn}",contabileFornitore.getCab());
				
				if(contabileFornitore.getCondizioniPagamento() != null)retVal.put("{#condPay}",contabileFornitore.getCondizioniPagamento().getCodice());
				if(contabileFornitore.getAliquotaIva() != null)retVal.put("{#aliquotaForn}",contabileFornitore.getAliquotaIva().getCodice());
			}
			
			retVal.put("{#myIBAN}", docOrdForn.getMyBanca() != null ? docOrdForn.getMyBanca().getIban() : "&nbsp;");
    		retVal.put("{#myABI}", docOrdForn.getMyBanca() != null ? docOrdForn.getMyBanca().getAbi() : "&nbsp;");
    		retVal.put("{#myCAB}", docOrdForn.getMyBanca() != null ? docOrdForn.getMyBanca().getCab() : "&nbsp;");
    		retVal.put("{#mySwift}", docOrdForn.getMyBanca() != null ? docOrdForn.getMyBanca().getSwift() : "&nbsp;");
    		
    		// The payment start date is printed with hours and minutes, unlike the document date.
    		retVal.put("{#dataInizioCalcoloPagamenti}", StringUtility.getDataFromTimeStamp(docOrdForn.getDataInizioCalcoloPagamenti(),"dd-MM-yyyy HH:mm"));
		}
		
    	return retVal;
    }
    
    /**
     * Checks whether another order of tipo ORDINEFORN already uses this numero in the same anno.
     * The "id != ?" condition leaves the order's own row out. If a duplicate exists, the returned
     * map holds the localized message under "numeroOrdine". An empty map means no clash.
     */
    public HashMap getElencoInfoDocumentoOrdineFornitoreGiaPresenti(Connection conn,DocumentoOrdineFornitore docOrdForn,ResourceBundle rb)throws SQLException
    {
    	PreparedStatement sth = null;
    	ResultSet rs = null;
    	HashMap retVal = new HashMap<>();
    	try
    	{
    		StringBuilder sb =  new StringBuilder();
    		sb.append("SELECT numero ");
    		sb.append("FROM "+StringUtility.getNomeTable("ordineFornitore")+" ");
    		
    		// verifico se è gia presente
    		sb.append("WHERE ( ");
    		sb.append("numero = ? and anno = ?  ");
    		
    		LinkedList listaTipiFiltro = new LinkedList<>();
    		listaTipiFiltro.add("ORDINEFORN");
    		
    		if(!listaTipiFiltro.isEmpty())
    		{
    			sb.append("and "+StringUtility.getSQLString("tipo",listaTipiFiltro,false,false)+" ");
    		}
    		// A new order has id -1, so no row is excluded and it is compared with all stored
    		// orders.
    		sb.append(" ) and id != ? ");
    		
    		sth = conn.prepareStatement(sb.toString());
    		sth.setString(1, docOrdForn.getNumero());
    		sth.setString(2, docOrdForn.getAnno());
    		sth.setInt(3, docOrdForn.getId());
    		 
            rs = sth.executeQuery();
            
            // Only the first matching row is read. One duplicate is enough to report.
            if(rs.next()) 
            {
            	if(docOrdForn.getNumero().equalsIgnoreCase(rs.getString("numero")))
        		{
        			String msg = StringUtility.getStrLocale(rb,"gestOrdineFornitore.numero", "");
                    retVal.put("numeroOrdine", msg);
        		}
            }
    	}
    	finally
    	{
    		try{sth.close();sth = null;}catch(Exception e){sth = null;}
    		try{rs.close();rs = null;}catch(Exception e){rs = null;}
    	}
		return retVal;
    }
    
    /**
     * Validates an order before saving and returns field name → localized message, where an empty
     * map means valid. The date checks depend on the case: a new order is checked against the last
     * order of its year; an existing order that keeps its tipo and year is checked against both
     * neighbours; an order moving to another tipo or year must be the last one of its original
     * year. Accounting, causale, supplier, destination and article checks follow.
     */
    public HashMap getElencoInfoDocumentoOrdineFornitoreNonValidi(Connection conn,DocumentoOrdineFornitore docOrdForn,String permettiImponibileZero,ResourceBundle rb)
    {
    	HashMap retVal = new HashMap<>();
    	try
    	{
    		// An empty date is reported directly. A null date is not equal to "", so it reaches
    		// the parse below and is reported as non-conforming instead.
    		if("".equals(docOrdForn.getData()))
    		{
    			String msg = StringUtility.getStrLocale(rb,"gestOrdineFornitore.inserireDataOrdForn", "");
                retVal.put("dataOrdForn", msg);
    		}
    		else
    		{
    			String timeStampDataOrdFornPrec = null;
    			String timeStampDataOrdFornSucc = null;
    			
    			if(docOrdForn.getId() == -1)
    			{
    				try
    				{
    					// verifico che la data >= di quella del precedente ultimo ordine presente a DB
    					String anno = StringUtility.getYearFromTimeStamp(docOrdForn.getData(), 2);
    					
    					// When the year has no orders the id is -1, getDataOrdFornFromId returns
    					// null, and the lower-bound check below is skipped.
    					int idUltimoOrdForn = getUltimoIdOrdFornInserito(conn,anno);
    					timeStampDataOrdFornPrec = getDataOrdFornFromId(conn,idUltimoOrdForn);
    				}
    				catch(SQLException sqlE) {}
    			}
    			else
    			{
    				try
    				{
    					DocumentoOrdineFornitore docOrdFornOrig = getDocumentoOrdFornFromId(conn, docOrdForn.getId(),rb);
    					if(docOrdFornOrig!=null)
    					{
    						String annoOrdForn = StringUtility.getYearFromTimeStamp(docOrdForn.getData(), 2);
    						String annoORIG = StringUtility.getYearFromTimeStamp(docOrdFornOrig.getData() ,2);
    						// Unchanged tipo and year: the order must fall between its neighbours
    						// by counter. A missing neighbour gives id -1, hence a null date, and
    						// that side is not checked.
    						if((docOrdForn.getTipo().equals(docOrdFornOrig.getTipo())) && (annoOrdForn.equals(annoORIG)))// stesso tipo e stesso anno: confronto con l' ordine precedente e con il successivo
    		        		{
    							int idOrdFornPrec = getIdOrdFornPrecedente(conn, docOrdForn.getId(),rb);
    							int idOrdFornSucc = getIdOrdFornSuccessivo(conn, docOrdForn.getId(),rb);
    							
    							timeStampDataOrdFornPrec = getDataOrdFornFromId(conn,idOrdFornPrec);
    	          				timeStampDataOrdFornSucc = getDataOrdFornFromId(conn,idOrdFornSucc);
    		        		}
    						else
    						{
    							// se è l' ultimo ordine inserito nell' anno originale verifica di nuovo la data rispetto all' ultimo
    	    		        	
    	    		        	int ultimoIdOrdFornInserito = getUltimoIdOrdFornInserito(conn, annoORIG);
    							
    							// Only the latest order of its original year may change year or
    							// tipo. Otherwise the numbering it leaves would have a gap in the
    							// middle.
    							if(ultimoIdOrdFornInserito != docOrdFornOrig.getId())
    							{
    								String msg = StringUtility.getStrLocale(rb,"gestOrdineFornitore.nonUltimoOrdForn", "");
    					            retVal.put("dataOrdForn", msg);
    							}
    							else
    							{
    								// When the move is allowed, the new date must not be earlier
    								// than the last order already in the target year.
    								int idUltimoOrdForn = getUltimoIdOrdFornInserito(conn,annoOrdForn);
    								timeStampDataOrdFornPrec = getDataOrdFornFromId(conn,idUltimoOrdForn);
    							}
    						}
    					}
    				}
    				catch(SQLException sqlE) {}
    			}
    			
    			try
    			{
    				// verifico che la data >= di quella del precedente ultimo ordine presente a DB
    				long tStampReadDate = Long.parseLong(docOrdForn.getData());
    				if(timeStampDataOrdFornPrec != null)
    				{
    					long tStampPrec = Long.parseLong(timeStampDataOrdFornPrec);
    					// An earlier timestamp on the same calendar day is accepted. For example,
    					// a previous order on 10-03-2024 at 15:00 and this one on 10-03-2024 at
    					// 09:00 give equal dd-MM-yyyy strings, so no message is produced.
    					if(tStampReadDate < tStampPrec)
    		        	{
    						String strDataPrec=StringUtility.getDataFromTimeStamp(timeStampDataOrdFornPrec,"dd-MM-yyyy");
    						String strDataRead=StringUtility.getDataFromTimeStamp(docOrdForn.getData(),"dd-MM-yyyy");
    						if(!strDataPrec.equals(strDataRead))
    						{
    							String msg = StringUtility.getStrLocale(rb,"gestOrdineFornitore.dataOrdFornAntecedente", "");
    				            retVal.put("dataOrdForn", msg);
    						}
    					}
    				}
    				
    				if(timeStampDataOrdFornSucc != null)
    				{
    					long tStampSucc = Long.parseLong(timeStampDataOrdFornSucc);
    					// Same day-level tolerance for the next order: a later time on the same
    					// day as the next order is accepted.
    					if(tStampReadDate > tStampSucc)
    		        	{
    						String strDatSucc=StringUtility.getDataFromTimeStamp(timeStampDataOrdFornSucc,"dd-MM-yyyy");
    						String strDataRead=StringUtility.getDataFromTimeStamp(docOrdForn.getData(),"dd-MM-yyyy");
    		        		if(!strDatSucc.equals(strDataRead))
    		        		{
    		        			String msg = StringUtility.getStrLocale(rb,"gestOrdineFornitore.dataOrdFornsuccessiva", "");
    		        			retVal.put("dataOrdForn", msg);
    		        		}
    		        	}
    				}
    			}
    			catch(Exception e)
    			{
    				// Any failure here, such as a date that is not a number, replaces the date
    				// message with the non-conforming one.
    				String msg = StringUtility.getStrLocale(rb,"gestOrdineFornitore.dataOrdFornnonConforme", "");
    				retVal.put("dataOrdForn", msg);
    			}
    			
    		}
    		
    		if(docOrdForn.getContabile() != null)
    		{
	    		GestioneContabile gestCont = new GestioneContabile();
	    		retVal.putAll(gestCont.getElencoInfoContabileNonValidi(docOrdForn.getContabile(),"FornOrdineFornitore",rb));
    		}
    		
    		// A warehouse movement ("SI") needs a causale. A null causale and one with id -1 are
    		// both treated as missing.
    		if((docOrdForn.getGeneraMovMag() != null) && ("SI".equalsIgnoreCase(docOrdForn.getGeneraMovMag())) && ((docOrdForn.getCausaleMagazzino() == null) || (-1 == docOrdForn.getCausaleMagazzino().getId())))
        	{
        		String msg = StringUtility.getStrLocale(rb,"gestOrdineFornitore.inserireCausaleMagazzino", "");
	            retVal.put("idCausaleMagazzinoOrdForn", msg);
        	}
    		
    		// A supplier is required. A bean with id -1 counts as none chosen.
    		if((docOrdForn.getFornitore() == null) || (docOrdForn.getFornitore().getId() == -1))
        	{
        		String msg = StringUtility.getStrLocale(rb,"gestOrdineFornitore.inserireFornitore", "");
	            retVal.put("idFornOrdForn", msg);
        	}
    		
    		if(docOrdForn.getSedeDestinazione() != null)
    		{
    			GestioneSede gestSede = new GestioneSede();
    			retVal.putAll(gestSede.getElencoInfoSedeNonValidi(docOrdForn.getSedeDestinazione(),"DestinazioneOrdForn",rb));
    		}
    		
    	
    		if((docOrdForn.getMappaArticoli() != null))
    		{
    			Iterator iMappArt = docOrdForn.getMappaArticoli().keySet().iterator();
    			while(iMappArt.hasNext())
    			{
    				ArticoloOrdineFornitore artOrdForn = (ArticoloOrdineFornitore)docOrdForn.getMappaArticoli().get(iMappArt.next());
    				// NOTA lines carry no amount and are skipped. Other lines need qta × prezzo >
    				// 0 unless permettiImponibileZero is "SI". For example, qta 2 at price 0
    				// fails.
    				if((artOrdForn != null) && (!"NOTA".equalsIgnoreCase(artOrdForn.getTipo())) && ((artOrdForn.getQta() * artOrdForn.getPrezzoBase()) <=0) && (!"SI".equals(permettiImponibileZero)))
    				{
    					String msg = StringUtility.getStrLocale(rb,"gestOrdineFornitore.qtaPrezzoArticoloNonValido", "");
    		            // The key is the empty string, so several invalid lines still produce a
    		            // single entry.
    		            retVal.put("",msg);
    				}
    			}
    		}
    	}
    	catch(NullPointerException npE)
    	{
    		// Any null reached during the checks collapses into one generic "nullo" message.
    		// Messages already collected are kept.
    		npE.printStackTrace();
    		String msg = StringUtility.getStrLocale(rb,"gestOrdineFornitore.nullo", "");
            retVal.put("nullo",msg);
    	}
    	
    	return retVal;
    }
    
    /**
     * Reads the order's article rows sorted by posizione into a LinkedHashMap keyed by
     * StringUtility.getKeyMappaArticolo(idMagazzino, idArticolo), so iteration follows line order.
     * Two rows with the same warehouse and article get the same key. The later row then replaces
     * the earlier value.
     */
    public LinkedHashMap getElencoArticoliOrdFornfromIdOrdForn(Connection conn,int idOrdForn,ResourceBundle rb)throws SQLException
	{
		PreparedStatement sth = null;
    	ResultSet rs = null;
    	LinkedHashMap retVal = new LinkedHashMap();
    	try
    	{
    		GestioneSettaggi gestSet = new GestioneSettaggi();
    		// Unit and VAT lookups are loaded once per call, and getElencoOrdFornFromListaID makes
    		// this call once per order.
    		LinkedHashMap mappaUnitaMisura = gestSet.getElencoUnitaMisura(conn, rb,true);
    		LinkedHashMap mappaAliquoteIva = gestSet.getElencoAliquoteIva(conn, rb,true);
    			
    		StringBuilder sb =  new StringBuilder();
    		sb.append("SELECT id, idOrdineFornitore, idArticolo, codiceArticolo, tipo, descrizione, idUnitaMisura, ");
    		sb.append("prezzo, imponibile, sconto, qta, idAliquotaIva, posizione, idMagazzino, ");
    		sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
    		sb.append("FROM "+StringUtility.getNomeTable("ordineFornitoreArticoli")+" ");
    		sb.append("WHERE idOrdineFornitore = ? ");
    		sb.append("order by posizione");
    		sth = conn.prepareStatement(sb.toString());
    		sth.setInt(1, idOrdForn);
            rs = sth.executeQuery();
            while(rs.next()) 
            {
                ArticoloOrdineFornitore artOrdForn = new ArticoloOrdineFornitore();
                artOrdForn.setId(rs.getInt("id"));
                artOrdForn.setIdOrdineFornitore(rs.getInt("idOrdineFornitore"));
                artOrdForn.setIdArticolo(rs.getInt("idArticolo"));
                artOrdForn.setCodiceArticolo(rs.getString("codiceArticolo"));
                artOrdForn.setTipo(rs.getString("tipo"));
                artOrdForn.setDescrizione(rs.getString("descrizione"));
                
                // Ids of 0 or below become -1, the stored "none" written by insertArticoloOrdForn,
                // so the lookup finds nothing and the unit stays null.
                int idUnitaMisura = rs.getInt("idUnitaMisura") <=0 ? -1 : rs.getInt("idUnitaMisura");
                artOrdForn.setUnitaMisura((UnitaMisura)mappaUnitaMisura.get(idUnitaMisura));
                
                artOrdForn.setPrezzoBase(rs.getDouble("prezzo"));
                artOrdForn.setImponibile(rs.getDouble("imponibile"));
                artOrdForn.setSconto(rs.getDouble("sconto"));
                artOrdForn.setQta(rs.getDouble("qta"));
                
                int idAliquotaIva = rs.getInt("idAliquotaIva") <=0 ? -1 : rs.getInt("idAliquotaIva");
                artOrdForn.setAliquotaIva((AliquotaIva)mappaAliquoteIva.get(idAliquotaIva));
                
                artOrdForn.setPosizione(rs.getInt("posizione"));
                artOrdForn.setIdMagazzino(rs.getInt("idMagazzino"));
                artOrdForn.setOwner(rs.getString("owner"));
                artOrdForn.setOwnerModifica(rs.getString("ownerModifica"));
                artOrdForn.setTimeStampCreazione(rs.getString("timeStampCreazione"));
                artOrdForn.setTimeStampModifica(rs.getString("timeStampModifica"));
                
                String keyMappa = StringUtility.getKeyMappaArticolo(artOrdForn.getIdMagazzino(), artOrdForn.getIdArticolo());
                retVal.put(keyMappa, artOrdForn);
            }
    	}
    	finally
    	{
    		try{sth.close();sth = null;}catch(Exception e){sth = null;}
    		try{rs.close();rs = null;}catch(Exception e){rs = null;}
    	}
		return retVal;
	}
    
    /**
     * Loads one article row with the same column mapping as getElencoArticoliOrdFornfromIdOrdForn.
     * It returns null when the id has no row.
     */
    public ArticoloOrdineFornitore getArticoloOrdFornFromId(Connection conn,int id,ResourceBundle rb)throws SQLException
	{
		PreparedStatement sth = null;
    	ResultSet rs = null;
    	ArticoloOrdineFornitore retVal = null;
    	try
    	{
    		GestioneSettaggi gestSet = new GestioneSettaggi();
    		LinkedHashMap mappaUnitaMisura = gestSet.getElencoUnitaMisura(conn,rb,true);
    		LinkedHashMap mappaAliquoteIva = gestSet.getElencoAliquoteIva(conn,rb,true);
    			
    		StringBuilder sb =  new StringBuilder();
    		sb.append("SELECT id, idOrdineFornitore, idArticolo, codiceArticolo, tipo, descrizione, idUnitaMisura, ");
    		sb.append("prezzo, imponibile, sconto, qta, idAliquotaIva, posizione, idMagazzino, ");
    		sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
    		sb.append("FROM "+StringUtility.getNomeTable("ordineFornitoreArticoli")+" ");
    		sb.append("WHERE id = ?");
    		sth = conn.prepareStatement(sb.toString());
    		sth.setInt(1, id);
            rs = sth.executeQuery();
            while(rs.next()) 
            {
                retVal = new ArticoloOrdineFornitore();
                retVal.setId(rs.getInt("id"));
                retVal.setIdOrdineFornitore(rs.getInt("idOrdineFornitore"));
                retVal.setIdArticolo(rs.getInt("idArticolo"));
                retVal.setCodiceArticolo(rs.getString("codiceArticolo"));
                retVal.setTipo(rs.getString("tipo"));
                retVal.setDescrizione(rs.getString("descrizione"));
                
                int idUnitaMisura = rs.getInt("idUnitaMisura") <=0 ? -1 : rs.getInt("idUnitaMisura");
                retVal.setUnitaMisura((UnitaMisura)mappaUnitaMisura.get(new Integer(idUnitaMisura)));
                
                retVal.setPrezzoBase(rs.getDouble("prezzo"));
                retVal.setImponibile(rs.getDouble("imponibile"));
                retVal.setSconto(rs.getDouble("sconto"));
                retVal.setQta(rs.getDouble("qta"));
                
                int idAliquotaIva = rs.getInt("idAliquotaIva") <=0 ? -1 : rs.getInt("idAliquotaIva");
                retVal.setAliquotaIva((AliquotaIva)mappaAliquoteIva.get(new Integer(idAliquotaIva)));
                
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
    		try{sth.close();sth = null;}catch(Exception e){sth = null;}
    		try{rs.close();rs = null;}catch(Exception e){rs = null;}
    	}
		return retVal;
	}
    
    /**
     * For each order, finds the newest creation or modification timestamp among the catalogue
     * articles its ARTICOLO lines point to. The result maps order id → Long as text. Lines of
     * other types are not joined, and orders with no such line are absent from the map.
     * daAggiornare compares this value with the order's own timestamps.
     */
    public HashMap getMappaMaxDataArticoliOrdFornfromListaIdOrdForn(Connection conn,LinkedList listaIdOrdForn)throws SQLException
	{
		PreparedStatement sth = null;
    	ResultSet rs = null;
    	HashMap retVal = new HashMap();
    	LinkedList listaDate = new LinkedList();
    	try
    	{
    		StringBuilder sb =  new StringBuilder();
    		sb.append("SELECT ordFornArt.idOrdineFornitore as idOrdForn, art.timeStampCreazione as timeStampCreazione, ");
    		sb.append("art.timeStampModifica as timeStampModifica ");
    		sb.append("FROM "+StringUtility.getNomeTable("ordineFornitoreArticoli")+" as ordFornArt, ");
    		sb.append(""+StringUtility.getNomeTable("articoli")+" as art ");
    		sb.append("WHERE "+StringUtility.getSQLString("ordFornArt.idOrdineFornitore", listaIdOrdForn, true, false)+" ");
    		sb.append("and ordFornArt.tipo = 'ARTICOLO' and ordFornArt.idArticolo=art.id ");
    		sth = conn.prepareStatement(sb.toString());
            rs = sth.executeQuery();
            while(rs.next()) 
            {
            	Integer idOrdForn = new Integer(rs.getInt("idOrdForn"));
                
            	// The list is reused for each row, so it must be cleared before the three values
            	// are added.
            	listaDate.clear();
            	listaDate.add(rs.getString("timeStampCreazione"));
            	listaDate.add(rs.getString("timeStampModifica"));
            	// The value stored for this order so far, null on its first row, is added to the
            	// list. The result is therefore a running maximum over all of the order's lines.
            	listaDate.add(retVal.get(idOrdForn));// in modo da prendere anche il massimo tra i dati già in memoria...
            	
            	retVal.put(idOrdForn,Long.toString(StringUtility.getUltimoTimeStampFromListaTimeStamp(listaDate)));
            }
    	}
    	finally
    	{
    		try{sth.close();sth = null;}catch(Exception e){sth = null;}
    		try{rs.close();rs = null;}catch(Exception e){rs = null;}
    	}
		return retVal;
	}
    
    /**
     * Inserts one article line. Missing unit or VAT rate is written as -1, which the read path
     * maps back to null. Unlike the header insert, the timestamps are copied from the bean as they
     * are. Returns true when a row was inserted.
     */
    public boolean insertArticoloOrdForn(Connection conn,ArticoloOrdineFornitore articoloOrdForn)throws SQLException
    {
    	PreparedStatement sthInsert = null;
    	boolean retVal = false;
    	try
    	{
    		StringBuilder sb =  new StringBuilder();
    		sb.append("INSERT INTO "+StringUtility.getNomeTable("ordineFornitoreArticoli")+" ");
    		sb.append("(idOrdineFornitore, idArticolo, codiceArticolo, tipo, descrizione, idUnitaMisura, prezzo, ");
    		sb.append("imponibile, sconto, qta, idAliquotaIva, posizione, idMagazzino, ");
    		sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica) ");
    		// 17 placeholders match the 17 listed columns in order.
    		sb.append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
    		sthInsert = conn.prepareStatement(sb.toString());
        	sthInsert.setInt(1, articoloOrdForn.getIdOrdineFornitore());
        	sthInsert.setInt(2, articoloOrdForn.getIdArticolo());
        	sthInsert.setString(3, articoloOrdForn.getCodiceArticolo());
        	sthInsert.setString(4, articoloOrdForn.getTipo());
        	sthInsert.setString(5, articoloOrdForn.getDescrizione());
        	
        	int idUnitaMisura = -1;
        	if(articoloOrdForn.getUnitaMisura() != null)idUnitaMisura = articoloOrdForn.getUnitaMisura().getId();
            sthInsert.setInt(6,idUnitaMisura);
            
            sthInsert.setDouble(7, articoloOrdForn.getPrezzoBase());
            sthInsert.setDouble(8, articoloOrdForn.getImponibile());
            sthInsert.setDouble(9, articoloOrdForn.getSconto());
            sthInsert.setDouble(10, articoloOrdForn.getQta());
            
            int idAliquotaIva = -1;
            if(articoloOrdForn.getAliquotaIva() != null)idAliquotaIva = articoloOrdForn.getAliquotaIva().getId();
            sthInsert.setInt(11, idAliquotaIva);
            
            sthInsert.setInt(12, articoloOrdForn.getPosizione());
            sthInsert.setInt(13, articoloOrdForn.getIdMagazzino());
            sthInsert.setString(14, articoloOrdForn.getOwner());
            sthInsert.setString(15, articoloOrdForn.getOwnerModifica());
            sthInsert.setString(16, articoloOrdForn.getTimeStampCreazione());
            sthInsert.setString(17,articoloOrdForn.getTimeStampModifica());
            int rowsInsert = sthInsert.executeUpdate();
            if(rowsInsert>0)retVal = true;
    	}
    	finally
    	{
    		try{sthInsert.close();sthInsert = null;}catch(Exception e){sthInsert = null;}
    	}
    	return retVal;
    }
    
    // cancella l' articolo dell' ordine fornitore con l' id indicato
    public boolean deleteArticoloOrdineFornitoreFromId(Connection conn,int id)
    {
    	boolean retVal = false;
    	PreparedStatement sth = null;
		try 
		{
			String sql = "delete from "+StringUtility.getNomeTable("ordineFornitoreArticoli")+" where id=? ";
			sth = conn.prepareStatement(sql);
			sth.setInt(1,id);
			int rows = sth.executeUpdate();
			if(rows > 0)retVal = true;
		 } 
		 catch (SQLException sqE) 
		 {
			 sqE.printStackTrace();
		 }	
		 
		 finally 
		 {
			 try{sth.close();sth = null;}catch(Exception e){sth = null;}
		 }
		return retVal;
    }
    
    
    /**
     * Builds the form map for one article line. Spaces in the code become &nbsp; so they survive
     * HTML display. Numbers are formatted with StringUtility.getStrFromDouble. A negative sconto
     * is shown as an empty field.
     */
    public HashMap getMappaDatiArticoloOrdineFornitorePerForm(ArticoloOrdineFornitore artOrdForn)throws SQLException
    {
    	HashMap retVal = new HashMap();
    	if(artOrdForn != null)
    	{
    		retVal.put("idARTOrdForn", Integer.toString(artOrdForn.getId()));
            retVal.put("codiceARTOrdForn", artOrdForn.getCodiceArticolo() != null ? artOrdForn.getCodiceArticolo().replaceAll(" ", "&nbsp;") : "");
            retVal.put("tipoARTOrdForn", artOrdForn.getTipo());
            retVal.put("descrizioneARTOrdForn", artOrdForn.getDescrizione());
            if(artOrdForn.getUnitaMisura() != null)retVal.put("idUnitaMisuraARTOrdForn", Integer.toString(artOrdForn.getUnitaMisura().getId()));
            retVal.put("scontoARTOrdForn", artOrdForn.getSconto() < 0 ? "" : StringUtility.getStrFromDouble(artOrdForn.getSconto()));
            retVal.put("prezzoARTOrdForn", StringUtility.getStrFromDouble(artOrdForn.getPrezzoBase()));
            retVal.put("imponibileARTOrdForn", StringUtility.getStrFromDouble(artOrdForn.getImponibile()));
            retVal.put("qtaARTOrdForn", StringUtility.getStrFromDouble(artOrdForn.getQta()));
            if(artOrdForn.getAliquotaIva() != null)retVal.put("idAliquotaIvaARTOrdForn", Integer.toString(artOrdForn.getAliquotaIva().getId()));
            retVal.put("idMagazzinoARTOrdForn", Integer.toString(artOrdForn.getIdMagazzino()));
            retVal.put("owner", artOrdForn.getOwner());
            retVal.put("timeStampCreazione", artOrdForn.getTimeStampCreazione());
            retVal.put("timeModifica", artOrdForn.getTimeStampModifica());
    	}
    	return retVal;
    }
    
    /**
     * Returns a "nullo" entry when the line carries no meaningful data. A null line throws inside
     * isBlank, and that is caught and reported under the same "nullo" key with a different
     * message.
     */
    public HashMap getElencoInfoArticoloOrdineFornitoreNonValidi(ArticoloOrdineFornitore artOrdForn,ResourceBundle rb)
    {
    	HashMap retVal = new HashMap();
    
    	try
    	{
    		if(isBlank(artOrdForn))
    		{
    			String msg = StringUtility.getStrLocale(rb,"salvaModificheArticoloOrdineFornitore.vuoto", "");
	            retVal.put("nullo",msg);
    		}
    	}
    	catch(NullPointerException npE)
    	{
    		npE.printStackTrace();
    		String msg = StringUtility.getStrLocale(rb,"salvaModificheArticoloOrdineFornitore.nullo", "");
            retVal.put("nullo",msg);
    	}
    	
    	return retVal;
    }
    
    /**
     * A line is blank when none of its identifying or price fields carries a value. Each set field
     * is appended to a builder and the result is empty only if nothing was added. qta, tipo and
     * idMagazzino are not looked at, so a line with only qta 5 counts as blank. Only a positive
     * sconto, a positive idArticolo and a non-zero price or imponibile count.
     */
    public boolean isBlank(ArticoloOrdineFornitore artOrdForn)
    {
    	StringBuilder sb = new StringBuilder();
    	if(artOrdForn.getIdArticolo() > 0)sb.append(artOrdForn.getIdArticolo());
    	if(artOrdForn.getCodiceArticolo() != null)sb.append(artOrdForn.getCodiceArticolo());
    	if(artOrdForn.getDescrizione() != null)sb.append(artOrdForn.getDescrizione());
    	if(artOrdForn.getPrezzoBase() != 0)sb.append(artOrdForn.getPrezzoBase());
    	if(artOrdForn.getImponibile() != 0)sb.append(artOrdForn.getImponibile());
    	if(artOrdForn.getSconto() > 0)sb.append(artOrdForn.getSconto());
    	if((artOrdForn.getUnitaMisura() != null) && (artOrdForn.getUnitaMisura().getId() != -1))sb.append(artOrdForn.getUnitaMisura().getId());
    	if((artOrdForn.getAliquotaIva() != null) && (artOrdForn.getAliquotaIva().getId() != -1))sb.append(artOrdForn.getAliquotaIva().getId());
    	
    	return (sb.length() == 0);
    }
    
    /**
     * Builds the two order states from resource keys: 4 (statoOrdFornAperto) and 5
     * (statoOrdFornChiuso). Keys are autoboxed Integers, so lookups must use Integer ids. Any
     * other id, -1 included, finds nothing.
     */
    public HashMap getElencoStatoOrdineFornitore(ResourceBundle rb)throws SQLException
    {
    	HashMap retVal = new HashMap();
    	Stato statoCli = new Stato();
    	statoCli.setId(4);
    	statoCli.setNome(StringUtility.getStrLocale(rb,"statoOrdFornAperto.nome", ""));
    	statoCli.setDescrizione(StringUtility.getStrLocale(rb,"statoOrdFornAperto.descrizione", ""));
    	retVal.put(statoCli.getId(), statoCli);
    	
    	statoCli = new Stato();
    	statoCli.setId(5);
    	statoCli.setNome(StringUtility.getStrLocale(rb,"statoOrdFornChiuso.nome", ""));
    	statoCli.setDescrizione(StringUtility.getStrLocale(rb,"statoOrdFornChiuso.descrizione", ""));
    	retVal.put(statoCli.getId(), statoCli);
    	
    	
    	return retVal;
    }
    
    /**
     * Returns the Stato for 4 or 5. Id 0 gives the "search all" pseudo-state used by search forms.
     * Any other id returns null.
     */
    public Stato getStatoOrdineFornitoreFromId(int id,ResourceBundle rb)
    {
    	Stato retVal = new Stato();
    	
    	switch(id)
    	{
    		case 0 : 
    		{
    			retVal.setId(id);
    			retVal.setNome(StringUtility.getStrLocale(rb,"statoSearchAll.nome", ""));
    			retVal.setDescrizione(StringUtility.getStrLocale(rb,"statoSearchAll.descrizione", ""));
    			break;
    		}
    		case 4 : 
    		{
    			retVal.setId(id);
    			retVal.setNome(StringUtility.getStrLocale(rb,"statoOrdFornAperto.nome", ""));
    			retVal.setDescrizione(StringUtility.getStrLocale(rb,"statoOrdFornAperto.descrizione", ""));
    			break;
    		}
    		case 5 : 
    		{
    			retVal.setId(id);
    			retVal.setNome(StringUtility.getStrLocale(rb,"statoOrdFornChiuso.nome", ""));
    			retVal.setDescrizione(StringUtility.getStrLocale(rb,"statoOrdFornChiuso.descrizione", ""));
    			break;
    		}
    		
    		default:
    		{
    			retVal  = null;
    		}
    	}
    
    	
    	return retVal;
    }
    
    /**
     * Builds the order PDF in memory. The XHTML and row templates are read from stored files, the
     * template folder is unpacked to dirTemp for fonts and resources, and an escaped copy of the
     * order fills the placeholders. Rendering happens twice when needed so that only the last page
     * keeps the "{#%#}" text. Any failure is printed and the stream is returned as written so far,
     * possibly empty.
     */
    public ByteArrayOutputStream creaPDF(Connection c,String urlContext,String dirTemp,ResourceBundle rb,DocumentoOrdineFornitore docOrdForn)
    {
    	GestioneFileDB gestFileDB = new GestioneFileDB();
    	GestioneTemplate gestTemp = new GestioneTemplate();
		
    	String template_xhtml = gestFileDB.getStringFromFileDB(c, "ORD_FORN.template", rb);
    	String template_rigaCorpo = gestFileDB.getStringFromFileDB(c, "ORD_FORN.templateRiga", rb);
    	String pathFileTemplate = gestTemp.caricaFileTemplateOrdineFornitoreFromFileDB(c, dirTemp,rb);
    	ByteArrayOutputStream baosOut=new ByteArrayOutputStream();
    	// From here on the method works on the object returned by sistemaCaratteriSpecialiOrdForn,
    	// whose text has HTML special characters replaced for the XHTML parser.
    	docOrdForn = sistemaCaratteriSpecialiOrdForn(docOrdForn);
    	HashMap mappaReplace = getMappaReplaceOrdineFornitore(docOrdForn, rb);
    	mappaReplace.put("{#pathFileTemplate}",StringUtility.getPathPerHtml(pathFileTemplate));
    	// Body rows are built before aggiornaValoriCalcoli runs. An aliquota that it later copies
    	// from the accounting data to a line without one affects the totals and the VAT table, but
    	// not that line's {#ivaArt}.
    	String htmlCorpo = getCorpoArticoliOrdineFornitore(rb, docOrdForn, template_rigaCorpo);
    	mappaReplace.put("{#divCorpo}",htmlCorpo);
    	aggiornaValoriCalcoli(c, rb, docOrdForn, mappaReplace);
    	// Substitution happens only after header, body, totals and path keys are all in the map,
    	// because a single pass fills the template.
    	template_xhtml = StringUtility.sostituisciValoriMappa(template_xhtml, mappaReplace);
    	 
    	try 
        {
        	// The two variants differ only in what replaces "{#%#}": "%" in the full version and
        	// "&nbsp;" in the one without it. The first page count is taken from the full version.
        	String htmlCompleto = StringUtility.replaceString(template_xhtml, "{#%#}", "%");
        	String htmlSenzaFooter = StringUtility.replaceString(template_xhtml, "{#%#}", "&nbsp;");
        
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// The text is parsed as XML from UTF-8 bytes, so the filled template must be
			// well-formed XHTML.
			Document doc = builder.parse(new ByteArrayInputStream(htmlCompleto.getBytes("UTF-8")));
			ITextRenderer renderer = new ITextRenderer();
			ITextFontResolver resolver = renderer.getFontResolver();
			// Fonts are loaded from the unpacked template folder, so fonts the template refers to
			// must be shipped inside it.
			resolver.addFontDirectory(pathFileTemplate, true);
			renderer.setDocument(doc, urlContext);
			ByteArrayOutputStream baos= new ByteArrayOutputStream();
			renderer.layout();
			renderer.createPDF(baos);
			baos.close();
			
			PdfReader inputPDF = new PdfReader(new ByteArrayInputStream(baos.toByteArray()));
			int totalePagine = inputPDF.getNumberOfPages();
			// The first page's size is reused when splitting and joining, so all pages are assumed
			// to share it.
			Rectangle pageSize = inputPDF.getPageSize(1); 
			// With more than one page, pages 1…n-1 come from the variant without the footer text
			// and page n from the full one. This relies on both renderings breaking pages at the
			// same points.
			if(totalePagine > 1)// genera piu pagine
			{
				builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				doc = builder.parse(new ByteArrayInputStream(htmlSenzaFooter.getBytes("UTF-8")));
				renderer = new ITextRenderer();
				resolver = renderer.getFontResolver();
				resolver.addFontDirectory(pathFileTemplate, true);
				renderer.setDocument(doc, urlContext);
				ByteArrayOutputStream baosSenzaFooter= new ByteArrayOutputStream();
				renderer.layout();
				renderer.createPDF(baosSenzaFooter);
				baosSenzaFooter.close();
				
				ByteArrayOutputStream baosInizio=new ByteArrayOutputStream(); 
				ByteArrayOutputStream baosFine = new ByteArrayOutputStream();
				
				// splitto il PDF tutti i fogli tranne l' ultimo che mi servira per il footer;
				Utility.splitPDF(pageSize, new ByteArrayInputStream(baosSenzaFooter.toByteArray()), baosInizio, 1, totalePagine-1);
				// creo un pdf con solo l' ultimo foglio che contiene la parte di footer sfruttando il PDF completo
				Utility.splitPDF(pageSize, new ByteArrayInputStream(baos.toByteArray()), baosFine, totalePagine, totalePagine);
				
				// creo l' arrayList con il contenuto dei due stream creati e li fondo 
				ArrayList pdfs = new ArrayList();
				pdfs.add(new ByteArrayInputStream(baosInizio.toByteArray()));
				pdfs.add(new ByteArrayInputStream(baosFine.toByteArray()));
				// concateno i due PDF il primo senza footer (splittato) il secondo solo il footer
				Utility.concatPDFs(pageSize, pdfs, baosOut,false);
			}
			else
			{
				// copio il PDF 1 su 1 creato all' inizio
				PdfStamper stamper = new PdfStamper(inputPDF, baosOut);
				// A single-page result is copied unchanged into baosOut through PdfStamper.
				stamper.close();
				
			}
		}
		catch (Throwable t) {t.printStackTrace();}
		 
		return baosOut;
    }
    
    /**
     * Computes document totals and writes them into mappaReplace, together with the payment
     * instalments and the VAT summary table. Per non-NOTA line: importo = round2(prezzo × qta),
     * minus sconto percent when non-zero. For example, 123.00 × 1 with sconto 10 gives 123 − 12.3
     * = 110.70. A null order leaves the map unchanged.
     */
    public void aggiornaValoriCalcoli(Connection c,ResourceBundle rb,DocumentoOrdineFornitore docOrdForn,HashMap mappaReplace)
    {
    	if(docOrdForn != null)
		{
    		LinkedHashMap mappaAliquoteIva = new LinkedHashMap();
			try
			{
				GestioneSettaggi gestSet = new GestioneSettaggi();
				// If the VAT table cannot be read, the empty map stays, every rate then counts as
				// 0, and the summary table has no rows.
				mappaAliquoteIva = gestSet.getElencoAliquoteIva(c, rb, true);
			}
			catch(SQLException sqlE) {}
			
			double lordoMerce = 0;
			double nettoMerce = 0;
			
			int numeroArt = 0;
			HashMap mappaIvaArt = new HashMap();
			if((docOrdForn.getMappaArticoli() != null) && ((docOrdForn.getMappaArticoli().size()>0)))
			{
				Iterator iMappaArt = docOrdForn.getMappaArticoli().keySet().iterator();
				while(iMappaArt.hasNext())
				{
					ArticoloOrdineFornitore artOrdForn = (ArticoloOrdineFornitore)docOrdForn.getMappaArticoli().get(iMappaArt.next());
					if((artOrdForn != null) && (!"NOTA".equals(artOrdForn.getTipo())))
					{
						numeroArt++;
						double importoArt = Utility.arrotonda((artOrdForn.getPrezzoBase() * artOrdForn.getQta()),2);
						if(artOrdForn.getSconto() != 0)importoArt = importoArt -(importoArt / 100) * artOrdForn.getSconto();
						// The line amount is rounded again after the discount before it is summed,
						// so lordoMerce is a sum of two-decimal values.
						lordoMerce += Utility.arrotonda(importoArt,2);
						
						// se non ha aliquota impostata le assegno in memoria quella del contabile
						if(((artOrdForn.getAliquotaIva() == null) || (artOrdForn.getAliquotaIva().getId() == -1))&&(docOrdForn.getContabile() != null) && (docOrdForn.getContabile().getAliquotaIva() != null))artOrdForn.setAliquotaIva(docOrdForn.getContabile().getAliquotaIva());
						
						// The aliquota passed here may just have been copied from the accounting
						// data onto a line that had none. That setter changes the line object
						// inside the order's map.
						aggiornaMappaValoriIva(mappaIvaArt, mappaAliquoteIva, artOrdForn.getAliquotaIva(), importoArt);
					}
				}
				// No further deduction is applied, so nettoMerce always equals lordoMerce.
				nettoMerce = lordoMerce;
			}
			
			
			double lordoArt = 0;
			double ivaArt =0;
			Iterator iArt = mappaIvaArt.keySet().iterator();
			while(iArt.hasNext())
			{
				Integer idAliquota = (Integer)iArt.next();
				double[] arrayArt = (double[])mappaIvaArt.get(idAliquota);
				lordoArt += arrayArt[0];
				ivaArt += arrayArt[1];
			}
			
			// The taxable total comes from the VAT buckets, which add up the unrounded discounted
			// amounts. It can therefore differ from lordoMerce by a cent.
			double imponibileTotale = lordoArt;
			double ivaTotale = ivaArt;
			// For example, a single 22% bucket of 110.70 gives VAT 24.354 and totaleDoc =
			// round2(135.054) = 135.05.
			double totaleDoc = Utility.arrotonda((imponibileTotale + ivaTotale),2);
			Utility.arrotonda((totaleDoc * 1927.36),0);
			double totalePagare = totaleDoc;
    		// Each amount is given twice: formatted for display, and as Double.toString text under
    		// a key ending in Double for machine-readable outputs.
    		mappaReplace.put("{#nettoMerce}",StringUtility.getStrFromDouble(nettoMerce));
    		mappaReplace.put("{#nettoMerceDouble}",Double.toString(nettoMerce));
    		
    		mappaReplace.put("{#lordoMerce}",StringUtility.getStrFromDouble(lordoMerce));
    		mappaReplace.put("{#lordoMerceDouble}",Double.toString(lordoMerce));
			mappaReplace.put("{#imponibileTot}",StringUtility.getStrFromDouble(imponibileTotale));
			mappaReplace.put("{#ivaTot}",StringUtility.getStrFromDouble(ivaTotale));
			mappaReplace.put("{#totaleDoc}",StringUtility.getStrFromDouble(totaleDoc));
			mappaReplace.put("{#imponibileTotDouble}",Double.toString(imponibileTotale));
			mappaReplace.put("{#ivaTotDouble}",Double.toString(ivaTotale));
			mappaReplace.put("{#totaleDocDouble}",Double.toString(totaleDoc));
			
			mappaReplace.put("{#totaleDocLire}","&nbsp;");
			
			mappaReplace.put("{#totalePagare}",StringUtility.getStrFromDouble(totalePagare));
			mappaReplace.put("{#totalePagareDouble}",Double.toString(totalePagare));
			
			
			mappaReplace.put("{#numeroArticoli}",Integer.toString(numeroArt));
			
			// calcolo le date dei termini di pagamento
			GestioneCondizionePagamento gestCond = new GestioneCondizionePagamento();
			
			LinkedList listaDate = new LinkedList();
			if((docOrdForn.getContabile() != null) && (docOrdForn.getContabile().getCondizioniPagamento() != null))
			{
				// Instalment dates come from the payment condition counted from
				// dataInizioCalcoloPagamenti. Without accounting data or a condition, the list
				// stays empty and the instalment text is empty.
				listaDate = gestCond.getTerminiPagamento(docOrdForn.getContabile().getCondizioniPagamento(),docOrdForn.getDataInizioCalcoloPagamenti());
			}
			mappaReplace.put("{#terminiPagamento}",aggiornaAndGetHtmlTerminiPagamento(listaDate, totalePagare, mappaReplace));
			
			mappaReplace.put("{#tabellaRiepilogoIva}",aggiornaAndGetHtmlRiepilogoIva(mappaAliquoteIva, mappaIvaArt, mappaReplace));
		}
    }
    
    /**
     * Builds the VAT summary table with one row per bucket whose id is found in mappaAliquoteIva.
     * Buckets not found are left out of both the table and the indexed keys. The _0, _1 … keys are
     * numbered in HashMap iteration order, so index order is not tied to rate or line order.
     */
    public String aggiornaAndGetHtmlRiepilogoIva(HashMap mappaAliquoteIva,HashMap mappaIvaArt,HashMap mappaReplace)
    {
    	StringBuilder retVal = new StringBuilder();
    	
    	retVal.append("<table width='100%'>");
        
        retVal.append("        <tr>");							
        retVal.append("            <td width='15%' class='apice'>C.IVA</td>");	
        retVal.append("            <td width='45%' class='apice'>Descrizione IVA</td>");	
        retVal.append("            <td width='20%' class='apice'>Imponibile</td>");
        retVal.append("            <td width='20%' class='apice'>Imposta</td>");		
        retVal.append("        </tr>");
        
        int index = 0;
        Iterator iArt = mappaIvaArt.keySet().iterator();
		while(iArt.hasNext())
		{
			Integer idAliquota = (Integer)iArt.next();
			AliquotaIva aliquota = (AliquotaIva)mappaAliquoteIva.get(idAliquota);
			if(aliquota != null)
			{
				double[] arrayArt = (double[])mappaIvaArt.get(idAliquota);
		        
		        retVal.append("        <tr>");
		        retVal.append("            <td class='value' style='text-align:left;'>" + aliquota.getCodice() + "</td>");			
		        retVal.append("            <td class='value' style='text-align:left'>" + aliquota.getDescrizione() + "</td>");
		        retVal.append("            <td class='value'>" + StringUtility.getStrFromDouble(Utility.arrotonda((arrayArt[0]),2)) + "</td>");	
		        retVal.append("            <td class='value'>" + StringUtility.getStrFromDouble(Utility.arrotonda((arrayArt[1]),2)) + "</td>");		
		        retVal.append("        </tr>");
		        
		        mappaReplace.put("{#aliquotaIVADouble_"+index+"}",Double.toString(aliquota.getValore()));
		        mappaReplace.put("{#aliquotaIVADesc_"+index+"}",aliquota.getDescrizione());
		        // The natura code is added only for a 0% rate, so a template reading {#natura_i}
		        // for a taxed rate finds no key.
		        if(aliquota.getValore() == 0)mappaReplace.put("{#natura_"+index+"}",aliquota.getCodiceNatura());
		        
		        mappaReplace.put("{#imponibileImportoDouble_"+index+"}",Double.toString(arrayArt[0]));
		        mappaReplace.put("{#impostaDouble_"+index+"}",Double.toString(arrayArt[1]));
		        
		        index++;
			}
		}
		
        retVal.append("    </table>");
    	return retVal.toString();
    }
    
    /**
     * Splits importoTotale into equal instalments, one per date, each rounded to two decimals. The
     * last one takes the remainder, so the instalments add up to the total. For example, 100.00
     * over three dates gives 33.33, 33.33 and 33.34. Nothing is produced when there are no dates
     * or the total is not positive.
     */
    public String aggiornaAndGetHtmlTerminiPagamento(LinkedList listaDate,double importoTotale,HashMap mappaReplace)
    {
    	StringBuilder retVal = new StringBuilder();
    	
    	if((listaDate != null) && (!listaDate.isEmpty()) && (importoTotale>0))
    	{
    		double importoRata = Utility.arrotonda((importoTotale / listaDate.size()),2);
    		
    		double totalePagato = 0;
			for(int i=0;i<listaDate.size();i++)
			{
				String data = (String)listaDate.get(i);
				// The last instalment is recomputed from what is left instead of using the rounded
				// share, which absorbs the rounding difference.
				if(i == listaDate.size()-1)importoRata = Utility.arrotonda((importoTotale - totalePagato), 2);
				totalePagato += importoRata;
				
				retVal.append(StringUtility.getDataFromTimeStamp(data,"dd-MM-yyyy"));
				retVal.append("&nbsp;");
				retVal.append("&euro;");
				retVal.append("&nbsp;");
				retVal.append(StringUtility.getStrFromDouble(importoRata));
				retVal.append("&nbsp;&nbsp;&nbsp;&nbsp;");
			}
    	}
		return retVal.toString();
    }
    
    /**
     * Applies a percentage discount and rounds to two decimals. For example, 50.00 with 10 gives
     * 45.00. A sconto of -1 means none, and a price of 0 or below is returned unchanged.
     */
    public double getPrezzoScontato(double prezzo,double percSconto)
    {
    	double retVal = prezzo;
    	if((prezzo > 0) && (percSconto != -1))retVal = Utility.arrotonda((prezzo - (prezzo / 100) * (percSconto)),2);
    	return retVal;
    }
    
    /**
     * Adds one line amount to the bucket of its VAT rate, keyed by rate id, with -1 for lines
     * without one. Index 0 accumulates the taxable amount. Index 1 is recomputed from the
     * accumulated amount each time instead of summing per-line VAT. For example, two lines of
     * 110.70 at 22% give imponibile 221.40 and VAT 48.708.
     */
    @SuppressWarnings("unchecked")
	public void aggiornaMappaValoriIva(HashMap mappaIva,HashMap mappaAliquoteIva,AliquotaIva aliquota,double importo)
    {
    	double valoreAliquota = 0;
    	int idAliquota = aliquota != null ? aliquota.getId() : -1;
		if(idAliquota != -1)
		{
			try
			{
				// A rate id missing from the lookup throws inside the try, so that bucket's VAT
				// stays 0 instead of stopping the calculation.
				valoreAliquota = ((AliquotaIva)mappaAliquoteIva.get(idAliquota)).getValore();
			}
			catch(Exception e){}
		}
		
		double[] arrayIva = (double[])mappaIva.get(idAliquota);
		if(arrayIva ==null)
		{
			arrayIva = new double[2];
			arrayIva[0] = 0;// imponibile articoli
			arrayIva[1] = 0;// iva articoli
		}
		arrayIva[0] += importo;
		// VAT is computed on the whole bucket, so rounding happens once per rate, not once per
		// line.
		double ivaCalcolata = (arrayIva[0]/100) * valoreAliquota;
		arrayIva[1] = ivaCalcolata;
		
		if(mappaIva == null)mappaIva = new HashMap();
		mappaIva.put(idAliquota, arrayIva);
    }
    
    /**
     * Builds the placeholder map for one body row. NOTA lines fill only the description. MERCE
     * lines print "&nbsp;" as their code. Other lines fill code, unit, quantity, price, discount,
     * amount and VAT. Unlike the totals, the row amount is not rounded here. A null line gives a
     * map of empty strings, so the row template still has every key.
     */
    public HashMap getMappaReplaceRigaOrdineFornitore(DocumentoOrdineFornitore docOrdForn,ArticoloOrdineFornitore artOrdForn,ResourceBundle rb)
    {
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
    	
    	if(artOrdForn!=null)
    	{
    		if("NOTA".equals(artOrdForn.getTipo()))
    		{
    			// Two forms of the description are kept: line breaks turned into <br> for display,
    			// and an escaped variant for the XML key.
    			strDesc = StringUtility.aCapoToBR_html(artOrdForn.getDescrizione());
    			strDescXML = StringUtility.sistemaCaratteriSpecialiHTML(artOrdForn.getDescrizione());
    		}
    		else
    		{
    			strCodArt = "MERCE".equals(artOrdForn.getTipo()) ? "&nbsp;" : artOrdForn.getCodiceArticolo();
    			strDesc = StringUtility.aCapoToBR_html(artOrdForn.getDescrizione());
    			strDescXML = StringUtility.sistemaCaratteriSpecialiHTML(artOrdForn.getDescrizione());
    			strUm = artOrdForn.getUnitaMisura() != null ? artOrdForn.getUnitaMisura().getCodice() : "";
    			strQta = StringUtility.getStrFromDouble(artOrdForn.getQta());
    			strPrezzo = StringUtility.getStrFromDouble(artOrdForn.getPrezzoBase());
    			strSconto = StringUtility.getStrFromDouble(artOrdForn.getSconto());
    			double importo = (artOrdForn.getPrezzoBase() * artOrdForn.getQta());
    			if(artOrdForn.getSconto() != 0)importo = importo -(importo / 100) * artOrdForn.getSconto();
    			strImporto = StringUtility.getStrFromDouble(importo);
    			// Negative quantity or discount is written as 0 only in the Double keys. The
    			// display strings keep the stored value.
    			qtaDouble = artOrdForn.getQta() < 0 ? Double.toString(0) : Double.toString(artOrdForn.getQta());
    			prezzoDouble = Double.toString(artOrdForn.getPrezzoBase());
    			scontoDouble = artOrdForn.getSconto() < 0 ? Double.toString(0) : Double.toString(artOrdForn.getSconto());
    			importoDouble = Double.toString(importo);
    			
    			// A rate with id -1 counts as no rate, so the row's VAT fields stay empty.
    			if((artOrdForn.getAliquotaIva() != null) && (artOrdForn.getAliquotaIva().getId() != -1))
    			{
    				strIva = artOrdForn.getAliquotaIva().getCodice();
    				ivaValueDouble = Double.toString(artOrdForn.getAliquotaIva().getValore());
    				naturaIvaArt = artOrdForn.getAliquotaIva().getCodiceNatura();
    			}
    		}
    	}
    	
    	retVal.put("{#codiceArt}",strCodArt);
    	retVal.put("{#descrizioneArt}",strDesc);
    	retVal.put("{#descrizioneArtXML}",strDescXML);
    	retVal.put("{#unitaMisuraArt}",strUm);
    	retVal.put("{#quantitaArt}",strQta);
    	retVal.put("{#prezzoArt}",strPrezzo);
    	retVal.put("{#scontoArt}",strSconto);
    	retVal.put("{#importoArt}",strImporto);
    	retVal.put("{#ivaArt}",strIva);
    	retVal.put("{#naturaIvaArt}",naturaIvaArt);
    	retVal.put("{#qtaDouble}",qtaDouble);
    	retVal.put("{#prezzoDouble}",prezzoDouble);
    	retVal.put("{#scontoDouble}",scontoDouble);
    	retVal.put("{#importoDouble}",importoDouble);
    	retVal.put("{#ivaValueDouble}",ivaValueDouble);
    	return retVal;
    }
    
    /**
     * Fills the row template once per article in map order and concatenates the results. With no
     * articles a single empty row is returned so the table in the template is not left without
     * rows.
     */
    public String getCorpoArticoliOrdineFornitore(ResourceBundle rb,DocumentoOrdineFornitore docOrdForn,String template_rigaCorpo)
    {
    	StringBuilder retVal = new StringBuilder();
    	if((docOrdForn != null) && (docOrdForn.getMappaArticoli() != null) && ((docOrdForn.getMappaArticoli().size()>0)))
		{
			Iterator iMappaArt = docOrdForn.getMappaArticoli().keySet().iterator();
			
			while(iMappaArt.hasNext())
			{
				ArticoloOrdineFornitore artOrdForn = (ArticoloOrdineFornitore)docOrdForn.getMappaArticoli().get(iMappaArt.next());
				// calcolo il corpo per ogni singolo articolo senza riportare il footer sotto
				HashMap mappaReplaceCorpo = getMappaReplaceRigaOrdineFornitore(docOrdForn,artOrdForn, rb);
				
				String rigaCorpo = template_rigaCorpo;
				rigaCorpo = StringUtility.sostituisciValoriMappa(rigaCorpo, mappaReplaceCorpo);
				retVal.append(rigaCorpo);
			}
		}
		else retVal.append("<tr><td style='text-align: center;'>&nbsp;</td></tr>");// almeno un rigo vuoto
		
		return retVal.toString();
    }
    
    /**
     * Makes a temporary article id by dropping the first four digits of the current epoch
     * milliseconds. For example, "1700000123456" becomes 123456. With 13-digit timestamps the
     * remaining nine digits always fit in an int, but values repeat across time and are not
     * unique.
     */
    public int getIdArticoloTempForArticoloOrdineFornitore()
    {
    	int retVal = Integer.parseInt(Long.toString(System.currentTimeMillis()).substring(4));
    	return retVal;
    }
    
    /**
     * Builds the stored PDF path as <repository>/<anno>/<linkPDF>. The repository comes from
     * PATH_REPOSITORY_ORDINI_FORNITORI after Utility.getRealPathReplaceDINAMIC_CATALINA_HOME
     * resolves it. The separator is the platform's.
     */
    public String getLinkOrdineFornitorePdfFromLinkPDF(Connection conn,String anno,String tipo,String linkPDF)throws SQLException
	{
		GestioneConfigurazione gestConf = new GestioneConfigurazione();
		String keyPath = "PATH_REPOSITORY_ORDINI_FORNITORI";
		String pathRepositoryOrdForn = gestConf.getConfigFromChiave(conn, "*", keyPath);
		pathRepositoryOrdForn = Utility.getRealPathReplaceDINAMIC_CATALINA_HOME(pathRepositoryOrdForn);
		String retVal = pathRepositoryOrdForn + File.separator + anno + File.separator + linkPDF;
		return retVal;
	}
    
    /**
     * Reads the state of one order. The initial value is the map entry for -1, which does not
     * exist, so the result is null when the order is missing or its state is not 4 or 5.
     */
    public Stato getStatoOrdineFornitoreFromIdOrdForn(Connection conn,int id,ResourceBundle rb)throws SQLException
    {
    	PreparedStatement sth = null;
    	ResultSet rs = null;
    	
    	HashMap mappaStati = getElencoStatoOrdineFornitore(rb);
    	Stato retVal = (Stato)mappaStati.get(-1);
    	try
    	{
    		
    		StringBuilder sb =  new StringBuilder();
    		sb.append("SELECT statoOrdine ");
    		sb.append("FROM "+StringUtility.getNomeTable("ordineFornitore")+" ");
    		sb.append("WHERE id = ?");
    		sth = conn.prepareStatement(sb.toString());	
    		sth.setInt(1, id);
            rs = sth.executeQuery();
            while(rs.next()) 
            {
            	 int idStatoOrdine = rs.getInt("statoOrdine") <=0 ? -1 : rs.getInt("statoOrdine");
                 retVal = (Stato)mappaStati.get(idStatoOrdine);
            }
    	}
    	finally
    	{
    		try{sth.close();sth = null;}catch(Exception e){sth = null;}
    		try{rs.close();rs = null;}catch(Exception e){rs = null;}
    	}
		return retVal;
    }
    
    /**
     * Returns the object from Utility.clone with HTML special characters replaced in its free-text
     * fields: notes, delivery times, reference, and the text of its accounting data, supplier,
     * customer, own bank and its address, destination address and article descriptions. creaPDF
     * and getMappaReplaceFromListaOrdiniFornitore call it before filling templates, so that values
     * are safe inside the XHTML.
     */
    public DocumentoOrdineFornitore sistemaCaratteriSpecialiOrdForn(DocumentoOrdineFornitore docOrdForn)
    {
    	DocumentoOrdineFornitore retVal = (DocumentoOrdineFornitore)Utility.clone(docOrdForn);
    	if(retVal != null)
		{
			retVal.setAnnotazioni(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getAnnotazioni()));
			retVal.setTempiConsegna(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getTempiConsegna()));
			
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
        	if(retVal.getFornitore() != null)
        	{
        		retVal.getFornitore().setCodice(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getFornitore().getCodice()));
        		retVal.getFornitore().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getFornitore().getNome()));
        		retVal.getFornitore().setCognome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getFornitore().getCognome()));
        		retVal.getFornitore().setPartitaIVA(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getFornitore().getPartitaIVA()));
        	}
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
        	if(retVal.getSedeDestinazione() != null)
        	{
        		retVal.getSedeDestinazione().setCap(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getCap()));
        		retVal.getSedeDestinazione().setCitta(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getCitta()));
        		retVal.getSedeDestinazione().setFax(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getFax()));
        		retVal.getSedeDestinazione().setIndirizzo(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getIndirizzo()));
        		retVal.getSedeDestinazione().setMobile(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getMobile()));
        		retVal.getSedeDestinazione().setNazione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getNazione()));
        		retVal.getSedeDestinazione().setNote(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getNote()));
        		retVal.getSedeDestinazione().setRiferimento(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getRiferimento()));
        		retVal.getSedeDestinazione().setTelefono(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getTelefono()));
        	}
        	if((retVal.getMappaArticoli() != null) && ((retVal.getMappaArticoli().size()>0)))
			{
				Iterator iMappaArt = retVal.getMappaArticoli().keySet().iterator();
				while(iMappaArt.hasNext())
				{
					ArticoloOrdineFornitore artOrdForn = (ArticoloOrdineFornitore)retVal.getMappaArticoli().get(iMappaArt.next());
					if(artOrdForn != null)
					{
						artOrdForn.setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(artOrdForn.getDescrizione()));
					}
				}
			}
		}
    	return retVal;
    }
    
    /**
     * confronta il timeStamp più recente dell' ordine fornitore (creazione/modifica) con quello dei suoi componenti
     * (causale, banca, fornitore, cliente e articoli).
     * @param docOrdForn ordine fornitore da verificare
     * @param timeStampMaxArticoli timeStamp più recente tra i vari articoli dell' ordine fornitore
     * @return un boolean, se true significa che dei componenti sono stati modificati dopo l' ordine
     */
    public boolean daAggiornare(DocumentoOrdineFornitore docOrdForn,String timeStampMaxArticoli)
	{
		boolean retVal = false;
		LinkedList listaDate = new LinkedList();
		
	    if(docOrdForn != null)
		{
	        listaDate.add(docOrdForn.getTimeStampCreazione());
	        listaDate.add(docOrdForn.getTimeStampModifica());
	        long ultimaDataOrdForn = StringUtility.getUltimoTimeStampFromListaTimeStamp(listaDate);
	        
	        listaDate.clear();
	        if(docOrdForn.getCausaleMagazzino() != null)
	        {
	            listaDate.add(docOrdForn.getCausaleMagazzino().getTimeStampCreazione());
	            listaDate.add(docOrdForn.getCausaleMagazzino().getTimeStampModifica());
	        }
	        
	        if(docOrdForn.getMyBanca() != null)
	        {
	            listaDate.add(docOrdForn.getMyBanca().getTimeStampCreazione());
	            listaDate.add(docOrdForn.getMyBanca().getTimeStampModifica());
	        }
	        if(docOrdForn.getFornitore() != null)
	        {
	            listaDate.add(docOrdForn.getFornitore().getTimeStampCreazione());
	            listaDate.add(docOrdForn.getFornitore().getTimeStampModifica());
	        }
	        if(docOrdForn.getCliente() != null)
	        {
	            listaDate.add(docOrdForn.getCliente().getTimeStampCreazione());
	            listaDate.add(docOrdForn.getCliente().getTimeStampModifica());
	        }
	        
	        // A null timestamp is added here as well. How it counts is decided by
	        // getUltimoTimeStampFromListaTimeStamp.
	        listaDate.add(timeStampMaxArticoli);
	        
	        long ultimaDataComponentiOrdForn = StringUtility.getUltimoTimeStampFromListaTimeStamp(listaDate);
	        // The test is strict, so a component changed at the same millisecond as the order is
	        // not reported as newer.
	        if(ultimaDataOrdForn < ultimaDataComponentiOrdForn)retVal =  true;
		}
		return retVal;
	}
    
    /**
     * Builds one header placeholder map per order, keyed by order id, each from an escaped copy of
     * the order.
     */
    public HashMap getMappaReplaceFromListaOrdiniFornitore(Connection conn,LinkedList listaOrdForn,ResourceBundle rb)throws SQLException
    {
    	HashMap retVal = new HashMap();
    	if(listaOrdForn != null)
    	{
    		Iterator iOF = listaOrdForn.iterator();
    		while(iOF.hasNext())
    		{
    			DocumentoOrdineFornitore docOrdForn = (DocumentoOrdineFornitore)iOF.next();
    			docOrdForn = sistemaCaratteriSpecialiOrdForn(docOrdForn);
    			HashMap mappaReplace = getMappaReplaceOrdineFornitore(docOrdForn,rb);
    			
    			mappaReplace.put(docOrdForn.getId(),mappaReplace);
				
    			retVal.put(docOrdForn.getId(),mappaReplace);
    		}
    	}
    	return retVal;
    }
    
    /**
     * Assigns each order a cost centre. That is the supplier's own one when set with an id other
     * than -1, otherwise the preferred one from settings. Every order must carry a supplier, since
     * its cost centre is read without a null check.
     */
    public HashMap getMappaCCPreferitoFromListaOrdForn(Connection conn,LinkedList listaOrdForn,ResourceBundle rb)throws SQLException
    {
    	HashMap retVal = new HashMap();
    	if(listaOrdForn != null)
    	{
    		GestioneSettaggi gestSet = new GestioneSettaggi();
    		CentroCosto centroCostoPreferito = gestSet.getCentroCostoFromId(conn, gestSet.getIdCentroCostoPreferito(conn), rb);
    		Iterator iOrdForn = listaOrdForn.iterator();
    		while(iOrdForn.hasNext())
    		{
    			DocumentoOrdineFornitore docOrdForn = (DocumentoOrdineFornitore)iOrdForn.next();
    			CentroCosto centroCosto = centroCostoPreferito;
    			if((docOrdForn.getFornitore().getCentroCosto() != null) && (-1 != docOrdForn.getFornitore().getCentroCosto().getId()))
    			{
    				centroCosto = docOrdForn.getFornitore().getCentroCosto();
    			}
    			retVal.put(docOrdForn.getId(),centroCosto);
    		}
    	}
    	return retVal;
    }
    
    /**
     * Returns the customer id used most often on orders, ignoring -1, or -1 when no order has a
     * customer. On a tie, the database's row order decides. LIMIT 1 keeps only the top row.
     */
    public int getIdClienteOrdFornDefault(Connection conn)throws SQLException
    {
    	PreparedStatement sth = null;
    	ResultSet rs = null;
    	int retVal = -1;
    	try
    	{
    		StringBuilder sb =  new StringBuilder();
    		sb.append("SELECT idCliente,count(idCliente)  as quanti ");
    		sb.append("FROM "+StringUtility.getNomeTable("ordineFornitore")+" ");
    		sb.append("WHERE idCliente <> -1 ");
    		sb.append("group by idCliente ");
    		sb.append("order by quanti desc ");
    		sb.append("limit 1 ");
    		sth = conn.prepareStatement(sb.toString());
            rs = sth.executeQuery();
            if(rs.next()) 
            {
            	retVal = rs.getInt("idCliente");
            }
    	}
    	finally
    	{
    		try{sth.close();sth = null;}catch(Exception e){sth = null;}
    		try{rs.close();rs = null;}catch(Exception e){rs = null;}
    	}
		return retVal;
    }
}
