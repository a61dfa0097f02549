/*
 * Turns records loaded through the Gestione* managers into spreadsheet data, and reads
 * spreadsheets back. Each getListaDatiSheetXlsFrom* method loads records by id and fills one or
 * more DatiSheetXls objects. Each object holds two parallel header lists (group title and column
 * name) plus rows of String values, and the method returns them in order. getXlsFromListaDatiSheet
 * renders any such list into an HSSF (.xls) byte stream. readColonneFromFile and infoFileXls
 * locate a header row with getMappaIndiciIntestazione and return the cells below it as text.
 * getFileImportXlsDocInputSistemato rewrites an uploaded import template, and every builder
 * catches its exceptions and returns the list it holds at that moment.
 */
package it.jalrara.logica;

import it.jalrara.bean.Cliente;
import it.jalrara.bean.DatiSheetXls;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.util.Arrays;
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
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import it.jalrara.bean.ArticoloQta;
import it.jalrara.bean.Attivita;
import it.jalrara.bean.AttivitaDati;
import it.jalrara.bean.ArticoloOrdineFornitore;
import it.jalrara.bean.DocumentoOrdineFornitore;
import it.jalrara.bean.ArticoloListino;
import it.jalrara.bean.DocumentoListino;
import it.jalrara.bean.DocumentoScadenze;
import it.jalrara.bean.Banca;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Date;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddressList;

/**
 * The class keeps no instance state apart from its static constants. Every method creates its own
 * managers and collections, so one instance can serve any number of calls and nothing carries over
 * from one export to the next.
 */
public class GestioneFileExcel {

	/**
	 * These are the header labels of the document-input import template, and each one also appears
	 * in LISTA_COLONNE_XLS_INPUTDOC. The supplier-name, CC and bank-code labels are the three that
	 * getFileImportXlsDocInputSistemato matches case-insensitively to attach a drop-down list.
	 */
	public static final String NOME_COL_DATA = 	"Data";
	public static final String NOME_COL_DATA_EVASO = 	"Data Evaso";
	public static final String NOME_COL_NRDOC = 	"Nr.Doc";
	public static final String NOME_COL_IMPORTO = "Importo";
	public static final String NOME_COL_FORNITORI = 	"Nome Fornitori";
	public static final String NOME_COL_CC = 	"CC";
	public static final String NOME_COL_DESCRIZIONE = 	"Descrizione";
	public static final String NOME_COL_COD_BANCA = 	"CodiceBanca";
	/**
	 * This is the required header list of the import template, and its order is the order in which
	 * missing columns are appended. It is declared raw and mutable, and getMappaIndiciIntestazione
	 * only reads it. Renaming an entry changes both the header search and the title written for a
	 * missing column.
	 */
	public static final LinkedList LISTA_COLONNE_XLS_INPUTDOC = new LinkedList<>(Arrays.asList(new String[]{"Data",
			"Data Evaso", "Nr.Doc", "Importo", "Nome Fornitori", "CC", "Descrizione", "CodiceBanca"}));
	/**
	 * These sheet names match the literals used by getFileImportXlsDocInputSistemato: Movimenti is
	 * the data sheet it edits, and the other three are the lookup sheets it deletes and rebuilds
	 * on every call.
	 */
	public static final String NOME_FOGLIO_MOVIMENTI = "Movimenti";
	public static final String NOME_FOGLIO_FORNITORI = "Fornitori";
	public static final String NOME_FOGLIO_CENTRI_COSTO = "CC";
	public static final String NOME_FOGLIO_BANCHE = "Banche";


	/**
	 * Metodo che estrae i dati selezionati per la creazione del file excel
	 */
	public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaClienti(Connection conn, boolean viewCliente, LinkedList listaID, LinkedHashMap mappaValoriExtra, ResourceBundle rb) {
		// The result holds at most one sheet. It stays empty when listaID is null or empty, or
		// when an exception is thrown before the sheet is appended at the very end of the try
		// block.
		LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();

		try {
			if (listaID != null && !listaID.isEmpty()) {

				// instanzio il gestore di clienti
				GestioneClienti gestCli = new GestioneClienti();

				// creo il dati dello sheet
				DatiSheetXls datiSheet = new DatiSheetXls();
				// The name 'Anagrafica' is also used by the supplier export.
				// getXlsFromListaDatiSheet puts consecutive entries with the same name on one
				// sheet, so concatenating both results would stack suppliers under clients, with
				// two blank rows between them.
				datiSheet.setNomeSheet("Anagrafica");

				// listaGruppoColonne and listaNomiColonne are parallel: index i gives the group
				// title and the column name of column i, so every add to one list below is paired
				// with an add to the other. The writer merges adjacent equal titles, so the four
				// groups become merged cells over 10, 15, 15 and 8 columns, 48 in all.
				LinkedList<String> listaGruppoColonne = new LinkedList<String>();
				LinkedList<String> listaNomiColonne = new LinkedList<String>();
				LinkedList<LinkedList<Object>> listaRighe = new LinkedList<LinkedList<Object>>();

				// colonne anagrafica
				listaGruppoColonne.add("Cliente");
				// Column names here are fixed Italian text, unlike most other exports in this
				// class, which read their column names from the ResourceBundle.
				listaNomiColonne.add("codice");
				listaGruppoColonne.add("Cliente");
				listaNomiColonne.add("cod.fiscale");
				listaGruppoColonne.add("Cliente");
				listaNomiColonne.add("p.IVA");
				listaGruppoColonne.add("Cliente");
				listaNomiColonne.add("nome");
				listaGruppoColonne.add("Cliente");
				listaNomiColonne.add("cognome");
				listaGruppoColonne.add("Cliente");
				listaNomiColonne.add("pec");
				listaGruppoColonne.add("Cliente");
				listaNomiColonne.add("codiceSDI");
				listaGruppoColonne.add("Cliente");
				listaNomiColonne.add("mail");
				listaGruppoColonne.add("Cliente");
				listaNomiColonne.add("note");
				listaGruppoColonne.add("Cliente");
				listaNomiColonne.add("stato");

				// colonne della sede amministrativa
				listaGruppoColonne.add("Sede Amministrativa");
				// The administrative and legal site blocks list the same 15 fields in the same
				// order. The row-building code reads the getters of each site in that sequence, so
				// a change to one block must be mirrored in the getter order below.
				listaNomiColonne.add("nazione");
				listaGruppoColonne.add("Sede Amministrativa");
				listaNomiColonne.add("provincia");
				listaGruppoColonne.add("Sede Amministrativa");
				listaNomiColonne.add("cap");
				listaGruppoColonne.add("Sede Amministrativa");
				listaNomiColonne.add("città");
				listaGruppoColonne.add("Sede Amministrativa");
				listaNomiColonne.add("indirizzo");
				listaGruppoColonne.add("Sede Amministrativa");
				listaNomiColonne.add("invio doc.");
				listaGruppoColonne.add("Sede Amministrativa");
				listaNomiColonne.add("mail");
				listaGruppoColonne.add("Sede Amministrativa");
				listaNomiColonne.add("url");
				listaGruppoColonne.add("Sede Amministrativa");
				listaNomiColonne.add("telefono");
				listaGruppoColonne.add("Sede Amministrativa");
				listaNomiColonne.add("mobile");
				listaGruppoColonne.add("Sede Amministrativa");
				listaNomiColonne.add("fax");
				listaGruppoColonne.add("Sede Amministrativa");
				listaNomiColonne.add("riferimento");
				listaGruppoColonne.add("Sede Amministrativa");
				listaNomiColonne.add("distanzaKm");
				listaGruppoColonne.add("Sede Amministrativa");
				listaNomiColonne.add("oreViaggio");
				listaGruppoColonne.add("Sede Amministrativa");
				listaNomiColonne.add("note");

				// colonne della sede legale
				listaGruppoColonne.add("Sede Legale");
				listaNomiColonne.add("nazione");
				listaGruppoColonne.add("Sede Legale");
				listaNomiColonne.add("provincia");
				listaGruppoColonne.add("Sede Legale");
				listaNomiColonne.add("cap");
				listaGruppoColonne.add("Sede Legale");
				listaNomiColonne.add("città");
				listaGruppoColonne.add("Sede Legale");
				listaNomiColonne.add("indirizzo");
				listaGruppoColonne.add("Sede Legale");
				listaNomiColonne.add("invio doc.");
				listaGruppoColonne.add("Sede Legale");
				listaNomiColonne.add("mail");
				listaGruppoColonne.add("Sede Legale");
				listaNomiColonne.add("url");
				listaGruppoColonne.add("Sede Legale");
				listaNomiColonne.add("telefono");
				listaGruppoColonne.add("Sede Legale");
				listaNomiColonne.add("mobile");
				listaGruppoColonne.add("Sede Legale");
				listaNomiColonne.add("fax");
				listaGruppoColonne.add("Sede Legale");
				listaNomiColonne.add("riferimento");
				listaGruppoColonne.add("Sede Legale");
				listaNomiColonne.add("distanzaKm");
				listaGruppoColonne.add("Sede Legale");
				listaNomiColonne.add("oreViaggio");
				listaGruppoColonne.add("Sede Legale");
				listaNomiColonne.add("note");

				// colonne contabile
				listaGruppoColonne.add("Contabile");
				// The cost-centre column belongs to the Contabile group even though its value
				// comes from the client object itself and not from its accounting block.
				listaNomiColonne.add("banca");
				listaGruppoColonne.add("Contabile");
				listaNomiColonne.add("abi");
				listaGruppoColonne.add("Contabile");
				listaNomiColonne.add("cab");
				listaGruppoColonne.add("Contabile");
				listaNomiColonne.add("iban");
				listaGruppoColonne.add("Contabile");
				listaNomiColonne.add("aliquota iva");
				listaGruppoColonne.add("Contabile");
				listaNomiColonne.add("cond. Pagamento");
				listaGruppoColonne.add("Contabile");
				listaNomiColonne.add("Centro Costo");
				listaGruppoColonne.add("Contabile");
				listaNomiColonne.add("note");


				// recupero la mappa dei clienti
				LinkedHashMap mappaClienti = gestCli.getMappaClientiFromListaID(conn, listaID, rb);

				// test view o no
				if (!viewCliente) {
					// The client map has already been loaded at this point, so the query runs even
					// for a user without view permission. Swapping in an empty map keeps both
					// header rows and drops every data row, which gives the user a sheet that
					// shows only the headers.
					mappaClienti = new LinkedHashMap();
				}

				// When the map is empty the header lists are still set below, so the sheet is
				// never missing from the result once listaID is non-empty.
				if (mappaClienti.size() > 0) {

					// Rows follow the key order of the LinkedHashMap returned by the manager. Each
					// key is cast to Integer and only used to fetch its Cliente; a key of another
					// type throws ClassCastException, and the outer catch then returns an empty
					// list.
					for (Iterator iClienti = mappaClienti.keySet().iterator(); iClienti.hasNext();) {
						Integer key = (Integer) iClienti.next();
						Cliente cliente = (Cliente) mappaClienti.get(key);

						// A null map entry is skipped, so the row count can be lower than the
						// number of ids requested.
						if (cliente != null) {

							// creo la lista di valori della riga
							LinkedList<Object> listaValoriRiga = new LinkedList<Object>();

							// aggiungo al riga i vari valori
							listaValoriRiga.add(cliente.getCodice());
							// Values are added in exactly the order of listaNomiColonne. The
							// writer places value i under column i without checking names, so a
							// missing or extra add shifts every later value one column over.
							listaValoriRiga.add(cliente.getCodiceFiscale());
							listaValoriRiga.add(cliente.getPartitaIVA());
							listaValoriRiga.add(cliente.getNome());
							listaValoriRiga.add(cliente.getCognome());
							listaValoriRiga.add(cliente.getPec());
							listaValoriRiga.add(cliente.getCodiceSDI());
							listaValoriRiga.add(cliente.getMail());
							listaValoriRiga.add(cliente.getNote());
							// Nested objects that can be null (the state, both sites and the
							// accounting block) give an empty string instead of a value, so every
							// row still has exactly 48 entries.
							listaValoriRiga.add(cliente.getStato() != null ? cliente.getStato().getNome() : "");

							// valori sede amministrativa
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? cliente.getSedeAmministrativa().getNazione() : "");
							// The null test is repeated for each field because a ternary
							// expression covers only one value. A null site fills all 15 of its
							// cells with empty strings.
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
							// Distance and travel time are numbers and are turned into text with
							// getStrFromDouble. The writer casts every cell value to String and
							// would fail on a boxed number.
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? StringUtility.getStrFromDouble(cliente.getSedeAmministrativa().getDistanzaKm()) : "");
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? StringUtility.getStrFromDouble(cliente.getSedeAmministrativa().getOreViaggio()) : "");
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? cliente.getSedeAmministrativa().getNote() : "");

							// valori sede legale
							listaValoriRiga.add(cliente.getSedeLegale() != null ? cliente.getSedeLegale().getNazione() : "");
							// The legal site mirrors the administrative block field by field,
							// including the two numeric fields converted to text.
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

							// valori sezione contabile
							listaValoriRiga.add(cliente.getContabile() != null ? cliente.getContabile().getBanca() : "");
							// ABI, CAB and IBAN come straight from the accounting block, and each
							// becomes an empty string when the block is missing.
							listaValoriRiga.add(cliente.getContabile() != null ? cliente.getContabile().getAbi() : "");
							listaValoriRiga.add(cliente.getContabile() != null ? cliente.getContabile().getCab() : "");
							listaValoriRiga.add(cliente.getContabile() != null ? cliente.getContabile().getIban() : "");
							// VAT rate and payment terms need a second null check on the nested
							// object, so they use if/else instead of a single ternary. The export
							// writes the code of each, not its name.
							if (cliente.getContabile() != null && cliente.getContabile().getAliquotaIva() != null) {
								listaValoriRiga.add(cliente.getContabile().getAliquotaIva().getCodice());
							} else {
								listaValoriRiga.add("");
							}
							if (cliente.getContabile() != null && cliente.getContabile().getCondizioniPagamento() != null) {
								listaValoriRiga.add(cliente.getContabile().getCondizioniPagamento().getCodice());
							} else {
								listaValoriRiga.add("");
							}
							// The cost centre's name is read from the client object, even though
							// the column is placed in the Contabile group and before the
							// accounting note.
							listaValoriRiga.add(cliente.getCentroCosto() != null ? cliente.getCentroCosto().getNome() : "");
							listaValoriRiga.add(cliente.getContabile() != null ? cliente.getContabile().getNote() : "");

							// aggiungo la riga alla lista di righe
							listaRighe.add(listaValoriRiga);

						}

					}

				}

				// setto i dati dello sheet
				datiSheet.setListaGruppoColonne(listaGruppoColonne);
				// Header lists are set even when no row was produced, so an empty selection or a
				// missing permission still yields a sheet with its two header rows.
				datiSheet.setListaNomiColonne(listaNomiColonne);
				datiSheet.setListaRighe(listaRighe);

				// aggiungo il dati dello sheet alla lista
				listaDatiSheet.add(datiSheet);

			}
		} 
		catch (Exception e) {
			// The exception is only printed. Because the sheet is appended last, the caller gets
			// an empty list whenever anything above fails.
			e.printStackTrace();
		}

		return listaDatiSheet;

	}


    public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaFornitori(Connection conn, boolean viewFornitore, LinkedList listaID, LinkedHashMap mappaValoriExtra, ResourceBundle rb) {
        // This is the supplier counterpart of the client export. It has the same 48 columns under
        // the same four group sizes, the first group titled 'Fornitore', the same sheet name and
        // the same permission behaviour.
        LinkedList<DatiSheetXls> listaDatiSheet=new LinkedList<DatiSheetXls>();
        try {
                if(listaID!=null&& !listaID.isEmpty()) {
                    GestioneFornitori gestForn = new GestioneFornitori();

                    DatiSheetXls datiSheet=new DatiSheetXls();
                    datiSheet.setNomeSheet("Anagrafica");
                    LinkedList<String> listaGruppoColonne=new LinkedList<String>();
                    LinkedList<String> listaNomiColonne=new LinkedList<String>();
                    LinkedList<LinkedList<Object>> listaRighe=new LinkedList<LinkedList<Object>>();
                    //colonne
                    listaGruppoColonne.add("Fornitore"); listaNomiColonne.add("codice");
                    // Column names are fixed text. Their order must match the getter sequence in
                    // the row loop below, as in the client export.
                    listaGruppoColonne.add("Fornitore"); listaNomiColonne.add("cod.fiscale");
                    listaGruppoColonne.add("Fornitore"); listaNomiColonne.add("p.IVA");
                    listaGruppoColonne.add("Fornitore"); listaNomiColonne.add("nome");
                    listaGruppoColonne.add("Fornitore"); listaNomiColonne.add("cognome");
                    listaGruppoColonne.add("Fornitore"); listaNomiColonne.add("pec");
                    listaGruppoColonne.add("Fornitore"); listaNomiColonne.add("codiceSDI");
                    listaGruppoColonne.add("Fornitore"); listaNomiColonne.add("mail");
                    listaGruppoColonne.add("Fornitore"); listaNomiColonne.add("note");
                    listaGruppoColonne.add("Fornitore"); listaNomiColonne.add("stato");

                    listaGruppoColonne.add("Sede Amministrativa"); listaNomiColonne.add("nazione");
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
                    listaGruppoColonne.add("Sede Amministrativa"); listaNomiColonne.add("note");
                    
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

                    listaGruppoColonne.add("Contabile"); listaNomiColonne.add("banca");
                    listaGruppoColonne.add("Contabile"); listaNomiColonne.add("abi");
                    listaGruppoColonne.add("Contabile"); listaNomiColonne.add("cab");
                    listaGruppoColonne.add("Contabile"); listaNomiColonne.add("iban");
                    listaGruppoColonne.add("Contabile"); listaNomiColonne.add("aliquota iva");
                    listaGruppoColonne.add("Contabile"); listaNomiColonne.add("cond. Pagamento");
                    listaGruppoColonne.add("Contabile"); listaNomiColonne.add("Centro Costo");
                    listaGruppoColonne.add("Contabile"); listaNomiColonne.add("note");
                    
                    // Suppliers are loaded before the permission test, so the database is queried
                    // even when the result is then replaced by an empty map.
                    LinkedHashMap mappaFornitori=gestForn.getMappaFornitoriFromListaID(conn, listaID, rb);

                    //se non ho il permesso copio mappa fornitori senza dei dati
                    if(!viewFornitore) mappaFornitori=new LinkedHashMap();

                    // When viewFornitore is false the map was replaced by an empty one, so this
                    // branch is skipped and the sheet keeps only its header rows.
                    if(mappaFornitori.size()>0) {
                        Iterator iFornitori=mappaFornitori.keySet().iterator();
                        while(iFornitori.hasNext()) {
                            // The key is cast to Integer before the lookup, and rows follow the
                            // LinkedHashMap order of the manager's result. A null supplier entry
                            // is skipped without leaving a gap.
                            Fornitore fornitore=(Fornitore)mappaFornitori.get((Integer)iFornitori.next());
                            if(fornitore!=null) {
                                LinkedList<Object> listaValoriRiga=new LinkedList<Object>();
                                listaValoriRiga.add(fornitore.getCodice());
                                listaValoriRiga.add(fornitore.getCodiceFiscale());
                                listaValoriRiga.add(fornitore.getPartitaIVA());
                                listaValoriRiga.add(fornitore.getNome());
                                listaValoriRiga.add(fornitore.getCognome());
                                listaValoriRiga.add(fornitore.getPec());
                                listaValoriRiga.add(fornitore.getCodiceSDI());
                                listaValoriRiga.add(fornitore.getMail());
                                listaValoriRiga.add(fornitore.getNote());
                                // An absent state, site or accounting block gives empty strings,
                                // so the row length stays equal to the 48 column names.
                                listaValoriRiga.add(fornitore.getStato()!=null?fornitore.getStato().getNome():"");

                                listaValoriRiga.add(fornitore.getSedeAmministrativa()!=null?fornitore.getSedeAmministrativa().getNazione():"");
                                listaValoriRiga.add(fornitore.getSedeAmministrativa()!=null?fornitore.getSedeAmministrativa().getProvincia():"");
                                listaValoriRiga.add(fornitore.getSedeAmministrativa()!=null?fornitore.getSedeAmministrativa().getCap():"");
                                listaValoriRiga.add(fornitore.getSedeAmministrativa()!=null?fornitore.getSedeAmministrativa().getCitta():"");
                                listaValoriRiga.add(fornitore.getSedeAmministrativa()!=null?fornitore.getSedeAmministrativa().getIndirizzo():"");
                                listaValoriRiga.add(fornitore.getSedeAmministrativa()!=null?fornitore.getSedeAmministrativa().getInvioDocumenti():"");
                                listaValoriRiga.add(fornitore.getSedeAmministrativa()!=null?fornitore.getSedeAmministrativa().getMail():"");
                                listaValoriRiga.add(fornitore.getSedeAmministrativa()!=null?fornitore.getSedeAmministrativa().getUrl():"");
                                listaValoriRiga.add(fornitore.getSedeAmministrativa()!=null?fornitore.getSedeAmministrativa().getTelefono():"");
                                listaValoriRiga.add(fornitore.getSedeAmministrativa()!=null?fornitore.getSedeAmministrativa().getMobile():"");
                                listaValoriRiga.add(fornitore.getSedeAmministrativa()!=null?fornitore.getSedeAmministrativa().getFax():"");
                                listaValoriRiga.add(fornitore.getSedeAmministrativa()!=null?fornitore.getSedeAmministrativa().getRiferimento():"");
                                // Distance and travel time are converted to text because the
                                // writer casts every cell value to String.
                                listaValoriRiga.add(fornitore.getSedeAmministrativa()!=null?StringUtility.getStrFromDouble(fornitore.getSedeAmministrativa().getDistanzaKm()):"");
                                listaValoriRiga.add(fornitore.getSedeAmministrativa()!=null?StringUtility.getStrFromDouble(fornitore.getSedeAmministrativa().getOreViaggio()):"");
                                listaValoriRiga.add(fornitore.getSedeAmministrativa()!=null?fornitore.getSedeAmministrativa().getNote():"");

                                listaValoriRiga.add(fornitore.getSedeLegale()!=null?fornitore.getSedeLegale().getNazione():"");
                                listaValoriRiga.add(fornitore.getSedeLegale()!=null?fornitore.getSedeLegale().getProvincia():"");
                                listaValoriRiga.add(fornitore.getSedeLegale()!=null?fornitore.getSedeLegale().getCap():"");
                                listaValoriRiga.add(fornitore.getSedeLegale()!=null?fornitore.getSedeLegale().getCitta():"");
                                listaValoriRiga.add(fornitore.getSedeLegale()!=null?fornitore.getSedeLegale().getIndirizzo():"");
                                listaValoriRiga.add(fornitore.getSedeLegale()!=null?fornitore.getSedeLegale().getInvioDocumenti():"");
                                listaValoriRiga.add(fornitore.getSedeLegale()!=null?fornitore.getSedeLegale().getMail():"");
                                listaValoriRiga.add(fornitore.getSedeLegale()!=null?fornitore.getSedeLegale().getUrl():"");
                                listaValoriRiga.add(fornitore.getSedeLegale()!=null?fornitore.getSedeLegale().getTelefono():"");
                                listaValoriRiga.add(fornitore.getSedeLegale()!=null?fornitore.getSedeLegale().getMobile():"");
                                listaValoriRiga.add(fornitore.getSedeLegale()!=null?fornitore.getSedeLegale().getFax():"");
                                listaValoriRiga.add(fornitore.getSedeLegale()!=null?fornitore.getSedeLegale().getRiferimento():"");
                                listaValoriRiga.add(fornitore.getSedeLegale()!=null?StringUtility.getStrFromDouble(fornitore.getSedeLegale().getDistanzaKm()):"");
                                listaValoriRiga.add(fornitore.getSedeLegale()!=null?StringUtility.getStrFromDouble(fornitore.getSedeLegale().getOreViaggio()):"");
                                listaValoriRiga.add(fornitore.getSedeLegale()!=null?fornitore.getSedeLegale().getNote():"");

                                listaValoriRiga.add(fornitore.getContabile()!=null?fornitore.getContabile().getBanca():"");
                                listaValoriRiga.add(fornitore.getContabile()!=null?fornitore.getContabile().getAbi():"");
                                listaValoriRiga.add(fornitore.getContabile()!=null?fornitore.getContabile().getCab():"");
                                listaValoriRiga.add(fornitore.getContabile()!=null?fornitore.getContabile().getIban():"");
                                // Each nested code needs its own null guard. Without a VAT rate or
                                // payment terms the cell gets an empty string, never '---'.
                                if(fornitore.getContabile()!=null&&fornitore.getContabile().getAliquotaIva()!=null) listaValoriRiga.add(fornitore.getContabile().getAliquotaIva().getCodice());
                                else listaValoriRiga.add("");
                                if(fornitore.getContabile()!=null&&fornitore.getContabile().getCondizioniPagamento()!=null) listaValoriRiga.add(fornitore.getContabile().getCondizioniPagamento().getCodice());
                                else listaValoriRiga.add("");
                                // The cost centre comes from the supplier itself and sits between
                                // the payment terms and the accounting note, following the header
                                // order.
                                listaValoriRiga.add(fornitore.getCentroCosto()!=null?fornitore.getCentroCosto().getNome():"");
                                listaValoriRiga.add(fornitore.getContabile()!=null?fornitore.getContabile().getNote():"");

                                listaRighe.add(listaValoriRiga);
                            }
                        }
                    }

                    datiSheet.setListaGruppoColonne(listaGruppoColonne);
                    datiSheet.setListaNomiColonne(listaNomiColonne);
                    datiSheet.setListaRighe(listaRighe);

                    listaDatiSheet.add(datiSheet);
                }
            }
            catch(Exception e) {e.printStackTrace();}
        return listaDatiSheet;
    }


    public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaDDT(Connection conn, LinkedList listaID, String tipo, LinkedHashMap mappaValoriExtra, ResourceBundle rb) {
        // Builds one sheet with one row per DDT and 35 columns: Generale (9), Destinazione (10),
        // Spedizione (7) and Contabile (9). Column names come from the ResourceBundle through
        // getStrLocale, with an empty default.
        LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();
        try {
            if (listaID != null && !listaID.isEmpty()) {
                GestioneDDT gestDoc = new GestioneDDT();
                // The sheet name is 'DDT' followed by tipo exactly as given, so a null tipo
                // produces the text 'DDTnull' through string concatenation.
                DatiSheetXls datiSheet = new DatiSheetXls();
                // NOME della Sheet Excel
                datiSheet.setNomeSheet("DDT" + tipo);
                // Nome colonne Excel
                LinkedList<String> listaGruppoColonne = new LinkedList<String>();
                LinkedList<String> listaNomiColonne = new LinkedList<String>();
                // listaRighe da inserire nella sheet
                LinkedList<LinkedList<Object>> listaRighe = new LinkedList<LinkedList<Object>>();

                // -----------------------Gruppo di colonne: Generale---------------------------------------------
                listaGruppoColonne.add("Generale");
                // The ResourceBundle keys here are shared with the DDT form screens; changing a
                // key's text changes the exported column title too.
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
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.codiceCliente", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.agente", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.stato", ""));

                // -----------------------Gruppo di colonne: Destinazione----------------------------------------
                listaGruppoColonne.add("Destinazione");
                // The Destinazione columns reuse the client labels. The matching values come from
                // '...DestinazioneDDT' form keys and are empty when the DDT has no separate
                // destination.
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

                // -----------------------Gruppo di colonne: Spedizione------------------------------------------
                listaGruppoColonne.add("Spedizione");
                // There are two carrier slots, each with a name column and a departure-date
                // column. The localized carrier label is the same for both, so ' 1' or ' 2' is
                // appended to tell them apart.
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "visualizzaDDT.trasportatore", "") + " 1");
                listaGruppoColonne.add("Spedizione");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.dataPartenzaDDT", ""));
                listaGruppoColonne.add("Spedizione");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "visualizzaDDT.trasportatore", "") + " 2");
                listaGruppoColonne.add("Spedizione");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.dataPartenzaDDT", ""));
                listaGruppoColonne.add("Spedizione");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.imballo", ""));
                listaGruppoColonne.add("Spedizione");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.numeroColli", ""));
                listaGruppoColonne.add("Spedizione");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDDT.pesoTotale", ""));

                // -----------------------Gruppo di colonne: Contabile-------------------------------------------
                listaGruppoColonne.add("Contabile");
                // The Contabile header order (bank, IBAN, ABI, CAB) must match the order of the
                // values added at the end of the row.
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

                // DDTs come back as a list, and rows follow the manager's order. Null entries are
                // skipped.
                LinkedList listaDDT = gestDoc.getElencoDDTFromListaID(conn, listaID, rb);
                if (listaDDT.size() > 0) {
                    Iterator iDDT = listaDDT.iterator();
                    while (iDDT.hasNext()) {
                        DocumentoDDT docDDT = (DocumentoDDT) iDDT.next();
                        if (docDDT != null) {

                            // Missing porto, causal or packaging show '---', while missing address
                            // fields further down default to an empty string.
                            String strPorto = (docDDT.getPorto() != null) ? docDDT.getPorto().getNome() : "---";
                            String strCausale = (docDDT.getCausaleMagazzino() != null) ? docDDT.getCausaleMagazzino().getNome() : "---";
                            String strSegueFatt = "SI";
                            // Only the exact text 'NO' prints NO. A null value or any other text
                            // prints SI.
                            if ("NO".equals(docDDT.getSegueFattura())) {
                                strSegueFatt = "NO";
                            }
                            String strImballo = (docDDT.getImballo() != null) ? docDDT.getImballo().getNome() : "---";
                            String strCodPay = "---";
                            try {
                                // Any link of the chain contabile, condizioni pagamento, codice
                                // may be null. The resulting exception is swallowed, so the '---'
                                // default stays.
                                strCodPay = docDDT.getContabile().getCondizioniPagamento().getCodice();
                            } catch (Exception e) {
                            }
                            String strAliquota = "---";
                            String codAliquotaDDT = "---";
                            try {
                                // Both assignments share one try, so a missing VAT rate leaves
                                // both at '---'. The row shows the rate name.
                                strAliquota = docDDT.getContabile().getAliquotaIva().getNome();
                                codAliquotaDDT = docDDT.getContabile().getAliquotaIva().getCodice();
                            } catch (Exception e) {
                            }
                            String strStato = "---";
                            try {
                                strStato = docDDT.getStato().getNome();
                            } catch (Exception e) {
                            }

                            // MAPPA DATI
                            HashMap mappaDatiDDT = gestDoc.getMappaDatiDDTPerForm(docDDT);

                            // Lista contenente i singoli valori di una riga
                            LinkedList<Object> listaValoriRiga = new LinkedList<Object>();

                            // ROW
                            // ---Generale
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT, "numeroDDT", ""));
                            // Most values are read by key from the map built by
                            // getMappaDatiDDTPerForm, with '' passed as the default. Date keys
                            // hold timestamps, which getDataFromTimeStamp formats as
                            // day-month-year.
                            listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiDDT, "dataDDT", ""), "dd-MM-yyyy"));
                            listaValoriRiga.add(strPorto);
                            listaValoriRiga.add(strCausale);
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT, "vostroRiferimentoDDT", ""));
                            listaValoriRiga.add(strSegueFatt);
                            // The recipient and agent cells each join a code, a name and a surname
                            // with single spaces. When all three parts are empty the cell holds
                            // two spaces.
                            String destinatario = StringUtility.getValueFromKey(mappaDatiDDT, "codiceDestinatarioDDT", "") + " " + StringUtility.getValueFromKey(mappaDatiDDT, "nomeDestinatarioDDT", "") + " " + StringUtility.getValueFromKey(mappaDatiDDT, "cognomeDestinatarioDDT", "");
                            listaValoriRiga.add(destinatario);
                            String agente = StringUtility.getValueFromKey(mappaDatiDDT, "codiceAgenteDDT", "") + " " + StringUtility.getValueFromKey(mappaDatiDDT, "nomeAgenteDDT", "") + " " + StringUtility.getValueFromKey(mappaDatiDDT, "cognomeAgenteDDT", "");
                            listaValoriRiga.add(agente);
                            listaValoriRiga.add(strStato);
                            // ---Destinazione SE ESISTE
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT, "indirizzoDestinazioneDDT", ""));
                            // The destination fields are copied one by one in the order of the
                            // Destinazione header.
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT, "cittaDestinazioneDDT", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT, "capDestinazioneDDT", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT, "provinciaDestinazioneDDT", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT, "telefonoDestinazioneDDT", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT, "faxDestinazioneDDT", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT, "nazioneDestinazioneDDT", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT, "mailDestinazioneDDT", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT, "mobileDestinazioneDDT", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT, "riferimentoDestinazioneDDT", ""));
                            // ---Spedizione
                            String trasportatore1 = StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.nessunTrasportatore", "");
                            // A positive id prints the carrier's name and surname. Ids -2 and -3
                            // print the localized labels stored under
                            // 'getInfoTrasportatoreDDT.mittente' and
                            // 'getInfoTrasportatoreDDT.destinatario'.
                            if (docDDT.getVettore1() != null) {
                                if (docDDT.getVettore1().getId() > 0) {
                                    trasportatore1 = docDDT.getVettore1().getNome() + " " + docDDT.getVettore1().getCognome();
                                } else if (-2 == docDDT.getVettore1().getId()) {
                                    trasportatore1 = StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.mittente", "");
                                } else if (-3 == docDDT.getVettore1().getId()) {
                                    trasportatore1 = StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.destinatario", "");
                                }
                            }
                            String trasportatore2 = StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.nessunTrasportatore", "");
                            if (docDDT.getVettore2() != null) {
                                if (docDDT.getVettore2().getId() > 0) {
                                    trasportatore2 = docDDT.getVettore2().getNome() + " " + docDDT.getVettore2().getCognome();
                                } else if (-2 == docDDT.getVettore2().getId()) {
                                    trasportatore2 = StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.mittente", "");
                                } else if (-3 == docDDT.getVettore2().getId()) {
                                    trasportatore2 = StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.destinatario", "");
                                }
                            }
                            listaValoriRiga.add(trasportatore1);
                            // Departure dates keep hours and minutes (pattern 'dd-MM-yyyy HH:mm'),
                            // unlike the document date.
                            listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiDDT, "dataPartenza1DDT", ""), "dd-MM-yyyy HH:mm"));
                            listaValoriRiga.add(trasportatore2);
                            listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiDDT, "dataPartenza2DDT", ""), "dd-MM-yyyy HH:mm"));
                            listaValoriRiga.add(strImballo);
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT, "numeroColliDDT", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT, "pesoTotaleDDT", ""));
                            // ---Contabile
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT, "bancaDestinatarioDDT", ""));
                            // Bank data comes from the recipient keys of the form map. Payment
                            // terms and VAT come from the values computed above, not from the map.
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT, "ibanDestinatarioDDT", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT, "abiDestinatarioDDT", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT, "cabDestinatarioDDT", ""));
                            listaValoriRiga.add(strCodPay);
                            listaValoriRiga.add(strAliquota);
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiDDT, "rifAliquotaIva8ACont", ""));
                            // The 8A start and end dates are stored as timestamps in the form map
                            // and are formatted as dates without time.
                            listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiDDT, "inizio8ACont", ""), "dd-MM-yyyy"));
                            listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiDDT, "fine8ACont", ""), "dd-MM-yyyy"));

                            listaRighe.add(listaValoriRiga);
                        }
                    }
                }
                // --------------------------------------------------------------------------------------------
                // Scrivo nell'OBj tutte le info SHEET
                datiSheet.setListaGruppoColonne(listaGruppoColonne);
                datiSheet.setListaNomiColonne(listaNomiColonne);
                datiSheet.setListaRighe(listaRighe);
                listaDatiSheet.add(datiSheet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listaDatiSheet;
    }

	// Builds the data sheets (documents and articles) for an Excel export from a list of invoice identifiers.
	public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaFatture(Connection conn, LinkedList listaID, String tipo, LinkedHashMap mappaValoriExtra, ResourceBundle rb) 
	{
		// Returns two sheets, documents then article lines, both built from one invoice list
		// loaded once. The result is empty when listaID is null or empty.
		LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();
		try
		{
			if(listaID!=null && !listaID.isEmpty())
			{
				GestioneFatture gestDoc = new GestioneFatture();
				GestioneSettaggi gestSet = new GestioneSettaggi();
				GestioneCondizionePagamento gestCondPay = new GestioneCondizionePagamento();
				gestCondPay.getElencoCondizioniPagamento(conn, -1, null, null, false, rb); 
				gestSet.getElencoAliquoteIva(conn, rb, true);
				gestDoc.getElencoStatoFattura(rb);
				
				String strTipo = "---";
				// tipo decides the sheet suffix. 'STDNCRE' uses the localized invoice label;
				// 'PREORDCON' joins the first four characters of three localized labels, 12
				// characters in all; any other value gives '---'.
				if("STDNCRE".equals(tipo)) strTipo = StringUtility.getStrLocale(rb, "gestFattura.tipoFattura", "");
				else if("PREORDCON".equals(tipo))
				{
					// Each of the three labels needs at least four characters. A shorter one makes
					// substring throw, and the outer catch then returns an empty list.
					strTipo  = StringUtility.getStrLocale(rb, "gestFattura.tipoPreventivo", "").substring(0, 4);
					strTipo += StringUtility.getStrLocale(rb, "gestFattura.tipoOrdine", "").substring(0, 4);
					strTipo += StringUtility.getStrLocale(rb, "gestFattura.tipoConsuntivo", "").substring(0, 4);
				}
				
				DatiSheetXls datiSheet = new DatiSheetXls();
				// The sheet name becomes 'doc-' plus the suffix, so an unknown tipo gives
				// 'doc----'.
				datiSheet.setNomeSheet("doc-"+strTipo);
				
				LinkedList<String> listaGruppoColonne = new LinkedList<String>();
				LinkedList<String> listaNomiColonne   = new LinkedList<String>();
				LinkedList<LinkedList<Object>> listaRighe    = new LinkedList<LinkedList<Object>>();
				
				// The document sheet has 22 columns: Generale (7), Contabile (9) and Importi (6).
				// The six Importi names are fixed text, not bundle keys.
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.numeroFattura", ""));
				
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.dataFattura", ""));
				
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.vostroRiferimento", ""));
				
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.tipo", ""));
				
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.codiceCliente", ""));
				
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.codiceAgente", ""));
				
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.stato", ""));
				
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
				
				// The Importi columns take the six totals computed per invoice by
				// aggiornaValoriCalcoli, in the same order.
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
				
				// This list is walked again for the article sheet, so the invoices are loaded only
				// once.
				LinkedList listaFatture = gestDoc.getElencoFattureFromListaID(conn, listaID, rb);
				if(listaFatture.size()>0)
				{
					Iterator iFATT = listaFatture.iterator();
					while(iFATT.hasNext())
					{
						DocumentoFattura docFATT = (DocumentoFattura) iFATT.next();
						if(docFATT!=null)
						{
							// Each try keeps '---' when any link of its getter chain is null; the
							// empty catch simply leaves the default in place.
							String strCodPay="---"; try{ strCodPay = docFATT.getContabile().getCondizioniPagamento().getCodice(); } catch(Exception e) {}
							String strAliquota  = "---"; 
							String codAliquotaFattura = "---";
							try
							{ 
								strAliquota = docFATT.getContabile().getAliquotaIva().getNome();
								codAliquotaFattura = docFATT.getContabile().getAliquotaIva().getCodice();
							} catch(Exception e) {}
							String strStato = "---"; try { strStato = docFATT.getStato().getNome(); }catch(Exception e) {}
							
							// A form map is built per invoice. Keys ending in 'Fattura' or
							// 'CliFattura' provide the header and client fields.
							HashMap mappaDatiFattura = gestDoc.getMappaDatiFatturaPerForm(docFATT);
							
							LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
							
							listaValoriRiga.add( StringUtility.getValueFromKey(mappaDatiFattura, "numeroFattura", "") );
							
							
							listaValoriRiga.add( StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiFattura, "dataFattura", ""), "dd-MM-yyyy"));
							
							listaValoriRiga.add( StringUtility.getValueFromKey(mappaDatiFattura, "vostroRiferimentoFattura", "") );
							
							listaValoriRiga.add( StringUtility.getValueFromKey(mappaDatiFattura, "tipoFattura", "") );
							
							// The client cell joins code, name and surname with spaces. The agent
							// cell below joins only code and name.
							String cliente = StringUtility.getValueFromKey(mappaDatiFattura, "codiceCliFattura", "") + " ";
							cliente += StringUtility.getValueFromKey(mappaDatiFattura, "nomeCliFattura", "") + " ";
							cliente += StringUtility.getValueFromKey(mappaDatiFattura, "cognomeCliFattura", "");
							
							listaValoriRiga.add( cliente );
							
							String agente = StringUtility.getValueFromKey(mappaDatiFattura, "codiceAgenteFattura", "") + " ";
							agente += StringUtility.getValueFromKey(mappaDatiFattura, "nomeAgenteFattura", "");
							listaValoriRiga.add( agente );
							listaValoriRiga.add( strStato );
							// The bank columns follow the header order bank, IBAN, ABI, CAB, then
							// payment code and VAT rate name.
							listaValoriRiga.add( StringUtility.getValueFromKey(mappaDatiFattura, "bancaCliFattura", "")  );
							
							listaValoriRiga.add( StringUtility.getValueFromKey(mappaDatiFattura, "ibanCliFattura", "") );
							listaValoriRiga.add( StringUtility.getValueFromKey(mappaDatiFattura, "abiCliFattura", "") );
							listaValoriRiga.add( StringUtility.getValueFromKey(mappaDatiFattura, "cabCliFattura", "") );
							listaValoriRiga.add( strCodPay );
							
							
							listaValoriRiga.add( strAliquota );
							listaValoriRiga.add( StringUtility.getValueFromKey(mappaDatiFattura, "rifAliquotaIva8ACont", "") );
							listaValoriRiga.add( StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiFattura, "inizio8ACont", ""), "dd-MM-yyyy") );
							listaValoriRiga.add( StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiFattura, "fine8ACont", ""), "dd-MM-yyyy") );
							
							// aggiornaValoriCalcoli fills this new map with totals stored under
							// '{#...}' placeholder keys, which are read back as text for the six
							// Importi columns.
							HashMap mappaTotali = new HashMap();
							gestDoc.aggiornaValoriCalcoli(conn, rb, docFATT, mappaTotali);
							
							listaValoriRiga.add( StringUtility.getValueFromKey(mappaTotali, "{#lordoMerce}", "") );
							listaValoriRiga.add( StringUtility.getValueFromKey(mappaTotali, "{#nettoMerce}", "") );
							listaValoriRiga.add( StringUtility.getValueFromKey(mappaTotali, "{#imponibileTot}", "") );
							listaValoriRiga.add( StringUtility.getValueFromKey(mappaTotali, "{#ivaTot}", "") );
							listaValoriRiga.add( StringUtility.getValueFromKey(mappaTotali, "{#totaleDoc}", "") );
							listaValoriRiga.add( StringUtility.getValueFromKey(mappaTotali, "{#totalePagare}", "") );
							
							listaRighe.add(listaValoriRiga);
						}
					}
				}
				
				datiSheet.setListaGruppoColonne(listaGruppoColonne);
				datiSheet.setListaNomiColonne(listaNomiColonne);
				datiSheet.setListaRighe(listaRighe);
				
				listaDatiSheet.add(datiSheet);
				
				// The second sheet reuses the local variables but assigns new lists. The first
				// sheet keeps its own lists, which were already handed to its DatiSheetXls.
				datiSheet = new DatiSheetXls();
				datiSheet.setNomeSheet("Articoli");
				
				listaGruppoColonne = new LinkedList<String>();
				listaNomiColonne   = new LinkedList<String>();
				listaRighe    = new LinkedList<LinkedList<Object>>();
				
				// The article sheet has 13 columns: four document fields, the document taxable
				// total, then eight article fields.
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.numeroFattura", ""));
				
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.dataFattura", ""));
				
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.tipo", ""));
				
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.codiceCliente", ""));
				
				
				listaGruppoColonne.add("Importi");
				listaNomiColonne.add("Imponibile");
				
				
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
				
				// One row is written per article line. An invoice with an empty article map
				// contributes no row to this sheet.
				if(listaFatture.size()>0)
				{
					Iterator iFATT  = listaFatture.iterator();
					while(iFATT.hasNext())
					{
						DocumentoFattura docFATT  = (DocumentoFattura) iFATT.next();
						if(docFATT!=null)
						{
							// The article map is iterated without a null check. An invoice without
							// a map ends the export through the outer catch, and the result then
							// holds only the document sheet.
							LinkedHashMap mappaArticoli = docFATT.getMappaArticoli();
							Iterator iMapArt = mappaArticoli.keySet().iterator();
							while(iMapArt.hasNext())
							{
								ArticoloFattura articolo = (ArticoloFattura) mappaArticoli.get(iMapArt.next());
								
								LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
								
								// The form map and the totals are rebuilt for every article line,
								// so each row repeats the invoice's header data and its document
								// taxable total.
								HashMap mappaDatiFattura = gestDoc.getMappaDatiFatturaPerForm(docFATT);
								
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiFattura, "numeroFattura", ""));
								
								
								listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiFattura, "dataFattura", ""), "dd-MM-yyyy"));
								
								
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiFattura, "tipoFattura", ""));
								
								
								String cliente = StringUtility.getValueFromKey(mappaDatiFattura, "codiceCliFattura", "") + " ";
								cliente += StringUtility.getValueFromKey(mappaDatiFattura, "nomeCliFattura", "") + " ";
								cliente += StringUtility.getValueFromKey(mappaDatiFattura, "cognomeCliFattura", "");
								listaValoriRiga.add( cliente );
								
								
								HashMap mappaTotali = new HashMap();
								gestDoc.aggiornaValoriCalcoli(conn, rb, docFATT, mappaTotali);
								listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#imponibileTot}", ""));
								
								
								listaValoriRiga.add( articolo.getCodiceArticolo() );
								
								// The description passes through StringUtility.aCapoToBR_html
								// before export.
								String strDescrizione = StringUtility.aCapoToBR_html(articolo.getDescrizione());
								listaValoriRiga.add( strDescrizione );
								
								// Without a unit of measure or VAT rate the cell is empty. The VAT
								// column shows the rate code, while the document sheet shows its
								// name.
								String strUnitaMisura = ""; if(articolo.getUnitaMisura()!=null) strUnitaMisura = articolo.getUnitaMisura().getCodice();
								String strAliquota = ""; if(articolo.getAliquotaIva()!=null) strAliquota = articolo.getAliquotaIva().getCodice();
								
								listaValoriRiga.add( strUnitaMisura );
								listaValoriRiga.add( StringUtility.getStrFromDouble(articolo.getQta()) );
								// Price and taxable amount go through Utility.arrotonda with 2 and
								// get a euro-sign suffix. The discount comes from getStrFromDouble
								// with a percent suffix.
								listaValoriRiga.add( Utility.arrotonda(articolo.getPrezzoBase(),2)+"€" );
								listaValoriRiga.add( StringUtility.getStrFromDouble(articolo.getSconto())+"%" );
								listaValoriRiga.add( Utility.arrotonda(articolo.getImponibile(),2)+"€" );
								listaValoriRiga.add( strAliquota );
								
								listaRighe.add(listaValoriRiga);
							}
						}
					}
				}
				datiSheet.setListaGruppoColonne(listaGruppoColonne);
				datiSheet.setListaNomiColonne(listaNomiColonne);
				datiSheet.setListaRighe(listaRighe);
				
				listaDatiSheet.add(datiSheet);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return(listaDatiSheet); 
	}

    
    /**
     * <b>getListaDatiSheetXlsFromMappaDocIn</b> - Metodo per l'ottenimento dei dati per il foglio xls da una lista di ID di documenti input
     */
    public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaDocIn(Connection conn, LinkedList listaID, LinkedHashMap mappaValoriExtra, ResourceBundle rb) {
        // Builds three sheets from one list of input documents: Generale, Centri Costo and
        // Scadenze. The last two have one row per cost-centre entry or per due date, so a document
        // without entries adds no row to them.
        LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();
        try{
            
            // Controllo che la lista non sia null
            if(listaID!=null && !listaID.isEmpty()){
                
                
                // Dichiarazioni
                GestioneDocInput gestDoc = new GestioneDocInput();
                // Cost centres are loaded once and then looked up by id for every cost-centre row.
                GestioneSettaggi gestSett = new GestioneSettaggi();
                
                // Prelievo  l'elenco dei centri di costo
                LinkedHashMap mappaCentriCosto = gestSett.getElencoCentriCosto(conn, rb, true, true);
                
                
                
                // SHEET GENERALE
                DatiSheetXls datiSheet = new DatiSheetXls();
                
                // Each of the three sheets starts with the same five Generale columns, so every
                // row identifies its document on its own.
                datiSheet.setNomeSheet("Generale");
                
                LinkedList<String> listaGruppoColonne = new LinkedList<String>();
                LinkedList<String> listaNomiColonne = new LinkedList<String>();
                LinkedList<LinkedList <Object>> listaRighe = new LinkedList<LinkedList <Object>>();
                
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
        
                
                // Carico la lista contenente i documenti input
                LinkedList listaDoc = gestDoc.getElencoDocInFromListaID(conn, listaID, rb);
                
                if(listaDoc.size()>0){
                    Iterator iDoc = listaDoc.iterator();
                    while(iDoc.hasNext()){
                        DocumentoInput docIn = (DocumentoInput) iDoc.next();
                        
                        if(docIn!=null){
                            
                            // Prelievo il tipo
                            String tipoDocIn = gestDoc.getTipoDocIn(docIn);
                            
                            LinkedList <Object> listaValoriRiga = new LinkedList<Object>();
                            listaValoriRiga.add(docIn.getCodiceDoc());
                            
                            // The contact text is 'code- name surname' for a Cliente or a
                            // Fornitore, and stays empty for a null contact or any other type. The
                            // try keeps it empty if building the string fails.
                            String contatto = "";
                            if(docIn.getContatto()!=null){
                                if(docIn.getContatto() instanceof Cliente){
                                    Cliente cli = (Cliente) docIn.getContatto();
                                    try{ contatto = cli.getCodice()+ "- " + cli.getNome() + " " + cli.getCognome();  }catch(Exception e){}
                                }else if(docIn.getContatto() instanceof Fornitore){
                                    Fornitore forn = (Fornitore) docIn.getContatto();
                                    try{ contatto = forn.getCodice()+ "- " + forn.getNome() + " " + forn.getCognome();  }catch(Exception e){}
                                }
                            }
                            
                            listaValoriRiga.add(contatto);
                            
                            // The emission date is a timestamp formatted as day-month-year.
                            listaValoriRiga.add(StringUtility.getDataFromTimeStamp(docIn.getDataEmissione(), "dd-MM-yyyy"));
                            
                            String strTotaleDoc = StringUtility.getStrFromDouble(docIn.getTotaleDoc());
                            // getTipoDocIn decides the sign. For 'USCITA' the amount text gets a
                            // leading '-', so a total of 120.5 prints as '-120.5'; other types are
                            // left unsigned.
                            if("USCITA".equals(tipoDocIn)){
                                strTotaleDoc = "-" + strTotaleDoc;
                            }
                            
                            listaValoriRiga.add(strTotaleDoc);
                            
                            listaValoriRiga.add(docIn.getDescrizione());
                            
                            
                            listaRighe.add(listaValoriRiga);
                            
                        }
                    }
                }
                
                
                
                
                datiSheet.setListaGruppoColonne(listaGruppoColonne);
                datiSheet.setListaNomiColonne(listaNomiColonne);
                datiSheet.setListaRighe(listaRighe);
                
                listaDatiSheet.add(datiSheet);
                
                
                
                /*
                        *  SHEET CENTRI COSTO
                */
                datiSheet = new DatiSheetXls();
                
                // The cost-centre sheet adds four columns to the five shared ones: centre name,
                // taxable amount, VAT and the entry's own description.
                datiSheet.setNomeSheet("Centri Costo");
                
                listaGruppoColonne = new LinkedList<String>();
                listaNomiColonne = new LinkedList<String>();
                listaRighe = new LinkedList<LinkedList <Object>>();
                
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
                
                listaGruppoColonne.add("Centri Costo");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.centroCosto", ""));
                
                listaGruppoColonne.add("Centri Costo");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.imponibile", ""));
                        
                listaGruppoColonne.add("Centri Costo");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.iva", ""));
                                                       
                listaGruppoColonne.add("Centri Costo");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.descrizione", ""));


                if(listaDoc.size()>0){
                    Iterator iDoc = listaDoc.iterator();
                    while(iDoc.hasNext()){
                        
                        DocumentoInput docIn = (DocumentoInput) iDoc.next();
                        
                        if(docIn!=null){
                            
                            // Prelievo il tipo
                            String tipoDocIn = gestDoc.getTipoDocIn(docIn);
                            
                            // Cost-centre entries are first turned into form maps with
                            // getMappaDatiCentriCostoPerForm. Each map then becomes a row that
                            // repeats the document fields.
                            LinkedList listaDocCentriCosto = new LinkedList();
                            
                            if(docIn.getListaDocCentriCosto()!=null && !docIn.getListaDocCentriCosto().isEmpty()){
                                Iterator iCC = docIn.getListaDocCentriCosto().keySet().iterator();
                                while(iCC.hasNext()){
                                    DocumentoInputCentri docCentri = (DocumentoInputCentri) docIn.getListaDocCentriCosto().get(iCC.next());
                                    listaDocCentriCosto.add(gestDoc.getMappaDatiCentriCostoPerForm(docCentri));
                                }
                            }
                            
                            Iterator iCentri = listaDocCentriCosto.iterator();
                            while(iCentri.hasNext()){
                                
                                HashMap mappaDatiCentriCosto = (HashMap) iCentri.next();
                                
                                LinkedList <Object> listaValoriRiga = new LinkedList<Object>();
                                listaValoriRiga.add(docIn.getCodiceDoc());
                                
                                String contatto = "";
                                if(docIn.getContatto()!=null){
                                    if(docIn.getContatto() instanceof Cliente){
                                        Cliente cli = (Cliente) docIn.getContatto();
                                        try{ contatto = cli.getCodice()+ "- " + cli.getNome() + " " + cli.getCognome();  }catch(Exception e){}
                                    }else if(docIn.getContatto() instanceof Fornitore){
                                        Fornitore forn = (Fornitore) docIn.getContatto();
                                        try{ contatto = forn.getCodice()+ "- " + forn.getNome() + " " + forn.getCognome();  }catch(Exception e){}
                                    }
                                }
                                listaValoriRiga.add(contatto);
                                
                                listaValoriRiga.add(StringUtility.getDataFromTimeStamp(docIn.getDataEmissione(), "dd-MM-yyyy"));
                                
                                String strTotaleDoc = StringUtility.getStrFromDouble(docIn.getTotaleDoc());
                                if("USCITA".equals(tipoDocIn)){
                                    strTotaleDoc = "-" + strTotaleDoc;
                                }
                                
                                listaValoriRiga.add(strTotaleDoc);
                                
                                listaValoriRiga.add(docIn.getDescrizione());
                                
                                // The centre id comes back as text, and a missing key defaults to
                                // '-1', which matches no centre. Non-numeric text throws
                                // NumberFormatException, and the result then holds only the
                                // Generale sheet.
                                int idCC = Integer.parseInt(StringUtility.getValueFromKey(mappaDatiCentriCosto, "idCentroCosto", Integer.toString(-1)));
                                
                                
                                // get receives an autoboxed Integer, so the centre map must use
                                // Integer keys for the lookup to find a match. A missing centre
                                // prints an empty name.
                                CentroCosto stCC = (CentroCosto) mappaCentriCosto.get(idCC);
                                String nomeCentro = (stCC!=null) ? stCC.getNome() : "";
                                
                                listaValoriRiga.add(nomeCentro);
                                

                                // Taxable amount and VAT are text from the form map. For outgoing
                                // documents a '-' is prepended as text, so '30' becomes '-30'.
                                String strImponibile = StringUtility.getValueFromKey(mappaDatiCentriCosto, "imponibile","");
                                if("USCITA".equals(tipoDocIn)){
                                    strImponibile = "-" + strImponibile;
                                }
                                
                                listaValoriRiga.add(strImponibile);
                                
                                String strIva = StringUtility.getValueFromKey(mappaDatiCentriCosto, "iva","");
                                if("USCITA".equals(tipoDocIn)){
                                    strIva = "-" + strIva;
                                }
                                listaValoriRiga.add(strIva);
                                
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiCentriCosto, "descrizione", ""));
                                
                                listaRighe.add(listaValoriRiga);
                            }
                        }
                        
                    }
                }
                
                
                datiSheet.setListaGruppoColonne(listaGruppoColonne);
                datiSheet.setListaNomiColonne(listaNomiColonne);
                datiSheet.setListaRighe(listaRighe);
                
                listaDatiSheet.add(datiSheet);
                

                
                /*
                *  SHEET SCADENZE
                */
                datiSheet = new DatiSheetXls();
                
                datiSheet.setNomeSheet("Scadenze");
                
                listaGruppoColonne = new LinkedList<String>();
                listaNomiColonne = new LinkedList<String>();
                listaRighe = new LinkedList<LinkedList <Object>>();
                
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
                
                listaGruppoColonne.add("Scadenze");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.dataScadenza", ""));
                
                listaGruppoColonne.add("Scadenze");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.dataEvaso", ""));
                
                listaGruppoColonne.add("Scadenze");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.importo", ""));
                
                // This column's group title is 'Generale' while its neighbours are titled
                // 'Scadenze', so the writer cannot merge it with them. The title row shows
                // Generale over five columns, Scadenze over three, Generale over one, then
                // Scadenze over one.
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.myBanca", ""));
                
                listaGruppoColonne.add("Scadenze");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.descrizione", ""));
                
                
                if(listaDoc.size()>0){
                    Iterator iDoc = listaDoc.iterator();
                    while(iDoc.hasNext()){
                        
                        DocumentoInput docIn = (DocumentoInput) iDoc.next();
                        
                        if(docIn!=null){
                            
                            // Prelievo il tipo
                            String tipoDocIn = gestDoc.getTipoDocIn(docIn);
                            
                            
                            // Due dates are first turned into form maps, one per entry of
                            // getListaDocScadenze, and each map then becomes one row.
                            LinkedList listaDocScadenze = new LinkedList();
                            if(docIn.getListaDocScadenze()!=null && !docIn.getListaDocScadenze().isEmpty()){
                                Iterator iSca = docIn.getListaDocScadenze().keySet().iterator();
                                while(iSca.hasNext()){
                                    DocumentoInputScadenze docScad = (DocumentoInputScadenze) docIn.getListaDocScadenze().get(iSca.next());
                                    listaDocScadenze.add(gestDoc.getMappaDatiScadenzePerForm(docScad));
                                }
                            }
                            
                            Iterator iScad = listaDocScadenze.iterator();
                            while(iScad.hasNext()){
                                
                                HashMap mappaDatiScadenze = (HashMap) iScad.next();
                                
                                LinkedList <Object> listaValoriRiga = new LinkedList<Object>();
                                listaValoriRiga.add(docIn.getCodiceDoc());
                                
                                String contatto = "";
                                if(docIn.getContatto()!=null){
                                    if(docIn.getContatto() instanceof Cliente){
                                        Cliente cli = (Cliente) docIn.getContatto();
                                        try{ contatto = cli.getCodice()+ "- " + cli.getNome() + " " + cli.getCognome();  }catch(Exception e){}
                                    }else if(docIn.getContatto() instanceof Fornitore){
                                        Fornitore forn = (Fornitore) docIn.getContatto();
                                        try{ contatto = forn.getCodice()+ "- " + forn.getNome() + " " + forn.getCognome();  }catch(Exception e){}
                                    }
                                }
                                listaValoriRiga.add(contatto);
                                
                                listaValoriRiga.add(StringUtility.getDataFromTimeStamp(docIn.getDataEmissione(), "dd-MM-yyyy"));
                                
                                String strTotaleDoc = StringUtility.getStrFromDouble(docIn.getTotaleDoc());
                                if("USCITA".equals(tipoDocIn)){
                                    strTotaleDoc = "-" + strTotaleDoc;
                                }
                                listaValoriRiga.add(strTotaleDoc);
                                
                                listaValoriRiga.add(docIn.getDescrizione());
                                
                                // Due and settled dates are taken as text already prepared by
                                // getMappaDatiScadenzePerForm, with no timestamp conversion.
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiScadenze, "dataScadenza", ""));
                                
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiScadenze, "dataEvaso", ""));
                                
                                
                                // The due-date amount follows the same rule as the document total:
                                // outgoing documents get a '-' in front of the text.
                                String strTotale = StringUtility.getValueFromKey(mappaDatiScadenze, "totale", "");
                                if("USCITA".equals(tipoDocIn)){
                                    strTotale = "-" + strTotale;
                                }
                                
                                listaValoriRiga.add(strTotale);
                                
                                // The bank column shows the bank code read from the due-date form
                                // map.
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiScadenze, "codiceBanca", ""));
                                
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiScadenze, "descrizione", ""));
                                
                                listaRighe.add(listaValoriRiga);
                            
                            }
                            

                        }
                        
                    }
                }
                
                datiSheet.setListaGruppoColonne(listaGruppoColonne);
                datiSheet.setListaNomiColonne(listaNomiColonne);
                datiSheet.setListaRighe(listaRighe);
                
                listaDatiSheet.add(datiSheet);
                
            }
        }catch(Exception e){  e.printStackTrace();  }
        
        return listaDatiSheet;
    }


   
   public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaCostiPrezziIn(Connection conn, LinkedList listaID, LinkedHashMap mappaValoriExtra,
      Utente utente, ResourceBundle rb)
   {
      // Builds two sheets, Generale and Articoli, from cost/price input documents. What is shown
      // depends on the action codes the user is allowed.
      LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();
      
      // With no user every flag is true. Otherwise a flag is true only if the permitted codes
      // contain that exact string, for example 'ViewPrezzo'.
      boolean viewCosto = utente != null ? utente.getCodAzioniPermesse().contains("ViewCosto") : true;
      boolean viewPrezzo = utente != null ? utente.getCodAzioniPermesse().contains("ViewPrezzo") : true;
      boolean viewCliente = utente != null ? utente.getCodAzioniPermesse().contains("ViewCliente") : true;
      boolean viewFornitore = utente != null ? utente.getCodAzioniPermesse().contains("ViewFornitore") : true;
      try {
         if (listaID != null && !listaID.isEmpty()) {
            GestioneCostiPrezziInput gestCP = new GestioneCostiPrezziInput();
            DatiSheetXls datiSheet = new DatiSheetXls();
            datiSheet.setNomeSheet("Generale");
            LinkedList<String> listaGruppoColonne = new LinkedList<String>();
            LinkedList<String> listaNomiColonne = new LinkedList<String>();
            LinkedList<LinkedList<Object>> listaRighe = new LinkedList<LinkedList<Object>>();
            listaGruppoColonne.add("Generale");
            listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewModificaCPIn.codiceDoc", ""));
            listaGruppoColonne.add("Generale");
            listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewModificaCPIn.nome", ""));
            listaGruppoColonne.add("Generale");
            listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewModificaCPIn.data", ""));
            listaGruppoColonne.add("Generale");
            listaNomiColonne.add(StringUtility.getStrLocale(rb, "viewModificaCPIn.descrizione", ""));

            // Documents are loaded once for both sheets, and rows follow the manager's list order.
            LinkedList listaCPIn = gestCP.getElencoCostoPrezzoInputFromListaID(conn, listaID, rb);
            if (listaCPIn.size() > 0) {
               
               Iterator iCP = listaCPIn.iterator();
               while (iCP.hasNext()) {
                  CostoPrezzoInput cpIn = (CostoPrezzoInput) iCP.next();
                  if (cpIn != null) {
                     LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
                     listaValoriRiga.add(cpIn.getCodiceDoc());
                     String contatto = "";
                     // The contact is printed only when the user may view that contact type.
                     // Otherwise the cell stays empty, but the row is still exported.
                     if (cpIn.getContatto() != null) {
                        /* UTENTE CONTATTATO UN CLIENTE*/
                        if (cpIn.getContatto() instanceof Cliente && viewCliente) {
                           Cliente cli = (Cliente) cpIn.getContatto();
                           try {
                              contatto = cli.getCodice() + "- " + cli.getNome() + " " + cli.getCognome();
                           }
                           catch (Exception e) {
                           }
                        }
                        /* UTENTE CONTATTATO UN FORNITORE*/
                        else if (cpIn.getContatto() instanceof Fornitore && viewFornitore) {
                           Fornitore forn = (Fornitore) cpIn.getContatto();
                           try {
                              contatto = forn.getCodice() + "- " + forn.getNome() + " " + forn.getCognome();
                           }
                           catch (Exception e) {
                           }
                        }
                     }
                     listaValoriRiga.add(contatto);
                     listaValoriRiga.add(StringUtility.getDataFromTimeStamp(cpIn.getData(), "dd-MM-yyyy"));
                     listaValoriRiga.add(cpIn.getDescrizione());
                     
                     
                     listaRighe.add(listaValoriRiga);
                  }
               }
            }
            
            datiSheet.setListaGruppoColonne(listaGruppoColonne);
            datiSheet.setListaNomiColonne(listaNomiColonne);
            datiSheet.setListaRighe(listaRighe);
            listaDatiSheet.add(datiSheet);
            
            /* PAGINA ARTICOLI*/
            
            datiSheet = new DatiSheetXls();
            // On the article sheet the four document columns come first, then eight article
            // columns, 12 in all.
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
            
            // Each article line becomes its own row, repeating the document's code, contact, date
            // and description.
            if (listaCPIn.size() > 0) {
               
               Iterator iCP = listaCPIn.iterator();
               while (iCP.hasNext()) {
                  CostoPrezzoInput cpIn = (CostoPrezzoInput) iCP.next();
                  if (cpIn != null) {
                     LinkedHashMap mappaArticoli = cpIn.getMappaArticoli();
                     Iterator iMapArt = mappaArticoli.keySet().iterator();
                     while (iMapArt.hasNext()) {
                        ArticoloCostoPrezzoInput artCP = (ArticoloCostoPrezzoInput) mappaArticoli.get(iMapArt.next());
                       
                        LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
                        listaValoriRiga.add(cpIn.getCodiceDoc());
                        String contatto = "";
                        // Prices stay visible when the document has no contact or a contact of
                        // another type. A client contact makes them depend on ViewPrezzo, a
                        // supplier contact on ViewCosto.
                        boolean viewCostoPrezzo = true;
                        if (cpIn.getContatto() != null) {
                           /* UTENTE CONTATTATO UN CLIENTE*/
                           if (cpIn.getContatto() instanceof Cliente) {
                              viewCostoPrezzo = viewPrezzo;
                              Cliente cli = (Cliente) cpIn.getContatto();
                              try {
                                 // The contact name follows its own view permission, separate from
                                 // the price flag set on the line above.
                                 if (viewCliente) contatto = cli.getCodice() + "- " + cli.getNome() + " " + cli.getCognome();
                              }
                              catch (Exception e) {
                              }
                           }
                           /* UTENTE CONTATTATO UN FORNITORE*/
                           else if (cpIn.getContatto() instanceof Fornitore) {
                              viewCostoPrezzo = viewCosto;
                              Fornitore forn = (Fornitore) cpIn.getContatto();
                              try {
                                 if (viewFornitore) contatto = forn.getCodice() + "- " + forn.getNome() + " " + forn.getCognome();
                              }
                              catch (Exception e) {
                              }
                           }
                        }
                         
                        listaValoriRiga.add(contatto);
                        listaValoriRiga.add(StringUtility.getDataFromTimeStamp(cpIn.getData(), "dd-MM-yyyy"));
                        listaValoriRiga.add(cpIn.getDescrizione());
                        
                        listaValoriRiga.add(artCP.getCodiceArticolo());
                        
                        String strDescrizione = StringUtility.aCapoToBR_html(artCP.getDescrizione());
                        listaValoriRiga.add(strDescrizione);
                        
                        String strUnitaMisura = "";
                        if (artCP.getUnitaMisura() != null)
                           strUnitaMisura = artCP.getUnitaMisura().getCodice();
                        String strAliquota = "";
                        if (artCP.getAliquotaIva() != null)
                           strAliquota = artCP.getAliquotaIva().getCodice();

                        listaValoriRiga.add(strUnitaMisura);
                        listaValoriRiga.add(StringUtility.getStrFromDouble(artCP.getQta()));
                        // When viewCostoPrezzo is false, price, discount and taxable amount all
                        // show '---', while quantity, unit and VAT code stay visible.
                        listaValoriRiga.add(viewCostoPrezzo ? Utility.arrotonda(artCP.getPrezzoBase(), 2) + "€" : "---");
                        listaValoriRiga.add(viewCostoPrezzo ? StringUtility.getStrFromDouble(artCP.getSconto()) + "%" : "---");
                        listaValoriRiga.add(viewCostoPrezzo ? Utility.arrotonda(artCP.getImponibile(),2) + "€" : "---");
                        listaValoriRiga.add(strAliquota);

                        listaRighe.add(listaValoriRiga);
                     }
                  }
               }
            }
            
            datiSheet.setListaGruppoColonne(listaGruppoColonne);
            datiSheet.setListaNomiColonne(listaNomiColonne);
            datiSheet.setListaRighe(listaRighe);
            listaDatiSheet.add(datiSheet);
         }
      }
      catch (Exception e) {
         e.printStackTrace();
      }
      
      return listaDatiSheet; 
   }
   

    public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaMovMag(Connection conn, LinkedList listaID, LinkedHashMap mappaValoriExtra,
      Utente utente, ResourceBundle rb)
   {
      // Builds two sheets: Generale with one row per stock movement, and Articoli with one row per
      // article line. Causals and warehouses are loaded once up front.
      LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();
      
      // Each flag is true without a user. Otherwise it depends on the permitted action codes, and
      // the flags decide whether client or supplier names and prices are shown.
      boolean viewCosto = utente != null ? utente.getCodAzioniPermesse().contains("ViewCosto") : true;
      boolean viewPrezzo = utente != null ? utente.getCodAzioniPermesse().contains("ViewPrezzo") : true;
      boolean viewCliente = utente != null ? utente.getCodAzioniPermesse().contains("ViewCliente") : true;
      boolean viewFornitore = utente != null ? utente.getCodAzioniPermesse().contains("ViewFornitore") : true;
      try {
         if (listaID != null && !listaID.isEmpty()) {
            GestioneMovimentiMagazzino gestMov = new GestioneMovimentiMagazzino();
            GestioneArticoli gestArt = new GestioneArticoli();
            GestioneMagazzini gestMag = new GestioneMagazzini();
            GestioneSettaggi gestSet = new GestioneSettaggi();
            
            
            // Causals are keyed by id and looked up with the movement's causal id. An id with no
            // causal prints an empty cell.
            LinkedHashMap mappaCausaleMagazzino = gestSet.getElencoCausaliMagazzino(conn, rb, true);
            // Warehouses are loaded without user or filter arguments and turn each article line's
            // warehouse id into a name.
            HashMap mappaMagazzini = gestMag.getElencoMagazzini(conn, null, null, null, rb);
      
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
            
            
            // Movements come back in the manager's list order, and both sheets walk this same
            // list.
            LinkedList listaMovimenti = gestMov.getElencoMovimentiMagazzinoFromListaID(conn, listaID, rb);
            if (listaMovimenti.size() > 0) {
               GestioneClienti gestCli = new GestioneClienti();
               GestioneFornitori gestForn = new GestioneFornitori();
               Iterator iMov = listaMovimenti.iterator();
               while (iMov.hasNext()) {
                  MovimentoMagazzino movMag = (MovimentoMagazzino) iMov.next();
                  if (movMag != null) {
                     CausaleMagazzino causale = (CausaleMagazzino) mappaCausaleMagazzino.get(movMag.getIdCausaleMagazzino());
                     String strCausale = causale != null ? causale.getNome() : "";
                     
                     String strData = StringUtility.getDataFromTimeStamp(movMag.getDataMovimento(), "dd-MM-yyyy");
                     String strRifDoc = movMag.getRiferimentoDoc();
                     
                     String strClienteFornitore = "";

                     // The value -1 marks a movement without a client or supplier. A valid id
                     // triggers one database lookup per movement, and only when the user may see
                     // that side.
                     if (movMag.getIdCliente() != -1 && viewCliente) {
                        Cliente cliTmp = gestCli.getClienteFromId(conn, movMag.getIdCliente(), rb);
                        if (cliTmp != null) {
                           strClienteFornitore = cliTmp.getNome() + " " + cliTmp.getCognome();
                        }
                     }
                     if (movMag.getIdFornitore() != -1 && viewFornitore) {
                        Fornitore fornTmp = gestForn.getFornitoreFromId(conn, movMag.getIdFornitore(), rb);
                        // The separator is added whenever client text exists, before the supplier
                        // lookup result is checked. With both present the cell reads 'nameA
                        // surnameA ; nameB&nbsp;surnameB', with '&nbsp;' stored as literal text.
                        if (!"".equals(strClienteFornitore))
                           strClienteFornitore += " ; ";

                        if (fornTmp != null) {
                           strClienteFornitore += fornTmp.getNome() + "&nbsp;" + fornTmp.getCognome();
                        }
                     }
                     
                     LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
                     listaValoriRiga.add(strCausale);
                     listaValoriRiga.add(strData);
                     listaValoriRiga.add(strRifDoc);
                     listaValoriRiga.add(strClienteFornitore);
                     listaRighe.add(listaValoriRiga);
                  }
               }
            }
            datiSheet.setListaGruppoColonne(listaGruppoColonne);
            datiSheet.setListaNomiColonne(listaNomiColonne);
            datiSheet.setListaRighe(listaRighe);
            listaDatiSheet.add(datiSheet);
            
            
            
            datiSheet = new DatiSheetXls();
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
            
            // The article sheet rebuilds the client/supplier text for each movement, so the
            // lookups of the first pass run again.
            if (listaMovimenti.size() > 0) {
               GestioneClienti gestCli = new GestioneClienti();
               GestioneFornitori gestForn = new GestioneFornitori();

               Iterator iMov = listaMovimenti.iterator();
               while (iMov.hasNext()) {
                  MovimentoMagazzino movMag = (MovimentoMagazzino) iMov.next();
                  if (movMag != null) {
                     CausaleMagazzino causale = (CausaleMagazzino) mappaCausaleMagazzino.get(movMag.getIdCausaleMagazzino());
                     String strCausale = causale != null ? causale.getNome() : "";
                     
                     String strData = StringUtility.getDataFromTimeStamp(movMag.getDataMovimento(), "dd-MM-yyyy");
                     String strRifDoc = movMag.getRiferimentoDoc();
                     
                     String strClienteFornitore = "";

                     if (movMag.getIdCliente() != -1 && viewCliente) {
                        Cliente cliTmp = gestCli.getClienteFromId(conn, movMag.getIdCliente(), rb);
                        if (cliTmp != null) {
                           strClienteFornitore = cliTmp.getNome() + " " + cliTmp.getCognome();
                        }
                     }
                     if (movMag.getIdFornitore() != -1 && viewFornitore) {
                        Fornitore fornTmp = gestForn.getFornitoreFromId(conn, movMag.getIdFornitore(), rb);
                        if (!"".equals(strClienteFornitore))
                           strClienteFornitore += " ; ";

                        if (fornTmp != null) {
                           strClienteFornitore += fornTmp.getNome() + "&nbsp;" + fornTmp.getCognome();
                        }
                     }
                     
                     // Article ids are collected first, so the Articolo details come from one
                     // getMappaArticoliFromListaID call per movement rather than one call per
                     // line.
                     if (movMag.getMappaArticoli() != null && !movMag.getMappaArticoli().isEmpty()) {
                        LinkedList listaIdArt = new LinkedList();
                        Iterator iMap = movMag.getMappaArticoli().keySet().iterator();
                        while (iMap.hasNext()) {
                           ArticoloMovimentoMagazzino artMov = (ArticoloMovimentoMagazzino) movMag.getMappaArticoli().get(iMap.next());
                           listaIdArt.add(new Integer(artMov.getIdArticolo()));
                        }

                        // The user is passed to the article lookup, so which articles come back
                        // depends on that manager.
                        LinkedHashMap mappaArticoli = gestArt.getMappaArticoliFromListaID(conn, listaIdArt, utente, rb);
                        Iterator iAM = movMag.getMappaArticoli().keySet().iterator();
                        while (iAM.hasNext()) {

                           ArticoloMovimentoMagazzino artMovMag = (ArticoloMovimentoMagazzino) movMag.getMappaArticoli().get(iAM.next());
                           if (artMovMag != null) {
                              // The primitive id is autoboxed for the lookup. An article missing
                              // from the map leaves code, description and unit empty, but quantity
                              // and price are still exported.
                              Articolo articolo = (Articolo) mappaArticoli.get(artMovMag.getIdArticolo());

                              String strCodiceArticolo = articolo != null ? articolo.getCodice() : "";
                              String strDescrizione = articolo != null ? articolo.getDescrizione() : "";
                              String strQta = StringUtility.getStrFromDouble(artMovMag.getQta());
                              String strUnitaMisura = articolo != null && articolo.getUnitaMisura() != null ? articolo.getUnitaMisura().getCodice() : "";
                              String strPrezzo = StringUtility.getStrFromDouble(artMovMag.getPrezzo());

                              // The warehouse name comes from the map loaded at the start. An
                              // unknown warehouse id gives an empty cell.
                              Magazzino magazzino = (Magazzino) mappaMagazzini.get(artMovMag.getIdMagazzino());
                              String strMag = magazzino != null ? magazzino.getNome() : "";
                              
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
                              // Only ViewPrezzo controls the value column. Without it the cell
                              // reads '---'.
                              listaValoriRiga.add(viewPrezzo ? strPrezzo : "---");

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
         }
      }
      catch (Exception e) {
         e.printStackTrace();
      }
      
      return listaDatiSheet; 
   }


	public ByteArrayOutputStream getXlsFromListaDatiSheet(LinkedList<DatiSheetXls> listaDatiSheet,LinkedHashMap mappaValoriExtra) {
		// Renders the sheet descriptions into an HSSF workbook and returns its bytes. Every
		// DatiSheetXls becomes a block of title row, name row and data rows.
		ByteArrayOutputStream baosOut = new ByteArrayOutputStream();
		
		try{
			// HSSFWorkbook writes the binary .xls format, which limits each sheet to 65536 rows
			// and 256 columns.
			Workbook wb = new HSSFWorkbook();
			
			// One DataFormat serves every number format registered below.
			DataFormat df = wb.createDataFormat();
			
			// Fonts and styles are created once and shared by every cell they apply to, so the
			// number of styles in the file stays fixed whatever the data size.
			Font fontTitolo = wb.createFont();
			fontTitolo.setFontName("Arial");
			fontTitolo.setFontHeightInPoints((short)14);
			fontTitolo.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
			fontTitolo.setColor(org.apache.poi.ss.usermodel.IndexedColors.BLACK.getIndex());
			// The group-title style centres the text and draws thin black borders on all four
			// sides. It is used for every cell of a title row, so merged ranges look framed.
			CellStyle styleTitolo = wb.createCellStyle();
			styleTitolo.setAlignment(CellStyle.ALIGN_CENTER);
			styleTitolo.setBorderBottom(CellStyle.BORDER_THIN);
			styleTitolo.setBottomBorderColor(org.apache.poi.ss.usermodel.IndexedColors.BLACK.getIndex());
			styleTitolo.setBorderLeft(CellStyle.BORDER_THIN);
			styleTitolo.setLeftBorderColor(org.apache.poi.ss.usermodel.IndexedColors.BLACK.getIndex());
			styleTitolo.setBorderRight(CellStyle.BORDER_THIN);
			styleTitolo.setRightBorderColor(org.apache.poi.ss.usermodel.IndexedColors.BLACK.getIndex());
			styleTitolo.setBorderTop(CellStyle.BORDER_THIN);
			styleTitolo.setTopBorderColor(org.apache.poi.ss.usermodel.IndexedColors.BLACK.getIndex());
			styleTitolo.setFont(fontTitolo);
			
			// Value cells are right-aligned with the number format '#,##0.00'. That format acts on
			// numeric content, while the cells written below hold text.
			CellStyle styleValori = wb.createCellStyle();
			styleValori.setAlignment(CellStyle.ALIGN_RIGHT);
			styleValori.setDataFormat(df.getFormat("#,##0.00"));
			
			// A month-year date style is prepared here.
			CellStyle styleData = wb.createCellStyle();
			styleData.setDataFormat(df.getFormat("MMM-yyyy"));
			
			// Column-name cells use a blue bold centred font, so they stand apart from the black
			// group titles.
			Font fontIntestazione = wb.createFont();
			fontIntestazione.setFontHeightInPoints((short)14);
			fontIntestazione.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
			fontIntestazione.setColor(org.apache.poi.ss.usermodel.IndexedColors.BLUE.getIndex());
			CellStyle styleIntestazione = wb.createCellStyle();
			styleIntestazione.setAlignment(CellStyle.ALIGN_CENTER);
			styleIntestazione.setFont(fontIntestazione);
			
			
			// An empty or null input still produces a valid file holding one sheet named 'Vuoto'.
			if(listaDatiSheet==null || listaDatiSheet.isEmpty()){
				wb.createSheet("Vuoto");
			}
			else{
				// nomeSheetPrec and riga carry over from one entry to the next. A new name starts
				// a new sheet at row 0; an entry with the same name as the previous one continues
				// on that sheet.
				String nomeSheetPrec=null;
				int riga=0;
				Sheet sheet=null;
				for(Iterator iLista=listaDatiSheet.iterator();iLista.hasNext();){
					DatiSheetXls datiSheet=(DatiSheetXls) iLista.next();
					if(datiSheet!=null){
						
						// Only consecutive entries are compared. If a name returns after a
						// different one, createSheet is called with a name already in use, which
						// POI rejects with an exception; the catch below then returns an empty
						// stream.
						if(!datiSheet.getNomeSheet().equals(nomeSheetPrec)){
							nomeSheetPrec=datiSheet.getNomeSheet();
							sheet=wb.createSheet(datiSheet.getNomeSheet());
							riga=0;
						}
						else{
							// riga already points at the next free row, so adding 2 leaves two
							// blank rows before the next block. For example, rows 0 to 4 filled
							// give riga 5, and the next block's title row is row 7.
							riga=riga+2;
						}
						// Every block writes its own title and name rows, so stacked blocks may
						// have different columns, as the cost/price report needs.
						LinkedList listaGruppoColonne=datiSheet.getListaGruppoColonne();
						if(listaGruppoColonne!=null && !listaGruppoColonne.isEmpty()){
							// The title row holds one cell per entry of the group list, all with
							// the border style.
							Row row=sheet.createRow(riga);
							int iMergeIni=0;
							int iMergeEnd=0;
							// adjacent columns of the same group are merged into one title cell
							for(int i =0;i<listaGruppoColonne.size();i++){
								 Cell cell = row.createCell(i);
								 cell.setCellStyle(styleTitolo);
								 // A new group starts at column 0 or wherever the title differs
								 // from the previous one. Only that first cell gets the text; the
								 // following cells carry just the border style.
								 if(i==0 || !listaGruppoColonne.get(i).equals(listaGruppoColonne.get(i-1))){
									 cell.setCellValue(new HSSFRichTextString((String)listaGruppoColonne.get(i)));
									 iMergeIni=i;
									 iMergeEnd=i;
								 }
								 else{
									 iMergeEnd=i;
								 }
								 // unione aggiunta una volta, sull'ultima colonna del gruppo (POI non accetta regioni sovrapposte)
								 if(iMergeIni!=iMergeEnd && (i==listaGruppoColonne.size()-1 || !listaGruppoColonne.get(i).equals(listaGruppoColonne.get(i+1)))){
									 // The region is added once, at the last column of a run
									 // longer than one. For titles A, A, B, B, B, C it merges
									 // columns 0–1 and 2–4 on this row and leaves C as a single
									 // cell.
									 sheet.addMergedRegion(new CellRangeAddress(riga, riga, iMergeIni, iMergeEnd));
								 }
							}
							// riga moves on only when a title row was written, so a block without
							// group titles starts its column names on the block's first row.
							riga++;
						}
						
						// If the name list is null or empty, no name row is written and data
						// starts right after the titles.
						LinkedList listaNomiColonne=datiSheet.getListaNomiColonne();
						if(listaNomiColonne!=null && !listaNomiColonne.isEmpty()){
							Row row=sheet.createRow(riga);
							for(int i =0;i<listaNomiColonne.size();i++){
								 Cell cell = row.createCell(i);
								 cell.setCellStyle(styleIntestazione);
								 // Column names are cast to String, so the name list must hold
								 // only strings.
								 cell.setCellValue(new HSSFRichTextString((String)listaNomiColonne.get(i)));
							}
							riga++;
						}
						
						LinkedList<LinkedList<Object>> listaRighe=datiSheet.getListaRighe();
						if(listaRighe!=null && !listaRighe.isEmpty()){
							for(Iterator iRighe=listaRighe.iterator();iRighe.hasNext();){
								LinkedList<Object> listaValoriRiga=(LinkedList<Object>) iRighe.next();
								// Null or empty rows are skipped without using up a row number.
								// This is why the placeholder empty rows some builders add leave
								// no gap in the sheet.
								if(listaValoriRiga!=null && !listaValoriRiga.isEmpty()){
									Row row=sheet.createRow(riga);
									for(int i =0;i<listaValoriRiga.size();i++){
										Cell cell = row.createCell(i);
										// Every value is cast to String. Any other object throws
										// ClassCastException, which stops the whole workbook and
										// returns the stream with nothing written.
										cell.setCellValue(new HSSFRichTextString((String)listaValoriRiga.get(i)));
										cell.setCellStyle(styleValori);
									}
									riga++;										
								}
							}
						}
						// Column widths are fitted after each block, over as many columns as there
						// are column names. Later blocks on the same sheet fit the same columns
						// again.
						for(int colIdx=0;colIdx<listaNomiColonne.size();colIdx++){
							if(sheet!=null){
								sheet.autoSizeColumn(colIdx);
							}
						}
						
					}
				}
			}
			
			// On success the stream holds the complete file. Closing a ByteArrayOutputStream does
			// not affect its content, so the returned stream can still be read.
			wb.write(baosOut);
			baosOut.close();
			
		}
		catch(Exception e){
			// After an exception the stream is returned as it is, which is empty if write was
			// never reached.
			e.printStackTrace();
		}
		return baosOut;
	}

	
	
	
	public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaSedute(Connection conn,LinkedList listaID,LinkedHashMap mappaValoriExtra,ResourceBundle rb){
		// Builds two sheets from sessions: Generale with one row per session (10 columns) and
		// Articoli with one row per session article (14 columns, without the cost centre).
		LinkedList<DatiSheetXls> listaDatiSheet=new LinkedList<DatiSheetXls>();
		
		try{
			
			if(listaID!=null && !listaID.isEmpty()){
				GestioneSedute gestSedute=new GestioneSedute();
				GestioneSettaggi gestSett=new GestioneSettaggi();
				
				DatiSheetXls datiSheet=new DatiSheetXls();
				datiSheet.setNomeSheet("Generale");
				
				LinkedList<String> listaGruppoColonne=new LinkedList<String>();
				LinkedList<String> listaNomiColonne=new LinkedList<String>();
				LinkedList<LinkedList<Object>> listaRighe=new LinkedList<LinkedList<Object>>();
				
				listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.data",""));
				 listaGruppoColonne.add("Generale");
				 // The duration label gets the suffix '(hh.mm.)'. The value is exported exactly as
				 // getDurata returns it.
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.durata","")+"(hh.mm.)");
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.cliente",""));
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.centroCosto",""));
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.fattRif",""));
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.dataPagamento",""));
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.descrizione",""));
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.sede",""));
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.nrArt",""));
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.note",""));

				
				// The session list, the invoice map and the paid-date map are loaded once and used
				// by both sheets.
				LinkedList listaSedute=gestSedute.getElencoSedutaFromListaID(conn, listaID,  rb);
				// Invoices and paid dates come back in bulk for the whole list. They are looked up
				// per session, by invoice id and by session id.
				HashMap mappaFatture=gestSedute.getFatturaFromListaSeduta(conn, listaSedute, rb);
				HashMap mappaDataEvaso=gestSedute.getMappaDataEvasoFromListaSeduta(conn, listaSedute, rb);
				
				
				if(listaSedute.size()>0){
					for(Iterator iSed=listaSedute.iterator();iSed.hasNext();){
						Seduta seduta=(Seduta) iSed.next();
						if(seduta!=null){
							
							// Missing client parts become empty strings, so a session without a
							// client still gets a cell made of the separators alone, '-  '.
							String codiceCli=seduta.getCliente()!=null?seduta.getCliente().getCodice():"";
							String nomeCli=seduta.getCliente()!=null?seduta.getCliente().getNome():"";
							String cognomeCli=seduta.getCliente()!=null?seduta.getCliente().getCognome():"";
							String strDurata=seduta.getDurata();
							String strData=StringUtility.getDataFromTimeStamp(seduta.getData(), "dd-MM-yyyy");
							// The paid-date map value is cast to String and formatted. A session
							// missing from the map passes null to getDataFromTimeStamp.
							String strDataPagato=StringUtility.getDataFromTimeStamp((String)mappaDataEvaso.get(seduta.getId()), "dd-MM-yyyy");
							DocumentoFattura docFatt=(DocumentoFattura) mappaFatture.get(seduta.getIdFattura());
							
							// The invoice number shows '-' when the session's invoice is not in
							// the bulk map. The site shows address and city, or '-' when there is
							// no site.
							String strNumeroFatt=docFatt!=null?docFatt.getNumero():"-";
							String strSede="-";
							if(seduta.getSedeSeduta()!=null){
								strSede=seduta.getSedeSeduta().getIndirizzo()+" "+seduta.getSedeSeduta().getCitta();
							}
							
							// The article count is the size of the session's article map, or '0'
							// when that map is null.
							String numeroArticoli=seduta.getMappaArticoli()!=null?Integer.toString(seduta.getMappaArticoli().size()):"0";
							String strNomeCentro=seduta.getCentroCosto()!=null?seduta.getCentroCosto().getNome():"";
							
							 LinkedList<Object> listaValoriRiga=new LinkedList<Object>();
							 
						 	listaValoriRiga.add(strData);
						 	listaValoriRiga.add(strDurata);
						 	listaValoriRiga.add(codiceCli+"- "+nomeCli+" "+cognomeCli);
						 	listaValoriRiga.add(strNomeCentro);
						 	listaValoriRiga.add(strNumeroFatt);
						 	listaValoriRiga.add(strDataPagato);
						 	listaValoriRiga.add(seduta.getDescrizione());
						 	listaValoriRiga.add(strSede);
						 	listaValoriRiga.add(numeroArticoli);
						 	listaValoriRiga.add(seduta.getNote());
						 	listaRighe.add(listaValoriRiga);
							
							
						}
					}
				}
				
				datiSheet.setListaGruppoColonne(listaGruppoColonne);
			 	datiSheet.setListaNomiColonne(listaNomiColonne);
			 	datiSheet.setListaRighe(listaRighe);
				
			 	
				listaDatiSheet.add(datiSheet);
				
				
				
				// The article sheet repeats the session columns except the cost centre, then adds
				// code, description, unit, quantity and taxable amount.
				datiSheet=new DatiSheetXls();
				datiSheet.setNomeSheet("Articoli");
				
				listaGruppoColonne=new LinkedList<String>();
				listaNomiColonne=new LinkedList<String>();
				listaRighe=new LinkedList<LinkedList<Object>>();
				
				listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.data",""));
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.durata","")+"(hh.mm.)");
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.cliente",""));
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.fattRif",""));
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.dataPagamento",""));
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.descrizione",""));
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.sede",""));
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.nrArt",""));
				 listaGruppoColonne.add("Generale");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "viewElencoSedute.note",""));
				 
				 // The article column names reuse the movement and session label keys of the
				 // ResourceBundle.
				 listaGruppoColonne.add("Articoli");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "getInfoArticoliMovimento.codiceArticolo",""));
				 listaGruppoColonne.add("Articoli");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "getInfoArticoliMovimento.descrizione",""));
				 listaGruppoColonne.add("Articoli");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "getInfoArticoliMovimento.unitaMisura",""));
				 listaGruppoColonne.add("Articoli");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "getInfoArticoliMovimento.qta",""));
				 listaGruppoColonne.add("Articoli");
				 listaNomiColonne.add( StringUtility.getStrLocale(rb, "getInfoArticoliSed.imponibile",""));
				 

				if(listaSedute.size()>0){
					for(Iterator iSed=listaSedute.iterator();iSed.hasNext();){
						Seduta seduta=(Seduta) iSed.next();
						if(seduta!=null){
							
							String codiceCli=seduta.getCliente()!=null?seduta.getCliente().getCodice():"";
							String nomeCli=seduta.getCliente()!=null?seduta.getCliente().getNome():"";
							String cognomeCli=seduta.getCliente()!=null?seduta.getCliente().getCognome():"";
							String strDurata=seduta.getDurata();
							String strData=StringUtility.getDataFromTimeStamp(seduta.getData(), "dd-MM-yyyy");
							String strDataPagato=StringUtility.getDataFromTimeStamp((String)mappaDataEvaso.get(seduta.getId()), "dd-MM-yyyy");
							DocumentoFattura docFatt=(DocumentoFattura) mappaFatture.get(seduta.getIdFattura());
							
							String strNumeroFatt=docFatt!=null?docFatt.getNumero():"-";
							
							String strSede="-";
							if(seduta.getSedeSeduta()!=null){
								strSede=seduta.getSedeSeduta().getIndirizzo()+" "+seduta.getSedeSeduta().getCitta();
							}
							
							String numeroArticoli=seduta.getMappaArticoli()!=null?Integer.toString(seduta.getMappaArticoli().size()):"0";
							
							 
							// A session without articles produces no row on this sheet.
							if(seduta.getMappaArticoli()!=null && !seduta.getMappaArticoli().isEmpty()){
								for(Iterator iMap=seduta.getMappaArticoli().keySet().iterator();iMap.hasNext();){
									ArticoloSeduta artSed=(ArticoloSeduta) seduta.getMappaArticoli().get(iMap.next());
									if(artSed!=null){
										
										String strCodiceArticolo=artSed.getCodiceArticolo();
										String strDescrizione=artSed.getDescrizione();
										String strQta=StringUtility.getStrFromDouble(artSed.getQta());
										String strUnitaMisura=artSed.getUnitaMisura()!=null?artSed.getUnitaMisura().getCodice():"";
										// Quantity and taxable amount are turned into text with
										// getStrFromDouble, with no rounding call and no currency
										// suffix, unlike the invoice exports.
										String strImponibile=StringUtility.getStrFromDouble(artSed.getImponibile());
										
										LinkedList<Object> listaValoriRiga=new LinkedList<Object>();
									 	listaValoriRiga.add(strData);
									 	listaValoriRiga.add(strDurata);
									 	listaValoriRiga.add(codiceCli+"- "+nomeCli+" "+cognomeCli);
									 	listaValoriRiga.add(strNumeroFatt);
									 	listaValoriRiga.add(strDataPagato);
									 	listaValoriRiga.add(seduta.getDescrizione());
									 	listaValoriRiga.add(strSede);
									 	listaValoriRiga.add(numeroArticoli);
									 	listaValoriRiga.add(seduta.getNote());
									 	listaValoriRiga.add(strCodiceArticolo);
									 	listaValoriRiga.add(strDescrizione);
									 	listaValoriRiga.add(strUnitaMisura);
									 	listaValoriRiga.add(strQta);
									 	listaValoriRiga.add(strImponibile);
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
				

			}
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return listaDatiSheet;
	}


	public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaRiepilogoCont(
			Connection conn, LinkedList listaDocIn, HashMap mappaFiltri,
			LinkedHashMap mappaValoriExtra, ResourceBundle rb) {
		// Builds one sheet, 'Riepilogo', with one row per cost-centre entry of each input
		// document. The values come from the display maps built by getMappaDatiDocInFiltrati with
		// mappaFiltri, and every column name is fixed text.
		LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();
		try {
			//Controllo valori di ingresso
			if (listaDocIn != null && !listaDocIn.isEmpty()) {
				GestioneDocInput gestDoc = new GestioneDocInput();
				DatiSheetXls datiSheet = new DatiSheetXls();
				//setto il nome del foglio
				datiSheet.setNomeSheet("Riepilogo");
				LinkedList<String> listaGruppoColonne = new LinkedList<String>();
				LinkedList<String> listaNomiColonne = new LinkedList<String>();
				LinkedList<LinkedList<Object>> listaRighe = new LinkedList<LinkedList<Object>>();

				listaGruppoColonne.add("Riepilogo");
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

				//trovo la lista dei doc e i dati di interesse in una mappa
				HashMap mappaDati = gestDoc.getMappaDatiDocInFiltrati(listaDocIn, mappaFiltri, false, rb);
				// Prendo la mappa dei doc in input da visualizzare
				HashMap mappaDatiDocInView = (HashMap) mappaDati.get("elencoMappeDocInput");

				// 'elencoMappeDocInput' maps each document to a map of '{#...}' placeholder
				// values, and rows follow that map's iteration order. A missing key makes size()
				// throw, and the caller then gets an empty list.
				if (mappaDatiDocInView.size() > 0) {

					Iterator iDocIn = mappaDatiDocInView.keySet().iterator();
					while (iDocIn.hasNext()) {
						HashMap mappaValoriDocIn = (HashMap) mappaDatiDocInView.get(iDocIn.next());

						String idDoc = (String) mappaValoriDocIn.get("{#idDoc}");
						String codiceDoc = (String) mappaValoriDocIn.get("{#codiceDoc}");
				 		String tipoContatto = (String) mappaValoriDocIn.get("{#tipoContatto}");
				 		String nomeContatto = (String) mappaValoriDocIn.get("{#nomeContatto}");
				 		String cognomeContatto = (String) mappaValoriDocIn.get("{#cognomeContatto}");
				 		// A null name or surname is joined as the text 'null'.
				 		String contatto = nomeContatto + " " + cognomeContatto;
						String totaleDoc = (String) mappaValoriDocIn.get("{#totaleDoc}");
						String strDataEmissione = (String) mappaValoriDocIn.get("{#dataEmissione}");
						
						// numeroCC is unboxed from an Integer. A document with no cost centres, or
						// with that key missing, produces no row at all.
						int numeroCC = (Integer) mappaValoriDocIn.get("{#numeroCC}");

						if (numeroCC > 0) {
							Iterator iCC = ((LinkedList) mappaValoriDocIn.get("{#elencoCC}")).iterator();
							while (iCC.hasNext()) {
								HashMap mappaValoriCC = (HashMap) iCC.next();
								String strCC = (String) mappaValoriCC.get("{#nomeCC}");
								String tipoCC = (String) mappaValoriCC.get("{#tipoCC}");
								String imponibileCC = (String) mappaValoriCC.get("{#imponibileCC}");
								String ivaCC = (String) mappaValoriCC.get("{#ivaCC}");
								
								// The sign follows each cost centre's own type. For 'USCITA' both
								// the taxable and the VAT text get a leading '-'.
								if ("USCITA".equals(tipoCC)) {
									imponibileCC = "-" + imponibileCC;
									ivaCC = "-" + ivaCC;
								}

								//Ora creare una lista di dati da inserire in una singola riga dell'excel
								LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
                                // The first five values repeat the document data on every
                                // cost-centre row, matching the first five fixed columns.
                                listaValoriRiga.add(codiceDoc);
                                listaValoriRiga.add(strDataEmissione);
                                listaValoriRiga.add(tipoContatto);
                                listaValoriRiga.add(contatto);
                                listaValoriRiga.add(totaleDoc);

								listaValoriRiga.add(strCC);
								listaValoriRiga.add(imponibileCC);
								listaValoriRiga.add(ivaCC);

                                listaRighe.add(listaValoriRiga);
							}
							
						}
					}
				}

				datiSheet.setListaGruppoColonne(listaGruppoColonne);
				datiSheet.setListaNomiColonne(listaNomiColonne);
				datiSheet.setListaRighe(listaRighe);
				listaDatiSheet.add(datiSheet);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listaDatiSheet;
	}

	public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaScadenzario(
			Connection conn, LinkedList listaDocIn, HashMap mappaFiltri,
			LinkedHashMap mappaValoriExtra, ResourceBundle rb) {
		// Works like the summary above, but writes one row per due date instead of per cost
		// centre.
		LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();
		try {
			//Controllo valori di ingresso
			if (listaDocIn != null && !listaDocIn.isEmpty()) {
				GestioneDocInput gestDoc = new GestioneDocInput();
				DatiSheetXls datiSheet = new DatiSheetXls();
				//setto il nome del foglio
				datiSheet.setNomeSheet("Scadenzario");
				LinkedList<String> listaGruppoColonne = new LinkedList<String>();
				LinkedList<String> listaNomiColonne = new LinkedList<String>();

				LinkedList<LinkedList<Object>> listaRighe = new LinkedList<LinkedList<Object>>();

				listaGruppoColonne.add("Scadenzario");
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

				//trovo la lista dei doc e i dati di interesse in una mappa
				HashMap mappaDati = gestDoc.getMappaDatiDocInFiltrati(listaDocIn, mappaFiltri, false, rb);
				// Prendo la mappa dei doc in input da visualizzare
				HashMap mappaDatiDocInView = (HashMap) mappaDati.get("elencoMappeDocInput");

				if (mappaDatiDocInView.size() > 0) {
					Iterator iDocIn = mappaDatiDocInView.keySet().iterator();
					while (iDocIn.hasNext()) {
						HashMap mappaValoriDocIn = (HashMap) mappaDatiDocInView.get(iDocIn.next());

						String idDoc = (String) mappaValoriDocIn.get("{#idDoc}");
						String codiceDoc = (String) mappaValoriDocIn.get("{#codiceDoc}");
				 		String tipoContatto = (String) mappaValoriDocIn.get("{#tipoContatto}");
				 		String nomeContatto = (String) mappaValoriDocIn.get("{#nomeContatto}");
				 		String cognomeContatto = (String) mappaValoriDocIn.get("{#cognomeContatto}");
				 		String contatto = nomeContatto + " " + cognomeContatto;
						String totaleDoc = (String) mappaValoriDocIn.get("{#totaleDoc}");
						String strDataEmissione = (String) mappaValoriDocIn.get("{#dataEmissione}");
						
						// The sign of every due-date amount in the document depends on the
						// document-level type stored under '{#tipoCentriCostoGEN}'.
						String tipoCC = (String) mappaValoriDocIn.get("{#tipoCentriCostoGEN}");

						// numeroScad is unboxed from an Integer. A document with no due dates adds
						// no row.
						int numeroScad = (Integer) mappaValoriDocIn.get("{#numeroScad}");

						if (numeroScad > 0) {
							int row = 1;
							Iterator iScad = ((LinkedList) mappaValoriDocIn.get("{#elencoScad}")).iterator();
							while (iScad.hasNext()) {
								HashMap mappaValoriScad = (HashMap) iScad.next();
								String strBank = (String) mappaValoriScad.get("{#codiceBank}");
								String strDataScadenza = (String) mappaValoriScad.get("{#dataScadenza}");
								String importo = (String) mappaValoriScad.get("{#importoScad}");
								String descrizione = (String) mappaValoriScad.get("{#descrizioneScad}");
								
								// An outgoing document negates each amount as text, so '250.00'
								// becomes '-250.00'.
								if ("USCITA".equals(tipoCC)) {
									importo = "-" + importo;
								}

								//Ora creare una lista di dati da inserire in una singola riga dell'excel
								LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
                                listaValoriRiga.add(codiceDoc);
                                listaValoriRiga.add(strDataEmissione);
                                listaValoriRiga.add(tipoContatto);
                                listaValoriRiga.add(contatto);
                                listaValoriRiga.add(totaleDoc);

								// The due date and the bank code are used as prepared text. The
								// bank column holds the value stored under '{#codiceBank}'.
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
				listaDatiSheet.add(datiSheet);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listaDatiSheet;
	}

	public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaReportCPArt(
			Connection conn, LinkedList listaID,
			LinkedHashMap mappaValoriExtra, Utente utente, ResourceBundle rb) {
		// Builds a price comparison per article. Every requested article that appears in some
		// cost/price input gets one block: code, name, one column per client (price, needs
		// ViewPrezzo) and one per supplier (cost, needs ViewCosto).
		LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();

		// Without a user both flags are true. Client or supplier names are not controlled by
		// permissions here.
		boolean viewCosto = (utente != null) ? utente.getCodAzioniPermesse().contains("ViewCosto") : true;
		boolean viewPrezzo = (utente != null) ? utente.getCodAzioniPermesse().contains("ViewPrezzo") : true;
		try {
			//Controllo valori di ingresso
			if (listaID != null && !listaID.isEmpty()) {

				GestioneCostiPrezziInput gestCP = new GestioneCostiPrezziInput();
				GestioneArticoli gestArt = new GestioneArticoli();

				// Articles are loaded for the requested ids and read by id later. Every article id
				// collected below must be in this map, because its fields are read without a null
				// check.
				HashMap mappaRubricaArticoli = gestArt.getMappaArticoliFromListaID(conn, listaID, utente, rb);

				HashMap mappaRubricaClienti = new HashMap();
				HashMap mappaRubricaFornitori = new HashMap();

				// mappaIdArtListaCP maps each article id to a map with keys 'Cliente' and
				// 'Fornitore'. Each of those holds an ordered map from contact id to the list of
				// that contact's documents that contain the article.
				HashMap mappaIdArtListaCP = new HashMap();

				// Only documents that contain at least one requested article are loaded.
				LinkedList listaIdCP = gestCP.getListaIdCostoPrezzoInputFromListaIDArticolo(conn, listaID, null);

				// With no matching document the map stays empty and the result is an empty list,
				// since sheets are created only per article found.
				if (listaIdCP.size() > 0) {
					LinkedList listaCP = gestCP.getElencoCostoPrezzoInputFromListaID(conn, listaIdCP, rb);

					Iterator iCP = listaCP.iterator();
					while (iCP.hasNext()) {
						CostoPrezzoInput cp = (CostoPrezzoInput) iCP.next();

						Iterator iArtCP = cp.getMappaArticoli().keySet().iterator();
						while (iArtCP.hasNext()) {
							ArticoloCostoPrezzoInput artCP =
								(ArticoloCostoPrezzoInput) cp.getMappaArticoli().get(iArtCP.next());
							// Documents can hold other articles too. The id is autoboxed for
							// contains, so listaID must hold Integer values for a match.
							if (listaID.contains(artCP.getIdArticolo())) {
								HashMap mappaArt =
									(HashMap) mappaIdArtListaCP.get(new Integer(artCP.getIdArticolo()));
								// A new entry starts with both keys present and set to null. The
								// branches below replace them with maps the first time they are
								// needed.
								if (mappaArt == null) {
									mappaArt = new HashMap();

									mappaArt.put("Cliente", null);
									mappaArt.put("Fornitore", null);
								}
								// A contact of another type, or no contact, leaves this document
								// out of the entry, but the entry is still stored below.
								if (cp.getContatto() instanceof Cliente &&
									cp.getContatto() != null) {
									Cliente cliente = (Cliente) cp.getContatto();
									// The rubrica maps keep one contact object per id, the last
									// one seen, and are used later for the column headers.
									Integer idCliente = cliente.getId();

									//Registro il cliente nella rubrica dei clienti
									mappaRubricaClienti.put(idCliente, cliente);

									LinkedHashMap mappaClienti = (LinkedHashMap) mappaArt.get("Cliente");
									if (mappaClienti == null) {
										mappaClienti = new LinkedHashMap();
									}

									LinkedList listaArtCP = (LinkedList) mappaClienti.get(idCliente);
									if (listaArtCP == null) {
										listaArtCP = new LinkedList();
									}
									// The document is appended once per matching article line, so
									// a document that lists the article twice is added twice. The
									// price loop later uses only the first match.
									listaArtCP.add(cp);

									mappaClienti.put(idCliente, listaArtCP);
									mappaArt.put("Cliente", mappaClienti);

								} else if (cp.getContatto() instanceof Fornitore &&
									cp.getContatto() != null) {
									// The supplier side repeats the client logic with its own
									// rubrica and its own ordered map.
									Fornitore fornitore = (Fornitore) cp.getContatto();
									Integer idFornitore = fornitore.getId();

									//Registro il fornitore nella rubrica dei fornitori
									mappaRubricaFornitori.put(idFornitore, fornitore);

									LinkedHashMap mappaFornitore =
										(LinkedHashMap) mappaArt.get("Fornitore");
									if (mappaFornitore == null) {
										mappaFornitore = new LinkedHashMap();
									}

									LinkedList listaArtCP =
										(LinkedList) mappaFornitore.get(idFornitore);
									if (listaArtCP == null) {
										listaArtCP = new LinkedList();
									}
									listaArtCP.add(cp);

									mappaFornitore.put(idFornitore, listaArtCP);
									mappaArt.put("Fornitore", mappaFornitore);
								}

								// The entry is stored again each time, which puts a newly created
								// map into the outer map and simply replaces an existing one with
								// itself.
								mappaIdArtListaCP.put(artCP.getIdArticolo(), mappaArt);
							}
						}
					}
				}

				// mappaIdArtListaCP is a HashMap, so the article blocks follow its iteration
				// order, not the order of listaID.
				Iterator iMapListCP = mappaIdArtListaCP.keySet().iterator();
				while (iMapListCP.hasNext()) {
					Integer idArt = (Integer) iMapListCP.next();
					HashMap mappaArt = (HashMap) mappaIdArtListaCP.get(idArt);
					// Each article gets its own DatiSheetXls, all named 'Report Costo-Prezzo'. The
					// writer stacks these consecutive same-name entries on one sheet, each block
					// with its own header rows, because the columns differ from article to
					// article.
					DatiSheetXls datiSheet = new DatiSheetXls();
					//setto il nome del foglio
					datiSheet.setNomeSheet("Report Costo-Prezzo");
					LinkedList<String> listaGruppoColonne = new LinkedList<String>();
					LinkedList<String> listaNomiColonne = new LinkedList<String>();

					LinkedList<LinkedList<Object>> listaRighe = new LinkedList<LinkedList<Object>>();

					listaGruppoColonne.add("Articolo");
					listaNomiColonne.add("codice");
					listaGruppoColonne.add("Articolo");
					listaNomiColonne.add("nome");

					LinkedList<Object> listaValoriRiga = new LinkedList<Object>();

					//Cerco l'articolo
					Articolo articolo = (Articolo) mappaRubricaArticoli.get(idArt);
					// The block holds one data row: code and name, then one value per contact
					// column appended in the same order as the headers.
					listaValoriRiga.add(articolo.getCodice());
					listaValoriRiga.add(articolo.getNome());

					// Contact labels longer than numChar are shortened. A 20-character 'surname
					// name' becomes '(code)' followed by its first 14 characters and '...'.
					int numChar = 15;
					LinkedHashMap mappaClienti = (LinkedHashMap) mappaArt.get("Cliente");
					if (mappaClienti != null && !mappaClienti.isEmpty()) {

						Iterator iMapCli = mappaClienti.keySet().iterator();
						while (iMapCli.hasNext()) {
							Integer idCli = (Integer) iMapCli.next();
							LinkedList listaArtCP = (LinkedList) mappaClienti.get(idCli);
							Cliente cliente = (Cliente) mappaRubricaClienti.get(idCli);
							// The label is surname then name, and the column header is that label,
							// so each contact column is named after the contact.
							String strCliente = cliente.getCognome() + " " + cliente.getNome();
							if (strCliente.length() > numChar) {
								strCliente = "(" + cliente.getCodice() + ")" + strCliente.substring(0, numChar - 1) + "...";
							}

							listaGruppoColonne.add("Cliente");
							listaNomiColonne.add(strCliente);

							boolean inseritoPrezzo = false;

							Iterator iListCP = listaArtCP.iterator();
							while (iListCP.hasNext()) {
								CostoPrezzoInput cp = (CostoPrezzoInput) iListCP.next();
								if (cp.getMappaArticoli() != null &&
									!cp.getMappaArticoli().isEmpty()) {
									Iterator iArtCP = cp.getMappaArticoli().keySet().iterator();
									while (iArtCP.hasNext()) {
										ArticoloCostoPrezzoInput artCP =
											(ArticoloCostoPrezzoInput) cp.getMappaArticoli().get(iArtCP.next());
										// inseritoPrezzo keeps one value per contact: the base
										// price of the first line for this article, in the first
										// of that contact's documents in list order.
										if (artCP.getIdArticolo() == idArt.intValue() && !inseritoPrezzo) {
											String prezzo = StringUtility.getStrFromDouble(artCP.getPrezzoBase());
											listaValoriRiga.add((viewPrezzo ? prezzo : "---"));
											inseritoPrezzo = true;
										}
									}
								}
							}

							// A contact whose documents have no line for the article still gets
							// '-', which keeps the row aligned with its headers.
							if (!inseritoPrezzo) {
								listaValoriRiga.add("-");
							}
						}
					} else {
						// Without any client, one placeholder column named '-' keeps the Cliente
						// group in the block. The supplier side does the same.
						listaGruppoColonne.add("Cliente");
						listaNomiColonne.add("-");

						listaValoriRiga.add("-");
					}

					// Supplier columns are appended after every client column, in the insertion
					// order of the supplier map.
					LinkedHashMap mappaFornitore = (LinkedHashMap) mappaArt.get("Fornitore");

					if (mappaFornitore != null && !mappaFornitore.isEmpty()) {
						Iterator iMapForn = mappaFornitore.keySet().iterator();
						while (iMapForn.hasNext()) {
							Integer idForn = (Integer) iMapForn.next();
							LinkedList listaArtCP = (LinkedList) mappaFornitore.get(idForn);
							Fornitore fornitore = (Fornitore) mappaRubricaFornitori.get(idForn);
							String strFornitore = fornitore.getCognome() + " " + fornitore.getNome();
							if (strFornitore.length() > numChar) {
								strFornitore = "(" + fornitore.getCodice() + ")" + strFornitore.substring(0, numChar - 1) + "...";
							}

							listaGruppoColonne.add("Fornitore");
							listaNomiColonne.add(strFornitore);

							boolean inseritoPrezzo = false;

							Iterator iListCP = listaArtCP.iterator();
							while (iListCP.hasNext()) {
								CostoPrezzoInput cp = (CostoPrezzoInput) iListCP.next();
								if (cp.getMappaArticoli() != null &&
									!cp.getMappaArticoli().isEmpty()) {
									Iterator iArtCP = cp.getMappaArticoli().keySet().iterator();
									while (iArtCP.hasNext()) {
										ArticoloCostoPrezzoInput artCP =
											(ArticoloCostoPrezzoInput) cp.getMappaArticoli().get(iArtCP.next());
										if (artCP.getIdArticolo() == idArt.intValue() && !inseritoPrezzo) {
											String prezzo = StringUtility.getStrFromDouble(artCP.getPrezzoBase());
											// Supplier columns show the same base-price field as
											// the client columns, but depend on ViewCosto.
											listaValoriRiga.add((viewCosto ? prezzo : "---"));
											inseritoPrezzo = true;
										}
									}
								}
							}

							if (!inseritoPrezzo) {
								listaValoriRiga.add("-");
							}
						}
					} else {
						listaGruppoColonne.add("Fornitore");
						listaNomiColonne.add("-");

						listaValoriRiga.add("-");
					}

					// The single row is added once all contact columns are known, so its length
					// equals the number of names in this block.
					listaRighe.add(listaValoriRiga);

					datiSheet.setListaGruppoColonne(listaGruppoColonne);
					datiSheet.setListaNomiColonne(listaNomiColonne);
					datiSheet.setListaRighe(listaRighe);
					listaDatiSheet.add(datiSheet);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listaDatiSheet;
	}


	public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaGiacenzaArticoli(Connection conn, LinkedList listaID,LinkedHashMap mappaValoriExtra, ResourceBundle rb) {
		// Builds one sheet of stock per article and warehouse at the date in mappaValoriExtra.
		// That map must be non-null and carry 'dataFineTS'; 'listaIdMagFiltro' and 'utente' are
		// passed on to the managers as they are.
		LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();
		try {
			// prendo l'elenco Articoli
			if (listaID != null && !listaID.isEmpty()) {
				GestioneArticoli gestArt = new GestioneArticoli();
				//foglio Articoli
				DatiSheetXls datiSheet = new DatiSheetXls();
				datiSheet.setNomeSheet("Generale");
				LinkedList<String> listaGruppoColonne = new LinkedList<String>();
				LinkedList<String> listaNomiColonne = new LinkedList<String>();
				LinkedList<LinkedList<Object>> listaRighe = new LinkedList<LinkedList<Object>>();
				// recupero valori extra
				String dataFineTS = (String) mappaValoriExtra.get("dataFineTS");
				// The cut-off timestamp is formatted once here and used in the group title.
				String dataFine = StringUtility.getDataFromTimeStamp(dataFineTS,"dd-MM-yyyy");
				// All eight columns share the title 'Generale - dd-MM-yyyy', so the writer merges
				// them into one title cell that shows the cut-off date.
				listaGruppoColonne.add("Generale" + " - "+ dataFine);
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewArticoli.codice", ""));
				listaGruppoColonne.add("Generale" + " - "+ dataFine);
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewArticoli.nome", ""));
				listaGruppoColonne.add("Generale" + " - "+ dataFine);
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewArticoli.descrizione", ""));
				listaGruppoColonne.add("Generale" + " - "+ dataFine);
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewArticoli.stato", ""));
				listaGruppoColonne.add("Generale" + " - "+ dataFine);
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewArticoli.magazzino", ""));
				listaGruppoColonne.add("Generale" + " - "+ dataFine);
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewGiacenzaArticoli.giacenza", ""));
				listaGruppoColonne.add("Generale" + " - "+ dataFine);
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"getGiacenzaPerMagazzino.giacenzaTotale", ""));
				listaGruppoColonne.add("Generale" + " - "+ dataFine);
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewArticoli.unitaMisura", ""));
				
				// recupero valori extra
				LinkedList listaIdMagFiltro = (LinkedList) mappaValoriExtra.get("listaIdMagFiltro");
				// The user from mappaValoriExtra, not a method parameter, controls the article,
				// warehouse and stock lookups.
				Utente utente = (Utente) mappaValoriExtra.get("utente");
				// prendo la mappa degli articoli
				LinkedHashMap mappaArticoli = gestArt.getMappaArticoliFromListaID(conn, listaID, utente, rb);
				// With no article found the sheet keeps only its headers and no stock is computed.
				if (mappaArticoli.size() > 0) {
					// recupero i magazzini
					GestioneMagazzini gestMag = new GestioneMagazzini();
					// recupero classe gestione movimenti
					GestioneMovimentiMagazzino gestMovMag = new GestioneMovimentiMagazzino();
					// recupero l'elenco dei magazzini
					HashMap mappaMagazzini = gestMag.getElencoMagazzini(conn, utente, -1, null, rb);
					// mappa valori totali per articolo
					HashMap mappaGiacenzeTotalePerArticolo = new HashMap();
					// mappa valori magazzini per articolo
					HashMap mappaGiacenzePerMagazzinoPerArticolo = new HashMap();
					
					// calcolo prima le giacenze di tutti gli articoli
					if (!mappaArticoli.isEmpty()) {
						// The first pass computes, for each article, the stock per warehouse at
						// dataFineTS (optionally limited by listaIdMagFiltro) and the total from
						// getGiacenzaTotaleArticolo, both keyed by article id.
						Iterator iArticoli = mappaArticoli.keySet().iterator();
						while (iArticoli.hasNext()) {
							Articolo articolo = (Articolo) mappaArticoli.get(iArticoli.next());
							// recupero mappa giacenze magazzino/articolo
							HashMap mappaGiacenzeArt = gestMovMag.getMappaGiacenzePerMagazzinoFromIdArticolo(conn, articolo.getId(), dataFineTS, utente,listaIdMagFiltro, rb);
							// calcolo giacenza totale
							double giacenzaArt = gestMovMag.getGiacenzaTotaleArticolo(mappaGiacenzeArt);
							// inserisco nella mappa totali
							mappaGiacenzeTotalePerArticolo.put(articolo.getId(), giacenzaArt);
							// inserisco nella mappa magazzini
							mappaGiacenzePerMagazzinoPerArticolo.put(articolo.getId(), mappaGiacenzeArt);
						}
					}
					
					
					// ciclo lista Articoli
					Iterator iArticoli = mappaArticoli.keySet().iterator();
					while (iArticoli.hasNext()) {
						// recupero l'articolo
						Articolo articolo = (Articolo) mappaArticoli.get(iArticoli.next());
						if (articolo != null) {
							// recupero la giacenza totale
							Double giacenza = (Double) mappaGiacenzeTotalePerArticolo.get(articolo.getId());
							// The total was boxed as Double when stored. It is formatted once and
							// repeated on every warehouse row of the article.
							String strGiacenzaTotale = StringUtility.getStrFromDouble(giacenza);
							String unitaMisura = articolo.getUnitaMisura() != null ? articolo.getUnitaMisura().getCodice() : "";
							HashMap mappaGiacenzeMag = (HashMap) mappaGiacenzePerMagazzinoPerArticolo.get(articolo
									.getId());
							// An article without warehouse entries gets one row with empty
							// warehouse and per-warehouse cells. Otherwise it gets one row per
							// warehouse, so two warehouses give two rows that share the same
							// total.
							if (mappaGiacenzeMag.isEmpty()) {
								// li scrivo in tutte le colonne
								LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
								listaValoriRiga.add(articolo.getCodice());
								listaValoriRiga.add(articolo.getNome());
								listaValoriRiga.add(articolo.getDescrizione());
								// The article state is read without a null check. A null state
								// throws, and the outer catch returns an empty list, because the
								// sheet is appended only at the end.
								listaValoriRiga.add(articolo.getStato().getNome());
								listaValoriRiga.add("");
								listaValoriRiga.add("");
								listaValoriRiga.add(strGiacenzaTotale);
								listaValoriRiga.add(unitaMisura);
								listaRighe.add(listaValoriRiga);
							} else {
								// prendo il dettaglio di ogni magazzino e scrivo
								Iterator iMag = mappaGiacenzeMag.keySet().iterator();
								// Warehouse rows follow the iteration order of the per-article
								// map, and each stock value is a Double keyed by warehouse id.
								while (iMag.hasNext()) {
									// magazzino e giacenza
									Integer idMagazzino = (Integer) iMag.next();
									// recupero la giacenza per il magazzino
									Double giacenzaMag = (Double) mappaGiacenzeMag.get(idMagazzino);
									// recupero il magazzino
									Magazzino magazzino = (Magazzino) mappaMagazzini.get(idMagazzino);
									// recupero nome Mag
									String strMagazzino = magazzino != null ? magazzino.getNome() : "";
									// recupero dettaglio giacenza mag
									String strGiacenzaMag = StringUtility.getStrFromDouble(giacenzaMag);
									// li scrivo in tutte le colonne
									LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
									listaValoriRiga.add(articolo.getCodice());
									listaValoriRiga.add(articolo.getNome());
									listaValoriRiga.add(articolo.getDescrizione());
									listaValoriRiga.add(articolo.getStato().getNome());
									// An unknown warehouse id prints an empty name but still
									// exports its stock.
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
				// aggiungo i valori alla sheet
				datiSheet.setListaGruppoColonne(listaGruppoColonne);
				datiSheet.setListaNomiColonne(listaNomiColonne);
				datiSheet.setListaRighe(listaRighe);
				listaDatiSheet.add(datiSheet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return listaDatiSheet;
	}
	
	public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaTimbrature(Connection conn,LinkedHashMap mappaUtenti,LinkedHashMap mappaValoriExtra, ResourceBundle rb) {
		// Builds an attendance sheet for the users in mappaUtenti over the period in
		// mappaValoriExtra ('dataInizioTS', 'dataFineTS', 'mappaConfigTimbratrice'). Each user
		// adds a block of six rows.
		LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();
		try {
			if (mappaUtenti != null && !mappaUtenti.isEmpty()) {
				GestioneTimbrature gestTimbra = new GestioneTimbrature();
				//foglio timbrature
				DatiSheetXls datiSheet = new DatiSheetXls();
				datiSheet.setNomeSheet("Timbrature");
				LinkedList<String> listaGruppoColonne = new LinkedList<String>();
				LinkedList<String> listaNomiColonne = new LinkedList<String>();
				LinkedList<LinkedList<Object>> listaRighe = new LinkedList<LinkedList<Object>>();
				
				// recupero valori extra
				String dataInizioTS = (String)mappaValoriExtra.get("dataInizioTS");
				// The configuration map is passed unchanged to getMappaListeOreLavPerBlocco for
				// every user.
				String dataFineTS = (String)mappaValoriExtra.get("dataFineTS");
				HashMap<String,String> mappaConfigTimbratrice = (HashMap)mappaValoriExtra.get("mappaConfigTimbratrice");
				
				//configuro la colonna generale
				String dataInizio = StringUtility.getDataFromTimeStamp(dataInizioTS, "dd-MM-yyyy");
				String dataFine = StringUtility.getDataFromTimeStamp(dataFineTS, "dd-MM-yyyy");
				// listaDateTS lists the days of the period and listaDate their day-of-month
				// labels. Their size sets the number of day columns.
				LinkedList listaDateTS = StringUtility.getListaDateTS(dataInizioTS, dataFineTS);
				LinkedList listaDate = StringUtility.getListaDateFromListaDateTS(listaDateTS,"dd");
				String strGenerale = "Foglio Presenze" + " (" + dataInizio + "-" + dataFine + ")";
				listaGruppoColonne.add(strGenerale);
				// The columns are 'Utente', a label column with an empty name, one unnamed column
				// per day, then 'Tot. Ore'. A 30-day period gives 33 columns under one merged
				// title.
				listaNomiColonne.add("Utente");
				listaGruppoColonne.add(strGenerale);
				listaNomiColonne.add("");
				// Day columns have empty names. The user's first row shows the day numbers
				// instead, so the captions repeat in every user block.
				for(int i=0;i<listaDate.size();i++){
					listaGruppoColonne.add(strGenerale);
					listaNomiColonne.add("");
				}
				listaGruppoColonne.add(strGenerale);
				listaNomiColonne.add("Tot. Ore");

				// ciclo mappa utenti
				Iterator iUte = mappaUtenti.keySet().iterator();
				while (iUte.hasNext()) {
					// recupero l'utente
					Utente user = (Utente) mappaUtenti.get(iUte.next());
					if(user != null){
						// recupero mappa di lista timbrature per blocchi
						LinkedHashMap<String, LinkedList> mappaListeOreLavPerBlocco = gestTimbra.getMappaListeOreLavPerBlocco(conn, dataInizioTS, dataFineTS, null, user, mappaConfigTimbratrice, rb);
						// recupero ore da contratto
						LinkedHashMap mappaOreContratto = gestTimbra.getMappaOreDaContrattoFromListaDate(listaDateTS, user, true);
						
						// liste di ore per riga
						LinkedList listaTimbrata = new LinkedList();
						// The five lists run in parallel, one entry per day, in the key order of
						// mappaListeOreLavPerBlocco. The day columns assume that map has one key
						// per date, in the same order as listaDate.
						LinkedList listaOrd = new LinkedList();
						LinkedList listaExtra = new LinkedList();
						LinkedList listaAssenza = new LinkedList();
						LinkedList listaContratto = new LinkedList();
						
						//ciclo la mappa
						Iterator iMappa = mappaListeOreLavPerBlocco.keySet().iterator();
						// ciclo il ciclo principale
						while (iMappa.hasNext()) {
							// recupero il timestamp
							String dataTS = (String) iMappa.next();
							// recupero le ore contratto per data
							double oreContratto = mappaOreContratto.get(dataTS) != null ? (Double) mappaOreContratto.get(dataTS) : 0;
							// Contract hours default to 0 when the day is missing from
							// mappaOreContratto. Worked hours are the sum of the day's block
							// durations.
							LinkedList listaOreBloc = mappaListeOreLavPerBlocco.get(dataTS);
							// ore timbrate
							double oreTimbrate = 0.0;
							Iterator iLista = listaOreBloc.iterator();
							while (iLista.hasNext()) {
								Double ore = (Double) iLista.next();
								oreTimbrate += ore;
							}

							// salvo dati
							listaTimbrata.add(oreTimbrate);
							// Worked hours are split against the contract. 9.5 worked with 8
							// contracted gives ordinary 8, overtime 1.5 and absence 0; 6 worked
							// gives ordinary 6, overtime 0 and absence 2. The doubles are compared
							// exactly.
							listaContratto.add(oreContratto);
							// analizzo le ore timbrate
							if (oreTimbrate == oreContratto) {
								// paragone esatto
								listaOrd.add(oreTimbrate);
								listaExtra.add(new Double(0.0));
								listaAssenza.add(new Double(0.0));
							} else if (oreTimbrate < oreContratto) {
								// ore contratto non rispettate
								listaOrd.add(oreTimbrate);
								listaExtra.add(new Double(0.0));
								listaAssenza.add(oreContratto - oreTimbrate);
							} else {
								// ore contratto superate
								listaOrd.add(oreContratto);
								listaExtra.add(oreTimbrate - oreContratto);
								listaAssenza.add(new Double(0.0));
							}
						}
						
						
						// Riga Utente
						LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
						// The block's first row holds the username, an empty label, the day
						// numbers as captions and an empty total.
						listaValoriRiga.add(user.getUsername());
						listaValoriRiga.add("");
						for(int i=0;i<listaDate.size();i++){
							listaValoriRiga.add((String)listaDate.get(i));
						}
						listaValoriRiga.add("");
						listaRighe.add(listaValoriRiga);
						
						//riga timbrature
						listaValoriRiga = new LinkedList<Object>();
						String strTimbr = "";
						listaValoriRiga.add("");
						listaValoriRiga.add("Timbrature");
						double totOreTimPeriodo = 0.0;
						for (int i = 0; i < listaTimbrata.size(); i++) {
							Double oreTimbr = (Double) listaTimbrata.get(i);
							Double oreContratto = (Double) listaContratto.get(i);
							totOreTimPeriodo += oreTimbr;
							// A positive value prints as hours and minutes through
							// getHHMMFromDouble, and zero prints empty. '-' marks days where both
							// the value and the contract are zero.
							strTimbr = oreTimbr > 0 ? StringUtility.getHHMMFromDouble(oreTimbr) : "";
							// se in entrambe è zero metto -
							if (oreTimbr == 0 && oreContratto == 0) {
								strTimbr = "-";
							}
							listaValoriRiga.add(strTimbr);
						}
						// The period total uses getStrFromDouble, so it is a decimal number, not
						// hours and minutes like the daily cells.
						strTimbr = StringUtility.getStrFromDouble(totOreTimPeriodo);
						listaValoriRiga.add(strTimbr);
						listaRighe.add(listaValoriRiga);
						
						//riga ORE ORDINARIE
						listaValoriRiga = new LinkedList<Object>();
						listaValoriRiga.add("");
						// The ordinary, overtime and absence rows follow the same pattern, each
						// over its own list and with its own total.
						listaValoriRiga.add("ordinario");
						double totOreOrdPeriodo = 0.0;
						for (int i = 0; i < listaOrd.size(); i++) {
							Double oreOrd = (Double) listaOrd.get(i);
							Double oreContratto = (Double) listaContratto.get(i);
							totOreOrdPeriodo += oreOrd;
							strTimbr = oreOrd > 0 ? StringUtility.getHHMMFromDouble(oreOrd) : "";
							if (oreOrd == 0 && oreContratto == 0) {
								strTimbr = "-";
							}
							listaValoriRiga.add(strTimbr);
						}
						strTimbr = StringUtility.getStrFromDouble(totOreOrdPeriodo);
						listaValoriRiga.add(strTimbr);
						listaRighe.add(listaValoriRiga);
						
						// riga ORE EXTRA
						listaValoriRiga = new LinkedList<Object>();
						listaValoriRiga.add("");
						// Overtime days show a value only where worked hours exceeded the
						// contract, and empty elsewhere unless both are zero.
						listaValoriRiga.add("Straordinario");
						double totOreExtraPeriodo = 0.0;
						for (int i = 0; i < listaExtra.size(); i++) {
							Double oreExtra = (Double) listaExtra.get(i);
							Double oreContratto = (Double) listaContratto.get(i);
							totOreExtraPeriodo += oreExtra;
							strTimbr = oreExtra > 0 ? StringUtility.getHHMMFromDouble(oreExtra) : "";
							if (oreExtra == 0 && oreContratto == 0) {
								strTimbr = "-";
							}
							listaValoriRiga.add(strTimbr);
						}
						strTimbr = StringUtility.getStrFromDouble(totOreExtraPeriodo);
						listaValoriRiga.add(strTimbr);
						listaRighe.add(listaValoriRiga);
						
						// riga ORE ASSENZE
						listaValoriRiga = new LinkedList<Object>();
						listaValoriRiga.add("");
						// Absence days show the shortfall against the contract, and '-' on days
						// with no contract and no absence.
						listaValoriRiga.add("Assenze");
						double totOreAssenzaPeriodo = 0.0;
						for (int i = 0; i < listaAssenza.size(); i++) {
							Double oreAssenza = (Double) listaAssenza.get(i);
							Double oreContratto = (Double) listaContratto.get(i);
							totOreAssenzaPeriodo += oreAssenza;
							strTimbr = oreAssenza > 0 ? StringUtility.getHHMMFromDouble(oreAssenza) : "";
							if (oreAssenza == 0 && oreContratto == 0) {
								strTimbr = "-";
							}
							listaValoriRiga.add(strTimbr);
						}
						strTimbr = StringUtility.getStrFromDouble(totOreAssenzaPeriodo);
						listaValoriRiga.add(strTimbr);
						listaRighe.add(listaValoriRiga);
						
						
						//riga vuota
						listaValoriRiga = new LinkedList<Object>();
						// A blank row of the same width separates users. Unlike an empty list, a
						// list of empty strings is written by getXlsFromListaDatiSheet.
						listaValoriRiga.add("");
						listaValoriRiga.add("");
						for (int i = 0; i < listaDate.size(); i++) {
							listaValoriRiga.add("");
						}
						listaValoriRiga.add("");
						listaRighe.add(listaValoriRiga);
					}
				}
				
				// aggiungo i valori alla sheet
				datiSheet.setListaGruppoColonne(listaGruppoColonne);
				datiSheet.setListaNomiColonne(listaNomiColonne);
				datiSheet.setListaRighe(listaRighe);
				listaDatiSheet.add(datiSheet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return listaDatiSheet;
	}


	
	/**
	 * Builds two sheets: Generale with one row per activity, and 'Dati Attivita' with one row per
	 * data item and article, padded to a fixed width.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked", "unused" })
	public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaAttivita(Connection conn, LinkedList listaID, LinkedHashMap mappaValoriExtra, Utente utente, ResourceBundle rb){
		//STRUTTURA DATI: LISTA DI SHEET, OGNUNO CON GRUPPI DI COLONNE, NOMI DI COLONNE E RIGHE
		LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();
	
		
		try{

			if (listaID!=null && !listaID.isEmpty()){
				GestioneAttivita gestAtt = new GestioneAttivita();
				GestioneUtente gestUtente = new GestioneUtente();
				// All users are loaded once to print the username of each data item's owner.
				LinkedHashMap mappaUtenti = gestUtente.getElencoUtenti(conn, rb);
				
				// Contact names follow the view permissions, and with no user both flags are true.
				boolean viewCliente = utente!=null?utente.getCodAzioniPermesse().contains("ViewCliente"):true;
				boolean viewFornitore = utente!=null?utente.getCodAzioniPermesse().contains("ViewFornitore"):true;
				
				
				// mappaValoriExtra must be non-null. Its filter map is used and changed in place,
				// so the 'fOggetto' put below stays in the caller's map after the call.
				LinkedHashMap mappaFiltriAttivitaDati = (LinkedHashMap) mappaValoriExtra.get("mappaFiltriAttivitaDatiSearch");
				if (mappaFiltriAttivitaDati == null) mappaFiltriAttivitaDati = new LinkedHashMap();
				//--------------------- dati SHEET ---------------------------------//
				//dati generali attivita
				DatiSheetXls datiSheet = new DatiSheetXls();
				// The Generale sheet shows code, name, description, contact and state, with no
				// per-item data.
				datiSheet.setNomeSheet("Generale");
				//dati gli header di colonna
				LinkedList<String> listaGruppoColonne = new LinkedList<String>();
				LinkedList<String> listaNomiColonne = new LinkedList<String>();
				//dati righe: per ogni riga una lista di valori
				LinkedList<LinkedList<Object>> listaRighe = new LinkedList<LinkedList<Object>>(); 
				//--------------------- FINE dati SHEET ----------------------------//
				
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivita.codice",""));
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivita.nome",""));
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivita.descrizione",""));
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivita.contatto",""));
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivita.stato",""));
				
				//scanDatiAttivita
				LinkedList listaAttivita = gestAtt.getElencoAttivitaFromListaID(conn, listaID, rb);
				if (listaAttivita.size()>0){
					Attivita attivita;
					Iterator iAtt = listaAttivita.iterator();
					while (iAtt.hasNext()){
						attivita = (Attivita)iAtt.next();
						if (attivita!=null){
							LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
							listaValoriRiga.add(attivita.getCodice());
							listaValoriRiga.add(attivita.getNome());
							listaValoriRiga.add(attivita.getDescrizione());
							String contatto = "";
							if (attivita.getContatto()!=null){
								if (attivita.getContatto() instanceof Cliente && viewCliente){
									Cliente cli = (Cliente)attivita.getContatto();
									try{ contatto = cli.getCodice() + 	"- " + cli.getNome() + " " + cli.getCognome();}catch(Exception e){}
								}
								else if (attivita.getContatto() instanceof Fornitore && viewFornitore){
									Fornitore forn = (Fornitore)attivita.getContatto();
									try{contatto = forn.getCodice() + "- " + forn.getNome() + " " + forn.getCognome();}catch(Exception e){}
								}
							}
							listaValoriRiga.add(contatto);
							listaValoriRiga.add(attivita.getStato()!=null?attivita.getStato().getNome():"");
							
							//carico la lista
							listaRighe.add(listaValoriRiga);
						}
					}
				}
				
				//aggiungiamo alla lista dati il foglio corrente
				datiSheet.setListaGruppoColonne(listaGruppoColonne);
				datiSheet.setListaNomiColonne(listaNomiColonne);
				datiSheet.setListaRighe(listaRighe);
				//aggiungiamo alla lista totale
				listaDatiSheet.add(datiSheet);
				
				
				//dati attivita andamento
				datiSheet = new DatiSheetXls();
				// The second sheet has 16 columns: five activity fields, six data-item fields and
				// five article fields, all from the bundle.
				datiSheet.setNomeSheet("Dati Attivita");
				listaGruppoColonne = new LinkedList<String>();
				listaNomiColonne = new LinkedList<String>();
				listaRighe = new LinkedList<LinkedList<Object>>(); 
				
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivita.codice",""));
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivita.nome",""));
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivita.descrizione",""));
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivita.contatto",""));
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivita.stato",""));
				
				// Data-item and article columns share the title 'Attivita Dati', so the writer
				// merges all 11 into one title cell.
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivitaDati.data",""));
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivitaDati.spese",""));
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivitaDati.stato",""));
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivitaDati.user",""));
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivitaDati.descSpese",""));
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivitaDati.note",""));
				
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivitaDati.codice",""));
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivitaDati.nome",""));
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivitaDati.descrizione",""));
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivitaDati.unitaMisura",""));
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivitaDati.qta",""));
				
				//numero colonne sulla prima riga
				int numeroColonne = listaGruppoColonne.size();
				
				
				
				
				//scanDatiAttivitaObjRiepilogo
				if (listaAttivita.size()>0){
						// When the caller's filter has no 'fOggetto', a new AttivitaDati with the
						// state from getStatoAttivitaDatiFromId(4, rb) is used. That same object
						// is reused, with only its activity id changed for each activity.
						AttivitaDati attivitaDatiSearch = (AttivitaDati) mappaFiltriAttivitaDati.get("fOggetto");
						//se fOggetto e' null
						if (attivitaDatiSearch==null){
							attivitaDatiSearch = new AttivitaDati();
							attivitaDatiSearch.setStato(gestAtt.getStatoAttivitaDatiFromId(4, rb));
						}
						// Each activity's data items are loaded with a separate query, keyed on
						// the search object's activity id.
						Attivita attivita;
						Iterator iAtt = listaAttivita.iterator();
						while (iAtt.hasNext()){
							attivita = (Attivita)iAtt.next();
							
							if (attivita!=null){
								//dati generali
								LinkedList<Object> listaValoriRigaGenerale = new LinkedList<Object>(); 
								listaValoriRigaGenerale.add(attivita.getCodice());
								listaValoriRigaGenerale.add(attivita.getNome());
								listaValoriRigaGenerale.add(attivita.getDescrizione());
								String contatto = "";
								if (attivita.getContatto()!=null){
									if (attivita.getContatto() instanceof Cliente && viewCliente){
										Cliente cli = (Cliente)attivita.getContatto();
										try{ contatto = cli.getCodice() + 	"- " + cli.getNome() + " " + cli.getCognome();}catch(Exception e){}
									}
									else if (attivita.getContatto() instanceof Fornitore && viewFornitore){
										Fornitore forn = (Fornitore)attivita.getContatto();
										try{contatto = forn.getCodice() + "- " + forn.getNome() + " " + forn.getCognome();}catch(Exception e){}
									}
								}
								listaValoriRigaGenerale.add(contatto);
								listaValoriRigaGenerale.add(attivita.getStato()!=null?attivita.getStato().getNome():"");
								//fine dati generali
								
								
								
								attivitaDatiSearch.setIdAttivita(attivita.getId());
								// The filter object is put back so that getElencoIDAttivitaDati
								// sees the current activity id. The order string sorts by user,
								// then left-padded date, then id, all descending.
								mappaFiltriAttivitaDati.put("fOggetto", attivitaDatiSearch);
								String orderBy = "idUser DESC, lpad(data,15,'0') DESC, id DESC";
								
								LinkedList listaAttivitaDati =  new LinkedList();  
								// The query uses utente.getIdUser(), so this sheet needs a
								// non-null user. Any failure is printed and leaves an empty list,
								// and the activity then gets a padded row of its general fields
								// only.
								try{listaAttivitaDati = gestAtt.getElencoAttivitaDatiFromListaID(conn, gestAtt.getElencoIDAttivitaDati(conn,mappaFiltriAttivitaDati,utente.getIdUser(),orderBy), rb);}catch(Exception e){e.printStackTrace();}	
								
								//se ci sono oggetti selezionati cancello quelli non presenti nella lista
								LinkedList listaIdObjSelezionati = (mappaFiltriAttivitaDati!=null?(LinkedList)mappaFiltriAttivitaDati.get("fListaIdObj"):null);
								// When the filter carries selected object ids,
								// cancellaAttivitaDatiObjNonPresentiInLista is applied to the
								// loaded list before any row is built.
								if (listaIdObjSelezionati!=null && !listaIdObjSelezionati.isEmpty()) gestAtt.cancellaAttivitaDatiObjNonPresentiInLista(listaAttivitaDati, listaIdObjSelezionati);
								
								
								

								// listaValoriRiga is a reused buffer. Each finished row is copied
								// with new LinkedList before clear, because storing the buffer
								// itself would let the next clear empty the stored row.
								LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
								// When data items exist, every row is added inside this branch and
								// the buffer ends empty. The copy added after the if/else is then
								// an empty row, which the writer skips.
								if (listaAttivitaDati.size()>0){
									// One call returns the summaries for every loaded item. Its
									// four maps are keyed by data-item id.
									HashMap mappaRiepiloghi = gestAtt.getMappaRiepiloghiFromListaAttivitaDati(conn, listaAttivitaDati, utente.getIdUser(), rb);
									HashMap mappaRiepilogoPerIdAttDati = (HashMap)mappaRiepiloghi.get("mappaRiepilogo");
									HashMap mappaArtQtaServiziPerIdAttDati = (HashMap)mappaRiepiloghi.get("mappaListaServizi");
									HashMap mappaArtQtaArticoliPerIdAttDati = (HashMap)mappaRiepiloghi.get("mappaListaArticoli");
									HashMap mappaArtQtaAssenzePerIdAttDati = (HashMap)mappaRiepiloghi.get("mappaListaAssenze");
									
									
									AttivitaDati attivitaDati;
									Iterator iDatiAtt = listaAttivitaDati.iterator();
									while (iDatiAtt.hasNext()){
										attivitaDati = (AttivitaDati)iDatiAtt.next();
										if (attivitaDati!=null){
											
											//dati generali attivita dati
											LinkedList<Object> listaValoriRigaAttDati = new LinkedList<Object>();
											// The date is formatted from its timestamp, and
											// expenses go through getStrFromDouble with 2.
											listaValoriRigaAttDati.add(StringUtility.getDataFromTimeStamp(attivitaDati.getData(),"dd-MM-yyyy"));
											listaValoriRigaAttDati.add(StringUtility.getStrFromDouble(attivitaDati.getSpese(),2));
											listaValoriRigaAttDati.add(attivitaDati.getStato()!=null?attivitaDati.getStato().getNome():"");
											// The owner's username comes from the user map loaded
											// at the start, and an unknown id prints an empty
											// cell.
											Utente user = (Utente)mappaUtenti.get(attivitaDati.getIdUser());
											listaValoriRigaAttDati.add(user!=null?user.getUsername():"");
											listaValoriRigaAttDati.add(attivitaDati.getDescSpese());
											listaValoriRigaAttDati.add(attivitaDati.getNote());
											//fine dati generali
											
											
											
											//creo la lista dei dati degli articoli
											LinkedList listaServizi = (LinkedList)mappaArtQtaServiziPerIdAttDati.get(attivitaDati.getId());
											LinkedList listaArticoli = (LinkedList)mappaArtQtaArticoliPerIdAttDati.get(attivitaDati.getId());
											LinkedList listaAssenze = (LinkedList)mappaArtQtaAssenzePerIdAttDati.get(attivitaDati.getId());
											// Services, articles and absences of an item are
											// joined in that order, and each becomes one row of
											// 5+6+5 = 16 values.
											LinkedList listaAllObj = new LinkedList();
											if (listaServizi!=null) listaAllObj.addAll(listaServizi);
											if (listaArticoli!=null) listaAllObj.addAll(listaArticoli);
											if (listaAssenze!=null) listaAllObj.addAll(listaAssenze);
											if (!listaAllObj.isEmpty()){
												Articolo articolo;
												ArticoloQta artQta;
												Iterator iObj = listaAllObj.iterator();
												while (iObj.hasNext()){
													artQta = (ArticoloQta)iObj.next();
													// Each entry is an ArticoloQta whose article is cast
													// to Articolo and read without a null check. Only
													// the unit of measure is guarded.
													articolo = (Articolo)artQta.getArticolo();
													String strUnitaMisura = "";
													if (articolo.getUnitaMisura()!=null) strUnitaMisura = articolo.getUnitaMisura().getCodice();
													
													
													//dati articoli attivita
													LinkedList<Object> listaValoriRigaAttDatiObj = new LinkedList<Object>();
													listaValoriRigaAttDatiObj.add(articolo.getCodice());
													listaValoriRigaAttDatiObj.add(articolo.getNome());
													listaValoriRigaAttDatiObj.add(articolo.getDescrizione());
													listaValoriRigaAttDatiObj.add(strUnitaMisura);
													listaValoriRigaAttDatiObj.add(StringUtility.getStrFromDouble(artQta.getQta()));
													//fine dati articoli
													
													listaValoriRiga.addAll(listaValoriRigaGenerale);
													listaValoriRiga.addAll(listaValoriRigaAttDati);
													listaValoriRiga.addAll(listaValoriRigaAttDatiObj);
													
													//aggiungiamo la riga alla lista righe
													listaRighe.add(new LinkedList(listaValoriRiga));
													//cancello la lista per il nuovo inserimento
													listaValoriRiga.clear();
												}
											}
											else{
												//se e' vuota non c'e il dato dell' articolo
												listaValoriRiga.addAll(listaValoriRigaGenerale);
												listaValoriRiga.addAll(listaValoriRigaAttDati);
												// An item without objects has 11 values, padded with
												// empty strings up to numeroColonne.
												for (int i=listaValoriRiga.size();i<numeroColonne;i++){
													listaValoriRiga.add("");
												}
												
												
												//aggiungiamo la riga alla lista righe
												listaRighe.add(new LinkedList(listaValoriRiga));
												//cancello la lista per il nuovo inserimento
												listaValoriRiga.clear();
											}
										}
									}
								}
								else{
									//se e' vuota non c'e il dato dell'attivita di dati
									
									//dati dell'attivita generale
									listaValoriRiga.addAll(listaValoriRigaGenerale);
									//dati dell'attivita dati vuoti
									for (int i=listaValoriRiga.size();i<numeroColonne;i++){
										// An activity without data items gets its 5 general values
										// padded to 16.
										listaValoriRiga.add("");
									}
								}
								
								//aggiungiamo la riga alla lista righe (vuota se i dati sono gia' stati inseriti)
								listaRighe.add(new LinkedList(listaValoriRiga));
								//cancello la lista per il nuovo inserimento
								listaValoriRiga.clear();
								
								
							}
						}
				}
				
				
				//aggiungiamo alla lista dati il foglio corrente
				datiSheet.setListaGruppoColonne(listaGruppoColonne);
				datiSheet.setListaNomiColonne(listaNomiColonne);
				datiSheet.setListaRighe(listaRighe);
				//aggiungiamo alla lista totale
				listaDatiSheet.add(datiSheet);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return listaDatiSheet;
	}

  /**
   * Restituisce la lista dei dati per creare un file Excel, partendo dalla mappa contenente tutti i dati del documento
   * @param listaID elenco degli ID dei documenti di cui ottenere i dati
   * @param tipo tipo di documento (ORDINEFORN)
   * @param mappaValoriExtra non utilizzato in questo metodo
   */
  public LinkedList <DatiSheetXls> getListaDatiSheetXlsFromMappaOrdForn (Connection conn, LinkedList listaID, String tipo, LinkedHashMap mappaValoriExtra, ResourceBundle rb)
  {
    // Builds two sheets for purchase orders: documents with 36 columns (Generale 10, Destinazione
    // 12, Contabile 8, Importi 6) and their article lines with 13 columns.
    LinkedList <DatiSheetXls> listaDatiSheet = new LinkedList <DatiSheetXls> ();
    try
    {
      if (listaID!=null && listaID.isEmpty()==false)
      {
        //recupero tutte le mappe con i dati
        GestioneOrdineFornitore gestDoc = new GestioneOrdineFornitore ();
        String strTipo = "---";
        // Only 'ORDINEFORN' gets the localized label. Any other tipo names the sheet 'doc----'.
        if ("ORDINEFORN".equals(tipo))
        {
          strTipo = StringUtility.getStrLocale(rb, "gestOrdineFornitore.tipoOrdForn", "");
        }
        DatiSheetXls datiSheet = new DatiSheetXls ();
        // The sheet name joins 'doc-' with the resolved label.
        datiSheet.setNomeSheet("doc-"+strTipo);       
        LinkedList <String> listaGruppoColonne = new LinkedList <String> ();
        LinkedList <String> listaNomiColonne = new LinkedList <String> ();
        LinkedList <LinkedList <Object>> listaRighe = new LinkedList <LinkedList <Object>> ();

        listaGruppoColonne.add("Generale");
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

        // The Destinazione group starts with delivery times and the destination client, then ten
        // site fields.
        listaGruppoColonne.add("Destinazione");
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

        // Bank columns use the supplier labels. The last two are the company's own bank and the
        // start date for payment calculation.
        listaGruppoColonne.add("Contabile");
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

        // The six total columns mirror the invoice export and are filled from
        // aggiornaValoriCalcoli.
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
        
        //recupero l'elenco di tutti i documenti
        LinkedList listaOrdForn = gestDoc.getElencoOrdFornFromListaID(conn, listaID, rb);
        // Orders are loaded once and walked again for the article sheet.
        if (listaOrdForn.size()>0)
        {
          Iterator iOrdForn = listaOrdForn.iterator();
          while (iOrdForn.hasNext())
          {
            
            DocumentoOrdineFornitore docOrdForn = (DocumentoOrdineFornitore)iOrdForn.next();
            if (docOrdForn!=null)
            {
              // Each lookup has its own try, so one missing link keeps '---' only for that value.
              String strCausale = "---";
              try
              {
                strCausale = docOrdForn.getCausaleMagazzino().getNome();
              }
              catch (Exception e){}
              String strCodPay = "---";
              try
              {
                strCodPay = docOrdForn.getContabile().getCondizioniPagamento().getCodice();
              }
              catch (Exception e){}
              String strAliquotaOrdForn = "---";
              try
              {
                strAliquotaOrdForn = docOrdForn.getContabile().getAliquotaIva().getNome();
              }
              catch (Exception e){}
              String strStato = "---";
              try
              {
                strStato= docOrdForn.getStato().getNome();
              }
              catch (Exception e){}
              // The two generate flags print 'NO' only for the exact text 'NO'. Null or any other
              // value prints 'SI'.
              String strGeneraMovMag="SI";
              if ("NO".equals(docOrdForn.getGeneraMovMag()))
                strGeneraMovMag = "NO";
              String strGeneraCPI="SI";
              if ("NO".equals(docOrdForn.getGeneraCostoPrezzo()))
                strGeneraCPI = "NO";
               // The own-bank column prints the bank name from getMyBanca, or '---' when there is
               // none.
               String strMyBanca = "---";
                try 
                {
                  strMyBanca = docOrdForn.getMyBanca().getBanca();
                }
                catch (Exception e){}
              //ottengo la mappa
              HashMap mappaDatiOrdForn = gestDoc.getMappaDatiOrdineFornitorePerForm(docOrdForn);
              //prendo il valore che mi serve dalla mappa
              LinkedList <Object> listaValoriRiga = new LinkedList <Object> ();
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "numeroOrdForn", ""));
              listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiOrdForn, "dataOrdForn", ""), "dd-MM-yyyy"));
              listaValoriRiga.add(strCausale);
              listaValoriRiga.add(strGeneraMovMag);
              listaValoriRiga.add(strGeneraCPI);
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "vostroRiferimentoOrdForn", ""));
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "tipoOrdForn", ""));
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "codiceFornOrdForn", "")+" "+StringUtility.getValueFromKey(mappaDatiOrdForn, "nomeFornOrdForn", "")+" "+StringUtility.getValueFromKey(mappaDatiOrdForn, "cognomeFornOrdForn", ""));
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "annotazioniOrdForn", ""));
              listaValoriRiga.add(strStato);

              listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "tempiConsegnaOrdForn", ""));
              // The destination client cell joins code and surname, without the name.
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "codiceCliOrdForn", "")+" "+StringUtility.getValueFromKey(mappaDatiOrdForn, "cognomeCliOrdForn", ""));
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
              listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiOrdForn, "dataInizioCalcoloPagamentiOrdForn", ""), "dd-MM-yyyy"));
              //ottengo la mappa contente tutti i calcoli
              HashMap mappaTotali = new HashMap ();
              // Totals are computed for each order into a new map and read back by their '{#...}'
              // keys.
              gestDoc.aggiornaValoriCalcoli(conn, rb, docOrdForn, mappaTotali);
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#lordoMerce}", ""));
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#nettoMerce}", ""));
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#imponibileTot}", ""));
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#ivaTot}", ""));
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#totaleDoc}", ""));
              listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#totalePagare}", ""));

              //aggiungo tutti i valori della riga alla lista
              listaRighe.add(listaValoriRiga);

            }//if docOrdForn!=null
            
          }//while elenco ordini forn
        }//if lista ordine forn

        datiSheet.setListaGruppoColonne(listaGruppoColonne);
        datiSheet.setListaNomiColonne(listaNomiColonne);
        datiSheet.setListaRighe(listaRighe);
        listaDatiSheet.add(datiSheet);
        
        //creo il secondo sheet con la lista degli articoli
        datiSheet = new DatiSheetXls ();
        // The article sheet has four order fields, the order's taxable total, then eight article
        // fields.
        datiSheet.setNomeSheet("Articoli");       
        listaGruppoColonne = new LinkedList <String> ();
        listaNomiColonne = new LinkedList <String> ();
        listaRighe = new LinkedList <LinkedList <Object>> ();

        // Unlike the invoice article sheet, the fourth Generale column is the supplier instead of
        // the client.
        listaGruppoColonne.add("Generale");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.numeroOrdForn", ""));
        listaGruppoColonne.add("Generale");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.dataOrdForn", ""));
        listaGruppoColonne.add("Generale");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.tipo", ""));
        listaGruppoColonne.add("Generale");
        listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.fornitore", ""));
        
        listaGruppoColonne.add("Importi");
        listaNomiColonne.add("Imponibile");
        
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
        
        //devo creare riga per riga tutti gli articoli
        if (listaOrdForn.size()>0)
        {
          Iterator iOrdForn = listaOrdForn.iterator();
          while (iOrdForn.hasNext())
          {
            DocumentoOrdineFornitore docOrdForn = (DocumentoOrdineFornitore)iOrdForn.next();
            if (docOrdForn!=null)
            {
              //ottengo la mappa con tutti gli articoli
              LinkedHashMap mappaArticoli = docOrdForn.getMappaArticoli();
              // The article map is iterated without a null check, and an order with no lines adds
              // no row.
              Iterator iMapArt = mappaArticoli.keySet().iterator();
              while (iMapArt.hasNext())
              {
                ArticoloOrdineFornitore articolo = (ArticoloOrdineFornitore) mappaArticoli.get(iMapArt.next()); 
                //ottengo i dati dell'ordine
                LinkedList <Object> listaValoriRiga = new LinkedList <Object> ();
                // The form map and the totals are rebuilt for each article line, so every row
                // repeats the order's header fields and its taxable total.
                HashMap mappaDatiOrdForn = gestDoc.getMappaDatiOrdineFornitorePerForm(docOrdForn);
                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "numeroOrdForn", ""));
                listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiOrdForn, "dataOrdForn", ""), "dd-MM-yyyy"));
                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "tipoOrdForn", ""));
                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "codiceFornOrdForn", "")+" "+StringUtility.getValueFromKey(mappaDatiOrdForn, "nomeFornOrdForn", "")+" "+StringUtility.getValueFromKey(mappaDatiOrdForn, "cognomeFornOrdForn", ""));

                //ottengo la mappa contente tutti i calcoli
                HashMap mappaTotali = new HashMap ();
                gestDoc.aggiornaValoriCalcoli(conn, rb, docOrdForn, mappaTotali);               
                listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#imponibileTot}", ""));

                //aggiungo i dati dell'articolo
                listaValoriRiga.add(articolo.getCodiceArticolo());
                String strDescrizione = StringUtility.aCapoToBR_html(articolo.getDescrizione());
                listaValoriRiga.add(strDescrizione);
                String strUnitaMisura = "";
                if (articolo.getUnitaMisura()!=null)
                {
                  strUnitaMisura = articolo.getUnitaMisura().getCodice();
                }
                String strAliquota = "";
                if (articolo.getAliquotaIva()!=null)
                {
                  strAliquota = articolo.getAliquotaIva().getCodice();
                }
                listaValoriRiga.add(strUnitaMisura);
                listaValoriRiga.add(StringUtility.getStrFromDouble(articolo.getQta()));
                listaValoriRiga.add(Utility.arrotonda(articolo.getPrezzoBase(), 2)+"\u20AC");
                listaValoriRiga.add(StringUtility.getStrFromDouble(articolo.getSconto())+"%");
                listaValoriRiga.add(Utility.arrotonda(articolo.getImponibile(), 2)+"\u20AC");
                listaValoriRiga.add(strAliquota);
                
                listaRighe.add(listaValoriRiga);
              }

            }//if docOrdForn!=null
          }//while lista ordini d'acquisto
        }//if lista ordini d'acquisto
        
        
        datiSheet.setListaGruppoColonne(listaGruppoColonne);
        datiSheet.setListaNomiColonne(listaNomiColonne);
        datiSheet.setListaRighe(listaRighe);
        listaDatiSheet.add(datiSheet);
        
      }//fine if listaID not null
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return listaDatiSheet;
  }


 


    public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaListino(Connection conn, LinkedList listaID, LinkedHashMap mappaValoriExtra, ResourceBundle rb){

        // Builds two sheets for price lists: 'doc-Listino' with 15 columns (Generale 6, Contabile
        // 9), and 'Articoli' with 12 columns (four list fields plus eight article fields, without
        // a document total).
        LinkedList<DatiSheetXls> listaDatiSheet=new LinkedList<DatiSheetXls>();

        try{

            if(listaID!=null && !listaID.isEmpty()){




                GestioneListini gestDoc=new GestioneListini();
                GestioneSettaggi gestSet=new GestioneSettaggi();
                GestioneCondizionePagamento gestCondPay=new GestioneCondizionePagamento();
                gestCondPay.getElencoCondizioniPagamento(conn, -1, null,null,false, rb);
                gestSet.getElencoAliquoteIva(conn, rb, true);
                gestDoc.getElencoStatoListino(rb);


                DatiSheetXls datiSheet=new DatiSheetXls();
                // The sheet name is fixed here, unlike the invoice export, where it depends on
                // tipo.
                datiSheet.setNomeSheet("doc-Listino");

                LinkedList<String> listaGruppoColonne=new LinkedList<String>();
                LinkedList<String> listaNomiColonne=new LinkedList<String>();
                
                LinkedList<LinkedList<Object>>listaRighe=new LinkedList<LinkedList<Object>>();

                // The Generale headers come from the price-list bundle keys, and the Contabile
                // headers reuse the client keys.
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestListino.numeroListino",""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestListino.dataListino",""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestListino.vostroRiferimento",""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestListino.tipo",""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestListino.codiceCliente",""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestListino.stato",""));
                
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.banca",""));
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.iban",""));
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.abi",""));
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.cab",""));
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.condPay",""));
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.aliquotaIva",""));
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.rif8A",""));
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.inizio8A",""));
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.fine8A",""));
               
                


                // Price lists are loaded once and walked by both sheets, in the manager's order.
                LinkedList listaListino=gestDoc.getElencoListiniFromListaID(conn, listaID, rb);
                if(listaListino.size()>0){

                    Iterator iListino=listaListino.iterator();
                    while(iListino.hasNext()){

                        DocumentoListino docListino=(DocumentoListino)iListino.next();
                        if(docListino!=null){


 
                            
                            String strCodPay="---";

                            try{
                                // Each try keeps '---' when the accounting block, its payment
                                // terms, its VAT rate or the state is null.
                                strCodPay=docListino.getContabile().getCondizioniPagamento().getCodice();
                            }catch(Exception e){

                            }
                            String strAliquota="---";
                            String codAliquotaListino="---";
                            try{
                                strAliquota=docListino.getContabile().getAliquotaIva().getNome();
                                codAliquotaListino=docListino.getContabile().getAliquotaIva().getCodice();
                            }catch(Exception e){

                            }
                            String strStato="---";
                            try{
                                 strStato=docListino.getStato().getNome();
                            }catch(Exception e){

                            }
                            
                             // Field values come from getMappaDatiListinoPerForm by key, with an
                             // empty string as default.
                             HashMap mappaDatiListino=gestDoc.getMappaDatiListinoPerForm(docListino);
                             
                             
                        LinkedList<Object>listaValoriRiga=new LinkedList<Object>();
                        //DATI GENERALI
                        listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiListino, "numeroListino",""));
                        listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiListino, "dataListino",""),"dd-MM-yyyy"));
                        listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiListino, "vostroRiferimentoListino",""));
                        listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiListino, "tipoListino",""));
                        String cliente=StringUtility.getValueFromKey(mappaDatiListino, "codiceCliListino","")+" "+StringUtility.getValueFromKey(mappaDatiListino, "nomeCliListino","")+" "+StringUtility.getValueFromKey(mappaDatiListino, "cognomeCliListino","");
                        listaValoriRiga.add(cliente);
                        listaValoriRiga.add(strStato);
                        //DATI CONTABILI
                        listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiListino, "bancaCliListino",""));
                        listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiListino, "ibanCliListino",""));
                        listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiListino, "abiCliListino",""));
                        listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiListino, "cabCliListino",""));
                        listaValoriRiga.add(strCodPay);
                        listaValoriRiga.add(strAliquota);
                        listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiListino, "rifAliquotaIva8ACont",""));
                        listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiListino, "inizio8ACont",""),"dd-MM-yyyy"));
                        listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiListino, "fine8ACont",""),"dd-MM-yyyy"));

                              // The row holds 6 general and 9 accounting values, matching the 15
                              // headers.
                              listaRighe.add(listaValoriRiga);


                        }
                    }
                }

                datiSheet.setListaGruppoColonne(listaGruppoColonne);
                datiSheet.setListaNomiColonne(listaNomiColonne);
                datiSheet.setListaRighe(listaRighe);
                listaDatiSheet.add(datiSheet);

               //SHEET ARTICOLI
                datiSheet=new DatiSheetXls();
                // The article sheet has no document-total column, so each row has four list fields
                // followed by the article fields.
                datiSheet.setNomeSheet("Articoli");
                listaGruppoColonne=new LinkedList<String>();
                listaNomiColonne=new LinkedList<String>();
                listaRighe=new LinkedList<LinkedList<Object>>();

             
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestListino.numeroListino",""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestListino.dataListino",""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestListino.tipo",""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestListino.codiceCliente",""));
                
                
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


                

                if(listaListino.size()>0){

                    Iterator iListino=listaListino.iterator();
                    while(iListino.hasNext()){

                        DocumentoListino docListino=(DocumentoListino)iListino.next();
                        if(docListino!=null){

                            LinkedHashMap mappaArticoli=docListino.getMappaArticoli();
                            Iterator iMapArt=mappaArticoli.keySet().iterator();
                        while(iMapArt.hasNext()){

                             ArticoloListino articolo=(ArticoloListino)mappaArticoli.get(iMapArt.next());

                        LinkedList<Object>listaValoriRiga=new LinkedList<Object>();
                        //DATI GENERALI

                        HashMap mappaDatiListino=gestDoc.getMappaDatiListinoPerForm(docListino);
                        listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiListino, "numeroListino",""));
                        listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiListino, "dataListino",""),"dd-MM-yyyy"));
                        listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiListino, "tipoListino",""));
                        String cliente=StringUtility.getValueFromKey(mappaDatiListino, "codiceCliListino","")+" "+StringUtility.getValueFromKey(mappaDatiListino, "nomeCliListino","")+" "+StringUtility.getValueFromKey(mappaDatiListino, "cognomeCliListino","");
                        listaValoriRiga.add(cliente);
                       

                        listaValoriRiga.add(articolo.getCodiceArticolo());
                        String strDescrizione=StringUtility.aCapoToBR_html(articolo.getDescrizione());
                       
                        
                        listaValoriRiga.add(strDescrizione);

                        String strUnitaMisura="";
                        if(articolo.getUnitaMisura()!=null){
                            strUnitaMisura=articolo.getUnitaMisura().getCodice();
                        }
                        String strAliquota="";
                        if(articolo.getAliquotaIva()!=null){
                            strAliquota=articolo.getAliquotaIva().getCodice();
                        }
                        listaValoriRiga.add(strUnitaMisura);
                        listaValoriRiga.add(StringUtility.getStrFromDouble(articolo.getQta()));
                        // Formatting matches the invoice articles: Utility.arrotonda with 2 plus a
                        // euro sign for amounts, a percent sign for the discount, and the VAT
                        // code.
                        listaValoriRiga.add(Utility.arrotonda(articolo.getPrezzoBase(),2)+"€");
                        listaValoriRiga.add(StringUtility.getStrFromDouble(articolo.getSconto())+"%");
                        listaValoriRiga.add(Utility.arrotonda(articolo.getImponibile(),2)+"€");
                        listaValoriRiga.add(strAliquota);


                                listaRighe.add(listaValoriRiga);


                        }
                        }
                    }
                }

                datiSheet.setListaGruppoColonne(listaGruppoColonne);
                datiSheet.setListaNomiColonne(listaNomiColonne);
                datiSheet.setListaRighe(listaRighe);
                listaDatiSheet.add(datiSheet);



             
                
            }




        }catch(Exception e){
            e.printStackTrace();
        }


        return listaDatiSheet;
    }
 
    public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaScadenze(Connection conn, LinkedList listaID, LinkedHashMap mappaValoriExtra,Utente utente, ResourceBundle rb){

        // Builds one sheet, 'doc-Scadenze', with seven columns per deadline document. The contact
        // is shown only with the matching view permission.
        LinkedList<DatiSheetXls> listaDatiSheet=new LinkedList<DatiSheetXls>();

        try{

            if(listaID!=null && !listaID.isEmpty()){


                // Without a user both contact flags are true.
                boolean viewCliente=(utente!=null?utente.getCodAzioniPermesse().contains("ViewCliente"):true);
                boolean viewFornitore=(utente!=null?utente.getCodAzioniPermesse().contains("ViewFornitore"):true);
                GestioneScadenze gestScad=new GestioneScadenze();
                GestioneEventi gestEvent=new GestioneEventi();
                
                DatiSheetXls datiSheet=new DatiSheetXls();
                datiSheet.setNomeSheet("doc-Scadenze");

                LinkedList<String> listaGruppoColonne=new LinkedList<String>();
                LinkedList<String> listaNomiColonne=new LinkedList<String>();
                
                LinkedList<LinkedList<Object>>listaRighe=new LinkedList<LinkedList<Object>>();

                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestScadenze.codiceDoc",""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestScadenze.data",""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestScadenze.dataScadenza",""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestScadenze.tipo",""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestScadenze.contatto",""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestScadenze.descrizione",""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestScadenze.generaPromemoria",""));
                

                


                // Deadlines come back in the manager's list order, and null entries are skipped.
                LinkedList listaScadenze=gestScad.getElencoScadenzeFromListaID(conn, listaID, rb);
                if(listaScadenze.size()>0){

                    Iterator iScadenze=listaScadenze.iterator();
                    while(iScadenze.hasNext()){

                       DocumentoScadenze docScadenze=(DocumentoScadenze)iScadenze.next(); 
                      if(docScadenze!=null){

                          String codiceDoc=docScadenze.getCodiceDoc();
                          String dataDoc=StringUtility.getDataFromTimeStamp(docScadenze.getData(),"dd-MM-yyyy");
                          // The deadline keeps hours and minutes, while the document date is date
                          // only.
                          String dataScadenza=StringUtility.getDataFromTimeStamp(docScadenze.getDataScadenza(),"dd-MM-yyyy HH:mm");
                          String strTipologia="---";
                          try{
                              strTipologia=docScadenze.getTipoScadenze().getNome();
                          }catch(Exception e){

                          }
                            String contatto="";
                        //ora valorizzo al contatto
                        if(docScadenze.getContatto()!=null){
                            // Contact text is 'code- name surname' when permitted. Otherwise the
                            // cell stays empty, and the deadline row is still exported.
                            if(docScadenze.getContatto() instanceof Cliente && viewCliente){

                                    Cliente cli=(Cliente)docScadenze.getContatto();
                                    try{
                                    contatto=cli.getCodice()+"- "+cli.getNome()+" "+cli.getCognome();
                                    }catch(Exception e){}
                            }else if(docScadenze.getContatto() instanceof Fornitore && viewFornitore){
                                Fornitore forn=(Fornitore)docScadenze.getContatto();
                                try{
                                contatto=forn.getCodice()+"- "+forn.getNome()+" "+forn.getCognome();
                                }catch(Exception e){}
                            }
                        }
                        String descrizione=docScadenze.getDescrizione();

                        // The reminder column joins the promemoria summary and the repetition
                        // summary from GestioneEventi with a space. It shows '---' when there is
                        // no event.
                        String msgEvento="---";
                        if(docScadenze.getEvento()!=null){
                         String msgPromemoria=gestEvent.getMsgRiepilogoPromemoria(docScadenze.getEvento().getListaPromemoria(), rb);
                         String msgRipetizione=gestEvent.getMsgRiepilogoRpetizione(docScadenze.getEvento().getRipetizione(), rb);
                         msgEvento=msgPromemoria+" "+msgRipetizione;
                        }
                         //DATI GENERALI

                        LinkedList<Object>listaValoriRiga=new LinkedList<Object>();
                        // The seven values follow the header order: code, date, deadline, type,
                        // contact, description, reminder.
                        listaValoriRiga.add(codiceDoc);
                        listaValoriRiga.add(dataDoc);
                        listaValoriRiga.add(dataScadenza);
                        listaValoriRiga.add(strTipologia);
                        listaValoriRiga.add(contatto);
                        listaValoriRiga.add(descrizione);
                        listaValoriRiga.add(msgEvento);
                        listaRighe.add(listaValoriRiga);


                      }

                    }
                }

                datiSheet.setListaGruppoColonne(listaGruppoColonne);
                datiSheet.setListaNomiColonne(listaNomiColonne);
                datiSheet.setListaRighe(listaRighe);
                
                listaDatiSheet.add(datiSheet);
 

            }

        }catch(Exception e){
            e.printStackTrace();
        }


        return listaDatiSheet;

     }


	/**
	 * Legge da un file excel / free office le colonne specificate nella lista dei campi 
	 *  e restituisce un elenco di righe (dove ogni riga è una lista di valori)
	 */
	public LinkedList<LinkedList<Object>> readColonneFromFile(InputStream fileExcel, String nomeFoglio, LinkedList<String> listaCampi) throws IOException{
		// Returns the data rows below the header, each a list of String values in listaCampi
		// order. Problems are collected in listaMsgErrori but only printed to standard output.
		LinkedList<LinkedList<Object>> retVal = new LinkedList<LinkedList<Object>>(); 
		LinkedList<String> listaMsgErrori= new LinkedList<String>();

		// wb stays null when the stream cannot be parsed, and the whole reading branch is then
		// skipped.
		Workbook wb = null;
		try {
			// WorkbookFactory detects .xls or .xlsx content from the stream. Any failure is
			// swallowed and reported later as 'file Non Conforme'.
			wb = WorkbookFactory.create(fileExcel);
		} catch (Exception e) {
		}
		if (wb!=null){
			Sheet sheet;
			// A null or empty sheet name selects the first sheet. An unknown name gives null from
			// getSheet and adds an error message.
			if (nomeFoglio!=null && !"".equals(nomeFoglio)){
				sheet = wb.getSheet(nomeFoglio);
			} else {
				sheet = wb.getSheetAt(0);
			}
			if (sheet != null){
				// The helper returns uppercased field keys in listaCampi order, plus the header
				// row index under 'ROW_CAMPI'.
				LinkedHashMap<String, Integer> mappaColonne = getMappaIndiciIntestazione(sheet, listaCampi);
				// Removing 'ROW_CAMPI' leaves only field entries to check and to read, in their
				// original order.
				Integer rowCampi = mappaColonne.remove("ROW_CAMPI");
				//controllare che le colonne siano univoche e valorizzate
				boolean campiOK = true;
				if (rowCampi==null){
					listaMsgErrori.add("intestazione Non Trovata");
					campiOK = false;
				} else {
					Iterator<String> iterMappaCol = mappaColonne.keySet().iterator();
					while (iterMappaCol.hasNext()){
						String campo = iterMappaCol.next();
						Integer index = mappaColonne.get(campo);
						// INDEX_CAMPO_INIT marks a field that was not found, and INDEX_CAMPO_MULTI
						// one that appears more than once in the header row. Either one blocks row
						// reading, but every problem is still listed.
						if (Utility.INDEX_CAMPO_INIT.equals(index)){
							String msgCol = "Colonna $COL non trovata";
							listaMsgErrori.add(msgCol.replaceAll("\\$COL", campo));
							campiOK = false;
						}
						if (Utility.INDEX_CAMPO_MULTI.equals(index)){
							String msgCol = "Colonna $COL presente più volte";
							listaMsgErrori.add(msgCol.replaceAll("\\$COL", campo));
							campiOK = false;
						}
					}
				}
				//se tutti campi validi...
				if (campiOK){
					Row row;
					//vado bypassare fino alla riga dell'intestazione dei campi...
					Iterator iterRows = sheet.rowIterator();
					// rowIterator yields only rows that exist, so fully empty rows produce
					// nothing. The test below skips every row up to and including the header.
					while (iterRows.hasNext()){
						row = (Row)iterRows.next();
						//controllo di aver superato la riga
						if (row.getRowNum() > rowCampi){
							LinkedList<Object> listaRiga = new LinkedList<Object>();
							Iterator<String> iterMappaCol = mappaColonne.keySet().iterator();
							while (iterMappaCol.hasNext()){
								String campo = iterMappaCol.next();
								Integer indexCol = mappaColonne.get(campo);
								// The cell is fetched by the field's column index, so the values
								// of a row come out in listaCampi order whatever the column order
								// in the file.
								Cell cell = row.getCell(indexCol);
								// Defaults: '---' for a missing or blank cell. doubleValue keeps
								// -9999 only when no number was read.
								String strValue = "---";
								double doubleValue = -9999d;
								if (cell!=null){
									if (cell.getCellType() == Cell.CELL_TYPE_STRING){
										strValue = cell.getStringCellValue();
									} else if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC){
										doubleValue = cell.getNumericCellValue();
										// Date-formatted numbers are turned into a Date and
										// formatted 'dd-MM-yyyy' from its millisecond value. Other
										// numbers go through getStrFromDouble.
										if (DateUtil.isCellDateFormatted(cell)){
					                        Date date = DateUtil.getJavaDate(doubleValue);
					                        strValue = StringUtility.getDataFromTimeStamp(Long.toString(date.getTime()), "dd-MM-yyyy");
					                	} else {
											try {
												strValue = StringUtility.getStrFromDouble(doubleValue);
											} catch (Exception e) {
												e.printStackTrace();
											}
					                	}
									} else if (cell.getCellType() == Cell.CELL_TYPE_BLANK){
										//cella vuota: resta il valore di default
									} else if (cell.getCellType() == Cell.CELL_TYPE_FORMULA){
										// Formulas are evaluated and their number value is used,
										// without the date check that infoFileXls applies.
										FormulaEvaluator evaluator = wb.getCreationHelper().createFormulaEvaluator();
										CellValue cellValue = evaluator.evaluate(cell); 
										strValue = StringUtility.getStrFromDouble(cellValue.getNumberValue());
									} else {
										// Other cell types, such as boolean or error cells, keep
										// '---' and add a message with the 0-based column and row.
										// The raw text falls back to '???' when the cell has no
										// string value.
										String msgCol = "(c:$COL,r:$RIG) non valida : $RAW";
										msgCol = msgCol.replaceAll("\\$COL", Integer.toString(cell.getColumnIndex()));
										msgCol = msgCol.replaceAll("\\$RIG", Integer.toString(cell.getRowIndex()));
										String strRaw = "???";
										try{strRaw=cell.getStringCellValue();} catch (Exception e){}
										msgCol = msgCol.replaceAll("\\$RAW", strRaw);
										listaMsgErrori.add(msgCol);
									}
								}
								// Every requested field adds exactly one value, so every returned
								// row has as many values as there are distinct fields.
								listaRiga.add(strValue);
							}//chiudo ciclo sulle colonne previste
							//aggiungo la riga
							retVal.add(listaRiga);
						}
					}//chiudo ciclo righe
				}
				// For a named sheet, a line naming the sheet is put first, so messages from
				// several sheets can be told apart.
				if (listaMsgErrori.size()>0 && (nomeFoglio!=null && !"".equals(nomeFoglio))){
					String msgCol = "##### Nome Foglio: $NF #####";
					listaMsgErrori.addFirst(msgCol.replaceAll("\\$NF", nomeFoglio));
				}
			} else {
				String msgNF = "Nome Foglio: $NF  Non Conforme";
				listaMsgErrori.add(msgNF.replaceAll("\\$NF", nomeFoglio));
			}
		} else {
			listaMsgErrori.add("file Non Conforme");
		}
		// Messages are only printed; the caller receives only the rows.
		Iterator ierr = listaMsgErrori.iterator();
		while (ierr.hasNext()){
			System.out.println(ierr.next());
		}
		return retVal;
	}
	/**
	 * Restituisce un HashMap con due chiavi :
	 *  "listaRigheLette" valorizzato con un LinkedList di righe (le celle delle righe sono un LinkedList)
	 *  "listaMsgErrori"  valorizzato con un LinkedList di string che corrispondono agli eventuali errori di lettura
	 * NOTA: le celle con DATA sono restituite nel formato "dd-MM-yyyy"
	 */
	public HashMap<String, Object> infoFileXls(InputStream fileExcel, String nomeFoglio, LinkedList<String> listaCampi) throws IOException{
		// Reads with the same rules as readColonneFromFile, but returns both the rows and the
		// messages to the caller instead of printing them.
		HashMap<String, Object> retVal = new HashMap<String, Object>();
		LinkedList<LinkedList<Object>> listaRighe = new LinkedList<LinkedList<Object>>(); 
		LinkedList<String> listaMsgErrori= new LinkedList<String>();

		Workbook wb = null;
		try {
			// A parse failure is swallowed here too and reported as 'file Non Conforme' in the
			// returned messages.
			wb = WorkbookFactory.create(fileExcel);
		} catch (Exception e) {
		}
		if (wb!=null){
			Sheet sheet;
			if (nomeFoglio!=null && !"".equals(nomeFoglio)){
				sheet = wb.getSheet(nomeFoglio);
			} else {
				sheet = wb.getSheetAt(0);
			}
			if (sheet != null){
				LinkedHashMap<String, Integer> mappaColonne = getMappaIndiciIntestazione(sheet, listaCampi);
				Integer rowCampi = mappaColonne.remove("ROW_CAMPI");
				//controllare che le colonne siano univoche e valorizzate
				boolean campiOK = true;
				if (rowCampi==null){
					listaMsgErrori.add("intestazione Non Trovata");
					campiOK = false;
				} else {
					Iterator<String> iterMappaCol = mappaColonne.keySet().iterator();
					while (iterMappaCol.hasNext()){
						String campo = iterMappaCol.next();
						Integer index = mappaColonne.get(campo);
						if (Utility.INDEX_CAMPO_INIT.equals(index)){
							String msgCol = "Colonna $COL non trovata";
							listaMsgErrori.add(msgCol.replaceAll("\\$COL", campo));
							campiOK = false;
						}
						if (Utility.INDEX_CAMPO_MULTI.equals(index)){
							String msgCol = "Colonna $COL presente più volte";
							listaMsgErrori.add(msgCol.replaceAll("\\$COL", campo));
							campiOK = false;
						}
					}
				}
				//se tutti campi validi...
				if (campiOK){
					Row row;
					//vado bypassare fino alla riga dell'intestazione dei campi...
					Iterator iterRows = sheet.rowIterator();
					while (iterRows.hasNext()){
						row = (Row)iterRows.next();
						//controllo di aver superato la riga
						if (row.getRowNum() > rowCampi){
							LinkedList<Object> listaRiga = new LinkedList<Object>();
							Iterator<String> iterMappaCol = mappaColonne.keySet().iterator();
							while (iterMappaCol.hasNext()){
								String campo = iterMappaCol.next();
								Integer indexCol = mappaColonne.get(campo);
								// Values follow the field order of mappaColonne, not the column
								// order of the sheet.
								Cell cell = row.getCell(indexCol);
								String strValue = "---";
								double doubleValue = -9999d;
								// checkDoubleIsData marks cells that produced a number, so that
								// numeric and formula cells share one conversion path.
								boolean checkDoubleIsData=false;
								if (cell!=null){
									if (cell.getCellType() == Cell.CELL_TYPE_STRING){
										strValue = cell.getStringCellValue();
									} else if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC){
										doubleValue = cell.getNumericCellValue();
										// Numeric cells are converted after the type checks, in
										// the shared block below.
										checkDoubleIsData=true;
									} else if (cell.getCellType() == Cell.CELL_TYPE_BLANK){
										//cella vuota: resta il valore di default
									} else if (cell.getCellType() == Cell.CELL_TYPE_FORMULA){
										FormulaEvaluator evaluator = wb.getCreationHelper().createFormulaEvaluator();
										CellValue cellValue = evaluator.evaluate(cell); 
										doubleValue = cellValue.getNumberValue();
										// Formula results also go through the date check, so a
										// date-formatted formula cell comes back as 'dd-MM-yyyy'.
										checkDoubleIsData=true;
									} else {
										String msgCol = "(c:$COL,r:$RIG) non valida : $RAW";
										msgCol = msgCol.replaceAll("\\$COL", Integer.toString(cell.getColumnIndex()));
										msgCol = msgCol.replaceAll("\\$RIG", Integer.toString(cell.getRowIndex()));
										String strRaw = "???";
										try{strRaw=cell.getStringCellValue();} catch (Exception e){}
										msgCol = msgCol.replaceAll("\\$RAW", strRaw);
										listaMsgErrori.add(msgCol);
									}
									// isCellDateFormatted looks at the cell's format, so for a
									// formula it uses that format, not the type of the result.
									if (checkDoubleIsData){
								        if (DateUtil.isCellDateFormatted(cell)){
					                        Date date = DateUtil.getJavaDate(doubleValue);
					                        strValue = StringUtility.getDataFromTimeStamp(Long.toString(date.getTime()), "dd-MM-yyyy");
					                	} else {
											try {
												strValue = StringUtility.getStrFromDouble(doubleValue);
											} catch (Exception e) {
												e.printStackTrace();
											}
					                	}
									}
								}
								listaRiga.add(strValue);
							}//chiudo ciclo sulle colonne previste
							//aggiungo la riga
							listaRighe.add(listaRiga);
						}
					}//chiudo ciclo righe
				}
				// For a named sheet, the sheet-name line is put first, as in readColonneFromFile.
				if (listaMsgErrori.size()>0 && (nomeFoglio!=null && !"".equals(nomeFoglio))){
					String msgCol = "##### Nome Foglio: $NF #####";
					listaMsgErrori.addFirst(msgCol.replaceAll("\\$NF", nomeFoglio));
				}
			} else {
				String msgNF = "Nome Foglio: $NF  Non Conforme";
				listaMsgErrori.add(msgNF.replaceAll("\\$NF", nomeFoglio));
			}
		} else {
			listaMsgErrori.add("file Non Conforme");
		}

		// Both keys are always present, holding empty lists when nothing was read or nothing went
		// wrong.
		retVal.put("listaMsgErrori", listaMsgErrori);
		retVal.put("listaRigheLette", listaRighe);

		return retVal;
	}
	
	/**
	 * Cerca nel foglio la riga di intestazione e restituisce, per ogni campo richiesto (in maiuscolo),
	 *  l'indice della colonna; con la chiave "ROW_CAMPI" l'indice della riga di intestazione, se trovata
	 */
	public LinkedHashMap getMappaIndiciIntestazione(Sheet sheet, LinkedList<String> listaCampi){
		// Keys are the entries of listaCampi in upper case, so matching ignores case, and
		// duplicates in listaCampi collapse into one key. Every key starts at INDEX_CAMPO_INIT.
		LinkedHashMap<String, Integer> mappaColonne = new LinkedHashMap<String, Integer>();
		Iterator<String> iterLista = listaCampi.iterator();
		while (iterLista.hasNext()){
			mappaColonne.put(iterLista.next().toUpperCase(), Utility.INDEX_CAMPO_INIT);
		}
		Row row;
		Cell cell;
		// -1 means no header row was found. It is replaced by the row of the first matching cell.
		Integer rigaIntestazione = -1;
		Iterator rows = sheet.rowIterator();
		boolean stopSearch=false;
		// Scanning stops after the first row that contains any requested field. That row is read
		// to its end and taken as the header, so a field placed on a later row stays not found.
		while (rows.hasNext() && !stopSearch) {
			row=(Row) rows.next();
			Iterator cells = row.cellIterator();
			while(cells.hasNext()){
				cell=(Cell) cells.next();
				// Only string cells are compared, so numeric or formula header cells never match.
				if (cell.getCellType() == Cell.CELL_TYPE_STRING){
					if (mappaColonne.containsKey(cell.getStringCellValue().toUpperCase())){
						// A second occurrence in the scanned row turns the index into
						// INDEX_CAMPO_MULTI, and any further occurrence keeps it there.
						if (!Utility.INDEX_CAMPO_INIT.equals(mappaColonne.get(cell.getStringCellValue().toUpperCase()))){
							mappaColonne.put(cell.getStringCellValue().toUpperCase(), Utility.INDEX_CAMPO_MULTI);
						} else {
							// The first occurrence records its column index and marks this row as
							// the header, and scanning then ends once the row is finished.
							mappaColonne.put(cell.getStringCellValue().toUpperCase(), cell.getColumnIndex());
							stopSearch=true;
							rigaIntestazione = row.getRowNum();
						}
					}
				}
			}
			//se ho trovato tutti i campi posso fermarmi
			if (!mappaColonne.containsValue(Utility.INDEX_CAMPO_INIT)){
				// Finding every field also ends the search. The first-match flag above already
				// stops it at that row in any case.
				stopSearch=true;
			}
		}
		
		// 'ROW_CAMPI' is added only when some field matched, and callers treat its absence as
		// 'header not found'.
		if (rigaIntestazione>=0){
			mappaColonne.put("ROW_CAMPI", rigaIntestazione);
		}
		
		return mappaColonne;
	}
	
	/**
	 * Restituisce il file excel da utilizzare per popolare il foglio dei movimenti
	 *  con dati sistemati
	 */
	public ByteArrayOutputStream getFileImportXlsDocInputSistemato(Connection c, InputStream fileExcel, ResourceBundle rb) throws SQLException, IOException{
		// Takes the uploaded document-input template and returns it rewritten. The lookup sheets
		// Fornitori, CC and Banche are rebuilt from the database, and the Movimenti sheet gets any
		// missing required header columns.
		Workbook wb = null;
		try {
			// Unlike in the readers, a parse failure here is rethrown as IOException, so wb is not
			// null below.
			wb = WorkbookFactory.create(fileExcel);
		} catch (Exception e) {
			throw new IOException(e);
		}
		if (wb!=null){
			GestioneFornitori gestForn = new GestioneFornitori();
			GestioneMyBanca gestMyBanca = new GestioneMyBanca();
			GestioneSettaggi gestSett = new GestioneSettaggi();
			Sheet sheet;
			int sheetIndexToDelete;
			//Recupero i dati per creare i dati nel foglio specifico..
			
			//Creao il foglio con l'elenco dei fornitori
			sheetIndexToDelete=wb.getSheetIndex("Fornitori");
			if (sheetIndexToDelete!=-1){
				wb.removeSheetAt(sheetIndexToDelete);
			}
			sheet = wb.createSheet("Fornitori");
			LinkedHashMap mappaFornitori = null;
			// A failure loading suppliers is only printed and leaves the map null.
			try {
				mappaFornitori = gestForn.getMappaFornitoriFromListaID(c
					,gestForn.getElencoIdFornitori(c, null, null, null)
					, rb);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This is the drop-down source range over column B (names) of the lookup sheet, one
			// row per supplier, so 12 suppliers give 'Fornitori!$B$1:$B$12'.
			String linkComboFornitori = "Fornitori!$B$1:$B$"+(mappaFornitori!=null?mappaFornitori.size():"");
			
			Row row;
			Cell cell;
			int riga = 0;
			Iterator iF = mappaFornitori.keySet().iterator();
			while (iF.hasNext()){
				// Column A holds the supplier code and column B the trimmed 'name surname', which
				// is the text the drop-down offers.
				Fornitore forn = (Fornitore) mappaFornitori.get(iF.next());
				String nomeFornitore = forn.getNome()+" "+forn.getCognome();
				row = sheet.createRow(riga);
				cell=row.createCell(0);
				cell.setCellValue((forn.getCodice()));
				cell=row.createCell(1);
				cell.setCellValue(nomeFornitore.trim());
				riga++;
			}
			// Both lookup columns are sized to fit their content.
			sheet.autoSizeColumn(0);
			sheet.autoSizeColumn(1);
			
			//Creao il foglio con l'elenco dei Centri di Costo
			sheetIndexToDelete=wb.getSheetIndex("CC");
			if (sheetIndexToDelete!=-1){
				wb.removeSheetAt(sheetIndexToDelete);
			}
			sheet = wb.createSheet("CC");
			LinkedHashMap mappaCC = gestSett.getElencoCentriCosto(c, rb, true, true);
			// The cost-centre drop-down offers the names in column B of the CC sheet, one row per
			// centre.
			String linkComboCC = "CC!$B$1:$B$"+(mappaCC!=null?mappaCC.size():"");
			
			riga = 0;
			HashMap mappaNome_CC = new HashMap();
			Iterator iMapCC = mappaCC.keySet().iterator();
			while (iMapCC.hasNext()){
				CentroCosto ccDB = (CentroCosto) mappaCC.get(iMapCC.next());
				mappaNome_CC.put(ccDB.getNome(), ccDB);
				row = sheet.createRow(riga);
				cell=row.createCell(0);
				cell.setCellValue(ccDB.getCodice());
				cell=row.createCell(1);
				cell.setCellValue(ccDB.getNome().trim());
				riga++;
			}
			sheet.autoSizeColumn(0);
			sheet.autoSizeColumn(1);

			//Creao il foglio con l'elenco delle banche
			sheetIndexToDelete=wb.getSheetIndex("Banche");
			if (sheetIndexToDelete!=-1){
				wb.removeSheetAt(sheetIndexToDelete);
			}
			// The bank list includes the rows returned for id -1 with null filters, which is how
			// this code requests all of them.
			sheet = wb.createSheet("Banche");
			LinkedHashMap mappaMyBanche = gestMyBanca.getElencoMyBanche(c, -1, null, null, rb, true);
			HashMap mappaCodice_MyBanca = new HashMap();
			// The bank range covers column A, since the template's CodiceBanca column expects the
			// code.
			String linkComboBanche = "Banche!$A$1:$A$"+(mappaMyBanche!=null?mappaMyBanche.size():"");
			riga=0;
			Iterator iM = mappaMyBanche.keySet().iterator();
			while (iM.hasNext()){
				Banca myBanca = (Banca) mappaMyBanche.get(iM.next());
				mappaCodice_MyBanca.put(myBanca.getCodice(), myBanca);
				row = sheet.createRow(riga);
				cell=row.createCell(0);
				cell.setCellValue(myBanca.getCodice());
				cell=row.createCell(1);
				cell.setCellValue(myBanca.getBanca().trim());
				riga++;
			}
			sheet.autoSizeColumn(0);
			sheet.autoSizeColumn(1);
			
			// The data sheet is reused when it exists; otherwise it is created empty, so every
			// required header gets added to it.
			sheet=wb.getSheet("Movimenti");
			if (sheet==null){
				sheet = wb.createSheet("Movimenti");
			}
			// The required header list is searched with the same helper the readers use, so the
			// same case-insensitive, first-matching-row rules apply.
			LinkedHashMap<String, Integer> mappaColonne = getMappaIndiciIntestazione(sheet, LISTA_COLONNE_XLS_INPUTDOC);
			// When no header row is detected, rowCampi stays null here and is set to 0 further
			// down.
			Integer rowCampi = mappaColonne.remove("ROW_CAMPI");
			// The default header style is bold and centred. It is used when no existing header
			// cell provides a style.
			CellStyle styleIntestazione;
			Font fontIntestazione = wb.createFont();
			fontIntestazione.setBoldweight(Font.BOLDWEIGHT_BOLD);
			styleIntestazione = wb.createCellStyle();
			styleIntestazione.setAlignment(CellStyle.ALIGN_CENTER);
			styleIntestazione.setFont(fontIntestazione);			
			// When a header exists, the style of its found header cells is copied for the new
			// ones. After the loop the style of the last found cell wins, and an unreadable cell
			// is ignored by the empty catch.
			if (rowCampi!=null){
				Iterator<String> iterMappaCol = mappaColonne.keySet().iterator();
				while (iterMappaCol.hasNext()){
					String campo = iterMappaCol.next();
					Integer index = mappaColonne.get(campo);
					if (!Utility.INDEX_CAMPO_INIT.equals(index)){
						try{
							styleIntestazione = sheet.getRow(rowCampi).getCell(index).getCellStyle();
						} catch (Exception e){
						}
					}
				}
			} else {
				// Without a detected header, row 0 becomes the header row, and the missing headers
				// are written there.
				rowCampi=0;
			}
			// Keys here are the uppercased names from getMappaIndiciIntestazione. The headers
			// appended are therefore written in upper case, and the comparisons below use
			// equalsIgnoreCase.
			Iterator<String> iterMappaCol = mappaColonne.keySet().iterator();
			while (iterMappaCol.hasNext()){
				String campo = iterMappaCol.next();
				Integer index = mappaColonne.get(campo);
				int lastCellIndex=-1;
				try{
					// getLastCellNum is one past the last cell, so this gives the last used index.
					// It is recomputed for each field, so successive missing headers land in
					// consecutive new columns; a missing header row leaves -1 and starts at column
					// 0.
					lastCellIndex=sheet.getRow(rowCampi).getLastCellNum()-1;
				} catch (Exception e){
				}
				// Only fields not found get a new column. Found fields keep their position and
				// content.
				if (Utility.INDEX_CAMPO_INIT.equals(index)){
					//scrivo il campo dell'intestazione
					row = sheet.getRow(rowCampi);
					if (row==null){
						row = sheet.createRow(rowCampi);
					}
					
					// The new header cell is placed right after the last used cell of the header
					// row.
					Cell newCell=row.createCell(lastCellIndex+1);
					newCell.setCellValue(campo);
					newCell.setCellStyle(styleIntestazione);
					
					// Supplier name, cost centre and bank code get a list validation pointing at
					// their lookup sheet instead of blank cells.
					if ( "Nome Fornitori".equalsIgnoreCase(campo) 
					  || "CC".equalsIgnoreCase(campo)
					  || "CodiceBanca".equalsIgnoreCase(campo)
					){
						String linkConvalidaDati="";
						if ("Nome Fornitori".equalsIgnoreCase(campo)){
							linkConvalidaDati = linkComboFornitori ;
						} else 
						if ("CC".equalsIgnoreCase(campo)){
							linkConvalidaDati = linkComboCC ;
						} else
						if ("CodiceBanca".equalsIgnoreCase(campo)){
							linkConvalidaDati = linkComboBanche ;
						} 
						// The validation covers the rows from the one after the header down to one
						// past the last used row, in the new column only.
						CellRangeAddressList addressList = new CellRangeAddressList(rowCampi+1, sheet.getLastRowNum()+1, lastCellIndex+1, lastCellIndex+1);
						DataValidationHelper dvHelper = sheet.getDataValidationHelper();
						// A formula list constraint takes its options from the range text built
						// earlier, so the drop-down follows the rebuilt lookup sheet.
						DataValidationConstraint dvConstraint = dvHelper.createFormulaListConstraint(linkConvalidaDati);
						DataValidation validation = dvHelper.createValidation(dvConstraint, addressList);
						sheet.addValidationData(validation);
						
						sheet.autoSizeColumn(lastCellIndex+1);
					} else {
						//riempio vuote fino a lastrow
						for (int i=rowCampi+1; i<=sheet.getLastRowNum(); i++){
							row = sheet.getRow(i);
							if (row==null){
								row = sheet.createRow(i);
							}
							newCell=row.createCell(lastCellIndex+1);
							newCell.setCellValue("");
						}
						sheet.autoSizeColumn(lastCellIndex+1);
					}
				}
				// A header that appears more than once is left as it is.
				if (Utility.INDEX_CAMPO_MULTI.equals(index)){
					//colonna presente più volte: caso non gestito
				}
			}
		}
		// The whole workbook, original data included, is serialized into a new byte stream and
		// returned.
		ByteArrayOutputStream baosOut = new ByteArrayOutputStream();
		wb.write(baosOut);
		baosOut.close();
		return baosOut;
	}
}
