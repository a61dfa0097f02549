package it.jalrara.logica;

import it.jalrara.bean.Cliente;
import it.jalrara.bean.DocumentoInput;
import it.jalrara.bean.DocumentoInputCentri;
import it.jalrara.bean.DocumentoInputScadenze;
import it.jalrara.bean.Evento;
import it.jalrara.bean.Fornitore;
import it.jalrara.utility.StringUtility;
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

public class GestioneDocInput {
    
    public LinkedList getElencoIdDocInFromRangeScaduta(Connection conn, String rangeDate, String idUser) throws SQLException
    {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedList retVal = new LinkedList();
        
        try
        {
            LinkedList listaIdUtentiVisibili = null;
            
            if( idUser != null )
            {
                GestioneUtente gestUtente = new GestioneUtente();
                listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
            }
            
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT idDocInput, owner "); 
            sb.append("FROM ").append(StringUtility.getNomeTable("docInputScad")).append(" ");
            
            sb.append("WHERE 1=1 ");
            
            // range bounds bound as statement parameters
            LinkedList<String> parametri = new LinkedList<>();
            
            if( rangeDate != null && !"".equals(rangeDate) )
            {
                if( rangeDate.contains("-") )
                {
                    String[] strTmp = rangeDate.split("-");
                    String fData1 = (strTmp.length>0) ?strTmp[0] :"";
                    String fData2 = (strTmp.length>1) ?strTmp[1] :"";
                    
                    sb.append(" and ( ");
                    if( "".equals(fData1) )
                        sb.append("1=1 ");
                    else
                    {
                        sb.append("FROM_UNIXTIME(dataScadenza/1000) >= FROM_UNIXTIME(?/1000) "); 
                        parametri.add(fData1);
                    }
                    sb.append(" and ");
                    if( "".equals(fData2) )
                        sb.append("1=1 ");
                    else
                    {
                        sb.append("FROM_UNIXTIME(dataScadenza/1000) <= FROM_UNIXTIME(?/1000) ");
                        parametri.add(fData2);
                    }
                    sb.append(" ) ");
                }
                else
                {
                    sb.append(" and ");
                    sb.append(StringUtility.getSQLString("dataScadenza", rangeDate, false, false));
                }
            }
            
            sth = conn.prepareStatement(sb.toString());
            int indice = 1;
            for( String parametro : parametri )
                sth.setString(indice++, parametro);
            rs = sth.executeQuery();
            while (rs.next()) 
            {
                String owner = rs.getString("owner");
                int idDoc = rs.getInt("idDocInput");
                if( listaIdUtentiVisibili != null )
                {
                    if( StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner) )
                    {
                        retVal.add(idDoc); 
                    }
                }
                else
                {
                    retVal.add(idDoc);
                }
            }
        }
        finally 
        {
            try {
                sth.close();
                sth=null;
            } catch (Exception e) {
                sth=null;
            } finally {
                
                try {
                    rs.close();
                    rs=null;
                } catch (Exception e) {
                    rs=null;
                }
            }
        }
        return retVal;
    }
    
    public LinkedList getElencoIdDocInFromRangeEvaso(Connection conn, String rangeDate, String idUser) throws SQLException
    {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedList retVal = new LinkedList();
        
        try
        {
            LinkedList listaIdUtentiVisibili = null;
            
            if( idUser != null )
            {
                GestioneUtente gestUtente = new GestioneUtente();
                listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
            }
            
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT idDocInput, owner "); 
            sb.append("FROM ").append(StringUtility.getNomeTable("docInputScad")).append(" ");
            
            sb.append("WHERE 1=1 ");
            
            // range bounds bound as statement parameters
            LinkedList<String> parametri = new LinkedList<>();
            
            if( rangeDate != null && !"".equals(rangeDate) )
            {
                if( rangeDate.contains("-") )
                {
                    String[] strTmp = rangeDate.split("-");
                    String fData1 = (strTmp.length>0) ?strTmp[0] :"";
                    String fData2 = (strTmp.length>1) ?strTmp[1] :"";
                    
                    sb.append(" and ( ");
                    if( "".equals(fData1) && "".equals(fData2) )
                        sb.append("dataEvaso is NULL or dataEvaso='' ");
                    else
                    {
                        if( "".equals(fData1) )
                            sb.append("1=1 ");
                        else
                        {
                            sb.append("FROM_UNIXTIME(dataEvaso/1000) >= FROM_UNIXTIME(?/1000) "); 
                            parametri.add(fData1);
                        }
                        sb.append(" and ");
                        if( "".equals(fData2) )
                            sb.append("1=1 ");
                        else
                        {
                            sb.append("FROM_UNIXTIME(dataEvaso/1000) <= FROM_UNIXTIME(?/1000) ");
                            parametri.add(fData2);
                        }
                    }
                    sb.append(" ) ");
                }
                else
                {
                    sb.append(" and ");
                    sb.append(StringUtility.getSQLString("dataEvaso", rangeDate, false, false));
                }
            }
            
            sth = conn.prepareStatement(sb.toString());
            int indice = 1;
            for( String parametro : parametri )
                sth.setString(indice++, parametro);
            rs = sth.executeQuery();
            while (rs.next()) 
            {
                String owner = rs.getString("owner");
                int idDoc = rs.getInt("idDocInput");
                if( listaIdUtentiVisibili != null )
                {
                    if( StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner) )
                    {
                        retVal.add(idDoc); 
                    }
                }
                else
                {
                    retVal.add(idDoc);
                }
            }
        }
        finally 
        {
            try {
                sth.close();
                sth=null;
            } catch (Exception e) {
                sth=null;
            } finally {
                
                try {
                    rs.close();
                    rs=null;
                } catch (Exception e) {
                    rs=null;
                }
            }
        }
        return retVal;
    }
    
    public DocumentoInput getDocumentoInputFromId(Connection conn, int id, ResourceBundle rb) throws SQLException
    {
        DocumentoInput retVal = null;
        LinkedList listaID = new LinkedList();
        listaID.add(id);
        
        LinkedList listaDocIn = getElencoDocInFromListaID(conn, listaID, rb);
        if( listaDocIn != null && !listaDocIn.isEmpty() )
        {
            retVal = (DocumentoInput)listaDocIn.getFirst();
        }
        return retVal;
    }
    
    public int insertDocumentoInputReturnID(Connection conn, DocumentoInput docIn) throws SQLException
    {
        PreparedStatement sthInsert = null;
        
        int retVal = -1;
        
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(StringUtility.getNomeTable("docInput")).append(" ");
            sb.append("(idObjectRif, nomeObjectRif, codiceDoc, dataEmissione, tipoContatto, idContatto, descrizione, totaleDoc, ");
            sb.append("owner, ownerModifica, timeStampModifica, timeStampCreazione) ");  
            sb.append("values(?,?,?,?,?,?,?,?,?,?,?,?) ");
            
            sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
            sthInsert.setInt(1, docIn.getIdObjectRif());
            sthInsert.setString(2, docIn.getNomeObjectRif());
            sthInsert.setString(3, docIn.getCodiceDoc());
            sthInsert.setString(4, docIn.getDataEmissione());
            String tipoContatto = "";
            int idContatto = -1;
            if( docIn.getContatto() != null )
            {
                if( docIn.getContatto() instanceof Cliente )
                {
                    tipoContatto = "Cliente";
                    idContatto = ((Cliente)docIn.getContatto()).getId();
                }
                else if( docIn.getContatto() instanceof Fornitore )
                {
                    tipoContatto = "Fornitore";
                    idContatto = ((Fornitore)docIn.getContatto()).getId();
                }
            }
            sthInsert.setString(5, tipoContatto);
            sthInsert.setInt(6, idContatto);
            sthInsert.setString(7, docIn.getDescrizione());
            sthInsert.setDouble(8, docIn.getTotaleDoc());
            sthInsert.setString(9, docIn.getOwner());
            sthInsert.setString(10, docIn.getOwnerModifica()); 
            sthInsert.setString(11, Long.toString(System.currentTimeMillis()));
            sthInsert.setString(12, Long.toString(System.currentTimeMillis()));
            
            int rowsInsert = sthInsert.executeUpdate();
            if( rowsInsert > 0 )
            {
                ResultSet rs = sthInsert.getGeneratedKeys();
                while( rs.next() )
                {
                    retVal = rs.getInt(1);
                }
            }
            if( retVal >= 0 )
            {
                boolean result = true;
                docIn.setId(retVal);
                
                try{ 
                    deleteDocCentroCostoFromIdDoc(conn, docIn.getId());
                    deleteDocScadenzeFromIdDoc(conn, docIn.getId());
                }catch(Exception eee){}
                
                if( docIn.getListaDocCentriCosto() != null && !docIn.getListaDocCentriCosto().isEmpty() )
                {
                    java.util.Iterator iCentri = docIn.getListaDocCentriCosto().keySet().iterator();
                    while( iCentri.hasNext() )
                    {
                        DocumentoInputCentri docCentro = (DocumentoInputCentri)docIn.getListaDocCentriCosto().get(iCentri.next());
                        docCentro.setIdDocInput(docIn.getId());
                        if( !insertDocCentroCosto(conn, docCentro) )
                        {
                            result = false;
                        }
                    }
                }
                
                if( docIn.getListaDocScadenze() != null && !docIn.getListaDocScadenze().isEmpty() )
                {
                    java.util.Iterator iScad = docIn.getListaDocScadenze().keySet().iterator();
                    while( iScad.hasNext() )
                    {
                        DocumentoInputScadenze docScad = (DocumentoInputScadenze)docIn.getListaDocScadenze().get(iScad.next());
                        docScad.setIdDocInput(docIn.getId());
                        if( !insertDocScadenze(conn, docScad) )
                        {
                            result = false;
                        }
                    }
                }
                
                if( result == false ) retVal = -1;
            }
        }
        finally
        {
            try {
                sthInsert.close();
                sthInsert=null;
            } catch (Exception e) {
                sthInsert=null;
            }
        }
        return retVal;
    }
    
    public boolean updateDocumentoInput(Connection conn, DocumentoInput docIn) throws SQLException
    {
        PreparedStatement sth = null;
        boolean retVal = false;
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(StringUtility.getNomeTable("docInput")).append(" set ");
            sb.append("idObjectRif=?, nomeObjectRif=?, codiceDoc=?, dataEmissione=?, tipoContatto=?, idContatto=?, descrizione=?, totaleDoc=?, ");
            sb.append("ownerModifica=?, timeStampModifica=? ");
            sb.append("WHERE id = ? and timeStampModifica=? ");
            sth = conn.prepareStatement(sb.toString());
            
            sth.setInt(1, docIn.getIdObjectRif());
            sth.setString(2, docIn.getNomeObjectRif());
            sth.setString(3, docIn.getCodiceDoc());
            sth.setString(4, docIn.getDataEmissione());
            
            String tipoContatto = "";
            int idContatto = -1;
            if( docIn.getContatto() != null )
            {
                if( docIn.getContatto() instanceof Cliente )
                {
                    tipoContatto = "Cliente";
                    idContatto = ((Cliente)docIn.getContatto()).getId();
                }
                else if( docIn.getContatto() instanceof Fornitore )
                {
                    tipoContatto = "Fornitore";
                    idContatto = ((Fornitore)docIn.getContatto()).getId();
                }
            }
            sth.setString(5, tipoContatto);
            sth.setInt(6, idContatto);
            
            sth.setString(7, docIn.getDescrizione());
            sth.setDouble(8, docIn.getTotaleDoc());
            sth.setString(9, docIn.getOwnerModifica());
            sth.setString(10, Long.toString(System.currentTimeMillis()));
            
            sth.setInt(11, docIn.getId()); 
            sth.setString(12, docIn.getTimeStampModifica()); 
            
            
            int rowsUpdate = sth.executeUpdate();
            if( rowsUpdate != 0 )
                retVal = true;
            
            if(retVal)
            {
                try{ 
                    deleteDocCentroCostoFromIdDoc(conn, docIn.getId());
                    deleteDocScadenzeFromIdDoc(conn, docIn.getId());
                }catch(Exception eee){}
                
                if( docIn.getListaDocCentriCosto() != null && !docIn.getListaDocCentriCosto().isEmpty() )
                {
                    java.util.Iterator iCentri = docIn.getListaDocCentriCosto().keySet().iterator();
                    while( iCentri.hasNext() )
                    {
                        DocumentoInputCentri docCentro = (DocumentoInputCentri)docIn.getListaDocCentriCosto().get(iCentri.next());
                        docCentro.setIdDocInput(docIn.getId());
                        if( !insertDocCentroCosto(conn, docCentro) )
                        {
                            retVal = false;
                        }
                    }
                }
                
                if( docIn.getListaDocScadenze() != null && !docIn.getListaDocScadenze().isEmpty() )
                {
                    java.util.Iterator iScad = docIn.getListaDocScadenze().keySet().iterator();
                    while( iScad.hasNext() )
                    {
                        DocumentoInputScadenze docScad = (DocumentoInputScadenze)docIn.getListaDocScadenze().get(iScad.next());
                        docScad.setIdDocInput(docIn.getId());
                        if( !insertDocScadenze(conn, docScad) )
                        {
                            retVal = false;
                        }
                    }
                }
                
            }
            
        }
        finally
        {
            try {
                sth.close();
                sth=null;
            } catch (Exception e) {
                sth=null;
            }
        }
        return retVal;
    }
    
    public boolean deleteDocumentoInput(Connection conn, int id)
    {
        boolean retVal = false;
        
        String sql = "delete from "+StringUtility.getNomeTable("docInput")+" where id=? ";
        
        PreparedStatement sth = null;
        try 
        {
            sth = conn.prepareStatement(sql);
            sth.setInt(1, id);
            int rows = sth.executeUpdate();
            if( rows > 0 )
            {
                retVal = true;
                
                if( !deleteDocCentroCostoFromIdDoc(conn, id) )
                {
                    retVal = false;
                }
                
                if( !deleteDocScadenzeFromIdDoc(conn, id) )
                {
                    retVal = false;
                }
                
                GestioneFileDB gestFileDB = new GestioneFileDB();
                boolean result = gestFileDB.deleteArchivioFile(conn, Integer.toString(id), "DocInput");
                result = gestFileDB.deleteArchivioFile(conn, Integer.toString(id), "DOCIN.fileInput");
                
                GestioneEventi gestEvent = new GestioneEventi();
                Evento eventoSearch = new Evento();
                eventoSearch.setIdObjectRif(id);
                eventoSearch.setNomeObjectRif("DocInput");
                
                LinkedHashMap mappaFiltri = new LinkedHashMap();
                mappaFiltri.put("fOggetto", eventoSearch);
                
                LinkedList listaIDEventi = gestEvent.getElencoIDEvento(conn, mappaFiltri, null, null, null);
                if( listaIDEventi != null )
                {
                    java.util.Iterator iDel = listaIDEventi.iterator();
                    while( iDel.hasNext() )
                    {
                        Integer idEvento = (Integer)iDel.next();
                        gestEvent.deleteEventoFromId(conn, idEvento);
                    }
                }
            }
        } 
        catch (SQLException sqE) 
        {
            sqE.printStackTrace();
        } 
        finally 
        {
            try {
                sth.close();
                sth=null;
            } catch (Exception e) {
                sth=null;
            }
        }
        
        return retVal;
    }
    
    public HashMap getMappaDatiDocInputPerForm(DocumentoInput docIn)
    {
        HashMap retVal = new HashMap();
        
        if( docIn != null )
        {
            retVal.put("id", Integer.toString(docIn.getId()));
            retVal.put("idObjectRif", Integer.toString(docIn.getIdObjectRif()));
            retVal.put("nomeObjectRif", docIn.getNomeObjectRif());
            retVal.put("codiceDoc", docIn.getCodiceDoc());
            
            if( docIn.getContatto() != null )
            {
                if( docIn.getContatto() instanceof Cliente )
                {
                    retVal.put("tipoContatto", "Cliente");
                    retVal.put("idContatto", Integer.toString(((Cliente)docIn.getContatto()).getId()));
                    retVal.put("codiceContatto", ((Cliente)docIn.getContatto()).getCodice());
                }
                else if( docIn.getContatto() instanceof Fornitore )
                {
                    retVal.put("tipoContatto", "Fornitore");
                    retVal.put("idContatto", Integer.toString(((Fornitore)docIn.getContatto()).getId()));
                    retVal.put("codiceContatto", ((Fornitore)docIn.getContatto()).getCodice());
                }
            }
            retVal.put("dataEmissione", StringUtility.getDataFromTimeStamp(docIn.getDataEmissione(), "dd-MM-yyyy"));
            retVal.put("dataEmissione_time", StringUtility.getDataFromTimeStamp(docIn.getDataEmissione(), "HH:mm"));
            retVal.put("descrizione", docIn.getDescrizione());
            retVal.put("totaleDoc", StringUtility.getStrFromDouble(docIn.getTotaleDoc()));
            
            retVal.put("owner", docIn.getOwner());
            retVal.put("timeStampCreazione", docIn.getTimeStampCreazione());
            retVal.put("timeModifica", docIn.getTimeStampModifica());
        }
        
        return retVal;
    }
    
}
