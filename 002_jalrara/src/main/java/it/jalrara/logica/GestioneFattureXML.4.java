package it.jalrara.logica;

import it.jalrara.bean.fatturaXML.DocFattXML;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.XmlParser;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GestioneFattureXML {
    public DocFattXML getDocFattXmlFromXML(String xmlString)
    {
        String KEY_Nodo=null;
        DocFattXML retVal = null;
        XmlParser xmlParser = new XmlParser(xmlString);
        Map xmlMap= xmlParser.parseXML();
        //ANALISI XML E ASSEGNAZIONE DELLA STRUTTURA DATI
        if (xmlMap != null){
            retVal = new DocFattXML();

            KEY_Nodo = "FatturaElettronicaHeader";
            Object FatturaElettronicaHeaderXML = getObjectFromTag(xmlMap, KEY_Nodo, null);

            DocFattXML.DatiTrasmissione datiTrasmissione = retVal.new DatiTrasmissione();
            KEY_Nodo = "DatiTrasmissione";
            Object datiTrasmissioneXML = getObjectFromTag(FatturaElettronicaHeaderXML, KEY_Nodo, null);
            KEY_Nodo = "IdTrasmittente";
            Object idTrasmittenteXML = getObjectFromTag(datiTrasmissioneXML, KEY_Nodo, null);
            KEY_Nodo = "IdPaese";
            datiTrasmissione.setIdPaese(getStringFromTag(idTrasmittenteXML, KEY_Nodo));
            KEY_Nodo = "IdCodice";
            datiTrasmissione.setIdCodicePiva(getStringFromTag(idTrasmittenteXML, KEY_Nodo));
            KEY_Nodo = "ProgressivoInvio";
            datiTrasmissione.setProgressivoInvio(getStringFromTag(datiTrasmissioneXML, KEY_Nodo));
            KEY_Nodo = "FormatoTrasmissione";
            datiTrasmissione.setFormatoTrasmissione(getStringFromTag(datiTrasmissioneXML, KEY_Nodo));
            KEY_Nodo = "CodiceDestinatario";
            datiTrasmissione.setCodiceDestinatario(getStringFromTag(datiTrasmissioneXML, KEY_Nodo));
            KEY_Nodo = "ContattiTrasmittente";
            Object contattiTrasmittenteXML= getObjectFromTag(datiTrasmissioneXML, KEY_Nodo, null);
            KEY_Nodo = "Telefono";
            datiTrasmissione.setTelefono(getStringFromTag(contattiTrasmittenteXML, KEY_Nodo));
            KEY_Nodo = "Email";
            datiTrasmissione.setEmail(getStringFromTag(contattiTrasmittenteXML, KEY_Nodo));
            KEY_Nodo = "PECDestinatario";
            datiTrasmissione.setPecDestinatario(getStringFromTag(datiTrasmissioneXML, KEY_Nodo));

            retVal.setDatiTrasmissione(datiTrasmissione);

            DocFattXML.CedentePrestatore cedentePrestatore = retVal.new CedentePrestatore();
            KEY_Nodo = "CedentePrestatore";
            Object cedentePrestatoreXML = getObjectFromTag(FatturaElettronicaHeaderXML, KEY_Nodo, null);

                DocFattXML.CedentePrestatore.DatiAnagrafici datiAnagraficiCP = cedentePrestatore.new DatiAnagrafici();
                KEY_Nodo = "DatiAnagrafici";
                Object datiAnagraficiXML = getObjectFromTag(cedentePrestatoreXML, KEY_Nodo, null);
                KEY_Nodo = "IdFiscaleIVA";
                Object idFiscaleIVAXML = getObjectFromTag(datiAnagraficiXML, KEY_Nodo, null);
                KEY_Nodo = "IdPaese";
                datiAnagraficiCP.setIdPaese(getStringFromTag(idFiscaleIVAXML, KEY_Nodo));
                KEY_Nodo = "IdCodice";
                datiAnagraficiCP.setIdCodicePiva(getStringFromTag(idFiscaleIVAXML, KEY_Nodo));
                KEY_Nodo = "CodiceFiscale";
                datiAnagraficiCP.setCodiceFiscale(getStringFromTag(datiAnagraficiXML, KEY_Nodo));
                KEY_Nodo = "Anagrafica";
                Object anagraficaXML = getObjectFromTag(datiAnagraficiXML, KEY_Nodo, null);
                KEY_Nodo = "Denominazione";
                datiAnagraficiCP.setDenominazione(getStringFromTag(anagraficaXML, KEY_Nodo));
                KEY_Nodo = "Nome";
                datiAnagraficiCP.setNome(getStringFromTag(anagraficaXML, KEY_Nodo));
                KEY_Nodo = "Cognome";
                datiAnagraficiCP.setCognome(getStringFromTag(anagraficaXML, KEY_Nodo));
                KEY_Nodo = "Titolo";
                datiAnagraficiCP.setTitolo(getStringFromTag(anagraficaXML, KEY_Nodo));
                KEY_Nodo = "CodEORI";
                datiAnagraficiCP.setCodEORI(getStringFromTag(anagraficaXML, KEY_Nodo));
                KEY_Nodo = "AlboProfessionale";
                datiAnagraficiCP.setAlboProfessionale(getStringFromTag(datiAnagraficiXML, KEY_Nodo));
                KEY_Nodo = "ProvinciaAlbo";
                datiAnagraficiCP.setProvinciaAlbo(getStringFromTag(datiAnagraficiXML, KEY_Nodo));
                KEY_Nodo = "NumeroIscrizioneAlbo";
                datiAnagraficiCP.setNumeroIscrizioneAlbo(getStringFromTag(datiAnagraficiXML, KEY_Nodo));
                KEY_Nodo = "DataIscrizioneAlbo";
                datiAnagraficiCP.setDataIscrizioneAlbo(getStringFromTag(datiAnagraficiXML, KEY_Nodo));
                KEY_Nodo = "RegimeFiscale";
                datiAnagraficiCP.setRegimeFiscale(getStringFromTag(datiAnagraficiXML, KEY_Nodo));

                cedentePrestatore.setDatiAnagrafici(datiAnagraficiCP);

                DocFattXML.CedentePrestatore.Sede sedeCP = cedentePrestatore.new Sede();
                KEY_Nodo = "Sede";
                Object sedeCPXML = getObjectFromTag(cedentePrestatoreXML, KEY_Nodo, null);
                KEY_Nodo = "Indirizzo";
                sedeCP.setIndirizzo(getStringFromTag(sedeCPXML, KEY_Nodo));
                KEY_Nodo = "NumeroCivico";
                sedeCP.setNumeroCivico(getStringFromTag(sedeCPXML, KEY_Nodo));
                KEY_Nodo = "CAP";
                sedeCP.setCap(getStringFromTag(sedeCPXML, KEY_Nodo));
                KEY_Nodo = "Comune";
                sedeCP.setComune(getStringFromTag(sedeCPXML, KEY_Nodo));
                KEY_Nodo = "Provincia";
                sedeCP.setProvincia(getStringFromTag(sedeCPXML, KEY_Nodo));
                KEY_Nodo = "Nazione";
                sedeCP.setNazione(getStringFromTag(sedeCPXML, KEY_Nodo));

                cedentePrestatore.setSede(sedeCP);

                DocFattXML.CedentePrestatore.StabileOrganizzazione stabileOrganizzazioneCP = cedentePrestatore.new StabileOrganizzazione();
                KEY_Nodo = "StabileOrganizzazione";
                Object stabileOrganizzazioneCPXML = getObjectFromTag(cedentePrestatoreXML, KEY_Nodo, null);

                KEY_Nodo = "Indirizzo";
                stabileOrganizzazioneCP.setIndirizzo(getStringFromTag(stabileOrganizzazioneCPXML, KEY_Nodo));
                KEY_Nodo = "NumeroCivico";
                stabileOrganizzazioneCP.setNumeroCivico(getStringFromTag(stabileOrganizzazioneCPXML, KEY_Nodo));
                KEY_Nodo = "CAP";
                stabileOrganizzazioneCP.setCap(getStringFromTag(stabileOrganizzazioneCPXML, KEY_Nodo));
                KEY_Nodo = "Comune";
                stabileOrganizzazioneCP.setComune(getStringFromTag(stabileOrganizzazioneCPXML, KEY_Nodo));
                KEY_Nodo = "Provincia";
                stabileOrganizzazioneCP.setProvincia(getStringFromTag(stabileOrganizzazioneCPXML, KEY_Nodo));
                KEY_Nodo = "Nazione";
                stabileOrganizzazioneCP.setNazione(getStringFromTag(stabileOrganizzazioneCPXML, KEY_Nodo));

                cedentePrestatore.setStabileOrganizzazione(stabileOrganizzazioneCP);

                DocFattXML.CedentePrestatore.IscrizioneREA iscrizioneREACP = cedentePrestatore.new IscrizioneREA();
                KEY_Nodo = "IscrizioneREA";
                Object iscrizioneREACPXML = getObjectFromTag(cedentePrestatoreXML, KEY_Nodo, null);

                KEY_Nodo = "Ufficio";
                iscrizioneREACP.setUfficio(getStringFromTag(iscrizioneREACPXML, KEY_Nodo));
                KEY_Nodo = "NumeroREA";
                iscrizioneREACP.setNumeroREA(getStringFromTag(iscrizioneREACPXML, KEY_Nodo));
                KEY_Nodo = "CapitaleSociale";
                iscrizioneREACP.setCapitaleSociale(StringUtility.getDoubleFromString(getStringFromTag(iscrizioneREACPXML, KEY_Nodo)));
                KEY_Nodo = "SocioUnico";
                iscrizioneREACP.setSocioUnico(getStringFromTag(iscrizioneREACPXML, KEY_Nodo));
                KEY_Nodo = "StatoLiquidazione";
                iscrizioneREACP.setStatoLiquidazione(getStringFromTag(iscrizioneREACPXML, KEY_Nodo));

                cedentePrestatore.setIscrizioneREA(iscrizioneREACP);

                DocFattXML.CedentePrestatore.Contatti contattiCP = cedentePrestatore.new Contatti();
                KEY_Nodo = "Contatti";
                Object contattiCPXML = getObjectFromTag(cedentePrestatoreXML, KEY_Nodo, null);
                KEY_Nodo = "Telefono";
                contattiCP.setTelefono(getStringFromTag(contattiCPXML, KEY_Nodo));
                KEY_Nodo = "Fax";
                contattiCP.setFax(getStringFromTag(contattiCPXML, KEY_Nodo));
                KEY_Nodo = "Email";
                contattiCP.setEmail(getStringFromTag(contattiCPXML, KEY_Nodo));

                cedentePrestatore.setContatti(contattiCP);

                // Il riferimento amministrazione si trova allo stesso livello del nodo DatiAnagrafici, Sede ecc.
                cedentePrestatore.setRiferimentoAmministrazione(getStringFromTag(cedentePrestatoreXML, "RiferimentoAmministrazione"));

            retVal.setCedentePrestatore(cedentePrestatore);

            DocFattXML.RappresentanteFiscale rappresentanteFiscale = retVal.new RappresentanteFiscale();
            KEY_Nodo = "RappresentanteFiscale";
            Object rappresentanteFiscaleXML = getObjectFromTag(FatturaElettronicaHeaderXML, KEY_Nodo, null);

            Object datiAnagraficiRFXML = getObjectFromTag(rappresentanteFiscaleXML,"DatiAnagrafici",null);
            Object idFiscaleIVARFXML = getObjectFromTag(datiAnagraficiRFXML,"IdFiscaleIVA",null);
            rappresentanteFiscale.setIdPaese(getStringFromTag(idFiscaleIVARFXML,"IdPaese"));
            rappresentanteFiscale.setIdCodicePiva(getStringFromTag(idFiscaleIVARFXML,"IdCodice"));
            rappresentanteFiscale.setCodiceFiscale(getStringFromTag(datiAnagraficiRFXML,"CodiceFiscale"));
            Object anagraficaRFXML = getObjectFromTag(datiAnagraficiRFXML,"Anagrafica",null);
            rappresentanteFiscale.setDenominazione(getStringFromTag(anagraficaRFXML,"Denominazione"));
            rappresentanteFiscale.setNome(getStringFromTag(anagraficaRFXML,"Nome"));
            rappresentanteFiscale.setCognome(getStringFromTag(anagraficaRFXML,"Cognome"));
            rappresentanteFiscale.setTitolo(getStringFromTag(anagraficaRFXML,"Titolo"));
            rappresentanteFiscale.setCodEORI(getStringFromTag(anagraficaRFXML,"CodEORI"));

            retVal.setRappresentanteFiscale(rappresentanteFiscale);

            DocFattXML.CessionarioCommittente cessionarioCommittente = retVal.new CessionarioCommittente();
            KEY_Nodo = "CessionarioCommittente";
            Object cessionarioCommittenteXML = getObjectFromTag(FatturaElettronicaHeaderXML, KEY_Nodo, null);

            DocFattXML.CessionarioCommittente.DatiAnagrafici datiAnagraficiCC = cessionarioCommittente.new DatiAnagrafici();
            KEY_Nodo = "DatiAnagrafici";
            Object datiAnagraficiCCXML = getObjectFromTag(cessionarioCommittenteXML, KEY_Nodo, null);
            KEY_Nodo = "IdFiscaleIVA";
            Object idFiscaleIVACCXML = getObjectFromTag(datiAnagraficiCCXML, KEY_Nodo, null);
            KEY_Nodo = "IdPaese";
            datiAnagraficiCC.setIdPaese(getStringFromTag(idFiscaleIVACCXML, KEY_Nodo));
            KEY_Nodo = "IdCodice";
            datiAnagraficiCC.setIdCodicePiva(getStringFromTag(idFiscaleIVACCXML, KEY_Nodo));
            KEY_Nodo = "CodiceFiscale";
            datiAnagraficiCC.setCodiceFiscale(getStringFromTag(datiAnagraficiCCXML, KEY_Nodo));
            KEY_Nodo = "Anagrafica";
            Object anagraficaCCXML = getObjectFromTag(datiAnagraficiCCXML, KEY_Nodo, null);
            KEY_Nodo = "Denominazione";
            datiAnagraficiCC.setDenominazione(getStringFromTag(anagraficaCCXML, KEY_Nodo));
            KEY_Nodo = "Nome";
            datiAnagraficiCC.setNome(getStringFromTag(anagraficaCCXML, KEY_Nodo));
            KEY_Nodo = "Cognome";
            datiAnagraficiCC.setCognome(getStringFromTag(anagraficaCCXML, KEY_Nodo));
            KEY_Nodo = "Titolo";
            datiAnagraficiCC.setTitolo(getStringFromTag(anagraficaCCXML, KEY_Nodo));
            KEY_Nodo = "CodEORI";
            datiAnagraficiCC.setCodEORI(getStringFromTag(anagraficaCCXML, KEY_Nodo));

            cessionarioCommittente.setDatiAnagrafici(datiAnagraficiCC);

            DocFattXML.CessionarioCommittente.Sede sedeCC = cessionarioCommittente.new Sede();
            KEY_Nodo = "Sede";
            Object sedeCCXML = getObjectFromTag(cessionarioCommittenteXML, KEY_Nodo, null);
            KEY_Nodo = "Indirizzo";
            sedeCC.setIndirizzo(getStringFromTag(sedeCCXML, KEY_Nodo));
            KEY_Nodo = "NumeroCivico";
            sedeCC.setNumeroCivico(getStringFromTag(sedeCCXML, KEY_Nodo));
            KEY_Nodo = "CAP";
            sedeCC.setCap(getStringFromTag(sedeCCXML, KEY_Nodo));
            KEY_Nodo = "Comune";
            sedeCC.setComune(getStringFromTag(sedeCCXML, KEY_Nodo));
            KEY_Nodo = "Provincia";
            sedeCC.setProvincia(getStringFromTag(sedeCCXML, KEY_Nodo));
            KEY_Nodo = "Nazione";
            sedeCC.setNazione(getStringFromTag(sedeCCXML, KEY_Nodo));

            cessionarioCommittente.setSede(sedeCC);

            DocFattXML.CessionarioCommittente.StabileOrganizzazione stabileOrganizzazioneCC = cessionarioCommittente.new StabileOrganizzazione();
            KEY_Nodo = "StabileOrganizzazione";
            Object stabileOrganizzazioneCCXML = getObjectFromTag(cessionarioCommittenteXML, KEY_Nodo, null);

            KEY_Nodo = "Indirizzo";
            stabileOrganizzazioneCC.setIndirizzo(getStringFromTag(stabileOrganizzazioneCCXML, KEY_Nodo));
            KEY_Nodo = "NumeroCivico";
            stabileOrganizzazioneCC.setNumeroCivico(getStringFromTag(stabileOrganizzazioneCCXML, KEY_Nodo));
            KEY_Nodo = "CAP";
            stabileOrganizzazioneCC.setCap(getStringFromTag(stabileOrganizzazioneCCXML, KEY_Nodo));
            KEY_Nodo = "Comune";
            stabileOrganizzazioneCC.setComune(getStringFromTag(stabileOrganizzazioneCCXML, KEY_Nodo));
            KEY_Nodo = "Provincia";
            stabileOrganizzazioneCC.setProvincia(getStringFromTag(stabileOrganizzazioneCCXML, KEY_Nodo));
            KEY_Nodo = "Nazione";
            stabileOrganizzazioneCC.setNazione(getStringFromTag(stabileOrganizzazioneCCXML, KEY_Nodo));

            cessionarioCommittente.setStabileOrganizzazione(stabileOrganizzazioneCC);

            DocFattXML.CessionarioCommittente.RappresentanteFiscale rappresentanteFiscaleCC = cessionarioCommittente.new RappresentanteFiscale();
            KEY_Nodo = "RappresentanteFiscale";
            Object rappresentanteFiscaleCCXML = getObjectFromTag(cessionarioCommittenteXML, KEY_Nodo, null);

            Object idFiscaleIVARFCCXML = getObjectFromTag(rappresentanteFiscaleCCXML,"IdFiscaleIVA",null);
            rappresentanteFiscaleCC.setIdPaese(getStringFromTag(idFiscaleIVARFCCXML,"IdPaese"));
            rappresentanteFiscaleCC.setIdCodicePiva(getStringFromTag(idFiscaleIVARFCCXML,"IdCodice"));
            rappresentanteFiscaleCC.setDenominazione(getStringFromTag(rappresentanteFiscaleCCXML,"Denominazione"));
            rappresentanteFiscaleCC.setNome(getStringFromTag(rappresentanteFiscaleCCXML,"Nome"));
            rappresentanteFiscaleCC.setCognome(getStringFromTag(rappresentanteFiscaleCCXML,"Cognome"));

            cessionarioCommittente.setRappresentanteFiscale(rappresentanteFiscaleCC);

            retVal.setCessionarioCommittente(cessionarioCommittente);

            DocFattXML.TerzoIntermediarioOSoggettoEmittente terzoIntermediarioOSoggettoEmittente = retVal.new TerzoIntermediarioOSoggettoEmittente();
            KEY_Nodo = "TerzoIntermediarioOSoggettoEmittente";
            Object terzoIntermediarioOSoggettoEmittenteXML = getObjectFromTag(FatturaElettronicaHeaderXML, KEY_Nodo, null);

            Object datiAnagraficiTZXML = getObjectFromTag(terzoIntermediarioOSoggettoEmittenteXML, "DatiAnagrafici", null);
            Object idFiscaleIVATZXML = getObjectFromTag(datiAnagraficiTZXML, "IdFiscaleIVA", null);
            terzoIntermediarioOSoggettoEmittente.setIdPaese(getStringFromTag(idFiscaleIVATZXML, "IdPaese"));
            terzoIntermediarioOSoggettoEmittente.setIdCodicePiva(getStringFromTag(idFiscaleIVATZXML, "IdCodice"));
            terzoIntermediarioOSoggettoEmittente.setCodiceFiscale(getStringFromTag(datiAnagraficiTZXML, "CodiceFiscale"));
            Object anagraficaTZXML = getObjectFromTag(datiAnagraficiTZXML, "Anagrafica", null);
            terzoIntermediarioOSoggettoEmittente.setDenominazione(getStringFromTag(anagraficaTZXML, "Denominazione"));
            terzoIntermediarioOSoggettoEmittente.setNome(getStringFromTag(anagraficaTZXML, "Nome"));
            terzoIntermediarioOSoggettoEmittente.setCognome(getStringFromTag(anagraficaTZXML, "Cognome"));
            terzoIntermediarioOSoggettoEmittente.setTitolo(getStringFromTag(anagraficaTZXML, "Titolo"));
            terzoIntermediarioOSoggettoEmittente.setCodEORI(getStringFromTag(anagraficaTZXML, "CodEORI"));

            retVal.setTerzoIntermediarioOSoggettoEmittente(terzoIntermediarioOSoggettoEmittente);

            retVal.setSoggettoEmittente(getStringFromTag(FatturaElettronicaHeaderXML, "SoggettoEmittente"));

            KEY_Nodo="FatturaElettronicaBody";
            Object fatturaElettronicaBodyXML = getObjectFromTag(xmlMap,KEY_Nodo,null);
            LinkedList<DocFattXML.FatturaElettronicaBody> listaFatturaElettronicaBody = new LinkedList<DocFattXML.FatturaElettronicaBody>();
            //Sposto su una lista in cui facilmente posso estrarre i vari oggetti parsificati

            LinkedList listaFatturaElettronicaBodyXML = new LinkedList<>();
            if (fatturaElettronicaBodyXML instanceof Map)
            {
                //se il mio oggetto che ho recuperato è una mappa è perchè ho un solo oggetto, quindi lo sposto in un altro oggetto per poterli trattare
                //faccio sempre qui la distinzione parsificazione più elementi in un oggetto list :: parsificazione elemento singolo in oggetto map
                listaFatturaElettronicaBodyXML.add(fatturaElettronicaBodyXML);
            } else if (fatturaElettronicaBodyXML instanceof List){
                listaFatturaElettronicaBodyXML = new LinkedList<>((ArrayList)fatturaElettronicaBodyXML);
            }
            Integer indexBody=0;
            while (indexBody < listaFatturaElettronicaBodyXML.size()){
                fatturaElettronicaBodyXML = listaFatturaElettronicaBodyXML.get(indexBody);
                DocFattXML.FatturaElettronicaBody fatturaElettronicaBody = retVal.new FatturaElettronicaBody();

                DocFattXML.FatturaElettronicaBody.DatiGenerali datiGenerali = fatturaElettronicaBody.new DatiGenerali();
                DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento datiGeneraliDocumento = datiGenerali.new DatiGeneraliDocumento();
                DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento.DatiRitenuta datiRitenuta = datiGeneraliDocumento.new DatiRitenuta();
                DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento.DatiBollo datiBollo = datiGeneraliDocumento.new DatiBollo();

                KEY_Nodo = "DatiGenerali";
                Object datiGeneraliXML = getObjectFromTag(fatturaElettronicaBodyXML, KEY_Nodo, null);
                KEY_Nodo = "DatiGeneraliDocumento";
                Object datiGeneraliDocumentoXML = getObjectFromTag(datiGeneraliXML, KEY_Nodo, null);
                KEY_Nodo = "TipoDocumento";
                datiGeneraliDocumento.setTipoDocumento(getStringFromTag(datiGeneraliDocumentoXML,KEY_Nodo));
                KEY_Nodo = "Divisa";
                datiGeneraliDocumento.setDivisa(getStringFromTag(datiGeneraliDocumentoXML,KEY_Nodo));
                KEY_Nodo = "Data";
                datiGeneraliDocumento.setData(getStringFromTag(datiGeneraliDocumentoXML,KEY_Nodo));
                KEY_Nodo = "Numero";
                datiGeneraliDocumento.setNumero(getStringFromTag(datiGeneraliDocumentoXML,KEY_Nodo));
                KEY_Nodo = "DatiRitenuta";
                Object datiRitenutaXML = getObjectFromTag(datiGeneraliDocumentoXML, KEY_Nodo, null);
                KEY_Nodo = "TipoRitenuta";
                datiRitenuta.setTipoRitenuta(getStringFromTag(datiRitenutaXML,KEY_Nodo));
                KEY_Nodo = "ImportoRitenuta";
                datiRitenuta.setImportoRitenuta(StringUtility.getDoubleFromString(getStringFromTag(datiRitenutaXML,KEY_Nodo)));
                KEY_Nodo = "AliquotaRitenuta";
                datiRitenuta.setAliquotaRitenuta(StringUtility.getDoubleFromString(getStringFromTag(datiRitenutaXML,KEY_Nodo)));
                KEY_Nodo = "CausalePagamento";
                datiRitenuta.setCausalePagamento(getStringFromTag(datiRitenutaXML,KEY_Nodo));
                KEY_Nodo = "DatiBollo";
                Object datiBolloXML = getObjectFromTag(datiGeneraliDocumentoXML, KEY_Nodo, null);
                KEY_Nodo = "BolloVirtuale";
                datiBollo.setBolloVirtuale(getStringFromTag(datiBolloXML,KEY_Nodo));
                KEY_Nodo = "ImportoBollo";
                datiBollo.setImportoBollo(StringUtility.getDoubleFromString(getStringFromTag(datiBolloXML,KEY_Nodo)));
                datiGeneraliDocumento.setDatiRitenuta(datiRitenuta);
                datiGeneraliDocumento.setDatiBollo(datiBollo);

                LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento.DatiCassaPrevidenziale> listaDatiCassaPrevidenziale = new LinkedList<>();
                KEY_Nodo = "DatiCassaPrevidenziale"; //lista
                Object datiCassaPrevidenzialeXML = getObjectFromTag(datiGeneraliDocumentoXML, KEY_Nodo, null);
                LinkedList listaDatiCassaPrevidenzialeXML = new LinkedList<>();
                if (datiCassaPrevidenzialeXML instanceof Map)
                {
                    listaDatiCassaPrevidenzialeXML.add(datiCassaPrevidenzialeXML);
                } else if (datiCassaPrevidenzialeXML instanceof List){
                    listaDatiCassaPrevidenzialeXML = new LinkedList<>((ArrayList)datiCassaPrevidenzialeXML);
                }

                Integer indexCassa = 0;
                while (indexCassa < listaDatiCassaPrevidenzialeXML.size()){
                    DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento.DatiCassaPrevidenziale datiCassaPrevidenziale = datiGeneraliDocumento.new DatiCassaPrevidenziale();

                    datiCassaPrevidenzialeXML = listaDatiCassaPrevidenzialeXML.get(indexCassa);
                    datiCassaPrevidenziale.setTipoCassa(getStringFromTag(datiCassaPrevidenzialeXML,"TipoCassa"));
                    datiCassaPrevidenziale.setAlCassa(StringUtility.getDoubleFromString(getStringFromTag(datiCassaPrevidenzialeXML,"AlCassa")));
                    datiCassaPrevidenziale.setImportoContributoCassa(StringUtility.getDoubleFromString(getStringFromTag(datiCassaPrevidenzialeXML,"ImportoContributoCassa")));
                    datiCassaPrevidenziale.setImponibileCassa(StringUtility.getDoubleFromString(getStringFromTag(datiCassaPrevidenzialeXML,"ImponibileCassa")));
                    datiCassaPrevidenziale.setAliquotaIVA(StringUtility.getDoubleFromString(getStringFromTag(datiCassaPrevidenzialeXML,"AliquotaIVA")));
                    datiCassaPrevidenziale.setRitenuta(getStringFromTag(datiCassaPrevidenzialeXML,"Ritenuta"));
                    datiCassaPrevidenziale.setNatura(getStringFromTag(datiCassaPrevidenzialeXML,"Natura"));
                    datiCassaPrevidenziale.setRiferimentoAmministrazione(getStringFromTag(datiCassaPrevidenzialeXML,"RiferimentoAmministrazione"));

                    listaDatiCassaPrevidenziale.add(datiCassaPrevidenziale);
                    indexCassa++;
                }

                datiGeneraliDocumento.setListaDatiCassaPrevidenziale(listaDatiCassaPrevidenziale);

                LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento.ScontoMaggiorazione> listaScontoMaggiorazione = new LinkedList<>();
                KEY_Nodo = "ScontoMaggiorazione"; //lista
                Object scontoMaggiorazioneXML = getObjectFromTag(datiGeneraliDocumentoXML, KEY_Nodo, null);
                LinkedList listaScontoMaggiorazioneXML = new LinkedList<>();
                if (scontoMaggiorazioneXML instanceof Map)
                {
                    listaScontoMaggiorazioneXML.add(scontoMaggiorazioneXML);
                } else if (scontoMaggiorazioneXML instanceof List){
                    listaScontoMaggiorazioneXML = new LinkedList<>((ArrayList)scontoMaggiorazioneXML);
                }

                Integer indexScontoFattura = 0;
                while (indexScontoFattura < listaScontoMaggiorazioneXML.size()){
                    DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento.ScontoMaggiorazione scontoMaggiorazione = datiGeneraliDocumento.new ScontoMaggiorazione();

                    scontoMaggiorazioneXML = listaScontoMaggiorazioneXML.get(indexScontoFattura);
                    scontoMaggiorazione.setTipo(getStringFromTag(scontoMaggiorazioneXML, "Tipo"));
                    scontoMaggiorazione.setPercentuale(StringUtility.getDoubleFromString(getStringFromTag(scontoMaggiorazioneXML, "Percentuale")));
                    scontoMaggiorazione.setImporto(StringUtility.getDoubleFromString(getStringFromTag(scontoMaggiorazioneXML, "Importo")));

                    listaScontoMaggiorazione.add(scontoMaggiorazione);
                    indexScontoFattura++;
                }

                datiGeneraliDocumento.setListaScontoMaggiorazione(listaScontoMaggiorazione);

                KEY_Nodo = "ImportoTotaleDocumento";
                datiGeneraliDocumento.setImportoTotaleDocumento(StringUtility.getDoubleFromString(getStringFromTag(datiGeneraliDocumentoXML, KEY_Nodo)));

                KEY_Nodo = "Arrotondamento";
                datiGeneraliDocumento.setArrotondamento(StringUtility.getDoubleFromString(getStringFromTag(datiGeneraliDocumentoXML, KEY_Nodo)));

                LinkedList<String> listaCausale = new LinkedList<>();
                KEY_Nodo = "Causale";
                Object causaleXML=getObjectFromTag(datiGeneraliDocumentoXML, KEY_Nodo, null);
                LinkedList listaCausaleXML = new LinkedList<>();
                if (causaleXML instanceof Map)
                {
                    listaCausaleXML.add(causaleXML);
                } else if (causaleXML instanceof List){
                    listaCausaleXML = new LinkedList<>((ArrayList)causaleXML);
                } else if (causaleXML instanceof String){
                    listaCausaleXML.add(causaleXML);
                }

                Integer indexCausale = 0;
                while (indexCausale < listaCausaleXML.size()){
                    listaCausale.add((String)listaCausaleXML.get(indexCausale));
                    indexCausale++;
                }
                datiGeneraliDocumento.setListaCausale(listaCausale);

                KEY_Nodo = "Art73";
                datiGeneraliDocumento.setArt73(getStringFromTag(datiGeneraliDocumentoXML, KEY_Nodo));

                datiGenerali.setDatiGeneraliDocumento(datiGeneraliDocumento);

                LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiOrdineAcquisto> listaDatiOrdineAcquisto = new LinkedList<>();
                KEY_Nodo = "DatiOrdineAcquisto"; //lista
                Object datiOrdineAcquistoXML = getObjectFromTag(datiGeneraliXML, KEY_Nodo, null);
                LinkedList listaDatiOrdineAcquistoXML = new LinkedList<>();
                if (datiOrdineAcquistoXML instanceof Map)
                {
                    listaDatiOrdineAcquistoXML.add(datiOrdineAcquistoXML);
                } else if (datiOrdineAcquistoXML instanceof List){
                    listaDatiOrdineAcquistoXML = new LinkedList<>((ArrayList)datiOrdineAcquistoXML);
                }

                Integer indexOrdineAcquisto = 0;
                while (indexOrdineAcquisto < listaDatiOrdineAcquistoXML.size()){
                    DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiOrdineAcquisto datiOrdineAcquisto = datiGenerali.new DatiOrdineAcquisto();

                    datiOrdineAcquistoXML = listaDatiOrdineAcquistoXML.get(indexOrdineAcquisto);

                    Object riferimentoNumeroLineaXML = getObjectFromTag(datiOrdineAcquistoXML, "RiferimentoNumeroLinea", null);
                    LinkedList listaRiferimentoNumeroLineaXML = new LinkedList<>();
                    if (listaRiferimentoNumeroLineaXML instanceof Map)
                    {
                        listaRiferimentoNumeroLineaXML.add(riferimentoNumeroLineaXML);
                    } else if (riferimentoNumeroLineaXML instanceof List){
                        listaRiferimentoNumeroLineaXML = new LinkedList<>((ArrayList)riferimentoNumeroLineaXML);
                    } else if (riferimentoNumeroLineaXML instanceof String){
                        listaRiferimentoNumeroLineaXML = new LinkedList<>();
                        listaRiferimentoNumeroLineaXML.add(riferimentoNumeroLineaXML);
                    }
                    datiOrdineAcquisto.setListaRiferimentoNumeroLinea(listaRiferimentoNumeroLineaXML);

                    datiOrdineAcquisto.setIdDocumento(getStringFromTag(datiOrdineAcquistoXML,"IdDocumento"));
                    datiOrdineAcquisto.setData(getStringFromTag(datiOrdineAcquistoXML,"Data"));
                    datiOrdineAcquisto.setNumItem(getStringFromTag(datiOrdineAcquistoXML,"NumItem"));
                    datiOrdineAcquisto.setCodiceCommessaConvenzione(getStringFromTag(datiOrdineAcquistoXML,"CodiceCommessaConvenzione"));
                    datiOrdineAcquisto.setCodiceCUP(getStringFromTag(datiOrdineAcquistoXML,"CodiceCUP"));
                    datiOrdineAcquisto.setCodiceCIG(getStringFromTag(datiOrdineAcquistoXML,"CodiceCIG"));

                    listaDatiOrdineAcquisto.add(datiOrdineAcquisto);
                    indexOrdineAcquisto++;
                }

                datiGenerali.setListaDatiOrdineAcquisto(listaDatiOrdineAcquisto);

                LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiContratto> listaDatiContratto = new LinkedList<>();
                KEY_Nodo = "DatiContratto"; //lista
                Object datiContrattoXML = getObjectFromTag(datiGeneraliXML, KEY_Nodo, null);
                LinkedList listaDatiContrattoXML = new LinkedList<>();
                if (datiContrattoXML instanceof Map)
                {
                    listaDatiContrattoXML.add(datiContrattoXML);
                } else if (datiContrattoXML instanceof List){
                    listaDatiContrattoXML = new LinkedList<>((ArrayList)datiContrattoXML);
                }

                Integer indexContratto = 0;
                while (indexContratto < listaDatiContrattoXML.size()){
                    DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiContratto datiContratto = datiGenerali.new DatiContratto();

                    datiContrattoXML = listaDatiContrattoXML.get(indexContratto);

                    Object riferimentoNumeroLineaXML = getObjectFromTag(datiContrattoXML, "RiferimentoNumeroLinea", null);
                    LinkedList listaRiferimentoNumeroLineaXML = new LinkedList<>();
                    if (listaRiferimentoNumeroLineaXML instanceof Map)
                    {
                        listaRiferimentoNumeroLineaXML.add(riferimentoNumeroLineaXML);
                    } else if (riferimentoNumeroLineaXML instanceof List){
                        listaRiferimentoNumeroLineaXML = new LinkedList<>((ArrayList)riferimentoNumeroLineaXML);
                    } else if (riferimentoNumeroLineaXML instanceof String){
                        listaRiferimentoNumeroLineaXML = new LinkedList<>();
                        listaRiferimentoNumeroLineaXML.add(riferimentoNumeroLineaXML);
                    }
                    datiContratto.setListaRiferimentoNumeroLinea(listaRiferimentoNumeroLineaXML);
                    datiContratto.setIdDocumento(getStringFromTag(datiContrattoXML,"IdDocumento"));
                    datiContratto.setData(getStringFromTag(datiContrattoXML,"Data"));
                    datiContratto.setNumItem(getStringFromTag(datiContrattoXML,"NumItem"));
                    datiContratto.setCodiceCommessaConvenzione(getStringFromTag(datiContrattoXML,"CodiceCommessaConvenzione"));
                    datiContratto.setCodiceCUP(getStringFromTag(datiContrattoXML,"CodiceCUP"));
                    datiContratto.setCodiceCIG(getStringFromTag(datiContrattoXML,"CodiceCIG"));

                    listaDatiContratto.add(datiContratto);
                    indexContratto++;
                }

                datiGenerali.setListaDatiContratto(listaDatiContratto);

                LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiConvenzione> listaDatiConvenzione = new LinkedList<>();
                KEY_Nodo = "DatiConvenzione"; //lista
                Object datiConvenzioneXML = getObjectFromTag(datiGeneraliXML, KEY_Nodo, null);
                LinkedList listaDatiConvenzioneXML = new LinkedList<>();
                if (datiConvenzioneXML instanceof Map)
                {
                    listaDatiConvenzioneXML.add(datiConvenzioneXML);
                } else if (datiConvenzioneXML instanceof List){
                    listaDatiConvenzioneXML = new LinkedList<>((ArrayList)datiConvenzioneXML);
                }

                Integer indexConvenzione = 0;
                while (indexConvenzione < listaDatiConvenzioneXML.size()){
                    DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiConvenzione datiConvenzione = datiGenerali.new DatiConvenzione();

                    datiConvenzioneXML = listaDatiConvenzioneXML.get(indexConvenzione);

                    Object riferimentoNumeroLineaXML = getObjectFromTag(datiConvenzioneXML, "RiferimentoNumeroLinea", null);
                    LinkedList listaRiferimentoNumeroLineaXML = new LinkedList<>();
                    if (listaRiferimentoNumeroLineaXML instanceof Map)
                    {
                        listaRiferimentoNumeroLineaXML.add(riferimentoNumeroLineaXML);
                    } else if (riferimentoNumeroLineaXML instanceof List){
                        listaRiferimentoNumeroLineaXML = new LinkedList<>((ArrayList)riferimentoNumeroLineaXML);
                    } else if (riferimentoNumeroLineaXML instanceof String){
                        listaRiferimentoNumeroLineaXML = new LinkedList<>();
                        listaRiferimentoNumeroLineaXML.add(riferimentoNumeroLineaXML);
                    }
                    datiConvenzione.setListaRiferimentoNumeroLinea(listaRiferimentoNumeroLineaXML);
                    datiConvenzione.setIdDocumento(getStringFromTag(datiConvenzioneXML,"IdDocumento"));
                    datiConvenzione.setData(getStringFromTag(datiConvenzioneXML,"Data"));
                    datiConvenzione.setNumItem(getStringFromTag(datiConvenzioneXML,"NumItem"));
                    datiConvenzione.setCodiceCommessaConvenzione(getStringFromTag(datiConvenzioneXML,"CodiceCommessaConvenzione"));
                    datiConvenzione.setCodiceCUP(getStringFromTag(datiConvenzioneXML,"CodiceCUP"));
                    datiConvenzione.setCodiceCIG(getStringFromTag(datiConvenzioneXML,"CodiceCIG"));

                    listaDatiConvenzione.add(datiConvenzione);
                    indexConvenzione++;
                }

                datiGenerali.setListaDatiConvenzione(listaDatiConvenzione);

                LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiRicezione> listaDatiRicezione = new LinkedList<>();
                KEY_Nodo = "DatiRicezione"; //lista
                Object datiRicezioneXML = getObjectFromTag(datiGeneraliXML, KEY_Nodo, null);
                LinkedList listaDatiRicezioneXML = new LinkedList<>();
                if (datiRicezioneXML instanceof Map)
                {
                    listaDatiRicezioneXML.add(datiRicezioneXML);
                } else if (datiRicezioneXML instanceof List){
                    listaDatiRicezioneXML = new LinkedList<>((ArrayList)datiRicezioneXML);
                }

                Integer indexRicezione = 0;
                while (indexRicezione < listaDatiRicezioneXML.size()){
                    DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiRicezione datiRicezione = datiGenerali.new DatiRicezione();

                    datiRicezioneXML = listaDatiRicezioneXML.get(indexRicezione);

                    Object riferimentoNumeroLineaXML = getObjectFromTag(datiRicezioneXML, "RiferimentoNumeroLinea", null);
                    LinkedList listaRiferimentoNumeroLineaXML = new LinkedList<>();
                    if (listaRiferimentoNumeroLineaXML instanceof Map)
                    {
                        listaRiferimentoNumeroLineaXML.add(riferimentoNumeroLineaXML);
                    } else if (riferimentoNumeroLineaXML instanceof List){
                        listaRiferimentoNumeroLineaXML = new LinkedList<>((ArrayList)riferimentoNumeroLineaXML);
                    } else if (riferimentoNumeroLineaXML instanceof String){
                        listaRiferimentoNumeroLineaXML = new LinkedList<>();
                        listaRiferimentoNumeroLineaXML.add(riferimentoNumeroLineaXML);
                    }
                    datiRicezione.setListaRiferimentoNumeroLinea(listaRiferimentoNumeroLineaXML);
                    datiRicezione.setIdDocumento(getStringFromTag(datiRicezioneXML,"IdDocumento"));
                    datiRicezione.setData(getStringFromTag(datiRicezioneXML,"Data"));
                    datiRicezione.setNumItem(getStringFromTag(datiRicezioneXML,"NumItem"));
                    datiRicezione.setCodiceCommessaConvenzione(getStringFromTag(datiRicezioneXML,"CodiceCommessaConvenzione"));
                    datiRicezione.setCodiceCUP(getStringFromTag(datiRicezioneXML,"CodiceCUP"));
                    datiRicezione.setCodiceCIG(getStringFromTag(datiRicezioneXML,"CodiceCIG"));

                    listaDatiRicezione.add(datiRicezione);
                    indexRicezione++;
                }

                datiGenerali.setListaDatiRicezione(listaDatiRicezione);

                LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiFattureCollegate> listaDatiFattureCollegate = new LinkedList<>();
                KEY_Nodo = "DatiFattureCollegate"; //lista
                Object datiFattureCollegateXML = getObjectFromTag(datiGeneraliXML, KEY_Nodo, null);
                LinkedList listaDatiFattureCollegateXML = new LinkedList<>();
                if (datiFattureCollegateXML instanceof Map)
                {
                    listaDatiFattureCollegateXML.add(datiFattureCollegateXML);
                } else if (datiFattureCollegateXML instanceof List){
                    listaDatiFattureCollegateXML = new LinkedList<>((ArrayList)datiFattureCollegateXML);
                }

                Integer indexFattureCollegate = 0;
                while (indexFattureCollegate < listaDatiFattureCollegateXML.size()){
                    DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiFattureCollegate datiFattureCollegate = datiGenerali.new DatiFattureCollegate();

                    datiFattureCollegateXML = listaDatiFattureCollegateXML.get(indexFattureCollegate);

                    Object riferimentoNumeroLineaXML = getObjectFromTag(datiFattureCollegateXML, "RiferimentoNumeroLinea", null);
                    LinkedList listaRiferimentoNumeroLineaXML = new LinkedList<>();
                    if (listaRiferimentoNumeroLineaXML instanceof Map)
                    {
                        listaRiferimentoNumeroLineaXML.add(riferimentoNumeroLineaXML);
                    } else if (riferimentoNumeroLineaXML instanceof List){
                        listaRiferimentoNumeroLineaXML = new LinkedList<>((ArrayList)riferimentoNumeroLineaXML);
                    } else if (riferimentoNumeroLineaXML instanceof String){
                        listaRiferimentoNumeroLineaXML = new LinkedList<>();
                        listaRiferimentoNumeroLineaXML.add(riferimentoNumeroLineaXML);
                    }
                    datiFattureCollegate.setListaRiferimentoNumeroLinea(listaRiferimentoNumeroLineaXML);
                    datiFattureCollegate.setIdDocumento(getStringFromTag(datiFattureCollegateXML,"IdDocumento"));
                    datiFattureCollegate.setData(getStringFromTag(datiFattureCollegateXML,"Data"));
                    datiFattureCollegate.setNumItem(getStringFromTag(datiFattureCollegateXML,"NumItem"));
                    datiFattureCollegate.setCodiceCommessaConvenzione(getStringFromTag(datiFattureCollegateXML,"CodiceCommessaConvenzione"));
                    datiFattureCollegate.setCodiceCUP(getStringFromTag(datiFattureCollegateXML,"CodiceCUP"));
                    datiFattureCollegate.setCodiceCIG(getStringFromTag(datiFattureCollegateXML,"CodiceCIG"));

                    listaDatiFattureCollegate.add(datiFattureCollegate);
                    indexFattureCollegate++;
                }

                datiGenerali.setListaDatiFattureCollegate(listaDatiFattureCollegate);

                LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiSAL> listaDatiSAL = new LinkedList<>();
                KEY_Nodo = "DatiSAL"; //lista
                Object datiSALXML = getObjectFromTag(datiGeneraliXML, KEY_Nodo, null);
                LinkedList listaDatiSALXML = new LinkedList<>();
                if (datiSALXML instanceof Map)
                {
                    listaDatiSALXML.add(datiSALXML);
                } else if (datiSALXML instanceof List){
                    listaDatiSALXML = new LinkedList<>((ArrayList)datiSALXML);
                }

                Integer indexSAL = 0;
                while (indexSAL < listaDatiSALXML.size()){
                    DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiSAL datiSAL = datiGenerali.new DatiSAL();

                    datiSALXML = listaDatiSALXML.get(indexSAL);

                    datiSAL.setRiferimentoFase(StringUtility.getIntegerFromString(getStringFromTag(datiSALXML,"RiferimentoFase")));

                    listaDatiSAL.add(datiSAL);
                    indexSAL++;
                }

                datiGenerali.setListaDatiSAL(listaDatiSAL);

                LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiDDT> listaDatiDDT = new LinkedList<>();
                KEY_Nodo = "DatiDDT"; //lista
                Object datiDDTXML = getObjectFromTag(datiGeneraliXML, KEY_Nodo, null);
                LinkedList listaDatiDDTXML = new LinkedList<>();
                if (datiDDTXML instanceof Map)
                {
                    listaDatiDDTXML.add(datiDDTXML);
                } else if (datiDDTXML instanceof List){
                    listaDatiDDTXML = new LinkedList<>((ArrayList)datiDDTXML);
                }

                Integer indexDDT = 0;
                while (indexDDT < listaDatiDDTXML.size()){
                    DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiDDT datiDDT = datiGenerali.new DatiDDT();

                    datiDDTXML = listaDatiDDTXML.get(indexDDT);

                    datiDDT.setNumeroDDT(getStringFromTag(datiDDTXML,"NumeroDDT"));
                    datiDDT.setDataDDT(getStringFromTag(datiDDTXML,"DataDDT"));

                    Object riferimentoNumeroLineaXML = getObjectFromTag(datiDDTXML, "RiferimentoNumeroLinea", null);
                    LinkedList listaRiferimentoNumeroLineaXML = new LinkedList<>();
                    if (listaRiferimentoNumeroLineaXML instanceof Map)
                    {
                        listaRiferimentoNumeroLineaXML.add(riferimentoNumeroLineaXML);
                    } else if (riferimentoNumeroLineaXML instanceof List){
                        listaRiferimentoNumeroLineaXML = new LinkedList<>((ArrayList)riferimentoNumeroLineaXML);
                    } else if (riferimentoNumeroLineaXML instanceof String){
                        listaRiferimentoNumeroLineaXML = new LinkedList<>();
                        listaRiferimentoNumeroLineaXML.add(riferimentoNumeroLineaXML);
                    }
                    datiDDT.setListaRiferimentoNumeroLinea(listaRiferimentoNumeroLineaXML);

                    listaDatiDDT.add(datiDDT);
                    indexDDT++;
                }

                datiGenerali.setListaDatiDDT(listaDatiDDT);

                DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiTrasporto datiTrasporto = datiGenerali.new DatiTrasporto();
                DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiTrasporto.DatiAnagraficiVettore datiAnagraficiVettore = datiTrasporto.new DatiAnagraficiVettore();
                DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiTrasporto.IndirizzoResa indirizzoResa = datiTrasporto.new IndirizzoResa();

                KEY_Nodo = "DatiTrasporto"; //un blocco
                Object datiTrasportoXML = getObjectFromTag(datiGeneraliXML, KEY_Nodo, null);

                Object DatiAnagraficiVettoreXML = getObjectFromTag(datiTrasportoXML,"DatiAnagraficiVettore",null);
                Object idFiscaleIVAVettoreXML = getObjectFromTag(DatiAnagraficiVettoreXML,"IdFiscaleIVA",null);
                datiAnagraficiVettore.setIdPaese(getStringFromTag(idFiscaleIVAVettoreXML,"IdPaese"));
                datiAnagraficiVettore.setIdCodicePiva(getStringFromTag(idFiscaleIVAVettoreXML,"IdCodice"));
                datiAnagraficiVettore.setCodiceFiscale(getStringFromTag(DatiAnagraficiVettoreXML,"CodiceFiscale"));
                Object anagraficaVettoreXML = getObjectFromTag(DatiAnagraficiVettoreXML,"Anagrafica",null);
                datiAnagraficiVettore.setDenominazione(getStringFromTag(anagraficaVettoreXML,"Denominazione"));
                datiAnagraficiVettore.setNome(getStringFromTag(anagraficaVettoreXML,"Nome"));
                datiAnagraficiVettore.setCognome(getStringFromTag(anagraficaVettoreXML,"Cognome"));
                datiAnagraficiVettore.setTitolo(getStringFromTag(anagraficaVettoreXML,"Titolo"));
                datiAnagraficiVettore.setCodEORI(getStringFromTag(anagraficaVettoreXML,"CodEORI"));
                datiAnagraficiVettore.setNumeroLicenzaGuida(getStringFromTag(DatiAnagraficiVettoreXML,"NumeroLicenzaGuida"));

                datiTrasporto.setDatiAnagraficiVettore(datiAnagraficiVettore);

                datiTrasporto.setMezzoTrasporto(getStringFromTag(datiTrasportoXML,"MezzoTrasporto"));
                datiTrasporto.setCausaleTrasporto(getStringFromTag(datiTrasportoXML,"CausaleTrasporto"));
                datiTrasporto.setNumeroColli(StringUtility.getIntegerFromString(getStringFromTag(datiTrasportoXML,"NumeroColli")));
                datiTrasporto.setDescrizione(getStringFromTag(datiTrasportoXML,"Descrizione"));
                datiTrasporto.setUnitaMisuraPeso(getStringFromTag(datiTrasportoXML,"UnitaMisuraPeso"));
                datiTrasporto.setPesoLordo(StringUtility.getDoubleFromString(getStringFromTag(datiTrasportoXML,"PesoLordo")));
                datiTrasporto.setPesoNetto(StringUtility.getDoubleFromString(getStringFromTag(datiTrasportoXML,"PesoNetto")));
                datiTrasporto.setDataOraRitiro(getStringFromTag(datiTrasportoXML,"DataOraRitiro"));
                datiTrasporto.setDataInizioTrasporto(getStringFromTag(datiTrasportoXML,"DataInizioTrasporto"));
                datiTrasporto.setTipoResa(getStringFromTag(datiTrasportoXML,"TipoResa"));

                Object indirizzoResaXML = getObjectFromTag(datiTrasportoXML, "IndirizzoResa", null);
                    indirizzoResa.setIndirizzo(getStringFromTag(indirizzoResaXML,"Indirizzo"));
                    indirizzoResa.setNumeroCivico(getStringFromTag(indirizzoResaXML,"NumeroCivico"));
                    indirizzoResa.setCap(getStringFromTag(indirizzoResaXML,"CAP"));
                    indirizzoResa.setComune(getStringFromTag(indirizzoResaXML,"Comune"));
                    indirizzoResa.setProvincia(getStringFromTag(indirizzoResaXML,"Provincia"));
                    indirizzoResa.setNazione(getStringFromTag(indirizzoResaXML,"Nazione"));

                datiTrasporto.setIndirizzoResa(indirizzoResa);

                datiTrasporto.setDataOraConsegna(getStringFromTag(datiTrasportoXML,"DataOraConsegna"));

                datiGenerali.setDatiTrasporto(datiTrasporto);

                DocFattXML.FatturaElettronicaBody.DatiGenerali.FatturaPrincipale fatturaPrincipale = datiGenerali.new FatturaPrincipale();
                KEY_Nodo = "FatturaPrincipale"; //un blocco
                Object fatturaPrincipaleXML = getObjectFromTag(datiGeneraliXML,KEY_Nodo,null);
                fatturaPrincipale.setNumeroFatturaPrincipale(getStringFromTag(fatturaPrincipaleXML,"NumeroFatturaPrincipale"));
                fatturaPrincipale.setDataFatturaPrincipale(getStringFromTag(fatturaPrincipaleXML,"DataFatturaPrincipale"));

                datiGenerali.setFatturaPrincipale(fatturaPrincipale);

                fatturaElettronicaBody.setDatiGenerali(datiGenerali);

                DocFattXML.FatturaElettronicaBody.DatiBeniServizi datiBeniServizi = fatturaElettronicaBody.new DatiBeniServizi();
                LinkedList<DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee> listaDettaglioLinee = new LinkedList<>();
                LinkedList<DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DatiRiepilogo> listaDatiRiepilogo = new LinkedList<>();

                KEY_Nodo = "DatiBeniServizi"; //un blocco
                Object datiBeniServiziXML = getObjectFromTag(fatturaElettronicaBodyXML,KEY_Nodo,null);

                KEY_Nodo = "DettaglioLinee"; //lista
                Object dettaglioLineeXML = getObjectFromTag(datiBeniServiziXML,KEY_Nodo,null);
                LinkedList listaDettaglioLineeXML = new LinkedList<>();
                if (dettaglioLineeXML instanceof Map)
                {
                    listaDettaglioLineeXML.add(dettaglioLineeXML);
                } else if (dettaglioLineeXML instanceof List){
                    listaDettaglioLineeXML = new LinkedList<>((ArrayList)dettaglioLineeXML);
                }

                Integer indexDettaglioLinee = 0;
                while (indexDettaglioLinee < listaDettaglioLineeXML.size()){
                    DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee dettaglioLinee = datiBeniServizi.new DettaglioLinee();
                    LinkedList<DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee.CodiceArticolo> listaCodiceArticolo = new LinkedList<>();
                    LinkedList<DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee.ScontoMaggiorazione> listaScontoMaggiorazioneBS = new LinkedList<>();
                    LinkedList<DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee.AltriDatiGestionali> listaAltriDatiGestionali = new LinkedList<>();

                    dettaglioLineeXML = listaDettaglioLineeXML.get(indexDettaglioLinee);

                    dettaglioLinee.setNumeroLinea(StringUtility.getIntegerFromString(getStringFromTag(dettaglioLineeXML,"NumeroLinea")));
                    dettaglioLinee.setTipoCessionePrestazione(getStringFromTag(dettaglioLineeXML,"TipoCessionePrestazione"));

                    Object codiceArticoloXML = getObjectFromTag(dettaglioLineeXML, "CodiceArticolo", null);
                    LinkedList listaCodiceArticoloXML = new LinkedList<>();
                    if (codiceArticoloXML instanceof Map)
                    {
                        listaCodiceArticoloXML.add(codiceArticoloXML);
                    } else if (codiceArticoloXML instanceof List){
                        listaCodiceArticoloXML = new LinkedList<>((ArrayList)codiceArticoloXML);
                    }

                    Integer indexCodiceArticolo = 0;
                    while (indexCodiceArticolo < listaCodiceArticoloXML.size()){
                        DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee.CodiceArticolo codiceArticolo = dettaglioLinee.new CodiceArticolo();

                        codiceArticoloXML = listaCodiceArticoloXML.get(indexCodiceArticolo);

                        codiceArticolo.setCodiceTipo(getStringFromTag(codiceArticoloXML,"CodiceTipo"));
                        codiceArticolo.setCodiceValore(getStringFromTag(codiceArticoloXML,"CodiceValore"));

                        listaCodiceArticolo.add(codiceArticolo);
                        indexCodiceArticolo++;
                    }

                    dettaglioLinee.setListaCodiceArticolo(listaCodiceArticolo);

                    dettaglioLinee.setDescrizione(getStringFromTag(dettaglioLineeXML,"Descrizione"));
                    dettaglioLinee.setQuantita(StringUtility.getDoubleFromString(getStringFromTag(dettaglioLineeXML,"Quantita")));
                    dettaglioLinee.setUnitaMisura(getStringFromTag(dettaglioLineeXML,"UnitaMisura"));
                    dettaglioLinee.setDataInizioPeriodo(getStringFromTag(dettaglioLineeXML,"DataInizioPeriodo"));
                    dettaglioLinee.setDataFinePeriodo(getStringFromTag(dettaglioLineeXML,"DataFinePeriodo"));
                    dettaglioLinee.setPrezzoUnitario(StringUtility.getDoubleFromString(getStringFromTag(dettaglioLineeXML,"PrezzoUnitario")));

                    Object scontoMaggiorazioneBSXML = getObjectFromTag(dettaglioLineeXML, "ScontoMaggiorazione", null);
                    LinkedList listaScontoMaggiorazioneBSXML = new LinkedList<>();
                    if (scontoMaggiorazioneBSXML instanceof Map)
                    {
                        listaScontoMaggiorazioneBSXML.add(scontoMaggiorazioneBSXML);
                    } else if (scontoMaggiorazioneBSXML instanceof List){
                        listaScontoMaggiorazioneBSXML = new LinkedList<>((ArrayList)scontoMaggiorazioneBSXML);
                    }

                    Integer indexScontoLinea = 0;
                    while (indexScontoLinea < listaScontoMaggiorazioneBSXML.size()){
                        DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee.ScontoMaggiorazione scontoMaggiorazione = dettaglioLinee.new ScontoMaggiorazione();

                        scontoMaggiorazioneBSXML = listaScontoMaggiorazioneBSXML.get(indexScontoLinea);

                        scontoMaggiorazione.setTipo(getStringFromTag(scontoMaggiorazioneBSXML, "Tipo"));
                        scontoMaggiorazione.setPercentuale(StringUtility.getDoubleFromString(getStringFromTag(scontoMaggiorazioneBSXML, "Percentuale")));
                        scontoMaggiorazione.setImporto(StringUtility.getDoubleFromString(getStringFromTag(scontoMaggiorazioneBSXML, "Importo")));

                        listaScontoMaggiorazioneBS.add(scontoMaggiorazione);
                        indexScontoLinea++;
                    }

                    dettaglioLinee.setListaScontoMaggiorazione(listaScontoMaggiorazioneBS);

                    dettaglioLinee.setPrezzoTotale(StringUtility.getDoubleFromString(getStringFromTag(dettaglioLineeXML,"PrezzoTotale")));
                    dettaglioLinee.setAliquotaIVA(StringUtility.getDoubleFromString(getStringFromTag(dettaglioLineeXML,"AliquotaIVA")));
                    dettaglioLinee.setRitenuta(getStringFromTag(dettaglioLineeXML,"Ritenuta"));
                    dettaglioLinee.setNatura(getStringFromTag(dettaglioLineeXML,"Natura"));
                    dettaglioLinee.setRiferimentoAmministrazione(getStringFromTag(dettaglioLineeXML,"RiferimentoAmministrazione"));

                    Object altriDatiGestionaliXML = getObjectFromTag(dettaglioLineeXML, "AltriDatiGestionali", null);
                    LinkedList listaAltriDatiGestionaliXML = new LinkedList<>();
                    if (altriDatiGestionaliXML instanceof Map)
                    {
                        listaAltriDatiGestionaliXML.add(altriDatiGestionaliXML);
                    } else if (altriDatiGestionaliXML instanceof List){
                        listaAltriDatiGestionaliXML = new LinkedList<>((ArrayList)altriDatiGestionaliXML);
                    }

                    Integer indexAltriDatiGestionali = 0;
                    while (indexAltriDatiGestionali < listaAltriDatiGestionaliXML.size()){
                        DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee.AltriDatiGestionali altriDatiGestionali = dettaglioLinee.new AltriDatiGestionali();

                        altriDatiGestionaliXML = listaAltriDatiGestionaliXML.get(indexAltriDatiGestionali);

                        altriDatiGestionali.setTipoDato(getStringFromTag(altriDatiGestionaliXML,"TipoDato"));
                        altriDatiGestionali.setRiferimentoTesto(getStringFromTag(altriDatiGestionaliXML,"RiferimentoTesto"));
                        altriDatiGestionali.setRiferimentoNumero(StringUtility.getDoubleFromString(getStringFromTag(altriDatiGestionaliXML,"RiferimentoNumero")));
                        altriDatiGestionali.setRiferimentoData(getStringFromTag(altriDatiGestionaliXML,"RiferimentoData"));

                        listaAltriDatiGestionali.add(altriDatiGestionali);
                        indexAltriDatiGestionali++;
                    }

                    dettaglioLinee.setListaAltriDatiGestionali(listaAltriDatiGestionali);
                    listaDettaglioLinee.add(dettaglioLinee);
                    indexDettaglioLinee++;
                }

                datiBeniServizi.setListaDettaglioLinee(listaDettaglioLinee);

                KEY_Nodo = "DatiRiepilogo"; //lista
                Object datiRiepilogoXML = getObjectFromTag(datiBeniServiziXML,KEY_Nodo,null);
                LinkedList listaDatiRiepilogoXML = new LinkedList<>();
                if (datiRiepilogoXML instanceof Map)
                {
                    listaDatiRiepilogoXML.add(datiRiepilogoXML);
                } else if (datiRiepilogoXML instanceof List){
                    listaDatiRiepilogoXML = new LinkedList<>((ArrayList)datiRiepilogoXML);
                }

                Integer indexRiepilogo = 0;
                while (indexRiepilogo < listaDatiRiepilogoXML.size()){
                    DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DatiRiepilogo datiRiepilogo = datiBeniServizi.new DatiRiepilogo();

                    datiRiepilogoXML = listaDatiRiepilogoXML.get(indexRiepilogo);

                    datiRiepilogo.setAliquotaIVA(StringUtility.getDoubleFromString(getStringFromTag(datiRiepilogoXML,"AliquotaIVA")));
                    datiRiepilogo.setNatura(getStringFromTag(datiRiepilogoXML,"Natura"));
                    datiRiepilogo.setSpeseAccessorie(StringUtility.getDoubleFromString(getStringFromTag(datiRiepilogoXML,"SpeseAccessorie")));
                    datiRiepilogo.setArrotondamento(StringUtility.getDoubleFromString(getStringFromTag(datiRiepilogoXML,"Arrotondamento")));
                    datiRiepilogo.setImponibileImporto(StringUtility.getDoubleFromString(getStringFromTag(datiRiepilogoXML,"ImponibileImporto")));
                    datiRiepilogo.setImposta(StringUtility.getDoubleFromString(getStringFromTag(datiRiepilogoXML,"Imposta")));
                    datiRiepilogo.setEsigibilitaIVA(getStringFromTag(datiRiepilogoXML,"EsigibilitaIVA"));
                    datiRiepilogo.setRiferimentoNormativo(getStringFromTag(datiRiepilogoXML,"RiferimentoNormativo"));
                    listaDatiRiepilogo.add(datiRiepilogo);
                    indexRiepilogo++;
                }

                datiBeniServizi.setListaDatiRiepilogo(listaDatiRiepilogo);

                fatturaElettronicaBody.setDatiBeniServizi(datiBeniServizi);

                DocFattXML.FatturaElettronicaBody.DatiVeicoli datiVeicoli = fatturaElettronicaBody.new DatiVeicoli();

                KEY_Nodo = "DatiVeicoli";
                Object datiVeicoliXML = getObjectFromTag(fatturaElettronicaBodyXML,KEY_Nodo,null);

                datiVeicoli.setData(getStringFromTag(datiVeicoliXML,"Data"));
                datiVeicoli.setTotalePercorso(getStringFromTag(datiVeicoliXML,"TotalePercorso"));

                fatturaElettronicaBody.setDatiVeicoli(datiVeicoli);

                LinkedList<DocFattXML.FatturaElettronicaBody.DatiPagamento> listaDatiPagamento = new LinkedList<>();
                KEY_Nodo = "DatiPagamento"; //lista
                Object datiPagamentoXML = getObjectFromTag(fatturaElettronicaBodyXML, KEY_Nodo, null);
                LinkedList listaDatiPagamentoXML = new LinkedList<>();
                if (datiPagamentoXML instanceof Map)
                {
                    listaDatiPagamentoXML.add(datiPagamentoXML);
                } else if (datiPagamentoXML instanceof List){
                    if (datiPagamentoXML instanceof LinkedList){
                        listaDatiPagamentoXML = (LinkedList)datiPagamentoXML;
                    } else {
                        listaDatiPagamentoXML = new LinkedList<>((ArrayList) datiPagamentoXML);
                    }
                }

                Integer indexPagamento = 0;
                while (indexPagamento < listaDatiPagamentoXML.size()){
                    DocFattXML.FatturaElettronicaBody.DatiPagamento datiPagamento = fatturaElettronicaBody.new DatiPagamento();
                    LinkedList<DocFattXML.FatturaElettronicaBody.DatiPagamento.DettaglioPagamento> listaDettaglioPagamento = new LinkedList<>();

                    datiPagamentoXML = listaDatiPagamentoXML.get(indexPagamento);

                    datiPagamento.setCondizioniPagamento(getStringFromTag(datiPagamentoXML,"CondizioniPagamento"));

                    Object dettaglioPagamentoXML = getObjectFromTag(datiPagamentoXML, "DettaglioPagamento", null);

                    LinkedList listaDettaglioPagamentoXML = new LinkedList<>();

                    if (dettaglioPagamentoXML instanceof Map)
                    {
                        listaDettaglioPagamentoXML.add(dettaglioPagamentoXML);
                    } else if (dettaglioPagamentoXML instanceof List){
                        if (dettaglioPagamentoXML instanceof LinkedList){
                            listaDettaglioPagamentoXML = (LinkedList)dettaglioPagamentoXML;
                        } else {
                            listaDettaglioPagamentoXML = new LinkedList<>((ArrayList) dettaglioPagamentoXML);
                        }
                    }

                    Integer indexDettaglioPagamento = 0;

                    while (indexDettaglioPagamento < listaDettaglioPagamentoXML.size()){
                        DocFattXML.FatturaElettronicaBody.DatiPagamento.DettaglioPagamento dettaglioPagamento = datiPagamento.new DettaglioPagamento();

                        dettaglioPagamentoXML = listaDettaglioPagamentoXML.get(indexDettaglioPagamento);

                        dettaglioPagamento.setBeneficiario(getStringFromTag(dettaglioPagamentoXML,"Beneficiario"));
                        dettaglioPagamento.setModalitaPagamento(getStringFromTag(dettaglioPagamentoXML,"ModalitaPagamento"));
                        dettaglioPagamento.setDataRiferimentoTerminiPagamento(getStringFromTag(dettaglioPagamentoXML,"DataRiferimentoTerminiPagamento"));
                        dettaglioPagamento.setGiorniTerminiPagamento(StringUtility.getIntegerFromString(getStringFromTag(dettaglioPagamentoXML,"GiorniTerminiPagamento")));
                        dettaglioPagamento.setDataScadenzaPagamento(getStringFromTag(dettaglioPagamentoXML,"DataScadenzaPagamento"));
                        dettaglioPagamento.setImportoPagamento(StringUtility.getDoubleFromString(getStringFromTag(dettaglioPagamentoXML,"ImportoPagamento")));
                        dettaglioPagamento.setCodUfficioPostale(getStringFromTag(dettaglioPagamentoXML,"CodUfficioPostale"));
                        dettaglioPagamento.setCognomeQuietanzante(getStringFromTag(dettaglioPagamentoXML,"CognomeQuietanzante"));
                        dettaglioPagamento.setNomeQuietanzante(getStringFromTag(dettaglioPagamentoXML,"NomeQuietanzante"));
                        dettaglioPagamento.setCFQuietanzante(getStringFromTag(dettaglioPagamentoXML,"CFQuietanzante"));
                        dettaglioPagamento.setTitoloQuietanzante(getStringFromTag(dettaglioPagamentoXML,"TitoloQuietanzante"));
                        dettaglioPagamento.setIstitutoFinanziario(getStringFromTag(dettaglioPagamentoXML,"IstitutoFinanziario"));
                        dettaglioPagamento.setIBAN(getStringFromTag(dettaglioPagamentoXML,"IBAN"));
                        dettaglioPagamento.setABI(StringUtility.getIntegerFromString(getStringFromTag(dettaglioPagamentoXML,"ABI")));
                        dettaglioPagamento.setCAB(StringUtility.getIntegerFromString(getStringFromTag(dettaglioPagamentoXML,"CAB")));
                        dettaglioPagamento.setBIC(getStringFromTag(dettaglioPagamentoXML,"BIC"));
                        dettaglioPagamento.setScontoPagamentoAnticipato(StringUtility.getDoubleFromString(getStringFromTag(dettaglioPagamentoXML,"ScontoPagamentoAnticipato")));
                        dettaglioPagamento.setDataLimitePagamentoAnticipato(getStringFromTag(dettaglioPagamentoXML,"DataLimitePagamentoAnticipato"));
                        dettaglioPagamento.setPenalitaPagamentiRitardati(StringUtility.getDoubleFromString(getStringFromTag(dettaglioPagamentoXML,"PenalitaPagamentiRitardati")));
                        dettaglioPagamento.setDataDecorrenzaPenale(getStringFromTag(dettaglioPagamentoXML,"DataDecorrenzaPenale"));
                        dettaglioPagamento.setCodicePagamento(getStringFromTag(dettaglioPagamentoXML,"CodicePagamento"));

                        listaDettaglioPagamento.add(dettaglioPagamento);
                        indexDettaglioPagamento++;
                    }

                    datiPagamento.setListaDettaglioPagamento(listaDettaglioPagamento);
                    listaDatiPagamento.add(datiPagamento);
                    indexPagamento++;
                }

                fatturaElettronicaBody.setListaDatiPagamento(listaDatiPagamento);

                LinkedList<DocFattXML.FatturaElettronicaBody.Allegati> listaAllegati = new LinkedList<>();
                KEY_Nodo = "Allegati"; //lista
                Object allegatiXML = getObjectFromTag(fatturaElettronicaBodyXML, KEY_Nodo, null);
                LinkedList listaAllegatiXML = new LinkedList<>();
                if (allegatiXML instanceof Map)
                {
                    listaAllegatiXML.add(allegatiXML);
                } else if (allegatiXML instanceof List){
                    listaAllegatiXML = new LinkedList<>((ArrayList)allegatiXML);
                }

                Integer indexAllegati = 0;
                while (indexAllegati < listaAllegatiXML.size()){
                    DocFattXML.FatturaElettronicaBody.Allegati allegati = fatturaElettronicaBody.new Allegati();

                    allegatiXML = listaAllegatiXML.get(indexAllegati);

                    allegati.setNomeAttachment(getStringFromTag(allegatiXML, "NomeAttachment"));
                    allegati.setAlgoritmoCompressione(getStringFromTag(allegatiXML, "AlgoritmoCompressione"));
                    allegati.setFormatoAttachment(getStringFromTag(allegatiXML, "FormatoAttachment"));
                    allegati.setDescrizioneAttachment(getStringFromTag(allegatiXML, "DescrizioneAttachment"));
                    allegati.setAttachment(getStringFromTag(allegatiXML, "Attachment"));

                    listaAllegati.add(allegati);
                    indexAllegati++;
                }
                fatturaElettronicaBody.setListaAllegati(listaAllegati);

                listaFatturaElettronicaBody.add(fatturaElettronicaBody);
                indexBody++;
            } //while
            retVal.setListaFatturaElettronicaBody(listaFatturaElettronicaBody);
        }
        return retVal;
    }
}
