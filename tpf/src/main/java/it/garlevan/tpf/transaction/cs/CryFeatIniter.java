package it.garlevan.tpf.transaction.cs;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.cs.pub.SysProps;

/**
 * The licence of the installation: the activation key LICENZA_ARCHITETTURA of tpf.properties.
 *
 * A key counts only once it is verified, and this build has no way to verify a key: every
 * installed key is refused, and the system runs unlicensed. The licence values of a session
 * (SYS_LIC_plex, SYS_LIC_appl, SYS_LIC_user, SYS_LIC_scad, SYS_LIC_keys) are then empty: no
 * installation id, no licensed application, no licensee, no expiry date and no licensed features.
 */
public class CryFeatIniter {

    public static final String LICENCE_KEY = "LICENZA_ARCHITETTURA";

    /**
     * Checks the installed key.
     *
     * @throws TechException always: no key is installed, or the key can't be verified
     */
    public void verify() throws TechException {
        if (SysProps.getInstance().get(LICENCE_KEY).isEmpty()) {
            throw new TechException("No licence key is installed (" + LICENCE_KEY + ")");
        }
        throw new TechException("The installed licence key (" + LICENCE_KEY + ") cannot be verified");
    }

    /**
     * Puts the licence values into a new session's context: those of an unlicensed system.
     */
    public static void putLicenceInfo(LContext ctx) {
        ctx.putS("SYS_LIC_plex", SysProps.getInstance().getSystemInfo().plexId);
        ctx.putS("SYS_LIC_appl", "");
        ctx.putS("SYS_LIC_user", "");
        ctx.putS("SYS_LIC_scad", "");
        ctx.putS("SYS_LIC_keys", "");
    }
}
