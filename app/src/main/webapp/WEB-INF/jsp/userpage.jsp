<%@ include file="inc_head.jsp" %>
<%-- The user's own page (qm_user_page): who is logged on, and the form that changes the
     password (qm_user_change_password reads USRPASS_oldp, USRPASS_newp1, USRPASS_newp2). --%>
<p class="userpage-user"><%= Str.safeHtml(usr.getLogin()) %> - <%= Str.safeHtml(usr.getRealName()) %></p>
<form method="post" action="qm_user_change_password.do">
<p><label><%= Str.safeHtml(dec.k("userpage_oldp")) %> <input name="USRPASS_oldp" type="password"></label></p>
<p><label><%= Str.safeHtml(dec.k("userpage_newp1")) %> <input name="USRPASS_newp1" type="password"></label></p>
<p><label><%= Str.safeHtml(dec.k("userpage_newp2")) %> <input name="USRPASS_newp2" type="password"></label></p>
<p><input type="submit" value="<%= Str.safeHtml(dec.k("userpage_submit")) %>"></p>
</form>
<%@ include file="inc_foot.jsp" %>
