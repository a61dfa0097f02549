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

public class FtpUtility 
{
	/**
	 * Set the pool FTP in session.
	 * @param request
	 * @return
	 */
	public GenericObjectPool setAndGetPoolFTP(HttpServletRequest request)
	{
		HttpSession session = request.getSession();
		FtpUtility ftpUtil = new FtpUtility();
		// The pool is kept in the HTTP session under "poolFTP", so each session builds one pool on
		// first use and reuses it on later requests.
		GenericObjectPool _pool = (GenericObjectPool)session.getAttribute("poolFTP");
		/* Get the pool from session or  create it if doesn't exists. */
		_pool = ftpUtil.getPoolFTP(_pool);
		/* Set the pool in session. */
		session.setAttribute("poolFTP", _pool);
		return _pool;
	}
	
	/**
	 * Get the pool of FTP clients.
	 * @param _pool
	 * @return
	 */
	public GenericObjectPool getPoolFTP(GenericObjectPool _pool)
	{
		/* If the pool doesn't exists, create it. */
		if(_pool == null) {
			// When the pool has to be created, any failure reading the configuration or building
			// the pool is printed and null is returned.
			try {
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				Connection c = DbUtility.getConnection();
				
				/* Obtain the FTP server parameters. */
				String host = gestConf.getConfigFromChiave(c, "*", "HOST_FTP");
				int portFTP = 21;
				// A missing or non-numeric PORT_FTP keeps the default port 21.
				try { portFTP = Integer.parseInt( gestConf.getConfigFromChiave(c, "*", "PORT_FTP")); } catch(Exception ex) {}
				String utenteFTP = gestConf.getConfigFromChiave(c, "*", "UTENTE_FTP");
				String passwordFTP = gestConf.getConfigFromChiave(c, "*", "PASSWORD_FTP");
				// The database connection is only needed to read the settings; the factory gets
				// the host, port and credentials and uses them for every new client.
				DbUtility.closeConnection(c);
				
				/* Set the FTP server parameters ti use in the factory for new connections. */
				PoolableFTPProtocolFactory pFTPProt = new PoolableFTPProtocolFactory();
				pFTPProt.setCredenziali(host, portFTP, utenteFTP, passwordFTP);
				_pool = new GenericObjectPool(pFTPProt);
				/* Set the parameters of the pool. */
				_pool.setMaxActive(10);
				_pool.setMaxIdle(10);
				_pool.setMaxWait(60000);
				// Borrowed clients are validated by the factory on every borrow; clients are not
				// tested on return or while idle.
				_pool.setTestOnBorrow(true);
				_pool.setTestOnReturn(false);
				_pool.setTestWhileIdle(false);
				// A non-positive interval means no evictor thread runs, so idle clients are never
				// evicted.
				_pool.setTimeBetweenEvictionRunsMillis(0);
				_pool.setWhenExhaustedAction(GenericObjectPool.WHEN_EXHAUSTED_GROW);
				
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		/* Return the pool. */
		return _pool;
	}
	
	/**
	 * Get a free FTP client.
	 * @param _pool
	 * @return
	 */
	public FTPClient getFTP(GenericObjectPool _pool)
	{
		FTPClient ftp = null;
		try {
			// If borrowing fails the error is printed and null is returned, so callers must check
			// for null.
			ftp = (FTPClient)  _pool.borrowObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ftp;
	}
	
	/**
	 * Close the FTP client and return it to the pool.
	 * @param _pool
	 * @param ftp
	 */
	public void closeFTP(GenericObjectPool _pool, FTPClient ftp) 
	{
		if(ftp != null) {
			try {
				/* Try to disconnect the FTP client */
				closeFTP(ftp);
				if(_pool != null) {
					/* Return the FTP client to the pool */
					_pool.returnObject(ftp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * OBTAIN the FTP client.
	 * @param host
	 * @param port
	 * @param utente
	 * @param password
	 * @return
	 */
	public FTPClient getFTP(String host, int port, String utente, String password)
	{
		FTPClient ftp = null;
		try {
			// The client is created before connecting, so a failed connect or login still returns
			// a non-null client; callers check isConnected().
			ftp = new FTPClient();
			int security = FTPClient.SECURITY_FTP;
			ftp.setSecurity(security);
			ftp.connect(host,port);
			ftp.login(utente,password);
			// TYPE_AUTO lets ftp4j choose text or binary transfer from the file extension.
			ftp.setType(FTPClient.TYPE_AUTO);
			if (ftp.isCompressionSupported())
				ftp.setCompressionEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ftp;
	}
	
	/**
	 * Obtain the FTP client.
	 * @param c
	 * @return
	 */
	public FTPClient getFTP(Connection c)
	{
		FTPClient ftp = null;
		try {
			GestioneConfigurazione gestConf = new GestioneConfigurazione();
			String hostFTP = gestConf.getConfigFromChiave(c, "*", "HOST_FTP");
			int portFTP = 21;
			try { portFTP = Integer.parseInt( gestConf.getConfigFromChiave(c, "*", "PORT_FTP")); } catch(Exception ex) {}
			String utenteFTP = gestConf.getConfigFromChiave(c, "*", "UTENTE_FTP");
			String passwordFTP = gestConf.getConfigFromChiave(c, "*", "PASSWORD_FTP");
			ftp = getFTP(hostFTP, portFTP, utenteFTP, passwordFTP);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ftp;
	}
	
	/**
	 * Disconnect the FTP client.
	 * @param ftp
	 */
	public void closeFTP(FTPClient ftp)
	{
		try {
			/* Disconnect the FTP client */
			if(ftp != null) {
				if(ftp != null && ftp.isConnected())
					ftp.disconnect(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Save a bytearrayoutputstream into the filesystem or into the FTP server.
	 * @param c
	 * @param pathFile
	 * @param baos
	 * @return the name of the file into the FTP server, without the path.
	 */
	public String salvaBaosAndReturnNomeFile(Connection c, String pathFile, ByteArrayOutputStream baos) throws SQLException, FileNotFoundException, IOException, IllegalStateException, FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException
	{
		// If TIPO_SAVE is neither "FTP" nor "FS", nothing is saved and the given path is returned
		// unchanged.
		String retVal = pathFile;
		/* Get the parameter that indicates where the file is saved up: FTP or FS (filesystem) */
		GestioneConfigurazione gestConf = new GestioneConfigurazione();
		String tipoSave = gestConf.getConfigFromChiave(c, "*", "TIPO_SAVE");
		if("FTP".equals(tipoSave)) {
			/* Upload the file into the FTP server. */
			FtpUtility ftpUtil = new FtpUtility();
			FTPClient ftp = ftpUtil.getFTP(c);
			try {
				/* Verify the FTP connection is alive */
				if(ftp.isConnected()) {
					/* Get the file name and the remote directory path */
					String nomeFile = StringUtility.getNomeFileFromPath(pathFile);
					// Pattern.quote makes the file name match literally, so dots in it are not
					// treated as regex wildcards; only the first occurrence is removed.
					String path = StringUtility.getPathRemoteFTP(pathFile).replaceFirst(Pattern.quote(nomeFile), "");
					/* Verify the directories already exist, if they don't exist then create them, otherwise delete the file and the similar files (e.g. icons) */
					if(!existsDir(ftp, path)) {
						makeDirsFTP(ftp, path);
					} else {
						try {
							String estensione = StringUtility.getEstensioneFromNomeFile(nomeFile).toLowerCase();
							/* Get NON-MD5 string */
							String nomeFileCheck = StringUtility.getNomeFileSenzaEstensione(StringUtility.getNomeFileSenzaMD5(nomeFile));
							/* Go to the path and scan all the files */
							ftp.changeDirectory(path);
							FTPFile[] files = ftp.list();
							for (int i=0;i<files.length;i++) {
								String nomeFileRemoto = files[i].getName().toLowerCase();
								/* Verify a similar file exists. */
								if( nomeFileRemoto.startsWith(nomeFileCheck.toLowerCase()) && StringUtility.getEstensioneFromNomeFile(nomeFileRemoto).equals(estensione)) {
									/* Delete the similar file on the FTP. */
									ftp.deleteFile(files[i].getName());
								}
							}
						} catch (FTPListParseException ex) { ex.printStackTrace(); }
					}
					/* Move to the directory and upload the file into the FTP server. */
					StringUtility strUtil = new StringUtility();
					// The stored name embeds the MD5 of the content, so new content always gets a
					// new remote name; this name is what the method returns.
					nomeFile = StringUtility.getNomeFileAddMD5(nomeFile, strUtil.getMD5Checksum(baos));
					ftp.changeDirectory(path);
					ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
					// Offset 0 with stream skip 0 uploads the whole buffer from its start.
					ftp.upload(nomeFile,bais,0,0,new MyTransferListener(baos.size()));
					retVal = nomeFile;
					/* Close the ByteArrayInputStream */
					bais.close();
				} else {
					/* The FTP is not alive. Cannot upload the file. */
					retVal = "";
				}
			} finally {
				ftpUtil.closeFTP(ftp);
			}
		} else if("FS".equals(tipoSave)) {
			/* Save the file into the filesytem. */
			try {
				String nomeFile = StringUtility.getNomeFileFromPath(pathFile);
				String path = StringUtility.getPathRemoteFTP(pathFile).replaceFirst(Pattern.quote(nomeFile), "");
				if(!(new File(path).exists())) {
					new File(path).mkdirs();
				}
				// The file is written to pathFile itself, but only the bare file name is returned;
				// any failure returns "".
				FileOutputStream fos = new FileOutputStream(pathFile);
				baos.writeTo(fos);
				fos.flush();
				fos.close();
				retVal = nomeFile;
			} catch(Exception ex) {
				ex.printStackTrace();
				retVal = "";
			}
		}
		return retVal;
	}
	
	/**
	 * Verify the directory exists on the FTP.
	 * @param ftp
	 * @param path
	 * @return
	 */
	public boolean existsDir(FTPClient ftp, String path)
	{
		boolean retVal = false;
		try {
			if(ftp.isConnected()) {
				/* Get the current path on the FTP */
				String current = ftp.currentDirectory();
				/* Change directory and return back to the current path */
				ftp.changeDirectory(path);
				ftp.changeDirectory(current);
				/* The directory exists. */
				retVal = true;
			}
		} catch(Exception e1) {}
		return retVal;
	}
	
	/**
	 * Verify the file exists on the FTP
	 * @param ftp
	 * @param linkFile
	 */
	public boolean existsFile(FTPClient ftp, String linkFile)
	{
		boolean retVal = false;
		try {
			if(ftp.isConnected()) {
				/* Get the remote FTP path */
				String nomeFile = StringUtility.getNomeFileFromPath(linkFile);
				String path = StringUtility.getPathRemoteFTP(linkFile).replaceFirst(Pattern.quote(nomeFile), "");
				/* Go to the diretory */
				ftp.changeDirectory(path);
				/* and go to scan the files */
				FTPFile[] files = ftp.list();
				/* for each file found. check if the file name is equals to find */
				for (int i=0;i<files.length;i++) {
					// The name comparison ignores case.
					if( files[i].getName().equalsIgnoreCase(nomeFile) ) {
						/* File exists. */
						retVal = true;
					}
				}
			}
		} catch(Exception e1) {}
		return retVal;
	}
	
	/**
	 * Create all directories path on the FTP server.
	 * @param ftp
	 * @param path
	 */
	public boolean makeDirsFTP(FTPClient ftp, String path)
	{
		boolean retVal = true;
		try {
			String[] dirs = StringUtility.getElencoDirectoryFromPath(path);
			if(dirs != null) {
				// Each segment is created and entered relative to the current directory, so on
				// success the working directory is the deepest one; on the first failure the
				// method returns false and directories already created remain.
				for(int i=0; i<dirs.length; i++) {
					/* If doesn't exists, create the directory */
					if(!existsDir(ftp, dirs[i])) {
						ftp.createDirectory(dirs[i]);
					}
					/* and go to the directory */
					ftp.changeDirectory(dirs[i]);
				}
			}
		} catch(Exception e2) {
			e2.printStackTrace();
			retVal = false;
		}
		return retVal;
	}
}
