package it.jalrara.logica;

import it.jalrara.bean.Attivita;
import it.jalrara.bean.DueOggetti;
import it.jalrara.bean.SchedaAttivita;
import it.jalrara.bean.SchedaAttivitaExtra;
import it.jalrara.bean.Sede;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;
import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.TreeMap;

public class GestioneAttivita {

	/**
	 * 
	 * Costruisce le righe del corpo della scheda attivita' per ogni data e utente abilitato e riempie la mappa dei totali del corpo
	 * 
	 */
	public String getCorpoSchedaAttivita_modMappaTotali(String template_rigaCorpo, Attivita attivita, LinkedHashMap mappaUtenti, LinkedHashMap mappaSchAttExtra, HashMap mappaTotaliCorpo) {
		StringBuilder retVal = new StringBuilder();
		
		Sede sede = (attivita != null && attivita.getSchedaAttivita() != null) ? attivita.getSchedaAttivita().getSedeAttivita() : null;
		double distanzaKm = (sede != null) ? sede.getDistanzaKm() : 0;
		double oreViaggio = (sede != null) ? sede.getOreViaggio() : 0;

		int numeroTD = StringUtility.countStringInString("</td>", template_rigaCorpo);

		//Recupero la lista di tutti i time stamps tra le due date impostate
		LinkedList<Long> listaDateTS = new LinkedList<Long>();
		LinkedList listaUserAbilitati = new LinkedList();
		if (attivita != null && attivita.getListaIdUserAbilitati() != null) {
			String dataInizioTS = attivita.getDataInizio();
			String dataFineTS = attivita.getDataFine();
			listaDateTS = StringUtility.getListaDateTS(dataInizioTS, dataFineTS);
			for (Iterator iUa = attivita.getListaIdUserAbilitati().iterator(); iUa.hasNext();) {
				String idUserAbil = (String) iUa.next();
				Utente userEnable = (Utente) mappaUtenti.get(idUserAbil);
				if (userEnable != null) {
					listaUserAbilitati.add(userEnable);
				}
			}
		}
		
		//Mappa contenente le liste ordinate di tutte le date delle ore di inizio e fine lavoro per ogni lavoratore abilitato per quell'attivita'.
		//Mi servono per sommare prima tutti i risultati e poi stampo le righe di ogni lavoratore 
		LinkedHashMap<String,LinkedHashMap> mappaDateTime = new LinkedHashMap<String,LinkedHashMap>();
		//Mappa per recuperare i dati di pernottamento e pasto salvati in SCH_ATT_PERNOTTAMENTO e SCH_ATT_PASTO per tutti i lavoratori abilitati
		LinkedHashMap<String,LinkedHashMap> mappaDatePP = new LinkedHashMap<String,LinkedHashMap>();
		//Mappa per recuperare i dati di viaggio km e viaggio ore andata e ritorno salvati in SCH_ATT_VIAGGIO_KM_ANDATA e SCH_ATT_VIAGGIO_KM_RITORNO e SCH_ATT_VIAGGIO_ORE_ANDATA SCH_ATT_VIAGGIO_ORE_RITORNO
		//per tutti i lavoratori abilitati
		LinkedHashMap<String,LinkedHashMap> mappaDateVV = new LinkedHashMap<String,LinkedHashMap>();
		if (mappaSchAttExtra != null && !mappaSchAttExtra.isEmpty()) {
			for (Iterator iMap = mappaSchAttExtra.keySet().iterator(); iMap.hasNext();) {
				SchedaAttivitaExtra schAttExtra = (SchedaAttivitaExtra) mappaSchAttExtra.get(iMap.next());
				if (schAttExtra != null) {
					if ("SCH_ATT_TIME_INIZIO".equals(schAttExtra.getChiave()) || "SCH_ATT_TIME_FINE".equals(schAttExtra.getChiave())) {
						LinkedHashMap<String, TreeMap<Long, SchedaAttivitaExtra>> mappaSchAttIdUser = mappaDateTime.get(schAttExtra.getData());
						if (mappaSchAttIdUser == null) {
							mappaSchAttIdUser = new LinkedHashMap<String,TreeMap<Long, SchedaAttivitaExtra>>();
						}
						TreeMap mappaSchAttExtraOrdinata = mappaSchAttIdUser.get(schAttExtra.getIdUser());
						if (mappaSchAttExtraOrdinata == null) {
							mappaSchAttExtraOrdinata = new TreeMap<Long, SchedaAttivitaExtra>();
						}
						String datatime = StringUtility.getDataFromTimeStamp(schAttExtra.getData(), "dd-MM-yyyy") + " " + schAttExtra.getValore();
						String datatimeTS = StringUtility.getTimeStampFromData(datatime, "dd-MM-yyyy HH:mm");
						mappaSchAttExtraOrdinata.put(Long.valueOf(datatimeTS), schAttExtra);

						mappaSchAttIdUser.put(schAttExtra.getIdUser(), mappaSchAttExtraOrdinata);

						mappaDateTime.put(schAttExtra.getData(), mappaSchAttIdUser);
					}
					
					if ("SCH_ATT_PERNOTTAMENTO".equals(schAttExtra.getChiave()) || "SCH_ATT_PASTO".equals(schAttExtra.getChiave())) {
						LinkedHashMap<String, LinkedHashMap<String, SchedaAttivitaExtra>> mappaSchAttIdUser = mappaDatePP.get(schAttExtra.getData());
						if (mappaSchAttIdUser == null) {
							mappaSchAttIdUser = new LinkedHashMap<String, LinkedHashMap<String, SchedaAttivitaExtra>>();
						}
						LinkedHashMap mappaSchAttExtraPP = mappaSchAttIdUser.get(schAttExtra.getIdUser());
						if (mappaSchAttExtraPP == null) {
							mappaSchAttExtraPP = new LinkedHashMap<String, SchedaAttivitaExtra>();
						}
						mappaSchAttExtraPP.put(schAttExtra.getChiave(), schAttExtra);

						mappaSchAttIdUser.put(schAttExtra.getIdUser(), mappaSchAttExtraPP);

						mappaDatePP.put(schAttExtra.getData(), mappaSchAttIdUser);
					}
					
					if ("SCH_ATT_VIAGGIO_KM_ANDATA".equals(schAttExtra.getChiave()) || "SCH_ATT_VIAGGIO_KM_RITORNO".equals(schAttExtra.getChiave())
							|| "SCH_ATT_VIAGGIO_ORE_ANDATA".equals(schAttExtra.getChiave()) || "SCH_ATT_VIAGGIO_ORE_RITORNO".equals(schAttExtra.getChiave())) {
						LinkedHashMap<String, LinkedHashMap<String, SchedaAttivitaExtra>> mappaSchAttIdUser = mappaDateVV.get(schAttExtra.getData());
						if (mappaSchAttIdUser == null) {
							mappaSchAttIdUser = new LinkedHashMap<String, LinkedHashMap<String, SchedaAttivitaExtra>>();
						}
						LinkedHashMap mappaSchAttExtraVV = mappaSchAttIdUser.get(schAttExtra.getIdUser());
						if (mappaSchAttExtraVV == null) {
							mappaSchAttExtraVV = new LinkedHashMap<String,SchedaAttivitaExtra>();
						}
						mappaSchAttExtraVV.put(schAttExtra.getChiave(), schAttExtra);

						mappaSchAttIdUser.put(schAttExtra.getIdUser(), mappaSchAttExtraVV);

						mappaDateVV.put(schAttExtra.getData(), mappaSchAttIdUser);
					}
				}
			}
		}

		Long totMillsAttivita = 0L;
		double totViaggioKmAttivita = 0;
		double totViaggioOreAttivita = 0;
		double totPernottamentiAttivita = 0;
		double totPastiAttivita = 0;
		
		if (listaDateTS != null && !listaDateTS.isEmpty()) {
			String dataPrec = "";
			for (Iterator iDate = listaDateTS.iterator(); iDate.hasNext();) {
				String dataTS = ((Long) iDate.next()).toString();
				String data = StringUtility.getDataFromTimeStamp(dataTS, "dd-MM-yyyy");
				for (Iterator iUser = listaUserAbilitati.iterator(); iUser.hasNext();) {
					Utente userAbilitato = (Utente) iUser.next();

					String strNomeCognome = "";
					if (userAbilitato.getNome() != null)
						strNomeCognome += userAbilitato.getNome();
					if (!"".equals(strNomeCognome)) strNomeCognome += " ";
					if (userAbilitato.getCognome() != null)
						strNomeCognome += userAbilitato.getCognome();
					if ("".equals(strNomeCognome.trim())) {
						strNomeCognome = userAbilitato.getUsername();
					}
					//Estrapolo da mappaDatePP
					boolean pernottamento = false;
					boolean pasto = false;
					try {
						LinkedHashMap mappaSchAttIdUserRead = mappaDatePP.get(dataTS);
						if (mappaSchAttIdUserRead != null && !mappaSchAttIdUserRead.isEmpty()) {
							LinkedHashMap mappaSchAttExtraPPRead = (LinkedHashMap) mappaSchAttIdUserRead.get(userAbilitato.getIdUser());
							if (mappaSchAttExtraPPRead != null && !mappaSchAttExtraPPRead.isEmpty()) {
								for (Iterator iMappa = mappaSchAttExtraPPRead.keySet().iterator(); iMappa.hasNext();) {
									SchedaAttivitaExtra schAttExtra = (SchedaAttivitaExtra) mappaSchAttExtraPPRead.get(iMappa.next());
									if (schAttExtra != null) {
										if ("SCH_ATT_PERNOTTAMENTO".equals(schAttExtra.getChiave())) {
											pernottamento = "SI".equals(schAttExtra.getValore());
										}
										if ("SCH_ATT_PASTO".equals(schAttExtra.getChiave())) {
											pasto = "SI".equals(schAttExtra.getValore());
										}
									}
								}
							}
						}
					} catch (Exception e) {

					}
					//Estraggo dalla mappaDateVV
					boolean viaggioKmAndata = false;
					boolean viaggioKmRitorno = false;
					boolean viaggioOreAndata = false;
					boolean viaggioOreRitorno = false;
					try {
						LinkedHashMap mappaSchAttIdUserRead = mappaDateVV.get(dataTS);
						if (mappaSchAttIdUserRead != null && !mappaSchAttIdUserRead.isEmpty()) {
							LinkedHashMap mappaSchAttExtraVVRead = (LinkedHashMap) mappaSchAttIdUserRead.get(userAbilitato.getIdUser());
							if (mappaSchAttExtraVVRead != null && !mappaSchAttExtraVVRead.isEmpty()) {
								for (Iterator iMappa = mappaSchAttExtraVVRead.keySet().iterator(); iMappa.hasNext();) {
									SchedaAttivitaExtra schAttExtra = (SchedaAttivitaExtra) mappaSchAttExtraVVRead.get(iMappa.next());
									if (schAttExtra != null) {
										if ("SCH_ATT_VIAGGIO_KM_ANDATA".equals(schAttExtra.getChiave())) {
											viaggioKmAndata = "SI".equals(schAttExtra.getValore());
										}
										if ("SCH_ATT_VIAGGIO_KM_RITORNO".equals(schAttExtra.getChiave())) {
											viaggioKmRitorno = "SI".equals(schAttExtra.getValore());
										}
										if ("SCH_ATT_VIAGGIO_ORE_ANDATA".equals(schAttExtra.getChiave())) {
											viaggioOreAndata = "SI".equals(schAttExtra.getValore());
										}
										if ("SCH_ATT_VIAGGIO_ORE_RITORNO".equals(schAttExtra.getChiave())) {
											viaggioOreRitorno = "SI".equals(schAttExtra.getValore());
										}
									}
								}
							}
						}
					} catch (Exception e) {

					}
					double totViaggioKm = 0;
					double totViaggioOre = 0;
					if (viaggioKmAndata) {
						totViaggioKm += distanzaKm;
					}
					if (viaggioKmRitorno) {
						totViaggioKm += distanzaKm;
					}
					if (viaggioOreAndata) {
						totViaggioOre += oreViaggio;
					}
					if (viaggioOreRitorno) {
						totViaggioOre += oreViaggio;
					}
					//Estraggo prima tutti gli orari per l'utente di quella data
					LinkedList<DueOggetti> listaOrari = new LinkedList<DueOggetti>();
					try {
						LinkedHashMap mappaSchAttIdUserRead = mappaDateTime.get(dataTS);
						if (mappaSchAttIdUserRead != null && !mappaSchAttIdUserRead.isEmpty()) {
							TreeMap mappaSchAttExtraOrdinataRead = (TreeMap) mappaSchAttIdUserRead.get(userAbilitato.getIdUser());
							if (mappaSchAttExtraOrdinataRead != null && !mappaSchAttExtraOrdinataRead.isEmpty()) {
								LinkedList listaschAttExtraOrdinata = new LinkedList(mappaSchAttExtraOrdinataRead.values());//Lista degli orari inizio/fine dell'utente ordinati per orario
								if (!listaschAttExtraOrdinata.isEmpty()) {
									//Dalla lista recupero i dati per ogni orario e ovviamente ordino visto che e' una treemap
									for (int index = 0;index < listaschAttExtraOrdinata.size();index=index+2) {
										String timeInizio = "";
										String timeFine = "";
										SchedaAttivitaExtra schAttExtra = (SchedaAttivitaExtra) listaschAttExtraOrdinata.get(index);
										if (schAttExtra != null) {
											if ("SCH_ATT_TIME_INIZIO".equals(schAttExtra.getChiave())) {
												timeInizio = schAttExtra.getValore();
											}
											if (index < listaschAttExtraOrdinata.size()-1) {//Se non e' l'ultimo elemento proseguo per prendere l'altro elemento che e' il time_fine
												SchedaAttivitaExtra schAttExtraEnd = (SchedaAttivitaExtra) listaschAttExtraOrdinata.get(index+1);
												if ("SCH_ATT_TIME_FINE".equals(schAttExtraEnd.getChiave())) {
													timeFine = schAttExtraEnd.getValore();
												}
											}
											listaOrari.add(new DueOggetti(timeInizio, timeFine));
										}
									}
								}
							}
						}
					} catch (Exception e) {
						
					}
					
					//Sommo i millisecondi lavorati dall'utente in quella data
					Long millsLavUser = getMillsTotaliFromListaOrari(listaOrari);

					totMillsAttivita += millsLavUser;
					
					//Tengo sempre conto dei totali di viaggio ore e km, di pernottamenti e di pasti
					totViaggioKmAttivita += totViaggioKm;
					totViaggioOreAttivita += totViaggioOre;
					totPernottamentiAttivita += (pernottamento) ? 1 : 0;
					totPastiAttivita += (pasto) ? 1 : 0;
					
					//Stampo la riga solo se ho orari o se pernotto o se faccio pasto o se fo' viaggio km o ore
					if (listaOrari.isEmpty() && !pernottamento && !pasto && !viaggioKmAndata && !viaggioKmRitorno && !viaggioOreAndata && !viaggioOreRitorno) {
						continue;
					}
					
					StringBuilder sbInizio = new StringBuilder();
					StringBuilder sbFine = new StringBuilder();
					for (int ii = 0; ii < listaOrari.size();ii++) {
						DueOggetti obj2 = listaOrari.get(ii);
						String timeInizio = (String) obj2.getUno();
						String timeFine = (String) obj2.getDue();
						
						sbInizio.append((ii > 0) ? "<br />" : "")//Ogni riga a capo
							.append(timeInizio);
						
						sbFine.append((ii > 0) ? "<br />" : "")//Ogni riga a capo
							.append(timeFine);
					}
					
					HashMap mappaReplaceRiga = new HashMap();
					
					String strData = "&nbsp;";
					if (!data.equals(dataPrec)) {
						if (!"".equals(dataPrec)) {
							//Separo le date con una mezza linea
							retVal.append("<tr><td style='padding: 0;margin:0;' colspan=\"").append(numeroTD).append("\"><hr width=\"50%\" /></td></tr>");
						}
						
						strData = data;
						dataPrec = data;
					}
					
					mappaReplaceRiga.put("{#data}", ("".equals(strData)) ? "&nbsp;" : strData);
					mappaReplaceRiga.put("{#tecnico}", ("".equals(strNomeCognome.trim())) ? "&nbsp;" : strNomeCognome);
					mappaReplaceRiga.put("{#oraInizio}", ("".equals(sbInizio.toString())) ? "&nbsp;" : sbInizio.toString());
					mappaReplaceRiga.put("{#oraFine}", ("".equals(sbFine.toString())) ? "&nbsp;" : sbFine.toString());
					mappaReplaceRiga.put("{#oreViaggio}", (totViaggioOre > 0) ? StringUtility.getStrFromDouble(totViaggioOre) : "&nbsp;");
					mappaReplaceRiga.put("{#kmViaggio}", (totViaggioKm > 0) ? StringUtility.getStrFromDouble(totViaggioKm) : "&nbsp;");
					mappaReplaceRiga.put("{#checkedPernottamento}", (pernottamento) ? "presente.png" : "assente.png");
					mappaReplaceRiga.put("{#checkedPasto}", (pasto) ? "presente.png" : "assente.png");

					String rigaCorpo = template_rigaCorpo;
					rigaCorpo = StringUtility.sostituisciValoriMappa(rigaCorpo, mappaReplaceRiga);
					retVal.append(rigaCorpo);
				}
			}
		}
		else {
			retVal.append("<tr><td style='text-align: center;'>&nbsp;</td></tr>");
		}
		//Metto nella mappa dei totali le somme di tutti i lavoratori
		
		if (mappaTotaliCorpo == null) {
			mappaTotaliCorpo = new HashMap();
		}
		mappaTotaliCorpo.put("{#totaleOre}", (totMillsAttivita > 0) ? getStringHHMMFromMills(totMillsAttivita.longValue()) : "&nbsp;");
		mappaTotaliCorpo.put("{#totViaggioOre}", (totViaggioOreAttivita > 0) ? StringUtility.getStrFromDouble(totViaggioOreAttivita) : "&nbsp;");
		mappaTotaliCorpo.put("{#totViaggioKm}", (totViaggioKmAttivita > 0) ? StringUtility.getStrFromDouble(totViaggioKmAttivita) : "&nbsp;");
		mappaTotaliCorpo.put("{#totPernottamenti}", (totPernottamentiAttivita > 0) ? StringUtility.getStrFromDouble(totPernottamentiAttivita) : "&nbsp;");
		mappaTotaliCorpo.put("{#totPasti}", (totPastiAttivita > 0) ? StringUtility.getStrFromDouble(totPastiAttivita) : "&nbsp;");
		
		return retVal.toString();
	}
	
	public String getLinkSchedaAttivitaPdfFromLinkPDF(Connection conn, String anno, String linkPDF) throws SQLException {
		GestioneConfigurazione gestConf = new GestioneConfigurazione();
		String keyPath = "PATH_REPOSITORY_SCHEDA_ATTIVITA";
		String pathRepositorySchAtt = gestConf.getConfigFromChiave(conn, "*", keyPath);
		pathRepositorySchAtt = Utility.getRealPathReplaceDINAMIC_CATALINA_HOME(pathRepositorySchAtt);
		String retVal = pathRepositorySchAtt + File.separator + anno + File.separator + linkPDF;
		return retVal;
	}
	
	public SchedaAttivita sistemaCaratteriSpecialiSchAtt(SchedaAttivita schAttivita) {
		SchedaAttivita retVal = (SchedaAttivita) Utility.clone(schAttivita);
		if (retVal != null) {
			retVal.setDescIntervento(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getDescIntervento()));
			retVal.setDescRicambiExtra(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getDescRicambiExtra()));
			retVal.setDescStato(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getDescStato()));
			retVal.setImpianto(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getImpianto()));
			retVal.setModello(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getModello()));
			retVal.setNumero(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getNumero()));
			retVal.setNumeroDDT(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getNumeroDDT()));
			retVal.setProblema(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getProblema()));
			retVal.setTecnico(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getTecnico()));
			if (retVal.getSedeAttivita() != null) {
				retVal.getSedeAttivita().setCap(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAttivita().getCap()));
				retVal.getSedeAttivita().setCitta(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAttivita().getCitta()));
				retVal.getSedeAttivita().setFax(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAttivita().getFax()));
				retVal.getSedeAttivita().setIndirizzo(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAttivita().getIndirizzo()));
				retVal.getSedeAttivita().setMobile(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAttivita().getMobile()));
				retVal.getSedeAttivita().setNazione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAttivita().getNazione()));
				retVal.getSedeAttivita().setNote(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAttivita().getNote()));
				retVal.getSedeAttivita().setRiferimento(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAttivita().getRiferimento()));
				retVal.getSedeAttivita().setTelefono(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAttivita().getTelefono()));
				retVal.getSedeAttivita().setResponsabile(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAttivita().getResponsabile()));
				retVal.getSedeAttivita().setMailResponsabile(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAttivita().getMailResponsabile()));
			}
		}
		return retVal;
	}
}
