package it.jalrara.logica;

import it.jalrara.bean.Cliente;
import it.jalrara.bean.Contabile;
import it.jalrara.bean.DocumentoDDT;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.Sede;
import it.jalrara.utility.StringUtility;
import java.util.HashMap;
import java.util.ResourceBundle;

public class GestioneDDT {

    /**
     * Prendo tutte le informazioni necessarie alla stampa del DDT e metto nelle chiavi
     * i valori da sostituire per la stampa
     */
    public HashMap getMappaReplaceDDT(DocumentoDDT docDDT, ResourceBundle rb) {
        HashMap retVal = new HashMap();
        //gestione della struttura, inserisco le informazioni testa
        if (docDDT != null) {

            // Numero progressivo di pagina
            retVal.put("{#pagenumber}", "<span id='pagenumber'/>");
            retVal.put("{#pagecount}", "<span id='pagecount'/>");

            retVal.put("{#numeroDDT}", docDDT.getNumero());
            retVal.put("{#dataDDT}", StringUtility.getDataFromTimeStamp(docDDT.getData(), "dd-MM-yyyy"));
            retVal.put("{#porto}", docDDT.getPorto() != null ? docDDT.getPorto().getNome() : "");
            
            // ONLY FOR INCES
            if ("LOCAL".equals("INCES")){
                retVal.put("{#descPorto}",  "");

                if (docDDT.getPorto()!=null){
                    if (docDDT.getPorto().getId()==1){
                        retVal.put("{#descPorto}","Assegnato");
                    } 
                    if (docDDT.getPorto().getId()==2){
                        retVal.put("{#descPorto}","Franco");
                    }
                }      
            }
            // END -  ONLY FOR INCES
            

            retVal.put("{#causaleMagazzino}", docDDT.getCausaleMagazzino() != null ? docDDT.getCausaleMagazzino().getNome() : "&nbsp;");
            retVal.put("{#vostroRif}", !"".equals(docDDT.getVostroRiferimento()) ? docDDT.getVostroRiferimento() : "&nbsp;");
            retVal.put("{#annotazioni}", docDDT.getAnnotazioni());
            Sede sedeDest = docDDT.getSedeDestinazione();
            retVal.put("{#indirizzoDest}", sedeDest != null ? sedeDest.getIndirizzo() : "&nbsp;");
            retVal.put("{#cittaDest}", sedeDest != null ? sedeDest.getCitta() : "&nbsp;");
            retVal.put("{#capDest}", sedeDest != null ? sedeDest.getCap() : "&nbsp;");
            retVal.put("{#telefonoDest}", sedeDest != null ? sedeDest.getTelefono() : "&nbsp;");
            retVal.put("{#provDest}", sedeDest != null ? sedeDest.getProvincia() : "&nbsp;");
            retVal.put("{#faxDest}", sedeDest != null ? sedeDest.getFax() : "&nbsp;");
            retVal.put("{#mailDest}", sedeDest != null ? sedeDest.getMail() : "&nbsp;");
            retVal.put("{#mobileDest}", sedeDest != null ? sedeDest.getMobile() : "&nbsp;");
            retVal.put("{#nazioneDest}", sedeDest != null ? sedeDest.getNazione() : "&nbsp;");
            retVal.put("{#rifDest}", sedeDest != null ? sedeDest.getRiferimento() : "&nbsp;");

            // Informazioni sull'agente collegato
            retVal.put("{#codiceAgente}", docDDT.getAgente() != null ? ((Fornitore) docDDT.getAgente()).getCodice() : "&nbsp;");
            retVal.put("{#nomeAgente}", docDDT.getAgente() != null ? ((Fornitore) docDDT.getAgente()).getNome() : "&nbsp;");

            if (docDDT.getDestinatario() != null) {
                Sede sedeLegale = null;
                if (docDDT.getDestinatario() instanceof Cliente) {
                    Cliente cliDest = (Cliente) docDDT.getDestinatario();
                    retVal.put("{#codiceDestinatario}", cliDest.getCodice());
                    retVal.put("{#nomeDestinatario}", cliDest.getNome());
                    retVal.put("{#cognomeDestinatario}", cliDest.getCognome());
                    retVal.put("{#mailDestinatario}", cliDest.getMail());
                    // Partita IVA e codice fiscale
                    String strPiva = (!"".equals(cliDest.getPartitaIVA()) && !"x".equalsIgnoreCase(cliDest.getPartitaIVA())) ? cliDest.getPartitaIVA() : "";
                    retVal.put("{#pIVADestinatario}", strPiva);
                    String strCF = (!"".equals(cliDest.getCodiceFiscale()) && !"x".equalsIgnoreCase(cliDest.getCodiceFiscale())) ? cliDest.getCodiceFiscale() : "";
                    retVal.put("{#CFDestinatario}", strCF);
                    String strPivaOCF = !"".equals(strPiva) ? strPiva : (!"".equals(strCF) ? strCF : "&nbsp;");
                    retVal.put("{#pIVA_CFDestinatario}", strPivaOCF);

                    // Pec
                    String strPec = (!"".equals(cliDest.getPec()) && !"x".equalsIgnoreCase(cliDest.getPec())) ? cliDest.getPec() : "";
                    retVal.put("{#pecDestinatario}", strPec);

                    //Codice SDI
                    retVal.put("{#codiceSDIDestinatario}", cliDest.getCodiceSDI());

                    sedeLegale = ((Cliente) docDDT.getDestinatario()).getSedeLegale();
                } else if (docDDT.getDestinatario() instanceof Fornitore) {
                    Fornitore fornDest = (Fornitore) docDDT.getDestinatario();
                    retVal.put("{#codiceDestinatario}", fornDest.getCodice());
                    retVal.put("{#nomeDestinatario}", fornDest.getNome());
                    retVal.put("{#cognomeDestinatario}", fornDest.getCognome());
                    retVal.put("{#mailDestinatario}", fornDest.getMail());
                    // Partita IVA e codice fiscale
                    String strPiva = (!"".equals(fornDest.getPartitaIVA()) && !"x".equalsIgnoreCase(fornDest.getPartitaIVA())) ? fornDest.getPartitaIVA() : "";
                    retVal.put("{#pIVADestinatario}", strPiva);
                    String strCF = (!"".equals(fornDest.getCodiceFiscale()) && !"x".equalsIgnoreCase(fornDest.getCodiceFiscale())) ? fornDest.getCodiceFiscale() : "";
                    retVal.put("{#CFDestinatario}", strCF);
                    String strPivaOCF = !"".equals(strPiva) ? strPiva : (!"".equals(strCF) ? strCF : "&nbsp;");
                    retVal.put("{#pIVA_CFDestinatario}", strPivaOCF);
                    // Pec
                    String strPec = (!"".equals(fornDest.getPec()) && !"x".equalsIgnoreCase(fornDest.getPec())) ? fornDest.getPec() : "";
                    retVal.put("{#pecDestinatario}", strPec);

                    //Codice SDI
                    retVal.put("{#codiceSDIDestinatario}", fornDest.getCodiceSDI());
                    sedeLegale = ((Fornitore) docDDT.getDestinatario()).getSedeLegale();
                }

                retVal.put("{#indirizzoLeg}", sedeLegale != null ? sedeLegale.getIndirizzo() : "&nbsp;");
                retVal.put("{#cittaLeg}", sedeLegale != null ? sedeLegale.getCitta() : "&nbsp;");
                retVal.put("{#capLeg}", sedeLegale != null ? sedeLegale.getCap() : "&nbsp;");
                retVal.put("{#telefonoLeg}", sedeLegale != null ? sedeLegale.getTelefono() : "&nbsp;");
                retVal.put("{#provLeg}", sedeLegale != null ? sedeLegale.getProvincia() : "&nbsp;");
                retVal.put("{#faxLeg}", sedeLegale != null ? sedeLegale.getFax() : "&nbsp;");
                retVal.put("{#mailLeg}", sedeLegale != null ? sedeLegale.getMail() : "&nbsp;");
                retVal.put("{#mobileLeg}", sedeLegale != null ? sedeLegale.getMobile() : "&nbsp;");
                retVal.put("{#nazioneLeg}", sedeLegale != null ? sedeLegale.getNazione() : "&nbsp;");
                retVal.put("{#rifLeg}", sedeLegale != null ? sedeLegale.getRiferimento() : "&nbsp;");

            }

            // Informazioni sulla contabilita' del destinatario
            Contabile contabile = docDDT.getContabile();
            if (contabile != null) {
                retVal.put("{#bancaDestinatario}", contabile.getBanca());
                retVal.put("{#IBANDestinatario}", contabile.getIban());
                retVal.put("{#abiDestinatario}", contabile.getAbi());
                retVal.put("{#cabDestinatario}", contabile.getCab());
                retVal.put("{#condPay}", contabile.getCondizioniPagamento() != null ? contabile.getCondizioniPagamento().getCodice() : "&nbsp;");
                retVal.put("{#aliquotaDestinatario}", contabile.getAliquotaIva() != null ? contabile.getAliquotaIva().getNome() : "&nbsp;");
            }

            retVal.put("{#numeroColli}", docDDT.getNumeroColli());
            retVal.put("{#PesoTotale}", docDDT.getPesoTotale());

            retVal.put("{#nomeTrasp1}", "&nbsp;");
            retVal.put("{#cognomeTrasp1}", "&nbsp;");
            retVal.put("{#numAlboTrasp1}", "&nbsp;");
            retVal.put("{#pivaTrasp1}", "&nbsp;");
            retVal.put("{#indirizzoTrasp1}", "&nbsp;");
            retVal.put("{#cittaTrasp1}", "&nbsp;");
            retVal.put("{#capTrasp1}", "&nbsp;");
            retVal.put("{#telefonoTrasp1}", "&nbsp;");
            retVal.put("{#provTrasp1}", "&nbsp;");
            retVal.put("{#faxTrasp1}", "&nbsp;");
            retVal.put("{#mailTrasp1}", "&nbsp;");
            retVal.put("{#mobileTrasp1}", "&nbsp;");
            retVal.put("{#nazioneTrasp1}", "&nbsp;");
            retVal.put("{#rifTrasp1}", "&nbsp;");
            retVal.put("{#tipoTrasp1}", "&nbsp;");
            int idVettore1 = docDDT.getVettore1() != null ? docDDT.getVettore1().getId() : -1;
            try {
                if (idVettore1 == -2) {
                    // è stato impostato il mittente come vettore 1
                    retVal.put("{#nomeTrasp1}", StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.mittente", "&nbsp;"));
                    retVal.put("{#tipoTrasp1}", StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.mittente", "&nbsp;"));
                } else if (idVettore1 == -3) {
                    // è stato impostato il destinatario come vettore 1
                    retVal.put("{#nomeTrasp1}", StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.destinatario", "&nbsp;"));
                    retVal.put("{#tipoTrasp1}", StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.destinatario", "&nbsp;"));
                } else if (idVettore1 > 0 && docDDT.getVettore1() != null) {
                    retVal.put("{#nomeTrasp1}", docDDT.getVettore1().getNome());
                    retVal.put("{#cognomeTrasp1}", docDDT.getVettore1().getCognome());
                    retVal.put("{#numAlboTrasp1}", docDDT.getVettore1().getNumIscrizioneAlbo());
                    retVal.put("{#pivaTrasp1}", docDDT.getVettore1().getPartitaIVA());
                    retVal.put("{#tipoTrasp1}", StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.vettore", "&nbsp;"));
                    if (docDDT.getVettore1().getSede() != null) {
                        retVal.put("{#indirizzoTrasp1}", docDDT.getVettore1().getSede().getIndirizzo());
                        retVal.put("{#cittaTrasp1}", docDDT.getVettore1().getSede().getCitta());
                        retVal.put("{#capTrasp1}", docDDT.getVettore1().getSede().getCap());
                        retVal.put("{#telefonoTrasp1}", docDDT.getVettore1().getSede().getTelefono());
                        retVal.put("{#provTrasp1}", docDDT.getVettore1().getSede().getProvincia());
                        retVal.put("{#faxTrasp1}", docDDT.getVettore1().getSede().getFax());
                        retVal.put("{#mailTrasp1}", docDDT.getVettore1().getSede().getMail());
                        retVal.put("{#mobileTrasp1}", docDDT.getVettore1().getSede().getMobile());
                        retVal.put("{#nazioneTrasp1}", docDDT.getVettore1().getSede().getNazione());
                        retVal.put("{#rifTrasp1}", docDDT.getVettore1().getSede().getRiferimento());
                    }
                }
            } catch (Exception e) {
            }
            String strPivaAlboTrasp1 = "&nbsp;";
            if (!"&nbsp;".equals(retVal.get("{#numAlboTrasp1}"))) {
                strPivaAlboTrasp1 = StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.n_Albo", "") + " :" + retVal.get("{#numAlboTrasp1}");
            }
            if (!"&nbsp;".equals(retVal.get("{#pivaTrasp1}"))) {
                strPivaAlboTrasp1 = strPivaAlboTrasp1 + " p.iva: " + retVal.get("{#pivaTrasp1}");
            }
            retVal.put("{#strPivaAlboTrasp1}", strPivaAlboTrasp1);

            retVal.put("{#nomeTrasp2}", "&nbsp;");
            retVal.put("{#cognomeTrasp2}", "&nbsp;");
            retVal.put("{#numAlboTrasp2}", "&nbsp;");
            retVal.put("{#pivaTrasp2}", "&nbsp;");
            retVal.put("{#indirizzoTrasp2}", "&nbsp;");
            retVal.put("{#cittaTrasp2}", "&nbsp;");
            retVal.put("{#capTrasp2}", "&nbsp;");
            retVal.put("{#telefonoTrasp2}", "&nbsp;");
            retVal.put("{#provTrasp2}", "&nbsp;");
            retVal.put("{#faxTrasp2}", "&nbsp;");
            retVal.put("{#mailTrasp2}", "&nbsp;");
            retVal.put("{#mobileTrasp2}", "&nbsp;");
            retVal.put("{#nazioneTrasp2}", "&nbsp;");
            retVal.put("{#rifTrasp2}", "&nbsp;");
            retVal.put("{#tipoTrasp2}", "&nbsp;");
            int idVettore2 = docDDT.getVettore2() != null ? docDDT.getVettore2().getId() : -1;
            try {
                if (idVettore2 == -2) {
                    // è stato impostato il mittente come vettore 2
                    retVal.put("{#nomeTrasp2}", StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.mittente", "&nbsp;"));
                    retVal.put("{#tipoTrasp2}", StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.mittente", "&nbsp;"));
                } else if (idVettore2 == -3) {
                    // è stato impostato il destinatario come vettore 2
                    retVal.put("{#nomeTrasp2}", StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.destinatario", "&nbsp;"));
                    retVal.put("{#tipoTrasp2}", StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.destinatario", "&nbsp;"));
                } else if (idVettore2 > 0 && docDDT.getVettore2() != null) {
                    retVal.put("{#nomeTrasp2}", docDDT.getVettore2().getNome());
                    retVal.put("{#cognomeTrasp2}", docDDT.getVettore2().getCognome());
                    retVal.put("{#numAlboTrasp2}", docDDT.getVettore2().getNumIscrizioneAlbo());
                    retVal.put("{#pivaTrasp2}", docDDT.getVettore2().getPartitaIVA());
                    retVal.put("{#tipoTrasp2}", StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.vettore", "&nbsp;"));
                    if (docDDT.getVettore2().getSede() != null) {
                        retVal.put("{#indirizzoTrasp2}", docDDT.getVettore2().getSede().getIndirizzo());
                        retVal.put("{#cittaTrasp2}", docDDT.getVettore2().getSede().getCitta());
                        retVal.put("{#capTrasp2}", docDDT.getVettore2().getSede().getCap());
                        retVal.put("{#telefonoTrasp2}", docDDT.getVettore2().getSede().getTelefono());
                        retVal.put("{#provTrasp2}", docDDT.getVettore2().getSede().getProvincia());
                        retVal.put("{#faxTrasp2}", docDDT.getVettore2().getSede().getFax());
                        retVal.put("{#mailTrasp2}", docDDT.getVettore2().getSede().getMail());
                        retVal.put("{#mobileTrasp2}", docDDT.getVettore2().getSede().getMobile());
                        retVal.put("{#nazioneTrasp2}", docDDT.getVettore2().getSede().getNazione());
                        retVal.put("{#rifTrasp2}", docDDT.getVettore2().getSede().getRiferimento());
                    }
                }
            } catch (Exception e) {
            }
            String strPivaAlboTrasp2 = "&nbsp;";
            if (!"&nbsp;".equals(retVal.get("{#numAlboTrasp2}"))) {
                strPivaAlboTrasp2 = StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.n_Albo", "") + " :" + retVal.get("{#numAlboTrasp2}");
            }
            if (!"&nbsp;".equals(retVal.get("{#pivaTrasp2}"))) {
                strPivaAlboTrasp2 = strPivaAlboTrasp2 + " p.iva: " + retVal.get("{#pivaTrasp2}");
            }
            retVal.put("{#strPivaAlboTrasp2}", strPivaAlboTrasp2);

            // Data di partenza
            retVal.put("{#dataPartenzaTr1}", "&nbsp;");
            if (idVettore1 != -1) {
                // il vettore esiste controllo la data
                String dataCheck = StringUtility.getDataFromTimeStamp(docDDT.getDataPartenza1(), "HH:mm");
                if ("00:00".equals(dataCheck)) {
                    // non devo inserire l'ora
                    retVal.put("{#dataPartenzaTr1}", StringUtility.getDataFromTimeStamp(docDDT.getDataPartenza1(), "dd-MM-yyyy"));
                } else {
                    retVal.put("{#dataPartenzaTr1}", StringUtility.getDataFromTimeStamp(docDDT.getDataPartenza1(), "dd-MM-yyyy HH:mm"));
                }
            }
            retVal.put("{#dataPartenzaTr2}", "&nbsp;");
            if (idVettore2 != -1) {
                // il vettore esiste controllo la data
                String dataCheck = StringUtility.getDataFromTimeStamp(docDDT.getDataPartenza2(), "HH:mm");
                if ("00:00".equals(dataCheck)) {
                    // non devo inserire l'ora
                    retVal.put("{#dataPartenzaTr2}", StringUtility.getDataFromTimeStamp(docDDT.getDataPartenza2(), "dd-MM-yyyy"));
                } else {
                    retVal.put("{#dataPartenzaTr2}", StringUtility.getDataFromTimeStamp(docDDT.getDataPartenza2(), "dd-MM-yyyy HH:mm"));
                }
            }

            // ONLY FOR INCES
            if ("LOCAL".equals("INCES")) {
                // se non è stato impostato il vettore vanno inseriti i dati nella cella/riga dei vettori
                retVal.put("{#tipoNoVettore}", "");
                retVal.put("{#dataNoVettore}", "");
                if (idVettore1 < 0) {
                    // devo sostituire
                    retVal.put("{#tipoNoVettore}", retVal.get("{#tipoTrasp1}"));
                    String dataPartTr1 = (String) retVal.get("{#dataPartenzaTr1}");
                    retVal.put("{#dataNoVettore}", "data                        ora".replaceAll(" ", "&nbsp;"));
                    if (!"".equals(dataPartTr1.trim())) {
                        retVal.put("{#dataNoVettore}", retVal.get("{#dataPartenzaTr1}"));
                    }

                    retVal.put("{#tipoTrasp1}", "");
                    retVal.put("{#nomeTrasp1}", "");
                    retVal.put("{#cognomeTrasp1}", "");
                    retVal.put("{#capTrasp1}", "");
                    retVal.put("{#cittaTrasp1}", "");
                    retVal.put("{#provTrasp1}", "");
                    retVal.put("{#indirizzoTrasp1}", "");
                    retVal.put("{#dataPartenzaTr1}", "");

                }

            }

            // END -  ONLY FOR INCES



            // Informazioni sull'imballo
            retVal.put("{#imballo}", docDDT.getImballo() != null ? docDDT.getImballo().getNome() : "&nbsp;");
        }
        return retVal;
    }

}
