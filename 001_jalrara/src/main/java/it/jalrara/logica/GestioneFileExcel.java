package it.jalrara.logica;

import it.jalrara.bean.Cliente;
import it.jalrara.bean.DatiSheetXls;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneFileExcel {

	public static final String NOME_COL_DATA = 	"Data";
	public static final String NOME_COL_DATA_EVASO = 	"Data Evaso";
	public static final String NOME_COL_NRDOC = 	"Nr.Doc";
	public static final String NOME_COL_IMPORTO = "Importo";
	public static final String NOME_COL_FORNITORI = 	"Nome Fornitori";
	public static final String NOME_COL_CC = 	"CC";
	public static final String NOME_COL_DESCRIZIONE = 	"Descrizione";
	public static final String NOME_COL_COD_BANCA = 	"CodiceBanca";
	public static final LinkedList LISTA_COLONNE_XLS_INPUTDOC = new LinkedList<>(Arrays.asList(new String[]{"Data",
			"Data Evaso", "Nr.Doc", "Importo", "Nome Fornitori", "CC", "Descrizione", "CodiceBanca"}));
	public static final String NOME_FOGLIO_MOVIMENTI = "Movimenti";
	public static final String NOME_FOGLIO_FORNITORI = "Fornitori";
	public static final String NOME_FOGLIO_CENTRI_COSTO = "CC";
	public static final String NOME_FOGLIO_BANCHE = "Banche";


	/**
	 * Metodo che estrae i dati selezionati per la creazione del file excel
	 */
	public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaClienti(Connection conn, boolean viewCliente, LinkedList listaID, LinkedHashMap mappaValoriExtra, ResourceBundle rb) {
		LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();

		try {
			if (listaID != null && !listaID.isEmpty()) {

				// instanzio il gestore di clienti
				GestioneClienti gestCli = new GestioneClienti();

				// creo il dati dello sheet
				DatiSheetXls datiSheet = new DatiSheetXls();
				datiSheet.setNomeSheet("Anagrafica");

				LinkedList<String> listaGruppoColonne = new LinkedList<String>();
				LinkedList<String> listaNomiColonne = new LinkedList<String>();
				LinkedList<LinkedList<Object>> listaRighe = new LinkedList<LinkedList<Object>>();

				// colonne anagrafica
				listaGruppoColonne.add("Cliente");
				listaNomiColonne.add("codice");
				listaGruppoColonne.add("Cliente");
				listaNomiColonne.add("cod.fiscale");
				listaGruppoColonne.add("Cliente");
				listaNomiColonne.add("p.IVA");
				listaGruppoColonne.add("Cliente");
				listaNomiColonne.add("nome");
				listaGruppoColonne.add("Cliente");
				listaNomiColonne.add("cognome");
				listaGruppoColonne.add("Cliente");
				listaNomiColonne.add("pec");
				listaGruppoColonne.add("Cliente");
				listaNomiColonne.add("codiceSDI");
				listaGruppoColonne.add("Cliente");
				listaNomiColonne.add("mail");
				listaGruppoColonne.add("Cliente");
				listaNomiColonne.add("note");
				listaGruppoColonne.add("Cliente");
				listaNomiColonne.add("stato");

				// colonne della sede amministrativa
				listaGruppoColonne.add("Sede Amministrativa");
				listaNomiColonne.add("nazione");
				listaGruppoColonne.add("Sede Amministrativa");
				listaNomiColonne.add("provincia");
				listaGruppoColonne.add("Sede Amministrativa");
				listaNomiColonne.add("cap");
				listaGruppoColonne.add("Sede Amministrativa");
				listaNomiColonne.add("città");
				listaGruppoColonne.add("Sede Amministrativa");
				listaNomiColonne.add("indirizzo");
				listaGruppoColonne.add("Sede Amministrativa");
				listaNomiColonne.add("invio doc.");
				listaGruppoColonne.add("Sede Amministrativa");
				listaNomiColonne.add("mail");
				listaGruppoColonne.add("Sede Amministrativa");
				listaNomiColonne.add("url");
				listaGruppoColonne.add("Sede Amministrativa");
				listaNomiColonne.add("telefono");
				listaGruppoColonne.add("Sede Amministrativa");
				listaNomiColonne.add("mobile");
				listaGruppoColonne.add("Sede Amministrativa");
				listaNomiColonne.add("fax");
				listaGruppoColonne.add("Sede Amministrativa");
				listaNomiColonne.add("riferimento");
				listaGruppoColonne.add("Sede Amministrativa");
				listaNomiColonne.add("distanzaKm");
				listaGruppoColonne.add("Sede Amministrativa");
				listaNomiColonne.add("oreViaggio");
				listaGruppoColonne.add("Sede Amministrativa");
				listaNomiColonne.add("note");

				// colonne della sede legale
				listaGruppoColonne.add("Sede Legale");
				listaNomiColonne.add("nazione");
				listaGruppoColonne.add("Sede Legale");
				listaNomiColonne.add("provincia");
				listaGruppoColonne.add("Sede Legale");
				listaNomiColonne.add("cap");
				listaGruppoColonne.add("Sede Legale");
				listaNomiColonne.add("città");
				listaGruppoColonne.add("Sede Legale");
				listaNomiColonne.add("indirizzo");
				listaGruppoColonne.add("Sede Legale");
				listaNomiColonne.add("invio doc.");
				listaGruppoColonne.add("Sede Legale");
				listaNomiColonne.add("mail");
				listaGruppoColonne.add("Sede Legale");
				listaNomiColonne.add("url");
				listaGruppoColonne.add("Sede Legale");
				listaNomiColonne.add("telefono");
				listaGruppoColonne.add("Sede Legale");
				listaNomiColonne.add("mobile");
				listaGruppoColonne.add("Sede Legale");
				listaNomiColonne.add("fax");
				listaGruppoColonne.add("Sede Legale");
				listaNomiColonne.add("riferimento");
				listaGruppoColonne.add("Sede Legale");
				listaNomiColonne.add("distanzaKm");
				listaGruppoColonne.add("Sede Legale");
				listaNomiColonne.add("oreViaggio");
				listaGruppoColonne.add("Sede Legale");
				listaNomiColonne.add("note");

				// colonne contabile
				listaGruppoColonne.add("Contabile");
				listaNomiColonne.add("banca");
				listaGruppoColonne.add("Contabile");
				listaNomiColonne.add("abi");
				listaGruppoColonne.add("Contabile");
				listaNomiColonne.add("cab");
				listaGruppoColonne.add("Contabile");
				listaNomiColonne.add("iban");
				listaGruppoColonne.add("Contabile");
				listaNomiColonne.add("aliquota iva");
				listaGruppoColonne.add("Contabile");
				listaNomiColonne.add("cond. Pagamento");
				listaGruppoColonne.add("Contabile");
				listaNomiColonne.add("Centro Costo");
				listaGruppoColonne.add("Contabile");
				listaNomiColonne.add("note");


				// recupero la mappa dei clienti
				LinkedHashMap mappaClienti = gestCli.getMappaClientiFromListaID(conn, listaID, rb);

				// test view o no
				if (!viewCliente) {
					mappaClienti = new LinkedHashMap();
				}

				if (mappaClienti.size() > 0) {

					for (Iterator iClienti = mappaClienti.keySet().iterator(); iClienti.hasNext();) {
						Integer key = (Integer) iClienti.next();
						Cliente cliente = (Cliente) mappaClienti.get(key);

						if (cliente != null) {

							// creo la lista di valori della riga
							LinkedList<Object> listaValoriRiga = new LinkedList<Object>();

							// aggiungo al riga i vari valori
							listaValoriRiga.add(cliente.getCodice());
							listaValoriRiga.add(cliente.getCodiceFiscale());
							listaValoriRiga.add(cliente.getPartitaIVA());
							listaValoriRiga.add(cliente.getNome());
							listaValoriRiga.add(cliente.getCognome());
							listaValoriRiga.add(cliente.getPec());
							listaValoriRiga.add(cliente.getCodiceSDI());
							listaValoriRiga.add(cliente.getMail());
							listaValoriRiga.add(cliente.getNote());
							listaValoriRiga.add(cliente.getStato() != null ? cliente.getStato().getNome() : "");

							// valori sede amministrativa
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? cliente.getSedeAmministrativa().getNazione() : "");
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? cliente.getSedeAmministrativa().getProvincia() : "");
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? cliente.getSedeAmministrativa().getCap() : "");
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? cliente.getSedeAmministrativa().getCitta() : "");
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? cliente.getSedeAmministrativa().getIndirizzo() : "");
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? cliente.getSedeAmministrativa().getInvioDocumenti() : "");
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? cliente.getSedeAmministrativa().getMail() : "");
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? cliente.getSedeAmministrativa().getUrl() : "");
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? cliente.getSedeAmministrativa().getTelefono() : "");
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? cliente.getSedeAmministrativa().getMobile() : "");
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? cliente.getSedeAmministrativa().getFax() : "");
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? cliente.getSedeAmministrativa().getRiferimento() : "");
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? StringUtility.getStrFromDouble(cliente.getSedeAmministrativa().getDistanzaKm()) : "");
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? StringUtility.getStrFromDouble(cliente.getSedeAmministrativa().getOreViaggio()) : "");
							listaValoriRiga.add(cliente.getSedeAmministrativa() != null ? cliente.getSedeAmministrativa().getNote() : "");

							// valori sede legale
							listaValoriRiga.add(cliente.getSedeLegale() != null ? cliente.getSedeLegale().getNazione() : "");
							listaValoriRiga.add(cliente.getSedeLegale() != null ? cliente.getSedeLegale().getProvincia() : "");
							listaValoriRiga.add(cliente.getSedeLegale() != null ? cliente.getSedeLegale().getCap() : "");
							listaValoriRiga.add(cliente.getSedeLegale() != null ? cliente.getSedeLegale().getCitta() : "");
							listaValoriRiga.add(cliente.getSedeLegale() != null ? cliente.getSedeLegale().getIndirizzo() : "");
							listaValoriRiga.add(cliente.getSedeLegale() != null ? cliente.getSedeLegale().getInvioDocumenti() : "");
							listaValoriRiga.add(cliente.getSedeLegale() != null ? cliente.getSedeLegale().getMail() : "");
							listaValoriRiga.add(cliente.getSedeLegale() != null ? cliente.getSedeLegale().getUrl() : "");
							listaValoriRiga.add(cliente.getSedeLegale() != null ? cliente.getSedeLegale().getTelefono() : "");
							listaValoriRiga.add(cliente.getSedeLegale() != null ? cliente.getSedeLegale().getMobile() : "");
							listaValoriRiga.add(cliente.getSedeLegale() != null ? cliente.getSedeLegale().getFax() : "");
							listaValoriRiga.add(cliente.getSedeLegale() != null ? cliente.getSedeLegale().getRiferimento() : "");
							listaValoriRiga.add(cliente.getSedeLegale() != null ? StringUtility.getStrFromDouble(cliente.getSedeLegale().getDistanzaKm()) : "");
							listaValoriRiga.add(cliente.getSedeLegale() != null ? StringUtility.getStrFromDouble(cliente.getSedeLegale().getOreViaggio()) : "");
							listaValoriRiga.add(cliente.getSedeLegale() != null ? cliente.getSedeLegale().getNote() : "");

							// valori sezione contabile
							listaValoriRiga.add(cliente.getContabile() != null ? cliente.getContabile().getBanca() : "");
							listaValoriRiga.add(cliente.getContabile() != null ? cliente.getContabile().getAbi() : "");
							listaValoriRiga.add(cliente.getContabile() != null ? cliente.getContabile().getCab() : "");
							listaValoriRiga.add(cliente.getContabile() != null ? cliente.getContabile().getIban() : "");
							if (cliente.getContabile() != null && cliente.getContabile().getAliquotaIva() != null) {
								listaValoriRiga.add(cliente.getContabile().getAliquotaIva().getCodice());
							} else {
								listaValoriRiga.add("");
							}
							if (cliente.getContabile() != null && cliente.getContabile().getCondizioniPagamento() != null) {
								listaValoriRiga.add(cliente.getContabile().getCondizioniPagamento().getCodice());
							} else {
								listaValoriRiga.add("");
							}
							listaValoriRiga.add(cliente.getCentroCosto() != null ? cliente.getCentroCosto().getNome() : "");
							listaValoriRiga.add(cliente.getContabile() != null ? cliente.getContabile().getNote() : "");

							// aggiungo la riga alla lista di righe
							listaRighe.add(listaValoriRiga);

						}

					}

				}

				// setto i dati dello sheet
				datiSheet.setListaGruppoColonne(listaGruppoColonne);
				datiSheet.setListaNomiColonne(listaNomiColonne);
				datiSheet.setListaRighe(listaRighe);

				// aggiungo il dati dello sheet alla lista
				listaDatiSheet.add(datiSheet);

			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}

		return listaDatiSheet;

	}
}
