package ch.garlevan.tpf.gwt.shared.containers.dto;

import ch.garlevan.tpf.gwt.shared.containers.DTO;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A user (arch_users). The password never comes back from the server: newPassword, when not
 * empty, replaces it on save.
 */
public class UserDTO implements DTO, IsSerializable {

    public int idUser = 0;
    public String login = "";
    public String realName = "";
    public String email = "";
    public int idClass = 0;
    public String className = "";
    public boolean enabled = true;
    public boolean masterKey = false;
    public String keys = "";
    public String newPassword = "";
}
