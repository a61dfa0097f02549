package it.jalrara.logica;

import it.jalrara.bean.fatturaXML.DocFattXML;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;
import java.sql.Connection;
import java.util.HashMap;
import java.util.ResourceBundle;

public class GestioneFattureXML {

    public HashMap getElencoInfoCedentePrestatoreNonValidi(Connection conn, GestioneConfigurazione gestCong, DocFattXML.CedentePrestatore cedentePrestatore, String nomePadre, ResourceBundle rb) {
        HashMap retVal = new HashMap();

        if(StringUtility.isVuoto(cedentePrestatore.getDatiAnagrafici()))
            retVal.put(nomePadre + ".DatiAnagrafici",  StringUtility.getStrLocale(rb, "checkFattXml.mancaDatiAnagraficiCP", ""));
        else {
            if("".equals(cedentePrestatore.getDatiAnagrafici().getIdPaese()))
                retVal.put(nomePadre + ".IdPaese",  StringUtility.getStrLocale(rb, "checkFattXml.mancaPaeseCedentePrestatore", ""));

            if("".equals(cedentePrestatore.getDatiAnagrafici().getIdCodicePiva()))
                retVal.put(nomePadre + ".IdCodicePiva",  StringUtility.getStrLocale(rb, "checkFattXml.mancaIdentificativoFiscaleCedentePrestatore", ""));
            else {
                if("IT".equalsIgnoreCase(cedentePrestatore.getDatiAnagrafici().getIdPaese())){
                    if(!StringUtility.isValido(cedentePrestatore.getDatiAnagrafici().getIdCodicePiva(), "^[a-zA-Z0-9]{11,16}$"))
                        retVal.put(nomePadre + ".IdCodicePiva",  StringUtility.getStrLocale(rb, "checkFattXml.IdCodicePiva.alfanum11_16", ""));
                } else {
                    if(!StringUtility.isValido(cedentePrestatore.getDatiAnagrafici().getIdCodicePiva(), "^[a-zA-Z0-9]{1,28}$"))
                        retVal.put(nomePadre + ".IdCodicePiva",  StringUtility.getStrLocale(rb, "checkFattXml.IdCodicePiva.alfanum_28", ""));
                }
            }

            if(!"".equals(cedentePrestatore.getDatiAnagrafici().getCodiceFiscale()))
                if(!StringUtility.isValido(cedentePrestatore.getDatiAnagrafici().getCodiceFiscale(), "^[a-zA-Z0-9]{11,16}$"))
                    retVal.put(nomePadre + ".CodiceFiscale",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodiceFiscaleCP", ""));

            if(!"".equals(cedentePrestatore.getDatiAnagrafici().getDenominazione()))
                if(cedentePrestatore.getDatiAnagrafici().getDenominazione().length() > 80)
                    retVal.put(nomePadre + ".Denominazione",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDenominazioneCP", ""));

            if(!"".equals(cedentePrestatore.getDatiAnagrafici().getNome()))
                if(cedentePrestatore.getDatiAnagrafici().getNome().length() > 60)
                    retVal.put(nomePadre + ".Nome",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNomeCP", ""));

            if(!"".equals(cedentePrestatore.getDatiAnagrafici().getCognome()))
                if(cedentePrestatore.getDatiAnagrafici().getCognome().length() > 60)
                    retVal.put(nomePadre + ".Cognome",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCognomeCP", ""));

            if(!"".equals(cedentePrestatore.getDatiAnagrafici().getTitolo()))
                if(cedentePrestatore.getDatiAnagrafici().getTitolo().length() < 2 || cedentePrestatore.getDatiAnagrafici().getTitolo().length() > 10)
                    retVal.put(nomePadre + ".Titolo",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoTitoloCP", ""));
                    
            if(!"".equals(cedentePrestatore.getDatiAnagrafici().getCodEORI()))
                if(cedentePrestatore.getDatiAnagrafici().getCodEORI().length() < 13 || cedentePrestatore.getDatiAnagrafici().getCodEORI().length() > 17)
                    retVal.put(nomePadre + ".CodEORI",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodEORICP", ""));
                    
            if(!"".equals(cedentePrestatore.getDatiAnagrafici().getAlboProfessionale()))
                if(cedentePrestatore.getDatiAnagrafici().getAlboProfessionale().length() > 60)
                    retVal.put(nomePadre + ".AlboProfessionale",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoAlboProfessionaleCP", ""));
                    
            if(!"".equals(cedentePrestatore.getDatiAnagrafici().getProvinciaAlbo()))
                if(cedentePrestatore.getDatiAnagrafici().getProvinciaAlbo().length() != 2)
                    retVal.put(nomePadre + ".ProvinciaAlbo",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoProvinciaAlboCP", ""));
                    
            if(!"".equals(cedentePrestatore.getDatiAnagrafici().getNumeroIscrizioneAlbo()))
                if(cedentePrestatore.getDatiAnagrafici().getNumeroIscrizioneAlbo().length() > 60)
                    retVal.put(nomePadre + ".NumeroIscrizioneAlbo",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNumeroIscrizioneAlboCP", ""));
                    
            if(!"".equals(cedentePrestatore.getDatiAnagrafici().getDataIscrizioneAlbo()))
                if(!"".equals(StringUtility.getDataFromTimeStamp(cedentePrestatore.getDatiAnagrafici().getDataIscrizioneAlbo(),"yyyy-MM-dd")))
                    retVal.put(nomePadre + ".DataIscrizioneAlbo",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDataIscrizioneAlboCP", ""));

            if("".equals(cedentePrestatore.getDatiAnagrafici().getRegimeFiscale()))
                retVal.put(nomePadre + ".RegimeFiscale",  StringUtility.getStrLocale(rb, "checkFattXml.mancaRegimeFiscaleCedentePrestatore", ""));
            else
                if(!gestCong.getElencoRegimiFiscali().containsKey(cedentePrestatore.getDatiAnagrafici().getRegimeFiscale()))
                    retVal.put(nomePadre + ".RegimeFiscale",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoRegimeFiscaleCP", ""));
        }

            if(StringUtility.isVuoto(cedentePrestatore.getSede()))
                retVal.put(nomePadre + ".Sede",  StringUtility.getStrLocale(rb, "checkFattXml.mancaSedeCP", ""));
            else {
                if("".equals(cedentePrestatore.getSede().getIndirizzo()) || cedentePrestatore.getSede().getIndirizzo().length() > 60)
                    retVal.put(nomePadre + ".IndirizzoSede",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoIndirizzoSedeCP", ""));

                if(!"".equals(cedentePrestatore.getSede().getNumeroCivico()))
                    if(cedentePrestatore.getSede().getNumeroCivico().length() > 8)
                        retVal.put(nomePadre + ".NumeroCivicoSede",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNumeroCivicoSedeCP", ""));

                if("".equals(cedentePrestatore.getSede().getCap()) || cedentePrestatore.getSede().getCap().length() > 5)
                    retVal.put(nomePadre + ".CapSede",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCapSedeCP", ""));

                if("".equals(cedentePrestatore.getSede().getComune()) || cedentePrestatore.getSede().getComune().length() > 60)
                    retVal.put(nomePadre + ".ComuneSede",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoComuneSedeCP", ""));

                if(!"".equals(cedentePrestatore.getSede().getProvincia())){
                    if(cedentePrestatore.getSede().getProvincia().length() != 2)
                        retVal.put(nomePadre + ".ProvinciaSede",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoProvinciaSedeCP", ""));
                }

                if("".equals(cedentePrestatore.getSede().getNazione()))
                    retVal.put(nomePadre + ".NazioneSede",  StringUtility.getStrLocale(rb, "checkFattXml.mancaNazioneSedeCP", ""));
            }
            
            if(!StringUtility.isVuoto(cedentePrestatore.getStabileOrganizzazione())){
                if("".equals(cedentePrestatore.getStabileOrganizzazione().getIndirizzo()) || cedentePrestatore.getStabileOrganizzazione().getIndirizzo().length() > 60)
                    retVal.put(nomePadre + ".IndirizzoStabileOrganizzazione",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoIndirizzoStabileOrganizzazioneCP", ""));

                if(!"".equals(cedentePrestatore.getStabileOrganizzazione().getNumeroCivico()))
                    if(cedentePrestatore.getStabileOrganizzazione().getNumeroCivico().length() > 8)
                        retVal.put(nomePadre + ".NumeroCivicoStabileOrganizzazione",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNumeroCivicoStabileOrganizzazioneCP", ""));

                if("".equals(cedentePrestatore.getStabileOrganizzazione().getCap()) || cedentePrestatore.getStabileOrganizzazione().getCap().length() > 5)
                    retVal.put(nomePadre + ".CapStabileOrganizzazione",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCapStabileOrganizzazioneCP", ""));

                if("".equals(cedentePrestatore.getStabileOrganizzazione().getComune()) || cedentePrestatore.getStabileOrganizzazione().getComune().length() > 60)
                    retVal.put(nomePadre + ".ComuneStabileOrganizzazione",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoComuneStabileOrganizzazioneCP", ""));

                if(!"".equals(cedentePrestatore.getStabileOrganizzazione().getProvincia())){
                    if(cedentePrestatore.getStabileOrganizzazione().getProvincia().length() != 2)
                        retVal.put(nomePadre + ".ProvinciaStabileOrganizzazione",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoProvinciaStabileOrganizzazioneCP", ""));
                }

                if("".equals(cedentePrestatore.getStabileOrganizzazione().getNazione()))
                    retVal.put(nomePadre + ".NazioneStabileOrganizzazione",  StringUtility.getStrLocale(rb, "checkFattXml.mancaNazioneStabileOrganizzazioneCP", ""));
            }
            
            if(!StringUtility.isVuoto(cedentePrestatore.getIscrizioneREA())){
                if("".equals(cedentePrestatore.getIscrizioneREA().getUfficio()) || cedentePrestatore.getIscrizioneREA().getUfficio().length() != 2)
                    retVal.put(nomePadre + ".UfficioIscrizioneREA",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoUfficioIscrizioneREACP", ""));

                if("".equals(cedentePrestatore.getIscrizioneREA().getNumeroREA()) || cedentePrestatore.getIscrizioneREA().getNumeroREA().length() > 20)
                    retVal.put(nomePadre + ".NumeroREAIscrizioneREA",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNumeroREAIscrizioneREACP", ""));

                String strTmp = null;
                try {
                    strTmp = StringUtility.getStrFromDouble(cedentePrestatore.getIscrizioneREA().getCapitaleSociale().doubleValue(), 2, ".", "");
                } catch (Exception xxx) {}
                if(strTmp != null && (strTmp.length() < 4 || strTmp.length() > 15 || StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR, 2).equals(strTmp)))
                    retVal.put(nomePadre + ".CapitaleSociale",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCapitaleSocialeCP", ""));

                if(!"".equals(cedentePrestatore.getIscrizioneREA().getSocioUnico())){
                    if(!gestCong.getElencoTipoSocieta().containsKey(cedentePrestatore.getIscrizioneREA().getSocioUnico()))
                        retVal.put(nomePadre + ".SocioUnicoIscrizioneREA",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoSocioUnicoIscrizioneREACP", ""));
                }

                if("".equals(cedentePrestatore.getIscrizioneREA().getStatoLiquidazione()))
                    retVal.put(nomePadre + ".StatoLiquidazioneIscrizioneREA",  StringUtility.getStrLocale(rb, "checkFattXml.mancaStatoLiquidazioneIscrizioneREACP", ""));
                else {
                    if(!gestCong.getElencoStatoLiquidazione().containsKey(cedentePrestatore.getIscrizioneREA().getStatoLiquidazione()))
                        retVal.put(nomePadre + ".StatoLiquidazioneIscrizioneREA",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoStatoLiquidazioneIscrizioneREACP", ""));
                }
            }
            
            if(!StringUtility.isVuoto(cedentePrestatore.getContatti())){
                if(!"".equals(cedentePrestatore.getContatti().getTelefono())){
                    if(cedentePrestatore.getContatti().getTelefono().length() < 5 || cedentePrestatore.getContatti().getTelefono().length() > 12)
                        retVal.put(nomePadre + ".ContattiTelefono",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoContattiTelefonoCP", ""));
                }

                if(!"".equals(cedentePrestatore.getContatti().getFax())){
                    if(cedentePrestatore.getContatti().getFax().length() < 5 || cedentePrestatore.getContatti().getFax().length() > 12)
                        retVal.put(nomePadre + ".ContattiFax",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoContattiFaxCP", ""));
                }

                if(!"".equals(cedentePrestatore.getContatti().getEmail())){
                    if(!StringUtility.isValidEmailAddress(cedentePrestatore.getContatti().getEmail()))
                        retVal.put(nomePadre + ".ContattiEmail",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoContattiEmailCP", ""));
                }
            }
        
        if(!"".equals(cedentePrestatore.getRiferimentoAmministrazione())){
            if(cedentePrestatore.getRiferimentoAmministrazione().length() > 20)
                retVal.put(nomePadre + ".RiferimentoAmministrazione",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoRiferimentoAmministrazioneCP", ""));
        }
        return retVal;
    }

    public HashMap getElencoInfoRappresentanteFiscaleNonValidi(Connection conn, DocFattXML.RappresentanteFiscale rappresentanteFiscale, String nomePadre, ResourceBundle rb) {
        HashMap retVal = new HashMap();

            if("".equals(rappresentanteFiscale.getIdPaese()))
                retVal.put(nomePadre + ".IdPaese",  StringUtility.getStrLocale(rb, "checkFattXml.mancaPaeseRappresentanteFiscale", ""));

            if("".equals(rappresentanteFiscale.getIdCodicePiva()))
                retVal.put(nomePadre + ".IdCodicePiva",  StringUtility.getStrLocale(rb, "checkFattXml.mancaIdentificativoFiscaleRappresentanteFiscale", ""));
            else {
                if("IT".equalsIgnoreCase(rappresentanteFiscale.getIdPaese())){
                    if(!StringUtility.isValido(rappresentanteFiscale.getIdCodicePiva(), "^[a-zA-Z0-9]{11,16}$"))
                        retVal.put(nomePadre + ".IdCodicePiva",  StringUtility.getStrLocale(rb, "checkFattXml.IdCodicePiva.alfanum11_16", ""));
                } else {
                    if(!StringUtility.isValido(rappresentanteFiscale.getIdCodicePiva(), "^[a-zA-Z0-9]{1,28}$"))
                        retVal.put(nomePadre + ".IdCodicePiva",  StringUtility.getStrLocale(rb, "checkFattXml.IdCodicePiva.alfanum_28", ""));
                }
            }

            if(!"".equals(rappresentanteFiscale.getCodiceFiscale()))
                if(!StringUtility.isValido(rappresentanteFiscale.getCodiceFiscale(), "^[a-zA-Z0-9]{11,16}$"))
                    retVal.put(nomePadre + ".CodiceFiscale",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodiceFiscaleRF", ""));

            if(!"".equals(rappresentanteFiscale.getDenominazione()))
                if(rappresentanteFiscale.getDenominazione().length() > 80)
                    retVal.put(nomePadre + ".Denominazione",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDenominazioneRF", ""));

            if(!"".equals(rappresentanteFiscale.getNome()))
                if(rappresentanteFiscale.getNome().length() > 60)
                    retVal.put(nomePadre + ".Nome",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNomeRF", ""));

            if(!"".equals(rappresentanteFiscale.getCognome()))
                if(rappresentanteFiscale.getCognome().length() > 60)
                    retVal.put(nomePadre + ".Cognome",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCognomeRF", ""));

            if(!"".equals(rappresentanteFiscale.getTitolo()))
                if(rappresentanteFiscale.getTitolo().length() < 2 || rappresentanteFiscale.getTitolo().length() > 10)
                    retVal.put(nomePadre + ".Titolo",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoTitoloRF", ""));
                    
            if(!"".equals(rappresentanteFiscale.getCodEORI()))
                if(rappresentanteFiscale.getCodEORI().length() < 13 || rappresentanteFiscale.getCodEORI().length() > 17)
                    retVal.put(nomePadre + ".CodEORI",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodEORIRF", ""));
       
        return retVal;
    }
    
}
