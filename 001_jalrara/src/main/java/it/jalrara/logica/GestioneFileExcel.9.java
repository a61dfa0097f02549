package it.jalrara.logica;

import it.jalrara.bean.Articolo;
import it.jalrara.bean.DatiSheetXls;
import it.jalrara.bean.Magazzino;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneFileExcel {

	public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaGiacenzaArticoli(Connection conn, LinkedList listaID,LinkedHashMap mappaValoriExtra, ResourceBundle rb) {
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
				String dataFine = StringUtility.getDataFromTimeStamp(dataFineTS,"dd-MM-yyyy");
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
				Utente utente = (Utente) mappaValoriExtra.get("utente");
				// prendo la mappa degli articoli
				LinkedHashMap mappaArticoli = gestArt.getMappaArticoliFromListaID(conn, listaID, utente, rb);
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
							String strGiacenzaTotale = StringUtility.getStrFromDouble(giacenza);
							String unitaMisura = articolo.getUnitaMisura() != null ? articolo.getUnitaMisura().getCodice() : "";
							HashMap mappaGiacenzeMag = (HashMap) mappaGiacenzePerMagazzinoPerArticolo.get(articolo
									.getId());
							if (mappaGiacenzeMag.isEmpty()) {
								// li scrivo in tutte le colonne
								LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
								listaValoriRiga.add(articolo.getCodice());
								listaValoriRiga.add(articolo.getNome());
								listaValoriRiga.add(articolo.getDescrizione());
								listaValoriRiga.add(articolo.getStato().getNome());
								listaValoriRiga.add("");
								listaValoriRiga.add("");
								listaValoriRiga.add(strGiacenzaTotale);
								listaValoriRiga.add(unitaMisura);
								listaRighe.add(listaValoriRiga);
							} else {
								// prendo il dettaglio di ogni magazzino e scrivo
								Iterator iMag = mappaGiacenzeMag.keySet().iterator();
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
				String dataFineTS = (String)mappaValoriExtra.get("dataFineTS");
				HashMap<String,String> mappaConfigTimbratrice = (HashMap)mappaValoriExtra.get("mappaConfigTimbratrice");
				
				//configuro la colonna generale
				String dataInizio = StringUtility.getDataFromTimeStamp(dataInizioTS, "dd-MM-yyyy");
				String dataFine = StringUtility.getDataFromTimeStamp(dataFineTS, "dd-MM-yyyy");
				LinkedList listaDateTS = StringUtility.getListaDateTS(dataInizioTS, dataFineTS);
				LinkedList listaDate = StringUtility.getListaDateFromListaDateTS(listaDateTS,"dd");
				String strGenerale = "Foglio Presenze" + " (" + dataInizio + "-" + dataFine + ")";
				listaGruppoColonne.add(strGenerale);
				listaNomiColonne.add("Utente");
				listaGruppoColonne.add(strGenerale);
				listaNomiColonne.add("");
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
							strTimbr = oreTimbr > 0 ? StringUtility.getHHMMFromDouble(oreTimbr) : "";
							// se in entrambe è zero metto -
							if (oreTimbr == 0 && oreContratto == 0) {
								strTimbr = "-";
							}
							listaValoriRiga.add(strTimbr);
						}
						strTimbr = StringUtility.getStrFromDouble(totOreTimPeriodo);
						listaValoriRiga.add(strTimbr);
						listaRighe.add(listaValoriRiga);
						
						//riga ORE ORDINARIE
						listaValoriRiga = new LinkedList<Object>();
						listaValoriRiga.add("");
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
}
