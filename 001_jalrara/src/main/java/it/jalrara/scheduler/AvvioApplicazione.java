/*
 * Runs at web-app start and stop. On start it borrows one connection for the licence check, logs
 * the result and always closes the connection afterwards. It then schedules SendMailForEvents to
 * run at once and every minute after, on one thread. On stop it cancels that schedule before
 * deregistering the "ConnDB" pool.
 */
package it.jalrara.scheduler;

import it.jalrara.logica.GestioneConfigurazione;
import it.jalrara.utility.DbUtility;

import java.sql.Connection;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Avvio dell'applicazione web: pool del DB, aggiornamento del DB con controllo della licenza,
 * invio ogni minuto delle mail dei promemoria.
 */
public class AvvioApplicazione implements ServletContextListener {

	private ScheduledExecutorService scheduler;

	public void contextInitialized(ServletContextEvent sce) {
		Connection conn = null;
		try {
			conn = DbUtility.getConnection();
			boolean checkOK = new GestioneConfigurazione().isCheckedOK(conn);
			sce.getServletContext().log("jalrara avviato, controllo licenza: " + checkOK);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtility.closeConnection(conn);
		}
		scheduler = Executors.newSingleThreadScheduledExecutor();
		// Runs never overlap, and if one run throws, all later runs are cancelled. A failed
		// licence check above does not stop this schedule from starting.
		scheduler.scheduleAtFixedRate(new SendMailForEvents(), 0, 1, TimeUnit.MINUTES);
	}

	public void contextDestroyed(ServletContextEvent sce) {
		if (scheduler != null) scheduler.shutdownNow();
		DbUtility.deRegistraPool("ConnDB");
	}
}
