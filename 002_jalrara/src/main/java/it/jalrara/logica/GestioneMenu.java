/*
 * Builds the application's menus. getMappaMenu assembles every menu entry in a fixed insertion
 * order, keyed by a code constant, with a localized title and description, an image path, a
 * JavaScript onclick action and the code of its parent. getHtmlMenu turns the top-level entries
 * into clickable HTML buttons, filtered by a system-wide enable map, the user's own enable map and
 * the user's role. getHtmlMenuUtente renders the same map as a nested list tree, recursing through
 * elencaMenuFigliHtml, and the remaining methods walk parent links downward or upward. Callers
 * build the map with getMappaMenu first and pass it into every other method.
 */
package it.jalrara.logica;

import it.jalrara.bean.Menu;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringUtility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * Has no instance fields, so one instance can serve any number of calls; all state arrives as
 * arguments or lives in the map returned by getMappaMenu. The COD_ constants below must agree
 * across three places: the keys of the menu map, the parent codes stored in each Menu, and the
 * keys of the system and per-user enable maps read by isEnable.
 */
public class GestioneMenu {

    /**
     * Codes of top-level buttons handled by getHtmlMenu. getMappaMenu gives all three the parent
     * code "-", which getHtmlMenuUtente uses to pick the roots of its tree. Changing one of these
     * strings also changes the key looked up in every enable map.
     */
    public static final String COD_PROFILO = "profilo";
    public static final String COD_GESTIONE_USER = "gestioneUser";
    public static final String COD_AREA_PAZIENTE = "areaPaziente";

    /**
     * COD_UTILITY is a top-level button. COD_VIEW_CALENDARIO, COD_VIEW_SCHEDULER and
     * COD_VIEW_ATTIVITA are stored in the map as its children, so they appear under it in the tree
     * built by getHtmlMenuUtente. COD_GENERA_SCHEDA_ATTIVITA is placed under COD_IMPOSTAZIONI by
     * getMappaMenu.
     */
    public static final String COD_UTILITY = "utility";
    public static final String COD_VIEW_CALENDARIO = "viewCalendario";
    public static final String COD_VIEW_SCHEDULER = "viewScheduler";
    public static final String COD_VIEW_ATTIVITA = "viewAttivita";
    public static final String COD_GENERA_SCHEDA_ATTIVITA = "generaSchedaAttivita";
    public static final String COD_INTEGRA_SCHEDA_ATTIVITA = "integraSchedaAttivita";

    /**
     * Stored under COD_UTILITY in the map, as are the two view codes that follow.
     */
    public static final String COD_VIEW_MEDIEMEDIATE = "viewMedieMediate";

    public static final String COD_VIEW_TIMBRATURE = "viewTimbrature";

    public static final String COD_VIEW_REG_POSIZIONE = "viewRegistraPosizione";

    /**
     * COD_INVENTARIO_RAPIDO ends up under COD_MAGAZZINO and COD_CRM under COD_ANAGRAFICHE in
     * getMappaMenu. Keys are case-sensitive, so "CRM" and "Banche" must be spelled exactly so in
     * the enable maps.
     */
    public static final String COD_INVENTARIO_RAPIDO = "inventarioRapido";
    public static final String COD_CRM = "CRM";

    /**
     * COD_ANAGRAFICHE is a top-level button; the codes after it down to COD_MAGAZZINI, plus
     * COD_CRM, are its children in the map.
     */
    public static final String COD_ANAGRAFICHE = "anagrafiche";
    public static final String COD_FORNITORI = "fornitori";
    public static final String COD_CLIENTI = "clienti";
    public static final String COD_TRASPORTATORI = "trasportatori";
    public static final String COD_CONDIZIONI_PAGAMENTO = "condizioniPagamento";
    public static final String COD_ARTICOLI = "articoli";
    public static final String COD_CATEGORIE_ARTICOLI = "categorieArticoli";
    public static final String COD_BANCHE = "Banche";
    public static final String COD_MAGAZZINI = "magazzini";

    /**
     * Top-level warehouse button. COD_MOVIMENTI through COD_COSTI_PREZZI_INPUT, plus
     * COD_INVENTARIO_RAPIDO, hang under it. It is a different key from COD_MAGAZZINI, which sits
     * under COD_ANAGRAFICHE.
     */
    public static final String COD_MAGAZZINO = "magazzino";

    public static final String COD_MOVIMENTI = "movimenti";
    public static final String COD_VIEW_GIACENZE_ARTICOLI = "viewGiacenzeArticoli";
    public static final String COD_CHECK_DISP_ARTICOLI = "checkDispArticoli";
    public static final String COD_CHECK_PREZZI_ARTICOLI = "checkPrezziArticoli";
    public static final String COD_COSTI_PREZZI_INPUT = "costiPrezziInput";

    /**
     * Top-level documents button. Its direct children are the customer and supplier document
     * groups, COD_DDT, COD_FATTURE and the catalogue and cart entries. The concrete actions sit
     * one level further down, so getElencoRicorsivoFigliFromCodiceMenu is needed to reach all of
     * them.
     */
    public static final String COD_DOCUMENTI = "documenti";

    /**
     * Customer document group. Its three nuovo entries all open gestFattura.jsp and differ only in
     * the tipoFatt parameter, while its edit and print views share gruppoFatt=PREORDCON.
     */
    public static final String COD_DOC_CLIENTE = "documentiCliente";
    public static final String COD_NUOVO_ORDINE = "nuovoOrdine";
    public static final String COD_NUOVO_PREVENTIVO = "nuovoPreventivo";
    public static final String COD_NUOVO_CONSUNTIVO = "nuovoConsuntivo";
    public static final String COD_VIEW_MODIFICA_DOC_CLIENTE = "viewModificaDocCliente";
    public static final String COD_VIEW_STAMPA_DOC_CLIENTE = "viewStampaDocCliente";

    /**
     * Supplier document group and its three actions; all three open pages with tipo=ORDINEFORN in
     * the query string.
     */
    public static final String COD_DOC_FORNITORE = "documentiFornitore";
    public static final String COD_NUOVO_ORDINE_FORN = "nuovoOrdineFornitore";
    public static final String COD_VIEW_MODIFICA_DOC_FORN = "viewModificaDocFornitore";
    public static final String COD_VIEW_STAMPA_DOC_FORN = "viewStampaDocFornitore";

    /**
     * DDT group under COD_DOCUMENTI. The standard entries pass tipoDDT=STANDARD, except
     * COD_VIEW_DDT_DA_FATTURARE, which passes no tipoDDT at all.
     */
    public static final String COD_DDT = "DDT";
    public static final String COD_NUOVO_DDT = "nuovoDDT";
    public static final String COD_MODIFICA_DDT = "modificaDDT";
    public static final String COD_STAMPA_DDT = "stampaDDT";
    public static final String COD_VIEW_DDT_DA_CHIUDERE = "viewDDTdaChiudere";
    public static final String COD_VIEW_DDT_DA_FATTURARE = "viewDDTdaFatturare";

    /**
     * The -SI variants reuse the standard DDT pages with tipoDDT=SI and are also children of
     * COD_DDT. The hyphen is part of the key, so enable maps must contain, for example,
     * "nuovoDDT-SI" literally.
     */
    public static final String COD_NUOVO_DDT_SI = "nuovoDDT-SI";
    public static final String COD_VIEW_MODIFICA_DDT_SI = "viewModificaDDT-SI";
    public static final String COD_STAMPA_DDT_SI = "stampaDDT-SI";
    public static final String COD_VIEW_DDT_DA_CHIUDERE_SI = "viewDDTdaChiudere-SI";

    /**
     * Invoice group under COD_DOCUMENTI. The three new-document entries call gestFattura.jsp with
     * tipoFatt STANDARD, NOTACREDITO or ACCOMPAGNATORIA. COD_GENERA_FATTURA_XML opens a page under
     * /settaggi although it is filed under COD_FATTURE.
     */
    public static final String COD_FATTURE = "fatture";
    public static final String COD_NUOVA_FATTURA = "nuovaFattura";
    public static final String COD_NUOVA_NOTA_CREDITO = "nuovaNotaCredito";
    public static final String COD_NUOVA_FATTURA_ACCOMPAGNATORIA = "nuovaFatturaAccompagnatoria";
    public static final String COD_GENERA_FATTURA_XML = "generaFatturaXML";
    public static final String COD_VIEW_MODIFICA_FATTURA = "viewModificaFattura";
    public static final String COD_VIEW_STAMPA_FATTURA = "viewStampaFattura";
    public static final String COD_VIEW_STAMPA_INVIA_FATTURA = "viewStampaInviaFattura";

    /**
     * Catalogue and cart entries, both direct children of COD_DOCUMENTI.
     */
    public static final String COD_TITOLO_CATALOGHI = "titoloCataloghi";
    public static final String COD_TITOLO_CARRELLO = "titoloCarrello";

    /**
     * Accounting button and its children. COD_CENTRO_COSTO is inserted under COD_CONTABILITA and
     * later inserted again under COD_IMPOSTAZIONI; the second put wins, so in the final map it
     * belongs to the settings group.
     */
    public static final String COD_CONTABILITA = "contabilita";
    public static final String COD_DOCUMENTI_INPUT = "documentiInput";
    public static final String COD_IMPORTA_FATTURA_XML = "importaFatturaXML";
    public static final String COD_CENTRO_COSTO = "centroCosto";
    public static final String COD_SALDI_BANCHE = "saldiBanche";
    public static final String COD_RIEPILOGO_CONTABILITA = "riepilogoContabilita";
    public static final String COD_SCADENZARIO = "scadenzario";

    /**
     * Settings button and its children. Among these codes, COD_SET_CREDENZIALI_DB is the only one
     * whose page lives under /opzioni rather than /settaggi.
     */
    public static final String COD_IMPOSTAZIONI = "impostazioni";
    public static final String COD_SET_TIPO_PAY = "setTipoPay";
    public static final String COD_SET_ALIQUOTA = "setAliquota";
    public static final String COD_SET_IMBALLO = "setImballo";
    public static final String COD_SET_ORARIO_LAVORATIVO = "setOrarioLavorativo";
    public static final String COD_SET_UNITA_MISURA = "setUnitaMisura";
    public static final String COD_SET_CAUSALE_MAGAZZINO = "setCausaleMagazzino";
    public static final String COD_SET_APPLICAZIONE = "setApplicazione";
    public static final String COD_SET_MAIL = "setMail";
    public static final String COD_SET_SMS = "setSMS";
    public static final String COD_SET_CREDENZIALI_DB = "setCredenzialiDB";

    /**
     * COD_SET_TEMPLATE is itself a child of COD_IMPOSTAZIONI and the parent of the template codes
     * below, with one exception: COD_SET_TEMPLATE_IMMAGINI is put directly under COD_IMPOSTAZIONI.
     */
    public static final String COD_SET_TEMPLATE = "setTemplate";
    public static final String COD_SET_TEMPLATE_CATALOGO = "setTemplateCatalogo";
    public static final String COD_SET_TEMPLATE_DISTINTA_BASE = "setTemplateDistintaBase";
    public static final String COD_SET_TEMPLATE_CARRELLO = "setTemplateCarrello";
    public static final String COD_SET_TEMPLATE_ORDINE = "setTemplateOrdine";
    public static final String COD_SET_TEMPLATE_PREVENTIVO = "setTemplatePreventivo";
    public static final String COD_SET_TEMPLATE_CONSUNTIVO = "setTemplateConsuntivo";
    public static final String COD_SET_TEMPLATE_ORDINE_FORN = "setTemplateOrdineFornitore";
    public static final String COD_SET_TEMPLATE_DDT = "setTemplateDDT";
    public static final String COD_SET_TEMPLATE_FATTURA = "setTemplateFattura";
    public static final String COD_SET_TEMPLATE_NOTACREDITO = "setTemplateNotaCredito";
    public static final String COD_SET_TEMPLATE_FATTURA_ACCOMPAGNATORIA = "setTemplateFatturaAccompagnatoria";
    public static final String COD_SET_TEMPLATE_MAIL_INVIA_FATTURA = "setTemplateMailInviaFattura";
    public static final String COD_SET_TEMPLATE_MODULI_PAZIENTE = "setTemplateModuliPaziente";
    public static final String COD_SET_TEMPLATE_RIEPILOGO_CONTABILITA = "setTemplateRiepilogoContabilita";
    public static final String COD_SET_TEMPLATE_SCADENZARIO = "setTemplateScadenzario";
    public static final String COD_SET_TEMPLATE_ATTIVITA_DATI = "setTemplateAttivitaDati";
    public static final String COD_SET_TEMPLATE_SCHEDA_ATTIVITA = "setTemplateSchedaAttivita";
    public static final String COD_SET_TEMPLATE_MAIL_SCHEDA_ATTIVITA = "setTemplateMailSchedaAttivita";
    public static final String COD_SET_TEMPLATE_IMMAGINI = "setTemplateImmagini";

    /**
     * COD_TIMBRATRICE and COD_REG_POSIZIONE open configuration pages and are children of
     * COD_IMPOSTAZIONI. They are distinct keys from COD_VIEW_TIMBRATURE and
     * COD_VIEW_REG_POSIZIONE, which sit under COD_UTILITY.
     */
    public static final String COD_TIMBRATRICE = "timbratrice";

    public static final String COD_REG_POSIZIONE = "registraPosizione";

    /**
     * Unlock button, which getHtmlMenu shows only for the Admin role, and its four view entries.
     */
    public static final String COD_SBLOCCA = "sblocca";
    public static final String COD_VIEW_SBLOCCA_DDT = "viewSbloccaDDT";
    public static final String COD_VIEW_SBLOCCA_DDT_SI = "viewSbloccaDDT-SI";
    public static final String COD_VIEW_SBLOCCA_FATTURA = "viewSbloccaFattura";
    public static final String COD_VIEW_SBLOCCA_ORDINE_FORNITORE = "viewSbloccaOrdineFornitore";

    /**
     * COD_GUIDA, COD_NEWTAB and COD_LOGOUT are top-level buttons. For any non-null user they are
     * appended after the role-specific buttons, subject to isEnable. COD_GUIDA_ONLINE, COD_INFO,
     * COD_SUPPORT and COD_SUGGERIMENTI are children of COD_GUIDA.
     */
    public static final String COD_GUIDA = "guida";
    public static final String COD_GUIDA_ONLINE = "guidaOnLine";
    public static final String COD_INFO = "info";
    public static final String COD_SUPPORT = "support";
    public static final String COD_SUGGERIMENTI = "suggerimenti";
    public static final String COD_NEWTAB = "newTab";
    public static final String COD_LOGOUT = "logout";
    /**
     * COD_INDIETRO gets an empty parent code rather than "-". It is therefore neither a root in
     * getHtmlMenuUtente nor the child of any coded entry; it is reached by direct lookup, or by
     * asking for the children of the empty code.
     */
    public static final String COD_INDIETRO = "indietro";

    /**
     * Builds the top bar of image buttons for one user. It first renders one HTML div per
     * top-level code into mappaButtonHtml, keeping the markup only when the system-wide enableMenu
     * allows that code. It then appends those fragments in a fixed order chosen by the user's
     * role, each guarded again by the three-argument isEnable. mappaMenuGenerale must contain
     * every code read here, as the map from getMappaMenu does: a missing entry leaves menu null
     * and the getLink call throws.
     */
    public String getHtmlMenu(Utente utente, String contextPath, HashMap<String, Boolean> enableMenu, LinkedHashMap<String, Menu>mappaMenuGenerale, ResourceBundle rb) {
        // Raw map from each code to either a StringBuilder holding the button markup or the empty
        // string. StringBuilder.append(Object) later calls toString on either, so both kinds
        // append correctly.
        HashMap mappaButtonHtml = new HashMap();
        StringBuilder sb = new StringBuilder();
        String codice;
        Menu menu = null;

        // Each block reads the onclick, image and title from the menu map and wraps them in a div
        // whose onclick attribute runs the stored JavaScript, with the image above the title. For
        // COD_PROFILO built by getMappaMenu with contextPath "/app", the div runs
        // aggiornaFrames('/app/user/modificaProfilo.jsp'); and shows
        // /app/image/menu/b-profilo.png.
        codice=COD_PROFILO;
        menu=mappaMenuGenerale.get(codice);
        sb.append("<div onclick=\"").append(menu.getLink()).append("\">");
        sb.append("    <img src=\"").append(menu.getPathImage()).append("\" /><br/>").append(menu.getTitolo()).append("</div>");
        // With the system flag off, the stored value is the empty string. The role section also
        // re-checks the system map through the three-argument isEnable, so such a button is
        // skipped there too. Only the null-user guide branch relies on this stored blank alone.
        mappaButtonHtml.put(codice, (isEnable(enableMenu, codice) ? sb : ""));

        // A fresh StringBuilder before each block gives every map value its own buffer; reusing
        // one builder would make every entry point to the same growing text.
        sb = new StringBuilder();
        codice=COD_GESTIONE_USER;
        menu=mappaMenuGenerale.get(codice);
        sb.append("<div onclick=\"").append(menu.getLink()).append("\">");
        sb.append("    <img src=\"").append(menu.getPathImage()).append("\" /><br/>").append(menu.getTitolo()).append("</div>");
        mappaButtonHtml.put(codice, (isEnable(enableMenu, codice) ? sb : ""));

        sb = new StringBuilder();
        codice=COD_AREA_PAZIENTE;
        // When utente is null, the patient-area button is still built. Otherwise it is built only
        // if the user's permitted action codes contain ViewCliente; a non-null user must return a
        // non-null collection from getCodAzioniPermesse, or contains throws. If the button is not
        // built, sb stays empty.
        boolean viewCliente = utente!=null?utente.getCodAzioniPermesse().contains("ViewCliente"):true;
        if (viewCliente) {
            menu = mappaMenuGenerale.get(codice);
            sb.append("<div onclick=\"").append(menu.getLink()).append("\">");
            sb.append("    <img src=\"").append(menu.getPathImage()).append("\" /><br/>").append(menu.getTitolo()).append("</div>");
        } else {
            mappaButtonHtml.put(codice, "");
        }
        // This put replaces whatever the else branch stored. The final value is the builder when
        // the system map enables COD_AREA_PAZIENTE, and the empty string otherwise. The builder is
        // itself empty when ViewCliente was missing.
        mappaButtonHtml.put(codice, (isEnable(enableMenu, codice) ? sb : ""));

        sb = new StringBuilder();
        codice=COD_UTILITY;
        menu=mappaMenuGenerale.get(codice);
        sb.append("<div onclick=\"").append(menu.getLink()).append("\">");
        sb.append("    <img src=\"").append(menu.getPathImage()).append("\" /><br/>").append(menu.getTitolo()).append("</div>");
        mappaButtonHtml.put(codice, (isEnable(enableMenu, codice) ? sb : ""));

        sb = new StringBuilder();
        codice=COD_ANAGRAFICHE;
        menu=mappaMenuGenerale.get(codice);
        sb.append("<div onclick=\"").append(menu.getLink()).append("\">");
        sb.append("    <img src=\"").append(menu.getPathImage()).append("\" /><br/>").append(menu.getTitolo()).append("</div>");
        mappaButtonHtml.put(codice, (isEnable(enableMenu, codice) ? sb : ""));

        sb = new StringBuilder();
        codice=COD_MAGAZZINO;
        menu=mappaMenuGenerale.get(codice);
        sb.append("<div onclick=\"").append(menu.getLink()).append("\">");
        sb.append("    <img src=\"").append(menu.getPathImage()).append("\" /><br/>").append(menu.getTitolo()).append("</div>");
        mappaButtonHtml.put(codice, (isEnable(enableMenu, codice) ? sb : ""));

        sb = new StringBuilder();
        codice=COD_CONTABILITA;
        menu = mappaMenuGenerale.get(codice);
        sb.append("<div onclick=\"").append(menu.getLink()).append("\">");
        sb.append("    <img src=\"").append(menu.getPathImage()).append("\" /><br/>").append(menu.getTitolo()).append("</div>");
        mappaButtonHtml.put(codice, (isEnable(enableMenu, codice) ? sb : ""));

        sb = new StringBuilder();
        codice=COD_DOCUMENTI;
        menu = mappaMenuGenerale.get(codice);
        sb.append("<div onclick=\"").append(menu.getLink()).append("\">");
        sb.append("    <img src=\"").append(menu.getPathImage()).append("\" /><br/>").append(menu.getTitolo()).append("</div>");
        mappaButtonHtml.put(codice, (isEnable(enableMenu, codice) ? sb : ""));

        sb = new StringBuilder();
        codice=COD_IMPOSTAZIONI;
        menu = mappaMenuGenerale.get(codice);
        sb.append("<div onclick=\"").append(menu.getLink()).append("\">");
        sb.append("    <img src=\"").append(menu.getPathImage()).append("\" /><br/>").append(menu.getTitolo()).append("</div>");
        mappaButtonHtml.put(codice, (isEnable(enableMenu, codice) ? sb : ""));

        sb = new StringBuilder();
        codice=COD_SBLOCCA;
        menu = mappaMenuGenerale.get(codice);
        sb.append("<div onclick=\"").append(menu.getLink()).append("\">");
        sb.append("    <img src=\"").append(menu.getPathImage()).append("\" /><br/>").append(menu.getTitolo()).append("</div>");
        mappaButtonHtml.put(codice, (isEnable(enableMenu, codice) ? sb : ""));

        sb = new StringBuilder();
        codice=COD_GUIDA;
        menu = mappaMenuGenerale.get(codice);
        sb.append("<div onclick=\"").append(menu.getLink()).append("\">");
        sb.append("    <img src=\"").append(menu.getPathImage()).append("\" /><br/>").append(menu.getTitolo()).append("</div>");
        mappaButtonHtml.put(codice, (isEnable(enableMenu, codice) ? sb : ""));

        // Logout and new-tab buttons are built last, but the append order further down decides
        // where they appear: new tab comes before logout.
        sb = new StringBuilder();
        codice=COD_LOGOUT;
        menu=mappaMenuGenerale.get(codice);
        sb.append("<div onclick=\"").append(menu.getLink()).append("\">");
        sb.append("    <img src=\"").append(menu.getPathImage()).append("\" /><br/>").append(menu.getTitolo()).append("</div>");
        mappaButtonHtml.put(codice, (isEnable(enableMenu, codice) ? sb : ""));

        sb = new StringBuilder();
        codice=COD_NEWTAB;
        menu=mappaMenuGenerale.get(codice);
        sb.append("<div onclick=\"").append(menu.getLink()).append("\">");
        sb.append("    <img src=\"").append(menu.getPathImage()).append("\" /><br/>").append(menu.getTitolo()).append("</div>");
        mappaButtonHtml.put(codice, (isEnable(enableMenu, codice) ? sb : ""));

        // strHtml collects the buttons in display order. mappaButtonHtml only holds the pieces,
        // and a piece appears in the output only when it is appended here.
        StringBuilder strHtml = new StringBuilder();
        // Stays false for a null user, so the guide-only output for an anonymous visitor is never
        // blanked.
        boolean nessunMenuAbilitato = false;
        if (utente!=null) {
            // Role and the create-users flag are compared with equals called on the constant, so a
            // null role or a null flag simply matches nothing instead of throwing.
            String ruolo = utente.getRuolo();
            String creaUtenti = utente.getCreaUtenti();
            // Admin gets profile, user management, settings and unlock, in that order. None of the
            // operational buttons such as COD_MAGAZZINO are appended for this role.
            if ("Admin".equals(ruolo)) {
                if (isEnable(enableMenu, utente, COD_PROFILO)) {
                    strHtml.append(mappaButtonHtml.get(COD_PROFILO));
                }
                // User management needs three conditions: the creaUtenti flag equal to exactly
                // "SI", the system map, and the user's own map. With creaUtenti "si" or "S", the
                // button is skipped.
                if ("SI".equals(creaUtenti) && isEnable(enableMenu, utente, COD_GESTIONE_USER)) {
                    strHtml.append(mappaButtonHtml.get(COD_GESTIONE_USER));
                }
                if (isEnable(enableMenu, utente, COD_IMPOSTAZIONI)) {
                    strHtml.append(mappaButtonHtml.get(COD_IMPOSTAZIONI));
                }
                if (isEnable(enableMenu, utente, COD_SBLOCCA)) {
                    strHtml.append(mappaButtonHtml.get(COD_SBLOCCA));
                }
            } else if ("User".equals(ruolo)) {
                // User gets profile, optional user management, then six operational buttons in
                // fixed order; settings and unlock are not offered to this role. Any other role
                // value falls through both branches and appends nothing here.
                if (isEnable(enableMenu, utente, COD_PROFILO)) {
                    strHtml.append(mappaButtonHtml.get(COD_PROFILO));
                }
                if ("SI".equals(creaUtenti) && isEnable(enableMenu, utente, COD_GESTIONE_USER)) {
                    strHtml.append(mappaButtonHtml.get(COD_GESTIONE_USER));
                }
                if (isEnable(enableMenu, utente, COD_AREA_PAZIENTE)) {
                    strHtml.append(mappaButtonHtml.get(COD_AREA_PAZIENTE));
                }
                if (isEnable(enableMenu, utente, COD_UTILITY)) {
                    strHtml.append(mappaButtonHtml.get(COD_UTILITY));
                }
                if (isEnable(enableMenu, utente, COD_ANAGRAFICHE)) {
                    strHtml.append(mappaButtonHtml.get(COD_ANAGRAFICHE));
                }
                if (isEnable(enableMenu, utente, COD_MAGAZZINO)) {
                    strHtml.append(mappaButtonHtml.get(COD_MAGAZZINO));
                }
                if (isEnable(enableMenu, utente, COD_CONTABILITA)) {
                    strHtml.append(mappaButtonHtml.get(COD_CONTABILITA));
                }
                if (isEnable(enableMenu, utente, COD_DOCUMENTI)) {
                    strHtml.append(mappaButtonHtml.get(COD_DOCUMENTI));
                }
            }
            // Measured before guide, new tab and logout are added: if the role section produced no
            // text, the method returns an empty string even when those three are enabled. Example:
            // role "Guest", or role "User" with all eight of its codes disabled, leaves strHtml
            // empty here, so nessunMenuAbilitato is true and the result is "". An enabled
            // patient-area button without ViewCliente appends "" and does not count either.
            nessunMenuAbilitato = "".equals(strHtml.toString());

            // These three are appended for any role, each still requiring both the system map and
            // the user's map, so they always trail the role buttons.
            if (isEnable(enableMenu, utente, COD_GUIDA)) {
                strHtml.append(mappaButtonHtml.get(COD_GUIDA));
            }

            if (isEnable(enableMenu, utente, COD_NEWTAB)) {
                strHtml.append(mappaButtonHtml.get(COD_NEWTAB));
            }

            if (isEnable(enableMenu, utente, COD_LOGOUT)) {
                strHtml.append(mappaButtonHtml.get(COD_LOGOUT));
            }

        } else {
            // With no user, only the guide fragment is appended, and without a user-level check,
            // since there is no user map. The fragment is still empty unless the system map
            // enables COD_GUIDA.
            strHtml.append(mappaButtonHtml.get(COD_GUIDA));
        }

        // Returns either the concatenated divs or the empty string. There is no surrounding
        // container element, so the caller supplies the layout.
        return (nessunMenuAbilitato ? "" : strHtml.toString());
    }

    /**
     * Reads one flag from a system-level map. A null map gives false. A missing key also gives
     * false: get returns null, unboxing it into the boolean throws NullPointerException, and the
     * empty catch leaves the initial false. So only a stored TRUE enables a code.
     */
    public boolean isEnable(HashMap<String, Boolean> mappaEnable,  String nomeMenu) {
        boolean retVal = false;
        try {
            if (mappaEnable != null) {
                retVal = (Boolean)mappaEnable.get(nomeMenu);
            }
        } catch (Exception e) {}
        return retVal;
    }

    /**
     * A code counts as enabled for a user only when both the system map and the user's own map
     * from getEnableMenu hold TRUE for it. The && order matters: the system check runs first, and
     * a null user or null user map stops evaluation before getEnableMenu().get is called. A
     * missing key in the user map unboxes null, throws inside the try and yields false.
     */
    public boolean isEnable(HashMap<String, Boolean> mappaEnable, Utente utente, String nomeMenu) {
        boolean retVal = false;
        try {
            //il menu deve essere abilitato a sistema
            //il menu deve essere abilitato all'utente
            if (isEnable(mappaEnable, nomeMenu) && utente!=null && utente.getEnableMenu()!=null) {
                retVal = (Boolean)utente.getEnableMenu().get(nomeMenu);
            }
        } catch (Exception e) {}
        return retVal;
    }

    /**
     * Fills an HTML template read from the file nomeFile with one menu entry, replacing each
     * placeholder everywhere it occurs. A null menu puts empty strings in place of image, title,
     * onclick and description, while <CONTENTPATH> is still filled. Being static, it needs no
     * GestioneMenu instance.
     */
    public static String getHtmlElementoMenu(HttpServletRequest request, String nomeFile, Menu menu) {
        // Holds the request's context path, which is substituted only for <CONTENTPATH>. The
        // <IMAGE> placeholder gets the menu's own image path, which getMappaMenu already built
        // from a context path.
        String pathImage = request.getContextPath();
        // The template text is obtained through StringUtility for nomeFile and passed through
        // getStringSenzaACapo before any substitution; every replacement below works on that
        // single string.
        String htmlDiv = StringUtility.getStringSenzaACapo(StringUtility.getStringFromNomeFile(request, nomeFile));
        htmlDiv = htmlDiv.replaceAll("<CONTENTPATH>", pathImage);
        htmlDiv = htmlDiv.replaceAll("<IMAGE>", (menu!=null?menu.getPathImage():""));
        htmlDiv = htmlDiv.replaceAll("<TITOLO>", (menu!=null?menu.getTitolo():""));
        htmlDiv = htmlDiv.replaceAll("<MSGONCLICK>", (menu!=null?menu.getLink():""));
        htmlDiv = htmlDiv.replaceAll("<DESCRIZIONE>", (menu!=null?menu.getDescrizione():""));
        return htmlDiv;
    }

    /**
     * Builds the full set of menu entries, keyed by code, for one context path and resource
     * bundle. A LinkedHashMap keeps iteration in insertion order. getHtmlMenuUtente and
     * getElencoMenuFromCodPadre both iterate it, so the order of the put calls below is the order
     * in which roots and siblings are listed. Titles are read from rb during the call, so a
     * different locale needs a new call.
     */
    public LinkedHashMap<String, Menu> getMappaMenu(String contextPath, ResourceBundle rb) {
        LinkedHashMap<String, Menu> retVal = new LinkedHashMap<>();
//Menu profilo
        String codice = COD_PROFILO, titolo = "", descrizione = "", pathImage = "", onClick = "";
        // Most top-level entries use the same bundle key for title and description, while children
        // mostly use a menu. or titolo. key for the title and a separate descrizione. key. Every
        // getStrLocale lookup here passes "" as its third argument.
        titolo = StringUtility.getStrLocale(rb, "menu.profilo", "");
        descrizione = StringUtility.getStrLocale(rb, "menu.profilo", "");
        pathImage = contextPath + "/image/menu/b-profilo.png";
        onClick = "aggiornaFrames('" + contextPath + "/user/modificaProfilo.jsp');";
        // The values passed, in order: false, the parent code ("-" marks a top-level entry for
        // getHtmlMenuUtente), codice, titolo, descrizione, onClick, pathImage and an empty string.
        // Every entry in this method uses the same false flag and trailing empty string.
        retVal.put(codice, new Menu(false, "-", codice, titolo, descrizione, onClick, pathImage, ""));

//Menu gestioneUser
        codice = COD_GESTIONE_USER;
        titolo = StringUtility.getStrLocale(rb, "menu.gestioneUser", "");
        descrizione = StringUtility.getStrLocale(rb, "menu.gestioneUser", "");
        pathImage = contextPath + "/image/menu/b-utenti.png";
        onClick = "aggiornaFrames('" + contextPath + "/user/viewUser.jsp');";
        retVal.put(codice, new Menu(false, "-", codice, titolo, descrizione, onClick, pathImage, ""));

//Menu areaPaziente
        codice = COD_AREA_PAZIENTE;
        titolo = StringUtility.getStrLocale(rb, "menu.areaPaziente", "");
        descrizione = StringUtility.getStrLocale(rb, "menu.areaPaziente", "");
        pathImage = contextPath + "/image/menu/b-paziente.png";
        onClick = "aggiornaFrames('" + contextPath + "/areaPaziente/gestPaziente.jsp');";
        retVal.put(codice, new Menu(false, "-", codice, titolo, descrizione, onClick, pathImage, ""));

//Menu utility
        codice = COD_UTILITY;
        titolo = StringUtility.getStrLocale(rb, "menu.utility", "");
        descrizione = StringUtility.getStrLocale(rb, "menu.utility", "");
        pathImage = contextPath + "/image/menu/b-utility.png";
        onClick = "aggiornaFrames('" + contextPath + "/utility/menuUtility.jsp');";
        retVal.put(codice, new Menu(false, "-", codice, titolo, descrizione, onClick, pathImage, ""));

        // Child entries name their parent in the second argument, here COD_UTILITY. Their onclick
        // calls aggiornaFrames through top, the topmost browser window. With contextPath "/app"
        // this one becomes top.aggiornaFrames('/app/utility/calendario/viewCalendario.jsp');.
        codice = COD_VIEW_CALENDARIO;
        titolo = StringUtility.getStrLocale(rb, "titolo.viewCalendario", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.viewCalendario", "");
        pathImage = contextPath + "/image/menu/menuJsp/calendar.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/utility/calendario/viewCalendario.jsp');";
        retVal.put(codice, new Menu(false, COD_UTILITY, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_VIEW_ATTIVITA;
        titolo = StringUtility.getStrLocale(rb, "titolo.viewAttivita", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.viewAttivita", "");
        pathImage = contextPath + "/image/menu/menuJsp/attivita.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/utility/attivita/viewAttivita.jsp');";
        retVal.put(codice, new Menu(false, COD_UTILITY, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_VIEW_SCHEDULER;
        titolo = StringUtility.getStrLocale(rb, "titolo.viewScheduler", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.viewScheduler", "");
        pathImage = contextPath + "/image/menu/menuJsp/scheduler.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/utility/attivita/scheduler/viewScheduler.jsp');";
        retVal.put(codice, new Menu(false, COD_UTILITY, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_VIEW_MEDIEMEDIATE;
        titolo = StringUtility.getStrLocale(rb, "titolo.viewMedieMediate", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.viewMedieMediate", "");
        pathImage = contextPath + "/image/menu/menuJsp/funzioni.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/utility/mediaMediataSconti/viewMedieMediate.jsp');";
        retVal.put(codice, new Menu(false, COD_UTILITY, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_VIEW_TIMBRATURE;
        titolo = StringUtility.getStrLocale(rb, "titolo.viewTimbrature", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.viewTimbrature", "");
        pathImage = contextPath + "/image/menu/menuJsp/timbratura.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/utility/timbratura/viewTimbrature.jsp');";
        retVal.put(codice, new Menu(false, COD_UTILITY, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_VIEW_REG_POSIZIONE;
        titolo = StringUtility.getStrLocale(rb, "titolo.registraPosizione", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.registraPosizione", "");
        pathImage = contextPath + "/image/menu/menuJsp/regPosition.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/utility/geolocalizza/viewRegPosizione.jsp');";
        retVal.put(codice, new Menu(false, COD_UTILITY, codice, titolo, descrizione, onClick, pathImage, ""));


//Menu Anagrafiche
        codice = COD_ANAGRAFICHE;
        titolo = StringUtility.getStrLocale(rb, "menu.anagrafiche", "");
        descrizione = StringUtility.getStrLocale(rb, "menu.anagrafiche", "");
        pathImage = contextPath + "/image/menu/b-anagrafiche.png";
        onClick = "aggiornaFrames('" + contextPath + "/anagrafiche/menuAnagrafiche.jsp');";
        retVal.put(codice, new Menu(false, "-", codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_FORNITORI;
        titolo = StringUtility.getStrLocale(rb, "menu.fornitori", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.fornitori", "");
        pathImage = contextPath + "/image/menu/menuJsp/fornitori.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/anagrafiche/fornitori/viewFornitori.jsp');";
        retVal.put(codice, new Menu(false, COD_ANAGRAFICHE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_CLIENTI;
        titolo = StringUtility.getStrLocale(rb, "menu.clienti", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.clienti", "");
        pathImage = contextPath + "/image/menu/menuJsp/clienti.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/anagrafiche/clienti/viewClienti.jsp');";
        retVal.put(codice, new Menu(false, COD_ANAGRAFICHE, codice, titolo, descrizione, onClick, pathImage, ""));

        // Filed under COD_ANAGRAFICHE although its page is under /utility/crm; the tree places
        // entries by parent code only, never by page path.
        codice = COD_CRM;
        titolo = StringUtility.getStrLocale(rb, "menu.CRM", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.CRM", "");
        pathImage = contextPath + "/image/menu/menuJsp/crm.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/utility/crm/viewCrm.jsp');";
        retVal.put(codice, new Menu(false, COD_ANAGRAFICHE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_TRASPORTATORI;
        titolo = StringUtility.getStrLocale(rb, "menu.trasportatori", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.trasportatori", "");
        pathImage = contextPath + "/image/menu/menuJsp/trasportatori.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/anagrafiche/trasportatori/viewTrasportatori.jsp');";
        retVal.put(codice, new Menu(false, COD_ANAGRAFICHE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_CONDIZIONI_PAGAMENTO;
        titolo = StringUtility.getStrLocale(rb, "menu.condizioniPagamento", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.condizioniPagamento", "");
        pathImage = contextPath + "/image/menu/menuJsp/calEuro.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/anagrafiche/condizioniPagamento/viewCondizioniPagamento.jsp');";
        retVal.put(codice, new Menu(false, COD_ANAGRAFICHE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_ARTICOLI;
        titolo = StringUtility.getStrLocale(rb, "menu.articoli", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.articoli", "");
        pathImage = contextPath + "/image/menu/menuJsp/barcode.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/anagrafiche/articoli/viewArticoli.jsp');";
        retVal.put(codice, new Menu(false, COD_ANAGRAFICHE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_CATEGORIE_ARTICOLI;
        titolo = StringUtility.getStrLocale(rb, "menu.categorieArticoli", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.categorieArticoli", "");
        pathImage = contextPath + "/image/menu/menuJsp/categorie.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/anagrafiche/categorieArticoli/viewCategorieArticoli.jsp');";
        retVal.put(codice, new Menu(false, COD_ANAGRAFICHE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_BANCHE;
        titolo = StringUtility.getStrLocale(rb, "menu.Banche", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.banche", "");
        pathImage = contextPath + "/image/menu/menuJsp/banca.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/anagrafiche/banche/viewBanche.jsp');";
        retVal.put(codice, new Menu(false, COD_ANAGRAFICHE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_MAGAZZINI;
        titolo = StringUtility.getStrLocale(rb, "menu.magazzini", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.magazzino", "");
        pathImage = contextPath + "/image/menu/menuJsp/magazzino.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/anagrafiche/magazzini/viewMagazzini.jsp');";
        retVal.put(codice, new Menu(false, COD_ANAGRAFICHE, codice, titolo, descrizione, onClick, pathImage, ""));

        // The warehouse root is inserted after the anagrafiche children, so it follows that
        // subtree in the tree. The tree later lists documenti before contabilita because of
        // insertion order, while getHtmlMenu appends contabilita first; the two orders are
        // independent.
        codice = COD_MAGAZZINO;
        titolo = StringUtility.getStrLocale(rb, "menu.magazzino", "");
        descrizione = StringUtility.getStrLocale(rb, "menu.magazzino", "");
        pathImage = contextPath + "/image/menu/b-magazzino.png";
        onClick = "aggiornaFrames('" + contextPath + "/magazzino/menuMagazzino.jsp');";
        retVal.put(codice, new Menu(false, "-", codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_MOVIMENTI;
        titolo = StringUtility.getStrLocale(rb, "menu.movimenti", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.movimentiMagazzino", "");
        pathImage = contextPath + "/image/menu/menuJsp/movimentiMagazzino.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/magazzino/movimenti/viewMovimentiMagazzino.jsp');";
        retVal.put(codice, new Menu(false, COD_MAGAZZINO, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_VIEW_GIACENZE_ARTICOLI;
        titolo = StringUtility.getStrLocale(rb, "menu.viewGiacenzeArticoli", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.giacenzeArticoli", "");
        pathImage = contextPath + "/image/menu/menuJsp/contabile.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/magazzino/report/viewGiacenzaArticoli.jsp');";
        retVal.put(codice, new Menu(false, COD_MAGAZZINO, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_CHECK_DISP_ARTICOLI;
        titolo = StringUtility.getStrLocale(rb, "menu.checkDispArticoli", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.checkDispArticoli", "");
        pathImage = contextPath + "/image/menu/menuJsp/checkDisp.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/magazzino/produzione/checkDispArticoli.jsp');";
        retVal.put(codice, new Menu(false, COD_MAGAZZINO, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_CHECK_PREZZI_ARTICOLI;
        titolo = StringUtility.getStrLocale(rb, "menu.checkPrezziArticoli", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.checkPrezziArticoli", "");
        pathImage = contextPath + "/image/menu/menuJsp/checkPrezzi.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/magazzino/report/viewPrezziArticoli.jsp');";
        retVal.put(codice, new Menu(false, COD_MAGAZZINO, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_COSTI_PREZZI_INPUT;
        titolo = StringUtility.getStrLocale(rb, "menu.costiPrezziInput", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.costiPrezziInput", "");
        pathImage = contextPath + "/image/menu/menuJsp/cartellaEuro.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/magazzino/CostiPrezziInput/viewModificaCPIn.jsp');";
        retVal.put(codice, new Menu(false, COD_MAGAZZINO, codice, titolo, descrizione, onClick, pathImage, ""));

        // Inserted last among the warehouse children, so it is listed after
        // COD_COSTI_PREZZI_INPUT. Its bundle keys say inventarioVeloce rather than repeating the
        // code's wording.
        codice = COD_INVENTARIO_RAPIDO;
        titolo = StringUtility.getStrLocale(rb, "menu.inventarioVeloce", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.inventarioVeloce", "");
        pathImage = contextPath + "/image/menu/menuJsp/inventarioVeloce.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/magazzino/Inventario/viewInventario.jsp');";
        retVal.put(codice, new Menu(false, COD_MAGAZZINO, codice, titolo, descrizione, onClick, pathImage, ""));

//Menu documenti
        codice = COD_DOCUMENTI;
        titolo = StringUtility.getStrLocale(rb, "menu.documenti", "");
        descrizione = StringUtility.getStrLocale(rb, "menu.documenti", "");
        pathImage = contextPath + "/image/menu/b-documenti.png";
        onClick = "aggiornaFrames('" + contextPath + "/documenti/menuDocumenti.jsp');";
        retVal.put(codice, new Menu(false, "-", codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_DOC_FORNITORE;
        titolo = StringUtility.getStrLocale(rb, "menu.documentiFornitore", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.documentiFornitore", "");
        pathImage = contextPath + "/image/menu/menuJsp/documentiFornitore.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/OrdineFornitore/menuDocumentiFornitore.jsp');";
        // Group entries such as COD_DOC_FORNITORE are both children of COD_DOCUMENTI and parents
        // of the action entries that follow. That two-level nesting is what elencaMenuFigliHtml
        // and elencaFigliMenu recurse through.
        retVal.put(codice, new Menu(false, COD_DOCUMENTI, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_NUOVO_ORDINE_FORN;
        titolo = StringUtility.getStrLocale(rb, "menu.nuovoOrdineFornitore", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.nuovoOrdineFornitore", "");
        pathImage = contextPath + "/image/menu/menuJsp/nuovaFattura.png";
        // The query value is concatenated from fixed literals, so for contextPath "/app" the
        // onclick reads
        // top.aggiornaFrames('/app/documenti/OrdineFornitore/gestOrdineFornitore.jsp?tipo=ORDINEFORN');.
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/OrdineFornitore/gestOrdineFornitore.jsp?tipo=" + "ORDINEFORN" + "');";
        retVal.put(codice, new Menu(false, COD_DOC_FORNITORE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_VIEW_MODIFICA_DOC_FORN;
        titolo = StringUtility.getStrLocale(rb, "menu.viewModificaDocFornitore", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.modificaDocFornitore", "");
        pathImage = contextPath + "/image/menu/menuJsp/trovaModifica.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/OrdineFornitore/viewModificaOrdineFornitore.jsp?tipo=" + "ORDINEFORN" + "');";
        retVal.put(codice, new Menu(false, COD_DOC_FORNITORE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_VIEW_STAMPA_DOC_FORN;
        titolo = StringUtility.getStrLocale(rb, "menu.viewStampaDocFornitore", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.stampaDocFornitore", "");
        pathImage = contextPath + "/image/menu/menuJsp/document-print.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/OrdineFornitore/viewStampaOrdineFornitore.jsp?tipo=" + "ORDINEFORN" + "');";
        retVal.put(codice, new Menu(false, COD_DOC_FORNITORE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_DOC_CLIENTE;
        titolo = StringUtility.getStrLocale(rb, "menu.documentiCliente", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.documentiCliente", "");
        pathImage = contextPath + "/image/menu/menuJsp/documentiCliente.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/Fatture/menuDocumentiCliente.jsp');";
        retVal.put(codice, new Menu(false, COD_DOCUMENTI, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_NUOVO_ORDINE;
        titolo = StringUtility.getStrLocale(rb, "menu.nuovoOrdine", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.nuovoOrdine", "");
        pathImage = contextPath + "/image/menu/menuJsp/nuovaFattura.png";
        // The three nuovo customer entries share gestFattura.jsp and nuovaFattura.png and differ
        // only in tipoFatt: ORDINE, PREVENTIVO or CONSUNTIVO. The invoice group calls the same
        // page with STANDARD, NOTACREDITO or ACCOMPAGNATORIA.
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/Fatture/gestFattura.jsp?tipoFatt=" + "ORDINE" + "');";
        retVal.put(codice, new Menu(false, COD_DOC_CLIENTE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_NUOVO_PREVENTIVO;
        titolo = StringUtility.getStrLocale(rb, "menu.nuovoPreventivo", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.nuovoPreventivo", "");
        pathImage = contextPath + "/image/menu/menuJsp/nuovaFattura.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/Fatture/gestFattura.jsp?tipoFatt=" + "PREVENTIVO" + "');";
        retVal.put(codice, new Menu(false, COD_DOC_CLIENTE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_NUOVO_CONSUNTIVO;
        titolo = StringUtility.getStrLocale(rb, "menu.nuovoConsuntivo", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.nuovoConsuntivo", "");
        pathImage = contextPath + "/image/menu/menuJsp/nuovaFattura.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/Fatture/gestFattura.jsp?tipoFatt=" + "CONSUNTIVO" + "');";
        retVal.put(codice, new Menu(false, COD_DOC_CLIENTE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_VIEW_MODIFICA_DOC_CLIENTE;
        titolo = StringUtility.getStrLocale(rb, "menu.viewModificaDocCliente", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.modificaDocCliente", "");
        pathImage = contextPath + "/image/menu/menuJsp/trovaModifica.png";
        // Customer-document edit and print use gruppoFatt=PREORDCON, while the invoice edit and
        // print entries further down use STDNCRE on the same two pages; the group value is what
        // separates them.
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/Fatture/viewModificaFattura.jsp?gruppoFatt=" + "PREORDCON" + "');";
        retVal.put(codice, new Menu(false, COD_DOC_CLIENTE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_VIEW_STAMPA_DOC_CLIENTE;
        titolo = StringUtility.getStrLocale(rb, "menu.viewStampaDocCliente", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.stampaDocCliente", "");
        pathImage = contextPath + "/image/menu/menuJsp/document-print.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/Fatture/viewStampaFattura.jsp?gruppoFatt=" + "PREORDCON" + "');";
        retVal.put(codice, new Menu(false, COD_DOC_CLIENTE, codice, titolo, descrizione, onClick, pathImage, ""));

//Menu DDT
        codice = COD_DDT;
        // COD_DDT is a child of COD_DOCUMENTI and the parent of nine DDT entries, standard and -SI
        // alike.
        titolo = StringUtility.getStrLocale(rb, "menu.DDT", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.DDT", "");
        pathImage = contextPath + "/image/menu/menuJsp/DDT.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/DDT/menuDDT.jsp');";
        retVal.put(codice, new Menu(false, COD_DOCUMENTI, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_NUOVO_DDT;
        titolo = StringUtility.getStrLocale(rb, "menu.nuovoDDT", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.nuovoDDT", "");
        pathImage = contextPath + "/image/menu/menuJsp/nuovoDDT.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/DDT/gestDDT.jsp?tipoDDT=" + "STANDARD" + "');";
        retVal.put(codice, new Menu(false, COD_DDT, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_MODIFICA_DDT;
        titolo = StringUtility.getStrLocale(rb, "menu.viewModificaDDT", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.modificaDDT", "");
        pathImage = contextPath + "/image/menu/menuJsp/edit.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/DDT/viewModificaDDT.jsp?tipoDDT=" + "STANDARD" + "');";
        retVal.put(codice, new Menu(false, COD_DDT, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_STAMPA_DDT;
        titolo = StringUtility.getStrLocale(rb, "menu.stampaDDT", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.stampaDDT", "");
        pathImage = contextPath + "/image/menu/menuJsp/edit.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/DDT/viewStampaDDT.jsp?tipoDDT=" + "STANDARD" + "');";
        retVal.put(codice, new Menu(false, COD_DDT, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_VIEW_DDT_DA_CHIUDERE;
        titolo = StringUtility.getStrLocale(rb, "menu.viewDDTdaChiudere", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.viewDDTdaChiudere", "");
        pathImage = contextPath + "/image/menu/menuJsp/DDTdaChiudere.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/DDT/viewDDTdaChiudere.jsp?tipoDDT=" + "STANDARD" + "');";
        retVal.put(codice, new Menu(false, COD_DDT, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_VIEW_DDT_DA_FATTURARE;
        titolo = StringUtility.getStrLocale(rb, "menu.viewDDTdaFatturare", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.viewDDTdaFatturare", "");
        pathImage = contextPath + "/image/menu/menuJsp/DDTdaFatturare.png";
        // The only DDT entry without a tipoDDT parameter, and no -SI counterpart exists among the
        // constants.
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/DDT/viewDDTdaFatturare.jsp');";
        retVal.put(codice, new Menu(false, COD_DDT, codice, titolo, descrizione, onClick, pathImage, ""));

        // Same gestDDT.jsp page as the standard new entry, selected by tipoDDT=SI; this entry also
        // has its own -SI title and description keys.
        codice = COD_NUOVO_DDT_SI;
        titolo = StringUtility.getStrLocale(rb, "menu.nuovoDDT-SI", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.nuovoDDT-SI", "");
        pathImage = contextPath + "/image/menu/menuJsp/nuovoDDT.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/DDT/gestDDT.jsp?tipoDDT=" + "SI" + "');";
        retVal.put(codice, new Menu(false, COD_DDT, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_VIEW_MODIFICA_DDT_SI;
        titolo = StringUtility.getStrLocale(rb, "menu.viewModificaDDT-SI", "");
        // The -SI edit, print and closing views reuse the descrizione keys of their standard twins
        // but keep their own menu.*-SI title keys.
        descrizione = StringUtility.getStrLocale(rb, "descrizione.modificaDDT", "");
        pathImage = contextPath + "/image/menu/menuJsp/edit.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/DDT/viewModificaDDT.jsp?tipoDDT=" + "SI" + "');";
        retVal.put(codice, new Menu(false, COD_DDT, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_STAMPA_DDT_SI;
        titolo = StringUtility.getStrLocale(rb, "menu.stampaDDT-SI", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.stampaDDT", "");
        pathImage = contextPath + "/image/menu/menuJsp/document-print.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/DDT/viewStampaDDT.jsp?tipoDDT=" + "SI" + "');";
        retVal.put(codice, new Menu(false, COD_DDT, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_VIEW_DDT_DA_CHIUDERE_SI;
        titolo = StringUtility.getStrLocale(rb, "menu.viewDDTdaChiudere-SI", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.viewDDTdaChiudere", "");
        pathImage = contextPath + "/image/menu/menuJsp/DDTdaChiudere.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/DDT/viewDDTdaChiudere.jsp?tipoDDT=" + "SI" + "');";
        retVal.put(codice, new Menu(false, COD_DDT, codice, titolo, descrizione, onClick, pathImage, ""));

//Menu fatture
        codice = COD_FATTURE;
        // Invoice group, a child of COD_DOCUMENTI and the parent of the invoice actions that
        // follow.
        titolo = StringUtility.getStrLocale(rb, "menu.fatture", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.fatture", "");
        pathImage = contextPath + "/image/menu/menuJsp/fattura.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/Fatture/menuFattura.jsp');";
        retVal.put(codice, new Menu(false, COD_DOCUMENTI, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_NUOVA_FATTURA;
        titolo = StringUtility.getStrLocale(rb, "menu.nuovaFattura", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.nuovafattura", "");
        pathImage = contextPath + "/image/menu/menuJsp/nuovaFattura.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/Fatture/gestFattura.jsp?tipoFatt=" + "STANDARD" + "');";
        retVal.put(codice, new Menu(false, COD_FATTURE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_NUOVA_NOTA_CREDITO;
        titolo = StringUtility.getStrLocale(rb, "menu.nuovaNotaCredito", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.nuovaNotaCredito", "");
        pathImage = contextPath + "/image/menu/menuJsp/nuovaFattura.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/Fatture/gestFattura.jsp?tipoFatt=" + "NOTACREDITO" + "');";
        retVal.put(codice, new Menu(false, COD_FATTURE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_NUOVA_FATTURA_ACCOMPAGNATORIA;
        titolo = StringUtility.getStrLocale(rb, "menu.nuovaAccompagnatoria", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.nuovaAccompagnatoria", "");
        pathImage = contextPath + "/image/menu/menuJsp/nuovaAccompagnatoria.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/Fatture/gestFattura.jsp?tipoFatt=" + "ACCOMPAGNATORIA" + "');";
        retVal.put(codice, new Menu(false, COD_FATTURE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_GENERA_FATTURA_XML;
        titolo = StringUtility.getStrLocale(rb, "menu.gestFattElettronica", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.setFattElettronica", "");
        pathImage = contextPath + "/image/menu/menuJsp/fatturaXML.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/fatturaXML/modificaConfigFatturaXML.jsp');";
        // Filed under COD_FATTURE but opens the electronic-invoice configuration page under
        // /settaggi. Its bundle keys, menu.gestFattElettronica and descrizione.setFattElettronica,
        // do not follow the code's own name.
        retVal.put(codice, new Menu(false, COD_FATTURE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_VIEW_MODIFICA_FATTURA;
        titolo = StringUtility.getStrLocale(rb, "menu.viewModificaFattura", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.modificaFattura", "");
        pathImage = contextPath + "/image/menu/menuJsp/trovaModifica.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/Fatture/viewModificaFattura.jsp?gruppoFatt=" + "STDNCRE" + "');";
        retVal.put(codice, new Menu(false, COD_FATTURE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_VIEW_STAMPA_FATTURA;
        titolo = StringUtility.getStrLocale(rb, "menu.viewStampaFattura", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.stampaFatture", "");
        pathImage = contextPath + "/image/menu/menuJsp/document-print.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/Fatture/viewStampaFattura.jsp?gruppoFatt=" + "STDNCRE" + "');";
        retVal.put(codice, new Menu(false, COD_FATTURE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_VIEW_STAMPA_INVIA_FATTURA;
        titolo = StringUtility.getStrLocale(rb, "menu.viewStampaInviaFattura", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.viewStampaInviaFattura", "");
        pathImage = contextPath + "/image/menu/menuJsp/document-printSend.png";
        // Same page and group as the print entry above, plus invioMailEnable=true joined with an
        // ampersand inside the quoted address. The two entries differ only in that parameter, the
        // image and the bundle keys.
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/Fatture/viewStampaFattura.jsp?gruppoFatt=" + "STDNCRE" + "&invioMailEnable=true');";
        retVal.put(codice, new Menu(false, COD_FATTURE, codice, titolo, descrizione, onClick, pathImage, ""));

        // Catalogue and cart hang directly under COD_DOCUMENTI, after the invoice group, so they
        // close the documents subtree.
        codice = COD_TITOLO_CATALOGHI;
        titolo = StringUtility.getStrLocale(rb, "menu.titoloCataloghi", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.cataloghi", "");
        pathImage = contextPath + "/image/menu/menuJsp/catalogo.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/cataloghi/viewCataloghi.jsp');";
        retVal.put(codice, new Menu(false, COD_DOCUMENTI, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_TITOLO_CARRELLO;
        titolo = StringUtility.getStrLocale(rb, "menu.titoloCarrello", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.carrello", "");
        pathImage = contextPath + "/image/menu/menuJsp/templateCarrello.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/carrelli/carrelloCli.jsp');";
        retVal.put(codice, new Menu(false, COD_DOCUMENTI, codice, titolo, descrizione, onClick, pathImage, ""));

//Menu contabilita
        codice = COD_CONTABILITA;
        // From this entry onward, the top-level entries call top.aggiornaFrames, except
        // COD_NEWTAB, which uses window.open. The earlier top-level entries call aggiornaFrames
        // directly.
        titolo = StringUtility.getStrLocale(rb, "menu.contabilita", "");
        descrizione = StringUtility.getStrLocale(rb, "menu.contabilita", "");
        pathImage = contextPath + "/image/menu/b-contabilita.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/contabilita/menuContabilita.jsp');";
        retVal.put(codice, new Menu(false, "-", codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_DOCUMENTI_INPUT;
        titolo = StringUtility.getStrLocale(rb, "menu.documentiInput", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.documentiInput", "");
        pathImage = contextPath + "/image/menu/menuJsp/cartella.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/contabilita/DocInput/viewModificaDocIn.jsp');";
        retVal.put(codice, new Menu(false, COD_CONTABILITA, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_CENTRO_COSTO;
        titolo = StringUtility.getStrLocale(rb, "menu.centroCosto", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.centroCosto", "");
        pathImage = contextPath + "/image/menu/menuJsp/centroCosti.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/contabilita/centroCosto/viewCentroCosto.jsp');";
        retVal.put(codice, new Menu(false, COD_CONTABILITA, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_SALDI_BANCHE;
        titolo = StringUtility.getStrLocale(rb, "menu.saldiBanche", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.saldiBanche", "");
        pathImage = contextPath + "/image/menu/menuJsp/banca.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/contabilita/viewSaldiBanche.jsp');";
        retVal.put(codice, new Menu(false, COD_CONTABILITA, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_RIEPILOGO_CONTABILITA;
        titolo = StringUtility.getStrLocale(rb, "menu.riepilogoContabilita", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.riepilogoContabilita", "");
        pathImage = contextPath + "/image/menu/menuJsp/riepilogoContabilita.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/contabilita/viewRiepilogoContabilita.jsp');";
        retVal.put(codice, new Menu(false, COD_CONTABILITA, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_SCADENZARIO;
        titolo = StringUtility.getStrLocale(rb, "menu.scadenzario", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.scadenzario", "");
        pathImage = contextPath + "/image/menu/menuJsp/calEuro.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/contabilita/viewScadenzario.jsp');";
        retVal.put(codice, new Menu(false, COD_CONTABILITA, codice, titolo, descrizione, onClick, pathImage, ""));

        // Last child of COD_CONTABILITA in insertion order. Because COD_CENTRO_COSTO is later
        // moved away, the accounting subtree ends up with five children.
        codice = COD_IMPORTA_FATTURA_XML;
        titolo = StringUtility.getStrLocale(rb, "menu.importaFattXml", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.importaFattXml", "");
        pathImage = contextPath + "/image/menu/menuJsp/importXML.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/contabilita/FatturaXml/viewImportFattXml.jsp');";
        retVal.put(codice, new Menu(false, COD_CONTABILITA, codice, titolo, descrizione, onClick, pathImage, ""));

//Menu impostazioni
        codice = COD_IMPOSTAZIONI;
        // Settings root. Its children come from this section plus the re-inserted
        // COD_CENTRO_COSTO, COD_SET_TEMPLATE_IMMAGINI and the three configuration entries at the
        // end.
        titolo = StringUtility.getStrLocale(rb, "menu.settaggi", "");
        descrizione = StringUtility.getStrLocale(rb, "menu.settaggi", "");
        pathImage = contextPath + "/image/menu/b-impostazioni.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/menuImpostazioni.jsp');";
        retVal.put(codice, new Menu(false, "-", codice, titolo, descrizione, onClick, pathImage, ""));

            // The deeper indentation of these settings entries is layout only; COD_IMPOSTAZIONI as
            // the parent code is what nests them.
            codice = COD_SET_TIPO_PAY;
            titolo = StringUtility.getStrLocale(rb, "menu.tipoPay", "");
            descrizione = StringUtility.getStrLocale(rb, "descrizione.setTipoPay", "");
            pathImage = contextPath + "/image/menu/menuJsp/coins.png";
            onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/tipoPay/viewTipoPay.jsp');";
            retVal.put(codice, new Menu(false, COD_IMPOSTAZIONI, codice, titolo, descrizione, onClick, pathImage, ""));

            codice = COD_SET_ALIQUOTA;
            titolo = StringUtility.getStrLocale(rb, "menu.aliquota", "");
            descrizione = StringUtility.getStrLocale(rb, "descrizione.setAliquota", "");
            pathImage = contextPath + "/image/menu/menuJsp/calculator.png";
            onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/aliquota/viewAliquota.jsp');";
            retVal.put(codice, new Menu(false, COD_IMPOSTAZIONI, codice, titolo, descrizione, onClick, pathImage, ""));

            codice = COD_SET_IMBALLO;
            titolo = StringUtility.getStrLocale(rb, "menu.imballo", "");
            descrizione = StringUtility.getStrLocale(rb, "descrizione.setImballo", "");
            pathImage = contextPath + "/image/menu/menuJsp/imballo.png";
            onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/imballo/viewImballo.jsp');";
            retVal.put(codice, new Menu(false, COD_IMPOSTAZIONI, codice, titolo, descrizione, onClick, pathImage, ""));

            codice = COD_SET_ORARIO_LAVORATIVO;
            titolo = StringUtility.getStrLocale(rb, "menu.orarioLavorativo", "");
            descrizione = StringUtility.getStrLocale(rb, "descrizione.setOrarioLavorativo", "");
            pathImage = contextPath + "/image/menu/menuJsp/orologio.png";
            onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/orarioLavorativo/viewOrarioLav.jsp');";
            retVal.put(codice, new Menu(false, COD_IMPOSTAZIONI, codice, titolo, descrizione, onClick, pathImage, ""));

            codice = COD_SET_UNITA_MISURA;
            titolo = StringUtility.getStrLocale(rb, "menu.unitaMisura", "");
            descrizione = StringUtility.getStrLocale(rb, "descrizione.setUnitaMisura", "");
            pathImage = contextPath + "/image/menu/menuJsp/unitaMisura.png";
            onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/unitaMisura/viewUnitaMisura.jsp');";
            retVal.put(codice, new Menu(false, COD_IMPOSTAZIONI, codice, titolo, descrizione, onClick, pathImage, ""));

            codice = COD_SET_CAUSALE_MAGAZZINO;
            titolo = StringUtility.getStrLocale(rb, "menu.causaleMagazzino", "");
            descrizione = StringUtility.getStrLocale(rb, "descrizione.setCausaleMagazzino", "");
            pathImage = contextPath + "/image/menu/menuJsp/options.png";
            onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/causaleMagazzino/viewCausaleMagazzino.jsp');";
            retVal.put(codice, new Menu(false, COD_IMPOSTAZIONI, codice, titolo, descrizione, onClick, pathImage, ""));

            // COD_CENTRO_COSTO was already put under COD_CONTABILITA; this put overwrites it with
            // the same title, image and page but parent COD_IMPOSTAZIONI. A LinkedHashMap keeps a
            // key's original position on re-insertion, so the entry is still iterated among the
            // accounting entries. As a result, it is listed first among the settings children,
            // ahead of COD_SET_TIPO_PAY.
            codice = COD_CENTRO_COSTO;
            titolo = StringUtility.getStrLocale(rb, "menu.centroCosto", "");
            descrizione = StringUtility.getStrLocale(rb, "descrizione.centroCosto", "");
            pathImage = contextPath + "/image/menu/menuJsp/centroCosti.png";
            onClick = "top.aggiornaFrames('" + contextPath + "/contabilita/centroCosto/viewCentroCosto.jsp');";
            retVal.put(codice, new Menu(false, COD_IMPOSTAZIONI, codice, titolo, descrizione, onClick, pathImage, ""));

            codice = COD_SET_APPLICAZIONE;
            titolo = StringUtility.getStrLocale(rb, "menu.modificaConfigApp", "");
            descrizione = StringUtility.getStrLocale(rb, "descrizione.setApplicazione", "");
            pathImage = contextPath + "/image/menu/menuJsp/configure.png";
            onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/applicazione/modificaConfigApp.jsp');";
            retVal.put(codice, new Menu(false, COD_IMPOSTAZIONI, codice, titolo, descrizione, onClick, pathImage, ""));

            codice = COD_SET_MAIL;
            titolo = StringUtility.getStrLocale(rb, "menu.modificaConfigMail", "");
            descrizione = StringUtility.getStrLocale(rb, "descrizione.setMail", "");
            pathImage = contextPath + "/image/menu/menuJsp/mail.png";
            onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/applicazione/modificaConfigMail.jsp');";
            retVal.put(codice, new Menu(false, COD_IMPOSTAZIONI, codice, titolo, descrizione, onClick, pathImage, ""));

            codice = COD_SET_SMS;
            titolo = StringUtility.getStrLocale(rb, "menu.modificaConfigSMS", "");
            descrizione = StringUtility.getStrLocale(rb, "descrizione.setSMS", "");
            pathImage = contextPath + "/image/menu/menuJsp/sms.png";
            onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/applicazione/modificaConfigSMS.jsp');";
            retVal.put(codice, new Menu(false, COD_IMPOSTAZIONI, codice, titolo, descrizione, onClick, pathImage, ""));

            // Its page sits under /opzioni instead of /settaggi, but the tree still files it under
            // settings through its parent code.
            codice = COD_SET_CREDENZIALI_DB;
            titolo = StringUtility.getStrLocale(rb, "menu.modificaCredenzialiDB", "");
            descrizione = StringUtility.getStrLocale(rb, "descrizione.setCredenzialiDB", "");
            pathImage = contextPath + "/image/menu/menuJsp/database.png";
            onClick = "top.aggiornaFrames('" + contextPath + "/opzioni/inserisciCredenzialiDB.jsp');";
            retVal.put(codice, new Menu(false, COD_IMPOSTAZIONI, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_SET_TEMPLATE;
        titolo = StringUtility.getStrLocale(rb, "menu.gestTemplate", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.setTemplate", "");
        pathImage = contextPath + "/image/menu/menuJsp/template.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/template/menuTemplate.jsp');";
        // Template management is a child of COD_IMPOSTAZIONI and the parent of the template pages
        // below, giving the path impostazioni, setTemplate, page. getElencoCodicePadriRicorsivo
        // for COD_SET_TEMPLATE_DDT therefore returns setTemplate, then impostazioni.
        retVal.put(codice, new Menu(false, COD_IMPOSTAZIONI, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_SET_TEMPLATE_CATALOGO;
        titolo = StringUtility.getStrLocale(rb, "menu.gestTemplateCatalogo", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.setTemplateCatalogo", "");
        pathImage = contextPath + "/image/menu/menuJsp/templateCatalogo.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/template/cataloghi/viewTemplateCataloghi.jsp');";
        retVal.put(codice, new Menu(false, COD_SET_TEMPLATE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_SET_TEMPLATE_DISTINTA_BASE;
        titolo = StringUtility.getStrLocale(rb, "menu.gestTemplateDistintaBase", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.setTemplateDistintaBase", "");
        pathImage = contextPath + "/image/menu/menuJsp/templateDistintaBase.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/template/gestTemplateDistintaBase.jsp');";
        retVal.put(codice, new Menu(false, COD_SET_TEMPLATE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_SET_TEMPLATE_CARRELLO;
        titolo = StringUtility.getStrLocale(rb, "menu.gestTemplateCarrello", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.setTemplateCarrello", "");
        pathImage = contextPath + "/image/menu/menuJsp/templateCarrello.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/template/gestTemplateCarrello.jsp');";
        retVal.put(codice, new Menu(false, COD_SET_TEMPLATE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_SET_TEMPLATE_ORDINE;
        titolo = StringUtility.getStrLocale(rb, "menu.gestTemplateOrdine", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.setTemplateOrdine", "");
        pathImage = contextPath + "/image/menu/menuJsp/templateOrdini.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/template/gestTemplateOrdine.jsp');";
        retVal.put(codice, new Menu(false, COD_SET_TEMPLATE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_SET_TEMPLATE_PREVENTIVO;
        titolo = StringUtility.getStrLocale(rb, "menu.gestTemplatePreventivo", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.setTemplatePreventivo", "");
        pathImage = contextPath + "/image/menu/menuJsp/templatePreventivo.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/template/gestTemplatePreventivo.jsp');";
        retVal.put(codice, new Menu(false, COD_SET_TEMPLATE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_SET_TEMPLATE_CONSUNTIVO;
        titolo = StringUtility.getStrLocale(rb, "menu.gestTemplateConsuntivo", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.setTemplateConsuntivo", "");
        pathImage = contextPath + "/image/menu/menuJsp/templateConsuntivo.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/template/gestTemplateConsuntivo.jsp');";
        retVal.put(codice, new Menu(false, COD_SET_TEMPLATE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_SET_TEMPLATE_ORDINE_FORN;
        titolo = StringUtility.getStrLocale(rb, "menu.gestTemplateOrdineFornitore", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.setTemplateOrdineFornitore", "");
        pathImage = contextPath + "/image/menu/menuJsp/templateOrdiniFornitore.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/template/gestTemplateOrdineFornitore.jsp');";
        retVal.put(codice, new Menu(false, COD_SET_TEMPLATE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_SET_TEMPLATE_DDT;
        titolo = StringUtility.getStrLocale(rb, "menu.gestTemplateDDT", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.setTemplateDDT", "");
        pathImage = contextPath + "/image/menu/menuJsp/DDT.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/template/gestTemplateDDT.jsp');";
        retVal.put(codice, new Menu(false, COD_SET_TEMPLATE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_SET_TEMPLATE_FATTURA;
        titolo = StringUtility.getStrLocale(rb, "menu.gestTemplateFattura", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.setTemplateFattura", "");
        pathImage = contextPath + "/image/menu/menuJsp/fattura.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/template/gestTemplateFattura.jsp');";
        retVal.put(codice, new Menu(false, COD_SET_TEMPLATE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_SET_TEMPLATE_NOTACREDITO;
        titolo = StringUtility.getStrLocale(rb, "menu.gestTemplateNotaCredito", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.setTemplateNotaCredito", "");
        pathImage = contextPath + "/image/menu/menuJsp/fattura.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/template/gestTemplateNotaCredito.jsp');";
        retVal.put(codice, new Menu(false, COD_SET_TEMPLATE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_SET_TEMPLATE_FATTURA_ACCOMPAGNATORIA;
        titolo = StringUtility.getStrLocale(rb, "menu.gestTemplateFatturaAccompagnatoria", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.setTemplateFatturaAccompagnatoria", "");
        pathImage = contextPath + "/image/menu/menuJsp/fattura.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/template/gestTemplateFatturaAccompagnatoria.jsp');";
        retVal.put(codice, new Menu(false, COD_SET_TEMPLATE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_SET_TEMPLATE_MAIL_INVIA_FATTURA;
        titolo = StringUtility.getStrLocale(rb, "menu.gestTemplateMailInviaFattura", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.setTemplateMailInviaFattura", "");
        pathImage = contextPath + "/image/menu/menuJsp/fatturaInviaMail.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/template/gestTemplateMailInviaFattura.jsp');";
        retVal.put(codice, new Menu(false, COD_SET_TEMPLATE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_SET_TEMPLATE_MODULI_PAZIENTE;
        titolo = StringUtility.getStrLocale(rb, "menu.gestTemplateModuliPaziente", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.setTemplateModuliPaziente", "");
        pathImage = contextPath + "/image/menu/menuJsp/moduloPaziente.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/template/gestTemplateModuliPaziente.jsp');";
        retVal.put(codice, new Menu(false, COD_SET_TEMPLATE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_SET_TEMPLATE_RIEPILOGO_CONTABILITA;
        titolo = StringUtility.getStrLocale(rb, "menu.gestTemplateRiepilogoContabilita", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.setTemplateRiepilogoContabilita", "");
        pathImage = contextPath + "/image/menu/menuJsp/riepilogoContabilita.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/template/gestTemplateRiepilogoContabilita.jsp');";
        retVal.put(codice, new Menu(false, COD_SET_TEMPLATE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_SET_TEMPLATE_SCADENZARIO;
        titolo = StringUtility.getStrLocale(rb, "menu.gestTemplateScadenzario", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.setTemplateScadenzario", "");
        pathImage = contextPath + "/image/menu/menuJsp/calEuro.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/template/gestTemplateScadenzario.jsp');";
        retVal.put(codice, new Menu(false, COD_SET_TEMPLATE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_SET_TEMPLATE_ATTIVITA_DATI;
        titolo = StringUtility.getStrLocale(rb, "menu.gestTemplateAttivitaDati", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.setTemplateAttivitaDati", "");
        pathImage = contextPath + "/image/menu/menuJsp/attivitaDati.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/template/gestTemplateAttivitaDati.jsp');";
        retVal.put(codice, new Menu(false, COD_SET_TEMPLATE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_SET_TEMPLATE_SCHEDA_ATTIVITA;
        titolo = StringUtility.getStrLocale(rb, "menu.gestTemplateSchedaAttivita", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.setTemplateSchedaAttivita", "");
        pathImage = contextPath + "/image/menu/menuJsp/iPadPen.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/template/gestTemplateSchedaAttivita.jsp');";
        retVal.put(codice, new Menu(false, COD_SET_TEMPLATE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_SET_TEMPLATE_MAIL_SCHEDA_ATTIVITA;
        titolo = StringUtility.getStrLocale(rb, "menu.gestTemplateMailSchedaAttivita", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.setTemplateMailSchedaAttivita", "");
        pathImage = contextPath + "/image/menu/menuJsp/schedaAttivitaMail.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/template/gestTemplateMailSchedaAttivita.jsp');";
        retVal.put(codice, new Menu(false, COD_SET_TEMPLATE, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_SET_TEMPLATE_IMMAGINI;
        titolo = StringUtility.getStrLocale(rb, "menu.gestTemplateImmagini", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.setTemplateImmagini", "");
        pathImage = contextPath + "/image/menu/menuJsp/immagini.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/template/gestTemplateImmagini.jsp');";
        // Unlike its template neighbours, this entry names COD_IMPOSTAZIONI as its parent, so it
        // is a sibling of COD_SET_TEMPLATE rather than its child.
        retVal.put(codice, new Menu(false, COD_IMPOSTAZIONI, codice, titolo, descrizione, onClick, pathImage, ""));

        // COD_TIMBRATRICE, COD_REG_POSIZIONE and COD_GENERA_SCHEDA_ATTIVITA are all children of
        // COD_IMPOSTAZIONI, and each opens a modificaConfig page under /settaggi.
        codice = COD_TIMBRATRICE;
        titolo = StringUtility.getStrLocale(rb, "menu.gestTimbratura", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.setTimbratura", "");
        pathImage = contextPath + "/image/menu/menuJsp/timbratura.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/timbratura/modificaConfigTimbratura.jsp');";
        retVal.put(codice, new Menu(false, COD_IMPOSTAZIONI, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_REG_POSIZIONE;
        titolo = StringUtility.getStrLocale(rb, "menu.gestRegPosizione", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.setRegPosizione", "");
        pathImage = contextPath + "/image/menu/menuJsp/regPosition.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/registraPosizione/modificaConfigRegPos.jsp');";
        retVal.put(codice, new Menu(false, COD_IMPOSTAZIONI, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_GENERA_SCHEDA_ATTIVITA;
        titolo = StringUtility.getStrLocale(rb, "menu.gestSchedaAttivita", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.setSchedaAttivita", "");
        pathImage = contextPath + "/image/menu/menuJsp/iPadPen.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/settaggi/schedaAttivita/modificaConfigSchedaAttivita.jsp');";
        retVal.put(codice, new Menu(false, COD_IMPOSTAZIONI, codice, titolo, descrizione, onClick, pathImage, ""));

//Menu sblocca
        codice = COD_SBLOCCA;
        // Unlike most top-level entries, its description uses the separate key
        // descrizione.sblocca. getHtmlMenu shows this button only for the Admin role.
        titolo = StringUtility.getStrLocale(rb, "menu.sblocca", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.sblocca", "");
        pathImage = contextPath + "/image/menu/b-sblocca.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/menuSblocca.jsp');";
        retVal.put(codice, new Menu(false, "-", codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_VIEW_SBLOCCA_DDT;
        titolo = StringUtility.getStrLocale(rb, "menu.viewSbloccaDDT", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.sbloccaDDT", "");
        pathImage = contextPath + "/image/menu/menuJsp/DDT.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/DDT/viewSbloccaDDT.jsp');";
        retVal.put(codice, new Menu(false, COD_SBLOCCA, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_VIEW_SBLOCCA_DDT_SI;
        titolo = StringUtility.getStrLocale(rb, "menu.viewSbloccaDDT-SI", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.sbloccaDDT-SI", "");
        pathImage = contextPath + "/image/menu/menuJsp/DDT.png";
        // Same page as the standard DDT unlock entry, selected by tipoDDT=SI; the standard entry
        // passes no tipoDDT.
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/DDT/viewSbloccaDDT.jsp?tipoDDT=" + "SI" + "');";
        retVal.put(codice, new Menu(false, COD_SBLOCCA, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_VIEW_SBLOCCA_FATTURA;
        titolo = StringUtility.getStrLocale(rb, "menu.viewSbloccaFattura", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.sbloccaFattura", "");
        pathImage = contextPath + "/image/menu/menuJsp/fattura.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/Fatture/viewSbloccaFattura.jsp');";
        retVal.put(codice, new Menu(false, COD_SBLOCCA, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_VIEW_SBLOCCA_ORDINE_FORNITORE;
        titolo = StringUtility.getStrLocale(rb, "menu.viewSbloccaOrdineFornitore", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.sbloccaOrdineFornitore", "");
        pathImage = contextPath + "/image/menu/menuJsp/fattura.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/documenti/OrdineFornitore/viewSbloccaOrdineFornitore.jsp');";
        retVal.put(codice, new Menu(false, COD_SBLOCCA, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_GUIDA;
        // The guide button is the only top-level entry getHtmlMenu emits for a null user, and it
        // uses distinct help keys for title and description.
        titolo = StringUtility.getStrLocale(rb, "menu.help", "");
        descrizione = StringUtility.getStrLocale(rb, "descrizione.help", "");
        pathImage = contextPath + "/image/menu/b-help.png";
        onClick = "top.aggiornaFrames('" + contextPath + "/info/menuInfo.jsp');";
        retVal.put(codice, new Menu(false, "-", codice, titolo, descrizione, onClick, pathImage, ""));

            codice = COD_GUIDA_ONLINE;
            titolo = StringUtility.getStrLocale(rb, "titolo.guida", "");
            descrizione = StringUtility.getStrLocale(rb, "descrizione.guidaOnLine", "");
            pathImage = contextPath + "/image/menu/menuJsp/guidaOnLine.png";
            // The only entry whose target is a fixed absolute address rather than a path built
            // from contextPath. The support and suggestion entries below call the same showWindow
            // function with in-app paths.
            onClick = "showWindow('http://www.manuali.example/guide/guidaPortableMag.html','','guidaOnline','',700,400);";
            retVal.put(codice, new Menu(false, COD_GUIDA, codice, titolo, descrizione, onClick, pathImage, ""));

            codice = COD_INFO;
            titolo = StringUtility.getStrLocale(rb, "titolo.info", "");
            descrizione = StringUtility.getStrLocale(rb, "descrizione.info", "");
            pathImage = contextPath + "/image/menu/menuJsp/info.png";
            onClick = "top.aggiornaFrames('" + contextPath + "/info/info.jsp');";
            retVal.put(codice, new Menu(false, COD_GUIDA, codice, titolo, descrizione, onClick, pathImage, ""));

            codice = COD_SUPPORT;
            titolo = StringUtility.getStrLocale(rb, "titolo.support", "");
            descrizione = StringUtility.getStrLocale(rb, "descrizione.support", "");
            pathImage = contextPath + "/image/menu/menuJsp/support.png";
            onClick = "showWindow('" + contextPath + "/info/support.jsp','','support','',500,350);";
            retVal.put(codice, new Menu(false, COD_GUIDA, codice, titolo, descrizione, onClick, pathImage, ""));

            codice = COD_SUGGERIMENTI;
            titolo = StringUtility.getStrLocale(rb, "titolo.suggerimenti", "");
            descrizione = StringUtility.getStrLocale(rb, "descrizione.suggerimenti", "");
            pathImage = contextPath + "/image/menu/menuJsp/suggerimenti.png";
            onClick = "showWindow('" + contextPath + "/info/suggerimenti.jsp','','suggerimenti','',500,350);";
            retVal.put(codice, new Menu(false, COD_GUIDA, codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_NEWTAB;
        titolo = StringUtility.getStrLocale(rb, "titolo.newScheda", "");
        descrizione = StringUtility.getStrLocale(rb, "titolo.newScheda", "");
        pathImage = contextPath + "/image/menu/b-copy.png";
        // Opens the application root through window.open with target _blank, which gives a new
        // browser window or tab instead of reloading a frame.
        onClick = "window.open('" + contextPath + "','_blank');";
        retVal.put(codice, new Menu(false, "-", codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_LOGOUT;
        titolo = StringUtility.getStrLocale(rb, "titolo.logout", "");
        descrizione = StringUtility.getStrLocale(rb, "titolo.logout", "");
        pathImage = contextPath + "/image/menu/b-logout.png";
        // Logout loads logout.jsp through top.aggiornaFrames, the same way the other late
        // top-level entries load their pages.
        onClick = "top.aggiornaFrames('" + contextPath + "/logout.jsp');";
        retVal.put(codice, new Menu(false, "-", codice, titolo, descrizione, onClick, pathImage, ""));

        codice = COD_INDIETRO;
        titolo = StringUtility.getStrLocale(rb, "info.indietro", "");
        descrizione = StringUtility.getStrLocale(rb, "info.indietro", "");
        pathImage = contextPath + "/image/menu/menuJsp/back.png";
        onClick = "history.back();";
        // history.back() returns the browser to the previous page, so this onclick carries no page
        // path; only its image uses contextPath.
        retVal.put(codice, new Menu(false, "", codice, titolo, descrizione, onClick, pathImage, ""));

        // The map is created fresh on each call, so changes a caller makes to it affect only that
        // caller's copy.
        return retVal;
    }

    /**
     * Returns the direct children of codMenuPadre by scanning every entry of the map in its
     * iteration order, which is insertion order for a map from getMappaMenu. Each call costs one
     * pass over the whole map. A codMenuPadre with no children, or null, gives an empty list, and
     * "-" yields the top-level entries.
     */
    public LinkedList getElencoMenuFromCodPadre(HashMap<String,Menu> mappaMenuGenerale, String codMenuPadre, ResourceBundle rb) {
        LinkedList retVal = new LinkedList();
        Iterator iter = mappaMenuGenerale.keySet().iterator();
        while (iter.hasNext()) {
            Menu menu = (Menu) mappaMenuGenerale.get((String)iter.next());
            // An entry whose parent code is null would throw NullPointerException here, which this
            // method does not catch. Every entry built by getMappaMenu carries a non-null parent,
            // including the empty one of COD_INDIETRO.
            if (menu!=null && menu.getCodicePadre().equals(codMenuPadre)) {
                retVal.add(menu);
            }
        }
        return retVal;
    }

    /**
     * Renders the menu map as nested ul/li markup, one li per entry with id menu_<code>, for a
     * logged-in user utenteLog editing the menu rights of utente. A node is shown when utenteLog
     * may see it, and gets class jstree-clicked when utente has it enabled. utente must be
     * non-null, since its getEnableMenu is called for every shown node.
     */
    public String getHtmlMenuUtente(LinkedHashMap<String,Menu> mappaMenuGenerale, HashMap<String, Boolean> enableMenu, Utente utenteLog, Utente utente, ResourceBundle rb) {
        StringBuilder strHtml = new StringBuilder();
        strHtml.append("<ul>");

        // Records whether any root was emitted; this decides between the closed list and the
        // no-menu message.
        boolean menuTrovato = false;

        Iterator iter = mappaMenuGenerale.keySet().iterator();
        while (iter.hasNext()) {
            Menu menu = (Menu) mappaMenuGenerale.get((String) iter.next());
            // Roots need four things: the system map enabling the code, a non-null utenteLog,
            // utenteLog's own map enabling it, and parent "-". Example: if both maps enable only
            // profilo and anagrafiche, the list gets two root li items in map order, profilo then
            // anagrafiche.
            if (isEnable(enableMenu, menu.getCodice()) && utenteLog!=null && isEnable(utenteLog.getEnableMenu(), menu.getCodice()) && "-".equals(menu.getCodicePadre())) {
                String checkedStr = "";
                // Uses the two-argument isEnable on utente's map, so a missing key or a null map
                // leaves the node unmarked rather than failing.
                if (isEnable(utente.getEnableMenu(), menu.getCodice())) {
                    checkedStr = " class='jstree-clicked'";
                }
                strHtml.append("<li id='menu_").append(menu.getCodice()).append("'>");
                strHtml.append("<a href='#' ").append(checkedStr).append("><span class='text'>").append(menu.getTitolo()).append("</span></a>");

                // Called here only to test for children; elencaMenuFigliHtml then scans the map
                // again for the same list, so each rendered node costs more than one full pass
                // over the map.
                if (!getElencoMenuFromCodPadre(mappaMenuGenerale, menu.getCodice(), rb).isEmpty()) {
                    strHtml.append("<ul>");
                    elencaMenuFigliHtml(mappaMenuGenerale, this, utenteLog, utente, menu.getCodice(), strHtml, rb);
                    strHtml.append("</ul>");
                }
                strHtml.append("</li>");
                menuTrovato = true;
            }
        }
        if (!menuTrovato) {
            // When nothing qualified, the builder holding the opening ul is discarded and replaced
            // by the localized menuUser.nessunMenu text, so the result is plain text rather than
            // an empty list.
            strHtml = new StringBuilder(StringUtility.getStrLocale(rb, "menuUser.nessunMenu", ""));
        } else {
            strHtml.append("</ul>");
        }
        return strHtml.toString();
    }

    /**
     * Appends, depth first, the li items for the children of codPadre and, recursively, of their
     * descendants into the caller's strHtml. Children are filtered only by utenteLog's map, not by
     * the system enable map used for roots. The walk relies on parent codes forming no cycle; a
     * cycle would recurse until StackOverflowError, an Error the catch of Exception does not
     * intercept.
     */
    private void elencaMenuFigliHtml(HashMap<String,Menu> mappaMenuGenerale, GestioneMenu gestMenu, Utente utenteLog, Utente utente, String codPadre, StringBuilder strHtml, ResourceBundle rb) {
        // Any exception ends the walk at this level. Markup already appended stays in strHtml, and
        // the caller still appends its own closing ul and li.
        try {
            Iterator iter = gestMenu.getElencoMenuFromCodPadre(mappaMenuGenerale, codPadre, rb).iterator();
            while (iter.hasNext()) {
                Menu menu = (Menu) iter.next();
                // A hidden child also hides its whole subtree, because the recursion below runs
                // only inside this branch.
                if (utenteLog!=null && isEnable(utenteLog.getEnableMenu(), menu.getCodice())) {
                    // strHtml comes from getHtmlMenuUtente and is non-null there. A builder
                    // created here would be local to this call, and its content would not reach
                    // the caller.
                    if (strHtml == null) {
                        strHtml = new StringBuilder();
                    }
                    String checkedStr = "";
                    if (isEnable(utente.getEnableMenu(), menu.getCodice())) {
                        checkedStr = " class='jstree-clicked'";
                    }
                    strHtml.append("<li id='menu_").append(menu.getCodice()).append("'>");
                    strHtml.append("<a href='#' ").append(checkedStr).append("><span class='text'>").append(menu.getTitolo()).append("</span></a>");

                    // The ul wrapper is opened only when the child has children of its own, so
                    // leaves render as a bare li. Example: under COD_DOCUMENTI, the
                    // COD_DOC_FORNITORE li wraps a ul with its visible actions, while
                    // COD_TITOLO_CARRELLO is a leaf.
                    if (!gestMenu.getElencoMenuFromCodPadre(mappaMenuGenerale, menu.getCodice(), rb).isEmpty()) {
                        strHtml.append("<ul>");
                        elencaMenuFigliHtml(mappaMenuGenerale, gestMenu, utenteLog, utente, menu.getCodice(), strHtml, rb);
                        strHtml.append("</ul>");
                    }
                    strHtml.append("</li>");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns every descendant of codice, not just its direct children, in depth-first pre-order,
     * and no enable map is consulted. For COD_DOCUMENTI from getMappaMenu, the entries start
     * documentiFornitore, nuovoOrdineFornitore, viewModificaDocFornitore, viewStampaDocFornitore,
     * documentiCliente, nuovoOrdine, then continue through the DDT, invoice, catalogue and cart
     * entries.
     */
    public LinkedList getElencoRicorsivoFigliFromCodiceMenu(HashMap<String,Menu> mappaMenuGenerale, String codice, ResourceBundle rb) {
        LinkedList retVal = new LinkedList();
        // The fresh list is passed in and filled by the recursion. elencaFigliMenu returns
        // nothing, so this reference is the result.
        elencaFigliMenu(mappaMenuGenerale, this, codice, retVal, rb);
        return retVal;
    }

    /**
     * Appends each child of codice and then, before the next sibling, all of that child's
     * descendants. Like elencaMenuFigliHtml, it assumes parent codes form no cycle. It swallows
     * exceptions, leaving in listaFigli whatever was added before the failure.
     */
    private void elencaFigliMenu(HashMap<String,Menu> mappaMenuGenerale, GestioneMenu gestMenu, String codice, LinkedList listaFigli, ResourceBundle rb) {
        try {
            Iterator iter = gestMenu.getElencoMenuFromCodPadre(mappaMenuGenerale, codice, rb).iterator();
            while (iter.hasNext()) {
                Menu menu = (Menu) iter.next();
                // Never true when called from getElencoRicorsivoFigliFromCodiceMenu; a list
                // created here would stay local to this call.
                if (listaFigli == null) {
                    listaFigli = new LinkedList();
                }
                listaFigli.add(menu);
                // The child test scans the map once, and the recursive call scans it again; for a
                // leaf, only the test runs.
                if (!gestMenu.getElencoMenuFromCodPadre(mappaMenuGenerale, menu.getCodice(), rb).isEmpty()) {
                    elencaFigliMenu(mappaMenuGenerale, gestMenu, menu.getCodice(), listaFigli, rb);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the codes of codiceMenu's ancestors, nearest first, without codiceMenu itself.
     * Example: COD_NUOVO_ORDINE leads to documentiCliente, then documenti; documenti's parent "-"
     * is not a key, so the list holds those two codes. An unknown or top-level codiceMenu gives an
     * empty list.
     */
    public LinkedList getElencoCodicePadriRicorsivo(HashMap<String,Menu> mappaMenuGenerale, String codiceMenu) {
        LinkedList retVal = new LinkedList();
        try {
            Menu menu = mappaMenuGenerale.get(codiceMenu);

            while (menu!=null) {
                // Each step replaces menu with its parent, and the loop stops at the first parent
                // code that is not a key, such as "-" or the empty code of COD_INDIETRO. Nothing
                // counts the steps, so parent codes must form no cycle for the loop to end.
                menu = mappaMenuGenerale.get(menu.getCodicePadre());
                if (menu!=null) {
                    retVal.add(menu.getCodice());
                }
            }
        } catch(Exception e) {}
        return retVal;
    }

}
