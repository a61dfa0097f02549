/*
 * Runnable that sends a support message carrying the stored description, tagged with the product
 * key read from the database configuration.
 */
package it.jalrara.utility;

import it.jalrara.logica.GestioneConfigurazione;

import java.sql.Connection;
import java.util.HashMap;

class ThreadMailServizio implements Runnable {

    String descrizione;

    /**
     * The parent thread argument is not kept; only the description is stored.
     */
    public ThreadMailServizio(Thread parent, String descrizione) {
        this.descrizione = descrizione;
    }

    @Override
    public void run() {
        GestioneConfigurazione gestConf = new GestioneConfigurazione();
        // Stays "--" when any step of the configuration lookup throws, so the message is still
        // sent.
        String productKey = "--";
        try {
            Connection c = DbUtility.getConnection();
            productKey = gestConf.getConfigFromChiave(c, "*", "PRODUCTKEY");
            DbUtility.closeConnection(c);
        } catch (Exception e) {
        }
        HashMap mappaRisposta = gestConf.sendMessage("support", descrizione, "", productKey);
        if (mappaRisposta != null) {
            // Boolean.valueOf gives true only for "true" in any letter case; a null result gives
            // false.
            boolean isRisultatoValido = Boolean.valueOf((String) mappaRisposta.get("result")).booleanValue();
        }
    }
}
