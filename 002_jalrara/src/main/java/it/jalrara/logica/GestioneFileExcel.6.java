package it.jalrara.logica;

import it.jalrara.bean.Articolo;
import it.jalrara.bean.ArticoloCostoPrezzoInput;
import it.jalrara.bean.ArticoloMovimentoMagazzino;
import it.jalrara.bean.CausaleMagazzino;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.CostoPrezzoInput;
import it.jalrara.bean.DatiSheetXls;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.Magazzino;
import it.jalrara.bean.MovimentoMagazzino;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneFileExcel {
	
	public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaCostiPrezziIn(Connection conn, LinkedList listaID, LinkedHashMap mappaValoriExtra, Utente utente, ResourceBundle rb) {
		LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();
		
		boolean viewCosto = (utente != null) ? utente.getCodAzioniPermesse().contains("ViewCosto") : true;
		boolean viewPrezzo = (utente != null) ? utente.getCodAzioniPermesse().contains("ViewPrezzo") : true;
		boolean viewCliente = (utente != null) ? utente.getCodAzioniPermesse().contains("ViewCliente") : true;
		boolean viewFornitore = (utente != null) ? utente.getCodAzioniPermesse().contains("ViewFornitore") : true;

		try {
			
			if(listaID != null && !listaID.isEmpty()) {

				GestioneCostiPrezziInput gestCP = new GestioneCostiPrezziInput();

				//GESTIONE SHEET GENERALE - INIZIO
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


				LinkedList listaCPIn = gestCP.getElencoCostoPrezzoInputFromListaID(conn, listaID, rb); 

				if(listaCPIn.size() > 0) {

					Iterator iCP = listaCPIn.iterator();

					while(iCP.hasNext()) {

						CostoPrezzoInput cpIn = (CostoPrezzoInput) iCP.next();

						if(cpIn != null) {

							LinkedList<Object> listaValoriRiga = new LinkedList<Object>();

							listaValoriRiga.add(cpIn.getCodiceDoc());

							String contatto = "";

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
				//GESTIONE SHEET GENERALE - FINE



				
				
				
				//GESTIONE SHEET ARTICOLI - INIZIO
				datiSheet = new DatiSheetXls();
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

							LinkedHashMap mappaArticoli = cpIn.getMappaArticoli();

							Iterator iMapArt = mappaArticoli.keySet().iterator();

							while(iMapArt.hasNext()) {

								ArticoloCostoPrezzoInput artCP = (ArticoloCostoPrezzoInput) mappaArticoli.get(iMapArt.next());

								LinkedList<Object> listaValoriRiga = new LinkedList<Object>();

								listaValoriRiga.add(cpIn.getCodiceDoc());

								String contatto = "";
								
								// clienti: permesso sul prezzo; fornitori: permesso sul costo
								boolean viewCostoPrezzo = true;

								if(cpIn.getContatto() != null) {
									if(cpIn.getContatto() instanceof Cliente) {
										viewCostoPrezzo = viewPrezzo;
										Cliente cli = (Cliente) cpIn.getContatto();
										try {
											contatto = cli.getCodice() + "- " + cli.getNome() + " " + cli.getCognome();
										}catch(Exception eeee) {}
									}else if(cpIn.getContatto() instanceof Fornitore) {
										viewCostoPrezzo = viewCosto;
										Fornitore forn = (Fornitore) cpIn.getContatto();
										try {
											contatto = forn.getCodice() + "- " + forn.getNome() + " " + forn.getCognome();
										}catch(Exception eeee) {}
									}
								}

								listaValoriRiga.add(contatto);

								listaValoriRiga.add(StringUtility.getDataFromTimeStamp(cpIn.getData(), "dd-MM-yyyy"));

								listaValoriRiga.add(cpIn.getDescrizione());

								listaValoriRiga.add(artCP.getCodiceArticolo());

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

								listaValoriRiga.add(StringUtility.getStrFromDouble(artCP.getQta()));

								listaValoriRiga.add((viewCostoPrezzo ? Utility.arrotonda(artCP.getPrezzoBase(), 2) + "€" : "---"));

								listaValoriRiga.add((viewCostoPrezzo ? StringUtility.getStrFromDouble(artCP.getSconto()) + "%" : "---"));

								listaValoriRiga.add((viewCostoPrezzo ? Utility.arrotonda(artCP.getImponibile(),2 ) + "€" : "---"));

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
				//GESTIONE SHEET ARTICOLI - FINE
			}

		}catch(Exception eee) {
			eee.printStackTrace();
		}

		return listaDatiSheet;
	}

	public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaMovMag(Connection conn, LinkedList listaID, LinkedHashMap mappaValoriExtra, Utente utente, ResourceBundle rb) {
		LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();
		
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



				LinkedList listaMovimenti = gestMov.getElencoMovimentiMagazzinoFromListaID(conn, listaID, rb); 

				if(listaMovimenti.size() > 0) {
					GestioneClienti gestCli = new GestioneClienti();
					GestioneFornitori gestForn = new GestioneFornitori();
					
					Iterator iMov = listaMovimenti.iterator();

					while(iMov.hasNext()) {

						MovimentoMagazzino movMag = (MovimentoMagazzino) iMov.next();

						if(movMag != null) {

							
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
				//GESTIONE SHEET GENERALE - FINE



				//GESTIONE SHEET ARTICOLI - INIZIO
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



				if(listaMovimenti.size() > 0) {
					GestioneClienti gestCli = new GestioneClienti();
					GestioneFornitori gestForn = new GestioneFornitori();
					
					Iterator iMov = listaMovimenti.iterator();

					while(iMov.hasNext()) {

						MovimentoMagazzino movMag = (MovimentoMagazzino) iMov.next();

						if(movMag != null) {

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

							if(movMag.getMappaArticoli() != null && !movMag.getMappaArticoli().isEmpty()) {
								LinkedList listaIdArt = new LinkedList();

								Iterator iMap = movMag.getMappaArticoli().keySet().iterator();

								while (iMap.hasNext()) {
									ArticoloMovimentoMagazzino artMov = (ArticoloMovimentoMagazzino) movMag.getMappaArticoli().get(iMap.next());
									listaIdArt.add(new Integer(artMov.getIdArticolo()));

								}

								LinkedHashMap mappaArticoli = gestArt.getMappaArticoliFromListaID(conn, listaIdArt, utente, rb);



								Iterator iAM = movMag.getMappaArticoli().keySet().iterator();

								while (iAM.hasNext()) {

									ArticoloMovimentoMagazzino artMovMag = (ArticoloMovimentoMagazzino) movMag.getMappaArticoli().get(iAM.next());

									if(artMovMag != null) {
										Articolo articolo = (Articolo) mappaArticoli.get(artMovMag.getIdArticolo());

										String strCodiceArticolo = (articolo != null) ? articolo.getCodice() : "";
										
										String strDescrizione = (articolo != null) ? articolo.getDescrizione() : "";

										String strQta = StringUtility.getStrFromDouble(artMovMag.getQta());
										
										String strUnitaMisura = (articolo != null && articolo.getUnitaMisura() != null) ? articolo.getUnitaMisura().getCodice() : "";
										
										String strPrezzo = StringUtility.getStrFromDouble(artMovMag.getPrezzo());
										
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
										listaValoriRiga.add((viewPrezzo ? strPrezzo : "---"));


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
	
}
