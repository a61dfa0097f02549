/*
 * Imports spreadsheet rows into the database as input documents. main opens a connection, reads
 * three named columns with readColonneFromFile and turns each row that has an amount into a
 * document with one cost-centre line and one due-date line. readColonneFromFile finds the header
 * through getMappaIndiciIntestazione, which maps each requested name to a column index and records
 * the header row. It then collects the text of those columns for every row below the header and
 * prints any problems to standard output. Values in each returned row follow the order of the
 * requested names, and main relies on that when it reads positions 0, 1 and 2.
 */
package it.jalrara.utility;

import it.jalrara.bean.Banca;
import it.jalrara.bean.CentroCosto;
import it.jalrara.bean.ConfigDB;
import it.jalrara.bean.DocumentoInput;
import it.jalrara.bean.DocumentoInputCentri;
import it.jalrara.bean.DocumentoInputScadenze;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.Utente;
import it.jalrara.logica.GestioneClienti;
import it.jalrara.logica.GestioneConfigurazione;
import it.jalrara.logica.GestioneDocInput;
import it.jalrara.logica.GestioneFornitori;
import it.jalrara.logica.GestioneMyBanca;
import it.jalrara.logica.GestioneSettaggi;
import it.jalrara.logica.GestioneUtente;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class caricaDocInputFromXls {

	
	/**
	 * Sentinel for a cell that gave no numeric value; main compares Double values against it to
	 * skip empty amounts.
	 */
	public final static double 	NESSUN_VALORE = -9999.0;
	/**
	 * Text left in a row slot when the cell is missing, blank or of an unsupported type, so main
	 * can tell an empty amount from a real one.
	 */
	public final static String 	DEFAULT_STRING = "---";
	public final static Integer INDEX_ROW_INIT = -1;
	/**
	 * Extra key under which getMappaIndiciIntestazione stores the header row index;
	 * readColonneFromFile removes it before walking the column entries.
	 */
	public final static String 	KEY_ROW_CAMPI = "ROW_CAMPI";
	/**
	 * Column index meaning the requested name was not found in the header row.
	 */
	public final static Integer INDEX_CAMPO_INIT = -1;

	/**
	 * Column index meaning the requested name appeared more than once in the header row;
	 * readColonneFromFile rejects the sheet in this case.
	 */
	public final static Integer INDEX_CAMPO_MULTI = -2;
	
	public static void main(String[] args) {

		try{
			System.currentTimeMillis();
			
			
			
			ConfigDB configDB = new ConfigDB();
			configDB.setHost("localhost");
			// The port comes from the dbPort system property, defaulting to 3316.
			configDB.setPort(System.getProperty("dbPort", "3316"));
			configDB.setNomeDB("resocasa");
			configDB.setPassword("");
			configDB.setUser("root");
			
			Connection conn = DbUtility.getConnection(configDB);
			ResourceBundle rb = ResourceBundle.getBundle("it.jalrara.config.messages",new Locale("it","IT"));
			GestioneUtente gestUte = new GestioneUtente();
			GestioneDocInput gestDocIn = new GestioneDocInput();
			new GestioneClienti();
			GestioneFornitori gestForn = new GestioneFornitori();
			GestioneMyBanca gestMyBanca = new GestioneMyBanca();
			GestioneSettaggi gestSett = new GestioneSettaggi();
			GestioneConfigurazione gestConf = new GestioneConfigurazione();
			gestConf.getConfigFromChiave(conn, "*", "PRODUCTKEY");

			// This user's id becomes the owner of every document, cost-centre line and due-date
			// line created below.
			Utente utente = gestUte.getUtenteFromId(conn,"1587063902213",rb);
			
			
			File f = new File("E:/ResoCasa29052020.xls");
			InputStream fileExcel = new BufferedInputStream(new FileInputStream(f.getAbsolutePath()));
			// Names are matched case-insensitively against header cells, and each returned row
			// lists values in this order: date, description, amount.
			LinkedList<String> listaColonne = new LinkedList<String>(Arrays.asList("DATA","DESCRIZIONE","Manut."));
			LinkedList<LinkedList<Object>> readColonne = caricaDocInputFromXls.readColonneFromFile(fileExcel, "Focus", listaColonne);
			fileExcel.close();

			Fornitore fornitore = gestForn.getFornitoreFromCodice(conn, "MA002", rb);
			Banca myBanca = gestMyBanca.getMyBancaFromId(conn, 4, rb);
			CentroCosto myCC = gestSett.getCentroCostoFromId(conn, 14, rb);
			
			int count = 0;
			Iterator iLista = readColonne.iterator();
			while (iLista.hasNext()) {
				LinkedList listaValori = (LinkedList) iLista.next();
				
				String data = listaValori.get(0).toString();
				String descrizione = listaValori.get(1).toString();
				Object valore = listaValori.get(2);
				
				
				// A row is kept only when its amount slot differs from the defaults, so rows with
				// a blank or missing amount cell ("---") are skipped.
				if(((valore instanceof String) && !caricaDocInputFromXls.DEFAULT_STRING.equals(valore))
						|| ((valore instanceof Double) && caricaDocInputFromXls.NESSUN_VALORE != (Double)valore)){
						
						// count advances only for accepted rows, so document codes run without
						// gaps: the third accepted row gets code "Manut._3".
						count++;
						
						// The date text is parsed as dd-MM-yyyy, the format readColonneFromFile
						// writes for date-formatted cells.
						String dataTS = StringUtility.getTimeStampFromData(data, "dd-MM-yyyy");
						double value = -1.0;
						
						if(valore instanceof String)
							value = StringUtility.getDoubleFromString((String)valore);
						
						if(valore instanceof Double)
							value = (Double)valore;
						
						
						// The document has no id yet; the child lines below take theirs from
						// docIn.getId().
						int idDocIn = -1;
						
						String strTime = Long.toString(System.currentTimeMillis());
						
						DocumentoInput docIn = new DocumentoInput();
						docIn.setId(idDocIn);
						docIn.setTimeStampModifica(strTime);
						docIn.setCodiceDoc(listaColonne.get(2)+"_"+count);
						docIn.setDataEmissione(dataTS);
						docIn.setTotaleDoc(value);
						docIn.setContatto(fornitore);
						docIn.setDescrizione(descrizione);

						
						int index = 0;
						// A single cost-centre line keyed 0 carries the whole amount as taxable
						// with zero VAT, so its total equals the amount; 120.5 gives a total of
						// 120.5.
						LinkedHashMap mappaCentro = new LinkedHashMap();
						DocumentoInputCentri docCentro = new DocumentoInputCentri();
						docCentro.setIdDocInput(docIn.getId());
						docCentro.setCentroCosto(myCC);
						docCentro.setDescrizione(descrizione);
						docCentro.setImponibile(value);
						docCentro.setIva(0.0);
						docCentro.setTotale(docCentro.getImponibile()+docCentro.getIva());
						docCentro.setOwner(utente.getIdUser());
						docCentro.setTimeStampCreazione(strTime);
						mappaCentro.put(index, docCentro);
						docIn.setListaDocCentriCosto(mappaCentro);
						
						
						index = 0;
						// A single due-date line keyed 0 uses the document date as both due and
						// settled date, with no reminder.
						LinkedHashMap mappaScadenze = new LinkedHashMap();
						DocumentoInputScadenze docScad = new DocumentoInputScadenze();
						docScad.setIdDocInput(docIn.getId());
						docScad.setGeneraPromemoria("NO");
						docScad.setDataScadenza(dataTS);
						docScad.setDataEvaso(dataTS);
						docScad.setDescrizione(descrizione);
						docScad.setTotale(value);
						docScad.setMyBanca(myBanca);
						docScad.setOwner(utente.getIdUser());
						docScad.setTimeStampCreazione(strTime);
						mappaScadenze.put(index, docScad);
						docIn.setListaDocScadenze(mappaScadenze);
					
						
						// The document is inserted only when validation returns an empty map;
						// otherwise the row is skipped and nothing is written.
						HashMap mappaNonValidi = gestDocIn.getElencoInfoDocumentoInputNonValidi(conn, docIn, rb);
						
						if(mappaNonValidi.isEmpty()){
							docIn.setOwner(utente.getIdUser());
							gestDocIn.insertDocumentoInputReturnID(conn, docIn);
						}
						else{
							Iterator iMappa = mappaNonValidi.keySet().iterator();
							while (iMappa.hasNext()) {
								String key = (String) iMappa.next();
								String msg = (String) mappaNonValidi.get(key);
							}
						}

				}
				
			}
			
			
			conn.close();			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	
	
	/**
	 * Returns one list per sheet row below the header, each holding the requested columns' values
	 * as text. When the file, sheet or header is unusable, it prints messages and returns an empty
	 * list.
	 */
	private static LinkedList<LinkedList<Object>> readColonneFromFile(InputStream fileExcel, String nomeFoglio, LinkedList<String> listaCampi) throws IOException {

		LinkedList<LinkedList<Object>> retVal = new LinkedList<LinkedList<Object>>();
		Workbook wb = null;
		LinkedList<String> listaMsgErrori = new LinkedList<String>();
		
		//Creating Workbook instance that refers to .xls file
		try {
			// A stream that is not a readable workbook leaves wb null, which is reported as "file
			// Non Conforme".
			wb=WorkbookFactory.create(fileExcel);
		} catch (Exception e) {}
		
		
		if(wb!=null){
			
			//use the named sheet, or the first one when no name is given
			Sheet sheet;
			if((nomeFoglio==null)||("".equals(nomeFoglio)))
				sheet = wb.getSheetAt(0);
			else
				sheet = wb.getSheet(nomeFoglio);
			
			if(sheet!=null){
				LinkedHashMap<String,Integer> mappaColonne = caricaDocInputFromXls.getMappaIndiciIntestazione(sheet, listaCampi);
				
				// Taking the header row out leaves only field-name entries, so the loops below see
				// column indexes alone.
				Integer rowCampi = mappaColonne.remove(caricaDocInputFromXls.KEY_ROW_CAMPI);
				
				boolean campiOK = true;
				// No header row means no requested name was found in any string cell of the sheet.
				if(rowCampi==null){
					listaMsgErrori.add("intestazione Non Trovata");
					campiOK = false;
				}
				else{
					Iterator<String> iterMappaCol = mappaColonne.keySet().iterator();
					while (iterMappaCol.hasNext()) {
						String campo = (String) iterMappaCol.next();
						Integer index = (Integer) mappaColonne.get(campo);
						
						// Every requested name must sit once in the header row; one missing or
						// duplicated name blocks reading all data rows.
						if(caricaDocInputFromXls.INDEX_CAMPO_INIT.equals(index)){
							String msgCol = "Colonna $COL non trovata";
							listaMsgErrori.add(msgCol.replaceAll("\\$COL",campo));
							campiOK = false;
						}
						if(caricaDocInputFromXls.INDEX_CAMPO_MULTI.equals(index)){
							String msgCol = "Colonna $COL presente più volte";
							listaMsgErrori.add(msgCol.replaceAll("\\$COL",campo));
							campiOK = false;
						}
						
					}
					
				}
				
				
				
				
				
				if(campiOK){
				    Iterator iterRows = sheet.rowIterator();
				    while (iterRows.hasNext()) {
				    	
				    	Row row = (Row) iterRows.next();
				    	 
				        //only the rows below the header row hold data
				        if(row.getRowNum()>rowCampi){
				        	
				        	LinkedList<Object> listaRiga = new LinkedList<Object>();
				        	
				        	Iterator<String> iterMappaCol = mappaColonne.keySet().iterator();
				        	while (iterMappaCol.hasNext()) {
								String campo = (String) iterMappaCol.next();
								Integer indexCol = (Integer) mappaColonne.get(campo);
								// Each requested column is read in map order, which is the order
								// of listaCampi.
								Cell cell = row.getCell(indexCol);

								String strValue = caricaDocInputFromXls.DEFAULT_STRING;
								double doubleValue  = caricaDocInputFromXls.NESSUN_VALORE;
								
								if(cell!=null){

									// A formula counts as text or number according to its cached
									// result, so formulas are not re-evaluated here.
									if (cell.getCellType() == Cell.CELL_TYPE_STRING
											|| (cell.getCellType() == Cell.CELL_TYPE_FORMULA && cell.getCachedFormulaResultType() == Cell.CELL_TYPE_STRING)) {
										strValue = cell.getStringCellValue();
									}
									else{

										if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC
												|| (cell.getCellType() == Cell.CELL_TYPE_FORMULA && cell.getCachedFormulaResultType() == Cell.CELL_TYPE_NUMERIC)) {
											doubleValue = cell.getNumericCellValue();
											// Date-formatted numbers are turned into dd-MM-yyyy
											// text; other numbers go through
											// StringUtility.getStrFromDouble.
											if (HSSFDateUtil.isCellDateFormatted(cell)) {
												Date date = HSSFDateUtil.getJavaDate(doubleValue);      
												strValue = StringUtility.getDataFromTimeStamp(Long.toString(date.getTime()), "dd-MM-yyyy");
											}
											else{
												try {
													strValue = StringUtility.getStrFromDouble (doubleValue);
												} catch (Exception e) {
													e.printStackTrace();
												}													
											}
										}
										else{

											// Blank cells keep the "---" default and raise no
											// message.
											if (cell.getCellType() == Cell.CELL_TYPE_BLANK) {
											}
											else{
												
												// Any other type, such as boolean or error cells, is
												// reported with its column and row index; the slot
												// still gets "---".
												String msgCol = "(c:$COL,r:$RIG) non valida : $RAW";
												msgCol = msgCol.replaceAll("\\$COL",Integer.toString(cell.getColumnIndex()));
												msgCol = msgCol.replaceAll("\\$RIG",Integer.toString(cell.getRowIndex()));
												String strRaw = "???";
												try{
													strRaw = cell.getStringCellValue();
												}
												catch (Exception ex) {
												}
												msgCol = msgCol.replaceAll("\\$RAW",strRaw);
												
												listaMsgErrori.add(msgCol);
											}
										}
									}
								}
				        		
								// Only the text form is stored, so every slot in a returned row
								// holds a String.
								listaRiga.add(strValue);
							}
				        	
				        	retVal.add(listaRiga);
				        }
				    	
				    }
				}
                // The sheet name heads the message list so the printed problems can be traced to
                // their sheet.
                if(listaMsgErrori.size()>0&&((nomeFoglio!=null)&&(!"".equals(nomeFoglio)))){
                	String msgCol = "##### Nome Foglio: $NF #####";
                    listaMsgErrori.addFirst(msgCol.replaceAll("\\$NF", nomeFoglio));
                }
			}
			else{
				String msgNF = "Nome Foglio: $NF  Non Conforme";
				listaMsgErrori.add(msgNF.replaceAll("\\$NF", nomeFoglio));
			}
		}
		else{
			listaMsgErrori.add("file Non Conforme");
		}
		
		Iterator ierr = listaMsgErrori.iterator();
		while (ierr.hasNext()) {
			String err = (String) ierr.next();
			System.out.println(err);
		}
		
		return retVal;
	}

	
	
	
	/**
	 * Maps each requested name, upper-cased, to its column in the header row, adding KEY_ROW_CAMPI
	 * with that row's index. The header row is the first row holding any requested name in a
	 * string cell; names found only on later rows keep INDEX_CAMPO_INIT.
	 */
	private static LinkedHashMap getMappaIndiciIntestazione(Sheet sheet, LinkedList<String> listaCampi) {
		
		LinkedHashMap<String,Integer> mappaColonne = new LinkedHashMap<String,Integer>();
		
		Iterator <String>iterLista = listaCampi.iterator();
		while (iterLista.hasNext()) {
			String campo = iterLista.next();
			// Names differing only in case collapse into one key, so rows then hold fewer values
			// than listaCampi has entries.
			mappaColonne.put(campo.toUpperCase(), caricaDocInputFromXls.INDEX_CAMPO_INIT);
		}
		
		Integer rigaIntestazione = null;
		
		Iterator rows = sheet.rowIterator();

		boolean stopSearch = false;
		// The stop flag is checked only between rows, so all cells of the header row are examined
		// before the search ends.
		while (rows.hasNext()&&!stopSearch)
		{
			Row row = (Row) rows.next();

			Iterator cells = row.cellIterator();
			while (cells.hasNext())
			{
				Cell cell = (Cell) cells.next();

				if (cell.getCellType() == Cell.CELL_TYPE_STRING) {

					if(mappaColonne.containsKey(cell.getStringCellValue().toUpperCase())){

						// The first match records the column; a second match of the same name
						// marks it INDEX_CAMPO_MULTI, and it stays so on later matches.
						if(caricaDocInputFromXls.INDEX_CAMPO_INIT.equals((Integer)mappaColonne.get(cell.getStringCellValue().toUpperCase()))){
							mappaColonne.put(cell.getStringCellValue().toUpperCase(), cell.getColumnIndex());
							stopSearch = true;
							rigaIntestazione = new Integer(row.getRowNum());
						}
						else{
							mappaColonne.put(cell.getStringCellValue().toUpperCase(), caricaDocInputFromXls.INDEX_CAMPO_MULTI);
						}
						
					}

				}

			}
			// With an empty listaCampi no entry holds INDEX_CAMPO_INIT, so the search stops after
			// the first row with no header recorded.
			if(!mappaColonne.containsValue(caricaDocInputFromXls.INDEX_CAMPO_INIT))
				stopSearch = true;
		}
		
		// Header cells A1 "Data", B1 "Descrizione" and F1 "Manut." give DATA=0, DESCRIZIONE=1,
		// MANUT.=5 and ROW_CAMPI=0, so data starts at row 1.
		if(rigaIntestazione!=null && rigaIntestazione>=0){
			mappaColonne.put(caricaDocInputFromXls.KEY_ROW_CAMPI,rigaIntestazione);
		}
		
		return mappaColonne;
	}

}
