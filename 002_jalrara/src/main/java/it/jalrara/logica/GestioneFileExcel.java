/*
 * Turns the program's business records into spreadsheet data and then into an Excel .xls file.
 * Each getListaDatiSheetXlsFrom... builder loads its records through a matching Gestione... helper
 * and returns a list of DatiSheetXls, each holding a sheet name, two parallel lists of
 * column-group labels and column names, and rows whose values follow the same column order.
 * getXlsFromListaDatiSheet then renders such a list with Apache POI HSSF into an in-memory byte
 * stream, stacking consecutive entries that share a sheet name on one worksheet. Every builder
 * returns an empty list for a null or empty input collection, and on any exception prints the
 * stack trace and returns the sheets it had added so far. The methods share no state, so callers
 * build the list first and then pass it to the writer.
 */
package it.jalrara.logica;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.DatiSheetXls;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.DocumentoDDT;
import java.util.HashMap;
import it.jalrara.bean.ArticoloFattura;
import it.jalrara.bean.DocumentoFattura;
import it.jalrara.utility.Utility;
import it.jalrara.bean.CentroCosto;
import it.jalrara.bean.DocumentoInput;
import it.jalrara.bean.DocumentoInputCentri;
import it.jalrara.bean.DocumentoInputScadenze;
import it.jalrara.bean.Articolo;
import it.jalrara.bean.ArticoloCostoPrezzoInput;
import it.jalrara.bean.ArticoloMovimentoMagazzino;
import it.jalrara.bean.CausaleMagazzino;
import it.jalrara.bean.CostoPrezzoInput;
import it.jalrara.bean.Magazzino;
import it.jalrara.bean.MovimentoMagazzino;
import it.jalrara.bean.Utente;
import it.jalrara.bean.ArticoloSeduta;
import it.jalrara.bean.Seduta;
import java.io.ByteArrayOutputStream;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.util.CellRangeAddress;
import it.jalrara.bean.ArticoloQta;
import it.jalrara.bean.Attivita;
import it.jalrara.bean.AttivitaDati;
import it.jalrara.bean.ArticoloOrdineFornitore;
import it.jalrara.bean.DocumentoOrdineFornitore;

/**
 * Has no fields: every method creates its own helpers and lists for each call, so one instance can
 * serve any number of exports, and no method here closes the Connection it receives.
 */
public class GestioneFileExcel 
{
	/**
	 * Builds one "Anagrafica" sheet with a row for each client found for the ids in listaID. When
	 * viewCliente is false, the loaded client map is swapped for an empty one, so the sheet keeps
	 * its 48 headers but gets no rows.
	 */
	public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaClienti(Connection conn, boolean viewCliente, LinkedList listaID, LinkedHashMap mappaValoriExtra, ResourceBundle rb)
	{
		// Stays empty when listaID is null or empty, or when an exception is thrown before the
		// sheet is added at the very end.
		LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();
		
		try
		{	
			if(listaID != null && !listaID.isEmpty())
			{
				GestioneClienti gestCli = new GestioneClienti();
				
				DatiSheetXls datiSheet = new DatiSheetXls();
				// This sheet name is also used by the supplier export. getXlsFromListaDatiSheet
				// puts consecutive entries with the same name on one worksheet, two blank rows
				// apart.
				datiSheet.setNomeSheet("Anagrafica");
				
				// The three lists are parallel by position: group i and name i label column i.
				// Every row must add its values in that same order, because the writer places
				// value i in column i.
				LinkedList<String> listaGruppoColonne = new LinkedList<String>();
				LinkedList<String> listaNomiColonne = new LinkedList<String>();
				LinkedList<LinkedList<Object>> listaRighe = new LinkedList<LinkedList<Object>>();	
				
				// There are ten "Cliente" columns. The writer merges the header cells of
				// consecutive equal group labels, so these ten cells become one merged title over
				// columns 0 to 9.
				listaGruppoColonne.add("Cliente");listaNomiColonne.add("codice");
				listaGruppoColonne.add("Cliente");listaNomiColonne.add("cod.fiscale");
				listaGruppoColonne.add("Cliente");listaNomiColonne.add("p.IVA");
				listaGruppoColonne.add("Cliente");listaNomiColonne.add("nome");
				listaGruppoColonne.add("Cliente");listaNomiColonne.add("cognome");
				listaGruppoColonne.add("Cliente");listaNomiColonne.add("pec");
				listaGruppoColonne.add("Cliente");listaNomiColonne.add("codiceSDI");
				listaGruppoColonne.add("Cliente");listaNomiColonne.add("mail");
				listaGruppoColonne.add("Cliente");listaNomiColonne.add("note");				
				listaGruppoColonne.add("Cliente");listaNomiColonne.add("stato");
				
				// Fifteen administrative-seat columns, numbered 10 to 24, matched by the fifteen
				// null-guarded values added from getSedeAmministrativa below.
				listaGruppoColonne.add("Sede Amministrativa");listaNomiColonne.add("nazione");
				listaGruppoColonne.add("Sede Amministrativa");listaNomiColonne.add("provincia");
				listaGruppoColonne.add("Sede Amministrativa");listaNomiColonne.add("cap");
				listaGruppoColonne.add("Sede Amministrativa");listaNomiColonne.add("città");
				listaGruppoColonne.add("Sede Amministrativa");listaNomiColonne.add("indirizzo");
				listaGruppoColonne.add("Sede Amministrativa");listaNomiColonne.add("invio doc.");
				listaGruppoColonne.add("Sede Amministrativa");listaNomiColonne.add("mail");
				listaGruppoColonne.add("Sede Amministrativa");listaNomiColonne.add("url");
				listaGruppoColonne.add("Sede Amministrativa");listaNomiColonne.add("telefono");
				listaGruppoColonne.add("Sede Amministrativa");listaNomiColonne.add("mobile");
				listaGruppoColonne.add("Sede Amministrativa");listaNomiColonne.add("fax");
				listaGruppoColonne.add("Sede Amministrativa");listaNomiColonne.add("riferimento");
				listaGruppoColonne.add("Sede Amministrativa");listaNomiColonne.add("distanzaKm");
				listaGruppoColonne.add("Sede Amministrativa");listaNomiColonne.add("oreViaggio");
				listaGruppoColonne.add("Sede Amministrativa");listaNomiColonne.add("note");
				
				// Fifteen legal-seat columns, numbered 25 to 39, in the same field order as the
				// administrative block, so each row keeps the two blocks aligned.
				listaGruppoColonne.add("Sede Legale");listaNomiColonne.add("nazione");
				listaGruppoColonne.add("Sede Legale");listaNomiColonne.add("provincia");
				listaGruppoColonne.add("Sede Legale");listaNomiColonne.add("cap");
				listaGruppoColonne.add("Sede Legale");listaNomiColonne.add("città");
				listaGruppoColonne.add("Sede Legale");listaNomiColonne.add("indirizzo");
				listaGruppoColonne.add("Sede Legale");listaNomiColonne.add("invio doc.");
				listaGruppoColonne.add("Sede Legale");listaNomiColonne.add("mail");
				listaGruppoColonne.add("Sede Legale");listaNomiColonne.add("url");
				listaGruppoColonne.add("Sede Legale");listaNomiColonne.add("telefono");
				listaGruppoColonne.add("Sede Legale");listaNomiColonne.add("mobile");
				listaGruppoColonne.add("Sede Legale");listaNomiColonne.add("fax");
				listaGruppoColonne.add("Sede Legale");listaNomiColonne.add("riferimento");
				listaGruppoColonne.add("Sede Legale");listaNomiColonne.add("distanzaKm");
				listaGruppoColonne.add("Sede Legale");listaNomiColonne.add("oreViaggio");
				listaGruppoColonne.add("Sede Legale");listaNomiColonne.add("note");				
				
				// Eight accounting columns, numbered 40 to 47, bring the total to 48. The row
				// builder must add exactly 48 values, or every later column shifts.
				listaGruppoColonne.add("Contabile");listaNomiColonne.add("banca");
				listaGruppoColonne.add("Contabile");listaNomiColonne.add("abi");
				listaGruppoColonne.add("Contabile");listaNomiColonne.add("cab");
				listaGruppoColonne.add("Contabile");listaNomiColonne.add("iban");				
				listaGruppoColonne.add("Contabile");listaNomiColonne.add("aliquota iva");
				listaGruppoColonne.add("Contabile");listaNomiColonne.add("cond. Pagamento");
				listaGruppoColonne.add("Contabile");listaNomiColonne.add("Centro Costo");
				listaGruppoColonne.add("Contabile");listaNomiColonne.add("note");			
				
				// Clients are loaded before the permission flag is checked. Each key is cast to
				// Integer below, so getMappaClientiFromListaID must key its map by Integer id.
				LinkedHashMap mappaClienti = gestCli.getMappaClientiFromListaID(conn, listaID, rb);
				// Without the permission the loaded clients are thrown away, which gives a sheet
				// with headers only rather than no sheet at all.
				if(!viewCliente)
					mappaClienti = new LinkedHashMap ();
				if(mappaClienti.size() > 0)
				{
					// Iteration follows the LinkedHashMap's insertion order, so the rows come out
					// in whatever order the loader put the clients in.
					Iterator iClienti = mappaClienti.keySet().iterator();
					while(iClienti.hasNext())
					{
						// A key that is not an Integer throws ClassCastException. The outer catch
						// swallows it, and then no sheet is returned at all.
						Cliente cliente = (Cliente)mappaClienti.get((Integer)iClienti.next());
						
						// A null value produces no row, so the sheet can have fewer rows than
						// there are ids.
						if(cliente != null)
						{
							LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
							
							listaValoriRiga.add(cliente.getCodice());
							listaValoriRiga.add(cliente.getCodiceFiscale());
							listaValoriRiga.add(cliente.getPartitaIVA());
							listaValoriRiga.add(cliente.getNome());
							listaValoriRiga.add(cliente.getCognome());
							listaValoriRiga.add(cliente.getPec());
							listaValoriRiga.add(cliente.getCodiceSDI());
							listaValoriRiga.add(cliente.getMail());
							listaValoriRiga.add(cliente.getNote());	
							// The state is exported by name. A missing state becomes an empty
							// cell, so column 9 stays in place.
							listaValoriRiga.add(cliente.getStato() != null ? cliente.getStato().getNome() : "");
							
							// Each seat field is guarded on its own line, so a client without an
							// administrative seat still fills all fifteen columns, each with an
							// empty string.
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? cliente.getSedeAmministrativa().getNazione() : "");
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? cliente.getSedeAmministrativa().getProvincia() : "");
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? cliente.getSedeAmministrativa().getCap() : "");
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? cliente.getSedeAmministrativa().getCitta() : "");
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? cliente.getSedeAmministrativa().getIndirizzo() : "");
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? cliente.getSedeAmministrativa().getInvioDocumenti() : "");							
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? cliente.getSedeAmministrativa().getMail() : "");							
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? cliente.getSedeAmministrativa().getUrl() : "");
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? cliente.getSedeAmministrativa().getTelefono() : "");
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? cliente.getSedeAmministrativa().getMobile() : "");								
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? cliente.getSedeAmministrativa().getFax() : "");								
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? cliente.getSedeAmministrativa().getRiferimento() : "");
							// Distance and travel hours are doubles. They are turned into text
							// with StringUtility.getStrFromDouble, because the writer casts every
							// cell value to String.
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? StringUtility.getStrFromDouble(cliente.getSedeAmministrativa().getDistanzaKm()) : "");
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? StringUtility.getStrFromDouble(cliente.getSedeAmministrativa().getOreViaggio()) : "");
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? cliente.getSedeAmministrativa().getNote() : "");							

							// The legal seat follows the same fifteen-field pattern, filling
							// columns 25 to 39.
							listaValoriRiga.add(cliente.getSedeLegale() != null ? cliente.getSedeLegale().getNazione() : "");
							listaValoriRiga.add(cliente.getSedeLegale() != null ? cliente.getSedeLegale().getProvincia() : "");
							listaValoriRiga.add(cliente.getSedeLegale() != null ? cliente.getSedeLegale().getCap() : "");
							listaValoriRiga.add(cliente.getSedeLegale() != null ? cliente.getSedeLegale().getCitta() : "");
							listaValoriRiga.add(cliente.getSedeLegale() != null ? cliente.getSedeLegale().getIndirizzo() : "");
							listaValoriRiga.add(cliente.getSedeLegale() != null ? cliente.getSedeLegale().getInvioDocumenti() : "");								
							listaValoriRiga.add(cliente.getSedeLegale() != null ? cliente.getSedeLegale().getMail() : "");							
							listaValoriRiga.add(cliente.getSedeLegale() != null ? cliente.getSedeLegale().getUrl() : "");
							listaValoriRiga.add(cliente.getSedeLegale() != null ? cliente.getSedeLegale().getTelefono() : "");
							listaValoriRiga.add(cliente.getSedeLegale() != null ? cliente.getSedeLegale().getMobile() : "");								
							listaValoriRiga.add(cliente.getSedeLegale() != null ? cliente.getSedeLegale().getFax() : "");								
							listaValoriRiga.add(cliente.getSedeLegale() != null ? cliente.getSedeLegale().getRiferimento() : "");
							listaValoriRiga.add(cliente.getSedeLegale() != null ? StringUtility.getStrFromDouble(cliente.getSedeLegale().getDistanzaKm()) : "");
							listaValoriRiga.add(cliente.getSedeLegale() != null ? StringUtility.getStrFromDouble(cliente.getSedeLegale().getOreViaggio()) : "");
							listaValoriRiga.add(cliente.getSedeLegale() != null ? cliente.getSedeLegale().getNote() : "");
							
							// Accounting block: if getContabile is null, each of its cells gets an
							// empty string.
							listaValoriRiga.add(cliente.getContabile() != null ? cliente.getContabile().getBanca() : "");
							listaValoriRiga.add(cliente.getContabile() != null ? cliente.getContabile().getAbi() : "");
							listaValoriRiga.add(cliente.getContabile() != null ? cliente.getContabile().getCab() : "");
							listaValoriRiga.add(cliente.getContabile() != null ? cliente.getContabile().getIban() : "");							
							// Both the accounting record and its VAT rate may be missing. The
							// exported value is the rate's code, not its name.
							if(cliente.getContabile() != null && cliente.getContabile().getAliquotaIva() != null)
								listaValoriRiga.add(cliente.getContabile().getAliquotaIva().getCodice());
							else
								listaValoriRiga.add("");
							// Payment terms are exported by code, with the same two-level null
							// guard as the VAT rate.
							if(cliente.getContabile() != null && cliente.getContabile().getCondizioniPagamento() != null)
								listaValoriRiga.add(cliente.getContabile().getCondizioniPagamento().getCodice());
							else
								listaValoriRiga.add("");
							// The cost centre is read from the client itself, not from
							// getContabile, even though it sits in the "Contabile" column group.
							listaValoriRiga.add(cliente.getCentroCosto() != null ? cliente.getCentroCosto().getNome() : "");
							listaValoriRiga.add(cliente.getContabile() != null ? cliente.getContabile().getNote() : "");
							
							// A new row list is created for each client, so stored rows never
							// share state.
							listaRighe.add(listaValoriRiga);
						}						
					}
				}
				
				// The sheet is added even when it has no rows. The caller therefore always gets
				// one entry when listaID is non-empty and nothing throws.
				datiSheet.setListaGruppoColonne(listaGruppoColonne);
				datiSheet.setListaNomiColonne(listaNomiColonne);
				datiSheet.setListaRighe(listaRighe);			
				
				listaDatiSheet.add(datiSheet);
			}
		}
		catch(Exception e)
		{
			// Any failure ends up here, including one inside the loader. The sheet is added last,
			// so after a failure the returned list is empty.
			e.printStackTrace();
		}
		
		return listaDatiSheet;
	}

	
	//Ritorna una lista di oggetti DatiSheetXls contenente tutti gli attributi necessari per la scrittura dei dati su file Xls di un certo oggetto
    public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaFornitori(Connection c, boolean viewFornitore, LinkedList listaID, LinkedHashMap mappaValoriExtra, ResourceBundle rb)
    {
    	// Supplier version of the client export: one "Anagrafica" sheet with the same 48-column
    	// layout, grouped as "Fornitore", "Sede Amministrativa", "Sede Legale" and "Contabile".
    	// When viewFornitore is false, the sheet has headers only.
    	LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();
    	
    	try
    	{
    		// A null or empty listaID returns an empty list with no sheet in it.
    		if(listaID != null && !listaID.isEmpty())
    		{
    			GestioneFornitori gestForn = new GestioneFornitori();
    			
    			DatiSheetXls datiSheet = new DatiSheetXls();
    			// Same name as the client sheet. If both results are joined into one list for the
    			// writer, they stack on one worksheet.
    			datiSheet.setNomeSheet("Anagrafica");
    			LinkedList<String> listaGruppoColonne = new LinkedList<String>();
    			LinkedList<String> listaNomiColonne = new LinkedList<String>();
    			LinkedList<LinkedList<Object>> listaRighe = new LinkedList<LinkedList<Object>>();
    			
    			// Columns 0 to 9 fall under "Fornitore". The order of these calls fixes the order
    			// of the values added for each supplier below.
    			listaGruppoColonne.add("Fornitore"); listaNomiColonne.add("codice");
    			listaGruppoColonne.add("Fornitore"); listaNomiColonne.add("cod.fiscale");
    			listaGruppoColonne.add("Fornitore"); listaNomiColonne.add("p.IVA");
    			listaGruppoColonne.add("Fornitore"); listaNomiColonne.add("nome");
    			listaGruppoColonne.add("Fornitore"); listaNomiColonne.add("cognome");
    			listaGruppoColonne.add("Fornitore"); listaNomiColonne.add("pec");
    			listaGruppoColonne.add("Fornitore"); listaNomiColonne.add("codiceSDI");
    			listaGruppoColonne.add("Fornitore"); listaNomiColonne.add("mail");
    			listaGruppoColonne.add("Fornitore"); listaNomiColonne.add("note");
    			listaGruppoColonne.add("Fornitore"); listaNomiColonne.add("stato");
    			// Columns 10 to 24 hold the administrative seat and 25 to 39 the legal seat,
    			// fifteen fields each, in identical field order.
    			listaGruppoColonne.add("Sede Amministrativa");	listaNomiColonne.add("nazione");
    			listaGruppoColonne.add("Sede Amministrativa"); listaNomiColonne.add("provincia");
    			listaGruppoColonne.add("Sede Amministrativa"); listaNomiColonne.add("cap");
    			listaGruppoColonne.add("Sede Amministrativa"); listaNomiColonne.add("città");
    			listaGruppoColonne.add("Sede Amministrativa"); listaNomiColonne.add("indirizzo");
    			listaGruppoColonne.add("Sede Amministrativa"); listaNomiColonne.add("invio doc.");
    			listaGruppoColonne.add("Sede Amministrativa"); listaNomiColonne.add("mail");
    			listaGruppoColonne.add("Sede Amministrativa"); listaNomiColonne.add("url");
    			listaGruppoColonne.add("Sede Amministrativa"); listaNomiColonne.add("telefono");
    			listaGruppoColonne.add("Sede Amministrativa"); listaNomiColonne.add("mobile");
    			listaGruppoColonne.add("Sede Amministrativa"); listaNomiColonne.add("fax");
    			listaGruppoColonne.add("Sede Amministrativa"); listaNomiColonne.add("riferimento");
    			listaGruppoColonne.add("Sede Amministrativa"); listaNomiColonne.add("distanzaKm");
    			listaGruppoColonne.add("Sede Amministrativa"); listaNomiColonne.add("oreViaggio");
    			listaGruppoColonne.add("Sede Amministrativa");	listaNomiColonne.add("note");
    			listaGruppoColonne.add("Sede Legale"); listaNomiColonne.add("nazione");
    			listaGruppoColonne.add("Sede Legale"); listaNomiColonne.add("provincia");
    			listaGruppoColonne.add("Sede Legale"); listaNomiColonne.add("cap");
    			listaGruppoColonne.add("Sede Legale"); listaNomiColonne.add("città");
    			listaGruppoColonne.add("Sede Legale"); listaNomiColonne.add("indirizzo");
    			listaGruppoColonne.add("Sede Legale"); listaNomiColonne.add("invio doc.");
    			listaGruppoColonne.add("Sede Legale"); listaNomiColonne.add("mail");
    			listaGruppoColonne.add("Sede Legale"); listaNomiColonne.add("url");
    			listaGruppoColonne.add("Sede Legale"); listaNomiColonne.add("telefono");
    			listaGruppoColonne.add("Sede Legale"); listaNomiColonne.add("mobile");
    			listaGruppoColonne.add("Sede Legale"); listaNomiColonne.add("fax");
    			listaGruppoColonne.add("Sede Legale"); listaNomiColonne.add("riferimento");
    			listaGruppoColonne.add("Sede Legale"); listaNomiColonne.add("distanzaKm");
    			listaGruppoColonne.add("Sede Legale"); listaNomiColonne.add("oreViaggio");
    			listaGruppoColonne.add("Sede Legale"); listaNomiColonne.add("note");
    			// The last eight columns are 40 to 47. The header count and the number of values
    			// in each row must both stay at 48.
    			listaGruppoColonne.add("Contabile"); listaNomiColonne.add("banca");
    			listaGruppoColonne.add("Contabile"); listaNomiColonne.add("abi");
    			listaGruppoColonne.add("Contabile"); listaNomiColonne.add("cab");
    			listaGruppoColonne.add("Contabile"); listaNomiColonne.add("iban");
    			listaGruppoColonne.add("Contabile"); listaNomiColonne.add("aliquota iva");
    			listaGruppoColonne.add("Contabile"); listaNomiColonne.add("cond. Pagamento");
    			listaGruppoColonne.add("Contabile"); listaNomiColonne.add("Centro Costo");
    			listaGruppoColonne.add("Contabile"); listaNomiColonne.add("note");
    			
    			// The map keys must be Integer ids, because each key is cast to Integer before the
    			// lookup.
    			LinkedHashMap mappaFornitori = gestForn.getMappaFornitoriFromListaID(c, listaID, rb);
    			// Without the supplier permission the loaded map is dropped, and the sheet keeps
    			// only its two header rows.
    			if(viewFornitore == false)
    			{
    				mappaFornitori = new LinkedHashMap();
    			}
    			
    			if(mappaFornitori.size() > 0)
    			{
    				Iterator iFornitori = mappaFornitori.keySet().iterator();
    				while(iFornitori.hasNext())
    				{
    					// A ClassCastException here is caught by the outer handler, and the method
    					// then returns an empty list.
    					Fornitore fornitore = (Fornitore)mappaFornitori.get( (Integer)iFornitori.next() );
       				
    					// Null entries are skipped without a message and leave no row for that id.
    					if(fornitore != null)
    					{
    						LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
    						
    						listaValoriRiga.add(fornitore.getCodice());
    						listaValoriRiga.add(fornitore.getCodiceFiscale());
    						listaValoriRiga.add(fornitore.getPartitaIVA());
    						listaValoriRiga.add(fornitore.getNome());
    						listaValoriRiga.add(fornitore.getCognome());
    						listaValoriRiga.add(fornitore.getPec());
    						listaValoriRiga.add(fornitore.getCodiceSDI());
    						listaValoriRiga.add(fornitore.getMail());
    						listaValoriRiga.add(fornitore.getNote());
    						// The state name, or an empty string, keeps column 9 filled.
    						listaValoriRiga.add(fornitore.getStato() != null ? fornitore.getStato().getNome() : "");
    						// Each administrative-seat value is null-guarded on its own line, so a
    						// missing seat yields fifteen empty cells and the row keeps its width.
    						listaValoriRiga.add(fornitore.getSedeAmministrativa() != null ? fornitore.getSedeAmministrativa().getNazione() : "");
    						listaValoriRiga.add(fornitore.getSedeAmministrativa() != null ? fornitore.getSedeAmministrativa().getProvincia() : "");
    						listaValoriRiga.add(fornitore.getSedeAmministrativa() != null ? fornitore.getSedeAmministrativa().getCap() : "");
    						listaValoriRiga.add(fornitore.getSedeAmministrativa() != null ? fornitore.getSedeAmministrativa().getCitta() : "");
    						listaValoriRiga.add(fornitore.getSedeAmministrativa() != null ? fornitore.getSedeAmministrativa().getIndirizzo() : "");
    						listaValoriRiga.add(fornitore.getSedeAmministrativa() != null ? fornitore.getSedeAmministrativa().getInvioDocumenti() : "");
    						listaValoriRiga.add(fornitore.getSedeAmministrativa() != null ? fornitore.getSedeAmministrativa().getMail() : "");
    						listaValoriRiga.add(fornitore.getSedeAmministrativa() != null ? fornitore.getSedeAmministrativa().getUrl() : "");
    						listaValoriRiga.add(fornitore.getSedeAmministrativa() != null ? fornitore.getSedeAmministrativa().getTelefono() : "");
    						listaValoriRiga.add(fornitore.getSedeAmministrativa() != null ? fornitore.getSedeAmministrativa().getMobile() : "");
    						listaValoriRiga.add(fornitore.getSedeAmministrativa() != null ? fornitore.getSedeAmministrativa().getFax() : "");
    						listaValoriRiga.add(fornitore.getSedeAmministrativa() != null ? fornitore.getSedeAmministrativa().getRiferimento() : "");
    						// The doubles are converted to text because getXlsFromListaDatiSheet
    						// casts each value to String.
    						listaValoriRiga.add(fornitore.getSedeAmministrativa() != null ? StringUtility.getStrFromDouble(fornitore.getSedeAmministrativa().getDistanzaKm()) : "");
    						listaValoriRiga.add(fornitore.getSedeAmministrativa() != null ? StringUtility.getStrFromDouble(fornitore.getSedeAmministrativa().getOreViaggio()) : "");
    						listaValoriRiga.add(fornitore.getSedeAmministrativa() != null ? fornitore.getSedeAmministrativa().getNote() : "");
    						// The legal-seat block adds fifteen values in the same field order as
    						// its header.
    						listaValoriRiga.add(fornitore.getSedeLegale() != null ? fornitore.getSedeLegale().getNazione() : "");
    						listaValoriRiga.add(fornitore.getSedeLegale() != null ? fornitore.getSedeLegale().getProvincia() : "");
    						listaValoriRiga.add(fornitore.getSedeLegale() != null ? fornitore.getSedeLegale().getCap() : "");
    						listaValoriRiga.add(fornitore.getSedeLegale() != null ? fornitore.getSedeLegale().getCitta() : "");
    						listaValoriRiga.add(fornitore.getSedeLegale() != null ? fornitore.getSedeLegale().getIndirizzo() : "");
    						listaValoriRiga.add(fornitore.getSedeLegale() != null ? fornitore.getSedeLegale().getInvioDocumenti() : "");
    						listaValoriRiga.add(fornitore.getSedeLegale() != null ? fornitore.getSedeLegale().getMail() : "");
    						listaValoriRiga.add(fornitore.getSedeLegale() != null ? fornitore.getSedeLegale().getUrl() : "");
    						listaValoriRiga.add(fornitore.getSedeLegale() != null ? fornitore.getSedeLegale().getTelefono() : "");
    						listaValoriRiga.add(fornitore.getSedeLegale() != null ? fornitore.getSedeLegale().getMobile() : "");
    						listaValoriRiga.add(fornitore.getSedeLegale() != null ? fornitore.getSedeLegale().getFax() : "");
    						listaValoriRiga.add(fornitore.getSedeLegale() != null ? fornitore.getSedeLegale().getRiferimento() : "");
    						listaValoriRiga.add(fornitore.getSedeLegale() != null ? StringUtility.getStrFromDouble(fornitore.getSedeLegale().getDistanzaKm()) : "");
    						listaValoriRiga.add(fornitore.getSedeLegale() != null ? StringUtility.getStrFromDouble(fornitore.getSedeLegale().getOreViaggio()) : "");
    						listaValoriRiga.add(fornitore.getSedeLegale() != null ? fornitore.getSedeLegale().getNote() : "");
    						listaValoriRiga.add(fornitore.getContabile() != null ? fornitore.getContabile().getBanca() : "");
    						listaValoriRiga.add(fornitore.getContabile() != null ? fornitore.getContabile().getAbi() : "");
    						listaValoriRiga.add(fornitore.getContabile() != null ? fornitore.getContabile().getCab() : "");
    						listaValoriRiga.add(fornitore.getContabile() != null ? fornitore.getContabile().getIban() : "");
    						// The VAT rate is exported by code only when both the accounting
    						// record and the rate exist; otherwise the cell is empty.
    						if(fornitore.getContabile() != null && fornitore.getContabile().getAliquotaIva() != null)
    						{
    							listaValoriRiga.add(fornitore.getContabile().getAliquotaIva().getCodice());
    						}
    						else
    						{
    							listaValoriRiga.add("");
    						}
    						// Payment terms follow the same rule: the code when present, an empty
    						// string otherwise.
    						if(fornitore.getContabile() != null && fornitore.getContabile().getCondizioniPagamento() != null)
    						{
    							listaValoriRiga.add(fornitore.getContabile().getCondizioniPagamento().getCodice());
    						}
    						else
    						{
    							listaValoriRiga.add("");
    						}
    						// The cost centre is read from the supplier, not from the accounting
    						// record, yet it sits in the "Contabile" group.
    						listaValoriRiga.add(fornitore.getCentroCosto() != null ? fornitore.getCentroCosto().getNome() : "");
    						listaValoriRiga.add(fornitore.getContabile() != null ? fornitore.getContabile().getNote() : "");
    						
    						listaRighe.add(listaValoriRiga);
    					}
    				}
    			}
    			
				// The sheet is finished and added even when no supplier produced a row.
				datiSheet.setListaGruppoColonne(listaGruppoColonne);
				datiSheet.setListaNomiColonne(listaNomiColonne);
				datiSheet.setListaRighe(listaRighe);

				listaDatiSheet.add(datiSheet);
    		}
    	}
    	catch(Exception e)
    	{
    		// Errors are printed and swallowed. Because the sheet is added only at the end, the
    		// list is empty after a failure.
    		e.printStackTrace();
    	}   	
    	
    	return listaDatiSheet;
    }

	
	    //Return a LinkedList of DatiSheetXls (one sheet of delivery notes) from a LinkedList of IdDocument and a tipo
		public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaDDT (Connection conn, final LinkedList listaID, final String tipo, final LinkedHashMap mappaValoriExtra, final ResourceBundle rb){
			
			// Builds one sheet named "DDT" plus tipo, with 35 columns in four groups (Generale 9,
			// Destinazione 10, Spedizione 7, Contabile 9) and one row per delivery note. Header
			// labels come from the ResourceBundle, so they follow the bundle's locale. A null tipo
			// gives the name "DDTnull" through string concatenation.
			final LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();
			
			try{
				
				// A null or empty listaID returns an empty list.
				if(listaID!=null && !listaID.isEmpty()){
					
					final GestioneDDT gestDoc =  new GestioneDDT();
					
					final DatiSheetXls datiSheet = new DatiSheetXls();
					datiSheet.setNomeSheet("DDT"+tipo);
					
					final LinkedList<String> listaGruppoColonne = new LinkedList<String>();
					final LinkedList<String> listaNomiColonne = new LinkedList<String>();
					final LinkedList<LinkedList<Object>> listaRighe = new LinkedList<LinkedList<Object>>();
					
					// Each label is read through StringUtility.getStrLocale. The order of these
					// add calls defines column positions 0 to 34.
					listaGruppoColonne.add("Generale");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.numeroDDT", ""));
					
					listaGruppoColonne.add("Generale");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.dataDDT", ""));
					
					listaGruppoColonne.add("Generale");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.porto", ""));
					
					listaGruppoColonne.add("Generale");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.causaleMagazzino", ""));
					
					listaGruppoColonne.add("Generale");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.vostroRiferimento", ""));
					
					listaGruppoColonne.add("Generale");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.segueFattura", ""));
					
					listaGruppoColonne.add("Generale");
					// This column carries the client-code label, but its cell receives the
					// recipient's code, name and surname joined with spaces.
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.codiceCliente", ""));
					
					listaGruppoColonne.add("Generale");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.agente", ""));
					
					listaGruppoColonne.add("Generale");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.stato", ""));
					
					// Destination columns run from 9 to 18. The values added below follow the same
					// order: address, city, postcode, province, phone, fax, country, mail, mobile,
					// reference.
					listaGruppoColonne.add("Destinazione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.indirizzo", ""));
					
					listaGruppoColonne.add("Destinazione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.citta", ""));
					
					listaGruppoColonne.add("Destinazione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.cap", ""));
					
					listaGruppoColonne.add("Destinazione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.provincia", ""));
					
					listaGruppoColonne.add("Destinazione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.telefono", ""));
					
					listaGruppoColonne.add("Destinazione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.fax", ""));
					
					listaGruppoColonne.add("Destinazione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.nazione", ""));
					
					listaGruppoColonne.add("Destinazione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.mail", ""));
					
					listaGruppoColonne.add("Destinazione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.mobile", ""));
					
					listaGruppoColonne.add("Destinazione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.riferimento", ""));
					
					// Both carrier/departure pairs use the same departure label, so that label
					// appears twice in the column-name row.
					listaGruppoColonne.add("Spedizione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "visualizzaDDT.trasportatore", "")+" 1");
					
					listaGruppoColonne.add("Spedizione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.dataPartenzaDDT", ""));
					
					listaGruppoColonne.add("Spedizione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "visualizzaDDT.trasportatore", "")+" 2");
					
					listaGruppoColonne.add("Spedizione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.dataPartenzaDDT", ""));
					
					listaGruppoColonne.add("Spedizione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.imballo", ""));
					
					listaGruppoColonne.add("Spedizione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.numeroColli", ""));
					
					listaGruppoColonne.add("Spedizione");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.pesoTotale", ""));
					
					// Accounting columns run from 26 to 34 and end with the rif8A, inizio8A and
					// fine8A fields, which are read from the document's form map.
					listaGruppoColonne.add("Contabile");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.banca", ""));
					
					listaGruppoColonne.add("Contabile");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.iban", ""));
					
					listaGruppoColonne.add("Contabile");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.abi", ""));
					
					listaGruppoColonne.add("Contabile");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.cab", ""));
					
					listaGruppoColonne.add("Contabile");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.condPay", ""));
					
					listaGruppoColonne.add("Contabile");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.aliquotaIva", ""));
					
					listaGruppoColonne.add("Contabile");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.rif8A", ""));
					
					listaGruppoColonne.add("Contabile");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.inizio8A", ""));
					
					listaGruppoColonne.add("Contabile");
					listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.fine8A", ""));
					
					// All delivery notes are loaded in one call. The rows follow the order of the
					// list returned by getElencoDDTFromListaID.
					final LinkedList listaDDT = gestDoc.getElencoDDTFromListaID(conn,listaID, rb);
					
					if(listaDDT.size() > 0){
						
						final Iterator iDDT = listaDDT.iterator();
						
						while(iDDT.hasNext()){
							
							final DocumentoDDT docDDT = (DocumentoDDT)iDDT.next();
							
							// Null entries are skipped and produce no row.
							if(docDDT!= null){
								
								// Port, warehouse reason and packaging fall back to "---" when
								// absent, unlike the empty strings used in the client export.
								final String strPorto = docDDT.getPorto()!= null ? docDDT.getPorto().getNome() : "---";
								final String strCausale = docDDT.getCausaleMagazzino()!= null ? docDDT.getCausaleMagazzino().getNome() : "---";
								
								// Any value other than exactly "NO", including null, is shown as
								// "SI".
								String strSegueFatt = "SI";
								if("NO".equals(docDDT.getSegueFattura())){
									strSegueFatt = "NO";
								}
								
								final String strImballo = docDDT.getImballo()!= null ? docDDT.getImballo().getNome() : "---";
								
								String strCodPay="---";
								
								// The try block guards the whole getter chain against null: a
								// missing accounting record or payment term leaves "---".
								try{
									strCodPay = docDDT.getContabile().getCondizioniPagamento().getCodice();
								}catch(Exception e){
									
								}
								
								String strAliquota="---";
								String codAliquotaDDT="---";
								
								// Only the VAT name goes into the sheet. Both assignments share
								// one try, so when the rate is missing both keep "---".
								try{
									strAliquota = docDDT.getContabile().getAliquotaIva().getNome();
									codAliquotaDDT = docDDT.getContabile().getAliquotaIva().getCodice();
								}catch(Exception e){
									
								}
								
								
								String strStato="---";
								
								// A document without a state keeps "---", because the
								// NullPointerException is caught and ignored.
								try{
									strStato = docDDT.getStato().getNome();
								}catch(Exception e){
									
								}
								
								// Most cells are read from this string map, which
								// getMappaDatiDDTPerForm builds from the document under its
								// form-field keys.
								final HashMap mappaDatiDDT = gestDoc.getMappaDatiDDTPerForm(docDDT);
								
								final LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
								
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"numeroDDT",""));
								// Dates are stored as timestamp strings and reformatted as
								// dd-MM-yyyy for the sheet.
								listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiDDT,"dataDDT",""),"dd-MM-yyyy"));
								listaValoriRiga.add(strPorto);
								listaValoriRiga.add(strCausale);
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"vostroRiferimentoDDT",""));
								listaValoriRiga.add(strSegueFatt);
								
								// Code, name and surname are joined by single spaces. Missing
								// parts still leave their spaces in the cell.
								final String destinatario = StringUtility.getValueFromKey(mappaDatiDDT,"codiceDestinatarioDDT","")+" "+
										                   StringUtility.getValueFromKey(mappaDatiDDT,"nomeDestinatarioDDT","")+" "+
										                   StringUtility.getValueFromKey(mappaDatiDDT,"cognomeDestinatarioDDT","");
								
								listaValoriRiga.add(destinatario);
								
								final String agente = StringUtility.getValueFromKey(mappaDatiDDT,"codiceAgenteDDT","")+" "+
				                   				 StringUtility.getValueFromKey(mappaDatiDDT,"nomeAgenteDDT","")+" "+
				                   				 StringUtility.getValueFromKey(mappaDatiDDT,"cognomeAgenteDDT","");
								
								listaValoriRiga.add(agente);
								
								// The state name is the last value of the Generale block, in
								// column 8.
								listaValoriRiga.add(strStato);
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"indirizzoDestinazioneDDT",""));
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"cittaDestinazioneDDT",""));
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"capDestinazioneDDT",""));
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"provinciaDestinazioneDDT",""));
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"telefonoDestinazioneDDT",""));
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"faxDestinazioneDDT",""));
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"nazioneDestinazioneDDT",""));
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"mailDestinazioneDDT",""));
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"mobileDestinazioneDDT",""));
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"riferimentoDestinazioneDDT",""));
								
								// Carrier label rules: an id above 0 gives the carrier's name and
								// surname, -2 gives the sender label, -3 gives the recipient
								// label. A null carrier or any other id, such as 0 or -1, keeps
								// the no-carrier label. For example, id 5 shows name and surname,
								// and id -2 shows the sender text from the bundle.
								String trasportatore1 = StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.nessunTrasportatore", "");
								
								if(docDDT.getVettore1()!= null){
									if(docDDT.getVettore1().getId() > 0){
										 trasportatore1 = docDDT.getVettore1().getNome()+" "+ docDDT.getVettore1().getCognome();
									}else if(-2==docDDT.getVettore1().getId()){
										 trasportatore1 = StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.mittente", "");
									}else if(-3==docDDT.getVettore1().getId()){
										 trasportatore1 = StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.destinatario", "");
									}
								}
								
								// The second carrier follows exactly the same id rules as the
								// first one.
								String trasportatore2 = StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.nessunTrasportatore", "");
								
								if(docDDT.getVettore2()!= null){
									if(docDDT.getVettore2().getId() > 0){
										trasportatore2 = docDDT.getVettore2().getNome()+" "+ docDDT.getVettore2().getCognome();
									}else if(-2==docDDT.getVettore2().getId()){
										trasportatore2 = StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.mittente", "");
									}else if(-3==docDDT.getVettore2().getId()){
										trasportatore2 = StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.destinatario", "");
									}
								}
								
								listaValoriRiga.add(trasportatore1);
								// The departure value includes the time, formatted dd-MM-yyyy
								// HH:mm, unlike the plain document date.
								listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiDDT,"dataPartenza1DDT",""),"dd-MM-yyyy HH:mm"));
								listaValoriRiga.add(trasportatore2);
								listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiDDT,"dataPartenza2DDT",""),"dd-MM-yyyy HH:mm"));
								
								// The Spedizione block ends with the packaging name, the package
								// count and the total weight, all read as text.
								listaValoriRiga.add(strImballo);
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"numeroColliDDT",""));
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"pesoTotaleDDT",""));
								
								// Bank fields come from the recipient's data in the form map.
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"bancaDestinatarioDDT",""));
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"ibanDestinatarioDDT",""));
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"abiDestinatarioDDT",""));
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"cabDestinatarioDDT",""));
								// The payment code and the VAT rate name computed above fill
								// columns 30 and 31.
								listaValoriRiga.add(strCodPay);
								listaValoriRiga.add(strAliquota);
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT,"rifAliquotaIva8ACont",""));
								listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiDDT,"inizio8ACont", ""),"dd-MM-yyyy"));
								listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiDDT,"fine8ACont", ""),"dd-MM-yyyy"));
								
								// Each row is its own list with no padding, so every value above
								// must be added, even when empty, to keep all 35 columns aligned.
								listaRighe.add(listaValoriRiga);
								
							}
							
						}
						
					}
					
					// The sheet is added even when no delivery note produced a row.
					datiSheet.setListaGruppoColonne(listaGruppoColonne);
					datiSheet.setListaNomiColonne(listaNomiColonne);
					datiSheet.setListaRighe(listaRighe);
					listaDatiSheet.add(datiSheet);
					
				}
				
			}catch(Exception e){
				// Exceptions from loading or formatting are printed. The list is empty because the
				// sheet is only added at the end.
				e.printStackTrace();
			}
			
			return listaDatiSheet;
			
		}


    /**
     * Builds the spreadsheet data sheets (document rows and item rows) for the invoices in listaID.
     */
    public LinkedList <DatiSheetXls> getListaDatiSheetXlsFromMappaFatture(Connection conn,
            LinkedList listaID, 
            String tipo,
            LinkedHashMap mappaValoriExtra, 
            ResourceBundle rb) {
        // Returns two entries: a "doc-" sheet with 22 columns per invoice (Generale 7, Contabile
        // 9, Importi 6) and an "Articoli" sheet with 13 columns per invoice line. Each entry is
        // added only after its rows are complete.
        LinkedList <DatiSheetXls> listaDatiSheet = new LinkedList <DatiSheetXls> ();
        try {
            // A null or empty listaID returns an empty list.
            if (listaID != null && !listaID.isEmpty()) {
                GestioneFatture gestDoc = new GestioneFatture();
                GestioneSettaggi gestSet = new GestioneSettaggi();
                GestioneCondizionePagamento gestCondPay = new GestioneCondizionePagamento();
                gestCondPay.getElencoCondizioniPagamento(conn, -1, null, null, false, rb);
                gestSet.getElencoAliquoteIva(conn, rb, true);
                gestDoc.getElencoStatoFattura(rb);
                String strTipo = "---";
                // Tipo "STDNCRE" names the sheet with the invoice label. "PREORDCON" joins the
                // first four characters of the quote, order and final-statement labels. Any other
                // tipo leaves "---". With labels "Preventivo", "Ordine" and "Consuntivo", the
                // result is "PrevOrdiCons".
                if ("STDNCRE".equals(tipo)) {
                    strTipo = StringUtility.getStrLocale(rb, "gestFattura.tipoFattura", "");
                } else {
                    if ("PREORDCON".equals(tipo)) {
                        // substring(0, 4) needs each label to be at least four characters long. A
                        // shorter label throws StringIndexOutOfBoundsException, and the outer
                        // catch turns that into an empty result.
                        strTipo = StringUtility.getStrLocale(rb, "gestFattura.tipoPreventivo", "").substring(0, 4);
                        strTipo = strTipo + StringUtility.getStrLocale(rb, "gestFattura.tipoOrdine", "").substring(0, 4);
                        strTipo = strTipo + StringUtility.getStrLocale(rb, "gestFattura.tipoConsuntivo", "").substring(0, 4);
                    }
                }
                
                DatiSheetXls datiSheet = new DatiSheetXls();
                // For an unhandled tipo the sheet name becomes "doc----".
                datiSheet.setNomeSheet("doc-" + strTipo);
                LinkedList <String> listaGruppoColonne = new LinkedList <String> ();
                LinkedList <String> listaNomiColonne = new LinkedList <String> ();
                LinkedList <LinkedList <Object>> listaRighe = new LinkedList <LinkedList <Object>> ();
                // riga colonne
                listaGruppoColonne.add("Generale"); 
                // The trailing index comments mark column positions 0, 5 and 10, and they match
                // the ones on the value lines below.
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.numeroFattura", "")); // 0
                listaGruppoColonne.add("Generale"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.dataFattura", ""));
                listaGruppoColonne.add("Generale"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.vostroRiferimento", ""));
                listaGruppoColonne.add("Generale"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.tipo", ""));
                listaGruppoColonne.add("Generale"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.codiceCliente", "")); 
                listaGruppoColonne.add("Generale"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.codiceAgente", "")); // 5
                listaGruppoColonne.add("Generale"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.stato", ""));
                // Accounting columns run from 7 to 15, in the order banca, iban, abi, cab, payment
                // terms, VAT rate, rif8A, inizio8A, fine8A.
                listaGruppoColonne.add("Contabile"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.banca", ""));
                listaGruppoColonne.add("Contabile"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.iban", ""));
                listaGruppoColonne.add("Contabile"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.abi", "")); 
                listaGruppoColonne.add("Contabile"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.cab", "")); // 10
                listaGruppoColonne.add("Contabile"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.condPay", ""));
                listaGruppoColonne.add("Contabile"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.aliquotaIva", ""));
                listaGruppoColonne.add("Contabile"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.rif8A", ""));
                listaGruppoColonne.add("Contabile"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.inizio8A", "")); 
                listaGruppoColonne.add("Contabile"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.fine8A", ""));        
                // Amount columns 16 to 21 use fixed Italian labels instead of bundle keys. They
                // are filled from the totals map computed for each invoice.
                listaGruppoColonne.add("Importi"); 
                listaNomiColonne.add("Lordo");
                listaGruppoColonne.add("Importi"); 
                listaNomiColonne.add("Netto"); 
                listaGruppoColonne.add("Importi"); 
                listaNomiColonne.add("Imponibile"); 
                listaGruppoColonne.add("Importi"); 
                listaNomiColonne.add("iva"); 
                listaGruppoColonne.add("Importi"); 
                listaNomiColonne.add("tot. Doc."); 
                listaGruppoColonne.add("Importi"); 
                listaNomiColonne.add("tot. Pagare"); 

                // The invoice list is loaded once and reused for the article sheet, so both sheets
                // cover the same documents in the same order.
                LinkedList listaFatture = gestDoc.getElencoFattureFromListaID(conn, listaID, rb);
                if (listaFatture.size() > 0) {
                    Iterator iFATT = listaFatture.iterator();
                    while (iFATT.hasNext()) {
                        DocumentoFattura docFATT = (DocumentoFattura)iFATT.next();
                        // Null entries produce no row on either sheet.
                        if (docFATT != null) {
                            String strCodPay = "---";
                            // Any null in the chain leaves "---" as the payment code.
                            try {
                                strCodPay = docFATT.getContabile().getCondizioniPagamento().getCodice();
                            } catch (Exception e) {
                            }
                            String strAliquota = "---";
                            String codAliquotaFattura = "---";
                            // The rate name is what gets exported. A missing accounting record or
                            // rate leaves "---".
                            try {
                                strAliquota = docFATT.getContabile().getAliquotaIva().getNome();
                                codAliquotaFattura = docFATT.getContabile().getAliquotaIva().getCodice();
                            } catch (Exception e) {
                            }
                            String strStato = "---";
                            try {
                                strStato = docFATT.getStato().getNome();
                            } catch (Exception e) {
                            }

                            // Text cells come from this form-field map, built by
                            // getMappaDatiFatturaPerForm.
                            HashMap mappaDatiFattura = gestDoc.getMappaDatiFatturaPerForm(docFATT);
                            // riga valori
                            LinkedList<Object> listaValoriRiga = new LinkedList <Object> ();
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiFattura, "numeroFattura", "") ); // 0
                            // The invoice date is stored as a timestamp string and shown as
                            // dd-MM-yyyy.
                            listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiFattura, "dataFattura", ""), "dd-MM-yyyy") ); // 1
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiFattura, "vostroRiferimentoFattura", "") );
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiFattura, "tipoFattura", "") ); 
                            // The client cell joins code, name and surname with spaces.
                            String cliente = StringUtility.getValueFromKey(mappaDatiFattura, "codiceCliFattura", "")
                                               + " " + StringUtility.getValueFromKey(mappaDatiFattura, "nomeCliFattura", "")
                                               + " " + StringUtility.getValueFromKey(mappaDatiFattura, "cognomeCliFattura", "");
                            listaValoriRiga.add(cliente);
                            // The agent cell uses code and name only, without the surname used in
                            // the delivery-note export.
                            String agente = StringUtility.getValueFromKey(mappaDatiFattura, "codiceAgenteFattura", "")
                                               + " " + StringUtility.getValueFromKey(mappaDatiFattura, "nomeAgenteFattura", "");
                            listaValoriRiga.add(agente); // 5
                            listaValoriRiga.add(strStato);
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiFattura, "bancaCliFattura", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiFattura, "ibanCliFattura", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiFattura, "abiCliFattura", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiFattura, "cabCliFattura", "")); // 10
                            listaValoriRiga.add(strCodPay); 
                            listaValoriRiga.add(strAliquota); 
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiFattura, "rifAliquotaIva8ACont", ""));
                            listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiFattura, "inizio8ACont", ""), "dd-MM-yyyy") ); 
                            listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiFattura, "fine8ACont", ""), "dd-MM-yyyy") ); 
                            // A fresh totals map is made for each invoice. aggiornaValoriCalcoli
                            // fills it under "{#...}" placeholder keys, so no value carries over
                            // from the previous invoice.
                            HashMap mappaTotali = new HashMap();
                            gestDoc.aggiornaValoriCalcoli(conn, rb, docFATT, mappaTotali);
                            // Gross, net, taxable, VAT, document total and amount to pay, in the
                            // order of the six "Importi" headers.
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#lordoMerce}", "") );
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#nettoMerce}", "") );
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#imponibileTot}", "") );
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#ivaTot}", "") );
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#totaleDoc}", "") );
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#totalePagare}", "") );
                            // The row holds 22 values, matching the 22 headers.
                            listaRighe.add(listaValoriRiga);
                        }
                    }
                }
                // The first sheet is stored before the article sheet is built. The same variables
                // are then pointed at new lists.
                datiSheet.setListaGruppoColonne(listaGruppoColonne);
                datiSheet.setListaNomiColonne(listaNomiColonne);
                datiSheet.setListaRighe(listaRighe);
                listaDatiSheet.add(datiSheet);

                // *** Articoli
                datiSheet = new DatiSheetXls();
                // Second sheet. Its name differs from "doc-...", so the writer starts a new
                // worksheet for it.
                datiSheet.setNomeSheet("Articoli");
                listaGruppoColonne = new LinkedList <String> ();
                listaNomiColonne = new LinkedList <String> ();
                listaRighe = new LinkedList <LinkedList <Object>> ();
                // riga colonne
                listaGruppoColonne.add("Generale"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.numeroFattura", "")); // 0
                listaGruppoColonne.add("Generale"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.dataFattura", ""));
                listaGruppoColonne.add("Generale"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.tipo", ""));
                listaGruppoColonne.add("Generale"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.codiceCliente", "")); 
                // A single "Importi" column between "Generale" and "Articoli" gets its own
                // unmerged title cell.
                listaGruppoColonne.add("Importi"); 
                listaNomiColonne.add("Imponibile");        
                listaGruppoColonne.add("Articoli"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.codice","")); 
                listaGruppoColonne.add("Articoli"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.descrizione","")); 
                listaGruppoColonne.add("Articoli"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.unitaMisura","")); 
                listaGruppoColonne.add("Articoli"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.qta","")); 
                listaGruppoColonne.add("Articoli"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.prezzo","")); 
                listaGruppoColonne.add("Articoli"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.sconto","")); 
                listaGruppoColonne.add("Articoli"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.imponibile","")); 
                listaGruppoColonne.add("Articoli"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.iva","")); 

                // The same invoice list as the first sheet is walked a second time, now giving one
                // row per invoice line.
                if (listaFatture.size() > 0) {
                    Iterator iFATT = listaFatture.iterator();
                    while (iFATT.hasNext()) {
                        DocumentoFattura docFATT = (DocumentoFattura)iFATT.next();
                        if (docFATT != null) {
                            // getMappaArticoli must return a map. A null would throw here, and
                            // through the outer catch the article sheet would be lost while the
                            // document sheet already added is kept.
                            LinkedHashMap mappaArticoli = docFATT.getMappaArticoli();
                            // recupero la lista articoli
                            Iterator iMapArt = mappaArticoli.keySet().iterator();
                            while (iMapArt.hasNext()) {
                                Object articoloObj = mappaArticoli.get(iMapArt.next());
                                ArticoloFattura articolo = (ArticoloFattura)articoloObj;
                                // riga valori
                                LinkedList <Object> listaValoriRiga = new LinkedList <Object> ();
                                // The form map and the totals are rebuilt for each line, so every
                                // line of one invoice repeats the same number, date, type, client
                                // and total taxable amount.
                                HashMap mappaDatiFattura = gestDoc.getMappaDatiFatturaPerForm(docFATT);
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiFattura, "numeroFattura", "") ); // 0
                                listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiFattura, "dataFattura", ""), "dd-MM-yyyy")  );
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiFattura, "tipoFattura", "") ); 
                                String cliente = StringUtility.getValueFromKey(mappaDatiFattura, "codiceCliFattura", "")
                                                   + " " + StringUtility.getValueFromKey(mappaDatiFattura, "nomeCliFattura", "")
                                                   + " " + StringUtility.getValueFromKey(mappaDatiFattura, "cognomeCliFattura", "");
                                listaValoriRiga.add(cliente);
                                // calcoli
                                HashMap mappaTotali = new HashMap();
                                gestDoc.aggiornaValoriCalcoli(conn, rb, docFATT, mappaTotali);
                                // This is the document-level taxable total, not the line's own
                                // taxable amount, which comes later in column 11.
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#imponibileTot}", "") ); 
                                listaValoriRiga.add(articolo.getCodiceArticolo()); 
                                // The description passes through StringUtility.aCapoToBR_html
                                // before it is stored in the row.
                                String strDescrizione = StringUtility.aCapoToBR_html(articolo.getDescrizione());
                                listaValoriRiga.add(strDescrizione); 
                                String strUnitaMisura = "";
                                // Unit and VAT rate are exported by code. Missing ones become
                                // empty strings.
                                if (articolo.getUnitaMisura() != null) {
                                    strUnitaMisura = articolo.getUnitaMisura().getCodice();
                                }
                                String strAliquota = "";
                                if (articolo.getAliquotaIva() != null) {
                                    strAliquota = articolo.getAliquotaIva().getCodice();
                                }
                                listaValoriRiga.add(strUnitaMisura);
                                // The quantity is turned into text, because the writer casts each
                                // value to String.
                                listaValoriRiga.add(StringUtility.getStrFromDouble(articolo.getQta()) );
                                // The price is rounded to two decimals with Utility.arrotonda and
                                // suffixed with the euro sign, so the cell holds text, not a
                                // number.
                                listaValoriRiga.add(Utility.arrotonda(articolo.getPrezzoBase(), 2) + "\u20ac" );
                                // The discount is shown with a percent sign appended.
                                listaValoriRiga.add(StringUtility.getStrFromDouble(articolo.getSconto()) +"%"); 
                                listaValoriRiga.add(Utility.arrotonda(articolo.getImponibile(), 2) + "\u20ac" );
                                listaValoriRiga.add(strAliquota); 
                                // Thirteen values per line, matching the thirteen headers of the
                                // article sheet.
                                listaRighe.add(listaValoriRiga);
                            }
                        }
                    }
                }
                // The article sheet is added even when no invoice had lines.
                datiSheet.setListaGruppoColonne(listaGruppoColonne);
                datiSheet.setListaNomiColonne(listaNomiColonne);
                datiSheet.setListaRighe(listaRighe);
                listaDatiSheet.add(datiSheet);
            }
        } catch (Exception e) {
            // If the failure happens while the article sheet is built, the returned list still
            // contains the document sheet.
            e.printStackTrace();
        }
        return listaDatiSheet;
    }


    /*
     * Builds the data sheets for the Excel export of incoming documents: a
     * general sheet, a cost-centre sheet and a payment-schedule sheet, each
     * with its column groups, column names and rows.
     */
    public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaDocIn(Connection conn, LinkedList listaID, LinkedHashMap mappaValoriExtra, ResourceBundle rb) {
        // Holds all three sheets. Each one is added as soon as it is complete, so an exception in
        // a later sheet still returns the earlier ones.
        LinkedList<DatiSheetXls> listaDatiSheet=new LinkedList<DatiSheetXls>();
        try {
            // A null or empty listaID returns an empty list.
            if( listaID!=null && !listaID.isEmpty()) {
                GestioneDocInput gestDoc=new GestioneDocInput();
                GestioneSettaggi gestSett=new GestioneSettaggi();
                // Cost-centre lookup used by the second sheet. The lookup below passes an int that
                // is autoboxed, so the map keys must be Integer.
                LinkedHashMap mappaCentriCosto=gestSett.getElencoCentriCosto(conn, rb, true, true);
                // FOGLIO 1
                DatiSheetXls datiSheet=new DatiSheetXls();
                // First sheet: one row per document, with five general columns.
                datiSheet.setNomeSheet("Generale");
                LinkedList<String> listaGruppoColonne=new LinkedList<String>();
                LinkedList<String> listaNomiColonne=new LinkedList<String>();
                LinkedList<LinkedList<Object>> listaRighe=new LinkedList<LinkedList<Object>>(); // info di ogni riga
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.codiceDoc", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.contatto", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.dataEmissione", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.totaleDoc", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.descrizione", ""));
                // carico i dati dei documenti e li inserico sotto forma di informazioni in formato testo:
                LinkedList listaDoc=gestDoc.getElencoDocInFromListaID(conn, listaID, rb);
                // The same document list feeds all three sheets, so they stay consistent and the
                // documents are loaded only once.
                if(listaDoc.size()>0) {
                    Iterator iDoc=listaDoc.iterator();
                    while(iDoc.hasNext()) {
                        DocumentoInput docIn=(DocumentoInput)iDoc.next();
                        if(docIn!=null) {
                            // The document type decides the sign of the amounts: for "USCITA"
                            // documents the totals get a leading minus.
                            String tipoDocIn=gestDoc.getTipoDocIn(docIn); // tipo documento, es. USCITA
                            LinkedList<Object> listaValoriRiga=new LinkedList<Object>();
                            listaValoriRiga.add(docIn.getCodiceDoc()); // codice documento
                            String contatto="";
                            // The contact may be a client or a supplier. Any other type, or no
                            // contact, leaves the cell empty. Both branches format the contact as
                            // code, dash, name and surname.
                            if(docIn.getContatto()!=null) {
                                if(docIn.getContatto() instanceof Cliente) {
                                    Cliente cli=(Cliente)docIn.getContatto();
                                    try {
                                        contatto=cli.getCodice()+"- "+
                                                cli.getNome()+" "+cli.getCognome();
                                    }catch(Exception e) {
                                        // nulla
                                    }
                                } else if(docIn.getContatto() instanceof Fornitore) {
                                    Fornitore forn=(Fornitore)docIn.getContatto();
                                    try {
                                        contatto=forn.getCodice()+"- "+
                                                forn.getNome()+" "+forn.getCognome();
                                    }catch(Exception e) {
                                        // nulla
                                    }
                                }
                            }
                            listaValoriRiga.add(contatto); // contatto
                            listaValoriRiga.add(StringUtility.getDataFromTimeStamp(docIn.getDataEmissione(), "dd-MM-yyyy")); // data emissione
                            // The total is first turned into text, and then the sign is prefixed
                            // as a character. If getStrFromDouble yields "150" for an USCITA
                            // document, the cell reads "-150".
                            String strTotaleDoc=StringUtility.getStrFromDouble(docIn.getTotaleDoc()); // recupero il totale documento in formato Numero
                            if("USCITA".equals(tipoDocIn)) {
                                strTotaleDoc="-"+strTotaleDoc;
                            }
                            listaValoriRiga.add(strTotaleDoc); // totale documento
                            listaValoriRiga.add(docIn.getDescrizione()); // descrizione
                            // Five values per row, matching the five headers.
                            listaRighe.add(listaValoriRiga); // aggiungo questa riga alla lista di tutte le righe...
                        } // if(docIn!=null)
                    } // while doc

                } // if(listaDoc.size>0)
                datiSheet.setListaGruppoColonne(listaGruppoColonne);
                datiSheet.setListaNomiColonne(listaNomiColonne);
                datiSheet.setListaRighe(listaRighe);
                listaDatiSheet.add(datiSheet);
                // FOGLIO 2
                datiSheet=new DatiSheetXls();
                // Second sheet: one row for each cost-centre split of each document, repeating the
                // document's general fields on every row.
                datiSheet.setNomeSheet("Centri Costo");
                listaGruppoColonne=new LinkedList<String>();
                listaNomiColonne=new LinkedList<String>();
                listaRighe=new LinkedList<LinkedList<Object>>(); // info di ogni riga
                // generali
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.codiceDoc", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.contatto", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.dataEmissione", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.totaleDoc", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.descrizione", ""));
                // centri costo
                listaGruppoColonne.add("Centri Costo");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.centroCosto", ""));
                listaGruppoColonne.add("Centri Costo");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.imponibile", ""));
                listaGruppoColonne.add("Centri Costo");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.iva", ""));
                listaGruppoColonne.add("Centri Costo");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.descrizione", ""));
                // carico i dati dei documenti e li inserico sotto forma di informazioni in formato testo:
                if(listaDoc.size()>0) {
                    Iterator iDoc=listaDoc.iterator();
                    while(iDoc.hasNext()) {
                        DocumentoInput docIn=(DocumentoInput)iDoc.next();
                        if(docIn!=null) {
                            String tipoDocIn=gestDoc.getTipoDocIn(docIn); // tipo documento, es. USCITA
                            // ciclo sui centri costo e per ogni centro costo, creo una riga diversa...
                            LinkedList listaDocCentriCosto=new LinkedList<Object>();
                            if(docIn.getListaDocCentriCosto()!=null && !docIn.getListaDocCentriCosto().isEmpty()) {
                                // The splits are walked in the key order of the document's
                                // cost-centre map.
                                Iterator iCC=docIn.getListaDocCentriCosto().keySet().iterator();
                                while(iCC.hasNext()) {
                                    DocumentoInputCentri docCentri=(DocumentoInputCentri)docIn.getListaDocCentriCosto().get(iCC.next());
                                    listaDocCentriCosto.add(gestDoc.getMappaDatiCentriCostoPerForm(docCentri));
                                }
                            }
                            Iterator iCentri=listaDocCentriCosto.iterator();
                            while(iCentri.hasNext()) {
                                HashMap mappaDatiCentriCosto=(HashMap)iCentri.next();
                                LinkedList<Object> listaValoriRiga=new LinkedList<Object>();
                                listaValoriRiga.add(docIn.getCodiceDoc()); // codice documento
                                String contatto="";
                                if(docIn.getContatto()!=null) {
                                    if(docIn.getContatto() instanceof Cliente) {
                                        Cliente cli=(Cliente)docIn.getContatto();
                                        try {
                                            contatto=cli.getCodice()+"- "+
                                                    cli.getNome()+" "+cli.getCognome();
                                        }catch(Exception e) {
                                            // nulla
                                        }
                                    } else if(docIn.getContatto() instanceof Fornitore) {
                                        Fornitore forn=(Fornitore)docIn.getContatto();
                                        try {
                                            contatto=forn.getCodice()+"- "+
                                                    forn.getNome()+" "+forn.getCognome();
                                        }catch(Exception e) {
                                            // nulla
                                        }
                                    }
                                }
                                listaValoriRiga.add(contatto); // contatto
                                listaValoriRiga.add(StringUtility.getDataFromTimeStamp(docIn.getDataEmissione(), "dd-MM-yyyy")); // data emissione
                                String strTotaleDoc=StringUtility.getStrFromDouble(docIn.getTotaleDoc()); // recupero il totale documento in formato Numero
                                if("USCITA".equals(tipoDocIn)) {
                                    strTotaleDoc="-"+strTotaleDoc;
                                }
                                listaValoriRiga.add(strTotaleDoc); // totale documento
                                listaValoriRiga.add(docIn.getDescrizione()); // descrizione
                                // The centre id is stored as text. A missing key falls back to
                                // "-1", which matches no centre and leaves the name empty. A
                                // non-numeric value throws NumberFormatException, and the method
                                // then returns only the first sheet.
                                int idCC=Integer.parseInt(StringUtility.getValueFromKey(mappaDatiCentriCosto, "idCentroCosto", Integer.toString(-1)));
                                // The centre is looked up in the map loaded once at the start, not
                                // fetched again for each row.
                                CentroCosto stCC=(CentroCosto)mappaCentriCosto.get(idCC);
                                String nomeCentro=stCC!=null ? stCC.getNome() : "";
                                listaValoriRiga.add(nomeCentro); // centro costo
                                // Taxable and VAT amounts of the split also get the minus sign for
                                // USCITA documents, so "80" and "17.6" become "-80" and "-17.6".
                                String strImponibile=StringUtility.getValueFromKey(mappaDatiCentriCosto, "imponibile", "");
                                if("USCITA".equals(tipoDocIn)) {
                                    strImponibile="-"+strImponibile;
                                }
                                listaValoriRiga.add(strImponibile); // imponibile
                                String strIva=StringUtility.getValueFromKey(mappaDatiCentriCosto, "iva", "");
                                if("USCITA".equals(tipoDocIn)) {
                                    strIva="-"+strIva;
                                }
                                listaValoriRiga.add(strIva); // iva
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiCentriCosto, "descrizione", "")); // descrizione
                                // Nine values per row, matching the nine headers.
                                listaRighe.add(listaValoriRiga); // aggiungo questa riga alla lista di tutte le righe...
                            } // while centri costo
                        } // if(docIn!=null)
                    } // while doc

                } // if(listaDoc.size>0)
                datiSheet.setListaGruppoColonne(listaGruppoColonne);
                datiSheet.setListaNomiColonne(listaNomiColonne);
                datiSheet.setListaRighe(listaRighe);
                listaDatiSheet.add(datiSheet);
                // FOGLIO 3
                datiSheet=new DatiSheetXls();
                // Third sheet: one row for each payment due date of each document.
                datiSheet.setNomeSheet("Scadenze");
                listaGruppoColonne=new LinkedList<String>();
                listaNomiColonne=new LinkedList<String>();
                listaRighe=new LinkedList<LinkedList<Object>>(); // info di ogni riga
                // generali
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.codiceDoc", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.contatto", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.dataEmissione", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.totaleDoc", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.descrizione", ""));
                // scadenze
                listaGruppoColonne.add("Scadenze");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.dataScadenza", ""));
                listaGruppoColonne.add("Scadenze");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.dataEvaso", ""));
                listaGruppoColonne.add("Scadenze");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.importo", ""));
                // This column is grouped as "Generale" even though it sits between "Scadenze"
                // columns. The writer merges only consecutive equal groups, so the title row shows
                // Scadenze over columns 5 to 7, Generale over 8 and Scadenze again over 9.
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.myBanca", ""));
                listaGruppoColonne.add("Scadenze");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.descrizione", ""));
                // carico i dati dei documenti e li inserico sotto forma di informazioni in formato testo:
                if(listaDoc.size()>0) {
                    Iterator iDoc=listaDoc.iterator();
                    while(iDoc.hasNext()) {
                        DocumentoInput docIn=(DocumentoInput)iDoc.next();
                        if(docIn!=null) {
                            String tipoDocIn=gestDoc.getTipoDocIn(docIn); // tipo documento, es. USCITA
                            // ciclo sulle scadenze e per ogni scadenza, creo una riga diversa...
                            LinkedList listaDocScadenze=new LinkedList<Object>();
                            // Due dates are turned into form maps first. A document without any
                            // adds no row here.
                            if(docIn.getListaDocScadenze()!=null && !docIn.getListaDocScadenze().isEmpty()) {
                                Iterator iSca=docIn.getListaDocScadenze().keySet().iterator();
                                while(iSca.hasNext()) {
                                    DocumentoInputScadenze docScad=(DocumentoInputScadenze)docIn.getListaDocScadenze().get(iSca.next());
                                    listaDocScadenze.add(gestDoc.getMappaDatiScadenzePerForm(docScad));
                                }
                            }
                            Iterator iScad=listaDocScadenze.iterator();
                            while(iScad.hasNext()) {
                                HashMap mappaDatiScadenze=(HashMap)iScad.next();
                                LinkedList<Object> listaValoriRiga=new LinkedList<Object>();
                                listaValoriRiga.add(docIn.getCodiceDoc()); // codice documento
                                String contatto="";
                                if(docIn.getContatto()!=null) {
                                    if(docIn.getContatto() instanceof Cliente) {
                                        Cliente cli=(Cliente)docIn.getContatto();
                                        try {
                                            contatto=cli.getCodice()+"- "+
                                                    cli.getNome()+" "+cli.getCognome();
                                        }catch(Exception e) {
                                            // nulla
                                        }
                                    } else if(docIn.getContatto() instanceof Fornitore) {
                                        Fornitore forn=(Fornitore)docIn.getContatto();
                                        try {
                                            contatto=forn.getCodice()+"- "+
                                                    forn.getNome()+" "+forn.getCognome();
                                        }catch(Exception e) {
                                            // nulla
                                        }
                                    }
                                }
                                listaValoriRiga.add(contatto); // contatto                                
                                listaValoriRiga.add(StringUtility.getDataFromTimeStamp(docIn.getDataEmissione(), "dd-MM-yyyy")); // data emissione
                                String strTotaleDoc=StringUtility.getStrFromDouble(docIn.getTotaleDoc()); // recupero il totale documento in formato Numero
                                if("USCITA".equals(tipoDocIn)) {
                                    strTotaleDoc="-"+strTotaleDoc;
                                }
                                listaValoriRiga.add(strTotaleDoc); // totale documento
                                listaValoriRiga.add(docIn.getDescrizione()); // descrizione
                                // Due and settled dates are copied as the form map gives them,
                                // without the dd-MM-yyyy conversion applied to the issue date.
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiScadenze, "dataScadenza", "")); // data scadenza
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiScadenze, "dataEvaso", "")); // data evaso
                                // The instalment amount gets the same USCITA minus prefix as the
                                // document total.
                                String strTotale=StringUtility.getValueFromKey(mappaDatiScadenze, "totale", "");
                                if("USCITA".equals(tipoDocIn)) {
                                    strTotale="-"+strTotale;
                                }
                                listaValoriRiga.add(strTotale); // importo
                                // The bank code fills the column labelled with the myBanca key.
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiScadenze, "codiceBanca", "")); // codice banca
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiScadenze, "descrizione", "")); // descrizione
                                // Ten values per row, matching the ten headers.
                                listaRighe.add(listaValoriRiga); // aggiungo questa riga alla lista di tutte le righe...
                            } // while scadenze
                        } // if(docIn!=null)
                    } // while doc
                } // if(listaDoc.size>0)
                datiSheet.setListaGruppoColonne(listaGruppoColonne);
                datiSheet.setListaNomiColonne(listaNomiColonne);
                datiSheet.setListaRighe(listaRighe);
                listaDatiSheet.add(datiSheet);
            }
        } catch (Exception e) {
            // An exception ends the method, and sheets already added stay in the returned list.
            e.printStackTrace();
        }
        return listaDatiSheet;
    }

	
	/**
	 * Builds a "Generale" sheet with one row per cost/price input and an "Articoli" sheet with one
	 * row per input line. Contacts and amounts the user may not view are hidden.
	 */
	public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaCostiPrezziIn(Connection conn, LinkedList listaID, LinkedHashMap mappaValoriExtra, Utente utente, ResourceBundle rb) {
		LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();
		
		// Permission flags: a null utente is granted everything. Otherwise each flag is true only
		// if its action code is in getCodAzioniPermesse.
		boolean viewCosto = (utente != null) ? utente.getCodAzioniPermesse().contains("ViewCosto") : true;
		boolean viewPrezzo = (utente != null) ? utente.getCodAzioniPermesse().contains("ViewPrezzo") : true;
		boolean viewCliente = (utente != null) ? utente.getCodAzioniPermesse().contains("ViewCliente") : true;
		boolean viewFornitore = (utente != null) ? utente.getCodAzioniPermesse().contains("ViewFornitore") : true;

		try {
			
			// A null or empty listaID returns an empty list.
			if(listaID != null && !listaID.isEmpty()) {

				GestioneCostiPrezziInput gestCP = new GestioneCostiPrezziInput();

				//GESTIONE SHEET GENERALE - INIZIO
				DatiSheetXls datiSheet = new DatiSheetXls();
				datiSheet.setNomeSheet("Generale");

				LinkedList<String> listaGruppoColonne = new LinkedList<String>();
				LinkedList<String> listaNomiColonne = new LinkedList<String>();
				LinkedList<LinkedList<Object>> listaRighe = new LinkedList<LinkedList<Object>>();

				listaGruppoColonne.add("Generale");
				// Four general columns: document code, contact, date, description.
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewModificaCPIn.codiceDoc", ""));

				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewModificaCPIn.nome", ""));

				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewModificaCPIn.data", ""));

				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewModificaCPIn.descrizione", ""));


				// The inputs are loaded once and reused for the article sheet.
				LinkedList listaCPIn = gestCP.getElencoCostoPrezzoInputFromListaID(conn, listaID, rb); 

				if(listaCPIn.size() > 0) {

					Iterator iCP = listaCPIn.iterator();

					while(iCP.hasNext()) {

						CostoPrezzoInput cpIn = (CostoPrezzoInput) iCP.next();

						if(cpIn != null) {

							LinkedList<Object> listaValoriRiga = new LinkedList<Object>();

							listaValoriRiga.add(cpIn.getCodiceDoc());

							String contatto = "";

							// The contact is shown only when its kind is allowed: a client needs
							// ViewCliente and a supplier needs ViewFornitore. Otherwise the cell
							// stays empty.
							if(cpIn.getContatto() != null) {
								if(cpIn.getContatto() instanceof Cliente && viewCliente) {
									Cliente cli = (Cliente) cpIn.getContatto();
									try {
										contatto = cli.getCodice() + "- " + cli.getNome() + " " + cli.getCognome();
									}catch(Exception eeee) {}
								}else if(cpIn.getContatto() instanceof Fornitore && viewFornitore) {
									Fornitore forn = (Fornitore) cpIn.getContatto();
									try {
										contatto = forn.getCodice() + "- " + forn.getNome() + " " + forn.getCognome();
									}catch(Exception eeee) {}
								}
							}

							listaValoriRiga.add(contatto);

							// The date is shown as dd-MM-yyyy, converted from its timestamp
							// string.
							listaValoriRiga.add(StringUtility.getDataFromTimeStamp(cpIn.getData(), "dd-MM-yyyy"));

							listaValoriRiga.add(cpIn.getDescrizione());


							// Four values, one per header.
							listaRighe.add(listaValoriRiga);
						}
					}
				}

				datiSheet.setListaGruppoColonne(listaGruppoColonne);
				datiSheet.setListaNomiColonne(listaNomiColonne);
				datiSheet.setListaRighe(listaRighe);

				// The general sheet is stored first, so an error while building the article sheet
				// still returns it.
				listaDatiSheet.add(datiSheet);
				//GESTIONE SHEET GENERALE - FINE



				
				
				
				//GESTIONE SHEET ARTICOLI - INIZIO
				datiSheet = new DatiSheetXls();
				// Twelve columns: the four general ones repeated, then eight article columns.
				datiSheet.setNomeSheet("Articoli");

				listaGruppoColonne = new LinkedList<String>();
				listaNomiColonne = new LinkedList<String>();
				listaRighe = new LinkedList<LinkedList<Object>>();

				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewModificaCPIn.codiceDoc", ""));

				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewModificaCPIn.nome", ""));

				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewModificaCPIn.data", ""));

				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewModificaCPIn.descrizione", ""));
				
				listaGruppoColonne.add("Articoli");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.codice", ""));

				listaGruppoColonne.add("Articoli");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.descrizione", ""));

				listaGruppoColonne.add("Articoli");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.unitaMisura", ""));

				listaGruppoColonne.add("Articoli");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.qta", ""));

				listaGruppoColonne.add("Articoli");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.prezzo", ""));
				
				listaGruppoColonne.add("Articoli");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.sconto", ""));

				listaGruppoColonne.add("Articoli");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.imponibile", ""));

				listaGruppoColonne.add("Articoli");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.iva", ""));

				if(listaCPIn.size() > 0) {

					Iterator iCP = listaCPIn.iterator();

					while(iCP.hasNext()) {

						CostoPrezzoInput cpIn = (CostoPrezzoInput) iCP.next();

						if(cpIn != null) {

							// The input's line map must be non-null. Each line gives one row.
							LinkedHashMap mappaArticoli = cpIn.getMappaArticoli();

							Iterator iMapArt = mappaArticoli.keySet().iterator();

							while(iMapArt.hasNext()) {

								ArticoloCostoPrezzoInput artCP = (ArticoloCostoPrezzoInput) mappaArticoli.get(iMapArt.next());

								LinkedList<Object> listaValoriRiga = new LinkedList<Object>();

								listaValoriRiga.add(cpIn.getCodiceDoc());

								String contatto = "";
								
								// clienti: permesso sul prezzo; fornitori: permesso sul costo
								boolean viewCostoPrezzo = true;

								// Amount visibility depends on the contact. Client documents use
								// ViewPrezzo, supplier documents use ViewCosto, and documents
								// without a recognised contact show amounts. A user with ViewCosto
								// but not ViewPrezzo sees "---" for price, discount and taxable on
								// client lines, but real values on supplier lines.
								if(cpIn.getContatto() != null) {
									if(cpIn.getContatto() instanceof Cliente) {
										viewCostoPrezzo = viewPrezzo;
										Cliente cli = (Cliente) cpIn.getContatto();
										try {
											// Showing the contact text still needs ViewCliente,
											// whatever the amount permission is.
											if(viewCliente) contatto = cli.getCodice() + "- " + cli.getNome() + " " + cli.getCognome();
										}catch(Exception eeee) {}
									}else if(cpIn.getContatto() instanceof Fornitore) {
										viewCostoPrezzo = viewCosto;
										Fornitore forn = (Fornitore) cpIn.getContatto();
										try {
											if(viewFornitore) contatto = forn.getCodice() + "- " + forn.getNome() + " " + forn.getCognome();
										}catch(Exception eeee) {}
									}
								}

								listaValoriRiga.add(contatto);

								listaValoriRiga.add(StringUtility.getDataFromTimeStamp(cpIn.getData(), "dd-MM-yyyy"));

								listaValoriRiga.add(cpIn.getDescrizione());

								listaValoriRiga.add(artCP.getCodiceArticolo());

								// The description passes through StringUtility.aCapoToBR_html, as
								// in the invoice export.
								String strDescrizione = StringUtility.aCapoToBR_html(artCP.getDescrizione());

								listaValoriRiga.add(strDescrizione);


								String strUnitaMisura = "";
								if(artCP.getUnitaMisura() != null) {
									strUnitaMisura = artCP.getUnitaMisura().getCodice();
								}	
								
								String strAliquota = "";
								if(artCP.getAliquotaIva() != null) {
									strAliquota = (artCP.getAliquotaIva()).getCodice();
								}	

								listaValoriRiga.add(strUnitaMisura);

								// The quantity is always shown. Only price, discount and taxable
								// depend on the permission.
								listaValoriRiga.add(StringUtility.getStrFromDouble(artCP.getQta()));

								// The price is rounded to two decimals with Utility.arrotonda and
								// suffixed with "€", or shows "---" when hidden.
								listaValoriRiga.add((viewCostoPrezzo ? Utility.arrotonda(artCP.getPrezzoBase(), 2) + "€" : "---"));

								listaValoriRiga.add((viewCostoPrezzo ? StringUtility.getStrFromDouble(artCP.getSconto()) + "%" : "---"));

								listaValoriRiga.add((viewCostoPrezzo ? Utility.arrotonda(artCP.getImponibile(),2 ) + "€" : "---"));

								listaValoriRiga.add(strAliquota);

								// Twelve values per row, matching the headers.
								listaRighe.add(listaValoriRiga);

							}
						}
					}
				}

				datiSheet.setListaGruppoColonne(listaGruppoColonne);
				datiSheet.setListaNomiColonne(listaNomiColonne);
				datiSheet.setListaRighe(listaRighe);

				listaDatiSheet.add(datiSheet);
				//GESTIONE SHEET ARTICOLI - FINE
			}

		}catch(Exception eee) {
			// A failure keeps whichever sheets were already added to the list.
			eee.printStackTrace();
		}

		return listaDatiSheet;
	}

	/**
	 * Builds a "Generale" sheet with one row per warehouse movement and an "Articoli" sheet with
	 * one row per moved article. Reasons, warehouses and articles are resolved through lookup
	 * maps.
	 */
	public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaMovMag(Connection conn, LinkedList listaID, LinkedHashMap mappaValoriExtra, Utente utente, ResourceBundle rb) {
		LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();
		
		// Same permission rule as the cost/price export: a null utente sees everything.
		boolean viewCosto = (utente != null) ? utente.getCodAzioniPermesse().contains("ViewCosto") : true;
		boolean viewPrezzo = (utente != null) ? utente.getCodAzioniPermesse().contains("ViewPrezzo") : true;
		boolean viewCliente = (utente != null) ? utente.getCodAzioniPermesse().contains("ViewCliente") : true;
		boolean viewFornitore = (utente != null) ? utente.getCodAzioniPermesse().contains("ViewFornitore") : true;

		try {
			
			if(listaID != null && !listaID.isEmpty()) {

				GestioneMovimentiMagazzino gestMov = new GestioneMovimentiMagazzino();
				GestioneArticoli gestArt = new GestioneArticoli();
				GestioneMagazzini gestMag = new GestioneMagazzini();
				GestioneSettaggi gestSet = new GestioneSettaggi();
				
				// Reasons and warehouses are loaded once and then looked up by id for every row.
				LinkedHashMap mappaCausaleMagazzino = gestSet.getElencoCausaliMagazzino(conn, rb, true);
				HashMap mappaMagazzini = gestMag.getElencoMagazzini(conn, null, null , null, rb);

				//GESTIONE SHEET GENERALE - INIZIO
				DatiSheetXls datiSheet = new DatiSheetXls();
				datiSheet.setNomeSheet("Generale");

				LinkedList<String> listaGruppoColonne = new LinkedList<String>();
				LinkedList<String> listaNomiColonne = new LinkedList<String>();
				LinkedList<LinkedList<Object>> listaRighe = new LinkedList<LinkedList<Object>>();

				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewMovimentiMagazzino.causale", ""));

				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewMovimentiMagazzino.dataMovimento", ""));

				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewMovimentiMagazzino.rifDocumento", ""));

				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewMovimentiMagazzino.cliente_fornitore", ""));



				// The movements are loaded once and walked twice, once for each sheet.
				LinkedList listaMovimenti = gestMov.getElencoMovimentiMagazzinoFromListaID(conn, listaID, rb); 

				if(listaMovimenti.size() > 0) {
					// The client and supplier helpers are created only when there are movements.
					// The second sheet creates its own pair.
					GestioneClienti gestCli = new GestioneClienti();
					GestioneFornitori gestForn = new GestioneFornitori();
					
					Iterator iMov = listaMovimenti.iterator();

					while(iMov.hasNext()) {

						MovimentoMagazzino movMag = (MovimentoMagazzino) iMov.next();

						if(movMag != null) {

							
							// An unknown reason id leaves the cell empty.
							CausaleMagazzino causale = (CausaleMagazzino) mappaCausaleMagazzino.get(movMag.getIdCausaleMagazzino());
							String strCausale = (causale != null) ? causale.getNome() : "";
							
							String strData = StringUtility.getDataFromTimeStamp(movMag.getDataMovimento(), "dd-MM-yyyy");

							String strRifDoc = movMag.getRiferimentoDoc();
							
							String strClienteFornitore = "";
							
							// An id of -1 marks a movement without a client. Otherwise the client
							// is fetched from the database for this row, and only when ViewCliente
							// is allowed.
							if(movMag.getIdCliente() != -1 && viewCliente) {
								Cliente cliTmp = gestCli.getClienteFromId(conn, movMag.getIdCliente(), rb);
								if(cliTmp != null) {
									strClienteFornitore = cliTmp.getNome() + " " + cliTmp.getCognome();
								}
							}
							// The supplier is appended after " ; " when a client name is already
							// present, and its name and surname are joined by the HTML entity
							// "&nbsp;" rather than a space. A client "A B" and a supplier "C D"
							// give "A B ; C&nbsp;D". If the supplier lookup returns null, the text
							// ends with " ; ".
							if(movMag.getIdFornitore() != -1 && viewFornitore) {
								Fornitore fornTmp = gestForn.getFornitoreFromId(conn, movMag.getIdFornitore(), rb);
								if(!"".equals(strClienteFornitore)) {
									strClienteFornitore += " ; ";
								}
								if(fornTmp != null) {
									strClienteFornitore += fornTmp.getNome() + "&nbsp;" + fornTmp.getCognome();
								}
							}

							LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
							listaValoriRiga.add(strCausale);
							listaValoriRiga.add(strData);
							listaValoriRiga.add(strRifDoc);
							// Four values, one per header.
							listaValoriRiga.add(strClienteFornitore);

							listaRighe.add(listaValoriRiga);
						}
					}
				}

				datiSheet.setListaGruppoColonne(listaGruppoColonne);
				datiSheet.setListaNomiColonne(listaNomiColonne);
				datiSheet.setListaRighe(listaRighe);

				// The general sheet is stored before the article sheet is built.
				listaDatiSheet.add(datiSheet);
				//GESTIONE SHEET GENERALE - FINE



				//GESTIONE SHEET ARTICOLI - INIZIO
				datiSheet = new DatiSheetXls();
				// Ten columns: the four general ones repeated, then warehouse, code, description,
				// unit, quantity and value.
				datiSheet.setNomeSheet("Articoli");

				listaGruppoColonne = new LinkedList<String>();
				listaNomiColonne = new LinkedList<String>();
				listaRighe = new LinkedList<LinkedList<Object>>();

				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewMovimentiMagazzino.causale", ""));

				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewMovimentiMagazzino.dataMovimento", ""));

				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewMovimentiMagazzino.rifDocumento", ""));

				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewMovimentiMagazzino.cliente_fornitore", ""));


				
				
				listaGruppoColonne.add("Articoli");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliMovimento.codiceMagazzino", ""));

				listaGruppoColonne.add("Articoli");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliMovimento.codiceArticolo", ""));

				listaGruppoColonne.add("Articoli");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliMovimento.descrizione", ""));

				listaGruppoColonne.add("Articoli");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliMovimento.unitaMisura", ""));

				listaGruppoColonne.add("Articoli");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliMovimento.qta", ""));

				listaGruppoColonne.add("Articoli");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliMovimento.valore", ""));



				if(listaMovimenti.size() > 0) {
					GestioneClienti gestCli = new GestioneClienti();
					GestioneFornitori gestForn = new GestioneFornitori();
					
					Iterator iMov = listaMovimenti.iterator();

					while(iMov.hasNext()) {

						MovimentoMagazzino movMag = (MovimentoMagazzino) iMov.next();

						if(movMag != null) {

							// The movement's general fields are computed again here, with one more
							// client and supplier lookup per movement, and repeated on each of its
							// article rows.
							CausaleMagazzino causale = (CausaleMagazzino) mappaCausaleMagazzino.get(movMag.getIdCausaleMagazzino());
							
							String strCausale = (causale != null) ? causale.getNome() : "";
							
							String strData = StringUtility.getDataFromTimeStamp(movMag.getDataMovimento(), "dd-MM-yyyy");
							
							String strRifDoc = movMag.getRiferimentoDoc();
							
							String strClienteFornitore = "";
							
							if(movMag.getIdCliente() != -1 && viewCliente) {
								Cliente cliTmp = gestCli.getClienteFromId(conn, movMag.getIdCliente(), rb);
								if(cliTmp != null) {
									strClienteFornitore = cliTmp.getNome() + " " + cliTmp.getCognome();
								}
							}
							if(movMag.getIdFornitore() != -1 && viewFornitore) {
								Fornitore fornTmp = gestForn.getFornitoreFromId(conn, movMag.getIdFornitore(), rb);
								if(!"".equals(strClienteFornitore)) {
									strClienteFornitore += " ; ";
								}
								if(fornTmp != null) {
									strClienteFornitore += fornTmp.getNome() + "&nbsp;" + fornTmp.getCognome();
								}
							}

							// Movements without article lines add no row to this sheet.
							if(movMag.getMappaArticoli() != null && !movMag.getMappaArticoli().isEmpty()) {
								// The article ids are collected first, so all articles of the
								// movement are loaded in one getMappaArticoliFromListaID call
								// instead of one call per line.
								LinkedList listaIdArt = new LinkedList();

								Iterator iMap = movMag.getMappaArticoli().keySet().iterator();

								while (iMap.hasNext()) {
									ArticoloMovimentoMagazzino artMov = (ArticoloMovimentoMagazzino) movMag.getMappaArticoli().get(iMap.next());
									listaIdArt.add(new Integer(artMov.getIdArticolo()));

								}

								LinkedHashMap mappaArticoli = gestArt.getMappaArticoliFromListaID(conn, listaIdArt, utente, rb);



								// Second pass over the same line map, now with the article details
								// at hand.
								Iterator iAM = movMag.getMappaArticoli().keySet().iterator();

								while (iAM.hasNext()) {

									ArticoloMovimentoMagazzino artMovMag = (ArticoloMovimentoMagazzino) movMag.getMappaArticoli().get(iAM.next());

									if(artMovMag != null) {
										// Lookup by the line's article id. An article the loader
										// did not return leaves code, description and unit empty.
										Articolo articolo = (Articolo) mappaArticoli.get(artMovMag.getIdArticolo());

										String strCodiceArticolo = (articolo != null) ? articolo.getCodice() : "";
										
										String strDescrizione = (articolo != null) ? articolo.getDescrizione() : "";

										// Quantity and price come from the movement line, not from
										// the article record.
										String strQta = StringUtility.getStrFromDouble(artMovMag.getQta());
										
										String strUnitaMisura = (articolo != null && articolo.getUnitaMisura() != null) ? articolo.getUnitaMisura().getCodice() : "";
										
										String strPrezzo = StringUtility.getStrFromDouble(artMovMag.getPrezzo());
										
										// The warehouse is resolved per line, so the lines of one
										// movement can show different warehouses.
										Magazzino magazzino = (Magazzino) mappaMagazzini.get(artMovMag.getIdMagazzino());
										
										String strMag = (magazzino != null) ? magazzino.getNome() : "";

										LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
										
										listaValoriRiga.add(strCausale);
										listaValoriRiga.add(strData);
										listaValoriRiga.add(strRifDoc);
										listaValoriRiga.add(strClienteFornitore);
										
										listaValoriRiga.add(strMag);
										listaValoriRiga.add(strCodiceArticolo);
										listaValoriRiga.add(strDescrizione);
										listaValoriRiga.add(strUnitaMisura);
										listaValoriRiga.add(strQta);
										// Only ViewPrezzo controls the value column here, whoever
										// the counterpart is.
										listaValoriRiga.add((viewPrezzo ? strPrezzo : "---"));


										// Ten values per row, matching the ten headers.
										listaRighe.add(listaValoriRiga);

									}
								}
							}
						}
					}
				}

				datiSheet.setListaGruppoColonne(listaGruppoColonne);
				datiSheet.setListaNomiColonne(listaNomiColonne);
				datiSheet.setListaRighe(listaRighe);

				listaDatiSheet.add(datiSheet);
				//GESTIONE SHEET ARTICOLI - FINE

			}

		}catch(Exception eee) {
			eee.printStackTrace();
		}

		return listaDatiSheet;
	}

 
 /**
  * Renders a list of DatiSheetXls into an .xls workbook and returns its bytes. Each entry writes
  * an optional group-title row, an optional column-name row and its data rows. Consecutive entries
  * with the same sheet name are stacked on one worksheet.
  */
 public ByteArrayOutputStream getXlsFromListaDatiSheet(LinkedList<DatiSheetXls>listaDatiSheet,
                                                        LinkedHashMap mappaValoriExtra)
 {
  // Returned even on failure, in which case it may hold nothing, because the workbook is only
  // written at the end.
  ByteArrayOutputStream baosOut=new ByteArrayOutputStream();
  try
  {
   // HSSF produces the binary .xls format. All fonts and styles are created once per workbook and
   // shared by every sheet.
   HSSFWorkbook wb = new HSSFWorkbook();
   //formattatore per i valori numerici e le date
   HSSFDataFormat df=wb.createDataFormat();
   //Imposto i formattatori per il documento
   //prima il font del titolo
   HSSFFont fontTitolo=wb.createFont();
   // Title font for the merged group row: Arial, 14 pt, bold, black.
   fontTitolo.setFontName("Arial");
   fontTitolo.setFontHeightInPoints((short)14);
   fontTitolo.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
   fontTitolo.setColor(HSSFColor.BLACK.index);
   //stile da applicare alla cella
   HSSFCellStyle styleTitolo=wb.createCellStyle();
   //allineo al centro
   styleTitolo.setAlignment(HSSFCellStyle.ALIGN_CENTER);
   //Imposto i bordi della cella
   styleTitolo.setBorderBottom(HSSFCellStyle.BORDER_THIN);
   // Thin black borders on all four sides, so the merged group titles appear boxed.
   styleTitolo.setBottomBorderColor(HSSFColor.BLACK.index);
   styleTitolo.setBorderLeft(HSSFCellStyle.BORDER_THIN);
   styleTitolo.setLeftBorderColor(HSSFColor.BLACK.index);
   styleTitolo.setBorderRight(HSSFCellStyle.BORDER_THIN);
   styleTitolo.setRightBorderColor(HSSFColor.BLACK.index);
   styleTitolo.setBorderTop(HSSFCellStyle.BORDER_THIN);
   styleTitolo.setTopBorderColor(HSSFColor.BLACK.index);
   //associo il font allo stile
   styleTitolo.setFont(fontTitolo);
  
   //creo lo stile per il campo
   HSSFCellStyle styleValori=wb.createCellStyle();
   // Data cells are right-aligned. The #,##0.00 format acts only on numeric cells, and every value
   // below is written as text.
   styleValori.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
   styleValori.setDataFormat(df.getFormat("#,##0.00"));
   //creo lo stile per la data
   HSSFCellStyle styleData=wb.createCellStyle();
   styleData.setDataFormat(df.getFormat("MMM-yyyy"));
   //stile intestazione colonne
   HSSFFont fontIntestazione=wb.createFont();
   // Font for the column-name row: 14 pt, bold, blue, centred, without borders.
   fontIntestazione.setFontHeightInPoints((short)14);
   fontIntestazione.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
   fontIntestazione.setColor(HSSFColor.BLUE.index);
   //stile da applicare alla cella
   HSSFCellStyle styleIntestazione=wb.createCellStyle();
   styleIntestazione.setAlignment(HSSFCellStyle.ALIGN_CENTER);
   //associo il font allo stile
   styleIntestazione.setFont(fontIntestazione);
   // With no data the workbook still gets one sheet named "Vuoto", so a file with at least one
   // worksheet is always written.
   if(listaDatiSheet!=null && !listaDatiSheet.isEmpty())
   {
    // State carried from one entry to the next: the previous sheet name, the current sheet and the
    // next free row index on it.
    String nomeSheetPrec=null;
    int riga=0;
    HSSFSheet sheet=null;
    Iterator iLista=listaDatiSheet.iterator();
    while(iLista.hasNext())
    {
     // Entries are taken in list order. Null entries are skipped and do not change the row index.
     DatiSheetXls datiSheet=(DatiSheetXls)iLista.next();
     if(datiSheet!=null)
     {
      // A new worksheet starts whenever the name differs from the previous entry's, so
      // getNomeSheet must not be null. The first entry always creates a sheet, because
      // nomeSheetPrec starts as null.
      if(!datiSheet.getNomeSheet().equals(nomeSheetPrec))
      {
       nomeSheetPrec=datiSheet.getNomeSheet();	
       sheet = wb.createSheet(datiSheet.getNomeSheet());	
       // Each new worksheet starts writing at row 0.
       riga=0;
      }
      else
      {
       // Same name as the previous entry: writing continues on the same worksheet, two rows
       // further down. If the previous block's last row was index 5, riga is 6 and becomes 8,
       // leaving rows 6 and 7 blank.
       riga=riga+2;	
      }
      //gruppo colonne (titolo)
      LinkedList listaGruppoColonne=datiSheet.getListaGruppoColonne();
      if(listaGruppoColonne!=null && !listaGruppoColonne.isEmpty())
      {
       // Group-title row: every column gets a bordered cell, but the label is written only on the
       // first cell of each run of equal consecutive groups, and that run is then merged.
       HSSFRow row = sheet.createRow(riga);
       //riporto il nome dei gruppi, unendo le celle consecutive con lo stesso gruppo
       int iMergeIni=0;
       int iMergeEnd=0;
       for (int i = 0; i < listaGruppoColonne.size(); i++)
       {
        HSSFCell cell = row.createCell(i);
        cell.setCellStyle(styleTitolo);
        // Same group as the column before, so the current run is extended instead of writing a
        // label.
        if(i!=0 && listaGruppoColonne.get(i).equals(listaGruppoColonne.get(i-1)))
        {
         iMergeEnd=i;	
        }
        else
        {
         // Start of a new run: the label is written and both ends of the run are reset to this
         // column.
         cell.setCellValue(new HSSFRichTextString((String)listaGruppoColonne.get(i)));
         iMergeIni=i;
         iMergeEnd=i;	
        }
        // A run is merged when it spans more than one column and ends here, either at the last
        // column or before a different group. For groups A, A, B, column 1 closes the run 0 to 1
        // and merges it, while column 2 starts and ends B alone, so nothing more is merged. The
        // i==size-1 test comes first, so get(i+1) is never called past the end of the list.
        if(iMergeIni!=iMergeEnd && (i==listaGruppoColonne.size()-1 || !listaGruppoColonne.get(i+1).equals(listaGruppoColonne.get(i))))
        {
         // The merged region covers only this row, from iMergeIni to iMergeEnd.
         sheet.addMergedRegion(new CellRangeAddress(riga, riga, iMergeIni, iMergeEnd));	
        }
       }
       // The title row takes up a row index only when groups exist.
       riga++;
      }
      //riga dei nomi delle colonne
      LinkedList listaNomiColonne=datiSheet.getListaNomiColonne();
      // The column-name row is written only when names exist, with one centred blue cell per name.
      if(listaNomiColonne!=null && !listaNomiColonne.isEmpty())
      {
       HSSFRow row = sheet.createRow(riga);
       //riporto il nome delle colonne
       for (int i = 0; i < listaNomiColonne.size(); i++)
       {
        HSSFCell cell = row.createCell(i);
        cell.setCellStyle(styleIntestazione);
        // Names are cast to String. Every builder fills this list with strings.
        cell.setCellValue(new HSSFRichTextString((String)listaNomiColonne.get(i)));
       }
       riga++;
      }

      //righe dati
      LinkedList<LinkedList<Object>> listaRighe=datiSheet.getListaRighe();
      if(listaRighe!=null && !listaRighe.isEmpty())
      {
       Iterator iRighe=listaRighe.iterator();
       while(iRighe.hasNext())
       {
        // Each row is cast to a LinkedList and each of its values to String, so builders must put
        // only String values in their rows.
        LinkedList<Object> listaValoriRiga=(LinkedList<Object>)iRighe.next();
        // Null or empty rows are skipped and use no row index. A row made of empty strings is
        // written and shows as a blank line.
        if(listaValoriRiga!=null && !listaValoriRiga.isEmpty())
        {
         HSSFRow row = sheet.createRow(riga);
         //riporto i valori della riga
         for (int i = 0; i < listaValoriRiga.size(); i++)
         {
          HSSFCell cell = row.createCell(i);
          // Every value becomes a text cell, so numbers formatted by the builders are not numeric
          // in the spreadsheet.
          cell.setCellValue(new HSSFRichTextString((String)listaValoriRiga.get(i)));
          cell.setCellStyle(styleValori);
         }
         // Moves to the next free row after each written data row.
         riga++;
        }
       }	
      }
      // Autosizes as many columns as there are column names, so getListaNomiColonne must not be
      // null for any entry. Values in columns beyond that count keep the default width. On stacked
      // blocks the same columns are resized again, this time measured over the earlier rows as
      // well.
      int colIdx=0;
      while(colIdx<listaNomiColonne.size())
      {
       sheet.autoSizeColumn(colIdx);
       colIdx++;
      }



     }
    }
   }
   else
   {
    // Fallback sheet for a null or empty list.
    wb.createSheet("Vuoto");
   }

   // The whole workbook is written into the in-memory stream. Closing a ByteArrayOutputStream does
   // not affect its contents.
   wb.write(baosOut);
   baosOut.close();
 }catch (Exception e)
 {
  // On any error the stack trace is printed and the stream is returned in whatever state it is in.
  e.printStackTrace();
 }
 return baosOut; 
 }

 
 
 /**
  * Builds a "Generale" sheet with one row per session and an "Articoli" sheet with one row per
  * session article. Each row also carries the linked invoice number and the payment date, both
  * looked up once for the whole session list.
  */
 public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaSedute(Connection conn,LinkedList listaID,
                                                                     LinkedHashMap mappaValoriExtra,
                                                                     ResourceBundle rb)
 {
  // Empty when listaID is null or empty. Each sheet is added once it is complete.
  LinkedList<DatiSheetXls> listaDatiSheet=new LinkedList<DatiSheetXls>();
  try
  {
   //se la lista ID non è nulla e non è vuota allora posso creare i dati per il file Excel
   if(listaID!=null && !listaID.isEmpty())
   {
	//prima creo gli oggetti per la gestione delle richieste
	GestioneSedute gestSedute=new GestioneSedute();
	new GestioneSettaggi();
	//creo un nuovo oggetto dati sheet
    DatiSheetXls datiSheet=new DatiSheetXls();
    // The first sheet has ten columns, all under "Generale", so the writer merges one title across
    // them.
    datiSheet.setNomeSheet("Generale");
    //adesso creo la lista delle colonne, dei gruppi di colonne e delle righe
    LinkedList<String> listaGruppoColonne=new LinkedList<String>();
	LinkedList<String> listaNomiColonne=new LinkedList<String>();
    LinkedList<LinkedList<Object>> listaRighe= new LinkedList<LinkedList<Object>>();
	//creo i gruppi colonne e i nomi delle stesse
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.data",""));
	listaGruppoColonne.add("Generale");
	// The duration header carries an hh.mm. hint. The value is copied exactly as getDurata returns
	// it.
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.durata","")+"(hh.mm.)");
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.cliente",""));
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.centroCosto",""));
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.fattRif",""));
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.dataPagamento",""));
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.descrizione",""));
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.sede",""));
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.nrArt",""));
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.note",""));
	//prendo l'elenco sedute 
	LinkedList listaSedute=gestSedute.getElencoSedutaFromListaID(conn, listaID, rb);
	//adesso recupero la mappa di fatture corrispondenti alla lista seduta
	HashMap mappaFatture=gestSedute.getFatturaFromListaSeduta(conn, listaSedute, rb);
	//recupero la mappa data evaso relativa alla lista seduta
	HashMap mappaDataEvaso=gestSedute.getMappaDataEvasoFromListaSeduta(conn, listaSedute, rb);
    // Declared outside the loops and assigned again for every session in both sheets, before each
    // use.
    DocumentoFattura docFatt=null;
    //adesso per ogni seduta prendo il codice, il nome e il cognonme, la descrizione e 
	//la durata
	if(listaSedute.size()>0)
	{
	 //scorro la lista per creare la griglia
	 Iterator iSed=listaSedute.iterator();
	 // Sessions come in the order returned by getElencoSedutaFromListaID. Null entries are
	 // skipped.
	 while(iSed.hasNext())
	 {
	  Seduta seduta=(Seduta)iSed.next();
	  if(seduta!=null)
	  {
       //recupero le informazioni relative al cliente
       String codiceCli=(seduta.getCliente()!=null)?seduta.getCliente().getCodice():"";
       // A session without a client yields "-  " in the client cell, because the three empty parts
       // are still joined with "- " and a space.
       String nomeCli=(seduta.getCliente()!=null)?seduta.getCliente().getNome():"";
       String cognomeCli=(seduta.getCliente()!=null)?seduta.getCliente().getCognome():"";
       //recupero la durata della seduta
       String strDurata=seduta.getDurata();
       //recupero la data della seduta
       String strData=StringUtility.getDataFromTimeStamp(seduta.getData(),"dd-MM-yyyy");
       //recupero la data di pagamento della seduta
       String strDataPagato=StringUtility.getDataFromTimeStamp((String)mappaDataEvaso.get(seduta.getId()),
                                                               "dd-MM-yyyy");
       //recupero la fattura relativa alla seduta
       docFatt=(DocumentoFattura)mappaFatture.get(seduta.getIdFattura());
       //recupero il numero fatt
       String strNumeroFatt=(docFatt!=null)?docFatt.getNumero():"-";
       //adesso estraggo la sede della seduta
	   String strSede="-";
	   // The seat shows address and city joined by a space, or "-" when the session has no seat.
	   if(seduta.getSedeSeduta()!=null)
	   {
 	    strSede=seduta.getSedeSeduta().getIndirizzo()+" "+seduta.getSedeSeduta().getCitta();	
	   }
 	   // The article count is the size of the session's article map, or "0" when the map is null.
 	   String numeroArticoli=(seduta.getMappaArticoli()!=null)?
 			                 (Integer.toString(seduta.getMappaArticoli().size())):"0";
 	   //adesso recupero il centro costo della seduta
	   String strNomeCentro=(seduta.getCentroCosto()!=null)?seduta.getCentroCosto().getNome():"";
	 
 	   //bongo baby! Adesso posso inserire la riga , quindi cre o la lista dei valori relativa alla seduta
	   LinkedList<Object> listaValoriRiga=new LinkedList<Object>();
	   // Ten values in header order: date, duration, client, cost centre, invoice, payment date,
	   // description, seat, article count, notes.
	   listaValoriRiga.add(strData);
	   listaValoriRiga.add(strDurata);
	   listaValoriRiga.add(codiceCli+"- "+nomeCli+" "+cognomeCli);
	   listaValoriRiga.add(strNomeCentro);
	   // The invoice number comes from mappaFatture, keyed by the session's invoice id, and is "-"
	   // when no invoice is found.
	   listaValoriRiga.add(strNumeroFatt);
	   // The payment date comes from mappaDataEvaso, keyed by the session id, is cast to String
	   // and shown as dd-MM-yyyy.
	   listaValoriRiga.add(strDataPagato);
	   listaValoriRiga.add(seduta.getDescrizione());
	   listaValoriRiga.add(strSede);
	   listaValoriRiga.add(numeroArticoli);
	   listaValoriRiga.add(seduta.getNote());
	   listaRighe.add(listaValoriRiga);
	  } 	
	 }
	}
	//adesso posso valorizzare l'oggetto datiSheet
	datiSheet.setListaGruppoColonne(listaGruppoColonne);
	datiSheet.setListaNomiColonne(listaNomiColonne);
	datiSheet.setListaRighe(listaRighe);
	//aggiungo alla lista degli oggetti datiSHeetXls
	listaDatiSheet.add(datiSheet);
	
	
	//CREO SUBITO IL SECONDO FOGLIO DI LAVORO
	//prendo il titolo della sheet
	datiSheet=new DatiSheetXls();
	// Second sheet. The same session list is walked again.
	datiSheet.setNomeSheet("Articoli");
	listaGruppoColonne=new LinkedList<String>();
	listaNomiColonne=new LinkedList<String>();
    listaRighe= new LinkedList<LinkedList<Object>>();
    //adesso posso impostare i valori da mostrare nel foglio di lavoro
    //creo i gruppi colonne e i nomi delle stesse
    //sezione data sessione
	listaGruppoColonne.add("Generale");
	// Nine session columns, the same as the first sheet without the cost centre, followed by five
	// article columns, for 14 in total.
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.data",""));
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.durata","")+"(hh.mm.)");
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.cliente",""));
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.fattRif",""));
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.dataPagamento",""));
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.descrizione",""));
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.sede",""));
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.nrArt",""));
	listaGruppoColonne.add("Generale");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewElencoSedute.note",""));
	//sezione articoli da mostrare
	listaGruppoColonne.add("Articoli");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliMovimento.codiceArticolo",""));
	listaGruppoColonne.add("Articoli");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliMovimento.descrizione",""));
	listaGruppoColonne.add("Articoli");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliMovimento.unitaMisura",""));
	listaGruppoColonne.add("Articoli");
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliMovimento.qta",""));
	listaGruppoColonne.add("Articoli");
	// The last article column takes its label from the getInfoArticoliSed bundle section, not from
	// getInfoArticoliMovimento.
	listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliSed.imponibile",""));
	//effettuo la seconda iterazione sedute per creare l'elenco degli articoli
	if(listaSedute.size()>0)
	{
	 //scorro la lista per creare la griglia
	 Iterator iSed=listaSedute.iterator();
	 while(iSed.hasNext())
	 {
	  Seduta seduta=(Seduta)iSed.next();
	  // The session fields are computed here exactly as for the first sheet and repeated on each
	  // of the session's article rows.
	  if(seduta!=null)
	  {
       //recupero le informazioni relative al cliente
       String codiceCli=(seduta.getCliente()!=null)?seduta.getCliente().getCodice():"";
       String nomeCli=(seduta.getCliente()!=null)?seduta.getCliente().getNome():"";
       String cognomeCli=(seduta.getCliente()!=null)?seduta.getCliente().getCognome():"";
       //recupero la durata della seduta
       String strDurata=seduta.getDurata();
       //recupero la data della seduta
       String strData=StringUtility.getDataFromTimeStamp(seduta.getData(),"dd-MM-yyyy");
       //recupero la data di pagamento della seduta
       String strDataPagato=StringUtility.getDataFromTimeStamp((String)mappaDataEvaso.get(seduta.getId()),
                                                               "dd-MM-yyyy");
       //recupero la fattura relativa alla seduta
       docFatt=(DocumentoFattura)mappaFatture.get(seduta.getIdFattura());
       //recupero il numero fatt
       String strNumeroFatt=(docFatt!=null)?docFatt.getNumero():"-";
       //adesso estraggo la sede della seduta
	   String strSede="-";
	   if(seduta.getSedeSeduta()!=null)
	   {
 	    strSede=seduta.getSedeSeduta().getIndirizzo()+" "+seduta.getSedeSeduta().getCitta();	
	   }
 	   String numeroArticoli=(seduta.getMappaArticoli()!=null)?
 			                 (Integer.toString(seduta.getMappaArticoli().size())):"0";
 	   //recupero defla mappa articoli gli articoli collegati alla seduta
	   if(seduta.getMappaArticoli()!=null && !seduta.getMappaArticoli().isEmpty())
	   {
	    //recupero la lista chiavi
	    Iterator iMap=seduta.getMappaArticoli().keySet().iterator();
	    // The line variables are declared once and overwritten for each article of the session.
	    ArticoloSeduta artSed=null;
	    String strCodiceArticolo=null;
	    String strDescrizione=null;
	    String strQta=null;
	    String strUnitaMisura=null;
	    String strImponibile=null;
	    while(iMap.hasNext())
	    {
	     // Null article entries are skipped, so numeroArticoli can be larger than the number of
	     // rows produced for a session.
	     artSed=(ArticoloSeduta)seduta.getMappaArticoli().get(iMap.next());
	     //posso recuperare le informazioni relative all'articolo
	     if(artSed!=null)
	     {
		  strCodiceArticolo=artSed.getCodiceArticolo();	
		  strDescrizione=artSed.getDescrizione();
		  // Quantity and taxable amount are turned into text for the writer.
		  strQta=StringUtility.getStrFromDouble(artSed.getQta());
		  strUnitaMisura=(artSed.getUnitaMisura()!=null)?artSed.getUnitaMisura().getCodice():"";
		  strImponibile=StringUtility.getStrFromDouble(artSed.getImponibile());
		  //adesso creo la riga
		  //bongo baby! Adesso posso inserire la riga , quindi cre o la lista dei valori relativa alla seduta
		  LinkedList<Object> listaValoriRiga=new LinkedList<Object>();
		  //prima i dati relativi alla seduta
		  listaValoriRiga.add(strData);
		  listaValoriRiga.add(strDurata);
		  listaValoriRiga.add(codiceCli+"- "+nomeCli+" "+cognomeCli);
		  // No cost-centre value here, matching the header, which leaves it out.
		  listaValoriRiga.add(strNumeroFatt);
		  listaValoriRiga.add(strDataPagato);
		  listaValoriRiga.add(seduta.getDescrizione());
		  listaValoriRiga.add(strSede);
		  listaValoriRiga.add(numeroArticoli);
		  listaValoriRiga.add(seduta.getNote());
		  //adesso l'articolo
		  listaValoriRiga.add(strCodiceArticolo);
		  listaValoriRiga.add(strDescrizione);
		  listaValoriRiga.add(strUnitaMisura);
		  listaValoriRiga.add(strQta);
		  // Fourteen values per row, matching the fourteen headers.
		  listaValoriRiga.add(strImponibile);
		  //adesso posso aggiungere la riga
		  listaRighe.add(listaValoriRiga);
	     }
	    }
	   }
	  }
	 }
	}
	//impostare e aggiungere il data sheet alla lista
	datiSheet.setListaGruppoColonne(listaGruppoColonne);
	datiSheet.setListaNomiColonne(listaNomiColonne);
	datiSheet.setListaRighe(listaRighe);
	// The article sheet is added even when no session has articles.
	listaDatiSheet.add(datiSheet);

   }
  }
  catch (Exception e)
  {
   // A failure after the first sheet was added still returns that sheet.
   e.printStackTrace();
  }
  return listaDatiSheet; 
 }


	/* ----------------------------------------------------------------------------------------------------
	 * RIEPILOGO CONTABILE - INIZIO
	 * ----------------------------------------------------------------------------------------------------*/
	public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaRiepilogoCont(Connection conn, LinkedList listaDocIn, HashMap mappaFiltri, LinkedHashMap mappaValoriExtra, ResourceBundle rb) {
		// Builds one "Riepilogo" sheet with a row for each cost-centre line of the filtered
		// incoming documents. Unlike most builders, it receives the documents themselves, and
		// getMappaDatiDocInFiltrati applies mappaFiltri to them.
		LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();

		try{
			// A null or empty document list returns an empty list.
			if(listaDocIn != null && !listaDocIn.isEmpty()) {
				//Instanzio il gestorie doc input e i dati per i fogli
				GestioneDocInput gestDoc = new GestioneDocInput();

				//Setto i dati
				DatiSheetXls datiSheet = new DatiSheetXls();

				datiSheet.setNomeSheet("Riepilogo");

				LinkedList<String> listaGruppoColonne = new LinkedList<String>();
				LinkedList<String> listaNomiColonne = new LinkedList<String>();

				LinkedList<LinkedList<Object>> listaRighe = new LinkedList<LinkedList<Object>>();

				//disegno l'intestazione
				listaGruppoColonne.add("Riepilogo");
				// Eight fixed Italian labels, all grouped under "Riepilogo", so the writer merges
				// them into one title.
				listaNomiColonne.add("n.Documento");
				listaGruppoColonne.add("Riepilogo");
				listaNomiColonne.add("Data Documento");
				listaGruppoColonne.add("Riepilogo");
				listaNomiColonne.add("Tipo");
				listaGruppoColonne.add("Riepilogo");
				listaNomiColonne.add("Contatto");
				listaGruppoColonne.add("Riepilogo");
				listaNomiColonne.add("Totale Doc");

				listaGruppoColonne.add("Riepilogo");
				listaNomiColonne.add("Centro Costo");
				listaGruppoColonne.add("Riepilogo");
				listaNomiColonne.add("Imponibile");
				listaGruppoColonne.add("Riepilogo");
				listaNomiColonne.add("iva");

				// The returned map's "elencoMappeDocInput" entry holds one map per document, each
				// keyed by "{#...}" placeholders.
				HashMap mappaDati = gestDoc.getMappaDatiDocInFiltrati(listaDocIn, mappaFiltri, false, rb);
				HashMap mappaDatiDocInView = (HashMap)mappaDati.get("elencoMappeDocInput");

				// Row order follows the iteration order of that per-document map.
				if(mappaDatiDocInView.size()>0) {
					Iterator iDocIn = mappaDatiDocInView.keySet().iterator();
					while (iDocIn.hasNext()) {
						HashMap mappaValoriDocIn = (HashMap)mappaDatiDocInView.get(iDocIn.next());

						String idDoc = (String)mappaValoriDocIn.get("{#idDoc}");
						String codiceDoc = (String)mappaValoriDocIn.get("{#codiceDoc}");
						String tipoContatto = (String)mappaValoriDocIn.get("{#tipoContatto}");
						String nomeContatto = (String)mappaValoriDocIn.get("{#nomeContatto}");
						String cognomeContatto = (String)mappaValoriDocIn.get("{#cognomeContatto}");
						// The contact is joined as name and surname. A missing part is
						// concatenated as the text null.
						String contatto = nomeContatto+" "+cognomeContatto;

						String totaleDoc = (String)mappaValoriDocIn.get("{#totaleDoc}");

						//data di emissione
						String strDataEmissione = (String)mappaValoriDocIn.get("{#dataEmissione}");

						// numeroCC is unboxed, so every document map must carry it. A missing
						// value throws, and the method returns an empty result.
						int numeroCC = (Integer)mappaValoriDocIn.get("{#numeroCC}");
						// Documents without cost-centre lines add no rows.
						if(numeroCC > 0){
							Iterator iCC = ((LinkedList)mappaValoriDocIn.get("{#elencoCC}")).iterator();
							while(iCC.hasNext()){
								HashMap mappaValoriCC = (HashMap)iCC.next();

								//valori posizione
								String strCC = (String)mappaValoriCC.get("{#nomeCC}");
								String tipoCC = (String)mappaValoriCC.get("{#tipoCC}");

								String imponibileCC = (String)mappaValoriCC.get("{#imponibileCC}");
								String ivaCC = (String)mappaValoriCC.get("{#ivaCC}");

								// The sign comes from each cost-centre line's own type, not from
								// the document. An "USCITA" line with taxable "100" and VAT "22"
								// shows "-100" and "-22". The document total is left unsigned.
								if("USCITA".equals(tipoCC)) {
									imponibileCC = "-"+imponibileCC;
									ivaCC = "-"+ivaCC;
								}

								LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
								listaValoriRiga.add(codiceDoc);
								listaValoriRiga.add(strDataEmissione);
								listaValoriRiga.add(tipoContatto);
								listaValoriRiga.add(contatto);
								listaValoriRiga.add(totaleDoc);

								listaValoriRiga.add(strCC);
								listaValoriRiga.add(imponibileCC);
								listaValoriRiga.add(ivaCC);

								// Eight values, one per header.
								listaRighe.add(listaValoriRiga);
							}
						}
					}
				}
				datiSheet.setListaGruppoColonne(listaGruppoColonne);
				datiSheet.setListaNomiColonne(listaNomiColonne);
				datiSheet.setListaRighe(listaRighe);

				// The sheet is added even when it has no rows.
				listaDatiSheet.add(datiSheet);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return listaDatiSheet;
	}
	/* ----------------------------------------------------------------------------------------------------
	 * RIEPILOGO CONTABILE - FINE
	 * ----------------------------------------------------------------------------------------------------*/

	/* ----------------------------------------------------------------------------------------------------
	 * DOCUMENTI SCADENZARIO - INIZIO
	 * ----------------------------------------------------------------------------------------------------*/
	public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaScadenzario(Connection conn, LinkedList listaDocIn, HashMap mappaFiltri, LinkedHashMap mappaValoriExtra, ResourceBundle rb) {
		// Builds one "Scadenzario" sheet with a row for each payment due date of the filtered
		// incoming documents, using the same filtered data map as the accounting summary.
		LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();

		try{
			// A null or empty document list returns an empty list.
			if(listaDocIn != null && !listaDocIn.isEmpty()) {
				//Instanzio il gestorie doc input e i dati per i fogli
				GestioneDocInput gestDoc = new GestioneDocInput();

				//Setto i dati
				DatiSheetXls datiSheet = new DatiSheetXls();

				datiSheet.setNomeSheet("Scadenzario");

				LinkedList<String> listaGruppoColonne = new LinkedList<String>();
				LinkedList<String> listaNomiColonne = new LinkedList<String>();

				LinkedList<LinkedList<Object>> listaRighe = new LinkedList<LinkedList<Object>>();

				//disegno l'intestazione
				listaGruppoColonne.add("Scadenzario");
				// Eight fixed labels under one "Scadenzario" group, merged into a single title by
				// the writer.
				listaNomiColonne.add("n.Documento");
				listaGruppoColonne.add("Scadenzario");
				listaNomiColonne.add("Data Documento");
				listaGruppoColonne.add("Scadenzario");
				listaNomiColonne.add("Tipo");
				listaGruppoColonne.add("Scadenzario");
				listaNomiColonne.add("Contatto");
				listaGruppoColonne.add("Scadenzario");
				listaNomiColonne.add("Totale Doc");

				listaGruppoColonne.add("Scadenzario");
				listaNomiColonne.add("Data Scadenza");
				listaGruppoColonne.add("Scadenzario");
				listaNomiColonne.add("Banca");
				listaGruppoColonne.add("Scadenzario");
				listaNomiColonne.add("Importo");

				// Same filtered structure as the accounting summary: "elencoMappeDocInput" holds a
				// "{#...}"-keyed map for each document.
				HashMap mappaDati = gestDoc.getMappaDatiDocInFiltrati(listaDocIn, mappaFiltri, false, rb);
				HashMap mappaDatiDocInView = (HashMap)mappaDati.get("elencoMappeDocInput");

				if(mappaDatiDocInView.size()>0) {
					Iterator iDocIn = mappaDatiDocInView.keySet().iterator();
					while (iDocIn.hasNext()) {
						HashMap mappaValoriDocIn = (HashMap)mappaDatiDocInView.get(iDocIn.next());

						String idDoc = (String)mappaValoriDocIn.get("{#idDoc}");
						String codiceDoc = (String)mappaValoriDocIn.get("{#codiceDoc}");
						String tipoContatto = (String)mappaValoriDocIn.get("{#tipoContatto}");
						String nomeContatto = (String)mappaValoriDocIn.get("{#nomeContatto}");
						String cognomeContatto = (String)mappaValoriDocIn.get("{#cognomeContatto}");
						// Name and surname joined with a space, as in the summary sheet.
						String contatto = nomeContatto+" "+cognomeContatto;
						String totaleDoc = (String)mappaValoriDocIn.get("{#totaleDoc}");

						//data di emissione
						String strDataEmissione = (String)mappaValoriDocIn.get("{#dataEmissione}");

						// The sign of every instalment is decided by the document-level
						// "{#tipoCentriCostoGEN}" value, not by each instalment.
						String tipoCC = (String)mappaValoriDocIn.get("{#tipoCentriCostoGEN}");

						// numeroScad must be present, because it is unboxed to int. A missing
						// value ends the method with an empty result.
						int numeroScad = (Integer)mappaValoriDocIn.get("{#numeroScad}");
						if(numeroScad > 0){
							int row = 1;
							// Each entry of "{#elencoScad}" is a map with bank code, due date,
							// amount and description.
							Iterator iScad = ((LinkedList)mappaValoriDocIn.get("{#elencoScad}")).iterator();
							while(iScad.hasNext()){
								HashMap mappaValoriScad = (HashMap)iScad.next();

								//valori posizione
								String strBank = (String)mappaValoriScad.get("{#codiceBank}");
								String strDataScadenza = (String)mappaValoriScad.get("{#dataScadenza}");
								String importo = (String)mappaValoriScad.get("{#importoScad}");
								String descrizione = (String)mappaValoriScad.get("{#descrizioneScad}");

								// For an "USCITA" document an amount of "300" shows as "-300". The
								// document total stays unsigned.
								if("USCITA".equals(tipoCC)) {
									importo = "-"+importo;
								}

								LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
								listaValoriRiga.add(codiceDoc);
								listaValoriRiga.add(strDataEmissione);
								listaValoriRiga.add(tipoContatto);
								listaValoriRiga.add(contatto);
								listaValoriRiga.add(totaleDoc);

								// Due date, bank and amount are added in that order, matching the
								// last three headers.
								listaValoriRiga.add(strDataScadenza);
								listaValoriRiga.add(strBank);
								listaValoriRiga.add(importo);

								listaRighe.add(listaValoriRiga);
							}
						}
					}
				}
				datiSheet.setListaGruppoColonne(listaGruppoColonne);
				datiSheet.setListaNomiColonne(listaNomiColonne);
				datiSheet.setListaRighe(listaRighe);

				// The sheet is added even when no document had due dates.
				listaDatiSheet.add(datiSheet);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return listaDatiSheet;
	}
	/* ----------------------------------------------------------------------------------------------------
	 * DOCUMENTI SCADENZARIO - FINE
	 * ----------------------------------------------------------------------------------------------------*/

	/* ----------------------------------------------------------------------------------------------------
	 * REPORT COSTO-PREZZO ARTICOLI - INIZIO
	 * ----------------------------------------------------------------------------------------------------*/
	public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaReportCPArt(Connection conn, LinkedList listaID, LinkedHashMap mappaValoriExtra, Utente utente, ResourceBundle rb) {
		// Builds a cost/price report for the articles in listaID. Each article that appears in at
		// least one cost/price input gets a single-row block: its code and name, then one column
		// per client with a price and one per supplier with a cost. Each block is a separate
		// DatiSheetXls with the same name, so the writer stacks them on one worksheet, each with
		// its own header rows.
		LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();

		// A null utente sees both prices and costs.
		boolean viewCosto = utente!=null ? utente.getCodAzioniPermesse().contains("ViewCosto") : true;
		boolean viewPrezzo = utente!=null ? utente.getCodAzioniPermesse().contains("ViewPrezzo") : true;

		try{
			// A null or empty listaID returns an empty list.
			if(listaID != null && !listaID.isEmpty()) {
				//recupero il costo prezzo input e l'articolo
				GestioneCostiPrezziInput gestCP = new GestioneCostiPrezziInput();
				// Article details are loaded once, and each block reads its code and name from
				// this map.
				GestioneArticoli gestArt = new GestioneArticoli();

				//creo la mappa articoli
				HashMap mappaRubricaArticoli = gestArt.getMappaArticoliFromListaID(conn, listaID, utente, rb);

				//liste e mappe di clienti e fornitori
				HashMap mappaRubricaClienti = new HashMap();
				// The contact directories are filled during the scan, so each block can later
				// print a contact's name from its id.
				HashMap mappaRubricaFornitori = new HashMap();

				// Index per article: the article id maps to a map with "Cliente" and "Fornitore"
				// entries, each mapping a contact id to the list of inputs that involve that
				// article.
				HashMap mappaIdArtListaCP = new HashMap();

				// recupero i costi prezzi
				LinkedList listaIdCP = gestCP.getListaIdCostoPrezzoInputFromListaIDArticolo(conn, listaID, null);
				// Only inputs containing at least one of the requested articles are loaded.
				if(listaIdCP.size() > 0) {
					LinkedList listaCP = gestCP.getElencoCostoPrezzoInputFromListaID(conn, listaIdCP, rb);
					Iterator iCP = listaCP.iterator();
					while(iCP.hasNext()) {
						CostoPrezzoInput cp = (CostoPrezzoInput)iCP.next();
						Iterator iArtCP = cp.getMappaArticoli().keySet().iterator();
						while(iArtCP.hasNext()) {
							ArticoloCostoPrezzoInput artCP = (ArticoloCostoPrezzoInput)cp.getMappaArticoli().get(iArtCP.next());
							// Input lines for other articles are ignored. contains works on the
							// boxed line id, so listaID must hold Integer values for anything to
							// match.
							if(listaID.contains(artCP.getIdArticolo())) {
								//costruisco la mappa per articolo con dentro le liste dei clienti o dei fornitori
								HashMap mappaArt = (HashMap)mappaIdArtListaCP.get(new Integer(artCP.getIdArticolo()));
								// The first time an article is seen, both contact kinds start as
								// null, which later produces a "-" column.
								if(mappaArt == null) {
									mappaArt = new HashMap();
									mappaArt.put("Cliente", null);
									mappaArt.put("Fornitore", null);
								}

								if(cp.getContatto() instanceof Cliente && cp.getContatto() != null) {
									// Client inputs are grouped by client id, and the client
									// object is remembered in mappaRubricaClienti for the header.
									Cliente cliente = (Cliente)cp.getContatto();
									Integer idCliente = cliente.getId();
									mappaRubricaClienti.put(idCliente, cliente);
									LinkedHashMap mappaClienti = (LinkedHashMap)mappaArt.get("Cliente");
									if(mappaClienti == null) mappaClienti = new LinkedHashMap();

									LinkedList listaArtCP = (LinkedList)mappaClienti.get(idCliente);
									if(listaArtCP == null) listaArtCP = new LinkedList();

									// An input is appended once for every matching line it
									// contains. The output uses only the first matching price, so
									// repeats add no columns.
									listaArtCP.add(cp);
									mappaClienti.put(idCliente, listaArtCP);
									mappaArt.put("Cliente", mappaClienti);
								}else if(cp.getContatto() instanceof Fornitore && cp.getContatto() != null) {
									// Supplier inputs are grouped the same way, under "Fornitore".
									Fornitore fornitore = (Fornitore)cp.getContatto();
									Integer idFornitore = fornitore.getId();
									mappaRubricaFornitori.put(idFornitore, fornitore);
									LinkedHashMap mappaFornitore = (LinkedHashMap)mappaArt.get("Fornitore");
									if(mappaFornitore == null) mappaFornitore = new LinkedHashMap();

									LinkedList listaArtCP = (LinkedList)mappaFornitore.get(idFornitore);
									if(listaArtCP == null) listaArtCP = new LinkedList();

									listaArtCP.add(cp);
									mappaFornitore.put(idFornitore, listaArtCP);
									mappaArt.put("Fornitore", mappaFornitore);
								}
								// The article map is put back every time, which also stores one
								// that was newly created.
								mappaIdArtListaCP.put(artCP.getIdArticolo(), mappaArt);
							}
						}
					}
				}

				// One block per indexed article. Articles in listaID with no cost/price input get
				// no block. The index is a HashMap, so the block order is not the order of
				// listaID.
				Iterator iMapListCP = mappaIdArtListaCP.keySet().iterator();
				while(iMapListCP.hasNext()) {
					Integer idArt = (Integer)iMapListCP.next();
					HashMap mappaArt = (HashMap)mappaIdArtListaCP.get(idArt);

					DatiSheetXls datiSheet = new DatiSheetXls();

					// Every block uses this name, so all blocks land on the same worksheet, two
					// blank rows apart.
					datiSheet.setNomeSheet("Report Costo-Prezzo");

					LinkedList<String> listaGruppoColonne = new LinkedList<String>();
					LinkedList<String> listaNomiColonne = new LinkedList<String>();

					LinkedList<LinkedList<Object>> listaRighe = new LinkedList<LinkedList<Object>>();

					//disegno l'intestazione
					listaGruppoColonne.add("Articolo");
					// Two article columns first, then one column for each contact, added while the
					// contacts are walked.
					listaNomiColonne.add("codice");
					listaGruppoColonne.add("Articolo");
					listaNomiColonne.add("nome");

					LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
					// The article must be in mappaRubricaArticoli. Otherwise getCodice throws, and
					// the outer catch stops the report, keeping the blocks already added.
					Articolo articolo = (Articolo)mappaRubricaArticoli.get(idArt);
					listaValoriRiga.add(articolo.getCodice());
					listaValoriRiga.add(articolo.getNome());

					//per mantere la lunghezza del nome cliente
					int numChar = 15;

					// One column per client: the header is the client's name and the value is its
					// first matching price.
					LinkedHashMap mappaClienti = (LinkedHashMap)mappaArt.get("Cliente");
					if(mappaClienti != null && !mappaClienti.isEmpty()) {
						Iterator iMapCli = mappaClienti.keySet().iterator();
						while(iMapCli.hasNext()) {
							Integer idCli = (Integer)iMapCli.next();
							LinkedList listaArtCP = (LinkedList)mappaClienti.get(idCli);
							Cliente cliente = (Cliente)mappaRubricaClienti.get(idCli);
							String strCliente = cliente.getCognome()+" "+cliente.getNome();
							// Names longer than 15 characters become the code in brackets, plus
							// the first 14 characters, plus "...". Surname and name "Abcdefghij
							// Klmnop" (17 characters) with code C1 give "(C1)Abcdefghij Klm...".
							// Shorter names are used as they are, without the code.
							if(strCliente.length() > numChar) {
								strCliente = "("+cliente.getCodice()+")"+strCliente.substring(0, numChar-1)+"...";
							}

							//inseriamo i dati del cliente
							listaGruppoColonne.add("Cliente");
							listaNomiColonne.add(strCliente);

							//riempio la riga dei valori del costo-prezzo articoli
							boolean inseritoPrezzo = false;
							// Scans the client's inputs in insertion order and stops adding after
							// the first line for this article, so later inputs with other prices
							// are not shown.
							Iterator iListCP = listaArtCP.iterator();
							while(iListCP.hasNext()) {
								CostoPrezzoInput cp = (CostoPrezzoInput)iListCP.next();
								if(cp.getMappaArticoli() != null && !cp.getMappaArticoli().isEmpty()) {
									Iterator iArtCP = cp.getMappaArticoli().keySet().iterator();
									while(iArtCP.hasNext()) {
										ArticoloCostoPrezzoInput artCP = (ArticoloCostoPrezzoInput)cp.getMappaArticoli().get(iArtCP.next());
										// idArt is unboxed to compare it with the line's article
										// id.
										if(artCP.getIdArticolo() == idArt.intValue() && !inseritoPrezzo) {
											String prezzo = StringUtility.getStrFromDouble(artCP.getPrezzoBase());
											// The base price is exported for clients, and replaced
											// by "---" without ViewPrezzo.
											listaValoriRiga.add(viewPrezzo?prezzo:"---");
											inseritoPrezzo = true;
										}
									}
								}
							}
							// No matching line was found for this client, so the column shows "-".
							if(!inseritoPrezzo) {
								listaValoriRiga.add("-");
							}
						}
					}else {
						// No client at all: one placeholder column labelled "-" with the value
						// "-", so every block keeps a "Cliente" column.
						listaGruppoColonne.add("Cliente");
						listaNomiColonne.add("-");
						listaValoriRiga.add("-");
					}

					// Suppliers follow the same one-column-per-contact pattern, placed after the
					// clients.
					LinkedHashMap mappaFornitore = (LinkedHashMap)mappaArt.get("Fornitore");
					if(mappaFornitore != null && !mappaFornitore.isEmpty()) {
						Iterator iMapForn = mappaFornitore.keySet().iterator();
						while(iMapForn.hasNext()) {
							Integer idForn = (Integer)iMapForn.next();
							LinkedList listaArtCP = (LinkedList)mappaFornitore.get(idForn);
							Fornitore fornitore = (Fornitore)mappaRubricaFornitori.get(idForn);
							String strFornitore = fornitore.getCognome()+" "+fornitore.getNome();
							if(strFornitore.length() > numChar) {
								strFornitore = "("+fornitore.getCodice()+")"+strFornitore.substring(0, numChar-1)+"...";
							}
							//inseriamo i dati perr il fornitore
							listaGruppoColonne.add("Fornitore");
							listaNomiColonne.add(strFornitore);

							//riempio la riga dei valori del costo-prezzo articoli
							boolean inseritoPrezzo = false;
							Iterator iListCP = listaArtCP.iterator();
							while(iListCP.hasNext()) {
								CostoPrezzoInput cp = (CostoPrezzoInput)iListCP.next();
								if(cp.getMappaArticoli() != null && !cp.getMappaArticoli().isEmpty()) {
									Iterator iArtCP = cp.getMappaArticoli().keySet().iterator();
									while(iArtCP.hasNext()) {
										ArticoloCostoPrezzoInput artCP = (ArticoloCostoPrezzoInput)cp.getMappaArticoli().get(iArtCP.next());
										if(artCP.getIdArticolo() == idArt.intValue() && !inseritoPrezzo) {
											String prezzo = StringUtility.getStrFromDouble(artCP.getPrezzoBase());
											// Suppliers show the same getPrezzoBase field, but it
											// is hidden by ViewCosto instead of ViewPrezzo.
											listaValoriRiga.add(viewCosto?prezzo:"---");
											inseritoPrezzo = true;
										}
									}
								}
							}
							if(!inseritoPrezzo) {
								listaValoriRiga.add("-");
							}
						}
					}else {
						// No supplier: one "-" placeholder column under "Fornitore".
						listaGruppoColonne.add("Fornitore");
						listaNomiColonne.add("-");
						listaValoriRiga.add("-");
					}
					// Each block holds a single row whose length equals its own column count, and
					// that count varies from article to article.
					listaRighe.add(listaValoriRiga);

					datiSheet.setListaGruppoColonne(listaGruppoColonne);
					datiSheet.setListaNomiColonne(listaNomiColonne);
					datiSheet.setListaRighe(listaRighe);

					listaDatiSheet.add(datiSheet);
				}
			}
		} catch (Exception e) {
			// Blocks built before a failure are still returned.
			e.printStackTrace();
		}

		return listaDatiSheet;
	}
	/* ----------------------------------------------------------------------------------------------------
	 * REPORT COSTO-PREZZO ARTICOLI - FINE
	 * ----------------------------------------------------------------------------------------------------*/


	// Genera l'elenco dei DatiSheetXls per la mappa passata in input
	// listaID: lista degli ID articoli da inserire nello sheet 
	// mappaValoriExtra: mappa di valori extra che contiene una dataFine di riferimento, l'utente e una lista di magazzini opzionale
	public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaGiacenzaArticoli(Connection conn,LinkedList listaID,LinkedHashMap mappaValoriExtra,ResourceBundle rb) {
		// Builds one "Generale" sheet of stock levels at the date found in mappaValoriExtra. There
		// is one row per article and warehouse, each repeating the article's total, or a single
		// row with empty warehouse cells when the article has no stock per warehouse.
		LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();
		try {
			// A null or empty listaID returns an empty list.
			if(listaID != null && !listaID.isEmpty()) {
				GestioneArticoli gestArt = new GestioneArticoli();
				DatiSheetXls datiSheet = new DatiSheetXls();
				datiSheet.setNomeSheet("Generale");

				LinkedList<String> listaGruppoColonne = new LinkedList<>();
				LinkedList<String> listaNomiColonne = new LinkedList<>();
				LinkedList<LinkedList<Object>> listaRighe = new LinkedList<>();
				
				// mappaValoriExtra must be non-null. The "dataFineTS" timestamp read here drives
				// the stock computation and, reformatted as dd-MM-yyyy, appears in the group
				// title.
				String dataFineTS = (String )mappaValoriExtra.get("dataFineTS");
				String dataFine = StringUtility.getDataFromTimeStamp(dataFineTS, "dd-MM-yyyy");
				// All eight columns share this group label, so the writer merges one title across
				// the whole width.
				listaGruppoColonne.add("Generale - "+dataFine);
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewArticoli.codice",""));
				listaGruppoColonne.add("Generale - "+dataFine);
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewArticoli.nome",""));
				listaGruppoColonne.add("Generale - "+dataFine);
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewArticoli.descrizione",""));
				listaGruppoColonne.add("Generale - "+dataFine);
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewArticoli.stato",""));
				listaGruppoColonne.add("Generale - "+dataFine);
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewArticoli.magazzino",""));
				listaGruppoColonne.add("Generale - "+dataFine);
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewGiacenzaArticoli.giacenza",""));
				listaGruppoColonne.add("Generale - "+dataFine);
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"getGiacenzaPerMagazzino.giacenzaTotale",""));
				listaGruppoColonne.add("Generale - "+dataFine);
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewArticoli.unitaMisura",""));

				// The warehouse filter and the user are only passed on to the loaders. Neither is
				// dereferenced in this method.
				LinkedList listaIdMagFiltro = (LinkedList )mappaValoriExtra.get("listaIdMagFiltro");
				Utente utente = (Utente )mappaValoriExtra.get("utente");

				// recupero i dettagli articoli dalla lista ID passata in input
				LinkedHashMap mappaArticoli = gestArt.getMappaArticoliFromListaID(conn,listaID,utente,rb);
				if(mappaArticoli.size() > 0) {
					GestioneMagazzini gestMag = new GestioneMagazzini();
					GestioneMovimentiMagazzino gestMovMag = new GestioneMovimentiMagazzino();
					// All warehouses visible to the user, used to print names by id.
					HashMap mappaMagazzini = gestMag.getElencoMagazzini(conn, utente, -1, null, rb);

					/**
					 * Recupero per ogni articolo la mappaGiacenzeArt
					 * e calcolo una volta la giacenza totale per articolo e una volta la giacenze per articolo per magazzino
					 */
					HashMap mappaGiacenzeTotalePerArticolo = new HashMap<>();
					// The first pass fills two maps keyed by article id, one with the total stock
					// and one with the per-warehouse map, so the second pass only reads them.
					HashMap mappaGiacenzePerMagazzinoPerArticolo = new HashMap<>();
					if(!mappaArticoli.isEmpty()) {
						// per ogni articolo recupero la mappa delle giacenze per magazzino
						// e la scrivo su una mappa
						Iterator iArticoli = mappaArticoli.keySet().iterator();
						while(iArticoli.hasNext()) {
							Articolo articolo = (Articolo )mappaArticoli.get(iArticoli.next());
							// Stock per warehouse at the end date, limited by the warehouse filter
							// list.
							HashMap mappaGiacenzeArt = gestMovMag.getMappaGiacenzePerMagazzinoFromIdArticolo(conn,articolo.getId(), dataFineTS, utente,listaIdMagFiltro, rb);
							// The total comes from the same per-warehouse map, through
							// getGiacenzaTotaleArticolo.
							double giacenzaArt = gestMovMag.getGiacenzaTotaleArticolo(mappaGiacenzeArt);
							mappaGiacenzeTotalePerArticolo.put(articolo.getId(), giacenzaArt);
							
							// aggiungo la mappa delle giacenze per magazzino dell'articolo 
							// alla mappa delle giacenze per magazzino per articolo
							mappaGiacenzePerMagazzinoPerArticolo.put(articolo.getId(), mappaGiacenzeArt);
						}
					}
					
					// popolo il DatiSheetXls
					Iterator iArticoli = mappaArticoli.keySet().iterator();
					// The second pass writes the rows in the order of the article map.
					while(iArticoli.hasNext()) {
						Articolo articolo = (Articolo )mappaArticoli.get(iArticoli.next());
						if(articolo != null) {
							// recupero la giacenza totale per l'articolo corrente dalla mappa delle giacenze totali per articolo
							// e recupero l'unità di misura dell'articolo
							Double giacenza = (Double )mappaGiacenzeTotalePerArticolo.get(articolo.getId());
							// The total was stored as a boxed double and is formatted as text for
							// the writer.
							String strGiacenzaTotale = StringUtility.getStrFromDouble(giacenza);
							String unitaMisura = articolo.getUnitaMisura() != null ? articolo.getUnitaMisura().getCodice() : "";

							// recupero la mappa delle giacenze per magazzino relative all'articolo corrente
							HashMap mappaGiacenzeMag = (HashMap )mappaGiacenzePerMagazzinoPerArticolo.get(articolo.getId());
							// The per-warehouse map must be non-null, since isEmpty is called on
							// it directly.
							if(mappaGiacenzeMag.isEmpty()) {
								// se non esiste una giacenza per magazzino aggiungo solo la riga relativa all'articolo inserendo la giacenza totale
								LinkedList<Object> listaValoriRiga = new LinkedList<>();
								listaValoriRiga.add(articolo.getCodice());
								listaValoriRiga.add(articolo.getNome());
								listaValoriRiga.add(articolo.getDescrizione());
								// The article state must be set, because its name is read without
								// a null check.
								listaValoriRiga.add(articolo.getStato().getNome());
								listaValoriRiga.add("");
								listaValoriRiga.add("");
								// The warehouse and warehouse-stock cells are empty, and the total
								// goes in its own column.
								listaValoriRiga.add(strGiacenzaTotale);
								listaValoriRiga.add(unitaMisura);
								listaRighe.add(listaValoriRiga);
							} else {
								// se esiste una o più giacenze per magazzino
								// aggiungo una riga per ogni giacenza inserendo la giacenza per magazzino e la giacenza totale
								Iterator iMag = mappaGiacenzeMag.keySet().iterator();
								// One row per warehouse, with the total repeated on each. An
								// article with stock in two warehouses gives two rows, each with
								// its own warehouse quantity and the same total.
								while(iMag.hasNext()) {
									Integer idMagazzino = (Integer )iMag.next();
									Double giacenzaMag = (Double )mappaGiacenzeMag.get(idMagazzino);
									// An id missing from mappaMagazzini leaves the warehouse name
									// empty.
									Magazzino magazzino = (Magazzino )mappaMagazzini.get(idMagazzino);
									String strMagazzino = magazzino != null ? magazzino.getNome() : "";
									String strGiacenzaMag = StringUtility.getStrFromDouble(giacenzaMag);
									
									LinkedList<Object> listaValoriRiga = new LinkedList<>();
									listaValoriRiga.add(articolo.getCodice());
									listaValoriRiga.add(articolo.getNome());
									listaValoriRiga.add(articolo.getDescrizione());
									listaValoriRiga.add(articolo.getStato().getNome());
									listaValoriRiga.add(strMagazzino);
									listaValoriRiga.add(strGiacenzaMag);
									listaValoriRiga.add(strGiacenzaTotale);
									listaValoriRiga.add(unitaMisura);
									listaRighe.add(listaValoriRiga);
								}
							}
						}
					}
				}


				datiSheet.setListaGruppoColonne(listaGruppoColonne);
				datiSheet.setListaNomiColonne(listaNomiColonne);
				datiSheet.setListaRighe(listaRighe);
				// The sheet is added even when no articles were found.
				listaDatiSheet.add(datiSheet);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}

		return listaDatiSheet;
	}

	// Genera l'elenco dei DatiSheetXls per la mappa passata in input
	// la funzione riceve la mappa degli utenti da inserire nello sheet 
	// e ne recupera la lista timbrature nel periodo definito dalle mappaValoriExtra (dataInizioTS e dataFineTS)
	// mappaValoriExtra: mappa di valori extra che contiene una dataInizioTS e dataFineTS di riferimento e la configurazione della timbratrice
	public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaTimbrature(Connection conn,LinkedHashMap mappaUtenti,LinkedHashMap mappaValoriExtra,ResourceBundle rb) {
		// Builds one "Timbrature" sheet where each user gets a six-row block: a row of day
		// numbers, then rows for stamped, ordinary, overtime and absence hours per day with a
		// total for the period, then a blank separator row.
		LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();
		try {
			// A null or empty user map returns an empty list.
			if(mappaUtenti != null && !mappaUtenti.isEmpty()) {
				GestioneTimbrature gestTimbra = new GestioneTimbrature();
				DatiSheetXls datiSheet = new DatiSheetXls();
				datiSheet.setNomeSheet("Timbrature");

				LinkedList<String> listaGruppoColonne = new LinkedList<>();
				LinkedList<String> listaNomiColonne = new LinkedList<>();
				LinkedList<LinkedList<Object>> listaRighe = new LinkedList<>();

				String dataInizioTS = (String)mappaValoriExtra.get("dataInizioTS");
				String dataFineTS = (String )mappaValoriExtra.get("dataFineTS");
				// Settings of the time-stamping device, passed on unchanged to
				// getMappaListeOreLavPerBlocco.
				HashMap<String,String> mappaConfigTimbratrice = (HashMap<String,String> )mappaValoriExtra.get("mappaConfigTimbratrice");
				String dataInizio = StringUtility.getDataFromTimeStamp(dataInizioTS, "dd-MM-yyyy");
				String dataFine = StringUtility.getDataFromTimeStamp(dataFineTS, "dd-MM-yyyy");

				// listaDateTS lists every day of the period, and listaDate holds the same days as
				// day-of-month strings for the header row of each block.
				LinkedList listaDateTS = StringUtility.getListaDateTS(dataInizioTS, dataFineTS);
				LinkedList listaDate = StringUtility.getListaDateFromListaDateTS(listaDateTS, "dd");
				// The group title shows the period. Every column shares it, so the writer merges
				// it over the whole width.
				String strGenerale = "Foglio Presenze ("+dataInizio+"-"+dataFine+")";
				// aggiunge le colonne fisse dell'intestazione
				listaGruppoColonne.add(strGenerale);
				// Columns: user, row label, one per day, then the total. A 30-day period gives 33
				// columns.
				listaNomiColonne.add("Utente");
				listaGruppoColonne.add(strGenerale);
				listaNomiColonne.add("");
				// aggiunge le colonne relative alle date del periodo
				for(int i = 0; i < listaDate.size(); i++) {
					listaGruppoColonne.add(strGenerale);
					listaNomiColonne.add("");
				}
				// aggiungo la colonna "Tot. Ore"
				listaGruppoColonne.add(strGenerale);
				listaNomiColonne.add("Tot. Ore");
				
				// scorro la l'elenco utenti
				// elaborando i dati relativi alle timbrature nel periodo selezionato
				Iterator iUte = mappaUtenti.keySet().iterator();
				// Users are taken in the map's insertion order. Null entries are skipped.
				while(iUte.hasNext()) {
					Utente user = (Utente )mappaUtenti.get(iUte.next());
					if(user != null) {
						// recupero la mappa delle ore lavorative per blocco del periodo in base alla configurazione della timbratrice
						LinkedHashMap<String,LinkedList> mappaListeOreLavPerBlocco = gestTimbra.getMappaListeOreLavPerBlocco(conn,dataInizioTS, dataFineTS, null, user,mappaConfigTimbratrice,rb);
						// Contract hours per day for the user. A day missing from this map counts
						// as 0 contract hours.
						LinkedHashMap mappaOreContratto = gestTimbra.getMappaOreDaContrattoFromListaDate(listaDateTS, user, true);

						// Definisco le liste dei valori totali per ogni giorno del periodo
						LinkedList listaTimbrata = new LinkedList<>();
						// Five parallel per-day lists. Index i belongs to the i-th key of
						// mappaListeOreLavPerBlocco.
						LinkedList listaOrd = new LinkedList<>();
						LinkedList listaExtra = new LinkedList<>();
						LinkedList listaAssenza = new LinkedList<>();
						LinkedList listaContratto = new LinkedList<>();
						// recupero dalla mappaListeOreLavPerBlocco le ore lavorate per ogni data contrattuale
						Iterator iMappa = mappaListeOreLavPerBlocco.keySet().iterator();
						// The day columns line up with the header only when this map holds one key
						// per day of listaDate, in the same order.
						while(iMappa.hasNext()) {
							// recupero le ore fatte nella giornata di riferimento
							String  dataTS = (String )iMappa.next();
							// Contract hours are unboxed from the map, defaulting to 0 for a
							// missing day.
							double oreContratto = mappaOreContratto.get(dataTS) != null ? (double )mappaOreContratto.get(dataTS) : 0;
							LinkedList listaOreBloc = (LinkedList )mappaListeOreLavPerBlocco.get(dataTS);
							double oreTimbrate = 0;
							
							// scorro l'intera lista che contiene le ore lavorate nei vari blocchi del giorno di riferimento
							Iterator iLista = listaOreBloc.iterator();
							// A day's stamped hours are the sum of its work blocks.
							while(iLista.hasNext()) {
								Double ore = (Double )iLista.next();
								oreTimbrate = oreTimbrate+ore;
							}
							// aggiungo il totale ore giornaliero e le ore da contratto del giorno
							listaTimbrata.add(oreTimbrate);
							// Contract hours are kept per day so the printing loops below can tell
							// a day with no contract hours from one with no stamps.
							listaContratto.add(oreContratto);

							// se ho timbrato le stesse ore da contratto (ordinario)
							if(oreTimbrate == oreContratto) {
								// Ore ordinario = ore lavorate
								// Ore straordinario = 0
								//Ore assenza = 0
								listaOrd.add(oreTimbrate);
								// Exact match: all hours are ordinary, with no overtime and no
								// absence. This branch needs exact double equality between the two
								// values.
								listaExtra.add(new Double(0));
								listaAssenza.add(new Double(0));
							} else {
								// se ho fatto meno ore di quelle da contratto
								if(oreTimbrate < oreContratto) {
									// Ore ordinario = ore lavorate
									// Ore straordinario = 0
									// Ore assenza = (Ore da contratto) - (Ore timbrate)
									
									listaOrd.add(oreTimbrate);
									listaExtra.add(new Double(0));
									// Short day: ordinary hours equal the stamped hours, and the
									// gap is absence. Contract 8 and stamped 6 give ordinary 6,
									// overtime 0, absence 2.
									listaAssenza.add(oreContratto-oreTimbrate);
								} else {
									// se ho fatto più ore di quelle da contratto
									// Ore ordinario = Ore da contratto
									// Ore straordinario = (Ore timbrate) - (Ore da contratto) 
									// Ore assenza = 0
									listaOrd.add(oreContratto);
									// Long day: ordinary hours are capped at the contract, and the
									// excess is overtime. Contract 8 and stamped 9.5 give ordinary
									// 8, overtime 1.5, absence 0.
									listaExtra.add(oreTimbrate-oreContratto);
									listaAssenza.add(new Double(0));
								}

							}

						}
						
						// aggiungo la riga di intestazione per l'utente corrente
						LinkedList<Object> listaValoriRiga = new LinkedList<>();
						// First row of the block: username, an empty label cell, the day numbers
						// and an empty total cell.
						listaValoriRiga.add(user.getUsername());
						listaValoriRiga.add("");
						// Usando la lista delle date del periodo 
						// inserisco in colonne ordinate i giorni del periodo
						for(int i = 0; i < listaDate.size(); i++) {
							listaValoriRiga.add((String )listaDate.get(i));
						}
						listaValoriRiga.add("");
						listaRighe.add(listaValoriRiga);

						// Riga timbrato
						listaValoriRiga = new LinkedList<>();
						listaValoriRiga.add("");
						// Row of stamped hours. Each positive day is formatted through
						// StringUtility.getHHMMFromDouble.
						listaValoriRiga.add("Timbrature");
						double totOreTimPeriodo = 0;
						for(int i = 0; i < listaTimbrata.size(); i++) {
							Double oreTimbr = (Double )listaTimbrata.get(i);
							Double oreContratto = (Double )listaContratto.get(i);
							totOreTimPeriodo = totOreTimPeriodo+oreTimbr;
							// Day cell rules: positive hours are formatted; zero hours on a day
							// with contract hours leave the cell empty; zero hours on a day
							// without contract hours show "-".
							String strOreTimbr = oreTimbr > 0 ? StringUtility.getHHMMFromDouble(oreTimbr) : "";
							if(oreTimbr == 0 && oreContratto == 0)
								strOreTimbr = "-";
							listaValoriRiga.add(strOreTimbr);
						}
						// The period total is formatted with getStrFromDouble as a plain number,
						// unlike the day cells.
						listaValoriRiga.add(StringUtility.getStrFromDouble(totOreTimPeriodo));
						listaRighe.add(listaValoriRiga);

						// Riga ordinario
						listaValoriRiga = new LinkedList<>();
						listaValoriRiga.add("");
						// Row of ordinary hours, with the same cell rules and the same kind of
						// total as the stamped row.
						listaValoriRiga.add("ordinario");
						double totOreOrdPeriodo = 0;
						for(int i = 0; i < listaOrd.size(); i++) {
							Double oreOrd = (Double )listaOrd.get(i);
							Double oreContratto = (Double )listaContratto.get(i);
							totOreOrdPeriodo = totOreOrdPeriodo+oreOrd;
							String strOreOrd = oreOrd > 0 ? StringUtility.getHHMMFromDouble(oreOrd) : "";
							if(oreOrd == 0 && oreContratto == 0)
								strOreOrd = "-";
							listaValoriRiga.add(strOreOrd);
						}
						listaValoriRiga.add(StringUtility.getStrFromDouble(totOreOrdPeriodo));
						listaRighe.add(listaValoriRiga);

						// Riga straordinario
						listaValoriRiga = new LinkedList<>();
						listaValoriRiga.add("");
						// Row of overtime hours, with the same cell rules.
						listaValoriRiga.add("Straordinario");
						double totOreExtraPeriodo = 0;
						for(int i = 0; i < listaExtra.size(); i++) {
							Double oreExtra = (Double )listaExtra.get(i);
							Double oreContratto = (Double )listaContratto.get(i);
							totOreExtraPeriodo = totOreExtraPeriodo+oreExtra;
							String strOreExtra = oreExtra > 0 ? StringUtility.getHHMMFromDouble(oreExtra) : "";
							if(oreExtra == 0 && oreContratto == 0)
								strOreExtra = "-";
							listaValoriRiga.add(strOreExtra);
						}
						listaValoriRiga.add(StringUtility.getStrFromDouble(totOreExtraPeriodo));
						listaRighe.add(listaValoriRiga);

						// Riga Assenze
						listaValoriRiga = new LinkedList<>();
						listaValoriRiga.add("");
						// Row of absence hours, with the same cell rules. Absence is only counted
						// on days where the contract hours exceed the stamped hours.
						listaValoriRiga.add("Assenze");
						double totOreAssenzaPeriodo = 0;
						for(int i = 0; i < listaAssenza.size(); i++) {
							Double oreAssenza = (Double )listaAssenza.get(i);
							Double oreContratto = (Double )listaContratto.get(i);
							totOreAssenzaPeriodo = totOreAssenzaPeriodo+oreAssenza;
							String strOreAssenza = oreAssenza > 0 ? StringUtility.getHHMMFromDouble(oreAssenza) : "";
							if(oreAssenza == 0 && oreContratto == 0)
								strOreAssenza = "-";
							listaValoriRiga.add(strOreAssenza);
						}
						listaValoriRiga.add(StringUtility.getStrFromDouble(totOreAssenzaPeriodo));
						listaRighe.add(listaValoriRiga);

						// inserisco una riga vuota per separare i dati dei vari utenti
						listaValoriRiga = new LinkedList<>();
						// Separator row of empty strings. The writer skips only rows that are
						// empty lists, so this one is written and shows as a blank line between
						// users.
						listaValoriRiga.add("");
						listaValoriRiga.add("");
						for(int i = 0; i < listaDate.size(); i++) {
							listaValoriRiga.add("");
						}
						listaValoriRiga.add("");
						listaRighe.add(listaValoriRiga);
					}
				}


				datiSheet.setListaGruppoColonne(listaGruppoColonne);
				datiSheet.setListaNomiColonne(listaNomiColonne);
				datiSheet.setListaRighe(listaRighe);
				// The sheet is added even when every user was null.
				listaDatiSheet.add(datiSheet);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}

		return listaDatiSheet;
	}


	/**
	 * Builds the spreadsheet data sets for the activities, their data entries
	 * and the related articles, services and absences, from a list of activity
	 * ids.
	 */
	@SuppressWarnings("unchecked")
	public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaAttivita(
			Connection conn, LinkedList listaID,
			LinkedHashMap mappaValoriExtra, Utente utente, ResourceBundle rb) {
		// Adds two sheets: "Generale" with one row per activity, then "Dati Attivita" with one row
		// for each article, service or absence of each activity's data entries.
		LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();
		try {
			if (listaID != null && !listaID.isEmpty()) {
				GestioneAttivita gestAtt = new GestioneAttivita();
				GestioneUtente gestUtente = new GestioneUtente();
				// All users, used to print the username of each data entry.
				LinkedHashMap mappaUtenti = gestUtente.getElencoUtenti(conn, rb);
				boolean viewCliente = utente != null ? utente.getCodAzioniPermesse().contains("ViewCliente") : true;
				boolean viewFornitore = utente != null ? utente.getCodAzioniPermesse().contains("ViewFornitore") : true;
				// mappaValoriExtra must be non-null. Its search filters are reused to load the
				// data entries, and a missing filter map is replaced by an empty one.
				LinkedHashMap mappaFiltriAttivitaDati = (LinkedHashMap) mappaValoriExtra.get("mappaFiltriAttivitaDatiSearch");
				if (mappaFiltriAttivitaDati == null) {
					mappaFiltriAttivitaDati = new LinkedHashMap();
				}
				/*
				 * SHEET GENERALE
				 */
				DatiSheetXls datiSheet = new DatiSheetXls();
				datiSheet.setNomeSheet("Generale");
				LinkedList<String> listaGruppoColonne = new LinkedList<String>();
				LinkedList<String> listaNomiColonne = new LinkedList<String>();
				LinkedList<LinkedList<Object>> listaRighe = new LinkedList<LinkedList<Object>>();
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewAttivita.codice", ""));
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewAttivita.nome", ""));
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewAttivita.descrizione", ""));
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewAttivita.contatto", ""));
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewAttivita.stato", ""));
				// The activities are loaded once and walked by both sheets.
				LinkedList listaAttivita = gestAtt.getElencoAttivitaFromListaID(conn, listaID, rb);
				if (listaAttivita.size() > 0) {
					Iterator iAtt = listaAttivita.iterator();
					while (iAtt.hasNext()) {
						Attivita attivita = (Attivita) iAtt.next();
						if (attivita != null) {
							LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
							listaValoriRiga.add(attivita.getCodice());
							listaValoriRiga.add(attivita.getNome());
							listaValoriRiga.add(attivita.getDescrizione());
							String contatto = "";
							if (attivita.getContatto() != null) {
								// The contact is shown only if the user may view clients or
								// suppliers respectively.
								if (attivita.getContatto() instanceof Cliente && viewCliente) {
									Cliente cli = (Cliente) attivita.getContatto();
									try {
										contatto = cli.getCodice() + "- " + cli.getNome() + " " + cli.getCognome();
									} catch (Exception err) {
									}
								} else if (attivita.getContatto() instanceof Fornitore && viewFornitore) {
									Fornitore forn = (Fornitore) attivita.getContatto();
									try {
										contatto = forn.getCodice() + "- " + forn.getNome() + " " + forn.getCognome();
									} catch (Exception err) {
									}
								}
							}
							listaValoriRiga.add(contatto);
							// The state name, or an empty string when there is none.
							listaValoriRiga.add(attivita.getStato() != null ? attivita.getStato().getNome() : "");
							listaRighe.add(listaValoriRiga);
						}
					}
				}
				datiSheet.setListaGruppoColonne(listaGruppoColonne);
				datiSheet.setListaNomiColonne(listaNomiColonne);
				datiSheet.setListaRighe(listaRighe);
				listaDatiSheet.add(datiSheet);
				/*
				 * END SHEET GENERALE
				 */
				/*
				 * SHEET DATI ATTIVITà
				 */
				datiSheet = new DatiSheetXls();
				// Sixteen columns: five activity columns followed by eleven data-entry columns.
				datiSheet.setNomeSheet("Dati Attivita");
				listaGruppoColonne = new LinkedList<String>();
				listaNomiColonne = new LinkedList<String>();
				listaRighe = new LinkedList<LinkedList<Object>>();
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewAttivita.codice", ""));
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewAttivita.nome", ""));
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewAttivita.descrizione", ""));
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewAttivita.contatto", ""));
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewAttivita.stato", ""));
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewAttivitaDati.data", ""));
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewAttivitaDati.spese", ""));
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewAttivitaDati.stato", ""));
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewAttivitaDati.user", ""));
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewAttivitaDati.descSpese", ""));
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewAttivitaDati.note", ""));
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewAttivitaDati.codice", ""));
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewAttivitaDati.nome", ""));
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewAttivitaDati.descrizione", ""));
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewAttivitaDati.unitaMisura", ""));
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewAttivitaDati.qta", ""));
				// Column count used to pad rows that lack the object part, so every row reaches 16
				// cells.
				int numeroColonne = listaGruppoColonne.size();
				if (listaAttivita.size() > 0) {
					// The data-entry search object comes from the "fOggetto" filter. Without one,
					// a new object is created with the state that getStatoAttivitaDatiFromId
					// returns for id 4.
					AttivitaDati attivitaDatiSearch = (AttivitaDati) mappaFiltriAttivitaDati.get("fOggetto");
					if (attivitaDatiSearch == null) {
						attivitaDatiSearch = new AttivitaDati();
						attivitaDatiSearch.setStato(gestAtt.getStatoAttivitaDatiFromId(4, rb));
					}
					Iterator iAtt = listaAttivita.iterator();
					while (iAtt.hasNext()) {
						Attivita attivita = (Attivita) iAtt.next();
						if (attivita != null) {
							LinkedList<Object> listaValoriRigaGenerale = new LinkedList<Object>();
							listaValoriRigaGenerale.add(attivita.getCodice());
							listaValoriRigaGenerale.add(attivita.getNome());
							listaValoriRigaGenerale.add(attivita.getDescrizione());
							String contatto = "";
							if (attivita.getContatto() != null) {
								if (attivita.getContatto() instanceof Cliente && viewCliente) {
									Cliente cli = (Cliente) attivita.getContatto();
									try {
										contatto = cli.getCodice() + "- " + cli.getNome() + " " + cli.getCognome();
									} catch (Exception err) {
									}
								} else if (attivita.getContatto() instanceof Fornitore && viewFornitore) {
									Fornitore forn = (Fornitore) attivita.getContatto();
									try {
										contatto = forn.getCodice() + "- " + forn.getNome() + " " + forn.getCognome();
									} catch (Exception err) {
									}
								}
							}
							listaValoriRigaGenerale.add(contatto);
							listaValoriRigaGenerale.add(attivita.getStato() != null ? attivita.getStato().getNome() : "");
							// The same search object is reused for every activity. Its activity id
							// is overwritten and stored again under "fOggetto" before each query,
							// so after the loop it holds the last activity's id.
							attivitaDatiSearch.setIdAttivita(attivita.getId());
							mappaFiltriAttivitaDati.put("fOggetto", attivitaDatiSearch);
							// Entries are ordered by user, then by the date padded to 15
							// characters with leading zeros, so digit strings of different lengths
							// compare correctly as text, then by id, each descending.
							String orderBy = "idUser DESC, lpad(data,15,'0') DESC, id DESC";
							LinkedList listaAttivitaDati = new LinkedList();
							try {
								// This call uses utente.getIdUser(), so a null utente throws here.
								// The inner catch keeps the empty list, and the activity still
								// gets its padded row.
								listaAttivitaDati = gestAtt.getElencoAttivitaDatiFromListaID(conn, gestAtt.getElencoIDAttivitaDati(conn, mappaFiltriAttivitaDati, utente.getIdUser(), orderBy), rb);
							} catch (Exception err) {
								err.printStackTrace();
							}
							// When a list of selected object ids is given under "fListaIdObj", the
							// loaded entries are passed with it to
							// cancellaAttivitaDatiObjNonPresentiInLista.
							LinkedList listaIdObjSelezionati = mappaFiltriAttivitaDati != null ? (LinkedList) mappaFiltriAttivitaDati.get("fListaIdObj") : null;
							if (listaIdObjSelezionati != null && !listaIdObjSelezionati.isEmpty()) {
								gestAtt.cancellaAttivitaDatiObjNonPresentiInLista(listaAttivitaDati, listaIdObjSelezionati);
							}
							// Scrivo Dati Att Dati
							LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
							// With entries, each entry produces rows. Without entries, the
							// activity gets a single row of its five fields padded to 16.
							if (listaAttivitaDati.size() > 0) {
								// ottengo i riepiloghi
								HashMap mappaRiepiloghi = gestAtt.getMappaRiepiloghiFromListaAttivitaDati(conn, listaAttivitaDati, utente.getIdUser(), rb);
								// The summary maps are keyed by data-entry id. The three object
								// maps must be present, because get is called on them without a
								// null check.
								HashMap mappaRiepilogoPerIdAttDati = (HashMap) mappaRiepiloghi.get("mappaRiepilogo");
								HashMap mappaArtQtaServiziPerIdAttDati = (HashMap) mappaRiepiloghi.get("mappaListaServizi");
								HashMap mappaArtQtaArticoliPerIdAttDati = (HashMap) mappaRiepiloghi.get("mappaListaArticoli");
								HashMap mappaArtQtaAssenzePerIdAttDati = (HashMap) mappaRiepiloghi.get("mappaListaAssenze");
								Iterator iDatiAtt = listaAttivitaDati.iterator();
								while (iDatiAtt.hasNext()) {
									AttivitaDati attivitaDati = (AttivitaDati) iDatiAtt.next();
									if (attivitaDati != null) {
										LinkedList<Object> listaValoriRigaAttDati = new LinkedList<Object>();
										// Six entry values: date, expenses with two decimals,
										// state, username, expense description, notes.
										listaValoriRigaAttDati.add(StringUtility.getDataFromTimeStamp(attivitaDati.getData(), "dd-MM-yyyy"));
										listaValoriRigaAttDati.add(StringUtility.getStrFromDouble(attivitaDati.getSpese(), 2));
										listaValoriRigaAttDati.add(attivitaDati.getStato() != null ? attivitaDati.getStato().getNome() : "");
										Utente user = (Utente) mappaUtenti.get(attivitaDati.getIdUser());
										listaValoriRigaAttDati.add(user != null ? user.getUsername() : "");
										listaValoriRigaAttDati.add(attivitaDati.getDescSpese());
										listaValoriRigaAttDati.add(attivitaDati.getNote());
										LinkedList listaServizi = (LinkedList) mappaArtQtaServiziPerIdAttDati.get(attivitaDati.getId());
										LinkedList listaArticoli = (LinkedList) mappaArtQtaArticoliPerIdAttDati.get(attivitaDati.getId());
										LinkedList listaAssenze = (LinkedList) mappaArtQtaAssenzePerIdAttDati.get(attivitaDati.getId());
										// Services, articles and absences are merged in that order
										// into one list. All of them are ArticoloQta, and each
										// one's article must be non-null.
										LinkedList listaAllObj = new LinkedList();
										if (listaServizi != null) {
											listaAllObj.addAll(listaServizi);
										}
										if (listaArticoli != null) {
											listaAllObj.addAll(listaArticoli);
										}
										if (listaAssenze != null) {
											listaAllObj.addAll(listaAssenze);
										}
										if (!listaAllObj.isEmpty()) {
											Iterator iObj = listaAllObj.iterator();
											while (iObj.hasNext()) {
												ArticoloQta artQta = (ArticoloQta) iObj.next();
												Articolo articolo = (Articolo) artQta.getArticolo();
												String strUnitaMisura = "";
												if (articolo.getUnitaMisura() != null) {
													strUnitaMisura = articolo.getUnitaMisura().getCodice();
												}
												LinkedList<Object> listaValoriRigaAttDatiObj = new LinkedList<Object>();
												listaValoriRigaAttDatiObj.add(articolo.getCodice());
												listaValoriRigaAttDatiObj.add(articolo.getNome());
												listaValoriRigaAttDatiObj.add(articolo.getDescrizione());
												listaValoriRigaAttDatiObj.add(strUnitaMisura);
												listaValoriRigaAttDatiObj.add(StringUtility.getStrFromDouble(artQta.getQta()));
												// listaValoriRiga is a reused buffer. The row is
												// copied into a new list before clear, otherwise the
												// stored row would be emptied as well.
												listaValoriRiga.addAll(listaValoriRigaGenerale);
												listaValoriRiga.addAll(listaValoriRigaAttDati);
												listaValoriRiga.addAll(listaValoriRigaAttDatiObj);
												// Sixteen values: five activity fields, six entry
												// fields and five object fields.
												listaRighe.add(new LinkedList(listaValoriRiga));
												listaValoriRiga.clear();
											}
										} else {
											// An entry without objects gets one row, padded with
											// empty strings from its 11 values up to 16.
											listaValoriRiga.addAll(listaValoriRigaGenerale);
											listaValoriRiga.addAll(listaValoriRigaAttDati);
											for (int i = listaValoriRiga.size(); i < numeroColonne; i++) {
												listaValoriRiga.add("");
											}
											listaRighe.add(new LinkedList(listaValoriRiga));
											listaValoriRiga.clear();
										}
									}
								}
							} else {
								// No entries: the five activity values are padded with empty
								// strings up to 16.
								listaValoriRiga.addAll(listaValoriRigaGenerale);
								for (int i = listaValoriRiga.size(); i < numeroColonne; i++) {
									listaValoriRiga.add("");
								}
							}
							// After the entries branch the buffer was just cleared, so this adds
							// an empty list, which getXlsFromListaDatiSheet skips without using a
							// row. After the no-entries branch, it adds the padded activity row.
							listaRighe.add(new LinkedList(listaValoriRiga));
							listaValoriRiga.clear();
						}
					}
				}
				datiSheet.setListaGruppoColonne(listaGruppoColonne);
				datiSheet.setListaNomiColonne(listaNomiColonne);
				datiSheet.setListaRighe(listaRighe);
				listaDatiSheet.add(datiSheet);
			}
		} catch (Exception err) {
			// Errors print the stack trace. The Generale sheet stays in the list if it had already
			// been added.
			err.printStackTrace();
		}
		return listaDatiSheet;
	}


    /**
     * Costruisce le sheet (documenti e articoli) degli ordini fornitore indicati in listaID.
     *
     * @return la lista di {@link DatiSheetXls}
     */
    public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaOrdForn(Connection conn, LinkedList listaID, String tipo, LinkedHashMap mappaValoriExtra, ResourceBundle rb) {
        // Declared without values and assigned separately for the document sheet and the article
        // sheet.
        DatiSheetXls datiSheet;
        LinkedList<String> listaGruppoColonne;
        LinkedList<String> listaNomiColonne;
        LinkedList<LinkedList<Object>> listaRighe;
        // Receives a "doc-" sheet with 36 columns per supplier order (Generale 10, Destinazione
        // 12, Contabile 8, Importi 6) and an "Articoli" sheet with 13 columns per order line.
        LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();
        try {
            // A null or empty listaID returns an empty list.
            if (listaID != null && !listaID.isEmpty()) {
                //creo la sheet per i documenti
                GestioneOrdineFornitore gestDoc = new GestioneOrdineFornitore();
                //creo lo strTipo
                String strTipo = "---";
                // Only "ORDINEFORN" gets a label from the bundle. Any other tipo names the sheet
                // "doc----".
                if ("ORDINEFORN".equals(tipo)) {
                    strTipo = StringUtility.getStrLocale(rb, "gestOrdineFornitore.tipoOrdForn", "");
                }
                //*******  SHEET GENERALE *************
                datiSheet = new DatiSheetXls();
                //nomeSheet
                datiSheet.setNomeSheet("doc-" + strTipo);
                //colonne
                listaGruppoColonne = new LinkedList<String>();
                listaNomiColonne = new LinkedList<String>();
                //listaValoriRiga
                listaRighe = new LinkedList<LinkedList<Object>>();
                //-- dati generali documento --
                listaGruppoColonne.add("Generale");
                // Ten general columns. Their order fixes the order of the values added below.
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.numeroOrdForn", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.dataOrdForn", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.causaleMagazzino", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.generaMovimentoMagazzino", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.generaCostoPrezzo", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.vostroRiferimento", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.tipo", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.fornitore", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.annotazioni", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.stato", ""));
                //--- destinazione merce --
                listaGruppoColonne.add("Destinazione");
                // Twelve destination columns, starting with delivery times and the destination
                // client.
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.tempiConsegna", ""));
                listaGruppoColonne.add("Destinazione");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.cliente", ""));
                listaGruppoColonne.add("Destinazione");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestSede.indirizzo", ""));
                listaGruppoColonne.add("Destinazione");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestSede.citta", ""));
                listaGruppoColonne.add("Destinazione");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestSede.cap", ""));
                listaGruppoColonne.add("Destinazione");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestSede.provincia", ""));
                listaGruppoColonne.add("Destinazione");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestSede.telefono", ""));
                listaGruppoColonne.add("Destinazione");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestSede.fax", ""));
                listaGruppoColonne.add("Destinazione");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestSede.nazione", ""));
                listaGruppoColonne.add("Destinazione");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestSede.mail", ""));
                listaGruppoColonne.add("Destinazione");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestSede.mobile", ""));
                listaGruppoColonne.add("Destinazione");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestSede.riferimento", ""));
                //-- dati contabili --
                listaGruppoColonne.add("Contabile");
                // Eight accounting columns. The bank fields use the supplier bundle keys.
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFornitore.banca", ""));
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFornitore.iban", ""));
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFornitore.abi", ""));
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFornitore.cab", ""));
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFornitore.condPay", ""));
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFornitore.aliquotaIva", ""));
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.myBanca", ""));
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.dataInizioCalcoloPagamenti", ""));
                //--- importi documento --
                listaGruppoColonne.add("Importi");
                // Six amount columns with fixed labels, filled from the totals map.
                listaNomiColonne.add("Lordo");
                listaGruppoColonne.add("Importi");
                listaNomiColonne.add("Netto");
                listaGruppoColonne.add("Importi");
                listaNomiColonne.add("Imponibile");
                listaGruppoColonne.add("Importi");
                listaNomiColonne.add("iva");
                listaGruppoColonne.add("Importi");
                listaNomiColonne.add("tot. Doc.");
                listaGruppoColonne.add("Importi");
                listaNomiColonne.add("tot. Pagare");
                //recupero l' elenco dei documenti su cui riportare i dati
                LinkedList listaOrdForn = gestDoc.getElencoOrdFornFromListaID(conn, listaID, rb);
                // Orders are loaded once and reused for the article sheet.
                if (listaOrdForn.size() > 0) {
                    for (Iterator iOrdForn = listaOrdForn.iterator(); iOrdForn.hasNext();) {
                        DocumentoOrdineFornitore docOrdForn = (DocumentoOrdineFornitore) iOrdForn.next();
                        if (docOrdForn != null) {
                            //dati extra dal documento (opzionali)
                            String strCausale = "---";
                            // Each optional field has its own try, so one missing part leaves only
                            // that cell at "---".
                            try {
                                strCausale = docOrdForn.getCausaleMagazzino().getNome();
                            } catch (Exception e) {
                            }
                            String strCodPay = "---";
                            try {
                                strCodPay = docOrdForn.getContabile().getCondizioniPagamento().getCodice();
                            } catch (Exception e) {
                            }
                            String strAliquotaOrdForn = "---";
                            try {
                                strAliquotaOrdForn = docOrdForn.getContabile().getAliquotaIva().getNome();
                            } catch (Exception e) {
                            }
                            //stato
                            String strStato = "---";
                            try {
                                strStato = docOrdForn.getStato().getNome();
                            } catch (Exception e) {
                            }
                            //genera movimento
                            String strGeneraMovMag = "SI";
                            // Any value other than "NO", including null, shows "SI". The
                            // cost/price flag below follows the same rule.
                            if ("NO".equals(docOrdForn.getGeneraMovMag())) {
                                strGeneraMovMag = "NO";
                            }
                            //genera c/p/i
                            String strGeneraCPI = "SI";
                            if ("NO".equals(docOrdForn.getGeneraCostoPrezzo())) {
                                strGeneraCPI = "NO";
                            }
                            //myBanca
                            String strMyBanca = "---";
                            try {
                                // The company's own bank is shown by its bank name.
                                strMyBanca = docOrdForn.getMyBanca().getBanca();
                            } catch (Exception e) {
                            }
                            //mappa dati relativi al documento
                            HashMap mappaDatiOrdForn = gestDoc.getMappaDatiOrdineFornitorePerForm(docOrdForn);
                            LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
                            //valori mappa
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "numeroOrdForn", ""));
                            // The order date is shown as dd-MM-yyyy.
                            listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiOrdForn, "dataOrdForn", ""), "dd-MM-yyyy"));
                            //valori dati extra
                            listaValoriRiga.add(strCausale);
                            listaValoriRiga.add(strGeneraMovMag);
                            listaValoriRiga.add(strGeneraCPI);
                            //valori mappa
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "vostroRiferimentoOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "tipoOrdForn", ""));
                            // The supplier is shown as code, name and surname joined by spaces.
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "codiceFornOrdForn", "") + " " + StringUtility.getValueFromKey(mappaDatiOrdForn, "nomeFornOrdForn", "") + " " + StringUtility.getValueFromKey(mappaDatiOrdForn, "cognomeFornOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "annotazioniOrdForn", ""));
                            //dati extra
                            listaValoriRiga.add(strStato);
                            //valori
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "tempiConsegnaOrdForn", ""));
                            // The destination client is shown as code and surname only.
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "codiceCliOrdForn", "") + " " + StringUtility.getValueFromKey(mappaDatiOrdForn, "cognomeCliOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "indirizzoDestinazioneOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "cittaDestinazioneOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "capDestinazioneOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "provinciaDestinazioneOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "telefonoDestinazioneOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "faxDestinazioneOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "nazioneDestinazioneOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "mailDestinazioneOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "mobileDestinazioneOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "riferimentoDestinazioneOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "bancaFornOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "ibanFornOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "abiFornOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "cabFornOrdForn", ""));
                            listaValoriRiga.add(strCodPay);
                            listaValoriRiga.add(strAliquotaOrdForn);
                            listaValoriRiga.add(strMyBanca);
                            // The start date for payment calculation is shown as dd-MM-yyyy and
                            // closes the accounting block.
                            listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiOrdForn, "dataInizioCalcoloPagamentiOrdForn", ""), "dd-MM-yyyy"));
                            //--- importi dalla mappa calcoli ---
                            HashMap mappaTotali = new HashMap();
                            // Totals are computed into a fresh map for each order and read by
                            // their "{#...}" keys.
                            gestDoc.aggiornaValoriCalcoli(conn, rb, docOrdForn, mappaTotali);
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#lordoMerce}", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#nettoMerce}", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#imponibileTot}", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#ivaTot}", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#totaleDoc}", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#totalePagare}", ""));
                            //inserisco la riga nella lista di righe
                            listaRighe.add(listaValoriRiga);
                        }
                    }
                }
                //aggiungo alla sheet generale
                datiSheet.setListaGruppoColonne(listaGruppoColonne);
                datiSheet.setListaNomiColonne(listaNomiColonne);
                datiSheet.setListaRighe(listaRighe);
                // The document sheet is stored before the article sheet is built.
                listaDatiSheet.add(datiSheet);

                //*******  SHEET ARTICOLI *************
                datiSheet = new DatiSheetXls();
                //nomeSheet
                datiSheet.setNomeSheet("Articoli");
                //colonne
                listaGruppoColonne = new LinkedList<String>();
                listaNomiColonne = new LinkedList<String>();
                //listaValoriRiga
                listaRighe = new LinkedList<LinkedList<Object>>();
                //-- dati generali documento --
                listaGruppoColonne.add("Generale");
                // Thirteen columns: four general, one "Importi" total and eight article columns.
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.numeroOrdForn", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.dataOrdForn", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.tipo", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.fornitore", ""));
                //importo
                listaGruppoColonne.add("Importi");
                listaNomiColonne.add("Imponibile");
                //--  ARTICOLI --
                listaGruppoColonne.add("Articoli");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.codice", ""));
                listaGruppoColonne.add("Articoli");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.descrizione", ""));
                listaGruppoColonne.add("Articoli");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.unitaMisura", ""));
                listaGruppoColonne.add("Articoli");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.qta", ""));
                listaGruppoColonne.add("Articoli");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.prezzo", ""));
                listaGruppoColonne.add("Articoli");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.sconto", ""));
                listaGruppoColonne.add("Articoli");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.imponibile", ""));
                listaGruppoColonne.add("Articoli");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.iva", ""));
                if (listaOrdForn.size() > 0) {
                    for (Iterator iOrdForn = listaOrdForn.iterator(); iOrdForn.hasNext();) {
                        DocumentoOrdineFornitore docOrdForn = (DocumentoOrdineFornitore) iOrdForn.next();
                        //recupero la mappa degli articoli
                        if (docOrdForn != null) {
                            // Each order must have a non-null line map.
                            LinkedHashMap mappaArticoli = docOrdForn.getMappaArticoli();
                            for (Iterator iMapArt = mappaArticoli.keySet().iterator(); iMapArt.hasNext();) {
                                //recupero l' articolo
                                ArticoloOrdineFornitore articolo = (ArticoloOrdineFornitore) mappaArticoli.get(iMapArt.next());
                                LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
                                //mappa dati relativi al documento
                                HashMap mappaDatiOrdForn = gestDoc.getMappaDatiOrdineFornitorePerForm(docOrdForn);
                                //valori mappa
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "numeroOrdForn", ""));
                                // Order data and totals are computed again for each line, so every
                                // line of an order repeats the same number, date, type, supplier
                                // and total taxable amount.
                                listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiOrdForn, "dataOrdForn", ""), "dd-MM-yyyy"));
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "tipoOrdForn", ""));
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "codiceFornOrdForn", "") + " " + StringUtility.getValueFromKey(mappaDatiOrdForn, "nomeFornOrdForn", "") + " " + StringUtility.getValueFromKey(mappaDatiOrdForn, "cognomeFornOrdForn", ""));
                                //mappa totali del documento
                                HashMap mappaTotali = new HashMap();
                                gestDoc.aggiornaValoriCalcoli(conn, rb, docOrdForn, mappaTotali);
                                // This is the order-level taxable total, separate from the line's
                                // own taxable amount later in the row.
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#imponibileTot}", ""));
                                listaValoriRiga.add(articolo.getCodiceArticolo());
                                //descrizione
                                String strDescrizione = StringUtility.aCapoToBR_html(articolo.getDescrizione());
                                // The description passes through StringUtility.aCapoToBR_html.
                                listaValoriRiga.add(strDescrizione);
                                //unità misura
                                String strUnitaMisura = "";
                                if (articolo.getUnitaMisura() != null) {
                                    strUnitaMisura = articolo.getUnitaMisura().getCodice();
                                }
                                //aliquota
                                String strAliquota = "";
                                if (articolo.getAliquotaIva() != null) {
                                    strAliquota = articolo.getAliquotaIva().getCodice();
                                }
                                //inserisco i dati nella riga
                                listaValoriRiga.add(strUnitaMisura);
                                listaValoriRiga.add(StringUtility.getStrFromDouble(articolo.getQta()));
                                // Price and taxable amount are rounded to two decimals by
                                // Utility.arrotonda and suffixed with "€". The discount is
                                // suffixed with "%".
                                listaValoriRiga.add(Utility.arrotonda(articolo.getPrezzoBase(), 2) + "€");
                                listaValoriRiga.add(StringUtility.getStrFromDouble(articolo.getSconto()) + "%");
                                listaValoriRiga.add(Utility.arrotonda(articolo.getImponibile(), 2) + "€");
                                // Thirteen values per line, matching the thirteen headers.
                                listaValoriRiga.add(strAliquota);
                                //aggiungo la riga all' elenco di righe
                                listaRighe.add(listaValoriRiga);
                            }
                        }
                    }
                }
                //aggiungo la sheet articoli
                datiSheet.setListaGruppoColonne(listaGruppoColonne);
                datiSheet.setListaNomiColonne(listaNomiColonne);
                datiSheet.setListaRighe(listaRighe);
                // The article sheet is added even when no order had lines.
                listaDatiSheet.add(datiSheet);
            }
        } catch (Exception e) {
            // A failure in the article part still returns the document sheet.
            e.printStackTrace();
        }
        return listaDatiSheet;
    }
}
