/*
 * Stores a byte buffer under a path, either on an FTP server or on the local file system, and
 * supplies the FTP clients this needs. Clients come from a commons-pool pool kept in the HTTP
 * session, or are opened directly from the HOST_FTP, PORT_FTP, UTENTE_FTP and PASSWORD_FTP
 * settings that GestioneConfigurazione reads with the "*" scope. For an upload, the remote
 * directory is derived from the path and then created, or else cleared of earlier versions of the
 * file. The file is then uploaded under a name that carries the MD5 of its content. Helper methods
 * change the client's working directory as a side effect, so callers change into the target
 * directory again before each transfer.
 */
package it.jalrara.utility;

import it.jalrara.logica.GestioneConfigurazione;
import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;
import it.sauronsoftware.ftp4j.FTPListParseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.pool.impl.GenericObjectPool;

public class FtpUtility {

    /**
     * Keeps one pool per session under the attribute "poolFTP", building it on first use and
     * storing it back. getSession(false) avoids creating a session, and when there is no request
     * or session a new pool is built on each call and kept nowhere.
     */
    public GenericObjectPool setAndGetPoolFTP(HttpServletRequest request) {
        GenericObjectPool _pool = null;
        if (request != null && request.getSession(false) != null) {
            HttpSession session = request.getSession();
            FtpUtility ftpUtil = new FtpUtility();
            _pool = (GenericObjectPool) session.getAttribute("poolFTP");
            _pool = ftpUtil.getPoolFTP(_pool);
            session.setAttribute("poolFTP", _pool);
        } else {
            FtpUtility ftpUtil = new FtpUtility();
            _pool = ftpUtil.getPoolFTP(_pool);
        }
        return _pool;
    }

    /**
     * Builds a pool only when given null and otherwise returns the argument unchanged. If reading
     * the settings throws, the trace is printed and null is returned.
     */
    public GenericObjectPool getPoolFTP(GenericObjectPool _pool) {
        if (_pool == null) {
            try {
                GestioneConfigurazione gestConf = new GestioneConfigurazione();
                Connection c = DbUtility.getConnection();
                String host = gestConf.getConfigFromChiave(c, "*", "HOST_FTP");
                int portFTP = 21;
                try {
                    // A missing or non-numeric PORT_FTP value leaves the default port 21.
                    portFTP = Integer.parseInt(gestConf.getConfigFromChiave(c, "*", "PORT_FTP"));
                } catch (Exception e) {
                }
                String utenteFTP = gestConf.getConfigFromChiave(c, "*", "UTENTE_FTP");
                String passwordFTP = gestConf.getConfigFromChiave(c, "*", "PASSWORD_FTP");
                // The settings are copied into the factory, so the database connection is no
                // longer needed once the pool exists.
                DbUtility.closeConnection(c);
                PoolableFTPProtocolFactory pFTPProt = new PoolableFTPProtocolFactory();
                pFTPProt.setCredenziali(host, portFTP, utenteFTP, passwordFTP);
                _pool = new GenericObjectPool(pFTPProt);
                _pool.setMaxActive(10);
                _pool.setMaxIdle(10);
                // With the grow action set below, a borrow past ten active clients creates another
                // client instead of waiting, so this 60-second wait applies only under a blocking
                // action.
                _pool.setMaxWait(60000);
                // Each borrowed client is checked by the factory's validation, and no idle
                // eviction runs because the interval is 0.
                _pool.setTestOnBorrow(true);
                _pool.setTestOnReturn(false);
                _pool.setTestWhileIdle(false);
                _pool.setTimeBetweenEvictionRunsMillis(0);
                _pool.setWhenExhaustedAction(GenericObjectPool.WHEN_EXHAUSTED_GROW);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return _pool;
    }

    /**
     * Returns null when borrowing throws, which includes a null pool, so callers must check the
     * result.
     */
    public FTPClient getFTP(GenericObjectPool _pool) {
        FTPClient ftp = null;
        try {
            ftp = (FTPClient) _pool.borrowObject();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ftp;
    }

    /**
     * The client is disconnected before it goes back to the pool, so the next borrower relies on
     * the check-on-borrow setting to get a usable client.
     */
    public void closeFTP(GenericObjectPool _pool, FTPClient ftp) {
        if (ftp != null) {
            try {
                closeFTP(ftp);
                if (_pool != null) {
                    _pool.returnObject(ftp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the client even when connect or login failed, so callers must test isConnected(), as
     * salvaBaosAndReturnNomeFile does.
     */
    public FTPClient getFTP(String host, int port, String utente, String password) {
        FTPClient ftp = null;
        try {
            ftp = new FTPClient();
            int security = 0;
            ftp.setSecurity(security);
            ftp.connect(host, port);
            ftp.login(utente, password);
            //imposto il tipo di trasferimento automatico
            ftp.setType(FTPClient.TYPE_AUTO);
            // Compression is switched on only when the server reports support for it.
            if (ftp.isCompressionSupported()) {
                ftp.setCompressionEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ftp;
    }

    /**
     * Reads the same settings as getPoolFTP but leaves the connection c open, because the caller
     * owns it.
     */
    public FTPClient getFTP(Connection c) {
        FTPClient ftp = null;
        try {
            GestioneConfigurazione gestConf = new GestioneConfigurazione();
            String hostFTP = gestConf.getConfigFromChiave(c, "*", "HOST_FTP");
            int portFTP = 21;
            try {
                portFTP = Integer.parseInt(gestConf.getConfigFromChiave(c, "*", "PORT_FTP"));
            } catch (Exception e) {
            }
            String utenteFTP = gestConf.getConfigFromChiave(c, "*", "UTENTE_FTP");
            String passwordFTP = gestConf.getConfigFromChiave(c, "*", "PASSWORD_FTP");
            ftp = getFTP(hostFTP, portFTP, utenteFTP, passwordFTP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return ftp;
    }

    /**
     * disconnect(true) sends QUIT before closing, and a failure is only printed.
     */
    public void closeFTP(FTPClient ftp) {
        try {
            if (ftp != null && ftp.isConnected()) {
                ftp.disconnect(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * When TIPO_SAVE is "FTP" the buffer is uploaded, and when it is "FS" it is written to
     * pathFile. Any other value stores nothing and returns pathFile unchanged. Both modes return
     * "" on failure.
     */
    public String salvaBaosAndReturnNomeFile(Connection c, String pathFile, ByteArrayOutputStream baos) throws SQLException,
            FileNotFoundException, IOException, IllegalStateException, FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException {
        String retVal = pathFile;
        GestioneConfigurazione gestConf = new GestioneConfigurazione();
        String tipoSave = gestConf.getConfigFromChiave(c, "*", "TIPO_SAVE");
        if ("FTP".equals(tipoSave)) {
            FtpUtility ftpUtil = new FtpUtility();
            FTPClient ftp = ftpUtil.getFTP(c);
            try {
                // getFTP(c) always builds a client before connecting, so the result is not null
                // here and isConnected() tells whether the connection and login worked.
                if (ftp.isConnected()) {
                    //lo metto in ftp
                    String nomeFile = StringUtility.getNomeFileFromPath(pathFile);
                    // The directory is the remote path with its first occurrence of the file name
                    // removed.
                    String path = StringUtility.getPathRemoteFTP(pathFile).replaceFirst(Pattern.quote(nomeFile), "");
                    if (!existsDir(ftp, path)) {
                        // makeDirsFTP creates the missing segments and leaves the working
                        // directory in the deepest one.
                        makeDirsFTP(ftp, path);
                    } else {
                        //cancello quelli che hanno lo stesso nome e la stessa estensione del file che andiamo a caricare
                        try {
                            String estensione = StringUtility.getEstensioneFromNomeFile(nomeFile).toLowerCase();
                            // Both names are compared with the MD5 part and the extension
                            // stripped, ignoring case, and the extensions are lowercased. A new
                            // upload therefore deletes every earlier copy of the file, whatever
                            // its checksum.
                            String nomeFileCheck = StringUtility.getNomeFileSenzaEstensione(StringUtility.getNomeFileSenzaMD5(nomeFile));
                            ftp.changeDirectory(path);
                            FTPFile[] files = ftp.list();
                            for (int i = 0; i < files.length; i++) {
                                String nomeFileRemoto = ((FTPFile) files[i]).getName().toLowerCase();
                                String nomeFileRemotoCheck = StringUtility.getNomeFileSenzaEstensione(StringUtility.getNomeFileSenzaMD5(((FTPFile) files[i]).getName()));
                                if (nomeFileRemotoCheck.equalsIgnoreCase(nomeFileCheck) && StringUtility.getEstensioneFromNomeFile(nomeFileRemoto).equals(estensione)) {
                                    //se il file esiste già con lo stesso nome lo elimino
                                    ftp.deleteFile(((FTPFile) files[i]).getName());
                                }
                            }
                        } catch (FTPListParseException ex) {
                            // A listing that cannot be parsed only skips the cleanup, and the
                            // upload still goes ahead.
                            ex.printStackTrace();
                        }
                    }
                    //aggiungere il MD5 di quello che stiamo inviando
                    StringUtility strUtil = new StringUtility();
                    // The checksum of the buffer's content goes into the stored name, so the name
                    // changes whenever the content does.
                    nomeFile = StringUtility.getNomeFileAddMD5(nomeFile, strUtil.getMD5Checksum(baos));
                    // This changes into the directory again because makeDirsFTP moves through the
                    // path one relative segment at a time.
                    ftp.changeDirectory(path);
                    ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                    // The upload starts at offset 0 of the stream with no restart, and the
                    // listener is given the total byte count.
                    ftp.upload(nomeFile, bais, 0, 0, new MyTransferListener(baos.size()));
                    retVal = nomeFile;
                    bais.close();
                } else {
                    retVal = "";
                }
            } finally {
                // This client was opened directly and is not pooled, so it is only disconnected.
                ftpUtil.closeFTP(ftp);
            }
        } else if ("FS".equals(tipoSave)) {
            try {
                String nomeFile = StringUtility.getNomeFileFromPath(pathFile);
                String path = StringUtility.getPathRemoteFTP(pathFile).replaceFirst(Pattern.quote(nomeFile), "");
                // In FS mode the path is treated as local, and the file is written to pathFile
                // itself. The return value is the bare file name without an MD5.
                if (!new File(path).exists()) {
                    new File(path).mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(pathFile);
                baos.writeTo(fos);
                fos.flush();
                fos.close();
                retVal = nomeFile;
            } catch (Exception e) {
                e.printStackTrace();
                retVal = "";
            }
        }
        return retVal;
    }
   
    /**
     * Tests whether the directory exists by changing into it and back again. Any exception gives
     * false, including a failed change back, which leaves the working directory at path.
     */
    public boolean existsDir(FTPClient ftp, String path) {
        boolean retVal = false;
        try {
            if (ftp.isConnected()) {
                String current = ftp.currentDirectory();
                ftp.changeDirectory(path);
                ftp.changeDirectory(current);
                retVal = true;
            }
        } catch (Exception e) {
        }
        return retVal;
    }

    /**
     * Returns the first remote name in the file's directory that matches after MD5 stripping,
     * ignoring case. It returns "" when nothing matches or on error, and leaves the working
     * directory in that directory.
     */
    public String getNameFileExist(FTPClient ftp, String linkFile) {
        String retVal = "";
        try {
            if (ftp.isConnected()) {
                String nomeFile = StringUtility.getNomeFileFromPath(linkFile);
                String path = StringUtility.getPathRemoteFTP(linkFile).replaceFirst(Pattern.quote(nomeFile), "");
                ftp.changeDirectory(path);
                FTPFile[] files = ftp.list();
                loopFiles:
                for (FTPFile file : files) {
                    String nomeFileFtp = StringUtility.getNomeFileSenzaMD5(file.getName());
                    nomeFile = StringUtility.getNomeFileSenzaMD5(nomeFile);
                    if (nomeFileFtp.equalsIgnoreCase(nomeFile)) {
                        retVal = file.getName();
                        break loopFiles;
                    }
                }
            }
        } catch (Exception e) {
        }
        return retVal;
    }

    /**
     * Each segment is resolved against the current working directory, so the starting directory
     * decides where the tree is made. On the first failure the method returns false, and the
     * segments already created are kept.
     */
    public boolean makeDirsFTP(FTPClient ftp, String path) {
        boolean retVal = true;
        try {
            String[] dirs = StringUtility.getElencoDirectoryFromPath(path);
            if (dirs != null) {
                for (int i = 0; i < dirs.length; i++) {
                    if (!existsDir(ftp, dirs[i])) {
                        ftp.createDirectory(dirs[i]);
                    }
                    ftp.changeDirectory(dirs[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            retVal = false;
        }
        return retVal;
    }

    /**
     * Returns true only if a match was found, deleted, and no longer turns up in a second lookup.
     * When no file matches it returns false.
     */
    public boolean cancellaFile(FTPClient ftp, String linkFile) {
        boolean retVal = false;
        try {
            if (ftp.isConnected()) {
                String nomeFileDaCancellare = getNameFileExist(ftp, linkFile);
                //if exist
                if (!"".equals(nomeFileDaCancellare)) {
                    ftp.deleteFile(nomeFileDaCancellare);
                    // The second lookup repeats the MD5-stripped search, so a different version of
                    // the same file that still remains also makes the result false.
                    retVal = "".equals(getNameFileExist(ftp, linkFile));
                }
            }
        } catch (Exception e) {
        }
        return retVal;
    }
}
