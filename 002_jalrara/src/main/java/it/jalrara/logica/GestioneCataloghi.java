package it.jalrara.logica;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;

import it.jalrara.bean.AliquotaIva;
import it.jalrara.bean.Articolo;
import it.jalrara.bean.ArticoloCatalogo;
import it.jalrara.bean.Catalogo;
import it.jalrara.bean.ChiaveValore;
import it.jalrara.bean.FileDB;
import it.jalrara.bean.Imballo;
import it.jalrara.bean.Template;
import it.jalrara.bean.UnitaMisura;
import it.jalrara.utility.DbUtility;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextRenderer;
import org.xhtmlrenderer.resource.FSEntityResolver;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads, writes and deletes catalogues and their articles, filters them by user visibility and
 * sharing, and renders a catalogue to PDF page by page from XHTML templates.
 */
public class GestioneCataloghi {
	
	
   /**
	* estrae una mappa dal db con liste di id riferiti a chiavi
	*/
	public LinkedHashMap getMappaCataloghiFromListaID(Connection conn, LinkedList listaID, ResourceBundle  rb)
	                                                              throws SQLException{
	 PreparedStatement   sth = null;
	 ResultSet           rs = null;
	 LinkedHashMap       retVal = new LinkedHashMap();
	   
	 try{
  	   StringBuilder sb = new StringBuilder();
  	   sb.append("SELECT id, nome, descrizione, idTemplateDefault, ");
  	   sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
  	   sb.append("FROM "+StringUtility.getNomeTable("cataloghi")+" ");
  	   sb.append("WHERE "+StringUtility.getSQLString("id", listaID, true, false)+" ");
	   // appende in ordine di lista
       sb.append("ORDER BY FIELD(id,"+StringUtility.getStringaFromLista(listaID, ",", "'")+") ");
	   
	   sth = conn.prepareStatement(sb.toString()); 
	   rs = sth.executeQuery();
	  
       while(rs.next()){
  	    Catalogo catalogo = new Catalogo();
  	    
  	    catalogo.setId(rs.getInt("id"));
  	    catalogo.setNome(rs.getString("nome"));
  	    catalogo.setDescrizione(rs.getString("descrizione"));
  		catalogo.setIdTemplateDefault(rs.getInt("idTemplateDefault"));
  	    catalogo.setOwner(rs.getString("owner"));
  	    catalogo.setOwnerModifica(rs.getString("ownerModifica"));
  	    catalogo.setTimeStampCreazione(rs.getString("timeStampCreazione"));
  	    catalogo.setTimeStampModifica(rs.getString("timeStampModifica"));
  	     
    	// Keys are the catalogue ids as Integer. An id in listaID with no row simply has no entry.
    	retVal.put(new Integer(catalogo.getId()), catalogo);
       } 
	 }finally{
	  // Statements and result sets are closed in finally, so close errors never hide the outcome
	  // of the query.
	  try{ sth.close(); sth = null;}catch(Exception e){sth = null;}
	  try{ rs.close(); rs = null;}catch(Exception e){rs = null;}
	 }
	 return retVal;
	}
	
	/**
	* effettua una query al db per recuperare un solo catalogo
	*/
	public Catalogo getCatalogoFromId(Connection conn, int id, ResourceBundle rb)  throws SQLException{
	 LinkedList   listaIdCatalogo = new LinkedList();
	 HashMap      mappaCataloghi = null;
	 
	 listaIdCatalogo.add(new Integer(id));
	 mappaCataloghi = getMappaCataloghiFromListaID(conn, listaIdCatalogo, rb);
	 // Returns null when no catalogue has this id.
	 return (Catalogo)mappaCataloghi.get(new Integer(id));
	}
	
  /**
   * restituisce la lista degli identificativi(id) dei catalogo ordinati per ordine e id, 
   * se passato il parametro idUser restituisce la lista dei catalogo visibili 
   * all'utente
   */
	public LinkedList getElencoIDCatalogo(Connection conn, String idUser, HashMap mappaCondivisione) 
			                                                                          throws SQLException{	 
	 PreparedStatement   sth = null;
	 ResultSet           rs = null;
	 LinkedHashMap       mappaID_Owner = new LinkedHashMap();
	   
	 try{
	   StringBuilder sb = new StringBuilder();
	   sb.append("SELECT id, owner ");
	   sb.append("FROM "+StringUtility.getNomeTable("cataloghi")+" ");
	   // Catalogues are listed by their ordine column, and by id when ordine is equal.
	   sb.append("order by ordine,id");
	   sth = conn.prepareStatement(sb.toString()); 
	   rs = sth.executeQuery();
	   
       while(rs.next()){	    	
    	 String owner = rs.getString("owner");
    	 int idCatalogo = rs.getInt("id");
    	 mappaID_Owner.put(new Integer(idCatalogo), owner);
       } 
	 }finally{
	  try{ sth.close(); sth = null;}catch(Exception e){sth = null;}
	  try{ rs.close(); rs = null;}catch(Exception e){rs = null;}
	 }
	 // mantieni nella mappaID_Owner solo i catalogo di idUser o condivisi con idUser.
	 sistemaListaCatalogoVisibili(conn, idUser, mappaCondivisione, mappaID_Owner);
	 
	 // With idUser null no filtering happens, so every catalogue id is returned.
	 return new LinkedList(mappaID_Owner.keySet());
	}
	
	/**
	 * Crea e restituisce la mappa dei catalogo per popolare i campi del form
	 */
	public HashMap getMappaDatiCatalogoPerForm(Catalogo catalogo) throws SQLException{
	 HashMap retVal = new HashMap();
	 if(catalogo != null){
	  retVal.put("id", Integer.toString(catalogo.getId()));
	  retVal.put("nome", catalogo.getNome());
	  retVal.put("descrizione", catalogo.getDescrizione());
	  retVal.put("idTemplateDefault", Integer.toString(catalogo.getIdTemplateDefault()));
	  retVal.put("owner", catalogo.getOwner());
	  retVal.put("timeStampCreazione", catalogo.getTimeStampCreazione());
      retVal.put("timeModifica", catalogo.getTimeStampModifica());
	 }
	
	 return retVal;
	}
	
	/**
	 * Crea e restituisce la mappa degli articoli del catalogo per popolare i campi del form
	 */
	public HashMap getMappaDatiArticoloCatalogoPerForm(ArticoloCatalogo artCat) throws SQLException{
	 HashMap retVal = new HashMap();
	 if(artCat != null){
	  retVal.put("idArtCat", Integer.toString(artCat.getId()));
	  // Spaces in the code become &nbsp; so the HTML form keeps them. A null code becomes an empty
	  // string.
	  retVal.put("codiceArtCat", (artCat.getCodice() != null ? (artCat.getCodice().replaceAll(" ", "&nbsp;")) : ""));
	  retVal.put("descrizioneArtCat", artCat.getDescrizione());
	  // The unit, VAT and package ids are put only when the reference exists, so the form gets no
	  // key for a missing one.
	  if(artCat.getUnitaMisura() != null)
	 	 retVal.put("idUnitaMisuraArtCat", Integer.toString(artCat.getUnitaMisura().getId()));
	  // A negative price or discount shows as an empty field.
	  retVal.put("prezzoArtCat", (artCat.getPrezzoBase() < 0.0 ? "" : StringUtility.getStrFromDouble(artCat.getPrezzoBase())));
	  retVal.put("scontoArtCat", (artCat.getSconto() < 0.0 ? "" : StringUtility.getStrFromDouble(artCat.getSconto())));
	  if(artCat.getAliquotaIva() != null)
         retVal.put("idAliquotaIvaArtCat", Integer.toString(artCat.getAliquotaIva().getId()));  
	  retVal.put("idArtOriginaleArtCat", Integer.toString(artCat.getIdArtOriginale()));
	  retVal.put("idCatalogoArtCat", Integer.toString(artCat.getIdCatalogo()));
	  retVal.put("idTemplateArtCat", Integer.toString(artCat.getIdTemplate()));
	  retVal.put("nomeArtCat", artCat.getNome());
	  retVal.put("marcaArtCat", artCat.getMarca());
	  retVal.put("barCodeArtCat", artCat.getBarCode());
	  if(artCat.getImballo() != null)
	     retVal.put("idImballoArtCat", Integer.toString(artCat.getImballo().getId()));
	  retVal.put("descrizioneAspettoArtCat", artCat.getDescrizioneAspetto());
	  retVal.put("descrizioneImballoArtCat", artCat.getDescrizioneImballo());
	  retVal.put("owner", artCat.getOwner());
	  retVal.put("ownerModifica", artCat.getOwnerModifica());
	  retVal.put("timeStampCreazione", artCat.getTimeStampCreazione());
      retVal.put("timeModifica", artCat.getTimeStampModifica()); 
	 }
	
	 return retVal;
	}
	
	/**
	* restituisce il numero di articoli presenti nel catalogo
	*/
	public int getUsedCatalogo(Connection conn, int id) throws SQLException{
     int                 retVal = 0;
     PreparedStatement   sth = null;
     ResultSet           rs = null;
     	 
	 try{
	  StringBuilder sb = new StringBuilder();
	  // COUNT returns one row, so the result is the number of articles in the catalogue, 0 when
	  // there are none.
	  sb.append("SELECT count(idCatalogo) as numero ");
	  sb.append("FROM "+StringUtility.getNomeTable("catalogoArticoli")+" ");
	  sb.append("WHERE idCatalogo = ?");

	  sth = conn.prepareStatement(sb.toString());
	  sth.setInt(1, id);	   
	  rs = sth.executeQuery();
	   
      while(rs.next()){
    	retVal += rs.getInt("numero");
      }
	 }finally{
 	  try{ sth.close(); sth = null;}catch(Exception e){sth = null;}
      try{ rs.close(); rs = null;}catch(Exception e){rs = null;}
	 }
	 	 
	 return retVal;
	}
	
    /**
     * cancella catalogo
     */
    public boolean deleteCatalogoFromId(Connection conn, int id){
     boolean             retVal = false;
     PreparedStatement   sth = null;
      	
     try{
      String sql = "delete FROM "+StringUtility.getNomeTable("cataloghi")+" WHERE id=? ";
      sth = conn.prepareStatement(sql);
        	
      sth.setInt(1, id);
        	
      int rows = sth.executeUpdate();
      // The catalogue's articles are deleted only if the catalogue row itself was removed.
      if(rows > 0){
    	retVal = true; 
    	// cancella l'elenco degli articoli del catalogo
    	deleteArticoliCatalogoFromIdCatalogo(conn, id);
      }
     }catch(Exception e){
       e.printStackTrace();
     }finally{
      try{ sth.close(); sth = null;}catch(Exception e){sth = null;}
     }	
		
     return retVal;
    }
    
    /**
     * verifica se esiste catologo usato prima di cancellare
     */
    public boolean checkDeleteCatalogo(Connection conn, int id){
     boolean retVal = false;
     
     try{
	  // A catalogue is deleted only while no article in catalogoArticoli refers to it. Otherwise
	  // false is returned and nothing is changed.
	  int used = getUsedCatalogo(conn, id);  
	  if(used == 0){
	    retVal = deleteCatalogoFromId(conn, id);
	  }
     }catch(SQLException sqE){
       sqE.printStackTrace();
     }
     
     return retVal;
    }
    
    /**
     * cancella articolo catalogo
     */
    public boolean deleteArticoloCatalogoFromId(Connection conn, int idCatalogo, int idArticolo){
     boolean             retVal = false;
     PreparedStatement   sth = null;
      	
     try{
      // The article must belong to idCatalogo. An id from another catalogue deletes nothing.
      String sql = "delete FROM "+StringUtility.getNomeTable("catalogoArticoli")+" WHERE idCatalogo= ? and id=? ";
      sth = conn.prepareStatement(sql);
      
      sth.setInt(1, idCatalogo);
      sth.setInt(2, idArticolo);
        	
      int rows = sth.executeUpdate();
      if(rows > 0){
    	retVal = true; 
    	// cancella il file associato all'articolo
      	GestioneFileDB gestFileDB = new GestioneFileDB();
      	// Attached files are deleted only after the row was actually removed. "Articolo.catalogo"
      	// is the same object type used for images and sharing.
      	gestFileDB.deleteArchivioFile(conn, Integer.toString(idArticolo), "Articolo.catalogo");
      }
     }catch(Exception e){
       e.printStackTrace();
     }finally{
      try{ sth.close(); sth = null;}catch(Exception e){sth = null;}
     }	
		
     return retVal;
    }
    
    /**
     * cancella tutti gli articoli del catalogo in base all'id del catalogo
     */
    public boolean deleteArticoliCatalogoFromIdCatalogo(Connection conn, int idCatalogo){
     boolean             retVal = false;
     PreparedStatement   sth = null;
      	
     try{
      String sql = "delete FROM "+StringUtility.getNomeTable("catalogoArticoli")+" WHERE idCatalogo=? ";
      sth = conn.prepareStatement(sql);
      
      sth.setInt(1, idCatalogo);
        	
      int rows = sth.executeUpdate();
      if(rows > 0){
    	retVal = true; 
        // cancella i file associati all'elenco di articoli
      	GestioneFileDB gestFileDB = new GestioneFileDB();
      	Iterator iter = getElencoIDArticoloFromIDCatalogo(conn, idCatalogo, null, null).iterator();
      	while(iter.hasNext()){
      	  Integer idArticolo = (Integer)iter.next();
      	  gestFileDB.deleteArchivioFile(conn, idArticolo.toString(), "Articolo.catalogo");
      	}
      }
     }catch(Exception e){
       e.printStackTrace();
     }finally{
      try{ sth.close(); sth = null;}catch(Exception e){sth = null;}
     }	
		
     return retVal;
    }
	
    /**
	* restituisce una mappa con i info del catalogo non validi
	* <LI> nome non valido se vuoto
	*/
	public HashMap getElencoInfoCatalogoNonValidi(Catalogo catalogo, ResourceBundle rb){
	  HashMap retVal = new HashMap();
	  
	  try{
	   // Controlla se il campo nome del catalogo non e' vuoto
		if("".equals(catalogo.getNome())){
		  String msg = StringUtility.getStrLocale(rb, "gestCatalogo.inserireNome", "");
		  retVal.put("nome", msg);
		}
		
	  }catch(java.lang.NullPointerException npE){
	    npE.printStackTrace();
	    
	    String msg = StringUtility.getStrLocale(rb, "gestCatalogo.nullo", "");
	    retVal.put("nullo", msg);
	  }
	  
	  return retVal;
	}
	
    /**
	* estrae una mappa dal db con liste di id catalogoArticoli riferiti ad chiave idCatalogo
	*/
	public HashMap getMappaIDArticoliDBFromIDCatalogo(Connection conn, LinkedList listaID) throws SQLException{
		PreparedStatement   sth = null;
		ResultSet           rs = null;
		HashMap             retVal = new HashMap();
			   
		try{
	   	  StringBuilder sb = new StringBuilder();
	   	  sb.append("SELECT id, idCatalogo ");
	   	  sb.append("FROM "+StringUtility.getNomeTable("catalogoarticoli")+" ");
	   	  sb.append("WHERE "+StringUtility.getSQLString("idCatalogo", listaID, true, false)+" ");
	   	  
		  sth = conn.prepareStatement(sb.toString()); 
		  rs = sth.executeQuery();
		  
	      while(rs.next()){	    	
      		// in risultato e' accoppiato idCatalogo con idArticolo
	    	Integer idCatalogo = new Integer(rs.getInt("idCatalogo"));
      		Integer idArtCat = new Integer(rs.getInt("id"));
	    	
	    	// Catalogues without articles get no entry. Article ids are grouped per catalogue in
	    	// row order.
	    	LinkedList listaIdArticoli = (LinkedList)retVal.get(idCatalogo);
	    	if(listaIdArticoli == null)
	    		listaIdArticoli = new LinkedList();
	    	listaIdArticoli.add(idArtCat);
	    	
	    	retVal.put(idCatalogo, listaIdArticoli);
	      } 
		}finally{
		  try{ sth.close(); sth = null;}catch(Exception e){sth = null;}
		  try{ rs.close(); rs = null;}catch(Exception e){rs = null;}
		}
		return retVal;
	}
	
	/**
	 * Aggiorna un catalogo presente nella tabella cataloghi
	 */
	public boolean updateCatalogo(Connection conn, Catalogo catalogo)throws SQLException{
		PreparedStatement sth = null;
		
		boolean retVal = false;
		
     try{
	  StringBuilder sb = new StringBuilder();
	  sb.append("UPDATE "+StringUtility.getNomeTable("cataloghi")+" set ");
	  sb.append("nome=?, descrizione=?, idTemplateDefault=?, ownerModifica=?, timeStampModifica=? ");
	  // Optimistic lock: the row is updated only if timeStampModifica still matches the value read
	  // earlier. If another save came first, or the id is gone, zero rows match and false is
	  // returned.
	  sb.append("WHERE id = ? and timeStampModifica=? ");
	  
	  sth = conn.prepareStatement(sb.toString());
	  
	  sth.setString(1, catalogo.getNome());
	  sth.setString(2, catalogo.getDescrizione());
      sth.setInt(3, catalogo.getIdTemplateDefault());
      sth.setString(4, catalogo.getOwnerModifica());
	  
	  // The new stamp is the epoch time in milliseconds stored as text, for example
	  // "1700000000000". The next update must send this value back.
	  sth.setString(5, Long.toString(System.currentTimeMillis()));
	  sth.setInt(6, catalogo.getId());
	  sth.setString(7, catalogo.getTimeStampModifica());
      
	  int rowsUpdate = sth.executeUpdate();
      
	  if(rowsUpdate != 0)
        retVal = true;
     }finally{
	  try{sth.close(); sth = null;}catch(Exception e){sth = null;}
     }
     return retVal;
    }
	
	/**
	 * Inserisce un catalogo nella tabella cataloghi
	 */
	public int insertCatalogoReturnID(Connection conn, Catalogo catalogo)throws SQLException{
		PreparedStatement sthInsert = null;
	 	
		int retVal = -1;
		
     try{
 	  StringBuilder sb = new StringBuilder();
 	  sb.append("INSERT INTO "+StringUtility.getNomeTable("cataloghi")+" ");
 	  sb.append("(nome, descrizione, idTemplateDefault, ordine, ");
 	  sb.append(" owner, ownerModifica, timeStampCreazione, timeStampModifica) ");
 	  sb.append("values(?, ?, ?, ?, ?, ?, ?, ?) ");
 	  
 	  sthInsert = conn.prepareStatement(sb.toString(), PreparedStatement.RETURN_GENERATED_KEYS); 
	  
 	  sthInsert.setString(1, catalogo.getNome());
 	  sthInsert.setString(2, catalogo.getDescrizione());
      sthInsert.setInt(3, catalogo.getIdTemplateDefault());
      // A new catalogue goes after all existing ones, because getElencoIDCatalogo orders by
      // ordine. An empty table gives max + 1, the first free position.
      sthInsert.setInt(4, (DbUtility.getMaxColonnaFromTable(conn, "cataloghi", "ordine")+1));
      sthInsert.setString(5, catalogo.getOwner());
 	  sthInsert.setString(6, catalogo.getOwnerModifica());
 	  sthInsert.setString(7, Long.toString(System.currentTimeMillis()));
 	  sthInsert.setString(8, Long.toString(System.currentTimeMillis()));
 	  
 	  int rowsInsert = sthInsert.executeUpdate();
 	  if(rowsInsert > 0){
 	    // Only the last generated key is kept. The result stays -1 if nothing was inserted or no
 	    // key came back.
 	    ResultSet rs = sthInsert.getGeneratedKeys();
 	    while(rs.next())
 	      retVal = rs.getInt(1);
 	  }
 	  
     }finally{
	  try{sthInsert.close(); sthInsert = null;}catch(Exception e){sthInsert = null;}
     }
     return retVal;
    }
	
	/**
	 * Manipola la mappa mappaId_OwnerCatalogo in modo da rimuovere i catalogo che non sono visibili all'utente idUser;
	 * la mappa viene costruita in modo da restituire tutti gli owner dei catalogo di tutti gli utenti, poi questa
	 * funzione, in base all'utente, mantiene solo quelli di utenti a lui visibili o quelli condivisi
	 */
	public void sistemaListaCatalogoVisibili(Connection conn, String idUser, HashMap mappaCondivisione, 
			                                     LinkedHashMap mappaId_OwnerCatalogo) throws SQLException{
	 // registra i catalogo visibili all'utente
	 if(idUser != null){ 
      GestioneUtente gestUtente = new GestioneUtente();
      GestionePermessi gestPerm = new GestionePermessi();  
      // lista degli utenti visibili all'utente idUser (compreso se stesso)
      LinkedList listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
      
      // toglie dalla lista i catalogo dell'utente che non sono visibili
      if(mappaId_OwnerCatalogo != null){
    	LinkedList listaID = new LinkedList(mappaId_OwnerCatalogo.keySet());
    	// legge l'elenco dei catalogo condivisi
    	HashMap mappaCondivisi = gestPerm.getMappaCondivisione(conn, listaID, "Catalogo");
    	Iterator iter = mappaId_OwnerCatalogo.keySet().iterator();
        while(iter.hasNext()){
          Integer idCatalogo = (Integer)iter.next();
          String  owner = (String)mappaId_OwnerCatalogo.get(idCatalogo);
          // verifica se e' presente l'id dell'owner nella lista degli id utenti visibili all'utente idUser
          if(!StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)){
        	// verifica se ho accesso ai catalogo con altri permessi
        	String azioneCondivisa = (String)mappaCondivisi.get(idCatalogo.toString());
        	// A catalogue owned by a user outside the visible list survives only if it is shared
        	// as "read" or "write". Any other value, or none, removes it.
        	if(!"read".equals(azioneCondivisa) && !"write".equals(azioneCondivisa)){
            // rimuovi il catalogo dalla lista
        	 iter.remove();
        	}else{
        	  // mappaCondivisione records only catalogues kept through sharing. Their key is the
        	  // Integer id and their value is "read" or "write".
        	  if(mappaCondivisione != null)
                mappaCondivisione.put(idCatalogo, azioneCondivisa);
        	}  
          }
        }
      }
	 }
	}
	
	/**
	 * Manipola la mappa mappaId_OwnerArtCatalogo in modo da rimuovere gli articoli dei catalogo che non sono visibili all'utente idUser;
	 * la mappa viene costruita in modo da restituire tutti gli owner degli articoli di tutti i catalogo di tutti gli utenti, 
	 * poi questa funzione, in base all'utente, mantiene solo quelli di utenti a lui visibili o quelli condivisi
	 */
	public void sistemaListaArticoliCatalogoVisibili(Connection conn, String idUser, HashMap mappaCondivisione, 
			                                     LinkedHashMap mappaId_OwnerArtCatalogo) throws SQLException{
	 // registra i catalogo visibili all'utente
	 if(idUser != null){ 
      GestioneUtente gestUtente = new GestioneUtente();
      GestionePermessi gestPerm = new GestionePermessi();  
      // lista degli utenti visibili all'utente idUser (compreso se stesso)
      LinkedList listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
      
      // toglie dalla lista gli articoli dei catalogo dell'utente che non sono visibili
      if(mappaId_OwnerArtCatalogo != null){
    	LinkedList listaID = new LinkedList(mappaId_OwnerArtCatalogo.keySet());
    	// legge l'elenco degli articoli catalogo condivisi
    	HashMap mappaCondivisi = gestPerm.getMappaCondivisione(conn, listaID, "Articolo.catalogo");
    	Iterator iter = mappaId_OwnerArtCatalogo.keySet().iterator();
        while(iter.hasNext()){
          Integer idArtCatalogo = (Integer)iter.next();
          String  owner = (String)mappaId_OwnerArtCatalogo.get(idArtCatalogo);
          // verifica se e' presente l'id dell'owner nella lista degli id utenti visibili all'utente idUser
          if(!StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)){
        	// verifica se ho accesso all'articolo catalogo con altri permessi
        	String azioneCondivisa = (String)mappaCondivisi.get(idArtCatalogo.toString());
        	// An article is kept only when its owner is visible to idUser or when it is shared as
        	// "read" or "write".
        	if(!"read".equals(azioneCondivisa) && !"write".equals(azioneCondivisa)){
              // rimuovi l'articolo catalogo dalla lista
        	  iter.remove();
        	}else{
          	  if(mappaCondivisione != null)
                  mappaCondivisione.put(idArtCatalogo, azioneCondivisa);
        	}
          }
        }
      }
	 }
	}
	
    /**
	* estrae una mappa dal db con liste di id articoli di catalogo riferiti ad chiavi 
	*/
	public LinkedHashMap getMappaArticoliCatalogoFromListaID(Connection conn, LinkedList listaID, ResourceBundle  rb)
	                                                              throws SQLException{
	 PreparedStatement   sth = null;
	 ResultSet           rs = null;
	 LinkedHashMap       retVal = new LinkedHashMap();
	   
	 try{
		// inizializza i settaggi
		GestioneSettaggi gestSet = new GestioneSettaggi();
		// The unit, package and VAT maps are loaded once per call, not once per row.
		LinkedHashMap mappaUnitaMisura = gestSet.getElencoUnitaMisura(conn, rb, true);
		LinkedHashMap mappaImballo = gestSet.getElencoImballi(conn, rb, true);
		LinkedHashMap mappaAliquoteIva = gestSet.getElencoAliquoteIva(conn, rb, true);
	   
  	   StringBuilder sb = new StringBuilder();
  	   sb.append("SELECT id, idArtOriginale, idCatalogo, idTemplate, codice, nome, descrizione, ");
  	   sb.append("marca, barCode, idUnitaMisura, idImballo, descrizioneAspetto, descrizioneImballo, ");
  	   sb.append("prezzo, sconto, idAliquotaIva, ordine, ");
  	   sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
  	   sb.append("FROM "+StringUtility.getNomeTable("catalogoArticoli")+" ");
  	   sb.append("WHERE "+StringUtility.getSQLString("id", listaID, true, false)+" ");
	   // appende in ordine di lista
       sb.append("ORDER BY FIELD(id,"+StringUtility.getStringaFromLista(listaID, ",", "'")+") ");
	   
	   sth = conn.prepareStatement(sb.toString()); 
	   rs = sth.executeQuery();
	  
       while(rs.next()){
  	    ArticoloCatalogo artCatalogo = new ArticoloCatalogo();
  	    
  	    artCatalogo.setId(rs.getInt("id"));
  	    artCatalogo.setIdArtOriginale(rs.getInt("idArtOriginale"));
  	    artCatalogo.setIdCatalogo(rs.getInt("idCatalogo"));
  		artCatalogo.setIdTemplate(rs.getInt("idTemplate"));
  	    artCatalogo.setCodice(rs.getString("codice"));
  	  	artCatalogo.setNome(rs.getString("nome"));
  	  	artCatalogo.setDescrizione(rs.getString("descrizione"));
  	  	artCatalogo.setMarca(rs.getString("marca"));
  	    artCatalogo.setBarCode(rs.getString("barCode"));
  	    
        // recupera e setta l'unità di misura
        int idUnitaMisura = (rs.getInt("idUnitaMisura") <= 0 ? -1 : rs.getInt("idUnitaMisura"));
        artCatalogo.setUnitaMisura((UnitaMisura)mappaUnitaMisura.get(new Integer(idUnitaMisura)));
       
  	    // recupera e setta l'imballo
        int idImballo = (rs.getInt("idImballo") <= 0 ? -1 : rs.getInt("idImballo"));
        artCatalogo.setImballo((Imballo)mappaImballo.get(new Integer(idImballo)));
        
        artCatalogo.setDescrizioneAspetto(rs.getString("descrizioneAspetto"));
  	    artCatalogo.setDescrizioneImballo(rs.getString("descrizioneImballo"));
        artCatalogo.setPrezzoBase(rs.getDouble("prezzo"));
        artCatalogo.setSconto(rs.getDouble("sconto"));
        
        // recupera e setta l'aliquota Iva
        int idAliquotaIva = (rs.getInt("idAliquotaIva") <= 0 ? -1 : rs.getInt("idAliquotaIva"));
        artCatalogo.setAliquotaIva((AliquotaIva)mappaAliquoteIva.get(new Integer(idAliquotaIva)));
        
  	    artCatalogo.setOrdine(rs.getInt("ordine"));
  	    artCatalogo.setOwner(rs.getString("owner"));
  	    artCatalogo.setOwnerModifica(rs.getString("ownerModifica"));
  	    artCatalogo.setTimeStampCreazione(rs.getString("timeStampCreazione"));
  	    artCatalogo.setTimeStampModifica(rs.getString("timeStampModifica"));
  	     
    	retVal.put(new Integer(artCatalogo.getId()), artCatalogo);
       } 
	 }finally{
	  try{ sth.close(); sth = null;}catch(Exception e){sth = null;}
	  try{ rs.close(); rs = null;}catch(Exception e){rs = null;}
	 }
	 return retVal;
	}
	
	/**
	* effettua una query al db per recuperare un solo articolo di catalogo
	*/
	public ArticoloCatalogo getArticoloCatalogoFromId(Connection conn, int id, ResourceBundle rb)  throws SQLException{
	 LinkedList   listaIdArt = new LinkedList();
	 HashMap      mappaArticoliCatalogo = null;
	 
	 listaIdArt.add(new Integer(id));
	 mappaArticoliCatalogo = getMappaArticoliCatalogoFromListaID(conn, listaIdArt, rb);
	 // Returns null when no article has this id.
	 return (ArticoloCatalogo)mappaArticoliCatalogo.get(new Integer(id));
	}
	
  /**
   * restituisce la lista degli idArticoli la cui chiave di ricerca è idCatalogo
   * se passato il parametro idUser restituisce la lista dei articoli visibili 
   * da quell'utente
   */
	public LinkedList getElencoIDArticoloFromIDCatalogo(Connection conn, int idCatalogo, String idUser, HashMap mappaCondivisione) 
			                                                                          throws SQLException{	 
	 PreparedStatement   sth = null;
	 ResultSet           rs = null;
	 LinkedHashMap       mappaID_Owner = new LinkedHashMap();
	   
	 try{
	  StringBuilder sb = new StringBuilder();
	  sb.append("SELECT id, owner ");
	  sb.append("FROM "+StringUtility.getNomeTable("catalogoArticoli")+" ");
	  sb.append("WHERE idCatalogo=? ");
	  // Articles are listed by ordine. The same order later sets their position on the PDF pages.
	  sb.append("order by ordine ASC");
	  
	  sth = conn.prepareStatement(sb.toString());
	  sth.setInt(1, idCatalogo);
	  
	  rs = sth.executeQuery();
	   
      while(rs.next()){
    	String owner = rs.getString("owner");
    	int idArticolo = rs.getInt("id");
    	mappaID_Owner.put(new Integer(idArticolo), owner);
      } 
	 }finally{
	  try{ sth.close(); sth = null;}catch(Exception e){sth = null;}
	  try{ rs.close(); rs = null;}catch(Exception e){rs = null;}
	 }
	 // mantieni nella mappaID_Owner solo i articoli visibili all'utente
	 sistemaListaArticoliCatalogoVisibili(conn, idUser, mappaCondivisione, mappaID_Owner);
	 
	 return new LinkedList(mappaID_Owner.keySet());
	}
	
	/**
	 * Inserisce un articolo in un catalogo nella tabella catalogoArticoli
	 */
	public int insertArticoloCatalogoReturnID(Connection conn, ArticoloCatalogo artCat)throws SQLException{
		PreparedStatement sthInsert = null;
	 	
		int retVal = -1;
		
     try{
 	  StringBuilder sb = new StringBuilder();
	  sb.append("INSERT INTO "+StringUtility.getNomeTable("catalogoArticoli")+" ");
	  sb.append("(idArtOriginale, idCatalogo, idTemplate, codice, nome, descrizione, marca, barCode, ");
      sb.append("idUnitaMisura, idImballo, descrizioneAspetto, descrizioneImballo, prezzo, sconto, ");
      sb.append("idAliquotaIva, ordine, owner, ownerModifica, timeStampCreazione, timeStampModifica) ");
      sb.append("values(?, ?, ?, ?, ?, ?, ?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
      
      sthInsert = conn.prepareStatement(sb.toString(), PreparedStatement.RETURN_GENERATED_KEYS);
  	  
      sthInsert.setInt(1, artCat.getIdArtOriginale()); 
      sthInsert.setInt(2, artCat.getIdCatalogo());
      sthInsert.setInt(3, artCat.getIdTemplate());
      sthInsert.setString(4, artCat.getCodice());
      sthInsert.setString(5, artCat.getNome());
      sthInsert.setString(6, artCat.getDescrizione());
      sthInsert.setString(7, artCat.getMarca());
      sthInsert.setString(8, artCat.getBarCode());
      // A missing unit, package or VAT rate is stored as -1. getMappaArticoliCatalogoFromListaID
      // reads -1 and values of 0 or below back as "none".
      sthInsert.setInt(9, (artCat.getUnitaMisura() != null ? artCat.getUnitaMisura().getId() : -1));
      sthInsert.setInt(10, (artCat.getImballo() != null ? artCat.getImballo().getId() : -1));
      sthInsert.setString(11, artCat.getDescrizioneAspetto());
      sthInsert.setString(12, artCat.getDescrizioneImballo());
      sthInsert.setDouble(13, artCat.getPrezzoBase());
      sthInsert.setDouble(14, artCat.getSconto());
      sthInsert.setInt(15, (artCat.getAliquotaIva() != null ? artCat.getAliquotaIva().getId() : -1));
      // A new article is placed after every article in the table, not only after those of its own
      // catalogue.
      sthInsert.setInt(16, (DbUtility.getMaxColonnaFromTable(conn, "catalogoArticoli", "ordine") + 1));
      sthInsert.setString(17, artCat.getOwner());
      sthInsert.setString(18, artCat.getOwnerModifica());
      sthInsert.setString(19, Long.toString(System.currentTimeMillis()));
      sthInsert.setString(20, Long.toString(System.currentTimeMillis()));
 	  
 	  int rowsInsert = sthInsert.executeUpdate();
 	  if(rowsInsert > 0){
 	    ResultSet rs = sthInsert.getGeneratedKeys();
 	    while(rs.next())
 	      retVal = rs.getInt(1);
 	  }
      
     }finally{
	  try{sthInsert.close(); sthInsert = null;}catch(Exception e){sthInsert = null;}
     }
     return retVal;
    }
	
	/**
	 * Aggiorna un articolo in un catalogo nella tabella catalogoArticoli
	 */
	public boolean updateArticoloCatalogo(Connection conn, ArticoloCatalogo artCat)throws SQLException{
		PreparedStatement sth = null;
		
		boolean retVal = false;
		
     try{
  	  StringBuilder sb = new StringBuilder();
  	  sb.append("UPDATE "+StringUtility.getNomeTable("catalogoArticoli")+" set ");
  	  sb.append("idArtOriginale=?, idCatalogo=?, idTemplate=?, codice=?, nome=?, descrizione=?, marca=?, barCode=?, ");
  	  sb.append("idUnitaMisura=?, idImballo=?, descrizioneAspetto=?, descrizioneImballo=?, prezzo=?, sconto=?, ");
  	  sb.append("idAliquotaIva=?, ownerModifica=?, timeStampModifica=? ");
  	  // Same optimistic lock as updateCatalogo. The stored timeStampModifica must match the one
  	  // carried by artCat, otherwise false is returned.
  	  sb.append("WHERE id = ? and timeStampModifica=? ");
  	  
  	  sth = conn.prepareStatement(sb.toString());
  	  
  	  sth.setInt(1, artCat.getIdArtOriginale()); 
      sth.setInt(2, artCat.getIdCatalogo());
      sth.setInt(3, artCat.getIdTemplate());
  	  sth.setString(4, artCat.getCodice());
  	  sth.setString(5, artCat.getNome());
  	  sth.setString(6, artCat.getDescrizione());
  	  sth.setString(7, artCat.getMarca());
  	  sth.setString(8, artCat.getBarCode());
      sth.setInt(9, (artCat.getUnitaMisura() != null ? artCat.getUnitaMisura().getId() : -1));
      sth.setInt(10, (artCat.getImballo() != null ? artCat.getImballo().getId() : -1));
      sth.setString(11, artCat.getDescrizioneAspetto());
      sth.setString(12, artCat.getDescrizioneImballo());
      sth.setDouble(13, artCat.getPrezzoBase());
      sth.setDouble(14, artCat.getSconto());
      sth.setInt(15, (artCat.getAliquotaIva() != null ? artCat.getAliquotaIva().getId() : -1));
      sth.setString(16, artCat.getOwnerModifica());
      sth.setString(17, Long.toString(System.currentTimeMillis()));
      sth.setInt(18, artCat.getId());
  	  sth.setString(19, artCat.getTimeStampModifica());
	  
  	  int rowsUpdate = sth.executeUpdate();
      
  	  if(rowsUpdate != 0)
         retVal = true;
     }finally{
	  try{sth.close(); sth = null;}catch(Exception e){sth = null;}
     }
     return retVal;
    }
	
	/**
	 * crea un articolo di catalogo dall'articolo
	 */
	public ArticoloCatalogo getArticoloCatalogoFromArticolo(Connection conn, Articolo articolo, ResourceBundle  rb){
	  ArticoloCatalogo retVal = new ArticoloCatalogo();
	  
	  // The ids are -1 because the copy is not saved yet and belongs to no catalogue. A template
	  // of -1 means the catalogue default is used when pages are built.
	  retVal.setId(-1);
	  retVal.setIdArtOriginale(articolo.getId());
      retVal.setIdCatalogo(-1);
      retVal.setIdTemplate(-1);
	  retVal.setCodice(articolo.getCodice());
	  retVal.setNome(articolo.getNome());
	  retVal.setDescrizione(articolo.getDescrizione());
	  retVal.setMarca(articolo.getMarca());
	  
	  retVal.setBarCode(articolo.getBarCode());
	  retVal.setUnitaMisura(articolo.getUnitaMisura());
	  retVal.setImballo(articolo.getImballo());
      retVal.setDescrizioneAspetto(articolo.getDescrizioneAspetto());
	  retVal.setDescrizioneImballo(articolo.getDescrizioneImballo());
      
	  retVal.setPrezzoBase(articolo.getPrezzoBase());
      // A catalogue copy always starts with no discount, whatever the source article has.
      retVal.setSconto(0.0);
	  retVal.setAliquotaIva(articolo.getAliquotaIva());
	  retVal.setOrdine(-1);
	  
	  
	  retVal.setOwner(articolo.getOwner());
	  retVal.setOwnerModifica(articolo.getOwnerModifica());
      retVal.setTimeStampModifica(articolo.getTimeStampModifica());
      retVal.setTimeStampCreazione(articolo.getTimeStampCreazione()); 
	  
	  return retVal;
	}
	
	/**
	* crea una stringa che serve per creare il nome del pdf del catalogo
	*/
	public String getNomePdfCatalogo(Catalogo catalogo){
	  String  retVal = "Catalogo.pdf";
	  if(catalogo != null){
	    // The name is built from the catalogue name and id, for example nome "Estate" and id 7
	    // give "Catalogo_Estate_7.pdf". Without a catalogue it is "Catalogo.pdf".
	    retVal = "Catalogo_"+catalogo.getNome()+"_"+catalogo.getId()+".pdf";
	  }
	  return retVal;
	}
	
	/**
     * crea il catalogo in formato pdf a partire dall'id del catalogo
	*/
	public ByteArrayOutputStream creaPDF(Connection c, String urlContext, 
		                                 String dirTemp, ResourceBundle rb,
			                             int idCatalogo, boolean viewPrezzo){
	 Catalogo       catalogo = null;
	 LinkedHashMap  mappaArticoliCatalogo = null; 
		
	 try{
	  GestioneCataloghi gestCat = new GestioneCataloghi();
	  // If the lookup fails or the id is unknown, catalogo stays null. The second creaPDF then
	  // builds no pages and returns an empty stream instead of throwing.
	  catalogo = gestCat.getCatalogoFromId(c, idCatalogo, rb);
	  if(catalogo != null)
	    mappaArticoliCatalogo = getMappaArticoliCatalogoFromListaID(c, 
		                               getElencoIDArticoloFromIDCatalogo(c, catalogo.getId(), null, null), rb);
	 }catch(SQLException sqlE){
	   
	 }  
	 return creaPDF(c, urlContext, dirTemp, rb, catalogo, mappaArticoliCatalogo, viewPrezzo);
	}
	
	/**
     * crea il catalogo in formato pdf
	*/
	public ByteArrayOutputStream creaPDF(Connection c, String urlContext, 
			                             String dirTemp, ResourceBundle rb,
				                         Catalogo catalogo, LinkedHashMap mappaArticoliCatalogo, boolean viewPrezzo){
	
	 GestioneFileDB    gestFileDB = new GestioneFileDB();
	 GestioneTemplate  gestTemp = new GestioneTemplate();
	 
	 ByteArrayOutputStream baosOut = new ByteArrayOutputStream();
	  
	 LinkedHashMap       mappaTemplate = null;
	 LinkedList          listaPagineConListaIdArtIdTemp = null;
	 
	 try{
      GestioneCataloghi gestCat = new GestioneCataloghi();
      mappaTemplate = gestTemp.getMappaTemplateFromListaID(c, gestTemp.getElencoIDTemplate(c, null, null), rb);
      listaPagineConListaIdArtIdTemp = gestCat.getListaPagineConListaIdArtIdTemp(c, catalogo, mappaTemplate, mappaArticoliCatalogo, rb);
	 }catch(SQLException sqlE){
	   
	 }  
	 try{	
	  // crea per ogni pagina del catalogo il relativo documento pdf finale
	  if(listaPagineConListaIdArtIdTemp != null && !listaPagineConListaIdArtIdTemp.isEmpty()){
	      
		HashMap     mappaReplaceCatalogo = getMappaReplaceCatalogo(c, sistemaCaratteriSpecialiCatalogo(catalogo), rb);
		ArrayList   pdfs = new ArrayList();
		
		int          numPage = 0;
		int          numTotPage = listaPagineConListaIdArtIdTemp.size();
		Rectangle    pageSize = null;
		
		Iterator     iListaPagine = listaPagineConListaIdArtIdTemp.iterator();
		while(iListaPagine.hasNext()){
		  LinkedList  listaIdArtIdTemp = (LinkedList)iListaPagine.next();
		  
		  int             mancanti = 0;
		  int             count = 0;
		  String          template_xhtml = "";
		  String          pathFileTemplate = "";
		  
		  Iterator     iLista = listaIdArtIdTemp.iterator();
		  while(iLista.hasNext()){
		    // viene estratto l'idArticolo
		    ChiaveValore kv = (ChiaveValore)iLista.next();
		    Integer     idArtCat = (Integer)kv.getChiave();
		    Integer     idTemplate = (Integer)kv.getValore();
		    
		    // in base alla prima chiave valore letta si sceglie quale template caricare
		    if("".equals(template_xhtml)){
		      Template template = (Template)mappaTemplate.get(idTemplate);
		      	
		      if(template != null){
		 		// crea per gestire solo un template per pagina senza ricordare quale caricato
		    	mancanti = count = 0;
		    	// mancanti is reset to the template's object count. Each entry then takes slot
		    	// number count, 1..n, which becomes the "-n" suffix of the placeholders.
		    	mancanti = template.getNumeroObj();
		    		
		 	    numPage++;
		 	  	// in base all'Id del template leggi il relativo testo
		 	  	template_xhtml = gestFileDB.getStringFromFileDB(c, template.getId(), "CATALOGO.template", rb);
		 	  	// carica tutti i file necessari a template nella directory dei temp
		 	    pathFileTemplate = gestTemp.caricaFileTemplateCATFromFileDB(c, dirTemp, template.getId(), rb);
		    		
		    	// aggiungi nelle mappe di replace sia il path del template, sia le info del catalogo
			    mappaReplaceCatalogo.put("{#pathFileTemplate}", StringUtility.getPathPerHtml(pathFileTemplate));
		        template_xhtml = StringUtility.sostituisciValoriMappa(template_xhtml, mappaReplaceCatalogo);
		      }
		    }
		    
		    // aggiunge quanti articoli in base al numero di mancanti
		    if(mancanti > 0){ 
              // prendi l'articolo e sistema i caratteri speciali
            ArticoloCatalogo artCat = sistemaCaratteriSpecialiArtCat((ArticoloCatalogo)mappaArticoliCatalogo.get(idArtCat));
		      
          count++;
		      mancanti--;
		      HashMap       mappaReplaceArticoli = getMappaReplaceArtCat(c, artCat, count, viewPrezzo, rb);
		      // carica il file dal db nella directory per permettere il render dell'immagine
		      gestFileDB.caricaFileImgArtCatFromFileDB(c, pathFileTemplate, idArtCat, rb);
		      gestFileDB.caricaFileImgBarCode(c, pathFileTemplate, (artCat != null ? artCat.getBarCode() : null));
                
		      // effettua le sostituzioni
		      template_xhtml = StringUtility.sostituisciValoriMappa(template_xhtml, mappaReplaceArticoli);
		    }
              
		    // The page is rendered only once every slot has been filled or padded. Any entries
		    // after that start a new page.
		    if(mancanti == 0){ 
		  	  // qui costruisce il documento pdf della pagina
		      HashMap mappaReplaceArticoli = new HashMap();
		      // pss il path del pdf di catalogo, + specifico del template usato
		      mappaReplaceArticoli.put("{#pathFileTemplate}", StringUtility.getPathPerHtml(pathFileTemplate));
		      // Page numbers start at 1. {#pagecount} is the number of page lists, counted before
		      // any page is rendered.
		      mappaReplaceArticoli.put("{#pagenumber}", Integer.toString(numPage)); 
		      mappaReplaceArticoli.put("{#pagecount}", Integer.toString(numTotPage)); 
		         
		      template_xhtml = StringUtility.sostituisciValoriMappa(template_xhtml, mappaReplaceArticoli);
		      
		      // parse dell'xhtml
		      DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		      // DTDs and entities are resolved only from local copies, so parsing does not load
		      // anything through the DOCTYPE system id.
		      builder.setEntityResolver(getEntityResolverXhtml());

		      // The template text is encoded as UTF-8 before parsing.
		      Document doc = builder.parse(new ByteArrayInputStream(template_xhtml.getBytes(("UTF-8"))));
		      // definisci il renderer per la pagina
		      ITextRenderer  renderer = new ITextRenderer();

		      ITextFontResolver resolver = renderer.getFontResolver();
		      // Fonts stored in the template directory are registered as embedded, so the PDF
		      // carries them.
		      resolver.addFontDirectory(pathFileTemplate, true);

		      // urlContext is the base for relative URLs in the page.
		      renderer.setDocument(doc,urlContext);
		 	 
		      ByteArrayOutputStream baos = new ByteArrayOutputStream();
		          
		      renderer.layout();
		      renderer.createPDF(baos);

		      baos.close();
		      
		      pdfs.add(new ByteArrayInputStream(baos.toByteArray()));
		      // azzera xhtml
      		  template_xhtml = "";
		      
		      // The size of the first rendered page is used for the whole concatenated document.
		      if(pageSize == null){
          		PdfReader inputPDF = new PdfReader(new ByteArrayInputStream(baos.toByteArray()));
          		pageSize = inputPDF.getPageSize(1);
		      }
		    } 
		  }
		}
		// concatena insieme i pdf delle singole pagine
		Utility.concatPDFs(pageSize, pdfs, baosOut, false);
		
	    // cancella la directory del template
	    try{
		  // A failure while removing temporary template files is ignored, so the finished PDF is
		  // still returned.
		  gestTemp.pulisciTempFromTemplate(c, dirTemp, "CATALOGO.template", -1);
	    }catch(Exception e){ }
	  }
	 }catch(Throwable t){
	   t.printStackTrace();
	 }
	 return baosOut;
	}
	
	/**
	 * risolve le entita' dell'xhtml solo con le copie locali delle DTD XHTML
	 */
	private EntityResolver getEntityResolverXhtml(){
	  return new EntityResolver(){
	    public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException{
	      InputSource is = FSEntityResolver.instance().resolveEntity(publicId, systemId);
	      // Entities unknown to the local resolver become an empty source instead of a network
	      // read. SAX uses any non-null InputSource in place of the system id.
	      return (is != null ? is : new InputSource(new StringReader("")));
	    }
	  };
	}
	
	/**
	* ritorna il link al file pdf di catalogo nel repository dei cataloghi
	*/
	public String getLinkCATPdfFromLinkPDF(Connection conn, String linkPDF) 
			                                              throws SQLException{
	 GestioneConfigurazione gestConf = new GestioneConfigurazione();
	 
     String     pathRepositoryCAT = gestConf.getConfigFromChiave(conn, "*", "PATH_REPOSITORY_CATALOGO");
         
     pathRepositoryCAT = Utility.getRealPathReplaceDINAMIC_CATALINA_HOME(pathRepositoryCAT);
     
	 // The link is resolved under the configured repository path, read with owner "*" after the
	 // CATALINA_HOME placeholder is replaced.
	 String retVal = (pathRepositoryCAT + File.separator + linkPDF);
	 return retVal;
	}
	
	/**
	 * sistema i caratteri speciali del catalogo
	 */
	public Catalogo sistemaCaratteriSpecialiCatalogo(Catalogo catalogo){
      // The HTML escaping is applied to the object returned by Utility.clone, and that object is
      // what gets rendered.
      Catalogo retVal = (Catalogo)Utility.clone(catalogo);
      if(retVal != null){
       retVal.setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getNome()));	
       retVal.setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getDescrizione()));	
      }
      
      return retVal;
	}
	
	/**
	 * sistema i caratteri speciali di un articolo di catalogo
	 */
	public ArticoloCatalogo sistemaCaratteriSpecialiArtCat(ArticoloCatalogo artCat){
      // Nome, codice, descriptions and marca are escaped, together with the package and VAT names
      // and descriptions. Unit-of-measure fields and the barcode are used as they stand.
      ArticoloCatalogo retVal = (ArticoloCatalogo)Utility.clone(artCat);
      if(retVal != null){
       retVal.setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getNome()));	
       retVal.setCodice(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getCodice()));
       retVal.setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getDescrizione()));
       retVal.setDescrizioneAspetto(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getDescrizioneAspetto()));
       retVal.setDescrizioneImballo(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getDescrizioneImballo()));
       retVal.setMarca(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMarca()));
       
        if(retVal.getImballo() != null){
          retVal.getImballo().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getImballo().getNome()));
          retVal.getImballo().setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getImballo().getDescrizione()));
        }
        
        if(retVal.getAliquotaIva() != null){
          retVal.getAliquotaIva().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getAliquotaIva().getNome()));
          retVal.getAliquotaIva().setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getAliquotaIva().getDescrizione()));
        }
      }
      
      return retVal;
	}
	
	/**
	 * restituisce il numero di oggetti previsti dal template, 0 se il template non esiste
	 */
	public int getNumeroObjForTemplate(LinkedHashMap mappaTemplate, int idTemplate){
	  int retVal = 0;
	  
	  // mappaTemplate is keyed by Integer template id.
	  Template template = (Template)mappaTemplate.get(new Integer(idTemplate));
      retVal = (template != null ? template.getNumeroObj() : 0);	
      
      return retVal;
	}
	
	/**
	 * crea e restituisce una lista di pagine. Ogni pagina è una lista di kv formate da idArticoloCatalogo e idTemplate
	 */
	public LinkedList getListaPagineConListaIdArtIdTemp(Connection conn, Catalogo catalogo,
			                                            LinkedHashMap mappaTemplate, LinkedHashMap mappaArticoliCatalogo, 
			                                            ResourceBundle  rb) throws SQLException{
	  LinkedList  retVal = new LinkedList();
	  int         idTemplateDefault = -1;
	  
	  // The default template counts only if it exists in mappaTemplate. Otherwise
	  // idTemplateDefault stays -1.
	  if(catalogo != null && catalogo.getIdTemplateDefault() != -1){
        Template templateDefault = (Template)mappaTemplate.get(new Integer(catalogo.getIdTemplateDefault()));
        idTemplateDefault = (templateDefault != null ? templateDefault.getId() : -1); 
	  }	  
	  // crea la mappa di supporto che si andrà a popolare con gli id degli articoli di catalogo dato l'id del template usato
      LinkedHashMap mappaIDArtIdTemp  = new LinkedHashMap();    
	  if(mappaArticoliCatalogo !=  null){
	   // crea dall'articolo di catalogo la chiave(IdArtCat) valore(IdTemplate) 
  	   Iterator iArtCat = mappaArticoliCatalogo.keySet().iterator();
  	   while(iArtCat.hasNext()){
  		 ArticoloCatalogo artCat = (ArticoloCatalogo)mappaArticoliCatalogo.get(iArtCat.next());
  		 int  idArt = artCat.getId();
  		 // An article template of -1 means "use the catalogue default". If the default is also
  		 // missing, the article is paged under -1.
  		 int  idTemp = (artCat.getIdTemplate() == -1 ? idTemplateDefault : artCat.getIdTemplate());
  		 mappaIDArtIdTemp.put(new Integer(idArt), new Integer(idTemp));
  	   }    
	  }
	  
      // Pages are built greedily, one template at a time. The first remaining article opens a
      // page, then further articles with the same template fill it in map order, skipping articles
      // of other templates. Those stay in the map and open later pages. Example: templates A (3
      // objects) and B (2 objects), articles a1(A) b1(B) a2(A) a3(A) a4(A) give the pages
      // [a1,a2,a3], [b1,-1], [a4,-1,-1].
      int mancanti = 0;
      // Each pass removes at least the article that opens the page, because a null template makes
      // estraiIdArtConIdTemp take the first entry. So the loop always shrinks the map and ends.
      while(!mappaIDArtIdTemp.isEmpty()){
    	// estrai il primo idArt presente nella mappa
    	ChiaveValore  kv = estraiIdArtConIdTemp(mappaIDArtIdTemp, null);
    	
        if(kv != null){
          Integer idTempCheck = (Integer)kv.getValore();
       	  
          LinkedList listaKvPagina = new LinkedList();
       	  listaKvPagina.add(kv);
           	
          // mancanti è il numero di articoli ancora da estrarre
          mancanti = getNumeroObjForTemplate(mappaTemplate, (Integer)kv.getValore()) - 1;
           	
          // Each found article is removed from mappaIDArtIdTemp, so it can never appear on two
          // pages.
          do{ 
            kv = estraiIdArtConIdTemp(mappaIDArtIdTemp, (Integer)kv.getValore());
         	if(kv != null){
       	 	  listaKvPagina.add(kv);
       	 	  mancanti--;
         	}
          }while(mancanti > 0 && kv != null);
           	
          // qui aggiungi tutti gli articoli per completare la pagina
          for(int i=mancanti;i>0;i--){
        	// elemento fittizzzio di AddArticolo
        	listaKvPagina.add(new ChiaveValore(new Integer(-1), idTempCheck));
          }
          // aggiungi alla lista delle pagine la lista degli articoli nella pagina
          retVal.add(listaKvPagina);
        }
      }
       
      return retVal;
	}
	
	/**
	 * estrai una chiave valore con chiave un idArt e valore l'idTemplate passato. Se l'Idtemplate del parametro è
	 * null estrai sempre il primo articolo nella mappa
	 */
	public ChiaveValore estraiIdArtConIdTemp(LinkedHashMap mappaIDArtIdTemp, Integer idTemplate){
  	   ChiaveValore retVal = null;
  	   
  	   // The matching entry is removed from the map. Callers rely on this to consume each article
  	   // exactly once.
  	   if(mappaIDArtIdTemp != null && !mappaIDArtIdTemp.isEmpty()){
  		 Iterator iter = mappaIDArtIdTemp.keySet().iterator();
  		 while(iter.hasNext()){
  		   Integer idArt = (Integer)iter.next();
  		   Integer idTemp = (Integer)mappaIDArtIdTemp.get(idArt);
  		   // prendi il primo che trovi
  		   if(idTemplate == null || idTemplate.intValue() == idTemp.intValue()){
  			 retVal = new ChiaveValore(idArt, idTemp);  
  			 break;
  		   }
  		 }
  		 if(retVal != null)
  		   mappaIDArtIdTemp.remove(retVal.getChiave());
         
  		 // Returns null when the map is empty or no entry has the requested template.
  		 return retVal;
  	   }
  	   
  	   return retVal;
	}
	
	/**
	 * inizializza la mappa da usare per eseguire il replace dei valori
	 */
	public HashMap getMappaReplaceArtCat(Connection conn, ArticoloCatalogo artCat, 
			                             int numeroArticolo, boolean viewPrezzo, ResourceBundle rb){
	  HashMap retVal = new HashMap();
	  
      // A null article means an empty or padding slot. Only the visibility placeholder is set, and
      // it hides the slot.
      if(artCat != null){
    	// recupera il nome del file dell'immagine
    	String nomeFileOriginale = "noFoto.png";
    	
        try{
      	  GestioneFileDB gestFileDb = new GestioneFileDB();
      	  
          // recupera il nome file dell'immagine. Uso un FileDB di ricerca per selezionare solo l'immagine a risoluzione large
          FileDB fileDBSearch = new FileDB();
           
          fileDBSearch.setNomeObjectRif("Articolo.catalogo");
          fileDBSearch.setIdObjectRif(artCat.getId());
          fileDBSearch.setRisoluzione("large");
           
          LinkedList listaSearch = gestFileDb.getElencoIDFileDB(conn, fileDBSearch);
          // The first large-resolution file of the article gives the image name. If there is none,
          // getFirst throws and "noFoto.png" is kept.
          nomeFileOriginale = gestFileDb.getNomeFileOriginaleFromId(conn, (Integer)listaSearch.getFirst());
        }catch(Exception e){ 
        	
        }
          
        // An empty value leaves the slot visible.
        retVal.put("{#visibile-"+numeroArticolo+"}", "");
        retVal.put("{#immagine-"+numeroArticolo+"}","{#pathFileTemplate}"+nomeFileOriginale);
     	retVal.put("{#codice-"+numeroArticolo+"}", artCat.getCodice());
    	retVal.put("{#nome-"+numeroArticolo+"}", artCat.getNome());
    	retVal.put("{#descrizione-"+numeroArticolo+"}", StringUtility.aCapoToBR_html(artCat.getDescrizione()));
    	retVal.put("{#marca-"+numeroArticolo+"}", artCat.getMarca());
    	retVal.put("{#barCode-"+numeroArticolo+"}", artCat.getBarCode());
    	
    	// The barcode image name is the barcode text plus ".png", for example "123.png".
    	// caricaFileImgBarCode puts that image next to the template.
    	retVal.put("{#imgBarCode-"+numeroArticolo+"}", "{#pathFileTemplate}"+artCat.getBarCode()+".png");
        // A missing unit, package or VAT rate prints a non-breaking space, so the template cell
        // keeps its layout.
        retVal.put("{#unitaMisuraCodice-"+numeroArticolo+"}", (artCat.getUnitaMisura() != null ? artCat.getUnitaMisura().getCodice() : "&nbsp;"));
        retVal.put("{#unitaMisuraNome-"+numeroArticolo+"}", (artCat.getUnitaMisura() != null ? artCat.getUnitaMisura().getNome() : "&nbsp;"));
        retVal.put("{#unitaMisuraDescrizione-"+numeroArticolo+"}", (artCat.getUnitaMisura() != null ? artCat.getUnitaMisura().getDescrizione() : "&nbsp;"));
        
        retVal.put("{#imballoCodice-"+numeroArticolo+"}", (artCat.getImballo() != null ? artCat.getImballo().getCodice() : "&nbsp;"));
        retVal.put("{#imballoNome-"+numeroArticolo+"}", (artCat.getImballo() != null ? artCat.getImballo().getNome() : "&nbsp;"));
        retVal.put("{#imballoDescrizione-"+numeroArticolo+"}", (artCat.getImballo() != null ? artCat.getImballo().getDescrizione() : "&nbsp;"));
    	
    	retVal.put("{#descrizioneAspetto-"+numeroArticolo+"}", StringUtility.aCapoToBR_html(artCat.getDescrizioneAspetto()));
    	retVal.put("{#descrizioneImballo-"+numeroArticolo+"}", StringUtility.aCapoToBR_html(artCat.getDescrizioneImballo()));
    	
    	
   	    // {#prezzoBase-n} is always blanked. The shown price goes through {#prezzoIva-n}.
   	    retVal.put("{#prezzoBase-"+numeroArticolo+"}", "");
        retVal.put("{#aliquotaIvaCodice-"+numeroArticolo+"}", (artCat.getAliquotaIva() != null ? artCat.getAliquotaIva().getCodice() : "&nbsp;"));
        retVal.put("{#aliquotaIvaNome-"+numeroArticolo+"}", (artCat.getAliquotaIva() != null ? artCat.getAliquotaIva().getNome() : "&nbsp;"));
        retVal.put("{#aliquotaIvaDescrizione-"+numeroArticolo+"}", (artCat.getAliquotaIva() != null ? artCat.getAliquotaIva().getDescrizione() : "&nbsp;"));
        
        retVal.put("{#scontoPercentuale-"+numeroArticolo+"}", StringUtility.getStrFromDouble(artCat.getSconto(),2));
        // When prices are hidden the slot shows "---" instead of a number.
        retVal.put("{#prezzoIva-"+numeroArticolo+"}", (viewPrezzo ? StringUtility.getStrFromDouble(artCat.getPrezzoBase(),2) : "---"));
             
      }else{
       // nasconde l'articolo
    	retVal.put("{#visibile-"+numeroArticolo+"}", "style='visibility:visible; display:none'");
      }
	  
	  return retVal;
	}
	
	/**
	 * inizializza la mappa da usare per eseguire il replace dei valori del catalogo
	 */
	public HashMap getMappaReplaceCatalogo(Connection conn, Catalogo catalogo, ResourceBundle rb){
	  HashMap retVal = new HashMap();
	  	
	  if(catalogo != null){
       retVal.put("{#nomeCatalogo}", catalogo.getNome());
       // Line breaks in the description become HTML breaks for the template.
       retVal.put("{#descrizioneCatalogo}", StringUtility.aCapoToBR_html(catalogo.getDescrizione()));
	  }
	
	  return retVal;
	}
	
	/**
	 * restituisce un catalogo demo
	 */
	public Catalogo getCatalogoDemo(int idTemplateDefault){
	  Catalogo retVal = new Catalogo();
	  
      retVal.setNome("Catalogo 1");
      retVal.setDescrizione("Descrizione per Catalogo 1");
      retVal.setIdTemplateDefault(idTemplateDefault);
      
      return retVal;
	}
	
	/**
	 * restituisce un articolo catalogo demo
	 */
	public ArticoloCatalogo getArticoloCatalogoDemo(int count, int idTemplate){
	  ArticoloCatalogo retVal = new ArticoloCatalogo();
	  
      retVal.setId(count);
      retVal.setIdArtOriginale(-1);
      retVal.setIdCatalogo(-1);
      retVal.setIdTemplate(idTemplate);
      
      retVal.setCodice("Cod."+count);
      retVal.setNome("Nome "+count);
      retVal.setDescrizione("Descrizione Articolo "+count);
      retVal.setMarca("SAMSUNG");
      // The barcode is the fixed prefix followed by count, for example count 3 gives
      // "8000908793753".
      retVal.setBarCode("800090879375"+count);
      
      // unità di misura
      UnitaMisura um = new UnitaMisura();
      um.setCodice("Kg");
      um.setNome("kg");
      um.setDescrizione("chilogrammi");
      retVal.setUnitaMisura(um);
      
      // imballo
      Imballo imballo = new Imballo();
      imballo.setCodice("SCA");
      imballo.setNome("Scatole");
      imballo.setDescrizione("Scatole in cartore 50x50 cm.");
      retVal.setImballo(imballo);
      
      retVal.setDescrizioneAspetto("Descrizione Aspetto Articolo");
      retVal.setDescrizioneImballo("Descrizione Imballo");
      retVal.setPrezzoBase(5.0);
      retVal.setSconto(10.0);
      // aliquota iva
      AliquotaIva aliquotaIva = new AliquotaIva();
      aliquotaIva.setCodice("20%");
      aliquotaIva.setNome("20%");
      aliquotaIva.setDescrizione("Aliquota 20%");
      retVal.setAliquotaIva(aliquotaIva);
      retVal.setOrdine(-1);
      
      
      return retVal;
	}
	
	/**
	 * creo una mappa di articoli di catalogo demo con chiave l'id e ovviamente mock gli articoli
	 */
	public LinkedHashMap getMappaArticoliCatalogoDemo(int numeroArticoli, int idTemplate) throws SQLException{
	  LinkedHashMap retVal = new LinkedHashMap();
  
	  // metti come chiave un -1 con i dati di un articolo demo, per il calcolo delle pagine con template
	  if(numeroArticoli == 0)
		retVal.put(new Integer(-1), getArticoloCatalogoDemo(0, idTemplate));
	  
      // qui metti i dati di tutti gli articoli che voglio mostrare
      for(int i=1;i<=numeroArticoli;i++){
       // Demo keys run from 1 to numeroArticoli, and each article id equals its key.
       retVal.put(new Integer(i), getArticoloCatalogoDemo(i, idTemplate));
      }
	  return retVal;
	}
}
