package it.jalrara.logica;

import it.jalrara.bean.Banca;
import it.jalrara.bean.CentroCosto;
import it.jalrara.bean.Fornitore;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddressList;

public class GestioneFileExcel {

	public static final LinkedList LISTA_COLONNE_XLS_INPUTDOC = new LinkedList(Arrays.asList(
			new String[] {"Data", "Data Evaso", "Nr.Doc", "Importo", "Nome Fornitori", "CC", "Descrizione", "CodiceBanca"})
			);
	
	/**
	 * Legge da un file excel / free office le colonne specificate nella lista dei campi 
	 *  e restituisce un elenco di righe (dove ogni riga è una lista di valori)
	 */
	public LinkedList<LinkedList<Object>> readColonneFromFile(InputStream fileExcel, String nomeFoglio, LinkedList<String> listaCampi) throws IOException{
		LinkedList<LinkedList<Object>> retVal = new LinkedList<LinkedList<Object>>(); 
		LinkedList<String> listaMsgErrori= new LinkedList<String>();

		Workbook wb = null;
		try {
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
								Cell cell = row.getCell(indexCol);
								String strValue = "---";
								double doubleValue = -9999d;
								if (cell!=null){
									if (cell.getCellType() == Cell.CELL_TYPE_STRING){
										strValue = cell.getStringCellValue();
									} else if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC){
										doubleValue = cell.getNumericCellValue();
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
										FormulaEvaluator evaluator = wb.getCreationHelper().createFormulaEvaluator();
										CellValue cellValue = evaluator.evaluate(cell); 
										strValue = StringUtility.getStrFromDouble(cellValue.getNumberValue());
									} else {
										String msgCol = "(c:$COL,r:$RIG) non valida : $RAW";
										msgCol = msgCol.replaceAll("\\$COL", Integer.toString(cell.getColumnIndex()));
										msgCol = msgCol.replaceAll("\\$RIG", Integer.toString(cell.getRowIndex()));
										String strRaw = "???";
										try{strRaw=cell.getStringCellValue();} catch (Exception e){}
										msgCol = msgCol.replaceAll("\\$RAW", strRaw);
										listaMsgErrori.add(msgCol);
									}
								}
								listaRiga.add(strValue);
							}//chiudo ciclo sulle colonne previste
							//aggiungo la riga
							retVal.add(listaRiga);
						}
					}//chiudo ciclo righe
				}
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
		HashMap<String, Object> retVal = new HashMap<String, Object>();
		LinkedList<LinkedList<Object>> listaRighe = new LinkedList<LinkedList<Object>>(); 
		LinkedList<String> listaMsgErrori= new LinkedList<String>();

		Workbook wb = null;
		try {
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
								Cell cell = row.getCell(indexCol);
								String strValue = "---";
								double doubleValue = -9999d;
								boolean checkDoubleIsData=false;
								if (cell!=null){
									if (cell.getCellType() == Cell.CELL_TYPE_STRING){
										strValue = cell.getStringCellValue();
									} else if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC){
										doubleValue = cell.getNumericCellValue();
										checkDoubleIsData=true;
									} else if (cell.getCellType() == Cell.CELL_TYPE_BLANK){
										//cella vuota: resta il valore di default
									} else if (cell.getCellType() == Cell.CELL_TYPE_FORMULA){
										FormulaEvaluator evaluator = wb.getCreationHelper().createFormulaEvaluator();
										CellValue cellValue = evaluator.evaluate(cell); 
										doubleValue = cellValue.getNumberValue();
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

		retVal.put("listaMsgErrori", listaMsgErrori);
		retVal.put("listaRigheLette", listaRighe);

		return retVal;
	}
	
	/**
	 * Cerca nel foglio la riga di intestazione e restituisce, per ogni campo richiesto (in maiuscolo),
	 *  l'indice della colonna; con la chiave "ROW_CAMPI" l'indice della riga di intestazione, se trovata
	 */
	public LinkedHashMap getMappaIndiciIntestazione(Sheet sheet, LinkedList<String> listaCampi){
		LinkedHashMap<String, Integer> mappaColonne = new LinkedHashMap<String, Integer>();
		Iterator<String> iterLista = listaCampi.iterator();
		while (iterLista.hasNext()){
			mappaColonne.put(iterLista.next().toUpperCase(), Utility.INDEX_CAMPO_INIT);
		}
		Row row;
		Cell cell;
		Integer rigaIntestazione = -1;
		Iterator rows = sheet.rowIterator();
		boolean stopSearch=false;
		while (rows.hasNext() && !stopSearch) {
			row=(Row) rows.next();
			Iterator cells = row.cellIterator();
			while(cells.hasNext()){
				cell=(Cell) cells.next();
				if (cell.getCellType() == Cell.CELL_TYPE_STRING){
					if (mappaColonne.containsKey(cell.getStringCellValue().toUpperCase())){
						if (!Utility.INDEX_CAMPO_INIT.equals(mappaColonne.get(cell.getStringCellValue().toUpperCase()))){
							mappaColonne.put(cell.getStringCellValue().toUpperCase(), Utility.INDEX_CAMPO_MULTI);
						} else {
							mappaColonne.put(cell.getStringCellValue().toUpperCase(), cell.getColumnIndex());
							stopSearch=true;
							rigaIntestazione = row.getRowNum();
						}
					}
				}
			}
			//se ho trovato tutti i campi posso fermarmi
			if (!mappaColonne.containsValue(Utility.INDEX_CAMPO_INIT)){
				stopSearch=true;
			}
		}
		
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
		Workbook wb = null;
		try {
			wb = WorkbookFactory.create(fileExcel);
		} catch (Exception e) {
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
			try {
				mappaFornitori = gestForn.getMappaFornitoriFromListaID(c
					,gestForn.getElencoIdFornitori(c, null, null, null)
					, rb);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String linkComboFornitori = "Fornitori!$B$1:$B$"+(mappaFornitori!=null?mappaFornitori.size():"");
			
			Row row;
			Cell cell;
			int riga = 0;
			Iterator iF = mappaFornitori.keySet().iterator();
			while (iF.hasNext()){
				Fornitore forn = (Fornitore) mappaFornitori.get(iF.next());
				String nomeFornitore = forn.getNome()+" "+forn.getCognome();
				row = sheet.createRow(riga);
				cell=row.createCell(0);
				cell.setCellValue((forn.getCodice()));
				cell=row.createCell(1);
				cell.setCellValue(nomeFornitore.trim());
				riga++;
			}
			sheet.autoSizeColumn(0);
			sheet.autoSizeColumn(1);
			
			//Creao il foglio con l'elenco dei Centri di Costo
			sheetIndexToDelete=wb.getSheetIndex("CC");
			if (sheetIndexToDelete!=-1){
				wb.removeSheetAt(sheetIndexToDelete);
			}
			sheet = wb.createSheet("CC");
			LinkedHashMap mappaCC = gestSett.getElencoCentriCosto(c, rb, true, true);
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
			sheet = wb.createSheet("Banche");
			LinkedHashMap mappaMyBanche = gestMyBanca.getElencoMyBanche(c, -1, null, null, rb, true);
			HashMap mappaCodice_MyBanca = new HashMap();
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
			
			sheet=wb.getSheet("Movimenti");
			if (sheet==null){
				sheet = wb.createSheet("Movimenti");
			}
			LinkedHashMap<String, Integer> mappaColonne = getMappaIndiciIntestazione(sheet, LISTA_COLONNE_XLS_INPUTDOC);
			Integer rowCampi = mappaColonne.remove("ROW_CAMPI");
			CellStyle styleIntestazione;
			Font fontIntestazione = wb.createFont();
			fontIntestazione.setBoldweight(Font.BOLDWEIGHT_BOLD);
			styleIntestazione = wb.createCellStyle();
			styleIntestazione.setAlignment(CellStyle.ALIGN_CENTER);
			styleIntestazione.setFont(fontIntestazione);			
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
				rowCampi=0;
			}
			Iterator<String> iterMappaCol = mappaColonne.keySet().iterator();
			while (iterMappaCol.hasNext()){
				String campo = iterMappaCol.next();
				Integer index = mappaColonne.get(campo);
				int lastCellIndex=-1;
				try{
					lastCellIndex=sheet.getRow(rowCampi).getLastCellNum()-1;
				} catch (Exception e){
				}
				if (Utility.INDEX_CAMPO_INIT.equals(index)){
					//scrivo il campo dell'intestazione
					row = sheet.getRow(rowCampi);
					if (row==null){
						row = sheet.createRow(rowCampi);
					}
					
					Cell newCell=row.createCell(lastCellIndex+1);
					newCell.setCellValue(campo);
					newCell.setCellStyle(styleIntestazione);
					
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
						CellRangeAddressList addressList = new CellRangeAddressList(rowCampi+1, sheet.getLastRowNum()+1, lastCellIndex+1, lastCellIndex+1);
						DataValidationHelper dvHelper = sheet.getDataValidationHelper();
						DataValidationConstraint dvConstraint = dvHelper.createFormulaListConstraint(linkConvalidaDati);
						DataValidation validation = dvHelper.createValidation(dvConstraint, addressList);
						sheet.addValidationData(validation);
						
						sheet.autoSizeColumn(lastCellIndex+1);
					} else {
						//riempio vuote fino a lastrow
						for (int i=rowCampi+1; i<=sheet.getLastRowNum(); i++){
							row = sheet.getRow(i);
							newCell=row.createCell(lastCellIndex+1);
							newCell.setCellValue("");
						}
						sheet.autoSizeColumn(lastCellIndex+1);
					}
				}
				if (Utility.INDEX_CAMPO_MULTI.equals(index)){
					//colonna presente più volte: caso non gestito
				}
			}
		}
		ByteArrayOutputStream baosOut = new ByteArrayOutputStream();
		wb.write(baosOut);
		baosOut.close();
		return baosOut;
	}
}
