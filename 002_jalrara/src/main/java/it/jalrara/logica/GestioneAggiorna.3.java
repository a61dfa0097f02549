package it.jalrara.logica;

import it.jalrara.bean.ConfigDB;
import it.jalrara.utility.DbUtility;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class GestioneAggiorna 
{

    public boolean creaSedi(Connection conn) 
	{
        boolean retVal = false;
        PreparedStatement sth = null;
        try 
        {
            StringBuilder sb = new StringBuilder();
            sb.append( "CREATE TABLE IF NOT EXISTS " ).append(StringUtility.getNomeTable("sedi")).append(" ( " );
            sb.append( "id                       int(11) AUTO_INCREMENT NOT NULL, " );
            sb.append( "idObjectRif              int(11) NOT NULL DEFAULT '").append(-1).append("', " );
            sb.append( "nomeObjectRif            varchar(100) NULL, " );
            sb.append( "tipo                     varchar(100) NULL, " );
            sb.append( "indirizzo         \tvarchar(255) NULL, " );
            sb.append( "citta             \tvarchar(255) NULL, " );
            sb.append( "cap               \tvarchar(25) NULL, " );
            sb.append( "provincia         \tvarchar(25) NULL, " );
            sb.append( "telefono          \tvarchar(25) NULL, " );
            sb.append( "fax               \tvarchar(25) NULL, " );
            sb.append( "nazione           \tvarchar(50) NULL, " );
        	sb.append( "mail              \tvarchar(255) NULL, " );
            sb.append( "url               \tvarchar(255) NULL, " );
        	sb.append( "mobile            \tvarchar(25) NULL, " );
        	sb.append( "invioDocumenti     \tvarchar(15) NULL, " );
        	sb.append( "note              \ttext NULL, " );
        	sb.append( "owner             \tvarchar(15) NULL, " );
            sb.append( "ownerModifica            varchar(15) NULL, " );
        	sb.append( "timeStampModifica \tvarchar(15) NULL, " );
        	sb.append( "timeStampCreazione\tvarchar(15) NULL, " );
            sb.append( "riferimento       \tvarchar(255) NULL, " );
        	sb.append( "PRIMARY KEY(id) " );
            sb.append( ")" );
            
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            
            // Creo l'indice
            sb = new StringBuilder();
            sb.append("CREATE INDEX idObjNome ON ").append(StringUtility.getNomeTable("sedi")).append(" (idObjectRif,nomeObjectRif)");
            
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            
            retVal = true;
        } catch (SQLException sqlE) {
        } finally {
            try {
                sth.close();
                sth = null;
            } catch (Exception e1) {}
        }
        
        return retVal;
    }
    
    public boolean creaContabile(Connection conn) 
	{
        boolean retVal = false;
        PreparedStatement sth = null;
        try 
        {
            StringBuilder sb = new StringBuilder();
            sb.append( "CREATE TABLE IF NOT EXISTS " ).append(StringUtility.getNomeTable("contabile")).append(" ( " );
            sb.append( "id                               int(11) AUTO_INCREMENT NOT NULL, " );
            sb.append( "idObjectRif                      int(11) NOT NULL DEFAULT '").append(-1).append("', " );
            sb.append( "nomeObjectRif                    varchar(100) NULL, " ); 
            sb.append( "banca                    \tvarchar(255) NULL, " );
            sb.append( "IBAN                     \tvarchar(30) NULL, " );
            sb.append( "ABI                      \tvarchar(5) NULL, " );
            sb.append( "CAB                      \tvarchar(5) NULL, " );
            sb.append( "idCondizioniPagamento    \tint(11) NULL, " );
            sb.append( "idAliquotaIva             \tint(11) NULL, " );
            sb.append( "rifAliquotaIva             \tvarchar(30) NULL, " );
            sb.append( "timeStampInizioAliquotaIva\tvarchar(15) NULL, " );
            sb.append( "timeStampFineAliquotaIva  \tvarchar(15) NULL, " );
            sb.append( "owner                    \tvarchar(15) NULL, " );
            sb.append( "ownerModifica                    varchar(15) NULL, " );
            sb.append( "note                     \ttext NULL, " );
            sb.append( "timeStampCreazione       \tvarchar(15) NULL, " );
            sb.append( "timeStampModifica        \tvarchar(15) NULL, " );
            sb.append( "PRIMARY KEY(id) " );
            sb.append( ") " );
            
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            
            // Creo l'indice
            sb = new StringBuilder();
            sb.append("CREATE INDEX idObjNome ON ").append(StringUtility.getNomeTable("contabile")).append(" (idObjectRif,nomeObjectRif)");
            
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            
            retVal = true;
        } catch (SQLException sqlE) {
        } finally {
            try {
                sth.close();
                sth = null;
            } catch (Exception e1) {}
        }
        
        return retVal;
    }
    
    public boolean creaCataloghi(Connection conn) 
    {
        boolean retVal = false;
        PreparedStatement sth = null;
        try 
        {
            StringBuilder sb = new StringBuilder();
            sb.append( "CREATE TABLE IF NOT EXISTS " ).append(StringUtility.getNomeTable("cataloghi")).append(" ( " );
            sb.append( "id                \tint(11) AUTO_INCREMENT NOT NULL, " );
            sb.append( "nome                     varchar(255) NULL, " );
            sb.append( "descrizione              varchar(255) NULL, " );
            sb.append( "idTemplateDefault        int(11) NOT NULL DEFAULT '").append(-1).append("', " );
            sb.append( "ordine                   int(11) NOT NULL DEFAULT '").append(-1).append("', " );
            sb.append( "owner             \tvarchar(15) NULL, " ); 
            sb.append( "ownerModifica            varchar(15) NULL, " );
            sb.append( "timeStampModifica \tvarchar(15) NULL, " );
            sb.append( "timeStampCreazione\tvarchar(15) NULL, " );
            sb.append( "PRIMARY KEY(id) " );
            sb.append( ")" );
        
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            
            // Creo l'indice
            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("cataloghi")).append(" (id)");
            
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            
            retVal = true;
        } catch (SQLException sqlE) {
        } finally {
            try {
                sth.close();
                sth = null;
            } catch (Exception e1) {}
        }
        
        return retVal;
    }
    
    public boolean creaTemplate(Connection conn) 
    {
        boolean retVal = false;
        PreparedStatement sth = null;
        try 
        {
            StringBuilder sb = new StringBuilder();
            sb.append( "CREATE TABLE IF NOT EXISTS " ).append(StringUtility.getNomeTable("template")).append(" ( " );
            sb.append( "id                \tint(11) AUTO_INCREMENT NOT NULL, " );
            sb.append( "nome                     varchar(255) NULL, " );
            sb.append( "descrizione              varchar(255) NULL, " );
            sb.append( "numeroObj                int(11) NOT NULL DEFAULT '").append(-1).append("', " );
            sb.append( "idStato                  int(11) NOT NULL DEFAULT '").append(-1).append("', " );
            sb.append( "tipo                     varchar(25) NULL, " );
            sb.append( "ordine                   int(11) NOT NULL DEFAULT '").append(-1).append("', " );
            sb.append( "owner             \tvarchar(15) NULL, " );
            sb.append( "ownerModifica            varchar(15) NULL, " );
            sb.append( "timeStampModifica \tvarchar(15) NULL, " );
            sb.append( "timeStampCreazione\tvarchar(15) NULL, " );
            sb.append( "PRIMARY KEY(id) " );
            sb.append( ")" );
        
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            
            // Creo l'indice
            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("template")).append(" (id)");
            
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            
            retVal = true;
        } catch (SQLException sqlE) {
        } finally {
            try {
                sth.close();
                sth = null;
            } catch (Exception e1) {}
        }
        
        return retVal;
    }
    
    public boolean creaCatalogoArticoli(Connection conn) 
	{
        boolean retVal = false;
        PreparedStatement sth = null;
        try 
        {
            StringBuilder sb = new StringBuilder();
            sb.append( "CREATE TABLE " ).append(StringUtility.getNomeTable("catalogoArticoli")).append(" ( " );
            sb.append( "id                       int(11) AUTO_INCREMENT NOT NULL, " );
            sb.append( "idArtOriginale           int(11) NOT NULL DEFAULT '").append(-1).append("', " );
            sb.append( "idCatalogo               int(11) NOT NULL DEFAULT '").append(-1).append("', " );
            sb.append( "idTemplate               int(11) NOT NULL DEFAULT '").append(-1).append("', " );
            sb.append( "codice                   varchar(25) NULL, " );
            sb.append( "nome                     varchar(255) NULL, " );
            sb.append( "descrizione              varchar(255) NULL, " );
            sb.append( "marca                    varchar(255) NULL, " );
            sb.append( "barCode                  varchar(255) NULL, " );
            sb.append( "idUnitaMisura            int(11) NULL, " );
            sb.append( "idImballo                int(11) NULL, " );
            sb.append( "descrizioneAspetto       varchar(255) NULL, " );
            sb.append( "descrizioneImballo       varchar(255) NULL, " );
            sb.append( "prezzo                   double NULL DEFAULT '0', " );
            sb.append( "sconto                   double NULL DEFAULT '0', " );
            sb.append( "idAliquotaIva            int(11) NULL, " );
            sb.append( "ordine                   int(11) NOT NULL DEFAULT '").append(-1).append("', " );
            sb.append( "owner                    varchar(15) NULL, " ); 
            sb.append( "ownerModifica            varchar(15) NULL, " );
            sb.append( "timeStampCreazione       varchar(15) NULL, " );
            sb.append( "timeStampModifica        varchar(15) NULL, " );
            sb.append( "PRIMARY KEY(id) " );
            sb.append( ") " );
        
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            
            // Creo l'indice
            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("catalogoArticoli")).append(" (id)");
            
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            
            retVal = true;
        } catch (SQLException sqlE) {
        } finally {
            try {
                sth.close();
                sth = null;
            } catch (Exception e1) {}
        }
        
        return retVal;
    }
    
    public boolean creaFileBatchBackupDB() 
    {
        boolean retVal = true;
        try {
            ConfigDB configDB = DbUtility.getCredenziali();
            if (configDB != null)
            {
                String dbName = configDB.getNomeDB() != null ? configDB.getNomeDB() : ""; 
                String dbUser = configDB.getUser() != null ? configDB.getUser() : ""; 
                String dbPassword = configDB.getPassword() != null ? configDB.getPassword() : ""; 
                String dbHost = configDB.getHost() != null ? configDB.getHost() : ""; 
                String dbPort = configDB.getPort() != null ? configDB.getPort() : ""; 
                
                StringBuilder sb = new StringBuilder();
                sb.append( "@echo off\n" );
                sb.append( "REM  mysqldump -u<user> -p<password> --host=<hostname> --port <port> <database> > <fileDump>\n" );
                sb.append( "set PATHCMD=%CD%\n" );
                sb.append( "cd ..\n" );
                sb.append( "cd mysql-noinstall-5.1.62-win32\n" );
                sb.append( "cd bin\n" );
                sb.append( "set mydate=%DATE:~6,4%%DATE:~3,2%%DATE:~0,2%_%TIME:~0,2%%TIME:~3,2%%TIME:~6,2%\n" );
                sb.append( "set nameDUMP=mysql.dump-%mydate%.sql\n" );
                sb.append("REM mysqldump --hex-blob -uroot -p --host=localhost --port 3316 MAGAZZINO > ../../BackupDB/%nameDUMP%\n");
                String strPwd = !"".equals(dbPassword) ? ("-p" + dbPassword) : ""; 
                sb.append( "mysqldump --hex-blob -u").append(dbUser).append(" ").append(strPwd).append(" --host=").append(dbHost).append(" --port ").append(dbPort).append(" ").append(dbName).append(" > ..").append(File.separator).append("..").append(File.separator).append("BackupDB").append(File.separator).append("%nameDUMP%\n" );
                sb.append( "cd %PATHCMD%\n" );
                File file = new File(Utility.getRealPathReplaceDINAMIC_CATALINA_HOME("<catalina.home>../commands"));
                if (file.exists() && file.isDirectory()) 
                {
                    String fileBackupDB = file.getAbsolutePath() + File.separator + "backup_db.bat";
                    FileWriter out = new FileWriter(fileBackupDB);
                    out.write(sb.toString());
                    out.close();
                }
            }
        } catch (IOException e) {
            retVal = false;
        }
        
        return retVal;
    }
    
    public boolean creaFileBatchAggiornaVersione() 
    {
        boolean retVal = true;
        try {
            File file = new File(Utility.getRealPathReplaceDINAMIC_CATALINA_HOME("<catalina.home>../Update"));
            if (file.exists()) 
            {
                File fileWar = new File(file.getAbsolutePath() + File.separator + "PortableMag.war"); 
                if (fileWar.exists()) 
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append( "@echo off\n" );
                    sb.append( "cd .." ).append("\n");
                    sb.append( "cd commands" ).append("\n");
                    sb.append( "set PATHCMD=%CD%\n" );
                    sb.append( "set /a count = 1\n" );
                    sb.append( ":while1\n" );
                    sb.append( "if %count% leq 5 (\tREM 5 tentativi\n" );
                    sb.append( "\ttasklist | find /i \"mysqld.exe\" > nul\n" );
                    sb.append( "\tif errorlevel 0 if not errorlevel 1 goto :IsRunning\n" );
                    sb.append( "\tif %count% equ 1 call %PATHCMD%").append(File.separator).append("start_mysql_server.bat\n" );
                    sb.append( "\tset /a count=count+1\n" );
                    sb.append( "\tTIMEOUT /T 2 /NOBREAK > nul\t\tREM attendo 2 secondi\n" );
                    sb.append( "    goto :while1\n" );
                    sb.append( ")\n" );
                    sb.append( "goto :END\n" );
                    sb.append( ":IsRunning\n" );
                    sb.append( "call %PATHCMD%").append(File.separator ).append("backup_db.bat").append(" \n" );
                    sb.append( ":END\n" );
                    sb.append( "cd %PATHCMD%\n" );
                    sb.append( "cd ..\n" );
                    sb.append( "cd apache-tomcat-7.0.27\n" );
                    sb.append( "cd webapps\n" );
                    sb.append( "set PATHWEBAPPS=%CD%\n" );
                    sb.append( "del PortableMag.war" ).append("\n");
                    sb.append( "rd /s /q PortableMag\n" );
                    sb.append( "cd %PATHCMD%\n" );
                    sb.append( "cd ..\n" );
                    sb.append( "cd Update" ).append("\n");
                    sb.append( "copy /y PortableMag.war" ).append(" %PATHWEBAPPS%\n");
                    sb.append( "cd %PATHCMD%\n" );
                    sb.append( "exit\n" );
                    
                    String fileAggiona = file.getAbsolutePath() + File.separator + "aggiornaVersione.bat";
                    FileWriter out = new FileWriter(fileAggiona);
                    out.write(sb.toString());
                    out.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            retVal = false;
        }
        
        return retVal;
    }
    
    public boolean creaAssociaAttivitaUser(Connection conn) 
	{
        boolean retVal = false;
        PreparedStatement sth = null;
        try 
        {
            StringBuilder sb = new StringBuilder();
            sb.append( "CREATE TABLE " ).append(StringUtility.getNomeTable("associaAttivitaUser")).append(" ( " );
            sb.append( "id                       int(11) AUTO_INCREMENT NOT NULL, " );
            sb.append( "idAttivita               int(11) NOT NULL DEFAULT '").append(-1).append("', " );
            sb.append( "idUser                   varchar(15) NULL, " ); 
            sb.append( "ultimoAccesso            varchar(15) NULL, " );
            sb.append( "tipo                     varchar(25) NULL, " );
            sb.append( "PRIMARY KEY(id) " );
            sb.append( ") " );
        
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            
            // Creo l'indice
            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("associaAttivitaUser")).append(" (id)");
            
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            
            retVal = true;
        } catch (SQLException sqlE) {
        } finally {
            try {
                sth.close();
                sth = null;
            } catch (Exception e1) {}
        }
        
        return retVal;
    }

}
