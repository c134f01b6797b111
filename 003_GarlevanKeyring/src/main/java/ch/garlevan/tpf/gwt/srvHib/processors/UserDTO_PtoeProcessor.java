/*
 * Maintains users for the editor: fetchData lists LHUser rows by login, and commitRecord checks
 * the input, copies the UserDTO onto a new or loaded LHUser, saves it and, when a new password was
 * given, stores it with a separate SQL UPDATE whose SET part comes from the framework's LogOn.
 * That UPDATE runs on the session's own JDBC connection after a flush, so it finds the saved row
 * and shares the servlet's transaction. deleteRecord refuses to remove the user who is logged on.
 */
package ch.garlevan.tpf.gwt.srvHib.processors;

import ch.garlevan.tpf.gwt.shared.containers.DTO;
import ch.garlevan.tpf.gwt.shared.containers.dto.UserDTO;
import ch.garlevan.tpf.gwt.shared.exceptions.TpfGwtException;
import ch.garlevan.tpf.gwt.shared.messages.SvcStatus;
import ch.garlevan.tpf.gwt.srvHib.containers.LHClass;
import ch.garlevan.tpf.gwt.srvHib.containers.LHUser;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.user.LogOn;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

/**
 * The users: list, save (a new password is stored by the framework's LogOn), remove.
 */
public class UserDTO_PtoeProcessor extends PtOE_Hibernate_BaseProcessor {

    @Override
    public List<DTO> fetchData(String filterName, String sortOrder, int start, int count) throws TpfGwtException {
        List<DTO> out = new ArrayList<DTO>();
        // Pages by login, with start as offset and count as page size; filter and sort order are
        // not used.
        for (Object o : hibSess.createQuery("from LHUser order by login")
                .setFirstResult(start).setMaxResults(count).list()) {
            LHUser u = (LHUser) o;
            UserDTO d = new UserDTO();
            d.idUser = u.getUserId();
            d.login = u.getLogin();
            d.realName = u.getRealName();
            d.email = u.getEmail();
            // A user without a class is sent as class id 0 and an empty class name.
            d.idClass = u.getUserClass() == null ? 0 : u.getUserClass().getIdClasse();
            d.className = u.getUserClass() == null ? "" : u.getUserClass().getNomeClasse();
            // Only the stored value 1 reads as true; any other number reads as false.
            d.enabled = u.getAbilitato() == 1;
            d.masterKey = u.getMasterkey() == 1;
            d.keys = u.getChiaviUtente();
            out.add(d);
        }
        return out;
    }

    @Override
    public int getApproxRecordCount(String filterName, String sortOrder) throws TpfGwtException {
        return ((Number) hibSess.createQuery("select count(*) from LHUser").uniqueResult()).intValue();
    }

    @Override
    public void commitRecord(DTO record) throws TpfGwtException {
        UserDTO d = (UserDTO) record;
        // A null login counts as empty; surrounding spaces are dropped before the checks and
        // before saving.
        String login = d.login == null ? "" : d.login.trim();
        if (login.isEmpty()) {
            throw TpfGwtException.raiseAlert("The user needs a login");
        }
        // Looks for another user with the same login; for a new user idUser is 0, so any existing
        // row with that login makes it taken.
        if (!hibSess.createQuery("from LHUser where login = :login and userId <> :id")
                .setParameter("login", login).setParameter("id", d.idUser).list().isEmpty()) {
            throw TpfGwtException.raiseAlert("The login " + login + " is taken");
        }
        // Null or empty means the stored password stays as it is.
        boolean newPassword = d.newPassword != null && !d.newPassword.isEmpty();
        if (d.idUser == 0 && !newPassword) {
            throw TpfGwtException.raiseAlert("A new user needs a password");
        }
        // idUser 0 creates a user; a nonzero id that Hibernate's get cannot find is reported as an
        // alert.
        LHUser u = d.idUser == 0 ? new LHUser() : hibSess.get(LHUser.class, d.idUser);
        if (u == null) {
            throw TpfGwtException.raiseAlert("No user " + d.idUser);
        }
        u.setLogin(login);
        u.setRealName(d.realName);
        u.setEmail(d.email);
        // Class id 0 clears the class; an id without a row also gives null, since get returns
        // null.
        u.setUserClass(d.idClass == 0 ? null : hibSess.get(LHClass.class, d.idClass));
        u.setAbilitato(d.enabled ? 1 : 0);
        u.setMasterkey(d.masterKey ? 1 : 0);
        u.setChiaviUtente(d.keys);
        hibSess.saveOrUpdate(u);
        // Flushing writes the insert or update now, so the row exists and a new user has its id
        // before the raw UPDATE below, which Hibernate does not track.
        hibSess.flush();
        if (newPassword) {
            final String set;
            try {
                // LogOn is built with null arguments here only to turn the new password into the
                // SET fragment of the statement; a TechException from it becomes an ERROR status.
                set = new LogOn(null, null).updateClause(d.newPassword).updateValsSql();
            } catch (TechException e) {
                throw TpfGwtException.raise(SvcStatus.ERROR, "Cannot store the password", e.getMessage());
            }
            // Read after the flush, so for a new user this is the generated id; it is copied into
            // a final local for the lambda.
            final int id = u.getUserId();
            // doWork runs on the session's JDBC connection, so the update commits or rolls back
            // with the servlet's transaction.
            hibSess.doWork(c -> {
                try (PreparedStatement ps = c.prepareStatement("UPDATE arch_users SET " + set + " WHERE user_id = ?")) {
                    ps.setInt(1, id);
                    ps.executeUpdate();
                }
            });
        }
    }

    @Override
    public void deleteRecord(DTO record) throws TpfGwtException {
        int id = ((UserDTO) record).idUser;
        // Compared with the id of the logged-on user from resourceConsole, so nobody can delete
        // their own account.
        if (id == resourceConsole.getLUser().getNumericUserId()) {
            throw TpfGwtException.raiseAlert("You can't remove yourself");
        }
        LHUser u = hibSess.get(LHUser.class, id);
        // A missing id is ignored rather than reported.
        if (u != null) {
            hibSess.delete(u);
        }
    }
}
