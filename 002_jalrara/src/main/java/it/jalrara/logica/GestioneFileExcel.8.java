package it.jalrara.logica;

import it.jalrara.bean.Articolo;
import it.jalrara.bean.ArticoloCostoPrezzoInput;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.CostoPrezzoInput;
import it.jalrara.bean.DatiSheetXls;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneFileExcel {

	/* ----------------------------------------------------------------------------------------------------
	 * RIEPILOGO CONTABILE - INIZIO
	 * ----------------------------------------------------------------------------------------------------*/
	public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaRiepilogoCont(Connection conn, LinkedList listaDocIn, HashMap mappaFiltri, LinkedHashMap mappaValoriExtra, ResourceBundle rb) {
		LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();

		try{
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
						String contatto = nomeContatto+" "+cognomeContatto;

						String totaleDoc = (String)mappaValoriDocIn.get("{#totaleDoc}");

						//data di emissione
						String strDataEmissione = (String)mappaValoriDocIn.get("{#dataEmissione}");

						int numeroCC = (Integer)mappaValoriDocIn.get("{#numeroCC}");
						if(numeroCC > 0){
							Iterator iCC = ((LinkedList)mappaValoriDocIn.get("{#elencoCC}")).iterator();
							while(iCC.hasNext()){
								HashMap mappaValoriCC = (HashMap)iCC.next();

								//valori posizione
								String strCC = (String)mappaValoriCC.get("{#nomeCC}");
								String tipoCC = (String)mappaValoriCC.get("{#tipoCC}");

								String imponibileCC = (String)mappaValoriCC.get("{#imponibileCC}");
								String ivaCC = (String)mappaValoriCC.get("{#ivaCC}");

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
	/* ----------------------------------------------------------------------------------------------------
	 * RIEPILOGO CONTABILE - FINE
	 * ----------------------------------------------------------------------------------------------------*/

	/* ----------------------------------------------------------------------------------------------------
	 * DOCUMENTI SCADENZARIO - INIZIO
	 * ----------------------------------------------------------------------------------------------------*/
	public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaScadenzario(Connection conn, LinkedList listaDocIn, HashMap mappaFiltri, LinkedHashMap mappaValoriExtra, ResourceBundle rb) {
		LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();

		try{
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
						String contatto = nomeContatto+" "+cognomeContatto;
						String totaleDoc = (String)mappaValoriDocIn.get("{#totaleDoc}");

						//data di emissione
						String strDataEmissione = (String)mappaValoriDocIn.get("{#dataEmissione}");

						String tipoCC = (String)mappaValoriDocIn.get("{#tipoCentriCostoGEN}");

						int numeroScad = (Integer)mappaValoriDocIn.get("{#numeroScad}");
						if(numeroScad > 0){
							int row = 1;
							Iterator iScad = ((LinkedList)mappaValoriDocIn.get("{#elencoScad}")).iterator();
							while(iScad.hasNext()){
								HashMap mappaValoriScad = (HashMap)iScad.next();

								//valori posizione
								String strBank = (String)mappaValoriScad.get("{#codiceBank}");
								String strDataScadenza = (String)mappaValoriScad.get("{#dataScadenza}");
								String importo = (String)mappaValoriScad.get("{#importoScad}");
								String descrizione = (String)mappaValoriScad.get("{#descrizioneScad}");

								if("USCITA".equals(tipoCC)) {
									importo = "-"+importo;
								}

								LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
								listaValoriRiga.add(codiceDoc);
								listaValoriRiga.add(strDataEmissione);
								listaValoriRiga.add(tipoContatto);
								listaValoriRiga.add(contatto);
								listaValoriRiga.add(totaleDoc);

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
	/* ----------------------------------------------------------------------------------------------------
	 * DOCUMENTI SCADENZARIO - FINE
	 * ----------------------------------------------------------------------------------------------------*/

	/* ----------------------------------------------------------------------------------------------------
	 * REPORT COSTO-PREZZO ARTICOLI - INIZIO
	 * ----------------------------------------------------------------------------------------------------*/
	public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaReportCPArt(Connection conn, LinkedList listaID, LinkedHashMap mappaValoriExtra, Utente utente, ResourceBundle rb) {
		LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();

		boolean viewCosto = utente!=null ? utente.getCodAzioniPermesse().contains("ViewCosto") : true;
		boolean viewPrezzo = utente!=null ? utente.getCodAzioniPermesse().contains("ViewPrezzo") : true;

		try{
			if(listaID != null && !listaID.isEmpty()) {
				//recupero il costo prezzo input e l'articolo
				GestioneCostiPrezziInput gestCP = new GestioneCostiPrezziInput();
				GestioneArticoli gestArt = new GestioneArticoli();

				//creo la mappa articoli
				HashMap mappaRubricaArticoli = gestArt.getMappaArticoliFromListaID(conn, listaID, utente, rb);

				//liste e mappe di clienti e fornitori
				HashMap mappaRubricaClienti = new HashMap();
				HashMap mappaRubricaFornitori = new HashMap();

				HashMap mappaIdArtListaCP = new HashMap();

				// recupero i costi prezzi
				LinkedList listaIdCP = gestCP.getListaIdCostoPrezzoInputFromListaIDArticolo(conn, listaID, null);
				if(listaIdCP.size() > 0) {
					LinkedList listaCP = gestCP.getElencoCostoPrezzoInputFromListaID(conn, listaIdCP, rb);
					Iterator iCP = listaCP.iterator();
					while(iCP.hasNext()) {
						CostoPrezzoInput cp = (CostoPrezzoInput)iCP.next();
						Iterator iArtCP = cp.getMappaArticoli().keySet().iterator();
						while(iArtCP.hasNext()) {
							ArticoloCostoPrezzoInput artCP = (ArticoloCostoPrezzoInput)cp.getMappaArticoli().get(iArtCP.next());
							if(listaID.contains(artCP.getIdArticolo())) {
								//costruisco la mappa per articolo con dentro le liste dei clienti o dei fornitori
								HashMap mappaArt = (HashMap)mappaIdArtListaCP.get(new Integer(artCP.getIdArticolo()));
								if(mappaArt == null) {
									mappaArt = new HashMap();
									mappaArt.put("Cliente", null);
									mappaArt.put("Fornitore", null);
								}

								if(cp.getContatto() instanceof Cliente && cp.getContatto() != null) {
									Cliente cliente = (Cliente)cp.getContatto();
									Integer idCliente = cliente.getId();
									mappaRubricaClienti.put(idCliente, cliente);
									LinkedHashMap mappaClienti = (LinkedHashMap)mappaArt.get("Cliente");
									if(mappaClienti == null) mappaClienti = new LinkedHashMap();

									LinkedList listaArtCP = (LinkedList)mappaClienti.get(idCliente);
									if(listaArtCP == null) listaArtCP = new LinkedList();

									listaArtCP.add(cp);
									mappaClienti.put(idCliente, listaArtCP);
									mappaArt.put("Cliente", mappaClienti);
								}else if(cp.getContatto() instanceof Fornitore && cp.getContatto() != null) {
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
								mappaIdArtListaCP.put(artCP.getIdArticolo(), mappaArt);
							}
						}
					}
				}

				Iterator iMapListCP = mappaIdArtListaCP.keySet().iterator();
				while(iMapListCP.hasNext()) {
					Integer idArt = (Integer)iMapListCP.next();
					HashMap mappaArt = (HashMap)mappaIdArtListaCP.get(idArt);

					DatiSheetXls datiSheet = new DatiSheetXls();

					datiSheet.setNomeSheet("Report Costo-Prezzo");

					LinkedList<String> listaGruppoColonne = new LinkedList<String>();
					LinkedList<String> listaNomiColonne = new LinkedList<String>();

					LinkedList<LinkedList<Object>> listaRighe = new LinkedList<LinkedList<Object>>();

					//disegno l'intestazione
					listaGruppoColonne.add("Articolo");
					listaNomiColonne.add("codice");
					listaGruppoColonne.add("Articolo");
					listaNomiColonne.add("nome");

					LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
					Articolo articolo = (Articolo)mappaRubricaArticoli.get(idArt);
					listaValoriRiga.add(articolo.getCodice());
					listaValoriRiga.add(articolo.getNome());

					//per mantere la lunghezza del nome cliente
					int numChar = 15;

					LinkedHashMap mappaClienti = (LinkedHashMap)mappaArt.get("Cliente");
					if(mappaClienti != null && !mappaClienti.isEmpty()) {
						Iterator iMapCli = mappaClienti.keySet().iterator();
						while(iMapCli.hasNext()) {
							Integer idCli = (Integer)iMapCli.next();
							LinkedList listaArtCP = (LinkedList)mappaClienti.get(idCli);
							Cliente cliente = (Cliente)mappaRubricaClienti.get(idCli);
							String strCliente = cliente.getCognome()+" "+cliente.getNome();
							if(strCliente.length() > numChar) {
								strCliente = "("+cliente.getCodice()+")"+strCliente.substring(0, numChar-1)+"...";
							}

							//inseriamo i dati del cliente
							listaGruppoColonne.add("Cliente");
							listaNomiColonne.add(strCliente);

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
											listaValoriRiga.add(viewPrezzo?prezzo:"---");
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
						listaGruppoColonne.add("Cliente");
						listaNomiColonne.add("-");
						listaValoriRiga.add("-");
					}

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
						listaGruppoColonne.add("Fornitore");
						listaNomiColonne.add("-");
						listaValoriRiga.add("-");
					}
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
	/* ----------------------------------------------------------------------------------------------------
	 * REPORT COSTO-PREZZO ARTICOLI - FINE
	 * ----------------------------------------------------------------------------------------------------*/
}
