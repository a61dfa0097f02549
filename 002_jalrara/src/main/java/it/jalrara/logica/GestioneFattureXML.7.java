package it.jalrara.logica;

import it.jalrara.bean.fatturaXML.DocFattXML;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;
import java.sql.Connection;
import java.util.HashMap;
import java.util.ResourceBundle;

/*
 * Methods that check party data in an electronic invoice (the buyer, the intermediary,
 * and the social security contribution block) and return a map of the fields that are
 * not valid, each mapped to a localized message.
 */
public class GestioneFattureXML {

    public HashMap getElencoInfoCessionarioCommittenteNonValidi(Connection conn, DocFattXML.CessionarioCommittente cessionarioCommittente, String prefix, ResourceBundle rb) {
        HashMap retVal = new HashMap();

        // CessionarioCommittente.DatiAnagrafici
        if(StringUtility.isVuoto(cessionarioCommittente.getDatiAnagrafici())) {
            retVal.put(prefix + ".DatiAnagrafici", StringUtility.getStrLocale(rb, "checkFattXml.mancaDatiAnagraficiCC", ""));
        } else {
            // l'identificativo fiscale IVA si controlla solo se almeno uno tra paese e codice e' indicato
            if(!"".equals(cessionarioCommittente.getDatiAnagrafici().getIdPaese()) || !"".equals(cessionarioCommittente.getDatiAnagrafici().getIdCodicePiva())) {
                if("".equals(cessionarioCommittente.getDatiAnagrafici().getIdPaese())) {
                    retVal.put(prefix + ".IdPaese", StringUtility.getStrLocale(rb, "checkFattXml.mancaPaeseCessionarioCommittente", ""));
                }
                if("".equals(cessionarioCommittente.getDatiAnagrafici().getIdCodicePiva())) {
                    retVal.put(prefix + ".IdCodicePiva", StringUtility.getStrLocale(rb, "checkFattXml.mancaIdentificativoFiscaleCessionarioCommittente", ""));
                }
                if(!"".equals(cessionarioCommittente.getDatiAnagrafici().getIdPaese()) && !"".equals(cessionarioCommittente.getDatiAnagrafici().getIdCodicePiva())) {
                    // ###### Inizio Ulteriori verifiche lecite per verificare l'effettiva combinazione tra ID paese e valore del codice ############################
                    if("IT".equalsIgnoreCase(cessionarioCommittente.getDatiAnagrafici().getIdPaese())) {
                        // se si tratta di Italia allora il codice nazionale IVA cioè l'identificativo fiscale deve essere di 11-16 caratteri alfanumerici
                        if(!StringUtility.isValido(cessionarioCommittente.getDatiAnagrafici().getIdCodicePiva(), "^[a-zA-Z0-9]{11,16}$")) {
                            retVal.put(prefix + ".IdCodicePiva", StringUtility.getStrLocale(rb, "checkFattXml.IdCodicePiva.alfanum11_16", ""));
                        }
                    } else {
                        // se non \E8 Italia allora ammetto che sia un codice alfanumerico di massimo 28 chars
                        if(!StringUtility.isValido(cessionarioCommittente.getDatiAnagrafici().getIdCodicePiva(), "^[a-zA-Z0-9]{1,28}$")) {
                            retVal.put(prefix + ".IdCodicePiva", StringUtility.getStrLocale(rb, "checkFattXml.IdCodicePiva.alfanum_28", ""));
                        }
                    }
                    // ###### Fine Ulteriori verifiche lecite per verificare l'effettiva combinazione tra ID paese e valore del codice ############################
                }
            }
            if(!"".equals(cessionarioCommittente.getDatiAnagrafici().getCodiceFiscale())) {
                // 11 cifre (unicamente i soggetti che hanno un codice numerico)
                // 11 ‚Äì 16 caratteri alfanumerici (unicamente per le persone fisiche)
                if(!StringUtility.isValido(cessionarioCommittente.getDatiAnagrafici().getCodiceFiscale(), "^[a-zA-Z0-9]{11,16}$")) {
                    retVal.put(prefix + ".CodiceFiscale", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodiceFiscaleCC", ""));
                }
            }
            if(!"".equals(cessionarioCommittente.getDatiAnagrafici().getDenominazione())) {
                if(cessionarioCommittente.getDatiAnagrafici().getDenominazione().length()>80) {
                    retVal.put(prefix + ".Denominazione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDenominazioneCC", ""));
                }
            }
            if(!"".equals(cessionarioCommittente.getDatiAnagrafici().getNome())) {
                if(cessionarioCommittente.getDatiAnagrafici().getNome().length()>60) {
                    retVal.put(prefix + ".Nome", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNomeCC", ""));
                }
            }
            if(!"".equals(cessionarioCommittente.getDatiAnagrafici().getCognome())) {
                if(cessionarioCommittente.getDatiAnagrafici().getCognome().length()>60) {
                    retVal.put(prefix + ".Cognome", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCognomeCC", ""));
                }
            }
            if(!"".equals(cessionarioCommittente.getDatiAnagrafici().getTitolo())) {
                if(cessionarioCommittente.getDatiAnagrafici().getTitolo().length()<2 || cessionarioCommittente.getDatiAnagrafici().getTitolo().length()>10) {
                    retVal.put(prefix + ".Titolo", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoTitoloCC", ""));
                }
            }
            if(!"".equals(cessionarioCommittente.getDatiAnagrafici().getCodEORI())) {
                if(cessionarioCommittente.getDatiAnagrafici().getCodEORI().length()<13 || cessionarioCommittente.getDatiAnagrafici().getCodEORI().length()>17) {
                    retVal.put(prefix + ".CodEORI", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodEORICC", ""));
                }
            }
        }
        // CessionarioCommittente.Sede
        if(StringUtility.isVuoto(cessionarioCommittente.getSede())) {
            retVal.put(prefix + ".Sede", StringUtility.getStrLocale(rb, "checkFattXml.mancaSedeCC", ""));
        } else {
            if("".equals(cessionarioCommittente.getSede().getIndirizzo()) || cessionarioCommittente.getSede().getIndirizzo().length()>60) {
                retVal.put(prefix + ".IndirizzoSede", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoIndirizzoSedeCC", ""));
            }
            if(!"".equals(cessionarioCommittente.getSede().getNumeroCivico())) {
                if(cessionarioCommittente.getSede().getNumeroCivico().length()>8) {
                    retVal.put(prefix + ".NumeroCivicoSede", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNumeroCivicoSedeCC", ""));
                }
            }
            if("".equals(cessionarioCommittente.getSede().getCap()) || cessionarioCommittente.getSede().getCap().length()>5) {
                retVal.put(prefix + ".CapSede", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCapSedeCC", ""));
            }
            if("".equals(cessionarioCommittente.getSede().getComune()) || cessionarioCommittente.getSede().getComune().length()>60) {
                retVal.put(prefix + ".ComuneSede", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoComuneSedeCC", ""));
            }
            if(!"".equals(cessionarioCommittente.getSede().getProvincia())) {
                if(cessionarioCommittente.getSede().getProvincia().length()!=2) {
                    retVal.put(prefix + ".ProvinciaSede", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoProvinciaCC", ""));
                }
            }
            if("".equals(cessionarioCommittente.getSede().getNazione())) {
                retVal.put(prefix + ".NazioneSede", StringUtility.getStrLocale(rb, "checkFattXml.mancaNazioneSedeCC", ""));
            }
        }
        // CessionarioCommittente.StabileOrganizzazione
        if(!StringUtility.isVuoto(cessionarioCommittente.getStabileOrganizzazione())) {
        	if("".equals(cessionarioCommittente.getStabileOrganizzazione().getIndirizzo()) || cessionarioCommittente.getStabileOrganizzazione().getIndirizzo().length()>60) {
                retVal.put(prefix + ".IndirizzoStabileOrganizzazione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoIndirizzoStabileOrganizzazioneCC", ""));
            }
            if(!"".equals(cessionarioCommittente.getStabileOrganizzazione().getNumeroCivico())) {
                if(cessionarioCommittente.getStabileOrganizzazione().getNumeroCivico().length()>8) {
                    retVal.put(prefix + ".NumeroCivicoStabileOrganizzazione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNumeroCivicoStabileOrganizzazioneCC", ""));
                }
            }
            if("".equals(cessionarioCommittente.getStabileOrganizzazione().getCap()) || cessionarioCommittente.getStabileOrganizzazione().getCap().length()>5) {
                retVal.put(prefix + ".CapStabileOrganizzazione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCapStabileOrganizzazioneCC", ""));
            }
            if("".equals(cessionarioCommittente.getStabileOrganizzazione().getComune()) || cessionarioCommittente.getStabileOrganizzazione().getComune().length()>60) {
                retVal.put(prefix + ".ComuneStabileOrganizzazione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoComuneStabileOrganizzazioneCC", ""));
            }
            if(!"".equals(cessionarioCommittente.getStabileOrganizzazione().getProvincia())) {
                if(cessionarioCommittente.getStabileOrganizzazione().getProvincia().length()!=2) {
                    retVal.put(prefix + ".ProvinciaStabileOrganizzazione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoProvinciaStabileOrganizzazioneCC", ""));
                }
            }
            if("".equals(cessionarioCommittente.getStabileOrganizzazione().getNazione())) {
                retVal.put(prefix + ".NazioneStabileOrganizzazione", StringUtility.getStrLocale(rb, "checkFattXml.mancaNazioneStabileOrganizzazioneCC", ""));
            }
        }
        // CessionarioCommittente.RappresentanteFiscale
        if(!StringUtility.isVuoto(cessionarioCommittente.getRappresentanteFiscale())) {
            if("".equals(cessionarioCommittente.getRappresentanteFiscale().getIdPaese())) {
                retVal.put(prefix + ".IdPaeseRF", StringUtility.getStrLocale(rb, "checkFattXml.mancaPaeseRappresentanteFiscaleCC", ""));
            }
            if("".equals(cessionarioCommittente.getRappresentanteFiscale().getIdCodicePiva())) {
                retVal.put(prefix + ".IdCodicePivaRF", StringUtility.getStrLocale(rb, "checkFattXml.mancaIdentificativoFiscaleRappresentanteFiscaleCC", ""));
            } else {
                // ############# Inizio Ulteriori verifiche lecite per verificare la validit\E0 del paese Rappresentante Fiscale rispetto al valore del relativo codice nazionale ###########
                if("IT".equalsIgnoreCase(cessionarioCommittente.getRappresentanteFiscale().getIdPaese())) {
                    //se si tratta di Italia allora il codice nazionale IVA cioè l'identificativo fiscale deve essere di 11-16 caratteri alfanumerici
                    if(!StringUtility.isValido(cessionarioCommittente.getRappresentanteFiscale().getIdCodicePiva(), "^[a-zA-Z0-9]{11,16}$")) {
                        retVal.put(prefix + ".IdCodicePivaRF", StringUtility.getStrLocale(rb, "checkFattXml.IdCodicePiva.alfanum11_16", ""));
                    }
                } else {
                    // se non \E8 Italia allora ammetto che sia un codice alfanumerico di massimo 28 chars
                    if(!StringUtility.isValido(cessionarioCommittente.getRappresentanteFiscale().getIdCodicePiva(), "^[a-zA-Z0-9]{1,28}$")) {
                        retVal.put(prefix + ".IdCodicePivaRF", StringUtility.getStrLocale(rb, "checkFattXml.IdCodicePiva.alfanum_28", ""));
                    }
                }
                // ############# FINE Ulteriori verifiche lecite per verificare la validit\E0 del paese Rappresentante Fiscale rispetto al valore del relativo codice nazionale ###########	
            }
            if(!"".equals(cessionarioCommittente.getRappresentanteFiscale().getDenominazione())) {
                if(cessionarioCommittente.getRappresentanteFiscale().getDenominazione().length()>80) {
                    retVal.put("RappresentanteFiscale.Denominazione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDenominazioneRF", ""));
                }
            }
            if(!"".equals(cessionarioCommittente.getRappresentanteFiscale().getNome())) {
                if(cessionarioCommittente.getRappresentanteFiscale().getNome().length()>60) {
                    retVal.put("RappresentanteFiscale.Nome", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNomeRF", ""));
                }
            }
            if(!"".equals(cessionarioCommittente.getRappresentanteFiscale().getCognome())) {
                if(cessionarioCommittente.getRappresentanteFiscale().getCognome().length()>60) {
                    retVal.put("RappresentanteFiscale.Cognome", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCognomeRF", ""));
                }
            }
        }
        return retVal;
    }
    
    public HashMap getElencoInfoTerzoIntermediarioNonValidi(Connection conn, DocFattXML.TerzoIntermediarioOSoggettoEmittente terzoIntermediario, String prefix, ResourceBundle rb) {
        HashMap retVal = new HashMap();

        // l'identificativo fiscale IVA si controlla solo se almeno uno tra paese e codice e' indicato
        if(!"".equals(terzoIntermediario.getIdPaese()) || !"".equals(terzoIntermediario.getIdCodicePiva())) {
            if("".equals(terzoIntermediario.getIdPaese())) {
                retVal.put(prefix + ".IdPaese", StringUtility.getStrLocale(rb, "checkFattXml.mancaPaeseTerzoIntermediario", ""));
            }
            if("".equals(terzoIntermediario.getIdCodicePiva())) {
                retVal.put(prefix + ".IdCodicePiva", StringUtility.getStrLocale(rb, "checkFattXml.mancaIdentificativoFiscaleTerzoIntermediario", ""));
            }
            if(!"".equals(terzoIntermediario.getIdPaese()) && !"".equals(terzoIntermediario.getIdCodicePiva())) {
                // ###### Inizio Ulteriori verifiche lecite per verificare l'effettiva combinazione tra ID paese e valore del codice ############################
                if("IT".equalsIgnoreCase(terzoIntermediario.getIdPaese())) {
                    // se si tratta di Italia allora il codice nazionale IVA cioè l'identificativo fiscale deve essere di 11-16 caratteri alfanumerici
                    if(!StringUtility.isValido(terzoIntermediario.getIdCodicePiva(), "^[a-zA-Z0-9]{11,16}$")) {
                        retVal.put(prefix + ".IdCodicePiva", StringUtility.getStrLocale(rb, "checkFattXml.IdCodicePiva.alfanum11_16", ""));
                    }
                } else {
                    // se non \E8 Italia allora ammetto che sia un codice alfanumerico di massimo 28 chars
                    if(!StringUtility.isValido(terzoIntermediario.getIdCodicePiva(), "^[a-zA-Z0-9]{1,28}$")) {
                        retVal.put(prefix + ".IdCodicePiva", StringUtility.getStrLocale(rb, "checkFattXml.IdCodicePiva.alfanum_28", ""));
                    }
                }
                // ###### Fine Ulteriori verifiche lecite per verificare l'effettiva combinazione tra ID paese e valore del codice ############################
            }
        }

        if(!"".equals(terzoIntermediario.getCodiceFiscale())) {
            if(!StringUtility.isValido(terzoIntermediario.getCodiceFiscale(), "^[a-zA-Z0-9]{11,16}$")) {
                retVal.put(prefix + ".CodiceFiscale", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodiceFiscaleTI", ""));
            }
        }
        if(!"".equals(terzoIntermediario.getDenominazione())) {
            if(terzoIntermediario.getDenominazione().length()>80) {
                retVal.put(prefix + ".Denominazione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDenominazioneTI", ""));
            }
        }
        if(!"".equals(terzoIntermediario.getNome())) {
            if(terzoIntermediario.getNome().length()>60) {
                retVal.put(prefix + ".Nome", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNomeTI", ""));
            }
        }
        if(!"".equals(terzoIntermediario.getCognome())) {
            if(terzoIntermediario.getCognome().length()>60) {
                retVal.put(prefix + ".Cognome", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCognomeTI", ""));
            }
        }
        if(!"".equals(terzoIntermediario.getTitolo())) {
            if(terzoIntermediario.getTitolo().length()<2 || terzoIntermediario.getTitolo().length()>10) {
                retVal.put(prefix + ".Titolo", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoTitoloTI", ""));
            }
        }
        if(!"".equals(terzoIntermediario.getCodEORI())) {
            if(terzoIntermediario.getCodEORI().length()<13 || terzoIntermediario.getCodEORI().length()>17) {
                retVal.put(prefix + ".CodEORI", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodEORITI", ""));
            }
        }
        return retVal;
    }
    
    public HashMap getElencoInfoCassaPrevidenzialeNonValidi(Connection conn, GestioneConfigurazione gestCong, DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento.DatiCassaPrevidenziale datiCassPrev, String prefix, ResourceBundle rb) {
        HashMap retVal = new HashMap();

        if(!StringUtility.isVuoto(datiCassPrev)) {
            if("".equals(datiCassPrev.getTipoCassa()) || !gestCong.getElencoTipoCassa().containsKey(datiCassPrev.getTipoCassa())) {
                retVal.put(prefix + ".TipoCassa", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoTipoCassaCassaPrevidenziale", ""));
            }
            String strAlCassa = null;
            try { strAlCassa = StringUtility.getStrFromDouble(datiCassPrev.getAlCassa().doubleValue(), 2, ".", ""); } catch (Exception e) {}
            if(StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strAlCassa) || strAlCassa==null || strAlCassa.length()<4 || strAlCassa.length()>6) {
                retVal.put(prefix + ".AlCassa", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoAlCassaPrevidenziale", ""));
            }

            String strImportoContributo = null;
            try { strImportoContributo = StringUtility.getStrFromDouble(datiCassPrev.getImportoContributoCassa().doubleValue(), 2, ".", ""); } catch (Exception e) {}
            if(StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strImportoContributo) || strImportoContributo==null || strImportoContributo.length()<4 || strImportoContributo.length()>15) {
                retVal.put(prefix + ".ImportoContributo", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoImportoContributoCassaPrevidenziale", ""));
            }

            String strImponibile = null;
            try { strImponibile = StringUtility.getStrFromDouble(datiCassPrev.getImponibileCassa().doubleValue(), 2, ".", ""); } catch (Exception e) {}
            if(strImponibile!=null) {
                if(strImponibile.length()<4 || strImponibile.length()>15 || StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strImponibile)) {
                    retVal.put(prefix + ".Imponibile", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoImponibileCassaPrevidenziale", ""));
                }
            }

            String strAliquotaIva = null;
            try { strAliquotaIva = StringUtility.getStrFromDouble(datiCassPrev.getAliquotaIVA().doubleValue(), 2, ".", ""); } catch (Exception e) {}
            if(StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strAliquotaIva) || strAliquotaIva==null || strAliquotaIva.length()<4 || strAliquotaIva.length()>6) {
                retVal.put(prefix + ".AliquotaIva", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoAliquotaIvaCassaPrevidenziale", ""));
            }
            if(!"".equals(datiCassPrev.getRitenuta())) {
                if(!"SI".equalsIgnoreCase(datiCassPrev.getRitenuta()) && !"".equals(datiCassPrev.getRitenuta())) {
                    retVal.put(prefix + ".Ritenuta", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoRitenutaCassaPrevidenziale", ""));
                }
            }
            if(!"".equals(datiCassPrev.getNatura())) {
                if(!gestCong.getElencoNaturaFattura(null).containsKey(datiCassPrev.getNatura())) {
                    retVal.put(prefix + ".Natura", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNaturaCassaPrevidenziale", ""));
                }
            }
            if(!"".equals(datiCassPrev.getRiferimentoAmministrazione())) {
                if(datiCassPrev.getRiferimentoAmministrazione().length()>20) {
                    retVal.put(prefix + ".RiferimentoAmministrazione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCassPrevRiferimentoAmministrazione", ""));
                }
            }
        }

        return retVal;
    }
}
