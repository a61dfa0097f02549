package it.jalrara.logica;

import it.jalrara.bean.Cliente;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.Nazione;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class GestioneAggiorna
{

    private boolean insertMultilinguaAzioni(Connection conn, LinkedList listaAzioni, GestioneSettaggi gestSet) throws SQLException {
        boolean retVal = false;

        Iterator iListaAzioni = listaAzioni.iterator();
        while(iListaAzioni.hasNext()) {
            String[] array = (String[]) iListaAzioni.next();
            String codicePadre = array[0];
            String codice = array[1];
            String nome = array[2];
            String descrizione = array[4];
            HashMap nomeLingue = new HashMap();
                nomeLingue.put("it", array[2]);
                nomeLingue.put("en", array[3]);
            HashMap descrLingue = new HashMap();
                descrLingue.put("it", array[4]);
                descrLingue.put("en", array[5]);

            String nomeTabella = StringUtility.getNomeTable("azioni");
            String chiave = codice + ".nome";
            gestSet.insertMultilingua(conn, nomeTabella, chiave, nomeLingue);
            chiave = codice + ".descrizione";
            gestSet.insertMultilingua(conn, nomeTabella, chiave, descrLingue);
        }

    return retVal;
    }

    private boolean insertAzioni(Connection conn, String codPadre, String codice, String nome, String descrizione, int ordine) throws SQLException {
        boolean retVal = false;

        PreparedStatement sth = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(StringUtility.getNomeTable("azioni")).append(" ");
            sb.append("(codPadre, codice, nome, descrizione, ordine) ");
            sb.append("VALUES(?,?,?,?,?)");
            sth = conn.prepareStatement(sb.toString());
            sth.setString(1, codPadre);
            sth.setString(2, codice);
            sth.setString(3, nome);
            sth.setString(4, descrizione);
            sth.setInt(5, ordine);
            int rowsInsert = sth.executeUpdate();
            if(rowsInsert >= 0)
                retVal = true;
        }
        finally {
            try { sth.close(); sth = null; } catch(Exception e) {sth = null;}
        }

    return retVal;
    }

    public boolean initCodiceSDI(Connection conn)
    {
        boolean retVal = false;

        try
        {
            GestioneClienti gestCli = new GestioneClienti();
            GestioneConfigurazione gestConf = new GestioneConfigurazione();
            Nazione nazioneItalia = gestConf.getNazioneFromSigla(conn, "IT");
            LinkedList listaIdCli = gestCli.getElencoIdClienti(conn, null, null, null);
            LinkedHashMap mappaClienti = gestCli.getMappaClientiFromListaID(conn, listaIdCli, null);
            Iterator iCli = mappaClienti.keySet().iterator();
            while(iCli.hasNext())
            {
                Cliente cliente = (Cliente) mappaClienti.get(iCli.next());
                String nazione = cliente.getSedeLegale() != null ? cliente.getSedeLegale().getNazione() : null;
                if(nazione == null)
                {
                    nazione = cliente.getSedeAmministrativa() != null ? cliente.getSedeAmministrativa().getNazione() : null;
                }
                if(!nazioneItalia.getNome().equals(nazione))
                    cliente.setCodiceSDI("XXXXXXX");
                gestCli.updateCliente(conn, cliente);
            }
            GestioneFornitori gestForn = new GestioneFornitori();
            LinkedList listaIdForn = gestForn.getElencoIdFornitori(conn, null, null, null);
            LinkedHashMap mappaFornitori = gestForn.getMappaFornitoriFromListaID(conn, listaIdForn, null);
            Iterator iForn = mappaFornitori.keySet().iterator();
            while(iForn.hasNext())
            {
                Fornitore fornitore = (Fornitore) mappaFornitori.get(iForn.next());
                String nazione = fornitore.getSedeLegale() != null ? fornitore.getSedeLegale().getNazione() : null;
                if(nazione == null)
                {
                    nazione = fornitore.getSedeAmministrativa() != null ? fornitore.getSedeAmministrativa().getNazione() : null;
                }
                if(!nazioneItalia.getNome().equals(nazione))
                    fornitore.setCodiceSDI("XXXXXXX");
                gestForn.updateFornitore(conn, fornitore);
            }
        }
        catch(Exception e)
        {

        }

    return retVal;
    }

    public boolean creaCategorieArticoli(Connection conn)
    {
        boolean retVal = false;

        PreparedStatement sth = null;
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("categorieArticoli")).append(" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("idPadre                  int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("codice                   varchar(25) NULL, ");
            sb.append("nome                     varchar(100) NULL, ");
            sb.append("descrizione              varchar(255) NULL, ");
            sb.append("idStato                  int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("owner                    varchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("note                     text NULL, ");
            sb.append("timeStampCreazione       varchar(15) NULL, ");
            sb.append("timeStampModifica        varchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("categorieArticoli")).append(" (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("categorieArticoli")).append(" ADD CONSTRAINT UNIQUE_COD UNIQUE (codice)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            retVal = true;
        }
        catch(SQLException sqlE)
        {

        }
        finally
        {
            try { sth.close(); sth = null; } catch(Exception e) {sth = null;}
        }

    return retVal;
    }

    public boolean creaAssociaCategorieArticoli(Connection conn)
    {
        boolean retVal = false;

        PreparedStatement sth = null;
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("associaCategorieArticoli")).append(" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("idArticolo               int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("idCategoriaArticolo      int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("associaCategorieArticoli")).append(" (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            retVal = true;
        }
        catch(SQLException sqlE)
        {

        }
        finally
        {
            try { sth.close(); sth = null; } catch(Exception e) {sth = null;}
        }

    return retVal;
    }

    public boolean creaCondivisione(Connection conn)
    {
        boolean retVal = false;

        PreparedStatement sth = null;
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("condivisione")).append(" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("idObj                    varchar(100) NULL, ");
            sb.append("tipo                     varchar(100) NULL, ");
            sb.append("azioneCondivisa          varchar(100) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            sb.append("CREATE INDEX idObjTipo ON ").append(StringUtility.getNomeTable("condivisione")).append(" (idObj,tipo)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            retVal = true;
        }
        catch(SQLException sqlE)
        {

        }
        finally
        {
            try { sth.close(); sth = null; } catch(Exception e) {sth = null;}
        }

    return retVal;
    }

    public boolean creaCentriCosto(Connection conn)
    {
        boolean retVal = false;

        PreparedStatement sth = null;
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("centriCosto")).append(" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("codice                   varchar(25) NULL, ");
            sb.append("nome                     varchar(100) NULL, ");
            sb.append("tipo                     varchar(100) NULL, ");
            sb.append("descrizione              varchar(255) NULL, ");
            sb.append("ordine                   int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("timeStampCreazione\tvarchar(15) NULL, ");
            sb.append("timeStampModifica \tvarchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("centriCosto")).append(" (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("centriCosto")).append(" ADD CONSTRAINT UNIQUE_COD UNIQUE (codice)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            retVal = true;
        }
        catch(SQLException sqlE)
        {

        }
        finally
        {
            try { sth.close(); sth = null; } catch(Exception e) {sth = null;}
        }

    return retVal;
    }

    public boolean creaDocInput(Connection conn)
    {
        boolean retVal = false;

        PreparedStatement sth = null;
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("docInput")).append(" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("codiceDoc                varchar(255) NULL, ");
            sb.append("dataEmissione            varchar(15) NULL, ");
            sb.append("tipoContatto             varchar(25) NULL, ");
            sb.append("idContatto               int(11) NULL, ");
            sb.append("descrizione              text NULL, ");
            sb.append("totaleDoc                double NULL DEFAULT '0', ");
            sb.append("owner                    varchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("timeStampCreazione       varchar(15) NULL, ");
            sb.append("timeStampModifica        varchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("docInput")).append(" (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            retVal = true;
        }
        catch(SQLException sqlE)
        {

        }
        finally
        {
            try { sth.close(); sth = null; } catch(Exception e) {sth = null;}
        }

    return retVal;
    }

    public boolean creaDocInputCentro(Connection conn)
    {
        boolean retVal = false;

        PreparedStatement sth = null;
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("docInputCentro")).append(" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("idDocInput               int(11) NULL, ");
            sb.append("idCentroCosto            int(11) NULL, ");
            sb.append("descrizione              varchar(255) NULL, ");
            sb.append("imponibile               double NULL DEFAULT '0', ");
            sb.append("iva                      double NULL DEFAULT '0', ");
            sb.append("owner                    varchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("timeStampCreazione       varchar(15) NULL, ");
            sb.append("timeStampModifica        varchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("docInputCentro")).append(" (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            retVal = true;
        }
        catch(SQLException sqlE)
        {

        }
        finally
        {
            try { sth.close(); sth = null; } catch(Exception e) {sth = null;}
        }

    return retVal;
    }

    public boolean creaDocInputScad(Connection conn)
    {
        boolean retVal = false;

        PreparedStatement sth = null;
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("docInputScad")).append(" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("idDocInput               int(11) NULL, ");
            sb.append("descrizione              varchar(255) NULL, ");
            sb.append("dataScadenza             varchar(15) NULL, ");
            sb.append("totale                   double NULL DEFAULT '0', ");
            sb.append("owner                    varchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("timeStampCreazione       varchar(15) NULL, ");
            sb.append("timeStampModifica        varchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("docInputScad")).append(" (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            retVal = true;
        }
        catch(SQLException sqlE)
        {

        }
        finally
        {
            try { sth.close(); sth = null; } catch(Exception e) {sth = null;}
        }

    return retVal;
    }
}
