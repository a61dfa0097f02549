/*
 * Manages product articles. It builds filtered and sorted lists of article ids, loads articles in
 * bulk, and inserts, updates, disables or deletes them, keeping their category links and
 * bill-of-materials tree in step. It also renders articles as HTML, XML or form maps. The usual
 * read path is getElencoIdArticoli for an ordered, visibility-filtered id list, then
 * getMappaArticoliFromListaID to turn those ids into Articolo objects in that order. Writes go
 * through insertArticoloReturnID or updateArticolo, which save the row first and only then rewrite
 * categories and the composition tree. No method here commits, rolls back or closes the Connection
 * it is given.
 */
package it.jalrara.logica;

import com.lowagie.text.pdf.BarcodeEAN;

import it.jalrara.bean.AliquotaIva;
import it.jalrara.bean.Articolo;
import it.jalrara.bean.ArticoloCostoPrezzoInput;
import it.jalrara.bean.CategoriaArticolo;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.Imballo;
import it.jalrara.bean.Stato;
import it.jalrara.bean.TreeObjDb;
import it.jalrara.bean.UnitaMisura;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringEncrypter;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * Has no fields, so one instance can serve any number of calls. Each method takes the connection
 * from its caller and creates the helper manager objects it needs on every call.
 */
public class GestioneArticoli
{
    public GestioneArticoli()
    {
        super();
    }
    
    /**
     * Returns article ids in four stages. First a SQL select applies text and id filters and ORDER
     * BY. Then in-memory filters keep only matching categories and warehouse stock. Then optional
     * re-sorting by availability or margin. Last, articles the user may not see are removed. Ids
     * travel through mappaID_Owner, an insertion-ordered id-to-owner map, so each stage keeps or
     * rebuilds the order by re-inserting keys. If mappaCondivisione is given, it is filled with id
     * to shared action for articles visible only through sharing.
     */
    public LinkedList getElencoIdArticoli(Connection conn, LinkedHashMap mappaFiltri, Utente utente, HashMap mappaCondivisione) throws SQLException
    {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedHashMap mappaID_Owner = new LinkedHashMap();
        // A null user leaves idUser null, and sistemaListaArticoliVisibili then removes nothing,
        // so every matching article is returned.
        String idUser = utente != null ? utente.getIdUser() : null;
        try
        {
            Articolo articoloSearch = null;
            String orderBy = ""; 
            // Conditions are joined with AND by default. Each text, code or type filter switches
            // to OR so that one term can match any of several columns. The value stays as last
            // set, so an fOggetto read after an fSearch is still combined with OR.
            String operatore = "and";
            
            if(mappaFiltri != null)
            {
                // Keys are read in the map's insertion order, and that order matters. fSearch,
                // fBarCode, fCodice, fTipo and fOggetto each replace articoloSearch with a new
                // object, dropping fields an earlier key set, while fCatergorie adds its list to
                // whatever object exists. Order keys append to orderBy in the same sequence:
                // oNome=oAsc then oPrezzo=oDesc gives nome ASC , prezzoBase DESC.
                Object keys[] = (Object[])mappaFiltri.keySet().toArray();
                if(keys!=null)
                {
                    for(int index=0;index<keys.length;index++)
                    {
                        String key = (String)keys[index];
                        Object value = mappaFiltri.get(key);

                        // Any value other than oNo or oDesc, oAsc included, sorts ascending. A
                        // null value or oNo adds nothing for that column.
                        if("oCodice".equals(key) && value!=null && !"oNo".equals(value))
                        {
                            if(!"".equals(orderBy))orderBy += " , ";
                            orderBy += " codice "+("oDesc".equals(value)?" DESC ":" ASC "); 
                        }
                        else if("oNome".equals(key) && value!=null && !"oNo".equals(value))
                        {
                            if(!"".equals(orderBy))orderBy += " , ";
                            orderBy += " nome "+("oDesc".equals(value)?" DESC ":" ASC "); 
                        }
                        else if("oPrezzo".equals(key) && value!=null && !"oNo".equals(value))
                        {
                            if(!"".equals(orderBy))orderBy += " , ";
                            orderBy += " prezzoBase "+("oDesc".equals(value)?" DESC ":" ASC "); 
                        }
                        else if("oCosto".equals(key) && value!=null && !"oNo".equals(value))
                        {
                            if(!"".equals(orderBy))orderBy += " , ";
                            orderBy += " costoBase "+("oDesc".equals(value)?" DESC ":" ASC "); 
                        }
                        else if("fSearch".equals(key) && value!=null)
                        {
                            // Each run of whitespace becomes one %. So red  steel bolt becomes
                            // red%steel%bolt, and once wrapped in % below, the words must appear
                            // in that order with anything between them. A term made only of
                            // whitespace becomes % rather than empty, so it still builds a search.
                            String keySearch = ((String)value).replaceAll("[\t\n\\x0B\f\r\\s]{1,}", "%");
                            if(!"".equals(keySearch))
                            {
                                operatore = "or"; 
                                articoloSearch = new Articolo();
                                // Price, cost and minimum stock are set to -1 because the query
                                // builder skips those columns only at -1. Left at any other
                                // non-negative value, each would become an exact condition. Every
                                // new search object below repeats these three lines for that
                                // reason.
                                articoloSearch.setPrezzoBase(-1);
                                articoloSearch.setCostoBase(-1);
                                articoloSearch.setScortaMin(-1);
                
                                // The same term goes into ten text fields, and each gets its own
                                // condition below, joined by OR. An article matches if any one
                                // column matches. barCode and barCodeOriginale are compared
                                // without % wrapping, so for those two the whole term must equal
                                // the stored code.
                                articoloSearch.setCodice(keySearch);
                                articoloSearch.setCodiceOriginale(keySearch);
                                articoloSearch.setNome(keySearch);
                                articoloSearch.setDescrizione(keySearch);
                                articoloSearch.setDescrizioneAspetto(keySearch);
                                articoloSearch.setDescrizioneImballo(keySearch);
                                articoloSearch.setMarca(keySearch);
                                articoloSearch.setNote(keySearch);
                                articoloSearch.setBarCode(keySearch);
                                articoloSearch.setBarCodeOriginale(keySearch);
                            }   
                        }
                        else if("fBarCode".equals(key) && value!=null)
                        {
                            // The barcode is not whitespace-normalised, and it is matched without
                            // % wrapping. Only an article whose barCode or barCodeOriginale equals
                            // the value is found.
                            String keySearch = ((String)value);
                            if(!"".equals(keySearch))
                            {
                                operatore = "or"; 
                                articoloSearch = new Articolo();
                                articoloSearch.setBarCode(keySearch);
                                articoloSearch.setBarCodeOriginale(keySearch);
                                articoloSearch.setPrezzoBase(-1);
                                articoloSearch.setCostoBase(-1);
                                articoloSearch.setScortaMin(-1);
                            }   
                        }
                        else if("fCodice".equals(key) && value!=null)
                        {
                            // Code search looks in codice and codiceOriginale, both wrapped in %
                            // below. A fragment such as 12 therefore also matches A123.
                            String codiceSearch = ((String)value);
                            if(!"".equals(codiceSearch))
                            {
                                operatore = "or"; 
                                articoloSearch = new Articolo();
                                articoloSearch.setCodice(codiceSearch);
                                articoloSearch.setCodiceOriginale(codiceSearch);
                                articoloSearch.setPrezzoBase(-1);
                                articoloSearch.setCostoBase(-1);
                                articoloSearch.setScortaMin(-1);
                            }   
                        }
                        else if("fCatergorie".equals(key) && value!=null)
                        {
                            // Categories are not put into SQL; they are checked in memory after
                            // the query. When this is the only filter, operatore stays and, the
                            // WHERE clause is just 1=1, and every article is read before the
                            // category check narrows the list.
                            LinkedList listaIdCategorie = (LinkedList)value;
                            if(listaIdCategorie != null && listaIdCategorie.size() > 0)
                            {
                                if(articoloSearch == null)
                                {
                                    articoloSearch = new Articolo();
                                    articoloSearch.setPrezzoBase(-1);
                                    articoloSearch.setCostoBase(-1);
                                    articoloSearch.setScortaMin(-1);
                                }
                                articoloSearch.setListaIdCategoriaArticolo(listaIdCategorie);   
                            }
                        }
                        else if("fTipo".equals(key) && value!=null)
                        {
                            // Type is matched without % wrapping, so only articles whose tipo
                            // equals the value are kept.
                            String tipoArticolo = ((String)value);
                            if(!"".equals(tipoArticolo))
                            {
                                operatore = "or"; 
                                articoloSearch = new Articolo();
                                articoloSearch.setTipo(tipoArticolo);
                                articoloSearch.setPrezzoBase(-1);
                                articoloSearch.setCostoBase(-1);
                                articoloSearch.setScortaMin(-1);
                            }   
                        }
                        else if("fOggetto".equals(key) && value!=null)
                        {
                            // A ready-made Articolo replaces any search built so far and is used
                            // as given. Its price, cost and minimum stock become exact conditions
                            // when zero or more, and are skipped when negative. Its state, unit,
                            // packaging and VAT references become id conditions when not null.
                            articoloSearch = (Articolo)value;
                        }
                    }
                }
            }
            
            // The query selects only id and owner. Full articles are loaded later, and only for
            // the ids that survive every filter.
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id, owner ");
            sb.append("FROM ").append(StringUtility.getNomeTable("articoli")).append(" ");
            if(articoloSearch != null)
            {
                // WHERE 1=1 is true, so each added AND narrows it. WHERE 1!=1 is false, so each
                // added OR widens it. Starting from the neutral value lets every condition be
                // appended with its leading operator. With OR and no condition added, no row comes
                // back.
                if("and".equalsIgnoreCase(operatore))sb.append("WHERE 1=1 ");
                else sb.append("WHERE 1!=1 ");
                
                String filtroCodice = articoloSearch.getCodice() != null ? articoloSearch.getCodice() : "";
                if(!"".equals(filtroCodice))sb.append(" ").append(operatore).append(" ").append(StringUtility.getSQLString("codice", "%"+filtroCodice+"%",false,false));
                
                String filtroCodiceOriginale = articoloSearch.getCodiceOriginale() != null ? articoloSearch.getCodiceOriginale() : "";
                if(!"".equals(filtroCodiceOriginale))sb.append(" ").append(operatore).append(" ").append(StringUtility.getSQLString("codiceOriginale", "%"+filtroCodiceOriginale+"%",false,false));
                
                String filtroNome = articoloSearch.getNome() != null ? articoloSearch.getNome() : "";
                if(!"".equals(filtroNome))sb.append(" ").append(operatore).append(" ").append(StringUtility.getSQLString("nome", "%"+filtroNome+"%",false,false));
                
                String filtroDescrizione = articoloSearch.getDescrizione() != null ? articoloSearch.getDescrizione() : "";
                if(!"".equals(filtroDescrizione))sb.append(" ").append(operatore).append(" ").append(StringUtility.getSQLString("descrizione", "%"+filtroDescrizione+"%",false,false));

                String filtroMarca = articoloSearch.getMarca() != null ? articoloSearch.getMarca() : "";
                if(!"".equals(filtroMarca))sb.append(" ").append(operatore).append(" ").append(StringUtility.getSQLString("marca", "%"+filtroMarca+"%",false,false));

                // State, unit, packaging and VAT rate are matched by id. A null reference leaves
                // that column unfiltered.
                String filtroStato = articoloSearch.getStato() != null ? Integer.toString(articoloSearch.getStato().getId()) : "";
                if(!"".equals(filtroStato))sb.append(" ").append(operatore).append(" ").append(StringUtility.getSQLString("idStato", filtroStato,false,false));

                String filtroTipo = articoloSearch.getTipo() != null ? articoloSearch.getTipo() : "";
                if(!"".equals(filtroTipo))sb.append(" ").append(operatore).append(" ").append(StringUtility.getSQLString("tipo", filtroTipo,false,false));

                String filtroBarCode = articoloSearch.getBarCode() != null ? articoloSearch.getBarCode() : "";
                if(!"".equals(filtroBarCode))sb.append(" ").append(operatore).append(" ").append(StringUtility.getSQLString("barCode", filtroBarCode,false,false));

                String filtroBarCodeOriginale = articoloSearch.getBarCodeOriginale() != null ? articoloSearch.getBarCodeOriginale() : "";
                if(!"".equals(filtroBarCodeOriginale))sb.append(" ").append(operatore).append(" ").append(StringUtility.getSQLString("barCodeOriginale", filtroBarCodeOriginale,false,false));

                String filtroUnitaMisura = articoloSearch.getUnitaMisura() != null ? Integer.toString(articoloSearch.getUnitaMisura().getId()) : "";
                if(!"".equals(filtroUnitaMisura))sb.append(" ").append(operatore).append(" ").append(StringUtility.getSQLString("idUnitaMisura", filtroUnitaMisura,false,false));

                String filtroImballo = articoloSearch.getImballo() != null ? Integer.toString(articoloSearch.getImballo().getId()) : "";
                if(!"".equals(filtroImballo))sb.append(" ").append(operatore).append(" ").append(StringUtility.getSQLString("idImballo", filtroImballo,false,false));
                
                String filtroDescrizioneAspetto = articoloSearch.getDescrizioneAspetto() != null ? articoloSearch.getDescrizioneAspetto() : "";
                if(!"".equals(filtroDescrizioneAspetto))sb.append(" ").append(operatore).append(" ").append(StringUtility.getSQLString("descrizioneAspetto", "%"+filtroDescrizioneAspetto+"%",false,false));

                String filtroDescrizioneImballo = articoloSearch.getDescrizioneImballo() != null ? articoloSearch.getDescrizioneImballo() : "";
                if(!"".equals(filtroDescrizioneImballo))sb.append(" ").append(operatore).append(" ").append(StringUtility.getSQLString("descrizioneImballo", "%"+filtroDescrizioneImballo+"%",false,false));

                if(articoloSearch.getPrezzoBase() != -1)
                {
                    // A price of -1 skips the block entirely, and any other negative price turns
                    // into an empty string that adds no condition. Only zero or more becomes a
                    // condition, written with Double.toString, e.g. 9.5.
                    String filtroPrezzoBase = articoloSearch.getPrezzoBase() >= 0 ? Double.toString(articoloSearch.getPrezzoBase()) : "";
                    if(!"".equals(filtroPrezzoBase))sb.append(" ").append(operatore).append(" ").append(StringUtility.getSQLString("prezzoBase", filtroPrezzoBase,false,false));
                }

                if(articoloSearch.getCostoBase() != -1)
                {
                    String filtroCostoBase = articoloSearch.getCostoBase() >= 0 ? Double.toString(articoloSearch.getCostoBase()) : "";
                    if(!"".equals(filtroCostoBase))sb.append(" ").append(operatore).append(" ").append(StringUtility.getSQLString("costoBase", filtroCostoBase,false,false));
                }
                
                String filtroAliquotaIva = articoloSearch.getAliquotaIva() != null ? Integer.toString(articoloSearch.getAliquotaIva().getId()) : "";
                if(!"".equals(filtroAliquotaIva))sb.append(" ").append(operatore).append(" ").append(StringUtility.getSQLString("idAliquotaIva", filtroAliquotaIva,false,false));
                
                if(articoloSearch.getScortaMin() != -1)
                {
                    String filtroScortaMin = articoloSearch.getScortaMin() >= 0 ? Double.toString(articoloSearch.getScortaMin()) : "";
                    if(!"".equals(filtroScortaMin))sb.append(" ").append(operatore).append(" ").append(StringUtility.getSQLString("scortaMin", filtroScortaMin,false,false));
                }   

                String filtroNote = articoloSearch.getNote() != null ? articoloSearch.getNote() : "";
                if(!"".equals(filtroNote))sb.append(" ").append(operatore).append(" ").append(StringUtility.getSQLString("note", "%"+filtroNote+"%",false,false));
            }
            
            // Without any order key, the highest ids come first.
            if(orderBy != null && !"".equals(orderBy))sb.append(" order by ").append(orderBy);
            else sb.append(" order by id DESC "); // Default
            
            // The statement runs with no bound parameters; all filter values are already in the
            // SQL text through getSQLString.
            sth = conn.prepareStatement(sb.toString());
            rs = sth.executeQuery();
            
            while(rs.next())
            {
                String owner = rs.getString("owner");
                int idArticolo = rs.getInt("id");
                
                // The owner is kept with each id because the final visibility check decides by
                // owner. Insertion order records the SQL sort.
                mappaID_Owner.put(idArticolo, owner);
            }
            
            // Filtro per categoria articoli
            if(articoloSearch != null && articoloSearch.getListaIdCategoriaArticolo()!=null && !articoloSearch.getListaIdCategoriaArticolo().isEmpty())
            {
                GestioneCategoriaArticoli gestCA = new GestioneCategoriaArticoli();
                // Category ids for all candidates come from one call and are matched in memory. An
                // article is kept when it has at least one requested category. With filter [3,7],
                // an article in [7,9] stays and one in [1] is dropped.
                HashMap mappaIdArtListaCA = gestCA.getMappaIdCategorieArticoliFromListaIdArticoli(conn, new LinkedList(mappaID_Owner.keySet()));
                
                for(Iterator iter = mappaID_Owner.keySet().iterator();iter.hasNext();)
                {
                    Integer idArt = (Integer)iter.next();
                    boolean presente = false;
                    LinkedList listaCAArt = (LinkedList)mappaIdArtListaCA.get(idArt);
                    for(Iterator iCheck = articoloSearch.getListaIdCategoriaArticolo().iterator();iCheck.hasNext()&& !presente;)
                    {
                        Integer idCAfiltro = (Integer)iCheck.next(); 
                        if(listaCAArt.contains(idCAfiltro))presente = true;
                    }
                    // Removal goes through the key-set iterator because removing from the map
                    // directly inside this loop would throw ConcurrentModificationException.
                    if(!presente)iter.remove();
                }
            }
            
            // Filtro specifico cicla tutti gli articoli
            if(mappaFiltri != null)
            {
                // Filtro per data di giacenza e per magazzino
                String dataGiacenzaTS = (String)mappaFiltri.get("fDataGiacenza");
                // The stock filter runs only when warehouses are chosen. fDataGiacenza may be null
                // and is passed on unchanged as the date for the stock figures.
                LinkedList listaIdMagazzini = (LinkedList)mappaFiltri.get("fMagazzini");
                if(listaIdMagazzini != null && !listaIdMagazzini.isEmpty())
                {
                    GestioneMovimentiMagazzino gestMovMag = new GestioneMovimentiMagazzino();
                    // The loop walks a copy of the ids, so removing from mappaID_Owner inside it
                    // does not disturb the iteration.
                    LinkedList listaArticoli = new LinkedList(mappaID_Owner.keySet());
                    if(!listaArticoli.isEmpty())
                    {
                        for(Iterator iArticoli = listaArticoli.iterator();iArticoli.hasNext();)
                        {
                            Integer idArt = (Integer)iArticoli.next();
                            boolean presenteInMagazzino = false;
                            
                            // Stock is read one article at a time, so this stage issues at least
                            // one extra query per candidate article.
                            HashMap mappaGiacenzePerMagazzino = gestMovMag.getMappaGiacenzePerMagazzinoFromIdArticolo(conn, idArt, dataGiacenzaTS, utente, listaIdMagazzini, null);
                            for(Iterator iter = mappaGiacenzePerMagazzino.keySet().iterator();iter.hasNext();)
                            {
                                Integer idMag = (Integer)iter.next();
                                // An article stays if any chosen warehouse has a non-null stock
                                // entry, even a quantity of zero. Only missing or null entries
                                // count as absent.
                                if(listaIdMagazzini.contains(idMag))
                                {
                                    Double giacenzaPerMagazzino = (Double)mappaGiacenzePerMagazzino.get(idMag);
                                    if(giacenzaPerMagazzino != null)
                                    {
                                        presenteInMagazzino = true;
                                    }
                                }
                            }
                            
                            // Se l'articolo non è presente in nessun magazzino lo tolgo
                            if(!presenteInMagazzino)mappaID_Owner.remove(idArt);
                        }
                    }
                }

                // Ordinemanento per disponibilità
                String ordDisp =(String)mappaFiltri.get("oDisponibilita");
                // Availability sorting recomputes each article's total stock with an empty date
                // and the same warehouse list. That list may be null when no warehouse filter was
                // set. The sorted map supplies the new key order, and the saved copy supplies each
                // owner.
                if(!"oNo".equals(ordDisp) && ordDisp != null)
                {
                    GestioneMovimentiMagazzino gestMovMag = new GestioneMovimentiMagazzino();
                    
                    LinkedHashMap mappaGiacenzeTotalePerArticolo = new LinkedHashMap();
                    LinkedList listaArticoli = new LinkedList(mappaID_Owner.keySet());
                    if(!listaArticoli.isEmpty())
                    {
                        for(Iterator iArticoli = listaArticoli.iterator();iArticoli.hasNext();)
                        {
                            Integer idArt = (Integer)iArticoli.next();
                            HashMap mappaGiacenzeArt = gestMovMag.getMappaGiacenzePerMagazzinoFromIdArticolo(conn, idArt, "", utente, listaIdMagazzini, null);
                            double giacenzaArt = gestMovMag.getGiacenzaTotaleArticolo(mappaGiacenzeArt);
                            mappaGiacenzeTotalePerArticolo.put(idArt, giacenzaArt);    
                        }   
                
                        // Ordino la mappa in base ai valori calcolati nella mappa precedente
                        LinkedHashMap mappaOrdinata = Utility.sortHashMapByValues(mappaGiacenzeTotalePerArticolo,"oAsc".equals(ordDisp));
                        
                        // Salvo la mappaID_Owner in una temporanea e svuoto quella originale
                        LinkedHashMap mappaID_OwnerTmp = new LinkedHashMap(mappaID_Owner);
                        // The map is cleared and refilled because a LinkedHashMap's iteration
                        // order is fixed by insertion and cannot be re-sorted in place.
                        mappaID_Owner.clear();
                        for(Iterator iMap = mappaOrdinata.keySet().iterator();iMap.hasNext();)
                        {
                            Integer idArt = (Integer)iMap.next();
                            mappaID_Owner.put(idArt, mappaID_OwnerTmp.get(idArt));
                        }
                    }
                }           

                // Ordinemanento per prezzo in base al costo
                String ordProfittoDefault =(String)mappaFiltri.get("oProfitto");
                if(!"oNo".equals(ordProfittoDefault) && ordProfittoDefault != null)
                {
                    LinkedHashMap mappaProfittoPerArticolo = new LinkedHashMap();
                    LinkedList listaArticoli = new LinkedList(mappaID_Owner.keySet());
                    // Articles are loaded so their base price and cost can be read. For a user
                    // without ViewCosto or ViewPrezzo those values come back as zero, which
                    // changes the computed margin.
                    LinkedHashMap mappaArticoli = this.getMappaArticoliFromListaID(conn, listaArticoli, utente, null);
                    if(!mappaArticoli.isEmpty())
                    {
                        for(Iterator iArticoli = mappaArticoli.keySet().iterator();iArticoli.hasNext();)
                        {
                            Articolo articolo = (Articolo)mappaArticoli.get(iArticoli.next());
                            double profitto = 0;
                            // Margin as a percentage over cost: price 15 and cost 10 give
                            // 15*100/10-100 = 50. A zero cost leaves 0 rather than dividing by
                            // zero.
                            if(articolo.getCostoBase() != 0)profitto = articolo.getPrezzoBase() * 100 / articolo.getCostoBase() - 100;
                            mappaProfittoPerArticolo.put(articolo.getId(), profitto);    
                        }   
                
                        // Ordino la mappa in base ai valori calcolati nella mappa precedente
                        LinkedHashMap mappaOrdinata = Utility.sortHashMapByValues(mappaProfittoPerArticolo,"oAsc".equals(ordProfittoDefault));
                        
                        // Salvo la mappaID_Owner in una temporanea e svuoto quella originale
                        LinkedHashMap mappaID_OwnerTmp = new LinkedHashMap(mappaID_Owner);
                        mappaID_Owner.clear();
                        for(Iterator iMap = mappaOrdinata.keySet().iterator();iMap.hasNext();)
                        {
                            Integer idArt = (Integer)iMap.next();
                            mappaID_Owner.put(idArt, mappaID_OwnerTmp.get(idArt));
                        }
                    }
                }           

                // Ordinamento per prezzo in base al movementi di magazzino
                String ordProfittoMovMag =(String)mappaFiltri.get("oProfittoMovMag");
                // Double.MIN_VALUE marks an unset bound, and the range check below ignores a bound
                // equal to it. Either bound alone is enough to enter this block, even with no
                // oProfittoMovMag order.
                double filtroProfittoMovMagMin = mappaFiltri.get("fProfittoMin")==null ? Double.MIN_VALUE : (Double)mappaFiltri.get("fProfittoMin");
                double filtroProfittoMovMagMax = mappaFiltri.get("fProfittoMax")==null ? Double.MIN_VALUE : (Double)mappaFiltri.get("fProfittoMax");                
                if((!"oNo".equals(ordProfittoMovMag) && ordProfittoMovMag != null) || (filtroProfittoMovMagMin != Double.MIN_VALUE || filtroProfittoMovMagMax != Double.MIN_VALUE))
                {
                    GestioneMovimentiMagazzino gestMovMag = new GestioneMovimentiMagazzino();

                    HashMap mappaProfittoPerArticolo = new HashMap();
                    LinkedList listaArticoli = new LinkedList(mappaID_Owner.keySet());
                    if(!listaArticoli.isEmpty())
                    {
                        for(Iterator iArticoli = listaArticoli.iterator();iArticoli.hasNext();)
                        {
                            Integer idArt = (Integer)iArticoli.next();
                            
                            // Statistics come from warehouse movements for each article, one call
                            // per id.
                            LinkedHashMap mappaStatistiche = gestMovMag.getMappaValoriFromArticolo(conn, idArt, utente, null, null, null);
                            // Average cost and price are rounded to two decimals before the margin
                            // is computed as above. Average price 12.5 over average cost 10 gives
                            // 25.
                            double costoMedio = Utility.arrotonda((Double)mappaStatistiche.get("medioCosto"), 2);
                            double prezzoMedio = Utility.arrotonda((Double)mappaStatistiche.get("medioPrezzo"), 2);
                            
                            double profitoMedio = 0;
                            if(costoMedio != 0)profitoMedio = prezzoMedio * 100 / costoMedio - 100;
                            
                            boolean profittoInRange = true;
                            if(filtroProfittoMovMagMin != Double.MIN_VALUE && profitoMedio < filtroProfittoMovMagMin)profittoInRange = false;
                            if(filtroProfittoMovMagMax != Double.MIN_VALUE && profitoMedio > filtroProfittoMovMagMax)profittoInRange = false;
                        
                            // Articles outside the range are left out of this map, so after the
                            // rebuild below they disappear from mappaID_Owner too.
                            if(profittoInRange)mappaProfittoPerArticolo.put(idArt, profitoMedio);    
                        }   
                
                        // Ordino la mappa in base ai valori calcolati nella mappa precedente
                        LinkedHashMap mappaOrdinata = Utility.sortHashMapByValues(mappaProfittoPerArticolo,"oAsc".equals(ordProfittoMovMag));
                        
                        // Salvo la mappaID_Owner in una temporanea e svuoto quella originale
                        LinkedHashMap mappaID_OwnerTmp = new LinkedHashMap(mappaID_Owner);
                        mappaID_Owner.clear();
                        for(Iterator iMap = mappaOrdinata.keySet().iterator();iMap.hasNext();)
                        {
                            Integer idArt = (Integer)iMap.next();
                            mappaID_Owner.put(idArt, mappaID_OwnerTmp.get(idArt));
                        }
                    }
                }           
            }
        }
        finally
        {
            // Closing uses nested finally blocks so the ResultSet is still closed when closing the
            // statement fails. A null handle throws inside its try, and the catch absorbs it.
            try{sth.close();sth=null;}catch(Exception ex){sth=null;}finally
            {
                try{rs.close();rs=null;}catch(Exception ex){rs=null;}finally{}
            }
        }

        // Runs after the statement is closed. It drops articles neither owned by a visible user
        // nor shared with read or write, and fills mappaCondivisione.
        this.sistemaListaArticoliVisibili(conn, idUser, mappaCondivisione, mappaID_Owner);

        return new LinkedList(mappaID_Owner.keySet());
    }

   
    
    /**
     * Loads full Articolo objects for listaID in one query, keyed by Integer id and in the list's
     * order. Lookup tables for units, packaging and VAT rates, and category lists for all ids, are
     * fetched first. Each row then needs only map lookups. rb is passed to those loaders and to
     * the state labels.
     */
    public LinkedHashMap getMappaArticoliFromListaID(Connection conn, LinkedList listaID, Utente utente, ResourceBundle rb) throws SQLException
    {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedHashMap retVal = new LinkedHashMap();
        try
        {
            GestioneSettaggi gestSet = new GestioneSettaggi();
            GestioneCategoriaArticoli gestCA = new GestioneCategoriaArticoli();
            LinkedHashMap mappaUnitaMisura = gestSet.getElencoUnitaMisura(conn, rb, true);
            HashMap mappaCA = gestCA.getMappaIdCategorieArticoliFromListaIdArticoli(conn,listaID);
            LinkedHashMap mappaImballo = gestSet.getElencoImballi(conn, rb, true);
            LinkedHashMap mappaAliquoteIva = gestSet.getElencoAliquoteIva(conn, rb, true);
            
            // A null user sees both cost and price. Otherwise each needs its permission code, and
            // a missing permission zeroes that field after it is read.
            boolean viewCosto = utente!=null?utente.getCodAzioniPermesse().contains("ViewCosto"):true;
            boolean viewPrezzo = utente!=null?utente.getCodAzioniPermesse().contains("ViewPrezzo"):true;
            
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id, codice, nome, descrizione, marca, idStato, tipo, barCode, idUnitaMisura, ");
            sb.append("idImballo, descrizioneAspetto, descrizioneImballo, prezzoBase, costoBase, idAliquotaIva, ");
            sb.append("scortaMin, codiceOriginale, barCodeOriginale, ");
            sb.append("owner, ownerModifica, note, timeStampCreazione, timeStampModifica ");
            sb.append("FROM ").append(StringUtility.getNomeTable("articoli")).append(" ");
            sb.append("WHERE ").append(StringUtility.getSQLString("id", listaID, true,false)).append(" ");
            // FIELD(id, ...) returns the position of id in the quoted list, so rows come back in
            // listaID order. The LinkedHashMap keeps that order.
            sb.append("ORDER BY FIELD(id,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");
            
            sth = conn.prepareStatement(sb.toString());
            rs = sth.executeQuery();
            while(rs.next())
            {
                Articolo articolo = new Articolo();
                articolo.setId(rs.getInt("id"));
                articolo.setCodice(rs.getString("codice"));
                articolo.setCodiceOriginale(rs.getString("codiceOriginale"));
                articolo.setNome(rs.getString("nome"));
                articolo.setDescrizione(rs.getString("descrizione"));
                articolo.setMarca(rs.getString("marca"));
                // State ids other than 0, 1 and 2 give a null Stato.
                articolo.setStato(this.getStatoArticoloFromId(rs.getInt("idStato"),rb));
                articolo.setTipo(rs.getString("tipo"));
                articolo.setBarCode(rs.getString("barCode"));
                articolo.setBarCodeOriginale(rs.getString("barCodeOriginale"));
                
                // Ids of zero or below, including SQL NULL, which getInt reads as 0, are looked up
                // under -1. This matches the -1 that insert and update store for a missing
                // reference.
                int idUnitaMisura = rs.getInt("idUnitaMisura") <= 0 ? -1 : rs.getInt("idUnitaMisura");
                articolo.setUnitaMisura((UnitaMisura)mappaUnitaMisura.get(idUnitaMisura));
                
                int idImballo = rs.getInt("idImballo") <= 0 ? -1 : rs.getInt("idImballo");
                articolo.setImballo((Imballo)mappaImballo.get(idImballo));
                articolo.setDescrizioneAspetto(rs.getString("descrizioneAspetto"));
                articolo.setDescrizioneImballo(rs.getString("descrizioneImballo"));
                articolo.setPrezzoBase(rs.getDouble("prezzoBase"));
                articolo.setCostoBase(rs.getDouble("costoBase"));
                
                int idAliquotaIva = rs.getInt("idAliquotaIva") <= 0 ? -1 : rs.getInt("idAliquotaIva");
                articolo.setAliquotaIva((AliquotaIva)mappaAliquoteIva.get(idAliquotaIva));
                
                articolo.setScortaMin(rs.getDouble("scortaMin"));
                articolo.setOwner(rs.getString("owner"));
                articolo.setOwnerModifica(rs.getString("ownerModifica"));
                articolo.setNote(rs.getString("note"));
                articolo.setTimeStampCreazione(rs.getString("timeStampCreazione"));
                articolo.setTimeStampModifica(rs.getString("timeStampModifica"));
                // The category list is whatever the bulk category map holds for this id, which may
                // be null for an article with no categories.
                articolo.setListaIdCategoriaArticolo((LinkedList)mappaCA.get(articolo.getId()));
                
                if(!viewCosto)articolo.setCostoBase(0);
                if(!viewPrezzo)articolo.setPrezzoBase(0);
                
                retVal.put(articolo.getId(), articolo);
            }
            
        }
        finally
        {
            try{sth.close();sth=null;}catch(Exception ex){sth=null;}finally
            {
                try{rs.close();rs=null;}catch(Exception ex){rs=null;}finally{}
            }
        }
        
        return retVal;
    }
    
    
    /**
     * Lists codes that start with codice, case-insensitively, because both the column and the
     * argument are upper-cased. codice must not be null. With escludiDisabilitati, articles in
     * state 2, the state getStatoArticoloFromId labels with the disabled keys, are left out.
     */
    public LinkedList getElencoCodiciSimili(Connection conn, String codice, boolean escludiDisabilitati) throws SQLException
    {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedList retVal = new LinkedList();
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT codice ");
            sb.append("FROM ").append(StringUtility.getNomeTable("articoli")).append(" ");
            sb.append("WHERE UPPER(codice) like ? ");
            if(escludiDisabilitati)sb.append("and idStato <> ").append(2).append(" ");
            sb.append("order by codice");
            sth = conn.prepareStatement(sb.toString());
            // The trailing % makes the value a prefix pattern. Being a bound parameter, a quote in
            // codice stays data, but a % or _ inside it still acts as a wildcard.
            sth.setString(1, codice.toUpperCase()+"%");
            rs = sth.executeQuery();
            
            while(rs.next())
            {
                retVal.add(rs.getString("codice"));
            }
        }
        finally
        {
            try{sth.close();sth=null;}catch(Exception ex){sth=null;}finally
            {
                try{rs.close();rs=null;}catch(Exception ex){rs=null;}finally{}
            }
        }
        
        return retVal;
    }

    /**
     * Single-id wrapper over getMappaArticoliFromListaID; returns null when no row has that id.
     * The int is boxed to Integer both in the list and for the lookup, matching the Integer keys
     * the bulk loader stores.
     */
    public Articolo getArticoloFromId(Connection conn, int id, Utente utente, ResourceBundle rb) throws SQLException
    {
        LinkedList listaIdArticolo = new LinkedList();
        listaIdArticolo.add(id);
        HashMap mappaArticoli = getMappaArticoliFromListaID(conn, listaIdArticolo, utente, rb);
        return (Articolo)mappaArticoli.get(id);
    }


    /**
     * Inserts an article and returns its generated id, or -1 when no row or key comes back.
     * Category links and the composition tree are written only once a real id exists, on the same
     * connection. mappaComponenti must not be null when the article has no tree yet, since the
     * composition step calls isEmpty on it.
     */
    public int insertArticoloReturnID(Connection conn, Articolo articolo, HashMap mappaComponenti, HashMap mappaCompAlternativi) throws SQLException
    {
        PreparedStatement sthInsert = null;
        int retVal = -1;
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(StringUtility.getNomeTable("articoli")).append(" ");
            sb.append("(codice, nome, descrizione, marca, idStato, tipo, barCode, idUnitaMisura, ");
            sb.append("idImballo, descrizioneAspetto, descrizioneImballo, prezzoBase, costoBase, idAliquotaIva, ");
            sb.append("scortaMin, codiceOriginale, barCodeOriginale, ");
            sb.append("owner, ownerModifica, note, timeStampCreazione, timeStampModifica) ");
            sb.append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
            // RETURN_GENERATED_KEYS is needed so getGeneratedKeys below can return the id the
            // database assigned.
            sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
            sthInsert.setString(1, articolo.getCodice());
            sthInsert.setString(2, articolo.getNome());
            sthInsert.setString(3, articolo.getDescrizione());
            sthInsert.setString(4, articolo.getMarca());
            // Missing state, unit, packaging or VAT references are stored as -1. The loader reads
            // -1 back as no reference, because any id of zero or below maps to the -1 key.
            int idStato = articolo.getStato() != null ? articolo.getStato().getId() : -1;
            sthInsert.setInt(5, idStato);
            sthInsert.setString(6, articolo.getTipo());
            sthInsert.setString(7, articolo.getBarCode());            
            int idUnitaMisura = articolo.getUnitaMisura() != null ? articolo.getUnitaMisura().getId() : -1;
            sthInsert.setInt(8, idUnitaMisura);
            int idImballo = articolo.getImballo() != null ? articolo.getImballo().getId() : -1;
            sthInsert.setInt(9, idImballo);
            sthInsert.setString(10, articolo.getDescrizioneAspetto());
            sthInsert.setString(11, articolo.getDescrizioneImballo());
            sthInsert.setDouble(12, articolo.getPrezzoBase());
            sthInsert.setDouble(13, articolo.getCostoBase());
            int idAliquotaIva = articolo.getAliquotaIva() != null ? articolo.getAliquotaIva().getId() : -1;
            sthInsert.setInt(14, idAliquotaIva);
            sthInsert.setDouble(15, articolo.getScortaMin());
            sthInsert.setString(16, articolo.getCodiceOriginale());
            sthInsert.setString(17, articolo.getBarCodeOriginale());
            sthInsert.setString(18, articolo.getOwner());
            sthInsert.setString(19, articolo.getOwnerModifica());
            sthInsert.setString(20, articolo.getNote());
            // Creation and modification times are stored as millisecond strings. The modification
            // value is what updateArticolo and updateCostoPrezzoArticolo later compare to detect a
            // concurrent change.
            sthInsert.setString(21, Long.toString(System.currentTimeMillis()));
            sthInsert.setString(22, Long.toString(System.currentTimeMillis()));
            
            int rowsInsert = sthInsert.executeUpdate();
            if(rowsInsert > 0)
            {
                ResultSet rs = sthInsert.getGeneratedKeys();
                // With one inserted row, the key read last is that row's id.
                while(rs.next())
                {
                    retVal = rs.getInt(1);
                }
            }
            
            if(retVal != -1)
            {
                // The id is written back into the caller's object so the category and composition
                // steps, and the caller, see it.
                articolo.setId(retVal);
                
                // Categorie articoli associate all'articolo
                if(articolo.getListaIdCategoriaArticolo()!=null)
                {
                    GestioneCategoriaArticoli gestCA = new GestioneCategoriaArticoli();
                    for(Iterator iCA = articolo.getListaIdCategoriaArticolo().iterator();iCA.hasNext();)
                    {
                        Integer idCA =(Integer)iCA.next(); 
                        // Categories are linked one insert per id, in list order.
                        gestCA.insertAssociaCategoriaArticolo(conn, articolo.getId(),idCA);
                    }
                }
                
                // Gestione della composizione
                this.insertUpdateComposizioneArticolo(conn, articolo.getId(), mappaComponenti, mappaCompAlternativi, articolo.getOwnerModifica());
            }
            
        }
        finally
        {
            try{sthInsert.close();sthInsert=null;}catch(Exception ex){sthInsert=null;}finally{}
        }
        
        return retVal;
    }
    
    /**
     * Updates every editable column except owner and creation time, guarded by the stored
     * modification time. The row changes only when articolo.getTimeStampModifica() still equals
     * the database value. If another save changed it meanwhile, no row matches, false is returned,
     * and categories and composition are left untouched. The new stamp is not copied back into
     * articolo, so saving the same object twice fails the second time unless it is reloaded.
     */
    public boolean updateArticolo(Connection conn, Articolo articolo, HashMap mappaComponenti, HashMap mappaCompAlternativi) throws SQLException
    {
        PreparedStatement sth = null;
        boolean retVal = false;
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(StringUtility.getNomeTable("articoli")).append(" set ");
            sb.append("codice=?, nome=?, descrizione=?, marca=?, idStato=?, tipo=?, barCode=?, idUnitaMisura=?, ");
            sb.append("idImballo=?, descrizioneAspetto=?, descrizioneImballo=?, prezzoBase=?, costoBase=?, idAliquotaIva=?, ");
            sb.append("scortaMin=?, codiceOriginale=?, barCodeOriginale=?, ");
            sb.append("ownerModifica=?, note=?, timeStampModifica=? ");
            sb.append("WHERE id = ? and timeStampModifica=? ");
            sth = conn.prepareStatement(sb.toString());
            sth.setString(1, articolo.getCodice());
            sth.setString(2, articolo.getNome());
            sth.setString(3, articolo.getDescrizione());
            sth.setString(4, articolo.getMarca());
            sth.setInt(5,articolo.getStato()!=null?articolo.getStato().getId():-1);
            sth.setString(6, articolo.getTipo());
            sth.setString(7, articolo.getBarCode());
            sth.setInt(8,articolo.getUnitaMisura()!=null?articolo.getUnitaMisura().getId():-1);
            sth.setInt(9, articolo.getImballo()!=null?articolo.getImballo().getId():-1);
            sth.setString(10, articolo.getDescrizioneAspetto());
            sth.setString(11, articolo.getDescrizioneImballo());
            sth.setDouble(12, articolo.getPrezzoBase());
            sth.setDouble(13, articolo.getCostoBase());
            sth.setInt(14, articolo.getAliquotaIva()!=null?articolo.getAliquotaIva().getId():-1);
            sth.setDouble(15, articolo.getScortaMin());
            sth.setString(16, articolo.getCodiceOriginale());
            sth.setString(17, articolo.getBarCodeOriginale());
            sth.setString(18, articolo.getOwnerModifica());
            sth.setString(19, articolo.getNote());
            // New modification stamp; parameter 22 carries the old one for the guard in the WHERE
            // clause.
            sth.setString(20, Long.toString(System.currentTimeMillis()));
            
            sth.setInt(21, articolo.getId());
            sth.setString(22, articolo.getTimeStampModifica());
            int rowsUpdate = sth.executeUpdate();
            if(rowsUpdate != 0)
            {
                retVal = true;
            }
            
            if(retVal)
            {
                // Categorie articoli associate all'articolo
                GestioneCategoriaArticoli gestCA = new GestioneCategoriaArticoli();
                // Category links are replaced wholesale. All are deleted and the current list is
                // re-inserted, so a null list leaves the article with no categories.
                gestCA.deleteAssociazioneCategoriaArticoloFromIdArticolo(conn, articolo.getId());
                if(articolo.getListaIdCategoriaArticolo()!=null)
                {
                    for(Iterator iCA = articolo.getListaIdCategoriaArticolo().iterator();iCA.hasNext();)
                    {
                        Integer idCA =(Integer)iCA.next(); 
                        gestCA.insertAssociaCategoriaArticolo(conn, articolo.getId(),idCA);
                    }
                }
                
                // Gestione della composizione
                this.insertUpdateComposizioneArticolo(conn, articolo.getId(), mappaComponenti, mappaCompAlternativi, articolo.getOwnerModifica());
            }
        }
        finally
        {
            try{sth.close();sth=null;}catch(Exception ex){sth=null;}finally{}
        }
        
        return retVal;
    }
    
    /**
     * Same timestamp guard as updateArticolo, but for price, cost and modifier only. Returns false
     * when the stored stamp no longer matches or the id does not exist. Categories and composition
     * are not touched.
     */
    public boolean updateCostoPrezzoArticolo(Connection conn, Articolo articolo) throws SQLException
    {
        PreparedStatement sth = null;
        boolean retVal = false;
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(StringUtility.getNomeTable("articoli")).append(" set ");
            sb.append("prezzoBase=?, costoBase=?, ");
            sb.append("ownerModifica=?, timeStampModifica=? ");
            sb.append("WHERE id = ? and timeStampModifica=? ");
            sth = conn.prepareStatement(sb.toString());
            sth.setDouble(1, articolo.getPrezzoBase());
            sth.setDouble(2, articolo.getCostoBase());
            sth.setString(3, articolo.getOwnerModifica());
            sth.setString(4, Long.toString(System.currentTimeMillis()));
            sth.setInt(5, articolo.getId());
            sth.setString(6, articolo.getTimeStampModifica());
            int rowsUpdate = sth.executeUpdate();
            if(rowsUpdate != 0)
            {
                retVal = true;
            }
        }
        finally
        {
            try{sth.close();sth=null;}catch(Exception ex){sth=null;}finally{}
        }
        
        return retVal;
    }
    
    /**
     * Rewrites an article's bill of materials in the generic tree table. An existing
     * DistintaArticolo root is kept, and its children and their DistintaArticoloAlternativa
     * children are deleted. With no root, one is created only when components are given.
     * Components are then inserted under the root, and each component's alternatives under that
     * component's new node. The TreeObjDb objects passed in are modified in place. The result is
     * always true.
     */
    public boolean insertUpdateComposizioneArticolo(Connection conn, int idArticolo, HashMap mappaComponenti, HashMap mappaCompAlternativi, String idUser) throws SQLException
    {
        boolean retVal = true;
        
        // Gestione della composizione
        GestioneTreeObj gestTree = new GestioneTreeObj();
        int idTreeRoot = gestTree.getIdRoot(conn, Integer.toString(idArticolo), "DistintaArticolo");

        // Se c'è già una DistintaArticolo ne cancello i componenti, altrimenti se c'è una lista di componenti la inserisco
        if(idTreeRoot != -1)
        {
            LinkedList listaIdTreeObjDBAlternativi = new LinkedList();
            LinkedList listaIdTreeObjDB = gestTree.getElencoIdFigliFromDB(conn, idTreeRoot,"DistintaArticolo");
            for(Iterator iterId = listaIdTreeObjDB.iterator();iterId.hasNext();)
            {
                Integer id =(Integer)iterId.next();

                // Each child is deleted before its alternatives are looked up by parent id. The
                // alternatives are gathered here and deleted in a second loop.
                gestTree.deleteTreeObjDbFromId(conn, id);

                // Cerco i suoi componenti alternativi
                listaIdTreeObjDBAlternativi.addAll(gestTree.getElencoIdFigliFromDB(conn, id,"DistintaArticoloAlternativa"));
            }

            // Cancello i componenti alternativi
            for(Iterator iterIdAlternativi = listaIdTreeObjDBAlternativi.iterator();iterIdAlternativi.hasNext();)
            {
                Integer id =(Integer)iterIdAlternativi.next(); 
                gestTree.deleteTreeObjDbFromId(conn, id);
            }
        }
        else if(!mappaComponenti.isEmpty())
        {
            // The root stands for the article itself: idObj is the article id, parent -1, position
            // 1, quantity 1.
            TreeObjDb treeObjRoot = new TreeObjDb();
            treeObjRoot.setIdObj(Integer.toString(idArticolo));
            treeObjRoot.setIdPadre(-1);
            treeObjRoot.setOwner(idUser);
            treeObjRoot.setPosizione(1);
            treeObjRoot.setQta(1);
            treeObjRoot.setTipo("DistintaArticolo");
            
            idTreeRoot = gestTree.insertTreeObjDbReturnID(conn, treeObjRoot);
        }
        // Reached with an existing root or a new one; with neither, there is nothing to insert.
        if(idTreeRoot != -1)
        {
            int posizione = 1;
            
            // Primi contenuti
            for(Iterator iterComp = mappaComponenti.keySet().iterator();iterComp.hasNext();)
            {
                TreeObjDb treeObjDb = (TreeObjDb)mappaComponenti.get(iterComp.next());
                if(treeObjDb != null)
                {
                    treeObjDb.setIdPadre(idTreeRoot);
                    treeObjDb.setPosizione(posizione);
                    treeObjDb.setOwner(idUser);
                    
                    int idInserito = gestTree.insertTreeObjDbReturnID(conn, treeObjDb);
                    // Position grows only after a successful insert, so failed inserts leave no
                    // gaps. With three components and the second failing, the others get positions
                    // 1 and 2.
                    if(idInserito != -1)posizione++;
                    
                    // Secondi contenuti  alternativi, la chiave e il figlio al quale sono associati
                    if(mappaCompAlternativi != null)
                    {
                        // Alternatives are keyed by the component's article id, decoded from
                        // idObj. This matches the map built by
                        // getMappaAlternativiFromMappaComponenti. Positions restart at 1 for each
                        // component.
                        HashMap mappaAlternativi =(HashMap)mappaCompAlternativi.get(Integer.decode(treeObjDb.getIdObj()));
                        if(mappaAlternativi != null)
                        {
                            int posizioneAlt = 1;
                            
                            for(Iterator iterAlt = mappaAlternativi.keySet().iterator();iterAlt.hasNext();)
                            {
                                TreeObjDb treeObjDbAlt = (TreeObjDb)mappaAlternativi.get(iterAlt.next());
                                if(treeObjDbAlt != null)
                                {
                                    treeObjDbAlt.setIdPadre(idInserito);
                                    treeObjDbAlt.setPosizione(posizioneAlt);
                                    treeObjDbAlt.setOwner(idUser);
                                    // The type is set here so that both delete paths find
                                    // alternatives by this type under their component node.
                                    treeObjDbAlt.setTipo("DistintaArticoloAlternativa");
                                
                                    if(gestTree.insertTreeObjDbReturnID(conn, treeObjDbAlt) != -1)posizioneAlt++;
                                }
                            }
                        }
                    }
                }
            }
        }
        
        return retVal;
    }

    
    /**
     * Deletes the article row. Only when a row was removed does it also delete files under the
     * contexts Articolo, Articolo.aspetto and Articolo.allegato, category links and the
     * composition tree. SQLException is printed, not thrown. The result only says whether the row
     * was deleted, so it stays true even if a later cleanup step throws.
     */
    public boolean deleteArticolo(Connection conn, int id)
    {
        boolean retVal = false;
        PreparedStatement sth = null;
        try
        {
            String sql = "delete from "+StringUtility.getNomeTable("articoli")+" where id=? ";
            sth = conn.prepareStatement(sql);
            sth.setInt(1, id);
            
            int rows = sth.executeUpdate();
            if(rows > 0)
            {
                retVal = true;
                
                // Cancello eventuali allegati relativi all'articolo eliminato
                GestioneFileDB gestFileDB = new GestioneFileDB();
                boolean result = gestFileDB.deleteArchivioFile(conn, Integer.toString(id), "Articolo");
                result = gestFileDB.deleteArchivioFile(conn, Integer.toString(id), "Articolo.aspetto");
                result = gestFileDB.deleteArchivioFile(conn, Integer.toString(id), "Articolo.allegato");

                GestioneCategoriaArticoli gestCA = new GestioneCategoriaArticoli();
                result = gestCA.deleteAssociazioneCategoriaArticoloFromIdArticolo(conn, id);
                
                this.deleteComposizioneArticolo(conn, id);
            }
            
        }
        catch (SQLException sqE){sqE.printStackTrace();}
        finally
        {
            try{sth.close();sth=null;}catch(Exception ex){sth=null;}finally{}
        }
        return retVal;
    }
    
    /**
     * Chooses between removal and disabling. An article found by isArticoloUsato is set to state 2
     * instead of deleted, so movements, documents and trees keep a valid reference. An
     * SQLException from the usage check is printed and gives false.
     */
    public boolean checkDeleteArticolo(Connection conn, int id)
    {
        boolean retVal = false;
        PreparedStatement sth = null;
        
        try
        {
            // Se l'articolo è usato lo disabilito, altrimenti lo cancello
            if(!this.isArticoloUsato(conn, id))retVal = this.deleteArticolo(conn, id);
            else retVal = this.disabilitaArticolo(conn, id);
            
        }
        catch (SQLException sqE){sqE.printStackTrace();}
        finally
        {
            try{sth.close();sth=null;}catch(Exception ex){sth=null;}finally{}
        }
        return retVal;
    }
    
    /**
     * Deletes the article's whole DistintaArticolo tree: children, then their alternatives, then
     * the root. It returns false if any single delete fails but carries on with the rest. With no
     * tree there is nothing to do, and the result is true.
     */
    public boolean deleteComposizioneArticolo(Connection conn, int idArticolo) throws SQLException
    {
        boolean retVal = true;
        
        // Gestione della composizione
        GestioneTreeObj gestTree = new GestioneTreeObj();
        int idTreeRoot = gestTree.getIdRoot(conn, Integer.toString(idArticolo), "DistintaArticolo");

        if(idTreeRoot != -1)
        {
            LinkedList listaIdTreeObjDBAlternativi = new LinkedList();
            LinkedList listaIdTreeObjDB = gestTree.getElencoIdFigliFromDB(conn, idTreeRoot,"DistintaArticolo");
            for(Iterator iterId = listaIdTreeObjDB.iterator();iterId.hasNext();)
            {
                Integer id =(Integer)iterId.next();

                if(!gestTree.deleteTreeObjDbFromId(conn, id))retVal = false;

                // Cerco i suoi componenti alternativi
                listaIdTreeObjDBAlternativi.addAll(gestTree.getElencoIdFigliFromDB(conn, id,"DistintaArticoloAlternativa"));
            }

            // Cancello i componenti alternativi
            for(Iterator iterIdAlternativi = listaIdTreeObjDBAlternativi.iterator();iterIdAlternativi.hasNext();)
            {
                Integer id =(Integer)iterIdAlternativi.next(); 
                if(!gestTree.deleteTreeObjDbFromId(conn, id))retVal = false;
            }

            if(!gestTree.deleteTreeObjDbFromId(conn, idTreeRoot))retVal = false;
        }
        
        return retVal;
    }
    
    
    /**
     * Returns true when the id appears in any of eight tables, each counted with its own query, or
     * inside any composition tree. Every check runs even after the first hit.
     */
    public boolean isArticoloUsato(Connection conn, int id) throws SQLException
    {
        boolean retVal = false;
        PreparedStatement sth = null;
        ResultSet rs = null;
        
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT count(id) ");
            sb.append("FROM ").append(StringUtility.getNomeTable("movimentiMagazzinoArticoli")).append(" ");
            sb.append("WHERE idArticolo = ?");
            
            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();
            while(rs.next())
            {
                if(rs.getInt(1) > 0)retVal = true;
            }
            
            // Controllo i DDT cliente e fornitore
            sb = new StringBuilder();
            sb.append("SELECT count(id) ");
            sb.append("FROM ").append(StringUtility.getNomeTable("DDTarticoli")).append(" ");
            sb.append("WHERE idArticolo = ?");
            
            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();
            while(rs.next())
            {
                if(rs.getInt(1) > 0)retVal = true;
            }
            
            // Controllo le fatture cliente e fornitore
            sb = new StringBuilder();
            sb.append("SELECT count(id) ");
            sb.append("FROM ").append(StringUtility.getNomeTable("fattureArticoli")).append(" ");
            sb.append("WHERE idArticolo = ?");
            
            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();
            while(rs.next())
            {
                if(rs.getInt(1) > 0)retVal = true;
            }
            
            // Controllo i componenti usati come originali nel catalogo articoli
            sb = new StringBuilder();
            sb.append("SELECT count(id) ");
            sb.append("FROM ").append(StringUtility.getNomeTable("catalogoArticoli")).append(" ");
            // Catalogue entries reference the article through idArtOriginale, not idArticolo.
            sb.append("WHERE idArtOriginale = ?");
            
            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();
            while(rs.next())
            {
                if(rs.getInt(1) > 0)retVal = true;
            }
            
            // Controllo le sedute
            sb = new StringBuilder();
            sb.append("SELECT count(id) ");
            sb.append("FROM ").append(StringUtility.getNomeTable("sedutaArticoli")).append(" ");
            sb.append("WHERE idArticolo = ?");
            
            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();
            while(rs.next())
            {
                if(rs.getInt(1) > 0)retVal = true;
            }
            
            // Controllo i costi e prezzi inseriti
            sb = new StringBuilder();
            sb.append("SELECT count(id) ");
            sb.append("FROM ").append(StringUtility.getNomeTable("costoPrezzoInputArticoli")).append(" ");
            sb.append("WHERE idArticolo = ?");
            
            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();
            while(rs.next())
            {
                if(rs.getInt(1) > 0)retVal = true;
            }

            // Controllo se è usato nella scheda lavoro
            sb = new StringBuilder();
            sb.append("SELECT count(id) ");
            sb.append("FROM ").append(StringUtility.getNomeTable("associaAttivitaObj")).append(" ");
            // These tables hold references to several object kinds, so nomeObjectRif must also be
            // Articolo.
            sb.append("WHERE idObjectRif = ? and nomeObjectRif='Articolo'");
            
            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();
            while(rs.next())
            {
                if(rs.getInt(1) > 0)retVal = true;
            }
            
            // Controllo se è usato nella scheda lavoro extra
            sb = new StringBuilder();
            sb.append("SELECT count(id) ");
            sb.append("FROM ").append(StringUtility.getNomeTable("schedaAttivitaExtra")).append(" ");
            sb.append("WHERE idObjectRif = ? and nomeObjectRif='Articolo'");
            
            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();
            while(rs.next())
            {
                if(rs.getInt(1) > 0)retVal = true;
            }
            
            // Controllo se è usato in una distinta
            GestioneTreeObj gestDist = new GestioneTreeObj();

            LinkedList elencoIdPadriFromIdArticolo = new LinkedList();
            // The helper fills the given list, and the same list is reused for the
            // DistintaArticolo check. Ids left by the first call also make the second test true,
            // but the result was already true in that case.
            gestDist.setElencoIdObjcheContengonoID(conn, Integer.toString(id), "Articolo", elencoIdPadriFromIdArticolo);
            if(!elencoIdPadriFromIdArticolo.isEmpty())retVal = true;
            
            // Controllo se è usato come sotto componente di un altra distinta
            gestDist.setElencoIdObjcheContengonoID(conn, Integer.toString(id), "DistintaArticolo", elencoIdPadriFromIdArticolo);
            if(!elencoIdPadriFromIdArticolo.isEmpty())retVal = true;
            
        }
        finally
        {
            try{sth.close();sth=null;}catch(Exception ex){sth=null;}finally
            {
                try{rs.close();rs=null;}catch(Exception ex){rs=null;}finally{}
            }
        }
        
        return retVal;
    }    
    
    /**
     * Sets the state to 2 and refreshes timeStampModifica, with no timestamp guard. Because the
     * stamp changes, an updateArticolo still holding the old stamp will then match no row.
     */
    public boolean disabilitaArticolo(Connection conn, int id) throws SQLException
    {
        PreparedStatement sth = null;
        boolean retVal = false;
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(StringUtility.getNomeTable("articoli")).append(" set ");
            sb.append("idStato=?, timeStampModifica=? ");
            sb.append("WHERE id = ?");
            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, 2);
            sth.setString(2, Long.toString(System.currentTimeMillis()));
            sth.setInt(3, id);
            int rowsUpdate = sth.executeUpdate();
            if(rowsUpdate != 0)
            {
                retVal = true;
            }
        }
        finally
        {
            try{sth.close();sth=null;}catch(Exception ex){sth=null;}finally{}
        }
        
        return retVal;
    }
    
    /**
     * Flattens an article into string values for an edit form, with keys ending in ART. Negative
     * price, cost or minimum stock become empty strings. Category ids are joined with ;, and
     * optional references are omitted when null. The modification stamp goes under timeModifica. A
     * null article gives an empty map.
     */
    public HashMap getMappaDatiArticoloPerForm(Articolo articolo) throws SQLException
    {
        HashMap retVal = new HashMap();
        if(articolo != null)
        {
            retVal.put("idART",Integer.toString(articolo.getId()));
            retVal.put("codiceART",articolo.getCodice());
            retVal.put("codiceOriginaleART",articolo.getCodiceOriginale());
            retVal.put("nomeART",articolo.getNome());
            retVal.put("descrizioneART",articolo.getDescrizione());
            retVal.put("marcaART",articolo.getMarca());
            if(articolo.getStato() != null)retVal.put("idStatoART",Integer.toString(articolo.getStato().getId()));
            retVal.put("tipoART",articolo.getTipo());
            retVal.put("barCodeART",articolo.getBarCode());
            retVal.put("barCodeOriginaleART",articolo.getBarCodeOriginale());
            
            if(articolo.getUnitaMisura() != null)
            {
                retVal.put("idUnitaMisuraART",Integer.toString(articolo.getUnitaMisura().getId()));
                retVal.put("codiceUnitaMisuraART",articolo.getUnitaMisura().getCodice());
            }
 
            if(articolo.getListaIdCategoriaArticolo() != null)retVal.put("listaIdCategoriaArticoloART",StringUtility.getStringaFromLista(articolo.getListaIdCategoriaArticolo(), ";",null));
            
            if(articolo.getImballo() != null)retVal.put("idImballoART",Integer.toString(articolo.getImballo().getId()));
            retVal.put("descrizioneAspettoART",articolo.getDescrizioneAspetto());
            retVal.put("descrizioneImballoART",articolo.getDescrizioneImballo());
            // A negative value shows as an empty field; zero is still shown through
            // getStrFromDouble.
            retVal.put("prezzoBaseART",articolo.getPrezzoBase()<0?"":StringUtility.getStrFromDouble(articolo.getPrezzoBase()));
            retVal.put("costoBaseART",articolo.getCostoBase()<0?"":StringUtility.getStrFromDouble(articolo.getCostoBase()));
            if(articolo.getAliquotaIva() != null)retVal.put("idAliquotaIvaART",Integer.toString(articolo.getAliquotaIva().getId()));
            retVal.put("scortaMinART",articolo.getScortaMin()<0?"":StringUtility.getStrFromDouble(articolo.getScortaMin()));
            
            retVal.put("noteART",articolo.getNote());
            retVal.put("owner",articolo.getOwner());
            retVal.put("timeStampCreazione",articolo.getTimeStampCreazione());
            retVal.put("timeModifica",articolo.getTimeStampModifica());
        }
        return retVal;
    }

    /**
     * Same flattening for the search form, with keys ending in Search. Only the first category id
     * is kept, as an Integer.
     */
    public HashMap getMappaDatiArticoloSearchPerForm(Articolo articolo) throws SQLException
    {
        HashMap retVal = new HashMap();
        if(articolo != null)
        {
            retVal.put("idSearch",Integer.toString(articolo.getId()));
            retVal.put("codiceSearch",articolo.getCodice());
            retVal.put("codiceOriginaleSearch",articolo.getCodiceOriginale());
            retVal.put("nomeSearch",articolo.getNome());
            retVal.put("descrizioneSearch",articolo.getDescrizione());
            retVal.put("marcaSearch",articolo.getMarca());
            if(articolo.getStato() != null)retVal.put("idStatoSearch",Integer.toString(articolo.getStato().getId()));
            retVal.put("tipoSearch",articolo.getTipo());
            retVal.put("barCodeSearch",articolo.getBarCode());
            retVal.put("barCodeOriginaleSearch",articolo.getBarCodeOriginale());
            
            if(articolo.getUnitaMisura() != null)retVal.put("idUnitaMisuraSearch",Integer.toString(articolo.getUnitaMisura().getId()));
            if(articolo.getListaIdCategoriaArticolo() != null)
            {
                try
                {
                    // An empty list makes getFirst throw NoSuchElementException, which is
                    // swallowed, so the key is simply missing.
                    Integer idCA=(Integer)articolo.getListaIdCategoriaArticolo().getFirst();
                    retVal.put("idCategoriaArticoloSearch",idCA);
                }
                catch (Exception e)
                {}
            }

            if(articolo.getImballo() != null)retVal.put("idImballoSearch",Integer.toString(articolo.getImballo().getId()));
            retVal.put("descrizioneAspettoSearch",articolo.getDescrizioneAspetto());
            retVal.put("descrizioneImballoSearch",articolo.getDescrizioneImballo());
            retVal.put("prezzoBaseSearch",articolo.getPrezzoBase()<0?"":StringUtility.getStrFromDouble(articolo.getPrezzoBase()));
            retVal.put("costoBaseSearch",articolo.getCostoBase()<0?"":StringUtility.getStrFromDouble(articolo.getCostoBase()));

            if(articolo.getAliquotaIva() != null)retVal.put("idAliquotaIvaSearch",Integer.toString(articolo.getAliquotaIva().getId()));
            retVal.put("scortaMinSearch",articolo.getScortaMin()<0?"":StringUtility.getStrFromDouble(articolo.getScortaMin()));
            
            retVal.put("noteSearch",articolo.getNote());
        }
        return retVal;
    }
    
    /**
     * Reports clashes with other articles. It looks for a row with the same barCode or codice and
     * a different id, so an article being edited does not clash with itself. Only the first row is
     * examined: if the barcode clash and the code clash are in two different articles, only that
     * row's matches are reported. Messages go under barCodeART and codiceART, the edit form's
     * field keys.
     */
    public HashMap getElencoInfoArticoloGiaPresenti(Connection conn, Articolo articolo, ResourceBundle rb) throws SQLException
    {
        PreparedStatement sth = null;
        ResultSet rs = null;
        HashMap retVal = new HashMap();
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT barCode, codice ");
            sb.append("FROM ").append(StringUtility.getNomeTable("articoli")).append(" ");
            sb.append("WHERE ( ");
            sb.append("barCode = ? ");
            sb.append("or codice = ? ");
            sb.append(" ) and id != ? ");
            
            sth = conn.prepareStatement(sb.toString());
            sth.setString(1, articolo.getBarCode());
            sth.setString(2, articolo.getCodice());
            sth.setInt(3, articolo.getId());
            
            rs = sth.executeQuery();
            if(rs.next())
            {
                // The SQL matched on either field, so each field is checked again here to tell
                // which one clashed. Both the barcode and the code of articolo must be non-null.
                if(articolo.getBarCode().equalsIgnoreCase(rs.getString("barCode")))
                {
                    String msg = StringUtility.getStrLocale(rb, "gestArticolo.barCode","");
                    retVal.put("barCodeART", msg);
                }
                if(articolo.getCodice().equalsIgnoreCase(rs.getString("codice")))
                {
                    String msg = StringUtility.getStrLocale(rb,  "gestArticolo.codice","");
                    retVal.put("codiceART", msg);
                }
            }
        }
        finally
        {
            try{sth.close();sth=null;}catch(Exception ex){sth=null;}finally
            {
                try{rs.close();rs=null;}catch(Exception ex){rs=null;}finally{}
            }
        }
        
        return retVal;
    }

    /**
     * Flags name, barcode and code only when they are empty strings. A null field is not flagged,
     * because "".equals(null) is false. The catch therefore fires only when articolo itself is
     * null, and then a single nullo message is returned.
     */
    public HashMap getElencoInfoArticoloNonValidi(Articolo articolo, ResourceBundle rb)
    {
        HashMap retVal = new HashMap();
        try
        {
            if("".equals(articolo.getNome()))
            {
                String msg = StringUtility.getStrLocale(rb, "gestArticolo.inserireNome","");
                retVal.put("nomeART", msg);
            }
            if("".equals(articolo.getBarCode()))
            {
                String msg = StringUtility.getStrLocale(rb, "gestArticolo.inserireBarCode","");
                retVal.put("barCodeART", msg);
            }
            if("".equals(articolo.getCodice()))
            {
                String msg = StringUtility.getStrLocale(rb, "gestArticolo.inserireCodice","");
                retVal.put("codiceART", msg);
            }
        }
        catch(NullPointerException npE)
        {
            npE.printStackTrace();
            String msg = StringUtility.getStrLocale(rb, "gestArticolo.nullo","");
            retVal.put("nullo", msg);
        }
        return retVal;
    }

    /**
     * Builds an HTML tooltip table of the article's fields, with labels from rb. Code, original
     * code, name and description are escaped. When contatto is a Cliente or Fornitore, the latest
     * price or cost recorded for that contact is added beside the base price or cost, net of its
     * discount. This depends on the user's view permissions. A null article gives a one-row table
     * with the empty message.
     */
    public String getHtmlArticolo(Connection conn, Articolo articolo, Object contatto, Utente utente, ResourceBundle rb)
    {
        StringBuilder strHtml = new StringBuilder();
        if(articolo != null)
        {
          strHtml.append("<table>");
          strHtml.append("<tr><td class=labelTips>");
          strHtml.append(StringUtility.getStrLocale(rb,  "viewArticoli.codice",""));
          strHtml.append("</td><td class=textTips>");
          strHtml.append(escapeHtml(articolo.getCodice()));
          strHtml.append("</td></tr>");
          strHtml.append("<tr><td class=labelTips>");
          strHtml.append(StringUtility.getStrLocale(rb,  "viewArticoli.codiceOriginale",""));
          strHtml.append("</td><td class=textTips>");
          strHtml.append(escapeHtml(articolo.getCodiceOriginale()));
          strHtml.append("</td></tr>");
          strHtml.append("<tr><td class=labelTips>");
          strHtml.append(StringUtility.getStrLocale(rb,  "viewArticoli.nome",""));
          strHtml.append("</td><td class=textTips>");
          strHtml.append(escapeHtml(articolo.getNome()));
          strHtml.append("</td></tr>");
          strHtml.append("<tr><td class=labelTips>");
          strHtml.append(StringUtility.getStrLocale(rb,  "viewArticoli.descrizione",""));
          strHtml.append("</td><td class=textTips>");
          // Escaping comes first, so the <br /> tags inserted for line breaks stay real markup.
          strHtml.append(escapeHtml(articolo.getDescrizione()).replaceAll("\n","<br />"));
          strHtml.append("</td></tr>");
          strHtml.append("<tr><td class=labelTips>");
          strHtml.append(StringUtility.getStrLocale(rb,  "viewArticoli.marca",""));
          strHtml.append("</td><td class=textTips>");
          strHtml.append(articolo.getMarca());
          strHtml.append("</td></tr>");
          strHtml.append("<tr><td class=labelTips>");
          strHtml.append(StringUtility.getStrLocale(rb,  "viewArticoli.stato",""));
          strHtml.append("</td><td class=textTips>");
          if(articolo.getStato() != null)strHtml.append(articolo.getStato().getNome());
          strHtml.append("</td></tr>");
          strHtml.append("<tr><td class=labelTips>");
          strHtml.append(StringUtility.getStrLocale(rb,  "viewArticoli.barCode",""));
          strHtml.append("</td><td class=textTips>");
          strHtml.append(articolo.getBarCode());
          strHtml.append("</td></tr>");
          strHtml.append("<tr><td class=labelTips>");
          strHtml.append(StringUtility.getStrLocale(rb,  "viewArticoli.tipo",""));
          strHtml.append("</td><td class=textTips>");
          // SERVIZIO and ASSENZA get their own labels; any other tipo, null included, shows as an
          // ordinary article.
          if("SERVIZIO".equals(articolo.getTipo()))strHtml.append(StringUtility.getStrLocale(rb,  "viewArticoli.tipoServizio",""));
          else if("ASSENZA".equals(articolo.getTipo()))strHtml.append(StringUtility.getStrLocale(rb,  "viewArticoli.tipoAssenza",""));
          else strHtml.append(StringUtility.getStrLocale(rb,  "viewArticoli.tipoArticolo",""));
          strHtml.append("</td></tr>");
          strHtml.append("<tr><td class=labelTips>");
          strHtml.append(StringUtility.getStrLocale(rb,  "viewArticoli.barCodeOriginale",""));
          strHtml.append("</td><td class=textTips>");
          strHtml.append(articolo.getBarCodeOriginale());
          strHtml.append("</td></tr>");
          strHtml.append("<tr><td class=labelTips>");
          strHtml.append(StringUtility.getStrLocale(rb,  "viewArticoli.unitaMisura",""));
          strHtml.append("</td><td class=textTips>");
          if(articolo.getUnitaMisura() != null)strHtml.append(articolo.getUnitaMisura().getNome());
          strHtml.append("</td></tr>");
          strHtml.append("<tr><td class=labelTips>");
          strHtml.append(StringUtility.getStrLocale(rb,  "viewArticoli.categoriaArticolo",""));
          strHtml.append("</td><td class=textTips>");
          if(articolo.getListaIdCategoriaArticolo() != null)
          {
              GestioneCategoriaArticoli gestCA= new GestioneCategoriaArticoli();
              for(Iterator iter = articolo.getListaIdCategoriaArticolo().iterator();iter.hasNext();)
              {
                  Integer idCA = (Integer)iter.next();
                  
                  try
                  {
                      // Each category is loaded separately. One that fails to load is skipped, so
                      // the rest of the tooltip still renders.
                      CategoriaArticolo ca = gestCA.getCategoriaArticoloFromId(conn, idCA, rb);
                      strHtml.append(ca.getNome()).append("&nbsp;");
                  }
                  catch(Exception ex)
                  {}
              }
          }
          
          strHtml.append("</td></tr>");
          strHtml.append("<tr><td class=labelTips>");
          strHtml.append(StringUtility.getStrLocale(rb,  "viewArticoli.imballo",""));
          strHtml.append("</td><td class=textTips>");
          if(articolo.getImballo() != null)strHtml.append(articolo.getImballo().getNome());
          strHtml.append("</td></tr>");
          strHtml.append("<tr><td class=labelTips>");
          strHtml.append(StringUtility.getStrLocale(rb,  "viewArticoli.descrizioneAspetto",""));
          strHtml.append("</td><td class=textTips>");
          // A null text field shows as an empty cell here instead of the word null.
          strHtml.append(articolo.getDescrizioneAspetto()!=null?articolo.getDescrizioneAspetto():"");
          strHtml.append("</td></tr>");
          strHtml.append("<tr><td class=labelTips>");
          strHtml.append(StringUtility.getStrLocale(rb,  "viewArticoli.descrizioneImballo",""));
          strHtml.append("</td><td class=textTips>");
          strHtml.append(articolo.getDescrizioneImballo()!=null?articolo.getDescrizioneImballo():"");
          strHtml.append("</td></tr>");
          
          String strPrezzoContatto = "";
          String strCostoContatto = "";

          // A null user may see everything. Otherwise each figure needs its own permission code.
          boolean viewCliente = utente!=null?utente.getCodAzioniPermesse().contains("ViewCliente"):true;
          boolean viewFornitore = utente!=null?utente.getCodAzioniPermesse().contains("ViewFornitore"):true;
          boolean viewCosto = utente!=null?utente.getCodAzioniPermesse().contains("ViewCosto"):true;
          boolean viewPrezzo = utente!=null?utente.getCodAzioniPermesse().contains("ViewPrezzo"):true;
                
          if(contatto != null)
          {
              GestioneCostiPrezziInput gestCP = new GestioneCostiPrezziInput();
              ArticoloCostoPrezzoInput artCP = gestCP.getUltimoArtCostoPrezzoFromIdArticolo(conn, articolo.getId(), contatto, utente, rb);
              // A missing record or a zero quantity adds nothing beside the base figures.
              if(artCP != null && artCP.getQta()!=0)
              {
                  // Net price after a percentage discount: base 20 with a 10% discount gives
                  // 20/100*90 = 18.
                  double prezzoBase = artCP.getPrezzoBase()/100 * (100-artCP.getSconto());
                
                  String strSconto = artCP.getSconto()!=0?" "+StringUtility.getStrLocale(rb, "viewArticoli.sconto", "")+":"+artCP.getSconto()+"%":"";
                  String strUM = artCP.getUnitaMisura()!=null?artCP.getUnitaMisura().getNome():"";
                  // Quantity is mentioned only when above 1, e.g. per 6 followed by the unit name.
                  // A single-unit record adds no quantity text.
                  String strQta = artCP.getQta()>1?" "+StringUtility.getStrLocale(rb, "viewArticoli.per", "")+" "+artCP.getQta()+" "+strUM:"";
                  
                  // Customer figures go in the price row and supplier figures in the cost row. The
                  // other string stays empty.
                  if(contatto instanceof Cliente && viewCliente)
                  {
                      strPrezzoContatto = "&nbsp;&nbsp;&nbsp;&nbsp;<strong>";
                      strPrezzoContatto += ((Cliente)contatto).getNome()+" "+((Cliente)contatto).getCognome();
                      strPrezzoContatto += ":&euro;&nbsp;"+StringUtility.getStrFromDouble(prezzoBase)+"</strong>";
                      if(!"".equals(strSconto) || !"".equals(strQta))strPrezzoContatto += "<br />("+strSconto+" "+strQta+")";
                  }
                  else if(contatto instanceof Fornitore && viewFornitore)
                  {
                      strCostoContatto = "&nbsp;&nbsp;&nbsp;&nbsp;<strong>";
                      strCostoContatto += ((Fornitore)contatto).getNome()+" "+((Fornitore)contatto).getCognome();
                      strCostoContatto += ":&euro;&nbsp;"+StringUtility.getStrFromDouble(prezzoBase)+"</strong>";
                      if(!"".equals(strSconto) || !"".equals(strQta))strCostoContatto += "<br />("+strSconto+" "+strQta+")";
                  }
              }
          }
          
          strHtml.append("<tr><td class=labelTips>");
          strHtml.append(StringUtility.getStrLocale(rb,  "viewArticoli.prezzoBase",""));
          strHtml.append("</td><td class=textTips>&euro;&nbsp;");
          // A negative base value or a missing permission leaves just the euro sign before any
          // contact figure.
          if(articolo.getPrezzoBase()>=0 && viewPrezzo)strHtml.append(StringUtility.getStrFromDouble(articolo.getPrezzoBase()));
          strHtml.append(strPrezzoContatto);
          strHtml.append("</td></tr>");
          strHtml.append("<tr><td class=labelTips>");
          strHtml.append(StringUtility.getStrLocale(rb,  "viewArticoli.costoBase",""));
          strHtml.append("</td><td class=textTips>&euro;&nbsp;");
          if(articolo.getCostoBase()>=0 && viewCosto)strHtml.append(StringUtility.getStrFromDouble(articolo.getCostoBase()));
          strHtml.append(strCostoContatto);
          strHtml.append("</td></tr>");
          strHtml.append("<tr><td class=labelTips>");
          strHtml.append(StringUtility.getStrLocale(rb,  "viewArticoli.aliquotaIva",""));
          strHtml.append("</td><td class=textTips>");
          if(articolo.getAliquotaIva() != null)strHtml.append(articolo.getAliquotaIva().getNome());
          strHtml.append("</td></tr>");
          strHtml.append("<tr><td class=labelTips>");
          strHtml.append(StringUtility.getStrLocale(rb,  "viewArticoli.scortaMin",""));
          strHtml.append("</td><td class=textTips>");
          // A negative minimum stock leaves the cell empty.
          if(articolo.getScortaMin()>=0)strHtml.append(StringUtility.getStrFromDouble(articolo.getScortaMin()));
          strHtml.append("</td></tr>");
          strHtml.append("<tr><td class=labelTips>");
          strHtml.append(StringUtility.getStrLocale(rb,  "viewArticoli.note",""));
          strHtml.append("</td><td class=textTips>");
          strHtml.append(articolo.getNote());
          strHtml.append("</td></tr>");
          strHtml.append("</table>");
        }
        else
        {
            strHtml.append("<table>");
            strHtml.append("<tr><td align=left class=textTips>");
            strHtml.append(StringUtility.getStrLocale(rb, "viewArticoli.vuoto",""));
            strHtml.append("</td></tr>");
            strHtml.append("</table>");
        }
        return  strHtml.toString();
    }
    
    private String escapeHtml(String s)
    {
        if(s == null)return "";
        // & is replaced first; done later, it would turn the &lt; produced for < into &amp;lt;. So
        // a<b & c becomes a&lt;b &amp; c.
        return s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;").replace("'","&#39;");
    }
    
    /*
     * Controlla se l'articolo non ha nessun dato valorizzato
     */
    public boolean isBlank(Articolo articolo)
    {
        // Concatenates every field and calls the article blank only if nothing was written.
        // StringBuilder.append of a null String writes the text null, so a null text field counts
        // as filled. Only empty strings, zero numbers, and ids of -1 or null references count as
        // blank.
        StringBuilder sb = new StringBuilder();
        sb.append(articolo.getCodice());
        sb.append(articolo.getNome());
        sb.append(articolo.getDescrizione());
        
        if(articolo.getStato() != null)sb.append(articolo.getStato().getId()==-1?"":Integer.toString(articolo.getStato().getId()));
        sb.append(articolo.getBarCode());
       
        if(articolo.getUnitaMisura() != null)sb.append(articolo.getUnitaMisura().getId()==-1?"":Integer.toString(articolo.getUnitaMisura().getId()));
        // For categories only the count is written, so any non-empty list makes the article
        // non-blank.
        if(articolo.getListaIdCategoriaArticolo() != null)sb.append(articolo.getListaIdCategoriaArticolo().isEmpty()?"":Integer.toString(articolo.getListaIdCategoriaArticolo().size()));
        if(articolo.getImballo() != null)sb.append(articolo.getImballo().getId()==-1?"":Integer.toString(articolo.getImballo().getId()));
        
        sb.append(articolo.getDescrizioneAspetto());
        sb.append(articolo.getDescrizioneImballo());
        sb.append(articolo.getPrezzoBase() == 0 ? "" : StringUtility.getStrFromDouble(articolo.getPrezzoBase()));
        sb.append(articolo.getCostoBase() == 0 ? "" : StringUtility.getStrFromDouble(articolo.getCostoBase()));
        
        if(articolo.getAliquotaIva() != null)sb.append(articolo.getAliquotaIva().getId()==-1?"":Integer.toString(articolo.getAliquotaIva().getId()));
        sb.append(articolo.getScortaMin() == 0 ? "" : StringUtility.getStrFromDouble(articolo.getScortaMin()));
        
        sb.append(articolo.getNote());

        // Any character at all, including a single 0 from an id, makes the result false.
        return sb.length()==0?true:false;
    }
    
    /**
     * Builds the two selectable states, ids 1 and 2, keyed by Integer id, with localized name and
     * description.
     */
    public HashMap getElencoStatoArticolo(ResourceBundle rb) throws SQLException
    {
        HashMap retVal = new HashMap();
        
        Stato statoArt = new Stato();
        statoArt.setId(1);
        statoArt.setNome(StringUtility.getStrLocale(rb, "statoAbilitato.nome",""));
        statoArt.setDescrizione(StringUtility.getStrLocale(rb, "statoAbilitato.descrizione",""));
        retVal.put(statoArt.getId(), statoArt);

        statoArt = new Stato();
        statoArt.setId(2);
        statoArt.setNome(StringUtility.getStrLocale(rb, "statoDisabilitato.nome",""));
        statoArt.setDescrizione(StringUtility.getStrLocale(rb, "statoDisabilitato.descrizione",""));
        retVal.put(statoArt.getId(), statoArt);
        
        return retVal;
    }
    
    /**
     * Maps a stored state id to a new Stato with localized text. Id 0 uses the statoSearchAll
     * keys. Any id other than 0, 1 or 2 returns null, which is what getMappaArticoliFromListaID
     * stores for the -1 written when no state was set.
     */
    public Stato getStatoArticoloFromId(int id, ResourceBundle rb)
    {
        Stato retVal = new Stato();
        switch (id)
        {
            case 0:
                retVal.setId(id);
                retVal.setNome(StringUtility.getStrLocale(rb, "statoSearchAll.nome",""));
                retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoSearchAll.descrizione",""));
                break;
            case 1:
                retVal.setId(id);
                retVal.setNome(StringUtility.getStrLocale(rb, "statoAbilitato.nome",""));
                retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoAbilitato.descrizione",""));
                break;
            case 2:
                retVal.setId(id);
                retVal.setNome(StringUtility.getStrLocale(rb, "statoDisabilitato.nome",""));
                retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoDisabilitato.descrizione",""));
                break;
            default:
                retVal = null;
                break;
        }
        return retVal;
    }

    public String getNuovoNumeroArticolo(Connection conn) throws SQLException
    {
        String retVal = "";
        
        try
        {
            // Proposes a random article code. Math.random()*100000 truncated to int gives 0 to
            // 99999, and the text goes to getStringFill with 0 and width 5. Nothing here compares
            // it with existing codes; getElencoInfoArticoloGiaPresenti reports a clash when the
            // article is checked.
            retVal = Integer.toString(((int)(Math.random()*100000)));
            retVal = StringUtility.getStringFill(retVal, "0", 5);
        }
        catch (Exception e)
        {}
        
        return retVal;
    }

    public String getNuovoBarCodeArticolo(Connection conn) throws SQLException
    {
        String retVal = "";
        
        try
        {
            // Proposes a 13-character EAN code. The prefix 800 is followed by a random number from
            // 0 to 999999999, passed through getStringFill with width 9. Then the check digit
            // BarcodeEAN.calculateEANParity computes from those twelve digits is appended. Any
            // exception leaves an empty string.
            int nuovoNumeroArticolo = ((int)(Math.random()*1000000000));
            
            retVal = "800"+(StringUtility.getStringFill(Integer.toString(nuovoNumeroArticolo), "0", 9));
            retVal += BarcodeEAN.calculateEANParity(retVal);
        }
        catch (Exception e)
        {}
        
        return retVal;
    }
    
    /**
     * Returns the direct children of the article's root node of the given tipo, as TreeObjDb keyed
     * by the idObj string. An id of -1, or no root, gives an empty map. Children sharing an idObj
     * overwrite each other, so each component article appears once.
     */
    public LinkedHashMap getMappaTreeObjDbFromIdArticolo(Connection conn, int idArticolo, String tipo) throws SQLException
    {
        LinkedHashMap retVal = new LinkedHashMap();
        if(idArticolo != -1)
        {
            String idObj = Integer.toString(idArticolo);
            GestioneTreeObj gestDist = new GestioneTreeObj();
            int id = gestDist.getIdRoot(conn, idObj, tipo);
            if(id != -1)
            {
                LinkedList listaFigli = gestDist.getElencoIdFigliFromDB(conn, id,tipo);
                for(Iterator iter =  listaFigli.iterator();iter.hasNext();)
                {
                    // Each child node is loaded with its own query, in the order
                    // getElencoIdFigliFromDB returns them.
                    TreeObjDb treeObjDb = gestDist.getTreeObjDBFromId(conn, (Integer)iter.next());
                    retVal.put(treeObjDb.getIdObj(), treeObjDb);
                }
            }
        }
        return retVal;
    }
    
    // Costroisce la mapp degli alternativi form al mappa dei componenti degli articoli
    public LinkedHashMap getMappaAlternativiFromMappaComponenti(Connection conn, LinkedHashMap mappaComponenti) throws SQLException
    {
        // For each component, loads the alternatives stored under its tree node. The result maps
        // component article id to a map of alternative article id to node.
        LinkedHashMap retVal = new LinkedHashMap();
        GestioneTreeObj gestDist = new GestioneTreeObj();
        for(Iterator iter =  mappaComponenti.keySet().iterator();iter.hasNext();)
        {
            TreeObjDb treeObjDb = (TreeObjDb)mappaComponenti.get(iter.next());
            if(treeObjDb != null)
            {
                Integer idArtComp = Integer.decode(treeObjDb.getIdObj());
                LinkedHashMap mappaAlternativi = new LinkedHashMap(); 
                // A component not yet saved has id -1 and gets an empty map, so every component
                // still has an entry.
                if(treeObjDb.getId() != -1)
                {
                    LinkedList listaFigli = gestDist.getElencoIdFigliFromDB(conn, treeObjDb.getId(),"DistintaArticoloAlternativa");
                    for(Iterator iterFigli =  listaFigli.iterator();iterFigli.hasNext();)
                    {
                        TreeObjDb treeObjDbFigli = gestDist.getTreeObjDBFromId(conn, (Integer)iterFigli.next());
                        Integer idArtAlter = Integer.decode(treeObjDbFigli.getIdObj());
                        mappaAlternativi.put(idArtAlter,treeObjDbFigli);
                    }
                }
                retVal.put(idArtComp, mappaAlternativi);
            }
        }
        return retVal;
    }
    
    /**
     * Appends one <li> for a component and, recursively, nested <ul> lists for the components of
     * that article's own bill of materials. Only level 0 items get the replace and remove icons
     * and the list of alternatives; deeper items show only name, code and quantity. An
     * SQLException while loading is swallowed, and an article that cannot be found adds nothing.
     */
    public void appendComposizioneArticolo(Connection conn, int livello, TreeObjDb treeObjDb, LinkedHashMap mappaCompAlternativi, StringBuilder sb, Utente utente, HttpServletRequest request )
    {
        ResourceBundle rb = Utility.setAndGetResourceBundle(request, null);
        Articolo articolo = null;
        LinkedHashMap mappaFigli = null;
        
        double qta = 0;
        try
        {
            articolo = getArticoloFromId(conn, Integer.parseInt(treeObjDb.getIdObj()), utente, rb);
            mappaFigli = getMappaTreeObjDbFromIdArticolo(conn, articolo.getId(), "DistintaArticolo");
            qta = treeObjDb.getQta();
        }
        catch (SQLException sqlE)
        {}
        
        if(articolo != null)
        {
            sb.append("<li>");
            // The quantity comes from the tree node, not the article, so the same article can show
            // different quantities in different trees.
            sb.append(articolo.getNome()).append(" - ").append(articolo.getCodice()).append("  (").append(qta).append(")");
            
            if(livello == 0)
            {
                sb.append("&nbsp;&nbsp;<img style='cursor: pointer;vertical-align:middle;width:25px;height:25px;' ");
                sb.append("src='").append(request.getContextPath()).append("/image/sostituire.png' ");
                sb.append("onclick=\"selezionaArticoloAlternativo('").append(articolo.getId()).append("')\" ");
                sb.append("alt=\"").append(StringUtility.getStrLocale(rb, "appendComposizioneArticolo.alternativo","")).append("\" ");
                sb.append("title=\"").append(StringUtility.getStrLocale(rb, "appendComposizioneArticolo.alternativo","")).append("\" />");
                
                sb.append("&nbsp;<img style='cursor: pointer;vertical-align:middle;width:25px;height:25px;'  ");
                sb.append("src=\"").append(request.getContextPath()).append("/image/cancel.png\" ");
                // The quantity is passed negated to the page script: 2.0 becomes -2.0.
                sb.append("onclick=\"cancellaArticoloComposizione('").append(articolo.getId()).append("','").append(qta*-1).append("')\" />");
                
                // Inserisco le eventuali componenti alternative
                if(mappaCompAlternativi != null && mappaCompAlternativi.get(articolo.getId()) != null)
                {
                    LinkedHashMap mappaAlternativi = (LinkedHashMap)mappaCompAlternativi.get(articolo.getId());
                    if(mappaAlternativi != null && !mappaAlternativi.isEmpty())
                    {
                        sb.append("&nbsp;&nbsp;<div class='alternativa'>");
                        for(Iterator iter =  mappaAlternativi.keySet().iterator();iter.hasNext();)
                        {
                            TreeObjDb treeObjDbFiglio = (TreeObjDb)mappaAlternativi.get(iter.next());
                            try
                            {
                                double qtaAlter = treeObjDbFiglio.getQta();
                                Articolo articoloAlter =  getArticoloFromId(conn, Integer.parseInt(treeObjDbFiglio.getIdObj()), utente, rb);
                                if(articoloAlter != null)
                                {
                                    sb.append("<img style='vertical-align:middle;width:15px;height:15px;'  ");
                                    sb.append("src=\"").append(request.getContextPath()).append("/image/sostituire.png\" />&nbsp;");
                                    sb.append(articoloAlter.getNome()).append(" - ").append(articoloAlter.getCodice()).append("  (").append(qtaAlter).append(")");
                                    sb.append("&nbsp;<img style='cursor: pointer;vertical-align:middle;width:15px;height:15px;'  ");
                                    sb.append("src=\"").append(request.getContextPath()).append("/image/cancel.png\" ");
                                    sb.append("onclick=\"cancellaArticoloAlternativo('").append(articolo.getId()).append("','").append(articoloAlter.getId()).append("','").append(qtaAlter*-1).append("')\" />");
                                    sb.append("<br />");
                                }
                            }
                            catch (Exception e)
                            {}
                        }
                        sb.append("</div>");
                    }
                }
            }

            if(mappaFigli != null && !mappaFigli.isEmpty())
            {
                // The level is raised once before the loop, so every child is drawn as a sub-item
                // and the icons appear only at the top.
                livello++;
                for(Iterator iter =  mappaFigli.keySet().iterator();iter.hasNext();)
                {
                    TreeObjDb treeObjDbFiglio = (TreeObjDb)mappaFigli.get(iter.next());
                    try
                    {
                        Articolo articoloFiglio = getArticoloFromId(conn, Integer.parseInt(treeObjDbFiglio.getIdObj()), utente, rb);
                        if(articoloFiglio != null)
                        {
                            sb.append("<ul>");
                            // Recursion follows each child article's own DistintaArticolo tree, so
                            // the depth of the HTML equals the nesting of the bills of materials.
                            appendComposizioneArticolo(conn, livello, treeObjDbFiglio, mappaCompAlternativi, sb,utente, request );
                            sb.append("</ul>");
                        }
                    }
                    catch (SQLException sqlE)
                    {}
                }
            }

            sb.append("</li>");
        }
    }
    
    
    /**
     * Renders the top-level components of a bill of materials as list items. If none of them loads
     * as an article, the output is replaced by the localized nessunArticolo message. Any exception
     * is printed, and whatever was built so far is kept if at least one item was found.
     */
    public String getHtmlTreeArticolo(Connection conn, LinkedHashMap mappaComponenti, LinkedHashMap mappaCompAlternativi, Utente utente, HttpServletRequest request)
    {
        StringBuilder strHtml = new StringBuilder();
        ResourceBundle rb = Utility.setAndGetResourceBundle(request, null);
        boolean trovato = false;
        int livello = 0;
        try
        {
            for(Iterator iter =  mappaComponenti.keySet().iterator();iter.hasNext();)
            {
                TreeObjDb treeObjDb = (TreeObjDb)mappaComponenti.get(iter.next());
                Articolo articoloFiglio = getArticoloFromId(conn, Integer.parseInt(treeObjDb.getIdObj()), utente, rb);
                if(articoloFiglio != null)
                {
                    trovato = true;
                    appendComposizioneArticolo(conn, livello, treeObjDb, mappaCompAlternativi, strHtml, utente, request);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        if(!trovato)strHtml = new StringBuilder(StringUtility.getStrLocale(rb, "gestArticolo.nessunArticolo", ""));
        return strHtml.toString();
    }
    
    /*
     * Toglie dalla mappa ID -> owner gli articoli non visibili all'utente
     * e riporta in mappaCondivisione ID -> azione condivisa
     */
    public void sistemaListaArticoliVisibili(Connection conn, String idUser, HashMap mappaCondivisione, LinkedHashMap mappaId_OwnerArticoli) throws SQLException
    {
        // With a null idUser nothing is filtered. Otherwise an article stays when its owner is
        // among the users visible to idUser. Failing that, it stays only if its sharing entry is
        // read or write, and that action is copied into mappaCondivisione under the Integer id.
        if(idUser != null)
        {
            GestioneUtente gestUtente = new GestioneUtente();
            GestionePermessi gestPerm = new GestionePermessi();
            
            LinkedList listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
            
            if(mappaId_OwnerArticoli != null)
            {
                LinkedList listaID = new LinkedList(mappaId_OwnerArticoli.keySet());
                // Sharing entries for all ids are read in one call before the loop. They are keyed
                // by the id as a string, hence idArt.toString() below.
                HashMap mappaCondivisi = gestPerm.getMappaCondivisione(conn, listaID, "Articolo");

                for(Iterator iter = mappaId_OwnerArticoli.keySet().iterator();iter.hasNext();)
                {
                    Integer idArt = (Integer)iter.next();
                    String owner = (String)mappaId_OwnerArticoli.get(idArt);
                    if(!StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner))
                    {
                        // Se non è un articolo disponibile per ta controllo se posso accedervi
                        String azioneCondivisa = (String)mappaCondivisi.get(idArt.toString());
                        // A missing entry gives null, which matches neither action, so the article
                        // is removed.
                        if(!"read".equals(azioneCondivisa) && !"write".equals(azioneCondivisa))
                        {
                            // Nessun permesso di accedere cancello l'articolo dall'elenco da mostrare
                            iter.remove();
                        }
                        else if(mappaCondivisione != null)mappaCondivisione.put(idArt,azioneCondivisa);
                    }
                }
            }
        }
    }
    
    /**
     * Reads the label page setup stored under CONFIG_PAGE_ETICHETTE. It turns the stored text into
     * bytes with StringEncrypter.toByte, then into an object with Utility.getObjectFromByteArray,
     * cast to HashMap. Any failure is printed and leaves the map empty, and an empty map is filled
     * with defaults. All default values are strings, including numbers written with an f suffix.
     */
    public HashMap getMappaConfigFormati(Connection conn)
    {
        HashMap retVal = new HashMap();
        try
        {
            GestioneConfigurazione gestConf = new GestioneConfigurazione();
            String parametriConfigPage = gestConf.getConfigFromChiave(conn, "*", "CONFIG_PAGE_ETICHETTE");
        
            if(parametriConfigPage != null)
            {
                retVal = (HashMap)Utility.getObjectFromByteArray(StringEncrypter.toByte(parametriConfigPage));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
            
        
        if(retVal.isEmpty())
        {
            // Defaults: A4, vertical orientation, zero margins, 4 labels across and 10 down, no
            // spacing, fontSizeText 10.
            retVal.put("formato", "A4");

            retVal.put("orientamento", "verticale");
            
            retVal.put("margineSinistro", "0.0f");
            retVal.put("margineDestro", "0.0f");
            retVal.put("margineSopra", "0.0f");
            retVal.put("margineSotto", "0.0f");
            
            retVal.put("numeroEtichetteOriz", "4");
            retVal.put("numeroEtichetteVert", "10");

            retVal.put("spazioEtichetteOriz", "0f");
            retVal.put("spazioEtichetteVert", "0f");

            retVal.put("bordoEtichetteOriz", "0.4f");
            retVal.put("bordoEtichetteVert", "0.3f");
            
            retVal.put("etichettaOriz", "5.25f");
            retVal.put("etichettaVert", "2.97f");
            
            retVal.put("fontSizeText", "10");
        }
       
        return retVal;
    }
    
    

    /**
     * Builds the AJAX reply for one article, each value passed through StringUtility.myURLEncoder.
     * Names of state, unit, packaging and VAT rate are read inside try blocks, so a null reference
     * yields an empty element. A null article gives only an id element holding -1.
     */
    public String getXmlArticolo(Articolo articolo)
    {
        StringBuilder retVal = new StringBuilder();
        retVal.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?> "); 
        retVal.append("<ajax-response>");
        if(articolo != null)
        {
            retVal.append("<id>");
            retVal.append(StringUtility.myURLEncoder(Integer.toString(articolo.getId())));
            retVal.append("</id>");
            retVal.append("<codice>");
            retVal.append(StringUtility.myURLEncoder(articolo.getCodice()));
            retVal.append("</codice>");
            retVal.append("<codiceOriginale>");
            retVal.append(StringUtility.myURLEncoder(articolo.getCodiceOriginale()));
            retVal.append("</codiceOriginale>");
            retVal.append("<nome>");
            retVal.append(StringUtility.myURLEncoder(articolo.getNome()));
            retVal.append("</nome>");
            retVal.append("<descrizione>");
            retVal.append(StringUtility.myURLEncoder(articolo.getDescrizione()));
            retVal.append("</descrizione>");
            retVal.append("<marca>");
            retVal.append(StringUtility.myURLEncoder(articolo.getMarca()));
            retVal.append("</marca>");
            retVal.append("<stato>");
            String strStato = "";
            try{strStato = articolo.getStato().getNome();}catch (Exception e){}
            retVal.append(StringUtility.myURLEncoder(strStato));
            retVal.append("</stato>");
            retVal.append("<tipo>");
            retVal.append(StringUtility.myURLEncoder(articolo.getTipo()));
            retVal.append("</tipo>");
            retVal.append("<barCode>");
            retVal.append(StringUtility.myURLEncoder(articolo.getBarCode()));
            retVal.append("</barCode>");
            retVal.append("<barCodeOriginale>");
            retVal.append(StringUtility.myURLEncoder(articolo.getBarCodeOriginale()));
            retVal.append("</barCodeOriginale>");
            retVal.append("<unitaMisura>");
            String strUnitaMisura = "";
            try{strUnitaMisura = articolo.getUnitaMisura().getNome();}catch (Exception e){}
            retVal.append(StringUtility.myURLEncoder(strUnitaMisura));
            retVal.append("</unitaMisura>");
            retVal.append("<imballo>");
            String strImballo = "";
            try{strImballo = articolo.getImballo().getNome();}catch (Exception e){}
            retVal.append(StringUtility.myURLEncoder(strImballo));
            retVal.append("</imballo>");
            retVal.append("<descrizioneImballo>");
            retVal.append(StringUtility.myURLEncoder(articolo.getDescrizioneImballo()));
            retVal.append("</descrizioneImballo>");
            retVal.append("<descrizioneAspetto>");
            retVal.append(StringUtility.myURLEncoder(articolo.getDescrizioneAspetto()));
            retVal.append("</descrizioneAspetto>");
            retVal.append("<prezzoBase>");
            // Numbers are written with Double.toString, so 12.5 stays 12.5 and 3 becomes 3.0. A
            // zeroed price or cost from a missing permission appears as 0.0.
            retVal.append(StringUtility.myURLEncoder(Double.toString(articolo.getPrezzoBase())));
            retVal.append("</prezzoBase>");
            retVal.append("<costoBase>");
            retVal.append(StringUtility.myURLEncoder(Double.toString(articolo.getCostoBase())));
            retVal.append("</costoBase>");
            retVal.append("<aliquotaIva>");
            String strAliquotaIva = "";
            try{strAliquotaIva = articolo.getAliquotaIva().getNome();}catch (Exception e){}
            retVal.append(StringUtility.myURLEncoder(strAliquotaIva));
            retVal.append("</aliquotaIva>");
            retVal.append("<scortaMin>");
            retVal.append(StringUtility.myURLEncoder(Double.toString(articolo.getScortaMin())));
            retVal.append("</scortaMin>");
            retVal.append("<note>");
            retVal.append(StringUtility.myURLEncoder(articolo.getNote()));
            retVal.append("</note>");
        }
        else
        {
            retVal.append("<id>");
            retVal.append(StringUtility.myURLEncoder(String.valueOf(-1)));
            retVal.append("</id>");
        }
        
        retVal.append("</ajax-response>");

        return retVal.toString();
    }
    
    
    /**
     * Returns id to tipo for the given ids, in listaID order through the same FIELD ordering as
     * getMappaArticoliFromListaID. Ids with no row are simply absent.
     */
    public LinkedHashMap getMappaIDArticoloTipoArticoloFromListaID(Connection conn, LinkedList listaID) throws SQLException
    {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedHashMap retVal = new LinkedHashMap();
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id, tipo ");
            sb.append("FROM ").append(StringUtility.getNomeTable("articoli")).append(" ");
            sb.append("WHERE ").append(StringUtility.getSQLString("id", listaID, true,false)).append(" ");
            sb.append("ORDER BY FIELD(id,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");
            
            sth = conn.prepareStatement(sb.toString());
            rs = sth.executeQuery();
            while(rs.next())
            {
                retVal.put(rs.getInt("id"),rs.getString("tipo"));
            }
            
        }
        finally
        {
            try{sth.close();sth=null;}catch(Exception ex){sth=null;}finally
            {
                try{rs.close();rs=null;}catch(Exception ex){rs=null;}finally{}
            }
        }
        
        return retVal;
    }
}
