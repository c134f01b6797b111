/*
 * Maps a row of user data for Hibernate and converts it, through asLUser, into the LUser the
 * framework's core works with. UserDTO_PtoeProcessor reads and writes these fields when users are
 * listed and saved, and it reads the integer flags abilitato and masterkey as set only when they
 * hold 1.
 */
package ch.garlevan.tpf.gwt.srvHib.containers;

import it.garlevan.tpf.common.containers.LUser;

/**
 * A user (arch_users) as Hibernate maps it. The password columns are written by the framework's
 * LogOn only.
 */
public class LHUser {

    private int userId;
    private String login = "";
    private String realName = "";
    private String email = "";
    /**
     * Starts at 1, so a new user counts as enabled unless the saving code writes 0.
     */
    private int abilitato = 1;
    /**
     * Starts at 0; UserDTO_PtoeProcessor writes 1 or 0 from its boolean.
     */
    private int masterkey = 0;
    /**
     * Null for a user without a class; asLUser then reports class id 0 and no class keys.
     */
    private LHClass userClass = null;
    private String chiaviUtente = "";

    /** The user as the framework's core sees it, with the keys of the user's class. */
    public LUser asLUser() {
        // The numbers reach LUser as strings through "" + concatenation, e.g. userId 7 and
        // masterkey 1 become "7" and "1"; the user's own keys and the class's keys are passed as
        // separate arguments.
        return new LUser("" + userId, login, realName, email,
                "" + (userClass == null ? 0 : userClass.getIdClasse()), chiaviUtente,
                userClass == null ? "" : userClass.getChiavi(), "" + masterkey);
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getAbilitato() {
        return abilitato;
    }

    public void setAbilitato(int abilitato) {
        this.abilitato = abilitato;
    }

    public int getMasterkey() {
        return masterkey;
    }

    public void setMasterkey(int masterkey) {
        this.masterkey = masterkey;
    }

    public LHClass getUserClass() {
        return userClass;
    }

    public void setUserClass(LHClass userClass) {
        this.userClass = userClass;
    }

    public String getChiaviUtente() {
        return chiaviUtente;
    }

    public void setChiaviUtente(String chiaviUtente) {
        this.chiaviUtente = chiaviUtente;
    }
}
