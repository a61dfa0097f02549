package it.jalrara.logica;

import it.jalrara.bean.DatiSheetXls;
import it.jalrara.bean.Fornitore;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneFileExcel {

    public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaFornitori(Connection conn, boolean viewFornitore, LinkedList listaID, LinkedHashMap mappaValoriExtra, ResourceBundle rb) {
        LinkedList<DatiSheetXls> listaDatiSheet=new LinkedList<DatiSheetXls>();
        try {
                if(listaID!=null&& !listaID.isEmpty()) {
                    GestioneFornitori gestForn = new GestioneFornitori();

                    DatiSheetXls datiSheet=new DatiSheetXls();
                    datiSheet.setNomeSheet("Anagrafica");
                    LinkedList<String> listaGruppoColonne=new LinkedList<String>();
                    LinkedList<String> listaNomiColonne=new LinkedList<String>();
                    LinkedList<LinkedList<Object>> listaRighe=new LinkedList<LinkedList<Object>>();
                    //colonne
                    listaGruppoColonne.add("Fornitore"); listaNomiColonne.add("codice");
                    listaGruppoColonne.add("Fornitore"); listaNomiColonne.add("cod.fiscale");
                    listaGruppoColonne.add("Fornitore"); listaNomiColonne.add("p.IVA");
                    listaGruppoColonne.add("Fornitore"); listaNomiColonne.add("nome");
                    listaGruppoColonne.add("Fornitore"); listaNomiColonne.add("cognome");
                    listaGruppoColonne.add("Fornitore"); listaNomiColonne.add("pec");
                    listaGruppoColonne.add("Fornitore"); listaNomiColonne.add("codiceSDI");
                    listaGruppoColonne.add("Fornitore"); listaNomiColonne.add("mail");
                    listaGruppoColonne.add("Fornitore"); listaNomiColonne.add("note");
                    listaGruppoColonne.add("Fornitore"); listaNomiColonne.add("stato");

                    listaGruppoColonne.add("Sede Amministrativa"); listaNomiColonne.add("nazione");
                    listaGruppoColonne.add("Sede Amministrativa"); listaNomiColonne.add("provincia");
                    listaGruppoColonne.add("Sede Amministrativa"); listaNomiColonne.add("cap");
                    listaGruppoColonne.add("Sede Amministrativa"); listaNomiColonne.add("città");
                    listaGruppoColonne.add("Sede Amministrativa"); listaNomiColonne.add("indirizzo");
                    listaGruppoColonne.add("Sede Amministrativa"); listaNomiColonne.add("invio doc.");
                    listaGruppoColonne.add("Sede Amministrativa"); listaNomiColonne.add("mail");
                    listaGruppoColonne.add("Sede Amministrativa"); listaNomiColonne.add("url");
                    listaGruppoColonne.add("Sede Amministrativa"); listaNomiColonne.add("telefono");
                    listaGruppoColonne.add("Sede Amministrativa"); listaNomiColonne.add("mobile");
                    listaGruppoColonne.add("Sede Amministrativa"); listaNomiColonne.add("fax");
                    listaGruppoColonne.add("Sede Amministrativa"); listaNomiColonne.add("riferimento");
                    listaGruppoColonne.add("Sede Amministrativa"); listaNomiColonne.add("distanzaKm");
                    listaGruppoColonne.add("Sede Amministrativa"); listaNomiColonne.add("oreViaggio");
                    listaGruppoColonne.add("Sede Amministrativa"); listaNomiColonne.add("note");
                    
                    listaGruppoColonne.add("Sede Legale"); listaNomiColonne.add("nazione");
                    listaGruppoColonne.add("Sede Legale"); listaNomiColonne.add("provincia");
                    listaGruppoColonne.add("Sede Legale"); listaNomiColonne.add("cap");
                    listaGruppoColonne.add("Sede Legale"); listaNomiColonne.add("città");
                    listaGruppoColonne.add("Sede Legale"); listaNomiColonne.add("indirizzo");
                    listaGruppoColonne.add("Sede Legale"); listaNomiColonne.add("invio doc.");
                    listaGruppoColonne.add("Sede Legale"); listaNomiColonne.add("mail");
                    listaGruppoColonne.add("Sede Legale"); listaNomiColonne.add("url");
                    listaGruppoColonne.add("Sede Legale"); listaNomiColonne.add("telefono");
                    listaGruppoColonne.add("Sede Legale"); listaNomiColonne.add("mobile");
                    listaGruppoColonne.add("Sede Legale"); listaNomiColonne.add("fax");
                    listaGruppoColonne.add("Sede Legale"); listaNomiColonne.add("riferimento");
                    listaGruppoColonne.add("Sede Legale"); listaNomiColonne.add("distanzaKm");
                    listaGruppoColonne.add("Sede Legale"); listaNomiColonne.add("oreViaggio");
                    listaGruppoColonne.add("Sede Legale"); listaNomiColonne.add("note");

                    listaGruppoColonne.add("Contabile"); listaNomiColonne.add("banca");
                    listaGruppoColonne.add("Contabile"); listaNomiColonne.add("abi");
                    listaGruppoColonne.add("Contabile"); listaNomiColonne.add("cab");
                    listaGruppoColonne.add("Contabile"); listaNomiColonne.add("iban");
                    listaGruppoColonne.add("Contabile"); listaNomiColonne.add("aliquota iva");
                    listaGruppoColonne.add("Contabile"); listaNomiColonne.add("cond. Pagamento");
                    listaGruppoColonne.add("Contabile"); listaNomiColonne.add("Centro Costo");
                    listaGruppoColonne.add("Contabile"); listaNomiColonne.add("note");
                    
                    LinkedHashMap mappaFornitori=gestForn.getMappaFornitoriFromListaID(conn, listaID, rb);

                    //se non ho il permesso copio mappa fornitori senza dei dati
                    if(!viewFornitore) mappaFornitori=new LinkedHashMap();

                    if(mappaFornitori.size()>0) {
                        Iterator iFornitori=mappaFornitori.keySet().iterator();
                        while(iFornitori.hasNext()) {
                            Fornitore fornitore=(Fornitore)mappaFornitori.get((Integer)iFornitori.next());
                            if(fornitore!=null) {
                                LinkedList<Object> listaValoriRiga=new LinkedList<Object>();
                                listaValoriRiga.add(fornitore.getCodice());
                                listaValoriRiga.add(fornitore.getCodiceFiscale());
                                listaValoriRiga.add(fornitore.getPartitaIVA());
                                listaValoriRiga.add(fornitore.getNome());
                                listaValoriRiga.add(fornitore.getCognome());
                                listaValoriRiga.add(fornitore.getPec());
                                listaValoriRiga.add(fornitore.getCodiceSDI());
                                listaValoriRiga.add(fornitore.getMail());
                                listaValoriRiga.add(fornitore.getNote());
                                listaValoriRiga.add(fornitore.getStato()!=null?fornitore.getStato().getNome():"");

                                listaValoriRiga.add(fornitore.getSedeAmministrativa()!=null?fornitore.getSedeAmministrativa().getNazione():"");
                                listaValoriRiga.add(fornitore.getSedeAmministrativa()!=null?fornitore.getSedeAmministrativa().getProvincia():"");
                                listaValoriRiga.add(fornitore.getSedeAmministrativa()!=null?fornitore.getSedeAmministrativa().getCap():"");
                                listaValoriRiga.add(fornitore.getSedeAmministrativa()!=null?fornitore.getSedeAmministrativa().getCitta():"");
                                listaValoriRiga.add(fornitore.getSedeAmministrativa()!=null?fornitore.getSedeAmministrativa().getIndirizzo():"");
                                listaValoriRiga.add(fornitore.getSedeAmministrativa()!=null?fornitore.getSedeAmministrativa().getInvioDocumenti():"");
                                listaValoriRiga.add(fornitore.getSedeAmministrativa()!=null?fornitore.getSedeAmministrativa().getMail():"");
                                listaValoriRiga.add(fornitore.getSedeAmministrativa()!=null?fornitore.getSedeAmministrativa().getUrl():"");
                                listaValoriRiga.add(fornitore.getSedeAmministrativa()!=null?fornitore.getSedeAmministrativa().getTelefono():"");
                                listaValoriRiga.add(fornitore.getSedeAmministrativa()!=null?fornitore.getSedeAmministrativa().getMobile():"");
                                listaValoriRiga.add(fornitore.getSedeAmministrativa()!=null?fornitore.getSedeAmministrativa().getFax():"");
                                listaValoriRiga.add(fornitore.getSedeAmministrativa()!=null?fornitore.getSedeAmministrativa().getRiferimento():"");
                                listaValoriRiga.add(fornitore.getSedeAmministrativa()!=null?StringUtility.getStrFromDouble(fornitore.getSedeAmministrativa().getDistanzaKm()):"");
                                listaValoriRiga.add(fornitore.getSedeAmministrativa()!=null?StringUtility.getStrFromDouble(fornitore.getSedeAmministrativa().getOreViaggio()):"");
                                listaValoriRiga.add(fornitore.getSedeAmministrativa()!=null?fornitore.getSedeAmministrativa().getNote():"");

                                listaValoriRiga.add(fornitore.getSedeLegale()!=null?fornitore.getSedeLegale().getNazione():"");
                                listaValoriRiga.add(fornitore.getSedeLegale()!=null?fornitore.getSedeLegale().getProvincia():"");
                                listaValoriRiga.add(fornitore.getSedeLegale()!=null?fornitore.getSedeLegale().getCap():"");
                                listaValoriRiga.add(fornitore.getSedeLegale()!=null?fornitore.getSedeLegale().getCitta():"");
                                listaValoriRiga.add(fornitore.getSedeLegale()!=null?fornitore.getSedeLegale().getIndirizzo():"");
                                listaValoriRiga.add(fornitore.getSedeLegale()!=null?fornitore.getSedeLegale().getInvioDocumenti():"");
                                listaValoriRiga.add(fornitore.getSedeLegale()!=null?fornitore.getSedeLegale().getMail():"");
                                listaValoriRiga.add(fornitore.getSedeLegale()!=null?fornitore.getSedeLegale().getUrl():"");
                                listaValoriRiga.add(fornitore.getSedeLegale()!=null?fornitore.getSedeLegale().getTelefono():"");
                                listaValoriRiga.add(fornitore.getSedeLegale()!=null?fornitore.getSedeLegale().getMobile():"");
                                listaValoriRiga.add(fornitore.getSedeLegale()!=null?fornitore.getSedeLegale().getFax():"");
                                listaValoriRiga.add(fornitore.getSedeLegale()!=null?fornitore.getSedeLegale().getRiferimento():"");
                                listaValoriRiga.add(fornitore.getSedeLegale()!=null?StringUtility.getStrFromDouble(fornitore.getSedeLegale().getDistanzaKm()):"");
                                listaValoriRiga.add(fornitore.getSedeLegale()!=null?StringUtility.getStrFromDouble(fornitore.getSedeLegale().getOreViaggio()):"");
                                listaValoriRiga.add(fornitore.getSedeLegale()!=null?fornitore.getSedeLegale().getNote():"");

                                listaValoriRiga.add(fornitore.getContabile()!=null?fornitore.getContabile().getBanca():"");
                                listaValoriRiga.add(fornitore.getContabile()!=null?fornitore.getContabile().getAbi():"");
                                listaValoriRiga.add(fornitore.getContabile()!=null?fornitore.getContabile().getCab():"");
                                listaValoriRiga.add(fornitore.getContabile()!=null?fornitore.getContabile().getIban():"");
                                if(fornitore.getContabile()!=null&&fornitore.getContabile().getAliquotaIva()!=null) listaValoriRiga.add(fornitore.getContabile().getAliquotaIva().getCodice());
                                else listaValoriRiga.add("");
                                if(fornitore.getContabile()!=null&&fornitore.getContabile().getCondizioniPagamento()!=null) listaValoriRiga.add(fornitore.getContabile().getCondizioniPagamento().getCodice());
                                else listaValoriRiga.add("");
                                listaValoriRiga.add(fornitore.getCentroCosto()!=null?fornitore.getCentroCosto().getNome():"");
                                listaValoriRiga.add(fornitore.getContabile()!=null?fornitore.getContabile().getNote():"");

                                listaRighe.add(listaValoriRiga);
                            }
                        }
                    }

                    datiSheet.setListaGruppoColonne(listaGruppoColonne);
                    datiSheet.setListaNomiColonne(listaNomiColonne);
                    datiSheet.setListaRighe(listaRighe);

                    listaDatiSheet.add(datiSheet);
                }
            }
            catch(Exception e) {e.printStackTrace();}
        return listaDatiSheet;
    }

}
