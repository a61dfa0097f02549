package it.jalrara.logica;

import it.jalrara.bean.fatturaXML.DocFattXML;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneFattureXML {

    /**
     * ************************************************
     * ****** Get componenti singole
     * ************************************************
     */
    public HashMap getElencoInfoFatturaElettronicaNonValidi(Connection conn, GestioneConfigurazione gestCong, DocFattXML.FatturaElettronicaBody fattElettBody, String prefix, ResourceBundle rb) {
        HashMap retVal = new HashMap();

        if (StringUtility.isVuoto(fattElettBody) || StringUtility.isVuoto(fattElettBody.getDatiGenerali()) || StringUtility.isVuoto(fattElettBody.getDatiGenerali().getDatiGeneraliDocumento())) {
            retVal.put(prefix, StringUtility.getStrLocale(rb, "checkFattXml.mancaFatturaBodyDatiGeneraliDocumento", ""));
        } else {
            DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento datiGeneraliDocumento = fattElettBody.getDatiGenerali().getDatiGeneraliDocumento();
            retVal.putAll(getElencoInfoDatiGeneraliDocumentoNonValidi(conn, gestCong, datiGeneraliDocumento, prefix + ".DatiGeneraliDocumento", rb));
        }

        LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiOrdineAcquisto> listaDatiOrdineAcquisto = null;
        try {
            listaDatiOrdineAcquisto = fattElettBody.getDatiGenerali().getListaDatiOrdineAcquisto();
        } catch (Exception e) {
        }
        if (listaDatiOrdineAcquisto != null && !listaDatiOrdineAcquisto.isEmpty()) {
            int indexOA = 1;
            for (DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiOrdineAcquisto ordineAcquisto : listaDatiOrdineAcquisto) {
                HashMap retValOA = getElencoInfoDatiOrdineAcquistoNonValidi(conn, gestCong, ordineAcquisto, prefix + ".DatiOrdineAcquisto", rb);
                if (!retValOA.isEmpty()) {
                    retVal.put(prefix + ".DatiOrdineAcquisto_" + indexOA, retValOA);
                }
                indexOA++;
            }
        }
        LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiContratto> listaDatiContratto = null;
        try {
            listaDatiContratto = fattElettBody.getDatiGenerali().getListaDatiContratto();
        } catch (Exception e) {
        }
        if (listaDatiContratto != null && !listaDatiContratto.isEmpty()) {
            int indexCT = 1;
            for (DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiContratto contratto : listaDatiContratto) {
                HashMap retValCT = getElencoInfoDatiContrattoNonValidi(conn, gestCong, contratto, prefix + ".DatiContratto", rb);
                if (!retValCT.isEmpty()) {
                    retVal.put(prefix + ".DatiContratto_" + indexCT, retValCT);
                }
                indexCT++;
            }
        }
        LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiConvenzione> listaDatiConvenzione = null;
        try {
            listaDatiConvenzione = fattElettBody.getDatiGenerali().getListaDatiConvenzione();
        } catch (Exception e) {
        }
        if (listaDatiConvenzione != null && !listaDatiConvenzione.isEmpty()) {
            int indexCONV = 1;
            for (DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiConvenzione convenzione : listaDatiConvenzione) {
                HashMap retValCONV = getElencoInfoDatiConvenzioneNonValidi(conn, gestCong, convenzione, prefix + ".DatiConvenzione", rb);
                if (!retValCONV.isEmpty()) {
                    retVal.put(prefix + ".DatiConvenzione_" + indexCONV, retValCONV);
                }
                indexCONV++;
            }
        }
        LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiRicezione> listaDatiRicezione = null;
        try {
            listaDatiRicezione = fattElettBody.getDatiGenerali().getListaDatiRicezione();
        } catch (Exception e) {
        }

        if (listaDatiRicezione != null && !listaDatiRicezione.isEmpty()) {
            int indexRIC = 1;
            for (DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiRicezione ricezione : listaDatiRicezione) {
                HashMap retValRIC = getElencoInfoDatiRicezioneNonValidi(conn, gestCong, ricezione, prefix + ".DatiRicezione", rb);
                if (!retValRIC.isEmpty()) {
                    retVal.put(prefix + ".DatiRicezione_" + indexRIC, retValRIC);
                }
                indexRIC++;
            }
        }

        LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiFattureCollegate> listaDatiFattureCollegate = null;
        try {
            listaDatiFattureCollegate = fattElettBody.getDatiGenerali().getListaDatiFattureCollegate();
        } catch (Exception e) {
        }
        if (listaDatiFattureCollegate != null && !listaDatiFattureCollegate.isEmpty()) {
            int indexFC = 1;
            for (DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiFattureCollegate fattureCollegate : listaDatiFattureCollegate) {
                HashMap retValFC = getElencoInfoDatiFattureCollegateNonValidi(conn, gestCong, fattureCollegate, prefix + ".DataFattureCollegate", rb);

                if (!retValFC.isEmpty()) {
                    retVal.put(prefix + ".DataFattureCollegate_" + indexFC, retValFC);
                }
                indexFC++;
            }
        }
        LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiSAL> listaDatiSAL = null;
        try {
            listaDatiSAL = fattElettBody.getDatiGenerali().getListaDatiSAL();
        } catch (Exception e) {
        }
        if (listaDatiSAL != null && !listaDatiSAL.isEmpty()) {
            int indexSAL = 1;
            for (DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiSAL datiSAL : listaDatiSAL) {
                HashMap retValSAL = getElencoInfoDatiSALNonValidi(conn, gestCong, datiSAL, prefix + ".DatiSAL", rb);
                if (!retValSAL.isEmpty()) {
                    retVal.put(prefix + ".DatiSAL_" + indexSAL, retValSAL);
                }
                indexSAL++;
            }
        }
        LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiDDT> listaDatiDDT = null;
        try {
            listaDatiDDT = fattElettBody.getDatiGenerali().getListaDatiDDT();
        } catch (Exception e) {
        }
        if (listaDatiDDT != null && !listaDatiDDT.isEmpty()) {
            int indexDDT = 1;
            for (DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiDDT datiDDT : listaDatiDDT) {
                HashMap retValDDT = getElencoInfoDatiDDTNonValidi(conn, gestCong, datiDDT, prefix + ".DatiDDT", rb);
                if (!retValDDT.isEmpty()) {
                    retVal.put(prefix + ".DatiDDT_" + indexDDT, retValDDT);
                }
                indexDDT++;
            }
        }

        // DatiTrasporto
        if (!StringUtility.isVuoto(fattElettBody) && !StringUtility.isVuoto(fattElettBody.getDatiGenerali()) && !StringUtility.isVuoto(fattElettBody.getDatiGenerali().getDatiTrasporto())) {
            DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiTrasporto datiTrasporto = fattElettBody.getDatiGenerali().getDatiTrasporto();

            retVal.putAll(getElencoInfoDatiTrasportoNonValidi(conn, gestCong, datiTrasporto, prefix + ".DatiTrasporto", rb));
        }

        // FatturaPrincipale
        if (!StringUtility.isVuoto(fattElettBody) && !StringUtility.isVuoto(fattElettBody.getDatiGenerali()) && !StringUtility.isVuoto(fattElettBody.getDatiGenerali().getFatturaPrincipale())) {
            DocFattXML.FatturaElettronicaBody.DatiGenerali.FatturaPrincipale fatturaPrincipale = fattElettBody.getDatiGenerali().getFatturaPrincipale();
            // NumeroFatturaPrincipale
            if ("".equals(fatturaPrincipale.getNumeroFatturaPrincipale()) || fatturaPrincipale.getNumeroFatturaPrincipale().length() > 20) {
                retVal.put(prefix + ".NumeroFatturaPrincipale", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNumeroFatturaPrincipale", ""));
            }
            // DataFatturaPrincipale
            if ("".equals(fatturaPrincipale.getDataFatturaPrincipale()) || !"".equals(StringUtility.getDataFromTimeStamp(fatturaPrincipale.getDataFatturaPrincipale(), "yyyy-MM-dd'T'HH:mm:ss"))) {
                retVal.put(prefix + ".DataFatturaPrincipale", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDataFatturaPrincipale", ""));
            }
        }

        // DatiBeniServizi
        if (!StringUtility.isVuoto(fattElettBody) && !StringUtility.isVuoto(fattElettBody.getDatiBeniServizi())) {

            DocFattXML.FatturaElettronicaBody.DatiBeniServizi datiBeniServizi = fattElettBody.getDatiBeniServizi();

            if (datiBeniServizi.getListaDettaglioLinee() != null && !datiBeniServizi.getListaDettaglioLinee().isEmpty()) {
                LinkedList<DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee> listaDettaglioLinee = null;
                try {
                    listaDettaglioLinee = datiBeniServizi.getListaDettaglioLinee();
                } catch (Exception e) {
                }
                if (listaDettaglioLinee != null && !listaDettaglioLinee.isEmpty()) {
                    int indexDL = 1;
                    for (DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee dettaglioLinee : listaDettaglioLinee) {
                        HashMap retValDL = getElencoInfoDettaglioLineeNonValidi(conn, gestCong, dettaglioLinee, prefix + ".DettaglioLinee", rb);
                        if (!retValDL.isEmpty()) {
                            retVal.put(prefix + ".DettaglioLinee_" + indexDL, retValDL);
                        }
                        indexDL++;
                    }
                }
            } else {
                retVal.put(prefix + ".DettaglioLinee", StringUtility.getStrLocale(rb, "checkFattXml.mancaDettaglioLineeBeniServizi", ""));
            }
            if (datiBeniServizi.getListaDatiRiepilogo() != null && !datiBeniServizi.getListaDatiRiepilogo().isEmpty()) {
                LinkedList<DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DatiRiepilogo> listaDatiRiepilogo = null;
                try {
                    listaDatiRiepilogo = datiBeniServizi.getListaDatiRiepilogo();
                } catch (Exception e) {
                }
                if (listaDatiRiepilogo != null && !listaDatiRiepilogo.isEmpty()) {
                    int indexDR = 1;
                    for (DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DatiRiepilogo datiRiepilogo : listaDatiRiepilogo) {
                        HashMap retValDR = getElencoInfoDatiRiepilogoNonValidi(conn, gestCong, datiRiepilogo, prefix + ".DatiRiepilogo", rb);
                        if (!retValDR.isEmpty()) {
                            retVal.put(prefix + ".DatiRiepilogo_" + indexDR, retValDR);
                        }
                        indexDR++;
                    }
                }
            } else {
                retVal.put(prefix + ".DatiRiepilogo", StringUtility.getStrLocale(rb, "checkFattXml.mancaDatiRiepilogoBeniServizi", ""));
            }

        } else {
            retVal.put(prefix + ".DatiBeniServizi", StringUtility.getStrLocale(rb, "checkFattXml.mancaDatiBeniServizi", ""));
        }

        // DatiVeicoli
        if (!StringUtility.isVuoto(fattElettBody) && !StringUtility.isVuoto(fattElettBody.getDatiVeicoli())) {

            DocFattXML.FatturaElettronicaBody.DatiVeicoli datiVeicoli = fattElettBody.getDatiVeicoli();
            // TotalePercorso
            if ("".equals(datiVeicoli.getTotalePercorso()) || datiVeicoli.getTotalePercorso().length() > 15) {
                retVal.put(prefix + ".DatiVeicoli.TotalePercorso", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoTotalePercorsoDatiVeicoli", ""));
            }
            if ("".equals(datiVeicoli.getData()) || !"".equals(StringUtility.getDataFromTimeStamp(datiVeicoli.getData(), "yyyy-MM-dd"))) {
                retVal.put(prefix + ".DatiVeicoli.Data", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDataDatiVeicoli", ""));
            }
        }

        // DatiPagamento
        LinkedList listaDatiPagamento = null;
        try {
            listaDatiPagamento = fattElettBody.getListaDatiPagamento();
        } catch (Exception e) {
        }
        if (listaDatiPagamento != null && !listaDatiPagamento.isEmpty()) {
            GestioneSettaggi gestSet = new GestioneSettaggi();
            Iterator iDP = listaDatiPagamento.iterator();
            while (iDP.hasNext()) {
                DocFattXML.FatturaElettronicaBody.DatiPagamento datiPagamento = (DocFattXML.FatturaElettronicaBody.DatiPagamento) iDP.next();
                if (!StringUtility.isVuoto(datiPagamento)) {
                    // CondizioniPagamento (obbligatorio)
                    if ("".equals(datiPagamento.getCondizioniPagamento())) {
                        retVal.put(prefix + ".DatiPagamento.CondizioniPagamento", StringUtility.getStrLocale(rb, "checkFattXml.mancaCondizioniPagamentoDatiPagamento", ""));
                    } else if (!gestCong.getElencoCondizioniPagamento().containsKey(datiPagamento.getCondizioniPagamento())) {
                        retVal.put(prefix + ".DatiPagamento.CondizioniPagamento", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCondizioniPagamentoDatiPagamento", ""));
                    }

                    // DettaglioPagamento
                    if (datiPagamento.getListaDettaglioPagamento() != null && !datiPagamento.getListaDettaglioPagamento().isEmpty()) {
                        LinkedList<DocFattXML.FatturaElettronicaBody.DatiPagamento.DettaglioPagamento> listaDettaglioPagamento = null;
                        try {
                            listaDettaglioPagamento = datiPagamento.getListaDettaglioPagamento();
                        } catch (Exception e) {
                        }
                        if (listaDettaglioPagamento != null && !listaDettaglioPagamento.isEmpty()) {
                            int indexDTP = 1;
                            for (DocFattXML.FatturaElettronicaBody.DatiPagamento.DettaglioPagamento dettaglioPagamento : listaDettaglioPagamento) {
                                HashMap retValDTP = getElencoInfoDettaglioPagamentoNonValidi(conn, gestSet, dettaglioPagamento, prefix + ".DettaglioPagamento", rb);
                                if (!retValDTP.isEmpty()) {
                                    retVal.put(prefix + ".DettaglioPagamento_" + indexDTP, retValDTP);
                                }
                                indexDTP++;
                            }
                        }
                    } else {
                        retVal.put(prefix + ".DatiPagamento.DettaglioPagamento", StringUtility.getStrLocale(rb, "checkFattXml.mancaDettaglioPagamentoDatiPagamento", ""));
                    }
                }
            }
        }
        // Allegati
        LinkedList listaAllegati = null;
        try {
            listaAllegati = fattElettBody.getListaAllegati();
        } catch (Exception e) {
        }
        if (listaAllegati != null && !listaAllegati.isEmpty()) {
            int indexAL = 1;
            Iterator iAL = listaAllegati.iterator();
            while (iAL.hasNext()) {
                DocFattXML.FatturaElettronicaBody.Allegati allegati = (DocFattXML.FatturaElettronicaBody.Allegati) iAL.next();
                HashMap retValAL = new HashMap();
                if (!StringUtility.isVuoto(allegati)) {
                    // NomeAttachment (OBBLIGATORIO)
                    if ("".equals(allegati.getNomeAttachment())) {
                        retVal.put(prefix + ".Allegati.NomeAttachment", StringUtility.getStrLocale(rb, "checkFattXml.mancaNomeAttachmentAllegati", ""));
                    } else if (allegati.getNomeAttachment().length() > 60) {
                        retValAL.put(prefix + ".Allegati.NomeAttachment", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNomeAttachmentAllegati", ""));
                    }
                    // AlgoritmoCompressione (facoltativo)
                    if (!"".equals(allegati.getAlgoritmoCompressione()) && allegati.getAlgoritmoCompressione().length() > 10) {
                        retValAL.put(prefix + ".Allegati.AlgoritmoCompressione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoAlgoritmoCompressioneAllegati", ""));
                    }
                    // FormatoAttachment (facoltativo)
                    if (!"".equals(allegati.getFormatoAttachment()) && allegati.getFormatoAttachment().length() > 10) {
                        retValAL.put(prefix + ".Allegati.FormatoAttachment", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoFormatoAttachmentAllegati", ""));
                    }
                    // DescrizioneAttachment (facoltativo)
                    if (!"".equals(allegati.getDescrizioneAttachment()) && allegati.getDescrizioneAttachment().length() > 100) {
                        retValAL.put(prefix + ".Allegati.DescrizioneAttachment", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDescrizioneAttachmentAllegati", ""));
                    }
                }
                if (!retValAL.isEmpty()) {
                    retVal.put(prefix + ".Allegati_" + indexAL, retValAL);
                }
                indexAL++;
            }
        }
        return retVal;
    }

    /**
     * ************************************************
     * ****** Get lo documento fattura xml completo
     * ************************************************
     */
    public HashMap getElencoInfoDocFattXMLNonValidi(Connection conn, DocFattXML docFattXML, ResourceBundle rb) {
        HashMap retVal = new HashMap();
        GestioneConfigurazione gestCong = new GestioneConfigurazione();
        try {
            //DatiTrasmissione (OBBLIGATORIO)
            if (StringUtility.isVuoto(docFattXML.getDatiTrasmissione())) {
                retVal.put("DatiTrasmissione", StringUtility.getStrLocale(rb, "checkFattXml.mancanoDatiTrasmissione", ""));
            } else {

                retVal.putAll(getElencoInfoDatiTrasmissioneNonValidi(conn, docFattXML.getDatiTrasmissione(), "DatiTrasmissione", rb));
            }
            // CedentePrestatore (OBBLIGATORIO)
            if (StringUtility.isVuoto(docFattXML.getCedentePrestatore())) {
                retVal.put("CedentePrestatore", StringUtility.getStrLocale(rb, "checkFattXml.mancaCedentePrestatore", ""));
            } else {
                retVal.putAll(getElencoInfoCedentePrestatoreNonValidi(conn, gestCong, docFattXML.getCedentePrestatore(), "CedentePrestatore", rb));
            }

            // RappresentanteFiscale (facoltativo)
            if (!StringUtility.isVuoto(docFattXML.getRappresentanteFiscale())) {
                retVal.putAll(getElencoInfoRappresentanteFiscaleNonValidi(conn, docFattXML.getRappresentanteFiscale(), "RappresentanteFiscale", rb));
            }

            // CessionarioCommittente (OBBLIGATORIO)
            if (StringUtility.isVuoto(docFattXML.getCessionarioCommittente())) {
                retVal.put("CessionarioCommittente", StringUtility.getStrLocale(rb, "checkFattXml.mancaCessionarioCommittente", ""));
            } else {
                retVal.putAll(getElencoInfoCessionarioCommittenteNonValidi(conn, docFattXML.getCessionarioCommittente(), "CessionarioCommittente", rb));
            }
            // TerzoIntermediarioOSoggettoEmittente 
            if (!StringUtility.isVuoto(docFattXML.getTerzoIntermediarioOSoggettoEmittente())) {
                retVal.putAll(getElencoInfoTerzoIntermediarioNonValidi(conn, docFattXML.getTerzoIntermediarioOSoggettoEmittente(), "TerzoIntermediario", rb));
            }
            // SoggettoEmittente (facoltativo)
            if (!StringUtility.isVuoto(docFattXML.getSoggettoEmittente()) && !gestCong.getElencoTipoSoggettoEmittente().containsKey(docFattXML.getSoggettoEmittente())) {
                retVal.put("SoggettoEmittente", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoSoggettoEmittente", ""));
            }
            // FatturaElettronicaBody (1 - N) (OBBLIGATORIO)
            if (docFattXML.getListaFatturaElettronicaBody() != null && !docFattXML.getListaFatturaElettronicaBody().isEmpty()) {
                int index = 1;
                for (DocFattXML.FatturaElettronicaBody fattElettBody : docFattXML.getListaFatturaElettronicaBody()) {
                    HashMap retValFatt = getElencoInfoFatturaElettronicaNonValidi(conn, gestCong, fattElettBody, "FatturaBody", rb);
                    if (!retValFatt.isEmpty()) {
                        retVal.put("FatturaElettronicaBody_" + index, retValFatt);
                    }
                    index++;
                }
            } else {
                retVal.put("FatturaElettronicaBody", StringUtility.getStrLocale(rb, "checkFattXml.mancaFatturaElettronicaBody", ""));
            }
        } catch (NullPointerException npE) {
            String msg = StringUtility.getStrLocale(rb, "checkFattXml.nullo", "");
            retVal.put("nullo", msg);
        }

        return retVal;
    }

}
