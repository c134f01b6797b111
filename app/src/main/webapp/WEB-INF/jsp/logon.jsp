<%@ include file="inc_head.jsp" %>
<form method="post" action="qm_start2.do">
<p><label><%= Str.safeHtml(dec.k("logon_login")) %> <input name="AUTH_logon"></label></p>
<p><label><%= Str.safeHtml(dec.k("logon_password")) %> <input name="AUTH_password" type="password"></label></p>
<p><input type="submit" value="<%= Str.safeHtml(dec.k("logon_submit")) %>"></p>
</form>
<%= it.garlevan.app.queuemetrics.autenticazione.sso.SsoFactory.getHomepageHtml(dec, it.garlevan.app.queuemetrics.FA.props(application), request) %>
<%@ include file="inc_foot.jsp" %>
